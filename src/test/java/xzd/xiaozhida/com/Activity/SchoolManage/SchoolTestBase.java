package xzd.xiaozhida.com.Activity.SchoolManage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import xzd.xiaozhida.com.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the school-management tests: a logged-in teacher, module intents and what a screen shows. */
public abstract class SchoolTestBase extends AppTestBase {
    private static final Map<String, String> PASSWORDS = Map.of("zhangwei", "Teach2024", "admin", "Admin2024", "liming", "123456", "chenjing", "Chen2024");

    protected void loginAs(String user) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the previous steps opened are not the login's
        }
        login(user, PASSWORDS.get(user));
    }

    /** The implicit intent the home grid fires for a module (its action is the entry's class name). */
    protected static Intent module(Class<?> entry) {
        return new Intent(entry.getName());
    }

    /** All text the activity's window shows now, after a fresh layout pass. */
    protected static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    protected static String shown(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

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

    protected static void awaitShown(Activity activity, String text) {
        try {
            await(() -> shown(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + shown(activity) + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Runs the action with no toast left from earlier steps, then waits for its toast with the text. */
    protected static void awaitToast(String text, Runnable action) {
        ShadowToast.reset();
        action.run();
        try {
            await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no toast \"" + text + "\", last " + ShadowToast.getTextOfLatestToast());
        }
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
