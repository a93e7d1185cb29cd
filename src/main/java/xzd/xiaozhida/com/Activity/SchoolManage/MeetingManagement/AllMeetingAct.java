/*
 * Shows the current teacher's meetings in a list that can be searched, sorted by four headers and
 * opened into a detail screen. onCreate wires the views and two broadcast receivers and shows the
 * loading dialog, but it sends no request: loadMeetings is called only by pull-to-refresh and by
 * the refresh broadcast. onSuccess and onError parse the reply on this object, then post numbered
 * messages to handler, which stops the spinner, redraws, closes the dialog and shows toasts.
 * allMeetings holds every loaded row and displayedMeetings the rows now shown, and both hold the
 * same map objects. filterMeetings rebuilds the shown list from the full one, while header clicks
 * sort only the shown list.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import app.adapter.MeetingAdapter;
import app.dialog.LoadingDialog;
import app.http.NetworkRequests;
import app.util.JsonUtil;
import app.util.ApiRequests;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

/**
 * 会议列表：搜索、排序并进入会议详情
 */
public class AllMeetingAct extends StatusBarActivity implements View.OnClickListener, NetworkRequests.ResultCallback {
    /**
     * Visible only while the search box holds text; tapping it empties the box through
     * clearSearch.
     */
    TextView clearButton;//清空搜索框
    EditText searchInput;//搜索框
    /**
     * Sort headers: the one clicked last gets the highlight colour and an up or down icon, and the
     * other three get the default icon and normal colour.
     */
    TextView beginTimeSortView,operatorSortView,statusSortView,createTimeSortView;//开始时间,主持人,状态,创建时间
    MyApplication app;//全局
    SwipeToLoadLayout refreshLayout;//下拉刷新布局
    ListView meetingList;//会议列表

    /**
     * Bound to displayedMeetings, so every change to that list needs notifyDataSetChanged; a
     * zero-record reply swaps it off the list for a SimpleAdapter until the next non-empty reply.
     */
    MeetingAdapter adapter;//适配器
    //显示的会议列表;全部会议列表
    ArrayList<HashMap<String, String>> displayedMeetings,allMeetings;
    /**
     * Dismissed only by handler messages 1 and 3; a message 2 on its own leaves it open.
     */
    LoadingDialog loadingDialog;
    //排序变量
    int beginTimeAscending,operatorAscending,statusAscending,createTimeAscending;

    /**
     * Every sort flag starts at 1, so the first click on any header sorts that column in
     * descending order and flips its flag to 0.
     */
    public AllMeetingAct(){
        displayedMeetings = new ArrayList<>();
        allMeetings = new ArrayList<>();

        beginTimeAscending = 1;
        operatorAscending = 1;
        statusAscending = 1;
        createTimeAscending = 1;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there. Message 1 ends a load, message 2 stops refreshing and toasts
     * msg.obj, and message 3 also closes the dialog before doing the same as 2.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Marks the begin-time header as active with the descending icon, but it does
                    // not sort the list, change beginTimeAscending or reset the other headers.
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    //标记开始时间排序
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_desc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    beginTimeSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    beginTimeSortView.setTextColor(getResources().getColor(R.color.highlight_text));//设置字体颜色
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                // Sent by onError and by the catch in onSuccess.
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    //关闭加载框后与case 2相同处理
                case 2:
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // obj holds the server's msg, a fixed error text, or the text handed to
                    // onError.
                    String str = (String) msg.obj;
                    Toast.makeText(AllMeetingAct.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    //关闭页面接受广播
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only refreshReceiver is removed here; this receiver stays until onDestroy. Unregistering
            // a receiver that is already removed throws IllegalArgumentException, so a second
            // close broadcast lands in the catch.
            try {
                unregisterReceiver(refreshReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    //刷新页面广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One of only two places a request is sent; the reply comes back through onSuccess or
            // onError.
            loadMeetings();
        }
    };

    /**
     * 布局初始化
     * */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);

        // app supplies the current user id for the request and for the host check in
        // onMeetingClick.
        app = (MyApplication) getApplicationContext();

        //开始时间排序
        beginTimeSortView = (TextView)findViewById(R.id.begin_time_sort);
        beginTimeSortView.setOnClickListener(this);
        //主持人排序
        operatorSortView = (TextView)findViewById(R.id.operator_sort);
        operatorSortView.setOnClickListener(this);
        //状态排序
        statusSortView = (TextView)findViewById(R.id.status_sort);
        statusSortView.setOnClickListener(this);
        //创建时间排序
        createTimeSortView = (TextView)findViewById(R.id.create_time_sort);
        createTimeSortView.setOnClickListener(this);
        //搜索
        searchInput = (EditText) findViewById(R.id.meeting_history_searchInput);
        clearButton = (TextView)findViewById(R.id.meeting_history_clear);

        //监听输入框
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the one made by clearSearch, so the clear
                // button's visibility and the filtered rows always follow the box.
                if (searchInput.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                filterMeetings(searchInput.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        //获取回车消息
        searchInput.setOnKeyListener(keyListener);
        //清除搜索
        clearButton.setOnClickListener(v -> clearSearch(v));

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        meetingList = (ListView)findViewById(R.id.swipe_target);
        // The adapter reads displayedMeetings directly rather than a copy of it.
        adapter = new MeetingAdapter(this, displayedMeetings);
        meetingList.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this, "加载中...");
        // Stays up until a reply produces message 1 or 3; with no request sent from onCreate, that
        // needs a pull-to-refresh or a refresh broadcast.
        loadingDialog.show();

        // Pull-to-refresh reloads without clearing the rows first.
        refreshLayout.setOnRefreshListener(() -> reloadMeetings());
        meetingList.setOnItemClickListener((parent, view, position, id) -> onMeetingClick(parent, view, position, id));

        // The receivers are registered here and removed in onDestroy, although closeReceiver can
        // remove refreshReceiver earlier.
        IntentFilter refreshIntentFilter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        registerReceiver(refreshReceiver, refreshIntentFilter);

        IntentFilter closeIntentFilter = new IntentFilter("com.abc.android.CLASS_DESTROY");
        registerReceiver(closeReceiver, closeIntentFilter);
    }

    /**
     * An empty or null keyword copies every row back. Otherwise a row is kept when its trimmed
     * name, beginTime, content, operator_name or create_time contains the keyword as a
     * case-sensitive substring; the keyword itself is not trimmed. For example, "09" keeps a row
     * whose beginTime is "09:30". Rows come back in allMeetings order, so any header sort is
     * undone.
     */
    private void filterMeetings(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            displayedMeetings.clear();
            displayedMeetings.addAll(allMeetings);
        } else {
            displayedMeetings.clear();
            for (HashMap<String, String> meeting : allMeetings) {
                String name = meeting.get("name");
                String beginTime = meeting.get("beginTime");
                String content = meeting.get("content");
                String operatorName = meeting.get("operator_name");
                String createTime = meeting.get("create_time");
                if (name.trim().contains(keyword) || beginTime.trim().contains(keyword)
                        || content.trim().contains(keyword) || operatorName.trim().contains(keyword)
                        ||  createTime.trim().contains(keyword) ){
                    displayedMeetings.add(meeting);
                }
            }
        }
        // Guards calls made before onCreate creates the adapter.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for get_teacher_meeting under request id 1, passing the user id as operator, user_type
     * "all" and version "1"; the callbacks are this activity.
     */
    private void loadMeetings() {
        NetworkRequests.requestWithAutoLogin("get_teacher_meeting", AllMeetingAct.this, 1, AllMeetingAct.this, true,
                ApiRequests.buildCmdRequest("get_teacher_meeting"),
                ApiRequests.buildJsonPairs("operator", app.getUserOrRedirect().getUserId(),
                        "user_type", "all", "version", "1"));
    }

    /**
     * This field initialiser runs before onCreate, so the listener exists when it is attached
     * there.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> onSearchKey(v, keyCode, event);
    /**
     * Enter hides the soft keyboard and is consumed for both key down and key up, so it never
     * reaches the box; filtering already happens on each text change. Other keys return false and
     * go on to the EditText.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_ENTER){ //修改回车键功能
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if(imm.isActive()){
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
            }
            return true;
        }
        return false;
    }

    /**
     * All four comparators read their column's flag: at 1 they compare B to A, giving descending
     * order, and at 0 A to B, giving ascending order. With flag 1, A "09:00" and B "10:00" give a
     * positive result, so "10:00" comes first. Comparison is lexicographic, so "9:00" would sort
     * after "10:00".
     */
    private int compareByBeginTime(HashMap objectA, HashMap objectB) {
        if (beginTimeAscending == 1){
            return ((String)objectB.get("beginTime")).compareTo(((String)objectA.get("beginTime")));
        } else {
            return ((String)objectA.get("beginTime")).compareTo(((String)objectB.get("beginTime")));
        }
    }
    /**
     * Sorts on the operator id, not on operator_name.
     */
    private int compareByOperator(HashMap objectA, HashMap objectB){
        if (operatorAscending == 1){
            return ((String)objectB.get("operator")).compareTo(((String)objectA.get("operator")));
        } else {
            return ((String)objectA.get("operator")).compareTo(((String)objectB.get("operator")));
        }
    }
    /**
     * Compares meeting_status as an int; a missing or non-numeric value makes parseInt throw out
     * of Collections.sort and onClick.
     */
    private int compareByStatus(HashMap objectA, HashMap objectB) {
        if (statusAscending == 1){
            return Integer.parseInt(((String)objectB.get("meeting_status"))) - Integer.parseInt(((String)objectA.get("meeting_status")));
        } else {
            return Integer.parseInt(((String)objectA.get("meeting_status"))) - Integer.parseInt(((String)objectB.get("meeting_status")));
        }
    }
    /**
     * Uses the same flag pattern on the create_time string.
     */
    private int compareByCreateTimeValue(HashMap objectA, HashMap objectB) {
        if (createTimeAscending == 1){
            return ((String)objectB.get("create_time")).compareTo(((String)objectA.get("create_time")));
        } else {
            return ((String)objectA.get("create_time")).compareTo(((String)objectB.get("create_time")));
        }
    }

    /**
     * setText("") already fires the watcher, which hides the button and refills the list; the next
     * call repeats that refill with the same empty text.
     */
    private void clearSearch(View v) {
        searchInput.setText("");
        filterMeetings(searchInput.getText().toString());
    }

    private void reloadMeetings() {
        // The shown rows stay until the reply; onSuccess empties both lists before refilling.
        loadMeetings();
    }

    //会议点击事件，进入会议详情
    private void onMeetingClick(AdapterView<?> parent, View view, int position, long id) {
        // The -999 id marks the placeholder row added for a reply with no meetings; tapping it
        // does nothing.
        if (!Objects.equals(displayedMeetings.get(position).get("meeting_list_id"), "-999")) {
            // Status "2" opens with type "0" for a host and "1" for anyone else.
            if (Objects.equals(displayedMeetings.get(position).get("meeting_status"), "2")) {
                // The user counts as host when they are the operator or appear by user_id in the
                // recorders JSON array. If recorders is missing or not valid JSON, the exception
                // is only logged and the operator check alone decides. For example, operator "u7",
                // user "u9" and recorders [{"user_id":"u9"}] give isHost true.
                boolean isHost = Objects.equals(displayedMeetings.get(position).get("operator"), app.getUserOrRedirect().getUserId());
                String recorders = displayedMeetings.get(position).get("recorders");
                try {
                    JSONArray jsonArray = new JSONArray(recorders);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if(json.getString("user_id").equals(app.getUserOrRedirect().getUserId())){
                            isHost = true;
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                // Every branch opens MeetingToSeeAct with act "0" and the tapped row as a
                // serializable MeetingInfo under "meeting"; only the type extra differs.
                Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                intent.putExtra("act","0");
                if(isHost){
                    intent.putExtra("type","0");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.setData(displayedMeetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                }else{
                    intent.putExtra("type","1");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.setData(displayedMeetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            } else if(Objects.equals(displayedMeetings.get(position).get("meeting_status"), "3")) {
                Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                intent.putExtra("act","0");
                intent.putExtra("type","2");
                MeetingInfo meetingInfo = new MeetingInfo();
                meetingInfo.setData(displayedMeetings.get(position));
                Bundle bundle = new Bundle();
                bundle.putSerializable("meeting", meetingInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }else{
                boolean isHost = Objects.equals(displayedMeetings.get(position).get("operator"), app.getUserOrRedirect().getUserId());
                String recorders = displayedMeetings.get(position).get("recorders");
                try {
                    JSONArray jsonArray = new JSONArray(recorders);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        if(json.getString("user_id").equals(app.getUserOrRedirect().getUserId())){
                            isHost = true;
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                Intent intent = new Intent(AllMeetingAct.this, MeetingToSeeAct.class);
                intent.putExtra("act","0");
                if(isHost){
                    intent.putExtra("type","3");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.setData(displayedMeetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                } else {
                    intent.putExtra("type","4");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.setData(displayedMeetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * 接口返回数据
     */
    @Override
    public void onSuccess(int requestId, String result) {
        // Each send uses a new Message, because a Message that has already been sent cannot be
        // queued again.
        try {
            Message message = new Message();
            // An empty reply toasts through message 2 and closes the screen; a null reply would
            // throw here and fall to the catch.
            if(result.length() == 0){
                message = new Message();
                message.obj = "会议信息读取失败!";
                message.what = 2;
                handler.sendMessage(message);
                finish();
                return;
            }
            JSONObject json = new JSONObject(result);
            if (Objects.equals(json.getString("code"), "0")) {//请求成功
                //删除所有列表项
                displayedMeetings.clear();
                allMeetings.clear();
                // record_count must be a String: any other type throws ClassCastException, and a
                // null value fails at equals, both ending in the catch.
                String record_count = (String) JsonUtil.optJSONObject(json, "results").opt("record_count");
                HashMap<String, String> map = new HashMap<>();
                // Zero records shows one placeholder row through a local SimpleAdapter that binds
                // only name and content. allMeetings stays empty, so typing in the search box
                // drops the placeholder.
                if(record_count.equals("0")){//没有会议信息
                    map.put("name","无有效的会议信息");
                    map.put("content","（暂无会议信息）");
                    map.put("meeting_list_id" , "-999");
                    displayedMeetings.add(map);
                    SimpleAdapter adapter = new SimpleAdapter(this, displayedMeetings, R.layout.item_meeting_simple,
                            new String[]{"name", "content"}, new int[]{R.id.item_meeting_title, R.id.item_meeting_content});
                    meetingList.setAdapter(adapter);
                }else{
                    // Rebinds the MeetingAdapter field after a placeholder reply replaced it.
                    if (meetingList.getAdapter() != adapter) {
                        meetingList.setAdapter(adapter);
                    }
                    // indexMap maps column names to positions, and its size is the column count
                    // parseTable needs; a null table leaves both lists empty but still ends as a
                    // success.
                    HashMap<String, Integer> indexMap = ApiRequests.parseColumnIndexMap(result);
                    final String[][] table = ApiRequests.parseTable(indexMap.size(), result);
                    if (table != null) {
                        for (int i = 0; i < table.length; i++) {
                            // Each row map goes into both lists as the same object, so filtering
                            // and sorting move references and never copies.
                            map = new HashMap<>();
                            map.put("meeting_list_id",ApiRequests.getCell(indexMap, table, i, "meeting_list_id"));
                            map.put("name",ApiRequests.getCell(indexMap, table, i, "name"));
                            map.put("meeting_date", ApiRequests.getCell(indexMap, table, i, "meeting_date"));
                            map.put("beginTime", ApiRequests.getCell(indexMap, table, i, "beginTime"));
                            map.put("endTime", ApiRequests.getCell(indexMap, table, i, "endTime"));
                            map.put("content", ApiRequests.getCell(indexMap, table, i, "content"));
                            map.put("vote_status",ApiRequests.getCell(indexMap, table, i, "vote_status"));
                            map.put("meeting_status", ApiRequests.getCell(indexMap, table, i, "meeting_status"));
                            map.put("operator", ApiRequests.getCell(indexMap, table, i, "operator"));
                            map.put("qr_code", ApiRequests.getCell(indexMap, table, i, "qr_code"));
                            map.put("sign_beginTime",ApiRequests.getCell(indexMap, table, i, "sign_beginTime"));
                            map.put("sign_endTime",ApiRequests.getCell(indexMap, table, i, "sign_endTime"));
                            map.put("create_time",ApiRequests.getCell(indexMap, table, i, "create_time"));
                            map.put("meeting_place",ApiRequests.getCell(indexMap, table, i, "meeting_place"));
                            map.put("active_flag",ApiRequests.getCell(indexMap, table, i, "active_flag"));
                            map.put("operator_name",ApiRequests.getCell(indexMap, table, i, "operator_name"));
                            map.put("recorders",ApiRequests.getCell(indexMap, table, i, "recorders"));
                            map.put("dept",ApiRequests.getCell(indexMap, table, i, "dept"));
                            map.put("points",ApiRequests.getCell(indexMap, table, i, "points"));
                            map.put("is_sms",ApiRequests.getCell(indexMap, table, i, "is_sms"));
                            // The category columns sit in their own try, so a failure there is
                            // only logged and the row is still added.
                            try {
                                map.put("meeting_category",ApiRequests.getCell(indexMap, table, i, "meeting_category"));
                                map.put("meeting_category_id",ApiRequests.getCell(indexMap, table, i, "meeting_category_id"));
                            }catch (Exception e){e.printStackTrace();}
                            displayedMeetings.add(map);
                            allMeetings.add(map);
                        }
                    }

                }
                // Message 1 after a good reply stops the spinner, redraws and closes the dialog.
                message = new Message();
                message.what = 1;
            } else {
                // For a non-zero code, message 1 goes first to close the dialog and stop
                // refreshing, and then message 2 toasts the server's msg text.
                message = new Message();
                message.what = 1;
                handler.sendMessage(message);
                message = new Message();
                message.obj = json.getString("msg");
                message.what = 2;
            }
            handler.sendMessage(message);
        } catch (Exception ee) {
            // Any parse failure sends message 1 and then message 3 with a fixed text; rows added
            // before the failure stay in the lists.
            ee.printStackTrace();
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            Message message = new Message();
            message.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onError(int requestId, String message) {
        // Message 3 alone closes the dialog, stops refreshing and toasts the error text.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // refreshReceiver may already be gone after the close broadcast, so its removal is
        // guarded; closeReceiver is removed only here.
        try {
            unregisterReceiver(refreshReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        unregisterReceiver(closeReceiver);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        // Each header sorts displayedMeetings in place with its current flag, then flips the flag,
        // so the icon set shows the order just applied. The other headers get the default icon and
        // normal colour but keep their own flags. A later search change refills the list in server
        // order.
        switch (v.getId()) {
            case R.id.begin_time_sort: //开始时间排序
                Collections.sort(displayedMeetings, (objectA, objectB) -> compareByBeginTime(objectA, objectB));
                if(beginTimeAscending == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_desc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    beginTimeSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    beginTimeAscending = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_asc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    beginTimeSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    beginTimeAscending = 1;
                }
                //未选中任何排序方式
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_sort_default);//图标
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());//设置图标大小
                operatorSortView.setCompoundDrawables(null, null, drawable2, null);//设置右侧图标
                statusSortView.setCompoundDrawables(null, null, drawable2, null);//设置右侧图标
                createTimeSortView.setCompoundDrawables(null, null, drawable2, null);//设置右侧图标

                beginTimeSortView.setTextColor(getResources().getColor(R.color.highlight_text));//设置字体颜色
                operatorSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                statusSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                createTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                break;
            case R.id.operator_sort: //主持人排序
                Collections.sort(displayedMeetings, (objectA, objectB) -> compareByOperator(objectA, objectB));
                if(operatorAscending == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_desc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    operatorSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    operatorAscending = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_asc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    operatorSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    operatorAscending = 1;
                }
                //未选中任何排序方式
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_sort_default);//图标
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());//设置图标大小
                beginTimeSortView.setCompoundDrawables(null, null, drawable3, null);//设置右侧图标
                statusSortView.setCompoundDrawables(null, null, drawable3, null);//设置右侧图标
                createTimeSortView.setCompoundDrawables(null, null, drawable3, null);//设置右侧图标

                operatorSortView.setTextColor(getResources().getColor(R.color.highlight_text));//设置字体颜色
                beginTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                statusSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                createTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                break;
            case R.id.status_sort: //状态
                Collections.sort(displayedMeetings, (objectA, objectB) -> compareByStatus(objectA, objectB));
                if(statusAscending == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_desc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    statusSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    statusAscending = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_asc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    statusSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    statusAscending = 1;
                }
                //未选中任何排序方式
                Drawable drawable4 = getResources().getDrawable(R.drawable.ic_sort_default);//图标
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());//设置图标大小
                beginTimeSortView.setCompoundDrawables(null, null, drawable4, null);//设置右侧图标
                operatorSortView.setCompoundDrawables(null, null, drawable4, null);//设置右侧图标
                createTimeSortView.setCompoundDrawables(null, null, drawable4, null);//设置右侧图标

                statusSortView.setTextColor(getResources().getColor(R.color.highlight_text));//设置字体颜色
                beginTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                operatorSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                createTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                break;
            case R.id.create_time_sort: //创建时间排序
                Collections.sort(displayedMeetings, (objectA, objectB) -> compareByCreateTimeValue(objectA, objectB));
                if(createTimeAscending == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_desc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    createTimeSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    createTimeAscending = 0;
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_sort_asc);//图标
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置图标大小
                    createTimeSortView.setCompoundDrawables(null, null, drawable, null);//设置右侧图标
                    createTimeAscending = 1;
                }
                //未选中任何排序方式
                Drawable drawable5 = getResources().getDrawable(R.drawable.ic_sort_default);//图标
                drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());//设置图标大小
                beginTimeSortView.setCompoundDrawables(null, null, drawable5, null);//设置右侧图标
                operatorSortView.setCompoundDrawables(null, null, drawable5, null);//设置右侧图标
                statusSortView.setCompoundDrawables(null, null, drawable5, null);//设置右侧图标

                createTimeSortView.setTextColor(getResources().getColor(R.color.highlight_text));//设置字体颜色
                beginTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                operatorSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                statusSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));//设置字体颜色
                break;
            // Any view other than the four headers returns without redrawing.
            default:
                return;
        }
        adapter.notifyDataSetChanged();
    }
}
