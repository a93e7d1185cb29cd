/*
 * Two-button dialog that reports positive and negative clicks to separate optional listeners and
 * closes after either one. onCreate inflates the layout and sets up the status bar for the API
 * level. It keeps both buttons in fields and routes their clicks to onClick.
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
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private OnPositiveClickListener confirmListener;
    private OnNegativeClickListener cancelListener;
    TextView confirmButton;
    TextView cancelButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setOnConfirmListener(OnPositiveClickListener listener) {
        this.confirmListener=listener;
    }

    /**
     * This overloads Dialog.setOnCancelListener with a different parameter type, so this listener
     * fires only from the negative button.
     */
    public void setOnCancelListener(OnNegativeClickListener listener) {
        this.cancelListener=listener;
    }

    public interface OnNegativeClickListener {
        void onCancel();
    }

    public interface OnPositiveClickListener {
        void onConfirm();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id == R.id.positive_button) {
            if (confirmListener!=null) {
                confirmListener.onConfirm();
            }
        } else if (id == R.id.negative_button) {
            if (cancelListener!=null) {
                cancelListener.onCancel();
            }
        }
        // Every click reaches this line, so the dialog closes after the callback runs. It also
        // closes with no callback when the matching listener is null.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_confirm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Below API 21 the status bar is made translucent instead, because the transparent
            // colour calls in the other branch need API 21.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        confirmButton=findViewById(R.id.positive_button);
        cancelButton = findViewById(R.id.negative_button);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
