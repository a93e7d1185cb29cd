package xzd.xiaozhida.com.Activity.StudentManage.Boarders;

import android.widget.ListView;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

public class BoardersTest extends StudentTestBase {

    /** B1: the seat header sorts the boarders by seat number, one way and then the other (as numbers, 20 after 3). */
    @Test
    public void sortsBoardersBySeat() {
        BoardersManagermentAct boarders = launch(BoardersManagermentAct.class, module(BoardersManagermentAct.class));
        // one tab row: 学生姓名 with its sort arrow beside it, then 座号
        assertBeside(boarders.findViewById(R.id.tv_boarders_management_student_name), boarders.findViewById(R.id.iv_boarders_management_student_name_order));
        assertBeside(boarders.findViewById(R.id.iv_boarders_management_student_name_order), boarders.findViewById(R.id.tv_boarders_management_seat_no));
        boarders.findViewById(R.id.tv_boarders_management_seat_no).performClick();
        String first = firstRow(boarders);
        boarders.findViewById(R.id.tv_boarders_management_seat_no).performClick();
        String second = firstRow(boarders);
        assertTrue(first + second, first.startsWith("测试0 1 ") && second.startsWith("测试19 20 ") || first.startsWith("测试19 20 ") && second.startsWith("测试0 1 "));
    }

    /** B1: the floor header, first tapped after the opening sort by name, sorts floors upward as numbers (2 after 1, not 10), then downward. */
    @Test
    public void sortsBoardersByFloor() {
        BoardersManagermentAct boarders = launch(BoardersManagermentAct.class, module(BoardersManagermentAct.class));
        boarders.findViewById(R.id.tv_boarders_management_floor).performClick();
        String up = rows(boarders, 2);
        boarders.findViewById(R.id.tv_boarders_management_floor).performClick();
        String down = rows(boarders, 2);
        assertTrue(up + down, up.startsWith("测试0 1 ") && up.contains("|测试1 2 ") && down.startsWith("测试19 20 ") && down.contains("|测试18 19 "));
    }

    private static String rows(BoardersManagermentAct boarders, int count) {
        shown(boarders);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(shownIn(((ListView) boarders.findViewById(R.id.lv_boarders_management)).getChildAt(i))).append('|');
        return out.toString();
    }

    private static String firstRow(BoardersManagermentAct boarders) {
        shown(boarders);
        return shownIn(((ListView) boarders.findViewById(R.id.lv_boarders_management)).getChildAt(0));
    }
}
