/*
 * Shows a picker dialog over three statuses in a Robolectric activity, taps two grid cells,
 * confirms, and then checks what the listener received, the earlier cell's flag and whether the
 * dialog closed.
 */
package app.dialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A picker gives back the one entry last tapped, and closes. */
@RunWith(RobolectricTestRunner.class)
public class StatusPickerDialogTest {

    @Test
    public void givesBackTheLastTappedStatusOnly() {
        List<Status> statuses = new ArrayList<>();
        for (String text : new String[]{"出勤", "请假", "旷课"}) {
            Status status = new Status();
            // Id and text are the same string, so the assertion on text also pins which entry came
            // back.
            status.setId(text);
            status.setText(text);
            statuses.add(status);
        }
        StatusPickerDialog dialog = new StatusPickerDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(), statuses);
        // A one-element array lets the lambda store the result, since a lambda cannot assign a
        // local.
        Status[] picked = new Status[1];
        dialog.setListener(status -> picked[0] = status);
        dialog.show();
        MyGridView grid = dialog.findViewById(R.id.grid_view);
        // Position 2 is tapped, then position 1: the later tap must replace the earlier one,
        // leaving entry 2 unselected.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.status_confirm).performClick();
        // Runs queued main-looper work so the callback and dismiss have happened before the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertEquals("请假", picked[0].getText());
        assertFalse(statuses.get(2).isSelect());
        assertFalse(dialog.isShowing());
    }
}
