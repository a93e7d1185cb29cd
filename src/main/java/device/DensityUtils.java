package device;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 像素转换
 */
public final class DensityUtils {

    public static int dpToPx(Context context, float dpValue) {
        // Adds 0.5 before truncating, rounding positive results to nearest: 3dp at density 1.5 is
        // 4.5, giving 5.
        return (int) (dpValue * getDensity(context) + 0.5f);
    }

    /** Scaled pixels to pixels, rounded like dpToPx. */
    public static int spToPx(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Height of the system status bar in pixels, or 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

}
