/*
 * Lists the signed-in teacher's performance records 12 at a time, with pull-to-refresh and
 * load-more, and opens a record's details on tap. requestPerformanceList sends the current page in
 * a signed request and appends results to wages in the network callback. It then messages the
 * handler, which sets list visibility, stops the indicator chosen by loadMode and redraws.
 * onRefresh and onLoadMore set page and loadMode before each request. The sort button reorders
 * wages with compareWages and flips sortOrder along with the arrow icon.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.WageAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Wage;

/**
 * 绩效查询
 */
public class PerformanceQueryAct extends BaseActivity implements View.OnClickListener {
    //加载更多SwipeToLoadLayout
    SwipeToLoadLayout refreshLayout;
    //加载更多listview
    ListView listView;
    //列表适配器
    WageAdapter adapter;
    //列表无数据时显示的提示布局
    LinearLayout emptyView;
    /**
     * Sort button; its right-hand arrow shows the current sort direction.
     */
    TextView sortButton;
    //要显示的内容列表
    private List<Wage> wages = new ArrayList<>();
    //加载更多 页码变量
    int page = 1;
    //加载更多 总长度
    int totalPages = 1;
    //加载更多类型：0 刷新，1 加载更多
    int loadMode = -1;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (wages.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // During the first load from onCreate loadMode is still -1, so neither
                    // indicator is touched.
                    if (loadMode == 0) {
                        refreshLayout.setRefreshing(false);
                    } else if (loadMode == 1) {
                        refreshLayout.setLoadingMore(false);
                    }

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
                    if (loadMode == 0) {
                        refreshLayout.setRefreshing(false);
                    } else if (loadMode == 1) {
                        refreshLayout.setLoadingMore(false);
                        // A failed load-more steps page back, so the next attempt asks for the
                        // same page again, e.g. page 2 rises to 3, fails, and returns to 2.
                        page--;
                    }
                    adapter.notifyDataSetChanged();
                    String message = (String) msg.obj;
                    Toast.makeText(PerformanceQueryAct.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Case 2 only stops the load-more spinner; the list is unchanged.
                    refreshLayout.setLoadingMore(false);
                    Toast.makeText(PerformanceQueryAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    private void initView() {
        sortButton = findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(this);
        emptyView = findViewById(R.id.empty);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_performance);
        adapter = new WageAdapter(this, wages);
        listView.setAdapter(adapter);
        // Pull-down restarts from page 1; pull-up asks for the next page.
        refreshLayout.setOnRefreshListener(() -> onRefresh());

        refreshLayout.setOnLoadMoreListener(() -> onLoadMore());

        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        sortButton = findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(this);
        emptyView = findViewById(R.id.empty);

    }

    /**
     * The page is read when the request is built, so callers set page and loadMode before calling;
     * limit and pageIdx are sent as strings.
     */
    private void requestPerformanceList() {
        String cmd = "get_teacher_performance_record";
        JSONObject cReq = ApiRequests.buildCmdRequest(cmd);
        JSONObject pairs = ApiRequests.buildJsonPairs("teacher_id", application.getUserInfo().getTeacher_id());
        JSONObject extraFields = new JSONObject();
        try {
            extraFields.put("limit", "12");
            extraFields.put("pageIdx", "" + page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature covers the conditions together with the paging fields sent in the body.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cReq, pairs), extraFields));
        ScalarApiClient apiClient = ScalarApiClient.getInstance();
        apiClient.getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(cReq, pairs), extraFields).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // A null or unparsable body throws, and the catch below reports it as
                            // message 1.
                            String result = response.body();
                            JSONObject jsonObject = new JSONObject(result);
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                JSONArray array = JsonUtil.optJSONArray(jsonObject, "results");
                                // Results are appended, never replacing the list; only onRefresh
                                // clears it.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    Wage wage = new Wage();
                                    wage.setData_json(JsonUtil.optString(object, "data_json"));
                                    wage.setId(JsonUtil.optString(object, "id"));
                                    wage.setRecord_name(JsonUtil.optString(object, "record_name"));
                                    wages.add(wage);
                                }
                                // onLoadMore compares this value with page as a page count.
                                totalPages = JsonUtil.optInt(jsonObject, "total");//总长度
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(jsonObject, "msg");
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
     * 加载更多 刷新
     */
    private void onRefresh() {
        // Clears and redraws at once, so old rows vanish before the fresh page arrives.
        wages.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadMode = 0;
        requestPerformanceList();
    }

    /**
     * 加载更多
     */
    private void onLoadMore() {
        // With page 1 and totalPages 3, this asks for page 2; once page reaches totalPages, or
        // totalPages is 0, message 2 is sent instead.
        if (page < totalPages) {
            page++;
            loadMode = 1;
            requestPerformanceList();
        } else {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(PerformanceQueryAct.this, MeritPayDetailsAct.class);
        // Passes the Wage object itself. act "0" makes the details screen use it without a
        // request, and type "1" gives the performance title.
        intent.putExtra("wage", wages.get(position));
        intent.putExtra("type", "1");
        intent.putExtra("act", "0");
        startActivity(intent);
    }

    /**
     * Switches between 1 and 0 on each sort press.
     */
    private int sortOrder = 1;

    /**
     * Ignores both wages and returns 1 when sortOrder is 1, otherwise -1.
     */
    private int compareWages(Wage wage1, Wage wage2) {
        if (sortOrder == 1) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_sort:
                // Sorts with the current sortOrder, before the flip below changes it.
                Collections.sort(wages, (wage1, wage2) -> {
                    return compareWages(wage1, wage2);
                });

                // Switching to 0 shows the down arrow; switching to 1 shows the up arrow.
                if (sortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.arraw_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortButton.setCompoundDrawables(null, null, drawable, null);
                    sortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.arraw_top);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortButton.setCompoundDrawables(null, null, drawable, null);
                    sortOrder = 1;
                }
                // Colors the button once sorting has been used.
                sortButton.setTextColor(getResources().getColor(R.color.bule));

                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_query);
        getIntent().getStringExtra("Type");
        setTitleText("绩效查询");
        initView();
        // The first load runs with loadMode -1, so the handler leaves both indicators alone.
        requestPerformanceList();
    }

}
