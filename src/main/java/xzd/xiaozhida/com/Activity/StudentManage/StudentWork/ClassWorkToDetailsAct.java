/*
 * Shows one class's homework submission for a chosen date and course, and lets the teacher mark
 * each student and save the result. onCreate reads the date and class from the intent, builds the
 * views, then loads the teacher's courses. Message 1 picks a course and calls loadClassHomework,
 * and message 2 fills the counts and grids. Every network callback posts an integer code to the
 * shared handler, which then updates the views or shows a toast. Status strings "0", "1" and "2"
 * drive all counting: unmarked, submitted and not submitted. Only students marked "1" or "2" are
 * sent by changeClassWork.
 */
package xzd.xiaozhida.com.Activity.StudentManage.StudentWork;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.CourseSelectDialog;
import app.dialog.TeacherContactDialog;
import app.dialog.StudentChoiceDialog;
import app.dialog.TimedPopup;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.KeMu;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentHomeworkAdapter;

/**
 * Handles every tappable view in this screen through onClick, switching on the view id. It relies
 * on the handler's message codes for all work that finishes after a network call.
 */
public class ClassWorkToDetailsAct extends BaseAct implements View.OnClickListener
{
    private TextView tab_all;
    private TextView tab_completed;
    private TextView tab_not_completed;
    private GridView gd_practice_all;
    private GridView gd_practice_completed;
    private GridView gd_practice_not_completed;

    /**
     * The side panel of counters. Its left margin and width are set by initView, expandPanel and
     * collapsePanel; its labels are rewritten on each status change.
     */
    LinearLayout sliding_menu_li;
    TextView all_student_num_te;
    TextView sign_in_num_te;
    TextView not_sign_in_num_te;

    ImageView back_today;
    ImageView btnslide;

    TextView today_text;
    TextView class_dates_te;

    /**
     * Width of the default display in pixels, read in onCreate before initView. All panel sizes
     * and margins are integer fractions of it.
     */
    int screenWidth;

    Classes classInfo;
    String select_date;

    /**
     * All three adapters receive list_students_all plus a different type string ("0", "1", "2").
     * They must be refreshed together whenever a status changes.
     */
    StudentHomeworkAdapter gd_studetn_adapter_all;
    StudentHomeworkAdapter gd_studetn_adapter_completed;
    StudentHomeworkAdapter gd_studetn_adapter_not_completed;

    /**
     * list_students_all is the source the grids and the save request read. The two sub-lists hold
     * the same Student objects grouped by status and feed the counters and the head-teacher
     * message.
     */
    List<Student> list_students_all = new ArrayList<>();
    List<Student> list_students_completed = new ArrayList<>();
    List<Student> list_students_not_completed = new ArrayList<>();

    private TextView bt_completed;
    private TextView bt_exception;
    LoadingDialog loadingDialog;

    /**
     * Filled by getClassCourse and handed to CourseSelectDialog when that dialog is first created.
     */
    List<KeMu.KeMuData> list_courses = new ArrayList<>();

    CourseSelectDialog courseSelectDialog;

    /**
     * Set by message 1 and by changeCourse. Both loadClassHomework and changeClassWork read its
     * course_id, so it must be set before either runs.
     */
    KeMu.KeMuData selected_course;

    /**
     * 0 means collapsed and 1 means expanded. It is toggled only in the btnslide case, next to the
     * matching panel call.
     */
    int btnslide_state = 0;

    /**
     * Holds "0", "1" or "2" to match tab_all, tab_completed and tab_not_completed. Each tab case
     * does nothing if its own value is already set.
     */
    String cur_course = "0";// 当前显示的学生列表
    /**
     * Selects the label form for the counters. Short one-character labels are used when collapsed
     * and two-character labels when expanded.
     */
    int cur_type_data = 0;//0表示侧栏收起，1表示侧栏展开

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // The three tab cases restyle all three tabs and show exactly one of the three grids. The
        // batch cases change how onStudentItemClick treats a tap.
        switch (v.getId()){
            case R.id.mBtn_Back:
                this.finish();
                break;

            //切换全部
            case R.id.tab_all:
                // Only one GridView stays VISIBLE at a time; the other two are set to GONE so they
                // take no space in the layout.
                if (!cur_course.equals("0")) {
                    tab_all.setBackgroundResource(R.drawable.right_teak_back_select);
                    tab_completed.setBackgroundResource(R.drawable.middle_teak_back_normal);
                    tab_not_completed.setBackgroundResource(R.drawable.teak_back_middle);
                    tab_all.setTextColor(getResources().getColor(R.color.color_e4006b));
                    tab_completed.setTextColor(getResources().getColor(R.color.white));
                    tab_not_completed.setTextColor(getResources().getColor(R.color.white));
                    cur_course = "0";
                    gd_practice_all.setVisibility(View.VISIBLE);
                    gd_practice_completed.setVisibility(View.GONE);
                    gd_practice_not_completed.setVisibility(View.GONE);
                }
                break;
            // 切换已完成
            case R.id.tab_completed:
                if (!cur_course.equals("1")) {
                    tab_all.setBackgroundResource(R.drawable.right_teak_back_middle);
                    tab_completed.setBackgroundResource(R.drawable.middle_teak_back_select);
                    tab_not_completed.setBackgroundResource(R.drawable.teak_back_middle);
                    tab_all.setTextColor(getResources().getColor(R.color.white));
                    tab_completed.setTextColor(getResources().getColor(R.color.color_e4006b));
                    tab_not_completed.setTextColor(getResources().getColor(R.color.white));
                    cur_course = "1";
                    gd_practice_all.setVisibility(View.GONE);
                    gd_practice_completed.setVisibility(View.VISIBLE);
                    gd_practice_not_completed.setVisibility(View.GONE);
                }
                break;
            //切换未完成
            case R.id.tab_not_completed:
                if (!cur_course.equals("2")) {
                    tab_all.setBackgroundResource(R.drawable.right_teak_back_middle);
                    tab_completed.setBackgroundResource(R.drawable.middle_teak_back_normal);
                    tab_not_completed.setBackgroundResource(R.drawable.teak_back_right);
                    tab_all.setTextColor(getResources().getColor(R.color.white));
                    tab_completed.setTextColor(getResources().getColor(R.color.white));
                    tab_not_completed.setTextColor(getResources().getColor(R.color.color_e4006b));
                    cur_course = "2";
                    gd_practice_all.setVisibility(View.GONE);
                    gd_practice_completed.setVisibility(View.GONE);
                    gd_practice_not_completed.setVisibility(View.VISIBLE);
                }
                break;

            //点击滑块
            case R.id.btnslide:
                // The state flips as soon as the animation starts, not when it ends. Two quick
                // taps therefore queue an expand and then a collapse.
                if (btnslide_state == 0) {
                    expandPanel(sliding_menu_li);
                    btnslide_state = 1;
                }
                else {
                    collapsePanel(sliding_menu_li);
                    btnslide_state = 0;
                }
                break;
            //批量设置已交
            case R.id.bt_completed:
                // Batch mode 1 makes every later grid tap mark the student "1" directly. This
                // button is highlighted and the other is reset to white.
                if (cur_type != 1){
                    cur_type = 1;
                    bt_completed.setBackgroundResource(R.color.color_00a8ef);
                    bt_completed.setTextColor(getResources().getColor(R.color.white));
                    bt_exception.setBackgroundResource(R.color.white);
                    bt_exception.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;

            //批量设置未交
            case R.id.bt_exception:
                // Batch mode 2 works like mode 1 but stamps "2". This button is highlighted and
                // the submitted button is reset.
                if (cur_type != 2){
                    cur_type = 2;
                    bt_exception.setBackgroundResource(R.color.color_00a8ef);
                    bt_exception.setTextColor(getResources().getColor(R.color.white));
                    bt_completed.setBackgroundResource(R.color.white);
                    bt_completed.setTextColor(getResources().getColor(R.color.text_color));
                }
                break;
            // The picker's range is bounded by "1900-01-01 00:00" and the current hour and minute.
            // Its default is select_date plus " 00:00", so the dialog opens on the date being
            // shown.
            case R.id.today_text:
                //点击日期
                DateTimePickerDialog dialog = new DateTimePickerDialog(
                        this, result ->
                        changeDate(result), "1900-01-01 00:00", DateUtils.nowHourMinute());
                // Year and seconds are hidden, so the teacher picks month, day and time.
                // changeDate then reduces the chosen value to a date.
                dialog.setYearVisible(false);
                dialog.setSecondVisible(false);
                dialog.setDefaultValue(select_date + " 00:00");
                break;
            // The course dialog is built once from list_courses and reused. The listener is
            // attached again on every tap and routes a choice to changeCourse.
            case R.id.course:
                //班级课程
                if(courseSelectDialog == null){
                    courseSelectDialog = new CourseSelectDialog(this,list_courses);
                }
                if(!courseSelectDialog.isShowing()){
                    courseSelectDialog.show();
                }
                courseSelectDialog.setOnCourseSelectedListener(this::changeCourse);
                break;

            //通知班主任
            case R.id.btn_refresh:
                // The loading dialog stays up until message 4 or 101 arrives from getBanzhuInfo;
                // both dismiss it.
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(this,"加载中...");
                }
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                getBanzhuInfo();
                break;

            //全部设为正常
            case R.id.all_normal:
                // Leaves any batch mode, so the next tap goes back to the per-student dialog, and
                // resets both batch buttons to their plain look.
                if (cur_type != 0){
                    cur_type = 0;
                    bt_completed.setBackgroundResource(R.color.white);
                    bt_completed.setTextColor(getResources().getColor(R.color.text_color));
                    bt_exception.setBackgroundResource(R.color.white);
                    bt_exception.setTextColor(getResources().getColor(R.color.text_color));
                }
                // Only unmarked students ("0") change. Each one is appended to
                // list_students_completed without clearing it, which avoids duplicates because "0"
                // students are never in that list. Students marked "2" keep their status.
                for (int i = 0;i<list_students_all.size();i++){
                    //将0改为1
                    if (list_students_all.get(i).getHomework_status().equals("0")){
                        list_students_all.get(i).setHomework_status("1");
                        list_students_all.get(i).setHomework_status_text("已交");
                        list_students_completed.add(list_students_all.get(i));
                    }
                }
                // Only the submitted count can change here, so only that label is rewritten, in
                // the form that matches the panel state.
                if (cur_type_data == 0) {
                    sign_in_num_te.setText("正\n" + list_students_completed.size());
                }else {
                    sign_in_num_te.setText("正常\n" + list_students_completed.size());
                }

                gd_studetn_adapter_all.notifyDataSetChanged();
                gd_studetn_adapter_completed.notifyDataSetChanged();
                gd_studetn_adapter_not_completed.notifyDataSetChanged();
                break;

            //记录作业
            case R.id.btn_check_work:
                // The loading dialog is dismissed by message 101, which changeClassWork posts on
                // success, failure or a parse error.
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(this,"加载中...");
                }
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                changeClassWork();// 保存班级作业
                break;
        }

    }

    /**
     * Slides the panel right by 60% of the screen width over 100 ms, then snaps it to the
     * collapsed size. The counters switch to short labels when the slide starts.
     */
    public void collapsePanel(View view){
        int startX = 0;
        // For example, a screen 1080 wide gives endX = 648.0, so the panel is drawn moving 648 px
        // to the right.
        float endX = (float) (screenWidth * 0.6);

        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, 0f, 0f);
        translateAnimation.setDuration(100);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationStart(Animation animation) {
                cur_type_data = 0;
                all_student_num_te.setText("总\n" + list_students_all.size());
                sign_in_num_te.setText("正\n" + list_students_completed.size());
                not_sign_in_num_te.setText("未\n" + list_students_not_completed.size());
                btnslide.setImageResource(R.drawable.kq1_stu);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Collapsed size is one tenth of the width at a left margin of nine tenths. On a
                // 1080 screen that is 108 wide at margin 972, so its right edge sits at 1080.
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams( screenWidth /10, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.setMargins(screenWidth/10*9, 0, 0, 0);

                // The finished translation is cleared before the new layout is applied, so the
                // view is placed only by its new margin.
                sliding_menu_li.clearAnimation();
                sliding_menu_li.setLayoutParams(layoutParams);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    public void expandPanel(View view){
        // Animates the left margin from nine tenths to five sixths of the width using integer
        // division. On a 1080 screen that is 972 down to 900, over 100 ms. onSliderAnimationUpdate
        // applies each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth / 10 * 9, screenWidth / 6 * 5);
        valueAnimator.setDuration(100);
        valueAnimator.addUpdateListener(this::onSliderAnimationUpdate);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onAnimationEnd(Animator animation) {
                // cur_type_data becomes 1 only after the slide ends, so status changes made during
                // the 100 ms still use short labels.
                cur_type_data = 1;
                all_student_num_te.setText("总人数\n" + list_students_all.size());
                sign_in_num_te.setText("正常\n" + list_students_completed.size());
                not_sign_in_num_te.setText("未交\n" + list_students_not_completed.size());
                btnslide.setImageResource(R.drawable.kq2_stu);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }


    @SuppressLint({"HandlerLeak", "SetTextI18n"})
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                {
                    // The first course whose is_course_teacher is "1" wins, and otherwise the
                    // first course is used. For example, with flags [0, 1, 1] the second course is
                    // chosen.
                    if (list_courses.size() > 0) {
                        selected_course = list_courses.get(0);
                        for (int i = 0; i < list_courses.size(); i++) {
                            if (list_courses.get(i).getIs_course_teacher().equals("1")) {
                                selected_course = list_courses.get(i);
                                break;
                            }
                        }
                        // The course label is set before loading, so it already shows the course
                        // whose students are being fetched.
                        class_dates_te.setText(selected_course.getCourse_name());
                        loadClassHomework();

                    }
                    else {
                        // With no courses there is nothing to query, so the screen closes after
                        // the toast.
                        Toast.makeText(ClassWorkToDetailsAct.this, "当前暂无科目数据!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                    break;

                case 2:
                    // Only status "1" goes to completed and "2" to not completed. Status "0" means
                    // not yet marked, so such students appear in the total but in neither
                    // sub-count. This relies on loadClassHomework having emptied both sub-lists
                    // before the request.
                    for (int i = 0;i<list_students_all.size();i++){
                        if (list_students_all.get(i).getHomework_status().equals("1")){
                            list_students_completed.add(list_students_all.get(i));
                        }else if (list_students_all.get(i).getHomework_status().equals("2")){
                            list_students_not_completed.add(list_students_all.get(i));
                        }
                    }

                    // Fresh data always uses short labels, matching the collapsed panel that
                    // initView sets up.
                    all_student_num_te.setText("总\n" + list_students_all.size());
                    sign_in_num_te.setText("正\n" + list_students_completed.size());
                    not_sign_in_num_te.setText("未\n" + list_students_not_completed.size());

                    gd_studetn_adapter_all.notifyDataSetChanged();
                    gd_studetn_adapter_completed.notifyDataSetChanged();
                    gd_studetn_adapter_not_completed.notifyDataSetChanged();

                    // The loading dialog is dismissed only after the lists and grids are filled.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;

                case 4:{
                    //通知班主任
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    // 该班级未设置班主任
                    if (teacherId.isEmpty()) {
                        // teacherId is still empty when no returned row had is_class_teacher "1",
                        // or when the table was empty. The break skips the contact dialog.
                        TimedPopup tp = new TimedPopup(ClassWorkToDetailsAct.this);
                        tp.showMessage("该班级未设置班主任");
                        break;
                    }

                    // Builds the text for the head teacher from class name, date, course and, if
                    // any, the not-submitted names. Each name is followed by "、". For two students
                    // X and Y it reads "...未交2人:X、Y、点名老师:...".
                    String msg1 = "班级点到: " + classInfo.getClass_name() + " " + DateUtils.formatChineseMonthDay(select_date) + "," + selected_course.getCourse_name() + "。";
                    if (list_students_not_completed.size() > 0) {
                        msg1 += "未交" + list_students_not_completed.size() + "人:";
                        for (int i = 0; i < list_students_not_completed.size(); i++) {
                            msg1 += list_students_not_completed.get(i).getStudent_name() + "、";
                        }
                    }
                    msg1 += "点名老师:" + application.getUserInfo().getName() + "。";
                    // 联系班主任
                    TeacherContactDialog tcd = new TeacherContactDialog(ClassWorkToDetailsAct.this, teacherMobile, teacherName, teacherId, "bjdd", msg1);
                    tcd.show();

                }
                    break;

                // A general result path. It closes the loading dialog and shows msg.obj, which is
                // either a server message or a failure text.
                case 101:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String result = (String)msg.obj;
                    Toast.makeText(ClassWorkToDetailsAct.this,result,Toast.LENGTH_LONG).show();
                    break;

                // Used by getClassCourse on every failure: the screen cannot work without courses,
                // so it shows the text and finishes.
                case 102:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    String result1 = (String)msg.obj;
                    Toast.makeText(ClassWorkToDetailsAct.this,result1,Toast.LENGTH_LONG).show();
                    ClassWorkToDetailsAct.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The width is measured before setContentView and initView, because initView sizes the
        // side panel from it.
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        screenWidth = point.x;


        setContentView(R.layout.activity_class_work_to_details_act);
        getIntent().getStringExtra("grade_id");
        // select_date and classInfo must be read before initView, which formats the date and shows
        // the class name.
        select_date = getIntent().getStringExtra("select_date");
        classInfo = (Classes) getIntent().getSerializableExtra("classes");

        //绑定控件
        initView();

        //加载教师任课科目
        getClassCourse();
    }

    /**
     * Binds views and listeners, and gives all three grids adapters over the same
     * list_students_all. It must run after screenWidth, select_date and classInfo are set and
     * before any message reaches the handler, since the handler writes to these views.
     */
    @SuppressLint("SetTextI18n")
    private void initView(){
        findViewById(R.id.mBtn_Back).setOnClickListener(this);
        tab_all = findViewById(R.id.tab_all);
        tab_all.setOnClickListener(this);
        tab_completed = findViewById(R.id.tab_completed);
        tab_completed.setOnClickListener(this);
        tab_not_completed = findViewById(R.id.tab_not_completed);
        tab_not_completed.setOnClickListener(this);

        ((TextView) findViewById(R.id.classroom)).setText(classInfo.getClass_name());

        today_text = findViewById(R.id.today_text);
        today_text.setText(DateUtils.formatChineseMonthDay(select_date) + "/");
        today_text.setOnClickListener(this);
        // The view with id course shows the selected course name despite the field's name, and
        // tapping it opens the course dialog.
        class_dates_te = findViewById(R.id.course);
        class_dates_te.setOnClickListener(this);

        gd_practice_all = (GridView) findViewById(R.id.gd_practice_all);
        gd_practice_completed = (GridView) findViewById(R.id.gd_practice_completed);
        gd_practice_not_completed = (GridView) findViewById(R.id.gd_practice_not_completed);

        //学生作业列表
        gd_studetn_adapter_all = new StudentHomeworkAdapter(this,list_students_all,"0");
        // The completed and not-completed grids also receive list_students_all, not the sub-lists;
        // only the type string differs.
        gd_studetn_adapter_completed = new StudentHomeworkAdapter(this,list_students_all,"1");
        gd_studetn_adapter_not_completed = new StudentHomeworkAdapter(this,list_students_all,"2");

        gd_practice_all.setAdapter(gd_studetn_adapter_all);
        gd_practice_completed.setAdapter(gd_studetn_adapter_completed);
        gd_practice_not_completed.setAdapter(gd_studetn_adapter_not_completed);

        sliding_menu_li = findViewById(R.id.sliding_menu_li);

        // Starts the panel in the collapsed state that collapsePanel also ends in. btnslide_state
        // starts at 0 to match.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                screenWidth/10, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(screenWidth/10*9,0,0,0);
        sliding_menu_li.setLayoutParams(params1);

        // These three labels are rewritten by the handler, loadClassHomework, the panel animations
        // and every status change.
        all_student_num_te = findViewById(R.id.all_student_num);
        sign_in_num_te = findViewById(R.id.sign_in_num);
        not_sign_in_num_te = findViewById(R.id.not_sign_in_num);

        // The view with id btn_refresh starts the head-teacher lookup in onClick rather than a
        // reload.
        back_today = (ImageView) findViewById(R.id.btn_refresh);
        back_today.setOnClickListener(this);
        btnslide = (ImageView) findViewById(R.id.btnslide);
        btnslide.setOnClickListener(this);

        bt_completed = findViewById(R.id.bt_completed);
        bt_completed.setOnClickListener(this);
        bt_exception = findViewById(R.id.bt_exception);
        bt_exception.setOnClickListener(this);

        // 全部设为正常
        findViewById(R.id.all_normal).setOnClickListener(this);
        // 保存/提交
        findViewById(R.id.btn_check_work).setOnClickListener(this);

        // All three grids pass the tapped position to onStudentItemClick, which uses it as an
        // index into list_students_all.
        gd_practice_all.setOnItemClickListener((parent, view, position, id) -> onAllGridItemClick(parent, view, position, id));
        gd_practice_completed.setOnItemClickListener((parent, view, position, id) -> onDoneGridItemClick(parent, view, position, id));
        gd_practice_not_completed.setOnItemClickListener((parent, view, position, id) -> onUndoneGridItemClick(parent, view, position, id));
    }

    /**
     * Called once per animation frame. It applies the animated left margin with a width of one
     * sixth of the screen, so the panel widens to its expanded size on the first frame.
     */
    private void onSliderAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (int)animation.getAnimatedValue();
        // On a 1080 screen the width is 180 and the final margin is 900, so the expanded panel
        // also ends at the right edge.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams( screenWidth /6,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(animatedValue, 0, 0, 0);
        sliding_menu_li.setLayoutParams(layoutParams);
    }

    private void onAllGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        onStudentItemClick(position);
    }

    private void onDoneGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        onStudentItemClick(position);
    }

    private void onUndoneGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        onStudentItemClick(position);
    }

    /**
     * Loads the teacher's courses for the current school year and term. Any error or non-zero code
     * posts 102, which closes the screen because nothing can be shown without a course. A parse
     * exception also posts 102. list_courses is appended to, not cleared, and
     * this runs once from onCreate.
     */
    public void getClassCourse(){

        // The dialog is created lazily and shared with the other loaders; the handler is the one
        // that dismisses it.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this,"加载中...");
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        // The request is scoped by school year, term and teacher id from the logged-in user.
        JSONObject header = ApiRequests.buildCmdRequest("get_homework_teacher_course");
        JSONObject values = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(), "teacher_id", application.getUserInfo().getTeacher_id());

        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, values));
        // The condition JSON goes in plain text as the first argument, with a signed body built
        // from the same data and the current time.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, values).toString(), ApiRequests.currentDateTime(), body)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 102;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String jsonResult = response.body();
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            // A code of 0 means success. Each result becomes a course holding id,
                            // name and the is_course_teacher flag used by message 1.
                            if (JsonUtil.optInt(jsonObject, "code") == 0) {
                                JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    KeMu.KeMuData mu = new KeMu.KeMuData();
                                    mu.setCourse_id(JsonUtil.optString(jsonObject1, "course_id"));
                                    mu.setCourse_name(JsonUtil.optString(jsonObject1, "course_name"));
                                    mu.setIs_course_teacher(JsonUtil.optString(jsonObject1, "is_course_teacher"));
                                    list_courses.add(mu);
                                }
                                // Message 1 is sent even when the results array is empty; the
                                // handler then closes the screen.
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 102;
                                msg.obj = JsonUtil.optString(jsonObject, "msg");
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 102;
                            msg.obj = "解析失败，返回数据：" + response.body();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Saves the marks for the current date and course. Unmarked students are left out, so an
     * all-unmarked class sends an empty data array. The reply's msg text is shown through message
     * 101.
     */
    private void changeClassWork(){
        JSONObject header = ApiRequests.buildCmdRequest("save_class_homework");
        JSONObject values = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(), "stat_date", select_date, "course_id", selected_course.getCourse_id(), "user_id", application.getUserInfo().getUserId());

        // Each entry holds only student_id and homework_status. The status is "1" or "2", because
        // "0" entries are skipped before this point.
        JSONArray list = new JSONArray();
        for (int i = 0; i<list_students_all.size(); i++){
            //没有点名的学生不提交数据
            if(list_students_all.get(i).getHomework_status().equals("0"))
                continue;
            // A failed put is only logged; the object is still added, possibly without its fields.
            JSONObject obj = new JSONObject();
            try {
                obj.put("student_id", list_students_all.get(i).getStudent_id());
                obj.put("homework_status",list_students_all.get(i).getHomework_status());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.put(obj);
        }

        try {
            values.put("data", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Like the other requests, it signs the combined header and values and posts them with the
        // current time.
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, values));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, values).toString(), ApiRequests.currentDateTime(), body)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = "请求失败，错误消息：" + e.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Any parseable reply, success or not, posts 101 with its msg field, so
                        // the screen stays open after saving.
                        String jsonResult = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = JsonUtil.optString(jsonObject, "msg");
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "解析失败，返回数据：" + jsonResult;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    // 科目更改
    @SuppressLint("SetTextI18n")
    private void changeCourse(KeMu.KeMuData newCourse) {
        // Reloads only when the course id differs. Picking the same course just closes the dialog.
        if (!selected_course.getCourse_id().equals(newCourse.getCourse_id())) {
            selected_course = newCourse;
            class_dates_te.setText(newCourse.getCourse_name());
            loadClassHomework();
        }
        // The dialog is closed on every pick, whether or not the course changed.
        courseSelectDialog.dismiss();
    }

    // 查询某一天的班级作业情况
    @SuppressLint("SetTextI18n")
    public void loadClassHomework(){

        // Loads the students for the current grade, date and course. The results are appended to
        // list_students_all inside the callback, and message 2 then splits them into the
        // sub-lists.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(this,"加载中...");
        }
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        // Clearing all three lists here is what lets message 2 append without duplicates. The
        // counters are zeroed and the grids emptied while the request is running.
        list_students_all.clear();
        list_students_completed.clear();
        list_students_not_completed.clear();

        all_student_num_te.setText("总\n" + list_students_all.size());
        sign_in_num_te.setText("正\n" + list_students_completed.size());
        not_sign_in_num_te.setText("未\n" + list_students_not_completed.size());

        gd_studetn_adapter_all.notifyDataSetChanged();
        gd_studetn_adapter_completed.notifyDataSetChanged();
        gd_studetn_adapter_not_completed.notifyDataSetChanged();

        JSONObject header = ApiRequests.buildCmdRequest("get_class_homework_detail");
        // show_all is always "1". grade_id comes from the class object, not from the intent extra.
        JSONObject values = ApiRequests.buildJsonPairs("grade_id", classInfo.getGrade_id(), "stat_date", select_date, "show_all", "1", "course_id", selected_course.getCourse_id());

        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, values));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, values).toString(), ApiRequests.currentDateTime(), body)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = "请求失败，错误消息：" + e.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A code of 0 with rows_affected of 0 or less posts "暂无数据" through 101, so
                        // the lists stay empty and message 2 never runs.
                        String jsonResult = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            if (JsonUtil.optInt(jsonObject, "code") == 0) {
                                if (JsonUtil.optInt(jsonObject, "rows_affected") > 0) {
                                    JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        Student student = new Student();
                                        student.setGrade_id(JsonUtil.optString(jsonObject1,"grade_id"));
                                        student.setGrade_student_id(JsonUtil.optString(jsonObject1,"grade_student_id"));
                                        student.setHomework_status(JsonUtil.optString(jsonObject1,"homework_status"));
                                        student.setHomework_status_text(JsonUtil.optString(jsonObject1,"homework_status_text"));
                                        student.setSeat_no(JsonUtil.optString(jsonObject1,"seat_no"));
                                        student.setStudent_id(JsonUtil.optString(jsonObject1,"student_id"));
                                        student.setStudent_name(JsonUtil.optString(jsonObject1,"student_name"));
                                        list_students_all.add(student);
                                    }
                                    Message msg = new Message();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }else {
                                    Message msg = new Message();
                                    msg.what = 101;
                                    msg.obj = "暂无数据";
                                    handler.sendMessage(msg);
                                }
                            }else {
                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = JsonUtil.optString(jsonObject, "msg");
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "解析失败，返回数据：" + jsonResult;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Sets one student's status and its text ("1" gives "已交", anything else "未交"). It then
     * rebuilds both sub-lists from scratch, so a student who moves between groups is never counted
     * twice.
     */
    private void setAttendanceStatus(int position, String newStatus) {
        list_students_all.get(position).setHomework_status(newStatus);
        list_students_all.get(position).setHomework_status_text(newStatus.equals("1") ? "已交" : "未交");
        list_students_completed.clear();
        list_students_not_completed.clear();
        for (int i = 0;i<list_students_all.size();i++){
            if (list_students_all.get(i).getHomework_status().equals("1")){
                list_students_completed.add(list_students_all.get(i));
            }else if (list_students_all.get(i).getHomework_status().equals("2")){
                list_students_not_completed.add(list_students_all.get(i));
            }
        }
        // The label form follows cur_type_data, so the counters keep the panel's current short or
        // long wording.
        if (cur_type_data == 0) {
            all_student_num_te.setText("总\n" + list_students_all.size());

            sign_in_num_te.setText("正\n" + list_students_completed.size());
            not_sign_in_num_te.setText("未\n" + list_students_not_completed.size());
        }else {
            all_student_num_te.setText("总人数\n" + list_students_all.size());
            sign_in_num_te.setText("正常\n" + list_students_completed.size());
            not_sign_in_num_te.setText("未交\n" + list_students_not_completed.size());
        }
        gd_studetn_adapter_all.notifyDataSetChanged();
        gd_studetn_adapter_completed.notifyDataSetChanged();
        gd_studetn_adapter_not_completed.notifyDataSetChanged();
    }

    /**
     * Set by the batch buttons and reset by all_normal. It decides whether a tap opens a dialog or
     * marks the student at once.
     */
    int cur_type = 0; // 0表示单人操作，1表示批量已交操作，2表示批量未交操作
    /**
     * A new dialog is created on every tap in single mode and stored here.
     */
    StudentChoiceDialog studentChoiceDialog;
    /**
     * In single mode a tap opens a choice dialog whose result goes to setAttendanceStatus. In
     * batch mode the student is stamped with the batch status immediately.
     */
    @SuppressLint("SetTextI18n")
    private void onStudentItemClick(int position) {
        if (cur_type == 0) {
            studentChoiceDialog = new StudentChoiceDialog(ClassWorkToDetailsAct.this, list_students_all.get(position));
            studentChoiceDialog.show();
            studentChoiceDialog.setListener((newStatus) -> setAttendanceStatus(position, newStatus));
        }
        else {
            // For example, cur_type 2 gives status "2" and text "未交". This branch does the same
            // work as setAttendanceStatus for that status, so both must stay in step.
            list_students_all.get(position).setHomework_status(String.valueOf(cur_type));
            list_students_all.get(position).setHomework_status_text(String.valueOf(cur_type).equals("1") ? "已交" : "未交");
            list_students_completed.clear();
            list_students_not_completed.clear();
            for (int i = 0;i<list_students_all.size();i++){
                if (list_students_all.get(i).getHomework_status().equals("1")){
                    list_students_completed.add(list_students_all.get(i));
                }else if (list_students_all.get(i).getHomework_status().equals("2")){
                    list_students_not_completed.add(list_students_all.get(i));
                }
            }
            if (cur_type_data == 0) {
                all_student_num_te.setText("总\n" + list_students_all.size());

                sign_in_num_te.setText("正\n" + list_students_completed.size());
                not_sign_in_num_te.setText("未\n" + list_students_not_completed.size());
            }else {
                all_student_num_te.setText("总人数\n" + list_students_all.size());
                sign_in_num_te.setText("正常\n" + list_students_completed.size());
                not_sign_in_num_te.setText("未交\n" + list_students_not_completed.size());
            }
            gd_studetn_adapter_all.notifyDataSetChanged();
            gd_studetn_adapter_completed.notifyDataSetChanged();
            gd_studetn_adapter_not_completed.notifyDataSetChanged();
        }
    }

    /**
     * Turns the picker result into a date with formatDateFromMinute. It reloads only when that
     * date differs from select_date, and the header label is updated first.
     */
    @SuppressLint("SetTextI18n")
    private void changeDate(String newDate) {
        String date = DateUtils.formatDateFromMinute(newDate);
        if (!date.equals(select_date)) {
            select_date = date;
            today_text.setText(DateUtils.formatChineseMonthDay(select_date) + "/");
            loadClassHomework();
        }
    }

    // 班主任信息
    String teacherName = "";
    /**
     * The three head-teacher fields start empty and are not reset between lookups, so values found
     * by an earlier call remain.
     */
    String teacherId = "";
    String teacherMobile = "";

    /**
     * Looks up the class's teachers for the current year and term and keeps the one flagged as
     * head teacher. Message 4 is posted on any success code, and message 101 on failure.
     */
    public void getBanzhuInfo() {
        // This request uses buildDyRequest with a getData command. Its reply is a column-indexed
        // table rather than the results array of the other calls.
        JSONObject header = ApiRequests.buildDyRequest("getData", "teacher_class_list");
        JSONObject values = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(), "class_id", classInfo.getClass_id());

        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, values));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, values).toString(), ApiRequests.currentDateTime(), body)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = "班主任信息获取失败!";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String jsonResult = response.body();
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            // Here the code is compared as the string "0", while the other
                            // callbacks read it with optInt.
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                // nameKeys maps column names to indexes, and parseTable turns the
                                // rows into a grid with that many columns. getCell reads a cell by
                                // row and column name.
                                HashMap<String, Integer> nameKeys = ApiRequests.parseColumnIndexMap(jsonResult);
                                String[][] data = ApiRequests.parseTable(nameKeys.size(), jsonResult);
                                if (data != null) {
                                    for (int i = 0; i < data.length; i++) {
                                        String class_teacher = ApiRequests.getCell(nameKeys, data, i, "is_class_teacher");//是否为班主任
                                        // If several rows are flagged "1", the last one overwrites
                                        // the earlier ones.
                                        if (class_teacher.equals("1")) {
                                            teacherName = ApiRequests.getCell(nameKeys, data, i, "teacher_name");// 教师姓名
                                            teacherMobile = ApiRequests.getCell(nameKeys, data, i, "mobile_number");// 电话
                                            teacherId = ApiRequests.getCell(nameKeys, data, i, "teacher_id");
                                        }
                                    }
                                }
                                // Message 4 goes out even when data is null. The handler then
                                // finds teacherId empty and shows the "not set" popup.
                                Message msg = new Message();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = "班主任信息获取失败!";
                                handler.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "班主任信息获取失败!";
                            handler.sendMessage(msg);
                        }
                    }
                });
    }
}
