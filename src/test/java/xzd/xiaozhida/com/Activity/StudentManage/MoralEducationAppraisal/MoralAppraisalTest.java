package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoralAppraisalTest extends StudentTestBase {

    private MoralEducationAppraisalRegistrationAct records(String name) {
        signIn("zhangwei", "Teach2024");
        MoralEducationAppraisalAct find = launch(MoralEducationAppraisalAct.class, module(MoralEducationAppraisalAct.class, "tag", "xxdy"));
        awaitShown(find, "七年级");
        EditText search = find.findViewById(R.id.search_keyword);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> views(find, R.id.lv_student_list).stream().anyMatch(v -> shownIn(v).contains(name)));
        tapItem(find, R.id.lv_student_list, name);
        return nextParceled(find, MoralEducationAppraisalRegistrationAct.class);
    }

    /**
     * M1, M4, M5: a student found by name gets a score in a category's item, shown in her records; on a phone the
     * picker is a white card over the dim, 关闭 over the categories, the scores under them once an item is picked.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordsAMoralScoreForAStudentFoundByName() {
        MoralEducationAppraisalRegistrationAct records = records("钱二");
        awaitShown(records, "课堂违纪");
        assertEquals("登记分值", ((android.widget.TextView) records.findViewById(R.id.student_evaluation_select_btn3)).getText().toString());
        // the button opens the dialog once the categories have loaded
        await(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.ScoreSelectDialog
                || !records.findViewById(R.id.student_evaluation_select_btn3).performClick());
        await(() -> shownIn(dialogRoot()).contains("纪律"));
        tapInDialog(R.id.listview, "纪律");
        await(() -> shownIn(dialogRoot()).contains("拾金不昧"));
        tapInDialog(R.id.listview, "拾金不昧");
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        View categories = picker.findViewById(R.id.listview);
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) ((View) categories.getParent()).getBackground()).getColor());
        assertOnScreen(picker.findViewById(R.id.listview2));
        assertTrue(picker.findViewById(R.id.tv_close).getBottom() <= categories.getTop() && categories.getBottom() <= picker.findViewById(R.id.listview2).getTop());
        tapInDialog(R.id.listview2, "4");
        awaitShown(records, "拾金不昧");
    }

    /** M8, M7: a record shows the parent's phone for calling, and the teacher who entered it deletes it. */
    @Test
    public void deletesARecordAfterShowingTheParentsPhone() {
        MoralEducationAppraisalRegistrationAct records = records("赵一");
        awaitShown(records, "拾金不昧");
        tapItem(records, R.id.activity_student_home_list3, "拾金不昧");
        AssessmentProjectAct record = nextParceled(records, AssessmentProjectAct.class);
        awaitShown(record, "赵一的家长  13900000001");
        assertBeside(find(root(record), "考评项目"), record.findViewById(R.id.dsp_text));
        assertBeside(find(root(record), "评价人"), record.findViewById(R.id.perType_text));
        assertBeside(record.findViewById(R.id.guardian_phone_text), record.findViewById(R.id.call_phone));
        assertBeside(record.findViewById(R.id.call_phone), record.findViewById(R.id.send_sms));
        assertBeside(record.findViewById(R.id.delete_btn), record.findViewById(R.id.submit_text));
        awaitToast("删除成功", () -> record.findViewById(R.id.delete_btn).performClick());
        await(record::isFinishing);
    }

    /** M6: a photo picked from the gallery and annotated is uploaded and attached to the record, which then shows it; deleted and submitted, it is gone when the record is opened again. */
    @Test
    public void attachesAPhotoToARecord() throws Exception {
        MoralEducationAppraisalRegistrationAct records = records("钱二");
        awaitShown(records, "课堂违纪");
        tapItem(records, R.id.activity_student_home_list3, "课堂违纪");
        AssessmentProjectAct record = nextParceled(records, AssessmentProjectAct.class);
        record.findViewById(R.id.add_image).performClick();
        pickPhoto(record);
        awaitToast("保存成功", () -> record.findViewById(R.id.submit_text).performClick());
        MoralEducationAppraisalRegistrationAct again = records("钱二");
        awaitShown(again, "课堂违纪");
        tapItem(again, R.id.activity_student_home_list3, "课堂违纪");
        AssessmentProjectAct withPhoto = nextParceled(again, AssessmentProjectAct.class);
        android.widget.ImageView photo = withPhoto.findViewById(R.id.image1);
        // the picked photo is 40 x 30 pixels
        await(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);
        withPhoto.findViewById(R.id.delete_image1).performClick();
        awaitToast("保存成功", () -> withPhoto.findViewById(R.id.submit_text).performClick());
        MoralEducationAppraisalRegistrationAct last = records("钱二");
        awaitShown(last, "课堂违纪");
        tapItem(last, R.id.activity_student_home_list3, "课堂违纪");
        assertEquals(View.GONE, nextParceled(last, AssessmentProjectAct.class).findViewById(R.id.image_layout1).getVisibility());
    }

    /** M9: from its tile, in a primary class ([选择全部 | 反选] over the students, 填写 under them), items are refused without students; on a phone, two students then get an item chosen by name and its total rises. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appraisesSeveralPrimaryStudents() {
        PrimaryClassStudentsAct students = openTile(login("chenjing", "Chen2024"), "three", "德育考核", PrimaryClassStudentsAct.class);
        awaitShown(students, "周五");
        // [选择全部 | 反选] over the students, 填写 under them
        assertBeside(students.findViewById(R.id.btn_selectAll), students.findViewById(R.id.btn_selectAnti));
        assertOnScreen(students.findViewById(R.id.btn_fill_primary_class));
        assertTrue(students.findViewById(R.id.recyclerView).getBottom() <= students.findViewById(R.id.btn_fill_primary_class).getTop());
        View student = rowOf(students, "周五"); // the mark beside the whole "周五 1号"
        assertBeside(student.findViewById(R.id.student_image_view), student.findViewById(R.id.title));
        assertWhole(student.findViewById(R.id.title));
        awaitToast("请选择学生!", () -> students.findViewById(R.id.btn_fill_primary_class).performClick());
        // a chosen student's mark is the tick, an unchosen one's the ring
        tapRecycled(students, R.id.recyclerView, "周五");
        assertMark(rowOf(students, "周五"), R.id.student_image_view, R.mipmap.ic_path_43_3x);
        assertMark(rowOf(students, "吴六"), R.id.student_image_view, R.mipmap.ic_path_43);
        students.findViewById(R.id.btn_selectAll).performClick();
        students.findViewById(R.id.btn_fill_primary_class).performClick();
        ProjectAppraisalAct items = nextParceled(students, ProjectAppraisalAct.class);
        awaitShown(items, "乐于助人");
        // the selected students come first, their count and the toggle that unfolds their names beside them
        assertBeside(items.findViewById(R.id.text_student_owner), items.findViewById(R.id.check_expansion));
        assertEquals("展开名单", ((android.widget.TextView) items.findViewById(R.id.check_expansion)).getText().toString());
        items.findViewById(R.id.check_expansion).performClick();
        assertBeside(items.findViewById(R.id.text_student_owner2), items.findViewById(R.id.check_Retract));
        assertTrue(shown(items).contains("收起名单"));
        items.findViewById(R.id.check_Retract).performClick();
        assertOnScreen(items.findViewById(R.id.btn_submit_appraisal));
        awaitToast("请选择考评项目!", () -> items.findViewById(R.id.btn_submit_appraisal).performClick());
        assertNamesWhole(items.findViewById(R.id.recyclerView_appraisal));
        tapRecycled(items, R.id.recyclerView_appraisal, "乐于助人");
        items.findViewById(R.id.btn_submit_appraisal).performClick();
        await(() -> shown(items).contains("3"));
        assertTrue(shown(items).contains("乐于助人"));
    }

    /** M1: a second name search while the first one's student is listed: a quick tap on that row before the answer opens nothing, and the new student is listed. */
    @Test
    public void searchesAgainWhileAStudentIsListed() {
        signIn("zhangwei", "Teach2024");
        MoralEducationAppraisalAct find = launch(MoralEducationAppraisalAct.class, module(MoralEducationAppraisalAct.class, "tag", "xxdy"));
        awaitShown(find, "七年级");
        EditText search = find.findViewById(R.id.search_keyword);
        search.setText("赵一");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> views(find, R.id.lv_student_list).stream().anyMatch(v -> shownIn(v).contains("赵一")));
        search.setText("钱二");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView list = find.findViewById(R.id.lv_student_list);
        View row = list.getChildAt(0);
        long at = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(at, at, action, row.getX() + 10, row.getY() + 10, 0));
        }
        await(() -> views(find, R.id.lv_student_list).stream().anyMatch(v -> shownIn(v).contains("钱二")));
    }

    /** M2: a scanned student card opens that student's records; an unknown code is refused. */
    @Test
    public void findsAStudentByScanningHisCard() {
        signIn("zhangwei", "Teach2024");
        MoralEducationAppraisalAct find = launch(MoralEducationAppraisalAct.class, module(MoralEducationAppraisalAct.class, "tag", "xxdy"));
        awaitToast("无效的二维码", () -> scan(find, R.id.icon_scan, "X0000000"));
        scan(find, R.id.icon_scan, "A2024001");
        awaitShown(nextParceled(find, MoralEducationAppraisalRegistrationAct.class), "拾金不昧");
    }

    /** M3: in the exam mode a tapped student's exam seats open. */
    @Test
    public void opensAStudentsExamSeats() {
        signIn("zhangwei", "Teach2024");
        xzd.xiaozhida.com.bean.Classes cls = new xzd.xiaozhida.com.bean.Classes();
        cls.setClass_id("101");
        cls.setClass_name("七年级1班");
        // as the exam module's class picker opens it (ModuleClassPickerAdapter, mode 学生考务)
        MoralEducationAppraisalSelectStudentAct students = launch(MoralEducationAppraisalSelectStudentAct.class, new android.content.Intent()
                .putExtra("classModel", cls).putExtra("tag", "xxdy").putExtra("mouble_type", "学生考务"));
        awaitShown(students, "|2|");
        assertBeside(students.findViewById(R.id.back_layout), students.findViewById(R.id.act_class_label));
        assertBeside(students.findViewById(R.id.first_tab), students.findViewById(R.id.second_tab));
        tapItem(students, R.id.students_grid_view, "1", true);
        android.app.Activity seats = nextParceled(students, xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery.StudentExaminationEnquiryAct.class);
        awaitShown(seats, "期中考试");
    }
}
