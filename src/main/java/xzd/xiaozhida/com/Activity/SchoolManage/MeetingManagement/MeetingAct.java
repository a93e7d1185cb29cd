/*
 * Shows the signed-in teacher's meetings, loaded with the "get_teacher_meeting" command, and opens
 * each one in MeetingToSeeAct with a mode picked from its status and the user's role.
 * loadMeetingList sends the request asynchronously, refills the shared meetingList in the callback
 * and posts codes to handler, which refreshes the adapter, dismisses the loading dialog, shows
 * toasts or closes the screen. The same meetingList backs the adapter, the keyword filter and the
 * click handler, so list positions index straight into it. The list reloads on restart, on
 * clearing the search and on an empty search, and a toolbar action starts QR scanning, answered in
 * onActivityResult.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.JsonUtil;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;

import app.adapter.MeetingAdapter;

public class MeetingAct extends BaseActivity {

    ListView meetingListView;
    Button addButton;
    EditText searchEdit;
    TextView clearSearchView;
    MeetingAdapter meetingAdapter;
    LoadingDialog loadingDialog;
    /**
     * Rows as column-name maps. Each successful load clears and refills it, filterMeetings swaps
     * in a matching subset, and the item click handler reads it by position.
     */
    ArrayList<HashMap<String,String>> meetingList=new ArrayList<>();

    private MyApplication application;
    /**
     * Scratch values for one parsed row. The load loop overwrites them for each record before
     * copying them into a new map, so afterwards they hold only the last row.
     */
    private String meetingListId, name, meetingDate, beginTime, endTime, content, voteStatus, meetingStatus, operator, qrCode, signBeginTime, signEndTime,
            createTime, meetingPlace, activeFlag, operatorName, recorders, dept,isSms,points;

    /**
     * Keeps the rows whose trimmed name or content contains the search box text. For example,
     * searching "Week" over rows named "Weekly" and "Budget" leaves only "Weekly". When the key is
     * empty or nothing matches, the list and adapter stay as they were. On a match the subset
     * becomes meetingList, so further searches narrow it until a reload refills it.
     */
    private void filterMeetings(String key) {
        //筛选结果
        ArrayList<HashMap<String,String>> list=new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            list.clear();
            for(HashMap<String,String> item : meetingList)
            {
                String name = item.get("name");
                String content = item.get("content");
                if (name.trim().contains(searchEdit.getText().toString())||content.trim().contains(searchEdit.getText().toString()))  {
                    list.add(item);
                }
            }
        }
        if (list.size() != 0) {
            // A new MeetingAdapter is bound to the subset, and meetingList is pointed at the same
            // list, so click positions still line up with the rows shown.
            meetingAdapter= new MeetingAdapter(MeetingAct.this, list);
            meetingListView.setAdapter(meetingAdapter);
            meetingList = list;
            if (meetingAdapter != null)
                meetingAdapter.notifyDataSetChanged();
        }
    }

    //会议信息加载
    private void loadMeetingList() {
        // The signature is computed over the same request-plus-condition body that is then posted,
        // sent along with the current timestamp.
        JSONObject request = ApiRequests.buildCmdRequest("get_teacher_meeting");
        JSONObject params = ApiRequests.buildJsonPairs("operator", application.getUserOrRedirect().getUserId(), "version", "1");
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, params));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(request, params).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network failure goes to code 3, which closes the loading dialog, shows
                        // the error text and finishes the activity.
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String line = response.body();
                        try {
                            // An empty body queues a code 2 toast and then finishes the activity.
                            if (line.length() == 0) {
                                Message msg = new Message();
                                msg.obj = "会议信息读取失败!";
                                msg.what = 2;
                                handler.sendMessage(msg);
                                finish();
                                return;
                            }
                            JSONObject jsonData = new JSONObject(line);
                            String code = jsonData.getString("code");
                            // Only code "0" counts as success. Any other code refreshes the list
                            // and toasts the server's "msg" text.
                            if (code.equals("0")) {
                                // Cleared in place rather than replaced, so the adapter bound to
                                // this same list object sees the new rows.
                                meetingList.clear();
                                JSONObject results = JsonUtil.optJSONObject(jsonData, "results");
                                // record_count is read as a string. A count of "0" yields one
                                // placeholder row instead of data.
                                String records = (String) results.opt("record_count");//返回的行数

                                HashMap<String, String> hp = new HashMap<>();
                                // The placeholder's meeting_list_id "-999" makes the click handler
                                // ignore it. A plain SimpleAdapter shows only its name and
                                // content.
                                if (records.equals("0")) {
                                    hp.put("name", "无有效的会议信息");
                                    hp.put("content", "（暂无会议信息）");
                                    hp.put("meeting_list_id", "-999");
                                    meetingList.add(hp);

                                    // This local adapter shadows the meetingAdapter field, which
                                    // therefore stays the MeetingAdapter that handler code 1
                                    // refreshes.
                                    SimpleAdapter meetingAdapter =
                                            new SimpleAdapter(MeetingAct.this, meetingList,
                                                    R.layout.meeting_info_list_item,
                                                    new String[]{"name", "content"},
                                                    new int[]{R.id.item_title, R.id.item_curator});
                                    meetingListView.setAdapter(meetingAdapter);
                                } else {
                                    // Restores the MeetingAdapter if the placeholder adapter was
                                    // left showing by an earlier empty result.
                                    if (meetingListView.getAdapter() != meetingAdapter)
                                        meetingListView.setAdapter(meetingAdapter);
                                    // The body is parsed as a table: column names map to indices,
                                    // and getCell reads a named column of row i. The maps below
                                    // are therefore keyed by the server's column names.
                                    HashMap<String, Integer> columnIndex = ApiRequests.parseColumnIndexMap(line);
                                    String[][] data = ApiRequests.parseTable(columnIndex.size(), line);
                                    if (data != null) {
                                        for (int i = 0; i < data.length; i++) {
                                            meetingListId = ApiRequests.getCell(columnIndex, data, i, "meeting_list_id");
                                            name = ApiRequests.getCell(columnIndex, data, i, "name");
                                            meetingDate = ApiRequests.getCell(columnIndex, data, i, "meeting_date");
                                            beginTime = ApiRequests.getCell(columnIndex, data, i, "beginTime");
                                            endTime = ApiRequests.getCell(columnIndex, data, i, "endTime");
                                            content = ApiRequests.getCell(columnIndex, data, i, "content");
                                            operator = ApiRequests.getCell(columnIndex, data, i, "operator");
                                            qrCode = ApiRequests.getCell(columnIndex, data, i, "qr_code");
                                            signBeginTime = ApiRequests.getCell(columnIndex, data, i, "sign_beginTime");
                                            signEndTime = ApiRequests.getCell(columnIndex, data, i, "sign_endTime");
                                            createTime = ApiRequests.getCell(columnIndex, data, i, "create_time");
                                            meetingPlace = ApiRequests.getCell(columnIndex, data, i, "meeting_place");
                                            activeFlag = ApiRequests.getCell(columnIndex, data, i, "active_flag");
                                            operatorName = ApiRequests.getCell(columnIndex, data, i, "operator_name");
                                            recorders = ApiRequests.getCell(columnIndex, data, i, "recorders");
                                            dept = ApiRequests.getCell(columnIndex, data, i, "dept");
                                            isSms = ApiRequests.getCell(columnIndex, data, i, "is_sms");
                                            points = ApiRequests.getCell(columnIndex, data, i, "points");
                                            voteStatus = ApiRequests.getCell(columnIndex, data, i, "vote_status");
                                            meetingStatus = ApiRequests.getCell(columnIndex, data, i, "meeting_status");

                                            // Each row gets a fresh map; reusing hp would make
                                            // every list entry the same object.
                                            hp = new HashMap<>();
                                            hp.put("meeting_list_id", meetingListId);
                                            hp.put("name", name);
                                            hp.put("meeting_date", meetingDate);
                                            hp.put("beginTime", beginTime);
                                            hp.put("endTime", endTime);
                                            hp.put("content", content);
                                            hp.put("vote_status", voteStatus);
                                            hp.put("meeting_status", meetingStatus);
                                            hp.put("operator", operator);
                                            hp.put("qr_code", qrCode);
                                            hp.put("sign_beginTime", signBeginTime);
                                            hp.put("sign_endTime", signEndTime);
                                            hp.put("create_time", createTime);
                                            hp.put("meeting_place", meetingPlace);
                                            hp.put("active_flag", activeFlag);
                                            hp.put("operator_name", operatorName);
                                            hp.put("recorders", recorders);
                                            hp.put("dept", dept);
                                            hp.put("points", points);
                                            hp.put("is_sms", isSms);
                                            meetingList.add(hp);
                                        }

                                    }
                                }
                                // Code 1 redraws the list from the refilled meetingList and
                                // dismisses the loading dialog.
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                                msg = new Message();
                                msg.obj = jsonData.getString("msg");
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // A parse failure first refreshes the list, then, through code 3,
                            // shows a toast and finishes the activity.
                            e.printStackTrace();
                            //读取失败，出现异常
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);

                            msg = new Message();
                            msg.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }

                });
    }

    /**
     * Created during construction on the main thread, so it handles messages there. Code 1
     * refreshes and closes the dialog, code 2 toasts msg.obj, and code 3 closes the dialog, toasts
     * msg.obj and finishes.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Relies on meetingAdapter and loadingDialog, which onCreate sets before the
                    // first load.
                    meetingAdapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 2:
                    String toast_msg = (String) msg.obj;
                    Toast.makeText(MeetingAct.this, toast_msg, Toast.LENGTH_LONG).show();
                    break;
                case 3: {
                    String error_msg = (String) msg.obj;
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(MeetingAct.this, error_msg, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    };

    @Override
    public void exitActivity() {
        super.exitActivity();
        finish();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled, whatever the request code. The "result" extra is parsed
        // as JSON and its "msg" is shown; a result that is not JSON or lacks "msg" is only logged.
        if (resultCode == 1){
            String result = data.getStringExtra("result");
            try {
                JSONObject jsonObject = new JSONObject(result);
                Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindListeners() {
        //显示会议详情
        meetingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the "-999" placeholder row.
                if (!Objects.equals(meetingList.get(position).get("meeting_list_id"), "-999")) {
                    Intent intent;
                    Bundle bundle;
                    boolean islayout = false;
                    MeetingInfo meeting;
                    // Status "2" gives type "0" when the user is the operator or a recorder, else
                    // "1". Status "3" gives type "2" for everyone. Any other status gives type "3"
                    // for the operator or a recorder, else "4". Every case passes act "0".
                    if (Objects.equals(meetingList.get(position).get("meeting_status"), "2")) {
                        //判断当前用户是否为发起人或记录人
                        if (Objects.equals(meetingList.get(position).get("operator"), application.getUserOrRedirect().getUserId()))
                            islayout = true;
                        // recorders holds a JSON array of objects with a "user_id" field. If it
                        // fails to parse, only the operator check decides.
                        String data = meetingList.get(position).get("recorders");
                        try {
                            JSONArray jsonArray = new JSONArray(data);
                            for (int a = 0; a < jsonArray.length(); a++) {
                                if (jsonArray.getJSONObject(a).getString("user_id").equals(application.getUserOrRedirect().getUserId())) {
                                    islayout = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (islayout == true) {
                            intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "0");
                            meeting = new MeetingInfo();
                            meeting.setData(meetingList.get(position));
                            bundle = new Bundle();
                        } else {
                            intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "1");
                            meeting = new MeetingInfo();
                            meeting.setData(meetingList.get(position));
                            bundle = new Bundle();
                        }
                    }
                    else
                    if (Objects.equals(meetingList.get(position).get("meeting_status"), "3")) {
                        intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                        intent.putExtra("act", "0");
                        intent.putExtra("type", "2");
                        meeting = new MeetingInfo();
                        meeting.setData(meetingList.get(position));
                        bundle = new Bundle();
                    } else {
                        //判断当前用户是否为发起人或记录人
                        if (Objects.equals(meetingList.get(position).get("operator"), application.getUserOrRedirect().getUserId()))
                            islayout = true;
                        // Same role check as for status "2", leading here to type "3" or "4".
                        String data = meetingList.get(position).get("recorders");
                        try {
                            JSONArray jsonArray = new JSONArray(data);
                            for (int a = 0; a < jsonArray.length(); a++) {
                                if (jsonArray.getJSONObject(a).getString("user_id").equals(application.getUserOrRedirect().getUserId())) {
                                    islayout = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (islayout == true) {
                            intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "3");
                            meeting = new MeetingInfo();
                            meeting.setData(meetingList.get(position));
                            bundle = new Bundle();
                        } else {
                            intent = new Intent(MeetingAct.this, MeetingToSeeAct.class);
                            intent.putExtra("act", "0");
                            intent.putExtra("type", "4");
                            meeting = new MeetingInfo();
                            meeting.setData(meetingList.get(position));
                            bundle = new Bundle();
                        }

                    }

                    // The row map is passed over as a serialized MeetingInfo under "meeting".
                    bundle.putSerializable("meeting", meeting);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //新增会议
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MeetingAct.this, InitMeetingAct.class);
                // Type "0" opens InitMeetingAct for a new meeting.
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
    }

    //初始化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_info);
        application = (MyApplication) getApplicationContext();
        setTitleText("会议管理");
        // actionView, inherited from BaseActivity, becomes the QR scan button, showing an icon and
        // no text.
        actionView.setVisibility(View.VISIBLE);
        actionView.setText("");
        actionView.setBackgroundResource(R.drawable.qcode_scan_icon);

        addButton = findViewById(R.id.meeting_a_add);
        meetingListView = findViewById(R.id.meeting_mlist);
        // The adapter is bound to meetingList before loading, so handler code 1 can refresh it in
        // place.
        meetingAdapter = new MeetingAdapter(this, meetingList);
        meetingListView.setAdapter(meetingAdapter);
        searchEdit = findViewById(R.id.meeting_tb_search);
        clearSearchView = findViewById(R.id.meeting_clear);

        loadingDialog = new LoadingDialog(MeetingAct.this, "数据加载中...");
        // Shown before the request is sent; handler codes 1 and 3 dismiss it.
        loadingDialog.show();
        loadMeetingList();
        bindListeners();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the search key, non-empty text filters the loaded rows locally and empty text
                // reloads from the server. Returning false leaves the default IME handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!"".equals(searchEdit.getText().toString())) {
                        filterMeetings(searchEdit.getText().toString());
                    } else {
                        loadMeetingList();
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text.
                if (searchEdit.getText().toString().length() > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
            }

        });
        searchEdit.setOnKeyListener(keyListener);
        //清空搜索按钮
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text hides the clear button and reloads the full list, undoing any
                // filter.
                searchEdit.setText("");//恢复搜索框为空执行原来的操作
                clearSearchView.setVisibility(View.GONE);
                loadMeetingList();
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingAct.this, CaptureActivity.class);//跳转到调用摄像头扫描的页面
                intent.putExtra("name", "会议列表签到");
                // Uses request code 1; the scan result arrives in onActivityResult, which checks
                // only the result code.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return, so the list reflects anything that changed while this screen was
        // stopped.
        loadMeetingList();
    }

    /**
     * Enter hides the soft keyboard and consumes the key; other keys fall through.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//隐藏输入法键盘
                }
                return true;
            }
            return false;
        }
    };
}
