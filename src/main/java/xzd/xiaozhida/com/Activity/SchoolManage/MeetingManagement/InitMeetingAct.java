/*
 * Builds the form for starting, viewing or editing a meeting and sends it to the server as a
 * signed request. onCreate reads the "type" extra into mode and wires the views in initViews. It
 * then starts up to three asynchronous requests: meeting categories, the school's SMS status and,
 * when mode is not "0", the meeting detail. The category and detail responses reach the handler as
 * messages 0 and 1, which fill the lists shared with the grid adapters and re-mark the selected
 * category. People and departments come back from the address book through a local broadcast
 * routed by pickTarget, and sign-in equipment through onActivityResult. The submit or edit button
 * validates the form before submitNewMeeting or submitMeetingEdit posts it.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapter.EquipmentAddressSimpleAdapter;
import app.adapter.LabeledItemAdapter;
import app.adapter.MeetingTypeAdapter;
import app.adapter.SimpleTextAdapter;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.contacts.SchoolInfo;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;
import app.util.ApiRequests;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.AddressBookTool.AddressBookAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.EquipmentAddress;
import xzd.xiaozhida.com.bean.MeetingType;

/**
 * Activity behind the meeting form and its own click listener; onClick dispatches on the view id
 * for each time field, picker link and button registered in initViews.
 */
public class InitMeetingAct extends BaseActivity implements View.OnClickListener {
    /**
     * Grids for recorders, participants and meeting categories; each gets an adapter in initViews
     * built over one of the shared lists, so a change means editing the list and then calling
     * notifyDataSetChanged.
     */
    MyGridView recorderGrid,participantGrid,categoryGrid;
    SimpleTextAdapter recorderAdapter;
    LabeledItemAdapter participantAdapter;
    LinearLayout editLayout;
    Button submitButton,cancelButton,editButton;
    EditText nameEdit,contentEdit,placeEdit;
    TextView addRecorderView,beginTimeView,endTimeView,signBeginView,signEndView,addParticipantView;
    CheckBox operatorCheckBox,recorderCheckBox,smsCheckBox,equipmentCheckBox;
    MeetingTypeAdapter categoryAdapter;

    //签到数据来源
    MyGridView equipmentGrid;
    /**
     * Sign-in equipment shown in equipmentGrid; filled from the detail's machine_no_data or
     * replaced by SelectEquipmentAddressAct's result, and its machine numbers are joined into the
     * machine_no parameter on every submit.
     */
    List<EquipmentAddress> equipmentList=new ArrayList<>();
    TextView dataSourceView;
    EquipmentAddressSimpleAdapter equipmentAdapter;

    /**
     * People chosen as recorders; ContactPerson's email field carries the user_id here, and that
     * is what the submit methods join into recorder_user_id.
     */
    List<ContactPerson> recorders=new ArrayList<>();
    /**
     * Participant entries shown in participantGrid, mixing departments and people: each SchoolInfo
     * keeps the display name in id, the server id in code, and a marker in name, "1" for a
     * department and "0" for a person. The submit methods split the list on that marker.
     */
    List<SchoolInfo> deptIds=new ArrayList<>();
    /**
     * Buffers cleared and refilled on each submit: userIds gathers codes of entries whose marker
     * is not "0" and is sent as dept_id, while participants gathers codes of person entries and is
     * sent as meeting_user_id.
     */
    StringBuilder userIds=new StringBuilder();
    StringBuilder participants=new StringBuilder();
    String smsStatus="0";//学校短信开通状态  0:未查询 1:查询失败 2:未开通 3:开通
    /**
     * departments and persons hold the raw picks behind deptIds; they are handed back to the
     * address book when it is reopened and are replaced by each participant broadcast.
     */
    List<ClassItem> departments=new ArrayList<>();
    List<ContactPerson> persons=new ArrayList<>();
    /**
     * Categories shown in categoryGrid; the submit methods send the id of the last entry marked
     * selected, or an empty string if none is.
     */
    List<MeetingType> meetingTypes=new ArrayList<>();
    /**
     * Value of the "type" extra: "0" opens a blank form, "1" opens an existing meeting for
     * editing, and any other value prefills from an existing meeting but keeps the submit button,
     * which creates a new meeting.
     */
    String mode;
    /**
     * The "pepho" extra, read only when mode is "1"; "1" locks most fields and sends the edit
     * button down the sign-time-only request. It stays null in other modes, so both places that
     * read it test mode first.
     */
    String fromDetail;
    /**
     * Current time formatted in onCreate; the begin-time picker opens on it while the begin field
     * is empty.
     */
    String defaultTime;
    LocalBroadcastManager broadcastHelper;
    /**
     * Meeting fields keyed by server column name; first taken from the "meeting" extra, whose
     * meeting_list_id drives the detail request, then replaced by loadMeetingDetail with the full
     * record. Null in mode "0".
     */
    HashMap<String,String> meetingDetail;
    /**
     * One dialog shared by the startup load and both submit methods; it is created lazily, and
     * every path that shows it dismisses it when its request ends.
     */
    LoadingDialog loadingDialog;
    /**
     * Handler on the thread that built the activity, fed by the two startup loads: message 0
     * follows the category request, message 1 follows a parsed meeting detail. The two replies can
     * arrive in either order, so both messages re-mark the category matching meeting_category_id,
     * and in edit mode whichever comes last leaves the detail's category selected.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://加载会议类型
                    // Only edit mode reapplies the detail's category here; in the other modes the
                    // first category, marked in loadMeetingCategories, stays selected unless a
                    // later message 1 re-marks it.
                    if (mode.equals("1")){//如果是编辑会议列表，根据会议详情中所属分类id确定初始选中分类
                        for (int i=0;i<meetingTypes.size();i++){
                            if (meetingTypes.get(i).getId().equals(meetingDetail.get("meeting_category_id"))){
                                meetingTypes.get(i).setSelect(true);
                            }else {
                                meetingTypes.get(i).setSelect(false);
                            }
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                    // Closes the dialog shown in onCreate; message 0 is posted whether the
                    // category request succeeds or fails, so the startup dialog is released once
                    // that request ends.
                    if (loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                case 1://加载会议详情
                    nameEdit.setText(meetingDetail.get("name"));
                    contentEdit.setText(meetingDetail.get("content"));
                    // Each time string loses its last three characters before display, so a value
                    // ending in "09:30:00" shows as ending in "09:30"; the submit methods later
                    // send this shortened text back.
                    beginTimeView.setText(meetingDetail.get("beginTime").substring(0,meetingDetail.get("beginTime").length()-3));
                    endTimeView.setText(meetingDetail.get("endTime").substring(0,meetingDetail.get("endTime").length()-3));
                    signBeginView.setText(meetingDetail.get("sign_beginTime").substring(0,meetingDetail.get("sign_beginTime").length()-3));
                    signEndView.setText(meetingDetail.get("sign_endTime").substring(0,meetingDetail.get("sign_endTime").length()-3));
                    placeEdit.setText(meetingDetail.get("meeting_place"));
                    // Recorder entries become ContactPersons with user_id in the email field, the
                    // shape the address book broadcast also delivers. Each of the four JSON blocks
                    // has its own try, so a missing or malformed field stops only that list and
                    // keeps the entries parsed before the failure.
                    String recorderString=meetingDetail.get("recorders");
                    try {
                        JSONArray array=new JSONArray(recorderString);
                        for (int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            ContactPerson contact=new ContactPerson();
                            contact.setEmail(object.getString("user_id"));
                            contact.setName(object.getString("teacher_name"));
                            recorders.add(contact);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Each department goes both into departments, for reopening the address book,
                    // and into deptIds with marker "1", name in id and dept_id in code, matching
                    // what selectReceiver builds.
                    String deptString=meetingDetail.get("dept");
                    try {
                        JSONArray array=new JSONArray(deptString);
                        for (int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            ClassItem classItem=new ClassItem();
                            classItem.setTitle(object.getString("dept_name"));
                            classItem.setId(object.getString("dept_id"));
                            departments.add(classItem);

                            SchoolInfo person=new SchoolInfo();
                            person.setId(object.getString("dept_name"));
                            person.setName("1");
                            person.setCode(object.getString("dept_id"));
                            deptIds.add(person);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // People from points are added after the departments with marker "0", so
                    // deptIds lists departments first, the same order selectReceiver uses.
                    String peopleString=meetingDetail.get("points");
                    try {
                        JSONArray array=new JSONArray(peopleString);
                        for (int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            ContactPerson contact=new ContactPerson();
                            contact.setName(object.getString("teacher_name"));
                            contact.setEmail(object.getString("user_id"));
                            persons.add(contact);

                            SchoolInfo person=new SchoolInfo();
                            person.setId(object.getString("teacher_name"));
                            person.setCode(object.getString("user_id"));
                            person.setName("0");
                            deptIds.add(person);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Saved equipment is added with setCheck(true); a non-empty list also ticks
                    // equipmentCheckBox, whose listener from initViews fires and sets the same
                    // visibility that the branch below then sets explicitly.
                    String equipmentStr=meetingDetail.get("machine_no_data");
                    try {
                        JSONArray array=new JSONArray(equipmentStr);
                        for (int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            EquipmentAddress equipmentAddress=new EquipmentAddress();
                            equipmentAddress.setPlace_name(object.getString("place_name"));
                            equipmentAddress.setMachine_no(object.getString("machine_no"));
                            equipmentAddress.setCheck(true);
                            equipmentList.add(equipmentAddress);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    equipmentAdapter.notifyDataSetChanged();
                    if (equipmentList.size()>0){
                        equipmentCheckBox.setChecked(true);
                        dataSourceView.setVisibility(View.VISIBLE);
                        equipmentGrid.setVisibility(View.VISIBLE);
                        dataSourceView.setText("重置数据来源");
                    }else {
                        equipmentCheckBox.setChecked(false);
                        dataSourceView.setVisibility(View.INVISIBLE);
                        equipmentGrid.setVisibility(View.GONE);
                        dataSourceView.setText("签到数据来源");
                    }
                    // Any is_sms other than "0", a missing value included, ticks the box. The
                    // listener attached in initViews checks smsStatus at that moment, so the tick
                    // stays only if the status reply has already set "3"; otherwise the box is
                    // unticked again with a toast.
                    if (Objects.equals(meetingDetail.get("is_sms"), "0")){
                        smsCheckBox.setChecked(false);
                    }else {
                        smsCheckBox.setChecked(true);
                    }
                    // The link reads "add" or "reset" depending on whether the list has entries;
                    // initViews and selectReceiver apply the same rule.
                    if (recorders.size()==0){
                        recorderGrid.setVisibility(View.GONE);
                        addRecorderView.setText("添加对象");
                    }else {
                        recorderGrid.setVisibility(View.VISIBLE);
                        addRecorderView.setText("对象重置");
                    }
                    if (deptIds.size()==0){
                        participantGrid.setVisibility(View.GONE);
                        addParticipantView.setText("添加对象");
                    }else {
                        participantGrid.setVisibility(View.VISIBLE);
                        addParticipantView.setText("对象重置");
                    }
                    // Both adapters were built over these same list objects in initViews, so
                    // refreshing them is enough to show the loaded entries.
                    recorderAdapter.notifyDataSetChanged();
                    participantAdapter.notifyDataSetChanged();
                    //选中回显
                    for (int i=0;i<meetingTypes.size();i++){
                        if (meetingTypes.get(i).getId().equals(meetingDetail.get("meeting_category_id"))){
                            meetingTypes.get(i).setSelect(true);
                        }else {
                            meetingTypes.get(i).setSelect(false);
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Binds each adapter to its shared list, registers listeners and sets the title and buttons by
     * mode: edit mode shows the edit bar and hides submit, the other modes do the reverse. The
     * detail reply comes later, so the add/reset labels set near the end here reflect empty lists
     * and are redone by handler message 1.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews() {
        //签到数据来源
        equipmentCheckBox=findViewById(R.id.data_source_check);
        dataSourceView=findViewById(R.id.data_source_view);
        equipmentGrid=findViewById(R.id.equipment_grid);
        equipmentAdapter=new EquipmentAddressSimpleAdapter(this,equipmentList);
        equipmentGrid.setAdapter(equipmentAdapter);
        // Ticking shows the data-source link, labelled for reset when equipment is already chosen.
        // Unticking hides the link and grid but leaves equipmentList as it is, and the submit
        // methods join equipmentList whatever the box shows.
        equipmentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                dataSourceView.setVisibility(View.VISIBLE);
                if (equipmentList.size()>0){
                    equipmentGrid.setVisibility(View.VISIBLE);
                    dataSourceView.setText("重置数据来源");
                }else {
                    equipmentGrid.setVisibility(View.GONE);
                    dataSourceView.setText("签到数据来源");
                }
            }else {
                // The link becomes INVISIBLE, keeping its layout space, while the grid is GONE and
                // gives its space up.
                dataSourceView.setVisibility(View.INVISIBLE);
                equipmentGrid.setVisibility(View.GONE);
            }
        });
        dataSourceView.setOnClickListener(this);

        categoryGrid=findViewById(R.id.category_list_grid);
        categoryAdapter=new MeetingTypeAdapter(this,meetingTypes);
        categoryGrid.setAdapter(categoryAdapter);
        editLayout=findViewById(R.id.edit_bottom_layout);
        submitButton=findViewById(R.id.submit_button);
        cancelButton=findViewById(R.id.cancel_button);
        editButton=findViewById(R.id.edit_button);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        nameEdit=findViewById(R.id.name_edit);
        contentEdit=findViewById(R.id.content_edit);
        beginTimeView=findViewById(R.id.begin_time_view);
        beginTimeView.setOnClickListener(this);
        endTimeView=findViewById(R.id.end_time_view);
        endTimeView.setOnClickListener(this);
        signBeginView=findViewById(R.id.sign_begin_view);
        signBeginView.setOnClickListener(this);
        signEndView=findViewById(R.id.sign_end_view);
        signEndView.setOnClickListener(this);
        placeEdit=findViewById(R.id.place_edit);
        addRecorderView=findViewById(R.id.add_recorder_view);
        addRecorderView.setOnClickListener(this);
        recorderGrid=findViewById(R.id.recorder_grid);
        addParticipantView=findViewById(R.id.add_personnel_view);
        addParticipantView.setOnClickListener(this);
        participantGrid=findViewById(R.id.personnel_grid);
        smsCheckBox=findViewById(R.id.sms_check);
        operatorCheckBox=findViewById(R.id.operator_to_meeting);
        recorderCheckBox=findViewById(R.id.recorder_to_meeting);
        recorderAdapter=new SimpleTextAdapter(this,recorders);
        recorderGrid.setAdapter(recorderAdapter);
        participantAdapter=new LabeledItemAdapter(this,deptIds);
        participantGrid.setAdapter(participantAdapter);
        // Every mode but "0" expects a "meeting" extra holding a MeetingInfo; its map becomes
        // meetingDetail so loadMeetingDetail can read meeting_list_id from it.
        if (!mode.equals("0")){
            MeetingInfo meeting = (MeetingInfo) getIntent().getExtras().get("meeting");
            meetingDetail=meeting.getData();
            loadMeetingDetail();
            if (mode.equals("1")){
                titleView.setText("会议编辑");
                editLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            }else {
                titleView.setText("发起申请");
                editLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }else {
            titleView.setText("发起申请");
            editLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }
        // The SMS box is gated on smsStatus: only "3" lets a tick stand, while "0", "1" and any
        // other value untick it and explain why in a toast. The default label sits before case
        // "3", but Java still matches "3" to its own case whatever the order.
        smsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (smsStatus){
                case "0"://未查询
                    Toast.makeText(this,"正在获取学校短信开通状态,请稍后选择!",Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                    break;
                case "1"://查询失败
                    Toast.makeText(this,"学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!",Toast.LENGTH_LONG).show();
                    smsCheckBox.setChecked(false);
                    break;
                default://未开通
                    smsCheckBox.setChecked(false);
                    Toast.makeText(this,"学校暂未开通短信功能,如需使用请开通!",Toast.LENGTH_LONG).show();
                    break;
                case "3":
                    smsCheckBox.setChecked(isChecked);
                    break;
            }
        });
        if (recorders.size()==0){
            recorderGrid.setVisibility(View.GONE);
            addRecorderView.setText("添加对象");
        }else {
            recorderGrid.setVisibility(View.VISIBLE);
            addRecorderView.setText("对象重置");
        }
        if (deptIds.size()==0){
            participantGrid.setVisibility(View.GONE);
            addParticipantView.setText("添加对象");
        }else {
            participantGrid.setVisibility(View.VISIBLE);
            addParticipantView.setText("对象重置");
        }
        if (mode.equals("1")){
            // A meeting opened locked from the detail view disables the text fields, the begin,
            // end and sign-begin pickers, both people links, the two attendance boxes and the SMS
            // box, and hides cancel; no category listener is attached, so category taps do
            // nothing. The sign-end picker and the data-source controls stay active, matching what
            // edit_meeting_signTime sends.
            if (fromDetail.equals("1")){//禁止编辑
                nameEdit.setEnabled(false);
                contentEdit.setEnabled(false);
                placeEdit.setEnabled(false);
                beginTimeView.setClickable(false);
                endTimeView.setClickable(false);
                signBeginView.setClickable(false);
                addRecorderView.setClickable(false);
                addParticipantView.setClickable(false);
                operatorCheckBox.setClickable(false);
                recorderCheckBox.setClickable(false);
                smsCheckBox.setClickable(false);
                cancelButton.setVisibility(View.GONE);
            }else {
                // Single-choice selection: the tapped position is marked, every other category is
                // cleared, then the grid redraws.
                categoryGrid.setOnItemClickListener((parent, view, position, id) -> {
                    for (int i=0;i<meetingTypes.size();i++){
                        MeetingType type=meetingTypes.get(i);
                        if (i==position){
                            type.setSelect(true);
                        }else {
                            type.setSelect(false);
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                });
            }
        }else {
            // The same single-choice listener for every mode other than "1".
            categoryGrid.setOnItemClickListener((parent, view, position, id) -> {
                for (int i=0;i<meetingTypes.size();i++){
                    MeetingType type=meetingTypes.get(i);
                    if (i==position){
                        type.setSelect(true);
                    }else {
                        type.setSelect(false);
                    }
                }
                categoryAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Asks the server whether SMS is enabled for the current school and records the answer in
     * smsStatus, which the SMS box listener reads. Code "0" with flag "1" gives "3", code "0" with
     * another flag gives "2", and a non-zero code, an unparsable body or a transport failure give
     * "1". Each outcome is also saved through PrefsHelper under "isOpenSms" followed by the school
     * id.
     */
    private void checkSmsStatus(){
        JSONObject params_1=ApiRequests.buildCmdRequest("check_school_sms_work");
        JSONObject params_2=ApiRequests.buildJsonPairs("center_school_id",application.getSchool().getSchool_id(),
                "center_school_name",application.getSchool().getSchool_name());
        // Signing and sending each call addCondition on the same two objects, so params_2 must not
        // change between these calls.
        String status = ApiRequests.buildSignedBody(ApiRequests.addCondition(params_1, params_2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params_1, params_2).toString(),ApiRequests.currentDateTime(), status).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String string=response.body();
                try {
                    JSONObject object=new JSONObject(string);
                    if (object.getString("code").equals("0")){//查询成功
                        if (object.getString("flag").equals("1")){
                            smsStatus="3";//开通
                        }else {
                            smsStatus="2";//未开通
                        }
                        PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),smsStatus);
                    }else {
                        smsStatus="1";//查询失败
                        PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),smsStatus);
                    }
                }catch (Exception e){
                    smsStatus="1";//查询失败
                    PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),smsStatus);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                smsStatus="1";//查询失败
                PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),smsStatus);
            }
        });
    }

    /**
     * Fetches the full record for meeting_list_id as seen by the current user, rebuilds
     * meetingDetail from it and posts message 1 so the handler fills the form. A record_count of
     * "0" toasts a failure; a non-zero code or a missing table shows the server's msg; parse
     * errors and transport failures toast the exception message. None of these post message 1, so
     * the form stays empty.
     */
    private void loadMeetingDetail(){
        JSONObject params_1=ApiRequests.buildCmdRequest("get_teacher_meeting_list_detail");
        JSONObject params_2=ApiRequests.buildJsonPairs("id",meetingDetail.get("meeting_list_id"),
                "operator",application.getUserInfo().getUserId());
        String status = ApiRequests.buildSignedBody(ApiRequests.addCondition(params_1, params_2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params_1, params_2).toString(),ApiRequests.currentDateTime(), status).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty or null body becomes "", which makes the JSONObject constructor throw,
                // so the catch's toast handles it.
                String resultString=TextUtils.isEmpty(response.body())?"":response.body();
                try {
                    JSONObject resultObject=new JSONObject(resultString);
                    if (JsonUtil.optString(resultObject,"code").equals("0")){
                        JSONObject object1=JsonUtil.optJSONObject(resultObject,"results");
                        // record_count is cast to String before comparing, so a value of another
                        // JSON type ends in the catch.
                        if (((String) object1.opt("record_count")).equals("0")){
                            Toast.makeText(InitMeetingAct.this,"会议详情获取失败！",Toast.LENGTH_LONG).show();
                        }else {
                            HashMap<String,Integer> map= ApiRequests.parseColumnIndexMap(resultString);
                            String[][] values=ApiRequests.parseTable(map.size(),resultString);
                            if (values!=null){
                                // Each row overwrites meetingDetail with a fresh map, so with
                                // several rows the last one wins; cells are read by column name
                                // through getCell and the column map.
                                for (int i=0;i<values.length;i++){
                                    meetingDetail=new HashMap<>();
                                    meetingDetail.put("meeting_list_id",ApiRequests.getCell(map,values,i,"meeting_list_id"));
                                    meetingDetail.put("name",ApiRequests.getCell(map,values,i,"name"));
                                    meetingDetail.put("meeting_date",ApiRequests.getCell(map,values,i,"meeting_date"));
                                    meetingDetail.put("beginTime",ApiRequests.getCell(map,values,i,"beginTime"));
                                    meetingDetail.put("endTime",ApiRequests.getCell(map,values,i,"endTime"));
                                    meetingDetail.put("content",ApiRequests.getCell(map,values,i,"content"));
                                    meetingDetail.put("vote_status",ApiRequests.getCell(map,values,i,"vote_status"));
                                    meetingDetail.put("meeting_status",ApiRequests.getCell(map,values,i,"meeting_status"));
                                    meetingDetail.put("operator",ApiRequests.getCell(map,values,i,"operator"));
                                    meetingDetail.put("qr_code",ApiRequests.getCell(map,values,i,"qr_code"));
                                    meetingDetail.put("sign_beginTime",ApiRequests.getCell(map,values,i,"sign_beginTime"));
                                    meetingDetail.put("sign_endTime",ApiRequests.getCell(map,values,i,"sign_endTime"));
                                    meetingDetail.put("create_time",ApiRequests.getCell(map,values,i,"create_time"));
                                    meetingDetail.put("meeting_place",ApiRequests.getCell(map,values,i,"meeting_place"));
                                    meetingDetail.put("active_flag",ApiRequests.getCell(map,values,i,"active_flag"));
                                    meetingDetail.put("operator_name",ApiRequests.getCell(map,values,i,"operator_name"));
                                    meetingDetail.put("recorders",ApiRequests.getCell(map,values,i,"recorders"));
                                    meetingDetail.put("dept",ApiRequests.getCell(map,values,i,"dept"));
                                    meetingDetail.put("points",ApiRequests.getCell(map,values,i,"points"));
                                    meetingDetail.put("machine_no_data",ApiRequests.getCell(map,values,i,"machine_no_data"));
                                    meetingDetail.put("is_sms",ApiRequests.getCell(map,values,i,"is_sms"));
                                    meetingDetail.put("meeting_category",ApiRequests.getCell(map,values,i,"meeting_category"));
                                    meetingDetail.put("meeting_category_id",ApiRequests.getCell(map,values,i,"meeting_category_id"));
                                }
                                // Message 1 is sent only after the loop, so the handler reads a
                                // complete map.
                                Message message=new Message();
                                message.what=1;
                                handler.sendMessage(message);
                            }else {
                                Toast.makeText(InitMeetingAct.this,JsonUtil.optString(resultObject,"msg"),Toast.LENGTH_LONG).show();
                            }
                        }
                    }else {
                        Toast.makeText(InitMeetingAct.this,JsonUtil.optString(resultObject,"msg"),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(InitMeetingAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(InitMeetingAct.this,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Receives the address book's selection over the local broadcast registered in onCreate.
     * pickTarget, set by the link that opened the address book, decides whether the recorders or
     * the participants are replaced; any other value, such as the initial -1, leaves everything
     * unchanged.
     */
    BroadcastReceiver selectReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (pickTarget){
                case 0:
                    // People in each picked department are expanded through getStudents and
                    // appended to the picked people before recorders is replaced, so departments
                    // never appear as recorder entries.
                    List<ContactPerson> teachers=(List<ContactPerson>)intent.getSerializableExtra("select");
                    List<ClassItem> changeDepartments=(List<ClassItem>) intent.getSerializableExtra("selectDepart");
                    for (int i=0;i<changeDepartments.size();i++){
                        teachers.addAll(changeDepartments.get(i).getStudents());
                    }
                    recorders.clear();
                    recorders.addAll(teachers);
                    recorderAdapter.notifyDataSetChanged();
                    if (recorders.size()>0){
                        recorderGrid.setVisibility(View.VISIBLE);
                        addRecorderView.setText("对象重置");
                    }else {
                        recorderGrid.setVisibility(View.GONE);
                        addRecorderView.setText("添加对象");
                    }
                    break;
                case 1:
                    // The raw picks are replaced, then deptIds is rebuilt with departments first
                    // (marker "1") and people after (marker "0"), the same shape handler message 1
                    // produces. Example: two departments and one person give three entries marked
                    // "1", "1", "0".
                    persons.clear();
                    persons.addAll((List<ContactPerson>)intent.getSerializableExtra("select"));
                    departments.clear();
                    departments.addAll((List<ClassItem>) intent.getSerializableExtra("selectDepart"));
                    deptIds.clear();
                    for (int i=0;i<departments.size();i++){
                        SchoolInfo person=new SchoolInfo();
                        person.setName("1");
                        person.setId(departments.get(i).getTitle());
                        person.setCode(departments.get(i).getId());
                        deptIds.add(person);
                    }
                    for (int i=0;i<persons.size();i++){
                        SchoolInfo person=new SchoolInfo();
                        person.setName("0");
                        person.setId(persons.get(i).getName());
                        person.setCode(persons.get(i).getEmail());
                        deptIds.add(person);
                    }
                    // The label and grid visibility follow the rebuilt list, so an empty selection
                    // hides the grid and restores the "add" label.
                    participantAdapter.notifyDataSetChanged();
                    if (deptIds.size()>0){
                        participantGrid.setVisibility(View.VISIBLE);
                        addParticipantView.setText("对象重置");
                    }else {
                        participantGrid.setVisibility(View.GONE);
                        addParticipantView.setText("添加对象");
                    }
                    break;
            }
        }
    };
    /**
     * Which list the next selection broadcast fills: 0 for recorders, 1 for participants, -1
     * before any pick. onClick sets it just before opening the address book, and a broadcast does
     * not reset it.
     */
    int pickTarget=-1;

    /**
     * Builds an add_meeting request from the form and posts it signed; the submit button calls it
     * only after its checks pass, including a non-empty recorders list, which the recorder id
     * trimming needs. On code "0" the activity finishes, first opening JumpAct with the new
     * meeting_list_id when SMS is ticked; any other code, bad body or failure dismisses the dialog
     * and toasts, leaving the form for another try.
     */
    public void submitNewMeeting(){
        if (loadingDialog==null) loadingDialog=new LoadingDialog(this,"加载中...");
        if (!loadingDialog.isShowing()) loadingDialog.show();
        //参会人员id拼接
        StringBuilder recorderIds=new StringBuilder();
        // Each id is followed by a comma and the last comma is cut later: recorders with ids A and
        // B give "A,B," and then "A,B".
        for (int i=0;i<recorders.size();i++){
            ContactPerson teacher=recorders.get(i);
            recorderIds.append(teacher.getEmail());
            recorderIds.append(",");
        }
        userIds.setLength(0);
        participants.setLength(0);
        // Person entries (marker "0") go to participants and every other entry to userIds. An
        // empty buffer is sent as "" rather than trimmed, because trimming would pass -1 to
        // substring.
        for (int i=0;i<deptIds.size();i++){
            if (deptIds.get(i).getName().equals("0")){
                participants.append(deptIds.get(i).getCode()).append(",");
            }else {
                userIds.append(deptIds.get(i).getCode()).append(",");
            }
        }

        JSONObject params_1=ApiRequests.buildCmdRequest("add_meeting");
        JSONObject params_2=ApiRequests.buildJsonPairs("operator_to_meeting",operatorCheckBox.isChecked()?"1":"0",
                "recorder_to_meeting",recorderCheckBox.isChecked()?"1":"0",
                "name",nameEdit.getText().toString(),"operator",application.getUserInfo().getUserId(),
                "content",contentEdit.getText().toString(),"beginTime",beginTimeView.getText().toString(),"endTime",endTimeView.getText().toString(),
                "meeting_place",placeEdit.getText().toString(),"sign_beginTime",signBeginView.getText().toString(),"sign_endTime",signEndView.getText().toString(),
                "recorder_user_id",recorderIds.toString().substring(0,recorderIds.length()-1),"dept_id",TextUtils.isEmpty(userIds.toString())?"":userIds.toString().substring(0,userIds.length()-1),
                "meeting_user_id",TextUtils.isEmpty(participants.toString())?"":participants.toString().substring(0,participants.length()-1),"is_sms",smsCheckBox.isChecked()?"1":"0");
        // The loop keeps overwriting, so the id of the last selected category is sent, or "" when
        // none is selected or the list is empty.
        String meetingCategoryId="";
        try {//提交选中的会议分类id
            for (int i=0;i<meetingTypes.size();i++){
                if (meetingTypes.get(i).isSelect()) meetingCategoryId=meetingTypes.get(i).getId();
            }
            // JSONObject.put declares JSONException, hence the try; if it fails, the key is left
            // out of params_2 and the request still goes out.
            params_2.put("meeting_category_id",meetingCategoryId);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            StringBuilder builder=new StringBuilder();
            // A comma follows every machine number except the last, so M1, M2, M3 give "M1,M2,M3"
            // and an empty list gives "".
            for (int i=0;i<equipmentList.size();i++){
                if (i!=equipmentList.size()-1){
                    builder.append(equipmentList.get(i).getMachine_no());
                    builder.append(",");
                }else {
                    builder.append(equipmentList.get(i).getMachine_no());
                }
            }
            params_2.put("machine_no",builder.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // One datetime value feeds both the signature and the request, and params_2 is complete
        // before either addCondition call, so the signed content matches what is sent.
        String datetime=ApiRequests.currentDateTime();
        String status = ApiRequests.buildSignedBodyWithTimestamp(ApiRequests.addCondition(params_1, params_2),datetime);
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params_1, params_2).toString(),datetime, status).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String resultString=response.body();
                try {
                    JSONObject resultObject=new JSONObject(resultString);
                    if (resultObject.getString("code").equals("0")){
                        String pushMeetingId=resultObject.getString("meeting_list_id");
                        // The new meeting id from the reply is wrapped in a MeetingInfo map under
                        // meeting_list_id and passed as the "meeting" extra, the key this activity
                        // itself reads in initViews.
                        if (smsCheckBox.isChecked()){//如果开启短信发送，提交会议后自动跳往跳转
                            Intent intent=new Intent(InitMeetingAct.this, JumpAct.class);
                            HashMap<String,String> map=new HashMap<String,String>();
                            map.put("meeting_list_id",pushMeetingId);
                            MeetingInfo meeting2=new MeetingInfo();
                            meeting2.setData(map);
                            Bundle bundle1=new Bundle();
                            bundle1.putSerializable("meeting",meeting2);
                            intent.putExtras(bundle1);
                            startActivity(intent);
                            if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                        }else {
                            if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(InitMeetingAct.this,resultObject.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                        // Runs for every code "0" reply, after JumpAct has been started when SMS
                        // is ticked.
                        finish();
                    }else {
                        if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(InitMeetingAct.this,resultObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(InitMeetingAct.this,"数据解析失败,请重试!",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                Toast.makeText(InitMeetingAct.this,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the edit in one of two forms. A meeting opened locked from the detail view posts
     * edit_meeting_signTime with the meeting id, operator, sign end time, category and machines,
     * and stays open after the reply. Otherwise it posts edit_meeting with the full form built as
     * in submitNewMeeting plus meeting_list_id, and finishes on code "0".
     */
    public void submitMeetingEdit(){
        Call<String> task;
        // && stops at the mode test, so fromDetail, which is null outside mode "1", is not read
        // unless mode is "1".
        if (mode.equals("1")&&fromDetail.equals("1")){
            if (loadingDialog==null) loadingDialog=new LoadingDialog(this,"加载中...");
            if (!loadingDialog.isShowing()) loadingDialog.show();
            JSONObject params_1=ApiRequests.buildCmdRequest("edit_meeting_signTime");
            JSONObject params_2=ApiRequests.buildJsonPairs("meeting_list_id",meetingDetail.get("meeting_list_id"),
                    "operator",application.getUserInfo().getUserId(),
                    "sign_endTime",signEndView.getText().toString());
            String meetingCategoryId="";
            try {//提交选中的会议分类id
                for (int i=0;i<meetingTypes.size();i++){
                    if (meetingTypes.get(i).isSelect()) meetingCategoryId=meetingTypes.get(i).getId();
                }
                params_2.put("meeting_category_id",meetingCategoryId);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                StringBuilder builder=new StringBuilder();
                for (int i=0;i<equipmentList.size();i++){
                    if (i!=equipmentList.size()-1){
                        builder.append(equipmentList.get(i).getMachine_no());
                        builder.append(",");
                    }else {
                        builder.append(equipmentList.get(i).getMachine_no());
                    }
                }
                params_2.put("machine_no",builder.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            // Signing follows the last put into params_2, since the signature is computed from the
            // object passed here.
            String status = ApiRequests.buildSignedBody(ApiRequests.addCondition(params_1, params_2));
            task = ScalarApiClient.getInstance().getApi().postSigned(
                    ApiRequests.addCondition(params_1, params_2).toString(), ApiRequests.currentDateTime(), status);
            task.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String resultString=response.body();
                    try {
                        JSONObject resultObject=new JSONObject(resultString);
                        // The server's msg is shown whatever its code, and the activity stays open
                        // either way.
                        if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(InitMeetingAct.this,resultObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        e.printStackTrace();
                        if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(InitMeetingAct.this,"网络异常,会议修改失败,请重试!",Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(InitMeetingAct.this,t.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }else {
            if (loadingDialog==null) loadingDialog=new LoadingDialog(this,"加载中...");
            if (!loadingDialog.isShowing()) loadingDialog.show();
            //参会人员id拼接
            StringBuilder recorderIds=new StringBuilder();
            for (int i=0;i<recorders.size();i++){
                ContactPerson teacher=recorders.get(i);
                recorderIds.append(teacher.getEmail());
                recorderIds.append(",");
            }
            userIds.setLength(0);
            participants.setLength(0);
            for (int i=0;i<deptIds.size();i++){
                if (deptIds.get(i).getName().equals("0")){
                    participants.append(deptIds.get(i).getCode()).append(",");
                }else {
                    userIds.append(deptIds.get(i).getCode()).append(",");
                }
            }

            JSONObject params_1=ApiRequests.buildCmdRequest("edit_meeting");
            JSONObject params_2=ApiRequests.buildJsonPairs("operator_to_meeting",operatorCheckBox.isChecked()?"1":"0",
                    "recorder_to_meeting",recorderCheckBox.isChecked()?"1":"0","meeting_list_id",meetingDetail.get("meeting_list_id"),
                    "name",nameEdit.getText().toString(),"operator",application.getUserInfo().getUserId(),
                    "content",contentEdit.getText().toString(),"beginTime",beginTimeView.getText().toString(),"endTime",endTimeView.getText().toString(),
                    "meeting_place",placeEdit.getText().toString(),"sign_beginTime",signBeginView.getText().toString(),"sign_endTime",signEndView.getText().toString(),
                    "recorder_user_id",recorderIds.toString().substring(0,recorderIds.length()-1),"dept_id",TextUtils.isEmpty(userIds.toString())?"":userIds.toString().substring(0,userIds.length()-1),
                    "meeting_user_id",TextUtils.isEmpty(participants.toString())?"":participants.toString().substring(0,participants.length()-1),"is_sms",smsCheckBox.isChecked()?"1":"0");
            String meetingCategoryId="";
            try {//提交选中的会议分类id
                for (int i=0;i<meetingTypes.size();i++){
                    if (meetingTypes.get(i).isSelect()) meetingCategoryId=meetingTypes.get(i).getId();
                }
                params_2.put("meeting_category_id",meetingCategoryId);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                StringBuilder builder=new StringBuilder();
                for (int i=0;i<equipmentList.size();i++){
                    if (i!=equipmentList.size()-1){
                        builder.append(equipmentList.get(i).getMachine_no());
                        builder.append(",");
                    }else {
                        builder.append(equipmentList.get(i).getMachine_no());
                    }
                }
                params_2.put("machine_no",builder.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            String status = ApiRequests.buildSignedBody(ApiRequests.addCondition(params_1, params_2));
            task = ScalarApiClient.getInstance().getApi().postSigned(
                    ApiRequests.addCondition(params_1, params_2).toString(), ApiRequests.currentDateTime(), status);
            task.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String resultString=response.body();
                    try {
                        JSONObject resultObject=new JSONObject(resultString);
                        if (resultObject.getString("code").equals("0")){
                            if (smsCheckBox.isChecked()){//如果开启短信发送，提交会议后自动跳往跳转
                                // The JumpAct id comes from the edit reply, not from
                                // meetingDetail, so a reply without meeting_list_id throws here
                                // and the catch shows the failure toast.
                                String pushMeetingId=resultObject.getString("meeting_list_id");
                                Intent intent=new Intent(InitMeetingAct.this, JumpAct.class);
                                HashMap<String,String> map=new HashMap<String,String>();
                                map.put("meeting_list_id",pushMeetingId);
                                MeetingInfo meeting2=new MeetingInfo();
                                meeting2.setData(map);
                                Bundle bundle1=new Bundle();
                                bundle1.putSerializable("meeting",meeting2);
                                intent.putExtras(bundle1);
                                startActivity(intent);
                                finish();
                                if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                            }else {
                                if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                                Toast.makeText(InitMeetingAct.this,resultObject.getString("msg"),Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }else {
                            if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(InitMeetingAct.this,resultObject.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                        Toast.makeText(InitMeetingAct.this,"网络异常,会议修改失败,请重试!",Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    if (loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(InitMeetingAct.this,t.getMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Loads the meeting categories into meetingTypes, marking the first row selected and the rest
     * not. Handler message 0 is posted after success, after a non-zero code (which also toasts
     * msg), after a parse error and after a transport failure, so the startup dialog is released.
     * Rows are appended, not replacing earlier ones.
     */
    public void loadMeetingCategories(){
        JSONObject params_1=ApiRequests.buildCmdRequest("get_teacher_meeting_category");
        JSONObject params_2=new JSONObject();
        String status = ApiRequests.buildSignedBody(ApiRequests.addCondition(params_1, params_2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params_1, params_2).toString(),ApiRequests.currentDateTime(), status).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String string=response.body();
                try {
                    JSONObject object=new JSONObject(string);
                    if (object.getString("code").equals("0")){
                        HashMap<String,Integer> map= ApiRequests.parseColumnIndexMap(string);
                        String[][] values=ApiRequests.parseTable(map.size(),string);
                        if (values!=null){
                            for (int i=0;i<values.length;i++){
                                MeetingType type=new MeetingType();
                                type.setName(ApiRequests.getCell(map,values,i,"cate_name"));
                                type.setId(ApiRequests.getCell(map,values,i,"id"));
                                // The first row starts selected, so a blank form has a category
                                // without any tap; in edit mode the handler later moves the mark
                                // to the detail's category.
                                if (i==0){
                                    type.setSelect(true);//默认选中排在第一位的会议分类
                                }else {
                                    type.setSelect(false);
                                }
                                meetingTypes.add(type);
                            }
                        }
                    }else {
                        Toast.makeText(InitMeetingAct.this,object.getString("msg")+",请重试!",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Posted after the try as well as in onFailure, so a parse error still reaches the
                // handler and dismisses the dialog.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Closes the form without sending anything.
     */
    public void back(View view){
        finish();
    }

    /**
     * Only request code 1000, the data-source picker, is handled. A non-null Intent replaces
     * equipmentList with the returned "equipmentAddressList" and relabels the link; the result
     * code is not checked, and a null Intent leaves the current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1000://选择数据来源
                if (data!=null){
                    equipmentList.clear();
                    equipmentList.addAll((List<EquipmentAddress>)data.getSerializableExtra("equipmentAddressList"));
                    equipmentAdapter.notifyDataSetChanged();
                    if (equipmentList.size()>0){
                        dataSourceView.setText("重置数据来源");
                        equipmentGrid.setVisibility(View.VISIBLE);
                    }else {
                        equipmentGrid.setVisibility(View.GONE);
                        dataSourceView.setText("签到数据来源");
                    }
                }
                break;
        }
    }

    /**
     * Routes the registered clicks by view id: the four time pickers, the two address-book links,
     * the data-source picker, and the submit, cancel and edit buttons. Submit and edit run checks
     * in form order and toast the first missing item; only when all pass do they call the matching
     * send method.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.begin_time_view:
                Toast toast;
                DateTimePickerDialog dateTimePickerDialog;
                // Both branches build the same picker and differ only in where it opens: on
                // defaultTime while the begin field is empty, otherwise on the current begin text.
                if (TextUtils.isEmpty(beginTimeView.getText())){
                    dateTimePickerDialog=new DateTimePickerDialog(InitMeetingAct.this, beginTime -> {
                        beginTimeView.setText(beginTime);
                        // A new begin time clears the end time, so the end has to be picked again
                        // against the new begin.
                        endTimeView.setText("");
                        //根据会议开始时间自动生成签到时间
                        try {
                            //签到开始时间为会议开始时间前15分钟
                            long time=DateUtils.parseToMillis(beginTime,"yyyy-MM-dd HH:mm")/(1000) - 15 *60;
                            // Worked example: a begin of 09:00 is parsed to seconds; minus 900
                            // gives a sign-in start of 08:45, and plus 300 gives a sign-in end of
                            // 09:05. A begin of 00:10 gives a start of 23:55, since only HH:mm is
                            // kept.
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date date = new Date(time*1000);
                            signBeginView.setText(sdf.format(date));
                            //签到结束时间为会议开始时间后5分钟
                            long time2=DateUtils.parseToMillis(beginTime,"yyyy-MM-dd HH:mm")/(1000) + 5 *60;
                            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                            Date date2 = new Date(time2*1000);
                            signEndView.setText(sdf2.format(date2));
                        } catch (ParseException e) {
                            // If beginTime cannot be parsed, the begin field is already set and
                            // the sign fields keep their previous text.
                            e.printStackTrace();
                        }
                    },"1900-01-01 00:00","3000-01-01 00:00");
                    dateTimePickerDialog.setShowTime(true);
                    dateTimePickerDialog.setScrollLoop(true);
                    dateTimePickerDialog.show(defaultTime);
                }else {
                    dateTimePickerDialog=new DateTimePickerDialog(InitMeetingAct.this, beginTime -> {
                        beginTimeView.setText(beginTime);
                        endTimeView.setText("");
                        //根据会议开始时间自动生成签到时间
                        try {
                            //签到开始时间为会议开始时间前15分钟
                            long time=DateUtils.parseToMillis(beginTime,"yyyy-MM-dd HH:mm")/(1000) - 15 *60;
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            Date date = new Date(time*1000);
                            signBeginView.setText(sdf.format(date));
                            //签到结束时间为会议开始时间后5分钟
                            long time2=DateUtils.parseToMillis(beginTime,"yyyy-MM-dd HH:mm")/(1000) + 5 *60;
                            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                            Date date2 = new Date(time2*1000);
                            signEndView.setText(sdf2.format(date2));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    },"1900-01-01 00:00","3000-01-01 00:00");
                    dateTimePickerDialog.setShowTime(true);
                    dateTimePickerDialog.setScrollLoop(true);
                    dateTimePickerDialog.show(beginTimeView.getText().toString());
                }
                break;
            case R.id.end_time_view:
                // End time can be chosen only after a begin time; the picker runs in time-only
                // mode, opens at the begin text, and its result is stored in the field unchanged.
                if (TextUtils.isEmpty(beginTimeView.getText().toString())){
                    toast=Toast.makeText(InitMeetingAct.this,"请选择会议开始时间！",Toast.LENGTH_LONG);
                    toast.show();
                }else {
                    // The end picker's bounds are the two fixed strings one day apart, unlike the
                    // wide range used for begin time.
                    dateTimePickerDialog=new DateTimePickerDialog(InitMeetingAct.this, endTime -> endTimeView.setText(endTime),"1900-01-01 00:00","1900-01-02 00:00");
                    dateTimePickerDialog.setTimeOnly();
                    dateTimePickerDialog.setScrollLoop(true);
                    dateTimePickerDialog.show(beginTimeView.getText().toString());
                }
                break;
            case R.id.sign_begin_view:
                // substring(11) drops the ten-character "yyyy-MM-dd" part of the picked value and
                // the following space, keeping only the time.
                dateTimePickerDialog=new DateTimePickerDialog(InitMeetingAct.this, beginTime -> signBeginView.setText(beginTime.substring(11)),"1900-01-01 00:00","3000-01-01 00:00");
                dateTimePickerDialog.setTimeOnly();
                dateTimePickerDialog.setScrollLoop(true);
                // The field holds only HH:mm, so a fixed day is prefixed to give the picker a full
                // date-time to open on; an empty field opens at midnight.
                if (!signBeginView.getText().toString().equals("")){
                    dateTimePickerDialog.show("1900-01-01 "+signBeginView.getText().toString());
                }else {
                    dateTimePickerDialog.show("1900-01-01 00:00");
                }
                break;
            case R.id.sign_end_view:
                dateTimePickerDialog=new DateTimePickerDialog(InitMeetingAct.this, beginTime -> signEndView.setText(beginTime.substring(11)),"1900-01-01 00:00","3000-01-01 00:00");
                dateTimePickerDialog.setTimeOnly();
                dateTimePickerDialog.setScrollLoop(true);
                if (!signEndView.getText().toString().equals("")){
                    dateTimePickerDialog.show("1900-01-01 "+signEndView.getText().toString());
                }else {
                    // An empty sign-end field opens at the sign-begin time if one is set,
                    // otherwise at midnight.
                    if (!signBeginView.getText().toString().equals(""))
                        dateTimePickerDialog.show("1900-01-01 "+signBeginView.getText().toString());
                    else
                        dateTimePickerDialog.show("1900-01-01 00:00");
                }
                break;
            case R.id.add_recorder_view:
                // pickTarget is set before the address book opens so the returning broadcast fills
                // recorders; the current recorders go as "personalcontentList" with type "0", and
                // the selection comes back through selectReceiver, not onActivityResult.
                pickTarget=0;
                Intent intent=new Intent(this, AddressBookAct.class);
                intent.putExtra("type","0");
                intent.putExtra("flag","0");
                intent.putExtra("personalcontentList",(Serializable) recorders);
                startActivity(intent);
                break;
            case R.id.add_personnel_view:
                // Participants use type "1" and pass both the current persons and departments, so
                // both kinds of pick can come back in the broadcast.
                pickTarget=1;
                Intent intent2=new Intent(this, AddressBookAct.class);
                intent2.putExtra("type","1");
                intent2.putExtra("flag","0");
                intent2.putExtra("personalcontentList",(Serializable) persons);
                intent2.putExtra("depart_list",(Serializable) departments);
                startActivity(intent2);
                break;
            case R.id.data_source_view://签到数据来源
                // Started for result with code 1000, which onActivityResult matches; the current
                // equipmentList goes under the same "equipmentAddressList" key the result is read
                // from.
                Intent intent1=new Intent(InitMeetingAct.this,SelectEquipmentAddressAct.class);
                intent1.putExtra("equipmentAddressList",(Serializable) equipmentList);
                startActivityForResult(intent1,1000);
                break;
            case R.id.submit_button://提交
                // Checks run in order: subject, content, begin and end time, their order through
                // DateUtils.compareMinutes, both sign times, place, at least one recorder and at
                // least one participant. The first failure toasts and stops; only a compareMinutes
                // result of 3 lets the check pass.
                if (!TextUtils.isEmpty(nameEdit.getText())){
                    if (!TextUtils.isEmpty(contentEdit.getText())){
                        if (!TextUtils.isEmpty(beginTimeView.getText())
                                &&!TextUtils.isEmpty(endTimeView.getText())){
                            if (DateUtils.compareMinutes(beginTimeView.getText().toString(),endTimeView.getText().toString())==3){
                                if (!TextUtils.isEmpty(signBeginView.getText())
                                        &&!TextUtils.isEmpty(signEndView.getText())){
                                    if (!TextUtils.isEmpty(placeEdit.getText())){
                                        if (recorders.size()!=0){
                                            if (deptIds.size()!=0){
                                                submitNewMeeting();
                                            }else {
                                                toast=Toast.makeText(InitMeetingAct.this,"请添加参与人员!",Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }else {
                                            toast=Toast.makeText(InitMeetingAct.this,"请添加记录人员!",Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }else {
                                        toast=Toast.makeText(InitMeetingAct.this,"请输入会议地点!",Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }else {
                                    toast=Toast.makeText(InitMeetingAct.this,"请输入会议签到起始时间!",Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else {
                                toast=Toast.makeText(InitMeetingAct.this,"会议结束时间必须大于开始时间!",Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else {
                            toast=Toast.makeText(InitMeetingAct.this,"请输入会议起始时间!",Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }else {
                        toast=Toast.makeText(InitMeetingAct.this,"请输入会议内容!",Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else {
                    toast=Toast.makeText(InitMeetingAct.this,"请输入会议主题!",Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            case R.id.cancel_button://撤销会议
                // Cancels the loaded meeting by meeting_list_id, read from meetingDetail, which is
                // set only in modes other than "0". Code "0" toasts msg and finishes; another code
                // toasts msg with a retry hint; an unparsable body is only logged.
                JSONObject params_1=ApiRequests.buildCmdRequest("meeting_cancel");
                JSONObject params_2=ApiRequests.buildJsonPairs("meeting_list_id",meetingDetail.get("meeting_list_id"));
                String status = ApiRequests.buildSignedBody(ApiRequests.addCondition(params_1, params_2));
                ScalarApiClient.getInstance().getApi().postSigned(
                        ApiRequests.addCondition(params_1, params_2).toString(),ApiRequests.currentDateTime(), status).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String string=response.body();
                        try {
                            JSONObject object=new JSONObject(string);
                            if (object.getString("code").equals("0")){
                                Toast.makeText(InitMeetingAct.this,object.getString("msg"),Toast.LENGTH_LONG).show();
                                finish();
                            }else {
                                Toast.makeText(InitMeetingAct.this,object.getString("msg")+",请重试!",Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
                break;
            case R.id.edit_button://会议编辑
                // The same chain as submit without the compareMinutes order check, ending in
                // submitMeetingEdit.
                if (!TextUtils.isEmpty(nameEdit.getText())){
                    if (!TextUtils.isEmpty(contentEdit.getText())){
                        if (!TextUtils.isEmpty(beginTimeView.getText())
                                &&!TextUtils.isEmpty(endTimeView.getText())){
                            if (!TextUtils.isEmpty(signBeginView.getText())
                                    &&!TextUtils.isEmpty(signEndView.getText())){
                                if (!TextUtils.isEmpty(placeEdit.getText())){
                                    if (recorders.size()!=0){
                                        if (deptIds.size()!=0){
                                            submitMeetingEdit();
                                        }else {
                                            toast=Toast.makeText(InitMeetingAct.this,"请添加参与人员!",Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }else {
                                        toast=Toast.makeText(InitMeetingAct.this,"请添加记录人员!",Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }else {
                                    toast=Toast.makeText(InitMeetingAct.this,"请输入会议地点!",Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else {
                                toast=Toast.makeText(InitMeetingAct.this,"请输入会议签到起始时间!",Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else {
                            toast=Toast.makeText(InitMeetingAct.this,"请输入会议起始时间!",Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }else {
                        toast=Toast.makeText(InitMeetingAct.this,"请输入会议内容!",Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else {
                    toast=Toast.makeText(InitMeetingAct.this,"请输入会议主题!",Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Shows the loading dialog, registers selectReceiver, reads the mode extras and the current
     * time, then builds the views and starts the category and SMS requests. The dialog shown here
     * is dismissed by handler message 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_init_meeting);
        if (loadingDialog==null) loadingDialog=new LoadingDialog(this,"加载中...");
        if (!loadingDialog.isShowing()) loadingDialog.show();
        broadcastHelper= LocalBroadcastManager.getInstance(this);
        IntentFilter filter=new IntentFilter();
        filter.addAction("android.intent.action.SUBMIT");
        // Registered under the local action "android.intent.action.SUBMIT" before any link can
        // open the address book; onDestroy unregisters the same receiver.
        broadcastHelper.registerReceiver(selectReceiver,filter);
        // The caller must supply the "type" extra; mode is compared with equals throughout and
        // initViews depends on it.
        mode=getIntent().getStringExtra("type");
        if (mode.equals("1")) fromDetail=getIntent().getStringExtra("pepho");

        // A fixed locale keeps the formatted text independent of the device locale; the result is
        // the begin picker's starting value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date curDate = new Date();//获取当前时间
        String definedTime = sdf.format(curDate);
        defaultTime=definedTime;//获取时间默认当前系统时间

        // initViews needs mode and fromDetail set first. In modes other than "0" it also starts
        // the detail request.
        initViews();
        loadMeetingCategories();//加载会议分类

        // smsStatus stays "0" until this reply arrives, and until then any tick on the SMS box is
        // refused with a toast.
        checkSmsStatus();//获取学校短信开通状态
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver is removed along with the
        // activity.
        broadcastHelper.unregisterReceiver(selectReceiver);
        super.onDestroy();
    }
}
