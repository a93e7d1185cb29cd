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

    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

}
