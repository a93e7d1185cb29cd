/*
 * Drives the results-query screens against the data in the server object's store. A teacher opens
 * a class, picks the 期中考试 exam and reaches the ranked score table. From there the tests sort
 * totals, text the chosen columns to parents, check SMS delivery and resend a failed message. Two
 * tests change rows in the store under its lock before logging in, so the screens load the changed
 * data. Every test reaches the table through midtermTable, which on the way also checks that the
 * exam row shows its date range.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.MsgAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Results query: a class's ranked exam table, texting it to parents, SMS delivery and resend. */
public class ResultsQueryTest extends EduTestBase {
    /**
     * Logs in and launches the class-selection screen directly rather than through its home tile.
     * It then follows midtermTable, waiting for a student who is in the class in the default data.
     */
    private NewScoreResultAt results() {
        loginAs("zhangwei");
        return midtermTable(launch(ResultsQuerySelectClassAct.class, module(ResultsQuerySelectClassAct.class)), "钱二");
    }

    /** 七年级1班's 期中考试 table, picked on the class screen, once it shows that student. */
    private static NewScoreResultAt midtermTable(ResultsQuerySelectClassAct classes, String student) {
        // Each tap is preceded by a wait for its text, because the rows appear only once the
        // screen's data has arrived.
        awaitShown(classes, "七年级1班");
        tap(classes, "七年级1班");
        ResultsQuerySelectTestAct exams = next(classes, ResultsQuerySelectTestAct.class);
        awaitShown(exams, "期中考试");
        View exam = rowOf(exams, "期中考试"); // the exam's name over [begin 至 end]
        assertBeside(exam.findViewById(R.id.begin_date), exam.findViewById(R.id.end_date));
        // shown ends every text with '|', so the pattern needs four separate texts: the name, a
        // non-empty begin date, 至, and a non-empty end date.
        assertTrue(shown(exam), shown(exam).matches("期中考试\\|[^|]+\\|至\\|[^|]+\\|"));
        tap(exams, "期中考试");
        NewScoreResultAt table = next(exams, NewScoreResultAt.class);
        // The student argument lets a caller wait for someone who is still in the class; the
        // one-student test passes the remaining student.
        awaitShown(table, student);
        return table;
    }

    @Test
    public void showsTheClassScoresRanked() {
        // 179 and 174 are the two students' totals in the unchanged data, so both rows and the 语文
        // column must be present.
        String table = shown(results());
        assertTrue(table, table.contains("赵一") && table.contains("179") && table.contains("174") && table.contains("语文"));
    }

    /** 总分 ranks the totals as numbers: 钱二's 84 comes before 赵一's 179. */
    @Test
    public void sortsTheTotalsAsNumbers() {
        // The edit is made while holding the store's monitor, so it cannot interleave with other
        // code that locks the same object, such as the wait in the texting test.
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            // 钱二's 95 in 语文 becomes 5, for a total of 84.
            for (JsonObject score : ReflectionHelpers.<java.util.List<JsonObject>>callInstanceMethod(store, "where", ClassParameter.from(String.class, "exam_scores"),
                    ClassParameter.from(String.class, "student_id"), ClassParameter.from(String.class, "9002"))) {
                // Only the row whose stu_exam_id and course_id are both "1" changes, which turns a
                // total of 174 into 174 − 95 + 5 = 84.
                if (score.get("stu_exam_id").getAsString().equals("1") && score.get("course_id").getAsString().equals("1")) score.addProperty("score", "5");
            }
        }
        NewScoreResultAt table = results();
        // Waiting for 84 shows that the table loaded the edited total before it is sorted.
        awaitShown(table, "84");
        click(table, R.id.lay_total_sort);
        String sorted = shown(table.findViewById(R.id.list));
        // In text order "179" would come before "84", because '1' sorts before '8'. Finding the 84
        // student first therefore shows the sort compares numbers; the >= 0 check also requires
        // that row to be listed.
        assertTrue(sorted, sorted.indexOf("钱二") >= 0 && sorted.indexOf("钱二") < sorted.indexOf("赵一"));
    }

    /** 选择: the user unticks 年段排名 (both ranks start ticked) and sends; the texts carry 班级排名 alone. */
    @Test
    public void textsTheTickedResultsToTheParentsThenShowsThemSent() {
        NewScoreResultAt table = results();
        click(table, R.id.layout_txt_xuanze);
        // The column filter opens as a popup window rather than an activity, so it is reached
        // through the application's latest popup.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("考试名称|期中考试|总分|班级排名|年段排名|语文|数学|确定|发送|", shown(filter));
        CheckBox classRank = filter.findViewById(R.id.yulan_check_second), gradeRank = filter.findViewById(R.id.yulan_check_third);
        // Both rank boxes start ticked, so a single click on the grade-rank box leaves only the
        // class rank.
        assertTrue(classRank.isChecked() && gradeRank.isChecked());
        gradeRank.performClick();
        filter.findViewById(R.id.yulan_filter_confirm).performClick();
        SendMsgAct send = next(table, SendMsgAct.class);
        assertTrue(shown(send), shown(send).endsWith("|返回|发送|") && shown(send).contains("班级排名*") && !shown(send).contains("年段排名"));
        click(send, R.id.right_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending is confirmed in an alert, and the texts are checked only after that dialog has
        // closed.
        await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        Object store = ReflectionHelpers.getField(server, "store"); // the texts are still on their way when the dialog closes
        // allMatch is also true for an empty list, so this wait ends as soon as no stored
        // class_sms row lacks 班级排名.
        await(() -> { synchronized (store) { return ReflectionHelpers.<java.util.List<JsonObject>>callInstanceMethod(store, "rows", ClassParameter.from(String.class, "class_sms")).stream().allMatch(m -> m.toString().contains("班级排名")); } });
        click(table, R.id.txt_paiming);
        Chengjichaxun sms = next(table, Chengjichaxun.class);
        awaitShown(sms, "钱二");
        // The delivery list must show no 失败 entry and carry only the ticked rank column.
        assertTrue(shown(sms), !shown(sms).contains("失败") && shown(sms).contains("班级排名") && !shown(sms).contains("年段排名"));
    }

    @Test
    public void resendsAFailedResultSms() {
        NewScoreResultAt table = results();
        click(table, R.id.txt_paiming);
        Chengjichaxun sms = next(table, Chengjichaxun.class);
        // The default data holds one failed message, so the list is awaited until its 失败 row
        // appears.
        awaitShown(sms, "失败");
        // The failed row reads the name, 失败, 重发, a non-empty time and 详情, in that order.
        assertTrue(shown(rowOf(sms, "失败")), shown(rowOf(sms, "失败")).matches("钱二\\|失败\\|重发\\|[^|]+\\|详情\\|"));
        tap(sms, "钱二"); // the row's own text opens that row's message
        // The opened message carries the student's unchanged total of 174.
        awaitShown(next(sms, MsgAct.class), "总分:174");
        rowOf(sms, "失败").findViewById(R.id.resend_text).performClick();
        // Resending asks for confirmation, so the success toast is awaited around pressing the
        // alert's positive button.
        awaitToast("成功", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /** From the 成绩查询 tile: a class with a single student shows that student's results; the term stands beside 选择. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheResultsOfAOneStudentClass() {
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            // 钱二 changes class, leaving 赵一 alone in 七年级1班.
            JsonObject student = ReflectionHelpers.callInstanceMethod(store, "find", ClassParameter.from(String.class, "students"),
                    ClassParameter.from(String.class, "student_id"), ClassParameter.from(String.class, "9002"));
            // The record returned by find is changed directly, so the class query afterwards
            // returns a single student.
            student.addProperty("class_id", "102");
        }
        Activity main = login("zhangwei", "Teach2024");
        ResultsQuerySelectClassAct classes = openTile(main, "second", "成绩查询", ResultsQuerySelectClassAct.class);
        awaitShown(classes, "七年级1班");
        View grade = rowOf(classes, "七年级");
        assertBeside(grade.findViewById(R.id.tv_title), grade.findViewById(R.id.iv_label));
        assertBeside(classes.findViewById(R.id.semester_tv), classes.findViewById(R.id.semester_selector));
        click(classes, R.id.semester_selector);
        Dialog terms = dialog();
        assertBeside(terms.findViewById(R.id.tv_close), terms.findViewById(R.id.tv_confirm));
        WheelView wheel = terms.findViewById(R.id.wv_year);
        // The wheel must be tall enough to show at least three items; getItemHeight is read
        // through reflection.
        assertTrue(wheel.getHeight() >= 3 * ReflectionHelpers.<Integer>callInstanceMethod(wheel, "getItemHeight"));
        terms.findViewById(R.id.tv_close).performClick();
        // The remaining student is awaited here, because the moved student no longer appears in
        // this class.
        NewScoreResultAt table = midtermTable(classes, "赵一");
        String shown = shown(table);
        assertTrue(shown, shown.contains("179") && shown.contains("语文") && !shown.contains("钱二"));
    }
}
