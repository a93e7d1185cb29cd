/*
 * Manual sign-in screen for one meeting: it loads the meeting's attendees, shows them in a grid,
 * and lets the operator change each person's sign-in status on the server. loadPeople fills
 * allList, displayList and the late, absent and leave buckets, then posts message 0 to the
 * handler, which builds the adapter and the side-panel counts. Grid taps either open a status
 * dialog (filterStatus 0) or apply the status chosen by a red tab. A successful reply updates the
 * shared person map and moves it between buckets. The search box rebuilds displayList from
 * allList, and the side panel slides between a narrow and a wide layout with short or long count
 * labels.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.adapter.SignInAdapter;
import app.dialog.MeetingSignStatusDialog;
import app.http.ScalarApiClient;
import model.MeetingInfo;
import app.util.ApiRequests;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

/**
 * （补签到）
 */
public class ManuallySignAct extends BaseAct implements View.OnClickListener{
    /**
     * Tab views: tabAll and tabSigned pick the adapter mode, while tabLate, tabLeave and tabAbsent
     * pick the status applied on a direct tap. btnSignAll signs in everyone still at status "0".
     */
    TextView tabAll, tabSigned, tabLate, tabLeave, tabAbsent, btnSignAll;
    GridView gridView;
    /**
     * Replaced with a new SignInAdapter whenever the load finishes or the All/Signed tab changes,
     * and always built over the same displayList instance, so notifyDataSetChanged is enough after
     * displayList is edited in place.
     */
    SignInAdapter adapter;
    EditText searchEdit;
    /**
     * Forwards key events from searchEdit to onEnterKey; it is attached at the end of onCreate.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> onEnterKey(v, keyCode, event);

    ArrayList<HashMap<String, String>> displayList = new ArrayList<>(); // 当前显示的数据（根据搜索变化）
    ArrayList<HashMap<String, String>> allList = new ArrayList<>(); // 所有人员的完整列表
    /**
     * Buckets for status "2" (late), "4" (absent) and "5" (leave); they hold the same map objects
     * as allList. Statuses 0, 1 and 3 are kept in no bucket, so their sizes give the panel counts
     * directly.
     */
    ArrayList<HashMap<String, String>> lateList = new ArrayList<>();
    ArrayList<HashMap<String,String>> absentList = new ArrayList<>();
    ArrayList<HashMap<String,String>> leaveList = new ArrayList<>();

    /**
     * Built from the "meeting" intent extra in onCreate; only its "meeting_list_id" entry is read,
     * as the meeting key in every request.
     */
    HashMap<String,String> meetingInfo;
    boolean showAll = true; // 传给适配器的模式标志
    int    filterStatus = 0;        // 0=弹窗选择，2=迟到，4=旷会，5=请假
    LinearLayout sidePanel;
    TextView     totalText, lateText, absentText, leaveText;
    ImageView    btnToggle;
    /**
     * 0 means collapsed and 1 means expanded; togglePanel flips it after starting the matching
     * animation.
     */
    int          isPanelOpen = 0;
    /**
     * Screen width in pixels, read once in onCreate; all panel widths and margins are fractions of
     * it, e.g. 1080 gives a collapsed width of 108 at margin 972.
     */
    int          screenWidth;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity (the main
     * thread), so work done here may touch views. Message 0 means the load succeeded; message 1
     * carries an error text in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 0 runs once the lists are filled. The counts use the short one-character labels
            // because the panel starts collapsed in onCreate.
            switch (msg.what) {
                case 0:
                    // 加载成功，displayList 已被填充
                    adapter = new SignInAdapter(ManuallySignAct.this, displayList, showAll);
                    gridView.setAdapter(adapter);
                    totalText.setText("总\n" + allList.size());
                    lateText.setText("迟\n" + lateList.size());
                    absentText.setText("旷\n" + absentList.size());
                    leaveText.setText("假\n" + leaveList.size());
                    break;
                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(ManuallySignAct.this, err, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Rebuilds displayList from allList on every text change, so the grid positions used by taps
     * and by sign-all always index the filtered list.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void filterList(String keyword) {
        // An empty or null keyword restores the full list in allList order.
        if (TextUtils.isEmpty(keyword)) {
            // 空关键词：显示所有数据
            displayList.clear();
            displayList.addAll(allList);
        } else {
            // 有关键词：过滤 allList
            displayList.clear();
            // A person matches when the keyword is contained in their name or in the label of
            // their status. For example, "迟" matches anyone with status "2", because that status
            // maps to "迟到".
            for (HashMap<String, String> item : allList) {
                String name = item.get("teacher_name");
                String status = item.get("sign_in_status");
                // Starts empty, so a status outside 0–5 gets no label and can only match through
                // the name.
                String statusText = "";
                switch (status) {
                    case "0": statusText = "未签到"; break;
                    case "1": statusText = "已签到"; break;
                    case "2": statusText = "迟到"; break;
                    case "3": statusText = "早退"; break;
                    case "4": statusText = "旷会"; break;
                    case "5": statusText = "请假"; break;
                }
                if (name.trim().contains(keyword) || statusText.trim().contains(keyword)) {
                    displayList.add(item);
                }
            }
        }
        // The adapter is null until the first load finishes; before that, only the list contents
        // change.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 绑定 XML 中的控件到成员变量
     */
    private void bindViews() {
        // 标签按钮
        tabAll    = findViewById(R.id.tabAll);
        // Each tab and btnSignAll share the activity's onClick, which branches on the view id.
        tabSigned = findViewById(R.id.tabSigned);
        tabLate   = findViewById(R.id.tabLate);
        tabLeave  = findViewById(R.id.tabLeave);
        tabAbsent = findViewById(R.id.tabAbsent);
        tabAll.setOnClickListener(this);
        tabSigned.setOnClickListener(this);
        tabLate.setOnClickListener(this);
        tabLeave.setOnClickListener(this);
        tabAbsent.setOnClickListener(this);
        // 全部签到按钮
        btnSignAll = findViewById(R.id.btnSignAll);
        btnSignAll.setOnClickListener(this);
        // 人员网格
        gridView = findViewById(R.id.gridView);
        // The grid uses position only, and that position indexes displayList.
        gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
    }

    /**
     * 加载人员列表（从服务器获取数据并填充 displayList）
     */
    private void loadPeople() {
        // The request carries the command name plus a meeting_list_id condition. buildSignedBody
        // produces the signature sent alongside the JSON body and the current time stamp.
        org.json.JSONObject cmd = ApiRequests.buildCmdRequest("get_meeting_people");
        org.json.JSONObject cond = ApiRequests.buildJsonPairs("meeting_list_id", meetingInfo.get("meeting_list_id"));
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, cond));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, cond).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable e) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        // A non-"0" code or any exception while parsing is reported through
                        // handler message 1. In those cases message 0 is not sent, so the adapter
                        // stays unset.
                        String json = response.body();
                        try {
                            org.json.JSONObject res = new org.json.JSONObject(json);
                            if (res.getString("code").equals("0")) {
                                // parseColumnIndexMap maps column names to positions. Its size
                                // gives the column count that parseTable uses to split the rows,
                                // and getCell then reads a field of row i by name.
                                HashMap<String, Integer> index = ApiRequests.parseColumnIndexMap(json);
                                String[][] data = ApiRequests.parseTable(index.size(), json);
                                // An empty or missing table still falls through to message 0, so
                                // the grid is created empty and every count shows 0.
                                if (data != null && data.length != 0) {
                                    for (int i = 0; i < data.length; i++) {
                                        HashMap<String, String> item = new HashMap<>();
                                        item.put("user_id", ApiRequests.getCell(index, data, i, "user_id"));
                                        item.put("sign_in_date", ApiRequests.getCell(index, data, i, "sign_in_date"));
                                        item.put("mobile_number", ApiRequests.getCell(index, data, i, "mobile_number"));
                                        item.put("teacher_name", ApiRequests.getCell(index, data, i, "teacher_name"));
                                        item.put("teacher_id", ApiRequests.getCell(index, data, i, "teacher_id"));
                                        item.put("sign_in_status", ApiRequests.getCell(index, data, i, "sign_in_status"));
                                        // The same map object goes into displayList, allList and
                                        // at most one status bucket. Changing its "sign_in_status"
                                        // later is therefore seen in every list that holds it.
                                        displayList.add(item);
                                        allList.add(item);
                                        // Only statuses 2, 4 and 5 are bucketed; 0, 1 and 3 are
                                        // counted only in allList.
                                        switch (ApiRequests.getCell(index, data, i, "sign_in_status")){
                                            case "2":
                                                lateList.add(item);
                                                break;
                                            case "4":
                                                absentList.add(item);
                                                break;
                                            case "5":
                                                leaveList.add(item);
                                                break;
                                        }
                                    }
                                }
                                // The handler builds the adapter only after all rows are added, so
                                // the grid never shows a half-filled list from this load.
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = res.getString("msg");
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Exceptions from JSON parsing, missing keys or the table helpers all
                            // land here and are shown as a long toast.
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Update step of expandPanel. Each frame, the panel gets the wide width (screenWidth / 6) with
     * the animated value as its left margin. The panel moves by changing its layout, not by a view
     * transform.
     */
    private void applyPanelOffset(ValueAnimator animation) {
        int margin = (int) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, 0, 0);
        sidePanel.setLayoutParams(params);
    }

    /**
     * Sends the status picked in the dialog for displayList[position]. A successful reply updates
     * the person's map and moves it from the bucket of its old status to the bucket of the new
     * one.
     */
    private void updateSignStatus(int position, int newStatus) {
        // A choice of -1 returns at once without any request.
        if (newStatus == -1) {
            return;
        }
        // Choosing the status the person already has sends nothing. The comparison is on strings,
        // so newStatus is turned into text first.
        if (!Objects.equals(displayList.get(position).get("sign_in_status"), newStatus+"")) {
            // Read before the request because the map is changed on success. The parsed value must
            // be an integer string, or parseInt throws before anything is sent.
            int oldStatus = Integer.parseInt(displayList.get(position).get("sign_in_status"));
            // Keeping this map object, not the position, means the reply updates the right person
            // even if a search has rebuilt displayList meanwhile.
            final HashMap<String, String> person = displayList.get(position);
            // 1. 构造接口参数
            org.json.JSONObject cmd = ApiRequests.buildCmdRequest("meeting_sign");
            org.json.JSONObject cond = ApiRequests.buildJsonPairs(
                    "user_id", displayList.get(position).get("user_id"),
                    "meeting_list_id", meetingInfo.get("meeting_list_id"),
                    "sign_in_status", newStatus+"",
                    "operator", application.getUserInfo().getUserId()
            );
            // The same command and condition are used for the signature and for the posted body,
            // so the signature matches what is sent.
            String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, cond));
            // 2. 调用后端
            ScalarApiClient.getInstance().getApi()
                    .postSigned(ApiRequests.addCondition(cmd, cond).toString(), ApiRequests.currentDateTime(), sign)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                            String json = response.body();
                            try {
                                org.json.JSONObject res = new org.json.JSONObject(json);
                                // Only code "0" changes local state; any other code shows the
                                // server's "msg" and leaves lists and counts unchanged.
                                if (res.getString("code").equals("0")) {
                                    //修改显示名单
                                    person.put("sign_in_status", newStatus + "");
                                    adapter.notifyDataSetChanged();
                                    //修改状态数组
                                    switch (oldStatus){
                                        // Removes only the first entry with the same user_id from
                                        // the old bucket. For example, moving from 4 to 2 takes
                                        // the person out of absentList and appends them to
                                        // lateList, so the late count rises by one and the absent
                                        // count falls by one.
                                        case 4:
                                            for (int i=0;i<absentList.size();i++){
                                                if (Objects.equals(absentList.get(i).get("user_id"), person.get("user_id"))) {
                                                    absentList.remove(i);
                                                    break;
                                                }
                                            }
                                            break;
                                        case 5:
                                            for (int i2 = 0; i2 < leaveList.size(); i2++) {
                                                if (Objects.equals(leaveList.get(i2).get("user_id"), person.get("user_id"))) {
                                                    leaveList.remove(i2);
                                                    break;
                                                }
                                            }
                                            break;
                                        case 2:
                                            for (int i3=0;i3<lateList.size();i3++){
                                                if (Objects.equals(lateList.get(i3).get("user_id"), person.get("user_id"))) {
                                                    lateList.remove(i3);
                                                    break;
                                                }
                                            }
                                            break;
                                    }
                                    // The new status 0, 1 or 3 adds the person to no bucket, so
                                    // for example 5 → 1 only lowers the leave count.
                                    switch (newStatus){
                                        case 4:
                                            absentList.add(person);
                                            break;
                                        case 5:
                                            leaveList.add(person);
                                            break;
                                        case 2:
                                            lateList.add(person);
                                            break;
                                    }
                                } else {
                                    Toast.makeText(ManuallySignAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                                // The counts are refreshed even after a rejected reply. The label
                                // style follows the panel width: screenWidth / 10 is the collapsed
                                // width set by collapsePanel and onCreate, giving short labels,
                                // while any other width (the expanded screenWidth / 6) gives the
                                // long ones.
                                if (sidePanel.getWidth()==screenWidth/10){
                                    lateText.setText("迟\n" + lateList.size());
                                    absentText.setText("旷\n" + absentList.size());
                                    leaveText.setText("假\n" + leaveList.size());
                                }else{
                                    lateText.setText("迟到\n" + lateList.size());
                                    absentText.setText("旷会\n" + absentList.size());
                                    leaveText.setText("请假\n" + leaveList.size());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ManuallySignAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            Toast.makeText(ManuallySignAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * With no status tab chosen, a tap asks for the status in a dialog; otherwise it applies
     * filterStatus directly, following the same steps as updateSignStatus.
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filterStatus == 0) {
            // 未选定状态：弹出选择面板
            MeetingSignStatusDialog dlg = new MeetingSignStatusDialog(this, displayList.get(position).get("teacher_name"));
            dlg.show();
            dlg.setOnChoiceListener(selectedStatus -> updateSignStatus(position, selectedStatus));
        } else {
            // A tap on someone who already has the tab's status sends nothing.
            if (!Objects.equals(displayList.get(position).get("sign_in_status"), filterStatus+"")) {
                int oldStatus = Integer.parseInt(displayList.get(position).get("sign_in_status"));
                final HashMap<String, String> person = displayList.get(position);
                // 1. 构造接口参数
                org.json.JSONObject cmd = ApiRequests.buildCmdRequest("meeting_sign");
                org.json.JSONObject cond = ApiRequests.buildJsonPairs(
                        "user_id", displayList.get(position).get("user_id"),
                        "meeting_list_id", meetingInfo.get("meeting_list_id"),
                        "sign_in_status", filterStatus+"",
                        "operator", application.getUserInfo().getUserId()
                );
                String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, cond));
                // 2. 调用后端
                ScalarApiClient.getInstance().getApi()
                        .postSigned(ApiRequests.addCondition(cmd, cond).toString(), ApiRequests.currentDateTime(), sign)
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                                String json = response.body();
                                try {
                                    org.json.JSONObject res = new org.json.JSONObject(json);
                                    if (res.getString("code").equals("0")) {
                                        //修改显示名单
                                        person.put("sign_in_status", filterStatus + "");
                                        adapter.notifyDataSetChanged();
                                        //修改状态数组
                                        switch (oldStatus){
                                            case 2:
                                                for (int i=0;i<lateList.size();i++){
                                                    if (Objects.equals(lateList.get(i).get("user_id"), person.get("user_id"))) {
                                                        lateList.remove(i);
                                                        break;
                                                    }
                                                }
                                                break;
                                            case 4:
                                                for (int i2=0;i2<absentList.size();i2++){
                                                    if (Objects.equals(absentList.get(i2).get("user_id"), person.get("user_id"))) {
                                                        absentList.remove(i2);
                                                        break;
                                                    }
                                                }
                                                break;
                                            case 5:
                                                for (int i3=0;i3<leaveList.size();i3++){
                                                    if (Objects.equals(leaveList.get(i3).get("user_id"), person.get("user_id"))) {
                                                        leaveList.remove(i3);
                                                        break;
                                                    }
                                                }
                                                break;
                                        }
                                        // The target bucket is always one of late, absent or
                                        // leave, because filterStatus is only ever set to 2, 4 or
                                        // 5 by the tabs.
                                        switch (filterStatus){
                                            case 2:
                                                lateList.add(person);
                                                break;
                                            case 4:
                                                absentList.add(person);
                                                break;
                                            case 5:
                                                leaveList.add(person);
                                                break;
                                        }
                                    } else {
                                        Toast.makeText(ManuallySignAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                    // Same width test as in updateSignStatus: short labels while
                                    // the panel is collapsed, long labels otherwise.
                                    if (sidePanel.getWidth()==screenWidth/10){
                                        lateText.setText("迟\n" + lateList.size());
                                        absentText.setText("旷\n" + absentList.size());
                                        leaveText.setText("假\n" + leaveList.size());
                                    }else{
                                        lateText.setText("迟到\n" + lateList.size());
                                        absentText.setText("旷会\n" + absentList.size());
                                        leaveText.setText("请假\n" + leaveList.size());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(ManuallySignAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                                Toast.makeText(ManuallySignAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }

    /**
     * 软键盘回车事件处理
     * @param v      输入框
     * @param keyCode 触发按键
     * @param event  KeyEvent
     * @return true 表示已经消费，false 继续传递
     */
    private boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        // Handles any ENTER event, key down and key up alike, by closing the soft keyboard.
        // Returning true keeps the Enter key from reaching the EditText.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow is only called when the input method reports itself active.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }


    /**
     * Starts the animation for the current state and flips isPanelOpen immediately, without
     * waiting for the animation to end.
     */
    private void togglePanel(View v) {
        if (isPanelOpen == 0) {
            expandPanel(sidePanel);
            isPanelOpen = 1;
        } else {
            collapsePanel(sidePanel);
            isPanelOpen = 0;
        }
    }
    /**
     * Public with a View argument so it can be used as a click handler, for example from the
     * layout; it just closes the screen.
     */
    public void back(View v){
        finish();
    }
    /**
     * Slides the panel right by screenWidth / 15 with a view animation, then snaps it back to the
     * collapsed layout. With a width of 1080, it moves 72 px over 500 ms and then gets width 108
     * at margin 972.
     */
    public void collapsePanel(final View view) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, (screenWidth / 15), 0.0f, 0.0f);
        animation.setDuration(500);// 设置动画持续时间
        animation.setAnimationListener(new Animation.AnimationListener() {
            // The short labels and the left arrow are set when the slide starts, so they already
            // fit the narrow width the panel ends with.
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationStart(Animation animation) {
                totalText.setText("总\n" + allList.size());
                lateText.setText("迟\n" + lateList.size());
                absentText.setText("旷\n" + absentList.size());
                leaveText.setText("假\n" + leaveList.size());
                btnToggle.setImageResource(R.drawable.left_arrow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束时设置侧栏的最终位置
                RelativeLayout.LayoutParams finalParams = new RelativeLayout.LayoutParams(screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 1080 / 10 * 9 = 972 for a width of 1080, so the 108-wide panel ends at the right
                // screen edge. Integer division happens before the multiply.
                finalParams.setMargins(screenWidth / 10 * 9, 0, 0, 0);
                // Clears the finished translation before applying the final layout, so the 72 px
                // animated offset is not added on top of the new margin.
                sidePanel.clearAnimation();
                sidePanel.setLayoutParams(finalParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A TranslateAnimation only moves the drawing; the real layout change happens in
        // onAnimationEnd.
        view.startAnimation(animation);
    }

    /**
     * Widens the panel to screenWidth / 6 and moves its left margin from the collapsed value to
     * screenWidth / 6 * 5. With a width of 1080, the margin goes from 972 to 900 and the width to
     * 180, so the right edge stays at 1080.
     */
    public void expandPanel(final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(screenWidth / 10 * 9, screenWidth / 6 * 5);
        animator.setDuration(500);

        // Called each frame; applyPanelOffset sets both the wide width and the current margin.
        animator.addUpdateListener(animation -> {
            // 按当前动画值更新侧栏位置
            applyPanelOffset(animation);
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }


            // The long labels and the right arrow are only set when the expansion ends, so the
            // short labels stay during the 500 ms slide.
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationEnd(Animator animation) {
                totalText.setText("总人数\n" + allList.size());
                lateText.setText("迟到\n" + lateList.size());
                absentText.setText("旷会\n" + absentList.size());
                leaveText.setText("请假\n" + leaveList.size());
                btnToggle.setImageResource(R.drawable.right_arrow);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }
    /**
     * One handler for all tabs and the sign-all button; it branches on the view id.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        // The All and Signed tabs only change the adapter mode and their own styles; they leave
        // filterStatus and the status tabs as they are.
        int id = v.getId();
        if (id == R.id.tabAll) {
            showAll = true;
            // A new adapter over the same displayList, so the current search filter is kept.
            adapter = new SignInAdapter(this, displayList, true);
            gridView.setAdapter(adapter);
            tabAll.setBackgroundResource(R.drawable.shape_left_radius_green);
            tabSigned.setBackgroundResource(R.drawable.shape_un_select);
            tabAll.setTextColor(getResources().getColor(R.color.choose_blue));
            tabSigned.setTextColor(getResources().getColor(R.color.white));
        } else if (id == R.id.tabSigned) {
            tabAll.setBackgroundResource(R.drawable.shape_select);
            tabSigned.setBackgroundResource(R.drawable.shape_right_radius_blue);
            tabSigned.setTextColor(getResources().getColor(R.color.choose_blue));
            tabAll.setTextColor(getResources().getColor(R.color.white));
            showAll = false;
            adapter = new SignInAdapter(this, displayList, false);
            gridView.setAdapter(adapter);
        } else if (id == R.id.tabLate) {
            // Each status tab highlights itself in red and resets the other two to white. From
            // then on, grid taps apply that status without a dialog. No branch here sets
            // filterStatus back to 0.
            filterStatus = 2;
            tabLate.setBackgroundColor(Color.parseColor("#EE2020"));
            tabLate.setTextColor(getResources().getColor(R.color.white));
            tabLeave.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLeave.setTextColor(getResources().getColor(R.color.grey_three));
            tabAbsent.setBackgroundColor(Color.parseColor("#ffffff"));
            tabAbsent.setTextColor(getResources().getColor(R.color.grey_three));
        } else if (id == R.id.tabLeave) {
            filterStatus = 5;
            tabLeave.setBackgroundColor(Color.parseColor("#EE2020"));
            tabLeave.setTextColor(getResources().getColor(R.color.white));
            tabLate.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLate.setTextColor(getResources().getColor(R.color.grey_three));
            tabAbsent.setBackgroundColor(Color.parseColor("#ffffff"));
            tabAbsent.setTextColor(getResources().getColor(R.color.grey_three));
        } else if (id == R.id.tabAbsent) {
            filterStatus = 4;
            tabAbsent.setBackgroundColor(Color.parseColor("#EE2020"));
            tabAbsent.setTextColor(getResources().getColor(R.color.white));
            tabLate.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLate.setTextColor(getResources().getColor(R.color.grey_three));
            tabLeave.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLeave.setTextColor(getResources().getColor(R.color.grey_three));
        } else if (id == R.id.btnSignAll) {
            // Walks the filtered displayList and sends one request per person still at status "0".
            // People hidden by the search are left as they are.
            for (int i = 0; i < displayList.size(); i++) {
                if (Objects.equals(displayList.get(i).get("sign_in_status"), "0")) {
                    // 构造接口参数
                    org.json.JSONObject cmd = ApiRequests.buildCmdRequest("meeting_sign");
                    // Every request asks for status "1". Status 1 belongs to no bucket and the
                    // person was at 0, so the late, absent and leave counts are not touched.
                    org.json.JSONObject cond = ApiRequests.buildJsonPairs(
                            "user_id", displayList.get(i).get("user_id"),
                            "operator", application.getUserInfo().getUserId(),
                            "meeting_list_id", meetingInfo.get("meeting_list_id"),
                            "sign_in_status", "1"
                    );
                    String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, cond));

                    // Captures the position at send time; the reply writes to the entry found at
                    // that index of displayList.
                    final int index = i;
                    ScalarApiClient.getInstance().getApi()
                            .postSigned(ApiRequests.addCondition(cmd, cond).toString(), ApiRequests.currentDateTime(), sign)
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    String json = response.body();
                                    try {
                                        org.json.JSONObject res = new org.json.JSONObject(json);
                                        if (res.getString("code").equals("0")) {
                                            // Only the map's status changes, and the grid is not
                                            // notified here; the notify below runs before any
                                            // reply has arrived.
                                            displayList.get(index).put("sign_in_status", "1");

                                        } else {
                                            Toast.makeText(ManuallySignAct.this, res.getString("msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Toast.makeText(ManuallySignAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The screen is closed right after all requests are queued, so the replies are handled
            // after finish has been requested.
            this.finish();
        }
    }

    /**
     * The order matters: the screen width is read before any panel layout is computed, and the
     * views used by the handler are found before loadPeople starts its request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Read in pixels from the default display; this is the base for every panel width and
        // margin.
        screenWidth = point.x;
        setContentView(R.layout.act_b_manual_sign_in);

        // The intent must carry a MeetingInfo under the "meeting" extra; toMap supplies
        // meeting_list_id for every request.
        meetingInfo = ((MeetingInfo)getIntent().getExtras().get("meeting")).toMap();

        sidePanel = findViewById(R.id.sidePanel);
        // Starts the panel in the collapsed layout (width screenWidth / 10 at margin screenWidth /
        // 10 * 9). This matches isPanelOpen 0 and the width test that picks short labels.
        RelativeLayout.LayoutParams finalParams = new RelativeLayout.LayoutParams(screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        finalParams.setMargins(screenWidth / 10 * 9, 0, 0, 0);
        sidePanel.setLayoutParams(finalParams);

        btnToggle = findViewById(R.id.btnToggle);
        totalText = findViewById(R.id.totalText);
        lateText = findViewById(R.id.lateText);
        absentText = findViewById(R.id.absentText);
        leaveText = findViewById(R.id.leaveText);

        // bindViews and then loadPeople run next. The grid is bound before the load reply can
        // reach the handler, which sets its adapter.
        btnToggle.setOnClickListener((v) -> togglePanel(v));

        // 初始化控件
        bindViews();
        // 加载数据并显示
        loadPeople();

        searchEdit = findViewById(R.id.searchEdit);
        // The listener is attached after loadPeople has started. Typing before the data arrives
        // filters an allList that may still be empty.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on the full current text of the box on every change, not only on the
                // changed part.
                filterList(searchEdit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Adds Enter handling to hide the keyboard; searching already happens as the text changes.
        searchEdit.setOnKeyListener(keyListener);
    }
}
