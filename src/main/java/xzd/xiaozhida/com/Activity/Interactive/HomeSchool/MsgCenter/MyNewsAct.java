/*
 * Lists messages the current account has received, 20 per page, with pull-to-refresh and
 * load-more, and keeps their read flags current. loadMessages posts a signed single_message_center
 * request of type receive for the current pageIndex and appends the parsed rows to messages, which
 * backs the adapter; results and errors reach the UI through handler. refresh clears the list and
 * bumps refreshGen so that replies to earlier requests are dropped. A local receiver for the read
 * action, registered in onCreate and removed in onDestroy, sets isRead to "1" on every row whose
 * id matches the broadcast id.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.bean.GroupingModule;

import app.adapter.GroupingAdapter;

public class MyNewsAct extends BaseFragmentFontActivity {
    private SwipeToLoadLayout swipeLayout;
    GroupingAdapter adapter;
    List<GroupingModule> messages = new ArrayList<GroupingModule>();

    LocalBroadcastManager broadcastManager;

    String readAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Read";

    /**
     * 1-based page last requested; loadMore advances it, and failed load-more requests roll it
     * back.
     */
    int pageIndex = 1;
    /**
     * Total row count from the last successful reply; it stays 0 until then, which makes loadMore
     * refuse.
     */
    int totalCount = 0;
    /**
     * Generation counter bumped by each refresh; each request captures it, and its callbacks drop
     * their result once the counter has moved on.
     */
    int refreshGen = 0;

    private void initViews(){
        swipeLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        ListView lv = (ListView) findViewById(R.id.swipe_target);
        adapter = new GroupingAdapter(MyNewsAct.this, messages, "0");
        lv.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(() -> refresh());
        swipeLayout.setOnLoadMoreListener(() -> loadMore());
        lv.setOnItemClickListener((parent, view, position, id) -> openDetail(
                parent, view, position, id));
    }

    /**
     * The list is cleared and the page reset before the request, so the new first page lands in an
     * empty list. The refresh indicator is cleared at once rather than when the reply arrives.
     */
    private void refresh(){
        messages.clear();
        pageIndex = 1;
        refreshGen++;
        loadMessages();
        adapter.notifyDataSetChanged();

        // load complete
        swipeLayout.setRefreshing(false);
    }

    private void loadMore(){
        // Another page exists while the rows already covered, pageIndex * 20, are fewer than
        // total. With total 45: page 1 gives 20 < 45 and loads page 2, then 40 < 45 loads page 3,
        // then 60 < 45 fails and the toast shows.
        if(pageIndex * 20 < totalCount){
            pageIndex ++;
            loadMessages();
            adapter.notifyDataSetChanged();
        }else{
            Toast.makeText(MyNewsAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
        }

        // load more complete
        swipeLayout.setLoadingMore(false);
    }

    private void openDetail(AdapterView<?> adapterView,
                            View view, int pos, long id){
        Intent intent = new Intent(MyNewsAct.this, MsgDetailAct.class);
        // The row is passed whole as a serializable extra; this list sends tag "0", and MySendAct
        // sends "1".
        intent.putExtra("msg", messages.get(pos));
        intent.putExtra("tag", "0");
        startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;

                case 1:
                    Toast.makeText(MyNewsAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    public void loadMessages() {
        // Page and generation are captured now, because pageIndex and refreshGen may change before
        // the reply arrives.
        final int gen = refreshGen;
        final int page = pageIndex;
        JSONObject json = ApiRequests.buildCmdRequest(
                "single_message_center");
        JSONObject conditionJS = ApiRequests.buildJsonPairs(
                "account_id", MyApplication.getToken(),
                "type", "receive");
        JSONObject limitJS = new JSONObject();
        try{
            // The page size of 20 here must match the 20 in loadMore's check, or paging stops too
            // early or asks for missing pages.
            limitJS.put("limit", "20");
            limitJS.put("pageIdx", pageIndex);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        String strSign = ApiRequests.buildSignedBody(
                ApiRequests.addPage(ApiRequests.addCondition(json, conditionJS), limitJS));
        String strOut = ApiRequests.addPage(ApiRequests.addCondition(json, conditionJS), limitJS).toString();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                strOut, ApiRequests.currentDateTime(), strSign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply to a request sent before the latest refresh is dropped, so old rows are
                // not appended to the freshly cleared list.
                if(gen != refreshGen){
                    return;
                }
                try{
                    String strResult = response.body();
                    JSONObject json = new JSONObject(strResult);
                    Message msg;
                    if(JsonUtil.optString(json, "code").equals("0")){
                        JSONArray messageJS = JsonUtil.optJSONArray(json, "results");
                        for(int i = 0; i < messageJS.length(); i++){
                            JSONObject msgJS = messageJS.getJSONObject(i);
                            GroupingModule msg0 = new GroupingModule();
                            msg0.setMessage_id(JsonUtil.optString(msgJS, "message_id"));
                            msg0.setTitle(JsonUtil.optString(msgJS, "title"));
                            msg0.setContent(JsonUtil.optString(msgJS, "content"));
                            msg0.setCreatedate(JsonUtil.optString(msgJS, "createdate"));
                            msg0.setReal_name(JsonUtil.optString(msgJS, "real_name"));
                            msg0.setIsRead(JsonUtil.optString(msgJS, "isRead"));
                            messages.add(msg0);
                        }
                        // total is read again on every successful page, so loadMore's bound
                        // follows the server's latest count.
                        totalCount = JsonUtil.optInt(json, "total");

                        msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        // A failed load-more (page above 1) rolls pageIndex back so the same page
                        // is asked for next time; the pageIndex == page test skips the rollback if
                        // another load has moved the index since.
                        if(page > 1 && pageIndex == page){
                            pageIndex--;
                        }
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json, "msg");
                        handler.sendMessage(msg);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    // A body that cannot be parsed is handled like an error code: the same
                    // rollback, with the exception text shown instead of the server's msg.
                    if(page > 1 && pageIndex == page){
                        pageIndex--;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = ex.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // The failure is printed before the generation check, so a stale failure is logged
                // but shows no toast and rolls nothing back.
                if(gen != refreshGen){
                    return;
                }
                if(page > 1 && pageIndex == page){
                    pageIndex--;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    BroadcastReceiver readReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                // Every row with the matching id is marked read, duplicates included; a broadcast
                // without an id changes nothing.
                if(!TextUtils.isEmpty(intent.getStringExtra("msg_id"))){
                    for(int i = 0; i < messages.size(); i ++){
                        if(messages.get(i).getMessage_id().equals(intent.getStringExtra("msg_id"))){
                            messages.get(i).setIsRead("1");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_search);

        MyApplication app =
                (MyApplication)this.getApplicationContext();

        initViews();

        loadMessages();

        // MsgDetailAct sends this action only after its read request succeeds.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(readAction);
        broadcastManager.registerReceiver(readReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the broadcast manager keeps no reference to this
        // receiver after the activity is gone.
        broadcastManager.unregisterReceiver(readReceiver);
        super.onDestroy();
    }
}
