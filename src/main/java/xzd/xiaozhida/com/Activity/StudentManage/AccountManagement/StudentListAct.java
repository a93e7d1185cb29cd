/*
 * Shows the student accounts of the signed-in teacher's class as a searchable, sortable list or
 * grid, and opens a detail screen for a tapped or scanned student. Start-up runs a chain of steps.
 * The class check (request 1) stores a class id, handler message 106 then fetches the account list
 * (request 2), and message 0 refilters and redraws. allStudents keeps the full fetched list, while
 * displayedStudents is the filtered, sorted list that both adapters share, so search, sort and
 * view switching all act on that one list. A scanned QR code goes to request 3, whose first result
 * opens the detail screen; server errors, parse failures and onError all become message 101 and a
 * toast.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AccountManagement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.NetworkRequests;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentAccountAdapter;
import app.adapter.StudentDetailAdapter;

/**
 * Acts as its own click listener for the scan button, the view switch and the four sort tabs, and
 * as the callback for all three network requests, which it tells apart by request id 1, 2 or 3.
 */
public class StudentListAct extends BaseFontAct implements View.OnClickListener, NetworkRequests.ResultCallback {

    EditText searchInput;
    TextView clearButton;
    ImageView scanButton;
    /**
     * Four column tabs; the one last used for sorting is highlighted and the other three are
     * greyed.
     */
    TextView  classSortTab;
    TextView  nameSortTab;
    TextView  seatSortTab;
    TextView  lockSortTab;
    /**
     * One shared icon shows the sort direction for whichever tab was clicked last.
     */
    ImageView sortOrderIcon;
    ImageView viewSwitchButton;

    SwipeToLoadLayout swipeLayout;
    ListView studentListView;
    StudentDetailAdapter listAdapter;
    /**
     * allStudents holds every account from the last list fetch in server order. displayedStudents
     * is the subset matching the search box, reordered by sorting, and is the list both adapters
     * are built on.
     */
    List<Student> allStudents = new ArrayList<>();
    List<Student> displayedStudents = new ArrayList<>();

    GridView studentGridView;
    StudentAccountAdapter gridAdapter;

    /**
     * Bound to the thread that creates the activity; network callbacks mostly post codes here. 106
     * starts the list fetch after the class check, 0 applies a fetched list, 101 shows the error
     * text passed as obj, and 103 hands this handler to AllDataBean to fetch class data.
     */
    @SuppressLint("HandlerLeak") Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    AllDataBean.getInstance().getClassData(application, handler);
                    break;
                case 106:
                    loadStudentsByClass(classId);
                    break;
                case 0:
                    // Refiltering keeps the current search text applied to freshly fetched data.
                    filterStudents(searchInput.getText().toString());
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();
                    // After a successful list load, pull-to-refresh is switched off.
                    swipeLayout.setRefreshEnabled(false);
                    break;
                case 101:
                    String obj = (String) msg.obj;
                    Toast.makeText(StudentListAct.this, "发生错误:" + obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * 0 shows the list inside swipeLayout and 1 shows the grid; toggled by the iv_listview button.
     */
    private int viewMode = 0;
    /**
     * Enter in the search box hides the keyboard and is consumed.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> onEnterHideKeyboard(v, keyCode, event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_list);
        initViews();
        // Starts the load chain; classId stays empty until request 1 succeeds.
        checkClassTeacher();
    }

    /**
     * Request id 1; its answer is handled in onSuccess case 1.
     */
    private void checkClassTeacher() {
        JSONObject url = ApiRequests.buildDyRequest(
                "check_class_teacher",
                "dy_jiaxiao_login");
        JSONObject params = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId());
        NetworkRequests.requestWithAutoLogin(
                "dy_jiaxiao_login", this, 1, this, true, url, params);
    }

    private void initViews() {
        setTitleText("账号管理");
        searchInput = findViewById(R.id.edt_search);
        clearButton = findViewById(R.id.imb_clear);
        // filterStudents null-checks the adapters, so it does no harm if the text changes before
        // they are created further down.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchInput.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Filters on every keystroke. The result drops any sort order, since
                // displayedStudents is rebuilt from allStudents in server order.
                filterStudents(searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(v -> onClearClick(v));
        searchInput.setOnKeyListener(keyListener);
        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
        scanButton = findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        LinearLayout sortTabs = findViewById(R.id.ll_student_list_collect);
        classSortTab = findViewById(R.id.tv_stu_col_classname);
        classSortTab.setOnClickListener(this);
        nameSortTab = findViewById(R.id.tv_stu_col_name);
        nameSortTab.setOnClickListener(this);
        seatSortTab = findViewById(R.id.tv_stu_col_seatno);
        seatSortTab.setOnClickListener(this);
        lockSortTab = findViewById(R.id.tv_stu_col_lock);
        lockSortTab.setOnClickListener(this);
        sortOrderIcon = findViewById(R.id.collect_select);
        viewSwitchButton = findViewById(R.id.iv_listview);
        viewSwitchButton.setOnClickListener(this);
        swipeLayout = findViewById(R.id.swipeToLoadLayout);
        studentListView = findViewById(R.id.student_list);
        // Both adapters receive the same displayedStudents list, so a change to it shows in
        // whichever view is visible once they are notified.
        listAdapter = new StudentDetailAdapter(this, displayedStudents);
        studentListView.setAdapter(listAdapter);
        swipeLayout.setOnRefreshListener(() -> refreshList());
        studentGridView = findViewById(R.id.grid_dataList);
        gridAdapter = new StudentAccountAdapter(this, displayedStudents);
        studentGridView.setAdapter(gridAdapter);
        studentListView.setOnItemClickListener((adapterView, view, i, l) -> onStudentItemClick(adapterView, view, i, l));
        studentGridView.setOnItemClickListener((adapterView, view, i, l) -> onGridItemClick(adapterView, view, i, l));
    }

    private void onClearClick(View view) {
        // Clearing the text also fires the watcher, which filters with an empty query and so
        // restores all students.
        searchInput.setText("");
        clearButton.setVisibility(View.GONE);
        filterStudents(searchInput.getText().toString());
    }

    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            filterStudents(searchInput.getText().toString());
        }
        // Returning false leaves the search action to default handling after filtering.
        return false;
    }

    private void refreshList() {
        // Reloads with the class id from request 1; before that arrives, the id is empty.
        loadStudentsByClass(classId);
    }

    private void onStudentItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(StudentListAct.this, StudentAccountDetailAct.class);
        // position indexes displayedStudents, which matches the adapter rows because both adapters
        // share that list.
        intent.putExtra("student", displayedStudents.get(position));
        startActivity(intent);
    }

    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(StudentListAct.this, StudentAccountDetailAct.class);
        intent.putExtra("student", displayedStudents.get(position));
        startActivity(intent);
    }

    private boolean onEnterHideKeyboard(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            // Consumes every Enter event, key down and key up, whether or not the keyboard was
            // showing.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_listview:
                // Only one of the two views is visible at a time; both stay bound to the same
                // data, so switching shows the same rows in the same order.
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
            case R.id.iv_scan:
                // 306 is the request code that onActivityResult checks for a scan result.
                if (PermissionUtils.hasCameraPermission()){
                    startActivityForResult(new Intent(this, CaptureActivity.class)
                            .putExtra("name","扫码"), 306);
                } else {
                    permissionDialog = new AlertDialog.Builder(this, R.style.Permission_Dialog)
                            .setTitle("权限不可用")
                            .setMessage("当前操作需要使用相机，请授权校智达使用相机权限！")
                            .setPositiveButton("授权", (dialog, which) -> onCameraPermissionRequest(dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> onPermissionDialogCancel(dialog, which))
                            .create();
                    permissionDialog.show();
                }
                break;
            case R.id.tv_stu_col_classname:
                // The comparator reads sortOrder before it is flipped below. Starting from 1, the
                // first click sorts descending and sets 0, and the next click sorts ascending and
                // sets 1. sortOrder is shared by all four tabs, so a new tab continues the
                // alternation rather than restarting it.
                Collections.sort(displayedStudents,
                        (o1, o2) -> compareByClassName(o1, o2));
                if (sortOrder == 1) {
                    sortOrderIcon.setBackgroundResource(R.mipmap.right_sanjiao);
                    sortOrder = 0;
                } else {
                    sortOrderIcon.setBackgroundResource(R.mipmap.sanjiao_down);
                    sortOrder = 1;
                }
                classSortTab.setTextColor(getResources().getColor(R.color.text_welcome));
                nameSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                seatSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                lockSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                // Both adapters are notified so the hidden view is already current when switched
                // to.
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_stu_col_name:
                Collections.sort(displayedStudents,
                        (o1, o2) -> compareByStudentName(o1, o2));
                if (sortOrder == 1) {
                    sortOrderIcon.setBackgroundResource(R.mipmap.right_sanjiao);
                    sortOrder = 0;
                } else {
                    sortOrderIcon.setBackgroundResource(R.mipmap.sanjiao_down);
                    sortOrder = 1;
                }
                nameSortTab.setTextColor(getResources().getColor(R.color.text_welcome));
                classSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                seatSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                lockSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_stu_col_seatno:
                Collections.sort(displayedStudents, (o1, o2) -> compareBySeatNo(o1, o2));
                if (sortOrder == 1) {
                    sortOrderIcon.setBackgroundResource(R.mipmap.right_sanjiao);
                    sortOrder = 0;
                } else {
                    sortOrderIcon.setBackgroundResource(R.mipmap.sanjiao_down);
                    sortOrder = 1;
                }
                seatSortTab.setTextColor(getResources().getColor(R.color.text_welcome));
                classSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                nameSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                lockSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_stu_col_lock:
                Collections.sort(displayedStudents, (o1, o2) -> compareByLockState(o1, o2));
                if (sortOrder == 1) {
                    sortOrderIcon.setBackgroundResource(R.mipmap.right_sanjiao);
                    sortOrder = 0;
                } else {
                    sortOrderIcon.setBackgroundResource(R.mipmap.sanjiao_down);
                    sortOrder = 1;
                }
                lockSortTab.setTextColor(getResources().getColor(R.color.text_welcome));
                classSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                nameSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                seatSortTab.setTextColor(getResources().getColor(R.color.gray_9BA0AB));
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void onCameraPermissionRequest(DialogInterface dialog, int which) {
        // Request code 1 here is a permission code matched in onRequestPermissionsResult, separate
        // from network request id 1.
        permissionDialog.cancel();
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
    }

    private void onPermissionDialogCancel(DialogInterface dialog, int which) {
        permissionDialog.cancel();
    }

    AlertDialog permissionDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any return with data is treated as a scan, and its RESULT
        // extra goes to request 3.
        if (requestCode == 306 && data!=null) {
            String result = data.getStringExtra("RESULT");
            loadAccountByQrcode(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1){
            // Below API level M this branch does nothing, so no scanner starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An empty grantResults means the request was interrupted, and it is treated the
                // same as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)// Permission Denied
                    Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
                else
                    startActivityForResult(new Intent(StudentListAct.this, CaptureActivity.class)
                            .putExtra("name","扫码"), 306);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Seat numbers compare as integers: ascending puts "3" before "12", where string order would
     * put "12" first. Students without a seat come after those with one. A pair where either
     * other value fails to parse compares as equal.
     */
    private int compareBySeatNo(Student o1, Student o2) {
        if (TextUtils.isEmpty(o1.getSeat_no()) || TextUtils.isEmpty(o2.getSeat_no())) {
            return Boolean.compare(TextUtils.isEmpty(o1.getSeat_no()), TextUtils.isEmpty(o2.getSeat_no()));
        }
        try {
            // sortOrder 1 means descending here, before onClick flips it; for example, seats 3 and
            // 12 give 12 - 3 = 9, putting 12 first.
            if (sortOrder == 1) {
                return Integer.parseInt(o2.getSeat_no()) - Integer.parseInt(o1.getSeat_no());
            } else {
                return Integer.parseInt(o1.getSeat_no())-Integer.parseInt(o2.getSeat_no());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares is_lock as strings: descending when sortOrder is 1, ascending when it is 0.
     */
    private int compareByLockState(Student o1, Student o2) {
        if (sortOrder == 1) {
            return o2.getIs_lock().compareTo(o1.getIs_lock());
        } else {
            return o1.getIs_lock().compareTo(o2.getIs_lock());
        }
    }

    /**
     * String.compareTo orders by UTF-16 code units, not by a locale-aware collation of class
     * names.
     */
    private int compareByClassName(Student o1, Student o2) {
        if (sortOrder == 1) {
            return o2.getClass_name().compareTo(o1.getClass_name());
        } else {
            return o1.getClass_name().compareTo(o2.getClass_name());
        }
    }

    /**
     * Same code-unit string order as the class comparator, applied to student names.
     */
    private int compareByStudentName(Student o1, Student o2) {
        if (sortOrder == 1) {
            return o2.getStudent_name().compareTo(o1.getStudent_name());
        } else {
            return o1.getStudent_name().compareTo(o2.getStudent_name());
        }
    }

    /**
     * An empty query copies all of allStudents. Otherwise it keeps students whose trimmed name or
     * trimmed school number contains the query. The query itself is not trimmed and matching is
     * case-sensitive; for example, "12" matches school number "2012003".
     */
    private void filterStudents(String name) {
        if (TextUtils.isEmpty(name)) {
            displayedStudents.clear();
            displayedStudents.addAll(allStudents);
        } else {
            displayedStudents.clear();
            for (Student student : allStudents) {
                String studentName = student.getStudent_name();
                String studentNO = student.getSchool_no();
                if (studentName.trim().contains(name) || studentNO.trim().contains(name)) {
                    displayedStudents.add(student);
                }
            }
        }
        // The adapters are given displayedStudents itself; callers such as message 0 also call
        // notifyDataSetChanged afterwards.
        if (listAdapter != null) {
            listAdapter.setStudents(displayedStudents);
        }
        if (gridAdapter != null) {
            gridAdapter.setStudents(displayedStudents);
        }
    }

    /**
     * Set from the last entry of request 1's results and empty until then, which onResume uses to
     * skip reloading.
     */
    private String classId = "";

    /**
     * Request id 2; the reply replaces both lists in onSuccess case 2.
     */
    public void loadStudentsByClass(String classId){
        JSONObject url = ApiRequests.buildCmdRequest("student_account_list");
        JSONObject params = ApiRequests.buildJsonPairs("class_id", classId);
        NetworkRequests.requestWithAutoLogin(
                "student_account_list", this, 2, this, true, url, params);
    }

    // get_student_account_by_qrcode
    public void loadAccountByQrcode(String qrcode){
        JSONObject url = ApiRequests.buildCmdRequest("get_student_account_by_qrcode");
        // The current school year and term come from the signed-in user's info and are sent along
        // with the scanned code.
        JSONObject params = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "qrcode", qrcode);
        NetworkRequests.requestWithAutoLogin(
                "get_student_account_by_qrcode", this, 3, this, true, url, params);
    }

    @Override
    public void onSuccess(int requestId, String rawResult) {
        // requestId is the id passed to requestWithAutoLogin: 1 for the class check, 2 for the
        // account list, 3 for the QR lookup. A code other than "0" posts the server's msg as
        // message 101; any exception posts its own message instead.
        switch (requestId) {
            case 1:
                try {
                    JSONObject js = new JSONObject(rawResult);
                    if (JsonUtil.optString(js, "code").equals("0")) {
                        JSONArray results = JsonUtil.optJSONArray(js, "results");
                        // Each entry overwrites classId, so with several classes the last one
                        // wins. With none, classId keeps its earlier value and 106 still loads
                        // that id.
                        for(int i=0;i<results.length();i++) {
                            JSONObject result = (JSONObject) results.get(i);
                            classId = result.getString("class_id");
                            // The class name is read and dropped, but getString throws if the key
                            // is missing, which turns the reply into an error toast.
                            result.getString("class_name");
                        }
                        Message msg = new Message();
                        msg.what = 106;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(js, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
                break;
            case 2:  // student_account_list
                try {
                    JSONObject js = new JSONObject(rawResult);
                    if (JsonUtil.optString(js, "code").equals("0")) {
                        // Both lists are cleared and refilled with the same Student objects.
                        // Message 0 then filters displayedStudents by the search box again.
                        displayedStudents.clear();
                        allStudents.clear();
                        JSONArray results = JsonUtil.optJSONArray(js, "results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject student = results.getJSONObject(i);
                            Student stu = new Student();
                            stu.setAccount_id(JsonUtil.optString(student, "account_id"));
                            stu.setClass_name(JsonUtil.optString(student, "class_name"));
                            stu.setFace_collect_state(JsonUtil.optString(student, "face_collect_state"));
                            stu.setGrade_id(JsonUtil.optString(student, "grade_id"));
                            stu.setGuardian_tel(JsonUtil.optString(student, "guardian_tel"));
                            stu.setIDCard(JsonUtil.optString(student, "IDCard"));
                            stu.setIs_lock(JsonUtil.optString(student, "is_lock"));
                            // The JSON key qrcode is stored through setTwo_dimensional_code.
                            stu.setTwo_dimensional_code(JsonUtil.optString(student, "qrcode"));
                            stu.setSchool_no(JsonUtil.optString(student, "school_no"));
                            stu.setSex(JsonUtil.optString(student, "sex"));
                            stu.setUser_id(JsonUtil.optString(student, "user_id"));
                            stu.setStudent_id(JsonUtil.optString(student, "student_id"));
                            stu.setStudent_name(JsonUtil.optString(student, "student_name"));
                            stu.setSeat_no(JsonUtil.optString(student, "seat_no"));
                            stu.setUser_fingerprint(JsonUtil.optString(student, "user_fingerprint"));
                            displayedStudents.add(stu);
                            allStudents.add(stu);
                        }
                        // Message 0 does the refilter and redraw on the handler's thread.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(js, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
                break;
            case 3:  // get_student_account_by_qrcode
                try {
                    JSONObject js = new JSONObject(rawResult);
                    if (JsonUtil.optString(js, "code").equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(js, "results");
                        // Only the first result is used; an empty array throws here and becomes an
                        // error toast.
                        JSONObject object1 = jsonArray.getJSONObject(0);
                        Student ss = new Student();
                        ss.setStudent_name(JsonUtil.optString(object1, "student_name"));
                        ss.setStudent_id(JsonUtil.optString(object1, "student_id"));
                        ss.setAccount_id(JsonUtil.optString(object1, "account_id"));
                        ss.setGrade_id(JsonUtil.optString(object1, "grade_id"));
                        ss.setClass_name(JsonUtil.optString(object1, "class_name"));
                        ss.setSchool_no(JsonUtil.optString(object1, "school_no"));
                        ss.setUser_id(JsonUtil.optString(object1, "user_id"));
                        ss.setIDCard(JsonUtil.optString(object1, "IDCard"));
                        ss.setSex(JsonUtil.optString(object1, "sex"));
                        ss.setSeat_no(JsonUtil.optString(object1, "seat_no"));
                        ss.setGuardian_tel(JsonUtil.optString(object1, "guardian_tel"));
                        ss.setTwo_dimensional_code(JsonUtil.optString(object1, "qrcode"));
                        ss.setIs_lock(JsonUtil.optString(object1, "is_lock"));
                        ss.setFace_collect_state(JsonUtil.optString(object1, "face_collect_state"));
                        ss.setUser_fingerprint(JsonUtil.optString(object1, "user_fingerprint"));
                        // The detail screen opens straight from the callback, without going
                        // through the handler.
                        Intent intent = new Intent(StudentListAct.this, StudentAccountDetailAct.class);
                        intent.putExtra("student", ss);
                        startActivity(intent);
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(js, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    @Override
    public void onError(int requestId, String message) {
        // Transport failures for any request id share the same error-toast path.
        Message msg = new Message();
        msg.what = 101;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Shared sort direction for all four tabs, flipped after each sort; 1 means the next sort is
     * descending.
     */
    int sortOrder = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, which runs before request 1 has set classId. Later resumes, for
        // example on return from the detail screen, fetch the list again.
        if (!TextUtils.isEmpty(classId)) {
            loadStudentsByClass(classId);
        }
    }
}
