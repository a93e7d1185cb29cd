/*
 * Lets a user look up the schools linked to an account name, pick one, then fetch that school's
 * service addresses and move on to the login screen. The school list comes either as a serialized
 * "school" extra (type "0") or from a signed "get_school_list" request whose reply arrives in
 * onApiSuccess. Tapping a school makes the adapter send message 2 to loadHandler, which posts
 * "get_api_url"; its reply goes through onSuccess and parseApiUrlResponse into saveUrlsAndLogin.
 * Both replies are column/row tables decoded into the shared columnIndexes map and table array,
 * which getValue then reads by column name.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.SchoolSelectAdapter;
import app.dialog.LoadingDialog;
import app.dialog.TimedPopup;
import app.http.NetworkRequests;
import app.http.ScalarApiClient;
import app.util.ApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.School;
import xzd.xiaozhida.com.bean.URL;

/**
 * Two callback styles are implemented: onApiSuccess/onApiFailure answer the school-list request,
 * while onSuccess/onError handle the address request, and onError is also called directly for
 * local failures.
 */
public class SeletSchoolActivity extends BaseActivity implements ApiClient.ResultCallback, View.OnClickListener, NetworkRequests.ResultCallback {

    private ListView schoolListView;
    private EditText searchEdit;
    private TextView clearIcon;

    /**
     * Shared by both request paths: onCreate creates it before the first list request, and onClick
     * and loadHandler create it only if it is still null, so each later request reuses one dialog.
     */
    LoadingDialog loadingDialog;
    LinearLayout emptyLayout;


    /**
     * userName holds the text sent as the USERNAME condition; type is the "type" extra that picks
     * intent loading ("0") or a network fetch.
     */
    String userName, type;

    private SchoolSelectAdapter adapter;
    /**
     * Backs the adapter; loadSchoolsFromIntent replaces this reference with the deserialized extra
     * instead of filling the list.
     */
    List<School> schools = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    private final Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Only what == 2 is handled; this is the message the adapter is given this handler to
            // send when a school is chosen.
            if (msg.what == 2) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(SeletSchoolActivity.this, "加载中...");
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                JSONObject request = ApiRequests.buildCmdRequest("get_api_url");
                // The school id comes from whatever school the application object holds at this
                // moment, so it must be set before message 2 arrives.
                JSONObject params = ApiRequests.buildJsonPairs("school_id", application.getSchool().getSchool_id());
                //获取学校专有接口
                NetworkRequests.postCenter("get_api_url", 1, SeletSchoolActivity.this, request, params);
            }
        }
    };
    /**
     * Attached to searchEdit in onCreate so pressing Enter hides the soft keyboard.
     */
    private final View.OnKeyListener keyListener = (v, keyCode, event) -> hideKeyboardOnEnter(v, keyCode, event);


    /**
     * Maps a column name to its position in each Data row; filled by both parsers and read through
     * columnIndex.
     */
    private HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();
    /**
     * Last decoded reply, one String[] per row and one cell per named column; starts empty so
     * getValue loops see zero rows before any reply.
     */
    public String[][] table = new String[0][];
    @Override
    public void onSuccess(int act, String result) {
        // The raw reply is cached under "get_api_url" plus the school id before parsing; if
        // parsing throws, the catch overwrites this entry with an empty string.
        PrefsHelper.put("get_api_url" + application.getSchool().getSchool_id(), result);
        parseApiUrlResponse(result);
    }
    /**
     * Decodes the table reply: Cols is an array of column descriptors whose element 3 is the
     * column name, and each Data row is an array read by position. For example, Cols
     * [[…,"school_url_id"],[…,"baseUrl"]] gives {school_url_id:0, baseUrl:1}, and a row ["7","h"]
     * becomes table[0] = {"7","h"}.
     */
    private void parseApiUrlResponse(String json) {
        try {
            columnIndexes.clear();
            JSONObject returnJb = new JSONObject(json);
            // Any code other than "0" skips decoding and reports the raw reply plus its "msg"
            // field through onError.
            if (returnJb.getString("code").equals("0")) {
                JSONObject resultJb = returnJb.getJSONObject("results");
                int rowcount = resultJb.getInt("record_count");
                if (rowcount != 0) {
                    JSONArray rowsArray1 = resultJb.getJSONArray("Data");
                    JSONArray colsArray1 = resultJb.getJSONArray("Cols");
                    for (int cols = 0; cols < colsArray1.length(); cols++) {
                        // If two descriptors share a name, the later position wins and the map,
                        // and so the table width, shrinks by one.
                        JSONArray obj = (JSONArray) colsArray1.opt(cols);
                        columnIndexes.put(obj.optString(3), cols);
                    }
                    // Width is the number of distinct names, not the length of Cols, so cells are
                    // copied only from positions 0 up to that count.
                    table = new String[rowcount][columnIndexes.size()];
                    for (int j = 0; j < rowcount; j++) {
                        JSONArray rowObj = (JSONArray) rowsArray1.opt(j);
                        for (int col = 0; col < columnIndexes.size(); col++) {
                            table[j][col] = rowObj.optString(col);
                        }
                    }
                } else {
                    // With record_count 0 the table becomes empty; saveUrlsAndLogin then sets no
                    // address but still resets the clients and opens login.
                    table = new String[0][];
                }
                // Reached only on code "0", so the login screen opens only after a reply that
                // decoded without an exception.
                saveUrlsAndLogin();
            } else {
                String message = "接口：get_api_url,result:" + json + "," + JsonUtil.optString(returnJb, "msg");
                onError(1, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the cached entry stops a reply that failed to parse from being kept under
            // this school's key; the message says "空" when the reply was an empty string.
            PrefsHelper.put("get_api_url" + application.getSchool().getSchool_id(), "");
            String message = json.isEmpty()?"接口：get_api_url,返回值:空" :"接口：get_api_url,返回值:" + json + "错误信息:" + e.getMessage() ;
            onError(1, message);
        }
    }
    @Override
    public void onApiFailure(int act, String error) {
        // Relies on the dialog already existing, which holds because both places that send this
        // request create it first.
        if (act == 1) {
            loadingDialog.dismiss();
            Toast.makeText(this, "网络异常,请求失败！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onApiSuccess(int act, String result) {

        if (act == 1) {
            try {
                JSONObject returnJb = new JSONObject(result);

                // Decodes the same table layout as parseApiUrlResponse into table and
                // columnIndexes, then turns each row into a School.
                if (returnJb.getString("code").equals("0")) {
                    // The list is emptied first so a repeated search does not append to earlier
                    // results.
                    if (schools != null)
                        schools.clear();
                    else schools = new ArrayList<>();

                    JSONObject resultJb = returnJb.getJSONObject("results");
                    int rowcount = resultJb.getInt("record_count");
                    if (rowcount != 0) {
                        JSONArray rowsArray1 = resultJb.getJSONArray("Data");
                        JSONArray colsArray1 = resultJb.getJSONArray("Cols");
                        for (int cols = 0; cols < colsArray1.length(); cols++) {
                            JSONArray obj = (JSONArray) colsArray1.opt(cols);
                            columnIndexes.put(obj.optString(3), cols);
                        }
                        table = new String[rowcount][columnIndexes.size()];
                        for (int j = 0; j < rowcount; j++) {
                            JSONArray rowObj = (JSONArray) rowsArray1.opt(j);
                            for (int col = 0; col < columnIndexes.size(); col++) {
                                table[j][col] = rowObj.optString(col);
                            }
                        }
                    } else {
                        table = new String[0][];
                    }
                } else {
                    onError(1, "接口：get_school_list,result:" + result + "," + JsonUtil.optString(returnJb, "msg"));
                    return;
                }
                // Fields are read by column name, so a column missing from Cols yields a null
                // field via getValue.
                for (int i = 0; i < table.length; i++) {
                    School school = new School();
                    school.setSchool_id(getValue(i, "school_id"));
                    school.setSchool_name(getValue(i, "school_name"));
                    school.setUser_type_id(getValue(i, "user_type_id"));
                    school.setSchool_type(getValue(i, "school_type"));
                    school.setWelcom_logo(getValue(i, "welcom_logo"));
                    school.setAbout_logo(getValue(i, "about_logo"));
                    school.setCopy_right(getValue(i, "copy_right"));
                    school.setAbout_content(getValue(i, "about_content"));
                    // Only rows whose user_type_id is "2" or "0" are offered; all others are
                    // dropped.
                    if (school.getUser_type_id().equals("2") || school.getUser_type_id().equals("0"))
                        schools.add(school);
                }
                // When nothing passes the filter, the empty view replaces the list and the dialog
                // is closed here, because showSchoolList will not run.
                if (schools.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    schoolListView.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                    return;
                }
                // The list is shown 800 ms later; showSchoolList is also what dismisses the
                // loading dialog on this path.
                new Handler().postDelayed(() -> showSchoolList(), 800);
            } catch (Exception e) {
                e.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onError(int act, String error) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The popup is shown only when isActivityRunning finds this activity at the base of a
        // running task.
        if (isActivityRunning()) {
            new TimedPopup(this).showMessage(error);
        }
      }
    /**
     * Leaving this screen always goes to LoginAct and finishes this activity rather than returning
     * to whatever was below it.
     */
    @Override
    public void exitActivity() {
        Intent intent = new Intent(SeletSchoolActivity.this, LoginAct.class);
        startActivity(intent);
        finish();
    }
    /**
     * Resolves this activity's component and reports true if it is the base activity of any of up
     * to 10 running tasks; if the component does not resolve, the result is false.
     */
    private boolean isActivityRunning() {

        Intent notificationIntent = new Intent(this, SeletSchoolActivity.class);
        ComponentName cn = notificationIntent.resolveActivity(getPackageManager());

        if (cn != null) {
            final int maxNum = 10;
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(maxNum);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (info.baseActivity.equals(cn)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns true for every Enter event, so the key is consumed and never reaches the EditText;
     * other keys return false and are handled normally.
     */
    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (im.isActive()) {
                im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    private void clearSearch(View view) {
        searchEdit.setText("");
        clearIcon.setVisibility(View.GONE);
    }

    /**
     * Runs after the 800 ms delay; it builds a new adapter over the current schools list and swaps
     * the empty view for the list.
     */
    private void showSchoolList() {
        loadingDialog.dismiss();
        // The adapter receives loadHandler, which is how a tap on a row reaches the get_api_url
        // request.
        adapter = new SchoolSelectAdapter(this, schools,loadHandler);
        schoolListView.setAdapter(adapter);
        emptyLayout.setVisibility(View.GONE);
        schoolListView.setVisibility(View.VISIBLE);
    }
    /**
     * Used when type is "0": the list arrives ready-made in the "school" extra, so no request and
     * no loading dialog are involved.
     */
    private void loadSchoolsFromIntent() {
        schools.clear();
        schools = (List<School>) getIntent().getSerializableExtra("school");
        adapter = new SchoolSelectAdapter(this, schools,loadHandler);
        schoolListView.setAdapter(adapter);
    }
    /**
     * Builds a URL object from each decoded row and stores it on the application, then clears the
     * cached clients, saves the typed account under "XZD_USER" plus the school id, and opens
     * login.
     */
    private void saveUrlsAndLogin() {
        if (table != null) {
            // Each row calls application.setUrl, so with several rows the last row's addresses are
            // the ones kept.
            for (int i = 0; i < table.length; i++) {
                URL one = new URL();
                one.setSchool_url_id(getValue(i, "school_url_id"));
                one.setSchool_id(getValue(i, "school_id"));
                one.setRemark(getValue(i, "remark"));
                one.setBaseUrl(getValue(i, "baseUrl"));
                one.setPicHead(getValue(i, "picHead"));
                one.setPicsUrl(getValue(i, "picsUrl"));
                one.setPicsQryUrl(getValue(i, "picsQryUrl"));
                one.setLoginUrl(getValue(i, "loginUrl"));
                one.setDaiBanGongWenUrl(getValue(i, "daiBanGongWenUrl"));
                one.setGonggaotongzhiUrl(getValue(i, "gonggaotongzhiUrl"));
                one.setApiUrl(getValue(i, "apiUrl"));
                one.setStuPicsUrl(getValue(i, "stuPicsUrl"));
                one.setChartPicsUrl(getValue(i, "chartPicsUrl"));
                one.setWebEvaluateUrl(getValue(i, "webEvaluateUrl"));
                one.setPaiKiUrl(getValue(i, "paiKiUrl"));
                one.setKaoPingQueryUrl(getValue(i, "kaoPingQueryUrl"));
                one.setAttendQueryUrl(getValue(i, "attendQueryUrl"));
                one.setQingJiaPiJiaUrl(getValue(i, "qingJiaPiJiaUrl"));
                one.setSchoolCalenda(getValue(i, "schoolCalenda"));
                one.setSmsUrl(getValue(i, "smsUrl"));
                one.setUpdateServerUrl(getValue(i, "updateServerUrl"));
                one.setFavourUrl(getValue(i, "favourUrl"));
                one.setPicKaoDscUrl(getValue(i, "picKaoDscUrl"));
                one.setFamschinterUrl(getValue(i, "famschinterUrl"));
                one.setOaUrl(getValue(i, "oaUrl"));
                one.setScoreUrl(getValue(i, "scoreUrl"));
                one.setAttachmentUrl(getValue(i, "attachmentUrl"));
                application.setUrl(one);
            }
            // 清空缓存的网络客户端，使其按新地址重建
            ScalarApiClient.instance = null;
            app.http.ApiClient.instance = null;
            // The saved account name is keyed by school id, so each school keeps its own last-used
            // name.
            PrefsHelper.put("XZD_USER" +application.getSchool().getSchool_id(), searchEdit.getText().toString());
            Intent intent = new Intent(SeletSchoolActivity.this, LoginAct.class);
            startActivity(intent);
            finish();
        } else {
            onError(1,"学校网络请求地址获取失败！");
        }
    }
    @Override
    public void onClick(View v) {
        // Sends the same signed get_school_list request as onCreate, using the current text of
        // searchEdit as USERNAME.
        if (v.getId() == R.id.doChange) {
            userName = searchEdit.getText().toString();
            if (userName.length() == 0 && userName.equals("")) {
                Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
            } else {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, "数据加载中...");
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                JSONObject dyRequest = ApiRequests.buildCmdRequest("get_school_list");
                JSONObject condition = ApiRequests.buildJsonPairs("USERNAME", userName);
                // Replies come back as act 1 in onApiSuccess or onApiFailure.
                ApiClient.requestAsync("get_school_list", 1, this,
                        ApiRequests.buildSignedBodyWithTime(ApiRequests.addCondition(dyRequest, condition)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        setTitleText("选择学校");
        initViews();
        searchEdit.setText(getIntent().getStringExtra("user"));
        userName = searchEdit.getText().toString();
        type = getIntent().getStringExtra("type");
        // A "type" extra is required here: equals is called on it directly, and any value other
        // than "0" falls through to the network fetch.
        if (type.equals("0")) {
            loadSchoolsFromIntent();
        } else if (userName.length() != 0 || !userName.equals("")) {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
            JSONObject dyRequest = ApiRequests.buildCmdRequest("get_school_list");
            JSONObject condition = ApiRequests.buildJsonPairs("USERNAME", userName);

            ApiClient.requestAsync("get_school_list", 1, this,
                    ApiRequests.buildSignedBodyWithTime(ApiRequests.addCondition(dyRequest, condition)));
        }
        //输入框有内容时显示清除按钮
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {

                // Keeps the clear icon visible only while the box has text, including text set
                // programmatically in onCreate.
                if (searchEdit.getText().toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else clearIcon.setVisibility(View.GONE);
            }
        });
        searchEdit.setOnKeyListener(keyListener);
        clearIcon.setOnClickListener(this::clearSearch);
    }
    private void initViews() {
        emptyLayout = findViewById(R.id.empty_layout2);
        schoolListView = findViewById(R.id.school_list);
        searchEdit = findViewById(R.id.search_edit);
        clearIcon = findViewById(R.id.clear_icon);
        findViewById(R.id.doChange).setOnClickListener(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginAct and finishes this screen, and returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(SeletSchoolActivity.this, LoginAct.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Returns the column position for a name, or -1 when absent: a missing key makes get return
     * null, unboxing it throws, the catch swallows it and index keeps -1.
     */
    public int columnIndex(String col) {
        int index = -1;
        try {
            index = columnIndexes.get(col);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return index;
    }

    public String getValue(int row, String col) {
        return getCell(row, this.columnIndex(col));
    }

    /**
     * Returns null for column -1; row must be within table, as every caller loops only to
     * table.length.
     */
    public String getCell(int row, int col) {
        return col == -1 ? null : this.table[row][col];
    }
}
