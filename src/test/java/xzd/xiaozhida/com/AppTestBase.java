package xzd.xiaozhida.com;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DatabaseManager;
import event.RxBus;
import server.SchoolServer;
import xzd.xiaozhida.com.Activity.EnterAccountActivity;
import xzd.xiaozhida.com.Activity.LoginAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server for each test, with the app's fixed server
 * addresses pointed at it, and helpers that drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The hosts the code names (centre and update server, photo and face servers). */
    static final String[] HOSTS = {"m.example", "203.0.113.1:20001", "203.0.113.10:20001",
            "center.schoolhub.example", "apk.example", "m.school.example:8060"};

    static {
        // On a phone Retrofit and OkHttp see Dalvik and hand each answer to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected SchoolServer server;

    @Before
    public void startServer() {
        // The host's SDK 35 starts child activities (the main screen's pages) through an SDK-sandbox
        // context that it cannot make; a phone without the sandbox feature starts them plainly.
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
                new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
        // Each test has a new app and database file; the app's database singleton must not outlive it.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "dbHelper", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getField(RxBus.getInstance(), "subjects").clear();
        server = SchoolServer.start(0);
        for (String host : HOSTS) {
            System.setProperty("xzd.server." + host, server.baseUrl());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock going as real time does, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity that `from` starts, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return launch(expected, started[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    private static final Map<String, String> PASSWORDS = Map.of("zhangwei", "Teach2024", "admin", "Admin2024", "liming", "123456", "chenjing", "Chen2024");

    /** Logs in as a seeded teacher, past the screens earlier steps opened; answers the main screen. */
    protected Activity loginAs(String user) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the previous steps opened are not the login's
        }
        return login(user, PASSWORDS.get(user));
    }

    /** The implicit intent the home grid fires for a module entry (its action is the class name). */
    protected static Intent module(Class<?> entry, String... extras) {
        Intent intent = new Intent(entry.getName());
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    protected static View root(Object screen) {
        View root = screen instanceof View ? (View) screen
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        return root;
    }

    /** A 720×1280 px phone (360×640 dp): run a test with {@code @Config(qualifiers = PHONE)} and {@code @GraphicsMode(NATIVE)}. */
    protected static final String PHONE = "w360dp-h640dp-xhdpi";

    /**
     * Lays the view's window out at the screen's size, lets its scroll containers bring the view into
     * sight as a user's scroll would, and checks that all of it is then on screen.
     */
    protected static void assertOnScreen(View view) {
        assertNotNull(view);
        View root = view.getRootView();
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        String name = view.toString();
        assertTrue(name + " not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect seen = new Rect();
        assertTrue(name + " off screen", view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight());
    }

    /** Checks that the list is on screen and its first row shows there too. */
    protected static void assertRowsOnScreen(ViewGroup list) {
        assertOnScreen(list);
        assertTrue("no rows on screen", list.getChildCount() > 0);
        assertOnScreen(list.getChildAt(0));
    }

    /** Checks that the label and its value are on screen, the label on the value's left in the same line. */
    protected static void assertBeside(View label, View value) {
        assertOnScreen(value);
        assertOnScreen(label);
        int[] at = new int[2], of = new int[2];
        label.getLocationOnScreen(at);
        value.getLocationOnScreen(of);
        assertTrue(label + " not beside " + value, at[0] + label.getWidth() <= of[0]
                && at[1] < of[1] + value.getHeight() && of[1] < at[1] + label.getHeight());
    }

    /** Checks that a user tells the two pictures apart (e.g. 电话 from 短信, or two sort marks): they differ pixel for pixel. */
    protected static void assertPicturesDiffer(android.graphics.drawable.Drawable one, android.graphics.drawable.Drawable other) {
        assertTrue("one picture for both", !((android.graphics.drawable.BitmapDrawable) one).getBitmap().sameAs(((android.graphics.drawable.BitmapDrawable) other).getBitmap()));
    }

    /** Checks a contact card's 短信 and 电话: side by side in one row, 短信 first, their pictures told apart. */
    protected static void assertSmsBesideCall(android.widget.ImageView sms, android.widget.ImageView call) {
        root(sms.getRootView());
        assertTrue("短信 not beside 电话", sms.getParent() == call.getParent() && sms.getRight() <= call.getLeft() && sms.getTop() == call.getTop());
        assertPicturesDiffer(sms.getDrawable(), call.getDrawable());
    }

    /**
     * Drags a finger from the view's middle dy px down (up when negative), as touch events through its
     * window, held still a moment before it is lifted so that the list does not fling.
     */
    protected static void drag(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** All text an activity's (or dialog's) window, or a view, shows now, after a fresh layout pass. */
    protected static String shown(Object screen) {
        StringBuilder out = new StringBuilder();
        collect(root(screen), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static void awaitShown(Object screen, String text) {
        try {
            await(() -> shown(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in " + shown(screen) + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** Runs the action with no toast left from earlier steps, then waits for its toast with the text. */
    protected static void awaitToast(String text, Runnable action) {
        ShadowToast.reset();
        action.run();
        try {
            await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The views with this id under root, in layout order. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View root, int id) {
        List<T> found = new ArrayList<>();
        if (root.getId() == id) found.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** Logs in as the program does: account entry, the school's login screen, then the main screen. */
    protected Activity login(String user, String password) {
        EnterAccountActivity enter = launch(EnterAccountActivity.class, new Intent());
        type(enter, R.id.et_enter_account, user);
        enter.findViewById(R.id.btn_enter_account).performClick();
        LoginAct login = next(enter, LoginAct.class);
        type(login, R.id.login_user, user);
        type(login, R.id.login_pwd, password);
        tapLogin(login);
        return next(login, xzd.xiaozhida.com.Activity.NewMainActivity.class);
    }

    /**
     * Taps 登录 once the screen's own login is over: after an earlier login in the same app the
     * screen logs in by itself with what it kept, and ignores the tap until that answer comes.
     * It first looks up the school's address (its loading dialog shows): a tap before that answer logs in twice.
     */
    protected static void tapLogin(LoginAct login) {
        await(() -> {
            Dialog loading = ReflectionHelpers.getField(login, "loadingDialog");
            return !ReflectionHelpers.<Boolean>getField(login, "isLogining") && (loading == null || !loading.isShowing());
        });
        login.findViewById(R.id.login_login).performClick();
    }

    /**
     * Taps a module's tile on a page of the main screen ("first", "second", "three", "four") and
     * opens the screen that its intent resolves to, as the system would.
     */
    protected static <T extends Activity> T openTile(Activity main, String page, String module, Class<T> screen) {
        LocalActivityManager pages = ReflectionHelpers.getField(main, "activityManager");
        View root = pages.getActivity(page).getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        View tile = tileNamed(root, module);
        assertNotNull("no tile " + module, tile);
        while (!(tile.getParent() instanceof AdapterView)) tile = (View) tile.getParent();
        AdapterView<?> list = (AdapterView<?>) tile.getParent();
        int position = list.getPositionForView(tile);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the earlier steps opened
        }
        list.performItemClick(tile, position, position);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), main.getPackageManager().resolveActivity(started[0], 0).activityInfo.name);
        return launch(screen, started[0]);
    }

    private static View tileNamed(View view, String name) {
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tileNamed(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
