/*
 * Shows a grouped, expandable list of dormitories for one chosen day and lets the user change that
 * day through a date picker bounded by the current school term. Each load sends a signed request
 * and fills shared fields: the dormitories list, or the term start and end dates. The callback
 * then posts a message code (0 to 3) to the handler. The handler does the UI work: it dismisses
 * the loading dialog, creates or refreshes the adapter, opens the picker or shows a toast.
 * onResume loads the list for selectedDate. The query button fetches the term dates once, then
 * opens the picker, and picking a date triggers a new load.
 */
package xzd.xiaozhida.com.Activity.StudentManage.DormitorySingled;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.DormitoryExpandableAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.Dormitory;

/**
 * 文件描述：住校生考勤界面
 */

public class DormitorySingledOutAct extends BaseActivity implements View.OnClickListener {
    LinearLayout queryButton;
    TextView dateText;
    ExpandableListView dormitoryList;
    /**
     * Both term bounds stay empty until loadSchoolTerm succeeds, and onClick uses that emptiness
     * to decide whether to fetch them before opening the picker.
     */
    String termStartDate = "";
    String termEndDate = "";
    /**
     * Empty only before the first onResume, which sets it to today; after that it keeps the last
     * picked day, so returning to the screen reloads that day rather than today.
     */
    String selectedDate = "";
    /**
     * One list object shared with the adapter: loadDormitories clears it and the response callback
     * appends to it, so the adapter sees new data without being rebuilt.
     */
    List<Dormitory> dormitories = new ArrayList<>();
    LoadingDialog loadingDialog;
    /**
     * Built once, on the first list response; later responses only pass it the new selectedDate
     * through setSelectTime.
     */
    DormitoryExpandableAdapter adapter;
    DateTimePickerDialog datePicker;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://请求学期成功之后调用
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Drops any cached picker so showDatePicker builds a fresh one from the newly
                    // loaded term bounds.
                    datePicker = null;
                    showDatePicker();
                    break;
                case 1://请求学期失败之后调用
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String s3 = (String)msg.obj;
                    Toast.makeText(DormitorySingledOutAct.this, s3, Toast.LENGTH_LONG).show();
                    break;
                case 2://请求宿舍列表成功之后调用
                    // Groups are expanded only when the adapter is first attached, so later
                    // reloads leave each group's expanded state as the user set it.
                    if (adapter == null) {
                        adapter = new DormitoryExpandableAdapter(DormitorySingledOutAct.this,dormitories,selectedDate);
                        dormitoryList.setAdapter(adapter);
                        for (int a = 0;a< dormitories.size();a++){
                            dormitoryList.expandGroup(a);
                        }
                    }else {
                        adapter.setSelectTime(selectedDate);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3://请求宿舍列表失败之后调用
                    // Failure still attaches or refreshes the adapter, so the list shows what
                    // dormitories holds: nothing after the clear, or the groups parsed before an
                    // exception.
                    if (adapter == null) {
                        adapter = new DormitoryExpandableAdapter(DormitorySingledOutAct.this,dormitories,selectedDate);
                        dormitoryList.setAdapter(adapter);
                        for (int a = 0;a< dormitories.size();a++){
                            dormitoryList.expandGroup(a);
                        }
                    }else {
                        adapter.setSelectTime(selectedDate);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    String s2 = (String)msg.obj;
                    Toast.makeText(DormitorySingledOutAct.this, s2, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitorysingledout);
        setTitleText("宿舍点名");
        initViews();
        initData();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        // Fills today's date in yyyy-MM-dd form, with its weekday in brackets, only on the first
        // resume.
        if (selectedDate.isEmpty()){
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

            selectedDate = timeFormat.format(new Date());
            dateText.setText(selectedDate + " (" + DateUtils.getChineseWeekday(selectedDate) + ")");
        }
        // Runs on every resume, including the first one after onCreate, so the list is always
        // reloaded when the screen comes back.
        loadDormitories();
    }

    private void initViews() {
        queryButton = findViewById(R.id.allquery_btn);
        queryButton.setOnClickListener(this);

        dateText = findViewById(R.id.show_date);
        dormitoryList = findViewById(R.id.dormitorysingled_expandablelistview);
    }

    private void loadDormitories() {
        // Reuses one dialog instance across loads and shows it only if it is not already visible.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        }
        // Cleared before the request, so the callback appends to an empty list rather than to the
        // previous day's groups.
        dormitories.clear();
        // The request combines the command name with a condition object holding school year, term,
        // the selected date and the teacher id, then signs it. The condition is built from the
        // current value of selectedDate, so it must be set before this runs.
        final JSONObject jsonObject = ApiRequests.buildCmdRequest("get_hostel_list");
        // 请求数据json组合
        JSONObject jsonObject2 = ApiRequests.buildJsonPairs(
                "school_year",application.getUserInfo().getCur_school_year(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "stat_date",selectedDate,
                "teacher_id",application.getUserInfo().getTeacher_id()

        );
        JSONObject jsonObject3 = ApiRequests.addCondition(jsonObject, jsonObject2);
        String body = ApiRequests.buildSignedBody(jsonObject3);
        // The JSON string, the current date-time and the signed body go together in one signed
        // POST. The response is handled asynchronously in the callback below.
        ScalarApiClient.getInstance().getApi()
                .postSigned(jsonObject3.toString(), ApiRequests.currentDateTime(), body)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Any exception thrown while parsing the body is caught below and
                            // reported as code 3.
                            String result = response.body();
                            JSONObject res = new JSONObject(result);
                            // Only a code of "0" counts as success; any other code forwards the
                            // server's msg text to the handler.
                            if (JsonUtil.optString(res, "code").equals("0")) {
                                JSONArray list = JsonUtil.optJSONArray(res, "results");
                                // Each result becomes a group with a name, and each entry of its
                                // child array becomes one Dormitory.Child. All its fields are
                                // copied as strings.
                                for (int a = 0;a<list.length();a++){
                                    JSONObject item = list.getJSONObject(a);
                                    Dormitory groupDormitory = new Dormitory();
                                    groupDormitory.setName(JsonUtil.optString(item, "name"));

                                    JSONArray classArray = JsonUtil.optJSONArray(item, "child");
                                    List<Dormitory.Child> classList = new ArrayList<>();
                                    for (int b = 0 ;b<classArray.length();b++){
                                        JSONObject dormitoryClass  = classArray.getJSONObject(b);
                                        Dormitory.Child classDormitory = new Dormitory.Child();
                                        classDormitory.setHostelId(JsonUtil.optString(dormitoryClass,"hostel_id"));
                                        classDormitory.setHostelTypeId(JsonUtil.optString(dormitoryClass,"hostel_type_id"));
                                        classDormitory.setHostelTypeIdText(JsonUtil.optString(dormitoryClass,"hostel_type_id_text"));
                                        classDormitory.setBedroomNo(JsonUtil.optString(dormitoryClass,"bedroom_no"));
                                        classDormitory.setBuildingName(JsonUtil.optString(dormitoryClass,"building_name"));
                                        classDormitory.setFloorIdx(JsonUtil.optString(dormitoryClass,"floor_idx"));
                                        classDormitory.setFloorName(JsonUtil.optString(dormitoryClass,"floor_name"));
                                        classDormitory.setBuildingId(JsonUtil.optString(dormitoryClass,"building_id"));
                                        classDormitory.setStatusJson(JsonUtil.optString(dormitoryClass,"status_json"));
                                        classDormitory.setStatusTime(JsonUtil.optString(dormitoryClass,"status_time"));
                                        classDormitory.setStatusUser(JsonUtil.optString(dormitoryClass,"status_user"));
                                        classList.add(classDormitory);
                                    }
                                    groupDormitory.setChild(classList);
                                    dormitories.add(groupDormitory);
                                }
                                // Sent only after every group has been added, so the handler never
                                // sees a half-filled list on success.
                                Message msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);

                            }else{
                                Message msg = new Message();
                                msg.what = 3;
                                String info = JsonUtil.optString(res, "msg");
                                msg.obj = info;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network failure takes the same code 3 path as a server error, with the
                        // throwable's message as the toast text.
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // Without term bounds the picker cannot be built, so this shows the loader and fetches
        // them; the picker then opens from handler code 0.
        if (termStartDate.isEmpty() || termEndDate.isEmpty()) {
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
            }
            loadSchoolTerm();
        } else {
            showDatePicker();
        }
    }

    /**
     * 设置日期
     *
     * @param date
     */
    private void onDateSelected(String date) {
        // The picker's value is reformatted for selectedDate, while the weekday is computed from
        // the raw picker string. The change is then reloaded at once.
        selectedDate =  DateUtils.formatDateFromMinute(date);
        dateText.setText(selectedDate+" (" + DateUtils.getChineseWeekday(date) + ")");
        loadDormitories();
    }

    /**
     * 显示日历提示框
     */

    private void showDatePicker() {
        // Returns silently when either bound is shorter than three characters. For example, after
        // a success response with an empty results array both dates stay empty, code 0 is still
        // sent, and no picker appears.
        if (termStartDate.length() < 3 || termEndDate.length() < 3) {
            return;
        }
        DateTimePickerDialog picker = datePicker;
        if (picker == null) {
            // Each bound loses its last three characters, so a 19-character value is passed as 16
            // characters. Both term dates must be at least three characters long, as checked
            // above.
            picker = new DateTimePickerDialog(this,
                    date -> onDateSelected(date),
                    termStartDate.substring(0, termStartDate.length() - 3),
                    termEndDate.substring(0, termEndDate.length() - 3));
            // Date-only selection with looping wheels; the time columns are turned off.
            picker.setShowTime(false);
            picker.setLoop(true);
        }
        // Opens positioned on the current selectedDate.
        picker.show(selectedDate);
    }

    /**
     * 获取当前学期开始时间和结束时间
     */
    public void loadSchoolTerm() {
        // Asks for the current term's dates with an empty condition object, signed the same way as
        // the list request.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_cur_school_term_date");
        JSONObject jsonObject2 = ApiRequests.buildJsonPairs();
        JSONObject jsonObject3 = ApiRequests.addCondition(jsonObject, jsonObject2);
        String body = ApiRequests.buildSignedBody(jsonObject3);
        ScalarApiClient.getInstance().getApi()
                .postSigned(jsonObject3.toString(), ApiRequests.currentDateTime(), body)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            JSONObject res = new JSONObject(result);
                            if (JsonUtil.optString(res, "code").equals("0")) {
                                JSONArray list = JsonUtil.optJSONArray(res, "results");
                                // Each item overwrites both bounds, so with several results the
                                // last item's dates win.
                                for (int a = 0;a<list.length();a++){
                                    JSONObject item = list.getJSONObject(a);
                                    termStartDate = JsonUtil.optString(item, "start_time");
                                    termEndDate = JsonUtil.optString(item, "end_time");
                                }

                                Message msg = new Message();
                                // Code 0 is sent even if results was empty; showDatePicker's
                                // length check handles that case.
                                msg.what = 0;
                                handler.sendMessage(msg);

                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                String info = JsonUtil.optString(res, "msg");
                                msg.obj = info;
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

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }

}
