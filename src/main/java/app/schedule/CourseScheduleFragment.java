/*
 * Shows a weekly course timetable for a class, a teacher or the signed-in user, and marks today's
 * weekday header. onCreateView binds the views and adapter, highlights today and starts
 * loadSchedule. The setters swap the subject or major filter, clear the rows and reload once the
 * view exists. loadSchedule posts a signed get_courses_schedule request. Its callback fills the
 * shared scheduleRows list with one map per class section, files each course under its weekday
 * key, drops zero-time sections and inserts a lunch row. Results reach the UI through the handler,
 * which closes the loading dialog, refreshes the adapter and toasts any error text.
 */
package app.schedule;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.adapter.CourseScheduleAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Major;
import xzd.xiaozhida.com.bean.Teacher;

/**
 * The lint check for fragments flags a fragment built through a constructor with arguments; the
 * annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class CourseScheduleFragment extends Fragment {
    /**
     * Weekday header cells; highlightToday paints one of them.
     */
    private TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;

    String headerText, subHeaderText;
    MyApplication app;
    CourseScheduleAdapter scheduleAdapter;
    Classes classes; //如果是班级课耙
    Teacher teacher; //如果是老师课耙
    List<Major> majors;
    LoadingDialog loadingDialog;
    /**
     * Each loadSchedule call increments this, and a response whose captured generation no longer
     * matches it is dropped, so only the latest request fills the rows.
     */
    int loadGeneration;

    /**
     * classes takes precedence over teacher when both are given, both in the adapter mode picked
     * in initViews and in the request built by loadSchedule. majors must not be null, since
     * loadSchedule iterates it.
     */
    public CourseScheduleFragment(MyApplication app, Teacher teacher, Classes classes, String headerText, String subHeaderText, List<Major> majors) {
        this.app = app;
        this.teacher = teacher;
        this.classes = classes;
        this.headerText = headerText;
        this.subHeaderText = subHeaderText;
        this.majors = majors;
    }

    /**
     * Must run before highlightToday, which reads the weekday views. The adapter is built over
     * scheduleRows, so later edits to that list appear after notifyDataSetChanged.
     */
    private void initViews(View v) {
        mondayView = v.findViewById(R.id.monday);
        tuesdayView = v.findViewById(R.id.tuesday);
        wednesdayView = v.findViewById(R.id.wednesday);
        thursdayView = v.findViewById(R.id.thursday);
        fridayView = v.findViewById(R.id.friday);
        saturdayView = v.findViewById(R.id.saturday);
        sundayView = v.findViewById(R.id.sunday);

        ListView sdListView = v.findViewById(R.id.schedule_list_view);
        scheduleAdapter = new CourseScheduleAdapter(getActivity(), scheduleRows, classes!=null, headerText, subHeaderText);
        sdListView.setAdapter(scheduleAdapter);
    }

    /**
     * Until the view exists scheduleAdapter is null, so only the new values are stored and
     * onCreateView performs the load. After that, the rows are cleared and the empty list is shown
     * before a new request starts.
     */
    public void setClassAndMajors(Classes classes, List<Major> majors) {
        this.classes = classes;
        this.majors = majors;

        scheduleRows.clear();
        if (scheduleAdapter != null) {
            scheduleAdapter.notifyDataSetChanged();
            loadSchedule();
        }
    }

    /**
     * Same clear-then-reload pattern as setClassAndMajors, with the teacher as the new subject.
     */
    public void setTeacher(Teacher t) {
        teacher = t;

        scheduleRows.clear();
        if (scheduleAdapter != null) {
            scheduleAdapter.notifyDataSetChanged();
            loadSchedule();
        }
    }

    /**
     * Same clear-then-reload pattern, changing only the major filter.
     */
    public void setMajors(List<Major> majors) {
        this.majors = majors;

        scheduleRows.clear();
        if (scheduleAdapter != null) {
            scheduleAdapter.notifyDataSetChanged();
            loadSchedule();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_course_schedule, null);
        initViews(v);
        // Clearing first keeps a recreated view from appending a second copy of the sections onto
        // rows left from the previous view.
        scheduleRows.clear();
        highlightToday();
        loadSchedule();
        return v;
    }

    /**
     * Holds one map per class section: cs, bt, et and name from the section table, plus one Course
     * per weekday keyed by its week_day string. A lunch row holds only name. The field is never
     * reassigned, so the list passed to the adapter stays the one edited here.
     */
    private List<HashMap<String, Serializable>> scheduleRows = new ArrayList<HashMap<String, Serializable>>();

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment. what 0 means the rows are ready; what 1 carries a message string in
     * obj to toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    scheduleAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    scheduleAdapter.notifyDataSetChanged();
                    String str = (String) msg.obj;
                    // The fragment may be detached when the response arrives, in which case the
                    // toast is skipped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void highlightToday() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // The "E" pattern is formatted in Chinese, so the short names below match on any device.
        SimpleDateFormat format = new SimpleDateFormat("E", Locale.CHINA);
        String dateStr = format.format(date);
        // Sunday is the fallback when the formatted name matches none of the cases.
        TextView todayTextView = sundayView;
        switch (dateStr) {
            case "周一":
                todayTextView = mondayView;
                break;
            case "周二":
                todayTextView = tuesdayView;
                break;
            case "周三":
                todayTextView = wednesdayView;
                break;
            case "周四":
                todayTextView = thursdayView;
                break;
            case "周五":
                todayTextView = fridayView;
                break;
            case "周六":
                todayTextView = saturdayView;
                break;
            case "周日":
                todayTextView = sundayView;
                break;
        }
        todayTextView.setBackgroundColor(Color.parseColor("#E24156"));
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void loadSchedule() {
        // The dialog is created once, on the first load, and reused on later loads.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject cmd = ApiRequests.buildCmdRequest("get_courses_schedule");

        // A class timetable sends grade_id with user_id left at "0". Any other timetable sends a
        // user_id with grade_id left at "0".
        String grade_id = "0", user_id = "0", gaokao_major = "";

        // Class wins over teacher; with neither set, the timetable is the signed-in user's own.
        if (classes != null) {
            grade_id = classes.getGrade_id();
        } else if (teacher != null) {
            user_id = teacher.getUser_id();
        }else
            user_id = app.getUserOrRedirect().getUserId();


        // If several majors are selected the last one wins; with none selected, gaokao_major stays
        // empty.
        for (int i = 0; i < majors.size(); i++) {
            if (majors.get(i).isSelect())
                gaokao_major = majors.get(i).getGaokao_major();
        }

        JSONObject condition = ApiRequests.buildJsonPairs(
                "user_id", user_id,
                "school_term", app.getUserOrRedirect().getCur_school_term(),
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "grade_id", grade_id,
                "gaokao_major", gaokao_major,
                "week_day",  "0");

        // Requests a single page of up to 100 entries.
        JSONObject pager = new JSONObject();
        try {
            pager.put("limit", "100");
            pager.put("pageIdx", "1");
        } catch (Exception e) { e.printStackTrace(); }

        // The JSON body is built twice. Its signed form goes in dataParam, and the plain string is
        // the first argument of postSigned, along with the current time.
        String dataParam = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd,condition),pager));
        retrofit2.Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(cmd,condition),pager).toString(), ApiRequests.currentDateTime(),dataParam);
        // Pre-increment, so this request owns the new generation, and any later load makes it
        // stale.
        final int generation = ++loadGeneration;
        call.enqueue(new retrofit2.Callback<String>() {
                         @Override
                         public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                             if (generation != loadGeneration) {
                                 return;
                             }
                             try {
                                 String body = response.body();
                                 JSONObject json = new JSONObject(body);
                                 String code = JsonUtil.optString(json, "code");

                                 Message msg;
                                 if (code.equals("0")) {
                                     // The section table sits under ctime.Data, and each entry is
                                     // an array of section number, begin time, end time and name.
                                     // For example ["1","08:00:00","08:45:00",...] becomes a map
                                     // with cs "1", bt "08:00:00" and et "08:45:00".
                                     JSONArray rows = JsonUtil.optJSONArray(JsonUtil.optJSONObject(json,"ctime"),"Data");
                                     if (rows.length() > 0) {
                                         for (int i = 0; i < rows.length(); i++) {
                                             JSONArray row = (JSONArray) rows.opt(i);
                                             HashMap<String, Serializable> section = new HashMap<String, Serializable>();
                                             section.put("cs", row.optString(0));
                                             section.put("bt", row.optString(1));
                                             section.put("et", row.optString(2));
                                             section.put("name", row.optString(3));
                                             // Only sections numbered above 0 are kept. A
                                             // non-numeric section number throws
                                             // NumberFormatException, which the catch below turns
                                             // into a toast.
                                             if (Integer.parseInt((String) section.get("cs")) > 0) {
                                                 scheduleRows.add(section);
                                             }
                                         }
                                     }
                                     // The course table is parsed from the whole body with a
                                     // column-name index, so getCell reads each cell by its header
                                     // rather than by a fixed position.
                                     HashMap<String,Integer> columns = ApiRequests.parseColumnIndexMap(body);
                                     String[][] data = ApiRequests.parseTable(columns.size(), body);
                                     if (data != null) {
                                         for (int i = 0; i < data.length; i++) {
                                             Course course = new Course();
                                             course.setClass_name(ApiRequests.getCell(columns, data, i, "class_name"));
                                             course.setTeacher_name(ApiRequests.getCell(columns, data, i, "teacher_name"));
                                             course.setWeek_day(ApiRequests.getCell(columns, data, i, "week_day"));
                                             course.setClass_section(ApiRequests.getCell(columns, data, i, "class_section"));
                                             course.setUser_id(ApiRequests.getCell(columns, data, i, "user_id"));
                                             course.setCourse_name(ApiRequests.getCell(columns, data, i, "course_name"));
                                             course.setCourse_id(ApiRequests.getCell(columns, data, i, "course_id"));
                                             course.setClass_id(ApiRequests.getCell(columns, data, i, "class_id"));
                                             course.setGrade_no(ApiRequests.getCell(columns, data, i, "grade_no"));
                                             course.setMobile_number(ApiRequests.getCell(columns, data, i, "mobile_number"));
                                             course.setBegin_time(ApiRequests.getCell(columns, data, i, "begin_time"));
                                             course.setEnd_time(ApiRequests.getCell(columns, data, i, "end_time"));
                                             course.setName(ApiRequests.getCell(columns, data, i, "name"));
                                             course.setGrade_id(ApiRequests.getCell(columns, data, i, "grade_id"));
                                             course.setPlace_name(ApiRequests.getCell(columns, data, i, "place_name"));
                                             // Section n goes to list index n - 1, so the kept
                                             // sections must be numbered 1, 2, 3 and so on in list
                                             // order. For example class_section "3" with week_day
                                             // "2" is stored in scheduleRows.get(2) under key "2".
                                             // An out-of-range section throws and ends in the
                                             // catch's toast.
                                             scheduleRows.get(Integer.parseInt(course.getClass_section()) - 1).put(course.getWeek_day(), course);
                                         }
                                          // 删除00:00:00的课程
                                         for (int i = 0; i < scheduleRows.size(); i++) {
                                             // Drops sections whose begin and end are both
                                             // 00:00:00 or both empty, along with any courses
                                             // filed in them. i-- rechecks the index that the next
                                             // row shifts into.
                                             if (((scheduleRows.get(i).get("bt").equals("00:00:00") )&&(scheduleRows.get(i).get("et").equals("00:00:00")))||
                                                     (TextUtils.isEmpty(scheduleRows.get(i).get("bt").toString()) && (TextUtils.isEmpty(scheduleRows.get(i).get("et").toString())))) {
                                                 scheduleRows.remove(i);
                                                 i--;
                                             }
                                         }

                                         // Starting at index 1, inserts a lunch row before the
                                         // first row whose name starts with neither 早 nor 上. For
                                         // example, names 早读, 上午一, 上午二, 下午一 put it at index 3. Row
                                         // 0 is never tested, and an empty name makes substring
                                         // throw into the catch.
                                         for (int i = 1; i < scheduleRows.size(); i++) {
                                             if (scheduleRows.get(i).get("name").toString().substring(0, 1).equals("早") || scheduleRows.get(i).get("name").toString().substring(0, 1).equals("上")) {
                                                 continue;
                                             }
                                             HashMap<String, Serializable> lunchTimeItem = new HashMap<String, Serializable>();
                                             lunchTimeItem.put("name", "午休时间");
                                             scheduleRows.add(i, lunchTimeItem);
                                             break;
                                         }
                                         // With zero courses the no-data toast is still shown,
                                         // though the section rows stay in the list.
                                         if (data.length == 0) {
                                             msg = new Message();
                                             msg.what = 1;
                                             msg.obj = "没有数据";
                                             handler.sendMessage(msg);
                                         } else {
                                             msg = new Message();
                                             msg.what = 0;
                                             handler.sendMessage(msg);
                                         }
                                     } else {
                                         // Reached when parseTable returned null.
                                         msg = new Message();
                                         msg.what = 1;
                                         msg.obj = "没有数据";
                                         handler.sendMessage(msg);
                                     }
                                 } else {
                                     // A non-zero code shows the server's msg text.
                                     msg = new Message();
                                     msg.what = 1;
                                     msg.obj = JsonUtil.optString(json, "msg");
                                     handler.sendMessage(msg);
                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                                 Message msg = new Message();
                                 msg.what = 1;
                                 msg.obj = e.getMessage();
                                 handler.sendMessage(msg);
                             }
                         }




                         @Override
                         public void onFailure(retrofit2.Call<String> call, Throwable t) {
                             Message msg = new Message();
                             msg.what = 1;
                             msg.obj = t.getMessage();
                             handler.sendMessage(msg);
                         }

                     });
    }
}
