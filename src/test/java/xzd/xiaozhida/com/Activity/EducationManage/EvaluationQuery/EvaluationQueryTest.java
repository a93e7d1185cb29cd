/*
 * Walks the teaching-evaluation screens: the survey list, one survey's classes, then a class's
 * objective and subjective detail pages. Most tests log in as zhangwei to see that user's own
 * surveys; one logs in as admin to reach the other-teacher picker. Layout tests run on a phone
 * configuration with native graphics, so positions and widths are real. Two tests change the
 * shared server store through reflection while holding its lock. One gives an item a fractional
 * share; the other removes every survey so the detail's request is refused.
 */
package xzd.xiaozhida.com.Activity.EducationManage.EvaluationQuery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.gson.JsonObject;

import app.evaluation.TeacherSelectActivity;
import xzd.xiaozhida.com.Activity.EducationManage.EduTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertTrue;

/** Teaching evaluation: my surveys, another teacher's (role), one class's objective and subjective detail. */
public class EvaluationQueryTest extends EduTestBase {
    private NewEvaluationAct mine() {
        loginAs("zhangwei");
        NewEvaluationAct list = launch(NewEvaluationAct.class, module(NewEvaluationAct.class));
        // Waiting for the first survey title means the list has loaded before any test taps it.
        awaitShown(list, "期中教学满意度调查");
        return list;
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsMySurveysWithoutTheOtherTeachersRole() {
        NewEvaluationAct list = mine();
        assertTrue(shown(list).contains("2024学年第一学期学生评教"));
        assertBeside(list.findViewById(R.id.tv_month), list.findViewById(R.id.tv_year)); // one sort row: 名称 | 年
        assertRowsOnScreen((ViewGroup) list.findViewById(R.id.evaluation_list));
        // Awaited rather than read once, so the check holds after loading settles, not just at the
        // first frame.
        await(() -> list.findViewById(R.id.tvBaseAction).getVisibility() == View.GONE);
    }

    @Test
    public void aPermittedUserViewsAnotherTeachersResults() {
        loginAs("admin");
        NewEvaluationAct list = launch(NewEvaluationAct.class, module(NewEvaluationAct.class));
        View action = list.findViewById(R.id.tvBaseAction);
        // Both are needed before clicking: a visible button with no listener would do nothing.
        await(() -> action.getVisibility() == View.VISIBLE && action.hasOnClickListeners());
        click(list, R.id.tvBaseAction);
        // Starts the teacher picker from the start-for-result that the list issued, so answer can
        // later return its choice to the list.
        TeacherSelectActivity teachers = pick(list, TeacherSelectActivity.class);
        awaitShown(teachers, "语文组");
        tap(teachers, "语文组");
        awaitShown(teachers, "张伟");
        tap(teachers, "张伟");
        // Waits for the picker to finish, then hands its result to the list, which reloads the
        // surveys for the chosen teacher.
        answer(teachers, list);
        awaitShown(list, "期中教学满意度调查");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsOneClassesObjectiveAndSubjectiveResults() {
        NewEvaluationAct list = mine();
        View survey = rowOf(list, "期中教学满意度调查"); // [survey | 2024学年 | 上学期 | arrow]
        // Ids in reading order; each neighbouring pair must sit side by side, making one row of
        // survey, year, term and arrow.
        int[] row = {R.id.group_title, R.id.message_list_item_1_year, R.id.messages_list_item_1_term, R.id.group_icon};
        for (int i = 1; i < row.length; i++) assertBeside(survey.findViewById(row[i - 1]), survey.findViewById(row[i]));
        tap(list, "2024学年第一学期学生评教");
        awaitShown(list, "七年级1班");
        tap(list, "七年级1班");
        AssessmentDetailsAct detail = next(list, AssessmentDetailsAct.class);
        awaitShown(detail, "备课充分(共40人)");
        // 客观题 (page 0, shown first) then 主观题 in one row under the title; page 0's sort headers 题目 A B C D in one row.
        assertBeside(detail.findViewById(R.id.back), detail.findViewById(R.id.text_title));
        assertBeside(detail.findViewById(R.id.subject_name), detail.findViewById(R.id.class_name));
        // The 题目 header has no id here, so it is found by its text.
        assertBeside(find(root(detail), "题目"), detail.findViewById(R.id.tv_answer_header1));
        assertBeside(detail.findViewById(R.id.tv_answer_header3), detail.findViewById(R.id.tv_answer_header4));
        assertOnScreen(find(root(detail), "备课充分(共40人)"));
        // The option text's parent is the item row, which also holds the progress bar and the
        // count.
        View option = (View) find(detail.getWindow().getDecorView(), "教师上课准备是否充分").getParent(); // [option | bar | N人], as laid out on the phone
        assertBeside(option.findViewById(R.id.item_list_objective_optionName), option.findViewById(R.id.item_list_objective_progress));
        assertBeside(option.findViewById(R.id.item_list_objective_progress), option.findViewById(R.id.item_list_objective_count));
        awaitShown(detail, "老师讲课生动有趣");
        tap(detail, "主观题"); // the page slides in as frames are drawn: the answers beside their letter strip
        View strip = detail.findViewById(R.id.id_sidebar);
        // The canvas is 720 wide, the right edge the strip must reach once the page is in place.
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        await(() -> {
            // Each poll draws a frame, which lets the slide-in animation advance.
            detail.getWindow().getDecorView().draw(frame);
            int[] at = new int[2];
            strip.getLocationOnScreen(at);
            return at[0] + strip.getWidth() == 720;
        });
        // Only after the slide has ended is the answer list checked beside the letter strip.
        assertBeside(detail.findViewById(R.id.id_list_lv), strip);
    }

    /** A column sorts though an item's share of it is blank (讲解清晰's D), whichever side of a comparison it falls on. */
    @Test
    public void sortsAColumnWithABlankShare() {
        NewEvaluationAct list = mine();
        tap(list, "2024学年第一学期学生评教");
        awaitShown(list, "七年级1班");
        tap(list, "七年级1班");
        AssessmentDetailsAct detail = next(list, AssessmentDetailsAct.class);
        awaitShown(detail, "讲解清晰");
        // Header 4 sorts by column D, where 讲解清晰's share is blank.
        detail.findViewById(R.id.tv_answer_header4).performClick();
        // The list still showing 讲解清晰 after the sort shows the comparison got through the blank
        // value.
        awaitShown(detail, "讲解清晰");
    }

    /** Shares less than a point apart still sort in order: 讲解清晰's A of 29.5 comes before 备课充分's 30. */
    @Test
    public void sortsSharesLessThanAPointApart() {
        Object store = ReflectionHelpers.getField(server, "store");
        // Holding the store's lock keeps this change from interleaving with other code
        // synchronized on the store.
        synchronized (store) {
            // Finds the evaluation_items rows whose FIName is 讲解清晰 and sets the first one's A
            // share to 29.5, half a point under 备课充分's 30.
            ReflectionHelpers.<java.util.List<JsonObject>>callInstanceMethod(store, "where", ClassParameter.from(String.class, "evaluation_items"),
                    ClassParameter.from(String.class, "FIName"), ClassParameter.from(String.class, "讲解清晰")).get(0).addProperty("A", "29.5");
        }
        NewEvaluationAct list = mine();
        tap(list, "2024学年第一学期学生评教");
        awaitShown(list, "七年级1班");
        tap(list, "七年级1班");
        AssessmentDetailsAct detail = next(list, AssessmentDetailsAct.class);
        awaitShown(detail, "讲解清晰");
        // Header 1 sorts by column A in ascending order, so 29.5 must come before 30.
        detail.findViewById(R.id.tv_answer_header1).performClick();
        // Only the list's own text is read, so the two names' positions give their order.
        String sorted = shown(detail.findViewById(R.id.list));
        assertTrue(sorted, sorted.contains("备课充分") && sorted.indexOf("讲解清晰") < sorted.indexOf("备课充分"));
    }

    /** Closed before the survey's answer comes, the detail takes a refusal (the survey withdrawn meanwhile) without a crash. */
    @Test
    public void takesARefusalAfterTheUserLeft() {
        NewEvaluationAct list = mine();
        tap(list, "2024学年第一学期学生评教");
        awaitShown(list, "七年级1班");
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            // Removing every evaluations row makes the survey request fail once the class is
            // tapped.
            ReflectionHelpers.callInstanceMethod(store, "remove", ClassParameter.from(String.class, "evaluations"),
                    ClassParameter.from(java.util.function.Predicate.class, (java.util.function.Predicate<Object>) row -> true));
        }
        tap(list, "七年级1班");
        android.content.Intent[] started = new android.content.Intent[1];
        // The started intent is captured and the activity is built by hand, so its lifecycle can
        // be stepped one stage at a time.
        await(() -> (started[0] = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity()) != null);
        // Only created here; the later stages run after the fragment hook is registered.
        org.robolectric.android.controller.ActivityController<AssessmentDetailsAct> detail =
                org.robolectric.Robolectric.buildActivity(AssessmentDetailsAct.class, started[0]).create();
        // The user leaves as soon as the objective page has asked for the survey, before its answer is handled.
        detail.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment f, View v, android.os.Bundle state) {
                // Only the objective page triggers the exit; other fragments are left alone.
                if (f instanceof app.evaluation.EvaluationObjectiveFragment) {
                    // Posted at the front of the queue, so the finish and destroy run before the
                    // survey's reply is handled.
                    new android.os.Handler(android.os.Looper.getMainLooper()).postAtFrontOfQueue(() -> {
                        detail.get().finish();
                        detail.pause().stop().destroy();
                    });
                }
            }
        }, false);
        // Runs the remaining stages, which create the fragment views and so fire the hook.
        detail.start().postCreate(null).resume().visible();
        // Waits a second after teardown so the refused reply arrives and is handled; the test
        // passes if nothing throws.
        long until = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > until);
    }
}
