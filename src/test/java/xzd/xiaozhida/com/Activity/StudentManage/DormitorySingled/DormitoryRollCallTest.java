package xzd.xiaozhida.com.Activity.StudentManage.DormitorySingled;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Mouble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DormitoryRollCallTest extends StudentTestBase {

    /** Taps the module's tile on the main screen's student page and starts what it opens. */
    private static Intent tile(Activity main, String module) {
        Activity page = ReflectionHelpers.<LocalActivityManager>getField(main, "activityManager").getActivity("three");
        for (View v : views(page, R.id.listView)) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((Mouble) list.getAdapter().getItem(i)).getModule_name().equals(module)) list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** D1, D2: from its tile, a room's roll call marks a student back late, sets the rest present, and is saved. */
    @Test
    public void takesARoomsRollCall() {
        DormitorySingledOutAct rooms = launch(DormitorySingledOutAct.class, tile(login("zhangwei", "Teach2024"), "宿舍点名"));
        awaitShown(rooms, "男生宿舍楼");
        tapItem(rooms, R.id.gv_dormitory, "101");
        DormitoryRollCallDetailsAct room = nextParceled(rooms, DormitoryRollCallDetailsAct.class);
        awaitShown(room, "赵一");
        tapItem(room, R.id.grid, "孙三");
        clickInDialog(R.id.tv_dangerous);
        room.findViewById(R.id.t13).performClick();
        room.findViewById(R.id.t14).performClick();
        awaitToast("点名成功");
        tapItem(rooms, R.id.gv_dormitory, "101");
        DormitoryRollCallDetailsAct again = nextParceled(rooms, DormitoryRollCallDetailsAct.class);
        awaitShown(again, "晚归");
        assertTrue(shown(again).contains("在寝"));
    }
}
