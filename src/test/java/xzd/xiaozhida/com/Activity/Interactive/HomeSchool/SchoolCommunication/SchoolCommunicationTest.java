/*
 * Covers 校内沟通 as zhangwei, reached through the home grid tile. Tests cover reading a received
 * notice until it shows read, replying to a notice that asks for it, and a sent notice's read
 * counts. They also cover composing a notice to staff picked in the address book, and removing the
 * sent page's broadcast receiver on destroy. The screen's two fragment pages sit in a view pager,
 * 0 for received and 1 for sent. Changes that must last are checked by relaunching with the same
 * intent so the lists load again.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

import xzd.xiaozhida.com.Activity.Interactive.InteractiveTestBase;
import xzd.xiaozhida.com.AddressBookTool.AddressBookAct;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SchoolCommunicationTest extends InteractiveTestBase {
    /** The 校内沟通 tile of the home grid's 互动平台 page, as zhangwei. */
    private SchoolCommunicationAct open() {
        return openTile(login("zhangwei", "Teach2024"), "four", "校内沟通", SchoolCommunicationAct.class);
    }

    /** Tab 0 (received) or 1 (sent), once its list shows that title. */
    private static View tab(SchoolCommunicationAct act, int index, String title) {
        // fragments is read straight off the activity, and the page's view is waited on until it
        // lists the title, so rows are only read once loaded.
        View page = act.fragments.get(index).getView();
        await(() -> shown(page).contains(title));
        return page;
    }

    private static <T extends android.app.Activity> T openRow(SchoolCommunicationAct act, View page, String title, Class<T> screen) {
        tapRow((ListView) page.findViewById(R.id.lv_campus_info_list), title);
        return next(act, screen);
    }

    /**
     * Builds each row from the adapter and returns the first one's bar-joined text that holds the
     * title, so a row can be matched whole. A missing title fails the test.
     */
    private static String rowText(View page, String title) {
        ListView list = page.findViewById(R.id.lv_campus_info_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = shown(list.getAdapter().getView(i, null, list));
            if (text.contains(title)) return text;
        }
        throw new AssertionError("no row " + title);
    }

    /** Whether the first view stands above the second on screen. */
    private static boolean above(View first, View second) {
        int[] a = new int[2], b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        // Returns true only when the first view's bottom is at or above the second view's top, so
        // overlapping views give false.
        return a[1] + first.getHeight() <= b[1];
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingAReceivedNoticeMarksItRead() {
        SchoolCommunicationAct act = open();
        View inbox = tab(act, 0, "校内通知");
        // The pattern fixes the received row's field order: title, any time, the content, the
        // sender after a space, and then 未读 ahead of the rest.
        assertTrue(rowText(inbox, "校内通知").matches("校内通知\\|[^|]+\\|周五下午召开全体教师会议。\\| 王芳\\|未读\\|.*"));
        ListView list = inbox.findViewById(R.id.lv_campus_info_list);
        list.requestLayout(); // shown() laid the page out alone, 6000 px tall; the screen lays it out again
        assertRowsOnScreen(list);
        View row = list.getChildAt(0);
        assertBeside(row.findViewById(R.id.tv_title), row.findViewById(R.id.tv_time));
        assertBeside(row.findViewById(R.id.tv_from), row.findViewById(R.id.tv_read_status));
        assertTrue(above(row.findViewById(R.id.tv_title), row.findViewById(R.id.tv_content)));
        assertTrue(shown(inbox).contains("教研活动安排"));
        SchoolMsgDetailAct detail = openRow(act, inbox, "校内通知", SchoolMsgDetailAct.class);
        assertTrue(shown(detail).contains("周五下午召开全体教师会议。"));
        // The detail marks the notice read with a request whose answer it ignores: the server has zhangwei (50001) read it before the list is asked again.
        Object store = ReflectionHelpers.getField(server, "store");
        // store and its where(table, column, value) are read by reflection, and holding store's
        // lock keeps the query from running while another holder of that lock changes it. The wait
        // ends once a fsi_receivers row for message 1 has account 50001 with read_flag 1.
        await(() -> { synchronized (store) { return ReflectionHelpers.<List<JsonObject>>callInstanceMethod(store, "where", ClassParameter.from(String.class, "fsi_receivers"),
                ClassParameter.from(String.class, "message_id"), ClassParameter.from(String.class, "1")).stream().anyMatch(r -> r.get("account_id").getAsString().equals("50001") && r.get("read_flag").getAsString().equals("1")); } });
        // Relaunching loads the inbox again, so 已读 there must come from the stored flag.
        SchoolCommunicationAct again = launch(SchoolCommunicationAct.class, act.getIntent());
        View reloaded = tab(again, 0, "校内通知");
        await(() -> rowText(reloaded, "校内通知").contains("已读"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repliesToANoticeThatAsksForIt() {
        SchoolCommunicationAct act = open();
        SchoolMsgDetailAct detail = openRow(act, tab(act, 0, "教研活动安排"), "教研活动安排", SchoolMsgDetailAct.class);
        detail.findViewById(R.id.btn_reply_message).performClick();
        // The reply screen puts the original title and text above an empty field hinted 回复内容.
        ReplayMsgAct reply = next(detail, ReplayMsgAct.class);
        assertOnScreen(reply.findViewById(R.id.tv_title));
        assertTrue(shown(reply).contains("|教研活动安排|请各教研组于周三前上报本学期教研活动计划。|"));
        assertTrue(above(reply.findViewById(R.id.tv_title), reply.findViewById(R.id.et_content)));
        assertTrue(above(reply.findViewById(R.id.et_content), reply.findViewById(R.id.et_reply)));
        assertEquals("回复内容", ((android.widget.EditText) reply.findViewById(R.id.et_reply)).getHint().toString());
        assertOnScreen(reply.findViewById(R.id.btn_sendreply));
        type(reply, R.id.et_reply, "语文组计划已上报。");
        reply.findViewById(R.id.btn_sendreply).performClick();
        // Waiting until the reply screen finishes keeps the reread from starting before the reply
        // has gone out.
        await(reply::isFinishing);
        SchoolCommunicationAct again = launch(SchoolCommunicationAct.class, act.getIntent());
        SchoolMsgDetailAct reread = openRow(again, tab(again, 0, "教研活动安排"), "教研活动安排", SchoolMsgDetailAct.class);
        assertTrue(shown(reread).contains("语文组计划已上报。"));
        // Once a notice has been replied to, its detail shows the reply and hides the reply
        // button.
        assertEquals(View.GONE, reread.findViewById(R.id.btn_reply_message).getVisibility());
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sentNoticeShowsHowManyHaveReadIt() {
        SchoolCommunicationAct act = open();
        View outbox = tab(act, 1, "教材领取");
        assertTrue(shown(outbox).contains("调课说明"));
        // The row names its read state, then its counts under it.
        assertTrue(rowText(outbox, "教材领取").matches("[^|]+\\|教材领取\\|《教材领取》请于本周内到教务处领取新学期教材。\\| 张伟\\|[^|]+\\|已读\\|已读\\|1\\|未读\\|1\\|"));
        assertBeside(act.findViewById(R.id.ll_return), act.findViewById(R.id.tv_receive)); // one bar [返回 | 已收到 | 已发送]
        assertBeside(act.findViewById(R.id.tv_receive), act.findViewById(R.id.tv_send));
        act.findViewById(R.id.tv_send).performClick();
        View pager = act.findViewById(R.id.viewpager);
        await(() -> { pager.computeScroll(); return pager.getScrollX() == pager.getWidth(); }); // the pager glides there as it is drawn
        ListView list = outbox.findViewById(R.id.lv_campus_info_list);
        // The sent page was laid out alone by shown(), so it is laid out again now that the pager
        // shows it.
        list.requestLayout();
        assertRowsOnScreen(list);
        assertTrue(above(list.getChildAt(0).findViewById(R.id.txt_read_status), list.getChildAt(0).findViewById(R.id.txt_no_read_num)));
        assertOnScreen(list.getChildAt(0).findViewById(R.id.txt_no_read_num));
        SchoolMsgDetailAct detail = openRow(act, outbox, "教材领取", SchoolMsgDetailAct.class);
        awaitShown(detail, "2人");
        assertTrue(shown(detail).contains("(已读 1") && shown(detail).contains("未读 1)"));
        // A sent notice's detail shows the SMS area.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_sms_layout).getVisibility());
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsANoticeToStaffPickedInTheAddressBook() {
        SchoolCommunicationAct act = open();
        View outbox = tab(act, 1, "教材领取");
        outbox.findViewById(R.id.tv_other_campus_mgr).performClick();
        CampusNotificationLaunchAct compose = next(act, CampusNotificationLaunchAct.class);
        assertBeside(compose.findViewById(R.id.tv_sender), compose.findViewById(R.id.tv_changenotifier));
        assertTrue(above(compose.findViewById(R.id.tv_sender), compose.findViewById(R.id.title)));
        assertTrue(above(compose.findViewById(R.id.title), compose.findViewById(R.id.et_content)));
        assertTrue(above(compose.findViewById(R.id.et_content), compose.findViewById(R.id.tv_select)));
        assertBeside(compose.findViewById(R.id.checkbox_2), compose.findViewById(R.id.checkbox_3));
        assertOnScreen(compose.findViewById(R.id.tv_confirm));
        assertTrue(above(compose.findViewById(R.id.checkbox_3), compose.findViewById(R.id.tv_confirm)));
        // Sending with no receivers is refused with a toast before any pick is made.
        awaitToast("请选择发送对象!", () -> compose.findViewById(R.id.tv_confirm).performClick());

        compose.findViewById(R.id.tv_select).performClick();
        AddressBookAct book = next(compose, AddressBookAct.class);
        await(() -> shown(book).contains("陈静"));
        tapRow((ListView) book.findViewById(R.id.listView), "陈静");
        // 陈静's mark (first row) reads chosen, unlike 李明's under it
        ListView staff = book.findViewById(R.id.listView);
        // Both marks are built fresh from the adapter, so the comparison reads the chosen state
        // the adapter now holds.
        assertPicturesDiffer(staff.getAdapter().getView(0, null, staff).findViewById(R.id.localEdition).getBackground(), staff.getAdapter().getView(1, null, staff).findViewById(R.id.localEdition).getBackground());
        book.findViewById(R.id.submitButton).performClick();
        // Submitting hands the pick back to the compose screen, which then shows 陈静.
        awaitShown(compose, "陈静");

        type(compose, R.id.title, "教研会改期");
        type(compose, R.id.et_content, "内容:     教研会改到周四下午。");
        awaitToast("发送成功", () -> compose.findViewById(R.id.tv_confirm).performClick());
        assertTrue(compose.isFinishing());
        // The sent page of the still-open screen must pick up the new notice without a relaunch.
        await(() -> shown(outbox).contains("教研会改期"));
    }

    @Test
    public void closedScreensSentPageNoLongerListensForRefreshes() {
        ActivityController<SchoolCommunicationAct> screen = Robolectric.buildActivity(SchoolCommunicationAct.class, open().getIntent()).setup();
        // receiver is the sent fragment's private broadcast receiver, taken before destroy so the
        // same object can be looked up afterwards.
        Object receiver = ReflectionHelpers.getField(screen.get().fragments.get(1), "receiver");
        screen.pause().stop().destroy();
        // mReceivers is LocalBroadcastManager's private map keyed by registered receivers, so the
        // key being absent shows the fragment unregistered.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(screen.get()), "mReceivers");
        assertFalse(receivers.containsKey(receiver));
    }
}
