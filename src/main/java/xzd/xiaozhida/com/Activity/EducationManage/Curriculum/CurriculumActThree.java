/*
 * Shows a weekly timetable for either one class or one teacher, loaded through signed requests to
 * a server API. onCreate reads an optional teacher or class from the intent and starts two
 * permission lookups. Once both have reported through message 4, the views are built and the
 * school week list is fetched. Each network callback fills a shared field (weekList, classList,
 * majorList, timeSlots or a permission string) and posts a numbered message. uiHandler then picks
 * the next step in the chain week list, class list, majors, courses, header refresh. The selected
 * week, class, teacher and major live in fields that every course request reads, so each change of
 * one of them ends in loadCourses followed by refreshTimetable.
 */
package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.adapter.CourseScheduleAdapter;
import app.adapter.MajorAdapter;
import app.dialog.LoadingDialog;
import app.dialog.WeekPickerDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.HorizontalListView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Major;
import xzd.xiaozhida.com.bean.Teacher;
import xzd.xiaozhida.com.bean.WeekDay;

//课程表详情界面，显示课程表
public class CurriculumActThree extends BaseAct implements View.OnClickListener {
    /**
     * School weeks appended by loadWeekList's response. Message 2 picks the current week from this
     * list, and the week picker dialog shows all of it.
     */
    List<WeekDay> weekList = new ArrayList<>();

    /**
     * Draws the rows of timeSlots. initViews builds it with the class-mode flag and both
     * permission strings. Messages 20 and 21 tell it to redraw.
     */
    CourseScheduleAdapter courseAdapter;

    /**
     * Besides handling the back tap, this field marks initialisation: message 4 treats null here
     * as "views not built yet" and builds them only then.
     */
    LinearLayout backLayout;

    /**
     * Shows the selected week's label with its start and end dates. Tapping it opens the week
     * picker.
     */
    TextView weekLabel;
    //周几
    private TextView mondayLabel, tuesdayLabel, wednesdayLabel, thursdayLabel, fridayLabel, saturdayLabel, sundayLabel;
    //切换班级
    LinearLayout classLayout;
    /**
     * Name of the class currently shown. It is updated whenever prev/next navigation or a majors
     * reload changes classInfo.
     */
    TextView classNameView;
    /**
     * Steps to the previous class in classList (direction "zuo").
     */
    TextView prevClassBtn;
    /**
     * Steps to the next class in classList (direction "you").
     */
    TextView nextClassBtn;
    /**
     * Shown only in teacher mode, with the teacher's name. Class mode hides it.
     */
    TextView teacherNameView;
    //切换老师按钮
    TextView selectTeacherBtn;
    //选择班级按钮
    TextView selectClassBtn;
    /**
     * Opens filterPanel and reloads the courses.
     */
    TextView showPanelBtn;
    /**
     * Its visibility also decides, in refreshTimetable, whether today's column is highlighted for
     * a week that is not current.
     */
    LinearLayout filterPanel;
    /**
     * Opens the week picker, the same as tapping weekLabel.
     */
    TextView weekPickBtn;
    /**
     * Hides filterPanel and reloads the courses.
     */
    TextView hidePanelBtn;
    /**
     * Background drawable swapped with teacherTabBtn when the panel opens or closes. It has no
     * click listener.
     */
    TextView classTabBtn;
    /**
     * Background drawable swapped with classTabBtn when the panel opens or closes.
     */
    TextView teacherTabBtn;
    /**
     * Horizontal list of majors. It is hidden when the grade has none.
     */
    HorizontalListView majorListView;
    /**
     * Vertical list of periods drawn by courseAdapter.
     */
    ListView courseListView;
    /**
     * Wraps majorList itself, so any refill of that list shows here after notifyDataSetChanged.
     */
    MajorAdapter majorAdapter;
    /**
     * Created on the first loadFunctionPermission call and reused after that. Every dismiss site
     * checks for non-null and showing, because early failures can arrive before other steps have
     * run.
     */
    LoadingDialog loadingDialog;

    //上一个、下一个班级标识
    String navDirection = "";
    /**
     * Empty during the first load, so message 2 picks the current week and starts loading data.
     * Set to "tag" by the week label and the week button, which makes message 2 open the picker
     * instead. Message 3 resets it to empty.
     */
    String weekSelectMode = "";
    /**
     * Comes from the "teacherModel" intent extra. If neither extra is given, message 2 builds it
     * from the logged-in user. loadCourses uses it only when classInfo is null.
     */
    Teacher teacher;
    /**
     * Comes from the "classModel" intent extra. When it is non-null the screen is in class mode:
     * loadCourses sends its grade_id and a user_id of "0", and the class navigation row is shown.
     */
    Classes classInfo;
    /**
     * Null until message 2 runs. loadCourses, refreshTimetable and both week-switch methods
     * dereference it, so they must only run after the week list has loaded.
     */
    WeekDay selectedWeek;
    /**
     * Null until loadClassList succeeds. The prev/next buttons and message 2 check for null to
     * decide whether to fetch it first. Its order defines what "previous" and "next" class mean.
     */
    List<Classes> classList;
    /**
     * Shared by reference with majorAdapter, so loadMajors clears and refills it in place. At most
     * one entry is marked selected, and loadCourses sends that entry's gaokao_major.
     */
    List<Major> majorList = new ArrayList<>();
    /**
     * One map per period, with keys cs, bt, et and name. Each map also holds Course objects keyed
     * by week_day. A single rest row holding only "name" may be inserted. The list is shared with
     * courseAdapter and is cleared and refilled in place by loadCourses.
     */
    private List<HashMap> timeSlots = new ArrayList<>();

    /**
     * Central dispatcher for network results, keyed by msg.what. The codes are: 0 class list
     * loaded, 1 failure with text, 2 week list loaded, 3 week list failed, 4 one permission lookup
     * finished, 10 majors loaded, 20 courses loaded, 21 courses failed or empty with text. The
     * no-argument Handler constructor binds to the looper of the creating thread, which is the UI
     * thread for an activity field.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {

        /**
         * 更换周
         */
        private void switchWeek(WeekDay selectedDay) {
            // Acts only when the picked week has a different school_calendar_id, so picking the
            // week already shown does not reload anything. Message 2 uses this as the picker
            // listener.
            if (!selectedDay.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())) {
                selectedWeek = selectedDay;
                weekLabel.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week())
                        + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                // Courses are fetched asynchronously, while refreshTimetable redraws the day
                // headers at once from the new selectedWeek.
                loadCourses();
                refreshTimetable();
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case owns its own try/catch, so one failing step shows a toast instead of
            // stopping later messages.
            switch (msg.what) {
                case 0:
                    // Arrives after loadClassList has replaced classList. With a direction set,
                    // the current class is found by class_id and moved one position. Example: with
                    // three classes and the current one at index 0, "zuo" shows the first-class
                    // toast, while "you" makes index 1 current and loads its majors. If the
                    // current class_id is not in the list, nothing changes.
                    try {
                        //选择了班级之后需要刷新课程表和专业方向数据
                        if (!TextUtils.isEmpty(navDirection))
                        {
                            for (int i = 0; i < classList.size(); i++) {
                                if (classList.get(i).getClass_id().equals(classInfo.getClass_id())) {
                                    if (classList.get(i).getClass_id().equals(classInfo.getClass_id())) {
                                        if (navDirection.equals("zuo")) {
                                            if (i <= 0) {
                                                Toast toast = Toast.makeText(CurriculumActThree.this, "当前为第一个班级!", Toast.LENGTH_LONG);
                                                toast.show();
                                            } else {
                                                // Changing classInfo alone does not refresh courses.
                                                // loadMajors posts message 10, which reloads courses
                                                // for the new class's grade.
                                                classInfo = classList.get(i - 1);
                                                //将对应的班级复制给班级信息
                                                classNameView.setText(classInfo.getClass_name());
                                                loadMajors();
                                            }
                                            // Leaves handleMessage straight away once the matching
                                            // class is handled, skipping the rest of the loop and
                                            // the break.
                                            return;
                                        } else if (navDirection.equals("you")) {
                                            if (i >= classList.size() - 1) {
                                                Toast toast = Toast.makeText(CurriculumActThree.this, "当前为最后一个班级!", Toast.LENGTH_LONG);
                                                toast.show();
                                            } else {
                                                classInfo = classList.get(i + 1);
                                                //将对应的班级复制给班级信息
                                                classNameView.setText(classInfo.getClass_name());
                                                loadMajors();
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty direction is the first load in class mode, reached from
                            // message 2 when classList was still null, so it goes straight to the
                            // majors of classInfo.
                            loadMajors();
                        }
                    } catch (Exception e) {
                        // Any exception here, for example a null classInfo, is logged and its
                        // message shown as a toast.
                        e.printStackTrace();
                        Toast toast = Toast.makeText(CurriculumActThree.this, e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                //请求失败
                case 1:
                    // Generic failure path. msg.obj is always a String built by the sender, and
                    // the loading dialog is dismissed before the toast is shown.
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(CurriculumActThree.this, (String) msg.obj, Toast.LENGTH_LONG);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(CurriculumActThree.this, e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                //周列表请求成功
                case 2:
                    try {
                        //默认进入当前周,将当前周赋给selectedWeek
                        if (TextUtils.isEmpty(weekSelectMode)) {
                            // A now_week of "1" flags the current week, and the first flagged week
                            // wins.
                            for (int i = 0; i < weekList.size(); i++) {
                                if (weekList.get(i).getNow_week().equals("1")) {
                                    selectedWeek = weekList.get(i);
                                    break;
                                }
                            }

                            // If no week is flagged current, the first week in the list is used.
                            if (selectedWeek == null && weekList.size() > 0) {
                                selectedWeek = weekList.get(0);
                            }
                            //显示所选周
                            weekLabel.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week())
                                    + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                            // Class mode: show class navigation and hide the teacher name. Majors
                            // load first, because courses are filtered by the selected major. The
                            // class list is fetched first if it is missing, and its message 0
                            // (with an empty direction) then loads the majors.
                            if (classInfo != null) {
                                classLayout.setVisibility(View.VISIBLE);

                                classNameView.setText(classInfo.getClass_name());
                                teacherNameView.setVisibility(View.GONE);

                                if (classList != null) {
                                    loadMajors();
                                } else {
                                    loadClassList();
                                }
                                // Returns before refreshTimetable, because message 10 refreshes
                                // the headers once the majors arrive.
                                return;
                            } else if (teacher != null) {
                                classLayout.setVisibility(View.GONE);

                                teacherNameView.setVisibility(View.VISIBLE);
                                teacherNameView.setText(teacher.getTeacher_name());
                                loadCourses();
                            } else {
                                //未指定老师时默认为当前用户
                                teacher = new Teacher();
                                // loadCourses reads this object's user id, because classInfo is
                                // null on this path.
                                teacher.setUser_id(application.getUserInfo().getUserId());
                                teacher.setTeacher_name(application.getUserInfo().getName());

                                classLayout.setVisibility(View.GONE);
                                teacherNameView.setVisibility(View.VISIBLE);
                                teacherNameView.setText(application.getUserInfo().getName());
                                loadCourses();
                            }
                            // Runs right after the asynchronous course request is sent. It only
                            // needs selectedWeek, which is set by now.
                            refreshTimetable();
                        } else {
                            // Picker mode: the dialog lists the whole weekList, and a choice goes
                            // through switchWeek.
                            WeekPickerDialog dialog = new WeekPickerDialog(CurriculumActThree.this, weekList);
                            dialog.show();
                            dialog.setListener(this::switchWeek);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast toast = Toast.makeText(CurriculumActThree.this, e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    break;
                //周列表请求失败
                case 3:
                    // Resets the mode so that the next successful week load takes the first-load
                    // path.
                    weekSelectMode = "";
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast toast = Toast.makeText(CurriculumActThree.this, "学校周列表获取失败,请退出重新进入!", Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 4:
                    try {
                        // Both permission requests report here. initViews calls equals on each
                        // value, so views are built and weeks loaded once, when both are set. A
                        // failed request stores "-1", which still lets setup run, with the two
                        // select buttons hidden.
                        if (permissionFirst != null && permissionSecond != null && backLayout == null) {
                            // initViews must come before loadWeekList, because message 2 writes
                            // into weekLabel and the other views.
                            initViews();
                            loadWeekList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast toast1 = Toast.makeText(CurriculumActThree.this, e.getMessage(), Toast.LENGTH_LONG);
                        toast1.show();
                    }
                    break;
                // Majors have been stored. loadMajors also posts this code when the server code is
                // not "0", and majorList is then left as it was.
                case 10:
                    try {
                        // With no majors the horizontal list is hidden, and loadCourses then sends
                        // an empty gaokao_major.
                        if (majorList.size() == 0) {
                            majorListView.setVisibility(View.GONE);
                        } else {
                            majorListView.setVisibility(View.VISIBLE);
                            majorAdapter.notifyDataSetChanged();
                        }
                        // Re-shows the class name, then reloads courses filtered by the selected
                        // major.
                        classNameView.setText(classInfo.getClass_name());
                        loadCourses();
                        refreshTimetable();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast1 = Toast.makeText(CurriculumActThree.this, e.getMessage(), Toast.LENGTH_LONG);
                        toast1.show();
                    }
                    break;
                // Courses parsed into timeSlots. The adapter redraws and the loading dialog
                // closes.
                case 20:
                    courseAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // timeSlots may already be cleared or partly filled when this arrives, so the
                // adapter is redrawn before the text is shown.
                case 21:
                    courseAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast toast2 = Toast.makeText(CurriculumActThree.this, (String) msg.obj, Toast.LENGTH_LONG);
                    toast2.show();
                    break;
            }
        }
    };
    /**
     * Result of the first permission lookup. It stays null until the lookup reports, then holds
     * "1" (granted), "0" (not granted), "-1" (request or parse failure) or a numeric body as text.
     * "1" shows the select-teacher button, and the value is also passed to courseAdapter.
     */
    String permissionFirst = null;
    /**
     * Result of the second permission lookup, with the same values as permissionFirst. "1" shows
     * the select-class button, and the value is also passed to courseAdapter.
     */
    String permissionSecond = null;

    /**
     * Called once, from message 4. It binds views and click listeners, sets button visibility from
     * the permission strings, and builds both adapters over the shared lists. Both permission
     * strings must be non-null, since equals is called on them.
     */
    private void initViews() {
        // back btn
        backLayout = findViewById(R.id.base_list_toolbar_back);
        backLayout.setOnClickListener(this);
        // class nav
        classLayout = findViewById(R.id.curriculum_class_lay);
        classNameView = findViewById(R.id.curriculum_class_name);
        prevClassBtn = findViewById(R.id.curriculum_class_prev_name);
        prevClassBtn.setOnClickListener(this);
        nextClassBtn = findViewById(R.id.curriculum_class_next_name);
        nextClassBtn.setOnClickListener(this);
        // teacher
        teacherNameView = findViewById(R.id.curriculum_teacher_name);
        //选择老师
        selectTeacherBtn = findViewById(R.id.curriculum_select_teacher_btn);
        selectTeacherBtn.setOnClickListener(this);
        // Only the exact string "1" shows the button; "0", "-1" or any other number hides it.
        if (permissionFirst.equals("1")) {
            selectTeacherBtn.setVisibility(View.VISIBLE);
        } else {
            selectTeacherBtn.setVisibility(View.GONE);
        }
        //选择班级
        selectClassBtn = findViewById(R.id.curriculum_select_class_btn);
        selectClassBtn.setOnClickListener(this);
        if (permissionSecond.equals("1")) {
            selectClassBtn.setVisibility(View.VISIBLE);
        } else {
            selectClassBtn.setVisibility(View.GONE);
        }
        //splice_module
        showPanelBtn = findViewById(R.id.curriculum_splice_module_btn);
        showPanelBtn.setOnClickListener(this);

        weekLabel = findViewById(R.id.curriculum_week_tag);
        weekLabel.setOnClickListener(this);
        filterPanel = findViewById(R.id.curriculum_filter_layout);
        weekPickBtn = findViewById(R.id.curriculum_pick_week_btn);
        weekPickBtn.setOnClickListener(this);
        hidePanelBtn = findViewById(R.id.curriculum_hide_module_btn);
        hidePanelBtn.setOnClickListener(this);
        classTabBtn = findViewById(R.id.curriculum_class_tab);
        teacherTabBtn = findViewById(R.id.curriculum_teacher_tab);
        //专业方向,gaokao
        majorListView = findViewById(R.id.curriculum_class_major_list);
        // The adapter gets the same list object that loadMajors refills later.
        majorAdapter = new MajorAdapter(this, majorList);
        majorListView.setAdapter(majorAdapter);
        // A tap on a major goes to onMajorItemClick, which may reload courses.
        majorListView.setOnItemClickListener(this::onMajorItemClick);

        mondayLabel = findViewById(R.id.course_monthday);
        tuesdayLabel = findViewById(R.id.course_tuesday);
        wednesdayLabel = findViewById(R.id.course_wednestday);
        thursdayLabel = findViewById(R.id.course_thursday);
        fridayLabel = findViewById(R.id.course_friday);
        saturdayLabel = findViewById(R.id.course_saturday);
        sundayLabel = findViewById(R.id.course_sunday);
        courseListView = findViewById(R.id.course_time_list);
        // The class-mode flag is computed once, here. timeSlots is passed through a raw List cast
        // to fit the adapter's constructor type.
        courseAdapter = new CourseScheduleAdapter(this, (List) timeSlots, classInfo != null, permissionFirst, permissionSecond);
        courseListView.setAdapter(courseAdapter);
    }

    /**
     * Tapping the major that is already selected does nothing. Otherwise the tapped major becomes
     * the only selected one, and courses are reloaded because loadCourses sends the selected
     * major's gaokao_major.
     */
    private void onMajorItemClick(AdapterView<?> parent, View view, int position, long id) {
        Boolean select = majorList.get(position).isSelect();
        if (!select){
            for (int i = 0; i < majorList.size(); i++) {
                Major major = majorList.get(i);
                if (i == position){
                    major.setSelect(true);
                }else{
                    major.setSelect(false);
                }
            }
            majorAdapter.notifyDataSetChanged();
            loadCourses();
            refreshTimetable();
        }
    }

    /**
     * 切换周
     */
    private void applyWeek(WeekDay day) {
        // Listener for the picker opened from the week label or button. Like switchWeek, it
        // ignores a pick with the same school_calendar_id, so the same week is not reloaded.
        if (!day.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())) {
            selectedWeek = day;
            weekLabel.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week())
                    + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
            loadCourses();
            refreshTimetable();
        }
    }

    /**
     * Fills the seven header labels with a day name and a date. Monday shows start_week itself,
     * and each later label shows start_week plus 1 to 6 days through DateUtils. It then sets the
     * highlight and dismisses the loading dialog.
     */
    private void refreshTimetable() {
        // Today's weekday is taken from the device clock, not from selectedWeek.
        long currentTimeMillis = System.currentTimeMillis();
        //要格式化这个时间，所以这边要把想要转换的毫秒值封装到一个Date对象中
        Date date = new Date(currentTimeMillis);
        //E 为星期格式，按中文区域得到“周一”等
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E", Locale.CHINA);

        mondayLabel.setText(Html.fromHtml("周一" + "<br/><font >" + "<small>" + DateUtils.formatMonthDay(selectedWeek.getStart_week()) + "</small></font>"));
        tuesdayLabel.setText(Html.fromHtml("周二" + "<br/><font >" + "<small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 1) + "</small></font>"));
        wednesdayLabel.setText(Html.fromHtml("周三" + "<br/><font >" + "<small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 2) + "</small></font>"));
        thursdayLabel.setText(Html.fromHtml("周四" + "<br/><font >" + "<small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 3) + "</small></font>"));
        fridayLabel.setText(Html.fromHtml("周五" + "<br/><font >" + "<small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 4) + "</small></font>"));
        saturdayLabel.setText(Html.fromHtml("周六" + "<br/><font >" + "<small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 5) + "</small></font>"));
        sundayLabel.setText(Html.fromHtml("周日" + "<br/><font >" + "<small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 6) + "</small></font>"));
        // Today's column is highlighted when the panel is hidden or the selected week is the
        // current one; otherwise all seven columns are white. Example: on a Wednesday with the
        // current week selected, only wednesdayLabel gets "#E24156".
        if (filterPanel.getVisibility() == View.GONE || selectedWeek.getNow_week().equals("1")) {
            switch (simpleDateFormat.format(date)) {
                case "周一"://这个是比较某个属性是否一样，switch的基本格式，后面case则是该属性的各种状态（可以说是某个属性值的列表），每次执行一次case的状态值，相当于else if （列表状态值）
                    mondayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case "周二":
                    mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case "周三":
                    mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case "周四":
                    mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case "周五":
                    mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                case "周六":
                    mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;
                // Any weekday string not matched above, including "周日", highlights Sunday.
                default:
                    mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sundayLabel.setBackgroundColor(Color.parseColor("#E24156"));
                    break;

            }
        } else {
            mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Headers are drawn synchronously, so the dialog is closed here regardless of whether the
        // course request has finished.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 获取权限
     */
    private void loadFunctionPermission(int functionId) {
        // The two calls from onCreate share one dialog: the first creates and shows it, and the
        // second finds it already showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        List<String> fieldsList = new ArrayList<>();
        fieldsList.add("function_type_id");
        fieldsList.add("user_id");
        JSONObject reqData = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
        JSONObject whereObj = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserName(),
                "function_id", String.valueOf(functionId));
        // One timestamp is taken and used both for the signature and for the request, so the two
        // match.
        String requestTime = ApiRequests.currentDateTime();
        //添加字段
        String sign = ApiRequests.buildSignedBodyAt(requestTime, ApiRequests.attachRowData(ApiRequests.addCondition(reqData, whereObj), fieldsList));
        // The body sent is rebuilt from the same request, condition and field list as the one that
        // was signed.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(reqData, whereObj), fieldsList).toString(), requestTime, sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure counts as "-1" for whichever permission this call was
                        // checking.
                        if (functionId == 18000148) {
                            permissionFirst = "-1";
                        } else {
                            permissionSecond = "-1";
                        }
                        Message message = new Message();
                        message.what = 4;
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            // An all-digits body is stored as that number. Any other body is
                            // parsed as JSON: code 0 with records greater than 0 gives "1", code 0
                            // with records 0 or negative gives "0", and a non-zero code gives
                            // "-1". TextUtils.isDigitsOnly returns true for an empty string, so an
                            // empty body reaches parseInt, which throws, and the catch stores
                            // "-1".
                            if (!TextUtils.isDigitsOnly(body)) {
                                if (!body.equals("")) {
                                    JSONObject jsonObject = new JSONObject(body);
                                    if (jsonObject.getInt("code") == 0) {
                                        if (jsonObject.getInt("records") == 0) {
                                            if (functionId == 18000148) {
                                                permissionFirst = "0";
                                            } else {
                                                permissionSecond = "0";
                                            }
                                        } else if (jsonObject.getInt("records") > 0) {
                                            if (functionId == 18000148) {
                                                permissionFirst = "1";
                                            } else {
                                                permissionSecond = "1";
                                            }
                                        } else {
                                            if (functionId == 18000148) {
                                                permissionFirst = "0";
                                            } else {
                                                permissionSecond = "0";
                                            }
                                        }
                                    } else {
                                        if (functionId == 18000148) {
                                            permissionFirst = "-1";
                                        } else {
                                            permissionSecond = "-1";
                                        }
                                    }
                                }
                            } else {
                                if (functionId == 18000148) {
                                    // Parsing and re-concatenating normalises the number, for
                                    // example "01" becomes "1".
                                    permissionFirst = "" + Integer.parseInt(body);
                                } else {
                                    permissionSecond = "" + Integer.parseInt(body);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions, including a null body or missing JSON keys, are recorded
                            // as "-1".
                            e.printStackTrace();
                            if (functionId == 18000148) {
                                permissionFirst = "-1";
                            } else {
                                permissionSecond = "-1";
                            }
                        }
                        // Message 4 is posted after every response, whether it succeeded or not,
                        // so message 4 runs once for each finished lookup.
                        Message message = new Message();
                        message.what = 4;
                        uiHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Fetches the classes of the logged-in user for the current school year and term. Rows are
     * read by column name through a column-index map. On success the whole classList is replaced
     * and message 0 applies any pending navigation. A null table is treated as an error, and the
     * server's msg is passed on through message 1.
     */
    private void loadClassList() {
        JSONObject reqData = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject whereObj = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(reqData, whereObj));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(reqData, whereObj).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "班级列表获取失败,请从新选择!" + t.getMessage();
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            HashMap<String, Integer> columnIndex = ApiRequests.parseColumnIndexMap(body);
                            String[][] tableContent = ApiRequests.parseTable(columnIndex.size(), body);
                            if (tableContent != null) {
                                // A new list replaces the old one, so classes from a previous
                                // fetch do not remain.
                                classList = new ArrayList<>();
                                for (int i = 0; i < tableContent.length; i++) {
                                    Classes classModel = new Classes();
                                    classModel.setGrade_id(ApiRequests.getCell(columnIndex, tableContent, i, "grade_id"));
                                    classModel.setClass_name(ApiRequests.getCell(columnIndex, tableContent, i, "class_name"));
                                    classModel.setClass_no(ApiRequests.getCell(columnIndex, tableContent, i, "class_no"));
                                    classModel.setClass_id(ApiRequests.getCell(columnIndex, tableContent, i, "class_id"));
                                    classModel.setGrade_no(ApiRequests.getCell(columnIndex, tableContent, i, "grade_no"));
                                    classList.add(classModel);
                                }
                                Message message = new Message();
                                message.what = 0;
                                uiHandler.sendMessage(message);
                            } else {
                                // No table in the body means the server returned an error object,
                                // whose msg is shown to the user.
                                JSONObject jsonObject = new JSONObject(body);
                                Message message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(jsonObject, "msg");
                                uiHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            // Parse errors use the same user-facing text as network failures, with
                            // the exception message appended.
                            message.obj = "班级列表获取失败,请从新选择!" + e.getMessage();
                            uiHandler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Requests the week's schedule. In class mode it sends the class's grade_id (held in classId)
     * with user_id "0". Otherwise it sends the teacher's user_id, or the logged-in user's id, with
     * grade_id "0". It also sends the selected major and the selected week's school_calendar_id.
     * On success it rebuilds timeSlots and posts 20, or 21 when there is nothing to show.
     */
    private void loadCourses() {
        try {
            // Shows the existing dialog again. It does not create one, which
            // loadFunctionPermission always has done by this point.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject reqData = ApiRequests.buildCmdRequest("get_school_courses_schedule");
            String classId = "0";
            String userId = "0";
            if (classInfo != null) {
                classId = classInfo.getGrade_id();
            } else {
                if (teacher != null) {
                    userId = teacher.getUser_id();
                } else {
                    userId = application.getUserInfo().getUserId();
                }
            }
            String gaokaoMajor = "";
            // gaokaoMajor stays empty when no major is selected. onMajorItemClick and loadMajors
            // keep at most one major selected.
            for (int i = 0; i < majorList.size(); i++) {
                Boolean select = majorList.get(i).isSelect();
                if (select){
                    gaokaoMajor = majorList.get(i).getGaokao_major();
                }
            }
            JSONObject whereObj = ApiRequests.buildJsonPairs(
                    "user_id", userId,
                    "school_term", application.getUserInfo().getCur_school_term(),
                    "school_year", application.getUserInfo().getCur_school_year(),
                    "grade_id", classId,
                    "gaokao_major", gaokaoMajor,
                    "school_calendar_id", selectedWeek.getSchool_calendar_id());
            // Requests the first page of up to 100 schedule rows.
            JSONObject pageObj = new JSONObject();
            try {
                pageObj.put("limit", "100");
                pageObj.put("pageIdx", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(reqData, whereObj), pageObj));
            ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(reqData, whereObj), pageObj).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure goes through message 21, which redraws the adapter and
                    // shows the throwable's message.
                    Message message = new Message();
                    message.what = 21;
                    message.obj = t.getMessage();
                    uiHandler.sendMessage(message);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String body = response.body();
                        JSONObject jsonObject = new JSONObject(body);
                        if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                            //重新加载前清空上一次的节次
                            timeSlots.clear();
                            JSONObject ctime = JsonUtil.optJSONObject(jsonObject, "ctime");
                            // ctime.Data is an array of period arrays in the order cs, bt, et,
                            // name, read here by position 0 to 3.
                            JSONArray nodes = JsonUtil.optJSONArray(ctime, "Data");
                            if (nodes.length() > 0) {
                                for (int i = 0; i < nodes.length(); i++) {
                                    JSONArray node = (JSONArray) nodes.opt(i);
                                    HashMap<String, String> map = new HashMap();
                                    map.put("cs", node.optString(0));
                                    map.put("bt", node.optString(1));
                                    map.put("et", node.optString(2));
                                    map.put("name", node.optString(3));
                                    // Only periods with cs greater than 0 are kept, so cs "3" is
                                    // added and cs "0" is skipped. A non-numeric cs throws, and
                                    // the failure is reported through message 21.
                                    if (Integer.parseInt(map.get("cs").toString()) > 0) {
                                        timeSlots.add(map);
                                    }
                                }
                            }
                            HashMap<String, Integer> columnIndex = ApiRequests.parseColumnIndexMap(body);
                            String[][] tableContent = ApiRequests.parseTable(columnIndex.size(), body);
                            if (tableContent != null) {
                                for (int i = 0; i < tableContent.length; i++) {
                                    Course model = new Course();
                                    model.setSpecial(ApiRequests.getCell(columnIndex, tableContent, i, "special"));
                                    model.setClass_name(ApiRequests.getCell(columnIndex, tableContent, i, "class_name"));
                                    model.setTeacher_name(ApiRequests.getCell(columnIndex, tableContent, i, "teacher_name"));
                                    model.setWeek_day(ApiRequests.getCell(columnIndex, tableContent, i, "week_day"));
                                    model.setClass_section(ApiRequests.getCell(columnIndex, tableContent, i, "class_section"));
                                    model.setUser_id(ApiRequests.getCell(columnIndex, tableContent, i, "user_id"));
                                    model.setCourse_name(ApiRequests.getCell(columnIndex, tableContent, i, "course_name"));
                                    model.setCourse_id(ApiRequests.getCell(columnIndex, tableContent, i, "course_id"));
                                    model.setClass_id(ApiRequests.getCell(columnIndex, tableContent, i, "class_id"));
                                    model.setGrade_no(ApiRequests.getCell(columnIndex, tableContent, i, "grade_no"));
                                    model.setMobile_number(ApiRequests.getCell(columnIndex, tableContent, i, "mobile_number"));
                                    model.setBegin_time(ApiRequests.getCell(columnIndex, tableContent, i, "begin_time"));
                                    model.setEnd_time(ApiRequests.getCell(columnIndex, tableContent, i, "end_time"));
                                    model.setName(ApiRequests.getCell(columnIndex, tableContent, i, "name"));
                                    model.setGrade_id(ApiRequests.getCell(columnIndex, tableContent, i, "grade_id"));
                                    model.setPlace_name(ApiRequests.getCell(columnIndex, tableContent, i, "place_name"));
                                    // Each course is placed by list position, at class_section
                                    // minus 1, and keyed by its week_day. Example: class_section
                                    // "2" with week_day "3" goes into timeSlots.get(1) under "3".
                                    // A section number larger than the list size throws, and the
                                    // failure is reported through message 21.
                                    timeSlots.get(Integer.parseInt(model.getClass_section()) - 1).put(model.getWeek_day(), model);
                                }
                                for (int i = 0; i < timeSlots.size(); i++) {
                                    // Drops periods whose begin and end times are both "00:00:00"
                                    // or both empty. This runs after the courses are placed, so
                                    // the positions in the previous step still match the server's
                                    // section numbers.
                                    if (((timeSlots.get(i).get("bt").equals("00:00:00") && timeSlots.get(i).get("et").equals("00:00:00"))) ||
                                            TextUtils.isEmpty(timeSlots.get(i).get("bt").toString()) && TextUtils.isEmpty(timeSlots.get(i).get("et").toString())) {
                                        timeSlots.remove(i);
                                        // After a removal the following elements shift down by
                                        // one. Stepping i back makes the loop check the element
                                        // that moved into slot i, so a second empty period
                                        // directly after the first is not skipped.
                                        i--;
                                    }
                                }
                                // Starting at index 1, finds the first period whose name does not
                                // begin with "早" or "上" and inserts one "午休时间" row before it.
                                // Example: with names 早读, 上午1, 上午2, 下午1, the row goes in at index
                                // 3. The break keeps it to a single insertion.
                                for (int i = 1; i < timeSlots.size(); i++) {
                                    if (!(timeSlots.get(i).get("name").toString().substring(0, 1).equals("早")) && !(timeSlots.get(i).get("name").toString().substring(0, 1).equals("上"))) {
                                        //此处添加课程可能为空
                                        HashMap<String, String> map = new HashMap();
                                        map.put("name", "午休时间");
                                        timeSlots.add(i, map);
                                        break;
                                    }
                                }
                                // If periods came back but no course rows did, message 21 shows
                                // "没有数据" and also refreshes the adapter.
                                if (tableContent.length == 0) {
                                    Message message = new Message();
                                    message.what = 21;
                                    message.obj = "没有数据" ;
                                    uiHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = 20;
                                    uiHandler.sendMessage(message);
                                }
                            } else {
                                Message message = new Message();
                                message.what = 21;
                                message.obj = "没有数据";
                                uiHandler.sendMessage(message);
                            }
                        } else {
                            // A non-"0" code shows the server's msg text.
                            Message message = new Message();
                            message.what = 21;
                            message.obj = JsonUtil.optString(jsonObject, "msg");
                            uiHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 21;
                        message.obj = e.getMessage();
                        uiHandler.sendMessage(message);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the request, for example a null selectedWeek, are only logged,
            // and no message is posted.
            e.printStackTrace();
        }
    }

    /**
     * 请求学校周列表
     * 周列表是刷新班级列表所必须的依赖
     */
    private void loadWeekList() {
        JSONObject reqData = ApiRequests.buildCmdRequest("get_school_week_list");
        JSONObject whereObj = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term()
        );
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(reqData, whereObj));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(reqData, whereObj).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        uiHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                JSONArray nodes = JsonUtil.optJSONArray(jsonObject, "results");
                                for (int i = 0; i < nodes.length(); i++) {
                                    JSONObject node = nodes.getJSONObject(i);
                                    WeekDay model = new WeekDay();
                                    // Wraps the server's week number into a label, so week "5"
                                    // becomes "第5周".
                                    model.setWeek("第" + JsonUtil.optString(node, "week") + "周");
                                    model.setStart_week(JsonUtil.optString(node, "begin_date"));
                                    model.setEnd_week(JsonUtil.optString(node, "end_date"));
                                    model.setNow_week(JsonUtil.optString(node, "now_week"));
                                    // school_calendar_id is the key that identifies a week. The
                                    // week-switch methods compare it, and loadCourses sends it.
                                    model.setSchool_calendar_id(JsonUtil.optString(node, "school_calendar_id"));
                                    weekList.add(model);
                                }
                                uiHandler.sendEmptyMessage(2);
                            } else {
                                uiHandler.sendEmptyMessage(3);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            uiHandler.sendEmptyMessage(3);
                        }
                    }
                });
    }

    /**
     * 加载年级的专业信息
     */
    private void loadMajors() {
        JSONObject reqData = ApiRequests.buildCmdRequest("get_class_gaokao_major");
        JSONObject whereObj = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "grade_id", classInfo.getGrade_id());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(reqData, whereObj));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(reqData, whereObj).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        uiHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                JSONArray nodes = JsonUtil.optJSONArray(jsonObject, "results");
                                // Cleared in place because majorAdapter holds this same list.
                                majorList.clear();
                                for (int i = 0; i < nodes.length(); i++) {
                                    JSONObject node = nodes.getJSONObject(i);
                                    Major model = new Major();
                                    model.setGaokao_major(JsonUtil.optString(node, "gaokao_major"));
                                    // Preselecting the first major means the first course request
                                    // is already filtered by a major.
                                    if (i == 0){
                                        model.setSelect(true);
                                    }else{
                                        model.setSelect(false);
                                    }
                                    majorList.add(model);
                                }
                            }
                            Message message = new Message();
                            message.what = 10;
                            uiHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = e.getMessage();
                            uiHandler.sendMessage(message);
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_list_toolbar_back:
                finish();
                break;
            // Opening the panel is ignored if it is already visible. Otherwise the tab backgrounds
            // swap and the data reloads, since refreshTimetable's highlight depends on the panel's
            // visibility.
            case R.id.curriculum_splice_module_btn:
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                classTabBtn.setBackgroundResource(R.drawable.rec7_w);
                teacherTabBtn.setBackgroundResource(R.drawable.rec23_w);
                filterPanel.setVisibility(View.VISIBLE);
                loadCourses();//获取课程
                refreshTimetable();
                break;
            case R.id.curriculum_class_prev_name:
                // The direction is stored before the null check, so that if the class list has to
                // be fetched first, message 0 applies this same step once it arrives.
                navDirection = "zuo";
                if (classList == null) {
                    loadClassList();
                    break;
                }
                // Same stepping as in message 0: at index 0 a toast is shown, otherwise the
                // previous class becomes current and its majors are loaded.
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).getClass_id().equals(classInfo.getClass_id())) {
                        if (i <= 0) {
                            Toast toast = Toast.makeText(CurriculumActThree.this, "当前为第一个班级!", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            classInfo = classList.get(i - 1);
                            //将对应的班级复制给班级信息
                            classNameView.setText(classInfo.getClass_name());
                            loadMajors();
                        }
                        return;
                    }
                }
                break;
            case R.id.curriculum_class_next_name:
                // Stored for message 0, in case the class list is not loaded yet.
                navDirection = "you";
                if (classList == null) {
                    loadClassList();
                    break;
                }
                // At the last index a toast is shown, otherwise the next class becomes current and
                // its majors are loaded.
                for (int i = 0; i < classList.size(); i++) {
                    if (classList.get(i).getClass_id().equals(classInfo.getClass_id())) {
                        if (i >= classList.size() - 1) {
                            Toast toast = Toast.makeText(CurriculumActThree.this, "当前为最后一个班级!", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            classInfo = classList.get(i + 1);
                            //将对应的班级复制给班级信息
                            classNameView.setText(classInfo.getClass_name());
                            loadMajors();
                        }
                        return;
                    }
                }
                break;
            // Opens the class picker screen. This activity sets no result callback for it.
            case R.id.curriculum_select_class_btn://跳转到选择班级
                Intent intent = new Intent();
                intent.setClass(CurriculumActThree.this, CurriculumSelectClass.class);
                startActivity(intent);
                break;
            // Opens the teacher picker screen in the same way, with no result callback here.
            case R.id.curriculum_select_teacher_btn:   //跳转到选择老师界面
                Intent intent1 = new Intent();
                intent1.setClass(CurriculumActThree.this, CurriculumSelectTeacher.class);
                startActivity(intent1);
                break;
            // Mirror of opening: ignored if the panel is already hidden; otherwise the tab
            // backgrounds swap back, then courses and headers reload.
            case R.id.curriculum_hide_module_btn:
                if (filterPanel.getVisibility() == View.GONE) {
                    return;
                }
                filterPanel.setVisibility(View.GONE);
                classTabBtn.setBackgroundResource(R.drawable.rec23_w);
                teacherTabBtn.setBackgroundResource(R.drawable.rec7_w);
                loadCourses();//获取课程
                refreshTimetable();
                break;
            case R.id.curriculum_pick_week_btn:
            case R.id.curriculum_week_tag:
                // Setting "tag" first means that if the week list has to be fetched, message 2
                // opens the picker instead of redoing the first load.
                weekSelectMode = "tag";
                if (weekList == null) {
                    loadWeekList();
                } else {
                    // The picker lists weekList, and a choice goes through applyWeek.
                    WeekPickerDialog dialog = new WeekPickerDialog(this, weekList);
                    dialog.show();
                    dialog.setListener(this::applyWeek);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before message 4 runs initViews, because initViews looks up views
        // in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecurriculum_act_three);
        // Either extra may be absent. When both are present, classInfo wins, both in message 2 and
        // in loadCourses.
        teacher = (Teacher) getIntent().getSerializableExtra("teacherModel");
        classInfo = (Classes) getIntent().getSerializableExtra("classModel");
        // The two lookups run concurrently and share one loading dialog. Message 4 builds the
        // views only after both have reported.
        loadFunctionPermission(18000148);
        loadFunctionPermission(18000149);
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent event) {
        boolean handle = true;
        switch (key_code) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                handle = super.onKeyDown(key_code, event);
                break;
        }
        return handle;
    }
}
