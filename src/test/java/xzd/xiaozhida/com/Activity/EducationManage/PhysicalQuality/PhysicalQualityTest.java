package xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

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
        click(table, R.id.submit);
        PhysicalFitnessEditorAct editor = next(table, PhysicalFitnessEditorAct.class);
        awaitShown(editor, "周五");
        return editor;
    }

    /** The class's records opened anew, as the class picker opens them. */
    private static PhysicalQualityAct again(PhysicalFitnessEditorAct editor) {
        return launch(PhysicalQualityAct.class, new android.content.Intent().putExtra("classModel", editor.getIntent().getSerializableExtra("classes")));
    }

    @Test
    public void showsTheClassRecordsByField() {
        String table = shown(records());
        assertTrue(table, table.contains("121") && table.contains("118") && table.contains("身高(cm)"));
    }

    /** Types 周五's height; vision's two options, a swipe along the row away, show whole. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsAndSavesRecords() {
        PhysicalFitnessEditorAct editor = editor();
        View row = rowOf(editor, "周五");
        EditText height = (EditText) all(row, R.id.value).get(0);
        assertOnScreen(height);
        height.setText("125");
        RecyclerView cells = row.findViewById(R.id.field_list);
        cells.scrollToPosition(1); // a swipe to vision's cell
        root(editor);
        View vision = cells.getLayoutManager().findViewByPosition(1);
        for (int id : new int[]{R.id.type_one, R.id.type_two}) assertWhole(vision.findViewById(id));
        awaitToast("成功", () -> click(editor, R.id.tv_save));
        awaitShown(again(editor), "125");
    }

    @Test
    public void batchFillsAFieldForChosenStudents() {
        PhysicalFitnessEditorAct editor = editor();
        click(editor, R.id.menu);
        BatchFillInAct batch = next(editor, BatchFillInAct.class);
        click(batch, R.id.tv_add_student);
        XiaoXueSelectAtudentAct students = pick(batch, XiaoXueSelectAtudentAct.class);
        awaitShown(students, "吴六");
        click(students, R.id.all_select);
        click(students, R.id.student_determine);
        answer(students, batch);
        click(batch, R.id.tv_add_field);
        Dialog fields = dialog("身高(cm)");
        tap(fields, "身高(cm)");
        fields.findViewById(R.id.btn_confirm).performClick();
        awaitShown(batch, "身高(cm)");
        ((EditText) all(batch.getWindow().getDecorView(), R.id.value).get(0)).setText("130");
        click(batch, R.id.tv_fill);
        await(batch::isFinishing);
        PhysicalQualityAct table = again(editor);
        awaitShown(table, "130");
        assertTrue(shown(table).split("130", -1).length == 3);
    }
}
