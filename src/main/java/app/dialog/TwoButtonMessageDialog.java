/*
 * Two-button message dialog put together through its Builder, which writes title, message, button
 * texts and listeners straight into a single dialog instance. show() runs super.show(), which
 * creates the dialog on first display, then applyContent copies those fields into the views. Both
 * buttons cancel the dialog by default; a listener passed to the builder replaces that cancel.
 * Empty or null texts leave whatever text the layout already has.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import xzd.xiaozhida.com.R;

public class TwoButtonMessageDialog extends Dialog {

    private String title;
    private String message;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener dismissListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    private TextView negativeButton;
    private TextView positiveButton;
    private TextView messageView;
    private TextView titleView;

    /**
     * Private, so instances come from Builder. Both buttons start with the cancel listener.
     */
    private TwoButtonMessageDialog(@NonNull Context context) {
        super(context, R.style.message_dialog2_theme);
        dismissListener = view -> onCancelClicked(view);
        negativeListener = dismissListener;
        positiveListener = dismissListener;
    }

    /**
     * cancel() fires any cancel listener and then dismisses.
     */
    private void onCancelClicked(View view){
        cancel();
    }

    /**
     * Must run after onCreate has bound the views, or the view fields are still null. Null or
     * empty strings are skipped, so the layout's own text stays. Listeners are always set, so a
     * null listener from the builder leaves that button with nothing to run.
     */
    private void applyContent(TwoButtonMessageDialog dialog){
        if (!TextUtils.isEmpty(dialog.title)) {
            dialog.titleView.setText(dialog.title);
        }
        if (!TextUtils.isEmpty(dialog.message)) {
            dialog.messageView.setText(dialog.message);
        }
        dialog.positiveButton.setOnClickListener(dialog.positiveListener);
        if (!TextUtils.isEmpty(dialog.positiveText)) {
            dialog.positiveButton.setText(dialog.positiveText);
        }
        dialog.negativeButton.setOnClickListener(dialog.negativeListener);
        if(!TextUtils.isEmpty(dialog.negativeText)){
            dialog.negativeButton.setText(dialog.negativeText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_dialog2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //添加Flag把状态栏设为可绘制模式
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏颜色为透明
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_message);

        negativeButton = findViewById(R.id.tv_dialog_negative);
        positiveButton = findViewById(R.id.tv_dialog_positive);
    }

    @Override
    public void show() {
        super.show();
        applyContent(this);
    }

    /**
     * Each setter writes into one dialog created up front and returns the builder for chaining.
     */
    public static class Builder{

        private TwoButtonMessageDialog dialog;

        public Builder(Context context) {
            dialog = new TwoButtonMessageDialog(context);
        }

        /**
         * Returns the same instance on every call, so setters used after create still change it
         * until show.
         */
        public TwoButtonMessageDialog create() {
            return dialog;
        }

        public Builder setCancelable(boolean cancelable){
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * The listener replaces the default cancel, so it must dismiss the dialog itself if the
         * button should close it.
         */
        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * Same rule as the negative button: a supplied listener takes over from the cancel.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

    }
}
