/*
 * Hosts two embedded list screens, received messages and sent messages, as pages of a swipeable
 * pager with a two-button tab bar above it. onCreate starts MyNewsAct and MySendAct inside a
 * LocalActivityManager and hands their decor views to the pager adapter in that order, so page 0
 * is received and page 1 is sent. Tapping a tab restyles both buttons and moves the pager through
 * selectTab, and the back button finishes the activity. The embedded activities are destroyed
 * through the same manager when this activity is destroyed.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter;

import base.StatusBarActivity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.MyViewPager;

import app.adapter.ViewListPagerAdapter;

public class MsgCenterAct extends StatusBarActivity implements View.OnClickListener {
    private MyViewPager viewPager;
    private LocalActivityManager activityManager;

    private TextView tabNews;
    private TextView tabSend;

    /**
     * Decor views of the embedded activities; list order is page order for the pager adapter.
     */
    private List<View> pageViews = new ArrayList<View>();

    private void initViews() {
        tabNews = (TextView) findViewById(R.id.tab_news);
        tabNews.setOnClickListener(this);
        tabSend = (TextView) findViewById(R.id.tab_send);
        tabSend.setOnClickListener(this);
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        viewPager = (MyViewPager) findViewById(R.id.main_view);
    }

    /**
     * Index 0 highlights the left (received) tab and 1 the right (sent) tab: the selected one gets
     * the select drawable and white text, the other the plain drawable and primary-colour text.
     * Any other index leaves the tab styling unchanged but is still passed to setCurrentItem.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                tabNews.setBackgroundResource(R.drawable.btn_rounded_left_select);
                tabSend.setBackgroundResource(R.drawable.btn_rounded_right);
                tabNews.setTextColor(getResources().getColor(R.color.white));
                tabSend.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

            case 1:
                tabNews.setBackgroundResource(R.drawable.btn_rounded_left);
                tabSend.setBackgroundResource(R.drawable.btn_rounded_right_select);
                tabNews.setTextColor(getResources().getColor(R.color.colorPrimary));
                tabSend.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        viewPager.setCurrentItem(index);
    }

    /**
     * Activity启动的视图管理器
     */
    public View startTabActivity(int id, Intent intent) {
        // The numeric id is passed as an extra and is also used, as a string, as the embedded
        // activity's id within the manager, so the two calls in onCreate use ids "0" and "1".
        intent.putExtra("id", id);
        return activityManager.startActivity("" + id, intent).getDecorView();
    }

    /**
     * 页面点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_news:
                selectTab(0);
                break;

            case R.id.tab_send:
                selectTab(1);
                break;

            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_access1_my_news_max);

        initViews();

        MyApplication app = (MyApplication) this.getApplicationContext();

        // The manager must exist and receive dispatchCreate before startTabActivity runs, since
        // each page view comes from an activity it starts. True selects single mode, in which only
        // one embedded activity is kept resumed at a time.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);

        pageViews.add(startTabActivity(0, new Intent(this,MyNewsAct.class)));
        pageViews.add(startTabActivity(1, new Intent(this,MySendAct.class)));

        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        // Shows the received page first; selectTab is not called here, so the tab colours stay as
        // the layout defines them.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells the manager whether the embedded activities end for good or are only
        // torn down, for example on a configuration change.
        activityManager.dispatchDestroy(isFinishing());
    }
}
