/*
 * Hosts two tab pages for teacher attendance and loads the attendance rules they need before
 * showing either. On a fresh start it shows a loading dialog and posts a signed request. The
 * callback parses rule groups into ruleGroups and signals the handler, which builds both
 * fragments, shows the current one and closes the dialog. Pages are added to the container only
 * when first shown, tagged by index, and later switched by hide and show. After recreation the
 * tagged fragments are looked up again instead of reloading. The back key and back button only
 * broadcast to the visible page; the activity finishes when a local
 * "android.intent.action.ACTBACK" broadcast arrives.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.attendance.statistic.StatisticFragment;
import app.attendance.statistic.TeacherAttendanceFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.R;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;

public class TeachersAttendanceAct extends BaseFragmentFontActivity implements View.OnClickListener {
    private FragmentManager fragmentManager;    //Fragment管理器
    /**
     * Placeholder, so the first hide in showSelectedFragment has a non-null target before any page
     * has been shown.
     */
    private Fragment currentFragment = new Fragment();  //当前的Fragment
    /**
     * Position 0 holds the attendance page and position 1 the statistics page; currentIndex and
     * the fragment tags "0" and "1" all refer to these positions.
     */
    private List<Fragment> fragmentList = new ArrayList<>();    //需要切换的多个Fragment放入集合中

    TextView firstTab;
    TextView secondTab;
    /**
     * Saved in onSaveInstanceState and read back when the activity is recreated.
     */
    private int currentIndex = 0;
    MyApplication app;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Filled by the rules response and handed to the statistics page when that page is created.
     */
    List<ClassItem> ruleGroups = new ArrayList<>();
    LinearLayout filterButton;
    LinearLayout backButton;
    LoadingDialog loadingDialog;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    Call<String> rulesCall;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success (0) and failure (1) take the same path. Both pages are created either
                // way, so after a failure they get whatever groups were parsed before it, possibly
                // none. Each run appends two more fragments, so this must happen once per load.
                case 0: case 1:
                    fragmentList.add(new TeacherAttendanceFragment(TeachersAttendanceAct.this));
                    fragmentList.add(new StatisticFragment(TeachersAttendanceAct.this,ruleGroups));
                    //显示当前选中的fragment
                    showSelectedFragment();
                    // Only the fresh-start path reaches here, and it creates the dialog before
                    // calling loadRules.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private void loadRules() {
        JSONObject cmd = ApiRequests.buildCmdRequest("get_teacher_attend_rule_detail");
        JSONObject params = ApiRequests.buildJsonPairs("school_term", app.getUserOrRedirect().getCur_school_term(),
                "school_year", app.getUserOrRedirect().getCur_school_year());
        // The request string and the signed body both come from the same command combined with the
        // current user's school term and year.
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, params));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, params).toString(), ApiRequests.currentDateTime(), body);
        rulesCall = call;
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call cancelled in onDestroy ends here, and returning early keeps it from
                // posting a message to a finishing activity.
                if (call.isCanceled()) {
                    return;
                }
                t.printStackTrace();
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtil.optString(jsonObject, "code");
                    // Only code "0" counts as success. Any other code, or a body that fails to
                    // parse, sends message 1.
                    if (code.equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        // Each result becomes one ClassItem titled by its rule name, with one
                        // ContactPerson for each entry of its child array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject grade_json = jsonArray.getJSONObject(i);
                            ClassItem classGroup = new ClassItem();
                            classGroup.setTitle(JsonUtil.optString(grade_json, "rule_name"));
                            classGroup.setId(JsonUtil.optString(grade_json, "rule_id"));
                            JSONArray contact_array = JsonUtil.optJSONArray(grade_json, "child");
                            List<ContactPerson> contact_list = new ArrayList<>();
                            for (int j = 0; j < contact_array.length(); j++) {
                                JSONObject contact_json = contact_array.getJSONObject(j);
                                ContactPerson contact = new ContactPerson();
                                // Server fields land in ContactPerson setters with unrelated names:
                                // rule_id goes to setUnused3, name to setOffice and user_id to
                                // setEmail. Code reading these contacts must use the same mapping.
                                contact.setUnused3(JsonUtil.optString(contact_json, "rule_id"));
                                contact.setOffice(JsonUtil.optString(contact_json, "name"));
                                contact.setName(JsonUtil.optString(contact_json, "teacher_name"));
                                contact.setEmail(JsonUtil.optString(contact_json, "user_id"));
                                contact.setId(JsonUtil.optString(contact_json, "teacher_id"));
                                contact_list.add(contact);
                            }
                            classGroup.setStudents(contact_list);
                            ruleGroups.add(classGroup);
                        }
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        Message msg = new Message();
        msg.what = 3;
        msg.obj = "";
        handler.sendMessage(msg);
    }
    private void initViews(){
        firstTab = findViewById(R.id.first_text);
        firstTab.setOnClickListener(this);
        secondTab = findViewById(R.id.second_text);
        secondTab.setOnClickListener(this);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers_attendance);
        app = (MyApplication) getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        initViews();
        //如果saveInstanceState不为空说明发生了异常行为导致Activity的重新创建
        // Recreated before the rules arrived, no tab was added: it loads as on a fresh start.
        if (savedInstanceState != null && fragmentManager.findFragmentByTag("0") != null) {
            //从bundle中取出当前正在显示的界面
            currentIndex = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 0);
            // Empties the list before the saved fragments are put back at their positions.
            fragmentList.removeAll(fragmentList);
            fragmentList.add(fragmentManager.findFragmentByTag("0"));
            // A page is added only when first shown, so a tab never opened before recreation has
            // no tag and null lands at its position; restoreFragments skips such entries.
            fragmentList.add(fragmentManager.findFragmentByTag("1"));
            // This path does not call loadRules, so ruleGroups stays empty in this instance.
            restoreFragments();
        } else {
            loadingDialog = new LoadingDialog(this,"数据加载中...");
            loadingDialog.show();
            loadRules();
        }
        filterButton = findViewById(R.id.filter_layout);
        filterButton.setOnClickListener(this);
        // After recreation on the second tab, replays the tab click so the tab styling and the
        // hidden filter button match. On a fresh start currentIndex is 0 and this is skipped.
        if (currentIndex == 1) {
            onClick(secondTab);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intent_filter = new IntentFilter();
        // finishReceiver closes this activity whenever this local action is sent.
        intent_filter.addAction("android.intent.action.ACTBACK");
        localBroadcastManager.registerReceiver(finishReceiver, intent_filter);
    }

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TeachersAttendanceAct.this.finish();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_FRAGMENT_SHOW", currentIndex);
    }

    @Override
    protected void onDestroy() {
        // Cancels first and then drops queued messages, so neither a late callback nor a message
        // already posted can build fragments after destroy.
        if (rulesCall != null) {
            rulesCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        try {
            // Any failure while unregistering is printed and otherwise ignored.
            localBroadcastManager.unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复各Fragment的显示与隐藏状态
     */
    private void restoreFragments() {
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // For example, with currentIndex 1 and both pages present, page 0 is hidden and page 1
        // shown. currentFragment then points at page 1, so the next switch hides it.
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) == null) {
                continue;
            }
            if (i == currentIndex) {
                transaction.show(fragmentList.get(i));
            } else {
                transaction.hide(fragmentList.get(i));
            }
        }
        transaction.commit();
        if (fragmentList.get(currentIndex) != null) {
            currentFragment = fragmentList.get(currentIndex);
        }
    }

    /**
     * 显示fragment
     */
    private void showSelectedFragment() {
        try {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            //如果之前没有添加过
            if (!fragmentList.get(currentIndex).isAdded() && getSupportFragmentManager().findFragmentByTag("" + currentIndex) == null) {
                transaction.hide(currentFragment).add(R.id.db_framelayout, fragmentList.get(currentIndex), currentIndex + "");
            } else {
                transaction
                        .hide(currentFragment)
                        .show(fragmentList.get(currentIndex));
            }
            currentFragment = fragmentList.get(currentIndex);
            transaction.commit();
            // Runs the transaction at once so isAdded and the tag lookup are current for the next
            // switch.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendBackBroadcast(){
        Intent intent;
        // The visible page picks the action: tab 0 gets the plain action and tab 1 the one ending
        // in "1", so each page can handle back itself.
        if (currentIndex==0) {
            intent = new Intent("android.intent.action.STATISTICALFRAGMENTBACK");
        } else {
            intent = new Intent("android.intent.action.STATISTICALFRAGMENTBACK1");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.first_text:
                // Tab cases set the index and styling, then break to showSelectedFragment below.
                // The filter button shows only on the first tab.
                currentIndex = 0;
                filterButton.setVisibility(View.VISIBLE);
                firstTab.setBackgroundResource(R.drawable.schoolmessbutton);
                secondTab.setBackgroundResource(R.drawable.schoolmessbutton_);
                firstTab.setTextColor(getResources().getColor(R.color.text_color));
                secondTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.second_text:
                currentIndex = 1;
                filterButton.setVisibility(View.INVISIBLE);
                firstTab.setBackgroundResource(R.drawable.schoolmessbutton_t);
                secondTab.setBackgroundResource(R.drawable.schoolmessbutton_r);
                firstTab.setTextColor(getResources().getColor(R.color.white));
                secondTab.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.filter_layout:
                // Sends the filter request to local listeners and returns without switching pages.
                Intent intent = new Intent("android.intent.action.SHUAIXUAN");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return;
            case R.id.back_button:
                sendBackBroadcast();
                return;
            default:
                return;
        }
        showSelectedFragment();
    }
    //用于捕获手机按键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and forwarded as a broadcast; the activity closes only when the ACTBACK
        // broadcast comes back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBackBroadcast();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
