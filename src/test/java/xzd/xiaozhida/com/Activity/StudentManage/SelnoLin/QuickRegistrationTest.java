package xzd.xiaozhida.com.Activity.StudentManage.SelnoLin;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

public class QuickRegistrationTest extends StudentTestBase {

    /** N1, N2, N3: an item's score for a picked student is refused without a score, then registered and listed in the records tab. */
    @Test
    public void registersAScoreAndListsItInTheRecords() {
        signIn("zhangwei", "Teach2024");
        RapidRegitrationAct items = launch(RapidRegitrationAct.class, module(RapidRegitrationAct.class));
        awaitShown(items, "拾金不昧");
        tapItem(items, R.id.assessment_listview, "拾金不昧");
        AssessmentAct register = nextParceled(items, AssessmentAct.class);
        awaitShown(register, "七年级");
        assertBeside(register.findViewById(R.id.tv_first), register.findViewById(R.id.tv_second)); // 考核 | 记录 in the bar's one row
        tapItem(register, R.id._add_grade_listView, "七年级");
        tapItem(register, R.id._add_class_listView, "2班", true);
        tapItem(register, R.id._add_student_listView, "1号", true);
        awaitToast("请选择分数", () -> register.findViewById(R.id._add_goodonduty_submit).performClick());
        tapItem(register, R.id._score_listView, "4分", true);
        awaitToast("提交成功", () -> register.findViewById(R.id._add_goodonduty_submit).performClick());
        register.findViewById(R.id.tv_second).performClick();
        awaitShown(register, "孙三");
    }
}
