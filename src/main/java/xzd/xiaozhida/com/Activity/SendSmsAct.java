/*
 * Composes a message to a teacher or to parents and posts it as a signed "upload_fsi_messages"
 * append request. The "type" extra decides how onCreate pre-fills the contact, title and content
 * and which message kind validateAndSend sends. The network callback reports back through
 * resultHandler as message 0 for success or 1 with text for any failure, and each ends as a toast.
 * A connectivity receiver is registered in onCreate and unregistered in onDestroy.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.NetworkStateReceiver;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

public class SendSmsAct extends BaseActivity implements View.OnClickListener {

    private EditText contactEdit, titleEdit, contentEdit;
    private TextView countText;
    private CheckBox textCheckBox, smsCheckBox;
    String type;
    NetworkStateReceiver receiver;

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast t = null;
            // what 0 shows a fixed success text and ignores msg.obj; what 1 shows msg.obj; any
            // other value returns before show, so t is never used while null.
            switch (msg.what) {
                case 0:
                     t = Toast.makeText(SendSmsAct.this, "发送成功", Toast.LENGTH_LONG);
                    break;
                case 1:
                     t = Toast.makeText(SendSmsAct.this, (String) msg.obj, Toast.LENGTH_LONG);
                    break;
                default:
                    return;
            }
            t.show();
        }
    };

    private void initViews() {
        contactEdit = findViewById(R.id.contact_edit);
        titleEdit = findViewById(R.id.msg_title_edit);
        contentEdit = findViewById(R.id.msg_content_edit);
        countText = findViewById(R.id.count_text);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = contentEdit.getText().toString();
                // Shows the current length against 110, for example 25 characters gives "25/110";
                // the text itself is not cut here.
                countText.setText(s1.length() + "/110");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        textCheckBox = findViewById(R.id.text_checkbox);
        textCheckBox.setOnClickListener(this);
        smsCheckBox = findViewById(R.id.sms_checkbox);
        smsCheckBox.setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);


    }

    /**
     * Builds the condition from the form fields plus fixed defaults, signs the page+condition
     * body, and enqueues one POST; the outcome only reaches the user through resultHandler.
     */
    private void sendNotice(String classIds, String userIds, String deptId, String type, String info_type, String msg_type) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JSONObject request = ApiRequests.buildDyRequest("appendData", "upload_fsi_messages");
        // task_start_time, reply_time and expiry are each formatted from the current time, so all
        // three carry the moment of sending to the second; send_user_id is the application's
        // token.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "content_title", titleEdit.getText().toString(),
                "task_start_time", sdf.format(new Date(System.currentTimeMillis())),
                "send_user_role_id", "",
                "wechat_type", "0",
                "content_big", "",
                "reply_time", sdf.format(new Date(System.currentTimeMillis())),
                "content_option", "",
                "info_show_type", "普通信息",
                "ATTACHMENT", "",
                "info_type", info_type,
                "type", type,
                "content_type", "simple",
                "wechat_send_department", deptId,
                "send_user_id", MyApplication.getToken(),
                "recv_user_id", userIds,
                "send_name", "0",
                "msg_type", msg_type,
                "expiry", sdf.format(new Date(System.currentTimeMillis())),
                "send_form", "0",
                "recv_class_id", classIds,
                "dept_id", "",
                "content", contentEdit.getText().toString()
        );

        JSONObject para = new JSONObject();
        // The sign covers the same page+condition body that is posted as paraData, so both are
        // built from identical inputs.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(request, condition), para));
        String paraData = ApiRequests.addPage(ApiRequests.addCondition(request, condition), para).toString();

        String time = ApiRequests.currentDateTime();
        // The time string passed here is taken separately from the timestamps inside the
        // condition.
        ScalarApiClient.getInstance().getApi().postSigned(paraData, time, sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message m = new Message();
                m.what = 1;
                m.obj = t.getMessage();
                resultHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null or non-JSON body throws inside this try and is reported as message 1
                    // with the exception text.
                    String jsonStr = response.body();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getString("code").equals("0")) {
                        String msg = jsonObject.getString("msg");
                        Message m = new Message();
                        m.what = 0;
                        m.obj = msg;
                        resultHandler.sendMessage(m);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Message m = new Message();
                        m.what = 1;
                        m.obj = msg;
                        resultHandler.sendMessage(m);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 1;
                    m.obj = e.getMessage();
                    resultHandler.sendMessage(m);
                }
            }
        });

    }

    /**
     * Checks contact, then title, then content, stopping at the first empty (after trimming) field
     * and toasting its hint; only a fully filled form reaches the send switch.
     */
    private void validateAndSend() {

        String hint = "";
        if (TextUtils.isEmpty(contactEdit.getText().toString().trim())) {
            hint = "联系人";
        } else if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            hint = "请输入标题";
        } else if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {


            switch (type) {
                // "xytxl" has no statements and falls through, so it sends exactly like "bjdd" as
                // a teacher_to_teacher message.
                case "xytxl":

                case "bjdd":
                    // Checked text box sends type "0" with info_type "text"; otherwise type "1"
                    // with info_type "SMS".
                    if (textCheckBox.isChecked()) {
                        sendNotice("", getIntent().getStringExtra("teacher_id"), "", "0", "text", "teacher_to_teacher");//文字通知
                    } else {
                        sendNotice("", getIntent().getStringExtra("teacher_id"), "", "1", "SMS", "teacher_to_teacher");
                    }
                    break;
                case "dycgcx":
                    if (textCheckBox.isChecked()) {

                        sendNotice("", getIntent().getStringExtra("teacher_id"), "", "0", "text", "class_to_parents");//文字通知
                    } else {
                        sendNotice("", getIntent().getStringExtra("teacher_id"), "", "1", "SMS", "class_to_parents");
                    }
                    break;
            }

            // Returns before the toast even when type matches no case, so an unknown type sends
            // nothing and shows no hint.
            return;

        } else {
            hint = "请输入内容";
        }
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                validateAndSend();
                break;

            // The two boxes act as a pair: clicking either one leaves it checked and clears the
            // other.
            case R.id.sms_checkbox:
                smsCheckBox.isChecked();
                smsCheckBox.setChecked(true);
                textCheckBox.setChecked(false);
                break;
            case R.id.text_checkbox:
                textCheckBox.isChecked();
                textCheckBox.setChecked(true);
                smsCheckBox.setChecked(false);
                break;
        }
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        setTitleText("新信息");


        try {

            // The receiver is bound to the wifi_tip view before registration so connectivity
            // broadcasts can update it.
            receiver = new NetworkStateReceiver(this);
            receiver.bindTipView(findViewById(R.id.wifi_tip));

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, intentFilter);



            initViews();
            type = getIntent().getStringExtra("type");

            // Pre-fills the form from extras; "xytxl" sets only the contact, while "bjdd" also
            // sets a fixed title and the passed content.
            switch (type) {
                case "xytxl":
                    contactEdit.setText(getIntent().getStringExtra("teacher_name"));
                    break;
                case "bjdd":
                    contactEdit.setText(getIntent().getStringExtra("teacher_name"));
                    titleEdit.setText("班级考勤");
                    contentEdit.setText(getIntent().getStringExtra("content"));

                    break;
                case "dycgcx":

                    contactEdit.setText(getIntent().getStringExtra("student_name"));
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    // The title is today's month and day followed by the teacher_name extra and
                    // "老师".
                    titleEdit.setText(sdf.format(curDate) + getIntent().getStringExtra("teacher_name") + "老师");

                    // Appends record_time, dsp_name and score (with "分") in that order, skipping
                    // empty ones; for example "A", "B" and "3" give "AB3分", and with all three
                    // missing the content stays empty.
                    String strMsg = "";
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("record_time"))) {
                        strMsg += getIntent().getStringExtra("record_time");
                    }
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("dsp_name"))) {
                        strMsg += getIntent().getStringExtra("dsp_name");
                    }
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("score"))) {
                        strMsg += getIntent().getStringExtra("score") + "分";
                    }
                    contentEdit.setText(strMsg);

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
