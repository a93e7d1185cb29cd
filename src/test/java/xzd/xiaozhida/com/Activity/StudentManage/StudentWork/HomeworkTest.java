package xzd.xiaozhida.com.Activity.StudentManage.StudentWork;

import android.content.Intent;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeworkTest extends StudentTestBase {

    private ClassWorkToDetailsAct openClass() {
        signIn("zhangwei", "Teach2024");
        ClassListAct classes = launch(ClassListAct.class, module(ClassListAct.class));
        awaitShown(classes, "七年级1班");
        // 班级 | 老师 side by side in the bar; the class list alone shows until 老师 is tapped
        assertBeside(classes.findViewById(R.id.tab_1), classes.findViewById(R.id.tab_2));
        assertEquals(android.view.View.GONE, classes.findViewById(R.id.grade_list_teacher).getVisibility());
        assertBeside(views(classes, R.id.tv_header_name).get(0), views(classes, R.id.pop_expand).get(0)); // a grade's name, then its arrow
        tapItem(classes, R.id.class_work_grid_v, "七年级1班");
        ClassWorkToDetailsAct homework = nextParceled(classes, ClassWorkToDetailsAct.class);
        awaitShown(homework, "钱二");
        return homework;
    }

    /** W1: one student's homework is marked not done, the rest normal, and the check is saved for the teacher's course. */
    @Test
    public void recordsAClassHomeworkCheck() {
        ClassWorkToDetailsAct homework = openClass();
        assertTrue(shown(homework).contains("语文"));
        homework.findViewById(R.id.bt_exception).performClick();
        tapItem(homework, R.id.gd_practice_all, "钱二");
        homework.findViewById(R.id.all_normal).performClick();
        awaitToast("提交成功", () -> homework.findViewById(R.id.btn_check_work).performClick());
        awaitShown(openClass(), "未完成");
    }

    /** W2: the homework screen offers the class teacher's name and phone. */
    @Test
    public void offersToNotifyTheClassTeacher() {
        ClassWorkToDetailsAct homework = openClass();
        homework.findViewById(R.id.btn_refresh).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && shownIn(dialogRoot()).contains("13800000001"));
        assertTrue(shownIn(dialogRoot()).contains("张伟"));
    }

    /** W3: a teacher's lesson on a Monday lists its students; all are marked done and saved; a Sunday without lessons saves nothing. */
    @Test
    public void recordsHomeworkForATeachersLesson() {
        signIn("zhangwei", "Teach2024");
        Teacher teacher = new Teacher();
        teacher.setTeacher_id("301");
        teacher.setTeacher_name("张伟");
        teacher.setGrade_no("7");
        String monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
        // as the teacher tab of ClassListAct opens it (HomeworkTeacherGradeAdapter), for a day the teacher has lessons
        TeacherWorkToDetailsAct lesson = launch(TeacherWorkToDetailsAct.class, new Intent().putExtra("teacher", teacher).putExtra("select_date", monday));
        awaitShown(lesson, "钱二");
        assertTrue(shown(lesson).contains("七年级1班语文"));
        lesson.findViewById(R.id.complete_all).performClick();
        awaitToast("提交成功", () -> lesson.findViewById(R.id.submit).performClick());
        // on a day without the teacher's lessons there is nothing to save
        TeacherWorkToDetailsAct sunday = launch(TeacherWorkToDetailsAct.class, new Intent().putExtra("teacher", teacher)
                .putExtra("select_date", LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).toString()));
        await(() -> !sunday.loadingDialog.isShowing());
        awaitToast("暂无数据", () -> sunday.findViewById(R.id.submit).performClick());
    }
}
