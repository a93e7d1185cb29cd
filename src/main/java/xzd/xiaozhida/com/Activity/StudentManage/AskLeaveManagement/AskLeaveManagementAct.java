/*
 * Shows every student of one class with their leave state in a grid, and lets the user reorder the
 * grid by name, seat number or attendance status. Each resume clears the list, resets two of the
 * sort directions, cancels any pending request and calls loadData. The Retrofit callback in
 * loadData fills the shared leaves list and nameBuffer, then posts to handler. Handler message 0
 * applies the default ordering, sets the header arrows and dismisses the loading dialog, while
 * message 1 shows an error toast. Header taps re-sort leaves in place through onClick, a grid tap
 * opens the detail screen for that row, and the top layout opens ClassLeaveHandlingAct for the
 * same class.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Leave;

import app.adapter.LeaveStudentAdapter;

/**
 * Each of the three sort fields holds the direction the next sort of its column will use: 1 sorts
 * descending and shows the down arrow, 0 sorts ascending with the up arrow. The field flips after
 * every sort of its column.
 */
public class AskLeaveManagementAct extends BaseActivity implements View.OnClickListener {

    LinearLayout classLeaveLayout;
    TextView countView;
    TextView nameSortView;
    TextView seatSortView;
    TextView statusSortView;
    GridView gridView;
    LeaveStudentAdapter adapter;
    LoadingDialog loadingDialog;
    /**
     * Kept so that onResume can cancel a load still in flight; onFailure ignores the cancelled
     * call, so no error toast follows it.
     */
    Call<String> leaveCall;

    String className;
    String classId;
    /**
     * Collects the names of students whose attendance_status is non-empty, each followed by the
     * separator 、. The handler trims the last separator before display, and onResume empties the
     * buffer before each load.
     */
    StringBuffer nameBuffer = new StringBuffer();
    /**
     * The single list that loadData appends to, that the sorts reorder in place and that
     * openLeaveDetail indexes by grid position. onResume clears it so that a reload does not
     * duplicate rows.
     */
    List<Leave> leaves = new ArrayList<>();

    /**
     * Created while the activity is constructed, so it handles messages on the main thread and is
     * where views change after a load. Message 0 means leaves and nameBuffer are complete; message
     * 1 carries an error text in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // A length above 1 means at least one name plus its separator. For example,
                    // A、B、 loses its final character and is shown as A、B.
                    if (nameBuffer.toString().length() > 1) {
                        countView.setText(nameBuffer.toString().substring(0, nameBuffer.toString().length() - 1));
                    } else {
                        countView.setText("当前暂无请假数据");
                    }

                    // First load: seatSortOrder was reset to 0 in onResume, so seats sort
                    // ascending here. An empty seat_no is not parsed and sorts after the seats; any
                    // other non-numeric value makes Integer.parseInt throw NumberFormatException on
                    // the main thread.
                    Collections.sort(leaves, new Comparator<Leave>() {
                        @Override
                        public int compare(Leave leave, Leave t1) {
                            if (TextUtils.isEmpty(leave.getSeat_no()) || TextUtils.isEmpty(t1.getSeat_no())) {
                                return Boolean.compare(TextUtils.isEmpty(leave.getSeat_no()), TextUtils.isEmpty(t1.getSeat_no()));
                            }
                            if (seatSortOrder == 1) {
                                return Integer.parseInt(t1.getSeat_no()) - Integer.parseInt(leave.getSeat_no());
                            } else {
                                return Integer.parseInt(leave.getSeat_no()) - Integer.parseInt(t1.getSeat_no());
                            }
                        }
                    });
                    // Only the direction flips here; the seat header keeps the neutral arrow set
                    // below. After a load, seatSortOrder is therefore 1, and the first seat tap
                    // sorts descending.
                    if (seatSortOrder == 1) {
                        seatSortOrder = 0;
                    } else {
                        seatSortOrder = 1;
                    }

                    // Collections.sort is stable, so this second sort by attendance_status keeps
                    // seat order among rows with equal statuses. With statusSortOrder at 1 from
                    // onResume it runs descending. For example, rows (seat 3, x), (seat 1, empty)
                    // and (seat 2, x) become seats 1, 2, 3 after the first sort, then 2, 3, 1
                    // here, because a non-empty status compares greater than the empty string.
                    Collections.sort(leaves, new Comparator<Leave>() {
                        @Override
                        public int compare(Leave leave, Leave t1) {
                            if (statusSortOrder == 1) {
                                return t1.getAttendance_status().compareTo(leave.getAttendance_status());
                            } else {
                                return leave.getAttendance_status().compareTo(t1.getAttendance_status());
                            }
                        }
                    });
                    // Status becomes the active column: its arrow shows the direction just used,
                    // and statusSortOrder flips. The other two headers get the neutral icon and
                    // black text.
                    Resources resources = AskLeaveManagementAct.this.getResources();
                    if (statusSortOrder == 1) {
                        Drawable drawable = resources.getDrawable(R.drawable.arrow_dowbr);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        statusSortView.setCompoundDrawables(null, null, drawable, null);
                        statusSortOrder = 0;
                    } else {
                        Drawable drawable = resources.getDrawable(R.drawable.arrow_up);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        statusSortView.setCompoundDrawables(null, null, drawable, null);
                        statusSortOrder = 1;
                    }
                    Drawable updown = getResources().getDrawable(R.drawable.arrow_updown);
                    updown.setBounds(0, 0, updown.getMinimumWidth(), updown.getMinimumHeight());
                    seatSortView.setCompoundDrawables(null, null, updown, null);
                    nameSortView.setCompoundDrawables(null, null, updown, null);
                    statusSortView.setTextColor(getResources().getColor(R.color.word_red));
                    seatSortView.setTextColor(getResources().getColor(R.color.black));
                    nameSortView.setTextColor(getResources().getColor(R.color.black));

                    adapter.notifyDataSetChanged();

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    // obj holds whatever the failing path stored: the throwable or exception
                    // message, or the server's msg field.
                    String s = (String) message.obj;
                    Toast.makeText(AskLeaveManagementAct.this, s, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * 姓名排序切换
     */
    int nameSortOrder = 0;
    /**
     * 座位号排序切换
     */
    int seatSortOrder = 0;
    /**
     * 状态排序切换
     */
    int statusSortOrder = 1;

    /**
     * Only reads the class extras and builds the views. The first load happens in onResume, which
     * follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_leave_management);

        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");
        setTitleText(className);

        initView();
    }

    private void initView() {
        classLeaveLayout = findViewById(R.id.class_leave_handling_layout);
        classLeaveLayout.setOnClickListener(this);
        countView = (TextView) findViewById(R.id.count);
        nameSortView = (TextView) findViewById(R.id.name);
        nameSortView.setOnClickListener(this);
        seatSortView = (TextView) findViewById(R.id.seat_no);
        seatSortView.setOnClickListener(this);
        statusSortView = (TextView) findViewById(R.id.status);
        statusSortView.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.grid);

        // The adapter is built on the leaves list, and every later change to that list here is
        // followed by notifyDataSetChanged.
        adapter = new LeaveStudentAdapter(this, leaves);
        gridView.setAdapter(adapter);
        // Forwards to openLeaveDetail, which picks the row from leaves in its current sorted
        // order.
        gridView.setOnItemClickListener((parent, view, position, id) -> openLeaveDetail(parent, view, position, id));
    }

    private void loadData() {
        // The request is a get_stu_leave_list command whose conditions are the class id and the
        // user's current school year and term. The signature is computed over the combined object
        // and posted together with the current date-time.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_stu_leave_list");
        JSONObject jsonObject2 = ApiRequests.buildJsonPairs("class_id", classId, "school_year",
                application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term());

        String signature = ApiRequests
                .buildSignedBody(ApiRequests.addCondition(jsonObject, jsonObject2));

        leaveCall = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, jsonObject2).toString(),
                        ApiRequests.currentDateTime(), signature);
        leaveCall.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // onResume cancels the previous call before starting a new one, and that
                        // cancellation arrives here. Returning early means no error toast is shown
                        // for it.
                        if (call.isCanceled()) {
                            return;
                        }
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            // A null or malformed body makes parsing throw, and the catch turns
                            // that into a message-1 toast with the exception text.
                            JSONObject mainObject = new JSONObject(result);
                            // Only code 0 counts as success; any other code shows the server's msg
                            // field instead.
                            if (JsonUtil.optString(mainObject, "code").equals("0")) {
                                JSONArray results = JsonUtil.optJSONArray(mainObject, "results");
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject object = results.getJSONObject(i);
                                    Leave leave = new Leave();
                                    leave.setSeat_no(JsonUtil.optString(object, "seat_no"));
                                    leave.setStudent_name(JsonUtil.optString(object, "student_name"));
                                    leave.setStudent_id(JsonUtil.optString(object, "student_id"));
                                    leave.setGrade_student_id(JsonUtil.optString(object, "grade_student_id"));
                                    leave.setAudit_status(JsonUtil.optString(object, "audit_status"));
                                    leave.setAttendance_status(JsonUtil.optString(object, "attendance_status"));
                                    leave.setMobile_number(JsonUtil.optString(object, "mobile_number"));
                                    leaves.add(leave);
                                    // Every row is added to leaves, but only students with a
                                    // non-empty attendance status are named in the summary line.
                                    if (!TextUtils.isEmpty(JsonUtil.optString(object, "attendance_status"))) {
                                        nameBuffer.append(JsonUtil.optString(object, "student_name")).append("、");
                                    }
                                }

                                // Sent only after all rows are appended, so the handler sorts the
                                // complete list.
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(mainObject, "msg");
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

    private void openLeaveDetail(AdapterView<?> parent, View view, int position, long id) {
        // The Leave row travels to the detail screen under the key leave. putExtra accepts it only
        // because Leave is Serializable or Parcelable.
        Intent intent = new Intent(AskLeaveManagementAct.this, IndividualOperationAct.class);
        intent.putExtra("leave", leaves.get(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the same class_name and class_id extras that ClassLeaveHandlingAct reads in
            // its onCreate.
            case R.id.class_leave_handling_layout:
                Intent intent = new Intent(AskLeaveManagementAct.this, ClassLeaveHandlingAct.class);
                intent.putExtra("class_name", className);
                intent.putExtra("class_id", classId);
                startActivity(intent);
                break;
            case R.id.name:
                // String.compareTo orders names by UTF-16 code units, not by any locale rule.
                // onResume never resets nameSortOrder, so its direction carries over between
                // reloads.
                Collections.sort(leaves, new Comparator<Leave>() {
                    @Override
                    public int compare(Leave leave, Leave t1) {
                        if (nameSortOrder == 1) {
                            return t1.getStudent_name().compareTo(leave.getStudent_name());
                        } else {
                            return leave.getStudent_name().compareTo(t1.getStudent_name());
                        }
                    }
                });
                if (nameSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_dowbr);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, drawable, null);
                    nameSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, drawable, null);
                    nameSortOrder = 1;
                }
                Drawable updown = getResources().getDrawable(R.drawable.arrow_updown);
                updown.setBounds(0, 0, updown.getMinimumWidth(), updown.getMinimumHeight());
                seatSortView.setCompoundDrawables(null, null, updown, null);
                statusSortView.setCompoundDrawables(null, null, updown, null);
                nameSortView.setTextColor(getResources().getColor(R.color.word_red));
                seatSortView.setTextColor(getResources().getColor(R.color.black));
                statusSortView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            case R.id.seat_no:
                // In both directions, an empty seat number compares greater than a filled one
                // through Boolean.compare, so those rows stay after every numbered seat. Only the
                // numeric comparison switches with seatSortOrder.
                Collections.sort(leaves, new Comparator<Leave>() {
                    @Override
                    public int compare(Leave leave, Leave t1) {
                        if (TextUtils.isEmpty(leave.getSeat_no()) || TextUtils.isEmpty(t1.getSeat_no())) {
                            return Boolean.compare(TextUtils.isEmpty(leave.getSeat_no()), TextUtils.isEmpty(t1.getSeat_no()));
                        }
                        if (seatSortOrder == 1) {
                            return Integer.parseInt(t1.getSeat_no()) - Integer.parseInt(leave.getSeat_no());
                        } else {
                            return Integer.parseInt(leave.getSeat_no()) - Integer.parseInt(t1.getSeat_no());
                        }
                    }
                });
                if (seatSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_dowbr);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    seatSortView.setCompoundDrawables(null, null, drawable, null);
                    seatSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    seatSortView.setCompoundDrawables(null, null, drawable, null);
                    seatSortOrder = 1;
                }
                updown = getResources().getDrawable(R.drawable.arrow_updown);
                updown.setBounds(0, 0, updown.getMinimumWidth(), updown.getMinimumHeight());
                nameSortView.setCompoundDrawables(null, null, updown, null);
                statusSortView.setCompoundDrawables(null, null, updown, null);
                seatSortView.setTextColor(getResources().getColor(R.color.word_red));
                nameSortView.setTextColor(getResources().getColor(R.color.black));
                statusSortView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
            case R.id.status:
                // Uses the same comparison as the handler's second sort, but with no seat sort
                // first, so tied statuses keep the order the list had before the tap.
                Collections.sort(leaves, new Comparator<Leave>() {
                    @Override
                    public int compare(Leave leave, Leave t1) {
                        if (statusSortOrder == 1) {
                            return t1.getAttendance_status().compareTo(leave.getAttendance_status());
                        } else {
                            return leave.getAttendance_status().compareTo(t1.getAttendance_status());
                        }
                    }
                });
                if (statusSortOrder == 1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_dowbr);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusSortView.setCompoundDrawables(null, null, drawable, null);
                    statusSortOrder = 0;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusSortView.setCompoundDrawables(null, null, drawable, null);
                    statusSortOrder = 1;
                }
                updown = getResources().getDrawable(R.drawable.arrow_updown);
                updown.setBounds(0, 0, updown.getMinimumWidth(), updown.getMinimumHeight());
                seatSortView.setCompoundDrawables(null, null, updown, null);
                nameSortView.setCompoundDrawables(null, null, updown, null);
                statusSortView.setTextColor(getResources().getColor(R.color.word_red));
                seatSortView.setTextColor(getResources().getColor(R.color.black));
                nameSortView.setTextColor(getResources().getColor(R.color.black));
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A load still pending from an earlier resume is cancelled and its dialog closed. A new
        // dialog is created on each resume, so the handler always dismisses the one belonging to
        // the current load.
        if (leaveCall != null) {
            leaveCall.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(AskLeaveManagementAct.this, "加载中...");
        loadingDialog.show();
        // These two resets make every load end in status-descending order, with seats ascending
        // within each status. nameSortOrder is left as it was.
        seatSortOrder = 0;
        statusSortOrder = 1;
        // Clearing must happen before loadData, because onResponse only appends to these.
        leaves.clear();
        nameBuffer.setLength(0);
        loadData();
    }
}
