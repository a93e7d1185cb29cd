/*
 * Shows, for one date and one class period, the roll-call state of every class or the roll-call
 * data grouped by teacher, in two expandable lists that the tabs swap between. In class mode,
 * onResume first loads the day's period schedule; that sets selectedDate and the period lists,
 * then posts message 0 to the handler. From there the handler, the network callbacks and
 * AllDataBean, which is given the same handler, hand control on by posting message codes. Each
 * step reads and writes the grade list held in the AllDataBean singleton. Date picks, period picks
 * and tab switches trigger a reload only when the date or period has changed.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassPoint;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.adapter.ClassExpandableAdapter;
import app.adapter.RollCallTeacherGradeAdapter;
import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.Classes;

/*
 * 按班级或按老师查看点名情况
 */
public class NewClassPointAct extends BaseAct implements View.OnClickListener {
	
	/**
	 * Rebuilt from scratch each time message 1 arrives, so it always wraps the current date,
	 * period name and period code.
	 */
	ClassExpandableAdapter classAdapter;
	private ExpandableListView classList;
	LinearLayout backLayout;
	RollCallTeacherGradeAdapter teacherAdapter;
	// 按班级查看、按老师查看
	TextView tabClass,tabTeacher;
	LoadingDialog loadingDialog;
	/**
	 * 布局
	 */
	private TextView dateText, periodText;// 日历、当前节次
	private ExpandableListView teacherList;
	/**
	 * Written at the start of loadRollCallStatus; the class tab compares against them to skip a
	 * reload when nothing changed.
	 */
	String lastDate,lastPeriodCode; // 切换班级和老师查看时判断是否需要重新加载数据
	/**
	 * Holds only periods whose end time is non-empty and not "00:00:00".
	 */
	List<BJDDJieciBean> allPeriods = new ArrayList<BJDDJieciBean>();     // 本日所有节次
	List<BJDDJieciBean> currentPeriods = new ArrayList<BJDDJieciBean>(); // 当前选择日期的截止当前时间的节次（如果选择的日期为今天）或者所有节次
	/**
	 * Compared with equals everywhere, so any value other than "0" behaves as teacher mode.
	 */
	String viewMode = "0"; // "0":按班级查看 "1":按老师查看
	String selectedDate = ""; // 日期
	String periodCode = "";// 节次编码
	/**
	 * Network callbacks and AllDataBean never touch views directly; they post Messages here so
	 * that all UI updates run on this handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		@SuppressLint("SetTextI18n")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
				/*   子线程更新UI*/
					try {
						// Takes the last entry of currentPeriods as the default period; when the
						// list is empty, get(-1) throws and the catch block shows the failure
						// toast.
						dateText.setText(DateUtils.formatChineseMonthDay(selectedDate) + "/");
						periodText.setText(currentPeriods.get(currentPeriods.size() - 1).getName());//获取上课时间最大的点名状态
						periodCode = currentPeriods.get(currentPeriods.size() - 1).getCode();
						// Cleared before getGradeData so that the list is refilled rather than
						// appended to; later messages to this handler continue the chain.
						AllDataBean.getInstance().mGradeList.clear();
						AllDataBean.getInstance().getGradeData(handler);

					} catch (Exception e) {
						e.printStackTrace();

						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						Toast.makeText(NewClassPointAct.this, "节次获取失败!",
								Toast.LENGTH_LONG).show();
					}

					break;
				case 1:
					// The adapter receives both the displayed period name and its code, so
					// periodText and periodCode must agree when this runs.
					classAdapter = new ClassExpandableAdapter(NewClassPointAct.this,
							AllDataBean.getInstance().mGradeList, selectedDate, periodText.getText().toString(), periodCode); // 班级信息
					classList.setAdapter(classAdapter);
					// 展开所有group
					for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
						if (AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size() > 0) {
							classList.expandGroup(i);
						}
					}

					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case 101:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// msg.obj carries the text to show, either a server "msg" field or an
					// exception message, which may be null.
					String s = (String) msg.obj;
					Toast.makeText(NewClassPointAct.this, s, Toast.LENGTH_LONG)
							.show();
					break;
				case 103:
					// Class data is fetched with the same handler, so its result continues the
					// message chain here.
					AllDataBean.getInstance().getClassData(application, handler);
					break;
				case 104:
					// Without a period code there is nothing to query, so the roll-call request is
					// skipped.
					if (!TextUtils.isEmpty(periodCode)) {
						loadRollCallStatus();
					}
					break;

				case 105:
					// Mirrors case 1 but groups by each grade's teacher list instead of its
					// classes.
					teacherAdapter = new RollCallTeacherGradeAdapter(NewClassPointAct.this,
							AllDataBean.getInstance().mGradeList,selectedDate,
							periodText.getText().toString(),periodCode);
					teacherList.setAdapter(teacherAdapter);
					// 展开所有group
					for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
						if (AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().size() > 0) {
							teacherList.expandGroup(i);
						}
					}

					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
			}
		}

	};

	// 学生签到状态
	private void loadRollCallStatus() {
		// Recorded before the request is sent, so a failed request still counts as loaded for the
		// tab-switch check.
		lastDate = selectedDate;
		lastPeriodCode = periodCode;
		JSONObject cmd = ApiRequests.buildCmdRequest("get_roll_call_class");
		// The query is the current period code plus selectedDate; both must already be set.
		JSONObject conditions = ApiRequests.buildJsonPairs(
				"class_section", periodCode,
				"attend_class_dt", selectedDate
		);

		String body = ApiRequests.buildSignedBody(
				ApiRequests.addCondition(cmd, conditions)
		);

		// postSigned receives the request JSON as a string, the current date-time and the signed
		// body.
		ScalarApiClient.getInstance().getApi()
				.postSigned(
						ApiRequests.addCondition(cmd, conditions).toString(),
						ApiRequests.currentDateTime(),
						body
				)
				.enqueue(new Callback<String>() {
					@Override
					public void onFailure(retrofit2.Call<String> call, Throwable t) {
						t.printStackTrace();

						Message msg = new Message();
						msg.what = 101;
						msg.obj = t.getMessage();
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(retrofit2.Call<String> call, Response<String> response) {
						try {
							String respBody = response.body();
							HashMap<String, Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(respBody);
							String[][] dataArray = ApiRequests.parseTable(columnIndexMap.size(), respBody);

							// If no table is parsed, statuses stay as they were, and message 1 is
							// still sent below.
							if (dataArray != null) {

								// Every class is reset to "0" first, so a class absent from the
								// response shows "0" rather than a stale status.
								for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
									for (int j = 0; j < AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size(); j++) {
										((Classes) AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j)).setStatus("0");
									}
								}

								// Rows are matched to classes by class_id across all grades; when
								// two rows share a class_id, the later row's state wins.
								for (int i = 0; i < dataArray.length; i++) {
									for (int j = 0; j < AllDataBean.getInstance().mGradeList.size(); j++) {
										for (int k = 0; k < AllDataBean.getInstance().mGradeList.get(j).getmTheClass().size(); k++) {
											if (
													ApiRequests.getCell(columnIndexMap, dataArray, i, "class_id")
															.equals(((Classes) AllDataBean.getInstance().mGradeList.get(j).getmTheClass().get(k)).getClass_id())
											) {
												((Classes) AllDataBean.getInstance().mGradeList.get(j).getmTheClass().get(k)).setStatus(ApiRequests.getCell(columnIndexMap, dataArray, i, "state"));
											}
										}
									}
								}
							}

							// Sent whether or not any rows matched, so the list is redrawn and the
							// loading dialog dismissed.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();

							Message msg = new Message();
							msg.what = 101;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
						}
					}
				});
	}

	// 由后台中的节次维护功能得到当前选择日期的截止当前时间的节次（如果选择的日期为今天）或者所有节次
	private void loadSchedule() {
		JSONObject cmd = ApiRequests.buildCmdRequest("get_courses_schedule");
		// The condition sends the current school year, term and user, with week_day fixed at "0".
		JSONObject conditions = ApiRequests.buildJsonPairs(
				"school_year", application.getUserInfo().getCur_school_year(),
				"school_term", application.getUserInfo().getCur_school_term(),
				"user_id", application.getUserInfo().getUserId(),
				"week_day", "0"
		);

		String body = ApiRequests.buildSignedBody(
				ApiRequests.addCondition(cmd, conditions)
		);

		ScalarApiClient.getInstance().getApi()
				.postSigned(
						ApiRequests.addCondition(cmd, conditions).toString(),
						ApiRequests.currentDateTime(),
						body
				)
				.enqueue(new Callback<String>() {
					@Override
					public void onFailure(retrofit2.Call<String> call, Throwable t) {
						t.printStackTrace();

						Message msg = new Message();
						msg.what = 101;
						msg.obj = t.getMessage();
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(retrofit2.Call<String> call, Response<String> response) {
						try {
							Message msg;

							String respBody = response.body();
							JSONObject json = new JSONObject(respBody);
							// Code "0" means success; any other code routes the server's "msg"
							// text to the error toast.
							if (JsonUtil.optString(json, "code").equals("0")) {
								JSONObject objCtime = JsonUtil.optJSONObject(json, "ctime");
								// The server's date replaces selectedDate, so the first load
								// always shows the server's current day.
								selectedDate = JsonUtil.optString(json, "nowdate");// 获取当前日期

								allPeriods.clear();
								int rowCount = JsonUtil.optInt(objCtime, "record_count");
								if (rowCount > 0) {
									JSONArray cols = JsonUtil.optJSONArray(objCtime, "Cols");

									// 根据列名获取列位置（索引）
									HashMap<String, Integer> index = new HashMap<>();
									for (int i = 0; i < cols.length(); i++) {
										JSONArray col = (JSONArray) cols.opt(i);
										index.put(col.optString(3), i);
									}

									JSONArray rows = JsonUtil.optJSONArray(objCtime, "Data");
									SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
									// Formatting and re-parsing with a time-only pattern drops the
									// date part, so both now and each parsed begin time fall on
									// the same epoch day and compare as times of day.
									Date tempDate = df.parse(df.format(new Date()));
									for (int i = 0; i < rowCount; i++) {
										JSONArray row = (JSONArray) rows.opt(i);
										// Rows with an empty or "00:00:00" end time are left out
										// of both period lists.
										if (!"00:00:00".equals(row.optString(index.get("et")))
												&& !TextUtils.isEmpty(row.optString(index.get("et")))) {
											BJDDJieciBean classTime = new BJDDJieciBean(
													row.optString(index.get("cs")), // code
													row.optString(index.get("name")), // name
													row.optString(index.get("bt")), // 开始时间
													row.optString(index.get("et"))  // 结束时间
											);
											allPeriods.add(classTime);

											// 已开始或三分钟内开始的节次
											if (df.parse(row.optString(index.get("bt"))).getTime() < tempDate.getTime() + 3 * 60 * 1000) {
												currentPeriods.add(classTime);
											}
										}
									}
								}

								// Posted even when record_count is 0; case 0 then finds no periods
								// and shows the failure toast.
								msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
							} else {
								msg = new Message();
								msg.what = 101;
								msg.obj = JsonUtil.optString(json, "msg");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();

							Message msg = new Message();
							msg.what = 101;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
						}
					}
				});
	}

	private void initViews() {
		backLayout =  findViewById(R.id.back);
		backLayout.setOnClickListener(this);
		tabClass =  findViewById(R.id.tab_class);
		tabClass.setOnClickListener(this);
		tabTeacher =  findViewById(R.id.tab_teacher);
		tabTeacher.setOnClickListener(this);

		dateText = findViewById(R.id.dt);
		dateText.setOnClickListener(this);
		periodText = findViewById(R.id.jieci);
		periodText.setOnClickListener(this);

		classList = findViewById(R.id.mlist);
		teacherList = findViewById(R.id.mlist2);
	}

	// 选择日期后回调
	private void onDateSelected(String s) {
		if (!DateUtils.formatDateFromMinute(s).equals(selectedDate)) {
			selectedDate = DateUtils.formatDateFromMinute(s);
			dateText.setText(DateUtils.formatChineseMonthDay(selectedDate) + "/");

			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, "加载中...");
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			// For today, currentPeriods is rebuilt with the same three-minute rule used in
			// loadSchedule.
			if (selectedDate.equals(DateUtils.today())) { // 选择今天
				currentPeriods.clear();
				try {
					SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
					Date tempDate;
					tempDate = df.parse(df.format(new Date()));

					for (int i = 0; i < allPeriods.size(); i++) {
						if (df.parse(allPeriods.get(i).getBegin_time()).getTime() < tempDate.getTime() + 3 * 60 * 1000) {
							currentPeriods.add(allPeriods.get(i));
						}
					}
					// The chosen period is kept if it is still in the list; otherwise the latest
					// listed period becomes the default.
					if (currentPeriods.size() > 0) {
						boolean result = true;
						for (int i = 0; i < currentPeriods.size(); i++) {
							if (periodCode.equals(currentPeriods.get(i).getCode())) {
								result = false;
								break;
							}
						}
						if (result) {
							periodText.setText(currentPeriods.get(currentPeriods.size() - 1).getName());
							periodCode = currentPeriods.get(currentPeriods.size() - 1).getCode();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// Past and future dates offer every period, and periodCode is left unchanged.
				currentPeriods.clear();
				currentPeriods.addAll(allPeriods);
			}

			// Class mode reloads statuses directly; teacher mode clears the cached teacher lists
			// first so that the new date's data replaces them.
			if (viewMode.equals("0")) {
				loadRollCallStatus();
			} else {
				for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
					AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().clear();
				}
				AllDataBean.getInstance().getTeacherData(application, handler, selectedDate, periodCode);
			}
		}
	}

	// 选择节次后回调
	private void onPeriodSelected(String s) {
		periodText.setText(s);

		String code = "";
		// Maps the picked name back to a code; if two periods share a name, the last match wins.
		for (int i = 0; i < currentPeriods.size(); i++) {
			if (currentPeriods.get(i).getName().equals(periodText.getText().toString())) {
				code = currentPeriods.get(i).getCode();
			}
		}
		// Nothing reloads when the same period is picked again or the name matches no period.
		if (!periodCode.equals(code) && !TextUtils.isEmpty(code)) {
			periodCode = code;

			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, "加载中...");
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			if (viewMode.equals("0")) {
				loadRollCallStatus();
			} else {
				for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
					AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().clear();
				}
				AllDataBean.getInstance().getTeacherData(application, handler, selectedDate, periodCode);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newclasspoint);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tab_class:
				if (!viewMode.equals("0")) {
					viewMode = "0";
					tabClass.setBackgroundResource(R.drawable.full_leftblue);
					tabClass.setTextColor(getResources().getColor(R.color.white));
					tabTeacher.setBackgroundResource(R.drawable.full_rightwhite);
					tabTeacher.setTextColor(getResources().getColor(R.color.font));
					classList.setVisibility(View.VISIBLE);
					teacherList.setVisibility(View.GONE);

					// Returning to the class tab reloads only if the date or period moved since
					// the last roll-call request.
					if (!selectedDate.equals(lastDate) || !periodCode.equals(lastPeriodCode)) {
						if (!TextUtils.isEmpty(periodCode)) {
							if (loadingDialog == null) {
								loadingDialog = new LoadingDialog(this, "加载中...");
							}
							if (!loadingDialog.isShowing()) {
								loadingDialog.show();
							}
							loadRollCallStatus();
						}
					}
				}
				break;
			case R.id.tab_teacher:
				if (!viewMode.equals("1")) {
					viewMode = "1";
					tabTeacher.setBackgroundResource(R.drawable.full_rightblue);
					tabTeacher.setTextColor(getResources().getColor(R.color.white));
					tabClass.setBackgroundResource(R.drawable.full_leftwhite);
					tabClass.setTextColor(getResources().getColor(R.color.font));
					classList.setVisibility(View.GONE);
					teacherList.setVisibility(View.VISIBLE);

					// 已有当前日期和节次的老师数据时不再重新加载
					boolean hasTeacherData = false;
					for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
						if (AllDataBean.getInstance().mGradeList.get(i).getSelect_date().equals(selectedDate)
								&& AllDataBean.getInstance().mGradeList.get(i).getSelect_jieci().equals(periodCode)) {
							if (AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().size() > 0) {
								hasTeacherData = true;
								break;
							}
						} else {
							AllDataBean.getInstance().mGradeList.get(i).getmTeacherList().clear();
						}
					}

					if (!hasTeacherData) {
						if (loadingDialog == null) {
							loadingDialog = new LoadingDialog(this, "加载中...");
						}
						if (!loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						AllDataBean.getInstance().getTeacherData(application, handler, selectedDate, periodCode);
					}
				}
				break;
			case R.id.dt:
				// The date picker spans 1900-01-01 00:00 to now, hides the time and opens at
				// selectedDate.
				DateTimePickerDialog dtpd = new DateTimePickerDialog(this, this::onDateSelected, "1900-01-01 00:00", DateUtils.nowHourMinute());
				dtpd.setLoopScroll(false);
				dtpd.setTimeVisible(false);
				dtpd.show(selectedDate + " 00:00");
				break;
			case R.id.jieci:
				// The picker offers only currentPeriods, so for today it shows no period that
				// starts more than three minutes ahead.
				PeriodPickerDialog dialog = new PeriodPickerDialog(this, currentPeriods);
				dialog.show();
				dialog.setOnDateSelected(this::onPeriodSelected);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only class mode loads on resume; teacher data is fetched when its tab is chosen.
		if (viewMode.equals("0")) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this, "加载中...");
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			// An empty currentPeriods means the schedule was never loaded successfully, so the
			// whole chain restarts from loadSchedule.
			if (currentPeriods.size() == 0) {
				loadSchedule();
			} else {
				// Otherwise periodCode is re-derived from the displayed period name before the
				// statuses are refreshed.
				for (int i = 0; i < currentPeriods.size(); i++) {
					if (currentPeriods.get(i).getName().equals(periodText.getText().toString())) {
						periodCode = currentPeriods.get(i).getCode();
					}
				}
				if (!TextUtils.isEmpty(periodCode)) {
					loadRollCallStatus();
				}
			}
		}
	}
}
