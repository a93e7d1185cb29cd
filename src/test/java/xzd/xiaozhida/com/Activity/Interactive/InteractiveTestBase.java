package xzd.xiaozhida.com.Activity.Interactive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.shadows.ShadowLooper;

import xzd.xiaozhida.com.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the interactive part's tests: list taps and activity results. */
public abstract class InteractiveTestBase extends AppTestBase {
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
