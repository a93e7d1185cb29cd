package xzd.xiaozhida.com.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.util.PrefsHelper;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        next(start, LoginAct.class);
        assertEquals("1", PrefsHelper.get("mouble_app", "0"));
    }

    @Test
    public void newerVersionIsOfferedAndCanBeLeftForLater() {
        Object store = ReflectionHelpers.getField(server, "store");
        JsonObject version = ReflectionHelpers.callInstanceMethod(store, "object", ClassParameter.from(String.class, "app_version"));
        version.addProperty("verName", "1.1");
        version.addProperty("verCode", 2);
        version.addProperty("msg", "修复了已知问题");
        ShadowEnvironment.setExternalStorageState("mounted");
        StartAct start = restart();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("当前版本:1.0\n发现新版本:1.1\n修复了已知问题", ((TextView) offer.findViewById(R.id.content_text)).getText().toString());
        assertTrue(shown(offer).startsWith("版本更新|当前版本:1.0"));
        offer.findViewById(R.id.dialog_button).performClick();
        next(start, LoginAct.class);
        // A new version drops the cached module list, so the next login fetches it anew.
        assertEquals("", PrefsHelper.get("get_module_list1001", "x"));
    }
}
