/*
 * Walks the three-rate query as zhangwei from the class list to an exam to the per-course results.
 * It runs on a phone-sized screen with native graphics, so view positions are real bounds. Layout
 * checks on the term switcher and the list rows come first, and then each course's rates are
 * compared as one run of text.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ThreeRateQuery;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

/** Three rates: class, then exam, then the per-course average, excellent and pass rates. */
public class ThreeRateQueryTest extends EduTestBase {
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsACoursesRatesBesideTheGrades() {
        loginAs("zhangwei");
        ThreeRateQueryAct classes = launch(ThreeRateQueryAct.class, module(ThreeRateQueryAct.class));
        awaitShown(classes, "七年级2班");
        // One row over the classes: 上一学年 | 第一学期 | 第二学期 | 下一学年.
        assertBeside(classes.findViewById(R.id.three_rate_prev_year), classes.findViewById(R.id.three_rate_first_term));
        assertBeside(classes.findViewById(R.id.three_rate_first_term), classes.findViewById(R.id.three_rate_second_term));
        assertBeside(classes.findViewById(R.id.three_rate_second_term), classes.findViewById(R.id.three_rate_next_year));
        // Every class row must fit within the screen, not just exist in the adapter.
        assertRowsOnScreen((android.widget.ListView) classes.findViewById(R.id.ThreeRateQueryAct_list));
        tap(classes, "七年级2班");
        ThreeRateQueryListAct exams = next(classes, ThreeRateQueryListAct.class);
        awaitShown(exams, "期中考试");
        tap(exams, "期中考试");
        ThreeRateQueryResultsAct rates = next(exams, ThreeRateQueryResultsAct.class);
        awaitShown(rates, "数学");
        // shown() gives the screen's texts joined by bars, so each course row is matched as one
        // ordered run of label and value fields.
        String screen = shown(rates);
        // 七年级2班 语文 72 and 55: average 63.5, one pass (50%); 数学 66 and 83: average 74.5, both pass.
        assertTrue(screen, screen.contains("语文|张伟|参考人数|2|平均分|63.5|优秀人数|0|优秀率|0.0%|合格人数|1|合格率|50.0%")
                && screen.contains("数学|李明|参考人数|2|平均分|74.5|优秀人数|1|优秀率|50.0%|合格人数|2|合格率|100.0%"));
        // The rates are counts over 参考人数 as percentages with one decimal, so 1 of 2 gives 50.0%
        // and 2 of 2 gives 100.0%. rowOf then finds the row holding 语文, so the label and its value
        // are checked within one course row.
        View chinese = rowOf(rates, "语文");
        assertBeside(find(chinese, "平均分"), chinese.findViewById(R.id.average_score));
    }
}
