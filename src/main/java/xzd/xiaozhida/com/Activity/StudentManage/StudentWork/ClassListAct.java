/*
 * Shows homework for one date, grouped either by class or by teacher, with the date defaulting to
 * yesterday. Grade, class and teacher data all live in the shared AllDataBean singleton's
 * mGradeList. onCreate clears that list and starts loading. Each fetch reports back through the
 * handler by message code: 103 starts the class fetch, 104 and 105 build the class and teacher
 * adapters, and 101 shows an error. The two tabs and the date picker decide whether teacher data
 * has to be fetched again.
 */
package xzd.xiaozhida.com.Activity.StudentManage.StudentWork;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ClassWorkGradeAdapter;
import app.adapter.HomeworkTeacherGradeAdapter;
import app.dialog.LoadingDialog;
import util.DateUtils;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.AllDataBean;

/**
 * 班级作业
 */

public class ClassListAct extends BaseAct implements View.OnClickListener{

    /**
     * Always shows selectedDate in Chinese month-day form; initViews and onDateChanged update the
     * two together.
     */
    private TextView dateText;
    private TextView tabClass;
    private TextView tabTeacher;

    private ExpandableListView gradeListView;//班级
    private ExpandableListView teacherListView;//老师
    ClassWorkGradeAdapter gradeAdapter;//班级信息adapter
    HomeworkTeacherGradeAdapter teacherAdapter;//老师信息adapter

    /**
     * Decides which list is visible and whether a date change triggers a teacher refetch ("1") or
     * only updates the class adapter ("0").
     */
    String viewMode = "0";//展示班级0还是老师1

    @SuppressLint("SimpleDateFormat")
    private void initViews(){

        LinearLayout back = findViewById(R.id.back);
        back.setOnClickListener(this);

        tabClass = findViewById(R.id.tab_1);
        tabClass.setOnClickListener(this);
        tabTeacher = findViewById(R.id.tab_2);
        tabTeacher.setOnClickListener(this);

        dateText = findViewById(R.id.date_text);
        // Set before onCreate starts fetching, so the adapters built later in the handler already
        // get the default date.
        selectedDate = DateUtils.yesterdayDate();
        dateText.setText(DateUtils.formatChineseMonthDay(selectedDate));
        dateText.setOnClickListener(this);

        gradeListView = findViewById(R.id.grade_list_class);
        teacherListView = findViewById(R.id.grade_list_teacher);

    }

    /**
     * Kept in the same form DateUtils.formatDateFromMinute returns, so it can be compared with
     * picker results and with each grade's select_date.
     */
    String selectedDate = "";//使用者所选时间

    private void onDateChanged(String string) {//日期选择
        // Picking the day already shown does nothing, so there is no loading dialog and no
        // refetch.
        if (!DateUtils.formatDateFromMinute(string).equals(selectedDate)) {
            selectedDate = DateUtils.formatDateFromMinute(string);
            dateText.setText(DateUtils.formatChineseMonthDay(selectedDate));

            // The teacher view needs fresh server data for the new date, while the class adapter
            // only needs the new date passed in.
            if(viewMode.equals("1")){
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, "加载中...");
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // Drops every grade's teacher entries for the old date before requesting the new
                // date; handler case 105 then rebuilds the teacher adapter.
                for(int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i ++){
                    AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().clear();
                }
                AllDataBean.getInstance().getTeacherData(application,handler,selectedDate,"");
            }else if (gradeAdapter != null) {
                gradeAdapter.setSelectDate(selectedDate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.back://返回
                finish();
                break;

            case R.id.date_text://日期选择
                // The picker allows dates from 1900-01-01 up to the current time and calls
                // onDateChanged with its result.
                DateTimePickerDialog dateSelect = new DateTimePickerDialog(ClassListAct.this, this::onDateChanged,"1900-01-01 00:00",DateUtils.nowHourMinute());
                dateSelect.setShowTime(false);
                dateSelect.setLoop(false);
                // Appends " 00:00" so the start value matches the minute-level form of the bounds
                // given to the picker.
                dateSelect.show(selectedDate + " 00:00");
                break;

            case R.id.tab_1://班级
                // Re-tapping the active tab is ignored, which skips the restyling.
                if(!viewMode.equals("0")){
                    viewMode = "0";
                    tabClass.setBackgroundResource(R.drawable.title_tab_left_selected);
                    tabClass.setTextColor(getResources().getColor(R.color.highlight_text));
                    tabTeacher.setBackgroundResource(R.drawable.title_tab_right_normal);
                    tabTeacher.setTextColor(getResources().getColor(R.color.plain_white));

                    gradeListView.setVisibility(View.VISIBLE);
                    teacherListView.setVisibility(View.GONE);
                }
                break;

            case R.id.tab_2://老师
                if(!viewMode.equals("1")){
                    viewMode = "1";
                    tabTeacher.setBackgroundResource(R.drawable.title_tab_right_selected);
                    tabTeacher.setTextColor(getResources().getColor(R.color.highlight_text));
                    tabClass.setBackgroundResource(R.drawable.title_tab_left_normal);
                    tabClass.setTextColor(getResources().getColor(R.color.plain_white));

                    gradeListView.setVisibility(View.GONE);
                    teacherListView.setVisibility(View.VISIBLE);

                    // Works like a cache check: a grade already loaded for selectedDate with at
                    // least one teacher means the stored teacher data is still current.
                    boolean needRefresh = true;
                    for(int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i ++){
                        if(AllDataBean.getInstance().mGradeList.get(i).getSelect_date().equals(selectedDate)){
                            if(AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().size() > 0){
                                needRefresh = false;
                                break;
                            }
                        }else {
                            // Teacher lists from another date are cleared as the loop passes them.
                            // Grades after a cache hit are not reached, because of the break.
                            AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().clear();
                        }
                    }
                    // Only fetches when no grade held teacher data for selectedDate, for example
                    // on the first switch to this tab.
                    if(needRefresh){
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(this, "加载中...");
                        }
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }

                        AllDataBean.getInstance().getTeacherData(application,handler,selectedDate,"");
                    }
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The grade load ends with code 103, which chains straight into the class fetch on
                // the same handler.
                case 103://加载数据
                    AllDataBean.getInstance().getClassData(application,handler);
                    break;

                case 104:
                    // Builds a new adapter over the shared list with the current date, then
                    // expands every grade group so its classes show without a tap.
                    gradeAdapter = new ClassWorkGradeAdapter(ClassListAct.this,AllDataBean.getInstance().mGradeList,selectedDate);
                    gradeListView.setAdapter(gradeAdapter);
                    for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
                        gradeListView.expandGroup(i);
                    }
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;

                case 105://加载数据
                    // Same steps for the teacher view; this adapter also receives application.
                    teacherAdapter = new HomeworkTeacherGradeAdapter(ClassListAct.this,AllDataBean.getInstance().mGradeList,selectedDate,application);
                    teacherListView.setAdapter(teacherAdapter);
                    for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
                        teacherListView.expandGroup(i);
                    }
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;

                case 101:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The fetch puts its error text in msg.obj as a String.
                    String why = (String) msg.obj;
                    Toast.makeText(ClassListAct.this, why, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Shared by onCreate, onDateChanged and the teacher tab. Each creates it only once and shows
     * it only if hidden; cases 104, 105 and 101 dismiss it.
     */
    LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        initViews();

        // The singleton outlives this screen, so grades left over from an earlier visit are
        // removed before the new grade fetch fills the list.
        AllDataBean.getInstance().mGradeList.clear();
        AllDataBean.getInstance().getGradeData(handler);
    }
}
