/*
 * Shows the per-person detail of one meeting in an expandable list, in one of two modes. Type "0"
 * lists read and reply receipts; any other type lists sign-in status. onCreate reads the intent
 * extras and starts one of two loaders. Each loader posts a signed command, sorts the response
 * rows into per-category lists of maps, appends those lists to groups in a fixed order, writes a
 * summary line into statusText, then sends what=0 so the handler attaches the adapter. Errors are
 * sent as what=1 and shown as a toast. Group clicks record expand or collapse state in
 * SharedPreferences.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

import app.adapter.RollCallAdapter;

public class ReturnReceiptDetailsAct extends BaseActivity {

    ExpandableListView expandableList;
    /**
     * Outer list order fixes each group's position. The adapter reads it, and onGroupClick relies
     * on those positions.
     */
    List<List<HashMap<String,String>>> groups;
    RollCallAdapter adapter;
    TextView statusText;
    String meetingListId,type;
    /**
     * Rows parsed from the sign-in response; columns are found by name through indexMap.
     */
    public String[][] records;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:{
                    String error = (String) msg.obj;
                    Toast.makeText(ReturnReceiptDetailsAct.this,error,Toast.LENGTH_LONG).show();
                }
                break;
                case 0:{
                    // type is passed through so the adapter works in the same mode the activity
                    // was opened in.
                    adapter = new RollCallAdapter(ReturnReceiptDetailsAct.this, groups, type);
                    expandableList.setAdapter(adapter);

                    // Expansion must follow setAdapter, because the list only knows its groups
                    // once an adapter is attached; every group starts open.
                    for (int i = 0; i < groups.size(); i++) {
                        expandableList.expandGroup(i);
                    }
                }
                break;
            }
        }
    };
    /**
     * These bucket lists are never cleared, so each loader run appends to them. Each is added to
     * groups only by the loader for its mode.
     */
    List<HashMap<String,String>> unreadList = new ArrayList<>();//未读
    List<HashMap<String,String>> repliedList = new ArrayList<>();//已回复
    List<HashMap<String,String>> noReplyList = new ArrayList<>();//未回复

    List<HashMap<String,String>> signedList = new ArrayList<>();//已签到
    List<HashMap<String,String>> notSignedList = new ArrayList<>();//未签到
    List<HashMap<String,String>> leaveList = new ArrayList<>();//请假
    List<HashMap<String,String>> lateList = new ArrayList<>();//迟到
    List<HashMap<String,String>> absentList = new ArrayList<>();//旷会
    private SharedPreferences prefs;

    /**
     * Fetches everyone for the meeting and splits them by sign_in_status into five groups.
     */
    private void loadSignInList(){
        JSONObject commendObject = ApiRequests.buildCmdRequest("get_meeting_people");
        JSONObject jsonObject_data = ApiRequests.buildJsonPairs("meeting_list_id",meetingListId);
        // The signature and the posted body are both built by addCondition over the same command
        // and meeting_list_id objects, so they describe the same content.
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(commendObject, jsonObject_data));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(commendObject, jsonObject_data).toString(),
                ApiRequests.currentDateTime(),
                signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String jsonString = response.body();
                try {
                    JSONObject object = new JSONObject(jsonString);
                    Message msg;
                    // A code of "0" means success; any other code sends the server's msg text to
                    // the toast path.
                    if (object.getString("code").equals("0")){
                        // indexMap maps column names to positions; its size tells parseTable how
                        // many columns each row has.
                        indexMap = ApiRequests.parseColumnIndexMap(jsonString);
                        records = ApiRequests.parseTable(indexMap.size(), jsonString);
                        // A null or empty table skips sorting, but the five empty groups below are
                        // still added, so group positions stay fixed.
                        if (records!=null&&records.length!=0){
                            for (int i = 0; i < records.length; i++) {
                                HashMap<String,String> map = new HashMap<>();
                                String user_id = ApiRequests.getCell(indexMap, records, i, "user_id");
                                String sign_in_date = ApiRequests.getCell(indexMap, records, i, "sign_in_date");
                                String mobile_number = ApiRequests.getCell(indexMap, records, i, "mobile_number");
                                String teacher_name = ApiRequests.getCell(indexMap, records, i, "teacher_name");
                                String teacher_id = ApiRequests.getCell(indexMap, records, i, "teacher_id");
                                map.put("user_id",user_id);
                                map.put("sign_in_date",sign_in_date);
                                map.put("mobile_number",mobile_number);
                                map.put("teacher_name",teacher_name);
                                map.put("teacher_id",teacher_id);
                                map.put("sign_in_status",ApiRequests.getCell(indexMap, records, i, "sign_in_status"));

                                // Routes each row by status code. For example, a row with "2" goes
                                // to lateList and so shows under group 3. A value outside 0, 1, 2,
                                // 4 and 5 is put in no group.
                                switch (ApiRequests.getCell(indexMap, records, i, "sign_in_status")){
                                    case "0"://未签到
                                        notSignedList.add(map);
                                        break;
                                    case "1"://已签到
                                        signedList.add(map);
                                        break;
                                    case "2"://迟到
                                        lateList.add(map);
                                        break;
                                    case "4"://旷会
                                        absentList.add(map);
                                        break;
                                    case "5"://请假
                                        leaveList.add(map);
                                        break;
                                }
                            }
                        }

                        // Positions: 0 signed, 1 not signed, 2 leave, 3 late, 4 absent.
                        // onGroupClick pins position 0 in this mode.
                        groups.add(signedList);
                        groups.add(notSignedList);
                        groups.add(leaveList);
                        groups.add(lateList);
                        groups.add(absentList);

                        // Only non-empty categories appear in the summary. With 3 signed and 1
                        // late, the text is "已签到3人    " followed by a font span holding "迟到1人
                        // ". The signed count is plain, and the other counts sit inside coloured
                        // font spans.
                        StringBuilder builder = new StringBuilder();
                        if (signedList.size()!=0){
                            builder.append("已签到").append(signedList.size()).append("人    ");
                        }
                        if (notSignedList.size()!=0){
                            builder.append("<font color='#FE0000'> 未签到").append(notSignedList.size()).append("人    </font>");
                        }
                        if (leaveList.size()!=0){
                            builder.append( " <font color='#F2952B'>请假").append(leaveList.size()).append("人    </font>");
                        }
                        if (lateList.size()!=0){
                            builder.append("<font color='#FE0000'>迟到").append(lateList.size()).append("人    </font>");
                        }
                        if (absentList.size()!=0){
                            builder.append("<font color='#FE0000'> 旷会").append(absentList.size()).append("人</font>");
                        }
                        // Html.fromHtml turns the font tags into styled spans for the TextView.
                        statusText.setText(Html.fromHtml(builder.toString()));
                        statusText.setVisibility(View.VISIBLE);

                        // Sent only after every group has been added, so the handler sees the full
                        // list.
                        msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else {
                        msg = new Message();
                        msg.obj = object.getString("msg");
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = e.getMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.obj = t.getMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches receipt detail. The response holds three sections, no_read, no_replay and replay,
     * each with a count and an info array of people.
     */
    private void loadReadReceipts(){
        JSONObject commendObject = ApiRequests.buildCmdRequest("meeting_replay_detail");
        JSONObject jsonObject_data = ApiRequests.buildJsonPairs("meeting_list_id",meetingListId);
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(commendObject, jsonObject_data));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(commendObject, jsonObject_data).toString(),
                ApiRequests.currentDateTime(),
                signature).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String jsonString = response.body();
                try {
                    JSONObject object = new JSONObject(jsonString);
                    JSONObject object1 = object.getJSONObject("no_read");
                    // A count of "0" skips reading info for that section. A missing section key
                    // throws, so the catch runs and no group is added.
                    if (!object1.getString("count").equals("0")){
                        JSONArray jsonArray = object1.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object2 = jsonArray.getJSONObject(i);
                            HashMap<String,String> map = new HashMap<>();
                            map.put("user_id",object2.getString("user_id"));
                            map.put("sign_in_date",object2.getString("sign_in_date"));
                            map.put("mobile_number",object2.getString("mobile_number"));
                            map.put("teacher_name",object2.getString("teacher_name"));
                            map.put("teacher_id",object2.getString("teacher_id"));
                            unreadList.add(map);
                        }
                    }

                    JSONObject object2 = object.getJSONObject("no_replay");
                    if (!object2.getString("count").equals("0")){
                        JSONArray jsonArray = object2.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object3 = jsonArray.getJSONObject(i);
                            HashMap<String,String> map = new HashMap<>();
                            map.put("user_id",object3.getString("user_id"));
                            map.put("sign_in_date",object3.getString("sign_in_date"));
                            map.put("mobile_number",object3.getString("mobile_number"));
                            map.put("teacher_name",object3.getString("teacher_name"));
                            map.put("teacher_id",object3.getString("teacher_id"));
                            noReplyList.add(map);
                        }
                    }

                    JSONObject object3 = object.getJSONObject("replay");
                    if (!object3.getString("count").equals("0")){
                        JSONArray jsonArray = object3.getJSONArray("info");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object4 = jsonArray.getJSONObject(i);
                            HashMap<String,String> map = new HashMap<>();
                            map.put("user_id",object4.getString("user_id"));
                            map.put("sign_in_date",object4.getString("sign_in_date"));
                            map.put("mobile_number",object4.getString("mobile_number"));
                            map.put("teacher_name",object4.getString("teacher_name"));
                            map.put("teacher_id",object4.getString("teacher_id"));
                            // Only replied entries carry repmsg, the reply text.
                            map.put("repmsg",object4.getString("repmsg"));
                            repliedList.add(map);
                        }
                    }

                    // Positions: 0 unread, 1 not replied, 2 replied. onGroupClick pins position 2
                    // in this mode.
                    groups.add(unreadList);
                    groups.add(noReplyList);
                    groups.add(repliedList);

                    // "Read" counts everyone who opened the notice, replied or not. With 4
                    // replied, 2 not replied and 3 unread, the text reads 已读6人 and 未读3人.
                    String html = "已读"+ (repliedList.size()+noReplyList.size())+"人     "
                            +"</font><font color='#FE0000'>未读"+unreadList.size()+"人</font>";
                    statusText.setText(Html.fromHtml(html));
                    statusText.setVisibility(View.VISIBLE);

                    // No code field is checked in this path; success means reaching this line
                    // without an exception.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = e.getMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.obj = t.getMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The View parameter fits a click-handler signature; the method just closes the activity.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_return_receipt_details);
        // The type extra must be present: it is compared with equals below and again on every
        // group click.
        type = getIntent().getStringExtra("type");
        groups = new ArrayList<>();
        statusText = findViewById(R.id.tv_status);
        meetingListId = getIntent().getStringExtra("meeting_list_id");
        // Per-group expand state is kept in this private file, keyed by group position.
        prefs = getSharedPreferences("meeting_el", MODE_PRIVATE);
        expandableList = findViewById(R.id.el_return_receipt);
        // Passing null removes the default expand arrow beside each group.
        expandableList.setGroupIndicator(null);
        expandableList.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));
        // "0" selects receipt mode; any other value selects sign-in mode.
        if (type.equals("0")){
            setTitleText("回执详情");
            statusText.setVisibility(View.GONE);
            loadReadReceipts();
        }else {
            setTitleText("签到详情");
            statusText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("num"))){
                String numb = getIntent().getStringExtra("num");
            }
            loadSignInList();
        }

    }

    /**
     * Returning true consumes the click, so the pinned group (2 in receipt mode, 0 in sign-in
     * mode) can't be collapsed. Returning false lets the list toggle the group. The stored value
     * reflects the state before the toggle: an expanded group writes "2" as it closes, a collapsed
     * one writes "1" as it opens. Both modes share the same keys, for example "1" for position 1.
     */
    private boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (type.equals("0")){
            if (groupPosition == 2) {
                return true;
            } else {
                if (parent.isGroupExpanded(groupPosition)) {
                    prefs.edit().putString(groupPosition + "", "2").apply();
                } else {
                    prefs.edit().putString(groupPosition + "", "1").apply();
                }
                return false;
            }
        }else {
            if (groupPosition == 0) {
                return true;
            } else {
                if (parent.isGroupExpanded(groupPosition)) {
                    prefs.edit().putString(groupPosition + "", "2").apply();
                } else {
                    prefs.edit().putString(groupPosition + "", "1").apply();
                }
                return false;
            }
        }

    }
    /**
     * Starts empty and is replaced by the column map parsed from each sign-in response.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();
}
