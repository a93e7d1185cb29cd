/*
 * Hosts open-class pages as tabs. Each page is a child activity started through a
 * LocalActivityManager, and its window decor view becomes one page of a ViewPager. At creation, a
 * signed request asks whether the user has a particular function; the answer is mapped to
 * taskFlag, and the handler then builds two pages, or three when taskFlag is "1", with matching
 * tab buttons. The tab texts switch pages and restyle themselves. A scan button opens a QR
 * scanner, and onActivityResult sends its result to the class details for this school or to a web
 * view otherwise.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.PermissionSettingsDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.WebViewAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.MyViewPager;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;

import app.adapter.ViewListPagerAdapter;

public class OpenClassEvaluationAndTeachingAct extends StatusBarActivity implements View.OnClickListener{

	private TextView firstTabText;
	private TextView secondTabText;
	private TextView thirdTabText;
	private MyViewPager viewPager;
	private LocalActivityManager activityManager;
	/**
	 * Holds the decor views of the started child activities in tab order. Its size (2 or 3 after
	 * loading) decides which tab styling method a click uses.
	 */
	private List<View> pageViews = new ArrayList<View>();
	MyApplication app;
	private void initViews() {
		firstTabText =findViewById(R.id.text1);
		firstTabText.setOnClickListener(this);
		secondTabText =findViewById(R.id.text2);
		secondTabText.setOnClickListener(this);
		thirdTabText =findViewById(R.id.text3);
		thirdTabText.setOnClickListener(this);
		TextView scanText = findViewById(R.id.saoyisao);
		scanText.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.back_btn)).setOnClickListener(this);
		viewPager =findViewById(R.id.vPager);

	}
	
	/**
	 * "1" means the function query found records and adds the third page. "0" means none were
	 * found. "-1" means a failed request, a non-zero code or a parse error. Any other digits-only
	 * body is stored as its number.
	 */
	String taskFlag = "0";

	/**
	 * 0-加载标签页;1-加载标签页并提示错误信息；
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://加载标签页
				// Pages 0 and 1 are always added, so the size is 2 or 3 here. The else-if covers
				// the two-page case, where the third tab is hidden.
				pageViews.add(startTabActivity(0, new Intent(OpenClassEvaluationAndTeachingAct.this, OpenClassAct.class)));
				pageViews.add(startTabActivity(1, new Intent(OpenClassEvaluationAndTeachingAct.this, MyOpenClassAct.class)));
				if(taskFlag.equals("1")){//任務入口
					pageViews.add(startTabActivity(2, new Intent(OpenClassEvaluationAndTeachingAct.this, TaskOpenClassAct.class)));
				}
				if(pageViews.size()==3){//显示导航
					secondTabText.setVisibility(View.VISIBLE);
					thirdTabText.setVisibility(View.VISIBLE);
					selectThreeTabs(0);
				}else if (pageViews.size()==2){
					thirdTabText.setVisibility(View.GONE);
					secondTabText.setVisibility(View.VISIBLE);
					selectTwoTabs(0);
				}
				// The adapter is set after all pages exist, and the pager is moved to page 0 to
				// match the styling chosen just above.
				viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
				viewPager.setCurrentItem(0);
				break;
			//获取任务标识失败
			case 1:
				// Reached only from onFailure, which sets taskFlag to "-1" first, so this branch
				// always builds two pages before showing the failure text.
				pageViews.add(startTabActivity(0, new Intent(OpenClassEvaluationAndTeachingAct.this, OpenClassAct.class)));
				pageViews.add(startTabActivity(1, new Intent(OpenClassEvaluationAndTeachingAct.this, MyOpenClassAct.class)));
				if(taskFlag.equals("1")){//任務入口
					pageViews.add(startTabActivity(2, new Intent(OpenClassEvaluationAndTeachingAct.this, TaskOpenClassAct.class)));
				}
				if(pageViews.size()==3){//显示导航
					secondTabText.setVisibility(View.VISIBLE);
					thirdTabText.setVisibility(View.VISIBLE);
					selectThreeTabs(0);
				}else if (pageViews.size()==2){
					thirdTabText.setVisibility(View.GONE);
					secondTabText.setVisibility(View.VISIBLE);
					selectTwoTabs(0);
				}
				viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
				viewPager.setCurrentItem(0);
				String s = (String) msg.obj;
				Toast.makeText(OpenClassEvaluationAndTeachingAct.this,s,Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取到任务标识
	 */
	private void loadTaskPermission() {
		// These column names are passed as row data for the get_user_function query.
		List<String> conlist = new ArrayList<>();
		conlist.add("function_type_id");
		conlist.add("user_id");
		JSONObject objJ = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
		// The condition is the user's name as user_id plus a fixed function_id. The response's
		// records count decides taskFlag.
		JSONObject dataJ = ApiRequests.buildJsonPairs("user_id", app.getUserOrRedirect().getUserName(), "function_id", "18000150");
		String times= ApiRequests.currentDateTime();
		// The signed body and the JSON argument are built from the same inputs and the same
		// timestamp.
		String posts = ApiRequests.buildSignedBodyAt(times, ApiRequests.attachRowData(ApiRequests.addCondition(objJ,dataJ),conlist));
		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(objJ,dataJ),conlist).toString(), times, posts);
		call.enqueue(new retrofit2.Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				taskFlag = "-1";
				Message message = new Message();
				message.what = 1;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				String result = response.body();
				try {
					// A body of only digits is taken as the flag itself, e.g. "1" gives taskFlag
					// "1". Otherwise a non-empty body is read as JSON: code 0 with records 3 gives
					// "1", and records 0 gives "0".
					if (TextUtils.isDigitsOnly(result)) {
						taskFlag = "" +Integer.parseInt(result);
					}else if(!result.equals("")){
						JSONObject object = new JSONObject(result);
						if(object.getInt("code")==0){
							if(object.getInt("records")==0){
								taskFlag = "0";
							}else{
								if(object.getInt("records")>0){
									taskFlag = "1";
								}else{
									taskFlag = "0";
								}
							}
						}else{
							taskFlag = "-1";
						}
					}
				}catch (Exception ex){
					// Any parse failure falls back to "-1", which still loads the two basic pages.
					ex.printStackTrace();
					taskFlag = "-1";
				}

				// Message 0 is sent on every response, whatever value taskFlag ended with.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_class_evaluation_and_teaching_layout);
		initViews();
		app = (MyApplication) getApplicationContext();
		// 使用子activity
		activityManager = new LocalActivityManager(this, true);
		// Single mode keeps at most one child resumed. dispatchCreate must run before
		// loadTaskPermission, so children can be started when the handler builds the pages.
		activityManager.dispatchCreate(savedInstanceState);
		loadTaskPermission();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the child activities, passing whether this activity is finishing.
		activityManager.dispatchDestroy(isFinishing());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saoyisao:
			// Request code 306 is the one onActivityResult checks for the scan result.
			if (PermissionUtils.hasCameraPermission()) {
				Intent intent = new Intent(OpenClassEvaluationAndTeachingAct.this,CaptureActivity.class);//开启二维码扫描界面
				intent.putExtra("name", "公开课");
				startActivityForResult(intent,306);
			} else {
				//权限设置提示框
				PermissionSettingsDialog permissionDialog = new PermissionSettingsDialog(this, "提示", "没相机权限，请到应用程序权限管理开启权限", "去设置", "取消");
				permissionDialog.show();
				// The first button opens the app's permission settings; the second only closes the
				// dialog.
				permissionDialog.setFirstListener(this::openAppSettings);
				permissionDialog.setSecondListener(() -> {
					permissionDialog.dismiss();
				});
			}
			break;
		case R.id.text1://第一个标签页
			// The handler picks the two-tab or three-tab styling by how many pages were built.
			if(pageViews.size()==3){
				selectThreeTabs(0);
			}else if(pageViews.size()==2){
				taskFlag.equals("1");
				selectTwoTabs(0);
			}else if(pageViews.size()==1){
				firstTabText.setBackgroundResource(R.drawable.button_bg_single);
				firstTabText.setTextColor(getResources().getColor(R.color.text_color));
			}
			break;
		case R.id.text2://第二个标签页
			if(pageViews.size()==3){
				selectThreeTabs(1);
			}else if(pageViews.size()==2){
				taskFlag.equals("1");
				selectTwoTabs(1);
			}
			break;
		case R.id.text3://第三个标签页
			// The third tab is made visible only when three pages exist.
			selectThreeTabs(2);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}


	//打开应用程序权限界面
	private void openAppSettings(){
		PermissionUtils.openAppSettings(this);
	}

	/**
	 * 三个tab导航被点击的时候，选择标签页
	 */
	public void selectThreeTabs(int position) {
		// The chosen tab gets the highlighted background and text_color, and the others get their
		// plain background and white text. Any other position only moves the pager.
		switch (position) {
		case 0:
			firstTabText.setBackgroundResource(R.drawable.button_bg_left_on);
			secondTabText.setBackgroundResource(R.drawable.button_bg_middle_off);
			thirdTabText.setBackgroundResource(R.drawable.button_bg_right_off);
			firstTabText.setTextColor(getResources().getColor(R.color.text_color));
			secondTabText.setTextColor(getResources().getColor(R.color.white));
			thirdTabText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			firstTabText.setBackgroundResource(R.drawable.button_bg_left);
			secondTabText.setBackgroundResource(R.drawable.button_bg_middle);
			thirdTabText.setBackgroundResource(R.drawable.button_bg_right_off);
			firstTabText.setTextColor(getResources().getColor(R.color.white));
			secondTabText.setTextColor(getResources().getColor(R.color.text_color));
			thirdTabText.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			firstTabText.setBackgroundResource(R.drawable.button_bg_left);
			secondTabText.setBackgroundResource(R.drawable.button_bg_middle_off);
			thirdTabText.setBackgroundResource(R.drawable.button_bg_right);
			firstTabText.setTextColor(getResources().getColor(R.color.white));
			secondTabText.setTextColor(getResources().getColor(R.color.white));
			thirdTabText.setTextColor(getResources().getColor(R.color.text_color));
			break;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 两个tab导航被点击的时候，选择标签页
	 */
	public void selectTwoTabs(int position) {
		switch (position) {
			case 0:
				firstTabText.setBackgroundResource(R.drawable.button_bg_left_on);
				secondTabText.setBackgroundResource(R.drawable.button_bg_right_off);
				firstTabText.setTextColor(getResources().getColor(R.color.text_color));
				secondTabText.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1:
				firstTabText.setBackgroundResource(R.drawable.button_bg_left);
				secondTabText.setBackgroundResource(R.drawable.button_bg_right);
				firstTabText.setTextColor(getResources().getColor(R.color.white));
				secondTabText.setTextColor(getResources().getColor(R.color.text_color));
				break;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * The tab index is both the intent extra "id" and the manager key, so each child is registered
	 * under "0", "1" or "2".
	 */
	public View startTabActivity(int id, Intent intent) {
		intent.putExtra("id", id);
		return activityManager.startActivity("" + id, intent).getDecorView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataInt) {
		super.onActivityResult(requestCode, resultCode, dataInt);
		// The scanned text arrives in "contents". Values are read after the last "flag=", "code="
		// and "school_id=", up to the next "&". flag expects a following "&", while code and
		// school_id may be the last parameter. Example: "...flag=openClass&code=A1&school_id=9"
		// gives flag "openClass", code "A1", school "9".
		if (requestCode == 306 && dataInt != null) {
			String resultString = dataInt.getStringExtra("contents");
			if(resultString.contains("flag=")) {
				String flag = resultString.split("flag=")[resultString.split("flag=").length-1].substring(0, resultString.split("flag=")[resultString.split("flag=").length-1].indexOf("&"));
				if (flag.equals("openClass")){
					String codeTail = resultString.split("code=")[resultString.split("code=").length-1];
					final String code = codeTail.contains("&") ? codeTail.substring(0, codeTail.indexOf("&")) : codeTail;
					String school;
					if(resultString.split("school_id=")[resultString.split("school_id=").length-1].contains("&")){
						school = resultString.split("school_id=")[resultString.split("school_id=").length-1].substring(0, resultString.split("school_id=")[resultString.split("school_id=").length-1].indexOf("&"));
					}else{
						school = resultString.split("school_id=")[resultString.split("school_id=").length-1];
					}
					// For the same school, opens the details screen by code with act "3". For
					// another school, hands the full scanned text, with a fixed suffix, to the web
					// view. Either way, this screen then closes.
					if(school.equals(app.getSchoolOrRedirect().getSchool_id())){//本校
						Intent intent=new Intent(OpenClassEvaluationAndTeachingAct.this,OpenClassDetailsAct.class);
						intent.putExtra("codes",code);
						intent.putExtra("act","3");
						startActivity(intent);
					}else{
						Intent intent=new Intent(OpenClassEvaluationAndTeachingAct.this, WebViewAct.class);
						intent.putExtra("urltype", "3");
						intent.putExtra("appurl", resultString+"@school_name@teacher_name");
						intent.putExtra("appmodulename", "");
						startActivity(intent);
					}
					finish();
				}else{
					// A flag other than openClass, or no flag at all, only shows the invalid-code
					// toast.
					Toast.makeText(OpenClassEvaluationAndTeachingAct.this, "无效的二维码!", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(OpenClassEvaluationAndTeachingAct.this, "无效的二维码!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
