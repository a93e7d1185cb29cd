/*
 * Lists school notices. On open and on each pull-to-refresh it posts a signed get_notice request
 * for the first 10 notices between a fixed start time and now. The Retrofit callback parses the
 * tabular reply into CamPus objects appended to campusList, which MessageAdapter displays, and
 * hands UI work to messageHandler. Message 1 toggles the empty view, stops the active swipe
 * indicator and refreshes the adapter; message 2 toasts a server or error text. loadAction records
 * what started the load so the right indicator is cleared.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.MessageAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.CamPus;

/*
 * 校园公告
 * */

public class CampusBulAct extends BaseActivity {

    SwipeToLoadLayout swipeLayout;
    ListView listView;
    TextView emptyView;
    MessageAdapter adapter;
    // 0: refreshing, 1: loading more
    int loadAction = -1;

    /**
     * Maps column name to its index within each response row; replaced on every response and used
     * with rows to read cells by name.
     */
    private HashMap<String, Integer> columnIndexMap  =new HashMap<>();
    public  String[][] rows;
    List<CamPus> campusList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // An empty list shows emptyView in place of the ListView, e.g. after a refresh
                    // that returned no rows.
                    if(campusList.size()<=0){
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    else{
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if(loadAction==0) {
                        swipeLayout.setRefreshing(false);
                    }
                    else if(loadAction ==1){
                        swipeLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    swipeLayout.setLoadingMore(false);
                    // Falls back to "没有更多了！" when obj is not a String or is empty, such as when
                    // the reply had no msg field.
                    String text = (msg.obj instanceof String && !((String) msg.obj).isEmpty()) ? (String) msg.obj : "没有更多了！";
                    Toast.makeText(CampusBulAct.this,text,Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };





    /**
     * 获取公告列表
     */
    private void loadNotices() {
        // Formats the end time as yyyy-MM-dd HH:mm:ss; show_number 10 with pageNow 1 always
        // requests the first page.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        JSONObject json = ApiRequests.buildCmdRequest("get_notice");
        JSONObject netData = ApiRequests.buildJsonPairs(
                "startTime", "2010-09-01",
                "endTime", df.format(new Date()),
                "show_number", "10",
                "pageNow", "1");
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, netData));
        Call<String> res = (ScalarApiClient.getInstance().getApi())
                .postSigned(
                        ApiRequests.addCondition(json, netData).toString(),    //json格式字符串
                        ApiRequests.currentDateTime(),         //当前客户端时间
                        sign);      //签名字符串
        res.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String rejson = response.body();
                try {
                    // The column map is parsed first because parseTable needs the column count.
                    columnIndexMap = ApiRequests.parseColumnIndexMap(rejson);
                    rows = ApiRequests.parseTable(columnIndexMap.size(), rejson);

                    // Each row is appended, not replacing earlier items; only refreshNotices
                    // clears the list.
                    if (rows != null) {
                        for (int i = 0; i < rows.length; i++) {
                            CamPus camPus = new CamPus();
                            camPus.setMsg_title(ApiRequests.getCell(columnIndexMap, rows, i, "msg_title"));
                            camPus.setMsg(ApiRequests.getCell(columnIndexMap, rows, i, "msg"));
                            camPus.setDept_name(ApiRequests.getCell(columnIndexMap, rows, i, "dept_name"));
                            camPus.setSend_time(ApiRequests.getCell(columnIndexMap, rows, i, "send_time"));
                            camPus.setActive_flag(ApiRequests.getCell(columnIndexMap, rows, i, "active_flag"));
                            camPus.setClass_id(ApiRequests.getCell(columnIndexMap, rows, i, "class_id"));
                            campusList.add(camPus);
                        }
                    } else {
                        // A null table means no rows; the server's msg is forwarded if the body
                        // parses, else an empty string, which the handler turns into its default
                        // text.
                        String msg="";
                        try {
                            JSONObject jsonObj = new JSONObject(rejson);
                            msg=jsonObj.getString("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message message=new Message();
                        message.what=2;
                        message.obj=msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
                // Sent on every response, after any message 2, so the empty view, indicator and
                // adapter are updated even on error.
                Message message=new Message();
                message.what=1;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // The toast covers transport failures; message 1 then still resets the view state.
                messageHandler.post(() -> Toast.makeText(CampusBulAct.this,"网络请求失败！",Toast.LENGTH_LONG).show());
                Message message=new Message();
                message.what=1;
                messageHandler.sendMessage(message);
            }
        });
    }
    /**
     * Clears the list and redraws before requesting, so the reply replaces old notices instead of
     * appending; loadAction 0 makes the handler stop the refresh spinner.
     */
    private void refreshNotices() {
        campusList.clear();
        adapter.notifyDataSetChanged();
        loadAction = 0;
        loadNotices();
    }

    /**
     * The adapter wraps campusList itself, so later adds and clears appear after
     * notifyDataSetChanged; the first load starts without a swipe.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_bul);
        setTitleText("校园公告");
        emptyView = findViewById(R.id.emptyView);
        swipeLayout = findViewById(R.id.swipe_load_more_footer);
        listView = findViewById(R.id.swipe_target);
        adapter = new MessageAdapter(campusList, this);
        listView.setAdapter(adapter);

        // 刷新
        swipeLayout.setOnRefreshListener(this::refreshNotices);
        //加载
        loadNotices();
    }

}
