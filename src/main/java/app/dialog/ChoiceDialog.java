/*
 * Shows a title, a message, two labelled choice buttons and a close control, and reports which
 * choice button was tapped. The constructor only stores the four texts. onCreate runs when the
 * dialog is first shown: it inflates the layout, renders title and message as HTML and registers
 * this class for every control. The listener set with setChoiceListener receives "1" for the
 * positive button and "0" for the negative one. Neither choice closes the dialog, so the listener
 * must dismiss it if needed, while the close control dismisses without notifying anyone.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class ChoiceDialog extends Dialog implements View.OnClickListener {

    private OnChoiceListener choiceListener;
    private String titleText;
    String messageText;
    private String negativeLabel;
    private String positiveLabel;
    TextView positiveButton;
    TextView negativeButton;

    public ChoiceDialog(Context context, String title, String message
            , String leftLabel, String rightLabel) {
        super(context, R.style.HintDialog);
        titleText = title;
        messageText = message;
        negativeLabel = leftLabel;
        positiveLabel = rightLabel;
    }

    public void setChoiceListener(OnChoiceListener listener) {
        choiceListener = listener;
    }

    /**
     * With no listener set, the two choice buttons do nothing at all, and only the close control
     * reacts by dismissing.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.positive_button:if(choiceListener == null) break;
                choiceListener.onChoice("1");
                break;
            case R.id.negative_button:if(choiceListener == null) break;
                choiceListener.onChoice("0");
                break;
            case R.id.close_button: dismiss();
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_dialog);

        // On Android 5.0 and later the content is laid out behind a transparent status bar. On
        // older versions the status bar is made translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Title and message go through Html.fromHtml, so markup in them renders as styled text,
        // while the button labels are set as plain text.
        TextView titleView = findViewById(R.id.title_text);
        titleView.setText(Html.fromHtml(titleText));
        TextView messageView = findViewById(R.id.confirm_message);
        messageView.setText(Html.fromHtml(messageText));
        negativeButton = findViewById(R.id.negative_button);
        negativeButton.setText(negativeLabel);
        positiveButton = findViewById(R.id.positive_button);
        positiveButton.setText(positiveLabel);
        View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }
    public interface OnChoiceListener{
        void onChoice(String result);
    }
}
