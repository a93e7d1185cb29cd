/*
 * Shows a weekly timetable for a chosen class, a chosen teacher, or the signed-in user. onCreate
 * reads the Teacher or Classes passed in the launching intent, binds the views, sets the title,
 * then calls loadSchedule and highlightToday. loadSchedule posts a signed get_courses_schedule
 * request. Its callback fills scheduleList, the list shared with CourseScheduleAdapter, with one
 * map per time slot whose weekday keys hold Course objects. It then reports through
 * messageHandler, which closes the loading dialog and either refreshes the adapter or shows a
 * toast.
 */
package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Teacher;

import app.adapter.CourseScheduleAdapter;

public class CurriculumAct extends BaseAct {
    // 返回按钮
    public LinearLayout backLayout;
    protected TextView titleText, classTab, teacherTab;
    private TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;// 周一至周日
    CourseScheduleAdapter scheduleAdapter;
    /**
     * One map per displayed row: "cs" is the section number, "bt"/"et" are begin and end times and
     * "name" is the slot label, and each course is stored under its week_day string. The adapter
     * holds this same list, so additions show once notifyDataSetChanged runs.
     */
    private List<HashMap<String, Serializable>> scheduleList=new ArrayList<HashMap<String, Serializable>>();
    LoadingDialog loadingDialog;
    /**
     * When both extras are present, selectedClass wins over selectedTeacher in the request, the
     * title and the adapter flag.
     */
    Teacher selectedTeacher;
    Classes selectedClass;

    /**
     * Shows the loading dialog first, because messageHandler dismisses it on every outcome and
     * needs it to exist.
     */
    private void loadSchedule() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // 1) cmdField
        JSONObject cmd = ApiRequests.buildCmdRequest("get_courses_schedule");

        // 2) condition：根据 selectedClass 或 selectedTeacher 构造
        String tid = "0", gid = "0";
        // A class query sends user_id "0" with the class's grade_id. Otherwise grade_id is "0" and
        // user_id is the chosen teacher's id, falling back to the signed-in user when no teacher
        // was passed.
        if (selectedClass != null) {
            gid = selectedClass.getGrade_id();
        } else {
            tid = (selectedTeacher != null)
                    ? selectedTeacher.getUser_id()
                    : application.getUserInfo().getUserId();
        }
        JSONObject cond = ApiRequests.buildJsonPairs(
                "user_id",        tid,
                "school_term",    application.getUserInfo().getCur_school_term(),
                "school_year",    application.getUserInfo().getCur_school_year(),
                "grade_id",       gid,
                "week_day",       "0"
        );

        // 3) paging
        JSONObject page = new JSONObject();
        try {
            // Only the first page of at most 100 rows is requested, and no further pages are
            // fetched.
            page.put("limit",   "100");
            page.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 4) body
        String jsonBody = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd, cond), page));

        // The plain JSON text of the same command, condition and page goes first, then the current
        // date-time, then the signed body.
        ScalarApiClient.getInstance()
                .getApi()
                .postSigned(
                        ApiRequests.addPage(ApiRequests.addCondition(cmd, cond), page).toString(),
                        ApiRequests.currentDateTime(),
                        jsonBody
                )
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network failures use what=1, so the throwable's message is shown as a
                        // toast.
                        Message m = new Message();
                        m.what = 1;
                        m.obj = t.getMessage();
                        messageHandler.sendMessage(m);
                    }

                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json_string = response.body();
                            JSONObject json = new JSONObject(json_string);
                            Message m;
                            // A "code" of "0" marks success. Any other code shows the server's
                            // "msg".
                            if (JsonUtil.optString(json, "code").equals("0")) {
                                //先加上时间段
                                JSONObject json_time = JsonUtil.optJSONObject(json, "ctime");
                                // Each entry of ctime.Data is an array read as [section, begin
                                // time, end time, label].
                                JSONArray json_array_time = JsonUtil.optJSONArray(json_time, "Data");
                                if (json_array_time.length() > 0) {
                                    for (int i = 0; i < json_array_time.length(); i++) {
                                        //补全表格头属性,并添加到列表中
                                        JSONArray temp = (JSONArray) json_array_time.opt(i);
                                        HashMap<String, Serializable> data1 = new HashMap<String, Serializable>();
                                        data1.put("cs", temp.optString(0));
                                        data1.put("bt", temp.optString(1));
                                        data1.put("et", temp.optString(2));
                                        data1.put("name", temp.optString(3));
                                        // Slots with section 0 or below are dropped. A non-numeric
                                        // section throws NumberFormatException, which the outer
                                        // catch turns into a toast.
                                        if (Integer.parseInt((String) data1.get("cs")) > 0) {
                                            scheduleList.add(data1);
                                        }
                                    }
                                }

                                // index maps each column name to its position, and parseTable
                                // returns the rows as string arrays sized by that column count.
                                HashMap<String, Integer> index = ApiRequests.parseColumnIndexMap(json_string);
                                String[][] Data = ApiRequests.parseTable(index.size(), json_string);
                                //解析数据到表格数组
                                if (Data != null) {
                                    for (int i = 0; i < Data.length; i++) {
                                        //补全表格头属性,并添加到列表中
                                        Course item = new Course();
                                        item.setClass_name(ApiRequests.getCell(index, Data, i, "class_name"));
                                        item.setTeacher_name(ApiRequests.getCell(index, Data, i, "teacher_name"));
                                        item.setWeek_day(ApiRequests.getCell(index, Data, i, "week_day"));
                                        item.setClass_section(ApiRequests.getCell(index, Data, i, "class_section"));
                                        item.setUser_id(ApiRequests.getCell(index, Data, i, "user_id"));
                                        item.setCourse_name(ApiRequests.getCell(index, Data, i, "course_name"));
                                        item.setCourse_id(ApiRequests.getCell(index, Data, i, "course_id"));
                                        item.setClass_id(ApiRequests.getCell(index, Data, i, "class_id"));
                                        item.setGrade_no(ApiRequests.getCell(index, Data, i, "grade_no"));
                                        item.setMobile_number(ApiRequests.getCell(index, Data, i, "mobile_number"));
                                        item.setBegin_time(ApiRequests.getCell(index, Data, i, "begin_time"));
                                        item.setEnd_time(ApiRequests.getCell(index, Data, i, "end_time"));
                                        item.setName(ApiRequests.getCell(index, Data, i, "name"));
                                        item.setGrade_id(ApiRequests.getCell(index, Data, i, "grade_id"));
                                        item.setPlace_name(ApiRequests.getCell(index, Data, i, "place_name"));
                                        // Section N is placed in scheduleList at index N-1. This
                                        // requires the kept slots to be in section order from 1
                                        // with no gaps. Example: class_section "3" and week_day
                                        // "2" store the course under key "2" of the third slot
                                        // row.
                                        scheduleList.get(Integer.parseInt(item.getClass_section()) - 1).put(item.getWeek_day(), item);
                                    }

                                    // 去掉开始时间和结束时间都是00:00:00或都为空的行
                                    for (int i = 0; i < scheduleList.size(); i++) {
                                        // The && pairs bind tighter than ||, so a row is removed
                                        // when both times are "00:00:00" or both are empty.
                                        if (Objects.equals(scheduleList.get(i).get("bt"), "00:00:00") && Objects.equals(scheduleList.get(i).get("et"), "00:00:00") ||
                                                TextUtils.isEmpty(scheduleList.get(i).get("bt").toString()) && TextUtils.isEmpty(scheduleList.get(i).get("et").toString())) {
                                            scheduleList.remove(i);
                                            // Steps back so the element that shifted into position
                                            // i is checked too.
                                            i--;
                                        }
                                    }
                                    // 在早上/上午的节次之后插入一个"午休时间"的行
                                    for (int i = 1; i < scheduleList.size(); i++) {
                                        if (scheduleList.get(i).get("name").toString().substring(0, 1).equals("早") ||
                                                scheduleList.get(i).get("name").toString().substring(0, 1).equals("上")) {
                                            continue;
                                        } else {
                                            HashMap<String, Serializable> data = new HashMap<>();
                                            data.put("name", "午休时间");
                                            scheduleList.add(i, data);
                                            break;
                                        }
                                    }

                                    // An empty course table still reports "no data", even though
                                    // the time-slot rows were added.
                                    if (Data.length == 0) {
                                        m = new Message();
                                        m.what = 1;
                                        m.obj = "没有数据";
                                        messageHandler.sendMessage(m);
                                    } else {
                                        m = new Message();
                                        m.what = 0;
                                        messageHandler.sendMessage(m);
                                    }
                                } else {
                                    m = new Message();
                                    m.what = 1;
                                    m.obj = "没有数据";
                                    messageHandler.sendMessage(m);
                                }
                            } else {
                                m = new Message();
                                m.what = 1;
                                m.obj = JsonUtil.optString(json, "msg");
                                messageHandler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            // Any parsing or casting error ends up as a toast carrying the
                            // exception message.
                            e.printStackTrace();
                            Message m = new Message();
                            m.what = 1;
                            m.obj = e.getMessage();
                            messageHandler.sendMessage(m);
                        }
                    }
                });
    }

    /**
     * Created during construction on the main thread, so messages from the callbacks are handled
     * there. what=0 refreshes the table and what=1 shows msg.obj as a toast.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the dialog, so a toast also ends the loading state.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    scheduleAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    String hint = (String) msg.obj;
                    Toast.makeText(CurriculumAct.this, hint, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    private void bindTabs() {
        classTab.setText("班级");
        classTab.setOnClickListener(v -> onClassTabClick(v));

        teacherTab.setText("老师");
        teacherTab.setOnClickListener(v -> onTeacherTabClick(v));
    }

    /**
     * Must run after selectedClass is read, because the adapter's third argument depends on it.
     * The local ListView shadows the field, so the adapter is given this.scheduleList.
     */
    private void bindViews() {
        mondayView = findViewById(R.id.tv_monday_date);
        tuesdayView = findViewById(R.id.tv_tuesday_date);
        wednesdayView = findViewById(R.id.tv_wednesday_date);
        thursdayView = findViewById(R.id.tv_thursday_date);
        fridayView = findViewById(R.id.tv_friday_date);
        saturdayView = findViewById(R.id.tv_saturday_date);
        sundayView = findViewById(R.id.tv_sunday_date);

        backLayout = findViewById(R.id.back_layout);
        titleText = findViewById(R.id.title_text);

        classTab = findViewById(R.id.class_tab);
        teacherTab = findViewById(R.id.teacher_tab);

        ListView scheduleList = findViewById(R.id.schedule_list);
        scheduleAdapter = new CourseScheduleAdapter(this, this.scheduleList, selectedClass != null, "0", "0");
        scheduleList.setAdapter(scheduleAdapter);

        bindBackClick();
    }

    /**
     * Opens the class picker with no extras and does not wait for a result.
     */
    private void onClassTabClick(View v) {
        openClassSelect();
    }
    /**
     * Opens the teacher picker with no extras and does not wait for a result.
     */
    private void onTeacherTabClick(View v) {
        openTeacherSelect();
    }
    private void onBackClick(View v) {
        closeActivity();
    }

    private void openClassSelect() {
        Intent i = new Intent();
        i.setClass(CurriculumAct.this, CurriculumSelectClass.class);
        startActivity(i);
    }

    private void openTeacherSelect() {
        Intent i = new Intent();
        i.setClass(CurriculumAct.this, CurriculumSelectTeacher.class);
        startActivity(i);
    }

    private void bindBackClick() {
        backLayout.setOnClickListener(v -> onBackClick(v));
    }

    /**
     * Colours only the header for today. Any weekday name not matched by a case lands on the
     * Sunday column.
     */
    private void highlightToday() {
        long curtime = System.currentTimeMillis();
        Date curtimeDate = new Date(curtime);
        // The "E" pattern formats in Chinese, so the cases match the short weekday names on any
        // device; Sunday's falls through to the Sunday column.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E", Locale.CHINA);
        String currentDay = simpleDateFormat.format(curtimeDate);
        switch (currentDay) {
            case "周一":
                mondayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
            case "周二":
                tuesdayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
            case "周三":
                wednesdayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
            case "周四":
                thursdayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
            case "周五":
                fridayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
            case "周六":
                saturdayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
            default:
                sundayView.setBackgroundColor(Color.parseColor("#E24156"));
                break;
        }

    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * The order matters: extras are read before bindViews, which needs selectedClass for the
     * adapter. Views are bound before the title is set and the request starts, because those use
     * titleText and scheduleAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_new_curriculum_content);

        // 获取传递的标签和对象
        String tag = (String) getIntent().getSerializableExtra("tag");
        selectedTeacher = (Teacher) getIntent().getSerializableExtra("teacherModel");
        selectedClass = (Classes) getIntent().getSerializableExtra("classModel");

        bindViews();
        bindTabs();

        // The class name is preferred, then the teacher name, then the default timetable title.
        String title = (selectedClass != null) ? selectedClass.getClass_name() :
                (selectedTeacher != null) ? selectedTeacher.getTeacher_name() : "课程表";
        setTitleText(title);

        loadSchedule();
        highlightToday();
    }

    public void setTitleText(String content) {
        titleText.setText(content);
    }
}
