/*
 * Runs the moral-education appraisal screen. It shows grades and their classes in an expandable
 * tree, finds students by typed keyword or by scanned QR code, and opens
 * MoralEducationAppraisalRegistrationAct for the chosen student. Startup is a chain: onCreate
 * calls loadGrades, whose success posts message 0 so messageHandler runs loadUserClasses, and that
 * success posts message 2 to prune and expand the tree. Network callbacks touch the UI only
 * through messageHandler, and the message code picks the update. The grades list is shared by the
 * grade adapter, the class loader and the student search, which sends the loaded class ids as its
 * filter.
 */
package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import app.adapter.ModuleClassPickerAdapter;
import app.adapter.StudentRosterGridAdapter;
import app.adapter.StudentRosterListAdapter;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Student;

/**
 * Implements View.OnClickListener so the views registered in initViews all route their clicks
 * through the single onClick switch.
 */
public class MoralEducationAppraisalAct extends BaseActivity implements View.OnClickListener {
    /**
     * Created lazily by whichever loader runs first; messageHandler dismisses it at the top of
     * every message, since each message marks the end of a request.
     */
    LoadingDialog loadingDialog;
    LinearLayout noDataLayout;

    /**
     * Expandable tree of grades, each grade a group whose children are its classes.
     */
    private ExpandableListView gradeListView;
    private ModuleClassPickerAdapter gradeAdapter;
    /**
     * Filled by loadGrades, given classes by loadUserClasses and pruned in message 2; the adapter
     * wraps this same list, so those edits show after notifyDataSetChanged.
     */
    private final List<Grade> grades = new ArrayList<>();

    ImageView scanButton;
    TextView gradeFilterButton;
    TextView classFilterButton;
    TextView nameFilterButton;
    TextView numberFilterButton;
    ImageView searchIcon;
    EditText searchEdit;
    TextView clearButton;

    ListView studentListView;
    StudentRosterListAdapter studentListAdapter;
    GridView studentGridView;
    StudentRosterGridAdapter studentGridAdapter;
    /**
     * Gets the same Student objects as displayedStudents, appended in parallel by loadStudents and
     * cleared together with it in filterStudents.
     */
    List<Student> allStudents = new ArrayList<>();
    /**
     * Both the list adapter and the grid adapter wrap this one list, and the item-click handlers
     * index into it by position, so both views always show the same rows.
     */
    List<Student> displayedStudents = new ArrayList<>();
    /**
     * Holds the "total" field of the last successful student response, read with JsonUtil.optInt.
     */
    int totalStudents;
    /**
     * Sent as pageIdx in loadStudents; it starts at 1.
     */
    int pageIndex = 1;
    /**
     * Kept in a field so the positive and negative button handlers can cancel the dialog they
     * belong to.
     */
    AlertDialog permissionDialog;
    /**
     * The "tag" extra from the launching intent; loadUserClasses compares it with "bzrgjx" to
     * decide whether to filter classes.
     */
    String sourceTag;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            Toast toast;
            switch (msg.what) {
                case 0:
                    // Message 0 means grades have arrived; classes are fetched only now because
                    // they are attached to grades by id, so the grade list must already exist.
                    loadUserClasses();
                    break;
                case 2:
                    // drop grades that received no classes
                    for (int i = 0; i < grades.size(); i++) {
                        // Stepping i back after a removal rechecks the element that slid into slot
                        // i. Example: sizes [2,0,0,3] remove index 1 and then the new index 1,
                        // leaving [2,3].
                        if (grades.get(i).getmTheClass().size() == 0) {
                            grades.remove(i);
                            i--;
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    // Expands every remaining grade so its classes are visible without a tap; it
                    // runs after notifyDataSetChanged so the group count matches the pruned list.
                    for (int i = 0; i < grades.size(); i++) {
                        gradeListView.expandGroup(i);
                    }
                    break;
                // Message 101 comes from searchByQrCode failures and an empty lookup; it only
                // shows the text carried in msg.obj.
                case 101:
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) loadingDialog.show();
                    }
                    toast = Toast.makeText(MoralEducationAppraisalAct.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                // Message 102 comes from a failed student search; it brings back the grade tree
                // before showing the error text.
                case 102:
                    gradeListView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) loadingDialog.show();
                    }
                    toast = Toast.makeText(MoralEducationAppraisalAct.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                // Message 3 is a successful student search. Both adapters refresh from
                // displayedStudents. With results, the grade tree is hidden and noDataLayout
                // shown; with none, the tree stays and noDataLayout is hidden. The server's msg
                // text is toasted either way.
                case 3:
                    studentListAdapter.notifyDataSetChanged();
                    studentGridAdapter.notifyDataSetChanged();
                    if (displayedStudents.size() == 0) {
                        gradeListView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        gradeListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) loadingDialog.show();
                    }
                    toast = Toast.makeText(MoralEducationAppraisalAct.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                // Message 1 carries errors and empty results from loadGrades and loadUserClasses,
                // shown with the longer toast duration.
                case 1:
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) loadingDialog.show();
                    }
                    toast = Toast.makeText(MoralEducationAppraisalAct.this, (String) msg.obj, Toast.LENGTH_LONG);
                    toast.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        setTitleText("德育考核");
        // Read before any request starts because loadUserClasses reads sourceTag inside its
        // response handler.
        sourceTag = getIntent().getStringExtra("tag");
        // Views and adapters must exist before loadGrades, because its chain ends in message 2,
        // which calls gradeAdapter and gradeListView.
        initViews();
        loadGrades();
    }

    private void initViews() {
        noDataLayout = findViewById(R.id.no_data_layout);
        gradeListView = findViewById(R.id.grades);

        // The adapter gets the shared grades list plus a label string that is passed straight
        // through.
        gradeAdapter = new ModuleClassPickerAdapter(this, grades, "德育考核");
        gradeListView.setAdapter(gradeAdapter);
        // A null indicator removes the default expand arrow from the groups.
        gradeListView.setGroupIndicator(null);

        scanButton = findViewById(R.id.icon_scan);
        scanButton.setOnClickListener(this);
        gradeFilterButton = findViewById(R.id.grade_button);
        gradeFilterButton.setOnClickListener(this);
        classFilterButton = findViewById(R.id.class_button);
        classFilterButton.setOnClickListener(this);
        nameFilterButton = findViewById(R.id.reading_card_button);
        nameFilterButton.setOnClickListener(this);
        numberFilterButton = findViewById(R.id.face_button);
        numberFilterButton.setOnClickListener(this);

        searchIcon = findViewById(R.id.icon_search);
        searchIcon.setOnClickListener(this);
        studentListView = findViewById(R.id.lv_student_list);
        // Both adapters receive displayedStudents itself, not a copy made here, so adding to or
        // clearing that list is what they display after a notify.
        studentListAdapter = new StudentRosterListAdapter(this, displayedStudents);
        studentListView.setAdapter(studentListAdapter);
        studentGridView = findViewById(R.id.gv_student_list);
        studentGridAdapter = new StudentRosterGridAdapter(this, displayedStudents);
        studentGridView.setAdapter(studentGridAdapter);
        studentListView.setOnItemClickListener((parent, view, position, id) -> {
            // Opens the registration screen with the tapped Student as "studentModel" and the
            // fixed tag "xxdy"; the grid handler below does the same.
            Intent intent = new Intent(this, MoralEducationAppraisalRegistrationAct.class);
            intent.putExtra("studentModel", displayedStudents.get(position));
            intent.putExtra("tag", "xxdy");
            startActivity(intent);
        });
        studentGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, MoralEducationAppraisalRegistrationAct.class);
            intent.putExtra("studentModel", displayedStudents.get(position));
            intent.putExtra("tag", "xxdy");
            startActivity(intent);
        });
        searchEdit = findViewById(R.id.search_keyword);
        clearButton = findViewById(R.id.clear_button);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while there is text. When the field becomes empty
                // the grade tree comes back, but the student lists keep their last results until
                // the next search clears them.
                if (searchEdit.getText().toString().length() > 0)
                    clearButton.setVisibility(View.VISIBLE);
                else {
                    clearButton.setVisibility(View.GONE);
                    gradeListView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Setting the text to "" also fires onTextChanged above, which takes the empty branch and
        // restores the grade tree.
        clearButton.setOnClickListener(view -> {
            searchEdit.setText("");
            clearButton.setVisibility(View.GONE);
        });
        // The key listener only hides the soft keyboard on Enter; the search itself runs from the
        // editor action below.
        searchEdit.setOnKeyListener(keyListener);
        // The keyboard's search action sends the current text to filterStudents. Returning false
        // leaves the event to the default handling as well.
        searchEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                filterStudents(searchEdit.getText().toString());
            return false;
        });
    }

    private void loadUserClasses() {
        // Shared lazy creation with the other loaders; whichever runs first creates the dialog and
        // later calls reuse it.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, "加载中...");
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        // A get_user_class command filtered by the logged-in user and the current school year and
        // term.
        JSONObject nativeParam = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject stateParam = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year()
        );
        JSONObject dynamicParam = new JSONObject();
        try {
            // Only the first page of at most 100 classes is requested; no later page is fetched.
            dynamicParam.put("limit", "100");
            dynamicParam.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request object is assembled twice, once passed through buildSignedBody and once as
        // plain JSON text; both go to postSigned together with ApiRequests.currentDateTime().
        String encryptedData = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(nativeParam, stateParam), dynamicParam));
        String json = ApiRequests.addPage(ApiRequests.addCondition(nativeParam, stateParam), dynamicParam).toString();
        // enqueue returns at once; the outcome arrives in one of the callbacks below, which report
        // only by posting a message.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(json, ApiRequests.currentDateTime(), encryptedData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A body that cannot be parsed as JSON throws, and the catch block turns that
                    // into message 1 with the exception text.
                    String data = response.body();
                    JSONObject json = new JSONObject(data);
                    // A code of "0" is treated as success; any other code shows the server's msg
                    // field.
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        // parseColumnIndexMap maps column names to positions and parseTable gives
                        // the rows, so getCell can read a cell by row and column name.
                        HashMap<String, Integer> nativeMap = ApiRequests.parseColumnIndexMap(data);
                        String[][] dataArray = ApiRequests.parseTable(nativeMap.size(), data);
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length; i++) {
                                Classes cls = new Classes();
                                cls.setGrade_id(ApiRequests.getCell(nativeMap, dataArray, i, "grade_id"));
                                cls.setClass_id(ApiRequests.getCell(nativeMap, dataArray, i, "class_id"));
                                cls.setClass_name(ApiRequests.getCell(nativeMap, dataArray, i, "class_name"));
                                cls.setClass_no(ApiRequests.getCell(nativeMap, dataArray, i, "class_no"));
                                cls.setGrade_no(ApiRequests.getCell(nativeMap, dataArray, i, "grade_no"));
                                cls.setType(ApiRequests.getCell(nativeMap, dataArray, i, "type"));
                                cls.setGrade_type(ApiRequests.getCell(nativeMap, dataArray, i, "grade_type"));
                                cls.setShow_tag(ApiRequests.getCell(nativeMap, dataArray, i, "show_tag"));
                                // Defaults to true, so every class is kept unless the "bzrgjx"
                                // filter below rejects it.
                                boolean isClass = true;
                                // head teachers only see their own classes
                                if (sourceTag.equals("bzrgjx")) {
                                    boolean result = false;
                                    for (int j = 0; j < application.getUserInfo().getmClass().size(); j++) {
                                        // Linear search through the user's own classes by
                                        // class_id; the first match ends the loop.
                                        if (cls.getClass_id().equals(((Classes) application.getUserInfo().getmClass().get(j)).getClass_id())) {
                                            result = true;
                                            break;
                                        }
                                    }
                                    isClass = result;
                                }
                                if (isClass) {
                                    // A kept class is added to each grade whose grade_id equals
                                    // the class's grade_no. A class whose grade_no matches no
                                    // grade is dropped. Example: grade_no "7" goes to the grade
                                    // with grade_id "7".
                                    for (int j = 0; j < grades.size(); j++) {
                                        if (grades.get(j).getGrade_id().equals(cls.getGrade_no())) {
                                            grades.get(j).getmTheClass().add(cls);
                                        }
                                    }
                                }
                            }
                            Message msg = new Message();
                            // An empty table gives the no-data toast and skips message 2, so the
                            // tree is neither pruned nor expanded.
                            if (dataArray.length == 0) {
                                msg.what = 1;
                                msg.obj = "没有数据";
                            } else
                                msg.what = 2;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    private void loadGrades() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, "加载中...");
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        // Requests the "grade" table with getData and an empty condition object; the request is
        // built twice, as in loadUserClasses.
        String encryptedData = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, jsonObject));
        String json = ApiRequests.buildDefaultTableRequest("getData", "grade", null, jsonObject).toString();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(json, ApiRequests.currentDateTime(), encryptedData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    JSONObject json = new JSONObject(data);
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        HashMap<String, Integer> nativeMap = ApiRequests.parseColumnIndexMap(data);
                        String[][] dataArray = ApiRequests.parseTable(nativeMap.size(), data);
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length; i++) {
                                Grade grade = new Grade();
                                grade.setGrade_id(ApiRequests.getCell(nativeMap, dataArray, i, "grade_id"));
                                grade.setGrade_name(ApiRequests.getCell(nativeMap, dataArray, i, "grade_name"));
                                // Each grade starts with its own empty class list, which
                                // loadUserClasses appends to and message 2 checks for emptiness.
                                grade.setmTheClass(new ArrayList<>());
                                grades.add(grade);
                            }
                            Message msg = new Message();
                            if (dataArray.length == 0) {
                                msg.what = 1;
                                msg.obj = "没有数据";
                            } else
                                msg.what = 0;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns true for Enter, which consumes the key event and hides the soft keyboard if the
     * input method is active. Both key-down and key-up reach this branch since the action is not
     * checked. Any other key returns false so the field handles it normally.
     */
    private boolean onEnterKeyPressed(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive())
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            return true;
        } else
            return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_scan:
                // With camera permission already granted, the scanner opens straight away under
                // request code 306, which onActivityResult listens for.
                if (PermissionUtils.hasCameraPermission()) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("name", "德育考核");
                    startActivityForResult(intent, 306);
                } else {
                    // Without permission, a dialog explains why the camera is needed; its buttons
                    // either request the permission or just close.
                    permissionDialog = new AlertDialog.Builder(this, R.style.dialog_tran).setTitle("权限不可用")
                            .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                            .setPositiveButton("授权", (dialog, which) -> onCameraPermissionGranted(dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> onCameraPermissionDenied(dialog, which))
                            .create();
                    permissionDialog.show();
                }
                break;
        }
    }

    private void onCameraPermissionGranted(DialogInterface dialog, int which) {
        permissionDialog.cancel();
        // Request code 1 is the value onRequestPermissionsResult checks before opening the
        // scanner.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    private void onCameraPermissionDenied(DialogInterface dialog, int which) {
        permissionDialog.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results are handled only from Android M onward; on older versions
        // nothing is done here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty grantResults array, as for an interrupted request, counts as a failure just
            // like a denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
            } else {
                // A granted result opens the scanner only for request code 1, the code used by
                // onCameraPermissionGranted.
                if (requestCode == 1) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("name", "德育考核");
                    startActivityForResult(intent, 306);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A non-empty key empties both student lists and refreshes the adapters before loadStudents
     * starts. That matters because loadStudents appends rows, so old results would otherwise stay.
     * An empty key skips the request and only restores the grade tree.
     */
    private void filterStudents(String key) {
        if (key.length() > 0) {
            displayedStudents.clear();
            allStudents.clear();
            studentListAdapter.notifyDataSetChanged();
            studentGridAdapter.notifyDataSetChanged();
            loadStudents(key);
        } else {
            gradeListView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Java runs field initializers when the activity is constructed, so this listener exists
     * before onCreate calls initViews and attaches it.
     */
    private final View.OnKeyListener keyListener = this::onEnterKeyPressed;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 306, the scanner, returning result code 307 is handled; the scanned text is
        // read from the "RESULT" extra of the returned intent.
        switch (requestCode) {
            case 306:
                switch (resultCode) {
                    case 307:
                        searchByQrCode(data.getStringExtra("RESULT"));
                        break;
                }
                break;
        }
    }

    /**
     * Looks up one student by sending the scanned text as key_word in a student_inside query for
     * the current school year and term. Unlike the other loaders it shows no loading dialog, and
     * its errors go to message 101.
     */
    public void searchByQrCode(String code) {
        JSONObject nativeParam = ApiRequests.buildDyRequest("getData", "student_inside");
        JSONObject stateParam = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "key_word", code
        );
        String encryptedData = ApiRequests.buildSignedBody(ApiRequests.addCondition(nativeParam, stateParam));
        String json = ApiRequests.addCondition(nativeParam, stateParam).toString();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(json, ApiRequests.currentDateTime(), encryptedData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    JSONObject json = new JSONObject(data);
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        JSONObject record = JsonUtil.optJSONObject(json, "results");
                        // A record_count of "0" means the code matched no student, and the user
                        // sees the invalid-QR toast.
                        if (JsonUtil.optString(record, "record_count").equals("0")) {
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "无效的二维码";
                            messageHandler.sendMessage(msg);
                        } else {
                            HashMap<String, Integer> nativeMap = ApiRequests.parseColumnIndexMap(data);
                            String[][] dataArray = ApiRequests.parseTable(nativeMap.size(), data);
                            // Only the first row is used; a non-zero count with an empty table
                            // opens nothing and shows nothing.
                            if (dataArray != null && dataArray.length > 0) {
                                Student student = new Student();
                                student.setStudent_name(ApiRequests.getCell(nativeMap, dataArray, 0, "student_name"));
                                student.setStudent_id(ApiRequests.getCell(nativeMap, dataArray, 0, "student_id"));
                                // The Classes object carries only class_name, passed as
                                // "classModel" next to the Student, which has only name and id.
                                Classes cls = new Classes();
                                cls.setClass_name(ApiRequests.getCell(nativeMap, dataArray, 0, "class_name"));
                                Intent intent = new Intent();
                                intent.setClass(MoralEducationAppraisalAct.this, MoralEducationAppraisalRegistrationAct.class);
                                intent.putExtra("classModel", cls);
                                intent.putExtra("studentModel", student);
                                intent.putExtra("tag", "xxdy");
                                MoralEducationAppraisalAct.this.startActivity(intent);
                            }
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = JsonUtil.optString(json, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Searches the students of every class now in grades. A key made only of ASCII letters and
     * digits is sent as school_no; anything else is sent as student_name. Results are appended to
     * both lists and message 3 refreshes the views.
     */
    public void loadStudents(String key) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, "加载中...");
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        JSONObject nativeParam = ApiRequests.buildCmdRequest("getStudentsList");
        // Joins every loaded class id with commas and then drops the last comma. Example: ids 11
        // and 12 give "11,12," and then "11,12"; no classes give "".
        StringBuilder classId = new StringBuilder();
        for (int i = 0; i < grades.size(); i++) {
            for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                classId.append(grades.get(i).getmTheClass().get(j).getClass_id()).append(",");
            }
        }
        JSONObject stateParam = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", TextUtils.isEmpty(classId.toString()) ? "" : classId.substring(0, classId.toString().length() - 1)
        );
        // letters and digits only: search by school number, otherwise by name
        Pattern pattern = Pattern.compile("[0-9a-zA-Z]*");
        // Example: "2023A01" matches and becomes school_no; a name in Chinese characters, or one
        // mixing them with digits, fails the match and becomes student_name.
        if (pattern.matcher(key).matches()) {
            try {
                stateParam.put("school_no", key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                stateParam.put("student_name", key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject dynamicParam = new JSONObject();
        try {
            // Asks for up to 60 students from page pageIndex.
            dynamicParam.put("limit", "60");
            dynamicParam.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String encryptedData = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(nativeParam, stateParam), dynamicParam));
        String json = ApiRequests.addPage(ApiRequests.addCondition(nativeParam, stateParam), dynamicParam).toString();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(json, ApiRequests.currentDateTime(), encryptedData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 102;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String data = response.body();
                    JSONObject json = new JSONObject(data);
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        HashMap<String, Integer> nativeMap = ApiRequests.parseColumnIndexMap(data);
                        String[][] dataArray = ApiRequests.parseTable(nativeMap.size(), data);
                        if (dataArray != null) {
                            // Each row becomes a full Student appended to both lists; because rows
                            // are appended, a fresh search depends on filterStudents having
                            // cleared the lists first.
                            for (int i = 0; i < dataArray.length; i++) {
                                Student student = new Student();
                                student.setGrade_id(ApiRequests.getCell(nativeMap, dataArray, i, "grade_id"));
                                student.setClass_id(ApiRequests.getCell(nativeMap, dataArray, i, "class_id"));
                                student.setSchool_year(ApiRequests.getCell(nativeMap, dataArray, i, "school_year"));
                                student.setClass_name(ApiRequests.getCell(nativeMap, dataArray, i, "class_name"));
                                student.setClass_no(ApiRequests.getCell(nativeMap, dataArray, i, "class_no"));
                                student.setSeat_no(ApiRequests.getCell(nativeMap, dataArray, i, "seat_no"));
                                student.setStudent_id(ApiRequests.getCell(nativeMap, dataArray, i, "student_id"));
                                student.setSchool_no(ApiRequests.getCell(nativeMap, dataArray, i, "school_no"));
                                student.setStudent_name(ApiRequests.getCell(nativeMap, dataArray, i, "student_name"));
                                student.setUsed_name(ApiRequests.getCell(nativeMap, dataArray, i, "used_name"));
                                student.setName_pinyin(ApiRequests.getCell(nativeMap, dataArray, i, "name_pinyin"));
                                student.setSex(ApiRequests.getCell(nativeMap, dataArray, i, "sex"));
                                student.setBirth_day(ApiRequests.getCell(nativeMap, dataArray, i, "birth_day"));
                                student.setNation(ApiRequests.getCell(nativeMap, dataArray, i, "nation"));
                                student.setIs_live_at_school(ApiRequests.getCell(nativeMap, dataArray, i, "is_live_at_school"));
                                student.setBirth_place(ApiRequests.getCell(nativeMap, dataArray, i, "birth_place"));
                                student.setDomicile_place(ApiRequests.getCell(nativeMap, dataArray, i, "domicile_place"));
                                student.setIDCard(ApiRequests.getCell(nativeMap, dataArray, i, "IDCard"));
                                student.setHome_addr(ApiRequests.getCell(nativeMap, dataArray, i, "home_addr"));
                                student.setMailing_addr(ApiRequests.getCell(nativeMap, dataArray, i, "mailing_addr"));
                                student.setPostcode(ApiRequests.getCell(nativeMap, dataArray, i, "postcode"));
                                student.setEmail(ApiRequests.getCell(nativeMap, dataArray, i, "email"));
                                student.setEnter_school_time(ApiRequests.getCell(nativeMap, dataArray, i, "enter_school_time"));
                                student.setLibrary_card_no(ApiRequests.getCell(nativeMap, dataArray, i, "library_card_no"));
                                student.setTwo_dimensional_code(ApiRequests.getCell(nativeMap, dataArray, i, "two_dimensional_code"));
                                student.setBegin_date(ApiRequests.getCell(nativeMap, dataArray, i, "begin_date"));
                                student.setEnd_date(ApiRequests.getCell(nativeMap, dataArray, i, "end_date"));
                                student.setGuardian_mobile(ApiRequests.getCell(nativeMap, dataArray, i, "guardian_mobile"));
                                displayedStudents.add(student);
                                allStudents.add(student);
                            }
                        }
                        // optInt reads "total" from the top level of the response.
                        totalStudents = JsonUtil.optInt(json, "total");
                        Message msg = new Message();
                        // Even on success the server's msg text travels with message 3 and is
                        // shown as a toast.
                        msg.obj = JsonUtil.optString(json, "msg");
                        msg.what = 3;
                        messageHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        // A non-zero code, like a failed call or a parse error, ends in message
                        // 102, which brings the grade tree back and toasts the reason.
                        msg.what = 102;
                        msg.obj = JsonUtil.optString(json, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 102;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }
}
