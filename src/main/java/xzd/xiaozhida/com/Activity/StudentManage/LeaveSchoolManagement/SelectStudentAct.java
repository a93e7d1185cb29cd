/*
 * Shows the students of one class, passed in as a Serializable "classModel" extra, in a
 * three-column grid where each student can be selected. The only selection state is each Student's
 * select flag inside the shared students list, and every action that changes it recounts the
 * selection and updates the count label. From the selected students the user either enters a
 * reason and then an estimated time in two dialogs, one after the other, and moves on to
 * SelectTeacherAct, or goes straight to SendMessageAct. Load results come back through the
 * handler, which closes the loading dialog and then either refreshes the grid or shows a toast.
 */
package xzd.xiaozhida.com.Activity.StudentManage.LeaveSchoolManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.LoadingDialog;
import app.dialog.ReasonDialog;
import app.adapter.StudentRecyclerAdapter;
import app.http.ScalarApiClient;
import app.util.JsonUtil;
import app.util.ApiRequests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

public class SelectStudentAct extends BaseActivity implements View.OnClickListener {

    /**
     * Shows how many students are selected; rewritten after each selection change.
     */
    TextView selectedCountView;
    StudentRecyclerAdapter studentAdapter;
    LoadingDialog loadingDialog;
    /**
     * Read from the intent in onCreate before initViews, which uses its name for the title;
     * loadStudents later uses its id.
     */
    Classes selectedClass;
    /**
     * Code 0 means students were added and the grid refreshes; code 1 carries an error or
     * empty-result text for a long toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    studentAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(SelectStudentAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    /**
     * Backs the adapter. loadStudents appends to it without clearing it, and the flags on its
     * items are the only record of which students are selected.
     */
    private List<Student> students = new ArrayList<>();
    /**
     * Filled in turn by the two dialogs: the first sets reason and the second sets estimatedTime,
     * and both are then sent to the teacher screen.
     */
    String reason = "";
    String estimatedTime = "";

    @SuppressLint("SetTextI18n")
    private void initViews() {
        setTitleText(selectedClass.getClass_name());
        selectedCountView = findViewById(R.id.tv_note);
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Three columns per row. Change animations are turned off next, so a tapped item does not
        // flash when it alone is redrawn.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(studentAdapter = new StudentRecyclerAdapter(this, students));
        studentAdapter.setOnItemClickListener((v, position) -> {
            toggleStudent(v, position);
        });
        findViewById(R.id.tv_leave_school).setOnClickListener(this);
        findViewById(R.id.tv_give_information).setOnClickListener(this);
    }

    private void loadStudents() {
        // The dialog is reused and shown only if it is not already showing, so calling this again
        // does not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject JO_data = ApiRequests.buildJsonPairs("school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "class_id", selectedClass.getClass_id());
        JSONObject JO_return = new JSONObject();
        try {
            // Only the first page of up to 100 students is requested.
            JO_return.put("limit","100");
            JO_return.put("pageIdx","1");
        } catch (Exception e) {

            e.printStackTrace();
        }
        String retrofitSign = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "student", null, JO_data, JO_return));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildTablePageRequestWithPage("getData", "student", null, JO_data, JO_return).toString(), ApiRequests.currentDateTime(), retrofitSign).enqueue(new Callback<String>() {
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
                                Student student = new Student();
                                student.setStudent_id(ApiRequests.getCell(result_map, data, i, "student_id"));
                                student.setStudent_name(ApiRequests.getCell(result_map, data, i, "student_name"));
                                // Every loaded student starts unselected, so nothing counts as
                                // selected until the user taps.
                                student.setSelect(false);
                                students.add(student);
                            }
                            // Students are added before this check, so an empty class adds nothing
                            // and gets a toast instead of a refresh.
                            if (data.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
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
     * Flips one student, then counts all selected students from scratch rather than keeping a
     * running total. For example, with 2 of 5 selected, tapping an unselected student gives a
     * count of 3. Only the tapped item is redrawn.
     */
    private void toggleStudent(View v, int position) {
        students.get(position).setSelect(!students.get(position).isSelect());
        List<Student> selectStudents = new ArrayList<>(); //已选中学生列表
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).isSelect()) {
                selectStudents.add(students.get(i));
            }
        }
        selectedCountView.setText("已选中当前" + selectStudents.size() + "项");
        studentAdapter.notifyItemChanged(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {
        switch (v.getId()) {
            // Selects every student, so the count is simply the list size.
            case R.id.tv_all: {
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setSelect(true);
                }
                selectedCountView.setText("已选中当前" + students.size() + "项");
                studentAdapter.notifyItemRangeChanged(0, students.size());
            }
            break;
            // Inverts each flag rather than selecting all: with 2 of 5 selected, the other 3 end
            // up selected and the label shows 3.
            case R.id.tv_select_all: {
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setSelect(!students.get(i).isSelect());
                }
                List<Student> selectStudents = new ArrayList<>(); //已选中学生列表
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).isSelect()) {
                        selectStudents.add(students.get(i));
                    }
                }
                selectedCountView.setText("已选中当前" + selectStudents.size() + "项");
                studentAdapter.notifyItemRangeChanged(0, students.size());
            }
            break;
            case R.id.tv_leave_school: { //推迟
                List<Student> selectStudents = new ArrayList<>(); //已选中学生列表
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).isSelect()) {
                        selectStudents.add(students.get(i));
                    }
                }
                // With nothing selected, a toast asks the user to choose students and no dialog
                // opens.
                if (selectStudents.size() > 0) {
                    ReasonDialog reasonDialog = new ReasonDialog(this, "留校事由");
                    reasonDialog.show();
                    // The reason dialog's callback opens the time dialog. The list passed on is
                    // the selection taken at this tap, not any later change.
                    reasonDialog.setListener((reason) -> {
                        askLeaveReason(selectStudents, reason);
                    });
                } else {
                    Toast.makeText(this, "请选择学生!", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.tv_give_information: { //推送
                // Declared as an ArrayList so it can be put as a Serializable extra; "TAG" is set
                // to "1" for SendMessageAct.
                ArrayList<Student> selectStudents = new ArrayList<>(); //已选中学生列表
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).isSelect()) {
                        selectStudents.add(students.get(i));
                    }
                }
                if (selectStudents.size() > 0) {
                    Intent intent = new Intent(this, SendMessageAct.class);
                    intent.putExtra("selectStudent", selectStudents);
                    intent.putExtra("TAG", "1");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请选择学生!", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    /**
     * Last step of the two-dialog flow: stores the time and starts the teacher screen with the
     * reason saved by askLeaveReason, the time and the selected students.
     */
    private void startTeacherSelection(List<Student> selectStudents, String time) {
        estimatedTime = time;
        Intent intent = new Intent(this, SelectTeacherAct.class);
        intent.putExtra("project", reason);
        intent.putExtra("time", estimatedTime);
        // Cast so the list goes through the Serializable overload of putExtra.
        intent.putExtra("selectStudent", (Serializable) selectStudents);
        startActivity(intent);
    }

    /**
     * Saves the reason in a field before opening the time dialog, because startTeacherSelection
     * reads it from there later.
     */
    private void askLeaveReason(List<Student> selectStudents, String reason) {
        this.reason = reason;
        ReasonDialog timeDialog = new ReasonDialog(SelectStudentAct.this, "预估时间");
        timeDialog.show();
        timeDialog.setListener((time) -> {
            startTeacherSelection(selectStudents, time);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);
        selectedClass = (Classes) getIntent().getSerializableExtra("classModel");

        initViews();
        loadStudents();
    }
}
