package xzd.xiaozhida.com.Activity.StudentManage.ClassReview;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassRatingTest extends StudentTestBase {

    /** Runs at midday, so that the seed's task of "today-0" and the calendar's 今天 fall on one date, not on two sides of a midnight. */
    @org.junit.Before
    public void seedAtMidday() {
        atMidday();
        stopServer();
        startServer();
    }

    /** The rating items, from the login (past the photo editor an earlier step opened) and the 班级评比 tile. */
    private ComparisonChooseAct items() {
        ComparisonChooseAct items = openTile(loginAs("zhangwei"), "three", "班级评比", ComparisonChooseAct.class);
        awaitShown(items, "文明班级评比");
        await(() -> !views(items, R.id.date_grid).isEmpty());
        return items;
    }

    private ProjectSegmentListAct todaysTask() {
        ComparisonChooseAct items = items();
        tapItem(items, R.id.date_grid, "今天", true);
        views(items, R.id.desc_button).get(0).performClick();
        ProjectSegmentListAct task = nextParceled(items, ProjectSegmentListAct.class);
        awaitShown(task, "七年级2班");
        return task;
    }

    /** R1, R2: on a phone, an item's row reads [name | 说明 | arrow], the calendar's month row 上一年 上一月 month 下一月 下一年 over its days; an item's rules open from its info button. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsAnItemsRules() {
        ComparisonChooseAct items = items();
        assertBeside(views(items, R.id.btn_prev_month).get(0), views(items, R.id.month_title).get(0));
        assertBeside(views(items, R.id.month_title).get(0), views(items, R.id.btn_next_month).get(0));
        assertEquals(7, ((android.widget.GridView) views(items, R.id.date_grid).get(0)).getNumColumns());
        // an item's row: its name, 说明, then the fold arrow
        View item = rowOf(items, "文明班级评比");
        assertBeside(item.findViewById(R.id.name_text), item.findViewById(R.id.detailed_button));
        assertBeside(item.findViewById(R.id.detailed_button), item.findViewById(R.id.zhankai));
        views(items, R.id.detailed_button).get(0).performClick();
        ComparisonShowsAct rules = next(items, ComparisonShowsAct.class);
        assertTrue(shown(rules).contains("每天检查纪律"));
    }

    /** Each item's calendar shows, and moves on from, its own month, not the month of the item opened between. */
    @Test
    public void movesAnItemsCalendarFromItsOwnMonth() {
        ComparisonChooseAct items = items();
        views(items, R.id.btn_next_month).get(0).performClick();
        tapItem(items, R.id.el_category_list, "卫生评比");
        await(() -> shown(items).contains("一年级") && !views(items, R.id.date_grid).isEmpty());
        tapItem(items, R.id.el_category_list, "文明班级评比");
        await(() -> !shown(items).contains("一年级") && !views(items, R.id.date_grid).isEmpty());
        java.util.function.IntFunction<String> monthsOn = n -> java.time.YearMonth.now().plusMonths(n).getYear() + "年" + java.time.YearMonth.now().plusMonths(n).getMonthValue() + "月";
        assertEquals(monthsOn.apply(1), ((TextView) views(items, R.id.month_title).get(0)).getText().toString());
        views(items, R.id.btn_next_month).get(0).performClick();
        await(() -> monthsOn.apply(2).contentEquals(((TextView) views(items, R.id.month_title).get(0)).getText()));
    }

    /** Types keys into the row's score box as a user does, the screen settling before each key. */
    private static void typeKeys(View row, boolean overwrite, String... keys) {
        android.widget.EditText box = row.findViewById(R.id.edit_text);
        if (overwrite) box.selectAll();
        for (String key : keys) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            box.getText().replace(box.getSelectionStart(), box.getSelectionEnd(), key);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * R3, R4, R6: today's task is refused empty; on a phone, a score typed key by key, then one typed over 一键满分's,
     * and a late student picked for 迟到, are what the class's total, the task's list (the class's line with its mark
     * beside it) and the store get; the task is submitted.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scoresAClassAndSubmitsTheTask() {
        ProjectSegmentListAct task = todaysTask();
        awaitToast("请填写评比分数", () -> task.findViewById(R.id.submit).performClick());
        tapItem(task, R.id.class_list, "七年级2班");
        ComparisonOperationsAct scores = nextParceled(task, ComparisonOperationsAct.class);
        awaitShown(scores, "两操");
        typeKeys(rowOf(scores, "纪律"), false, "1", "0");
        assertEquals("得15分", ((TextView) scores.findViewById(R.id.score)).getText().toString());
        scores.findViewById(R.id.auto_score).performClick();
        typeKeys(rowOf(scores, "纪律"), true, "8");
        assertEquals("得18分", ((TextView) scores.findViewById(R.id.score)).getText().toString());
        // a late student, picked under 已选N人 with 确定 at the bottom, costs 迟到 a point
        tap(scores, "选择对象");
        SelectStudentAct late = nextParceled(scores, SelectStudentAct.class);
        awaitShown(late, "孙三");
        tapItem(late, R.id.student_grid, "孙三");
        assertTrue(shown(late).contains("(已选1人)  孙三"));
        assertTrue(late.findViewById(R.id.text2).getBottom() <= late.findViewById(R.id.student_grid).getTop());
        assertOnScreen(late.findViewById(R.id.t12));
        assertTrue(late.findViewById(R.id.student_grid).getBottom() <= late.findViewById(R.id.t12).getTop());
        late.findViewById(R.id.t12).performClick();
        shadowOf(scores).receiveResult(shadowOf(scores).getNextStartedActivityForResult().intent, shadowOf(late).getResultCode(), shadowOf(late).getResultIntent());
        await(() -> "得17分".contentEquals(((TextView) scores.findViewById(R.id.score)).getText()));
        scores.findViewById(R.id.submit).performClick();
        shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivityForResult().intent, shadowOf(scores).getResultCode(), shadowOf(scores).getResultIntent());
        assertTrue(shown(task).contains("七年级2班  8  4"));
        View rated = rowOf(task, "七年级2班");
        assertBeside(rated.findViewById(R.id.class_name), rated.findViewById(R.id.score_layout));
        task.findViewById(R.id.submit).performClick();
        await(task::isFinishing);
        String again = shown(todaysTask());
        assertTrue(again, again.contains("七年级2班  8  4") && again.contains("评比了 七年级2班"));
    }

    /** R4: a late student picked for 迟到 costs it a point, and taking him off again gives the point back; the unscored 纪律 row shows no score throughout. */
    @Test
    public void givesBackThePointOfARemovedLateStudent() {
        ProjectSegmentListAct task = todaysTask();
        tapItem(task, R.id.class_list, "七年级2班");
        ComparisonOperationsAct scores = nextParceled(task, ComparisonOperationsAct.class);
        awaitShown(scores, "两操");
        assertEquals("得  分", ((TextView) rowOf(scores, "纪律").findViewById(R.id.text_score)).getText().toString());
        tap(scores, "选择对象");
        SelectStudentAct late = nextParceled(scores, SelectStudentAct.class);
        awaitShown(late, "孙三");
        tapItem(late, R.id.student_grid, "孙三");
        late.findViewById(R.id.t12).performClick();
        shadowOf(scores).receiveResult(shadowOf(scores).getNextStartedActivityForResult().intent, shadowOf(late).getResultCode(), shadowOf(late).getResultIntent());
        await(() -> "得4分".contentEquals(((TextView) scores.findViewById(R.id.score)).getText()));
        assertEquals("得  分", ((TextView) rowOf(scores, "纪律").findViewById(R.id.text_score)).getText().toString());
        View chip = find(root(scores), "孙三");
        // the scores that the row's redraw posts arrive before the user's tap
        shadowOf(Looper.getMainLooper()).idle();
        chip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("得5分", ((TextView) rowOf(scores, "迟到").findViewById(R.id.text_score)).getText().toString());
        assertEquals("得5分", ((TextView) scores.findViewById(R.id.score)).getText().toString());
    }

    /**
     * R5: on a phone, the class's name comes first and its buttons, each worded, last; an evidence photo is uploaded
     * from its add-photo button, and once the task is submitted it shows as the picture itself when the class is opened again.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachesAnEvidencePhoto() throws Exception {
        ProjectSegmentListAct task = todaysTask();
        // the column header row stands over the class rows, 提交 at the bottom; 返回 only in the bar
        assertEquals(View.GONE, task.findViewById(R.id.back).getVisibility());
        assertRowsOnScreen(task.findViewById(R.id.class_list));
        assertTrue(((View) task.findViewById(R.id.detail_tab).getParent()).getBottom() <= task.findViewById(R.id.class_list).getTop());
        assertOnScreen(task.findViewById(R.id.submit));
        // the class column sorts 七年级2班 first; the class tapped then is the one opened
        ((android.widget.AdapterView<?>) task.findViewById(R.id.detail_tab)).performItemClick(null, 0, 0);
        tapItem(task, R.id.class_list, "七年级1班");
        ComparisonOperationsAct scores = nextParceled(task, ComparisonOperationsAct.class);
        awaitShown(scores, "两操");
        String screen = shown(scores.findViewById(R.id.class_name).getParent());
        assertTrue(screen, screen.startsWith("七年级1班") && screen.endsWith("|上一个班级|下一个班级|一键满分|确定|提交|"));
        assertEquals("备注", ((android.widget.EditText) scores.findViewById(R.id.instructions_edit)).getHint().toString());
        View item = rowOf(scores, "纪律");
        assertBeside(item.findViewById(R.id.text_title), item.findViewById(R.id.text_score));
        assertTrue(((View) item.findViewById(R.id.text_title).getParent()).getBottom() <= item.findViewById(R.id.edit_text).getTop());
        assertOnScreen(scores.findViewById(R.id.photo));
        scores.findViewById(R.id.photo).performClick();
        pickPhoto(scores);
        await(() -> ((android.widget.AdapterView<?>) scores.findViewById(R.id.image_grid)).getCount() > 0);
        // the photo stays with its class over a move to the class before and back
        scores.findViewById(R.id.back).performClick();
        scores.findViewById(R.id.next).performClick();
        assertTrue(((TextView) scores.findViewById(R.id.class_name)).getText().toString().startsWith("七年级1班"));
        assertEquals(1, ((android.widget.AdapterView<?>) scores.findViewById(R.id.image_grid)).getCount());
        assertOnScreen(scores.findViewById(R.id.submit));
        scores.findViewById(R.id.auto_score).performClick();
        scores.findViewById(R.id.submit).performClick();
        shadowOf(task).receiveResult(shadowOf(task).getNextStartedActivityForResult().intent, shadowOf(scores).getResultCode(), shadowOf(scores).getResultIntent());
        task.findViewById(R.id.submit).performClick();
        await(task::isFinishing);
        ProjectSegmentListAct again = todaysTask();
        tapItem(again, R.id.class_list, "七年级1班");
        ComparisonOperationsAct reopened = nextParceled(again, ComparisonOperationsAct.class);
        android.widget.GridView photos = reopened.findViewById(R.id.image_grid);
        await(() -> {
            root(reopened);
            if (photos.getChildCount() == 0) return false;
            android.graphics.drawable.Drawable shown = ((android.widget.ImageView) photos.getChildAt(0).findViewById(R.id.iv_thumbnail)).getDrawable();
            // the picked picture's own 40x30, not the placeholder
            return shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth() == 40
                    && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getHeight() == 30;
        });
        assertOnScreen(photos.getChildAt(0).findViewById(R.id.iv_thumbnail));
    }
}
