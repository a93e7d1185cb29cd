package xzd.xiaozhida.com.Activity.StudentManage.ClassPoint;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RollCallTest extends StudentTestBase {

    /** The module's entry screen, its classes shown; the class's cell is blue with white text once called. */
    private ClassPointAct entry(String name) {
        ClassPointAct classes = launch(ClassPointAct.class, module(ClassPointAct.class));
        awaitShown(classes, name);
        return classes;
    }

    private static boolean shownCalled(ClassPointAct classes, String name) {
        for (View cell : views(classes, View.NO_ID)) {
            if (cell instanceof TextView && name.contentEquals(((TextView) cell).getText())) return ((TextView) cell).getCurrentTextColor() == Color.WHITE;
        }
        return false;
    }

    private ClassToDetailsAct openClass(String name) {
        atMidday();
        signIn("zhangwei", "Teach2024");
        ClassPointAct classes = entry(name);
        tapItem(classes, R.id.attendance_class_gridview, name);
        ClassToDetailsAct roll = next(classes, ClassToDetailsAct.class);
        awaitShown(roll, "1-");
        return roll;
    }

    /** P2, P3: a roll call with one absentee is refused while students are unmarked, then saved; the entry screen then shows the class called. */
    @Test
    public void takesARollCallWithAnAbsentee() {
        ClassToDetailsAct roll = openClass("七年级1班");
        roll.findViewById(R.id.check_ok).performClick();
        assertTrue(popupText(), popupText().contains("有2位同学未点名"));
        roll.findViewById(R.id.bkSkip).performClick();
        tapItem(roll, R.id.grid_student, "赵一");
        roll.findViewById(R.id.normal).performClick();
        roll.findViewById(R.id.check_ok).performClick();
        await(() -> popupText().contains("点名提交成功"));
        ClassPointAct classes = entry("七年级1班");
        await(() -> shownCalled(classes, "七年级1班"));
        assertFalse(shownCalled(classes, "七年级2班"));
        ClassToDetailsAct again = openClass("七年级1班");
        awaitShown(again, "已点名(张伟");
        assertTrue(shown(again).contains("旷\n1"));
    }

    /** P4: the roll call screen offers the class teacher's name and phone for the result. */
    @Test
    public void offersToNotifyTheClassTeacher() {
        ClassToDetailsAct roll = openClass("七年级2班");
        roll.findViewById(R.id.refresh).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && shownIn(dialogRoot()).contains("13800000001"));
        assertTrue(shownIn(dialogRoot()).contains("张伟"));
    }

    /** P1: today's roll call offers the latest period that has begun and opens a class for it. */
    @Test
    public void opensTodaysLatestPeriodForAClass() {
        atMidday();
        signIn("zhangwei", "Teach2024");
        ClassPointAct classes = launch(ClassPointAct.class, module(ClassPointAct.class));
        awaitShown(classes, "七年级2班");
        // the date beside the period; each grade's arrow beside its name
        assertBeside(classes.findViewById(R.id.tvDate), classes.findViewById(R.id.classNameView));
        assertBeside(views(classes, R.id.grade_item_icon).get(0), views(classes, R.id.grade_item_title).get(0));
        tapItem(classes, R.id.attendance_class_gridview, "七年级2班");
        ClassToDetailsAct roll = next(classes, ClassToDetailsAct.class);
        awaitShown(roll, "1-孙三");
        assertTrue(shown(roll).contains("第三节"));
        // the display tabs name what each shows of a student
        assertTrue(shown(roll), shown(roll).contains("头像|姓名|座号|"));
    }

    /** P1: before the day's first period has begun, the classes are still listed. */
    @Test
    public void listsTheClassesBeforeTheFirstPeriod() {
        int offset = 6 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        signIn("zhangwei", "Teach2024");
        entry("七年级1班");
    }

    /** P5: a teacher's Monday lesson lists the students taught; one absentee and the rest normal are saved. */
    @Test
    public void takesATeachersRollCall() {
        signIn("liming", "123456");
        Teacher teacher = new Teacher();
        teacher.setTeacher_id("303");
        teacher.setTeacher_name("李明");
        teacher.setGrade_no("7");
        String monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
        // as the teacher tab of NewClassPointAct opens it (RollCallTeacherGradeAdapter), for a day the teacher has lessons
        TeacherToDetailsAct roll = launch(TeacherToDetailsAct.class, new Intent().putExtra("teacher", teacher)
                .putExtra("select_date", monday).putExtra("jieci", "第一节").putExtra("class_section", "1"));
        awaitShown(roll, "李四");
        // the tabs name the looks they switch the cells to
        assertTrue(shown(roll), shown(roll).contains("头像|姓名|座号|"));
        roll.findViewById(R.id.skip_mode).performClick();
        tapItem(roll, R.id.grid_view, "李四");
        roll.findViewById(R.id.get_to_normal).performClick();
        roll.findViewById(R.id.done_btn).performClick();
        await(() -> popupText().contains("点名提交成功"));
    }
}
