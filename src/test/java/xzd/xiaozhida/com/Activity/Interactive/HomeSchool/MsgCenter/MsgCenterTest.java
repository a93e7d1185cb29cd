/*
 * Checks the message centre as zhangwei. Its two tabs are hosted activities, 0 for received and 1
 * for sent, fetched by reflection from the centre's LocalActivityManager. Tests cover the listed
 * messages, and that destroying the centre destroys its tabs. They also check that a closed detail
 * screen leaves the application's activity list, and that opening an unread message clears its
 * mark both on screen and after a fresh load.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import xzd.xiaozhida.com.Activity.Interactive.InteractiveTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MsgCenterTest extends InteractiveTestBase {
    /** The message centre module (75). */
    private static MsgCenterAct center() {
        // The centre is started by an intent whose action is its class name, not by an explicit
        // component.
        return launch(MsgCenterAct.class, new Intent(MsgCenterAct.class.getName()));
    }

    /** One of its two tab activities, as zhangwei. */
    private Activity tab(String id) {
        login("zhangwei", "Teach2024");
        return tab(center(), id);
    }

    private static Activity tab(MsgCenterAct center, String id) {
        // activityManager is the centre's private field holding the hosted tabs, and getActivity
        // looks one up by its tab id.
        LocalActivityManager tabs = ReflectionHelpers.getField(center, "activityManager");
        return tabs.getActivity(id);
    }

    /** The unread mark of the row with that title. */
    private static int unreadMark(ListView list, String title) {
        // Each row is built fresh from the adapter rather than read from the screen, so rows
        // outside the visible area are still checked. A title with no row fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shown(row).contains(title)) return row.findViewById(R.id.unRead).getVisibility();
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsReceivedMessages() {
        Activity news = tab("0");
        awaitShown(news, "会议提醒");
        assertTrue(shown(news).contains("欢迎使用教师端。"));
    }

    @Test
    public void closingTheCentreDestroysItsTabs() {
        login("zhangwei", "Teach2024");
        ActivityController<MsgCenterAct> shown = Robolectric.buildActivity(MsgCenterAct.class, new Intent(MsgCenterAct.class.getName())).setup();
        Activity news = tab(shown.get(), "0");
        shown.get().findViewById(R.id.btn_back).performClick();
        // Driving the controller through pause, stop and destroy lets the test see whether the tab
        // activity died with its host.
        shown.pause().stop().destroy();
        assertTrue(news.isDestroyed());
    }

    @Test
    public void aClosedMessageLeavesTheAppsList() {
        Activity news = tab("0");
        awaitShown(news, "会议提醒");
        tapRow(news.findViewById(R.id.swipe_target), "会议提醒");
        // The detail is built from the intent the tab started, so the test controls its whole
        // lifecycle.
        ActivityController<MsgDetailAct> detail = Robolectric.buildActivity(MsgDetailAct.class, shadowOf(news).getNextStartedActivity()).setup();
        detail.get().findViewById(R.id.btSystemBack).performClick();
        detail.pause().stop().destroy();
        // activities is the application's private list of live activities, and the destroyed
        // detail must no longer be in it.
        assertFalse(ReflectionHelpers.<java.util.List<Activity>>getField(RuntimeEnvironment.getApplication(), "activities").contains(detail.get()));
    }

    @Test
    public void listsSentMessages() {
        Activity sent = tab("1");
        awaitShown(sent, "公开课邀请");
        assertTrue(shown(sent).contains("资料共享"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingAMessageMarksItReadOnTheServer() {
        login("zhangwei", "Teach2024");
        MsgCenterAct center = center();
        Activity news = tab(center, "0");
        awaitShown(news, "会议提醒");
        ListView list = news.findViewById(R.id.swipe_target);
        assertEquals(View.VISIBLE, unreadMark(list, "会议提醒"));
        assertBeside(center.findViewById(R.id.tab_news), center.findViewById(R.id.tab_send)); // one bar [返回 | 我的消息 | 我发送的]
        View row = list.getChildAt(0); // [unread dot | 会议提醒 | its date] over its text
        assertNotNull(((ImageView) row.findViewById(R.id.unRead)).getDrawable());
        assertBeside(row.findViewById(R.id.unRead), row.findViewById(R.id.title));
        assertBeside(row.findViewById(R.id.title), row.findViewById(R.id.date));
        tapRow(list, "会议提醒");
        MsgDetailAct detail = next(center, MsgDetailAct.class);
        assertTrue(shown(detail).contains("|会议提醒|王芳|"));
        assertBeside(detail.findViewById(R.id.tv_user_name), detail.findViewById(R.id.tv_update_date));
        assertTrue(shown(detail).contains("|教研会议将于明天上午召开。|"));
        // The mark turns INVISIBLE rather than GONE, and the open list must update without a
        // reload.
        await(() -> unreadMark(list, "会议提醒") == View.INVISIBLE);
        // A new centre loads the tab again from the server, so INVISIBLE there shows the read
        // state was stored and not just changed on screen.
        Activity reloaded = tab(center(), "0");
        awaitShown(reloaded, "会议提醒");
        assertEquals(View.INVISIBLE, unreadMark(reloaded.findViewById(R.id.swipe_target), "会议提醒"));
    }
}
