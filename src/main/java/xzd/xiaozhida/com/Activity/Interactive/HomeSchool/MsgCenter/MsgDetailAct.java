/*
 * Shows one message, passed in as a serializable extra under "msg", and tells the server the
 * message has been read. onCreate reads the extra, and only when it is present does it fill the
 * views and send the read request. The date shown prefers createdate and falls back to datetime
 * when createdate formats to empty. On a reply with code "0", a local broadcast with the read
 * action carries the message id, so a list listening for that action can mark its copy as read.
 * For a module id other than empty or "50", a button opens a further page built from the message's
 * platform extension data.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.IntentRouter;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.bean.GroupingModule;

public class MsgDetailAct extends BaseFontAct {
    GroupingModule message;

    /**
     * Must equal the action string MyNewsAct registers its receiver for; the two are matched as
     * plain strings.
     */
    String readAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Read";

    private void initViews(){
        TextView tvUpdateDate = (TextView) findViewById(R.id.tv_update_date);
        try {
            //如果createdate为空,则显示datetime；如果createdate不为空，则显示createdate
            String strDate = message.getCreatedate();
            // The formatted value is tested rather than the raw one, so a createdate that formats
            // to empty also falls back to datetime; if both are empty, the label is empty.
            if(DateUtils.formatChineseDateTimeOrEmpty(strDate).isEmpty()){
                strDate = message.getDatetime();
            }
            tvUpdateDate.setText(DateUtils.formatChineseDateTimeOrEmpty(strDate));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_title)).setText(message.getTitle());
        ((TextView) findViewById(R.id.tv_msg_detail)).setText(message.getContent());
        ((TextView) findViewById(R.id.tv_user_name)).setText(message.getReal_name());
        TextView btnOpenDetailPage = (TextView) findViewById(R.id.btn_open_detail);
        // The button is hidden for an empty module id or for "50"; any other id shows it and wires
        // it to openPlatformPage.
        if(TextUtils.isEmpty(message.getModule_id()) || message.getModule_id().equals("50")){
            btnOpenDetailPage.setVisibility(View.GONE);
        }else{
            btnOpenDetailPage.setVisibility(View.VISIBLE);
            btnOpenDetailPage.setOnClickListener(v -> openPlatformPage(v));
        }
    }

    private void openPlatformPage(View view){
        try{
            JSONObject params = new JSONObject();
            // platform_extend must hold JSON object text; if it does not, the JSONException is
            // caught below and no page is opened.
            params.put("extra", new JSONObject(message.getPlatform_extend()));
            // The router gets the wrapper {"extra": {...}} as text together with the message
            // itself, and builds the target intent from both.
            Intent intent = IntentRouter.buildIntent(MsgDetailAct.this, params.toString(), message);
            startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void markAsRead(){
        JSONObject json = ApiRequests.buildCmdRequest("single_message_set_read");
        JSONObject conditionJS = ApiRequests.buildJsonPairs(
                "message_id", message.getMessage_id(),
                "account_id", MyApplication.getToken());
        // The signature and the sent body strOut are built by the same addCondition call on the
        // same inputs, so the signature covers body text built the same way.
        String strSign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, conditionJS));
        String strOut = ApiRequests.addCondition(json, conditionJS).toString();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                strOut, ApiRequests.currentDateTime(), strSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String strResult = response.body();
                    JSONObject json = new JSONObject(strResult);
                    // Only code "0" sends the broadcast; any other code, a null body or unparsable
                    // text ends in a printed stack trace and nothing else.
                    if(JsonUtil.optString(json, "code").equals("0")){
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MsgDetailAct.this);
                        Intent intent = new Intent(readAction);
                        intent.putExtra("msg_id", message.getMessage_id());
                        broadcastManager.sendBroadcast(intent);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_content);

        setTitleText("消息详情");

        // getSerializableExtra gives null when the screen is opened without a message, in which
        // case nothing is shown or sent.
        message = (GroupingModule) getIntent().getSerializableExtra("msg");
        String tag = "0";
        try{
            tag = getIntent().getStringExtra("tag");
        }catch(Exception ex){
            ex.printStackTrace();
        }

        if(message != null){
            initViews();
            markAsRead();
        }
    }
}
