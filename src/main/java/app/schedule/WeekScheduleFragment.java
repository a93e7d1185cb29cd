/*
 * Shows one week of a school timetable as a list of period rows, under a dated header for each
 * weekday. The host supplies the week, whose schedule to show (a class, a teacher, or by default
 * the signed-in user) and the major filter, through the constructor or the setters. onCreateView
 * binds the views and then runs loadCourses and updateHeaders; each setter runs the same pair
 * again once the adapter exists. loadCourses sends one signed request, rebuilds timeSlots from the
 * period table and course table in the response, and reports back only through the handler, which
 * dismisses the loading dialog and then refreshes the list or shows a toast.
 */
package app.schedule;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Major;
import xzd.xiaozhida.com.bean.Teacher;
import xzd.xiaozhida.com.bean.WeekDay;

import app.adapter.CourseScheduleAdapter;

@SuppressLint("ValidFragment")
public class WeekScheduleFragment extends Fragment {

    MyApplication app;

    /**
     * Supplies the week's start date for the header labels and the calendar id sent with the
     * request; onCreateView skips loading while it is null.
     */
    WeekDay weekDay;

    int mode = 0; // 0表示本周（高亮当天），其他值不高亮

    Teacher teacher;

    Classes classes;

    private TextView mondayLabel;
    private TextView tuesdayLabel;
    private TextView wednesdayLabel;
    private TextView thursdayLabel;
    private TextView fridayLabel;
    private TextView saturdayLabel;
    private TextView sundayLabel;

    ListView courseList;

    LoadingDialog loadingDialog;

    String roleName;
    String termName;

    /**
     * Filter list whose last entry with isSelect() true decides the gaokao_major request value.
     * loadCourses iterates it without a null check, so it must be non-null before any load.
     */
    List<Major> majors;

    /**
     * All state arrives through this constructor rather than an arguments bundle, and the setters
     * below replace it later.
     */
    public WeekScheduleFragment(MyApplication app, WeekDay weekDay, int mode, Teacher teacher, Classes classes,String roleName,String termName,List<Major> majors) {
        this.app = app;
        this.weekDay = weekDay;
        this.mode = mode;
        this.teacher = teacher;
        this.classes = classes;
        this.roleName = roleName;
        this.termName = termName;
        this.majors = majors;
    }

    CourseScheduleAdapter adapter;

    /**
     * One map per timetable row, holding the period keys cs, bt, et and name plus one Course per
     * weekday key. It is a raw HashMap list so String values and Course objects can share a map.
     */
    private List<HashMap> timeSlots = new ArrayList<>();

    /**
     * Incremented by each loadCourses call. A response checks it against the value captured when
     * its request was sent, so only the newest request's onResponse fills timeSlots.
     */
    private int loadGeneration;

    /**
     * Every outcome of loadCourses ends here, so the loading dialog is closed in one place before
     * the list is refreshed or a message is shown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }

            // what 0 is a successful load. what 1 carries a String in obj, such as an error text,
            // a server msg or the no-data text, and still refreshes the list so any rows already
            // built appear.
            switch (msg.what) {
                case 0: // 刷新列表
                    adapter.notifyDataSetChanged();
                    break;
                case 1: //消息
                    adapter.notifyDataSetChanged();
                    String msgStr = (String) msg.obj;
                    // The fragment may be detached by the time a response arrives, so the toast is
                    // only shown while an activity is attached.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(),msgStr,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Fills all seven labels with a weekday name and a month/day date, then sets the highlight
     * according to mode.
     */
    private void updateHeaders() {
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        SimpleDateFormat sdw = new SimpleDateFormat("E", Locale.CHINA);


        // Monday shows start_week itself and each later day adds 1 to 6 days to it. For example, a
        // start_week in late month rolls the later labels into the next month if addDaysToMonthDay
        // handles the carry.
        String mondayLabelText = "周一<br/><font ><small>" + DateUtils.formatMonthDay(weekDay.getStart_week()) + "</small></font>";
        mondayLabel.setText(Html.fromHtml(mondayLabelText));

        String tuesdayLabelText = "周二<br/><font ><small>" + DateUtils.addDaysToMonthDay(weekDay.getStart_week(), 1) + "</small></font>";
        tuesdayLabel.setText(Html.fromHtml(tuesdayLabelText));

        String wednesdayLabelText = "周三<br/><font ><small>" + DateUtils.addDaysToMonthDay(weekDay.getStart_week(), 2) + "</small></font>";
        wednesdayLabel.setText(Html.fromHtml(wednesdayLabelText));

        String thursdayLabelText = "周四<br/><font ><small>" + DateUtils.addDaysToMonthDay(weekDay.getStart_week(), 3) + "</small></font>";
        thursdayLabel.setText(Html.fromHtml(thursdayLabelText));

        String fridayLabelText = "周五<br/><font ><small>" + DateUtils.addDaysToMonthDay(weekDay.getStart_week(), 4) + "</small></font>";
        fridayLabel.setText(Html.fromHtml(fridayLabelText));

        String saturdayLabelText = "周六<br/><font ><small>" + DateUtils.addDaysToMonthDay(weekDay.getStart_week(), 5) + "</small></font>";
        saturdayLabel.setText(Html.fromHtml(saturdayLabelText));

        String sundayLabelText = "周日<br/><font ><small>" + DateUtils.addDaysToMonthDay(weekDay.getStart_week(), 6) + "</small></font>";
        sundayLabel.setText(Html.fromHtml(sundayLabelText));

        // The label is matched on SimpleDateFormat("E") under the Chinese locale. Only the short
        // Chinese names hit Monday to Saturday; Sunday and any other output fall to the Sunday
        // label.
        if (mode==0){
            String showDate = sdw.format(date).toString();
            TextView showTextView = null;
            switch (showDate){
                case "周一":
                    showTextView = mondayLabel;
                    break;
                case "周二":
                    showTextView = tuesdayLabel;
                    break;
                case "周三":
                    showTextView = wednesdayLabel;
                    break;
                case "周四":
                    showTextView = thursdayLabel;
                    break;
                case "周五":
                    showTextView = fridayLabel;
                    break;
                case "周六":
                    showTextView = saturdayLabel;
                    break;
                default:
                    showTextView = sundayLabel;
                    break;
            }
            // Only the matched label is recoloured in this branch; the other labels keep whatever
            // background they already have.
            showTextView.setBackgroundColor(Color.parseColor("#E24156"));
        }else {
            // Any mode other than 0 resets all seven labels to a white background, which clears an
            // earlier highlight.
            mondayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tuesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            wednesdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            thursdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            fridayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            saturdayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
            sundayLabel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * 本方法用于从服务器获取课程表信息
     */
    private void loadCourses() {
        try  {
            // Captured before anything else so the callback below can tell whether a newer load
            // has started since this request was sent.
            final int generation = ++loadGeneration;

            // The dialog is created once and reused. The isShowing check keeps repeated loads from
            // stacking show calls.
            if(loadingDialog==null){
                loadingDialog = new LoadingDialog(getActivity(),
                        "加载中...");
            }

            if (!loadingDialog.isShowing())
                loadingDialog.show();

            JSONObject cmd = ApiRequests.buildCmdRequest("get_school_courses_schedule");

            String userId;
            String grade_id = "0";

            // A class schedule takes priority and sends user id "0" with the class's grade. A
            // teacher schedule sends that teacher's id with grade "0". Otherwise the signed-in
            // user's id is used.
            if (classes != null) {
                userId = "0";
                grade_id = classes.getGrade_id();
            } else if (teacher != null) {
                userId = teacher.getUser_id();
            } else { // 如果没有带老师参数，那么就代表是当前老师
                userId = app.getUserOrRedirect().getUserId();
            }

            String gaokao_major = "";

            // When several majors are selected, the last selected one in list order wins. With
            // none selected, an empty string is sent.
            for (int i=0;i<majors.size();i++){
                if (majors.get(i).isSelect()){
                    gaokao_major = majors.get(i).getGaokao_major();
                }
            }

            JSONObject p = ApiRequests.buildJsonPairs(
                    "user_id", userId,
                    "school_term", app.getUserOrRedirect().getCur_school_term(),
                    "school_year", app.getUserOrRedirect().getCur_school_year(),
                    "grade_id", grade_id,
                    "gaokao_major",gaokao_major,
                    "school_calendar_id",weekDay.getSchool_calendar_id()
            );

            // Requests the first page with up to 100 rows. Course rows beyond that are not
            // fetched.
            JSONObject pageParams = new JSONObject();
            try {
                pageParams.put("limit", "100");
                pageParams.put("pageIdx", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same condition-plus-page request is built twice. It is sent once as the plain
            // string pcon and once inside the signed body, together with the current date-time.
            String body = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd, p), pageParams));
            String pcon = ApiRequests.addPage(ApiRequests.addCondition(cmd, p), pageParams).toString();
            ScalarApiClient.getInstance().getApi().postSigned(pcon, ApiRequests.currentDateTime(), body)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message msg = new Message();
                            msg.what = 1; // 消息
                            msg.obj = t.getMessage();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A stale response returns before touching timeSlots or the handler,
                            // so the loading dialog stays up for the newer request. onFailure has
                            // no such check.
                            if (generation != loadGeneration) return;
                            try {
                                String jsonBody = response.body();
                                JSONObject json = new JSONObject(jsonBody);
                                // Any code other than "0" sends the server's msg text to the
                                // handler as a toast.
                                if (JsonUtil.optString(json, "code").equals("0")) {
                                    JSONObject ctime = JsonUtil.optJSONObject(json, "ctime");
                                    JSONArray timeData = JsonUtil.optJSONArray(ctime, "Data");
                                    // Each period row is an array of [cs, bt, et, name], read
                                    // positionally into a map. For example,
                                    // ["3","10:00","10:45",name] becomes a row with cs "3".
                                    if (timeData.length() > 0) {
                                        for (int i = 0; i < timeData.length(); ++i) {
                                            JSONArray item = (JSONArray) timeData.opt(i);
                                            HashMap<String, String> times = new HashMap<>();
                                            times.put("cs", item.optString(0));
                                            times.put("bt", item.optString(1));
                                            times.put("et", item.optString(2));
                                            times.put("name", item.optString(3));
                                            // Only rows whose cs parses above zero become
                                            // timetable rows. A non-numeric cs throws and lands in
                                            // the catch below as a toast.
                                            if (Integer.parseInt(Objects.requireNonNull(times.get("cs")))>0)
                                              timeSlots.add(times);
                                        }
                                    }
                                    // The course table is read through a column-name-to-index map,
                                    // so each field below is looked up by header name rather than
                                    // by fixed position.
                                    HashMap<String, Integer> colMap = ApiRequests.parseColumnIndexMap(jsonBody);
                                    String[][] courseData = ApiRequests.parseTable(colMap.size(), jsonBody);


                                    if (courseData != null) {
                                        for (int i = 0; i < courseData.length; ++i) {
                                            // Each course is then put into the period row at index
                                            // class_section minus one, under its week_day key. A
                                            // course with class_section "3" goes into
                                            // timeSlots.get(2). This assumes periods arrive in
                                            // section order starting at 1 and that every section
                                            // has a kept row.
                                            Course course = new Course();
                                            course.setSpecial(ApiRequests.getCell(colMap, courseData, i, "special"));
                                            course.setClass_name(ApiRequests.getCell(colMap, courseData, i, "class_name"));
                                            course.setTeacher_name(ApiRequests.getCell(colMap, courseData, i, "teacher_name"));
                                            course.setWeek_day(ApiRequests.getCell(colMap, courseData, i, "week_day"));
                                            course.setClass_section(ApiRequests.getCell(colMap, courseData, i, "class_section"));
                                            course.setUser_id(ApiRequests.getCell(colMap, courseData, i, "user_id"));
                                            course.setCourse_name(ApiRequests.getCell(colMap, courseData, i, "course_name"));
                                            course.setCourse_id(ApiRequests.getCell(colMap, courseData, i, "course_id"));
                                            course.setClass_id(ApiRequests.getCell(colMap, courseData, i, "class_id"));
                                            course.setGrade_no(ApiRequests.getCell(colMap, courseData, i, "grade_no"));
                                            course.setMobile_number(ApiRequests.getCell(colMap, courseData, i, "mobile_number"));
                                            course.setBegin_time(ApiRequests.getCell(colMap, courseData, i, "begin_time"));
                                            course.setEnd_time(ApiRequests.getCell(colMap, courseData, i, "end_time"));
                                            course.setName(ApiRequests.getCell(colMap, courseData, i, "name"));
                                            course.setGrade_id(ApiRequests.getCell(colMap, courseData, i, "grade_id"));
                                            course.setPlace_name(ApiRequests.getCell(colMap, courseData, i, "place_name"));
                                            // 放到对应的节次的星期下面
                                            timeSlots.get(Integer.parseInt(course.getClass_section()) - 1).put(course.getWeek_day(), course);
                                        }
                                        // Runs after courses are placed, so section indices still
                                        // match. It drops rows whose begin and end times are both
                                        // "00:00:00" or both empty. The i-- re-checks the index
                                        // that the removal shifted down.
                                        for (int i = 0; i < timeSlots.size(); i++) {
                                            if (Objects.equals(timeSlots.get(i).get("bt"), "00:00:00") && Objects.equals(timeSlots.get(i).get("et"), "00:00:00")){
                                                timeSlots.remove(i);
                                                i--;
                                            }else if (TextUtils.isEmpty(Objects.requireNonNull(timeSlots.get(i).get("bt")).toString()) && TextUtils.isEmpty(Objects.requireNonNull(timeSlots.get(i).get("et")).toString())){
                                                timeSlots.remove(i);
                                                i--;
                                            }
                                        }

                                        // Starting from the second row, finds the first row whose
                                        // name does not begin with "早" or "上" and inserts a break
                                        // row named "午休时间" before it, at most once. For example,
                                        // with rows named 早读, 上午一, 下午一, the break lands at index
                                        // 2.
                                        for (int j = 1;j < timeSlots.size(); j ++){
                                            if (!Objects.requireNonNull(timeSlots.get(j).get("name")).toString().substring(0,1).equals("早") && !Objects.requireNonNull(timeSlots.get(j).get("name")).toString().substring(0,1).equals("上")){
                                                HashMap<String, String> noonSpeace = new HashMap<>();
                                                noonSpeace.put("name", "午休时间");
                                                timeSlots.add(j,noonSpeace);
                                                break;
                                            }
                                        }

                                        // An empty course table still leaves the period rows in
                                        // place, but it is reported as the no-data message instead
                                        // of a plain refresh.
                                        if (courseData.length==0){
                                            Message msg = new Message();
                                            msg.what = 1; // 消息
                                            msg.obj = "没有数据";
                                            handler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 0; // 列表
                                            handler.sendMessage(msg);
                                        }
                                    }else {
                                        // A missing course table is reported the same way as an
                                        // empty one.
                                        Message msg = new Message();
                                        msg.what = 1; // 消息
                                        msg.obj = "没有数据";
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = 1; // 消息
                                    msg.obj = JsonUtil.optString(json, "msg");
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse or index error, for example an unparsable
                                // class_section or an out-of-range section index, is shown to the
                                // user as the exception message.
                                Message msg = new Message();
                                msg.what = 1; // 消息
                                msg.obj = e.getMessage();
                                handler.sendMessage(msg);
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while building or sending the request only closes the dialog; no message
            // is shown.
            e.printStackTrace();
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    private void bindViews(View view) {
        // 绑定日期标签
        mondayLabel = view.findViewById(R.id.mondayLabel);
        tuesdayLabel = view.findViewById(R.id.tuesdayLabel);
        wednesdayLabel = view.findViewById(R.id.wednesdayLabel);
        thursdayLabel = view.findViewById(R.id.thursdayLabel);
        fridayLabel = view.findViewById(R.id.fridayLabel);
        saturdayLabel = view.findViewById(R.id.saturdayLabel);
        sundayLabel = view.findViewById(R.id.sundayLabel);
        // 绑定课程列表
        courseList = view.findViewById(R.id.course_list);

        // The last three arguments tell the adapter whether this is a class schedule, plus the
        // role and term names. The list is refreshed only through notifyDataSetChanged after
        // timeSlots changes.
        adapter = new CourseScheduleAdapter(getActivity(), (List) timeSlots,classes!=null,roleName,termName);

        courseList.setAdapter(adapter);
    }

    /**
     * Like the other setters, this only reloads once bindViews has created the adapter. Before
     * that, the value is just stored for onCreateView's first load.
     */
    public void setMajors(List<Major> majors){
        this.majors = majors;
        if(adapter!=null) {
            // The rows are cleared and the list redrawn first, so the old week's rows do not stay
            // visible while the new request is pending.
            timeSlots.clear();
            adapter.notifyDataSetChanged();
            loadCourses();
            updateHeaders();
        }
    }


    /**
     * A new week can change both the dates and the highlight mode, so the headers are redrawn
     * along with the reload.
     */
    public void setWeekDay(WeekDay weekDay, int mode) {
        this.weekDay = weekDay;
        this.mode = mode;

        if(adapter!=null) {
            timeSlots.clear();
            adapter.notifyDataSetChanged();
            loadCourses();
            updateHeaders();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters from the container are
        // not applied to the root view.
        View view = inflater.inflate(R.layout.course_schedule_layout_2, null);
        try {
            bindViews(view);
            // Without a week there is no calendar id or start date, so neither the request nor the
            // headers can be built. Loading then waits for setWeekDay.
            if (weekDay != null) {
                loadCourses();
                updateHeaders();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Replaces the class and majors together. A non-null class takes priority over any teacher in
     * the next request.
     */
    public void setClasses(Classes classes, List<Major> majors){
        this.classes = classes;
        this.majors = majors;

        if(adapter!=null) {
            timeSlots.clear();
            adapter.notifyDataSetChanged();
            loadCourses();
            updateHeaders();
        }
    }

    public void setTeacher(Teacher teacher){
        this.teacher = teacher;

        // Unlike the other setters, this one also requires a week to be set before it reloads.
        if(adapter!=null&&weekDay!=null) {
            timeSlots.clear();
            adapter.notifyDataSetChanged();
            loadCourses();
            updateHeaders();
        }
    }
}
