/*
 * Shows, for one class and exam, which students were sent a score text message and which were not.
 * onCreate opens a progress dialog, builds views and starts a DataLoader thread that calls
 * loadSmsStatus. loadSmsStatus posts a "check_sms_status" command for the term, class and exam.
 * The callback refills chengjiList with sent entries first and unsent entries after them, then
 * posts what 1. The handler then builds a new ResultsSmsAdapter over the list and stops the dialog
 * and the refresh spinner. The query button and pull-to-refresh both clear the list and rerun the
 * same loader, and tapping an entry opens MsgAct with it.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ScalarApiClient;
import app.util.ApiRequests;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.MsgAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ChengjiBean;
import xzd.xiaozhida.com.bean.SchoolSemester;

public class Chengjichaxun extends BaseActivity {

    /**
     * Filled by the network callback, shown through the adapter built in the handler, and read by
     * item clicks; created in initListeners.
     */
    private List<ChengjiBean> chengjiList;
    private ListView listView;
    private ProgressDialog progressDialog;
    SwipeToLoadLayout refreshLayout; //刷新控件
    TextView queryButton;//查询按钮
    TextView examNameText;//考试名字
    SchoolSemester semester; //学年学期信息
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    examNameText.setText("考试名称:" + getIntent().getStringExtra("stu_exam_name") + "\n");
                    // A new adapter is built on every load instead of notifying an existing one.
                    ResultsSmsAdapter resultsSmsAdapter = new ResultsSmsAdapter(Chengjichaxun.this,chengjiList,getIntent().getStringExtra("class_id"),
                            getIntent().getStringExtra("stu_exam_id"),handler);
                    listView.setAdapter(resultsSmsAdapter);
                    progressDialog.dismiss();
                    refreshLayout.setRefreshing(false);
                    break;
                case 2:
                    String m = (String) msg.obj;
                    Toast.makeText(Chengjichaxun.this, m + "", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    String message = (String) msg.obj;
                    Handler deleayDatahandler = new Handler();
                    // Only shows the refresh spinner after 500 ms; the toast below appears right
                    // away.
                    deleayDatahandler.postDelayed(() ->
                                    startRefreshing(),
                            500);
                    Toast.makeText(Chengjichaxun.this, message + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        private void startRefreshing() {
            refreshLayout.setRefreshing(true);
        }
    };
    private DataLoader dataLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chengjichaxun);
        semester = (SchoolSemester) getIntent().getSerializableExtra("schoolSemester"); //获取学年学期信息

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载数据中");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        initViews();
        dataLoader = new DataLoader();
        // The Runnable has no state of its own, so the same DataLoader is started on a new thread
        // for each load.
        new Thread(dataLoader).start();
        initListeners();
    }

    private void initViews() {
        queryButton = findViewById(R.id.query_btn);
        queryButton.setOnClickListener(v -> onQueryClick(v));
        getIntent().getStringExtra("begin_date");
        getIntent().getStringExtra("end_date");
        examNameText = (TextView) findViewById(R.id.score_Range);
        TextView scoreChuangKou = findViewById(R.id.score_chuangkou);
        scoreChuangKou.setText("短信发送结果查询");
    }

    private void onQueryClick(View view) {
        progressDialog.show();
        // The list is cleared before reloading. loadSmsStatus replaces its contents once a
        // response has been parsed.
        chengjiList.clear();
        new Thread(dataLoader).start();
    }

    private void initListeners() {
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        chengjiList = new ArrayList<ChengjiBean>();
        listView = (ListView) findViewById(R.id.list);
        //绑定下拉刷新事件监听
        refreshLayout.setOnRefreshListener(() -> reloadData());
        //绑定项目点击事件
        listView.setOnItemClickListener((parent, view, position, id) -> openMsgDetail(parent, view, position, id));
    }

    /**
     * Passes the tapped ChengjiBean as the "list" extra, with type "0".
     */
    private void  openMsgDetail(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(Chengjichaxun.this, MsgAct.class);
        intent.putExtra("list",chengjiList.get(position));
        intent.putExtra("type", "0");
        startActivity(intent);
    }

    private void reloadData() {
        // Cleared for the same reason as a query click.
        chengjiList.clear();
        new Thread(dataLoader).start();
    }

    /**
     * 查询短信发送结果
     */
    private void loadSmsStatus(){
        try {
            JSONObject cond = new JSONObject();
            SchoolSemester term = semester;
            // Uses the semester from the intent when present; otherwise the logged-in user's
            // current year and term.
            cond.put("school_year", term == null ? application.getUserInfo().getCur_school_year() : term.getSchool_year());
            cond.put("school_term", term == null ? application.getUserInfo().getCur_school_term() : term.getSchool_term());
            cond.put("class_id", getIntent().getStringExtra("class_id"));
            cond.put("stu_exam_id", getIntent().getStringExtra("stu_exam_id"));
            cond.put("stu_exam_name", getIntent().getStringExtra("stu_exam_name"));
            // The command with its condition is built twice: once for the signed body, and once as
            // the plain string passed to postSigned.
            String body = ApiRequests.buildSignedBody(
                    ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_sms_status"), cond));
            ScalarApiClient.getInstance().getApi().postSigned(
                    ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_sms_status"), cond).toString(),
                    ApiRequests.currentDateTime(), body)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                List<ChengjiBean> loaded = new ArrayList<ChengjiBean>();
                                String responseStr = response.body();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // getJSONObject and getString throw when a key is missing, which
                                // sends control to the catch below.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                JSONObject haveSend = jsonObjectData.getJSONObject("have_send");
                                JSONObject noHaveSend = jsonObjectData.getJSONObject("no_have_send");
                                String encodeCountWithHaveSend = haveSend.getString("have_send_count");
                                String encodeCountWithNoHaveSend = noHaveSend.getString("no_have_send_count");

                                // 已发送
                                if (!"0".equals(encodeCountWithHaveSend)) {
                                    JSONArray haveSendArray = haveSend.getJSONArray("students");
                                    for (int i = 0; i < haveSendArray.length(); i++) {
                                        JSONObject array = haveSendArray.getJSONObject(i);
                                        String grade_student_id = array.getString("grade_student_id");//班级学生id
                                        String student_id = array.getString("student_id");//学生id
                                        String sms_content = array.getString("sms_content");//短信内容
                                        String student_name = array.getString("student_name");//学生名字
                                        String id = array.getString("id");//msgid
                                        // The last argument marks the entry as sent (1); unsent
                                        // entries use 2.
                                        ChengjiBean data_obj = new ChengjiBean(student_id, grade_student_id, sms_content, student_name, id, 1);
                                        loaded.add(data_obj);

                                    }
                                }
                                // 未发送
                                if (!"0".equals(encodeCountWithNoHaveSend)) {
                                    JSONArray noHaveSendArray = noHaveSend.getJSONArray("students");
                                    for (int i = 0; i < noHaveSendArray.length(); i++) {
                                        JSONObject array = noHaveSendArray.getJSONObject(i);
                                        String grade_student_id = array.getString("grade_student_id");//班级学生id
                                        String student_id = array.getString("student_id");//学生id
                                        String sms_content = array.getString("sms_content");//短信内容
                                        String student_name = array.getString("student_name");//学生名字
                                        String id = array.getString("id");//msgid
                                        ChengjiBean data_obj = new ChengjiBean(student_id, grade_student_id, sms_content, student_name, id, 2);
                                        loaded.add(data_obj);
                                    }
                                }
                                // The list's contents are replaced in place, because the adapter
                                // built by the handler holds this same list object.
                                chengjiList.clear();
                                chengjiList.addAll(loaded);
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = e.getMessage();
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = t.getMessage();
                            handler.sendMessage(msg);
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 数据加载器
     */
    private class DataLoader implements Runnable{
        @Override
        public void run() {
            loadSmsStatus();
        }


    }

}
