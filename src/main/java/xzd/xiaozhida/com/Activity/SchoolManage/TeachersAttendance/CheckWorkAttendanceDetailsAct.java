/*
 * Shows one teacher's attendance day by day over a date range, with a summary line of totals.
 * onCreate picks whose records to show and which dates to cover, then submits one loadDetails call
 * per date to a four-thread pool. Each response adds to shared counters and to detailList, then
 * posts message 0 to the handler. The handler counts these messages and renders everything once
 * all dates have reported. loadSelectConditions fills the filter menu, whose confirm button resets
 * the shared state and runs the same per-date fan-out again for the chosen range.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.PersonalAttendanceRecordAdapter;
import app.dialog.LoadingDialog;
import app.dialog.WeekPickerDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.Attendance;
import xzd.xiaozhida.com.bean.AttendanceDetails;
import xzd.xiaozhida.com.bean.PersonalAttendanceDetails;
import xzd.xiaozhida.com.bean.WeekDay;

/**
 * Serves as the click listener for the sort label, the title action view and every control inside
 * the sliding filter menu, so onClick dispatches on the view id.
 */
public class CheckWorkAttendanceDetailsAct extends BaseFontAct implements View.OnClickListener{
    TextView dateRangeText, summaryText, sortText,tabDailyText,tabWeeklyText,tabCustomText,closeButton,queryButton,
    startDateText, endDateText,startWeekText,endWeekText;
    LinearLayout emptyLayout, dateRangeLayout,weekRangeLayout;
    ListView listView;
    ImageView sortIcon;
    List<PersonalAttendanceDetails> detailList = new ArrayList<PersonalAttendanceDetails>();
    PersonalAttendanceRecordAdapter adapter;
    /**
     * Running totals summed across all per-date responses in a batch. Field initialisers set them
     * to zero for the first load, and the confirm button resets them before each new query.
     */
    int normalDays = 0, lateCount = 0, earlyLeaveCount = 0, leaveDays = 0, missingCheckOutCount = 0, missingCheckInCount = 0;
    SlidingMenu slidingMenu;
    List<WeekDay> weekList = new ArrayList<WeekDay>();
    /**
     * Counts finished per-date requests, failed ones included, so the handler knows when the batch
     * is complete. It is compared against dates.size() and reset to zero before each query.
     */
    int completedRequests = 0;
    /**
     * 0 means whole term, 1 means by week and 2 means custom dates. The tab handlers in onClick
     * skip restyling when the tapped tab already matches this value.
     */
    int tabIndex = 2;  //筛选Tab页
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Every per-date request ends with one message 0. Only the message that brings
                    // the count up to dates.size() renders, so for seven dates the seventh message
                    // passes the check and the first six only count.
                    completedRequests++;
                    if(completedRequests == dates.size()){
                        // An empty list after all responses shows the empty layout instead of the
                        // summary and list.
                        if(detailList.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                        }else{
                            emptyLayout.setVisibility(View.GONE);
                            // The range label uses the first and last requested dates, not the
                            // dates that actually returned rows.
                            dateRangeText.setText(DateUtils.formatDate(dates.get(0)) +"-"+ DateUtils.formatDate(dates.get(dates.size() - 1)));
                            summaryText.setText("正常"+normalDays+"天/请假"+leaveDays+"天/迟到"+lateCount
                                    +"次/早退"+earlyLeaveCount+"次/未签到"+missingCheckInCount+"次/未签退"+missingCheckOutCount+"次");

                            // When sortOrder is 1, rows are ordered by descending date string;
                            // otherwise ascending. The comparison is on the strings, so the order
                            // is textual.
                            Collections.sort(detailList, new Comparator<PersonalAttendanceDetails>() {
                                @Override
                                public int compare(PersonalAttendanceDetails o1, PersonalAttendanceDetails o2) {
                                    // 逆序排序
                                    if(sortOrder == 1)
                                    return o2.getDate().compareTo(o1.getDate());
                                    else
                                        return o1.getDate().compareTo(o2.getDate());
                                }
                            });
                            // Flips sortOrder after sorting, so the next sort reverses. The icon
                            // shows the order just applied: down after descending, up after
                            // ascending. With the initial value 0, the first render is ascending
                            // with an up icon, and sortOrder becomes 1.
                            if(sortOrder == 1){
                                sortIcon.setBackgroundResource(R.drawable.ic_arrow_down);
                                sortOrder = 0;
                            }else{
                                sortIcon.setBackgroundResource(R.drawable.ic_arrow_up);
                                sortOrder = 1;
                            }
                            sortText.setTextColor(getResources().getColor(R.color.appColorRed));

                            adapter.notifyDataSetChanged();

                        }
                        // Closes the filter menu once results are in, so a query launched from the
                        // menu returns to the list.
                        if(slidingMenu.isMenuShowing()) {//回到原界面
                            slidingMenu.showContent();
                        }
                        // loadingDialog is created before each batch and dismissed only here, when
                        // the last response of the batch arrives.
                        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    // Selects the week whose now_week is "1" as both start and end week. If
                    // several weeks match, the last one wins.
                    for(int i = 0; i < weekList.size(); i++){
                        if(weekList.get(i).getNow_week().equals("1")){
                            selectedStartWeek = weekList.get(i);
                            // substring(5) drops the first five characters of each boundary, so a
                            // "yyyy-MM-dd" value is shown as "MM-dd".
                            startWeekText.setText(weekList.get(i).getWeek() + "("+weekList.get(i).getStart_week().substring(5)+" ~ "+weekList.get(i).getEnd_week().substring(5)+")");
                            selectedEndWeek = weekList.get(i);
                            endWeekText.setText(weekList.get(i).getWeek() + "("+weekList.get(i).getStart_week().substring(5)+" ~ "+weekList.get(i).getEnd_week().substring(5)+")");
                        }
                    }
                    // Falls back to the first week when no week is marked current. The empty
                    // start-week text shows that the loop above found no match.
                    if(startWeekText.getText().length() == 0 && weekList.size() > 0){
                        selectedStartWeek = weekList.get(0);
                        startWeekText.setText(weekList.get(0).getWeek() + "("+weekList.get(0).getStart_week().substring(5)+" ~ "+weekList.get(0).getEnd_week().substring(5)+")");
                        selectedEndWeek = weekList.get(0);
                        endWeekText.setText(weekList.get(0).getWeek() + "("+weekList.get(0).getStart_week().substring(5)+" ~ "+weekList.get(0).getEnd_week().substring(5)+")");
                    }
                    // Defaults both custom date fields to today's date in "yyyy-MM-dd" form.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                    //获取当前年月日
                    Date date = new Date(System.currentTimeMillis());
                    startDateText.setText(sdf.format(date));
                    endDateText.setText(sdf.format(date));
                    break;
            }
        }
    };
    LoadingDialog loadingDialog;
    List<Date> dates;
    String mode;
    AttendanceDetails attendance;
    String intentStartDate, intentEndDate,startDate, endDate;
    WeekDay selectedStartWeek, selectedEndWeek;
    int sortOrder = 0;
    /**
     * Requests one day's attendance detail. In mode "0" it uses the user id of the record passed
     * in the intent; otherwise it uses the logged-in user. The call is enqueued asynchronously, so
     * the pool thread that runs this returns right away.
     */
    private void loadDetails(String date) {
        JSONObject result = ApiRequests.buildCmdRequest("get_teacher_attend_statistic_detail");
        JSONObject body = ApiRequests.buildJsonPairs(
                "user_id", mode.equals("0") ? attendance.getUser_id() : application.getUserInfo().getUserId(),
                "date", date);
        // The signature is built from addCondition(result, body), and the same combination is
        // posted together with the current date-time.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(result, body));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(result, body).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String res = response.body();
                            JSONObject jsonObject = new JSONObject(res);
                            // On code "0", adds this day's six counts to the running totals. A
                            // count that is not an integer string makes parseInt throw, and the
                            // catch below still posts message 0.
                            if (JsonUtil.optString(jsonObject,"code").equals("0")) {
                                normalDays += Integer.parseInt(JsonUtil.optString(jsonObject, "zhengchang"));
                                leaveDays += Integer.parseInt(JsonUtil.optString(jsonObject,"qingjia"));
                                lateCount += Integer.parseInt(JsonUtil.optString(jsonObject,"chidao"));
                                earlyLeaveCount += Integer.parseInt(JsonUtil.optString(jsonObject,"zaotui"));
                                missingCheckOutCount += Integer.parseInt(JsonUtil.optString(jsonObject,"weiqiantui"));
                                missingCheckInCount += Integer.parseInt(JsonUtil.optString(jsonObject,"weiqiandao"));

                                // Each "list" entry becomes one row holding its date, rule name
                                // and the check records in its "child" array.
                                JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject,"list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    PersonalAttendanceDetails attendanceDetails = new PersonalAttendanceDetails();
                                    attendanceDetails.setDate(JsonUtil.optString(obj,"date"));
                                    attendanceDetails.setRule_name(JsonUtil.optString(obj,"rule_name"));

                                    List<Attendance> mList = new ArrayList<>();
                                    JSONArray jsonArray2 = JsonUtil.optJSONArray(obj,"child");
                                    for (int j = 0; j < jsonArray2.length(); j++) {
                                        JSONObject obj2 = jsonArray2.getJSONObject(j);
                                        // This local variable shadows the attendance field inside
                                        // the loop; the field still holds the record passed by the
                                        // intent.
                                        Attendance attendance = new Attendance();

                                        attendance.setRule_id(JsonUtil.optString(obj2,"rule_id"));
                                        attendance.setRule_name(JsonUtil.optString(obj2,"rule_name"));
                                        attendance.setRule_period_detail_id(JsonUtil.optString(obj2,"rule_period_detail_id"));
                                        attendance.setReal_name(JsonUtil.optString(obj2,"real_name"));
                                        attendance.setUser_id(JsonUtil.optString(obj2,"user_id"));
                                        attendance.setAttendance_date(JsonUtil.optString(obj2,"attendance_date"));
                                        attendance.setAnother_name(JsonUtil.optString(obj2,"another_name"));
                                        attendance.setBegin_time(JsonUtil.optString(obj2,"begin_time"));
                                        attendance.setEnd_time(JsonUtil.optString(obj2,"end_time"));
                                        attendance.setSplit(JsonUtil.optString(obj2,"split"));
                                        attendance.setText(JsonUtil.optString(obj2,"text"));
                                        attendance.setText_color(JsonUtil.optString(obj2,"text_color"));
                                        attendance.setText_status(JsonUtil.optString(obj2,"text_status"));

                                        mList.add(attendance);
                                    }
                                    attendanceDetails.setmList(mList);
                                    detailList.add(attendanceDetails);
                                }
                            }
                            // Sent whether or not the code is "0", so a non-success response still
                            // counts toward completion while adding no rows.
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Posts message 0 on a parse error too, so the completion count still
                            // reaches dates.size().
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure also counts as a finished request for the same reason.
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Loads the filter options for the current school year and term: the list of weeks and the
     * term's start and end dates. On success it posts message 1; any failure only shows a toast,
     * and the week list stays as it was.
     */
    private void loadSelectConditions() {

        JSONObject result = ApiRequests.buildCmdRequest("dy_teacher_attend_select_conditions");
        JSONObject body = ApiRequests.buildJsonPairs("school_year",application.getUserInfo().getCur_school_year(),"school_term",application.getUserInfo().getCur_school_term());

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(result, body));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(result, body).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String res = response.body();
                            JSONObject jsonObject = new JSONObject(res);
                            if(JsonUtil.optString(jsonObject,"code").equals("0")){
                                // The week list carries its own code. Weeks are added only when
                                // that code is "0", each labelled with the "第N周" pattern.
                                JSONObject week_list = JsonUtil.optJSONObject(jsonObject,"week_list");
                                if(JsonUtil.optString(week_list,"code").equals("0")){
                                    JSONArray year_list = JsonUtil.optJSONArray(week_list,"results");
                                    for (int i = 0; i < year_list.length(); i++) {
                                        JSONObject obj = year_list.getJSONObject(i);
                                        WeekDay weekDay = new WeekDay();
                                        weekDay.setWeek("第"+ JsonUtil.optString(obj,"week")+"周");
                                        weekDay.setStart_week(JsonUtil.optString(obj,"begin_date"));
                                        weekDay.setEnd_week(JsonUtil.optString(obj,"end_date"));
                                        weekDay.setNow_week(JsonUtil.optString(obj,"now_week"));
                                        weekList.add(weekDay);
                                    }
                                }
                                JSONObject begin_end_date = JsonUtil.optJSONObject(jsonObject,"begin_end_date");
                                if(JsonUtil.optString(begin_end_date,"code").equals("0")){
                                    JSONArray term_list = JsonUtil.optJSONArray(begin_end_date,"results");
                                    // Overwrites startDate and endDate on each result, so the last
                                    // entry wins. These values become the whole-term range and the
                                    // bounds of the date pickers.
                                    for (int i = 0; i < term_list.length(); i++) {
                                        JSONObject obj = term_list.getJSONObject(i);
                                        startDate = JsonUtil.optString(obj,"start_time");
                                        endDate = JsonUtil.optString(obj,"end_time");
                                    }
                                }
                                // Posted even when a nested code was not "0". In that case
                                // weekList may be empty and the handler leaves the week fields
                                // blank.
                                handler.sendEmptyMessage(1);
                            } else {
                                Toast.makeText(CheckWorkAttendanceDetailsAct.this, "筛选条件加载失败", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CheckWorkAttendanceDetailsAct.this, "筛选条件加载失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(CheckWorkAttendanceDetailsAct.this, "筛选条件加载失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Configures the sliding filter menu and looks up its controls through the menu view. Every
     * control is wired to this activity's onClick.
     */
    private void initSlidingMenu(){
        slidingMenu = findViewById(R.id.slidingmenumain);
        slidingMenu.setMode(1);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setOffsetFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.date_menu);
        // A click on the menu container itself closes the menu and returns to the content.
        slidingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(slidingMenu.isMenuShowing()){//回到原界面
                    slidingMenu.showContent();
                }
            }
        });
        tabDailyText = slidingMenu.findViewById(R.id.text_daily);
        tabDailyText.setOnClickListener(this);
        tabWeeklyText = slidingMenu.findViewById(R.id.text_weekly);
        tabWeeklyText.setOnClickListener(this);
        tabCustomText = slidingMenu.findViewById(R.id.text_custom);
        tabCustomText.setOnClickListener(this);
        dateRangeLayout = slidingMenu.findViewById(R.id.layout_date);
        startDateText = slidingMenu.findViewById(R.id.text_start_date);
        startDateText.setOnClickListener(this);
        endDateText = slidingMenu.findViewById(R.id.text_end_date);
        endDateText.setOnClickListener(this);

        weekRangeLayout = slidingMenu.findViewById(R.id.layout_week);
        startWeekText =  slidingMenu.findViewById(R.id.text_start_week);
        startWeekText.setOnClickListener(this);
        endWeekText =  slidingMenu.findViewById(R.id.text_end_week);
        endWeekText.setOnClickListener(this);

        closeButton = slidingMenu.findViewById(R.id.btn_cancel);
        closeButton.setOnClickListener(this);
        queryButton =slidingMenu.findViewById(R.id.btn_confirm);
        queryButton.setOnClickListener(this);

    }
    /**
     * Routes tab switches, picker launches, cancel, confirm and sort to their handlers by view id.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        DateTimePickerDialog dialog;
        WeekPickerDialog weekDialog;
        switch (view.getId()) {
            // The selected tab gets the shape2 background with white text, the others get shape
            // with black text. Whole term needs no input, so both range layouts are hidden.
            case R.id.text_daily://整个学期
                if(tabIndex!= 0) {
                    tabDailyText.setBackground(getResources().getDrawable(R.drawable.shape2));
                    tabDailyText.setTextColor(getResources().getColor(R.color.appColorWhite));
                    tabWeeklyText.setBackground(getResources().getDrawable(R.drawable.shape));
                    tabWeeklyText.setTextColor(getResources().getColor(R.color.appColorBlack));
                    tabCustomText.setBackground(getResources().getDrawable(R.drawable.shape));
                    tabCustomText.setTextColor(getResources().getColor(R.color.appColorBlack));
                    dateRangeLayout.setVisibility(View.GONE);
                    weekRangeLayout.setVisibility(View.GONE);
                    tabIndex = 0;
                }
                break;
            // By-week shows only the week range layout.
            case R.id.text_weekly://按周查询
                if(tabIndex!= 1) {
                    tabDailyText.setBackground(getResources().getDrawable(R.drawable.shape));
                    tabDailyText.setTextColor(getResources().getColor(R.color.appColorBlack));
                    tabWeeklyText.setBackground(getResources().getDrawable(R.drawable.shape2));
                    tabWeeklyText.setTextColor(getResources().getColor(R.color.appColorWhite));
                    tabCustomText.setBackground(getResources().getDrawable(R.drawable.shape));
                    tabCustomText.setTextColor(getResources().getColor(R.color.appColorBlack));
                    dateRangeLayout.setVisibility(View.GONE);
                    weekRangeLayout.setVisibility(View.VISIBLE);
                    tabIndex = 1;
                }
                break;
            // Custom shows only the date range layout.
            case R.id.text_custom://自定义日期
                if(tabIndex!= 2) {
                    tabDailyText.setBackground(getResources().getDrawable(R.drawable.shape));
                    tabDailyText.setTextColor(getResources().getColor(R.color.appColorBlack));
                    tabWeeklyText.setBackground(getResources().getDrawable(R.drawable.shape));
                    tabWeeklyText.setTextColor(getResources().getColor(R.color.appColorBlack));
                    tabCustomText.setBackground(getResources().getDrawable(R.drawable.shape2));
                    tabCustomText.setTextColor(getResources().getColor(R.color.appColorWhite));
                    dateRangeLayout.setVisibility(View.VISIBLE);
                    weekRangeLayout.setVisibility(View.GONE);
                    tabIndex = 2;
                }
                break;
            case R.id.text_start_date:
                // The picker is bounded by the term's start and end with " 00:00" appended. The
                // callback keeps only the first ten characters, which is the date part of the
                // chosen value.
                dialog = new DateTimePickerDialog(this,
                        new DateTimePickerDialog.OnDateSelectListener() {
                            @Override
                            public void onDateSelected(String date) {
                                startDateText.setText(date.substring(0,10));
                            }
                        },startDate + " 00:00",endDate + " 00:00");
                dialog.setCancelable(false);
                dialog.setShowTime(true);
                // Opens on the current start text, or on the term start when the field is empty.
                if (startDateText.getText().toString().equals("")) dialog.setSelectedDate(startDate + " 00:00");
                else dialog.setSelectedDate(startDateText.getText().toString() + " 00:00");
                break;
            case R.id.text_end_date:
                dialog = new DateTimePickerDialog(this,
                        new DateTimePickerDialog.OnDateSelectListener() {
                            @Override
                            public void onDateSelected(String date) {
                                endDateText.setText(date.substring(0,10));
                            }
                        },startDate + " 00:00",endDate + " 00:00");
                dialog.setCancelable(false);
                dialog.setShowTime(true);
                // An empty end field also opens on the term start, not the term end.
                if (endDateText.getText().toString().equals("")) dialog.setSelectedDate(startDate + " 00:00");
                else dialog.setSelectedDate(endDateText.getText().toString() + " 00:00");
                break;
            case R.id.text_start_week:
                // Both week pickers list the same weekList. The chosen WeekDay is stored so that
                // confirm can read its boundary dates.
                weekDialog = new WeekPickerDialog(this, weekList);
                weekDialog.show();
                weekDialog.setListener(new WeekPickerDialog.WeekSelectListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onWeekSelected(WeekDay selectedWeek) {
                        selectedStartWeek = selectedWeek;
                        startWeekText.setText(selectedWeek.getWeek() + "("+selectedWeek.getStart_week().substring(5)+" ~ "+selectedWeek.getEnd_week().substring(5)+")");
                    }
                });
                break;
            case R.id.text_end_week:
                weekDialog = new WeekPickerDialog(this, weekList);
                weekDialog.show();
                weekDialog.setListener(new WeekPickerDialog.WeekSelectListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onWeekSelected(WeekDay selectedWeek) {
                        selectedEndWeek = selectedWeek;
                        endWeekText.setText(selectedWeek.getWeek() + "("+selectedWeek.getStart_week().substring(5)+" ~ "+selectedWeek.getEnd_week().substring(5)+")");
                    }
                });
                break;
            // Cancel and the base action view both just close the menu.
            case R.id.btn_cancel:
            case R.id.tvBaseAction:
                slidingMenu.showContent();
                break;
            case R.id.btn_confirm:
                // Checks input for the active tab. Whole term needs the term range from
                // loadSelectConditions, by-week needs both week labels, and custom needs both date
                // texts.
                boolean isDone = true;
                if (tabIndex == 0) {
                    // 整个学期无需选择时间
                    if (startDate == null || endDate == null) isDone = false;
                } else if (tabIndex == 1) {
                    if (TextUtils.isEmpty(startWeekText.getText().toString())) {
                        isDone = false;
                    } else if (TextUtils.isEmpty(endWeekText.getText().toString())) {
                        isDone = false;
                    }
                } else {
                    if (TextUtils.isEmpty(startDateText.getText().toString())) {
                        isDone = false;
                    } else if (TextUtils.isEmpty(endDateText.getText().toString())) {
                        isDone = false;
                    }
                }
                if (!isDone) {
                    Toast.makeText(this, "请选择查询时间!!!", Toast.LENGTH_LONG).show();
                    return;
                }
                // A fresh loading dialog is shown for each query and dismissed by the handler when
                // the batch completes.
                loadingDialog = new LoadingDialog(this,"加载中...");
                loadingDialog.show();
                // Resets the totals so the new batch sums from zero instead of adding to the
                // previous query.
                normalDays = 0;
                lateCount = 0;
                earlyLeaveCount = 0;
                leaveDays = 0;
                missingCheckOutCount = 0;
                missingCheckInCount = 0;
                String st = null,en = null;
                // A week query runs from the start of the chosen start week to the end of the
                // chosen end week. Custom uses the two date texts, and whole term uses the term
                // boundaries.
                if(tabIndex == 1){
                    st = selectedStartWeek.getStart_week();
                    en = selectedEndWeek.getEnd_week();
                }else if(tabIndex == 2){
                    st = startDateText.getText().toString();
                    en = endDateText.getText().toString();
                }else{
                    st = startDate;
                    en = endDate;
                }
                // Replaces the date list before any request is submitted, because the handler
                // compares completions against this new size.
                dates = DateUtils.getDatesBetween(st, en);

                // Resets the completion count and clears the rows, refreshing the list so old
                // results vanish while loading.
                completedRequests = 0;
                detailList.clear();
                adapter.notifyDataSetChanged();
                // One task per date on four threads. shutdown lets the submitted tasks finish but
                // accepts no new ones.
                ExecutorService executorService = Executors.newFixedThreadPool(4);
                for (int i = 0; i < dates.size(); i++) {
                    final int dayIndex = i;
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            loadDetails(DateUtils.formatDate(dates.get(dayIndex)));
                        }
                    });
                }
                executorService.shutdown();
                break;
            // Sorts the loaded rows by the current sortOrder, then flips it and updates the icon,
            // just as the handler does after a load.
            case R.id.text_sort:
                Collections.sort(detailList, new Comparator<PersonalAttendanceDetails>() {
                    @Override
                    public int compare(PersonalAttendanceDetails o1, PersonalAttendanceDetails o2) {
                        // 逆序排序
                        if(sortOrder == 1)
                            return o2.getDate().compareTo(o1.getDate());
                        else
                            return o1.getDate().compareTo(o2.getDate());
                    }
                });
                if(sortOrder == 1){
                    sortIcon.setBackgroundResource(R.drawable.ic_arrow_down);
                    sortOrder = 0;
                }else{
                    sortIcon.setBackgroundResource(R.drawable.ic_arrow_up);
                    sortOrder = 1;
                }
                sortText.setTextColor(getResources().getColor(R.color.appColorRed));

                adapter.notifyDataSetChanged();
                break;
        }

    }
    /**
     * Sets up the views and the list adapter over detailList, then decides the subject and date
     * range and starts both the detail fan-out and the filter-option load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_work_attendance_details);
        actionView.setBackgroundResource(R.drawable.ic_calender);
        actionView.setOnClickListener(this);
        dateRangeText = findViewById(R.id.text_date_range);
        summaryText = findViewById(R.id.text_summary);
        emptyLayout = findViewById(R.id.layout_empty);
        sortText = findViewById(R.id.text_sort);
        sortText.setOnClickListener(this);
        sortIcon = findViewById(R.id.img_sort);
        listView = findViewById(R.id.list_personal_attendance);
        adapter = new PersonalAttendanceRecordAdapter(CheckWorkAttendanceDetailsAct.this, detailList);
        listView.setAdapter(adapter);
        initSlidingMenu();

        // The "flag" extra picks the mode. "0" shows the teacher from the "attendance" extra over
        // the intent's start and end dates; any other value shows the logged-in user for today
        // only.
        mode = getIntent().getStringExtra("flag");

        if (mode.equals("0")) {
            attendance = (AttendanceDetails) getIntent().getSerializableExtra("attendance");
            intentStartDate = getIntent().getStringExtra("start_date");
            intentEndDate = getIntent().getStringExtra("end_date");

            setTitleText(attendance.getReal_name());
            dates = DateUtils.getDatesBetween(intentStartDate, intentEndDate);
        }else{
            setTitleText(application.getUserInfo().getName());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            //获取当前年月日
            Date date = new Date(System.currentTimeMillis());
            // Both ends are today, so the initial date list holds a single day.
            dates = DateUtils.getDatesBetween(sdf.format(date), sdf.format(date));
        }
        // The first load uses the same one-request-per-date fan-out as confirm. The counters and
        // completedRequests start from their zero initial values.
        loadingDialog = new LoadingDialog(this,"加载中...");
        loadingDialog.show();
        ExecutorService executorService = Executors.newFixedThreadPool(4);
        for (int i = 0; i < dates.size(); i++) {
            final int dayIndex = i;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    loadDetails(DateUtils.formatDate(dates.get(dayIndex)));
                }
            });
        }
        executorService.shutdown();
        // Runs independently of the detail requests. Its result only affects the filter menu,
        // through message 1.
        loadSelectConditions();
    }

}
