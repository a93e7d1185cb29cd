/*
 * A single-button notice dialog. The constructor keeps the message, and onCreate shows it and
 * hooks the OK button to onClick, which forwards the tap to an optional OnActionListener. Nothing
 * here calls dismiss, so closing is left to the listener or to the back key, which cancels a
 * Dialog by default.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    String message;
    private OnActionListener clickListener;
    private TextView okButton;

    public NoticeDialog(Context context, String msg) {
        super(context, R.style.PopupDialog);
        message = msg;

    }

    public void setClickListener(OnActionListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps on other views are ignored. With no listener set, the OK tap is ignored too and the
        // dialog stays open.
        if (v == okButton) {
            if (clickListener == null) return;
            clickListener.onAction();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_message_layout2);
        // Android 5.0 and later get a transparent status bar with the content laid out behind it.
        // Older versions get a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The button is stored in a field because onClick identifies it by reference, not by id.
        okButton = findViewById(R.id.dismiss_button);
        okButton.setOnClickListener(this);
        TextView textView = findViewById(R.id.dismiss_message_text);
        textView.setText(message);
    }
    public interface OnActionListener {
        void onAction();
    }
}
