package xzd.xiaozhida.com.Activity.StudentManage.SelnoLin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuickRegistrationTest extends StudentTestBase {

    /** N1, N2, N3: an item's score for a picked student, with a photo attached, is refused without a score, then registered and listed in the records tab. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registersAScoreAndListsItInTheRecords() throws Exception {
        signIn("zhangwei", "Teach2024");
        RapidRegitrationAct items = launch(RapidRegitrationAct.class, module(RapidRegitrationAct.class));
        awaitShown(items, "拾金不昧");
        tapItem(items, R.id.assessment_listview, "拾金不昧");
        AssessmentAct register = nextParceled(items, AssessmentAct.class);
        awaitShown(register, "七年级");
        assertBeside(register.findViewById(R.id.tv_first), register.findViewById(R.id.tv_second)); // 考核 | 记录 in the bar's one row
        tapItem(register, R.id._add_grade_listView, "七年级");
        tapItem(register, R.id._add_class_listView, "2班", true);
        tapItem(register, R.id._add_student_listView, "1号", true);
        // 附件: a photo picked from the album stands as an 80 dp square beside the add cell
        File photo = File.createTempFile("evidence", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        AdapterView<?> attachments = register.findViewById(R.id._attachment_listView);
        attachments.getChildAt(0).findViewById(R.id.myimage).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && popupView().findViewById(R.id.textview_leave_in_show_pop_win) != null);
        popupView().findViewById(R.id.textview_leave_in_show_pop_win).performClick(); // 从相册选择
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> attachments.getCount() == 2);
        root(register);
        View add = attachments.getChildAt(0).findViewById(R.id.myimage), picked = attachments.getChildAt(1).findViewById(R.id.myimage);
        assertBeside(add, picked);
        assertEquals(160, picked.getWidth());
        assertEquals(160, picked.getHeight());
        assertEquals(160, add.getHeight()); // the add cell as large as a photo
        assertEquals(add.getBackground().getIntrinsicWidth(), add.getBackground().getIntrinsicHeight()); // its 添加 square, not stretched
        assertEquals("提交", ((android.widget.TextView) register.findViewById(R.id._add_goodonduty_submit)).getText().toString()); // not 添加, the add cell's word
        awaitToast("请选择分数", () -> register.findViewById(R.id._add_goodonduty_submit).performClick());
        tapItem(register, R.id._score_listView, "4分", true);
        awaitToast("提交成功", () -> register.findViewById(R.id._add_goodonduty_submit).performClick());
        register.findViewById(R.id.tv_second).performClick();
        awaitShown(register, "孙三");
    }
}
