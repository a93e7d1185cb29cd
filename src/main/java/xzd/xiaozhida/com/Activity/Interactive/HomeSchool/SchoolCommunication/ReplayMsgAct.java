/*
 * Shows one received notice and lets the user post a reply to it. The notice comes in as the "msg"
 * extra; its title and body fill the view, the condition panels are hidden, and the reply box is
 * filled with the notice's reply value. The send button posts a signed text message linked to the
 * notice by its message id and closes the screen when the server answers with code 0.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.CampusInformation;

public class ReplayMsgAct extends BaseActivity {
	private TextView tvTitle;
	private EditText et_content;
	private RelativeLayout rl_content;
	private RelativeLayout rl_condition;
	private LinearLayout ll_condition;
	private EditText et_reply;//回复内容
	private Button btn_sendreply;//回复按钮
	/**
	 * Read from the intent in onCreate before any view is filled; the screen depends on it being
	 * present.
	 */
	CampusInformation message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivemsg_details);
		message = (CampusInformation) getIntent().getSerializableExtra("msg");
		setTitleText("通知详情");
		initViews();
		// Both resizes run after initViews, because they use the content panel and reply box
		// looked up there.
		adjustContentHeight();
		adjustReplyHeight();
		rl_condition.setVisibility(View.GONE);
		ll_condition.setVisibility(View.GONE);
		et_content.setText(message.getMsg());
		tvTitle.setText(message.getMsg_title());
		// The reply box starts with whatever the notice holds as its reply value rather than
		// empty.
		et_reply.setText(message.getIsReply());
		et_reply.setVisibility(View.VISIBLE);
		btn_sendreply.setVisibility(View.VISIBLE);
	}
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_content);
		//消息内容：
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);

		rl_condition = (RelativeLayout) findViewById(R.id.rl_condition);
		ll_condition = (LinearLayout) findViewById(R.id.ll_condition);
		//回复内容
		et_reply = (EditText) findViewById(R.id.et_reply);
		btn_sendreply = (Button) findViewById(R.id.btn_sendreply);
		btn_sendreply.setOnClickListener(this::onSendReplyClick);
	}

	private void adjustContentHeight(){
		int n;
		//获取屏幕高度px
		n = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layoutParams = rl_content.getLayoutParams();
		rl_content.getLayoutParams();
		// The content panel takes 48% of the screen height, for example 2000 px gives 960 px.
		layoutParams.height =(int)(n*0.48);
		rl_content.setLayoutParams(layoutParams);

	}
	private void adjustReplyHeight(){
		int n;
		//获取屏幕高度px
		n = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layoutParams = et_reply.getLayoutParams();
		et_reply.getLayoutParams();
		// The reply box takes 28% of the screen height, for example 2000 px gives 560 px.
		layoutParams.height =(int)(n*0.28);
		et_reply.setLayoutParams(layoutParams);
	}
	private void onSendReplyClick(View view) {
		// The reply is sent without a title.
		sendReply(message.getMessage_id(),et_reply.getText().toString(),"");
	}

	public void sendReply(String messageId,String content,String title) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final JSONObject obj = ApiRequests.buildDyRequest("appendData",
				"upload_fsi_messages");
		// Always a plain text, non-SMS message with an empty title; recv_user_id is left blank and
		// reply_sendid carries the id of the notice being answered, while the sender is the
		// logged-in user.
		JSONObject condition = ApiRequests.buildJsonPairs("content_title", title,
				"task_start_time",
				format.format(new Date(System.currentTimeMillis())),
				"send_user_role_id", "", "wechat_type", "0", "content_big", "",
				"reply_time",
				format.format(new Date(System.currentTimeMillis())),
				"info_type", "text", "content_option", "", "ATTACHMENT",
				"", "info_show_type", "普通信息",
				"type", "0", "content_type", "simple", "send_user_id",
				application.getUserInfo().getUserId(), "recv_user_id", "", "reply_sendid", messageId, "msg_type",
				"teacher_to_teacher","reply_time",
				format.format(new Date(System.currentTimeMillis())), "expiry",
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
				Toast.makeText(ReplayMsgAct.this,
						t.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				try {
					String responseText = response.body();
					JSONObject object = new JSONObject(responseText);
					int code = JsonUtil.optInt(object,"code");
					String msg = JsonUtil.optString(object,"msg");
					// A non-zero code shows the server message and keeps the screen open so the
					// reply can be retried; code 0 shows the message and closes.
					if (code != 0) {
						Toast.makeText(ReplayMsgAct.this,
								msg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ReplayMsgAct.this, msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				}catch (Exception e){
					e.printStackTrace();
					Toast.makeText(ReplayMsgAct.this,
							e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
