/*
 * Shows the students of one class in a grid and lets the user pick one, either by tapping a cell
 * or by scanning a QR code. The pick then opens a moral-education registration screen or, for the
 * exam module, an exam-seat screen. Each network call is enqueued and reports back by posting a
 * Message to messageHandler. The handler closes the current loading dialog, then refreshes the
 * grid, shows a toast, or chains into loading students. The tag extra picks the start path, and
 * the students list is shared with the grid adapter, so grid positions index straight into it.
 */
package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery.StudentExaminationEnquiryAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.TestInformation;

import app.adapter.SeatStudentAdapter;

//德育评价-学生选择列表
public class MoralEducationAppraisalSelectStudentAct extends BaseAct implements View.OnClickListener{

    /**
     * Clickable header area wired in bindBackButton; clicking it finishes the activity.
     */
    public LinearLayout backLayout;

    /**
     * classLabel shows the current class name; the two tabs switch the grid between a five-column
     * and a four-column layout.
     */
    private TextView classLabel,firstTab,secondTab;//头部标签

    private GridView gridView;//学生布局
    /**
     * The same list instance is handed to the adapter in initViews, so rows appended in
     * loadStudents appear after notifyDataSetChanged. Grid positions index it directly. The field
     * is never reassigned, and the shown code only ever appends to it.
     */
    private List<Student> students = new ArrayList<>();//学生列表

    /**
     * Uses this activity as its click listener, so a tap lands in onClick, which checks the camera
     * permission and opens the scanner.
     */
    protected TextView scanButton;//二维码
    protected MyApplication app;
    /**
     * false for the five-column first tab, true for the four-column second tab; passed to the
     * adapter when it is built and again on each tab switch.
     */
    private boolean fourColumns;
    /**
     * The class whose students are loaded. It is set from the server reply in loadClasses or from
     * the classModel extra, and must be non-null before loadStudents reads its id.
     */
    Classes currentClass;

    SeatStudentAdapter adapter;//学生列表适配器

    /**
     * Holds the most recently shown loading dialog. Each request method that opens one overwrites
     * this field, and the handler dismisses whatever it holds when any message arrives.
     */
    LoadingDialog loadingDialog;

    /**
     * tag picks the start path in onCreate and is forwarded to the registration screen. A
     * moduleType of 学生考务 routes selections to the exam-seat lookup instead of registration.
     */
    String tag,moduleType;//德育考核传过来的值

    /**
     * Kept in a field so the two button callbacks can cancel it.
     */
    AlertDialog permissionDialog;//获取相机权限

    /**
     * Created without an explicit Looper while the activity is being constructed, so messages run
     * on that thread and can touch views and the adapter. The codes are: 0 refreshes the grid, 1
     * shows a long toast with msg.obj, 2 means a class was found and students should load, and 101
     * shows the short toast used by the scan paths.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message marks the end of a request, so the dialog is closed before acting on
            // it. For code 2, loadStudents then opens a new dialog.
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch (msg.what){
                case 0:
                    //学生布局
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(MoralEducationAppraisalSelectStudentAct.this,(String)msg.obj,Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Code 2 is sent only by loadClasses after currentClass was set, so the
                    // chained loadStudents has a class id to query.
                    classLabel.setText("当前班级 "+currentClass.getClass_name());
                    loadStudents();
                    break;
                case 101:
                    Toast.makeText(MoralEducationAppraisalSelectStudentAct.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_student);
        // Starts in five-column mode. It is set before initViews because the adapter is
        // constructed with this flag.
        fourColumns  = false;
        app = (MyApplication) getApplicationContext();
        app.addActivity(this);
        // Views and the adapter must exist before either start path below, since both write to
        // classLabel or start a request whose reply touches the adapter.
        initViews();
        tag = (String) getIntent().getSerializableExtra("tag");
        // The cast throws if the extra is not a String. In that case moduleType falls back to an
        // empty string, so later checks take the non-exam branch.
        try {
            moduleType = (String) getIntent().getSerializableExtra("mouble_type");
        }catch (Exception e){
            e.printStackTrace();
            moduleType = "";
        }
        // bjdy first looks up the logged-in teacher's class on the server and reaches loadStudents
        // through handler code 2. xxdy takes the class from the caller and loads at once. Any
        // other tag starts no request, leaving the grid empty.
        if (tag.equals("bjdy")){
            //班级德育
            loadClasses();
        }else if (tag.equals("xxdy")){
            //学校德育
            currentClass = (Classes) getIntent().getSerializableExtra("classModel");
            classLabel.setText("当前班级 "+currentClass.getClass_name());
            // No lookup is needed on this path, so the label is set and students load immediately;
            // the classModel extra must be present.
            loadStudents();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with app.addActivity in onCreate so the application's activity list drops this
        // instance.
        app.removeActivity(this);
    }

    private void initViews() {
        backLayout = findViewById(R.id.back_layout);
        scanButton = findViewById(R.id.act_scan_btn);
        classLabel = findViewById(R.id.act_class_label);
        firstTab = findViewById(R.id.first_tab);
        // Tab clicks go through lambdas to showFirstTab and showSecondTab, which switch the grid's
        // column count.
        firstTab.setOnClickListener(view -> showFirstTab(view));
        secondTab = findViewById(R.id.second_tab);
        secondTab.setOnClickListener(view -> showSecondTab(view));
        gridView = findViewById(R.id.students_grid_view);
        // The adapter keeps a reference to the students list, so later appends show after
        // notifyDataSetChanged without rebuilding the adapter.
        adapter = new SeatStudentAdapter(this,students,fourColumns);//初始化适配器
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> onStudentItemClick(parent, view, position, id));
        bindBackButton();
        scanButton.setBackgroundResource(R.drawable.scan_icon);
        // The cast just selects this activity's View.OnClickListener implementation; clicks arrive
        // in onClick.
        scanButton.setOnClickListener((View.OnClickListener) MoralEducationAppraisalSelectStudentAct.this);
    }

    //返回键
    private void bindBackButton() {
        // Routed through finishAct, the same exit the system back key uses.
        backLayout.setOnClickListener(view -> onBackClicked(view));
    }

    //选择班级
    private void loadClasses() {
        // Assigned to the shared field so the handler can close it when the reply is posted.
        loadingDialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this,"数据加载中...");
        loadingDialog.show();
        // A check_class_teacher query keyed by the current user's id; the reply lists the class
        // rows for this user.
        JSONObject body = ApiRequests.buildDyRequest("check_class_teacher","dy_jiaxiao_login");
        JSONObject cond = ApiRequests.buildSingleParam("user_id", app.getUserOrRedirect().getUserId());
        // The signature is computed over the same body-plus-condition JSON that is posted below.
        // Both calls must receive the same body and cond, or the posted text would no longer match
        // its token.
        String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, cond));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body, cond).toString(),ApiRequests.currentDateTime(),token).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A network failure becomes a code 1 message, so the dialog closes and the
                // exception text is shown.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    Message msg;
                    if (JsonUtil.optString(jsonObject,"code").equals("0")){
                        JSONArray results = JsonUtil.optJSONArray(jsonObject,"results");
                        // Each row overwrites currentClass, so with several rows the last one
                        // wins. For example, rows A, B and C leave C as the current class.
                        for (int i=0;i<results.length();i++){
                            JSONObject object = (JSONObject) results.get(i);
                            currentClass = new Classes();
                            currentClass.setClass_id(object.getString("class_id"));
                            currentClass.setClass_name(object.getString("class_name"));
                        }
                        msg = new Message();
                        // With an empty results array the loop never runs, so currentClass keeps
                        // its earlier value. Starting from null, this produces the 没有数据 toast
                        // instead of loading students.
                        if (currentClass == null){
                            msg.what = 1;
                            msg.obj = "没有数据";
                        }else {
                            msg.what = 2;
                        }
                        messageHandler.sendMessage(msg);
                    }else {
                        msg = new Message();
                        msg.what = 1;
                        // On a non-zero code, the server's msg text becomes the toast.
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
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

    //加载学生
    private void loadStudents(){
        loadingDialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this,"数据加载中...");
        loadingDialog.show();
        // The condition is the user's current school term and year plus the class id, so
        // currentClass must be set before this runs.
        JSONObject cond = ApiRequests.buildJsonPairs("school_term", app.getUserOrRedirect().getCur_school_term(),
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "class_id", currentClass.getClass_id());

        JSONObject pager = new JSONObject();
        try {
            // The pager sends limit 100 and pageIdx 1, and no later page is requested.
            pager.put("limit", "100");
            pager.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in loadClasses, the token and the posted text come from two calls with identical
        // arguments, so they must stay in step.
        String token = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "student", null, cond, pager));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildTablePageRequestWithPage("getData", "student", null, cond, pager).toString(),ApiRequests.currentDateTime(),token).enqueue(new Callback<String>() {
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
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    Message msg;
                    if (JsonUtil.optString(jsonObject,"code").equals("0")){
                        // The column map gives each field name's index within a row, so cells are
                        // read by name rather than position. Its size tells parseTable how many
                        // columns each row has.
                        HashMap<String, Integer> columnIndex = ApiRequests.parseColumnIndexMap(json);
                        String[][] parsedData = ApiRequests.parseTable(columnIndex.size(), json);
                        if (null != parsedData) {
                            for (int i = 0; i < parsedData.length; i++) {
                                // Each table row becomes one Student, with every field read by
                                // column name through getCell.
                                Student student = new Student();
                                student.setGrade_id(ApiRequests.getCell(columnIndex,parsedData,i,"grade_id"));
                                student.setClass_id(ApiRequests.getCell(columnIndex,parsedData,i,"class_id"));
                                student.setSchool_year(ApiRequests.getCell(columnIndex,parsedData,i,"school_year"));
                                student.setClass_name(ApiRequests.getCell(columnIndex,parsedData,i,"class_name"));
                                student.setClass_no(ApiRequests.getCell(columnIndex,parsedData,i,"class_no"));
                                student.setSeat_no(ApiRequests.getCell(columnIndex,parsedData,i,"seat_no"));
                                student.setStudent_id(ApiRequests.getCell(columnIndex,parsedData,i,"student_id"));
                                student.setSchool_no(ApiRequests.getCell(columnIndex,parsedData,i,"school_no"));
                                student.setStudent_name(ApiRequests.getCell(columnIndex,parsedData,i,"student_name"));
                                student.setUsed_name(ApiRequests.getCell(columnIndex,parsedData,i,"used_name"));
                                student.setName_pinyin(ApiRequests.getCell(columnIndex,parsedData,i,"name_pinyin"));
                                student.setSex(ApiRequests.getCell(columnIndex,parsedData,i,"sex"));
                                student.setBirth_day(ApiRequests.getCell(columnIndex,parsedData,i,"birth_day"));
                                student.setNation(ApiRequests.getCell(columnIndex,parsedData,i,"nation"));
                                student.setIs_live_at_school(ApiRequests.getCell(columnIndex,parsedData,i,"is_live_at_school"));
                                student.setBirth_place(ApiRequests.getCell(columnIndex,parsedData,i,"birth_place"));
                                student.setDomicile_place(ApiRequests.getCell(columnIndex,parsedData,i,"domicile_place"));
                                student.setIDCard(ApiRequests.getCell(columnIndex,parsedData,i,"IDCard"));
                                student.setHome_addr(ApiRequests.getCell(columnIndex,parsedData,i,"home_addr"));
                                student.setMailing_addr(ApiRequests.getCell(columnIndex,parsedData,i,"mailing_addr"));
                                student.setPostcode(ApiRequests.getCell(columnIndex,parsedData,i,"postcode"));
                                student.setEmail(ApiRequests.getCell(columnIndex,parsedData,i,"email"));
                                student.setEnter_school_time(ApiRequests.getCell(columnIndex,parsedData,i,"enter_school_time"));
                                student.setLibrary_card_no(ApiRequests.getCell(columnIndex,parsedData,i,"library_card_no"));
                                student.setTwo_dimensional_code(ApiRequests.getCell(columnIndex,parsedData,i,"two_dimensional_code"));
                                student.setBegin_date(ApiRequests.getCell(columnIndex,parsedData,i,"begin_date"));
                                student.setEnd_date(ApiRequests.getCell(columnIndex,parsedData,i,"end_date"));
                                student.setGuardian_mobile(ApiRequests.getCell(columnIndex,parsedData,i,"guardian_mobile"));
                                // Rows are appended to the shared list, which this method does not
                                // clear first.
                                students.add(student);
                            }
                            // A parsed but empty table is reported as 没有数据. Otherwise code 0
                            // redraws the grid from the now-filled list.
                            if (parsedData.length == 0){
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                messageHandler.sendMessage(msg);
                            }else{
                                msg = new Message();
                                msg.what = 0;
                                messageHandler.sendMessage(msg);
                            }
                        }
                        else {
                            // A null table, meaning nothing was parsed, is reported the same way
                            // as an empty one.
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }
                    }else{
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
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

    //查询学生的二维码
    public void searchStudent(String twoDimensionalCode){
        // loadExamSeats opens no dialog of its own, so on success it dismisses this one.
        loadingDialog = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this,"数据加载中...");
        loadingDialog.show();
        // Looks up a student by the scanned code, sent as key_word together with the current
        // school year and term.
        JSONObject body = ApiRequests.buildDyRequest("getData","student_inside");
        JSONObject cond = ApiRequests.buildJsonPairs("school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term(),
                "key_word", twoDimensionalCode);
        String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, cond));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body, cond).toString(),ApiRequests.currentDateTime(),token).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                // The scan paths use code 101, a short toast, where the list paths use code 1.
                msg.what = 101;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    Message msg;
                    if (JsonUtil.optString(jsonObject,"code").equals("0")){
                        JSONObject results = JsonUtil.optJSONObject(jsonObject,"results");
                        String recordCount = JsonUtil.optString(results,"record_count");
                        // record_count is compared as a string; exactly "0" means no match and is
                        // shown as an invalid QR code.
                        if (!recordCount.equals("0")){
                            HashMap<String, Integer> columnIndex = ApiRequests.parseColumnIndexMap(json);
                            String[][] parsedData = ApiRequests.parseTable(columnIndex.size(), json);
                            if (null != parsedData && parsedData.length > 0) {
                                // Only the first matching row is used. In the exam module, its
                                // school_no feeds a second request; otherwise the registration
                                // screen opens straight away.
                                if (moduleType.equals("学生考务")){
                                    //考务选择学生
                                    String school_no = ApiRequests.getCell(columnIndex,parsedData,0,"school_no");
                                    loadExamSeats(school_no);
                                }else {
                                    //德育考核选择学生
                                    Student student = new Student();
                                    student.setStudent_name(ApiRequests.getCell(columnIndex,parsedData,0,"student_name"));
                                    student.setStudent_id(ApiRequests.getCell(columnIndex,parsedData,0,"student_id"));

                                    Classes classes = new Classes();
                                    classes.setClass_name(ApiRequests.getCell(columnIndex,parsedData,0,"class_name"));
                                    Intent intent = new Intent();
                                    intent.setClass(MoralEducationAppraisalSelectStudentAct.this,MoralEducationAppraisalRegistrationAct.class);
                                    intent.putExtra("classModel", classes);
                                    intent.putExtra("studentModel", student);
                                    intent.putExtra("tag",tag);
                                    // No handler message is sent on this path, so the dialog is
                                    // dismissed here directly.
                                    startActivity(intent);
                                    if (loadingDialog != null && loadingDialog.isShowing()){
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        }else {
                            msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            messageHandler.sendMessage(msg);
                        }
                    }else{
                        msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    //加载考务考试列表
    public void loadExamSeats(String studentNO){
        JSONObject body = ApiRequests.buildDyRequest("getData", "get_seat_layout_kaoshi_stu");
        // Queried by school number alone; each row of the reply is turned into one TestInformation
        // below.
        JSONObject cond = ApiRequests.buildSingleParam("school_no",studentNO);
        String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, cond));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body, cond).toString(),ApiRequests.currentDateTime(),token).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jsonObject = new JSONObject(json);
                    Message msg;
                    if (JsonUtil.optString(jsonObject,"code").equals("0")){
                        JSONObject results = JsonUtil.optJSONObject(jsonObject,"results");
                        String recordCount = JsonUtil.optString(results,"record_count");
                        if (!recordCount.equals("0")){
                            HashMap<String, Integer> columnIndex = ApiRequests.parseColumnIndexMap(json);
                            String[][] parsedData = ApiRequests.parseTable(columnIndex.size(), json);
                            // Student details come from row 0 only, while every row adds one
                            // TestInformation. For example, three rows give one student with a
                            // list of three entries.
                            if (null != parsedData && parsedData.length > 0) {
                                Student student = new Student();
                                student.setStudent_name(ApiRequests.getCell(columnIndex,parsedData,0,"student_name"));
                                student.setStudent_id(ApiRequests.getCell(columnIndex,parsedData,0,"student_id"));
                                student.setSchool_no(ApiRequests.getCell(columnIndex,parsedData,0,"school_no"));
                                student.setClass_name(ApiRequests.getCell(columnIndex,parsedData,0,"class_name"));
                                List<TestInformation> testInformationList = new ArrayList<>();
                                for (int i=0;i<parsedData.length;i++){
                                    TestInformation testInformation = new TestInformation();
                                    testInformation.setSeat_layout_name(ApiRequests.getCell(columnIndex,parsedData,i,"seat_layout_name"));
                                    testInformation.setKaoshi_name(ApiRequests.getCell(columnIndex,parsedData,i,"kaoshi_name"));
                                    testInformation.setExam_place(ApiRequests.getCell(columnIndex,parsedData,i,"exam_place"));
                                    testInformation.setKaoshi_seat_no(ApiRequests.getCell(columnIndex,parsedData,i,"kaoshi_seat_no"));
                                    testInformation.setExam_admission_no(ApiRequests.getCell(columnIndex,parsedData,i,"exam_admission_no"));
                                    testInformationList.add(testInformation);
                                }
                                student.setTest_information_list(testInformationList);

                                // The student, with its exam list attached, is passed as a whole
                                // to StudentExaminationEnquiryAct.
                                Intent intent = new Intent();
                                intent.setClass(MoralEducationAppraisalSelectStudentAct.this, StudentExaminationEnquiryAct.class);
                                intent.putExtra("student", student);
                                startActivity(intent);
                                // Success sends no handler message, so the loading dialog is
                                // closed here. The isShowing check makes this a no-op when none is
                                // showing.
                                if (loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                        else {
                            msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            messageHandler.sendMessage(msg);
                        }
                    }else{
                        msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    //第一个tab
    private void showFirstTab(View v) {
        // A short loading dialog covers the layout switch and is closed one second later from a
        // background thread.
        final LoadingDialog ld_dialog_1 = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this, "加载中...");
        ld_dialog_1.show();

        fourColumns  = false;
        firstTab.setBackgroundResource(R.drawable.tab_first_clicked);
        firstTab.setTextColor(getResources().getColor(R.color.white));
        secondTab.setBackgroundResource(R.drawable.tab_second);
        secondTab.setTextColor(getResources().getColor(R.color.message_text_color_default));
        // First tab: five columns, with the adapter's mode set to false to match fourColumns.
        gridView.setNumColumns(5);
        adapter.setSelectMode(fourColumns);

        new Thread(() -> dismissFirstTabDialog(ld_dialog_1)).start();
    }
    /**
     * Runs on the worker thread started by showFirstTab: it waits one second, then dismisses the
     * dialog. If interrupted during the wait, the dismiss is skipped.
     */
    private static void dismissFirstTabDialog(LoadingDialog ld_dialog_1){
        try {
            Thread.sleep(1000);
            ld_dialog_1.dismiss();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //第二个tab
    private void showSecondTab(View v) {
        final LoadingDialog ld_dialog_2 = new LoadingDialog(MoralEducationAppraisalSelectStudentAct.this, "加载中...");
        ld_dialog_2.show();

        fourColumns = true;
        secondTab.setBackgroundResource(R.drawable.tab_second_clicked);
        secondTab.setTextColor(getResources().getColor(R.color.white));
        firstTab.setBackgroundResource(R.drawable.tab_first);
        firstTab.setTextColor(getResources().getColor(R.color.message_text_color_default));
        // Second tab: four columns, with the mode flag set to true; otherwise it mirrors
        // showFirstTab.
        gridView.setNumColumns(4);
        adapter.setSelectMode(fourColumns);

        new Thread(() -> dismissSecondTabDialog(ld_dialog_2)).start();
    }
    /**
     * The same one-second delayed dismiss as dismissFirstTabDialog, for the second tab's dialog.
     */
    private static void dismissSecondTabDialog(LoadingDialog ld_dialog_2){
        try {
            Thread.sleep(1000);
            ld_dialog_2.dismiss();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single exit used by both the system back key and the header back area.
     */
    public void finishAct(){
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports touch events as not handled by the activity itself.
        return false;
    }
    @Override
    public void onBackPressed() {
        finishAct();
    }

    private void onBackClicked(View v) {
        finishAct();
    }

    private void onStudentItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same students list the adapter shows. In the exam module, the
        // tapped student's school number goes to loadExamSeats; otherwise the whole Student and
        // the tag go to the registration screen, with no classModel extra, unlike the scan path.
        if (moduleType.equals("学生考务")){
            loadExamSeats(students.get(position).getSchool_no());
        }else {
            Intent intent = new Intent();
            intent.setClass(MoralEducationAppraisalSelectStudentAct.this, MoralEducationAppraisalRegistrationAct.class);
            intent.putExtra("studentModel", students.get(position));
            intent.putExtra("tag",tag);
            startActivity(intent);
        }
    }

    //动态申请调用相机权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Below API 23 nothing happens here. Only the first grant result is checked, because only
        // the camera permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MoralEducationAppraisalSelectStudentAct.this, "权限获取失败!", Toast.LENGTH_SHORT).show();
            } else {
                // Request code 1 matches the one used in onPermissionGranted. On grant, the
                // scanner opens exactly as in onClick, under the same code 306 that
                // onActivityResult checks.
                if (requestCode == 1){
                    Intent intent;
                    if (moduleType.equals("学生考务")){
                        intent = new Intent(MoralEducationAppraisalSelectStudentAct.this, CaptureActivity.class);
                        intent.putExtra("name", "学生考务");
                    }else {
                        intent = new Intent(MoralEducationAppraisalSelectStudentAct.this, CaptureActivity.class);
                        intent.putExtra("name", "班级德育考核");
                    }
                    startActivityForResult(intent,306);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 动态获取调用相机权限
     *
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_scan_btn) {
            // Without camera access a prompt is shown first; the system request itself starts only
            // from its 授权 button.
            boolean isCameraAllowed = PermissionUtils.hasCameraPermission();//校验管理调用相机权限
            if (!isCameraAllowed) {
                // 弹框提示
                permissionDialog = new AlertDialog.Builder(MoralEducationAppraisalSelectStudentAct.this, R.style.MyHintDialog)
                        .setTitle("权限不可用")
                        .setMessage("当前操作需要使用相机，请授权启明星使用相机权限！")
                        .setPositiveButton("授权", (dialog, which) -> onPermissionGranted(dialog, which))
                        .setNegativeButton("取消", (dialog, which) -> onPermissionCancelled(dialog, which))
                        .create();
                permissionDialog.show();
            } else {
                Intent intent;
                // The name extra passed to CaptureActivity depends on the module, exam or
                // moral-education check, and the result is awaited under request code 306.
                if (moduleType.equals("学生考务")){
                    intent = new Intent(MoralEducationAppraisalSelectStudentAct.this, CaptureActivity.class);
                    intent.putExtra("name", "学生考务");
                }else {
                    intent = new Intent(MoralEducationAppraisalSelectStudentAct.this, CaptureActivity.class);
                    intent.putExtra("name", "班级德育考核");
                }
                startActivityForResult(intent,306);
            }
        }
    }

    //取消调用相机权限
    private void onPermissionCancelled(DialogInterface dialog, int which) {
        // Cancelling only closes the prompt; no permission is requested and the scanner does not
        // open.
        permissionDialog.cancel();
    }

    //开始调用相机权限
    private void onPermissionGranted(DialogInterface dialog, int which) {
        // Closes the prompt, then asks for CAMERA under request code 1, which
        // onRequestPermissionsResult expects.
        permissionDialog.cancel();
        ActivityCompat.requestPermissions(MoralEducationAppraisalSelectStudentAct.this,
                new String[]{Manifest.permission.CAMERA}, 1);
    }

    //接收扫码返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request code 306 and result code 307 must match; any other result, such as a scan
        // closed without a code, is ignored. The scanned text arrives in the RESULT extra and is
        // searched as a student code.
        if (requestCode == 306 && resultCode == 307) {
            String scanResult = data.getStringExtra("RESULT");
            searchStudent(scanResult);
        }
    }
}
