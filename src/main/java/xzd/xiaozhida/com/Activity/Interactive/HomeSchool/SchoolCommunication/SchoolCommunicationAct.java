/*
 * Hosts two message lists in a pager, received at index 0 and sent at index 1, with two tab labels
 * above them. Tapping a label moves the pager and restyles both labels together, so the
 * highlighted tab matches the page. Each time the screen resumes, the pager adapter is asked to
 * refresh its fragments, so the lists are reloaded after returning from other screens.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication;

import base.StatusBarActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.FragmentListPagerAdapter;
import app.message.ReceivedMessageFragment;
import app.message.SentMessageFragment;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyViewPager;

public class SchoolCommunicationAct extends StatusBarActivity implements View.OnClickListener{

	private TextView tv_received;
	private TextView tv_send;
	private MyViewPager mViewPager;
	FragmentListPagerAdapter pagerAdapter;
	MyApplication app;
	/**
	 * Holds the pages in pager order; index 0 and index 1 must match the indices used by selectTab
	 * and onClick.
	 */
	List<Fragment> fragments = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_schoolcommunication);
		app = (MyApplication) getApplicationContext();
		initViews();
		// Highlights the received tab to match the pager, which is set to page 0 in initViews.
		selectTab(0);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, once pagerAdapter
		// exists.
		pagerAdapter.refreshFragments();
	}

	/**
	 * 初始化控件
	 */
	private void initViews(){
		tv_received = (TextView) findViewById(R.id.tv_receive);
		tv_received.setOnClickListener(this);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);

		LinearLayout ll_return = (LinearLayout) findViewById(R.id.ll_return);
		ll_return.setOnClickListener(this);


		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
		// Both fragments get the application object directly in their constructors.
		fragments.add(new ReceivedMessageFragment(app));
		fragments.add(new SentMessageFragment(app));
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 选中标签
	 * @param id 选中的哪个
	 */
	public void selectTab(int id){
		// Each case swaps both labels' background and text color so exactly one looks pressed; any
		// other index leaves the styles unchanged.
		switch (id) {
		case 0:
			tv_send.setBackgroundResource(R.drawable.right_action);
			tv_send.setTextColor(getResources().getColor(R.color.text3));
			tv_received.setBackgroundResource(R.drawable.left_pressed);
			tv_received.setTextColor(getResources().getColor(R.color.btn_bg));

			break;
		case 1:
			tv_send.setBackgroundResource(R.drawable.right_pressed);
			tv_send.setTextColor(getResources().getColor(R.color.btn_bg));
			tv_received.setBackgroundResource(R.drawable.left_action);
			tv_received.setTextColor(getResources().getColor(R.color.text3));

			break;

		default:
			break;
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = 0;
		switch (v.getId()) {
		case R.id.tv_receive:
			id = 0;
			// The page is switched before the labels are restyled, and both use the same index.
			mViewPager.setCurrentItem(id);
			selectTab(id);
			break;
		case R.id.tv_send:
			id = 1;
			mViewPager.setCurrentItem(id);		
			selectTab(id);
			break;
		case R.id.ll_return:
			finish();
			break;
		default:
			break;
		}
	}
}
