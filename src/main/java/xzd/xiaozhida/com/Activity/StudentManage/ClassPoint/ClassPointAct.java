/*
 * Shows today's classes, grouped by grade, with each class's roll-call state for a chosen lesson
 * period. On the first resume, loadSchedule fetches the user's timetable and keeps periods that
 * have started, or start within three minutes. Handler message 0 then selects the last kept period
 * and asks AllDataBean to reload the shared grade list, and messages 103 and 104 chain on to class
 * data and roll-call loading. loadRollCallStatus writes each class's state into the shared Classes
 * objects, and message 1 then rebuilds the expandable list. Picking another period in
 * PeriodPickerDialog, or resuming later, reruns only the roll-call step. Every failure posts
 * message 101, which closes the loading dialog and toasts the error text.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassPoint;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.Classes;

import app.adapter.ClassExpandableAdapter;

public class ClassPointAct extends BaseActivity implements View.OnClickListener {
    private TextView classNameView;
    private ExpandableListView classListView;

    ClassExpandableAdapter classAdapter;
    LoadingDialog loadingDialog;
    /**
     * Filled only by loadSchedule, in the order the server returns rows, and never cleared.
     * onResume therefore fetches the schedule only while this list is empty. Periods are looked up
     * by name in several places, and when names repeat, the last match wins.
     */
    List<BJDDJieciBean> periods = new ArrayList<>();
    /**
     * The server's "nowdate" string, set from the schedule reply and passed to the adapter in
     * message 1.
     */
    String nowDate = "";

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void initViews(){
        TextView dateView = findViewById(R.id.tvDate);
        // Uses the device clock, not the server's date.
        dateView.setText(new SimpleDateFormat("MM月dd日").format(new Date())+"/");
        classNameView = findViewById(R.id.classNameView);
        classNameView.setOnClickListener(this);
        classListView = findViewById(R.id.classListView);
    }

    private void loadRollCallStatus(String classSection){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // This local variable hides the field. The roll-call query uses the device date in
        // yyyy-MM-dd form, not the server's nowdate.
        String nowDate = sdf.format(new Date());
        JSONObject old_cmd = ApiRequests.buildCmdRequest("get_roll_call_class");
        JSONObject old_conditions = ApiRequests.buildJsonPairs("class_section", classSection, "attend_class_dt", nowDate);
        String signBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(old_cmd, old_conditions));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(old_cmd, old_conditions).toString(), ApiRequests.currentDateTime(), signBody)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = t.getMessage();
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            String content = response.body();
                            HashMap<String,Integer> cols = ApiRequests.parseColumnIndexMap(content);
                            String datas[][] = ApiRequests.parseTable(cols.size(), content);
                            // A null table leaves every class status untouched, but message 1 is
                            // still posted below so the list renders.
                            if (datas!=null){
                                // Each class status is reset to "" first, so classes missing from
                                // this reply don't keep a state from an earlier period.
                                for(int i=0;i<AllDataBean.getInstance().mGradeList.size();i++) {
                                    for (int j=0;j<AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size();j++) {
                                        ((Classes) AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j)).setStatus("");
                                    }
                                }
                                // Each reply row is matched by class_id against every class in
                                // every grade, and a match takes that row's "state". If two rows
                                // share a class_id, the later row wins.
                                for(int i=0;i<datas.length;i++){
                                    for(int j=0;j<AllDataBean.getInstance().mGradeList.size();j++) {
                                        for (int k=0;k<AllDataBean.getInstance().mGradeList.get(j).getmTheClass().size();k++) {
                                            if (ApiRequests.getCell(cols,datas,i,"class_id").equals(((Classes) AllDataBean.getInstance().mGradeList.get(j).getmTheClass().get(k)).getClass_id())){
                                                ((Classes) AllDataBean.getInstance().mGradeList.get(j).getmTheClass().get(k)).setStatus(ApiRequests.getCell(cols,datas,i,"state"));
                                            }
                                        }
                                    }
                                }
                            }

                            Message msg = new Message();
                            msg.what = 1;
                            messageHandler.sendMessage(msg);

                        }catch (Exception e){
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = e.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
    }
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, the
     * main thread, which makes the UI updates below safe from network callbacks. Codes: 0 means
     * the schedule is loaded, 1 means render, 101 means an error with its text in obj, and 103 and
     * 104 continue the data-loading chain.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    try {
                        // Defaults to the last kept period, the latest one already started. With
                        // no periods, the shown name is left as it is.
                        if (!periods.isEmpty()) {
                            classNameView.setText(periods.get(periods.size() - 1).getName());
                        }
                        // The shared list is emptied before the reload is requested.
                        AllDataBean.getInstance().mGradeList.clear();
                        AllDataBean.getInstance().getGradeData(messageHandler);
                    }catch (Exception e){
                        e.printStackTrace();
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }

                    break;
                case 1:
                    // The code of the period whose name matches the label. It stays "" when
                    // nothing matches, for example when no periods were kept.
                    String selectClass="";
                    for(int k=0;k<periods.size();k++){
                        if(periods.get(k).getName().equals(classNameView.getText().toString())){
                            selectClass = periods.get(k).getCode();
                        }
                    }
                    classAdapter = new ClassExpandableAdapter(ClassPointAct.this, AllDataBean.getInstance().mGradeList,
                            nowDate.length()>5?nowDate.substring(5):nowDate, classNameView.getText().toString(), selectClass);
                    classListView.setAdapter(classAdapter);
                    // One group per grade, in mGradeList order.
                    for(int i = 0; i< AllDataBean.getInstance().mGradeList.size(); i++){
                        //默认展开所有的分组
                        classListView.expandGroup(i);
                    }
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 103:
                    // Hands the Application object and this handler to AllDataBean for the
                    // class-data step.
                    AllDataBean.getInstance().getClassData(application,messageHandler);
                    break;
                case 101:
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String errorInfo = (String)msg.obj;
                    Toast.makeText(ClassPointAct.this,errorInfo,Toast.LENGTH_LONG).show();
                    break;
                case 104:
                    String selectClass1="";
                    for(int k=0;k<periods.size();k++){
                        if(periods.get(k).getName().equals(classNameView.getText().toString())){
                            selectClass1 = periods.get(k).getCode();
                        }
                    }
                    // With a selected period, roll-call states are fetched first, and that request
                    // posts message 1 itself. Without one, message 1 is sent directly so the list
                    // still renders with no states.
                    if(!TextUtils.isEmpty(selectClass1)) {
                        loadRollCallStatus(selectClass1);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    };

    /**
     * Requests the timetable for the user's current school year and term. Replies post message 0
     * on success and 101 on an error code or a failure.
     */
    private void loadSchedule(){
        JSONObject old_cmd = ApiRequests.buildCmdRequest("get_courses_schedule");
        JSONObject old_conditions = ApiRequests.buildJsonPairs(
                "school_year",application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id",application.getUserInfo().getUserId(),"week_day","0");
        String signBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(old_cmd, old_conditions));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(old_cmd, old_conditions).toString(), ApiRequests.currentDateTime(), signBody)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = t.getMessage();
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            String content = response.body();
                            JSONObject responseObj = new JSONObject(content);
                            String code = JsonUtil.optString(responseObj, "code");
                            Message msg;
                            if (code.equals("0")){
                                JSONObject timeObj = JsonUtil.optJSONObject(responseObj,"ctime");
                                nowDate = JsonUtil.optString(responseObj,"nowdate");
                                int num = JsonUtil.optInt(timeObj,"record_count");
                                if (num>0){
                                    JSONArray cols = JsonUtil.optJSONArray(timeObj, "Cols");
                                    HashMap<String,Integer> colsIndex = new HashMap<>();
                                    // Maps each column name, taken from index 3 of its Cols entry,
                                    // to its position, so row cells can be read by name.
                                    for(int i=0;i<cols.length();i++){
                                        JSONArray col = (JSONArray) cols.opt(i);
                                        int index = i;
                                        colsIndex.put(col.optString(3),index);
                                    }
                                    JSONArray data = JsonUtil.optJSONArray(timeObj, "Data");
                                    //描述时分秒的格式
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                    // Formatting and then parsing with HH:mm:ss cuts the current
                                    // moment down to its time of day. That puts it on the same
                                    // base as the parsed "bt" values.
                                    Date current = sdf.parse(sdf.format(new Date()));
                                    // Reads record_count rows, so Data must hold at least that
                                    // many.
                                    for(int i=0;i<num;i++){
                                        JSONArray item = (JSONArray) data.opt(i);
                                        // Rows whose end time is empty or "00:00:00" are skipped.
                                        if(!"00:00:00".equals(item.optString(colsIndex.get("et"))) && !TextUtils.isEmpty(item.optString(colsIndex.get("et")))) {
                                            // A period is kept if it begins before now plus three
                                            // minutes. At 10:00:00, a start of 10:02:00 is kept
                                            // because it is before 10:03:00, while a start of
                                            // 10:05:00 is dropped.
                                            if(sdf.parse(item.optString(colsIndex.get("bt"))).getTime()<current.getTime()+3*60*1000) {
                                                BJDDJieciBean daijiao = new BJDDJieciBean(
                                                        item.optString(colsIndex.get("cs")),
                                                        item.optString(colsIndex.get("name")),
                                                        item.optString(colsIndex.get("bt")),
                                                        item.optString(colsIndex.get("et")));
                                                periods.add(daijiao);
                                            }
                                        }
                                    }
                                }

                                // Code "0" leads to message 0 even when no period was kept. Any
                                // other code sends the server's "msg" text with 101.
                                msg = new Message();
                                msg.what = 0;

                            }else{
                                msg = new Message();
                                msg.what = 101;
                                msg.obj = JsonUtil.optString(responseObj, "msg");
                            }
                            messageHandler.sendMessage(msg);
                        }catch (Exception e){
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = e.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    }
                });
    }
    /**
     * Callback from PeriodPickerDialog with the chosen period's name. It shows a fresh loading
     * dialog, which message 1 or 101 dismisses after the roll-call request finishes.
     */
    private void selectClass(String tmpClass) {
        classNameView.setText(tmpClass);
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        String classSection = "";
        for (int i = 0; i < periods.size(); i++) {
            if (periods.get(i).getName().equals(classNameView.getText().toString())) {
                classSection = periods.get(i).getCode();
            }
        }
        if(!TextUtils.isEmpty(classSection)) {
            loadRollCallStatus(classSection);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.classNameView:
                // The picker lists the same periods list; the selection callback is attached after
                // show.
                PeriodPickerDialog periodPickerDialog = new PeriodPickerDialog(this, periods);
                periodPickerDialog.show();
                periodPickerDialog.setOnDateSelected(this::selectClass);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_point);
        setTitleText("班级点到");
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure a loading dialog is showing. On first launch, the one from onCreate is still
        // showing and is kept; otherwise a new one replaces it.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
            }
        } else {
            loadingDialog = new LoadingDialog(this, "数据加载中...");
            loadingDialog.show();
        }
        // The first resume loads the schedule and the whole chain after it. Later resumes only
        // refresh roll-call states for the period named in the label.
        if(periods.size()==0){
            loadSchedule();
        }else {
            String selectClass="";
            for(int k=0;k<periods.size();k++){
                if(periods.get(k).getName().equals(classNameView.getText().toString())){
                    selectClass = periods.get(k).getCode();
                }
            }
            if(!TextUtils.isEmpty(selectClass)) {
                loadRollCallStatus(selectClass);
            }
        }
    }
}
