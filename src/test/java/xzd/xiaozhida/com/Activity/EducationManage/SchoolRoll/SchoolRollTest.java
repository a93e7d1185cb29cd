/*
 * Walks the school-roll screens as two users. An office account ticks grades and classes in a side
 * menu before querying; a class teacher's own class loads straight away. Tests go from the list to
 * a student's record, and from there to the seat picker, the seat-exception list and the
 * parent-account page. Several tests run with the phone qualifier and native graphics to check
 * that widgets lie on screen, beside or below each other. officeMenu, classRoll and seatPicker
 * each log in and hand back a screen only after its data has been awaited, so a test can tap rows
 * at once.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.PhysicalQualityTest;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School roll: office-staff and class-teacher queries, search, scan, detail, seat changes and exceptions, parent passwords. */
public class SchoolRollTest extends EduTestBase {
    /** The office's query from its tile, with the side menu of grades and classes open. */
    private SchoolRollAct officeMenu() {
        // Opens the menu programmatically, then waits for the first grade's header before
        // returning.
        SchoolRollAct roll = openTile(login("admin", "Admin2024"), "second", "学籍查询", SchoolRollAct.class);
        roll.slidingMenu.showMenu(); // the swipe from the right edge
        awaitShown(roll, "七年级");
        return roll;
    }

    private SchoolRollAct classRoll() {
        SchoolRollAct roll = openTile(login("zhangwei", "Teach2024"), "three", "班级学籍", SchoolRollAct.class);
        awaitShown(roll, "钱二");
        return roll;
    }

    /** Taps the word in the view as a user would, once it is on the phone's screen. */
    private static void tapOnScreen(View in, String word) {
        // Only the first view holding the word is used, so the wanted match must come first;
        // found.get(0) throws when nothing matches.
        ArrayList<View> found = new ArrayList<>();
        in.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Checking placement first makes the tap fail on a view laid out outside the visible area.
        assertOnScreen(found.get(0));
        tap(found.get(0), word);
    }

    private static void clickOnScreen(Activity screen, int id) {
        assertOnScreen(screen.findViewById(id));
        click(screen, id);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void officeStaffQueryTheTickedClasses() {
        SchoolRollAct roll = officeMenu();
        assertRowsOnScreen(roll.findViewById(R.id.grade_list_view2));
        // lists is the grandparent of the screening list, the container that the buttons must sit
        // below.
        View reset = roll.findViewById(R.id.reset_text_view), lists = (View) roll.findViewById(R.id.screening_list_view).getParent().getParent();
        assertBeside(reset, roll.findViewById(R.id.confirm_text_view));
        int[] at = new int[2], of = new int[2];
        reset.getLocationOnScreen(at);
        lists.getLocationOnScreen(of);
        // at[1] and of[1] are screen tops, so the buttons' top must be at or below the lists'
        // bottom edge.
        assertTrue("重置 | 确定 not under the lists", of[1] + lists.getHeight() <= at[1]);
        // rowAfter selects the class row under the 七年级 header, and tapping 1 ticks class 1 of that
        // grade.
        tapOnScreen(rowAfter(roll, "七年级"), "1");
        // The grade header echoes the ticked classes; inverting {1} among classes 1 and 2 gives
        // {2}, which is checked next.
        assertTrue(shown(roll).contains("|七年级|全选|反选||1|"));
        assertWhole(rowOf(roll, "七年级").findViewById(R.id.classText));
        tapOnScreen(rowOf(roll, "七年级"), "反选");
        assertTrue(shown(roll).contains("|七年级|全选|反选||2|"));
        clickOnScreen(roll, R.id.confirm_text_view);
        // Querying class 2 lists its student and not class 1's.
        awaitShown(roll, "孙三");
        assertFalse(shown(roll).contains("赵一"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the menu slides shut
        assertRowsOnScreen(roll.findViewById(R.id.swipe_target));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void confirmingWithoutAClassAsksForOne() {
        SchoolRollAct roll = officeMenu();
        tapOnScreen(rowOf(roll, "七年级"), "全选");
        // 全选 ticks both classes, shown joined by 、; inverting the full set then leaves the echo
        // empty.
        assertTrue(shown(roll).contains("|七年级|全选|反选||1、2|"));
        tapOnScreen(rowOf(roll, "七年级"), "反选");
        assertTrue(shown(roll).contains("|七年级|全选|反选|||"));
        // With no class ticked, confirming only raises a toast.
        awaitToast("请选择班级", () -> clickOnScreen(roll, R.id.confirm_text_view));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClassTeacherSeesTheOwnClassAsListOrGrid() {
        SchoolRollAct roll = classRoll();
        assertTrue(shown(roll).contains("赵一") && !shown(roll).contains("孙三"));
        assertRowsOnScreen(roll.findViewById(R.id.swipe_target));
        // Each array is checked pairwise along consecutive ids, so three ids give two checks and
        // five ids give four.
        int[] row = {R.id.scan_button, R.id.search_edit, R.id.clear_button}, sorts = {R.id.sort_by_class_view, R.id.sort_by_name_view, R.id.sort_by_seat_view, R.id.sort_by_school_no_view, R.id.toggle_view_button};
        for (int[] ids : new int[][]{row, sorts}) {
            for (int i = 1; i < ids.length; i++) assertBeside(roll.findViewById(ids[i - 1]), roll.findViewById(ids[i]));
        }
        // Toggling replaces the list with a grid, whose cards show the seat and school-number
        // labels beside their values.
        clickOnScreen(roll, R.id.toggle_view_button);
        assertRowsOnScreen(roll.findViewById(R.id.student_grid_view));
        View card = rowOf(roll, "钱二");
        assertBeside(find(card, "座号"), card.findViewById(R.id.simple_text_item_2_seat));
        assertBeside(find(card, "学号"), card.findViewById(R.id.simple_text_item_2_school_no));
    }

    @Test
    public void officeStaffSearchBySchoolNumber() {
        SchoolRollAct roll = officeMenu();
        tap(rowAfter(roll, "七年级"), "1");
        click(roll, R.id.confirm_text_view);
        awaitShown(roll, "钱二");
        EditText search = roll.findViewById(R.id.search_edit);
        // A2024002 is the school number shown on this student's record.
        search.setText("A2024002");
        // The editor action with IME_ACTION_SEARCH triggers the search as the keyboard's search
        // key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> !shown(roll).contains("赵一") && shown(roll).contains("钱二"));
    }

    @Test
    public void aScannedCodeOpensTheStudentsRecord() {
        SchoolRollAct roll = classRoll();
        // Camera permission is granted first, so the scan button can start the scanner, which is
        // then found by class name among the intents started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(roll, R.id.scan_button);
        ShadowActivity.IntentForResult scan = asked(roll, "xzd.xiaozhida.com.View.zxing.CaptureActivity");
        // The scanner's answer comes back with the request intent, result code 307 and a RESULT
        // extra that holds the school number A2024003.
        shadowOf(roll).receiveResult(scan.intent, 307, new Intent().putExtra("RESULT", "A2024003"));
        awaitShown(next(roll, StudentDetailAct.class), "孙三");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsAStudentsRecordWithGuardians() {
        SchoolRollAct roll = classRoll();
        tap(roll, "钱二");
        StudentDetailAct detail = next(roll, StudentDetailAct.class);
        awaitShown(detail, "A2024002");
        assertOnScreen(detail.findViewById(R.id.elv_detail)); // the list binds its rows anew at the phone's size
        TextView seat = detail.findViewById(R.id.stidItem1SeatNo);
        // The default data gives this student seat 2.
        assertEquals("2", seat.getText().toString());
        assertBeside(find(seat.getRootView(), "座号"), seat);
        tap(detail, "学籍基本信息"); // folds, then the card's section opens
        tap(detail, "一卡通");
        assertOnScreen(detail.findViewById(R.id.elv_detail));
        int[] card = {R.id.stidItem7LibraryCardNo, R.id.stidItem7WisdomID, R.id.stidItem7TwoDimensionalCode};
        // Labels and value ids are paired by index: each label, found by its text, must sit beside
        // the value at the same position.
        for (int i = 0; i < card.length; i++) assertBeside(find(detail.getWindow().getDecorView(), new String[]{"借书证号", "智慧ID", "二维码"}[i]), detail.findViewById(card[i]));
    }

    /**
     * Reaches the seat grid from the student's name through the record, its group action and the
     * seat field; seat 45 is awaited so the grid has loaded its numbers.
     */
    private SeatNumSelectAct seatPicker(String name) {
        SchoolRollAct roll = classRoll();
        tapOnScreen(roll.findViewById(R.id.swipe_target), name);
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
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void movesAStudentToAFreeSeat() {
        SeatNumSelectAct seats = seatPicker("钱二");
        // Seat 7 is free, so submitting returns to the edit screen, which shows it.
        tapOnScreen(seats.findViewById(R.id.seat_num_gv), "7");
        clickOnScreen(seats, R.id.seat_submit_btn);
        awaitShown(next(seats, EditStatusStudentAct.class), "7");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takingAnOccupiedSeatListsTheExceptionsToFix() {
        SeatNumSelectAct seats = seatPicker("钱二");
        // This button lists the students who hold seats; choosing one and confirming with
        // bt_right2 hands them back as the seat picker's result.
        clickOnScreen(seats, R.id.select_seat_no_btn);
        StudentListAct taken = pick(seats, StudentListAct.class);
        awaitShown(taken, "赵一");
        tap(taken, "赵一");
        click(taken, R.id.bt_right2);
        answer(taken, seats);
        assertBeside(find(root(seats), "已占座号"), seats.findViewById(R.id.seat_no_tv));
        // Submitting a taken seat opens a transfer page instead of the edit screen, and its
        // abnormality entry lists the duplicate seat.
        click(seats, R.id.seat_submit_btn);
        TransferPageAct transfer = next(seats, TransferPageAct.class);
        click(transfer, R.id.tv_abnormality);
        SeatNumAbnormalityAct odd = next(transfer, SeatNumAbnormalityAct.class);
        awaitShown(odd, "座号重复");
        tap(odd, "赵一");
        // Tapping the student in the exception list opens the seat picker again, to fix that
        // student's seat.
        SeatNumSelectAct fix = next(odd, SeatNumSelectAct.class);
        awaitShown(fix, "45");
        click(fix, R.id.pick_seat_no_et);
        Dialog wheelDialog = dialog();
        // The wheel dialog offers only cancel and confirm, with no 关闭 label.
        assertFalse(shown(wheelDialog).contains("关闭"));
        assertBeside(wheelDialog.findViewById(R.id.textview_cancel_in_dlg), wheelDialog.findViewById(R.id.textview_comfirm_in_dlg));
        WheelView wheel = wheelDialog.findViewById(R.id.wheelview_in_dlg);
        assertTrue(wheel.getHeight() >= 3 * ReflectionHelpers.<Integer>callInstanceMethod(wheel, "getItemHeight"));
        wheelDialog.findViewById(R.id.textview_cancel_in_dlg).performClick();
        // After the wheel is cancelled, seat 3 is picked from the grid and submitted, and the
        // picker then finishes.
        tapOnScreen(fix.findViewById(R.id.seat_num_gv), "3");
        clickOnScreen(fix, R.id.seat_submit_btn);
        await(fix::isFinishing);
    }

    /** 修改密码 names 学号 beside the number, over the accounts, 重置密码 at the bottom. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resetsTheParentsPasswordsFromTheStudentsRecord() {
        SchoolRollAct roll = classRoll();
        tap(roll, "赵一");
        StudentDetailAct detail = next(roll, StudentDetailAct.class);
        awaitShown(detail, "A2024001");
        clickOnScreen(detail, R.id.tvBaseAction); // the record's title action
        AccountPasswordModificationAct reset = next(detail, AccountPasswordModificationAct.class);
        // The parent's account number is awaited, which shows that the account list has loaded.
        awaitShown(reset, "13900000001");
        assertBeside(find(root(reset), "学号"), reset.findViewById(R.id.mian_student_school_no));
        // assertInOrder is shared from the physical-quality tests and checks these three ids in
        // the order given.
        PhysicalQualityTest.assertInOrder(reset, R.id.mian_student_school_no, R.id.account_lv, R.id.re_password_btn);
        awaitToast("密码已重置", () -> click(reset, R.id.re_password_btn));
        // The row's edit: a new number typed twice replaces the parent's account number.
        rowOf(reset, "13900000001").findViewById(R.id.contact_list_item_2_edit).performClick();
        // The edit dialog is found by the account number it shows.
        Dialog edit = dialog("13900000001");
        ((TextView) edit.findViewById(R.id.newAccountInput)).setText("13900000009");
        ((TextView) edit.findViewById(R.id.confirmAccountInput)).setText("13900000009");
        // With the same new number in both fields, confirming must report 修改成功.
        awaitToast("修改成功", () -> edit.findViewById(R.id.confirm_btn).performClick());
    }
}
