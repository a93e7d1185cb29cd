/*
 * Shows a paged list of print requests for one status tab, fetched through a signed get_print_list
 * call and searchable on the client. requestPrintList appends each page to prints in a network
 * callback, then posts a message to handler. The handler switches between the list and the empty
 * view, stops whichever swipe indicator refreshMode names, reapplies any search and closes the
 * loading dialog. Pull-to-refresh, load-more, a reload broadcast and search all work through the
 * shared fields prints, shownPrints, pageIndex and searchCondition. A second broadcast replaces
 * one print in place by id, and tapping a row opens its detail screen.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.PrintListAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.SchoolManage.Print.SeePrintAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Print;
import xzd.xiaozhida.com.R;

/**
 * 描述 打印列表界面
 */
@SuppressLint("ValidFragment")
public class PrintListFragment extends Fragment {

    /**
     * 列表
     */
    ListView listView;
    /**
     * 控制刷新
     */
    SwipeToLoadLayout swipeLayout;

    /**
     * 列表适配器
     */
    PrintListAdapter adapter;


    /**
     * 加载数据请求弹窗
     */
    LoadingDialog loadingDialog;
    /**
     * 当前请求方式：0 下拉刷新，1 加载更多
     */
    int refreshMode = -1;

    /**
     * 无内容时显示
     */
    TextView emptyView;


    /**
     * 列表数据
     */
    List<Print> prints = new ArrayList<>();

    /**
     * 当前显示的列表数据
     */
    List<Print> shownPrints = prints;

    /**
     * 当前搜索条件
     */
    String searchCondition;

    /**
     * what 0 is a finished load, 1 a failure carrying the error text in obj, 2 the end of paging;
     * built with the no-argument constructor, it runs on the looper of the thread that constructs
     * the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Checks prints, the full list, so a search with no matches still shows the
                    // list view rather than the empty view.
                    if (prints.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // refreshMode is -1 until the user swipes, so the initial load stops neither
                    // indicator.
                    if (refreshMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    // Either notifies the adapter or, with a search active, rebuilds the filtered
                    // list from the newly loaded data.
                    showPrints();
                    // Swipe loads reuse a dialog that was already dismissed, hence the isShowing
                    // check.
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // Same view reset as a success, then the failure text from onFailure or from the
                // parsing exception is shown.
                case 1:
                    if (prints.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (refreshMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    showPrints();
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    String msg = (String) message.obj;
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    break;
                // Sent by loadNextPage when no request is made, so only the load-more indicator
                // needs stopping.
                case 2:
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Kept across onDestroyView, so a recreated view reuses the built hierarchy.
     */
    View rootView = null;

    /**
     * 刷新打印列表
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts over from page 1 with an emptied list and a fresh dialog; refreshMode keeps
            // its last value, so a swipe indicator is stopped only if one was used before.
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
            loadingDialog.show();
            pageIndex = 1;
            prints.clear();
            requestPrintList();
        }
    };

    /**
     * 更新列表中对应的单条打印数据
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The extra has to be a Print with a non-null id, since equals is called on it;
                // only the first row with that id is replaced.
                Print print = (Print) intent.getSerializableExtra("print");
                for (int i = 0; i < prints.size(); i++) {
                    if (print.getPrint_manage_id().equals(prints.get(i).getPrint_manage_id())) {
                        prints.set(i, print);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };
    /**
     * updateReceiver is registered for this action in onStart, while reloadReceiver listens for a
     * different action string.
     */
    private String refreshAction = "PRINT_REFRESH";
    /**
     * 1-based page number sent as pageIdx; requestPrintList rolls it back when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Value of the response's total field, overwritten on each successful page and compared with
     * pageIndex in loadNextPage.
     */
    int totalCount = 0;
    /**
     * 获取数据类型
     * 0：请求状态50
     * 1：请求状态0
     * 其它：请求状态60
     */
    String printStatus;
    MyApplication app;
    /**
     * 管理员标志，传给适配器和详情页
     */
    String managerFlag;

    /**
     * 过滤得到指定的列表数据
     */
    private void filterPrints(String condition) {
        ArrayList<Print> printList = new ArrayList<>();
        // Case-sensitive substring test against eight trimmed fields, any one of which may match;
        // e.g. condition "A4" keeps a print whose remark is " A4 paper ".
        if (!TextUtils.isEmpty(condition)) {
            printList.clear();
            for (Print print : prints) {
                String fileType = print.getFile_type();
                String submitPerson = print.getSubmit_person();
                String applicableObject = print.getApplicable_object();
                String status = print.getStatus();
                String responseQuality = print.getResponse_quality();
                String expectTakeTime = print.getExpect_take_time();
                String remark = print.getRemark();
                String priority = print.getPriority();

                if (fileType.trim().contains(condition) || submitPerson.trim().contains(condition) || applicableObject.trim().contains(condition) || status.trim().contains(condition)
                        || responseQuality.trim().contains(condition) || expectTakeTime.trim().contains(condition)
                        || priority.trim().contains(condition) || remark.trim().contains(condition)) {
                    printList.add(print);
                }
            }
        } else {
            // With a null or empty condition everything is copied, though shownPrints below points
            // at prints itself rather than this copy.
            printList.addAll(prints);
        }

        // The adapter shows the matching prints, even when there are none; while a condition is
        // set, the filtered list is rebuilt after each load.
        searchCondition = condition;
        // Without a condition shownPrints is the live prints list, so rows from later pages appear
        // after a notify.
        shownPrints = TextUtils.isEmpty(condition) ? prints : printList;
        // A tab whose view is not built yet filters on its first load.
        if (listView != null) {
            // A new adapter is attached on each filter so the list view wraps shownPrints, which
            // openPrintDetail indexes by position.
            adapter = new PrintListAdapter(shownPrints, managerFlag, getActivity());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty condition restores the full list.
     */
    public void search(String condition) {
        filterPrints(condition);
    }

    /**
     * Without a search the adapter already wraps prints, so a notify is enough.
     */
    private void showPrints() {
        if (TextUtils.isEmpty(searchCondition)) {
            adapter.notifyDataSetChanged();
        } else {
            filterPrints(searchCondition);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, dialog, adapter and listeners are built once per fragment instance; later calls
        // return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_print_list, null);

            listView = rootView.findViewById(R.id.swipe_target);

            swipeLayout = rootView.findViewById(R.id.swipeToLoadLayout);
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
            loadingDialog.show();
            // Must be set before requestPrintList, which reads the user id from it.
            app = (MyApplication) getActivity().getApplicationContext();

            emptyView = rootView.findViewById(R.id.print_list_empty);

            // Starts on prints directly; filterPrints swaps in a new adapter when a search is
            // applied.
            adapter = new PrintListAdapter(prints, managerFlag, getActivity());
            listView.setAdapter(adapter);

            swipeLayout.setOnRefreshListener(() -> {
                refreshList();
            });
            //上拉加载更多
            swipeLayout.setOnLoadMoreListener(() -> loadNextPage());
            listView.setOnItemClickListener((parent, view, position, id) -> {
                openPrintDetail(parent, view, position, id);
            });
            // The first page is requested only when the view is first built.
            requestPrintList();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers registered in onStart are removed here.
        getActivity().unregisterReceiver(updateReceiver);
        getActivity().unregisterReceiver(reloadReceiver);

    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter reloadFilter = new IntentFilter();
        reloadFilter.addAction(refreshAction);
        // Both receivers are registered as not exported.
        getActivity().registerReceiver(updateReceiver, reloadFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("android.intent.action.PRINT_REFRESH");
        getActivity().registerReceiver(reloadReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Constructor
     *
     * @param status      打印状态
     * @param managerFlag 管理员标志
     */
    public PrintListFragment(String status, String managerFlag) {
        // printStatus selects the server status that requestPrintList asks for; managerFlag goes
        // to adapters and the detail screen.
        this.printStatus = status;
        this.managerFlag = managerFlag;
    }


    /**
     * 获取列表
     */
    private void requestPrintList() {
        JSONObject cmd = ApiRequests.buildCmdRequest("get_print_list");
        // Tab code to server status: "0" gives 50, "1" gives 0, anything else 60.
        String status = "50";
        if (printStatus.equals("0")) {
            status = "50";
        } else if (printStatus.equals("1")) {
            status = "0";
        } else {
            status = "60";
        }
        JSONObject cond = ApiRequests.buildJsonPairs("user_id", app.getUserOrRedirect().getUserId(), "status", status);
        JSONObject page = new JSONObject();
        // Captured so the failure callback can tell whether pageIndex still refers to this request
        // before rolling it back.
        final int requestedPage = pageIndex;
        try {
            // 15 rows per page; both values are sent as strings.
            page.put("limit", "15");
            page.put("pageIdx", "" + pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature covers the same condition-and-page body that is posted next, sent with the
        // current date-time.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd, cond), page));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(cmd, cond), page).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> arg0, Throwable arg1) {
                // Undoes the increment from loadNextPage so the next load-more retries the same
                // page; e.g. a failed page 3 leaves pageIndex at 2, while page 1 or a pageIndex
                // changed since is left alone.
                if (pageIndex == requestedPage && requestedPage > 1) {
                    pageIndex--;
                }
                Message message = new Message();
                message.what = 1;
                message.obj = arg1.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> arg0, Response<String> arg1) {
                try {
                    String body = arg1.body();
                    JSONObject json = new JSONObject(body);
                    // Rows are appended only for code "0"; any other code still ends in message 0,
                    // leaving the list as it was.
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        totalCount = JsonUtil.optInt(json, "total");
                        JSONArray array = JsonUtil.optJSONArray(json, "results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Print print = new Print();
                            print.setPrint_manage_id(JsonUtil.optString(jsonObject, "print_manage_id"));
                            print.setFile_type(JsonUtil.optString(jsonObject, "file_type"));
                            print.setPriority(JsonUtil.optString(jsonObject, "priority"));
                            print.setApplicable_object(JsonUtil.optString(jsonObject, "applicable_object"));
                            print.setPage_number(JsonUtil.optString(jsonObject, "page_number"));
                            print.setPrint_count(JsonUtil.optString(jsonObject, "print_count"));
                            print.setRemark(JsonUtil.optString(jsonObject, "remark"));
                            print.setFile_submission(JsonUtil.optString(jsonObject, "file_submission"));
                            print.setStatus(JsonUtil.optString(jsonObject, "status"));
                            print.setSubmit_person(JsonUtil.optString(jsonObject, "submit_person"));
                            print.setResponse_quality(JsonUtil.optString(jsonObject, "response_quality"));
                            print.setExpect_take_time(JsonUtil.optString(jsonObject, "expect_take_time"));
                            print.setSubmit_teacher_id(JsonUtil.optString(jsonObject, "submit_teacher_id"));
                            JSONArray uriArray = JsonUtil.optJSONArray(jsonObject, "ATTACHMENT_File");
                            List<String> uris = new ArrayList<>();
                            // Each row needs an ATTACHMENT_File array because its length is read;
                            // on any exception, rows appended before it stay in prints and message
                            // 1 is sent.
                            for (int j = 0; j < uriArray.length(); j++) {
                                uris.add(uriArray.getString(j));
                            }
                            print.setATTACHMENT_File(uris);
                            prints.add(print);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                    return;
                }

                // Reached only when parsing succeeded; the exception path returns early.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * 刷新列表
     */
    private void refreshList() {
        // Cleared first so page 1 replaces rather than extends the list; refreshMode 0 makes the
        // handler stop the refresh indicator.
        prints.clear();
        pageIndex = 1;
        refreshMode = 0;
        requestPrintList();
    }

    /**
     * 加载更多
     */
    private void loadNextPage() {

        // Another page is requested only while pageIndex is below totalCount; e.g. with total 3,
        // pages 2 and 3 load and the next swipe sends message 2.
        if (pageIndex < totalCount) {
            pageIndex++;
            refreshMode = 1;
            requestPrintList();
        } else {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }


    /**
     * 开启打印详情
     */
    private void openPrintDetail(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SeePrintAct.class);
        // position indexes shownPrints, the list currently displayed.
        intent.putExtra("print", shownPrints.get(position));
        intent.putExtra("is_manager", managerFlag);
        intent.putExtra("act", "0");
        getActivity().startActivity(intent);
    }


}
