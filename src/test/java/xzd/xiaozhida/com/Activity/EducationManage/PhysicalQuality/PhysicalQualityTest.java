package xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Primary physical-fitness records: view a class's, edit and save them, batch-fill a field for chosen students. */
public class PhysicalQualityTest extends EduTestBase {
    private PhysicalQualityAct records() {
        SelectClassAct classes = openTile(login("chenjing", "Chen2024"), "second", "身体素质", SelectClassAct.class);
        awaitShown(classes, "一年级1班");
        tap(classes, "一年级1班");
        PhysicalQualityAct table = next(classes, PhysicalQualityAct.class);
        awaitShown(table, "吴六");
        return table;
    }

    private PhysicalFitnessEditorAct editor() {
        PhysicalQualityAct table = records();
        assertEquals("编辑", ((TextView) table.findViewById(R.id.submit)).getText().toString());
        click(table, R.id.submit);
        PhysicalFitnessEditorAct editor = next(table, PhysicalFitnessEditorAct.class);
        awaitShown(editor, "周五");
        return editor;
    }

    /** The class's records opened anew, as the class picker opens them. */
    private static PhysicalQualityAct again(PhysicalFitnessEditorAct editor) {
        return launch(PhysicalQualityAct.class, new android.content.Intent().putExtra("classModel", editor.getIntent().getSerializableExtra("classes")));
    }

    /** The fields' header stands over the rows, its list moving with theirs. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheClassRecordsByField() {
        PhysicalQualityAct records = records();
        String table = shown(records);
        assertTrue(table, table.contains("121") && table.contains("118") && table.contains("身高(cm)"));
        assertScrollsTogether(records, R.id.headerRecyclerView, R.id.chsc, R.id.recycler, R.id.student_name_tv);
    }

    /**
     * The header's list stands one row high over the rows, a blank column over the names, its first
     * cell over each row's cell of its column, as wide. Then, in a window narrower than the table (the names and
     * half its narrowest list), every row still holds all its cells, and scrolling one row moves
     * the header and the other rows with it: every first cell stays in one column.
     */
    public static void assertScrollsTogether(Activity screen, int headerList, int rowScroll, int rowList, int nameId) {
        View window = root(screen);
        RecyclerView header = screen.findViewById(headerList);
        List<View> rows = all(window, rowScroll);
        assertTrue("no rows", rows.size() > 1);
        int left = xOf(header.getChildAt(0)), narrowest = header.getWidth();
        for (View row : rows) {
            View name = ((View) row.getParent()).findViewById(nameId);
            ViewGroup cells = row.findViewById(rowList);
            assertTrue(name + " under the header", xOf(name) + name.getWidth() <= left && yOf(header) + header.getHeight() <= yOf(name) && cells.getChildCount() == header.getChildCount());
            for (int i = 0; i < cells.getChildCount(); i++) {
                View over = header.getChildAt(i), cell = cells.getChildAt(i);
                assertTrue(over + " not over " + cell, xOf(over) == xOf(cell) && over.getWidth() == cell.getWidth());
            }
            narrowest = Math.min(narrowest, cells.getWidth());
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(left + narrowest / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, left + narrowest / 2, 1280);
        int by = narrowest / 4;
        rows.get(0).scrollBy(by, 0);
        ShadowLooper.idleMainLooper();
        for (View row : rows) {
            RecyclerView list = row.findViewById(rowList);
            assertTrue(row.getParent() + " at " + xOf(list.getChildAt(0)), xOf(list.getChildAt(0)) == left - by && list.getChildCount() == list.getAdapter().getItemCount());
        }
        assertTrue("header at " + xOf(header.getChildAt(0)), xOf(header.getChildAt(0)) == left - by);
    }

    private static int xOf(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0];
    }

    private static int yOf(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /** The header stands over 周五's cells; types 周五's height and taps the word 异常 itself, beside its icon in the option's layout: its mark then shows strong, 正常's pale. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsAndSavesRecords() {
        PhysicalFitnessEditorAct editor = editor();
        assertScrollsTogether(editor, R.id.recyc_header, R.id.scrollView, R.id.field_list, R.id.std_name);
        View row = rowOf(editor, "周五");
        RecyclerView header = editor.findViewById(R.id.recyc_header), cells = row.findViewById(R.id.field_list);
        for (int i = 0; i < 2; i++) assertOver(header.getChildAt(i), cells.getChildAt(i));
        ((EditText) all(row, R.id.value).get(0)).setText("125");
        View vision = cells.getChildAt(1), option = vision.findViewById(R.id.type_two_layout);
        TextView abnormal = vision.findViewById(R.id.type_two);
        assertBeside(abnormal, vision.findViewById(R.id.type_two_icon));
        assertSame(option, vision.findViewById(R.id.type_two_icon).getParent());
        assertUncut(abnormal);
        tap(vision, "异常");
        double chosen = lightness(vision.findViewById(R.id.type_two_icon)), other = lightness(vision.findViewById(R.id.type_one_icon));
        assertTrue("chosen " + chosen + ", other " + other, chosen < 0.3 && other > 0.4 && other < 0.9);
        awaitToast("成功", () -> click(editor, R.id.tv_save));
        PhysicalQualityAct table = again(editor);
        awaitShown(table, "125");
        String saved = shown(rowOf(table, "周五"));
        assertTrue(saved, saved.contains("125|0|"));
    }

    /** The views stand one under another in this order, the last on screen. */
    public static void assertInOrder(Activity screen, int... ids) {
        for (int i = 1; i < ids.length; i++) {
            View above = screen.findViewById(ids[i - 1]), below = screen.findViewById(ids[i]);
            assertOnScreen(below);
            assertTrue(above + " not over " + below, yOf(above) + above.getHeight() <= yOf(below));
        }
    }

    /** A picker dialog: its 取消 beside its 确定 on an opaque card, under the see-through dim area that closes it. */
    public static void assertCardUnder(View close, View card, View cancel, View confirm) {
        assertBeside(cancel, confirm);
        assertTrue(card + " no card under " + close, close.getBackground() == null && ((ColorDrawable) card.getBackground()).getAlpha() == 255 && yOf(close) + close.getHeight() <= yOf(card));
    }

    /** The header cell stands over the cell: both on screen, at the same x and width, the header above. */
    private static void assertOver(View header, View cell) {
        assertOnScreen(cell);
        assertOnScreen(header);
        int[] at = new int[2], of = new int[2];
        header.getLocationOnScreen(at);
        cell.getLocationOnScreen(of);
        assertTrue(header + " not over " + cell, at[0] == of[0] && header.getWidth() == cell.getWidth() && at[1] + header.getHeight() <= of[1]);
    }

    /** The relative luminance of the middle of the view as drawn on white. */
    private static double lightness(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.WHITE);
        view.draw(new Canvas(drawn));
        return Color.luminance(drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    /** The student picker marks a tapped student with the tick, the others with the ring. The field picker's rows wrap their content (视力, the second, on screen beside its check); the field's name stands beside its box. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batchFillsAFieldForChosenStudents() {
        PhysicalFitnessEditorAct editor = editor();
        click(editor, R.id.menu);
        BatchFillInAct batch = next(editor, BatchFillInAct.class);
        click(batch, R.id.tv_add_student);
        XiaoXueSelectAtudentAct students = pick(batch, XiaoXueSelectAtudentAct.class);
        awaitShown(students, "吴六");
        assertBeside(students.findViewById(R.id.all_select), students.findViewById(R.id.reverse_select));
        assertInOrder(students, R.id.all_select, R.id.recyclerview, R.id.student_determine);
        View student = rowOf(students, "周五"); // the mark beside the whole "周五 1号"
        assertBeside(student.findViewById(R.id.student_image_view), student.findViewById(R.id.title));
        assertWhole(student.findViewById(R.id.title));
        tap(students, "周五");
        assertMark(rowOf(students, "周五"), R.id.student_image_view, R.mipmap.ic_path_43_3x);
        assertMark(rowOf(students, "吴六"), R.id.student_image_view, R.mipmap.ic_path_43);
        click(students, R.id.all_select);
        click(students, R.id.student_determine);
        answer(students, batch);
        click(batch, R.id.tv_add_field);
        Dialog fields = dialog("身高(cm)");
        assertCardUnder(fields.findViewById(R.id.layout_close_in_half_dlg), fields.findViewById(R.id.layout_extra_in_dlg), fields.findViewById(R.id.btn_cancel), fields.findViewById(R.id.btn_confirm));
        View second = ((RecyclerView) fields.findViewById(R.id.recyclerview_in_dlg_half_field_select)).getChildAt(1);
        assertBeside(find(second, "视力"), second.findViewById(R.id.field_check_view));
        tap(fields, "身高(cm)");
        fields.findViewById(R.id.btn_confirm).performClick();
        awaitShown(batch, "身高(cm)");
        EditText height = (EditText) all(batch.getWindow().getDecorView(), R.id.value).get(0);
        assertBeside(find(root(batch), "身高(cm)"), height);
        height.setText("130");
        assertInOrder(batch, R.id.tv_add_student, R.id.rv_students, R.id.tv_add_field, R.id.rv_fields, R.id.tv_fill);
        assertEquals("添加项目", ((TextView) batch.findViewById(R.id.tv_add_field)).getText().toString());
        click(batch, R.id.tv_fill);
        await(batch::isFinishing);
        PhysicalQualityAct table = again(editor);
        awaitShown(table, "130");
        assertTrue(shown(table).split("130", -1).length == 3);
    }
}
