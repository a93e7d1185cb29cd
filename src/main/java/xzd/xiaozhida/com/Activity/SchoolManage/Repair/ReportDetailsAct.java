/*
 * Shows one repair request and runs the actions allowed on it, chosen by the topType extra ("0" my
 * reports, "1" repair tasks, "2" my transfers) and by the repair's status code. onCreate either
 * takes a Repair from the intent or fetches one with loadRepairDetail. Only after that does
 * initDetailViews bind the views, attach listeners and choose which panels and buttons appear.
 * onClick turns each button into a signed POST built with ApiRequests and sent through
 * ScalarApiClient. Each successful action reply carries a fresh status log that replaces
 * statusLogs, and every action except the transfer then posts its UI change to the handler as a
 * message code. The smsEnabled flag, read from preferences or from checkSchoolSmsWork, gates the
 * SMS checkbox and the completion dialog.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.ConfirmDialog;
import app.dialog.EditItemDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.bean.Items;
import xzd.xiaozhida.com.bean.Repair;
import xzd.xiaozhida.com.bean.StatusLog;

import app.adapter.FileImageAdapter;
import app.adapter.StatusLogAdapter;

/**
 * The activity is its own click listener, and every clickable view wired in initDetailViews is
 * routed through onClick, which branches on the view id. The labels on btnSend and btnAction are
 * never read back. onClick decides what to do from topType and repair's status, so label and
 * behaviour are kept in step only by initDetailViews and showSendState.
 */
public class ReportDetailsAct extends BaseActivity implements View.OnClickListener{

    //初始化
    String topType;
    /**
     * Either deserialized from the intent or an empty Repair filled in place by loadRepairDetail.
     * initDetailViews and every action read it, and showSendState rewrites its status to "10"
     * locally after an accept.
     */
    Repair repair;
    //基础信息
    TextView tvPlace;//地点路径
    TextView tvCategory;//类别
    TextView tvDescription;//描述
    GridView gridAttachments;//图片
    FileImageAdapter attachmentAdapter;
    ListView listStatusLog;//维修状态日志
    StatusLogAdapter statusLogAdapter;
    /**
     * Parent of btnSend and btnAction, so hiding it removes both buttons at once; the terminal
     * states and message code 4 rely on this.
     */
    LinearLayout layoutButtons;//底部按钮
    TextView btnSend;
    TextView btnAction;
    //报修评价
    LinearLayout layoutEvaluate;
    ImageView ivSatisfied;
    ImageView ivGeneral;
    ImageView ivDissatisfied;
    EditText etEvaluation;
    //维修处理
    LinearLayout layoutHandle;
    TextView tvPriorityTime;
    TextView tvPriorityTools;
    TextView tvPriorityAbnormal;
    EditText etProcessDesc;
    //维修转交
    LinearLayout layoutStatusGroup;
    LinearLayout layoutTransferOptions;
    TextView tvStatus;
    /**
     * Its text is "已选:" followed by the chosen name. The transfer request recovers a typed name by
     * dropping the first three characters.
     */
    TextView tvSelectedTeacher;
    TextView tvSelectItems;
    EditText etTransferDesc;
    /**
     * Visible and clickable only after a teacher is picked from the list. A typed free-text person
     * forces it off and unclickable.
     */
    CheckBox cbSendSms;

    /**
     * Kept index-aligned with attachmentUrls, which holds the same full paths as plain strings so
     * the preview screen can be given the whole list plus the tapped position.
     */
    List<PhotoItem> attachments = new ArrayList<>();
    List<String> attachmentUrls = new ArrayList<>();
    /**
     * Newest-first copy of the repair's status log. Every refill reverses the server's list, so
     * index 0 is the entry that the evaluate check and the progress request read. This is the list
     * object handed to StatusLogAdapter, so refills clear it and add into it instead of assigning
     * a new list.
     */
    List<StatusLog> statusLogs = new ArrayList<>();
    /**
     * Action of the local broadcast sent after accept, complete, transfer and evaluate succeed.
     * The progress-note request does not send it.
     */
    String repairRefreshAction = "com.oa.abc.REPAIR_REFRESH";//跳转的界面的本地广播字符串
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages are handled on that thread's looper. Code 1 shows msg.obj as a toast. Codes 2 to
     * 5 each follow a refill of statusLogs: they refresh the adapter and then adjust the panels
     * for the action that succeeded.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is either the server's msg text or the message of the exception or
                    // network failure.
                    Toast.makeText(ReportDetailsAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2: //处理维修
                    statusLogAdapter.notifyDataSetChanged();
                    break;
                case 3://评价维修
                    statusLogAdapter.notifyDataSetChanged();
                    // Evaluation is offered once on this screen: the panel and its button hide.
                    // This matches initDetailViews, which also hides them once the newest log
                    // entry reads 已评价.
                    layoutEvaluate.setVisibility(View.GONE);
                    btnAction.setVisibility(View.GONE);
                    break;
                case 4://完成维修
                    statusLogAdapter.notifyDataSetChanged();
                    // Hides the handle panel and both buttons, so no further progress note or
                    // completion can be sent from this screen.
                    layoutHandle.setVisibility(View.GONE);
                    layoutButtons.setVisibility(View.GONE);
                    break;
                case 5://受理

                    // The refresh comes before the dialog so the new accepted entry is already
                    // listed behind it.
                    statusLogAdapter.notifyDataSetChanged();
                    //弹出已受理对话框
                    ConfirmDialog confirmDialog1 = new ConfirmDialog(ReportDetailsAct.this);
                    confirmDialog1.show();
                    // Either way the accept request has already succeeded. Cancel keeps the screen
                    // open and switches it to the in-progress layout through showSendState;
                    // confirm finishes the activity.
                    confirmDialog1.setOnCancelListener(() -> showSendState());
                    confirmDialog1.setOnConfirmListener(() -> closeScreen());

                    break;
            }
        }
    };
    //获取学校是否开通短信功能
    boolean smsEnabled = true;

    /**
     * Asks the server whether the school has SMS. onCreate calls it only when no isOpenSms
     * preference is stored. smsEnabled starts true and keeps that value until the reply arrives.
     * It then stays true only for code "0" with flag "1"; a network failure, any other code or a
     * body that fails to parse sets it false.
     */
    private void checkSchoolSmsWork() {
        //构建请求json
        JSONObject cmdJson = ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject params = ApiRequests.buildJsonPairs("center_school_id", application.getSchool().getSchool_id(), "center_school_name", application.getSchool().getSchool_name());
        JSONObject body = ApiRequests.addCondition(cmdJson, params);
        String sig = ApiRequests.buildSignedBody(body);

        // The body goes out as a string together with a timestamp and the signature. enqueue runs
        // the call asynchronously, so onCreate carries on before smsEnabled is known.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdJson, params).toString(),
                ApiRequests.currentDateTime(),
                sig
        );
        //开始请求
        call.enqueue(new retrofit2.Callback<String>() {
            //请求失败调用
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // An unreachable server is treated as SMS not available.
                smsEnabled = false;
                t.printStackTrace();
            }

            //请求成功调用
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when the key is missing, and the catch below then disables
                    // SMS.
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        //解析返回数据
                        String flag = jsonObject.getString("flag");
                        // Only the exact flag "1" enables SMS; any other flag value disables it.
                        smsEnabled = flag.equals("1");
                    }
                    else {
                        smsEnabled = false;
                    }
                }
                catch (Exception e) {
                    smsEnabled = false;
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Binds every view, fills in the read-only details and decides which panels are visible.
     * Preconditions: repair is filled and topType is non-null, because switching on a null String
     * throws NullPointerException. The method appends to attachments and statusLogs, so it runs
     * once per screen, either straight from onCreate or from the success path of loadRepairDetail.
     */
    @SuppressLint("SetTextI18n")
    private void initDetailViews() {
        setTitleText("报修详情");
        //底部按钮
        layoutButtons = findViewById(R.id.layout_buttons);
        btnSend = findViewById(R.id.tv_send);
        btnSend.setOnClickListener(this);
        btnAction = findViewById(R.id.tv_action);
        btnAction.setOnClickListener(this);
        //基础信息
        tvPlace = findViewById(R.id.tv_place);
        tvPlace.setText(repair.getPlace());
        tvCategory = findViewById(R.id.tv_category);
        // Shown as parent category, a hyphen, then the category; parent 水电 and category 灯具 give
        // "水电-灯具".
        tvCategory.setText(repair.getP_cate_name() + "-" + repair.getCate_name());
        tvDescription = findViewById(R.id.tv_description);
        tvDescription.setText(repair.getDescription());


        // Each stored file name is prefixed with the attachment base URL, so base B and name a.jpg
        // give B + "a.jpg". attachmentUrls gets the identical string, so grid position and preview
        // index point at the same image.
        if (repair.getATTACHMENT_File().size() > 0) {


            for (int i = 0; i < repair.getATTACHMENT_File().size(); i++) {
                PhotoItem ci = new PhotoItem();
                ci.setPath(MyApplication.getUrl().getAttachmentUrl() + repair.getATTACHMENT_File().get(i));
                attachments.add(ci);
                //共享资源拷贝图片链接，预览列表用
                attachmentUrls.add(ci.getPath());
            }
        }
        gridAttachments = findViewById(R.id.grid_images);
        attachmentAdapter = new FileImageAdapter(this, attachments, "1", handler);
        gridAttachments.setAdapter(attachmentAdapter);
        // With no attachments the grid is hidden so an empty grid takes no space.
        if (attachments.size() == 0) {
            //没有图片时隐藏gridview
            gridAttachments.setVisibility(View.GONE);
        } else {
            gridAttachments.setVisibility(View.VISIBLE);
        }
        // The tapped position is passed unchanged as the preview index into attachmentUrls.
        gridAttachments.setOnItemClickListener((parent, view, position, id)
                -> previewAttachment(parent, view, position, id));
        //维修状态日志
        statusLogs.addAll(repair.getStatusList());
        // Reversal puts the server's last log entry at index 0: a server list [A, B, C] is shown
        // as [C, B, A]. The evaluate check below and the progress request in onClick both treat
        // index 0 as the latest state.
        Collections.reverse(statusLogs);
        listStatusLog = findViewById(R.id.list_status_log);
        statusLogAdapter = new StatusLogAdapter(this, statusLogs);
        listStatusLog.setAdapter(statusLogAdapter);
        //评价
        layoutEvaluate = findViewById(R.id.layout_evaluate);
        ivSatisfied = findViewById(R.id.img_satisfied);
        ivSatisfied.setOnClickListener(this);
        ivGeneral = findViewById(R.id.img_general);
        ivGeneral.setOnClickListener(this);
        ivDissatisfied = findViewById(R.id.img_dissatisfied);
        ivDissatisfied.setOnClickListener(this);
        etEvaluation = findViewById(R.id.et_evaluate);
        //处理
        layoutHandle = findViewById(R.id.layout_handle);
        tvPriorityTime = findViewById(R.id.tv_priority_time);
        tvPriorityTime.setOnClickListener(this);
        tvPriorityTools = findViewById(R.id.tv_priority_tools);
        tvPriorityTools.setOnClickListener(this);
        tvPriorityAbnormal = findViewById(R.id.tv_priority_abnormal);
        tvPriorityAbnormal.setOnClickListener(this);
        etProcessDesc = findViewById(R.id.et_process_desc);
        //转交
        layoutStatusGroup= findViewById(R.id.layout_status_group);
        layoutTransferOptions = findViewById(R.id.layout_transfer_options);
        tvStatus = findViewById(R.id.tv_status);
        tvSelectedTeacher = findViewById(R.id.tv_selected_teacher);
        tvSelectItems = findViewById(R.id.tv_selectItems);
        tvSelectItems.setOnClickListener(this);
        etTransferDesc = findViewById(R.id.et_transfer_desc);
        cbSendSms = findViewById(R.id.cb_send_sms);

        //根据topType和维修状态来判断显示哪些界面或者布局
        switch (topType) {
            // My reports: the transfer widgets never show here. Buttons appear only when the
            // current user created the repair and its status is 20 (completed) or 40 (dispatched
            // out). A topType value outside "0", "1" and "2" matches no case and leaves every
            // panel as the layout defines it.
            case "0"://我的报修
                layoutStatusGroup.setVisibility(View.GONE);
                layoutTransferOptions.setVisibility(View.GONE);

                if (repair.getUser_id().equals(application.getUserInfo().getUserId())
                        && (repair.getStatus().equals("20") || repair.getStatus().equals("40"))) {
                    layoutHandle.setVisibility(View.GONE);
                    layoutButtons.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                    //若最新一条维修状态，即statusList(0)为已评价，则layoutEvaluate隐藏
                    if (statusLogs.get(0).getStatus().equals("已评价")) {
                        layoutEvaluate.setVisibility(View.GONE);
                        btnAction.setVisibility(View.GONE);
                    }
                    else { //显示评价
                        layoutEvaluate.setVisibility(View.VISIBLE);
                        btnAction.setVisibility(View.VISIBLE);
                    }
                    // With topType 0 and status 20 or 40, a tap on this button reaches the
                    // evaluate branch at the end of onClick.
                    btnAction.setText("评价");
                } else {
                    layoutHandle.setVisibility(View.GONE);
                    layoutButtons.setVisibility(View.GONE);
                    layoutEvaluate.setVisibility(View.GONE);
                }

                break;
            // Repair tasks: status 00 offers accept, status 10 offers a progress note plus
            // completion, and any other status offers nothing.
            case "1"://维修任务
                //不显示维修状态组和转交布局
                layoutStatusGroup.setVisibility(View.GONE);
                layoutTransferOptions.setVisibility(View.GONE);
                //不显示评价布局
                layoutEvaluate.setVisibility(View.GONE);
                //根据状态显示不同的界面
                switch (repair.getStatus()) {
                    case "00"://待受理
                        //显示底部按钮受理
                        layoutHandle.setVisibility(View.GONE);
                        layoutButtons.setVisibility(View.VISIBLE);
                        btnSend.setVisibility(View.GONE);
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setText("受理");
                        break;
                    case "10"://维修中
                        //显示紧急程度，状态记录描述布局
                        layoutHandle.setVisibility(View.VISIBLE);
                        layoutButtons.setVisibility(View.VISIBLE);
                        btnSend.setVisibility(View.VISIBLE);
                        btnAction.setVisibility(View.VISIBLE);
                        btnSend.setText("发送");
                        btnAction.setText("完成报修");
                        break;
                    // Completed, dispatched, terminated or unrecognised statuses leave nothing to
                    // act on, so the handle panel and buttons hide.
                    default:
                        layoutHandle.setVisibility(View.GONE);
                        layoutButtons.setVisibility(View.GONE);
                        break;
                }
                break;
            // My transfers: the status row is always shown. A status outside the five listed codes
            // keeps whatever text the layout gives tvStatus.
            case "2"://我的转交
                //显示维修状态
                layoutStatusGroup.setVisibility(View.VISIBLE);
                //根据状态判断显示文字及颜色
                switch (repair.getStatus()) {
                    case "00"://待受理
                        tvStatus.setText("未受理");
                        tvStatus.setTextColor(getResources().getColor(R.color.text_color_black));
                        break;
                    case "10"://维修中
                        tvStatus.setText("维修中");
                        tvStatus.setTextColor(getResources().getColor(R.color.blue));
                        break;
                    case "20"://已完成
                        tvStatus.setText("已完成");
                        tvStatus.setTextColor(getResources().getColor(R.color.status_02));
                        break;
                    case "40"://已外派
                        tvStatus.setText("已外派");
                        tvStatus.setTextColor(getResources().getColor(R.color.text_color_black));
                        break;
                    case "30"://已终止
                        tvStatus.setText("已终止");
                        tvStatus.setTextColor(getResources().getColor(R.color.status_03));
                        break;
                }

                //不显示评价布局和处理布局
                layoutEvaluate.setVisibility(View.GONE);
                layoutHandle.setVisibility(View.GONE);

                //根据状态判断是否显示转交组件

                if (repair.getStatus().equals("00") || repair.getStatus().equals("10")) {
                    //显示转交布局和按钮
                    layoutTransferOptions.setVisibility(View.VISIBLE);
                    // Only btnAction, labelled 转交, is shown. onClick sends a transfer for topType
                    // 2 whatever the status, so hiding the buttons in the else branch is what
                    // blocks transfers of repairs that are no longer 00 or 10.
                    layoutButtons.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                    btnAction.setVisibility(View.VISIBLE);
                    btnAction.setText("转交");
                }
                else {
                    layoutTransferOptions.setVisibility(View.GONE);
                    layoutButtons.setVisibility(View.GONE);
                }
                break;
        }
    }

    //获取报修列表的报修详情
    private void loadRepairDetail(String repairId) {
        // 构建请求json
        JSONObject cmdJson = ApiRequests.buildCmdRequest("get_repair_list_detail");
        // Fetches the repair by id, copies every field into the empty repair created in onCreate,
        // then calls initDetailViews. A network failure, a non-zero code, an empty or malformed
        // body, a missing key, or an exception while binding views each shows a toast and finishes
        // the activity.
        JSONObject params = ApiRequests.buildJsonPairs("id", repairId);
        JSONObject body = ApiRequests.addCondition(cmdJson, params);
        String sig = ApiRequests.buildSignedBody(body);

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdJson, params).toString(),
                ApiRequests.currentDateTime(),
                sig
        );
        //开始请求
        call.enqueue(new retrofit2.Callback<String>() {
            //请求失败调用
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // The screen cannot work without the repair, so a failed load closes it after the
                // toast.
                Toast.makeText(ReportDetailsAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                //关闭当前页面
                finish();
            }

            //请求成功调用
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null or empty body becomes "", which JSONObject rejects, so it ends in the
                // catch below with a toast and finish.
                String result = TextUtils.isEmpty(response.body()) ? "" : response.body();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the exact code "0" is success; anything else shows the server's msg and
                    // closes the screen.
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        //解析返回数据
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        //解析报修信息
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            repair.setId(json.getString("id"));
                            repair.setCreate_time(json.getString("create_time"));
                            repair.setStatus(json.getString("status"));
                            repair.setDescription(json.getString("description"));
                            repair.setMobile(json.getString("mobile"));
                            //图片
                            List<String> imgs = new ArrayList<>();
                            // ATTACHMENT_count arrives as a string and is parsed. A non-numeric
                            // value throws NumberFormatException and lands in the catch.
                            if (Integer.parseInt(json.getString("ATTACHMENT_count")) > 0) {
                                JSONArray fileArray = json.getJSONArray("ATTACHMENT_File");
                                // Rebuilds file names from the array's JSON text. The outer
                                // brackets are cut off and the text is split on commas. Each piece
                                // then loses its first and last character (the quotes) and every
                                // backslash. Trace: ["a.jpg","x\/b.jpg"] becomes
                                // "a.jpg","x\/b.jpg" after the cut, which gives a.jpg and x/b.jpg.
                                String str = fileArray.toString().substring(1, fileArray.toString().length() - 1);
                                String[] fileArr = str.split(",");
                                for (String val : fileArr) {
                                    String s = val.substring(1, val.length() - 1).replaceAll("\\\\", "");
                                    imgs.add(s);
                                }
                            }
                            // Set even when no files exist, so initDetailViews reads the size of
                            // an empty list rather than an unset one.
                            repair.setATTACHMENT_File(imgs);

                            repair.setPlace(json.getString("place"));
                            //是否发送短信
                            repair.setSend_sms(json.getString("send_sms"));
                            //维修状态记录
                            JSONArray statusArray = json.getJSONArray("status_log");

                            // Kept in server order here; initDetailViews makes the reversed,
                            // newest-first copy that is displayed.
                            List<StatusLog> statusList = new ArrayList<>();
                            for (int x = 0; x < statusArray.length();x++) {
                                JSONObject j = statusArray.getJSONObject(x);
                                StatusLog sl = new StatusLog();
                                sl.setStatus(j.getString("status"));
                                sl.setOperator_type(j.getString("operator_type"));
                                sl.setOperator(j.getString("operator"));
                                sl.setOperator_number(j.getString("operator_number"));
                                sl.setTime(j.getString("time"));
                                sl.setDescription(j.getString("description"));
                                sl.setIs_external(j.getString("is_external"));
                                sl.setDirector(j.getString("director"));
                                sl.setDirector_number(j.getString("director_number"));
                                statusList.add(sl);
                            }
                            repair.setStatusList(statusList);
                            repair.setCate_id(json.getString("cate_id"));
                            repair.setCate_name(json.getString("cate_name"));
                            repair.setRepair_name(json.getString("repair_name"));
                            repair.setTeacher_id(json.getString("teacher_id"));
                            repair.setRepair_number(json.getString("repair_number"));
                            repair.setUser_id(json.getString("user_id"));
                            repair.setReal_name(json.getString("real_name"));
                            repair.setMobile_number(json.getString("mobile_number"));
                            repair.setPid(json.getString("pid"));
                            repair.setP_cate_name(json.getString("p_cate_name"));
                            repair.setTeaching_place_id(json.getString("teaching_place_id"));
                            repair.setBuilding(json.getString("building"));
                            repair.setFloor(json.getString("floor"));
                            repair.setUpdate_time(json.getString("update_time"));
                            repair.setUser_type_id(json.getString("user_type_id"));
                            repair.setUser_type_text(json.getString("user_type_text"));
                        }

                        // Runs inside the try, so an exception thrown while binding views also
                        // takes the toast-and-finish path.
                        initDetailViews();//初始化信息
                    }
                    else {
                        Toast.makeText(ReportDetailsAct.this,
                                JsonUtil.optString(jsonObject, "msg"),
                                Toast.LENGTH_LONG).show();
                        //关闭当前页面
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ReportDetailsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();

                    //关闭当前页面
                    finish();

                }
            }
        });
    }

    //点击图片预览
    private void previewAttachment(AdapterView<?> parent, View view, int position, long id) {
        //点击图片切换
        Intent it = new Intent(this, PreviewPictureAct.class);
        // Opens the preview at the tapped index over the full URL list. The cast to Serializable
        // holds because attachmentUrls is an ArrayList.
        it.putExtra("image_index", position);
        it.putExtra("image_urls", (Serializable) attachmentUrls);
        startActivity(it);
    }

    //判断是否开通短信
    private void onSmsToggled(CompoundButton buttonView, boolean isChecked) {
        // Runs as the checkbox's change listener after a teacher is picked from the list. With SMS
        // on, setChecked is given the value the box already has, so nothing changes and no second
        // callback fires. With SMS off, the forced setChecked(false) calls this listener again
        // with isChecked false; that call matches neither branch and stops.
        if (smsEnabled) {
            cbSendSms.setChecked(isChecked);
        }
        else if (isChecked) {
            // When SMS is not enabled, the box is unticked again and a toast is shown here.
            cbSendSms.setChecked(false);
            Toast.makeText(ReportDetailsAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
        }
    }

    //切换到维修处理界面
    private void showSendState() {
        //显示处理界面
        layoutStatusGroup.setVisibility(View.GONE);
        // Puts the screen into the in-progress layout after the accept dialog is cancelled,
        // without reloading the repair.
        layoutTransferOptions.setVisibility(View.GONE);
        layoutEvaluate.setVisibility(View.GONE);
        layoutHandle.setVisibility(View.VISIBLE);
        layoutButtons.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.VISIBLE);

        btnSend.setText("发送");
        btnAction.setText("完成报修");
        // Setting status 10 locally makes onClick treat btnSend as a progress note and btnAction
        // as completion, because both of those branches test for topType 1 and status 10.
        repair.setStatus("10");
    }

    //关闭当前界面
    private void closeScreen() {
        //关闭当前界面
        finish();
    }

    /**
     * Called from EditItemDialog's listener with the typed description and the SMS choice. Sends
     * complete_repair with the current user's name, their mobile number (an empty string when it
     * has none), the repair id and is_sms as "1" or "0". On code 0 the returned data array
     * replaces statusLogs newest-first, a refresh broadcast goes out and message 4 hides the
     * controls. Failures post message 1 with the server's msg or the exception text.
     */
    private void completeRepair(String desc, boolean isSms) {
        //构建请求json
        JSONObject cmdJson = ApiRequests.buildCmdRequest("complete_repair");
        JSONObject params = ApiRequests.buildJsonPairs(
                "operator", application.getUserInfo().getName(),
                "operator_number", TextUtils.isEmpty(application.getUserInfo().getMobile_number()) ? "" : application.getUserInfo().getMobile_number(),
                "id", repair.getId(),
                "is_sms", isSms ? "1" : "0",
                "description", desc
        );
        // A single timestamp feeds both the signature and the request, so the two agree.
        String date = ApiRequests.currentDateTime();
        String sign = ApiRequests.buildSignedBodyAt(date, ApiRequests.addCondition(cmdJson, params));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdJson, params).toString(),
                date,
                sign
        );
        //开始请求
        call.enqueue(new retrofit2.Callback<String>() {
            //请求失败调用
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Posts through the handler instead of touching views here, like the other action
                // callbacks except the transfer.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            //请求成功调用
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();

                try {
                    // A null body or missing key throws inside the try and is reported through
                    // message 1.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        //解析返回数据
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        //重新解析维修状态日志
                        List<StatusLog> statusList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            StatusLog sl = new StatusLog();
                            sl.setStatus(json.getString("status"));
                            sl.setOperator_type(json.getString("operator_type"));
                            sl.setOperator(json.getString("operator"));
                            sl.setOperator_number(json.getString("operator_number"));
                            sl.setTime(json.getString("time"));
                            sl.setDescription(json.getString("description"));
                            sl.setIs_external(json.getString("is_external"));
                            sl.setDirector(json.getString("director"));
                            sl.setDirector_number(json.getString("director_number"));
                            statusList.add(sl);
                        }
                        // Refilled in place rather than reassigned, because statusLogs is the list
                        // object given to StatusLogAdapter; the reversal restores newest-first
                        // order.
                        statusLogs.clear();
                        statusLogs.addAll(statusList);
                        Collections.reverse(statusLogs);
                        //发送刷新广播
                        Intent it = new Intent(repairRefreshAction);
                        LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(it);

                        Message message = new Message();
                        // Code 4 refreshes the log and removes the handle panel and buttons.
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                    else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = jsonObject.getString("msg");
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
     * Handles the reply from the picker started by tv_selectItems with request code 4, and only
     * when data is non-null. The reply must carry a type extra, because switching on a null String
     * throws.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (data != null) {
                String type = data.getStringExtra("type");
                switch (type) {
                    // Free-text person: SMS is switched off and locked. selectedItems is reset to
                    // a new Items so that the transfer falls back to the typed name held in
                    // tvSelectedTeacher.
                    case "1": //填写的其他人员
                        tvSelectedTeacher.setVisibility(View.VISIBLE);
                        //此时不允许选择发送短信
                        cbSendSms.setVisibility(View.GONE);
                        cbSendSms.setChecked(false);
                        cbSendSms.setClickable(false);
                        selectedItems = new Items();
                        String teacherText = data.getStringExtra("other");
                        // The "已选:" prefix is three characters long. The transfer takes
                        // substring(3) of this text, so "已选:X" yields "X".
                        tvSelectedTeacher.setText("已选:" + teacherText);
                        break;
                    case "2": //选择的老师
                        tvSelectedTeacher.setVisibility(View.VISIBLE);
                        // A teacher picked from the list: the SMS box becomes usable again. The
                        // listener is attached at this point so that ticking the box goes through
                        // the check in onSmsToggled.
                        cbSendSms.setVisibility(View.VISIBLE);
                        cbSendSms.setClickable(true);
                        selectedItems = (Items) data.getSerializableExtra("selectItems");
                        // getReal_name is read straight away, so the picker must return a non-null
                        // Items for type 2.
                        tvSelectedTeacher.setText("已选:" + selectedItems.getReal_name());
                        cbSendSms.setOnCheckedChangeListener((buttonView, isChecked)
                                -> onSmsToggled(buttonView, isChecked));
                        break;
                }
            }

        }
    }

    /**
     * -1 means no priority chip is selected, and the progress note then gets no label. Tapping the
     * selected chip again returns it to -1.
     */
    int selectedPriority = -1;//选择的情况分别为：0时间预估，1准备工具，2异常情况
    /**
     * The buffer is cleared before every send, so it holds only the label chosen for that send.
     */
    StringBuffer priorityText = new StringBuffer();//优先级记录
    /**
     * Passed to the picker as the current selection and read by the transfer. If it has an id, the
     * picked teacher is sent; otherwise the typed name is used and repair_teacher_id is "0".
     */
    Items selectedItems = new Items();//转交老师信息
    /**
     * Defaults to 满意. The evaluate request maps 满意 to "1", 一般 to "2" and any other value (很差) to
     * "3".
     */
    String satisfaction = "满意";//满意情况
    @Override
    public void onClick(View view) {
        // Every server action except the detail load, the SMS check and completion (which goes
        // through the dialog into completeRepair) is built inside this method.
        int id = view.getId();
        if (id == R.id.title_left_tv) {
            // The title's left view finishes the screen without any request.
            finish();
        } else if (id == R.id.tv_selectItems) {
            //跳转选择老师界面
            Intent it = new Intent(this, SelectItemsAct.class);
            it.putExtra("type", "1");
            it.putExtra("selectItems", selectedItems);
            // Request code 4 is the value onActivityResult matches. The current selectedItems is
            // sent along so the picker can show it.
            startActivityForResult(it, 4);
        } else if (id == R.id.img_satisfied) {
            //选择满意
            if (!satisfaction.equals("满意")) {
                satisfaction = "满意";
                ivSatisfied.setBackgroundResource(R.mipmap.satisfied_09);
                ivGeneral.setBackgroundResource(R.mipmap.general_02);
                ivDissatisfied.setBackgroundResource(R.mipmap.dissatisfied_02);
            }
        } else if (id == R.id.img_general) {
            //选择一般
            if (!satisfaction.equals("一般")) {
                satisfaction = "一般";
                ivSatisfied.setBackgroundResource(R.mipmap.satisfied_02);
                ivGeneral.setBackgroundResource(R.mipmap.general_09);
                ivDissatisfied.setBackgroundResource(R.mipmap.dissatisfied_02);
            }
        } else if (id == R.id.img_dissatisfied) {
            //选择很差
            if (!satisfaction.equals("很差")) {
                satisfaction = "很差";
                ivSatisfied.setBackgroundResource(R.mipmap.satisfied_02);
                ivGeneral.setBackgroundResource(R.mipmap.general_02);
                ivDissatisfied.setBackgroundResource(R.mipmap.dissatisfied_09);
            }
        } else if (id == R.id.tv_priority_time) {
            //时间预估
            if (selectedPriority != 0) {
                selectedPriority = 0;
                tvPriorityTime.setBackgroundResource(R.mipmap.send_08);
                tvPriorityTime.setTextColor(getResources().getColor(R.color.blue));
                tvPriorityTools.setBackgroundResource(R.mipmap.send_02);
                tvPriorityTools.setTextColor(getResources().getColor(R.color.color_999999));
                tvPriorityAbnormal.setBackgroundResource(R.mipmap.send_02);
                tvPriorityAbnormal.setTextColor(getResources().getColor(R.color.color_999999));
            }
            else {
                selectedPriority = -1;
                tvPriorityTime.setBackgroundResource(R.mipmap.send_02);
                tvPriorityTime.setTextColor(getResources().getColor(R.color.color_999999));
            }
        } else if (id == R.id.tv_priority_tools) {
            //准备工具
            if (selectedPriority != 1) {
                selectedPriority = 1;
                tvPriorityTime.setBackgroundResource(R.mipmap.send_02);
                tvPriorityTime.setTextColor(getResources().getColor(R.color.color_999999));
                tvPriorityTools.setBackgroundResource(R.mipmap.send_08);
                tvPriorityTools.setTextColor(getResources().getColor(R.color.blue));
                tvPriorityAbnormal.setBackgroundResource(R.mipmap.send_02);
                tvPriorityAbnormal.setTextColor(getResources().getColor(R.color.color_999999));
            }
            else {
                selectedPriority = -1;
                tvPriorityTools.setBackgroundResource(R.mipmap.send_02);
                tvPriorityTools.setTextColor(getResources().getColor(R.color.color_999999));
            }
        } else if (id == R.id.tv_priority_abnormal) {
            //异常情况
            if (selectedPriority != 2) {
                selectedPriority = 2;
                tvPriorityTime.setBackgroundResource(R.mipmap.send_02);
                tvPriorityTime.setTextColor(getResources().getColor(R.color.color_999999));
                tvPriorityTools.setBackgroundResource(R.mipmap.send_02);
                tvPriorityTools.setTextColor(getResources().getColor(R.color.color_999999));
                tvPriorityAbnormal.setBackgroundResource(R.mipmap.send_08);
                tvPriorityAbnormal.setTextColor(getResources().getColor(R.color.blue));
            }
            else {
                selectedPriority = -1;
                tvPriorityAbnormal.setBackgroundResource(R.mipmap.send_02);
                tvPriorityAbnormal.setTextColor(getResources().getColor(R.color.color_999999));
            }
        } else if (id == R.id.tv_send) {
            //维修处理点击发送（维修中）
            if (topType.equals("1") && repair.getStatus().equals("10")) {
                priorityText.setLength(0);
                // The label, followed by two spaces, is appended after the typed description. For
                // example, the text "已更换" with selectedPriority 1 sends "已更换准备工具  ". With -1
                // nothing is appended.
                switch (selectedPriority) {
                    case 0:
                        priorityText.append("时间预估  ");
                        break;
                    case 1:
                        priorityText.append("准备工具  ");
                        break;
                    case 2:
                        priorityText.append("异常情况  ");
                        break;
                }
                //维修处理
                JSONObject cmdJson = ApiRequests.buildCmdRequest("repair_process");
                // status, operator_type, operator and operator_number are copied from
                // statusLogs.get(0), the newest log entry, not from the current user.
                JSONObject params = ApiRequests.buildJsonPairs(
                        "id", repair.getId(),
                        "status", statusLogs.get(0).getStatus(),
                        "operator_type", statusLogs.get(0).getOperator_type(),
                        "operator", statusLogs.get(0).getOperator(),
                        "operator_number", statusLogs.get(0).getOperator_number(),
                        "description", etProcessDesc.getText().toString() + priorityText.toString()
                );
                String date = ApiRequests.currentDateTime();
                // Signed with one timestamp that is reused for the request itself.
                String sign = ApiRequests.buildSignedBodyAt(date, ApiRequests.addCondition(cmdJson, params));

                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                        ApiRequests.addCondition(cmdJson, params).toString(),
                        date,
                        sign
                );
                //开始请求
                call.enqueue(new retrofit2.Callback<String>() {
                    //请求失败调用
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    //请求成功调用
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                //解析返回数据
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                //重新解析维修状态日志
                                List<StatusLog> statusList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    StatusLog sl = new StatusLog();
                                    sl.setStatus(json.getString("status"));
                                    sl.setOperator_type(json.getString("operator_type"));
                                    sl.setOperator(json.getString("operator"));
                                    sl.setOperator_number(json.getString("operator_number"));
                                    sl.setTime(json.getString("time"));
                                    sl.setDescription(json.getString("description"));
                                    sl.setIs_external(json.getString("is_external"));
                                    sl.setDirector(json.getString("director"));
                                    sl.setDirector_number(json.getString("director_number"));
                                    statusList.add(sl);
                                }
                                statusLogs.clear();
                                statusLogs.addAll(statusList);
                                Collections.reverse(statusLogs);

                                Message message = new Message();
                                // Code 2 only refreshes the log. The handle panel stays open for
                                // further notes, and this path sends no refresh broadcast.
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                            else {
                                Message message = new Message();
                                message.what = 1;
                                // getString throws when msg is absent; the catch then reports the
                                // exception text through code 1 instead.
                                message.obj = jsonObject.getString("msg");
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
        } else if (id == R.id.tv_action) {
            //维修处理完成报修
            if (!topType.equals("0") || (!repair.getStatus().equals("20") && !repair.getStatus().equals("40"))) {
                //维修任务完成报修
                if (topType.equals("1") && repair.getStatus().equals("10")) {
                    //打开填写界面
                    EditItemDialog dialog = new EditItemDialog(this, smsEnabled);
                    dialog.show();
                    dialog.setListener((desc, isSms)
                            -> completeRepair(desc, isSms));
                }
                else if (topType.equals("1") && repair.getStatus().equals("00")) {
                    //受理报修
                        JSONObject cmdJson = ApiRequests.buildCmdRequest("handle_repair");
                        // Accepting sends status "10" with the current user as operator. The local
                        // repair keeps status 00 until the dialog's cancel path runs
                        // showSendState.
                        JSONObject params = ApiRequests.buildJsonPairs(
                                "operator", application.getUserInfo().getName(),
                                "operator_number", TextUtils.isEmpty(application.getUserInfo().getMobile_number()) ? "" : application.getUserInfo().getMobile_number(),
                                "id", repair.getId(),
                                "status", "10"
                        );
                        String date = ApiRequests.currentDateTime();
                        String sign = ApiRequests.buildSignedBodyAt(date, ApiRequests.addCondition(cmdJson, params));

                        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                                ApiRequests.addCondition(cmdJson, params).toString(),
                                date,
                                sign
                        );
                        //开始请求
                        call.enqueue(new retrofit2.Callback<String>() {
                            //请求失败调用
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = t.getMessage();
                                handler.sendMessage(message);
                            }

                            //请求成功调用
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String result = response.body();

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.getString("code");
                                    if (code.equals("0")) {
                                        //解析返回数据
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        //重新解析维修状态日志
                                        List<StatusLog> statusList = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = jsonArray.getJSONObject(i);
                                            StatusLog sl = new StatusLog();
                                            sl.setStatus(json.getString("status"));
                                            sl.setOperator_type(json.getString("operator_type"));
                                            sl.setOperator(json.getString("operator"));
                                            sl.setOperator_number(json.getString("operator_number"));
                                            sl.setTime(json.getString("time"));
                                            sl.setDescription(json.getString("description"));
                                            sl.setIs_external(json.getString("is_external"));
                                            sl.setDirector(json.getString("director"));
                                            sl.setDirector_number(json.getString("director_number"));
                                            statusList.add(sl);
                                        }
                                        statusLogs.clear();
                                        statusLogs.addAll(statusList);
                                        Collections.reverse(statusLogs);
                                        //发送刷新广播
                                        Intent it = new Intent(repairRefreshAction);
                                        LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(it);

                                        Message message = new Message();
                                        // Code 5 refreshes the log and then shows the
                                        // ConfirmDialog whose buttons decide between staying and
                                        // closing.
                                        message.what = 5;
                                        handler.sendMessage(message);
                                    }
                                    else {
                                        Message message = new Message();
                                        message.what = 1;
                                        message.obj = jsonObject.getString("msg");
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
                else if (topType.equals("2")) {
                    //我的转交转交报修
                    //构建请求json
                    JSONObject cmdJson = ApiRequests.buildCmdRequest("transfer_repair");
                    // Transfer request. The repair_teacher fields come from selectedItems when it
                    // has an id; otherwise the id is "0" and the name is cut from
                    // tvSelectedTeacher's text. is_sms follows the checkbox, which a free-text
                    // person forces off. The operator fields are the current user's, with an empty
                    // string when there is no mobile number.
                    JSONObject params = ApiRequests.buildJsonPairs(
                            "id", repair.getId(),
                            "operator_teacher_id", application.getUserInfo().getUserId(),
                            "operator", application.getUserInfo().getName(),
                            "operator_number", TextUtils.isEmpty(application.getUserInfo().getMobile_number()) ? "" : application.getUserInfo().getMobile_number(),
                            "description", etTransferDesc.getText().toString(),
                            "repair_teacher_id", !TextUtils.isEmpty(selectedItems.getId()) ? selectedItems.getTeacher_id() : "0",
                            "repair_teacher_name", !TextUtils.isEmpty(selectedItems.getId()) ? selectedItems.getReal_name()
                                                                                             : tvSelectedTeacher.getText().toString().substring(3),
                            "is_sms", cbSendSms.isChecked() ? "1" : "0"
                    );
                    String date = ApiRequests.currentDateTime();
                    String sign = ApiRequests.buildSignedBodyAt(date, ApiRequests.addCondition(cmdJson, params));

                    Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                            ApiRequests.addCondition(cmdJson, params).toString(),
                            date,
                            sign
                    );
                    //开始请求
                    call.enqueue(new retrofit2.Callback<String>() {
                        //请求失败调用
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = t.getMessage();
                            handler.sendMessage(message);
                        }

                        //请求成功调用
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String result = response.body();

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.getString("code");
                                // Only code "0" applies the new log; any other code shows the
                                // server's msg in a toast and leaves the controls as they were.
                                if (code.equals("0")) {
                                    //解析返回数据
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    //重新解析维修状态日志
                                    List<StatusLog> statusList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        StatusLog sl = new StatusLog();
                                        sl.setStatus(json.getString("status"));
                                        sl.setOperator_type(json.getString("operator_type"));
                                        sl.setOperator(json.getString("operator"));
                                        sl.setOperator_number(json.getString("operator_number"));
                                        sl.setTime(json.getString("time"));
                                        sl.setDescription(json.getString("description"));
                                        sl.setIs_external(json.getString("is_external"));
                                        sl.setDirector(json.getString("director"));
                                        sl.setDirector_number(json.getString("director_number"));
                                        statusList.add(sl);
                                    }
                                    statusLogs.clear();
                                    statusLogs.addAll(statusList);
                                    Collections.reverse(statusLogs);
                                    //发送刷新广播
                                    Intent it = new Intent(repairRefreshAction);
                                    LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(it);

                                    // This callback updates the views directly instead of posting
                                    // to the handler. The status label becomes 已转派 and the
                                    // transfer options and buttons hide, so a second transfer
                                    // cannot be sent from this screen.
                                    statusLogAdapter.notifyDataSetChanged();
                                    tvStatus.setText("已转派");
                                    tvStatus.setTextColor(getResources().getColor(R.color.status_02));
                                    layoutTransferOptions.setVisibility(View.GONE);
                                    layoutButtons.setVisibility(View.GONE);
                                }
                                else {
                                    Toast.makeText(ReportDetailsAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // A parse failure here is logged and shown as a toast.
                                e.printStackTrace();
                                Toast.makeText(ReportDetailsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();

                            }
                        }
                    });
                }
            }
            else { //我的报修
                //构建请求json
                JSONObject cmdJson = ApiRequests.buildCmdRequest("repair_evaluate");
                // Reached only for topType 0 with status 20 or 40. status carries the mapped
                // satisfaction code. description joins the satisfaction word and the typed text
                // with one space, so 一般 and "有点慢" give "一般 有点慢".
                JSONObject params = ApiRequests.buildJsonPairs(
                        "operator", application.getUserInfo().getName(),
                        "operator_number", TextUtils.isEmpty(application.getUserInfo().getMobile_number()) ? "" : application.getUserInfo().getMobile_number(),
                        "id", repair.getId(),
                        "status", satisfaction.equals("满意") ? "1" : (satisfaction.equals("一般") ? "2" : "3"),
                        "user_id", application.getUserInfo().getUserId(),
                        "description", satisfaction + " " + etEvaluation.getText().toString()
                );
                // The timestamp is shared by the signature and the request, as in the other action
                // calls.
                String date = ApiRequests.currentDateTime();
                String sign = ApiRequests.buildSignedBodyAt(date, ApiRequests.addCondition(cmdJson, params));

                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                        ApiRequests.addCondition(cmdJson, params).toString(),
                        date,
                        sign
                );
                //开始请求
                call.enqueue(new retrofit2.Callback<String>() {
                    //请求失败调用
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    //请求成功调用
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String result = response.body();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                //解析返回数据
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                //重新解析维修状态日志
                                List<StatusLog> statusList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    StatusLog sl = new StatusLog();
                                    sl.setStatus(json.getString("status"));
                                    sl.setOperator_type(json.getString("operator_type"));
                                    sl.setOperator(json.getString("operator"));
                                    sl.setOperator_number(json.getString("operator_number"));
                                    sl.setTime(json.getString("time"));
                                    sl.setDescription(json.getString("description"));
                                    sl.setIs_external(json.getString("is_external"));
                                    sl.setDirector(json.getString("director"));
                                    sl.setDirector_number(json.getString("director_number"));
                                    statusList.add(sl);
                                }

                                statusLogs.clear();
                                statusLogs.addAll(statusList);
                                Collections.reverse(statusLogs);
                                //发送刷新广播
                                Intent it = new Intent(repairRefreshAction);
                                LocalBroadcastManager.getInstance(ReportDetailsAct.this).sendBroadcast(it);

                                Message message = new Message();
                                // Code 3 refreshes the log and hides the evaluate panel and its
                                // button.
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                            else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = jsonObject.getString("msg");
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
        }
    }

    /**
     * Reads topType, settles smsEnabled, then obtains the repair either from the intent or from
     * the server.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detail_act);

        // Must be present: initDetailViews switches on it and onClick calls equals on it.
        topType = getIntent().getStringExtra("topType");

        //本地未记录短信开通状态时向服务器查询
        String useIsOpenSms = PrefsHelper.get("isOpenSms", "-1").toString();
        // The default "-1" marks that no SMS state is stored, and only then is the server asked.
        // Otherwise smsEnabled is true exactly when the stored value equals "1".
        if (Objects.equals(useIsOpenSms, "-1")) {
            checkSchoolSmsWork();
        }
        else {
            smsEnabled = Objects.equals(PrefsHelper.get("isOpenSms", "1"), "1");
        }
        //act为0时直接使用传入的repair，否则根据id请求报修详情
        if (getIntent().getStringExtra("act").equals("0")) {
            // act "0" means the caller passed a complete Repair, so the views are bound at once.
            // The act extra must be present, since equals is called on it.
            repair = (Repair) getIntent().getSerializableExtra("repair");
            initDetailViews();
        }
        else {
            // Otherwise an empty Repair is filled by loadRepairDetail, which takes evaluation_id
            // for my reports and repair_id for the other types. The action buttons get their
            // listeners only in initDetailViews, so none of them can fire before the repair has
            // been filled.
            repair = new Repair();
            loadRepairDetail(topType.equals("0") ? getIntent().getStringExtra("evaluation_id") : getIntent().getStringExtra("repair_id"));
        }
    }
}
