/*
 * Hosts repair pages as tabs in a view pager. Each page is an activity started through a
 * LocalActivityManager, and the decor view of its window becomes the page. On create, the activity
 * asks the server for the user's repair permissions. The handler then adds the first page, adds
 * the second and third only when is_repair or is_header is "1", shows the matching tab buttons and
 * selects page 0. With two pages, whichever second tab button is visible maps to pager index 1, so
 * every tab click is routed through the page count and the flags.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Repair;

import base.AppBaseActivity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyViewPager;

import app.adapter.ViewListPagerAdapter;

public class RepairAct extends AppBaseActivity implements View.OnClickListener {
	TextView applyButton;
	MyViewPager viewPager;
	private List<View> pageViews = new ArrayList<View>();
	private LocalActivityManager activityManager = null;
	MyApplication app;
	/**
	 * Permission flags from the server. They stay "0" when the request fails, which leaves only
	 * the first page.
	 */
	String isRepairEnabled = "0";
	String isHeaderEnabled = "0";

	/**
	 * what 0 arrives after a successful permission load and what 1 after any failure, with msg.obj
	 * carrying the error text to toast. Both cases build pages from the current flags.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 0:

					pageViews.add(createTabView(0, new Intent(RepairAct.this,
							RepairFragmentAct.class)));
					if (isRepairEnabled.equals("1")) {
						pageViews.add(createTabView(1, new Intent(
								RepairAct.this, RepairFragmentAct2.class)));
					}
					if (isHeaderEnabled.equals("1")) {
						pageViews.add(createTabView(2, new Intent(
								RepairAct.this, RepairFragmentAct3.class)));
					}
					// Three pages: all tabs are visible in left, center and right style.
					if (pageViews.size() == 3) {
						secondTab.setVisibility(View.VISIBLE);
						thirdTab.setVisibility(View.VISIBLE);

						selectThreeTab(0);
					} else if (pageViews.size() == 2) {
						if (isRepairEnabled.equals("1")) {
							thirdTab.setVisibility(View.GONE);
							secondTab.setVisibility(View.VISIBLE);
							selectSecondTwoTab(0);
						} else {
							secondTab.setVisibility(View.GONE);
							thirdTab.setVisibility(View.VISIBLE);
							selectThirdTwoTab(0);
						}
					} else if (pageViews.size() == 1) {
						secondTab.setVisibility(View.GONE);
						thirdTab.setVisibility(View.GONE);

						firstTab.setBackgroundResource(R.drawable.tab_single_pressed);
						firstTab.setTextColor(getResources().getColor(
								R.color.top_bg_color));
					}
					// A new adapter is set on each message, replacing whatever the pager showed
					// before.
					ViewListPagerAdapter adapter = new ViewListPagerAdapter(
							pageViews);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(0);
					break;
				case 1:
					// Builds the same layout as case 0. After a network failure both flags are
					// "0", so only the first page appears.
					pageViews.add(createTabView(0, new Intent(RepairAct.this,
							RepairFragmentAct.class)));
					if (isRepairEnabled.equals("1")) {
						pageViews.add(createTabView(1, new Intent(
								RepairAct.this, RepairFragmentAct2.class)));
					}
					if (isHeaderEnabled.equals("1")) {
						pageViews.add(createTabView(2, new Intent(
								RepairAct.this, RepairFragmentAct3.class)));
					}
					if (pageViews.size() == 3) {
						secondTab.setVisibility(View.VISIBLE);
						thirdTab.setVisibility(View.VISIBLE);

						selectThreeTab(0);
					} else if (pageViews.size() == 2) {
						if (isRepairEnabled.equals("1")) {
							thirdTab.setVisibility(View.GONE);
							secondTab.setVisibility(View.VISIBLE);
							selectSecondTwoTab(0);
						} else {
							secondTab.setVisibility(View.GONE);
							thirdTab.setVisibility(View.VISIBLE);
							selectThirdTwoTab(0);
						}
					} else if (pageViews.size() == 1) {
						secondTab.setVisibility(View.GONE);
						thirdTab.setVisibility(View.GONE);

						firstTab.setBackgroundResource(R.drawable.tab_single_pressed);
						firstTab.setTextColor(getResources().getColor(
								R.color.top_bg_color));
					}

					ViewListPagerAdapter adapter1 = new ViewListPagerAdapter(
							pageViews);
					viewPager.setAdapter(adapter1);
					viewPager.setCurrentItem(0);

					String res = (String) msg.obj;
					Toast.makeText(RepairAct.this, res, Toast.LENGTH_LONG)
							.show();
					break;
			}

		}

	};

	private void initViews() {
		headerView.setVisibility(View.INVISIBLE);

		applyButton = (TextView) findViewById(R.id.title3);
		applyButton.setOnClickListener(this);
		firstTab.setText("全部报修");
		firstTab.setOnClickListener(this);
		secondTab.setText("我的任务");
		secondTab.setOnClickListener(this);
		thirdTab.setText("任务管理");
		thirdTab.setOnClickListener(this);

		viewPager = (MyViewPager) findViewById(R.id.viewpager);
	}

	/**
	 * Sends a signed "repair_auth" command carrying the current user's id; the same date-time
	 * value is both sent and signed.
	 */
	private void loadRepairAuth() {
		JSONObject jo = ApiRequests.buildCmdRequest("repair_auth");
		JSONObject jo2 = ApiRequests
				.buildJsonPairs("user_id", app.getUserOrRedirect().getUserId());

		String date_time = ApiRequests.currentDateTime();
		String sign2 = ApiRequests.buildSignedBodyAt(date_time,
				ApiRequests.addCondition(jo, jo2));
		Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jo, jo2)
				.toString(), date_time, sign2);
		call.enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = t.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				String responseString = response.body();
				try {
					JSONObject jsonBody = new JSONObject(responseString);

					// A code of "0" means success and the flags are read from results. Any other
					// code sends the server's msg text as an error.
					if (JsonUtil.optString(jsonBody, "code").equals("0")) {

						JSONObject results = jsonBody.getJSONObject("results");

						isRepairEnabled = results.getString("is_repair");
						isHeaderEnabled = results.getString("is_header");

						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = JsonUtil.optString(jsonBody, "msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// A null body or malformed JSON lands here. If is_repair was read before
					// reading is_header failed, isRepairEnabled already holds the new value when
					// message 1 builds the pages.
					e.printStackTrace();

					Message msg = new Message();
					msg.what = 1;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Three-tab style: index 0, 1 or 2 marks the left, center or right tab as pressed and the
	 * others as normal. It then moves the pager and updates the apply button.
	 */
	public void selectThreeTab(int index) {
		// 改变左右资源
		switch (index) {
			case 0:
				firstTab.setBackgroundResource(R.drawable.tab_left_pressed);
				secondTab.setBackgroundResource(R.drawable.tab_center_normal);
				thirdTab.setBackgroundResource(R.drawable.tab_right_normal);

				firstTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				secondTab.setTextColor(getResources().getColor(R.color.text_color_second));
				thirdTab.setTextColor(getResources().getColor(R.color.text_color_second));
				break;
			case 1:
				firstTab.setBackgroundResource(R.drawable.tab_left_normal);
				secondTab.setBackgroundResource(R.drawable.tab_center_pressed);
				thirdTab.setBackgroundResource(R.drawable.tab_right_normal);

				firstTab.setTextColor(getResources().getColor(R.color.text_color_second));
				secondTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				thirdTab.setTextColor(getResources().getColor(R.color.text_color_second));
				break;
			case 2:
				firstTab.setBackgroundResource(R.drawable.tab_left_normal);
				secondTab.setBackgroundResource(R.drawable.tab_center_normal);
				thirdTab.setBackgroundResource(R.drawable.tab_right_pressed);

				firstTab.setTextColor(getResources().getColor(R.color.text_color_second));
				secondTab.setTextColor(getResources().getColor(R.color.text_color_second));
				thirdTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				break;
		}
		viewPager.setCurrentItem(index);
		updateTitleVisibility(index);
	}

	/**
	 * Two-page style for when the second tab is shown; index 1 is pager page 1.
	 */
	public void selectSecondTwoTab(int index) {
		// 改变左右资源
		switch (index) {
			case 0:
				firstTab.setBackgroundResource(R.drawable.tab_left_pressed);
				secondTab.setBackgroundResource(R.drawable.tab_right_normal);

				firstTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				secondTab.setTextColor(getResources().getColor(R.color.text_color_second));
				break;

			case 1:
				firstTab.setBackgroundResource(R.drawable.tab_left_normal);
				secondTab.setBackgroundResource(R.drawable.tab_right_pressed);

				firstTab.setTextColor(getResources().getColor(R.color.text_color_second));
				secondTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				break;

		}
		viewPager.setCurrentItem(index);
		updateTitleVisibility(index);

	}

	/**
	 * Two-page style for when the third tab is shown in the second position; index 1 still means
	 * pager page 1.
	 */
	public void selectThirdTwoTab(int index) {
		// 改变左右资源
		switch (index) {
			case 0:
				firstTab.setBackgroundResource(R.drawable.tab_left_pressed);
				thirdTab.setBackgroundResource(R.drawable.tab_right_normal);

				firstTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				thirdTab.setTextColor(getResources().getColor(R.color.text_color_second));
				break;

			case 1:
				firstTab.setBackgroundResource(R.drawable.tab_left_normal);
				thirdTab.setBackgroundResource(R.drawable.tab_right_pressed);

				firstTab.setTextColor(getResources().getColor(R.color.text_color_second));
				thirdTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				break;

		}
		viewPager.setCurrentItem(index);
		updateTitleVisibility(index);

	}

	/**
	 * Only page 0 shows the apply button.
	 */
	public void updateTitleVisibility(int position) {
		if (position == 0) {
			applyButton.setVisibility(View.VISIBLE);
		} else {
			applyButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The id goes into the intent as "id" and, as text, names the activity in the manager; for
	 * example, id 2 is started as "2".
	 */
	public View createTabView(final int id, final Intent intent) {
		intent.putExtra("id", id);

		return activityManager.startActivity(id + "", intent).getDecorView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title3:
				// Opens ApplyAct with type "0" to file a new repair request.
				Intent intent = new Intent(RepairAct.this, ApplyAct.class);
				intent.putExtra("type", "0");
				startActivity(intent);
				break;
			case R.id.first:
				if (pageViews.size() == 3) {
					selectThreeTab(0);
				} else if (pageViews.size() == 2) {
					if (isRepairEnabled.equals("1")) {
						selectSecondTwoTab(0);
					} else {
						selectThirdTwoTab(0);
					}
				} else if (pageViews.size() == 1) {
					firstTab.setBackgroundResource(R.drawable.tab_single_pressed);
					firstTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				}
				break;
			case R.id.second:
				if (pageViews.size() == 3) {
					selectThreeTab(1);
				} else if (pageViews.size() == 2) {
					if (isRepairEnabled.equals("1")) {
						selectSecondTwoTab(1);
					} else {
						selectThirdTwoTab(1);
					}
				} else if (pageViews.size() == 1) {
					firstTab.setBackgroundResource(R.drawable.tab_single_pressed);
					firstTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				}
				break;
			case R.id.third:
				if (pageViews.size() == 3) {
					selectThreeTab(2);
				} else if (pageViews.size() == 2) {
					// In two-page mode the third tab sits at pager index 1, so it selects 1, not
					// 2.
					if (isRepairEnabled.equals("1")) {
						selectSecondTwoTab(1);
					} else {
						selectThirdTwoTab(1);
					}
				} else if (pageViews.size() == 1) {
					firstTab.setBackgroundResource(R.drawable.tab_single_pressed);
					firstTab.setTextColor(getResources().getColor(R.color.top_bg_color));
				}
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		app = (MyApplication) getApplicationContext();
		// The manager must exist and must have received dispatchCreate before the handler calls
		// createTabView.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		// Starting the request before initViews works because the handler's messages are processed
		// on the main thread only after onCreate returns, by which time viewPager is set.
		loadRepairAuth();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the hosted page activities, passing along whether this activity is finishing.
		activityManager.dispatchDestroy(isFinishing());
	}

}
