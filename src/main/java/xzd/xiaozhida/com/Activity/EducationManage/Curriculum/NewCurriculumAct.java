/*
 * Shows a timetable screen for either a class or a teacher, with a week tab and a day tab.
 * onCreate reads the chosen class or teacher from the intent and starts two permission queries.
 * Each network callback stores its result in fields and posts a numbered message to
 * messageHandler, which does the UI work. Once both permission flags are set, message 4 builds the
 * views once and follows one of two paths. In class mode the class list and majors load first and
 * then the week list; in teacher mode the week list loads at once. The week-list reply, message 2
 * or 3, creates the two schedule fragments and shows the selected tab, and later class, week or
 * major changes are pushed into those fragments.
 */
package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.MajorAdapter;
import app.dialog.LoadingDialog;
import app.dialog.WeekPickerDialog;
import app.http.ScalarApiClient;
import app.schedule.CourseScheduleFragment;
import app.schedule.WeekScheduleFragment;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.HorizontalListView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Major;
import xzd.xiaozhida.com.bean.Teacher;
import xzd.xiaozhida.com.bean.WeekDay;

/**
 * One onClick method handles every view wired in initViews, and it picks its action by the clicked
 * view's id.
 */
public class NewCurriculumAct extends BaseFragmentFontActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and used by showCurrentFragment for every tab transaction.
     */
    private FragmentManager fragmentManager; // 声明Fragment管理器
    /**
     * Starts as an empty Fragment that is never added; showCurrentFragment hides it and then
     * replaces it with the fragment it just showed.
     */
    private Fragment currentFragment = new Fragment(); // 声明当前选中Tab的Fragment对象
    /**
     * Empty until message 2 or 3 adds exactly two entries: index 0 is the WeekScheduleFragment and
     * index 1 the CourseScheduleFragment. Tab switches and the class and major updates cast by
     * these indices, so the order of the two add calls must stay as it is.
     */
    private List<Fragment> fragments = new ArrayList<>(); // 声明Fragment集合（用于在方法中使用）

    /**
     * Used directly as an index into fragments; its first value comes from the intent extra
     * "currentIndex", with 0 as the default.
     */
    private int currentTab = 0; // 当前选中的Tab（0=周课表，1=天课表）

    LinearLayout backLayout; // 返回按钮

    LinearLayout classBar; // 班级选择栏容器
    TextView classNameView; // 班级名称文本
    TextView nextClassButton; // 下一个班级按钮
    TextView prevClassButton; // 上一个班级按钮
    Classes selectedClass; // 当前选中的班级
    List<Classes> classList; // 用户的班级列表
    /**
     * Set by the prev and next buttons before loadClasses, so message 0 can repeat the step on the
     * freshly loaded list. When it is empty, message 0 treats the load as the first class-mode
     * load.
     */
    String direction = ""; // 班级切换方向（"you"=下一个，"zuo"=上一个）
    List<Major> majors = new ArrayList<>(); // 高考专业方向列表
    MajorAdapter majorAdapter; // 专业方向适配器
    HorizontalListView majorList; // 专业方向列表容器

    Teacher teacher; // 当前选中的教师对象
    TextView teacherEntry; // 教师课表入口按钮
    TextView teacherNameView; // 教师名称显示文本
    TextView classEntry; // 班级课表入口按钮

    List<WeekDay> weekList = new ArrayList<>(); // 校历周次列表
    WeekDay selectedWeek; // 当前选中的周
    TextView weekTabButton; // "周"标签按钮
    TextView weekSelectButton; // "周"选择区域文本
    TextView dayTabButton; // "天"标签按钮
    TextView weekTabIndicator; // "周"标签下方的指示条
    TextView dayTabIndicator; // "天"标签下方的指示条
    LinearLayout weekPickerBar; // 周选择栏容器（周课表模式下显示）
    TextView weekText; // 周选择区域文本（显示周次日期范围）
    /**
     * Empty during the first load, so week-list replies build the fragments. The week buttons set
     * it to "tag", and then messages 2 and 3 take their picker branch instead.
     */
    String weekPickerTag = ""; // 周选择操作类型标识

    MyApplication app; // 应用全局实例
    LoadingDialog loadingDialog; // 加载动画弹窗

    /**
     * Stays null until its permission reply arrives. Message 4 waits until both flags are
     * non-null, and initViews shows the teacher entry only when this holds "1".
     */
    String teacherFunctionFlag = null; // 教师课表入口权限标识（"1"=有权限，"0"=无权限，"-1"=查询失败）
    String classFunctionFlag = null; // 班级课表入口权限标识

    // 异步消息处理（网络请求结果通过Handler转回主线程操作UI）
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        // Runs on the thread that owns the Handler, so network callbacks post here instead of
        // touching views themselves. The message number picks the step, and msg.obj carries an
        // error text (case 1) or the loadMajors flag (case 10).
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // case 0: 班级列表加载完成，按切换方向选择班级或加载专业方向
            // case 1: 请求异常，显示错误提示
            // case 4: 权限标识加载完成，初始化UI并加载班级/周列表
            // case 2: 周列表加载完成，初始化课表Fragment
            // case 3: 周列表加载失败，弹窗提示
            // case 10: 专业/方向列表加载完成，刷新课表数据
            switch (msg.what) {
                // Reached after loadClasses has filled classList. A non-empty direction means a
                // prev or next tap came before the list existed, so the step is applied now. For
                // example, with list [A, B, C], B selected and "zuo", the selection becomes A. If
                // the selected class id is not in the list, nothing is changed.
                case 0:
                    try {
                        // 按切换方向选择相邻班级
                        if (!TextUtils.isEmpty(direction)) {
                            for (int i = 0; i < classList.size(); i++) {
                                if (classList.get(i).getClass_id().equals(selectedClass.getClass_id())) {
                                    if (classList.get(i).getClass_id().equals(selectedClass.getClass_id())) {
                                        if (direction.equals("zuo")) {
                                            if (i > 0) {
                                                selectedClass = classList.get(i - 1);
                                                classNameView.setText(selectedClass.getClass_name());
                                                // 切换完成后重新拉取该班级的专业方向
                                                loadMajors("1");
                                            } else {
                                                Toast.makeText(NewCurriculumAct.this, "当前为第一个班级!", Toast.LENGTH_LONG).show();
                                            }
                                            // Ends the search after the matching class, so at most
                                            // one step is taken.
                                            break;
                                        } else if (direction.equals("you")) {
                                            if (i == classList.size() - 1) {
                                                Toast.makeText(NewCurriculumAct.this, "当前为最后一个班级!", Toast.LENGTH_LONG).show();
                                            } else {
                                                selectedClass = classList.get(i + 1);
                                                classNameView.setText(selectedClass.getClass_name());
                                                loadMajors("1");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no direction, this is the first class-mode load, so the flow
                            // goes on to majors with flag "0". Message 10 then starts the week
                            // list.
                            loadMajors("0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // msg.obj is the error text built by the load that failed, and it is shown after
                // the shared loading dialog is closed.
                case 1:
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NewCurriculumAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Posted once by each permission reply, so it arrives twice. Nothing happens until
                // both flags are set, and backLayout is non-null after initViews, which keeps the
                // setup from running a second time.
                case 4:
                    try {
                        if (teacherFunctionFlag != null && classFunctionFlag != null && backLayout == null) {
                            initViews();
                            // A class passed in the intent extra "classModel" selects class mode.
                            // The class bar is shown and the teacher name is hidden.
                            if (selectedClass != null) {
                                // 已选班级：显示班级选择界面，加载班级列表或专业方向
                                classBar.setVisibility(View.VISIBLE);
                                classNameView.setText(selectedClass.getClass_name());
                                teacherNameView.setVisibility(View.GONE);
                                // classList is filled only by loadClasses. With no list yet, the
                                // classes load first and message 0 then goes on to the majors.
                                if (classList == null) {
                                    loadClasses();
                                } else {
                                    loadMajors("0");
                                }
                            } else {
                                // 未选班级：判断是否已选教师
                                if (teacher != null) {
                                    // 选中了教师：显示教师名称
                                    classBar.setVisibility(View.GONE);
                                    majorList.setVisibility(View.GONE);
                                    teacherNameView.setVisibility(View.VISIBLE);
                                    teacherNameView.setText(teacher.getTeacher_name());
                                    loadWeekList();
                                } else {
                                    // 未选中教师：以当前登录用户身份显示
                                    teacher = new Teacher();
                                    // With neither a class nor a teacher passed in, a Teacher is
                                    // built from the logged-in user's id and name, so the
                                    // schedules show that user's own timetable.
                                    teacher.setUser_id(app.getUserOrRedirect().getUserId());
                                    teacher.setTeacher_name(app.getUserOrRedirect().getName());
                                    classBar.setVisibility(View.GONE); // 隐藏班级选择栏
                                    majorList.setVisibility(View.GONE); // 隐藏专业方向列表
                                    teacherNameView.setVisibility(View.VISIBLE);
                                    teacherNameView.setText(app.getUserOrRedirect().getName());
                                    // 加载周列表，用于初始化课表
                                    loadWeekList();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Reached only with a non-empty weekList, because loadWeekList sends 3 for an
                // empty list. On the first load, the week whose now_week is "1" is selected. If no
                // week has that flag, the first week is used and nowWeekIndex becomes 1. For
                // example, flags ["0", "1", "0"] select the second week with nowWeekIndex 0.
                case 2:
                    try {
                        if (TextUtils.isEmpty(weekPickerTag)) {
                            int nowWeekIndex = -1; // 当前周标识：0=找到当前周，1=未找到，-1=初始值
                            for (int weekIndex = 0; weekIndex < weekList.size(); weekIndex++) {
                                if (weekList.get(weekIndex).getNow_week().equals("1")) {
                                    selectedWeek = weekList.get(weekIndex);
                                    nowWeekIndex = 0;
                                    break;
                                }
                            }
                            if (selectedWeek == null) {
                                if (weekList.size() > 0) {
                                    selectedWeek = weekList.get(0);
                                }
                                nowWeekIndex = 1; // 标记：周列表中没有当前周
                            }
                            // The label is the week name followed by the start and end dates in
                            // parentheses, each formatted by DateUtils.
                            weekText.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                            // The week fragment goes in first and the day fragment second, so the
                            // tab values 0 and 1 match their indices.
                            fragments.add(new WeekScheduleFragment(app, selectedWeek, nowWeekIndex, teacher, selectedClass, teacherFunctionFlag, classFunctionFlag, majors));
                            fragments.add(new CourseScheduleFragment(app, teacher, selectedClass, teacherFunctionFlag, classFunctionFlag, majors));
                            showCurrentFragment();

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } else {
                            // When the user asked for the picker, the freshly loaded list opens
                            // the week dialog instead of building fragments.
                            WeekPickerDialog weekPickerDialog = new WeekPickerDialog(NewCurriculumAct.this, weekList);
                            weekPickerDialog.show();
                            weekPickerDialog.setListener(day -> {
                                // 选择了不同周次后更新周显示并刷新周课表
                                if (!day.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())) {
                                    selectedWeek = day;
                                    weekText.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                                    ((WeekScheduleFragment) fragments.get(0)).setWeekDay(selectedWeek, 1);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Reached when the week list failed or came back empty. On the first load the
                // fragments are still built, with the selectedWeek field as it stands and
                // nowWeekIndex -1, so both tabs can appear. In picker mode only an error toast is
                // shown.
                case 3:
                    try {
                        if (TextUtils.isEmpty(weekPickerTag)) {
                            fragments.add(new WeekScheduleFragment(app, selectedWeek, -1, teacher, selectedClass, teacherFunctionFlag, classFunctionFlag, majors));
                            fragments.add(new CourseScheduleFragment(app, teacher, selectedClass, teacherFunctionFlag, classFunctionFlag, majors));
                            showCurrentFragment();
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(NewCurriculumAct.this, "学校周列表获取失败,请从新选择!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                // msg.obj is the flag given to loadMajors. The major bar is hidden when the list
                // is empty, and otherwise the adapter is refreshed, because it shares the majors
                // list.
                case 10:
                    try {
                        if (majors.size() == 0) {
                            majorList.setVisibility(View.GONE);
                        } else {
                            majorList.setVisibility(View.VISIBLE);
                            majorAdapter.notifyDataSetChanged();
                        }
                        // Flag "0" is the first load, where no fragments exist yet, so the week
                        // list is fetched next. Flag "1" follows a class switch, where both
                        // fragments exist and get the new class and majors.
                        if (msg.obj.equals("0")) {
                            loadWeekList();
                        } else {
                            ((WeekScheduleFragment) fragments.get(0)).setClasses(selectedClass, majors);
                            ((CourseScheduleFragment) fragments.get(1)).setClassAndMajors(selectedClass, majors);
                            classNameView.setText(selectedClass.getClass_name());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(NewCurriculumAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * 加载功能权限标识
     * 查询当前用户是否有指定功能的访问权限
     *
     * @param functionId 功能ID（18000148-教师课表入口，18000149-班级课表入口）
     */
    private void loadFunctionFlag(int functionId) {
        // The one loading dialog is shared by every load. It is shown only when it is not already
        // up, since both permission queries start back to back.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // The field names are attached as row data to the condition request before it is signed.
        List<String> ziduan = new ArrayList<>();
        ziduan.add("function_type_id");
        ziduan.add("user_id");
        JSONObject json = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
        JSONObject transmitData = ApiRequests.buildJsonPairs(
                "user_id", app.getUserOrRedirect().getUserName(),
                "function_id", String.valueOf(functionId)
        );
        // The single optime value is used both for signing and for the call, so the signature and
        // the sent timestamp match.
        String optime = ApiRequests.currentDateTime();
        String sign = ApiRequests.buildSignedBodyAt(optime, ApiRequests.attachRowData(ApiRequests.addCondition(json, transmitData), ziduan));
        // The body is rebuilt with the same helpers and inputs as the one that was signed.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(json, transmitData), ziduan).toString(), optime, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed query still sets its flag, to "-1", and still posts message 4. This way
                // the setup is not stuck waiting, and the entry stays hidden because only "1"
                // shows it.
                t.printStackTrace();
                if (functionId == 18000148) {
                    teacherFunctionFlag = "-1";
                } else {
                    classFunctionFlag = "-1";
                }
                Message msg = new Message();
                msg.what = 4;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    // A purely numeric body is stored after parseInt, which drops leading zeros;
                    // for example, "01" becomes "1". Query 18000148 sets the teacher flag and any
                    // other id sets the class flag.
                    if (TextUtils.isDigitsOnly(result)) {
                        if (functionId == 18000148) {
                            teacherFunctionFlag = "" + Integer.parseInt(result);
                        } else {
                            classFunctionFlag = "" + Integer.parseInt(result);
                        }
                    } else {
                        // For a JSON body with code 0, a records count above 0 gives "1" and a
                        // count of 0 or below gives "0". Any other code gives "-1". For example,
                        // records 3 gives "1".
                        if (!result.equals("")) {
                            JSONObject obj = new JSONObject(result);
                            if (obj.getInt("code") == 0) {
                                if (obj.getInt("records") == 0) {
                                    if (functionId == 18000148) {
                                        teacherFunctionFlag = "0";
                                    } else {
                                        classFunctionFlag = "0";
                                    }
                                } else if (obj.getInt("records") > 0) {
                                    if (functionId == 18000148) {
                                        teacherFunctionFlag = "1";
                                    } else {
                                        classFunctionFlag = "1";
                                    }
                                } else {
                                    if (functionId == 18000148) {
                                        teacherFunctionFlag = "0";
                                    } else {
                                        classFunctionFlag = "0";
                                    }
                                }
                            } else {
                                if (functionId == 18000148) {
                                    teacherFunctionFlag = "-1";
                                } else {
                                    classFunctionFlag = "-1";
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed also sets the flag to "-1", so message 4 still
                    // has both values.
                    e.printStackTrace();
                    if (functionId == 18000148) {
                        teacherFunctionFlag = "-1";
                    } else {
                        classFunctionFlag = "-1";
                    }
                }
                // Posted on every response path, success or not, so each query leads to exactly
                // one message 4.
                Message msg = new Message();
                msg.what = 4;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 加载班级列表
     */
    private void loadClasses() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Asks for the user's classes in the current school year and term.
        JSONObject json = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject transmitData = ApiRequests.buildJsonPairs(
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term(),
                "user_id", app.getUserOrRedirect().getUserId()
        );
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, transmitData));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, transmitData).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure becomes a case 1 message with a fixed prefix followed by the
                // exception text.
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "班级列表获取失败,请从新选择!" + t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    // The reply is read as a table: column names are mapped to indices and rows
                    // come back as strings, so getCell looks up each value by column name. A null
                    // table means the reply was not a table.
                    HashMap<String, Integer> hashMap = ApiRequests.parseColumnIndexMap(result);
                    String[][] array = ApiRequests.parseTable(hashMap.size(), result);
                    if (array != null) {
                        // A new list replaces any earlier one, so the classes appear in reply
                        // order.
                        classList = new ArrayList<>();
                        for (int i = 0; i < array.length; i++) {
                            Classes classes = new Classes();
                            classes.setGrade_id(ApiRequests.getCell(hashMap, array, i, "grade_id"));
                            classes.setClass_name(ApiRequests.getCell(hashMap, array, i, "class_name"));
                            classes.setClass_no(ApiRequests.getCell(hashMap, array, i, "class_no"));
                            classes.setClass_id(ApiRequests.getCell(hashMap, array, i, "class_id"));
                            classes.setGrade_no(ApiRequests.getCell(hashMap, array, i, "grade_no"));
                            classList.add(classes);
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        messageHandler.sendMessage(msg);
                    } else {
                        // A reply that is not a table is parsed as JSON, and its "msg" text is
                        // shown through case 1.
                        JSONObject obj = new JSONObject(result);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(obj, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "班级列表获取失败,请从新选择!" + e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 加载学校周列表
     * 获取学期内的所有周次信息，用于周课表的周切换
     */
    private void loadWeekList() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Asks for every week of the current school year and term.
        JSONObject json = ApiRequests.buildCmdRequest("get_school_week_list");
        JSONObject transmitData = ApiRequests.buildJsonPairs(
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term()
        );
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, transmitData));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, transmitData).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    // Only code "0" is parsed; any other code goes to message 3.
                    if (JsonUtil.optString(obj, "code").equals("0")) {
                        // 解析周次数据，包含周名称、起止日期和当前周标识
                        JSONArray array = JsonUtil.optJSONArray(obj, "results");
                        // Each result is appended to weekList as a WeekDay. Its label wraps the
                        // week number, so "5" becomes "第5周".
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            WeekDay day = new WeekDay();
                            day.setWeek("第" + JsonUtil.optString(obj1, "week") + "周");
                            day.setStart_week(JsonUtil.optString(obj1, "begin_date"));
                            day.setEnd_week(JsonUtil.optString(obj1, "end_date"));
                            day.setNow_week(JsonUtil.optString(obj1, "now_week"));
                            day.setSchool_calendar_id(JsonUtil.optString(obj1, "school_calendar_id"));
                            weekList.add(day);
                        }
                        // An empty list is sent as 3, which is why case 2 can always take an
                        // element.
                        messageHandler.sendEmptyMessage(weekList.isEmpty() ? 3 : 2);
                    } else {
                        messageHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 加载专业方向
     * 获取当前班级所在年级的高考专业方向列表
     *
     * @param flag 加载标识："0"=初始加载，"1"=班级切换后加载
     */
    private void loadMajors(String flag) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The majors belong to the grade of selectedClass, so selectedClass must be set before
        // this call.
        JSONObject json = ApiRequests.buildCmdRequest("get_class_gaokao_major");
        JSONObject transmitData = ApiRequests.buildJsonPairs(
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term(),
                "grade_id", selectedClass.getGrade_id()
        );
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, transmitData));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, transmitData).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject obj = new JSONObject(result);
                    // majors is cleared and refilled only when code is "0". For any other code the
                    // old list stays, and message 10 is still sent.
                    if (JsonUtil.optString(obj, "code").equals("0")) {
                        // 解析专业方向数据，首项默认选中
                        JSONArray array = JsonUtil.optJSONArray(obj, "results");
                        majors.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            Major major = new Major();
                            major.setGaokao_major(JsonUtil.optString(obj1, "gaokao_major"));
                            // Only the first major starts selected; for example, three results
                            // give [true, false, false].
                            if (i == 0) {
                                major.setSelect(true);
                            } else {
                                major.setSelect(false);
                            }
                            majors.add(major);
                        }
                    }
                    // The flag travels in msg.obj, so case 10 knows whether to fetch weeks or
                    // update the existing fragments.
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = flag;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 初始化UI控件
     * 设置周课表/天课表Fragment切换、班级选择、教师选择、专业方向列表等界面元素
     */
    private void initViews() {
        // Once backLayout is assigned, case 4 skips setup on any later message 4.
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        classBar = findViewById(R.id.class_bar);
        classNameView = findViewById(R.id.class_name_view);
        prevClassButton = findViewById(R.id.prev_class_button);
        prevClassButton.setOnClickListener(this);
        nextClassButton = findViewById(R.id.next_class_button);
        nextClassButton.setOnClickListener(this);
        teacherNameView = findViewById(R.id.teacher_name_view);
        teacherEntry = findViewById(R.id.teacher_entry);
        teacherEntry.setOnClickListener(this);
        // Both flags are non-null here because case 4 checks them first. Only "1" shows an entry;
        // "0" and "-1" hide it.
        if (teacherFunctionFlag.equals("1")) {
            teacherEntry.setVisibility(View.VISIBLE);
        } else {
            teacherEntry.setVisibility(View.GONE);
        }

        classEntry = findViewById(R.id.class_entry);
        classEntry.setOnClickListener(this);
        if (classFunctionFlag.equals("1")) {
            classEntry.setVisibility(View.VISIBLE);
        } else {
            classEntry.setVisibility(View.GONE);
        }

        weekTabButton = findViewById(R.id.week_tab_button);
        weekTabButton.setOnClickListener(this);
        weekText = findViewById(R.id.week_text);
        weekText.setOnClickListener(this);
        weekPickerBar = findViewById(R.id.week_picker_bar);
        weekSelectButton = findViewById(R.id.week_select_button);
        weekSelectButton.setOnClickListener(this);
        dayTabButton = findViewById(R.id.day_tab_button);
        dayTabButton.setOnClickListener(this);

        weekTabIndicator = findViewById(R.id.week_tab_indicator);
        dayTabIndicator = findViewById(R.id.day_tab_indicator);

        majorList = findViewById(R.id.major_list);
        // The adapter is given the same majors list that loadMajors refills, so changes show after
        // notifyDataSetChanged.
        majorAdapter = new MajorAdapter(this, majors);
        majorList.setAdapter(majorAdapter);
        majorList.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the major already selected does nothing. Otherwise exactly one major is
            // marked selected; for example, tapping position 2 of [true, false, false] gives
            // [false, false, true].
            if (!majors.get(position).isSelect()) {
                for (int i = 0; i < majors.size(); i++) {
                    Major major = majors.get(i);
                    if (i == position) {
                        major.setSelect(true);
                    } else {
                        major.setSelect(false);
                    }
                }
                majorAdapter.notifyDataSetChanged();

                // 切换专业方向后同步更新两个Fragment中的筛选条件
                ((WeekScheduleFragment) fragments.get(0)).setMajors(majors);
                ((CourseScheduleFragment) fragments.get(1)).setMajors(majors);
            }
        });
    }

    /**
     * 切换显示当前Tab对应的Fragment
     * 未添加过的Fragment先添加，已添加的用hide/show切换
     */
    private void showCurrentFragment() {
        try {
            // Pending transactions run before the check so that isAdded reflects earlier commits.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragmentManager.executePendingTransactions();
            // A fragment that is already added, or found under its tag "0" or "1", is only shown.
            // Otherwise it is added to content_layout under that tag, and in both cases the
            // fragment shown before is hidden.
            if (fragments.get(currentTab).isAdded() || getSupportFragmentManager().findFragmentByTag("" + currentTab) != null) {
                ft.hide(currentFragment).show(fragments.get(currentTab));
            } else {
                ft.hide(currentFragment).add(R.id.content_layout, fragments.get(currentTab), "" + currentTab);
            }
            currentFragment = fragments.get(currentTab);
            ft.commit();
            // The commit runs at once, so a quick next tab tap sees the new state. Any error is
            // only logged after the dialog is closed.
            fragmentManager.executePendingTransactions();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout: // 返回按钮
                finish();
                break;
            // Opens the teacher picker as a separate screen; no result is read back here.
            case R.id.teacher_entry: { // 打开教师选择页面
                Intent intent = new Intent();
                intent.setClass(this, CurriculumSelectTeacher.class);
                startActivity(intent);
                break;
            }
            case R.id.class_entry: { // 打开班级选择页面
                Intent intent = new Intent();
                intent.setClass(this, CurriculumSelectClass.class);
                startActivity(intent);
                break;
            }
            // Selects the week tab: its indicator turns dark blue and the week picker bar is
            // shown.
            case R.id.week_tab_button: // 切换到周课表Tab
                currentTab = 0;
                weekTabIndicator.setBackgroundResource(R.color.primary_blue_dark);
                dayTabIndicator.setBackgroundResource(R.color.white);
                showCurrentFragment();
                weekPickerBar.setVisibility(View.VISIBLE);
                break;
            // Selects the day tab. The day schedule does not use the week bar, so it is hidden.
            case R.id.day_tab_button: // 切换到天课表Tab
                weekPickerBar.setVisibility(View.GONE);
                currentTab = 1;
                weekTabIndicator.setBackgroundResource(R.color.white);
                dayTabIndicator.setBackgroundResource(R.color.primary_blue_dark);
                showCurrentFragment();
                break;
            // Works only on the week tab. It sets weekPickerTag, so any later week-list reply
            // takes the picker branch.
            case R.id.week_text: // 点击周选择文本，打开周选择弹窗
            case R.id.week_select_button: // 点击周选择按钮，打开周选择弹窗
                if (currentTab == 0) {
                    weekPickerTag = "tag";
                    if (weekList == null) {
                        loadWeekList();
                    } else {
                        // Opens the picker on the week list loaded earlier.
                        WeekPickerDialog weekPickerDialog = new WeekPickerDialog(this, weekList);
                        weekPickerDialog.show();
                        weekPickerDialog.setListener(day -> {
                            if (!day.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())) {
                                // 选择了不同周次后更新周显示并刷新周课表
                                selectedWeek = day;
                                weekText.setText(selectedWeek.getWeek() + "(" + DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week()) + "-" + DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week()) + ")");
                                ((WeekScheduleFragment) fragments.get(0)).setWeekDay(selectedWeek, 1);
                            }
                        });
                    }
                }
                break;
            // The direction is stored before loadClasses so that message 0 can apply the step once
            // the list arrives. With a list already loaded, the step happens here. For example,
            // with [A, B, C] and A selected, a toast is shown instead.
            case R.id.prev_class_button: // 切换上一个班级
                direction = "zuo";
                if (classList == null) {
                    loadClasses();
                } else {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).getClass_id().equals(selectedClass.getClass_id())) {
                            if (i > 0) {
                                selectedClass = classList.get(i - 1);
                                loadMajors("1");
                                classNameView.setText(selectedClass.getClass_name());
                            } else {
                                Toast.makeText(this, "当前为第一个班级!", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
                break;
            // Works like the prev button, going the other way. With [A, B, C] and C selected, a
            // toast is shown; with B selected, C is chosen and its majors load with flag "1".
            case R.id.next_class_button: // 切换下一个班级
                direction = "you";
                if (classList == null) {
                    loadClasses();
                } else {
                    for (int i = 0; i < classList.size(); i++) {
                        if (classList.get(i).getClass_id().equals(selectedClass.getClass_id())) {
                            if (i < classList.size() - 1) {
                                selectedClass = classList.get(i + 1);
                                loadMajors("1");
                                classNameView.setText(selectedClass.getClass_name());
                            } else {
                                Toast.makeText(this, "当前为最后一个班级!", Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null, so the fragments saved before a recreate are not restored (they have no no-arg
        // constructor): message 2 or 3 builds them anew after the loads.
        super.onCreate(null);
        setContentView(R.layout.new_curriculum);

        app = (MyApplication) getApplicationContext();
        // The teacher and class come from serializable intent extras. If both are missing, teacher
        // mode for the logged-in user is used.
        currentTab = getIntent().getIntExtra("currentIndex", 0);
        teacher = (Teacher) getIntent().getSerializableExtra("teacherModel");
        selectedClass = (Classes) getIntent().getSerializableExtra("classModel");

        fragmentManager = getSupportFragmentManager();

        // Both queries run at the same time, and the screen builds only after both replies have
        // set their flags.
        loadFunctionFlag(18000148); // 教师课表入口权限
        loadFunctionFlag(18000149); // 班级课表入口权限
    }

    /**
     * The back key closes the screen directly, and returning true skips the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
