/*
 * Drives the print request screens against the test server. It covers listing requests for a
 * teacher and for a manager, applying on paper or online with an attached file, editing, deleting
 * and applying again, and choosing a department after recreation. Tests share server state only
 * within themselves: a submit changes what a later launch of the list shows, and the newest
 * request is listed first. Tests marked with the phone qualifier and native graphics lay views out
 * for real, so the beside and on-screen checks measure actual positions.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Print;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FileInfo;
import xzd.xiaozhida.com.bean.Print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintTest extends SchoolTestBase {
    /** The first row of the first tab, opened as a tap does. */
    private static SeePrintAct openFirst(PrintAct list) {
        // The list fills asynchronously from the server, so row 0 exists only once the view is
        // found and its adapter holds at least one item.
        await(() -> list.findViewById(R.id.swipe_target) != null && ((ListView) list.findViewById(R.id.swipe_target)).getAdapter().getCount() > 0);
        ListView rows = list.findViewById(R.id.swipe_target);
        // No row view is passed, only position 0 and id 0, so the list's listener must find the
        // request by its position.
        rows.performItemClick(null, 0, 0);
        return next(list, SeePrintAct.class);
    }

    /**
     * A pending request with id 1, matching the teacher's own request on the server. Edit, delete
     * and apply-again therefore act on that record.
     */
    private static Print pending() {
        Print p = new Print();
        p.setPrint_manage_id("1");
        p.setSubmit_teacher_id("301");
        p.setSubmit_person("张伟");
        p.setFile_type("试卷");
        p.setPriority("紧急");
        p.setApplicable_object("七年级1班");
        p.setPage_number("4");
        p.setPrint_count("45");
        p.setRemark("双面印刷");
        p.setFile_submission("10");
        p.setStatus("未受理");
        p.setExpect_take_time("2031-01-01 12:00");
        p.setATTACHMENT_File(new java.util.ArrayList<>());
        return p;
    }

    /**
     * The type extra is "0" for a new application, "1" to edit the given request and "2" to apply
     * again from it. The is_manager extra of "0" opens the form as a non-manager.
     */
    private static ApplyPrintAct form(String type, Print print) {
        Intent intent = new Intent().putExtra("type", type).putExtra("is_manager", "0");
        if (print != null) intent.putExtra("print", print);
        ApplyPrintAct form = launch(ApplyPrintAct.class, intent);
        // Both spinners are filled from server lists. Reading or setting a selection before they
        // hold items would find nothing to select.
        await(() -> ((Spinner) form.findViewById(R.id.fileType)).getCount() > 0 && ((Spinner) form.findViewById(R.id.letterPriority)).getCount() > 0);
        return form;
    }

    @Test
    public void listsOnlyMyRequestsAndOpensOne() {
        loginAs("zhangwei");
        PrintAct list = launch(PrintAct.class, module(PrintAct.class));
        awaitShown(list, "试卷");
        // Requests submitted by other teachers must not appear in this teacher's list.
        assertFalse(shown(list).contains("李明"));
        awaitShown(openFirst(list), "双面印刷");
    }

    /** On a phone each request's status stands beside its label 状态. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theManagerSeesEveryRequest() {
        loginAs("admin");
        PrintAct list = launch(PrintAct.class, module(PrintAct.class));
        // The manager's list includes another teacher's request, which this teacher's list never
        // shows.
        awaitShown(list, "申请人:李明");
        View request = row(list, "申请人:李明");
        assertBeside(withText(request, "状态:"), request.findViewById(R.id.tv_status));
        // the tabs in page order in one row, the apply button on screen
        assertBeside(list.findViewById(R.id.id_one), list.findViewById(R.id.id_two));
        assertBeside(list.findViewById(R.id.id_two), list.findViewById(R.id.id_three));
        assertOnScreen(list.findViewById(R.id.id_submit));
        // a search for 张伟 lists and opens 张伟's request, not the first of all
        type(list, R.id.id_list_search, "张伟");
        ((TextView) list.findViewById(R.id.id_list_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        awaitShown(openFirst(list), "双面印刷");
    }

    /** On a phone each field stands beside its label, and 提交 can be reached. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliesForPrintingOnPaper() {
        loginAs("zhangwei");
        ApplyPrintAct form = form("0", null);
        assertBeside(withText(root(form), "适用对象"), form.findViewById(R.id.applicableObject));
        assertBeside(withText(root(form), "印刷数量"), form.findViewById(R.id.letterPrintCount));
        assertOnScreen(form.findViewById(R.id.submit));
        // 加附件 opens a sheet on its own white card: 文件, 图片, then 取消
        form.findViewById(R.id.add).performClick();
        // The sheet is a PopupWindow; Robolectric keeps the latest one shown, so its content view
        // can be inspected.
        View sheet = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Exactly three texts, in this order, and nothing else on the sheet.
        assertEquals("文件|图片|取消|", shown(sheet));
        // 0xFFEEEEEE is an opaque light grey fill on the sheet itself.
        assertEquals(0xFFEEEEEE, ((android.graphics.drawable.ColorDrawable) sheet.getBackground()).getColor());
        sheet.findViewById(R.id.popup_cancel).performClick();
        type(form, R.id.letterPageCount, "6");
        type(form, R.id.letterPrintCount, "50");
        type(form, R.id.remark, "单面");
        ((RadioButton) form.findViewById(R.id.typePaper)).setChecked(true);
        // Without a chosen 适用对象 the submit stops at a toast, so the form stays open.
        awaitToast("请选择适用对象", () -> form.findViewById(R.id.submit).performClick());
        // The target group arrives as a local broadcast carrying the extra use, on the same action
        // that the department picker sends. sendBroadcastSync delivers it before the next click.
        LocalBroadcastManager.getInstance(form).sendBroadcastSync(new Intent("com.abc.module.printing.ADDUSE").putExtra("use", "七年级2班"));
        form.findViewById(R.id.submit).performClick();
        awaitClosed(form);
        // The new request is listed first, so the first row's detail shows the group just chosen.
        awaitShown(openFirst(launch(PrintAct.class, module(PrintAct.class))), "七年级2班");
    }

    /** Recreated (turned), 适用对象 still hands on the department tapped on its second tab. */
    @Test
    public void choosesADepartmentAfterTheScreenTurns() {
        loginAs("zhangwei");
        // setup runs the activity to resumed. recreate then destroys and rebuilds it, as a screen
        // rotation does.
        org.robolectric.android.controller.ActivityController<AddUseAct> use = org.robolectric.Robolectric.buildActivity(AddUseAct.class, new Intent()).setup();
        use.recreate();
        List<String> chosen = new ArrayList<>();
        // The receiver is registered on the application context, so it outlives the recreated
        // activity.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                chosen.add(intent.getStringExtra("use"));
            }
        }, new android.content.IntentFilter("com.abc.module.printing.ADDUSE"));
        use.get().findViewById(R.id.id_two).performClick();
        awaitShown(use.get(), "数学组");
        tapRow(use.get(), "数学组");
        use.get().findViewById(R.id.id_submit).performClick();
        // Waits for delivery rather than assuming the broadcast arrives during the click.
        await(() -> !chosen.isEmpty());
        // Exactly one choice is broadcast: the department tapped on the second tab.
        assertEquals(List.of("数学组"), chosen);
    }

    @Test
    public void editsThenDeletesMyPendingRequest() {
        loginAs("zhangwei");
        ApplyPrintAct form = form("1", pending());
        // In edit mode the editSee button reads 保存 instead of opening a preview.
        assertEquals("保存", ((TextView) form.findViewById(R.id.editSee)).getText().toString());
        type(form, R.id.letterPrintCount, "60");
        form.findViewById(R.id.editSee).performClick();
        awaitClosed(form);
        ApplyPrintAct again = form("1", pending());
        again.findViewById(R.id.delete).performClick();
        awaitClosed(again);
        PrintAct list = launch(PrintAct.class, module(PrintAct.class));
        // After the delete this teacher has no requests left, so the empty placeholder appears and
        // no row carries an applicant label.
        awaitShown(list, "暂无申请");
        assertTrue(!shown(list).contains("申请人"));
    }

    @Test
    public void editShowsTheRequestsOwnFileTypeAndPriority() {
        loginAs("zhangwei");
        Print handout = pending();
        handout.setFile_type("讲义");
        handout.setPriority("普通");
        ApplyPrintAct form = form("1", handout);
        assertEquals("讲义", ((Spinner) form.findViewById(R.id.fileType)).getSelectedItem());
        // 普通 sits at position 1 of the priority spinner. The selection must follow the request's
        // own values, not the spinner's defaults.
        assertEquals(1, ((Spinner) form.findViewById(R.id.letterPriority)).getSelectedItemPosition());
    }

    /** The edit screen of my first listed request, opened from its detail as a tap does. */
    private static ApplyPrintAct editFirst() {
        // Goes through the list, the detail and its edit button, so the form receives the request
        // as the app passes it rather than the pending() copy.
        SeePrintAct seen = openFirst(launch(PrintAct.class, module(PrintAct.class)));
        seen.findViewById(R.id.btn_print_edit).performClick();
        ApplyPrintAct form = next(seen, ApplyPrintAct.class);
        await(() -> ((Spinner) form.findViewById(R.id.fileType)).getCount() > 0 && ((Spinner) form.findViewById(R.id.letterPriority)).getCount() > 0);
        return form;
    }

    /** On a phone a listed file's name stands beside its 删除. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsTheSubmissionModeOfMyRequest() throws Exception {
        loginAs("zhangwei");
        ApplyPrintAct form = editFirst();
        // The teacher's listed request was submitted on paper. Switching it to email, saving, and
        // opening it again must keep the email choice.
        assertTrue(((RadioButton) form.findViewById(R.id.typePaper)).isChecked());
        ((RadioButton) form.findViewById(R.id.typeEmail)).setChecked(true);
        form.findViewById(R.id.editSee).performClick();
        awaitClosed(form);
        assertTrue(((RadioButton) editFirst().findViewById(R.id.typeEmail)).isChecked());
        // a request applied 在线 with a file (加附件 › 文件): its edit form fetches the stored file and lists it, and 保存 keeps it
        File exam = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exam.pdf");
        Files.write(exam.toPath(), "试卷".getBytes());
        FileInfo picked = new FileInfo();
        picked.setFile_name(exam.getName());
        picked.setFile_path(exam.getPath());
        ApplyPrintAct online = form("0", null);
        ((RadioButton) online.findViewById(R.id.typeOnline)).setChecked(true);
        online.findViewById(R.id.add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_file).performClick();
        // Answers the file picker that the 文件 button started, with result code 2 and a one-item
        // FileInfo list in the extra named file.
        shadowOf(online).receiveResult(shadowOf(online).getNextStartedActivityForResult().intent, 2, new Intent().putExtra("file", new ArrayList<>(List.of(picked))));
        type(online, R.id.letterPageCount, "6");
        type(online, R.id.letterPrintCount, "50");
        type(online, R.id.remark, "单面");
        LocalBroadcastManager.getInstance(online).sendBroadcastSync(new Intent("com.abc.module.printing.ADDUSE").putExtra("use", "七年级2班"));
        online.findViewById(R.id.submit).performClick();
        awaitClosed(online);
        // The online request just submitted is now listed first, so editFirst opens it.
        ApplyPrintAct edit = editFirst();
        awaitShown(edit, "exam.pdf");
        View listed = withText(root(edit), "exam.pdf");
        // The 删除 control is looked up in the file name's own row, so the check pairs the name with
        // its own delete.
        assertBeside(listed, ((View) listed.getParent()).findViewById(R.id.delete));
        type(edit, R.id.letterPrintCount, "60");
        edit.findViewById(R.id.editSee).performClick();
        awaitClosed(edit);
        SeePrintAct seen = openFirst(launch(PrintAct.class, module(PrintAct.class)));
        awaitShown(seen, "份数：60");
        // The saved edit keeps the file: the detail shows its address under the server's /print/
        // path.
        assertTrue(shown(seen).contains(server.baseUrl() + "/print/exam.pdf"));
    }

    @Test
    public void appliesAgainFromAnOldRequest() {
        loginAs("zhangwei");
        ApplyPrintAct form = form("2", pending());
        form.findViewById(R.id.submit).performClick();
        awaitClosed(form);
        PrintAct list = launch(PrintAct.class, module(PrintAct.class));
        // Splitting with limit -1 yields one more piece than there are matches. For example,
        // "A七年级1班B七年级1班" splits into three pieces, so a count above 2 means the class or applicant
        // label appears twice: the old request and its copy.
        await(() -> shown(list).split("七年级1班", -1).length > 2 || shown(list).split("申请人:张伟", -1).length > 2);
        // The copy starts out as 未受理.
        assertTrue(shown(list).contains("未受理"));
    }
}
