/*
 * Lets the user pick one person from the school's department lists. onCreate binds the views,
 * shows a loading dialog and enqueues a signed get_dept_list_user request. Its callback fills
 * departments and allPersons and posts message 5, which builds a contact-list page and a
 * department-list page in the ViewPager, copies checked persons into the static selectedPersons
 * and closes the dialog. Both fragments receive the handler, and a message 0 carrying a
 * ContactPerson is broadcast locally as RADIOSELECT before the activity finishes. Errors from the
 * server, from parsing or from the network arrive as message 1 and appear as a toast.
 */
package xzd.xiaozhida.com.AddressBookTool;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.contacts.ClassItem;
import app.contacts.ClassListFragment;
import app.contacts.ContactPerson;
import app.contacts.ContactListFragment;
import app.contacts.FragmentTabAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

public class RadioPersonAct extends StatusBarActivity implements View.OnClickListener {
    LinearLayout backLayout;
    TextView personTab, deptTab;
    ViewPager pager;
    /**
     * Static, so it is shared by every instance and outlives the activity. It is cleared on a
     * successful load and on back when either chosen list is empty, and message 5 replaces it with
     * a new deduplicated list.
     */
    static List<ContactPerson> selectedPersons = new ArrayList<>();//最终选中的列表
    List<ClassItem> departments = new ArrayList<>();//部门列表
    /**
     * Flat list of every member of every department, in response order; someone in two departments
     * appears twice.
     */
    List<ContactPerson> allPersons = new ArrayList<>();
    MyApplication app;
    List<ContactPerson> chosenPersons = new ArrayList<>();//选中的列表
    List<ClassItem> chosenDepartments = new ArrayList<ClassItem>();
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_radio_person);
        app = (MyApplication)getApplicationContext();
        app.addActivity(this);
        bindViews();
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        loadDepartments();
    }

    /**
     * Codes: 0 is a single pick with a ContactPerson in obj, 1 is error text to show, and 5 means the
     * load finished. The network callback posts here so that view work runs on the thread that
     * created the handler.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what)
            {
                case 0://单选后发送选管意图
                    ContactPerson p = (ContactPerson)msg.obj;
                    // Receivers listen for this action and read the person from the "student"
                    // extra; finishing right after the broadcast makes a single pick close the
                    // picker.
                    Intent intent = new Intent("com.abc.activity.addressbook.RADIOSELECT");
                    intent.putExtra("student", p);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RadioPersonAct.this).sendBroadcast(intent);
                    finish();
                    break;
                case 1:
                    String errinfo = (String) msg.obj;
                    Toast.makeText(RadioPersonAct.this, errinfo, Toast.LENGTH_LONG).show();
                    break;
                case 5://加载的部门和班级列表
                    // The pages are built only here, once the lists are filled, because both
                    // fragments are constructed with allPersons or departments and the handler.
                    fragments = new ArrayList<>();
                    fragments.add(new ContactListFragment(allPersons, handler));
                    fragments.add(new ClassListFragment(departments, handler));
                    FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
                    pager.setAdapter(fragmentTabAdapter);
                    pager.setCurrentItem(0);
                    // Only persons whose checked value is exactly "1" are collected.
                    for (int i = 0; i < allPersons.size(); i++) {
                        if (allPersons.get(i).getChecked().equals("1")) {
                            selectedPersons.add(allPersons.get(i));
                        }
                    }
                    // Removes duplicate ids and sorts by id as strings: for ids "3", "12" and "3"
                    // the result holds "12" then "3", keeping the first "3" seen.
                    selectedPersons = uniqueByTeacherId(selectedPersons);
                    // Checked first so that a dialog no longer showing is not dismissed again.
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Null until message 5 arrives.
     */
    List<Fragment> fragments;

    private void bindViews()
    {
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        deptTab = findViewById(R.id.dept_tab);
        deptTab.setOnClickListener(this);
        personTab = findViewById(R.id.person_tab);
        personTab.setOnClickListener(this);
        pager = findViewById(R.id.pager);
        // Swiping between pages restyles the tabs through selectTab.
        pager.setOnPageChangeListener(pageListener);
    }



    private void loadDepartments(){
        JSONObject pa1 = ApiRequests.buildCmdRequest("get_dept_list_user");
        // The condition carries the current user's school year and term.
        JSONObject pa2 = ApiRequests.buildJsonPairs("school_year", app.getUserOrRedirect().getCur_school_year(), "school_term", app.getUserOrRedirect().getCur_school_term());
        JSONObject p = ApiRequests.addCondition(pa1, pa2);
        // The signature is computed over the command plus condition and sent with the body and the
        // current date-time; the body is rebuilt from the same pa1 and pa2 that produced p.
        String sn = ApiRequests.buildSignedBody(p);
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(pa1, pa2).toString(), ApiRequests.currentDateTime(), sn);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body makes the JSONObject constructor throw, which the catch reports as
                // message 1.
                String resultJson = response.body();
                try {
                    JSONObject result = new JSONObject(resultJson);
                    Message message;
                    // Only code "0" counts as success; any other code shows the server's msg text.
                    if (result.getString("code").equals("0")) {
                        // Cleared before parsing so that the checked persons gathered by message 5
                        // start from empty.
                        selectedPersons.clear();
                        JSONArray jsonArray = JsonUtil.optJSONArray(result, "results");
                        JSONObject temp;
                        JSONArray jsonArray1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            temp = jsonArray.getJSONObject(i);
                            ClassItem item = new ClassItem();
                            item.setId((String)temp.opt("dept_id"));
                            item.setTitle((String)temp.opt("dept_name"));
                            // An empty dept_tag defaults to "年段班级管理"; a missing one makes
                            // getString throw and ends the whole load as message 1.
                            item.setSubtitle(temp.getString("dept_tag").equals("") ? "年段班级管理" : temp.getString("dept_tag"));

                            jsonArray1 = JsonUtil.optJSONArray(temp, "dept_user");
                            List<ContactPerson> members = new ArrayList<>();
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject tt = jsonArray1.getJSONObject(j);
                                ContactPerson member = new ContactPerson();
                                // Each member carries its department's id in nickname and the
                                // department's name in avatarUrl, which AddressBookAdapter shows
                                // as the row subtitle.
                                member.setNickname((String)temp.opt("dept_id"));
                                member.setAvatarUrl((String)temp.opt("dept_name"));
                                item.setSubtitle(temp.getString("dept_tag").equals("") ? "年段班级管理" : temp.getString("dept_tag"));
                                member.setId((String)tt.opt("teacher_id"));
                                member.setName((String)tt.opt("teacher_name"));
                                // Each setter stores the JSON key shown beside it, so readers must
                                // follow this mapping; for example, the mobile number lives in
                                // department and user_id in email.
                                member.setUnused4((String)tt.opt("sex"));
                                member.setPhone((String)tt.opt("industry_no"));
                                member.setEmail((String)tt.opt("user_id"));
                                member.setDepartment((String)tt.opt("mobile_number"));
                                member.setUnused2((String)tt.opt("pic_name"));
                                members.add(member);
                                // Each member goes into both its department's list and the flat
                                // allPersons list, as the same object.
                                allPersons.add(member);
                            }
                            item.setStudents(members);
                            departments.add(item);
                        }
                        //没有“其他”分组时，将年段班级管理归为“其他”
                        boolean hasNiedai = false, hasOther = false;
                        // Scan all subtitles for the two group labels.
                        for (int i = 0; i < departments.size(); i++){
                            if (departments.get(i).getSubtitle().equals("其他"))
                                hasOther = true;
                            if (departments.get(i).getSubtitle().equals("年段班级管理"))
                                hasNiedai = true;
                        }
                        // A rename happens only when some department has the default label and
                        // none is already "其他". Subtitles "行政" and "年段班级管理" become "行政" and "其他",
                        // while a list already holding "其他" is left unchanged. Members of renamed
                        // departments get unused1 set to "其他".
                        if(hasNiedai && !hasOther){
                            for (int i = 0; i < departments.size(); i++){
                                if (departments.get(i).getSubtitle().equals("年段班级管理")) {
                                    departments.get(i).setSubtitle("其他");
                                    for (int j = 0; j < departments.get(i).getStudents().size(); j++)
                                        departments.get(i).getStudents().get(j).setUnused1("其他");
                                }
                            }

                        }
                        // Sent only after every department is parsed, so the pages see complete
                        // lists.
                        message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    } else {
                        String errinfo = result.getString("msg");
                        message = new Message();
                        message.what = 1;
                        message.obj = errinfo;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures show the throwable's message as a toast.
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    //给数组去重排序
    private static int compareByTeacherId(ContactPerson a, ContactPerson b) {
        // Plain String comparison, so ids order lexicographically; a null id throws.
        return a.getId().compareTo(b.getId());
    }
    private static ArrayList<ContactPerson> uniqueByTeacherId(List<ContactPerson> contacts) {
        // Two persons with equal ids count as one, and TreeSet keeps the first one added.
        Set<ContactPerson> set = new TreeSet<>((o1, o2) -> RadioPersonAct.compareByTeacherId(o1, o2));
        set.addAll(contacts);
        return new ArrayList<>(set);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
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

    /**
     * Index 0 highlights the person tab and index 1 the department tab, matching the page order
     * built in message 5; any other index changes nothing.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                personTab.setBackgroundResource(R.drawable.bg_open_right);
                deptTab.setBackgroundResource(R.drawable.bg_close_left_blue);
                personTab.setTextColor(getResources().getColor(R.color.theme_text_white));
                deptTab.setTextColor(getResources().getColor(R.color.theme_text_blue_shen));
                break;
            case 1:
                personTab.setBackgroundResource(R.drawable.bg_back_open_right);
                deptTab.setBackgroundResource(R.drawable.bg_back_close_left);
                personTab.setTextColor(getResources().getColor(R.color.theme_text_blue_shen));
                deptTab.setTextColor(getResources().getColor(R.color.theme_text_white));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_layout:
                // The static selection is cleared when either chosen list is empty, so it survives
                // back only when both lists hold entries.
                if(chosenPersons.size() == 0 || chosenDepartments.size() == 0){
                    selectedPersons.clear();
                }
                finish();
                break;
            case R.id.person_tab:
                // setCurrentItem fires onPageSelected only on a real page change; calling
                // selectTab directly also restyles when the page is already current.
                pager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.dept_tab:
                pager.setCurrentItem(1);
                selectTab(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Undoes the addActivity registration made in onCreate.
        app.removeActivity(this);
    }
}
