/*
 * Shows a summary after scores are sent. It reads the student list "fa_list" and the AddClass,
 * Classes and Course extras, and builds a hint from the teacher's name and the student count. The
 * back button only finishes. The detail button forwards the three objects to SMSSeeAct under the
 * same keys and closes this screen.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.StudentExp;

//成绩登记、查询---短信
//跳转到SMSSeeAct
public class ScoreJumpAct extends BaseActivity {
	TextView titleView;
	//关闭
	TextView backButton;
	//详情查看
	TextView detailButton;
	//内容
	TextView hintView;


	//学生集合
	List<StudentExp> studentExps;
	//传递过来的类对象    addClass
	AddClass addClass;
	//传递过来的类对象   banji
	Classes classInfo;
	//传递过来的Course对象 course
	Course course;


	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_jumpact);

		// An unchecked cast. "fa_list" must be present, because its size is used in the hint
		// below.
		studentExps = (List<StudentExp>) getIntent().getSerializableExtra("fa_list");
		addClass= (AddClass)getIntent().getSerializableExtra("addClass");
		classInfo= (Classes)getIntent().getSerializableExtra("banji");
		course=(Course) getIntent().getSerializableExtra("course");


		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("短信发送情况查看");
		hintView = (TextView) findViewById(R.id.content);//内容
		// The count is the size of studentExps; for example, with 30 students the hint says the
		// texts went to 30 parents.
		hintView.setText(application.getUserInfo().getName()+"老师，您总共给" + studentExps.size()+ "位学生家长发送，欲知道短信发送情况，请点击“详情查看”按钮");
		backButton = (TextView) findViewById(R.id.back);//关闭
		backButton.setOnClickListener(v -> goBack(v));
		detailButton = (TextView) findViewById(R.id.finished);//详情查看
		detailButton.setOnClickListener(v -> openSmsStatus(v));
	}
	//关闭
	private void goBack(View view) {
		finish();
	}
	//详情查看
	private void openSmsStatus(View view) {
		//跳转至SMSSeeAct
		Intent intent = new Intent(ScoreJumpAct.this, SMSSeeAct.class);
		intent.putExtra("addClass", addClass);
		intent.putExtra("banji", classInfo);
		intent.putExtra("course",course);
		startActivity(intent);
		// Finishing after the start means going back from SMSSeeAct skips this summary and returns
		// to the screen before it.
		finish();
	}
}
