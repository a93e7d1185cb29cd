/*
 * Covers two more ways into NewMainActivity from LoginAct: a sign-in service picked from the grid,
 * and a school picked from the saved-schools dialog. For a service, the test itself plays the
 * service's web page and the system's result delivery. It fetches the page LoginWebAct loaded,
 * follows the page's first link back through the WebViewClient, and returns the finished screen's
 * result to LoginAct. For a saved school, the school list and its per-school account are written
 * to prefs before a fresh LoginAct opens the picker.
 */
package xzd.xiaozhida.com.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.PrefsHelper;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.School;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a sign-in service, and with a school saved on this phone (jobs 8, 9). */
public class LoginExtrasTest extends ShellTestBase {

    /** The login screen of school 1001, reached as on a first start: account, then its school. */
    private LoginAct loginScreen() {
        EnterAccountActivity enter = launch(EnterAccountActivity.class, new Intent());
        type(enter, R.id.et_enter_account, "zhangwei");
        enter.findViewById(R.id.btn_enter_account).performClick();
        return next(enter, LoginAct.class);
    }

    /** Picks a sign-in service, follows the account link of its page, and hands the result back. */
    private void signInWith(LoginAct login, int service, String credential) throws Exception {
        // The server offers two services, and the test waits until the grid's adapter holds both
        // before tapping.
        GridView services = login.findViewById(R.id.GridView1);
        await(() -> services.getAdapter().getCount() == 2);
        services.performItemClick(null, service, service);
        // The tap starts LoginWebAct for a result, and that record supplies its Intent.
        // getNextStartedActivity then drains the same start from the plain queue, so the later
        // next(login, ...) finds the main screen's start.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        // Robolectric does not start activities by itself, so the web screen is launched by hand
        // with the recorded Intent.
        LoginWebAct web = launch(LoginWebAct.class, open);
        WebView view = web.findViewById(R.id.sign_info_loginAgreement);
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        // The shadow WebView renders nothing, so the URL it was given is fetched with a real HTTP
        // client.
        String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(shadowOf(view).getLastLoadedUrl())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // The first href in the page is taken as the account link. find() is assumed to match; if
        // it doesn't, group(1) throws.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        link.find();
        // With a credential, the last query value is replaced. For example, a link ending
        // "a=1&b=x" becomes "a=1&b=TY-0000", because "=[^=]*$" matches only "=x".
        String back = credential == null ? link.group(1) : link.group(1).replaceAll("=[^=]*$", "=" + credential);
        // Passing the link to the WebViewClient stands for the page navigating to it. The screen
        // must then finish itself with a result.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back);
        assertEquals(true, web.isFinishing());
        // The result is returned to LoginAct the way the system would, which sets off its login.
        shadowOf(login).receiveResult(open, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void signInServiceLogsInItsBoundTeacher() throws Exception {
        LoginAct login = loginScreen();
        signInWith(login, 0, null);
        next(login, NewMainActivity.class);
        assertEquals("张伟", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfo().getName());
        // login_tag is saved as "sfdl" when the login went through a sign-in service.
        assertEquals("sfdl", PrefsHelper.get("login_tag", ""));
    }

    @Test
    public void signInServiceRefusesAnUnboundAccount() throws Exception {
        LoginAct login = loginScreen();
        // The phone reports the login screen as the task's base; only then does it show the server's word.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // This task setup is the one LoginActTest uses before a server refusal, so the refusal
        // popup can be shown.
        task.baseActivity = new ComponentName(login, LoginAct.class);
        shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // Service 0 is used with its link's last value replaced by TY-0000, an account the server
        // reports as unbound.
        signInWith(login, 0, "TY-0000");
        // The refusal arrives after the result is handed back, so the popup is polled until its
        // message matches.
        await(() -> {
            android.widget.PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return tip != null && ((TextView) tip.getContentView().findViewById(R.id.dismiss_message_text)).getText().toString().equals("该账号未绑定教师账号");
        });
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = PHONE)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void savedSchoolLogsInWithItsRememberedAccount() {
        LoginAct login = loginScreen();
        // This screen's answers (the school's addresses, then its sign-in services) are in before another school is
        // chosen: an answer that came later would be kept for the school chosen then.
        GridView services = login.findViewById(R.id.GridView1);
        await(() -> services.getAdapter().getCount() == 2);
        // The second school is saved with an account under keys suffixed by its id 1002, and with
        // isPwd set. This makes the picker list it and log in with those credentials.
        School second = new School();
        second.setSchool_id("1002");
        second.setSchool_name("示范第二小学");
        PrefsHelper.put("XZD_SCHOOL_LIST", new Gson().toJson(List.of(MyApplication.getSchool(), second)));
        PrefsHelper.put("XZD_USER1002", "wangli");
        PrefsHelper.put("XZD_PWD1002", "Wang2024");
        PrefsHelper.put("isPwd", true);
        // A fresh LoginAct reads the saved list, and moreschool opens the picker dialog.
        Activity again = launch(LoginAct.class, new Intent());
        again.findViewById(R.id.moreschool).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Frames are run before the dialog's children and positions are read.
        frames();
        androidx.recyclerview.widget.RecyclerView schools = picker.findViewById(R.id.rv_school);
        android.view.View close = picker.findViewById(R.id.school_picker_confirm); // a card: the schools, then 关闭
        assertOnScreen(close);
        assertEquals("关闭", ((TextView) close).getText().toString());
        // The school list must end above 关闭, and the button's parent must have a background, which
        // makes it the card.
        assertTrue(schools.getBottom() <= close.getTop() && ((android.view.View) close.getParent()).getBackground() != null);
        // Child 1 is the second saved school, and its first_action_text_view receives the tap.
        schools.getChildAt(1).findViewById(R.id.first_action_text_view).performClick();
        next(again, NewMainActivity.class);
        // School id 1002 and that account's name show that the chosen school's remembered account
        // was used.
        assertEquals("1002", MyApplication.getSchool().getSchool_id());
        assertEquals("王丽", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfo().getName());
    }
}
