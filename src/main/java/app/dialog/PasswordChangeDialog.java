/*
 * Dialog that shows a teacher's document number, phone and industry number. The user picks one of
 * three ways to set a new password: derived from the document number, a fixed default, or typed
 * in. The three check boxes act as a radio group through their change handlers. On confirm,
 * onClick builds the password for the checked mode, passes it to the listener and dismisses; a
 * failed check shows a toast and keeps the dialog open.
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
import xzd.xiaozhida.com.bean.Teacher;

public class PasswordChangeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View blankArea;
    private TextView confirmButton;
    private OnPasswordChosenListener listener;
    private EditText newPasswordInput;
    private CheckBox idCardCheck,defaultPasswordCheck,customPasswordCheck;
    private Teacher teacher;

    public PasswordChangeDialog(Context context, Teacher teacher) {
        super(context, R.style.dialog);
        this.context = context;
        this.teacher=teacher;
    }

    /**
     * Checking one box unchecks the other two. Those unchecks call their own handlers with checked
     * false, which do nothing, so the calls do not cascade. Unchecking a box leaves the others as
     * they are, so it is possible for no box to be checked.
     */
    private void onIdCardChecked(CompoundButton button, boolean checked) {
        if (checked) {
            defaultPasswordCheck.setChecked(!checked);
            customPasswordCheck.setChecked(!checked);
        }
    }

    private void onDefaultPasswordChecked(CompoundButton button, boolean checked) {
        if (checked) {
            idCardCheck.setChecked(!checked);
            customPasswordCheck.setChecked(!checked);
        }
    }

    /**
     * Same exclusion as the other two handlers, seen from the custom-password box.
     */
    private void onCustomPasswordChecked(CompoundButton button, boolean checked) {
        if (checked) {
            defaultPasswordCheck.setChecked(!checked);
            idCardCheck.setChecked(!checked);
        }
    }

    public void setOnPasswordChosenListener(OnPasswordChosenListener listener) {
        this.listener=listener;
    }

    public interface OnPasswordChosenListener{
        void onPasswordChosen(String password);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            // With no mode checked, a toast asks for a choice and the method returns before
            // dismiss, so the dialog stays open.
            if (!idCardCheck.isChecked()&&!defaultPasswordCheck.isChecked()&&!customPasswordCheck.isChecked()) {
                Toast.makeText(context,"请选择密码修改形式!!!",Toast.LENGTH_LONG).show();
                return;
            } else {
                String newPassword;
                if (idCardCheck.isChecked()) {
                    // Falls back to the fixed default unless the document number has exactly 18
                    // characters.
                    newPassword="DEFAULT_PASSWORD_PLACEHOLDER";
                    if (!TextUtils.isEmpty(teacher.getDocument_num())&&teacher.getDocument_num().length()==18) {
                        // substring(13,18) takes the last five characters. For a number ending in
                        // 54321 the password is sfz54321.
                        newPassword="sfz"+teacher.getDocument_num().substring(13,18);
                    }
                    listener.onPasswordChosen(newPassword);
                } else {
                    if (defaultPasswordCheck.isChecked()) {
                        listener.onPasswordChosen("DEFAULT_PASSWORD_PLACEHOLDER");
                    } else if (customPasswordCheck.isChecked()) {
                        newPassword=newPasswordInput.getText().toString();
                        // PasswordChecker decides whether the text is valid. On failure a toast
                        // describes the required form and the method returns, so the dialog stays
                        // open.
                        if (!PasswordChecker.isValid(newPassword)) {
                            Toast.makeText(context,"请输入8位或以上包含字母数字的新密码",Toast.LENGTH_LONG).show();
                            return;
                        }
                        listener.onPasswordChosen(newPassword);
                    } else {
                        listener.onPasswordChosen("");
                    }
                }
            }
        } else if (view == blankArea) {
            // Taps on the blank area are swallowed without closing the dialog. The top area and
            // the cancel text fall through to dismiss.
            return;
        }
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_phone_change);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = this.getWindow();
            Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View topArea = findViewById(R.id.top_area);
        blankArea = findViewById(R.id.cancel_area);
        confirmButton=findViewById(R.id.confirm_button);
        TextView cancelButton = findViewById(R.id.cancel_button_text);
        TextView iconView=findViewById(R.id.user_icon);
        iconView.setText(teacher.getIndustry_no());
        TextView phoneView=findViewById(R.id.phone_number_text);
        phoneView.setText(teacher.getPhone1());
        TextView idCardView=findViewById(R.id.id_card_text);
        idCardView.setText(teacher.getDocument_num());
        // This input supplies the typed password for the custom mode.
        newPasswordInput=findViewById(R.id.phone_input);
        idCardCheck=findViewById(R.id.id_card_check);
        defaultPasswordCheck=findViewById(R.id.default_password_check);
        customPasswordCheck=findViewById(R.id.custom_password_check);
        idCardCheck.setOnCheckedChangeListener((button,checked)->onIdCardChecked(button,checked));
        defaultPasswordCheck.setOnCheckedChangeListener((button,checked)->onDefaultPasswordChecked(button,checked));
        customPasswordCheck.setOnCheckedChangeListener((button,checked)->onCustomPasswordChecked(button,checked));
        topArea.setOnClickListener(this);
        blankArea.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
