/*
 * Lists the SMS send status of each student for one class and exam, using the AddClass, Classes
 * and Course extras passed in. onCreate shows a loading dialog, wires the views, starts
 * loadSmsStatus and then builds the list in initList. The network callback refills the shared
 * smsList and posts message codes to handler, which redraws the list and dismisses the dialog and
 * refresh spinner. Pull-to-refresh and the query button both call loadSmsStatus again. Tapping a
 * row opens MsgAct with that row's record.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.ScoreSmsAdapter;

import app.dialog.LoadingDialog;

import app.http.ScalarApiClient;

import app.util.ApiRequests;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.ChengjiBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;

//成绩登记、查询---短信查询结果     （由ScoreJumpAct传入参数）
public class SMSSeeAct extends BaseActivity {
	//列表对象
	SwipeToLoadLayout refreshLayout;
	//列表
	ListView listView;
	//数据集合
	List<ChengjiBean> smsList = new ArrayList<>();


	//适配器
	private ScoreSmsAdapter adapter ;
	//查询
	TextView queryButton;
	//加载等待框
	private LoadingDialog loadingDialog;
	TextView examNameView;
	//传递过来的类对象    addClass
	AddClass addClass;
	//传递过来的类对象   banji
	Classes classInfo;
	//传递过来的Course对象 course
	Course course;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_act2);


		// Registered with application here and removed in onDestroy, so the two calls stay paired.
		application.addActivity(this);

		addClass= (AddClass)getIntent().getSerializableExtra("addClass");
		classInfo= (Classes)getIntent().getSerializableExtra("banji");
		course=(Course) getIntent().getSerializableExtra("course");


		loadingDialog = new LoadingDialog(this, "数据加载中...");
		// Message 1, sent after a successful response, dismisses this dialog. Message 2 also
		// dismisses it when showing an error toast.
		loadingDialog.show();

		initViews();

		// Started before initList creates adapter and refreshLayout. That order works because the
		// response callback runs on the main thread only after onCreate returns, and handler then
		// dereferences both objects.
		loadSmsStatus();


		initList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.removeActivity(this);
	}
	/**
	 * Message codes: 1 means the list is refreshed (notify, exam name, dismiss dialog, stop
	 * refreshing); 2 toasts msg.obj, dismisses the dialog and stops refreshing; 3 toasts msg.obj.
	 * This handler is also handed to ScoreSmsAdapter.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("SetTextI18n")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					// addClass must be non-null here; the exam name is refreshed on every
					// successful load.
					examNameView.setText("考试名称:"+addClass.getStu_exam_name());
					if (loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					refreshLayout.setRefreshing(false);
					break;
				case 2:
					Toast.makeText(SMSSeeAct.this, (String) msg.obj+"", Toast.LENGTH_SHORT).show();
					if (loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					refreshLayout.setRefreshing(false);
					break;
				case 3:
					Toast.makeText(SMSSeeAct.this, (String) msg.obj+"", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};


	//获取短信状态
	private void loadSmsStatus() {
		JSONObject json = ApiRequests.buildCmdRequest("get_send_stu_score_sms_status");
		// The query is keyed only by class id and exam id; course is not sent in this request.
		JSONObject jsonObject = ApiRequests.buildJsonPairs("class_id", classInfo.getClass_id(),
				"stu_exam_id", addClass.getStu_exam_id());

		String keyValue = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, jsonObject));
		ScalarApiClient.getInstance().getApi()
				.postSigned(ApiRequests.addCondition(json, jsonObject).toString(), ApiRequests.currentDateTime(), keyValue)
		.enqueue(new retrofit2.Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String responseBody = response.body();

					JSONObject json = new JSONObject(responseBody);
					Message message;
					//0代表正常访问
					if (json.getString("code").equals("0")){
						// The list is cleared only on code "0", so an error response leaves the
						// previous rows on screen.
						smsList.clear();
						//判断数据
						if (Integer.parseInt(json.getString("data_count"))>0){
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i<jsonArray.length(); i++){
								// Each row needs all six keys. A missing key throws JSONException,
								// leaves the rows added so far in smsList and sends message 2.
								JSONObject temp = (JSONObject) jsonArray.get(i);
								ChengjiBean chengjiBean = new ChengjiBean();
								chengjiBean.setId(temp.getString("id"));
								chengjiBean.setStatus(temp.getString("status"));
								chengjiBean.setStudent_id(temp.getString("student_id"));
								chengjiBean.setStudent_name(temp.getString("student_name"));
								chengjiBean.setSms_content(temp.getString("sms_content"));
								chengjiBean.setGrade_student_id(temp.getString("grade_student_id"));
								smsList.add(chengjiBean);
							}
						}else {
							// With a count of 0, message 2 is sent and then message 1 below, so
							// the toast appears and the list is redrawn empty.
							message = new Message();
							message.what = 2;
							message.obj = "暂无短信发送数据!";
							handler.sendMessage(message);
						}
						// Message 1 is sent both after rows were loaded and after an empty count.
						message = new Message();
						message.what = 1;
						handler.sendMessage(message);

					}else {
						message = new Message();
						message.what = 2;
						message.obj = json.getString("msg");
						handler.sendMessage(message);
					}

				}catch (Exception e){
					e.printStackTrace();
					// Parse errors are reported like server errors: they toast the message and
					// stop the dialog and spinner.
					Message message = new Message();
					message.what = 2;
					message.obj = e.getMessage();
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t)  {
				t.printStackTrace();
				Message message = new Message();
				message.what = 2;
				message.obj = t.getMessage();
				handler.sendMessage(message);
			}
		});
	}
	//列表--初始化
	private void initList() {
		refreshLayout =  findViewById(R.id.swipe_refresh_layout13);//刷新
		listView = (ListView) findViewById(R.id.listview13);//列表

		// Needs classInfo, addClass and course all present; this is the only place course is used.
		adapter = new ScoreSmsAdapter(SMSSeeAct.this, smsList,classInfo.getClass_id(), addClass.getStu_exam_id(),course.getCourse_id(),handler);

		listView.setAdapter(adapter);
		//刷新
		refreshLayout.setOnRefreshListener(this::refreshData);
		//点击条目
		listView.setOnItemClickListener((parent, view, position, id) -> openDetail(parent, view, position,id));
	}
	//刷新
	private void refreshData() {
		// Rows vanish from the data at once, and the adapter is notified right away.
		smsList.clear();
		adapter.notifyDataSetChanged();
		// No loading dialog is shown on a pull refresh, and messages 1 and 2 stop the refresh
		// spinner.
		loadSmsStatus();
	}
	//点击条目
	private void openDetail(AdapterView<?> parent, View view, int position,long id) {
		//跳转至短信预览
		Intent intent = new Intent(this, MsgAct.class);
		// position indexes smsList directly. MsgAct reads this record because type is "0".
		intent.putExtra("list",smsList.get(position));
		intent.putExtra("type", "0");
		startActivity(intent);
	}

	//控件初始化
	private void initViews() {
		queryButton = (TextView) findViewById(R.id.filterButton3);//查询
		queryButton.setOnClickListener(view -> startQuery(view));
        //开始查询时间、结束查询时间
		getIntent().getStringExtra("begin_date");
		getIntent().getStringExtra("end_date");

		examNameView = (TextView) findViewById(R.id.sms_stu_exam_name);//考试名称
		setTitleText("短信发送结果查询");
	}
	//查询
	private void startQuery(View view) {

		// A fresh dialog is stored in the field, so the handler's dismiss acts on this one.
		loadingDialog = new LoadingDialog(this, "数据加载中...");
		loadingDialog.show();
		loadSmsStatus();



	}

	









}
