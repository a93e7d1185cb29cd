/*
 * Shows a paged list of repair records in a swipe-to-refresh list, fetching each page with a
 * signed JSON POST whose command and filter depend on the type and status given to the
 * constructor. Loading starts lazily: initView runs once, after both onCreateView and
 * setUserVisibleHint(true). It binds the list and gestures, requests page 1 and registers a local
 * broadcast receiver that triggers refresh. Each response callback appends parsed Repair objects
 * to the shared repairs list, and both response and failure callbacks then post a message to the
 * handler. The handler chooses between the empty view and the list, stops the indicator named by
 * loadType and notifies the adapter, while a search swaps in an adapter over a filtered copy of
 * the rows.
 */
package app.repair.ui;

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

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.adapter.RepairAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.ReportDetailsAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Repair;
import xzd.xiaozhida.com.bean.StatusLog;

/**
 * The lint suppression covers the constructor that takes arguments, since the fragment declares no
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class RepairListFragment extends Fragment {

    /**
     * Inflated once in onCreateView and returned again on later calls.
     */
    View rootView;
    /**
     * Null until initView runs; the handler is reached only through loadData, and the paths to
     * loadData start in initView or in listeners it installs.
     */
    SwipeToLoadLayout swipeLayout;
    ListView listView;
    /**
     * initView builds it over repairs itself; filter swaps in one over a copy, and the handler
     * notifies whichever adapter is current.
     */
    RepairAdapter adapter;
    TextView emptyView;
    /**
     * Rows shared by all callbacks: cleared when page 1 is requested or on refresh, and appended
     * to by each successful response in arrival order.
     */
    List<Repair> repairs = new ArrayList<Repair>();
    /**
     * Value of "total" from the last response with code "0"; loadMore compares pageIndex against
     * it, and it stays 0 until such a response arrives.
     */
    int totalCount = 0;
    /**
     * 1-based page number sent as the "pageIdx" string; reset to 1 by refresh and advanced only by
     * loadMore.
     */
    private int pageIndex = 1;
    /**
     * -1 before any refresh or load-more, 0 after a refresh, and 1 after a load-more. The
     * handler reads it to decide which indicator to stop.
     */
    int loadType = -1;
    /**
     * Picks the branch of loadData: 0 queries the user's own list when status is "1" and the
     * repair list otherwise, 1 the task list, 2 the repair list, and any other value sends no
     * request. It is also passed to the adapter and to the detail screen.
     */
    int type;
    /**
     * Tab code that loadData maps to the server's status value; it must not be null, because each
     * branch calls equals on it.
     */
    String status;
    /**
     * Supplies the current user's ids for the own-list and task-list queries through
     * getUserOrRedirect.
     */
    MyApplication app;

    /**
     * Stores the three values used by every later request; nothing is loaded until lazyLoad calls
     * initView.
     */
    public RepairListFragment(int type, String status, MyApplication app) {
        this.type = type;
        this.status = status;
        this.app = app;
    }

    /**
     * Handles message 0 after any response, 1 after a network failure with the error text in obj,
     * and 2 when loadMore finds no further page. Callbacks post here instead of touching views; a
     * no-argument Handler runs on the Looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Also sent for a response with a non-zero code or one that failed part-way
                // through parsing, so rows added before a parse failure stay shown.
                case 0:    //刷新完成
                    // Decided on the whole repairs list, not on the last page: a load-more that
                    // adds nothing keeps the list visible.
                    if (repairs.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // loadType -1, as after the first load from initView, stops neither indicator.
                    if (loadType == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (loadType == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    // Needed because the callbacks add rows to the adapter's list without going
                    // through the adapter.
                    adapter.notifyDataSetChanged();
                    break;
                // Same view update as case 0, then a long toast with the failure text; rows
                // already loaded remain.
                case 1:   //服务器或网络错误
                    if (repairs.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (loadType == 0) {
                        swipeLayout.setRefreshing(false);
                    } else if (loadType == 1) {
                        swipeLayout.setLoadingMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    String errorMessage = (String) msg.obj;
                    // Skipped when the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Leaves the rows and the visibility unchanged and stops only the load-more
                // indicator.
                case 2:     //没有更多数据
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(getActivity(),"没有更多了！",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Sends one page request for the current type, status and pageIndex and returns before the
     * response. Each branch builds a command object, adds a condition and a page object, signs
     * that JSON with a timestamp and posts it; the callback parses "results" into Repair objects
     * appended to repairs and then posts message 0, or message 1 on failure.
     */
    private void loadData() {
        switch (type) {
            case 0: {
                // The list is emptied when the request is sent, so page 1 replaces earlier rows
                // while later pages are appended after them.
                if (pageIndex == 1) {
                    repairs.clear();
                }
                // Status "1" asks for the current user's own records by user_id, with no status
                // filter.
                if (status.equals("1")) {
                    JSONObject cmd = ApiRequests.buildCmdRequest("get_my_repair_list");
                    JSONObject condition = ApiRequests.buildJsonPairs(
                            "user_id", app.getUserOrRedirect().getUserId()
                    );
                    // Both values are sent as strings: 15 rows per page and the current page
                    // number, e.g. "2" for the second page.
                    JSONObject page = new JSONObject();
                    try {
                        page.put("limit", "15");
                        page.put("pageIdx", pageIndex + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The same timestamp goes into the signature and into the request, and the
                    // signature is computed over JSON built from the same cmd, condition and page
                    // as the body.
                    String dateTime = ApiRequests.currentDateTime();
                    String sign = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page));
                    String body = ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page).toString();
                    Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(body,dateTime,sign);
                    call.enqueue(new Callback<String>() {
                        // Any exception, from a missing key, a non-numeric count or an unparsable
                        // body, is caught below, and message 0 is still posted so the indicator
                        // stops.
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String data = response.body();
                                JSONObject jsonObject = new JSONObject(data);
                                // Code "0" means success here; any other code shows the server's
                                // "msg" text in a toast and adds no rows.
                                if (jsonObject.getString("code").equals("0")) {
                                    // With total 0 the "results" array is not read at all.
                                    totalCount = Integer.parseInt(jsonObject.getString("total"));
                                    if (totalCount > 0) {
                                        JSONArray results = jsonObject.getJSONArray("results");
                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject temp = results.getJSONObject(i);
                                            Repair repair = new Repair();
                                            repair.setId(temp.getString("id"));
                                            repair.setCreate_time(temp.getString("create_time"));
                                            repair.setStatus(temp.getString("status"));
                                            repair.setDescription(temp.getString("description"));
                                            repair.setMobile(temp.getString("mobile"));
                                            List<String> ATTACHMENT_File = new ArrayList<String>();
                                            // Attachments are read only when the count is above
                                            // zero; otherwise the list stays empty.
                                            if (Integer.parseInt(temp.getString("ATTACHMENT_count")) > 0) {
                                                JSONArray arr = temp.getJSONArray("ATTACHMENT_File");
                                                // The array is split from its JSON text: if that
                                                // text is ["x\/a.jpg","b.jpg"], the brackets are cut
                                                // off, a split on commas gives "x\/a.jpg" and
                                                // "b.jpg", each loses its first and last character
                                                // (the quotes), and removing backslashes yields
                                                // x/a.jpg and b.jpg.
                                                String arrStr = arr.toString();
                                                arrStr = arrStr.substring(1, arrStr.length() - 1);
                                                String[] urls = arrStr.split(",");
                                                for (String temp1 : urls) {
                                                    ATTACHMENT_File.add(temp1.substring(1, temp1.length() - 1).replaceAll("\\\\", ""));
                                                }
                                            }
                                            // Set even when empty, so each Repair gets a list.
                                            repair.setATTACHMENT_File(ATTACHMENT_File);
                                            repair.setPlace(temp.getString("place"));
                                            repair.setSend_sms(temp.getString("send_sms"));
                                            // "status_log" must be present even when empty; a
                                            // missing key throws, leaving only the rows parsed
                                            // before it.
                                            JSONArray status_log = temp.getJSONArray("status_log");
                                            List<StatusLog> statusLogs = new ArrayList<StatusLog>();
                                            // Only this own-list branch also reads is_external,
                                            // director and director_number for each log entry; a
                                            // missing one throws like any other key.
                                            for (int j = 0; j < status_log.length(); j++) {
                                                JSONObject temp1 = status_log.getJSONObject(j);
                                                StatusLog statusLog = new StatusLog();
                                                statusLog.setStatus(temp1.getString("status"));
                                                statusLog.setOperator_type(temp1.getString("operator_type"));
                                                statusLog.setOperator(temp1.getString("operator"));
                                                statusLog.setOperator_number(temp1.getString("operator_number"));
                                                statusLog.setTime(temp1.getString("time"));
                                                statusLog.setDescription(temp1.getString("description"));
                                                statusLog.setIs_external(temp1.getString("is_external"));
                                                statusLog.setDirector(temp1.getString("director"));
                                                statusLog.setDirector_number(temp1.getString("director_number"));
                                                statusLogs.add(statusLog);
                                            }
                                            repair.setStatusList(statusLogs);
                                            repair.setCate_id(temp.getString("cate_id"));
                                            repair.setCate_name(temp.getString("cate_name"));
                                            repair.setRepair_name(temp.getString("repair_name"));
                                            repair.setTeacher_id(temp.getString("teacher_id"));
                                            repair.setRepair_number(temp.getString("repair_number"));
                                            repair.setUser_id(temp.getString("user_id"));
                                            repair.setReal_name(temp.getString("real_name"));
                                            repair.setMobile_number(temp.getString("mobile_number"));
                                            repair.setPid(temp.getString("pid"));
                                            repair.setP_cate_name(temp.getString("p_cate_name"));
                                            repair.setTeaching_place_id(temp.getString("teaching_place_id"));
                                            repair.setBuilding(temp.getString("building"));
                                            repair.setFloor(temp.getString("floor"));
                                            repair.setUpdate_time(temp.getString("update_time"));
                                            repair.setUser_type_id(temp.getString("user_type_id"));
                                            repair.setUser_type_text(temp.getString("user_type_text"));
                                            // Appended in server order after all earlier rows.
                                            repairs.add(repair);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = t.getMessage();
                            handler.sendMessage(message);
                        }

                    });
                } else {
                    // Other status codes query the general repair list filtered only by a mapped
                    // status: "0" sends "0", "2" sends "00", "3" sends "20" and anything else
                    // "10". Because "1" is taken by the own-list branch, "2" and "3" here send
                    // what "1" and "2" send in types 1 and 2.
                    JSONObject cmd = ApiRequests.buildCmdRequest("get_repair_list");
                    JSONObject condition = ApiRequests.buildJsonPairs(
                            "status",
                            status.equals("0") ? "0" : (status.equals("2") ? "00" : (status.equals("3") ? "20" : "10"))
                    );
                    JSONObject page = new JSONObject();
                    try {
                        page.put("limit", "15");
                        page.put("pageIdx", pageIndex + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String dateTime = ApiRequests.currentDateTime();
                    String sign = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page));
                    String body = ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page).toString();
                    Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(body,dateTime,sign);
                    call.enqueue(new Callback<String>() {
                        // Parsed as in the own-list branch, except that log entries do not read
                        // is_external, director or director_number.
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String data = response.body();
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.getString("code").equals("0")) {
                                    totalCount = Integer.parseInt(jsonObject.getString("total"));
                                    if (totalCount > 0) {
                                        JSONArray results = jsonObject.getJSONArray("results");
                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject temp = results.getJSONObject(i);
                                            Repair repair = new Repair();
                                            repair.setId(temp.getString("id"));
                                            repair.setCreate_time(temp.getString("create_time"));
                                            repair.setStatus(temp.getString("status"));
                                            repair.setDescription(temp.getString("description"));
                                            repair.setMobile(temp.getString("mobile"));
                                            List<String> ATTACHMENT_File = new ArrayList<String>();
                                            if (Integer.parseInt(temp.getString("ATTACHMENT_count")) > 0) {
                                                JSONArray arr = temp.getJSONArray("ATTACHMENT_File");
                                                String arrStr = arr.toString();
                                                arrStr = arrStr.substring(1, arrStr.length() - 1);
                                                String[] urls = arrStr.split(",");
                                                for (String temp1 : urls) {
                                                    ATTACHMENT_File.add(temp1.substring(1, temp1.length() - 1).replaceAll("\\\\", ""));
                                                }
                                            }
                                            repair.setATTACHMENT_File(ATTACHMENT_File);
                                            repair.setPlace(temp.getString("place"));
                                            repair.setSend_sms(temp.getString("send_sms"));
                                            JSONArray status_log = temp.getJSONArray("status_log");
                                            List<StatusLog> statusLogs = new ArrayList<StatusLog>();
                                            for (int j = 0; j < status_log.length(); j++) {
                                                JSONObject temp1 = status_log.getJSONObject(j);
                                                StatusLog statusLog = new StatusLog();
                                                statusLog.setStatus(temp1.getString("status"));
                                                statusLog.setOperator_type(temp1.getString("operator_type"));
                                                statusLog.setOperator(temp1.getString("operator"));
                                                statusLog.setOperator_number(temp1.getString("operator_number"));
                                                statusLog.setTime(temp1.getString("time"));
                                                statusLog.setDescription(temp1.getString("description"));
                                                statusLogs.add(statusLog);
                                            }
                                            repair.setStatusList(statusLogs);
                                            repair.setCate_id(temp.getString("cate_id"));
                                            repair.setCate_name(temp.getString("cate_name"));
                                            repair.setRepair_name(temp.getString("repair_name"));
                                            repair.setTeacher_id(temp.getString("teacher_id"));
                                            repair.setRepair_number(temp.getString("repair_number"));
                                            repair.setUser_id(temp.getString("user_id"));
                                            repair.setReal_name(temp.getString("real_name"));
                                            repair.setMobile_number(temp.getString("mobile_number"));
                                            repair.setPid(temp.getString("pid"));
                                            repair.setP_cate_name(temp.getString("p_cate_name"));
                                            repair.setTeaching_place_id(temp.getString("teaching_place_id"));
                                            repair.setBuilding(temp.getString("building"));
                                            repair.setFloor(temp.getString("floor"));
                                            repair.setUpdate_time(temp.getString("update_time"));
                                            repair.setUser_type_id(temp.getString("user_type_id"));
                                            repair.setUser_type_text(temp.getString("user_type_text"));
                                            repairs.add(repair);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = t.getMessage();
                            handler.sendMessage(message);
                        }

                    });
                }
            }
            break;
            case 1: {
                if (pageIndex == 1) {
                    repairs.clear();
                }
                // Task list filtered by a mapped status ("0" to "0", "1" to "00", "2" to "20",
                // anything else to "10") together with the current user's user_id and teacher_id.
                JSONObject cmd = ApiRequests.buildCmdRequest("get_repair_task_list");
                JSONObject condition = ApiRequests.buildJsonPairs(
                        "status",
                        status.equals("0") ? "0" : (status.equals("1") ? "00" : (status.equals("2") ? "20" : "10")),
                        "user_id", app.getUserOrRedirect().getUserId(),
                        "teacher_id", app.getUserOrRedirect().getTeacher_id()
                );
                JSONObject page = new JSONObject();
                try {
                    page.put("limit", "15");
                    page.put("pageIdx", pageIndex + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String dateTime = ApiRequests.currentDateTime();
                String sign = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page));
                String body = ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page).toString();
                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(body,dateTime,sign);
                call.enqueue(new Callback<String>() {
                    // Same parsing as the general list of type 0, including the building, floor,
                    // update time and user type fields.
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String data = response.body();
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.getString("code").equals("0")) {
                                totalCount = Integer.parseInt(jsonObject.getString("total"));
                                if (totalCount > 0) {
                                    JSONArray results = jsonObject.getJSONArray("results");
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject temp = results.getJSONObject(i);
                                        Repair repair = new Repair();
                                        repair.setId(temp.getString("id"));
                                        repair.setCreate_time(temp.getString("create_time"));
                                        repair.setStatus(temp.getString("status"));
                                        repair.setDescription(temp.getString("description"));
                                        repair.setMobile(temp.getString("mobile"));
                                        List<String> ATTACHMENT_File = new ArrayList<String>();
                                        if (Integer.parseInt(temp.getString("ATTACHMENT_count")) > 0) {
                                            JSONArray arr = temp.getJSONArray("ATTACHMENT_File");
                                            String arrStr = arr.toString();
                                            arrStr = arrStr.substring(1, arrStr.length() - 1);
                                            String[] urls = arrStr.split(",");
                                            for (String temp1 : urls) {
                                                ATTACHMENT_File.add(temp1.substring(1, temp1.length() - 1).replaceAll("\\\\", ""));
                                            }
                                        }
                                        repair.setATTACHMENT_File(ATTACHMENT_File);
                                        repair.setPlace(temp.getString("place"));
                                        repair.setSend_sms(temp.getString("send_sms"));
                                        JSONArray status_log = temp.getJSONArray("status_log");
                                        List<StatusLog> statusLogs = new ArrayList<StatusLog>();
                                        for (int j = 0; j < status_log.length(); j++) {
                                            JSONObject temp1 = status_log.getJSONObject(j);
                                            StatusLog statusLog = new StatusLog();
                                            statusLog.setStatus(temp1.getString("status"));
                                            statusLog.setOperator_type(temp1.getString("operator_type"));
                                            statusLog.setOperator(temp1.getString("operator"));
                                            statusLog.setOperator_number(temp1.getString("operator_number"));
                                            statusLog.setTime(temp1.getString("time"));
                                            statusLog.setDescription(temp1.getString("description"));
                                            statusLogs.add(statusLog);
                                        }
                                        repair.setStatusList(statusLogs);
                                        repair.setCate_id(temp.getString("cate_id"));
                                        repair.setCate_name(temp.getString("cate_name"));
                                        repair.setRepair_name(temp.getString("repair_name"));
                                        repair.setTeacher_id(temp.getString("teacher_id"));
                                        repair.setRepair_number(temp.getString("repair_number"));
                                        repair.setUser_id(temp.getString("user_id"));
                                        repair.setReal_name(temp.getString("real_name"));
                                        repair.setMobile_number(temp.getString("mobile_number"));
                                        repair.setPid(temp.getString("pid"));
                                        repair.setP_cate_name(temp.getString("p_cate_name"));
                                        repair.setTeaching_place_id(temp.getString("teaching_place_id"));
                                        repair.setBuilding(temp.getString("building"));
                                        repair.setFloor(temp.getString("floor"));
                                        repair.setUpdate_time(temp.getString("update_time"));
                                        repair.setUser_type_id(temp.getString("user_type_id"));
                                        repair.setUser_type_text(temp.getString("user_type_text"));
                                        repairs.add(repair);
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                });
            }
            break;
            case 2: {
                if (pageIndex == 1) {
                    repairs.clear();
                }
                // Same command and status mapping as the task list, but no user ids are sent.
                JSONObject cmd = ApiRequests.buildCmdRequest("get_repair_list");
                JSONObject condition = ApiRequests.buildJsonPairs(
                        "status",
                        status.equals("0") ? "0" : (status.equals("1") ? "00" : (status.equals("2") ? "20" : "10"))
                );
                JSONObject page = new JSONObject();
                try {
                    page.put("limit", "15");
                    page.put("pageIdx", pageIndex + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String dateTime = ApiRequests.currentDateTime();
                String sign = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page));
                String body = ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page).toString();
                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(body,dateTime,sign);
                call.enqueue(new Callback<String>() {
                    // Reads fewer fields than the other branches: nothing after teaching_place_id
                    // is read, so building, floor, update_time and the user type are not set from
                    // the response.
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String data = response.body();
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.getString("code").equals("0")) {
                                totalCount = Integer.parseInt(jsonObject.getString("total"));
                                if (totalCount > 0) {
                                    JSONArray results = jsonObject.getJSONArray("results");
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject temp = results.getJSONObject(i);
                                        Repair repair = new Repair();
                                        repair.setId(temp.getString("id"));
                                        repair.setCreate_time(temp.getString("create_time"));
                                        repair.setStatus(temp.getString("status"));
                                        repair.setDescription(temp.getString("description"));
                                        repair.setMobile(temp.getString("mobile"));
                                        List<String> ATTACHMENT_File = new ArrayList<String>();
                                        if (Integer.parseInt(temp.getString("ATTACHMENT_count")) > 0) {
                                            JSONArray arr = temp.getJSONArray("ATTACHMENT_File");
                                            String arrStr = arr.toString();
                                            arrStr = arrStr.substring(1, arrStr.length() - 1);
                                            String[] urls = arrStr.split(",");
                                            for (String temp1 : urls) {
                                                ATTACHMENT_File.add(temp1.substring(1, temp1.length() - 1).replaceAll("\\\\", ""));
                                            }
                                        }
                                        repair.setATTACHMENT_File(ATTACHMENT_File);
                                        repair.setPlace(temp.getString("place"));
                                        repair.setSend_sms(temp.getString("send_sms"));
                                        JSONArray status_log = temp.getJSONArray("status_log");
                                        List<StatusLog> statusLogs = new ArrayList<StatusLog>();
                                        for (int j = 0; j < status_log.length(); j++) {
                                            JSONObject temp1 = status_log.getJSONObject(j);
                                            StatusLog statusLog = new StatusLog();
                                            statusLog.setStatus(temp1.getString("status"));
                                            statusLog.setOperator_type(temp1.getString("operator_type"));
                                            statusLog.setOperator(temp1.getString("operator"));
                                            statusLog.setOperator_number(temp1.getString("operator_number"));
                                            statusLog.setTime(temp1.getString("time"));
                                            statusLog.setDescription(temp1.getString("description"));
                                            statusLogs.add(statusLog);
                                        }
                                        repair.setStatusList(statusLogs);
                                        repair.setCate_id(temp.getString("cate_id"));
                                        repair.setCate_name(temp.getString("cate_name"));
                                        repair.setRepair_name(temp.getString("repair_name"));
                                        repair.setTeacher_id(temp.getString("teacher_id"));
                                        repair.setRepair_number(temp.getString("repair_number"));
                                        repair.setUser_id(temp.getString("user_id"));
                                        repair.setReal_name(temp.getString("real_name"));
                                        repair.setMobile_number(temp.getString("mobile_number"));
                                        repair.setPid(temp.getString("pid"));
                                        repair.setP_cate_name(temp.getString("p_cate_name"));
                                        repair.setTeaching_place_id(temp.getString("teaching_place_id"));
                                        repairs.add(repair);
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                });
            }
            break;
        }
    }

    /**
     * Starts over from page 1 for pull-to-refresh and the refresh broadcast. It empties repairs
     * and posts message 0 so the handler redraws the emptied list, then sets pageIndex to 1 and
     * loadType to 0 so loadData refills from the first page and the response's message stops the
     * refresh indicator.
     */
    private void refresh(){
        repairs.clear();
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
        pageIndex = 1;
        loadType = 0;
        loadData();
    }

    /**
     * Requests the next page only while pageIndex is below totalCount, the record total from the
     * last successful response: with pageIndex 2 and totalCount 20 it asks for page 3 with
     * loadType 1. Otherwise, including while totalCount is still 0, message 2 stops the load-more
     * indicator and shows the no-more toast.
     */
    private void loadMore(){
        if (pageIndex < totalCount){
            pageIndex = pageIndex + 1;
            loadType = 1;
            loadData();
        }else{
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * position is the tapped row of the list as shown, the filtered copy after a search. The detail
     * screen receives type as a string in topType, act fixed at "0", and the selected Repair.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ReportDetailsAct.class);
        // type goes as a string, e.g. "1" for the task list.
        intent.putExtra("topType",type+"");
        intent.putExtra("act","0");
        intent.putExtra("repair",(Repair) parent.getItemAtPosition(position));
        getActivity().startActivity(intent);
    }

    /**
     * Rebuilds the shown list from repairs: empty or null text shows a copy of all rows, otherwise
     * rows whose trimmed place or description contains the text, matched case-sensitively as a
     * plain substring.
     */
    private void filter(String filterText) {
        ArrayList<Repair> filterArray = new ArrayList<Repair>();
        if (TextUtils.isEmpty(filterText)){
            // A copy, not repairs itself: while the adapter built below is shown, handler
            // notifications refer to this copy.
            filterArray.addAll(repairs);
        }else{
            filterArray.clear();
            //检索  报修地点和描述
            for(Repair repair:repairs){
                String place = repair.getPlace();
                String description = repair.getDescription();
                // Only the stored fields are trimmed; the search text is used as given, so "  a"
                // matches only text that contains the leading spaces.
                if(place.trim().contains(filterText) || description.trim().contains(filterText)){
                    filterArray.add(repair);
                }
            }
        }
        // With no match the current adapter stays, so the list keeps showing what it showed before
        // the search.
        if(filterArray.size()!=0){
            adapter = new RepairAdapter(Objects.requireNonNull(getActivity()), filterArray, type);
            listView.setAdapter(adapter);
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lazy-load flags: userVisible comes from setUserVisibleHint, viewCreated from onCreateView,
     * and dataLoaded is set once initView succeeds.
     */
    public boolean userVisible = false;
    public boolean viewCreated = false;
    public boolean dataLoaded  = false;

    /**
     * Runs initView once the view exists and the page is visible; dataLoaded keeps it from running
     * twice, and calls made before onCreateView return without effect.
     */
    public void lazyLoad(){
        if(!viewCreated){
            return ;
        }
        if(!dataLoaded && userVisible){
            initView();
        }
    }

    /**
     * Wires the list, first load and refresh receiver. The adapter wraps repairs itself, so rows
     * appended by callbacks appear when the handler notifies it.
     */
    public void initView() {
        try {
            swipeLayout = rootView.findViewById(R.id.swipe_target);
            listView = rootView.findViewById(R.id.swipe_load_more_footer);

            adapter = new RepairAdapter(Objects.requireNonNull(getActivity()), repairs, type);
            listView.setAdapter(adapter);
            // Pull-down and pull-up gestures map to refresh and loadMore, which share loadData
            // with the first load.
            swipeLayout.setOnRefreshListener(() -> this.refresh());
            swipeLayout.setOnLoadMoreListener(() -> this.loadMore());
            listView.setOnItemClickListener((parent, view, position, id) -> this.onItemClick(parent, view, position, id));

            emptyView = rootView.findViewById(R.id.empty_list);
            // loadType is still -1 on this first load, so its response stops no indicator.
            loadData();

            // Requires an attached activity; requireNonNull throws otherwise, and the catch below
            // absorbs it.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(refreshAction);
            localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);

            // Set last, so any exception above leaves it false and a later lazyLoad calls initView
            // again.
            dataLoaded = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads from the first page, as a pull-to-refresh does.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Action the refresh receiver filters on; any local broadcast with this action reloads page 1.
     */
    String refreshAction = "com.oa.abc.REPAIR_REFRESH";

    /**
     * Public entry for search text; filter applies it to the rows loaded so far.
     */
    public void search(String filterText){
        this.filter(filterText);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, which the InflateParams suppression covers; the root view is
        // kept and returned on later calls instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_repair_list, null);
        }
        // Marks the view ready before lazyLoad, so a visibility hint that arrived earlier can
        // start loading now.
        this.viewCreated = true;
        lazyLoad();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can arrive before onCreateView, in which case lazyLoad returns at once and onCreateView
        // starts loading later.
        this.userVisible = isVisibleToUser;
        lazyLoad();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered by initView, so refresh broadcasts stop reaching this
        // fragment once it is destroyed.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

}
