/*
 * Tests, under the teacher login, that salary slips and performance pay records can be opened in
 * two ways: by tapping a named row in their list screen, or by launching the detail screen
 * directly with extras, as a push message would. Each test then checks that the detail screen
 * shows the expected items and amounts.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeritPay;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Wage;

import static org.junit.Assert.assertFalse;

public class MeritPayTest extends SchoolTestBase {
    /**
     * Waits for the named row, then clicks every visible row whose Wage record name matches. It
     * returns the detail screen started from the list. Child i is paired with adapter item i, so
     * the lookup holds only while the list is scrolled to its top.
     */
    private static MeritPayDetailsAct open(android.app.Activity list, int listId, String name) {
        awaitShown(list, name);
        ListView rows = list.findViewById(listId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((Wage) rows.getAdapter().getItem(i)).getRecord_name().equals(name)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        return next(list, MeritPayDetailsAct.class);
    }

    @Test
    public void showsMySalarySlips() {
        loginAs("zhangwei");
        WagesAct list = launch(WagesAct.class, module(WagesAct.class));
        MeritPayDetailsAct slip = open(list, R.id.id_list, "2024年10月工资");
        awaitShown(slip, "岗位津贴");
        awaitShown(slip, "900");
        assertFalse(shown(list).contains("4500"));
    }

    @Test
    public void opensAPushedSalarySlip() {
        loginAs("zhangwei");
        // A type of "0" selects a salary slip, looked up by salary_id. The performance test below
        // instead passes type "1" with performance_id.
        MeritPayDetailsAct slip = launch(MeritPayDetailsAct.class, new Intent().putExtra("type", "0").putExtra("act", "1").putExtra("salary_id", "1"));
        awaitShown(slip, "4200");
    }

    @Test
    public void showsMyPerformancePay() {
        loginAs("zhangwei");
        PerformanceQueryAct list = launch(PerformanceQueryAct.class, module(PerformanceQueryAct.class));
        awaitShown(open(list, R.id.list_performance, "2024年第三季度绩效"), "班主任绩效");
    }

    @Test
    public void opensAPushedPerformanceRecord() {
        loginAs("zhangwei");
        MeritPayDetailsAct record = launch(MeritPayDetailsAct.class, new Intent().putExtra("type", "1").putExtra("act", "1").putExtra("performance_id", "2"));
        awaitShown(record, "1100");
    }
}
