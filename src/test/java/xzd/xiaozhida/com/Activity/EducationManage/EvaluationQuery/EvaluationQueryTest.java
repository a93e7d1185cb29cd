package xzd.xiaozhida.com.Activity.EducationManage.EvaluationQuery;

import android.view.View;

import org.junit.Test;

import app.evaluation.TeacherSelectActivity;
import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

/** Teaching evaluation: my surveys, another teacher's (role), one class's objective and subjective detail. */
public class EvaluationQueryTest extends EduTestBase {
    private NewEvaluationAct mine() {
        loginAs("zhangwei");
        NewEvaluationAct list = launch(NewEvaluationAct.class, module(NewEvaluationAct.class));
        awaitShown(list, "期中教学满意度调查");
        return list;
    }

    @Test
    public void listsMySurveysWithoutTheOtherTeachersRole() {
        NewEvaluationAct list = mine();
        assertTrue(shown(list).contains("2024学年第一学期学生评教"));
        await(() -> list.findViewById(R.id.tvBaseAction).getVisibility() == View.GONE);
    }

    @Test
    public void aPermittedUserViewsAnotherTeachersResults() {
        loginAs("admin");
        NewEvaluationAct list = launch(NewEvaluationAct.class, module(NewEvaluationAct.class));
        View action = list.findViewById(R.id.tvBaseAction);
        await(() -> action.getVisibility() == View.VISIBLE && action.hasOnClickListeners());
        click(list, R.id.tvBaseAction);
        TeacherSelectActivity teachers = pick(list, TeacherSelectActivity.class);
        awaitShown(teachers, "语文组");
        tap(teachers, "语文组");
        awaitShown(teachers, "张伟");
        tap(teachers, "张伟");
        answer(teachers, list);
        awaitShown(list, "期中教学满意度调查");
    }

    @Test
    public void showsOneClassesObjectiveAndSubjectiveResults() {
        NewEvaluationAct list = mine();
        tap(list, "2024学年第一学期学生评教");
        awaitShown(list, "七年级1班");
        tap(list, "七年级1班");
        AssessmentDetailsAct detail = next(list, AssessmentDetailsAct.class);
        awaitShown(detail, "备课充分(共40人)");
        awaitShown(detail, "老师讲课生动有趣");
    }
}
