/*
 * Holds grades, with their classes and teachers, in one shared instance. Three asynchronous signed
 * POST requests fill it, and each reports to a caller-supplied Handler by message code. Class and
 * teacher rows are attached to a grade whose grade_id matches the row's grade_no, so getGradeData
 * must finish (code 103) before the other two are useful; unmatched rows are dropped. Results are
 * only appended, so repeating a call duplicates entries. Code 104 follows classes, 105 follows
 * teachers, and 101 reports a failure with its message in obj.
 */
package xzd.xiaozhida.com.bean;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;

/*
 * 全部的数据
 */
public class AllDataBean {
	/**
	 * Created lazily by getInstance; the callbacks below write into whatever instance this holds.
	 */
	public static AllDataBean instance = null;
	/**
	 * Each grade added here gets its own empty class and teacher lists, which the other two
	 * requests fill.
	 */
	public List<Grade> mGradeList = new ArrayList<>();
	public List<Classes> mClassList=new ArrayList<>();
	public static List<EquipmentAddress> equipmentAddressList=new ArrayList<>();


	public static AllDataBean getInstance() {
		if (instance == null) {
			instance = new AllDataBean();
		}
		return instance;
	}

	/**
	 * 获取年级数据
	 */
	public void getGradeData(final Handler handler) {
		// 提交JSON数据
		JSONObject cmdInfo = ApiRequests.buildDyRequest("getData", "grade");
		JSONObject condition = new JSONObject();
		// The signature is built from the same command plus condition JSON that becomes the body;
		// body, time string and signature go to postSigned together.
		String signString = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdInfo, condition));

		JSONObject jsonRequest = ApiRequests.addCondition(cmdInfo, condition);
		String requestBody = jsonRequest.toString();
		String dtime = ApiRequests.currentDateTime();
		ScalarApiClient.getInstance().getApi().postSigned(requestBody, dtime, signString).enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				String resultStr;
				try {
					resultStr = response.body();
					HashMap<String, Integer> fldcols = ApiRequests.parseColumnIndexMap(resultStr);

					// The number of named columns is passed as the column count for splitting the
					// table; cells are then looked up by column name.
					String[][] tableData = ApiRequests.parseTable(fldcols.size(), resultStr);
					// A null table leaves the list unchanged but still sends 103.
					if (tableData != null) {
						for (int i = 0; i < tableData.length; i++) {
							Grade grade=new Grade();
							grade.setGrade_id(ApiRequests.getCell(fldcols, tableData, i, "grade_id"));
							grade.setGrade_name(ApiRequests.getCell(fldcols, tableData, i, "grade_name"));
							grade.setmTheClass(new ArrayList<Classes>());
							grade.setmTeacherList(new ArrayList<Teacher>());
							// Appends without clearing, so a second call adds every grade again.
							AllDataBean.getInstance().mGradeList.add(grade);
						}
					}
				} catch (Exception e) {
					// A parse error is only printed; 103 is still sent, so the handler cannot tell
					// it from success.
					e.printStackTrace();
				}
				Message mm = new Message();
				mm.what = 103;
				handler.sendMessage(mm);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// 请求失败的逻辑
				t.printStackTrace();
				Message mm = new Message();
				mm.what = 101;
				// On a network failure, 101 carries the throwable's message for the handler to
				// show.
				mm.obj = t.getMessage();
				handler.sendMessage(mm);
			}
		});
	}

	/**
	 * 获取班级数据
	 */
	public void getClassData(MyApplication myApplication, final Handler handler) {
		// 提交JSON数据
		JSONObject cmdInfo = ApiRequests.buildCmdRequest("get_user_class");
		// The condition carries the current school year, term and user id.
		JSONObject condition = ApiRequests.buildJsonPairs("school_year", myApplication.getUserOrRedirect().getCur_school_year(),
				"school_term", myApplication.getUserOrRedirect().getCur_school_term(), "user_id", myApplication.getUserOrRedirect().getUserId());
		String signString = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdInfo, condition));

		JSONObject jsonRequest = ApiRequests.addCondition(cmdInfo, condition);
		String requestBody = jsonRequest.toString();
		String dtime = ApiRequests.currentDateTime();
		ScalarApiClient.getInstance().getApi().postSigned(requestBody, dtime, signString).enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				String resultStr;
				try {
					resultStr = response.body();
					HashMap<String, Integer> fldcols = ApiRequests.parseColumnIndexMap(resultStr);

					String[][] tableData = ApiRequests.parseTable(fldcols.size(), resultStr);
					if (tableData != null) {

						for (int i = 0; i < tableData.length; i++) {
							Classes classes =new Classes();
							String class_grade_id = ApiRequests.getCell(fldcols, tableData, i, "grade_id");
							String class_name = ApiRequests.getCell(fldcols, tableData, i, "class_name");
							String class_no = ApiRequests.getCell(fldcols, tableData, i, "class_no");
							String class_id = ApiRequests.getCell(fldcols, tableData, i, "class_id");
							String grade_no = ApiRequests.getCell(fldcols, tableData, i, "grade_no");
							String show_tag = ApiRequests.getCell(fldcols, tableData, i, "show_tag");

							classes.setGrade_id(class_grade_id);
							classes.setClass_name(class_name);
							classes.setClass_no(class_no);
							classes.setClass_id(class_id);
							classes.setGrade_no(grade_no);
							classes.setShow_tag(show_tag);
							// Each class starts with status "0" and unselected.
							classes.setStatus("0");
							classes.setSelect(false);
							// The class is added to every grade whose grade_id equals the class's
							// grade_no; with no match it is kept nowhere.
							for (int j=0;j<AllDataBean.getInstance().mGradeList.size();j++){
								if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(classes.getGrade_no())){
									AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(classes);
								}
							}
						}
					}

				} catch (Exception e) {
					// As with grades, a parse error is printed and 104 is still sent.
					e.printStackTrace();
				}
				Message mm = new Message();
				mm.what = 104;
				handler.sendMessage(mm);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// 请求失败的逻辑
				t.printStackTrace();
				Message mm = new Message();
				mm.what = 101;
				mm.obj = t.getMessage();
				handler.sendMessage(mm);
			}
		});
	}

	/**
	 * 获取老师数据
	 */
	public void getTeacherData(MyApplication myApplication, final Handler handler, final String select_date, final String select_jieci) {
		// 提交JSON数据
		JSONObject cmdInfo = ApiRequests.buildCmdRequest("get_courses_schedule_teacher");
		JSONObject condition = ApiRequests.buildJsonPairs("school_year", myApplication.getUserOrRedirect().getCur_school_year(),
				"school_term", myApplication.getUserOrRedirect().getCur_school_term(), "stat_date", select_date);
		// class_section is added only for a non-empty section; otherwise the request covers all
		// sections of the date.
		if (!select_jieci.isEmpty()) {
			try {
				condition.put("class_section",select_jieci);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		String signString = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdInfo, condition));

		JSONObject jsonRequest = ApiRequests.addCondition(cmdInfo, condition);
		String requestBody = jsonRequest.toString();
		String dtime = ApiRequests.currentDateTime();
		ScalarApiClient.getInstance().getApi().postSigned(requestBody, dtime, signString).enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				String resultStr;
				try {
					resultStr = response.body();
					// This reply is read as a JSON object with a "results" array, not the column
					// table used by the other two requests.
					JSONObject jsonObj = new JSONObject(resultStr);
					JSONArray jsonArray = JsonUtil.optJSONArray(jsonObj, "results");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject theObject = jsonArray.getJSONObject(i);
						Teacher teacher=new Teacher();
						teacher.setTeacher_id(JsonUtil.optString(theObject, "teacher_id"));
						teacher.setTeacher_name(JsonUtil.optString(theObject, "teacher_name"));
						teacher.setGrade_no(JsonUtil.optString(theObject, "grade_no"));
						for (int j=0;j<AllDataBean.getInstance().mGradeList.size();j++){
							// On a match the grade also records the date and section of this
							// request, overwritten for each matching teacher.
							if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(teacher.getGrade_no())){
								AllDataBean.getInstance().mGradeList.get(j).getmTeacherList().add(teacher);
								AllDataBean.getInstance().mGradeList.get(j).setSelect_date(select_date);
								AllDataBean.getInstance().mGradeList.get(j).setSelect_jieci(select_jieci);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message err = new Message();
					err.what = 101;
					err.obj = e.getMessage();
					handler.sendMessage(err);
					return;
				}
				// 105 is sent only when the teacher list parsed; a parse error sends 101 instead.
				Message mm = new Message();
				mm.what = 105;
				handler.sendMessage(mm);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// 请求失败的逻辑
				t.printStackTrace();
				Message mm = new Message();
				mm.what = 101;
				mm.obj = t.getMessage();
				handler.sendMessage(mm);
			}
		});
	}
}
