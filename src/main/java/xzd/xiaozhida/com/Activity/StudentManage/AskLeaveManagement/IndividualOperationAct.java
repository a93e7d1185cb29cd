/*
 * Shows one student's leave records and lets staff file a new leave for that student, with
 * optional photo attachments. Every server call builds a command JSON, signs it with ApiRequests
 * and enqueues it through ScalarApiClient. Each callback reports back by posting a numbered
 * message to the shared handler, which updates adapters, opens pickers or dismisses the shared
 * loading dialog. Term bounds and the class-period list are fetched on first need and then cached
 * in fields; the attendance states and the auto-cancel flag are fetched once in onCreate. A
 * successful status change and every finished submit post code 8, which reloads the records and so
 * refreshes both lists.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;

import app.dialog.BottomMenuPopup;
import app.dialog.CallSmsDialog;
import app.dialog.PermissionSettingsDialog;
import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.SelectImage.SelectPhotoAct;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.MyImageView;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.Leave;

import app.adapter.ActiveLeaveAdapter;
import app.adapter.StateAdapter;
import app.adapter.LeaveFileAdapter;
import app.adapter.EndedLeaveAdapter;

/**
 * onClick routes taps from the views registered in initViews by their id; the list, grid and
 * checkbox events are handled by the lambdas set up there.
 */
public class IndividualOperationAct extends BaseActivity implements View.OnClickListener{

    //个人详情
    Leave leave;
    MyImageView headIv;
    TextView nameTv, phoneTv;
    LinearLayout activeLayout;
    MyListView activeListView;
    /**
     * Shows the records whose active_flag is "1"; the handler is passed to this adapter together
     * with the list.
     */
    ActiveLeaveAdapter leaveAdapter2;
    /**
     * Filled only by loadLeaveRecords, which clears it and leaveEndLeave before each reparse, so a
     * reload replaces the rows rather than appending to them.
     */
    List<Leave> activeLeave = new ArrayList<>();
    MyGridView stateGrid;
    StateAdapter stateAdapter;
    //请假方式选择
    TextView startTime, startPeriod, endTime, endPeriod;
    /**
     * Views used when selectTab is 1: the two date views open the term-bounded picker, and the two
     * clock views open a one-day time picker.
     */
    TextView periodStart, startClockTv, periodEnd, endClockTv;
    TextView replyTv, shareTv;
    //已结束的请假
    LinearLayout leaveEndLayout;
    MyListView leaveEndListView;
    EndedLeaveAdapter leaveEndAdapter;
    /**
     * Records with any active_flag other than "1"; the lower section is hidden while this list is
     * empty.
     */
    List<Leave> leaveEndLeave = new ArrayList<>();
    EditText editText;
    ImageView addBtn;
    MyListView imgListView;
    LeaveFileAdapter imgAdapter;
    /**
     * Its checked state survives only while isCheck is "3"; submitData sends it as is_auto_cancle
     * "1" or "0".
     */
    CheckBox remindBox;
    /**
     * One dialog reference shared by every request; a new dialog replaces it before a submit or
     * status change, and codes 1 and 4 dismiss whichever one it holds if it is showing.
     */
    LoadingDialog dialog;

    /**
     * Camera target file; takePhoto sets it and request 0 in onActivityResult reads it back, so
     * the result is matched to the file of the latest takePhoto call.
     */
    File file;
    /**
     * A file: URI of the same file, used for the media-scanner broadcast after capture; the camera
     * itself receives a FileProvider URI.
     */
    Uri uri;

    /**
     * Pattern for the initial month-day text of the four date views; unlike the other formats here
     * it is built without a locale.
     */
    SimpleDateFormat format;
    /**
     * Moment the screen was created; all four date views start at this day.
     */
    Date date;
    /**
     * Creation time as yyyy-MM-dd HH:mm, preselected in the term-bounded date picker.
     */
    String nowTime;
    /**
     * Term bounds from loadCurrentTermDate. While either is empty, each date click fetches them
     * again instead of opening the picker.
     */
    String termStartTime = "", termEndTime ="";
    /**
     * Class periods from loadJieci, used by the period picker and by the submit lookup of begin
     * time, end time, code and name.
     */
    List<BJDDJieciBean> list_jieci = new ArrayList<>();

    TextView tabAll, tabSection;
    LinearLayout timeStartLayout, periodStartLayout;

    /**
     * The yyyy-MM-dd part of the last picked date for startTime, endTime, periodStart and
     * periodEnd in that order; these, not the view texts, are what a submit sends.
     */
    String tab_data_start = "", tab_data_end = "", tab_time_start = "", tab_time_end = "";

    /**
     * Attachment paths: onActivityResult adds them, handler code 5 removes them, and submitData
     * uploads each one as a JPEG part.
     */
    List<PhotoItem> list_file = new ArrayList<>();
    /**
     * Created on the main thread, so every message below runs on the UI thread. Codes: 0 date
     * picker, 1 error toast, 2 state grid, 3 period picker, 4 record lists, 5 remove attachment, 6
     * and 7 status change, 8 reload.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The tapped view travels in msg.obj, so one picker code serves all four date
                    // views.
                    final TextView tv = (TextView) msg.obj;
                    // Checked again here because code 0 also arrives from loadCurrentTermDate
                    // after a fetch whose results array may have been empty, which leaves both
                    // bounds empty.
                    if (!TextUtils.isEmpty(termStartTime) && !TextUtils.isEmpty(termEndTime)) {
                        // The term bounds lose their last three characters, so a 19-character
                        // value becomes 16 characters, the length of the yyyy-MM-dd HH:mm form of
                        // nowTime that is preselected.
                        DateTimePickerDialog picker = new DateTimePickerDialog(IndividualOperationAct.this,
                                new DateTimePickerDialog.SelectListener() {
                                    @Override
                                    public void selectDate(String date) {
                                        tv.setText(DateUtils.formatMonthDayFromMinute(date));
                                        // The view's identity decides which tab_ field receives
                                        // the first ten characters, the yyyy-MM-dd part; the view
                                        // itself shows only the shortened form.
                                        if (tv == startTime)
                                            tab_data_start = date.substring(0, 10);
                                        else if (tv == endTime)
                                            tab_data_end = date.substring(0, 10);
                                        else if (tv == periodStart)
                                            tab_time_start = date.substring(0, 10);
                                        else if (tv == periodEnd)
                                            tab_time_end = date.substring(0, 10);
                                    }
                                }, termStartTime.substring(0, termStartTime.length()-3), termEndTime.substring(0, termEndTime.length()-3));
                        picker.setCancelable(false);
                        picker.setShowTime(true);
                        picker.setSelectedDate(nowTime);
                    }else
                        Toast.makeText(IndividualOperationAct.this, "获取当前学年学期时间失败!", Toast.LENGTH_LONG).show();
                    break;
                // Shared error path: shows the server's msg or the exception text and closes the
                // loading dialog if it is up.
                case 1:
                    String s = (String) msg.obj;
                    Toast.makeText(IndividualOperationAct.this, s, Toast.LENGTH_LONG).show();
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;
                // Posted after loadCurrentState has appended the states to list_state, the list
                // that was passed to this adapter.
                case 2:
                    stateAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    TextView tempTv = (TextView) msg.obj;
                    // Built from list_jieci as it stands, which is empty if the schedule had no
                    // records. The chosen string is written to the tapped view, and a submit later
                    // matches that text against the period names.
                    PeriodPickerDialog pickerDialog = new PeriodPickerDialog(IndividualOperationAct.this, list_jieci);
                    pickerDialog.show();
                    pickerDialog.setOnDateSelected(new PeriodPickerDialog.OnDateSelected() {
                        @Override
                        public void select(String date) {
                            tempTv.setText(date);
                        }
                    });
                    break;
                // Runs after loadLeaveRecords has refilled both lists; each section hides while
                // its list is empty, and whatever loading dialog is showing is closed.
                case 4:
                    if (activeLeave.size() == 0)
                        activeLayout.setVisibility(View.GONE);
                    else {
                        activeLayout.setVisibility(View.VISIBLE);
                        leaveAdapter2.notifyDataSetChanged();
                    }
                    if (leaveEndLeave.size() == 0)
                        leaveEndLayout.setVisibility(View.GONE);
                    else {
                        leaveEndLayout.setVisibility(View.VISIBLE);
                        leaveEndAdapter.notifyDataSetChanged();
                    }
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;
                case 5:
                    int position = (int) msg.obj;
                    // The position comes from outside this class's methods, since the handler was
                    // given to LeaveFileAdapter; it indexes list_file directly, and a position out
                    // of range would throw.
                    list_file.remove(position);
                    imgAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // Codes 6 and 7 differ only in the flag sent to change_stu_leave_record ("2"
                    // here, "1" for code 7) and in the dialog text; this local leave is the tapped
                    // record, not the field.
                    Leave leave = (Leave) msg.obj;
                    dialog = new LoadingDialog(IndividualOperationAct.this, "取消中...");
                    dialog.show();
                    // The thread only builds and enqueues the request; its reply still reaches the
                    // UI through handler messages 8 or 1.
                    new Thread(new LeaveActionThread("2", leave)).start();
                    break;
                case 7:
                    Leave leave2 = (Leave) msg.obj;
                    dialog = new LoadingDialog(IndividualOperationAct.this, "销假中...");
                    dialog.show();
                    new Thread(new LeaveActionThread("1", leave2)).start();
                    break;
                case 8:
                    // Reloads after a successful status change or any finished submit;
                    // loadLeaveRecords then posts 4 or 1, which closes the dialog opened for that
                    // action.
                    loadLeaveRecords();
                    break;
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_one_on_one_num4);
        // The student's record comes in under the "leave" extra. initViews, the records request,
        // the submit and the call dialog read the student id, grade_student_id, name and mobile
        // number from it, so it must be read before initViews.
        leave = (Leave) getIntent().getSerializableExtra("leave");
        format = new SimpleDateFormat("MM月dd日  ");
        date = new Date(System.currentTimeMillis());

        nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());

        // All four tab_ fields start as today's yyyy-MM-dd, so a submit without a date pick still
        // sends the current day.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        tab_data_start = format1.format(new Date());
        tab_data_end = format1.format(new Date());
        tab_time_start = format1.format(new Date());
        tab_time_end = format1.format(new Date());

        // Views and adapters are created before any request is enqueued, because the callbacks
        // notify those adapters.
        initViews();
        dialog = new LoadingDialog(this, "加载中...");
        // This dialog is closed when loadLeaveRecords posts code 4, or code 1 on error.
        // loadAutoCancelState posts nothing and only updates isCheck.
        dialog.show();
        // The three requests are independent and may finish in any order. A failure in
        // loadCurrentState also posts code 1, so it can close the dialog before the records
        // arrive.
        loadAutoCancelState();
        loadCurrentState();
        loadLeaveRecords();

        //注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Any local broadcast with this action reloads the records, which lets other screens
        // refresh this one; onDestroy removes the receiver.
        filter.addAction("android.intent.action.LEAVE_REFRESH");
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no refresh reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Used only as a Runnable: it is wrapped in new Thread(...) and started there, and its run
     * calls changeLeaveStatus with the stored flag and record.
     */
    public class LeaveActionThread extends Thread{
        String type;
        Leave leave;
        LeaveActionThread(String type, Leave leave){
            this.type = type;
            this.leave = leave;
        }
        @Override
        public void run() {
            changeLeaveStatus(type, leave);
        }
    }

    //刷新
    BroadcastReceiver receiver = new BroadcastReceiver() {
        // Only reloads the records; no loading dialog is shown, and code 4 dismisses the dialog
        // only if one is showing.
        @Override
        public void onReceive(Context context, Intent intent) {
            loadLeaveRecords();
        }
    };


    /**
     * Fills the header from the leave field, creates each adapter over its list field and hooks up
     * the listeners. Each list is handed to its adapter once here and is afterwards only mutated,
     * never reassigned.
     */
    private void initViews() {
        setTitleText("个人详情");
        headIv = findViewById(R.id.head_iv);
        String url = ApiRequests.studentPhotoUrl(leave.getStudent_id(), application);
        ImageLoader loader = ImageLoader.getInstance();
        // The photo is requested by school id and student id from this URL, with the bundled head
        // icon decoded as the default bitmap.
        loader.display(this, headIv, application.getSchoolOrRedirect().getSchool_id(), leave.getStudent_id(), url, BitmapFactory.decodeResource(getResources(), R.drawable.icon_head));
        nameTv = findViewById(R.id.name_tv);
        nameTv.setText(leave.getStudent_name());
        phoneTv = findViewById(R.id.phone_tv);
        phoneTv.setOnClickListener(this);
        activeLayout = findViewById(R.id.active_layout);
        activeListView = findViewById(R.id.active_list_view);
        leaveAdapter2 = new ActiveLeaveAdapter(IndividualOperationAct.this, activeLeave, handler);
        activeListView.setAdapter(leaveAdapter2);
        // Both record lists open LeaveDetailsAct with the tapped Leave under the "leave" extra.
        activeListView.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent(IndividualOperationAct.this, LeaveDetailsAct.class);
                intent.putExtra("leave", activeLeave.get(position));
                startActivity(intent);
        });

        stateGrid = findViewById(R.id.state_grid);
        stateAdapter = new StateAdapter(this, list_state);
        stateGrid.setAdapter(stateAdapter);
        // Single selection: tapping an unselected state selects it and clears all the others, and
        // tapping the selected one does nothing. submitData sends the code of the selected entry.
        stateGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (!list_state.get(position).isSelect()){
                for (int i = 0; i < list_state.size(); i++) {
                    list_state.get(i).setSelect(i == position);
                }
                stateAdapter.notifyDataSetChanged();
            }

        });

        tabSection = findViewById(R.id.tab_section);
        tabSection.setOnClickListener(this);
        timeStartLayout = findViewById(R.id.time_start_layout);
        startTime = findViewById(R.id.start_time);
        startTime.setOnClickListener(this);
        // Date views show only month and day through format, while the matching tab_ fields hold
        // the full day.
        startTime.setText(format.format(date));
        startPeriod = findViewById(R.id.start_period);
        startPeriod.setOnClickListener(this);
        endTime = findViewById(R.id.end_time);
        endTime.setOnClickListener(this);
        endTime.setText(format.format(date));
        endPeriod = findViewById(R.id.end_period);
        endPeriod.setOnClickListener(this);
        tabAll = findViewById(R.id.tab_all);
        tabAll.setOnClickListener(this);
        periodStartLayout = findViewById(R.id.period_start_layout);
        periodStart = findViewById(R.id.period_start);
        periodStart.setOnClickListener(this);
        periodStart.setText(format.format(date));
        startClockTv = findViewById(R.id.start_clock_tv);
        startClockTv.setOnClickListener(this);
        periodEnd = findViewById(R.id.period_end);
        periodEnd.setOnClickListener(this);
        periodEnd.setText(format.format(date));
        endClockTv = findViewById(R.id.end_clock_tv);
        endClockTv.setOnClickListener(this);
        replyTv = findViewById(R.id.reply_tv);
        replyTv.setOnClickListener(this);
        shareTv = findViewById(R.id.share_tv);
        shareTv.setOnClickListener(this);
        leaveEndLayout = findViewById(R.id.leave_end_layout);
        leaveEndListView = findViewById(R.id.leave_end_list_view);
        leaveEndAdapter = new EndedLeaveAdapter(IndividualOperationAct.this, leaveEndLeave);
        leaveEndListView.setAdapter(leaveEndAdapter);
        leaveEndListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(IndividualOperationAct.this, LeaveDetailsAct.class);
            intent.putExtra("leave", leaveEndLeave.get(position));
            startActivity(intent);
        });
        editText = findViewById(R.id.edit_text);
        addBtn = findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        imgListView = findViewById(R.id.img_list_view);
        imgAdapter = new LeaveFileAdapter(this, list_file, handler);
        imgListView.setAdapter(imgAdapter);

        remindBox = findViewById(R.id.remind_box);
        // Gates the auto-cancel option by isCheck. In state "3" the box keeps the user's choice;
        // in any other state a toast explains why and the box is reset to unchecked.
        remindBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (isCheck){
                case "0":
                    Toast.makeText(IndividualOperationAct.this, "正在获取学校自动销假开通状态,请稍后选择!", Toast.LENGTH_LONG).show();
                    remindBox.setChecked(false);
                    break;
                case "1":
                    Toast.makeText(IndividualOperationAct.this, "学校自动销假开通状态获取失败!如需重新获取,请退出当前页面重试!", Toast.LENGTH_LONG).show();
                    remindBox.setChecked(false);
                    break;
                case "3":
                    // Sets the value the box already has, which changes nothing and triggers no
                    // further callback.
                    remindBox.setChecked(isChecked);
                    break;
                default:
                    remindBox.setChecked(false);
                    Toast.makeText(IndividualOperationAct.this, "学校暂未开通自动销假功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                    break;
            }

        });
    }



    /**
     * Fetches every leave record of this student by grade_student_id, rebuilds both lists and
     * posts 4. A non-zero code, a network failure or a parse error posts 1 with a message instead.
     */
    public void loadLeaveRecords() {
        JSONObject bodyJson = ApiRequests.buildCmdRequest("get_personal_leave_record");
        // The field leave is read here, before the callback runs; inside onResponse a local
        // variable named leave shadows it.
        JSONObject dataJson = ApiRequests.buildJsonPairs("grade_student_id", leave.getGrade_student_id());
        // The signature and the posted body are both built by addCondition over the same two
        // objects, so the content that is signed is the content that is sent; ctime travels as a
        // separate value. The other requests follow the same pattern.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyJson, dataJson).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure posts code 1 with the throwable's message, which also closes
                // the loading dialog.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg;
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        // The lists are cleared only on success, so a failed reload leaves the
                        // previous rows on screen.
                        activeLeave.clear();
                        leaveEndLeave.clear();
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Leave leave = new Leave();
                            leave.setEvent_id(JsonUtil.optString(json, "event_id"));
                            leave.setSeat_no(JsonUtil.optString(json, "seat_no"));
                            leave.setStudent_name(JsonUtil.optString(json, "student_name"));
                            leave.setStudent_id(JsonUtil.optString(json, "student_id"));
                            leave.setGrade_student_id(JsonUtil.optString(json, "grade_student_id"));
                            leave.setAudit_status(JsonUtil.optString(json, "audit_status"));
                            leave.setBegin_date(JsonUtil.optString(json, "begin_date"));
                            leave.setEnd_date(JsonUtil.optString(json, "end_date"));
                            leave.setAttendance_state(JsonUtil.optString(json, "attendance_state"));
                            leave.setConfirm_leave_date(JsonUtil.optString(json, "confirm_leave_date"));
                            leave.setReal_name(JsonUtil.optString(json, "real_name"));
                            leave.setOffice_name(JsonUtil.optString(json, "office_name"));
                            leave.setCancle_date(JsonUtil.optString(json, "cancle_date"));
                            leave.setActive_flag(JsonUtil.optString(json, "active_flag"));
                            leave.setAttendance_status(JsonUtil.optString(json, "attendance_status"));
                            leave.setMobile_number(JsonUtil.optString(json, "mobile_number"));
                            leave.setRemark(JsonUtil.optString(json, "remark"));
                            // The picture entries are copied as strings into the record's picList.
                            JSONArray junJsons = JsonUtil.optJSONArray(json, "pic");
                            List<String> imgs = new ArrayList<>();
                            for (int j = 0; j < junJsons.length(); j++) {
                                imgs.add(junJsons.getString(j));
                            }
                            leave.setPicList(imgs);
                            // An active_flag of "1" sends a record to the active list; any other
                            // value, including an empty one, sends it to the ended list.
                            if (JsonUtil.optString(json, "active_flag").equals("1"))
                                activeLeave.add(leave);
                            else
                                leaveEndLeave.add(leave);
                        }
                        msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg = new Message();
                    msg.what = 1;
                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        });
    }

    //自动销假开通状态: "0"获取中, "1"获取失败, "2"未开通, "3"已开通
    String isCheck = "0";
    /**
     * Asks whether the school has auto cancel enabled and stores the answer only in isCheck;
     * nothing is posted or redrawn. A rows_affected of "0" gives "2" (not enabled), any other
     * value gives "3", and a failure or non-zero code gives "1".
     */
    public void loadAutoCancelState(){
        JSONObject bodyJson = ApiRequests.buildCmdRequest("check_schol_auto_cancle");
        JSONObject dataJson = ApiRequests.buildJsonPairs();
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyJson, dataJson).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                isCheck = "1";
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        if (JsonUtil.optString(jsonObject, "rows_affected").equals("0"))
                            isCheck = "2";
                        else
                            isCheck = "3";
                    }else
                        isCheck = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                    isCheck = "1";
                }

            }
        });
    }

    /**
     * Attendance states for the grid, appended by loadCurrentState, which onCreate calls once.
     */
    List<xzd.xiaozhida.com.bean.State> list_state = new ArrayList<>();
    /**
     * Loads the selectable attendance states. The first row returned starts selected, and grid
     * taps keep exactly one selected, so a submit carries a state code whenever the list is
     * non-empty.
     */
    public void loadCurrentState() {
        JSONObject bodyJson = ApiRequests.buildCmdRequest("get_stu_attendance_state");
        JSONObject dataJson = ApiRequests.buildJsonPairs();
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyJson, dataJson).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg;
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            xzd.xiaozhida.com.bean.State item = new xzd.xiaozhida.com.bean.State();
                            item.setAttendance_state(JsonUtil.optString(json, "attendance_state"));
                            item.setAttendance_state_code(JsonUtil.optString(json, "attendance_state_code"));
                            if (i == 0)
                                item.setSelect(true);
                            else
                                item.setSelect(false);
                            list_state.add(item);
                        }
                        msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg = new Message();
                    msg.what = 1;
                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                    handler.sendMessage(msg);
                } catch (Exception e) {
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
     * Changes the state of one leave record by event_id for the current user with the given flag.
     * Success posts 8 to reload; a non-zero code, a failure or a parse error posts 1.
     */
    public void changeLeaveStatus(String flag, final Leave leave){
        JSONObject bodyJson = ApiRequests.buildCmdRequest("change_stu_leave_record");
        JSONObject dataJson = ApiRequests.buildJsonPairs("event_id", leave.getEvent_id(), "user_id", application.getUserOrRedirect().getUserId()
                , "flag", flag);
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyJson, dataJson).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg;
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        msg = new Message();
                        msg.what = 8;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg = new Message();
                    msg.what = 1;
                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                    handler.sendMessage(msg);
                } catch (Exception e) {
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
     * Fetches the current term's start and end times into the two fields, then posts 0 with the
     * tapped view so the picker opens for that view.
     */
    public void loadCurrentTermDate(final TextView tv){
        JSONObject bodyJson = ApiRequests.buildCmdRequest("get_cur_school_term_date");
        JSONObject dataJson = ApiRequests.buildJsonPairs();
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyJson, dataJson).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg;
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        // If several rows come back, the last one wins. With no rows both fields
                        // stay empty, and handler code 0 shows the term error toast.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            termStartTime = JsonUtil.optString(json, "start_time");
                            termEndTime = JsonUtil.optString(json, "end_time");
                        }
                        msg = new Message();
                        msg.what = 0;
                        msg.obj = tv;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg = new Message();
                    msg.what = 1;
                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                    handler.sendMessage(msg);
                } catch (Exception e) {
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
     * Starts the camera with request code 0 when the permission check passes. Otherwise it shows a
     * dialog whose first button opens the app settings and whose second button closes it.
     */
    public void takePhoto() {
        if (PermissionUtils.hasCameraPermission()){
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            //照片保存的文件
            file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            // The file: URI is kept for the scan broadcast in onActivityResult; the camera gets a
            // FileProvider content URI for the "xzd.xiaozhida.com.provider" authority.
            uri = Uri.fromFile(file);
            //指定照片的输出路径
            intent.putExtra("output", FileProvider.getUriForFile(this, "xzd.xiaozhida.com.provider", file));
            // Request code 0 is the one that case 0 of onActivityResult handles.
            startActivityForResult(intent, 0);
        }else {
            PermissionSettingsDialog dialog5 = new PermissionSettingsDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
            dialog5.show();
            dialog5.setFirstListener(this::openAppSettings);
            dialog5.setSecondListener(dialog5::dismiss);
        }
    }


    //接收拍照或选择的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 0 is the camera and 1 is SelectPhotoAct; other codes and failed camera
            // results add nothing. The whole body sits in one try, so any exception drops the
            // attachment without a message.
            switch (requestCode) {
                case 0://说明是调用摄像头返回数据
                    if (resultCode == RESULT_OK) {//说明拍照成功
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");//设置Data和类型
                        intent.putExtra("scale", true);
                        intent.putExtra("output", uri);
                        // Tells the media scanner about the new photo through the file: URI.
                        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); //扫描SDcard
                        intentBc.setData(uri);
                        this.sendBroadcast(intentBc);
                        try {
                            // The captured file is overwritten in place with the reduced image,
                            // re-encoded at quality 100. If this throws IOException, the capture
                            // path is still added below.
                            Bitmap b1 = decodeScaledBitmap(file.getPath());
                            File f = new File(file.getPath());
                            if (!f.exists()) {
                                f.createNewFile();
                            }
                            FileOutputStream outputStream = new FileOutputStream(f);// 将文件输出到SD卡中
                            b1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把位图输出到指定的文件中
                            outputStream.flush();
                            outputStream.close();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        PhotoItem item = new PhotoItem();
                        item.setPath(file.getPath());
                        if (item.getPath() != null) {//如果路径不为空
                            list_file.add(item);
                            imgAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:
                    if (data != null) {
                        // A picked image is reduced into a file of the same name in the cache
                        // directory, and its original is left as it is. If anything throws, the
                        // outer catch skips adding it.
                        Bitmap b = decodeScaledBitmap(((PhotoItem)data.getSerializableExtra("image")).getPath());
                        File f = new File(getCacheDir(), new File(((PhotoItem)data.getSerializableExtra("image")).getPath()).getName());
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        FileOutputStream outputStream = new FileOutputStream(f);// 将文件输出到SD卡中
                        b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);// 把位图输出到指定的文件中
                        outputStream.flush();
                        outputStream.close();
                        // The PhotoItem from the extra is reused with its path switched to the
                        // cache copy, so the upload reads the reduced file.
                        PhotoItem item = (PhotoItem) data.getSerializableExtra("image");
                        item.setPath(f.getPath());
                        if (item.getPath() != null) {//如果路径不为空
                            list_file.add(item);
                            imgAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 压缩照片
     */
    public static Bitmap decodeScaledBitmap(String pathName) {
        // Reads only the image dimensions first, then decodes a subsampled copy and hands it to
        // compressBitmap.
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        //只读取图片尺寸
        BitmapFactory.decodeFile(pathName, bmpFactoryOptions);
        bmpFactoryOptions.inJustDecodeBounds = false;
        int compressRatio;
        // A landscape image wider than 480 is divided by its width: 4000x3000 gives 4000/480 =
        // 8.33, truncated to 8.
        if (bmpFactoryOptions.outWidth > bmpFactoryOptions.outHeight && bmpFactoryOptions.outWidth > 480) {
            compressRatio = (int) (bmpFactoryOptions.outWidth / (float) 480);
        } else if (bmpFactoryOptions.outWidth >= bmpFactoryOptions.outHeight || !(bmpFactoryOptions.outHeight > 800)) {
            compressRatio = 1;
        } else {
            // A portrait image taller than 800 is divided by its height: 3000x4000 gives 4000/800
            // = 5.
            compressRatio = (int) (bmpFactoryOptions.outHeight / (float) 800);
        }
        // Clamps the sample size to at least 1.
        bmpFactoryOptions.inSampleSize = compressRatio > 0 ? compressRatio : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, bmpFactoryOptions);
        return compressBitmap(bitmap);
    }

    /**
     * 压缩bitmap
     */
    public static Bitmap compressBitmap(Bitmap bm) {
        // Encodes once at quality 100 so the loop can measure the starting size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Re-encodes at quality 90, 80, 70 and so on until the JPEG is at most 100 KB, counted in
        // whole kilobytes, or quality 0 has been tried. 103,423 bytes gives 100 and stops the loop.
        // 150 KB at quality 100 triggers a retry at 90.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options = options - 10;
        }
        // Returns a bitmap decoded from the final JPEG bytes: its pixels carry the lossy encoding,
        // and its dimensions stay those of the input.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn){
            finish();
        }else if (v.getId() == R.id.add_btn){
            // Option 0 takes a photo. Any other option opens SelectPhotoAct with type "2" under
            // request code 1, whose result is handled by case 1 of onActivityResult.
            BottomMenuPopup morePopup = new BottomMenuPopup(this);
            morePopup.setClippingEnabled(false);
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The gap between the decor view's height and the bottom of the visible frame is used
            // as the y offset, so the popup sits above any bar occupying that gap.
            int softMenuHeight = getWindow().getDecorView().getHeight() - rect.bottom;

            morePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, softMenuHeight);
            morePopup.setOnOptionSelectedListener(position -> {
                if (position == 0)
                    takePhoto();
                else {
                    Intent intent = new Intent(this, SelectPhotoAct.class);
                    intent.putExtra("type", "2");
                    startActivityForResult(intent, 1);
                }
                morePopup.dismiss();
            });
        }else if (v.getId() == R.id.phone_tv){
            // Opens the call/SMS dialog for the mobile number and name held in the leave field.
            CallSmsDialog smsDialog = new CallSmsDialog(this, leave.getMobile_number(), leave.getStudent_name());
            smsDialog.show();
        }else if (v.getId() == R.id.tab_section){
            // selectTab 0 shows the date-plus-period inputs and 1 shows the date-plus-clock
            // inputs. Each branch acts only when switching, so repeated taps change nothing.
            if (selectTab != 0){
                tabSection.setBackgroundResource(R.drawable.icon_tv_left_message_purple);
                tabSection.setTextColor(getResources().getColor(R.color.whilte));
                tabAll.setBackgroundResource(R.drawable.icon_tv_right_message_noselect);
                tabAll.setTextColor(getResources().getColor(R.color.res_gray));
                selectTab = 0;
                timeStartLayout.setVisibility(View.VISIBLE);
                periodStartLayout.setVisibility(View.GONE);
            }
        }else if (v.getId() == R.id.tab_all){
            if (selectTab == 0){
                tabAll.setBackgroundResource(R.drawable.icon_tv_left_message_purple);
                tabAll.setTextColor(getResources().getColor(R.color.whilte));
                tabSection.setBackgroundResource(R.drawable.icon_tv_right_message_noselect);
                tabSection.setTextColor(getResources().getColor(R.color.res_gray));
                selectTab = 1;
                timeStartLayout.setVisibility(View.GONE);
                periodStartLayout.setVisibility(View.VISIBLE);
            }
        }else if (v.getId() == R.id.start_time){
            // With the term bounds cached, code 0 opens the picker at once; otherwise the bounds
            // are fetched first and code 0 follows from that callback. endTime, periodStart and
            // periodEnd use the same pattern.
            if (!TextUtils.isEmpty(termStartTime) && !TextUtils.isEmpty(termEndTime)){
                Message msg = new Message();
                msg.what = 0;
                msg.obj = startTime;
                handler.sendMessage(msg);
            }else
                loadCurrentTermDate(startTime);
        }else if (v.getId() == R.id.start_period){
            // Periods are fetched on first use, and later taps reuse list_jieci through code 3;
            // endPeriod follows the same rule.
            if (list_jieci.size() == 0){
                loadJieci(startPeriod);
            }else {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = startPeriod;
                handler.sendMessage(msg);
            }
        }else if (v.getId() == R.id.end_time){
            if (!TextUtils.isEmpty(termStartTime) && !TextUtils.isEmpty(termEndTime)){
                Message msg = new Message();
                msg.what = 0;
                msg.obj = endTime;
                handler.sendMessage(msg);
            }else
                loadCurrentTermDate(endTime);
        }else if (v.getId() == R.id.end_period){
            if (list_jieci.size() == 0){
                loadJieci(endPeriod);
            }else {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = endPeriod;
                handler.sendMessage(msg);
            }
        }else if (v.getId() == R.id.period_start){
            if (!TextUtils.isEmpty(termStartTime) && !TextUtils.isEmpty(termEndTime)){
                Message msg = new Message();
                msg.what = 0;
                msg.obj = periodStart;
                handler.sendMessage(msg);
            }else
                loadCurrentTermDate(periodStart);
        }else if (v.getId() == R.id.start_clock_tv){
            // The clock pickers are bounded to a single fixed day, and only the time part of the
            // result is kept.
            DateTimePickerDialog picker = new DateTimePickerDialog(IndividualOperationAct.this,
                    new DateTimePickerDialog.SelectListener() {
                        @Override
                        public void selectDate(String date) {
                            // substring(10) of a yyyy-MM-dd HH:mm value keeps its last six
                            // characters, a space and the time, such as " 08:30"; that leading
                            // space later separates date and time on submit.
                            startClockTv.setText(date.substring(10));
                        }
                    }, "1900-01-01 00:00", "1900-01-02 00:00");
            picker.show();
            picker.setShowTime(true);
            // An empty view preselects midnight; otherwise the current text is appended to the
            // fixed day.
            if (startClockTv.getText().toString().equals(""))
                picker.setSelectedDate("1900-01-01 00:00");
            else
                picker.setSelectedDate("1900-01-01 "+startClockTv.getText().toString());
        }else if (v.getId() == R.id.period_end){
            if (!TextUtils.isEmpty(termStartTime) && !TextUtils.isEmpty(termEndTime)){
                Message msg = new Message();
                msg.what = 0;
                msg.obj = periodEnd;
                handler.sendMessage(msg);
            }else
                loadCurrentTermDate(periodEnd);
        }else if (v.getId() == R.id.end_clock_tv){
            DateTimePickerDialog picker = new DateTimePickerDialog(IndividualOperationAct.this,
                    new DateTimePickerDialog.SelectListener() {
                        @Override
                        public void selectDate(String date) {
                            endClockTv.setText(date.substring(10));
                        }
                    }, "1900-01-01 00:00", "1900-01-02 00:00");
            picker.show();
            picker.setShowTime(true);
            if (endClockTv.getText().toString().equals(""))
                picker.setSelectedDate("1900-01-01 00:00");
            else
                picker.setSelectedDate("1900-01-01 "+endClockTv.getText().toString());
        }else if (v.getId() == R.id.reply_tv){
            // In selectTab 0 the span is checked with period times, but only the dates plus period
            // codes and names are sent. selectTab 1 sends full date-time strings and leaves the
            // period fields empty.
            if (selectTab == 0){
                if (TextUtils.isEmpty(startTime.getText().toString())
                        || TextUtils.isEmpty(startPeriod.getText().toString())
                        || TextUtils.isEmpty(endTime.getText().toString())
                        || TextUtils.isEmpty(endPeriod.getText().toString())) {
                    Toast.makeText(IndividualOperationAct.this, "请选择时间节次!", Toast.LENGTH_LONG).show();
                    return;
                }

                StringBuilder stringBuilder1 = new StringBuilder();
                stringBuilder1.append(tab_data_start);
                String start_cs_time = "";
                String cs = "";
                String cs_name = "";
                // The start period text is matched against list_jieci by name, and the last
                // matching entry supplies the begin time, code and name. If nothing matches, all
                // three stay empty and the check below rejects the submit.
                for (int j = 0; j < list_jieci.size(); j++) {
                    if (startPeriod.getText().toString().equals(list_jieci.get(j).getName())) {
                        start_cs_time = list_jieci.get(j).getBegin_time();
                        cs = list_jieci.get(j).getCode();
                        cs_name = list_jieci.get(j).getName();
                    }
                }

                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(tab_data_end);
                String end_cs_time = "";
                String time_cs_end = "";
                String end_cs_name = "";
                // The end period takes the end time of its entry, so a one-day leave that starts
                // and ends in the same period still compares start < end.
                for (int j = 0; j < list_jieci.size(); j++) {
                    if (endPeriod.getText().toString().equals(list_jieci.get(j).getName())) {
                        end_cs_time = list_jieci.get(j).getEnd_time();
                        time_cs_end = list_jieci.get(j).getCode();
                        end_cs_name = list_jieci.get(j).getName();
                    }
                }

                // A period whose time is missing or "00:00:00" counts as unset and blocks the
                // submit.
                if (start_cs_time.equals("00:00:00") || TextUtils.isEmpty(start_cs_time)){
                    Toast.makeText(IndividualOperationAct.this, "开始节次未设置时间,请重新选择!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (end_cs_time.equals("00:00:00") || TextUtils.isEmpty(end_cs_time)){
                    Toast.makeText(IndividualOperationAct.this, "结束节次未设置时间,请重新选择!", Toast.LENGTH_LONG).show();
                    return;
                }

                //比较时带上节次时间,提交时只传日期
                if ((stringBuilder1.toString() + start_cs_time).compareTo(stringBuilder2.toString() + end_cs_time) < 0) {
                    // Reached only when the start string sorts lower. Both are a yyyy-MM-dd date
                    // followed directly by an HH:mm:ss time, so equal-width text compares like the
                    // instants: on the same day, 08:00:00 against 09:40:00 passes.
                    dialog = new LoadingDialog(IndividualOperationAct.this, "加载中...");
                    dialog.show();
                    // Only the dates are sent as start and end; the period code and name carry the
                    // time of day.
                    String start = stringBuilder1.toString();
                    String end = stringBuilder2.toString();
                    submitData(start, cs, cs_name, end, time_cs_end, end_cs_name);
                } else
                    Toast.makeText(IndividualOperationAct.this, "请假结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
            }else {
                if (TextUtils.isEmpty(periodStart.getText().toString())
                        || TextUtils.isEmpty(startClockTv.getText().toString())
                        || TextUtils.isEmpty(periodEnd.getText().toString())
                        || TextUtils.isEmpty(endClockTv.getText().toString())) {
                    Toast.makeText(IndividualOperationAct.this, "请选择日期时间!", Toast.LENGTH_LONG).show();
                    return;
                }
                //结束时间大于开始时间
                StringBuilder stringBuilder1 = new StringBuilder();
                // tab_time_start plus the clock text, which begins with a space, gives yyyy-MM-dd
                // HH:mm; the end is built the same way and the two are compared as strings.
                stringBuilder1.append(tab_time_start);
                stringBuilder1.append(startClockTv.getText().toString());
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(tab_time_end);
                stringBuilder2.append(endClockTv.getText().toString());
                if (stringBuilder1.toString().compareTo(stringBuilder2.toString()) < 0) {
                    dialog = new LoadingDialog(IndividualOperationAct.this, "加载中...");
                    dialog.show();
                    String start = stringBuilder1.toString();
                    String end = stringBuilder2.toString();
                    // This mode has no periods, so the section fields go out empty.
                    String start_cs = "", start_name = "", end_cs = "", end_name = "";
                    submitData(start, start_cs, start_name, end, end_cs, end_name);
                } else
                    Toast.makeText(IndividualOperationAct.this, "请假结束时间必须大于开始时间!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 0 or 1, changed only by the two tab clicks and read by the submit branch of onClick.
     */
    int selectTab = 0;
    /**
     * Sends a new leave as a multipart request: the signed condition JSON, the ctime and the
     * signature as text parts, and each attachment as a JPEG part. Every outcome posts 8, so the
     * lists reload and the dialog opened by onClick closes through code 4 or 1.
     */
    private void submitData(String timeStart, String startCs, String startName, String timeEnd, String endCs, String endName){
        JSONObject bodyJson = ApiRequests.buildCmdRequest("add_stu_leave_record");
        JSONObject dataJson = ApiRequests.buildJsonPairs("attend_class_dt_begin", timeStart,
                "class_section_begin", startCs, "class_section_text_begin", startName,
                "attend_class_dt_end", timeEnd, "class_section_end", endCs, "class_section_text_end", endName,
                "remark", editText.getText().toString(), "recorder_user_id", application.getUserOrRedirect().getUserId(),
                "grade_student_id", leave.getGrade_student_id(),
                "submit_account_id", MyApplication.getToken(), "is_auto_cancle", remindBox.isChecked() ? "1" : "0");
        // attend_state_code is added before signing, so the signature covers it; when no state is
        // selected the key is left out.
        for (int i = 0; i < list_state.size(); i++) {
            if (list_state.get(i).isSelect()){
                try {
                    dataJson.put("attend_state_code", list_state.get(i).getAttendance_state_code());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        Map<String, okhttp3.RequestBody> files = new HashMap<>();
        for (int j = 0; j < list_file.size(); j++) {
            okhttp3.RequestBody image = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), new File(list_file.get(j).getPath()));
            // Each key is "file" plus the index, then a closing quote and a filename parameter
            // holding the full path: index 0 at path p yields file0";filename="p, which gives one
            // distinct key per attachment.
            files.put("file" + j + "\";filename=\"" + list_file.get(j).getPath(), image);
        }
        okhttp3.RequestBody condition = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), ApiRequests.addCondition(bodyJson, dataJson).toString());
        okhttp3.RequestBody ctime = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), ApiRequests.currentDateTime());
        okhttp3.RequestBody signS = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), sign);
        ScalarApiClient.getInstance().getApi().uploadFiles(condition, ctime, signS, files).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A toast is shown directly in the callback, then code 8 reloads; msg.obj is set,
                // but code 8 does not read it.
                Toast.makeText(IndividualOperationAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                Message msg = new Message();
                msg.what = 8;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    // Whatever code the server returns, its msg is shown and the reload follows;
                    // the submit is not retried.
                    Toast.makeText(IndividualOperationAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);


                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * Loads the class periods for the user's current school year and term with week_day "0" and
     * appends them to list_jieci. It then posts 3 so the picker opens for the tapped view, even
     * when no records came back.
     */
    private void loadJieci(final TextView tv) {
        JSONObject bodyJson = ApiRequests.buildCmdRequest("get_courses_schedule");
        JSONObject dataJson = ApiRequests.buildJsonPairs("school_year", application.getUserOrRedirect().getCur_school_year(), "school_term", application.getUserOrRedirect().getCur_school_term()
                , "user_id", application.getUserOrRedirect().getUserId(), "week_day", "0");
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyJson, dataJson).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg;
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        // The table sits under "ctime" as a record_count, a Cols list of column
                        // descriptors and a Data list of row arrays.
                        JSONObject json = JsonUtil.optJSONObject(jsonObject, "ctime");
                        int countRows = JsonUtil.optInt(json, "record_count");
                        if (countRows > 0) {
                            JSONArray cols = JsonUtil.optJSONArray(json, "Cols");
                            //列名 -> 列下标
                            Map<String, Integer> colsMap = new HashMap<>();
                            // Each column descriptor is an array whose element at index 3 is the
                            // column name; the map turns a name into its position in every Data
                            // row.
                            for (int i = 0; i < cols.length(); i++) {
                                JSONArray jsonArray = (JSONArray) cols.opt(i);
                                String name = jsonArray.optString(3);
                                colsMap.put(name, i);
                            }
                            JSONArray data = JsonUtil.optJSONArray(json, "Data");
                            // Rows are counted by record_count, not by the length of Data, and
                            // each field is taken from the position of the cs, name, bt or et
                            // column.
                            for (int i = 0; i < countRows; i++) {
                                JSONArray jsonArray = (JSONArray) data.opt(i);
                                BJDDJieciBean bean = new BJDDJieciBean(jsonArray.optString(colsMap.get("cs")),
                                        jsonArray.optString(colsMap.get("name")),
                                        jsonArray.optString(colsMap.get("bt")),
                                        jsonArray.optString(colsMap.get("et")));
                                list_jieci.add(bean);
                            }
                        }
                        msg = new Message();
                        msg.what = 3;
                        msg.obj = tv;
                        handler.sendMessage(msg);
                        return;
                    }
                    msg = new Message();
                    msg.what = 1;
                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                    handler.sendMessage(msg);
                } catch (Exception e) {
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
     * Target of the method reference used by the settings button of the permission dialog.
     */
    private void openAppSettings(){
        PermissionUtils.openAppSettings(this);
    }

}
