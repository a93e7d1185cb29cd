/*
 * Lists the messages of one module group, passed in as the "msg" extra, and handles taps on them.
 * A tap opens the screen IntentRouter builds from the message's platform_extend JSON and asks the
 * server to mark it read. It then flags the message read locally, refreshes the list and sends a
 * local broadcast with the message id. Long presses are consumed without any action.
 */
package xzd.xiaozhida.com.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.ModuleMessageAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.IntentRouter;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.bean.GroupingModule;

public class ModuleMessageListAct extends BaseFontAct {
    ListView listView;
    GroupingModule module;
    ModuleMessageAdapter adapter;
    /**
     * Action of the local broadcast that carries msg_id, so screens listening for it can update
     * their own read state.
     */
    String readAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Read";

    private void onMessageClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject jo = new JSONObject();
            // platform_extend must parse as a JSON object, and it is wrapped under "extra". Any
            // exception prints, and the remaining steps for that tap are skipped.
            jo.put("extra", new JSONObject(module.getmMsgList().get(position).getPlatform_extend()));
            startActivity(IntentRouter.buildIntent(this, jo.toString(), module));
            markAsRead(module.getmMsgList().get(position).getMessage_id());
            // The local read flag is set as soon as the server call is queued, without waiting for
            // its reply.
            module.getmMsgList().get(position).setIsRead("1");
            adapter.notifyDataSetChanged();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent(readAction);
            intent.putExtra("msg_id", module.getmMsgList().get(position).getMessage_id());
            broadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean onMessageLongClick(AdapterView<?> parent, View view, final int position, final long id) {
        // Returning true consumes the long press, so the list treats it as handled.
        return true;
    }

    private void markAsRead(String msgId) {
        JSONObject model = ApiRequests.buildCmdRequest("single_message_set_read");
        // The condition pairs the message id with the application token as account_id.
        JSONObject parma = ApiRequests.buildJsonPairs("message_id", msgId, "account_id", MyApplication.getToken());
        // The signature covers the model with the condition added, the same content that is sent
        // as the body.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(model, parma));
        // The call runs asynchronously; a response is ignored and a failure is only printed.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(model, parma).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    }

                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzd_xiaozhida_com_adapter_item_list);
        module = (GroupingModule) getIntent().getSerializableExtra("msg");
        setTitleText(module.getModule_name());
        listView = (ListView) findViewById(R.id.adapter_item_listview);
        adapter = new ModuleMessageAdapter(this, module.getmMsgList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onMessageClick(parent, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onMessageLongClick(parent, view, position, id));
    }
}
