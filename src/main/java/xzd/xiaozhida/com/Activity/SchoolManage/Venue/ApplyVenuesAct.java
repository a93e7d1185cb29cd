/*
 * Runs a screen that files a new venue-use application or edits an existing one. onCreate reads
 * the "flag" extra; "1" means edit mode, where the application comes from the "venues" extra.
 * loadEventTypes fetches the event types and posts message 1 so the handler fills the spinner.
 * initViews wires the views and registers selectionReceiver, which stores the chosen place,
 * timeType and either a date with start and end times or a list of courses. On submit, onClick
 * picks an add or edit method from whether venue is set and from timeType. Single requests report
 * back through handler message 2, and the per-course add requests report back through the
 * onSectionDone countdown.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;

import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Date;
import xzd.xiaozhida.com.bean.EventType;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.Venues;

/**
 * State is held in fields that are shared between the selection broadcast, the network callbacks
 * and onClick, so each submit method reads whatever the last broadcast left there.
 */
public class ApplyVenuesAct extends BaseActivity implements View.OnClickListener {
    TextView venueText, timeText, submitText;
    EditText remarkInput;
    CheckBox sendSmsBox;
    Spinner eventTypeSpinner;
    FloorInfo floorInfo;
    /**
     * Day chosen in by-time mode; its year, month and day are joined with "-" as they are, with no
     * formatting added here.
     */
    Date date;
    /**
     * Time strings from the broadcast, each appended after the day and a space to form
     * use_begin_time and use_end_time.
     */
    String startTime, endTime;
    ArrayAdapter<String> eventAdapter;
    LoadingDialog loadDialog;
    /**
     * "1" selects edit mode. onCreate calls equals on it, so the launching intent must supply
     * "flag".
     */
    String flagMode;
    /**
     * Set only in edit mode. onClick treats a non-null venue as the sign to send an edit instead
     * of an add.
     */
    Venues venue;
    /**
     * Course slots from a by-section selection; each selection broadcast replaces the whole list.
     */
    List<Course> courses = new ArrayList<>();
    /**
     * Progress dialog for submits, closed by handler message 2, by the submit callbacks and by
     * onSectionDone.
     */
    LoadingDialog submitDialog;

    /**
     * Stays -1 until the spinner selects a real event type. onClick refuses to submit while it is
     * -1, and every submit method reads eventTypes at this index.
     */
    int selectedEventIndex = -1;
    /**
     * eventNames and eventTypes are filled in one pass, so position i in eventNames names
     * eventTypes at i. The exception is the placeholder entry added when the server returns none,
     * which has no matching type.
     */
    List<String> eventNames = new ArrayList<>();
    List<EventType> eventTypes = new ArrayList<>();

    /**
     * Countdown and sticky failure flag for adding by section. onClick sets the count to the
     * number of courses and clears the flag before any request is sent.
     */
    int pendingSections;
    boolean sectionFailed;

    /**
     * Called once for each finished section request. Because of the pre-decrement, only the call
     * that brings the count to 0 gets past the return. Example: with 3 courses, calls 1 and 2
     * leave 2 and 1 and return. Call 3 reaches 0, dismisses the dialog, and finishes the screen
     * unless some call passed false.
     */
    private void onSectionDone(boolean ok) {
        if (!ok) {
            sectionFailed = true;
        }
        if (--pendingSections > 0) {
            return;
        }
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (!sectionFailed) {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Built afresh from eventNames each time, so it shows whatever loadEventTypes
                    // stored, including the placeholder.
                    eventAdapter = new ArrayAdapter<>(ApplyVenuesAct.this,
                            R.layout.spinner_item, eventNames);
                    eventAdapter
                            .setDropDownViewResource(R.layout.spinner_dropdown_item);
                    eventTypeSpinner.setAdapter(eventAdapter);
                    // In edit mode the application's current event is preselected by name. The
                    // loop has no break, so if names repeat, the last match wins.
                    if ("1".equals(flagMode) && venue != null) {
                        for (int i = 0; i < eventNames.size(); i++) {
                            if (venue.getEvent_name().equals(eventNames.get(i))) {
                                eventTypeSpinner.setSelection(i);
                            }
                        }
                    }
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    break;
                case 2:
                    // Body of an add or edit reply. Code "0" closes the screen and any other code
                    // keeps it open for another try; the server's msg is shown as a toast in both
                    // cases.
                    String response2 = (String) msg.obj;
                    try {
                        JSONObject obj2 = new JSONObject(response2);
                        String code2 = obj2.getString("code");
                        // The dialog is dismissed before the toast, and the inner try keeps a
                        // dialog error from skipping the reply handling.
                        try {
                            if (submitDialog.isShowing()) {
                                submitDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (code2.equals("0")) {
                            Toast.makeText(ApplyVenuesAct.this,
                                    obj2.getString("msg"), Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        } else {
                            Toast.makeText(ApplyVenuesAct.this,
                                    obj2.getString("msg"), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (Exception e) {
                        // Reached on a null or malformed body, or when code or msg is missing. A
                        // fixed retry notice is shown instead of the server message.
                        e.printStackTrace();
                        try {
                            if (submitDialog.isShowing()) {
                                submitDialog.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Toast.makeText(ApplyVenuesAct.this,
                                "提交失败，请重试", Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        }
    };

    /**
     * Adds an application in by-time mode as one add_place_apply request with explicit begin and
     * end times, and the reply goes through handler message 2. onClick checks only that the venue
     * and time labels have text, so date, startTime, endTime and floorInfo must already have been
     * set by a by-time broadcast.
     */
    private void submitAddApply() {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("add_place_apply");
        JSONObject jsonParams = ApiRequests.buildJsonPairs(
                "operator_user_id", application.getUserInfo().getUserId(),
                "operator_name", application.getUserInfo().getName(),
                "operator_number", application.getUserInfo().getMobile_number(),
                "operator_account_id", MyApplication.getToken(),
                "event_id", eventTypes.get(selectedEventIndex).getId(),
                "remark", remarkInput.getText().toString());

        // With year Y, month M, day D and start S, the begin value is "Y-M-D S". Both ends share
        // the same day prefix, so one request cannot span two days.
        try {
            jsonParams.put("type", timeType);
            jsonParams.put("use_begin_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + startTime);
            jsonParams.put("use_end_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + endTime);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Place fields come from the FloorInfo delivered by the broadcast. send_sms is "1" or "0"
        // from the checkbox, which onSmsCheckChanged keeps unchecked while SMS is off.
        try {
            jsonParams.put("teaching_place_id", floorInfo.getTeaching_place_id());
            jsonParams.put("place_name", floorInfo.getPlace_name());
            jsonParams.put("person_liable", floorInfo.getPerson_liable());
            jsonParams.put("send_sms", sendSmsBox.isChecked() ? "1" : "0");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The signature and the posted body are each built by addCondition over the same request
        // and params, and the current time is sent alongside them.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, jsonParams));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, jsonParams).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    // A null body, as returned on an error status, still goes to the handler.
                    // There parsing fails, the dialog is dismissed and a notice is shown.
                    String json = response.body();
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                }
            }

            // A network failure only closes the dialog. No message is shown and the screen stays
            // open.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one course, picked by index, as its own add_place_apply request. The time range fields
     * go empty, and class_section plus in_date carry the slot instead. The reply is read here
     * rather than through the handler: only a non-zero code shows its msg. Once every request is
     * done, submitDialog is dismissed, and the screen finishes if all of them succeeded.
     */
    private void submitAddApplyForSection(int index) {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("add_place_apply");
        JSONObject jsonParams = ApiRequests.buildJsonPairs(
                "operator_user_id", application.getUserInfo().getUserId(),
                "operator_name", application.getUserInfo().getName(),
                "operator_number", application.getUserInfo().getMobile_number(),
                "operator_account_id", MyApplication.getToken(),
                "event_id", eventTypes.get(selectedEventIndex).getId(),
                "use_begin_time", "",
                "use_end_time", "",
                "remark", remarkInput.getText().toString());

        // type, class_section and in_date identify the slot. in_date is the course's week start
        // moved by its week_day through DateUtils.addDays, the same value the time label shows.
        try {
            jsonParams.put("type", timeType);
            jsonParams.put("class_section", courses.get(index).getClass_section());
            jsonParams.put("in_date", DateUtils.addDays(courses.get(index).getStartWeek(), courses.get(index).getWeek_day()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            jsonParams.put("teaching_place_id", floorInfo.getTeaching_place_id());
            jsonParams.put("place_name", floorInfo.getPlace_name());
            jsonParams.put("person_liable", floorInfo.getPerson_liable());
            jsonParams.put("send_sms", sendSmsBox.isChecked() ? "1" : "0");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, jsonParams));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, jsonParams).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject obj2 = new JSONObject(json);
                    // Only code "0" counts as success for this section; any other code shows the
                    // server's msg and marks the batch as failed.
                    String code2 = JsonUtil.optString(obj2, "code");
                    if (!code2.equals("0")) {
                        Toast.makeText(ApplyVenuesAct.this,
                                JsonUtil.optString(obj2, "msg"), Toast.LENGTH_LONG)
                                .show();
                    }
                    // Every outcome, whether reply, parse error or network failure, ends in
                    // onSectionDone so the countdown can reach zero.
                    onSectionDone(code2.equals("0"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse error the dialog closes at once, even if other sections are still
                    // pending. onSectionDone later checks isShowing before dismissing it again.
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    Toast.makeText(ApplyVenuesAct.this,
                            e.getMessage(), Toast.LENGTH_LONG)
                            .show();
                    onSectionDone(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A network failure shows the throwable's message and counts the section as
                // failed, which keeps the screen open once all sections are done.
                Toast.makeText(ApplyVenuesAct.this,
                        t.getMessage(), Toast.LENGTH_LONG)
                        .show();
                onSectionDone(false);
            }
        });
    }

    /**
     * Edit used when no new selection has arrived (timeType is empty). It sends the event, remark,
     * SMS flag and person_liable, keyed by the existing application id, without place or time
     * fields.
     */
    private void submitEditApplyBasic() {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("edit_place_apply");
        JSONObject jsonParams = ApiRequests.buildJsonPairs(
                "id", venue.getId(),
                "operator_user_id", application.getUserInfo().getUserId(),
                "operator_name", application.getUserInfo().getName(),
                "operator_number", application.getUserInfo().getMobile_number(),
                "operator_account_id", MyApplication.getToken(),
                "event_id", eventTypes.get(selectedEventIndex).getId(),
                "remark", remarkInput.getText().toString(),
                "send_sms", sendSmsBox.isChecked() ? "1" : "0");

        // In the edit paths person_liable comes from the application's user ids, while the add
        // paths take it from floorInfo.
        try {
            if (venue != null) {
                jsonParams.put("person_liable", venue.getUser_ids());
            } else {
                jsonParams.put("person_liable", "0");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, jsonParams));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, jsonParams).toString(), ApiRequests.currentDateTime(), sign);
        // The reply is handled by handler message 2, the same as the other single-request submits.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String json = response.body();
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (submitDialog != null && submitDialog.isShowing()) {
                    submitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Edit for by-time mode: the basic edit fields plus the newly chosen place and a begin and end
     * built the same way as in submitAddApply.
     */
    private void submitEditApplyByTime() {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("edit_place_apply");
        JSONObject jsonParams = ApiRequests.buildJsonPairs(
                "id", venue.getId(),
                "operator_user_id", application.getUserInfo().getUserId(),
                "operator_name", application.getUserInfo().getName(),
                "operator_number", application.getUserInfo().getMobile_number(),
                "operator_account_id", MyApplication.getToken(),
                "event_id", eventTypes.get(selectedEventIndex).getId(),
                "remark", remarkInput.getText().toString(),
                "send_sms", sendSmsBox.isChecked() ? "1" : "0");

        try {
            if (venue != null) {
                jsonParams.put("person_liable", venue.getUser_ids());
            } else {
                jsonParams.put("person_liable", "0");
            }

            // floorInfo holds the place from the latest selection broadcast. Without one, only the
            // teaching place id that onCreate copied from the application is set.
            jsonParams.put("teaching_place_id", floorInfo.getTeaching_place_id());
            jsonParams.put("place_name", floorInfo.getPlace_name());
            jsonParams.put("use_begin_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + startTime);
            jsonParams.put("use_end_time", date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + endTime);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, jsonParams));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, jsonParams).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String json = response.body();
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (submitDialog != null && submitDialog.isShowing()) {
                    submitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Edit for by-section mode. Only the first entry of courses is sent, and the begin and end
     * fields go empty so that class_section and in_date carry the slot.
     */
    private void submitEditApplyBySection() {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("edit_place_apply");
        JSONObject jsonParams = ApiRequests.buildJsonPairs(
                "id", venue.getId(),
                "operator_user_id", application.getUserInfo().getUserId(),
                "operator_name", application.getUserInfo().getName(),
                "operator_number", application.getUserInfo().getMobile_number(),
                "operator_account_id", MyApplication.getToken(),
                "event_id", eventTypes.get(selectedEventIndex).getId(),
                "use_begin_time", "",
                "use_end_time", "",
                "remark", remarkInput.getText().toString(),
                "send_sms", sendSmsBox.isChecked() ? "1" : "0");

        try {
            if (venue != null) {
                jsonParams.put("person_liable", venue.getUser_ids());
            } else {
                jsonParams.put("person_liable", "0");
            }
            jsonParams.put("teaching_place_id", floorInfo.getTeaching_place_id());
            jsonParams.put("place_name", floorInfo.getPlace_name());

            // Nested try: an error while reading the course still lets the place fields set above
            // go out with the request.
            try {
                jsonParams.put("type", timeType);
                jsonParams.put("class_section", courses.get(0).getClass_section());
                jsonParams.put("in_date", DateUtils.addDays(courses.get(0).getStartWeek(), courses.get(0).getWeek_day()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, jsonParams));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, jsonParams).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String json = response.body();
                    Message msg = new Message();
                    msg.obj = json;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (submitDialog != null && submitDialog.isShowing()) {
                    submitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Wires the views and listeners, decides SMS availability, fills the fields in edit mode and
     * registers selectionReceiver. loadEventTypes has only started its request when this runs, so
     * eventNames is usually still empty here, and handler message 1 repeats the edit-mode
     * preselect.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews() {
        setTitleText("发起申请");
        venueText = findViewById(R.id.venues_tv);
        venueText.setOnClickListener(this);
        timeText = findViewById(R.id.time_tv);
        timeText.setOnClickListener(this);
        eventTypeSpinner = findViewById(R.id.event_type_spinner);
        eventTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The placeholder entry has no matching EventType, so picking it leaves
                        // selectedEventIndex unchanged.
                        if (!eventNames.get(position).equals("暂无事件类型，请设置")) {
                            selectedEventIndex = position;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        submitText = findViewById(R.id.submit_tv);
        submitText.setOnClickListener(this);
        remarkInput = findViewById(R.id.remark_et);
        sendSmsBox = findViewById(R.id.send_sms_cbox);

        // A stored isOpenSms of "-1", or no entry given that default, means the server is asked.
        // Any other stored value enables SMS only if it is "1".
        if (Objects.equals(PrefsHelper.get("isOpenSms", "-1"), "-1")) {
            checkSmsEnabled();
        } else {
            smsEnabled = Objects.equals(PrefsHelper.get("isOpenSms", "1"), "1");
        }
        sendSmsBox.setOnCheckedChangeListener(this::onSmsCheckChanged);

        // Edit mode needs the venue loaded in onCreate. The time label shows the begin time, then
        // the end time with its first 11 characters dropped.
        if (flagMode.equals("1")) {
            titleView.setText("编辑修改");
            submitText.setText("提交");
            venueText.setText(venue.getBuilding() + venue.getFloor()
                    + venue.getPlace_name());
            timeText.setText(venue.getBegin_time() + "-"
                    + venue.getEnd_time().substring(11));
            for (int i = 0; i < eventNames.size(); i++) {
                if (venue.getEvent_name().equals(eventNames.get(i))) {
                    eventTypeSpinner.setSelection(i);
                }
            }
            remarkInput.setText(venue.getRemark());
        }
        // Only broadcasts sent through LocalBroadcastManager in this process with this action
        // reach the receiver, and onDestroy unregisters it.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.SURE");
        mLocalBroadcastManager.registerReceiver(selectionReceiver,
                mIntentFilter);
    }

    /**
     * Fetches event types with an empty parameter object and fills eventNames and eventTypes, then
     * posts message 1 so the handler builds the adapter. An existing loadDialog is shown again
     * instead of creating a new one.
     */
    private void loadEventTypes() {
        if (loadDialog == null) {
            loadDialog = new LoadingDialog(ApplyVenuesAct.this, "加载中...");
            loadDialog.show();
        } else {
            if (!loadDialog.isShowing()) {
                loadDialog.show();
            }
        }
        JSONObject cmdRequest2 = ApiRequests.buildCmdRequest("get_event_list");
        JSONObject jsonParams2 = new JSONObject();
        final String sign2 = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest2, jsonParams2));
        final Call<String> call2 = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest2, jsonParams2).toString(), ApiRequests.currentDateTime(), sign2);
        call2.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject obj2 = new JSONObject(json);
                    if (obj2.getString("code").equals("0")) {
                        eventNames.clear();
                        JSONArray array = JsonUtil.optJSONArray(obj2, "data");
                        for (int i = 0; i < array.length(); i++) {
                            // Entries are appended in server order, one name and one EventType per
                            // element, which keeps the two lists index-aligned.
                            JSONObject obj = array.getJSONObject(i);
                            EventType type = new EventType();
                            type.setId(JsonUtil.optString(obj, "id"));
                            type.setEvent_name(JsonUtil
                                    .optString(obj, "event_name"));
                            type.setRemark(JsonUtil.optString(obj, "remark"));
                            eventNames.add(JsonUtil.optString(obj, "event_name"));
                            eventTypes.add(type);
                        }
                        // An empty result gets the placeholder so the spinner still has an item.
                        // The dialog closes and a toast asks for event types to be set up.
                        if (eventNames.size() == 0) {
                            eventNames.add("暂无事件类型，请设置");
                            if (loadDialog != null && loadDialog.isShowing()) {
                                loadDialog.dismiss();
                            }
                            Toast.makeText(ApplyVenuesAct.this,
                                    "暂无事件类型，请设置后退出重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    // Posted even when code is not "0", so the spinner is still built from
                    // whatever eventNames holds.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // On a parse or network error message 1 is never posted, so the spinner gets
                    // no adapter and submit stays blocked by selectedEventIndex.
                    e.printStackTrace();
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    Toast.makeText(ApplyVenuesAct.this, e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                Toast.makeText(ApplyVenuesAct.this, t.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server whether SMS works for the current school and sets smsEnabled from its "flag"
     * field. A non-zero code, a parse error or a network failure all turn SMS off.
     */
    private void checkSmsEnabled() {
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject jsonParams = ApiRequests.buildJsonPairs("center_school_id", application.getSchool().getSchool_id(), "center_school_name", application.getSchool().getSchool_name());
        final String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdRequest, jsonParams));
        final Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdRequest, jsonParams).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject obj = new JSONObject(json);
                    if (obj.getString("code").equals("0")) {
                        String flag = obj.getString("flag");
                        smsEnabled = flag.equals("1");
                    } else {
                        smsEnabled = false;
                    }
                } catch (Exception e) {
                    smsEnabled = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                smsEnabled = false;
            }
        });
    }

    /**
     * Starts true, so until checkSmsEnabled answers, the checkbox can be ticked.
     */
    boolean smsEnabled = true;

    /**
     * Runs after the checkbox has already changed. Re-entry ends because CompoundButton.setChecked
     * does nothing when the state is unchanged. When enabled, the call is always a no-op; when
     * disabled, a tick is undone and the notice is shown.
     */
    private void onSmsCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (smsEnabled) {
            sendSmsBox.setChecked(isChecked);
        } else {
            sendSmsBox.setChecked(false);
            Toast.makeText(ApplyVenuesAct.this, "学校暂未开通短信功能,如需使用请开通!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.venues_tv:
                Intent intent = new Intent(this, SelectVenuesAdrAct.class);
                intent.putExtra("flags", flagMode);
                intent.putExtra("selectFloorInfo", floorInfo);
                if (flagMode.equals("1")) {
                    intent.putExtra("venues", venue);
                }
                startActivity(intent);
                break;
            case R.id.submit_tv:
                // Blocks every submit until a real event type has been selected.
                if (selectedEventIndex == -1) {
                    Toast.makeText(ApplyVenuesAct.this, "暂无事件类型，请设置后退出重试！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // A non-null venue means edit mode. An empty timeType means no new place or time
                // was picked, so only the basic fields are edited.
                if (venue != null) {
                    //编辑申请
                    if (timeType.isEmpty()) {
                        //基础信息修改
                        submitEditApplyBasic();
                    } else {
                        //1使用时间
                        if (timeType.equals("1")) {
                            submitEditApplyByTime();
                        } else {
                            //2按课程申请
                            if (courses.size() != 0) {
                                submitEditApplyBySection();
                            } else {
                                Toast.makeText(ApplyVenuesAct.this,
                                        "请选择场地和使用时间", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    //发起申请
                    //1 按时间申请
                    if (timeType.isEmpty()) {
                        // An add needs a selection broadcast first; without one, timeType is still
                        // empty.
                        Toast.makeText(ApplyVenuesAct.this, "请选择场地和使用时间",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (timeType.equals("1")) {
                        // A by-time add is gated only on both labels having text.
                        if (!TextUtils.isEmpty(venueText.getText()) && !TextUtils.isEmpty(timeText.getText())) {
                            submitDialog = new LoadingDialog(ApplyVenuesAct.this, "数据加载中...");
                            submitDialog.show();
                            submitAddApply();
                        } else {
                            Toast.makeText(ApplyVenuesAct.this,
                                    "请选择场地和使用时间", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //2 按节次申请
                        if (timeType.equals("2")) {
                            if (courses.size() == 0) {
                                Toast.makeText(ApplyVenuesAct.this,
                                        "请选择场地和使用时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            submitDialog = new LoadingDialog(ApplyVenuesAct.this, "数据加载中...");
                            submitDialog.show();
                            // The counter and flag are reset before the first request so that
                            // onSectionDone counts only this batch. Example: with 2 courses, if
                            // the first fails and the second succeeds, the dialog closes after the
                            // second reply and the screen stays open.
                            pendingSections = courses.size();
                            sectionFailed = false;
                            for (int i = 0; i < courses.size(); i++) {
                                submitAddApplyForSection(i);
                            }
                            submitDialog.show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * "" until a selection broadcast arrives. "1" means by time. Any other value takes the course
     * path in the receiver and the edit path, but only "2" is handled when adding.
     */
    String timeType = "";
    /**
     * Receives the place and time selection. It overwrites timeType, floorInfo and either date
     * with start and end times or courses, which the submit methods read later.
     */
    BroadcastReceiver selectionReceiver = new BroadcastReceiver() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "time_type" extra must be present; a null value makes the equals call below
            // throw.
            timeType = intent.getStringExtra("time_type");
            if (timeType.equals("1")) {
                // By-time extras: a Date under "date", strings under "start_time" and "end_time",
                // and the place under "selectFloorInfo".
                date = (Date) intent.getSerializableExtra("date");
                startTime = intent.getStringExtra("start_time");
                endTime = intent.getStringExtra("end_time");
                floorInfo = (FloorInfo) intent
                        .getSerializableExtra("selectFloorInfo");
                // The label is building, floor and code, followed by the place name in parentheses
                // only when the place name is not empty.
                if (!TextUtils.isEmpty(floorInfo.getPlace_name())) {
                    venueText.setText(floorInfo.getBuilding()
                            + floorInfo.getFloor()
                            + floorInfo.getCode()
                            + "(" + floorInfo.getPlace_name() + ")");
                } else {
                    venueText.setText(floorInfo.getBuilding()
                            + floorInfo.getFloor()
                            + floorInfo.getCode());
                }
                timeText.setText(date.getYear() + "-" + date.getMonth() + "-"
                        + date.getDay() + " " + startTime + "-" + endTime);
            } else {
                StringBuilder time = new StringBuilder();

                floorInfo = (FloorInfo) intent
                        .getSerializableExtra("selectFloorInfo");
                if (!TextUtils.isEmpty(floorInfo.getPlace_name())) {
                    venueText.setText(floorInfo.getBuilding()
                            + floorInfo.getFloor()
                            + floorInfo.getCode()
                            + "(" + floorInfo.getPlace_name() + ")");
                } else {
                    venueText.setText(floorInfo.getBuilding()
                            + floorInfo.getFloor()
                            + floorInfo.getCode());
                }
                // In by-section mode the same "date" extra carries a List of Course, and it
                // replaces the old list instead of being merged with it.
                courses.clear();
                courses.addAll((List<Course>) intent
                        .getSerializableExtra("date"));
                // One line per course, the shifted date then the section name, with a newline
                // between lines and none after the last. Example: 2 courses give "D1 S1", a
                // newline, then "D2 S2".
                for (int i = 0; i < courses.size(); i++) {
                    if (i == courses.size() - 1)
                        time.append(DateUtils.addDays(courses.get(i).getStartWeek(), courses.get(i).getWeek_day())).append(" ").append(courses.get(i).getSection_name());
                    else
                        time.append(DateUtils.addDays(courses.get(i).getStartWeek(), courses.get(i).getWeek_day())).append(" ").append(courses.get(i).getSection_name()).append("\n");
                }
                timeText.setText(time.toString());
            }
        }

    };

    /**
     * The "flag" extra must be present. floorInfo starts empty, and in mode "1" it gets the
     * existing application's teaching place id, so an edit without a new place still sends that
     * id. loadEventTypes runs before initViews, but handler message 1 cannot be handled until
     * onCreate returns, since both run on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.common_add_venue);

        Intent intent = getIntent();
        flagMode = intent.getStringExtra("flag");
        floorInfo = new FloorInfo();
        if (flagMode.equals("1")) {
            venue = (Venues) getIntent().getSerializableExtra("venues");
            floorInfo.setTeaching_place_id(venue.getTeaching_place_id());
        }
        loadEventTypes();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initViews registered, so no later broadcast writes into
        // this finished screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectionReceiver);
        super.onDestroy();
    }
}
