/*
 * Robolectric tests of the teacher-management screens, each driving real activities against the
 * test server that the base classes set up and log into. Most tests open a teacher's profile with
 * profile, step into one section's edit screen through edit, change a field, save, wait for the
 * form to close, and then reopen the profile to find the new value. Layout tests run under the
 * phone qualifier with native graphics, so that widths, positions and bitmaps are real. A few
 * tests target timing: a screen recreated or left while its data is still loading. The account
 * tests decode the drawn QR code, check the shared text and reset a password that is then used to
 * log in.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.contacts.ContactPerson;
import xzd.xiaozhida.com.Activity.LoginAct;
import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherManagementTest extends SchoolTestBase {
    /**
     * Builds the parcelable person that the profile and account screens take as their "personnel"
     * extra. The second value goes into the department field: in
     * sharesTheAccountAndThenTheNewPassword, "13800000003" passed here comes back as the phone
     * number in the shared text.
     */
    private static ContactPerson person(String teacherId, String phone) {
        ContactPerson c = new ContactPerson();
        c.setId(teacherId);
        c.setDepartment(phone);
        return c;
    }

    /**
     * Launches the profile with "ld" and "js" both set to "1". It first waits for the expandable
     * adapter to exist, then keeps polling until the expected text is on screen.
     */
    private static TeacherPerInfoAct profile(String teacherId, String expect) {
        TeacherPerInfoAct profile = launch(TeacherPerInfoAct.class, new Intent().putExtra("personnel", person(teacherId, ""))
                .putExtra("ld", "1").putExtra("js", "1"));
        android.widget.ExpandableListView list = profile.findViewById(R.id.ListView);
        await(() -> list.getExpandableListAdapter() != null);
        // Groups are expanded again on every poll rather than once, so groups that arrive after
        // the first pass are opened too. The call only returns once expect is among the shown
        // text, which makes it usable as a check after a save.
        await(() -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
            return shown(profile).contains(expect);
        });
        return profile;
    }

    /** Opens a section's edit screen with the header's edit button, as the profile does. */
    private static <T extends android.app.Activity> T edit(TeacherPerInfoAct profile, int section, Class<T> screen) {
        android.widget.ExpandableListView list = profile.findViewById(R.id.ListView);
        // Calls shown first so the list's rows exist as children before the edit buttons are
        // searched for.
        shown(profile);
        int seen = 0;
        // Counts only rows that carry an edit button, so section is the index among group headers,
        // not among all rows. For section 2, the post-increment matches on the third button found
        // (seen values 0, 1, 2), and only that one is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View button = list.getChildAt(i).findViewById(R.id.view_teacherinfo_group_edit_tv);
            if (button != null && seen++ == section) button.performClick();
        }
        return next(profile, screen);
    }

    /** Lets a screen that reloads its record on resume take the reply before the user types. */
    private static void settle() {
        // Waits 1.5 seconds of wall time through await, rather than a fixed looper step, so a
        // reply that lands during that time is taken before the test types.
        long start = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - start > 1500);
    }

    /** The account screen once the teacher's record is in (its QR code is drawn from it). */
    private static ResetPasswordAct account(ContactPerson person) {
        ResetPasswordAct reset = launch(ResetPasswordAct.class, new Intent().putExtra("personnel", person));
        // The QR image is drawn only after the teacher's record has been fetched, so a non-null
        // drawable marks that the screen has its data.
        await(() -> ((android.widget.ImageView) reset.findViewById(R.id.qr_code_image)).getDrawable() != null);
        return reset;
    }

    private static Dialog dialog() {
        // Waits until the latest dialog exists and is showing, then returns that same dialog; the
        // calling tests cast nothing, they only look up views in it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheStaffAndTheAdminTabs() {
        // The admin login is the one that has the 账号设置 tab; the later login as a plain teacher
        // checks that the tab is absent.
        TeacherManageAct staff = staff("admin", "Admin2024");
        awaitShown(staff, "李明  13800000003");
        awaitShown(staff, "账号设置");
        // The staff tab's filter menu uses one set of ids; the account tab's filter menu, checked
        // further down, uses another set with the same layout rules.
        filterMenu(staff, R.id.menu, R.id.close_screening_menu, R.id.conditionList, R.id.resetCondition, R.id.confirm);
        // The staff list starts alone under its search row; 切换 shows the groups in its place.
        android.view.View all = staff.findViewById(R.id.allBody), groups = staff.findViewById(R.id.groupedList);
        assertBeside(staff.findViewById(R.id.search_edit), staff.findViewById(R.id.toggle));
        assertRowsOnScreen((android.view.ViewGroup) all);
        assertFalse(groups.isShown());
        staff.findViewById(R.id.toggle).performClick();
        assertRowsOnScreen((android.view.ViewGroup) groups);
        assertFalse(all.isShown());
        // A group opens its people: the group's name beside 关闭 over the grid; no select or submit row in this mode.
        android.view.View group = all(groups, R.id.select_row).get(0);
        assertBeside(group.findViewById(R.id.name_text), withText(group, "选择"));
        group.performClick();
        android.view.View people = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        root(people.getRootView());
        android.view.View name = people.findViewById(R.id.person_count_text), close = people.findViewById(R.id.close_popup_layout);
        android.view.ViewGroup grid = people.findViewById(R.id.person_choice_grid);
        // All three checks share one parent: same row, both shown, and the count text ending at or
        // before the close control's left edge.
        assertTrue(name.getParent() == close.getParent() && name.isShown() && close.isShown() && name.getRight() <= close.getLeft());
        android.view.View header = (android.view.View) name.getParent();
        assertTrue(grid.isShown() && grid.getChildCount() > 0 && grid.getTop() >= header.getBottom());
        assertFalse(people.findViewById(R.id.bottom_layout3).isShown());
        people.findViewById(R.id.close_popup_layout).performClick();
        // The popup is also dismissed directly after the close tap, so no popup window stays open
        // while the account tab is checked.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // 账号设置: the account list alone, and its search finds a teacher by the phone number its hint names.
        staff.findViewById(R.id.second).performClick();
        // The account list view only exists once the second tab has been built, so the test waits
        // for it before it reads the list's adapter.
        await(() -> staff.findViewById(R.id.potential_list_view) != null);
        android.widget.ListView accounts = staff.findViewById(R.id.potential_list_view);
        await(() -> accounts.getAdapter().getCount() > 1);
        filterMenu(staff, R.id.screening_criteria, R.id.close_prompt_task_btn, R.id.menu_list_view, R.id.criteria_reset_btn, R.id.criteria_confirm_btn);
        TextView search = staff.findViewById(R.id.chat_search_edit_text);
        assertBeside(search, staff.findViewById(R.id.chat_setting_switch_btn));
        assertEquals("搜索姓名或手机号", search.getHint().toString());
        assertRowsOnScreen(accounts);
        assertFalse(staff.findViewById(R.id.potential_grouped_view).isShown());
        search.setText("13800000003");
        // Searching by the phone number must keep the matching teacher and drop another one, which
        // proves that the search filters and does not only highlight.
        await(() -> shown(accounts).contains("李明") && !shown(accounts).contains("王芳"));
        TeacherManageAct mine = staff("liming", "123456");
        // shown joins a dialog's texts with "|", so this exact string pins the title, the message
        // and both buttons of the weak-password warning that follows this login.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> shown(d).equals("温馨提示|您当前用户密码过于简单，为了您的账户安全，请前往修改密码。|忽略|修改|")));
        awaitShown(mine, "王芳");
        assertFalse(shown(mine).contains("账号设置"));
    }

    /** Slides a filter menu open: 关闭 at its top right, the conditions, then 重置 | 确定 under them; then closes it. */
    private static void filterMenu(TeacherManageAct staff, int menuId, int closeId, int listId, int resetId, int confirmId) {
        // The menu is opened through showMenu rather than by a swipe; the 300 ms idle after it
        // lets the slide finish before any positions are read.
        xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu menu = staff.findViewById(menuId);
        menu.showMenu();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.view.View close = menu.findViewById(closeId), list = menu.findViewById(listId), confirm = menu.findViewById(confirmId);
        // The conditions come from the server apart from the list of people: wait until they stand in the menu.
        await(() -> ((android.view.ViewGroup) list).getChildCount() > 0);
        assertOnScreen(close);
        assertBeside(menu.findViewById(resetId), confirm);
        int[] at = new int[2], of = new int[2];
        list.getLocationOnScreen(at);
        confirm.getLocationOnScreen(of);
        // The list's bottom edge, at[1] plus its height, must not pass the confirm button's top,
        // so no condition is hidden under the buttons.
        assertTrue(list.getHeight() > 0 && at[1] + list.getHeight() <= of[1]);
        close.getLocationOnScreen(of);
        // Reuses the array of for the close control: its top must be above the list's top, and its
        // right edge, of[0] plus its width, must be past x = 600.
        assertTrue(of[1] < at[1] && of[0] + close.getWidth() > 600);
        // A condition type reads [name | chosen names | arrow] in one row.
        android.view.View type = ((android.view.ViewGroup) list).getChildAt(0);
        assertBeside(type.findViewById(R.id.name_text), type.findViewById(R.id.selected_text));
        assertBeside(type.findViewById(R.id.selected_text), type.findViewById(R.id.icon));
        close.performClick();
        // Lets the closing slide run before checking that the menu reports itself closed.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(menu.isMenuShowing());
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filtersTheStaffByDepartment() {
        loginAs("admin");
        TeacherManageAct staff = launch(TeacherManageAct.class, module(TeacherManageAct.class));
        awaitShown(staff, "李明");
        android.widget.ExpandableListView conditions = staff.findViewById(R.id.conditionList);
        // Waits for exactly two condition groups, because the next line reaches into group 1,
        // child 1.
        await(() -> conditions.getExpandableListAdapter() != null && conditions.getExpandableListAdapter().getGroupCount() == 2);
        ((xzd.xiaozhida.com.bean.Conditions) conditions.getExpandableListAdapter().getChild(1, 1)).setIsSelect("1");
        staff.findViewById(R.id.confirm).performClick();
        // Confirm starts a separate results screen; the test then checks that it has the matching
        // teacher and not the other one.
        ScreeningAct found = next(staff, ScreeningAct.class);
        awaitShown(found, "李明");
        assertFalse(shown(found).contains("张伟"));
        // The found people take the screen beside the letter strip; the empty-result word stays hidden.
        assertBeside(found.findViewById(R.id.list), found.findViewById(R.id.sideBar));
        assertRowsOnScreen(found.findViewById(R.id.list));
        assertFalse(found.findViewById(R.id.no_content_layout).isShown());
    }

    /** 我的信息 reads as a record on a phone: each value beside its label (性别 男). */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsMyOwnInfo() {
        // A plain teacher's login; the third tab shows that user's own record.
        TeacherManageAct staff = staff("zhangwei", "Teach2024");
        awaitShown(staff, "王芳");
        staff.findViewById(R.id.third).performClick();
        await(() -> staff.findViewById(R.id.teacherInfoList) != null
                && ((android.widget.ExpandableListView) staff.findViewById(R.id.teacherInfoList)).getExpandableListAdapter() != null);
        android.widget.ExpandableListView list = staff.findViewById(R.id.teacherInfoList);
        // As in profile, groups are re-expanded on each poll until a value from a late group is on
        // screen.
        await(() -> {
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
            return shown(staff).contains("杭州");
        });
        assertOnScreen(list);
        TextView sex = (TextView) all(list, R.id.item_teacherinfo_identity_sex_tv).get(0);
        assertEquals("男", sex.getText().toString());
        // The label is searched for only inside the value's parent, so the check ties each label
        // to its own row.
        assertBeside(withText((android.view.View) sex.getParent(), "性别"), sex);
    }

    @Test
    public void showsATeachersProfile() {
        loginAs("admin");
        profile("303", "宁波");
    }

    @Test
    public void editsBasicInfoButNotWhenUnchanged() {
        loginAs("admin");
        EditBasicInfoAct form = edit(profile("303", "宁波"), 0, EditBasicInfoAct.class);
        // Saving before any change must only raise the toast; awaitToast wraps the click that is
        // expected to raise it.
        awaitToast("当前暂未修改信息", () -> form.findViewById(R.id.save_tv).performClick());
        form.findViewById(R.id.politicalStatus_tv).performClick();
        Dialog picker = dialog();
        ((TextView) form.findViewById(R.id.politicalStatus_tv)).setText("中共党员");
        picker.dismiss();
        form.findViewById(R.id.save_tv).performClick();
        awaitClosed(form);
        profile("303", "中共党员");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsHouseholdInfo() {
        loginAs("admin");
        EditHouseInfoAct form = edit(profile("303", "宁波"), 1, EditHouseInfoAct.class);
        // Each box stands beside its label, in the teacher file's order; 保存 at the bottom.
        int[] boxes = {R.id.edit_edhi_birthdate, R.id.edit_edhi_birth, R.id.edit_eshi_nationality, R.id.edit_eshi_document_type, R.id.edit_edhi_document_num,
                R.id.edit_edhi_native, R.id.edit_edhi_national, R.id.edit_edhi_home_address, R.id.edit_edhi_marital_status};
        String[] labels = {"出生日期", "出生地", "国籍", "证件类型", "证件号码", "籍贯", "民族", "家庭住址", "婚姻状况"};
        // boxes and labels are paired by index, so both arrays must stay the same length and in
        // the same order.
        for (int i = 0; i < boxes.length; i++) {
            android.view.View box = form.findViewById(boxes[i]);
            assertBeside(withText((android.view.View) box.getParent(), labels[i]), box);
        }
        assertOnScreen(form.findViewById(R.id.bt_save_teacher_info));
        assertEquals("保存", ((TextView) form.findViewById(R.id.bt_save_teacher_info)).getText().toString());
        // The birth date picker: 关闭, its title and 确定 in one row over the picker.
        form.findViewById(R.id.edit_edhi_birthdate).performClick();
        // The birth date opens a dialog, while 出生地 below opens a popup window, so the two are
        // found in different ways.
        Dialog picker = dialog();
        assertBeside(picker.findViewById(R.id.tv_close), picker.findViewById(R.id.date_picker_title));
        assertBeside(picker.findViewById(R.id.date_picker_title), picker.findViewById(R.id.tv_confirm));
        assertOnScreen(picker.findViewById(R.id.datePicker));
        picker.findViewById(R.id.tv_close).performClick();
        // 出生地 opens the province | city | district wheels; turned to 浙江省 宁波市 鄞州区, 确定 fills the box.
        form.findViewById(R.id.edit_edhi_birth).performClick();
        android.view.View sheet = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Turning the province wheel 3 rows, the city 1 and the district 2 gives the expected
        // 浙江省宁波市鄞州区, with the three parts joined without spaces.
        turn(sheet.findViewById(R.id.wheel_province), 3);
        turn(sheet.findViewById(R.id.wheel_city), 1);
        turn(sheet.findViewById(R.id.wheel_district), 2);
        sheet.findViewById(R.id.bt_confirm).performClick();
        assertEquals("浙江省宁波市鄞州区", ((TextView) form.findViewById(R.id.edit_edhi_birth)).getText().toString());
        type(form, R.id.edit_edhi_home_address, "宁波市海曙区");
        form.findViewById(R.id.bt_save_teacher_info).performClick();
        awaitClosed(form);
        // Reopening the profile and waiting for the new address also proves that the birthplace
        // picked through the wheels was saved with it.
        assertTrue(shown(profile("303", "宁波市海曙区")).contains("浙江省宁波市鄞州区"));
    }

    /** Drags a wheel up by whole rows, slowly enough not to fling, as a finger turns it. */
    private static void turn(android.view.View wheel, int rows) {
        // Lays out the wheel's window first, so the width, height and row height read below are
        // real.
        root(wheel.getRootView());
        // The target is rows row-heights above the centre. For example, with a height of 240 and
        // rows 40 px high, y is 120, and 3 rows gives to = 120 - 3 * 40 = 0.
        int x = wheel.getWidth() / 2, y = wheel.getHeight() / 2, to = y - rows * ((android.view.ViewGroup) wheel).getChildAt(0).getHeight();
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The move comes 5 seconds after the down event and the up 5 seconds after that, so the
        // drag speed stays low and the wheel settles on whole rows instead of flinging.
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5000, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10000, android.view.MotionEvent.ACTION_UP, x, to, 0));
    }

    @Test
    public void editsOrganisationAndOtherInfo() {
        loginAs("zhangwei");
        // A teacher editing their own record (301), as against the admin editing another teacher's
        // record in the next test.
        EditOrgOthersAct form = edit(profile("301", "杭州"), 2, EditOrgOthersAct.class);
        // Waits for the form's reload before checking that nothing has changed, so the
        // empty-change check runs against the loaded record.
        settle();
        // The photo cells' marks have no handler: none shows, so none promises a delete.
        for (int id : new int[]{R.id.photoRemove1, R.id.photoRemove2, R.id.photoRemove3}) assertFalse(form.findViewById(id).isShown());
        // One department and an empty second slot, nothing changed: nothing is sent.
        awaitToast("当前暂未修改信息", () -> form.findViewById(R.id.saveView).performClick());
        type(form, R.id.mottoEdit, "学而不厌");
        form.findViewById(R.id.saveView).performClick();
        awaitClosed(form);
        profile("301", "学而不厌");
    }

    /** The admin edits another teacher's dates: once the screen has reloaded, it still holds that teacher, and the save lands on them. */
    @Test
    public void editsAnotherTeachersOrganisationInfo() {
        loginAs("admin");
        EditOrgOthersAct form = edit(profile("303", "宁波"), 2, EditOrgOthersAct.class);
        settle();
        TextView admission = form.findViewById(R.id.admissionTimeView);
        // The seeded admission date for teacher 303 must be on the form before it is changed,
        // which shows the form holds that teacher and not the logged-in user.
        assertEquals("2015-09-01", admission.getText().toString());
        admission.setText("2016-09-01");
        form.findViewById(R.id.saveView).performClick();
        awaitClosed(form);
        // The profile of 303 must show the new date, so the save went to that teacher.
        profile("303", "2016-09-01");
    }

    @Test
    public void editsPostAndEducationInfo() {
        loginAs("admin");
        EditPostEducationAct form = edit(profile("303", "宁波"), 3, EditPostEducationAct.class);
        settle();
        form.findViewById(R.id.edit_teacher_44).performClick();
        Dialog picker = dialog();
        ((TextView) form.findViewById(R.id.edit_teacher_44)).setText("未签订");
        picker.dismiss();
        form.findViewById(R.id.edit_teacher_after_save).performClick();
        awaitClosed(form);
        profile("303", "未签订");
    }

    /** The user taps a field whose options are still to come, then leaves the form: the options open no picker on the closed screen. */
    @Test
    public void opensNoPickerOnAFormLeftWhileItsOptionsLoad() {
        loginAs("admin");
        TeacherPerInfoAct profile = profile("303", "宁波");
        EditHouseInfoAct house = edit(profile, 1, EditHouseInfoAct.class);
        // Taps a field whose options are still loading, then leaves at once; the 1.5 s settle
        // gives the reply time to arrive after the screen has closed.
        house.findViewById(R.id.edit_eshi_nationality).performClick();
        house.onBackPressed();
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof app.dialog.OptionPickerDialog));
        // The same profile is reused for the second form, so both edit screens start from one
        // loaded profile.
        EditPostEducationAct post = edit(profile, 3, EditPostEducationAct.class);
        settle();
        post.findViewById(R.id.edit_teacher_44).performClick();
        post.onBackPressed();
        settle();
        // Checks only for picker dialogs; other dialogs shown during the test are allowed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof app.dialog.OptionPickerDialog));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsContactInfo() {
        loginAs("admin");
        EditContactAct form = edit(profile("303", "宁波"), 4, EditContactAct.class);
        // values and labels are paired by index, as in the household form.
        int[] values = {R.id.tv_phone, R.id.et_phone, R.id.et_other_phone, R.id.et_email, R.id.et_weixin, R.id.et_qq, R.id.tv_time};
        String[] labels = {"手机号", "手机号2", "固定电话", "邮箱", "微信", "QQ", "证件有效日期"};
        for (int i = 0; i < values.length; i++) {
            android.view.View value = form.findViewById(values[i]);
            assertBeside(withText((android.view.View) value.getParent(), labels[i]), value);
        }
        assertOnScreen(form.findViewById(R.id.tv_save));
        type(form, R.id.et_email, "liming@school.cn");
        form.findViewById(R.id.tv_save).performClick();
        awaitClosed(form);
        profile("303", "liming@school.cn");
    }

    /** The admin leaves another teacher's contact form and comes back to it (it reloads the record): the save still lands on that teacher. */
    @Test
    public void editsAnotherTeachersContactAfterComingBack() {
        loginAs("admin");
        EditContactAct form = edit(profile("303", "宁波"), 4, EditContactAct.class);
        // Calls the form's onRestart, as a return to it would, so the form reloads its record
        // before the email is typed.
        new android.app.Instrumentation().callActivityOnRestart(form);
        settle();
        type(form, R.id.et_email, "liming@school.cn");
        form.findViewById(R.id.tv_save).performClick();
        awaitClosed(form);
        profile("303", "liming@school.cn");
    }

    /** Recreated (turned) before its lists arrive, 员工管理 loads them again instead of crashing. */
    @Test
    public void loadsTheStaffAgainWhenRecreatedWhileLoading() {
        loginAs("admin");
        // The controller only calls create, so the screen is recreated before any of its lists
        // have arrived.
        org.robolectric.android.controller.ActivityController<TeacherManageAct> staff =
                org.robolectric.Robolectric.buildActivity(TeacherManageAct.class, module(TeacherManageAct.class)).create();
        staff.recreate();
        // After recreation the new instance must fetch and show the staff on its own.
        awaitShown(staff.get(), "李明");
    }

    /** An account the server does not know: the screen says so and closes rather than spin on. */
    @Test
    public void closesTheAccountOfAnUnknownTeacher() {
        loginAs("admin");
        // A one-element array lets the lambda hand the launched screen back out to the test.
        ResetPasswordAct[] reset = new ResetPasswordAct[1];
        // Teacher 399 is not in the server's data, so the detail request fails and raises this
        // toast.
        awaitToast("教师详情获取失败", () -> reset[0] = launch(ResetPasswordAct.class, new Intent().putExtra("personnel", person("399", "13800000099"))));
        assertTrue(reset[0].isFinishing());
    }

    /** The account's QR code names the teacher: the school and the teacher's user id. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsAQrCodeThatNamesTheTeacher() throws Exception {
        loginAs("admin");
        ResetPasswordAct reset = account(person("303", "13800000003"));
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) reset.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        // Reads the whole bitmap into packed ARGB ints, row by row, with w as the stride.
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) if (px[i] >>> 24 == 0) px[i] = 0xFFFFFFFF; // blank modules are see-through: read them as white paper
        // ZXing decodes the pixels: the luminance source turns them into grey levels, and the
        // hybrid binarizer thresholds them before MultiFormatReader finds the code.
        String text = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(w, h, px)))).getText();
        // The expected text is built by calling the same encrypt routine on the payload, so the
        // test does not fix the encrypted bytes.
        assertEquals("http://qr.example/p/" + crypto.EncryptUtil.encrypt("teacher@s@1001@20003", "A6"), text);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resetsAPasswordThatThenLogsIn() {
        loginAs("admin");
        ResetPasswordAct reset = account(person("303", "13800000003"));
        // Each value beside its label, each action beside what it changes; the switch with no handler is hidden.
        android.view.View phone = reset.findViewById(R.id.phone_number_text), industryNo = reset.findViewById(R.id.industry_number_text);
        assertBeside(withText((android.view.View) industryNo.getParent(), "工号"), industryNo);
        assertBeside(withText((android.view.View) phone.getParent(), "账号(手机)"), phone);
        assertBeside(phone, reset.findViewById(R.id.edit_btn));
        assertBeside(withText((android.view.View) reset.findViewById(R.id.reset_password).getParent(), "密码"), reset.findViewById(R.id.reset_password));
        // The default-password switch must not be shown at all, not just be disabled.
        assertFalse(reset.findViewById(R.id.default_psd_switch).isShown());
        assertOnScreen(reset.findViewById(R.id.qr_code_image));
        assertOnScreen(reset.findViewById(R.id.share_button));
        reset.findViewById(R.id.reset_password).performClick();
        Dialog choice = dialog();
        // The dialog's decor view must be exactly 720 px wide.
        assertEquals(720, choice.getWindow().getDecorView().getWidth()); // the card spans the phone, its password box has room
        // The choice card: each box carries its word beside its value or input; 取消 beside 确定.
        assertEquals("身份证密码", ((TextView) choice.findViewById(R.id.id_card_check)).getText().toString());
        assertBeside(choice.findViewById(R.id.id_card_check), choice.findViewById(R.id.id_card_text));
        assertOnScreen(choice.findViewById(R.id.default_password_check));
        assertBeside(choice.findViewById(R.id.custom_password_check), choice.findViewById(R.id.phone_input));
        assertBeside(choice.findViewById(R.id.cancel_button_text), choice.findViewById(R.id.confirm_button));
        // Confirming before a mode is chosen must be refused with a toast.
        awaitToast("请选择密码修改形式", () -> choice.findViewById(R.id.confirm_button).performClick());
        choice.findViewById(R.id.custom_password_check).performClick();
        ((TextView) choice.findViewById(R.id.phone_input)).setText("Abc12345");
        awaitToast("成功", () -> choice.findViewById(R.id.confirm_button).performClick());
        // Logging in with the new password is the real proof that the reset reached the server.
        login("liming", "Abc12345");
    }

    /** 员工管理, opened from the login and its tile on the home grid's 校务管理 page. */
    private TeacherManageAct staff(String user, String password) {
        // The tile lookup is handed "first" and the tile's label; the screen it starts is returned
        // as a TeacherManageAct.
        return openTile(login(user, password), "first", "员工管理", TeacherManageAct.class);
    }

    /** 李明's account, from the admin's 账号设置 tab of 员工管理. */
    private ResetPasswordAct limingsAccount() {
        TeacherManageAct staff = staff("admin", "Admin2024");
        awaitShown(staff, "账号设置");
        staff.findViewById(R.id.second).performClick();
        await(() -> staff.findViewById(R.id.potential_list_view) != null);
        android.widget.ListView accounts = staff.findViewById(R.id.potential_list_view);
        await(() -> accounts.getAdapter().getCount() > 1);
        // Every row whose person matches the name is clicked, with a null view and the position
        // used as the id as well; the one started screen is then taken with next.
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (((ContactPerson) accounts.getAdapter().getItem(i)).getName().equals("李明")) accounts.performItemClick(null, i, i);
        }
        ResetPasswordAct reset = next(staff, ResetPasswordAct.class);
        awaitShown(reset, "13800000003");
        return reset;
    }

    /** The text the share sheet is handed when the share button is tapped. */
    private static String shared(ResetPasswordAct reset) {
        reset.findViewById(R.id.share_button).performClick();
        // Takes the activity the share button started. The share text must come wrapped in a
        // chooser around a plain-text send intent.
        Intent chooser = shadowOf(reset).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesTheAccountAndThenTheNewPassword() {
        loginAs("admin");
        ContactPerson liming = person("303", "13800000003");
        liming.setName("李明");
        // The value given to setPhone is the one that appears after 工号 in the shared text, while
        // the department value appears as the phone number.
        liming.setPhone("T2019003");
        ResetPasswordAct reset = account(liming);
        assertEquals("示范实验学校的李明老师,你的账号为工号T2019003或者手机号13800000003，请尽快修改以避免安全责任。", shared(reset));
        reset.findViewById(R.id.reset_password).performClick();
        Dialog choice = dialog();
        choice.findViewById(R.id.custom_password_check).performClick();
        ((TextView) choice.findViewById(R.id.phone_input)).setText("Abc12345");
        awaitToast("成功", () -> choice.findViewById(R.id.confirm_button).performClick());
        // After the reset, the same share button also carries the new password.
        assertTrue(shared(reset).contains("手机号13800000003，密码初始化为Abc12345，"));
    }

    @Test
    public void changesALoginPhone() {
        ResetPasswordAct reset = limingsAccount();
        reset.findViewById(R.id.edit_btn).performClick();
        Dialog account = dialog();
        // The account dialog starts with the old account shown and both new-account boxes empty,
        // which is why the joined text has the empty fields between "|" marks.
        assertEquals("原账号：|13800000003|||取消|确定|", shown(account));
        ((TextView) account.findViewById(R.id.newAccountInput)).setText("13900001234");
        ((TextView) account.findViewById(R.id.confirmAccountInput)).setText("13900001235");
        // Two different entries must be refused before anything is sent.
        awaitToast("账号输入不一致", () -> account.findViewById(R.id.confirm_btn).performClick());
        ((TextView) account.findViewById(R.id.confirmAccountInput)).setText("13900001234");
        awaitToast("成功", () -> account.findViewById(R.id.confirm_btn).performClick());
        // The profile of 303 must show the new login phone after the change.
        profile("303", "13900001234");
    }
}
