package device;

import android.os.Build;

/**
 * What the device's media framework offers to the capture screens.
 */
public final class SoundPoolSupport {

    /** SoundPool reports finished loads (setOnLoadCompleteListener) from Android 2.2 (API 8) on. */
    public static boolean isLoadListenerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
