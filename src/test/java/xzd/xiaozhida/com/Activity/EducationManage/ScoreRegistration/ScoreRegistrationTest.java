/*
 * Covers the score-registration flow a teacher follows from the 成绩录入 tile. It lists exams with
 * their states; creates, edits and deletes exams; enters scores on the on-screen keypad;
 * publishes; analyses by score band; and texts parents from the release screen, with SMS status
 * and resend. exams logs in and waits for the list. classScreen opens an exam's class row, checks
 * the three-step entry/release screen, presses one of its buttons and returns the activity that
 * button starts. analyse builds on classScreen for 期中考试, and three release-screen tests start from
 * its statistics screen, so they depend on the analysis going through first.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams and scores: list, create, edit, delete, enter, publish, analyse, text parents, comment, SMS status. */
public class ScoreRegistrationTest extends EduTestBase {
    /**
     * Waits for the pending exam 第一次月考, so the list has loaded before any row is tapped.
     */
    private ScoreRegistrationAct exams() {
        ScoreRegistrationAct list = openTile(login("zhangwei", "Teach2024"), "second", "成绩录入", ScoreRegistrationAct.class);
        awaitShown(list, "第一次月考");
        return list;
    }

    /** Opens exam `exam`'s class row "七年级1班" and then the button of the entry/release screen. */
    private <T extends android.app.Activity> T classScreen(ScoreRegistrationAct list, String exam, int button, Class<T> type) {
        // Tapping an exam shows its class rows in the same list; they are awaited before the class
        // is tapped.
        tap(list, exam);
        awaitShown(list, "七年级1班");
        tap(list, "七年级1班");
        EntryReleaseAct entry = next(list, EntryReleaseAct.class);
        // (?s) lets . cross the line breaks in the intro text. The pattern wants 成绩录入, 发布成绩 and
        // 成绩分析 each followed by its Step text, in that order.
        assertTrue(shown(entry), shown(entry).matches("(?s).*本功能[^|]*\\|成绩录入\\|Step1[^|]*\\|发布成绩\\|Step2[^|]*\\|成绩分析\\|Step3[^|]*\\|"));
        click(entry, button);
        // next returns the activity the button started, typed as the class the caller passes.
        return next(entry, type);
    }

    @Test
    public void listsMyExamsWithTheirState() {
        String screen = shown(exams());
        // The list must show both finished and unfinished exams.
        assertTrue(screen.contains("期中考试") && screen.contains("已完成") && screen.contains("未完成"));
    }

    @Test
    public void createsAnExamForChosenClassesAndSubject() {
        ScoreRegistrationAct list = exams();
        click(list, R.id.ScoreReg_creat_text);
        CreatTestScoreAct create = next(list, CreatTestScoreAct.class);
        type(create, R.id.scoreInput_nameInput, "单元测验");
        // Confirming before any class is chosen only raises a toast.
        awaitToast("请选择班级", () -> click(create, R.id.scoreInput_opt));
        tap(create, "添加");
        SeletClassAct classes = pick(create, SeletClassAct.class);
        awaitShown(classes, "七年级");
        tap(rowAfter(classes, "七年级"), "2");
        click(classes, R.id.CreatTestScore_complete);
        // Class 2 of 七年级 is ticked, and the picker's result is handed back to the create screen.
        answer(classes, create);
        click(create, R.id.scoreInput_tip);
        SubjectsAct subjects = pick(create, SubjectsAct.class);
        awaitShown(subjects, "英语");
        tap(subjects, "英语");
        answer(subjects, create);
        type(create, R.id.score_input_full_score, "120");
        // With name, class, subject and a full score of 120 all filled in, confirming returns to
        // the list, which shows the new exam.
        click(create, R.id.scoreInput_opt);
        awaitShown(next(create, ScoreRegistrationAct.class), "单元测验");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsAPendingExam() {
        ScoreRegistrationAct list = exams();
        tap(rowOf(list, "第一次月考"), "编辑");
        CreatTestScoreAct edit = next(list, CreatTestScoreAct.class);
        awaitShown(edit, "七年级1班");
        assertBeside(find(root(edit), "科目"), edit.findViewById(R.id.scoreInput_xuanzekemu));
        click(edit, R.id.scoreInput_timeText);
        Dialog date = dialog();
        assertBeside(date.findViewById(R.id.tv_close), date.findViewById(R.id.tv_confirm));
        // The spinner's day field carries a platform id, so it is looked up through the system
        // resources rather than the app's R class.
        View day = date.findViewById(R.id.datePicker).findViewById(android.content.res.Resources.getSystem().getIdentifier("day", "id", "android"));
        assertEquals(View.GONE, day.getVisibility()); // the spinner form's day field, which month mode hides
        date.findViewById(R.id.tv_close).performClick();
        type(edit, R.id.scoreInput_nameInput, "第一次月考(补)");
        click(edit, R.id.scoreInput_opt);
        awaitShown(next(edit, ScoreRegistrationAct.class), "第一次月考(补)");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletesAPendingExamAfterConfirming() {
        ScoreRegistrationAct list = exams();
        View row = rowOf(list, "第一次月考");
        String words = shown(row);
        // A pending row reads the name, the subject, the exam date, 未完成, then its two actions.
        assertTrue(words, words.matches("第一次月考\\|语文\\|考试时间:[^|]+\\|未完成\\|删除\\|编辑\\|"));
        assertBeside(find(row, "删除"), find(row, "编辑"));
        tap(row, "删除");
        Dialog ask = dialog();
        assertEquals("提示|确定删除该考试吗？|取消|确定|", shown(ask));
        View question = find(root(ask), "确定删除该考试吗？"), cancel = ask.findViewById(R.id.tv_close);
        assertBeside(cancel, ask.findViewById(R.id.tv_confirm));
        assertOnScreen(question);
        int[] q = new int[2], b = new int[2];
        question.getLocationOnScreen(q);
        cancel.getLocationOnScreen(b);
        // q[1] and b[1] are screen tops, so the question's bottom edge must sit at or above the
        // cancel button's top.
        assertTrue(q[1] + question.getHeight() <= b[1]);
        cancel.performClick();
        // Cancelling closes the dialog and keeps the exam.
        assertTrue(!ask.isShowing() && shown(list).contains("第一次月考"));
        tap(rowOf(list, "第一次月考"), "删除");
        dialog().findViewById(R.id.tv_confirm).performClick();
        // After confirming, the row must vanish while the other exams stay.
        await(() -> !shown(list).contains("第一次月考"));
        assertTrue(shown(list).contains("期中考试"));
    }

    private EntryAct entry(String exam) {
        return classScreen(exams(), exam, R.id.scoreEntry_entry, EntryAct.class);
    }

    /**
     * Sends a down and an up at (1,1) inside the score cell, with focus requested between them,
     * then runs the main looper so the handlers have acted before the keypad is checked.
     */
    private static void touchRow(EntryAct entry, String name) {
        View score = rowOf(entry, name).findViewById(R.id.student_score);
        long t = SystemClock.uptimeMillis();
        score.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        score.requestFocus();
        score.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void entersAScoreWithTheKeypad() {
        EntryAct entry = entry("第一次月考");
        awaitShown(entry, "钱二");
        // The unentered counter starts at 1, drawn as " 1" above 人.
        assertTrue(shown(entry).contains(" 1\n人"));
        assertBeside(entry.findViewById(R.id.sort_by_name), entry.findViewById(R.id.sort_by_seat));
        assertBeside(entry.findViewById(R.id.sort_by_seat), entry.findViewById(R.id.sort_by_score));
        assertBeside(entry.findViewById(R.id.lv_score_input), entry.findViewById(R.id.unentered_count));
        View row = rowOf(entry, "钱二");
        int[] headers = {R.id.sort_by_name, R.id.sort_by_seat, R.id.sort_by_score}, cells = {R.id.student_name, R.id.student_num, R.id.student_score};
        for (int i = 0; i < headers.length; i++) { // each header over its column of the rows
            int[] h = new int[2], v = new int[2];
            entry.findViewById(headers[i]).getLocationOnScreen(h);
            row.findViewById(cells[i]).getLocationOnScreen(v);
            // Each header must span its cell horizontally and sit above it.
            assertTrue(h[0] <= v[0] && v[0] + row.findViewById(cells[i]).getWidth() <= h[0] + entry.findViewById(headers[i]).getWidth() && h[1] < v[1]);
        }
        touchRow(entry, "钱二");
        assertRowsOnScreen(entry.findViewById(R.id.lv_score_input));
        for (int id : new int[]{R.id.number_9, R.id.number_7, R.id.tv_next}) assertOnScreen(entry.findViewById(id));
        click(entry, R.id.number_9);
        click(entry, R.id.number_7);
        // 9 then 7 enters 97. next on the last row raises a toast instead of moving on, and the
        // counter then drops to 0.
        awaitToast("当前为最后一行", () -> click(entry, R.id.tv_next));
        await(() -> shown(entry).contains(" 0\n人"));
    }

    @Test
    public void refusesAScoreAboveTheFullScore() {
        EntryAct entry = entry("第一次月考");
        awaitShown(entry, "钱二");
        touchRow(entry, "钱二");
        // 1, 2, 0 builds 120, which is above the full score of 100, so next refuses it and the
        // counter stays at 1.
        for (int id : new int[]{R.id.number_1, R.id.number_2, R.id.number_0}) click(entry, id);
        awaitToast("成绩超出范围0-100", () -> click(entry, R.id.tv_next));
        assertTrue(shown(entry).contains(" 1\n人"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishesScoresAndClosesTheEntryScreen() {
        EntryAct entry = entry("第一次月考");
        awaitShown(entry, "钱二");
        assertOnScreen(entry.findViewById(R.id.tv_publish));
        awaitToast("成绩发布成功", () -> click(entry, R.id.tv_publish));
        // Publishing a pending exam succeeds without a question and closes the entry screen.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void republishingAPublishedExamAsksFirst() {
        EntryAct entry = entry("期中考试");
        awaitShown(entry, "钱二");
        click(entry, R.id.tv_publish);
        Dialog ask = dialog();
        assertEquals("该成绩已发布,是否重新覆盖发布!|取消|确定|", shown(ask));
        // An already published exam asks before overwriting, and the screen stays open until the
        // question is answered.
        assertFalse(entry.isFinishing());
        awaitToast("成绩发布成功", () -> ask.findViewById(R.id.positive_button).performClick());
        assertTrue(entry.isFinishing());
    }

    /** Analysis of 期中考试 语文 in 七年级1班 with the 90-100 band ticked; returns the statistics screen. */
    private ZanShiAct analyse() {
        FenXiActivity fenXi = classScreen(exams(), "期中考试", R.id.scoreEntry_analysis, FenXiActivity.class);
        awaitShown(fenXi, "90-100分");
        assertBeside(find(root(fenXi), "高分线"), fenXi.findViewById(R.id.scoreAnalyze_input2));
        // Ticking the 90-100 band adds its head count to the statistics.
        tap(fenXi, "90-100分");
        click(fenXi, R.id.fenXi_fenXi);
        return next(fenXi, ZanShiAct.class);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void analysesScoresByBand() {
        ZanShiAct screen = analyse();
        String stats = shown(screen);
        // Two students sat the test, and an average of 91.5 means a sum of 183. With one 语文 score
        // of 95 the other is 88, so exactly one falls in 90-100.
        assertTrue(stats, stats.contains("2|参考人数|") && stats.contains("91.5|平均分|") && stats.contains("1人|90-100分|"));
        assertBeside(find(root(screen), "班级"), screen.findViewById(R.id.fragment_submitted_banjiName));
        assertBeside(find(root(screen), "科目"), screen.findViewById(R.id.fragment_submitted_courseName));
        LinearLayout figures = screen.findViewById(R.id.container);
        // Each figure's value and title must pass assertWhole.
        for (int i = 0; i < figures.getChildCount(); i++) {
            for (int id : new int[]{R.id.line_two_text_textView, R.id.line_two_text_title}) assertWhole(figures.getChildAt(i).findViewById(id));
        }
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textsScoresToParentsAfterTheAnalysis() {
        ZanShiAct stats = analyse();
        assertOnScreen(stats.findViewById(R.id.next_button));
        click(stats, R.id.next_button);
        ReleaseAct release = next(stats, ReleaseAct.class);
        awaitShown(release, "钱二");
        tap(release, "筛选");
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("期中考试|学年|学期|班级排名|最高分|最低分|平均分|完成|", shown(options.getContentView()));
        // option_2 is ticked, then 完成 closes the popup and reloads the list.
        options.getContentView().findViewById(R.id.option_2).performClick();
        options.getContentView().findViewById(R.id.finish).performClick();
        await(() -> ((android.widget.AdapterView<?>) release.findViewById(R.id.exp_listview)).getAdapter().getCount() > 0); // emptied for the reload, until it comes
        awaitShown(release, "钱二");
        // Headers and row cells are paired by index: each header must sit beside the one before it
        // and span its cell from above.
        int[] headers = {R.id.rank_ssms_layout, R.id.rank_zcj_layout, R.id.rank_bmp_tv, R.id.rank_zh_tv, R.id.rank_bz_tv, R.id.rank_dxzt_tv};
        int[] values = {R.id.student_name, R.id.student_score, R.id.student_rank, R.id.student_seat_no, R.id.student_status_ll, R.id.es_status_sms};
        View row = rowOf(release, "钱二");
        for (int i = 0; i < headers.length; i++) {
            View header = release.findViewById(headers[i]), value = row.findViewById(values[i]);
            if (i > 0) assertBeside(release.findViewById(headers[i - 1]), header);
            int[] h = new int[2], v = new int[2];
            header.getLocationOnScreen(h);
            value.getLocationOnScreen(v);
            assertTrue(header + " not over " + value, h[0] <= v[0] && v[0] + value.getWidth() <= h[0] + header.getWidth() && h[1] < v[1]);
        }
        assertTrue(shown(release), shown(release).contains("|筛选|查看短信|发送|学生姓名|总成绩|班级排名|座号|备注|短信状态|"));
        TextView send = release.findViewById(R.id.btn_add_send);
        assertEquals("发送", send.getText().toString());
        assertBeside(release.findViewById(R.id.exp_import_stu_tv), send);
        click(release, R.id.btn_add_send);
        ScoreJumpAct done = next(release, ScoreJumpAct.class);
        // The confirmation reports 2 recipients and points to 详情查看, which opens the SMS status
        // list.
        assertTrue(shown(done), shown(done).matches("(?s).*\\|短信发送情况查看\\|[^|]*2位[^|]*“详情查看”[^|]*\\|返回\\|详情查看\\|"));
        assertBeside(done.findViewById(R.id.back), done.findViewById(R.id.finished));
        click(done, R.id.finished);
        SMSSeeAct status = next(done, SMSSeeAct.class);
        awaitShown(status, "钱二");
        tap(status, "钱二");
        awaitShown(next(status, MsgAct.class), "班级排名");
    }

    @Test
    public void releaseWithoutAnAnalysisAsksForOneAndCloses() {
        ReleaseAct release = classScreen(exams(), "期中考试", R.id.scoreEntry_release, ReleaseAct.class);
        // Without a prior analysis the release screen closes itself, so the test only waits for it
        // to finish.
        await(release::isFinishing);
    }

    @Test
    public void leavesACommentThatEndsUpInTheNotice() {
        ZanShiAct stats = analyse();
        click(stats, R.id.next_button);
        ReleaseAct release = next(stats, ReleaseAct.class);
        awaitShown(release, "钱二");
        // The row's remark cell opens the comment screen for that student's result.
        rowOf(release, "钱二").findViewById(R.id.student_status_ll).performClick();
        LeaveMsgAct comment = pick(release, LeaveMsgAct.class);
        type(comment, R.id.msg_con, "继续保持");
        click(comment, R.id.submit);
        answer(comment, release);
        // The comment is handed back to the release screen, where the row's comment_detail opens a
        // preview holding the typed text.
        rowOf(release, "钱二").findViewById(R.id.comment_detail).performClick();
        awaitShown(next(release, PreviewAct.class), "继续保持");
    }

    @Test
    public void showsScoreSmsStatusAndResendsAFailedOne() {
        ZanShiAct stats = analyse();
        click(stats, R.id.next_button);
        ReleaseAct release = next(stats, ReleaseAct.class);
        awaitShown(release, "钱二");
        tap(release, "查看短信");
        SMSSeeAct status = next(release, SMSSeeAct.class);
        awaitShown(status, "失败");
        // A failed status row reads the name, 失败, 重发, a non-empty time and 预览.
        assertTrue(shown(rowOf(status, "失败")), shown(rowOf(status, "失败")).matches("钱二\\|失败\\|重发\\|[^|]+\\|预览\\|"));
        rowOf(status, "失败").findViewById(R.id.tv_resend_alert).performClick();
        // Resending confirms in an alert, so the toast is awaited around pressing its positive
        // button.
        awaitToast("成功", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }
}
