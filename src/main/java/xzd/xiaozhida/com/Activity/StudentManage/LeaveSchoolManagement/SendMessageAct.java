/*
 * Composes and sends a notice about the selected students. The intent's TAG picks the mode: "0" is
 * a stay-at-school notice built from the chosen teacher, reason and time, and any other value
 * gives a leave-school notice. On opening, the school's SMS status is read from preferences and,
 * if still pending or failed, checked again over the network; that status decides whether the SMS
 * box may stay checked. fillContent prefills recipients, title and body, the send button validates
 * the form and calls sendNotice with the students' ids, and the handler shows the result and
 * closes the screen on success.
 */
package xzd.xiaozhida.com.Activity.StudentManage.LeaveSchoolManagement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.Teacher;

public class SendMessageAct extends BaseActivity implements View.OnClickListener{

    private TextView recipientView;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView countView;
    private CheckBox smsCheck;
    private CheckBox pushCheck;

    String mode;//0:留校通知 其他:离校通知
    String leaveTime,reason;
    /**
     * SMS status: "0" still checking, "1" check failed, "2" not enabled, "3" enabled, as the
     * toasts in onSmsCheckChanged show.
     */
    String smsStatus = "0";
    /**
     * Set only in mode "0"; fillContent reads it only in that mode.
     */
    Teacher teacher;

    /**
     * Must hold at least one student, since fillContent and onClick both strip a trailing comma
     * from a joined list.
     */
    List<Student> students;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_message);
        setTitleText("新消息");
        mode = getIntent().getStringExtra("TAG");
        students=(List<Student>)getIntent().getSerializableExtra("selectStudent");
        // Only the stay-at-school mode reads the teacher, reason and time extras.
        if(mode.equals("0")){
            teacher=(Teacher)getIntent().getSerializableExtra("teacherModel");
            reason=getIntent().getStringExtra("project");
            leaveTime=getIntent().getStringExtra("time");
        }
        // The key includes the school id; the value is only read here, and checkSmsStatus updates
        // the field, not the preference.
        smsStatus = PrefsHelper.get("isOpenSms" + application.getSchool().getSchool_id(), "0").toString();
        // Statuses "2" and "3" from preferences are used as they are and skip the network check.
        if (smsStatus.equals("0") || smsStatus.equals("1")) {
            checkSmsStatus();
        }
        initViews();
        fillContent();
    }

    private void initViews() {
        recipientView = findViewById(R.id.send_msg_recipient);
        titleEdit = findViewById(R.id.send_msg_title);
        contentEdit = findViewById(R.id.send_msg_content);
        countView = findViewById(R.id.send_msg_count);
        pushCheck = findViewById(R.id.cb_send_msg_push);
        smsCheck = findViewById(R.id.cb_send_msg_sms);

        ((TextView) findViewById(R.id.send_msg_btn_send)).setOnClickListener(this);

        smsCheck.setOnCheckedChangeListener((btnView, isChecked) -> {
            onSmsCheckChanged(btnView, isChecked);
        });
        // Checked before its listener is attached, so this default does not run
        // onPushCheckChanged.
        pushCheck.setChecked(true);
        pushCheck.setOnCheckedChangeListener((btnView, isChecked) -> {
            onPushCheckChanged(btnView, isChecked);
        });

        // 监听内容变化，更新字数
        contentEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 110, e.g. "37/110"; once the length reaches 110
                // a toast warns on every further change.
                countView.setText(s.length() + "/"+110);
                if (contentEdit.length() >= 110) {
                    Toast.makeText(SendMessageAct.this, "最多输入"+110+"个字符", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countView.setText(s.length() + "/"+110);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void checkSmsStatus() {
        // Asks the server whether SMS is enabled for the current school, identified by its id and
        // name.
        JSONObject requestMessage=ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject extraConditions= ApiRequests.buildJsonPairs(
                "center_school_id",application.getSchool().getSchool_id(),
                "center_school_name",application.getSchool().getSchool_name());
        String timestamp=ApiRequests.currentDateTime();
        String signedBody=ApiRequests.buildSignedBody(ApiRequests.addCondition(requestMessage, extraConditions));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(requestMessage, extraConditions).toString(),timestamp,signedBody).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String json=response.body();
                                JSONObject jsonObject1 = new JSONObject(json);
                                // Code "0" with flag "1" gives "3"; code "0" with any other flag
                                // gives "2"; another code, a missing flag, a parse error or a
                                // network failure gives "1".
                                if(jsonObject1.getString("code").equals("0")){
                                    if(jsonObject1.getString("flag").equals("1")){
                                        smsStatus = "3";
                                    }else {
                                        smsStatus = "2";
                                    }
                                }else {
                                    smsStatus = "1";
                                }
                            } catch (Exception e) {
                                smsStatus = "1";
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            smsStatus = "1";
                        }
                    });
    }

    /**
     * Runs for every change of the SMS box, including ones it makes itself; only status "3" lets a
     * check stand, every other status forces it back to unchecked with a toast.
     */
    private void onSmsCheckChanged(CompoundButton buttonView, boolean isChecked) {
        switch (smsStatus){
            case "0":
                Toast.makeText(SendMessageAct.this, "正在获取学校短信开通状态,请稍后选择!", Toast.LENGTH_LONG).show();
                smsCheck.setChecked(false);
                break;
            case "1":
                Toast.makeText(SendMessageAct.this, "学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!", Toast.LENGTH_LONG).show();
                smsCheck.setChecked(false);
                break;
            case "2":{
                smsCheck.setChecked(false);
                Toast.makeText(SendMessageAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
            }
            break;
            case "3":
                smsCheck.setChecked(isChecked);
                break;
            default:
                smsCheck.setChecked(false);
                Toast.makeText(SendMessageAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Checking push unchecks SMS, but checking SMS leaves push as it is, so both are on only when
     * SMS was checked last.
     */
    private void onPushCheckChanged(CompoundButton buttonView, boolean isChecked) {
        pushCheck.setChecked(isChecked);
        if (isChecked) {
            smsCheck.setChecked(false);
        }
    }

    /**
     * leaveIds is the comma-joined student id list from onClick and becomes recv_user_id.
     */
    private void sendNotice(String leaveIds){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only the SMS box affects the payload: checked gives type "1" and info_type "SMS",
        // unchecked gives "0" and "text"; the three time fields are each set to the current time.
        JSONObject other= ApiRequests.buildJsonPairs(
                "recv_user_id", leaveIds,
                "recv_class_id", "",
                "send_user_role_id","",
                "dept_id","",
                "send_user_id", application.getUserInfo().getUserId(),
                "content_title", titleEdit.getText().toString(),
                "content", contentEdit.getText().toString(),
                "wechat_send_department",application.getUserInfo().getUserTypeName(),
                "content_big", "",
                "content_option", "",
                "content_type","simple",
                "ATTACHMENT", "",
                "send_form","0",
                "info_show_type","学业反馈",
                "type", smsCheck.isChecked() ? "1" : "0",
                "info_type", smsCheck.isChecked() ? "SMS" : "text",
                "msg_type", "class_to_parents",
                "task_start_time",df.format(new Date(System.currentTimeMillis())),
                "expiry",df.format(new Date(System.currentTimeMillis())),
                "reply_time",df.format(new Date(System.currentTimeMillis())));
        // The signed body and the posted string both come from buildTablePageRequest with the same
        // arguments.
        String timestamp=ApiRequests.currentDateTime();
        String requestMsg = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequest("appendData", "upload_fsi_messages", null, other));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildTablePageRequest("appendData", "upload_fsi_messages", null, other).toString(),timestamp,requestMsg).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String res = response.body();
                                JSONObject jsonObject = new JSONObject(res);
                                Message msg;
                                // Code "0" sends handler code 0, which shows the server msg and
                                // closes the screen; anything else only shows a toast.
                                if (JsonUtil.optString(jsonObject,"code").equals("0")) {
                                    msg = new Message();
                                    msg.what = 0;
                                    msg.obj = JsonUtil.optString(jsonObject,"msg");
                                    handler.sendMessage(msg);
                                }  else {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = JsonUtil.optString(jsonObject,"msg");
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

    @SuppressLint("SetTextI18n")
    private void fillContent(){
        StringBuilder id= new StringBuilder();
        for(int i = 0; i < students.size(); i++){
            id.append(students.get(i).getStudent_name());
            id.append(",");
        }

        // Drops the trailing comma: names "A" and "B" give "A,B," and then "A,B". With no students
        // lastIndexOf returns -1 and substring throws.
        recipientView.setText(id.toString().substring(0, id.toString().lastIndexOf(",")));

        if(mode.equals("0")){
            titleEdit.setText(DateUtils.nowMonthDay()+"留校通知("+ application.getUserInfo().getName()+"老师)");
            // A time of "不确定" gets "时间" in front of it; any other value is inserted as given.
            String leaveTimeInfo=leaveTime.equals("不确定")? "时间"+leaveTime:leaveTime;
            // An empty mobile number is replaced by placeholder text in the body.
            String mobile_number=teacher.getMobile_number().isEmpty()?"暂无电话号码":teacher.getMobile_number();
            contentEdit.setText("您的孩子在"+DateUtils.nowChineseDateTime()+","
                    +"因"+reason+"需要留校"+leaveTimeInfo+","
                    +"请您及时留意孩子的去向。有事请联系"+teacher.getTeacher_name()+"老师,"
                    +"联系号码："+"("+mobile_number+")"+"。"
            );
        }else{
            // Any mode other than "0" builds the leave-school notice, which uses neither teacher
            // nor reason nor time.
            titleEdit.setText(DateUtils.nowMonthDay()+"离校通知("+ application.getUserInfo().getName()+"老师)");
            contentEdit.setText("您的孩子在"+DateUtils.nowChineseDateTime()+","
                    +"已经正常离校。"
            );
        }

    }

    /**
     * Code 0 is success: show the server message and close. Code 1 shows the message and keeps the
     * form so the user can send again.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String res = "";
            switch (msg.what) {
                case 0:
                    res = (String) msg.obj;
                    Toast.makeText(SendMessageAct.this, res, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    res = (String) msg.obj;
                    Toast.makeText(SendMessageAct.this, res, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Checks run in order (title, content, send method), and only the first failure is shown.
        if (v.getId() == R.id.send_msg_btn_send) {
            // 验证标题、内容和发送方式
            String errorMsg = null;
            if (titleEdit.getText().toString().isEmpty()) {
                errorMsg = "标题不能为空!";
            } else if ((contentEdit.getText().toString().isEmpty())) {
                errorMsg = "内容不能为空!";
            } else if (!smsCheck.isChecked() && !pushCheck.isChecked()) {
                errorMsg = "请选择发送消息方式!";
            }
            if (errorMsg != null) {
                Toast toast = Toast.makeText(SendMessageAct.this, errorMsg, Toast.LENGTH_SHORT);
                toast.show();
            }else{
                // Joins student ids such as "12,15," and strips the trailing comma before sending,
                // giving "12,15".
                StringBuilder leaveIds= new StringBuilder();
                for(int i = 0; i < students.size(); i++){
                    leaveIds.append(students.get(i).getStudent_id());
                    leaveIds.append(",");
                }

                sendNotice(leaveIds.toString().substring(0, leaveIds.toString().lastIndexOf(",")));
            }

        }
    }
}
