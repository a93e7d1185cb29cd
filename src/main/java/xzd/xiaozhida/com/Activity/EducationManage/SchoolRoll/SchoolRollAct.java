/*
 * Shows a school's student roll for chosen classes and lets the user filter, search, sort and page
 * through it, or jump to one student by scanning a code. Each request goes out through
 * ScalarApiClient with a signed body, and each callback reports back by sending a numbered Message
 * to messageHandler. The handler then updates the adapters and views and, for some codes, starts
 * the next request. The string extra "tag" chooses the path: with "jw" the class tree comes from
 * the shared AllDataBean grade list and searches go to the server; otherwise the user's own class
 * is looked up first and its students load at once. The list and grid adapters both read
 * displayStudents, while allStudents keeps every row loaded so far for local filtering.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.PermissionSettingsDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Conditions;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Screening;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.GradeClassMultiSelectAdapter;
import app.adapter.ScreeningExpandableAdapter;
import app.adapter.StudentRosterGridAdapter;
import app.adapter.StudentRosterListAdapter;

/**
 * Also serves as the click listener for its own buttons, choosing the action in onClick by view
 * id.
 */
public class SchoolRollAct extends BaseActivity implements View.OnClickListener {

    /**
     * Working copy of the grade and class tree in the sliding menu; the class entries carry the
     * tick flags that confirm, loadNextPage and searchStudents read to build comma-separated class
     * id lists.
     */
    List<Grade> grades = new ArrayList<>();
    /**
     * Filter groups in fixed positions: 0 holds two boarding entries, 1 two sex entries, 2 the
     * health states fetched from the server. loadStudents reads them by these indexes, so the
     * order built in initScreenings must stay as it is.
     */
    List<Screening> screenings = new ArrayList<>();

    /**
     * Every row appended by loadStudents or searchStudents since the last reset; the local branch
     * of filterStudents rebuilds displayStudents from it.
     */
    List<Student> allStudents = new ArrayList<>();
    /**
     * The list both adapters are built on. Sorting reorders it in place and the load callbacks
     * append to it, so each change must be followed by notifyDataSetChanged.
     */
    List<Student> displayStudents = new ArrayList<>();

    /**
     * Read once from the starting intent and compared with "jw" in many places, so the intent must
     * carry it before anything else runs.
     */
    String tag;
    /**
     * Set together with classId from the first result of checkClassTeacher.
     */
    String className;

    /**
     * 1-based page number sent as pageIdx; set back to 1 before each fresh query and raised by
     * loadNextPage.
     */
    int pageIndex = 1;
    /**
     * Taken from the response field "total" and compared with pageIndex, so with total 3 pages 1,
     * 2 and 3 can be loaded and a fourth pull only shows the no-more toast.
     */
    int totalPages = 1;

    SwipeToLoadLayout swipeLayout;
    ListView studentListView;
    StudentRosterListAdapter studentListAdapter;

    GridView studentGridView;
    StudentRosterGridAdapter studentGridAdapter;

    CustomExpandableListView gradeListView;
    GradeClassMultiSelectAdapter gradeAdapter;
    CustomExpandableListView screeningListView;
    ScreeningExpandableAdapter screeningAdapter;

    /**
     * Attached to the search box so that pressing Enter hides the soft keyboard.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> hideKeyboardOnEnter(v, keyCode, event);

    EditText searchEdit;
    TextView clearButton;

    TextView hintText;

    ImageView scanButton;

    /**
     * Right-side panel holding the grade tree, the filter groups and the reset and confirm
     * buttons; code 0 closes it after each load.
     */
    SlidingMenu slidingMenu;
    TextView resetButton, confirmButton;

    /**
     * Holds the list and grid; onCreate hides it for "jw" until a class is loaded, and code 0
     * shows it once rows exist.
     */
    LinearLayout listContainer;

    TextView sortByClassView, sortByNameView, sortBySeatView, sortBySchoolNoView; //按班级、姓名、座位号、学号排序

    private int viewMode = 0; // 0为列表展示, 1为网格展示
    ImageView toggleViewButton;

    TextView abnormalButton; // 座位号异常按钮

    /**
     * Each flag starts at 1. At 1 the matching comparator sorts descending and the click handler
     * then sets it to 0, so the next tap on that header sorts ascending.
     */
    int sortClassOrder = 1;
    int sortNameOrder = 1;
    int sortSeatOrder = 1;
    int sortSchoolNoOrder = 1;

    /**
     * The one place where request results reach the views. Codes: 0 a page of rows arrived, 2 no
     * further page, 101 an error text in obj, 103 to 106 the steps of loading grades, classes, the
     * user's class and the filters, and 4 to 7 selection changes carrying their target in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A load finished: close the menu if open, refresh both views, then pick between
                // the hint and the list by whether any row is shown.
                case 0:
                    if (slidingMenu.isOpen()) {
                        slidingMenu.close();
                    }
                    studentListAdapter.notifyDataSetChanged();
                    studentGridAdapter.notifyDataSetChanged();
                    // With no rows only swipeLayout is hidden; listContainer and the grid keep
                    // their visibility.
                    if (displayStudents.size() == 0) {
                        hintText.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    } else {
                        hintText.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                        // In grid mode (viewMode 1) the list stays hidden; the grid's own
                        // visibility is only changed by the toggle button.
                        swipeLayout.setVisibility(viewMode == 0 ? View.VISIBLE : View.GONE);
                    }
                    // Stops the load-more spinner whether the reply came from a fresh load or from
                    // loadNextPage.
                    swipeLayout.setLoadingMore(false);
                    // Seat exceptions are refetched after each load for non-"jw" users, always for
                    // classId rather than the classes ticked in the menu.
                    if (!tag.equals("jw")) {
                        loadExceptionalSeats();
                    } else {
                        abnormalButton.setVisibility(View.GONE);
                    }
                    break;
                // Sent by loadNextPage when pageIndex has already reached totalPages.
                case 2:
                    swipeLayout.setLoadingMore(false);
                    Toast.makeText(SchoolRollAct.this, "没有更多了！", Toast.LENGTH_LONG).show();
                    break;
                // obj is the text from a failed call, the server's "msg" or an exception message;
                // stopping the spinner lets another pull start.
                case 101:
                    swipeLayout.setLoadingMore(false);
                    String error = (String) msg.obj;
                    Toast.makeText(SchoolRollAct.this, error, Toast.LENGTH_SHORT).show();
                    break;
                // The health states are now in screenings.get(2). Every group is expanded and the
                // group-click listener returns true, which consumes the click so the groups cannot
                // be collapsed.
                case 105:
                    screeningAdapter.notifyDataSetChanged();
                    for (int i = 0; i < screenings.size(); i++) {
                        screeningListView.expandGroup(i);
                    }
                    screeningListView.setOnGroupClickListener((expandableListView, view, i, l) -> {
                        return true;
                    });
                    break;
                case 103:
                    // Requests class data, passing this handler so the reply comes back here as a
                    // message.
                    AllDataBean.getInstance().getClassData(application, messageHandler);
                    break;
                // With "jw" the whole tree is shown; otherwise checkClassTeacher looks up the
                // user's own class first, and its reply arrives as code 106.
                case 104:
                    if (tag.equals("jw")) {
                        // Cleared before refilling so a repeated reply does not add the same
                        // grades twice.
                        grades.clear();
                        // grades holds clone() results of the shared grades rather than the shared
                        // objects themselves.
                        for (Grade g : AllDataBean.getInstance().mGradeList) {
                            grades.add((Grade) g.clone());
                        }
                        gradeAdapter.notifyDataSetChanged();
                        for (int i = 0; i < grades.size(); i++) {
                            gradeListView.expandGroup(i);
                        }
                        gradeListView.setOnGroupClickListener((expandableListView, view, i, l) -> {
                            return true;
                        });
                    } else {
                        checkClassTeacher();
                    }
                    break;
                // classId is now known. If the shared grade list is still empty it is requested
                // again and the tree is left untouched; otherwise the tree is cut down to that one
                // class.
                case 106:
                    if(AllDataBean.getInstance().mGradeList.size() == 0) {
                        AllDataBean.getInstance().getGradeData(messageHandler);
                    } else {
                        grades.clear();
                        for (Grade g : AllDataBean.getInstance().mGradeList) {
                            grades.add((Grade) g.clone());
                        }

                        // 只保留班主任所在班级
                        for(Grade g : grades) {
                            // Removal goes through the iterator so the list can shrink while it is
                            // walked. Example: with classId "15", a grade holding classes "14" and
                            // "15" keeps only "15".
                            Iterator<Classes> it = g.getmTheClass().iterator();
                            while(it.hasNext()){
                                Classes x = it.next();
                                if(!x.getClass_id().equals(classId)){
                                    it.remove();
                                }
                            }
                        }

                        // Grades left with no class are dropped, so only the grade of the user's
                        // class remains in the menu.
                        Iterator<Grade> it = grades.iterator();
                        while(it.hasNext()){
                            Grade x = it.next();
                            if(x.getmTheClass().size() == 0){
                                it.remove();
                            }
                        }

                        gradeAdapter.notifyDataSetChanged();
                        for (int i = 0; i < grades.size(); i++) {
                            gradeListView.expandGroup(i);
                        }
                        gradeListView.setOnGroupClickListener((expandableListView, view, i, l) -> {
                            return true;
                        });
                    }
                    // Runs in both branches, so students of classId load even while the grade list
                    // is being requested again.
                    loadStudents(classId);
                    break;
                case 4:
                    // obj is the tapped Conditions. Entries are matched by name, so every entry in
                    // every group carrying that name flips between "1" and "0".
                    Conditions conditions4 = (Conditions) msg.obj;
                    for (int i = 0; i < screenings.size(); i++) {
                        for (int j = 0; j < screenings.get(i).getmList().size(); j++) {
                            if (conditions4.getName().equals(screenings.get(i).getmList().get(j).getName())) {
                                if (screenings.get(i).getmList().get(j).getIsSelect().equals("1")) {
                                    screenings.get(i).getmList().get(j).setIsSelect("0");
                                } else {
                                    screenings.get(i).getmList().get(j).setIsSelect("1");
                                }
                            }
                        }
                    }
                    // notifyDataSetInvalidated makes the expandable list rebuild its rows from the
                    // changed flags.
                    screeningAdapter.notifyDataSetInvalidated();
                    break;
                case 5:
                    // obj is the tapped Classes; the entry with the same class_id flips its
                    // isSelect flag.
                    Classes classes5 = (Classes) msg.obj;
                    for (int i = 0; i < grades.size(); i++) {
                        for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                            if (classes5.getClass_id().equals(grades.get(i).getmTheClass().get(j).getClass_id())) {
                                if (grades.get(i).getmTheClass().get(j).isSelect()) {
                                    grades.get(i).getmTheClass().get(j).setSelect(false);
                                } else {
                                    grades.get(i).getmTheClass().get(j).setSelect(true);
                                }
                            }
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // obj is a grade index into grades and must lie within it; every class of that
                    // grade becomes ticked.
                    int gradeToSelect = (int) msg.obj;
                    for (int i = 0; i < grades.get(gradeToSelect).getmTheClass().size(); i++) {
                        grades.get(gradeToSelect).getmTheClass().get(i).setSelect(true);
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    // obj is a grade index; each class of that grade is inverted, so with class A
                    // ticked and B not, A ends unticked and B ticked.
                    int gradeToInvert = (int) msg.obj;
                    for (int i = 0; i < grades.get(gradeToInvert).getmTheClass().size(); i++) {
                        if (grades.get(gradeToInvert).getmTheClass().get(i).isSelect()) {
                            grades.get(gradeToInvert).getmTheClass().get(i).setSelect(false);
                        } else {
                            grades.get(gradeToInvert).getmTheClass().get(i).setSelect(true);
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    // 获取指定学号/姓名相关学生
    private void filterStudents(String filterStr) {
        // With "jw" the query goes to the server: both lists are emptied, paging restarts at 1 and
        // the rows arrive through code 0. Otherwise filtering is local over allStudents and no
        // request is made.
        if (tag.equals("jw")) {
            displayStudents.clear();
            allStudents.clear();
            pageIndex = 1;
            searchStudents(filterStr);
        } else {
            // An empty query restores every loaded row.
            if (TextUtils.isEmpty(filterStr)) {
                displayStudents.clear();
                displayStudents.addAll(allStudents);
            } else {
                displayStudents.clear();
                for (Student student : allStudents) {
                    String studentName = student.getStudent_name();
                    String schoolNo = student.getSchool_no();
                    // Case-sensitive substring match on trimmed values; e.g. "03" matches school
                    // number "2021031" as well as any name containing "03".
                    if (studentName.trim().contains(filterStr) || schoolNo.trim().contains(filterStr)) {
                        displayStudents.add(student);
                    }
                }
            }
            // Both adapters get the same list again so list and grid stay in step.
            if (studentListAdapter != null) {
                studentListAdapter.setStudents(displayStudents);
            }
            if (studentGridAdapter != null) {
                studentGridAdapter.setStudents(displayStudents);
            }
        }
    }

    /**
     * Sets up the title action, search box, sort headers, view toggle, hint and both student
     * views. These must exist before initSlidingMenu and initScreenings, because the handler codes
     * those later steps trigger touch them.
     */
    private void initViews() {
        setTitleText("学籍查询");
        actionView.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.xzd_nav_icon_03);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        actionView.setCompoundDrawables(drawable, null, null, null);
        actionView.setText("收起");
        actionView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = (TextView) findViewById(R.id.clear_button);
        // Only onTextChanged does work: the clear button is visible whenever the box holds text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(v -> onClearSearch(v));
        searchEdit.setOnKeyListener(keyListener);
        // The search runs on the keyboard's search action, not on every keystroke.
        searchEdit.setOnEditorActionListener((textView, actionId, event) -> onEditorAction(textView, actionId, event));
        scanButton = (ImageView) findViewById(R.id.scan_button);
        scanButton.setOnClickListener(this);

        listContainer = (LinearLayout) findViewById(R.id.list_container);

        sortByClassView = (TextView) findViewById(R.id.sort_by_class_view);
        sortByClassView.setOnClickListener(this);
        sortByNameView = (TextView) findViewById(R.id.sort_by_name_view);
        sortByNameView.setOnClickListener(this);
        sortBySeatView = (TextView) findViewById(R.id.sort_by_seat_view);
        sortBySeatView.setOnClickListener(this);
        sortBySchoolNoView = (TextView) findViewById(R.id.sort_by_school_no_view);
        sortBySchoolNoView.setOnClickListener(this);

        toggleViewButton = (ImageView) findViewById(R.id.toggle_view_button);
        toggleViewButton.setOnClickListener(this);

        abnormalButton = (TextView) findViewById(R.id.abnormal_button);
        abnormalButton.setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.hint_text);
        // Fills the hint text; whether the hint or the list shows is decided later in onCreate by
        // tag.
        setHintText();
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        studentListView = (ListView) findViewById(R.id.swipe_target);
        // The list and grid adapters share displayStudents, so one data change feeds both views.
        studentListAdapter = new StudentRosterListAdapter(this, displayStudents);
        studentListView.setAdapter(studentListAdapter);
        // Pulling up past the last row asks loadNextPage for the next page.
        swipeLayout.setOnLoadMoreListener(() -> loadNextPage());

        studentGridView = (GridView) findViewById(R.id.student_grid_view);
        studentGridAdapter = new StudentRosterGridAdapter(this, displayStudents);
        studentGridView.setAdapter(studentGridAdapter);

        // A tapped row or cell opens StudentDetailAct with the already loaded student and tag,
        // without a new request.
        studentListView.setOnItemClickListener((adapterView, view, position, id) -> onStudentItemClick(adapterView, view, position, id));
        studentGridView.setOnItemClickListener((adapterView, view, position, id) -> onGridItemClick(adapterView, view, position, id));

    }

    /**
     * Filled from "max_seat" by loadExceptionalSeats and handed to the abnormal-seat screen.
     */
    private String maxSeat;
    /**
     * Rows from the seat-exception query; emptied each time that query starts.
     */
    List<Student> exceptionalStudents = new ArrayList<>();
    /**
     * Free seat numbers split out of "free_seat"; emptied each time the seat-exception query
     * starts.
     */
    List<String> freeSeats = new ArrayList<>();

    /**
     * Asks the server which class the logged-in user teaches, stores the first result's class_id
     * and class_name, then sends code 106 so the handler narrows the tree and loads that class.
     * Any failure becomes code 101 and nothing is loaded.
     */
    private void checkClassTeacher() {
        JSONObject bodyParams = ApiRequests.buildDyRequest("check_class_teacher", "dy_jiaxiao_login");
        JSONObject dataParams = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId()
        );
        // The signed body and the plain JSON string are both built from the same condition object;
        // every request in this class follows the same pattern.
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyParams, dataParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyParams, dataParams).toString(), ApiRequests.currentDateTime(), requestBody
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    // Only code "0" counts as success; any other code shows the server's "msg".
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(rpObj, "results");
                        // Only the first result is used; an empty array throws here and ends up as
                        // code 101.
                        JSONObject jsonObj = (JSONObject) jsonArray.get(0);
                        classId = jsonObj.getString("class_id");
                        className = jsonObj.getString("class_name");
                        Message msg = new Message();
                        msg.what = 106;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches seat-number exceptions for classId in the current year and term. Each row becomes a
     * Student in exceptionalStudents, free seats go to freeSeats, and the abnormal button appears
     * only when at least one exception comes back.
     */
    private void loadExceptionalSeats() {
        // Both lists are emptied when the request starts, so until the reply arrives the abnormal
        // screen would get empty lists.
        if (exceptionalStudents != null) {
            exceptionalStudents.clear();
        }
        if (freeSeats != null) {
            freeSeats.clear();
        }
        JSONObject bodyParams = ApiRequests.buildCmdRequest("get_class_exceptional_seat");
        JSONObject dataParams = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classId
        );
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyParams, dataParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyParams, dataParams).toString(), ApiRequests.currentDateTime(), requestBody
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        JSONArray array = JsonUtil.optJSONArray(rpObj, "data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Student student = new Student();
                            student.setStudent_id(JsonUtil.optString(object, "student_id"));
                            student.setSeat_no(JsonUtil.optString(object, "seat_no"));
                            student.setStudent_name(JsonUtil.optString(object, "student_name"));
                            student.setSex(JsonUtil.optString(object, "sex"));
                            student.setSchool_no(JsonUtil.optString(object, "school_no"));
                            student.setClass_name(JsonUtil.optString(object, "class_name"));
                            // The "exception" field is kept in the student's Iszero property;
                            // classId is set on each row because the reply covers that one class.
                            student.setIszero(JsonUtil.optString(object, "exception"));
                            student.setClass_id(classId);
                            exceptionalStudents.add(student);
                        }
                        maxSeat = JsonUtil.optString(rpObj, "max_seat");
                        String seatNums = JsonUtil.optString(rpObj, "free_seat");
                        if (!TextUtils.isEmpty(seatNums)) {
                            // free_seat is one string split on "、"; e.g. "3、7、12" gives "3", "7"
                            // and "12". An empty value adds nothing.
                            String[] arr = seatNums.split("、");
                            freeSeats.addAll(Arrays.asList(arr));
                        }
                        // The button's visibility is set directly in this callback rather than
                        // through messageHandler.
                        if (exceptionalStudents.size() > 0) {
                            abnormalButton.setVisibility(View.VISIBLE);
                        } else {
                            abnormalButton.setVisibility(View.GONE);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Set by checkClassTeacher and empty until then; onResume uses the empty value to skip
     * reloading, and loadExceptionalSeats and loadNextPage read it as the user's class.
     */
    String classId = "";

    /**
     * Loads the full record of one student and opens StudentDetailAct with it; used after a scan,
     * when only student_id is known. Only results[0] is read.
     */
    private void loadStudentDetail(String studentId) {
        JSONObject bodyParams = ApiRequests.buildCmdRequest("get_new_student_info");
        JSONObject dataParams = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "student_id", studentId,
                "school_id", application.getSchool().getSchool_id()
        );
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyParams, dataParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyParams, dataParams).toString(), ApiRequests.currentDateTime(), requestBody
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(rpObj, "results");
                        JSONObject jsonObject = null;
                        try {
                            // An empty results array throws here, so the error is reported as code
                            // 101 instead of opening the screen.
                            jsonObject = jsonArray.getJSONObject(0);
                            Student student = new Student();
                            student.setGrade_id(JsonUtil.optString(jsonObject, "grade_id"));
                            student.setClass_id(JsonUtil.optString(jsonObject, "class_id"));
                            student.setSchool_year(JsonUtil.optString(jsonObject, "school_year"));
                            student.setClass_name(JsonUtil.optString(jsonObject, "class_name"));
                            student.setClass_no(JsonUtil.optString(jsonObject, "class_no"));
                            student.setSeat_no(JsonUtil.optString(jsonObject, "seat_no"));
                            student.setStudent_id(JsonUtil.optString(jsonObject, "student_id"));
                            student.setSchool_no(JsonUtil.optString(jsonObject, "school_no"));
                            student.setStudent_name(JsonUtil.optString(jsonObject, "student_name"));
                            student.setUsed_name(JsonUtil.optString(jsonObject, "used_name"));
                            student.setName_pinyin(JsonUtil.optString(jsonObject, "name_pinyin"));
                            student.setSex(JsonUtil.optString(jsonObject, "sex"));
                            student.setBirth_day(JsonUtil.optString(jsonObject, "birth_day"));
                            student.setNation(JsonUtil.optString(jsonObject, "nation"));
                            student.setIs_live_at_school(JsonUtil.optString(jsonObject, "is_live_at_school"));
                            student.setBirth_place(JsonUtil.optString(jsonObject, "birth_place"));
                            student.setDomicile_place(JsonUtil.optString(jsonObject, "domicile_place"));
                            student.setIDCard(JsonUtil.optString(jsonObject, "IDCard"));
                            student.setHome_addr(JsonUtil.optString(jsonObject, "home_addr"));
                            student.setMailing_addr(JsonUtil.optString(jsonObject, "mailing_addr"));
                            student.setPostcode(JsonUtil.optString(jsonObject, "postcode"));
                            student.setEmail(JsonUtil.optString(jsonObject, "email"));
                            student.setEnter_school_time(JsonUtil.optString(jsonObject, "enter_school_time"));
                            student.setLibrary_card_no(JsonUtil.optString(jsonObject, "library_card_no"));
                            student.setTwo_dimensional_code(JsonUtil.optString(jsonObject, "two_dimensional_code"));
                            student.setBegin_date(JsonUtil.optString(jsonObject, "begin_date"));
                            student.setEnd_date(JsonUtil.optString(jsonObject, "end_date"));
                            student.setGuardian_mobile(JsonUtil.optString(jsonObject, "guardian_mobile"));
                            // The student travels as an Intent extra together with tag, so the
                            // detail screen knows which path opened it.
                            Intent intent = new Intent(SchoolRollAct.this, StudentDetailAct.class);
                            intent.putExtra("student", student);
                            intent.putExtra("tag", tag);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = 101;
                            message.obj = e.getMessage();
                            messageHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    // 筛选: 获取健康状况列表
    private void loadHealthStates() {
        // Fetches the health states for filter group 2 with an empty condition object. Each state
        // is added ticked ("1") with its id in type_id, and code 105 then expands the groups.
        JSONObject bodyParams = ApiRequests.buildCmdRequest("get_health_state");
        JSONObject dataParams = new JSONObject();
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyParams, dataParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyParams, dataParams).toString(), ApiRequests.currentDateTime(), requestBody
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        // The reply is read as a table: a map from column name to index plus a row
                        // array, from which getCell reads one named column of one row.
                        // loadStudents, searchStudents and onQrCodeResult parse replies the same
                        // way.
                        HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(rp);
                        String[][] tableContents = ApiRequests.parseTable(columnMap.size(), rp);
                        if(tableContents != null) {
                            for (int i = 0; i < tableContents.length; i++) {
                                Conditions conditions = new Conditions();
                                conditions.setIsSelect("1");
                                conditions.setName(ApiRequests.getCell(columnMap, tableContents, i, "name"));
                                conditions.setType_id(ApiRequests.getCell(columnMap, tableContents, i, "health_state_id"));
                                // Relies on initScreenings having added all three groups, which it
                                // does before calling this method.
                                screenings.get(2).getmList().add(conditions);
                            }
                        }
                        Message msg = new Message();
                        msg.what = 105;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    //初始化筛选数据
    private void initScreenings() {
        //就读方式
        Screening screening1 = new Screening();
        // Builds the three filter groups in the order loadStudents relies on. The first two groups
        // have two fixed entries each, all starting at "1"; the third starts empty and is filled
        // by loadHealthStates.
        screening1.setType_name("就读方式");
        List<Conditions> list = new ArrayList<>();
        Conditions conditions1 = new Conditions();
        conditions1.setName("走读");
        conditions1.setIsSelect("1");
        list.add(conditions1);
        Conditions conditions2 = new Conditions();
        conditions2.setName("住校");
        conditions2.setIsSelect("1");
        list.add(conditions2);
        screening1.setmList(list);
        screenings.add(screening1);

        //性别
        Screening screening2 = new Screening();
        screening2.setType_name("性别");
        List<Conditions> list2 = new ArrayList<>();
        Conditions conditions21 = new Conditions();
        conditions21.setName("男");
        conditions21.setIsSelect("1");
        list2.add(conditions21);
        Conditions conditions22 = new Conditions();
        conditions22.setName("女");
        conditions22.setIsSelect("1");
        list2.add(conditions22);
        screening2.setmList(list2);
        screenings.add(screening2);

        //健康状况
        Screening screening3 = new Screening();
        screening3.setType_name("健康状况");
        List<Conditions> list3 = new ArrayList<>();
        screening3.setmList(list3);
        screenings.add(screening3);

        // Called last, after the third group exists, because its reply appends to
        // screenings.get(2).
        loadHealthStates();
    }

    //侧滑筛选
    private void initSlidingMenu() {
        // Configures the right-side menu and places the grade tree and filter groups in it.
        slidingMenu = ((SlidingMenu) findViewById(R.id.sliding_menu));
        slidingMenu.setMode(1);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow_right);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(R.dimen.half_width);
        slidingMenu.setOffsetFadeDegree(0.40f);
        slidingMenu.setMenu(R.layout.layout_sliding_menu);
        slidingMenu.setOnClickListener(v -> onMenuClick(v));

        gradeListView = (CustomExpandableListView) slidingMenu.findViewById(R.id.grade_list_view2);
        // Both adapters wrap the grades and screenings lists themselves and receive
        // messageHandler; codes 4 to 7 change those lists in place and then notify the adapters.
        gradeAdapter = new GradeClassMultiSelectAdapter(this, grades, messageHandler);
        gradeListView.setAdapter(gradeAdapter);

        screeningListView = (CustomExpandableListView) slidingMenu.findViewById(R.id.screening_list_view);
        screeningAdapter = new ScreeningExpandableAdapter(this, screenings, messageHandler);
        screeningListView.setAdapter(screeningAdapter);

        // Reset and confirm live inside the menu layout, so they are found through slidingMenu.
        resetButton = (TextView) slidingMenu.findViewById(R.id.reset_text_view);
        resetButton.setOnClickListener(this);

        confirmButton = (TextView) slidingMenu.findViewById(R.id.confirm_text_view);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Only empties the box; the rows shown stay as they are until another search runs.
     */
    private void onClearSearch(View v) {
        searchEdit.setText("");
        clearButton.setVisibility(View.GONE);
    }

    /**
     * Runs the filter on the search action and returns false so the editor still does its default
     * handling.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            String str = searchEdit.getText().toString();
            filterStudents(str);
        }
        return false;
    }

    /**
     * Loads the next page with the current class choice. Example: with pageIndex 1 and totalPages
     * 3 it asks for page 2; with pageIndex 3 it sends code 2 and makes no request.
     */
    private void loadNextPage() {
        if (totalPages > pageIndex) {
            pageIndex += 1;
            // Rebuilt from the ticked classes on each call, so ticking a class after the first
            // page changes where later pages come from.
            StringBuilder classIDs = new StringBuilder();
            for (int i = 0; i < grades.size(); i++) {
                for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                    if (grades.get(i).getmTheClass().get(j).isSelect()) {
                        classIDs.append(grades.get(i).getmTheClass().get(j).getClass_id()).append(",");
                    }
                }
            }
            // The length > 1 test needs at least one id plus its comma. The trailing comma is then
            // cut, e.g. "12,15," becomes "12,15". With no class ticked, a class teacher's own class
            // is used; otherwise nothing is requested, the page is restored and the spinner stops.
            if (classIDs.toString().length() > 1) {
                loadStudents(classIDs.toString().substring(0, classIDs.toString().length() - 1));
            } else if (!tag.equals("jw")) {
                loadStudents(classId);
            } else {
                pageIndex -= 1;
                swipeLayout.setLoadingMore(false);
            }
        } else {
            Message msg = new Message();
            msg.what = 2;
            messageHandler.sendMessage(msg);
        }

    }

    /**
     * position indexes displayStudents, the same list the view shows.
     */
    private void onStudentItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent2 = new Intent(this, StudentDetailAct.class);
        intent2.putExtra("student", displayStudents.get(position));
        intent2.putExtra("tag", tag);
        startActivity(intent2);
    }

    /**
     * Same as onStudentItemClick for the grid; both read displayStudents.
     */
    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent2 = new Intent(this, StudentDetailAct.class);
        intent2.putExtra("student", displayStudents.get(position));
        intent2.putExtra("tag", tag);
        startActivity(intent2);
    }

    // 关闭滑动菜单
    private void onMenuClick(View v) {
        // A click on the menu itself closes it when it is open.
        if (slidingMenu.isOpen()) {
            slidingMenu.close();
        }
    }

    // 如果用户按下enter，隐藏软键盘。否则，输入文本编辑。
    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {
        // Enter hides the keyboard and returns true, consuming the key; any other key returns
        // false and is typed normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    // 按姓名排序
    private int compareByName(Student s1, Student s2) {
        // At 1 the arguments are swapped, giving descending order; String.compareTo orders by
        // character codes.
        if (sortNameOrder == 1) {
            return s2.getStudent_name().compareTo(s1.getStudent_name());
        } else {
            return s1.getStudent_name().compareTo(s2.getStudent_name());
        }
    }

    // 按座位号排序
    private int compareBySeatNo(Student s1, Student s2) {
        // Seat numbers compare as numbers, so "9" comes before "10" when ascending, unlike the
        // string comparators.
        try {
            if (sortSeatOrder == 1) {
                return Long.compare(seatKey(s2.getSeat_no()), seatKey(s1.getSeat_no()));
            } else {
                return Long.compare(seatKey(s1.getSeat_no()), seatKey(s2.getSeat_no()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Empty or non-numeric seat numbers map to Long.MAX_VALUE, so they sort after all numbers when
     * ascending and before them when descending. Numbers outside int range land there too, because
     * parseInt is used.
     */
    private long seatKey(String seatNo) {
        try {
            return Integer.parseInt(seatNo);
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    // 按学号排序
    private int compareBySchoolNo(Student s1, Student s2) {
        // School numbers compare as strings, so "100" sorts before "99" when ascending.
        if (sortSchoolNoOrder == 1) {
            return s2.getSchool_no().compareTo(s1.getSchool_no());
        } else {
            return s1.getSchool_no().compareTo(s2.getSchool_no());
        }
    }

    // 按班级排序
    private int compareByClassName(Student s1, Student s2) {
        // Class names compare as strings; e.g. "高一(10)班" comes before "高一(2)班" when ascending
        // because '1' precedes '2'.
        if (sortClassOrder == 1) {
            return s2.getClass_name().compareTo(s1.getClass_name());
        } else {
            return s1.getClass_name().compareTo(s2.getClass_name());
        }
    }

    private void openAppSettings() {
        PermissionUtils.openAppSettings(SchoolRollAct.this);
    }

    /**
     * Image source for setHintText: each img src is a drawable resource id written as a decimal
     * string, parsed back here. Bounds are set to the intrinsic size so the text layout can place
     * the image.
     */
    private Drawable getDrawableById(String id) {
        int resId = Integer.parseInt(id);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * The img tags hold the numeric id of R.drawable.xzd_icon_06, which getDrawableById turns back
     * into the drawable.
     */
    private void setHintText() {
        hintText.setText(Html.fromHtml(
                "<br /><br />提示:<br /><br />• 可从屏幕右边向左滑动，或者选择<img src='" + R.drawable.xzd_icon_06 + "'>进行学籍    查询<br /><br />" +
                        "• 本系统可以查询班级学籍、个人学籍<br /><br />" +
                        "• 班级学籍通过<img src='" + R.drawable.xzd_icon_06 + "'>来查询  <br /><br />" +
                        "• 个人学籍通过“搜索栏”、“二维码”、<img src='" + R.drawable.xzd_icon_06 + "'>方  式均可查询",
                source -> getDrawableById(source)
                , null));
    }

    /**
     * Requests one page of students (limit 60, page pageIndex) for the comma-separated class ids,
     * applying the filters in screenings. Rows are appended to both lists, totalPages is updated,
     * and code 0 refreshes the views. Callers must clear the lists and reset pageIndex themselves
     * when a new query starts.
     */
    public void loadStudents(String class_ids) {
        JSONObject bodyParams = ApiRequests.buildCmdRequest("getStudentsList");
        // Collects the ids of health states whose flag is "0"; the trailing comma is cut below, so
        // "2,5," becomes "2,5", and with none the value is "".
        StringBuilder healthStates = new StringBuilder();
        for (int i = 0; i < screenings.get(2).getmList().size(); i++) {
            if (screenings.get(2).getmList().get(i).getIsSelect().equals("0")) {
                healthStates.append(screenings.get(2).getmList().get(i).getType_id()).append(",");
            }
        }
        JSONObject dataParams = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "health_state_ids", (healthStates.toString().length() > 0) ? healthStates.toString().substring(0, healthStates.toString().length() - 1) : "",
                "class_id", class_ids
        );
        try {
            // Group 0 sets is_live_at_school: both entries at "0" send "", only the first at "0"
            // sends "0", only the second sends "1", and with both at "1" the key is left out.
            if (screenings.get(0).getmList().get(0).getIsSelect().equals("0")
                    && screenings.get(0).getmList().get(1).getIsSelect().equals("0")) {
                dataParams.put("is_live_at_school", "");
            } else if (screenings.get(0).getmList().get(0).getIsSelect().equals("0")) {
                dataParams.put("is_live_at_school", "0");
            } else if (screenings.get(0).getmList().get(1).getIsSelect().equals("0")) {
                dataParams.put("is_live_at_school", "1");
            }

            // Group 1 sets sex the same way: both at "0" send "", only the first at "0" sends "男",
            // only the second sends "女", and both at "1" leave the key out.
            if (screenings.get(1).getmList().get(0).getIsSelect().equals("0")
                    && screenings.get(1).getmList().get(1).getIsSelect().equals("0")) {
                dataParams.put("sex", "");
            } else if (screenings.get(1).getmList().get(0).getIsSelect().equals("0")) {
                dataParams.put("sex", "男");
            } else if (screenings.get(1).getmList().get(1).getIsSelect().equals("0")) {
                dataParams.put("sex", "女");
            }
        } catch (Exception e) {
            // A missing group or entry throws here and is only logged, so the request still goes
            // out without those keys.
            e.printStackTrace();
        }

        // limit is sent as a string and pageIdx as a number.
        JSONObject pageData = new JSONObject();
        try {
            pageData.put("limit", "60");
            pageData.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addPage(
                ApiRequests.addCondition(bodyParams, dataParams), pageData));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addPage(
                        ApiRequests.addCondition(bodyParams, dataParams), pageData).toString(),
                        ApiRequests.currentDateTime(), requestBody)
                .enqueue(new Callback<String>()  {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A failed further page steps pageIndex back, so the next pull asks for the same page.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    // Rows are parsed by column name, so the column order in the reply does not
                    // matter.
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(rp);
                        String[][] tableContents = ApiRequests.parseTable(columnMap.size(), rp);
                        if (tableContents != null) {
                            for (int i = 0; i < tableContents.length; i++) {
                                Student student = new Student();
                                student.setGrade_id(ApiRequests.getCell(columnMap, tableContents, i, "grade_id"));
                                student.setClass_id(ApiRequests.getCell(columnMap, tableContents, i, "class_id"));
                                student.setSchool_year(ApiRequests.getCell(columnMap, tableContents, i, "school_year"));
                                student.setClass_name(ApiRequests.getCell(columnMap, tableContents, i, "class_name"));
                                student.setClass_no(ApiRequests.getCell(columnMap, tableContents, i, "class_no"));
                                student.setSeat_no(ApiRequests.getCell(columnMap, tableContents, i, "seat_no"));
                                student.setStudent_id(ApiRequests.getCell(columnMap, tableContents, i, "student_id"));
                                student.setSchool_no(ApiRequests.getCell(columnMap, tableContents, i, "school_no"));
                                student.setStudent_name(ApiRequests.getCell(columnMap, tableContents, i, "student_name"));
                                student.setUsed_name(ApiRequests.getCell(columnMap, tableContents, i, "used_name"));
                                student.setName_pinyin(ApiRequests.getCell(columnMap, tableContents, i, "name_pinyin"));
                                student.setSex(ApiRequests.getCell(columnMap, tableContents, i, "sex"));
                                student.setBirth_day(ApiRequests.getCell(columnMap, tableContents, i, "birth_day"));
                                student.setNation(ApiRequests.getCell(columnMap, tableContents, i, "nation"));
                                student.setIs_live_at_school(ApiRequests.getCell(columnMap, tableContents, i, "is_live_at_school"));
                                student.setBirth_place(ApiRequests.getCell(columnMap, tableContents, i, "birth_place"));
                                student.setDomicile_place(ApiRequests.getCell(columnMap, tableContents, i, "domicile_place"));
                                student.setIDCard(ApiRequests.getCell(columnMap, tableContents, i, "IDCard"));
                                student.setHome_addr(ApiRequests.getCell(columnMap, tableContents, i, "home_addr"));
                                student.setMailing_addr(ApiRequests.getCell(columnMap, tableContents, i, "mailing_addr"));
                                student.setPostcode(ApiRequests.getCell(columnMap, tableContents, i, "postcode"));
                                student.setEmail(ApiRequests.getCell(columnMap, tableContents, i, "email"));
                                student.setEnter_school_time(ApiRequests.getCell(columnMap, tableContents, i, "enter_school_time"));
                                student.setLibrary_card_no(ApiRequests.getCell(columnMap, tableContents, i, "library_card_no"));
                                student.setTwo_dimensional_code(ApiRequests.getCell(columnMap, tableContents, i, "two_dimensional_code"));
                                student.setBegin_date(ApiRequests.getCell(columnMap, tableContents, i, "begin_date"));
                                student.setEnd_date(ApiRequests.getCell(columnMap, tableContents, i, "end_date"));
                                student.setGuardian_mobile(ApiRequests.getCell(columnMap, tableContents, i, "guardian_mobile"));

                                // Rows go into both lists, so a page added while a local filter is
                                // active also shows rows the filter would exclude.
                                displayStudents.add(student);
                                allStudents.add(student);
                            }
                        }
                        // "total" is read as a page count; loadNextPage compares it with
                        // pageIndex.
                        totalPages = JsonUtil.optInt(rpObj, "total");
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } else {
                        // A rejected further page steps pageIndex back, as onFailure does.
                        if (pageIndex > 1) {
                            pageIndex -= 1;
                        }
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Resolves scanned text to a student in two steps: a search with key_word, then, if it finds a
     * record, loadStudentDetail with the first row's student_id, which opens the detail screen.
     */
    public void onQrCodeResult(String result) {
        JSONObject bodyParams = ApiRequests.buildDyRequest("getData", "student_inside");
        JSONObject dataParams = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", result
        );
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(bodyParams, dataParams));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(bodyParams, dataParams).toString(), ApiRequests.currentDateTime(), requestBody
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        JSONObject resultObj = JsonUtil.optJSONObject(rpObj, "results");
                        String record_count = JsonUtil.optString(resultObj, "record_count");
                        // record_count "0" means nothing matched, and a fixed error text is shown.
                        if (record_count.equals("0")) {
                            Message message = new Message();
                            message.what = 101;
                            message.obj = "无效的二维码";
                            messageHandler.sendMessage(message);
                        } else {
                            HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(rp);
                            String[][] tableContents = ApiRequests.parseTable(columnMap.size(), rp);
                            // Only the first matching row is used.
                            if(tableContents != null && tableContents.length > 0) {
                                String student_id = ApiRequests.getCell(columnMap, tableContents, 0, "student_id");
                                loadStudentDetail(student_id);
                            }
                        }
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    // 请求服务器搜索指定学生（根据 学号/姓名）
    public void searchStudents(String filterStr) {
        // Server search for "jw": sends every class in grades, ticked or not, and puts the query
        // into school_no or student_name. Replies go through the same row parsing and code 0 as
        // loadStudents.
        JSONObject bodyParams = ApiRequests.buildCmdRequest("getStudentsList");
        // e.g. classes 12 and 15 give "12,15,", and the trailing comma is cut below; with no
        // classes the value is "".
        StringBuilder classIDs = new StringBuilder();
        for (int i = 0; i < grades.size(); i++) {
            for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                classIDs.append(grades.get(i).getmTheClass().get(j).getClass_id()).append(",");
            }
        }
        JSONObject dataParams = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", TextUtils.isEmpty(classIDs.toString()) ? "" : classIDs.toString().substring(0, classIDs.toString().length() - 1)
        );
        try {
            // The whole query must consist of letters and digits to be sent as school_no; e.g.
            // "2021A1" goes as school_no and "张三" as student_name. An empty query also matches and
            // goes as school_no "".
            Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
            Matcher matcher = pattern.matcher(filterStr);
            if (matcher.matches()) {
                dataParams.put("school_no", filterStr);
            } else {
                dataParams.put("student_name", filterStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always paged from the pageIndex that filterStudents set to 1.
        JSONObject pageData = new JSONObject();
        try {
            pageData.put("limit", "60");
            pageData.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addPage(
                ApiRequests.addCondition(bodyParams, dataParams), pageData));

        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addPage(ApiRequests.addCondition(bodyParams, dataParams),
                        pageData).toString(), ApiRequests.currentDateTime(), requestBody
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 101;
                message.obj = t.getMessage();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String rp = response.body();
                    JSONObject rpObj = new JSONObject(rp);
                    if (JsonUtil.optString(rpObj, "code").equals("0")) {
                        HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(rp);
                        String[][] tableContents = ApiRequests.parseTable(columnMap.size(), rp);
                        if (tableContents != null) {
                            for (int i = 0; i < tableContents.length; i++) {
                                Student student = new Student();
                                student.setGrade_id(ApiRequests.getCell(columnMap, tableContents, i, "grade_id"));
                                student.setClass_id(ApiRequests.getCell(columnMap, tableContents, i, "class_id"));
                                student.setSchool_year(ApiRequests.getCell(columnMap, tableContents, i, "school_year"));
                                student.setClass_name(ApiRequests.getCell(columnMap, tableContents, i, "class_name"));
                                student.setClass_no(ApiRequests.getCell(columnMap, tableContents, i, "class_no"));
                                student.setSeat_no(ApiRequests.getCell(columnMap, tableContents, i, "seat_no"));
                                student.setStudent_id(ApiRequests.getCell(columnMap, tableContents, i, "student_id"));
                                student.setSchool_no(ApiRequests.getCell(columnMap, tableContents, i, "school_no"));
                                student.setStudent_name(ApiRequests.getCell(columnMap, tableContents, i, "student_name"));
                                student.setUsed_name(ApiRequests.getCell(columnMap, tableContents, i, "used_name"));
                                student.setName_pinyin(ApiRequests.getCell(columnMap, tableContents, i, "name_pinyin"));
                                student.setSex(ApiRequests.getCell(columnMap, tableContents, i, "sex"));
                                student.setBirth_day(ApiRequests.getCell(columnMap, tableContents, i, "birth_day"));
                                student.setNation(ApiRequests.getCell(columnMap, tableContents, i, "nation"));
                                student.setIs_live_at_school(ApiRequests.getCell(columnMap, tableContents, i, "is_live_at_school"));
                                student.setBirth_place(ApiRequests.getCell(columnMap, tableContents, i, "birth_place"));
                                student.setDomicile_place(ApiRequests.getCell(columnMap, tableContents, i, "domicile_place"));
                                student.setIDCard(ApiRequests.getCell(columnMap, tableContents, i, "IDCard"));
                                student.setHome_addr(ApiRequests.getCell(columnMap, tableContents, i, "home_addr"));
                                student.setMailing_addr(ApiRequests.getCell(columnMap, tableContents, i, "mailing_addr"));
                                student.setPostcode(ApiRequests.getCell(columnMap, tableContents, i, "postcode"));
                                student.setEmail(ApiRequests.getCell(columnMap, tableContents, i, "email"));
                                student.setEnter_school_time(ApiRequests.getCell(columnMap, tableContents, i, "enter_school_time"));
                                student.setLibrary_card_no(ApiRequests.getCell(columnMap, tableContents, i, "library_card_no"));
                                student.setTwo_dimensional_code(ApiRequests.getCell(columnMap, tableContents, i, "two_dimensional_code"));
                                student.setBegin_date(ApiRequests.getCell(columnMap, tableContents, i, "begin_date"));
                                student.setEnd_date(ApiRequests.getCell(columnMap, tableContents, i, "end_date"));
                                student.setGuardian_mobile(ApiRequests.getCell(columnMap, tableContents, i, "guardian_mobile"));

                                displayStudents.add(student);
                                allStudents.add(student);
                            }
                        }
                        totalPages = JsonUtil.optInt(rpObj, "total");
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message message = new Message();
                        message.what = 101;
                        message.obj = JsonUtil.optString(rpObj, "msg");
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Request code 306 is the one the scan button uses to start CaptureActivity; the scanned text
     * comes back in the "RESULT" extra, and a null intent does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 306:
                if (data != null) {
                    String result = data.getStringExtra("RESULT");
                    onQrCodeResult(result);
                }
                break;
        }
    }

    /**
     * A single listener for the title action, scan button, sort headers, view toggle, abnormal
     * button and the menu's reset and confirm buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBaseAction:
                slidingMenu.close();
                break;
            case R.id.scan_button:
                // Without camera permission a dialog offers the app settings page instead of
                // opening the scanner.
                if (PermissionUtils.hasCameraPermission()) {
                    Intent cameraIntent = new Intent(this, CaptureActivity.class).putExtra("name", "扫码");
                    startActivityForResult(cameraIntent, 306);
                } else {
                    final PermissionSettingsDialog dialog = new PermissionSettingsDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
                    dialog.show();
                    dialog.setFirstListener(() -> {
                        openAppSettings();
                    });
                    dialog.setSecondListener(() -> dialog.dismiss());
                }
                break;
            // Unticks every class and sets every filter entry back to "1"; nothing reloads until
            // confirm is pressed.
            case R.id.reset_text_view: //重置
                //班级和学生状态
                for (int i = 0; i < grades.size(); i++) {
                    for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                        grades.get(i).getmTheClass().get(j).setSelect(false);
                    }
                }
                gradeAdapter.notifyDataSetChanged();
                //筛选条件
                for (int i = 0; i < screenings.size(); i++) {
                    for (int j = 0; j < screenings.get(i).getmList().size(); j++) {
                        screenings.get(i).getmList().get(j).setIsSelect("1");
                    }
                }
                screeningAdapter.notifyDataSetInvalidated();
                break;
            // Needs at least one ticked class; both lists are emptied and paging restarts before
            // the new set loads.
            case R.id.confirm_text_view: //确定
                StringBuilder classIDs2 = new StringBuilder();
                for (int i = 0; i < grades.size(); i++) {
                    for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                        if (grades.get(i).getmTheClass().get(j).isSelect()) {
                            classIDs2.append(grades.get(i).getmTheClass().get(j).getClass_id()).append(",");
                        }
                    }
                }
                if (classIDs2.toString().length() > 0) {
                    displayStudents.clear();
                    allStudents.clear();
                    pageIndex = 1;
                    // Only the list adapter is notified here; the grid refreshes when code 0
                    // arrives.
                    studentListAdapter.notifyDataSetChanged();
                    loadStudents(classIDs2.toString().substring(0, classIDs2.toString().length() - 1));
                } else {
                    Toast.makeText(SchoolRollAct.this, "请选择班级!", Toast.LENGTH_LONG).show();
                }
                break;

            // Each sort header sorts displayStudents in place with its current flag, flips the
            // flag and sets its own arrow icon and highlight color, while the other three headers
            // get xzd_icon_12 and gray6. allStudents keeps load order.
            case R.id.sort_by_class_view:
                Collections.sort(displayStudents, (s1, s2) -> compareByClassName(s1, s2));
                // First tap: the flag is 1, so the rows were just sorted descending, the header
                // gets xzd_icon_11 and the flag becomes 0; the second tap sorts ascending, shows
                // xzd_icon_13 and sets it back to 1.
                if (sortClassOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_11);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortByClassView.setCompoundDrawables(null, null, drawable, null);
                    sortClassOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_13);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortByClassView.setCompoundDrawables(null, null, drawable, null);
                    sortClassOrder = 1;
                }
                sortByClassView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                // One drawable object with the same bounds is shared by the other three headers.
                Drawable drawable1 = getResources().getDrawable(R.drawable.xzd_icon_12);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                sortByNameView.setCompoundDrawables(null, null, drawable1, null);
                sortBySeatView.setCompoundDrawables(null, null, drawable1, null);
                sortBySchoolNoView.setCompoundDrawables(null, null, drawable1, null);

                sortByNameView.setTextColor(getResources().getColor(R.color.gray6));
                sortBySeatView.setTextColor(getResources().getColor(R.color.gray6));
                sortBySchoolNoView.setTextColor(getResources().getColor(R.color.gray6));
                // Both adapters are notified because they share the reordered list.
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            // Same steps as the class header, ordering by student name with sortNameOrder.
            case R.id.sort_by_name_view:
                Collections.sort(displayStudents, (s1, s2) -> compareByName(s1, s2));
                if (sortNameOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_11);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortByNameView.setCompoundDrawables(null, null, drawable, null);
                    sortNameOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_13);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortByNameView.setCompoundDrawables(null, null, drawable, null);
                    sortNameOrder = 1;
                }
                sortByNameView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                Drawable drawable2 = getResources().getDrawable(R.drawable.xzd_icon_12);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                sortByClassView.setCompoundDrawables(null, null, drawable2, null);
                sortBySeatView.setCompoundDrawables(null, null, drawable2, null);
                sortBySchoolNoView.setCompoundDrawables(null, null, drawable2, null);

                sortByClassView.setTextColor(getResources().getColor(R.color.gray6));
                sortBySeatView.setTextColor(getResources().getColor(R.color.gray6));
                sortBySchoolNoView.setTextColor(getResources().getColor(R.color.gray6));
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            // Same steps, ordering by seat number through seatKey with sortSeatOrder.
            case R.id.sort_by_seat_view:
                Collections.sort(displayStudents, (s1, s2) -> compareBySeatNo(s1, s2));
                if (sortSeatOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_11);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortBySeatView.setCompoundDrawables(null, null, drawable, null);
                    sortSeatOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_13);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortBySeatView.setCompoundDrawables(null, null, drawable, null);
                    sortSeatOrder = 1;
                }
                sortBySeatView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                Drawable drawable3 = getResources().getDrawable(R.drawable.xzd_icon_12);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                sortByClassView.setCompoundDrawables(null, null, drawable3, null);
                sortByNameView.setCompoundDrawables(null, null, drawable3, null);
                sortBySchoolNoView.setCompoundDrawables(null, null, drawable3, null);

                sortByClassView.setTextColor(getResources().getColor(R.color.gray6));
                sortByNameView.setTextColor(getResources().getColor(R.color.gray6));
                sortBySchoolNoView.setTextColor(getResources().getColor(R.color.gray6));
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            // Same steps, ordering by school number as strings with sortSchoolNoOrder.
            case R.id.sort_by_school_no_view:
                Collections.sort(displayStudents, (s1, s2) -> compareBySchoolNo(s1, s2));
                if (sortSchoolNoOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_11);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortBySchoolNoView.setCompoundDrawables(null, null, drawable, null);
                    sortSchoolNoOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.xzd_icon_13);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortBySchoolNoView.setCompoundDrawables(null, null, drawable, null);
                    sortSchoolNoOrder = 1;
                }
                sortBySchoolNoView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                Drawable drawable4 = getResources().getDrawable(R.drawable.xzd_icon_12);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                sortByClassView.setCompoundDrawables(null, null, drawable4, null);
                sortByNameView.setCompoundDrawables(null, null, drawable4, null);
                sortBySeatView.setCompoundDrawables(null, null, drawable4, null);

                sortByClassView.setTextColor(getResources().getColor(R.color.gray6));
                sortByNameView.setTextColor(getResources().getColor(R.color.gray6));
                sortBySeatView.setTextColor(getResources().getColor(R.color.gray6));
                studentListAdapter.notifyDataSetChanged();
                studentGridAdapter.notifyDataSetChanged();
                break;
            // Hands the seat-exception rows, the free seats and max_seat to SeatNumAbnormalityAct;
            // both lists are ArrayLists, which are Serializable.
            case R.id.abnormal_button:
                Intent intent = new Intent(SchoolRollAct.this, SeatNumAbnormalityAct.class);
                intent.putExtra("data", (Serializable) exceptionalStudents);
                intent.putExtra("mListString", (Serializable) freeSeats);
                intent.putExtra("max_seat", maxSeat);
                startActivity(intent);
                break;
            // Switches between the swipe list and the grid; code 0 reads viewMode to keep the
            // inactive view hidden.
            case R.id.toggle_view_button:
                if (viewMode == 0) {
                    swipeLayout.setVisibility(View.GONE);
                    studentGridView.setVisibility(View.VISIBLE);
                    viewMode = 1;
                } else {
                    swipeLayout.setVisibility(View.VISIBLE);
                    studentGridView.setVisibility(View.GONE);
                    viewMode = 0;
                }
                break;
        }
    }

    /**
     * initViews and initSlidingMenu create the views and adapters that the handler and the
     * health-state reply use, so they run before initScreenings. The shared grade list is cleared
     * before getGradeData so the tree is built from a fresh request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_school_roll);
        tag = getIntent().getStringExtra("tag");
        initViews();
        initSlidingMenu();
        initScreenings();
        // With "jw" the hint shows until a class set is loaded; otherwise the list area shows at
        // once.
        if (tag.equals("jw")) {
            listContainer.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        }
        AllDataBean.getInstance().mGradeList.clear();
        AllDataBean.getInstance().getGradeData(messageHandler);

    }

    /**
     * For non-"jw" users whose class is already known, each return to this screen reloads page 1
     * of that class, and code 0 then refetches the seat exceptions. On the first resume classId is
     * still "", so only the abnormal button is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!tag.equals("jw") && !TextUtils.isEmpty(classId)) {
            displayStudents.clear();
            allStudents.clear();
            pageIndex = 1;
            loadStudents(classId);
        } else {
            abnormalButton.setVisibility(View.GONE);
        }
    }
}
