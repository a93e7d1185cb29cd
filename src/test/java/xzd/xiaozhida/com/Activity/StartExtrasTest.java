package xzd.xiaozhida.com.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.dialog.VersionUpdateDialog;
import app.dialog.TwoButtonMessageDialog;
import app.util.PrefsHelper;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the start screen does for a teacher who has used the app before (jobs 3, 4). */
public class StartExtrasTest extends ShellTestBase {

    /** The app starts again after a login: terms agreed, school and its addresses cached. */
    private StartAct restart() {
        login("zhangwei", "Teach2024");
        PrefsHelper.put("agreement", "0");
        return launch(StartAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void splashShowsTheSchoolsAdsThenGoesToLogin() {
        StartAct start = restart();
        ViewPager ads = start.findViewById(R.id.ads_pager);
        await(() -> ads.getAdapter() != null);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(2, ads.getAdapter().getCount());
        assertEquals("3", ((TextView) start.findViewById(R.id.countdown_text)).getText().toString());
        // Each ad shows the picture the server names (its 64-pixel placeholder), not the app's default.
        await(() -> ads.getChildCount() > 0 && ((ImageView) ads.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) ads.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 64);
        next(start, LoginAct.class);
        assertEquals("1", PrefsHelper.get("mouble_app", "0"));
    }

    /** A single ad without a countdown offers 跳过, and it goes on to login. */
    @Test
    public void aSingleAdWithoutCountdownCanBeSkipped() {
        rows("ads").get(1).addProperty("client", "ADPARENT");
        rows("ads").get(0).addProperty("module_object", "");
        StartAct start = restart();
        TextView skip = start.findViewById(R.id.countdown_text);
        await(() -> "跳过".equals(skip.getText().toString()));
        skip.performClick();
        next(start, LoginAct.class);
    }

    @Test
    public void newerVersionIsOfferedAndCanBeLeftForLater() {
        newerVersionOnServer();
        StartAct start = restart();
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog && ShadowDialog.getLatestDialog().isShowing()); // not the main screen's loading dialog
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("当前版本:1.0\n发现新版本:1.1\n修复了已知问题", ((TextView) offer.findViewById(R.id.content_text)).getText().toString());
        assertTrue(shown(offer).startsWith("版本更新|当前版本:1.0"));
        offer.findViewById(R.id.dialog_button).performClick();
        next(start, LoginAct.class);
        // A new version drops the cached module list, so the next login fetches it anew.
        assertEquals("", PrefsHelper.get("get_module_list1001", "x"));
    }

    /** Taking the update downloads the package the server names, then asks for the right to install it. */
    @Test
    public void newerVersionIsDownloadedAndGoesOnToInstall() throws Exception {
        newerVersionOnServer();
        StartAct start = restart();
        await(() -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_back).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonMessageDialog);
        assertEquals("安装权限|安装应用需要打开安装应用权限，请去设置中开启权限|去设置|取消|", shown(ShadowDialog.getLatestDialog()));
        assertArrayEquals(getClass().getResourceAsStream("/server/files/update.apk").readAllBytes(),
                Files.readAllBytes(new File(start.getFilesDir(), "xzdihere.apk").toPath()));
        // Back from the settings without the right, the app says so.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_negative).performClick();
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent, 0, null);
        assertEquals("权限设置|安装权限设置失败,请手动设置后更新安装!|确定|", shown(ShadowDialog.getLatestDialog()));
    }
}
