/*
 * Robolectric tests of the campus directory. They cover AddressBookAct in browse mode with its
 * people and department pages, the same screen as a recorder picker, and the single-pick
 * RadioPersonAct. Each test logs in and launches a screen whose "type" and "flag" extras choose
 * its mode. It then waits for the fragments' views and data before checking layout with
 * side-by-side and on-screen assertions. Picks made in the pickers are read back through receivers
 * registered on LocalBroadcastManager for the action each picker sends.
 */
package xzd.xiaozhida.com.AddressBookTool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.contacts.ContactPerson;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct;
import xzd.xiaozhida.com.Activity.Interactive.InteractiveTestBase;
import xzd.xiaozhida.com.Activity.SendSmsAct;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressBookTest extends InteractiveTestBase {
    /** Module 9 of the home grid: the campus directory in browse mode, as zhangwei; its list of all staff. */
    private ListView directory() {
        login("zhangwei", "Teach2024");
        AddressBookAct book = launch(AddressBookAct.class,
                new Intent(AddressBookAct.class.getName()).putExtra("type", "2").putExtra("flag", "2"));
        // The first page's view must exist before its ListView can be read, and 王芳 showing means
        // the staff data has arrived.
        await(() -> book.fragments.size() == 2 && book.fragments.get(0).getView() != null && shown(book).contains("王芳"));
        // Fragment 0 is the people page; fragment 1 holds the departments.
        return book.fragments.get(0).getView().findViewById(R.id.listView);
    }

    /**
     * Checks the directory's bars and search box layout, and that the search narrows and widens
     * the list by a letter or a phone number.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = PHONE)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void searchesTheDirectoryByLetterOrNumber() {
        ListView list = directory();
        // The tabs in one row with the total beside them; from the tile only 取消 stands under the list.
        android.app.Activity book = (android.app.Activity) list.getContext();
        assertBeside(book.findViewById(R.id.tabFirst), book.findViewById(R.id.tabSecond));
        assertBeside(book.findViewById(R.id.tabSecond), book.findViewById(R.id.totalCount));
        // In browse mode neither side panel may be visible.
        assertFalse(book.findViewById(R.id.leftPanel).isShown() || book.findViewById(R.id.rightPanel).isShown());
        assertOnScreen(book.findViewById(R.id.bottomBar));
        View page = ((AddressBookAct) book).fragments.get(0).getView();
        EditText search = page.findViewById(R.id.filterEdit);
        // the letter strip runs down the list's right; 清除 stands beside the box while it holds text
        assertBeside(list, page.findViewById(R.id.sideBar));
        assertFalse(page.findViewById(R.id.clearSearchTextButton).isShown());
        // A single letter narrows the list to one row, 李明's.
        search.setText("l");
        assertBeside(search, page.findViewById(R.id.clearSearchTextButton));
        assertTrue(shown(list).contains("李明"));
        assertEquals(1, list.getAdapter().getCount());
        // An empty key brings back all 4 staff.
        search.setText("");
        assertEquals(4, list.getAdapter().getCount());
        // A number typed with dashes still matches 陈静 and excludes 王芳.
        search.setText("138-0000-0004");
        assertTrue(shown(list).contains("陈静"));
        assertFalse(shown(list).contains("王芳"));
        // a shorter key after a longer one searches the whole directory again
        search.setText("138");
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * Checks that departments show under their group headers and that a group's card lays out its
     * people, the picked person's actions and 取消 in order.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = PHONE)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void headsTheDepartmentsByTheirGroups() {
        AddressBookAct book = (AddressBookAct) directory().getContext();
        // The department page's view is awaited separately, since only the first page was waited
        // for.
        await(() -> book.fragments.get(1).getView() != null);
        String departments = shown(book.fragments.get(1).getView());
        // Each department must follow its group header directly in the shown text.
        assertTrue(departments, departments.contains("教研组|语文组") && departments.contains("行政|办公室"));
        // a group opens its card; a person tapped shows name and number beside 电话 | 短信 under the people, 取消 last, all on screen
        for (android.widget.TextView title : AddressBookTest.<android.widget.TextView>all(root(book), R.id.text_title)) {
            if (title.getText().toString().equals("语文组")) title.performClick();
        }
        // The group's card is read from the application's most recently shown popup window.
        View card = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.GridView people = (android.widget.GridView) root(card.getRootView()).findViewById(R.id.grid_view);
        // Clicks the first person, at position 0 with item id 0.
        people.performItemClick(people.getChildAt(0), 0, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the card's window lays itself out
        assertBeside(card.findViewById(R.id.class_name), card.findViewById(R.id.teacher_phone));
        assertBeside(card.findViewById(R.id.teacher_phone), card.findViewById(R.id.teacher_message));
        View detail = card.findViewById(R.id.detail_layout), cancel = card.findViewById(R.id.cancel_layout);
        // Vertical order: the people grid above the detail row, and the detail row above the
        // cancel row.
        assertTrue(people.getBottom() <= detail.getTop() && detail.getBottom() <= cancel.getTop());
        // The last grid child on screen means the grid is not cut off at the bottom.
        assertOnScreen(people.getChildAt(people.getChildCount() - 1));
        assertOnScreen(cancel);
    }

    /** The photo server holds a picture of 王芳 alone (3 x 2 pixels); the others keep the default icon. */
    @Test
    public void showsAColleaguesStoredPhoto() {
        // Clearing ImageLoader's static instance makes this test build a new loader instead of
        // reusing one left from an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.image.ImageLoader.class, "instance", null);
        ListView list = directory();
        ImageView[] photos = new ImageView[2];
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = shown(list.getChildAt(i));
            // Slot 0 takes 王芳's avatar and slot 1 takes 李明's; the other rows are ignored.
            if (name.contains("王芳") || name.contains("李明")) photos[name.contains("王芳") ? 0 : 1] = list.getChildAt(i).findViewById(R.id.avatar);
        }
        // 王芳's stored photo is 3 px wide, while 李明's default icon must be wider. Until both
        // bitmaps are set, width returns 0 and the wait keeps polling.
        await(() -> width(photos[0]) == 3 && width(photos[1]) > 3);
    }

    private static int width(ImageView view) {
        // Gives 0 for an empty view or for any drawable that is not a bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Checks the contact card's layout, then sends a message from it and finds that message in the
     * school communication screen.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = PHONE)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void messagesAColleagueFromTheDirectory() {
        ListView list = directory();
        tapRow(list, "李明");
        // The contact card: the name over the number, then 短信 beside 电话.
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        assertOnScreen(card.findViewById(R.id.name_text));
        // The name's bottom at or above the number's top means the name stands over the number.
        assertTrue(card.findViewById(R.id.name_text).getBottom() <= card.findViewById(R.id.phone_text).getTop());
        assertBeside(card.findViewById(R.id.message_button), card.findViewById(R.id.phone_button));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_button).performClick();
        // 短信 must start SendSmsAct from the directory's activity.
        SendSmsAct message = next((android.app.Activity) list.getContext(), SendSmsAct.class);
        assertTrue(shown(message).contains("李明"));
        type(message, R.id.msg_title_edit, "借用教具");
        type(message, R.id.msg_content_edit, "明天借用一下三角板。");
        awaitToast("发送成功", () -> message.findViewById(R.id.send_btn).performClick());
        // A fresh communication screen is opened, and its second fragment must list the sent
        // title, showing the message was stored.
        SchoolCommunicationAct sent = launch(SchoolCommunicationAct.class, new Intent(SchoolCommunicationAct.class.getName()));
        await(() -> sent.getSupportFragmentManager().getFragments().size() == 2
                && shown(sent.getSupportFragmentManager().getFragments().get(1).getView()).contains("借用教具"));
    }

    /** A meeting's recorders (type 0: people only, no department list), one picked before: 取消 closes the picker. */
    @Test
    public void cancelsARecorderPickMadeBefore() {
        login("zhangwei", "Teach2024");
        ContactPerson recorder = new ContactPerson();
        recorder.setId("303");
        recorder.setEmail("20003");
        recorder.setName("李明");
        // "personalcontentList" carries the earlier pick of 李明 into the picker.
        AddressBookAct book = launch(AddressBookAct.class, new Intent(AddressBookAct.class.getName()).putExtra("type", "0")
                .putExtra("flag", "0").putExtra("personalcontentList", new java.util.ArrayList<>(java.util.List.of(recorder))));
        // The counter already counts the earlier pick.
        awaitShown(book, "选1人");
        book.findViewById(R.id.bottomBar).performClick();
        // 取消 finishes the picker without sending anything.
        assertTrue(book.isFinishing());
    }

    /** Recreated (turned) once its lists are in, the recorder picker still takes a colleague tapped and hands on both picks (李明 alone makes up 数学组, so he goes as it). */
    @Test
    public void picksARecorderAfterTheScreenTurns() {
        login("zhangwei", "Teach2024");
        ContactPerson recorder = new ContactPerson();
        recorder.setId("303");
        recorder.setEmail("20003");
        recorder.setName("李明");
        // setup() runs the activity through create, start and resume. The controller is kept so
        // recreate() can be called later.
        org.robolectric.android.controller.ActivityController<AddressBookAct> book = org.robolectric.Robolectric.buildActivity(AddressBookAct.class,
                new Intent(AddressBookAct.class.getName()).putExtra("type", "0").putExtra("flag", "0")
                        .putExtra("personalcontentList", new java.util.ArrayList<>(java.util.List.of(recorder)))).setup();
        awaitShown(book.get(), "王芳");
        // After recreate() the controller holds a new activity, so every later step reads it again
        // through get().
        book.recreate();
        awaitShown(book.get(), "王芳");
        java.util.List<String> picked = new java.util.ArrayList<>();
        // The picker's submit arrives as this local broadcast.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // People are added from "select" before departments from "selectDepart", which
                // fixes the order the final assertion expects.
                for (Object contact : (java.util.List<?>) intent.getSerializableExtra("select")) picked.add(((ContactPerson) contact).getName());
                for (Object department : (java.util.List<?>) intent.getSerializableExtra("selectDepart")) picked.add(((app.contacts.ClassItem) department).getTitle());
            }
        }, new IntentFilter("android.intent.action.SUBMIT"));
        tapRow((ListView) book.get().findViewById(R.id.listView), "陈静");
        // Two picks: the earlier 李明 plus the tapped 陈静.
        awaitShown(book.get(), "选2人");
        book.get().findViewById(R.id.submitButton).performClick();
        // Waits so that a broadcast posted to the main looper, rather than sent synchronously, is
        // still received.
        await(() -> !picked.isEmpty());
        assertEquals(java.util.List.of("陈静", "数学组"), picked);
    }

    /**
     * Checks RadioPersonAct's layout and department card, then picks one person and reads the pick
     * from its broadcast.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = PHONE)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void picksOneColleague() {
        login("zhangwei", "Teach2024");
        ContactPerson[] picked = new ContactPerson[1];
        // The single pick comes back as a ContactPerson under "student" in this local broadcast.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                picked[0] = (ContactPerson) intent.getSerializableExtra("student");
            }
        }, new IntentFilter("com.abc.activity.addressbook.RADIOSELECT"));
        RadioPersonAct pick = launch(RadioPersonAct.class, new Intent());
        await(() -> shown(pick).contains("王芳"));
        // One bar 返回 | 部门 | 人员; the people beside their letter strip, under the search box.
        assertBeside(pick.findViewById(R.id.back_layout), pick.findViewById(R.id.dept_tab));
        assertBeside(pick.findViewById(R.id.dept_tab), pick.findViewById(R.id.person_tab));
        assertBeside(pick.findViewById(R.id.list), pick.findViewById(R.id.sideBar));
        assertOnScreen(pick.findViewById(R.id.search));
        // 部门 → a department: a card naming it beside 关闭 over its people, under a dim area a release on which closes it.
        pick.findViewById(R.id.dept_tab).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Every label equal to 语文组 is clicked, as in the department test.
        for (android.widget.TextView label : AddressBookTest.<android.widget.TextView>all(root(pick), R.id.label)) {
            if (label.getText().toString().equals("语文组")) label.performClick();
        }
        View card = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        root(card.getRootView());
        // The title's right edge at or before the close button's left edge puts them side by side.
        assertTrue(card.findViewById(R.id.tv_title).getRight() <= card.findViewById(R.id.layout_close).getLeft());
        assertTrue(card.findViewById(R.id.gv_contacts).getTop() >= card.findViewById(R.id.layout_close).getBottom());
        assertTrue(shown(card).startsWith("语文组|关闭|"));
        // An ACTION_UP at (10, 10) in the card's coordinates, near its top-left, is a release on
        // the dim area.
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pick.findViewById(R.id.person_tab).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        tapRow((ListView) pick.findViewById(R.id.list), "王芳");
        await(() -> picked[0] != null);
        // 王芳 is the staff member with id 302.
        assertEquals("302", picked[0].getId());
        // A pick both sends the broadcast and finishes the screen.
        assertTrue(pick.isFinishing());
    }
}
