/*
 * Shows a confirmation dialog with a message, cancel and confirm buttons, and a progress bar.
 * Cancel closes it. Confirm shows the progress bar and calls ConfirmListener.confirmed, but
 * nothing in this class closes the dialog afterwards, so that is up to the caller.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class ProgressConfirmDialog extends Dialog {
    private ConfirmListener listener;
    String message;

    public ProgressConfirmDialog(Context context, String message) {
        super(context, R.style.picker_dialog_theme);
        this.message = message;
    }


    public interface ConfirmListener {
        void confirmed();
    }

    TextView cancelButton;
    TextView confirmButton;
    TextView messageView;
    ProgressBar progressBar;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * With no listener set, confirm does nothing. With one set, each tap calls it again and leaves
     * the bar visible.
     */
    private void onConfirmClick(View v) {
        if (listener != null) {
            progressBar.setVisibility(View.VISIBLE);
            listener.confirmed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_confirm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Pre-Lollipop devices only get a translucent status bar instead of the transparent
            // one set above.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        messageView = findViewById(R.id.tv_message);

        progressBar = findViewById(R.id.progress);

        // The message comes from the constructor and is set only here, in onCreate.
        messageView.setText(message);

        cancelButton.setOnClickListener(v -> onCancelClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }
}
