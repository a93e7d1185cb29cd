/*
 * Lists the per-recipient SMS send records of one message and lets the user reload them. onCreate
 * reads the message extras, shows a loading dialog, binds the list, then calls loadSmsDetail. That
 * method posts a signed "interactive_sms_detail" request and refills smsList on the network
 * callback. Every screen update goes through messageHandler, which the adapter also receives.
 * Swipe-to-refresh and the top-right button both rerun the load, and tapping a row opens MsgAct
 * with that row's content.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Sms;

import app.adapter.SmsResendAdapter;

/**
 * 短信发送详情页面
 */
public class MsgDetailAct extends BaseActivity{

    /**
     * Taken from the intent in onCreate before initViews, because the adapter is built with them.
     */
    String messageId;
    String messageText;

    SmsResendAdapter smsAdapter;

    /**
     * Shared by reference with smsAdapter; loadSmsDetail and onRefresh both clear it and refill
     * it.
     */
    List<Sms> smsList=new ArrayList<>();

    TextView hiddenTitleView;
    SwipeToLoadLayout swipeLayout;
    ListView smsListView;
    TextView reloadButton;

    /**
     * 初始化UI
     */
    private void initViews(){
        //隐藏顶部按钮
        hiddenTitleView = findViewById(R.id.right_button2);
        hiddenTitleView.setVisibility(View.GONE);

        reloadButton = findViewById(R.id.right_button22);
        reloadButton.setOnClickListener(this::onReloadClick);

        swipeLayout = findViewById(R.id.swipe_resend);
        smsListView = findViewById(R.id.swipe_target_resend);
        // The adapter receives the message id, the text and this handler, so it must be created
        // after onCreate reads those extras.
        smsAdapter = new SmsResendAdapter(this,smsList,messageId,messageText, messageHandler);
        smsListView.setAdapter(smsAdapter);

        swipeLayout.setOnRefreshListener(this::onRefresh);
        smsListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent,view,position,id));
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            // what 0 stops refreshing, redraws the list and dismisses the loading dialog; 1
            // dismisses the dialog and shows message.obj as a toast; 3 shows a toast and turns the
            // refresh indicator on. This class sends only 0 and 1 itself; 3 can arrive only
            // through the handler given to the adapter.
            switch (message.what){
                case 0:
                    swipeLayout.setRefreshing(false);
                    smsAdapter.notifyDataSetChanged();

                    // The isShowing check lets both 0 and 1 arrive for one load, as happens on an
                    // empty result, without a second dismiss.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String msg=(String)message.obj;
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null to makeText.
                    Toast.makeText(MsgDetailAct.this,msg+"",Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    String msg3=(String)message.obj;
                    swipeLayout.setRefreshing(true);
                    Toast.makeText(MsgDetailAct.this,msg3+"",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void loadSmsDetail(){
        JSONObject cmd = ApiRequests.buildCmdRequest(
                "interactive_sms_detail");
        // The condition uses the current token from MyApplication as account_id and passes the
        // "flag" extra through unchanged.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "message_id", messageId,
                "account_id", MyApplication.getToken(),
                "flag",getIntent().getStringExtra("flag")
        );
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        Call<String> call1 =  ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmd, condition).toString(),
                ApiRequests.currentDateTime(),
                body
        );
        call1.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();

                    JSONObject json = new JSONObject(jsonString);

                    String code = JsonUtil.optString(json, "code");
                    // Only code "0" counts as success; any other code shows the server's "msg"
                    // field as a toast.
                    if(code.equals("0")){
                        // The list is cleared only on success, so a failed reload keeps the old
                        // rows.
                        smsList.clear();

                        JSONArray array = JsonUtil.optJSONArray(json,"data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ob = (JSONObject) array.get(i);
                            Sms sms = new Sms();
                            sms.setUser_id_fk(JsonUtil.optString(ob, "user_id_fk"));
                            sms.setStatus(JsonUtil.optString(ob, "status"));
                            sms.setReal_name(JsonUtil.optString(ob, "real_name"));
                            sms.setContent(JsonUtil.optString(ob, "content"));
                            sms.setCreatedate(JsonUtil.optString(ob, "createdate"));
                            sms.setContent_title(JsonUtil.optString(ob, "content_title"));
                            sms.setMobile_number(JsonUtil.optString(ob, "mobile_number"));
                            sms.setAccount_id(JsonUtil.optString(ob, "account_id"));
                            sms.setContent_id(JsonUtil.optString(ob, "content_id"));
                            smsList.add(sms);
                        }
                        // An empty result posts what 1 with the no-data text and then still posts
                        // what 0, so the list redraws empty and refreshing stops.
                        if (smsList.size() == 0) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "暂无短信发送数据!";
                            messageHandler.sendMessage(message);
                        }

                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    }else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Replaced by a new dialog on each reload click; the handler dismisses whichever dialog the
     * field holds at that moment.
     */
    LoadingDialog loadingDialog;

    /**
     * 数据重新加载的右上角按钮点击事件
     */
    private void onReloadClick(View view){
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        loadSmsDetail();
    }

    /**
     * 刷新的事件监听
     */
    private void onRefresh(){
        // Empties the list and posts what 0 at once, which redraws it empty and also stops the
        // refresh indicator before the new request is sent.
        smsList.clear();
        Message message = new Message();
        message.what = 0;
        messageHandler.sendMessage(message);

        loadSmsDetail();
    }

    /**
     * 列表的item点击事件
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Type "1" makes MsgAct show the passed content, since it does not end in "0".
        Intent intent = new Intent(this,MsgAct.class);
        intent.putExtra("sms",smsList.get(position).getContent());
        intent.putExtra("type","1");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_sms_detail);

        messageId = getIntent().getStringExtra("message_id");
        messageText = getIntent().getStringExtra("msg");
        String messageTitle = getIntent().getStringExtra("msg_title");

        // Created before initViews and the first load, so the handler finds a non-null
        // loadingDialog when a response arrives.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        setTitleText("短信发送详情");
        initViews();
        loadSmsDetail();
    }
}
