/*
 * Shows one student's score records. onCreate reads a ClassDetails from the "student" extra, and
 * loadDetails fetches that student's records over a signed POST. The callback fills students and
 * the score totals, then posts a message that the handler turns into a list refresh and a stats
 * line, or into an error toast. Header clicks sort the records by term, class, name or score, each
 * column toggling its own order field, and the search box narrows the list into shownList.
 * Scanning a code returns through onActivityResult to searchStudent, which looks the code up and
 * opens a new instance of this same screen for the matching student id.
 */
package xzd.xiaozhida.com.Activity.StudentManage.QueryEducation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.adapter.ClassDetailAdapter;
import app.dialog.PermissionSettingsDialog;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.PhoneCaller;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SendSmsAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.SlideListView;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.ClassDetails;

public class StudentDetailsAct extends BaseActivity implements View.OnClickListener {
    ClassDetails student;
    /**
     * All records loaded for the student, in the order last sorted. openSms and dialPhone always
     * index this list, so the filtered adapter translates its row positions into it.
     */
    List<ClassDetails> students = new ArrayList<>();
    /**
     * The list the adapter currently shows. It starts as the same object as students and becomes a
     * separate filtered copy after the first search; the sort handlers detect this by reference
     * comparison so that both lists get sorted.
     */
    List<ClassDetails> shownList = students;
    SlideListView listView;
    TextView statsView;
    ClassDetailAdapter adapter;
    LoadingDialog loadingDialog;
    /**
     * Sum of scores above zero across the loaded records. Scores of zero or below go into
     * negativeTotal, which is therefore zero or negative. Neither total is reset, and loadDetails
     * runs only from onCreate, so they hold the totals of that single load.
     */
    int positiveTotal = 0;
    int negativeTotal = 0;
    TextView sortByTermView;
    TextView sortByClassView;
    TextView sortByNameView;
    TextView sortByScoreView;
    ImageView scanButton;
    EditText searchEdit;
    /**
     * Receives results from the network callbacks: what 1 carries an error text in obj, and what 0
     * means students and the totals are ready. Both cases dismiss the loading dialog only if it is
     * still showing, since searchStudent sends errors without having shown it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    String message = (String)msg.obj;
                    Toast.makeText(StudentDetailsAct.this,message,Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    adapter.notifyDataSetChanged();
                    // With scores 3, -2, 0 and 5, the line shows 4 records and 8/-2. It counts
                    // every loaded record, not only those a search left visible.
                    statsView.setText("考评人次  "+students.size()+"  正向分/负向分  "+positiveTotal+"/"+negativeTotal);
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_details);
        // The extra must be a ClassDetails holding a student id, because loadDetails dereferences
        // it at once. A scanned lookup supplies one that carries only the id.
        student = (ClassDetails)getIntent().getSerializableExtra("student");
        setTitleText("个人详情");
        loadingDialog = new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();
        // Views and the adapter are set up before the request starts, so the handler's refresh
        // always finds the adapter and the stats view in place.
        initViews();
        loadDetails();
    }

    private void loadDetails() {
        JSONObject api = ApiRequests.buildCmdRequest("get_stu_school_dy");
        JSONObject condition = ApiRequests.buildJsonPairs("student_id", student.getStudent_id());
        JSONObject page = new JSONObject();
        try {
            // Only page 1 with this limit is requested and no later page is ever fetched, so only
            // that first page of records is loaded.
            page.put("limit", "60");
            page.put("pageIdx", "1");
        }catch(Exception e){
            e.printStackTrace();
        }
        // The check value is built from the same assembled request that is posted as the body. Any
        // change to the condition or the page must be made in both calls.
        String check = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(api, condition), page));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(api, condition), page).toString(), ApiRequests.currentDateTime(), check);
        call.enqueue(new retrofit2.Callback<String>(){
            @Override
            public void onResponse(Call<String> call, Response<String> response){
                try{
                    String responseString = response.body();
                    JSONObject result = new JSONObject(responseString);

                    // Only a code of "0" counts as success; any other code shows the server's msg
                    // text through the handler.
                    if(JsonUtil.optString(result,"code").equals("0")){
                        JSONArray results = JsonUtil.optJSONArray(result, "results");
                        for(int i = 0; i < results.length(); i++) {
                            JSONObject resultObject = results.getJSONObject(i);
                            ClassDetails classDetails = new ClassDetails();
                            classDetails.setStudent_name(JsonUtil.optString(resultObject, "student_name"));
                            // Response keys differ from the setter names here: stuId fills the
                            // student id, xqxn fills the term field read by compareTerm, and score
                            // fills the value that compareScore parses.
                            classDetails.setStudent_id(JsonUtil.optString(resultObject, "stuId"));
                            classDetails.setXnxq(JsonUtil.optString(resultObject,"xqxn"));
                            classDetails.setDspName(JsonUtil.optString(resultObject,"dspName"));
                            classDetails.setJiajianfen(JsonUtil.optString(resultObject,"score"));
                            classDetails.setClass_name(JsonUtil.optString(resultObject,"class_name"));
                            classDetails.setMobile_number(JsonUtil.optString(resultObject,"mobile_number"));
                            classDetails.setCrtdate(JsonUtil.optString(resultObject, "crtdate"));
                            // Scores must be integer strings. A non-numeric one throws and jumps
                            // to the catch, which toasts the exception message; records added
                            // before it stay in the list, but no refresh message is sent. A score
                            // of 0 lands in negativeTotal and adds nothing.
                            if(Integer.parseInt(JsonUtil.optString(resultObject,"score"))>0)
                                positiveTotal += Integer.parseInt(JsonUtil.optString(resultObject,"score"));
                            else
                                negativeTotal += Integer.parseInt(JsonUtil.optString(resultObject,"score"));
                            students.add(classDetails);
                        }

                        // Posting through the handler keeps the adapter refresh and the dialog
                        // dismissal in handleMessage, after every record has been added.
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(result, "msg");
                        handler.sendMessage(message);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t){
                // Network failures take the same error path as bad responses and show the
                // throwable's message.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Passes the chosen record to SendSmsAct. pos must be an index into students, which the
     * filtered adapter's listener ensures. The record's student id is sent under the teacher_id
     * key, while teacher_name holds the logged-in user's name.
     */
    private void openSms(int pos){
        Intent intent = new Intent(this,SendSmsAct.class);
        intent.putExtra("type","dycgcx");
        intent.putExtra("teacher_id",students.get(pos).getStudent_id());
        intent.putExtra("teacher_name", application.getUserInfo().getName());
        intent.putExtra("student_name",students.get(pos).getStudent_name());
        intent.putExtra("dsp_name",students.get(pos).getDspName());
        intent.putExtra("record_time",students.get(pos).getCrtdate());
        intent.putExtra("score",students.get(pos).getJiajianfen());
        startActivity(intent);
    }

    /**
     * pos indexes students, as in openSms, and the call goes to that record's mobile number.
     */
    private void dialPhone(int pos) {
        PhoneCaller.callPhone(this,students.get(pos).getMobile_number());
    }

    /**
     * Only the search action filters; any other editor action shows a prompt to enter a keyword.
     * Returning false leaves the event to the default handling as well.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_SEARCH){
            //输入框 是否在搜索
            filterList(searchEdit.getText().toString());
        }else{
            Toast.makeText(this, "请输入搜索关键字!!!", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    private boolean hideKeyboardOnEnter(View v, int keyCode, KeyEvent event) {

        // Check if the Enter key is pressed
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Hide the keyboard
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }

        // Return false for other key events
        return false;
    }

    /**
     * Shared key listener that initViews attaches to searchEdit.
     */
    private View.OnKeyListener keyListener = (v, keyCode, event) -> hideKeyboardOnEnter(v, keyCode, event);

    /**
     * Reads termSortOrder before onClick toggles it: 0 sorts terms ascending and 1 descending.
     * Terms compare as strings, so the order is lexicographic; for example, "9" sorts after "10".
     */
    private int compareTerm(ClassDetails senior, ClassDetails junior) {
        if (termSortOrder == 1) { // 降序
            return junior.getXnxq().compareTo(senior.getXnxq());
        } else { // 升序（默认）
            return senior.getXnxq().compareTo(junior.getXnxq());
        }
    }

    /**
     * Same scheme as compareTerm, applied to class_name and classSortOrder.
     */
    private int compareClassName(ClassDetails s1, ClassDetails s2) {
        if (classSortOrder == 1) { // 降序
            return s2.getClass_name().compareTo(s1.getClass_name());
        } else { // 升序（默认）
            return s1.getClass_name().compareTo(s2.getClass_name());
        }
    }

    /**
     * Compares dspName, the same field the search box matches, not student_name. The direction
     * comes from nameSortOrder.
     */
    private int compareName(ClassDetails s1, ClassDetails s2) {
        if (nameSortOrder == 1) { // 降序
            return s2.getDspName().compareTo(s1.getDspName());
        } else { // 升序（默认）
            return s1.getDspName().compareTo(s2.getDspName());
        }
    }

    /**
     * Compares scores numerically by subtracting the parsed values. Ascending with "5" and "-2"
     * gives 5 - (-2) = 7, which places -2 first. A non-integer score makes parseInt throw out of
     * Collections.sort.
     */
    private int compareScore(ClassDetails s1, ClassDetails s2) {
        if (scoreSortOrder == 1) { // 降序
            return Integer.parseInt(s2.getJiajianfen()) - Integer.parseInt(s1.getJiajianfen());
        } else { // 升序（默认）
            return Integer.parseInt(s1.getJiajianfen()) - Integer.parseInt(s2.getJiajianfen());
        }
    }

    //进入系统应用设置
    private void openPermissionSettings(){
        PermissionUtils.openAppSettings(this);
    }

    /**
     * Builds a new list of the records whose trimmed dspName contains the text, matching
     * case-sensitively. Empty text copies every record, still into a new list, so shownList stops
     * being the same object as students.
     */
    private void filterList(String str) {
        List<ClassDetails> filterList = new ArrayList<>();
        if(!TextUtils.isEmpty(str)){
            filterList.clear();
            for (ClassDetails item : students) {
                if (item.getDspName().trim().contains(str)) {
                    filterList.add(item);
                }
            }
        }else{
            filterList.addAll(students);
        }

        // When nothing matches, the adapter and shownList are left unchanged, so the list keeps
        // showing its previous contents.
        if (filterList.size() != 0) {
            // A fresh adapter is bound to the filtered list, so its row positions no longer line
            // up with students.
            adapter= new ClassDetailAdapter(StudentDetailsAct.this,filterList);
            listView.setAdapter(adapter);
            // Row positions are mapped back through indexOf at click time, so openSms and
            // dialPhone still find the right record after students has been re-sorted.
            adapter.setEditListener(pos -> openSms(students.indexOf(filterList.get(pos))));
            adapter.setDetailListener(pos -> dialPhone(students.indexOf(filterList.get(pos))));
            shownList = filterList;
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Per-column sort directions: 0 means ascending and 1 descending. The compare methods read
     * them, and onClick flips each one after its sort; clicking one column leaves the other
     * columns' values as they were.
     */
    int classSortOrder = 0;
    int termSortOrder = 0;
    int nameSortOrder = 0;
    int scoreSortOrder = 0;


    private void initViews() {
        listView = findViewById(R.id.class_detail_list);
        // The first adapter shows students directly, so its listeners pass row positions straight
        // through.
        adapter= new ClassDetailAdapter(StudentDetailsAct.this,students);
        listView.setAdapter(adapter);
        adapter.setEditListener(pos -> openSms(pos));
        adapter.setDetailListener(pos -> dialPhone(pos));
        statsView = findViewById(R.id.content_stats);
        sortByTermView = findViewById(R.id.sort_by_term);
        sortByTermView.setOnClickListener(this);
        sortByClassView = findViewById(R.id.sort_by_class);
        sortByClassView.setOnClickListener(this);
        sortByNameView = findViewById(R.id.sort_by_name);
        sortByNameView.setOnClickListener(this);
        sortByScoreView = findViewById(R.id.sort_by_score);
        sortByScoreView.setOnClickListener(this);
        scanButton = findViewById(R.id.search_scan);
        scanButton.setOnClickListener(this);
        searchEdit = findViewById(R.id.search_edit);
        // Searching runs from the keyboard's search action, while the key listener separately
        // hides the keyboard on Enter.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
        searchEdit.setOnKeyListener(keyListener);
    }

    /**
     * Looks up a scanned code as a keyword within the current school year and term taken from the
     * user info. It then opens a new StudentDetailsAct for the first matching row's student id. No
     * loading dialog is shown for this request.
     */
    public void searchStudent(String studentId) {
        JSONObject api = ApiRequests.buildDyRequest("getData","student_inside");
        JSONObject condition = ApiRequests.buildJsonPairs("school_year",application.getUserInfo().getCur_school_year()
                ,"school_term",application.getUserInfo().getCur_school_term(),"key_word",studentId);
        String check = ApiRequests.buildSignedBody(ApiRequests.addCondition(api, condition));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(api, condition).toString(), ApiRequests.currentDateTime(), check);
        call.enqueue(new retrofit2.Callback<String>(){
            @Override
            public void onResponse(Call<String> call, Response<String> response){
                try{
                    String responseString = response.body();
                    JSONObject result = new JSONObject(responseString);

                    if(JsonUtil.optString(result,"code").equals("0")){
                        JSONObject resultObject = JsonUtil.optJSONObject(result, "results");
                        String recordCount = JsonUtil.optString(resultObject,"record_count");
                        // A record_count of "0" means the code matched nobody and shows the
                        // invalid-QR-code message; any other count goes on to parse the table.
                        if(!recordCount.equals("0")) {
                            HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(responseString);
                            //利用数据计算列数的方法去获取list值
                            String[][] valuesList = ApiRequests.parseTable(columnIndexMap.size(), responseString);
                            // An empty or missing table ends the lookup silently, with no message.
                            if (valuesList != null && valuesList.length > 0) {
                                // Only the student id is filled, which is all that loadDetails in
                                // the new screen reads from this object.
                                ClassDetails classDetails = new ClassDetails();
                                classDetails.setStudent_id(ApiRequests.getCell(columnIndexMap, valuesList, 0, "student_id"));
                                Intent intent = new Intent(StudentDetailsAct.this, StudentDetailsAct.class);
                                intent.putExtra("student",classDetails);
                                startActivity(intent);
                            }
                        }else{
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "无效的二维码";
                            handler.sendMessage(message);
                        }
                    }else{
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(result, "msg");
                        handler.sendMessage(message);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t){
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // 306 matches the request code used when onClick starts the scanner. resultCode is not
        // checked, so any non-null returned data leads to a lookup with its RESULT extra.
        if(requestCode == 306 && data != null){//扫码处理
            searchStudent(data.getStringExtra("RESULT"));
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.search_scan:
                // Without camera permission, a dialog offers to open the app settings or to
                // cancel.
                if(PermissionUtils.hasCameraPermission()){
                    Intent intent = new Intent(this, CaptureActivity.class);
                    intent.putExtra("autoEnlarged",true);
                    intent.putExtra("name","扫码");
                    startActivityForResult(intent,306);
                }else{
                    PermissionSettingsDialog dialog5 = new PermissionSettingsDialog(this,"提示","没相机权限，请到应用程序权限管理开启权限","去设置","取消");
                    dialog5.show();
                    dialog5.setFirstListener(()->openPermissionSettings());
                    dialog5.setSecondListener(()->dialog5.dismiss());
                }

                break;
            case R.id.sort_by_term:
                // Both lists are sorted so that the full set and the visible filtered copy agree.
                // Before any search they are the same object, and one sort is enough.
                Collections.sort(students, (info1, info2) -> compareTerm(info1, info2));
                if (shownList != students) Collections.sort(shownList, (info1, info2) -> compareTerm(info1, info2));
                // The sort above read the order before this flip. The first click sorts ascending
                // and shows ic_sort_up_blue, the next sorts descending and shows ic_sort_desc, and
                // the clicks keep alternating.
                if (termSortOrder == 1) {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_sort_desc);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    sortByTermView.setCompoundDrawables(null, null, icon, null);
                    termSortOrder = 0;
                } else {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_sort_up_blue);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    sortByTermView.setCompoundDrawables(null, null, icon, null);
                    termSortOrder = 1;
                }
                // The other three headers get the neutral icon and gray text, so only the clicked
                // column looks active. One Drawable instance is shared among them.
                Drawable icon = getResources().getDrawable(R.drawable.ic_sort_none);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                sortByClassView.setCompoundDrawables(null, null, icon, null);
                sortByScoreView.setCompoundDrawables(null, null, icon, null);
                sortByNameView.setCompoundDrawables(null, null, icon, null);

                sortByTermView.setTextColor(getResources().getColor(R.color.diy_blue));
                sortByClassView.setTextColor(getResources().getColor(R.color.gray37));
                sortByScoreView.setTextColor(getResources().getColor(R.color.gray37));
                sortByNameView.setTextColor(getResources().getColor(R.color.gray37));
                // adapter is whichever adapter is bound now (the filtered one after a search), so
                // the visible list refreshes.
                adapter.notifyDataSetChanged();
                break;
            case R.id.sort_by_class:
                // Same flow as the term case, using compareClassName and classSortOrder.
                Collections.sort(students, (info1, info2) -> compareClassName(info1, info2));
                if (shownList != students) Collections.sort(shownList, (info1, info2) -> compareClassName(info1, info2));
                if (classSortOrder == 1) {
                    Drawable icon1 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
                    sortByClassView.setCompoundDrawables(null, null, icon1, null);
                    classSortOrder = 0;
                } else {
                    Drawable icon1 = getResources().getDrawable(R.drawable.ic_sort_up_blue);
                    icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
                    sortByClassView.setCompoundDrawables(null, null, icon1, null);
                    classSortOrder = 1;
                }
                Drawable icon1 = getResources().getDrawable(R.drawable.ic_sort_none);
                icon1.setBounds(0, 0, icon1.getMinimumWidth(), icon1.getMinimumHeight());
                sortByTermView.setCompoundDrawables(null, null, icon1, null);
                sortByScoreView.setCompoundDrawables(null, null, icon1, null);
                sortByNameView.setCompoundDrawables(null, null, icon1, null);

                sortByClassView.setTextColor(getResources().getColor(R.color.diy_blue));
                sortByTermView.setTextColor(getResources().getColor(R.color.gray37));
                sortByScoreView.setTextColor(getResources().getColor(R.color.gray37));
                sortByNameView.setTextColor(getResources().getColor(R.color.gray37));
                adapter.notifyDataSetChanged();
                break;
            case R.id.sort_by_name:
                // Same flow as the term case, using compareName and nameSortOrder.
                Collections.sort(students, (info1, info2) -> compareName(info1, info2));
                if (shownList != students) Collections.sort(shownList, (info1, info2) -> compareName(info1, info2));
                if (nameSortOrder == 1) {
                    Drawable icon2 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    icon2.setBounds(0, 0, icon2.getMinimumWidth(), icon2.getMinimumHeight());
                    sortByNameView.setCompoundDrawables(null, null, icon2, null);
                    nameSortOrder = 0;
                } else {
                    Drawable icon2 = getResources().getDrawable(R.drawable.ic_sort_up_blue);
                    icon2.setBounds(0, 0, icon2.getMinimumWidth(), icon2.getMinimumHeight());
                    sortByNameView.setCompoundDrawables(null, null, icon2, null);
                    nameSortOrder = 1;
                }
                Drawable icon2 = getResources().getDrawable(R.drawable.ic_sort_none);
                icon2.setBounds(0, 0, icon2.getMinimumWidth(), icon2.getMinimumHeight());
                sortByTermView.setCompoundDrawables(null, null, icon2, null);
                sortByScoreView.setCompoundDrawables(null, null, icon2, null);
                sortByClassView.setCompoundDrawables(null, null, icon2, null);

                sortByNameView.setTextColor(getResources().getColor(R.color.diy_blue));
                sortByTermView.setTextColor(getResources().getColor(R.color.gray37));
                sortByScoreView.setTextColor(getResources().getColor(R.color.gray37));
                sortByClassView.setTextColor(getResources().getColor(R.color.gray37));
                adapter.notifyDataSetChanged();
                break;
            case R.id.sort_by_score:
                // Same flow as the term case, using compareScore and scoreSortOrder; a non-integer
                // score throws here.
                Collections.sort(students, (info1, info2) -> compareScore(info1, info2));
                if (shownList != students) Collections.sort(shownList, (info1, info2) -> compareScore(info1, info2));
                if (scoreSortOrder == 1) {
                    Drawable icon3 = getResources().getDrawable(R.drawable.ic_sort_desc);
                    icon3.setBounds(0, 0, icon3.getMinimumWidth(), icon3.getMinimumHeight());
                    sortByScoreView.setCompoundDrawables(null, null, icon3, null);
                    scoreSortOrder = 0;
                } else {
                    Drawable icon3 = getResources().getDrawable(R.drawable.ic_sort_up_blue);
                    icon3.setBounds(0, 0, icon3.getMinimumWidth(), icon3.getMinimumHeight());
                    sortByScoreView.setCompoundDrawables(null, null, icon3, null);
                    scoreSortOrder = 1;
                }
                Drawable icon3 = getResources().getDrawable(R.drawable.ic_sort_none);
                icon3.setBounds(0, 0, icon3.getMinimumWidth(), icon3.getMinimumHeight());
                sortByTermView.setCompoundDrawables(null, null, icon3, null);
                sortByNameView.setCompoundDrawables(null, null, icon3, null);
                sortByClassView.setCompoundDrawables(null, null, icon3, null);

                sortByScoreView.setTextColor(getResources().getColor(R.color.diy_blue));
                sortByTermView.setTextColor(getResources().getColor(R.color.gray37));
                sortByNameView.setTextColor(getResources().getColor(R.color.gray37));
                sortByClassView.setTextColor(getResources().getColor(R.color.gray37));
                adapter.notifyDataSetChanged();
                break;

        }
    }
}
