/*
 * Runs a screen for writing a campus notice and posting it to the chosen people and departments.
 * The sender label, title, and content fields are filled in by hand. The recipients come from an
 * address book screen and arrive back through a local "SUBMIT" broadcast, which rebuilds the grid
 * of chosen targets. While the screen opens, a background request works out whether the school has
 * SMS enabled and caches the answer per school, and that answer decides whether the SMS box may
 * stay ticked. Confirm checks the input, joins the recipient ids into one comma list, and sends a
 * signed request; on success it broadcasts a refresh and closes.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.adapter.LabeledItemAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.contacts.SchoolInfo;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.AddressBookTool.AddressBookAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;

public class CampusNotificationLaunchAct extends BaseActivity implements View.OnClickListener{
	private EditText edtTitle;
	private TextView tvSender;
    private EditText et_content;
    private TextView tv_delete;
    private CheckBox replyCheckBox;
    private CheckBox cbSms;
    private TextView tv_select;
    private TextView lengthWarning;		//内容超长提示
	/**
	 * The chosen departments and persons; selectReceiver replaces both lists wholesale, and they
	 * are handed back to the address book so it can show the current choice.
	 */
	List<ClassItem> departments = new ArrayList<>();
	List<ContactPerson> persons = new ArrayList<>();
	LocalBroadcastManager localBroadcastManager;
	LabeledItemAdapter targetAdapter;
	/**
	 * Rows shown in the grid, rebuilt from scratch on each broadcast: all departments first, then
	 * all persons.
	 */
	List<SchoolInfo> selectedTargets = new ArrayList<>();
	BroadcastReceiver selectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			persons.clear();
			persons.addAll((List<ContactPerson>)intent.getSerializableExtra("select"));
			departments.clear();
			departments.addAll((List<ClassItem>) intent.getSerializableExtra("selectDepart"));
			selectedTargets.clear();
			for(int i=0;i<departments.size();i++){
				SchoolInfo info = new SchoolInfo();
				// A name of "1" tags a department row; id carries the display title and code
				// carries the department id.
				info.setName("1");
				info.setId(departments.get(i).getTitle());
				info.setCode(departments.get(i).getId());
				selectedTargets.add(info);
			}
			for(int i=0;i<persons.size();i++){
				SchoolInfo info = new SchoolInfo();
				// A name of "0" tags a person row; here code carries the person's email rather
				// than an id.
				info.setName("0");
				info.setId(persons.get(i).getName());
				info.setCode(persons.get(i).getEmail());
				selectedTargets.add(info);
			}
			targetAdapter.notifyDataSetChanged();
			// The select button reads "choose" while nothing is picked and "reset" once anything
			// is picked.
			if(persons.size()<=0&&departments.size()<=0){
				tv_select.setText("选择对象");
			}else{
				tv_select.setText("对象重置");
			}
		}
	};
	/**
	 * Starts at "0" and is overwritten from the cache and then by the network reply; onSmsToggled
	 * reads it on every tick of the SMS box.
	 */
	String isSms = "0";		//学校短信开通状态(0-未获取 1-获取失败 2-未开通 3-已开通)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_campus_notification_test);
		setTitleText("发起通知");
		// The status check only touches isSms and preferences, so it can start before the views
		// exist.
		checkSmsStatus();
		initViews();
		// Must come after initViews, because it resizes et_content, which is only looked up there.
		adjustContentHeight();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.SUBMIT");
		// Registered here and unregistered in onDestroy, so selections only arrive while this
		// screen exists.
		localBroadcastManager.registerReceiver(selectReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		localBroadcastManager.unregisterReceiver(selectReceiver);
		super.onDestroy();
	}

	private void initViews(){
		edtTitle = findViewById(R.id.title);
		tvSender = findViewById(R.id.tv_sender);
		tvSender.setText(application.getUserInfo().getName());
		TextView tv_notifier = findViewById(R.id.tv_changenotifier);
		tv_notifier.setOnClickListener(this);
		et_content = findViewById(R.id.et_content);
		tv_delete = findViewById(R.id.tv_delete);
		replyCheckBox = findViewById(R.id.checkbox_2);
		cbSms = findViewById(R.id.checkbox_3);
		cbSms.setOnCheckedChangeListener((v, c) -> onSmsToggled(v, c));
		tv_select = findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
		MyGridView gridView = findViewById(R.id.gv_items);
		targetAdapter = new LabeledItemAdapter(this,selectedTargets);
		gridView.setAdapter(targetAdapter);
		Button tv_confirm = findViewById(R.id.tv_confirm);
		lengthWarning = findViewById(R.id.num);
		et_content.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			@SuppressLint("SetTextI18n")
			@Override
			public void afterTextChanged(Editable s) {
				// The field always starts with a fixed eight-character prefix; any edit that cuts
				// into it leaves fewer than eight characters and resets the field to the bare
				// prefix. The setText call re-enters this watcher, but the second pass sees
				// exactly the prefix and changes nothing.
				if(et_content.getText().toString().length()<8){
					et_content.setText("内容:     ");			//设置初始化提示
					et_content.setSelection(et_content.getText().toString().length());
				}
				// The delete hint is visible only while the field holds nothing but the prefix.
				if(et_content.getText().toString().equals("内容:     ")){
					tv_delete.setVisibility(View.VISIBLE);
				}else{
					tv_delete.setVisibility(View.GONE);
				}
				// Covers text whose length is eight or more that still lost its leading prefix,
				// for example by replacing a selection.
				if(!et_content.getText().toString().startsWith("内容:     ")){
					//前缀被删除时重新补上
					et_content.setText("内容:     "+et_content.getText().toString());
				}
				// Subtracts seven from the full length, prefix included: a total of 118 gives 111
				// and shows the warning, while 117 gives 110 and hides it.
				if((et_content.getText().toString().length()-7)>110){
					lengthWarning.setVisibility(View.VISIBLE);
				}else{
					lengthWarning.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{

			}
		});
	}

	@TargetApi(Build.VERSION_CODES.KITKAT )
	private void checkSmsStatus() {
		// The cache key is tied to the school id, so each school keeps its own answer; with no
		// cached value it reads "0".
		isSms = PrefsHelper.get("isOpenSms"+application.getSchool().getSchool_id(),"0").toString();
		// A cached "2" or "3" is final and skips the request, while "0" or "1" asks the server
		// again, so an earlier failure is retried on the next visit.
		if(!isSms.equals("0")&&!isSms.equals("1")){
			return;
		}
		final JSONObject obj = ApiRequests.buildCmdRequest("check_school_sms_work");
		JSONObject condition = ApiRequests.buildJsonPairs("center_school_id",
				application.getSchool().getSchool_id(),
				"center_school_name",
				application.getSchool().getSchool_name());
		// The value built from the combined request is sent as the third argument of postSigned,
		// next to the body text and the current date-time.
		String time = ApiRequests.buildSignedBody(ApiRequests.addCondition(obj,condition));
		ScalarApiClient.getInstance().getApi().postSigned(
				ApiRequests.addCondition(obj,condition).toString(),
				ApiRequests.currentDateTime(),
				time).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				// A network failure is stored as "1", so the SMS box refuses to stay ticked until
				// the screen is opened again.
				isSms = "1";
				PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),isSms);
			}


			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String responseText = response.body();
					JSONObject object = new JSONObject(responseText);
					// A code of "0" is a valid reply: a flag of "1" means SMS is enabled ("3") and
					// any other flag means it is not ("2"); any other code, or a parse error
					// below, stores "1".
					if(Objects.equals(object.getString("code"), "0")){
						if(Objects.equals(object.getString("flag"), "1")){
							isSms = "3";
						}else{
							isSms = "2";
						}
					}else{
						isSms = "1";
					}
					PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),isSms);
				}catch (Exception e){
					isSms = "1";
					PrefsHelper.put("isOpenSms"+application.getSchool().getSchool_id(),isSms);
					e.printStackTrace();
				}

			}
		});
	}


	private void adjustContentHeight(){
		int n;
		//获取屏幕高度px
		n = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layoutParams = et_content.getLayoutParams();
		et_content.getLayoutParams();
		// Sets the content box to a quarter of the screen height, for example 1920 px gives 480
		// px.
		layoutParams.height =(int)(n*0.25);
		et_content.setLayoutParams(layoutParams);
	}
    /**
     * 改变状态
     *
     * @param buttonView 短信复选框
     * @param isChecked 是否选中
     */
    private void onSmsToggled(CompoundButton buttonView, boolean isChecked) {
		// Only "3" lets a tick stand; "0" (still loading) and "1" (lookup failed) untick with
		// their own messages and return early.
		switch (isSms){
			case "0":
				Toast.makeText(this, "正在获取学校短信开通状态,请稍后选择!",Toast.LENGTH_LONG).show();
				cbSms.setChecked(false);
				return;
			case "1":
				Toast.makeText(this, "学校短信开通状态获取失败!如需重新获取,请退出当前页面重试!",Toast.LENGTH_LONG).show();
				cbSms.setChecked(false);
				return;
			case "3":
				cbSms.setChecked(isChecked);
				return;
		}
		// Reached for "2" or any other value: the box is unticked and the user is told SMS is not
		// enabled.
		cbSms.setChecked(false);
		Toast.makeText(this, "学校暂未开通短信功能,如需使用请开通!",Toast.LENGTH_LONG).show();
	}

	public void sendNotification(String person,String content,String title) {
		final JSONObject obj = ApiRequests.buildDyRequest("appendData",
				"upload_fsi_messages");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The SMS box sets both info_type ("SMS" or "text") and type ("1" or "0"); the reply box
		// chooses between the reply and plain display types; all three timestamps are the current
		// time in one format; send_user_id always comes from the logged-in user, not from the
		// sender label.
		JSONObject condition = ApiRequests.buildJsonPairs("content_title", title,
				"task_start_time",
				format.format(new Date(System.currentTimeMillis())),
				"send_user_role_id", "", "wechat_type", "0", "content_big", "",
				"reply_time",
				format.format(new Date(System.currentTimeMillis())),
				"info_type", cbSms.isChecked()?"SMS":"text", "content_option", "", "ATTACHMENT",
				"", "info_show_type", replyCheckBox.isChecked() ? "信息回复" : "普通信息",
				"type", cbSms.isChecked()?"1":"0", "content_type", "simple", "send_user_id",
				application.getUserInfo().getUserId(), "recv_user_id", person, "msg_type",
				"teacher_to_teacher", "expiry",
				format.format(new Date(System.currentTimeMillis())), "send_form",
				"0", "content", content, "dept_id", "");
		String time = ApiRequests.buildSignedBody(ApiRequests.addCondition(obj,condition));
		ScalarApiClient.getInstance().getApi().postSigned(
				ApiRequests.addCondition(obj,condition).toString(),
				ApiRequests.currentDateTime(),
				time).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				t.printStackTrace();
				Toast.makeText(CampusNotificationLaunchAct.this,
						t.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String responseText = response.body();
					JSONObject object = new JSONObject(responseText);
					int code = JsonUtil.optInt(object,"code");
					String msg = JsonUtil.optString(object,"msg");
					// A non-zero code keeps the screen open and shows the server message; a reply
					// that will not parse shows the exception message instead.
					if (code != 0) {
						Toast.makeText(CampusNotificationLaunchAct.this,
								msg,
								Toast.LENGTH_SHORT).show();
					} else {
						// On success a MSG_REFRESH local broadcast goes out before finish, so
						// anything listening for it can reload its list.
						Intent intent = new Intent("android.intent.action.MSG_REFRESH");
						LocalBroadcastManager.getInstance(CampusNotificationLaunchAct.this).sendBroadcast(intent);
						Toast.makeText(CampusNotificationLaunchAct.this, msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				}catch (Exception e){
					e.printStackTrace();
					Toast.makeText(CampusNotificationLaunchAct.this,
							e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 is accepted; it replaces the sender label text with the "string"
		// extra.
		if(resultCode == 1){
			tvSender.setText(data.getStringExtra("string"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_changenotifier:
			// Passes the current sender label along and waits for the result handled in
			// onActivityResult.
			Intent intentss = new Intent(this, SchoolCommunicationOriginatorAct.class);
			intentss.putExtra("string",tvSender.getText().toString());
			startActivityForResult(intentss,1);
			break;
		case R.id.tv_select:
			// Started without a result request; this screen learns of a new choice only through
			// selectReceiver.
			Intent intent = new Intent(this, AddressBookAct.class);
			intent.putExtra("type", "1");
			intent.putExtra("flag", "0");
			intent.putExtra("personalcontentList", (Serializable) persons);
			intent.putExtra("depart_list", (Serializable) departments);
			startActivity(intent);
			break;
		case R.id.tv_confirm:
			String person = "";
			// The checks run in order and stop at the first failure: targets, title, content
			// beyond the bare prefix, then send type.
			if(selectedTargets.size()<=0){
				Toast.makeText(this, "请选择发送对象!", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(edtTitle.getText().toString())){
				Toast.makeText(this, "请输入通知标题!", Toast.LENGTH_LONG).show();
			}else if("内容:     ".equals(et_content.getText().toString())){
				Toast.makeText(this, "请输入信息内容!", Toast.LENGTH_LONG).show();
			}else if(!replyCheckBox.isClickable()&&!cbSms.isClickable()){
				Toast.makeText(this, "请选择发送类型!", Toast.LENGTH_LONG).show();
			}else{
				// Collects direct person ids first, then every student id of each chosen
				// department, each followed by a comma; an id found both ways is added twice.
				StringBuilder personBuilder = new StringBuilder();
				for(int i=0;i<persons.size();i++){
					personBuilder.append(persons.get(i).getId()).append(",");
				}
				for(int i=0;i<departments.size();i++){
					for(int j=0;j<departments.get(i).getStudents().size();j++){
						personBuilder.append(departments.get(i).getStudents().get(j).getId()).append(",");
					}
				}
				person = personBuilder.toString();
				// Departments with no students can leave the list empty even though the grid shows
				// targets.
				if(person.isEmpty()){
					Toast.makeText(this, "请选择发送对象!", Toast.LENGTH_LONG).show();
					break;
				}
				// Drops the trailing comma, for example "a,b," becomes "a,b".
				String targets = person.substring(0,person.length()-1);
				// Drops the first seven characters, which belong to the fixed prefix kept by the
				// text watcher.
				String content = et_content.getText().toString().substring(7,et_content.length());
				sendNotification(targets,content,edtTitle.getText().toString());
			}
			break;
		default:
			break;
		}
	}
}
