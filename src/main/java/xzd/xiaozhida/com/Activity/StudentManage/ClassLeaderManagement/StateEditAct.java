/*
 * Shows one student's post record, passed in through the intent, and lets the user switch its
 * status between "在职" and "离职". onCreate reads the "person" extra before initViews, because
 * initViews fills every label and the spinner from it. Choosing "离职" reveals a leave-date row,
 * whose date comes from a picker through setLeaveTime. Saving posts a signed
 * "edit_class_cadres_status" request only when the chosen status differs from the stored one. The
 * screen closes once the reply's code is "0".
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.Position;

public class StateEditAct extends BaseActivity implements View.OnClickListener {

    /**
     * Record loaded from the "person" extra in onCreate. It is read by initViews and onClick but
     * never updated here, so the save check always compares against the status the screen opened
     * with.
     */
    Position position;
    TextView saveButton,titleView;
    Spinner statusSpinner;
    TextView studentNameView,leaveTimeView;
    TextView schoolTermView,classNameView;
    TextView jobNameView,jobTypeView;
    LinearLayout leaveLayout;
    ArrayAdapter<String> statusAdapter;
    /**
     * The order matters: index 0 is "在职" and index 1 is "离职", which is what the setSelection(0)
     * and setSelection(1) calls in initViews rely on.
     */
    List<String> statusOptions = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    private void initViews() {
        titleView = findViewById(R.id.lyTitle);
        titleView.setText("个人编辑");
        schoolTermView = findViewById(R.id.schoolTermView);
        // A term of "1" is shown as the first term; any other value, empty included, is shown as
        // the second term.
        schoolTermView.setText(position.getSchool_year()+(position.getSchool_term().equals("1")?"上学期":"下学期"));
        studentNameView = findViewById(R.id.nameView);
        studentNameView.setText(position.getStudent_name());
        jobTypeView = findViewById(R.id.jobTypeView);//岗位类型
        jobTypeView.setText(position.getJob_type_name());
        jobNameView = findViewById(R.id.jobNameView);//岗位
        jobNameView.setText(position.getJob_name());
        classNameView = findViewById(R.id.classNameView);//班级
        classNameView.setText(position.getClass_name());
        leaveLayout = findViewById(R.id.leaveLayout);
        leaveTimeView = findViewById(R.id.leaveTimeView);
        leaveTimeView.setOnClickListener(this);

        statusOptions.add("在职");
        statusOptions.add("离职");
        statusSpinner = findViewById(R.id.statusSpinner);
        // The listener matches options by their text, so it keeps working only while the labels
        // here equal those in statusOptions. INVISIBLE hides the leave row but keeps its space in
        // the layout.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (statusOptions.get(position).equals("离职")){
                    leaveLayout.setVisibility(View.VISIBLE);
                }else{
                    leaveLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        statusAdapter = new ArrayAdapter<>(this, R.layout.tt_layout_spinner_item, statusOptions);
        statusAdapter.setDropDownViewResource(R.layout.tt_layout_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        // The stored status is compared as display text, not as the "1"/"2" codes that saving
        // sends. Only the part of the stored leave time before the first space is shown; a value
        // with no space is shown whole.
        if (position.getStatus().equals("离职")){
            statusSpinner.setSelection(1);
            leaveLayout.setVisibility(View.VISIBLE);
            leaveTimeView.setText(position.getLeave_time().split(" ")[0]);
        }else{
            statusSpinner.setSelection(0);
            leaveLayout.setVisibility(View.INVISIBLE);
        }
        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
    }

    /**
     * Callback handed to DateTimePickerDialog in onClick. The text it sets is later sent unchanged
     * as leave_time on save.
     */
    private void setLeaveTime(String time) {
        // Keeps only the part of the picker's value before the first space, so the date is shown
        // without any time.
        leaveTimeView.setText(time.split(" ")[0]);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftView:
                finish();
                break;
            case R.id.saveButton:
                // A request goes out only when the spinner text differs from the stored status.
                // For example, stored "在职" with "离职" chosen sends status "2" together with the
                // shown leave date.
                if(!position.getStatus().equals(statusSpinner.getSelectedItem().toString())) {
                    try{
                        JSONObject old_cmd = ApiRequests.buildCmdRequest("edit_class_cadres_status");
                        // The record is identified on the server only by its stu_job_id.
                        JSONObject old_conditions = ApiRequests.buildJsonPairs("stu_job_id",position.getStu_job_id());

                        if (statusSpinner.getSelectedItem().toString().equals("离职")){
                            // leave_time is whatever the label shows, in the yyyy-MM-dd form that
                            // setLeaveTime produces, or empty if no date was picked.
                            old_conditions.put("status","2");
                            old_conditions.put("leave_time",leaveTimeView.getText().toString());
                        }else{
                            old_conditions.put("status","1");
                        }

                        // The signature covers the command with its conditions added. The same
                        // combination is posted as the body, together with
                        // ApiRequests.currentDateTime().
                        String signBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(old_cmd, old_conditions));
                        ScalarApiClient.getInstance().getApi()
                                .postSigned(ApiRequests.addCondition(old_cmd, old_conditions).toString(), ApiRequests.currentDateTime(), signBody)
                                .enqueue(new Callback<String>() {
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {

                                    }

                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        try {
                                            String content = response.body();
                                            JSONObject filterObj = new JSONObject(content);
                                            String filterCode =  JsonUtil.optString(filterObj, "code");
                                            // Any other code, or a body that does not parse, keeps
                                            // the screen open; parse errors are only printed.
                                            if (filterCode.equals("0")){
                                                finish();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // Leaving the status unchanged sends nothing and only shows this toast.
                    Toast.makeText(StateEditAct.this,"当前暂未修改状态!",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.leaveTimeView:
                String time;
                // The chosen value goes to setLeaveTime. The picker's starting value is worked out
                // below.
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, this::setLeaveTime, "1900-01-01 00:00", "3000-01-01 00:00");
                dateTimePickerDialog.showSpecificTime(false);
                dateTimePickerDialog.setIsLoop(true);
                // With no date shown yet, the picker starts at the device's current time.
                // Otherwise the shown date gets " 00:00" appended, so both cases share the
                // yyyy-MM-dd HH:mm shape.
                if (leaveTimeView.getText().toString().equals("")){
                    Date date = new Date();
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    time = sdf1.format(date);
                }else{
                    time = leaveTimeView.getText().toString()+" 00:00";
                }

                dateTimePickerDialog.show(time);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_edit);
        MyApplication applicationContext = ((MyApplication) getApplicationContext());
        // This must come before initViews, which dereferences position throughout.
        position = (Position) getIntent().getSerializableExtra("person");
        initViews();
    }
}
