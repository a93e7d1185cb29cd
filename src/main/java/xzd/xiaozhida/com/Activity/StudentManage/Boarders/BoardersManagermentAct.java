/*
 * Shows boarding students in a ListView under a row of eight clickable header labels, and re-sorts
 * the list when a header is tapped. onCreate sets the layout and wires the headers and adapter in
 * initViews. loadTestData then fills twenty sample students and sorts them by name. Each header
 * click sorts the shared students list in place with that column's comparator, flips sortOrder for
 * the next click, swaps the arrow drawable, highlights the tapped header and hands the adapter
 * that column's mode number. Every comparator reads sortOrder, so its value at sort time decides
 * the direction.
 */
package xzd.xiaozhida.com.Activity.StudentManage.Boarders;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.BoarderStudentAdapter;

/**
 * The activity is itself the click listener for all eight header labels, so one onClick switch on
 * the view id handles every column.
 */
public class BoardersManagermentAct extends BaseFontAct implements View.OnClickListener {
    ListView listView;
    /**
     * Built over the students list in initViews; header clicks only reorder that list and change
     * the adapter's mode, never add or remove rows.
     */
    BoarderStudentAdapter adapter;
    /**
     * Shared by every column. The comparators read it during the sort, and the handler flips it
     * afterwards. It is reset to ascending whenever a different column is clicked.
     */
    int sortOrder = 0; // 0: 升序, 1: 降序
    /**
     * Id of the header sorted last. It starts as the name header because loadTestData sorts by
     * name, so the first name click continues that toggle instead of resetting to ascending.
     */
    int lastSortId = R.id.tv_boarders_management_student_name;

    // 表头排序列
    TextView tvName, tvSeatNo, tvSex, tvAccommodationType, tvDormitory, tvFloor, tvGiveUpLong,tvStudentManagement;

    /**
     * A single arrow view, looked up under the name column's id, whose drawable every column's
     * click replaces: down after an ascending sort, up after a descending one.
     */
    ImageView arrowIcon;
    /**
     * Rows in display order, empty until loadTestData fills it after the adapter was built over
     * it; sorting it in place is how the row order changes.
     */
    List<Student> students = new ArrayList<>();

    /**
     * Must run after setContentView, because findViewById searches the current layout.
     */
    private void initViews(){
        listView = findViewById(R.id.lv_boarders_management);
        // The initial mode 1 is the number the name column uses, matching the name sort
        // loadTestData applies next.
        adapter = new BoarderStudentAdapter(this, students,1);
        listView.setAdapter(adapter);

        tvName = findViewById(R.id.tv_boarders_management_student_name);
        tvName.setOnClickListener(this);
        tvSeatNo = findViewById(R.id.tv_boarders_management_seat_no);
        tvSeatNo.setOnClickListener(this);
        tvSex = findViewById(R.id.tv_boarders_management_sex);
        tvSex.setOnClickListener(this);
        tvAccommodationType = findViewById(R.id.tv_boarders_management_accommodations_type);
        tvAccommodationType.setOnClickListener(this);
        tvDormitory = findViewById(R.id.tv_boarders_management_dormitory);
        tvDormitory.setOnClickListener(this);
        tvFloor = findViewById(R.id.tv_boarders_management_floor);
        tvFloor.setOnClickListener(this);
        tvGiveUpLong = findViewById(R.id.tv_boarders_management_give_up_long);
        tvGiveUpLong.setOnClickListener(this);
        tvStudentManagement = findViewById(R.id.tv_boarders_management_student_management);
        tvStudentManagement.setOnClickListener(this);
        arrowIcon = findViewById(R.id.iv_boarders_management_student_name_order);
    }
    /**
     * Builds students for i = 0..19. Even i are 男 in 男生宿舍 and odd i are 女 in 女生宿舍; seat and floor
     * are both i + 1 as strings; only i = 0 has give-up 是. It then repeats the name header's
     * sort-and-toggle, starting from sortOrder 0.
     */
    private void loadTestData(){
        // 测试数据
        for (int i = 0; i < 20; i++) {
            Student s = new Student();
            s.setStudent_name("测试" + i);
            s.setSeat_no((i + 1) + ""); // 座号
            // 性别
            if (i % 2 == 0) {
                s.setSex("男");
                s.setDormitory("男生宿舍");
            } else {
                s.setSex("女");
                s.setDormitory("女生宿舍");
            }
            s.setAccommodation_type("寄宿");
            s.setFloor((i + 1) + ""); // 楼层
            s.setGive_up_long(i == 0 ? "是" : "否"); // 放弃住宿
            s.setStudent_managerment("李明");
            students.add(s);
        }
        // 按学生姓名排序
        Collections.sort(students, (student1, student2) -> compareStudentName(student1, student2));

        // sortOrder is still 0 here, so the sort above was ascending. Flipping it to 1 makes the
        // first name tap after start-up sort descending. Names compare as strings, so 测试10 comes
        // before 测试2.
        if (sortOrder == 1) {
            arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
            sortOrder = 0; // 切换为升序
        } else {
            arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
            sortOrder = 1; // 切换为降序
        }
        // Highlights the name header and greys the other seven, the same colouring as onClick's
        // name case.
        tvName.setTextColor(getResources().getColor(R.color.button_positive_cl));
        tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
        tvSex.setTextColor(getResources().getColor(R.color.font_hint));
        tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
        tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
        tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
        tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
        tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
        // Gives the adapter the name column's mode, the same value onClick's name case sets.
        adapter.setMode(1);
    }

//比较学生姓名
    private int compareStudentName(Student student1, Student student2) {
        // Orders names with String.compareTo, which compares UTF-16 code units; descending just
        // swaps the operands. A null name on either side throws NullPointerException out of the
        // sort.
        if (sortOrder == 1) {
            return student2.getStudent_name().compareTo(student1.getStudent_name());
        } else {
            return student1.getStudent_name().compareTo(student2.getStudent_name());
        }
    }
    /**
     * Produces the same ordering as compareStudentName; the name header's click sorts with this
     * one.
     */
    private int compareStudentNameOrder(Student student1, Student student2) {
        if (sortOrder == 1) {
            return student2.getStudent_name().compareTo(student1.getStudent_name());
        } else {
            return student1.getStudent_name().compareTo(student2.getStudent_name());
        }
    }
    /**
     * Parses both seat numbers as int and returns their difference, so seat 3 against seat 12
     * gives -9 when ascending. A seat that is not a decimal integer makes Integer.parseInt throw
     * NumberFormatException, which ends the click before the toggle and colouring run.
     */
    private int compareSeatNo(Student student1, Student student2) {
        if (sortOrder == 1) {
            return Integer.parseInt(student2.getSeat_no()) - Integer.parseInt(student1.getSeat_no());
        } else {
            return Integer.parseInt(student1.getSeat_no()) - Integer.parseInt(student2.getSeat_no());
        }
    }

    /**
     * Sex strings compare by character code, so with the sample data each sex forms one contiguous
     * block; descending reverses which block comes first.
     */
    private int compareSex(Student student1, Student student2) {
        if (sortOrder == 1) {
            return student2.getSex().compareTo(student1.getSex());
        } else {
            return student1.getSex().compareTo(student2.getSex());
        }
    }

    /**
     * Every sample student has 寄宿, so each pair compares equal here. Collections.sort is stable,
     * so the rows keep the order left by the previous sort.
     */
    private int compareAccommodationType(Student s1, Student s2) {
        return sortOrder == 1 ?
                s2.getAccommodation_type().compareTo(s1.getAccommodation_type()) :
                s1.getAccommodation_type().compareTo(s2.getAccommodation_type());
    }

    /**
     * Sample dormitories follow sex, so this groups rows as compareSex does, each block keeping
     * its previous relative order because the sort is stable.
     */
    private int compareDormitory(Student s1, Student s2) {
        return sortOrder == 1 ?
                s2.getDormitory().compareTo(s1.getDormitory()) :
                s1.getDormitory().compareTo(s2.getDormitory());
    }

    /**
     * Floors compare as numbers, so "2" sorts before "10".
     */
    private int compareFloor(Student s1, Student s2) {
        // Descending swaps the parsed operands. A floor that is not a decimal integer throws
        // NumberFormatException out of the sort, as seat numbers do.
        return sortOrder == 1 ?
                Integer.compare(Integer.parseInt(s2.getFloor()), Integer.parseInt(s1.getFloor())) :
                Integer.compare(Integer.parseInt(s1.getFloor()), Integer.parseInt(s2.getFloor()));
    }

    /**
     * Only student i = 0 of the sample data has 是, so this sort moves that one row to an end and
     * leaves the other nineteen in their previous order.
     */
    private int compareGiveUpLong(Student s1, Student s2) {
        return sortOrder == 1 ?
                s2.getGive_up_long().compareTo(s1.getGive_up_long()) :
                s1.getGive_up_long().compareTo(s2.getGive_up_long());
    }
    /**
     * All sample students share one manager value, so this sort keeps every row in place; the
     * click still flips sortOrder and the arrow.
     */
    private int compareStudentManagement(Student s1, Student s2) {
        return sortOrder == 1 ?
                s2.getStudent_managerment().compareTo(s1.getStudent_managerment()) :
                s1.getStudent_managerment().compareTo(s2.getStudent_managerment());
    }
    @Override
    public void onClick(View view) {
        // Tapping a different header resets the direction so that column starts ascending; tapping
        // the same header keeps the value flipped by its last sort. Example: tapping seat twice
        // gives 1..20 with the arrow down, then 20..1 with the arrow up; tapping name next sorts
        // names ascending again.
        if (view.getId() != lastSortId) {
            sortOrder = 0;
            lastSortId = view.getId();
        }
        // Each case sorts first, while sortOrder still holds the direction to use, and only then
        // flips it. Swapping those steps would sort every column the opposite way and put the
        // arrow out of step with the rows.
        switch (view.getId()) {
            case R.id.tv_boarders_management_student_name:
                // 按姓名排序
                Collections.sort(students, (student1, student2) -> compareStudentNameOrder(student1, student2));
                // 切换箭头图标
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0; // 切换为升序
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1; // 切换为降序
                }
                tvName.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                adapter.setMode(1); // 设置适配器显示模式为姓名
                break;

            case R.id.tv_boarders_management_seat_no:
                // A newly chosen column starts ascending; repeated clicks toggle the direction.
                Collections.sort(students, (student1, student2) -> compareSeatNo(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }
                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                // Each case passes the adapter its column's number, 1 to 8 in the order the
                // headers are wired in initViews.
                adapter.setMode(2);
                break;

            case R.id.tv_boarders_management_sex:
                Collections.sort(students, (student1, student2) -> compareSex(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }
                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                adapter.setMode(3);
                break;

            case R.id.tv_boarders_management_accommodations_type:
                Collections.sort(students, (student1, student2) -> compareAccommodationType(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }
                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                adapter.setMode(4);
                break;

            case R.id.tv_boarders_management_dormitory:
                Collections.sort(students, (student1, student2) -> compareDormitory(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }
                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                adapter.setMode(5);
                break;

            case R.id.tv_boarders_management_floor:
                Collections.sort(students, (student1, student2) -> compareFloor(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }
                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                adapter.setMode(6);
                break;

            case R.id.tv_boarders_management_give_up_long:
                Collections.sort(students, (student1, student2) -> compareGiveUpLong(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }
                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.button_positive_cl));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.font_hint));
                adapter.setMode(7);
                break;

            case R.id.tv_boarders_management_student_management:
                Collections.sort(students, (student1, student2) -> compareStudentManagement(student1, student2));
                if (sortOrder == 1) {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_up);
                    sortOrder = 0;
                } else {
                    arrowIcon.setBackgroundResource(R.drawable.label_arrow_down);
                    sortOrder = 1;
                }

                tvName.setTextColor(getResources().getColor(R.color.font_hint));
                tvSeatNo.setTextColor(getResources().getColor(R.color.font_hint));
                tvSex.setTextColor(getResources().getColor(R.color.font_hint));
                tvAccommodationType.setTextColor(getResources().getColor(R.color.font_hint));
                tvDormitory.setTextColor(getResources().getColor(R.color.font_hint));
                tvFloor.setTextColor(getResources().getColor(R.color.font_hint));
                tvGiveUpLong.setTextColor(getResources().getColor(R.color.font_hint));
                tvStudentManagement.setTextColor(getResources().getColor(R.color.button_positive_cl));
                adapter.setMode(8);
                break;

            // Reached only for a view id with no case; lastSortId and sortOrder have already been
            // updated for it above.
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so that findViewById can find the views.
        setContentView(R.layout.act_boarders_managerment);
        initViews();
        // Must follow initViews, because loadTestData writes to arrowIcon, the header labels and
        // the adapter.
        loadTestData();// 加载测试数据
    }



}
