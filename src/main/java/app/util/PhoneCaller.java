/*
 * Places a phone call to the given number when CALL_PHONE is granted. Otherwise it either shows a
 * dialog that sends the user to this app's settings page or asks the system for the permission. In
 * those permission branches no call is made, so the caller must invoke it again after the grant.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import xzd.xiaozhida.com.R;

public class PhoneCaller {
    public static void callPhone(final Context context, String phoneNumber) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // 没有授权，引导用户授权
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    // 引导用户手动授权，权限请求失败
                    new AlertDialog.Builder(context,R.style.dailogStyle)
                            .setTitle("提示")
                            .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package: URI with this app's package name makes the
                                    // details settings screen open for this app.
                                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                    intent.setData(uri);
                                    context.startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // 系统会弹出权限许可对话框
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }

            } else {
                //有权限，拨打电话
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
