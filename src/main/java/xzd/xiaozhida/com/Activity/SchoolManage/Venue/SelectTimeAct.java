/*
 * Lets the user pick a day from a strip of dates and a start and end time for a teaching place,
 * checking the choice against that day's existing bookings. onCreate drops blank calendar cells,
 * lays the remaining days out as one horizontal row and requests the selected day's bookings. Each
 * response is stored on its Date and handed through the Handler to ChartView for drawing. Tapping
 * a day or a time field works on shared state: selectedIndex names the day, events holds its
 * bookings, and the two time views hold the pending range. Confirm sends the place, day and times
 * as a local broadcast and closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.ChartView;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.Date;
import xzd.xiaozhida.com.bean.Event;
import xzd.xiaozhida.com.bean.FloorInfo;

import app.adapter.CalendarWeekAdapter;

public class SelectTimeAct extends BaseAct implements View.OnClickListener {

    TextView titleView;

    TextView monthView;

    ChartView chartView;

    ScrollView scrollView;

    private GridView dateGrid;
    private CalendarWeekAdapter dateAdapter;
    /**
     * After onCreate this holds only cells with a day number, so grid positions, selectedIndex and
     * list indices all refer to the same days.
     */
    List<Date> dates;
    /**
     * Bookings of the day currently shown; replaced whenever a load for the selected day completes
     * or fails.
     */
    List<Event> events = new ArrayList<>();
    /**
     * The user's pending range, passed to the chart so it can be drawn beside the bookings.
     */
    Event selectedEvent = new Event();
    /**
     * Index into dates of the shown day; it starts as the caller's index into the unfiltered month
     * grid and is shifted in onCreate.
     */
    int selectedIndex = 0;
    FloorInfo floorInfo;


    TextView infoText;

    HorizontalScrollView dateScroll;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.siqin_act_select_time);
        floorInfo = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        dates = (List<Date>) getIntent().getSerializableExtra("month");
        // If the extra is missing, the default of -1 is kept as the starting index.
        selectedIndex = getIntent().getIntExtra("date", -1);
        MyApplication myapp = (MyApplication) getApplicationContext();
        initViews();
        List<Date> mlist = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {

            if (!TextUtils.isEmpty(dates.get(i).getDay())) {
                if (dates.get(i).isSelect()) {
                    String weedday = "";
                    // dayOfWeek returns 0 for Sunday, so it is mapped to 7, giving 1 for Monday
                    // through 7 for Sunday to pick the Chinese weekday numeral.
                    int week = (dayOfWeek(Integer.parseInt(dates.get(i).getYear()), Integer.parseInt(dates.get(i).getMonth()), Integer.parseInt(dates.get(i).getDay())) == 0) ? 7 : dayOfWeek(Integer.parseInt(dates.get(i).getYear()), Integer.parseInt(dates.get(i).getMonth()), Integer.parseInt(dates.get(i).getDay()));
                    if (week == 1) {
                        weedday = "一";
                    } else if (week == 2) {
                        weedday = "二";
                    } else if (week == 3) {
                        weedday = "三";
                    } else if (week == 4) {
                        weedday = "四";
                    } else if (week == 5) {
                        weedday = "五";
                    } else if (week == 6) {
                        weedday = "六";
                    } else if (week == 7) {
                        weedday = "日";
                    }
                    selectedDateView.setVisibility(View.VISIBLE);
                    selectedDateView.setText(dates.get(i).getYear() + "年" + dates.get(i).getMonth() + "月" + dates.get(i).getDay() + "日" + "周" + weedday);
                }
                // Only real days are kept; the list built here replaces the contents of dates
                // below.
                mlist.add(dates.get(i));
            } else {
                // Leading empty cells of the first week shift the selected index
                if (i < 7) {
                    // Example: with three blank cells before the 1st and an incoming index of 10,
                    // the index becomes 7, which is the same day in the filtered list.
                    selectedIndex--;
                }

            }

        }
        // Cleared and refilled in place rather than reassigned, so dates keeps the same list
        // object.
        dates.clear();
        dates.addAll(mlist);
        // Must run after filtering, because the grid width and column count come from the number
        // of real days.
        initGrid();
        dateAdapter = new CalendarWeekAdapter(SelectTimeAct.this, dates, handler);
        dateGrid.setAdapter(dateAdapter);
        dateGrid.setOnItemClickListener((parent, view, position, id) -> {
            onDateItemSelected(parent, view, position, id);
        });
        monthView.setText(monthToChinese(dates.get(0).getMonth()));
        floorInfo = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        // The place name is appended in parentheses only when present; otherwise the label is
        // building, floor and code alone.
        if (!TextUtils.isEmpty(floorInfo.getPlace_name())) {
            infoText.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode() + "(" + floorInfo.getPlace_name() + ")");
        } else {
            infoText.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode());
        }
        // Runs last, after dates is filtered and floorInfo is read, because the request uses both.
        loadEvents();

    }

    /**
     * Makes the initial scroll happen only once, so regaining focus after a picker dialog does not
     * move the strip again.
     */
    boolean firstFocus = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Scrolling waits for window focus rather than onCreate because by then the row has been
        // laid out and the scroll view has a width to scroll within.
        if (hasFocus && firstFocus) {
            // Keeps the selected day about four columns from the left. Example: columnWidth 154,
            // 30 days, selectedIndex 10 gives 10 > 3 and 10 < 24, so the strip scrolls 154 * 7 =
            // 1078 px.
            if (selectedIndex > 3 && selectedIndex < (dates.size() - 6)) {
                dateScroll.smoothScrollBy(columnWidth * (selectedIndex - 3), 0);
            } else if (selectedIndex >= (dates.size() - 6)) {
                dateScroll.smoothScrollBy(columnWidth * (dates.size() - 6), 0);
            } else {
                dateScroll.smoothScrollBy(0, 0);
            }
            firstFocus = false;
        }
    }

    /**
     * Width in pixels of one day column, set by initGrid and reused for the initial scroll
     * distance.
     */
    int columnWidth = 0;

    private void initGrid() {

        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // One seventh of the screen, so seven days are visible at once.
        columnWidth = screenWidth / 7;
        int spacing = dpToPx(this, 1);
        // Example: a 1080 px screen at density 3 gives columnWidth 154 and spacing 3, so 30 days
        // make a 4710 px wide grid.
        int totalWidth = dates.size() * (columnWidth + spacing);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                totalWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dateGrid.setLayoutParams(params);
        dateGrid.setColumnWidth(columnWidth);
        dateGrid.setHorizontalSpacing(spacing);
        dateGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per day puts every day in a single row that scrolls sideways inside
        // dateScroll.
        dateGrid.setNumColumns(dates.size());
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel; 1 dp at density 2.75 gives
        // 3.25, which becomes 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The two time views hold plain "HH:mm" text, or stay empty until a time is picked;
     * setStartTime, setEndTime and applyTimeRange parse that text.
     */
    TextView startTimeView, endTimeView, confirmView, selectedDateView;
    LinearLayout backLayout;

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("选择时间");
        monthView = findViewById(R.id.tv_month);
        backLayout = findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        scrollView = findViewById(R.id.scroll);
        infoText = findViewById(R.id.et_info);
        dateScroll = findViewById(R.id.dateScroll);
        dateGrid = findViewById(R.id.gv_date);
        selectedDateView = findViewById(R.id.tv_date);
        startTimeView = findViewById(R.id.tv_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.tv_end_time);
        endTimeView.setOnClickListener(this);
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        LinearLayout layout = findViewById(R.id.ll_chart);
        chartView = findViewById(R.id.view_chart);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    selectedIndex = (int) msg.obj;
                    // A negative index hides the date label and does not reload bookings.
                    if (selectedIndex >= 0) {
                        int week = (dayOfWeek(Integer.parseInt(dates.get(selectedIndex).getYear()), Integer.parseInt(dates.get(selectedIndex).getMonth()), Integer.parseInt(dates.get(selectedIndex).getDay())) == 0) ? 7 : dayOfWeek(Integer.parseInt(dates.get(selectedIndex).getYear()), Integer.parseInt(dates.get(selectedIndex).getMonth()), Integer.parseInt(dates.get(selectedIndex).getDay()));
                        String weedday = "";
                        if (week == 1) {
                            weedday = "一";
                        } else if (week == 2) {
                            weedday = "二";
                        } else if (week == 3) {
                            weedday = "三";
                        } else if (week == 4) {
                            weedday = "四";
                        } else if (week == 5) {
                            weedday = "五";
                        } else if (week == 6) {
                            weedday = "六";
                        } else if (week == 7) {
                            weedday = "日";
                        }
                        selectedDateView.setVisibility(View.VISIBLE);
                        selectedDateView.setText(dates.get(selectedIndex).getYear() + "年" +dates.get(selectedIndex).getMonth() + "月" + dates.get(selectedIndex).getDay() + "日" + "周" + weedday);
                        // Each change of day starts a new request; the chart keeps the previous
                        // day's bookings until it answers.
                        loadEvents();
                    } else {
                        selectedDateView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    Date did = (Date) msg.obj;
                    // The chart and later time checks now share this Date's list of bookings.
                    events = did.getmList();
                    chartView.setmList(events);
                    chartView.invalidate();

                    break;
            }
        }
    };

    private void loadEvents() {
        // Asks for the bookings of one place on one day, with the date sent as year-month-day
        // built from the Date's string fields.
        JSONObject command = ApiRequests.buildCmdRequest("place_apply_time_select");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "date", dates.get(selectedIndex).getYear() + "-" + dates.get(selectedIndex).getMonth() + "-" + dates.get(selectedIndex).getDay(),
                "teaching_place_id", floorInfo.getTeaching_place_id()
        );
        // The signature is computed over the same command-plus-condition JSON that is sent as the
        // body.
        String sign_info = ApiRequests.buildSignedBody(ApiRequests.addCondition(command, condition));
        // Captures the day this request is for, so a late answer can be matched against the day
        // selected when it arrives.
        final int index = selectedIndex;
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(command, condition).toString(), ApiRequests.currentDateTime(), sign_info)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        if (index == selectedIndex) {
                            // The day's bookings are unknown: chart none rather than another day's.
                            events = new ArrayList<>();
                            chartView.setmList(events);
                            chartView.invalidate();
                            Toast.makeText(SelectTimeAct.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String mString = response.body();
                            JSONObject object = new JSONObject(mString);
                            // Only code "0" replaces the stored list; on other codes the Date
                            // keeps whatever list it already had, and that list is still charted
                            // below.
                            if (object.getString("code").equals("0")) {
                                JSONArray array = JsonUtil.optJSONArray(object, "data");
                                List<Event> list = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject eachObject = array.getJSONObject(i);
                                    Event event = new Event();
                                    event.setStart_time(JsonUtil.optString(eachObject, "begin_time"));
                                    event.setEnd_time(JsonUtil.optString(eachObject, "end_time"));
                                    list.add(event);
                                }
                                // Stored on the Date even when the user has moved to another day,
                                // so the list stays attached to the day it belongs to.
                                dates.get(index).setmList(list);
                            }
                            // A response for a day no longer selected is stored but not drawn, so
                            // it cannot overwrite the current day's chart.
                            if (index == selectedIndex) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = dates.get(index);
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // A missing body or malformed JSON ends up here, leaving the chart
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 计算某年某月某日是星期几（星期日为 0）
     */
    public static int dayOfWeek(int year, int month, int day) {
        // A fresh Calendar at the current instant is used, so only the three fields set here are
        // changed.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so a month of 3 is set as 2.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives Sunday 0
        // through Saturday 6.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Called only once both time views have text and the checks in setStartTime or setEndTime have
     * passed.
     */
    private void applyTimeRange() {
        selectedEvent.setStart_time(startTimeView.getText().toString());
        selectedEvent.setEnd_time(endTimeView.getText().toString());
        chartView.setmList(events);
        chartView.setEvent(selectedEvent);
        chartView.invalidate();

        // The first two characters of "HH:mm" give the start hour.
        final int i = Integer.parseInt(startTimeView.getText().toString().substring(0, 2));

        // Treats the chart's bottom edge divided by 24 as the height of one hour and scrolls to
        // 100 px above the start hour. Example: bottom 2400, start "09:30" gives 100 * 9 - 100 =
        // 800; a start in hour 0 gives -100, which is clamped to 0.
        scrollView.scrollTo(0, (chartView.getBottom() / 24 * i - 100) < 0 ? 0 : (chartView.getBottom() / 24 * i - 100));
    }

    private void setStartTime(String text) {
        // With no bookings the conflict checks are skipped and the time is accepted as picked.
        if (events.size() != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            boolean flag2 = true;
            for (int i = 0; i < events.size(); i++) {
                try {
                    // Refuse a picked time of day that lies strictly inside a booked event. Picker
                    // text has no seconds, but event times do. An event whose times fail to parse
                    // is logged and treated as no conflict.
                    long a = sdf.parse("1990-01-01 " + events.get(i).getStart_time().substring(11, 16)).getTime();
                    long b = sdf.parse("1990-01-01 " + events.get(i).getEnd_time().substring(11, 16)).getTime();
                    // The picker text is "yyyy-MM-dd HH:mm", so substring(11) leaves "HH:mm";
                    // event times cut at 11 to 16 give the same form.
                    long c = sdf.parse("1990-01-01 " + text.substring(11)).getTime();
                    // Comparisons are strict, so a booking's own start or end may be picked.
                    // Example: with a booking from 09:00 to 10:00, 10:00 is accepted and 09:30 is
                    // refused.
                    if (c > a && c < b) {
                        flag2 = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();

                }

            }
            if (!flag2) {
                Toast.makeText(SelectTimeAct.this, "当前选择时间在已选时间段中", Toast.LENGTH_SHORT).show();
                return;
            }
            // The new start is shown before the range check below, so if that check refuses the
            // range the view keeps this start and only the chart update is skipped.
            startTimeView.setText(text.substring(11));
            if (TextUtils.isEmpty(endTimeView.getText().toString())) {
                return;
            }

            // Second check, run once both ends are set: refuses a range that strictly contains the
            // start of any booking. Example: 08:00 to 11:00 with a booking starting at 09:00 is
            // refused.
            boolean flag = true;
            if (events.size() != 0) {

                for (int i = 0; i < events.size(); i++) {
                    try {
                        long a = sdf.parse("1990-01-01 " + events.get(i).getStart_time().substring(11, 16)).getTime();
                        // Both ends are read back from the views, so the check uses the value just
                        // set together with the other end picked earlier.
                        long b = sdf.parse("1990-01-01 " + startTimeView.getText().toString()).getTime();
                        long c = sdf.parse("1990-01-01 " + endTimeView.getText().toString()).getTime();
                        if (a > b && a < c) {
                            flag = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                }
                if (!flag) {
                    Toast.makeText(SelectTimeAct.this, "当前选择时间段包含其他时间段", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            startTimeView.setText(text.substring(11));
            if (TextUtils.isEmpty(endTimeView.getText().toString())) {
                return;
            }
        }


        applyTimeRange();
    }

    /**
     * Mirrors setStartTime with the roles swapped: the picked time becomes the end, and the range
     * check runs once a start exists.
     */
    private void setEndTime(String text) {
        if (events.size() != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            boolean flag2 = true;
            for (int i = 0; i < events.size(); i++) {
                try {
                    long a = sdf.parse("1990-01-01 " + events.get(i).getStart_time().substring(11, 16)).getTime();
                    long b = sdf.parse("1990-01-01 " + events.get(i).getEnd_time().substring(11, 16)).getTime();
                    // As for the start, the picked end may equal a booking's start or end but may
                    // not fall strictly inside one.
                    long c = sdf.parse("1990-01-01 " + text.substring(11)).getTime();
                    if (c > a && c < b) {
                        flag2 = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();

                }

            }
            if (!flag2) {
                Toast.makeText(SelectTimeAct.this, "当前选择时间在已选时间段中", Toast.LENGTH_SHORT).show();
                return;
            }
            // Shown before the range check, so a refused range leaves this end in the view while
            // the chart is left as it was.
            endTimeView.setText(text.substring(11));
            if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                return;
            }
            boolean flag = true;
            if (events.size() != 0) {

                for (int i = 0; i < events.size(); i++) {
                    try {
                        long a = sdf.parse("1990-01-01 " + events.get(i).getStart_time().substring(11, 16)).getTime();
                        long b = sdf.parse("1990-01-01 " + startTimeView.getText().toString()).getTime();
                        long c = sdf.parse("1990-01-01 " + endTimeView.getText().toString()).getTime();
                        if (a > b && a < c) {
                            flag = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                }
                if (!flag) {
                    Toast.makeText(SelectTimeAct.this, "当前选择时间段包含其他时间段", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            endTimeView.setText(text.substring(11));
            if (TextUtils.isEmpty(startTimeView.getText().toString())) {
                return;
            }
        }


        applyTimeRange();
    }

    private void onDateItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Clears every other day's mark so only the tapped position is selected.
        for (int i = 0; i < dates.size(); i++) {
            Date send = dates.get(i);
            if (i == position) {
                send.setSelect(true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = i;
                // The index goes through the Handler, which updates the label and starts the load
                // for that day.
                handler.sendMessage(msg);
            } else {
                send.setSelect(false);
            }
        }
        // Redraws the strip so the new selection mark appears.
        dateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        DateTimePickerDialog dateTimePicKDialog;
        switch (v.getId()) {
            case R.id.tv_start_time:
                // The picker works on full date-time text; only the time part is kept by
                // setStartTime.
                dateTimePicKDialog = new DateTimePickerDialog(SelectTimeAct.this, time -> {
                    setStartTime(time);
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                dateTimePicKDialog.prepare();
                dateTimePicKDialog.setLoop(true);
                // With no start yet, the picker opens at 00:00; otherwise it opens at the current
                // start on a fixed date.
                if (startTimeView.getText().toString().equals("")) {
                    dateTimePicKDialog.show("1900-01-01 00:00");
                    return;
                }
                dateTimePicKDialog.show("1900-01-01 " + startTimeView.getText().toString());
                break;
            case R.id.tv_end_time:
                // Same as the start picker, but the chosen text goes to setEndTime.
                dateTimePicKDialog = new DateTimePickerDialog(SelectTimeAct.this, time -> {
                    setEndTime(time);
                }, "1900-01-01 00:00", "3000-01-01 00:00");
                dateTimePicKDialog.prepare();
                dateTimePicKDialog.setLoop(true);
                if (endTimeView.getText().toString().equals("")) {
                    dateTimePicKDialog.show("1900-01-01 00:00");
                    return;
                }
                dateTimePicKDialog.show("1900-01-01 " + endTimeView.getText().toString());
                break;
            case R.id.tv_confirm:
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                // The finish broadcast is sent first; the result follows in a second broadcast.
                broadcastManager.sendBroadcast(new Intent("android.intent.action.FINISH"));
                Intent intent = new Intent("android.intent.action.SURE");
                intent.putExtra("selectFloorInfo", floorInfo);
                // Sends the whole Date of the shown day together with the time texts as they are,
                // which may still be empty.
                intent.putExtra("date", dates.get(selectedIndex));
                intent.putExtra("start_time", startTimeView.getText());
                intent.putExtra("end_time", endTimeView.getText());
                // The result carries a fixed type value of "1".
                intent.putExtra("time_type", "1");
                broadcastManager.sendBroadcast(intent);
                finish();
                break;

            case R.id.ll_back:
                finish();
                break;
        }

    }

    /**
     * Maps the strings "1" to "12" to Chinese month names; any other string, such as a zero-padded
     * "03", is returned unchanged.
     */
    public String monthToChinese(String month) {
        switch (month) {
            case "1":
                month = "一月";
                break;
            case "2":
                month = "二月";
                break;
            case "3":
                month = "三月";
                break;
            case "4":
                month = "四月";
                break;
            case "5":
                month = "五月";
                break;
            case "6":
                month = "六月";
                break;
            case "7":
                month = "七月";
                break;
            case "8":
                month = "八月";
                break;
            case "9":
                month = "九月";
                break;
            case "10":
                month = "十月";
                break;
            case "11":
                month = "十一月";
                break;
            case "12":
                month = "十二月";
                break;
        }
        return month;
    }

}
