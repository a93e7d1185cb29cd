/*
 * Shows the school calendar for the user's current school year and term in a list. onCreate first
 * calls loadCalendar, which creates the calendars list and sends an async request with code 1,
 * then hands that same list to the adapter. On success, each table row becomes a Calendar appended
 * to the list, and the handler refreshes the adapter. When no table can be parsed, the server's
 * "msg" text is posted to the handler and shown as a toast. Failures show a toast chosen by the
 * error string.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import app.util.ApiClient;
import app.util.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

import org.json.JSONObject;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Calendar;

import app.adapter.SchoolCalendarAdapter;

/**
 * 校历列表界面
 */
@ContentView(R.layout.activity_school_msg)
public class SchoolMsgAct extends BaseActivity implements ApiClient.ResultCallback {
    SchoolCalendarAdapter calendarAdapter;
    @ViewInject(R.id.list_calendar)
    private ListView listView;
    /**
     * Shared between the adapter and onApiSuccess; rows are appended to this instance, so it must
     * exist before the adapter is built.
     */
    List<Calendar> calendars;
    /**
     * Rows of the last parsed response, read through the column-name map.
     */
    public String [][] table;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs the list refresh and toasts on the main thread; what 1 carries no payload, and
            // what 2 carries the message text in obj.
            switch (msg.what){
                case 1://查询结果
                    calendarAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(SchoolMsgAct.this, msg.obj.toString(),Toast.LENGTH_LONG ).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onApiFailure(int requestCode, String arg1) {
        switch (requestCode){
            case 1://校历列表查询失败
                // arg1 is either "fails" or an HTTP status as a decimal string. Statuses 400, 404
                // and 500 get their own text, any other number gets a generic retry message, and
                // any other non-numeric value makes parseInt throw.
                if(arg1.equals("fails")){
                    Toast.makeText(this,"网络异常,请求超时!",Toast.LENGTH_LONG).show();
                }else if(Integer.parseInt(arg1)==400){
                    Toast.makeText(this,"错误码:400\n请求无响应!",Toast.LENGTH_LONG).show();
                }else if(Integer.parseInt(arg1)==404){
                    Toast.makeText(this,"错误码:404\n请求无响应!",Toast.LENGTH_LONG).show();
                }else if(Integer.parseInt(arg1)==500){
                    Toast.makeText(this,"错误码:500\n请求无响应!",Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(this,"网络请求失败,请重试!",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiSuccess(int requestCode, String result) {
        switch (requestCode) {
            case 1: // 校历列表查询成功
                HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(result);
                // The column count comes from the map; a null table sends control to the
                // server-message branch instead.
                table = ApiRequests.parseTable(columnMap.size(), result);
                if(table!=null){
                    for (int i = 0; i < table.length; i++) {
                        Calendar c = new Calendar();
                        // Cells are looked up by column name through the map, not by fixed
                        // position.
                        String week = ApiRequests.getCell(columnMap, table, i, "week"); // 周别
                        String dates = ApiRequests.getCell(columnMap, table, i, "dates"); // 日期
                        c.setWeek(week);
                        c.setDates(dates);
                        calendars.add(c);
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }else{
                    String msg="";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If the body is not JSON or lacks "msg", the toast text stays empty.
                        msg = jsonObject.getString("msg");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 2;
                    message.obj = msg;
                    handler.sendMessage(message);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setTitleText("校历");
        loadCalendar();
        // Must follow loadCalendar, which creates calendars; building the adapter first would pass
        // null.
        calendarAdapter = new SchoolCalendarAdapter(this, calendars);
        listView.setAdapter(calendarAdapter);
    }

    /**
     * The query uses the current school year and term. Request code 1 matches the cases in
     * onApiSuccess and onApiFailure.
     */
    public void loadCalendar(){
        calendars = new ArrayList<>();
        //加载校历
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_school_calendar");
        JSONObject pairs = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term());
        jsonObject = ApiRequests.addCondition(jsonObject, pairs);
        // Only the signed, timestamped string is passed on, along with the full endpoint built
        // from the configured API base URL.
        String authStr = ApiRequests.buildSignedBodyWithTime(jsonObject);
        ApiClient.requestAsyncWithUrl("get_school_calendar", 1, this, authStr, MyApplication.getUrl().getApiUrl() + "/api_abc/api-s1.php");
    }
}
