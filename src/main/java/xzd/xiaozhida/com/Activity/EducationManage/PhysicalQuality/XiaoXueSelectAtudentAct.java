/*
 * Lets the user pick students from one class for the current term and return the picked ones to
 * the calling screen. onCreate reads the class, a tag and the already chosen students from the
 * intent, builds the list, then asks the server for up to 100 student rows. The network callback
 * turns each row into a Student, pre-checks it when its student_id matches an already chosen
 * student, and posts to the handler. The handler either redraws the list or shows a toast, and
 * closes the loading dialog in both cases. Tapping a row toggles it, select-all and invert act on
 * every row, and confirm returns the checked students as result code 1.
 */
package xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.PrimaryStudentAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality.CourseBatchFillInAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

public class XiaoXueSelectAtudentAct extends BaseActivity implements View.OnClickListener{

    /**
     * Class whose class_id filters the student query; read from the "classes" extra in onCreate.
     */
    Classes classInfo;
    /**
     * selectedStudents is replaced in onCreate by the "studentList" extra and is only read to
     * pre-check rows; students is the same list object handed to the adapter, so changes to it
     * show after a notify.
     */
    List<Student> selectedStudents=new ArrayList<>(),//已选学生列表
        students=new ArrayList<>();//正在选择学生列表
    PrimaryStudentAdapter adapter;
    LoadingDialog loadingDialog;
    /**
     * Chooses which activity class the result intent names: "文化素质" gives CourseBatchFillInAct,
     * anything else gives BatchFillInAct.
     */
    String tag;
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    // The dialog is dismissed only if it exists and is still showing, so a
                    // repeated message does nothing extra.
                    if (loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String message=(String)msg.obj;
                    Toast.makeText(XiaoXueSelectAtudentAct.this, message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void initViews() {
        TextView all_select=(TextView)findViewById(R.id.all_select);
        all_select.setOnClickListener(this);
        TextView reverse_select=(TextView)findViewById(R.id.reverse_select);
        reverse_select.setOnClickListener(this);
        RecyclerView recyclerview = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(XiaoXueSelectAtudentAct.this));
        adapter=new PrimaryStudentAdapter(students);
        recyclerview.setAdapter(adapter);
        // Flips the tapped row's flag and redraws the whole list rather than only that row.
        adapter.setListener((view, position) -> {
                if(students.get(position).isSelect()){
                    students.get(position).setSelect(false);
                }else{
                    students.get(position).setSelect(true);
                }
                adapter.notifyDataSetChanged();
            });
        TextView student_determine =(TextView)findViewById(R.id.student_determine);
        student_determine.setOnClickListener(this);
    }

    private void initData() {
        // The dialog is created once and reused if initData runs again.
        if (loadingDialog==null){
            loadingDialog=new LoadingDialog(this,"加载中...");
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        // Filters by the logged-in user's current school term and year and by the chosen class.
        JSONObject cond = ApiRequests.buildJsonPairs(
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "class_id", classInfo.getClass_id()
        );
        JSONObject jo = new JSONObject();
        try {
            // Requests only the first page with a limit of 100, so at most 100 rows are loaded.
            jo.put("limit", "100");
            jo.put("pageIdx", "1");
        } catch (Exception e) { e.printStackTrace(); }
        // The same page request is built twice: once to produce the signed body, and once as the
        // plain string passed first to postSigned together with the current time.
        String body = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage(
                "getData", "student", null, cond, jo));
        ScalarApiClient.getInstance().getApi().postSigned(
                        ApiRequests.buildTablePageRequestWithPage("getData", "student", null, cond, jo).toString(),
                ApiRequests.currentDateTime(), body)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseStr = response.body();
                            JSONObject responseObj = new JSONObject(responseStr);
                            // A "code" of "0" means success; any other code shows the server's
                            // "msg" as a toast.
                            if (JsonUtil.optString(responseObj, "code").equals("0")) {
                                // The map links column names to indexes, and parseTable gives rows
                                // of map.size() columns, so getCell can read each field by column
                                // name.
                                HashMap<String, Integer> map = ApiRequests.parseColumnIndexMap(responseStr);
                                String[][] data = ApiRequests.parseTable(map.size(), responseStr);
                                if (data != null) {
                                    for (int i = 0; i < data.length; i++) {
                                        Student student = new Student();
                                        student.setGrade_id(ApiRequests.getCell(map, data, i, "grade_id"));
                                        student.setClass_id(ApiRequests.getCell(map, data, i, "class_id"));
                                        student.setSchool_year(ApiRequests.getCell(map, data, i, "school_year"));
                                        student.setClass_name(ApiRequests.getCell(map, data, i, "class_name"));
                                        student.setClass_no(ApiRequests.getCell(map, data, i, "class_no"));
                                        student.setSeat_no(ApiRequests.getCell(map, data, i, "seat_no"));
                                        student.setStudent_id(ApiRequests.getCell(map, data, i, "student_id"));
                                        student.setSchool_no(ApiRequests.getCell(map, data, i, "school_no"));
                                        student.setStudent_name(ApiRequests.getCell(map, data, i, "student_name"));
                                        student.setUsed_name(ApiRequests.getCell(map, data, i, "used_name"));
                                        student.setName_pinyin(ApiRequests.getCell(map, data, i, "name_pinyin"));
                                        student.setSex(ApiRequests.getCell(map, data, i, "sex"));
                                        student.setBirth_day(ApiRequests.getCell(map, data, i, "birth_day"));
                                        student.setNation(ApiRequests.getCell(map, data, i, "nation"));
                                        student.setIs_live_at_school(ApiRequests.getCell(map, data, i, "is_live_at_school"));
                                        student.setBirth_place(ApiRequests.getCell(map, data, i, "birth_place"));
                                        student.setDomicile_place(ApiRequests.getCell(map, data, i, "domicile_place"));
                                        student.setIDCard(ApiRequests.getCell(map, data, i, "IDCard"));
                                        student.setHome_addr(ApiRequests.getCell(map, data, i, "home_addr"));
                                        student.setMailing_addr(ApiRequests.getCell(map, data, i, "mailing_addr"));
                                        student.setPostcode(ApiRequests.getCell(map, data, i, "postcode"));
                                        student.setEmail(ApiRequests.getCell(map, data, i, "email"));
                                        student.setEnter_school_time(ApiRequests.getCell(map, data, i, "enter_school_time"));
                                        student.setLibrary_card_no(ApiRequests.getCell(map, data, i, "library_card_no"));
                                        student.setTwo_dimensional_code(ApiRequests.getCell(map, data, i, "two_dimensional_code"));
                                        student.setBegin_date(ApiRequests.getCell(map, data, i, "begin_date"));
                                        student.setEnd_date(ApiRequests.getCell(map, data, i, "end_date"));
                                        student.setGuardian_mobile(ApiRequests.getCell(map, data, i, "guardian_mobile"));
                                        // For example, if the previous selection holds student
                                        // "s2" and rows s1, s2 and s3 arrive, only s2 starts
                                        // checked. Each row scans the whole previous selection.
                                        boolean isSelected = false;//判断此学生是否已选择
                                        for (int j = 0; j < selectedStudents.size(); j++) {
                                            if (student.getStudent_id().equals(selectedStudents.get(j).getStudent_id())) {
                                                isSelected = true;
                                                break;
                                            }
                                        }
                                        student.setSelect(isSelected);
                                        // students is the list handed to the adapter, so new rows
                                        // appear once the handler calls adapter.notifyDataSetChanged().
                                        students.add(student);
                                    }
                                    Message message = new Message();
                                    // An empty table shows "no data" instead of redrawing the
                                    // list.
                                    if (data.length == 0) {
                                        message.what = 1;
                                        message.obj = "没有数据";
                                    } else {
                                        message.what = 0;
                                    }
                                    handler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = "没有数据";
                                    handler.sendMessage(message);
                                }
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(responseObj, "msg");
                                handler.sendMessage(message);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            Message message = new Message();
                            message.what=1;
                            message.obj=e.getMessage();
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what=1;
                        message.obj=t.getMessage();
                        handler.sendMessage(message);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_atudent);

        classInfo=(Classes)getIntent().getSerializableExtra("classes");
        tag=getIntent().getStringExtra("tag");
        selectedStudents=(List<Student>) getIntent().getSerializableExtra("studentList");
        setTitleText("选择学生");
        // initViews must run before initData, because the handler's what 0 calls adapter.notifyDataSetChanged()
        // on the adapter created there.
        initViews();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.student_determine:
                // Collects the checked rows in display order.
                List<Student> studentList=new ArrayList<>();
                for(int i=0;i<students.size();i++){
                    if(students.get(i).isSelect()){
                        studentList.add(students.get(i));
                    }
                }
                // With nothing checked the screen stays open and only a toast is shown.
                if(studentList.size()==0){
                    Toast.makeText(XiaoXueSelectAtudentAct.this,"请选择学生!",Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent;
                if(tag.equals("文化素质")){
                    intent=new Intent(XiaoXueSelectAtudentAct.this,CourseBatchFillInAct.class);
                }else{
                    intent=new Intent(XiaoXueSelectAtudentAct.this,BatchFillInAct.class);
                }
                intent.putExtra("selectStudent", (Serializable) studentList);
                // The intent is delivered as this activity's result, so the class it names is not
                // started here; the caller receives the "selectStudent" list with code 1.
                XiaoXueSelectAtudentAct.this.setResult(1, intent);
                XiaoXueSelectAtudentAct.this.finish();
                break;
            case R.id.all_select:
                for (int i=0;i<students.size();i++){
                    students.get(i).setSelect(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.reverse_select:
                // Inverts each row; for example, flags [true, false, false] become [false, true,
                // true].
                for (int i=0;i<students.size();i++){
                    if(students.get(i).isSelect()){
                        students.get(i).setSelect(false);
                    }else{
                        students.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
