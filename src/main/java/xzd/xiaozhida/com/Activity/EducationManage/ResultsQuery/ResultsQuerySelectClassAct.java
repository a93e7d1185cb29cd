/*
 * Lets the user pick a class for results lookup by loading three lists in a fixed chain: the term
 * list, then the grade table, then the user's classes for the chosen term. The Handler starts each
 * step when the previous response arrives. Classes are attached to the grade whose grade_id equals
 * the class's grade_no, and the grades list feeds an expandable list with one group per grade. One
 * LoadingDialog is shown at the start of the chain and stays up until the class step succeeds or
 * any step reports an error. Choosing another term in the picker reloads only the classes and
 * keeps the loaded grades.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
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

import app.dialog.SemesterPickerDialog;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.SchoolSemester;

import app.adapter.ResultsQueryGradeAdapter;

public class ResultsQuerySelectClassAct extends BaseActivity {

    /**
     * Shared by the adapter and the network callbacks. loadGrades appends to it, and loadClasses
     * empties and refills each grade's class list in place, so the adapter sees the changes after
     * notifyDataSetChanged.
     */
    private final List<Grade> grades = new ArrayList<>();

    private ExpandableListView gradeList;
    ResultsQueryGradeAdapter adapter;

    LoadingDialog loadingDialog;

    /**
     * Created on the first click with the semesters list, then reused.
     */
    SemesterPickerDialog semesterPicker;
    /**
     * Term used for the class query and handed to the adapter. It is set to the first entry when
     * the term list arrives and stays null when the list is empty, so loadClasses then falls back
     * to the user's current term and year.
     */
    SchoolSemester selectedSemester;
    /**
     * Filled by loadSemesters; if parsing throws partway, it keeps the terms parsed before the
     * error.
     */
    List<SchoolSemester> semesters = new ArrayList<>();
    LinearLayout semesterLayout;
    LinearLayout semesterSelector;
    TextView semesterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expend_list_layout);
        setTitleText("选择班级");

        initViews();

        loadSemesters();
    }

    /**
     * Message codes are 5 for terms loaded, 0 for grades loaded, 2 for classes loaded, and 1 for
     * an error with its text in obj. Codes 5 and 0 start the next request without closing the
     * loading dialog, so it stays up across the whole chain.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadClasses();
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String msg_text = (String) msg.obj;
                    Toast.makeText(ResultsQuerySelectClassAct.this, msg_text, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Hands the chosen term to the adapter, then expands every grade group so all
                    // classes show without tapping.
                    adapter.setSchoolSemester(selectedSemester);
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < grades.size(); i++) {
                        gradeList.expandGroup(i);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    break;
                case 5:
                    // An empty term list hides the term bar and leaves selectedSemester null. The
                    // grade load runs either way, since every outcome of loadSemesters, errors
                    // included, arrives here as code 5.
                    if (semesters.size() > 0) {
                        semesterLayout.setVisibility(View.VISIBLE);

                        // The first term in the server's order becomes the default.
                        selectedSemester = semesters.get(0);
                        semesterText.setText(selectedSemester.getSchool_term_text());
                    } else {
                        semesterLayout.setVisibility(View.GONE);
                    }

                    loadGrades();

                    break;
            }
        }
    };

    /**
     * Reloads classes only when the picked term's id differs from the current one, so picking the
     * same term again sends no request. It reads the current term's id, so it relies on case 5
     * having set selectedSemester.
     */
    private void selectSemester(SchoolSemester selectedSemester) {
        if (!this.selectedSemester.getSchool_term_id().equals(selectedSemester.getSchool_term_id())) {
            this.selectedSemester = selectedSemester;
            semesterText.setText(selectedSemester.getSchool_term_text());

            loadClasses();
        }
    }

    private void initViews() {
        semesterLayout = findViewById(R.id.semester_layout);
        semesterSelector = findViewById(R.id.semester_selector);
        semesterSelector.setOnClickListener(this::showSemesterPicker);
        semesterText = findViewById(R.id.semester_tv);

        gradeList = findViewById(R.id.exList);

        adapter = new ResultsQueryGradeAdapter(this,grades);

        gradeList.setAdapter(adapter);
        // A null indicator removes the default expand arrow from the group rows.
        gradeList.setGroupIndicator(null);
    }

    /**
     * The dialog shares the semesters list, so it shows whatever loadSemesters has added by the
     * first click. The listener is set again on every click, and a pick goes to selectSemester.
     */
    private void showSemesterPicker(View v) {
        if (semesterPicker == null) {
            semesterPicker = new SemesterPickerDialog(this, semesters);
        }

        if (!semesterPicker.isShowing()) {
            semesterPicker.show();
        }

        semesterPicker.setListener(semester -> selectSemester(semester));
    }

    private void loadClasses() {
        // The dialog is created once and reused by all three loads. It is shown only if it is not
        // already up, so chained calls don't stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,"加载中...");
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Each grade's class list is emptied and the list redrawn before the request. Classes of
        // the previous term are therefore not shown while the new ones load, and a failed load
        // leaves the groups empty.
        for (int i = 0; i < grades.size(); i++) {
            grades.get(i).getmTheClass().clear();
        }

        adapter.notifyDataSetChanged();

        JSONObject json_cmd_content = ApiRequests.buildCmdRequest("get_user_class");
        // Classes are limited to the logged-in user and the selected term and year; without a
        // semester, the user's current term and year are used.
        JSONObject json_condition = ApiRequests.buildJsonPairs("user_id",application.getUserInfo().getUserId(),"school_term", selectedSemester == null?application.getUserInfo().getCur_school_term():selectedSemester.getSchool_term(), "school_year", selectedSemester == null?application.getUserInfo().getCur_school_year():selectedSemester.getSchool_year());
        // The signed body and the request string come from the same command and condition.
        // addCondition is called again to build the string passed with the current time.
        String requestBody1 = ApiRequests.buildSignedBody(ApiRequests.addCondition(json_cmd_content, json_condition));
        Call<String> call1 =  ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json_cmd_content, json_condition).toString(), ApiRequests.currentDateTime(), requestBody1);

        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call1, Response<String> response1) {
                Message msg = new Message();

                try {
                    String classDs = response1.body();
                    JSONObject jsonObjectClass = new JSONObject(classDs);
                    if (JsonUtil.optString(jsonObjectClass ,"code").equals("0")) {
                        // The response is read as a table: parseColumnIndexMap maps column names
                        // to indexes, and parseTable returns rows of that width. A null table is
                        // reported as no data.
                        HashMap<String, Integer> classMap = ApiRequests.parseColumnIndexMap(classDs);
                        String[][] classMatrix = ApiRequests.parseTable(classMap.size(), classDs);
                        if (classMatrix == null) {
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                            return;
                        }

                        // Each row becomes a Classes object added to every grade whose grade_id
                        // equals the row's grade_no, and a row matching no grade is dropped. For
                        // example, a class with grade_no 7 goes under the grade with grade_id 7.
                        for (int j = 0; j < classMatrix.length; j++) {
                            Classes aClass = new Classes();
                            aClass.setGrade_id(ApiRequests.getCell(classMap, classMatrix, j, "grade_id"));
                            aClass.setClass_id(ApiRequests.getCell(classMap, classMatrix, j, "class_id"));
                            aClass.setClass_name(ApiRequests.getCell(classMap, classMatrix, j, "class_name"));
                            aClass.setClass_no(ApiRequests.getCell(classMap, classMatrix, j, "class_no"));
                            aClass.setGrade_no(ApiRequests.getCell(classMap, classMatrix, j, "grade_no"));
                            aClass.setGrade_type(ApiRequests.getCell(classMap, classMatrix, j, "grade_type"));

                            for (int k = 0; k < grades.size(); k++) {
                                if (grades.get(k).getGrade_id().equals(aClass.getGrade_no())) {
                                    grades.get(k).getmTheClass().add(aClass);
                                }
                            }
                        }

                        // Checked after the loop, which adds nothing for zero rows, so an empty
                        // table ends in the same no-data toast as a null one.
                        if (classMatrix.length == 0) {
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                            return;
                        }

                        // Code 2 refreshes and expands the list; the message is sent once, after
                        // the try block.
                        msg.what = 2;
                    } else {
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObjectClass ,"msg");
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a malformed body, ends as an error
                    // toast carrying the exception message.
                    e.printStackTrace();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call1, Throwable t) {
                // Network failures also go to code 1 with the throwable's message.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Loads the whole grade table with an empty condition and appends one Grade per row. It runs
     * only from handler case 5, which is reached once per screen, so grades is not cleared first.
     */
    private void loadGrades() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,"加载中...");
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject json_condition = new JSONObject();
        String requestBody1 = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, json_condition));
        Call<String> call1 =  ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildDefaultTableRequest("getData", "grade", null, json_condition).toString(), ApiRequests.currentDateTime(), requestBody1);

        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call1, Response<String> response1) {
                Message msg = new Message();

                try {
                    String grds = response1.body();
                    JSONObject jsonObjectGrade = new JSONObject(grds);
                    if (JsonUtil.optString(jsonObjectGrade ,"code").equals("0")) {
                        HashMap<String, Integer> gradeMap = ApiRequests.parseColumnIndexMap(grds);
                        String[][] gradeMatrix = ApiRequests.parseTable(gradeMap.size(), grds);

                        if (gradeMatrix == null) {
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                            return;
                        }

                        for (int i = 0; i < gradeMatrix.length; i++) {
                            Grade grade = new Grade();
                            grade.setGrade_id(ApiRequests.getCell(gradeMap, gradeMatrix, i, "grade_id"));
                            grade.setGrade_name(ApiRequests.getCell(gradeMap, gradeMatrix, i, "grade_name"));

                            // The empty list must exist before loadClasses, which clears and fills
                            // it.
                            grade.setmTheClass(new ArrayList<>());

                            grades.add(grade);
                        }

                        if (gradeMatrix.length == 0) {
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                            return;
                        }

                        // Code 0 chains to loadClasses while the loading dialog stays up.
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObjectGrade ,"msg");
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call1, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the school year and term list with no condition. Every outcome sends code 5, so the
     * grade load always follows and no error is shown here. That includes a non-zero code, an
     * exception or a network failure.
     */
    private void loadSemesters() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,"加载中...");
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject json_cmd_content = ApiRequests.buildCmdRequest("get_school_year_term_list");
        JSONObject params_condition = new JSONObject();
        String requestBody0 = ApiRequests.buildSignedBody(ApiRequests.addCondition(json_cmd_content, params_condition));
        Call<String> call0 =  ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json_cmd_content, params_condition).toString(), ApiRequests.currentDateTime(), requestBody0);

        call0.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call0, Response<String> response0) {
                Message msg = new Message();

                try {
                    String responseJson = response0.body();
                    JSONObject responseObj = new JSONObject(responseJson);
                    // A non-zero code just leaves semesters empty.
                    if (JsonUtil.optString(responseObj ,"code").equals("0")) {
                        // Each result object becomes a SchoolSemester with its term, term id,
                        // display text and year.
                        JSONArray results = JsonUtil.optJSONArray(responseObj, "results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject r = results.getJSONObject(i);
                            SchoolSemester semester = new SchoolSemester();
                            semester.setSchool_term(JsonUtil.optString(r, "school_term"));
                            semester.setSchool_term_id(JsonUtil.optString(r, "school_term_id"));
                            semester.setSchool_term_text(JsonUtil.optString(r, "school_term_text"));
                            semester.setSchool_year(JsonUtil.optString(r, "school_year"));

                            semesters.add(semester);
                        }
                    }

                    msg.what = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 5;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call0, Throwable t0) {
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
    }
}
