package xzd.xiaozhida.com.Activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import event.RxBus;
import xzd.xiaozhida.com.AppTestBase;

/** The main screen of a logged-in teacher, its pages, and what the stand-in server keeps. */
public abstract class ShellTestBase extends AppTestBase {

    /**
     * Each test is a fresh start of the app: no local receivers or event-bus subscribers are left
     * from another test's screens (both are process-wide singletons that Robolectric keeps).
     */
    @Before
    @After
    public void forgetReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getField(RxBus.getInstance(), "subjects").clear();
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

    /** Lets the screen draw a few frames, as a phone does after each change of its lists. */
    protected static void frames() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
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
