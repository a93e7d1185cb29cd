/*
 * Shows a searchable, sortable list of open classes fetched from the server for the current user
 * with the "manager" auth value. loadOpenClasses posts a signed "open_class_list" request and
 * fills two lists from the reply. allOpenClasses keeps every record and displayedList holds what
 * the adapter shows. Results and errors go through messageHandler, which refreshes the adapter,
 * re-applies any search text or shows a toast. Search, the two sort headers, pull-to-refresh and
 * an external refresh broadcast each rebuild, reorder or reload displayedList before notifying the
 * adapter.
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
 * Listens for clicks on the two sort headers itself; the other UI events go to private methods
 * through lambdas set up in initViews.
 */
public class TaskOpenClassAct extends BaseFragmentFontActivity implements View.OnClickListener{
    private EditText searchEditText;
    private TextView timeSortView,courseSortView;
    private SwipeToLoadLayout swipeLayout;
    OpenClassAdapter adapter;
    MyApplication app;
    List<OpenClass> displayedList = new ArrayList<OpenClass>();  //当前显示的公开课列表
    /**
     * Both lists hold the same OpenClass instances, and displayedList is the list handed to the
     * adapter, so clearing or reordering it changes what the ListView shows.
     */
    List<OpenClass> allOpenClasses = new ArrayList<OpenClass>();//所有记录集合，缓存不变
    /**
     * Each comparator reads its flag before onClick flips it, so the value at click time decides
     * that click's order.
     */
    int timeSortOrder=1; //时间排序，0：顺序，1：倒序
    int courseSortOrder=1;//课程排序
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // New data has just replaced both lists; if the search box has text, the filter
                // runs again so a reload keeps the user's current keyword applied.
                case 0: //获取数据
                    adapter.notifyDataSetChanged();
                    if(!TextUtils.isEmpty(searchEditText.getText().toString())){
                        filterList(searchEditText.getText().toString());
                    }
                    break;
                case 1: //错误提示
                    // obj holds either the server's "msg" field or an exception message, which may
                    // be null.
                    String msgObj = (String)msg.obj;
                    Toast.makeText(TaskOpenClassAct.this, msgObj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * 过滤列表
     * @param keyword 搜索关键字
     */
    private void filterList(String keyword) {
        // An empty keyword restores the full cached list, in cache order, which also drops any
        // sort applied earlier.
        if (TextUtils.isEmpty(keyword)) {
            displayedList.clear();
            displayedList.addAll(allOpenClasses);
        } else {
            displayedList.clear();
            // Filtering always starts from allOpenClasses rather than displayedList, so narrowing
            // and widening the keyword both work.
            for (OpenClass record : allOpenClasses) {
                String title = record.getTitle();
                String summary= record.getSummary();
                // The match is case-sensitive and only the record text is trimmed: title "
                // Algebra I " matches keyword "Alg", but keyword " Alg" with a leading space does
                // not.
                if (title.trim().contains(keyword)|| summary.trim().contains(keyword)) {
                    displayedList.add(record);
                }
            }
        }
        // The filter can run before initViews has built the adapter, so the null check avoids
        // touching it then.
        if(adapter!=null){
            adapter.updateData(displayedList);
        }
    }
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast triggers a full reload; the immediate notify only redraws the current
            // contents, and the fetched data arrives later through message 0.
            loadOpenClasses();
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Kept as a field so the same listener instance is attached to the search box.
     */
    private View.OnKeyListener keyListener = (view, keyCode, keyEvent) -> onSearchKey(view, keyCode, keyEvent);
    private void initViews(){
        // 初始化搜索框
        searchEditText = findViewById(R.id.search_text);
        // The IME action (for example the search key) is what actually filters; Enter key presses
        // are handled separately by keyListener.
        searchEditText.setOnEditorActionListener((view, i, keyEvent) -> onSearchEditorAction(view, i, keyEvent));
        searchEditText.setOnKeyListener(keyListener);
        courseSortView =  findViewById(R.id.openclass_course);
        courseSortView.setOnClickListener(this);
        timeSortView = findViewById(R.id.openclass_time);
        timeSortView.setOnClickListener(this);
        ListView listView = findViewById(R.id.listview);
        swipeLayout = findViewById(R.id.swipeToLoadLayout);
        // The adapter is given displayedList itself, so later changes to that list appear after
        // notifyDataSetChanged; "2" is the same tag sent to the details screen.
        adapter =new OpenClassAdapter(this, displayedList, "2");
        listView.setAdapter(adapter);
        // Pull-to-refresh starts the reload and stops the spinner straight away instead of waiting
        // for the response.
        swipeLayout.setOnRefreshListener(() -> refreshList());
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }
    //    搜索
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        filterList(searchEditText.getText().toString()); // 输入法动作时过滤列表
        // Returning false lets the editor's default action handling continue after the filter.
        return false;
    }
    private void refreshList() {
        // The list is emptied before the asynchronous request starts, so the view stays empty
        // until message 0 arrives with new data.
        displayedList.clear(); // 清空旧数据
        loadOpenClasses(); // 加载新数据
        adapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OpenClassDetailsAct.class);
        // The position indexes displayedList because that list backs the adapter; putting the
        // record in the Intent requires OpenClass to be Serializable or Parcelable.
        intent.putExtra("openclass",displayedList.get(position));
        intent.putExtra("act", "2");
        startActivity(intent);
    }

    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Enter only hides the soft keyboard; returning true consumes the key so it is not passed
        // on, while other keys return false and reach the EditText normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_openclass_activity);
        app=(MyApplication)getApplicationContext();
        initViews();
        loadOpenClasses();
        // 注册广播接收器
        IntentFilter filter = new IntentFilter("com.abc.android.OPEN_CLASS_REFRESH");
        // Registered here and removed in onDestroy, so the receiver lives exactly as long as the
        // activity.
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openclass_time: {
                // The sort uses the current flag and only then flips it. With the initial flag 1
                // the first click sorts descending and sets the flag to 0, and the next click
                // sorts ascending.
                Collections.sort(displayedList, (o1, o2) -> compareByBeginTime(o1, o2));
                if (timeSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.uncheck_upper_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    timeSortView.setCompoundDrawables(null, null, drawable, null);
                    timeSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.uncheck_down_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    timeSortView.setCompoundDrawables(null, null, drawable, null);
                    timeSortOrder = 1;
                }
                // Activating the time sort resets the course header to its neutral icon and grey
                // text, so only one header looks active at a time.
                Drawable drawable= getResources().getDrawable(R.drawable.check_course_name);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                courseSortView.setCompoundDrawables(null, null, drawable, null);
                timeSortView.setTextColor(getResources().getColor(R.color.mid_blue));
                courseSortView.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            }
            case R.id.openclass_course: {
                // Only displayedList is reordered; allOpenClasses keeps server order, so a later
                // filter or reload undoes this sort.
                Collections.sort(displayedList, (o1, o2) -> compareByCourseName(o1, o2));
                if (courseSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.uncheck_upper_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    courseSortView.setCompoundDrawables(null, null, drawable, null);
                    courseSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.uncheck_down_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    courseSortView.setCompoundDrawables(null, null, drawable, null);
                    courseSortOrder = 1;
                }
                // Mirrors the time branch: the time header returns to the neutral icon and grey
                // text.
                Drawable drawable2= getResources().getDrawable(R.drawable.check_course_name);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                timeSortView.setCompoundDrawables(null, null, drawable2, null);
                courseSortView.setTextColor(getResources().getColor(R.color.mid_blue));
                timeSortView.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            }
            default:
                return;
        }
        // Only reached for the two sort headers; the default branch returns before this so other
        // views cause no redraw.
        adapter.notifyDataSetChanged();
    }
    private int compareByCourseName(OpenClass o1, OpenClass o2) {
        if (courseSortOrder == 1) {
            // Course names are compared with String.compareTo, so the order follows character
            // codes and is not locale-aware.
            return o2.getCourse_name().compareTo(o1.getCourse_name()); // 按降序排序
        } else {
            return o1.getCourse_name().compareTo(o2.getCourse_name()); // 按升序排序
        }
    }
    private int compareByBeginTime(OpenClass o1, OpenClass o2) {
        if (timeSortOrder == 1) {
            // Begin times are compared as raw strings, so the result is chronological only while
            // the server's time text sorts the same way as the times it stands for.
            return o2.getBegin_time().compareTo(o1.getBegin_time()); // 按开始时间降序排序
        } else {
            return o1.getBegin_time().compareTo(o2.getBegin_time());// 按开始时间升序排序
        }
    }
    //加载公开课
    public void loadOpenClasses() {
        JSONObject data = ApiRequests.buildCmdRequest("open_class_list");
        // The request is the "open_class_list" command with a condition naming the current user
        // and the "manager" auth value; app.getUserOrRedirect supplies the user id.
        JSONObject auth= ApiRequests.buildJsonPairs("user_id",app.getUserOrRedirect().getUserId(),"auth", "manager");
        JSONObject extra=ApiRequests.addCondition(data,auth);
        // The signature is computed from the merged request object, and the body sent below is
        // rebuilt from the same data and auth objects, along with the current date-time string.
        String sign= ApiRequests.buildSignedBody(extra);
        Call<String> postCall = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(data,auth).toString(),ApiRequests.currentDateTime(),sign);
        postCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 1;  //为：获取失败
                message.obj = e.getMessage();
                messageHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any failure here is caught below: a null body or malformed JSON ends up in the
                // same error message path as a server-side error.
                String jsonStr =response.body();
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // Only a "code" of "0" counts as success; any other value shows the server's
                    // "msg" text instead.
                    boolean opSuccess = JsonUtil.optString(json, "code").equals("0");
                    if (opSuccess) {
                        // Both lists are cleared only on success, so a failed reload leaves the
                        // previous records in place.
                        displayedList.clear();
                        allOpenClasses.clear(); // 从缓存中删除
                        JSONArray dataList =JsonUtil.optJSONArray(json, "results");
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject data = dataList.getJSONObject(i);
                            OpenClass openClass = new OpenClass();
                            openClass.setOpen_class_id(JsonUtil.optString(data, "open_class_id"));
                            openClass.setCode_type(JsonUtil.optString(data, "code_type"));
                            openClass.setCode(JsonUtil.optString(data, "code"));
                            openClass.setTitle(JsonUtil.optString(data, "title"));
                            openClass.setSummary(JsonUtil.optString(data, "summary"));
                            openClass.setLevel(JsonUtil.optString(data, "level"));
                            openClass.setLevel_text(JsonUtil.optString(data, "level_text"));
                            openClass.setPrize(JsonUtil.optString(data, "prize"));
                            openClass.setTime_type(JsonUtil.optString(data, "time_type"));
                            openClass.setBegin_time_text(JsonUtil.optString(data, "begin_time_text"));
                            openClass.setEnd_time_text(JsonUtil.optString(data, "end_time_text"));
                            openClass.setBegin_time(JsonUtil.optString(data, "begin_time"));
                            openClass.setEnd_time(JsonUtil.optString(data, "end_time"));
                            openClass.setSign_begin_time(JsonUtil.optString(data, "sign_begin_time"));
                            openClass.setSign_end_time(JsonUtil.optString(data, "sign_end_time"));
                            openClass.setType(JsonUtil.optString(data, "type"));
                            openClass.setSchool_name(JsonUtil.optString(data, "school_name"));
                            openClass.setTeacher_name(JsonUtil.optString(data, "teacher_name"));
                            openClass.setRemark(JsonUtil.optString(data, "remark"));
                            openClass.setIsPass(JsonUtil.optString(data, "IsPass"));
                            openClass.setCourse_id(JsonUtil.optString(data, "course_id"));
                            openClass.setBegin_time_type_value(JsonUtil.optString(data, "begin_time_type_value"));
                            openClass.setTeaching_place_id(JsonUtil.optString(data, "teaching_place_id"));
                            openClass.setCourse_name(JsonUtil.optString(data, "course_name"));
                            openClass.setClass_name(JsonUtil.optString(data, "class_name"));
                            openClass.setPlace_name(JsonUtil.optString(data, "place_name"));
                            openClass.setWebapp_url(JsonUtil.optString(data, "webapp_url"));
                            openClass.setCreate_time(JsonUtil.optString(data, "create_time"));
                            openClass.setStatus(JsonUtil.optString(data, "status"));
                            openClass.setStatus_color(JsonUtil.optString(data, "status_color"));
                            openClass.setAuth_user_name(JsonUtil.optString(data, "auth_user_name"));
                            openClass.setAuth_time(JsonUtil.optString(data, "auth_time"));
                            openClass.setAuth_content(JsonUtil.optString(data, "auth_content"));
                            openClass.setCreate_user_name(JsonUtil.optString(data, "create_user_name"));
                            openClass.setIsEva(JsonUtil.optString(data, "IsEva"));
                            openClass.setClass_id(JsonUtil.optString(data, "class_id"));
                            openClass.setStatus_text(JsonUtil.optString(data, "status_text"));
                            //初始化为空列表
                            openClass.setEvaluationList(new ArrayList<>());
                            openClass.setmList(new ArrayList<>());
                            //显示列表也同步数据
                            displayedList.add(openClass);
                            //更新缓存
                            allOpenClasses.add(openClass);
                        }
                        //获取数据
                        Message message = new Message();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    } else {
                        //数据错误
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(json, "msg");
                        messageHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }
}
