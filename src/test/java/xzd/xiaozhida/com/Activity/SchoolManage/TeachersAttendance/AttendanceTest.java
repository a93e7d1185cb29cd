package xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AttendanceDetails;

public class AttendanceTest extends SchoolTestBase {

    /** Runs at midday, so that the seed's days and the screens' today fall on one date, not on two sides of a midnight. */
    @org.junit.Before
    public void seedAtMidday() {
        atMidday();
        stopServer();
        startServer();
    }

    /** 教师考勤 as the admin opens it: the login, then the tile on the main screen's first page. */
    private TeachersAttendanceAct opened() {
        while (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier look opened
        }
        return openTile(login("admin", "Admin2024"), "first", "教师考勤", TeachersAttendanceAct.class);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTodaysSummary() {
        TeachersAttendanceAct act = opened();
        awaitShown(act, "请假|1人||李明");
        assertRowsOnScreen(act.findViewById(R.id.ws_teacherAttendance_statistics));
        // The bar reads 返回 | 考勤 | 统计 | 筛选 in one row; a summary row reads the kind, its count, then its arrow.
        int[] bar = {R.id.back_button, R.id.first_text, R.id.second_text, R.id.filter_layout};
        for (int i = 1; i < bar.length; i++) assertBeside(act.findViewById(bar[i - 1]), act.findViewById(bar[i]));
        android.view.View leave = row(act, "请假");
        assertBeside(leave.findViewById(R.id.todo_title), leave.findViewById(R.id.num_group));
        assertBeside(leave.findViewById(R.id.num_group), leave.findViewById(R.id.mark_view));
    }

    /** Taps 筛选 as a user does and lets the filter menu slide open. */
    private static void openFilter(TeachersAttendanceAct act) {
        assertOnScreen(act.findViewById(R.id.filter_layout));
        act.findViewById(R.id.filter_layout).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void queriesTheTermForTheChosenRules() {
        TeachersAttendanceAct act = opened();
        awaitShown(act, "请假|1人||李明");
        android.view.View menu = act.findViewById(R.id.sm_teacherAttendance_menu);
        android.view.ViewGroup rules = menu.findViewById(R.id.fl_studentAttendance_ruleTagContainer);
        await(() -> rules.getChildCount() == 2);
        openFilter(act);
        // The custom-date tab starts chosen: its range reads start before end, and the week range is hidden.
        assertBeside(menu.findViewById(R.id.tv_studentAttendance_dateRange_startDate), menu.findViewById(R.id.tv_studentAttendance_dateRange_endDate));
        assertFalse(menu.findViewById(R.id.ll_studentAttendance_weekRange).isShown());
        assertOnScreen(menu.findViewById(R.id.tv_studentAttendance_queryButton));
        menu.findViewById(R.id.tv_studentAttendance_queryButton).performClick();
        android.widget.ListView totals = act.findViewById(R.id.lv_teacherAttendance);
        await(() -> totals.getAdapter().getCount() >= 4 && shown(act).contains("王芳"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertRowsOnScreen(totals);
        assertOnScreen(act.findViewById(R.id.tv_teacherAttendance_ruleTitle));
        // 张伟's values stand side by side in the headers' order (姓名, 考勤规则, 正常, 请假, 迟到, 早退, 未签到, 未签退), each under its header.
        android.view.View zhangwei = row(act, "张伟");
        int[] headers = {R.id.ll_teacherAttendance_orderName, R.id.ll_teacherAttendance_orderRule, R.id.ll_teacherAttendance_orderZhenChang, R.id.ll_teacherAttendance_orderQingJia,
                R.id.ll_teacherAttendance_orderChiDao, R.id.ll_teacherAttendance_orderZaoTui, R.id.ll_teacherAttendance_orderWeiQianDao, R.id.ll_teacherAttendance_orderWeiQianTui};
        int[] values = {R.id.name_text, R.id.rule_text, R.id.normal_count, R.id.leave_count, R.id.late_count, R.id.early_leave_count, R.id.absent_count, R.id.missed_sign_out_count};
        for (int i = 0; i < values.length; i++) {
            android.view.View header = act.findViewById(headers[i]), value = zhangwei.findViewById(values[i]);
            if (i > 0) assertBeside(zhangwei.findViewById(values[i - 1]), value);
            assertOnScreen(header);
            int[] at = new int[2], of = new int[2];
            header.getLocationOnScreen(at);
            value.getLocationOnScreen(of);
            assertTrue(value + " not under " + header, at[0] == of[0] && at[1] < of[1]);
        }
    }

    /** Unticking every rule refuses the query; so does the week range of a term that has no weeks. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refusesAQueryWithoutRulesOrWeeks() {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(server, "store"), "remove", ClassParameter.from(String.class, "school_weeks"),
                ClassParameter.from(java.util.function.Predicate.class, (java.util.function.Predicate<Object>) row -> true));
        TeachersAttendanceAct act = opened();
        await(() -> act.findViewById(R.id.sm_teacherAttendance_menu) != null);
        android.view.View menu = act.findViewById(R.id.sm_teacherAttendance_menu);
        android.view.ViewGroup rules = menu.findViewById(R.id.fl_studentAttendance_ruleTagContainer);
        await(() -> rules.getChildCount() == 2);
        openFilter(act);
        assertOnScreen(rules.getChildAt(1));
        // A tap flips its rule through the fragment's handler, so the looper runs after each one.
        rules.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        rules.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        awaitToast("请选择查询项目", () -> menu.findViewById(R.id.tv_studentAttendance_queryButton).performClick());
        assertOnScreen(menu.findViewById(R.id.tv_studentAttendance_tab1));
        menu.findViewById(R.id.tv_studentAttendance_tab1).performClick();
        assertBeside(menu.findViewById(R.id.tv_studentAttendance_weekStart), menu.findViewById(R.id.tv_studentAttendance_weekEnd));
        assertFalse(menu.findViewById(R.id.ll_studentAttendance_dateRange).isShown());
        awaitToast("请选择查询时间", () -> menu.findViewById(R.id.tv_studentAttendance_queryButton).performClick());
    }

    /** An end week before the start week asks for no day: the loading dialog closes, and 消息推送 then pushes nothing. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closesAQueryOfNoDay() {
        TeachersAttendanceAct act = opened();
        awaitShown(act, "请假|1人||李明");
        android.view.View menu = act.findViewById(R.id.sm_teacherAttendance_menu);
        android.view.ViewGroup rules = menu.findViewById(R.id.fl_studentAttendance_ruleTagContainer);
        await(() -> rules.getChildCount() == 2);
        openFilter(act);
        menu.findViewById(R.id.tv_studentAttendance_tab1).performClick();
        // Both weeks start on this week (第2周); the end picker's first week is the one before it.
        menu.findViewById(R.id.tv_studentAttendance_weekEnd).performClick();
        android.app.Dialog weeks = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        weeks.findViewById(R.id.confirm_btn).performClick();
        assertTrue(((android.widget.TextView) menu.findViewById(R.id.tv_studentAttendance_weekEnd)).getText().toString().startsWith("第1周"));
        menu.findViewById(R.id.tv_studentAttendance_queryButton).performClick();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        menu.findViewById(R.id.tv_studentAttendance_closeMenu).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertOnScreen(act.findViewById(R.id.tv_teacherAttendance_ruleTitle));
        act.findViewById(R.id.tv_teacherAttendance_ruleTitle).performClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(act).getNextStartedActivity());
    }

    /** Left (closed) before its query conditions arrive, 教师考勤 takes them without a crash. */
    @Test
    public void takesTheConditionsAfterTheUserLeft() throws InterruptedException {
        loginAs("admin");
        org.robolectric.android.controller.ActivityController<TeachersAttendanceAct> act =
                org.robolectric.Robolectric.buildActivity(TeachersAttendanceAct.class, module(TeachersAttendanceAct.class)).create().start().resume();
        // Task by task, until the rules' answer has made the summary tab and it has sent for its conditions.
        while (act.get().getSupportFragmentManager().findFragmentByTag("0") == null) {
            if (org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
        }
        java.util.List<?> weeks = ReflectionHelpers.getField(act.get().getSupportFragmentManager().findFragmentByTag("0"), "weeks");
        assertTrue(weeks.isEmpty());
        act.get().finish();
        act.pause().stop().destroy();
        await(() -> !weeks.isEmpty());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The calendar tab's teacher panel starts on 列表, its search key filters the teachers on screen, and 统计 shows the rule groups instead. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchesTheTeacherPanelsTabsAndSearchesItsList() {
        TeachersAttendanceAct act = opened();
        awaitShown(act, "请假|1人||李明");
        act.findViewById(R.id.second_text).performClick();
        android.widget.ListView teachers = act.findViewById(R.id.teacher_list);
        await(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() > 1);
        android.view.View groups = act.findViewById(R.id.statistic_list);
        assertFalse(groups.isShown());
        android.widget.EditText search = act.findViewById(R.id.search_input);
        assertOnScreen(search);
        search.setText("李");
        search.onEditorAction(search.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        assertRowsOnScreen(teachers);
        assertTrue(shown(teachers).contains("李明") && !shown(teachers).contains("陈静"));
        // Each teacher's row: the index letter over [avatar | name(office)].
        android.view.View first = teachers.getChildAt(0);
        assertBeside(first.findViewById(R.id.contact_avatar), first.findViewById(R.id.contact_name));
        assertTrue(first.findViewById(R.id.index).getBottom() <= ((android.view.View) first.findViewById(R.id.contact_avatar).getParent()).getTop());
        act.findViewById(R.id.statistic_tab_view).performClick();
        assertRowsOnScreen((android.view.ViewGroup) groups);
        assertFalse(teachers.isShown());
        act.findViewById(R.id.list_tab_button).performClick();
        assertRowsOnScreen(teachers);
        assertFalse(groups.isShown());
    }

    /** The calendar tab with 张伟 picked: today's records of his. */
    private TeachersAttendanceAct zhangweisDay() {
        TeachersAttendanceAct act = opened();
        awaitShown(act, "请假|1人||李明");
        act.findViewById(xzd.xiaozhida.com.R.id.second_text).performClick();
        await(() -> act.findViewById(xzd.xiaozhida.com.R.id.teacher_list) != null
                && ((android.widget.ListView) act.findViewById(xzd.xiaozhida.com.R.id.teacher_list)).getAdapter().getCount() > 0);
        pickTeacher(act, "张伟", "08:12");
        assertRowsOnScreen(act.findViewById(R.id.detail_list_view));
        return act;
    }

    /** Taps the teacher's row in the teacher panel and waits for a record of theirs in the day's list. */
    private static void pickTeacher(TeachersAttendanceAct act, String name, String record) {
        android.widget.ListView teachers = act.findViewById(xzd.xiaozhida.com.R.id.teacher_list);
        assertRowsOnScreen(teachers);
        for (int i = 0; i < teachers.getAdapter().getCount(); i++) {
            if (((app.contacts.ContactPerson) teachers.getAdapter().getItem(i)).getName().equals(name)) teachers.performItemClick(null, i, i);
        }
        awaitShown(act, record);
    }

    /** Back in the teacher panel, another teacher's day shows their records, and the first teacher's again shows only theirs. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsEachTeachersOwnDay() {
        TeachersAttendanceAct act = zhangweisDay();
        act.findViewById(R.id.return_button).performClick();
        pickTeacher(act, "陈静", "07:50");
        act.findViewById(R.id.return_button).performClick();
        pickTeacher(act, "张伟", "08:12");
        assertFalse(shown(act.findViewById(R.id.detail_list_view)).contains("07:50"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsATeachersDayInTheCalendar() {
        TeachersAttendanceAct act = zhangweisDay();
        assertOnScreen(act.findViewById(R.id.prev_month_button));
        assertRowsOnScreen(act.findViewById(R.id.calendar_grid));
    }

    /** Taps a status cell of the day and picks the picker's first status (正常); returns the picker, a new one after the last. */
    private static android.app.Dialog pickFirstStatus(TeachersAttendanceAct act, String cell, android.app.Dialog last) {
        withText(act.findViewById(R.id.detail_list_view), cell).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.StatusPickerDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() != last);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.GridView) picker.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.status_confirm).performClick();
        return picker;
    }

    /** The day shows both halves (sign-in 迟到, sign-out 未签退); a manager changes each in the picker, and a later look shows both changed. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesATeachersStatusOfTheDay() {
        TeachersAttendanceAct act = zhangweisDay();
        awaitShown(act.findViewById(R.id.detail_list_view), "迟到|未签退|");
        android.app.Dialog first = pickFirstStatus(act, "迟到", null);
        awaitShown(act.findViewById(R.id.detail_list_view), "正常|未签退|");
        pickFirstStatus(act, "未签退", first);
        awaitShown(act.findViewById(R.id.detail_list_view), "正常|正常|");
        String later = shown(zhangweisDay().findViewById(R.id.detail_list_view));
        assertFalse(later.contains("迟到") || later.contains("未签退"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsOneTeachersDays() {
        loginAs("admin");
        AttendanceDetails teacher = new AttendanceDetails();
        teacher.setUser_id("20001");
        teacher.setReal_name("张伟");
        String today = LocalDate.now().toString();
        CheckWorkAttendanceDetailsAct days = launch(CheckWorkAttendanceDetailsAct.class, new Intent().putExtra("flag", "0")
                .putExtra("attendance", teacher).putExtra("start_date", LocalDate.now().minusDays(1).toString()).putExtra("end_date", today));
        awaitShown(days, "迟到");
        awaitShown(days, "07:45");
        // The range beside 排序 over the summary; each day's date beside its weekday over that day's entries.
        assertBeside(days.findViewById(R.id.text_date_range), days.findViewById(R.id.text_sort));
        assertFalse(days.findViewById(R.id.layout_empty).isShown());
        android.widget.ListView list = days.findViewById(R.id.list_personal_attendance);
        assertRowsOnScreen(list);
        android.view.View day = list.getChildAt(0);
        assertBeside(day.findViewById(R.id.record_date), day.findViewById(R.id.day_summary));
        assertTrue(day.findViewById(R.id.day_summary).getBottom() <= day.findViewById(R.id.inner_list).getTop());
        // The date menu: its tabs in one row, the chosen range start before end, 取消 beside 确定.
        android.view.View menu = days.findViewById(R.id.slidingmenumain);
        ((xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu) menu).showMenu();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertBeside(menu.findViewById(R.id.text_daily), menu.findViewById(R.id.text_weekly));
        assertBeside(menu.findViewById(R.id.text_weekly), menu.findViewById(R.id.text_custom));
        assertBeside(menu.findViewById(R.id.text_start_date), menu.findViewById(R.id.text_end_date));
        assertBeside(menu.findViewById(R.id.btn_cancel), menu.findViewById(R.id.btn_confirm));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushesTheSummaryToTheTeachers() {
        loginAs("admin");
        java.util.ArrayList<AttendanceDetails> teachers = new java.util.ArrayList<>();
        for (String[] one : new String[][]{{"20001", "张伟"}, {"20003", "李明"}, {"20004", "陈静"}}) {
            AttendanceDetails teacher = new AttendanceDetails();
            teacher.setUser_id(one[0]);
            teacher.setReal_name(one[1]);
            for (String kind : new String[]{"zhengchang", "qingjia", "chidao", "zaotui", "weiqiandao", "weiqiantui"}) {
                org.robolectric.util.ReflectionHelpers.setField(teacher, kind, kind.equals("chidao") ? "1" : "0");
            }
            teachers.add(teacher);
        }
        BeingPushedAct push = launch(BeingPushedAct.class, new Intent().putExtra("mList", teachers)
                .putExtra("start_date", "2024-09-02").putExtra("end_date", "2024-09-06"));
        assertNamesAsChips(push.findViewById(R.id.GroupGridView));
        // The extra channels read 短信 | 微信 in one row, then 选择 | 发送 at the bottom.
        assertEquals("短信", ((android.widget.TextView) push.findViewById(R.id.sms)).getText().toString());
        assertBeside(push.findViewById(R.id.sms), push.findViewById(R.id.wechat));
        assertBeside(push.findViewById(R.id.Select), push.findViewById(R.id.Send));
        // 选择 lists the teachers under 选择全部 | 反选, 确定 below them.
        push.findViewById(R.id.Select).performClick();
        SelectPersonnelAct pick = next(push, SelectPersonnelAct.class);
        assertBeside(pick.findViewById(R.id.select_all_button), pick.findViewById(R.id.invert_select_button));
        android.view.ViewGroup grid = pick.findViewById(R.id.grid_view);
        assertRowsOnScreen(grid);
        assertOnScreen(pick.findViewById(R.id.confirm_button));
        assertTrue(grid.getBottom() <= pick.findViewById(R.id.confirm_button).getTop());
        // A tap unticks 李明: his chip reads apart from the chosen ones.
        ((android.widget.GridView) grid).performItemClick(null, 1, 1);
        assertNamesAsChips(grid);
        assertPicturesDiffer(grid.getChildAt(0).findViewById(R.id.name_text).getBackground(), grid.getChildAt(1).findViewById(R.id.name_text).getBackground());
        push.findViewById(xzd.xiaozhida.com.R.id.Send).performClick();
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        await(() -> app.getLatestPopupWindow() != null && shown(app.getLatestPopupWindow().getContentView()).contains("无教师信息发送失败"));
    }

    /** Two teachers who share a name both stand in the push list, each to get their own summary. */
    @Test
    public void keepsTwoTeachersOfOneNameInThePush() {
        loginAs("admin");
        java.util.ArrayList<AttendanceDetails> teachers = new java.util.ArrayList<>();
        for (String id : new String[]{"20002", "20005"}) {
            AttendanceDetails teacher = new AttendanceDetails();
            teacher.setUser_id(id);
            teacher.setReal_name("王芳");
            teachers.add(teacher);
        }
        BeingPushedAct push = launch(BeingPushedAct.class, new Intent().putExtra("mList", teachers)
                .putExtra("start_date", "2024-09-02").putExtra("end_date", "2024-09-06"));
        assertEquals(2, ((android.widget.GridView) push.findViewById(R.id.GroupGridView)).getAdapter().getCount());
    }

    /** Recreated (turned) before its rules arrive, 教师考勤 loads them again and shows the day. */
    @Test
    public void loadsAgainWhenRecreatedWhileLoading() {
        loginAs("admin");
        org.robolectric.android.controller.ActivityController<TeachersAttendanceAct> act =
                org.robolectric.Robolectric.buildActivity(TeachersAttendanceAct.class, module(TeachersAttendanceAct.class)).create();
        act.recreate();
        awaitShown(act.get(), "请假");
    }

    /** Recreated (turned) on the 统计 tab, 教师考勤 comes back with both tabs and the teachers listed there. */
    @Test
    public void keepsItsTabsWhenRecreated() {
        loginAs("admin");
        org.robolectric.android.controller.ActivityController<TeachersAttendanceAct> act =
                org.robolectric.Robolectric.buildActivity(TeachersAttendanceAct.class, module(TeachersAttendanceAct.class)).setup();
        awaitShown(act.get(), "请假");
        act.get().findViewById(R.id.second_text).performClick();
        act.recreate();
        android.widget.ListView teachers = act.get().findViewById(R.id.teacher_list);
        await(() -> teachers.getAdapter() != null && shown(teachers).contains("张伟"));
    }

    /** Its view made again (as on a return from the back stack), the summary lists each kind once and the filter each rule once. */
    @Test
    public void listsTheSummaryOnceWhenItsViewIsMadeAgain() {
        loginAs("admin");
        TeachersAttendanceAct act = launch(TeachersAttendanceAct.class, module(TeachersAttendanceAct.class));
        awaitShown(act, "请假");
        androidx.fragment.app.Fragment summary = act.getSupportFragmentManager().findFragmentByTag("0");
        act.getSupportFragmentManager().beginTransaction().detach(summary).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(summary).commitNow();
        android.widget.TextView date = act.findViewById(R.id.tv_teacherAttendance_title);
        android.view.ViewGroup rules = act.findViewById(R.id.sm_teacherAttendance_menu).findViewById(R.id.fl_studentAttendance_ruleTagContainer);
        await(() -> date.getText().length() > 0 && rules.getChildCount() > 0);
        assertEquals(5, ((android.widget.ExpandableListView) act.findViewById(R.id.ws_teacherAttendance_statistics)).getExpandableListAdapter().getGroupCount());
        assertEquals(2, rules.getChildCount());
    }

    /** Checks that the grid's three names stand as chips in one row, each whole on one line, its colour readable on its chip. */
    private static void assertNamesAsChips(android.view.ViewGroup grid) {
        for (int i = 0; i < 3; i++) {
            android.widget.TextView name = grid.getChildAt(i).findViewById(R.id.name_text);
            if (i > 0) assertBeside(grid.getChildAt(i - 1), grid.getChildAt(i));
            assertOnScreen(name);
            assertEquals(name.getText() + " cut", 1, name.getLayout().getLineCount());
            float text = android.graphics.Color.luminance(name.getCurrentTextColor());
            float fill = android.graphics.Color.luminance(((android.graphics.drawable.BitmapDrawable) name.getBackground()).getBitmap().getPixel(0, 0));
            assertTrue(name.getText() + " unreadable on its chip", (Math.max(text, fill) + 0.05) / (Math.min(text, fill) + 0.05) >= 4);
        }
    }

    @Test
    public void showsMyOwnDays() {
        loginAs("liming");
        CheckWorkAttendanceDetailsAct days = launch(CheckWorkAttendanceDetailsAct.class, new Intent().putExtra("flag", "1"));
        awaitShown(days, "请假");
    }
}
