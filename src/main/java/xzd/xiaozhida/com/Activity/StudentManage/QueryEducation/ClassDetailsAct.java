/*
 * Shows one class's evaluation records for a chosen item and period, and lets the user sort them,
 * filter them, open one, or scan a student code. onCreate reads the class, detail id and time
 * range from the Intent and builds the views. loadDetails then posts a signed request whose reply
 * fills allDetails and shownDetails and tallies positive and negative points. Network callbacks
 * report back through handler: message 0 refreshes the list and count line, and message 1 shows an
 * error text. The header buttons re-sort shownDetails in place, the search box narrows it to
 * matching names, and a row tap or a successful scan opens StudentDetailsAct.
 */
package xzd.xiaozhida.com.Activity.StudentManage.QueryEducation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.ClassDetails;
import xzd.xiaozhida.com.bean.Education;

import app.adapter.StudentScoreAdapter;

/**
 * The activity is its own click listener: onClick switches on the clicked view's id to handle
 * back, scan and the three sort headers.
 */
public class ClassDetailsAct extends BaseActivity implements View.OnClickListener{

    /**
     * Detail item id from the Intent, sent together with the class id as a query condition in
     * loadDetails.
     */
    String detailId;
    /**
     * Class the records belong to; it supplies the title, the class_id condition and the class
     * name copied into each record.
     */
    Education education;
    /**
     * Every record from the reply, in reply order; filterByName rebuilds the shown list from it,
     * and its size is the count shown in the summary line.
     */
    List<ClassDetails> allDetails = new ArrayList<>();
    /**
     * List backing the adapter and the rows a tap resolves against; sorting and filtering change
     * it in place, so the adapter must be notified afterwards.
     */
    List<ClassDetails> shownDetails = new ArrayList<>();
    StudentScoreAdapter adapter;

    LoadingDialog loadingDialog;
    ListView listView;
    TextView nameSortView, dspSortView, scoreSortView;
    /**
     * Each value is the direction the next click on that header will sort with; the click sorts
     * first and then flips it, and the other headers' values are left unchanged.
     */
    int nameSortOrder = 0, dspSortOrder = 0, scoreSortOrder = 0; //排序方向 0-正序 1-倒序
    EditText searchEdit;
    ImageView scanButton;
    TextView countText;
    AlertDialog cameraPermissionDialog;

    /**
     * Running sums of points over loaded records: positive values go to positiveScore, while zero
     * and negative values go to negativeScore.
     */
    int positiveScore = 0;
    int negativeScore = 0;

    /**
     * Only the pair matching timeType is filled from the Intent; loadDetails sends either pair
     * under the same start_time and end_time keys.
     */
    String startTime, endTime, startWeek, endWeek;
    int timeType;  //时间类型 1-按周 2-按时间段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_score);

        // The education extra must be read before initViews, which uses its class name for the
        // title.
        education = (Education)getIntent().getSerializableExtra("education");
        detailId = getIntent().getStringExtra("detail_id");
        // Any value other than 1 or 2 leaves both time pairs null, so no time condition is sent.
        timeType = getIntent().getIntExtra("time_num", 0);
        if(timeType == 1) {
            startWeek = getIntent().getStringExtra("start_week");
            endWeek = getIntent().getStringExtra("end_week");
        }else if(timeType == 2) {
            startTime = getIntent().getStringExtra("start_time");
            endTime = getIntent().getStringExtra("end_time");
        }

        initViews();
        // The dialog is shown before the request starts and is closed by handler on either success
        // or error.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        loadDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_blue_backImg:
                finish();
                break;
            case R.id.header_blue_scanImg:
                // With permission the scanner opens at once; otherwise a dialog offers to request
                // it, and onRequestPermissionsResult opens the scanner if it is granted.
                if(PermissionUtils.hasCameraPermission()) {
                    // Request code 306 is the same value onActivityResult checks as 0x132.
                    startActivityForResult(new Intent(ClassDetailsAct.this, CaptureActivity.class)
                            .putExtra("name", "扫码"), 306);
                }else {
                    cameraPermissionDialog = new AlertDialog.Builder(ClassDetailsAct.this,
                            R.style.BaseDialogTheme).setTitle("权限不可用").setMessage("当前操作需要使用相机，请授权学园通使用相机权限！")
                            .setPositiveButton("授权", (dialog, which) -> onPermissionConfirm(dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> onPermissionCancel(dialog, which)).create();
                    cameraPermissionDialog.show();
                }
                break;
            case R.id.class_details_sort_name:
                // Sorting uses the current nameSortOrder before it is flipped below: starting from
                // 0, the first click sorts names ascending and sets 1, so the second click sorts
                // descending.
                Collections.sort(shownDetails, (o1, o2) -> compareByName(o1, o2));  //按姓名排序
                // The header just sorted gets an icon matching its new state and the other two get
                // the grayupdown icon; only the active header's text turns blue.
                if(nameSortOrder == 1){
                    Drawable grayubg = getResources().getDrawable(R.drawable.order);
                    grayubg.setBounds(0, 0, grayubg.getMinimumWidth(), grayubg.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, grayubg, null);
                    nameSortOrder = 0;
                }else{
                    Drawable order = getResources().getDrawable(R.drawable.upordown);
                    order.setBounds(0, 0, order.getMinimumWidth(), order.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, order, null);
                    nameSortOrder = 1;
                }
                Drawable updown = getResources().getDrawable(R.drawable.grayupdown);
                updown.setBounds(0, 0, updown.getMinimumWidth(), updown.getMinimumHeight());
                dspSortView.setCompoundDrawables(null, null, updown, null);
                scoreSortView.setCompoundDrawables(null, null, updown, null);
                nameSortView.setTextColor(getResources().getColor(R.color.blue));
                dspSortView.setTextColor(getResources().getColor(R.color.black));
                scoreSortView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            case R.id.class_details_sort_dsp:
                // Same toggle as the name header, applied to dspName and dspSortOrder.
                Collections.sort(shownDetails, (o1, o2) -> compareByDspName(o1, o2));
                if(dspSortOrder == 1){
                    Drawable grayubg = getResources().getDrawable(R.drawable.order);
                    grayubg.setBounds(0, 0, grayubg.getMinimumWidth(), grayubg.getMinimumHeight());
                    dspSortView.setCompoundDrawables(null, null, grayubg, null);
                    dspSortOrder = 0;
                }else{
                    Drawable order = getResources().getDrawable(R.drawable.upordown);
                    order.setBounds(0, 0, order.getMinimumWidth(), order.getMinimumHeight());
                    dspSortView.setCompoundDrawables(null, null, order, null);
                    dspSortOrder = 1;
                }
                Drawable updown2 = getResources().getDrawable(R.drawable.grayupdown);
                updown2.setBounds(0, 0, updown2.getMinimumWidth(), updown2.getMinimumHeight());
                nameSortView.setCompoundDrawables(null, null, updown2, null);
                scoreSortView.setCompoundDrawables(null, null, updown2, null);
                dspSortView.setTextColor(getResources().getColor(R.color.blue));
                nameSortView.setTextColor(getResources().getColor(R.color.black));
                scoreSortView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            case R.id.class_details_sort_score:
                // Same toggle for the point value; compareByScore parses the stored text as
                // integers.
                Collections.sort(shownDetails, (o1, o2) -> compareByScore(o1, o2));
                if(scoreSortOrder == 1){
                    Drawable grayubg = getResources().getDrawable(R.drawable.order);
                    grayubg.setBounds(0, 0, grayubg.getMinimumWidth(), grayubg.getMinimumHeight());
                    scoreSortView.setCompoundDrawables(null, null, grayubg, null);
                    scoreSortOrder = 0;
                }else{
                    Drawable order = getResources().getDrawable(R.drawable.upordown);
                    order.setBounds(0, 0, order.getMinimumWidth(), order.getMinimumHeight());
                    scoreSortView.setCompoundDrawables(null, null, order, null);
                    scoreSortOrder = 1;
                }
                Drawable updown3 = getResources().getDrawable(R.drawable.grayupdown);
                updown3.setBounds(0, 0, updown3.getMinimumWidth(), updown3.getMinimumHeight());
                dspSortView.setCompoundDrawables(null, null, updown3, null);
                nameSortView.setCompoundDrawables(null, null, updown3, null);
                scoreSortView.setTextColor(getResources().getColor(R.color.blue));
                nameSortView.setTextColor(getResources().getColor(R.color.black));
                dspSortView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * String.compareTo orders by character code values, not by any locale collation, so names sort
     * by code point rather than by pronunciation.
     */
    private int compareByName(ClassDetails o1, ClassDetails o2){
        if(nameSortOrder == 1){
            return o2.getStudent_name().compareTo(o1.getStudent_name());
        }else {
            return o1.getStudent_name().compareTo(o2.getStudent_name());
        }
    }

    private int compareByDspName(ClassDetails o1, ClassDetails o2){
        if(dspSortOrder == 1){
            return o2.getDspName().compareTo(o1.getDspName());
        }else {
            return o1.getDspName().compareTo(o2.getDspName());
        }
    }

    /**
     * Points are stored as text and parsed on every comparison, so a value that is not an integer
     * throws NumberFormatException out of Collections.sort. Example with order 1: o1 = -3, o2 = 5
     * gives 5 - (-3) = 8, which places 5 before -3 (descending).
     */
    private int compareByScore(ClassDetails o1, ClassDetails o2){
        if(scoreSortOrder == 1){
            return Integer.parseInt(o2.getJiajianfen()) - Integer.parseInt(o1.getJiajianfen());
        }else {
            return Integer.parseInt(o1.getJiajianfen()) - Integer.parseInt(o2.getJiajianfen());
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to that thread's looper and
     * its view updates run there. what 0 means loadDetails succeeded; what 1 carries an error text
     * in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    adapter.notifyDataSetChanged();
                    // Example: three records worth 3, -2 and 0 show a count of 3 and the points
                    // 3/-2.
                    countText.setText("考评人次  " + allDetails.size() + "  正向分/负向分  " + positiveScore + "/" + negativeScore);
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String errMsg = (String) msg.obj;
                    Toast.makeText(ClassDetailsAct.this, errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Wires the headers, scan button, search box and list; the adapter is built over shownDetails
     * itself, so later in-place changes appear after notifyDataSetChanged.
     */
    private void initViews() {
        setTitleText(education.getClass_name());
        nameSortView = findViewById(R.id.class_details_sort_name);
        nameSortView.setOnClickListener(this);
        dspSortView = findViewById(R.id.class_details_sort_dsp);
        dspSortView.setOnClickListener(this);
        scoreSortView = findViewById(R.id.class_details_sort_score);
        scoreSortView.setOnClickListener(this);
        scanButton = findViewById(R.id.header_blue_scanImg);
        scanButton.setOnClickListener(this);
        searchEdit = findViewById(R.id.student_score_name_edit);
        searchEdit.setOnEditorActionListener(
                (v, actionId, event) -> onEditorAction(v, actionId, event));
        searchEdit.setOnKeyListener(keyListener);

        listView = findViewById(R.id.student_score_listview);
        adapter = new StudentScoreAdapter(this, shownDetails);
        listView.setAdapter(adapter);

        countText = findViewById(R.id.score_detail_count_text);

        listView.setOnItemClickListener((parent, v, position, id) ->
                onItemClick(parent, v, position, id));
    }

    /**
     * Only the search action filters; any other editor action shows a prompt to enter a keyword.
     * Returning false lets the default editor handling continue.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            String condition = searchEdit.getText().toString();
            filterByName(condition);
        }else{
            Toast.makeText(this, "请输入搜索关键字!!!", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Case-sensitive substring match on the trimmed student name; an empty condition restores all
     * records. The result is in load order, so an earlier sort is not kept until a header is
     * clicked again.
     */
    private void filterByName(String condition) {
        shownDetails.clear();
        if(!TextUtils.isEmpty(condition)) {
            for (ClassDetails cd : allDetails) {
                if(cd.getStudent_name().trim().contains(condition)) {
                    shownDetails.add(cd);
                }
            }
        }else{
            shownDetails.addAll(allDetails);
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position indexes shownDetails, the list the adapter displays, so it matches the tapped row
     * after filtering or sorting.
     */
    private void onItemClick(AdapterView parent, View v, int position, long id) {
        Intent intent = new Intent(this, StudentDetailsAct.class);
        intent.putExtra("student", shownDetails.get(position));
        startActivity(intent);
    }

    /**
     * Consumes Enter key events on the search box and hides the keyboard when the input method is
     * active; other keys return false and reach the field normally.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> {
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            InputMethodManager inputMethodManager =
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()){
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    };

    /**
     * Request code 1 is the one onRequestPermissionsResult checks before opening the scanner.
     */
    private void onPermissionConfirm(DialogInterface dialog, int which) {
        cameraPermissionDialog.cancel();
        ActivityCompat.requestPermissions(ClassDetailsAct.this,
                new String[]{Manifest.permission.CAMERA}, 1);
    }

    private void onPermissionCancel(DialogInterface dialog, int which) {
        cameraPermissionDialog.cancel();
    }

    /**
     * Builds the get_class_dy_detail command with school year, term, class and detail id, adds the
     * time range and paging, and posts it with a signature over the same request text.
     */
    private void loadDetails(){
        JSONObject cmd = ApiRequests.buildCmdRequest("get_class_dy_detail");

        JSONObject condition =
                ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                        "school_term", application.getUserInfo().getCur_school_term(),
                        "class_id", education.getClass_id(), "detail_id", detailId);
        try {
            // Week numbers for type 1 and dates for type 2 share the start_time and end_time keys.
            if(timeType == 1) {
                condition.put("start_time", startWeek);
                condition.put("end_time", endWeek);
            }else if(timeType == 2){
                condition.put("start_time", startTime);
                condition.put("end_time", endTime);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        JSONObject page = new JSONObject();
        try {
            // Only page 1 with a limit of 60 is requested; no further page is fetched here.
            page.put("limit", "60");
            page.put("pageIdx", "1");
        }catch (Exception e){
            e.printStackTrace();
        }

        // strBody is the signed form; the plain request text and the current time are passed to
        // postSigned alongside it.
        String strBody = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmd, condition)
                , page));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(cmd, condition)
                , page).toString(), ApiRequests.currentDateTime(), strBody).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    // A missing or malformed body makes this constructor throw, and the catch
                    // below reports it as an error message.
                    JSONObject reply = new JSONObject(json);
                    String resultCode = JsonUtil.optString(reply, "code");
                    // A code other than 0 means the server refused the request; its msg text is
                    // shown instead.
                    if(resultCode.equals("0")) {
                        JSONArray data = JsonUtil.optJSONArray(reply, "results");
                        for(int i = 0; i < data.length(); i++) {
                            JSONObject one = data.getJSONObject(i);
                            ClassDetails cd = new ClassDetails();
                            cd.setStudent_name(JsonUtil.optString(one, "student_name"));
                            cd.setStudent_id(JsonUtil.optString(one, "student_id"));
                            cd.setXnxq(JsonUtil.optString(one, "xnxq"));
                            cd.setDspName(JsonUtil.optString(one,"dspName"));
                            cd.setJiajianfen(JsonUtil.optString(one, "jiajianfen"));
                            cd.setCrtdate(JsonUtil.optString(one, "crtdate"));
                            cd.setClass_name(education.getClass_name());

                            // Zero counts toward negativeScore; for example, records of 3, -2 and
                            // 0 end with positiveScore 3 and negativeScore -2.
                            if(Integer.parseInt(JsonUtil.optString(one, "jiajianfen")) > 0) {
                                positiveScore += Integer.parseInt(JsonUtil.optString(one, "jiajianfen"));
                            }else{
                                negativeScore += Integer.parseInt(JsonUtil.optString(one, "jiajianfen"));
                            }

                            allDetails.add(cd);
                            shownDetails.add(cd);
                        }
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(reply, "msg");
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    // Any parse or number error becomes message 1 carrying the exception text,
                    // which closes the dialog and shows a toast.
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
     * 根据扫码结果查询学生
     */
    public void searchStudent(String s) {
        // Sends the scanned text as key_word, scoped to the current school year and term, through
        // the student_inside getData command.
        JSONObject cmd = ApiRequests.buildDyRequest("getData", "student_inside");
        JSONObject condition = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(), "key_word", s);
        String strBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(), strBody).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject res = new JSONObject(json);
                    String resultCode = JsonUtil.optString(res, "code");
                    if (resultCode.equals("0")) {
                        JSONObject results = JsonUtil.optJSONObject(res, "results");
                        String rst = JsonUtil.optString(results, "record_count");
                        // A record_count of 0 means no student matched the code; an invalid-code
                        // error is reported and nothing else is done.
                        if(rst.equals("0")){
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "无效的二维码";
                            handler.sendMessage(message);
                            return;
                        }
                        // The reply is read as a column list plus rows; columns maps each column
                        // name to its index so getCell can read student_id from row 0. Only the
                        // first row is used, and the record passed on carries only student_id.
                        HashMap<String, Integer> columns = ApiRequests.parseColumnIndexMap(json);
                        String[][] table = ApiRequests.parseTable(columns.size(), json);
                        if(table != null && table.length > 0) {
                            ClassDetails stu = new ClassDetails();
                            stu.setStudent_id(ApiRequests.getCell(columns, table, 0, "student_id"));
                            Intent intent = new Intent(ClassDetailsAct.this, StudentDetailsAct.class);
                            intent.putExtra("student", stu);
                            startActivity(intent);
                        }
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(res, "msg");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果是扫描学生二维码
        if (requestCode == 0x132 && resultCode == 0x133) {
            // Runs only for the scan request (0x132 is 306) with the scanner's result code; the
            // scanned text is used as the search keyword.
            String studentId = data.getStringExtra("RESULT");
            searchStudent(studentId);
        }
    }

    //摄像头权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Below M the whole check is skipped and only the superclass call runs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The only request made is for the single CAMERA permission; an interrupted request
            // gives no result.
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
            }else{
                // Code 1 is the one sent from onPermissionConfirm; on grant the scanner opens with
                // the same request code as a direct tap.
                if(requestCode == 1){
                    startActivityForResult(new Intent(ClassDetailsAct.this, CaptureActivity.class)
                            .putExtra("name", "扫码"), 306);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
