/*
 * Drives the exam-affairs screens as zhangwei from the module entry. One path goes through the
 * query button into the midterm invigilation plan and the user's own duties, and from there a
 * session list leads to every invigilator of one session. The other path goes through class
 * selection and a simulated scan result to a student's exam seats, which a number search can then
 * replace. Two private helpers build each starting screen, and the phone-sized tests also check
 * that values sit beside their labels.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exam affairs: my invigilation duties, all invigilators of a session, a student's exam seats by code or number. */
public class ExaminationQueryTest extends EduTestBase {
    /**
     * Logs in, opens the entry, goes into the midterm plan and returns only once the first room
     * row has loaded, so callers start from a filled list.
     */
    private MyExamination myDuties() {
        loginAs("zhangwei");
        ExaminationInformationAct entry = launch(ExaminationInformationAct.class, module(ExaminationInformationAct.class));
        click(entry, R.id.queryButton);
        ExaminationQueryAct plans = next(entry, ExaminationQueryAct.class);
        awaitShown(plans, "期中考试监考安排");
        tap(plans, "期中考试监考安排");
        MyExamination mine = next(plans, MyExamination.class);
        awaitShown(mine, "第1考场");
        return mine;
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsMyInvigilationDuties() {
        MyExamination mine = myDuties();
        String duties = shown(mine);
        // 14:30-16:30 must show while 李明 must not; 李明 only appears in the per-session list of the
        // next test, so this screen holds just the logged-in teacher's duties.
        assertTrue(duties, duties.contains("14:30-16:30") && !duties.contains("李明"));
        // The exam's name, then its date beside its time, then the place and 监考 beside the teacher.
        View duty = rowOf(mine, "第1考场");
        assertBeside(duty.findViewById(R.id.exam_date_view), duty.findViewById(R.id.item_time_text));
        assertBeside(find(duty, "监考"), duty.findViewById(R.id.proctor_teacher_view));
        int[] name = new int[2], date = new int[2];
        duty.findViewById(R.id.exam_name_view).getLocationOnScreen(name);
        duty.findViewById(R.id.exam_date_view).getLocationOnScreen(date);
        // Index 1 of the on-screen location is y, and a smaller y means higher: a name at y 120
        // over a date at y 160 passes.
        assertTrue("the exam's name not above its date", name[1] < date[1]);
    }

    @Test
    public void listsEveryInvigilatorOfASession() {
        MyExamination mine = myDuties();
        // The bar action on the duties screen opens the session list; picking 语文 reuses the same
        // screen class, which now lists every invigilator of that session, both 李明 and 张伟.
        click(mine, R.id.tvBaseAction);
        ExaminationListAct sessions = next(mine, ExaminationListAct.class);
        awaitShown(sessions, "数学");
        tap(sessions, "语文");
        MyExamination all = next(sessions, MyExamination.class);
        awaitShown(all, "李明");
        assertTrue(shown(all).contains("张伟"));
    }

    private StudentExaminationEnquiryAct scanned(String code) {
        loginAs("zhangwei");
        ExaminationInformationAct entry = launch(ExaminationInformationAct.class, module(ExaminationInformationAct.class));
        click(entry, R.id.selectClassButton);
        SelectExaminationClassAct classes = next(entry, SelectExaminationClassAct.class);
        // The camera grant comes before the scan action is tapped, so the scanner screen is asked
        // for; its faked result carries the student code under the key RESULT.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(classes, R.id.tvBaseAction);
        ShadowActivity.IntentForResult scan = asked(classes, "xzd.xiaozhida.com.View.zxing.CaptureActivity");
        shadowOf(classes).receiveResult(scan.intent, 307, new Intent().putExtra("RESULT", code));
        return next(classes, StudentExaminationEnquiryAct.class);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScannedStudentCodeShowsTheExamSeats() {
        StudentExaminationEnquiryAct seats = scanned("A2024001");
        awaitShown(seats, "K2024101");
        assertTrue(shown(seats).contains("赵一"));
        View seat = rowOf(seats, "K2024101"); // each value beside its label: 考号, 考场, 考试, 座号
        assertBeside(find(seat, "考号"), seat.findViewById(R.id.admission_no_view));
        assertBeside(find(seat, "考场"), seat.findViewById(R.id.test_place_view));
        assertBeside(find(seat, "考试"), seat.findViewById(R.id.test_seat_layout_view));
        assertBeside(find(seat, "座号"), seat.findViewById(R.id.test_seat_no_view));
    }

    @Test
    public void looksUpAnotherStudentBySchoolNumber() {
        StudentExaminationEnquiryAct seats = scanned("A2024001");
        awaitShown(seats, "赵一");
        EditText number = seats.findViewById(R.id.edit_search);
        // Searching while the box is still empty must raise a toast naming 学号.
        awaitToast("学号", () -> number.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        number.setText("A2024003");
        number.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitShown(seats, "K2024003");
        // The looked-up student's seat replaces the scanned student's row rather than being added
        // under it.
        assertFalse(shown(seats).contains("K2024101"));
    }
}
