/*
 * Lists messages the current account has sent, 20 per page, with pull-to-refresh and load-more.
 * loadMessages posts a signed single_message_center request of type send for the current pageIndex
 * and appends the parsed rows to messages; handler then redraws the list or shows an error toast.
 * refresh clears the list, resets to page 1 and bumps refreshGen so replies to earlier requests
 * are dropped. No read receiver is registered here, so read flags come only from server replies.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.bean.GroupingModule;

import app.adapter.GroupingAdapter;

public class MySendAct extends BaseFragmentFontActivity {
    private SwipeToLoadLayout swipeLayout;
    GroupingAdapter adapter;
    /**
     * Rows in display order; loadMessages replies append to it and refresh empties it.
     */
    List<GroupingModule> messages = new ArrayList<GroupingModule>();

    /**
     * 1-based page last requested; loadMore advances it, and a failed load-more rolls it back.
     */
    int pageIndex = 1;
    /**
     * Total row count from the last successful reply; while it is 0, loadMore only shows the
     * no-more toast.
     */
    int totalCount = 0;
    /**
     * Bumped by refresh; replies from requests made under an older value are ignored.
     */
    int refreshGen = 0;

    private void initViews(){
        swipeLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        ListView lv = (ListView) findViewById(R.id.swipe_target);
        // Built with mode "1", where the received list passes "0".
        adapter = new GroupingAdapter(MySendAct.this, messages, "1");
        lv.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(() -> refresh());
        swipeLayout.setOnLoadMoreListener(() -> loadMore());
        lv.setOnItemClickListener((parent, view, position, id) -> openDetail(
                parent, view, position, id));
    }

    /**
     * Order matters: the list is cleared and the page reset before the request, so its reply fills
     * an empty list. The indicator stops at once, not on reply.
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
        // With total 20, 1 * 20 < 20 is false, so exactly one page is fetched and the toast shows;
        // with total 21, page 2 is requested.
        if(pageIndex * 20 < totalCount){
            pageIndex ++;
            loadMessages();
            adapter.notifyDataSetChanged();
        }else{
            Toast.makeText(MySendAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
        }

        // load more complete
        swipeLayout.setLoadingMore(false);
    }

    private void openDetail(AdapterView<?> adapterView,
                            View view, int pos, long id){
        Intent intent = new Intent(MySendAct.this, MsgDetailAct.class);
        intent.putExtra("msg", messages.get(pos));
        // Tag "1" for the sent list, where MyNewsAct passes "0".
        intent.putExtra("tag", "1");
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
                    Toast.makeText(MySendAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    public void loadMessages() {
        // Captured now, because a refresh or another loadMore may change these fields before the
        // reply arrives.
        final int gen = refreshGen;
        final int page = pageIndex;
        JSONObject json = ApiRequests.buildCmdRequest(
                "single_message_center");
        JSONObject conditionJS = ApiRequests.buildJsonPairs(
                "account_id", MyApplication.getToken(),
                "type", "send");
        JSONObject limitJS = new JSONObject();
        try{
            // Must stay equal to the 20 in loadMore's check, which assumes this page size.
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
                // Drops a reply that belongs to a request sent before the latest refresh.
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
                        // Updated on every successful page, so later loadMore checks use the
                        // newest count.
                        totalCount = JsonUtil.optInt(json, "total");

                        msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        // Undoes the page advance of a failed load-more, unless pageIndex has
                        // moved since this request was made; page 1 is never rolled back.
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
                    // A parse failure gets the same rollback, and the exception's text is shown.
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
                // The failure is logged before this check, but a stale one changes no state and
                // shows no toast.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_search);

        MyApplication app =
                (MyApplication)this.getApplicationContext();

        initViews();

        loadMessages();
    }
}
