/*
 * Exercises the open-class module through its tab screen and the screens it starts: browsing
 * approved classes, a class's detail reached from the list or by a scan, its evaluation and
 * lecture notes, the teacher's own list with apply, edit, resubmit and delete, and an admin
 * approving a pending class. Tab screens are launched directly with the tab index as the "id"
 * extra, so a test can reopen a list under the same login and check that a change persisted. The
 * phone-sized tests, drawn natively, also check layout: values beside labels, sections in order
 * and controls on screen.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.SubjectsAct;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open classes: browse, detail, scan, evaluation, notes, mine, apply, edit, resubmit, delete, review. */
public class OpenClassTest extends EduTestBase {
    /** A tab screen as the entry starts it, for a user who logs in first (null: the one logged in). */
    private <T extends android.app.Activity> T tab(String user, Class<T> type, int id) {
        // Null skips the login, so a list can be reopened under the session a flow has just used,
        // as after a submit.
        if (user != null) loginAs(user);
        // The id extra picks the tab, as the tests use it: 0 for approved classes, 1 for the
        // user's own, 2 for review tasks.
        return launch(type, new Intent().putExtra("id", id));
    }

    @Test
    public void aReviewerGetsTheReviewTab() {
        loginAs("admin");
        OpenClassEvaluationAndTeachingAct entry = launch(OpenClassEvaluationAndTeachingAct.class, module(OpenClassEvaluationAndTeachingAct.class));
        awaitShown(entry, "古诗词鉴赏"); // the tab pages exist once the role is known
        // For admin the third tab control is visible, and tapping it shows 一元一次方程, the pending
        // class that the approved list leaves out.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.text3).getVisibility());
        click(entry, R.id.text3);
        awaitShown(entry, "一元一次方程");
    }

    @Test
    public void closingTheScreenDestroysItsTabs() {
        loginAs("admin");
        // Built through a controller rather than launch, so the test can walk the lifecycle down
        // to destroy itself.
        org.robolectric.android.controller.ActivityController<OpenClassEvaluationAndTeachingAct> entry = org.robolectric.Robolectric.buildActivity(OpenClassEvaluationAndTeachingAct.class, module(OpenClassEvaluationAndTeachingAct.class)).setup();
        awaitShown(entry.get(), "古诗词鉴赏");
        // The screen's LocalActivityManager is read by reflection and asked for the child started
        // under id "0", the first tab's embedded activity; it is held so its state can be checked
        // after the parent is gone.
        android.app.Activity all = ReflectionHelpers.<android.app.LocalActivityManager>getField(entry.get(), "activityManager").getActivity("0");
        entry.get().finish();
        entry.pause().stop().destroy();
        // The child must end destroyed together with its parent.
        assertTrue(all.isDestroyed());
    }

    @Test
    public void browsesApprovedOpenClasses() {
        OpenClassAct all = tab("zhangwei", OpenClassAct.class, 0);
        awaitShown(all, "古诗词鉴赏");
        // 一元一次方程 is still pending, so the approved list must not show it.
        assertFalse(shown(all).contains("一元一次方程"));
    }

    /** The 公开课 tile's screen (全部, 我的, 扫一扫), from zhangwei's login. */
    private OpenClassEvaluationAndTeachingAct entry() {
        // Goes through the full login with a password and then the 公开课 tile, unlike tab, which
        // launches a tab screen directly.
        return openTile(login("zhangwei", "Teach2024"), "second", "公开课", OpenClassEvaluationAndTeachingAct.class);
    }

    private OpenClassDetailsAct approvedDetail() {
        OpenClassEvaluationAndTeachingAct entry = entry();
        awaitShown(entry, "古诗词鉴赏"); // the tab pages exist
        // The pageViews list is read by reflection. Index 0 is the 全部 page, searched on its own
        // because 古诗词鉴赏 also appears on 我的.
        View all = ReflectionHelpers.<java.util.List<View>>getField(entry, "pageViews").get(0); // the 全部 tab's page
        awaitShown(all, "古诗词鉴赏");
        tap(all, "古诗词鉴赏");
        OpenClassDetailsAct detail = next(entry, OpenClassDetailsAct.class);
        // The evaluate control turning visible marks the detail as loaded; callers click it
        // afterwards.
        await(() -> detail.findViewById(R.id.tv_evaluate).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** On a phone the class's values stand beside their labels; the edit control reads 编辑. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPastApprovedClassOffersEvaluationAndNotes() {
        OpenClassDetailsAct seen = approvedDetail();
        String detail = shown(seen);
        assertTrue(detail, detail.contains("以《静夜思》为例讲解意象") && detail.contains("张伟"));
        assertBeside(find(root(seen), "授课教师"), seen.findViewById(R.id.tv_teachername));
        assertBeside(find(root(seen), "状态"), seen.findViewById(R.id.tv_status));
        // With zhangwei logged in and 张伟 as the teacher, the apply control reads 编辑.
        assertEquals("编辑", ((TextView) seen.findViewById(R.id.tv_apply)).getText().toString());
        assertOnScreen(seen.findViewById(R.id.tv_evaluate));
    }

    @Test
    public void aScannedCodeOfThisSchoolOpensTheClass() {
        OpenClassEvaluationAndTeachingAct entry = entry();
        click(entry, R.id.saoyisao);
        // Without the camera permission, the first tap yields only this prompt; the expected text
        // shows its parts joined with a bar after each.
        assertEquals("提示|没相机权限，请到应用程序权限管理开启权限|去设置|取消|", shown(dialog()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(entry, R.id.saoyisao);
        ShadowActivity.IntentForResult scan = asked(entry, "xzd.xiaozhida.com.View.zxing.CaptureActivity");
        // The scanned contents are a query-style string of flag, code and school_id, and they must
        // open that class's detail.
        shadowOf(entry).receiveResult(scan.intent, 307, new Intent().putExtra("contents", "flag=openClass&code=OC0001&school_id=1001"));
        awaitShown(next(entry, OpenClassDetailsAct.class), "古诗词鉴赏");
    }

    /** On a phone the criteria come first, each score beside its name, then 总分 beside the total, 评语 over the comment, then the photos. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheEvaluationScoresAndComment() {
        OpenClassDetailsAct detail = approvedDetail();
        click(detail, R.id.tv_evaluate);
        OpenClassEvaluationAct evaluation = next(detail, OpenClassEvaluationAct.class);
        awaitShown(evaluation, "意象讲解清楚");
        // 92 is matched anywhere on the screen; the row check below ties 18 to 目标明确 itself.
        assertTrue(shown(evaluation).contains("92"));
        View criterion = rowOf(evaluation, "目标明确"); // its score beside it, in its own line
        assertBeside(criterion.findViewById(R.id.itemList_list_import), criterion.findViewById(R.id.itemevaluation_score));
        assertEquals("18", ((TextView) criterion.findViewById(R.id.itemevaluation_score)).getText().toString());
        View total = evaluation.findViewById(R.id.total_score);
        assertBeside(find(root(evaluation), "总分"), total);
        // The total sits in its own row, so the criteria list's bottom is compared with that row's
        // top: the list first, then 总分.
        assertTrue(evaluation.findViewById(R.id.evaluation_list_view).getBottom() <= ((View) total.getParent()).getTop());
        assertTrue(find(root(evaluation), "评语").getBottom() <= evaluation.findViewById(R.id.content).getTop());
        assertRowsOnScreen(evaluation.findViewById(R.id.attachment_grid)); // the photos, before they decode
    }

    @Test
    public void showsTheLectureNotes() {
        OpenClassDetailsAct detail = approvedDetail();
        click(detail, R.id.tv_lecture_notes);
        LectureNotesAct notes = next(detail, LectureNotesAct.class);
        GridView grid = notes.findViewById(R.id.open_class_lecture_notes_gv);
        // The test waits until the grid has an adapter holding exactly two notes, instead of
        // asserting once.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    /** On a phone a pending row shows its actions and its status beside the label 状态. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsMyOpenClassesWithActionsOnPendingOnes() {
        MyOpenClassAct mine = tab("zhangwei", MyOpenClassAct.class, 1);
        awaitShown(mine, "英语情景对话");
        assertTrue(shown(mine).contains("古诗词鉴赏"));
        View pending = rowOf(mine, "英语情景对话");
        // The pending row's delete icon must be visible.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.delete_img).getVisibility());
        assertBeside(find(pending, "状态"), pending.findViewById(R.id.status));
        // the search box beside 添加; one sort row 课程 | 时间 (it sorts by course)
        assertBeside(mine.findViewById(R.id.input_search_query), mine.findViewById(R.id.add_my_openclass));
        assertBeside(mine.findViewById(R.id.tab_sort_by_name), mine.findViewById(R.id.tab_sort_by_time));
        assertEquals("课程", ((TextView) mine.findViewById(R.id.tab_sort_by_name)).getText().toString());
    }

    /** On a phone each field stands beside its label, the course beside its 选择; the class picker's 其他 beside its box, over 确定. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliesForAnOpenClass() {
        MyOpenClassAct mine = tab("zhangwei", MyOpenClassAct.class, 1);
        awaitShown(mine, "英语情景对话");
        click(mine, R.id.add_my_openclass);
        OpenCourseApplicationAct form = next(mine, OpenCourseApplicationAct.class);
        assertBeside(find(root(form), "标题"), form.findViewById(R.id.et_opencourse_application_title));
        assertBeside(form.findViewById(R.id.tv_opencourse_application_coursename), form.findViewById(R.id.iv_opencourse_application_selectcourse));
        assertBeside(form.findViewById(R.id.tv_opencourse_application_begintime), form.findViewById(R.id.tv_opencourse_application_endtime));
        assertOnScreen(form.findViewById(R.id.tv_opencourse_application_submit));
        type(form, R.id.et_opencourse_application_title, "阅读课");
        // With a title but no summary, submitting must stop at a toast naming 简要内容, so that the
        // final submit is the first one to go through.
        awaitToast("简要内容", () -> click(form, R.id.tv_opencourse_application_submit));
        type(form, R.id.et_opencourse_application_summary, "整本书阅读指导");
        click(form, R.id.iv_opencourse_application_selectcourse);
        // The subject picker is opened from the form and answered back to it, the same pattern the
        // class picker follows below.
        SubjectsAct subjects = pick(form, SubjectsAct.class);
        awaitShown(subjects, "语文");
        tap(subjects, "语文");
        answer(subjects, form);
        click(form, R.id.tv_opencourse_application_date);
        // The date dialog and both period dialogs are confirmed with their preset values.
        tap(dialog(), "确定");
        click(form, R.id.tv_opencourse_application_periodmode);
        click(form, R.id.tv_opencourse_application_beginperiod);
        dialog().findViewById(R.id.positive_button).performClick();
        click(form, R.id.tv_opencourse_application_endperiod);
        dialog().findViewById(R.id.positive_button).performClick();
        click(form, R.id.iv_opencourse_application_selectclass);
        ApplyOpenClassSelectClassAct classes = pick(form, ApplyOpenClassSelectClassAct.class);
        // the classes, then 其他 beside its box, then 确定
        assertBeside(classes.findViewById(R.id.open_class_apply_address_tip_tv), classes.findViewById(R.id.open_class_apply_etv));
        assertEquals("输入其他班级", ((TextView) classes.findViewById(R.id.open_class_apply_etv)).getHint().toString());
        assertOnScreen(classes.findViewById(R.id.open_class_submit_btn));
        // The class list must end above the row that holds the 其他 box, which is reached through
        // the box's parent.
        assertTrue(classes.findViewById(R.id.open_class_apply_select_class_elv).getBottom() <= ((View) classes.findViewById(R.id.open_class_apply_etv).getParent()).getTop());
        type(classes, R.id.open_class_apply_etv, "七年级全体");
        click(classes, R.id.open_class_submit_btn);
        answer(classes, form);
        click(form, R.id.iv_opencourse_application_selectplace);
        ShadowActivity.IntentForResult place = asked(form, "xzd.xiaozhida.com.Activity.SchoolManage.Repair.SelectAddressAct");
        // The address picker's result is faked with type "1" and the free-text place 阶梯教室.
        shadowOf(form).receiveResult(place.intent, 3, new Intent().putExtra("type", "1").putExtra("other", "阶梯教室"));
        click(form, R.id.tv_opencourse_application_submit);
        // The form finishing is the sign that the submit went through; the 我的 tab is then reopened
        // under the same login to find 阅读课.
        await(form::isFinishing);
        MyOpenClassAct again = tab(null, MyOpenClassAct.class, 1);
        awaitShown(again, "阅读课");
    }

    private OpenCourseApplicationAct formFor(String title, int button) {
        MyOpenClassAct mine = tab("zhangwei", MyOpenClassAct.class, 1);
        awaitShown(mine, title);
        // The button id picks the row action: edit_img opens the form to modify the class,
        // send_img opens it to resubmit.
        rowOf(mine, title).findViewById(button).performClick();
        OpenCourseApplicationAct form = next(mine, OpenCourseApplicationAct.class);
        awaitShown(form, title);
        return form;
    }

    @Test
    public void editsAPendingOpenClass() {
        OpenCourseApplicationAct form = formFor("英语情景对话", R.id.edit_img);
        type(form, R.id.et_opencourse_application_title, "英语购物对话");
        click(form, R.id.tv_opencourse_application_date); // the day picked anew, its loaded times kept
        tap(dialog(), "确定");
        // Edits are saved through tv_modify_save, not through the submit control used for new
        // applications.
        click(form, R.id.tv_modify_save);
        await(form::isFinishing);
        awaitShown(tab(null, MyOpenClassAct.class, 1), "英语购物对话");
    }

    @Test
    public void resubmitsAnOpenClassAsANewApplication() {
        OpenCourseApplicationAct form = formFor("古诗词鉴赏", R.id.send_img);
        click(form, R.id.tv_opencourse_application_submit);
        await(form::isFinishing);
        MyOpenClassAct mine = tab(null, MyOpenClassAct.class, 1);
        // split with limit -1 keeps trailing empty pieces, so n occurrences always give n+1
        // pieces. A length of 3 therefore means 古诗词鉴赏 appears exactly twice: the original and the
        // new application.
        await(() -> shown(mine).split("古诗词鉴赏", -1).length == 3);
    }

    @Test
    public void deletesAPendingOpenClass() {
        MyOpenClassAct mine = tab("zhangwei", MyOpenClassAct.class, 1);
        awaitShown(mine, "英语情景对话");
        rowOf(mine, "英语情景对话").findViewById(R.id.delete_img).performClick();
        await(() -> !shown(mine).contains("英语情景对话")); // the delete's answer reloads the list
        MyOpenClassAct again = tab(null, MyOpenClassAct.class, 1);
        awaitShown(again, "古诗词鉴赏");
        // Reopening the list shows that the delete persisted, beyond the in-place reload.
        assertFalse(shown(again).contains("英语情景对话"));
    }

    @Test
    public void aReviewerApprovesAPendingClass() {
        TaskOpenClassAct tasks = tab("admin", TaskOpenClassAct.class, 2);
        awaitShown(tasks, "一元一次方程");
        tap(tasks, "一元一次方程");
        OpenClassDetailsAct detail = next(tasks, OpenClassDetailsAct.class);
        // The remark is typed before passing the class; once the detail finishes, the class must
        // appear in the approved tab under the same login.
        type(detail, R.id.et_authremark, "准备充分,同意");
        click(detail, R.id.tv_pass);
        await(detail::isFinishing);
        OpenClassAct all = tab(null, OpenClassAct.class, 0);
        awaitShown(all, "一元一次方程");
    }
}
