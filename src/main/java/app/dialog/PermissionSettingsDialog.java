/*
 * Full-screen confirmation dialog with a title, a message and two labelled buttons whose actions
 * come through two separate listener interfaces. The constructor stores the texts, and onCreate
 * binds them. onClick runs the matching listener and then dismisses. Taps on the inner content
 * panel are the exception: they are ignored, so only the buttons or the surrounding area close the
 * dialog.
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

public class PermissionSettingsDialog extends Dialog implements View.OnClickListener {

    private String titleText;
    private String messageText;
    private String firstButtonText;
    private String secondButtonText;

    private TextView firstButton, secondButton;

    private View contentView;
    public interface FirstActionListener {
        void onFirstClick();
    }

    public interface SecondActionListener {
        void onSecondClick();
    }

    /**
     * Both listeners are optional; a button with no listener still closes the dialog.
     */
    private PermissionSettingsDialog.FirstActionListener firstListener;
    private PermissionSettingsDialog.SecondActionListener secondListener;

    public void setSecondListener(SecondActionListener onclick) {
        this.secondListener = onclick;
    }

    public void setFirstListener(FirstActionListener onclick) {
        this.firstListener = onclick;
    }


    public PermissionSettingsDialog(Context context, String title, String message, String firstButon, String secondButton) {
        super(context, R.style.fullscreen_dialog_theme);
        this.titleText = title;
        this.messageText = message;
        this.firstButtonText = firstButon;
        this.secondButtonText = secondButton;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view identity, not by id, so they must be the views looked up in
        // onCreate.
        if (v == firstButton) {
            if (firstListener != null) {
                firstListener.onFirstClick();
            }
        } else if (v == secondButton) {
            if (secondListener != null) {
                secondListener.onSecondClick();
            }
        } else if (v == contentView) {
            return;
        }
        // Runs after either listener, so a listener cannot keep the dialog open.
        this.dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透明实现
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        View rootView = findViewById(R.id.root_view);
        contentView = findViewById(R.id.content_view);
        firstButton = findViewById(R.id.first_button);
        secondButton = findViewById(R.id.second_button);
        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);

        title.setText(titleText);
        message.setText(messageText);
        firstButton.setText(firstButtonText);
        secondButton.setText(secondButtonText);

        rootView.setOnClickListener(this);
        // Giving the content view its own listener lets onClick tell taps on the card apart from
        // taps on the surrounding root view.
        contentView.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }
}
