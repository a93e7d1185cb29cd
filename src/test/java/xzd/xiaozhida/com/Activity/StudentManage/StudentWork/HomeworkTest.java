package xzd.xiaozhida.com.Activity.StudentManage.StudentWork;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

public class HomeworkTest extends StudentTestBase {

    private ClassWorkToDetailsAct openClass() {
        signIn("zhangwei", "Teach2024");
        ClassListAct classes = launch(ClassListAct.class, module(ClassListAct.class));
        awaitShown(classes, "七年级1班");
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
        homework.findViewById(R.id.btn_check_work).performClick();
        awaitToast("提交成功");
        awaitShown(openClass(), "未完成");
    }
}
