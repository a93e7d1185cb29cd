/*
 * Shows the class-to-parents messages the current account has sent, fetched 15 per page from a
 * signed "get_fsi_messages" POST and appended to dataList, which the list adapter displays. Every
 * network result, success or failure, ends by sending message 1 to the handler, which shows or
 * hides the list, stops the swipe indicator picked by loadMode, refreshes the adapter and closes
 * the loading dialog. onResume and pull-to-refresh restart from page 1 with an empty list, while
 * load-more advances pageIndex, and failed or unreadable pages step it back. Search filters the
 * already loaded rows locally, and the buttons open the contact and compose screens, passing on
 * the intent's "type".
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.HomeSchoolBean;
import xzd.xiaozhida.com.bean.SearchViewOfficeBean;

import app.adapter.HomeSchoolNoticeAdapter;

/**
 * 家校沟通
 */

public class HomeSchoolCommunicationAct extends BaseActivity implements View.OnClickListener {
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    private HomeSchoolNoticeAdapter adapter;
    private EditText searchEditText;
    private LoadingDialog loadingDialog;
    String type;
    private List<HomeSchoolBean> dataList = new ArrayList<>();
    /**
     * Overwritten with the response's "total" on every successful parse; onLoadMore only requests
     * another page while it equals 1.
     */
    int totalPages = 1;
    /**
     * One-based page number sent as "pageIdx"; after two successful load-more gestures it is 3.
     */
    private int pageIndex = 1;
    /**
     * Stays -1 until the first refresh or load-more, so the fetch started by onResume touches
     * neither indicator; onResume does not reset it, so later resumes reuse the last gesture's
     * mode.
     */
    int loadMode = -1;  //0-refresh 1-load more
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 1 follows every fetch: the list is shown only if at least one row was
                // loaded, and the adapter is refreshed after dataList has changed.
                case 1:
                    if (dataList.size() <= 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (loadMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (loadMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Case 2 follows a load-more that sent no request, so only the spinner, dialog and
                // toast need handling and the adapter is left alone.
                case 2:
                    if (loadMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (loadMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(HomeSchoolCommunicationAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_school_communication);
        type = getIntent().getStringExtra("type");
        setTitleText("家校沟通");
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        dataList.clear();
        pageIndex = 1;
        fetchMessages();

    }

    private void onRefresh() {
        dataList.clear();
        pageIndex = 1;
        loadMode = 0;
        fetchMessages();
    }

    /**
     * Requests the next page only when totalPages is 1; for example, after a response with total
     * 3, every later load-more just shows the "no more" toast without any request.
     */
    private void onLoadMore() {
        if (totalPages == 1) {
            pageIndex += 1;
            loadMode = 1;
            fetchMessages();
        } else {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Extras come from dataList at the tapped position.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(HomeSchoolCommunicationAct.this, TongzhiDetailAct.class);
        intent.putExtra("message_id", dataList.get(position).getMessage_id());
        intent.putExtra("personal", dataList.get(position).getPersonal());
        intent.putExtra("info_type", dataList.get(position).getInfo_type());
        intent.putExtra("msg_title", dataList.get(position).getMsg_title());
        intent.putExtra("msg", dataList.get(position).getMsg());
        startActivity(intent);
    }

    private void fetchMessages() {

        // The condition selects the account's send box, restricted to class-to-parents messages,
        // with both message-id bounds set to "0".
        JSONObject baseClass = ApiRequests.buildDyRequest("getData", "get_fsi_messages");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "acount_id", MyApplication.getToken(),
                "get_type", "MySendBox",
                "msg_type", "class_to_parents",
                "last_message_id", "0",
                "first_message_id", "0"
        );
        JSONObject pageParams = new JSONObject();
        try {
            // Limit and page index go as strings; a page holds up to 15 rows.
            pageParams.put("limit", "15");
            pageParams.put("pageIdx", pageIndex + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The posted body has to match the one that was signed, so both are built from the same
        // baseClass, condition and pageParams; a change to one call must be made to the other.
        String signed = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(baseClass, condition), pageParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(baseClass, condition), pageParams).toString(), ApiRequests.currentDateTime(), signed)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // Stepping back means the next load-more asks for the same page again;
                        // page 1 never drops below 1.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        // The toast is posted through the handler so it is shown on the handler's
                        // thread.
                        handler.post(() -> Toast.makeText(HomeSchoolCommunicationAct.this, "加载失败，请重试", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String raw = response.body();
                            JSONObject root = new JSONObject(raw);
                            // The page count is taken from "total" before the table rows are read.
                            totalPages = JsonUtil.optInt(root, "total");
                            // Cells are looked up by column name through this index map, so the
                            // server's column order does not matter; the row table is sized by the
                            // number of columns.
                            HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(raw);
                            String[][] body = ApiRequests.parseTable(columnMap.size(), raw);
                            if (body != null) {
                                for (int i = 0; i < body.length; i++) {
                                    HomeSchoolBean bean = new HomeSchoolBean();
                                    bean.setListnum(ApiRequests.getCell(columnMap, body, i, "listnum"));
                                    bean.setMessage_id(ApiRequests.getCell(columnMap, body, i, "message_id"));
                                    bean.setMsg_title(ApiRequests.getCell(columnMap, body, i, "msg_title"));
                                    bean.setUsertype(ApiRequests.getCell(columnMap, body, i, "usertype"));
                                    bean.setuName(ApiRequests.getCell(columnMap, body, i, "uName"));
                                    bean.setStatus(ApiRequests.getCell(columnMap, body, i, "status"));
                                    bean.setMsg(ApiRequests.getCell(columnMap, body, i, "msg"));
                                    bean.setRead_flag(ApiRequests.getCell(columnMap, body, i, "read_flag"));
                                    bean.setSend_time(ApiRequests.getCell(columnMap, body, i, "send_time"));
                                    bean.setInfo_show_type(ApiRequests.getCell(columnMap, body, i, "info_show_type"));
                                    bean.setUser_type_id(ApiRequests.getCell(columnMap, body, i, "user_type_id"));
                                    bean.setMsgType(ApiRequests.getCell(columnMap, body, i, "msgType"));
                                    bean.setType(ApiRequests.getCell(columnMap, body, i, "type"));
                                    bean.setPersonal(ApiRequests.getCell(columnMap, body, i, "personal"));
                                    bean.setInfo_type(ApiRequests.getCell(columnMap, body, i, "info_type"));
                                    bean.setReadNum(ApiRequests.getCell(columnMap, body, i, "readNum"));
                                    bean.setNoReadNum(ApiRequests.getCell(columnMap, body, i, "noReadNum"));
                                    bean.setSend_name(ApiRequests.getCell(columnMap, body, i, "send_name"));
                                    // The office cell holds a JSON array of objects with
                                    // account_id, teacher_id, office_id and office_name; an empty
                                    // array leaves the bean's office list unset.
                                    String officeString = ApiRequests.getCell(columnMap, body, i, "office");
                                    try {
                                        JSONArray jsonArray = new JSONArray(officeString);
                                        if (jsonArray.length() > 0) {
                                            List<SearchViewOfficeBean> searchViewOfficeBeanList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                                String account_id = jsonObject.getString("account_id");
                                                String teacher_id = jsonObject.getString("teacher_id");
                                                String office_id = jsonObject.getString("office_id");
                                                String office_name = jsonObject.getString("office_name");
                                                searchViewOfficeBeanList.add(new SearchViewOfficeBean(account_id, teacher_id, office_id, office_name));
                                            }
                                            bean.setSearchViewOfficeBeanList(searchViewOfficeBeanList);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dataList.add(bean);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // An unreadable page (an error code without a body) is asked for again.
                            if (pageIndex > 1) {
                                pageIndex -= 1;
                            }
                        }
                        // Sent even after a parse failure, so the spinner and dialog are always
                        // cleared.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });

    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action filters; other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { //判断是否是“SEARCH”键
            filterList(searchEditText.getText().toString());
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private void filterList(String search) {
        List<HomeSchoolBean> filterDataList;
        // An empty query gives the adapter the full dataList again.
        if (TextUtils.isEmpty(search)) {
            filterDataList = dataList;
        } else {
            filterDataList = new ArrayList<>();
            filterDataList.clear();
            for (HomeSchoolBean classCourseBean : dataList) {
                String msg_title = classCourseBean.getMsg_title();
                String msg = classCourseBean.getMsg();
                // Case-sensitive substring match on the trimmed title or body, read from the edit
                // text again; for example, "考试" matches the title "期末考试安排".
                if (msg_title.trim().contains(searchEditText.getText().toString()) || msg.trim().contains(searchEditText.getText().toString())) {

                    filterDataList.add(classCourseBean);
                }
            }
        }
        if (adapter != null) {
            adapter.setItems(filterDataList);
        }
    }

    private View.OnKeyListener keyListener = (v, keyCode, event) -> hideKeyboardOnEnter(v, keyCode, event);

    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {
        // Any ENTER key event hides the soft keyboard and is consumed by returning true; other
        // keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager im =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im.isActive()) {
                im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }


    private void initViews() {
        // actionView comes from BaseActivity and is turned into the "通讯录" button, with its icon
        // sized to the drawable's minimum size.
        actionView.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add_faqi);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        actionView.setCompoundDrawables(drawable, null, null, null);
        actionView.setText("通讯录");
        actionView.setOnClickListener(this);
        TextView del = findViewById(R.id.del_btn);
        del.setOnClickListener(this);
        Button button = findViewById(R.id.faqi_tongzhi_btn);
        button.setOnClickListener(this);
        searchEditText = findViewById(R.id.clear_edit);

        searchEditText.setOnKeyListener(keyListener);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        swipeLayout = findViewById(R.id.swipe_layout);
        listView = findViewById(R.id.swipe_target);
        // The adapter is built over dataList, and the handler's notifyDataSetChanged is how
        // fetched rows reach the screen.
        adapter = new HomeSchoolNoticeAdapter(this, dataList);
        listView.setAdapter(adapter);
        // Pull-down and pull-up gestures are routed to onRefresh and onLoadMore, which set
        // loadMode before fetching.
        swipeLayout.setOnRefreshListener(() -> onRefresh());
        swipeLayout.setOnLoadMoreListener(() -> onLoadMore());
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

    }

    @Override
    public void onClick(View view) {
        // R.id.tvBaseAction opens the person picker with flag "1", and the compose button opens
        // the notice form with flag "0"; both pass the incoming "type".
        if (view.getId() == R.id.tvBaseAction) {
            Intent intent = new Intent(HomeSchoolCommunicationAct.this, SelectPersonalAct.class);
            intent.putExtra("flag", "1");
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (view.getId() == R.id.faqi_tongzhi_btn) {
            Intent intent = new Intent(HomeSchoolCommunicationAct.this, FaqiTongzhi.class);
            intent.putExtra("flag", "0");
            intent.putExtra("type", type);
            startActivity(intent);
        } else if (view.getId() == R.id.del_btn) {
            // Clearing the search box also restores the unfiltered list, since filterList is only
            // called from the search action.
            searchEditText.setText("");
            if (adapter != null) {
                adapter.setItems(dataList);
            }
        }

    }

}
