/*
 * Lets the user fill in and send an open-class form: title, summary, course, a time given either
 * as a clock range or as a range of lesson periods on one date, the classes and the place. The
 * "tag" extra picks the mode: "0" starts an empty form, and any other value prefills it from the
 * "openclass" extra. With tag "1" the class-select layout and the save button lead to submit(2);
 * otherwise the submit button leads to submit(1). Course, classes and place come back from child
 * activities through onActivityResult, keyed by result code 1, 2 or 3. Periods are fetched from
 * the server into a shared list, and the handler shows toasts and the period picker on the main
 * thread.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;
import app.dialog.PeriodPickerDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.SubjectsAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.SelectAddressAct;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.BJDDJieciBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.FloorInfo;
import xzd.xiaozhida.com.bean.OpenClass;

public class OpenCourseApplicationAct extends BaseFontAct implements View.OnClickListener {
    private EditText etTitle;
    private EditText etSummary;
    private TextView tvCourseName;
    private TextView tvNormalMode;
    private TextView tvPeriodMode;
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private LinearLayout layoutTimeRange;
    private TextView tvDate;
    private TextView tvBeginPeriod;
    private TextView tvEndPeriod;
    private LinearLayout layoutPeriodRange;
    private TextView tvClassName;
    private TextView tvPlace;
    /**
     * Shown only when tag is "1", in place of the submit button; initViews hides it in every other
     * mode.
     */
    LinearLayout layoutClassSelect;
    TextView tvBack;
    TextView tvSave;
    /**
     * Read with equals() in onCreate and initViews, so the extra must be present: "0" means a new
     * form, "1" shows the save path, and any other value prefills but keeps the submit button.
     */
    String tag;
    /**
     * Stays null when tag is "0". initViews reads it in every other mode, and submit(2) needs it
     * for open_class_id.
     */
    OpenClass openClass;
    /**
     * The time at which the activity was created, as "yyyy-MM-dd HH:mm". The date picker opens on
     * it while no date has been chosen yet.
     */
    String defaultDate;
    /**
     * Null until a course is picked or prefilled; submit rejects the form while it is null.
     */
    Course course;
    /**
     * Classes picked in the list mode. When prefilled, each entry carries only a class id and no
     * name, and submit joins these ids into class_grade_id.
     */
    List<Classes>classes=new ArrayList<>();
    /**
     * 0 means classes were chosen from a list held in classes; 1 means free text was entered
     * instead. onActivityResult can set other values if the extra is missing.
     */
    int classTag=0;
    /**
     * Created anew on each send in submitOpenClass. Message 2 is sent only from that send's
     * callbacks, so the dialog exists by the time case 2 uses it.
     */
    LoadingDialog loadingDialog;

    /**
     * Built as the activity is constructed, so it runs its messages on that thread's looper.
     * Network callbacks post here to touch the UI. Message 1 shows a toast, 2 also closes the
     * loading dialog, and 3 opens the period picker for the TextView carried in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(OpenCourseApplicationAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(OpenCourseApplicationAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    TextView tv=(TextView)msg.obj;
                    // The picker lists whatever periods holds at this moment; after a successful
                    // load that returned no rows, that list can be empty.
                    PeriodPickerDialog periodPickerDialog = new PeriodPickerDialog(OpenCourseApplicationAct.this, periods);
                    periodPickerDialog.show();
                    // The chosen period name goes into the begin or end field. submit later
                    // matches that text against period names to find the code and times.
                    periodPickerDialog.setOnDateSelected(tv::setText);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_course_application);
        tag= getIntent().getStringExtra("tag");
        // The check happens before initViews, because initViews reads openClass in every non-"0"
        // mode and would fail if it had not been set here.
        if(!tag.equals("0")){
            setTitleText("公开课编辑");
            openClass= (OpenClass) getIntent().getSerializableExtra("openclass");
        }else {
            setTitleText("公开课申请");
        }
        //设定默认日期时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date d1 = new Date();
        defaultDate = sdf.format(d1);
        // Runs last, since it depends on tag, openClass and defaultDate all being set above.
        initViews();
    }

    /**
     * Finds each view and sends its clicks to onClick. In non-"0" modes it then copies openClass
     * into the fields and rebuilds course, classes, classTag, timeType and floorInfo, so that
     * submit can work without the user touching anything.
     */
    private void initViews() {
        TextView tvCreator = findViewById(R.id.tv_opencourse_application_creator);
        etTitle = findViewById(R.id.et_opencourse_application_title);
        etSummary = findViewById(R.id.et_opencourse_application_summary);
        tvCourseName = findViewById(R.id.tv_opencourse_application_coursename);
        ImageView ivSelectCourse = findViewById(R.id.iv_opencourse_application_selectcourse);
        ivSelectCourse.setOnClickListener(this);
        tvNormalMode = findViewById(R.id.tv_opencourse_application_normalmode);
        tvNormalMode.setOnClickListener(this);
        tvPeriodMode = findViewById(R.id.tv_opencourse_application_periodmode);
        tvPeriodMode.setOnClickListener(this);
        tvBeginTime = findViewById(R.id.tv_opencourse_application_begintime);
        tvBeginTime.setOnClickListener(this);
        tvEndTime = findViewById(R.id.tv_opencourse_application_endtime);
        tvEndTime.setOnClickListener(this);
        layoutTimeRange = findViewById(R.id.layout_opencourse_application_timerange);
        tvDate = findViewById(R.id.tv_opencourse_application_date);
        tvDate.setOnClickListener(this);
        tvBeginPeriod = findViewById(R.id.tv_opencourse_application_beginperiod);
        tvBeginPeriod.setOnClickListener(this);
        tvEndPeriod = findViewById(R.id.tv_opencourse_application_endperiod);
        tvEndPeriod.setOnClickListener(this);
        layoutPeriodRange = findViewById(R.id.layout_opencourse_application_periodrange);
        tvClassName = findViewById(R.id.tv_opencourse_application_classname);
        ImageView ivSelectClass = findViewById(R.id.iv_opencourse_application_selectclass);
        ivSelectClass.setOnClickListener(this);
        tvPlace = findViewById(R.id.tv_opencourse_application_place);
        ImageView ivSelectPlace = findViewById(R.id.iv_opencourse_application_selectplace);
        ivSelectPlace.setOnClickListener(this);
        TextView tvSubmit = findViewById(R.id.tv_opencourse_application_submit);
        tvSubmit.setOnClickListener(this);
        layoutClassSelect = findViewById(R.id.layout_modify_select_class);
        tvBack = findViewById(R.id.tv_opencourse_application_back);
        tvBack.setOnClickListener(this);
        tvSave = findViewById(R.id.tv_modify_save);
        tvSave.setOnClickListener(this);
        if(tag.equals("0")) {
            layoutClassSelect.setVisibility(View.GONE);
            tvSubmit.setVisibility(View.VISIBLE);
            // A new form shows the logged-in user as creator; edit modes show the stored creator
            // instead.
            tvCreator.setText(application.getUserInfo().getName());
        }else {
            if(tag.equals("1")){
                layoutClassSelect.setVisibility(View.VISIBLE);
                tvSubmit.setVisibility(View.GONE);
            }else {
                layoutClassSelect.setVisibility(View.GONE);
                tvSubmit.setVisibility(View.VISIBLE);
            }

            tvCreator.setText(openClass.getCreate_user_name());
            etTitle.setText(openClass.getTitle());
            etSummary.setText(openClass.getSummary());
            tvCourseName.setText(openClass.getCourse_name());
            // Only the name and id are set, which is enough for submit's null check and for
            // sending course_id.
            course=new Course();
            course.setCourse_name(openClass.getCourse_name());
            course.setCourse_id(openClass.getCourse_id());
            // A server time_type of "2" maps to the local period mode "1"; any other value maps to
            // clock mode "0". submit maps them back as begin_time_type "2" and "1".
            if(openClass.getTime_type().equals("2")){
                timeType="1";
                // The select_b drawable marks the active mode and select_a the inactive one;
                // onClick swaps them the same way.
                Drawable drawable = getResources().getDrawable(R.drawable.select_b);
                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvPeriodMode.setCompoundDrawables(drawable,null,null,null);
                Drawable drawable1 = getResources().getDrawable(R.drawable.select_a);
                drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tvNormalMode.setCompoundDrawables(drawable1,null,null,null);
                layoutTimeRange.setVisibility(View.GONE);
                layoutPeriodRange.setVisibility(View.VISIBLE);
                // Loads the periods in the background so that submit can turn the prefilled period
                // names into codes and times, even if the user never opens the picker.
                loadSchedule();
                // For a "yyyy-MM-dd HH:mm…" value, the first 10 characters are "yyyy-MM-dd"; values
                // of 11 characters or fewer leave the date empty.
                tvDate.setText(openClass.getBegin_time().length()>11? openClass.getBegin_time().substring(0,10):"");
                tvBeginPeriod.setText(openClass.getBegin_time_text());
                tvEndPeriod.setText(openClass.getEnd_time_text());
            }else{
                 timeType="0";
                Drawable drawable = getResources().getDrawable(R.drawable.select_b);
                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvNormalMode.setCompoundDrawables(drawable,null,null,null);
                Drawable drawable1 = getResources().getDrawable(R.drawable.select_a);
                drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tvPeriodMode.setCompoundDrawables(drawable1,null,null,null);
                layoutTimeRange.setVisibility(View.VISIBLE);
                layoutPeriodRange.setVisibility(View.GONE);
                // Cutting at 11 keeps the space after the date, so a "yyyy-MM-dd HH:mm" value
                // shows "yyyy-MM-dd " with a trailing space. submit trims it in clock mode.
                tvDate.setText(openClass.getBegin_time().length()>11? openClass.getBegin_time().substring(0,11):"");
                // Characters 11 to 15 are "HH:mm", but the check needs 17 or more characters. A
                // 19-character "yyyy-MM-dd HH:mm:ss" gives the time, while an exact 16-character
                // value leaves the field empty.
                tvBeginTime.setText(openClass.getBegin_time().length()>16? openClass.getBegin_time().substring(11,16):"");
                tvEndTime.setText(openClass.getEnd_time().length()>16? openClass.getEnd_time().substring(11,16):"");
            }
            tvClassName.setText(openClass.getClass_name());
            // A comma-separated id string such as "3,7" becomes two Classes entries with ids only.
            // The text field keeps the server's class_name, and an empty id string means the
            // free-text class mode.
            if(!TextUtils.isEmpty(openClass.getClass_id())){
                classTag=0;
                String[] ids=openClass.getClass_id().split(",");
                classes.clear();
                for(String id:ids){
                    Classes c=new Classes();
                    c.setClass_id(id);
                    classes.add(c);
                }
            }else {
                classTag=1;
            }
            tvPlace.setText(openClass.getPlace_name());
            // A place id of "0" leaves floorInfo as the empty FloorInfo set by its initializer.
            // Any other id gives a FloorInfo with just that id, which is passed to the place
            // picker and sent back on submit.
            if(!openClass.getTeaching_place_id().equals("0")){
                floorInfo=new FloorInfo();
                floorInfo.setTeaching_place_id(openClass.getTeaching_place_id());
            }
        }

    }

    /**
     * Results are told apart by resultCode, not requestCode: 1 carries a course, 2 carries classes
     * or free text, and 3 carries a place or free text.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            // The returned course replaces the prefilled one, so its id is what submit sends.
            course = (Course) data.getSerializableExtra("course");
            tvCourseName.setText(course.getCourse_name());
        } else if (resultCode == 2) {
            if(data==null){
                return;
            }
            // The list is cleared before the mode is read. In free-text mode it stays empty, and
            // if classes_tag is missing (read as -1) neither branch runs, so the text field keeps
            // its old value.
            classes.clear();
            classTag = data.getIntExtra("classes_tag", -1);
            if (classTag == 0) {
                //按班级选择
                classes = (List<Classes>) data.getSerializableExtra("classesList");
                StringBuilder classNames= new StringBuilder();
                for (int i = 0; i < classes.size(); i++) {
                    classNames.append(classes.get(i).getClass_name()).append("、");
                }
                // Names are joined with "、" and the final separator is cut off. For example,
                // classes A and B build "A、B、", which becomes "A、B"; an empty list gives "".
                tvClassName.setText(classNames.toString().length() > 0 ? classNames.toString().substring(0, classNames.toString().length() - 1) : "");
            } else if (classTag == 1) {
                //其他选项
                tvClassName.setText(data.getStringExtra("other"));
            }
        }else if(resultCode==3){
            if(data==null){
                return;
            }
            // Type "1" is free text and sets floorInfo to null, so submit leaves out
            // teaching_place_id. Type "2" is a picked room, shown as building, floor and code,
            // with the place name in brackets when it has one.
            String type=data.getStringExtra("type");
            if(type.equals("1")){
                floorInfo=null;
                tvPlace.setText(data.getStringExtra("other"));
            }else if(type.equals("2")){
                floorInfo= (FloorInfo) data.getSerializableExtra("selectFloorInfo");
                // floorInfo has already been replaced at this point, so an empty id only leaves
                // the text unchanged.
                if(TextUtils.isEmpty(floorInfo.getTeaching_place_id())){
                    return;
                }
                if(!TextUtils.isEmpty(floorInfo.getPlace_name())){
                    tvPlace.setText(floorInfo.getBuilding()+floorInfo.getFloor()+floorInfo.getCode()+"("+floorInfo.getPlace_name()+")");
                }else {
                    tvPlace.setText(floorInfo.getBuilding()+floorInfo.getFloor()+floorInfo.getCode());
                }
            }
        }
    }

    /**
     * "0" means clock-time mode and "1" means period mode. It is compared as a string in onClick
     * and submit.
     */
    String timeType="0";
    /**
     * Starts as an empty object rather than null. It becomes null only when a free-text place is
     * returned.
     */
    FloorInfo floorInfo=new FloorInfo();
    /**
     * Filled by both loadPeriods and loadSchedule. An empty list is taken as "not loaded yet" by
     * the period clicks and by submit.
     */
    List<BJDDJieciBean> periods = new ArrayList<>();

    @Override
    public void onClick(View v) {
        Message msg;
        switch (v.getId()) {
            // The flag "1" is passed to SubjectsAct; its answer comes back in onActivityResult
            // with resultCode 1.
            case R.id.iv_opencourse_application_selectcourse:
                Intent intent = new Intent(OpenCourseApplicationAct.this, SubjectsAct.class);
                intent.putExtra("flag", "1");
                startActivityForResult(intent, 1);
                break;
            // Switching modes only swaps the icons and the visible range. The other mode's fields
            // keep their text, but submit reads only the active mode's fields.
            case R.id.tv_opencourse_application_normalmode:
                if (!timeType.equals("0")) {
                    timeType = "0";
                    Drawable drawable = getResources().getDrawable(R.drawable.select_b);
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvNormalMode.setCompoundDrawables(drawable,null,null,null);
                    Drawable drawable1 = getResources().getDrawable(R.drawable.select_a);
                    drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvPeriodMode.setCompoundDrawables(drawable1,null,null,null);
                    layoutTimeRange.setVisibility(View.VISIBLE);
                    layoutPeriodRange.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_opencourse_application_periodmode:
                if (!timeType.equals("1")) {
                    timeType = "1";
                    Drawable drawable = getResources().getDrawable(R.drawable.select_b);
                    drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPeriodMode.setCompoundDrawables(drawable,null,null,null);
                    Drawable drawable1 = getResources().getDrawable(R.drawable.select_a);
                    drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvNormalMode.setCompoundDrawables(drawable1,null,null,null);
                    layoutTimeRange.setVisibility(View.GONE);
                    layoutPeriodRange.setVisibility(View.VISIBLE);
                }
                break;
            // On the first tap the periods are fetched, and the picker opens only after the
            // response arrives through message 3. Later taps open it at once from the cached list.
            case R.id.tv_opencourse_application_beginperiod:
                if (periods.size() == 0) {
                    loadPeriods(tvBeginPeriod);
                } else {
                    msg = new Message();
                    msg.what = 3;
                    msg.obj = tvBeginPeriod;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.tv_opencourse_application_endperiod:
                if (periods.size() == 0) {
                    loadPeriods(tvEndPeriod);
                } else {
                    msg = new Message();
                    msg.what = 3;
                    msg.obj = tvEndPeriod;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.tv_opencourse_application_date:
                // The picker hides the time, so its "yyyy-MM-dd HH:mm" result is cut down to
                // "yyyy-MM-dd" by formatDate.
                DateTimePickerDialog dateDialog = new DateTimePickerDialog(this, new DateTimePickerDialog.OnDateSelectListener() {
                    @Override
                    public void onSelected(String date) {
                        tvDate.setText(formatDate(date));
                    }
                }, "1970-1-1 00:00", "3000-12-30 23:59");
                dateDialog.setShowTime(false);
                dateDialog.setScrollLoop(true);
                if (TextUtils.isEmpty(tvDate.getText().toString())) {
                    dateDialog.show(defaultDate);
                } else {
                    dateDialog.show(DateUtils.convertChineseDateToDateTime(tvDate.getText().toString()));
                }
                break;
            case R.id.tv_opencourse_application_begintime:
                // The window spans a single day, so only hours and minutes change. The result
                // always starts with the same ten-character day, which setBeginTimeText removes.
                DateTimePickerDialog beginTimeDialog = new DateTimePickerDialog(this,new DateTimePickerDialog.OnDateSelectListener() {
                    @Override
                    public void onSelected(String date) {
                        setBeginTimeText(date);
                    }
                }, "1900-01-01 00:00", "1900-01-02 00:00");
                beginTimeDialog.setTimeOnly();
                beginTimeDialog.setScrollLoop(true);
                if (TextUtils.isEmpty(tvBeginTime.getText().toString())) {
                    beginTimeDialog.show("1900-01-01 00:00");
                } else {
                    // The stored "HH:mm" is prefixed with the window's day so that the picker
                    // opens on the current value.
                    beginTimeDialog.show("1900-01-01 " + tvBeginTime.getText().toString());
                }
                break;
            case R.id.tv_opencourse_application_endtime:
                DateTimePickerDialog endTimeDialog = new DateTimePickerDialog(this,new DateTimePickerDialog.OnDateSelectListener() {
                    @Override
                    public void onSelected(String date) {
                        setEndTimeText(date);
                    }
                }, "1900-01-01 00:00", "1900-01-02 00:00");
                endTimeDialog.setTimeOnly();
                endTimeDialog.setScrollLoop(true);
                if (TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    endTimeDialog.show("1900-01-01 00:00");
                } else {
                    endTimeDialog.show("1900-01-01 " + tvEndTime.getText().toString());
                }
                break;
            case R.id.iv_opencourse_application_selectclass:
                // The current choice goes to the class picker. Mode 0 sends the class list, and
                // any other mode sends the current place text under "classesAddress".
                Intent i = new Intent(OpenCourseApplicationAct.this, ApplyOpenClassSelectClassAct.class);
                i.putExtra("classes_tag", classTag);
                if (classTag == 0) {
                    i.putExtra("classesList", (Serializable) classes);
                }else {
                    i.putExtra("classesAddress", tvPlace.getText().toString());
                }
                startActivityForResult(i, 2);
                break;
            case R.id.iv_opencourse_application_selectplace:
                // floorInfo may be null here after a free-text place; "source" is set to "1" for
                // the address picker.
                Intent ip=new Intent(OpenCourseApplicationAct.this,SelectAddressAct.class);
                ip.putExtra("selectFloorInfo",floorInfo);
                ip.putExtra("source","1");
                startActivityForResult(ip,3);
                break;
            // The submit button creates a new record, while the save button at the end edits
            // openClass.
            case R.id.tv_opencourse_application_submit:
                submit(1);
                break;
            case R.id.tv_opencourse_application_back:
                finish();
                break;
            case R.id.tv_modify_save:
                submit(2);
                break;
        }
    }

    /**
     * Parses the input with a ParsePosition, so failure does not throw at parse; instead it
     * returns null, formatting null throws, and the catch returns the input unchanged. For
     * example, "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd", and any input that does not match the full
     * pattern comes back as it was.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date parse = simpleDateFormat.parse(date, new ParsePosition(0));
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            return s.format(parse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 提交公开课数据，成功后发送刷新广播并关闭页面
     */
    private void submitOpenClass(JSONObject ctrl,JSONObject data){
        // The dialog is closed directly on success, or through message 2 on a server error, a
        // parse error or a network failure.
        loadingDialog=new LoadingDialog(this,"数据上传中...");
        loadingDialog.show();
        // The signature and the posted body both come from the same merge of ctrl and data, and
        // they are sent together with the current time.
        String sig=ApiRequests.buildSignedBody(ApiRequests.addCondition(ctrl,data));
        Call<String> call=ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ctrl,data).toString(),ApiRequests.currentDateTime(),sig);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg=new Message();
                msg.what=2;
                msg.obj=t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A body that is not valid JSON ends up in the catch below and is reported through
                // message 2.
                String result=response.body();
                try {
                    JSONObject json=new JSONObject(result);
                    String code= JsonUtil.optString(json,"code");
                    if(code.equals("0")){
                        // Sends the refresh broadcast so that listeners can reload their
                        // open-class data, then closes this screen; a non-"0" code shows the
                        // server's msg instead.
                        Intent intent=new Intent("com.abc.android.OPEN_CLASS_REFRESH");
                        OpenCourseApplicationAct.this.sendBroadcast(intent);
                        loadingDialog.dismiss();
                        finish();
                    }else {
                        String msg= JsonUtil.optString(json,"msg");
                        Message message=new Message();
                        message.what=2;
                        message.obj= msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Asks get_courses_schedule for the current user, year and term with week_day "0". It parses
     * the period table into periods, then opens the picker for tv through message 3. Errors are
     * toasted through message 1, with no dialog involved.
     */
    private void loadPeriods(TextView tv) {
        JSONObject ctrl = ApiRequests.buildCmdRequest("get_courses_schedule");
        JSONObject data = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId(),
                "week_day", "0");
        String sig = ApiRequests.buildSignedBody(ApiRequests.addCondition(ctrl, data));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ctrl, data).toString(), ApiRequests.currentDateTime(), sig);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    String code = JsonUtil.optString(json, "code");
                    Message msg = new Message();
                    if (code.equals("0")) {
                        JSONObject ctime = JsonUtil.optJSONObject(json, "ctime");
                        int count = JsonUtil.optInt(ctime, "record_count");
                        if (count > 0) {
                            // 列名到列下标的映射
                            JSONArray cols = JsonUtil.optJSONArray(ctime, "Cols");
                            HashMap<String, Integer> params = new HashMap<>();
                            for (int i = 0; i < cols.length(); i++) {
                                JSONArray col = (JSONArray) cols.opt(i);
                                params.put(col.optString(3), i);
                            }
                            JSONArray data = JsonUtil.optJSONArray(ctime, "Data");
                            // Reads record_count rows from Data. Each row becomes a period with
                            // code "cs", name, begin time "bt" and end time "et".
                            for (int i = 0; i < count; i++) {
                                JSONArray arr = (JSONArray) data.opt(i);
                                BJDDJieciBean classScheduleBean = new BJDDJieciBean(arr.optString(params.get("cs")),
                                        arr.optString(params.get("name")),
                                        arr.optString(params.get("bt")),
                                        arr.optString(params.get("et")));
                                periods.add(classScheduleBean);
                            }
                        }
                        // The picker is opened even when the count is 0, in which case the list it
                        // shows is whatever periods already held.
                        msg = new Message();
                        msg.what = 3;
                        msg.obj = tv;
                        handler.sendMessage(msg);
                    } else {
                        String message = JsonUtil.optString(json, "msg");
                        msg.what = 1;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Sends the same request and runs the same parsing as loadPeriods, but quietly: no picker and
     * no toast, and failures are only logged. initViews uses it to fill periods for a prefilled
     * period-mode form.
     */
    private void loadSchedule() {
        JSONObject ctrl = ApiRequests.buildCmdRequest("get_courses_schedule");
        JSONObject data = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId(),
                "week_day", "0");
        String sig = ApiRequests.buildSignedBody(ApiRequests.addCondition(ctrl, data));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ctrl, data).toString(), ApiRequests.currentDateTime(), sig);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    String code = JsonUtil.optString(json, "code");
                    if (code.equals("0")) {
                        JSONObject ctime = JsonUtil.optJSONObject(json, "ctime");
                        int count = JsonUtil.optInt(ctime, "record_count");
                        if (count > 0) {
                            // 列名到列下标的映射
                            JSONArray cols = JsonUtil.optJSONArray(ctime, "Cols");
                            HashMap<String, Integer> params = new HashMap<>();
                            for (int i = 0; i < cols.length(); i++) {
                                JSONArray col = (JSONArray) cols.opt(i);
                                params.put(col.optString(3), i);
                            }
                            JSONArray data = JsonUtil.optJSONArray(ctime, "Data");
                            for (int i = 0; i < count; i++) {
                                JSONArray arr = (JSONArray) data.opt(i);
                                BJDDJieciBean bean = new BJDDJieciBean(arr.optString(params.get("cs")),
                                        arr.optString(params.get("name")),
                                        arr.optString(params.get("bt")),
                                        arr.optString(params.get("et")));
                                periods.add(bean);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setBeginTimeText(String beginTime) {
        // Drops the ten-character day from the picker's result. A 16-character "day HH:mm" leaves
        // " HH:mm" with a leading space, which submit trims away.
        String begin = beginTime.substring(10);
        tvBeginTime.setText(begin);
    }

    private void setEndTimeText(String endTime) {
        // Does the same as setBeginTimeText, for the end field; the leading space is trimmed in
        // submit.
        String end = endTime.substring(10);
        tvEndTime.setText(end);
    }

    /*
    校验输入并提交：state为1时新建公开课，否则修改公开课
     */
    private void submit(int state) {
        // Checks run in order, and the first failure sets err and falls through to the toast at
        // the end. The time and period checks show their own toast and return at once. A request
        // is sent only when every check passes.
        String err = "";
        if (TextUtils.isEmpty(etTitle.getText().toString().trim())) {
            err = "请输入主题";
        } else if (TextUtils.isEmpty(etSummary.getText().toString().trim())) {
            err = "请输入简要内容";
        }else if(course==null){
            err="请选择学科";
        } else if (TextUtils.isEmpty(tvDate.getText().toString())) {
            err = "请选择日期";
        } else {
            if (timeType.equals("0")) {
                if (TextUtils.isEmpty(tvBeginTime.getText().toString())) {
                    err = "请选择开始时间";
                    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    err = "请选择结束时间";
                    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Period mode also needs the list to be loaded, because codes and clock times are
                // looked up in it by name.
                if (TextUtils.isEmpty(tvBeginPeriod.getText().toString()) || periods.isEmpty()) {
                    err = "请选择开始节次";
                    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tvEndPeriod.getText().toString())) {
                    err = "请选择结束节次";
                    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (TextUtils.isEmpty(tvClassName.getText().toString())) {
                err = "请选择上课班级";
            } else {
                if (TextUtils.isEmpty(tvPlace.getText().toString())) {
                    err = "请选择地点";
                } else {
                    if(state==1) {
                        JSONObject ctrl = ApiRequests.buildCmdRequest("create_open_class");
                        // state 1 creates a record and sends the current user both as user_id and
                        // as create_user_id.
                        JSONObject data = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(),
                                "create_user_id", application.getUserInfo().getUserId(),
                                "title", etTitle.getText().toString(),
                                "school_year", application.getUserInfo().getCur_school_year(),
                                "school_term", application.getUserInfo().getCur_school_term(),
                                "summary", etSummary.getText().toString(),
                                "course_id", course.getCourse_id());
                        try {
                            data.put("class_name_text", tvClassName.getText().toString());
                            // class_grade_id is sent only in list mode, as the ids joined with
                            // commas and the final comma removed. For example, ids 3 and 7 give
                            // "3,7". Free-text mode sends only class_name_text.
                            if (classTag == 0) {
                                StringBuilder classIds = new StringBuilder();
                                for (int i = 0; i < classes.size(); i++) {
                                    classIds.append(classes.get(i).getClass_id());
                                    classIds.append(",");
                                }
                                data.put("class_grade_id", classIds.toString().length() > 0 ? classIds.toString().substring(0, classIds.toString().length() - 1) : "");
                            }
                            data.put("teaching_place_text", tvPlace.getText().toString());
                            // When floorInfo is null (a free-text place), only teaching_place_text
                            // is sent. The empty initial FloorInfo still sends its id, whatever
                            // that holds.
                            if (floorInfo != null) {
                                data.put("teaching_place_id", floorInfo.getTeaching_place_id());
                            }

                            if (timeType.equals("0")) {
                                // Type "1" marks clock times and "2" marks periods, the reverse of
                                // the local timeType codes "0" and "1".
                                data.put("begin_time_type", "1");
                                data.put("end_time_type", "1");
                                // Date and time are trimmed and joined with exactly one space, since
                                // the picker and an edit may leave a space on either side.
                                data.put("begin_time", tvDate.getText().toString().trim() + " " + tvBeginTime.getText().toString().trim());
                                data.put("end_time", tvDate.getText().toString().trim() + " " + tvEndTime.getText().toString().trim());
                            } else {
                                data.put("begin_time_type", "2");
                                data.put("end_time_type", "2");

                                // Scans the whole list, so if two periods share a name, the last
                                // one wins. If no name matches, the begin code and begin_time are
                                // not added at all.
                                for (int i = 0; i < periods.size(); i++) {
                                    if (tvBeginPeriod.getText().toString().equals(periods.get(i).getName())) {
                                        data.put("begin_time_type_value", periods.get(i).getCode());
                                        data.put("begin_time", tvDate.getText().toString() + " " + periods.get(i).getBegin_time());
                                    }
                                }

                                // Looks up the end period the same way and takes its end time, so
                                // a range such as "first" to "third" runs from the first period's
                                // start to the third period's end.
                                for (int i = 0; i < periods.size(); i++) {
                                    if (tvEndPeriod.getText().toString().equals(periods.get(i).getName())) {
                                        data.put("end_time_type_value", periods.get(i).getCode());
                                        data.put("end_time", tvDate.getText().toString() + " " + periods.get(i).getEnd_time());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A JSON error is only logged, and the request below still goes out
                            // with whatever fields were already added.
                            e.printStackTrace();
                        }
                        submitOpenClass(ctrl, data);
                    }else {
                        // The edit request names the record with open_class_id from openClass and
                        // sends no creator. The other fields are built just as in the create
                        // branch.
                        JSONObject ctrl = ApiRequests.buildCmdRequest("edit_open_class");
                        JSONObject data = ApiRequests.buildJsonPairs("open_class_id", openClass.getOpen_class_id(),
                                "user_id", application.getUserInfo().getUserId(),
                                "title", etTitle.getText().toString(),
                                "school_year", application.getUserInfo().getCur_school_year(),
                                "school_term", application.getUserInfo().getCur_school_term(),
                                "summary", etSummary.getText().toString(),
                                "course_id", course.getCourse_id());

                        try {
                            data.put("class_name_text", tvClassName.getText().toString());
                            if (classTag == 0) {
                                StringBuilder classIds = new StringBuilder();
                                for (int i = 0; i < classes.size(); i++) {
                                    classIds.append(classes.get(i).getClass_id());
                                    classIds.append(",");
                                }
                                data.put("class_grade_id", classIds.toString().length() > 0 ? classIds.toString().substring(0, classIds.toString().length() - 1) : "");
                            }
                            data.put("teaching_place_text", tvPlace.getText().toString());
                            if(floorInfo!=null){
                                data.put("teaching_place_id", floorInfo.getTeaching_place_id());
                            }

                            if (timeType.equals("0")) {
                                data.put("begin_time_type", "1");
                                data.put("end_time_type", "1");
                                data.put("begin_time", tvDate.getText().toString().trim() + " " + tvBeginTime.getText().toString().trim());
                                data.put("end_time", tvDate.getText().toString().trim() + " " + tvEndTime.getText().toString().trim());
                            } else {
                                data.put("begin_time_type", "2");
                                data.put("end_time_type", "2");

                                for (int i = 0; i < periods.size(); i++) {
                                    if (tvBeginPeriod.getText().toString().equals(periods.get(i).getName())) {
                                        data.put("begin_time_type_value", periods.get(i).getCode());
                                        data.put("begin_time", tvDate.getText().toString() + " " + periods.get(i).getBegin_time());
                                    }
                                }

                                for (int i = 0; i < periods.size(); i++) {
                                    if (tvEndPeriod.getText().toString().equals(periods.get(i).getName())) {
                                        data.put("end_time_type_value", periods.get(i).getCode());
                                        data.put("end_time", tvDate.getText().toString() + " " + periods.get(i).getEnd_time());
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        submitOpenClass(ctrl,data);
                    }
                    // Skips the final toast once a request has been sent.
                    return;
                }
            }
        }
        // Reached only after a failed check in the first part, or a missing class or place; err
        // holds that check's message.
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }
}
