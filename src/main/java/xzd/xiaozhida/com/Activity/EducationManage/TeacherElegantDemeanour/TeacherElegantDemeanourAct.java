/*
 * Shows a teacher's motto and introduction, either for a teacher passed in the "teacherModel"
 * extra or, without one, for the logged-in teacher. loadData fetches the record with
 * get_teacher_elegant and puts the returned rows into the two text fields. For the user's own
 * record, the action view toggles between 编辑 and 保存, and leaving edit mode calls saveData, which
 * posts both fields with add_teacher_elegant. Both requests open a new LoadingDialog and report
 * back through messageHandler, which closes it and toasts any error text. The text fields cannot
 * take focus except while editing.
 */
package xzd.xiaozhida.com.Activity.EducationManage.TeacherElegantDemeanour;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.Curriculum.CurriculumSelectTeacher;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

/**
 * 教师风采 界面
 */
public class TeacherElegantDemeanourAct extends BaseActivity {

    EditText maximView;
    EditText introduceView;
    TextView nameView;
    TextView selectTeacherButton;
    LinearLayout actionLayout;
    /**
     * Replaced by a new dialog on each load or save, so messageHandler dismisses whichever one is
     * current.
     */
    LoadingDialog loadingDialog;
    /**
     * Null when viewing the logged-in user; otherwise its teacher id replaces the user's in both
     * the load and the save request.
     */
    Teacher teacher;

    // 接口结果处理
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing before the switch means every message closes the spinner, success (what
            // 0) or error (what 1); what 0 does nothing else.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(TeacherElegantDemeanourAct.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    // 初始化控件信息
    private void initViews() {
        nameView = (TextView) findViewById(R.id.teacher_elegant_teacher_name);
        maximView = (EditText) findViewById(R.id.teacher_elegant_motto_content);
        introduceView = (EditText) findViewById(R.id.teacher_elegant_content);
        selectTeacherButton = (TextView) findViewById(R.id.teacher_elegant_select_teacher);
        actionLayout = (LinearLayout) findViewById(R.id.teacher_elegant_action_layout);
        selectTeacherButton.setOnClickListener(this::openTeacherSelect);
        // The fields start read-only, since with focus disabled they cannot be typed into until
        // toggleEdit turns focus back on.
        maximView.setFocusable(false);
        maximView.setFocusableInTouchMode(false);
        maximView.setOnClickListener(null);
        introduceView.setFocusable(false);
        introduceView.setFocusableInTouchMode(false);
        introduceView.setOnClickListener(null);
    }

    // 加载教师风采数据
    private void loadData() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_teacher_elegant");
        String teacherId = application.getUserInfo().getTeacher_id();
        // Uses the passed-in teacher's id when one was given, and the logged-in teacher's id
        // otherwise.
        JSONObject paramObj = ApiRequests.buildJsonPairs("teacher_id", teacher != null ? teacher.getTeacher_id() : teacherId);
        // Paging is fixed at the first page of up to 100 rows, with both values sent as strings.
        JSONObject pageObj = new JSONObject();
        try {
            pageObj.put("limit", "100");
            pageObj.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The paged body is built twice, once to sign and once to post, so both must use the same
        // inputs for the signature to match.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(jsonObject, paramObj), pageObj));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(jsonObject, paramObj), pageObj).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    JSONObject jsonObject1 = new JSONObject(responseStr);
                    Message msg = new Message();
                    if (JsonUtil.optString(jsonObject1,"code").equals("0")) {
                        // parseColumnIndexMap maps column names to indexes, and the map's size
                        // gives the row width that parseTable needs.
                        HashMap<String, Integer> parmaMap = ApiRequests.parseColumnIndexMap(responseStr);
                        String[][] strings2 = ApiRequests.parseTable(parmaMap.size(), responseStr);
                        if (strings2 != null) {
                            // Each row overwrites both fields, so when several rows come back the
                            // last one is what stays on screen.
                            for (int i = 0; i < strings2.length; i++) {
                                maximView.setText(ApiRequests.getCell(parmaMap, strings2, i, "maxim"));
                                introduceView.setText(ApiRequests.getCell(parmaMap, strings2, i, "introduce"));
                            }
                            // An empty table and a null table both report 没有数据; when rows exist,
                            // what 0 only closes the dialog.
                            if (strings2.length == 0) {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                messageHandler.sendMessage(msg);
                            } else {
                                msg = new Message();
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg1 = new Message();
                            msg1.what = 1;
                            msg1.obj = "没有数据";
                            messageHandler.sendMessage(msg1);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject1,"msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    // 打开教师选择界面
    private void openTeacherSelect(View view) {
        // Opens the teacher picker with tag "jsfc" as a plain start, not for a result, so this
        // screen reads no selection back from it.
        Intent intent = new Intent();
        intent.setClass(TeacherElegantDemeanourAct.this, CurriculumSelectTeacher.class);
        intent.putExtra("tag", "jsfc");
        startActivity(intent);
    }

    // 编辑内容
    private void toggleEdit(View v) {
        // The label doubles as the mode flag: 编辑 means the fields are read-only, so this branch
        // unlocks them and relabels the action to 保存.
        if (actionView.getText().equals("编辑")) {
            maximView.setFocusable(true);
            maximView.setFocusableInTouchMode(true);
            introduceView.setFocusable(true);
            introduceView.setFocusableInTouchMode(true);
            actionView.setText("保存");
        } else {
            // Leaving edit mode locks the fields again and then saves; the label switches back
            // before the request, whatever its outcome.
            maximView.setFocusable(false);
            maximView.setFocusableInTouchMode(false);
            introduceView.setFocusable(false);
            introduceView.setFocusableInTouchMode(false);
            actionView.setText("编辑");
            saveData();
        }
    }

    // 数据保存
    private void saveData() {
        loadingDialog = new LoadingDialog(this, "数据保存中...");
        loadingDialog.show();
        JSONObject jsonObject = ApiRequests.buildCmdRequest("add_teacher_elegant");
        String teacherId = application.getUserInfo().getTeacher_id();
        // Empty fields are sent as empty strings, and the teacher id follows the same choice as in
        // loadData.
        JSONObject paramObj = ApiRequests.buildJsonPairs("teacher_id", teacher != null ? teacher.getTeacher_id() : teacherId, "maxim",
                maximView.getText().length() > 0 ? maximView.getText().toString() : "", "introduce", introduceView.getText().length() > 0 ? introduceView.getText().toString() : "");
        JSONObject pageObj = new JSONObject();
        try {
            pageObj.put("limit", "100");
            pageObj.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(jsonObject, paramObj), pageObj));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(jsonObject, paramObj), pageObj).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    JSONObject jsonObject1 = new JSONObject(responseStr);
                    Message msg = new Message();
                    // Success only sends what 0, which closes the dialog; the fields keep the text
                    // that was just saved.
                    if (JsonUtil.optString(jsonObject1,"code").equals("0")) {
                        msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject1,"msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_elegant_demeanour);
        List<Teacher> teachers = (List<Teacher>) getIntent().getSerializableExtra("teacherList");
        teacher = (Teacher) getIntent().getSerializableExtra("teacherModel");
        setTitleText("教师风采");
        // initViews must run before the branch below, because that branch uses nameView and
        // actionLayout.
        initViews();
        // A passed-in teacher is shown read-only with the action layout hidden; only the user's
        // own record gets the 编辑 action wired to toggleEdit.
        if (teacher != null) {
            nameView.setText(teacher.getTeacher_name());
            actionLayout.setVisibility(View.GONE);
        } else {
            nameView.setText(application.getUserInfo().getName());
            actionView.setText("编辑");
            actionView.setOnClickListener(this::toggleEdit);
        }
        // Runs after teacher is set, because teacher decides whose record is requested.
        loadData();
    }
}
