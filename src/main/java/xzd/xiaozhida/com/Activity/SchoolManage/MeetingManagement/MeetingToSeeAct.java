/*
 * Shows one meeting's details and lets the current user act on it according to a role worked out
 * from the meeting data. onCreate binds the views and finds the meeting id, either from a
 * passed-in detail map or from a plain id extra, and then calls loadDetail. loadDetail posts a
 * signed request, copies the last returned row into detailMap and sends message 1 to
 * messageHandler. The handler picks userRole "0" to "4", calls showDetail to fill text and set
 * visibility, and starts the attachment, statistics, reply and read-mark requests that role needs.
 * onResume repeats those loads, and onClick opens follow-up screens, passing detailMap wrapped in
 * a MeetingInfo.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.View.ExpandableTextView;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.BumenPersonBean;
import xzd.xiaozhida.com.bean.EquipmentAddress;
import xzd.xiaozhida.com.bean.Personalcontent;

import app.adapter.MeetingPhotoAdapter;

public class MeetingToSeeAct extends BaseFontAct implements View.OnClickListener {

    /**
     * Image that opens SceneUploadPhotosAct; showDetail shows it only for roles "0" and "3" and
     * only after the meeting has begun.
     */
    ImageView signImage;
    MyGridView sceneGrid, minutesGrid;
    LinearLayout photoLayout, unsignedLayout,replyLayout,signedLayout,signAreaLayout,readReceiptLayout,equipmentLayout;
    Button btnMinutes,btnReply,btnManualSign,btnSignQrCode,btnSignQrScan,btnSceneSign;
    TextView nameView, contentView,
            categoryView, operatorView,
            timeView, signTimeView,placeView,
            statisticsView,readStatusView,signCountView,smsStatusView,personalStatusView;
    EditText replyInput;
    ExpandableTextView recorderView,deptView,equipmentView;
    ImageView minutesImage;

    /**
     * Lists backing the scene photo grid and the minutes grid. Each load clears and refills them,
     * and onClick passes them on to the upload and minutes screens.
     */
    List<PhotoItem> sceneAttachments = new ArrayList<>(), minutesAttachments = new ArrayList<>();
    /**
     * Filled from the recorders JSON in showDetail. Entries are appended and the list is never
     * cleared here.
     */
    List<Personalcontent> personalList = new ArrayList<>();//人员
    /**
     * Holds department names and also the teacher names from the points JSON, because both loops
     * in showDetail add to it.
     */
    List<BumenPersonBean> deptList = new ArrayList<>();//部门
    List<EquipmentAddress> equipmentList = new ArrayList<>();//设备
    MeetingPhotoAdapter minutesAdapter,sceneAdapter;
    LoadingDialog loadingDialog;
    /**
     * userRole is a string from "0" to "4" once messageHandler has run. Before that, it holds only
     * what the "type" extra gave when the screen is opened with act "0".
     */
    String  userRole,openFrom,   signInDate,  personalStatus;
    /**
     * Holds one meeting's fields under the server's column names. showDetail, the loaders and
     * every screen opened from onClick read from it.
     */
    HashMap<String, String> detailMap;

    /**
     * Created on the thread that builds the activity, so handleMessage runs there. loadDetail
     * sends it message 1 once detailMap is filled; any other message code does nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://主数据获取成功
                    //根据会议状态以及当前用户是否为发起人或记录人，设定当前用户的角色（0-4）
                    if (Objects.equals(detailMap.get("meeting_status"), "2")) {
                        // Role mapping: status "2" gives "0" to the operator or a recorder and "1"
                        // to everyone else; status "3" gives "2" to all users; any other status,
                        // including a missing one, gives "3" to the operator or a recorder and "4"
                        // to everyone else. Example: status "1" with the user id found in
                        // recorders gives "3".
                        boolean isAdmin = Objects.equals(detailMap.get("operator"), application.getUserInfo().getUserId());
                        String persons = detailMap.get("recorders");
                        JSONArray personlList;
                        try {
                            // A recorders value that is not valid JSON throws here and is only
                            // logged, so isAdmin keeps the operator comparison. Matches found
                            // before a bad entry still count.
                            personlList = new JSONArray(persons);
                            for (int i = 0; i < personlList.length(); i++) {
                                JSONObject jsonObject = personlList.getJSONObject(i);
                                String id = jsonObject.getString("user_id");
                                if (id.equals(application.getUserInfo().getUserId())) {
                                    isAdmin = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isAdmin) {
                            userRole = "0";
                        } else {
                            userRole = "1";
                        }
                    } else if (Objects.equals(detailMap.get("meeting_status"), "3")) {
                        userRole = "2";
                    } else {
                        boolean isAdmin = Objects.equals(detailMap.get("operator"), application.getUserInfo().getUserId());
                        String persons = detailMap.get("recorders");
                        JSONArray personlList;
                        try {
                            personlList = new JSONArray(persons);
                            for (int i = 0; i < personlList.length(); i++) {
                                JSONObject jsonObject = personlList.getJSONObject(i);
                                String id = jsonObject.getString("user_id");
                                if (id.equals(application.getUserInfo().getUserId())) {
                                    isAdmin = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isAdmin) {
                            userRole = "3";
                        } else {
                            userRole = "4";
                        }
                    }

                    showDetail();
                    // Scene photos are fetched only once the begin time has passed, which matches
                    // showDetail hiding the scene grid before that.
                    if (DateUtils.isBeforeNow(detailMap.get("beginTime"))) {
                        loadScenePhotos();
                    }
                    // Role "4" gets no statistics and instead has its earlier reply loaded into
                    // the input. Only role "0" loads the meeting minutes.
                    if (!userRole.equals("4")) {
                        loadStatistics();
                        if (userRole.equals("0")) {
                            loadMinutes();
                        }
                    } else {
                        loadReplyMessage();
                    }

                    // The read mark is sent only for roles "3" and "4".
                    if (!userRole.equals("0") && !userRole.equals("1") && !userRole.equals("2")) {
                        markMeetingRead();
                    }

                    break;
            }
        }
    };

    /**
     * Needs detailMap and userRole already set, since every branch below reads one or the other.
     * The handler calls it right after choosing the role.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showDetail(){
        contentView.setText(detailMap.get("content"));
        categoryView.setText(detailMap.get("meeting_category"));
        operatorView.setText(detailMap.get("operator_name"));
        nameView.setText(detailMap.get("name"));

        //**************************个人状态*********************
        personalStatusView=findViewById(R.id.personal_status);
        // Status "1" shows signed-in, "0" not signed in, and "5" leave, each with a colour. Any
        // other value is shown in red as other. The three states other than "0" also show
        // sign_in_date.
        personalStatus=detailMap.get("personal_status");
        switch (personalStatus) {
            case "1":
                personalStatusView.setText("已签到\n("+detailMap.get("sign_in_date")+")");
                personalStatusView.setTextColor(Color.parseColor("#95C84C"));
                break;
            case "0":
                personalStatusView.setText("未签到");
                personalStatusView.setTextColor(Color.parseColor("#909090"));

                break;
            case "5":
                personalStatusView.setText("请假\n("+detailMap.get("sign_in_date")+")");
                personalStatusView.setTextColor(Color.parseColor("#F7963F"));
                break;
            default:
                personalStatusView.setText("其他\n("+detailMap.get("sign_in_date")+")");
                personalStatusView.setTextColor(Color.parseColor("#EF2223"));

                break;
        }

        //*************************************************************************

        if(DateUtils.isToday(detailMap.get("beginTime").substring(0,4))){
            // For 19-character values shaped yyyy-MM-dd HH:mm:ss, substring(5, length-3) gives
            // MM-dd HH:mm and endTime.substring(11, length-3) gives HH:mm. So the start shows
            // without its year and seconds, and the end shows only its time.
            timeView.setText(detailMap.get("beginTime").substring(5,detailMap.get("beginTime").length()-3)+"-"+detailMap.get("endTime").substring(11,detailMap.get("endTime").length()-3));
        }else{
            // Same join as above, but the begin time keeps its leading part and drops only the
            // last three characters, so only the seconds are removed.
            timeView.setText(detailMap.get("beginTime").substring(0,detailMap.get("beginTime").length()-3)+"-"+detailMap.get("endTime").substring(11,detailMap.get("endTime").length()-3));
        }

        // Both sign-in bounds drop only their last three characters, keeping the date on each end.
        signTimeView.setText(detailMap.get("sign_beginTime").substring(0,detailMap.get("sign_beginTime").length()-3)+"-"+detailMap.get("sign_endTime").substring(0,detailMap.get("sign_endTime").length()-3));
        placeView.setText(detailMap.get("meeting_place"));
        // Names are appended with a trailing comma each. The comma is cut off once all loops
        // finish.
        final StringBuilder recorderNames = new StringBuilder();
        final StringBuilder deptNames = new StringBuilder();
        //*****************************回执人员**********************************
        String persons= detailMap.get("recorders");
        // Each recorder entry becomes a Personalcontent and adds its teacher_name to the display.
        // An entry missing a key throws, which ends the loop but keeps the entries added before
        // it.
        JSONObject jsonObject;
        JSONArray personlList;
        try {
            personlList=new JSONArray(persons);
            for(int i = 0; i < personlList.length(); i++) {
                jsonObject = personlList.getJSONObject(i);
                Personalcontent personalcontent = new Personalcontent();
                personalcontent.setUser_id(jsonObject.getString("user_id"));
                personalcontent.setTeacher_name(jsonObject.getString("teacher_name"));
                recorderNames.append(jsonObject.getString("teacher_name")).append(",");
                personalList.add(personalcontent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //**********************************部门显示**********************
        String dept=detailMap.get("dept");
        // Departments and the points entries below both feed deptNames and deptList. The dept view
        // therefore lists department names first, then the points teacher names.
        try {
            personlList=new JSONArray(dept);
            for(int i= 0; i < personlList.length(); i++) {
                jsonObject = personlList.getJSONObject(i);
                BumenPersonBean bumenPersonBean = new BumenPersonBean();
                //设置值
                bumenPersonBean.setTeacher_name(jsonObject.getString("dept_name"));
                deptNames.append(jsonObject.getString("dept_name")).append(",");

                deptList.add(bumenPersonBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //*************************************************************
        //**********************************拓展**********************
        String points= detailMap.get("points");
        try {
            personlList=new JSONArray(points);
            for(int i= 0; i < personlList.length(); i++) {
                jsonObject = personlList.getJSONObject(i);
                BumenPersonBean bumenPersonBean = new BumenPersonBean();
                //设置值
                bumenPersonBean.setTeacher_name(jsonObject.getString("teacher_name"));
                deptNames.append(jsonObject.getString("teacher_name")).append(",");

                deptList.add(bumenPersonBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //*************************************************************
        if (recorderNames.toString().length() > 1) {
            // Cuts the final comma, for example "A,B," becomes "A,B". An empty builder, meaning no
            // recorders or a parse failure, is shown as an empty string.
            recorderView.setText(recorderNames.toString().substring(0, recorderNames.toString().length() - 1));
        } else {
            recorderView.setText(recorderNames.toString());
        }

        // Same trimming for the combined department and points names.
        if (deptNames.toString().length() > 1) {
            deptView.setText(deptNames.toString().substring(0, deptNames.toString().length() - 1));
        } else {
            deptView.setText(deptNames.toString());
        }

        //*******************************设备数据*****************************
        String machineNoData=detailMap.get("machine_no_data");
        // Collects place names for the equipment line. Every parsed device is also stored as an
        // EquipmentAddress marked checked.
        StringBuilder placeNames = new StringBuilder();
        try {
            personlList=new JSONArray(machineNoData);
            for(int i=0; i < personlList.length(); i++) {
                jsonObject = personlList.getJSONObject(i);
                //设置值
                EquipmentAddress equipmentAddress = new EquipmentAddress();
                equipmentAddress.setPlace_name(jsonObject.getString("place_name"));
                equipmentAddress.setMachine_no(jsonObject.getString("machine_no"));
                placeNames.append(jsonObject.getString("place_name"));
                placeNames.append(",");
                equipmentAddress.setCheck(true);
                equipmentList.add(equipmentAddress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The trailing comma is cut only when at least one device was added, so the substring
        // never runs on an empty builder.
        if (equipmentList.size()>0){//设备
            equipmentLayout.setVisibility(View.VISIBLE);
            equipmentView.setText(placeNames.toString().substring(0,placeNames.toString().length()-1));
        }else{
            equipmentLayout.setVisibility(View.GONE);
        }


        // Sets the action areas per role. Role "0" gets the unsigned layout, the minutes button
        // and image, and the scan-sign button. Role "1" gets only the unsigned layout. Role "2"
        // hides every action area, including the read-receipt block. Role "3" gets the signed
        // layout. Role "4" (the default) gets the sign area and reply box but no read receipt.
        switch (userRole) {
            case "1":
                signedLayout.setVisibility(View.GONE);
                unsignedLayout.setVisibility(View.VISIBLE);
                btnMinutes.setVisibility(View.GONE);
                minutesImage.setVisibility(View.GONE);
                btnSignQrScan.setVisibility(View.GONE);
                signAreaLayout.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                readReceiptLayout.setVisibility(View.VISIBLE);
                break;
            case "0":
                unsignedLayout.setVisibility(View.VISIBLE);
                btnMinutes.setVisibility(View.VISIBLE);
                minutesImage.setVisibility(View.VISIBLE);
                btnSignQrScan.setVisibility(View.VISIBLE);
                signedLayout.setVisibility(View.GONE);
                signAreaLayout.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                readReceiptLayout.setVisibility(View.VISIBLE);
                break;
            case "2":
                unsignedLayout.setVisibility(View.GONE);
                btnMinutes.setVisibility(View.GONE);
                minutesImage.setVisibility(View.GONE);
                signedLayout.setVisibility(View.GONE);
                btnSignQrScan.setVisibility(View.GONE);
                signAreaLayout.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                readReceiptLayout.setVisibility(View.GONE);
                break;
            case "3":
                unsignedLayout.setVisibility(View.GONE);
                btnMinutes.setVisibility(View.GONE);
                minutesImage.setVisibility(View.GONE);
                btnSignQrScan.setVisibility(View.GONE);
                signedLayout.setVisibility(View.VISIBLE);
                signAreaLayout.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                readReceiptLayout.setVisibility(View.VISIBLE);
                break;
            default:
                unsignedLayout.setVisibility(View.GONE);
                btnMinutes.setVisibility(View.GONE);
                minutesImage.setVisibility(View.GONE);
                btnSignQrScan.setVisibility(View.GONE);
                signedLayout.setVisibility(View.GONE);
                signAreaLayout.setVisibility(View.VISIBLE);
                replyLayout.setVisibility(View.VISIBLE);
                readReceiptLayout.setVisibility(View.GONE);
                break;
        }
        // Only roles "0" and "3" see the read-status and SMS-status lines.
        switch (userRole) {
            case "0":
            case "3":
                readStatusView.setVisibility(View.VISIBLE);
                smsStatusView.setVisibility(View.VISIBLE);
                break;
            default:
                readStatusView.setVisibility(View.GONE);
                smsStatusView.setVisibility(View.GONE);

                break;
        }
        //会议开始后，显示上传照片按钮
        if (DateUtils.isBeforeNow(detailMap.get("beginTime"))) {
            // The scene photo section appears only after the meeting's begin time. Within it, the
            // upload image is offered only to roles "0" and "3".
            sceneGrid.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.VISIBLE);
            if (!userRole.equals("0") && !userRole.equals("3")) {
                signImage.setVisibility(View.GONE);
            } else {
                signImage.setVisibility(View.VISIBLE);
            }
        } else {
            sceneGrid.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
        }

        // Item taps open the full-size preview for whichever grid was tapped.
        minutesGrid.setOnItemClickListener(this::onMinutesItemClick);
        sceneGrid.setOnItemClickListener(this::onScenePhotoItemClick);
        // Runs on a new thread so that the one-second wait in dismissLoading does not block the
        // thread that called showDetail.
        new Thread(this::dismissLoading).start();
    }

    //加载详情
    private void loadDetail() {
        // Asks for the meeting's detail by id, with the current user as operator. The same
        // build-condition, sign, then post pattern is used by every request in this class.
        JSONObject j1 = ApiRequests.buildCmdRequest("get_teacher_meeting_list_detail");
        JSONObject j2 = ApiRequests.buildJsonPairs("id",meetingListId,"operator",application.getUserInfo().getUserId());
        String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
        // postSigned receives the condition JSON as text, the current date-time and the signed
        // body built from that same condition.
        ScalarApiClient.getInstance().getApi().postSigned(
ApiRequests.addCondition(j1,j2).toString()
, ApiRequests.currentDateTime(), reBody).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                // Without the detail there is nothing to show, so a network failure closes the
                // screen after the toast.
                Toast.makeText(MeetingToSeeAct.this,error.getMessage(),Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null or empty body becomes "", which makes the JSONObject constructor throw.
                // The catch below then shows the error and closes the screen.
                String body1 = (TextUtils.isEmpty(response.body()) ? "" : response.body());
                try {
                    JSONObject jsonObject = new JSONObject(body1);
                    String code = JsonUtil.optString(jsonObject,"code");
                    if(code.equals("0")){
                        JSONObject results=JsonUtil.optJSONObject(jsonObject,"results");
                        String recordCount = (String) results.opt("record_count");
                        // A record_count of "0" means the meeting was not found. The user is told
                        // detail loading failed and the screen closes.
                        if(recordCount.equals("0")){
                            Toast.makeText(MeetingToSeeAct.this,"会议详情获取失败！",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            // The column index map built from the body lets getCell read each
                            // row's cells by column name. The table is parsed with as many columns
                            // as the map has entries.
                            HashMap<String, Integer> indexMap = ApiRequests.parseColumnIndexMap(body1);
                            String[][] tempTable = ApiRequests.parseTable(indexMap.size(),body1);
                            if (tempTable != null){
                                // Each row overwrites the fields and builds a new detailMap, so
                                // with several rows only the last one is kept.
                                for (int i = 0; i < tempTable.length; i++) {
                                    meetingListId = ApiRequests.getCell(indexMap,tempTable,i,"meeting_list_id");
                                    meetingName = ApiRequests.getCell(indexMap,tempTable,i,"name");
                                    meetingDate = ApiRequests.getCell(indexMap,tempTable,i,"meeting_date");
                                    beginTime = ApiRequests.getCell(indexMap,tempTable,i,"beginTime");
                                    endTime = ApiRequests.getCell(indexMap,tempTable,i,"endTime");
                                    content = ApiRequests.getCell(indexMap,tempTable,i,"content");
                                    operator = ApiRequests.getCell(indexMap,tempTable,i,"operator");
                                    qrCode = ApiRequests.getCell(indexMap,tempTable,i,"qr_code");
                                    signBeginTime = ApiRequests.getCell(indexMap,tempTable,i,"sign_beginTime");
                                    signEndTime = ApiRequests.getCell(indexMap,tempTable,i,"sign_endTime");
                                    createTime = ApiRequests.getCell(indexMap,tempTable,i,"create_time");
                                    meetingPlace = ApiRequests.getCell(indexMap,tempTable,i,"meeting_place");
                                    activeFlag = ApiRequests.getCell(indexMap,tempTable,i,"active_flag");
                                    operatorName = ApiRequests.getCell(indexMap,tempTable,i,"operator_name");
                                    recordersJson = ApiRequests.getCell(indexMap,tempTable,i,"recorders");
                                    deptJson = ApiRequests.getCell(indexMap,tempTable,i,"dept");
                                    isSms = ApiRequests.getCell(indexMap,tempTable,i,"is_sms");
                                    pointsJson = ApiRequests.getCell(indexMap,tempTable,i,"points");
                                    voteStatus = ApiRequests.getCell(indexMap,tempTable,i,"vote_status");
                                    meetingCategory = ApiRequests.getCell(indexMap,tempTable,i,"meeting_category");
                                    meetingCategoryId = ApiRequests.getCell(indexMap,tempTable,i,"meeting_category_id");
                                    personalStatus = ApiRequests.getCell(indexMap,tempTable,i,"personal_status");
                                    signInDate = ApiRequests.getCell(indexMap,tempTable,i,"sign_in_date");
                                    meetingStatus = ApiRequests.getCell(indexMap,tempTable,i,"meeting_status");

                                    // machine_no_data goes straight into the map with no matching
                                    // field. Every other key mirrors a field set just above.
                                    detailMap = new HashMap<>();
                                    detailMap.put("personal_status",personalStatus);
                                    detailMap.put("sign_in_date",signInDate);
                                    detailMap.put("meeting_list_id", meetingListId);
                                    detailMap.put("name", meetingName);
                                    detailMap.put("meeting_date", meetingDate);
                                    detailMap.put("beginTime", beginTime);
                                    detailMap.put("endTime", endTime);
                                    detailMap.put("content", content);
                                    detailMap.put("vote_status", voteStatus);
                                    detailMap.put("meeting_status", meetingStatus);
                                    detailMap.put("operator", operator);
                                    detailMap.put("qr_code", qrCode);
                                    detailMap.put("sign_beginTime", signBeginTime);
                                    detailMap.put("sign_endTime", signEndTime);
                                    detailMap.put("create_time", createTime);
                                    detailMap.put("meeting_place", meetingPlace);
                                    detailMap.put("active_flag", activeFlag);
                                    detailMap.put("operator_name", operatorName);
                                    detailMap.put("recorders", recordersJson);
                                    detailMap.put("dept", deptJson);
                                    detailMap.put("machine_no_data", ApiRequests.getCell(indexMap,tempTable,i,"machine_no_data"));
                                    detailMap.put("points",pointsJson);
                                    detailMap.put("is_sms", isSms);
                                    detailMap.put("meeting_category", meetingCategory);
                                    detailMap.put("meeting_category_id", meetingCategoryId);
                                }

                                // Sent only after a non-null table, so the handler always finds
                                // detailMap filled.
                                Message message=new Message();
                                message.what=1;
                                messageHandler.sendMessage(message);
                            }else{
                                // A null table is treated as a failure: the server's msg is shown
                                // and the screen closes.
                                Toast.makeText(MeetingToSeeAct.this, JsonUtil.optString(jsonObject,"msg"),Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }else{
                        Toast.makeText(MeetingToSeeAct.this, JsonUtil.optString(jsonObject,"msg"),Toast.LENGTH_LONG).show();
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MeetingToSeeAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    //加载会议回执内容
    private void loadReplyMessage() {
        // Fetches the current user's earlier reply for this meeting so role "4" can see and edit
        // it.
        JSONObject j1 = ApiRequests.buildCmdRequest("get_meeting_info");
        JSONObject j2 = ApiRequests.buildJsonPairs("meeting_list_id",meetingListId,"user_id",application.getUserInfo().getUserId());
        String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(j1,j2).toString()
                , ApiRequests.currentDateTime(), reBody).enqueue(new retrofit2.Callback<String>() {
            // Failures are ignored, so the input keeps whatever it already held.
            @Override
            public void onFailure(Call<String> call, Throwable error) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body1 = response.body();
                try {
                    JSONObject baseJson=new JSONObject(body1);
                    String code=baseJson.getString("code");
                    if (code.equals("0")) {
                        HashMap<String, Integer> indexMap = ApiRequests.parseColumnIndexMap(body1);
                        String[][] tempTable = ApiRequests.parseTable(indexMap.size(),body1);
                        if (tempTable != null) {
                            //循环遍历表格数据
                            for (int i = 0; i < tempTable.length; i++) {
                                // Every row writes into the same input, leaving the last row's
                                // repmsg.
                                replyInput.setText(ApiRequests.getCell(indexMap,tempTable,i,"repmsg"));
                            }
                        }
                    }else{
                        // A non-zero code clears the input.
                        replyInput.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the minutes attachments, the set the "hyjy" upload type selects, into minutesGrid. It
     * runs for role "0" from the handler and again on each resume.
     */
    private void loadMinutes() {
        JSONObject j1 = ApiRequests.buildCmdRequest("get_meeting_attachment");
        JSONObject j2 = ApiRequests.buildJsonPairs("meeting_list_id",meetingListId,"upload_type","hyjy");
        String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(j1,j2).toString()
                , ApiRequests.currentDateTime(), reBody).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable error) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body1 = response.body();
                try {
                    JSONObject jsonObject=new JSONObject(body1);
                    String code=jsonObject.getString("code");
                    if(code.equals("0")){
                        // Clearing first keeps repeated loads from onResume from duplicating
                        // items. Any entry missing one of the keys below throws a JSONException
                        // and ends the rebuild inside the catch.
                        minutesAttachments.clear();
                        JSONArray array=jsonObject.getJSONArray("data");
                        for(int i=0;i<array.length();i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            PhotoItem photoItem=new PhotoItem();
                            photoItem.setSubtitle(jsonObject1.getString("file_name"));//文件名称
                            photoItem.setPath(jsonObject1.getString("file_path"));
                            photoItem.setCacheKey(jsonObject1.getString("attachment_id"));//文件ID
                            photoItem.setThumbPath(jsonObject1.getString("meeting_list_id"));//会议列表_ID
                            photoItem.setUrl(jsonObject1.getString("introduce"));//备注
                            photoItem.setDescription(jsonObject1.getString("upload_user"));//上传人
                            photoItem.setTag(jsonObject1.getString("insert_time"));//插入时间
                            photoItem.setOwner(jsonObject1.getString("attachment_size"));//文件大小
                            photoItem.setFolder(jsonObject1.getString("attachment_type"));//文件类型
                            photoItem.setLabel(jsonObject1.getString("update_time"));//更新时间
                            photoItem.setMimeType(jsonObject1.getString("active_flag"));//有效标志
                            photoItem.setChecked(true);
                            minutesAttachments.add(photoItem);
                        }
                        // A new adapter is made on each successful load instead of notifying the
                        // old one.
                        minutesAdapter = new MeetingPhotoAdapter(MeetingToSeeAct.this, minutesAttachments);
                        minutesGrid.setAdapter(minutesAdapter);
                    }else{
                        Toast.makeText(MeetingToSeeAct.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads meeting_list_id from detailMap, so it must not run before detailMap exists. It fills
     * the read, sign, SMS and total-count lines from the "read", "sign" and "sms" objects of one
     * response.
     */
    private void loadStatistics() {
        JSONObject j1 = ApiRequests.buildCmdRequest("meeting_Statistic");
        JSONObject j2 = ApiRequests.buildJsonPairs("meeting_list_id",detailMap.get("meeting_list_id"));
        String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(j1,j2).toString()
                , ApiRequests.currentDateTime(), reBody).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable error) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body1 = response.body();
                try {
                    JSONObject baseJson=new JSONObject(body1);
                    String code=baseJson.getString("code");
                    if (code.equals("0")) {
                        // "readed" and "no_read" become a green and a red count inside one HTML
                        // line shown through Html.fromHtml.
                        JSONObject jsonObject=baseJson.getJSONObject("read");//已读,未读
                        String help= "已读"+jsonObject.getString("readed")+"      ";
                        String help1= "未读"+jsonObject.getString("no_read");
                        String help2="通知反馈    <font color='#95C84C'>"+ help + "</font><font color='#EF2223'>" + help1 + "</font>";
                        readStatusView.setText(Html.fromHtml(help2));

                        JSONObject signJson=baseJson.getJSONObject("sign");//签到
                        String help3= "签到统计   <font color='#95C84C'>签到人数" + signJson.getString("signed") + " </font><font color='#EF2223'>    其他" + signJson.getString("no_sign") + "</font>";
                        signCountView.setText(Html.fromHtml(help3));

                        jsonObject=baseJson.getJSONObject("sms");//短信
                        String help4 = "短信情况   <font color='#95C84C'>已发" + jsonObject.getString("success") + " </font><font color='#F7963F'>    发送中" + jsonObject.getString("sending") + " </font><font color='#EF2223'>    失败" + jsonObject.getString("falses") + "</font>";
                        // The SMS line is hidden only when all three counts are empty strings.
                        // Otherwise it shows the sent, sending and failed numbers.
                        if(TextUtils.isEmpty(jsonObject.getString("success"))&&TextUtils.isEmpty(jsonObject.getString("sending"))&&TextUtils.isEmpty(jsonObject.getString("falses"))){
                            smsStatusView.setVisibility(View.GONE);
                        }else{
                            smsStatusView.setText(Html.fromHtml(help4));
                        }

                        // The total from the sign block is kept in readCount for the sign-status
                        // detail screen opened in onClick.
                        readCount=signJson.getString("count");
                        String help5;
                        // Roles "1" and "4" get a label without the notice-feedback prefix. All
                        // other roles see both parts in the label.
                        if(userRole.equals("1")||userRole.equals("4")) {
                            help5="签到统计情况:<font color='#909090'>总人数" + signJson.getString("count") + "</font>";
                        }else{
                            help5 = "通知反馈/签到统计情况:<font color='#909090'>总人数" + signJson.getString("count") + "</font>";
                        }
                        statisticsView.setText(Html.fromHtml(help5));
                    }else{
                        // On a non-zero code, both the read line and the sign line show a
                        // load-failure text instead of counts.
                        readStatusView.setText("数据获取失败");
                        signCountView.setText("数据获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取现场照片
    private void loadScenePhotos() {
        // Same request as loadMinutes but with the "xczp" upload type, which feeds the scene photo
        // grid.
        JSONObject j1 = ApiRequests.buildCmdRequest("get_meeting_attachment");
        JSONObject j2 = ApiRequests.buildJsonPairs("meeting_list_id",meetingListId,"upload_type","xczp");
        String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(j1,j2).toString()
                , ApiRequests.currentDateTime(), reBody).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable error) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body1 = response.body();
                try {
                    JSONObject baseJson = new JSONObject(body1);
                    String code=baseJson.getString("code");
                    if(code.equals("0")) {
                        // Cleared before refilling for the same reason as in loadMinutes. The rest
                        // of the parsing matches that method field for field.
                        sceneAttachments.clear();
                        JSONArray jsonArray=baseJson.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            PhotoItem photoItem=new PhotoItem();
                            photoItem.setSubtitle(jsonObject.getString("file_name"));//文件名称
                            photoItem.setPath(jsonObject.getString("file_path"));
                            photoItem.setCacheKey(jsonObject.getString("attachment_id"));//文件ID
                            photoItem.setThumbPath(jsonObject.getString("meeting_list_id"));//会议列表_ID
                            photoItem.setUrl(jsonObject.getString("introduce"));//备注
                            photoItem.setDescription(jsonObject.getString("upload_user"));//上传人
                            photoItem.setTag(jsonObject.getString("insert_time"));//插入时间
                            photoItem.setOwner(jsonObject.getString("attachment_size"));//文件大小
                            photoItem.setFolder(jsonObject.getString("attachment_type"));//文件类型
                            photoItem.setLabel(jsonObject.getString("update_time"));//更新时间
                            photoItem.setMimeType(jsonObject.getString("active_flag"));//有效标志
                            photoItem.setChecked(true);
                            sceneAttachments.add(photoItem);
                        }
                        sceneAdapter = new MeetingPhotoAdapter(MeetingToSeeAct.this, sceneAttachments);
                        sceneGrid.setAdapter(sceneAdapter);
                    }else{
                        Toast.makeText(MeetingToSeeAct.this,baseJson.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the paths of all minutes attachments plus the tapped position to the preview. The
     * position lines up because the grid's adapter was built from the same list.
     */
    private void onMinutesItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < minutesAttachments.size(); i++) {
            imageUrls.add(minutesAttachments.get(i).getPath());
        }
        Intent intent = new Intent(MeetingToSeeAct.this, PreviewPictureAct.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", imageUrls);
        startActivity(intent);
    }

    /**
     * Same as onMinutesItemClick, but for the scene photo list.
     */
    private void onScenePhotoItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < sceneAttachments.size(); i++) {
            imageUrls.add(sceneAttachments.get(i).getPath());
        }
        Intent intent = new Intent(MeetingToSeeAct.this, PreviewPictureAct.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", imageUrls);
        startActivity(intent);
    }

    /**
     * Runs off the main thread, started from showDetail. It waits one second and then closes the
     * loading dialog if it is still showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                Thread.sleep(1000);
                loadingDialog.dismiss();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hold the columns of one detail row as loadDetail reads them; they are then copied into
     * detailMap. meetingListId is set earlier in onCreate, and the loaders use it directly.
     */
    private String  meetingListId,   meetingName,  meetingDate,
            beginTime,   endTime,
            content,   meetingCategory,
      meetingCategoryId,   voteStatus,
            meetingStatus,   operator,qrCode,
            signBeginTime,   signEndTime,
            createTime,   meetingPlace,
            activeFlag,   operatorName,
            recordersJson,   deptJson,   isSms,   pointsJson;
    /**
     * Stays "0" until loadStatistics succeeds; it is sent as "num" to the sign-status detail
     * screen.
     */
    String readCount="0";

    /**
     * Tells the server this user has read the meeting. The handler calls it only for roles "3" and
     * "4", and the response is not checked.
     */
    private void markMeetingRead() {
        JSONObject j1 = ApiRequests.buildCmdRequest("read_meeting_info");
        JSONObject j2 = ApiRequests.buildJsonPairs("meeting_list_id",meetingListId,"user_id",application.getUserInfo().getUserId());
        String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(j1,j2).toString()
                , ApiRequests.currentDateTime(), reBody)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    public void back(View v) {
        finish();
    }

    /**
     * Handles the reply from the capture screen opened by btn_scene_sign.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 15926 is also the request code used when that screen is started. The "result" extra is
        // expected to be JSON with a msg field, and a parse failure is only logged.
        if (resultCode == 15926) {
            String result = data.getStringExtra("result");
            try {
                JSONObject jsonObject = new JSONObject(result);
                String msg=jsonObject.getString("msg");
                Toast.makeText(this,msg, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Most branches only build an Intent and fall through to the single startActivity at the end.
     * The reply branch and the scene-sign branch return early, because they post a request or
     * start for a result instead.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        MeetingInfo meetingInfo;
        Bundle bundle;
        if (v.getId() == R.id.sign_image) {
            intent = new Intent(MeetingToSeeAct.this, SceneUploadPhotosAct.class);
            // ArrayList is Serializable, so the current scene list can travel in the Intent. This
            // lets the upload screen start from what is already shown.
            intent.putExtra("mImageList", (Serializable) sceneAttachments);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else if (v.getId() == R.id.btn_meeting_minutes) {
            intent = new Intent(MeetingToSeeAct.this,MeetingMinutesAct.class);
            intent.putExtra("mImageList", (Serializable) minutesAttachments);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else if (v.getId() == R.id.minutes_image) {
            intent = new Intent(MeetingToSeeAct.this,MeetingMinutesAct.class);
            intent.putExtra("mImageList", (Serializable) minutesAttachments);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else if (v.getId() == R.id.btn_meeting_reply) {
            // An empty reply is rejected with a toast and no request is sent.
            if(TextUtils.isEmpty(replyInput.getText())){
                Toast.makeText(MeetingToSeeAct.this,"请输入回执内容!",Toast.LENGTH_LONG).show();
            }else {
                JSONObject j1 = ApiRequests.buildCmdRequest("meeting_reply");
                // Sends the meeting id, the user id and the input text as repmsg.
                JSONObject j2 = ApiRequests.buildJsonPairs("meeting_list_id",detailMap.get("meeting_list_id"),"user_id", application.getUserInfo().getUserId(),"repmsg",replyInput.getText().toString());
                String reBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(j1,j2));
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(j1,j2).toString()
                        , ApiRequests.currentDateTime(), reBody)
                        .enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable error) {
                                error.printStackTrace();
                                Toast.makeText(MeetingToSeeAct.this, error.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String body1 = response.body();
                                try {
                                    JSONObject baseJson = new JSONObject(body1);
                                    Toast.makeText(MeetingToSeeAct.this, baseJson.getString("msg"), Toast.LENGTH_LONG).show();
                                    // The server's msg is always shown, but the screen closes only
                                    // when the code is "0".
                                    if (baseJson.getString("code").equals("0")) {
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
            return;
        } else if (v.getId() == R.id.btn_manual_sign) {
            intent = new Intent(MeetingToSeeAct.this, ManuallySignAct.class);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else if (v.getId() == R.id.btn_qr_code_sign) {
            intent = new Intent(MeetingToSeeAct.this, MeetingSignQRCodeAct.class);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else if (v.getId() == R.id.btn_scene_sign) {
            // Opens the QR capture screen for result, so onActivityResult can show the sign-in
            // outcome.
            intent = new Intent(MeetingToSeeAct.this, CaptureActivity.class);
            intent.putExtra("name", "会议签到");
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting", meetingInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, 15926);
            return;
        } else if (v.getId() == R.id.btn_scan_sign) {
            // The scan-sign button opens the same ManuallySignAct as the manual sign button.
            intent = new Intent(MeetingToSeeAct.this, ManuallySignAct.class);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else if (v.getId() == R.id.phrase_read_status) {
            // Type "0" opens the receipt detail for read status; type "1" below opens it for sign
            // status and also passes the total from readCount.
            intent = new Intent(MeetingToSeeAct.this, ReturnReceiptDetailsAct.class);
            intent.putExtra("meeting_list_id", detailMap.get("meeting_list_id"));
            intent.putExtra("type", "0");
        } else if (v.getId() == R.id.phrase_sign_status) {
            intent = new Intent(MeetingToSeeAct.this, ReturnReceiptDetailsAct.class);
            intent.putExtra("meeting_list_id", detailMap.get("meeting_list_id"));
            intent.putExtra("type", "1");
            intent.putExtra("num", readCount);
        } else if (v.getId() == R.id.tv_sms_status) {
            intent = new Intent(MeetingToSeeAct.this, MeetingMSGAct.class);
            meetingInfo = new MeetingInfo();
            meetingInfo.setMap(detailMap);
            bundle = new Bundle();
            bundle.putSerializable("meeting",meetingInfo);
            intent.putExtras(bundle);
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        startActivity(intent);
    }

    /**
     * The whole setup sits in one try block, so any exception, such as a missing "act" extra, only
     * logs and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_to_see);
        try {
            // The "act" extra decides where the meeting comes from: "0" means a full detail map
            // plus role are passed in, and anything else means only an id.
            openFrom=getIntent().getStringExtra("act");

            setTitleText("会议详情");

            // The dialog stays up until dismissLoading closes it after showDetail has run.
            loadingDialog = new LoadingDialog(MeetingToSeeAct.this,  "加载中...");
            loadingDialog.show();

            signImage = findViewById(R.id.sign_image);
            signImage.setOnClickListener(this);
            sceneGrid = findViewById(R.id.scene_grid);
            photoLayout = findViewById(R.id.photo_layout);
            unsignedLayout=findViewById(R.id.unsigned_layout);
            minutesGrid = findViewById(R.id.minutes_grid);
            btnMinutes = findViewById(R.id.btn_meeting_minutes);
            btnMinutes.setOnClickListener(this);
            minutesImage=findViewById(R.id.minutes_image);
            minutesImage.setOnClickListener(this);
            signAreaLayout=findViewById(R.id.sign_area_layout);
            btnReply = findViewById(R.id.btn_meeting_reply);
            btnReply.setOnClickListener(this);
            nameView = findViewById(R.id.name_view);
            contentView = findViewById(R.id.content_view);
            categoryView = findViewById(R.id.category_view);
            operatorView = findViewById(R.id.operator_view);
            timeView = findViewById(R.id.time_view);
            signTimeView = findViewById(R.id.sign_time_view);
            statisticsView=findViewById(R.id.statistics_status);
            readStatusView=findViewById(R.id.phrase_read_status);
            readStatusView.setOnClickListener(this);
            signCountView=findViewById(R.id.phrase_sign_status);
            signCountView.setOnClickListener(this);
            replyLayout=findViewById(R.id.reply_layout);
            replyInput=findViewById(R.id.reply_input);
            signedLayout=findViewById(R.id.signed_layout);
            btnManualSign = findViewById(R.id.btn_manual_sign);
            btnManualSign.setOnClickListener(this);
            btnSignQrCode = findViewById(R.id.btn_qr_code_sign);
            btnSignQrCode.setOnClickListener(this);
            btnSceneSign = findViewById(R.id.btn_scene_sign);
            btnSceneSign.setOnClickListener(this);
            btnSignQrScan = findViewById(R.id.btn_scan_sign);
            btnSignQrScan.setOnClickListener(this);
            readReceiptLayout=findViewById(R.id.readreceipt_layout);
            recorderView=findViewById(R.id.recorder_view);
            deptView=findViewById(R.id.dept_view);
            smsStatusView=findViewById(R.id.tv_sms_status);
            smsStatusView.setOnClickListener(this);
            placeView=findViewById(R.id.place_view);
            equipmentLayout=findViewById(R.id.equipment_layout);
            equipmentView=findViewById(R.id.equipment_view);
            if(openFrom.equals("0")) {
                userRole = getIntent().getStringExtra("type");
                // With act "0", detailMap and userRole already exist here, so the first onResume
                // already runs the loaders with the passed role. The handler later reloads them
                // with the computed role.
                detailMap = ((MeetingInfo) getIntent().getExtras().get("meeting")).getMap();
                meetingListId = detailMap.get("meeting_list_id");
            }else{
                meetingListId = getIntent().getStringExtra("meeting_list_id");
            }
            // A missing or empty id ends the screen, since loadDetail would have no meeting to ask
            // for.
            if (!TextUtils.isEmpty(meetingListId)) {
                loadDetail();
            } else {
                Toast.makeText(MeetingToSeeAct.this, "会议ID获取失败,无法获取详情", Toast.LENGTH_LONG).show();
                this.finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Refreshes the attachments, the counts and the reply whenever the screen comes back, for
     * example after upload or minutes screens. It does nothing until detailMap exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (detailMap != null) {
            // 获取现场照片
            if (DateUtils.isBeforeNow(detailMap.get("beginTime"))) {
                // Same start-time check as in the handler, so scene photos are never fetched
                // before the meeting begins.
                loadScenePhotos();
            }
            //人员不同显示不同
           if (!userRole.equals("4")){
                //角色4以外的用户加载统计数据
                loadStatistics();
               // Minutes reload only for role "0", matching the first load in the handler.
               if(userRole.equals("0")) {
                   //仅角色0加载会议纪要
                   loadMinutes();
               }
            }else{
               // Role "4" reloads only its reply text.
               loadReplyMessage();
           }
        }
    }
}
