/*
 * A dialog with a title, a message and two labelled buttons, each reporting to its own optional
 * listener. The constructor stores the four texts. onCreate applies the status bar styling, fills
 * the views and registers this class for both buttons. onClick runs the matching listener, if one
 * is set, and then always dismisses, so a listener never has to close the dialog itself.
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

public class TwoButtonDialog extends Dialog implements View.OnClickListener {

    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;
    String title;
    String leftText;
    String rightText;
    String message;
    TextView messageView;
    TextView titleView;
    TextView leftButton;
    TextView rightButton;

    public TwoButtonDialog(Context context, String titleText, String messageText
            , String leftLabel, String rightLabel) {
        super(context, R.style.HintDialog);
        title = titleText;
        message = messageText;
        leftText = leftLabel;
        rightText = rightLabel;
    }

    public void setLeftListener(OnLeftClickListener listener) {
        this.leftListener = listener;
    }

    public void setRightListener(OnRightClickListener listener) {
        this.rightListener = listener;
    }

    /**
     * Each break only skips the listener call; the dismiss below runs for every click, even with
     * no listener set. The listener runs before dismiss, while the dialog is still showing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_button:
                if(leftListener == null) break;
                leftListener.onLeftClick();
                break;
            case R.id.right_button:
                if(rightListener == null) break;
                rightListener.onRightClick();

                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_button_dialog);

        // Android 5.0 and later draw a transparent status bar over the content. Older versions use
        // a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Title and message are set as plain text, so any markup in them is not interpreted.
        titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);

        messageView = findViewById(R.id.dialog_message_text);
        messageView.setText(message);

        leftButton = findViewById(R.id.left_button);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(R.id.right_button);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(this);
    }

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }
}
