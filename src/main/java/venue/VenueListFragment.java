/*
 * Shows a paged list of venue applications, selected by a type and a status, inside a swipe
 * layout. The first time the view exists and the fragment is visible, initView wires up the list
 * and requests page 1. After that, visibility changes, pull-to-refresh and a local broadcast all
 * go through refresh, and pull-up goes through loadMore. loadVenues posts a signed request and
 * appends the results to venues. Every outcome ends with a message to handler, which updates the
 * empty view, spinners and adapter. search swaps in a filtered copy, and refresh or loadMore
 * switch back to the full list first.
 */
package venue;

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

import androidx.fragment.app.Fragment;

import app.adapter.VenueAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Activity.SchoolManage.Venue.VenuesDetaiksAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Venues;

@SuppressLint("ValidFragment")
public class VenueListFragment extends Fragment {
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    VenueAdapter adapter;
    TextView emptyView;
    /**
     * Every loaded page is appended here, and loading page 1 clears it first.
     */
    List<Venues> venues = new ArrayList<>();
    /**
     * Either the same object as venues or a filtered copy from filterVenues; showAllVenues tells
     * them apart by reference.
     */
    List<Venues> shownVenues = venues;
    /**
     * Page index starting at 1, sent as pageIdx. When a later page fails it is rolled back by one,
     * so the next pull-up asks for that page again.
     */
    private int page = 1;

    int type;
    /**
     * Tells handler which spinner to stop: 0 for refresh, 1 for load-more. The value is -1 only
     * until the first refresh or load-more, and then neither spinner is touched.
     */
    int refreshMode = -1;
    String status;
    MyApplication app;
    /**
     * Filled from the response's total field and compared with page in loadMore, so it works as a
     * page count. It stays 0 until the first successful load, which makes loadMore report that
     * there is no more.
     */
    int totalPages = 0;
    LoadingDialog loadingDialog;
    View rootView;   // 承载fragment的布局

    public boolean visible = false;   // Fragment 是否对用户可见
    public boolean viewCreated = false; // View 是否被初始化
    public boolean loaded = false;    // 是否已完成初始化 false 表示尚未初始化


    /**
     * type picks which flag scheme loadVenues sends and is passed on to the detail screen; status
     * picks the filter within that scheme.
     */
    @SuppressLint("ValidFragment")
    public VenueListFragment(int type, String status, MyApplication app) {
        this.type = type;
        this.status = status;
        this.app = app;
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Network callbacks send messages
     * here, so the views are updated on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:

                    // Emptiness is judged from the full list, not from the filtered list on
                    // screen.
                    if (venues.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    // The loading dialog opened in initView is closed below, whichever path led
                    // here.
                    if (refreshMode == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (refreshMode == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    break;

                // Sent by loadMore once the last page is reached. It only stops the load-more
                // spinner and shows a toast.
                case 2:
                    // 提示没有更多了
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(getActivity(), "没有更多了！", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds the request from type, status, page and a fixed page size of 15, signs it and sends
     * it asynchronously. It never touches views itself; both callbacks end by sending message 1.
     */
    private void loadVenues() {

        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            venues.clear();
        }
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_place_apply_list");
        JSONObject jo = ApiRequests.buildJsonPairs("user_id", app.getUserOrRedirect().getUserId());
        try {
            // Each scheme turns the status string into request fields, and a string that is not
            // listed leaves statusInt at -1 so no status field is added. For example, type 0 with
            // status "3" sends flag "0" and status "70", while type 1 with "9" sends only flag
            // "2". A null status throws inside this try and is only logged, so the request goes
            // out with whatever fields were already set.
            if (type == 0) {
                int statusInt = -1;
                switch (status) {
                    case "0":
                        statusInt = 0;
                        break;
                    case "1":
                        statusInt = 1;
                        break;
                    case "2":
                        statusInt = 2;
                        break;
                    case "3":
                        statusInt = 3;
                        break;
                    case "4":
                        statusInt = 4;
                        break;
                }

                switch (statusInt) {
                    case 0:
                        jo.put("flag", "1");
                        break;
                    case 1:
                        jo.put("flag", "0");
                        jo.put("status", "0");
                        break;
                    case 2:
                        jo.put("flag", "0");
                        jo.put("status", "00");
                        break;
                    case 3:
                        jo.put("flag", "0");
                        jo.put("status", "70");
                        break;
                    case 4:
                        jo.put("flag", "0");
                        jo.put("status", "30");
                        break;

                }
            } else if (type == 1) {
                jo.put("flag", "2");
                int statusInt = -1;
                switch (status) {
                    case "0":
                        statusInt = 0;
                        break;
                    case "1":
                        statusInt = 1;
                        break;
                    case "2":
                        statusInt = 2;
                        break;

                }

                switch (statusInt) {
                    case 0:
                        jo.put("status", "00");
                        break;
                    case 1:
                        jo.put("status", "10");
                        break;

                    case 2:
                        jo.put("status", "70");
                        break;


                }


            } else if (type == 2) {
                jo.put("flag", "0");
                int statusInt = -1;
                switch (status) {
                    case "0":
                        statusInt = 0;
                        break;
                    case "1":
                        statusInt = 1;
                        break;
                    case "2":
                        statusInt = 2;
                        break;

                }


                switch (statusInt) {
                    case 0:
                        jo.put("status", "60");
                        break;
                    case 1:
                        jo.put("status", "20");
                        break;

                    case 2:
                        jo.put("status", "70");
                        break;


                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();

        try {
            //分页信息
            params.put("limit", "15");
            params.put("pageIdx", page + "");   //起始为1
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature covers this body. The call below builds the body again from the same
        // objects and sends it with the current timestamp and that signature.
        JSONObject json = ApiRequests.addPage(ApiRequests.addCondition(jsonObject, jo), params);
        String sign = ApiRequests.buildSignedBody(json);
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(jsonObject, jo), params).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Undoes loadMore's increment so the failed page is requested again next time;
                // page 1 stays as it is.
                if (page > 1) {
                    page--;
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Stays false unless a code "0" response is fully parsed. A server error, a
                // missing body or a parse failure therefore rolls page back just like a network
                // failure.
                boolean loadedPage = false;
                try {
                    String json = response.body();
                    JSONObject obj = new JSONObject(json);
                    if (obj.getString("code").equals("0")) {
                        JSONArray results = obj.getJSONArray("results");
                        // Results are appended to the pages already held; refresh or page 1
                        // cleared the list before sending.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject task = results.getJSONObject(i);
                            Venues bean = new Venues();
                            bean.setId(JsonUtil.optString(task, "id"));
                            bean.setUser_id(JsonUtil.optString(task, "user_id"));
                            bean.setUse_time(JsonUtil.optString(task, "use_time"));
                            bean.setBegin_time(JsonUtil.optString(task, "begin_time"));
                            bean.setEnd_time(JsonUtil.optString(task, "end_time"));
                            bean.setTeaching_place_id(JsonUtil.optString(task, "teaching_place_id"));
                            bean.setPlace_name(JsonUtil.optString(task, "place_name"));
                            bean.setStatus(JsonUtil.optString(task, "status"));
                            bean.setRemark(JsonUtil.optString(task, "remark"));
                            bean.setReal_name(JsonUtil.optString(task, "real_name"));
                            bean.setMobile_number(JsonUtil.optString(task, "mobile_number"));
                            bean.setCreate_time(JsonUtil.optString(task, "create_time"));
                            bean.setStatus_text(JsonUtil.optString(task, "status_text"));
                            bean.setPerson_liables(JsonUtil.optString(task, "person_liables"));
                            bean.setCate_names(JsonUtil.optString(task, "cate_names"));
                            venues.add(bean);
                        }
                        totalPages = JsonUtil.optInt(obj, "total");
                        loadedPage = true;

                    } else {
                        // On an error code, the server's msg text is shown and the list is left as
                        // it was.
                        Toast.makeText(getActivity(), obj.getString("msg"), Toast
                                .LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!loadedPage && page > 1) {
                    page--;
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Drops any search filter, empties the list and loads page 1 with the refresh spinner.
     */
    private void refresh() {
        showAllVenues();
        venues.clear();
        page = 1;
        refreshMode = 0;
        loadVenues();
    }

    /**
     * Asks for the next page only while page is below totalPages. With totalPages 3, page 2 loads
     * page 3, and at page 3 message 2 tells the user there is no more.
     */
    private void loadMore() {
        if (page < totalPages) {
            showAllVenues();
            page = page + 1;
            refreshMode = 1;
            loadVenues();
        } else {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), VenuesDetaiksAct.class);
        intent.putExtra("topType", type + "");
        // position indexes shownVenues, the list behind the current adapter, so a click in
        // filtered results opens the matching entry.
        intent.putExtra("venues", shownVenues.get(position));
        Objects.requireNonNull(getActivity()).startActivity(intent);
    }

    private void showAllVenues() {
        // Only when a filter is active is a new adapter over the full list installed.
        if (shownVenues != venues) {
            shownVenues = venues;
            adapter = new VenueAdapter(getActivity(), venues);
            listView.setAdapter(adapter);
        }
    }

    // 按场地名称或备注过滤列表
    private void filterVenues(String searchContent) {
        // Matching is case-sensitive, against the trimmed place name and the trimmed remark. An
        // empty search shows all venues in a copied list.
        ArrayList<Venues> searchList = new ArrayList<>();
        if (!TextUtils.isEmpty(searchContent)) {
            searchList.clear();
            for (Venues venue : venues) {
                String placeName = venue.getPlace_name();
                String remark = venue.getRemark();
                if (placeName.trim().contains(searchContent) || remark.trim().contains(searchContent)) {
                    searchList.add(venue);
                }
            }
        } else {
            searchList.addAll(venues);
        }
        // With no match nothing changes, so the screen keeps its previous list and adapter.
        if (searchList.size() != 0) {
            adapter = new VenueAdapter(getActivity(), searchList);
            shownVenues = searchList;
            listView.setAdapter(adapter);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from onCreateView and from setUserVisibleHint, which can arrive in either order.
     * Nothing happens until a view exists and the fragment is visible.
     */
    public void lazyLoad() {
        // View 尚未创建时不做任何处理
        if (!viewCreated) {
            return;
        }

        // 已初始化且对用户可见时重新加载数据，首次加载由 initView() 完成
        if (visible && loaded) {
            // This check comes before the initView check so the first visible call only
            // initializes. loaded turns true inside initView and is not seen until the next call,
            // so page 1 is not loaded twice.
            refresh();
        }

        // 第一次可见时初始化界面
        if (!loaded && visible) {
            initView();
        }
    }

    /**
     * emptyView is looked up before loadVenues runs because handler uses it when the response
     * arrives. loaded is set only if every step succeeds; an exception leaves it false, so the
     * next visible lazyLoad runs initView again.
     */
    public void initView() {
        try {
            loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
            loadingDialog.show();
            this.swipeLayout = rootView.findViewById(R.id.swipe_refresh);
            this.listView = rootView.findViewById(R.id.list_view);


            adapter = new VenueAdapter(getActivity(), venues);
            listView.setAdapter(adapter);

            swipeLayout.setOnRefreshListener(() -> refresh());
            swipeLayout.setOnLoadMoreListener(() -> loadMore());
            listView.setOnItemClickListener((parent, view, position, id) -> {
                onItemClick(parent, view, position, id);
            });

            emptyView = rootView.findViewById(R.id.list_empty);
            loadVenues();

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(refreshAction);
            broadcastManager.registerReceiver(refreshReceiver, intentFilter);
            loaded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any local broadcast with this action reloads the list from page 1. The receiver is
     * registered in initView and stays registered until onDestroy.
     */
    String refreshAction = "com.oa.abc.FEAGMENT_REFRESH";
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads from the first page.
            refresh();
        }

    };

    //暴露给主页面的搜索函数
    public void search(String searchContent) {
        filterVenues(searchContent);
    }

    //Fragment的View加载完毕的时候回调 (类似于 Activity 的OnCreate)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 每次创建、绘制该View的时候都会调用该方法，我们要重复利用rootView，所以要做一个非空判断
        if (rootView == null) {
            // 加载fragment布局
            rootView = inflater.inflate(R.layout.fragment_workorder, null);
        }

        // 表示View被初始化了
        viewCreated = true;

        // 加载数据
        // 只有当fragment被初始化而且对用户可见的情况下，才允许去加载数据
        lazyLoad();
        return rootView;
    }

    //Fragment在这个函数里可见状态发生变化时回调
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisibleToUser = true 表示Fragment变为可见
        visible = isVisibleToUser;
        // Visibility can change before the view exists; lazyLoad then does nothing until
        // onCreateView calls it again.
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only at the end of a successful initView, which is also where
        // loaded becomes true, so unregistering is tied to that flag.
        if (loaded) {
            LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

}
