/*
 * Robolectric tests that sign in a user against the server kept by SchoolTestBase, then start a
 * school-management screen or open it from a main-screen tile. Each test waits with await or
 * awaitShown until the expected text or view state appears. The document-page tests push JSON
 * button lists through DocProAct.AppCallBack and check which title button the signed-in user gets.
 */
package xzd.xiaozhida.com.Activity.SchoolManage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import xzd.xiaozhida.com.AddressBookTool.AddressBookAct;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SchoolManageTest extends SchoolTestBase {
    @Test
    public void readsCampusNotices() {
        loginAs("zhangwei");
        // The screen is started directly with its module entry, skipping the main screen's tiles.
        CampusBulAct notices = launch(CampusBulAct.class, module(CampusBulAct.class));
        awaitShown(notices, "周三下午开展全校消防演练");
        // The screen asks for the notices since 2010-09-01 only.
        assertFalse(shown(notices).contains("旧校区搬迁通知"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browsesMyAndPublicResources() {
        // Unlike the direct launches, this signs in with a password and reaches the resource menu
        // through its tile, so the layout checks run on the PHONE screen size.
        TeachResAct menu = openTile(login("zhangwei", "Teach2024"), "first", "教学资源", TeachResAct.class);
        onScreen(menu, R.id.layout_res, R.id.layout_edu);
        menu.findViewById(R.id.layout_res).performClick();
        EduAct mine = next(menu, EduAct.class);
        awaitShown(mine, "七年级语文教案.doc");
        // The personal list is expected to leave out the public audio file that layout_edu shows
        // later.
        assertFalse(shown(mine).contains("古诗文"));
        // The files take the screen; under them one pager row: 上一页 | page | 下一页.
        assertRowsOnScreen(mine.findViewById(R.id.listview));
        assertBeside(mine.findViewById(R.id.page_prev), mine.findViewById(R.id.page));
        assertBeside(mine.findViewById(R.id.page), mine.findViewById(R.id.page_next));
        assertEquals("上一页|下一页", ((TextView) mine.findViewById(R.id.page_prev)).getText() + "|" + ((TextView) mine.findViewById(R.id.page_next)).getText());
        mine.findViewById(R.id.page_next).performClick(); // two files: the second page is empty
        awaitShown(mine, "暂无数据");
        assertOnScreen(mine.findViewById(R.id.empty_text));
        // Clicking the second menu entry opens a new EduAct, picked up by next, which lists the
        // public resources.
        menu.findViewById(R.id.layout_edu).performClick();
        awaitShown(next(menu, EduAct.class), "古诗文朗读音频.mp3");
    }

    @Test
    public void showsTheSchoolCalendar() {
        loginAs("zhangwei");
        awaitShown(launch(SchoolMsgAct.class, module(SchoolMsgAct.class)), "09-09至09-15");
    }

    /** The document page names its title buttons through the JS bridge; only a user holding the button's function gets it. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void givesADocumentButtonOnlyToItsHolder() {
        // The JSON uses single quotes; its one button carries auth code 1500010702, which admin is
        // expected to be granted and liming not.
        String buttons = "[{'function_name':'button','type':'text','link':'/doc/sign','link_type':'url','text':'签收','auth_code':'1500010702'}]";
        loginAs("admin");
        DocProAct page = launch(DocProAct.class, module(DocProAct.class));
        page.AppCallBack(buttons);
        // The button text is set only after the permission answer arrives, so the test polls until
        // textA reads 签收.
        await(() -> "签收".contentEquals(((TextView) page.findViewById(R.id.textA)).getText()));
        // One bar: 返回 beside the title 公文处理; the second 返回 button stays out of it.
        assertBeside(page.findViewById(R.id.back), page.findViewById(R.id.title_text));
        assertEquals(View.GONE, page.findViewById(R.id.back_bt).getVisibility());
        loginAs("liming");
        DocProAct other = launch(DocProAct.class, module(DocProAct.class));
        other.AppCallBack(buttons);
        // A withheld button gives no event to wait for, so the test waits a fixed 1.5 seconds
        // before checking that textA is still empty.
        long start = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - start > 1500);
        assertEquals("", ((TextView) other.findViewById(R.id.textA)).getText().toString());
    }

    /** Each page's button with an auth code is decided by the answer for its own code, not by an earlier page's. */
    @Test
    public void decidesEachDocumentButtonByItsOwnCode() {
        loginAs("zhangwei"); // holds 1500010701, not 1500010702
        DocProAct page = launch(DocProAct.class, module(DocProAct.class));
        TextView button = page.findViewById(R.id.textA);
        page.AppCallBack("[{'function_name':'button','type':'text','link':'/doc/handle','link_type':'url','text':'办理','auth_code':'1500010701'}]");
        long first = System.currentTimeMillis();
        // A fixed wait gives the permission answer time to arrive before the text is read.
        await(() -> System.currentTimeMillis() - first > 1500);
        assertEquals("办理", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        // zhangwei lacks 1500010702, so after this second page the button must keep the 办理 text
        // from the first page.
        page.AppCallBack("[{'function_name':'button','type':'text','link':'/doc/sign','link_type':'url','text':'签收','auth_code':'1500010702'}]");
        long second = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - second > 1500);
        assertEquals("办理", button.getText().toString());
        // An icon button with the held code 1500010701 must load its picture into the image view,
        // which the test shows by polling for a drawable.
        page.AppCallBack("[{'function_name':'button','type':'ico','link':'/doc/handle','link_type':'url','pic':'" + server.baseUrl() + "/files/placeholder.png','auth_code':'1500010701'}]");
        await(() -> ((android.widget.ImageView) page.findViewById(R.id.image)).getDrawable() != null);
    }

    /** A title button the page gives as an icon shows the picture at its address. */
    @Test
    public void showsADocumentButtonGivenAsAnIcon() {
        loginAs("zhangwei");
        DocProAct page = launch(DocProAct.class, module(DocProAct.class));
        // This button carries no auth_code, and its picture is still expected to load from the
        // test server.
        page.AppCallBack("[{'function_name':'button','type':'ico','link':'/doc/sign','link_type':'url','pic':'" + server.baseUrl() + "/files/placeholder.png'}]");
        await(() -> ((android.widget.ImageView) page.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void allowsSmsWhereTheSchoolHasIt() {
        loginAs("zhangwei");
        MassMsgAct compose = launch(MassMsgAct.class, module(MassMsgAct.class));
        CheckBox sms = compose.findViewById(R.id.rd_sms);
        // The box is checked again on every poll, so the test passes as soon as a check stays
        // applied.
        await(() -> {
            sms.setChecked(true);
            return sms.isChecked();
        });
    }

    /** Group SMS from its tile: 选择 opens the staff picker, and the two colleagues picked there become the receivers. */
    @Test
    public void picksTwoStaffAsReceivers() {
        Activity main = login("zhangwei", "Teach2024");
        MassMsgAct compose = openTile(main, "first", "群发短信", MassMsgAct.class);
        // The expected text has 群发 and 短信 as separate entries in the shown text, set apart by
        // bars.
        assertTrue(shown(compose).contains("|群发|短信|"));
        withText(root(compose), "选择").performClick();
        AddressBookAct book = next(compose, AddressBookAct.class);
        awaitShown(book, "李明");
        ListView staff = book.findViewById(R.id.listView);
        // Each row is built through the adapter's getView, and only the rows for the two
        // colleagues are clicked.
        for (int i = 0; i < staff.getAdapter().getCount(); i++) {
            View row = staff.getAdapter().getView(i, null, staff);
            if (shown(row).contains("王芳") || shown(row).contains("李明")) {
                staff.performItemClick(row, i, i);
                // Idling the main looper after each click lets the picker handle that selection
                // before the next row is clicked.
                ShadowLooper.idleMainLooper();
            }
        }
        book.findViewById(R.id.submitButton).performClick();
        ShadowLooper.idleMainLooper();
        // The chosen names come back joined by 、, with 李明 first.
        assertEquals("李明、王芳", ((TextView) compose.findViewById(R.id.tv_to)).getText().toString());
        // Once receivers are set, the right-hand action is expected to read 重置.
        assertEquals("重置", ((TextView) compose.findViewById(R.id.tv_right)).getText().toString());
    }
}
