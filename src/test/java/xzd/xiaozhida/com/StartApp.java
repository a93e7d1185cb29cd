package xzd.xiaozhida.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: Robolectric is the app's host here. It launches the manifest's launcher
 * activity as a phone would, does what a user does on each screen it reaches, writes a PNG of
 * each screen into target/screens/ and prints each screen's activity class. The app talks to the
 * stand-in school server (stubs/server), started on this machine, as the seeded teacher zhangwei.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    private int shot;

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        screen(activity, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_button).performClick();
        activity = next(activity);
        screen(activity, null);
        type(activity, R.id.et_enter_account, "zhangwei");
        activity.findViewById(R.id.btn_enter_account).performClick();
        activity = next(activity);
        screen(activity, null);
        type(activity, R.id.login_user, "zhangwei");
        type(activity, R.id.login_pwd, "Teach2024");
        activity.findViewById(R.id.login_login).performClick();
        activity = next(activity);
        androidx.viewpager.widget.ViewPager pages = activity.findViewById(R.id.vpager);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            screen(activity, null);
        }
    }

    /** Lets the app's background calls answer, then follows the activity it starts. */
    private Activity next(Activity from) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) { // as long as await()
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                return Robolectric.buildActivity(type, started).setup().get();
            }
        }
        throw new AssertionError("no screen started from " + from.getClass().getName());
    }

    private void screen(Activity activity, Dialog dialog) throws Exception {
        System.out.println("screen: " + activity.getClass().getName() + (dialog != null ? " + " + dialog.getClass().getName() : ""));
        View view = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
