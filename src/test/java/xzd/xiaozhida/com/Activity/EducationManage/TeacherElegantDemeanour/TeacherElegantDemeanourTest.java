/*
 * Drives the teacher profile screen as zhangwei through two flows. In the first, the motto is
 * edited and saved, and a later launch must still show it. In the second, a colleague is picked
 * through the teacher picker, and that colleague's profile opens with its action layout hidden.
 */
package xzd.xiaozhida.com.Activity.EducationManage.TeacherElegantDemeanour;

import android.view.View;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.EducationManage.Curriculum.CurriculumSelectTeacher;
import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;

/** Teacher profile: edit and save my motto and introduction; view a colleague's, read-only. */
public class TeacherElegantDemeanourTest extends EduTestBase {
    @Test
    public void editsAndSavesMyProfile() {
        loginAs("zhangwei");
        TeacherElegantDemeanourAct mine = launch(TeacherElegantDemeanourAct.class, module(TeacherElegantDemeanourAct.class));
        awaitShown(mine, "学而不厌");
        // The same action button is clicked before and after typing, so it serves both to start
        // the edit and to send the save.
        click(mine, R.id.tvBaseAction);
        type(mine, R.id.teacher_elegant_motto_content, "教学相长");
        click(mine, R.id.tvBaseAction);
        await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // the save's answer closes its loading dialog
        // A second, fresh launch reads the profile again, so seeing the new motto shows the save
        // reached the stored data and not just the open screen.
        TeacherElegantDemeanourAct again = launch(TeacherElegantDemeanourAct.class, module(TeacherElegantDemeanourAct.class));
        awaitShown(again, "教学相长");
    }

    @Test
    public void showsAColleaguesProfileReadOnly() {
        loginAs("zhangwei");
        TeacherElegantDemeanourAct mine = launch(TeacherElegantDemeanourAct.class, module(TeacherElegantDemeanourAct.class));
        // Picking a colleague goes through the curriculum teacher picker, and the profile for the
        // tapped teacher is the next activity it starts.
        click(mine, R.id.teacher_elegant_select_teacher);
        CurriculumSelectTeacher teachers = next(mine, CurriculumSelectTeacher.class);
        awaitShown(teachers, "张伟"); // the first department's teachers load first
        tap(teachers, "数学组");
        awaitShown(teachers, "李明");
        tap(teachers, "李明");
        TeacherElegantDemeanourAct colleague = next(teachers, TeacherElegantDemeanourAct.class);
        awaitShown(colleague, "数学是思维的体操");
        // GONE here is what keeps a colleague's profile read-only, while the own profile in the
        // first test keeps the action button usable.
        assertEquals(View.GONE, colleague.findViewById(R.id.teacher_elegant_action_layout).getVisibility());
    }
}
