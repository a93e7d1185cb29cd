/*
 * Shows a read-only SMS preview. When the "type" extra ends in "0", the text comes from the
 * ChengjiBean passed as "list"; any other type takes it from the "sms" string extra. The close
 * button only finishes the screen.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ChengjiBean;

//成绩登记、查询---短信            （由SMSSeeAct传入数据）
public class MsgAct extends BaseActivity {
	//发送内容
	TextView contentView;
	//关闭
	TextView close;

	//传递过来的类型
	String type;
	//传递过来的数据
	ChengjiBean scoreRecord;
	//传递过来的短信内容
	String sms;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_act2);
		setTitleText("短信预览");


		contentView = (TextView)findViewById(R.id.msg_con);//发送内容
		//接收传递过来的类型
		type = getIntent().getStringExtra("type");
		//0为来自SMSSeeAct的点击短信跳转
		if (type.endsWith("0") ){
			// SMSSeeAct passes type "0". A type such as "10" would also reach this branch, and a
			// missing type extra makes endsWith throw NullPointerException.
			scoreRecord = (ChengjiBean) getIntent().getSerializableExtra("list");
			contentView.setText(scoreRecord.getSms_content());
		}else {
			//直接接收短信内容
			sms = getIntent().getStringExtra("sms");
			// Used for any type not ending in "0". The text is taken straight from the "sms"
			// extra.
			contentView.setText(sms);
		}


		close = (TextView)findViewById(R.id.close);//关闭
		close.setOnClickListener(v -> close(v));

	}
	//关闭
	private void close(View view) {
		finish();
	}
}
