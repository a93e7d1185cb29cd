/*
 * Drives the primary culture-course score screens end to end: class picker to score grid, grid to
 * editor, editor to batch fill. The private helpers chain these steps, so each test starts from
 * the screen it needs. The again helper reopens the grid to read back what was saved. Rows are
 * compared in the pipe-joined form that shown returns, so 周五|优|| is one filled course cell
 * followed by two empty ones.
 */
package xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.XiaoXueSelectAtudentAct;
import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.PhysicalQualityTest;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Primary culture-course scores: view a class's, edit and save them, batch-fill chosen students. */
public class CulturalQualityTest extends EduTestBase {
    private CulturalQualityAct scores() {
        loginAs("chenjing");
        // The logged-in user's class list; tapping a class opens its score grid.
        SelectClassAct classes = launch(SelectClassAct.class, module(SelectClassAct.class));
        awaitShown(classes, "一年级1班");
        tap(classes, "一年级1班");
        CulturalQualityAct grid = next(classes, CulturalQualityAct.class);
        // Waiting for a student row makes sure the grid has loaded before the caller acts on it.
        awaitShown(grid, "吴六");
        return grid;
    }

    private CoursePhysicalFitnessEditorAct editor() {
        CulturalQualityAct grid = scores();
        // On the grid, tv_save is the button that opens the editor.
        click(grid, R.id.tv_save);
        CoursePhysicalFitnessEditorAct editor = next(grid, CoursePhysicalFitnessEditorAct.class);
        awaitShown(editor, "周五");
        return editor;
    }

    /** The class's scores opened anew, as the class picker opens them. */
    private static CulturalQualityAct again(CoursePhysicalFitnessEditorAct editor) {
        // The class the editor was given is passed on under classModel, the extra this screen is
        // launched with.
        return launch(CulturalQualityAct.class, new android.content.Intent().putExtra("classModel", editor.getIntent().getSerializableExtra("classes")));
    }

    /** The courses' header stands over the rows, its list moving with theirs. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheClassScoresByCourse() {
        CulturalQualityAct scores = scores();
        String grid = shown(scores);
        // Each row reads the student name and then the course cells; both rows start with one
        // score and two blanks.
        assertTrue(grid, grid.contains("周五|优||") && grid.contains("吴六|良||"));
        // The header list and the rows are checked for staying aligned when scrolled.
        PhysicalQualityTest.assertScrollsTogether(scores, R.id.rv_header, R.id.chsc, R.id.recycler, R.id.student_name_tv);
    }

    /** The editor's header stands over the rows and moves with them too. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsAndSavesScores() {
        CoursePhysicalFitnessEditorAct editor = editor();
        PhysicalQualityTest.assertScrollsTogether(editor, R.id.rvx_course_list, R.id.chsc, R.id.recycler, R.id.student_name_tv);
        // Index 1 is 周五's second course cell, which starts blank, so after saving and reopening
        // the row must read 优|良.
        List<EditText> cells = all(rowOf(editor, "周五"), R.id.score_input);
        cells.get(1).setText("良");
        // The click must raise a toast containing 成功.
        awaitToast("成功", () -> click(editor, R.id.tvx_save_scores));
        awaitShown(again(editor), "周五|优|良|");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batchFillsACourseScoreForChosenStudents() {
        CoursePhysicalFitnessEditorAct editor = editor();
        assertEquals("保存并批量填写", ((TextView) editor.findViewById(R.id.tvx_save_info)).getText().toString());
        click(editor, R.id.tvx_save_info);
        CourseBatchFillInAct batch = next(editor, CourseBatchFillInAct.class);
        click(batch, R.id.tvAddStudent);
        XiaoXueSelectAtudentAct students = pick(batch, XiaoXueSelectAtudentAct.class);
        awaitShown(students, "吴六");
        // Confirming with no student chosen must be refused with a toast before all_select is
        // tried.
        awaitToast("请选择学生", () -> click(students, R.id.student_determine));
        click(students, R.id.all_select);
        click(students, R.id.student_determine);
        // The student picker was started for a result, so its choice is delivered to the batch
        // screen by hand.
        answer(students, batch);
        click(batch, R.id.tvAddCourse);
        // Waits past any loading dialog until the course list itself is showing.
        Dialog courses = dialog("数学");
        PhysicalQualityTest.assertCardUnder(courses.findViewById(R.id.all_layout), courses.findViewById(R.id.all_cancel_layout), courses.findViewById(R.id.cancel_button), courses.findViewById(R.id.confirm_button));
        View course = rowOf(courses, "数学"); // its mark beside it
        assertBeside(course.findViewById(R.id.select_icon), course.findViewById(R.id.course_name));
        tap(courses, "数学"); // chosen reads as the staff picker's tick, not chosen as its ring
        assertMark(rowOf(courses, "数学"), R.id.select_icon, R.mipmap.ic_path_43_3x);
        assertMark(rowOf(courses, "语文"), R.id.select_icon, R.mipmap.ic_path_43);
        courses.findViewById(R.id.confirm_button).performClick();
        awaitShown(batch, "数学");
        // Every score input in the batch window gets 优, whatever rows the chosen students and
        // course produced.
        all(batch.getWindow().getDecorView(), R.id.score_input).forEach(cell -> ((EditText) cell).setText("优"));
        PhysicalQualityTest.assertInOrder(batch, R.id.tvAddStudent, R.id.rvStudent, R.id.tvAddCourse, R.id.rvCourse, R.id.tvSubmit);
        click(batch, R.id.tvSubmit);
        await(batch::isFinishing);
        // 吴六 keeps 良 in the first course cell and gains 优 in the second, the course the batch
        // filled.
        awaitShown(again(editor), "吴六|良|优|");
    }
}
