package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.Manifest;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School roll: office-staff and class-teacher queries, search, scan, detail, seat changes and exceptions, parent passwords. */
public class SchoolRollTest extends EduTestBase {
    /** The office's query: tick a class in the side menu and confirm. */
    private SchoolRollAct officeRoll(String classNo) {
        loginAs("admin");
        SchoolRollAct roll = launch(SchoolRollAct.class, module(SchoolRollAct.class, "tag", "jw"));
        roll.slidingMenu.showMenu(); // the swipe from the right edge
        awaitShown(roll, "七年级");
        tap(rowAfter(roll, "七年级"), classNo);
        click(roll, R.id.confirm_text_view);
        return roll;
    }

    private SchoolRollAct classRoll() {
        loginAs("zhangwei");
        SchoolRollAct roll = launch(SchoolRollAct.class, module(SchoolRollAct.class, "tag", "xs"));
        awaitShown(roll, "钱二");
        return roll;
    }

    @Test
    public void officeStaffQueryTheTickedClasses() {
        SchoolRollAct roll = officeRoll("2");
        awaitShown(roll, "孙三");
        assertFalse(shown(roll).contains("赵一"));
    }

    @Test
    public void confirmingWithoutAClassAsksForOne() {
        loginAs("admin");
        SchoolRollAct roll = launch(SchoolRollAct.class, module(SchoolRollAct.class, "tag", "jw"));
        roll.slidingMenu.showMenu();
        awaitShown(roll, "七年级");
        awaitToast("请选择班级", () -> click(roll, R.id.confirm_text_view));
    }

    @Test
    public void aClassTeacherSeesTheOwnClass() {
        String roll = shown(classRoll());
        assertTrue(roll.contains("赵一") && !roll.contains("孙三"));
    }

    @Test
    public void officeStaffSearchBySchoolNumber() {
        SchoolRollAct roll = officeRoll("1");
        awaitShown(roll, "钱二");
        EditText search = roll.findViewById(R.id.search_edit);
        search.setText("A2024002");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> !shown(roll).contains("赵一") && shown(roll).contains("钱二"));
    }

    @Test
    public void aScannedCodeOpensTheStudentsRecord() {
        SchoolRollAct roll = classRoll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(roll, R.id.scan_button);
        ShadowActivity.IntentForResult scan = asked(roll, "xzd.xiaozhida.com.View.zxing.CaptureActivity");
        shadowOf(roll).receiveResult(scan.intent, 307, new Intent().putExtra("RESULT", "A2024003"));
        awaitShown(next(roll, StudentDetailAct.class), "孙三");
    }

    @Test
    public void showsAStudentsRecordWithGuardians() {
        SchoolRollAct roll = classRoll();
        tap(roll, "钱二");
        StudentDetailAct detail = next(roll, StudentDetailAct.class);
        awaitShown(detail, "A2024002");
    }

    private SeatNumSelectAct seatPicker(String name) {
        SchoolRollAct roll = classRoll();
        tap(roll, name);
        StudentDetailAct detail = next(roll, StudentDetailAct.class);
        awaitShown(detail, "A2024");
        detail.findViewById(R.id.ItemGroupAction).performClick();
        EditStatusStudentAct edit = next(detail, EditStatusStudentAct.class);
        click(edit, R.id.edit_info_seat);
        SeatNumSelectAct seats = next(edit, SeatNumSelectAct.class);
        awaitShown(seats, "45");
        return seats;
    }

    @Test
    public void movesAStudentToAFreeSeat() {
        SeatNumSelectAct seats = seatPicker("钱二");
        tap(seats, "7");
        click(seats, R.id.seat_submit_btn);
        awaitShown(next(seats, EditStatusStudentAct.class), "7");
    }

    @Test
    public void takingAnOccupiedSeatListsTheExceptionsToFix() {
        SeatNumSelectAct seats = seatPicker("钱二");
        click(seats, R.id.select_seat_no_btn);
        StudentListAct taken = pick(seats, StudentListAct.class);
        awaitShown(taken, "赵一");
        tap(taken, "赵一");
        click(taken, R.id.bt_right2);
        answer(taken, seats);
        click(seats, R.id.seat_submit_btn);
        TransferPageAct transfer = next(seats, TransferPageAct.class);
        click(transfer, R.id.tv_abnormality);
        SeatNumAbnormalityAct odd = next(transfer, SeatNumAbnormalityAct.class);
        awaitShown(odd, "座号重复");
        tap(odd, "赵一");
        SeatNumSelectAct fix = next(odd, SeatNumSelectAct.class);
        awaitShown(fix, "45");
        tap(fix, "3");
        click(fix, R.id.seat_submit_btn);
        await(fix::isFinishing);
    }

    @Test
    public void resetsTheParentsPasswordsFromTheStudentsRecord() {
        SchoolRollAct roll = classRoll();
        tap(roll, "赵一");
        StudentDetailAct detail = next(roll, StudentDetailAct.class);
        awaitShown(detail, "A2024001");
        // The record's title action, the screen's one caller, is hidden for the class roll: start the screen as it does.
        AccountPasswordModificationAct reset = launch(AccountPasswordModificationAct.class,
                new Intent(detail, AccountPasswordModificationAct.class).putExtra("student", detail.student));
        awaitShown(reset, "13900000001");
        awaitToast("密码已重置", () -> click(reset, R.id.re_password_btn));
    }
}
