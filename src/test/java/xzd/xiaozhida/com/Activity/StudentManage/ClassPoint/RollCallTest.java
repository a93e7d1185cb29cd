package xzd.xiaozhida.com.Activity.StudentManage.ClassPoint;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

public class RollCallTest extends StudentTestBase {

    private ClassToDetailsAct openClass(String name) {
        atMidday();
        signIn("zhangwei", "Teach2024");
        NewClassPointAct classes = launch(NewClassPointAct.class, module(NewClassPointAct.class));
        awaitShown(classes, name);
        tapItem(classes, R.id.attendance_class_gridview, name);
        ClassToDetailsAct roll = next(classes, ClassToDetailsAct.class);
        awaitShown(roll, "赵一");
        return roll;
    }

    /** P2, P3: a roll call with one absentee is refused while students are unmarked, then saved; the class then shows it. */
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
        ClassToDetailsAct again = openClass("七年级1班");
        awaitShown(again, "已点名(张伟");
        assertTrue(shown(again).contains("旷\n1"));
    }
}
