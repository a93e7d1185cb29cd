package xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement;

import android.view.View;
import android.view.ViewGroup;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

public class AskLeaveManagementTest extends StudentTestBase {

    /** The board of the teacher's first class (七年级1班), from the login and the 请假管理 tile. */
    private AskLeaveManagementAct board() {
        return openTile(login("zhangwei", "Teach2024"), "three", "请假管理", AskLeaveManagementAct.class);
    }

    private AskLeaveManagementAct board(String classId) {
        signIn("zhangwei", "Teach2024");
        return launch(AskLeaveManagementAct.class, module(AskLeaveManagementAct.class, "class_id", classId, "class_name", "班级"));
    }

    /** L1, L2, L4: from its tile, the board names the student on leave; her overdue leave is closed from the class list, and its detail names when she left and when it was closed. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closesAnOverdueLeaveFromTheClassList() {
        atMidday(); // the seed's "today-2" and the 销假 day both fall on this midday's date, not on two sides of a midnight
        stopServer();
        startServer();
        AskLeaveManagementAct board = board();
        awaitShown(board, "钱二");
        // the board names who is on leave, over one sort row
        assertBeside(find(root(board), "请假学生"), board.findViewById(R.id.count));
        assertBeside(board.findViewById(R.id.name), board.findViewById(R.id.seat_no));
        assertBeside(board.findViewById(R.id.seat_no), board.findViewById(R.id.status));
        // the list comes sorted by status, downward: its mark is not the unsorted columns' mark
        assertPicturesDiffer(((android.widget.TextView) board.findViewById(R.id.status)).getCompoundDrawables()[2], ((android.widget.TextView) board.findViewById(R.id.name)).getCompoundDrawables()[2]);
        // a student's row: avatar, seat and name, then the attendance badge, in one line
        View row = rowOf(board, "2钱二");
        assertBeside(row.findViewById(R.id.item_list_leave_avatar), row.findViewById(R.id.item_list_classmanage_details_name));
        assertBeside(row.findViewById(R.id.item_list_classmanage_details_name), row.findViewById(R.id.item_list_leave_attendance));
        board.findViewById(R.id.class_leave_handling_layout).performClick();
        ClassLeaveHandlingAct list = next(board, ClassLeaveHandlingAct.class);
        awaitShown(list, "(请假逾期)");
        views(list, R.id.action_button).get(0).performClick();
        assertEquals("×|销假|是否对本条请假记录进行销假?|取消|确定|", shown(ShadowDialog.getLatestDialog()));
        clickInDialog(R.id.positive_button);
        awaitShown(list, "(逾期销假)");
        assertTrue(shown(list).contains("(已销假)"));
        tapItem(list, R.id.leave_list, "钱二");
        String detail = shown(next(list, LeaveDetailsAct.class));
        java.time.LocalDate today = java.time.LocalDate.now();
        assertTrue(detail, detail.contains("离校时间：" + today.minusDays(2) + " 08:10") && detail.contains("销假时间：" + today));
    }

    /** L1: a board paused and resumed while its list loads closes its loaders and lists each student once. */
    @Test
    public void listsEachStudentOnceAfterAPauseWhileLoading() {
        signIn("zhangwei", "Teach2024");
        java.util.List<android.app.Dialog> before = new java.util.ArrayList<>(ShadowDialog.getShownDialogs());
        org.robolectric.android.controller.ActivityController<AskLeaveManagementAct> screen = org.robolectric.Robolectric.buildActivity(AskLeaveManagementAct.class,
                module(AskLeaveManagementAct.class, "class_id", "101", "class_name", "班级")).create().start();
        AskLeaveManagementAct board = screen.get();
        // resumed, paused and resumed again before the first load's answer is handled
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnResume(board);
        system.callActivityOnPause(board);
        screen.resume().visible();
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> !before.contains(d) && d.isShowing()));
        assertEquals(1, views(board, R.id.item_list_classmanage_details_name).stream().filter(v -> shownIn(v).contains("钱二")).count());
    }

    /** L7: a leave row calls the student's parent. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void callsAParentFromALeave() {
        AskLeaveManagementAct board = board();
        awaitShown(board, "钱二");
        board.findViewById(R.id.class_leave_handling_layout).performClick();
        ClassLeaveHandlingAct list = next(board, ClassLeaveHandlingAct.class);
        awaitShown(list, "(请假逾期)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        views(list, R.id.remark_button).get(0).performClick();
        assertTrue(shownIn(dialogRoot()).contains("13900000002"));
        android.app.Dialog contact = ShadowDialog.getLatestDialog();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // the card holds 电话 and 短信 side by side
        assertBeside(contact.findViewById(R.id.btn_call), contact.findViewById(R.id.btn_sms));
        clickInDialog(R.id.btn_call);
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    /** L3: a leave that has not started is cancelled and leaves the list. */
    @Test
    public void cancelsALeaveThatHasNotStarted() {
        AskLeaveManagementAct board = board("102");
        awaitShown(board, "李四");
        board.findViewById(R.id.class_leave_handling_layout).performClick();
        ClassLeaveHandlingAct list = next(board, ClassLeaveHandlingAct.class);
        awaitShown(list, "(未开始)");
        views(list, R.id.action_button).get(0).performClick();
        clickInDialog(R.id.positive_button);
        await(() -> !shown(list).contains("李四"));
    }

    /** L6: a leave that has not started is edited to new periods; it keeps its stored unaudited status and the recorder the edit does not send. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsALeaveThatHasNotStarted() {
        AskLeaveManagementAct board = board("102");
        awaitShown(board, "李四");
        board.findViewById(R.id.class_leave_handling_layout).performClick();
        ClassLeaveHandlingAct list = next(board, ClassLeaveHandlingAct.class);
        awaitShown(list, "(未开始)");
        String before = shown(list);
        // a row reads the student and her state first, 离校 before 销假, its actions in one row
        ViewGroup rows = list.findViewById(R.id.leave_list);
        assertRowsOnScreen(rows);
        View row = rows.getChildAt(0);
        assertBeside(row.findViewById(R.id.seat_and_name), row.findViewById(R.id.status_text));
        assertBeside(row.findViewById(R.id.leave_date_text), row.findViewById(R.id.cancel_date_text));
        assertBeside(row.findViewById(R.id.revoke_text), row.findViewById(R.id.action_button));
        views(list, R.id.revoke_text).get(0).performClick();
        ModifyAct edit = nextParceled(list, ModifyAct.class);
        // the student heads the form; the period range stands under its tab; 取消 | 提交 at the foot
        assertBeside(edit.findViewById(R.id.studentNameText), edit.findViewById(R.id.mobileText));
        assertBeside(edit.findViewById(R.id.sectionTabButton), edit.findViewById(R.id.dateTabButton));
        assertTrue(edit.findViewById(R.id.sectionDateText).isShown() && !edit.findViewById(R.id.leaveStartDateText).isShown());
        assertEquals("自动销假", ((android.widget.CheckBox) edit.findViewById(R.id.autoCancelCheck)).getText().toString());
        assertBeside(edit.findViewById(R.id.cancelButton), edit.findViewById(R.id.submitButton));
        pickTimes(edit, R.id.sectionDateText, R.id.startPeriodText, R.id.endDateText, R.id.endPeriodText);
        awaitToast("修改成功", () -> edit.findViewById(R.id.submitButton).performClick());
        await(() -> !shown(list).equals(before));
        tapItem(list, R.id.leave_list, "李四");
        LeaveDetailsAct detail = next(list, LeaveDetailsAct.class);
        assertTrue(shown(detail), shown(detail).contains("状态：未审核") && shown(detail).contains("登记人：张伟"));
    }

    /** Picks each date field's proposed day and each period field's first period, as the pickers offer them. */
    private static void pickTimes(android.app.Activity form, int... fields) {
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(fields[i]).performClick();
            boolean date = i % 2 == 0;
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && (date ? textIn(dialogRoot()).contains("选择日期") : dialogRoot().findViewById(R.id.positive_button) != null));
            if (date) clickInDialog("确定");
            else clickInDialog(R.id.positive_button);
        }
    }

    /** L5: a leave by periods that ends today, its end day left as the form proposes it, is registered. */
    @Test
    public void registersALeaveEndingToday() {
        AskLeaveManagementAct board = board("101");
        awaitShown(board, "赵一");
        tapItem(board, R.id.grid, "赵一");
        IndividualOperationAct form = next(board, IndividualOperationAct.class);
        awaitShown(form, "(已销假)");
        pickTimes(form, R.id.start_time, R.id.start_period);
        form.findViewById(R.id.end_period).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing() && dialogRoot().findViewById(R.id.positive_button) != null);
        clickInDialog(R.id.positive_button);
        awaitToast("请假登记成功", () -> form.findViewById(R.id.reply_tv).performClick());
    }

    /** L5, L8: from its tile on a phone, a leave by periods is registered for a student with two past leaves above the form (each tab's day beside its label, under the tabs), and its detail opens from her list. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registersALeaveByPeriods() throws Exception {
        AskLeaveManagementAct board = board();
        awaitShown(board, "赵一");
        tapItem(board, R.id.grid, "赵一");
        IndividualOperationAct form = next(board, IndividualOperationAct.class);
        awaitShown(form, "(已销假)");
        for (int[] tab : new int[][] {{R.id.tab_all, R.id.period_start_layout, R.id.period_start}, {R.id.tab_section, R.id.time_start_layout, R.id.start_time}}) {
            View tabView = form.findViewById(tab[0]), day = form.findViewById(tab[2]);
            tabView.performClick();
            assertBeside(find(form.findViewById(tab[1]), "开始"), day);
            int[] tabAt = new int[2], dayAt = new int[2];
            tabView.getLocationOnScreen(tabAt);
            day.getLocationOnScreen(dayAt);
            assertTrue("tabs above the fields", tabAt[1] + tabView.getHeight() <= dayAt[1]);
        }
        for (int id : new int[] {R.id.start_time, R.id.start_period, R.id.end_time, R.id.end_period, R.id.edit_text}) assertOnScreen(form.findViewById(id));
        pickTimes(form, R.id.start_time, R.id.start_period, R.id.end_time, R.id.end_period);
        form.findViewById(R.id.add_btn).performClick();
        // the photo sheet reads 拍照 over 从相册选择 at the bottom; 拍照 opens the camera
        assertTrue(shown(popupView()).startsWith("拍照|从相册选择|取消|"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        popupView().findViewById(R.id.module_commit).performClick();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(form).getNextStartedActivityForResult().intent.getAction());
        form.findViewById(R.id.add_btn).performClick();
        popupView().findViewById(R.id.module_student).performClick();
        java.io.File picked = java.io.File.createTempFile("leave", ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        xzd.xiaozhida.com.Utils.File.PhotoItem photo = new xzd.xiaozhida.com.Utils.File.PhotoItem();
        photo.setPath(picked.getPath());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().putExtra("image", photo));
        android.widget.AdapterView<?> photos = form.findViewById(R.id.img_list_view);
        assertTrue(shown(photos).contains(picked.getName()));
        View remove = all(photos, R.id.icon).get(0);
        assertOnScreen(remove);
        remove.performClick();
        await(() -> photos.getCount() == 0);
        type(form, R.id.edit_text, "看牙医");
        assertOnScreen(form.findViewById(R.id.reply_tv));
        awaitToast("请假登记成功", () -> form.findViewById(R.id.reply_tv).performClick());
        await(() -> !views(form, R.id.active_list_view).isEmpty() && ((ViewGroup) form.findViewById(R.id.active_list_view)).getChildCount() > 0);
        assertRowsOnScreen(form.findViewById(R.id.active_list_view));
        tapItem(form, R.id.active_list_view, "");
        LeaveDetailsAct detail = next(form, LeaveDetailsAct.class);
        assertTrue(shown(detail).contains("备注：看牙医"));
        assertFalse(shown(detail).contains("销假时间"));
    }
}
