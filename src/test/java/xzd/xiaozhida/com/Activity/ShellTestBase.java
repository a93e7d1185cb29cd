package xzd.xiaozhida.com.Activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.Manifest;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import xzd.xiaozhida.com.AppTestBase;

/** The main screen of a logged-in teacher, its pages, and what the stand-in server keeps. */
public abstract class ShellTestBase extends AppTestBase {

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

    /** The stand-in server offers a newer version of the app (1.1) and grants what its download needs. */
    protected void newerVersionOnServer() {
        Object store = ReflectionHelpers.getField(server, "store");
        JsonObject version = ReflectionHelpers.callInstanceMethod(store, "object", ClassParameter.from(String.class, "app_version"));
        version.addProperty("verName", "1.1");
        version.addProperty("verCode", 2);
        version.addProperty("msg", "修复了已知问题");
        ShadowEnvironment.setExternalStorageState("mounted");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The rows the stand-in server keeps in a table. */
    protected List<JsonObject> rows(String table) {
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            return ReflectionHelpers.callInstanceMethod(store, "rows", ClassParameter.from(String.class, table));
        }
    }
}
