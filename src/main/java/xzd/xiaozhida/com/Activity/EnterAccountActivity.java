/*
 * Takes an account name, asks the server which schools it belongs to, and sends the user to the
 * next screen. Tapping the query button shows a loading dialog and sends a signed get_school_list
 * request tagged with flag 1. The reply comes back through onApiSuccess or onApiFailure, and both
 * ignore any other flag. onApiSuccess turns the column/row JSON into the schoolData grid and a
 * name-to-position map, then builds School objects through getValue. It keeps only user types "2"
 * and "0": one school opens login, several open the school picker, and none shows a toast.
 */
package xzd.xiaozhida.com.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.LoadingDialog;
import app.util.ApiClient;
import app.util.ApiRequests;
import app.util.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.School;

public class EnterAccountActivity extends BaseActivity implements
		View.OnClickListener, ApiClient.ResultCallback {
	EditText accountInput;
	Button queryButton;
	LoadingDialog loadingDialog;
	String account = "";//查询学校所用账号
	/**
	 * Each row is one record and each column follows the server's Cols order. It stays null until
	 * a reply with code "0" is parsed, and an empty record set makes it a zero-length array.
	 */
	public String[][] schoolData;
	List<School> schools = new ArrayList<School>();
	/**
	 * Maps each column name, taken from entry 3 of its Cols descriptor, to that column's position
	 * in a data row.
	 */
	private HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();
	

	@Override
	public void onApiFailure(int flag, String msg) {
		// Flag 1 is the value onClick sends with the school list request, and the dialog is closed
		// before the toast.
		if (flag == 1) {
			loadingDialog.dismiss();
			// 400, 404 and 500 each get a fixed message naming that code; any other msg is
			// appended to the network error text.
			Toast.makeText(
					EnterAccountActivity.this,
					"400".equals(msg) ? "错误码:400\n请求无响应!"
							: "404".equals(msg) ? "错误码:404\n请求无响应!"
									: "500".equals(msg) ? "错误码:500\n请求无响应!"
											: "网络异常," + msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onApiSuccess(int flag, String msg) {
		if (flag == 1) {
			try {
				JSONObject obj = new JSONObject(msg);
				// A code other than "0" skips parsing, so schoolData keeps its earlier value (null
				// on a first query) and the no-data toast follows.
				if (obj.getString("code").equals("0")) {
					JSONObject result = obj.getJSONObject("results");
					int count = result.getInt("record_count");
					if (count != 0) {
						JSONArray data = result.getJSONArray("Data");
						JSONArray cols = result.getJSONArray("Cols");
						for (int i = 0; i < cols.length(); i++) {
							// Each column descriptor is a JSON array whose fourth entry is the
							// name; a descriptor at position 1 ending in "school_name" maps
							// school_name to 1.
							JSONArray col = (JSONArray) cols.opt(i);
							columnIndexes.put(col.optString(3), i);
						}
						// The grid is count rows wide by one cell per distinct column name; a
						// repeated name keeps only its last position.
						schoolData = (String[][]) Array.newInstance(
								String.class, count, columnIndexes.size());
						
						for (int i = 0; i < count; i++) {
							JSONArray d = (JSONArray) data.opt(i);
							for (int j = 0; j < columnIndexes.size(); j++) {
								// optString gives "" for a missing cell, so a short row fills with
								// empty strings instead of throwing.
								schoolData[i][j] = d.optString(j);
							}
						}
					} else {
						schoolData = new String[0][];
					}

				}

			} catch (Exception e) {
				// A parse error is reported, but the code below still runs on whatever schoolData
				// holds.
				Toast.makeText(EnterAccountActivity.this, "数据解析异常!",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			if (schoolData != null) {
				for (int i = 0; i < schoolData.length; i++) {
					School s = new School();
					s.setSchool_id(getValue(i, "school_id"));
					s.setSchool_name(getValue(i, "school_name"));
					s.setUser_type_id(getValue(i,"user_type_id"));
					s.setSchool_type(getValue(i, "school_type"));
					s.setWelcom_logo(getValue(i, "welcom_logo"));
					s.setAbout_logo(getValue(i, "about_logo"));
					s.setCopy_right(getValue(i, "copy_right"));
					s.setAbout_content(getValue(i, "about_content"));
					if (s.getUser_type_id().equals("2")||s.getUser_type_id().equals("0")) {
						schools.add(s);
					}
				}
				if (schools.size() != 0) {
					if (schools.size() == 1) {
						// The single school is stored both in the application object and in prefs
						// (as its toString form) before LoginAct starts.
						PrefsHelper.put("isFirst", true);
						Intent in = new Intent(EnterAccountActivity.this,
								LoginAct.class);
						// 取出单个学校保存的单例
						application.setSchool(schools.get(0));
						PrefsHelper.put("school", schools.get(0).toString());
						startActivity(in);
					} else {
						Intent intent = new Intent(EnterAccountActivity.this,
								SeletSchoolActivity.class);
						intent.putExtra("user", accountInput.getText()
								.toString());
						// putExtra needs a Serializable; the ArrayList behind schools is one.
						intent.putExtra("school", (Serializable) schools);
						intent.putExtra("type", "0");
						startActivity(intent);
					}
					// Finishing here means back does not return to account entry once the user has
					// been routed.
					finish();
				} else {
					Toast.makeText(EnterAccountActivity.this, "当前用户暂无学校数据",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(EnterAccountActivity.this, "当前用户暂无学校数据",
						Toast.LENGTH_LONG).show();
			}
			// Reached on every flag-1 path, including parse errors and empty results.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_account:
			account = accountInput.getText().toString();
			// True only for an empty string.
			if (account.length() == 0 && account.equals("")) {
				Toast.makeText(EnterAccountActivity.this, "请输入账号",
						Toast.LENGTH_LONG).show();
			} else {
				loadingDialog = new LoadingDialog(EnterAccountActivity.this,
						"加载中...");
				loadingDialog.show();
				JSONObject model = ApiRequests.buildCmdRequest("get_school_list");
				JSONObject params = ApiRequests.addCondition(model, ApiRequests.buildJsonPairs(
						"USERNAME", account));
				ApiClient.requestAsync("get_school_list", 1, EnterAccountActivity.this,
						ApiRequests.buildSignedBodyWithTime(params));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_account);
		findViews();
		setTitleText("账号输入");
		backLayout.setVisibility(View.INVISIBLE);
	}

	public void findViews() {
		accountInput = (EditText) findViewById(R.id.et_enter_account);
		queryButton = (Button) findViewById(R.id.btn_enter_account);
		queryButton.setOnClickListener(this);
	}
	
	/**
	 * An unknown name makes get return null, and unboxing it into int throws; the exception is
	 * caught, so unknown columns give -1.
	 */
	public int getColumnIndex(String column) {
		int index = -1;
		try {
			index = columnIndexes.get(column);
		} catch (Exception e) {

		}
		return index;
	}

	public String getValue(int line, String column) {
		return getCell(line, getColumnIndex(column));
	}

	/**
	 * A column of -1 yields null for that field; line must be a valid row of schoolData.
	 */
	public String getCell(int line, int column) {
		if (column == -1)
			return null;
		return schoolData[line][column];
	}
}
