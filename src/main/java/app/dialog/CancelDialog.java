/*
 * Confirmation dialog in which both buttons close it, and only the negative button reports to an
 * optional cancel listener. onCreate inflates the layout and lets the window draw under a
 * transparent or translucent status bar, depending on the API level. It then wires both buttons to
 * onClick.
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

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class CancelDialog extends Dialog implements View.OnClickListener {

    private OnCancelClickListener cancelListener;

    public CancelDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * This overloads Dialog.setOnCancelListener rather than overriding it, because the parameter
     * type differs. The listener fires only from the negative button, never on back press or an
     * outside touch.
     */
    public void setOnCancelListener(OnCancelClickListener listener) {
        this.cancelListener=listener;
    }

    public interface OnCancelClickListener {
        void onCancel();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        // The positive button runs no callback here and falls through to the shared dismiss below.
        if (id == R.id.positive_button) {
        } else if (id == R.id.negative_button) {
            if (cancelListener!=null) {
                cancelListener.onCancel();
            }
        }
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_cancel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // The window must draw system bar backgrounds for the transparent status bar colour
            // set next to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = this.getWindow();
            Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.positive_button).setOnClickListener(this);
        findViewById(R.id.negative_button).setOnClickListener(this);
    }
}
