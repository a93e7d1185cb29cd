/*
 * A confirmation dialog that shows one plain-text message with confirm, cancel and close controls.
 * The constructor stores the message, and onCreate puts it into the layout and registers this
 * class as click handler for four views, including the popup_view container. onClick notifies the
 * optional confirm listener for the confirm button, and every click closes the dialog except one
 * on that container.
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

public class MessageConfirmDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private View closeView;
    private TextView confirmButton;
    private TextView cancelButton;
    String message;
    TextView messageView;
    private OnConfirmListener confirmListener;

    public MessageConfirmDialog(Context context, String msg) {
        super(context, R.style.HintDialog);
        message = msg;
    }

    public void setConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * Confirm calls the listener first and then falls through to dismiss. Cancel and close just
     * dismiss. A click on the popup_view container returns early, so taps on it do not close the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        if(v == confirmButton){
            if(confirmListener != null) confirmListener.onConfirm();
        }
        else if (v == confirmButton)return;
        else if(v == contentView)return;
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上修改状态栏
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {//4.4以上修改状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        closeView = findViewById(R.id.close_button);
        contentView = findViewById(R.id.popup_view);
        confirmButton = findViewById(R.id.positive_button);
        cancelButton = findViewById(R.id.negative_button);
        messageView = findViewById(R.id.confirm_message);
        // The message goes in through setText rather than Html.fromHtml, so any markup in it is
        // shown literally.
        messageView.setText(message);
        closeView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public interface OnConfirmListener{
        void onConfirm();
    }
}
