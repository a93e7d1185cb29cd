/*
 * Shows the current user's primary-school classes grouped by grade, and lets a scanned QR code
 * open a student's moral-education registration. onCreate calls loadGrades, whose callback fills
 * gradeList and posts message 0. The handler then calls loadClasses, which attaches classes to
 * grades and posts 2 so the list is pruned and expanded. Every network callback reports to the UI
 * through the handler, and failures always post 1 or 101. The camera button starts the scanner
 * with request code 306; a 307 result runs handleScanResult, which looks up the student and opens
 * the registration screen.
 */
package xzd.xiaozhida.com.Activity.StudentManage.RoutineAssessmentQuery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ModuleClassPickerAdapter;
import app.dialog.PermissionSettingsDialog;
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
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Student;

//日常表现查询
public class RegularEvaluationClassAct extends BaseActivity implements View.OnClickListener {

    private ExpandableListView expandableListView;
    private ModuleClassPickerAdapter adapter;  //年级班级适配器
    /**
     * The same list instance is handed to the adapter and filled in place by the callbacks, so it
     * must never be reassigned or the adapter would keep showing the old list.
     */
    private List<Grade> gradeList = new ArrayList<>();  //年级列表
    /**
     * Reassigned by each load method; the handler dismisses whichever dialog is current. It is
     * first set by loadGrades in onCreate, so it is non-null before any message can arrive.
     */
    LoadingDialog loadingDialog;   //Loading
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs before the switch, so every outcome, success or error, hides the spinner.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                // Classes are requested only after grades exist, because loadClasses attaches each
                // class to a grade already in gradeList.
                case 0:  //年级加载成功，请求班级
                    loadClasses();
                    break;
                case 1: //失败
                    Toast toast = Toast.makeText(RegularEvaluationClassAct.this, (String) msg.obj, Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 2:  //班级加载成功,加载
                    // Drops grades left without classes; the i-- re-checks the element that
                    // shifted into slot i. Example: [A(0), B(0), C(2)] gives i=0, A removed, i
                    // back to 0, B removed, i back to 0, C kept.
                    for (int i = 0; i < gradeList.size(); i++) {
                        if (gradeList.get(i).getmTheClass().size() == 0) {
                            gradeList.remove(i);
                            i--;
                        }
                    }
                    // The adapter is notified before expandGroup so the view knows the pruned
                    // group count when the groups are expanded by index.
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < gradeList.size(); i++) {
                        expandableListView.expandGroup(i);  //全部展开
                    }
                    break;
                // Scan lookups report here with a short toast; the long toast in case 1 is for
                // list loading errors.
                case 101:  //扫描二维码后
                    Toast toast1 = Toast.makeText(RegularEvaluationClassAct.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    toast1.show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's right image is handled; any other view id falls through.
            case R.id.ll_right_image:
                if (PermissionUtils.hasCameraPermission()) {
                    //扫描二维码
                    Intent intent = new Intent(RegularEvaluationClassAct.this, CaptureActivity.class);
                    // Request code 306 must match the check in onActivityResult, or the scan
                    // result is ignored.
                    intent.putExtra("name", "德育考核");
                    startActivityForResult(intent, 306);
                } else {
                    //无相机权限，请到应用程序权限管理开启权限
                    PermissionSettingsDialog dialog = new PermissionSettingsDialog(RegularEvaluationClassAct.this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
                    dialog.show();
                    // The first button sends the user to the system settings page for this app;
                    // the second only closes the dialog.
                    dialog.setFirstListener(() -> {
                        openAppSettings();
                    });
                    dialog.setSecondListener(() -> {
                        dialog.dismiss();
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_evaluation_class_act);
        setTitleText("日常表现查询");
        // initViews must run before loadGrades because the handler uses adapter and
        // expandableListView when results arrive.
        initViews();
        loadGrades();  //请求年级列表
    }

    //初始化
    private void initViews() {
        expandableListView = (ExpandableListView) findViewById(R.id.eplv);
        // The adapter receives gradeList itself, not a copy, so later changes to the list show
        // after notifyDataSetChanged.
        adapter = new ModuleClassPickerAdapter(RegularEvaluationClassAct.this, gradeList, "日常表现查询");
        expandableListView.setAdapter(adapter);
        // Passing null removes the default expand and collapse arrow from group rows.
        expandableListView.setGroupIndicator(null);
    }


    /**
     * 请求班级
     */
    private void loadClasses() {
        //数据加载中
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // Asks get_user_class for the logged-in user's classes in the current school year and
        // term, both read from the application's user info.
        JSONObject cmd = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject condition = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(), "school_term",
                application.getUserInfo().getCur_school_term(), "school_year", application.getUserInfo().getCur_school_year());
        JSONObject page = new JSONObject();
        try {
            // A single page of at most 100 rows is requested; any further classes are not fetched.
            page.put("limit", "100");
            page.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same cmd and condition objects are combined twice: once into the signed body, once
        // as the plain request string passed with the current time.
        String jsonData = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(cmd, condition), page).toString(), ApiRequests.currentDateTime(), jsonData).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message msg;
                try {

                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        // The response is read as a table: column names map to indexes, parseTable
                        // returns rows of that width, and getCell reads a cell by row and column
                        // name.
                        HashMap<String, Integer> colsMap = ApiRequests.parseColumnIndexMap(body);
                        String[][] arr = ApiRequests.parseTable(colsMap.size(), body);
                        if (arr != null) {
                            for (int i = 0; i < arr.length; i++) {
                                // Only rows whose grade_type is "xiaoxue" become classes; all
                                // other rows are skipped.
                                if (ApiRequests.getCell(colsMap, arr, i, "grade_type").equals("xiaoxue")) {
                                    Classes model = new Classes();
                                    model.setGrade_id(ApiRequests.getCell(colsMap, arr, i, "grade_id")); //年级ID
                                    model.setClass_id(ApiRequests.getCell(colsMap, arr, i, "class_id")); // 班级ID
                                    model.setClass_name(ApiRequests.getCell(colsMap, arr, i, "class_name")); //班级名称
                                    model.setClass_no(ApiRequests.getCell(colsMap, arr, i, "class_no")); //班级no
                                    model.setGrade_no(ApiRequests.getCell(colsMap, arr, i, "grade_no")); //年级no
                                    model.setType(ApiRequests.getCell(colsMap, arr, i, "type"));
                                    model.setGrade_type(ApiRequests.getCell(colsMap, arr, i, "grade_type"));// 年级类型
                                    model.setShow_tag(ApiRequests.getCell(colsMap, arr, i, "show_tag")); // 标志
                                    // A class's grade_no is compared with each grade's grade_id,
                                    // not with its grade_id field. It is added to every grade that
                                    // matches; a class with no matching grade is dropped.
                                    for (int j = 0; j < gradeList.size(); j++) {
                                        if (gradeList.get(j).getGrade_id().equals(model.getGrade_no())) {
                                            gradeList.get(j).getmTheClass().add(model); //添加班级
                                        }
                                    }
                                }
                            }
                            // An empty table reports "没有数据". A non-empty table whose rows were all
                            // filtered out still posts 2, and the handler then removes every
                            // grade, leaving the list empty.
                            if (arr.length == 0) {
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
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = new Message();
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
     * 请求年级
     */
    private void loadGrades() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // The empty condition object adds no filter to the grade table query.
        JSONObject conditions = new JSONObject();
        String jsonData = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, conditions));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildDefaultTableRequest("getData", "grade", null, conditions).toString(), ApiRequests.currentDateTime(), jsonData).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message msg;
                try {

                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        HashMap<String, Integer> colsMap = ApiRequests.parseColumnIndexMap(body);
                        String[][] arr = ApiRequests.parseTable(colsMap.size(), body);
                        if (arr != null) {
                            // Each row becomes a Grade with an empty class list, so loadClasses
                            // can add to it without null checks.
                            for (int i = 0; i < arr.length; i++) {
                                Grade model = new Grade();
                                model.setGrade_id(ApiRequests.getCell(colsMap, arr, i, "grade_id")); //年级ID
                                model.setGrade_name(ApiRequests.getCell(colsMap, arr, i, "grade_name")); //年级名称
                                model.setmTheClass(new ArrayList<Classes>());
                                // Rows are appended without clearing the list first, so this
                                // method relies on being called once per activity instance, from
                                // onCreate.
                                gradeList.add(model);
                            }
                            if (arr.length == 0) {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                // A non-empty result posts 0, which starts the class request; an
                                // empty one stops the chain with an error toast.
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
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = new Message();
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
     * 跳转到设置页
     */
    private void openAppSettings() {
        PermissionUtils.openAppSettings(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scanner result with code 307 is handled; in that case the intent is expected to
        // carry the decoded text as "RESULT".
        if (requestCode == 306 && resultCode == 307) {
            String result = data.getStringExtra("RESULT");
            handleScanResult(result);
        }
    }

    /**
     * 根据二维码获取信息
     */
    public void handleScanResult(String result) {
        // The scanned text is sent as key_word to the student_inside query for the current year
        // and term. No loading dialog is shown for this request.
        JSONObject cmd = ApiRequests.buildDyRequest("getData", "student_inside");
        JSONObject conditions = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", result);
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, conditions));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, conditions).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Message msg;
                try {
                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        // A record_count of "0" in results means the code matched no student, so
                        // "无效的二维码" is reported.
                        if (!JsonUtil.optString(JsonUtil.optJSONObject(jsonObject, "results"), "record_count").equals("0")) {
                            HashMap<String, Integer> colsMap = ApiRequests.parseColumnIndexMap(body);
                            String[][] arr = ApiRequests.parseTable(colsMap.size(), body);
                            if (arr != null) {
                                // Only the first row is used. An empty table with a non-zero count
                                // does nothing and posts no message.
                                if (arr.length > 0) {
                                    Student studentModel = new Student();
                                    studentModel.setStudent_name(ApiRequests.getCell(colsMap, arr, 0, "student_name"));
                                    studentModel.setStudent_id(ApiRequests.getCell(colsMap, arr, 0, "student_id"));
                                    // The class model carries only class_name; the student model
                                    // carries only name and id.
                                    Classes classModel = new Classes();
                                    classModel.setClass_name(ApiRequests.getCell(colsMap, arr, 0, "class_name"));
                                    Intent intent = new Intent();
                                    intent.setClass(RegularEvaluationClassAct.this, MoralEducationAppraisalRegistrationAct.class);
                                    intent.putExtra("classModel", classModel);
                                    intent.putExtra("studentModel", studentModel);
                                    // The "xxdy" tag is sent along to the registration screen with
                                    // the two models.
                                    intent.putExtra("tag", "xxdy");
                                    startActivity(intent);
                                }
                            }
                        } else {
                            msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            handler.sendMessage(msg);
                        }
                    } else {
                        // A non-zero code shows the server's msg text through the scan error case.
                        msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures for the lookup are printed, then shown as a short toast via
                // code 101.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
