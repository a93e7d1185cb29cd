/*
 * Robolectric tests of the routine assessment query, run as a logged-in teacher. The first test
 * goes from the class grid to the query screen, filters records by one item through the side menu
 * and checks the row layout on a phone. The second scans a student card from the class screen.
 */
package xzd.xiaozhida.com.Activity.StudentManage.RoutineAssessmentQuery;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RoutineQueryTest extends StudentTestBase {

    /** RQ1: from its tile on a phone, a primary class's records are listed only for the items chosen by name in the filter menu. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsAPrimaryClassesRecordsOfTheChosenItem() {
        RegularEvaluationClassAct classes = openTile(login("chenjing", "Chen2024"), "three", "日常表现查询", RegularEvaluationClassAct.class);
        awaitShown(classes, "一年级1班");
        tapItem(classes, R.id.gridView, "一年级1班");
        // nextParceled writes the started intent to a Parcel and reads it back before launching,
        // so extras that cannot be parceled fail here as they would on a device.
        RoutineAssessmentQueryAct query = nextParceled(classes, RoutineAssessmentQueryAct.class);
        // textIn also reads hidden TextViews, so the item can be found before the side menu is
        // slid open.
        await(() -> shown(query) != null && textIn(query.findViewById(R.id.menu_rv)).contains("乐于助人"));
        query.findViewById(R.id.tvBaseAction).performClick();
        // Pressing 确定 before any item is ticked must be refused with this toast.
        awaitToast("筛选考评项目!", () -> query.findViewById(R.id.ok_tv).performClick());
        assertNamesWhole(query.findViewById(R.id.menu_rv));
        assertOnScreen(query.findViewById(R.id.ok_tv));
        View rule = rowOf(query, "乐于助人");
        assertBeside(rule.findViewById(R.id.iv_check), rule.findViewById(R.id.tv_name));
        assertBeside(rule.findViewById(R.id.tv_name), rule.findViewById(R.id.tv_total));
        // tapRecycled only looks at rows attached to the RecyclerView, and it clicks the first row
        // whose texts contain the name.
        tapRecycled(query, R.id.menu_rv, "乐于助人");
        query.findViewById(R.id.ok_tv).performClick();
        await(() -> shown(query) != null && textIn(query.findViewById(R.id.rv)).contains("吴六"));
        // Only records of the ticked item remain, so those of 按时完成作业 must be gone.
        assertFalse(textIn(query.findViewById(R.id.rv)).contains("按时完成作业"));
        // a record reads name, item and date in one row, the date under the 日期 header
        View record = rowOf(query, "吴六");
        assertBeside(record.findViewById(R.id.student_name_view), record.findViewById(R.id.dsp_name_view));
        assertBeside(record.findViewById(R.id.dsp_name_view), record.findViewById(R.id.item_time_text));
        int[] header = new int[2], date = new int[2];
        query.findViewById(R.id.date_sort_tv).getLocationOnScreen(header);
        record.findViewById(R.id.item_time_text).getLocationOnScreen(date);
        // Index 0 is the x coordinate, so equal values mean the date column starts exactly under
        // its header.
        assertEquals(header[0], date[0]);
    }

    /** RQ2: a scanned student card opens that student's moral records. */
    @Test
    public void opensARecordByScanningAStudentCard() {
        signIn("chenjing", "Chen2024");
        RegularEvaluationClassAct classes = launch(RegularEvaluationClassAct.class, module(RegularEvaluationClassAct.class));
        // scan grants the camera, checks that CaptureActivity was started, and returns result code
        // 307 with the card code under "RESULT".
        scan(classes, R.id.ll_right_image, "B2024002");
        awaitShown(nextParceled(classes, xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalRegistrationAct.class), "乐于助人");
    }
}
