/*
 * Lets the user pick one seat from a class's normal seating and hands the chosen seat number back
 * to the caller. onCreate reads the class holder and any preselected seat from the intent, builds
 * the grid, then loads the seats. The response marks the seat matching the preselection, and taps
 * keep a single item selected. Both the confirm button and exitActivity finish with result code 1,
 * carrying the seat number under "num".
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentSelectAdapter;

/**
 * 学生列表
 */

public class StudentListAct extends BaseActivity implements View.OnClickListener {

    TextView confirmButton;
    Student classStudent;

    GridView seatGridView;
    private List<Student> students = new ArrayList<>();
    StudentSelectAdapter seatAdapter;

    /**
     * Seeded from the "num" extra, which may be absent; every use goes through TextUtils.isEmpty,
     * so null behaves like no selection.
     */
    String selectedSeatNum = "";//已经选中的座位

    /**
     * The "num" extra is the empty string when nothing was chosen. For example, a null seed with
     * no tap returns "" rather than null.
     */
    private void returnSelectedSeat() {
        Intent intent;
        if (TextUtils.isEmpty(selectedSeatNum)) {
            intent = new Intent(this, SeatNumSelectAct.class);
            intent.putExtra("num", "");
        } else {
            intent = new Intent(this, SeatNumSelectAct.class);
            intent.putExtra("num", selectedSeatNum);
        }
        setResult(1, intent);
        finish();
    }

    private void setupViews() {
        setTitleText("学生列表");
        confirmButton = findViewById(R.id.bt_right2);
        confirmButton.setOnClickListener(this);
        seatGridView = findViewById(R.id.gv_student);
        seatAdapter = new StudentSelectAdapter(this, students);
        seatGridView.setAdapter(seatAdapter);
        // A tap passes its grid position straight to onSeatItemSelected, which indexes students
        // with it.
        seatGridView.setOnItemClickListener((parent, view, position, id) -> onSeatItemSelected(parent, view, position, id));
    }

    /**
     * Asks for get_class_normal_seat for the class of the "bb" student in the current year and
     * term. Rows are appended to students, which is loaded once from onCreate.
     */
    private void loadSeatList() {
        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_class_normal_seat");
        JSONObject jsonParams = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classStudent.getClass_id());
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdObj, jsonParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdObj, jsonParams).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    String code = JsonUtil.optString(object, "code");
                    if (code.equals("0")) {
                        JSONArray array = JsonUtil.optJSONArray(object, "data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            Student student2 = new Student();
                            student2.setStudent_id(JsonUtil.optString(item, "student_id"));
                            student2.setSeat_no(JsonUtil.optString(item, "seat_no"));
                            student2.setStudent_name(JsonUtil.optString(item, "student_name"));
                            student2.setSex(JsonUtil.optString(item, "sex"));
                            student2.setSchool_no(JsonUtil.optString(item, "school_no"));
                            student2.setClass_name(JsonUtil.optString(item, "class_name"));
                            student2.setGrade_student_id(JsonUtil.optString(item, "grade_student_id"));
                            // For example, with "12" preselected, only the row whose seat_no is
                            // "12" starts selected, and every other row gets "0".
                            if (!TextUtils.isEmpty(selectedSeatNum) && selectedSeatNum.equals(JsonUtil.optString(item, "seat_no"))) {
                                student2.setIs_select("1");
                            } else {
                                student2.setIs_select("0");
                            }
                            students.add(student2);
                        }
                        seatAdapter.notifyDataSetChanged();
                    } else {
                        // getString throws if msg is missing; the catch then shows the exception
                        // text instead.
                        String msg = object.getString("msg");
                        Toast.makeText(StudentListAct.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(StudentListAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(StudentListAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Clears every flag before setting the tapped one, so at most one seat is marked and
     * selectedSeatNum matches it.
     */
    private void onSeatItemSelected(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < students.size(); i++) {
            students.get(i).setIs_select("0");
        }
        students.get(position).setIs_select("1");//选中
        selectedSeatNum = students.get(position).getSeat_no();//已经选中座位号
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void exitActivity() {
        // Leaving the screen also returns the current choice, so backing out still delivers the
        // seat to the caller.
        super.exitActivity();
        returnSelectedSeat();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_right2:
                returnSelectedSeat();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);

        classStudent = (Student) getIntent().getSerializableExtra("bb");
        selectedSeatNum = getIntent().getStringExtra("num");

        setupViews();

        loadSeatList();
    }

}
