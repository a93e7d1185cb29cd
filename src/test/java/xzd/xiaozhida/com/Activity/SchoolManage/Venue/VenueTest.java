/*
 * Robolectric tests that drive the venue-booking screens as a logged-in user and check both the
 * text shown and where views sit. Small builders make Venues and FloorInfo values, and the launch
 * helpers pass them to activities as intent extras. Picker results are not chosen on screen; they
 * are delivered to the ApplyVenuesAct form as a local "android.intent.action.SURE" broadcast. Most
 * tests end by reopening VenuesDetaiksAct for the same booking id and expecting the status text
 * their action produced, so each action must close its screen before that detail is launched.
 * Tests marked for a phone with native graphics compare view bounds, so layout there is real.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import xzd.xiaozhida.com.Activity.SchoolManage.SchoolTestBase;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Date;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Venues;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VenueTest extends SchoolTestBase {
    /**
     * Only the id is set, which is all that the detail helper and the cancel/edit flows need to
     * look a booking up.
     */
    private static Venues booking(String id) {
        Venues v = new Venues();
        v.setId(id);
        return v;
    }

    /**
     * topType is passed through unchanged; the tests use "0" with their own bookings, "1" after
     * PerformAct and "2" after the admin's TaskAct. The screen is returned only after the expected
     * text appears.
     */
    private static VenuesDetaiksAct detail(String topType, String id, String expect) {
        VenuesDetaiksAct detail = launch(VenuesDetaiksAct.class, new Intent().putExtra("topType", topType).putExtra("venues", booking(id)));
        awaitShown(detail, expect);
        return detail;
    }

    /**
     * flag "0" opens a new form with a null venue, and flag "1" opens an edit of the given venue.
     * The helper returns only once the event-type spinner has at least one entry, so callers never
     * act on a form whose choices are still empty.
     */
    private static ApplyVenuesAct form(String flag, Venues venue) {
        ApplyVenuesAct form = launch(ApplyVenuesAct.class, new Intent().putExtra("flag", flag).putExtra("venues", venue));
        await(() -> ((Spinner) form.findViewById(R.id.event_type_spinner)).getCount() > 0);
        return form;
    }

    /**
     * Building, floor, code and can_order are fixed, so every place built here differs only by its
     * id and name.
     */
    private static FloorInfo floor(String placeId, String place) {
        FloorInfo floor = new FloorInfo();
        floor.setTeaching_place_id(placeId);
        floor.setPlace_name(place);
        floor.setBuilding("综合楼");
        floor.setFloor("2");
        floor.setCode("Z201");
        floor.setCan_order("1");
        return floor;
    }

    /** What the place and time pickers broadcast: a place and a time span on one day. */
    private static void pickTime(ApplyVenuesAct form, String placeId, String place, String day, String from, String to) {
        FloorInfo floor = floor(placeId, place);
        Date date = new Date();
        // The day is split on "-" and kept as strings, so "2031-5-6" sets year "2031", month "5",
        // day "6" with no zero padding.
        String[] ymd = day.split("-");
        date.setYear(ymd[0]);
        date.setMonth(ymd[1]);
        date.setDay(ymd[2]);
        // sendBroadcastSync delivers before returning, so the form already holds the place and
        // time when the next line runs; time_type "1" marks a single date span.
        LocalBroadcastManager.getInstance(form).sendBroadcastSync(new Intent("android.intent.action.SURE").putExtra("time_type", "1")
                .putExtra("selectFloorInfo", floor).putExtra("date", date).putExtra("start_time", from).putExtra("end_time", to));
    }

    /** On a phone the tabs stand in one row, in page order. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsBookingsByTab() {
        loginAs("zhangwei");
        VenuesMsgAct venues = launch(VenuesMsgAct.class, module(VenuesMsgAct.class));
        awaitShown(venues, "申请人：张伟  公开课");
        View page = root(venues);
        // Each tab view is taken from the first match, since all() can return several views with
        // the same id.
        assertBeside(all(page, R.id.tab_text0).get(0), all(page, R.id.tab_text1).get(0));
        assertBeside(all(page, R.id.tab_text3).get(0), all(page, R.id.tab_text4).get(0));
        awaitShown(venues, "执行");
        assertBeside(withText(root(venues), "执行"), venues.findViewById(R.id.applyButton)); // the bar's tabs, then 申请
        // The signed-in user's bar has no management tab.
        assertFalse(shown(venues).contains("管理"));
    }

    @Test
    public void closingBookingsDestroysItsTabs() {
        loginAs("zhangwei");
        // buildActivity is used instead of launch so that the controller can drive pause, stop and
        // destroy by hand afterwards.
        org.robolectric.android.controller.ActivityController<VenuesMsgAct> venues = org.robolectric.Robolectric.buildActivity(VenuesMsgAct.class, module(VenuesMsgAct.class)).setup();
        awaitShown(venues.get(), "申请人：张伟  公开课");
        // The private activityManager field holds the embedded tab activities; "0" is the id of
        // the first tab's activity, taken before the host goes away.
        android.app.Activity all = org.robolectric.util.ReflectionHelpers.<android.app.LocalActivityManager>getField(venues.get(), "activityManager").getActivity("0");
        venues.get().finish();
        venues.pause().stop().destroy();
        // Destroying the host must also destroy the child it embedded, otherwise the tab activity
        // would outlive its page.
        assertTrue(all.isDestroyed());
    }

    /** On a phone each month of the year reads as a calendar: its title, then its weeks, Monday to Sunday. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appliesForAVenueAndRefusesAnOverlap() {
        loginAs("liming");
        ApplyVenuesAct form = form("0", null);
        // Submitting with no place or time must be refused with this toast before any picker is
        // opened.
        awaitToast("请选择场地和使用时间", () -> form.findViewById(R.id.submit_tv).performClick());
        form.findViewById(R.id.venues_tv).performClick();
        SelectVenuesAdrAct places = next(form, SelectVenuesAdrAct.class);
        ExpandableListView buildings = places.findViewById(R.id.custom_expandableListView);
        await(() -> buildings.getExpandableListAdapter().getGroupCount() == 2);
        // The two groups can come back in either order, so the group whose view contains "综合楼" is
        // picked, which is 0 or 1.
        int hall = shown(buildings.getExpandableListAdapter().getGroupView(0, false, null, buildings)).contains("综合楼") ? 0 : 1;
        buildings.expandGroup(hall);
        View floors = buildings.getExpandableListAdapter().getChildView(hall, 0, true, null, buildings);
        GridView grid = floors.findViewById(R.id.sub_grade_girdview_item_girdview);
        // Clicking the first floor cell fills the child view with that floor's places, which the
        // next line clicks by its label.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        withText(floors, "Z201(多功能厅)").performClick();
        awaitShown(places, "多功能厅"); // the chosen place over [按日期 | 按节次]
        assertBeside(withText(root(places), "按日期"), withText(root(places), "按节次"));
        places.findViewById(R.id.next).performClick();
        NewCalendarAct year = next(places, NewCalendarAct.class); // [上一年 | 2026年 | 下一年] under the place
        assertBeside(year.findViewById(R.id.prev_year_layout), year.findViewById(R.id.year_view));
        assertBeside(year.findViewById(R.id.year_view), year.findViewById(R.id.next_year_layout));
        android.widget.ListView months = year.findViewById(R.id.calendar_list);
        root(year); // a month on screen: its title over its days in 7 columns, Monday first, the 1st under its weekday in the first week
        View shownMonth = months.getChildAt(0), one = (View) withText(shownMonth, "1").getParent();
        GridView days = shownMonth.findViewById(R.id.item_gridview);
        TextView title = shownMonth.findViewById(R.id.month_text);
        assertTrue(title.getBottom() <= days.getTop());
        assertEquals(7, days.getNumColumns());
        // The month number is read from the title by dropping "月", and 1 is subtracted because
        // GregorianCalendar counts months from 0; a title of "5月" gives May 1st of year.year.
        java.util.Calendar first = new java.util.GregorianCalendar(year.year, Integer.parseInt(title.getText().toString().replace("月", "")) - 1, 1);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 and taking mod 7 maps Monday
        // (2) to 0 and Sunday (1) to 6. With a grid 700 wide, each column is 100 wide, and a cell
        // centred at 250 falls in column 2, Wednesday.
        int seventh = days.getWidth() / 7, column = (first.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 … Sunday 6
        // The 1st must sit in the grid's first row, fit in one column, and have its centre in its
        // weekday's column.
        assertTrue("the 1st not under its weekday in the first week", one.getTop() == days.getChildAt(0).getTop()
                && one.getWidth() <= seventh && (one.getLeft() + one.getRight()) / 2 / seventh == column);
        GridView month = months.getAdapter().getView(0, null, months).findViewById(R.id.item_gridview);
        int day = 0;
        while (android.text.TextUtils.isEmpty(((Date) month.getAdapter().getItem(day)).getDay())) day++;
        month.performItemClick(month.getAdapter().getView(day, null, month), day, day);
        SelectTimeAct time = next(year, SelectTimeAct.class); // each day of the strip: its weekday over its number, both centred
        root(time);
        View cell = ((GridView) time.findViewById(R.id.gv_date)).getChildAt(0);
        View weekday = cell.findViewById(R.id.week), number = cell.findViewById(R.id.import_day);
        assertTrue(weekday.getBottom() <= number.getTop());
        assertEquals(weekday.getLeft() + weekday.getRight(), number.getLeft() + number.getRight(), 2);
        // The time strip is only checked for layout; the chosen span reaches the form directly,
        // for place "3" on one day.
        pickTime(form, "3", "多功能厅", "2031-5-6", "14:00", "15:00");
        type(form, R.id.remark_et, "数学组教研");
        form.findViewById(R.id.submit_tv).performClick();
        awaitClosed(form);
        // A second, fresh form for the same place "3" and day, whose span of 14:30 to 16:00
        // overlaps the 14:00 to 15:00 already booked.
        ApplyVenuesAct clash = form("0", null);
        pickTime(clash, "3", "多功能厅", "2031-5-6", "14:30", "16:00");
        awaitToast("该时间段场地已被预约", () -> clash.findViewById(R.id.submit_tv).performClick());
        // The booking with id "3" must carry the remark just entered and still be 未确认.
        awaitShown(detail("0", "3", "数学组教研"), "未确认");
    }

    /** Booking by sections sends one request a section; once all are answered the form closes. */
    @Test
    public void appliesForTwoSectionsAndCloses() {
        loginAs("liming");
        ApplyVenuesAct form = form("0", null);
        java.util.ArrayList<Course> sections = new java.util.ArrayList<>();
        for (String weekday : new String[]{"1", "2"}) {
            Course section = new Course();
            section.setClass_section("0");
            section.setWeek_day(weekday);
            section.setStartWeek("2031-05-05");
            section.setSection_name("第一节");
            sections.add(section);
        }
        // time_type "2" sends the "date" extra as a list of Course sections rather than a Date,
        // here the first section on weekdays 1 and 2 of the same start week.
        LocalBroadcastManager.getInstance(form).sendBroadcastSync(new Intent("android.intent.action.SURE").putExtra("time_type", "2")
                .putExtra("selectFloorInfo", floor("3", "多功能厅")).putExtra("date", sections));
        form.findViewById(R.id.submit_tv).performClick();
        // The form closes only after every section's request has been answered.
        awaitClosed(form);
    }

    /** Editing a booking starts from its own event, not the first in the list. */
    @Test
    public void theEditFormShowsTheBookingsEvent() {
        loginAs("zhangwei");
        Venues venue = booking("1");
        venue.setEvent_name("班会");
        venue.setBegin_time("2031-05-06 09:00");
        venue.setEnd_time("2031-05-06 10:00");
        Spinner events = form("1", venue).findViewById(R.id.event_type_spinner);
        // The spinner must end on the venue's own event, 班会, and not on whichever entry the list
        // loads first.
        await(() -> "班会".equals(events.getSelectedItem()));
    }

    @Test
    public void editsThenCancelsMyBooking() {
        loginAs("zhangwei");
        // The edit and cancel buttons both act on booking "1", opened with topType "0".
        VenuesDetaiksAct mine = detail("0", "1", "七年级语文公开课");
        mine.findViewById(R.id.edit_button).performClick();
        ApplyVenuesAct form = next(mine, ApplyVenuesAct.class);
        await(() -> ((Spinner) form.findViewById(R.id.event_type_spinner)).getCount() > 0);
        type(form, R.id.remark_et, "七年级语文公开课（改到下午）");
        form.findViewById(R.id.submit_tv).performClick();
        awaitClosed(form);
        // Reopening the same booking must show the changed remark, which proves the edit was saved
        // and not only typed.
        VenuesDetaiksAct seen = detail("0", "1", "改到下午");
        seen.findViewById(R.id.cancel_button).performClick();
        awaitClosed(seen);
        // After cancel closes the detail, the booking's status reads 已撤销.
        detail("0", "1", "已撤销");
    }

    /** On a phone each star bar stands beside its word, in the form and in the detail; the detail shows the evaluation's photo. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void evaluatesAFinishedBooking() throws Exception {
        loginAs("liming");
        // Booking "2" is already 已结束, which is the state in which evaluate_button is used.
        VenuesDetaiksAct seen = detail("0", "2", "已结束");
        seen.findViewById(R.id.evaluate_button).performClick();
        EvaluationAct rate = next(seen, EvaluationAct.class);
        assertBeside(withText(root(rate), "响应时间"), rate.findViewById(R.id.response_time_bar));
        assertBeside(withText(root(rate), "环境卫生"), rate.findViewById(R.id.hygiene_bar));
        // The submit control must be reachable on a phone screen below the three bars.
        assertOnScreen(rate.findViewById(R.id.submit_view));
        ((RatingBar) rate.findViewById(R.id.response_time_bar)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.service_bar)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.hygiene_bar)).setRating(4);
        type(rate, R.id.rating_comment_edit, "场地整洁");
        File photo = albumPicture("hall"); // 从相册选择: a photo from the album
        rate.findViewById(R.id.add_photo_view).performClick();
        // The item in the popup's content view starts the album picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.module_student).performClick();
        PhotoItem picked = new PhotoItem();
        picked.setPath(photo.getPath());
        // The album file's bytes are kept so that, after submit, it can be shown the file itself
        // was left untouched.
        byte[] album = java.nio.file.Files.readAllBytes(photo.toPath());
        // The picker's result is answered with request code 1 and a PhotoItem pointing at the
        // album file.
        shadowOf(rate).receiveResult(shadowOf(rate).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("image", picked));
        // The path in photoList is read before submit; it is the file the form holds for upload,
        // which may differ from the album path.
        String sent = rate.photoList.get(0).getPath(); // the reduced copy that is uploaded
        rate.findViewById(R.id.submit_view).performClick();
        awaitClosed(rate);
        VenuesDetaiksAct rated = detail("0", "2", "场地整洁");
        assertBeside(withText(root(rated), "场地服务"), rated.findViewById(R.id.field_service_rating));
        // the photo as the stand-in serves it, not the placeholder
        ImageView shownPhoto = ((GridView) rated.findViewById(R.id.attachment_grid)).getChildAt(0).findViewById(R.id.image);
        await(() -> shownPhoto.getDrawable() != null);
        // The detail must display the same bitmap as the file that was sent, not some other image.
        assertTrue("not the photo", BitmapFactory.decodeFile(sent).sameAs(((BitmapDrawable) shownPhoto.getDrawable()).getBitmap()));
        assertArrayEquals("the album's photo was rewritten", album, java.nio.file.Files.readAllBytes(photo.toPath()));
    }

    /** On a phone the booking's values stand beside their labels, and 确认 can be reached. */
    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePersonLiableConfirmsABooking() {
        loginAs("zhangwei");
        // The booking list must load first; only then is booking "1" opened with topType "1".
        awaitShown(launch(PerformAct.class, new Intent()), "七年级语文公开课");
        VenuesDetaiksAct seen = detail("1", "1", "未确认");
        assertBeside(withText(root(seen), "状态"), seen.findViewById(R.id.status_text));
        assertBeside(withText(root(seen), "负责人"), seen.findViewById(R.id.executor_list));
        // an executor's row: name and number, then 电话, which opens a card: 短信 beside 电话, told apart
        View executor = ((android.widget.ListView) seen.findViewById(R.id.executor_list)).getChildAt(0);
        // Only the first executor row is checked; its name must sit beside its call icon.
        assertBeside(executor.findViewById(R.id.tv_executor_name), executor.findViewById(R.id.iv_executor_call));
        executor.findViewById(R.id.iv_executor_call).performClick();
        View card = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The call icon opens a popup card whose SMS and call icons are checked as a pair, then
        // closed before confirming.
        assertSmsBesideCall(card.findViewById(R.id.iv_sms), card.findViewById(R.id.iv_call));
        card.findViewById(R.id.iv_close).performClick();
        // The button must read 确认 for this user, not another label.
        assertEquals("确认", ((TextView) seen.findViewById(R.id.confirm_button)).getText().toString());
        assertOnScreen(seen.findViewById(R.id.confirm_button));
        seen.findViewById(R.id.confirm_button).performClick();
        awaitClosed(seen);
        detail("1", "1", "已确认");
    }

    /** The bookings' page follows a finger drawn leftward across it, and on release turns to the next tab's page. */
    @Test
    public void aDragAcrossTheBookingsTurnsToTheNextTab() {
        loginAs("zhangwei");
        PerformAct perform = launch(PerformAct.class, new Intent());
        awaitShown(perform, "七年级语文公开课");
        ViewPager pager = perform.findViewById(R.id.banner_pager);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The drag starts at 90% of the pager's width and ends 70% of the width further left; for
        // a width of 1000 it runs from 900 to 200.
        float x = at[0] + pager.getWidth() * 0.9f, y = at[1] + pager.getHeight() / 2f, end = x - pager.getWidth() * 0.7f;
        long t = SystemClock.uptimeMillis();
        View window = pager.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, walk the finger evenly from x to end, like a steady swipe.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + (end - x) * i / 10f, y, 0));
        }
        // A last move at 300 ms repeats the end point, so the drag has come to rest before the
        // check.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, end, y, 0));
        // While the finger is still down, the pager must already have scrolled more than half the
        // drag distance, 350 for a width of 1000.
        assertTrue("the page stood still under the finger: " + pager.getScrollX(), pager.getScrollX() > (x - end) / 2);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, end, y, 0));
        // Releasing after that drag settles on page 1, the next tab's page.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theManagerRejectsABooking() {
        loginAs("admin");
        // The admin's task list must load first; topType "2" is the value paired with that list.
        awaitShown(launch(TaskAct.class, new Intent()), "七年级语文公开课");
        VenuesDetaiksAct seen = detail("2", "1", "未确认");
        seen.findViewById(R.id.reject_button).performClick();
        awaitClosed(seen);
        // After reject closes the detail, the same booking reads 已否决.
        detail("2", "1", "已否决");
    }
}
