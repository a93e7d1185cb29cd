/*
 * Shows one teacher's timetable from a list passed in the intent, with a week-view tab and a
 * course tab that the user can step through teacher by teacher. onCreate fires two function
 * queries; each stores a state string and sends message 4, and only once both states are set does
 * the handler load the school week list. The week load answers with message 2 on success or
 * message 3 on failure, and the handler then builds both fragments and shows the week tab. After
 * that, onClick keeps the fragments, the header name and the selected week in step. The mode field
 * makes later week loads open a picker instead of rebuilding the fragments.
 */
package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseFragmentFontActivity;
import xzd.xiaozhida.com.bean.Teacher;
import xzd.xiaozhida.com.bean.WeekDay;

/**
 * 教务系统 老师课表
 */

public class TeacherCurriculumAct extends BaseFragmentFontActivity implements View.OnClickListener {
    /**
     * Filled from the intent in onCreate; position is the index into teachers of the teacher on
     * screen and is the only record of which teacher that is.
     */
    List<Teacher> teachers;
    int position;
    LinearLayout backButton;
    TextView prevTeacherButton;
    TextView nextTeacherButton;
    TextView teacherNameText;
    TextView firstTabButton;
    TextView secondTabButton;
    TextView firstTabText;
    TextView secondTabText;
    LinearLayout filterLayout;
    TextView weekText;
    TextView weekPickButton;

    private FragmentManager fragmentManager;
    /**
     * Starts as a bare Fragment that is never added, so the first showFragment call still has a
     * non-null fragment to pass to hide; afterwards it holds whichever of the two fragments is
     * visible.
     */
    private Fragment currentFragment=new Fragment();
    /**
     * Empty until message 2 or 3 adds the two fragments, so any code that reads fragments.get(0)
     * or get(1) relies on the week load having finished.
     */
    private List<Fragment> fragments=new ArrayList<>();
    MyApplication app;
    LoadingDialog loadingDialog;
    /**
     * Null means the query for that function id has not answered yet; answers leave "0", "1", "-1"
     * or a parsed number, and the two values are passed unchanged to both fragments.
     */
    String firstFunctionState = null;
    String secondFunctionState = null;
    /**
     * Filled only by loadSchoolWeeks, which appends, and read by the picker dialog.
     */
    List<WeekDay> weeks=new ArrayList<>();
    WeekDay selectedWeek;
    /**
     * Empty during the first load; onClick sets it to "tag" for good, which turns messages 2 and 3
     * into picker-or-toast handling instead of fragment building.
     */
    String mode="";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    try {
                        if(TextUtils.isEmpty(mode)){
                            // Passed to WeekScheduleFragment: 0 when a week is flagged as the
                            // current one, 1 when the first week is used instead, and -1 on the
                            // failure path in case 3.
                            int currentWeek=-1;
                            for (int i=0;i<weeks.size();i++){
                                if(weeks.get(i).getNow_week().equals("1")){
                                    currentWeek=0;
                                    selectedWeek=weeks.get(i);
                                    break;
                                }
                            }

                            // With an empty list selectedWeek stays null: the week text keeps
                            // its layout text and the fragments are built with no week, as after
                            // a failed week load.
                            if (selectedWeek==null) {
                                // No week has now_week "1", so the first week in the list is
                                // chosen; e.g. weeks 1 to 20 with none flagged gives selectedWeek
                                // = week 1 and currentWeek = 1.
                                if(weeks.size()>0){
                                    selectedWeek=weeks.get(0);
                                }
                                currentWeek=1;
                            }
                            if (selectedWeek!=null) {
                                // The header reads as the week label, e.g. "第3周", followed by the
                                // start and end dates formatted by DateUtils in brackets.
                                weekText.setText(selectedWeek.getWeek()+"("+ DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week())
                                        +"-"+DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week())+")");
                            }

                            // The order matters: index 0 must be the WeekScheduleFragment week
                            // view and index 1 the CourseScheduleFragment, because onClick casts
                            // by index.
                            fragments.add(new WeekScheduleFragment(app, selectedWeek, currentWeek, teachers.get(position), null,
                                    firstFunctionState, secondFunctionState,new ArrayList<>()));
                            fragments.add(new CourseScheduleFragment(app,teachers.get(position),null,
                                    firstFunctionState, secondFunctionState,new ArrayList<>()));

                            // Builds the view on the week tab, which matches the filter layout
                            // with the week selector shown in the layout.
                            showFragment(0);
                            if(loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                        else {
                            // Reached when the user tapped the week selector while weeks was
                            // empty, so the freshly loaded list goes straight into the picker and
                            // the existing fragments are kept.
                            WeekPickerDialog weekPickerDialog=new WeekPickerDialog(TeacherCurriculumAct.this,weeks);
                            weekPickerDialog.show();
                            weekPickerDialog.setListener(new WeekPickerDialog.WeekSelectListener() {
                                @Override
                                public void onWeekSelected(WeekDay w) {
                                    // Picking the week already shown does nothing; only a
                                    // different school_calendar_id updates the header and asks the
                                    // week fragment to reload, with 1 as its second argument.
                                    if (!w.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())) {
                                        selectedWeek=w;
                                        weekText.setText(selectedWeek.getWeek()+"("+DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week())
                                                +"-"+DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week())+")");
                                        ((WeekScheduleFragment) fragments.get(0)).setWeekDay(selectedWeek,1);
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        if(loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(TeacherCurriculumAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;

                case 3:
                    try{
                        if(TextUtils.isEmpty(mode)) {
                            // Same fragment setup as case 2, but with whatever selectedWeek holds
                            // (null on a first load) and -1 as the week flag, so the timetable
                            // still opens when the week list cannot be had.
                            fragments.add(new WeekScheduleFragment(app, selectedWeek, -1, teachers.get(position), null,
                                    firstFunctionState, secondFunctionState,new ArrayList<>()));
                            fragments.add(new CourseScheduleFragment(app,teachers.get(position),null,
                                    firstFunctionState, secondFunctionState,new ArrayList<>()));

                            showFragment(0);
                            if(loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                        else {
                            // Fragments already exist here, so a failed reload from the week
                            // selector only closes the dialog and tells the user to pick again.
                            if(loadingDialog!=null&&loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(TeacherCurriculumAct.this,"学校周列表获取失败,请从新选择!",Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        if(loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(TeacherCurriculumAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    // Each of the two function queries sends 4 once, so only the last 4 handled
                    // (no other 4 queued) finds both states non-null and starts the week load. A
                    // failed query stores "-1", which is non-null, so failures still let loading go on.
                    if(firstFunctionState!=null&&secondFunctionState!=null&&!hasMessages(4)){
                        loadSchoolWeeks();
                    }
                    break;
            }
        }
    };

    //功能查询
    private void queryFunctionRecords(int funcId){
        // One LoadingDialog is shared by both queries and the week load; it is shown here and
        // closed only in handler cases 2 and 3, so it stays up through the whole chain.
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(this, "加载中...");
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        List<String> keyList=new ArrayList<>();
        keyList.add("function_type_id");
        keyList.add("user_id");

        // Asks the get_user_function table for rows matching this user_id and function_id; keyList
        // names the row fields to return.
        org.json.JSONObject object = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
        org.json.JSONObject object2 = ApiRequests.buildJsonPairs("user_id", app.getUserOrRedirect().getUserName(), "function_id", String.valueOf(funcId));
        String timestamp = ApiRequests.currentDateTime();
        // The timestamp is taken first so that the same value is both signed and sent; the body
        // posted below is rebuilt from the same object and object2 with the same calls that
        // produced the signed body.
        String sign = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.attachRowData(ApiRequests.addCondition(object, object2), keyList));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(object, object2), keyList).toString(),timestamp,sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Function id 18000148 feeds firstFunctionState and any other id feeds
                // secondFunctionState; a network failure stores "-1" so the message-4 gate can
                // still open.
                if (funcId == 18000148) {
                    firstFunctionState = "-1";
                } else {
                    secondFunctionState = "-1";
                }
                Message message_time = new Message();
                message_time.what = 4;
                handler.sendMessage(message_time);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String param = response.body();
                    int code;
                    // A body made only of digits is stored as its int value, e.g. "05" becomes
                    // "5"; a digit string too long for an int throws, and the catch below stores
                    // "-1".
                    if (TextUtils.isDigitsOnly(param)) {
                        if (funcId == 18000148) {
                            firstFunctionState = Integer.parseInt(param)+"";
                        } else {
                            secondFunctionState = Integer.parseInt(param)+"";
                        }
                    } else {
                        if (!param.equals("")) {
                            JSONObject json = new JSONObject(param);
                            code = json.getInt("code");
                            if (code == 0) {
                                // With code 0, a records count above zero means the user has this
                                // function ("1"); zero or a negative count both mean "0".
                                if (json.getInt("records") == 0) {
                                    if (funcId == 18000148) {
                                        firstFunctionState = "0";
                                    } else {
                                        secondFunctionState = "0";
                                    }
                                } else if (json.getInt("records") > 0) {
                                    if (funcId == 18000148) {
                                        firstFunctionState = "1";
                                    } else {
                                        secondFunctionState = "1";
                                    }
                                } else {
                                    if (funcId == 18000148) {
                                        firstFunctionState = "0";
                                    } else {
                                        secondFunctionState = "0";
                                    }
                                }
                            } else {
                                // A non-zero code, as well as a body that is not JSON or lacks
                                // code or records (through the catch), is treated like a network
                                // failure and stored as "-1".
                                if (funcId == 18000148) {
                                    firstFunctionState = "-1";
                                } else {
                                    secondFunctionState = "-1";
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (funcId == 18000148) {
                        firstFunctionState = "-1";
                    } else {
                        secondFunctionState = "-1";
                    }
                }

                // Sent on every path out of onResponse, so each query always adds exactly one
                // message 4.
                Message message_time = new Message();
                message_time.what = 4;
                handler.sendMessage(message_time);
            }
        });

    }

    //加载学校周列表
    private void loadSchoolWeeks(){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(this, "加载中...");
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        // Requests the week list for the current school year and term of the logged-in user.
        org.json.JSONObject object = ApiRequests.buildCmdRequest("get_school_week_list");
        org.json.JSONObject object2 = ApiRequests.buildJsonPairs("school_year", app.getUserOrRedirect().getCur_school_year(), "school_term", app.getUserOrRedirect().getCur_school_term());
        // Unlike queryFunctionRecords, the signature here comes from buildSignedBody without a
        // timestamp argument, and the timestamp sent is taken afterwards.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(object, object2));
        String timestamp = ApiRequests.currentDateTime();
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(object, object2).toString(), timestamp,sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String param=response.body();
                    // Any parse error, including a missing results array on code "0", goes to the
                    // catch and ends as message 3; weeks parsed before the error stay in the list.
                    JSONObject obj=new JSONObject(param);
                    String code=JsonUtil.optString(obj,"code");
                    if(code.equals("0")){
                        JSONArray arr=JsonUtil.optJSONArray(obj,"results");
                        for(int i=0;i<arr.length();i++){
                            JSONObject temp=arr.getJSONObject(i);
                            WeekDay w=new WeekDay();
                            // Each week label is built as 第N周 from the week number, e.g. week "3"
                            // gives "第3周"; the other fields are copied as strings.
                            w.setWeek("第"+JsonUtil.optString(temp,"week")+"周");
                            w.setStart_week(JsonUtil.optString(temp,"begin_date"));
                            w.setEnd_week(JsonUtil.optString(temp,"end_date"));
                            w.setNow_week(JsonUtil.optString(temp,"now_week"));
                            w.setSchool_calendar_id(JsonUtil.optString(temp,"school_calendar_id"));
                            weeks.add(w);
                        }
                        // Sent even when results is empty, in which case case 2 builds the
                        // fragments with no selected week.
                        handler.sendEmptyMessage(2);
                    }
                    else{
                        // A non-zero code reaches the same failure path as a network error.
                        handler.sendEmptyMessage(3);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null, so the fragments saved before a recreate are not restored (they have no no-arg
        // constructor): message 2 or 3 builds them anew after the loads.
        super.onCreate(null);
        setContentView(R.layout.activity_teacher_curriculum);
        Intent intent=getIntent();
        // position defaults to 0 and teachers comes back as an unchecked cast; initViews reads
        // teachers.get(position) right away, so the list must hold that index.
        position=intent.getIntExtra("position",0);
        teachers=(List<Teacher>)intent.getSerializableExtra("teacherList");
        app=(MyApplication)getApplicationContext();
        fragmentManager=getSupportFragmentManager();
        initViews();

        // The two queries run at the same time and their answers may come back in either order;
        // the week load waits for both through message 4.
        queryFunctionRecords(18000148);
        queryFunctionRecords(18000149);
    }

    // 初始化
    private void initViews(){
        backButton=(LinearLayout)findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        prevTeacherButton=(TextView)findViewById(R.id.prev_teacher_button);
        prevTeacherButton.setOnClickListener(this);
        nextTeacherButton=(TextView)findViewById(R.id.next_teacher_button);
        nextTeacherButton.setOnClickListener(this);
        teacherNameText=(TextView)findViewById(R.id.teacher_name_text);
        // Sets the header to the teacher chosen by the starting position.
        teacherNameText.setText(teachers.get(position).getTeacher_name());
        firstTabButton=(TextView)findViewById(R.id.first_tab_button);
        firstTabButton.setOnClickListener(this);
        secondTabButton=(TextView)findViewById(R.id.second_tab_button);
        secondTabButton.setOnClickListener(this);
        firstTabText=(TextView)findViewById(R.id.first_tab_text);
        secondTabText=(TextView)findViewById(R.id.second_tab_text);
        filterLayout=(LinearLayout)findViewById(R.id.filter_layout);
        weekText=(TextView)findViewById(R.id.week_text);
        weekText.setOnClickListener(this);
        weekPickButton=(TextView)findViewById(R.id.week_pick_button);
        weekPickButton.setOnClickListener(this);
    }

    /*显示Fragments*/
    private void showFragment(int position) {
        try{
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            // Flushing pending transactions first makes isAdded and the tag lookup below see the
            // current state, so a fragment is not added twice.
            fragmentManager.executePendingTransactions();
            // The parameter position is the fragment index (0 for the week tab, 1 for the course
            // tab), not the teacher field of the same name; it also serves as the tag, "0" or "1".
            if (!fragments.get(position).isAdded()&&getSupportFragmentManager().findFragmentByTag(position+"")==null) {
                transaction.hide(currentFragment)
                        .add(R.id.fragments_layout,fragments.get(position),position+"");
                } else {
                // 首先显示，其它的隐藏
                    transaction.hide(currentFragment)
                            .show(fragments.get(position));
                }
                // Updated before commit so that the next call hides the fragment shown now.
                currentFragment=fragments.get(position);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(TeacherCurriculumAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.prev_teacher_button:
                // The list ends are not wrapped around: at index 0 only a toast appears; otherwise
                // both fragments and the header switch to the previous teacher and the selected
                // week is kept.
                if(position==0){
                    Toast.makeText(TeacherCurriculumAct.this,"当前为小组第一个老师!",Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    position=position-1;
                    ((WeekScheduleFragment)fragments.get(0)).setTeacher(teachers.get(position));
                    ((CourseScheduleFragment)fragments.get(1)).setTeacher(teachers.get(position));
                    teacherNameText.setText(teachers.get(position).getTeacher_name());
                }
                break;
            case R.id.next_teacher_button:
                // The last index is teachers.size() - 1, e.g. 3 teachers stop at index 2; any
                // other index moves forward and updates both fragments and the header.
                if(position==teachers.size()-1){
                    Toast.makeText(TeacherCurriculumAct.this,"当前为小组最后一个老师!",Toast.LENGTH_LONG).show();
                    return;
                }else {
                    position=position+1;
                    ((WeekScheduleFragment)fragments.get(0)).setTeacher(teachers.get(position));
                    ((CourseScheduleFragment)fragments.get(1)).setTeacher(teachers.get(position));
                    teacherNameText.setText(teachers.get(position).getTeacher_name());
                }
                break;
            case R.id.first_tab_button:
                // The tab backgrounds mark the active tab, and the week filter row is shown only
                // with the week view because only that fragment takes a week.
                firstTabText.setBackgroundResource(R.color.menu_item_bg1);
                secondTabText.setBackgroundResource(R.color.menu_item_bg);
                showFragment(0);
                filterLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.second_tab_button:
                filterLayout.setVisibility(View.GONE);
                firstTabText.setBackgroundResource(R.color.menu_item_bg);
                secondTabText.setBackgroundResource(R.color.menu_item_bg1);
                showFragment(1);
                break;
            case R.id.week_pick_button:
            case R.id.week_text:
                // The week selector works only while the week tab is visible; on the course tab a
                // tap does nothing.
                if(currentFragment==fragments.get(0)){
                    // Set before a possible reload so that message 2 or 3 from it opens the picker
                    // or shows a toast instead of adding a second pair of fragments.
                    mode="tag";
                    if(weeks.isEmpty()){
                        loadSchoolWeeks();
                    }
                    else {
                        WeekPickerDialog weekPickerDialog=new WeekPickerDialog(TeacherCurriculumAct.this,weeks);
                        weekPickerDialog.show();
                        weekPickerDialog.setListener(new WeekPickerDialog.WeekSelectListener() {
                            @Override
                            public void onWeekSelected(WeekDay w) {
                                // Same rule as in message 2: choosing the week already shown
                                // leaves the header and the fragment as they are.
                                if (!w.getSchool_calendar_id().equals(selectedWeek.getSchool_calendar_id())) {
                                    selectedWeek=w;
                                    weekText.setText(selectedWeek.getWeek()+"("+DateUtils.formatChineseMonthDayShort(selectedWeek.getStart_week())
                                            +"-"+DateUtils.formatChineseMonthDayShort(selectedWeek.getEnd_week())+")");
                                    ((WeekScheduleFragment) fragments.get(0)).setWeekDay(selectedWeek,1);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }
}
