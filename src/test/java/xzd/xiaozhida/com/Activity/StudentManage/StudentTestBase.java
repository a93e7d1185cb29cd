package xzd.xiaozhida.com.Activity.StudentManage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.Activity.EnterAccountActivity;
import xzd.xiaozhida.com.Activity.LoginAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.GraffitiAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.NewGraffitiAct;
import xzd.xiaozhida.com.Activity.NewMainActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the student modules' tests: views by id across nested lists, and dialog buttons. */
public abstract class StudentTestBase extends EduTestBase {

    /** Each test is a fresh start of the app: no local receivers left from the last test's screens. */
    @Before
    public void forgetLocalReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Logs in through the account and login screens, up to the main screen's start. */
    protected void signIn(String user, String password) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the earlier steps opened
        }
        EnterAccountActivity enter = launch(EnterAccountActivity.class, new Intent());
        type(enter, R.id.et_enter_account, user);
        enter.findViewById(R.id.btn_enter_account).performClick();
        LoginAct login = next(enter, LoginAct.class);
        type(login, R.id.login_user, user);
        type(login, R.id.login_pwd, password);
        tapLogin(login);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(NewMainActivity.class.getName(), started[0].getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // a start the login posted later, not the step the test takes next
        }
    }

    /** The shown views with that id, in layout order (rows of nested lists included). */
    protected static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    protected static List<View> views(Activity activity, int id) {
        shown(activity);
        return views(activity.getWindow().getDecorView(), id);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** As next(), with the intent's extras copied the way a real start parcels them. */
    protected static <T extends Activity> T nextParceled(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return launch(expected, copy);
    }

    /** Clicks the text (a dialog's 确定 …) in the dialog shown last. */
    protected static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        clickText(dialog.getWindow().getDecorView(), text);
    }

    protected static void clickText(View root, String text) {
        List<View> all = views(root, View.NO_ID);
        collectAll(root, all);
        for (View v : all) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void collectAll(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectAll(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Taps the row that shows the text, in the lists or grids with that id (nested ones included). */
    protected static void tapItem(Activity activity, int listId, String text) {
        tapItem(activity, listId, text, false);
    }

    /** As tapItem, for a row one of whose texts is exactly the text. */
    protected static void tapItem(Activity activity, int listId, String text, boolean exact) {
        shown(activity);
        tapItem(activity.getWindow().getDecorView(), listId, text, exact);
    }

    /** As tapItem, in the dialog shown last. */
    protected static void tapInDialog(int listId, String text) {
        tapItem(dialogRoot(), listId, text, false);
    }

    /** The last dialog's window, laid out as on a 720 px wide screen. */
    protected static View dialogRoot() {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
        return root;
    }

    /** Clicks the item of a RecyclerView that shows the text. */
    protected static void tapRecycled(Activity activity, int listId, String text) {
        shown(activity);
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textIn(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void tapItem(View root, int listId, String text, boolean exact) {
        for (View view : views(root, listId)) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (exact ? ("|" + shownIn(list.getChildAt(i))).contains("|" + text + "|") : shownIn(list.getChildAt(i)).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the scan button with the camera allowed; the scanner (request 306) answers 307 with the code read. */
    protected static void scan(Activity screen, int button, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        screen.findViewById(button).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(scanner.intent, 307, new Intent().putExtra("RESULT", code));
    }

    /** Picks a photo from the gallery in the source menu just opened; the picker and then the editor return it. */
    protected static void pickPhoto(Activity screen) throws java.io.IOException {
        popupView().findViewById(R.id.module_student).performClick();
        PhotoItem photo = new PhotoItem();
        java.io.File file = java.io.File.createTempFile("evidence", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.setPath(file.getPath());
        for (int i = 0; i < 2; i++) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            if (i == 1) { // the photo editor's bar: 取消, 编辑图片, then 确定 and 保存, in one row
                boolean repairs = started.intent.getComponent().getClassName().equals(GraffitiAct.class.getName());
                Activity editor = repairs ? launch(GraffitiAct.class, started.intent) : launch(NewGraffitiAct.class, started.intent);
                assertBeside(editor.findViewById(repairs ? R.id.btn_cancel : R.id.back), editor.findViewById(repairs ? R.id.title : R.id.title1));
                assertBeside(editor.findViewById(repairs ? R.id.btn_confirm : R.id.back3), editor.findViewById(repairs ? R.id.btn_save : R.id.save));
            }
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("image", photo));
        }
    }

    /** The content of the popup window shown last. */
    protected static View popupView() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The text of the popup window shown last (TimedPopup messages). */
    protected static String popupText() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? "" : shownIn(popup.getContentView());
    }

    /** The texts under the view, shown or not (a side menu that is slid away). */
    protected static String textIn(View view) {
        StringBuilder out = new StringBuilder();
        List<View> all = new ArrayList<>();
        collectAll(view, all);
        for (View v : all) if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        return out.toString();
    }

    protected static String shownIn(View view) {
        StringBuilder out = new StringBuilder();
        List<View> all = new ArrayList<>();
        collectAll(view, all);
        for (View v : all) if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        return out.toString();
    }

    /** Checks that the list's first row is on screen and that each row's name (tv_name) shows whole, on one line. */
    protected static void assertNamesWhole(ViewGroup list) {
        assertRowsOnScreen(list);
        for (View view : views(list, R.id.tv_name)) assertUncut((TextView) view);
    }

    /** Clicks the view with that id in the dialog shown last. */
    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(id).performClick();
    }
}
