/*
 * Shows one campus message in either a recipient layout or a sender layout, choosing the path from
 * the launching intent. When the "act" extra is "0", the message object arrives in the intent.
 * With an "Inbox" tag it is marked read and shown with an optional reply button; any other tag
 * shows the body plus read counts fetched from the server. For any other "act" value only a
 * message id arrives. A loading dialog stays up while a paged signed query fills a fresh
 * CampusInformation, and the callback posts to uiHandler, which renders the recipient layout or
 * reports failure and closes.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.CampusInformation;

public class SchoolMsgDetailAct extends BaseActivity implements View.OnClickListener {
    /**
     * The "tag" extra. "Inbox" selects the recipient layout when the message comes in the intent.
     */
    String fromTag;
    private TextView titleView;
    private EditText msgContentView;
    private RelativeLayout topLayout;
    private TextView totalCountView;
    private TextView readCountView;
    private TextView unreadCountView;
    private RelativeLayout statsLayout;
    private LinearLayout smsLayout;
    /**
     * Either deserialized from the intent, or filled field by field by loadMessageDetail before
     * uiHandler renders it.
     */
    CampusInformation campusInfo;
    private EditText replyView;
    private Button replyButton;
    /**
     * Used only by loadMessageDetail, on the path where the message object is not passed in.
     */
    String messageId;
    /**
     * Created only on the fetch path. That is the only path that posts to uiHandler, so the
     * handler's dismiss calls find it set.
     */
    LoadingDialog loadingDialog;
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Repeats the Inbox branch of onCreate, since a fetched message is shown as
                    // received. The only added step is closing the loading dialog.
                    markAsRead();
                    statsLayout.setVisibility(View.GONE);
                    smsLayout.setVisibility(View.GONE);
                    msgContentView.setText(campusInfo.getMsg());
                    titleView.setText(campusInfo.getMsg_title());
                    String selectionText = campusInfo.getInfo_show_type();
                    replyView.setText(campusInfo.getIsReply());
                    if (replyView.getText().toString().length() == 0) {
                        replyView.setVisibility(View.GONE);
                    } else {
                        replyView.setVisibility(View.VISIBLE);
                    }
                    // The reply button appears only for the reply-type label and only while
                    // isReply is empty. An already answered message shows its reply text instead.
                    if ("信息回复".equals(selectionText) && TextUtils.isEmpty(replyView.getText().toString())) {
                        replyButton.setVisibility(View.VISIBLE);
                    } else {
                        replyButton.setVisibility(View.GONE);
                    }
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    break;
                case 1:
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(SchoolMsgDetailAct.this, "详情获取失败!", Toast.LENGTH_LONG).show();
                    // With no message to show, the screen closes after the toast.
                    finish();
                    break;
            }
        }
    };

    private void loadReadStats() {
        JSONObject jsonReqBody = ApiRequests.buildCmdRequest("detail_fsi_messages");
        JSONObject params = ApiRequests.buildJsonPairs("message_id", campusInfo.getMessage_id());
        JSONObject condition = ApiRequests.addCondition(jsonReqBody, params);
        String clientSign = ApiRequests.buildSignedBody(condition);
        Call<String> call = ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(jsonReqBody, params).toString(), ApiRequests.currentDateTime(), clientSign);
        call.enqueue(new Callback<String>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resultStr = response.body();
                    JSONObject jsonObj = new JSONObject(resultStr);
                    // Counts come from top-level keys of the response. For example,
                    // teacherUnreadCount 3 and teacherReadCount 7 show "(已读 7", "未读 3)" and a
                    // total of "10人".
                    int unreadCount = JsonUtil.optInt(jsonObj, "teacherUnreadCount");
                    int readCount = JsonUtil.optInt(jsonObj, "teacherReadCount");
                    readCountView.setText("(已读 " + readCount);
                    unreadCountView.setText("未读 " + unreadCount + ")");
                    totalCountView.setText((unreadCount + readCount) + "人");
                } catch (Exception ex) {
                    // Parse failures are only logged, so the count views keep their previous text.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures are likewise only logged, and the sender view stays without
                // counts.
                t.printStackTrace();
            }
        });
    }

    private void resizeTopLayout() {
        // The height is 48% of the display height, truncated to int. A 1920 px display gives 921
        // px for the message area.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = topLayout.getLayoutParams();
        params.height = (int) (screenHeight * 0.48);
        topLayout.setLayoutParams(params);
    }

    private void resizeReplyView() {
        // Same sizing at 28%. A 1920 px display gives 537 px for the reply text.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = replyView.getLayoutParams();
        params.height = (int) (screenHeight * 0.28);
        replyView.setLayoutParams(params);
    }

    private void markAsRead() {
        JSONObject jsonReqBody = ApiRequests.buildCmdRequest("inbox_fsi_messages_read");
        // The current token is sent as the receiving user id. The response is ignored, so marking
        // read is best effort and a failure is only logged.
        JSONObject params = ApiRequests.buildJsonPairs("recv_user_id", MyApplication.getToken(), "message_id", campusInfo.getMessage_id());
        JSONObject condition = ApiRequests.addCondition(jsonReqBody, params);
        String clientSign = ApiRequests.buildSignedBody(condition);
        Call<String> call = ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(jsonReqBody, params).toString(), ApiRequests.currentDateTime(), clientSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        msgContentView = findViewById(R.id.et_show_message);
        topLayout = findViewById(R.id.fl0);
        totalCountView = findViewById(R.id.tv_total_num);
        readCountView = findViewById(R.id.tv_read_num);
        unreadCountView = findViewById(R.id.tv_unread_num);
        statsLayout = findViewById(R.id.rl1);
        smsLayout = findViewById(R.id.ll_sms_layout);
        replyView = findViewById(R.id.ev_sms_layout);
        replyButton = findViewById(R.id.btn_reply_message);
        // Only the reply button is wired to this listener in this method.
        replyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_reply_message:
                // The full message goes to the reply screen under "msg". This screen finishes, so
                // going back from the reply screen skips it.
                Intent intent = new Intent(SchoolMsgDetailAct.this, ReplayMsgAct.class);
                intent.putExtra("msg", campusInfo);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_detail);
        fromTag = getIntent().getStringExtra("tag");
        setTitleText("通知详情");
        initViews();
        // Sizes are applied before any branch, so both layouts use them.
        resizeTopLayout();
        resizeReplyView();
        String source = getIntent().getStringExtra("act");
        // "act", and on this path "tag", are dereferenced with equals, so the launching intent has
        // to supply them.
        if (source.equals("0")) {
            campusInfo = (CampusInformation) getIntent().getSerializableExtra("CampusInformation");
            if (fromTag.equals("Inbox")) {
                markAsRead();
                statsLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);
                msgContentView.setText(campusInfo.getMsg());
                titleView.setText(campusInfo.getMsg_title());
                String selectionText = campusInfo.getInfo_show_type();
                replyView.setText(campusInfo.getIsReply());
                if (replyView.getText().toString().length() == 0) {
                    replyView.setVisibility(View.GONE);
                } else {
                    replyView.setVisibility(View.VISIBLE);
                }
                if ("信息回复".equals(selectionText) && TextUtils.isEmpty(replyView.getText().toString())) {
                    replyButton.setVisibility(View.VISIBLE);
                } else {
                    replyButton.setVisibility(View.GONE);
                }
            } else {
                statsLayout.setVisibility(View.VISIBLE);
                // Only messages whose info_type is exactly "SMS" show the SMS section in the
                // sender view.
                if (campusInfo.getInfo_type().equals("SMS")) {
                    smsLayout.setVisibility(View.VISIBLE);
                } else {
                    smsLayout.setVisibility(View.GONE);
                }
                // The sender view never offers a reply, so both reply controls are hidden and the
                // read counts are loaded instead.
                replyView.setVisibility(View.GONE);
                replyButton.setVisibility(View.GONE);
                msgContentView.setText(campusInfo.getMsg());
                titleView.setText(campusInfo.getMsg_title());
                loadReadStats();
            }
        } else {
            loadingDialog = new LoadingDialog(SchoolMsgDetailAct.this, "数据加载中...");
            loadingDialog.show();
            messageId = getIntent().getStringExtra("message_id");
            // This empty object is filled by the response callback. Its fields stay unset until
            // uiHandler receives what 0.
            campusInfo = new CampusInformation();
            loadMessageDetail();
        }
    }

    public void loadMessageDetail() {
        JSONObject jsonReqBody = ApiRequests.buildDyRequest("getData", "get_fsi_messages");
        // The query uses the caller's token, the MyGetBox type and this message_id. The remaining
        // pairs are fixed values sent on every call.
        JSONObject params = ApiRequests.buildJsonPairs("acount_id", MyApplication.getToken(),
                "get_type", "MyGetBox", "msg_type", "teacher_to_teacher", "last_message_id", "0",
                "first_message_id", "0", "message_id", messageId);
        JSONObject pageParams = new JSONObject();
        // JSONObject.put declares a checked JSONException, hence the try. The first page with a
        // limit of 10 rows is requested.
        try {
            pageParams.put("limit", "10");
            pageParams.put("pageIdx", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // As in the other requests, condition and page are applied once for signing and again for
        // the posted body.
        JSONObject condition = ApiRequests.addPage(ApiRequests.addCondition(jsonReqBody, params), pageParams);
        String clientSign = ApiRequests.buildSignedBody(condition);
        Call<String> call = ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addPage(ApiRequests.addCondition(jsonReqBody, params), pageParams).toString(),
                        ApiRequests.currentDateTime(), clientSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String resultStr = response.body();
                    JSONObject jsonObj = new JSONObject(resultStr);
                    // record_count sits inside results. A count of zero or below goes straight to
                    // the failure message.
                    int recordCount = JsonUtil.optInt(JsonUtil.optJSONObject(jsonObj, "results"), "record_count");
                    if (recordCount > 0) {
                        // Column names map to indexes, so each cell is read by name whatever the
                        // column order in the response.
                        HashMap<String, Integer> colIndexMap = ApiRequests.parseColumnIndexMap(resultStr);
                        String[][] tableData = ApiRequests.parseTable(colIndexMap.size(), resultStr);
                        if (tableData != null) {
                            // Every row writes into the same campusInfo, so with several rows the
                            // last row's values remain.
                            for (int rowIndex = 0; rowIndex < tableData.length; rowIndex++) {
                                campusInfo.setColor(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "color"));
                                campusInfo.setMessage_id(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "message_id"));
                                campusInfo.setMsg_title(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "msg_title"));
                                campusInfo.setuName(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "uName"));
                                campusInfo.setStatus(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "status"));
                                campusInfo.setMsg(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "msg"));
                                campusInfo.setRead_flag(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "read_flag"));
                                campusInfo.setSend_time(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "send_time"));
                                campusInfo.setInfo_show_type(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "info_show_type"));
                                campusInfo.setUser_type_id(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "user_type_id"));
                                campusInfo.setType(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "type"));
                                campusInfo.setIsRead(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "isRead"));
                                campusInfo.setIsReply(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "isReply"));
                                campusInfo.setRow(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "row"));
                                campusInfo.setInfo_type(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "info_type"));
                                campusInfo.setReadNum(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "readNum"));
                                campusInfo.setNoReadNum(ApiRequests.getCell(colIndexMap, tableData, rowIndex, "noReadNum"));
                            }
                            Message msg0 = new Message();
                            msg0.what = 0;
                            // Case 0 of uiHandler does the rendering, marks the message read and
                            // dismisses the loading dialog.
                            uiHandler.sendMessage(msg0);
                        } else {
                            // A null table is treated the same as an empty result.
                            Message msg1 = new Message();
                            msg1.what = 1;
                            msg1.obj = "暂无数据";
                            uiHandler.sendMessage(msg1);
                        }
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = "暂无数据";
                        uiHandler.sendMessage(msg1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any parse error, including a null body, ends in the same failure path, which
                    // closes the screen.
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.obj = ex.getMessage();
                    uiHandler.sendMessage(msg1);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures take the failure path too, so the dialog is dismissed and the
                // screen closes.
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = t.getMessage();
                uiHandler.sendMessage(msg1);
                t.printStackTrace();
            }
        });
    }
}
