package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Timetables: mine, a class's (by week, with the role buttons), a colleague's, a cell's actions, the 课表查询 tile's screen. */
public class CurriculumTest extends EduTestBase {
    /** The week's lessons stand under their day: one header row 周一…周日 over the cells. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsMyWeeklyTimetable() {
        loginAs("zhangwei");
        CurriculumAct mine = launch(CurriculumAct.class, module(CurriculumAct.class, "tag", "kcb"));
        awaitShown(mine, "教学楼102");
        assertFalse(shown(mine).contains("李明"));
        assertBeside(mine.findViewById(R.id.class_tab), mine.findViewById(R.id.teacher_tab));
        assertBeside(find(root(mine), "周一"), find(root(mine), "周二"));
        assertBeside(find(root(mine), "周六"), find(root(mine), "周日"));
        assertOver(find(root(mine), "周一"), "教学楼102");
    }

    /** The header stands above the cell that shows the text, in the cell's column. */
    private static void assertOver(View header, String text) {
        await(() -> find(root(header.getRootView()), text) != null);
        assertOnScreen(header);
        View cell = find(header.getRootView(), text);
        assertOnScreen(cell);
        int[] at = new int[2], of = new int[2];
        header.getLocationOnScreen(at);
        cell.getLocationOnScreen(of);
        assertTrue(header + " not over " + cell, at[1] + header.getHeight() <= of[1]
                && at[0] < of[0] + cell.getWidth() && of[0] < at[0] + header.getWidth());
    }

    /** The class's week as it opens for the user from the 课程表 tile's 班级, before its majors and lessons come. */
    private NewCurriculumAct openClassTimetable(String user, String password) {
        CurriculumAct mine = openTile(login(user, password), "second", "课程表", CurriculumAct.class);
        click(mine, R.id.class_tab);
        CurriculumSelectClass classes = next(mine, CurriculumSelectClass.class);
        awaitShown(classes, "七年级1班");
        tap(classes, "七年级1班");
        return next(classes, NewCurriculumAct.class);
    }

    private NewCurriculumAct classTimetable() {
        NewCurriculumAct week = openClassTimetable("zhangwei", "Teach2024");
        awaitShown(week, "数学");
        return week;
    }

    /** The bar reads in one row [返回 | 上一班 | the class | 下一班 | 班级], the tabs 周课表 | 天课表 in one row, 选择周 beside the week. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsAClassTimetableWithTheClassButtonForItsRole() {
        NewCurriculumAct week = classTimetable();
        assertTrue(shown(week).contains("英语"));
        await(() -> week.findViewById(R.id.class_entry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, week.findViewById(R.id.teacher_entry).getVisibility());
        int[] bar = {R.id.back_layout, R.id.prev_class_button, R.id.class_name_view, R.id.next_class_button, R.id.class_entry};
        for (int i = 1; i < bar.length; i++) assertBeside(week.findViewById(bar[i - 1]), week.findViewById(bar[i]));
        assertUncut(week.findViewById(R.id.class_name_view));
        assertBeside(week.findViewById(R.id.week_tab_button), week.findViewById(R.id.day_tab_button));
        assertBeside(week.findViewById(R.id.week_select_button), week.findViewById(R.id.week_text));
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

    /** The cell's who line stands above its actions; its jump to the teacher's week shows for a user with that right (admin). */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCellOffersTheTeachersTimetable() {
        NewCurriculumAct week = openClassTimetable("admin", "Admin2024");
        assertOnScreen(week.findViewById(R.id.content_layout)); // the table's place, before the majors come
        awaitShown(week, "数学");
        ListView table = (ListView) rowOf(week, "数学").getParent();
        assertRowsOnScreen(table);
        assertOnScreen(find(table, "数学"));
        tap(week, "数学");
        android.app.Dialog cell = dialog();
        awaitShown(cell, "李明");
        View who = find(root(cell), "李明");
        assertOnScreen(who);
        int[] at = new int[2], of = new int[2];
        who.getLocationOnScreen(at);
        for (int id : new int[]{R.id.schedule_button, R.id.call_button, R.id.close_button}) {
            View button = cell.findViewById(id);
            assertOnScreen(button);
            button.getLocationOnScreen(of);
            assertTrue("who line not above its buttons", at[1] + who.getHeight() <= of[1]);
        }
        tap(cell, "跳转到 李明 课程表");
        NewCurriculumAct teachers = next(week, NewCurriculumAct.class);
        awaitShown(teachers, "教学楼102");
        assertFalse(shown(teachers).contains("英语"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stepsThroughAColleaguesTimetable() {
        loginAs("zhangwei");
        CurriculumSelectTeacher teachers = launch(CurriculumSelectTeacher.class, new Intent());
        awaitShown(teachers, "张伟"); // the first department's teachers load first
        tap(teachers, "数学组");
        awaitShown(teachers, "李明");
        tap(teachers, "李明");
        TeacherCurriculumAct colleague = next(teachers, TeacherCurriculumAct.class);
        awaitShown(colleague, "小学楼201");
        assertBeside(colleague.findViewById(R.id.prev_teacher_button), colleague.findViewById(R.id.teacher_name_text));
        assertBeside(colleague.findViewById(R.id.teacher_name_text), colleague.findViewById(R.id.next_teacher_button));
        assertBeside(colleague.findViewById(R.id.first_tab_button), colleague.findViewById(R.id.second_tab_button));
        assertBeside(colleague.findViewById(R.id.week_pick_button), colleague.findViewById(R.id.week_text));
        click(colleague, R.id.second_tab_button); // 天课表: its own header row over its rows
        assertEquals(View.GONE, colleague.findViewById(R.id.filter_layout).getVisibility());
        assertBeside(colleague.findViewById(R.id.monday), colleague.findViewById(R.id.tuesday));
        assertBeside(colleague.findViewById(R.id.saturday), colleague.findViewById(R.id.sunday));
        assertOver(colleague.findViewById(R.id.tuesday), "小学楼201");
        awaitToast("最后", () -> click(colleague, R.id.next_teacher_button));
    }

    /** A colleague's timetable loads the term's weeks once: the week picker offers each week once. */
    @Test
    public void offersEachWeekOnceInAColleaguesTimetable() {
        loginAs("zhangwei");
        CurriculumSelectTeacher teachers = launch(CurriculumSelectTeacher.class, new Intent());
        awaitShown(teachers, "张伟");
        tap(teachers, "张伟");
        TeacherCurriculumAct colleague = next(teachers, TeacherCurriculumAct.class);
        awaitShown(colleague, "教学楼101");
        long shownAt = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - shownAt > 1500); // a second week list would be in by now
        assertEquals(20, ReflectionHelpers.<java.util.List<?>>getField(colleague, "weeks").size());
    }

    /** A colleague's timetable whose school week list fails still opens, its loading card closed; its week button asks for the list again. */
    @Test
    public void opensAColleaguesTimetableWhenTheWeeksFail() {
        loginAs("zhangwei");
        CurriculumSelectTeacher teachers = launch(CurriculumSelectTeacher.class, new Intent());
        awaitShown(teachers, "张伟");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "store"), "remove", ClassParameter.from(String.class, "terms"),
                ClassParameter.from(java.util.function.Predicate.class, (java.util.function.Predicate<Object>) row -> true));
        tap(teachers, "张伟");
        TeacherCurriculumAct colleague = next(teachers, TeacherCurriculumAct.class);
        await(() -> !ReflectionHelpers.<java.util.List<?>>getField(colleague, "fragments").isEmpty()
                && !ReflectionHelpers.<android.app.Dialog>getField(colleague, "loadingDialog").isShowing());
        awaitToast("学校周列表获取失败", () -> click(colleague, R.id.week_text));
    }

    /** A colleague's timetable whose term lists no weeks still opens: its day tab shows the lessons. */
    @Test
    public void showsAColleaguesDaysWhenTheTermHasNoWeeks() throws Exception {
        loginAs("zhangwei");
        CurriculumSelectTeacher teachers = launch(CurriculumSelectTeacher.class, new Intent());
        awaitShown(teachers, "张伟");
        Class<?> command = Class.forName("server.SchoolServer$Command");
        ReflectionHelpers.<java.util.Map<String, Object>>getField(server, "commands").put("get_school_week_list",
                java.lang.reflect.Proxy.newProxyInstance(command.getClassLoader(), new Class<?>[]{command},
                        (proxy, method, args) -> new com.google.gson.JsonParser().parse("{\"code\":\"0\",\"msg\":\"成功\",\"results\":[]}")));
        tap(teachers, "张伟");
        TeacherCurriculumAct colleague = next(teachers, TeacherCurriculumAct.class);
        await(() -> colleague.loadingDialog != null && !colleague.loadingDialog.isShowing());
        click(colleague, R.id.second_tab_button);
        awaitShown(colleague, "教学楼101");
        String first = ((TextView) colleague.findViewById(R.id.teacher_name_text)).getText().toString();
        click(colleague, R.id.next_teacher_button);
        await(() -> !first.equals(((TextView) colleague.findViewById(R.id.teacher_name_text)).getText().toString()));
    }

    /** Turned (recreated) once its week shows, my timetable comes back with its week and its day tab instead of crashing. */
    @Test
    public void showsMyTimetableAgainAfterTheScreenTurns() {
        loginAs("zhangwei");
        org.robolectric.android.controller.ActivityController<NewCurriculumAct> mine =
                org.robolectric.Robolectric.buildActivity(NewCurriculumAct.class, new Intent()).setup();
        awaitShown(mine.get(), "教学楼101");
        mine.recreate();
        awaitShown(mine.get(), "教学楼101");
        click(mine.get(), R.id.day_tab_button);
        awaitShown(mine.get().getSupportFragmentManager().findFragmentByTag("1").getView(), "教学楼101");
    }

    /** Turned (recreated) once it shows, a colleague's timetable comes back with its week and its day tab instead of crashing. */
    @Test
    public void showsAColleaguesTimetableAgainAfterTheScreenTurns() {
        loginAs("zhangwei");
        CurriculumSelectTeacher teachers = launch(CurriculumSelectTeacher.class, new Intent());
        awaitShown(teachers, "张伟");
        tap(teachers, "张伟");
        Intent[] started = new Intent[1];
        await(() -> (started[0] = org.robolectric.Shadows.shadowOf(teachers).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<TeacherCurriculumAct> colleague =
                org.robolectric.Robolectric.buildActivity(TeacherCurriculumAct.class, started[0]).setup();
        awaitShown(colleague.get(), "教学楼101");
        colleague.recreate();
        awaitShown(colleague.get(), "教学楼101");
        click(colleague.get(), R.id.second_tab_button);
        awaitShown(colleague.get().getSupportFragmentManager().findFragmentByTag("1").getView(), "教学楼101");
    }

    /** The tile 课表查询 opens the timetable in teacher mode: the teacher's own lessons of the week, under the day labels in one row. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTimetableTileShowsMyWeek() {
        CurriculumActThree week = openTile(login("zhangwei", "Teach2024"), "second", "课表查询", CurriculumActThree.class);
        awaitShown(week, "语文\n张伟\n教学楼101");
        assertBeside(find(root(week), "周一"), find(root(week), "周二"));
        assertOver(find(root(week), "周一"), "教学楼101");
        assertBeside(week.findViewById(R.id.curriculum_splice_module_btn), week.findViewById(R.id.curriculum_hide_module_btn));
        assertBeside(week.findViewById(R.id.curriculum_pick_week_btn), week.findViewById(R.id.curriculum_week_tag));
        assertRowsOnScreen((ListView) week.findViewById(R.id.course_time_list));
        click(week, R.id.curriculum_week_tag);
        assertEquals("选择周次|取消|确定|", shown(dialog("选择周次")));
    }
}
