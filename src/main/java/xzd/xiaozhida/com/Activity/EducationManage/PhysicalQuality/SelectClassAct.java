/*
 * Lets the user pick a class from a list grouped by grade, and handles a returned result by
 * looking up a student. On create, loadGrades fetches the grades into gradeList, and its message 0
 * makes the handler call loadClasses. loadClasses attaches each class row whose grade_type is
 * "xiaoxue" to its grade; message 2 then drops empty grades, refreshes the adapter and expands
 * every group. Callbacks only build data and post messages to the handler, which first hides a
 * showing loading dialog and then acts on the code. A result for request 306 with result code 307
 * runs searchStudent, which opens the appraisal registration screen for the first matching
 * student.
 */
package xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.adapter.ModuleClassPickerAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalRegistrationAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Student;

public class SelectClassAct extends BaseActivity{
    private ExpandableListView gradeListView;
    /**
     * Built over gradeList itself, which is later filled and pruned in place before
     * notifyDataSetChanged.
     */
    private ModuleClassPickerAdapter gradeAdapter;

    /**
     * Grades in server order, each with its own class list. loadGrades fills it, loadClasses
     * extends it, and handler case 2 prunes it.
     */
    private List<Grade> gradeList = new ArrayList<>();

    /**
     * Replaced by a new instance on every loadClasses call. The handler uses it without a null
     * check, which works once loadGrades has created it in onCreate.
     */
    LoadingDialog loadingDialog;

    private void initViews() {
        gradeListView = findViewById(R.id.gradeListView);
        gradeAdapter = new ModuleClassPickerAdapter(this, gradeList, "身体素质");
        gradeListView.setAdapter(gradeAdapter);
        // Removes the default expand/collapse arrow from the group rows.
        gradeListView.setGroupIndicator(null);
    }

    /**
     * Message codes: 0 grades loaded, 1 load error text (long toast), 2 classes attached, 101
     * search error text (short toast).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing before the switch covers every outcome. In case 0, this closes the grade
            // dialog just before loadClasses opens its own.
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (msg.what){
                case 0:
                    loadClasses();
                    break;
                case 1:
                    Toast.makeText(SelectClassAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    for (int i = 0; i < gradeList.size(); i++) {//剔除没有班级的年级
                        if (gradeList.get(i).getmTheClass().size() == 0) {
                            gradeList.remove(i);
                            // Stepping i back re-checks the same index, because remove shifts the
                            // next grade into it. Example: with class counts [0, 0, 3], index 0 is
                            // removed twice before the grade with 3 classes is kept.
                            i--;
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    //默认所有年级是展开的
                    for (int i = 0; i < gradeList.size(); i++) {
                        gradeListView.expandGroup(i);
                    }
                    break;
                case 101:
                    Toast.makeText(SelectClassAct.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Fetches the user's classes for the current year and term and keeps only rows whose
     * grade_type is "xiaoxue". Each kept row is appended to the grade whose grade_id equals its
     * grade_no. gradeList must be filled first, otherwise no class is attached anywhere.
     */
    private void loadClasses() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        JSONObject cmdJsonObject = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject conditionJsonObject = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year());
        JSONObject conditionJsonObject2 = new JSONObject();
        try {
            // Asks for page 1 with a limit of "100".
            conditionJsonObject2.put("limit", "100");
            conditionJsonObject2.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Signed over the command with condition and paging added, built from the same objects as
        // the posted body.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmdJsonObject, conditionJsonObject), conditionJsonObject2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addPage(ApiRequests.addCondition(cmdJsonObject, conditionJsonObject), conditionJsonObject2).toString(), ApiRequests.currentDateTime(), sign)
                        .enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject resultObj  = new JSONObject(body);
                    Message msg;
                    if (JsonUtil.optString(resultObj, "code").equals("0")) {
                        // Rows are read by column name: the map from parseColumnIndexMap is passed
                        // to getCell along with the row index and the column name.
                        HashMap<String, Integer> dict = ApiRequests.parseColumnIndexMap(body);
                        // 获取行数据
                        String[][] rowDataArray = ApiRequests.parseTable(dict.size(), body);
                        if (rowDataArray != null) {
                            for (int j = 0; j < rowDataArray.length; j++) {
                                if (ApiRequests.getCell(dict, rowDataArray, j, "grade_type").equals("xiaoxue")) {
                                    Classes classes = new Classes();
                                    classes.setGrade_id(ApiRequests.getCell(dict, rowDataArray, j, "grade_id"));
                                    classes.setClass_id(ApiRequests.getCell(dict, rowDataArray, j, "class_id"));
                                    classes.setClass_name(ApiRequests.getCell(dict, rowDataArray, j, "class_name"));
                                    classes.setClass_no(ApiRequests.getCell(dict, rowDataArray, j, "class_no"));
                                    classes.setGrade_no(ApiRequests.getCell(dict, rowDataArray, j, "grade_no"));
                                    classes.setType(ApiRequests.getCell(dict, rowDataArray, j, "type"));
                                    classes.setGrade_type(ApiRequests.getCell(dict, rowDataArray, j, "grade_type"));
                                    classes.setShow_tag(ApiRequests.getCell(dict, rowDataArray, j, "show_tag"));

                                    // A class whose grade_no matches no grade_id is not added
                                    // anywhere; one that matches several grades is added to each.
                                    for (int i = 0; i < gradeList.size(); i++) {
                                        if (gradeList.get(i).getGrade_id().equals(classes.getGrade_no())) {
                                            gradeList.get(i).getmTheClass().add(classes);
                                        }
                                    }
                                }
                            }
                            // Zero rows shows a no-data message. Otherwise case 2 runs even if no
                            // row had grade_type "xiaoxue", and in that case it removes every
                            // grade.
                            if (rowDataArray.length == 0) {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // A null table is handled like an empty one.
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(resultObj, "msg");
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

    /**
     * Loads all grades, each with an empty class list, and appends them to gradeList without
     * clearing it, then posts 0 so classes load next. Only onCreate calls it.
     */
    private void loadGrades() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject conditionJsonObject = new JSONObject();
        // The signature and the posted body both come from buildDefaultTableRequest with the same
        // arguments.
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, conditionJsonObject));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildDefaultTableRequest("getData", "grade", null, conditionJsonObject).toString(), ApiRequests.currentDateTime(), sign)
                        .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject resultObj  = new JSONObject(body);
                            Message msg;
                            if (JsonUtil.optString(resultObj, "code").equals("0")) {
                                HashMap<String, Integer> dict = ApiRequests.parseColumnIndexMap(body);
                                // 获取行数据
                                String[][] rowDataArray = ApiRequests.parseTable(dict.size(), body);
                                if (rowDataArray != null) {
                                    for (int j = 0; j < rowDataArray.length; j++) {
                                        Grade grade = new Grade();
                                        grade.setGrade_id(ApiRequests.getCell(dict, rowDataArray, j, "grade_id"));
                                        grade.setGrade_name(ApiRequests.getCell(dict, rowDataArray, j, "grade_name"));
                                        grade.setmTheClass(new ArrayList<>());
                                        gradeList.add(grade);
                                    }
                                    // With no grades, no class request is made and a no-data
                                    // message is shown instead.
                                    if (rowDataArray.length == 0) {
                                        msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "没有数据";
                                        handler.sendMessage(msg);
                                    } else {
                                        msg = new Message();
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "没有数据";
                                    handler.sendMessage(msg);
                                }
                            } else {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(resultObj, "msg");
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

    /**
     * Only request code 306 with result code 307 is handled; the "RESULT" string becomes the
     * search keyword.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 306 && resultCode == 307){
            String result=data.getStringExtra("RESULT");
            searchStudent(result);
        }
    }

    /**
     * Grades must load before classes, so only loadGrades starts here; loadClasses follows from
     * handler case 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exampleclass_act);
        setTitleText("选择班级");
        initViews();
        loadGrades();
    }

    /**
     * Searches students in the current year and term by keyword. For the first row found, it opens
     * MoralEducationAppraisalRegistrationAct with the student under "studentModel", a class
     * holding only its name under "classModel", and tag "xxdy". Errors are reported through
     * message 101.
     */
    public void searchStudent(String key_word){
        JSONObject cmdJsonObject = ApiRequests.buildDyRequest("getData", "student_inside");
        JSONObject conditionJsonObject = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", key_word);
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJsonObject, conditionJsonObject));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdJsonObject, conditionJsonObject).toString(), ApiRequests.currentDateTime(), sign)
                        .enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject resultObj  = new JSONObject(body);
                    Message msg;
                    if (JsonUtil.optString(resultObj, "code").equals("0")) {
                        JSONObject resultObject = JsonUtil.optJSONObject(resultObj, "results");
                        // A record_count of "0" reports a fixed message through 101 and returns
                        // before the table is parsed.
                        if (JsonUtil.optString(resultObject, "record_count").equals("0")) {
                            msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            handler.sendMessage(msg);
                            return;
                        }
                        HashMap<String, Integer> dict = ApiRequests.parseColumnIndexMap(body);
                        // 获取行数据
                        String[][] rowDataArray = ApiRequests.parseTable(dict.size(), body);
                        // Rows after the first are ignored. A null or empty table with a nonzero
                        // count opens nothing and shows no message.
                        if(rowDataArray!=null&&rowDataArray.length>0){
                            Student s = new Student();
                            s.setStudent_name(ApiRequests.getCell(dict, rowDataArray, 0, "student_name"));
                            s.setStudent_id(ApiRequests.getCell(dict, rowDataArray, 0, "student_id"));
                            // Only class_name is copied; the other Classes fields stay unset.
                            Classes c = new Classes();
                            c.setClass_name(ApiRequests.getCell(dict, rowDataArray, 0, "class_name"));

                            Intent intent = new Intent();
                            intent.setClass(SelectClassAct.this, MoralEducationAppraisalRegistrationAct.class);
                            intent.putExtra("classModel", c);
                            intent.putExtra("studentModel", s);
                            intent.putExtra("tag","xxdy");
                            startActivity(intent);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(resultObj, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
