/*
 * Runs one class's roll-call screen: it loads the attendance states, the class roster and any
 * existing roll-call records for a chosen date and period, lets the teacher mark each student, and
 * submits the result. Startup is a fixed chain: loadAttendanceStates calls loadStudents, whose
 * handler step calls loadRollCallRecords, which ends in handler case 2 (server records) or case 3
 * (locally saved marks). Network callbacks never touch views themselves; they post numbered
 * messages to messageHandler, and each case updates the shared lists and views. Submitting also
 * runs in order: a check request, an optional overwrite confirmation, a lock request, the batch
 * save, then an unlock request. Marks are also saved to a local table keyed by school, student,
 * date and period name, so unsubmitted work survives a reload.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassPoint;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import app.database.DatabaseManager;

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
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.TeacherContactDialog;
import app.dialog.AttendanceDialog;
import app.dialog.TimedPopup;
import app.dialog.ChoiceDialog;
import app.dialog.WheelPickerDialog;
import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.PointState;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentAttendanceAdapter;

/**
 * 班级点到详情
 */
public class ClassToDetailsAct extends BaseAct implements View.OnClickListener {
	
	/**
	 * Views are looked up in onCreate and initViews; the count views' texts are rebuilt from
	 * attendanceStates and allStudents each time a state changes, never incremented.
	 */
	LinearLayout majorLayout,slideLayout;
	TextView totalCountView,lateCountView,earlyLeaveCountView,
			 skipCountView,leaveCountView,classNameView,dateView,periodView,
			 lateModeView,earlyModeView,skipModeView,checkedInfoView;

	TextView tabMode0,tabMode1,tabMode2;
	ImageView refreshButton,toggleButton;
	StudentAttendanceAdapter studentAdapter;
	WheelPickerDialog classSelectDialog;
	/**
	 * The full roster from the last loadStudents response; every count and every submission is
	 * computed from this list.
	 */
	List<Student> allStudents = new ArrayList<>();
	/**
	 * The grid's backing list, handed to the adapter by reference; it holds the same Student
	 * objects as allStudents, either all of them or those of one major.
	 */
	List<Student> displayedStudents = new ArrayList<>();
	List<String> majorList = new ArrayList<>();
	/**
	 * One entry per state returned by the server, each with a label, a code and a studentList; the
	 * lists are cleared and refilled on every reload or mark, and the submit payload is built only
	 * from them.
	 */
	List<PointState> attendanceStates = new ArrayList<>();
	/**
	 * Display width in pixels, read once in onCreate and used for every slide-panel size and
	 * margin.
	 */
	int screenWidth;
	boolean hasLongName;
	
	List<BJDDJieciBean> allPeriods = new ArrayList<>(); //全部节次
	List<BJDDJieciBean> availablePeriods = new ArrayList<>(); //可操作节次
	/**
	 * The date being viewed, first from the intent extra and then from the date picker; it is sent
	 * as the date in every roll-call request and is part of the local storage key.
	 */
	String selectedDate = "";
	/**
	 * Code of the current period, sent as class_section; it changes only when a different,
	 * non-empty code is picked or when onDateSelected moves to the latest available period.
	 */
	String classSection = "";
	/**
	 * Which of the three tabs is active; the same string is passed to the adapter's setMode.
	 */
	String currentTab = "0";

	/**
	 * Created lazily by whichever request starts first and reused; each caller shows it only when
	 * it is not already showing, so overlapping requests share one dialog.
	 */
	LoadingDialog loadingDialog;
	
	/**
	 * Handler created on the activity's thread, so every case below runs there. Codes: 0 periods
	 * loaded, 1 roster loaded, 2 server records found, 3 no server records, 4 class teacher found,
	 * 5 check result, 6 lock granted, 101 recoverable error, 102 error that closes the screen.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@SuppressLint("SetTextI18n")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int type = msg.what;
			switch(type){
			case 0:
				// Reached from loadPeriods when the period list was empty at the moment of the
				// click; the picker opens even if the reload left availablePeriods empty.
				PeriodPickerDialog periodPickerDialog = new PeriodPickerDialog(ClassToDetailsAct.this, availablePeriods);
				periodPickerDialog.show();
				periodPickerDialog.setOnDateSelected(period -> {
					periodView.setText(period);
					//切换节次后重新拉取点到记录
					String jici = "";
					// Maps the chosen display name back to its code; if two periods share a name,
					// the last one wins.
					for (int i = 0; i < availablePeriods.size(); i++) {
						if(availablePeriods.get(i).getName().equals(periodView.getText().toString())){
							jici = availablePeriods.get(i).getCode();
						}
					}
					// Picking the period already shown does not refetch, and neither does a name
					// with no code.
					if(!classSection.equals(jici) && !TextUtils.isEmpty(jici)){
						classSection = jici;

						if (loadingDialog == null) {
							loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "加载中...");
						}
						if (!loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						// Every student goes back to the unmarked state before the reload, so
						// students with no record for the new period show as unmarked instead of
						// keeping old marks.
						for (int i = 0; i < allStudents.size(); i++) {
							allStudents.get(i).setAttendance_state("未点名");
						}
						loadRollCallRecords();
					}
				});
				break;
			case 1:
				//拉取专业列表
				for (int i = 0; i < allStudents.size(); i++) {
					// Builds the list of distinct majors, skipping null or empty ones. isContain
					// is set to false when the major is already listed, and that student is then
					// skipped. For majors A, B, A the list becomes [A, B].
					if(allStudents.get(i).getGaokao_major() != null && !allStudents.get(i).getGaokao_major().isEmpty()){
						boolean isContain = true;
						if(majorList.size() != 0){
							for (int n = 0; n < majorList.size(); n++) {
								if(allStudents.get(i).getGaokao_major().equals(majorList.get(n))){
									isContain = false;
									break;
								}
							}
						}
						if(!isContain){
							continue;
						}
						majorList.add(allStudents.get(i).getGaokao_major());
					}
				}
				// The filter only appears when there are at least two majors, with the "全部" (all)
				// entry placed first: [A, B] becomes [全部, A, B]. A single-major list stays [A] and
				// the layout is hidden.
				if(majorList.size() > 1){
					majorList.add(0,"全部");
					majorLayout.setVisibility(View.VISIBLE);
				}else{
					majorLayout.setVisibility(View.INVISIBLE);
				}
				// Continues the startup chain; the records are fetched only after the roster
				// exists, because they are matched against it by student_id.
				loadRollCallRecords();
				break;
			case 2:
				//获取点到记录
				totalCountView.setText("总\n"+allStudents.size());
				// The late, early-leave and absent counts come from the lists that
				// loadRollCallRecords just filled. If a label is missing from attendanceStates,
				// its view keeps its previous text.
				for (int j = 0; j < attendanceStates.size(); j++) {
					if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
						lateCountView.setText("迟\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("早退")){
						earlyLeaveCountView.setText("退\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
						skipCountView.setText("旷\n"+attendanceStates.get(j).getStudentList().size());
					}
				}
				// Leave is counted directly from the roster as the sum of the two leave states,
				// because it covers two labels rather than one state entry.
				int shujia = 0;
				for (int i = 0; i < allStudents.size(); i++) {
					if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
						shujia+=1;
					}
				}
				leaveCountView.setText("假\n"+shujia);
				
				// Refills the grid with the whole roster, so any major filter chosen earlier no
				// longer applies after a reload.
				displayedStudents.clear();
				displayedStudents.addAll(allStudents);
				studentAdapter.notifyDataSetChanged();
				
				// Shows who took the roll and when. checkTime arrives as yyyy-MM-dd HH:mm:ss and
				// is rewritten as month-day plus hour:minute. If parsing fails, the exception is
				// only logged and the view stays visible with its previous text.
				try {
					checkedInfoView.setVisibility(View.VISIBLE);
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date=simpleDateFormat.parse(checkTime);
					checkTime=new SimpleDateFormat("MM月dd日 HH:mm").format(date);
					checkedInfoView.setText("已点名("+checkTeacherName+"  "+checkTime+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				break;
			case 3:
				//从本地xzdClassPoint表读取点到状态
				@SuppressLint("Recycle") Cursor cursor1 = DatabaseManager.getDbHelper().getReadableDatabase("DB_PASSWORD").query("xzdClassPoint", null, "schoolId=?",
						new String[]{application.getSchool().getSchool_id()}, null, null, null, null);
				// Fallback when the server has no record. It reads locally saved marks for this
				// school and keeps rows whose date equals selectedDate and whose period equals the
				// displayed period name, the same key that saveAttendance writes.
				if (cursor1 != null) {
					while (cursor1.moveToNext()) {
						if(selectedDate.equals(cursor1.getString(cursor1.getColumnIndex("date_time"))) && periodView.getText().toString().equals(cursor1.getString(cursor1.getColumnIndex("jieci")))){
							for (int i = 0; i < allStudents.size(); i++) {
								if(cursor1.getString(cursor1.getColumnIndex("student_id")).equals(allStudents.get(i).getStudent_id())){
									allStudents.get(i).setAttendance_state(cursor1.getString(cursor1.getColumnIndex("state")));
									for (int j = 0; j < attendanceStates.size(); j++) {
										// Each matched row adds the student to the state entry
										// with the same label; a saved label with no such entry
										// still changes the student's state but is not counted.
										if(attendanceStates.get(j).getAttendance_state().equals(cursor1.getString(cursor1.getColumnIndex("state")))){
											attendanceStates.get(j).getStudentList().add(allStudents.get(i));
										}
									}
								}
							}
						}
					}
				}
				
				// The same count refresh as case 2, here fed by local marks; the cursor is closed
				// only after the loop, once every row has been read.
				totalCountView.setText("总\n"+allStudents.size());
				for (int j = 0; j < attendanceStates.size(); j++) {
					if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
						lateCountView.setText("迟\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("早退")){
						earlyLeaveCountView.setText("退\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
						skipCountView.setText("旷\n"+attendanceStates.get(j).getStudentList().size());
					}
				}
				if (cursor1 != null) {
					cursor1.close();
				}
				int shujia1 = 0;
				for (int i = 0; i < allStudents.size(); i++) {
					if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
						shujia1+=1;
					}
				}
				leaveCountView.setText("假\n"+shujia1);
				
				displayedStudents.clear();
				displayedStudents.addAll(allStudents);
				studentAdapter.notifyDataSetChanged();
				// Hidden because no server record exists for this date and period, so there is no
				// teacher or time to show.
				checkedInfoView.setVisibility(View.GONE);
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				break;
			// Case 4 comes from loadTeacherInfo and builds the notice text the teacher can send to
			// the class teacher.
			case 4: //班主任信息已获取,弹出通知
				// The header uses the class name and period passed in the intent, not the period
				// currently shown.
				StringBuilder pushText = new StringBuilder("班级点到: "+getIntent().getStringExtra("class_name")+" "+selectedDate+","+
						getIntent().getStringExtra("jieci")+"。");
				//已点到名的学生
				for (int j = 0; j < attendanceStates.size(); j++) {
					// Only states with at least one student are listed. For two late students X
					// and Y this appends the state label, then "2人:", then "X、Y、".
					if(attendanceStates.get(j).getStudentList().size() > 0){
						pushText.append(attendanceStates.get(j).getAttendance_state());
						pushText.append(attendanceStates.get(j).getStudentList().size());
						pushText.append("人:");
						for (int i = 0; i < attendanceStates.get(j).getStudentList().size(); i++) {
							pushText.append(attendanceStates.get(j).getStudentList().get(i).getStudent_name());
							pushText.append("、");
						}
					}
				}
				pushText.append("点名老师:").append(checkTeacherName).append("。");
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// 一键通知
				TeacherContactDialog infoDialog = new TeacherContactDialog(ClassToDetailsAct.this,
						classTeacherMobile,classTeacherName, classTeacherId,"bjdd",pushText.toString());
				// The dialog gets the class-teacher fields as loadTeacherInfo left them; if no row
				// was flagged they keep their previous values, initially empty.
				infoDialog.show();
				break;
			case 5:
				// The state string returned by the check request decides the next step.
				String check_state = (String) msg.obj;
				// "none" means the period has no roll call yet and the lock can be requested at
				// once; "finish" or "finish_abnormal" first asks the teacher to confirm an
				// overwrite; any other value releases the lock and reports that the roll call is
				// locked.
				if(check_state.equals("none")){
					//请求加锁接口
					requestLockState("get_roll_call_lock", classSection);
				}else if(check_state.equals("finish_abnormal") || check_state.equals("finish")){
					//文案覆盖
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// The HTML font tags colour the class and period names and the overwrite word;
					// ChoiceDialog is expected to render them.
					@SuppressLint("DefaultLocale") String content = "<font color='#F4A449'>"+classNameView.getText().toString()+","+periodView.getText().toString()+","+"</font>"+
							"已经有点名的数据,再次提交会将其<font color='#F4A449'>覆盖</font>,请确认是否提交？";
					ChoiceDialog choiceDialog = new ChoiceDialog(ClassToDetailsAct.this, "提示",content, "取消","提交");
					choiceDialog.show();
					choiceDialog.setChoiceListener(value -> {
						choiceDialog.dismiss();
						// Any reply other than "0" (the cancel button) goes on to request the
						// lock.
						if(!value.equals("0")){
							//请求加锁接口
							requestLockState("get_roll_call_lock", classSection);
						}
					});
				}else {
					//请求解锁接口
					requestLockState("get_roll_call_unlock", classSection);
					new TimedPopup(ClassToDetailsAct.this).showMessage("本班班级点名被锁定,请重新操作!");
				}
				break;
			case 6:
				//调用接口
				JSONArray array1 = new JSONArray();
				// Builds the submit payload. status_json maps each state code to its count as a
				// string, and data holds one object per counted student. Codes A with 2 students
				// and B with none give {"A":"2","B":"0"} and two data objects of type A.
				JSONObject statusJson = new JSONObject();
				try {
					for (int i = 0; i < attendanceStates.size(); i++) {
						// A student whose label matches no state entry is in no studentList, so
						// that student is left out of both status_json and data.
						statusJson.put(attendanceStates.get(i).getAttendance_state_code(),""+ attendanceStates.get(i).getStudentList().size());
						for (int j = 0; j < attendanceStates.get(i).getStudentList().size(); j++) {
							JSONObject obj = new JSONObject();
							try {
								obj.put("student_id",attendanceStates.get(i).getStudentList().get(j).getStudent_id());
								obj.put("type",attendanceStates.get(i).getAttendance_state_code());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							array1.put(obj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called only after the server has granted the lock, that is, after code 6 from
				// requestLockState.
				submitRollCall(classSection, array1,statusJson);
				break;
			// Recoverable error: the loading dialog closes and the message is shown, but the
			// screen stays open.
			case 101:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				String errorMsg = (String) msg.obj;
				new TimedPopup(ClassToDetailsAct.this).showMessage(errorMsg);
				break;
			// Fatal error, posted only by loadAttendanceStates: without states nothing can be
			// marked, so the screen closes after a long toast.
			case 102:
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				String error = (String) msg.obj;
				Toast.makeText(ClassToDetailsAct.this, error, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Chooses the label set for the count views: short single-character labels when 0, full words
	 * when 1. expandPanel and collapsePanel set it.
	 */
	int displayMode = 0; //0:收起 1:展开
	/**
	 * How a grid tap is handled: 1 opens a dialog to choose any state, while 2 to 4 apply a fixed
	 * state at once.
	 */
	int operationMode = 1; //1:正常签到 2:迟到 3:早退 4:旷课
	String checkTeacherName = "";
	String checkTime = "";
	String classTeacherName = "";
	String classTeacherId = "";
	String classTeacherMobile = "";
	/**
	 * Tracks the panel for the toggle button: 0 collapsed, so the next tap expands; 1 expanded, so
	 * the next tap collapses.
	 */
	int translateState = 0;

	/**
	 * Needs selectedDate to be set already, because the date label is formatted from it.
	 */
	@SuppressLint("SetTextI18n")
	private void initViews() {
		majorLayout = findViewById(R.id.majorLayout);
		majorLayout.setOnClickListener(this);
		tabMode0 = findViewById(R.id.tabMode0);
		tabMode0.setOnClickListener(this);
		tabMode1 = findViewById(R.id.tabMode1);
		tabMode1.setOnClickListener(this);
		tabMode2 = findViewById(R.id.tabMode2);
		tabMode2.setOnClickListener(this);
		
		LinearLayout back = findViewById(R.id.back);
		back.setOnClickListener(this);
		
		classNameView = findViewById(R.id.class_name);
		classNameView.setText(getIntent().getStringExtra("class_name"));
		dateView = findViewById(R.id.date);
		dateView.setText(DateUtils.formatChineseMonthDayShort(selectedDate)+"/");
		dateView.setOnClickListener(this);
		periodView = findViewById(R.id.jieci);
		periodView.setText(getIntent().getStringExtra("jieci"));
		periodView.setOnClickListener(this);
		
		GridView gridView = findViewById(R.id.grid_student);
		// The adapter gets displayedStudents itself, so clearing and refilling that list and then
		// calling notifyDataSetChanged is enough to redraw the grid.
		studentAdapter = new StudentAttendanceAdapter(ClassToDetailsAct.this, displayedStudents,"0");
		gridView.setAdapter(studentAdapter);
		
		lateModeView = findViewById(R.id.morninglate);
		lateModeView.setOnClickListener(this);
		earlyModeView = findViewById(R.id.leaveearly);
		earlyModeView.setOnClickListener(this);
		skipModeView = findViewById(R.id.bkSkip);
		skipModeView.setOnClickListener(this);

		TextView normal = findViewById(R.id.normal);
		normal.setOnClickListener(this);
		
		TextView ok = findViewById(R.id.check_ok);
		ok.setOnClickListener(this);
		
		checkedInfoView = findViewById(R.id.checkinfo);

		// The position from the grid indexes displayedStudents, not allStudents; every handler
		// that uses it reads displayedStudents.
		gridView.setOnItemClickListener(this::onStudentClick);
	}

	private void onStudentClick(AdapterView<?> parent, View view, int position, long id) {
		handleStudentOperation(position);
	}

	/**
	 * Runs on each frame of expandPanel. It builds new params with a width of one sixth of the
	 * screen and sets the animated left margin; on a 1080 px screen the width is 180 and the
	 * margin moves from 972 to 900.
	 */
	private void updateSlideMargin(ValueAnimator animation) {
		int value = (int) animation.getAnimatedValue();
		LayoutParams layoutParams = new LayoutParams(screenWidth/6, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(value, 0, 0, 0);
		slideLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Handles a date picked in the picker. The picker value includes a time, so it is reduced to a
	 * date before comparing; picking the same day again does nothing.
	 */
	private void onDateSelected(String dateValue) {
		if(!DateUtils.formatDateFromMinute(dateValue).equals(this.selectedDate)){
			this.selectedDate = DateUtils.formatDateFromMinute(dateValue);
			dateView.setText(DateUtils.formatChineseMonthDay(this.selectedDate)+"/");
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "加载中...");
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			//判断是否是今天
			if(this.selectedDate.equals(DateUtils.today())){
				// For today only, periods that start earlier than the current time plus 3 minutes
				// are offered. Both times are parsed with the same HH:mm:ss pattern, so only the
				// time of day is compared: at 08:00:00 a period starting 08:02:00 is offered and
				// one starting 08:05:00 is not.
				availablePeriods.clear();
				try {
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
					Date curDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
					//开课前3分钟起的节次可操作
					for (int j = 0; j < allPeriods.size(); j++) {
						Date beginDate = simpleDateFormat.parse(allPeriods.get(j).getBegin_time());
						if(beginDate.getTime() < (curDate.getTime()+3*60*1000)){
							availablePeriods.add(allPeriods.get(j));
						}
					}
					//检测点开的节次是否在availablePeriods中
					boolean isHasJieci = true;
					// If the current period is not among today's offered periods, the last offered
					// entry becomes current. If none are offered, the period stays unchanged.
					for (int j = 0; j < availablePeriods.size(); j++) {
						if(classSection.equals(availablePeriods.get(j).getCode())){
							//点开的节次在可操作列表中
							isHasJieci = false;
							break;
						}
					}
					// A ParseException leaves availablePeriods with only the periods checked
					// before the failure.
					if(isHasJieci && !availablePeriods.isEmpty()){
						periodView.setText(availablePeriods.get(availablePeriods.size()-1).getName());
						classSection = availablePeriods.get(availablePeriods.size()-1).getCode();
					}
                } catch (ParseException e) {
                    e.printStackTrace();
                }
			}else{
				//非今天加载全部节次
				availablePeriods.clear();
				// Past days offer every period, with no time check.
				availablePeriods.addAll(allPeriods);
			}
			//状态刷新
			for (int i = 0; i < allStudents.size(); i++) {
				// Reset before fetching so that marks from the previous date never remain on
				// screen.
				allStudents.get(i).setAttendance_state("未点名");
			}
			loadRollCallRecords();
		}
	}

	/**
	 * Same logic as the picker callback in handler case 0; used when the period list was already
	 * loaded at click time.
	 */
	private void onPeriodSelected(String period) {
		periodView.setText(period);
		//切换节次后重新拉取点到记录
		String jici = "";
		for (int i = 0; i < availablePeriods.size(); i++) {
			if(availablePeriods.get(i).getName().equals(periodView.getText().toString())){
				jici = availablePeriods.get(i).getCode();
			}
		}
		if(!classSection.equals(jici) && !TextUtils.isEmpty(jici)){
			classSection = jici;

			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "加载中...");
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			for (int i = 0; i < allStudents.size(); i++) {
				allStudents.get(i).setAttendance_state("未点名");
			}
			loadRollCallRecords();
		}
	}

	/**
	 * Rebuilds the grid list from the roster. The "全部" entry restores everyone; any other value
	 * keeps only students whose major is exactly equal. Counts and submission still use
	 * allStudents.
	 */
	private void onMajorSelected(String value) {
		displayedStudents.clear();
		if(value.equals("全部")){
			displayedStudents.addAll(allStudents);
		}else{
			for (int i = 0; i < allStudents.size(); i++) {
				if(value.equals(allStudents.get(i).getGaokao_major())){
					displayedStudents.add(allStudents.get(i));
				}
			}
		}
		studentAdapter.notifyDataSetChanged();
	}

	/**
	 * Applies a state chosen in the dialog: it updates the tapped student, then the roster entry
	 * with the same student_id, then the local table, then recounts.
	 */
	private void changeStudentState(int position, String state) {
		displayedStudents.get(position).setAttendance_state(state);
		for (int i = 0; i < allStudents.size(); i++) {
			if(displayedStudents.get(position).getStudent_id().equals(allStudents.get(i).getStudent_id())){
				allStudents.get(i).setAttendance_state(state);
				break;
			}
		}
		saveAttendance(displayedStudents.get(position),state);
		studentAdapter.notifyDataSetChanged();
		// The lists are rebuilt from scratch rather than moving one student, so a student who
		// changes state is never counted under two states.
		for (int i = 0; i < attendanceStates.size(); i++) {
			attendanceStates.get(i).getStudentList().clear();
		}
		for (int j = 0; j < allStudents.size(); j++) {
			for (int k = 0; k < attendanceStates.size(); k++) {
				//更新状态数量
				if(allStudents.get(j).getAttendance_state().equals(attendanceStates.get(k).getAttendance_state())){
					attendanceStates.get(k).getStudentList().add(allStudents.get(j));
				}
			}
		}
		// Only the four state views change; the total view stays as it is because marking does not
		// change the roster size.
		if(displayMode == 0){
			for (int j = 0; j < attendanceStates.size(); j++) {
				if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
					lateCountView.setText("迟\n"+attendanceStates.get(j).getStudentList().size());
				}
				if(attendanceStates.get(j).getAttendance_state().equals("早退")){
					earlyLeaveCountView.setText("退\n"+attendanceStates.get(j).getStudentList().size());
				}
				if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
					skipCountView.setText("旷\n"+attendanceStates.get(j).getStudentList().size());
				}
			}
			int shujia = 0;
			for (int i = 0; i < allStudents.size(); i++) {
				if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
					shujia+=1;
				}
			}
			leaveCountView.setText("假\n"+shujia);
		}else{
			for (int j = 0; j < attendanceStates.size(); j++) {
				if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
					lateCountView.setText("迟到\n"+attendanceStates.get(j).getStudentList().size());
				}
				if(attendanceStates.get(j).getAttendance_state().equals("早退")){
					earlyLeaveCountView.setText("早退\n"+attendanceStates.get(j).getStudentList().size());
				}
				if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
					skipCountView.setText("旷会\n"+attendanceStates.get(j).getStudentList().size());
				}
			}
			int shujia = 0;
			for (int i = 0; i < allStudents.size(); i++) {
				if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
					shujia+=1;
				}
			}
			leaveCountView.setText("请假\n"+shujia);
		}
	}

	/**
	 * 点到提交
	 * @param class_section 节次代码
	 * @param array1 点到列表
	 * @param statusJson 点到状态
	 */
	private void submitRollCall(String class_section, JSONArray array1, JSONObject statusJson) {
		// Sends all marks for this class, period and date in one request. It is reached only
		// through handler case 6, after the lock is granted, and every outcome ends with an unlock
		// request.
		JSONObject headObj = ApiRequests.buildCmdRequest("save_roll_call_batch");
		JSONObject conditionObj = ApiRequests.buildJsonPairs(
				"user_id", application.getUserInfo().getUserId(),
				"school_term", application.getUserInfo().getCur_school_term(),
				"school_year", application.getUserInfo().getCur_school_year(),
				"class_section", class_section,
				"class_id", getIntent().getStringExtra("classid"),
				"teaching_teacher_id", "",
				"stat_date", selectedDate
		);
		// A JSONException here is only logged, and the request is sent without the marks.
		try {
			conditionObj.put("data",array1);
			conditionObj.put("status_json",statusJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject pageObj = new JSONObject();
		try {
			pageObj.put("limit", "100");
			pageObj.put("pageIdx", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The signature is computed over the same head, condition and page objects that are turned
		// into the body string next.
		String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(headObj, conditionObj), pageObj));
		String jsonString = ApiRequests.addPage(ApiRequests.addCondition(headObj, conditionObj), pageObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
		// Both callbacks close the loading dialog, show a message and then release the lock, so a
		// failed save does not leave the period locked.
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				new TimedPopup(ClassToDetailsAct.this).showMessage(t.getMessage());
				//请求解锁接口
				requestLockState("get_roll_call_unlock", class_section);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}

				// A missing or non-JSON body makes the parse throw; this is only logged, no
				// message is shown, and the unlock still runs.
				String result = response.body();
				try {
					JSONObject root = new JSONObject(result);
					new TimedPopup(ClassToDetailsAct.this).showMessage(JsonUtil.optString(root,"msg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				//请求解锁接口
				requestLockState("get_roll_call_unlock", class_section);
			}
		});
	}

	/**
	 * 请求班级点到是否已点 是否可以操作---type : check-已点到  lock-提交前锁班级点到 unlock解锁班级点到
	 * @param type type
	 * @param class_section 节次
	 */
	private void requestLockState(final String type, String class_section) {
		// Sends one of three commands for the current class, period and date, and routes the reply
		// by type: get_roll_call_check posts 5 with the returned state, get_roll_call_lock posts 6
		// when code is "0" and otherwise posts 101, and get_roll_call_unlock only closes the
		// loading dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(ClassToDetailsAct.this, "加载中...");
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		JSONObject headObj = ApiRequests.buildCmdRequest(type);
		JSONObject conditionObj = ApiRequests.buildJsonPairs(
				"user_id", application.getUserInfo().getUserId(),
				"class_section", class_section,
				"attend_class_dt", selectedDate,
				"class_id", getIntent().getStringExtra("classid")
		);
		String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(headObj, conditionObj));
		String jsonString = ApiRequests.addCondition(headObj, conditionObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
		// A network failure posts 101 whatever the type, so the dialog closes and the error is
		// shown.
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
					String result = response.body();
					JSONObject root = new JSONObject(result);
					Message msg;
					switch (type) {
						case "get_roll_call_check":
							msg = new Message();
							msg.what = 5;
							msg.obj = JsonUtil.optString(root, "state");
							messageHandler.sendMessage(msg);
							break;
						// A refused lock ends the submit flow here with the server's message;
						// nothing was sent yet, so no unlock follows.
						case "get_roll_call_lock":
							//调用接口提交信息
							if (JsonUtil.optString(root, "code").equals("0")) {
								msg = new Message();
								msg.what = 6;
								messageHandler.sendMessage(msg);
							} else {
								msg = new Message();
								msg.what = 101;
								msg.obj = JsonUtil.optString(root, "msg");
								messageHandler.sendMessage(msg);
							}
							break;
						case "get_roll_call_unlock":
							//解锁完成,关闭加载框
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							break;
						default:
							break;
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
	 * Handles a tap on a student, using operationMode to choose the path.
	 */
	@SuppressLint("SetTextI18n")
	private void handleStudentOperation(int position) {
		if(operationMode == 1){
			//正常签到操作
			if(displayedStudents.get(position).getAttendance_state().equals("销假")){
				//不可操作
				new TimedPopup(ClassToDetailsAct.this).showMessage("当前状态不可修改");
			}else{
				//修改状态
				AttendanceDialog attendanceDialog = new AttendanceDialog(ClassToDetailsAct.this, displayedStudents.get(position),attendanceStates);
				attendanceDialog.show();
				attendanceDialog.setListener(value -> changeStudentState(position,value));
			}
		}else if(operationMode == 2){
			//迟到
			displayedStudents.get(position).setAttendance_state("迟到");
			// Fixed modes set the state on the grid entry and on the roster entry with the same
			// student_id, then save it locally, with no confirmation.
			for (int m = 0; m < allStudents.size(); m++) {
				if(displayedStudents.get(position).getStudent_id().equals(allStudents.get(m).getStudent_id())){
					allStudents.get(m).setAttendance_state("迟到");
					break;
				}
			}
			saveAttendance(displayedStudents.get(position),"迟到");
		}else if(operationMode == 3){
			//早退
			displayedStudents.get(position).setAttendance_state("早退");
			for (int m = 0; m < allStudents.size(); m++) {
				if(displayedStudents.get(position).getStudent_id().equals(allStudents.get(m).getStudent_id())){
					allStudents.get(m).setAttendance_state("早退");
					break;
				}
			}
			saveAttendance(displayedStudents.get(position),"早退");
		}else if(operationMode == 4){
			//旷课
			displayedStudents.get(position).setAttendance_state("旷课");
			for (int m = 0; m < allStudents.size(); m++) {
				if(displayedStudents.get(position).getStudent_id().equals(allStudents.get(m).getStudent_id())){
					allStudents.get(m).setAttendance_state("旷课");
					break;
				}
			}
			saveAttendance(displayedStudents.get(position),"旷课");
		}
		// Mode 1 skips this recount because changeStudentState does it later from the dialog
		// callback.
		if(operationMode != 1){
			for (int i = 0; i < attendanceStates.size(); i++) {
				attendanceStates.get(i).getStudentList().clear();
			}
			for (int j = 0; j < allStudents.size(); j++) {
				for (int k = 0; k < attendanceStates.size(); k++) {
					//更新状态数量
					if(allStudents.get(j).getAttendance_state().equals(attendanceStates.get(k).getAttendance_state())){
						attendanceStates.get(k).getStudentList().add(allStudents.get(j));
					}
				}
			}
			studentAdapter.notifyDataSetChanged();
			// The labels follow displayMode so the text matches the current panel layout.
			if(displayMode == 0){
				for (int j = 0; j < attendanceStates.size(); j++) {
					if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
						lateCountView.setText("迟\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("早退")){
						earlyLeaveCountView.setText("退\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
						skipCountView.setText("旷\n"+attendanceStates.get(j).getStudentList().size());
					}
				}
				int shujia = 0;
				for (int i = 0; i < allStudents.size(); i++) {
					if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
						shujia+=1;
					}
				}
				leaveCountView.setText("假\n"+shujia);
			}else{
				for (int j = 0; j < attendanceStates.size(); j++) {
					if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
						lateCountView.setText("迟到\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("早退")){
						earlyLeaveCountView.setText("早退\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
						skipCountView.setText("旷会\n"+attendanceStates.get(j).getStudentList().size());
					}
				}
				int shujia = 0;
				for (int i = 0; i < allStudents.size(); i++) {
					if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
						shujia+=1;
					}
				}
				leaveCountView.setText("请假\n"+shujia);
			}
		}
	}
	
	/**
	 * 获取班主任信息
	 */
	private void loadTeacherInfo() {
		// Fetches the teacher list for this class. The row flagged is_class_teacher "1" supplies
		// the name, mobile and id; if several rows are flagged, the last one wins. Success posts
		// 4, which opens the notice dialog.
		JSONObject headObj = ApiRequests.buildDyRequest("getData","teacher_class_list");
		JSONObject conditionObj = ApiRequests.buildJsonPairs(
				"school_year", application.getUserInfo().getCur_school_year(),
				"school_term", application.getUserInfo().getCur_school_term(),
				"class_id", getIntent().getStringExtra("classid")
		);
		String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(headObj, conditionObj));
		String jsonString = ApiRequests.addCondition(headObj, conditionObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				Message msg = new Message();
				msg.what = 101;
				msg.obj = "班主任信息获取失败!";
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String finalResult = response.body();
					JSONObject root = new JSONObject(finalResult);
					Message msg;
					// Any non-"0" code, network failure or parse error becomes the same fixed
					// failure message through 101.
					if (JsonUtil.optString(root, "code").equals("0")) {
						//列索引
						HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(finalResult);
						//数据
						String[][] data = ApiRequests.parseTable(columnIndexMap.size(), finalResult);
						if (data != null) {
							for (int i = 0; i < data.length; i++) {
								//查找班主任
								if(ApiRequests.getCell(columnIndexMap, data, i, "is_class_teacher").equals("1")){
									classTeacherName = ApiRequests.getCell(columnIndexMap, data, i, "teacher_name");
									classTeacherMobile = ApiRequests.getCell(columnIndexMap, data, i, "mobile_number");
									classTeacherId = ApiRequests.getCell(columnIndexMap, data, i, "teacher_id");
								}
							}
						}
						msg = new Message();
						msg.what = 4;
					} else {
						msg = new Message();
						msg.what = 101;
						msg.obj = "班主任信息获取失败!";
					}
					messageHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 101;
					msg.obj = "班主任信息获取失败!";
					messageHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * 获取节次
	 */
	private void loadPeriods() {
		// Loads the timetable periods and recomputes availablePeriods. It posts 0 on success, even
		// when no records came back, so the picker opens with whatever list remains.
		JSONObject headObj = ApiRequests.buildCmdRequest("get_courses_schedule");
		JSONObject conditionObj = ApiRequests.buildJsonPairs(
				"school_year", application.getUserInfo().getCur_school_year(),
				"school_term", application.getUserInfo().getCur_school_term(),
				"user_id", application.getUserInfo().getUserId(),
				"week_day", "0"
		);
		String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(headObj, conditionObj));
		String jsonString = ApiRequests.addCondition(headObj, conditionObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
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
					String finalResult = response.body();
					JSONObject root = new JSONObject(finalResult);
					Message msg;
					if (JsonUtil.optString(root, "code").equals("0")) {
						JSONObject ctime = JsonUtil.optJSONObject(root, "ctime");
						// When record_count is 0, allPeriods and availablePeriods keep their
						// earlier contents.
						int recordCount = JsonUtil.optInt(ctime, "record_count");
						if(recordCount > 0){
							JSONArray Cols = JsonUtil.optJSONArray(ctime, "Cols");
							HashMap<String, Integer> columnIndexMap = new HashMap<>();
							// Each Cols entry is an array whose element at index 3 is the column
							// name; the map goes from that name to the column's position in each
							// data row.
							for (int i = 0; i < Cols.length(); i++) {
								JSONArray col = (JSONArray) Cols.opt(i);
								columnIndexMap.put(col.optString(3), i);
							}
							JSONArray Data = JsonUtil.optJSONArray(ctime, "Data");
							allPeriods.clear();
							// Rows are read up to record_count, not up to Data's length. A missing
							// cs, name, bt or et column makes get return null, and unboxing it
							// throws; the outer catch reports this through 101.
							for (int i = 0; i < recordCount; i++) {
								JSONArray obj = (JSONArray) Data.opt(i);
								// Periods whose end time is 00:00:00 are left out of the list.
								if(!"00:00:00".equals(obj.optString(columnIndexMap.get("et")))){
									BJDDJieciBean bjddJieciBean = new BJDDJieciBean(
											obj.optString(columnIndexMap.get("cs")),
											obj.optString(columnIndexMap.get("name")),
											obj.optString(columnIndexMap.get("bt")),
											obj.optString(columnIndexMap.get("et"))
									);
									allPeriods.add(bjddJieciBean);
								}
							}
							//判断是否是今天
							if (selectedDate.equals(DateUtils.today())) {
								// The same today rule as onDateSelected (start earlier than now
								// plus 3 minutes), but the current period is not moved here.
								availablePeriods.clear();
								try {
									SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
									Date curDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
									for (int j = 0; j < allPeriods.size(); j++) {
										Date beginDate = simpleDateFormat.parse(allPeriods.get(j).getBegin_time());
										if (beginDate.getTime() < (curDate.getTime() + 3 * 60 * 1000)) {
											availablePeriods.add(allPeriods.get(j));
										}
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {
								availablePeriods.clear();
								availablePeriods.addAll(allPeriods);
							}
						}
						msg = new Message();
						msg.what = 0;
					} else {
						msg = new Message();
						msg.what = 101;
						msg.obj = JsonUtil.optString(root, "msg");
					}
					messageHandler.sendMessage(msg);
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
	 * First step of the startup chain, called from onCreate. It fills attendanceStates from the
	 * server and calls loadStudents only when at least one state came back. Every failure posts
	 * 102 and closes the screen.
	 */
	private void loadAttendanceStates() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "加载中...");
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		JSONObject headObj = ApiRequests.buildCmdRequest("get_roll_call_attendance_state");
		JSONObject conditionObj = new JSONObject();
		String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(headObj, conditionObj));
		String jsonString = ApiRequests.addCondition(headObj, conditionObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				Message msg = new Message();
				msg.what = 102;
				msg.obj = "请求接口错误:" + t.getMessage();
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Only HTTP 200 is parsed; any other status posts 102 with the status code in the
				// message.
				if (response.code() == 200) {
					try {
						String json = response.body();
						HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(json);
						String[][] data = ApiRequests.parseTable(columnIndexMap.size(), json);
						if (data != null) {
							for (int i = 0; i < data.length; i++) {
								PointState pointState = new PointState();
								pointState.setAttendance_state_code(ApiRequests.getCell(columnIndexMap, data, i, "attendance_state_code"));
								pointState.setAttendance_state(ApiRequests.getCell(columnIndexMap, data, i, "attendance_state"));
								pointState.setStudentList(new ArrayList<>());
								// New entries are appended without clearing first, so
								// attendanceStates relies on this method running once.
								attendanceStates.add(pointState);
							}
							if (attendanceStates.size() != 0) {
								loadStudents();
							} else {
								Message msg = new Message();
								msg.what = 102;
								msg.obj = "班级点到可操作状态为空!";
								messageHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 102;
							msg.obj = "班级点到可操作状态为空!";
							messageHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 102;
						msg.obj = "数据解析失败!";
						messageHandler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 102;
					msg.obj = "请求接口失败,错误码:" + response.code();
					messageHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Upserts one student's mark into the local table. The key is school, student, date and the
	 * displayed period name (not the period code), which is the same key handler case 3 reads
	 * back.
	 */
	public void saveAttendance(Student selected_student, String state){
		ContentValues values = new ContentValues();
		values.put("schoolId", application.getSchool().getSchool_id());
		values.put("student_id", selected_student.getStudent_id());
		values.put("date_time", selectedDate);
		values.put("jieci", periodView.getText().toString());
		values.put("state", state);
		String[] colums = new String[]{"schoolId", "student_id", "date_time", "jieci"};
		String[] clues = new String[]{application.getSchool().getSchool_id(),
				selected_student.getStudent_id(), this.selectedDate, periodView.getText().toString()};
		// The column names and values in colums and clues line up by index and form the match
		// condition for the upsert.
		DatabaseManager.getInstance(ClassToDetailsAct.this).upsertClassPoint(colums, clues, values);
	}

	//左右滑动切换模块
	public void collapsePanel(View view) {
		// Collapses the panel. A 100 ms slide to the right by one fifteenth of the screen plays,
		// and then fixed layout params are set.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth/15, 0, 0);
		translateAnimation.setDuration(100);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@SuppressLint("SetTextI18n")
			@Override
			public void onAnimationStart(Animation animation) {
				// The short labels are set as the animation starts, so the text changes before the
				// panel narrows.
				displayMode = 0;
				totalCountView.setText("总\n"+allStudents.size());
				for (int j = 0; j < attendanceStates.size(); j++) {
					if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
						lateCountView.setText("迟\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("早退")){
						earlyLeaveCountView.setText("退\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
						skipCountView.setText("旷\n"+attendanceStates.get(j).getStudentList().size());
					}
				}
				int shujia = 0;
				for (int i = 0; i < allStudents.size(); i++) {
					if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
						shujia+=1;
					}
				}
				leaveCountView.setText("假\n"+shujia);
				toggleButton.setImageResource(R.drawable.toleft);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Final collapsed geometry, the same as in onCreate: on a 1080 px screen the width
				// is 108 and the left margin 972.
				LayoutParams layoutParams = new LayoutParams(screenWidth/10, LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(screenWidth/10*9, 0, 0, 0);
				// Clearing the animation drops its translation, so the panel's final place comes
				// only from the new margin.
				slideLayout.clearAnimation();
				slideLayout.setLayoutParams(layoutParams);
			}
		});
		view.startAnimation(translateAnimation);
	}

	public void expandPanel(View view) {
		//左边距从屏宽的9/10过渡到5/6
		ValueAnimator allTranslateAnimation = ValueAnimator.ofInt(screenWidth/10*9,screenWidth/6*5);
		// Expands the panel. Each frame goes through updateSlideMargin, and the full labels are
		// applied only when the animation ends.
		allTranslateAnimation.setDuration(100);
		//属性更新监听器
		allTranslateAnimation.addUpdateListener(animation -> updateSlideMargin(animation));
		allTranslateAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@SuppressLint("SetTextI18n")
			@Override
			public void onAnimationEnd(Animator animation) {
				// displayMode changes at the end of the animation, so a mark made during the 100
				// ms still uses the short labels.
				displayMode = 1;
				totalCountView.setText("总人数\n"+allStudents.size());
				for (int j = 0; j < attendanceStates.size(); j++) {
					if(attendanceStates.get(j).getAttendance_state().equals("迟到")){
						lateCountView.setText("迟到\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("早退")){
						earlyLeaveCountView.setText("早退\n"+attendanceStates.get(j).getStudentList().size());
					}
					if(attendanceStates.get(j).getAttendance_state().equals("旷课")){
						skipCountView.setText("旷会\n"+attendanceStates.get(j).getStudentList().size());
					}
				}
				int shujia = 0;
				for (int i = 0; i < allStudents.size(); i++) {
					if(allStudents.get(i).getAttendance_state().equals("事假") || allStudents.get(i).getAttendance_state().equals("病假")){
						shujia+=1;
					}
				}
				leaveCountView.setText("请假\n"+shujia);
				toggleButton.setImageResource(R.drawable.toright);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		allTranslateAnimation.start();
	}

	@Override
	public Resources getResources() {
		Resources mResources = super.getResources();
		// Resets the configuration to defaults each time resources are fetched; setToDefaults sets
		// fontScale to 1, so the user's system font size does not scale this screen's text.
		Configuration mConfiguration = new Configuration();
		mConfiguration.setToDefaults();//设置默认
		mResources.updateConfiguration(mConfiguration,mResources.getDisplayMetrics());
		return mResources;
	}
	
	@SuppressLint("SetTextI18n")
	@Override
	public void onClick(View view) {
		// Routes every click on this screen; onCreate and initViews register this listener.
		switch (view.getId()) {
		case R.id.back: //返回
			finish();
			break;
		case R.id.majorLayout: //专业列表
			// The major dialog is created once with majorList; the selection listener is set again
			// on every open.
			if(classSelectDialog == null){
				classSelectDialog = new WheelPickerDialog(ClassToDetailsAct.this,majorList);
			}
			classSelectDialog.show();

			classSelectDialog.setSelectionListener(value -> onMajorSelected(value));
			break;
		case R.id.date: //选择日期
			// The picker range runs from a fixed early start up to the current minute, so no
			// future date can be picked.
			DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(
					ClassToDetailsAct.this, value -> onDateSelected(value), "1900-01-01 00:00", DateUtils.nowHourMinute());
			dateTimePickerDialog.setSecondsEnabled(false);
			dateTimePickerDialog.setCyclic(false);
			// Opens on the current date at midnight; only the date part is used by onDateSelected.
			dateTimePickerDialog.setSelectedDateTime(this.selectedDate+" 00:00");
			break;
		case R.id.jieci: //选择节次
			// When the list is empty the periods are fetched first, and handler case 0 opens the
			// picker once they arrive.
			if (availablePeriods.size() > 0) {
				PeriodPickerDialog periodPickerDialog = new PeriodPickerDialog(ClassToDetailsAct.this, availablePeriods);
				periodPickerDialog.show();
				periodPickerDialog.setOnDateSelected(period -> onPeriodSelected(period));
			}else{
				loadPeriods();
			}
			break;
		case R.id.morninglate://迟到
			// Each mode button selects its own mode and clears the highlight of the other two;
			// pressing the active button again changes nothing.
			if(operationMode != 2){
				operationMode = 2;
				lateModeView.setBackgroundResource(R.color.mode_selected);
				lateModeView.setTextColor(getResources().getColor(R.color.white));
				earlyModeView.setBackgroundResource(R.color.white);
				earlyModeView.setTextColor(getResources().getColor(R.color.title_color));
				skipModeView.setBackgroundResource(R.color.white);
				skipModeView.setTextColor(getResources().getColor(R.color.title_color));
			}
			break;
		case R.id.leaveearly://早退
			if(operationMode != 3){
				operationMode = 3;
				earlyModeView.setBackgroundResource(R.color.mode_selected);
				earlyModeView.setTextColor(getResources().getColor(R.color.white));
				lateModeView.setBackgroundResource(R.color.white);
				lateModeView.setTextColor(getResources().getColor(R.color.title_color));
				skipModeView.setBackgroundResource(R.color.white);
				skipModeView.setTextColor(getResources().getColor(R.color.title_color));
			}
			break;
		case R.id.bkSkip://旷课
			if(operationMode != 4){
				operationMode = 4;
				skipModeView.setBackgroundResource(R.color.mode_selected);
				skipModeView.setTextColor(getResources().getColor(R.color.white));
				lateModeView.setBackgroundResource(R.color.white);
				lateModeView.setTextColor(getResources().getColor(R.color.title_color));
				earlyModeView.setBackgroundResource(R.color.white);
				earlyModeView.setTextColor(getResources().getColor(R.color.title_color));
			}
			break;
		case R.id.normal://正常
			// "Rest normal": besides returning to mode 1, every shown student who is unmarked or
			// has an empty state becomes 正常 and is saved locally. Students hidden by the major
			// filter are not changed.
			if(operationMode != 1){
				operationMode = 1;
				lateModeView.setBackgroundResource(R.color.white);
				lateModeView.setTextColor(getResources().getColor(R.color.title_color));
				earlyModeView.setBackgroundResource(R.color.white);
				earlyModeView.setTextColor(getResources().getColor(R.color.title_color));
				skipModeView.setBackgroundResource(R.color.white);
				skipModeView.setTextColor(getResources().getColor(R.color.title_color));
			}
			//列表无状态的转为正常
			for (int i = 0; i < displayedStudents.size(); i++) {
				// Each changed student is added to the 正常 state's list directly instead of
				// rebuilding all lists; the count views are not refreshed here.
				if(TextUtils.isEmpty(displayedStudents.get(i).getAttendance_state()) ||
						displayedStudents.get(i).getAttendance_state().equals("未点名")){
					//更改状态为正常
					displayedStudents.get(i).setAttendance_state("正常");
					for (int j = 0; j < allStudents.size(); j++) {
						if(displayedStudents.get(i).getStudent_id().equals(allStudents.get(j).getStudent_id())){
							allStudents.get(j).setAttendance_state("正常");
							//添加到正常列表
							for (int k = 0; k < attendanceStates.size(); k++) {
								if(attendanceStates.get(k).getAttendance_state().equals("正常")){
									attendanceStates.get(k).getStudentList().add(allStudents.get(j));
									break;
								}
							}
							break;
						}
					}
					saveAttendance(displayedStudents.get(i),"正常");
				}
			}
			studentAdapter.notifyDataSetChanged();
			break;
		case R.id.check_ok://点到完成提交
			//查询是否有未点名的同学
			int remainCount = 0;
			// Only students in the grid are counted, so with a major filter active, unmarked
			// students of other majors do not block submission.
			for (int i = 0; i < displayedStudents.size(); i++) {
				if("未点名".equals(displayedStudents.get(i).getAttendance_state())){
					remainCount++;
				}
			}
			// With 3 unmarked students the popup reports 3 and asks for "rest normal" first;
			// nothing is sent.
			if(remainCount > 0){
				new TimedPopup(ClassToDetailsAct.this).showMessage("有"+remainCount+"位同学未点名,如果余下学生都正常，请点击[余下正常]，然后再[提交]");
			}else{
				// Starts the submit flow; the reply arrives as handler case 5.
				requestLockState("get_roll_call_check", classSection);
			}
			break;
		case R.id.tabMode0:
			// Each tab button does nothing if its tab is already active; otherwise it swaps the
			// three backgrounds and text colours and passes its mode string to the adapter.
			if(!currentTab.equals("0")){
				tabMode0.setBackgroundResource(R.drawable.db_tab_checked0);
				tabMode1.setBackgroundResource(R.drawable.db_tab_unchecked1);
				tabMode2.setBackgroundResource(R.drawable.db_tab_unchecked2);
				tabMode0.setTextColor(getResources().getColor(R.color.theme_color));
				tabMode1.setTextColor(getResources().getColor(R.color.white));
				tabMode2.setTextColor(getResources().getColor(R.color.white));
				currentTab = "0";
				studentAdapter.setMode("0");
			}
			break;
		case R.id.tabMode2:
			if(!currentTab.equals("2")){
				tabMode0.setBackgroundResource(R.drawable.db_tab_unchecked0);
				tabMode1.setBackgroundResource(R.drawable.db_tab_unchecked1);
				tabMode2.setBackgroundResource(R.drawable.db_tab_checked2);
				tabMode0.setTextColor(getResources().getColor(R.color.white));
				tabMode1.setTextColor(getResources().getColor(R.color.white));
				tabMode2.setTextColor(getResources().getColor(R.color.theme_color));
				currentTab = "2";
				studentAdapter.setMode("2");
			}
			break;
		case R.id.tabMode1:
			if(!currentTab.equals("1")){
				tabMode0.setBackgroundResource(R.drawable.db_tab_unchecked0);
				tabMode1.setBackgroundResource(R.drawable.db_tab_checked1);
				tabMode2.setBackgroundResource(R.drawable.db_tab_unchecked2);
				tabMode0.setTextColor(getResources().getColor(R.color.white));
				tabMode1.setTextColor(getResources().getColor(R.color.theme_color));
				tabMode2.setTextColor(getResources().getColor(R.color.white));
				currentTab = "1";
				studentAdapter.setMode("1");
			}
			break;
		case R.id.refresh://拉取班主任信息
			// The notice dialog opens from handler case 4 only after the class teacher has been
			// fetched.
			loadTeacherInfo();
			break;
		case R.id.toggleButton://切换班级点到视图
			// Collapsed panels expand and expanded panels collapse; translateState flips right
			// away, before the animation ends.
			if(translateState == 0){
				expandPanel(slideLayout);
				translateState = 1;
			}else{
				collapsePanel(slideLayout);
				translateState = 0;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		// The screen width must be known before the first layout params and before any panel
		// animation.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		setContentView(R.layout.activity_classtoday);
		// Both extras are read before initViews, because the date label and every later request
		// depend on them.
		selectedDate = getIntent().getStringExtra("select_date");
		classSection = getIntent().getStringExtra("class_section");

		slideLayout = findViewById(R.id.toggleTab);
		// Starts in the collapsed position that collapsePanel restores.
		LayoutParams layoutParams = new LayoutParams(screenWidth/10, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(screenWidth/10*9, 0, 0, 0);
		slideLayout.setLayoutParams(layoutParams);

		//画布中的统计框
		totalCountView = findViewById(R.id.total_number);
		lateCountView = findViewById(R.id.late_number);
		earlyLeaveCountView = findViewById(R.id.leaveearly_number);
		skipCountView = findViewById(R.id.skip_number);
		leaveCountView = findViewById(R.id.leave_number);
		//操作按钮刷新
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		toggleButton = findViewById(R.id.toggleButton);
		toggleButton.setOnClickListener(this);


		// Wires the remaining views and the grid adapter; it must run before any handler case
		// touches the adapter or the count views.
		initViews();
		
		// Starts the startup chain; the roster and the records follow only if states come back.
		loadAttendanceStates(); //获取可操作状态:请求教学班功能项接口 带出班级点到的可操作项
	}

	
	/**
	 * 拉取学生列表
	 */
	public void loadStudents() {
		// Clears the roster and loads the class's students, each starting in the unmarked state. A
		// finished response always posts 1, so the chain goes on to the records even if parsing
		// failed and the roster is empty; a network failure posts 101 and the chain stops.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "加载中...");
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		allStudents.clear();
		JSONObject headObj = ApiRequests.buildDyRequest("getData","student");
		JSONObject conditionObj = ApiRequests.buildJsonPairs(
				"school_year", application.getUserInfo().getCur_school_year(),
				"school_term", application.getUserInfo().getCur_school_term(),
				"class_id", getIntent().getStringExtra("classid")
		);
		String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(headObj, conditionObj));
		String jsonString = ApiRequests.addCondition(headObj, conditionObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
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
					String finalResult = response.body();
					//列索引
					HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(finalResult);
					//数据
					String[][] data = ApiRequests.parseTable(columnIndexMap.size(), finalResult);
					if (data != null) {
						for (int i = 0; i < data.length; i++) {
							Student student = new Student();
							// A missing gaokao_major column only leaves the major unset for that
							// student, while the other fields are still read.
							try {
								student.setGaokao_major(ApiRequests.getCell(columnIndexMap, data, i, "gaokao_major"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							student.setClass_name(ApiRequests.getCell(columnIndexMap, data, i, "class_name"));
							student.setSeat_no(ApiRequests.getCell(columnIndexMap, data, i, "seat_no"));
							student.setStudent_id(ApiRequests.getCell(columnIndexMap, data, i, "student_id"));
							student.setSchool_no(ApiRequests.getCell(columnIndexMap, data, i, "school_no"));
							student.setStudent_name(ApiRequests.getCell(columnIndexMap, data, i, "student_name"));
							student.setSex(ApiRequests.getCell(columnIndexMap, data, i, "sex"));
							student.setAttendance_state("未点名");
							if (student.getStudent_name().length() > 3) {
								hasLongName = true;
							}
							allStudents.add(student);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 拉取点到记录
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadRollCallRecords() {
		// Clears every state list and fetches the saved roll call for this class, period and date.
		// A "0" code with records posts 2, a "0" code with no records posts 3 so local marks are
		// used instead, and anything else posts 101.
		for (int i = 0; i < attendanceStates.size(); i++) {
			attendanceStates.get(i).getStudentList().clear();
		}
		// The date is formatted two ways, as midnight and as the parsed time, to build begin_time
		// and end_time.
		Date nowDate = DateUtils.parseDate(selectedDate);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endTime = formatter.format(nowDate);
		formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String beginTime = formatter.format(nowDate);
		
		JSONObject headObj = ApiRequests.buildCmdRequest("get_roll_call");
		JSONObject conditionObj = ApiRequests.buildJsonPairs(
				"begin_time", beginTime,
				"end_time", endTime,
				"class_id", getIntent().getStringExtra("classid"),
				"begin_time", selectedDate,
				"end_time", selectedDate,
				"class_section",classSection,
				"user_id",application.getUserInfo().getUserId()
		);
		String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(headObj, conditionObj));
		String jsonString = ApiRequests.addCondition(headObj, conditionObj).toString();
		String dt = ApiRequests.currentDateTime();

		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
				jsonString,
				dt,
				sign
		);
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				Message msg = new Message();
				msg.what = 101;
				msg.obj = t.getMessage();
				messageHandler.sendMessage(msg);
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String finalResult = response.body();
					JSONObject root = new JSONObject(finalResult);
					if (JsonUtil.optString(root, "code").equals("0")) {
						Message msg;
						JSONObject results = JsonUtil.optJSONObject(root, "results");
						// record_count is read from results; 0 leads to the local fallback in case
						// 3.
						if(JsonUtil.optInt(results,"record_count") > 0){
							//列索引
							HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(finalResult);
							//数据
							String[][] data = ApiRequests.parseTable(columnIndexMap.size(), finalResult);
							if (data != null) {
								// The teacher name and record time are taken from the first row
								// only, and case 2 shows them for the whole roll call.
								checkTeacherName = ApiRequests.getCell(columnIndexMap, data, 0, "teacher_name");
								checkTime = ApiRequests.getCell(columnIndexMap, data, 0, "record_time");
								// Records are matched to the roster by student_id. A matched
								// student takes the record's state and teacher and joins the state
								// entry with the same label; records for students not in the
								// roster are ignored.
								for (int i = 0; i < data.length; i++) {
									for (int j = 0; j < allStudents.size(); j++) {
										if(ApiRequests.getCell(columnIndexMap, data, i, "student_id").equals(allStudents.get(j).getStudent_id())){
											allStudents.get(j).setAttendance_state(ApiRequests.getCell(columnIndexMap, data, i, "attendance_state"));
											allStudents.get(j).setTeacher_name(ApiRequests.getCell(columnIndexMap, data, i, "teacher_name"));
											for (int k = 0; k < attendanceStates.size(); k++) {
												//更新状态数量
												if(attendanceStates.get(k).getAttendance_state().equals(ApiRequests.getCell(columnIndexMap, data, i, "attendance_state"))){
													attendanceStates.get(k).getStudentList().add(allStudents.get(j));
												}
											}
										}
									}
								}
							}
							msg = new Message();
							msg.what = 2;
						}else{
							msg = new Message();
							msg.what = 3;
						}
						messageHandler.sendMessage(msg);
					} else {
						// On an error code the loading dialog is closed here as well as in case
						// 101; the second close is skipped because the dialog is no longer
						// showing.
						Message msg = new Message();
						msg.what = 101;
						msg.obj = JsonUtil.optString(root, "msg");
						messageHandler.sendMessage(msg);
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 101;
					msg.obj = e.getMessage();
					messageHandler.sendMessage(msg);
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				}
			}
		});
	}
}
