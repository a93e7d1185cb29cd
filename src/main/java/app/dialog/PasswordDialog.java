/*
 * Lets the user choose how a student's password is reset, showing the student's school number,
 * guardian phone and ID card number, and reports the chosen password string. Three check boxes act
 * as a single choice: checking one unchecks the other two through their change listeners. On
 * confirm, the checked option decides the password: an ID-card-based value, the fixed default
 * value, or the typed text once PasswordChecker accepts it. The listener gets that value, then the
 * dialog dismisses. Missing or invalid input shows a toast and keeps the dialog open.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import app.util.PasswordChecker;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class PasswordDialog extends Dialog implements android.view.View.OnClickListener{


    private OnPasswordChosenListener listener;
    private Context context;
    private Student student;

    private CheckBox idCardCheckBox;
    private CheckBox defaultPasswordCheckBox;
    private CheckBox customPasswordCheckBox;
    private EditText newPasswordInput;

    public PasswordDialog(Context context, Student student) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.student = student;
    }

    /**
     * Reacts only when a box becomes checked. Unchecking the other boxes from here fires their
     * listeners with false, which do nothing, so the calls do not cascade.
     */
    private void onIdCardOptionChanged(CompoundButton button, boolean checked) {
        if (checked) {
            defaultPasswordCheckBox.setChecked(false);
            customPasswordCheckBox.setChecked(false);
        }
    }

    private void onDefaultOptionChanged(CompoundButton button, boolean checked) {
        if (checked) {
            idCardCheckBox.setChecked(false);
            customPasswordCheckBox.setChecked(false);
        }
    }

    private void onCustomOptionChanged(CompoundButton button, boolean checked) {
        if (checked) {
            defaultPasswordCheckBox.setChecked(false);
            idCardCheckBox.setChecked(false);

        }
    }

    public interface OnPasswordChosenListener {
        void onPasswordChosen(String password);
    }

    public void setOnPasswordChosenListener(OnPasswordChosenListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View view) {
        if (view == confirmButton) {

            String password;
            // With no option checked, a toast asks for one and the dialog stays open.
            if (!idCardCheckBox.isChecked()&&!defaultPasswordCheckBox.isChecked()&&!customPasswordCheckBox.isChecked()){
                Toast.makeText(this.context,"请选择密码修改形式!!!",Toast.LENGTH_LONG).show();
                return;
            }
            if (idCardCheckBox.isChecked()) {
                password = "DEFAULT_PASSWORD";
                // Falls back to the default value unless the ID number is exactly 18 characters.
                // In that case its last five characters are used, so an ID ending in 12345 gives
                // sfz12345.
                if (!TextUtils.isEmpty(student.getIDCard())&&student.getIDCard().length()==18) {
                    password = "sfz"+student.getIDCard().substring(13,18);
                }
                // A listener must be set before confirm is clicked, since it is called directly
                // here.
                listener.onPasswordChosen(password);
            } else if (defaultPasswordCheckBox.isChecked()) {
                // 选择默认密码
                password = "DEFAULT_PASSWORD";
                listener.onPasswordChosen(password);
            } else if (customPasswordCheckBox.isChecked()) {
                // 选择自定义密码
                password = newPasswordInput.getText().toString();
                // The password rule lives in PasswordChecker. A rejected entry shows a toast and
                // returns before dismiss, so the user can correct it.
                if (PasswordChecker.isValid(password)) {
                    listener.onPasswordChosen(password);
                } else {
                    Toast.makeText(this.context,"请输入8位或以上包含字母数字的新密码",Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                password = "";
                listener.onPasswordChosen(password);
            }
        } else if(view == cancelView) {
            return;
        }
        // Reached after a password was reported, and also for the close area and the cancel text.
        // The cancel layout returns above without dismissing.
        dismiss();
    }

    private View cancelView;
    private TextView confirmButton;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_password_select);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View closeView = findViewById(R.id.layout_close_in_dlg);
        cancelView = findViewById(R.id.layout_cancel_in_dlg);
        confirmButton = findViewById(R.id.textview_comfirm_in_dlg);
        TextView cancelButton = findViewById(R.id.textview_cancel_in_dlg);

        // The three info views are filled once from the student given to the constructor.
        String schno = student.getSchool_no();
        TextView schoolNoView = findViewById(R.id.textview_schno_in_dlg_password_select);
        schoolNoView.setText(schno);

        String telno = student.getGuardian_tel();
        TextView telNoView = findViewById(R.id.textview_telno_in_dlg_password_select);
        telNoView.setText(telno);

        String idcard = student.getIDCard();
        TextView idcardView = findViewById(R.id.textview_idcardno_in_dlg_password_select);
        idcardView.setText(idcard);

        newPasswordInput = findViewById(R.id.edittext_new_password_in_half_screen);
        idCardCheckBox = findViewById(R.id.checkbox_id_card_password);
        defaultPasswordCheckBox = findViewById(R.id.checkbox_default_password);
        customPasswordCheckBox = findViewById(R.id.checkbox_custom_password);

        // Each box gets its own handler, which unchecks the other two.
        idCardCheckBox.setOnCheckedChangeListener(this::onIdCardOptionChanged);
        defaultPasswordCheckBox.setOnCheckedChangeListener(this::onDefaultOptionChanged);
        customPasswordCheckBox.setOnCheckedChangeListener(this::onCustomOptionChanged);

        closeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
