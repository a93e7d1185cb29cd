/*
 * Shows a year calendar for one teaching place and gives a CalendarAdapter the dates that the
 * place_apply_date_select command returns for that place and year. onCreate reads the FloorInfo,
 * sets the title and the current year, starts loadDates, builds the adapter over the shared dates
 * list and scrolls to the current month. The previous-year and next-year buttons change the year,
 * reload and rebuild the adapter. loadToken drops replies from earlier loads. A local
 * "android.intent.action.FINISH" broadcast closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Date;
import xzd.xiaozhida.com.bean.Event;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Venues;

import app.adapter.CalendarAdapter;

public class NewCalendarAct extends BaseActivity implements View.OnClickListener {

    TextView placeTitleView;
    TextView yearView;
    CalendarAdapter calendarAdapter;

    LinearLayout prevYearLayout;
    LinearLayout nextYearLayout;
    ListView calendarList;

    /**
     * The year shown in yearView and sent with each load. The prev and next buttons move it by
     * one.
     */
    int year;
    FloorInfo floorInfo;
    /**
     * One list object shared by every CalendarAdapter built here. loadDates clears it and refills
     * it from the reply.
     */
    List<Date> dates = new ArrayList<>();
    String placeTag;

    String flagType;
    /**
     * Incremented by each loadDates call. A reply is applied only if its captured token still
     * equals this, so when the year is changed twice quickly, only the last request fills dates.
     */
    int loadToken;

    private void initViews(){
        setTitleText("选择日期");

        placeTitleView = findViewById(R.id.title_view7);

        yearView = findViewById(R.id.year_view);

        prevYearLayout = findViewById(R.id.prev_year_layout);
        prevYearLayout.setOnClickListener(this);
        nextYearLayout = findViewById(R.id.next_year_layout);
        nextYearLayout.setOnClickListener(this);
        calendarList = findViewById(R.id.calendar_list);
    }

    private void loadDates(){
        dates.clear();
        // The list is cleared before the request, so the calendar holds no dates until the reply
        // arrives, and none if the request fails.
        final int token = ++loadToken;

        JSONObject cmd = ApiRequests.buildCmdRequest("place_apply_date_select");
        JSONObject content = ApiRequests.buildJsonPairs(
                "teaching_place_id", floorInfo.getTeaching_place_id(),
                "year", year + "");
        // Signed over the same condition JSON that is sent as the first argument.
        String operation = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, content));

        ScalarApiClient.getInstance().getApi().
                postSigned(
                        ApiRequests.addCondition(cmd, content).toString(),
                        ApiRequests.currentDateTime(),
                        operation).
                enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(NewCalendarAct.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only successful replies are compared with the token. onFailure shows its
                        // toast for any request, old or current.
                        if (token != loadToken) {
                            return;
                        }
                        try {
                            String str = response.body();
                            JSONObject object = new JSONObject(str);
                            String code = object.getString("code");

                            // Any code other than "0" leaves dates empty and shows no message.
                            if(code.equals("0")){
                                JSONArray array = JsonUtil.optJSONArray(object, "data");
                                for(int i = 0; i < array.length(); i ++){
                                    // An entry like "2024-05-07" splits into 2024, 05 and 07 and
                                    // is stored as "2024", "5" and "7", since parseInt drops
                                    // leading zeros. An empty part becomes "0". An entry with
                                    // fewer than three parts, or with a non-number, throws into
                                    // the catch: the later entries are skipped and the adapter is
                                    // not notified.
                                    String[] dateStr = array.getString(i).split("-");
                                    Date date = new Date();
                                    date.setYear(Integer.parseInt(TextUtils.isEmpty(dateStr[0]) ? "0" : dateStr[0]) + "");
                                    date.setMonth(Integer.parseInt(TextUtils.isEmpty(dateStr[1]) ? "0" : dateStr[1]) + "");
                                    date.setDay(Integer.parseInt(TextUtils.isEmpty(dateStr[2]) ? "0" : dateStr[2]) + "");

                                    // Each returned day carries a list holding one blank Event.
                                    List<Event> list = new ArrayList<>();
                                    list.add(new Event());
                                    date.setmList(list);

                                    dates.add(date);
                                }
                                calendarAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.prev_year_layout:
                // The label is updated, then loadDates clears the shared list and starts the
                // request, then a new adapter for the new year is set. The reply comes later, when
                // calendarAdapter already points to this new adapter, so its notify refreshes the
                // visible list. The next-year branch follows the same order.
                -- year;
                yearView.setText(year + "年");

                loadDates();
                calendarAdapter = new CalendarAdapter(year, placeTag, this, floorInfo, dates);
                calendarList.setAdapter(calendarAdapter);
                break;
            case R.id.next_year_layout:
                ++ year;
                yearView.setText(year + "年");

                loadDates();
                calendarAdapter = new CalendarAdapter(year, placeTag, this, floorInfo, dates);
                calendarList.setAdapter(calendarAdapter);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_calendar);

        flagType = getIntent().getStringExtra("flags");
        // The "flags" extra must be present, since equals on a null string throws.
        if(flagType.equals("1")){
            Venues venue = (Venues) getIntent().getSerializableExtra("venues");
        }

        initViews();

        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        yearView.setText(year + "年");
        // Calendar.MONTH is zero-based, so in May this gives 4, and setSelection below scrolls the
        // list to position 4.
        int month = ca.get(Calendar.MONTH);

        // The "selectFloorInfo" extra must be present, since the title and every date request use
        // it.
        floorInfo = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        placeTag = "";
        // A non-empty place name is appended in parentheses: building "A", floor "3", code "01"
        // and name "Lab" give "A301(Lab)".
        if(!TextUtils.isEmpty(floorInfo.getPlace_name())){
            placeTitleView.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode() + "(" + floorInfo.getPlace_name() + ")");
        }else{
            placeTitleView.setText(floorInfo.getBuilding() + floorInfo.getFloor() + floorInfo.getCode());
        }

        loadDates();

        // Built after loadDates has started, so the reply's notify reaches this adapter.
        calendarAdapter = new CalendarAdapter(year, placeTag, this, floorInfo, dates);
        calendarList.setAdapter(calendarAdapter);
        calendarList.setSelection(month);

        // Any local broadcast with this action finishes the screen. onDestroy unregisters the
        // receiver to match this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("android.intent.action.FINISH"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
