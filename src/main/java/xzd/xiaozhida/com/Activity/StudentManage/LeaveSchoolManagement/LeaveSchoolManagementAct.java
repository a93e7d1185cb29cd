/*
 * Lets the user pick a class, grouped by grade, and scan a code to look up a student. On creation
 * it loads the grade list, and only when that returns rows does it load the user's classes. Each
 * class is filed under the grade whose grade_id equals the class's grade_no, and grades left with
 * no classes are then dropped. Network callbacks do not touch the list view; they post codes to
 * the handler, which closes the loading dialog and then chains the next load, rebuilds the list or
 * shows a toast. The camera button leads, through a permission prompt if needed, to a scanner
 * started with request 306, and its text result is searched as a student keyword.
 */
package xzd.xiaozhida.com.Activity.StudentManage.LeaveSchoolManagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ModuleClassPickerAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.JsonUtil;
import app.util.ApiRequests;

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

public class LeaveSchoolManagementAct extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the adapter and both loaders: loadGrades appends one Grade per row with an empty
     * class list, loadClasses fills those lists, and handler code 2 prunes it. It is never cleared
     * here, so each load appends to what is already there.
     */
    private final List<Grade> grades = new ArrayList<>();
    private ExpandableListView classListView;
    private ModuleClassPickerAdapter adapter;
    /**
     * Built on each camera tap made without permission; both of its buttons cancel it.
     */
    AlertDialog permissionDialog;
    /**
     * Replaced by a new dialog at the start of each load; the handler dismisses whichever one is
     * current on every message, including the toast-only codes.
     */
    LoadingDialog loadingDialog;
    /**
     * Message codes: 0 means grades arrived and classes must be fetched next, 1 an error or empty
     * result shown as a long toast, 2 classes arrived and the list is rebuilt, and 101 a scan
     * lookup error shown as a short toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismissed before every case, so for code 0 the grades dialog closes just before
            // loadClasses opens its own.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    loadClasses();
                    break;
                case 1:
                    Toast.makeText(LeaveSchoolManagementAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Removing shifts later grades down one slot, so i is stepped back to recheck
                    // the same index. For example, with [A empty, B empty, C], removing A at i=0
                    // moves B to index 0, and i-- followed by i++ checks B instead of skipping to
                    // C.
                    for (int i = 0; i < grades.size(); i++) {
                        if (grades.get(i).getmTheClass().size() == 0) {
                            grades.remove(i);
                            i--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Every remaining grade starts expanded, so its classes show without a tap.
                    for (int i = 0; i < grades.size(); i++) {
                        classListView.expandGroup(i);
                    }
                    break;
                case 101:
                    Toast.makeText(LeaveSchoolManagementAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initView() {
        classListView = findViewById(R.id.expand_list_view);
        // The adapter holds this same grades list, so changes to it appear after
        // notifyDataSetChanged.
        adapter = new ModuleClassPickerAdapter(this, grades, "离校管理");
        classListView.setAdapter(adapter);
        classListView.setGroupIndicator(null);
    }

    /**
     * Runs only from handler code 0, after the grades exist, because each class is attached to a
     * grade that is already loaded.
     */
    private void loadClasses() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        JSONObject JO_head = ApiRequests.buildCmdRequest("get_user_class");//头部
        JSONObject JO_body = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year());//身体
        // Asks for the first page of at most 100 rows; rows past that are not fetched.
        JSONObject JO_retrun = new JSONObject();
        try {
            JO_retrun.put("limit","100");
            JO_retrun.put("pageIdx","1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is computed over the assembled request. The same request is then built
        // again from the same objects as the body posted with that signature and the current time.
        String retrofitSign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(JO_head, JO_body), JO_retrun));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(JO_head, JO_body), JO_retrun).toString(), ApiRequests.currentDateTime(), retrofitSign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    // A null or non-JSON body throws here and falls to the catch, which reports
                    // the exception message as code 1.
                    JSONObject object = new JSONObject(result);
                    if (JsonUtil.optString(object, "code").equals("0")) {
                        // The map gives each column name its index. Its size is passed to
                        // parseTable as the column count, and getCell reads a named cell from row
                        // i.
                        HashMap<String, Integer> result_map = ApiRequests.parseColumnIndexMap(result);
                        int subscript = result_map.size();
                        String[][] data = ApiRequests.parseTable(subscript, result);
                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                Classes theClass = new Classes();
                                theClass.setGrade_id(ApiRequests.getCell(result_map, data, i, "grade_id"));
                                theClass.setClass_id(ApiRequests.getCell(result_map, data, i, "class_id"));
                                theClass.setClass_name(ApiRequests.getCell(result_map, data, i, "class_name"));
                                theClass.setClass_no(ApiRequests.getCell(result_map, data, i, "class_no"));
                                theClass.setGrade_no(ApiRequests.getCell(result_map, data, i, "grade_no"));
                                theClass.setType(ApiRequests.getCell(result_map, data, i, "type"));
                                theClass.setGrade_type(ApiRequests.getCell(result_map, data, i, "grade_type"));
                                theClass.setShow_tag(ApiRequests.getCell(result_map, data, i, "show_tag"));

                                // Compares each grade's grade_id with the class's grade_no. A
                                // class that matches no grade is dropped, and one that matches
                                // several grades is added to each.
                                for (int e = 0; e < grades.size(); e++) {
                                    if (grades.get(e).getGrade_id().equals(theClass.getGrade_no())) {
                                        grades.get(e).getmTheClass().add(theClass);
                                    }
                                }
                            }
                            Message msg = new Message();
                            // Zero rows means the user has no classes; this is reported with a
                            // toast instead of rebuilding the list.
                            if (data.length == 0) {
                                msg.what = 1;
                                msg.obj = "没有数据";
                            } else {
                                msg.what = 2;
                            }
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(object, "msg");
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
     * Starts the chain. The grade request carries no conditions, and only a non-empty result
     * leads, through handler code 0, to loadClasses.
     */
    private void loadGrades() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        JSONObject JO_data = new JSONObject();
        String retrofitSign = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, JO_data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildDefaultTableRequest("getData", "grade", null, JO_data).toString(), ApiRequests.currentDateTime(), retrofitSign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);
                    if (JsonUtil.optString(object, "code").equals("0")) {
                        HashMap<String, Integer> result_map = ApiRequests.parseColumnIndexMap(result);
                        int subscript = result_map.size();
                        String[][] data = ApiRequests.parseTable(subscript, result);
                        if (data != null) {
                            for (int i = 0; i < data.length; i++) {
                                Grade grade = new Grade();
                                grade.setGrade_id(ApiRequests.getCell(result_map, data, i, "grade_id"));
                                grade.setGrade_name(ApiRequests.getCell(result_map, data, i, "grade_name"));
                                // Each grade gets its own empty list, so loadClasses can add to it
                                // directly.
                                grade.setmTheClass(new ArrayList<Classes>());
                                grades.add(grade);
                            }
                            Message msg = new Message();
                            if (data.length == 0) {
                                msg.what = 1;
                                msg.obj = "没有数据";
                            } else {
                                // Code 0 triggers the class load rather than a redraw; the list is
                                // first redrawn at code 2.
                                msg.what = 0;
                            }
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(object, "msg");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leave_school_management);
        setTitleText("选择班级");

        initView();
        loadGrades();
    }

    /**
     * Positive button of the prompt: closes it and asks the system for the camera permission with
     * request code 1, which onRequestPermissionsResult checks.
     */
    private void onPermissionGranted(DialogInterface dialogInterface, int i) {
        permissionDialog.cancel();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    private void onPermissionDenied(DialogInterface dialogInterface, int i) {
        permissionDialog.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, or a first result other than 0 (the granted value), shows the
        // failure toast. Otherwise request code 1 opens the scanner with request 306, the same as
        // the direct path. Below API 23 this method only passes the result to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0 || grantResults[0] != 0) {
                Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
            } else if (requestCode == 1) {
                startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("name", "德育考核"), 306);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Searches the scanned text as a keyword within the current school year and term; every error
     * goes to handler code 101.
     */
    public void searchStudent(String tag) {
        JSONObject JO_head = ApiRequests.buildDyRequest("getData", "student_inside");
        JSONObject JO_body = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", tag);
        String retrofitSign = ApiRequests.buildSignedBody(ApiRequests.addCondition(JO_head, JO_body));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(JO_head, JO_body).toString(), ApiRequests.currentDateTime(), retrofitSign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);
                    if (JsonUtil.optString(object, "code").equals("0")) {
                        // record_count is read as a string from the results object; "0" means the
                        // code matched no student, and the invalid-code toast is shown.
                        String data_total = JsonUtil.optString(JsonUtil.optJSONObject(object, "results"), "record_count");
                        if (!data_total.equals("0")) {
                            HashMap<String, Integer> result_map = ApiRequests.parseColumnIndexMap(result);
                            int subscript = result_map.size();
                            String[][] data = ApiRequests.parseTable(subscript, result);
                            if (data != null) {
                                // Only the first row is used even if the keyword matches several
                                // students. The Classes object carries only the class name.
                                if (data.length > 0) {
                                    Student student = new Student();
                                    student.setStudent_name(ApiRequests.getCell(result_map, data, 0, "student_name"));
                                    student.setStudent_id(ApiRequests.getCell(result_map, data, 0, "student_id"));
                                    Classes classes = new Classes();
                                    classes.setClass_name(ApiRequests.getCell(result_map, data, 0, "class_name"));

                                    Intent intent = new Intent();
                                    intent.setClass(LeaveSchoolManagementAct.this, MoralEducationAppraisalRegistrationAct.class);
                                    intent.putExtra("classModel", classes);
                                    intent.putExtra("studentModel", student);
                                    intent.putExtra("tag", "xxdy");
                                    startActivity(intent);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(object, "msg");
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
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 306 with result code 307 is handled, and the scanner's text is read from
        // the RESULT extra. Any other result, such as a cancelled scan, is ignored.
        switch (requestCode) {
            case 306:
                switch (resultCode) {
                    case 307:
                        String result = data.getStringExtra("RESULT");
                        searchStudent(result);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera:
                // When the permission is already held, the scanner opens at once. Otherwise a
                // prompt explains the need first, and only its positive button sends the system
                // request.
                if (PermissionUtils.hasCameraPermission()) {
                    startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("name", "德育考核"), 306);
                } else {
                    permissionDialog = new AlertDialog
                            .Builder(this, R.style.CustomerDialog)
                            .setTitle("权限不可用")
                            .setMessage("当前操作需要使用相机，请授权校智达使用相机权限！")
                            .setPositiveButton("授权", (dialogInterface, i) -> onPermissionGranted(dialogInterface, i))
                            .setNegativeButton("取消", (dialogInterface, i) -> onPermissionDenied(dialogInterface, i))
                            .create();
                    permissionDialog.show();
                }
                break;
        }
    }
}
