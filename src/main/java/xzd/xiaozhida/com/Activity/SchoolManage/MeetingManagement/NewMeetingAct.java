/*
 * Hosts AllMeetingAct, MyMeetingAct and RecordMeetingAct as pages of a ViewPager. It runs them as
 * embedded child activities through a LocalActivityManager and uses their decor views as pages.
 * The three tab views switch pages, meetings_tab opens InitMeetingAct, and title_scan launches
 * CaptureActivity and shows the message from the scan result. On every resume and on destroy it
 * sends the broadcasts that MyMeetingAct listens for, to reload its list and to stop reloading.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import base.AppBaseActivity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xzd.xiaozhida.com.View.MyViewPager;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;

import app.adapter.ViewListPagerAdapter;
import xzd.xiaozhida.com.R;

public class NewMeetingAct extends AppBaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate before initViews, because startTabActivity starts every child through
     * it.
     */
    private LocalActivityManager activityManager = null;
    private List<View> pageViews = new ArrayList<View>();
    private MyViewPager viewPager;
    TextView meetingsTab;

    /**
     * The page order here must match selectTab: index 0 is AllMeetingAct, 1 is MyMeetingAct, 2 is
     * RecordMeetingAct.
     */
    private void initViews() {
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        meetingsTab = (TextView) findViewById(R.id.meetings_tab);
        meetingsTab.setOnClickListener(this);
        viewPager = (MyViewPager) findViewById(R.id.meeting_view_pager);
        // Starting a child runs its onCreate now, so MyMeetingAct registers its receivers before
        // this activity's onResume sends the refresh broadcast.
        pageViews.add(startTabActivity(0, new Intent(NewMeetingAct.this, AllMeetingAct.class)));
        pageViews.add(startTabActivity(1, new Intent(NewMeetingAct.this, MyMeetingAct.class)));
        pageViews.add(startTabActivity(2, new Intent(NewMeetingAct.this, RecordMeetingAct.class)));
        // 填充ViewPager的数据适配器
        ViewListPagerAdapter viewPagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Highlights the chosen tab and moves the pager to it. A value outside 0 to 2 changes no tab
     * style but is still passed to setCurrentItem.
     */
    public void selectTab(int tabNum) {
        switch (tabNum) {
            case 0:
                firstTab.setBackgroundResource(R.drawable.title_tab_left_selected);
                secondTab.setBackgroundResource(R.drawable.title_tab_middle_normal);
                thirdTab.setBackgroundResource(R.drawable.title_tab_right_normal);
                firstTab.setTextColor(getResources().getColor(R.color.highlight_text));
                secondTab.setTextColor(getResources().getColor(R.color.plain_white));
                thirdTab.setTextColor(getResources().getColor(R.color.plain_white));
                break;
            case 1:
                firstTab.setBackgroundResource(R.drawable.title_tab_left_normal);
                secondTab.setBackgroundResource(R.drawable.title_tab_middle_selected);
                thirdTab.setBackgroundResource(R.drawable.title_tab_right_normal);
                firstTab.setTextColor(getResources().getColor(R.color.plain_white));
                secondTab.setTextColor(getResources().getColor(R.color.highlight_text));
                thirdTab.setTextColor(getResources().getColor(R.color.plain_white));
                break;
            case 2:
                firstTab.setBackgroundResource(R.drawable.title_tab_left_normal);
                secondTab.setBackgroundResource(R.drawable.title_tab_middle_normal);
                thirdTab.setBackgroundResource(R.drawable.title_tab_right_selected);
                firstTab.setTextColor(getResources().getColor(R.color.plain_white));
                secondTab.setTextColor(getResources().getColor(R.color.plain_white));
                thirdTab.setTextColor(getResources().getColor(R.color.highlight_text));
        }
        viewPager.setCurrentItem(tabNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first:
                selectTab(0);
                break;
            case R.id.second:
                selectTab(1);
                break;
            case R.id.third:
                selectTab(2);
                break;
            case R.id.meetings_tab:
                Intent intent=new Intent(this,InitMeetingAct.class);
                intent.putExtra("type","0");
                startActivity(intent);
                break;
            case R.id.title_scan:
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                scanIntent.putExtra("name", "会议列表签到");
                // The scan result comes back to onActivityResult, which shows its message.
                startActivityForResult(scanIntent, 1);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting);
        // The manager is created in single-activity mode and moved to the created state before
        // initViews starts the child activities in it.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the embedded children, telling them whether this activity is finishing.
        activityManager.dispatchDestroy(isFinishing());
        // MyMeetingAct's closeReceiver reacts to this by unregistering its refresh receiver.
        Intent closeClassIntent = new Intent("com.abc.android.CLASS_DESTROY");
        sendBroadcast(closeClassIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first, so MyMeetingAct reloads each time this screen
        // returns to the foreground.
        Intent closeClassIntent = new Intent("com.abc.android.OPEN_CLASS_REFRESH");
        sendBroadcast(closeClassIntent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is recognised by resultCode 1 alone. Its result extra must be JSON with
        // a msg field; otherwise the exception is logged and nothing is shown.
        if (resultCode == 1) {
            try{
                String intentResult = data.getStringExtra("result");
                // 解析json
                JSONObject jo = new JSONObject(intentResult);
                Toast.makeText(NewMeetingAct.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
    }

    /**
     * The tab index is passed both as an id extra and, as a string, as the manager's id for the
     * child. The child's window decor view is returned to serve as a pager page.
     */
    public View startTabActivity(int id, Intent intent) {
        intent.putExtra("id", id);
        return activityManager.startActivity(id + "", intent).getDecorView();
    }
}
