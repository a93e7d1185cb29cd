package xzd.xiaozhida.com.Activity.StudentManage.QueryEducation;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

import xzd.xiaozhida.com.Activity.StudentManage.StudentTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

public class MoralQueryTest extends StudentTestBase {

    private GeneralInquiryEducationAct query() {
        signIn("admin", "Admin2024");
        return launch(GeneralInquiryEducationAct.class, module(GeneralInquiryEducationAct.class, "tag", "grdygl"));
    }

    /** Q1, Q4, Q5: the whole-school query lists each class's records; a class's students, then one student's records open. */
    @Test
    public void drillsFromClassesToAStudentsRecords() {
        GeneralInquiryEducationAct query = query();
        await(() -> ((ViewGroup) query.findViewById(R.id.assessment_layout)).getChildCount() > 0);
        query.findViewById(R.id.confirm63).performClick();
        awaitShown(query, "七年级1班");
        tapItem(query, R.id.student_listview, "七年级1班");
        ClassDetailsAct details = nextParceled(query, ClassDetailsAct.class);
        awaitShown(details, "课堂违纪");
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
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitToast("请输入搜索关键字!!!");
        search.setText("孙三");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StudentDetailsAct student = nextParceled(query, StudentDetailsAct.class);
        awaitShown(student, "值日认真");
    }
}
