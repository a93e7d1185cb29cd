/*
 * Shows a two-page contact picker: one page lists every staff member and the other groups them by
 * department. The activity also keeps a static list of the chosen people, shared across instances,
 * plus a list of chosen departments. onCreate reads the launch extras, binds the views and starts
 * an async department request. The response fills departments and allUsers and marks who starts
 * checked. Message 4 then builds both pages. Later toggles reach the selection through the handler
 * or a local REFRESH broadcast, and the submit button sends a local SUBMIT broadcast with the
 * result and closes the activity.
 */
package xzd.xiaozhida.com.AddressBookTool;

import base.StatusBarActivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.contacts.CheckableContactListFragment;
import app.contacts.ExpandableContactFragment;
import app.contacts.FragmentTabAdapter;
import app.dialog.LoadingDialog;
import app.util.ApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

/**
 * The activity passes itself to the API client, so both API callbacks below run for its own
 * requests and are filtered by the request tag.
 */
public class AddressBookAct extends StatusBarActivity implements  View.OnClickListener, ApiClient.ResultCallback {

    LoadingDialog loadingDialog;
    /**
     * Holds the most recently created instance. onDestroy clears it only when it still points at
     * the activity being destroyed and that activity is finishing, so an older instance's teardown
     * cannot wipe a newer one.
     */
    @SuppressLint("StaticFieldLeak")
    static AddressBookAct instance;

    /**
     * The list is static, so it outlives this activity and is shared with any other instance.
     * Entries are matched by getId, and the add paths skip an id that is already present. Message
     * 4 replaces the list object entirely.
     */
    static List<ContactPerson> selectedUsers = new ArrayList<>();

    /**
     * People passed in as already chosen. When flag is "0" they are matched against each loaded
     * member by email; for other flags they are matched by id.
     */
    List<ContactPerson> contactUsers;

    /**
     * Chosen departments. For type "1" this list is seeded from the depart_list extra, and
     * messages 2 and 3 add, replace or remove entries by id.
     */
    List<ClassItem> selectedDepartments = new ArrayList<>();

    LinearLayout leftPanel,rightPanel,bottomBar;
    TextView tabFirst, tabSecond,totalCount;

    TextView selectedCount;

    TextView viewSelectedButton, submitButton;

    ViewPager pager;
    /**
     * Pages for the pager. The list is created empty in onCreate and filled only by message 4,
     * which sets the tab order the casts rely on.
     */
    List<Fragment> fragments;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler () {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ContactPerson contact = (ContactPerson)msg.obj;
                    if(fragments != null) {
                        ExpandableContactFragment c = (ExpandableContactFragment) fragments.get(1);
                        c.updateContact(contact);
                    }
                    // A checked value of "0" means unchecked, so every entry with that id is
                    // dropped; any other value adds the contact when its id is absent. Example:
                    // selected [A, B] and B arrives with "0", which leaves [A] and shows 选1人.
                    if (contact.getChecked().equals("0")) {
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (contact.getId().equals(selectedUsers.get(i).getId())) {
                                selectedUsers.remove(i);
                            }
                        }
                    } else {
                        boolean contains = false;
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (contact.getId().equals(selectedUsers.get(i).getId())) {
                                contains = true;
                            }
                        }
                        if (!contains) {
                            selectedUsers.add(contact);
                        }
                    }
                    selectedCount.setText("选" + selectedUsers.size() + "人");
                    break;
                case 1:
                    // Same selection rule as case 0, but the contact is mirrored onto the flat
                    // list page instead.
                    ContactPerson toggledContact = (ContactPerson)msg.obj;
                    if(fragments != null) {
                        CheckableContactListFragment f = (CheckableContactListFragment) fragments.get(0);
                        f.updateContact(toggledContact);
                    }
                    if (toggledContact.getChecked().equals("0")) {
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (toggledContact.getId().equals(selectedUsers.get(i).getId())) {
                                selectedUsers.remove(i);
                            }
                        }
                    } else {
                        boolean contains = false;
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            if (toggledContact.getId().equals(selectedUsers.get(i).getId())) {
                                contains = true;
                            }
                        }
                        if (!contains) {
                            selectedUsers.add(toggledContact);
                        }
                    }

                    selectedCount.setText("选" + selectedUsers.size() + "人");
                    break;
                case 2:
                    ClassItem department = (ClassItem) msg.obj;
                    // Stays true until an entry with the same id is found. That entry is then
                    // replaced in place with the incoming ClassItem, so its latest member list
                    // wins and the department is not listed twice.
                    boolean added = true;
                    for (int i = 0; i < selectedDepartments.size(); i++) {
                        if(department.getId().equals(selectedDepartments.get(i).getId())) {
                            selectedDepartments.set(i,department);
                            added = false;
                        }
                    }
                    if(added) {
                        selectedDepartments.add(department);
                    }
                    break;
                case 3:
                    ClassItem removedDepartment = (ClassItem) msg.obj;
                    for (int i = 0; i < selectedDepartments.size(); i++) {
                        if (selectedDepartments.get(i).getId().equals(removedDepartment.getId())) {
                            selectedDepartments.remove(i);
                        }
                    }
                    break;
                case 4:
                    try {
                        // allUsers can hold the same teacher once per department, so the total
                        // counts distinct ids. Example: A in two departments and B in one gives
                        // three entries but "总2人".
                        totalCount.setText("总" + uniqueByTeacherId(allUsers).size() + "人");
                        // Rebuilds the selection from the checked flags set during parsing.
                        // Anything left in the static list from an earlier use of the screen is
                        // discarded first.
                        selectedUsers.clear();
                        for (int i = 0; i < allUsers.size(); i++) {
                            if (allUsers.get(i).getChecked().equals("1")) {
                                selectedUsers.add(allUsers.get(i));
                            }
                        }
                        // uniqueByTeacherId returns a new list sorted by id, so selectedUsers now
                        // points at a different object with one entry per id.
                        selectedUsers = uniqueByTeacherId(selectedUsers);
                        selectedCount.setText("选" + selectedUsers.size() + "人");
                        // The tab order is fixed here: index 0 is CheckableContactListFragment and index 1
                        // is ExpandableContactFragment. The casts in the message handler and in
                        // the refresh receiver depend on this order.
                        fragments.add(new CheckableContactListFragment(allUsers, messageHandler, flag));
                        fragments.add(new ExpandableContactFragment(departments, messageHandler, flag));
                        // Pages are attached only after parsing is done, so each page gets the
                        // filled allUsers and departments lists.
                        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
                        pager.setAdapter(tabAdapter);
                        pager.setCurrentItem(0);
                        // Dismissed here on success. The catch path below also dismisses it, so a
                        // failure while building the pages does not leave the loading dialog up.
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception x) {
                            x.printStackTrace();
                        }
                    }
            }
        }
    };

    /**
     * Handles local "android.intent.action.REFRESH" broadcasts that carry a ContactPerson under
     * "pp". The contact is pushed into both pages, then the same checked rule as the handler is
     * applied to the selection and the count is refreshed.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context c, Intent i) {
            // UI更新代码
            ContactPerson contact2 = (ContactPerson)i.getSerializableExtra("pp");
            if(fragments != null) {
                ExpandableContactFragment f = (ExpandableContactFragment) fragments.get(1);
                f.updateContact(contact2);
                CheckableContactListFragment c2 = (CheckableContactListFragment) fragments.get(0);
                c2.updateContact(contact2);
            }
            if (contact2.getChecked().equals("0")) {
                for (int ii = 0; ii < selectedUsers.size(); ii++) {
                    if (contact2.getId().equals(selectedUsers.get(ii).getId())) {
                        selectedUsers.remove(ii);
                    }
                }
            } else {
                boolean contains = false;
                for (int ii = 0; ii < selectedUsers.size(); ii++) {
                    if (contact2.getId().equals(selectedUsers.get(ii).getId())) {
                        contains = true;
                    }
                }
                if (!contains) {
                    selectedUsers.add(contact2);
                }
            }

            selectedCount.setText("选" + selectedUsers.size() + "人");

        }
    };

    MyApplication app;

    /**
     * Only "0" and "1" load extras in onCreate. Any other value, or a missing extra, leaves
     * contactUsers and departList null.
     */
    String type; // 0普通用户,1班主任
    /**
     * initViews and onClick call flag.equals, so the launching intent has to carry a non-empty
     * "flag" extra.
     */
    String flag; // 0：单独到个人,1：单独到班级,2：两者都可选择

    /**
     * Set only for type "1". Every member of a department in this list starts checked.
     */
    List<ClassItem> departList;

    /**
     * Filled once per department in the server response, in response order.
     */
    List<ClassItem> departments = new ArrayList<>();
    /**
     * A flat list of every department member. A teacher who belongs to several departments appears
     * once per department.
     */
    List<ContactPerson> allUsers = new ArrayList<>();

    /**
     * Must run after flag is read from the intent, because the panel visibility depends on it.
     * With flag "2" both side panels are hidden.
     */
    private void initViews() {
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnClickListener(this);
        tabFirst = findViewById(R.id.tabFirst);
        tabSecond = findViewById(R.id.tabSecond);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        totalCount = findViewById(R.id.totalCount);
        selectedCount = findViewById(R.id.selectedCount);
        viewSelectedButton = findViewById(R.id.viewSelectedButton);
        viewSelectedButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        pager = findViewById(R.id.pager);
        pager.setOnPageChangeListener(pageListener);

        leftPanel = findViewById(R.id.leftPanel);
        rightPanel = findViewById(R.id.rightPanel);
        if(flag.equals("2")) {
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
        } else {
            leftPanel.setVisibility(View.VISIBLE);
            rightPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ViewPager页面切换监听
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        // 页面选中
        @Override
        public void onPageSelected(int arg0) {
            // Keeps the tab styling in step when the user swipes rather than taps a tab.
            selectTab(arg0);
        }

        // 页面正在滑动
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 根据当前页切换标签样式<br/>
     * @param position 0:页面1 ; 1:页面2
     */
    public void selectTab(int position) {
        // Positions other than 0 and 1 leave the tab styling unchanged.
        switch (position) {
            case 0: {
                tabFirst.setBackgroundResource(R.drawable.tab_blue_left2);
                tabSecond.setBackgroundResource(R.drawable.tab_blue_mid2);
                tabFirst.setTextColor(getResources().getColor(R.color.white));
                tabSecond.setTextColor(getResources().getColor(R.color.tab_text_normal));
                break;
            }
            case 1: {
                tabFirst.setBackgroundResource(R.drawable.tab_blue_left_normal2);
                tabSecond.setBackgroundResource(R.drawable.tab_blue_right2);
                tabFirst.setTextColor(getResources().getColor(R.color.tab_text_normal));
                tabSecond.setTextColor(getResources().getColor(R.color.white));
                break;
            }
        }
    }

    /**
     * 加载教工
     */
    private void loadDepartments() {
        // Builds a get_dept_list_user command, limited to the current user's school year and term,
        // and signs the body with a timestamp before sending it.
        JSONObject cmdRequest = ApiRequests.buildCmdRequest("get_dept_list_user");
        JSONObject jsonPairs = ApiRequests.buildJsonPairs("school_year", app.getUserOrRedirect().getCur_school_year(), "school_term", app.getUserOrRedirect().getCur_school_term());
        JSONObject jsonBody = ApiRequests.addCondition(cmdRequest, jsonPairs);
        String signedBody = ApiRequests.buildSignedBodyWithTime(jsonBody);
        // Tag 1 routes the response to the type 1 branches of onApiSuccess and onApiFailure.
        ApiClient.requestAsyncWithUrl("get_dept_list_user", 1, this, signedBody, MyApplication.getUrl().getApiUrl() + "/api_abc/api-s1.php");
    }

    /**
     * Ids are compared as strings, so "10" sorts before "9".
     */
    private static int compareByTeacherId(ContactPerson o1, ContactPerson o2) {
        return o1.getId().compareTo(o2.getId());
    }

    /**
     * The TreeSet treats two people with equal ids as one and keeps whichever was added first. The
     * result is ordered by id. Example: [B(2), A(1), A'(1)] becomes [A, B].
     */
    private static ArrayList<ContactPerson> uniqueByTeacherId(List<ContactPerson> list) {
        Set<ContactPerson> set = new TreeSet<ContactPerson>((a, b) -> compareByTeacherId(a, b));
        set.addAll(list);
        return new ArrayList<ContactPerson>(set);
    }

    /**
     * Only tag 1 is handled. Each result becomes a ClassItem whose members are ContactPersons, and
     * each member is added both to its department and to allUsers.
     */
    @Override
    public void onApiSuccess(int type, String response) {
        if(type == 1) {
            try {
                JSONObject temp = new JSONObject(response);
                if(temp.getString("code").equals("0")) {
                    JSONArray jsonArray = temp.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ClassItem classItem = new ClassItem();
                        classItem.setId(JsonUtil.optString(jsonObject,"dept_id"));
                        classItem.setTitle(JsonUtil.optString(jsonObject,"dept_name"));
                        // An empty dept_tag is replaced by the fixed label "年段班级管理".
                        classItem.setSubtitle(jsonObject.getString("dept_tag").equals("") ? "年段班级管理" : jsonObject.getString("dept_tag"));
                        JSONArray dept_user = JsonUtil.optJSONArray(jsonObject,"dept_user");
                        List<ContactPerson> contents = new ArrayList<>();
                        for (int j = 0; j < dept_user.length(); j++) {
                            JSONObject jsonObject1 = dept_user.getJSONObject(j);
                            // 解析数据
                            ContactPerson member = new ContactPerson();
                            member.setNickname(jsonObject.getString("dept_id"));
                            member.setAvatarUrl(jsonObject.getString("dept_name"));
                            classItem.setSubtitle(jsonObject.getString("dept_tag").equals("") ? "年段班级管理" : jsonObject.getString("dept_tag"));
                            member.setId(jsonObject1.getString("teacher_id"));
                            member.setName(jsonObject1.getString("teacher_name"));
                            member.setUnused4(jsonObject1.getString("sex"));
                            member.setPhone(jsonObject1.getString("industry_no"));
                            // The member's email field is filled from user_id, and that is the
                            // field compared when flag is "0".
                            member.setEmail(jsonObject1.getString("user_id"));
                            member.setDepartment(jsonObject1.getString("mobile_number"));
                            member.setUnused2(jsonObject1.getString("pic_name"));
                            // With departList present, members of a listed department are checked
                            // outright. Other members are checked only if they appear in
                            // contactUsers. Example with flag "0": contactUsers holds an entry
                            // whose email is "u1", so a member with user_id "u1" gets "1".
                            if(departList != null) {
                                boolean departmentListed = false;
                                for (int h = 0; h < departList.size(); h++) {
                                    if(departList.get(h).getId().equals(jsonObject.getString("dept_id"))) {
                                        departmentListed = true;
                                    }
                                }
                                if(!departmentListed) {
                                    // Flag "0" matches on user_id against email; every other flag
                                    // matches on teacher_id against id.
                                    if (flag.equals("0")) {
                                        boolean isHere = false;
                                        for (int k = 0; k < contactUsers.size(); k++) {
                                            if (contactUsers.get(k).getEmail().equals(jsonObject1.getString("user_id"))) {
                                                isHere = true;
                                            }
                                        }
                                        if (!isHere) {
                                            member.setChecked("0");
                                        } else {
                                            member.setChecked("1");
                                        }
                                    } else {
                                        boolean isHere = false;
                                        for (int k = 0; k < contactUsers.size(); k++) {
                                            if (contactUsers.get(k).getId().equals(jsonObject1.getString("teacher_id"))) {
                                                isHere = true;
                                            }
                                        }
                                        if (!isHere) {
                                            member.setChecked("0");
                                        } else {
                                            member.setChecked("1");
                                        }
                                    }
                                } else {
                                    member.setChecked("1");
                                }
                            } else {
                                // Without departList the same matching applies for flags "0" and
                                // "1". Any other flag, such as "2", starts every member unchecked.
                                switch (flag) {
                                    case "0":
                                        boolean isHere = false;
                                        for (int k = 0; k < contactUsers.size(); k++) {
                                            if (contactUsers.get(k).getEmail().equals(jsonObject1.getString("user_id"))) {
                                                isHere = true;
                                            }
                                        }
                                        if (!isHere) {
                                            member.setChecked("0");
                                        } else {
                                            member.setChecked("1");
                                        }
                                        break;
                                    case "1":
                                        boolean iisHere = false;
                                        for (int k = 0; k < contactUsers.size(); k++) {
                                            if (contactUsers.get(k).getId().equals(jsonObject1.getString("teacher_id"))) {
                                                iisHere = true;
                                            }
                                        }
                                        if (!iisHere) {
                                            member.setChecked("0");
                                        } else {
                                            member.setChecked("1");
                                        }
                                        break;
                                    default:
                                        member.setChecked("0");
                                        break;
                                }
                            }

                            // The same ContactPerson object goes into both lists, so a check state
                            // set on it is seen through either list.
                            contents.add(member);
                            allUsers.add(member);
                        }
                        classItem.setStudents(contents);
                        departments.add(classItem);
                    }
                } else {
                    Toast.makeText(AddressBookAct.this,temp.getString("msg"),Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Sent even when code is not "0" or parsing throws, so the dialog is always dismissed
            // and the pages are built from whatever was parsed.
            Message msg = new Message();
            msg.what = 4;
            messageHandler.sendMessage(msg);
        }
    }

    // 向服务器提交请求失败
    @Override
    public void onApiFailure(int type, final String errorMessage) {
        // Only tag 1 is handled. "fails" is shown as a timeout. The numeric codes 400, 404 and 500
        // get their own messages, and other numbers get a generic retry message. Non-numeric text
        // makes parseInt throw, and the catch then shows the raw text, so "abc" is toasted as
        // "abc".
        if(type == 1) {
            // 隐藏加载圈
            loadingDialog.dismiss();
            try {
                if (errorMessage.equals("fails")) {
                    Toast.makeText(AddressBookAct.this, "网络异常,请求超时!", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(errorMessage) == 400) {
                    Toast.makeText(AddressBookAct.this, "错误码:400\n请求无响应!", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(errorMessage) == 404) {
                    Toast.makeText(AddressBookAct.this, "错误码:404\n请求无响应!", Toast.LENGTH_LONG).show();
                } else if (Integer.parseInt(errorMessage) == 500) {
                    Toast.makeText(AddressBookAct.this, "错误码:500\n请求无响应!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddressBookAct.this, "网络请求失败,请重试!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(AddressBookAct.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null, so the pages saved before a recreate are not restored: message 4 builds them anew
        // after each load, and the pager must show those in fragments.
        super.onCreate(null);
        setContentView(R.layout.teacher_select_address_book);
        // The activity is published before the load starts.
        instance = this;
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        app = (MyApplication) getApplicationContext();
        app.addActivity(this);

        // Each extra is copied only when it is non-empty; otherwise the field stays null.
        if(!TextUtils.isEmpty(this.getIntent().getStringExtra("type"))) {
            type = this.getIntent().getStringExtra("type");
        }
        if(!TextUtils.isEmpty(this.getIntent().getStringExtra("flag"))) {
            flag = this.getIntent().getStringExtra("flag");
        }
        if(!TextUtils.isEmpty(type)) {
            // Type "1" also seeds selectedDepartments from depart_list, so preselected departments
            // count as chosen before any toggle.
            switch (type) {
                case "0":
                    contactUsers = (List<ContactPerson>) this.getIntent().getSerializableExtra("personalcontentList");
                    break;
                case "1":
                    departList = (List<ClassItem>) this.getIntent().getSerializableExtra("depart_list");
                    selectedDepartments.addAll(departList);
                    contactUsers = (List<ContactPerson>) this.getIntent().getSerializableExtra("personalcontentList");
                    break;
            }
        }

        // Created before the request is sent, so message 4 always has a list to add the two pages
        // to.
        fragments = new ArrayList<>();

        initViews();
        loadDepartments();

        // Registered for the lifetime of the activity and unregistered first thing in onDestroy.
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.REFRESH");
        b.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (instance == this && isFinishing()) {
            instance = null;
        }
        app.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the bottom bar and the submit button fall through to finish(). For flags other than
        // "2", an empty contactUsers or departList (type "0" passes none) clears the shared
        // selection before closing, and nothing is broadcast.
        if (v.getId() == R.id.bottomBar) {
            // 底部布局
            if (!flag.equals("2")) {
                // For flags other than "2", the shared selection is cleared when contactUsers is
                // empty or departList is absent or empty.
                if (contactUsers.size() == 0 || departList == null || departList.size() == 0) {
                    selectedUsers.clear();
                }
            }
        } else if (v.getId() == R.id.tabFirst) {
            pager.setCurrentItem(0);
            selectTab(0);
            return;
        } else if (v.getId() == R.id.tabSecond) {
            pager.setCurrentItem(1);
            selectTab(1);
            return;
        } else if (v.getId() == R.id.viewSelectedButton) {
            Intent intent = new Intent(this, SeeSelectAct.class);
            // The current selection lists are handed to SeeSelectAct, together with the
            // distinct-id total as a string under "all".
            intent.putExtra("select", (Serializable) selectedUsers);
            intent.putExtra("selectDepart", (Serializable) selectedDepartments);
            intent.putExtra("all",uniqueByTeacherId(allUsers).size() + "");
            startActivity(intent);
            return;
        } else if (v.getId() == R.id.submitButton) {
            Intent intent2;
            // When a "name" extra is present, "selecta" gets a copy of the selection taken before
            // pruning. Both branches then remove from selectedUsers anyone who belongs to a
            // selected department. Example: department D holds A and B, and the selection is [A,
            // C]; "selecta" is [A, C] and "select" is [C].
            if (!TextUtils.isEmpty(this.getIntent().getStringExtra("name"))) {
                intent2 = new Intent("android.intent.action.SUBMIT");
                intent2.putExtra("selecta", new ArrayList<>(selectedUsers));
                for (int i = 0; i < selectedDepartments.size(); i++) {
                    for (int j = 0; j < selectedDepartments.get(i).getStudents().size(); j++) {
                        for (int k = 0; k < selectedUsers.size(); k++) {
                            if (selectedDepartments.get(i).getStudents().get(j).getId().equals(selectedUsers.get(k).getId())) {
                                selectedUsers.remove(k);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < selectedDepartments.size(); i++) {
                    for (int j = 0; j < selectedDepartments.get(i).getStudents().size(); j++) {
                        for (int k = 0; k < selectedUsers.size(); k++) {
                            if (selectedDepartments.get(i).getStudents().get(j).getId().equals(selectedUsers.get(k).getId())) {
                                selectedUsers.remove(k);
                            }
                        }
                    }
                }
                intent2 = new Intent("android.intent.action.SUBMIT");
            }
            // "select" carries the pruned selection with one entry per id, sorted by id, and
            // "selectDepart" carries the chosen departments.
            intent2.putExtra("select", uniqueByTeacherId(selectedUsers));
            intent2.putExtra("selectDepart", (Serializable) selectedDepartments);
            LocalBroadcastManager b = LocalBroadcastManager.getInstance(this);
            b.sendBroadcast(intent2);
        } else {
            return;
        }
        // Reached only from the bottom bar and the submit button; every other click returns before
        // this point.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResult) {
        // Only request code 1 is checked. An empty result, which occurs when the request is
        // interrupted, is treated the same as a denial.
        if(requestCode == 1) {
            if(grantResult.length <= 0 || grantResult[0] != PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"授权失败！",Toast.LENGTH_LONG).show();
            }
        }
    }
}
