package xzd.xiaozhida.com.Activity.SchoolManage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import xzd.xiaozhida.com.AppTestBase;

/** Helpers of the school-management tests: a view by its text and a screen that closes. */
public abstract class SchoolTestBase extends AppTestBase {
    /** The visible view showing exactly this text. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the screen to close, reporting the last toast when it does not. */
    protected static void awaitClosed(Activity activity) {
        try {
            await(activity::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("still open, last toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
