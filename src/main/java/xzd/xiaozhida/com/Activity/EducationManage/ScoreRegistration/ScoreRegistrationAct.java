/*
 * Shows the current user's exams for the current school year and term in an expandable list, and
 * lets the list be re-sorted by name, begin date or remark. Each time the screen resumes,
 * loadExamList posts a signed get_exam_list request. Its callback rebuilds examList in place and
 * reports back through handler message codes. The handler then refreshes the adapter, shows the
 * empty-state text or a popup, and closes the loading dialog. examList is the one list object
 * given to every ClassExamAdapter built here, so sorting or refilling it changes what the list
 * draws once the adapter is notified or reattached.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.TimedPopup;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;

import app.adapter.ClassExamAdapter;

/**
 * 成绩录入页面
 */
public class ScoreRegistrationAct extends BaseActivity implements View.OnClickListener {

    /**
     * Header buttons: one opens the create page and the other three each sort the list by one key.
     */
    TextView addScoreButton,sortByNameButton,sortByDateButton,sortByRemarkButton;
    ExpandableListView examListView;
    TextView emptyView;           //用于显示加载失败的文字
    ClassExamAdapter examAdapter; //考试数据列表适配器
    LoadingDialog loadingDialog;
    /**
     * Backing list for the adapter. It is refilled and sorted in place and never replaced, since
     * every adapter built in this class receives this same reference.
     */
    List<AddClass> examList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cast before the switch for all codes; code 101 is sent without obj, so str is null
            // there, and that branch never reads it.
            String str = (String)msg.obj;
            switch (msg.what){
                case 1:
                    Toast.makeText(ScoreRegistrationAct.this,str,Toast.LENGTH_LONG).show();
                    // After showing the text, the list is requested again so the rows are reloaded
                    // from the server; the loading dialog is not reopened for this.
                    loadExamList();
                    break;
                // The request or the parsing of its answer failed: the loading dialog is closed if
                // still open and the error text goes to a timed popup.
                case 2:
                    //加载失败
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    new TimedPopup(ScoreRegistrationAct.this).showMessage(str);
                    break;
                case 3:
                    finish();
                    break;
                case 101:
                    //获取考试列表信息完成
                    examAdapter.notifyDataSetChanged();
                    // Every group is collapsed after a reload so only the exam rows show, whereas
                    // the sort buttons expand them all.
                    for(int i=0;i<examList.size();i++){
                        examListView.collapseGroup(i);
                    }
                    // The dialog is only opened in onCreate, so on later reloads it is already
                    // closed and the isShowing check skips the dismiss.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                // The server answered with a code other than "0": the list is hidden and the
                // server's msg text takes its place until a later successful load switches the
                // views back.
                case 102:
                    emptyView.setVisibility(View.VISIBLE);
                    examListView.setVisibility(View.GONE);
                    emptyView.setText(str);

                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_registration);
        setTitleText("成绩录入");

        // Opened once here, before onResume triggers the first load; only the handler closes it.
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();

        initViews();
    }

    /**
     * The adapter must be attached here, before the first callback arrives, so message 101 has an
     * adapter to notify.
     */
    private void initViews() {
        emptyView = (TextView)findViewById(R.id.emptyView);
        addScoreButton = (TextView)findViewById(R.id.ScoreReg_creat_text);
        addScoreButton.setOnClickListener(this);
        examListView = (ExpandableListView)findViewById(R.id.ScoreReg_listView);

        //设置适配器
        examAdapter = new ClassExamAdapter(this,examList,handler);
        examListView.setAdapter(examAdapter);
        sortByNameButton = (TextView)findViewById(R.id.button_name);
        sortByNameButton.setOnClickListener(this);
        sortByDateButton = (TextView)findViewById(R.id.button_date);
        sortByDateButton.setOnClickListener(this);
        sortByRemarkButton = (TextView)findViewById(R.id.button_bz);
        sortByRemarkButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次页面显示就重新加载一次考试列表
        loadExamList();
    }

    /***获取考试列表**/
    private void loadExamList() {
        // The signature is computed over the same merged cmd and data that are sent as the body,
        // and the body is posted with the current date-time and that signature.
        JSONObject cmd = ApiRequests.buildCmdRequest("get_exam_list");
        JSONObject data = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(),"school_year",application.getUserInfo().getCur_school_year(),"school_term",application.getUserInfo().getCur_school_term());

        String vernum = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(),ApiRequests.currentDateTime(),vernum).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();

                // Network failure is reported as code 2 with the throwable's message, which may be
                // null.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body or an answer missing any expected key throws here or below, and
                    // the catch reports it as code 2.
                    String respStr=response.body();
                    JSONObject jsonObject = new JSONObject(respStr);
                    // Only the string "0" counts as success; any other code goes to the
                    // empty-state branch.
                    if(jsonObject.getString("code").equals("0")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is emptied only once the answer has come, so it is rebuilt
                        // rather than appended to and the rows stay shown until then. The adapter
                        // holds this same list object.
                        examList.removeAll(examList);//清除之前的数据
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            AddClass bean = new AddClass();
                            bean.setGrade_id(2);
                            bean.setStu_exam_id(object.getString("stu_exam_id"));
                            bean.setCourse_name(object.getString("course_name"));
                            bean.setCourse_id(object.getString("course_id"));
                            bean.setGrade_no(object.getString("grade_no"));
                            bean.setBegin_date(object.getString("begin_date"));
                            bean.setEnd_date(object.getString("end_date"));
                            bean.setRemark(object.getString("remark"));
                            bean.setGrade_name(object.getString("grade_name"));
                            bean.setStu_exam_name(object.getString("stu_exam_name"));
                                bean.setUser_id(object.getString("user_id"));
                                bean.setFull_score(object.getString("full_score"));


                            // Each exam's classes array is copied into a fresh list for that exam,
                            // so no two exams share a list.
                            JSONArray jsonArray1 = object.getJSONArray("classes");
                            List<Classes> classes = new ArrayList<>();
                            for(int j=0; j<jsonArray1.length(); j++) {
                                Classes classes1 = new Classes();
                                classes1.setClass_id(jsonArray1.getJSONObject(j).getString("class_id"));
                                classes1.setClass_name(jsonArray1.getJSONObject(j).getString("class_name"));
                                classes1.setGrade_id(jsonArray1.getJSONObject(j).getString("grade_id"));
                                classes1.setStatus(jsonArray1.getJSONObject(j).getString("status"));
                                classes.add(classes1);
                            }
                            bean.setmList(classes);
                            examList.add(bean);
                        }
                        // Views are switched back before message 101 is sent, so an empty state
                        // left by an earlier code 102 is undone on success.
                        emptyView.setVisibility(View.GONE);
                        examListView.setVisibility(View.VISIBLE);
                        Message msg = new Message();
                        msg.what = 101;
                        handler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.what = 102;
                        msg.obj = jsonObject.getString("msg");
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Direction for the next name sort: 1 means descending and 0 ascending, and onClick flips it
     * after each sort. Example: the first click sorts descending and sets it to 0, and the next
     * click sorts ascending and sets it back to 1.
     */
    int nameSortOrder = 1;
    private int compareByName(AddClass i1, AddClass i2) {
        if (nameSortOrder == 1) {
            return i2.getStu_exam_name().compareTo(i1.getStu_exam_name()); // 降序
        } else {
            return i1.getStu_exam_name().compareTo(i2.getStu_exam_name()); // 升序
        }
    }
    int dateSortOrder = 1;
    /**
     * Begin dates are compared as text, so the order follows calendar order only when every date
     * string uses the same fixed-width layout.
     */
    private int compareByDate(AddClass i1, AddClass i2) {
        if (dateSortOrder == 1) {
            return i2.getBegin_date().compareTo(i1.getBegin_date()); // 降序
        } else {
            return i1.getBegin_date().compareTo(i2.getBegin_date()); // 升序
        }
    }
    /**
     * The remark flag is independent of the name and date flags, so each button alternates on its
     * own.
     */
    int remarkSortOrder = 1;
    private int compareByRemark(AddClass i1, AddClass i2) {
        if (remarkSortOrder == 1) {
            return i2.getRemark().compareTo(i1.getRemark()); // 降序
        } else {
            return i1.getRemark().compareTo(i2.getRemark()); // 升序
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_name:
                // 按考试名称排序
                Collections.sort(examList, this::compareByName);
                // The flip comes after the sort, so the flag always describes the direction the
                // next click will use.
                nameSortOrder = (nameSortOrder == 1) ? 0 : 1;
                // A new adapter is built over the already sorted examList and reattached, then
                // every group is expanded so each exam's classes are visible.
                examAdapter = new ClassExamAdapter(this, examList, handler);
                examListView.setAdapter(examAdapter);//注册适配器
                for(int i=0;i<examList.size();i++){
                    examListView.expandGroup(i);
                }
                break;
            case R.id.button_date:
                // 按日期排序
                Collections.sort(examList, this::compareByDate);
                // Same steps as the name sort, keyed on begin date with dateSortOrder.
                dateSortOrder = (dateSortOrder == 1) ? 0 : 1;
                examAdapter = new ClassExamAdapter(this, examList, handler);
                examListView.setAdapter(examAdapter);//注册适配器
                for(int i=0;i<examList.size();i++){
                    examListView.expandGroup(i);
                }
                break;
            case R.id.button_bz:
                // 按备注排序
                Collections.sort(examList, this::compareByRemark);
                remarkSortOrder = (remarkSortOrder == 1) ? 0 : 1;
                examAdapter = new ClassExamAdapter(this, examList, handler);
                examListView.setAdapter(examAdapter);//注册适配器
                for(int i=0;i<examList.size();i++){
                    examListView.expandGroup(i);
                }
                break;
            case R.id.ScoreReg_creat_text:
                //跳转到创建成绩页面
                Intent intent = new Intent(this, CreatTestScoreAct.class);
                intent.putExtra("type","0");
                // A newly created exam appears on return because onResume reloads the list
                // whenever this screen comes back to the front.
                startActivity(intent);
                break;
        }
    }
}
