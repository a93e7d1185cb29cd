/*
 * Shows the signed-in teacher's salary records as a paged, pull-to-refresh list that can be
 * re-sorted by id and opened for detail. loadData posts a signed request for one page of 12
 * records and appends the parsed Wage items to the shared wages list. It reports back through
 * handler, which swaps between the empty view and the list, stops whichever swipe indicator
 * loadMode names, and redraws the adapter. onRefresh and onLoadMore set page and loadMode before
 * each call, so loadMode must be set before loadData runs. onCreate makes the first call while
 * loadMode is still -1, so that call stops no indicator.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeritPay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import app.adapter.WageAdapter;
import org.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.x;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Wage;

@ContentView(R.layout.activity_wages)
public class WagesAct extends BaseActivity implements View.OnClickListener {

    SwipeToLoadLayout swipeLayout;
    ListView listView;
    /**
     * Backing list shared by reference with the adapter: a refresh clears it, each successful page
     * appends to it, and sorting reorders it in place.
     */
    List<Wage> wages = new ArrayList<>();
    WageAdapter adapter;
    /**
     * 1-based page index sent as pageIdx; onLoadMore moves it forward and the handler moves it
     * back when that load fails.
     */
    int page = 1;
    /**
     * Set from the response's total field and compared with page to decide whether another page is
     * requested; starting at 1 means a load-more before any response only shows the no-more toast.
     */
    int totalPages = 1;
    /**
     * 0 means refresh, 1 means load-more and -1 means the first load; the handler reads it to stop
     * the matching indicator.
     */
    int loadMode = -1;
    LinearLayout emptyView;
    TextView sortView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The choice rests on how many records are held in total, not on whether this
                    // page added any.
                    if (wages.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (loadMode == 0) swipeLayout.setRefreshing(false);
                    else if (loadMode == 1) swipeLayout.setLoadingMore(false);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (wages.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (loadMode == 0) swipeLayout.setRefreshing(false);
                    else if (loadMode == 1) {
                        swipeLayout.setLoadingMore(false);
                        // A load-more that did not succeed steps page back so the same page is asked for again.
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                    // obj carries either the exception's message or the server's msg field.
                    String message = (String) msg.obj;
                    Toast.makeText(WagesAct.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // page was not advanced for this case, so nothing needs undoing here.
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(WagesAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void initViews() {
        swipeLayout = findViewById(R.id.swipe_layout);
        listView = findViewById(R.id.id_list);
        adapter = new WageAdapter(this, wages);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(() -> onRefresh());
        swipeLayout.setOnLoadMoreListener(() -> onLoadMore());
        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> onItemClick(adapterView, view, i, l));
        sortView = findViewById(R.id.id_ord);
        sortView.setOnClickListener(this);
        emptyView = findViewById(R.id.id_empty);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The command, the teacher_id condition and the page parameters are combined; the second
        // page, for example, sends limit 12 and pageIdx 2.
        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_teacher_salary_record");
        JSONObject jsonObject = ApiRequests.buildJsonPairs("teacher_id", application.getUserOrRedirect().getTeacher_id());
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("limit", "12");
            paramObj.put("pageIdx", "" + page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature string and the sent body string are both derived from the same command,
        // condition and page objects, and timeStamp is sent alongside them.
        String md5String = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmdObj, jsonObject), paramObj));
        String paramStr = ApiRequests.addPage(ApiRequests.addCondition(cmdObj, jsonObject), paramObj).toString();
        String timeStamp = ApiRequests.currentDateTime();
        ScalarApiClient.getInstance().getApi().postSigned(paramStr, timeStamp, md5String).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                String massage = t.getMessage();
                message.obj = massage;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    String code = JsonUtil.optString(jsonObject, "code");
                    // Only code "0" counts as success; any other code is reported with the
                    // server's msg as a failure.
                    if (code.equals("0")) {
                        // Overwritten on every page, so the newest response decides how far
                        // load-more can go.
                        totalPages = JsonUtil.optInt(jsonObject, "total");
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Wage wage = new Wage();
                            wage.setId(JsonUtil.optString(object, "id"));
                            wage.setData_json(JsonUtil.optString(object, "data_json"));
                            wage.setRecord_name((JsonUtil.optString(object, "record_name")));
                            // Appended after whatever the list already holds; only a refresh
                            // empties it beforehand.
                            wages.add(wage);
                        }
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        String massage = JsonUtil.optString(jsonObject, "msg");
                        message.obj = massage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    String massage = e.getMessage();
                    message.obj = massage;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    private void onRefresh() {
        // The list is emptied and redrawn before the request, so a failed refresh leaves the empty
        // view showing.
        wages.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadMode = 0;
        loadData();
    }

    /**
     * 加载下一页
     */
    private void onLoadMore() {
        // Example: with page 2 and totalPages 3, page becomes 3 and is requested; at page 3 the
        // handler only shows the no-more toast.
        if (page < totalPages) {
            page++;
            loadMode = 1;
            loadData();
        } else {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * 点击查看详情
     */
    private void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, MeritPayDetailsAct.class);
        // Position i indexes wages directly, so it follows the current sort order.
        intent.putExtra("wage", wages.get(i));
        intent.putExtra("type", "0");
        intent.putExtra("act", "0");
        startActivity(intent);
    }

    /**
     * 排序
     */
    //排序方式:1 按id降序;0 按id升序
    int sortOrder = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ord:
                //按id排序
                Collections.sort(wages, (Wage info1, Wage info2) -> {
                    int order;
                    if (sortOrder == 1) order = Integer.parseInt(info2.getId()) - Integer.parseInt(info1.getId());
                    else order = Integer.parseInt(info1.getId()) - Integer.parseInt(info2.getId());
                    return order;
                });
                // Sets the icon for the order just applied, then flips sortOrder for the next tap.
                if (sortOrder == 1) {
                    Drawable drawable = this.getResources().getDrawable(R.drawable.time_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(null, null, drawable, null);
                    //修改排序方式
                    sortOrder = 0;
                } else {
                    Drawable drawable = this.getResources().getDrawable(R.drawable.time_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(null, null, drawable, null);
                    //修改排序方式
                    sortOrder = 1;
                }
                //修改排序按钮颜色
                sortView.setTextColor(this.getResources().getColor(R.color.colorAccent));
                // Pages loaded after a sort are appended at the end unsorted until the next tap.
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        x.view().inject(this);
        //设置标题
        setTitleText("工资条");
        //初始化视图
        initViews();
        //加载数据
        loadData();
    }
}
