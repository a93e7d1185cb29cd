/*
 * Shows a searchable, sortable list of open classes fetched from a signed server request. On
 * creation it binds views, starts loading, and listens for a refresh broadcast that reloads the
 * list. The network callbacks fill two shared lists: allList holds the full result and displayList
 * holds what the adapter shows. Callbacks report back through a Handler, where message 0 means
 * data arrived and message 1 carries error text for a toast. The search box filters displayList
 * out of allList, and the three header buttons reorder displayList in place and swap the header
 * arrow icons.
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

import app.adapter.OpenClassAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.OpenClass;

/**
 * 公开课列表页面
 */
public class OpenClassAct extends BaseFragmentFontActivity implements View.OnClickListener {

    /**
     * Set in onCreate before the first load, because loadOpenClasses reads the current user id
     * through it.
     */
    MyApplication app;
    private EditText searchEdit;
    private TextView nameSortView;
    private TextView timeSortView;
    private TextView statusSortView;
    private SwipeToLoadLayout swipeLayout;
    OpenClassAdapter adapter;
    /**
     * The adapter is built around this same list, so filtering and sorting change it in place and
     * then only need a notify call.
     */
    List<OpenClass> displayList = new ArrayList<>();
    /**
     * Full result of the last successful load, left unsorted and unfiltered; filterList rebuilds
     * displayList from it, so an empty query restores the server order.
     */
    List<OpenClass> allList = new ArrayList<>();
    /**
     * Consumes Enter in the search box to hide the keyboard (see onSearchKey).
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> onSearchKey(v, keyCode, event);

    // 收到刷新广播后重新加载数据
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The load is asynchronous, so the notify below only repaints the current contents;
            // the new rows appear when message 0 reaches the handler.
            loadOpenClasses();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread where views and the adapter may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Data loaded: repaint, then re-apply any search text still in the box so a reload
                // does not discard the user's filter.
                case 0:
                    adapter.notifyDataSetChanged();
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        filterList(searchEdit.getText().toString());
                    }
                    break;
                // Error path: msg.obj is the server's msg field or an exception message, shown as
                // a long toast.
                case 1:
                    String str = (String) msg.obj;
                    Toast.makeText(OpenClassAct.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Rebuilds displayList from allList with a case-sensitive substring match against the trimmed
     * title or summary; for example the query "Lab" keeps a title "Math Lab", but "lab" does not.
     * An empty query copies every item back.
     */
    private void filterList(String s) {
        if (TextUtils.isEmpty(s)) {
            displayList.clear();
            displayList.addAll(allList);
        } else {
            displayList.clear();
            for (OpenClass openClass : allList) {
                String name = openClass.getTitle();
                String reason = openClass.getSummary();
                if (name.trim().contains(s) || reason.trim().contains(s)) {
                    displayList.add(openClass);
                }
            }
        }
        // Guards the early case where the adapter has not been built yet.
        if (adapter != null) {
            adapter.updateData(displayList);
        }
    }

    private void initViews() {

        searchEdit = findViewById(R.id.search_edit);
        // Filtering runs when the keyboard's action key is pressed, not on every keystroke.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        searchEdit.setOnKeyListener(keyListener);

        nameSortView = findViewById(R.id.name_sort);
        nameSortView.setOnClickListener(this);
        timeSortView = findViewById(R.id.time_sort);
        timeSortView.setOnClickListener(this);
        statusSortView = findViewById(R.id.status_sort);
        statusSortView.setOnClickListener(this);

        swipeLayout = findViewById(R.id.swipe_layout);
        ListView listView = findViewById(R.id.swipe_target);
        // The "0" mode string matches the "act" extra passed to the details screen in onItemClick.
        adapter = new OpenClassAdapter(OpenClassAct.this, displayList, "0");
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(() -> onRefresh());
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        filterList(searchEdit.getText().toString());
        // Returning false leaves the action unconsumed, so the system's default editor-action
        // handling still runs.
        return false;
    }

    private void onRefresh() {
        // Empties the visible list at once; it fills again only when the new response is handled.
        displayList.clear();
        loadOpenClasses();
        adapter.notifyDataSetChanged();
        // Stops the spinner right away rather than when the response arrives.
        swipeLayout.setRefreshing(false);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(OpenClassAct.this, OpenClassDetailsAct.class);
        // position indexes displayList, the list the adapter shows, so it stays right after
        // filtering or sorting. Putting the object as an extra compiles only because OpenClass is
        // Serializable or Parcelable.
        intent.putExtra("openclass", displayList.get(position));
        intent.putExtra("act", "0");
        startActivity(intent);
    }

    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up because the event action is not checked;
        // the key only hides the keyboard.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {   //修改回车键功能
            // 先隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // True consumes the key so the EditText does not also handle Enter.
            return true;
        }
        return false;
    }

    /**
     * Each order flag set to 1 means the next click on that header sorts descending; onClick flips
     * it after every sort.
     */
    int beginTimeOrder = 1;
    int courseNameOrder = 1;
    int statusOrder = 1;

    /**
     * Compares begin_time as strings, so the order is lexical; it matches chronological order only
     * when every value has the same fixed-width format.
     */
    private int compareByBeginTime(OpenClass a, OpenClass b) {
        if (beginTimeOrder == 1) {
            // b before a reverses the natural order, giving the newest start time first.
            return b.getBegin_time().compareTo(a.getBegin_time());
        } else {
            return a.getBegin_time().compareTo(b.getBegin_time());
        }
    }

    private int compareByCourseName(OpenClass a, OpenClass b) {
        if (courseNameOrder == 1) {
            return b.getCourse_name().compareTo(a.getCourse_name());
        } else {
            return a.getCourse_name().compareTo(b.getCourse_name());
        }
    }

    /**
     * 加载公开课列表
     */
    public void loadOpenClasses() {
        // Requests the open_class_list command for the current user with auth set to all.
        JSONObject cmd = ApiRequests.buildCmdRequest("open_class_list");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "user_id", app.getUserOrRedirect().getUserId(),
                "auth", "all"
        );
        // The signature covers the command merged with its condition; the same pair is merged
        // again for the posted body, so both come from identical inputs.
        String signPayload = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(cmd, condition).toString(),
                        ApiRequests.currentDateTime(),
                        signPayload)
                .enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or transport failure; its message is routed to the handler as a toast.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit returns a null body for non-success HTTP codes; new JSONObject(null)
                // then throws and the catch below turns it into a toast.
                String b = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(b);
                    // Only code "0" counts as success; any other value shows the server's msg
                    // field.
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        // Both lists are cleared only on success, so a failed reload keeps the
                        // rows already shown.
                        displayList.clear();
                        allList.clear();
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject result = jsonArray.getJSONObject(i);
                            OpenClass openClass = new OpenClass();
                            openClass.setOpen_class_id(JsonUtil.optString(result, "open_class_id"));
                            openClass.setCode_type(JsonUtil.optString(result, "code_type"));
                            openClass.setCode(JsonUtil.optString(result, "code"));
                            openClass.setTitle(JsonUtil.optString(result, "title"));
                            openClass.setSummary(JsonUtil.optString(result, "summary"));
                            openClass.setCourse_name(JsonUtil.optString(result, "course_name"));
                            openClass.setLevel(JsonUtil.optString(result, "level"));
                            openClass.setLevel_text(JsonUtil.optString(result, "level_text"));
                            openClass.setPrize(JsonUtil.optString(result, "prize"));
                            openClass.setTime_type(JsonUtil.optString(result, "time_type"));
                            openClass.setBegin_time_text(JsonUtil.optString(result, "begin_time_text"));
                            openClass.setEnd_time_text(JsonUtil.optString(result, "end_time_text"));
                            openClass.setBegin_time(JsonUtil.optString(result, "begin_time"));
                            openClass.setEnd_time(JsonUtil.optString(result, "end_time"));
                            openClass.setSign_begin_time(JsonUtil.optString(result, "sign_begin_time"));
                            openClass.setSign_end_time(JsonUtil.optString(result, "sign_end_time"));
                            openClass.setType(JsonUtil.optString(result, "type"));
                            openClass.setSchool_name(JsonUtil.optString(result, "school_name"));
                            openClass.setTeacher_name(JsonUtil.optString(result, "teacher_name"));
                            openClass.setRemark(JsonUtil.optString(result, "remark"));
                            openClass.setIsPass(JsonUtil.optString(result, "IsPass"));
                            openClass.setCourse_id(JsonUtil.optString(result, "course_id"));
                            openClass.setBegin_time_type_value(JsonUtil.optString(result, "begin_time_type_value"));
                            openClass.setTeaching_place_id(JsonUtil.optString(result, "teaching_place_id"));
                            openClass.setClass_id(JsonUtil.optString(result, "class_id"));
                            openClass.setClass_name(JsonUtil.optString(result, "class_name"));
                            openClass.setPlace_name(JsonUtil.optString(result, "place_name"));
                            openClass.setWebapp_url(JsonUtil.optString(result, "webapp_url"));
                            openClass.setCreate_time(JsonUtil.optString(result, "create_time"));
                            openClass.setStatus(JsonUtil.optString(result, "status"));
                            openClass.setStatus_color(JsonUtil.optString(result, "status_color"));
                            openClass.setStatus_text(JsonUtil.optString(result, "status_text"));
                            openClass.setCreate_user_name(JsonUtil.optString(result, "create_user_name"));
                            openClass.setAuth_user_name(JsonUtil.optString(result, "auth_user_name"));
                            openClass.setAuth_time(JsonUtil.optString(result, "auth_time"));
                            openClass.setAuth_content(JsonUtil.optString(result, "auth_content"));
                            openClass.setIsEva(JsonUtil.optString(result, "IsEva"));
                            // Evaluation and member lists start empty here; the list response does
                            // not fill them.
                            openClass.setEvaluationList(new ArrayList<>());
                            openClass.setmList(new ArrayList<>());
                            // The same object goes into both lists, so a change to an item through
                            // either list is seen in both.
                            displayList.add(openClass);
                            allList.add(openClass);
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        // Signals the UI thread to repaint and re-apply the search filter.
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }


        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_sort: {
                // Sorts only displayList, so a later filter or reload restores allList's order.
                // The first click (flag 1) sorts descending and shows the downward arrow; the next
                // sorts ascending with the upward arrow.
                Collections.sort(displayList, this::compareByCourseName);
                if (courseNameOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.downward);
                    // setCompoundDrawables draws a drawable using its own bounds, so the bounds
                    // must be set first or the icon has zero size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, drawable, null);
                    courseNameOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.upward);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, drawable, null);
                    courseNameOrder = 1;
                }
                // The other two headers are reset to the neutral line icon and black text, marking
                // this one as the active sort.
                Drawable drawable = getResources().getDrawable(R.drawable.garyline);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                timeSortView.setCompoundDrawables(null, null, drawable, null);
                statusSortView.setCompoundDrawables(null, null, drawable, null);
                nameSortView.setTextColor(getResources().getColor(R.color.blue));
                timeSortView.setTextColor(getResources().getColor(R.color.black));
                statusSortView.setTextColor(getResources().getColor(R.color.black));
            }
            break;
            case R.id.time_sort: {
                // Same toggle as the name sort, but by begin_time through compareByBeginTime.
                Collections.sort(displayList, this::compareByBeginTime);
                if (beginTimeOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.downward);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    timeSortView.setCompoundDrawables(null, null, drawable, null);
                    beginTimeOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.upward);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    timeSortView.setCompoundDrawables(null, null, drawable, null);
                    beginTimeOrder = 1;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.garyline);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameSortView.setCompoundDrawables(null, null, drawable, null);
                statusSortView.setCompoundDrawables(null, null, drawable, null);
                timeSortView.setTextColor(getResources().getColor(R.color.blue));
                nameSortView.setTextColor(getResources().getColor(R.color.black));
                statusSortView.setTextColor(getResources().getColor(R.color.black));
            }
            break;
            case R.id.status_sort: {
                // A stable partition on status "11" rather than a full sort, which keeps the
                // existing order inside each group. With [A(11), B(2), C(11)], flag 1 gives [A, C,
                // B] and the next click gives [B, A, C].
                List<OpenClass> discardModules = new ArrayList<>();
                List<OpenClass> changingModules = new ArrayList<>();
                for (int i = 0; i < displayList.size(); i++) {
                    OpenClass module = displayList.get(i);
                    if (module.getStatus().equals("11")) {
                        discardModules.add(displayList.get(i));
                    } else {
                        changingModules.add(displayList.get(i));
                    }
                }
                displayList.clear();
                // Flag 1 puts status "11" items first; the flag is flipped below for the next
                // click.
                if (statusOrder == 1) {
                    displayList.addAll(discardModules);
                    displayList.addAll(changingModules);
                } else {
                    displayList.addAll(changingModules);
                    displayList.addAll(discardModules);
                }

                if (statusOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.downward);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusSortView.setCompoundDrawables(null, null, drawable, null);
                    statusOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.upward);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusSortView.setCompoundDrawables(null, null, drawable, null);
                    statusOrder = 1;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.garyline);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                timeSortView.setCompoundDrawables(null, null, drawable, null);
                nameSortView.setCompoundDrawables(null, null, drawable, null);
                statusSortView.setTextColor(getResources().getColor(R.color.blue));
                timeSortView.setTextColor(getResources().getColor(R.color.black));
                nameSortView.setTextColor(getResources().getColor(R.color.black));
            }
            break;
            default:
                // Clicks from any other view return before the notify below, leaving the list
                // untouched.
                return;
        }

        // Each sort case rewrites displayList in place, so this single notify repaints the list
        // for all three.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_class_list);

        // Must run before loadOpenClasses, which reads the user through app.
        app = (MyApplication) getApplicationContext();
        // Views and the adapter are created before the first load so the handler has an adapter to
        // notify when the data arrives.
        initViews();
        loadOpenClasses();

        // 注册刷新广播接收器
        IntentFilter filter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        // Any broadcast with this action triggers a reload while the activity is alive.
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the system reports a leaked receiver
        // once the activity is destroyed.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }


}
