package app.dialog;

import android.annotation.TargetApi;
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

import java.util.Objects;

import xzd.xiaozhida.com.R;

/**
 * Single-button message dialog. The constructor is private, so instances come only from
 * DialogBuilder.
 */
public class MessageDialog extends Dialog {
    private TextView messageView;
    private TextView confirmView;
    private TextView titleView;
    private String title;
    private String message;
    private String confirmText;
    private View.OnClickListener confirmClickListener;
    /**
     * Cancelling, unlike dismissing, also fires any OnCancelListener registered on the dialog.
     */
    private View.OnClickListener defaultClickListener = v -> this.onCancelClicked(v);

    private MessageDialog(Context context) {
        super(context, R.style.dialog_message);
        this.confirmClickListener = this.defaultClickListener;
    }

    private void onCancelClicked(View v) {
        this.cancel();
    }

    /**
     * An empty title, message or button text leaves the layout's own text in place. The click
     * listener is always applied, so a null listener from setConfirmButton removes the default
     * cancel action.
     */
    private void applyContent(MessageDialog dialog) {
        if (!TextUtils.isEmpty(dialog.title)) {
            dialog.titleView.setText(dialog.title);
        }
        if (!TextUtils.isEmpty(dialog.message)) {
            dialog.messageView.setText(dialog.message);
        }
        dialog.confirmView.setOnClickListener(dialog.confirmClickListener);
        if (!TextUtils.isEmpty(dialog.confirmText)) {
            dialog.confirmView.setText(dialog.confirmText);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_simple_message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = this.getWindow();
            Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.titleView = this.findViewById(R.id.title_text);
        this.messageView = this.findViewById(R.id.message_text);
        this.confirmView = this.findViewById(R.id.ok_button);
    }

    @Override
    public void show() {
        // The first show runs onCreate, which looks up the views, so the content can be applied
        // only after super.show().
        super.show();
        this.applyContent(this);
    }

    public static class DialogBuilder {
        private MessageDialog dialog;

        public DialogBuilder(Context context) {
            this.dialog = new MessageDialog(context);
        }

        /**
         * Returns the same instance every time, and later builder calls still affect it up to the
         * next show().
         */
        public MessageDialog create() {
            return this.dialog;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * Replaces the default cancel action. A custom listener must close the dialog itself if
         * needed.
         */
        public DialogBuilder setConfirmButton(String text, View.OnClickListener clickListener) {
            this.dialog.confirmText = text;
            this.dialog.confirmClickListener = clickListener;
            return this;
        }

        public DialogBuilder setMessage(String text) {
            this.dialog.message = text;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.dialog.title = title;
            return this;
        }
    }
}
