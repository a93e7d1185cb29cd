/*
 * Lets the user pick a class, grouped under its grade in an expandable list, and can also look a
 * student up by keyword. onCreate calls loadGrades, which fills grades with empty class lists. The
 * handler's message 0 then calls loadClasses, which files each returned class under the grade
 * whose grade_id equals the class's grade_no. Message 2 drops grades that got no classes,
 * refreshes the adapter and expands every group. A result from another screen, matched by request
 * and result codes, passes its RESULT text to searchStudent, which opens the registration screen
 * for the first student found.
 */
package xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ModuleClassPickerAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalRegistrationAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Student;

public class SelectClassAct extends BaseActivity {
    LoadingDialog loadingDialog;
    private ExpandableListView classListView;
    /**
     * Shared with the adapter: loads and pruning change this list in place, and the adapter sees
     * them after notifyDataSetChanged.
     */
    private List<Grade> grades = new ArrayList<>();
    private ModuleClassPickerAdapter gradeClassAdapter;

    private void initViews() {
        classListView = (ExpandableListView) findViewById(R.id.elv_share);
        // The adapter gets the grades list itself plus a fixed label string.
        gradeClassAdapter = new ModuleClassPickerAdapter(this, grades, "文化素质");
        classListView.setAdapter(gradeClassAdapter);
        //不显示默认的箭头
        classListView.setGroupIndicator(null);
    }

    /**
     * Second step, called from handler message 0 after the grades exist. Classes whose grade_no
     * matches no grade_id are dropped.
     */
    private void loadClasses() {
        // Replaces any earlier dialog. In the normal flow the handler has already dismissed the
        // one shown by loadGrades before calling this.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // 请求参数
        JSONObject req = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject condObj = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year()
        );
        // Paging fields are sent as strings: a limit of "100" and page index "1".
        JSONObject pageInfo = new JSONObject();
        try {
            pageInfo.put("limit", "100");
            pageInfo.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed over the request built from the condition and paging objects.
        // The posted body is built again from the same objects.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(req, condObj), pageInfo));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addPage(ApiRequests.addCondition(req, condObj), pageInfo).toString(),
                ApiRequests.currentDateTime(),
                sign
               );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();
                    JSONObject respObj = new JSONObject(responseBody);
                    String code = JsonUtil.optString(respObj, "code");
                    Message msg;
                    if (code.equals("0")) {
                        // 成功
                        HashMap<String, Integer> index = ApiRequests.parseColumnIndexMap(responseBody);
                        String[][] table = ApiRequests.parseTable(index.size(), responseBody);

                        if (table != null) {
                            // 有数据
                            for (int i = 0; i < table.length; i++) {
                                String grade_type=ApiRequests.getCell(index, table, i, "grade_type");
                                // Only rows whose grade_type equals "xiaoxue" become classes;
                                // other rows are skipped.
                                if (grade_type.equals("xiaoxue")){
                                    Classes classes = new Classes();
                                    classes.setGrade_id(ApiRequests.getCell(index, table, i, "grade_id"));
                                    classes.setClass_id(ApiRequests.getCell(index, table, i, "class_id"));
                                    classes.setClass_name(ApiRequests.getCell(index, table, i, "class_name"));
                                    classes.setClass_no(ApiRequests.getCell(index, table, i, "class_no"));
                                    classes.setGrade_no(ApiRequests.getCell(index, table, i, "grade_no"));
                                    classes.setType(ApiRequests.getCell(index, table, i, "type"));
                                    classes.setGrade_type(ApiRequests.getCell(index, table, i, "grade_type"));
                                    classes.setShow_tag(ApiRequests.getCell(index, table, i, "show_tag"));
                                    // Every grade is checked, so a class is added to each grade
                                    // whose grade_id equals its grade_no, not just the first.
                                    for (int j = 0; j < grades.size(); j++) {
                                        if (grades.get(j).getGrade_id().equals(
                                                classes.getGrade_no())) {
                                            grades.get(j).getmTheClass().add(classes);
                                        }
                                    }
                                }

                            }
                        }
                        // A null table and an empty table both end in the same message 1 with a
                        // fixed text. The grade list is then not pruned or expanded.
                        if (table == null) {
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        } else if (table.length == 0) {
                            // 没有数据
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        } else {
                            // 老师查询数据成功
                            msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(respObj,"msg");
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * First step of the chain, run once from onCreate. It appends to grades without clearing, so
     * it relies on being called only once.
     */
    private void loadGrades() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // The grade table is requested with an empty params object and a null third argument.
        JSONObject params = new JSONObject();
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, params));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildDefaultTableRequest("getData", "grade", null, params).toString(),
                ApiRequests.currentDateTime(),
                sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();
                    JSONObject respObj = new JSONObject(responseBody);
                    String code = JsonUtil.optString(respObj, "code");

                    Message msg;
                    if (code.equals("0")) {
                        // 成功
                        HashMap<String, Integer> index = ApiRequests.parseColumnIndexMap(responseBody);
                        String[][] table = ApiRequests.parseTable(index.size(), responseBody);
                        if (table != null) {
                            // 有数据
                            for (int i = 0; i < table.length; i++) {
                                Grade grade = new Grade();
                                grade.setGrade_id(ApiRequests.getCell(index, table, i, "grade_id"));
                                grade.setGrade_name(ApiRequests.getCell(index, table, i, "grade_name"));
                                // Each grade starts with an empty class list so loadClasses can
                                // add to it and the handler can tell which grades stayed empty.
                                grade.setmTheClass(new ArrayList<Classes>());
                                grades.add(grade);
                            }
                        }
                        if (table == null) {
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        } else if (table.length == 0) {
                            // 没有数据
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        } else {
                            // Message 0 only when at least one grade row exists; the handler then
                            // starts loadClasses.
                            msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(respObj,"msg");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair triggers a search. data is read without a null
        // check.
        if (requestCode == 306 && resultCode == 307) {
            String result = data.getStringExtra("RESULT");
            searchStudent(result);
        }
    }

    /**
     * Every message first hides the current dialog, then acts. 0 starts loadClasses, 1 and 101
     * toast obj (long and short), and 2 finishes the class list.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String message = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    // 查询年级列表数据成功
                    loadClasses();
                    break;
                case 1:
                    Toast.makeText(SelectClassAct.this, message, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Removes grades with no classes. After a removal, m is decremented so the
                    // same index is checked again. Example: [G1(2), G2(0), G3(0), G4(1)] removes
                    // G2 and then G3, which has moved into slot 1, leaving [G1, G4].
                    int m = 0;
                    while (m < grades.size()) {
                        if (grades.get(m).getmTheClass().size() == 0) {
                            grades.remove(m);
                            m--;
                        }
                        m++;
                    }
                    gradeClassAdapter.notifyDataSetChanged();
                    // Groups are expanded only after notifyDataSetChanged, so the indexes match
                    // the pruned list.
                    int n = 0;
                    while (n < grades.size()) {
                        classListView.expandGroup(n);
                        n++;
                    }
                    break;
                // Code 101 is used only by searchStudent, for its failures.
                case 101:
                    // 查询学号某个学生异常
                    Toast.makeText(SelectClassAct.this, message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        setTitleText("选择班级");

        initViews();

        // Only the grades request starts here; the classes follow through the handler once grades
        // succeed.
        loadGrades();
    }

    // 搜索某个学生
    public void searchStudent(String keyword) {
        // Searches current-year, current-term students by keyword without showing a loading
        // dialog. Only the first row of a match is used.
        JSONObject params = ApiRequests.buildDyRequest("getData", "student_inside");

        JSONObject cond = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", keyword

        );

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(params, cond));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params, cond).toString(),
                ApiRequests.currentDateTime(),
                sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();
                    JSONObject respObj = new JSONObject(responseBody);
                    String code = JsonUtil.optString(respObj, "code");
                    Message msg;
                    if (code.equals("0")) {
                        JSONObject results = JsonUtil.optJSONObject(respObj, "results");
                        String recordCount = JsonUtil.optString(results, "record_count");
                        // A record_count of "0" is reported through message 101 with a fixed text
                        // instead of opening a screen.
                        if (!recordCount.equals("0")) {
                            HashMap<String, Integer> index = ApiRequests.parseColumnIndexMap(responseBody);
                            String[][] table = ApiRequests.parseTable(index.size(), responseBody);

                            // If record_count is non-zero but the parsed table is empty or null,
                            // nothing is shown and no message is sent.
                            if (table != null && table.length > 0) {
                                Student student = new Student();
                                student.setStudent_name(ApiRequests.getCell(index, table, 0, "student_name"));
                                student.setStudent_id(ApiRequests.getCell(index, table, 0, "student_id"));
                                // The class passed on carries only its name; no ids are set.
                                Classes classes = new Classes();
                                classes.setClass_name(ApiRequests.getCell(index, table, 0, "class_name"));
                                Intent intent = new Intent();
                                intent.setClass(SelectClassAct.this, MoralEducationAppraisalRegistrationAct.class);
                                intent.putExtra("classModel", classes);
                                intent.putExtra("studentModel", student);
                                // Passes a fixed tag string to the registration screen along with
                                // the class and student.
                                intent.putExtra("tag", "xxdy");
                                startActivity(intent);
                            }
                        } else {
                            msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(respObj,"msg");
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures go through message 101 like other search errors, so the user
                // gets a short toast with the exception text.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
