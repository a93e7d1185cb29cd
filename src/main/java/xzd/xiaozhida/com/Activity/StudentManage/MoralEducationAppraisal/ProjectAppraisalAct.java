/*
 * Lets the teacher choose appraisal items for the students picked on the previous screen and save
 * one record for each student and item. onCreate reads the class and the selected-student list
 * from the Intent and shows the names and count. loadProjects then fetches the items for those
 * students with a signed getPrimarySchoolKaopingDsp command. The items go into campuses, which
 * BanGuiCheckAdapter displays, and row taps toggle each item's select flag. The submit button
 * needs at least one selected item; submitAppraisal then sends savePrimarySchoolKaoping and, on
 * success, calls loadProjects again, which rebuilds the list with every flag cleared.
 */
package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BanGuiCheckAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.BanGui;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

//填写德育得分内容页
public class ProjectAppraisalAct extends BaseActivity implements View.OnClickListener {
    /**
     * Built over campuses in initViews; it must exist before the handler's what 0 calls
     * notifyDataSetChanged.
     */
    BanGuiCheckAdapter adapter;
    /**
     * Shared by loadProjects and submitAppraisal; the first of them to run creates it, and handler
     * dismisses it.
     */
    LoadingDialog loadingDialog;

    //展示已选学生信息的view
    private TextView text_class_name, text_student_owner, text_student_owner2;
    //获取控制班规布局的全部view
    private LinearLayout linear_banGui,linear_banGui2;
    /**
     * Non-empty list handed over by PrimaryClassStudentsAct, which only opens this screen when at
     * least one student is selected.
     */
    List<Student> selectStudent;
    /**
     * Appraisal items shown in the list, shared by reference with the adapter; a successful load
     * clears and refills the list.
     */
    List<BanGui> campuses = new ArrayList<>();

    /**
     * Source of the class_id sent with the save request.
     */
    Classes classModel;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ProjectAppraisalAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_primary_project_appraisal);
        setTitleText("项目考评");

        classModel = (Classes)getIntent().getSerializableExtra("classModel");

        // The cast is unchecked; the sender puts an ArrayList of Student under this key.
        selectStudent = (List<Student>)getIntent().getSerializableExtra("selectStudent");

        // initViews must come before the text setters below, because it looks up the TextViews
        // they write to.
        initViews();

        // Builds "name1,name2," and then cuts at the last comma, so Li and Wang give "Li,Wang";
        // this needs a non-empty list, which the sender guarantees.
        StringBuffer students = new StringBuffer();
        for (int i = 0; i < selectStudent.size(); i++) {
            Student stu = selectStudent.get(i);
            students.append(stu.getStudent_name()).append(",");
        }
        text_class_name.setText("已选学生: " + students.substring(0, students.lastIndexOf(",")));
        text_student_owner.setText("共" + selectStudent.size() + "名");
        // Puts the names and the count into one string on the second text view.
        text_student_owner2.setText("已选学生: " + students.substring(0, students.lastIndexOf(",")) + "共" + selectStudent.size() + "名");
        loadProjects();
    }

    private void initViews() {
        text_class_name = findViewById(R.id.text_class_name);
        text_student_owner = findViewById(R.id.text_student_owner);

        //展开
        findViewById(R.id.check_expansion).setOnClickListener(this);
        // linear_banGui and linear_banGui2 are alternate panels, and onClick keeps exactly one of
        // them visible.
        linear_banGui = findViewById(R.id.linear_banGui);
        text_student_owner2 = findViewById(R.id.text_student_owner2);

        //收起
        findViewById(R.id.check_Retract).setOnClickListener(this);
        linear_banGui2 = findViewById(R.id.linear_banGui2);

        RecyclerView recyclerView = findViewById(R.id.recyclerView_appraisal);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BanGuiCheckAdapter(campuses);
        recyclerView.setAdapter(adapter);

        // Tapping a row inverts that item's flag and redraws the list.
        adapter.setOnItemClickListener((v, posotion) -> {
            if (campuses.get(posotion).isSelect()) {
                campuses.get(posotion).setSelect(false);
            } else {
                campuses.get(posotion).setSelect(true);
            }
            adapter.notifyDataSetChanged();
        });

        findViewById(R.id.btn_submit_appraisal).setOnClickListener(this);
    }

    //获取班规列表
    private void loadProjects() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ProjectAppraisalAct.this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Comma-joined student ids with the trailing comma trimmed, so ids 11 and 12 become
        // "11,12", letting one request cover every selected student.
        StringBuffer stuIds = new StringBuffer();
        for (int idx = 0; idx < selectStudent.size(); ++idx) {
            stuIds.append(selectStudent.get(idx).getStudent_id()).append(",");
        }
        JSONObject cmd = ApiRequests.buildCmdRequest("getPrimarySchoolKaopingDsp");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "student_id", stuIds.substring(0, stuIds.lastIndexOf(","))
        );

        // cmd names the command, and the condition is attached to it to form the body that is
        // signed and sent.
        JSONObject body = ApiRequests.addCondition(cmd, condition);

        String wrap = ApiRequests.buildSignedBody(body);

        ScalarApiClient.getInstance().getApi().postSigned(body.toString(), ApiRequests.currentDateTime(), wrap)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseBody = response.body();
                            JSONObject response_body_json = new JSONObject(responseBody);

                            if (JsonUtil.optString(response_body_json, "code").equals("0")) {
                                // The list is cleared only on a success code, so the old items
                                // stay when a load fails.
                                campuses.clear();

                                JSONArray results = JsonUtil.optJSONArray(response_body_json, "results");
                                for (int idx = 0; idx < results.length(); ++idx) {
                                    JSONObject obj = results.getJSONObject(idx);
                                    BanGui article = new BanGui();

                                    article.setDspName(JsonUtil.optString(obj, "dspName"));
                                    article.setID(JsonUtil.optString(obj, "id"));
                                    article.setMinscore(JsonUtil.optString(obj, "Minscore"));
                                    article.setMaxscore(JsonUtil.optString(obj, "Maxscore"));
                                    article.setTotal(JsonUtil.optString(obj, "total"));

                                    // Every loaded item starts unselected, which is how a reload
                                    // after saving resets the choices.
                                    article.setSelect(false);

                                    campuses.add(article);
                                }

                                Message msg = new Message();
                                // No items leads to the no-data toast through what 1; otherwise
                                // what 0 redraws the list.
                                if (campuses.size() == 0) {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "没有数据";
                                    handler.sendMessage(msg);
                                } else {
                                    msg = new Message();
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            }
                            else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(response_body_json, "msg");
                                handler.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                            // Parse failures are shown as a toast of the exception message and
                            // close the dialog.
                            ex.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = ex.getMessage();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Expand hides linear_banGui and shows linear_banGui2, and retract below does the
            // reverse.
            case R.id.check_expansion://展开班规
                linear_banGui.setVisibility(View.GONE);
                linear_banGui2.setVisibility(View.VISIBLE);
                break;
            case R.id.check_Retract://收起班规
                linear_banGui.setVisibility(View.VISIBLE);
                linear_banGui2.setVisibility(View.GONE);
                break;
            case R.id.btn_submit_appraisal://填写学生德育得分情况
                boolean flag = false;
                //假如选择一个班规都没有,则弹出提示;假如选择了一个或多个班规,则提交;
                for (int i = 0; i < campuses.size(); i++) {
                    if (campuses.get(i).isSelect()) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    //给该学生填写班规考评提交
                    submitAppraisal();
                } else {
                    Toast.makeText(ProjectAppraisalAct.this, "请选择考评项目!", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Saves every selected item for every selected student; for example, 2 students and 3 selected
     * items give 6 entries in data, grouped by student and then by item.
     */
    private void submitAppraisal() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ProjectAppraisalAct.this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject cmd = ApiRequests.buildCmdRequest("savePrimarySchoolKaoping");
        // Besides the term and year, the save is tied to this class and to the logged-in teacher.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classModel.getClass_id(),
                "teacher_id", application.getUserInfo().getTeacher_id()
        );

        //班规数据
        JSONArray data = new JSONArray();
        try {
            for (int idx = 0; idx < selectStudent.size(); ++idx) {
                for (int idx1 = 0; idx1 < campuses.size(); ++idx1) {
                    if (campuses.get(idx1).isSelect()) {
                        JSONObject banguiObj = new JSONObject();
                        banguiObj.put("student_id", selectStudent.get(idx).getStudent_id());
                        banguiObj.put("dsp_id", campuses.get(idx1).getID());
                        // crtdate and score are sent as empty strings, so the client supplies no
                        // date or score value.
                        banguiObj.put("crtdate", "");
                        banguiObj.put("score", "");

                        data.put(banguiObj);
                    }
                }
            }
            // The data array sits inside the condition, next to the year, term, class and teacher
            // keys.
            condition.put("data", data);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // The body is built and signed only after data is attached, so the signature covers the
        // full set of records.
        JSONObject body = ApiRequests.addCondition(cmd, condition);

        String wrap = ApiRequests.buildSignedBody(body);

        ScalarApiClient.getInstance().getApi().postSigned(body.toString(), ApiRequests.currentDateTime(), wrap)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseBody = response.body();
                            JSONObject response_body_json = new JSONObject(responseBody);
                            // On success no toast is shown; the dialog is still up, loadProjects
                            // leaves it showing, and the reload's handler message closes it.
                            if (JsonUtil.optString(response_body_json, "code").equals("0")) {
                                loadProjects();
                            }
                            else {
                                // A non-zero code shows the server's msg, and campuses keeps its
                                // current selections for another try.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(response_body_json, "msg");
                                handler.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = ex.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Transport errors show t.getMessage() and close the dialog, and the
                        // selections are kept.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }
}
