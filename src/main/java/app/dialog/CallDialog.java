/*
 * Shows a full-screen contact card for one phone number and, from its buttons, places a call or
 * opens an SMS composer for that number. The constructor only stores the number and the label, and
 * onCreate binds them to the views and attaches the click listener. onClick sends every tap
 * through the permission check, the outgoing intent and finally dismiss. The call path needs the
 * CALL_PHONE permission and casts the context to Activity, so the dialog must be created with an
 * Activity whenever the call button can be tapped.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import xzd.xiaozhida.com.R;

public class CallDialog extends Dialog implements View.OnClickListener {

    /**
     * 上下文
     */
    private Context context;

    /**
     * Number used for both the tel: and smsto: URIs; an empty or null value leaves both buttons
     * without listeners.
     */
    private String phone;
    private String label;

    FrameLayout frameLayout;


    public CallDialog(Context context, String phone, String label) {
        super(context, R.style.fullscreen_dialog_theme);
        this.context = context;
        this.phone = phone;
        this.label = label;
    }


    @Override
    public void onClick(View v) {
        // The backdrop frame also routes here and, matching no case, only reaches the dismiss at
        // the end.
        switch (v.getId()) {
            case R.id.call_button:
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // True when the user has denied before: the alert explains the missing
                    // permission, and its positive button opens this app's system settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.CALL_PHONE)) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                                .setPositiveButton("立即开启", (DialogInterface arg0, int arg1) -> openAppSettings(arg0, arg1))
                                .setNegativeButton("取消", (dialog, which) -> onCancel(dialog, which))
                                .setCancelable(false)
                                .show();

                    } else {
                        // Request code 1 is delivered to the Activity's permission callback, not
                        // to this dialog; the dialog is dismissed right after, so the user taps
                        // call again once the permission is granted.
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CALL_PHONE},
                                1);
                    }
                } else {
                    // ACTION_CALL dials at once without the dialer confirmation, which is why it
                    // sits behind the permission check above.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
                break;
            case R.id.sms_button:
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                context.startActivity(intent);
                break;
            default:
                break;
        }
        // Runs after every tap that reaches onClick, including both permission branches, so the
        // card closes after any choice.
        dismiss();
    }

    private void onCancel(DialogInterface dialog, int which) {
        dismiss();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI makes the settings intent open the details page of this app rather than
        // a general list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_call_sms);
        Window window = getWindow();
        // From Lollipop on, the layout is drawn under a transparent status bar; older versions
        // fall back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透明实现
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TextView titleText = findViewById(R.id.owner);
        TextView messageText = findViewById(R.id.phone);
        ImageView callButton = findViewById(R.id.call_button);
        ImageView smsButton = findViewById(R.id.sms_button);
        frameLayout = findViewById(R.id.frame_layout);
        frameLayout.setOnClickListener(this);
        titleText.setText(label);
        messageText.setText(phone);
        // With no number, the buttons show disabled images and get no listener, so only the
        // backdrop closes the dialog.
        if (!TextUtils.isEmpty(phone)) {
            callButton.setImageResource(R.drawable.call_button_enabled);
            smsButton.setImageResource(R.drawable.sms_button_enabled);
            callButton.setOnClickListener(this);
            smsButton.setOnClickListener(this);
        } else {
            callButton.setImageResource(R.drawable.call_button_disabled);
            smsButton.setImageResource(R.drawable.sms_button_disabled);
        }
    }
}
