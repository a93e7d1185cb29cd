/*
 * Tests the class cadre screens for class 101 (七年级1班): appointing a student to a vacant post,
 * changing a cadre's status, and removing a cadre. Each test starts from posts(), which signs in
 * and opens the post list. It then drives the screens that follow through their views and checks
 * toasts, the side-by-side layout of rows, and what a fresh launch of the list shows afterwards.
 * row() finds a post by its title so that the appointee or vacancy text beside it can be checked.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClassCadreTest extends StudentTestBase {

    /**
     * Waits until 赵一 is shown, so the posts are loaded before any row is looked up; calling it
     * again after a change gives a fresh list that shows what was saved.
     */
    private ClassManagementAct posts() {
        signIn("zhangwei", "Teach2024");
        ClassManagementAct posts = launch(ClassManagementAct.class, module(ClassManagementAct.class, "classid", "101", "class_name", "七年级1班"));
        awaitShown(posts, "赵一");
        return posts;
    }

    private static View row(ClassManagementAct posts, String job) {
        // Returns the parent of the first post container whose text contains the job, so the row's
        // whole text, including the appointee or 尚未任命, can be read.
        for (View v : views(posts, R.id.position_item_container)) if (shownIn(v).contains(job)) return (View) v.getParent();
        throw new AssertionError("no post " + job);
    }

    /**
     * C1, C2: on a phone, a cadre reads [name(status) | 编辑 | 删除]; a student is searched and picked for a vacant post
     * (each pick row [photo | name | mark]), appointed, and the post then names her.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appointsAStudentToAVacantPost() {
        ClassManagementAct posts = posts();
        assertOnScreen(posts.findViewById(R.id.job_class_list));
        View edit = views(posts.getWindow().getDecorView(), R.id.student_edit).get(0);
        assertBeside(((View) edit.getParent()).findViewById(R.id.name), edit);
        assertBeside(edit, ((View) edit.getParent()).findViewById(R.id.student_delete));
        assertTrue(shownIn(row(posts, "学习委员")).contains("尚未任命"));
        views(row(posts, "学习委员"), R.id.position_item_container).get(0).performClick();
        assertBeside(posts.findViewById(R.id.classmanagement_peoples), posts.findViewById(R.id.classmanagement_vacancy));
        assertBeside(posts.findViewById(R.id.classmanagement_vacancy), posts.findViewById(R.id.classmanagement_student));
        AddPositionAct add = next(posts, AddPositionAct.class);
        assertBeside(find(root(add), "职务类型"), add.findViewById(R.id.job_type));
        assertBeside(find(root(add), "任命学生"), add.findViewById(R.id.select_tv));
        // Submitting before any student is picked must be refused with this toast.
        awaitToast("请选择", () -> add.findViewById(R.id.submit_tv).performClick());
        add.findViewById(R.id.select_tv).performClick();
        SelectStudentAct pick = nextParceled(add, SelectStudentAct.class);
        awaitShown(pick, "钱二");
        // a search for one name and then for another finds the other among the whole class
        type(pick, R.id.search_layout, "赵");
        type(pick, R.id.search_layout, "钱");
        awaitShown(pick, "钱二");
        tapItem(pick, R.id.userManager_lv, "钱二");
        View row = rowOf(pick, "钱二");
        assertBeside(row.findViewById(R.id.std_photo), row.findViewById(R.id.student_name));
        assertBeside(row.findViewById(R.id.student_name), row.findViewById(R.id.status_view));
        assertBeside(pick.findViewById(R.id.userManager_lv), pick.findViewById(R.id.sb_sidebar));
        assertBeside(pick.findViewById(R.id.sever_see), pick.findViewById(R.id.sever_confirm));
        pick.findViewById(R.id.sever_confirm).performClick();
        // Confirming the pick returns to the appointment screen, which must then name the picked
        // student before it is submitted.
        awaitShown(add, "钱二");
        awaitToast("任命成功", () -> add.findViewById(R.id.submit_tv).performClick());
        ClassManagementAct again = posts();
        assertTrue(shownIn(row(again, "学习委员")).contains("钱二"));
    }

    /** C3: a cadre is set to 离职; saving the unchanged status is refused first. */
    @Test
    public void setsACadreToLeft() {
        ClassManagementAct posts = posts();
        views(posts, R.id.student_edit).get(0).performClick();
        StateEditAct edit = next(posts, StateEditAct.class);
        // The spinner is not yet touched, so saving must be refused; picking index 1 afterwards is
        // what makes the row read (离职).
        awaitToast("当前暂未修改状态!", () -> edit.findViewById(R.id.saveButton).performClick());
        ((Spinner) edit.findViewById(R.id.statusSpinner)).setSelection(1);
        shown(edit);
        edit.findViewById(R.id.saveButton).performClick();
        // The edit screen finishing marks the save as done; only then is a fresh list opened to
        // read the new status.
        await(edit::isFinishing);
        assertTrue(shownIn(row(posts(), "班长")).contains("(离职)"));
    }

    /** C4: a cadre is removed and the posts reload without her. */
    @Test
    public void removesACadre() {
        ClassManagementAct posts = posts();
        // The first delete button belongs to 赵一's row, which the later checks rely on.
        awaitToast("删除成功", () -> views(posts, R.id.student_delete).get(0).performClick());
        // The list reloads after the delete, so this waits for 赵一 to disappear before checking the
        // 班长 row.
        await(() -> !shown(posts).contains("赵一"));
        assertFalse(shownIn(row(posts, "班长")).contains("赵一"));
    }
}
