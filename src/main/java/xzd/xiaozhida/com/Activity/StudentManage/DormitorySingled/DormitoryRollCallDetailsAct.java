/*
 * Shows the students of one dormitory room for a chosen date, lets the user set each student's
 * roll-call status, and saves the statuses to the server. onCreate reads the room and date, builds
 * the views, then loads the room's students. A tap on a student opens a status dialog, one button
 * fills every unset status with "1", and the other posts all set statuses with per-status counts.
 * Network results come back as handler messages 1 (toast text) and 2 (refresh), and a successful
 * save closes the screen.
 */
package xzd.xiaozhida.com.Activity.StudentManage.DormitorySingled;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;
import app.dialog.DormitorySignStatusDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Dormitory;
import xzd.xiaozhida.com.bean.DormitoryStudent;

import app.adapter.DormitoryAdapter;

public class DormitoryRollCallDetailsAct extends BaseActivity implements View.OnClickListener {
    /**
     * Room chosen on the previous screen; it supplies the title, the hostel id used by both
     * requests, and the earlier roll-call user and time.
     */
    Dormitory.Child child;
    /**
     * Date string sent as stat_date in both the load and the save request.
     */
    String selectTime;
    DormitoryAdapter adapter;
    LoadingDialog loadingDialog;
    TextView markAllButton, submitButton, statusText;
    GridView grid;

    /**
     * Shared by the adapter, the status edits and the save. The load appends to it without
     * clearing, and it is loaded only once from onCreate, so it starts empty.
     */
    List<DormitoryStudent> students = new ArrayList<>();

    /**
     * Both cases close the loading dialog. Case 1 also shows msg.obj as a toast, used both for
     * errors and for the server's text after a save.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(DormitoryRollCallDetailsAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dormitory_roll_call_details_act);

        child = (Dormitory.Child) getIntent().getSerializableExtra("child");
        selectTime = getIntent().getStringExtra("select_time");

        // initViews must run before loadStudents because handler message 2 calls the adapter it
        // creates.
        setTitleText(child.getBuildingName() + " " + child.getBedroomNo() + "宿舍");
        initViews();
        loadStudents();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        grid = findViewById(R.id.grid);
        statusText = findViewById(R.id.status);
        // The earlier roll-call line, such as "已点名(user/formatted time)", is shown only when both
        // user and time are non-empty; otherwise the view is removed from layout.
        if (!child.getStatusUser().isEmpty() && !child.getStatusTime().isEmpty()) {
            statusText.setText("已点名" + "(" + child.getStatusUser() + "/" +
                    DateUtils.formatMonthDayTime(child.getStatusTime()) + ")");
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        markAllButton = findViewById(R.id.t13);
        markAllButton.setOnClickListener(this);
        submitButton = findViewById(R.id.t14);
        submitButton.setOnClickListener(this);

        adapter = new DormitoryAdapter(DormitoryRollCallDetailsAct.this, students);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(
                (parent, view, position, id) -> openStudentDialog(parent, view, position, id));
    }

    /**
     * Reuses the loading dialog if it exists, otherwise creates it, then requests the room detail
     * for selectTime and builds one DormitoryStudent per entry of results.
     */
    private void loadStudents() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = new LoadingDialog(DormitoryRollCallDetailsAct.this, "加载中...");
            loadingDialog.show();
        }
        JSONObject params = ApiRequests.buildCmdRequest("get_hostel_detail");
        JSONObject condition = ApiRequests.buildJsonPairs(
            "school_year", application.getUserInfo().getCur_school_year(),
            "school_term", application.getUserInfo().getCur_school_term(),
            "stat_date", selectTime,
            "hostel_id", child.getHostelId()
        );
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(params, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(params, condition).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // There is no HTTP status check; the body is parsed as is, and any exception from
                // parsing or reading results goes to the catch and becomes a toast.
                try {
                    String stringBody = response.body();
                    JSONObject jsonObject = new JSONObject(stringBody);
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject infoObject = jsonArray.getJSONObject(i);
                            DormitoryStudent student = new DormitoryStudent();
                            student.setHostel_student_id(JsonUtil.optString(infoObject, "hostel_student_id"));//宿舍成员id号
                            student.setStudent_id(JsonUtil.optString(infoObject, "student_id"));//学生ID
                            student.setStudent_name(JsonUtil.optString(infoObject, "student_name"));//学生姓名
                            student.setSex(JsonUtil.optString(infoObject, "sex"));//性别
                            student.setBed_no(JsonUtil.optString(infoObject, "bed_no"));//床号
                            student.setIs_leader(JsonUtil.optString(infoObject, "is_leader"));//是否宿舍长
                            // sign_status is kept as text; an empty value means the student is not
                            // marked yet, which both the mark-all button and the save test for.
                            student.setSign_status(JsonUtil.optString(infoObject, "sign_status"));//点名状态
                            student.setSign_status_text(JsonUtil.optString(infoObject, "sign_status_text"));//点名状态文字

                            students.add(student);
                        }

                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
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
                t.printStackTrace();

                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only students with an empty status get "1"; statuses already set, from the server or
            // the dialog, are kept. Nothing is sent until submit.
            case R.id.t13:
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).getSign_status().isEmpty()) {
                        students.get(i).setSign_status("1");//未点名的学生统一设为"1"
                    }
                }
                adapter.notifyDataSetChanged();

                break;
            case R.id.t14:
                submitRollCall();
                break;
        }
    }

    /**
     * Writes a status chosen in the dialog to one student and redraws the grid; the server is not
     * contacted here.
     */
    private void updateStatus(int position, String status) {
        students.get(position).setSign_status(status);
        adapter.notifyDataSetChanged();
    }

    private void openStudentDialog(AdapterView<?> parent, View view, int position, long id) {
        DormitorySignStatusDialog dialog = new DormitorySignStatusDialog(DormitoryRollCallDetailsAct.this, students.get(position));
        dialog.show();
        // The value the dialog passes back becomes the tapped student's sign_status.
        dialog.setListener((datetime)-> updateStatus(position, datetime));
    }

    /**
     * Sends the statuses for selectTime together with the current user id and the hostel id.
     */
    private void submitRollCall() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = new LoadingDialog(DormitoryRollCallDetailsAct.this, "加载中...");
            loadingDialog.show();
        }
        JSONObject params = ApiRequests.buildCmdRequest("save_hostel");
        JSONObject condition = ApiRequests.buildJsonPairs(
            "school_year", application.getUserInfo().getCur_school_year(),
            "school_term", application.getUserInfo().getCur_school_term(),
            "stat_date", selectTime,
            "user_id", application.getUserInfo().getUserId(),
            "hostel_id", child.getHostelId()
        );
        try {
            JSONObject statusObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // Tallies of statuses "0" to "3"; a set status with any other value is still sent in
            // data but counted nowhere. For example, statuses "1", "1", "", "2" give three data
            // entries and status_json {"0":0,"1":2,"2":1,"3":0}.
            int count0 = 0, count1 = 0, count2 = 0, count3 = 0;
            for (int i = 0; i < students.size(); i++) {
                // Students with an empty status are left out of data.
                if (!students.get(i).getSign_status().isEmpty()) {
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("student_id", students.get(i).getStudent_id());
                    infoObject.put("hostel_student_id", students.get(i).getHostel_student_id());
                    infoObject.put("sign_status", students.get(i).getSign_status());
                    jsonArray.put(infoObject);

                    if (students.get(i).getSign_status().equals("0")) count0++;
                    else if (students.get(i).getSign_status().equals("1")) count1++;
                    else if (students.get(i).getSign_status().equals("2")) count2++;
                    else if (students.get(i).getSign_status().equals("3")) count3++;
                }
            }


            statusObject.put("0", count0);
            statusObject.put("1", count1);
            statusObject.put("2", count2);
            statusObject.put("3", count3);

            condition.put("data", jsonArray);
            // status_json is added as a JSON string rather than a nested object, while data goes
            // in as a nested array.
            condition.put("status_json", statusObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(params, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(params, condition).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String stringBody = response.body();
                    JSONObject jsonObject = new JSONObject(stringBody);
                    // On code "0" the server msg is toasted and the screen finishes; any other
                    // code only shows msg and leaves the screen open with its edits.
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(message);
                        finish();
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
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
                t.printStackTrace();

                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }
}
