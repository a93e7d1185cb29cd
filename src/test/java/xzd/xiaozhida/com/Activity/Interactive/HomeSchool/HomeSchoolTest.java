/*
 * Exercises the 家校互动 notice screens as zhangwei. Tests cover the sent-notice list and its search,
 * and composing a notice to a class with a chosen sender. They also cover opening the class
 * address book to notify one student's parents, the read receipts per class, and resending a
 * failed SMS. Each test starts from open(), which reaches the list through the home grid tile,
 * then follows the app by taking the next started activity. Picker results are handed back with
 * deliverResult, using the intent peeked before the picker was built.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import xzd.xiaozhida.com.Activity.Interactive.InteractiveTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeSchoolTest extends InteractiveTestBase {
    /** The 家校互动 tile of the home grid's 互动平台 page, as zhangwei. */
    private HomeSchoolCommunicationAct open() {
        // The tile is reached through the home grid's page named four after logging in with a
        // password. Waiting for 家长会通知 means the list has loaded before any test reads it.
        HomeSchoolCommunicationAct list = openTile(login("zhangwei", "Teach2024"), "four", "家校互动", HomeSchoolCommunicationAct.class);
        awaitShown(list, "家长会通知");
        return list;
    }

    private static <T extends android.app.Activity> T openNotice(HomeSchoolCommunicationAct list, String title, Class<T> screen) {
        // Taps the row holding the title and returns the activity that tap started, typed as the
        // expected screen.
        tapRow((ListView) list.findViewById(R.id.swipe_target), title);
        return next(list, screen);
    }

    /** Whether the first view stands above the second on screen. */
    private static boolean above(View first, View second) {
        int[] a = new int[2], b = new int[2];
        first.getLocationOnScreen(a);
        second.getLocationOnScreen(b);
        // Returns true only if the first view's bottom edge is at or above the second view's top,
        // so overlapping or side-by-side views give false. For example, a at y=100 with height 40
        // and b at y=140 gives 140 <= 140, which is true.
        return a[1] + first.getHeight() <= b[1];
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsAndSearchesSentNotices() {
        HomeSchoolCommunicationAct list = open();
        assertTrue(shown(list).contains("作业提醒"));
        assertTrue(shown(list).contains("家长会通知|本周六上午九点在各班教室召开家长会,请准时参加。|语文教研组 张伟|"));
        // The first row's read summary holds 3 read and 1 unread.
        assertTrue(shown(list).contains("已读|3|未读|1|"));
        ListView notices = list.findViewById(R.id.swipe_target);
        assertRowsOnScreen(notices);
        // getChildAt(0) is the first row as laid out on screen, so the position checks below use
        // on-screen bounds.
        View row = notices.getChildAt(0);
        assertTrue(above(row.findViewById(R.id.item_home_school_confirmed_date_txt), row.findViewById(R.id.item_home_school_confirmed_title_txt)));
        assertTrue(above(row.findViewById(R.id.item_home_school_confirmed_title_txt), row.findViewById(R.id.item_home_school_confirmed_content_txt)));
        assertBeside(row.findViewById(R.id.item_home_school_confirmed_sender_txt), row.findViewById(R.id.item_home_school_confirmed_short_date_txt));
        assertOnScreen(row.findViewById(R.id.item_home_school_confirmed_detail_btn));
        EditText search = list.findViewById(R.id.clear_edit);
        assertEquals("搜索", search.getHint().toString());
        assertBeside(search, list.findViewById(R.id.del_btn)); // [搜索 | 清除], then 发起通知 over the list
        assertEquals("发起通知", ((android.widget.TextView) list.findViewById(R.id.faqi_tongzhi_btn)).getText().toString());
        // Only the action bits of the IME options are compared, so other flags on the field don't
        // affect the check.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, search.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        search.setText("练习册");
        // Sending the search action straight to the field filters by 练习册, so 作业提醒 stays and 家长会通知
        // drops out.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String found = shown(list);
        assertTrue(found.contains("作业提醒"));
        assertFalse(found.contains("家长会通知"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsANoticeToAClassOnlyWithTitleTextAndReceivers() {
        HomeSchoolCommunicationAct list = open();
        list.findViewById(R.id.faqi_tongzhi_btn).performClick();
        FaqiTongzhi compose = next(list, FaqiTongzhi.class);
        assertBeside(compose.findViewById(R.id.originator), compose.findViewById(R.id.sendername));
        assertTrue(above(compose.findViewById(R.id.sendername), compose.findViewById(R.id.title)));
        assertTrue(above(compose.findViewById(R.id.title), compose.findViewById(R.id.content)));
        assertTrue(above(compose.findViewById(R.id.selectclass), compose.findViewById(R.id.selectstudent)));
        assertEquals(View.GONE, compose.findViewById(R.id.studentgrid).getVisibility());
        assertBeside(compose.findViewById(R.id.huifubox), compose.findViewById(R.id.dxbox));
        assertOnScreen(compose.findViewById(R.id.send));
        assertTrue(above(compose.findViewById(R.id.dxbox), compose.findViewById(R.id.send)));
        // The three toasts come in the order of the send checks: title, then content, then
        // receivers. Each check is passed by filling one field before the next press.
        awaitToast("标题不能为空", () -> compose.findViewById(R.id.send).performClick());
        type(compose, R.id.title, "运动会通知");
        awaitToast("内容不能为空", () -> compose.findViewById(R.id.send).performClick());
        type(compose, R.id.content, "内容:     下周三举行秋季运动会。");
        awaitToast("请选择班级或者个人", () -> compose.findViewById(R.id.send).performClick());

        compose.findViewById(R.id.selectclass).performClick();
        // The start intent is peeked before next() takes it, so deliverResult can answer that same
        // request with the picker's result.
        Intent pick = shadowOf(compose).peekNextStartedActivity();
        SelectClassnameAct classes = next(compose, SelectClassnameAct.class);
        ExpandableListView grades = classes.findViewById(R.id.grade_class_expand);
        // The grid shows class numbers under the grade 七年级 (group 1, after 一年级).
        await(() -> grades.getExpandableListAdapter().getGroupCount() == 2
                && !((Grade) grades.getExpandableListAdapter().getGroup(1)).getmTheClass().isEmpty());
        // Laying out again after the adapter has filled lets the on-screen check see the current
        // group rows.
        grades.requestLayout();
        assertRowsOnScreen(grades);
        assertBeside(grades.getChildAt(0).findViewById(R.id.tv_grade_name), grades.getChildAt(0).findViewById(R.id.iv_up_down));
        // The child view is built straight from the adapter, so the class grid under 七年级 is
        // reached without expanding the group. The cell 2 then picks 七年级2班.
        View grid = grades.getExpandableListAdapter().getChildView(1, 0, true, null, grades);
        tapRow((GridView) grid.findViewById(R.id.grid_view_item), "2");
        classes.findViewById(R.id.ensure_select).performClick();
        deliverResult(compose, pick, classes);
        assertTrue(shown(compose).contains("七年级2班"));

        compose.findViewById(R.id.originator).performClick();
        Intent sender = shadowOf(compose).peekNextStartedActivity();
        OriginatorAct originator = next(compose, OriginatorAct.class);
        Spinner offices = originator.findViewById(R.id.spinner);
        // The spinner holds three offices once loaded, and selection 2 is the third, which makes
        // the sender read 七年级组/张伟.
        await(() -> offices.getAdapter().getCount() == 3);
        // The own name (a row to tap), 部门/姓名, a box for any name, then 确定.
        assertOnScreen(originator.findViewById(R.id.rl_mc));
        assertOnScreen(originator.findViewById(R.id.tv_qd));
        assertTrue(shown(originator).contains("|张伟|") && above(originator.findViewById(R.id.rl_mc), offices));
        assertTrue(above(offices, originator.findViewById(R.id.et_name)) && above(originator.findViewById(R.id.et_name), originator.findViewById(R.id.tv_qd)));
        assertEquals("自定义发起人", ((EditText) originator.findViewById(R.id.et_name)).getHint().toString());
        offices.setSelection(2);
        shown(originator);
        originator.findViewById(R.id.tv_qd).performClick();
        deliverResult(compose, sender, originator);
        assertTrue(shown(compose).contains("七年级组/张伟"));

        awaitToast("发送成功", () -> compose.findViewById(R.id.send).performClick());
        // A successful send finishes the compose screen. Relaunching the list with its own intent
        // loads it again, so the new notice must come from stored data.
        assertTrue(compose.isFinishing());
        HomeSchoolCommunicationAct again = launch(HomeSchoolCommunicationAct.class, list.getIntent());
        awaitShown(again, "运动会通知");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classAddressBookOpensANoticeToOneStudentsParents() {
        HomeSchoolCommunicationAct list = open();
        assertEquals("通讯录", ((android.widget.TextView) list.findViewById(R.id.tvBaseAction)).getText().toString());
        // On this screen the top action button reads 通讯录 and opens the class address book.
        list.findViewById(R.id.tvBaseAction).performClick();
        SelectPersonalAct book = next(list, SelectPersonalAct.class);
        ExpandableListView classes = book.findViewById(R.id.class_list);
        await(() -> classes.getExpandableListAdapter().getGroupCount() == 2);
        assertRowsOnScreen(classes);
        assertBeside(classes.getChildAt(0).findViewById(R.id.class_group_classname), classes.getChildAt(0).findViewById(R.id.class_group_arrow));
        // performItemClick on group 0's view expands it as a tap would, and the wait confirms the
        // expansion.
        classes.performItemClick(classes.getExpandableListAdapter().getGroupView(0, false, null, classes), 0, 0);
        await(() -> classes.isGroupExpanded(0));
        ListView students = classes.getExpandableListAdapter().getChildView(0, 0, true, null, classes).findViewById(R.id.class_child_grid);
        // Position 1 in the first class's student list is 钱二, whose row text reads 钱二-2号.
        View row = students.getAdapter().getView(1, null, students);
        assertTrue(shown(row).contains("钱二-2号"));
        // the student's row reads her name, then 电话 and 通知 at its right, in one line
        View name = row.findViewById(R.id.tv_student_name), call = row.findViewById(R.id.iv_call), notify = row.findViewById(R.id.iv_notify);
        // Each right edge no further than the next view's left edge puts name, call and notify in
        // order from left to right. The overlapping top and bottom ranges put name and call on one
        // line.
        assertTrue(name.getRight() <= call.getLeft() && call.getRight() <= notify.getLeft() && name.getTop() < call.getBottom() && call.getTop() < name.getBottom());
        notify.performClick();
        FaqiTongzhi compose = next(book, FaqiTongzhi.class);
        // A compose screen started from a student's notify button already shows that student's
        // name.
        assertTrue(shown(compose).contains("钱二"));
    }

    @Test
    public void showsWhoReadANoticeByClass() {
        TongzhiDetailAct detail = openNotice(open(), "家长会通知", TongzhiDetailAct.class);
        awaitShown(detail, "七年级");
        assertTrue(shown(detail).contains("未读1"));
        ExpandableListView grades = detail.findViewById(R.id.tongzhi_grades);
        // Expanding group 0 lets its child view list the classes, and position 1 is the class
        // whose receipt is opened.
        grades.expandGroup(0);
        ListView classes = grades.getExpandableListAdapter().getChildView(0, 0, true, null, grades).findViewById(R.id.item_class);
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        HuizhiDetailAct receipt = next(detail, HuizhiDetailAct.class);
        awaitShown(receipt, "未读名单   1人");
        String text = shown(receipt);
        // The receipt names both parents and counts 1 read, matching the 1 unread awaited above.
        assertTrue(text.contains("孙三") && text.contains("李四") && text.contains("已读  1人"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resendsAnSmsThatFailed() {
        TongzhiDetailAct detail = openNotice(open(), "作业提醒", TongzhiDetailAct.class);
        detail.findViewById(R.id.tongzhi_sms).performClick();
        MsgDetailAct sms = next(detail, MsgDetailAct.class);
        awaitShown(sms, "孙三");
        ListView rows = sms.findViewById(R.id.swipe_target_resend);
        assertRowsOnScreen(rows);
        // Row 1 is the entry marked 失败, and its name, status and resend sit in one line above the
        // SMS text.
        View failed = rows.getChildAt(1);
        assertEquals("失败", ((android.widget.TextView) failed.findViewById(R.id.textViewStatus)).getText().toString());
        assertBeside(failed.findViewById(R.id.textViewName), failed.findViewById(R.id.textViewStatus));
        assertBeside(failed.findViewById(R.id.textViewStatus), failed.findViewById(R.id.textViewResend));
        assertBeside(failed.findViewById(R.id.sms_content), failed.findViewById(R.id.open));
        assertTrue(above(failed.findViewById(R.id.textViewName), failed.findViewById(R.id.sms_content)));
        failed.findViewById(R.id.textViewResend).performClick();
        // Resend first asks in an alert dialog, and pressing its positive button sends the SMS and
        // brings the 重发成功 toast.
        awaitToast("重发成功", () -> ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        sms.findViewById(R.id.right_button22).performClick();
        // After right_button22 the list still shows 孙三 but no longer has any row reading 失败.
        await(() -> shown(sms).contains("孙三") && !shown(sms).contains("失败"));
        // With more answers than fit on the screen, a finger drag scrolls the list back up rather than reloading it.
        java.util.List<Object> sent = org.robolectric.util.ReflectionHelpers.getField(sms, "smsList");
        // The six copies alternate between the first two entries in the activity's own list,
        // taking it from 2 to 8 rows so it overflows the screen.
        for (int i = 0; i < 6; i++) sent.add(sent.get(i % 2));
        ((android.widget.BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        assertOnScreen(rows);
        // A 600 px drag must scroll past row 0, and the drag back must bring row 0's top to 0. The
        // count staying at 8 shows no reload replaced the grown list.
        drag(rows, -600);
        assertTrue(rows.getFirstVisiblePosition() > 0);
        drag(rows, 600);
        assertEquals(0, rows.getChildAt(0).getTop());
        assertEquals(8, rows.getAdapter().getCount());
    }
}
