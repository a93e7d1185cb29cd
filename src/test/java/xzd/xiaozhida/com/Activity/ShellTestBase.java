package xzd.xiaozhida.com.Activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.AppTestBase;

/** The main screen of a logged-in teacher, its pages, and what the stand-in server keeps. */
public abstract class ShellTestBase extends AppTestBase {

    /** NewMainActivity hosts its pages with LocalActivityManager; Robolectric starts them only with this flag off. */
    @Before
    public void allowEmbeddedPages() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
    }

    protected NewMainActivity mainScreen() {
        return (NewMainActivity) login("zhangwei", "Teach2024");
    }

    /** A page of the main screen: "first", "second", "self" (message centre), "three", "four". */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T page(NewMainActivity main, String id) {
        LocalActivityManager pages = ReflectionHelpers.getField(main, "activityManager");
        return (T) pages.getActivity(id);
    }

    /** Lays the view tree out on a phone-sized screen, as each frame does. */
    protected static void layout(View root) {
        for (int i = 0; i < 3; i++) {
            forceLayout(root);
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            await(() -> true);
        }
    }

    private static void forceLayout(View v) {
        v.forceLayout();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) forceLayout(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Every view with that id under root. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> views(View root, int id) {
        List<T> found = new ArrayList<>();
        if (root.getId() == id) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The rows the stand-in server keeps in a table. */
    protected List<JsonObject> rows(String table) {
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            return ReflectionHelpers.callInstanceMethod(store, "rows", ClassParameter.from(String.class, table));
        }
    }
}
