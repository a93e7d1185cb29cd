package xzd.xiaozhida.com.Activity.StudentManage.DormitorySingled;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DormitoryRollCallTest extends StudentTestBase {

    /** D1, D2: from its tile on a phone, the rooms are queried for a date picked (a building's row [name | rooms left | arrow]), and a room's roll call marks a student back late (the choice so labelled), sets the rest present, and is saved. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takesARoomsRollCall() {
        DormitorySingledOutAct rooms = openTile(login("zhangwei", "Teach2024"), "three", "宿舍点名", DormitorySingledOutAct.class);
        awaitShown(rooms, "男生宿舍楼");
        assertOnScreen(rooms.findViewById(R.id.allquery_btn));
        rooms.findViewById(R.id.allquery_btn).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && textIn(dialogRoot()).contains("选择日期"));
        clickInDialog("确定");
        // the query empties the rooms until its answer, which closes the loading dialog; no layout before it
        await(() -> !org.robolectric.util.ReflectionHelpers.<android.app.Dialog>getField(rooms, "loadingDialog").isShowing());
        awaitShown(rooms, "男生宿舍楼");
        // a building's row: its name, then how many rooms are left, then the arrow
        View building = rowOf(rooms, "男生宿舍楼");
        assertBeside(building.findViewById(R.id.tv_divition), building.findViewById(R.id.tv_status));
        assertBeside(building.findViewById(R.id.tv_status), building.findViewById(R.id.item_arrows));
        tapItem(rooms, R.id.gv_dormitory, "101");
        DormitoryRollCallDetailsAct room = nextParceled(rooms, DormitoryRollCallDetailsAct.class);
        awaitShown(room, "赵一");
        tapItem(room, R.id.grid, "孙三");
        android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // the card is titled with the student, over 未归 | 在寝 | 晚归 | 请假
        assertEquals("孙三", ((android.widget.TextView) choice.findViewById(R.id.tv_name2)).getText().toString());
        assertBeside(choice.findViewById(R.id.tv_late), choice.findViewById(R.id.tv_absence));
        assertBeside(choice.findViewById(R.id.tv_dangerous), choice.findViewById(R.id.tv_good));
        clickInDialog("晚归");
        // a student's row: avatar, bed and name, then the badge; 余下在寝 | 提交 under the students
        View student = rowOf(room, "孙三");
        assertBeside(student.findViewById(R.id.item_list_dormitory_avatar), student.findViewById(R.id.item_list_dormitory_bedAndName));
        assertBeside(student.findViewById(R.id.item_list_dormitory_bedAndName), student.findViewById(R.id.item_list_dormitory_status));
        assertBeside(room.findViewById(R.id.t13), room.findViewById(R.id.t14));
        assertTrue(room.findViewById(R.id.grid).getBottom() <= ((View) room.findViewById(R.id.t13).getParent()).getTop());
        room.findViewById(R.id.t13).performClick();
        awaitToast("点名成功", () -> room.findViewById(R.id.t14).performClick());
        tapItem(rooms, R.id.gv_dormitory, "101");
        DormitoryRollCallDetailsAct again = nextParceled(rooms, DormitoryRollCallDetailsAct.class);
        awaitShown(again, "晚归");
        assertTrue(shown(again).contains("在寝"));
    }
}
