package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Items;
import xzd.xiaozhida.com.bean.Repair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepairTest extends SchoolTestBase {
    /** A repair opened as a push message opens it: by its id, for the reporter (0), repairer (1) or dispatcher (2). */
    private static ReportDetailsAct detail(String topType, String id) {
        ReportDetailsAct detail = launch(ReportDetailsAct.class, new Intent().putExtra("topType", topType).putExtra("act", "1")
                .putExtra(topType.equals("0") ? "evaluation_id" : "repair_id", id));
        awaitShown(detail, "提交报修");
        return detail;
    }

    /** What the category picker returns for one listed item. */
    private static Items item(String cateId, String name, String repairerId, String repairer) {
        Items items = new Items();
        items.setId(cateId);
        items.setCate_id(cateId);
        items.setCate_name(name);
        items.setItem_name("电器");
        items.setTeacher_id(repairerId);
        items.setReal_name(repairer);
        items.setMobile_number("");
        return items;
    }

    /** Opens 报修 from the login's main screen, a tab (全部报修, 我的任务 or 任务管理), its list of a status, and the repair's row there. */
    private ReportDetailsAct fromTile(String user, String tab, String status, String row) {
        RepairAct repairs = openTile(loginAs(user), "first", "报修", RepairAct.class);
        android.app.LocalActivityManager pages = ReflectionHelpers.getField(repairs, "activityManager");
        String page = String.valueOf(List.of("全部报修", "我的任务", "任务管理").indexOf(tab));
        await(() -> pages.getActivity(page) != null); // the tabs' pages come with the server's answer
        withText(root(repairs), tab).performClick();
        android.app.Activity list = pages.getActivity(page);
        awaitShown(list, status);
        withText(root(list), status).performClick();
        awaitShown(list, row);
        tapRow(list, row);
        ReportDetailsAct detail = next(list, ReportDetailsAct.class);
        awaitShown(detail, "提交报修");
        return detail;
    }

    private static void answer(android.app.Activity from, int code, Intent data) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, code, data);
    }

    private static Dialog latestDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** 加照片 › 从相册选择 on the form: a photo from the album, through the doodle screen's 确定 as it was; answers the photo's file. */
    private static File albumPhoto(ApplyAct form) throws Exception {
        File photo = albumPicture("projector");
        form.findViewById(R.id.addPhotoButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.module_student).performClick();
        PhotoItem picked = new PhotoItem();
        picked.setPath(photo.getPath());
        answer(form, 1, new Intent().putExtra("image", picked));
        answer(form, 2, new Intent().putExtra("image", picked));
        return photo;
    }

    /** Checks that the repair's detail shows the photo as the stand-in serves it (not the placeholder), and that a touch previews its address, where the stand-in serves the file's bytes. */
    private static void assertPhoto(ReportDetailsAct seen, File photo) throws Exception {
        GridView photos = seen.findViewById(R.id.grid_images);
        ImageView shownPhoto = photos.getChildAt(0).findViewById(R.id.image);
        await(() -> shownPhoto.getDrawable() != null);
        assertTrue("not the photo", BitmapFactory.decodeFile(photo.getPath()).sameAs(((BitmapDrawable) shownPhoto.getDrawable()).getBitmap()));
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        String address = next(seen, PreviewPictureAct.class).getIntent().getStringArrayListExtra("image_urls").get(0);
        try (InputStream served = new URL(address).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
        }
    }

    /** 全部报修 and the 编辑 of my pending report there: 报修编辑. */
    private static ApplyAct editForm() {
        RepairAct repairs = launch(RepairAct.class, module(RepairAct.class));
        awaitShown(repairs, "编辑");
        withText(repairs.getWindow().getDecorView(), "编辑").performClick();
        return next(repairs, ApplyAct.class);
    }

    /** Checks that the view stands wholly above the other in their window, as laid out last. */
    private static void assertAbove(View upper, View lower) {
        Rect at = new Rect(), of = new Rect();
        upper.getDrawingRect(at);
        lower.getDrawingRect(of);
        ((ViewGroup) upper.getRootView()).offsetDescendantRectToMyCoords(upper, at);
        ((ViewGroup) lower.getRootView()).offsetDescendantRectToMyCoords(lower, of);
        assertTrue(upper + " not above " + lower, at.bottom <= of.top);
    }

    /** The repairer opens the pending repair from 我的任务 › 待受理 and accepts it; the dialog reads what happened, then its two buttons side by side. */
    private ReportDetailsAct accept() {
        ReportDetailsAct task = fromTile("liming", "我的任务", "待受理", "实验楼101-三楼教室灯管不亮");
        onScreen(task, R.id.tv_action);
        task.findViewById(R.id.tv_action).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog()).startsWith("已受理|")); // the answer's dialog, not one shown before it
        Dialog accepted = latestDialog();
        String message = "该报修已受理。继续处理可填写维修进度、完成报修；返回则稍后再处理。";
        assertEquals("已受理|" + message + "|继续处理|返回|", shown(accepted));
        View messageView = withText(root(accepted), message);
        assertBeside(accepted.findViewById(R.id.negative_button), accepted.findViewById(R.id.positive_button));
        assertOnScreen(messageView);
        assertAbove(messageView, accepted.findViewById(R.id.negative_button));
        return task;
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheSchoolsRepairsAndOpensOne() {
        loginAs("zhangwei");
        RepairAct repairs = launch(RepairAct.class, module(RepairAct.class));
        awaitShown(repairs, "实验楼101");
        assertBeside(withText(root(repairs), "全部"), withText(root(repairs), "维修中")); // the status tabs stand in one row
        View shownRow = row(repairs, "实验楼101-三楼教室灯管不亮");
        assertBeside(shownRow.findViewById(R.id.tv_repair), shownRow.findViewById(R.id.tv_repair_phone)); // 电话 beside the repairer it calls
        assertBeside(shownRow.findViewById(R.id.tv_repairName), shownRow.findViewById(R.id.tv_call));
        assertFalse(shown(repairs).contains("我的任务"));
        awaitShown(detail("0", "1"), "三楼教室灯管不亮");
    }

    /** 全部报修 searched for 多功能厅 shows that one repair; a tap on it opens it, not the first repair of the whole list. */
    @Test
    public void aRepairFoundBySearchOpensThatRepair() {
        loginAs("zhangwei");
        RepairAct repairs = launch(RepairAct.class, module(RepairAct.class));
        awaitShown(repairs, "实验楼101");
        Activity all = ((android.app.LocalActivityManager) ReflectionHelpers.getField(repairs, "activityManager")).getActivity("0");
        TextView search = all.findViewById(R.id.bulletin_search_input);
        search.setText("多功能厅");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shown(all).contains("实验楼101"));
        tapRow(all, "多功能厅-多功能厅门锁损坏");
        awaitShown(next(all, ReportDetailsAct.class), "多功能厅门锁损坏");
    }

    @Test
    public void leavingRepairsDestroysItsPages() {
        loginAs("zhangwei");
        ActivityController<RepairAct> shown = Robolectric.buildActivity(RepairAct.class, module(RepairAct.class)).setup();
        awaitShown(shown.get(), "实验楼101");
        Activity all = ((android.app.LocalActivityManager) ReflectionHelpers.getField(shown.get(), "activityManager")).getActivity("0");
        shown.get().onBackPressed();
        shown.pause().stop().destroy();
        assertTrue(all.isDestroyed());
    }

    /** 报修 left while its list reloads (as a finished edit asks) and the network gone: the failing reload afterwards is no crash. */
    @Test
    public void aReloadThatFailsAfterLeavingRepairsIsNoCrash() {
        loginAs("zhangwei");
        ActivityController<RepairAct> shown = Robolectric.buildActivity(RepairAct.class, module(RepairAct.class)).setup();
        awaitShown(shown.get(), "实验楼101");
        Activity all = ((android.app.LocalActivityManager) ReflectionHelpers.getField(shown.get(), "activityManager")).getActivity("0");
        View empty = all.findViewById(R.id.empty_list);
        server.stop();
        LocalBroadcastManager.getInstance(all).sendBroadcastSync(new Intent("com.oa.abc.REPAIR_REFRESH"));
        shown.get().onBackPressed();
        shown.pause().stop().destroy();
        await(() -> empty.getVisibility() == View.VISIBLE); // the failure, handled
    }

    /** 全部报修 with its second page loaded: a reload (as a finished edit asks) lists each repair once. */
    @Test
    public void aReloadAfterASecondPageListsEachRepairOnce() {
        loginAs("zhangwei");
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) { // 20 repairs in all: two pages of 15
            List<JsonObject> seeded = ReflectionHelpers.callInstanceMethod(store, "rows", ClassParameter.from(String.class, "repairs"));
            for (int i = seeded.size(); i < 20; i++) {
                JsonObject more = seeded.get(0).deepCopy();
                more.addProperty("id", String.valueOf(100 + i));
                ReflectionHelpers.callInstanceMethod(store, "add", ClassParameter.from(String.class, "repairs"), ClassParameter.from(JsonObject.class, more));
            }
        }
        RepairAct repairs = launch(RepairAct.class, module(RepairAct.class));
        awaitShown(repairs, "实验楼101");
        Activity all = ((android.app.LocalActivityManager) ReflectionHelpers.getField(repairs, "activityManager")).getActivity("0");
        ListView list = (ListView) row(all, "实验楼101-三楼教室灯管不亮").getParent();
        await(() -> list.getAdapter().getCount() == 15);
        ((SwipeToLoadLayout) list.getParent()).setLoadingMore(true);
        await(() -> list.getAdapter().getCount() == 20);
        LocalBroadcastManager.getInstance(all).sendBroadcastSync(new Intent("com.oa.abc.REPAIR_REFRESH"));
        await(() -> list.getAdapter().getCount() != 20 && list.getAdapter().getCount() != 0);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Repair) list.getAdapter().getItem(i)).getId());
        assertEquals(list.getAdapter().getCount(), ids.size());
    }

    /**
     * 全部报修's list of the school's four repairs fills the screen under its tabs, rows one under another; a finger
     * drag scrolls it to its last row, a pull at its end asks for more, and one back at its top reloads it.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRepairListFillsTheScreenAndScrollsByFinger() {
        RepairAct repairs = openTile(loginAs("zhangwei"), "first", "报修", RepairAct.class);
        awaitShown(repairs, "实验楼102");
        assertBeside(withText(root(repairs), "全部报修"), repairs.findViewById(R.id.title3)); // the tabs and 申请报修 in one row
        ListView list = (ListView) row(repairs, "实验楼101-三楼教室灯管不亮").getParent();
        assertOnScreen(list);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        assertEquals(list.getResources().getDisplayMetrics().heightPixels, at[1] + list.getHeight());
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(list.getChildCount() >= 3);
        for (int i = 1; i < list.getChildCount(); i++) assertAbove(list.getChildAt(i - 1), list.getChildAt(i));
        drag(list, -600);
        assertEquals(3, list.getLastVisiblePosition());
        assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
        awaitToast("没有更多了！", () -> drag(list, -300));
        drag(list, 600);
        assertEquals(0, list.getChildAt(0).getTop());
        drag(list, 300);
        assertEquals(0, list.getAdapter().getCount()); // emptied for the reload
        await(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportsARepair() throws Exception {
        loginAs("zhangwei");
        ApplyAct form = launch(ApplyAct.class, new Intent().putExtra("type", "0"));
        assertBeside(withText(root(form), "报修设备"), form.findViewById(R.id.cateText));
        assertBeside(withText(root(form), "报修说明"), form.findViewById(R.id.descriptionEdit));
        assertEquals("短信通知", ((TextView) form.findViewById(R.id.smsCheckBox)).getText().toString());
        onScreen(form, R.id.addPhotoButton, R.id.submitButton);
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("请选择报修设备", ShadowToast.getTextOfLatestToast()); // the form's own check, before any request
        form.findViewById(R.id.cateText).performClick();
        answer(form, 4, new Intent().putExtra("type", "2").putExtra("selectItems", item("3", "投影仪", "20003", "李明")));
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("请选择报修位置", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.placeText).performClick();
        SelectAddressAct places = launch(SelectAddressAct.class, shadowOf(form).peekNextStartedActivityForResult().intent);
        awaitShown(places, "实验楼"); // the buildings, then 其他 beside its box, then the chosen place beside 确定
        assertBeside(places.findViewById(R.id.other_label), places.findViewById(R.id.other_layout));
        assertBeside(places.findViewById(R.id.address_text), places.findViewById(R.id.add_tv));
        FloorInfo place = new FloorInfo();
        place.setTeaching_place_id("3");
        place.setPlace_name("多功能厅");
        place.setBuilding("综合楼");
        place.setFloor("2");
        place.setCode("Z201");
        answer(form, 3, new Intent().putExtra("type", "2").putExtra("selectFloorInfo", place));
        File photo = albumPhoto(form);
        type(form, R.id.descriptionEdit, "投影仪无法开机");
        form.findViewById(R.id.submitButton).performClick();
        awaitClosed(form);
        RepairAct listed = launch(RepairAct.class, module(RepairAct.class)); // its row in 全部报修, the newest first, shows the photo (not R.drawable.shop)
        awaitShown(listed, "多功能厅");
        ImageView rowPhoto = row(listed, "多功能厅-投影仪无法开机").findViewById(R.id.iv_icon);
        await(() -> rowPhoto.getDrawable() != null);
        assertTrue("not the photo in the row", BitmapFactory.decodeFile(photo.getPath()).sameAs(((BitmapDrawable) rowPhoto.getDrawable()).getBitmap()));
        assertPhoto(fromTile("zhangwei", "全部报修", "待受理", "多功能厅-投影仪无法开机"), photo);
        loginAs("liming");
        awaitShown(launch(RepairFragmentAct2.class, new Intent().putExtra("id", "1")), "多功能厅");
    }

    @Test
    public void aPhotoForTheReportGoesToTheCameraAsAContentUri() {
        loginAs("zhangwei");
        ApplyAct form = launch(ApplyAct.class, new Intent().putExtra("type", "0"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.addPhotoButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.module_commit).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    /** The doodle screen's 保存 where the storage cannot be written (here its root is not there): it stays, saying so, and hands back no missing file. */
    @Test
    public void aDoodleThatCannotBeSavedStaysOnItsScreen() throws Exception {
        loginAs("zhangwei");
        ApplyAct form = launch(ApplyAct.class, new Intent().putExtra("type", "0"));
        form.findViewById(R.id.addPhotoButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.module_student).performClick();
        PhotoItem picked = new PhotoItem();
        picked.setPath(albumPicture("projector").getPath());
        answer(form, 1, new Intent().putExtra("image", picked));
        GraffitiAct doodle = launch(GraffitiAct.class, shadowOf(form).getNextStartedActivityForResult().intent);
        ShadowEnvironment.setExternalStorageDirectory(new File(RuntimeEnvironment.getApplication().getCacheDir(), "unmounted").toPath());
        doodle.findViewById(R.id.btn_save).performClick();
        assertFalse(doodle.isFinishing());
        assertEquals("图片保存失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsThenDeletesMyPendingReport() throws Exception {
        loginAs("zhangwei");
        ApplyAct edit = editForm();
        File photo = albumPhoto(edit);
        type(edit, R.id.descriptionEdit, "三楼教室两支灯管不亮");
        edit.findViewById(R.id.submitButton).performClick();
        awaitClosed(edit);
        awaitShown(detail("0", "1"), "三楼教室两支灯管不亮");
        // 报修编辑 again shows the photo (not the placeholder) and fetches its copy; 提交编辑 stores the change with it
        ApplyAct again = editForm();
        onScreen(again, R.id.photoGrid);
        ImageView oldPhoto = ((GridView) again.findViewById(R.id.photoGrid)).getChildAt(0).findViewById(R.id.image);
        await(() -> oldPhoto.getDrawable() != null && !again.photos.get(0).getPath().startsWith("http"));
        assertTrue("not the photo", BitmapFactory.decodeFile(photo.getPath()).sameAs(((BitmapDrawable) oldPhoto.getDrawable()).getBitmap()));
        type(again, R.id.descriptionEdit, "三楼教室的灯管都不亮");
        again.findViewById(R.id.submitButton).performClick();
        awaitClosed(again);
        ReportDetailsAct seen = detail("0", "1");
        awaitShown(seen, "三楼教室的灯管都不亮");
        assertPhoto(seen, new File(again.photos.get(0).getPath()));
        ApplyAct form = editForm();
        form.findViewById(R.id.actionButton).performClick();
        awaitClosed(form);
        RepairAct after = launch(RepairAct.class, module(RepairAct.class));
        awaitShown(after, "实验楼102"); // a row; 已完成 is a tab's name, shown before the rows come
        assertFalse(shown(after).contains("实验楼101"));
    }

    /**
     * 报修编辑 of my report whose photo the server no longer has: 提交编辑 says the photo is not downloaded and sends
     * nothing; with the photo deleted the edit is stored.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEditWhosePhotoFailedToDownloadSaysSo() {
        loginAs("zhangwei");
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            JsonObject mine = ReflectionHelpers.callInstanceMethod(store, "find", ClassParameter.from(String.class, "repairs"),
                    ClassParameter.from(String.class, "id"), ClassParameter.from(String.class, "1"));
            com.google.gson.JsonArray photos = new com.google.gson.JsonArray();
            photos.add(server.baseUrl() + "/repair/gone.jpg");
            mine.add("ATTACHMENT_File", photos);
        }
        ApplyAct edit = editForm();
        type(edit, R.id.descriptionEdit, "三楼教室两支灯管不亮");
        edit.findViewById(R.id.submitButton).performClick();
        assertEquals("图片未下载完成,请稍后重试或删除该图片!", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        onScreen(edit, R.id.photoGrid);
        ((GridView) edit.findViewById(R.id.photoGrid)).getChildAt(0).findViewById(R.id.photo_delete).performClick();
        await(() -> edit.photos.isEmpty());
        edit.findViewById(R.id.submitButton).performClick();
        awaitClosed(edit);
        awaitShown(detail("0", "1"), "三楼教室两支灯管不亮");
    }

    /**
     * 报修编辑: a photo tapped and its doodle screen left with 取消 stays when another is added; a place and a device
     * typed by hand are what the edit stores, not the listed ones picked before.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEditKeepsItsPhotosAndWhatIsTypedByHand() throws Exception {
        loginAs("zhangwei");
        ApplyAct edit = editForm();
        albumPhoto(edit);
        onScreen(edit, R.id.photoGrid);
        GridView photos = edit.findViewById(R.id.photoGrid);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        answer(edit, Activity.RESULT_CANCELED, null);
        albumPhoto(edit);
        assertEquals(2, edit.photos.size());
        edit.findViewById(R.id.placeText).performClick();
        answer(edit, 3, new Intent().putExtra("type", "1").putExtra("other", "操场"));
        edit.findViewById(R.id.cateText).performClick();
        answer(edit, 4, new Intent().putExtra("type", "1").putExtra("other", "黑板"));
        edit.findViewById(R.id.submitButton).performClick();
        awaitClosed(edit);
        ReportDetailsAct seen = detail("0", "1");
        awaitShown(seen, "操场");
        assertTrue(shown(seen).contains("黑板"));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRepairerAcceptsLogsAndCompletesATask() {
        ReportDetailsAct task = accept();
        latestDialog().findViewById(R.id.negative_button).performClick();
        assertFalse(task.isFinishing());
        type(task, R.id.et_process_desc, "已领取灯管");
        task.findViewById(R.id.tv_send).performClick();
        awaitShown(task.findViewById(R.id.list_status_log), "已领取灯管"); // in the log, not the box it was typed in
        task.findViewById(R.id.tv_action).performClick();
        Dialog items = latestDialog();
        assertEquals("|无更换/添加物品|短信通知|取消|确定|", shown(items)); // the box, its two choices, then 取消 | 确定
        assertBeside(items.findViewById(R.id.edit_cancel), items.findViewById(R.id.edit_confirm));
        items.findViewById(R.id.edit_confirm).performClick();
        awaitShown(task.findViewById(R.id.list_status_log), "已完成");
        awaitShown(detail("1", "1"), "已完成");
    }

    /** Two progress updates, each with its label (时间预估, then 准备工具): the second carries only its own. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachProgressUpdateCarriesOnlyItsOwnLabel() {
        ReportDetailsAct task = accept();
        latestDialog().findViewById(R.id.negative_button).performClick();
        task.findViewById(R.id.tv_priority_time).performClick();
        type(task, R.id.et_process_desc, "明天更换");
        task.findViewById(R.id.tv_send).performClick();
        awaitShown(task.findViewById(R.id.list_status_log), "明天更换时间预估");
        task.findViewById(R.id.tv_priority_tools).performClick();
        type(task, R.id.et_process_desc, "需要梯子");
        task.findViewById(R.id.tv_send).performClick();
        awaitShown(task.findViewById(R.id.list_status_log), "需要梯子准备工具");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void confirmingTheAcceptanceClosesTheRepair() {
        ReportDetailsAct task = accept();
        latestDialog().findViewById(R.id.positive_button).performClick();
        awaitClosed(task);
        awaitShown(detail("1", "1"), "完成报修");
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReporterEvaluatesAFinishedRepair() {
        ReportDetailsAct seen = fromTile("zhangwei", "全部报修", "已完成", "多功能厅-多功能厅门锁损坏");
        assertEquals(R.mipmap.satisfied_09, shadowOf(seen.findViewById(R.id.img_satisfied).getBackground()).getCreatedFromResId());
        onScreen(seen, R.id.img_general);
        seen.findViewById(R.id.img_general).performClick();
        type(seen, R.id.et_evaluate, "修得还行");
        onScreen(seen, R.id.tv_action);
        seen.findViewById(R.id.tv_action).performClick();
        awaitShown(seen.findViewById(R.id.list_status_log), "修得还行");
        ReportDetailsAct again = detail("0", "2");
        awaitShown(again, "已评价|");
        assertTrue(shown(again).contains("|一般 修得还行|"));
        assertFalse(again.findViewById(R.id.layout_evaluate).isShown());
    }

    /** The reporter taps the finishing repairer in the repair's log: the popup names them above its actions. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theReporterCallsTheRepairerFromTheLog() {
        ReportDetailsAct seen = fromTile("zhangwei", "全部报修", "已完成", "多功能厅-多功能厅门锁损坏");
        View handler = all(seen.findViewById(R.id.list_status_log), R.id.itemStatus_operator).get(0);
        assertEquals("联系", ((TextView) handler).getText().toString());
        assertEquals("维修人:陈静", ((TextView) all(seen.findViewById(R.id.list_status_log), R.id.itemStatus_type).get(0)).getText().toString());
        assertOnScreen(handler);
        handler.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("陈静|13800000004|电话|短信|取消|", shown(popup));
        assertAbove(popup.findViewById(R.id.sendmessage_number), popup.findViewById(R.id.sendmessage_btnCancel));
    }

    /**
     * The dispatcher first chooses 其他 (the dialog asks, 确定 chooses it), then picks a listed repairer in the picker
     * (its list shown for a transfer); the repair is then that repairer's task.
     */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDispatcherTransfersARepair() {
        ReportDetailsAct seen = fromTile("admin", "任务管理", "全部", "实验楼101-三楼教室灯管不亮");
        seen.findViewById(R.id.tv_selectItems).performClick();
        SelectItemsAct picker = next(seen, SelectItemsAct.class);
        awaitShown(picker, "门窗");
        picker.findViewById(R.id.other_label).performClick();
        Dialog other = latestDialog();
        assertEquals("选择其他|确定转交给列表以外的人员吗？已勾选的维修人员将被取消。|取消|确定|", shown(other));
        withText(root(other), "确定").performClick();
        assertEquals(picker.getColor(R.color.blue), ((TextView) picker.findViewById(R.id.other_label)).getCurrentTextColor());
        tapRow(picker, "门窗");
        tapRow(picker, "门锁(维修人:陈静  13800000004)");
        onScreen(picker, R.id.other_input, R.id.selected_items_place_tv, R.id.add_tv);
        assertEquals("确定", ((TextView) picker.findViewById(R.id.add_tv)).getText().toString());
        picker.findViewById(R.id.add_tv).performClick();
        answer(seen, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(seen, R.id.et_transfer_desc, "请陈老师处理");
        seen.findViewById(R.id.tv_action).performClick();
        awaitShown(seen, "转交给陈静");
        assertEquals("派单人:王芳", ((TextView) all(seen.findViewById(R.id.list_status_log), R.id.itemStatus_type).get(0)).getText().toString());
        assertTrue(shown(seen).contains("|报修位置|实验楼101|"));
        assertEquals("短信通知", ((TextView) seen.findViewById(R.id.cb_send_sms)).getText().toString());
        loginAs("chenjing");
        awaitShown(launch(RepairFragmentAct2.class, new Intent().putExtra("id", "1")), "实验楼101");
    }

    /**
     * The dispatcher chooses someone not listed, then a listed repairer (whose 短信通知 can be ticked), then types
     * another person: the repair goes to the person typed last.
     */
    @Test
    public void theDispatcherTransfersToAPersonTypedAfterAListedOne() {
        ReportDetailsAct seen = fromTile("admin", "任务管理", "全部", "实验楼101-三楼教室灯管不亮");
        seen.findViewById(R.id.tv_selectItems).performClick();
        answer(seen, 4, new Intent().putExtra("type", "1").putExtra("other", "张师傅"));
        seen.findViewById(R.id.tv_selectItems).performClick();
        answer(seen, 4, new Intent().putExtra("type", "2").putExtra("selectItems", item("5", "门锁", "20004", "陈静")));
        assertTrue(seen.findViewById(R.id.cb_send_sms).isClickable());
        seen.findViewById(R.id.tv_selectItems).performClick();
        answer(seen, 4, new Intent().putExtra("type", "1").putExtra("other", "王师傅"));
        type(seen, R.id.et_transfer_desc, "请王师傅处理");
        seen.findViewById(R.id.tv_action).performClick();
        awaitShown(seen, "转交给王师傅");
    }
}
