package xzd.xiaozhida.com.Activity.StudentManage.AccountManagement;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudentAccountTest extends StudentTestBase {

    private StudentAccountDetailAct open(String name) {
        signIn("zhangwei", "Teach2024");
        StudentListAct list = launch(StudentListAct.class, module(StudentListAct.class));
        awaitShown(list, name);
        tapItem(list, R.id.student_list, name);
        return next(list, StudentAccountDetailAct.class);
    }

    /** A1, A3: the head teacher's class list, searched by name, opens a student, whose account is locked; back on the list, its reload keeps the search. */
    @Test
    public void locksAStudentAccount() {
        signIn("zhangwei", "Teach2024");
        org.robolectric.android.controller.ActivityController<StudentListAct> screen = org.robolectric.Robolectric.buildActivity(StudentListAct.class, module(StudentListAct.class)).setup();
        StudentListAct list = screen.get();
        awaitShown(list, "李四");
        type(list, R.id.edt_search, "孙");
        tapItem(list, R.id.student_list, "孙三");
        StudentAccountDetailAct detail = next(list, StudentAccountDetailAct.class);
        awaitToast("账号已锁定", () -> detail.findViewById(R.id.lockSwitch).performClick());
        screen.pause().stop().restart().start().resume();
        awaitShown(list, "锁定");
        assertFalse(shown(list).contains("李四"));
    }

    /** A3: a lock that cannot reach the server is undone once, with one message, and not sent again. */
    @Test
    public void undoesALockThatFails() {
        StudentAccountDetailAct detail = open("孙三");
        android.widget.Switch lock = detail.findViewById(R.id.lockSwitch);
        boolean unlocked = lock.isChecked();
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        stopServer();
        lock.performClick();
        await(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(toasts + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(unlocked, lock.isChecked());
        startServer();
    }

    /** A4, A7: a custom password must have 8+ letters and digits; the shared text then carries it. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resetsThePasswordAndSharesIt() {
        StudentAccountDetailAct detail = open("李四");
        assertBeside(find(root(detail), "家长手机"), detail.findViewById(R.id.guardianTelText));
        assertBeside(detail.findViewById(R.id.guardianTelText), detail.findViewById(R.id.editGuardianTelButton));
        assertBeside(find(root(detail), "密码"), detail.findViewById(R.id.changePasswordButton));
        detail.findViewById(R.id.changePasswordButton).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // the dialog's window wraps its card, which spans the phone's width
        assertEquals(720, dialog.getWindow().getDecorView().getWidth());
        assertBeside(dialog.findViewById(R.id.checkbox_custom_password), dialog.findViewById(R.id.edittext_new_password_in_half_screen));
        assertBeside(dialog.findViewById(R.id.textview_cancel_in_dlg), dialog.findViewById(R.id.textview_comfirm_in_dlg));
        ((CheckBox) dialog.findViewById(R.id.checkbox_custom_password)).setChecked(true);
        type(dialog, R.id.edittext_new_password_in_half_screen, "abc1234");
        awaitToast("请输入8位或以上包含字母数字的新密码", () -> dialog.findViewById(R.id.textview_comfirm_in_dlg).performClick());
        type(dialog, R.id.edittext_new_password_in_half_screen, "abc12345");
        awaitToast("密码修改成功", () -> dialog.findViewById(R.id.textview_comfirm_in_dlg).performClick());
        detail.findViewById(R.id.shareLayout).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("李四") && text.contains("密码为abc12345"));
    }

    /** A5: the new guardian phone is typed twice; a mismatch is refused, a match is saved. */
    @Test
    public void changesTheGuardianPhone() {
        StudentAccountDetailAct detail = open("孙三");
        detail.findViewById(R.id.editGuardianTelButton).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        type(dialog, R.id.newAccountInput, "13812345678");
        type(dialog, R.id.confirmAccountInput, "13812345679");
        awaitToast("账号输入不一致!", () -> dialog.findViewById(R.id.confirm_btn).performClick());
        type(dialog, R.id.confirmAccountInput, "13812345678");
        awaitToast("修改成功", () -> dialog.findViewById(R.id.confirm_btn).performClick());
        awaitShown(detail, "13812345678");
    }

    /** A2: a scanned account QR code opens that student's account. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensAnAccountByItsQrCode() {
        signIn("zhangwei", "Teach2024");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StudentListAct list = launch(StudentListAct.class, module(StudentListAct.class));
        awaitShown(list, "孙三");
        // the list alone shows first, under its sort row (in the rows' order); 切换 puts the grid in its place
        assertEquals(View.GONE, list.findViewById(R.id.grid_dataList).getVisibility());
        assertBeside(list.findViewById(R.id.btSystemBack), list.findViewById(R.id.tvBaseTitle)); // the bar: 返回 then 账号管理 in one row
        assertRowsOnScreen(list.findViewById(R.id.student_list));
        assertBeside(list.findViewById(R.id.tv_stu_col_name), list.findViewById(R.id.tv_stu_col_seatno));
        assertBeside(list.findViewById(R.id.tv_stu_col_seatno), list.findViewById(R.id.tv_stu_col_classname));
        list.findViewById(R.id.iv_listview).performClick();
        assertRowsOnScreen(list.findViewById(R.id.grid_dataList));
        assertFalse(list.findViewById(R.id.student_list).isShown());
        list.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "QR9002"));
        StudentAccountDetailAct detail = next(list, StudentAccountDetailAct.class);
        assertTrue(shown(detail).contains("A2024002"));
    }

    /** A6: the camera tile starts the face capture for the student; the licensed face SDK (refused here) takes it from there. */
    @Test
    public void startsFaceEnrolment() {
        StudentAccountDetailAct detail = open("孙三");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detail.findViewById(R.id.cameraLayout).performClick();
        Intent capture = shadowOf(detail).getNextStartedActivity();
        assertEquals(xzd.xiaozhida.com.Face.FaceDetectExpActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("student_add_face", capture.getStringExtra("flag"));
    }
}
