package xzd.xiaozhida.com.Activity.StudentManage.QueryEducation;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoralQueryTest extends StudentTestBase {

    private GeneralInquiryEducationAct query() {
        signIn("admin", "Admin2024");
        return launch(GeneralInquiryEducationAct.class, module(GeneralInquiryEducationAct.class, "tag", "grdygl"));
    }

    /** Q1, Q4, Q5: the whole-school query lists each class's records; a class's students, then one student's records open. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drillsFromClassesToAStudentsRecords() {
        GeneralInquiryEducationAct query = query();
        await(() -> ((ViewGroup) query.findViewById(R.id.assessment_layout)).getChildCount() > 0);
        query.findViewById(R.id.confirm63).performClick();
        awaitShown(query, "七年级1班");
        tapItem(query, R.id.student_listview, "七年级1班");
        ClassDetailsAct details = nextParceled(query, ClassDetailsAct.class);
        awaitShown(details, "课堂违纪");
        View record = rowOf(details, "钱二");
        assertBeside(find(record, "得分"), record.findViewById(R.id.score));
        tapItem(details, R.id.student_score_listview, "钱二");
        StudentDetailsAct student = nextParceled(details, StudentDetailsAct.class);
        awaitShown(student, "课堂违纪");
        assertTrue(shown(student).contains("-2"));
    }

    /** Q2: a name search with a single hit opens that student's records directly; an empty keyword is refused. */
    @Test
    public void findsAStudentByName() {
        GeneralInquiryEducationAct query = query();
        EditText search = query.findViewById(R.id.search_input);
        awaitToast("请输入搜索关键字!!!", () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        search.setText("孙三");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StudentDetailsAct student = nextParceled(query, StudentDetailsAct.class);
        awaitShown(student, "值日认真");
    }

    /** Q3: a scanned student card opens that student's records. */
    @Test
    public void opensAStudentsRecordsByScanning() {
        GeneralInquiryEducationAct query = query();
        scan(query, R.id.scan, "A2024002");
        awaitShown(nextParceled(query, StudentDetailsAct.class), "课堂违纪");
    }

    /** Q6: a record's actions call the parent or open the notice screen prefilled with it. */
    @Test
    public void contactsAParentAboutARecord() {
        GeneralInquiryEducationAct query = query();
        EditText search = query.findViewById(R.id.search_input);
        search.setText("孙三");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StudentDetailsAct student = nextParceled(query, StudentDetailsAct.class);
        awaitShown(student, "值日认真");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        views(student, R.id.detail_row).get(0).performClick();
        assertEquals("tel:13900000003", shadowOf(student).getNextStartedActivity().getDataString());
        views(student, R.id.edit_row).get(0).performClick();
        Intent notice = shadowOf(student).getNextStartedActivity();
        assertEquals(xzd.xiaozhida.com.Activity.SendSmsAct.class.getName(), notice.getComponent().getClassName());
        assertEquals("值日认真", notice.getStringExtra("dsp_name"));
    }
}
