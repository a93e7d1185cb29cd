/*
 * Lets a user compose a notice with a title and body, pick either classes or individual students
 * as recipients, and post it to the server. Class and student picks are kept mutually exclusive:
 * picking one kind while the other is filled asks first, then clears the other list. The body
 * field always keeps a fixed 8-character prefix, which is stripped before sending. A school-level
 * SMS status string, loaded from preferences and refreshed by a signed request, decides whether
 * the SMS box may stay checked. On send, the SMS and reply boxes choose the delivery type, display
 * type and content shape passed to sendNotice, which posts the notice and closes the screen on
 * success.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentAdapter;
import app.adapter.ClassAdapter7;

public class FaqiTongzhi extends BaseActivity implements View.OnClickListener {

    private MyGridView classGrid;
    ClassAdapter7 classAdapter;
    private MyGridView studentGrid;
    StudentAdapter studentAdapter;
    /**
     * Backing lists for the two grids' adapters; they are also passed to the selector screens and
     * refilled from their results, so keep them as the same list instances and call
     * notifyDataSetChanged after any change.
     */
    List<Classes> mClsses = new ArrayList<>();
    List<Student> mStudents = new ArrayList<>();
    TextView senderName;
    TextView originatorView;
    private CheckBox replyCheckBox;
    private CheckBox smsCheckBox;
    private TextView contentHint;
    private EditText contentEdit;
    private EditText titleEdit;
    private TextView lengthWarning;
    /**
     * Created fresh on each valid send and dismissed by every outcome of sendNotice's callback.
     */
    LoadingDialog loadingDialog;
    /**
     * Comes from the "flag" extra in onCreate; "2" means the screen opens with one preset student.
     */
    String entryMode = "";
    /**
     * School SMS state: "0" still loading (also the preference default), "1" the check failed, "2"
     * SMS not enabled, "3" enabled; only "3" lets the SMS box stay checked.
     */
    String smsStatus = "0";

    /**
     * Binds views, wires listeners, and pre-fills title and body from the "biaoti" and "content"
     * extras; onCreate calls it after setContentView and before using any adapter.
     */
    private void initViews() {
        setTitleText("发起通知");
        lengthWarning = (TextView) findViewById(R.id.tishilabel);
        senderName = (TextView) findViewById(R.id.sendername);
        // The sender name starts as the logged-in user's name and can be replaced through
        // OriginatorAct (result code 1).
        senderName.setText(application.getUserInfo().getName());
        originatorView = (TextView) findViewById(R.id.originator);
        originatorView.setOnClickListener(this);
        classGrid = (MyGridView) findViewById(R.id.classgrid);
        classAdapter = new ClassAdapter7(this, mClsses);
        classGrid.setAdapter(classAdapter);
        // Tapping a selected class removes it from the list; the student grid below does the same.
        classGrid.setOnItemClickListener((parent, view, position, id) -> {
            mClsses.remove(position);
            classAdapter.notifyDataSetChanged();
        });
        studentGrid = (MyGridView) findViewById(R.id.studentgrid);
        studentAdapter = new StudentAdapter(this, mStudents);
        studentGrid.setAdapter(studentAdapter);
        studentGrid.setOnItemClickListener((parent, view, position, id) -> {
            mStudents.remove(position);
            studentAdapter.notifyDataSetChanged();
        });
        replyCheckBox = (CheckBox) findViewById(R.id.huifubox);
        smsCheckBox = (CheckBox) findViewById(R.id.dxbox);
        // Reverts the box to unchecked unless smsStatus is "3", with a toast explaining why, so a
        // notice can only go out as SMS once the school check succeeded.
        smsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (smsStatus) {
                case "1":
                    Toast.makeText(this, "学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!", Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                    break;
                case "0":
                    Toast.makeText(this, "正在获取学校短信开通状态,请稍后选择!", Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                    break;
                // Only the enabled state keeps the user's choice.
                case "3":
                    smsCheckBox.setChecked(isChecked);
                    break;
                // Reached for "2" (SMS not enabled) and any other unexpected value.
                default:
                    smsCheckBox.setChecked(false);
                    Toast.makeText(this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
                    break;
            }
        });
        Button sendBtn = (Button) findViewById(R.id.send);
        sendBtn.setOnClickListener(this);
        TextView selectClass = (TextView) findViewById(R.id.selectclass);
        selectClass.setOnClickListener(this);
        TextView selectStudent = (TextView) findViewById(R.id.selectstudent);
        selectStudent.setOnClickListener(this);
        contentHint = (TextView) findViewById(R.id.contenthint);
        contentEdit = (EditText) findViewById(R.id.content);
        titleEdit = (EditText) findViewById(R.id.title);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("biaoti"))) {
            titleEdit.setText(getIntent().getStringExtra("biaoti"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
            // A pre-filled body gets the same 8-character prefix the watcher enforces, so the
            // watcher does not prepend it a second time.
            contentEdit.setText("内容:     " + getIntent().getStringExtra("content"));
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Any text shorter than the prefix (for example after deleting into it) is reset
                // to the bare prefix, with the cursor at the end. The setText fires this watcher
                // again, and the nested call sees the full prefix.
                if (contentEdit.getText().toString().length() < 8) {
                    contentEdit.setText("内容:     ");
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                }
                // The hint shows only while nothing follows the prefix.
                if (contentEdit.getText().toString().equals("内容:     ")) {
                    contentHint.setVisibility(View.VISIBLE);
                } else {
                    contentHint.setVisibility(View.GONE);
                }
                // If the first 8 characters are no longer the prefix (for example text typed in
                // front of it), the prefix is put back in front of the whole current text.
                if (!contentEdit.getText().toString().substring(0, 8).equals("内容:     ")) {
                    contentEdit.setText("内容:     " + contentEdit.getText().toString());
                }
                // Counts everything after the first 7 characters. With the 8-character prefix plus
                // 110 typed characters, length is 118 and 118 − 7 = 111 > 110, so the warning
                // shows; 109 typed characters give 110 and hide it.
                if (contentEdit.getText().toString().length() - 7 > 110) {
                    lengthWarning.setVisibility(View.VISIBLE);
                } else {
                    lengthWarning.setVisibility(View.GONE);
                }
            }
        });
        // This lambda replaces the activity listener set on the same view earlier, so onClick's
        // originator branch is not reached from this view. Both paths open OriginatorAct with
        // request code 1 and pass the current sender name.
        originatorView.setOnClickListener(view -> {
                    Intent intent = new Intent(FaqiTongzhi.this, OriginatorAct.class);
                    intent.putExtra("string", senderName.getText().toString());
                    startActivityForResult(intent, 1);
                }
        );
    }

    /**
     * Asks the server whether the school has SMS enabled and maps the reply onto smsStatus.
     * onCreate calls it only while the stored state is loading or failed. It runs asynchronously,
     * so the SMS box's listener keeps reporting "loading" until this callback writes a value.
     */
    private void checkSmsStatus() {
        JSONObject cmdJsonObject = ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject conditionObject = ApiRequests.buildJsonPairs("center_school_id", application.getSchool().getSchool_id(),
                "center_school_name", application.getSchool().getSchool_name());

        // The signature and the posted JSON string are both built from the same command and
        // condition objects, and sent together with the timestamp below.
        String xybzValue = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJsonObject, conditionObject));
        String postJsonStr = ApiRequests.addCondition(cmdJsonObject, conditionObject).toString();
        // Current date-time string sent alongside the signed value.
        String xybz = ApiRequests.currentDateTime();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(postJsonStr, xybz, xybzValue);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String list = response.body();
                    JSONObject jsonObject = new JSONObject(list);
                    // Code "0" with flag "1" means enabled ("3"); code "0" with any other flag
                    // means not enabled ("2"); any other code means the check failed ("1").
                    if (jsonObject.getString("code").equals("0")) {
                        if (jsonObject.getString("flag").equals("1")) {
                            smsStatus = "3";
                        } else {
                            smsStatus = "2";
                        }
                    } else {
                        smsStatus = "1";
                    }
                } catch (Exception e) {
                    // A missing body or malformed JSON counts as a failed check, just like a
                    // network failure below.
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
     * Warns that switching between class and student selection will discard the current picks.
     * type 1 means the user is switching to classes, 2 to students. "Yes" goes to openSelector;
     * "No" or a tap outside only dismisses.
     */
    private void showOverwriteDialog(int type) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.popup_xiaofei, null);
        TextView yesButton = (TextView) inflate.findViewById(R.id.yesbtn);
        inflate.findViewById(R.id.tishilabel);
        TextView noButton = (TextView) inflate.findViewById(R.id.nobtn);
        TextView messageLabel = (TextView) inflate.findViewById(R.id.message);
        messageLabel.setText("注意! 你当前的操作将会覆盖之前 的选择是否还要继续");
        // -1 and -2 are the LayoutParams values for match-parent width and wrap-content height;
        // the final true makes the popup focusable.
        PopupWindow mPopupWindow = new PopupWindow(inflate, -1, -2, true);//设置PopupWindow的宽高
        yesButton.setOnClickListener(v -> {
            openSelector(type, mPopupWindow, v);
        });
        noButton.setOnClickListener(v -> dismissPopup(mPopupWindow, v));
        mPopupWindow.setOutsideTouchable(true);//设置是否点击PopupWindow外退出
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景
        // The popup appears one second after the window is dimmed. The dim is undone by the
        // dismiss listener.
        new Handler().postDelayed(() -> showPopup(mPopupWindow, inflate), 1000);
        //设置添加屏幕的背景透明度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity behind the popup.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        mPopupWindow.setOnDismissListener(this::restoreAlpha);
    }

    /**
     * Runs after the user confirms. It clears the list of the other kind, then launches the
     * matching selector with the same extras and request codes that onClick uses (4 for classes, 3
     * for students).
     */
    private void openSelector(int type, PopupWindow mPopupWindow, View v) {
        Intent intent;
        int requestCode;
        if (type == 1) {
            mStudents.clear();
            studentAdapter.notifyDataSetChanged();
            intent = new Intent(this, SelectClassnameAct.class);
            intent.putExtra("selectClassList", (Serializable) mClsses);
            // Forwards the caller's "type" extra, or "bzrgjx" when the screen was started without
            // one.
            intent.putExtra("type", getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "bzrgjx");
            requestCode = 4;
        } else {
            mClsses.clear();
            classAdapter.notifyDataSetChanged();
            intent = new Intent(this, SelectPersonalAct.class);
            intent.putExtra("flag", "0");
            intent.putExtra("type", getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "bzrgjx");
            intent.putExtra("selectStudentList", (Serializable) mStudents);
            requestCode = 3;
        }
        startActivityForResult(intent, requestCode);
        // Dismissing triggers restoreAlpha through the dismiss listener.
        mPopupWindow.dismiss();
    }

    private static void dismissPopup(PopupWindow mPopupWindow, View v) {
        mPopupWindow.dismiss();
    }

    private static void showPopup(PopupWindow mPopupWindow, View inflate) {
        mPopupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 0);
    }

    /**
     * Undoes the 0.4 dim applied in showOverwriteDialog.
     */
    private void restoreAlpha() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * 提交通知消息
     */
    public void sendNotice(String senderName, String replyId, String wechatType, String infoShowType, String wechatDepartment, String studentIds, String type, String infoType, String content, String contentTitle, String studentToTeachers, String classIds) {
        // Builds the "upload_fsi_messages" request from the given fields and posts it signed.
        // Success closes the screen; any other outcome leaves it open with a toast.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        JSONObject cmdJsonObject = ApiRequests.buildDyRequest("appendData", "upload_fsi_messages");
        // Empty wechat type, notice type and info type fall back to "2", "1" and "SMS". Student
        // ids and class ids arrive as comma-joined strings, and callers fill only one of them. The
        // start, expiry and reply times are all set to the moment of sending.
        JSONObject conditionObject = ApiRequests.buildJsonPairs("recv_user_id", studentIds,
                "recv_class_id", TextUtils.isEmpty(classIds) ? "" : classIds,
                "send_name", senderName,
                "send_user_role_id", "",
                "dept_id", "",
                "send_user_id", application.getUserInfo().getUserId(),
                "content_title", contentTitle,
                "content", content,
                "wechat_type", TextUtils.isEmpty(wechatType) ? "2" : wechatType,
                "reply_sendid", TextUtils.isEmpty(replyId) ? "" : replyId,
                "wechat_send_department", wechatDepartment,
                "content_option", "",
                "content_big", "",
                "content_type", "simple",
                "ATTACHMENT", "",
                "send_form", "0",
                "info_show_type", infoShowType,
                "type", TextUtils.isEmpty(type) ? "1" : type,
                "msg_type", studentToTeachers,
                "info_type", TextUtils.isEmpty(infoType) ? "SMS" : infoType,
                "task_start_time", df.format(new Date(System.currentTimeMillis())),
                "expiry", df.format(new Date(System.currentTimeMillis())),
                "reply_time", df.format(new Date(System.currentTimeMillis())));
        // Signed the same way as checkSmsStatus: the signature and the body come from the same
        // objects.
        String xybzValue = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdJsonObject, conditionObject));
        String postJsonStr = ApiRequests.addCondition(cmdJsonObject, conditionObject).toString();
        String xybz = ApiRequests.currentDateTime();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(postJsonStr, xybz, xybzValue);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String list = response.body();
                    JSONObject js = new JSONObject(list);
                    // The server's message is shown as a toast whatever the code, so the user sees
                    // the server's wording on both success and rejection.
                    int code = JsonUtil.optInt(js, "code");
                    String msg = JsonUtil.optString(js, "msg");
                    if (code == 0) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(FaqiTongzhi.this, msg, Toast.LENGTH_SHORT).show();
                        // Only a zero code closes the compose screen; a non-zero code keeps the
                        // entered text for another try.
                        finish();
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(FaqiTongzhi.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A missing or unparsable body ends here; the toast shows the exception's
                    // message.
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(FaqiTongzhi.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Network failure: the dialog is dismissed so the user can send again.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(FaqiTongzhi.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies picks returned by the selector screens and OriginatorAct.
        super.onActivityResult(requestCode, resultCode, data);
        String flag = "";
        // Branches on the result code the child screen sets, not on the request code: 1 for sender
        // name, 3 for students, 4 for classes.
        switch (resultCode) {
            case 1:
                senderName.setText(data.getStringExtra("string"));
                break;

            case 3:
                // Shows the student grid and hides the class grid, even if the returned data turns
                // out to be null.
                classGrid.setVisibility(View.GONE);
                studentGrid.setVisibility(View.VISIBLE);
                if (data != null) {
                    flag = data.getStringExtra("flag");
                } else {
                    Toast.makeText(FaqiTongzhi.this, "选择个人异常,请重新选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only flag "0" replaces the list with the returned "select" list; any other flag
                // leaves the current picks in place.
                if (flag.equals("0")) {
                    List<Student> select = (List<Student>) data.getSerializableExtra("select");
                    mStudents.clear();
                    mStudents.addAll(select);
                    studentAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                // Mirror of case 3 for classes: the class grid becomes the visible one.
                classGrid.setVisibility(View.VISIBLE);
                studentGrid.setVisibility(View.GONE);
                if (data != null) {
                    flag = data.getStringExtra("flag");
                } else {
                    Toast.makeText(FaqiTongzhi.this, "选择班级异常,请重新选择!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (flag.equals("0")) {
                    List<Classes> select = (List<Classes>) data.getSerializableExtra("select");
                    mClsses.clear();
                    mClsses.addAll(select);
                    classAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int type;
        switch (view.getId()) {
            case R.id.selectclass:
                // Existing student picks must be confirmed away before opening the class picker;
                // the dialog then opens it through openSelector.
                if (mStudents.size() > 0) {
                    showOverwriteDialog(1);
                    return;
                }
                intent = new Intent(this, SelectClassnameAct.class);
                intent.putExtra("selectClassList", (Serializable) mClsses);
                intent.putExtra("type", getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "bzrgjx");
                type = 4;
                startActivityForResult(intent, type);
                break;
            case R.id.selectstudent:
                // Likewise, existing class picks block the student picker until the overwrite
                // dialog is confirmed.
                if (mClsses.size() > 0) {
                    showOverwriteDialog(2);
                    return;
                }
                intent = new Intent(this, SelectPersonalAct.class);
                intent.putExtra("flag", "0");
                intent.putExtra("type", getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "bzrgjx");
                intent.putExtra("selectStudentList", (Serializable) mStudents);
                type = 3;
                startActivityForResult(intent, type);
                break;
            case R.id.send:
                // Holds the first validation error; it is toasted only when the checks fail, since
                // a valid send returns early.
                String msg = "";
                // Checks run in order title, content, recipients; only the first failure is shown.
                // Content counts as empty when the field holds only the prefix or nothing.
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    msg = "标题不能为空";
                } else if ("内容:     ".equals(contentEdit.getText().toString()) || TextUtils.isEmpty(contentEdit.getText().toString())) {
                    msg = "内容不能为空";
                } else if (mStudents.size() <= 0 && mClsses.size() <= 0) {
                    msg = "请选择班级或者个人";
                } else {
                    // A fresh loading dialog per send; sendNotice's callback dismisses it.
                    loadingDialog = new LoadingDialog(this, "数据加载中...");
                    loadingDialog.show();
                    // No SMS and no reply: plain text notice, display type "普通信息", type "0", info
                    // type "text".
                    if (!replyCheckBox.isChecked() && !smsCheckBox.isChecked()) {
                        if (mStudents.size() > 0) {
                            // Students take priority over classes. Ids are joined with a trailing
                            // comma, which is then cut off: ids 11 and 12 give "11,12," and then
                            // "11,12".
                            StringBuilder ids = new StringBuilder();
                            for (int j = 0; j < mStudents.size(); j++) {
                                ids.append(mStudents.get(j).getStudent_id()).append(",");
                            }
                            // The body is sent from index 7 onward, after the prefix's first 7
                            // characters. Student ids fill the user-id field and the class ids are
                            // left empty.
                            sendNotice(senderName.getText().toString(), "", "", "普通信息",
                                    application.getUserInfo().getUserTypeName(), ids.toString().substring(0, ids.length() - 1),
                                    "0", "text", contentEdit.getText().toString().substring(7, contentEdit.length()),
                                    titleEdit.getText().toString(), "class_to_parents", "");
                        } else {
                            StringBuilder ids = new StringBuilder();
                            for (int j = 0; j < mClsses.size(); j++) {
                                ids.append(mClsses.get(j).getClass_id()).append(",");
                            }
                            // Class path: the user ids are empty and the joined class ids go last.
                            sendNotice(senderName.getText().toString(), "", "", "普通信息",
                                    application.getUserInfo().getUserTypeName(), "",
                                    "0", "text", contentEdit.getText().toString().substring(7, contentEdit.length()),
                                    titleEdit.getText().toString(), "class_to_parents", ids.substring(0, ids.length() - 1));
                        }
                    } else if (smsCheckBox.isChecked()) {
                        // The SMS content wraps the title in 《》 and puts it in front of the body,
                        // e.g. title "Trip" and body "Bring lunch" become "《Trip》" followed by the
                        // body text from index 7.
                        String content = "《" + titleEdit.getText().toString() + "》" + contentEdit.getText().toString().substring(7, contentEdit.length());
                        // SMS with reply: display type "信息回复", type "1", info type "SMS".
                        if (replyCheckBox.isChecked()) {
                            if (mStudents.size() > 0) {
                                StringBuilder ids = new StringBuilder();
                                for (int j = 0; j < mStudents.size(); j++) {
                                    ids.append(mStudents.get(j).getStudent_id()).append(",");
                                }
                                sendNotice(senderName.getText().toString(), "", "", "信息回复",
                                        application.getUserInfo().getUserTypeName(), ids.toString().substring(0, ids.length() - 1), "1", "SMS",
                                        content,
                                        titleEdit.getText().toString(), "class_to_parents", "");
                            } else {
                                StringBuilder ids = new StringBuilder();
                                for (int j = 0; j < mClsses.size(); j++) {
                                    ids.append(mClsses.get(j).getClass_id()).append(",");
                                }
                                sendNotice(senderName.getText().toString(), "", "", "信息回复",
                                        application.getUserInfo().getUserTypeName(), "", "1", "SMS", content, titleEdit.getText().toString(), "class_to_parents",
                                        ids.substring(0, ids.length() - 1));
                            }
                        } else {
                            // SMS without reply: same as above but with display type "普通信息".
                            if (mStudents.size() > 0) {
                                StringBuilder ids = new StringBuilder();
                                for (int j = 0; j < mStudents.size(); j++) {
                                    ids.append(mStudents.get(j).getStudent_id()).append(",");
                                }
                                sendNotice(senderName.getText().toString(), "", "", "普通信息",
                                        application.getUserInfo().getUserTypeName(), ids.toString().substring(0, ids.length() - 1), "1", "SMS",
                                        content,
                                        titleEdit.getText().toString(), "class_to_parents", "");
                            } else {
                                StringBuilder ids = new StringBuilder();
                                for (int j = 0; j < mClsses.size(); j++) {
                                    ids.append(mClsses.get(j).getClass_id()).append(",");
                                }
                                sendNotice(senderName.getText().toString(), "", "", "普通信息",
                                        application.getUserInfo().getUserTypeName(), "", "1", "SMS", content, titleEdit.getText().toString(), "class_to_parents",
                                        ids.substring(0, ids.length() - 1));
                            }
                        }
                    } else {
                        if (!replyCheckBox.isChecked()) {
                            return;
                        }
                        // Reply only, without SMS: display type "信息回复", but type "0" and info type
                        // "text" with the plain body.
                        if (mStudents.size() > 0) {
                            StringBuilder ids = new StringBuilder();
                            for (int j = 0; j < mStudents.size(); j++) {
                                ids.append(mStudents.get(j).getStudent_id()).append(",");
                            }
                            sendNotice(senderName.getText().toString(), "", "", "信息回复",
                                    application.getUserInfo().getUserTypeName(), ids.toString().substring(0, ids.length() - 1),
                                    "0", "text", contentEdit.getText().toString().substring(7, contentEdit.length()),
                                    titleEdit.getText().toString(), "class_to_parents", "");
                        } else {
                            StringBuilder ids = new StringBuilder();
                            for (int j = 0; j < mClsses.size(); j++) {
                                ids.append(mClsses.get(j).getClass_id()).append(",");
                            }
                            sendNotice(senderName.getText().toString(), "", "", "信息回复",
                                    application.getUserInfo().getUserTypeName(), "",
                                    "0", "text", contentEdit.getText().toString().substring(7, contentEdit.length()),
                                    titleEdit.getText().toString(), "class_to_parents", ids.substring(0, ids.length() - 1));
                        }
                    }
                    // Skips the error toast below; the outcome of the request is reported by
                    // sendNotice.
                    return;
                }
                Toast.makeText(FaqiTongzhi.this, msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.originator:
                // Opens the sender-name screen with request code 1; its result arrives in
                // onActivityResult case 1.
                Intent intent1 = new Intent(FaqiTongzhi.this, OriginatorAct.class);
                intent1.putExtra("string", senderName.getText().toString());
                startActivityForResult(intent1, 1);

                break;

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqi_tongzhi_4);
        // Read before initViews; a "2" here makes the screen preload the student extra below.
        entryMode = getIntent().getStringExtra("flag");

        //初始化学校短信开通状态
        smsStatus = Objects.requireNonNull(PrefsHelper.get("isOpenSms" + application.getSchool().getSchool_id(), "0")).toString();
        // A stored "2" or "3" is used as it is; only loading or failed states trigger a new server
        // check.
        if (smsStatus.equals("0") || smsStatus.equals("1")) {
            //重新获取最新的短信开通状态
            checkSmsStatus();
        }

        initViews();
        // Entry mode "2" opens with one preset student from the "student" extra. This must run
        // after initViews, which creates studentAdapter.
        if (entryMode.equals("2")) {
            classGrid.setVisibility(View.GONE);
            studentGrid.setVisibility(View.VISIBLE);
            // The single preset student becomes the only recipient, and the student grid is the
            // one shown.
            Student student = (Student) getIntent().getSerializableExtra("student");
            mStudents.add(student);
            studentAdapter.notifyDataSetChanged();
        }
    }


}
