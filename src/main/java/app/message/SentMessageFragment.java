/*
 * Shows the sent (MySendBox) teacher-to-teacher messages as a paged list with pull-to-refresh,
 * load-more and a button that opens the notification launch page. loadData posts a signed
 * get_fsi_messages request for pageIndex. Its callback appends parsed rows to campusInformations,
 * which CampusInfoAdapter reads, and posts a what code to handler to redraw the list or show a
 * toast. refreshData and the local MSG_REFRESH broadcast restart at page 1, loadMore advances one
 * page, and loadGeneration lets refreshData drop responses from older requests. No loading dialog
 * is shown here.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.adapter.CampusInfoAdapter;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.CampusNotificationLaunchAct;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolMsgDetailAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.CampusInformation;

/**
 * Lint's ValidFragment check is silenced because a constructor takes an argument. The
 * application passed in is not stored.
 */
@SuppressLint("ValidFragment")
public class SentMessageFragment extends Fragment {

    /**
     * Assigned in initViews; refreshData and loadMore close its indicators.
     */
    private SwipeToLoadLayout swipeLayout;

    /**
     * One-based page sent as pageIdx. It is raised by loadMore before the request and lowered
     * again on a failed page, but never below 1.
     */
    int pageIndex = 1;
    /**
     * total from the last applied response. loadMore continues only when this is exactly 1; the
     * initial 0 or any other value gives the no-more toast.
     */
    int totalCount = 0;
    /**
     * Bumped on pull to refresh. A response whose request was started under an older value is ignored.
     */
    int loadGeneration = 0;
    /**
     * Shared with the adapter built in initViews. Rows are appended page by page and cleared only
     * on refresh; the list changes on screen after notifyDataSetChanged.
     */
    List<CampusInformation> campusInformations = new ArrayList<>();
    CampusInfoAdapter adapter;

    /**
     * Bound to the looper of the thread that creates the fragment. what 0 redraws the list after
     * rows were added; what 1 toasts the string in obj. Unlike the received list, nothing has to
     * be dismissed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Once the fragment is detached there is no context, and the toast is skipped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * MSG_REFRESH restarts the list from page 1. loadGeneration is not bumped here, so responses
     * to requests already in flight still add their rows.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageIndex = 1;
            campusInformations.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    };

    /**
     * Framework recreation uses this form; it builds the same state as the one-argument
     * constructor.
     */
    public SentMessageFragment() {
    }

    public SentMessageFragment(MyApplication application) {
    }

    /**
     * Requests the page in pageIndex. generation is captured before the call so the callback can
     * detect a refresh that happened meanwhile.
     */
    private void loadData() {
        final int generation = loadGeneration;
        JSONObject object = ApiRequests.buildDyRequest("getData", "get_fsi_messages");
        // MySendBox selects sent messages; the account id field carries the token and both message
        // id bounds are 0.
        JSONObject data = ApiRequests.buildJsonPairs("acount_id", MyApplication.getToken(), "get_type", "MySendBox",
                "msg_type", "teacher_to_teacher", "last_message_id", "0", "first_message_id", "0");
        // Ten rows per page, with the page number as a string; pageIndex 2 is sent as "2".
        JSONObject pageInfo = new JSONObject();
        try {
            pageInfo.put("limit", "10");
            pageInfo.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Signature over the combined request. The posted body is built again from the same
        // object, data and pageInfo, and goes out with the current time and this signature.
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
                        // The toast goes out even when a refresh has outdated the failed request.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A stale response is discarded whole, so a refreshed list gets no rows
                        // from an earlier load.
                        if (generation != loadGeneration) {
                            return;
                        }
                        try {
                            String rawData = response.body();
                            // Anything that is not a JSON object throws here and is handled by the
                            // catch below.
                            JSONObject jsonObject = new JSONObject(rawData);

                            // Saved before the record check, so an empty page still changes what
                            // loadMore tests.
                            totalCount = JsonUtil.optInt(jsonObject, "total");
                            Message message;

                            // Rows are parsed only for a positive results.record_count; otherwise
                            // the 暂无数据 (no data) toast is posted.
                            if (JsonUtil.optInt(JsonUtil.optJSONObject(jsonObject, "results"), "record_count") > 0) {
                                // Maps column names to positions; the map size is the column count
                                // for parseTable, and getCell reads each field by name.
                                HashMap<String, Integer> data = ApiRequests.parseColumnIndexMap(rawData);
                                String[][] test = ApiRequests.parseTable(data.size(), rawData);

                                if (test != null) {
                                    // One CampusInformation per row, appended after the rows
                                    // already shown.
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
                            // A bad body also steps the page back; the generation matched, since
                            // stale responses returned earlier.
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

    /**
     * Sets up adapter and swipeLayout before any load uses them, then wires refresh, load-more,
     * item clicks and the launch-page button.
     */
    private void initViews(View v) {
        ListView listView = v.findViewById(R.id.lv_campus_info_list);
        adapter = new CampusInfoAdapter(getActivity(), campusInformations);

        swipeLayout = v.findViewById(R.id.swipeToLoadLayout);
        listView.setAdapter(adapter);
        // refresh
        swipeLayout.setOnRefreshListener(this::refreshData);

        // load more
        swipeLayout.setOnLoadMoreListener(this::loadMore);

        // open message detail
        listView.setOnItemClickListener(this::openDetail);

        TextView btnOtherSchoolNotification = v.findViewById(R.id.tv_other_campus_mgr);

        // open the notification launch page
        btnOtherSchoolNotification.setOnClickListener(this::openNotificationPage);
    }

    /**
     * The generation is bumped before loadData, so the new request carries the new value and older
     * responses are ignored. The emptied list shows at once, and the refresh spinner closes
     * without waiting for the response.
     */
    private void refreshData() {
        campusInformations.clear();
        pageIndex = 1;
        loadGeneration++;
        loadData();
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    /**
     * With totalCount 1 and pageIndex 1, pageIndex becomes 2 and page 2 is requested; its rows
     * come later through handler. The load-more indicator closes either way.
     */
    private void loadMore() {
        if (totalCount == 1) {
            pageIndex++;
            loadData();
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
        }
        swipeLayout.setLoadingMore(false);
    }

    /**
     * position indexes campusInformations directly; the item is sent to SchoolMsgDetailAct with
     * tag Outbox and act 0.
     */
    private void openDetail(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SchoolMsgDetailAct.class);
        intent.putExtra("CampusInformation", campusInformations.get(position));
        intent.putExtra("tag", "Outbox");
        intent.putExtra("act", "0");

        Objects.requireNonNull(getActivity()).startActivity(intent);
    }

    /**
     * Opens CampusNotificationLaunchAct with no extras; throws if the fragment is detached.
     */
    private void openNotificationPage(View view) {
        Intent intent = new Intent(getActivity(), CampusNotificationLaunchAct.class);
        Objects.requireNonNull(getActivity()).startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means no parent applies the layout's root layout params.
        View v = inflater.inflate(R.layout.fragmentotheremail, null);

        initViews(v);

        // Initial page load once the list and listeners exist.
        loadData();

        // 注册广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MSG_REFRESH");
        // Only broadcasts sent through LocalBroadcastManager in this app arrive. The registration
        // is paired with the unregister in onDestroyView, so view recreation does not add a second
        // receiver.
        broadcastManager.registerReceiver(receiver, filter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // requireNonNull throws if the activity is already gone, before the receiver is removed.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
