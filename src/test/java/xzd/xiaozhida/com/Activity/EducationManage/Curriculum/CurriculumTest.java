package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Timetables: mine, a class's (by week, with the role buttons), a colleague's, a cell's actions, the 课表查询 tile's screen. */
public class CurriculumTest extends EduTestBase {
    @Test
    public void showsMyWeeklyTimetable() {
        loginAs("zhangwei");
        CurriculumAct mine = launch(CurriculumAct.class, module(CurriculumAct.class, "tag", "kcb"));
        awaitShown(mine, "教学楼102");
        assertFalse(shown(mine).contains("李明"));
    }

    /** The class's week as it opens from the 课程表 tile's 班级, before its majors and lessons come. */
    private NewCurriculumAct openClassTimetable() {
        CurriculumAct mine = openTile(login("zhangwei", "Teach2024"), "second", "课程表", CurriculumAct.class);
        click(mine, R.id.class_tab);
        CurriculumSelectClass classes = next(mine, CurriculumSelectClass.class);
        awaitShown(classes, "七年级1班");
        tap(classes, "七年级1班");
        return next(classes, NewCurriculumAct.class);
    }

    private NewCurriculumAct classTimetable() {
        NewCurriculumAct week = openClassTimetable();
        awaitShown(week, "数学");
        return week;
    }

    @Test
    public void showsAClassTimetableWithTheClassButtonForItsRole() {
        NewCurriculumAct week = classTimetable();
        assertTrue(shown(week).contains("英语"));
        await(() -> week.findViewById(R.id.class_entry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, week.findViewById(R.id.teacher_entry).getVisibility());
    }

    /** The class's week holds the lessons of the major chosen (the first at start) and of this week of the term only. */
    @Test
    public void aClassWeekShowsTheChosenMajorsLessons() {
        NewCurriculumAct week = classTimetable();
        assertFalse(shown(week).contains("张伟\n英语")); // 历史方向's lesson
        assertFalse(shown(week).contains("陈静\n数学")); // a lesson of weeks 1-4
        tap(week, "历史方向");
        awaitShown(week, "张伟\n英语");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCellOffersTheTeachersTimetable() {
        NewCurriculumAct week = openClassTimetable();
        assertOnScreen(week.findViewById(R.id.content_layout)); // the table's place, before the majors come
        awaitShown(week, "数学");
        ListView table = (ListView) rowOf(week, "数学").getParent();
        assertRowsOnScreen(table);
        assertOnScreen(find(table, "数学"));
        tap(week, "数学");
        android.app.Dialog cell = dialog();
        awaitShown(cell, "李明");
        cell.findViewById(R.id.schedule_button).performClick();
        NewCurriculumAct teachers = next(week, NewCurriculumAct.class);
        awaitShown(teachers, "教学楼102");
        assertFalse(shown(teachers).contains("英语"));
    }

    @Test
    public void stepsThroughAColleaguesTimetable() {
        loginAs("zhangwei");
        CurriculumSelectTeacher teachers = launch(CurriculumSelectTeacher.class, new Intent());
        awaitShown(teachers, "张伟"); // the first department's teachers load first
        tap(teachers, "数学组");
        awaitShown(teachers, "李明");
        tap(teachers, "李明");
        TeacherCurriculumAct colleague = next(teachers, TeacherCurriculumAct.class);
        awaitShown(colleague, "小学楼201");
        awaitToast("最后", () -> click(colleague, R.id.next_teacher_button));
    }

    /** The tile 课表查询 opens the timetable in teacher mode: the teacher's own lessons of the week. */
    @Test
    public void theTimetableTileShowsMyWeek() {
        CurriculumActThree week = openTile(login("zhangwei", "Teach2024"), "second", "课表查询", CurriculumActThree.class);
        awaitShown(week, "语文\n张伟\n教学楼101");
        click(week, R.id.curriculum_week_tag);
        assertEquals("选择周次|取消|确定|", shown(dialog("选择周次")));
    }
}
