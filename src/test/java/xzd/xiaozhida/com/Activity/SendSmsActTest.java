/*
 * Opens the message screen for one recipient and checks three things: it pre-fills the contact
 * name, it refuses to send while the content is empty, and once content is typed it stores a row
 * whose content, info_type and recipient id match the inputs. A second test runs the screen from
 * setup to destroy and checks that its broadcast receiver is no longer registered with the
 * application.
 */
package xzd.xiaozhida.com.Activity;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A text or SMS to one colleague, as the campus directory's contact menu opens it (job 39). */
public class SendSmsActTest extends ShellTestBase {

    @Test
    public void sendsATextToTheColleague() {
        login("zhangwei", "Teach2024");
        SendSmsAct send = launch(SendSmsAct.class, new Intent().putExtra("type", "xytxl")
                .putExtra("teacher_id", "303").putExtra("teacher_name", "李明").putExtra("content", ""));
        assertEquals("李明", ((android.widget.EditText) send.findViewById(R.id.contact_edit)).getText().toString());
        type(send, R.id.msg_title_edit, "教研安排");
        send.findViewById(R.id.send_btn).performClick();
        // The title alone is not enough: with the content still empty, the send is refused with
        // this toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        type(send, R.id.msg_content_edit, "明天上午第二节课后到会议室。");
        // After clicking the SMS box and then the text box, the stored row is expected to carry
        // info_type "text".
        send.findViewById(R.id.sms_checkbox).performClick();
        send.findViewById(R.id.text_checkbox).performClick();
        send.findViewById(R.id.send_btn).performClick();
        // Sending finishes asynchronously, so the test polls for the success toast before reading
        // the stored rows.
        await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> sent = rows("fsi_messages");
        // The newest message is taken to be the last row of the table.
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals("明天上午第二节课后到会议室。", last.get("content").getAsString());
        assertEquals("text", last.get("info_type").getAsString());
        assertEquals("303", last.get("recv_user_id").getAsString());
    }

    @Test
    public void closedScreenStopsWatchingTheNetwork() {
        ActivityController<SendSmsAct> send = Robolectric.buildActivity(SendSmsAct.class, new Intent().putExtra("type", "xytxl")).setup();
        // The receiver is read while the screen is alive, so the same object can be looked for
        // after destroy.
        BroadcastReceiver receiver = send.get().receiver;
        send.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == receiver));
    }
}
