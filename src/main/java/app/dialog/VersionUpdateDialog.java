/*
 * Shows a title and a message with a confirm button and a cancel button, reporting each tap to its
 * own listener. The views are found in onCreate, so confirmButton and cancelButton stay null until
 * the dialog is created. onClick itself never dismisses; whether either tap closes the dialog
 * depends on the listeners.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    String title;
    private String message;
    private TextView cancelButton;
    /**
     * Public but assigned only in onCreate, so reading it before the dialog is created yields
     * null.
     */
    public TextView confirmButton;

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    /** Its callers pass the message first and the title second. */
    public VersionUpdateDialog(Context context, String message, String title) {
        super(context, R.style.DialogTheme);
        this.title = title;
        this.message = message;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        // Compares views by reference with the two buttons, so any other view reaching here is
        // ignored.
        if (v == confirmButton) {
            if (confirmListener != null)
                confirmListener.onConfirm();
        } else if (v == cancelButton) {
            if (cancelListener != null)
                cancelListener.onCancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_confirm_dialog2);

        // From Lollipop on, content is laid out behind a transparent status bar; older versions
        // use the translucent status flag.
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


        cancelButton = findViewById(R.id.confirm_back);
        cancelButton.setOnClickListener(this);

        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(title);

        TextView messageText = findViewById(R.id.content_text);
        messageText.setText(message);

        confirmButton = findViewById(R.id.dialog_button);
        confirmButton.setOnClickListener(this);
    }
}
