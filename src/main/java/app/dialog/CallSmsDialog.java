/*
 * Shows a full-screen dialog with a name, a phone number, and call and SMS buttons for that
 * number. The constructor stores the context, number and title. onCreate binds them to the layout
 * and wires the buttons only when the number is non-empty. onClick turns a tap into an SMS compose
 * intent, a direct call, or a CALL_PHONE permission request. Taps on the root layout fall to the
 * default branch and close the dialog.
 */
package app.dialog;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import xzd.xiaozhida.com.R;

public class CallSmsDialog extends Dialog implements View.OnClickListener {
    private String phone;
    private String title;
    /**
     * Used to start every intent; the call path also casts it to Activity for the permission
     * calls, so that path requires an Activity context or it throws ClassCastException.
     */
    private Context context;

    public CallSmsDialog(Context context, String phone, String title) {
        super(context, R.style.fullscreen_dialog_theme);
        this.context = context;
        this.phone = phone;
        this.title = title;
    }

    /**
     * Assigned in onCreate; its click listener makes taps outside the buttons close the dialog
     * through onClick's default branch.
     */
    FrameLayout root;

    @Override
    public void onClick(View v) {
        Intent i;
        // Only views registered in onCreate reach here: the root always, and the two buttons only
        // when the number is non-empty.
        switch (v.getId()) {
            case R.id.btn_sms:
                // The smsto: URI opens a message composer addressed to the number without sending
                // anything, and ACTION_SENDTO needs no runtime permission.
                Uri uri = Uri.parse("smsto:" + phone);
                i = new Intent(Intent.ACTION_SENDTO, uri);
                context.startActivity(i);
                dismiss();
                break;
            case R.id.btn_call:
                // 检查权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // This is true when the user has already denied the permission once, so a
                    // prompt pointing to the app's settings page is shown instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                        // 提示用户手动打开权限
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's detail page in system settings,
                                        // addressed by a package: URI built from the context's
                                        // package name, where the user can grant the permission by
                                        // hand.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        context.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        // The result goes to the Activity's onRequestPermissionsResult with
                        // request code 1, not to this dialog, so nothing here retries the call
                        // after the user grants it.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    }
                } else {
                    // ACTION_CALL dials at once instead of opening the dialer, which is why the
                    // permission check above must pass first.
                    String smsto = "tel:" + phone;
                    Uri uri2 = Uri.parse(smsto);
                    i = new Intent(Intent.ACTION_CALL, uri2);
                    context.startActivity(i);
                    dismiss();
                }
                break;
            default:
                break;
        }
        // Every branch reaches this, so the dialog closes after any click, even right after the
        // settings prompt or permission request appears. The prompt is a separate dialog on the
        // same context and stays up.
        dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_sms);
        // From Lollipop the layout extends under a transparent status bar; older versions fall
        // back to the translucent status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            Objects.requireNonNull(window).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TextView titleView = findViewById(R.id.tv_name);
        TextView phoneView = findViewById(R.id.tv_number);
        ImageView callView = findViewById(R.id.btn_call);
        ImageView smsView = findViewById(R.id.btn_sms);
        root = findViewById(R.id.fl_root);

        root.setOnClickListener(this);

        titleView.setText(title);
        phoneView.setText(this.phone);
        // A null or empty number gets the disabled images and no click listeners, so the buttons
        // ignore taps while the root still closes the dialog.
        if (!TextUtils.isEmpty(phone)) {
            callView.setImageResource(R.drawable.call_button_enabled);
            smsView.setImageResource(R.drawable.sms_button_enabled);
            callView.setOnClickListener(this);
            smsView.setOnClickListener(this);
        } else {
            callView.setImageResource(R.drawable.call_button_disabled);
            smsView.setImageResource(R.drawable.sms_button_disabled);
        }
    }
}
