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

    private static String firstRow(BoardersManagermentAct boarders) {
        shown(boarders);
        return shownIn(((ListView) boarders.findViewById(R.id.lv_boarders_management)).getChildAt(0));
    }
}
