/*
 * Robolectric tests of the meeting module: the meeting list and its search, the initiator's tabs,
 * the create, copy, edit and cancel form, a participant's reply, the recorder's sign-in and QR
 * screens, the SMS results with resend, and photo uploads with their preview. Small helpers build
 * the launch intents (detail, withMeeting) and fill the form. pick stands in for the address book
 * by broadcasting its result, and form opens the form from the main screen's tile. Some tests
 * reach the server's store by reflection and lock on it while they change or read its data.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import model.MeetingInfo;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeetingTest extends SchoolTestBase {
    /**
     * Opens the detail screen with act "1" and the meeting's id as extras.
     */
    private static MeetingToSeeAct detail(String id) {
        return launch(MeetingToSeeAct.class, new Intent().putExtra("act", "1").putExtra("meeting_list_id", id));
    }

    /**
     * The type argument is not read. The intent carries a MeetingInfo under "meeting" whose data
     * map holds only meeting_list_id.
     */
    private static Intent withMeeting(Class<?> type, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("meeting_list_id", id);
        MeetingInfo info = new MeetingInfo();
        info.setData(map);
        Intent intent = new Intent();
        intent.putExtra("meeting", info);
        return intent;
    }

    /** What the address book hands back: the picked teachers (user id in email) and no departments. */
    private static void pick(InitMeetingAct form, int link, String name, String userId) {
        // The link is checked on screen and clicked like a user would. The address book's answer
        // is then delivered as a SUBMIT broadcast.
        onScreen(form, link);
        form.findViewById(link).performClick();
        ContactPerson teacher = new ContactPerson();
        teacher.setName(name);
        // The picked teacher's user id travels in the email field, as the comment above says the
        // address book hands it back.
        teacher.setEmail(userId);
        ArrayList<ContactPerson> people = new ArrayList<>(List.of(teacher));
        // sendBroadcastSync delivers to the form's receiver before returning, so the pick is
        // applied when pick() returns. Both extras are ArrayLists so they go in as Serializable.
        LocalBroadcastManager.getInstance(form).sendBroadcastSync(new Intent("android.intent.action.SUBMIT")
                .putExtra("select", (Serializable) people).putExtra("selectDepart", (Serializable) new ArrayList<ClassItem>()));
    }

    /** The label stands on the left of the view with that id, in one line, both on the screen. */
    private static void beside(Activity screen, String label, int id) {
        // The label is found by its text under the screen's root and must sit beside the view with
        // the given id.
        assertBeside(withText(root(screen), label), screen.findViewById(id));
    }

    private static void fill(InitMeetingAct form, String name, String begin, String end) {
        // Sets name, a fixed content, begin and end times, a 08:45–09:05 sign-in window and the
        // place. The times are written straight into the text views, so no picker is opened.
        type(form, R.id.name_edit, name);
        type(form, R.id.content_edit, "检查各班安全台账");
        ((TextView) form.findViewById(R.id.begin_time_view)).setText(begin);
        ((TextView) form.findViewById(R.id.end_time_view)).setText(end);
        ((TextView) form.findViewById(R.id.sign_begin_view)).setText("08:45");
        ((TextView) form.findViewById(R.id.sign_end_view)).setText("09:05");
        type(form, R.id.place_edit, "报告厅");
    }

    @Test
    public void listsMyMeetingsAndOpensOne() {
        loginAs("zhangwei");
        MeetingAct list = launch(MeetingAct.class, module(MeetingAct.class));
        awaitShown(list, "教研组长会议");
        assertFalse(shown(list).contains("无有效的会议信息"));
        // A width under 360 pixels shows the scan control keeps its own size instead of spanning
        // the bar.
        assertTrue(root(list).findViewById(R.id.tvBaseAction).getWidth() < 360); // the scan control is its own size, not a bar
        assertBeside(list.findViewById(R.id.tvBaseTitle), list.findViewById(R.id.tvBaseAction)); // in the bar's one row, after the title
        type(list, R.id.meeting_tb_search, "教研");
        // The clear control must sit in the search row once text has been typed.
        assertBeside(list.findViewById(R.id.meeting_tb_search), list.findViewById(R.id.meeting_clear)); // 清除 in the search row once text is typed
        android.widget.ListView rows = list.findViewById(R.id.meeting_mlist);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MeetingToSeeAct seen = next(list, MeetingToSeeAct.class);
        awaitShown(seen, "讨论本学期教研计划");
    }

    /** With no meetings yet the list shows its placeholder; a later load (清除 of the search) lists the rows. */
    @Test
    public void listsTheMeetingsThatComeAfterNone() {
        loginAs("zhangwei");
        // The server's store and its data object are read by reflection. The meetings entry is
        // removed under the store's lock, so the first load finds none and shows the placeholder.
        Object store = ReflectionHelpers.getField(server, "store");
        com.google.gson.JsonObject data = ReflectionHelpers.getField(store, "data");
        com.google.gson.JsonElement meetings;
        synchronized (store) { meetings = data.remove("meetings"); }
        MeetingAct list = launch(MeetingAct.class, module(MeetingAct.class));
        awaitShown(list, "无有效的会议信息");
        // Restored under the same lock. The clear control's click then loads again and must list
        // the meeting.
        synchronized (store) { data.add("meetings", meetings); }
        list.findViewById(R.id.meeting_clear).performClick();
        awaitShown(list, "教研组长会议");
        assertFalse(shown(list).contains("无有效的会议信息"));
    }

    @Test
    public void tabsListTheMeetingsIInitiated() {
        loginAs("admin");
        // shown() joins the visible texts with "|", so the checks match the add entry and the
        // column headers as whole cells.
        NewMeetingAct tabs = launch(NewMeetingAct.class, new Intent());
        awaitShown(tabs, "期中工作总结会");
        assertTrue(shown(tabs).contains("|添加会议|"));
        assertTrue(shown(tabs).contains("|开始时间|主持人|状态|创建时间|"));
    }

    @Test
    public void closingTheTabsDestroysTheirPages() {
        loginAs("admin");
        org.robolectric.android.controller.ActivityController<NewMeetingAct> tabs = org.robolectric.Robolectric.buildActivity(NewMeetingAct.class, new Intent()).setup();
        // The tab host's LocalActivityManager is read by reflection to get the embedded page "1"
        // before the host is torn down.
        Activity mine = ReflectionHelpers.<android.app.LocalActivityManager>getField(tabs.get(), "activityManager").getActivity("1");
        tabs.get().finish();
        tabs.pause().stop().destroy();
        // Finishing the host and driving it through pause, stop and destroy must destroy the
        // embedded page too.
        assertTrue(mine.isDestroyed());
    }

    /** Back on the tabs (from 添加会议) the page reloads all its rows; a search then lists each matching meeting once. */
    private static int foundOnReturn(String page, int search, String keyword) {
        // Searching once must narrow the page to one row. pause() then resume() returns to the
        // tabs and must reload every row, more than one.
        org.robolectric.android.controller.ActivityController<NewMeetingAct> tabs = org.robolectric.Robolectric.buildActivity(NewMeetingAct.class, new Intent()).setup();
        Activity list = ReflectionHelpers.<android.app.LocalActivityManager>getField(tabs.get(), "activityManager").getActivity(page);
        android.widget.ListView rows = list.findViewById(R.id.swipe_target);
        awaitShown(list, keyword);
        type(list, search, keyword);
        assertEquals(1, rows.getAdapter().getCount());
        tabs.pause().resume();
        await(() -> rows.getAdapter().getCount() > 1);
        // The same search after the reload gives the count the caller asserts. Exactly 1 means the
        // reload did not add the meeting twice.
        type(list, search, keyword);
        return rows.getAdapter().getCount();
    }

    @Test
    public void tabsListEachMeetingOnceAfterAReturn() {
        loginAs("admin");
        // Page "1" with its search input is checked for the admin account, and page "2" with
        // et_search for a teacher account.
        assertEquals(1, foundOnReturn("1", R.id.meeting_history_searchInput, "期中"));
        loginAs("zhangwei");
        assertEquals(1, foundOnReturn("2", R.id.et_search, "安全"));
    }

    /** Opens 会议管理 from the main screen's tile and taps the button (添加, or one in the meeting's row). */
    private static InitMeetingAct form(Activity main, String meeting, int button) {
        // Opens 会议管理 from the first page's tile. With no meeting the button is looked up in the
        // whole window; otherwise it is looked up in that meeting's row, after the row has loaded.
        MeetingAct meetings = openTile(main, "first", "会议管理", MeetingAct.class);
        if (meeting != null) awaitShown(meetings, meeting);
        (meeting == null ? meetings.getWindow().getDecorView() : row(meetings, meeting)).findViewById(button).performClick();
        return next(meetings, InitMeetingAct.class);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createsAMeetingForThePickedPeople() {
        InitMeetingAct form = form(login("zhangwei", "Teach2024"), null, R.id.meeting_a_add);
        // The end time 08:00 is earlier than the 09:00 start on purpose, so the first submit fails
        // with the end-after-begin toast before the end is set to 10:00.
        fill(form, "新学期安全会", "2031-03-01 09:00", "2031-03-01 08:00");
        form.findViewById(R.id.sign_begin_view).performClick(); // the picker opens at 08:45; 确定 keeps it
        // The time picker's 确定 must keep the 08:45 already shown instead of resetting it.
        withText(root(org.robolectric.shadows.ShadowDialog.getLatestDialog()), "确定").performClick();
        assertEquals("08:45", ((TextView) form.findViewById(R.id.sign_begin_view)).getText().toString());
        pick(form, R.id.add_recorder_view, "王芳", "20002");
        pick(form, R.id.add_personnel_view, "李明", "20003");
        beside(form, "会议时间", R.id.begin_time_view);
        beside(form, "参会人员", R.id.add_personnel_view);
        onScreen(form, R.id.sign_begin_view, R.id.sign_end_view, R.id.sms_check, R.id.submit_button);
        android.widget.CheckBox sms = form.findViewById(R.id.sms_check);
        // the box stays ticked once the school's SMS service is known to be open
        await(() -> {
            sms.setChecked(true);
            return sms.isChecked();
        });
        awaitToast("会议结束时间必须大于开始时间", () -> form.findViewById(R.id.submit_button).performClick());
        ((TextView) form.findViewById(R.id.end_time_view)).setText("2031-03-01 10:00");
        form.findViewById(R.id.submit_button).performClick();
        awaitClosed(form);
        // The new meeting must appear in the list. Its receipts and SMS results are then opened
        // under id 4, the id the test expects it to get, and must list the picked attendee with a
        // sent SMS.
        awaitShown(launch(MeetingAct.class, module(MeetingAct.class)), "新学期安全会");
        awaitShown(launch(ReturnReceiptDetailsAct.class, new Intent().putExtra("type", "1").putExtra("meeting_list_id", "4").putExtra("num", "1")), "李明");
        awaitShown(launch(MeetingMSGAct.class, withMeeting(MeetingMSGAct.class, "4")), "李明|发送成功");
    }

    /** 参会人员 → 按部门: a group reads its name beside 选择全部 | 取消全部; the first picks its staff, the second drops them; a group (its count mark beside it) opens its card. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksAWholeDepartmentAsAttendees() {
        InitMeetingAct form = form(login("zhangwei", "Teach2024"), null, R.id.meeting_a_add);
        form.findViewById(R.id.add_personnel_view).performClick();
        xzd.xiaozhida.com.AddressBookTool.AddressBookAct book = next(form, xzd.xiaozhida.com.AddressBookTool.AddressBookAct.class);
        awaitShown(book, "李明");
        book.findViewById(R.id.tabSecond).performClick();
        awaitShown(book, "教研组");
        // Idling the main looper for a second and calling computeScroll finish the pager's slide
        // to the department tab before its rows are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        book.findViewById(R.id.pager).computeScroll(); // the page's slide ends, as the next frame would draw it
        android.view.View group = row(book, "教研组");
        assertBeside(group.findViewById(R.id.department_title), group.findViewById(R.id.select_all));
        assertBeside(group.findViewById(R.id.select_all), group.findViewById(R.id.second_button));
        // 选择全部 picks the group's three staff and the second button drops all of them, as the 选3人
        // and 选0人 counts show.
        group.findViewById(R.id.select_all).performClick();
        awaitShown(book, "选3人");
        group.findViewById(R.id.second_button).performClick();
        awaitShown(book, "选0人");
        // a group's name beside its small round count mark; the name opens its card: 清除 beside 选择全部,
        // the people, then 重置 beside 确定 and 取消, all on screen
        View title = withText(root(book), "语文组"), mark = ((View) title.getParent()).findViewById(R.id.text_selected);
        // The count mark must sit right of the name and overlap it vertically, and be a square no
        // taller than the name.
        assertTrue(mark.isShown() && title.getRight() <= mark.getLeft() && title.getTop() < mark.getBottom() && mark.getTop() < title.getBottom());
        assertTrue(mark.getWidth() == mark.getHeight() && mark.getHeight() <= title.getHeight());
        title.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the card's window lays itself out
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertBeside(card.findViewById(R.id.button_clear), card.findViewById(R.id.button_select_all));
        assertBeside(card.findViewById(R.id.button_reset), card.findViewById(R.id.button_ok));
        android.widget.GridView people = card.findViewById(R.id.grid_view);
        View buttons = card.findViewById(R.id.bottom_layout), cancel = card.findViewById(R.id.cancel_layout);
        // Top to bottom: the people grid, then the reset/confirm buttons, then cancel. The grid's
        // last person and cancel must both be on screen.
        assertTrue(people.getBottom() <= buttons.getTop() && buttons.getBottom() <= cancel.getTop());
        assertOnScreen(people.getChildAt(people.getChildCount() - 1));
        assertOnScreen(cancel);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reinitiatesACopyOfAMeeting() {
        // The row's enter button opens the form pre-filled with a copy of the meeting. New dates
        // and a submit must add a meeting that the list shows by its 2031-04-01 date.
        InitMeetingAct form = form(login("admin", "Admin2024"), "期中工作总结会", R.id.enter);
        awaitShown(form, "期中工作总结会");
        beside(form, "会议主题", R.id.name_edit);
        onScreen(form, R.id.begin_time_view, R.id.end_time_view, R.id.submit_button);
        ((TextView) form.findViewById(R.id.begin_time_view)).setText("2031-04-01 09:00");
        ((TextView) form.findViewById(R.id.end_time_view)).setText("2031-04-01 10:00");
        form.findViewById(R.id.submit_button).performClick();
        awaitClosed(form);
        MeetingAct list = launch(MeetingAct.class, module(MeetingAct.class));
        awaitShown(list, "2031-04-01");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsAndCancelsAMeeting() {
        Activity main = login("admin", "Admin2024");
        // The row's camera button opens the form in edit mode, where the edit button reads 保存.
        // After saving, meeting 1's detail must show the new name.
        InitMeetingAct form = form(main, "教研组长会议", R.id.camera);
        awaitShown(form, "教研组长会议");
        type(form, R.id.name_edit, "教研组长扩大会议");
        beside(form, "记录人", R.id.add_recorder_view);
        onScreen(form, R.id.edit_button);
        assertEquals("保存", ((TextView) form.findViewById(R.id.edit_button)).getText().toString());
        form.findViewById(R.id.edit_button).performClick();
        awaitClosed(form);
        awaitShown(detail("1"), "教研组长扩大会议");
        InitMeetingAct again = form(main, "教研组长扩大会议", R.id.camera);
        awaitShown(again, "教研组长扩大会议");
        onScreen(again, R.id.cancel_button);
        // Reopening the renamed meeting and tapping 撤销会议 closes the form, and the list must then
        // show the meeting as 已取消.
        withText(root(again), "撤销会议").performClick();
        awaitClosed(again);
        awaitShown(launch(MeetingAct.class, module(MeetingAct.class)), "已取消");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aParticipantRepliesToTheNotice() {
        loginAs("liming");
        MeetingToSeeAct seen = detail("1");
        awaitShown(seen, "教研组长会议");
        // The input first loads the participant's earlier reply "收到". It is cleared so that an
        // empty submit shows the enter-a-reply toast.
        await(() -> "收到".equals(((TextView) seen.findViewById(R.id.reply_input)).getText().toString())); // the earlier reply, loaded
        type(seen, R.id.reply_input, "");
        awaitToast("请输入回执内容", () -> seen.findViewById(R.id.btn_meeting_reply).performClick());
        type(seen, R.id.reply_input, "准时参加");
        seen.findViewById(R.id.btn_meeting_reply).performClick();
        awaitClosed(seen);
        loginAs("admin");
        // As admin, the receipts of meeting 1 (type "0", count "3") must list the new reply and
        // show the read/unread counts.
        ReturnReceiptDetailsAct receipts = launch(ReturnReceiptDetailsAct.class, new Intent().putExtra("type", "0").putExtra("meeting_list_id", "1").putExtra("num", "3"));
        awaitShown(receipts, "准时参加");
        assertTrue(receipts.findViewById(R.id.tv_status).isShown()); // the 已读/未读 counts over the list
        // the reply reads with 联系 at its right; 联系, as a person of the unread grid, opens a card with 短信 beside 电话
        View contact = all(root(receipts), R.id.phone_icon).get(0);
        // The reply text is looked up through the icon's parent each time, because a layout pass
        // binds new rows.
        View reply = ((View) contact.getParent()).findViewById(R.id.title_text); // (each layout pass binds new rows)
        assertTrue(reply.isShown() && reply.getRight() <= contact.getLeft() && reply.getTop() < contact.getBottom() && contact.getTop() < reply.getBottom());
        contact.performClick();
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertSmsBesideCall(card.findViewById(R.id.iv_sms), card.findViewById(R.id.iv_call));
        // The contact card must name the person whose reply carries that icon: the reply text
        // starts with that name and a colon.
        assertTrue(((TextView) reply).getText().toString().startsWith(((TextView) card.findViewById(R.id.tv_student_name)).getText() + ":")); // the card names who replied
        // The first head image in the unread grid opens a second card, which also has its SMS
        // control beside the call control.
        all(root(receipts), R.id.head_image).get(0).performClick();
        card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertSmsBesideCall(card.findViewById(R.id.sms_icon), card.findViewById(R.id.call_icon));
    }

    @Test
    public void aParticipantSeesNoneOfTheRecordersButtons() {
        loginAs("liming");
        MeetingToSeeAct seen = detail("3");
        awaitShown(seen, "安全工作例会");
        assertTrue(seen.findViewById(R.id.btn_meeting_reply).isShown());
        // A participant sees the reply button but none of the four recorder actions: manual, QR,
        // minutes and scan.
        for (int id : new int[]{R.id.btn_manual_sign, R.id.btn_qr_code_sign, R.id.btn_meeting_minutes, R.id.btn_scan_sign}) {
            assertFalse(seen.findViewById(id).isShown());
        }
    }

    @Test
    public void aRecorderShowsTheSignInCode() {
        loginAs("zhangwei");
        MeetingToSeeAct seen = detail("3");
        awaitShown(seen, "安全工作例会");
        seen.findViewById(R.id.btn_qr_code_sign).performClick();
        MeetingSignQRCodeAct code = next(seen, MeetingSignQRCodeAct.class);
        // The QR screen shows the meeting's sign-in window, 00:00-23:59.
        awaitShown(code, "00:00-23:59");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecorderSignsEveryoneIn() {
        loginAs("zhangwei");
        ManuallySignAct sign = launch(ManuallySignAct.class, withMeeting(ManuallySignAct.class, "3"));
        awaitShown(sign, "李明");
        // The status tabs read 全部, 签到, 迟到, 请假, 缺席 in order, and the first and the absent tab sit
        // in one row.
        assertTrue(shown(sign).contains("|全部|签到|迟到|请假|缺席|"));
        assertBeside(sign.findViewById(R.id.tabAll), sign.findViewById(R.id.tabAbsent));
        onScreen(sign, R.id.btnToggle, R.id.totalText, R.id.btnSignAll);
        android.widget.GridView people = sign.findViewById(R.id.gridView);
        people.performItemClick(people.getChildAt(0), 0, 0);
        android.app.Dialog choices = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Tapping the first person opens a dialog with their name and then four choices: 未签到, 已签到,
        // 旷会, 请假.
        assertTrue(shown(choices), shown(choices).matches("李明\\|未签到\\|已签到\\|旷会\\|请假\\|.*"));
        choices.findViewById(R.id.layout_close_in_dlg).performClick();
        sign.findViewById(R.id.btnSignAll).performClick();
        // the screen closes before the sign-ins' replies; they must be in before the list is read anew
        await(() -> ReflectionHelpers.<List<Map<String, String>>>getField(sign, "displayList").stream().noneMatch(p -> "0".equals(p.get("sign_in_status"))));
        ManuallySignAct again = launch(ManuallySignAct.class, withMeeting(ManuallySignAct.class, "3"));
        awaitShown(again, "已签到");
        // The reloaded list must show 已签到 and no 未签到 at all.
        assertFalse(shown(again).contains("未签到"));
    }

    /** 李明 is marked 旷会, and the search narrows the grid to 陈静 before the reply comes: the mark stays with 李明. */
    @Test
    public void aSignInChangeStaysWithItsPersonWhileSearching() {
        loginAs("zhangwei");
        ManuallySignAct sign = launch(ManuallySignAct.class, withMeeting(ManuallySignAct.class, "3"));
        awaitShown(sign, "李明");
        android.widget.GridView people = sign.findViewById(R.id.gridView);
        people.performItemClick(people.getChildAt(0), 0, 0);
        // The dialog's fourth choice marks the first person 旷会. Searching for another name right
        // after narrows the grid before the reply comes back.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textview_4_in_dlg_two_choices).performClick();
        type(sign, R.id.searchEdit, "陈静");
        // The absent count ending in 1 means the mark was counted once. The person still in the
        // grid stays 未签到, so the mark did not move to them.
        await(() -> ((TextView) sign.findViewById(R.id.absentText)).getText().toString().endsWith("1"));
        assertTrue(shown(sign), shown(sign).contains("|未签到|")); // 陈静 is still unsigned
        type(sign, R.id.searchEdit, "");
        // With the search cleared, the first person's row must show the 旷会 status.
        awaitShown(sign, "李明|签到:|旷会");
    }

    /** 姓名 sorts up, 状态 reorders, then 姓名 again sorts the names down. */
    @Test
    public void sortsSmsResultsByNameDownAfterAStatusSort() {
        loginAs("admin");
        MeetingMSGAct sms = launch(MeetingMSGAct.class, withMeeting(MeetingMSGAct.class, "2"));
        awaitShown(sms, "李明|发送失败");
        // Name sort, then status sort, then name sort again. The second name sort must order the
        // names downward, so the name that sorts later comes first.
        for (int id : new int[]{R.id.name_sort_linear, R.id.status_sort_linear, R.id.name_sort_linear}) sms.findViewById(id).performClick();
        assertTrue(shown(sms), shown(sms).indexOf("李明") < shown(sms).indexOf("张伟"));
    }

    @Test
    public void resendsAFailedMeetingSms() {
        loginAs("admin");
        MeetingMSGAct sms = launch(MeetingMSGAct.class, withMeeting(MeetingMSGAct.class, "2"));
        // The failed row shows 重新发送 under the 姓名, 状态 and 刷新 header.
        awaitShown(sms, "李明|发送失败|重新发送");
        assertTrue(shown(sms).contains("|姓名|状态|刷新|"));
        android.widget.ListView rows = sms.findViewById(R.id.list_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the row for the failed recipient gets its action status clicked.
            if (shown(rows.getChildAt(i)).contains("李明")) rows.getChildAt(i).findViewById(R.id.simple_text_item_7_action_status).performClick();
        }
        Object store = ReflectionHelpers.getField(server, "store"); // the resend shows nothing when it is in: wait for the server to hold it
        // The store's where method, called by reflection under its lock, must return no
        // meeting_sms row with status "0". The resend shows nothing of its own, so this is the
        // only sign it has landed.
        await(() -> { synchronized (store) { return ReflectionHelpers.<List<?>>callInstanceMethod(store, "where", ClassParameter.from(String.class, "meeting_sms"),
                ClassParameter.from(String.class, "status"), ClassParameter.from(String.class, "0")).isEmpty(); } });
        MeetingMSGAct again = launch(MeetingMSGAct.class, withMeeting(MeetingMSGAct.class, "2"));
        // Relaunched, the screen must show that recipient as sent and no 发送失败 anywhere.
        awaitShown(again, "李明|发送成功");
        assertFalse(shown(again).contains("发送失败"));
    }

    /** A photo picked from the album: a small green JPEG file. */
    private static ArrayList<PhotoItem> photo() throws Exception {
        // An 8×8 bitmap filled green is written as a JPEG at quality 90 to a temp file. Its path
        // goes into a single PhotoItem in a list that can be sent as an intent extra.
        java.io.File file = java.io.File.createTempFile("meeting", ".jpg");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.GREEN);
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(file));
        PhotoItem item = new PhotoItem();
        item.setPath(file.getPath());
        return new ArrayList<>(List.of(item));
    }

    @Test
    public void uploadsOnSitePhotos() throws Exception {
        loginAs("zhangwei");
        // The upload screen receives the meeting and one photo, and a click on its button must end
        // in the 上传成功 toast.
        SceneUploadPhotosAct upload = launch(SceneUploadPhotosAct.class, withMeeting(SceneUploadPhotosAct.class, "3").putExtra("mImageList", photo()));
        awaitToast("上传成功", () -> upload.findViewById(R.id.upload_btn).performClick());
    }

    /** After the upload the meeting's detail, opened from the list, shows both minutes photos, the uploaded one as its picture: 会议记录 lists them, 手动签到 opens the sign-in list. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsMinutesPhotosButNotNone() throws Exception {
        Activity main = login("admin", "Admin2024");
        // With an empty photo list the submit must refuse with 未选取上传照片.
        MeetingMinutesAct none = launch(MeetingMinutesAct.class, withMeeting(MeetingMinutesAct.class, "2").putExtra("mImageList", new ArrayList<>()));
        awaitToast("未选取上传照片", () -> none.findViewById(R.id.meeting_minutes_submit).performClick());
        MeetingMinutesAct minutes = launch(MeetingMinutesAct.class, withMeeting(MeetingMinutesAct.class, "2").putExtra("mImageList", photo()));
        // The first photo tile's delete icon must be on screen and have a drawable.
        android.view.View remove = all(root(minutes), R.id.file_gridimage_delete).get(0); // the photo tile's 删除 on its picture
        assertOnScreen(remove);
        assertTrue(((android.widget.ImageView) remove).getDrawable() != null);
        assertOnScreen(withText(root(minutes), "打开相机")); // an action tile's word under its picture, not cut off
        awaitToast("上传成功", () -> minutes.findViewById(R.id.meeting_minutes_submit).performClick());
        MeetingAct list = openTile(main, "first", "会议管理", MeetingAct.class);
        awaitShown(list, "期中工作总结会");
        tapRow(list, "期中工作总结会");
        MeetingToSeeAct seen = next(list, MeetingToSeeAct.class);
        // The detail's minutes grid must come to hold two photos after the upload.
        await(() -> ((android.widget.GridView) seen.findViewById(R.id.minutes_grid)).getCount() == 2);
        beside(seen, "会议主题", R.id.name_view);
        beside(seen, "会议地点", R.id.place_view);
        beside(seen, "发起人", R.id.operator_view);
        // the uploaded photo comes back from the stand-in as the picture itself, not the red placeholder
        android.widget.GridView grid = seen.findViewById(R.id.minutes_grid);
        // Each pass calls root(seen) and scans the tiles. It ends when one shows a BitmapDrawable
        // whose centre pixel (4, 4) has green above 200, which the all-green uploaded photo gives
        // and the red placeholder does not.
        await(() -> {
            root(seen);
            for (int i = 0; i < grid.getChildCount(); i++) {
                android.graphics.drawable.Drawable shown = ((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.popup_bg)).getDrawable();
                if (shown instanceof android.graphics.drawable.BitmapDrawable
                        && android.graphics.Color.green(((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getPixel(4, 4)) > 200) return true;
            }
            return false;
        });
        onScreen(seen, R.id.btn_meeting_minutes);
        seen.findViewById(R.id.btn_meeting_minutes).performClick();
        // The next intent is taken without being consumed, and its photo list is replaced by a new
        // ArrayList. The minutes screen then adds its tiles to its own list, not to the list
        // behind this screen's grid.
        Intent open = shadowOf(seen).peekNextStartedActivity(); // a phone hands the next screen a copy of the photos: its tiles must not join this screen's grid
        open.putExtra("mImageList", new ArrayList<>((List<PhotoItem>) open.getSerializableExtra("mImageList")));
        // The minutes screen opened from the detail must show the count 2/5.
        awaitShown(next(seen, MeetingMinutesAct.class), "2/5");
        onScreen(seen, R.id.btn_scan_sign);
        // The scan-sign button reads 手动签到 and opens the manual sign-in list.
        assertEquals("手动签到", ((TextView) seen.findViewById(R.id.btn_scan_sign)).getText().toString());
        seen.findViewById(R.id.btn_scan_sign).performClick();
        awaitShown(next(seen, ManuallySignAct.class), "李明");
    }

    /** A photo tapped on the upload screen opens its preview; turned (recreated), the preview comes back with that photo's page loaded. */
    @Test
    public void previewShowsThePhotoAfterTheScreenTurns() throws Exception {
        loginAs("zhangwei");
        SceneUploadPhotosAct upload = launch(SceneUploadPhotosAct.class, withMeeting(SceneUploadPhotosAct.class, "3").putExtra("mImageList", photo()));
        ((android.widget.GridView) upload.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<MeetingPreviewPictureAct> preview =
                org.robolectric.Robolectric.buildActivity(MeetingPreviewPictureAct.class, shadowOf(upload).getNextStartedActivity()).setup();
        preview.recreate();
        android.widget.ImageView image = preview.get().findViewById(R.id.image_preview);
        // After recreate(), the image view must get a drawable again, which shows the tapped
        // photo's page was reloaded.
        await(() -> image.getDrawable() != null);
    }
}
