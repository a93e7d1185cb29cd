/*
 * Offers four status choices, coded 5, 4, 1 and 0, under a caller-given title and reports the
 * picked code through OnChoiceListener. onCreate sets the title and routes the four choice views
 * and the backdrop layout to one click handler. A choice click stores the code in selectedChoice,
 * notifies the listener if one is set, and dismisses. A backdrop click only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class MeetingSignStatusDialog extends Dialog implements android.view.View.OnClickListener{

    /**
     * Holds the constructor's title text until onCreate writes it into the title view.
     */
    String title;
    private TextView titleView;
    private TextView fiveButton;
    private TextView fourButton;
    private TextView oneButton;
    private TextView zeroButton;
    private LinearLayout backgroundLayout;

    public MeetingSignStatusDialog(Context context, String s) {
        super(context, R.style.MyDialog);
        title = s;
    }

    public interface OnChoiceListener {
        void onChoiceSelected(int choice);
    }
    private OnChoiceListener choiceListener;

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.choiceListener = listener;
    }

    /**
     * Stays -1 until a choice is clicked, then holds 5, 4, 1 or 0. Dismissing does not reset it.
     */
    int selectedChoice = -1;

    @Override
    public void onClick(View view) {
        // Each choice branch falls through to the dismiss below. The backdrop id skips every
        // branch and also reaches dismiss, while any other id returns early and leaves the dialog
        // open. For example, a click on the 4 view sets selectedChoice to 4, calls
        // onChoiceSelected(4), then dismisses.
        int choice = -1;
        if (view.getId() == R.id.textview_5_in_dlg_two_choices) {
            choice = 5;
            selectedChoice = 5;
            if (choiceListener != null) {
                choiceListener.onChoiceSelected(choice);
            }
        } else if (view.getId() == R.id.textview_4_in_dlg_two_choices) {
            choice = 4;
            selectedChoice = 4;
            if (choiceListener != null) {
                choiceListener.onChoiceSelected(choice);
            }
        }else if (view.getId() == R.id.textview_1_in_dlg_two_choices) {
            choice = 1;
            selectedChoice = 1;
            if (choiceListener != null) {
                choiceListener.onChoiceSelected(choice);
            }
        } else if (view.getId() == R.id.textview_0_in_dlg_two_choices) {
            choice = 0;
            selectedChoice = 0;
            if (choiceListener != null) {
                choiceListener.onChoiceSelected(choice);
            }
        } else if (view.getId() != R.id.layout_close_in_dlg) {
            return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_three_choices);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleView = findViewById(R.id.textview_title_in_thre_choice);
        titleView.setText(title);
        fiveButton = findViewById(R.id.textview_5_in_dlg_two_choices);
        fiveButton.setOnClickListener(this);
        fourButton = findViewById(R.id.textview_4_in_dlg_two_choices);
        fourButton.setOnClickListener(this);
        // The backdrop layout closes the dialog without reporting a choice.
        backgroundLayout = findViewById(R.id.layout_close_in_dlg);
        backgroundLayout.setOnClickListener(this);
        oneButton = findViewById(R.id.textview_1_in_dlg_two_choices);
        oneButton.setOnClickListener(this);
        zeroButton = findViewById(R.id.textview_0_in_dlg_two_choices);
        zeroButton.setOnClickListener(this);
    }
}
