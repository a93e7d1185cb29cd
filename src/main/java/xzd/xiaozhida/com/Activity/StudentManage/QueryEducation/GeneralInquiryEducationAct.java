/*
 * Runs a moral-education query screen with two kinds of result: class summaries narrowed through a
 * sliding filter menu, and student lookups by typed name or scanned code. onCreate loads the
 * filter choices (grades with their classes, weeks, date bounds and assessment items) through
 * loadSelectConditions. Under the bzrgjx tag, when the stored class is blank, it first resolves
 * the teacher's class through loadClassTeacher. Network callbacks fill the shared lists and
 * counters, then post numbered messages to one handler, which rebinds adapters and chooses whether
 * the summary views, the student list or the help text are visible. Confirm, pull-to-refresh and
 * load-more each reset or advance pageIndex, then call loadEducationList, which reads the
 * selection state the menu has built up.
 */
package xzd.xiaozhida.com.Activity.StudentManage.QueryEducation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.WeekPickerDialog;
import app.dialog.PermissionSettingsDialog;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.View.WarpLinearLayout;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Assessment;
import xzd.xiaozhida.com.bean.ClassDetails;
import xzd.xiaozhida.com.bean.Education;
import xzd.xiaozhida.com.bean.SelectClass;
import xzd.xiaozhida.com.bean.SelectObject;
import xzd.xiaozhida.com.bean.WeekDay;

import app.adapter.EducationAdapter;
import app.adapter.SelectGroupAdapter;
import app.adapter.SelectObjectAdapter;
import app.adapter.ClassDetailsAdapter;

/**
 * Clicks on the title action, the sort headers, the scan icon and the menu's buttons, tabs and
 * range labels are all routed to onClick, which dispatches on view id. List taps, editor actions
 * and swipe gestures use lambdas bound in initViews and initSlidingMenu instead.
 */
public class GeneralInquiryEducationAct extends BaseActivity implements View.OnClickListener {

    /**滑出菜单**/
    TextView resetButton,confirmButton;

    /**数据展现**/
    LinearLayout summaryLayout;
    /**
     * Header buttons above the class summary list. Each one sorts educations by one column, flips
     * its own flag in the counters field below, and resets the other two headers to the neutral
     * icon.
     */
    TextView sortClassButton,sortRenciButton,sortScoreButton;
    /**
     * Bound to the educations list object itself. Loads and sorts change that list in place and
     * then call notifyDataSetChanged; they never replace it.
     */
    EducationAdapter educationAdapter;
    /**
     * Wraps studentList. Its refresh gesture restarts at page 1, and its load-more gesture asks
     * for the page after pageIndex.
     */
    SwipeToLoadLayout swipeToLoadLayout;
    ListView studentList;

    /**
     * Header row and list for name-search results. Only handler case 13 makes them visible; cases
     * 11 and 12 hide them whenever a summary load ends.
     */
    LinearLayout classDetailLayout;
    TextView sortNameButton,sortStudentButton;
    /**
     * Bound to the students list, so the rows shown in classList are the student search results.
     */
    ClassDetailsAdapter studentAdapter;
    ListView classList;

    /**
     * Name search box. The IME search action, with text present, posts handler message 14 to start
     * the lookup.
     */
    EditText searchEdit;
    ImageView scanButton;
    /**
     * Help text with inline icons. It is shown whenever no result list has anything to display.
     */
    TextView helpText;

    LinearLayout summaryInfoLayout;
    TextView summaryText;

    /**
     * Holds the filter controls. The handler closes it at the end of a summary load, whether that
     * load succeeded or failed.
     */
    SlidingMenu slidingMenu;

    /**
     * A new dialog is created for each load that shows one, and the handler dismisses it when the
     * matching result or failure message arrives. It stays null until the first confirm or search,
     * which is why the catch in loadEducationList checks it for null.
     */
    LoadingDialog loadingDialog;

    /**
     * One-based page number sent as pageIdx. onLoadMore increments it before the request, and
     * confirm and refresh set it back to 1.
     */
    private int pageIndex = 1;
    /**
     * The value is compared with equals, so the empty default matches neither mode and the handler
     * then leaves both swipe indicators alone.
     */
    String loadMode = ""; //加载模式，0刷新 1加载更多
    /**
     * Taken from the response's total field. onLoadMore compares it with pageIndex to stop paging.
     */
    int totalPages = 0;
    /**
     * Gathers rows across pages; only confirm and refresh clear it.
     */
    List<Education> educations = new ArrayList<>();
    /**
     * Cleared at the start of each name search, then refilled from that search's response.
     */
    List<ClassDetails> students = new ArrayList<>();

    /**
     * The four totals add up over every page loaded since the last confirm or refresh. Each sort
     * flag is 0 or 1. Its comparator reads it during the sort and the click handler flips it
     * afterwards, so a flag at 0 gives an ascending sort on the next click and a flag at 1 gives a
     * descending one.
     */
    int totalRenshu = 0;int totalRenci = 0;int positiveScore = 0;int negativeScore = 0;int classNameSortFlag = 0;int renciSortFlag = 0;int scoreSortFlag = 0;int studentNameSortFlag = 0;int studentSortFlag = 0;

    /**选择条件/对象**/
    String tag;
    /**
     * Three scope tabs of which exactly one is styled as selected. onClick restyles all three and
     * shows the grade grid, the class list, or neither.
     */
    TextView allModeTab,gradeModeTab,classModeTab;
    //选择年级视图
    MyGridView gradeGrid;
    /**
     * Shows gradeObjects. A tap flips that grade's flag, and message 2 then brings selectedGrades
     * into line with it.
     */
    SelectObjectAdapter gradeAdapter;
    //选择班级视图
    CustomExpandableListView classExpandList;
    /**
     * Built in handler case 0 once the grades arrive and given the handler, so it is null before
     * then; reset checks for that.
     */
    SelectGroupAdapter classAdapter;

    /**
     * Grades from the server, each holding its classes. The select flags on these objects are what
     * both adapters display as checked.
     */
    List<SelectObject> gradeObjects = new ArrayList<>();
    /**
     * Kept in step with the grade flags by handler case 2. Sent as a comma list in grade_no when
     * selectMode is 1.
     */
    List<SelectObject> selectedGrades = new ArrayList<>();
    /**
     * Kept in step with the class flags by handler cases 3 to 5. Sent as a comma list in class_id
     * when selectMode is 2.
     */
    List<SelectClass> selectedClasses = new ArrayList<>();

    /**设置时间**/
    TextView allTimeTab,weekTimeTab,dateTimeTab;
    //选择日期视图
    LinearLayout dateLayout;
    /**
     * The text of these labels is the chosen date range itself. Confirm checks it for emptiness,
     * and it is sent as start_time and end_time.
     */
    TextView startDateText, endDateText;
    //选择周次视图
    LinearLayout weekLayout;
    /**
     * Only the emptiness of these labels is checked. The values actually sent come from
     * startWeekDay and endWeekDay.
     */
    TextView startWeekText, endWeekText;
    /**
     * Filled from the conditions response. Both week pickers offer this list.
     */
    List<WeekDay> weekDays = new ArrayList<>();
    /**
     * Set by the week pickers and null until a week is chosen. Reset empties the labels but leaves
     * these objects as they were.
     */
    WeekDay startWeekDay,endWeekDay;
    /**
     * Range bounds from the conditions response. They are passed to the date pickers as limits and
     * as the date shown when a label is still empty.
     */
    String startTime,endTime;

    /**考核项目**/
    WarpLinearLayout assessmentLayout;
    /**
     * Assessment items from the server; all of them start selected.
     */
    List<Assessment> assessments = new ArrayList<>();
    /**
     * Must hold at least one item for confirm to run a query. Its ids are joined into detail_id.
     */
    List<Assessment> selectedAssessments =new ArrayList<>();

    /**
     * initSlidingMenu forces this to 2 for the bzrgjx tag.
     */
    int selectMode = 0; //选择模式：0全校 1按年级 2按班级
    int timeMode = 0; //时间模式：0全部 1周次 2日期

    /**
     * Teacher's class under the bzrgjx tag. loadSelectConditions keeps only the class with this
     * id.
     */
    String classId = "";
    String className = "";

    /**
     * One handler receives every result. Network callbacks and UI taps post numbered messages here
     * rather than changing views themselves. Cases that end in break go on to redraw the
     * assessment tags, while cases that return skip that step.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg){
            switch (msg.what){
                // Conditions have loaded. A new group adapter is built over gradeObjects and given
                // this handler, and every group is expanded, because onGroupClick stops the user
                // from opening groups.
                case 0:
                    classAdapter = new SelectGroupAdapter(GeneralInquiryEducationAct.this, gradeObjects, handler);
                    classExpandList.setAdapter(classAdapter);

                    for (int i = 0; i < gradeObjects.size(); i++) {
                        classExpandList.expandGroup(i);
                    }

                    // The grade grid already holds gradeObjects, so notifying it is enough.
                    // Leaving through break then draws the assessment tags for the first time.
                    gradeAdapter.notifyDataSetChanged();
                    break;
                // Shared error toast for condition, teacher and scanned-code lookups. No view
                // state changes.
                case 1:
                    String err = (String)msg.obj;
                    Toast.makeText(GeneralInquiryEducationAct.this, err,Toast.LENGTH_LONG).show();
                    return;
                // Posted by onGradeItemClick after it has flipped the flag, so isSelect here
                // already holds the new state. A selected grade is appended; a deselected one is
                // removed from selectedGrades by matching grade_id.
                case 2:
                    int position = (int)msg.obj;
                    int p = 0;
                    if(gradeObjects.get(position).isSelect()){
                        selectedGrades.add(gradeObjects.get(position));
                    }else{
                        for(p = 0;p < selectedGrades.size();p++){
                            if( gradeObjects.get(position).getGrade_id().equals( selectedGrades.get(p).getGrade_id()) ){
                                selectedGrades.remove(p);
                            }
                        }
                    }
                    return;
                // Toggles one class by class_id. Every matching entry in any grade is flipped, and
                // selectedClasses is changed to match. Example: a class shown unselected becomes
                // selected, and the message's object is appended to selectedClasses.
                case 3:
                    SelectClass selectClass = (SelectClass)msg.obj;
                    for(int i = 0;i < gradeObjects.size(); i++){
                        for(int j = 0;j < gradeObjects.get(i).getmList().size(); j++){
                            if(selectClass.getClass_id().equals( gradeObjects.get(i).getmList().get(j).getClass_id() ) ){
                                if( gradeObjects.get(i).getmList().get(j).isSelect() ){
                                    gradeObjects.get(i).getmList().get(j).setSelect(false);
                                    for(int q = 0;q < selectedClasses.size();q++){
                                        if( selectClass.getClass_id().equals( selectedClasses.get(q).getClass_id()) ){
                                            selectedClasses.remove(q);
                                        }
                                    }
                                }else{
                                    gradeObjects.get(i).getmList().get(j).setSelect(true);
                                    selectedClasses.add(selectClass);
                                }
                            }
                        }
                    }
                    classAdapter.notifyDataSetChanged();
                    return;
                // Selects every class of the grade at grade_ix. isSingle is reset for each class,
                // so a class already in selectedClasses is not appended a second time.
                case 4:
                    int grade_ix = (int)msg.obj;
                    boolean isSingle = true;
                    for(int i = 0;i < gradeObjects.get(grade_ix).getmList().size();i++){
                        gradeObjects.get(grade_ix).getmList().get(i).setSelect(true);
                        isSingle = true;
                        for(int q = 0;q < selectedClasses.size();q++){
                            if( gradeObjects.get(grade_ix).getmList().get(i).getClass_id().equals(selectedClasses.get(q).getClass_id()) ){
                                isSingle = false;
                            }
                        }
                        if(isSingle){
                            selectedClasses.add( gradeObjects.get(grade_ix).getmList().get(i) );
                        }
                    }
                    classAdapter.notifyDataSetChanged();
                    return;
                // Inverts each class of the grade separately: selected ones are cleared and
                // removed, and unselected ones are set and appended. Example: classes A selected
                // and B unselected end as A unselected and B selected.
                case 5:
                    int grade_index = (int)msg.obj;
                    int q = 0;
                    for(int i = 0;i < gradeObjects.get(grade_index).getmList().size();i++){
                        if( gradeObjects.get(grade_index).getmList().get(i).isSelect() ){
                            gradeObjects.get(grade_index).getmList().get(i).setSelect(false);
                            for(q = 0;q < selectedClasses.size();q++){
                                if( gradeObjects.get(grade_index).getmList().get(i).getClass_id().equals(selectedClasses.get(q).getClass_id()) ){
                                    selectedClasses.remove(q);
                                }
                            }
                        }else{
                            gradeObjects.get(grade_index).getmList().get(i).setSelect(true);
                            selectedClasses.add( gradeObjects.get(grade_index).getmList().get(i) );
                        }
                    }
                    classAdapter.notifyDataSetChanged();
                    return;
                // An assessment tag was tapped. The item is flipped and added to or removed from
                // selectedAssessments by id, and break then redraws the tags in their new colours.
                case 10:
                    int index_ = (int)msg.obj;
                    if(assessments.get(index_).isSelect()){
                        assessments.get(index_).setSelect(false);
                        for(int i = 0;i < selectedAssessments.size(); i++){
                            if( assessments.get(index_).getId().equals( selectedAssessments.get(i).getId()) ){
                                selectedAssessments.remove(i);
                            }
                        }
                    }else{
                        assessments.get(index_).setSelect(true);
                        selectedAssessments.add(assessments.get(index_));
                    }
                    break;
                // A summary page has loaded. The handler stops whichever swipe indicator loadMode
                // names, hides the student search views, then shows either the summary or the help
                // text depending on whether any rows exist.
                case 11:
                    if(loadMode.equals("0")){
                        swipeToLoadLayout.setRefreshing(false);
                    }else if(loadMode.equals("1")){
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    educationAdapter.notifyDataSetChanged();

                    classList.setVisibility(View.GONE);
                    classDetailLayout.setVisibility(View.GONE);
                    if(educations.size() > 0){
                        summaryLayout.setVisibility(View.VISIBLE);
                        studentList.setVisibility(View.VISIBLE);
                        summaryInfoLayout.setVisibility(View.VISIBLE);
                        // Example: 3 classes, 120 people, 45 person-times and scores adding to +10
                        // and -4 give a first line with 3 and 120/45 and a second line with 10/-4.
                        summaryText.setText("班级数  "+educations.size()+"  人数/人次  "+totalRenshu+"/"+totalRenci+"\n正向分/负向分  "+positiveScore+"/"+negativeScore);
                        helpText.setVisibility(View.GONE);
                        educationAdapter.notifyDataSetChanged();
                    } else{
                        summaryLayout.setVisibility(View.GONE);
                        studentList.setVisibility(View.GONE);
                        summaryInfoLayout.setVisibility(View.GONE);
                        helpText.setVisibility(View.VISIBLE);
                    }
                    // Closing the dialog and the menu here returns the screen to the results once
                    // the load has ended.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.toggle();
                    }
                    return;
                // Any failure of a summary load or a name search ends here. Every result view is
                // hidden, the help text is shown, the dialog and menu are closed, and the error
                // text is toasted.
                case 12:
                    if(loadMode.equals("0")){
                        swipeToLoadLayout.setRefreshing(false);
                    }else if(loadMode.equals("1")){
                        swipeToLoadLayout.setLoadingMore(false);
                        // A failed load-more steps pageIndex back, so the next pull asks for the same page.
                        if(pageIndex > 1){
                            pageIndex -= 1;
                        }
                    }

                    classList.setVisibility(View.GONE);
                    classDetailLayout.setVisibility(View.GONE);
                    summaryLayout.setVisibility(View.GONE);
                    studentList.setVisibility(View.GONE);
                    summaryInfoLayout.setVisibility(View.GONE);
                    helpText.setVisibility(View.VISIBLE);

                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.toggle();
                    }
                    String err_ = (String)msg.obj;
                    Toast.makeText(GeneralInquiryEducationAct.this, err_,Toast.LENGTH_LONG).show();
                    return;
                // A name search has finished and the summary views are hidden. With one or more
                // students the list is shown; with exactly one, the details screen also opens at
                // once. With none, the help text returns.
                case 13:
                    summaryLayout.setVisibility(View.GONE);
                    studentList.setVisibility(View.GONE);
                    summaryInfoLayout.setVisibility(View.GONE);
                    helpText.setVisibility(View.GONE);
                    if(students.size() > 0){
                        classList.setVisibility(View.VISIBLE);
                        classDetailLayout.setVisibility(View.VISIBLE);
                        studentAdapter.notifyDataSetChanged();
                        if(students.size() == 1){
                            Intent intent = new Intent(GeneralInquiryEducationAct.this,StudentDetailsAct.class);
                            intent.putExtra("student",students.get(0));
                            startActivity(intent);
                        }
                    }else{
                        classList.setVisibility(View.GONE);
                        classDetailLayout.setVisibility(View.GONE);
                        helpText.setVisibility(View.VISIBLE);
                    }

                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    return;
                // Starts a name search behind a fresh loading dialog. Case 13 or case 12 dismisses
                // the dialog later.
                case 14:
                    loadingDialog = new LoadingDialog(GeneralInquiryEducationAct.this,"数据加载中...");
                    loadingDialog.show();
                    loadStudentList();
                    return;
                // Posted by loadClassTeacher once classId is known, so that the conditions load is
                // filtered to that class.
                case 106:
                    loadSelectConditions();
                    return;
                default:
                    return;
            }

            // Only cases 0 and 10 reach this line, because every other case returns.
            refreshAssessmentTags();
        }

    };

    /**
     * Rebuilds every assessment tag from scratch, styling each one by its select flag. Newlines in
     * titles are removed before display. A tag's click posts message 10 with its index, and the
     * handler then calls this method again, so the tags always match assessments.
     */
    @SuppressLint("NewApi")
    private void refreshAssessmentTags(){
        assessmentLayout.removeAllViews();
        for (int i = 0;i < assessments.size(); i++){
            TextView textView = new TextView(this);
            textView.setText(assessments.get(i).getTitle().replace("\n",""));
            if(assessments.get(i).isSelect()){
                textView.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                textView.setTextColor(this.getResources().getColor(R.color.plain_white));
            }else{
                textView.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                textView.setTextColor(this.getResources().getColor(R.color.tag_text_normal));
            }
            // Padding and margins are raw pixel values; they are not scaled for screen density.
            textView.setPadding(15, 10, 15, 10 );
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(10,10,10,10);
            textView.setLayoutParams(layoutParams);
            // A copy of i is needed because the lambda can capture only an effectively final
            // variable.
            int finalI = i;
            textView.setOnClickListener(view -> onAssessmentClick(finalI,view));
            assessmentLayout.addView(textView);
        }
    }

    /**
     * Enter hides the soft keyboard and returns true, which consumes the key. The search itself
     * runs from the editor action handled in onSearchAction.
     */
    private View.OnKeyListener keyListener = (view, i, keyEvent) -> {
        if (i == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    };

    /**
     * Finds the result views and binds both adapters to the shared lists. It must run before any
     * load starts, because the handler uses these fields without null checks.
     */
    private void initViews(){
        setTitleText("德育常规查询");

        // The title-bar action gets a filter icon, a label and this activity as its click
        // listener.
        actionView.setVisibility(View.VISIBLE);
        Drawable drawable_add_new = getResources().getDrawable(R.drawable.title_action_filter);
        // setCompoundDrawables draws a drawable only if its bounds are set, so bounds are applied
        // first.
        drawable_add_new.setBounds(0, 0, drawable_add_new.getMinimumWidth(), drawable_add_new.getMinimumHeight());
        actionView.setCompoundDrawables(drawable_add_new, null, null, null);
        actionView.setText("筛选");
        actionView.setOnClickListener(this);


        summaryLayout = (LinearLayout) findViewById(R.id.summary_layout);
        sortClassButton = (TextView) findViewById(R.id.class_sort);
        sortClassButton.setOnClickListener(this);
        sortRenciButton = (TextView) findViewById(R.id.renci_sort);
        sortRenciButton.setOnClickListener(this);
        sortScoreButton = (TextView) findViewById(R.id.score_sort);
        sortScoreButton.setOnClickListener(this);

        classDetailLayout = (LinearLayout) findViewById(R.id.class_detail_layout);
        sortNameButton = (TextView) findViewById(R.id.student_name_sort);
        sortNameButton.setOnClickListener(this);
        sortStudentButton = (TextView) findViewById(R.id.student_sort);
        sortStudentButton.setOnClickListener(this);

        helpText = (TextView) findViewById(R.id.text);

        // Needs helpText to be found already. The text's images are fetched through loadDrawable.
        setHelpText();

        summaryInfoLayout = (LinearLayout) findViewById(R.id.summary_info_layout);
        summaryText = (TextView) findViewById(R.id.summary_info_text);

        classList = (ListView) findViewById(R.id.class_detail_student_listview);
        studentAdapter = new ClassDetailsAdapter(GeneralInquiryEducationAct.this, students);
        classList.setAdapter(studentAdapter);
        // Opens the details screen for the tapped search row.
        classList.setOnItemClickListener((parent,view,position,id) -> onStudentItemClick(parent,view,position,id));

        searchEdit = (EditText) findViewById(R.id.search_input);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v,actionId,event));
        searchEdit.setOnKeyListener(keyListener);

        scanButton = (ImageView) findViewById(R.id.scan);
        scanButton.setOnClickListener(this);

        swipeToLoadLayout = (SwipeToLoadLayout)findViewById(R.id.custom_view58);
        studentList = (ListView) findViewById(R.id.student_listview);
        educationAdapter = new EducationAdapter(GeneralInquiryEducationAct.this, educations);
        studentList.setAdapter(educationAdapter);
        // Both gestures end in loadEducationList, and the handler later stops the indicator that
        // loadMode names.
        swipeToLoadLayout.setOnLoadMoreListener(() -> onLoadMore());
        swipeToLoadLayout.setOnRefreshListener(() -> onRefresh());

        studentList.setOnItemClickListener((parent,view,position,id)->onEducationItemClick(parent,view,position,id));

    }

    /**
     * Sets the filter layout as the sliding menu and finds its controls there, because they belong
     * to the menu's view tree rather than the content layout. It reads tag, so onCreate must set
     * tag first. For bzrgjx the scope is fixed to class mode and the other two scope tabs are
     * hidden.
     */
    @TargetApi(16)
    private void initSlidingMenu(){
        slidingMenu = (SlidingMenu)findViewById(R.id.slidingMenu_63);
        slidingMenu.setMode(1);
        slidingMenu.setShadowWidthRes(R.dimen.sliding_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_behind_offset);
        slidingMenu.setOffsetFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.menu_general_inquiry_filter);
        // A click on the menu view itself closes the menu when it is showing.
        slidingMenu.setOnClickListener(view -> onMenuClick(view));

        resetButton = (TextView) slidingMenu.findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        confirmButton = (TextView) slidingMenu.findViewById(R.id.confirm63);
        confirmButton.setOnClickListener(this);

        allModeTab = (TextView) slidingMenu.findViewById(R.id.all_mode_tab);
        allModeTab.setOnClickListener(this);
        gradeModeTab = (TextView) slidingMenu.findViewById(R.id.grade_mode_tab);
        gradeModeTab.setOnClickListener(this);
        classModeTab = (TextView) slidingMenu.findViewById(R.id.class_mode_tab);
        classModeTab.setOnClickListener(this);

        gradeGrid = (MyGridView) slidingMenu.findViewById(R.id.grade_grid);
        gradeAdapter = new SelectObjectAdapter(GeneralInquiryEducationAct.this, gradeObjects);
        gradeGrid.setAdapter(gradeAdapter);
        gradeGrid.setOnItemClickListener((parent,view,position,id) -> onGradeItemClick(parent,view,position,id));

        classExpandList = (CustomExpandableListView) slidingMenu.findViewById(R.id.classExpandList);
        // Hides the expand arrow. The groups are expanded in code, and onGroupClick keeps them
        // open.
        classExpandList.setGroupIndicator(null);
        classExpandList.setOnGroupClickListener((parent,view,position,id) -> onGroupClick(parent,view,position,id));

        allTimeTab = (TextView) slidingMenu.findViewById(R.id.all_time_tab);
        allTimeTab.setOnClickListener(this);
        weekTimeTab = (TextView) slidingMenu.findViewById(R.id.week_tab);
        weekTimeTab.setOnClickListener(this);
        dateTimeTab = (TextView) slidingMenu.findViewById(R.id.date_time_tab);
        dateTimeTab.setOnClickListener(this);

        dateLayout = (LinearLayout) slidingMenu.findViewById(R.id.date_layout);
        startDateText = (TextView) slidingMenu.findViewById(R.id.start_date_text);
        startDateText.setOnClickListener(this);
        endDateText = (TextView) slidingMenu.findViewById(R.id.end_date_text);
        endDateText.setOnClickListener(this);

        weekLayout = (LinearLayout) slidingMenu.findViewById(R.id.week_layout);
        startWeekText = (TextView) slidingMenu.findViewById(R.id.start_week_text);
        startWeekText.setOnClickListener(this);
        endWeekText = (TextView) slidingMenu.findViewById(R.id.end_week_text);
        endWeekText.setOnClickListener(this);

        assessmentLayout = (WarpLinearLayout) slidingMenu.findViewById(R.id.assessment_layout);

        if(tag.equals("bzrgjx")){ //班主任功能
            allModeTab.setVisibility(View.GONE);
            gradeModeTab.setVisibility(View.GONE);
            classModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
            classModeTab.setTextColor( getResources().getColor(R.color.plain_white) );
            gradeGrid.setVisibility(View.GONE);
            classExpandList.setVisibility(View.VISIBLE);
            selectMode = 2;
        }
    }

    /**
     * Dispatches by view id. Scope and time tabs act only when the mode changes; they restyle all
     * three tabs in their group and show the matching picker. Range labels open pickers, sort
     * headers reorder the shared lists, and scan opens the capture screen when camera permission
     * is granted.
     */
    @Override
    @SuppressLint("SetTextI18n")
    @TargetApi(16)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBaseAction:
                slidingMenu.toggle();
                break;
            case R.id.all_mode_tab:
                if(selectMode != 0){
                    selectMode = 0;
                    allModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    allModeTab.setTextColor( getResources().getColor(R.color.plain_white) );
                    gradeModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    gradeModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    classModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    classModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );

                    gradeGrid.setVisibility(View.GONE);
                    classExpandList.setVisibility(View.GONE);
                }
                break;
            case R.id.grade_mode_tab:
                if(selectMode != 1){
                    selectMode = 1;
                    allModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    allModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    gradeModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    gradeModeTab.setTextColor( getResources().getColor(R.color.plain_white) );
                    classModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    classModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );

                    gradeGrid.setVisibility(View.VISIBLE);
                    classExpandList.setVisibility(View.GONE);
                }
                break;
            case R.id.class_mode_tab:
                if(selectMode != 2){
                    selectMode = 2;
                    allModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    allModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    gradeModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    gradeModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    classModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    classModeTab.setTextColor( getResources().getColor(R.color.plain_white) );

                    gradeGrid.setVisibility(View.GONE);
                    classExpandList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.all_time_tab:
                if(timeMode != 0){
                    timeMode = 0;
                    allTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    allTimeTab.setTextColor( getResources().getColor(R.color.plain_white) );
                    weekTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    weekTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    dateTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    dateTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );

                    dateLayout.setVisibility(View.GONE);
                    weekLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.week_tab:
                if(timeMode != 1){
                    timeMode = 1;
                    allTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    allTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    weekTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    weekTimeTab.setTextColor( getResources().getColor(R.color.plain_white) );
                    dateTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    dateTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );

                    dateLayout.setVisibility(View.GONE);
                    weekLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.date_time_tab:
                if(timeMode != 2){
                    timeMode = 2;
                    allTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    allTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    weekTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    weekTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    dateTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    dateTimeTab.setTextColor( getResources().getColor(R.color.plain_white) );

                    dateLayout.setVisibility(View.VISIBLE);
                    weekLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.start_date_text:
                // The picker is limited to startTime through endTime, each with a zero time
                // appended. It opens on the current label, or on startTime when the label is
                // empty. setStartDate keeps only the date part of the result.
                DateTimePickerDialog dateDialog = new DateTimePickerDialog(this, result -> setStartDate(result), (startTime + " 00:00"), (endTime + " 00:00"));
                dateDialog.showTime(false);
                dateDialog.setLoop(true);
                if(startDateText.getText().toString().equals("") ){
                    dateDialog.show( (startTime + " 00:00") );
                }else{
                    dateDialog.show( (startDateText.getText().toString() + " 00:00") );
                }
                break;
            case R.id.end_date_text:
                // When the end label is still empty, this picker also opens on startTime, not on
                // endTime.
                DateTimePickerDialog dateDialog2 = new DateTimePickerDialog(this, result -> setEndDate(result), (startTime + " 00:00"), (endTime + " 00:00"));
                dateDialog2.showTime(false);
                dateDialog2.setLoop(true);
                if(endDateText.getText().toString().equals("") ){
                    dateDialog2.show( (startTime + " 00:00") );
                }else{
                    dateDialog2.show( (endDateText.getText().toString() + " 00:00") );
                }
                break;
            case R.id.start_week_text:
                // The listener is attached after show is called; the chosen week comes back
                // through setStartWeek.
                WeekPickerDialog weekPickerDialog = new WeekPickerDialog(this, weekDays);
                weekPickerDialog.show();
                weekPickerDialog.setListener(result -> setStartWeek(result));
                break;
            case R.id.end_week_text:
                WeekPickerDialog weekPickerDialog2 = new WeekPickerDialog(this, weekDays);
                weekPickerDialog2.show();
                weekPickerDialog2.setListener(result -> setEndWeek(result));
                break;
            // Restores the defaults: whole school (a class teacher stays on class mode), all time,
            // no grade or class picked, and date and week labels emptied. Every assessment is
            // selected again, as it is right after loading.
            case R.id.reset:
                // Scope is left unchanged for the bzrgjx tag, which stays in class mode.
                if(selectMode != 0 && !tag.equals("bzrgjx")){
                    selectMode = 0;
                    allModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    allModeTab.setTextColor( getResources().getColor(R.color.plain_white) );
                    gradeModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    gradeModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    classModeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    classModeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );

                    gradeGrid.setVisibility(View.GONE);
                    classExpandList.setVisibility(View.GONE);
                }
                for(int i = 0;i < gradeObjects.size(); i++){
                    gradeObjects.get(i).setSelect(false);
                    for(int j = 0;j < gradeObjects.get(i).getmList().size(); j++){
                        gradeObjects.get(i).getmList().get(j).setSelect(false);
                    }
                }
                selectedGrades.clear();
                selectedClasses.clear();
                gradeAdapter.notifyDataSetChanged();
                // classAdapter exists only once handler case 0 has run.
                if(classAdapter != null){
                    classAdapter.notifyDataSetChanged();
                }
                if(timeMode != 0){
                    timeMode = 0;
                    allTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_selected));
                    allTimeTab.setTextColor( getResources().getColor(R.color.plain_white) );
                    weekTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    weekTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );
                    dateTimeTab.setBackground(getResources().getDrawable(R.drawable.tag_bg_normal));
                    dateTimeTab.setTextColor( getResources().getColor(R.color.tag_text_normal) );

                    dateLayout.setVisibility(View.GONE);
                    weekLayout.setVisibility(View.GONE);
                }
                startDateText.setText("");
                endDateText.setText("");
                startWeekText.setText("");
                endWeekText.setText("");


                for(int i = 0;i < assessments.size(); i++){
                    assessments.get(i).setSelect(true);
                }
                selectedAssessments.clear();
                selectedAssessments.addAll(assessments);
                refreshAssessmentTags();

                break;
            // Checks scope, then time, then assessments, and toasts the first check that fails.
            // Scope passes in mode 0, in mode 1 with a grade picked, and in mode 2 with a class
            // picked. Time passes in mode 0, or when both labels of the chosen mode have text.
            case R.id.confirm63:
                boolean isObjectPared = (selectMode == 0)? true : ( selectMode == 1 ? ( (selectedGrades.size() > 0)? true : false ) : ( (selectedClasses.size() > 0)? true : false ) );
                boolean isTimePared = (timeMode == 0)? true : ( timeMode == 1 ? ( ((TextUtils.isEmpty(startWeekText.getText().toString()) || TextUtils.isEmpty(endWeekText.getText().toString()))? false : true) ) : ( ((TextUtils.isEmpty(startDateText.getText().toString()) || TextUtils.isEmpty(endDateText.getText().toString()))? false : true) ) );
                if(!isObjectPared){
                    Toast.makeText(GeneralInquiryEducationAct.this, "请选择筛选对象!!!",Toast.LENGTH_LONG).show();
                }else if(!isTimePared){
                    Toast.makeText(GeneralInquiryEducationAct.this, "请选择筛选时间!!!",Toast.LENGTH_LONG).show();
                }else if(selectedAssessments.size() <= 0){
                    Toast.makeText(GeneralInquiryEducationAct.this, "请选择筛选考核项目!!!",Toast.LENGTH_LONG).show();
                }else{
                    // A new query replaces every loaded page. The list and running totals are
                    // cleared and paging restarts before loadEducationList reads the filters.
                    loadingDialog = new LoadingDialog(GeneralInquiryEducationAct.this,"数据加载中...");
                    loadingDialog.show();

                    educations.clear();
                    totalRenshu = 0;totalRenci = 0;positiveScore = 0;negativeScore = 0;
                    pageIndex = 1;
                    loadEducationList();
                }
                break;
            case R.id.class_sort:
                // The sort runs while the flag still holds its old value, and the flag is flipped
                // afterwards, so clicks alternate between ascending and descending. Example: with
                // flag 0, A sorts before B and the flag becomes 1; the next click puts B before A
                // and sets the flag back to 0.
                Collections.sort(educations, (education1, education2) ->compareClassName(education1,education2) );
                if(classNameSortFlag == 1){
                    Drawable drawable7 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    drawable7.setBounds(0, 0, drawable7.getMinimumWidth(), drawable7.getMinimumHeight());
                    sortClassButton.setCompoundDrawables(null, null, drawable7, null);
                    classNameSortFlag = 0;
                }else{
                    Drawable drawable7 = getResources().getDrawable(R.drawable.ic_sort_asc);
                    drawable7.setBounds(0, 0, drawable7.getMinimumWidth(), drawable7.getMinimumHeight());
                    sortClassButton.setCompoundDrawables(null, null, drawable7, null);
                    classNameSortFlag = 1;
                }
                // The other two headers return to the neutral icon and colour, and both share this
                // one Drawable instance.
                Drawable drawable7 = getResources().getDrawable(R.drawable.ic_sort_default);
                drawable7.setBounds(0, 0, drawable7.getMinimumWidth(), drawable7.getMinimumHeight());
                sortRenciButton.setCompoundDrawables(null, null, drawable7, null);
                sortScoreButton.setCompoundDrawables(null, null, drawable7, null);
                sortClassButton.setTextColor(getResources().getColor(R.color.highlight_text));
                sortRenciButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                sortScoreButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                educationAdapter.notifyDataSetChanged();
                break;
            case R.id.renci_sort:
                // renci values are parsed as integers inside the comparator, so a non-numeric
                // value throws out of the sort.
                Collections.sort(educations, (education1, education2) -> compareRenci(education1,education2) );
                if(renciSortFlag == 1){
                    Drawable drawable8 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    drawable8.setBounds(0, 0, drawable8.getMinimumWidth(), drawable8.getMinimumHeight());
                    sortRenciButton.setCompoundDrawables(null, null, drawable8, null);
                    renciSortFlag = 0;
                }else{
                    Drawable drawable8 = getResources().getDrawable(R.drawable.ic_sort_asc);
                    drawable8.setBounds(0, 0, drawable8.getMinimumWidth(), drawable8.getMinimumHeight());
                    sortRenciButton.setCompoundDrawables(null, null, drawable8, null);
                    renciSortFlag = 1;
                }
                Drawable drawable8 = getResources().getDrawable(R.drawable.ic_sort_default);
                drawable8.setBounds(0, 0, drawable8.getMinimumWidth(), drawable8.getMinimumHeight());
                sortClassButton.setCompoundDrawables(null, null, drawable8, null);
                sortScoreButton.setCompoundDrawables(null, null, drawable8, null);
                sortRenciButton.setTextColor(getResources().getColor(R.color.highlight_text));
                sortClassButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                sortScoreButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                educationAdapter.notifyDataSetChanged();
                break;
            case R.id.score_sort:
                // Uses the same toggle as renci, applied to the parsed score.
                Collections.sort(educations, (education1, education2) -> compareScore(education1,education2) );
                if(scoreSortFlag == 1){
                    Drawable drawable9 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    drawable9.setBounds(0, 0, drawable9.getMinimumWidth(), drawable9.getMinimumHeight());
                    sortScoreButton.setCompoundDrawables(null, null, drawable9, null);
                    scoreSortFlag = 0;
                }else{
                    Drawable drawable9 = getResources().getDrawable(R.drawable.ic_sort_asc);
                    drawable9.setBounds(0, 0, drawable9.getMinimumWidth(), drawable9.getMinimumHeight());
                    sortScoreButton.setCompoundDrawables(null, null, drawable9, null);
                    scoreSortFlag = 1;
                }
                Drawable drawable9 = getResources().getDrawable(R.drawable.ic_sort_default);
                drawable9.setBounds(0, 0, drawable9.getMinimumWidth(), drawable9.getMinimumHeight());
                sortClassButton.setCompoundDrawables(null, null, drawable9, null);
                sortRenciButton.setCompoundDrawables(null, null, drawable9, null);
                sortScoreButton.setTextColor(getResources().getColor(R.color.highlight_text));
                sortClassButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                sortRenciButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                educationAdapter.notifyDataSetChanged();
                break;
            case R.id.student_name_sort:
                // Student rows are sorted by student_name, with studentNameSortFlag choosing the
                // direction.
                Collections.sort(students, (details1, details2) -> compareStudentName(details1,details2) );
                if(studentNameSortFlag == 1){
                    Drawable drawable10 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    drawable10.setBounds(0, 0, drawable10.getMinimumWidth(), drawable10.getMinimumHeight());
                    sortNameButton.setCompoundDrawables(null, null, drawable10, null);
                    studentNameSortFlag = 0;
                }else{
                    Drawable drawable10 = getResources().getDrawable(R.drawable.ic_sort_asc);
                    drawable10.setBounds(0, 0, drawable10.getMinimumWidth(), drawable10.getMinimumHeight());
                    sortNameButton.setCompoundDrawables(null, null, drawable10, null);
                    studentNameSortFlag = 1;
                }
                Drawable drawable10 = getResources().getDrawable(R.drawable.ic_sort_default);
                drawable10.setBounds(0, 0, drawable10.getMinimumWidth(), drawable10.getMinimumHeight());
                sortStudentButton.setCompoundDrawables(null, null, drawable10, null);
                sortNameButton.setTextColor(getResources().getColor(R.color.highlight_text));
                sortStudentButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                studentAdapter.notifyDataSetChanged();
                break;
            case R.id.student_sort:
                // Also orders rows by student_name, but this header has its own flag,
                // studentSortFlag.
                Collections.sort(students, (details1, details2) -> compareStudentNameReversed(details1,details2) );
                if(studentSortFlag == 1){
                    Drawable drawable11 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    drawable11.setBounds(0, 0, drawable11.getMinimumWidth(), drawable11.getMinimumHeight());
                    sortStudentButton.setCompoundDrawables(null, null, drawable11, null);
                    studentSortFlag = 0;
                }else{
                    Drawable drawable11 = getResources().getDrawable(R.drawable.ic_sort_asc);
                    drawable11.setBounds(0, 0, drawable11.getMinimumWidth(), drawable11.getMinimumHeight());
                    sortStudentButton.setCompoundDrawables(null, null, drawable11, null);
                    studentSortFlag = 1;
                }
                Drawable drawable11 = getResources().getDrawable(R.drawable.ic_sort_default);
                drawable11.setBounds(0, 0, drawable11.getMinimumWidth(), drawable11.getMinimumHeight());
                sortNameButton.setCompoundDrawables(null, null, drawable11, null);
                sortStudentButton.setTextColor(getResources().getColor(R.color.highlight_text));
                sortNameButton.setTextColor(getResources().getColor(R.color.tag_text_normal));
                studentAdapter.notifyDataSetChanged();
                break;
            // Without camera permission, a dialog offers to open the app settings. Otherwise
            // CaptureActivity starts with request code 306, and onActivityResult handles the
            // reply.
            case R.id.scan:
                if (!PermissionUtils.hasCameraPermission()) {
                    final PermissionSettingsDialog confirmDialog = new PermissionSettingsDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
                    confirmDialog.show();
                    confirmDialog.setFirstListener(() -> openPermissionSettings());
                    confirmDialog.setSecondListener(()-> confirmDialog.dismiss());
                } else {
                    startActivityForResult(new Intent(GeneralInquiryEducationAct.this, CaptureActivity.class)
                            .putExtra("name", "扫码"),306);
                }
                break;
            default:break;
        }
    }

    /**
     * Posts the tag index so that the toggle and the redraw both happen in the handler.
     */
    private void onAssessmentClick(int index,View view){
        Message msg = new Message();
        msg.what = 10;
        msg.obj = index;
        handler.sendMessage(msg);
    }

    /**
     * position indexes students, the list that classList is bound to.
     */
    private void onStudentItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(GeneralInquiryEducationAct.this,StudentDetailsAct.class);
        intent.putExtra("student",students.get(position));
        startActivity(intent);
    }

    /**
     * Only the search action with text in the box starts a lookup. Any other action, or an empty
     * box, shows the enter-keyword toast. Returning false lets the editor's default handling run
     * as well.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchEdit.getText())) {
            handler.sendEmptyMessage(14);
        }else {
            Toast.makeText(GeneralInquiryEducationAct.this, "请输入搜索关键字!!!",Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * pageIndex is incremented first, and the check uses the new value. Example: with totalPages 2
     * and pageIndex 2 it becomes 3, so the indicator stops and the last-page toast shows. When
     * nothing has loaded yet, the request goes out whatever totalPages holds.
     */
    private void onLoadMore(){
        pageIndex += 1;
        if(pageIndex > totalPages && educations.size() > 0){
            swipeToLoadLayout.setLoadingMore(false);
            Toast.makeText(GeneralInquiryEducationAct.this, "当前已是最后一页！",Toast.LENGTH_LONG).show();
        }else{
            loadMode = "1";
            loadEducationList();
        }
    }

    /**
     * Pull-to-refresh drops loaded pages and totals, then reloads page 1 with the current filters.
     */
    private void onRefresh(){
        educations.clear();
        totalRenshu = 0;totalRenci = 0;positiveScore = 0;negativeScore = 0;
        pageIndex = 1;
        loadMode = "0";
        loadEducationList();
    }

    /**
     * Passes the tapped class summary together with the filters used to get it. These are
     * time_num; the week range, only in week mode with both weeks set; the date labels in date
     * mode; and the selected assessment ids joined with commas.
     */
    private void onEducationItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(GeneralInquiryEducationAct.this, ClassDetailsAct.class);
        intent.putExtra("education",educations.get(position));

        intent.putExtra("time_num",timeMode);
        if(timeMode == 1 && startWeekDay != null && endWeekDay != null){
            intent.putExtra("start_week",startWeekDay.getStart_week());
            intent.putExtra("end_week",endWeekDay.getEnd_week());
        }else if(timeMode == 2){
            intent.putExtra("start_time",startDateText.getText().toString());
            intent.putExtra("end_time",endDateText.getText().toString());
        }

        StringBuilder data = new StringBuilder();
        for (int i = 0; i < selectedAssessments.size(); i++) {
            data.append(selectedAssessments.get(i).getId()).append(",");
        }
        // Drops the trailing comma, so ids 3 and 7 give 3,7. An empty selection gives an empty
        // string.
        intent.putExtra("detail_id",data.length() > 0 ? data.toString().substring(0, data.toString().length() - 1) : "");
        startActivity(intent);
    }

    private void onMenuClick(View view){
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * The flag is flipped before message 2 is posted, because case 2 reads it to decide whether to
     * add or remove the grade.
     */
    private void onGradeItemClick(AdapterView<?> parent, View view, int position, long id){
        if(gradeObjects.get(position).isSelect()){
            gradeObjects.get(position).setSelect(false);
        }else{
            gradeObjects.get(position).setSelect(true);
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = position;
        handler.sendMessage(msg);
        gradeAdapter.notifyDataSetChanged();

    }

    /**
     * Returning true consumes group clicks, so the groups expanded in case 0 cannot be collapsed.
     */
    private static boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    private void openPermissionSettings() {
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Keeps the first ten characters of the picker result. The label then holds only the date,
     * which is what confirm checks and what the request sends.
     */
    private void setStartDate(String time) {
        startDateText.setText(time.substring(0,10));
    }

    private void setEndDate(String time) {
        endDateText.setText(time.substring(0,10));
    }

    /**
     * Stores the WeekDay for the request and shows its week with both bounds, each missing its
     * first five characters; a bound in yyyy-MM-dd form becomes MM-dd.
     */
    private void setStartWeek(WeekDay day){
        startWeekDay = day;
        startWeekText.setText(day.getWeek()+"("+day.getStart_week().substring(5)+" ~ "+day.getEnd_week().substring(5)+")");
    }

    private void setEndWeek(WeekDay day){
        endWeekDay = day;
        endWeekText.setText(day.getWeek()+"("+day.getStart_week().substring(5)+" ~ "+day.getEnd_week().substring(5)+")");
    }

    /**排序**/
    private int compareClassName(Education education1,Education education2){
        // Reads classNameSortFlag at sort time. A value of 1 swaps the operands to give descending
        // order; 0 keeps natural String order.
        return (classNameSortFlag == 1)? education2.getClass_name().compareTo(education1.getClass_name()) : education1.getClass_name().compareTo(education2.getClass_name());
    }
    private int compareRenci(Education education1,Education education2){
        // Subtracts the parsed counts. Example: renci 5 and 2 with flag 0 gives 3, which puts 2
        // first.
        return (renciSortFlag == 1)? (Integer.parseInt(education2.getRenci())-Integer.parseInt(education1.getRenci())) : (Integer.parseInt(education1.getRenci())-Integer.parseInt(education2.getRenci()));
    }
    private int compareScore(Education education1,Education education2){
        // Uses the same scheme on score, so in ascending order negative scores come before zero.
        return (scoreSortFlag == 1)? (Integer.parseInt(education2.getScore())-Integer.parseInt(education1.getScore())) : (Integer.parseInt(education1.getScore())-Integer.parseInt(education2.getScore()));
    }
    private int compareStudentName(ClassDetails classDetails1,ClassDetails classDetails2){
        // Names are ordered by String.compareTo, which compares UTF-16 code units, not locale
        // collation.
        return (studentNameSortFlag == 1)? classDetails2.getStudent_name().compareTo(classDetails1.getStudent_name()) : classDetails1.getStudent_name().compareTo(classDetails2.getStudent_name());
    }
    private int compareStudentNameReversed(ClassDetails classDetails1,ClassDetails classDetails2){
        // Gives the same ordering as compareStudentName, but driven by studentSortFlag.
        return (studentSortFlag == 1)? classDetails2.getStudent_name().compareTo(classDetails1.getStudent_name()) : classDetails1.getStudent_name().compareTo(classDetails2.getStudent_name());
    }
    /**排序-end**/


    private Drawable loadDrawable(String imageName) {
        // Image getter for the help HTML. Each img src is parsed as a drawable resource id and
        // sized to its intrinsic bounds; a non-numeric src throws NumberFormatException.
        int res = Integer.parseInt(imageName);
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private void setHelpText() {
        // Html.fromHtml calls loadDrawable for each img tag while it builds the text. The null tag
        // handler means unknown tags get no custom handling.
        helpText.setText(Html.fromHtml(
                "<br /><br />帮助说明:<br /><br />1、本功能为德育常规查询,可以查询学生个人在校表现,也可以查询班级德育常规汇总数据。<br /><br />"
                        + "2、班级常规汇总:点击“<img src='2131165609'>” ,或者从右边沿滑动即可设置筛选条件。<br /><br />"
                        + "3、通过“<img src='2131165594'>” 扫描或者输入“学生姓名”搜索可以查看学生个人在校表现。", this::loadDrawable, null));
    }

    /**
     * Requests dy_select_conditions for the user's current school year and term. It fills
     * gradeObjects, weekDays, startTime, endTime and both assessment lists, then posts 0 to build
     * the class list. On failure it posts 1 with the server message or the exception text.
     */
    public void loadSelectConditions(){
        JSONObject method = ApiRequests.buildCmdRequest("dy_select_conditions");
        JSONObject post = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term());

        // The signed body string is built from the same condition object that is sent as the first
        // argument, along with the current time.
        String str = ApiRequests.buildSignedBody(ApiRequests.addCondition(method, post));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(method, post).toString(), ApiRequests.currentDateTime(), str);
        // Transport errors arrive in onFailure. Parse errors in onResponse go through the catch,
        // and both become message 1.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();

                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    // Only a code of 0 counts as success; any other code toasts the response's msg
                    // field.
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        JSONObject data_ = JsonUtil.optJSONObject(jsonObject, "data");

                        JSONArray class_grade = JsonUtil.optJSONArray(data_, "class_grade");
                        for (int i = 0; i < class_grade.length(); i++) {
                            JSONObject classObject = class_grade.getJSONObject(i);
                            SelectObject selectObject = new SelectObject();
                            selectObject.setGrade_id(JsonUtil.optString(classObject, "grade_no"));
                            selectObject.setName(JsonUtil.optString(classObject, "grade_name"));
                            selectObject.setSelect(false);

                            JSONArray class_ = JsonUtil.optJSONArray(classObject, "class");
                            List<SelectClass> selectClasses = new ArrayList<>();
                            for (int j_ = 0; j_ < class_.length(); j_++) {
                                JSONObject gradeObject = class_.getJSONObject(j_);

                                SelectClass selectClass = new SelectClass();
                                selectClass.setClass_id(JsonUtil.optString(gradeObject, "class_id"));
                                selectClass.setClass_name(JsonUtil.optString(gradeObject, "class_name"));
                                selectClass.setClass_no(JsonUtil.optString(gradeObject, "class_no"));
                                selectClass.setSelect(false);

                                // Under bzrgjx, only the class whose id equals classId is kept.
                                if(tag.equals("bzrgjx") ){ //班主任功能
                                    if( JsonUtil.optString(gradeObject, "class_id").equals(classId) ){ //班主任班级
                                        selectClasses.add(selectClass);
                                    }
                                }else{
                                    selectClasses.add(selectClass);
                                }
                            }
                            selectObject.setmList(selectClasses);

                            // Grades left with no classes are skipped, so under bzrgjx only a
                            // grade that contains classId survives.
                            if(selectClasses.size() > 0){
                                gradeObjects.add(selectObject);
                            }
                        }

                        // Weeks keep the order the server sent, and both week pickers offer them
                        // in that order.
                        JSONArray week = JsonUtil.optJSONArray(data_, "weekday");
                        for (int i = 0; i < week.length(); i++) {
                            JSONObject weekObject = week.getJSONObject(i);
                            WeekDay weekDay = new WeekDay();
                            weekDay.setWeek(JsonUtil.optString(weekObject, "week"));
                            weekDay.setStart_week(JsonUtil.optString(weekObject, "start_week"));
                            weekDay.setEnd_week(JsonUtil.optString(weekObject, "end_week"));
                            weekDays.add(weekDay);
                        }

                        // These two values become the date pickers' bounds.
                        startTime =  JsonUtil.optString(data_, "start_time");
                        endTime =  JsonUtil.optString(data_, "end_time");

                        JSONArray proj_ = JsonUtil.optJSONArray(data_, "dybg");
                        for (int i = 0; i < proj_.length(); i++) {
                            JSONObject gradeObject = proj_.getJSONObject(i);

                            Assessment assessment = new Assessment();
                            assessment.setId(JsonUtil.optString(gradeObject, "id"));
                            assessment.setTitle(JsonUtil.optString(gradeObject, "title"));
                            assessment.setObject(JsonUtil.optString(gradeObject, "Object"));
                            // Every item starts selected and is also added to selectedAssessments,
                            // so the first confirm covers every item.
                            assessment.setSelect(true);
                            assessments.add(assessment);
                            selectedAssessments.add(assessment);
                        }

                        message.what = 0;
                    } else {
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                    }

                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Builds get_class_dy from the current filter state. It adds grade_no or class_id according to
     * selectMode, week or date bounds according to timeMode, and detail_id from the assessments,
     * each as a comma list. It then requests page pageIndex with 60 rows per page. Results are
     * appended to educations and added to the totals, and message 11 or 12 reports the outcome.
     */
    public void loadEducationList(){
        JSONObject method = ApiRequests.buildCmdRequest("get_class_dy");
        JSONObject post = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term());
        try {
            if(selectMode == 1){
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < selectedGrades.size(); i++) {
                    data.append(selectedGrades.get(i).getGrade_id()).append(",");
                }
                // substring drops the trailing comma, so grades 7 and 8 give 7,8. With no grade
                // picked, substring(0, -1) throws, and the catch below ends the load.
                post.put("grade_no",data.toString().substring(0, data.toString().length() - 1));
            }else if(selectMode == 2){
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < selectedClasses.size(); i++) {
                    data.append(selectedClasses.get(i).getClass_id()).append(",");
                }
                post.put("class_id",data.toString().substring(0, data.toString().length() - 1));
            }

            if(timeMode == 1){
                // In week mode both WeekDay fields must be set; if one is null, the call throws
                // into the catch.
                post.put("start_week",startWeekDay.getStart_week());
                post.put("end_week",endWeekDay.getEnd_week());
            }else if(timeMode == 2){
                post.put("start_time",startDateText.getText().toString());
                post.put("end_time",endDateText.getText().toString());
            }

            StringBuilder data = new StringBuilder();
            for (int i = 0; i < selectedAssessments.size(); i++) {
                data.append(selectedAssessments.get(i).getId()).append(",");
            }
            // detail_id uses the same trailing-comma trim, so an empty selectedAssessments also
            // ends in the catch.
            post.put("detail_id", data.toString().substring(0, data.toString().length() - 1));

        } catch (Exception e) {
            // When the request cannot be built, this stops both swipe indicators and the dialog
            // and toasts the exception text. Nothing is sent.
            e.printStackTrace();
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
            educationAdapter.notifyDataSetChanged();
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            Toast.makeText(GeneralInquiryEducationAct.this, String.valueOf(e.getMessage()),Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject limit = new JSONObject();
        try {
            // The page size is the string 60, while pageIdx is a number.
            limit.put("limit", "60");
            limit.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(method, post), limit));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(method, post), limit).toString(), ApiRequests.currentDateTime(), str);
        // Transport failures and unreadable bodies both post 12. For a load-more, case 12 also
        // steps pageIndex back.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message message = new Message();
                message.what = 12;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();

                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        // Each row becomes an Education appended after earlier pages. renshu,
                        // renci and score are stored as strings and also parsed for the totals. A
                        // non-numeric value turns the page into message 12, and rows already
                        // appended before it stay in educations.
                        JSONArray sub_array = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < sub_array.length(); i++) {
                            JSONObject sub_object = sub_array.getJSONObject(i);

                            Education education = new Education();
                            education.setClass_name(JsonUtil.optString(sub_object, "class_name"));
                            education.setClass_id(JsonUtil.optString(sub_object, "class_id"));
                            education.setRenshu(JsonUtil.optString(sub_object, "renshu"));
                            education.setRenci(JsonUtil.optString(sub_object, "renci"));
                            education.setScore(JsonUtil.optString(sub_object, "score"));

                            // The totals run over every page loaded since the last reset.
                            totalRenshu += Integer.parseInt(JsonUtil.optString(sub_object, "renshu"));
                            totalRenci += Integer.parseInt(JsonUtil.optString(sub_object, "renci"));

                            // A score above zero adds to positiveScore; zero or below adds to
                            // negativeScore. So scores 5, 0 and -3 give 5 and -3.
                            if(Integer.parseInt(JsonUtil.optString(sub_object, "score")) > 0){
                                positiveScore += Integer.parseInt(JsonUtil.optString(sub_object, "score"));
                            }else{
                                negativeScore += Integer.parseInt(JsonUtil.optString(sub_object, "score"));
                            }

                            educations.add(education);
                        }
                        // total is stored as the page count that onLoadMore compares with
                        // pageIndex.
                        totalPages = JsonUtil.optInt(jsonObject, "total");
                        message.what = 11;
                    } else {
                        message.what = 12;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 12;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Looks up a scanned code for the current school year and term. When record_count is not 0, it
     * opens the details screen for the first row's student_id directly from the callback.
     * Otherwise it posts message 1 with an invalid-code text or the server message.
     */
    public void queryStudentByCode(String code){
        JSONObject method = ApiRequests.buildDyRequest("getData", "student_inside");
        // key_word carries the scanned text unchanged.
        JSONObject post = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),"key_word", code);

        String str = ApiRequests.buildSignedBody(ApiRequests.addCondition(method, post));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(method, post).toString(), ApiRequests.currentDateTime(), str);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();

                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        JSONObject results = JsonUtil.optJSONObject(jsonObject, "results");
                        if (!JsonUtil.optString(results, "record_count").equals("0")) {
                            HashMap<String, Integer> hashMap = ApiRequests.parseColumnIndexMap(result);
                            String[][] value = ApiRequests.parseTable(hashMap.size(), result);

                            // If rows are counted but none are parsed, nothing opens and no
                            // message is sent.
                            if (value != null && value.length > 0) {
                                ClassDetails student = new ClassDetails();
                                // Only student_id is filled in, so StudentDetailsAct receives no
                                // name or class from this path.
                                student.setStudent_id(ApiRequests.getCell(hashMap, value, 0, "student_id"));

                                Intent intent = new Intent(GeneralInquiryEducationAct.this,StudentDetailsAct.class);
                                intent.putExtra("student",student);
                                startActivity(intent);
                            }
                        }else {
                            message.what = 1;
                            message.obj = "无效的二维码";
                            handler.sendMessage(message);
                        }
                    } else {
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Searches students by the text in searchEdit, builds one ClassDetails per returned row, and
     * posts 13 on code 0 or 12 otherwise. students is cleared before the request is made, so the
     * earlier results are gone from the adapter's data before the new ones arrive.
     */
    protected void loadStudentList(){
        students.clear();

        JSONObject method = ApiRequests.buildCmdRequest("getStudentsList");
        // student_name carries the search text exactly as typed.
        JSONObject post = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "student_name",searchEdit.getText().toString() );

        String str = ApiRequests.buildSignedBody(ApiRequests.addCondition(method, post));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(method, post).toString(), ApiRequests.currentDateTime(), str);
        // A failed search posts 12, the same message as a failed summary load, so it also hides
        // every result view.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message message = new Message();
                message.what = 12;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();

                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        // Each row is read through the column map by name, which gives class_name,
                        // student_id and student_name.
                        HashMap<String, Integer> hashMap = ApiRequests.parseColumnIndexMap(result);
                        String[][] value = ApiRequests.parseTable(hashMap.size(), result);

                        // A null table still counts as success and reaches case 13 with an empty
                        // list, which shows the help text.
                        if (value != null) {
                            for (int i = 0; i < value.length; i++){
                                String class_name = ApiRequests.getCell(hashMap, value, i, "class_name");
                                String student_id = ApiRequests.getCell(hashMap, value, i, "student_id");
                                String student_name = ApiRequests.getCell(hashMap, value, i, "student_name");

                                ClassDetails student = new ClassDetails();
                                student.setClass_name(class_name);
                                student.setStudent_id(student_id);
                                student.setStudent_name(student_name);

                                students.add(student);
                            }
                        }

                        message.what = 13;
                    } else {
                        message.what = 12;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 12;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Order matters here. tag is read before initSlidingMenu uses it, and both init methods run
     * before any load so that the handler finds its views. The result area starts on the help
     * text. Under bzrgjx, the first class in the user's class list is used; a blank id or name
     * triggers loadClassTeacher instead, which posts 106 to run loadSelectConditions afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_inquiry_education);
        tag = getIntent().getStringExtra("tag");
        initViews();
        initSlidingMenu();

        classList.setVisibility(View.GONE);
        classDetailLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        studentList.setVisibility(View.GONE);
        summaryInfoLayout.setVisibility(View.GONE);
        helpText.setVisibility(View.VISIBLE);

        // tag.equals throws on a null tag, so the launching Intent must carry a tag extra. Under
        // bzrgjx, getmClass must also hold at least one class.
        if(tag.equals("bzrgjx") ){ //班主任功能
            classId = application.getUserInfo().getmClass().get(0).getClass_id();
            className = application.getUserInfo().getmClass().get(0).getClass_name();

            // When the stored class is incomplete, the class is fetched from the server before the
            // conditions load.
            if(classId == null || classId.isEmpty() || className == null || className.isEmpty()){
                loadClassTeacher();
            }else{
                loadSelectConditions();
            }
        }else{
            loadSelectConditions();
        }

    }

    /**
     * Only request 306 with result 307 is handled. The scanned text comes from the RESULT extra
     * and is looked up by queryStudentByCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 306 && resultCode == 307) {
            String code = data.getStringExtra("RESULT");
            queryStudentByCode(code);
        }
    }

    /**
     * Asks check_class_teacher for the user's class. If several results come back, the last one's
     * class_id and class_name are kept; if none come back, the blank values stay. Success posts
     * 106, so the conditions load only after classId is set.
     */
    private void loadClassTeacher(){
        JSONObject method = ApiRequests.buildDyRequest("check_class_teacher","dy_jiaxiao_login");
        JSONObject post = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId());

        String str = ApiRequests.buildSignedBody( ApiRequests.addCondition(method, post) );

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(method, post).toString(), ApiRequests.currentDateTime(), str);
        // Failures post 1, which only shows a toast, so the conditions never load after a failed
        // teacher lookup.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();

                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        JSONArray results = JsonUtil.optJSONArray(jsonObject, "results");
                        for(int i = 0;i < results.length(); i++){
                            JSONObject object = (JSONObject) results.get(i);
                            // getString throws when the key is missing, and the catch turns that
                            // into message 1.
                            classId = object.getString("class_id");
                            className = object.getString("class_name");
                        }

                        message.what = 106;
                    } else {
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                    }
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }
}
