/*
 * Shows a modal message next to an icon that plays the loading_animation resource, for display
 * while work runs. The message passed to the constructor is written into the text view in
 * onCreate. The animation also starts there, so it begins when the dialog is first shown.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import xzd.xiaozhida.com.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String message;
    /**
     * Public so callers can reach the animated icon. It stays null until onCreate has run.
     */
    public ImageView loadingIcon;

    @Override
    public void onClick(View view) {
        dismiss();
    }

    public LoadingDialog(Context context,String s) {
        super(context, R.style.MyDialog);
        this.context = context;
        message = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_loading);
        // Uses the same status bar handling as the other dialogs here: transparent and drawn
        // behind on Lollipop and later, translucent before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        loadingIcon = findViewById(R.id.imageview_loading_in_dlg_loading);
        TextView textView = findViewById(R.id.textview_info_in_dlg_loading);
        textView.setText(message);
         Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // A linear interpolator keeps the animation at a constant rate instead of the default
        // ease-in and ease-out.
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
        loadingIcon.startAnimation(loadingAnimation);
    }
}
