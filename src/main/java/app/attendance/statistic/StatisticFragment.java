/*
 * Shows a teacher attendance screen built from the ClassItem groups passed in: a searchable list
 * of people indexed by pinyin initial, a view grouped by class, and, once a person is picked, a
 * month calendar padded into Monday-to-Sunday weeks with that day's attendance records below it.
 * Picking a person, by a list click or handler message 3, resets the shown month to today, reuses
 * or builds that month's cells in monthCache, and calls loadAttendanceDetail when the day has no
 * records yet. The network callback fills dayAttendances, stores it on the matching cached cell
 * and posts message 0, which swaps the detail list in and closes the loading dialog. Month buttons
 * and horizontal swipes change currentYear and currentMonth and then call refreshCalendar. The
 * fields are shared state read and written by click listeners, the handler and the network
 * callback.
 */
package app.attendance.statistic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.ClassGroupAdapter;
import app.adapter.ContactIndexAdapter;
import app.adapter.PersonalAttendanceAdapter;
import app.adapter.TeacherAttendanceAdapter;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;
import xzd.xiaozhida.com.bean.Attendance;
import xzd.xiaozhida.com.bean.PersonalAttendance;
import xzd.xiaozhida.com.bean.TeacherAttendance;
import xzd.xiaozhida.com.bean.TeacherRetroactiveDate;

/**
 * The app creates this fragment through the constructor that takes the groups, and the lint check
 * for that is suppressed; the system recreates it through the no-arg one, with the groups kept in
 * its arguments.
 */
@SuppressLint("ValidFragment")
public class StatisticFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by the constructor, or in onCreate from getActivity when the system recreated the
     * fragment through the no-arg constructor; a null value here is what marks that case.
     */
    Context context;

    TextView statisticTabView;//统计tab
    View statisticTabIndicator;
    LinearLayout statisticLayout;
    ExpandableListView groupList;
    ClassGroupAdapter groupAdapter;
    /**
     * Working list shown by groupAdapter. It starts with the same ClassItem objects as
     * sourceGroups, and filterTeachers swaps in a deep copy while a keyword is active.
     */
    List<ClassItem> groups=new ArrayList<>();//班级列表列表

    LinearLayout listLayout;
    EditText searchInput;
    ImageView clearSearchButton;
    TextView searchButton;
    ListView teacherList;
    /**
     * Letter index beside teacherList; initViews hands it sectionLetters and letterOverlay.
     */
    SideBar sideBar;
    ContactIndexAdapter letterAdapter;
    /**
     * A floating TextView added straight to the window in initViews and removed in onDestroyView;
     * windowManager is kept so the removal goes through the same manager.
     */
    private TextView letterOverlay;
    private WindowManager windowManager;
    /**
     * This list is static, so every instance shares it, and initViews clears it before
     * refilling; the HashSet pass below removes the repeats. The list object is handed to
     * sideBar.setList, so it is changed in place rather than reassigned.
     */
    static List<String> sectionLetters=new ArrayList<>();

    LinearLayout teacherPanel;//人员面板

    ImageView prevYearButton;
    ImageView prevMonthButton;
    /**
     * Clicks on this button advance the calendar by one month, as onClick shows.
     */
    ImageView statisticTabButton;
    ImageView nextYearButton;
    MyGridView calendarGrid;
    LinearLayout detailPanel;//考勤详情面板
    TextView returnButton;
    TextView listTabButton;
    View listTabIndicator;
    TextView monthTitle;
    TextView selectedTeacherInfo;//选中日期信息
    ListView detailListView;
    /**
     * Rebuilt every time dayAttendances points to a new list, because a new list object is given
     * to a new adapter rather than notified.
     */
    TeacherAttendanceAdapter detailAdapter;

    /**
     * Bound to dayCells and replaced with a new adapter whenever dayCells is refilled from another
     * cached month.
     */
    PersonalAttendanceAdapter calendarAdapter;

    LinearLayout emptyLayout;//暂无通讯录
    LinearLayout noDataLayout;//当天无考勤数据
    LoadingDialog loadingDialog;

    LocalBroadcastManager broadcastManager;

    float downX,downY;//手指按下时坐标
    float upX,upY;//手指最后移动到的坐标
    int tabIndex=0;//统计tab为1，列表tab为0

    int selectedPosition;

    LinearLayout dataLayout;

    /**
     * Every student of every group in constructor order, repeats included; keyword searches match
     * against this list, and sortTeachersDistinct derives the full list from it.
     */
    List<ContactPerson> allTeachers=new ArrayList<>();//全部班级学生
    /**
     * The list shown in teacherList and used to resolve item clicks by position. It is reassigned
     * by sortTeachersDistinct in initViews and in filterTeachers, and letterAdapter is rebuilt
     * after each reassignment.
     */
    List<ContactPerson> filteredTeachers=new ArrayList<>();
    /**
     * One entry per year, zero-based month and person id seen so far, holding that month's grid
     * cells; entries are only ever added, and each lookup is a linear scan comparing all three
     * keys.
     */
    List<TeacherRetroactiveDate> monthCache=new ArrayList<>();
    /**
     * Filled with the very cell objects of a monthCache entry, so selection flags and day lists
     * set through it also land in the cache.
     */
    List<PersonalAttendance> dayCells=new ArrayList<>();//当前一个月的日期考勤实体列表
    /**
     * Can be null after a calendar cell whose records were never loaded is chosen; callers test
     * for null to decide whether to request the day from the server.
     */
    List<TeacherAttendance> dayAttendances=new ArrayList<>();//当前天的考勤班次数据列表
    ContactPerson selectedTeacher;//选中人员
    /**
     * Source kept for resets: filterTeachers deep-copies it for a keyword search and copies its
     * items back when the keyword is empty.
     */
    List<ClassItem> sourceGroups;

    String currentYear="";//当前年份
    /**
     * Holds Calendar.MONTH, so it is zero-based: "0" is January, and every title, info line and
     * request string adds 1.
     */
    String currentMonth="";//当前月份
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Shows the detail panel for dayAttendances, chooses the no-data or data layout by
                // its size and closes any open loading dialog; the network callback,
                // refreshCalendar and the paths that find a day already cached all end here.
                case 0:
                    //切换人员刷新考勤记录
                    detailAdapter=new TeacherAttendanceAdapter(context,dayAttendances,handler);
                    detailListView.setAdapter(detailAdapter);

                    //显示考勤详情面板
                    detailPanel.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    teacherPanel.setVisibility(View.GONE);

                    if(dayAttendances.size()>0){
                        noDataLayout.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                    }else{
                        noDataLayout.setVisibility(View.VISIBLE);
                        dataLayout.setVisibility(View.GONE);
                    }

                    // Each request path creates a new dialog before loading, so this dismisses the
                    // most recent one.
                    if(loadingDialog!=null&&loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    break;
                case 1:
                    // Redraws the calendar after its cell objects were changed in place.
                    calendarAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Takes a replacement day list from msg.obj with an unchecked cast and stores
                    // it on the selected cell; that cell object is shared with monthCache, so the
                    // cache now holds the new list too.
                    dayAttendances=(List<TeacherAttendance>)msg.obj;
                    //切换人员刷新考勤记录
                    detailAdapter=new TeacherAttendanceAdapter(context,dayAttendances,handler);
                    detailListView.setAdapter(detailAdapter);

                    for(int a=0;a<dayCells.size();a++){
                        if(dayCells.get(a).isSelect()){
                            dayCells.get(a).setmList(dayAttendances);
                        }
                    }
                    break;
                case 3:
                    // Selects the person in msg.obj and opens today's month for them, following
                    // the same steps as the teacherList item click.
                    selectedTeacher=(ContactPerson)msg.obj;
                    Calendar calendar=Calendar.getInstance();
                    currentYear=""+calendar.get(Calendar.YEAR);
                    // The zero-based month is kept as text; todayYear and todayMonth get the same
                    // values so refreshCalendar can later tell whether the shown month is the
                    // current one.
                    currentMonth=""+calendar.get(Calendar.MONTH);
                    currentDay=calendar.get(Calendar.DAY_OF_MONTH);
                    todayYear=""+calendar.get(Calendar.YEAR);
                    todayMonth=""+calendar.get(Calendar.MONTH);

                    int position=-1;
                    // Looks for this person's cached month; comparing the id keeps two people's
                    // months apart even when year and month match.
                    for(int a=0;a<monthCache.size();a++){
                        if(monthCache.get(a).getYear().equals(currentYear)&&monthCache.get(a).getMonth().equals(currentMonth)&&monthCache.get(a).getSelectPersonnel().getId().equals(selectedTeacher.getId())){
                            position=a;
                            break;
                        }
                    }
                    if(position!=-1){//当前月已存在数据

                        //更新日期
                        dayCells.clear();
                        dayCells.addAll(monthCache.get(position).getmPersonalAttendanceDetails());
                        calendarAdapter=new PersonalAttendanceAdapter(context,dayCells);
                        calendarGrid.setAdapter(calendarAdapter);

                        // Marks today's cell as selected and clears the others. Blank padding
                        // cells have date "" and never match, so dayAttendances ends as today's
                        // stored list, or null if it was never loaded.
                        for(int b=0;b<dayCells.size();b++){
                            if(dayCells.get(b).getDate().equals(currentDay+"")){
                                dayAttendances=dayCells.get(b).getmList();
                                dayCells.get(b).setSelect(true);
                            }else{
                                dayCells.get(b).setSelect(false);
                            }
                        }

                        // Null means today's records were never fetched for this cell, so a
                        // request is sent. The date string has no zero padding: currentMonth "2"
                        // and day 5 give "…-3-5", the same form loadAttendanceDetail later matches
                        // against cached cells.
                        if(dayAttendances==null){//当前日期无数据，则提交请求接口
                            loadingDialog=new LoadingDialog(getContext(),"加载中");
                            loadingDialog.show();
                            dayAttendances=new ArrayList<>();
                            loadAttendanceDetail(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+currentDay);
                        }else{
                            detailAdapter=new TeacherAttendanceAdapter(context,dayAttendances,handler);
                            detailListView.setAdapter(detailAdapter);

                            // The records are already cached, so no request is made and message 0
                            // shows them at once.
                            handler.sendEmptyMessage(0);
                        }
                    }else{//显示加载等待弹窗，并且不在范围内，提交服务器请求
                        loadingDialog=new LoadingDialog(getContext(),"加载中");
                        loadingDialog.show();

                        TeacherRetroactiveDate teacherRetroactiveDate=new TeacherRetroactiveDate();
                        teacherRetroactiveDate.setYear(currentYear);
                        teacherRetroactiveDate.setMonth(currentMonth);
                        teacherRetroactiveDate.setSelectPersonnel(selectedTeacher);

                        List<PersonalAttendance> list=new ArrayList<>();
                        // Days in the month, asked for with a one-based month; it gives the last
                        // day whose weekday sets the trailing padding.
                        int dayCount=StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");
                        // first is the weekday of day 1 with Sunday moved from 0 to 7, so Monday
                        // is 1 and Sunday 7; last is the same for the final day. The loop makes
                        // first-1 leading blanks, dayCount dates and 7-last trailing blanks.
                        // Example: 30 days, day 1 a Wednesday (first 3), last day a Thursday (last
                        // 4): i runs 1 to 35, cells 3 to 32 hold dates 1 to 30, and cells 1, 2 and
                        // 33 to 35 are blank.
                        for (int i = 1; i < 7 + StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"") + (StatisticFragment.weekdayOf(currentYear,(Integer.parseInt(currentMonth)+1)+"",1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", dayCount)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", dayCount)); i++) {
                            PersonalAttendance personalAttendance;
                            // A cell with i in first to first+dayCount-1 is a real day and gets
                            // date i-first+1; with first 3, i 3 gives "1" and i 32 gives "30".
                            if(i>=(StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1))&&i<=(StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1))+StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"")-1){
                                personalAttendance=new PersonalAttendance();
                                personalAttendance.setDate((i - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) + 1)+ "");
                                personalAttendance.setmYear(currentYear);
                                personalAttendance.setmMonth(currentMonth);
                                // Here currentYear and currentMonth are always today's, so exactly
                                // the cell for currentDay starts selected.
                                if(currentDay==(i - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) + 1)){
                                    personalAttendance.setSelect(true);
                                }else{
                                    personalAttendance.setSelect(false);
                                }
                            }else{
                                personalAttendance=new PersonalAttendance();
                                personalAttendance.setmYear(currentYear);
                                personalAttendance.setmMonth(currentMonth);
                                personalAttendance.setDate("");
                            }
                            list.add(personalAttendance);
                        }

                        teacherRetroactiveDate.setmPersonalAttendanceDetails(list);
                        // The entry is cached before the request is sent, so the callback can find
                        // the cell for the requested date and store the records on it.
                        monthCache.add(teacherRetroactiveDate);

                        dayCells.clear();
                        // Puts the cells of the entry just added into the list bound to the
                        // calendar, sharing the objects.
                        dayCells.addAll(monthCache.get(monthCache.size()-1).getmPersonalAttendanceDetails());
                        calendarAdapter=new PersonalAttendanceAdapter(context,dayCells);
                        calendarGrid.setAdapter(calendarAdapter);

                        //向服务器提交请求
                        loadAttendanceDetail(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+currentDay);//请求考勤记录
                    }

                    monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");//刷新标题日期
                    selectedTeacherInfo.setText(selectedTeacher.getName()+" 当前日期 "+currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月"+currentDay+"日"+DateUtils.getChineseWeekday(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+currentDay+" 00:00:00"));//刷新选中日期信息

                    break;
            }
        }
    };
    /**
     * Handles the back-action broadcast registered in onCreate. A hidden teacherPanel with people
     * to show means the detail panel is open, so it is closed and the people panel returns;
     * otherwise ACTBACK is broadcast so another receiver can carry on going back.
     */
    BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //按回退键，若考勤详情页面打开则返回人员面板，否则继续回退
            if(teacherPanel.getVisibility()==View.GONE&&filteredTeachers.size()>0) {
                emptyLayout.setVisibility(View.GONE);
                teacherPanel.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.GONE);
            }else{
                Intent intent1=new Intent("android.intent.action.ACTBACK");
                LocalBroadcastManager.getInstance(StatisticFragment.this.context).sendBroadcast(intent1);
            }
        }
    };
    /**
     * Day of month taken when a person is chosen, -1 before that; month navigation and calendar
     * taps leave it unchanged.
     */
    int currentDay=-1;
    /**
     * Year and zero-based month of today as taken when a person was chosen; refreshCalendar
     * preselects currentDay only when the shown month equals these.
     */
    String todayYear="";
    String todayMonth="";
    /**
     * Consumes the Enter key for both its down and up events and hides the soft keyboard while the
     * input method is active; returning true keeps the EditText from also acting on Enter.
     */
    private View.OnKeyListener enterKeyListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if(keyCode==KeyEvent.KEYCODE_ENTER){//回车键隐藏软键盘
                InputMethodManager inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager.isActive()){
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Used by the system on recreation; context stays null, which onCreate reads as the cue to
     * restore the groups from the arguments.
     */
    public StatisticFragment() {
    }

    /**
     * Stores a shallow ArrayList copy of the groups under "groups", which needs the list and its
     * ClassItem contents to be Serializable, then fills groups and allTeachers from the same
     * items.
     */
    public StatisticFragment(Context context, List<ClassItem> classItemList) {
        setArguments(new Bundle());
        requireArguments().putSerializable("groups", new ArrayList<>(classItemList));
        this.sourceGroups = classItemList;
        this.context = context;
        for(int a=0;a<classItemList.size();a++){
            groups.add(classItemList.get(a));
            allTeachers.addAll(classItemList.get(a).getStudents());//全部学生
        }

        // The cast needs the application context to be a MyApplication, or the constructor throws
        // ClassCastException.
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
    }

    /**
     * Takes a one-based month as text. It sets day 1 and rolls DAY_OF_MONTH back by one, which
     * wraps inside the month to its last day instead of moving into the previous month; month "2"
     * of a leap year gives 29, month "4" gives 30. Non-numeric text throws NumberFormatException.
     */
    public static int daysInMonth(String year, String month) {
        Calendar mycal = Calendar.getInstance();
        mycal.set(Calendar.YEAR, Integer.parseInt(year));
        mycal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        mycal.set(Calendar.DAY_OF_MONTH, 1);
        mycal.roll(Calendar.DAY_OF_MONTH, -1);
        return mycal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Takes a one-based month as text and returns DAY_OF_WEEK minus one, so Sunday is 0, Monday 1
     * and Saturday 6; callers map 0 to 7 to put Sunday last.
     */
    public static int weekdayOf(String year, String month,int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,Integer.parseInt(year));
        calendar.set(Calendar.MONTH,Integer.parseInt(month)-1);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        return calendar.get(Calendar.DAY_OF_WEEK)-1;
    }
    /**
     * Posts a signed request for one person's records on dateTime (year, one-based month and day,
     * unpadded) and parses the reply into dayAttendances. requestTeacher pins the person, so the
     * cache write goes to that person even if another is picked before the reply. Every outcome,
     * including failure, a non-zero code or a parse error, ends in message 0, which closes the
     * loading dialog.
     */
    private void loadAttendanceDetail(final String dateTime) {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("get_teacher_attend_statistic_detail");
        JSONObject params = ApiRequests.buildJsonPairs("user_id", selectedTeacher.getEmail(), "date", dateTime);
        // buildSignedBody gets the full request with params attached; the plain request text, the
        // current time and this signed value are sent together in postSigned.
        final String encryptedRequest = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, params));
        final ContactPerson requestTeacher = selectedTeacher;
        // A fresh list for each request; the callback clears and fills whichever list
        // dayAttendances refers to when the reply arrives.
        dayAttendances = new ArrayList<>();
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, params).toString(), ApiRequests.currentDateTime(), encryptedRequest).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(0);
            }
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    JSONObject jsonObject = new JSONObject(data);
                    // Only code "0" counts as success; any other code leaves dayAttendances as it
                    // is and still posts message 0, so the panel shows what it holds.
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        dayAttendances.clear();
                        JsonUtil.optString(jsonObject,"rule_id");
                        // Each entry of "list" is one rule for the day, and its "child" array
                        // holds that rule's period records, copied field by field into Attendance
                        // objects.
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject,"list");
                        for (int i = 0;i < jsonArray.length();i ++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TeacherAttendance attendance = new TeacherAttendance();
                            attendance.setDate(JsonUtil.optString(object,"date"));
                            attendance.setRule_name(JsonUtil.optString(object,"rule_name"));
                            List<Attendance> list1 = new ArrayList<>();
                            JSONArray jsonArray1 = JsonUtil.optJSONArray(object,"child");
                            for (int j = 0;j < jsonArray1.length();j ++) {
                                JSONObject obj = jsonArray1.getJSONObject(j);
                                Attendance attendance1 = new Attendance();
                                attendance1.setRule_id(JsonUtil.optString(obj,"rule_id"));
                                attendance1.setRule_name(JsonUtil.optString(obj,"rule_name"));
                                attendance1.setRule_period_detail_id(JsonUtil.optString(obj,"rule_period_detail_id"));
                                attendance1.setReal_name(JsonUtil.optString(obj,"real_name"));
                                attendance1.setUser_id(JsonUtil.optString(obj,"user_id"));
                                attendance1.setAttendance_date(JsonUtil.optString(obj,"attendance_date"));
                                attendance1.setAnother_name(JsonUtil.optString(obj,"another_name"));
                                attendance1.setBegin_time(JsonUtil.optString(obj,"begin_time"));
                                attendance1.setEnd_time(JsonUtil.optString(obj,"end_time"));
                                attendance1.setSplit(JsonUtil.optString(obj,"split"));
                                attendance1.setText(JsonUtil.optString(obj,"text"));
                                attendance1.setText_color(JsonUtil.optString(obj,"text_color"));
                                attendance1.setText_status(JsonUtil.optString(obj,"text_status"));
                                list1.add(attendance1);
                            }
                            attendance.setmList(list1);
                            dayAttendances.add(attendance);
                        }

                        // Stores the parsed list on the cached cell of requestTeacher whose
                        // rebuilt date string equals dateTime, so revisiting that day needs no
                        // request. The month is rebuilt one-based to match dateTime: cell mMonth
                        // "2" and date "5" give year-3-5. Padding cells have date "" and can never
                        // match a date with a day.
                        for (int j = 0;j < monthCache.size();j ++) {
                            for (int k = 0;k < monthCache.get(j).getmPersonalAttendanceDetails().size();k ++) {
                                if (monthCache.get(j).getmPersonalAttendanceDetails().get(k).getDate() != null && monthCache.get(j).getSelectPersonnel().getId().equals(requestTeacher.getId())) {
                                    if ((monthCache.get(j).getmPersonalAttendanceDetails().get(k).getmYear() + "-" + (Integer.parseInt(monthCache.get(j).getmPersonalAttendanceDetails().get(k).getmMonth()) + 1) + "-" + monthCache.get(j).getmPersonalAttendanceDetails().get(k).getDate()).equals(dateTime)) {
                                        monthCache.get(j).getmPersonalAttendanceDetails().get(k).setmList(dayAttendances);
                                    }
                                }
                            }
                        }
                    }

                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
    /**
     * Binds views and listeners from the inflated layout, builds the repeat-free, sorted people
     * list with its letter index and floating overlay, sets up the class groups and the calendar,
     * and shows the empty layout or the people panel depending on whether anyone exists. It must
     * run before initCalendarSwipe, which needs calendarGrid.
     */
    private void initViews(View view) {
        emptyLayout=view.findViewById(R.id.empty_layout1);
        noDataLayout=view.findViewById(R.id.no_data_layout);
        dataLayout=view.findViewById(R.id.data_layout);
        teacherPanel=view.findViewById(R.id.teacher_panel);
        detailPanel=view.findViewById(R.id.detail_panel);
        selectedTeacherInfo=view.findViewById(R.id.selected_teacher_info);

        //初始化考勤日历
        prevYearButton=view.findViewById(R.id.prev_year_button);
        prevYearButton.setOnClickListener(this);
        prevMonthButton=view.findViewById(R.id.prev_month_button);
        prevMonthButton.setOnClickListener(this);
        monthTitle=view.findViewById(R.id.month_title);
        statisticTabButton=view.findViewById(R.id.statistic_tab_button);
        statisticTabButton.setOnClickListener(this);
        nextYearButton=view.findViewById(R.id.next_year_button);
        nextYearButton.setOnClickListener(this);

        returnButton=view.findViewById(R.id.return_button);
        returnButton.setOnClickListener(this);
        //初始化考勤详情
        detailListView=view.findViewById(R.id.detail_list_view);
        listTabButton=view.findViewById(R.id.list_tab_button);
        listTabButton.setOnClickListener(this);
        listTabIndicator=view.findViewById(R.id.list_tab_indicator);


        //初始化人员面板元素
        listLayout=view.findViewById(R.id.search_teacher_layout);
        searchInput=view.findViewById(R.id.search_input);
        clearSearchButton=view.findViewById(R.id.clear_search_button);
        searchButton=view.findViewById(R.id.search_button);
        // Shows the clear and search buttons only while the input has text; filtering waits for
        // the search action or the search button.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(searchInput.getText().toString().length()>0){
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                }else{
                    clearSearchButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnKeyListener(enterKeyListener);
        // IME_ACTION_SEARCH runs the filter; returning false lets the default editor handling go
        // on.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    filterTeachers(searchInput.getText().toString());//过滤学生列表
                }
                return false;
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only empties the field; the lists keep their last filter until a search
                // with empty text restores them.
                searchInput.setText("");
                clearSearchButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTeachers(searchInput.getText().toString());
            }
        });
        teacherList=view.findViewById(R.id.teacher_list);
        sideBar=view.findViewById(R.id.adress_list_sidebar);

        sectionLetters.clear();
        if(allTeachers.size()>0) {
            // Name repeats are dropped first, then sortTeachers orders by initial; the sort is
            // stable, so inside each initial the name order from the TreeSet stays.
            filteredTeachers = sortTeachersDistinct(allTeachers);
            sortTeachers();
            // One initial per person: initials Z, A, A, # are reduced by the set and the sort
            // below to #, A, Z, since '#' sorts before letters.
            for (int a = 0; a < filteredTeachers.size(); a++) {
                sectionLetters.add(pinyinInitial( filteredTeachers.get(a).getName()));
            }
            Set<String> temp = new HashSet<String>(sectionLetters);
            sectionLetters.clear();
            sectionLetters.addAll(temp);
            Collections.sort(sectionLetters);
        }
        sideBar.setList(sectionLetters);
        // Inflated with no parent and added to the window as non-touchable, non-focusable and
        // translucent, so it floats over the screen without taking input; it starts invisible and
        // is handed to sideBar.
        letterOverlay= (TextView) LayoutInflater.from(getContext()).inflate(R.layout.overlay_letter_layout,null);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.transparent_background));
        windowManager= (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(letterOverlay,layoutParams);
        sideBar.setTextView(letterOverlay);
        sideBar.invalidate();
        // Moves the list to the section of the touched letter; when the adapter reports -1 and the
        // letter contains "#", it jumps to the top.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                int sectionPosition;
                if(s.length()>0){
                    sectionPosition=letterAdapter.getPositionForLetter(s.charAt(0));
                }else{
                    sectionPosition=-1;
                }
                if(sectionPosition!=-1){
                    teacherList.setSelection(sectionPosition-1);
                }else{
                    if(s.contains("#")){
                        teacherList.setSelection(0);
                    }
                }
            }
        });
        // Built after filteredTeachers received its final list above, so the adapter and the click
        // listener read the same list object.
        letterAdapter=new ContactIndexAdapter(context,filteredTeachers);
        teacherList.setAdapter(letterAdapter);
        // Opens a person with the same steps as handler message 3, the person taken from
        // filteredTeachers by position. The month shown is always today's, and the title and info
        // line are refreshed at the end whether the data came from the cache or is still loading.
        teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedTeacher = filteredTeachers.get(i);//设置选中学生
                Calendar calendar=Calendar.getInstance();
                currentYear=""+calendar.get(Calendar.YEAR);
                currentMonth=""+calendar.get(Calendar.MONTH);
                currentDay=calendar.get(Calendar.DAY_OF_MONTH);
                todayYear=""+calendar.get(Calendar.YEAR);
                todayMonth=""+calendar.get(Calendar.MONTH);

                int position=-1;
                for(int a=0;a<monthCache.size();a++){
                    if(monthCache.get(a).getYear().equals(currentYear)&&monthCache.get(a).getMonth().equals(currentMonth)&&monthCache.get(a).getSelectPersonnel().getId().equals(selectedTeacher.getId())){
                        position=a;
                        break;
                    }
                }
                if(position!=-1){//当前月已存在数据

                    //更新日期
                    dayCells.clear();
                    dayCells.addAll(monthCache.get(position).getmPersonalAttendanceDetails());
                    calendarAdapter=new PersonalAttendanceAdapter(context,dayCells);
                    calendarGrid.setAdapter(calendarAdapter);

                    for(int a=0;a<dayCells.size();a++){
                        if(dayCells.get(a).getDate().equals(currentDay+"")){
                            dayAttendances=dayCells.get(a).getmList();
                            dayCells.get(a).setSelect(true);
                        }else{
                            dayCells.get(a).setSelect(false);
                        }
                    }

                    if(dayAttendances==null){//当前日期无数据，则提交请求接口
                        loadingDialog=new LoadingDialog(getContext(),"加载中");
                        loadingDialog.show();
                        dayAttendances=new ArrayList<>();
                        loadAttendanceDetail(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+currentDay);
                    }else{
                        detailAdapter=new TeacherAttendanceAdapter(context,dayAttendances,handler);
                        detailListView.setAdapter(detailAdapter);

                        handler.sendEmptyMessage(0);
                    }
                }else{//显示加载等待弹窗，并且不在范围内，提交服务器请求
                    loadingDialog=new LoadingDialog(getContext(),"加载中");
                    loadingDialog.show();

                    TeacherRetroactiveDate teacherRetroactiveDate=new TeacherRetroactiveDate();
                    teacherRetroactiveDate.setYear(currentYear);
                    teacherRetroactiveDate.setMonth(currentMonth);
                    teacherRetroactiveDate.setSelectPersonnel(selectedTeacher);

                    List<PersonalAttendance> list=new ArrayList<>();
                    int dayCount=StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");
                    // Same padding as in message 3: first-1 leading blanks, the month's days, then
                    // 7-last trailing blanks, which always adds up to whole Monday-to-Sunday rows.
                    for (int b = 1; b < 7 + StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"") + (StatisticFragment.weekdayOf(currentYear,(Integer.parseInt(currentMonth)+1)+"",1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", dayCount)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", dayCount)); b++) {
                        PersonalAttendance personalAttendance;
                        if(b>=(StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1))&&b<=(StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1))+StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"")-1){
                            personalAttendance=new PersonalAttendance();
                            personalAttendance.setDate((b - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) + 1)+ "");
                            personalAttendance.setmYear(currentYear);
                            personalAttendance.setmMonth(currentMonth);
                            if(currentDay==(b - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) + 1)){
                                personalAttendance.setSelect(true);
                            }else{
                                personalAttendance.setSelect(false);
                            }
                        }else{
                            personalAttendance=new PersonalAttendance();
                            personalAttendance.setmYear(currentYear);
                            personalAttendance.setmMonth(currentMonth);
                            personalAttendance.setDate("");
                        }
                        list.add(personalAttendance);
                    }

                    teacherRetroactiveDate.setmPersonalAttendanceDetails(list);
                    monthCache.add(teacherRetroactiveDate);

                    dayCells.clear();
                    dayCells.addAll(monthCache.get(monthCache.size()-1).getmPersonalAttendanceDetails());
                    calendarAdapter=new PersonalAttendanceAdapter(context,dayCells);
                    calendarGrid.setAdapter(calendarAdapter);

                    //向服务器提交请求
                    loadAttendanceDetail(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+currentDay);//请求考勤记录
                }

                monthTitle.setText(currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月");//刷新标题日期
                // Reads the name by position again; at this point it is the same person as
                // selectedTeacher.
                selectedTeacherInfo.setText(filteredTeachers.get(i).getName()+" 当前日期 "+currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月"+currentDay+"日"+DateUtils.getChineseWeekday(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+currentDay+" 00:00:00"));//刷新选中日期信息

            }
        });



        //初始化班级统计
        statisticTabView=view.findViewById(R.id.statistic_tab_view);
        statisticTabView.setOnClickListener(this);
        statisticTabIndicator=view.findViewById(R.id.statistic_tab_indicator);
        statisticLayout=view.findViewById(R.id.statistic_layout);
        groupList=view.findViewById(R.id.statistic_list);
        // groupAdapter gets the handler too. Every group is expanded, and the group-click listener
        // returns true, which consumes the click so groups can't be collapsed.
        groupAdapter=new ClassGroupAdapter(context,groups,handler);
        groupList.setAdapter(groupAdapter);
        for(int a=0;a<groups.size();a++){
            groupList.expandGroup(a);
        }
        groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        groupAdapter.notifyDataSetChanged();

        calendarGrid=view.findViewById(R.id.calendar_grid);
        // Starts empty; dayCells gets cells only after a person is picked.
        calendarAdapter=new PersonalAttendanceAdapter(context,dayCells);
        calendarGrid.setAdapter(calendarAdapter);

        calendarGrid.setSelector(new ColorDrawable(Color.WHITE));//去除复用控件有点击背景色的影响，设置背景色为白色
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Blank padding cells have an empty date and are ignored.
                if(TextUtils.isEmpty(dayCells.get(i).getDate())){
                    return;
                }
                // Moves the selection to the tapped cell and takes its stored records, which are
                // null if that day was never fetched.
                for(int a=0;a<dayCells.size();a++){
                    if(i==a){
                        selectedPosition=i;
                        dayCells.get(a).setSelect(true);
                        dayAttendances=dayCells.get(a).getmList();
                    }else{
                        dayCells.get(a).setSelect(false);
                    }
                }
                calendarAdapter.notifyDataSetChanged();
                if(dayAttendances!=null){
                    detailAdapter=new TeacherAttendanceAdapter(context,dayAttendances,handler);
                    detailListView.setAdapter(detailAdapter);

                    handler.sendEmptyMessage(0);
                }else{
                    loadingDialog=new LoadingDialog(getContext(),"加载中");
                    loadingDialog.show();
                    dayAttendances=new ArrayList<>();
                    // Requests the tapped cell's date in the shown year and month; the callback
                    // then stores the reply on this same cell through monthCache.
                    loadAttendanceDetail(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+dayCells.get(i).getDate());
                }
                selectedTeacherInfo.setText(selectedTeacher.getName()+" 当前日期 "+currentYear+"年"+(Integer.parseInt(currentMonth)+1)+"月"+dayCells.get(i).getDate()+"日"+DateUtils.getChineseWeekday(currentYear+"-"+(Integer.parseInt(currentMonth)+1)+"-"+dayCells.get(i).getDate()+" 00:00:00"));//刷新选中日期信息
            }
        });
        // Initial detail adapter over the empty dayAttendances list, so the detail list has an
        // adapter before any person is picked.
        detailAdapter=new TeacherAttendanceAdapter(context,dayAttendances,handler);
        detailListView.setAdapter(detailAdapter);

        // With no people, the empty layout replaces both the people panel and the search bar.
        if (filteredTeachers.size() == 0) {//暂无通讯录
            emptyLayout.setVisibility(View.VISIBLE);
            teacherPanel.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            teacherPanel.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }
    //去掉重复的联系人信息,即重名的
    private static ArrayList<ContactPerson> sortTeachersDistinct(List<ContactPerson> teachers) {
        // A TreeSet ordered by name counts people with equal names as one and keeps only the first
        // added, so one name found in two classes appears once. The result is in String.compareTo
        // order of names, not pinyin order, and a null name throws NullPointerException.
        Set<ContactPerson> temp = new TreeSet<ContactPerson>(new Comparator<ContactPerson>() {
            @Override
            public int compare(ContactPerson o1, ContactPerson o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        temp.addAll(teachers);//向set里面添加唯一不重复的数据
        return new ArrayList<ContactPerson>(temp);
    }

    /**
     * Turns horizontal swipes on the calendar into month steps. ACTION_DOWN records the start in
     * both the down and up coordinates, ACTION_MOVE updates the up pair, and ACTION_UP compares
     * them; only the x distance counts, and it must be over 200 pixels. Returning false leaves the
     * event to the grid, so taps still reach its item click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initCalendarSwipe() {
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {//触摸事件
                    case MotionEvent.ACTION_DOWN:
                        upX = motionEvent.getX();
                        upY = motionEvent.getY();
                        //第一个手指放下时的x坐标
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        upX = motionEvent.getX();
                        upY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        //按最后移动到的坐标判断左右滑动切换月份
                        if (upX - downX > 0 && (Math.abs(upX - downX) > 200)) {
                            if (currentMonth.equals("0")) {
                                currentYear = (Integer.parseInt(currentYear) - 1) + "";
                                currentMonth = "11";
                                monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                            } else {
                                currentMonth = (Integer.parseInt(currentMonth) - 1) + "";
                                monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                            }
                            refreshCalendar();
                        } else if (upX - downX < 0 && (Math.abs(upX - downX) > 200)) {
                            if (currentMonth.equals("11")) {
                                currentYear = (Integer.parseInt(currentYear) + 1) + "";
                                currentMonth = "0";
                                monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                            } else {
                                currentMonth = (Integer.parseInt(currentMonth) + 1) + "";
                                monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                            }
                            refreshCalendar();
                        }
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Filters whichever panel is visible by a case-sensitive substring of the trimmed name. In
     * class mode it works on a deep copy of sourceGroups, so the originals stay intact for a later
     * reset; in list mode it rebuilds filteredTeachers and the letter index from allTeachers.
     */
    private void filterTeachers(String keyword){
        if(statisticLayout.getVisibility()==View.VISIBLE){//显示的是班级列表
            if (!TextUtils.isEmpty(keyword)) {
                // groups is cleared before it is reassigned to the copy; if the copy throws,
                // groups stays that cleared list and the rebuilt adapter shows no classes.
                groups.clear();
                try {
                    groups = deepCopy(sourceGroups);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Removes non-matching students in place and steps the index back after each
                // removal, so the element that shifted into slot c is checked too: with names A,
                // B, C and keyword "C", removing A at 0 moves B to 0, which is checked next.
                // Groups left with no students are removed the same way.
                for (int b=0;b<groups.size();b++){
                    for (int c=0;c<groups.get(b).getStudents().size();c++){
                        if (!groups.get(b).getStudents().get(c).getName().trim().contains(keyword)) {
                            groups.get(b).getStudents().remove(c);
                            c = c-1;
                        }
                    }
                    if(groups.get(b).getStudents().size()==0){
                        groups.remove(b);
                        b=b-1;
                    }
                }
                groupAdapter=new ClassGroupAdapter(context,groups,handler);
                groupList.setAdapter(groupAdapter);
                // A new adapter starts collapsed, so every group is expanded again.
                for (int d=0;d<groups.size();d++){
                    groupList.expandGroup(d);
                }
            } else {
                groups.clear();
                // Puts back the original ClassItem objects, which the deep copy left unchanged.
                groups.addAll(sourceGroups);
                groupAdapter=new ClassGroupAdapter(context,groups,handler);
                groupList.setAdapter(groupAdapter);
                for (int d=0;d<groups.size();d++){
                    groupList.expandGroup(d);
                }
            }
        }else{//显示的是人员列表
            if (!TextUtils.isEmpty(keyword)) {
                // filteredTeachers is cleared and refilled in place, the same object letterAdapter
                // was built with, and only notifyDataSetChanged follows; matches keep allTeachers'
                // order and repeats and are not sorted.
                filteredTeachers.clear();
                for (ContactPerson teacher : allTeachers) {
                    if (teacher.getName().trim().contains(keyword)) {
                        filteredTeachers.add(teacher);
                    }
                }
                sectionLetters.clear();
                for (int a = 0; a < filteredTeachers.size(); a++) {
                    sectionLetters.add(pinyinInitial( filteredTeachers.get(a).getName()));
                }
                Set<String> temp = new HashSet<String>(sectionLetters);
                sectionLetters.clear();
                sectionLetters.addAll(temp);
                Collections.sort(sectionLetters);
                sideBar.invalidate();
                letterAdapter.notifyDataSetChanged();
            } else {
                // An empty keyword rebuilds the full repeat-free, sorted list as initViews does;
                // that is a new list object, so a new letterAdapter is set.
                filteredTeachers.clear();
                filteredTeachers = sortTeachersDistinct(allTeachers);
                sortTeachers();

                for (int a = 0; a < filteredTeachers.size(); a++) {
                    sectionLetters.add(pinyinInitial( filteredTeachers.get(a).getName()));
                }
                Set<String> temp = new HashSet<String>(sectionLetters);
                sectionLetters.clear();
                sectionLetters.addAll(temp);
                Collections.sort(sectionLetters);
                sideBar.invalidate();

                letterAdapter=new ContactIndexAdapter(context,filteredTeachers);
                teacherList.setAdapter(letterAdapter);
            }
        }
    }
    //深拷贝
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        // Copies by writing the list to bytes and reading it back, so each element and all it
        // references must be Serializable or writeObject throws NotSerializableException, an
        // IOException; the result shares no objects with src.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        @SuppressWarnings("unchecked")
        List<T> dest = (List<T>) in.readObject();
        return dest;

    }

    /**
     * Returns one upper-case initial for the first character of a name. PinyinHelper gives null
     * for a character with no Chinese reading; then ASCII a to z is shifted by 32 to A to Z, A to
     * Z is kept, and anything else, such as a digit, becomes "#". An empty name throws at
     * charAt(0).
     */
    public String pinyinInitial(String zhongwen) {
        String initial;
        int character = zhongwen.charAt(0);
        String[] quanpin = PinyinHelper.toHanyuPinyinStringArray((char)character);
        if (quanpin == null) {
            if(character>=97&&character<=122){
                character=character-32;
            }
            if (character>=65&&character<=90) {
                initial = String.valueOf((char) character);
            } else {
                character="#".charAt(0);
                initial = String.valueOf((char) character);
            }
        } else {
            // A Chinese character uses the first letter of its first listed reading; that
            // lower-case letter minus 32 is its upper-case form, 'z' (122) giving 'Z' (90).
            character = quanpin[0].charAt(0);
            initial = String.valueOf((char) (character - 32));
        }
        return initial;
    }

    /**
     * Orders filteredTeachers by pinyinInitial and moves "#" after all letters, where plain
     * compareTo would put it first; Collections.sort is stable, so people with the same initial
     * keep their earlier order. Each comparison recomputes both initials.
     */
    private void sortTeachers() {
        Collections.sort(filteredTeachers, new Comparator<ContactPerson>() {
            @Override
            public int compare(ContactPerson o1, ContactPerson o2) {
                if (pinyinInitial(o1.getName()).equals("@")||(pinyinInitial(o2.getName()).equals("#")&&!pinyinInitial(o1.getName()).equals("#"))) {//如果首字母是#，则将这个符号的排序放到后面
                    return -1;
                } else if ((pinyinInitial(o1.getName()).equals("#")&&!pinyinInitial(o2.getName()).equals("#"))||pinyinInitial(o2.getName()).equals("@")) {//如果首字母是#，则将这个符号的排序放到后面
                    return 1;
                } else {
                    return pinyinInitial(o1.getName()).compareTo(pinyinInitial(o2.getName()));
                }
            }
        });
    }

    /**
     * Restores groups and people from the arguments when context is null, then registers
     * backReceiver for the back action; onDestroy unregisters it, so the two calls must stay
     * paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {// recreated by the system: the groups come back from the arguments
            context = getActivity();
            // Unchecked cast of the ArrayList the constructor stored under "groups".
            sourceGroups = (List<ClassItem>) requireArguments().getSerializable("groups");
            groups.addAll(sourceGroups);
            for (ClassItem group : sourceGroups) allTeachers.addAll(group.getStudents());
        }
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.STATISTICALFRAGMENTBACK1");
        broadcastManager.registerReceiver(backReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout params that would come from a container are not
        // applied to the root; initViews must run before initCalendarSwipe, which sets a listener
        // on calendarGrid.
        View view = inflater.inflate(R.layout.fragment_statistical_layout, null);
        initViews(view);
        initCalendarSwipe();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the overlay initViews added to the window; every onCreateView adds a new one, so
        // each view must take its own away here.
        windowManager.removeView(letterOverlay);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        broadcastManager.unregisterReceiver(backReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The year buttons change only the year, the month buttons wrap across year ends, and each
        // of them ends in refreshCalendar, which needs selectedTeacher to be set. The two tab
        // entries swap the class and list layouts, and tabIndex stops a repeated click from doing
        // it again.
        switch (view.getId()) {
            case R.id.prev_year_button:
                currentYear = (Integer.parseInt(currentYear) - 1) + "";
                monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                refreshCalendar();
                break;
            case R.id.next_year_button:
                currentYear = (Integer.parseInt(currentYear) + 1) + "";
                monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                refreshCalendar();
                break;
            case R.id.prev_month_button:
                if (currentMonth.equals("0")) {
                    currentYear = (Integer.parseInt(currentYear) - 1) + "";
                    currentMonth = "11";
                    monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                } else {
                    currentMonth = (Integer.parseInt(currentMonth) - 1) + "";
                    monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                }
                refreshCalendar();
                break;
            // Steps forward one month, wrapping "11" to "0" of the next year.
            case R.id.statistic_tab_button:
                if (currentMonth.equals("11")) {
                    currentYear = (Integer.parseInt(currentYear) + 1) + "";
                    currentMonth = "0";
                    monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                } else {
                    currentMonth = (Integer.parseInt(currentMonth) + 1) + "";
                    monthTitle.setText(currentYear + "年" + (Integer.parseInt(currentMonth)+1) + "月");
                }
                refreshCalendar();
                break;
            // Goes back to the people panel without clearing the selected person or the calendar.
            case R.id.return_button:
                //返回人员面板
                emptyLayout.setVisibility(View.GONE);
                teacherPanel.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.GONE);
                break;
            case R.id.list_tab_button:
                if(tabIndex!=0){
                    tabIndex=0;
                    listTabIndicator.setBackgroundResource(R.color.privacy_setting_item);
                    statisticTabIndicator.setBackgroundResource(R.color.bright_blue);
                    statisticLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.statistic_tab_view:
                if(tabIndex!=1){
                    tabIndex=1;
                    listTabIndicator.setBackgroundResource(R.color.bright_blue);
                    statisticTabIndicator.setBackgroundResource(R.color.privacy_setting_item);
                    statisticLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * Shows the calendar for currentYear and currentMonth of selectedTeacher, calling getId on it,
     * so a person must be selected. A cached month is rebound as it is, keeping whichever cell was
     * selected before, and no message is sent. Otherwise it builds and caches fresh cells as the
     * selection paths do, but sends no request and ends in message 0, which closes the loading
     * dialog and shows the detail panel with the current dayAttendances.
     */
    public void refreshCalendar() {
        int position = -1;
        for (int a = 0; a < monthCache.size(); a++) {
            if (monthCache.get(a).getYear().equals(currentYear) && monthCache.get(a).getMonth().equals(currentMonth) && monthCache.get(a).getSelectPersonnel().getId().equals(selectedTeacher.getId())) {
                position = a;
                break;
            }
        }
        if (position != -1) {//当前月已存在数据
            dayCells.clear();
            dayCells.addAll(monthCache.get(position).getmPersonalAttendanceDetails());
            calendarAdapter = new PersonalAttendanceAdapter(context, dayCells);
            calendarGrid.setAdapter(calendarAdapter);
        } else {
            loadingDialog = new LoadingDialog(getContext(), "加载中");
            loadingDialog.show();

            TeacherRetroactiveDate teacherRetroactiveDate = new TeacherRetroactiveDate();
            teacherRetroactiveDate.setYear(currentYear);
            teacherRetroactiveDate.setMonth(currentMonth);
            teacherRetroactiveDate.setSelectPersonnel(selectedTeacher);

            List<PersonalAttendance> list=new ArrayList<>();
            int dayCount=StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"");
            // Same padding as elsewhere: a 31-day month starting on a Sunday (first 7) and ending
            // on a Tuesday (last 2) gives 6+31+7-2 = 42 cells, six rows, with dates in cells 7 to
            // 37.
            for (int i = 1; i < 7 + StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"") + (StatisticFragment.weekdayOf(currentYear,(Integer.parseInt(currentMonth)+1)+"",1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", dayCount)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", dayCount)); i++) {
                PersonalAttendance personalAttendance;
                if(i>=(StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1))&&i<=(StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1))+StatisticFragment.daysInMonth(currentYear,(Integer.parseInt(currentMonth)+1)+"")-1){
                    personalAttendance=new PersonalAttendance();
                    personalAttendance.setDate((i - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) + 1)+ "");
                    personalAttendance.setmYear(currentYear);
                    personalAttendance.setmMonth(currentMonth);
                    // Only today's month gets a preselected cell; in other months the select flag
                    // is left unset here.
                    if(currentYear.equals(todayYear)&&currentMonth.equals(todayMonth)){
                        if(currentDay==(i - (StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)==0?7:StatisticFragment.weekdayOf(currentYear, (Integer.parseInt(currentMonth)+1)+"", 1)) + 1)){
                            personalAttendance.setSelect(true);
                        }else{
                            personalAttendance.setSelect(false);
                        }
                    }
                }else{
                    personalAttendance=new PersonalAttendance();
                    personalAttendance.setDate("");
                    personalAttendance.setmYear(currentYear);
                    personalAttendance.setmMonth(currentMonth);
                }
                list.add(personalAttendance);
            }

            teacherRetroactiveDate.setmPersonalAttendanceDetails(list);
            monthCache.add(teacherRetroactiveDate);

            dayCells.clear();
            dayCells.addAll(monthCache.get(monthCache.size() - 1).getmPersonalAttendanceDetails());
            calendarAdapter = new PersonalAttendanceAdapter(context, dayCells);
            calendarGrid.setAdapter(calendarAdapter);

            handler.sendEmptyMessage(0);
        }
    }
}
