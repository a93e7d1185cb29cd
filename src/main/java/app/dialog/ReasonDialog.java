/*
 * Offers a fixed set of text options and reports the text of the one tapped. The eight options sit
 * in two groups, five in reason_layout and three in time_layout, and onCreate shows one group or
 * the other by comparing the title with two fixed strings. Every click routed to onClick, whether
 * an option or the outside layout, ends in dismiss. An option click first passes that option's
 * current text to the ReasonListener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class ReasonDialog extends Dialog implements View.OnClickListener {

    /**
     * Shown as the heading and used to choose the visible group, so it must not be null when the
     * dialog is created.
     */
    String title;

    LinearLayout reasonLayout;
    private TextView optionOne;
    private TextView optionTwo;
    private TextView optionThree;
    private TextView optionFour;
    private TextView optionFive;

    LinearLayout timeLayout;
    private TextView optionSix;
    private TextView optionSeven;
    private TextView optionEight;

    private ReasonListener listener;

    public interface ReasonListener {
        void onSelect(String reason);
    }

    public ReasonDialog(Context context, String title) {
        super(context, R.style.DialogTheme);
        this.title = title;
    }

    public void setListener(ReasonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each branch reads the text from the view itself, so the reported reason is whatever the
        // layout displays for that option. The outside layout matches no branch and only
        // dismisses.
        if (v.getId() == R.id.option1) {
            if (listener != null)
                listener.onSelect(optionOne.getText().toString());
        } else if (v.getId() == R.id.option2) {
            if (listener != null)
                listener.onSelect(optionTwo.getText().toString());
        } else if (v.getId() == R.id.option3) {
            if (listener != null)
                listener.onSelect(optionThree.getText().toString());
        } else if (v.getId() == R.id.option4) {
            if (listener != null)
                listener.onSelect(optionFour.getText().toString());
        } else if (v.getId() == R.id.option5) {
            if (listener != null)
                listener.onSelect(optionFive.getText().toString());
        } else if (v.getId() == R.id.option6) {
            if (listener != null)
                listener.onSelect(optionSix.getText().toString());
        } else if (v.getId() == R.id.option7) {
            if (listener != null)
                listener.onSelect(optionSeven.getText().toString());
        } else if (v.getId() == R.id.option8) {
            if (listener != null)
                listener.onSelect(optionEight.getText().toString());
        }
        // Runs even when no listener is set, so the dialog closes on every click it handles.
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reason);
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
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TextView tiltleText = findViewById(R.id.content_text);
        tiltleText.setText(title);

        LinearLayout outside = findViewById(R.id.outside_layout);
        outside.setOnClickListener(this);

        reasonLayout = findViewById(R.id.reason_layout);

        optionOne = findViewById(R.id.option1);
        optionOne.setOnClickListener(this);

        optionTwo = findViewById(R.id.option2);
        optionTwo.setOnClickListener(this);

        optionThree = findViewById(R.id.option3);
        optionThree.setOnClickListener(this);

        optionFour = findViewById(R.id.option4);
        optionFour.setOnClickListener(this);

        optionFive = findViewById(R.id.option5);
        optionFive.setOnClickListener(this);

        timeLayout = findViewById(R.id.time_layout);

        optionSix = findViewById(R.id.option6);
        optionSix.setOnClickListener(this);

        optionSeven = findViewById(R.id.option7);
        optionSeven.setOnClickListener(this);

        optionEight = findViewById(R.id.option8);
        optionEight.setOnClickListener(this);

        // A title equal to neither string leaves both groups at the visibility the layout gives
        // them.
        if (title.equals("留校事由")) {
            reasonLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        } else if (title.equals("预估时间")) {
            reasonLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        }
    }
}
