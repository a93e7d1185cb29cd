/*
 * Shows one class's evaluation results for an EvaluationTeaching record passed in the launching
 * Intent, split over two ViewPager pages: an objective-evaluation fragment and a
 * subjective-evaluation fragment. onCreate reads the record, a class index and a user id from the
 * Intent, then initViews sets the title, tab headers and pages. Tapping a tab header and swiping
 * both go through selectTab, which recolors the header text and underline and moves the pager, so
 * the two stay in step.
 */
package xzd.xiaozhida.com.Activity.EducationManage.EvaluationQuery;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.evaluation.EvaluationObjectiveFragment;
import app.evaluation.SubjectiveEvaluationFragment;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.BanJi;
import xzd.xiaozhida.com.bean.EvaluationTeaching;

import app.adapter.FragmentListAdapter;

public class AssessmentDetailsAct extends StatusBarActivity implements View.OnClickListener {

    /**
     * Index into evaluation.getmList() of the class shown; -1 when the Intent has no "pos" extra.
     */
    int position;
    EvaluationTeaching evaluation;
    TextView titleText;
    public LinearLayout backButton;
    TextView tabFirst, tabSecond;
    View indicatorFirst, indicatorSecond;
    ViewPager viewPager;
    FragmentListAdapter pagerAdapter;
    List<Fragment> fragments = new ArrayList<>();
    String userId;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @SuppressLint("SetTextI18n")
    private void initViews() {
        titleText = findViewById(R.id.text_title);

        // With no class index there is no title and no fragments, so the pager gets an empty list.
        if (position != -1) {
            titleText.setText(evaluation.getmList().get(position).getClass_name() + "评价信息");
        }



        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        tabFirst = findViewById(R.id.subject_name);
        tabFirst.setOnClickListener(this);
        indicatorFirst = findViewById(R.id.subject_line);
        tabSecond = findViewById(R.id.class_name);
        tabSecond.setOnClickListener(this);
        indicatorSecond = findViewById(R.id.class_line);

        viewPager = findViewById(R.id.view_pager);
        if (position != -1) {
            // Page order matters: index 0 is the objective page and 1 the subjective page,
            // matching selectTab's cases and the subject_name and class_name headers.
            fragments.add(new EvaluationObjectiveFragment(evaluation, position, userId));
            fragments.add(new SubjectiveEvaluationFragment(evaluation, position, userId));
        }




        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Attached after setCurrentItem(0), so showing the first page does not call selectTab; the
        // starting header colors are whatever the layout gives.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Positions other than 0 or 1 leave the colors alone but are still passed to the pager.
     */
    public void selectTab(int position) {
        switch (position) {
            case 0:
                // Set Color
                tabSecond.setTextColor(getResources().getColor(R.color.text_title));
                tabFirst.setTextColor(getResources().getColor(R.color.theme_blue));

                // Set View
                indicatorSecond.setBackgroundResource(R.color.divide_line);
                indicatorFirst.setBackgroundResource(R.color.theme_blue);
                break;
            case 1:
                // Set Color
                tabFirst.setTextColor(getResources().getColor(R.color.text_title));
                tabSecond.setTextColor(getResources().getColor(R.color.theme_blue));

                // Set View
                indicatorFirst.setBackgroundResource(R.color.divide_line);
                indicatorSecond.setBackgroundResource(R.color.theme_blue);
                break;
        }

        viewPager.setCurrentItem(position);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.subject_name:
                selectTab(0);
                break;
            case R.id.class_name:
                selectTab(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_details);
        // Extras are read under the keys "aa", "pos" and "user_id"; when "pos" is present the
        // record must be too, since initViews dereferences it.
        evaluation = (EvaluationTeaching) getIntent().getSerializableExtra("aa");
        position = getIntent().getIntExtra("pos",-1);
        userId = getIntent().getStringExtra("user_id");
        MyApplication app = (MyApplication) getApplicationContext();

        initViews();

    }

}
