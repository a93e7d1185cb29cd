package xzd.xiaozhida.com.Activity.SchoolManage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import xzd.xiaozhida.com.AppTestBase;

import static org.junit.Assert.assertTrue;

/** Helpers of the school-management tests: a view by its text, a row tap, controls on screen and a screen that closes. */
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

    /** The list row that shows this text. */
    protected static View row(Activity screen, String text) {
        View row = withText(root(screen), text);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        return row;
    }

    /** Taps the list row that shows this text, as a finger on it would. */
    protected static void tapRow(Activity screen, String text) {
        View row = row(screen, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Checks that each of the screen's controls with these ids is on screen (see assertOnScreen) at the full height it asks for. */
    protected static void onScreen(Activity screen, int... ids) {
        for (int id : ids) {
            View view = screen.findViewById(id);
            assertOnScreen(view);
            int height = view.getHeight();
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertTrue(view + " squeezed", height >= view.getMeasuredHeight());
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

    /** A photo in the album: a small red picture in the app's cache directory. */
    protected static File albumPicture(String name) throws IOException {
        File photo = File.createTempFile(name, ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}
