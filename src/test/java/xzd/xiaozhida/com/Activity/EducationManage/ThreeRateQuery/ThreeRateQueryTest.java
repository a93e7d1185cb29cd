package xzd.xiaozhida.com.Activity.EducationManage.ThreeRateQuery;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;

import static org.junit.Assert.assertTrue;

/** Three rates: class, then exam, then the per-course average, excellent and pass rates. */
public class ThreeRateQueryTest extends EduTestBase {
    @Test
    public void showsACoursesRatesBesideTheGrades() {
        loginAs("zhangwei");
        ThreeRateQueryAct classes = launch(ThreeRateQueryAct.class, module(ThreeRateQueryAct.class));
        awaitShown(classes, "七年级2班");
        tap(classes, "七年级2班");
        ThreeRateQueryListAct exams = next(classes, ThreeRateQueryListAct.class);
        awaitShown(exams, "期中考试");
        tap(exams, "期中考试");
        ThreeRateQueryResultsAct rates = next(exams, ThreeRateQueryResultsAct.class);
        awaitShown(rates, "数学");
        String screen = shown(rates);
        // 七年级2班 语文 72 and 55: average 63.5, one pass (50%); 数学 66 and 83: average 74.5, both pass.
        assertTrue(screen, screen.contains("63.5|语文|2|0|0.0%|1|50.0%") && screen.contains("74.5|数学|2|1|50.0%|2|100.0%"));
    }
}
