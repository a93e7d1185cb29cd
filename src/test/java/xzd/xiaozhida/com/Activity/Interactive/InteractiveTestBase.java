package xzd.xiaozhida.com.Activity.Interactive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xzd.xiaozhida.com.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the interactive part's tests: what a screen shows, list taps and activity results. */
public abstract class InteractiveTestBase extends AppTestBase {
    /** All text the view shows now, after a fresh layout pass. */
    protected static String shown(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    protected static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static void awaitShown(Activity activity, String text) {
        await(() -> shown(activity).contains(text));
    }

    /** Runs the action with no toast left from earlier steps, then waits for its toast with the text. */
    protected static void awaitToast(String text, Runnable action) {
        ShadowToast.reset();
        action.run();
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the row of the list whose text contains that text, and lets what it posts run. */
    protected static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shown(row).contains(text)) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list);
    }

    /** Hands the result that `child` finished with back to `parent`, as the system does. */
    protected static void deliverResult(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
