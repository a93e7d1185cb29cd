package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import device.DensityUtils;

/**
 * Status bar colouring for activities.
 */
public class StatusBarUtil {

    /** A solid status bar of the given colour. */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** A transparent status bar drawn over the content; the content starts at the top edge. */
    public static void setImmersiveBar(Activity activity, View contentView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * As setImmersiveBar, and the offset view is padded down by the bar's height (once), so it
     * stays below the bar.
     */
    public static void setTranslucentForView(Activity activity, View offsetView) {
        setImmersiveBar(activity, offsetView);
        if (offsetView != null && offsetView.getTag(offsetView.getId()) == null) {
            offsetView.setPadding(offsetView.getPaddingLeft(),
                    offsetView.getPaddingTop() + DensityUtils.getStatusBarHeight(activity),
                    offsetView.getPaddingRight(), offsetView.getPaddingBottom());
            offsetView.setTag(offsetView.getId(), true);
        }
    }
}
