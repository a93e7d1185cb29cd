/*
 * Lets the user browse their classes grouped by grade for student exam affairs, or scan a
 * student's QR code to look up that student's exam seat details. On start, onCreate builds the
 * list and calls loadGrades; its success posts message 0, whose handler calls loadClasses, which
 * files each class under its grade and posts message 2 to refresh the list. The scan path runs
 * from onClick through an optional camera permission request to CaptureActivity, then to
 * onActivityResult, searchStudent and openStudentEnquiry, and ends by opening
 * StudentExaminationEnquiryAct. Every network callback reports outcomes by sending a Message to
 * the shared handler, which closes the current loadingDialog before acting on the message.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.TestInformation;

import app.adapter.ModuleClassPickerAdapter;

public class SelectExaminationClassAct extends BaseActivity implements View.OnClickListener {
    /**
     * Shared between the loaders and the adapter: loadGrades appends one Grade per row, each with
     * an empty class list, and loadClasses appends into those lists. The same list instance is
     * handed to the adapter in initExpandableList, which is why refreshing the adapter is enough
     * to show new data.
     */
    private final List<Grade> grades = new ArrayList<>();
    /**
     * Replaced by each request method that shows a spinner, so the handler and openStudentEnquiry
     * can only dismiss the most recently created one.
     */
    LoadingDialog loadingDialog;
    private ModuleClassPickerAdapter adapter;
    /**
     * Built in onClick when the camera permission is missing, and cancelled by whichever of its
     * two buttons is pressed.
     */
    AlertDialog permissionDialog;
    private ExpandableListView expandableListView;
    /**
     * Message codes: 0 means grades are loaded and classes should follow, 1 is a long toast for
     * load errors or empty data, 2 means classes are attached and the list must redraw, and 101 is
     * a short toast for scan lookup errors.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Runs before the switch so every outcome, success or failure, closes the spinner; for
            // code 0, loadClasses opens a new one right away.
            if(loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            switch (msg.what){
                case 0:
                    // Classes are loaded only after grades exist, because loadClasses can only
                    // attach a class to a Grade already in the list.
                    loadClasses();
                    break;
                case 1:
                    String result=(String) msg.obj;
                    Toast.makeText(SelectExaminationClassAct.this, result, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    // Expands every group so all classes are visible without tapping each grade
                    // header.
                    for(int i = 0; i < grades.size(); i++){
                        expandableListView.expandGroup(i);
                    }
                    break;
                case 101:
                    String result_msg = (String) msg.obj;
                    Toast.makeText(SelectExaminationClassAct.this, result_msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Its signature matches DialogInterface.OnClickListener so it can be passed as a method
     * reference to the negative button.
     */
    private void cancelPermissionDialog(DialogInterface dialog, int which) {
        permissionDialog.cancel();
    }

    private void initExpandableList() {
        expandableListView = findViewById(R.id.expandable_grades);
        // The label passed here is the same string sent as the "name" extra to CaptureActivity.
        adapter = new ModuleClassPickerAdapter(this, grades,"学生考务");
        expandableListView.setAdapter(adapter);
        // A null indicator removes the default expand arrow from the group rows.
        expandableListView.setGroupIndicator(null);
    }

    /**
     * Requests the current user's classes for the current school year and term, and places each
     * returned class row under the grade whose grade_id equals the row's grade_no.
     */
    private void loadClasses() {
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();

        JSONObject condition = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject search_condition = ApiRequests.buildJsonPairs(
                "user_id",application.getUserInfo().getUserId(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "school_year",application.getUserInfo().getCur_school_year()
        );
        // Only the first page of up to 100 rows is asked for; any rows beyond that are never
        // requested. Both values are sent as strings.
        JSONObject page = new JSONObject();
        try {
            page.put("limit", "100");
            page.put("pageIdx", "1");
        } catch (Exception e){ e.printStackTrace();}
        String data = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(condition, search_condition), page));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(condition, search_condition), page).toString(),ApiRequests.currentDateTime(), data).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call2, Response<String> response) {
                try{
                    String body= response.body();
                    JSONObject rst=new JSONObject(body);

                    // A code of "0" is success; any other code shows the server's msg text through
                    // handler case 1.
                    if(JsonUtil.optString(rst, "code").equals("0")){

                        HashMap<String, Integer> columnMap= ApiRequests.parseColumnIndexMap(body);
                        String[][] items=ApiRequests.parseTable(columnMap.size(), body);
                        if(items!=null)
                        {
                            for(int i=0; i<items.length; i++){
                                Classes classes = new Classes();
                                classes.setGrade_id(ApiRequests.getCell(columnMap, items, i, "grade_id"));
                                classes.setClass_id(ApiRequests.getCell(columnMap, items, i, "class_id"));
                                classes.setClass_name(ApiRequests.getCell(columnMap, items, i, "class_name"));
                                classes.setClass_no(ApiRequests.getCell(columnMap, items, i, "class_no"));
                                classes.setGrade_no(ApiRequests.getCell(columnMap, items, i, "grade_no"));
                                classes.setGrade_type(ApiRequests.getCell(columnMap, items, i, "grade_type"));
                                // Example: a row with grade_no "3" is added to the Grade whose
                                // grade_id is "3". A row whose grade_no matches no grade is
                                // dropped without notice, and a row matching several grades is
                                // added to each of them.
                                for(int k=0;k<grades.size();k++){
                                    Grade g=grades.get(k);

                                    if(g.getGrade_id().equals(classes.getGrade_no())){
                                        g.getmTheClass().add(classes);
                                    }
                                }
                            }
                            Message msg = new Message();
                            // A non-empty table leads to case 2 even if none of its rows matched a
                            // grade; only an empty table shows the no-data toast.
                            if(items.length==0){
                                msg.what = 1;
                                msg.obj = "没有数据";
                            }else{
                                msg.what = 2;
                            }
                            handler.sendMessage(msg);
                        }
                        else{
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(rst, "msg");
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception e) {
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
     * Fetches the whole grade table using an empty condition. Because grades is appended to and
     * never cleared, this has to run once per activity instance, as onCreate does.
     */
    private void loadGrades() {
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();
        JSONObject search_condition = new JSONObject();
        String data=ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, search_condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildDefaultTableRequest("getData", "grade", null, search_condition).toString(),ApiRequests.currentDateTime(), data).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call2, Response<String> response) {
                try{
                    String body= response.body();
                    JSONObject rst=new JSONObject(body);
                    if(JsonUtil.optString(rst, "code").equals("0")){
                        HashMap<String, Integer> columnMap= ApiRequests.parseColumnIndexMap(body);
                        String[][] items=ApiRequests.parseTable(columnMap.size(), body);
                        if(items!=null)
                        {
                            for(int i=0; i<items.length; i++){
                                Grade grade=new Grade();
                                grade.setGrade_id(ApiRequests.getCell(columnMap, items, i, "grade_id"));
                                grade.setGrade_name(ApiRequests.getCell(columnMap, items, i, "grade_name"));
                                // Every grade starts with an empty list so loadClasses can call
                                // add on it without a null check.
                                grade.setmTheClass(new ArrayList<Classes>());
                                grades.add(grade);
                            }
                            Message msg = new Message();
                            if(items.length==0){
                                msg.what = 1;
                                msg.obj = "没有数据";
                            }else{
                                // Code 0 chains to loadClasses through the handler rather than
                                // calling it from this callback.
                                msg.what = 0;
                            }
                            handler.sendMessage(msg);
                        }
                        else{
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(rst, "msg");
                        handler.sendMessage(msg);
                    }
                }catch (Exception e) {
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
     * Positive button of the permission dialog. Request code 1 is the value
     * onRequestPermissionsResult checks for.
     */
    private void confirmCameraPermission(DialogInterface dialog, int which) {
        permissionDialog.cancel();
        ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Looks up a student in the current year and term by the scanned text. A zero record_count
     * shows the invalid QR code toast. Otherwise the first row's school_no is passed to
     * openStudentEnquiry, and the spinner opened here stays up until that call finishes.
     */
    public void searchStudent(String key_word)
    {
        loadingDialog= new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();

        JSONObject condition = ApiRequests.buildDyRequest("getData","student_inside");
        JSONObject search_condition = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "key_word",key_word
        );

        String data=ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, search_condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, search_condition).toString(),ApiRequests.currentDateTime(), data).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call2, Response<String> response) {
                try{
                    String body= response.body();
                    JSONObject rst=new JSONObject(body);
                    if(JsonUtil.optString(rst, "code").equals("0")){
                        // record_count is read as a string, so the check compares against "0"
                        // rather than the number.
                        JSONObject results = JsonUtil.optJSONObject(rst, "results");
                        String record_count = JsonUtil.optString(results, "record_count");
                        if(record_count.equals("0")){
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            handler.sendMessage(msg);
                            return;
                        }
                        HashMap<String, Integer> columnMap= ApiRequests.parseColumnIndexMap(body);
                        String[][] items=ApiRequests.parseTable(columnMap.size(), body);
                        if(items!=null && items.length > 0){
                            // Only the first matching row is used, and the school_no taken from
                            // the server row is forwarded rather than the raw scanned text.
                            String school_no = ApiRequests.getCell(columnMap, items, 0, "school_no");
                            openStudentEnquiry(school_no);
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(rst, "msg");
                        handler.sendMessage(msg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Request code 306 is the one used to launch CaptureActivity, and result code 307 marks a
     * successful scan carrying the decoded text under "RESULT". Any other code leaves the screen
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 306: {
                if(resultCode == 307) {
                    String school_no = data.getStringExtra("RESULT");
                    searchStudent(school_no);
                }
            }
            // The break sits after the case block's closing brace but still ends case 306.
            break;
        }
    }

    /**
     * The header action view is the only view registered to this listener. With camera permission
     * the scanner opens at once; without it, a dialog explains the need and offers to request it.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.tvBaseAction: {
                if(PermissionUtils.hasCameraPermission()){
                    startActivityForResult(new Intent(SelectExaminationClassAct.this, CaptureActivity.class).putExtra("name","学生考务"), 306);
                }
                else{
                    permissionDialog = new AlertDialog.Builder(this,R.style.progress_dialog)
                            .setTitle("权限不可用")
                            .setMessage("当前操作需要使用相机，请授权校智达使用相机权限！")
                            .setPositiveButton("授权", this::confirmCameraPermission)
                            .setNegativeButton("取消", this::cancelPermissionDialog)
                            .create();
                    permissionDialog.show();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout has to be set before initExpandableList looks up the list view, and the
        // adapter has to exist before loadGrades starts, because handler case 2 calls
        // notifyDataSetChanged on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_grades);
        setTitleText("选择班级");
        // actionView is inherited from BaseActivity; here it becomes a QR-code button that starts
        // the scan path.
        actionView.setBackgroundResource(R.drawable.qrcode);
        actionView.setOnClickListener(this);
        initExpandableList();
        loadGrades();
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Case 1 matches the request code sent in confirmCameraPermission. Below Android M this
        // branch does nothing, since permissions there are granted at install time.
        switch (requestCode) {
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // An empty grantResults, as when the request is interrupted, counts as a
                    // refusal. A grant opens the scanner with the same request code and extra that
                    // onClick uses.
                    if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                        startActivityForResult(new Intent(SelectExaminationClassAct.this, CaptureActivity.class).putExtra("name","学生考务"), 306);
                    }else{
                        Toast.makeText(this,"权限获取失败!",Toast.LENGTH_SHORT).show();
                    }
                }
        }
        // Called for every request code, including ones not handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fetches a student's exam seat rows by school_no, where each row describes one exam. Name,
     * id, school number and class are taken from the first row, and every row becomes one
     * TestInformation. The assembled Student is passed as an extra to
     * StudentExaminationEnquiryAct. No spinner is created here; it reuses the one opened by
     * searchStudent.
     */
    public void openStudentEnquiry(String school_no){
        JSONObject condition = ApiRequests.buildDyRequest("getData", "get_seat_layout_kaoshi_stu");
        JSONObject search_condition = ApiRequests.buildJsonPairs(
                "school_no",school_no
        );
        String data=ApiRequests.buildSignedBody(ApiRequests.addCondition(condition, search_condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(condition, search_condition).toString(),ApiRequests.currentDateTime(), data).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call2, Response<String> response) {
                try{
                    String body= response.body();
                    JSONObject rst=new JSONObject(body);
                    if(JsonUtil.optString(rst, "code").equals("0")){
                        JSONObject results = JsonUtil.optJSONObject(rst, "results");
                        String record_count = JsonUtil.optString(results, "record_count");
                        // A zero count means the student has no seat layout rows, and it is
                        // reported with the same invalid QR code message used by searchStudent.
                        if(record_count.equals("0")){
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            handler.sendMessage(msg);
                            return;
                        }
                        HashMap<String, Integer> columnMap= ApiRequests.parseColumnIndexMap(body);
                        String[][] items=ApiRequests.parseTable(columnMap.size(), body);
                        if(items!=null && items.length > 0){
                            Student student = new Student();
                            student.setStudent_name(ApiRequests.getCell(columnMap, items, 0, "student_name"));
                            student.setStudent_id(ApiRequests.getCell(columnMap, items, 0, "student_id"));
                            student.setSchool_no(ApiRequests.getCell(columnMap, items, 0, "school_no"));
                            student.setClass_name(ApiRequests.getCell(columnMap, items, 0, "class_name"));
                            List<TestInformation> test_information_list = new ArrayList<>();
                            for(int i = 0; i < items.length; i++){
                                TestInformation testInformation = new TestInformation();
                                testInformation.setSeat_layout_name(ApiRequests.getCell(columnMap, items, i, "seat_layout_name"));
                                testInformation.setKaoshi_name(ApiRequests.getCell(columnMap, items, i, "kaoshi_name"));
                                testInformation.setExam_place(ApiRequests.getCell(columnMap, items, i, "exam_place"));
                                testInformation.setKaoshi_seat_no(ApiRequests.getCell(columnMap, items, i, "kaoshi_seat_no"));
                                testInformation.setExam_admission_no(ApiRequests.getCell(columnMap, items, i, "exam_admission_no"));
                                test_information_list.add(testInformation);
                            }
                            student.setTest_information_list(test_information_list);
                            // Passing student through putExtra requires Student to be a
                            // Serializable or Parcelable type.
                            Intent intent=new Intent();
                            intent.setClass(SelectExaminationClassAct.this, StudentExaminationEnquiryAct.class);
                            intent.putExtra("student",student);
                            startActivity(intent);
                            // The success path does not go through the handler, so it must close
                            // the spinner itself once the next screen is started.
                            if(loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(rst, "msg");
                        handler.sendMessage(msg);
                    }
                }catch (Exception e) {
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
