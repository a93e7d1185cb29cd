/*
 * Shows teachers in two modes: a flat list sorted by initial letter, with a letter side bar and a
 * search box, and an expandable list grouped by each item's subtitle. A right-side sliding menu
 * holds filter conditions. onCreateView builds both views from the constructor's lists, adds a
 * floating letter overlay to the window manager, and starts loading the conditions from the
 * server. Network callbacks post to messageHandler, which toggles a condition (what 1), installs
 * the condition adapter once conditions arrive (what 2) or shows an error toast (what 3).
 * Confirming the menu sends the selected conditions to the server and opens a result screen with
 * the teachers it returns.
 */
package app.teacher.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.contacts.ContactAdapter;
import app.adapter.GroupedGridAdapter;
import app.adapter.ScreeningAdapter;
import app.contacts.ContactGroup;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.ScreeningAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.TeacherPerInfoAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.bean.Conditions;
import xzd.xiaozhida.com.bean.Screening;

/**
 * All input comes through the non-default constructor rather than an arguments Bundle, which is
 * what the ValidFragment lint check flags and why it is suppressed here.
 */
@SuppressLint("ValidFragment")
public class TeacherScreeningFragment extends Fragment implements View.OnClickListener {
    Context context;
    /**
     * Passed on unchanged to the grouped adapter and, as the "ld" extra, to every activity this
     * fragment starts; typeCode goes the same way as "js".
     */
    String levelCode;
    String typeCode;
    ListView teacherList;
    ContactAdapter teacherAdapter; // 联系人适配器（定义了联系人 + 联系人搜索数据适配器）
    List<ContactPerson> allTeachers = new ArrayList<>(); // 所有联系人数据（不包括搜索数据）
    List<ContactPerson> displayedTeachers = new ArrayList<>(); // 用于展示的联系人数据（在联系人数据的基础上，可能会除去一部分数据或者不变）
    ExpandableListView groupedTeacherList;
    GroupedGridAdapter groupedAdapter;
    EditText searchEdit;
    SideBar sideBar;
    /**
     * Static, so one list is shared by every instance of the fragment; onCreateView appends the
     * initials, then deduplicates and sorts the list in place before handing it to the side bar.
     */
    static List<String> initials = new ArrayList<>(); // 利用list装载所有头文字数据
    private TextView letterOverlay; // 覆盖到页面上展示正在滚动到的字母
    private WindowManager windowManager;
    SlidingMenu slidingMenu;
    ImageView toggleButton;
    ImageView closeMenuButton;
    TextView resetButton;
    TextView confirmButton;
    ExpandableListView conditionList;
    ScreeningAdapter conditionAdapter;
    /**
     * Filled by loadScreeningConditions; each group's children carry a selection flag of "0" or
     * "1", which the menu toggles and applyScreening reads.
     */
    List<Screening> screeningGroups = new ArrayList<>();
    List<ContactPerson> teachers;
    List<ClassItem> teacherItems;
    /**
     * 0 shows the flat list and side bar, 1 shows the grouped list; flipped only by the toggle
     * button.
     */
    int groupedMode = 0;
    /**
     * Maps a subtitle to every item that has it; rebuilt from teacherItems on each onCreateView.
     */
    Map<String, List<ClassItem>> teachersByGroup = new HashMap<>();
    List<ContactGroup> groupList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj holds "group&&child" indices; for example "2&&0" flips the first
                    // condition of the third group.
                    String[] message = ((String) msg.obj).split("&&");
                    // Any flag other than "0" counts as selected, so it is cleared on this tap.
                    if (screeningGroups.get(Integer.parseInt(message[0])).getmList()
                            .get(Integer.parseInt(message[1])).getIsSelect().equals("0")) {
                        screeningGroups.get(Integer.parseInt(message[0])).getmList()
                                .get(Integer.parseInt(message[1])).setIsSelect("1"); // 设置筛选条件中的指定子项被选中
                    } else {
                        screeningGroups.get(Integer.parseInt(message[0])).getmList()
                                .get(Integer.parseInt(message[1])).setIsSelect("0"); // 设置筛选条件中的指定子项被取消
                    }
                    conditionAdapter.notifyDataSetChanged(); // 更新UI
                    break;
                case 2:
                    // The adapter is created only here, after the load succeeded; until then
                    // conditionAdapter is null, so reset skips the refresh until this has run.
                    conditionAdapter = new ScreeningAdapter(context, screeningGroups, messageHandler);
                    conditionList.setAdapter(conditionAdapter);
                    // Expanding every group shows all conditions at once without the user opening
                    // each group.
                    for (int i = 0; i < screeningGroups.size(); i++) { // 展开所有列表筛选条件
                        conditionList.expandGroup(i);
                    }
                    break;
                case 3:
                    // The text is either the server's "msg" field or an exception message from a
                    // failed request or parse.
                    String msg3 = (String) msg.obj;
                    Toast.makeText(getActivity(), msg3, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Only stores the references; no view or list work happens until onCreateView.
     */
    public TeacherScreeningFragment(Context context, List<ContactPerson> teachers,
                                    List<ClassItem> teacherItems, String levelCode, String typeCode) {
        this.teachers = teachers;
        this.teacherItems = teacherItems;
        this.context = context;
        this.levelCode = levelCode;
        this.typeCode = typeCode;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params do not come from the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_teacher_screening, null);
        MyApplication app = (MyApplication) context.getApplicationContext();

        // “所有”界面
        teacherList = rootView.findViewById(R.id.allBody);

        // “群组”界面
        groupedTeacherList = rootView.findViewById(R.id.groupedList);
        // A null indicator hides the default expand arrow on each group row.
        groupedTeacherList.setGroupIndicator(null);
        toggleButton = rootView.findViewById(R.id.toggle);
        toggleButton.setOnClickListener(this);

        // 加载展示联系人数据
        if (teachers.size() > 0) {
            // Two separate copies, so clearing and refilling displayedTeachers during a search
            // never changes allTeachers, which is the list the search runs over.
            allTeachers = distinctSortedTeachers(teachers);
            displayedTeachers = distinctSortedTeachers(teachers);
            // Duplicates are removed by id first, so the list enters this sort in id order; the
            // sort is stable, and teachers who share an initial keep that id order.
            sortDisplayedTeachers();
            // Names starting with a Chinese character, "Li" and "3x" would add the initials of the
            // pinyin reading, "L" and "#".
            for (int i = 0; i < displayedTeachers.size(); i++) {
                String initial = getInitial(displayedTeachers.get(i).getName());
                initials.add(initial);
            }
            // The hash set drops repeated initials; the sort then orders them by String order, in
            // which "#" comes before every capital letter.
            HashSet<String> set = new HashSet<>(initials);
            initials.clear();
            initials.addAll(set);
            Collections.sort(initials);
        }
        // The adapter is given displayedTeachers itself, so later clear/addAll plus
        // notifyDataSetChanged refresh it in place.
        teacherAdapter = new ContactAdapter(context, displayedTeachers, "2");
        teacherList.setAdapter(teacherAdapter);
        teacherList.setOnItemClickListener((p, v, pos, id) -> openTeacherInfo(p, v, pos, id));

        // 群组联系人数据
        teachersByGroup.clear();
        groupList.clear();
        // Items are bucketed by subtitle; the first item with a new subtitle creates its list, and
        // later ones are appended to it.
        for (ClassItem teacherItem : teacherItems) {
            List<ClassItem> items = teachersByGroup.get(teacherItem.getSubtitle());
            if (null == items) {
                items = new ArrayList<>();
                teachersByGroup.put(teacherItem.getSubtitle(), items);
            }
            items.add(teacherItem);
        }
        // HashMap key order is not defined, so the group order on screen is not guaranteed to
        // match teacherItems.
        for (String groupName : teachersByGroup.keySet()) {
            ContactGroup group = new ContactGroup();
            group.setName(groupName);
            group.setItems(teachersByGroup.get(groupName));
            groupList.add(group);
        }
        // The handler is also passed to the grouped adapter, so that adapter can post to the same
        // handleMessage switch.
        groupedAdapter = new GroupedGridAdapter(context, groupList, messageHandler, "1", levelCode, typeCode);
        groupedTeacherList.setAdapter(groupedAdapter);
        // Every group starts expanded, mirroring the condition list.
        for (int i = 0; i < groupList.size(); i++) {
            groupedTeacherList.expandGroup(i);
        }
        groupedTeacherList.setOnItemClickListener((p, v, pos, id) -> openGroupedTeacherInfo(p, v, pos, id));

        // 字母导航栏
        sideBar = rootView.findViewById(R.id.sideBar);
        sideBar.setList(initials); // 设置需要展示的字母
        // If the view is created again while this instance keeps its fields, the earlier overlay
        // is removed first; otherwise a second one would stay on the window.
        if (windowManager != null && letterOverlay != null) {
            windowManager.removeViewImmediate(letterOverlay);
        }
        letterOverlay = (TextView) LayoutInflater.from(context).inflate(
                R.layout.overlay_letter_teacher, null);
        // Hidden until the side bar shows it while a letter is touched.
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.text_gray_inactive));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content, application-level window that is neither focusable nor touchable, so
        // touches and key input still reach the screen beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // This view is added straight to the window manager, not to the fragment layout, so it
        // stays until it is removed explicitly.
        windowManager.addView(letterOverlay, lp);
        // The side bar puts the touched letter into this overlay, and the listener below scrolls
        // the flat list to it.
        sideBar.setTextView(letterOverlay);
        sideBar.invalidate();
        sideBar.setOnTouchingLetterChangedListener(
                l -> scrollToLetter(l));

        // 搜索框
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field's current text is read here, which holds the same content as the
                // Editable passed in.
                String keywords = searchEdit.getText().toString();
                // Search results keep the order of allTeachers, which is id order, and are not
                // re-sorted by initial.
                if (keywords.length() > 0) {
                    List<ContactPerson> list = searchTeachers(keywords);
                    displayedTeachers.clear();
                    displayedTeachers.addAll(list);
                } else {
                    // Clearing the box rebuilds the full list from the constructor's data and
                    // sorts it again, so it matches the state before any search.
                    displayedTeachers.clear();
                    displayedTeachers.addAll(distinctSortedTeachers(teachers));
                    sortDisplayedTeachers();
                }
                teacherAdapter.notifyDataSetChanged();

                // 滚动到顶部
                teacherList.setSelection(0);
            }
        });

        slidingMenu = rootView.findViewById(R.id.menu);
        // The menu slides in from the right and can be dragged open from anywhere on the screen.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setShadowWidthRes(R.dimen.sliding_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_behind_offset);
        slidingMenu.setOffsetFadeDegree(0.40f);
        slidingMenu.setMenu(R.layout.menu_teacher_screening);
        // A click on the menu closes it, but only when the menu is showing.
        slidingMenu.setOnClickListener(v -> toggleMenu(v));
        // The condition list and its buttons belong to the menu layout, so they are found through
        // slidingMenu rather than rootView.
        conditionList = slidingMenu.findViewById(R.id.conditionList);
        conditionList.setGroupIndicator(null);
        resetButton = slidingMenu.findViewById(R.id.resetCondition);
        resetButton.setOnClickListener(this);
        confirmButton = slidingMenu.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        closeMenuButton = rootView.findViewById(R.id.close_screening_menu);
        closeMenuButton.setOnClickListener(this);

        // Asynchronous: the condition list has no adapter until the what 2 message arrives.
        loadScreeningConditions(); // 加载筛选条件
        return rootView;
    }

    // 移除覆盖在窗口上的字母提示
    @Override
    public void onDestroy() {
        super.onDestroy();
        // windowManager is set only in onCreateView, so the overlay added there is removed only if
        // the view was ever created.
        if (windowManager != null) {
            windowManager.removeViewImmediate(letterOverlay);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the four buttons registered with this listener in onCreateView.
        switch (v.getId()) {
            case R.id.confirm: // 提交筛选条件
                applyScreening();
                break;
            case R.id.resetCondition: // 重置筛选条件
                // Clears every condition only on the device; nothing is sent until confirm is
                // pressed.
                for (int i = 0; i < screeningGroups.size(); i++) {
                    for (int j = 0; j < screeningGroups.get(i).getmList().size(); j++) {
                        screeningGroups.get(i).getmList().get(j).setIsSelect("0");
                    }
                }
                if (conditionAdapter != null) {
                    conditionAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.close_screening_menu:
                // showContent slides the menu shut and shows the main content again.
                slidingMenu.showContent();
                break;
            case R.id.toggle: // 切换模式
                // The side bar is hidden in grouped mode because its letters scroll only the flat
                // list.
                if (groupedMode == 0) {
                    // 切换模式
                    teacherList.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    groupedTeacherList.setVisibility(View.VISIBLE);
                    groupedMode = 1;
                } else {
                    teacherList.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    groupedTeacherList.setVisibility(View.GONE);
                    groupedMode = 0;
                }
                break;
        }
    }

    /**
     * 加载筛选条件
     */
    private void loadScreeningConditions() {
        // Asks the server for the filter groups, sending cmd "teacher_info_filter" with condition
        // use_place = info.
        JSONObject cond = ApiRequests.buildCmdRequest("teacher_info_filter");
        JSONObject condition = ApiRequests.buildJsonPairs("use_place", "info"); // 查询条件

        // The signature is taken from one addCondition result, and the post sends the string of a
        // second call with the same inputs, sent together with the current time.
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(cond, condition));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(cond, condition).toString(), ApiRequests.currentDateTime(), signature)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String jsonStr = response.body();
                            // A null body, as Retrofit gives for an unsuccessful HTTP status,
                            // makes this constructor throw, and the catch below reports it as a
                            // toast.
                            JSONObject json = new JSONObject(jsonStr);
                            String stateCode = json.getString("code");
                            // Code "0" is success; any other code shows the server's "msg" text.
                            if (stateCode.equals("0")) {
                                // Each data element is one group with group_name, key and a
                                // "value" array of {title, value} options.
                                JSONArray data = JsonUtil.optJSONArray(json, "data");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    Screening group = new Screening();
                                    group.setType_name(JsonUtil.optString(item, "group_name"));
                                    group.setKey(JsonUtil.optString(item, "key"));

                                    JSONArray subs = JsonUtil.optJSONArray(item, "value");
                                    List<Conditions> list = new ArrayList<Conditions>();
                                    for (int j = 0; j < subs.length(); j++) {
                                        JSONObject sub = subs.getJSONObject(j);
                                        Conditions condition = new Conditions();
                                        condition.setName(JsonUtil.optString(sub, "title"));
                                        condition.setType_id(JsonUtil.optString(sub, "value"));
                                        // Every condition starts unselected; the menu flips it
                                        // through what 1.
                                        condition.setIsSelect("0");
                                        list.add(condition);
                                    }
                                    group.setmList(list);
                                    // Groups are appended to the shared list in the order the
                                    // server returns them.
                                    screeningGroups.add(group);
                                }

                                // Adapter creation is handed to messageHandler rather than done
                                // inside the callback.
                                Message msg = new Message();
                                msg.what = 2;
                                messageHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = json.getString("msg");
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = e.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Network-level failures, such as no connection, also end as a toast
                        // through what 3.
                        t.printStackTrace();

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = t.getMessage();
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 对展示的联系人数据进行排序
     */
    private void sortDisplayedTeachers() {
        // Orders by initial letter only, through compareTeachers.
        Collections.sort(displayedTeachers, (a, b)
                -> compareTeachers(a, b));
    }

    /**
     * 应用筛选条件
     */
    private void applyScreening() {
        // Sends the selected conditions with cmd "choose_teacher_by_condition" and opens the
        // result screen on success.
        JSONObject cond = ApiRequests.buildCmdRequest("choose_teacher_by_condition");
        JSONObject condition = new JSONObject();
        // For each group, the selected children become {title, value} pairs under that group's
        // key; if a group with key K has its first and third children selected, condition maps K
        // to an array of two pairs.
        for (int i = 0; i < screeningGroups.size(); i++) {
            JSONArray conds = new JSONArray();
            for (int j = 0; j < screeningGroups.get(i).getmList().size(); j++) {
                if (screeningGroups.get(i).getmList().get(j).getIsSelect().equals("1")) { // 该筛选项被选中
                    JSONObject pair = new JSONObject();
                    try {
                        pair.put("title", screeningGroups.get(i).getmList().get(j).getName());
                        pair.put("value", screeningGroups.get(i).getmList()
                                .get(j).getType_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    conds.put(pair);
                }
            }
            // Groups with nothing selected are left out, so with no selection at all the condition
            // object is empty.
            if (conds.length() > 0) {
                try {
                    condition.put(screeningGroups.get(i).getKey(), conds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(cond, condition));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(cond, condition).toString(), ApiRequests.currentDateTime(), signature)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String jsonStr = response.body();
                            JSONObject json = new JSONObject(jsonStr);
                            String stateCode = json.getString("code");
                            if (stateCode.equals("0")) {
                                // Builds one ContactPerson per element of the response's data
                                // array.
                                ArrayList<ContactPerson> list = new ArrayList<ContactPerson>();
                                JSONArray data = JsonUtil.optJSONArray(json, "data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    ContactPerson contact2 = new ContactPerson();
                                    contact2.setId(JsonUtil.optString(item, "teacher_id"));
                                    contact2.setName(JsonUtil.optString(item, "teacher_name"));
                                    contact2.setPhone(JsonUtil.optString(item, "industry_no"));
                                    contact2.setEmail(JsonUtil.optString(item, "user_id"));
                                    contact2.setDepartment(JsonUtil.optString(item, "mobile_number"));
                                    list.add(contact2);
                                }
                                // The result screen receives the list as "per", the two codes as
                                // "ld" and "js", and "type" set to "1".
                                Intent intent = new Intent(context, ScreeningAct.class);
                                // The ArrayList goes in as a Serializable extra, so ContactPerson must
                                // be serializable for this to work.
                                intent.putExtra("per", list);
                                intent.putExtra("ld", levelCode);
                                intent.putExtra("js", typeCode);
                                intent.putExtra("type", "1");
                                context.startActivity(intent);
                                // 关闭筛选界面
                                if (slidingMenu.isMenuShowing()) {
                                    slidingMenu.showContent();
                                }
                            } else {
                                // Server errors are toasted here directly, while parse and network
                                // errors go through messageHandler.
                                Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = e.getMessage();
                            messageHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = t.getMessage();
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 联系人对比
     */
    private int compareTeachers(ContactPerson a, ContactPerson b) {
        // An empty name sorts first. Otherwise only initials are compared, and equal initials
        // return 0, which the stable sort uses to keep id order.
        int result = 0;
        if (TextUtils.isEmpty(a.getName()) || TextUtils.isEmpty(b.getName())) {
            result = TextUtils.isEmpty(a.getName()) ? -1 : 1;
        } else {
            if (getInitial(a.getName()).equals(getInitial(b.getName()))) {
                result = 0;
            } else if (getInitial(a.getName()).equals("@") || getInitial(b.getName()).equals("#")) {
                result = -1;
            } else if (getInitial(a.getName()).equals("#") || getInitial(b.getName()).equals("@")) {
                result = 1;
            } else {
                String firstInitial = getInitial(a.getName());
                String secondInitial = getInitial(b.getName());
                // Two capital-letter initials fall back to plain string order, so "B" before "Z".
                result = firstInitial.compareTo(secondInitial);
            }
        }
        return result;
    }

    /**
     * 查看联系人信息
     */
    private void openTeacherInfo(AdapterView<?> p, View v, int pos, long id) {
        // pos indexes displayedTeachers, the list the flat adapter shows, so after a search it
        // points into the filtered results.
        Intent intent = new Intent(context, TeacherPerInfoAct.class);
        intent.putExtra("personnel", displayedTeachers.get(pos));
        intent.putExtra("ld", levelCode);
        intent.putExtra("js", typeCode);
        context.startActivity(intent);
    }

    /**
     * 查看群组联系人信息
     */
    private void openGroupedTeacherInfo(AdapterView<?> p, View v, int pos, long id) {
        // Starts the info screen with the same extras and keys as openTeacherInfo.
        Intent intent = new Intent(context, TeacherPerInfoAct.class);
        intent.putExtra("personnel", displayedTeachers.get(pos));
        intent.putExtra("ld", levelCode);
        intent.putExtra("js", typeCode);
        context.startActivity(intent);
    }

    /**
     * 滚动到字母所指向的地方
     */
    private void scrollToLetter(String l) {
        // -1 stands for "no match", both for an empty letter and for what the adapter returns when
        // no row has that letter.
        int position = -1;
        if (l.length() > 0) {
            position = teacherAdapter.getPositionForLetter(l.charAt(0));
        }
        if (position != -1) {
            // The list selects the row one before the position the adapter returns for that
            // letter.
            teacherList.setSelection(position - 1);
        } else {
            // 滚动到顶部
            if (l.contains("#")) {
                teacherList.setSelection(0);
            }
        }
    }

    /**
     * 点击侧滑菜单：菜单显示时调用 showContent()
     */
    private void toggleMenu(View v) {
        // A tap while the content is showing does nothing.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }
    }

    /**
     * 头文字查询
     *
     * @param str 输入内容
     */
    public String getInitial(String str) {
        // "#" is the result for an empty name and for a first character that is neither a letter
        // nor a Chinese character, such as a digit.
        String initial = "#";
        if (!TextUtils.isEmpty(str)) {
            char cc = str.charAt(0);
            // 判断是不是汉字
            String[] pys = PinyinHelper.toHanyuPinyinStringArray(cc);
            if (pys == null) { // 不是汉字
                // 转大写
                if (cc >= 97 && cc <= 122) {
                    cc -= 32;
                }
                // 是否是字母
                if (cc >= 65 && cc <= 90) {
                    initial = String.valueOf(cc);
                }
            } else { // 是汉字
                // Uses the first letter of the first reading and makes it upper case by
                // subtracting 32; a reading starting with 'z' (122) gives 'Z' (90), and characters
                // with several readings use the first.
                initial = String.valueOf((char) (pys[0].charAt(0) - 32));
            }
        }
        return initial;
    }

    /**
     * 按id比较两个联系人
     */
    private static int compareById(ContactPerson a, ContactPerson b) {
        // Ids compare as strings, so "10" sorts before "9"; both ids must be non-null.
        return a.getId().compareTo(b.getId());
    }

    /**
     * 对联系人数据进行去重和排序
     *
     * @param data 原始数据
     */
    private static ArrayList<ContactPerson> distinctSortedTeachers(List<ContactPerson> data) {
        // Because the comparator uses only id, a TreeSet treats two teachers with the same id as
        // one, keeps the first added, and returns them in id order.
        Set<ContactPerson> set = new TreeSet<>((a, b) -> compareById(a, b));
        set.addAll(data);
        return new ArrayList<ContactPerson>(set);
    }

    /**
     * 搜索联系人信息
     *
     * @param keywords 搜索的关键字
     */
    private List<ContactPerson> searchTeachers(String keywords) {
        List<ContactPerson> list = new ArrayList<>();
        // Input starting with a digit, '/' or '+' is treated as a number; for example "138-0013 1"
        // is matched both as typed and as "13800131".
        if (keywords.matches("^([0-9]|[/+]).*")) { // 数字类型
            String number = keywords.replaceAll("\\-|\\s", "");// 去掉"-"或空格
            for (ContactPerson item : allTeachers) {
                if ((item.getName() != null && (item.getName().contains(number) || item.getName().contains(keywords)))
                        || (item.getDepartment() != null
                                && (item.getDepartment().contains(number) || item.getDepartment().contains(keywords)))) {
                    // contains relies on equals, while duplicates by id were already dropped when
                    // allTeachers was built.
                    if (!list.contains(item)) {
                        list.add(item);
                    }
                }
            }

        } else { // 首字母包含字母或中文
            for (ContactPerson item : allTeachers) {
                if (item.getName() == null || getInitial(item.getName()) == null) {
                    continue;
                }
                // 转为小写子字母与原始数据进行比较
                boolean nameFull = item.getName().toLowerCase(Locale.CHINESE)
                        .contains(keywords.toLowerCase(Locale.CHINESE));
                boolean departmentFull = item.getDepartment().toLowerCase(Locale.CHINESE)
                        .contains(keywords.toLowerCase(Locale.CHINESE));
                // keyFull and namePY both test the single-letter initial, so a one-letter keyword
                // such as "z" matches every name whose initial is Z.
                String key = getInitial(item.getName())
                        .toLowerCase(Locale.CHINESE).replace(" ", "");
                boolean keyFull = key.contains(keywords.toLowerCase(Locale.CHINESE));
                boolean namePY = getInitial(item.getName()).toLowerCase(Locale.CHINESE)
                        .contains(keywords.toLowerCase(Locale.CHINESE));
                if ((nameFull || keyFull || namePY || departmentFull) && !list.contains(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }
}
