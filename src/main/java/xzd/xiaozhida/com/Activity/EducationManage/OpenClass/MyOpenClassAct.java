/*
 * Shows the signed-in user's own open classes, fetched by a signed "open_class_list" request, and
 * lets the user filter them by keyword, sort them by course name or begin time, pull to refresh,
 * open a detail screen or start a new application. loadData posts the request, and its Retrofit
 * callback refills allItems (the full result) and displayList (the rows the adapter shows). It
 * then posts a message to handler, which refreshes the adapter and reapplies any search text. A
 * broadcast with the refresh action also triggers a reload; the receiver is registered in onCreate
 * and unregistered in onDestroy, so reloads only happen while the activity exists.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.OpenClass;

import app.adapter.OpenClassAdapter;

/**
 * Acts as the click listener for three views: the add button and the two sort tabs.
 */
public class MyOpenClassAct extends BaseFragmentFontActivity implements View.OnClickListener {


    MyApplication app;
    private EditText searchEdit;
    private TextView sortByNameView;
    private TextView sortByTimeView;
    private SwipeToLoadLayout swipeLayout;
    OpenClassAdapter adapter;
    /**
     * Rows currently shown; initViews hands this same list instance to the adapter, so sorting and
     * filtering mutate it in place and then notify the adapter.
     */
    List<OpenClass> displayList = new ArrayList<>();
    /**
     * Full result of the last successful load; filterList rebuilds displayList from it, so
     * narrowing the search never loses items.
     */
    List<OpenClass> allItems = new ArrayList<>();


    /**
     * An empty or null keyword restores every item; otherwise an item is kept when its trimmed
     * title or summary contains the keyword as a case-sensitive substring, e.g. "Math" matches
     * title " Math 101 " but not "math". Rows are rebuilt in load order, so any earlier sort is
     * lost.
     */
    private void filterList(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            displayList.clear();
            displayList.addAll(allItems);

        } else {
            displayList.clear();
            for (OpenClass item : allItems) {
                String oname=item.getTitle();
                String oremark=item.getSummary();
                if (oname.trim().contains(keyword) || oremark.trim().contains(keyword)) {
                    displayList.add(item);
                }
            }
        }
        // Skipped while initViews has not yet created the adapter.
        if (adapter != null) {
            adapter.updateData(displayList);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        app = (MyApplication) this.getApplicationContext();

        // initViews must run before loadData, because the load result is handled through adapter
        // and searchEdit.
        initViews();
        loadData();

        // Any broadcast with this action makes the list reload while this activity is alive.
        IntentFilter filter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void initViews() {
        searchEdit = (EditText) this.findViewById(R.id.input_search_query);
        // Any editor action runs the keyword filter with the current text.
        searchEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> searchAction(v, actionId, event));
        searchEdit.setOnKeyListener(keyListener);

        sortByNameView = this.findViewById(R.id.tab_sort_by_name);
        sortByNameView.setOnClickListener(this);
        sortByTimeView = this.findViewById(R.id.tab_sort_by_time);
        sortByTimeView.setOnClickListener(this);
        swipeLayout=(SwipeToLoadLayout) this.findViewById(R.id.swipeToLoadLayout);
        ListView listView = (ListView) this.findViewById(R.id.swipe_target);
        // The adapter shares displayList, so notifyDataSetChanged is enough after in-place
        // changes.
        adapter = new OpenClassAdapter(this, displayList,"1");
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(() -> refreshList());
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> openDetail( parent,  view,  position,  id));
        TextView view1 = (TextView) this.findViewById(R.id.add_my_openclass);
        view1.setOnClickListener(this);

    }

    /**
     * Ignores the action id and event; returning false leaves the action unconsumed so default
     * editor handling still runs.
     */
    private boolean searchAction(TextView v, int actionId, KeyEvent event) {
        String key = searchEdit.getText().toString();
        filterList(key);
        return false;
    }

    /**
     * Clears the visible rows and starts an asynchronous load; the list stays empty until the
     * response refills it, and the refresh spinner is stopped at once rather than when data
     * arrives.
     */
    private void refreshList() {
        displayList.clear();
        loadData();
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    /**
     * position indexes displayList, which matches the adapter rows because the adapter holds the
     * same list.
     */
    private void openDetail(AdapterView<?> parent, View view, int position, long id) {
        Intent editIntent = new Intent(this, OpenClassDetailsAct.class);
        editIntent.putExtra("openclass", displayList.get(position));  //传值
        editIntent.putExtra("act","1");
        startActivity(editIntent);
    }

    private View.OnKeyListener keyListener = (View v, int keyCode, KeyEvent event) -> hideKeyboardOnEnter(v, keyCode, event);

    /**
     * Enter hides the soft keyboard if the input method is active and consumes the key event by
     * returning true; every other key returns false and passes through.
     */
    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Each flag holds the direction for the next sort on its tab: 1 sorts descending, then becomes
     * 0; 0 sorts ascending, then becomes 1.
     */
    int timeSortOrder = 1;
    int nameSortOrder = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_my_openclass:
                Intent courseIntent = new Intent(this, OpenCourseApplicationAct.class);
                // The target screen receives tag "0".
                courseIntent.putExtra("tag", "0");
                startActivity(courseIntent);
                break;
            case R.id.tab_sort_by_name:
                // The comparator reads nameSortOrder before it is flipped below. Starting from 1,
                // the first click sorts descending and shows the down triangle, and the second
                // click sorts ascending and shows the up triangle. Only displayList is sorted, so
                // with a filter active only the visible rows are reordered.
                Collections.sort(displayList, (OpenClass o1, OpenClass o2) -> compareByName(o1, o2));
                if (nameSortOrder == 1) {
                    Drawable up = this.getResources().getDrawable(R.drawable.ic_triangular_down);
                    up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                    sortByNameView.setCompoundDrawables(null, null, up, null);
                    nameSortOrder = 0;
                } else {
                    Drawable down = this.getResources().getDrawable(R.drawable.ic_triangular_up);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    sortByNameView.setCompoundDrawables(null, null, down, null);
                    nameSortOrder = 1;
                }
                // The other tab gets the neutral icon and grey text, but its own flag is left
                // unchanged, so going back to it continues its own alternation.
                Drawable hui = this.getResources().getDrawable(R.drawable.ic_triangular_hui);
                hui.setBounds(0, 0, hui.getMinimumWidth(), hui.getMinimumHeight());
                sortByTimeView.setCompoundDrawables(null, null, hui, null);
                sortByTimeView.setTextColor(this.getResources().getColor(R.color.xzd_text_gray));
                sortByNameView.setTextColor(this.getResources().getColor(R.color.xzd_tip_red));

                adapter.notifyDataSetChanged();
                break;
            case R.id.tab_sort_by_time:
                // Same pattern as the name tab, using begin time and timeSortOrder.
                Collections.sort(displayList, (OpenClass o1, OpenClass o2) -> compareByTime(o1, o2));
                if (timeSortOrder == 1) {
                    Drawable up = this.getResources().getDrawable(R.drawable.ic_triangular_down);
                    up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                    sortByTimeView.setCompoundDrawables(null, null, up, null);
                    timeSortOrder = 0;
                } else {
                    Drawable down = this.getResources().getDrawable(R.drawable.ic_triangular_up);
                    down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                    sortByTimeView.setCompoundDrawables(null, null, down, null);
                    timeSortOrder = 1;
                }
                Drawable left = this.getResources().getDrawable(R.drawable.ic_triangular_hui);
                left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                sortByNameView.setCompoundDrawables(null, null, left, null);
                sortByTimeView.setTextColor(this.getResources().getColor(R.color.xzd_tip_red));
                sortByNameView.setTextColor(this.getResources().getColor(R.color.xzd_text_gray));
                adapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Runs on the thread that created it, the activity's main thread, so the network callback
     * posts here to touch the views. what 0 means a successful load and what 1 means a toast with
     * the String in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 0:
                    adapter.notifyDataSetChanged();
                    // The load callback reset displayList to every item, so a non-empty search
                    // text is applied again to keep the view filtered.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        filterList(searchEdit.getText().toString());
                    }
                    break;

                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(MyOpenClassAct.this, message, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * loadData is asynchronous, so the immediate notify only redraws the current rows; the new
     * data arrives later through handler.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            loadData();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * String.compareTo orders by UTF-16 code units and is case-sensitive. With flag 0, "Art" comes
     * before "Biology", and with flag 1 the order is reversed.
     */
    private int compareByName(OpenClass o1, OpenClass o2) {
        if (nameSortOrder == 1) {
            return o2.getCourse_name().compareTo(o1.getCourse_name());
        } else {
            return o1.getCourse_name().compareTo(o2.getCourse_name());
        }
    }

    /**
     * begin_time values are compared as plain strings, so the order is chronological only when
     * every value uses the same fixed-width, most-significant-first format.
     */
    private int compareByTime(OpenClass o1, OpenClass o2) {
        if (timeSortOrder == 1) {
            return o2.getBegin_time().compareTo(o1.getBegin_time());
        } else {
            return o1.getBegin_time().compareTo(o2.getBegin_time());
        }
    }


    /**
     * Builds the "open_class_list" command with a condition naming the current user and auth
     * "self". It sends the command-with-condition as JSON text, the current date-time and the
     * signed body through ScalarApiClient, and the reply is handled asynchronously in the callback
     * below.
     */
    public void loadData() {

        JSONObject cmd = ApiRequests.buildCmdRequest("open_class_list");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "user_id", app.getUserOrRedirect().getUserId(),
                "auth", "self"
        );


        String postBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd,condition).toString(),
                ApiRequests.currentDateTime(), postBody)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The body may be null for an unsuccessful HTTP response; JSONObject then
                        // throws, and the catch below reports it as a toast.
                        String result = response.body();
                        try {
                            JSONObject object = new JSONObject(result);
                            Message msg = new Message();
                            // A "code" of "0" marks success; any other value shows the server's
                            // "msg" text as a toast.
                            if (JsonUtil.optString(object, "code").equals("0")) {
                                // Items are collected into a local list first, so displayList and
                                // allItems change only after the whole array has been parsed; an
                                // exception part-way through leaves the previous data untouched.
                                List<OpenClass> loaded = new ArrayList<>();
                                JSONArray array = JsonUtil.optJSONArray(object, "results");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject detail = array.getJSONObject(i);
                                    OpenClass item =new OpenClass();

                                    item.setOpen_class_id(JsonUtil.optString(detail, "open_class_id"));
                                    item.setCode_type(JsonUtil.optString(detail, "code_type"));
                                    item.setCode(JsonUtil.optString(detail, "code"));
                                    item.setTitle(JsonUtil.optString(detail, "title"));
                                    item.setSummary(JsonUtil.optString(detail, "summary"));
                                    item.setLevel(JsonUtil.optString(detail, "level"));
                                    item.setLevel_text(JsonUtil.optString(detail, "level_text"));
                                    item.setPrize(JsonUtil.optString(detail, "prize"));
                                    item.setTime_type(JsonUtil.optString(detail, "time_type"));
                                    item.setCourse_id(JsonUtil.optString(detail, "course_id"));
                                    item.setBegin_time_type_value(JsonUtil.optString(detail, "begin_time_type_value"));
                                    item.setTeaching_place_id(JsonUtil.optString(detail, "teaching_place_id"));

                                    item.setBegin_time_text(JsonUtil.optString(detail, "begin_time_text")); //开始时间（字符）
                                    item.setEnd_time_text(JsonUtil.optString(detail, "end_time_text"));
                                    item.setBegin_time(JsonUtil.optString(detail, "begin_time"));
                                    item.setEnd_time(JsonUtil.optString(detail, "end_time"));
                                    item.setSign_begin_time(JsonUtil.optString(detail, "sign_begin_time"));
                                    item.setSign_end_time(JsonUtil.optString(detail, "sign_end_time"));

                                    item.setType(JsonUtil.optString(detail, "type"));
                                    item.setSchool_name(JsonUtil.optString(detail, "school_name"));
                                    item.setTeacher_name(JsonUtil.optString(detail, "teacher_name"));
                                    item.setRemark(JsonUtil.optString(detail, "remark"));
                                    item.setIsPass(JsonUtil.optString(detail, "IsPass"));
                                    item.setCourse_name(JsonUtil.optString(detail, "course_name"));
                                    item.setClass_name(JsonUtil.optString(detail, "class_name"));
                                    item.setPlace_name(JsonUtil.optString(detail, "place_name"));

                                    item.setWebapp_url(JsonUtil.optString(detail, "webapp_url"));
                                    item.setCreate_time(JsonUtil.optString(detail, "create_time"));
                                    item.setStatus(JsonUtil.optString(detail, "status"));
                                    item.setStatus_color(JsonUtil.optString(detail, "status_color"));
                                    item.setAuth_user_name(JsonUtil.optString(detail, "auth_user_name"));  //授权人
                                    item.setAuth_time(JsonUtil.optString(detail, "auth_time"));             //授权时间
                                    item.setAuth_content(JsonUtil.optString(detail, "auth_content"));       //授权内容
                                    item.setCreate_user_name(JsonUtil.optString(detail, "create_user_name"));//申请人
                                    item.setIsEva(JsonUtil.optString(detail, "IsEva"));
                                    item.setClass_id(JsonUtil.optString(detail, "class_id"));
                                    item.setStatus_text(JsonUtil.optString(detail, "status_text"));
                                    // Both lists start empty because this response does not fill
                                    // them.
                                    item.setEvaluationList(new ArrayList<>());
                                    item.setmList(new ArrayList<>());

                                    loaded.add(item);
                                }

                                // Both lists are replaced with the same items but stay separate
                                // list objects, so filtering displayList never shrinks allItems.
                                displayList.clear();
                                allItems.clear();
                                displayList.addAll(loaded);
                                allItems.addAll(loaded);
                                // Message 0 lets handler refresh the adapter and reapply the
                                // search text.
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(object, "msg");
                                handler.sendMessage(msg);
                            }

                        } catch (Exception e) {
                            // Any parse failure, including a missing "results" array or a
                            // malformed item, ends the whole load and is shown as a toast via
                            // message 1.
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }



}
