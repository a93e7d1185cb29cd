/*
 * Shows a titled tip in a full-screen dialog that closes when the user taps either the outer
 * layout or the acknowledge button. The constructor stores the title, and onCreate puts it into
 * the layout after making the status bar draw transparently on Lollipop and later, or
 * translucently before that.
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

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class TipDialog extends Dialog {

    private String title;

    public TipDialog(Context context, String title) {
        super(context, R.style.StatusBarThemeInApp);
        this.title = title;
    }

    private void onLayoutClick(View v) {
        dismiss();
    }

    private void onButtonClick(View v) {
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        LinearLayout outside = findViewById(R.id.dialog_tip);

        TextView knownButton = findViewById(R.id.known_btn);

        TextView titleText = findViewById(R.id.title_tv);
        titleText.setText(title);

        // Both handlers ignore the view passed in and only dismiss.
        outside.setOnClickListener(this::onLayoutClick);
        knownButton.setOnClickListener(this::onButtonClick);
    }

}
