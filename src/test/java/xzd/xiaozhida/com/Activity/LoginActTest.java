/*
 * Drives the account-to-main-screen login path under Robolectric, from an account name through
 * school lookup and choice to the module pages. An account name typed on EnterAccountActivity
 * leads to LoginAct when one school is found, or to SeletSchoolActivity when there are two.
 * Logging in on the chosen school then reaches NewMainActivity. State passes between steps through
 * PrefsHelper and the static school and user held by MyApplication. The last two tests check that
 * a refused session is renewed, and how the main screen groups the server's modules and starts
 * one.
 */
package xzd.xiaozhida.com.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.PrefsHelper;
import xzd.xiaozhida.com.AppTestBase;
import xzd.xiaozhida.com.Activity.StudentManage.AccountManagement.StudentListAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the schools of an account, choosing one, logging in, and the main screen's modules. */
public class LoginActTest extends AppTestBase {

    /**
     * Only fits an account whose lookup goes straight to LoginAct, such as one with a single
     * school. An account found at two schools opens SeletSchoolActivity instead, and next would
     * then not find LoginAct.
     */
    private LoginAct enterAccount(String account) {
        EnterAccountActivity enter = launch(EnterAccountActivity.class, new Intent());
        type(enter, R.id.et_enter_account, account);
        enter.findViewById(R.id.btn_enter_account).performClick();
        return next(enter, LoginAct.class);
    }

    /** The text of the message popup the login screen shows. */
    private static String popupMessage() {
        // The popup can open after the click has returned, so the test waits until one exists
        // before reading it. The lambda's result isn't kept, so the popup is fetched again on the
        // next line.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The cast assumes the latest popup is the login screen's message layout, with its text in
        // dismiss_message_text.
        return ((TextView) popup.getContentView().findViewById(R.id.dismiss_message_text)).getText().toString();
    }

    @Test
    public void anAccountFindsItsSchool() {
        LoginAct login = enterAccount("zhangwei");
        // The lookup saves the matching school under "school". Only its id 1001 has to appear in
        // that saved string.
        assertTrue(PrefsHelper.get("school", "").toString().contains("1001"));
        // The login screen shows the school's logo from the server (its 64-pixel picture), not the app's default.
        ImageView logo = login.findViewById(R.id.login_imagelogo);
        // The logo arrives asynchronously, so the wait holds until a BitmapDrawable 64 pixels wide
        // replaces the default drawable.
        await(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);

        // A fresh account screen checks the failure path: an unknown account produces only a
        // toast, and no next screen is expected.
        EnterAccountActivity enter = launch(EnterAccountActivity.class, new Intent());
        type(enter, R.id.et_enter_account, "nobody");
        enter.findViewById(R.id.btn_enter_account).performClick();
        // String.valueOf turns a missing toast into "null", so each poll compares safely instead
        // of throwing.
        await(() -> "当前用户暂无学校数据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void switchingSchoolListsTheAccountsSchoolsAndChoosingOneGoesBackToLogin() {
        LoginAct login = enterAccount("zhangwei");
        // The account is typed into the login field before tvBaseAction is tapped to open
        // SeletSchoolActivity.
        type(login, R.id.login_user, "zhangwei");
        login.findViewById(R.id.tvBaseAction).performClick();
        SeletSchoolActivity select = next(login, SeletSchoolActivity.class);
        ListView list = select.findViewById(R.id.school_list);
        // The adapter appears only once the school list has arrived, so this one wait both waits
        // for the answer and checks that it holds exactly one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row from the adapter, so the row can be
        // read without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示范实验学校", ((TextView) row.findViewById(R.id.tv_school_name)).getText().toString());
        // The choice is carried by the row's own select button, not by an item click on the list.
        row.findViewById(R.id.btn_select_school).performClick();
        next(select, LoginAct.class);
    }

    /** The same account name at two schools: the school chosen is the one logged in at. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAccountAtTwoSchoolsLogsInAtTheChosenSchool() {
        EnterAccountActivity enter = launch(EnterAccountActivity.class, new Intent());
        type(enter, R.id.et_enter_account, "liuyang");
        enter.findViewById(R.id.btn_enter_account).performClick();
        SeletSchoolActivity select = next(enter, SeletSchoolActivity.class);
        ListView list = select.findViewById(R.id.school_list);
        assertEquals(2, list.getAdapter().getCount());
        assertBeside(select.findViewById(R.id.search_edit), select.findViewById(R.id.doChange)); // [account | 清除 | 修改]
        // The rows are read with getChildAt, which only returns views the list has laid out. The
        // phone qualifiers and native graphics give it a real layout, and this check comes first.
        assertRowsOnScreen(list);
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i); // [logo | school | 选择学校]
            assertBeside(row.findViewById(R.id.tv_school_name), row.findViewById(R.id.btn_select_school));
            // Only the row reading 示范第二小学 is tapped, but the loop still checks the layout of both
            // rows.
            if (((TextView) row.findViewById(R.id.tv_school_name)).getText().toString().equals("示范第二小学")) row.findViewById(R.id.btn_select_school).performClick();
        }
        LoginAct login = next(select, LoginAct.class);
        type(login, R.id.login_user, "liuyang");
        type(login, R.id.login_pwd, "Liu2024");
        login.findViewById(R.id.login_login).performClick();
        next(login, NewMainActivity.class);
        // School id 1002 and the user's name show that the chosen school, not the first one
        // listed, is the one logged in at.
        assertEquals("1002", MyApplication.getSchool().getSchool_id());
        assertEquals("刘洋", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfo().getName());
    }

    @Test
    public void loginChecksItsFieldsAndThePassword() {
        LoginAct login = enterAccount("zhangwei");
        type(login, R.id.login_user, "zhangwei");
        login.findViewById(R.id.login_login).performClick();
        // An empty password is refused through the message popup before any next screen starts.
        assertEquals("请输入密码", popupMessage());

        // The phone reports the login screen as the task's base; only then does it show the server's word.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // ComponentName(login, LoginAct.class) names LoginAct in this app's package. setTasks
        // makes the shadow ActivityManager report it as the running task's base.
        task.baseActivity = new ComponentName(login, LoginAct.class);
        shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        type(login, R.id.login_pwd, "wrong-password");
        login.findViewById(R.id.login_login).performClick();
        // The server's answer comes later, so the popup text is polled until it reads 密码错误. With
        // no started activity, the wrong password never reached the main screen.
        await(() -> "密码错误".equals(popupMessage()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** A request the server turns away with SID非法 logs in again with the account the phone kept and is sent again. */
    @Test
    public void aLapsedSessionLogsInAgainAndTheRequestIsSentAgain() {
        login("zhangwei", "Teach2024");
        MyApplication.setSchoolName("lapsed"); // a session the server no longer knows
        // The student list, opened through module(...), must still show the expected student. That
        // happens only if the refused request was sent again after logging in again.
        awaitShown(launch(StudentListAct.class, module(StudentListAct.class)), "李四");
    }

    @Test
    public void theMainScreenGroupsTheServersModulesIntoPagesAndATapStartsOne() {
        // The cast requires the inherited login helper to end on the main screen.
        NewMainActivity main = (NewMainActivity) login("zhangwei", "Teach2024");
        // The module pages are hosted by a LocalActivityManager kept in the private field
        // activityManager. The page with id "first" holds the list of groups.
        Activity page = ReflectionHelpers.<android.app.LocalActivityManager>getField(main, "activityManager").getActivity("first");
        ListView groups = page.findViewById(R.id.mouble_listView_content);
        List<String> names = new ArrayList<>();
        MyListView firstGroup = null;
        // Each group row carries its own MyListView of modules. Names from every group are
        // gathered, and the first group's list is kept for the tap below.
        for (int g = 0; g < groups.getAdapter().getCount(); g++) {
            MyListView modules = groups.getAdapter().getView(g, null, groups).findViewById(R.id.listView);
            firstGroup = firstGroup == null ? modules : firstGroup;
            for (int m = 0; m < modules.getAdapter().getCount(); m++) {
                names.add(String.valueOf(((xzd.xiaozhida.com.bean.Mouble) modules.getAdapter().getItem(m)).getModule_name()));
            }
        }
        // 家长学堂 is a module of the parents' app (flag 2), not of this one.
        assertTrue(names.toString(), names.contains("会议管理") && names.contains("报修") && !names.contains("课程表") && !names.contains("家长学堂"));

        MyListView modules = firstGroup;
        int at = 0;
        View item = modules.getAdapter().getView(at, null, modules);
        // The first module of the first group is tapped, since at stays 0.
        modules.performItemClick(item, at, at);
        Intent started = shadowOf(page).getNextStartedActivity();
        // The start may be recorded on the hosted page or on the main activity. The page is
        // checked first, and the main screen is the fallback.
        if (started == null) started = shadowOf(main).getNextStartedActivity();
        xzd.xiaozhida.com.bean.Mouble tapped = (xzd.xiaozhida.com.bean.Mouble) modules.getAdapter().getItem(at);
        // The started Intent's action must equal the tapped module's action, which ties each
        // module to the screen it opens.
        assertEquals(tapped.getAction(), started.getAction());
    }
}
