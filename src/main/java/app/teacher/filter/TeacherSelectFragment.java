/*
 * Shows a teacher picker with two switchable views: a flat list ordered by the pinyin initial of
 * each name, with a letter side bar and live search, and an expandable view of class items grouped
 * by subtitle. On creation it dedupes teachers by id, sorts them, builds the index letters, adds a
 * floating letter overlay to the window and starts loading filter groups into a right-side sliding
 * menu. Network callbacks and the filter adapter report back through one Handler, whose codes
 * build the filter list, toggle a condition or show an error. Confirming the menu posts the
 * selected conditions and opens a result screen with the returned teachers.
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
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.ResetPasswordAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.ScreeningAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.bean.Conditions;
import xzd.xiaozhida.com.bean.Screening;

import app.contacts.ClassItem;
import app.contacts.ContactPerson;
import app.contacts.ContactGroup;
import app.contacts.ContactAdapter;

import app.adapter.GroupedGridAdapter;
import app.adapter.ScreeningAdapter;

/**
 * 老师列表：字母索引、搜索、分组显示与条件筛选
 */

@SuppressLint("ValidFragment")
public class TeacherSelectFragment extends Fragment implements View.OnClickListener {
    /**
     * Supplied by the constructor and used for the adapters, the window service and starting
     * activities.
     */
    Context context;
    /**
     * Full source list. It is not modified here; each search edit rebuilds displayedTeachers from
     * it.
     */
    List<ContactPerson> allTeachers;
    /**
     * Items for the grouped view, bucketed by getSubtitle() in onCreateView.
     */
    List<ClassItem> contacts;
    /**
     * Filter groups from the server. Each condition carries an isSelect flag of "0" or "1" that
     * the menu toggles and submitFilter reads.
     */
    List<Screening> screenings = new ArrayList<>();
    /**
     * Backing list handed to teacherAdapter. It is replaced only before the adapter is created;
     * after that it is cleared and refilled in place.
     */
    List<ContactPerson> displayedTeachers = new ArrayList<>(); // 当前显示的老师
    ScreeningAdapter screeningAdapter;
    /**
     * Built without an explicit looper, so it runs messages on the thread that creates the
     * fragment. Code 1 toggles a condition, 2 shows the loaded filters, and 3 toasts the text in
     * obj.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String str = (String) msg.obj;
                    // obj holds two indices joined by "&&". For example "0&&2" flips the third
                    // condition of the first filter group between "0" and "1".
                    String[] ss = str.split("&&");
                    if (screenings.get(Integer.parseInt(ss[0])).getmList().get(Integer.parseInt(ss[1])).getIsSelect().equals("0")) {
                        screenings.get(Integer.parseInt(ss[0])).getmList().get(Integer.parseInt(ss[1])).setIsSelect("1");
                    } else {
                        screenings.get(Integer.parseInt(ss[0])).getmList().get(Integer.parseInt(ss[1])).setIsSelect("0");
                    }
                    screeningAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The filter adapter is created only here, after screenings is filled. It gets
                    // the same handler, so its events can arrive as code 1.
                    screeningAdapter = new ScreeningAdapter(context, screenings, messageHandler);
                    menuList.setAdapter(screeningAdapter);
                    // Expands every group so all conditions show without tapping.
                    for (int i = 0; i < screenings.size(); i++) {
                        menuList.expandGroup(i);
                    }
                    break;
                case 3:
                    String str2 = (String) msg.obj;
                    // Uses getContext() here rather than the stored context.
                    Toast.makeText(getContext(), str2, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };
    ListView teacherListView;
    ExpandableListView groupedListView;
    ContactAdapter teacherAdapter;
    GroupedGridAdapter groupedAdapter;
    private TextView letterOverlay; // 对话框首字母TextView
    private WindowManager windowManager; // 用于显示首字母浮层

    EditText searchBox;
    TextView resetButton;
    TextView confirmButton;
    SlidingMenu slidingMenu;
    ExpandableListView menuList;
    ImageView closeMenuButton;
    ImageView switchButton;
    // Display grouped
    int viewMode = 0; // 0 teacherListView, 1 groupedView
    /**
     * Static, so these letters are shared by every instance of the class. onCreateView adds to the
     * list, then dedupes and sorts it, and the side bar reads it.
     */
    static List<String> indexLetters = new ArrayList<>();
    SideBar sideBar;

    /**
     * Maps each subtitle to its items and is rebuilt on each onCreateView. As a HashMap, it gives
     * groups in hash order, not name order.
     */
    Map<String, List<ClassItem>> groupedTeachers = new HashMap<>();
    List<ContactGroup> groups = new ArrayList<>();

    /**
     * level and role are only passed along: to GroupedGridAdapter, and as the "ld" and "js" extras
     * of the result screen.
     */
    String level;
    String role;

    /**
     * Stores the inputs only. Views and data are built later in onCreateView.
     */
    public TeacherSelectFragment(Context context, List<ContactPerson> allTeachers, List<ClassItem> contacts,
                                 String level, String role) {
        this.allTeachers = allTeachers;
        this.contacts = contacts;
        this.context = context;
        this.level = level;
        this.role = role;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        View view = inflater.inflate(R.layout.fragment_send_prompt_choice_teacher, null);

        MyApplication applicationContext = ((MyApplication) context.getApplicationContext());
        teacherListView = view.findViewById(R.id.potential_list_view);
        groupedListView = view.findViewById(R.id.potential_grouped_view);
        // A null group indicator hides the default expand arrow.
        groupedListView.setGroupIndicator(null);

        switchButton = view.findViewById(R.id.chat_setting_switch_btn);
        switchButton.setOnClickListener(this);

        int count = allTeachers.size();
        // With no teachers, the list stays empty and no letters are added.
        if (count > 0) {
            // Deduping by id keeps the first teacher found for each id. The result is in id order
            // until sortTeachers reorders it by initial.
            this.displayedTeachers = uniqueTeachers(this.allTeachers);
            sortTeachers();
            for (int i = 0; i < displayedTeachers.size(); i++) {
                // For example, names starting with 张 and 李 give "Z" and "L", so after dedup and
                // sort the side bar gets ["L", "Z"].
                String currentStr = pinyinInitial(displayedTeachers.get(i).getName());
                indexLetters.add(currentStr);
            }
            // A HashSet drops the order, hence the sort that follows.
            HashSet<String> letterSet = new HashSet<>(indexLetters); // 去重
            indexLetters.clear();
            indexLetters.addAll(letterSet);
            Collections.sort(indexLetters);
        }
        // The adapter receives displayedTeachers. The search watcher later mutates this same list
        // and then calls notifyDataSetChanged.
        teacherAdapter = new ContactAdapter(context, displayedTeachers, "2");
        teacherListView.setAdapter(teacherAdapter);

        //条目的点击事件
        teacherListView.setOnItemClickListener(
                (AdapterView<?> parent, View view1, int position, long id) -> {

                    // position indexes displayedTeachers, which reflects the current search.
                    onTeacherItemClick(parent, view1, position, id);
                });

        // Display grouped
        groupedTeachers.clear();
        groups.clear();
        // Items with equal subtitles, a null one included, land in one bucket in input order.
        for (ClassItem contact : contacts) {
            List<ClassItem> list = groupedTeachers.get(contact.getSubtitle());
            if (list == null) {
                list = new ArrayList<>();
                groupedTeachers.put(contact.getSubtitle(), list);
            }
            list.add(contact);
        }

        for (String name : groupedTeachers.keySet()) {
            ContactGroup contactGroup = new ContactGroup();
            contactGroup.setName(name);
            contactGroup.setItems(groupedTeachers.get(name));
            groups.add(contactGroup);
        }

        // Receives the same handler as the filter menu, plus level and role.
        groupedAdapter = new GroupedGridAdapter(context, groups, messageHandler, "1", level, role);
        groupedListView.setAdapter(groupedAdapter);

        // All groups start expanded.
        for (int i = 0; i < groups.size(); i++) groupedListView.expandGroup(i);
        groupedListView.setOnItemClickListener(
                (AdapterView<?> parent, View view1, int position, long id) -> {

                    onGroupItemClick(parent, view1, position, id);
                }
        );

        sideBar = view.findViewById(R.id.sideBar);
        sideBar.setList(indexLetters);
        // Inflated here but shown through WindowManager, outside the fragment's view tree.
        letterOverlay = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_alphabet, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.login_bg_color));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Wraps its content in an application-type window. Not focusable and not touchable, so it
        // never takes focus or intercepts touches meant for the list under it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Added once per onCreateView and removed in onDestroyView. The two must stay paired, or
        // the window keeps a stray view.
        windowManager.addView(letterOverlay, lp);
        sideBar.setTextView(letterOverlay);
        sideBar.invalidate();
        // Each letter touched on the side bar scrolls the flat list through scrollToLetter.
        sideBar.setOnTouchingLetterChangedListener((String s) -> {
            scrollToLetter(s);
        });

        searchBox = view.findViewById(R.id.chat_search_edit_text);
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = searchBox.getText().toString();
                // searchTeachers scans displayedTeachers, so it is first refilled with the full
                // deduplicated and sorted list, and each edit filters all teachers. An empty box
                // keeps the full list.
                displayedTeachers.clear();
                displayedTeachers.addAll(uniqueTeachers(allTeachers));
                sortTeachers();
                if (search.length() > 0) {
                    List<ContactPerson> temp = searchTeachers(search);
                    displayedTeachers.clear();
                    displayedTeachers.addAll(temp);
                }
                teacherAdapter.notifyDataSetChanged();
                // Jumps back to the top after each edit.
                teacherListView.setSelection(0);
            }
        });

        // slidingMenu
        slidingMenu = view.findViewById(R.id.screening_criteria);
        //设置slidingmenu的布局
        slidingMenu.setMode(SlidingMenu.RIGHT);
        //设置slidingmenu阴影的宽度
        slidingMenu.setShadowWidthRes(R.dimen.addfiredetail_width);
        //设置slidingmenu阴影的图片
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        //设置菜单滑动模式
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        //设置slidingmenu打开后的偏移量
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        //设置打开菜单时的透明度
        slidingMenu.setOffsetFadeDegree(0.4f);
        //添加到menu菜单里面
        slidingMenu.setMenu(R.layout.slidingmenu_screening_criteria);

        // Tapping the menu container closes the menu if it is open.
        slidingMenu.setOnClickListener((View v) -> {
            closeMenuOnClick(v);
        });

        // The menu's views live in the layout set by setMenu, so they are looked up from
        // slidingMenu after that call.
        menuList = slidingMenu.findViewById(R.id.menu_list_view);
        menuList.setGroupIndicator(null);

        resetButton = slidingMenu.findViewById(R.id.criteria_reset_btn);
        resetButton.setOnClickListener(this);

        confirmButton = slidingMenu.findViewById(R.id.criteria_confirm_btn);
        confirmButton.setOnClickListener(this);

        // The close button is found in the fragment view, not in the menu.
        closeMenuButton = view.findViewById(R.id.close_prompt_task_btn);
        closeMenuButton.setOnClickListener(this);

        // Runs last, so the handler's code 2 finds menuList already set.
        loadScreeningConditions();
        return view;
    }

    /**
     * 加载筛选条件
     */
    private void loadScreeningConditions() {
        // Requests the filter groups with use_place "info". The request JSON is built twice from
        // the same objects, once to sign and once as the sent text, so both calls must stay in
        // step.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("teacher_info_filter");
        JSONObject object = ApiRequests.buildJsonPairs("use_place", "info");
        String signBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, object));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, object).toString(), ApiRequests.currentDateTime(), signBody);
        // On Android, Retrofit delivers these callbacks on the main thread.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = throwable.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body or malformed JSON throws inside the try and is reported as code 3.
                String result = response.body();
                Message messageMsg = null;
                try {
                    JSONObject object = new JSONObject((result));
                    if (object.getString("code").equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(object, "data");
                        // Cleared only on a success code, so a failed reload keeps the old groups.
                        screenings.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            Screening entity = new Screening();
                            entity.setType_name(JsonUtil.optString(object1,"group_name"));
                            entity.setKey(JsonUtil.optString(object1,"key"));
                            // Each "value" entry becomes a condition named by "title", with
                            // "value" as its id, starting unselected.
                            JSONArray jsonArray1 = JsonUtil.optJSONArray(object1, "value");
                            List<Conditions> conditionsList = new ArrayList<>();
                            for (int x = 0; x < jsonArray1.length(); x++) {
                                JSONObject object2 = jsonArray1.getJSONObject(x);
                                Conditions conditions = new Conditions();
                                conditions.setName(JsonUtil.optString(object2, "title"));
                                conditions.setType_id(JsonUtil.optString(object2, "value"));
                                conditions.setIsSelect("0");
                                conditionsList.add(conditions);
                            }
                            entity.setmList(conditionsList);
                            screenings.add(entity);
                        }
                        // Code 2 is sent only after screenings is fully built.
                        messageMsg = new Message();
                        messageMsg.what = 2;
                    } else {
                        messageMsg = new Message();
                        messageMsg.what = 3;
                        messageMsg.obj = object.getString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageMsg = new Message();
                    messageMsg.what = 3;
                    messageMsg.obj = e.getMessage();
                }
                // Each response path sets one message, and it is sent here.
                messageHandler.sendMessage(messageMsg);
            }
        });
    }

    /**
     * 老师排序
     */
    private void sortTeachers() {
        // Collections.sort is stable and compareTeachers returns 0 for equal initials, so teachers
        // sharing a letter keep the id order from uniqueTeachers.
        Collections.sort(displayedTeachers, (ContactPerson lhs, ContactPerson rhs) -> compareTeachers(lhs, rhs));
    }


    /**
     * 索引之间的交互
     */
    private void scrollToLetter(String s) {
        // The adapter's position for the first letter; -1 means no match.
        int position = -1;
        if (s.length() > 0) {
            char firstChar = s.charAt(0);
            position = teacherAdapter.getPositionForLetter(firstChar);
        }
        if (position != -1) {
            // For example, a match at position 5 selects row 4.
            teacherListView.setSelection(position - 1);
        } else if (s.contains("#")) {
            // "#" with no match scrolls to the top. An empty string does nothing.
            teacherListView.setSelection(0);
        }
    }

    private void onTeacherItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(context, ResetPasswordAct.class);//重置密码
        // Passes the tapped teacher as an extra to the reset-password screen.
        intent.putExtra("personnel",displayedTeachers.get(position));
        context.startActivity(intent);
    }

    private void onGroupItemClick(AdapterView<?> parent, View view, int position, long id){
        Intent intent = new Intent(context, ResetPasswordAct.class);//重置密码
        intent.putExtra("personnel",displayedTeachers.get(position));
        context.startActivity(intent);
    }

    /**
     * The overlay added in onCreateView is removed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the manager is set only in onCreateView. removeViewImmediate takes the
        // overlay off synchronously.
        if (windowManager != null) {
            windowManager.removeViewImmediate(letterOverlay);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears every condition in every group and redraws the menu.
            case R.id.criteria_reset_btn:
                for (int i = 0; i < screenings.size(); i++) {
                    for (int x = 0; x < screenings.get(i).getmList().size(); x++) {
                        screenings.get(i).getmList().get(x).setIsSelect("0");
                    }
                }
                screeningAdapter.notifyDataSetChanged();
                break;
            case R.id.criteria_confirm_btn:
                submitFilter();
                break;
            case R.id.close_prompt_task_btn:
                slidingMenu.showContent();
                break;
            case R.id.chat_setting_switch_btn:
                // The flat list and side bar are hidden together, since the letters only index the
                // flat list.
                if (viewMode == 0) { // switch to grouped view
                    teacherListView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    groupedListView.setVisibility(View.VISIBLE);
                    viewMode = 1;
                } else { // switch to teacherListView view
                    teacherListView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    groupedListView.setVisibility(View.GONE);
                    viewMode = 0;
                }
                break;
        }
    }


    private void closeMenuOnClick(View v) {
        // Only closes the menu; it never opens it.
        if (slidingMenu.isMenuShowing()) slidingMenu.showContent();
    }

    /**
     * 提交筛选
     */
    private void submitFilter() {
        JSONObject jsonObj = ApiRequests.buildCmdRequest("choose_teacher_by_condition");
        JSONObject jsonObject = new JSONObject();
        // Builds, for each group, an array of {title, value} for its selected conditions, keyed by
        // the group's key. Groups with nothing selected are left out. For example, two picks in a
        // group keyed "k" give {"k":[{…},{…}]}, and no picks send {}.
        for (int i = 0; i < screenings.size(); i++) {
            JSONArray array = new JSONArray();
            for (int x = 0; x < screenings.get(i).getmList().size(); x++) {
                if (screenings.get(i).getmList().get(x).getIsSelect().equals("1")) {
                    JSONObject jsonObject1 = new JSONObject();
                    try {
                        jsonObject1.put("title", screenings.get(i).getmList().get(x).getName());
                        jsonObject1.put("value", screenings.get(i).getmList().get(x).getType_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    array.put(jsonObject1);
                }
            }
            if (array.length() > 0) {
                try {
                    // Two groups with the same key would leave only the later group's array.
                    jsonObject.put(screenings.get(i).getKey(), array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // As in loadScreeningConditions, the signed body and the sent body come from separate but
        // identical addCondition calls.
        String signBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObj, jsonObject));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObj, jsonObject).toString(), ApiRequests.currentDateTime(), signBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                // obtainMessage takes a pooled message. Code 3 shows the text.
                messageHandler.obtainMessage(3, throwable.getMessage()).sendToTarget();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject jsonObject2 = new JSONObject(result);
                    if (jsonObject2.getString("code").equals("0")) {
                        // Fields are mapped as stored: teacher_id to id, teacher_name to name,
                        // industry_no to phone, user_id to email, mobile_number to department.
                        ArrayList<ContactPerson> peoplePotentialList = new ArrayList<>();
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject2, "data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            ContactPerson personPotential = new ContactPerson();
                            personPotential.setId(JsonUtil.optString(jsonObject1,"teacher_id"));
                            personPotential.setName(JsonUtil.optString(jsonObject1,"teacher_name"));
                            personPotential.setPhone(JsonUtil.optString(jsonObject1,"industry_no"));
                            personPotential.setEmail(JsonUtil.optString(jsonObject1,"user_id"));
                            personPotential.setDepartment(JsonUtil.optString(jsonObject1,"mobile_number"));
                            peoplePotentialList.add(personPotential);
                        }
                        // Passes the list with level, role and type "1" to the result screen, then
                        // closes the menu if it is showing.
                        Intent intent = new Intent(context, ScreeningAct.class);
                        intent.putExtra("per", peoplePotentialList);
                        intent.putExtra("ld", level);
                        intent.putExtra("js", role);
                        intent.putExtra("type", "1");
                        context.startActivity(intent);
                        if (slidingMenu.isMenuShowing())
                            slidingMenu.showContent();
                    } else {
                        // Runs on the main thread, so this toast is shown directly instead of
                        // through the handler.
                        Toast.makeText(context, jsonObject2.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.obtainMessage(3, e.getMessage()).sendToTarget();
                }
            }
        });
    }

    /**
     * 老师排序
     */
    private int compareTeachers(ContactPerson o1, ContactPerson o2) {
        // Orders teachers by pinyin initial, with "#" after the letters and empty names before all
        // others.
        int ret;
        //判断是否为空
        if (TextUtils.isEmpty(o1.getName()) || TextUtils.isEmpty(o2.getName())) {
            // If either name is empty, a named teacher sorts after an unnamed one (1). Two unnamed
            // teachers return -1.
            if (!TextUtils.isEmpty(o1.getName())) {
                ret = 1;
            } else {
                ret = -1;
            }
        } else if (pinyinInitial(o1.getName()).equals(pinyinInitial(o2.getName()))) {
            ret = 0;
        } else if (pinyinInitial(o1.getName()).equals("@")
                || pinyinInitial(o2.getName()).equals("#")) {
            // When o2's initial is "#", o1 goes first; for example "B" against "#" gives -1.
            // Equality is checked before this, so two "#" stay at 0.
            ret = -1;
        } else if (pinyinInitial(o1.getName()).equals("#")
                || pinyinInitial(o2.getName()).equals("@")) {
            ret = 1;
        } else {
            // Otherwise plain string order of the single letters, so "L" comes before "Z".
            ret = pinyinInitial(o1.getName())
                    .compareTo(pinyinInitial(o2.getName()));
        }
        return ret;
    }

    private static int compareTeacherIds(ContactPerson o1, ContactPerson o2) {
        // String order of ids. This comparison decides which teachers uniqueTeachers treats as
        // duplicates.
        return o1.getId().compareTo(o2.getId());
    }

    /**
     * Remove duplicated
     */
    private static ArrayList<ContactPerson> uniqueTeachers(List<ContactPerson> teachers) {
        // A TreeSet holds one element per id, and add keeps an existing element, so the first
        // occurrence in the input wins. The output comes back sorted by id.
        TreeSet<ContactPerson> set = new TreeSet<ContactPerson>((o1, o2) -> {
            return compareTeacherIds(o1, o2);
        });
        set.addAll(teachers);
        return new ArrayList<ContactPerson>(set);
    }

    private List<ContactPerson> searchTeachers(String search) {
        List<ContactPerson> teachers = new ArrayList<ContactPerson>();
        // Input that starts with a digit, '/' or '+' is treated as number-like. Hyphens and
        // whitespace are stripped, and a teacher matches if name or department contains either the
        // stripped or the raw text; for example, "138 00" is also tried as "13800".
        if (search.matches("^([0-9]|[/+]).*")) {
            String ss = search.replaceAll("\\-|\\s", "");
            for (ContactPerson teacher : displayedTeachers) {
                if (teacher.getName() != null || teacher.getDepartment() != null) {
                    if ((teacher.getName() != null && (teacher.getName().contains(ss)
                            || teacher.getName().contains(search)))
                            || (teacher.getDepartment() != null && (teacher.getDepartment().contains(ss)
                            || teacher.getDepartment().contains(search)))) {
                        // contains relies on ContactPerson.equals, so duplicates are skipped only
                        // as far as that equality reaches.
                        if (!teachers.contains(teacher)) {
                            teachers.add(teacher);
                        }
                    }
                }
            }
        } else {
            // Otherwise a teacher with a non-null name matches case-insensitively on name,
            // department or the name's one-letter initial. For example, "z" matches any name whose
            // initial is "Z".
            for (ContactPerson teacher : displayedTeachers) {
                if (teacher.getName() != null && pinyinInitial(teacher.getName()) != null) {
                    boolean isTeacher = teacher.getName()
                            .toLowerCase(Locale.CHINESE)
                            .contains(search.toLowerCase(Locale.CHINESE));
                    boolean isDepartment = teacher.getDepartment()
                            .toLowerCase(Locale.CHINESE)
                            .contains(search.toLowerCase(Locale.CHINESE));
                    boolean isTeacherPinyin = pinyinInitial(teacher.getName())
                            .toLowerCase(Locale.CHINESE).replace(" ", "")
                            .contains(search.toLowerCase(Locale.CHINESE));
                    // Same test as isTeacherPinyin without removing spaces; a one-letter initial
                    // has none anyway.
                    boolean isTeacherFristPinyin = pinyinInitial(teacher.getName())
                            .toLowerCase(Locale.CHINESE)
                            .contains(search.toLowerCase(Locale.CHINESE));
                    if (isTeacher || isTeacherFristPinyin || isTeacherPinyin
                            || isDepartment) {
                        if (!teachers.contains(teacher))
                            teachers.add(teacher);
                    }
                }
            }
        }
        return teachers;
    }

    /**
     * Returns one uppercase letter. It gives "#" for an empty name, or when the first character is
     * neither a Chinese character pinyin4j knows nor a Latin letter.
     */
    public String pinyinInitial(String name) {
        String result = "#";
        if (!TextUtils.isEmpty(name)) {
            char firstPinyin = name.charAt(0);
            // pinyin4j returns null for characters that are not Chinese.
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(firstPinyin);
            if (pinyinArray == null) {
                if (firstPinyin >= 'a' && firstPinyin <= 'z') {
                    // Lowercase ASCII is raised by 32, so 'b' (98) becomes 'B' (66). A digit such
                    // as '7' matches neither range and stays "#".
                    firstPinyin -= 32;
                }
                if (firstPinyin >= 'A' && firstPinyin <= 'Z') {
                    result = String.valueOf(firstPinyin);
                }
            } else {
                // Takes only the first reading of a character with several. The pinyin strings are
                // lowercase, so subtracting 32 uppercases their first letter, as 'z' becomes 'Z'.
                result = String.valueOf((char) (pinyinArray[0].charAt(0) - 32));
            }
        }
        return result;
    }
}
