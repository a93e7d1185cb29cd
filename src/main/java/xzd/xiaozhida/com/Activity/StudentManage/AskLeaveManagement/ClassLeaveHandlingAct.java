/*
 * Lists a class's leave records in an always-expanded list of two groups: rows whose active_flag
 * is 1 go to the first group, all others to the second, and empty groups are dropped before
 * display. loadData rebuilds classLeaves from the server and posts message 0 to handler, which
 * prunes, expands and refreshes the list; a local broadcast with the LEAVE_REFRESH action also
 * triggers loadData. The adapter receives handler. Messages 2 and 3, which carry a Leave, start
 * changeLeaveRecord with flag 2 or 1, and a successful change posts message 4, which reloads the
 * list. Failures of both requests arrive as message 1 and show a toast.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.ClassLeave;
import xzd.xiaozhida.com.bean.Leave;

import app.adapter.LeaveExpandableAdapter;

public class ClassLeaveHandlingAct extends BaseActivity {

    ExpandableListView expandableListView;
    LoadingDialog loadingDialog;
    LeaveExpandableAdapter adapter;
    String className;
    String classId;
    /**
     * The groups shown by the adapter. Index 0 is the active_flag 1 group and index 1 holds the
     * rest, until message 0 removes empty groups and the indexes can shift.
     */
    List<ClassLeave> classLeaves = new ArrayList<>();
    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast reloads the list
     * without showing a loading dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // The index advances only when nothing is removed, so adjacent empty groups
                    // are both caught. For [empty, empty], index 0 is removed twice and the list
                    // ends empty; for [empty, 3 rows], one group remains.
                    int i = 0;
                    while (i < classLeaves.size()) {
                        if (classLeaves.get(i).getmList().size() == 0) {
                            classLeaves.remove(i);
                        } else {
                            i++;
                        }
                    }
                    // Every remaining group is expanded, and because group clicks are consumed,
                    // the user cannot collapse them.
                    i = 0;
                    while (i < classLeaves.size()) {
                        expandableListView.expandGroup(i);
                        i++;
                    }
                    adapter.notifyDataSetChanged();
                    // Dismisses whichever dialog the field holds: either the initial loading
                    // dialog, or the one opened by message 2 or 3 whose action led to this reload
                    // through message 4.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    String result = (String) message.obj;
                    Toast.makeText(ClassLeaveHandlingAct.this, result, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    // Expects a Leave in obj. The new dialog stays open until the follow-up reload
                    // finishes or an error arrives. The thread only enqueues the request, so it
                    // ends as soon as changeLeaveRecord returns.
                    Leave leave = (Leave) message.obj;
                    loadingDialog = new LoadingDialog(ClassLeaveHandlingAct.this, "取消中...");
                    loadingDialog.show();
                    new Thread(new LeaveActionThread("2",leave)).start();
                    break;
                case 3:
                    Leave leave1 = (Leave) message.obj;
                    loadingDialog = new LoadingDialog(ClassLeaveHandlingAct.this, "销假中...");
                    loadingDialog.show();
                    // Follows the same path as message 2, but sends flag 1 instead of 2.
                    new Thread(new LeaveActionThread("1",leave1)).start();
                    break;
                case 4:
                    // Posted by changeLeaveRecord on success. The reload rebuilds both groups, so
                    // the list shows the server's state after the change.
                    loadData();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_leave_handling);

        // Shown before the first load; message 0 or 1 dismisses it.
        loadingDialog = new LoadingDialog(ClassLeaveHandlingAct.this, "加载中...");
        loadingDialog.show();
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");

        // Builds both groups before the adapter is created, so the adapter starts with them; a
        // successful loadData replaces them.
        for (int i = 0; i < 2; i++) {
            ClassLeave classLeave = new ClassLeave();
            classLeave.setTitle_name(i == 0 ? "销假操作" : "请假记录");
            classLeave.setmList(new ArrayList<Leave>());
            classLeaves.add(classLeave);
        }

        initView();
        loadData();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ClassLeaveHandlingAct.this);
        IntentFilter filter = new IntentFilter();
        // The receiver is registered through LocalBroadcastManager for this single action, so only
        // in-process broadcasts sent through the same manager reach it.
        filter.addAction("android.intent.action.LEAVE_REFRESH");
        manager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so later broadcasts no longer trigger loadData
        // for this destroyed activity.
        LocalBroadcastManager.getInstance(ClassLeaveHandlingAct.this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initView() {
        setTitleText(className);

        expandableListView = (ExpandableListView) findViewById(R.id.expand);

        adapter = new LeaveExpandableAdapter(this, classLeaves, handler);
        expandableListView.setAdapter(adapter);
        // No group indicator is drawn, which fits groups that cannot collapse.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, so the default expand/collapse toggle never
                // runs.
                return true;
            }
        });
    }

    /**
     * Response rows are distributed into the two groups in classLeaves. A reload recreates both
     * groups, since empty ones may have been removed.
     */
    private void loadData() {
        // Uses the same signed-request format, with the get_stu_class_leave_list command and the
        // class id and current school year and term as conditions.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_stu_class_leave_list");
        JSONObject jsonObject2 = ApiRequests.buildJsonPairs("class_id", classId, "school_year",
                application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term());
        String signature = ApiRequests
                .buildSignedBody(ApiRequests.addCondition(jsonObject, jsonObject2));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, jsonObject2).toString(),
                        ApiRequests.currentDateTime(), signature).enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject mainObject = new JSONObject(result);
                            if (JsonUtil.optString(mainObject, "code").equals("0")) {
                                int i;
                                // Groups are rebuilt before refilling, so a reload triggered by a
                                // broadcast or an action does not duplicate rows.
                                classLeaves.clear();
                                for (i = 0; i < 2; i++) {
                                    ClassLeave classLeave = new ClassLeave();
                                    classLeave.setTitle_name(i == 0 ? "销假操作" : "请假记录");
                                    classLeave.setmList(new ArrayList<Leave>());
                                    classLeaves.add(classLeave);
                                }
                                JSONArray results = JsonUtil.optJSONArray(mainObject, "results");
                                for (i = 0; i < results.length(); i++) {
                                    JSONObject object = results.getJSONObject(i);
                                    Leave leave = new Leave();
                                    leave.setEvent_id(JsonUtil.optString(object, "event_id"));
                                    leave.setSeat_no(JsonUtil.optString(object, "seat_no"));
                                    leave.setStudent_name(JsonUtil.optString(object, "student_name"));
                                    leave.setStudent_id(JsonUtil.optString(object, "student_id"));
                                    leave.setGrade_student_id(JsonUtil.optString(object, "grade_student_id"));
                                    leave.setAudit_status(JsonUtil.optString(object, "audit_status"));
                                    leave.setBegin_date(JsonUtil.optString(object, "begin_date"));
                                    leave.setEnd_date(JsonUtil.optString(object, "end_date"));
                                    leave.setAttendance_state(JsonUtil.optString(object, "attendance_state"));
                                    leave.setConfirm_leave_date(JsonUtil.optString(object, "confirm_leave_date"));
                                    leave.setReal_name(JsonUtil.optString(object, "real_name"));
                                    leave.setOffice_name(JsonUtil.optString(object, "office_name"));
                                    leave.setCancle_date(JsonUtil.optString(object, "cancle_date"));
                                    leave.setActive_flag(JsonUtil.optString(object, "active_flag"));
                                    leave.setAttendance_status(JsonUtil.optString(object, "attendance_status"));
                                    leave.setMobile_number(JsonUtil.optString(object, "mobile_number"));
                                    leave.setRemark(JsonUtil.optString(object, "remark"));

                                    // Each entry of the row's pic array is copied as a string into
                                    // its picList.
                                    List<String> list = new ArrayList<>();
                                    JSONArray array = JsonUtil.optJSONArray(object, "pic");
                                    for (int j = 0; j < array.length(); j++) {
                                        list.add(array.getString(j));
                                    }
                                    leave.setPicList(list);

                                    // Only the exact string 1 selects the first group; any other
                                    // value, including an empty one, goes to the second.
                                    if (JsonUtil.optString(object, "active_flag").equals("1")) {
                                        classLeaves.get(0).getmList().add(leave);
                                    } else {
                                        classLeaves.get(1).getmList().add(leave);
                                    }
                                }
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(mainObject, "msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * 提交请假记录变更（销假或取消）
     *
     * @param flag 操作类型
     */
    public void changeLeaveRecord(String flag, Leave item) {
        // Sends the change_stu_leave_record command with the row's event id, the current user's id
        // and the flag. Only code 0 counts as success, and it triggers a reload through message 4.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("change_stu_leave_record");
        JSONObject jsonObject2 = ApiRequests.buildJsonPairs("event_id", item.getEvent_id(), "user_id",
                application.getUserInfo().getUserId(), "flag", flag);
        String signature = ApiRequests
                .buildSignedBody(ApiRequests.addCondition(jsonObject, jsonObject2));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, jsonObject2).toString(),
                        ApiRequests.currentDateTime(), signature).enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject mainObject = new JSONObject(result);
                            if (JsonUtil.optString(mainObject, "code").equals("0")) {
                                Message message = new Message();
                                message.what = 4;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(mainObject, "msg");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Although this extends Thread, it is passed to new Thread as a Runnable, so only its run
     * method is used. It holds the flag and the row until run hands them to changeLeaveRecord.
     */
    public class LeaveActionThread extends Thread {
        String action;
        Leave leave;

        LeaveActionThread(String action, Leave leave) {
            this.action = action;
            this.leave = leave;
        }

        @Override
        public void run() {
            changeLeaveRecord(action, leave);
        }
    }
}
