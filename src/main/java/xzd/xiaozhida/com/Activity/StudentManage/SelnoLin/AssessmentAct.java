/*
 * Hosts two swipeable pages for one assessment item received from the launching screen: a
 * SelnoLinFragment page and an AssessmentRecordFragment page. Tapping either tab label only
 * changes the pager's current item. The page-change listener then restyles both tabs and, when the
 * second page becomes current, asks the record fragment to reload. onResume repeats that reload
 * when the activity comes back with the second page showing, so the record list is refreshed on
 * each return.
 */
package xzd.xiaozhida.com.Activity.StudentManage.SelnoLin;

import base.StatusBarActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

import selnolin.AssessmentRecordFragment;
import selnolin.SelnoLinFragment;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AssessmentBean;

public class AssessmentAct extends StatusBarActivity implements View.OnClickListener {

    private TextView firstTab,secondTab;
    private ViewPager viewPager;
    FragmentListAdapter pagerAdapter;
    /**
     * The item passed in under "child_item". It is null if that extra is absent, and it is handed
     * unchanged to both fragments.
     */
    AssessmentBean.Child child;

    /**
     * Page order matters: index 0 is the SelnoLinFragment and index 1 the
     * AssessmentRecordFragment, which the casts in onPageSelected and onResume rely on.
     */
    List<Fragment> fragments=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment);
        // Read before initViews because both fragments are created from it.
        child = (AssessmentBean.Child) getIntent().getSerializableExtra("child_item");
        initViews();
    }

    private void initViews() {
        LinearLayout back_layout = findViewById(R.id.back_layout);
        back_layout.setOnClickListener(this);
        firstTab = findViewById(R.id.tv_first);
        firstTab.setOnClickListener(this);
        secondTab = findViewById(R.id.tv_second);
        secondTab.setOnClickListener(this);
        SelnoLinFragment selnoLinFragment=SelnoLinFragment.newInstance(child);
        fragments.add(selnoLinFragment);
        AssessmentRecordFragment assessmentRecordFragment=AssessmentRecordFragment.newInstance(child);
        fragments.add(assessmentRecordFragment);

        viewPager=findViewById(R.id.viewpager);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // onPageSelected fires only when the page actually changes, so it is where tab styling and
        // the record refresh are kept in step with both swipes and tab taps.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) { }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    firstTab.setBackgroundResource(R.drawable.shape_white_0_r_20);
                    firstTab.setTextColor(getResources().getColor(R.color.color_black_1));

                    secondTab.setBackgroundResource(R.drawable.shape_gray6_r_20);
                    secondTab.setTextColor(getResources().getColor(R.color.gray_6));
                    viewPager.setCurrentItem(position);
                } else {
                    secondTab.setBackgroundResource(R.drawable.shape_white_0right_r_20);
                    secondTab.setTextColor(getResources().getColor(R.color.color_black_1));

                    firstTab.setBackgroundResource(R.drawable.shape_gray6left_r_20);
                    firstTab.setTextColor(getResources().getColor(R.color.gray_6));
                    viewPager.setCurrentItem(position);
                    // Each arrival on the second page reloads the record list, whether it came
                    // from a swipe or from tapping the second tab.
                    AssessmentRecordFragment assessmentRecordFragment=(AssessmentRecordFragment) fragments.get(1);
                    assessmentRecordFragment.refreshData();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the record page is refreshed on resume; the first page keeps whatever state it had.
        if(viewPager.getCurrentItem()==1){
            AssessmentRecordFragment assessmentRecordFragment=(AssessmentRecordFragment) fragments.get(1);
            assessmentRecordFragment.refreshData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.tv_first:
                // Returning early when the page is already current skips setCurrentItem; the
                // restyling for a real change happens in the page-change listener, not here.
                if (viewPager.getCurrentItem()==0) {
                    return;
                }
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_second:
                if (viewPager.getCurrentItem()==1) {
                    return;
                }
                viewPager.setCurrentItem(1);
                break;
        }

    }

}
