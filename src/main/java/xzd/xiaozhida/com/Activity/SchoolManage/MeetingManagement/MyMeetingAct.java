/*
 * Shows the current user's meetings in a pull-to-refresh list that can be searched and sorted.
 * Tapping a row opens MeetingToSeeAct in a mode chosen from the meeting status and from whether
 * the user is its operator or one of its recorders. Loading starts only from a pull-to-refresh or
 * from the refresh broadcast; both call requestMeetings. onSuccess parses the reply into row maps
 * that it stores in both allMeetings and meetings, then posts to handler, which updates the views.
 * meetings is the list the adapter displays: filterMeetings rebuilds it from allMeetings, and the
 * sort views reorder it in place. A second broadcast unregisters the refresh receiver, so later
 * refresh broadcasts no longer reload the list.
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

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.JsonUtil;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.NetworkRequests;

import xzd.xiaozhida.com.Application.MyApplication;

import app.adapter.MeetingAdapter;
import xzd.xiaozhida.com.R;

public class MyMeetingAct extends StatusBarActivity implements View.OnClickListener, NetworkRequests.ResultCallback {
    /**
     * Rows the adapter shows, in display order. filterMeetings and the sort views change this list
     * in place, and item-click positions index into it. Each row map is the same instance that
     * allMeetings holds.
     */
    ArrayList<HashMap<String, String>> meetings = new ArrayList<HashMap<String, String>>();
    /**
     * Every row from the last successful load, in server order. filterMeetings copies from this
     * list, so sorting meetings leaves it unchanged.
     */
    ArrayList<HashMap<String, String>> allMeetings = new ArrayList<HashMap<String, String>>();
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    MyApplication app;
    MeetingAdapter adapter;

    TextView beginTimeSortView, createTimeSortView, statusSortView;
    /**
     * Sort direction for the next click on each sort view. 1 sorts descending (latest time or
     * highest status first) and 0 sorts ascending. Each click flips the value after it sorts.
     */
    int beginTimeOrder = 1, statusOrder = 1, createTimeOrder = 1;
    EditText searchInput;
    TextView clearSearchButton;


    /**
     * Keeps the rows whose name, begin time, content, operator name or create time contains the
     * keyword as a case-sensitive substring. For example, keyword "Plan" keeps a row named "Term
     * Plan Review" but not one named "term plan review".
     */
    private void filterMeetings(String keyword){
        // An empty or null keyword restores every loaded row. Because allMeetings keeps server
        // order, this also drops any sort the user applied.
        if(TextUtils.isEmpty(keyword)){
            this.meetings.clear();
            this.meetings.addAll(this.allMeetings);
        }
        else{
            this.meetings.clear();
            // Only the row fields are trimmed and the keyword is used as typed. A leading space in
            // the keyword can therefore match only a space inside a field.
            for(HashMap<String, String> meeting: this.allMeetings){
                String mName = meeting.get("name");
                String mDate = meeting.get("beginTime");
                String mContent = meeting.get("content");
                String mPresenter = meeting.get("operator_name");
                String mCreateDate = meeting.get("create_time"); // 会议创建时间
                if(
                        mName.trim().contains(keyword) ||
                                mDate.trim().contains(keyword) ||
                                mContent.trim().contains(keyword) ||
                                mPresenter.trim().contains(keyword) ||
                                mCreateDate.trim().contains(keyword)
                ){
                    this.meetings.add(meeting);
                }
            }
        }
        // Needed because the text watcher is attached in onCreate before the adapter is created.
        if(this.adapter != null){
            this.adapter.notifyDataSetChanged();
        }
    }


    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and callbacks post here to touch views. what 1 ends a load and marks the
     * begin-time sort view as descending. what 2 and 3 only stop the refresh indicator and redraw
     * the list.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swipeLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // 开始时间排序按钮显示为选中状态
                    Drawable rightd = getResources().getDrawable(R.drawable.ic_sort_desc);
                    // setCompoundDrawables draws only a drawable that has bounds, so the bounds
                    // are set to its minimum size first.
                    rightd.setBounds(0, 0, rightd.getMinimumWidth(), rightd.getMinimumHeight());
                    beginTimeSortView.setCompoundDrawables(null, null, rightd, null);
                    // Only the begin-time view's icon and color change here. The rows stay in
                    // server order, beginTimeOrder keeps its value, and the other two sort views
                    // keep whatever the last click gave them.
                    beginTimeSortView.setTextColor(getResources().getColor(R.color.highlight_text));
                    break;
                case 2:
                // what 2 falls through to the same handling as what 3.
                case 3:
                    swipeLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        app = (MyApplication) getApplicationContext();
        // 初始化排序控件
        this.beginTimeSortView = (TextView) findViewById(R.id.begin_time_sort);
        this.beginTimeSortView.setOnClickListener(this);
        this.statusSortView = (TextView) findViewById(R.id.status_sort);
        this.statusSortView.setOnClickListener(this);
        this.createTimeSortView = (TextView) findViewById(R.id.create_time_sort);
        this.createTimeSortView.setOnClickListener(this);
        // 搜索控件初始化
        this.searchInput = (EditText)findViewById(R.id.meeting_history_searchInput);
        this.clearSearchButton = (TextView)findViewById(R.id.meeting_history_clear);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke hides or shows the clear button by text length and then
                // re-filters from the full row list.
                clearSearchButton.setVisibility(searchInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
                filterMeetings(searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Enter only hides the keyboard; see onEnterKey.
        this.searchInput.setOnKeyListener(keyListener);
        this.clearSearchButton.setOnClickListener((view)-> clearSearch(view));
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) findViewById(R.id.swipe_target);
        adapter = new MeetingAdapter(this, meetings);
        // The adapter wraps the meetings list itself, so edits to that list appear after
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
        // 设置下拉刷新的监听
        swipeLayout.setOnRefreshListener(()-> reloadMeetings());
        // 设置列表项点击事件
        listView.setOnItemClickListener((parent, v, position, id)->onMeetingItemClick(parent, v, position, id));
        //开通刷新广播
        IntentFilter openAttendanceFilter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        // Registration happens during creation, before the hosting NewMeetingAct sends this
        // broadcast from its onResume. That broadcast triggers the first load, since onCreate
        // makes no request itself.
        registerReceiver(refreshReceiver, openAttendanceFilter);
        //开通关闭广播
        IntentFilter closeFilter = new IntentFilter("com.abc.android.CLASS_DESTROY");
        // closeReceiver responds by unregistering refreshReceiver, after which refresh broadcasts
        // no longer reload this list.
        registerReceiver(closeReceiver, closeFilter);
    }

    @Override
    protected void onDestroy() {
        // Wrapped because closeReceiver may already have unregistered refreshReceiver, and
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        try{
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // closeReceiver is unregistered only here, so this call expects it to still be registered.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Sends the get_teacher_meeting command for the current user with request id 1. The reply
     * arrives in onSuccess or onError, neither of which reads the id.
     */
    private void requestMeetings(){
        NetworkRequests.requestWithAutoLogin(
                "get_teacher_meeting",
                this, 1, this, true,
                ApiRequests.buildCmdRequest("get_teacher_meeting"),
                ApiRequests.buildJsonPairs(
                        "operator", app.getUserOrRedirect().getUserId(),
                        "user_type", "operator",
                        "version", "1"
                )
        );
    }

    /**
     * Consumes every Enter key event, both down and up because the action is not checked, and
     * hides the soft keyboard instead of letting the field handle the key. Other keys return false
     * so the field handles them normally.
     */
    private boolean onEnterKey(View v, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_ENTER) { // 修改回车键功能
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }
    private View.OnKeyListener keyListener = (view, i, keyEvent)->onEnterKey(view, i, keyEvent);

    // 比较两个会议的开始日期
    private int compareBeginTime(HashMap left, HashMap right){
        // Begin times are compared as strings, so the order is lexicographic and matches time
        // order only when every value shares one fixed-width format. With beginTimeOrder 1 the
        // arguments are swapped, which puts the greatest value first.
        if(beginTimeOrder == 1){
            return ((String)right.get("beginTime")).compareTo((String)left.get("beginTime"));
        }
        else{
            return ((String)left.get("beginTime")).compareTo((String)right.get("beginTime"));
        }
    }

    // 比较两个会议的状态
    private int compareStatus(HashMap left, HashMap right){
        // With statusOrder 1 the result is right minus left, so higher status comes first. For
        // example, left "2" and right "3" give 3 - 2 = 1, which places the "3" row before the "2"
        // row. A missing or non-numeric status makes parseInt throw out of the sort.
        if(statusOrder == 1){
            return Integer.parseInt((String)right.get("meeting_status")) - Integer.parseInt((String)left.get("meeting_status"));
        }
        else{
            return Integer.parseInt((String)left.get("meeting_status")) - Integer.parseInt((String)right.get("meeting_status"));
        }
    }

    // 比较两个会议的创建时间
    private int compareCreateTime(HashMap left, HashMap right){
        // Same string comparison and direction rule as compareBeginTime, applied to create_time.
        if(createTimeOrder == 1){
            return ((String)right.get("create_time")).compareTo((String)left.get("create_time"));
        }
        else{
            return ((String)left.get("create_time")).compareTo((String)right.get("create_time"));
        }
    }

    // 清除搜索内容
    private void clearSearch(View v){
        // setText fires the text watcher, which hides the button and restores the full list. The
        // following call repeats that filter with the empty text.
        this.searchInput.setText("");
        this.filterMeetings(this.searchInput.getText().toString());
    }

    // 刷新会议列表
    private void reloadMeetings(){
        // Both lists are emptied before the request, so onSuccess appends into empty lists. If the
        // request fails, the lists stay empty until the next load.
        meetings.clear();
        allMeetings.clear();
        requestMeetings();
    }

    // 会议列表项点击事件
    private void onMeetingItemClick(AdapterView<?> parent, View v, int position, long id){
        // The placeholder row shown when there are no meetings carries id -999, and tapping it
        // does nothing.
        if (!Objects.equals(meetings.get(position).get("meeting_list_id"), "-999")) {
            // Status "2": the operator or a recorder gets type 0, and everyone else gets type 1.
            if (Objects.equals(meetings.get(position).get("meeting_status"), "2")) {
                // 发起人或记录人员 type=0，其他 type=1
                boolean hasOperatorPermission = Objects.equals(meetings.get(position).get("operator"), app.getUserOrRedirect().getUserId());
                String recorders = meetings.get(position).get("recorders");
                // recorders is read as a JSON array of objects with user_id. If it fails to parse,
                // or an element lacks user_id, the exception is logged and any match found so far
                // still counts.
                try{
                    JSONArray recordersArray = new JSONArray(recorders);
                    for(int i = 0; i < recordersArray.length(); i++){
                        if(recordersArray.getJSONObject(i).getString("user_id").equals(app.getUserOrRedirect().getUserId())){
                            hasOperatorPermission = true;
                        }
                    }
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }
                // Both branches attach the same MeetingInfo built from the tapped row; only the
                // type extra differs.
                Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                intent.putExtra("act", "0");
                if (hasOperatorPermission) {
                    intent.putExtra("type", "0");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.loadFromMap(meetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                } else {
                    intent.putExtra("type", "1");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.loadFromMap(meetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
            else if (Objects.equals(meetings.get(position).get("meeting_status"), "3")) {
                Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                intent.putExtra("act", "0");
                intent.putExtra("type", "2");
                MeetingInfo meetingInfo = new MeetingInfo();
                meetingInfo.loadFromMap(meetings.get(position));
                Bundle bundle = new Bundle();
                bundle.putSerializable("meeting", meetingInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else {
                // 发起人或记录人员 type=3，其他 type=4
                boolean hasOperatorPermission = Objects.equals(meetings.get(position).get("operator"), app.getUserOrRedirect().getUserId());
                String recorders = meetings.get(position).get("recorders");
                try{
                    JSONArray recordersArray = new JSONArray(recorders);
                    for(int i = 0; i < recordersArray.length(); i++){
                        if(recordersArray.getJSONObject(i).getString("user_id").equals(app.getUserOrRedirect().getUserId())){
                            hasOperatorPermission = true;
                        }
                    }
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }
                Intent intent = new Intent(MyMeetingAct.this, MeetingToSeeAct.class);
                intent.putExtra("act", "0");
                if (hasOperatorPermission) {
                    intent.putExtra("type", "3");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.loadFromMap(meetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                } else {
                    intent.putExtra("type", "4");
                    MeetingInfo meetingInfo = new MeetingInfo();
                    meetingInfo.loadFromMap(meetings.get(position));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("meeting", meetingInfo);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Parses the server reply into rows and always ends by posting to handler. The normal path
     * posts what 1; a server error or a parse failure posts what 1 followed by a second message.
     */
    @Override
    public void onSuccess(int requestId, String result){
        try{
            // An empty reply posts what 2 and calls finish(), but execution continues. new
            // JSONObject on the empty string then throws, so the catch block also posts what 1 and
            // what 3.
            if(result.length() == 0){
                Message msg = new Message();
                msg.obj = "会议信息读取失败!";
                msg.what = 2;
                handler.sendMessage(msg);
                this.finish();
            }
            JSONObject jo = new JSONObject(result);
            if(jo.getString("code").equals("0")){
                // Only meetings is cleared here. allMeetings is cleared by reloadMeetings or
                // refreshReceiver before each request, so rows are not appended twice.
                meetings.clear();
                JSONObject results = JsonUtil.optJSONObject(jo, "results");
                // record_count is cast to String, so a non-string JSON value throws and takes the
                // catch path.
                String iCount = (String) results.opt("record_count");
                HashMap<String, String> meetingItem = new HashMap<String, String>();
                // With no records, a single placeholder row is shown through a SimpleAdapter that
                // replaces the meeting adapter. The placeholder goes only into meetings, so
                // clearing a search afterwards copies the empty allMeetings and removes it.
                if(iCount.equals("0")){
                    meetingItem.put("name", "无有效的会议信息");
                    meetingItem.put("content", "（暂无会议信息）");
                    meetingItem.put("meeting_list_id", "-999");
                    meetings.add(meetingItem);
                    SimpleAdapter sa = new SimpleAdapter(this, meetings, R.layout.item_meeting_simple,
                            new String[] { "name", "content" },
                            new int[] { R.id.item_meeting_title, R.id.item_meeting_content });
                    listView.setAdapter(sa);
                }
                else{
                    // Puts the meeting adapter back if an earlier empty reply had swapped in the
                    // placeholder adapter.
                    if(listView.getAdapter() != adapter){
                        listView.setAdapter(adapter);
                    }
                    // Each cellData row becomes a map keyed by column name, with each cell located
                    // through columnIndexMap. A null cellData adds no rows, but what 1 is still
                    // posted.
                    HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(result);
                    String[][] cellData = ApiRequests.parseTable(columnIndexMap.size(), result);
                    if(cellData != null){
                        for (int i = 0; i < cellData.length; i++) {
                            meetingItem = new HashMap<String, String>();
                            meetingItem.put("meeting_list_id", ApiRequests.getCell(columnIndexMap, cellData, i, "meeting_list_id"));
                            meetingItem.put("name", ApiRequests.getCell(columnIndexMap, cellData, i, "name"));
                            meetingItem.put("meeting_date", ApiRequests.getCell(columnIndexMap, cellData, i, "meeting_date"));
                            meetingItem.put("beginTime", ApiRequests.getCell(columnIndexMap, cellData, i, "beginTime"));
                            meetingItem.put("endTime", ApiRequests.getCell(columnIndexMap, cellData, i, "endTime"));
                            meetingItem.put("content", ApiRequests.getCell(columnIndexMap, cellData, i, "content"));
                            meetingItem.put("vote_status", ApiRequests.getCell(columnIndexMap, cellData, i, "vote_status"));
                            meetingItem.put("meeting_status", ApiRequests.getCell(columnIndexMap, cellData, i, "meeting_status"));
                            meetingItem.put("operator", ApiRequests.getCell(columnIndexMap, cellData, i, "operator"));
                            meetingItem.put("qr_code", ApiRequests.getCell(columnIndexMap, cellData, i, "qr_code"));
                            meetingItem.put("sign_beginTime", ApiRequests.getCell(columnIndexMap, cellData, i, "sign_beginTime"));
                            meetingItem.put("sign_endTime", ApiRequests.getCell(columnIndexMap, cellData, i, "sign_endTime"));
                            meetingItem.put("create_time", ApiRequests.getCell(columnIndexMap, cellData, i, "create_time"));
                            meetingItem.put("meeting_place", ApiRequests.getCell(columnIndexMap, cellData, i, "meeting_place"));
                            meetingItem.put("active_flag", ApiRequests.getCell(columnIndexMap, cellData, i, "active_flag"));
                            meetingItem.put("operator_name", ApiRequests.getCell(columnIndexMap, cellData, i, "operator_name"));
                            meetingItem.put("recorders", ApiRequests.getCell(columnIndexMap, cellData, i, "recorders"));
                            meetingItem.put("dept", ApiRequests.getCell(columnIndexMap, cellData, i, "dept"));
                            meetingItem.put("points", ApiRequests.getCell(columnIndexMap, cellData, i, "points"));
                            meetingItem.put("is_sms", ApiRequests.getCell(columnIndexMap, cellData, i, "is_sms"));
                            // An exception from these two lookups is logged and the row is still
                            // added. It then lacks the category fields, or has only the first if
                            // the second lookup fails.
                            try{
                                meetingItem.put("meeting_category", ApiRequests.getCell(columnIndexMap, cellData, i, "meeting_category"));//meeting_category  会议类别名称
                                meetingItem.put("meeting_category_id", ApiRequests.getCell(columnIndexMap, cellData, i, "meeting_category_id"));//meeting_category_id  会议类别
                            }
                            catch(Exception ee){
                                ee.printStackTrace();
                            }
                            // The same map goes into both lists, so the two lists share row
                            // objects.
                            meetings.add(meetingItem);
                            allMeetings.add(meetingItem);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
            else{
                // For a non-zero code, meetings is left as it was. The handler gets what 1, then
                // what 2 carrying the server's msg.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                msg = new Message();
                msg.obj = jo.getString("msg");
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
        catch(Exception ee){
            // Any exception while parsing lands here, after some rows may already have been added
            // to both lists.
            ee.printStackTrace();
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            msg = new Message();
            msg.obj = "会议列表获取失败,请重试或联系维护人员进行反馈!";
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * A failed request posts what 3, which stops the refresh indicator and redraws the list.
     */
    @Override
    public void onError(int requestId, String message){
        Message msg = new Message();
        msg.what = 3;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Each sort view sorts meetings by its key in the current direction, then flips the direction,
     * shows the desc or asc icon for the order just applied, and resets the other two views to the
     * default icon and normal color. For example, the first create-time click sorts newest first,
     * shows desc and sets createTimeOrder to 0, so the next click sorts oldest first.
     */
    public void onClick(View v){
        switch(v.getId()){
            // 按发起时间排序
            case R.id.create_time_sort: {
                Collections.sort(meetings, (HashMap lhs, HashMap rhs)->compareCreateTime(lhs, rhs));
                if(this.createTimeOrder == 1){
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort_desc);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    this.createTimeSortView.setCompoundDrawables(null, null, img, null);
                    this.createTimeOrder = 0;
                }
                else{
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort_asc);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    this.createTimeSortView.setCompoundDrawables(null, null, img, null);
                    this.createTimeOrder = 1;
                }
                // 补齐其他两个按钮
                Drawable img = getResources().getDrawable(R.drawable.ic_sort_default);
                // One drawable instance is set on both of the other views, so they share the same
                // bounds.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                this.beginTimeSortView.setCompoundDrawables(null, null, img, null);
                this.statusSortView.setCompoundDrawables(null, null, img, null);
                // 设置当前文字颜色
                this.createTimeSortView.setTextColor(getResources().getColor(R.color.highlight_text));
                // 清除另外两个的文字颜色
                this.beginTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                this.statusSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                break;
            }
            // 按会议开始时间排序
            case R.id.begin_time_sort: {
                Collections.sort(meetings, (HashMap lhs, HashMap rhs)->compareBeginTime(lhs, rhs));
                if(this.beginTimeOrder == 1){
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort_desc);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    this.beginTimeSortView.setCompoundDrawables(null, null, img, null);
                    this.beginTimeOrder = 0;
                }
                else{
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort_asc);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    this.beginTimeSortView.setCompoundDrawables(null, null, img, null);
                    this.beginTimeOrder = 1;
                }
                // 补齐其他两个按钮
                Drawable img = getResources().getDrawable(R.drawable.ic_sort_default);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                this.createTimeSortView.setCompoundDrawables(null, null, img, null);
                this.statusSortView.setCompoundDrawables(null, null, img, null);
                // 设置当前文字颜色
                this.beginTimeSortView.setTextColor(getResources().getColor(R.color.highlight_text));
                // 清除另外两个的文字颜色
                this.createTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                this.statusSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                break;
            }
            // 按会议状态排序
            case R.id.status_sort: {
                Collections.sort(meetings, (HashMap lhs, HashMap rhs)->compareStatus(lhs, rhs));
                if(this.statusOrder == 1){
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort_desc);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    this.statusSortView.setCompoundDrawables(null, null, img, null);
                    this.statusOrder = 0;
                }
                else{
                    Drawable img = getResources().getDrawable(R.drawable.ic_sort_asc);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    this.statusSortView.setCompoundDrawables(null, null, img, null);
                    this.statusOrder = 1;
                }
                // 补齐其他两个按钮
                Drawable img = getResources().getDrawable(R.drawable.ic_sort_default);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                this.beginTimeSortView.setCompoundDrawables(null, null, img, null);
                this.createTimeSortView.setCompoundDrawables(null, null, img, null);
                // 设置当前文字颜色
                this.statusSortView.setTextColor(getResources().getColor(R.color.highlight_text));
                // 清除另外两个的文字颜色
                this.beginTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                this.createTimeSortView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                break;
            }
            // Clicks from any other view return here, before the list is redrawn.
            default:
                return;
        }
        // 通知列表数据已经更新渲染
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the close broadcast that NewMeetingAct sends from its onDestroy; it stops this list
     * from reloading on later refresh broadcasts.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            try{
                // Wrapped because a repeated close broadcast would unregister an
                // already-unregistered receiver, which throws.
                MyMeetingAct.this.unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reloads on each refresh broadcast. Only allMeetings is cleared first; meetings is cleared by
     * onSuccess on a code "0" reply, so the old rows stay visible until then, and no refresh
     * indicator is shown.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            allMeetings.clear();
            requestMeetings();
        }
    };
}
