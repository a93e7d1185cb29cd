/*
 * Shows a venue screen whose tabs depend on the current user's permissions. onCreate creates a
 * LocalActivityManager and calls loadApplyAuth, which asks the server whether the user is a person
 * liable and a manager. Both the success and failure callbacks post message 1 to the handler,
 * which runs initViews. initViews always embeds AllAct as page 0 and adds PerformAct and TaskAct
 * pages only for flags equal to "1", so there are one to three pages. Tab clicks are read against
 * that page count, and the selection methods restyle the tabs, move the pager and show the apply
 * button only on page 0.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import base.AppBaseActivity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ViewListPagerAdapter;

import app.http.ScalarApiClient;

import app.util.ApiRequests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyViewPager;

public class VenuesMsgAct extends AppBaseActivity implements View.OnClickListener{

    MyViewPager viewPager;
    ViewListPagerAdapter pagerAdapter;
    TextView applyButton;
    /**
     * Decor views of the embedded tab activities, in pager order; its size (1, 2 or 3) is how
     * initViews and onClick tell which tab layout is active.
     */
    List<View> pageViews = new ArrayList<>();
    MyApplication app;

    /**
     * Server flags kept as the strings "0" or "1"; they stay "0" unless the permission reply has
     * code "0", and "0" hides the matching extra tab.
     */
    String isPersonLiable = "0";
    String isManager = "0";

    /**
     * Hosts the tab activities inside this one; it is created in onCreate before any tab is
     * started and destroyed along with this activity.
     */
    private LocalActivityManager activityManager;

    // Builds the tabs once the permission lookup has finished
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only case handled, and both the success and failure paths of
            // loadApplyAuth send it, so the tabs are built even when the lookup fails.
            switch (msg.what){
                case 1:
                    initViews();
                    break;
            }
        }
    };

    /**
     * Must run after the permission flags are settled. Pages are added in the fixed order all,
     * perform, manage, and the tab styling is then picked from the resulting count. For example,
     * isPersonLiable "0" and isManager "1" gives two pages: the second tab is hidden and the third
     * tab shows the manage page at pager index 1.
     */
    private void initViews() {
        // headerView, firstTab, secondTab and thirdTab are inherited fields, not declared in this
        // class.
        headerView.setVisibility(View.INVISIBLE);

        applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(this);

        firstTab.setText("全部");
        firstTab.setOnClickListener(this);

        secondTab.setText("执行");
        secondTab.setOnClickListener(this);

        thirdTab.setText("管理");
        thirdTab.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        // The all page is added unconditionally, so pageViews is never empty and pager index 0 is
        // always AllAct.
        pageViews.add(startTabActivity("0",new Intent(this, AllAct.class)));

        if (isPersonLiable.equals("1")){
            pageViews.add(startTabActivity("1",new Intent(this, PerformAct.class)));
        }
        if (isManager.equals("1")){
            pageViews.add(startTabActivity("2",new Intent(this, TaskAct.class)));
        }

        if (pageViews.size() == 3){
            secondTab.setVisibility(View.VISIBLE);
            thirdTab.setVisibility(View.VISIBLE);

            selectThreeTabs(0);
        }else if (pageViews.size() == 2){

            // With two pages, the flags decide which extra tab label carries pager index 1:
            // secondTab for the perform page, thirdTab for the manage page.
            if (isPersonLiable.equals("1")){
                thirdTab.setVisibility(View.GONE);
                secondTab.setVisibility(View.VISIBLE);

                selectTwoTabsPerson(0);
            }else {
                secondTab.setVisibility(View.GONE);
                thirdTab.setVisibility(View.VISIBLE);

                selectTwoTabsManager(0);
            }

        }else if (pageViews.size() == 1){
            // Only the first tab remains. It gets a bordered style instead of a selected/normal
            // pair, and no selection method is called, so applyButton keeps its layout visibility.
            secondTab.setVisibility(View.GONE);
            thirdTab.setVisibility(View.GONE);

            firstTab.setBackgroundResource(R.drawable.commom_tab_border_left);
            firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
        }

        // The adapter wraps the finished list, so each pager index equals the order in which pages
        // were added above.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Sends the place_apply_auth command with the current user id and stores the two flags from
     * the reply's results object. The condition JSON goes along with the signed body and the
     * current date-time. Every callback path ends by posting message 1, so after a network or
     * parse failure the screen falls back to the single all tab.
     */
    private void loadApplyAuth() {

        JSONObject cmdObject = ApiRequests.buildCmdRequest("place_apply_auth");
        JSONObject conditionObject = ApiRequests.buildJsonPairs(
                "user_id",app.getUserInfo().getUserId()
        );

        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdObject, conditionObject));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdObject, conditionObject).toString(),
                ApiRequests.currentDateTime(),
                body
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();
                    JSONObject root = new JSONObject(responseBody);
                    // Any parse failure, including a missing body or missing keys, is caught and
                    // logged; message 1 is still sent below.
                    String code = root.getString("code");

                    if (code.equals("0")) {
                        JSONObject data = root.getJSONObject("results");
                        isPersonLiable = data.getString("is_person_liable");
                        isManager = data.getString("is_manager");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Styling for the three-page layout. Index 0, 1 or 2 gives that tab the selected drawable and
     * dark text, and the others get normal drawables and white text. Any other index leaves the
     * styles as they are but still moves the pager and updates the button.
     */
    public void selectThreeTabs(int index){
        switch (index){
            case 0:
                firstTab.setBackgroundResource(R.drawable.commom_tab_selected_left);
                secondTab.setBackgroundResource(R.drawable.commom_tab_normaltwo);
                thirdTab.setBackgroundResource(R.drawable.commom_tab_normal_right);

                firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                secondTab.setTextColor(getResources().getColor(R.color.white));
                thirdTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                firstTab.setBackgroundResource(R.drawable.commom_tab_normal_left);
                secondTab.setBackgroundResource(R.drawable.commom_tab_selected_center);
                thirdTab.setBackgroundResource(R.drawable.commom_tab_normal_right);

                firstTab.setTextColor(getResources().getColor(R.color.white));
                secondTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                thirdTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                firstTab.setBackgroundResource(R.drawable.commom_tab_normal_left);
                secondTab.setBackgroundResource(R.drawable.commom_tab_normaltwo);
                thirdTab.setBackgroundResource(R.drawable.commom_tab_selected_right);

                firstTab.setTextColor(getResources().getColor(R.color.white));
                secondTab.setTextColor(getResources().getColor(R.color.white));
                thirdTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                break;
        }
        viewPager.setCurrentItem(index);
        updateApplyButton(index);
    }

    /**
     * Two-page layout with the perform page: firstTab maps to pager index 0 and secondTab to index
     * 1.
     */
    public void selectTwoTabsPerson(int index){
        switch (index){
            case 0:
                firstTab.setBackgroundResource(R.drawable.commom_tab_selected_left);
                secondTab.setBackgroundResource(R.drawable.commom_tab_normal_right);

                firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                secondTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                firstTab.setBackgroundResource(R.drawable.commom_tab_normal_left);
                secondTab.setBackgroundResource(R.drawable.commom_tab_selected_right);

                firstTab.setTextColor(getResources().getColor(R.color.white));
                secondTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                break;
        }
        viewPager.setCurrentItem(index);
        updateApplyButton(index);
    }

    /**
     * Two-page layout with the manage page, which is shown on thirdTab and maps to pager index 1.
     */
    public void selectTwoTabsManager(int index){
        switch (index){
            case 0:
                firstTab.setBackgroundResource(R.drawable.commom_tab_selected_left);
                thirdTab.setBackgroundResource(R.drawable.commom_tab_normal_right);

                firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                thirdTab.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                firstTab.setBackgroundResource(R.drawable.commom_tab_normal_left);
                thirdTab.setBackgroundResource(R.drawable.commom_tab_selected_right);

                firstTab.setTextColor(getResources().getColor(R.color.white));
                thirdTab.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        viewPager.setCurrentItem(index);
        updateApplyButton(index);
    }

    /**
     * The apply button is visible only while the all page at index 0 is shown.
     */
    public void updateApplyButton(int index){
        if (index == 0){
            applyButton.setVisibility(View.VISIBLE);
        }else {
            applyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the intent in activityManager under the id flag and returns its window's decor view
     * for use as a pager page. The same id goes in as "topType" so the embedded activity knows its
     * tab. activityManager must already exist, which onCreate ensures before the lookup starts.
     */
    public View startTabActivity(String flag, Intent intent){
        intent.putExtra("topType",flag);
        intent.putExtra("mouble", (Serializable) pageViews);
        final Window window = activityManager.startActivity(flag, intent);
        return window.getDecorView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_toptab);

        app = (MyApplication) getApplicationContext();

        // With singleMode true only one embedded activity is resumed at a time; dispatchCreate
        // passes savedInstanceState on to the embedded activities.
        activityManager = new LocalActivityManager(this,true);
        activityManager.dispatchCreate(savedInstanceState);

        // Tabs are not built here; they wait for the lookup callback to post message 1.
        loadApplyAuth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing isFinishing() lets the embedded activities be finished too when this activity is
        // finishing.
        activityManager.dispatchDestroy(isFinishing());
    }

    @Override
    public void onClick(View v) {

        // Each tab click is resolved by page count. With two pages, both the second and the third
        // label lead to pager index 1. In the one-page layout, any tab click only reapplies the
        // first tab's bordered style.
        switch (v.getId()){

            case R.id.first:
                if (pageViews.size() == 3) {
                    selectThreeTabs(0);
                }else if (pageViews.size() == 2){

                    if (isPersonLiable.equals("1")){
                        selectTwoTabsPerson(0);
                    }else {
                        selectTwoTabsManager(0);
                    }
                }else if (pageViews.size() == 1){
                    firstTab.setBackgroundResource(R.drawable.commom_tab_border_left);
                    firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                }
                break;
            case R.id.second:
                if (pageViews.size() == 3) {
                    selectThreeTabs(1);
                }else if (pageViews.size() == 2){

                    if (isPersonLiable.equals("1")){
                        selectTwoTabsPerson(1);
                    }else {
                        selectTwoTabsManager(1);
                    }
                }else if (pageViews.size() == 1){
                    firstTab.setBackgroundResource(R.drawable.commom_tab_border_left);
                    firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                }
                break;
            case R.id.third:
                if (pageViews.size() == 3) {
                    selectThreeTabs(2);
                }else if (pageViews.size() == 2){

                    if (isPersonLiable.equals("1")){
                        selectTwoTabsPerson(1);
                    }else {
                        selectTwoTabsManager(1);
                    }
                }else if (pageViews.size() == 1){
                    firstTab.setBackgroundResource(R.drawable.commom_tab_border_left);
                    firstTab.setTextColor(getResources().getColor(R.color.commontextcolor));
                }
                break;

            // Opens the venue application screen with flag "0"; the button is shown only while
            // page 0 is current.
            case R.id.applyButton:
                Intent intent = new Intent(this, ApplyVenuesAct.class);
                intent.putExtra("flag","0");
                startActivity(intent);
                break;
        }

    }
}
