package xzd.xiaozhida.com.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import xzd.xiaozhida.com.Application.MyApplication;

/**
 * Permission checks made before opening the scanner, and the way to the app's settings page.
 */
public class PermissionUtils {

    /** True when the app holds the camera permission. */
    public static boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens this app's page in the system settings, where permissions can be granted. */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
