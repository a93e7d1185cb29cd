/*
 * Screen for assigning a class position to a chosen set of students and sending the assignment to
 * the server. onCreate reads the Position extra, fills the labels, and listens for a local SELECT
 * broadcast that replaces the student list shown in the grid. The grid's adapter removes entries
 * through removeHandler. On submit, a background thread builds a signed add_class_cadres request
 * and enqueues it with Retrofit; the outcome comes back through resultHandler, which shows a toast
 * and closes the screen only on success.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adapter.AddPositionStudentAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Position;
import xzd.xiaozhida.com.bean.Student;

public class AddPositionAct extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "person" intent extra in onCreate; its fields fill the labels and supply
     * grade_id and job_id for the request.
     */
    Position position;
    MyApplication myApp;
    TextView titleText;
    TextView termView;
    TextView jobTypeView;
    TextView jobNameView;
    TextView classNameView;
    TextView selectButton;
    MyGridView studentGrid;
    /**
     * Current selection shared by the grid adapter, the selection screen, the broadcast receiver
     * and the request builder; it is mutated in place so the adapter keeps seeing the same list.
     */
    List<Student> students = new ArrayList<>();
    AddPositionStudentAdapter studentAdapter;
    EditText remarkEdit;
    TextView submitButton;

    @SuppressLint("SetTextI18n")
    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("添加职位");
        termView = findViewById(R.id.class_term);
        // A term value of "1" shows the first-term label and any other value shows the second-term
        // label, appended to the school year.
        termView.setText(position.getSchool_year() + (position.getSchool_term().equals("1") ? "上学期" : "下学期"));
        jobTypeView = findViewById(R.id.job_type);
        jobTypeView.setText(position.getJob_type_name());
        jobNameView = findViewById(R.id.job_name);
        jobNameView.setText(position.getJob_name());
        classNameView = findViewById(R.id.class_name);
        classNameView.setText(position.getClass_name());
        selectButton = findViewById(R.id.select_tv);
        selectButton.setOnClickListener(this);
        studentGrid = findViewById(R.id.student_grid);
        studentAdapter = new AddPositionStudentAdapter(
                AddPositionAct.this, students, removeHandler);
        studentGrid.setAdapter(studentAdapter);
        submitButton = findViewById(R.id.submit_tv);
        submitButton.setOnClickListener(this);
        remarkEdit = findViewById(R.id.remark_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lin:
                finish();
                break;
            case R.id.select_tv:
                Intent intentSelect = new Intent(AddPositionAct.this,
                        SelectStudentAct.class);
                intentSelect.putExtra("person", position);
                // Hands the current selection to the selection screen; an ArrayList satisfies the
                // Serializable cast.
                intentSelect.putExtra("mList", (Serializable) students);
                startActivity(intentSelect);
                break;
            case R.id.submit_tv:
                // Submitting an empty list is blocked locally with a toast, so the server never
                // receives a request without students.
                if (students.size() > 0) {
                    // Request building runs off the main thread; the results return through
                    // resultHandler because Toasts and finish must run on the main thread.
                    new Thread(new SubmitThread()).start();
                } else {
                    Toast.makeText(AddPositionAct.this, "请选择提交名单!!!",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @SuppressLint("HandlerLeak")
    Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // msg.obj is an Integer index unboxed to int, so remove(int) deletes by position
                // rather than by object; an obj of 2 removes the third student.
                int position = (int) msg.obj;
                students.remove(position);
                studentAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_position);
        myApp = (MyApplication) getApplicationContext();
        position = (Position) getIntent().getSerializableExtra("person");
        // The position extra must be read before views are built, since initViews reads it to
        // fill the labels.
        initViews();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(AddPositionAct.this);
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered only after initViews, so studentAdapter already exists when a
        // broadcast arrives.
        intentFilter.addAction("com.abc.mouble.classmanagement.action.SELECT");
        localBroadcastManager.registerReceiver(selectReceiver,
                intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(AddPositionAct.this)
                .unregisterReceiver(selectReceiver);
        super.onDestroy();
    }

    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Student> mList = (List<Student>) intent
                    .getSerializableExtra("student");
            // Clearing first makes each broadcast replace the selection wholesale; repeated
            // selections do not pile up duplicates.
            students.clear();
            students.addAll(mList);
            studentAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Runs submitRequest on a worker thread; the network call itself is still enqueued
     * asynchronously inside it.
     */
    public class SubmitThread extends Thread {
        @Override
        public void run() {
            submitRequest();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String msgOK = (String) msg.obj;
                    Toast.makeText(AddPositionAct.this, msgOK,
                            Toast.LENGTH_LONG).show();
                    // Only the success case (what 1) closes the screen; failures (what 2) leave it
                    // open so the user can retry.
                    finish();
                    break;
                case 2:
                    String msgResult = (String) msg.obj;
                    Toast.makeText(AddPositionAct.this,
                            msgResult, Toast.LENGTH_LONG)
                            .show();
                    break;
            }
        }
    };

    public void submitRequest() {
        try {
            JSONObject parent = ApiRequests.buildCmdRequest("add_class_cadres");
            JSONObject data = new JSONObject();
            // Year and term come from the logged-in user's current values, not from the displayed
            // position.
            data.put("school_year", myApp.getUserOrRedirect().getCur_school_year());
            data.put("school_term", myApp.getUserOrRedirect().getCur_school_term());
            data.put("school_id", application.getSchool().getSchool_id());
            data.put("grade_id", position.getGrade_id());
            data.put("job_id", position.getJob_id());
            data.put("added_user_id", myApp.getUserOrRedirect().getUserId());
            data.put("remark", remarkEdit.getText().toString());
            JSONArray jsonStudent = new JSONArray();
            for (int i = 0; i < students.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("student_id", students.get(i).getStudent_id());
                // Every selected student is sent with status "1"; removed students never reach the
                // array, since they were taken out of the list.
                item.put("status", "1");
                jsonStudent.put(item);
            }
            data.put("students", jsonStudent);
            String encry = ApiRequests.buildSignedBody(ApiRequests.addCondition(parent, data));
            retrofit2.Callback<String> callback = new retrofit2.Callback<String>() {

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    resultHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(retrofit2.Call<String> call,
                                       Response<String> response) {

                    try {
                        String result = response.body();
                        // A null body or non-JSON text throws here and is reported through the
                        // catch below as a what 2 message.
                        JSONObject jsonObject = new JSONObject(result);
                        String code = JsonUtil.optString(jsonObject, "code");
                        // The server's "code" field decides the outcome: "0" routes its "msg" as a
                        // success, and any other code routes the same field as an error.
                        if (code.equals("0")) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = JsonUtil.optString(jsonObject, "msg");
                            resultHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(jsonObject, "msg");
                            resultHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = e.getMessage();
                        resultHandler.sendMessage(msg);
                    }
                }
            };
            // 数据的提交上传
            Call<String> calls = ScalarApiClient.getInstance().getApi()
                    .postSigned(ApiRequests.addCondition(parent, data).toString(), ApiRequests.currentDateTime(), encry);
            calls.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 2;
            msg.obj = e.getMessage();
            resultHandler.sendMessage(msg);
        }

    }

}
