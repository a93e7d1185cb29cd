package xzd.xiaozhida.com.Activity.EducationManage;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import xzd.xiaozhida.com.AppTestBase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the education modules' tests: a screen's rows, taps and results. */
public abstract class EduTestBase extends AppTestBase {
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

    /** The first shown view whose text holds the text. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (child of the nearest list) that shows the text. */
    protected static View rowOf(Object screen, String text) {
        View v = find(root(screen), text);
        assertNotNull("not shown: " + text, v);
        while (!(v.getParent() instanceof AdapterView || v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Checks that the row's mark (its view of the id) shows the picture, pixel for pixel. */
    protected static void assertMark(View row, int id, int picture) {
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row.findViewById(id)).getDrawable()).getBitmap();
        assertTrue("mark not " + row.getResources().getResourceEntryName(picture), shown.sameAs(((android.graphics.drawable.BitmapDrawable) row.getContext().getDrawable(picture)).getBitmap()));
    }

    /** The list row just below the row that shows the text (an expanded group's child). */
    protected static View rowAfter(Object screen, String text) {
        View row = rowOf(screen, text);
        ViewGroup list = (ViewGroup) row.getParent();
        return list.getChildAt(list.indexOfChild(row) + 1);
    }

    /** Taps the text as a user would: its own or an enclosing click listener, else its list row. */
    protected static void tap(Object screen, String text) {
        View v = find(root(screen), text);
        assertNotNull("not shown: " + text, v);
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** Checks that the label is on screen and shows its text whole, on one line. */
    protected static void assertWhole(TextView label) {
        assertOnScreen(label);
        assertUncut(label);
    }

    /** Checks that the label shows its text whole, on one line (real text widths). */
    protected static void assertUncut(TextView label) {
        assertTrue(label.getText() + " cut", label.getLineCount() == 1 && label.getWidth() - label.getTotalPaddingLeft() - label.getTotalPaddingRight() >= label.getPaint().measureText(label.getText().toString()));
    }

    protected static void click(Activity activity, int id) {
        root(activity);
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static Dialog dialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog, once it shows the text (a loading dialog may come first). */
    protected static Dialog dialog(String text) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The latest start-for-result of that activity class (earlier starts, such as the login's, are passed over). */
    protected static ShadowActivity.IntentForResult asked(Activity from, String className) {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        await(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent().getClassName().equals(className)) asked[0] = r;
            }
            return asked[0] != null;
        });
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the same starts, as plain starts
        }
        return asked[0];
    }

    /** Starts the screen `from` opened for a result, as the system would. */
    protected <T extends Activity> T pick(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult asked = asked(from, type.getName());
        T picker = launch(type, asked.intent);
        requests.put(picker, asked);
        return picker;
    }

    /** Hands the result the picker set back to the screen that asked for it. */
    protected void answer(Activity picker, Activity caller) {
        await(picker::isFinishing);
        shadowOf(caller).receiveResult(requests.get(picker).intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
