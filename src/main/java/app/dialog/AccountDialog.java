/*
 * Shows a full-screen dialog where the user types a new account twice and confirms it. onCreate
 * binds the layout and routes every tappable view to onClick. onClick hands the value to the
 * AccountListener and dismisses only when both fields are filled, both fit the phone pattern and
 * they are equal. A failed check shows a toast and leaves the dialog open so the input can be
 * corrected.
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
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class AccountDialog extends Dialog implements View.OnClickListener {

    private View closeView;
    private TextView confirmView;

    private String title;

    private TextView newAccountInput;
    private TextView confirmAccountInput;

    private Context context;

    /**
     * Receives the confirmed account; may stay null, in which case a valid confirm just dismisses.
     */
    private AccountListener listener;

    public interface AccountListener {
        void onConfirm(String account);
    }

    public AccountDialog(Context context, String title) {
        super(context, R.style.StatusBarThemeInApp);
        this.context = context;
        this.title = title;
    }

    /**
     * Accepts exactly eleven digits, the first 1 and the second 3, 5, 7 or 8, because
     * String.matches must match the whole string: "13812345678" passes, while "12812345678" and
     * the ten-digit "1381234567" fail. Null or empty input returns false before the regex runs.
     */
    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        String regex = "[1][3578]\\d{9}";
        return phone.matches(regex);
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmView) {
            // Checks run in order: blank fields, then the pattern, then equality, so the mismatch
            // toast only appears once both values fit the pattern.
            if (TextUtils.isEmpty(newAccountInput.getText().toString())
                    || TextUtils.isEmpty(confirmAccountInput.getText().toString())) {
                Toast.makeText(context, "请输入新账号!", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (!isValidPhone(newAccountInput.getText().toString()) ||
                        !isValidPhone(confirmAccountInput.getText().toString())) {
                    Toast.makeText(context, "输入的账号不是手机号!", Toast.LENGTH_LONG).show();
                    return;
                } else if (!newAccountInput.getText().toString().equals(confirmAccountInput.getText().toString())) {
                    Toast.makeText(context, "账号输入不一致!", Toast.LENGTH_LONG).show();
                    return;
                } else if (listener != null) {
                    listener.onConfirm(newAccountInput.getText().toString());
                }
            }
        } else if (v == closeView) {
            // 点击该区域不关闭对话框
            return;
        }

        // Reached by confirm after the listener call, and by the outside layout and cancel button,
        // which have no branch of their own.
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_account);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View outside = findViewById(R.id.outside_layout);
        closeView = findViewById(R.id.content_layout);
        confirmView = findViewById(R.id.confirm_btn);
        TextView cancelView = findViewById(R.id.cancel_btn);

        TextView titleView = findViewById(R.id.change_title);
        titleView.setText(title);
        newAccountInput = findViewById(R.id.newAccountInput);
        confirmAccountInput = findViewById(R.id.confirmAccountInput);

        outside.setOnClickListener(this);
        // Registering the listener makes the content panel clickable, so a tap inside it lands in
        // onClick and returns instead of reaching the outside layout beneath it, which would
        // dismiss.
        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
