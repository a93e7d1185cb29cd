/*
 * Lists the exams of one class for a term and opens the score screen for the tapped exam. The
 * class arrives either as a full Classes object, used directly, or as a bare class name and id. In
 * that second case the user's class list is fetched first to find the class's grade_no before the
 * exam query runs. Both requests share one loading dialog and report through the Handler. The
 * chosen term is passed on to the next screen unchanged.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import api.ApiPaths;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.SchoolSemester;
import xzd.xiaozhida.com.bean.ExamScore;

import app.adapter.ExamScoreAdapter;

public class ResultsQuerySelectTestAct extends BaseActivity {
    LoadingDialog loadingDialog;

    ExamScoreAdapter adapter;
    /**
     * Set from the matching class row in loadClassGrade; the same value is also copied into
     * classInfo.
     */
    String gradeNo;
    /**
     * Term from the intent; when it is null, both requests use the user's current term and year.
     */
    SchoolSemester semester;
    /**
     * Appended to by loadExams and shown through the adapter; list positions index into it.
     */
    private final List<ExamScore> scores = new ArrayList<>();
    /**
     * Either the Classes extra or one built from the class_name and class_id extras, whose
     * grade_no is filled in later by loadClassGrade.
     */
    Classes classInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mylistlayout);
        setTitleText("选择考试");

        initViews();

        classInfo = (Classes) getIntent().getSerializableExtra("classModel");
        semester = (SchoolSemester) getIntent().getSerializableExtra("schoolSemester");

        // Without a Classes extra, the grade_no needed by the exam query is unknown. The class
        // lookup therefore runs first, and its code 3 starts loadExams.
        if (classInfo == null) {
            classInfo = new Classes();
            classInfo.setClass_name((String) getIntent().getSerializableExtra("class_name"));
            classInfo.setClass_id((String) getIntent().getSerializableExtra("class_id"));

            loadClassGrade();
        } else {
            loadExams();
        }
    }

    /**
     * Code 0 shows the exams and code 3 chains the class lookup into loadExams. Codes 1 and 2 both
     * close the dialog and toast obj. Code 2 comes from loadClassGrade, and because it never
     * reaches code 3, no exams load after a failed lookup.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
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
                    String msg_text = (String) msg.obj;
                    Toast.makeText(ResultsQuerySelectTestAct.this, msg_text, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String msg_text1 = (String) msg.obj;
                    Toast.makeText(ResultsQuerySelectTestAct.this, msg_text1, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    loadExams();
                    break;
            }
        }
    };

    private void initViews() {
        ListView lvMenu =  findViewById(R.id.exList);

        adapter = new ExamScoreAdapter(this, scores);

        lvMenu.setAdapter(adapter);

        lvMenu.setOnItemClickListener(this::openExamResult);
    }

    /**
     * Builds the intent for the results screen from classInfo and the exam at the tapped position,
     * with the flags s and flaga fixed at 1. When classInfo was built from extras, this code sets
     * no grade_id on it.
     */
    private void openExamResult(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewScoreResultAt.class);

        intent.putExtra("grade_id", classInfo.getGrade_id());
        intent.putExtra("class_id",classInfo.getClass_id());
        intent.putExtra("class_name",classInfo.getClass_name());
        intent.putExtra("s","1");
        intent.putExtra("flaga", "1");
        intent.putExtra("stu_exam_id",scores.get(position).getStu_exam_id());
        intent.putExtra("stu_exam_name",scores.get(position).getStu_exam_name());
        intent.putExtra("begin_date",scores.get(position).getBegin_date());
        intent.putExtra("end_date",scores.get(position).getEnd_date());
        intent.putExtra("schoolSemester", semester);

        startActivity(intent);
    }

    /**
     * Queries exams by class id, grade_no, term and year. Term and year fall back to the user's
     * current ones when no semester was passed.
     */
    private void loadExams() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,"加载中...");
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject json_condition = ApiRequests.buildJsonPairs("class_id",classInfo.getClass_id(),"grade_no",classInfo.getGrade_no(), "school_term", semester == null?application.getUserInfo().getCur_school_term():semester.getSchool_term(), "school_year", semester == null?application.getUserInfo().getCur_school_year():semester.getSchool_year());
        JSONObject json_page = new JSONObject();
        // put declares a checked JSONException, hence the try, although the values here are fixed
        // strings.
        try {
            // Asks for page 1 with a limit of 100, both as strings. No later page is requested, so
            // only this first page is shown.
            json_page.put("limit", "100");
            json_page.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same paged request is built twice: once for the signed body and once as the string
        // sent with the current time.
        String requestBody1 = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "get_stu_exams", null, json_condition, json_page));
        Call<String> call1 =  ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildTablePageRequestWithPage("getData", "get_stu_exams", null, json_condition, json_page).toString(), ApiRequests.currentDateTime(), requestBody1);

        call1.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call1, Response<String> response1) {
                Message msg = new Message();

                try {
                    String upDs = response1.body();
                    JSONObject jsonObject = new JSONObject(upDs);
                    if (JsonUtil.optString(jsonObject ,"code").equals("0")) {
                        HashMap<String, Integer> updateMap = ApiRequests.parseColumnIndexMap(upDs);
                        String[][] updateMatrix = ApiRequests.parseTable(updateMap.size(), upDs);

                        if (updateMatrix == null) {
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                            return;
                        }

                        for (int i = 0; i < updateMatrix.length; i++) {
                            // Arguments follow the ExamScore constructor's order: id, year, grade
                            // name, term, exam number, name, begin date, end date and the hasScore
                            // flag.
                            ExamScore scoreUtil = new ExamScore(
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "stu_exam_id"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "school_year"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "grade_name"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "school_term"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "stu_exam_no"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "stu_exam_name"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "begin_date"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "end_date"),
                                    ApiRequests.getCell(updateMap, updateMatrix, i, "hasScore"));
                            scores.add(scoreUtil);
                        }

                        // Checked after the loop; zero rows add nothing and end in a no-data
                        // toast, as a null table does.
                        if (updateMatrix.length == 0) {
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                            return;
                        }

                        // Code 0 refreshes the list and closes the dialog.
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject ,"msg");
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
                // Network failures toast the throwable's message.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches the user's classes for the term to look up the grade_no of classInfo's class id. The
     * outer try catches the checked JSONException from put.
     */
    protected void loadClassGrade() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this,"加载中...");
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            JSONObject json_cmd_content = ApiRequests.buildCmdRequest(ApiPaths.USER_CLASS_LIST);
            JSONObject json_condition = new JSONObject();
            json_condition.put("school_term", semester == null?application.getUserInfo().getCur_school_term():semester.getSchool_term());
            json_condition.put("school_year", semester == null?application.getUserInfo().getCur_school_year():semester.getSchool_year());
            json_condition.put("user_id", application.getUserInfo().getUserId());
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
                            HashMap<String, Integer> classMap = ApiRequests.parseColumnIndexMap(classDs);
                            String[][] classMatrix = ApiRequests.parseTable(classMap.size(), classDs);
                            // If the table is null or no row has the class id, grade_no stays
                            // unset. Code 3 still runs loadExams with whatever grade_no classInfo
                            // holds.
                            if (classMatrix != null) {
                                // find the grade of the selected class
                                for (int i = 0; i < classMatrix.length; i++) {
                                    String classId = ApiRequests.getCell(classMap, classMatrix, i, "class_id");

                                    // The first row with a matching class_id wins; later
                                    // duplicates are ignored.
                                    if (classId.equals(classInfo.getClass_id())) {
                                        gradeNo = ApiRequests.getCell(classMap, classMatrix, i, "grade_no");
                                        classInfo.setGrade_no(gradeNo);
                                        break;
                                    }
                                }
                            }

                            msg.what = 3;
                        } else {
                            // A non-zero code toasts the server's msg through code 2 and stops
                            // before the exam load.
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(jsonObjectClass ,"msg");
                            handler.sendMessage(msg);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 2;
                        msg.obj = e.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call<String> call1, Throwable t) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
