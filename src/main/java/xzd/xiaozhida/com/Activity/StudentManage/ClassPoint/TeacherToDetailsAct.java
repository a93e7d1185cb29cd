/*
 * Runs a roll-call screen for one teacher's students on a chosen date and class period. It loads
 * the attendance states, then the students, then any saved records. Each student is marked by
 * tapping in one of four modes, and the result is submitted as JSON. onCreate calls
 * loadAttendanceStates; its success calls loadStudents, which posts message 1 to the handler. That
 * message calls loadAttendanceRecords, which posts message 2 to draw counts and the grid. Three
 * shared lists hold the data: allStudents, displayedStudents and stateGroups, which holds a
 * student list per state. statDate and classSection pick what every request loads. A slide-out
 * side panel shows the counts with short or long labels.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassPoint;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.AttendanceDialog;
import app.dialog.TimedPopup;
import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.PointState;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.Teacher;

import app.adapter.StudentAttendanceAdapter;

/**
 * One onClick method serves every registered view and dispatches on the view id. Network callbacks
 * report back through handler message codes 0, 1, 2, 101 and 102 rather than touching most views
 * themselves.
 */
public class TeacherToDetailsAct extends BaseAct implements View.OnClickListener {

    /**
     * Statistics panel moved by expandPanel and collapsePanel. Its width and left margin are
     * always recomputed as fractions of screenWidth.
     */
    LinearLayout sidePanel;
    Teacher teacher;
    /**
     * Each count view shows a label, a newline, then a number, for example "迟\n3". The label is
     * the short or long form depending on labelMode.
     */
    TextView totalCountView;
    TextView lateCountView;
    TextView earlyLeaveCountView;
    TextView skippedCountView;
    TextView leaveCountView;

    /**
     * Display width in pixels, read in onCreate before any panel layout is set. With a 1080 px
     * screen the collapsed panel is 108 px wide at margin 972, and the expanded panel is 180 px
     * wide at margin 900.
     */
    int screenWidth;
    /**
     * Created lazily by whichever loader runs first and then reused. Loaders show it only if it is
     * not already showing, so chained requests keep one dialog up. Handler cases 2, 101 and 102,
     * and both submit callbacks, dismiss it.
     */
    LoadingDialog loadingDialog;
    ImageView topButton;
    ImageView panelToggleButton;
    private TextView tabAll;
    private TextView tabFirst;
    private TextView tabSecond;
    private TextView periodView;//节次
    private TextView dateView;//日期选择的文本视图


    //存放所有学生数据的集合
    List<Student> allStudents = new ArrayList<>();

    //存放显示学生数据的集合
    List<Student> displayedStudents = new ArrayList<>();

    //存放状态的集合
    List<PointState> stateGroups = new ArrayList<>();

    /**
     * Bound to displayedStudents, so refreshing the grid means changing that list and calling
     * notifyDataSetChanged. setMode receives the selectedTab string.
     */
    StudentAttendanceAdapter studentAdapter;

    /**
     * allPeriods is cleared and refilled from the schedule reply. availablePeriods is the subset
     * offered by both period pickers and searched when a picked name is mapped back to its code.
     */
    List<BJDDJieciBean> allPeriods = new ArrayList<>();//当天所有的节次
    List<BJDDJieciBean> availablePeriods = new ArrayList<>();//可用的节次

    private TextView lateModeView;
    private TextView earlyModeView;
    private TextView skipModeView;
    /**
     * Flipped in onClick right after the expand or collapse animation is started, not when it
     * finishes.
     */
    int panelExpanded = 0;//0收缩,1展开
    /**
     * Holds "0", "1" or "2" for the three tabs. Each tab click compares against it so an already
     * selected tab does nothing.
     */
    String selectedTab = "0";//默认 全班
    /**
     * Compared with DateUtils.today() by equals, so it must be in the same string form. It is also
     * sent as stat_date in every load and in the submit.
     */
    String statDate ="";//日期选择器选择的日期
    String periodName = "";//节次名称,从上一个页面传递过来
    /**
     * Period code sent as class_section. It starts from the "class_section" intent extra and
     * changes only when a different, non-empty code is picked, or when onDateSelected falls back
     * to the last available period.
     */
    String classSection = ""; //节次
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the activity. Codes: 0 opens the period picker, 1 loads saved records, 2 draws the results,
     * 101 shows an error popup, and 102 shows a toast and closes the screen.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int msgId = msg.what;
            switch (msgId) {
                case 0:
                    // Reached after loadPeriods has rebuilt the period lists, so the picker opens
                    // on fresh data. The picker reports a period name, not a code.
                    PeriodPickerDialog pdialog = new PeriodPickerDialog(TeacherToDetailsAct.this,availablePeriods);
                    pdialog.show();
                    pdialog.setOnDateSelected(period -> {
                        periodView.setText(period);
                        String class_section_Str = "";
                            //通过姓名找到班次code值
                            for (int j = 0; j < availablePeriods.size(); j++){
                                // Matches by display name. If two periods share a name, the later
                                // one's code wins because the loop does not break.
                                if (availablePeriods.get(j).getName().equals(periodView.getText().toString())){
                                    class_section_Str = availablePeriods.get(j).getCode();
                                }
                            }
                            // Reloads only for a real change. An unknown name gives an empty code
                            // and leaves classSection alone, and picking the current period again
                            // sends no request.
                            if (!classSection.equals(class_section_Str) &&!TextUtils.isEmpty(class_section_Str)){
                                classSection = class_section_Str;
                                if (loadingDialog == null){
                                    loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
                                }
                                if (!loadingDialog.isShowing()){
                                    loadingDialog.show();
                                }
                                loadStudents();
                            }
                    });
                    break;
                case 1:
                    // Students have just been loaded, each with the state "未点名". Saved records are
                    // now laid over them before anything is drawn.
                    loadAttendanceRecords();
                    break;
                case 2:
                    // Always writes the short labels. Groups are matched by exact state name, so a
                    // count view keeps its old text if no group carries that name.
                    totalCountView.setText("总\n"+allStudents.size());
                    for (int i = 0; i < stateGroups.size(); i++){
                        if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                            lateCountView.setText("迟\n"+stateGroups.get(i).getStudentList().size());
                        }
                        if (stateGroups.get(i).getAttendance_state().equals("早退")){
                            earlyLeaveCountView.setText("退\n"+stateGroups.get(i).getStudentList().size());
                        }
                        if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                            skippedCountView.setText("旷\n"+stateGroups.get(i).getStudentList().size());
                        }
                    }
                    // Leave is the sum of two states, "事假" and "病假". For example, two of the first
                    // and one of the second give "假\n3".
                    int leaveNum2 = 0;
                    for (int i = 0; i < allStudents.size(); i++){
                        if (allStudents.get(i).getAttendance_state().equals("事假") ||
                                allStudents.get(i).getAttendance_state().equals("病假")){
                            leaveNum2 ++;
                        }
                    }
                    leaveCountView.setText("假\n"+leaveNum2);
                    //刷新适配器
                    displayedStudents.clear();
                    displayedStudents.addAll(allStudents);
                    studentAdapter.notifyDataSetChanged();
                    try {
                        //获取考勤记录创建者和考勤记录时间
                        if (!recordTeacherName.isEmpty() && !recordTime.isEmpty()){
                            rollCallInfoView.setVisibility(View.VISIBLE);
                            //格式化输出
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
                            // Parses the "yyyy-MM-dd HH:mm:ss" form and reprints it as month/day
                            // hour:minute, overwriting recordTime. A parse failure skips the tip
                            // text, but the dialog below is still dismissed because the catch ends
                            // before it.
                            recordTime = sdf2.format(sdf.parse(recordTime));
                            rollCallInfoView.setText("已点名("+recordTeacherName+"  "+recordTime+")");
                        }else{
                            rollCallInfoView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (loadingDialog !=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                // Shows the error in a popup but keeps the screen open. The loading dialog is
                // closed first so it does not stay over the popup.
                case 101:
                    if (loadingDialog !=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String s = (String) msg.obj;
                    TimedPopup dialog = new TimedPopup(TeacherToDetailsAct.this);
                    dialog.showMessage(s);
                    break;
                // Unlike case 101, this path finishes the activity after the toast. Failing to get
                // the attendance states ends the screen.
                case 102://获取考勤状态出错
                    if (loadingDialog !=null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String s2 = (String) msg.obj;
                    Toast.makeText (TeacherToDetailsAct.this,s2,Toast.LENGTH_LONG).show();//错误信息
                    finish();
                    break;
            }
        }
    };

    /**
     * Chooses the label set used when counts are redrawn after a tap. collapsePanel sets it to 0
     * when its animation starts; expandPanel sets it to 1 when its animation ends.
     */
    int labelMode = 0;//0简化标签,1详细标签
    /**
     * In mode 1 each tap opens a dialog. Modes 2 to 4 stamp a fixed state on the tapped student
     * straight away.
     */
    int attendanceMode = 1;//1点名模式,2迟到,3早退,4旷课

    //保存考勤数据操作
    private void submitRollCall(String class_section,JSONArray firmArray,JSONObject firmState) {
        JSONObject cmd = ApiRequests.buildCmdRequest("save_roll_call_batch");
        JSONObject json = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),//当前用户id
                "school_term", application.getUserInfo().getCur_school_term(),//学期
                "school_year", application.getUserInfo().getCur_school_year(),//学年
                "class_section", class_section,//节次
                "class_id","",//班级id这里为空值
                "teaching_teacher_id", teacher.getTeacher_id (),//这里是教师id
                "stat_date", statDate //打卡日期
        );

        //加入不同部分的参数
        try {
            // data carries one {student_id, type} object per student. status_json maps each state
            // code to its count as a string. A JSONException here is only printed, and the request
            // is still sent.
            json.put("data", firmArray);
            json.put("status_json", firmState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //分页参数
        JSONObject page = new JSONObject ();
        try {
            page.put ("limit","100"); //一页100条记录
            page.put ("pageIdx","1");//第一页
        }catch (Exception e){
            e.printStackTrace ();
        }
        // The condition and paging are added to cmd before it is serialized and passed to
        // buildSignedBody. The serialized JSON, the timestamp and the signed value are sent
        // together through postSigned.
        cmd = ApiRequests.addCondition(cmd, json);
        cmd = ApiRequests.addPage (cmd,page);
        String timestamp = ApiRequests.currentDateTime();
        String dataEncrypted = ApiRequests.buildSignedBody(cmd);
        String finalJson = cmd.toString();
        ScalarApiClient.getInstance().getApi().postSigned(finalJson, timestamp, dataEncrypted).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (loadingDialog !=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // The server's msg field is shown whatever the reply code. A body that does not
                // parse is caught and printed, so no popup appears in that case.
                String string = response.body();
                try {
                    JSONObject reponseObj = new JSONObject(string);
                    //后台返回值
                    String msg = JsonUtil.optString(reponseObj, "msg");
                    new TimedPopup(TeacherToDetailsAct.this).showMessage (msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog !=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                new TimedPopup(TeacherToDetailsAct.this).showMessage(t.getMessage());
            }
        });
    }
    @SuppressLint("SetTextI18n")
    private void onStudentTap(int position) {
        //点名模式,点击用于修改当前学生的状态
        if (attendanceMode == 1){
            //如果不是 销假状态,弹出对话框,可以进行操作
            if (!(displayedStudents.get(position).getAttendance_state().equals("销假"))) {
                // The dialog receives the tapped student and stateGroups. When it reports a state
                // name, updateStudentState applies it to the same position.
                AttendanceDialog dialog = new AttendanceDialog(this, displayedStudents.get(position), stateGroups);
                dialog.show();
                dialog.setListener(state -> {
                    updateStudentState(position, state);
                });
            }else{
                //销假状态不可修改
                new TimedPopup(TeacherToDetailsAct.this).showMessage("当前状态不可修改");
            }
            // Mode 1 returns before the regrouping below, because updateStudentState does that
            // once the dialog reports a choice.
            return;
        }else if(attendanceMode == 2){
            //迟到模式
            displayedStudents.get(position).setAttendance_state("迟到");//显示集合中设置状态
            // Looks up the same student in allStudents by student_id and stops at the first match.
            for (int j = 0; j < allStudents.size(); j++){
                //从总集合中查找学生
                if (displayedStudents.get(position).getStudent_id().equals(allStudents.get(j).getStudent_id())){
                    allStudents.get(j).setAttendance_state("迟到");
                    break;
                }
            }
        }else if (attendanceMode == 3){
            //早退模式
            displayedStudents.get(position).setAttendance_state("早退");
            for (int j = 0; j < allStudents.size(); j++){
                //从总集合中查找学生
                if (displayedStudents.get(position).getStudent_id().equals(allStudents.get(j).getStudent_id())){
                    allStudents.get(j).setAttendance_state("早退");
                    break;
                }
            }
        }else if(attendanceMode == 4){
            //旷课模式
            displayedStudents.get(position).setAttendance_state("旷课");
            for (int j = 0; j < allStudents.size(); j++){
                //从总集合中查找学生
                if (displayedStudents.get(position).getStudent_id().equals(allStudents.get(j).getStudent_id())){
                    allStudents.get(j).setAttendance_state("旷课");
                    break;
                }
            }
        }

        //更改状态下刷新适配器
        studentAdapter.notifyDataSetChanged();
        //轮询更新状态列表中学生集合
        for (int g = 0; g < stateGroups.size(); g++){
            // Rebuilds every group from scratch rather than moving one student. A student whose
            // state equals no group's name ends up in no group. For example, 30 students with 2
            // marked "迟到" leave the "迟到" group with exactly 2.
            stateGroups.get(g).getStudentList().clear();
        }
        for (int j = 0; j < allStudents.size(); j++){
            for (int g = 0; g < stateGroups.size(); g++){
                if (stateGroups.get(g).getAttendance_state().equals(allStudents.get(j).getAttendance_state())){
                    stateGroups.get(g).getStudentList().add(allStudents.get(j));
                }
            }
        }
        // Redraws with the label set chosen by labelMode. The total count is not touched here
        // because tapping never changes the number of students.
        if (labelMode == 0){
            for (int i = 0; i < stateGroups.size(); i++){
                if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                    lateCountView.setText("迟\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("早退")){
                    earlyLeaveCountView.setText("退\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                    skippedCountView.setText("旷\n"+stateGroups.get(i).getStudentList().size());
                }
            }
            int leaveNum = 0;
            for (int i = 0; i < allStudents.size(); i++){
                if (allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
                    leaveNum ++;
                }
            }
            leaveCountView.setText("假\n"+leaveNum);
        }else{
            for (int i = 0; i < stateGroups.size(); i++){
                if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                    lateCountView.setText("迟到\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("早退")){
                    earlyLeaveCountView.setText("早退\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                    skippedCountView.setText("旷会\n"+stateGroups.get(i).getStudentList().size());
                }
            }
            int leaveNum1 = 0;
            for (int i = 0; i < allStudents.size(); i++){
                if (allStudents.get(i).getAttendance_state().equals("事假") ||
                        allStudents.get(i).getAttendance_state().equals("病假")){
                    leaveNum1 ++;
                }
            }
            leaveCountView.setText("请假\n"+leaveNum1);
        }
    }

    /**
     * Fetches the current user's course schedule for the term, with week_day "0". The reply is
     * read as a table of columns and rows, turned into period beans, and filtered into
     * availablePeriods by statDate. The result is reported as handler message 0, or 101 on
     * failure.
     */
    private void loadPeriods() {
        JSONObject cmd = ApiRequests.buildCmdRequest("get_courses_schedule");
        JSONObject json = ApiRequests.buildJsonPairs (
                "school_year", application.getUserInfo().getCur_school_year(),  //学年
                "school_term",application.getUserInfo().getCur_school_term(),//学期
                "user_id", application.getUserInfo().getUserId(),
                "week_day","0");
        cmd = ApiRequests.addCondition(cmd,json);
        String timestamp = ApiRequests.currentDateTime();
        String dataEncrypted = ApiRequests.buildSignedBody(cmd);
        String finalJson = cmd.toString();//发送请求的 参数
        ScalarApiClient.getInstance().getApi().postSigned(finalJson, timestamp, dataEncrypted).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String string = response.body();
                    JSONObject rootObject = new JSONObject(string);
                    String code = JsonUtil.optString (rootObject,"code");
                    if (code.equals("0")){
                        //获取数据
                        JSONObject timeObject = JsonUtil.optJSONObject(rootObject,"ctime");
                        // Cleared before the record count is checked. With zero records allPeriods
                        // stays empty while availablePeriods keeps its previous contents, and
                        // message 0 still opens the picker.
                        allPeriods.clear();

                        //包含的记录数目
                        int num = JsonUtil.optInt(timeObject,"record_count");
                        if (num > 0){
                            JSONArray cols = JsonUtil.optJSONArray (timeObject,"Cols");
                            HashMap<String, Integer> map = new HashMap<>();
                            // Maps each column's name, taken from element 3 of its Cols entry, to
                            // the column's position. For example, if Cols lists cs, name, bt and
                            // et in that order, row.optString(map.get("name")) reads position 1.
                            for (int i = 0; i < cols.length(); i++) {
                                JSONArray col = (JSONArray)cols.opt(i);
                                map.put(col.optString(3) , i);
                            }
                            JSONArray data = JsonUtil.optJSONArray (timeObject,"Data");
                            // Loops record_count times rather than over the Data length. If a
                            // needed column such as "et" is absent, map.get returns null and
                            // unboxing it throws, which lands in the catch and reports message
                            // 101.
                            for (int i = 0; i < num; i++){
                                JSONArray row = (JSONArray)data.opt(i);
                                // 结束时间为00:00:00的节次不显示
                                if ("00:00:00".equals( row.optString(map.get("et")) )){
                                    continue;
                                }
                                BJDDJieciBean bean = new BJDDJieciBean(row.optString(map.get("cs")),//课次code
                                        row.optString(map.get("name")),//课次name
                                        row.optString( map.get("bt")),//课次开始时间
                                        row.optString(map.get("et")));//课次结束时间
                                // allPeriods is emptied and refilled here on each load.
                                allPeriods.add(bean);
                            }
                            // For today, only periods that begin before now plus three minutes are
                            // offered. Both times are parsed with the same HH:mm:ss pattern, so
                            // they share one base day and compare as clock times.
                            if (statDate.equals(DateUtils.today()) ){
                                //如果是当天就需要根据当前时间和节次时间进行比较
                                availablePeriods.clear();
                                //当前时间的日期
                                String s = "HH:mm:ss";
                                try{
                                    // 建立HH:mm:ss的SimpleDateFormat，不受日期影响
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(s);
                                    String currentTimeStr = simpleDateFormat.format(new Date());
                                    Date currentTime = simpleDateFormat.parse(currentTimeStr);
                                    for (int i = 0; i < allPeriods.size(); i++){
                                        //解析开课时间
                                        Date beginTime = simpleDateFormat.parse(allPeriods.get(i).getBegin_time());
                                        // Worked example: at 08:00:00 the limit is 08:03:00. A
                                        // period beginning 08:02:00 is offered; one beginning
                                        // 08:05:00 is not. A begin time that fails to parse aborts
                                        // the rest of the loop through the ParseException catch.
                                        if (beginTime.getTime() < currentTime.getTime() + 3*60*1000){
                                            availablePeriods.add(allPeriods.get(i));
                                        }
                                    }
                                }catch (ParseException e){
                                    e.printStackTrace ();
                                }
                            }else{
                                //非当日日期
                                availablePeriods.clear();
                                availablePeriods.addAll(allPeriods);
                            }
                        }
                        // Message 0 is posted whenever code is "0", even when no periods were
                        // loaded.
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }else{
                        String msg = JsonUtil.optString(rootObject,"msg");
                        Message loginMsg = new Message();
                        loginMsg.what = 101;
                        loginMsg.obj = msg;
                        handler.sendMessage(loginMsg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
    //获取点名可操作的考勤状态
    private void loadAttendanceStates() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        JSONObject cmd = ApiRequests.buildCmdRequest("get_roll_call_attendance_state");
        JSONObject json = new JSONObject();
        cmd = ApiRequests.addCondition(cmd,json);
        String timestamp = ApiRequests.currentDateTime();
        String dataEncrypted = ApiRequests.buildSignedBody(cmd);
        String finalJson = cmd.toString();//发送请求的 参数
        ScalarApiClient.getInstance().getApi().postSigned(finalJson, timestamp, dataEncrypted).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The only loader that checks the HTTP status first. A non-200 reply reports its
                // status code through message 102.
                if (response.code() == 200){
                    try {
                        //服务端返回数据
                        String string = response.body();
                        //列所有数据集合
                        HashMap<String, Integer> columnList = ApiRequests.parseColumnIndexMap(string);
                        //行数据集合
                        String[][] rowList = ApiRequests.parseTable (columnList.size(),string);
                        if (rowList != null){
                            for (int i = 0; i < rowList.length; i ++){
                                PointState pointState = new PointState();

                                // Cells are read by column name through the map built from the
                                // same reply, so the order of columns in the reply does not
                                // matter.
                                pointState.setAttendance_state_code(ApiRequests.getCell(columnList,rowList,i,"attendance_state_code"));
                                pointState.setAttendance_state(ApiRequests.getCell(columnList,rowList,i,"attendance_state"));
                                pointState.setStudentList(new ArrayList<>());
                                //保存状态
                                stateGroups.add(pointState);
                            }
                            // An empty table counts as failure, just like a null rowList. Tapping
                            // and submitting depend on these groups.
                            if (stateGroups.size() == 0){
                                Message msg = new Message();
                                msg.what = 102;
                                msg.obj = "班级点到可操作状态为空!";
                                handler.sendMessage(msg);
                                return;
                            }
                            loadStudents();//获取班级学生信息
                        }else{
                            Message msg = new Message();
                            msg.what = 102;
                            msg.obj = "班级点到可操作状态为空!";
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 102;
                        msg.obj = "数据解析失败!";
                        handler.sendMessage(msg);
                    }
                }else{
                    //异常信息
                    Message msg = new Message();
                    msg.what = 102;
                    msg.obj = "请求接口失败,错误码:"+response.code();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 102;
                msg.obj = "请求接口错误:"+t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        tabAll = findViewById(R.id.tab_all);
        tabFirst = findViewById(R.id.tab_first);
        tabSecond = findViewById(R.id.tab_second);
        tabAll.setOnClickListener(this);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        findViewById(R.id.leave_back_btn).setOnClickListener(this);

        TextView tv_title = findViewById(R.id.leave_title);
        tv_title.setText("教师");
        TextView tv_name = findViewById(R.id.name);
        tv_name.setText(teacher.getTeacher_name());

        // 初始化顶部栏
        dateView = findViewById(R.id.text_date);
        // The first date label uses formatChineseMonthDayShort; onDateSelected later uses
        // formatChineseMonthDay. Both append "/" ahead of the period name.
        dateView.setText(DateUtils.formatChineseMonthDayShort(statDate)+"/");
        dateView.setOnClickListener(this);
        periodView = findViewById(R.id.text_period);
        periodView.setText(periodName);
        periodView.setOnClickListener(this);

        // 初始化网格视图
        final GridView gridView = findViewById(R.id.grid_view);
        studentAdapter = new StudentAttendanceAdapter(this,displayedStudents,"0");
        gridView.setAdapter(studentAdapter);
        // A grid position is passed through unchanged and used as an index into displayedStudents.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
                onGridItemClick(parent, view, position, id);
        });

        lateModeView = findViewById(R.id.late_mode);
        lateModeView.setOnClickListener(this);

        earlyModeView = findViewById(R.id.early_mode);
        earlyModeView.setOnClickListener(this);

        skipModeView = findViewById(R.id.skip_mode);
        skipModeView.setOnClickListener(this);

        TextView normalBtn = findViewById(R.id.get_to_normal);
        normalBtn.setOnClickListener(this);

        TextView done_btn = findViewById(R.id.done_btn);
        done_btn.setOnClickListener(this);

        // Assigned here but declared below. Handler case 2 uses it, which runs only after the
        // network chain that onCreate starts.
        rollCallInfoView = findViewById(R.id.submit_roll_call_tip_view);

    }
    private TextView rollCallInfoView;
    /**
     * Called on each frame of expandPanel's ValueAnimator. It builds fresh params with width
     * screenWidth/6 and the frame's animated left margin. At 1080 px each frame gives width 180
     * with a margin between 972 and 900.
     */
    private void applyPanelMargin(ValueAnimator animation) {
        int margin = (Integer) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置面板左边距
        params.setMargins(margin, 0, 0, 0);
        sidePanel.setLayoutParams(params);
    }

    /**
     * Discards the parent, view and id and keeps only the position.
     */
    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        onStudentTap(position);
    }

    /**
     * Receives the picker's minute-precision value and reduces it to a date with
     * formatDateFromMinute. It does nothing if the date is unchanged. Periods are filtered from
     * the already loaded allPeriods, not fetched again, so before any loadPeriods reply
     * availablePeriods ends up empty and classSection is kept. Students are then reloaded.
     */
    private void onDateSelected(String date) {
        //如果选中的时间和现在选中的时间一样,那么什么都不需要执行
        String scope_end = DateUtils.formatDateFromMinute(date);
        if (!scope_end.equals(statDate)){
            statDate = DateUtils.formatDateFromMinute(date);//选中的时间
            dateView.setText(DateUtils.formatChineseMonthDay(statDate)+"/");
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
            }
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            if (statDate.equals(DateUtils.today()) ){
                //设置一个标记位
                boolean has_chosen = false;
                //如果是当天就需要根据当前时间和节次时间进行比较
                availablePeriods.clear();
                //当前时间的日期
                String s = "HH:mm:ss";
                try{
                    // 建立HH:mm:ss的SimpleDateFormat，不受日期影响
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(s);
                    String currentTimeStr = simpleDateFormat.format(new Date());
                    Date currentTime = simpleDateFormat.parse(currentTimeStr);
                    for (int i = 0; i < allPeriods.size(); i++){
                        //解析开课时间
                        Date beginTime = simpleDateFormat.parse(allPeriods.get(i).getBegin_time());
                        if (beginTime.getTime() < currentTime.getTime() + 3*60*1000){
                            availablePeriods.add(allPeriods.get(i));
                        }
                    }
                    //查找当前节次是否可用
                    for (int j = 0; j < availablePeriods.size(); j++){

                        // Keeps the current period if it is still among those that have started by
                        // now plus three minutes.
                        if (classSection.equals(availablePeriods.get(j).getCode())){
                            has_chosen = true;
                            break;
                        }
                    }
                    // Otherwise it switches to the latest started period. For example, with
                    // periods 1 to 3 available and period 5 selected, period 3's name and code are
                    // taken. With none available, nothing changes.
                    if (!has_chosen && availablePeriods.size() > 0){
                        //未找到当前节次时,选中最后一个节次
                        periodView.setText(availablePeriods.get(availablePeriods.size() - 1).getName());
                        //设置最后一个节次为选中的节次
                        classSection = availablePeriods.get(availablePeriods.size() - 1).getCode();
                    }
                }catch (ParseException e){
                    e.printStackTrace ();
                }
            }else{
                //非当日日期
                availablePeriods.clear();
                availablePeriods.addAll(allPeriods);
            }
            //重新获取学生数据
            loadStudents();
        }
    }

    /**
     * Same name-to-code lookup and reload rule as handler case 0. It is used when the picker opens
     * from already known periods.
     */
    private void onPeriodSelected(String period) {
        periodView.setText(period);
        String class_section_Str = "";
        //通过姓名找到班次code值
        for (int i = 0; i < availablePeriods.size(); i++){
            if (availablePeriods.get(i).getName().equals(periodView.getText().toString())){
                class_section_Str = availablePeriods.get(i).getCode();
            }
        }
        if (!classSection.equals(class_section_Str) &&!TextUtils.isEmpty(class_section_Str)){
            classSection = class_section_Str;
            if (loadingDialog == null){
                loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
            }
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
            //加载当前节次的学生数据
            loadStudents();
        }
    }

    /**
     * Applies a state chosen in AttendanceDialog. It writes the shared Student, rebuilds every
     * group from allStudents and redraws the counts with the current label set, as the stamping
     * modes do.
     */
    private void updateStudentState(int position, String stateName) {
        //修改学生状态
        displayedStudents.get(position).setAttendance_state(stateName);//显示集合中设置状态
        for (int j = 0; j < allStudents.size(); j++){
            //从总集合中查找学生
            if (displayedStudents.get(position).getStudent_id().equals(allStudents.get(j).getStudent_id())){
                allStudents.get(j).setAttendance_state(stateName);
                break;
            }
        }
        //更改状态下刷新适配器
        studentAdapter.notifyDataSetChanged();
        //轮询更新状态列表中学生集合
        for (int g = 0; g < stateGroups.size(); g++){
            stateGroups.get(g).getStudentList().clear();
        }
        for (int j = 0; j < allStudents.size(); j++){
            for (int g = 0; g < stateGroups.size(); g++){
                if (stateGroups.get(g).getAttendance_state().equals(allStudents.get(j).getAttendance_state())){
                    stateGroups.get(g).getStudentList().add(allStudents.get(j));
                }
            }
        }
        if (labelMode == 0){
            for (int i = 0; i < stateGroups.size(); i++){
                if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                    lateCountView.setText("迟\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("早退")){
                    earlyLeaveCountView.setText("退\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                    skippedCountView.setText("旷\n"+stateGroups.get(i).getStudentList().size());
                }
            }
            int leaveNum = 0;
            for (int i = 0; i < allStudents.size(); i++){
                if (allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
                    leaveNum ++;
                }
            }
            leaveCountView.setText("假\n"+leaveNum);
        }else{
            for (int i = 0; i < stateGroups.size(); i++){
                if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                    lateCountView.setText("迟到\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("早退")){
                    earlyLeaveCountView.setText("早退\n"+stateGroups.get(i).getStudentList().size());
                }
                if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                    skippedCountView.setText("旷会\n"+stateGroups.get(i).getStudentList().size());
                }
            }
            int leaveNum1 = 0;
            for (int i = 0; i < allStudents.size(); i++){
                if (allStudents.get(i).getAttendance_state().equals("事假") ||
                        allStudents.get(i).getAttendance_state().equals("病假")){
                    leaveNum1 ++;
                }
            }
            leaveCountView.setText("请假\n"+leaveNum1);
        }
    }

    /**
     * Slides the view right by screenWidth/15 for 100 ms, which is 72 px at 1080 px. Labels switch
     * to the short form as it starts. At the end it sets real layout params matching the ones
     * onCreate sets: width one tenth, left margin nine tenths.
     */
    public void collapsePanel(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, screenWidth / 15, 0, 0);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationStart(Animation animation) {
                labelMode = 0;
                totalCountView.setText("总\n"+allStudents.size());
                for (int i = 0; i < stateGroups.size(); i++){
                    if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                        lateCountView.setText("迟\n"+stateGroups.get(i).getStudentList().size());
                    }
                    if (stateGroups.get(i).getAttendance_state().equals("早退")){
                        earlyLeaveCountView.setText("退\n"+stateGroups.get(i).getStudentList().size());
                    }
                    if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                        skippedCountView.setText("旷\n"+stateGroups.get(i).getStudentList().size());
                    }
                }
                int leaveNum = 0;
                for (int i = 0; i < allStudents.size(); i++){
                    if (allStudents.get(i).getAttendance_state().equals("事假") ||
                            allStudents.get(i).getAttendance_state().equals("病假")){
                        leaveNum ++;
                    }
                }
                leaveCountView.setText("假\n"+leaveNum);
                panelToggleButton.setImageResource(R.drawable.bottom_btn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(screenWidth/10*9, 0, 0, 0);
                //动画完毕要清除动画
                sidePanel.clearAnimation();
                sidePanel.setLayoutParams(params);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Animates the panel's left margin from nine tenths down to five sixths of screenWidth over
     * 100 ms. At 1080 px that is 972 to 900, while the width becomes 180. The long labels are
     * written only once it ends.
     */
    public void expandPanel(View view) {
        // 使用值动画来移动布局
        ValueAnimator animator = ValueAnimator.ofInt(screenWidth / 10 * 9, screenWidth / 6*5);

        animator.setDuration(100);
        animator.addUpdateListener(animation -> applyPanelMargin(animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationEnd(Animator animation) {
                labelMode = 1;
                totalCountView.setText("总人数\n"+allStudents.size());
                for (int i = 0; i < stateGroups.size(); i++){
                    if (stateGroups.get(i).getAttendance_state().equals("迟到")){
                        lateCountView.setText("迟到\n"+stateGroups.get(i).getStudentList().size());
                    }
                    if (stateGroups.get(i).getAttendance_state().equals("早退")){
                        earlyLeaveCountView.setText("早退\n"+stateGroups.get(i).getStudentList().size());
                    }
                    if (stateGroups.get(i).getAttendance_state().equals("旷课")){
                        skippedCountView.setText("旷会\n"+stateGroups.get(i).getStudentList().size());
                    }
                }
                int leaveNum1 = 0;
                for (int i = 0; i < allStudents.size(); i++){
                    if (allStudents.get(i).getAttendance_state().equals("事假") ||
                            allStudents.get(i).getAttendance_state().equals("病假")){
                        leaveNum1 ++;
                    }
                }
                leaveCountView.setText("请假\n"+leaveNum1);
                panelToggleButton.setImageResource(R.drawable.top_btn);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
    @Override
    public void onClick(View v) {
        // Branches on the clicked view id; ids not listed, such as the top button, fall through to
        // the default and do nothing.
        switch (v.getId()){
            case R.id.text_date://日期选择
                // The picker gets a start bound of "1900-01-01 00:00" and the current hour-minute
                // value as its end, and reports through onDateSelected. The default is statDate
                // plus " 00:00", which matches that "date time" shape.
                DateTimePickerDialog dateDialog = new DateTimePickerDialog(
                        TeacherToDetailsAct.this,
                        this::onDateSelected,
                        "1900-01-01 00:00",
                        DateUtils.nowHourMinute()
                );
                dateDialog.setCancelable(false);//点击外部不消失,必须点击取消或者确定消失
                dateDialog.setCanceledOnTouchOutside(false);
                //设置默认选中时间
                dateDialog.setDefaultValue(statDate+" 00:00");
                break;
            case R.id.text_period://节次选择框
                // With periods already known the picker opens at once. Otherwise loadPeriods runs
                // and its handler message 0 opens the picker after the schedule arrives.
                if (availablePeriods.size()>0){
                    PeriodPickerDialog pdialog = new PeriodPickerDialog(TeacherToDetailsAct.this,availablePeriods);
                    pdialog.show();
                    pdialog.setOnDateSelected( period -> onPeriodSelected(period));

                }else{
                    loadPeriods();
                }
                break;
            case R.id.leave_back_btn:
                finish();
                break;
            case R.id.tab_all:
                // Each tab highlights itself, dims the other two and passes its index string to
                // the adapter's setMode.
                if (!selectedTab.equals("0")){
                    selectedTab = "0";
                    tabAll.setBackgroundResource(R.drawable.interactive_first_pressed);
                    tabFirst.setBackgroundResource(R.drawable.interactive_middle_default);
                    tabSecond.setBackgroundResource(R.drawable.interactive_last_default);
                    tabAll.setTextColor(getResources().getColor(R.color.blue_text));
                    tabFirst.setTextColor(getResources().getColor(R.color.white));
                    tabSecond.setTextColor(getResources().getColor(R.color.white));
                    studentAdapter.setMode(selectedTab);
                }
            break;
            case R.id.tab_first:
                if (!selectedTab.equals("1")){
                    selectedTab = "1";
                    tabAll.setBackgroundResource(R.drawable.interactive_first_default);
                    tabFirst.setBackgroundResource(R.drawable.interactive_middle_pressed);
                    tabSecond.setBackgroundResource(R.drawable.interactive_last_default);
                    tabAll.setTextColor(getResources().getColor(R.color.white));
                    tabFirst.setTextColor(getResources().getColor(R.color.blue_text));
                    tabSecond.setTextColor(getResources().getColor(R.color.white));
                    studentAdapter.setMode(selectedTab);
                }
                break;
            case R.id.tab_second:
                if (!selectedTab.equals("2")){
                    selectedTab = "2";
                    tabAll.setBackgroundResource(R.drawable.interactive_first_default);
                    tabFirst.setBackgroundResource(R.drawable.interactive_middle_default);
                    tabSecond.setBackgroundResource(R.drawable.interactive_last_pressed);
                    tabAll.setTextColor(getResources().getColor(R.color.white));
                    tabFirst.setTextColor(getResources().getColor(R.color.white));
                    tabSecond.setTextColor(getResources().getColor(R.color.blue_text));;
                    studentAdapter.setMode(selectedTab);
                }
                break;
            case R.id.done_btn:
                //完成按钮
                int days = 0;
                for (int i = 0; i < displayedStudents.size(); i++){
                    if ("未点名".equals(displayedStudents.get(i).getAttendance_state ())){
                        days = days+1;
                    }
                }
                if (days >0){
                    //如果页面中依然存在未点名的学生
                    TimedPopup dialog = new TimedPopup(TeacherToDetailsAct.this);
                    dialog.showMessage("有"+days+"位同学未点名,如果余下学生都正常，请点击[余下正常]，然后再[提交]");
                    return;
                }
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
                }
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                //遍历stateGroups数组,收集学生数据
                JSONArray firmArray = new JSONArray(); //存放多种状态下每个学生对应的类型值
                JSONObject firmState = new JSONObject ();//存放学生状态的信息
                try {
                    for (int i = 0; i < stateGroups.size(); i++){
                        //各状态编号对应的人数
                        firmState.put (stateGroups.get (i).getAttendance_state_code (),""+stateGroups.get (i).getStudentList ().size ());

                        for (int j = 0; j < stateGroups.get(i).getStudentList().size(); j++){
                            JSONObject studentObject = new JSONObject();
                            try {
                                studentObject.put("student_id",
                                        stateGroups.get(i).getStudentList().get(j).getStudent_id());
                                studentObject.put("type",stateGroups.get(i).getAttendance_state_code());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //保存数据
                            firmArray.put(studentObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                }
                submitRollCall(classSection,firmArray,firmState);//提交
                break;
            case R.id.late_mode:
                // Switching to a stamping mode highlights its button and dims the other two.
                // Clicking the active mode again changes nothing.
                if (attendanceMode != 2){
                    attendanceMode = 2;
                    lateModeView.setBackgroundResource(R.color.mode_selected);
                    lateModeView.setTextColor(getResources().getColor(R.color.white));
                    earlyModeView.setBackgroundResource(R.color.white);
                    earlyModeView.setTextColor(getResources().getColor(R.color.textview));
                    skipModeView.setBackgroundResource(R.color.white);
                    skipModeView.setTextColor(getResources().getColor(R.color.textview));
                }
                break;
            case R.id.early_mode:
                if (attendanceMode != 3){
                    attendanceMode = 3;
                    earlyModeView.setBackgroundResource(R.color.mode_selected);
                    earlyModeView.setTextColor(getResources().getColor(R.color.white));
                    lateModeView.setBackgroundResource(R.color.white);
                    lateModeView.setTextColor(getResources().getColor(R.color.textview));
                    skipModeView.setBackgroundResource(R.color.white);
                    skipModeView.setTextColor(getResources().getColor(R.color.textview));
                }
                break;
            case R.id.skip_mode:
                if (attendanceMode != 4){
                    attendanceMode = 4;
                    skipModeView.setBackgroundResource(R.color.mode_selected);
                    skipModeView.setTextColor(getResources().getColor(R.color.white));
                    lateModeView.setBackgroundResource(R.color.white);
                    lateModeView.setTextColor(getResources().getColor(R.color.textview));
                    earlyModeView.setBackgroundResource(R.color.white);
                    earlyModeView.setTextColor(getResources().getColor(R.color.textview));
                }
                break;
            case R.id.get_to_normal:  //余下正常
                // Also returns tapping to mode 1, the dialog mode, and clears every mode
                // highlight.
                if (attendanceMode != 1){
                    attendanceMode = 1;
                    skipModeView.setBackgroundResource(R.color.white);
                    skipModeView.setTextColor(getResources().getColor(R.color.textview));
                    lateModeView.setBackgroundResource(R.color.white);
                    lateModeView.setTextColor(getResources().getColor(R.color.textview));
                    earlyModeView.setBackgroundResource(R.color.white);
                    earlyModeView.setTextColor(getResources().getColor(R.color.textview));
                }
                // Every displayed student with an empty or "未点名" state becomes "正常" and is
                // appended to the first group named "正常", with no full regroup. The count views
                // are not rewritten here; only the grid is refreshed.
                for (int i = 0; i < displayedStudents.size(); i++){
                    if (TextUtils.isEmpty(displayedStudents.get(i).getAttendance_state())||
                            displayedStudents.get(i).getAttendance_state().equals("未点名")){
                        //将该状态变更为正常
                        displayedStudents.get(i).setAttendance_state("正常");
                        for (int j = 0; j < allStudents.size(); j++){
                            //从总集合中查找学生
                            if (displayedStudents.get(i).getStudent_id().equals(allStudents.get(j).getStudent_id())){
                                allStudents.get(j).setAttendance_state("正常");
                                //状态集合中存在正常列表
                                for(int g = 0; g < stateGroups.size(); g++){
                                    if (stateGroups.get(g).getAttendance_state().equals("正常")){
                                        stateGroups.get(g).getStudentList().add(allStudents.get(j));
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                //刷新适配器
                studentAdapter.notifyDataSetChanged();
                break;
            case R.id.panel_toggle_button:

                // Picks the direction from panelExpanded and flips it right away, so a second
                // click during the 100 ms animation starts the opposite one.
                if (panelExpanded == 0){
                    //展开
                    expandPanel(sidePanel);
                    panelExpanded = 1;
                }else{
                    //收缩
                    collapsePanel(sidePanel);
                    panelExpanded = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取屏幕宽度
        WindowManager display = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        Point point = new Point();
        display.getDefaultDisplay().getSize( point );
        screenWidth = point.x;
        setContentView(R.layout.act_vip_block_way);
        Intent intent = getIntent();
        // Reads the extras "teacher", "select_date", "jieci" and "class_section". Their values are
        // used as given.
        teacher = (Teacher) intent.getSerializableExtra("teacher");
        statDate = intent.getStringExtra("select_date");
        //节次名称
        periodName = intent.getStringExtra("jieci");
        classSection = intent.getStringExtra("class_section");
        //初始化侧边面板
        sidePanel = findViewById(R.id.side_panel);

        // Places the panel in its collapsed position before anything is drawn. At 1080 px it is
        // 108 px wide with a 972 px left margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The collapsed panel is 1/10 of the screen wide with a 9/10 left margin, so it sits
        // against the right edge. These values must match the params set in collapsePanel's
        // onAnimationEnd.
        params.setMargins(screenWidth / 10 * 9, 0, 0, 0);
        sidePanel.setLayoutParams(params);
        //统计数据提示小色块
        // 初始化五个状态统计数字
        totalCountView = findViewById(R.id.total_count);
        lateCountView = findViewById(R.id.late_count);
        earlyLeaveCountView = findViewById(R.id.early_leave_count);
        skippedCountView = findViewById(R.id.skipped_class_count);
        leaveCountView = findViewById(R.id.leave_count);

        topButton = findViewById(R.id.top_button);
        topButton.setOnClickListener(this);
        panelToggleButton = findViewById(R.id.panel_toggle_button);
        panelToggleButton.setOnClickListener(this);
        // 初始化UI
        initViews();

        // 加载数据
        loadAttendanceStates();

    }

    /**
     * Empties both student lists before sending, so the grid has no rows until the reply arrives.
     * Each result becomes a Student with state "未点名". Message 1 then chains into
     * loadAttendanceRecords, and failures go to message 101.
     */
    public void loadStudents() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        allStudents.clear();
        displayedStudents.clear();
        // 请求体
        JSONObject cmd = ApiRequests.buildCmdRequest("get_teacher_gaokao_major_student");
        JSONObject json = ApiRequests.buildJsonPairs (
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "teacher_id", teacher.getTeacher_id(),//教师ID
                "grade_no", teacher.getGrade_no(),//班级年级
                "stat_date", statDate,//时间
                "class_section", classSection//节次
        );
        cmd = ApiRequests.addCondition(cmd,json);
        String timestamp = ApiRequests.currentDateTime();
        String dataEncrypted = ApiRequests.buildSignedBody(cmd);
        String finalJson = cmd.toString();//发送请求的 参数
        // Requests the teacher's students for the current statDate and classSection. The same
        // conditions go to the attendance request, so both replies describe the same date and
        // period.
        ScalarApiClient.getInstance().getApi().postSigned(finalJson, timestamp, dataEncrypted).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String string = response.body();
                    JSONObject rootObject = new JSONObject(string);
                    String code = JsonUtil.optString (rootObject,"code");
                    if (code.equals("0")){
                        JSONArray class_data = JsonUtil.optJSONArray(rootObject,"results");

                        for (int j = 0; j < class_data.length(); j++){
                            JSONObject subject = class_data.getJSONObject (j);
                            Student student = new Student();
                            student.setClass_name(JsonUtil.optString (subject,"class_name"));
                            student.setGaokao_major(JsonUtil.optString (subject,"gaokao_major"));
                            student.setGrade_id(JsonUtil.optString (subject,"grade_id"));
                            student.setGrade_student_id(JsonUtil.optString (subject,"grade_student_id"));
                            student.setSeat_no(JsonUtil.optString (subject,"seat_no"));
                            student.setStudent_id(JsonUtil.optString (subject,"student_id"));
                            student.setStudent_name(JsonUtil.optString (subject,"student_name"));
                            student.setTeacher_name(JsonUtil.optString (subject,"teacher_name"));
                            // Every loaded student starts as not yet called. Only records found by
                            // loadAttendanceRecords replace this state.
                            student.setAttendance_state("未点名");
                            allStudents.add(student);
                        }

                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }else{
                        String msg = JsonUtil.optString(rootObject,"msg");
                        Message loginMsg = new Message();
                        loginMsg.what = 101;
                        loginMsg.obj = msg;
                        handler.sendMessage(loginMsg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Filled from the attendance records reply. When several records arrive, the last one's
     * teacher name and time are kept.
     */
    String recordTeacherName = "";
    String recordTime = "";
    /**
     * Resets the record fields and empties every group, then asks for the saved attendance of the
     * same date and period. Each record is matched to loaded students by student_id, and their
     * state and teacher name are set from it. Each matched student is added to every group whose
     * name equals that state. Ends with message 2, or 101 on failure.
     */
    public void loadAttendanceRecords() {
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(TeacherToDetailsAct.this,"加载中...");
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        recordTeacherName = "";
        recordTime = "";
        for (int i = 0; i < stateGroups.size();i++){
            stateGroups.get(i).getStudentList().clear();
        }
        // 请求体
        JSONObject cmd = ApiRequests.buildCmdRequest("get_teacher_gaokao_major_student_attendance");
        JSONObject json = ApiRequests.buildJsonPairs (
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "teacher_id", teacher.getTeacher_id(),//教师ID
                "grade_no", teacher.getGrade_no(),//班级年级
                "stat_date", statDate,//时间
                "class_section", classSection//节次
        );
        cmd = ApiRequests.addCondition(cmd,json);
        String timestamp = ApiRequests.currentDateTime();
        String dataEncrypted = ApiRequests.buildSignedBody(cmd);
        String finalJson = cmd.toString();//发送请求的 参数
        ScalarApiClient.getInstance().getApi().postSigned(finalJson, timestamp, dataEncrypted).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String string = response.body();

                    JSONObject rootObject = new JSONObject(string);
                    String code = JsonUtil.optString (rootObject,"code");
                    if (code.equals("0")){
                        JSONArray class_data = JsonUtil.optJSONArray(rootObject,"results");

                        for (int j = 0; j < class_data.length(); j++){
                            JSONObject subject = class_data.getJSONObject (j);

                            // Overwritten on every record, even one whose student_id matches no
                            // loaded student, so the final values come from the last record in
                            // results.
                            recordTeacherName = JsonUtil.optString (subject,"teacher_name");
                            recordTime = JsonUtil.optString (subject,"record_time");

                            for (int k = 0; k < allStudents.size(); k++){
                                if (JsonUtil.optString (subject,"student_id")
                                        .equals(allStudents.get(k).getStudent_id())){
                                    allStudents.get(k).setAttendance_state(JsonUtil.optString (subject,"attendance_state"));
                                    allStudents.get(k).setTeacher_name(JsonUtil.optString (subject,"teacher_name"));

                                    //找到状态集合中对应的列表
                                    for(int g = 0;g < stateGroups.size(); g++){
                                        // A record whose state equals no group's name still
                                        // changes the student's state, but the student joins no
                                        // group. Students with no record keep "未点名" and stay
                                        // outside all groups.
                                        if ((stateGroups.get(g).getAttendance_state()
                                                .equals(JsonUtil.optString (subject,"attendance_state")))){
                                            stateGroups.get(g).getStudentList().add(allStudents.get(k));
                                        }
                                    }
                                }
                            }
                        }

                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }else{
                        String msg = JsonUtil.optString(rootObject,"msg");
                        Message loginMsg = new Message();
                        loginMsg.what = 101;
                        loginMsg.obj = msg;
                        handler.sendMessage(loginMsg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }
}
