/*
 * Shows a school's teacher attendance. When the view is built, it fetches today's figures into
 * five expandable summary groups. In parallel, it fetches the filter conditions (weeks, semester
 * bounds, attendance rules) for a right-hand sliding menu. The query button turns the chosen
 * semester, week span or date span into a list of days and submits one request per day through
 * TaskExecutor; each reply appends rows to allDetails and displayDetails and adds to running
 * totals. Network callbacks and workers post numbered messages to uiHandler, which makes the view
 * changes; message 4 counts reported days and, once all are in, merges rows per teacher and rule
 * and shows them. The detail list can then be filtered by keyword, sorted by any column, or handed
 * to other activities with the queried range, and two local broadcast receivers close the menu or
 * handle the back key.
 */
package app.attendance.statistic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.WeekPickerDialog;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance.BeingPushedAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.View.WarpLinearLayout;
import xzd.xiaozhida.com.bean.AttendanceDetails;
import xzd.xiaozhida.com.bean.CurrentAttendance;
import xzd.xiaozhida.com.bean.Rule;
import xzd.xiaozhida.com.bean.WeekDay;

import app.adapter.AttendanceDetailsAdapter;
import app.adapter.CurrentAttendanceAdapter;

@SuppressLint("ValidFragment")
public class TeacherAttendanceFragment extends Fragment implements View.OnClickListener {
    //views
    LinearLayout loadingLayout;
    /**
     * contentLayout holds the current summary. loadingLayout is the placeholder shown when there
     * is nothing to show (summary failure, empty range, no rows), and loadingLayoutView is the
     * panel switched to when a query starts. uiHandler cases 2, 3 and 5, backReceiver and the
     * query button switch between these three.
     */
    LinearLayout contentLayout;
    TextView dateText;
    /**
     * Expandable list of the five summary groups built by loadSummary; after message 2 only one
     * group stays open at a time.
     */
    ExpandableListView summaryList;
    TextView helpText;
    LinearLayout ruleSortLayout;
    ImageView ruleSortIcon;
    LinearLayout normalSortLayout;
    ImageView normalSortIcon;
    LinearLayout leaveSortLayout;
    ImageView leaveSortIcon;
    LinearLayout lateSortLayout;
    ImageView lateSortIcon;
    LinearLayout earlySortLayout;
    ImageView earlySortIcon;
    LinearLayout notSignedInSortLayout;
    ImageView notSignedInSortIcon;
    LinearLayout notSignedOutSortLayout;
    ImageView notSignedOutSortIcon;
    /**
     * Shows displayDetails through detailAdapter; a row click opens the details activity for that
     * row.
     */
    ListView detailList;
    /**
     * Clicking rangeText opens the push screen for allDetails. dateRangeText shows the first and
     * last queried day and normalTotal the summed counts, both written only when a query finishes
     * with rows.
     */
    TextView rangeText;
    TextView dateRangeText;
    TextView normalTotal;
    /**
     * Column header labels: the sort handlers in onClick colour the clicked column with
     * highlight_text and every other one with text_gray_inactive.
     */
    TextView nameHeader;
    LinearLayout nameSortLayout;
    ImageView nameSortIcon;
    TextView ruleHeader;
    TextView normalHeader;
    TextView leaveHeader;
    TextView lateHeader;
    TextView earlyHeader;
    TextView notSignedInHeader;
    TextView notSignedOutHeader;

    /**
     * Right-side menu holding the filter layout; its children are looked up through slidingMenu
     * after setMenu, not through the fragment's root view.
     */
    SlidingMenu slidingMenu;
    /**
     * The three range tabs (semester, week span, date span), whose choice is kept in selectedTab;
     * weekPanel and dateRangePanel are shown for the week and date tabs.
     */
    TextView semesterTab;
    TextView weekTab;
    TextView dateRangeTab;
    LinearLayout weekPanel;
    TextView startDateView;
    TextView endDateView;
    TextView weekStartView;
    TextView weekEndView;
    /**
     * Rebuilt from scratch by refreshRuleTags each time the rules arrive or a tag is toggled.
     */
    WarpLinearLayout ruleTagContainer;
    TextView queryButton;
    TextView closeMenuView;

    /**
     * dateRangePanel holds startDateView and endDateView and is visible only while selectedTab is
     * 2.
     */
    LinearLayout loadingLayoutView;
    LinearLayout dateRangePanel;
    /**
     * Every text change filters the details; clearSearchButton and clearSearchText are shown only
     * while the field has text.
     */
    EditText searchInput;
    TextView clearSearchText;
    ImageView clearSearchButton;

    /**
     * Both adapters keep the list objects given in onCreateView. summaryItems and displayDetails
     * are therefore changed in place (clear, add, sort) and then notified, rather than reassigned.
     */
    CurrentAttendanceAdapter summaryAdapter;
    AttendanceDetailsAdapter detailAdapter;

    /**
     * Set by the two-argument constructor, or in onCreate from the host activity after a system
     * recreation; toasts, dialogs, adapters and broadcasts all use it.
     */
    Context context;
    MyApplication app;

    /**
     * Holds five groups after a successful loadSummary, in the order the callback adds them.
     */
    List<CurrentAttendance> summaryItems =new ArrayList<>();
    /**
     * The rows the detail list shows: allDetails narrowed by filterDetails and reordered by sort.
     * During a query, each day's rows are appended here as they arrive. After the merge, the list
     * is replaced by the merged allDetails.
     */
    List<AttendanceDetails> displayDetails=new ArrayList<>();
    /**
     * Every row of the last query. When the last day reports, it is merged so each user_id and
     * rule_name pair appears once. It is the source for filtering and for the push screen.
     */
    List<AttendanceDetails> allDetails=new ArrayList<>();

    /**
     * Kept so that onDestroy unregisters from the same instance onCreate registered with.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Semester bounds from loadConditions (the last entry of begin_end_date wins); they bound both
     * date pickers and give the range when selectedTab is 0.
     */
    String semesterStart;
    String semesterEnd;
    /**
     * 0 semester, 1 week span, 2 date span. Because it starts at 2, a click on the date tab before
     * any other tab changes nothing.
     */
    int selectedTab=2;
    /**
     * For a week query, the range runs from selectedStartWeek's start date to selectedEndWeek's
     * end date; both are set by uiHandler case 0 and by the week pickers.
     */
    WeekDay selectedStartWeek;
    WeekDay selectedEndWeek;

    /**
     * Both are filled by loadConditions. Each Rule's select flag is flipped through message 10 and
     * decides which rule ids a query sends.
     */
    List<WeekDay> weeks=new ArrayList<>();
    List<Rule> rules=new ArrayList<>();

    /**
     * Day requests that have reported since the last query began, whether or not they succeeded;
     * uiHandler case 4 finishes the query when this equals queryDates.size(). queryDates is null
     * until the first query, then holds its days in order, the first and last labelling the range.
     */
    int completedRequests=0;
    List<Date> queryDates;

    /**
     * The six counters other than nameSortOrder and ruleSortOrder hold the current query's totals:
     * reset by the query button, summed per day in loadDayDetails and shown in normalTotal.
     * nameSortOrder and ruleSortOrder hold the direction for the name and rule columns, with the
     * same meaning as the flags below.
     */
    int normalSortOrder=0;
    int lateSortOrder=0;
    int earlySortOrder=0;
    int leaveSortOrder=0;
    int notSignedInSortOrder=0;
    int notSignedOutSortOrder=0;
    int nameSortOrder=0;
    int ruleSortOrder=0;

    /**
     * Sort direction per numeric column: 1 makes the next sort descending, 0 ascending, and each
     * click flips it after sorting. Trace: a first click with 0 sorts ascending and sets 1; a
     * second click sorts descending and sets 0.
     */
    int normalSortFlag=0;
    int leaveSortFlag=0;
    int lateSortFlag=0;
    int earlySortFlag=0;
    int notSignedInSortFlag=0;
    int notSignedOutSortFlag=0;

    /**
     * Created afresh for each query and dismissed by uiHandler case 4 or 5.
     */
    LoadingDialog loadingDialog;


    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment; network callbacks and TaskExecutor work reach the views through it.
     * Messages: 0 conditions loaded, 1 toast, 2 summary loaded, 3 summary failed, 4 one day
     * reported, 5 empty range, 10 rule tag toggled.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler=new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // Cases 0 and 10 break to the rule tag refresh below the switch; every other case
            // returns and leaves the tags as they are.
            switch (msg.what){
                case 0:
                    // The conditions can come after the user has left: the fragment then has no
                    // activity, and refreshRuleTags' getResources would throw.
                    if(getActivity()==null){
                        return;
                    }
                    // Picks the week whose now_week is "1" for both ends; if several are flagged,
                    // the last one wins.
                    for(int i=0;i<weeks.size();i++){
                        if(weeks.get(i).getNow_week().equals("1")){
                            selectedStartWeek=weeks.get(i);
                            // The label is the week name followed by both dates with their first
                            // five characters cut off, so a yyyy-MM-dd date shows as MM-dd inside
                            // the parentheses.
                            weekStartView.setText(weeks.get(i).getWeek() + "(" + weeks.get(i).getStart_week().substring(5) + " ~ "+weeks.get(i).getEnd_week().substring(5)+")");
                            selectedEndWeek=weeks.get(i);
                            weekEndView.setText(weeks.get(i).getWeek() + "(" + weeks.get(i).getStart_week().substring(5) + " ~ "+weeks.get(i).getEnd_week().substring(5)+")");
                        }
                    }
                    // With no current week flagged, the first week is used, so once this case has
                    // run the week labels are filled whenever weeks exist. A label already there
                    // from an earlier load is kept.
                    if(weekStartView.getText().length()==0&&weeks.size()>0){
                        selectedStartWeek=weeks.get(0);
                        weekStartView.setText(weeks.get(0).getWeek() + "(" + weeks.get(0).getStart_week().substring(5) + " ~ "+weeks.get(0).getEnd_week().substring(5)+")");
                        selectedEndWeek=weeks.get(0);
                        weekEndView.setText(weeks.get(0).getWeek() + "(" + weeks.get(0).getStart_week().substring(5) + " ~ "+weeks.get(0).getEnd_week().substring(5)+")");
                    }
                    // Both date fields default to today in yyyy-MM-dd, the same ten-character form
                    // that setStartDate and setEndDate store.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    String curDate=simpleDateFormat.format(date);
                    startDateView.setText(curDate);
                    endDateView.setText(curDate);
                    break;
                case 1:
                    // msg.obj must be a String here.
                    String tip=(String)msg.obj;
                    Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
                    return;
                case 2:
                    // The summary arrived: show it, and hide the placeholder and the query panel.
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingLayoutView.setVisibility(View.GONE);
                    summaryAdapter.notifyDataSetChanged();
                    // The first group is opened before the expand listener is set, so this expand
                    // does not run collapseOtherGroups.
                    if(summaryItems.size()>0){
                        summaryList.expandGroup(0);
                    }
                    // From here on, expanding a group collapses the others.
                    summaryList.setOnGroupExpandListener(TeacherAttendanceFragment.this::collapseOtherGroups);
                    return;
                case 3:
                    // The summary failed or came back with a non-zero code: show the placeholder.
                    loadingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    loadingLayoutView.setVisibility(View.GONE);
                    return;
                case 4:
                    // Counting happens here, on the handler's thread, so replies from concurrent
                    // day requests are counted one at a time. Nothing below runs until the last
                    // day has reported.
                    completedRequests++;
                    if(completedRequests==queryDates.size()){
                        // displayDetails is empty only if no day returned rows; the placeholder is
                        // then shown and the merge is skipped.
                        if(displayDetails.size()==0){
                            loadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            for(int i=0;i<allDetails.size();i++){
                                // Merges duplicates. For each row i, j walks from the end down to
                                // i+1, so removing j never shifts a row still to be visited.
                                // Trace: with rows A/r1 (count "3"), B/r1 and A/r1 (count "2"), at
                                // i=0 j=2 matches; row 0 becomes "5" and row 2 is removed, leaving
                                // two rows.
                                for(int j=allDetails.size()-1;j>i;j--){
                                    if(allDetails.get(i).getUser_id().equals(allDetails.get(j).getUser_id())&&allDetails.get(i).getRule_name().equals(allDetails.get(j).getRule_name())){
                                        // Each of the six counts is parsed, summed and stored back
                                        // as a string, so every count must be an integer string; a
                                        // non-numeric one throws here.
                                        allDetails.get(i).setZhengchang(""+(Integer.parseInt(allDetails.get(i).getZhengchang())+Integer.parseInt(allDetails.get(j).getZhengchang())));
                                        allDetails.get(i).setQingjia(""+(Integer.parseInt(allDetails.get(i).getQingjia())+Integer.parseInt(allDetails.get(j).getQingjia())));
                                        allDetails.get(i).setChidao(""+(Integer.parseInt(allDetails.get(i).getChidao())+Integer.parseInt(allDetails.get(j).getChidao())));
                                        allDetails.get(i).setZaotui(""+(Integer.parseInt(allDetails.get(i).getZaotui())+Integer.parseInt(allDetails.get(j).getZaotui())));
                                        allDetails.get(i).setWeiqiantui(""+(Integer.parseInt(allDetails.get(i).getWeiqiantui())+Integer.parseInt(allDetails.get(j).getWeiqiantui())));
                                        allDetails.get(i).setWeiqiandao(""+(Integer.parseInt(allDetails.get(i).getWeiqiandao())+Integer.parseInt(allDetails.get(j).getWeiqiandao())));
                                        allDetails.remove(j);
                                    }
                                }
                            }
                            // displayDetails is replaced with the merged rows, which drops any
                            // keyword filter or sort applied while the days were loading.
                            displayDetails.clear();
                            displayDetails.addAll(allDetails);
                            detailAdapter.notifyDataSetChanged();
                            // The range label is the first and last queried day, formatted by
                            // DateUtils.formatDate and joined by "-".
                            dateRangeText.setText(DateUtils.formatDate(queryDates.get(0))+"-"+DateUtils.formatDate(queryDates.get(queryDates.size()-1)));
                            // The totals come from the counters summed in loadDayDetails, not from
                            // the merged rows.
                            normalTotal.setText("正常"+normalSortOrder+"天/请假"+leaveSortOrder+"天/迟到"+lateSortOrder+"次/早退"+earlySortOrder+"次/未签到"+notSignedInSortOrder+"次/未签退"+notSignedOutSortOrder+"次");
                            loadingLayout.setVisibility(View.GONE);
                        }
                        // The query was started from the open menu, so toggling here closes it,
                        // whether or not rows came back.
                        slidingMenu.toggle();
                        loadingDialog.dismiss();
                    }
                    return;
                case 5:
                    // Empty range: no day request exists to report, so the dialog is closed and
                    // the placeholder shown directly.
                    loadingDialog.dismiss();
                    loadingLayout.setVisibility(View.VISIBLE);
                    return;
                case 10:
                    // Flips the tag's rule, then falls through to the redraw below.
                    int i=(int)msg.obj;
                    rules.get(i).setSelect(!rules.get(i).isSelect());
                    break;
                default:
                    return;
            }
            //更新规则显示
            refreshRuleTags();
        }
    };
    /**
     * Back key handling: if the summary is hidden but loaded, return to it; otherwise pass the
     * back on as ACTBACK for another receiver to handle.
     */
    BroadcastReceiver backReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(contentLayout.getVisibility()==View.GONE&&summaryItems.size()>0){
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingLayoutView.setVisibility(View.GONE);
            } else {
                // ACTBACK is sent through the fragment's own context field, not the receiver's
                // context parameter, which shadows it.
                Intent intent1=new Intent("android.intent.action.ACTBACK");
                LocalBroadcastManager.getInstance(TeacherAttendanceFragment.this.context).sendBroadcast(intent1);
            }
        }
    };
    /**
     * Toggles, so the same broadcast opens a closed menu and closes an open one.
     */
    BroadcastReceiver menuCloseReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            slidingMenu.toggle();
        }
    };

    /**
     * The context's application context must be a MyApplication, or the cast throws. The
     * ValidFragment lint check is suppressed because the app builds the fragment with this
     * constructor; the system recreates it with the no-argument one, and onCreate then takes the
     * host's context.
     */
    public TeacherAttendanceFragment() {
    }

    public TeacherAttendanceFragment(Context context) {
        this.context=context;
        this.app=(MyApplication)context.getApplicationContext();
    }

    //检索考勤统计信息
    private void loadSummary(){
        // Fetches the current summary with an empty condition. It appends five groups in fixed
        // order: leave, late, early, not signed in, not signed out. summaryItems is cleared first,
        // so a recreated view does not show them twice.
        JSONObject cmd=ApiRequests.buildCmdRequest("get_teacher_attend_statistic");
        // The summary takes no filters, so an empty condition object is sent.
        JSONObject condition=new JSONObject();
        String request=ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd,condition));
        // The first argument is the unsigned JSON of command and condition, the second the current
        // time from ApiRequests, and the third the signed body. The other requests in this class
        // use the same three-argument pattern.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(), request).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                uiHandler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String s=response.body();
                    JSONObject object=new JSONObject(s);
                    // Only code "0" counts as success. Any other code, a failed call or an
                    // exception while parsing sends message 3.
                    if(JsonUtil.optString(object,"code").equals("0")){
                        // The date label comes from the top-level date field of the reply.
                        dateText.setText(JsonUtil.optString(object,"date"));
                        summaryItems.clear();
                        CurrentAttendance item0=new CurrentAttendance();
                        item0.setTitle("请假");
                        item0.setNum_text(JsonUtil.optString(object,"qingjia_text"));
                        item0.setName_list(JsonUtil.optString(object,"qingjia_list"));
                        summaryItems.add(item0);
                        CurrentAttendance item1=new CurrentAttendance();
                        item1.setTitle("迟到");
                        item1.setNum_text(JsonUtil.optString(object,"chidao_text"));
                        item1.setName_list(JsonUtil.optString(object,"chidao_list"));
                        summaryItems.add(item1);
                        CurrentAttendance item2=new CurrentAttendance();
                        item2.setTitle("早退");
                        item2.setNum_text(JsonUtil.optString(object,"zaotui_text"));
                        item2.setName_list(JsonUtil.optString(object,"zaotui_list"));
                        summaryItems.add(item2);
                        CurrentAttendance item3=new CurrentAttendance();
                        item3.setTitle("未签到");
                        item3.setNum_text(JsonUtil.optString(object,"weiqiandao_text"));
                        item3.setName_list(JsonUtil.optString(object,"weiqiandao_list"));
                        summaryItems.add(item3);
                        CurrentAttendance item4=new CurrentAttendance();
                        item4.setTitle("未签退");
                        item4.setNum_text(JsonUtil.optString(object,"weiqiantui_text"));
                        item4.setName_list(JsonUtil.optString(object,"weiqiantui_list"));
                        summaryItems.add(item4);
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        uiHandler.sendEmptyMessage(3);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    //加载查询条件
    private void loadConditions(){
        JSONObject cmd=ApiRequests.buildCmdRequest("dy_teacher_attend_select_conditions");
        // Conditions are scoped to the current school year and term of the user returned by
        // getUserOrRedirect.
        JSONObject condition=ApiRequests.buildJsonPairs("school_year",app.getUserOrRedirect().getCur_school_year(),"school_term",app.getUserOrRedirect().getCur_school_term());
        String request=ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd,condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(), request).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is only logged: the week, rule and date controls keep whatever they
                // held before.
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String s=response.body();
                    JSONObject object=new JSONObject(s);
                    if(JsonUtil.optString(object,"code").equals("0")){
                        // week_list, begin_end_date and rule each carry their own code; a section
                        // whose code is not "0" is skipped without affecting the others.
                        JSONObject weeksObj=JsonUtil.optJSONObject(object,"week_list");
                        if(JsonUtil.optString(weeksObj,"code").equals("0")){
                            JSONArray weeksArray=JsonUtil.optJSONArray(weeksObj,"results");
                            // Cleared only when the section succeeded, so a failed section keeps
                            // the previous weeks.
                            weeks.clear();
                            for(int i=0;i<weeksArray.length();i++){
                                JSONObject weekObj=weeksArray.getJSONObject(i);
                                WeekDay weekDay=new WeekDay();
                                // Week names are built by wrapping the number in 第 and 周.
                                weekDay.setWeek("第"+JsonUtil.optString(weekObj,"week")+"周");
                                weekDay.setStart_week(JsonUtil.optString(weekObj,"begin_date"));
                                weekDay.setEnd_week(JsonUtil.optString(weekObj,"end_date"));
                                weekDay.setNow_week(JsonUtil.optString(weekObj,"now_week"));
                                weeks.add(weekDay);
                            }
                        }
                        JSONObject schoolObj=JsonUtil.optJSONObject(object,"begin_end_date");
                        if(JsonUtil.optString(schoolObj,"code").equals("0")){
                            JSONArray schoolArray=JsonUtil.optJSONArray(schoolObj,"results");
                            // If several results come back, the last one's start_time and end_time
                            // are kept.
                            for(int i=0;i<schoolArray.length();i++){
                                JSONObject school_year=schoolArray.getJSONObject(i);
                                semesterStart=JsonUtil.optString(school_year,"start_time");
                                semesterEnd=JsonUtil.optString(school_year,"end_time");
                            }
                        }
                        JSONObject ruleObj=JsonUtil.optJSONObject(object,"rule");
                        if(JsonUtil.optString(ruleObj,"code").equals("0")){
                            JSONArray rulesArray=JsonUtil.optJSONArray(ruleObj,"results");
                            // Rules are rebuilt from the reply, so earlier tag selections are
                            // lost.
                            rules.clear();
                            for(int i=0;i<rulesArray.length();i++){
                                JSONObject ruleItem=rulesArray.getJSONObject(i);
                                Rule rule=new Rule();
                                rule.setName(JsonUtil.optString(ruleItem,"name"));
                                rule.setRule_id(JsonUtil.optString(ruleItem,"rule_id"));
                                rule.setUser_count(JsonUtil.optString(ruleItem,"user_count"));
                                rule.setVerify_mode(JsonUtil.optString(ruleItem,"verify_mode"));
                                // Every rule starts selected, so a first query covers all rules.
                                rule.setSelect(true);
                                rules.add(rule);
                            }
                            // Sent only when the rule section succeeds; otherwise the week labels,
                            // today's dates and the rule tags are not filled in.
                            uiHandler.sendEmptyMessage(0);
                        }
                    }
                }catch (Exception e){
                    // A parse error is only logged; sections already parsed stay in place.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expand listener: collapses every group except the one just opened, so at most one stays
     * expanded.
     */
    private void collapseOtherGroups(int group) {
        int groupCount = summaryList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != group) {
                summaryList.collapseGroup(i);
            }
        }
    }

    //刷新规则显示
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void refreshRuleTags() {
        // Rebuilds every tag from rules; the tags keep no state of their own, so the select flags
        // in rules decide what they show.
        ruleTagContainer.removeAllViews();
        for(int i=0;i<rules.size();i++){
            TextView rule=new TextView(context);
            // Newlines in rule names are removed so each tag stays on one line.
            rule.setText(rules.get(i).getName().replace("\n", ""));
            if(rules.get(i).isSelect()){
                // Selected rules get the filled background and white text; the others get the
                // normal background and tag_text_normal.
                rule.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                rule.setTextColor(getResources().getColor(R.color.plain_white));
            } else {
                rule.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                rule.setTextColor(getResources().getColor(R.color.tag_text_normal));
            }
            // Padding and margins are raw pixels, not density-scaled units.
            rule.setPadding(15,10,15,10);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10,10,10,10);
            rule.setLayoutParams(lp);
            // Copied into a final local so each tag's listener keeps its own index.
            final int index=i;
            rule.setOnClickListener(v -> toggleRule(index,v));
            ruleTagContainer.addView(rule);
        }
    }

    //加载查询范围内的考勤详情
    private void loadDayDetails(String start, List<Rule> selectedRules){
        JSONObject cmd=ApiRequests.buildCmdRequest("get_teacher_attend_statistic_search");
        JSONObject condition=new JSONObject();
        try {
            // Joins the ids with commas: ids 7 and 9 give "7,9," and the trailing comma is cut off
            // to give "7,9". The query button calls this only with at least one rule selected.
            StringBuilder rule_str=new StringBuilder();
            for(int i=0;i<selectedRules.size();i++){
                rule_str.append(selectedRules.get(i).getRule_id()).append(",");
            }
            condition.put("rule_id",rule_str.toString().substring(0,rule_str.toString().length()-1));
            // The day is sent as formatted by DateUtils.formatDate.
            condition.put("date",start);
        } catch (Exception e){
            e.printStackTrace();
        }
        String request=ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd,condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(), request).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A failed call still reports, so the count in case 4 can reach the number of days
                // and the dialog closes.
                uiHandler.sendEmptyMessage(4);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String s=response.body();
                    JSONObject object=new JSONObject(s);
                    if(JsonUtil.optString(object,"code").equals("0")){
                        // Day totals are added to the query-wide counters. A non-integer total
                        // throws and skips this day's rows, but the catch below still reports the
                        // day.
                        normalSortOrder+=Integer.parseInt(JsonUtil.optString(object,"zhengchang"));
                        leaveSortOrder+=Integer.parseInt(JsonUtil.optString(object,"qingjia"));
                        lateSortOrder+=Integer.parseInt(JsonUtil.optString(object,"chidao"));
                        earlySortOrder+=Integer.parseInt(JsonUtil.optString(object,"zaotui"));
                        notSignedOutSortOrder+=Integer.parseInt(JsonUtil.optString(object,"weiqiantui"));
                        notSignedInSortOrder+=Integer.parseInt(JsonUtil.optString(object,"weiqiandao"));
                        // One row per teacher and rule for this day; a teacher queried over
                        // several days gets several rows until the merge in case 4.
                        JSONArray array=JsonUtil.optJSONArray(object,"list");
                        for (int i=0;i<array.length();i++) {
                            JSONObject itemObj = array.getJSONObject(i);
                            AttendanceDetails item=new AttendanceDetails();
                            item.setUser_id(JsonUtil.optString(itemObj,"user_id"));
                            item.setReal_name(JsonUtil.optString(itemObj,"real_name"));
                            item.setRule_name(JsonUtil.optString(itemObj,"rule_name"));
                            item.setZhengchang(JsonUtil.optString(itemObj,"zhengchang"));
                            item.setQingjia(JsonUtil.optString(itemObj,"qingjia"));
                            item.setWeiqiandao(JsonUtil.optString(itemObj,"weiqiandao"));
                            item.setWeiqiantui(JsonUtil.optString(itemObj,"weiqiantui"));
                            item.setChidao(JsonUtil.optString(itemObj,"chidao"));
                            item.setZaotui(JsonUtil.optString(itemObj,"zaotui"));
                            // The date is the reply's top-level date, shared by all rows of one
                            // day.
                            item.setDate(JsonUtil.optString(object,"date"));
                            // Each row goes into both lists, but the view is notified only once
                            // the whole query is in.
                            displayDetails.add(item);
                            allDetails.add(item);
                        }
                    }
                    // Reports whether or not the code was "0", so every reply counts toward
                    // completion.
                    uiHandler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(4);
                }
            }
        });
    }

    //切换规则状态
    private void toggleRule(int index,View v){
        // Posting message 10 makes the flip and the redraw happen on the handler's thread.
        Message message=new Message();
        message.what=10;
        message.obj=index;
        uiHandler.sendMessage(message);
    }

    //排序相关方法
    private int compareByName(AttendanceDetails lhs, AttendanceDetails rhs) {
        // Text comparators: direction 1 swaps the operands for descending order. String.compareTo
        // compares UTF-16 code units, so names sort by code point rather than by a locale's
        // collation.
        if(nameSortOrder==1) { // 降序
            return rhs.getReal_name().compareTo(lhs.getReal_name());
        } // 升序
        return lhs.getReal_name().compareTo(rhs.getReal_name());
    }
    private int compareByRule(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(ruleSortOrder==1) { // 降序
            return rhs.getRule_name().compareTo(lhs.getRule_name());
        } // 升序
        return lhs.getRule_name().compareTo(rhs.getRule_name());
    }
    /**
     * Numeric comparators parse both counts on every comparison; direction 1 swaps the subtraction
     * for descending order. Trace: ascending, "5" against "2" gives 3, which puts "2" first.
     */
    private int compareNormal(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(normalSortFlag==1) { // 降序
            return Integer.parseInt(rhs.getZhengchang())-Integer.parseInt(lhs.getZhengchang());
        } // 升序
        return Integer.parseInt(lhs.getZhengchang())-Integer.parseInt(rhs.getZhengchang());
    }
    private int compareLeave(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(leaveSortFlag==1) { // 降序
            return Integer.parseInt(rhs.getQingjia())-Integer.parseInt(lhs.getQingjia());
        } // 升序
        return Integer.parseInt(lhs.getQingjia())-Integer.parseInt(rhs.getQingjia());
    }

    private int compareLate(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(lateSortFlag==1) { // 降序
            return Integer.parseInt(rhs.getChidao())-Integer.parseInt(lhs.getChidao());
        } // 升序
        return Integer.parseInt(lhs.getChidao())-Integer.parseInt(rhs.getChidao());
    }

    private int compareEarly(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(earlySortFlag==1) { // 降序
            return Integer.parseInt(rhs.getZaotui())-Integer.parseInt(lhs.getZaotui());
        } // 升序
        return Integer.parseInt(lhs.getZaotui())-Integer.parseInt(rhs.getZaotui());
    }

    private int compareNotSignedIn(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(notSignedInSortFlag==1) { // 降序
            return Integer.parseInt(rhs.getWeiqiandao())-Integer.parseInt(lhs.getWeiqiandao());
        } // 升序
        return Integer.parseInt(lhs.getWeiqiandao())-Integer.parseInt(rhs.getWeiqiandao());
    }

    private int compareNotSignedOut(AttendanceDetails lhs, AttendanceDetails rhs) {
        if(notSignedOutSortFlag==1) { // 降序
            return Integer.parseInt(rhs.getWeiqiantui())-Integer.parseInt(lhs.getWeiqiantui());
        } // 升序
        return Integer.parseInt(lhs.getWeiqiantui())-Integer.parseInt(rhs.getWeiqiantui());
    }


    /**
     * Week picker callback: stores the chosen week and writes its label in the same MM-dd form as
     * uiHandler case 0.
     */
    private void selectStartWeek(WeekDay weekDay){
        selectedStartWeek=weekDay;
        weekStartView.setText(weekDay.getWeek() + "(" + weekDay.getStart_week().substring(5) + " ~ "+weekDay.getEnd_week().substring(5)+")");
    }

    private void selectEndWeek(WeekDay weekDay){
        selectedEndWeek=weekDay;
        weekEndView.setText(weekDay.getWeek() + "(" + weekDay.getStart_week().substring(5) + " ~ "+weekDay.getEnd_week().substring(5)+")");
    }

    /**
     * Date picker callback: keeps the first ten characters, the yyyy-MM-dd date, and drops the
     * time the picker works with.
     */
    private void setStartDate(String s){
        startDateView.setText(s.substring(0, 10));
    }

    private void setEndDate(String s){
        endDateView.setText(s.substring(0, 10));
    }

    /**
     * Click on the sliding menu: closes it if it is showing and does nothing otherwise.
     */
    private void toggleMenu(View v){
        if(slidingMenu.isMenuShowing()){
            slidingMenu.toggle();
        }
    }

    /**
     * The search key on the soft keyboard filters with the current text. Returning false lets the
     * default editor action handling run as well.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event){
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            filterDetails(searchInput.getText().toString());
        }
        return false;
    }

    /**
     * Setting empty text fires the TextWatcher, which restores all rows; the two views are also
     * hidden here.
     */
    private void onClearSearch(View v){
        searchInput.setText("");
        clearSearchButton.setVisibility(View.GONE);
        clearSearchText.setVisibility(View.GONE);
    }

    /**
     * Bound to clearSearchText in onCreateView: reruns the filter with the current text.
     */
    private void onSearchClick(View v){
        filterDetails(searchInput.getText().toString());
    }

    /**
     * position indexes displayDetails, the adapter's own list, so it matches the visible row after
     * filtering or sorting. The range passed is the first and last day of the last query.
     */
    private void onDetailItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent=new Intent(context, CheckWorkAttendanceDetailsAct.class);
        intent.putExtra("flag","0");
        intent.putExtra("attendance",displayDetails.get(position));
        intent.putExtra("start_date",DateUtils.formatDate(queryDates.get(0)));
        intent.putExtra("end_date",DateUtils.formatDate(queryDates.get(queryDates.size()-1)));
        this.context.startActivity(intent);
    }


    /**
     * Image getter for Html.fromHtml: each img src is parsed as an integer resource id, and a
     * non-numeric src throws NumberFormatException.
     */
    private Drawable resourceDrawable(String key){
        int resourceId = Integer.parseInt(key);
        Drawable drawable = getResources().getDrawable(resourceId);
        // Bounds must be set for the image to take up space in the text; the drawable's intrinsic
        // size is used.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Builds the numbered help text. Its img tag is resolved by resourceDrawable, so the src must
     * stay a numeric resource id.
     */
    private void setHelpText(){
        String listText = "<br />帮助说明:<br /><br />"
                + "1、点击\"<img src='2131165316'>\"可实现按照学年、学期、日期查询全校教师考勤情况。<br /><br />"
                + "2、点击记录条，可实现教师考勤详情查询。<br /><br />"
                + "3、可实现通过APP、短信、微信通道发送考勤信息给相应老师。";
        // No tag handler is passed, so tags Html does not know get its default handling.
        helpText.setText(Html.fromHtml(listText, this::resourceDrawable, null));
    }

    /**
     * Keyword filter over allDetails: keeps rows where the keyword is a substring of the trimmed
     * name, the rule name or any of the six counts. An empty keyword brings back every row. Either
     * way, displayDetails is rebuilt in allDetails order, so any earlier sort is lost.
     */
    private void filterDetails(String kw){
        if(!TextUtils.isEmpty(kw)){
            displayDetails.clear();
            for(AttendanceDetails item:allDetails){
                String name=item.getReal_name();
                String rule=item.getRule_name();
                String zhengchang=item.getZhengchang();
                String qingjia=item.getQingjia();
                String weiqiandao=item.getWeiqiandao();
                String weiqiantui=item.getWeiqiantui();
                String chidao=item.getChidao();
                String zaotui=item.getZaotui();
                // Counts are matched as text, so the keyword "2" also keeps a row whose count is
                // "12".
                if (name.trim().contains(kw)||zhengchang.trim().contains(kw)||qingjia.trim().contains(kw)||weiqiandao.trim().contains(kw)||weiqiantui.trim().contains(kw)||chidao.trim().contains(kw)||zaotui.trim().contains(kw)||rule.trim().contains(kw)) {
                    displayDetails.add(item);
                }
            }
        } else {
            displayDetails.clear();
            displayDetails.addAll(allDetails);
        }
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves context and app unset, so both are taken from the
        // host activity here.
        if(context==null){// recreated by the system
            context=getActivity();
            app=(MyApplication)context.getApplicationContext();
        }
        // Receivers are registered here with the fragment's context and unregistered in
        // onDestroy, so they live for the whole fragment, not just its view.
        localBroadcastManager=LocalBroadcastManager.getInstance(context);
        IntentFilter mIntentFilter = new IntentFilter();
        // Menu toggle broadcast, handled by menuCloseReceiver.
        mIntentFilter.addAction("android.intent.action.SHUAIXUAN");
        localBroadcastManager.registerReceiver(menuCloseReceiver, mIntentFilter);
        IntentFilter intentFilter = new IntentFilter();
        // Back key broadcast, handled by backReceiver.
        intentFilter.addAction("android.intent.action.STATISTICALFRAGMENTBACK");//返回键广播
        localBroadcastManager.registerReceiver(backReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout parameters are not applied to the
        // inflated root view.
        View view = inflater.inflate(R.layout.fragment_teacher_attendance, null);
        //常规组件
        loadingLayout=view.findViewById(R.id.ll_loading_filed);
        TextView tipText=view.findViewById(R.id.tv_teacherAttendance_tip);
        slidingMenu=view.findViewById(R.id.sm_teacherAttendance_menu);
        // The menu slides in from the right and can be dragged from anywhere on the screen.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.sliding_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_behind_offset);
        slidingMenu.setOffsetFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.menu_teacher_attendance_filter);
        // Tapping the content while the menu shows closes it.
        slidingMenu.setOnClickListener(this::toggleMenu);

        // The filter views live in the menu layout, so they are found through slidingMenu.
        semesterTab=slidingMenu.findViewById(R.id.tv_studentAttendance_tab0);
        semesterTab.setOnClickListener(this);
        weekTab=slidingMenu.findViewById(R.id.tv_studentAttendance_tab1);
        weekTab.setOnClickListener(this);
        dateRangeTab=slidingMenu.findViewById(R.id.tv_studentAttendance_tab2);
        dateRangeTab.setOnClickListener(this);

        dateRangePanel=slidingMenu.findViewById(R.id.ll_studentAttendance_dateRange);
        startDateView=slidingMenu.findViewById(R.id.tv_studentAttendance_dateRange_startDate);
        startDateView.setOnClickListener(this);
        endDateView=slidingMenu.findViewById(R.id.tv_studentAttendance_dateRange_endDate);
        endDateView.setOnClickListener(this);

        weekPanel=slidingMenu.findViewById(R.id.ll_studentAttendance_weekRange);
        weekStartView=slidingMenu.findViewById(R.id.tv_studentAttendance_weekStart);
        weekStartView.setOnClickListener(this);
        weekEndView=slidingMenu.findViewById(R.id.tv_studentAttendance_weekEnd);
        weekEndView.setOnClickListener(this);

        ruleTagContainer = slidingMenu.findViewById(R.id.fl_studentAttendance_ruleTagContainer);

        closeMenuView=slidingMenu.findViewById(R.id.tv_studentAttendance_closeMenu);
        closeMenuView.setOnClickListener(this);
        queryButton=slidingMenu.findViewById(R.id.tv_studentAttendance_queryButton);
        queryButton.setOnClickListener(this);

        //内容详情
        contentLayout = view.findViewById(R.id.ll_teacherAttendance_content);
        dateText = view.findViewById(R.id.tv_teacherAttendance_title);
        summaryList = view.findViewById(R.id.ws_teacherAttendance_statistics);
        // Bound to summaryItems, which loadSummary fills in place.
        summaryAdapter = new CurrentAttendanceAdapter(context, summaryItems);
        summaryList.setAdapter(summaryAdapter);

        helpText = view.findViewById(R.id.tv_teacherAttendance_helpInfo);
        // Must come after helpText is found, since setHelpText writes to it.
        setHelpText();

        loadingLayoutView = view.findViewById(R.id.ll_teacherAttendance_loadingField);

        searchInput = view.findViewById(R.id.et_teacherAttendance_student_input);
        clearSearchButton = view.findViewById(R.id.iv_teacherAttendance_contentFiltering);
        clearSearchText = view.findViewById(R.id.tv_teacherAttendance_cancle);
        //输入框监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int visibility = searchInput.getText().toString().length()>0?View.VISIBLE:View.GONE;
                clearSearchButton.setVisibility(visibility);
                clearSearchText.setVisibility(visibility);
                filterDetails(searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Enter goes to searchKeyListener, which only hides the keyboard; the IME search action
        // goes to onSearchAction.
        searchInput.setOnKeyListener(searchKeyListener);
        searchInput.setOnEditorActionListener(this::onSearchAction);
        clearSearchButton.setOnClickListener(this::onClearSearch);
        clearSearchText.setOnClickListener(this::onSearchClick);

        // Each sort header layout sends its click to onClick, which sorts by that column.
        nameSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderName);
        nameSortLayout.setOnClickListener(this);
        nameSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortName);
        ruleSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderRule);
        ruleSortLayout.setOnClickListener(this);
        ruleSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortRule);
        normalSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderZhenChang);
        normalSortLayout.setOnClickListener(this);
        normalSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortZhenChang);
        leaveSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderQingJia);
        leaveSortLayout.setOnClickListener(this);
        leaveSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortQingJia);
        lateSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderChiDao);
        lateSortLayout.setOnClickListener(this);
        lateSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortChiDao);
        earlySortLayout = view.findViewById(R.id.ll_teacherAttendance_orderZaoTui);
        earlySortLayout.setOnClickListener(this);
        earlySortIcon = view.findViewById(R.id.iv_teacherAttendance_sortZaoTui);
        notSignedInSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderWeiQianDao);
        notSignedInSortLayout.setOnClickListener(this);
        notSignedInSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortWeiQianDao);
        notSignedOutSortLayout = view.findViewById(R.id.ll_teacherAttendance_orderWeiQianTui);
        notSignedOutSortLayout.setOnClickListener(this);
        notSignedOutSortIcon = view.findViewById(R.id.iv_teacherAttendance_sortWeiQianTui);

        detailList = view.findViewById(R.id.lv_teacherAttendance);
        // Bound to displayDetails, with -1 as the adapter's third argument; each sort later calls
        // setDisplayMode with the sorted column's index, 0 to 7.
        detailAdapter = new AttendanceDetailsAdapter(context, displayDetails,-1);
        detailList.setAdapter(detailAdapter);
        detailList.setOnItemClickListener(this::onDetailItemClick);

        rangeText = view.findViewById(R.id.tv_teacherAttendance_ruleTitle);
        // Clicking the range title opens the push screen; see the matching case in onClick.
        rangeText.setOnClickListener(this);
        dateRangeText = view.findViewById(R.id.tv_teacherAttendance_change);

        normalTotal = view.findViewById(R.id.tv_teacherAttendance_summary);

        nameHeader = view.findViewById(R.id.tv_teacherAttendance_name);
        ruleHeader = view.findViewById(R.id.tv_teacherAttendance_rule);
        normalHeader = view.findViewById(R.id.tv_teacherAttendance_zhengChang);
        leaveHeader = view.findViewById(R.id.tv_teacherAttendance_qingJia);
        lateHeader = view.findViewById(R.id.tv_teacherAttendance_chiDao);
        earlyHeader = view.findViewById(R.id.tv_teacherAttendance_zaoTui);
        notSignedInHeader = view.findViewById(R.id.tv_teacherAttendance_weiQianDao);
        notSignedOutHeader = view.findViewById(R.id.tv_teacherAttendance_weiQianTui);

        // Both requests run at once. Their results arrive through uiHandler messages 2 or 3 and 0,
        // in whichever order the server answers.
        loadSummary();
        loadConditions();

        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the catch stops a failed unregistration from
        // ending onDestroy with an exception.
        super.onDestroy();
        try{
            localBroadcastManager.unregisterReceiver(menuCloseReceiver);
            localBroadcastManager.unregisterReceiver(backReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // One handler for all tab, picker, query, close and sort clicks, chosen by view id.
        switch (v.getId()){
            case R.id.tv_studentAttendance_tab0:
                // A tab click restyles all three tabs and shows only its own panel; clicking the
                // tab already selected does nothing. The semester tab shows neither panel because
                // it uses the semester bounds.
                if(selectedTab!=0){
                    semesterTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    semesterTab.setTextColor(getResources().getColor(R.color.plain_white));
                    weekTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    weekTab.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    dateRangeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    dateRangeTab.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    dateRangePanel.setVisibility(View.GONE);
                    weekPanel.setVisibility(View.GONE);
                    selectedTab=0;
                }
                break;
            case R.id.tv_studentAttendance_tab1:
                if(selectedTab!=1){
                    semesterTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    semesterTab.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    weekTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    weekTab.setTextColor(getResources().getColor(R.color.plain_white));
                    dateRangeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    dateRangeTab.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    dateRangePanel.setVisibility(View.GONE);
                    weekPanel.setVisibility(View.VISIBLE);
                    selectedTab=1;
                }
                break;
            case R.id.tv_studentAttendance_tab2:
                if(selectedTab!=2){
                    semesterTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    semesterTab.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    weekTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    weekTab.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    dateRangeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    dateRangeTab.setTextColor(getResources().getColor(R.color.plain_white));
                    dateRangePanel.setVisibility(View.VISIBLE);
                    weekPanel.setVisibility(View.GONE);
                    selectedTab=2;
                }
                break;
            case R.id.tv_studentAttendance_dateRange_startDate:
                // The picker is limited to the semester bounds from loadConditions, with the time
                // part fixed at 00:00 and hidden.
                DateTimePickerDialog startDatePicker=new DateTimePickerDialog(context,this::setStartDate,this.semesterStart+" 00:00",this. semesterEnd+" 00:00");
                startDatePicker.setTimeVisible(false);
                startDatePicker.setLoop(true);
                // Opens at the current start date, or at the semester start when the field is
                // empty.
                if(startDateView.getText().toString().equals("")){
                    startDatePicker.show(this.semesterStart+" 00:00");
                } else {
                    startDatePicker.show(startDateView.getText().toString()+" 00:00");
                }
                break;
            case R.id.tv_studentAttendance_dateRange_endDate:
                DateTimePickerDialog endDatePicker=new DateTimePickerDialog(context,this::setEndDate,this.semesterStart+" 00:00",this. semesterEnd+" 00:00");
                endDatePicker.setTimeVisible(false);
                endDatePicker.setLoop(true);
                if(endDateView.getText().toString().equals("")){
                    endDatePicker.show(this.semesterStart+" 00:00");
                } else {
                    endDatePicker.show(endDateView.getText().toString()+" 00:00");
                }
                break;
            case R.id.tv_studentAttendance_weekStart:
                // Each click builds a new picker over the loaded weeks. The listener is attached
                // right after show, on the same thread, before a choice can be made.
                WeekPickerDialog weekStartPickerDialog=new WeekPickerDialog(context,weeks);
                weekStartPickerDialog.show();
                weekStartPickerDialog.setListener(this::selectStartWeek);
                break;
            case R.id.tv_studentAttendance_weekEnd:
                WeekPickerDialog weekEndPickerDialog=new WeekPickerDialog(context,weeks);
                weekEndPickerDialog.show();
                weekEndPickerDialog.setListener(this::selectEndWeek);
                break;
            case R.id.tv_studentAttendance_queryButton:
                // Semester queries need no input, week queries need both week labels, and date
                // queries need both date fields. Trace: selectedTab 0 short-circuits to false.
                boolean missingTime= selectedTab != 0 && (selectedTab == 1
                        ? TextUtils.isEmpty(weekStartView.getText().toString()) || TextUtils.isEmpty(weekEndView.getText().toString())
                        : TextUtils.isEmpty(startDateView.getText().toString()) || TextUtils.isEmpty(endDateView.getText().toString()));
                if(missingTime){
                    Toast.makeText(context, "请选择查询时间!!!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the selected rules are sent; with none selected, the query stops with a
                // toast.
                List<Rule> selectedRules=new ArrayList<>();
                for(int i=0;i<rules.size();i++){
                    if(rules.get(i).isSelect()){
                        selectedRules.add(rules.get(i));
                    }
                }
                if(selectedRules.size()==0){
                    Toast.makeText(context,"请选择查询项目!",Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog cannot be cancelled. Handler case 4 dismisses it once every day
                // request has reported, and case 5 when the range has no day.
                loadingDialog=new LoadingDialog(context,"加载中...");
                loadingDialog.show();
                loadingDialog.setCancelable(false);
                // Switch to the query panel unless it is already shown.
                if(loadingLayoutView.getVisibility()==View.GONE){
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    loadingLayoutView.setVisibility(View.VISIBLE);
                }
                // Old rows are cleared before the new requests go out, so replies from this query
                // do not mix with the previous one.
                displayDetails.clear();
                allDetails.clear();
                detailAdapter.notifyDataSetChanged();
                String startDate;
                String endDate;
                // Week span: from the first day of the start week to the last day of the end week.
                if(selectedTab==1){
                    startDate=selectedStartWeek.getStart_week();
                    endDate=selectedEndWeek.getEnd_week();
                } else if(selectedTab==2){
                    startDate=startDateView.getText().toString();
                    endDate=endDateView.getText().toString();
                } else{
                    // Semester: the bounds from loadConditions.
                    startDate=semesterStart;
                    endDate=semesterEnd;
                }
                queryDates=DateUtils.getDatesBetween(startDate,endDate);
                // An end before the start gives no day, so no day request reports to close the
                // dialog: message 5 closes it instead.
                if(queryDates.isEmpty()){
                    uiHandler.sendEmptyMessage(5);
                }
                // Effectively final copy for the anonymous class below; a later query replaces
                // queryDates but not this list.
                List<Date> dates=queryDates;
                // The counters are reset before any request is submitted, since replies add into
                // them.
                completedRequests=0;
                normalSortOrder=0;
                lateSortOrder=0;
                earlySortOrder=0;
                leaveSortOrder=0;
                notSignedOutSortOrder=0;
                notSignedInSortOrder=0;
                // one request per day in the range
                for(int i=0;i<queryDates.size();i++){
                    final int index=i;
                    // The Thread object is never started: FutureTask only calls its run method on
                    // a TaskExecutor thread. run just enqueues the day's request, whose reply
                    // comes back through the callback in loadDayDetails.
                    Thread thread=new Thread(){
                        @Override
                        public void run() {
                            super.run();

                            loadDayDetails(DateUtils.formatDate(dates.get(index)),selectedRules);
                        }
                    };
                    // Nothing waits on the future; completion is tracked through message 4
                    // instead.
                    FutureTask<Object> futureTask=new FutureTask<>(thread,null);
                    TaskExecutor.getInstance().submit(futureTask,null);
                }
                break;
            case R.id.tv_studentAttendance_closeMenu:
                slidingMenu.toggle();
                break;
            //排序相关事件
            case R.id.ll_teacherAttendance_orderName:
                // Each sort header does the same steps: sort displayDetails with the current
                // direction, flip the direction and its icon, highlight this header and reset the
                // others, then notify the adapter and pass the column index as display mode.
                sort(0);
                // The icon shows the direction just applied: direction 1 sorted descending, so the
                // descending icon is shown and the next click sorts ascending.
                if(nameSortOrder==1){
                    nameSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    nameSortOrder=0;
                } else {
                    nameSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    nameSortOrder=1;
                }
                nameHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(0);
                break;
            case R.id.ll_teacherAttendance_orderRule:
                // Same steps as the name column, applied to rule names, with display mode 1.
                sort(1);
                if(ruleSortOrder==1){
                    ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    ruleSortOrder=0;
                } else {
                    ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    ruleSortOrder=1;
                }
                ruleHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(1);
                break;
            case R.id.ll_teacherAttendance_orderZhenChang:
                // Same steps for the numeric columns: sort indexes 2 to 7 match compareNormal
                // through compareNotSignedOut and the display modes passed to the adapter.
                sort(2);
                if(normalSortFlag==1){
                    normalSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    normalSortFlag=0;
                } else {
                    normalSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    normalSortFlag=1;
                }
                normalHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(2);
                break;
            case R.id.ll_teacherAttendance_orderQingJia:
                sort(3);
                if(leaveSortFlag==1){
                    leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    leaveSortFlag=0;
                } else {
                    leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    leaveSortFlag=1;
                }
                leaveHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(3);
                break;
            case R.id.ll_teacherAttendance_orderChiDao:
                sort(4);
                if(lateSortFlag==1){
                    lateSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    lateSortFlag=0;
                } else {
                    lateSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    lateSortFlag=1;
                }
                lateHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(4);
                break;
            case R.id.ll_teacherAttendance_orderZaoTui:
                sort(5);
                if(earlySortFlag==1){
                    earlySortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    earlySortFlag=0;
                } else {
                    earlySortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    earlySortFlag=1;
                }
                earlyHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(5);
                break;
            case R.id.ll_teacherAttendance_orderWeiQianDao:
                sort(6);
                if(notSignedInSortFlag==1){
                    notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    notSignedInSortFlag=0;
                } else {
                    notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    notSignedInSortFlag=1;
                }
                notSignedInHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(6);
                break;
            case R.id.ll_teacherAttendance_orderWeiQianTui:
                sort(7);
                if(notSignedOutSortFlag==1){
                    notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_desc);
                    notSignedOutSortFlag=0;
                } else {
                    notSignedOutSortIcon.setBackgroundResource(R.drawable.ic_sort_asc);
                    notSignedOutSortFlag=1;
                }
                notSignedOutHeader.setTextColor(getResources().getColor(R.color.highlight_text));
                nameHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                normalHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                leaveHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                lateHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                earlyHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                notSignedInHeader.setTextColor(getResources().getColor(R.color.text_gray_inactive));
                ruleSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                normalSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                nameSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                leaveSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                lateSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                earlySortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                notSignedInSortIcon.setBackgroundResource(R.drawable.ic_sort_default);
                detailAdapter.notifyDataSetChanged();
                detailAdapter.setDisplayMode(7);
                break;
            case R.id.tv_teacherAttendance_ruleTitle:
                // With no day there is no range to send, so the push screen is not opened.
                if(queryDates.isEmpty()){// a query without a day has nothing to push
                    break;
                }
                Intent statisticsIntent=new Intent(context, BeingPushedAct.class);
                // allDetails is an ArrayList, so the cast to Serializable holds. The rows inside
                // are written into the intent too, so AttendanceDetails must be Serializable as
                // well.
                statisticsIntent.putExtra("mList", (Serializable) allDetails);
                statisticsIntent.putExtra("start_date",DateUtils.formatDate(queryDates.get(0)));
                statisticsIntent.putExtra("end_date",DateUtils.formatDate(queryDates.get(queryDates.size()-1)));
                context.startActivity(statisticsIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Sorts displayDetails in place. Collections.sort is stable, so rows with equal keys keep
     * their current order and an earlier sort acts as a tie-breaker. Indexes outside 0 to 7 leave
     * the list unchanged.
     */
    private void sort(int index){
        switch (index){
            case 0:
                Collections.sort(displayDetails, (in1, in2) -> compareByName(in1, in2));
                break;
            case 1:
                Collections.sort(displayDetails, (in1, in2) -> compareByRule(in1, in2));
                break;
            case 2:
                Collections.sort(displayDetails, (in1, in2) -> compareNormal(in1, in2));
                break;
            case 3:
                Collections.sort(displayDetails, (in1, in2) -> compareLeave(in1, in2));
                break;
            case 4:
                Collections.sort(displayDetails, (in1, in2) -> compareLate(in1, in2));
                break;
            case 5:
                Collections.sort(displayDetails, (in1, in2) -> compareEarly(in1, in2));
                break;
            case 6:
                Collections.sort(displayDetails, (in1, in2) -> compareNotSignedIn(in1, in2));
                break;
            case 7:
                Collections.sort(displayDetails, (in1, in2) -> compareNotSignedOut(in1, in2));
                break;
            default:
                break;
        }
    }

    /**
     * Set as the search field's key listener in onCreateView; as a field initializer, it exists
     * before the view is built.
     */
    private View.OnKeyListener searchKeyListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter hides the keyboard and is consumed for both key down and key up, so the
            // EditText does not handle it itself.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // The keyboard is hidden only when isActive reports the input method active.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = inputMethodManager.isActive();
                if (isOpen) {
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);//隐藏键盘
                }
                return true;
            }
            return false;
        }
    };
}
