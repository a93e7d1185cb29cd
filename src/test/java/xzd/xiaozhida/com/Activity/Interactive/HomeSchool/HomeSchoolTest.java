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
        HomeSchoolCommunicationAct list = openTile(login("zhangwei", "Teach2024"), "four", "家校互动", HomeSchoolCommunicationAct.class);
        awaitShown(list, "家长会通知");
        return list;
    }

    private static <T extends android.app.Activity> T openNotice(HomeSchoolCommunicationAct list, String title, Class<T> screen) {
        tapRow((ListView) list.findViewById(R.id.swipe_target), title);
        return next(list, screen);
    }

    @Test
    public void listsAndSearchesSentNotices() {
        HomeSchoolCommunicationAct list = open();
        assertTrue(shown(list).contains("作业提醒"));
        assertTrue(shown(list).contains("已读|3|未读|1|"));
        EditText search = list.findViewById(R.id.clear_edit);
        search.setText("练习册");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String found = shown(list);
        assertTrue(found.contains("作业提醒"));
        assertFalse(found.contains("家长会通知"));
    }

    @Test
    public void sendsANoticeToAClassOnlyWithTitleTextAndReceivers() {
        HomeSchoolCommunicationAct list = open();
        list.findViewById(R.id.faqi_tongzhi_btn).performClick();
        FaqiTongzhi compose = next(list, FaqiTongzhi.class);
        awaitToast("标题不能为空", () -> compose.findViewById(R.id.send).performClick());
        type(compose, R.id.title, "运动会通知");
        awaitToast("内容不能为空", () -> compose.findViewById(R.id.send).performClick());
        type(compose, R.id.content, "内容:     下周三举行秋季运动会。");
        awaitToast("请选择班级或者个人", () -> compose.findViewById(R.id.send).performClick());

        compose.findViewById(R.id.selectclass).performClick();
        Intent pick = shadowOf(compose).peekNextStartedActivity();
        SelectClassnameAct classes = next(compose, SelectClassnameAct.class);
        ExpandableListView grades = classes.findViewById(R.id.grade_class_expand);
        // The grid shows class numbers under the grade 七年级 (group 1, after 一年级).
        await(() -> grades.getExpandableListAdapter().getGroupCount() == 2
                && !((Grade) grades.getExpandableListAdapter().getGroup(1)).getmTheClass().isEmpty());
        View grid = grades.getExpandableListAdapter().getChildView(1, 0, true, null, grades);
        tapRow((GridView) grid.findViewById(R.id.grid_view_item), "2");
        classes.findViewById(R.id.ensure_select).performClick();
        deliverResult(compose, pick, classes);
        assertTrue(shown(compose).contains("七年级2班"));

        compose.findViewById(R.id.originator).performClick();
        Intent sender = shadowOf(compose).peekNextStartedActivity();
        OriginatorAct originator = next(compose, OriginatorAct.class);
        Spinner offices = originator.findViewById(R.id.spinner);
        await(() -> offices.getAdapter().getCount() == 3);
        offices.setSelection(2);
        shown(originator);
        originator.findViewById(R.id.tv_qd).performClick();
        deliverResult(compose, sender, originator);
        assertTrue(shown(compose).contains("七年级组/张伟"));

        awaitToast("发送成功", () -> compose.findViewById(R.id.send).performClick());
        assertTrue(compose.isFinishing());
        HomeSchoolCommunicationAct again = launch(HomeSchoolCommunicationAct.class, list.getIntent());
        awaitShown(again, "运动会通知");
    }

    @Test
    public void classAddressBookOpensANoticeToOneStudentsParents() {
        HomeSchoolCommunicationAct list = open();
        assertEquals("通讯录", ((android.widget.TextView) list.findViewById(R.id.tvBaseAction)).getText().toString());
        list.findViewById(R.id.tvBaseAction).performClick();
        SelectPersonalAct book = next(list, SelectPersonalAct.class);
        ExpandableListView classes = book.findViewById(R.id.class_list);
        await(() -> classes.getExpandableListAdapter().getGroupCount() == 2);
        classes.performItemClick(classes.getExpandableListAdapter().getGroupView(0, false, null, classes), 0, 0);
        await(() -> classes.isGroupExpanded(0));
        ListView students = classes.getExpandableListAdapter().getChildView(0, 0, true, null, classes).findViewById(R.id.class_child_grid);
        assertTrue(shown(students.getAdapter().getView(1, null, students)).contains("钱二-2号"));
        students.getAdapter().getView(1, null, students).findViewById(R.id.iv_notify).performClick();
        FaqiTongzhi compose = next(book, FaqiTongzhi.class);
        assertTrue(shown(compose).contains("钱二"));
    }

    @Test
    public void showsWhoReadANoticeByClass() {
        TongzhiDetailAct detail = openNotice(open(), "家长会通知", TongzhiDetailAct.class);
        awaitShown(detail, "七年级");
        assertTrue(shown(detail).contains("未读1"));
        ExpandableListView grades = detail.findViewById(R.id.tongzhi_grades);
        grades.expandGroup(0);
        ListView classes = grades.getExpandableListAdapter().getChildView(0, 0, true, null, grades).findViewById(R.id.item_class);
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        HuizhiDetailAct receipt = next(detail, HuizhiDetailAct.class);
        awaitShown(receipt, "未读名单   1人");
        String text = shown(receipt);
        assertTrue(text.contains("孙三") && text.contains("李四") && text.contains("已读  1人"));
    }

    @Test
    public void resendsAnSmsThatFailed() {
        TongzhiDetailAct detail = openNotice(open(), "作业提醒", TongzhiDetailAct.class);
        detail.findViewById(R.id.tongzhi_sms).performClick();
        MsgDetailAct sms = next(detail, MsgDetailAct.class);
        awaitShown(sms, "孙三");
        ListView rows = sms.findViewById(R.id.swipe_target_resend);
        View failed = rows.getAdapter().getView(1, null, rows);
        assertEquals("失败", ((android.widget.TextView) failed.findViewById(R.id.textViewStatus)).getText().toString());
        failed.findViewById(R.id.textViewResend).performClick();
        awaitToast("重发成功", () -> ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        sms.findViewById(R.id.right_button22).performClick();
        await(() -> !shown(sms).contains("失败"));
    }
}
