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
        // the filter's ranges read start – end on one line, and 重置 stands before 确定 at the bottom
        query.findViewById(R.id.tvBaseAction).performClick();
        await(() -> shown(query) != null && query.findViewById(R.id.reset).isShown());
        query.findViewById(R.id.week_tab).performClick();
        assertStartBeforeEnd(query, R.id.start_week_text, R.id.end_week_text, "开始周");
        query.findViewById(R.id.date_time_tab).performClick();
        assertStartBeforeEnd(query, R.id.start_date_text, R.id.end_date_text, "开始日期");
        query.findViewById(R.id.all_time_tab).performClick();
        assertStartBeforeEnd(query, R.id.reset, R.id.confirm63, null);
        query.findViewById(R.id.confirm63).performClick();
        awaitShown(query, "七年级1班");
        View klass = rowOf(query, "七年级1班");
        assertBeside(klass.findViewById(R.id.class_name_tv), klass.findViewById(R.id.count_tv));
        assertBeside(klass.findViewById(R.id.count_tv), klass.findViewById(R.id.score_tv));
        tapItem(query, R.id.student_listview, "七年级1班");
        ClassDetailsAct details = nextParceled(query, ClassDetailsAct.class);
        awaitShown(details, "课堂违纪");
        assertEquals("学生姓名", ((EditText) details.findViewById(R.id.student_score_name_edit)).getHint().toString());
        assertBeside(details.findViewById(R.id.class_details_sort_name), details.findViewById(R.id.class_details_sort_dsp));
        assertBeside(details.findViewById(R.id.class_details_sort_dsp), details.findViewById(R.id.class_details_sort_score));
        View record = rowOf(details, "钱二");
        assertBeside(find(record, "得分"), record.findViewById(R.id.score));
        tapItem(details, R.id.student_score_listview, "钱二");
        StudentDetailsAct student = nextParceled(details, StudentDetailsAct.class);
        awaitShown(student, "课堂违纪");
        assertTrue(shown(student).contains("-2"));
        // one sort row over the record's cells, in the order the code binds them; the actions side by side
        assertBeside(student.findViewById(R.id.sort_by_term), student.findViewById(R.id.sort_by_class));
        assertBeside(student.findViewById(R.id.sort_by_name), student.findViewById(R.id.sort_by_score));
        View row = rowOf(student, "课堂违纪");
        assertBeside(row.findViewById(R.id.semester_text), row.findViewById(R.id.class_name_text));
        assertBeside(row.findViewById(R.id.edit_row), row.findViewById(R.id.detail_row));
    }

    /** Q1: with more classes than one page holds, a pull up at the foot of the list loads the next page. */
    @Test
    public void loadsTheNextPageOfClasses() {
        Object store = org.robolectric.util.ReflectionHelpers.getField(server, "store");
        for (int i = 1; i <= 60; i++) {
            com.google.gson.JsonObject row = new com.google.gson.JsonObject();
            row.addProperty("class_id", String.valueOf(1000 + i));
            row.addProperty("class_name", "七年级" + (10 + i) + "班");
            row.addProperty("grade_id", "7");
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(store, "add", org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "classes"),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.google.gson.JsonObject.class, row));
        }
        GeneralInquiryEducationAct query = query();
        await(() -> ((ViewGroup) query.findViewById(R.id.assessment_layout)).getChildCount() > 0);
        query.findViewById(R.id.tvBaseAction).performClick();
        query.findViewById(R.id.confirm63).performClick();
        android.widget.ListView classes = query.findViewById(R.id.student_listview);
        await(() -> classes.getAdapter().getCount() == 60);
        ((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) query.findViewById(R.id.custom_view58)).setLoadingMore(true);
        await(() -> classes.getAdapter().getCount() > 60);
    }

    /** Q1: a class teacher's query stays on his class: after a reset of the filter it asks for the class again. */
    @Test
    public void keepsAClassTeachersQueryOnHisClassAfterAReset() {
        signIn("zhangwei", "Teach2024");
        GeneralInquiryEducationAct query = launch(GeneralInquiryEducationAct.class, module(GeneralInquiryEducationAct.class, "tag", "bzrgjx"));
        await(() -> ((ViewGroup) query.findViewById(R.id.assessment_layout)).getChildCount() > 0);
        query.findViewById(R.id.tvBaseAction).performClick();
        query.findViewById(R.id.reset).performClick();
        awaitToast("请选择筛选对象!!!", () -> query.findViewById(R.id.confirm63).performClick());
    }

    /** Checks that the two views stand on one line, the first on the left; with a hint, that the first hints it. */
    private static void assertStartBeforeEnd(android.app.Activity screen, int start, int end, String hint) {
        shown(screen);
        android.widget.TextView first = screen.findViewById(start), second = screen.findViewById(end);
        assertTrue(first.isShown() && second.isShown());
        int[] at = new int[2], of = new int[2];
        first.getLocationOnScreen(at);
        second.getLocationOnScreen(of);
        assertTrue(at[0] + first.getWidth() <= of[0] && at[1] == of[1]);
        if (hint != null) assertEquals(hint, first.getHint().toString());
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

    /** Q6: a record's actions call the parent or open the notice screen prefilled with it, also once found by a search of the list. */
    @Test
    public void contactsAParentAboutARecord() {
        GeneralInquiryEducationAct query = query();
        EditText search = query.findViewById(R.id.search_input);
        search.setText("孙三");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StudentDetailsAct student = nextParceled(query, StudentDetailsAct.class);
        awaitShown(student, "值日认真");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        assertEquals("电话|", shownIn(views(student, R.id.detail_row).get(0)));
        assertEquals("短信|", shownIn(views(student, R.id.edit_row).get(0)));
        views(student, R.id.detail_row).get(0).performClick();
        assertEquals("tel:13900000003", shadowOf(student).getNextStartedActivity().getDataString());
        views(student, R.id.edit_row).get(0).performClick();
        Intent notice = shadowOf(student).getNextStartedActivity();
        assertEquals(xzd.xiaozhida.com.Activity.SendSmsAct.class.getName(), notice.getComponent().getClassName());
        assertEquals("值日认真", notice.getStringExtra("dsp_name"));
        // a record found by searching the list calls the parent as well
        EditText find = student.findViewById(R.id.search_edit);
        find.setText("值日");
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        views(student, R.id.detail_row).get(0).performClick();
        assertEquals("tel:13900000003", shadowOf(student).getNextStartedActivity().getDataString());
    }
}
