/*
 * Lets the user pick students of one class from a seat grid and hands the picked list back to the
 * calling screen. onCreate reads the class, a comparison detail, a type flag and a position from
 * the intent. It fills the grid either from the class's cached student list or from a network
 * query, and marks students who are already chosen. Taps toggle students in and out of
 * selectedStudents while a summary line is kept in step, and the confirm button returns the list
 * with result code 1. Results computed off the UI path reach the screen only through handler
 * messages 0, 1 and 2.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassReview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.SerializationUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.ComparisonDetail;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentSeatAdapter;

public class SelectStudentAct extends BaseFontAct {
    /**
     * Backing list of the grid adapter, filled either from the class cache or from the network
     * response; it is filled in place, never replaced, because the adapter is built on this same
     * list object.
     */
    List<Student> students = new ArrayList<>();
    List<Student> selectedStudents;//当前已经选择的学生列表
    List<Student> initialStudents;//初始已经选择的学生列表
    GridView studentGrid;
    TextView confirmButton;
    TextView selectedText;
    StudentSeatAdapter adapter;

    /**
     * Zero means a fresh pick: it starts empty, is stamped with a time and is placed after
     * initialStudents on confirm. Any other value edits the comparison's existing selection.
     */
    int type;
    LoadingDialog loadingDialog;
    Classes classInfo;
    ComparisonDetail comparisonDetail;
    /**
     * Not used here except to be passed back unchanged in the result intent.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_student_act);

        // Shown before any data work; every handler message dismisses it, including message 2
        // posted for cached data.
        loadingDialog = new LoadingDialog(SelectStudentAct.this, "加载中...");
        loadingDialog.show();

        classInfo = (Classes) getIntent().getSerializableExtra("classes");
        comparisonDetail = (ComparisonDetail) getIntent().getSerializableExtra("comparisonDetail");
        type = getIntent().getIntExtra("type", 0);
        pos = getIntent().getIntExtra("pos", 0);

        // With type != 0, selectedStudents is the comparisonDetail's own list, so toggles edit it
        // in place; with type 0 the existing list is kept aside as initialStudents and new picks
        // start empty.
        if (type != 0) {
            selectedStudents = comparisonDetail.getSelectStudent();
        } else {
            initialStudents = comparisonDetail.getSelectStudent();
            // An entry with an empty student_id at index 0 is dropped as a placeholder; an empty
            // or null list throws here and is only logged.
            try {
                if (TextUtils.isEmpty(initialStudents.get(0).getStudent_id())) {
                    initialStudents.remove(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            selectedStudents = new ArrayList<>();
        }
        // For type 0 this list is new and empty, so get(0) always throws and the catch just logs
        // it.
        try {
            if (TextUtils.isEmpty(selectedStudents.get(0).getStudent_id())) {
                selectedStudents.remove(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setTitleText(classInfo.getClass_name());

        selectedText = findViewById(R.id.text2);
        studentGrid = findViewById(R.id.student_grid);
        adapter = new StudentSeatAdapter(this, students);
        studentGrid.setAdapter(adapter);
        studentGrid.setOnItemClickListener(
                (parent, view, position, id) -> toggleStudent(parent, view, position, id));

        // Summary text, e.g. three picks A, B, C give "(已选3人)  A、B、C"; the separator is left off
        // the last name.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(已选").append(selectedStudents.size()).append("人)  ");
        for (int i = 0; i < selectedStudents.size(); i++) {
            stringBuilder.append(i != selectedStudents.size()-1 ?
                    selectedStudents.get(i).getStudent_name()+"、" :
                    selectedStudents.get(i).getStudent_name());
        }
        selectedText.setText(stringBuilder.toString());

        // A null cache sends this class through the network path, which fills the cache via
        // handler message 0.
        if (classInfo.getmStudentList() == null) {
            loadStudents(); //网络获取数据
        } else {
            students.addAll(classInfo.getmStudentList());//从缓存获取数据

            // Flags are reset first because cached students may carry select flags from an earlier
            // visit; then, for type != 0, a student is marked when its id matches any entry of
            // selectedStudents.
            if (type != 0) {
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setSelect(false);//刚进来初始化之后都是false
                    for (int j = 0; j < selectedStudents.size(); j++) {
                        if (selectedStudents.get(j).getStudent_id().equals(students.get(i).getStudent_id())) {
                            students.get(i).setSelect(true);
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setSelect(false);//刚进来初始化之后都是false
                }
            }

            // Message 2 only refreshes the grid and closes the loading dialog; sendMessage queues
            // it, so it runs after onCreate returns and the confirm button is wired.
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }

        confirmButton = findViewById(R.id.t12);
        confirmButton.setOnClickListener(view -> confirmSelection(view));
    }
    
    /**
     * Queries the class roster for the user's current school year and term, turns each returned
     * row into a Student, and reports to handler as message 0 on success or 1 with error text.
     */
    private void loadStudents() {
        JSONObject params = ApiRequests.buildDyRequest("getData", "student");
        JSONObject condition = ApiRequests.buildJsonPairs(
            "school_year", application.getUserInfo().getCur_school_year(),
            "school_term", application.getUserInfo().getCur_school_term(),
            "class_id", classInfo.getClass_id()
        );
        // The condition is added to params for the signed body and again for the first argument,
        // so both carry the same request content.
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(params, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(params, condition).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int responseCode = response.raw().code();
                    // A non-200 HTTP code becomes an error toast made of the status text followed
                    // by the code.
                    if (responseCode == 200) {
                        String stringBody = response.body();
                        JSONObject jsonObject = new JSONObject(stringBody);
                        if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                            HashMap<String, Integer> columns = ApiRequests.parseColumnIndexMap(stringBody);
                            String[][] data = ApiRequests.parseTable(columns.size(), stringBody);
                            // A null table still reaches message 0, leaving the grid empty.
                            if (data != null) {
                                for (int i = 0; i < data.length; i++) {
                                    Student student = new Student();
                                    student.setClass_id(ApiRequests.getCell(columns, data, i, "class_id"));//班级编号
                                    student.setSeat_no(ApiRequests.getCell(columns, data, i, "seat_no"));//座位编号
                                    student.setStudent_id(ApiRequests.getCell(columns, data, i, "student_id"));//学生id号
                                    student.setSchool_no(ApiRequests.getCell(columns, data, i, "school_no"));//学号
                                    student.setStudent_name(ApiRequests.getCell(columns, data, i, "student_name"));//学生姓名
                                    student.setEnter_school_time(ApiRequests.getCell(columns, data, i, "enter_school_time"));//入学时间
                                    student.setClass_name(ApiRequests.getCell(columns, data, i, "class_name"));//班级名称
                                    student.setSex(ApiRequests.getCell(columns, data, i, "sex"));//性别
                                    student.setGuardian_mobile(ApiRequests.getCell(columns, data, i, "guardian_mobile"));//监护人手机号
                                    student.setSelect(false);

                                    // Same id match as the cached path, so students already in the
                                    // comparison show up ticked.
                                    if (type != 0) {
                                        for (int j = 0; j < selectedStudents.size(); j++) {
                                            if (selectedStudents.get(j).getStudent_id().equals(student.getStudent_id())) {
                                                student.setSelect(true);
                                                break;
                                            }
                                        }
                                    }

                                    students.add(student);
                                }
                            }
                            // Message 0 refreshes the grid and stores SerializationUtil.deepCopy
                            // of students as the class cache, so a later open with this class
                            // object takes the cached path.
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = JsonUtil.optString(jsonObject, "msg");
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = response.raw().message() + responseCode;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Created when the activity object is built on the main thread, so its adapter and view
     * updates run there; after the switch, every message closes the loading dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    classInfo.setmStudentList(SerializationUtil.deepCopy(students));//加到缓存数据源中
                    break;
                case 1:
                    Toast.makeText(SelectStudentAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
            }

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Flips one grid student. Deselecting removes the first selectedStudents entry with the same
     * id, not the same object, because entries can come from the comparison detail rather than
     * from this grid; selecting appends the grid's own Student. The grid and summary line are then
     * rebuilt.
     */
    private void toggleStudent(AdapterView<?> parent, View view, int position, long id) {
        if (students.get(position).isSelect()) {
            students.get(position).setSelect(false);//取消选定
            for (int i = 0; i < selectedStudents.size(); i++) {
                if (selectedStudents.get(i).getStudent_id().equals(students.get(position).getStudent_id())) {
                    selectedStudents.remove(i);
                    break;
                }
            }
        } else {
            students.get(position).setSelect(true);//选定
            selectedStudents.add(students.get(position));
        }

        adapter.notifyDataSetChanged();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(已选").append(selectedStudents.size()).append("人)  ");
        for (int i = 0; i < selectedStudents.size(); i++) {
            stringBuilder.append(i != selectedStudents.size()-1 ?
                    selectedStudents.get(i).getStudent_name()+"、" :
                    selectedStudents.get(i).getStudent_name());
        }
        selectedText.setText(stringBuilder.toString());
    }

    /**
     * For type 0 each new pick gets the same current time (null becomes an empty string) and the
     * initial students go in front: initial [X] plus picks [A, B] returns [X, A, B]. The caller
     * receives the list and pos under result code 1.
     */
    private void confirmSelection(View view) {
        if (type == 0) {
            String datetime = DateUtils.nowDateTime();
            for (int i = 0; i < selectedStudents.size(); i++) {
                selectedStudents.get(i).setSelect_time((datetime == null ? "" : datetime));//选择时间
            }
            if (initialStudents != null) {
                selectedStudents.addAll(0, initialStudents);//初始学生列表放在最前面
            }
        }
        Intent intent = new Intent(SelectStudentAct.this, ComparisonOperationsAct.class);
        intent.putExtra("selectStudentList", (Serializable) selectedStudents);
        intent.putExtra("pos", pos);
        setResult(1, intent);
        finish();
    }
}
