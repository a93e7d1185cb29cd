/*
 * Serves as a hub for one exam, class and course: it receives them as the "addClass", "banji" and
 * "course" extras and forwards the same three objects, under the same keys, to the entry, release
 * or analysis screen the user taps. onCreate also fills the step texts, each with an icon, some
 * with an HTML-coloured note.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.CustomTextView;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;

/**
 * 成绩录入、发布、分析
 */
public class EntryReleaseAct extends BaseActivity implements View.OnClickListener {
    LinearLayout scoreEntry_entry;//进入“录入”页面
    LinearLayout scoreEntry_release;//进入“发布”页面
    LinearLayout scoreEntry_analysis;//进入“分析”页面

    CustomTextView scoreEntry_text1;
    CustomTextView scoreEntry_text2;
    CustomTextView scoreEntry_text3;
    CustomTextView scoreEntry_tip;
    AddClass addClass;
    Classes classes;
    Course course;// 课程

    @Override
    public void onClick(View arg0) {
        Intent t;
        // The default case returns, so t is always assigned before the extras are added.
        switch (arg0.getId()) {
            case R.id.scoreEntry_entry:
                t = new Intent(EntryReleaseAct.this, EntryAct.class);
                break;
            case R.id.scoreEntry_release:
                t = new Intent(EntryReleaseAct.this, ReleaseAct.class);
                break;
            case R.id.scoreEntry_analysis:
                t = new Intent(EntryReleaseAct.this, FenXiActivity.class);

                break;
            default:
                return;
        }
        // Every target screen gets the same three objects, so all of them read the same keys.
        t.putExtra("addClass", addClass);
        t.putExtra("banji", classes);
        t.putExtra("course", course);
        startActivity(t);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreentry);
        setTitleText("成绩录入");
        // The three objects are kept only to be passed on; this screen reads none of their fields.
        addClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classes = (Classes) getIntent().getSerializableExtra("banji");
        course = (Course) getIntent().getSerializableExtra("course");
        scoreEntry_entry = (LinearLayout) findViewById(R.id.scoreEntry_entry);
        scoreEntry_entry.setOnClickListener(this);
        scoreEntry_release = (LinearLayout) findViewById(R.id.scoreEntry_release);
        scoreEntry_release.setOnClickListener(this);
        scoreEntry_analysis = (LinearLayout) findViewById(R.id.scoreEntry_analysis);
        scoreEntry_analysis.setOnClickListener(this);
        scoreEntry_text1 = (CustomTextView) findViewById(R.id.scoreEntry_text1);
        scoreEntry_text1.setText("Step1：通过");
        scoreEntry_text1.setIcon(R.drawable.webs_focus);
        // Html.fromHtml turns the font tag into a coloured span, so the note shows in orange after
        // the plain step text.
        scoreEntry_text1.append(Html.fromHtml("录入和保存成绩<font color='#F4A449'>(注：不录入成绩学生，不计入统计和发布范围)</font>"));

        scoreEntry_tip = (CustomTextView) findViewById(R.id.scoreEntry_tip);
        scoreEntry_tip.setText("");
        scoreEntry_tip.setIcon(R.drawable.scoreentry_bluetip);
        scoreEntry_tip.append("本功能实现与教师本教学科目的小考成绩录入及发布");

        scoreEntry_text3 = (CustomTextView) findViewById(R.id.scoreEntry_text3);
        scoreEntry_text3.setText("Step3：通过");
        scoreEntry_text3.setIcon(R.drawable.scoreentry_page);
        scoreEntry_text3.append("实现成绩排名、区间统计");
        scoreEntry_text2 = (CustomTextView) findViewById(R.id.scoreEntry_text2);
        scoreEntry_text2.setText("Step2：通过");
        scoreEntry_text2.setIcon(R.drawable.scoreentry_page_);
        scoreEntry_text2.append(Html.fromHtml("发布成绩<font color='#F4A449'>(注：成绩发布后，学生/家长方可看到成绩信息)</font>"));
    }
}
