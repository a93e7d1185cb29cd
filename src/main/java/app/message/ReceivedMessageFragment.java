/*
 * Shows the received (MyGetBox) teacher-to-teacher messages as a paged list with pull-to-refresh
 * and load-more. Each load posts a signed get_fsi_messages request for the page in pageIndex. Its
 * callback appends the parsed rows to campusInformations, the list the adapter reads, then posts a
 * what code to handler, which redraws the list or shows a toast and closes the loading dialog.
 * refreshData and the local MSG_REFRESH broadcast start again from page 1, and loadMore moves one
 * page on. loadGeneration lets refreshData discard responses to requests started before it, and
 * the receiver lives from onCreateView to onDestroyView.
 */
package app.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.adapter.CampusInformationAdapter;
import app.dialog.LoadingDialog;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.http.ScalarApiClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolMsgDetailAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.CampusInformation;

/**
 * Lint's ValidFragment check is silenced because a constructor takes an argument. The
 * application, when passed, is kept for the fragment's lifetime.
 */
@SuppressLint("ValidFragment")
public class ReceivedMessageFragment extends Fragment {

    MyApplication application;

    /**
     * Set in initViews; refreshData and loadMore use it to close the refresh and load-more
     * indicators.
     */
    private SwipeToLoadLayout swipeLayout;

    /**
     * One-based page number sent as pageIdx. loadMore raises it before loading, and a failed page
     * load lowers it again, never below 1.
     */
    int pageIndex = 1;
    /**
     * The total field of the last applied response. loadMore goes on only when it equals exactly
     * 1; any other value, including the initial 0, gives the no-more toast.
     */
    int totalCount = 0;
    /**
     * Bumped on pull to refresh. A response whose request was started under an older value is ignored.
     */
    int loadGeneration = 0;
    /**
     * Handed to the adapter in initViews, so rows added or cleared here show only after
     * notifyDataSetChanged. Pages are appended in arrival order and cleared only by a refresh.
     */
    List<CampusInformation> campusInformations = new ArrayList<>();
    CampusInformationAdapter adapter;
    /**
     * Created and shown in onCreateView before the first load; handler closes it on either result
     * code.
     */
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The toast needs a context; once the fragment is detached getActivity() is
                    // null and the message is dropped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Clears the list and reloads from page 1 when MSG_REFRESH arrives. Unlike refreshData it
     * leaves loadGeneration unchanged, so responses to requests already in flight are still
     * applied.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageIndex = 1;
            campusInformations.clear();
            adapter.notifyDataSetChanged();
            loadMessages();
        }
    };

    /**
     * Used when the framework recreates the fragment; application stays null in that case.
     */
    public ReceivedMessageFragment() {
    }

    public ReceivedMessageFragment(MyApplication application) {
        this.application = application;
    }

    /**
     * Pull-to-refresh. The generation is bumped before loadMessages, so the new request captures
     * the new value and any older response still in flight is ignored. The cleared list is shown
     * at once, and the spinner closes right away instead of waiting for the response.
     */
    private void refreshData() {
        campusInformations.clear();
        pageIndex = 1;
        loadGeneration++;
        loadMessages();
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    /**
     * Load-more from the swipe layout. With totalCount 1 and pageIndex 2, pageIndex becomes 3 and
     * that page is requested; its rows arrive later through handler. The load-more indicator is
     * closed in both branches.
     */
    private void loadMore() {
        if (totalCount == 1) {
            pageIndex++;
            loadMessages();
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
        }
        swipeLayout.setLoadingMore(false);
    }

    /**
     * position indexes campusInformations directly, and the clicked item goes to
     * SchoolMsgDetailAct with tag Inbox and act 0.
     */
    private void openDetail(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SchoolMsgDetailAct.class);
        intent.putExtra("CampusInformation", campusInformations.get(position));
        intent.putExtra("tag", "Inbox");
        intent.putExtra("act", "0");

        // Throws if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).startActivity(intent);
    }

    /**
     * Must run before any load, because the callbacks and handler use adapter and swipeLayout.
     */
    private void initViews(View v) {
        ListView listView = v.findViewById(R.id.lv_campus_info_list);
        adapter = new CampusInformationAdapter(getActivity(), campusInformations);

        swipeLayout = v.findViewById(R.id.swipeToLoadLayout);
        listView.setAdapter(adapter);
        // refresh
        swipeLayout.setOnRefreshListener(this::refreshData);

        // load more
        swipeLayout.setOnLoadMoreListener(this::loadMore);

        // open message detail
        listView.setOnItemClickListener(this::openDetail);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout params get no parent to apply
        // to.
        View v = inflater.inflate(R.layout.fragmentemail, null);
        loadingDialog = new LoadingDialog(getActivity(), "加载中...");
        loadingDialog.show();

        initViews(v);

        // First page load; the dialog shown above stays up until handler gets a result code.
        loadMessages();

        // 注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MSG_REFRESH");
        // LocalBroadcastManager delivers only broadcasts sent through it inside this app. Each
        // onCreateView registers once and onDestroyView unregisters, so a recreated view does not
        // stack receivers.
        broadcastManager.registerReceiver(receiver, filter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // getActivity() must still be non-null here, or requireNonNull throws before the receiver
        // is removed.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Builds and posts the request for the current pageIndex. generation is captured now so the
     * callback can tell whether a refresh happened in the meantime.
     */
    public void loadMessages() {
        final int generation = loadGeneration;

        JSONObject object = ApiRequests.buildDyRequest("getData", "get_fsi_messages");
        // The account id field carries the token, MyGetBox selects the inbox, and both message id
        // bounds are 0.
        JSONObject data = ApiRequests.buildJsonPairs("acount_id", MyApplication.getToken(), "get_type", "MyGetBox",
                "msg_type", "teacher_to_teacher", "last_message_id", "0", "first_message_id", "0");
        // Page size is 10, sent as a string like pageIdx; pageIndex 3 is sent as "3".
        JSONObject pageInfo = new JSONObject();
        try {
            pageInfo.put("limit", "10");
            pageInfo.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signature over the condition-plus-page request. The same object, data and pageInfo are
        // combined again below for the posted body, which is sent with the current time and this
        // signature.
        String test = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(object, data), pageInfo));

        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addPage(ApiRequests.addCondition(object, data), pageInfo).toString(),
                        ApiRequests.currentDateTime(), test)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A failed further page steps pageIndex back, so the next load-more asks for it again.
                        if (generation == loadGeneration && pageIndex > 1) {
                            pageIndex--;
                        }
                        // The error toast is posted whatever the generation, so a failure from a
                        // request that a refresh has outdated still shows.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A refresh since this request started makes it stale; its rows are
                        // dropped so they do not mix into the restarted list.
                        if (generation != loadGeneration) {
                            return;
                        }
                        try {
                            String rawData = response.body();
                            // A body that is not a JSON object makes this throw, and control lands
                            // in the catch below.
                            JSONObject jsonObject = new JSONObject(rawData);

                            // Stored before the record check, so even an empty page changes what
                            // loadMore tests.
                            totalCount = JsonUtil.optInt(jsonObject, "total");
                            Message message;

                            // Rows are read only when results.record_count is positive; otherwise
                            // the no-data toast (暂无数据) is posted.
                            if (JsonUtil.optInt(JsonUtil.optJSONObject(jsonObject, "results"), "record_count") > 0) {
                                // Column name to position map. Its size is passed as the column
                                // count when the row table is parsed, and getCell looks up each
                                // field by name within a row.
                                HashMap<String, Integer> data = ApiRequests.parseColumnIndexMap(rawData);
                                String[][] test = ApiRequests.parseTable(data.size(), rawData);

                                if (test != null) {
                                    // Each row becomes one CampusInformation appended after the
                                    // existing items, so page 2 follows page 1.
                                    for (int i = 0; i < test.length; i++) {
                                        CampusInformation informationListBean = new CampusInformation();
                                        informationListBean.setColor(ApiRequests.getCell(data, test, i, "color"));
                                        informationListBean.setMessage_id(ApiRequests.getCell(data, test, i, "message_id"));
                                        informationListBean.setMsg_title(ApiRequests.getCell(data, test, i, "msg_title"));
                                        informationListBean.setuName(ApiRequests.getCell(data, test, i, "uName"));
                                        informationListBean.setStatus(ApiRequests.getCell(data, test, i, "status"));
                                        informationListBean.setMsg(ApiRequests.getCell(data, test, i, "msg"));
                                        informationListBean.setRead_flag(ApiRequests.getCell(data, test, i, "read_flag"));
                                        informationListBean.setSend_time(ApiRequests.getCell(data, test, i, "send_time"));
                                        informationListBean.setInfo_show_type(ApiRequests.getCell(data, test, i, "info_show_type"));
                                        informationListBean.setUser_type_id(ApiRequests.getCell(data, test, i, "user_type_id"));
                                        informationListBean.setType(ApiRequests.getCell(data, test, i, "type"));
                                        informationListBean.setIsRead(ApiRequests.getCell(data, test, i, "isRead"));
                                        informationListBean.setIsReply(ApiRequests.getCell(data, test, i, "isReply"));
                                        informationListBean.setRow(ApiRequests.getCell(data, test, i, "row"));
                                        informationListBean.setInfo_type(ApiRequests.getCell(data, test, i, "info_type"));
                                        informationListBean.setReadNum(ApiRequests.getCell(data, test, i, "readNum"));
                                        informationListBean.setNoReadNum(ApiRequests.getCell(data, test, i, "noReadNum"));

                                        campusInformations.add(informationListBean);
                                    }
                                    message = new Message();
                                    message.what = 0;
                                    handler.sendMessage(message);
                                } else {
                                    message = new Message();
                                    message.what = 1;
                                    message.obj = "暂无数据";
                                    handler.sendMessage(message);
                                }
                            } else {
                                message = new Message();
                                message.what = 1;
                                message.obj = "暂无数据";
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure steps the page back as onFailure does; the
                            // generation check above has already passed here.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            Message message = new Message();
                            message.what = 1;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }
                });
    }
}
