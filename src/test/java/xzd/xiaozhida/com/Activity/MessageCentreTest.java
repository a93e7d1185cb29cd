/*
 * Robolectric tests of the message centre page inside the main screen: grouping the server's
 * messages into a recent and an older section, pinning and hiding a group, opening a module's
 * messages, the refresh receiver after the screen is destroyed, removing a favourite and the
 * all-modules popup. open() stores the page in centre and drives the tabs so the page reloads.
 * sections() and the assertions then read the nested lists through centre, so open() must run
 * first in each test that uses them.
 */
package xzd.xiaozhida.com.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolMsgDetailAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.GroupingModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, the main screen's middle page (jobs 17, 20-23). */
public class MessageCentreTest extends ShellTestBase {

    /**
     * Assigned by open(). sections() and most assertions read it, so it is null until open() has
     * run.
     */
    private NewMsgSelefActivity centre;

    /** The message centre after the teacher comes back to it: each return to the page reloads it. */
    private NewMsgSelefActivity open() {
        NewMainActivity main = mainScreen();
        centre = page(main, "self");
        // Leaving for tab one and coming back to the centre tab makes the page reload. After each
        // click the loop runs frames until the loading dialog is gone, so the reloaded data is in
        // place before the lists are read.
        for (int tab : new int[]{R.id.main_button_bottom_one, R.id.main_button_bottom_center}) {
            main.findViewById(tab).performClick();
            await(() -> {
                frames();
                return !centre.loadingDialog.isShowing();
            });
        }
        frames();
        return centre;
    }

    /** The rows of the two sections (最新消息, 两周前消息) as the nested lists show them. */
    private List<ListView> sections() {
        frames();
        // Every category_list under the page, in view order: index 0 is the recent section and
        // index 1 the older one.
        return all(centre.getWindow().getDecorView(), R.id.category_list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter, not from child views, so rows scrolled off screen
        // still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((GroupingModule) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    private void longPress(ListView list, int position, int menuItem) {
        // Calls the long-click listener directly and then clicks the item in the latest popup. The
        // position doubles as the child index.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        frames();
        menu.getContentView().findViewById(menuItem).performClick();
    }

    @Test
    public void listsTheServersMessagesGroupedByModuleNewestFirst() {
        open();
        List<ListView> sections = sections();
        assertEquals(2, sections.size());
        // Module 36 (校内沟通) holds two messages and shows its newest; module 11 has the newest message of all.
        assertEquals(List.of("会议提醒", "校内通知"), titles(sections.get(0)));
        assertEquals(List.of("学期总结", "系统消息"), titles(sections.get(1)));
        // The group at index 1 holds two messages, though it shows only its newest title.
        assertEquals(2, ((GroupingModule) sections.get(0).getAdapter().getItem(1)).getmMsgList().size());
        // The record header counts the unread messages: three before anything is opened.
        assertTrue(all(centre.getWindow().getDecorView(), R.id.group_name_tv).stream()
                .anyMatch(v -> ((TextView) v).getText().toString().equals("消息记录(3条未读)")));
    }

    @Test
    public void pinsAGroupFirstThenDeletesItHereAndOnTheServer() {
        open();
        // menu_top moves the group at index 1 to the front. menu_hide on the new first row then
        // leaves only the other group.
        longPress(sections().get(0), 1, R.id.menu_top);
        assertEquals(List.of("校内通知", "会议提醒"), titles(sections().get(0)));
        longPress(sections().get(0), 0, R.id.menu_hide);
        assertEquals(List.of("会议提醒"), titles(sections().get(0)));
        // The hide must also reach the server: for that account, no message rows tagged with the
        // hidden module's id may remain.
        await(() -> rows("messages").stream().noneMatch(m -> m.get("account_id").getAsString().equals("50001")
                && m.get("platform_extend").toString().contains("\"36\"")));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensAModulesMessageAndMarksItRead() {
        open();
        ListView recent = sections().get(0);
        // Row 1 of the recent section is the group with two messages, so the list screen opened
        // from it shows two rows.
        recent.performItemClick(recent.getChildAt(1), 1, 1);
        ModuleMessageListAct list = next(centre, ModuleMessageListAct.class);
        ListView messages = list.findViewById(R.id.adapter_item_listview);
        assertEquals(2, messages.getAdapter().getCount());
        assertRowsOnScreen(messages);
        View row = messages.getChildAt(0); // [unread dot | title | date] over the text
        assertBeside(row.findViewById(R.id.unread), row.findViewById(R.id.ntity_title));
        assertBeside(row.findViewById(R.id.ntity_title), row.findViewById(R.id.ntity_date));
        // A null view is enough for performItemClick here. Opening the first message must set its
        // isRead to "1" on the server and lower the unread count from 3 to 2.
        messages.performItemClick(null, 0, 0);
        next(list, SchoolMsgDetailAct.class);
        await(() -> rows("messages").stream().anyMatch(m -> m.get("message_id").getAsString().equals("1")
                && m.get("isRead").getAsString().equals("1")));
        assertTrue(all(centre.getWindow().getDecorView(), R.id.group_name_tv).stream()
                .anyMatch(v -> ((TextView) v).getText().toString().equals("消息记录(2条未读)")));
    }

    @Test
    public void closedCentreNoLongerReloadsOnARefresh() {
        // Built with its own controller from the main screen's intent so the test can destroy it.
        // The page's first load is waited out before that.
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, mainScreen().getIntent()).setup();
        NewMsgSelefActivity closed = page(main.get(), "self");
        await(() -> {
            frames();
            return !closed.loadingDialog.isShowing();
        });
        main.pause().stop().destroy();
        // The refresh broadcast is sent after the destroy. The loading dialog staying hidden shows
        // that the destroyed page no longer reloads.
        LocalBroadcastManager.getInstance(closed).sendBroadcast(new Intent(closed.msgCenterAction));
        frames();
        assertFalse(closed.loadingDialog.isShowing());
    }

    @Test
    public void removesAFavouriteModule() {
        open();
        assertEquals(3, centre.moubleList.size());
        String first = centre.moubleList.get(0).getModule_name();
        // Long-pressing the first logo in the favourites strip opens the menu. tv_Move_out then
        // drops that module, taking the strip from three to two.
        all(centre.getWindow().getDecorView(), R.id.iv_moduleLogo).get(0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        frames();
        menu.getContentView().findViewById(R.id.tv_Move_out).performClick();
        frames();
        assertEquals(2, centre.moubleList.size());
        assertTrue(centre.moubleList.stream().noneMatch(m -> m.getModule_name().equals(first)));
    }

    @Test
    public void showsAllModulesByPage() {
        open();
        // The first condition_layout under the page's root opens the popup. It must be shown with
        // a non-zero size, or a user could not tap it.
        View opener = all(root(centre), R.id.condition_layout).get(0);
        assertTrue(opener.isShown() && opener.getWidth() > 0 && opener.getHeight() > 0);
        opener.performClick();
        PopupWindow all = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(all.isShowing());
        ListView pages = all.getContentView().findViewById(R.id.groups_listView);
        // The popup's list has four pages of modules, and the first holds more than two of them.
        assertEquals(4, pages.getAdapter().getCount());
        assertTrue(((List<?>) pages.getAdapter().getItem(0)).size() > 2);
    }
}
