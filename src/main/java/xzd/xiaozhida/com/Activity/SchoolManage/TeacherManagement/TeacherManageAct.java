/*
 * Hosts three tabs: staff management, account settings and the user's own information. Each tab is
 * a fragment kept in fragments and tagged by its index. On a fresh start it loads the department
 * list with its staff, then asks the server whether the user has each of two functions. The tabs
 * are built only once both answers have set gradeLeaderFlag and adminFlag. Network callbacks reach
 * the screen only through handler messages: 1 or 2 after departments load or fail, and 3 after
 * each function answer. Tab clicks set currentTab, restyle the title bar and swap fragments, and
 * currentTab is saved across recreation.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import base.AppBaseActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.teacher.filter.TeacherSelectFragment;
import app.teacher.filter.TeacherScreeningFragment;
import app.teacher.filter.TeacherInfoFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;

import app.util.ApiRequests;
import app.util.JsonUtil;

public class TeacherManageAct extends AppBaseActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    /**
     * The fragment shown last, which each switch hides before showing the new tab; it starts as a
     * placeholder that is never added to the manager.
     */
    private Fragment  currentFragment   = new Fragment();
    /**
     * Index in this list equals both the tab index and the tag the fragment is added under.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    //当前页的下标
    private int currentTab = 0;

    MyApplication app;

    /**
     * Filled by loadDepartments: each teacher appears in its department's list and also in
     * teachers, and both lists are handed to the first two tabs.
     */
    List<ClassItem> departments = new ArrayList<>();
    List<ContactPerson> teachers = new ArrayList<>();
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            try
            {
                switch (msg.what)
                {
                    case 1:
                    case 2:
                        // Both cases start the two function queries, so a failed department load
                        // still builds the tabs, with the lists as they stand.
                        queryFunctionStatus(1500010701);
                        queryFunctionStatus(1500010702);
                        break;
                    case 3:
                        // While adminFlag is still null, this equals call throws and the catch
                        // drops the message, so the tabs are built on the message 3 that follows
                        // the later answer.
                        if(!adminFlag.equals("1"))
                        {
                            secondTab.setVisibility(View.GONE);
                        }
                        else
                        {
                            secondTab.setVisibility(View.VISIBLE);
                        }
                        // The size check lets only the first message 3 that finds both flags set
                        // build the tabs, and later ones fall through; a flag of "0" or "-1" still
                        // counts as set.
                        if(!TextUtils.isEmpty(gradeLeaderFlag) && !TextUtils.isEmpty(adminFlag) && fragments.size() == 0)
                        {
                            // Tabs are created in index order, and commitCurrentFragment then adds
                            // the one at currentTab under its index tag.
                            fragments.add(new TeacherScreeningFragment(TeacherManageAct.this, teachers, departments, gradeLeaderFlag, adminFlag));
                            fragments.add(new TeacherSelectFragment(TeacherManageAct.this, teachers, departments, gradeLeaderFlag, adminFlag));
                            fragments.add(new TeacherInfoFragment(gradeLeaderFlag, adminFlag));
                            commitCurrentFragment();
                            // Reached only when onCreate created loadingDialog and loaded data.
                            // After a restore that found all three tabs, fragments is already
                            // filled and this block is skipped.
                            if(loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each flag is null until its query answers. It then holds "1" when the function is granted,
     * "0" when it is not, "-1" on a failed or rejected request, or the number itself when the body
     * is bare digits.
     */
    String gradeLeaderFlag = null, adminFlag = null;
    /**
     * Asks get_user_function for rows matching this user and functionId, then sets the flag tied
     * to that id; 1500010701 drives gradeLeaderFlag and any other id drives adminFlag. Every
     * outcome, failure included, ends by sending message 3.
     */
    private void queryFunctionStatus(int functionId)
    {
        List<String> rows = new ArrayList<String>();
        rows.add("function_type_id");
        rows.add("user_id");
        JSONObject ro = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
        JSONObject w = ApiRequests.buildJsonPairs(
                "user_id", app.getUserOrRedirect().getUserName(),
                "function_id", String.valueOf(functionId)
        );
        String dateTime = ApiRequests.currentDateTime();
        // The signature covers the request time and a body built by the same calls as the posted
        // body, and the time is sent with it.
        String signature = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.attachRowData(ApiRequests.addCondition(ro, w), rows));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(ro, w), rows).toString(), dateTime, signature).enqueue(
            new Callback<String>(){
                @Override
                public void onFailure(Call<String> call, Throwable t){
                    t.printStackTrace();
                    if(functionId == 1500010701){
                        gradeLeaderFlag = "-1";
                    }
                    else {
                        adminFlag = "-1";
                    }
                    Message m = new Message();
                    m.what = 3;
                    handler.sendMessage(m);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response){
                    try
                    {
                        String res=response.body();
                        // A digits-only body is taken as the flag value itself, and anything else
                        // is parsed as JSON.
                        if(!TextUtils.isDigitsOnly(res))
                        {
                            if(!res.equals(""))
                            {
                                JSONObject jo = new JSONObject(res);
                                // Example: records 2 for 1500010701 gives gradeLeaderFlag "1", and
                                // records 0 for 1500010702 gives adminFlag "0".
                                if(jo.getInt("code") == 0)
                                {
                                    if(jo.getInt("records") == 0)
                                    {
                                        if(functionId != 1500010701)
                                        {
                                            adminFlag = "0";
                                        }
                                        else {
                                            gradeLeaderFlag = "0";
                                        }
                                    }
                                    else if(jo.getInt("records") > 0){
                                        if(functionId == 1500010701)
                                        {
                                            gradeLeaderFlag = "1";
                                        }
                                        else {
                                            adminFlag = "1";
                                        }
                                    }
                                    else {
                                        // A negative record count is treated like zero.
                                        if(functionId != 1500010701)
                                        {
                                            adminFlag = "0";
                                        }
                                        else {
                                            gradeLeaderFlag = "0";
                                        }
                                    }
                                }
                                else {
                                    // A nonzero code marks the flag "-1".
                                    if(functionId == 1500010701) {
                                        gradeLeaderFlag = "-1";
                                    }
                                    else {
                                        adminFlag = "-1";
                                    }
                                }
                            }
                        }
                        else {
                            if(functionId != 1500010701)
                            {
                                adminFlag = "" + Integer.parseInt(res);
                            }
                            else {
                                gradeLeaderFlag = "" + Integer.parseInt(res);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any parse error also marks the flag "-1", so message 3 still finds a
                        // value set.
                        if(functionId == 1500010701) {
                            gradeLeaderFlag = "-1";
                        }
                        else {
                            adminFlag = "-1";
                        }
                    }


                    Message m = new Message();
                    m.what = 3;
                    handler.sendMessage(m);
                }
            }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_manage);
        app = (MyApplication) TeacherManageAct.this.getApplicationContext();
        // Stays hidden until tab 2 is shown to a user whose adminFlag is "1"; a click opens the
        // password reset on the info tab.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setBackgroundResource(R.drawable.title_action_refresh);
        actionButton.setOnClickListener(v -> refreshProfile(v));
        firstTab.setText("员工管理");
        firstTab.setOnClickListener(this);
        secondTab.setText("账号设置");
        secondTab.setOnClickListener(this);
        thirdTab.setText("我的信息");
        thirdTab.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // On restore, the tabs are found again by the tags "0", "1" and "2" that
        // commitCurrentFragment gives them. When all three are found no data is reloaded, so
        // teachers and departments stay empty and both flags stay null. Otherwise any recovered
        // tab is removed and the data is loaded as on a fresh start.
        if (savedInstanceState != null && fragmentManager.findFragmentByTag("0") != null
                && fragmentManager.findFragmentByTag("1") != null && fragmentManager.findFragmentByTag("2") != null)
        {
            //当前选择的Fragment
            currentTab = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 0);
            //恢复fragment页面
            fragments.removeAll(fragments);
            // Rebuilt in tag order so list index and tag stay equal.
            fragments.add(fragmentManager.findFragmentByTag("0"));
            fragments.add(fragmentManager.findFragmentByTag("1"));
            fragments.add(fragmentManager.findFragmentByTag("2"));
            // Only shows and hides, because the recovered fragments are already in the manager.
            showCurrentFragment();
        }else
        {
            // Recovered tabs are removed at once with commitNow; otherwise commitCurrentFragment
            // would find an old fragment under the same tag and show it instead of adding the new
            // one.
            for (int i = 0; i < 3; i++) {
                Fragment stale = fragmentManager.findFragmentByTag("" + i);
                if (stale != null) {
                    fragmentManager.beginTransaction().remove(stale).commitNow();
                }
            }
            // Message 3 dismisses this dialog once the tabs are built.
            loadingDialog = new LoadingDialog(this, "数据加载中...");
            loadingDialog.show();
            loadDepartments();
        }
    }

    /**
     * 切换fragment
     */
    private void showCurrentFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == currentTab) {
                // Expects currentTab to be 0, 1 or 2, as onClick sets it or as it is restored.
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        //显示页面
        transaction.commit();
        currentFragment = fragments.get(currentTab);
    }

    /**
     * 使用FragmentTransaction动态加载fragment
     */
    private void commitCurrentFragment() {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A tab not yet in the manager is added into R.id.container under its index tag, which
            // onCreate looks up after recreation; one already present is only shown.
            if (!fragments.get(currentTab).isAdded()) {
                if (getSupportFragmentManager().findFragmentByTag("" + currentTab) == null) {
                    transaction.hide(currentFragment)
                            .add(R.id.container, fragments.get(currentTab), ""+currentTab);
                } else {
                    transaction.hide(currentFragment)
                            .show(fragments.get(currentTab));
                }
            }else {
                transaction.hide(currentFragment)
                        .show(fragments.get(currentTab));
            }
            currentFragment = fragments.get(currentTab);
            transaction.commit();
            // Runs the transaction now so isAdded is already true on the next switch.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            // Any failure, such as indexing past fragments when a tab is clicked before the tabs
            // exist, is printed and ignored.
            e.printStackTrace();
        }
    }

    /**
     * Fetches get_dept_list_user for the user's current school year and term and turns each
     * department into a ClassItem holding its staff as ContactPersons. It then sends message 1 on
     * success, or message 2 with a text in obj on any failure.
     */
    private void loadDepartments()
    {
        JSONObject ro = ApiRequests.buildCmdRequest("get_dept_list_user");
        JSONObject w = ApiRequests.buildJsonPairs(
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term()
        );

        String dateTime = ApiRequests.currentDateTime();
        String signature = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.addCondition(ro, w));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ro, w).toString(), dateTime, signature).enqueue(new Callback<String>(){
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message m = new Message();
                m.what = 2;
                m.obj = t.getMessage();
                handler.sendMessage(m);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try
                {
                    String res=response.body();
                    JSONObject jo = new JSONObject(res);
                    // Here code is compared as a string, whereas queryFunctionStatus reads it as
                    // an integer.
                    if(jo.getString("code").equals("0"))
                    {
                        JSONArray deptArray = JsonUtil.optJSONArray(jo, "results");
                        for(int i = 0; i < deptArray.length(); i ++)
                        {
                            JSONObject deptJson = deptArray.getJSONObject(i);
                            ClassItem item = new ClassItem();
                            item.setId((String) deptJson.opt("dept_id"));
                            item.setTitle((String) deptJson.opt("dept_name"));
                            // An empty dept_tag gives the subtitle "年段班级管理".
                            item.setSubtitle(deptJson.getString("dept_tag").equals("") ? "年段班级管理" : deptJson.getString("dept_tag"));

                            JSONArray studentArr = JsonUtil.optJSONArray(deptJson, "dept_user");
                            List<ContactPerson> teachers = new ArrayList<>();
                            for(int k=0;k < studentArr.length();k++)
                            {
                                JSONObject teacherJson = studentArr.getJSONObject(k);
                                ContactPerson em = new ContactPerson();
                                // The setters take these keys as written: nickname and avatar get
                                // the department id and name, phone gets industry_no, email gets
                                // user_id, department gets mobile_number, and unused4 and unused2
                                // get sex and pic_name.
                                em.setNickname((String) deptJson.opt("dept_id"));
                                em.setAvatarUrl((String) deptJson.opt("dept_name"));
                                item.setSubtitle(deptJson.getString("dept_tag").equals("") ? "年段班级管理" : deptJson.getString("dept_tag"));
                                em.setId((String) teacherJson.opt("teacher_id"));
                                em.setName((String) teacherJson.opt("teacher_name"));
                                em.setUnused4((String) teacherJson.opt("sex"));
                                em.setPhone((String) teacherJson.opt("industry_no"));
                                em.setEmail((String) teacherJson.opt("user_id"));
                                em.setDepartment((String) teacherJson.opt("mobile_number"));
                                em.setUnused2((String) teacherJson.opt("pic_name"));
                                teachers.add(em);
                                // Each person goes both into the department's own list and into
                                // the flat teachers list shared with the tabs.
                                TeacherManageAct.this.teachers.add(em);
                            }
                            item.setStudents(teachers);
                            departments.add(item);
                        }

                        // Example: subtitles [A, 年段班级管理] have no "其他", so the second is renamed
                        // "其他" and its members' unused1 is set to "其他"; with [其他, 年段班级管理] nothing
                        // is renamed.
                        boolean hasOther = false, hasGradeClass = false;
                        for(int x = 0; x< departments.size(); x ++)
                        {
                            if(departments.get(x).getSubtitle().equals("其他"))
                            {
                                hasOther = true;
                            }
                            if(departments.get(x).getSubtitle().equals("年段班级管理"))
                            {
                                hasGradeClass = true;
                            }
                        }

                        if(hasGradeClass && !hasOther)
                        {
                            for(int m=0;m < departments.size();m ++)
                            {
                                if(departments.get(m).getSubtitle().equals("年段班级管理"))
                                {
                                    departments.get(m).setSubtitle("其他");
                                    for(int n=0;n < departments.get(m).getStudents().size();n ++){
                                        ((ContactPerson) departments.get(m).getStudents().get(n)).setUnused1("其他");
                                    }
                                }
                            }
                        }

                        Message m = new Message();
                        m.what = 1;
                        handler.sendMessage(m);
                    }
                    else {
                        Message m = new Message();
                        m.what = 2;
                        m.obj = jo.getString("msg");
                        handler.sendMessage(m);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Message m = new Message();
                    m.what = 2;
                    m.obj = e.getMessage();
                    handler.sendMessage(m);
                }
            }
        });
    }

    /**
     * 点击操作按钮
     */
    private void refreshProfile(View v)
    {
        // Expects the tabs to exist; the button is made visible only on tab 2.
        TeacherInfoFragment f = (TeacherInfoFragment) fragments.get(2);
        f.openResetPassword();
    }

    /**
     * 刷新tab的显示状态
     */
    private void updateTabStyles(){

        // Each case marks one tab as selected. The action button is shown only on tab 2 when
        // adminFlag is "1", and "1".equals also copes with a null flag.
        switch (currentTab)
        {
            case 0:
                actionButton.setVisibility(View.INVISIBLE);
                firstTab.setBackgroundResource(R.drawable.title_tab_left_selected);
                secondTab.setBackgroundResource(R.drawable.title_tab_middle_normal);
                thirdTab.setBackgroundResource(R.drawable.title_tab_right_normal);

                firstTab.setTextColor(getResources().getColor(R.color.highlight_text));
                secondTab.setTextColor(getResources().getColor(R.color.plain_white));
                thirdTab.setTextColor(getResources().getColor(R.color.plain_white));
                break;
            case 1:
                actionButton.setVisibility(View.INVISIBLE);
                firstTab.setBackgroundResource(R.drawable.title_tab_left_normal);
                secondTab.setBackgroundResource(R.drawable.title_tab_middle_selected);
                thirdTab.setBackgroundResource(R.drawable.title_tab_right_normal);
                firstTab.setTextColor(getResources().getColor(R.color.plain_white));
                secondTab.setTextColor(getResources().getColor(R.color.highlight_text));
                thirdTab.setTextColor(getResources().getColor(R.color.plain_white));
                break;
            case 2:
                if(!"1".equals(adminFlag))
                {
                    actionButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    actionButton.setVisibility(View.VISIBLE);
                }
                firstTab.setBackgroundResource(R.drawable.title_tab_left_normal);
                secondTab.setBackgroundResource(R.drawable.title_tab_middle_normal);
                thirdTab.setBackgroundResource(R.drawable.title_tab_right_selected);
                firstTab.setTextColor(getResources().getColor(R.color.plain_white));
                secondTab.setTextColor(getResources().getColor(R.color.plain_white));
                thirdTab.setTextColor(getResources().getColor(R.color.highlight_text));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An unknown id keeps currentTab and just reapplies the same tab.
        if(id == R.id.first){
            currentTab=0;
        }else if(id == R.id.second){
            currentTab=1;
        }else if(id == R.id.third){
            currentTab=2;
        }
        updateTabStyles();
        commitCurrentFragment();
    }



    /**
     * 保存当前选择栏目的fragment
     * @param outState Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //异常退出是保存当前选择的tab
        outState.putInt("STATE_FRAGMENT_SHOW", currentTab);
        // Stores currentTab under the key that onCreate reads on the restore path.
        super.onSaveInstanceState(outState);
    }

}
