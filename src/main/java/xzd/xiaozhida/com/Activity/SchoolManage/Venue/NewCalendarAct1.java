/*
 * Lets the user pick free class-section slots at one teaching place, one school week at a time,
 * and hands the picks back through local broadcasts. onCreate reads the place and an optional
 * venue from the intent, then loads the term's week list. Handler message 2 chooses the starting
 * week and calls loadCourseTable, which rebuilds sectionRows as a grid of section rows keyed by
 * weekday "1" to "7", with booked cells tagged "2" and free cells "0". Message 4 toggles one cell
 * between "0" and "1". Before a week change and on confirm, the grid's picks are merged into
 * selectedCourses, which keeps picks across weeks, and restorePick puts them back when a week is
 * loaded again.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.WeekPickerDialog;
import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Venues;
import xzd.xiaozhida.com.bean.WeekDay;

import app.adapter.CourseSelectAdapter;

/**
 * The tags on each Course cell drive the screen: "0" free, "1" picked by the user, "2" already
 * used, as the fill code in loadCourseTable and the toasts in the handler show. The handler's
 * message codes 0 to 4 tie the asynchronous loads and the cell taps back to the views.
 */
public class NewCalendarAct1 extends BaseActivity implements View.OnClickListener{
    /**
     * Shows the selected week as its name followed by its start and end dates in brackets,
     * rewritten each time selectedWeek changes.
     */
    TextView weekText;
    /**
     * Tapping this layout opens the week picker through onClick.
     */
    LinearLayout weekPickerLayout;
    /**
     * The seven weekday headers get their dates and today's highlight from refreshDateHeaders.
     */
    private TextView mondayHeader;
    private TextView tuesdayHeader;
    private TextView wednesdayHeader;
    private TextView thursdayHeader;
    private TextView fridayHeader;
    private TextView saturdayHeader;
    private TextView sundayHeader;

    /**
     * Built in initViews over sectionRows and handler, so the grid reads the same list object that
     * loadCourseTable clears and refills; changes appear only after notifyDataSetChanged, which
     * handleMessage calls at its end.
     */
    CourseSelectAdapter adapter;

    /**
     * Confirm button: merges the picks and sends them back through the broadcasts in onClick.
     */
    TextView confirmButton;
    /**
     * Value of the "flags" extra; only "1" makes onCreate read a venue from the intent.
     */
    String flag;
    /**
     * Non-null only when flag is "1". While it is set, a tap may leave at most one cell picked,
     * tracked by singleSelectMode; while it is null, any number of cells may be picked.
     */
    Venues venues;
    /**
     * Place chosen before this screen; it supplies the title, the teaching_place_id for the course
     * query, and is sent back unchanged on confirm.
     */
    FloorInfo floorInfo;
    /**
     * Weeks of the user's current school year and term, appended in server order by loadWeekList;
     * message 2 drops the weeks before the current one.
     */
    List<WeekDay> weekList = new ArrayList<>();
    /**
     * Week whose grid is on screen. It is null until message 2 sets it, and loadCourseTable,
     * refreshDateHeaders and both picker listeners read it, so they need message 2 to have run
     * first.
     */
    WeekDay selectedWeek;
    LoadingDialog loadingDialog;
    /**
     * Selects the branch in message 2: when empty the starting week is chosen automatically,
     * otherwise the week picker is shown over the list.
     */
    String weekId = "";
    // 0：列表中有当前周
    // 1：列表中没有当前周，默认选第一周
    int weekStatus = -1;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Cases 0 and 4
     * break out of the switch and reach the adapter refresh at the end; cases 1, 2, 3 and unknown
     * codes return before it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 课表加载成功
                case 0:
                    // Course table loaded: close the loading dialog, then the break lets the
                    // refresh at the end redraw the rebuilt grid.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // 课表加载失败
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    // obj holds the text to show: the server's msg field, an exception message or
                    // the network failure message.
                    String s = (String) msg.obj;
                    Toast.makeText(NewCalendarAct1.this, s, Toast.LENGTH_LONG).show();
                    // Returns before notifyDataSetChanged, so the grid is not redrawn after a
                    // failed load.
                    return;
                // 校历周列表获取成功
                case 2:
                    // First load: find the week flagged now_week "1" and drop every week before
                    // it, so the current week becomes the head of weekList. Example: five weeks
                    // with the flag on index 3 give selWeekIdx 3, the loop removes index 0 three
                    // times, and two weeks remain with the current one first.
                    if(TextUtils.isEmpty(weekId)){
                        int selWeekIdx =-1;
                        for (int i = 0; i < weekList.size(); i++) {
                            if (weekList.get(i).getNow_week().equals("1")) {
                                weekStatus = 0;
                                selWeekIdx = i;
                                selectedWeek = weekList.get(i);
                                break;
                            }
                        }
                        // With no flagged week selWeekIdx stays -1, the loop does not run and the
                        // list is kept whole.
                        for (int i = 0;i<selWeekIdx;i++){
                            weekList.remove(0);
                        }
                        // No current week was found: weekStatus becomes 1 and the first listed
                        // week is used; an empty list is handled as a failed load through message
                        // 3, which closes the screen.
                        if(selectedWeek == null){
                            weekStatus = 1;
                            // 获取当前周，如果获取不到，选择第一周
                            if(weekList.size() > 0){
                                selectedWeek = weekList.get(0);
                            } else {
                                sendEmptyMessage(3);
                                return;
                            }
                        }

                        // selectedWeek is set at this point, which loadCourseTable and
                        // refreshDateHeaders both need before they run.
                        weekText.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                        loadCourseTable();
                        refreshDateHeaders();
                    }else{
                    // Non-empty weekId: the picker opens over the list. A picked week with a
                    // different school_calendar_id replaces selectedWeek and reloads the grid and
                    // headers; picking the same week changes nothing.
                    WeekPickerDialog dialog = new WeekPickerDialog(NewCalendarAct1.this,weekList);
                    dialog.show();
                    dialog.setListener(data ->{
                        if(!data.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())){
                            selectedWeek = data;
                            weekText.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                            loadCourseTable();
                            refreshDateHeaders();
                        }
                    });
                    }
                    // Returns without redrawing; the grid is redrawn when loadCourseTable later
                    // posts message 0.
                    return;
                // The week list failed to load or was empty; the screen cannot run without a week,
                // so it shows the toast and closes.
                case 3:
                    Toast.makeText(NewCalendarAct1.this, "学校周列表获取失败,请从新选择!", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                // A cell tap: obj is the weekday key "1" to "7" and arg1 the row index in
                // sectionRows. The Course in that cell is changed in place, and the break lets the
                // adapter redraw it.
                case 4:
                    String num = (String) msg.obj;
                    int position = msg.arg1;
                    switch (((Course) sectionRows.get(position).get(num)).getSelectTag()) {
                        // A free cell becomes picked. Without a venue there is no limit on how
                        // many cells are picked.
                        case "0":
                            if (venues == null) {
                                ((Course) sectionRows.get(position).get(num)).setSelectTag("1");
                            } else {
                                // With a venue only one pick may exist at a time; a tap on a
                                // second free cell only shows a toast and leaves the tag at "0".
                                if (!singleSelectMode) {
                                    ((Course) sectionRows.get(position).get(num)).setSelectTag("1");
                                    singleSelectMode = true;
                                } else {
                                    Toast.makeText(NewCalendarAct1.this, "编辑只能选择一个节次", Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        // Any tag no case names, which in practice is "1", unpicks the cell; with
                        // a venue this also frees the single pick. Java applies default only when
                        // no case matches, so its place before case "2" does not change which tags
                        // reach it.
                        default:
                            Venues finalVenues = venues;
                            if (finalVenues != null) {
                                    singleSelectMode = false;
                            }
                            ((Course) sectionRows.get(position).get(num)).setSelectTag("0");
                            break;
                        // A booked cell only produces a toast; its tag stays "2".
                        case "2":
                            Toast toast = Toast.makeText(
                                    NewCalendarAct1.this, "当前节次已使用，请重新选择", Toast.LENGTH_LONG
                            );
                            toast.show();
                            break;
                    }
                    break;
                // Unknown codes return without redrawing.
                default:
                    return;
            }
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * True while a venue is set and one cell is picked; case 4 sets it on a pick and clears it on
     * an unpick.
     */
    boolean singleSelectMode = false;

    /**
     * 每个节次一行：cs、name 及星期 1-7 对应的课程
     */
    private List<HashMap> sectionRows = new ArrayList<>();

    /**
     * Picks kept across weeks. Each entry is a Course cell identified by startWeek, weekday and
     * section; after each merge in onClick only entries tagged "1" remain. restorePick reads it
     * when a week loads, and confirm sends it as the "date" extra.
     */
    List<Course> selectedCourses = new ArrayList<>();

    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {
        // Both cases walk the loaded grid; the week picker branch also compares against
        // selectedWeek, which message 2 sets.
        switch (v.getId()){
            case R.id.week_picker_layout:
                // 选择周
                WeekPickerDialog dialog = new WeekPickerDialog(this,weekList);
                dialog.show();

                // The listener fires with the picked week. When its calendar id differs from the
                // shown week, the grid's current picks are merged into selectedCourses first,
                // because loadCourseTable clears sectionRows and the taps in it would otherwise be
                // lost.
                dialog.setListener(data ->{
                    if(!data.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())){
                        // Merge, once per weekday cell of each row. With a non-empty list, a "2"
                        // cell is skipped; a cell that matches an entry by startWeek, weekday and
                        // section copies its tag onto that entry, so an unpicked cell turns its
                        // entry to "0"; any other cell is appended. With an empty list the inner
                        // loop never runs, so the cell is appended whatever its tag, and the
                        // cleanup below removes what is not "1".
                        for (int i = 0; i < sectionRows.size(); i++) {
                            Course c1 = (Course) sectionRows.get(i).get("1");//周一
                            Course c2 = (Course) sectionRows.get(i).get("2");//周二
                            Course c3 = (Course) sectionRows.get(i).get("3");//周三
                            Course c4 = (Course) sectionRows.get(i).get("4");//周四
                            Course c5 = (Course) sectionRows.get(i).get("5");//周五
                            Course c6 = (Course) sectionRows.get(i).get("6");//周六
                            Course c7 = (Course) sectionRows.get(i).get("7");//周日
                            boolean flag1 = true;
                            // There is no break on a match, so every matching entry takes the tag,
                            // and cells appended earlier in this same pass are compared too.
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c1.getSelectTag().equals("2")) {
                                    flag1 = false;
                                    break;
                                } else {
                                    if (c1.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c1.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c1.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                        selectedCourses.get(j).setSelectTag(c1.getSelectTag());
                                        flag1 = false;
                                    }
                                }
                            }
                            if (flag1) {
                                selectedCourses.add(c1);
                            }
                            boolean flag2 = true;
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c2.getSelectTag().equals("2")) {
                                    flag2 = false;
                                    break;
                                } else {
                                    if (c2.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c2.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c2.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                        selectedCourses.get(j).setSelectTag(c2.getSelectTag());
                                        flag2 = false;
                                    }
                                }
                            }
                            if (flag2) {
                                selectedCourses.add(c2);
                            }
                            boolean flag3 = true;
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c3.getSelectTag().equals("2")) {
                                    flag3 = false;
                                    break;
                                } else {
                                    if (c3.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c3.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c3.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                        selectedCourses.get(j).setSelectTag(c3.getSelectTag());
                                        flag3 = false;

                                    }
                                }
                            }
                            if (flag3) {
                                selectedCourses.add(c3);
                            }
                            boolean flag4 = true;
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c4.getSelectTag().equals("2")) {
                                    flag4 = false;
                                    break;
                                } else {
                                    if (c4.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c4.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c4.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                        selectedCourses.get(j).setSelectTag(c4.getSelectTag());
                                        flag4 = false;
                                    }
                                }
                            }
                            if (flag4) {
                                selectedCourses.add(c4);
                            }
                            boolean flag5 = true;
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c5.getSelectTag().equals("2")) {
                                    flag5 = false;
                                    break;
                                } else {
                                    if (c5.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c5.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c5.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                        selectedCourses.get(j).setSelectTag(c5.getSelectTag());
                                        flag5 = false;
                                    }
                                }
                            }
                            if (flag5) {
                                selectedCourses.add(c5);
                            }
                            boolean flag6 = true;
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c6.getSelectTag().equals("2")) {
                                    flag6 = false;
                                    break;
                                } else {
                                    if (c6.getStartWeek().equals(selectedCourses.get(j).getStartWeek())  && c6.getWeek_day().equals(selectedCourses.get(j).getWeek_day())  && c6.getClass_section().equals(selectedCourses.get(j).getClass_section()) ) {
                                        selectedCourses.get(j).setSelectTag(c6.getSelectTag());
                                        flag6 = false;
                                    }
                                }
                            }
                            if (flag6) {
                                selectedCourses.add(c6);
                            }

                            boolean flag7 = true;
                            for (int j = 0; j < selectedCourses.size(); j++) {
                                if (c7.getSelectTag().equals("2")) {
                                    flag7 = false;
                                    break;
                                } else {
                                    if (c7.getStartWeek().equals(selectedCourses.get(j).getStartWeek())  && c7.getWeek_day().equals(selectedCourses.get(j).getWeek_day())  && c7.getClass_section().equals(selectedCourses.get(j).getClass_section()) ) {
                                        selectedCourses.get(j).setSelectTag(c7.getSelectTag());
                                        flag7 = false;
                                    }
                                }
                            }
                            if (flag7) {
                                selectedCourses.add(c7);
                            }
                        }
                        // Cleanup keeps only entries tagged "1". After a removal, j-- and j++
                        // cancel out, so the element that slid into slot j is checked next.
                        // Example: tags [1, 0, 1] remove index 1, then the former index 2 is
                        // checked at index 1 and kept, leaving two entries.
                        for (int j = 0; j < selectedCourses.size(); ) {
                            if (!selectedCourses.get(j).getSelectTag().equals("1")) {
                                selectedCourses.remove(j);
                                j--;
                            }
                            j++;
                        }

                        // Only now does the week change; loadCourseTable queries the new date
                        // range, and restorePick marks any merged picks whose startWeek matches
                        // the new week.
                        selectedWeek = data;
                        weekText.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                        loadCourseTable();
                        refreshDateHeaders();
                        // The picker is closed only when the week actually changed.
                        dialog.dismiss();

                    }
                });
                break;
            // Confirm runs the same merge as a week change, so picks in the week on screen join
            // those kept from other weeks.
            case R.id.tv_user_infos_confirm:
                for (int i = 0; i < sectionRows.size(); i++) {
                    Course c1 = (Course) sectionRows.get(i).get("1");//周一
                    Course c2 = (Course) sectionRows.get(i).get("2");//周二
                    Course c3 = (Course) sectionRows.get(i).get("3");//周三
                    Course c4 = (Course) sectionRows.get(i).get("4");//周四
                    Course c5 = (Course) sectionRows.get(i).get("5");//周五
                    Course c6 = (Course) sectionRows.get(i).get("6");//周六
                    Course c7 = (Course) sectionRows.get(i).get("7");//周日
                    boolean flag1 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c1.getSelectTag().equals("2")) {
                            flag1 = false;
                            break;
                        } else {
                            if (c1.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c1.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c1.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                selectedCourses.get(j).setSelectTag(c1.getSelectTag());
                                flag1 = false;
                            }
                        }
                    }
                    if (flag1) {
                        selectedCourses.add(c1);
                    }
                    boolean flag2 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c2.getSelectTag().equals("2")) {
                            flag2 = false;
                            break;
                        } else {
                            if (c2.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c2.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c2.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                selectedCourses.get(j).setSelectTag(c2.getSelectTag());
                                flag2 = false;
                            }
                        }
                    }
                    if (flag2) {
                        selectedCourses.add(c2);
                    }
                    boolean flag3 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c3.getSelectTag().equals("2")) {
                            flag3 = false;
                            break;
                        } else {
                            if (c3.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c3.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c3.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                selectedCourses.get(j).setSelectTag(c3.getSelectTag());
                                flag3 = false;

                            }
                        }
                    }
                    if (flag3) {
                        selectedCourses.add(c3);
                    }
                    boolean flag4 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c4.getSelectTag().equals("2")) {
                            flag4 = false;
                            break;
                        } else {
                            if (c4.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c4.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c4.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                selectedCourses.get(j).setSelectTag(c4.getSelectTag());
                                flag4 = false;
                            }
                        }
                    }
                    if (flag4) {
                        selectedCourses.add(c4);
                    }
                    boolean flag5 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c5.getSelectTag().equals("2")) {
                            flag5 = false;
                            break;
                        } else {
                            if (c5.getStartWeek().equals(selectedCourses.get(j).getStartWeek()) && c5.getWeek_day().equals(selectedCourses.get(j).getWeek_day()) && c5.getClass_section().equals(selectedCourses.get(j).getClass_section())) {
                                selectedCourses.get(j).setSelectTag(c5.getSelectTag());
                                flag5 = false;
                            }
                        }
                    }
                    if (flag5) {
                        selectedCourses.add(c5);
                    }
                    boolean flag6 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c6.getSelectTag().equals("2")) {
                            flag6 = false;
                            break;
                        } else {
                            if (c6.getStartWeek().equals(selectedCourses.get(j).getStartWeek())  && c6.getWeek_day().equals(selectedCourses.get(j).getWeek_day())  && c6.getClass_section().equals(selectedCourses.get(j).getClass_section()) ) {
                                selectedCourses.get(j).setSelectTag(c6.getSelectTag());
                                flag6 = false;
                            }
                        }
                    }
                    if (flag6) {
                        selectedCourses.add(c6);
                    }

                    boolean flag7 = true;
                    for (int j = 0; j < selectedCourses.size(); j++) {
                        if (c7.getSelectTag().equals("2")) {
                            flag7 = false;
                            break;
                        } else {
                            if (c7.getStartWeek().equals(selectedCourses.get(j).getStartWeek())  && c7.getWeek_day().equals(selectedCourses.get(j).getWeek_day())  && c7.getClass_section().equals(selectedCourses.get(j).getClass_section()) ) {
                                selectedCourses.get(j).setSelectTag(c7.getSelectTag());
                                flag7 = false;
                            }
                        }
                    }
                    if (flag7) {
                        selectedCourses.add(c7);
                    }
                }
                // Same cleanup as above; what remains, only "1" entries, is the list that is sent.
                for (int j = 0; j < selectedCourses.size(); ) {
                    if (!selectedCourses.get(j).getSelectTag().equals("1")) {
                        selectedCourses.remove(j);
                        j--;
                    }
                    j++;
                }

                // Two local broadcasts go out in this order: a FINISH action with no extras, then
                // a SURE action carrying the place, the picks under "date" and time_type "2".
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
                Intent finish = new Intent("android.intent.action.FINISH");
                manager.sendBroadcast(finish);
                Intent intent1 = new Intent("android.intent.action.SURE");
                intent1.putExtra("selectFloorInfo",floorInfo);
                // selectedCourses is an ArrayList, which implements Serializable, so the cast
                // succeeds.
                intent1.putExtra("date", (Serializable) selectedCourses);
                intent1.putExtra("time_type","2");
                manager.sendBroadcast(intent1);
                // This screen closes once both broadcasts are sent.
                finish();
                break;
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_select_draw);
        // The "flags" extra must be present, since equals is called on it directly.
        flag = getIntent().getStringExtra("flags");
        if(flag.equals("1")){
            venues = (Venues) getIntent().getSerializableExtra("venues");
        }
        // The selectFloorInfo extra is required: it is used at once for the title and later for
        // the course query and the confirm broadcast.
        floorInfo = (FloorInfo) getIntent().getSerializableExtra("selectFloorInfo");
        setTitleText(String.format("%s %s %s", floorInfo.getBuilding(), floorInfo.getFloor(), floorInfo.getPlace_name()));
        // Order matters: views and the adapter must exist before any handler message arrives, and
        // loadingDialog must be built before loadWeekList shows it.
        initViews();
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        // Starts the chain: week list, then message 2, then the course table for the chosen week.
        loadWeekList();
    }

    /**
     * Finds the views, routes clicks to onClick, and binds the list to an adapter that shares
     * sectionRows and handler.
     */
    private void initViews() {
        weekText = findViewById(R.id.textView42);
        weekText.setOnClickListener(this);
        weekPickerLayout = findViewById(R.id.week_picker_layout);
        weekPickerLayout.setOnClickListener(this);
        ListView lvWeek = findViewById(R.id.lv_activity_course_draw);
        confirmButton = findViewById(R.id.tv_user_infos_confirm);
        confirmButton.setOnClickListener(this);
        mondayHeader = findViewById(R.id.monday);
        tuesdayHeader = findViewById(R.id.tuesday);
        wednesdayHeader = findViewById(R.id.wednesday);
        thursdayHeader = findViewById(R.id.thursday);
        fridayHeader = findViewById(R.id.friday);
        saturdayHeader = findViewById(R.id.saturday);
        sundayHeader = findViewById(R.id.sunday);

        // The adapter is given the handler as well as the rows, so cell taps can come back to this
        // activity as message 4.
        adapter = new CourseSelectAdapter(this, sectionRows, handler);
        lvWeek.setAdapter(adapter);
    }
    /**
     * 获取课表
     */
    private void loadCourseTable() {
        // Shows the dialog only when it is not already up, since a week change can call this while
        // it is showing.
        if(!loadingDialog.isShowing())
            loadingDialog.show();
        // The query uses the signed-in user's current term and year, the place id, and the
        // selected week's begin and end dates.
        JSONObject cmdStrs = ApiRequests.buildCmdRequest(
                "place_apply_class_section_select"
        );
        JSONObject conditions =  ApiRequests.buildJsonPairs(
                "school_term",
                application.getUserInfo().getCur_school_term(),
                "school_year",
                application.getUserInfo().getCur_school_year(),
                "teaching_place_id",
                floorInfo.getTeaching_place_id(),
                "end_time",
                selectedWeek.getEnd_week(),
                "begin_time",
                selectedWeek.getStart_week()
        );
        // Fixed paging: only page 1 with a limit of 100 is requested. A failure to build this
        // object is only printed, and the request goes ahead anyway.
        JSONObject pagination = new JSONObject();
        try {
            pagination.put("limit", "100");
            pagination.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request with its condition and page is signed into jsonStr; postSigned receives the
        // request JSON as text, the current date-time and the signed body.
        String jsonStr = ApiRequests.buildSignedBody(
                ApiRequests.addPage(
                        ApiRequests.addCondition(cmdStrs, conditions),
                        pagination
                )
        );
        Call<String> call = ScalarApiClient.getInstance()
                .getApi()
                .postSigned(
                        ApiRequests.addPage(
                                ApiRequests.addCondition(cmdStrs, conditions),
                                pagination
                        ).toString(),
                        ApiRequests.currentDateTime(),
                        jsonStr
                );
        // Results return through handler: a network failure posts 1 with the throwable's message.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject jsonObject = new JSONObject(body);
                    String res = JsonUtil.optString(jsonObject, "code");
                    Message msg = new Message();
                    // Code "0" means success; any other code posts 1 with the server's msg text.
                    if (res.equals("0")) {
                        // Rows are rebuilt from scratch, one HashMap per class section in the
                        // order the server lists them, each holding "cs" and "name".
                        sectionRows.clear();
                        JSONObject object = JsonUtil.optJSONObject(jsonObject, "class_section");
                        JSONArray jsonArray2 = JsonUtil.optJSONArray(object, "results");
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject item = jsonArray2.getJSONObject(i);
                            HashMap<String, String> big_map = new HashMap<>();
                            String cs = JsonUtil.optString(item, "code");
                            String name = JsonUtil.optString(item, "name");
                            big_map.put("cs", cs);
                            big_map.put("name", name);
                            sectionRows.add(big_map);
                        }
                        // Booked entries: class_section is parsed as a row index and week is used
                        // as the map key, so both must fit the rows just built. Example:
                        // class_section "2" with week "3" lands in row 2 under key "3". A
                        // non-numeric or out-of-range section throws and is reported as message 1.
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            Course course = new Course();
                            String classSection = JsonUtil.optString(item, "class_section");
                            String realName = JsonUtil.optString(item, "real_name");
                            String week = JsonUtil.optString(item, "week");
                            course.setClass_section(classSection);
                            course.setReal_name(realName);
                            course.setWeek_day(week);
                            // Booked cells get tag "2" and no startWeek, so case 4 only shows a
                            // toast for them and restorePick leaves them alone.
                            course.setSelectTag("2");
                            sectionRows.get(Integer.parseInt(course.getClass_section())).put(course.getWeek_day(), course);
                        }

                        // Every cell still empty becomes a free Course (tag "0") carrying the row
                        // index as its section, its weekday key, the row name and the week's start
                        // date, the very keys the merge in onClick and restorePick compare on.
                        // Example: row 4 with no entry under "6" gets section "4", weekday "6".
                        for (int j = 0; j < sectionRows.size(); j++) {
                            String name = (String) sectionRows.get(j).get("name");
                            if (sectionRows.get(j).get("1") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("1");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("1", c);
                            }
                            if (sectionRows.get(j).get("2") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("2");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("2", c);
                            }
                            if (sectionRows.get(j).get("3") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("3");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("3", c);
                            }
                            if (sectionRows.get(j).get("4") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("4");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("4", c);
                            }
                            if (sectionRows.get(j).get("5") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("5");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("5", c);
                            }
                            if (sectionRows.get(j).get("6") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("6");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("6", c);
                            }
                            if (sectionRows.get(j).get("7") == null) {
                                Course c = new Course();
                                c.setClass_section(String.valueOf(j));
                                c.setWeek_day("7");
                                c.setSelectTag("0");
                                c.setSection_name(name);
                                c.setStartWeek(selectedWeek.getStart_week());
                                sectionRows.get(j).put("7", c);
                            }
                            // A free cell picked earlier in this week shows as picked again.
                            for (int d = 1; d <= 7; d++) {
                                restorePick((Course) sectionRows.get(j).get(String.valueOf(d)));
                            }
                        }
                        // Success posts 0, which closes the dialog and redraws the grid.
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 校历
     */
    private void loadWeekList() {
        // The dialog stays up until later steps close it or the screen finishes.
        loadingDialog.show();
        JSONObject cmdStrs =  ApiRequests.buildCmdRequest(
                "get_school_week_list"
        );
        // Only year and term are sent, so the list covers every week of the user's current term.
        JSONObject conditions =   ApiRequests.buildJsonPairs(
                "school_year",
                application.getUserInfo().getCur_school_year(),
                "school_term",
                application.getUserInfo().getCur_school_term()
        );
        String jsonStr = ApiRequests.buildSignedBody(
                ApiRequests.addCondition(cmdStrs, conditions)
        );
        Call<String> call = ScalarApiClient.getInstance()
                .getApi()
                .postSigned(
                        ApiRequests.addCondition(cmdStrs, conditions)
                                .toString(),
                        ApiRequests.currentDateTime(), jsonStr);
        // A network failure, a non-"0" code or any exception while reading all post 3, which ends
        // the screen.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject object = new JSONObject(body);
                    String aDefault = JsonUtil.optString(object, "code");
                    if (aDefault.equals("0")) {
                        JSONArray results = JsonUtil.optJSONArray(object, "results");
                        // Weeks are appended to weekList. The label wraps the week number as 第N周,
                        // now_week "1" marks the current week as message 2 expects, and
                        // school_calendar_id tells picked weeks apart.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jsonObject = results.getJSONObject(i);
                            WeekDay week = new WeekDay();
                            String week1 = JsonUtil.optString(jsonObject, "week");
                            String begin_date = JsonUtil.optString(jsonObject, "begin_date");
                            String end_date = JsonUtil.optString(jsonObject, "end_date");
                            String now_week = JsonUtil.optString(jsonObject, "now_week");
                            String school_calendar_id = JsonUtil.optString(jsonObject, "school_calendar_id");
                            week.setWeek("第"+ week1 + "周");
                            week.setStart_week(begin_date);
                            week.setEnd_week(end_date);
                            week.setNow_week(now_week);
                            week.setSchool_calendar_id(school_calendar_id);
                            weekList.add(week);
                        }
                        // Message 2 chooses the starting week on the main thread.
                        handler.sendEmptyMessage(2);
                    }else{
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Marks a free cell as picked when selectedCourses holds a "1" entry with the same week start,
     * weekday and section. Example: a pick on weekday "2", section "3" in one week shows again
     * when that week is reloaded, but not in any other week, because startWeek differs.
     */
    private void restorePick(Course c) {
        // Booked ("2") and already picked cells are left as they are.
        if (!"0".equals(c.getSelectTag())) return;
        for (Course s : selectedCourses) {
            if ("1".equals(s.getSelectTag()) && s.getStartWeek().equals(c.getStartWeek()) && s.getWeek_day().equals(c.getWeek_day()) && s.getClass_section().equals(c.getClass_section())) {
                c.setSelectTag("1");
            }
        }
    }

    /**
     * Writes each header as the weekday name over a month-day date, adding 0 to 6 days to the
     * week's start date, then highlights today's header when the current week is on screen. Needs
     * selectedWeek to be set.
     */
    @SuppressLint("SetTextI18n")
    private void refreshDateHeaders() {
        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        // Pattern "E" with Locale.CHINA gives the short weekday name, such as 周三, that the switch
        // below compares against.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E", Locale.CHINA);
        mondayHeader.setText(Html.fromHtml("周一<br/><font ><small>" + DateUtils.formatMonthDay(selectedWeek.getStart_week()) + "</small></font>"));
        tuesdayHeader.setText(Html.fromHtml("周二<br/><font ><small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 1) + "</small></font>"));
        wednesdayHeader.setText(Html.fromHtml("周三<br/><font ><small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 2) + "</small></font>"));
        thursdayHeader.setText(Html.fromHtml("周四<br/><font ><small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 3) + "</small></font>"));
        fridayHeader.setText(Html.fromHtml("周五<br/><font ><small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 4) + "</small></font>"));
        saturdayHeader.setText(Html.fromHtml("周六<br/><font ><small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 5) + "</small></font>"));
        sundayHeader.setText(Html.fromHtml("周日<br/><font ><small>" + DateUtils.addDaysToMonthDay(selectedWeek.getStart_week(), 6) + "</small></font>"));
        // Today's header is highlighted only when the list held a current week (weekStatus 0)
        // and that week is shown. Otherwise all headers are set to white.
        if(weekStatus == 0 && "1".equals(selectedWeek.getNow_week())){
            // Holds the header for today's weekday, picked by the switch below.
            TextView textView;
            String format = simpleDateFormat.format(date);
            switch (format){
                case "周一":
                    textView = mondayHeader;
                    break;
                case "周二":
                    textView = tuesdayHeader;
                    break;
                case "周三":
                    textView = wednesdayHeader;
                    break;
                case "周四":
                    textView = thursdayHeader;
                    break;
                case "周五":
                    textView = fridayHeader;
                    break;
                case "周六":
                    textView = saturdayHeader;
                    break;
                // Any name not matched above is taken as Sunday.
                default:
                    textView = sundayHeader;
                    break;
            }
            // Only today's header is colored here; the other headers keep whatever background they
            // had.
            textView.setBackgroundColor(Color.parseColor("#E24156"));
        }else{
            mondayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tuesdayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            wednesdayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            thursdayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            fridayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            saturdayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
            sundayHeader.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Also closes the loading dialog if it is showing.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
