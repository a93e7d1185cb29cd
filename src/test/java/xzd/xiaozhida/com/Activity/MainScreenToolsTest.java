/*
 * Robolectric tests of the main screen's tools around its module pages: the list/grid toggle, the
 * quick-entry popup, the long-press menu on a module row (favourite, introduction, reservation),
 * the web module, the directory, the newer tiles and the message centre's all-modules popup. Each
 * test first stores the main screen in main, because rowOf, tap and longPress read that field to
 * reach a page. rowOf finds a module's row in a page's list mode and returns its position through
 * a one-slot array. tap and longPress act on that row, and started() waits for the intent of the
 * screen that the action opens.
 */
package xzd.xiaozhida.com.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import app.util.PrefsHelper;
import xzd.xiaozhida.com.Activity.EducationManage.Curriculum.CurriculumActThree;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct;
import xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement.NewMeetingAct;
import xzd.xiaozhida.com.Activity.SchoolManage.PerformanceAct;
import xzd.xiaozhida.com.Activity.SchoolManage.VisitorsAct;
import xzd.xiaozhida.com.Activity.StudentManage.ClassPoint.NewClassPointAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.Moubles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own tools around the module pages (jobs 11, 13-16, 25, 36). */
public class MainScreenToolsTest extends ShellTestBase {

    /**
     * Set at the start of each test. rowOf, tap and longPress pass it to page(), so they may only
     * run after a test has assigned it.
     */
    private NewMainActivity main;

    /** The module list (list mode) of a page that shows this module, scrolled to as a user does. */
    private ListView rowOf(String pageId, String module, int[] position) {
        // The outer list holds the page's groups. Each group whose module list contains the name
        // gets selected, so the row is scrolled to as a user would reach it before the inner lists
        // are read.
        View pageView = page(main, pageId).getWindow().getDecorView();
        ListView groups = pageView.findViewById(R.id.mouble_listView_content);
        // The loop does not stop at the first match, so a module that appears in two groups leaves
        // the later group selected.
        for (int g = 0; g < groups.getAdapter().getCount(); g++) {
            if (((Moubles) groups.getAdapter().getItem(g)).getmList().stream().anyMatch(m -> m.getModule_name().equals(module))) {
                groups.setSelection(g);
            }
        }
        frames();
        // Every nested module list on the page is searched in view order. The first one whose
        // adapter holds the name wins, and position[0] receives the adapter index within that
        // list.
        for (View v : all(pageView, R.id.listView)) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((Mouble) list.getAdapter().getItem(i)).getModule_name().equals(module)) {
                    position[0] = i;
                    return list;
                }
            }
        }
        // Reached only when no laid-out inner list holds the module, so a misspelt name or a
        // closed page fails the test here.
        throw new AssertionError("no module " + module);
    }

    private void tap(String pageId, String module) {
        int[] at = new int[1];
        ListView list = rowOf(pageId, module, at);
        // The adapter position found by rowOf serves as the child index, the position and the row
        // id of the click.
        list.performItemClick(list.getChildAt(at[0]), at[0], at[0]);
    }

    /** Long-presses the module and taps an item of the popup that opens. */
    private void longPress(String pageId, String module, int menuItem) {
        int[] at = new int[1];
        ListView list = rowOf(pageId, module, at);
        // The long-click listener is called directly rather than through a touch event. The menu
        // it opens is taken as the application's latest popup window.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at[0]), at[0], at[0]);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        frames();
        // The menu item is clicked after frames() has run, and is found in the popup's own content
        // view.
        menu.getContentView().findViewById(menuItem).performClick();
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        // The one-slot array lets the lambda store the intent it polls for. getNextStartedActivity
        // takes the intent off the queue, so the intent that ended the wait is the one returned.
        await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void togglesTheModulePagesBetweenListAndGrid() {
        main = mainScreen();
        // The pref defaults to "1" when unset, so reading "0" proves the click wrote it. The first
        // page then shows its grouped layout and hides its list layout.
        main.findViewById(R.id.header_list).performClick();
        frames();
        assertEquals("0", PrefsHelper.get("ACTIVITY_CONTENT_TYPE", "1"));
        View firstGroup = page(main, "first").getWindow().getDecorView().findViewById(R.id.groupLayout);
        assertEquals(View.VISIBLE, firstGroup.getVisibility());
        assertEquals(View.GONE, page(main, "first").getWindow().getDecorView().findViewById(R.id.listLayout).getVisibility());
    }

    @Test
    public void quickEntryOpensHomeSchoolCommunication() {
        main = mainScreen();
        main.findViewById(R.id.header_explain).performClick();
        frames();
        // The popup opened from the header holds the quick entry. Its intent must carry type
        // "hdpt" and resolve through the package manager to the home-school screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.secret_explain).performClick();
        Intent intent = started();
        assertEquals("hdpt", intent.getStringExtra("type"));
        assertEquals(HomeSchoolCommunicationAct.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void favouriteModuleJoinsTheMessageCentresStrip() {
        main = mainScreen();
        NewMsgSelefActivity centre = page(main, "self");
        // The favourites strip starts with three modules. Adding one through the long-press menu's
        // txtCollection appends it at index 3 and makes four.
        assertEquals(3, centre.moubleList.size());
        longPress("four", "家校互动", R.id.txtCollection);
        frames();
        assertEquals(4, centre.moubleList.size());
        assertEquals("家校互动", centre.moubleList.get(3).getModule_name());
    }

    /** The message centre's favourites strip shows each module's whole name on one line (real text widths). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritesStripShowsWholeNames() {
        main = mainScreen();
        View centre = page(main, "self").getWindow().getDecorView();
        // An exact 720×1280 measure and layout, with native graphics, gives the text views real
        // widths. Each name must then fit on one line at least as wide as its measured text.
        centre.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        centre.layout(0, 0, 720, 1280);
        List<View> names = all(centre.findViewById(R.id.list_view), R.id.tv_moduleName);
        assertEquals(3, names.size());
        for (View v : names) {
            TextView name = (TextView) v;
            assertTrue(name.getText() + " cut", name.getLineCount() == 1 && name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
        }
    }

    /** The second school (wangli's) has not opened 宿舍点名. */
    @Test
    public void moduleIntroductionShowsItsSummary() {
        // Logs in with the account of the second school, which has not opened the module. The
        // introduction screen is launched from the intent the menu item starts.
        main = (NewMainActivity) login("wangli", "Wang2024");
        longPress("three", "宿舍点名", R.id.txtIntroduce);
        IntroduceAct intro = launch(IntroduceAct.class, started());
        assertEquals("宿舍点名", ((TextView) intro.findViewById(R.id.tv_introduce_title)).getText().toString());
        assertEquals("本校暂未开通", ((TextView) intro.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void reservesAModuleTheSchoolHasNotOpened() {
        main = (NewMainActivity) login("wangli", "Wang2024");
        // txtCloseTile opens the reservation screen. An empty submit must show the fill-in toast
        // and leave it open, and a typed demand must close it with the success toast.
        longPress("three", "宿舍点名", R.id.txtCloseTile);
        PresetAct preset = launch(PresetAct.class, started());
        preset.findViewById(R.id.make_preset).performClick();
        assertEquals("请填写你所要提交的需求", ShadowToast.getTextOfLatestToast());
        type(preset, R.id.preset_input, "希望开通宿舍点名");
        preset.findViewById(R.id.make_preset).performClick();
        await(preset::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The saved reservation must carry the module id, the typed demand and the teacher id of
        // the logged-in account.
        assertTrue(rows("reservations").stream().anyMatch(r -> r.get("module_id").getAsString().equals("73")
                && r.get("demand").getAsString().equals("希望开通宿舍点名") && r.get("teacher_id").getAsString().equals("20011")));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webModuleLoadsItsPageSignedInAsTheTeacher() throws Exception {
        main = mainScreen();
        // Switching to the fourth tab shows the page whose rows are measured below.
        main.findViewById(R.id.main_button_bottom_four).performClick();
        // The location arrays hold an x and a y each, as getLocationOnScreen writes them.
        int[] at = new int[1], logo = new int[2], name = new int[2];
        View row = rowOf("four", "校园网站", at).getChildAt(at[0]); // one row: [logo | name over summary]
        row.findViewById(R.id.logo).getLocationOnScreen(logo);
        row.findViewById(R.id.name).getLocationOnScreen(name);
        // Logo's right edge at or before the name's left edge, and the name's top above the logo's
        // bottom, puts both in one row with the logo first.
        assertTrue(row.isShown() && logo[0] + row.findViewById(R.id.logo).getWidth() <= name[0] && name[1] < logo[1] + row.findViewById(R.id.logo).getHeight());
        assertTrue(row.findViewById(R.id.name).getBottom() <= row.findViewById(R.id.summary).getTop());
        tap("four", "校园网站");
        WebViewAct web = launch(WebViewAct.class, started());
        // One bar: 返回 first, 关闭 at its end; 刷新 only where the page has it (校门口考勤).
        assertBeside(web.findViewById(R.id.ll_bottom_al), web.findViewById(R.id.btn_close_al));
        assertEquals(View.GONE, web.findViewById(R.id.btn_refresh).getVisibility());
        // The shadow records the last URL the web view loaded, and a null here means the module
        // never loaded a page.
        String url = ((ShadowWebView) shadowOf((android.webkit.WebView) web.findViewById(R.id.webView_al))).getLastLoadedUrl();
        assertNotNull(url);
        // The page has the app's bridge: an https page of it loads no script or frame over plain http.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((android.webkit.WebView) web.findViewById(R.id.webView_al)).getSettings().getMixedContentMode());
        // The URL names the logged-in teacher's user name and carries a key parameter after it.
        assertTrue(url, url.contains("userName=zhangwei") && url.contains("&key="));
        // The URL is fetched over real HTTP with java.net.http. The body must be the module's page
        // and name the teacher, which shows that the query signs the request in.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page, page.contains("<h1>校园网站</h1>") && page.contains("张伟"));
    }

    @Test
    public void campusDirectoryOpensInBrowseMode() {
        main = mainScreen();
        tap("four", "校园通讯录");
        Intent intent = started();
        // The directory opens in browse mode when both type and flag are "2". The intent resolves
        // to the address book screen's class by name.
        assertEquals("2", intent.getStringExtra("type"));
        assertEquals("2", intent.getStringExtra("flag"));
        assertEquals("xzd.xiaozhida.com.AddressBookTool.AddressBookAct",
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** The entry screens that only the server's module list starts: each tile opens its own screen. */
    @Test
    public void newModuleTilesOpenTheirScreens() {
        main = mainScreen();
        // Each tile, on the page that holds it, must open its own screen class.
        openTile(main, "first", "会议中心", NewMeetingAct.class);
        openTile(main, "first", "绩效考核", PerformanceAct.class);
        openTile(main, "first", "访客预约", VisitorsAct.class);
        openTile(main, "second", "课表查询", CurriculumActThree.class);
        openTile(main, "three", "点名查询", NewClassPointAct.class);
    }

    /** The message centre's all-modules popup: each group's name, then its open modules (a closed one is left out). */
    @Test
    public void allModulesPopupListsTheOpenModulesUnderTheirGroups() {
        // The school behind this login has a module with status 2, so the open-only filter has
        // something to drop.
        main = (NewMainActivity) login("wangli", "Wang2024"); // a school with a module not open
        View centre = page(main, "self").getWindow().getDecorView();
        centre.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        centre.layout(0, 0, 720, 1280);
        View opener = centre.findViewById(R.id.condition_layout);
        assertTrue(opener.isShown() && opener.getWidth() > 0 && opener.getHeight() > 0);
        opener.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup is measured 6000 pixels tall so that every group row is laid out and
        // getChildCount matches the group count.
        popup.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 720, 6000);
        ListView rows = popup.findViewById(R.id.groups_listView);
        // The expected groups come from the application's module lists, which the popup is built
        // from.
        List<List<Mouble>> groups = ((MyApplication) main.getApplication()).getMoubleListsOrRedirect();
        assertEquals(groups.size(), rows.getChildCount());
        for (int g = 0; g < groups.size(); g++) {
            View row = rows.getChildAt(g);
            // A row is titled with its group's first module's display_module value.
            assertEquals(groups.get(g).get(0).getDisplay_module(), ((TextView) row.findViewById(R.id.module_group_name)).getText().toString());
            List<String> tiles = all(row, R.id.title_tv).stream().map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
            // Tiles must list, in order, exactly the group's modules with status 1. For example, a
            // group of three with one status-2 module shows two tiles.
            assertEquals(groups.get(g).stream().filter(m -> m.getStatus() == 1).map(Mouble::getModule_name).collect(Collectors.toList()), tiles);
        }
        // Guards the premise: at least one module is closed, otherwise the filter check above
        // proves nothing.
        assertTrue(groups.stream().flatMap(List::stream).anyMatch(m -> m.getStatus() == 2));
    }
}
