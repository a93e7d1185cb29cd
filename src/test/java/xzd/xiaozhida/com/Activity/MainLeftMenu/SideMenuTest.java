/*
 * Opens each entry of the main screen's side menu by its position and checks the screen, dialog,
 * toast or saved value it leads to. Every test first sets main from mainScreen, because menu
 * clicks that screen's left list. The screen started by an entry is taken from the application's
 * queue by started and brought up with launch. The positions run from 0 for personal info, then
 * password, cache, feedback, font, update check, about, school switch and module refresh, to 9 for
 * logout. Reordering the menu breaks the indices.
 */
package xzd.xiaozhida.com.Activity.MainLeftMenu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import app.util.PrefsHelper;
import app.util.TokenHasher;
import xzd.xiaozhida.com.Activity.LoginAct;
import xzd.xiaozhida.com.Activity.NewMainActivity;
import xzd.xiaozhida.com.Activity.PreviewFontAct;
import xzd.xiaozhida.com.Activity.ShellTestBase;
import xzd.xiaozhida.com.Activity.WebviewActivity;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.FontSliderBar;
import xzd.xiaozhida.com.bean.School;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu of the main screen and the screens it opens (jobs 26-35). */
public class SideMenuTest extends ShellTestBase {

    /**
     * Set by each test before menu is called; menu looks up its list here.
     */
    private NewMainActivity main;

    private void menu(int position) {
        // Frames run first so the list's rows are laid out. getChildAt returns null for a position
        // that has no child view.
        frames();
        ListView items = main.findViewById(R.id.layout_main_left_menu_list_view);
        // The row view and its position are passed as the list's own click would pass them.
        items.performItemClick(items.getChildAt(position), position, position);
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the Intent it polled, since a lambda can't
        // assign a local. Each poll removes one start from the application's queue.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalInfoShowsTheTeacher() {
        main = mainScreen();
        menu(0);
        PerInfActivity info = launch(PerInfActivity.class, started());
        assertEquals("张伟", text(info, R.id.per_inf_name));
        assertEquals("示范实验学校", text(info, R.id.per_inf_sch_name));
        assertEquals("老师", text(info, R.id.per_inf_type));
        assertEquals("上学期", text(info, R.id.per_inf_semester));
        TextView mobile = info.findViewById(R.id.per_inf_mobile);
        assertEquals("13800000001", mobile.getText().toString());
        // The label is the first child of the mobile number's row. It must read 手机号 and sit beside
        // the number.
        TextView label = (TextView) ((ViewGroup) mobile.getParent()).getChildAt(0);
        assertEquals("手机号", label.getText().toString());
        assertBeside(label, mobile);
    }

    private ChangePasswordAct changePassword(String old, String fresh, String again) {
        ChangePasswordAct screen = launch(ChangePasswordAct.class, started());
        type(screen, R.id.CP_OldPwdInput, old);
        type(screen, R.id.CP_NewPwdInput, fresh);
        type(screen, R.id.CP_ConPwdInput, again);
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    @Test
    public void changePasswordRefusesEachBadInput() {
        main = mainScreen();
        // Each case holds the old password, the new one, its confirmation and the expected toast.
        // The cases are an empty old password, a six-character new one, a mismatched confirmation,
        // and a wrong old password.
        String[][] cases = {
                {"", "Newpass2025", "Newpass2025", "请输入旧密码"},
                {"Teach2024", "short1", "short1", "请输入8位或以上包含字母数字的新密码"},
                {"Teach2024", "Newpass2025", "Newpass2026", "新密码不一致,请重新输入!"},
                {"Wrong2024", "Newpass2025", "Newpass2025", "原密码错误"}};
        for (String[] c : cases) {
            // The menu is tapped again for every case, so each case gets a fresh ChangePasswordAct
            // from a new started Intent.
            menu(1);
            changePassword(c[0], c[1], c[2]);
            await(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // After all four refusals, the teachers row still holds the hash of the original password.
        assertEquals(TokenHasher.hashToken("Teach2024"), rows("teachers").get(0).get("pwd").getAsString());
    }

    @Test
    public void changePasswordKeepsTheNewOne() {
        main = mainScreen();
        menu(1);
        ChangePasswordAct screen = changePassword("Teach2024", "Newpass2025", "Newpass2025");
        await(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is saved under XZD_PWD plus the school id, while the teachers row keeps
        // only its TokenHasher hash.
        assertEquals("Newpass2025", PrefsHelper.get("XZD_PWD1001", ""));
        assertEquals(TokenHasher.hashToken("Newpass2025"), rows("teachers").get(0).get("pwd").getAsString());
    }

    @Test
    public void clearCacheDropsTheSchoolsSavedLists() {
        main = mainScreen();
        // A saved list whose key carries the school id is planted so that clearing it can be seen.
        PrefsHelper.put("xzd1001dykhxm", "[1]");
        menu(2);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's texts, in order, are its title, message, cancel and confirm.
        assertEquals("提示|确定清楚缓存吗？|取消|确定|", shown(confirm));
        confirm.findViewById(R.id.btn_confirm).performClick();
        await(() -> !confirm.isShowing());
        assertEquals("", PrefsHelper.get("xzd1001dykhxm", ""));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontSizeIsKeptAndTheMainScreenRedrawn() {
        main = mainScreen();
        menu(4);
        PreviewFontAct font = launch(PreviewFontAct.class, started());
        assertTrue(shown(font).contains("|预览字体大小|拖动下面的滑块，可设置字体大小。|设置后，会改变聊天、菜单和列表中的字体大小。|"));
        View slider = font.findViewById(R.id.font_bar); // under the samples, as tall as its A/标准/A labels need
        assertOnScreen(slider);
        int height = slider.getHeight();
        // The slider is measured again at its own width with no height limit. Its laid-out height,
        // read beforehand, must be at least that, so the labels fit.
        slider.measure(View.MeasureSpec.makeMeasureSpec(slider.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(slider.getTop() >= font.findViewById(R.id.preview_other).getBottom() && height >= slider.getMeasuredHeight());
        TextView sample = font.findViewById(R.id.preview_title); // the largest size keeps the slider on screen to move it back
        // Tapping the last pixel selects the highest index, 7, and the sample's size there is kept
        // as the largest.
        tap(slider, slider.getWidth() - 1);
        float largest = sample.getTextSize();
        assertEquals(7, ((FontSliderBar) slider).getCurrentIndex());
        assertOnScreen(slider);
        // Tapping at x 0 moves to a lower index, so the sample becomes smaller than the largest.
        tap(slider, 0);
        assertTrue(sample.getTextSize() < largest);
        // The title size is kept before saving, to compare against the reopened screen.
        float before = ((TextView) font.findViewById(R.id.tvBaseTitle)).getTextSize();
        ((FontSliderBar) font.findViewById(R.id.font_bar)).setCurrentIndex(5);
        // Index 5 is set directly. Going back then saves it under currentIndex and restarts
        // NewMainActivity.
        font.onBackPressed();
        assertEquals(5, PrefsHelper.get("currentIndex", 1));
        Intent restart = started();
        assertEquals(NewMainActivity.class.getName(), restart.getComponent().getClassName());
        menu(4);
        PreviewFontAct reopened = launch(PreviewFontAct.class, started());
        // The reopened font screen uses the saved index 5, so its title text is larger than
        // before.
        assertTrue(((TextView) reopened.findViewById(R.id.tvBaseTitle)).getTextSize() > before);
    }

    /** Taps the slider x px from its left end, through its window as a finger does. */
    private static void tap(View slider, int x) {
        int[] at = new int[2];
        // Window coordinates are needed because the events are dispatched to the root view. The y
        // position is the slider's vertical middle.
        slider.getLocationInWindow(at);
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one time and one point, which makes a tap with no movement.
            slider.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + x, at[1] + slider.getHeight() / 2f, 0));
        }
    }

    @Test
    public void checkForUpdateSaysThisVersionIsCurrent() {
        main = mainScreen();
        menu(5);
        // The wait holds until the dialog's title view exists, meaning its content has been set.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title_tv) != null);
        assertEquals("提示|您当前学堂APP为最新版本(1.0),不需要更新。|我知道了|", shown(ShadowDialog.getLatestDialog()));
    }

    /** Taking a newer version downloads its package, which the app's own check then refuses (the stand-in's is unsigned). */
    @Test
    public void checkForUpdateDownloadsTheNewerPackage() {
        main = mainScreen();
        // With a newer version offered, the dialog's confirm_back starts the download, and the
        // package check then fails with the toast.
        newerVersionOnServer();
        menu(5);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_back) != null);
        awaitToast("安装包校验失败,请重新下载!", () -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_back).performClick());
    }

    @Test
    public void feedbackPageComesFromTheServer() throws Exception {
        main = mainScreen();
        menu(3);
        WebviewActivity web = launch(WebviewActivity.class, started());
        String url = ((ShadowWebView) shadowOf((android.webkit.WebView) web.findViewById(R.id.webview))).getLastLoadedUrl();
        // The URL must point at the server's feedback panel, with request=feedback and user id
        // 20001.
        assertTrue(url, url.startsWith(server.baseUrl() + "/Home/public/veiwFeedbackPanel?request=feedback&user_id=20001"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((android.webkit.WebView) web.findViewById(R.id.webview)).getSettings().getMixedContentMode()); // no http script in an https page
        // The page is fetched over HTTP to check that it names the school and the account and
        // contains the content textarea.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page, page.contains("示范实验学校 zhangwei") && page.contains("<textarea name=\"content\">"));
    }

    @Test
    public void aboutUsShowsTheSchoolsOwnText() {
        main = mainScreen();
        menu(6);
        AboutUsAct about = launch(AboutUsAct.class, started());
        assertEquals("示范实验学校是一所九年一贯制学校。", text(about, R.id.about_content));
        assertEquals("© 示范实验学校", text(about, R.id.about_copy_right));
        // The school's logo is the picture the server names (its 64-pixel placeholder).
        ImageView logo = about.findViewById(R.id.about_logo);
        // The wait holds until the 64-pixel bitmap loaded for the school replaces the default
        // drawable.
        await(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
    }

    /** The picker with the schools this phone has logged into before; taps "切换" on the second. */
    private void switchToSecondSchool() {
        School second = new School();
        second.setSchool_id("1002");
        second.setSchool_name("示范第二小学");
        // The current school is saved first and 1002 second, so child 1 in the picker is school
        // 1002.
        PrefsHelper.put("XZD_SCHOOL_LIST", new Gson().toJson(List.of(MyApplication.getSchool(), second)));
        menu(7);
        Dialog picker = ShadowDialog.getLatestDialog();
        frames();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.rv_school);
        list.getChildAt(1).findViewById(R.id.first_action_text_view).performClick();
    }

    @Test
    public void switchSchoolLogsInWithThatSchoolsSavedAccount() {
        main = mainScreen();
        // Credentials saved under keys suffixed with 1002 are what the switch logs in with.
        PrefsHelper.put("XZD_USER1002", "wangli");
        PrefsHelper.put("XZD_PWD1002", "Wang2024");
        switchToSecondSchool();
        // A successful switch restarts NewMainActivity with the new school and the account read
        // from its saved keys.
        Intent restart = started();
        assertEquals(NewMainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("1002", MyApplication.getSchool().getSchool_id());
        assertEquals("王丽", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfo().getName());
    }

    @Test
    public void switchSchoolWithoutASavedAccountStays() {
        main = mainScreen();
        switchToSecondSchool();
        // With no saved credentials for 1002, a toast reports them as empty and the school stays
        // 1001.
        await(() -> "切换学校用户名或密码为空!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", MyApplication.getSchool().getSchool_id());
    }

    @Test
    public void refreshModulesReloadsThemAndReturnsToLogin() {
        main = mainScreen();
        // Emptying 1001's saved module list lets the check below show that the refresh filled it
        // again.
        PrefsHelper.put("get_module_list1001", "");
        menu(8);
        Intent login = started();
        assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
        // The login screen starts with FLAG_ACTIVITY_CLEAR_TASK, so the main screen is dropped
        // from the task. tuichu is then "1", as after logging out.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(PrefsHelper.get("get_module_list1001", "").toString().contains("\"module_name\":\"校园网站\""));
        assertEquals("1", PrefsHelper.get("tuichu", "0"));
    }

    @Test
    public void logOutReturnsToLoginWithoutAutoLogin() {
        main = mainScreen();
        menu(9);
        assertEquals(LoginAct.class.getName(), started().getComponent().getClassName());
        assertEquals("1", PrefsHelper.get("tuichu", "0"));
        // Logging out also finishes the main screen itself.
        assertTrue(main.isFinishing());
    }
}
