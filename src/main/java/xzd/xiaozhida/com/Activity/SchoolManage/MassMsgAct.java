/*
 * Composes a mass message for chosen recipients and lets the user pick either group delivery or
 * SMS, keeping the two check boxes mutually exclusive. Recipients are picked in AddressBookAct,
 * which is started with the current selection. The result comes back through a local broadcast
 * with action "android.intent.action.SUBMIT", which fills the recipient field and the shared
 * selection lists. Whether SMS may be chosen depends on smsEnabled, read from preferences keyed by
 * the school id or, when nothing is stored there, from a signed server request. The content field
 * shows a running character count against 110.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.view.annotation.ContentView;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.dialog.TimedPopup;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.PrefsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xutils.x;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.AddressBookTool.AddressBookAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;

/**
 * 群发短信界面
 */
@ContentView(R.layout.activity_mass_msg)
public class MassMsgAct extends BaseActivity{
    /**
     * Current selection. It is only ever cleared and refilled, so it stays an ArrayList and the
     * Serializable cast in openPicker holds.
     */
    List<ContactPerson> selectedUsers= new ArrayList<>();
    /**
     * Departments from the last submit; their students have already been merged into
     * selectedUsers.
     */
    List<ClassItem> selectedDeparts = new ArrayList<>();
    @ViewInject(R.id.tv_to)
    EditText receiverEdit;
    @ViewInject(R.id.et_mass_content)
    EditText contentEdit;
    @ViewInject(R.id.tv_right)
    TextView selectButton;
    @ViewInject(R.id.tv_mass_count)
    TextView countText;
    @ViewInject(R.id.rd_group)
    CheckBox groupCheckBox;
    @ViewInject(R.id.rd_sms)
    CheckBox smsCheckBox;
    /**
     * Held so onDestroy can unregister submitReceiver from the same manager it was registered
     * with.
     */
    LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setTitleText("群发短信");
        // Set before the listeners below are attached, so group delivery starts checked without
        // running onGroupChecked.
        groupCheckBox.setChecked(true);
        loadSmsStatus();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SUBMIT");
        // Registered here and removed in onDestroy, so the picker's submit broadcast is received
        // for as long as this screen exists.
        broadcastManager.registerReceiver(submitReceiver, intentFilter);
        selectButton.setOnClickListener(v -> openPicker());
        smsCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onSmsChecked(compoundButton,b));
        groupCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onGroupChecked(compoundButton,b));
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Shows the live length; for example, 25 characters give "25/110".
                countText.setText(s.length()+"/110");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {

                countText.setText(s.length()+"/110");
                // Only warns at 110 or more characters; nothing here trims the text.
                if (contentEdit.length() >= 110) {
                    Toast.makeText(MassMsgAct.this, "最多输入110个字符", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // 选择接收人，所选人员由选择页广播回来
    private void openPicker() {
        // The previous selection goes along as extras. The new pick comes back through
        // submitReceiver rather than onActivityResult, and replaces the old one.
        Intent intent = new Intent(this, AddressBookAct.class);
        intent.putExtra("type", "1");
        intent.putExtra("flag", "0");
        intent.putExtra("personalcontentList", (Serializable) selectedUsers);
        intent.putExtra("depart_list", (Serializable) selectedDeparts);
        startActivity(intent);
    }

    // 检查是否开通短信权限

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadSmsStatus(){
        // An empty result (the "" default) means nothing is stored for this school yet, so the
        // server is asked. requireNonNull throws if the helper returns null.
        Object flag = PrefsHelper.get(application.getSchool().getSchool_id(), "");
        // 如果本地没有保存，则去服务器请求
        if(Objects.requireNonNull(flag).toString().isEmpty()) {
            //开通检查
            JSONObject commandAndDeviceType = ApiRequests.buildCmdRequest("check_school_sms_work");
            JSONObject appendCondition = ApiRequests.buildJsonPairs("center_school_id", application.getSchool().getSchool_id(),
                            "center_school_name", application.getUserInfo().getSchool_name());
            // The same combined request JSON is signed here and sent as the body below, with the
            // current time as a second argument.
            String authStr = ApiRequests.buildSignedBody(
                            ApiRequests.addCondition(commandAndDeviceType, appendCondition));
            ScalarApiClient.getInstance().getApi()
                            .postSigned(ApiRequests
                                    .addCondition(commandAndDeviceType, appendCondition).toString(),ApiRequests.currentDateTime(), authStr)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String responseBody = response.body();
                                JSONObject jsonObject = new JSONObject(responseBody);
                                String code = jsonObject.getString("code");
                                // Only code "0" with flag "1" enables SMS. Any other code, a
                                // missing key, an unparsable or null body, or a failed call leaves
                                // smsEnabled false.
                                if (code.equals("0")) {
                                    String flag = jsonObject.getString("flag");
                                    smsEnabled = flag.equals("1");
                                } else {
                                    smsEnabled = false;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                smsEnabled = false;

                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // 访问失败，暂不开通
                            smsEnabled = false;
                        }
                    });

        }else{
            // When a value is stored, it is read again with false as the default; the cast needs
            // the stored value to be a Boolean.
            smsEnabled =(boolean)PrefsHelper.get(application.getSchool().getSchool_id(),false);
        }

    }

    // 学校未开通短信功能时不能勾选短信发送
    private void onSmsChecked(CompoundButton compoundButton, boolean b) {
        // Until the server response arrives, smsEnabled is false, so an early tap is refused with
        // the popup.
        if(smsEnabled){
            smsCheckBox.setChecked(b);
            // Checking SMS unchecks group delivery; onGroupChecked then sees false and leaves SMS
            // alone.
            if (b) { groupCheckBox.setChecked(false); }
        }else if (b) {
            // Reverting the check re-enters this listener with b false, which falls through both
            // branches and does nothing.
            smsCheckBox.setChecked(false);
            new TimedPopup(this)
                    .showMessage("学校暂未开通短信功能,如需使用请开通!！");
        }
    }

    /**
     * Written from the Retrofit callback or from preferences, and read by onSmsChecked.
     */
    private boolean smsEnabled = false;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        broadcastManager.unregisterReceiver(submitReceiver);
        super.onDestroy();
    }

    private void onGroupChecked(CompoundButton compoundButton, boolean b) {
        groupCheckBox.setChecked(b);
        // Checking group delivery clears SMS, so at most one of the two boxes stays checked.
        if (b) { smsCheckBox.setChecked(false); }
    }

    /**
     * Nicknames of department students are appended here on each submit, separated by "、" within a
     * department; receiverEdit is filled from a separate builder.
     */
    StringBuffer selectedNames = new StringBuffer();
    BroadcastReceiver submitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be non-null lists, and "select" must accept add, because each
            // department's students are appended to it.
            List<ContactPerson> select = (List<ContactPerson>)intent.getSerializableExtra("select");
            List<ClassItem> selectDepart = 
                    (List<ClassItem>) intent.getSerializableExtra("selectDepart");
            StringBuilder sb = new StringBuilder();
            // Example: one department with students A and B adds both to select and appends "A、B"
            // to selectedNames.
            for(int i = 0; i< selectDepart.size(); i++){
                for(int j = 0; j< selectDepart.get(i).getStudents().size(); j++){
                    select.add(selectDepart.get(i).getStudents().get(j));
                    if(j == selectDepart.get(i).getStudents().size()-1){
                        selectedNames.append(selectDepart.get(i).getStudents().get(j).getNickname());
                    }else{
                        selectedNames.append(selectDepart.get(i).getStudents().get(j).getNickname())
                                .append("、");
                    }
                }
            }
            // The lists are replaced rather than merged, so each submit fully replaces the
            // previous selection.
            selectedUsers.clear();
            selectedUsers.addAll(select);
            selectedDeparts.clear();
            selectedDeparts.addAll(selectDepart);
            // Joins names with "、" and no trailing separator; for example, A, B, C give "A、B、C",
            // and an empty selection gives an empty field.
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (i == selectedUsers.size()-1) {
                    sb.append(selectedUsers.get(i).getName());
                } else {
                    sb.append(selectedUsers.get(i).getName()).append("、");
                }
            }
            receiverEdit.setText(sb.toString());
            // The button reads "重置" while anyone is selected and "选择" otherwise.
            if (selectedUsers.size() > 0) {
                selectButton.setText("重置");
            } else {
                selectButton.setText("选择");
            }
        }
    };

    /**
     * msg.obj must be a String. What 0 shows it and closes the screen, what 1 only shows it, and
     * other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String message = (String) msg.obj;
                    Toast.makeText(MassMsgAct.this, message, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    String msg1 = (String) msg.obj;
                    Toast.makeText(MassMsgAct.this, msg1, Toast.LENGTH_LONG).show();
            }
        }
    };

}
