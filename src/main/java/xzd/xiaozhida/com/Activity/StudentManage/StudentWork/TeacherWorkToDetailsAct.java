/*
 * Shows one teacher's homework register for a chosen date and lets the user mark each student's
 * homework and save it. On create it reads the date and teacher from the intent, builds the views
 * and calls loadPlaces. When the places arrive, the handler (message 1) selects the first place
 * and calls loadStudents. Its response fills allStudents and the course tags, and message 2 then
 * copies them into displayStudents and splits them by status. Taps on the grids change statuses
 * either directly in batch mode or through a choice dialog, and the submit button posts the
 * marked, displayed students. Network callbacks only fill data lists and send numbered messages to
 * the handler, which updates the views, the counts and the loading dialog.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HomeworkStudentAdapter;
import app.adapter.TeachingPlaceAdapter;
import app.dialog.LoadingDialog;
import app.dialog.StudentChoiceDialog;
import app.dialog.WheelPickerDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.View.HorizontalListView;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.Teacher;
import xzd.xiaozhida.com.bean.TeachingPlace;

/**
 * Every list below is shared by the handler, the click handlers and the three grid adapters, so
 * any change to a list must be followed by notifyDataSetChanged on the affected adapters.
 */
public class TeacherWorkToDetailsAct extends BaseAct implements View.OnClickListener {


    /**
     * Read from the "teacher" intent extra; initViews shows its name and both load requests send
     * its id.
     */
    Teacher teacher;
    /**
     * Screen width in pixels, measured once in onCreate; all slider sizes and margins are
     * fractions of it.
     */
    int screenWidth;


    /**
     * Created lazily by whichever of loadPlaces, loadStudents or submit runs first, then reused;
     * handler messages 1 (no places), 2, 101 and 102 dismiss it.
     */
    LoadingDialog loadingDialog;
    /**
     * Date-only string sent as stat_date by all three requests; after onCreate it changes only
     * through setDate.
     */
    String selectDate;
    LinearLayout courseTagLayout;
    /**
     * Built on the first tap of the course tag area and reused afterwards, over the courseTags
     * list.
     */
    WheelPickerDialog courseTagDialog;
    /**
     * A new dialog is created for every student tap made outside batch mode.
     */
    StudentChoiceDialog homeworkDialog;
    /**
     * Panel whose width and left margin are changed by expandPanel, collapsePanel and
     * onSliderUpdate.
     */
    LinearLayout sliderLayout;


    /**
     * Count labels rewritten after every load and status change, in short or long wording
     * depending on viewMode.
     */
    TextView totalCountText;
    TextView normalCountText;
    TextView unsubmitCountText;


    ImageView backButton;
    ImageView sliderToggle;


    TextView dateText;
    LinearLayout dateLayout;
    /**
     * Hidden when the place request returns no rows, shown again when it returns some.
     */
    HorizontalListView placeListView;
    TeachingPlaceAdapter placeAdapter;


    private TextView tabAll;
    private TextView tabNormal;
    private TextView tabUnsubmitted;


    private GridView allGrid;
    private GridView normalGrid;
    private GridView unsubmittedGrid;


    // homework_status: "1" submitted, "2" not submitted, "0" not marked yet
    List<Student> allStudents = new ArrayList<>();
    /**
     * The students currently shown, shared by all three adapters; grid click positions index into
     * this list, and it is rebuilt by handler case 2 and filterByCourseTag.
     */
    List<Student> displayStudents = new ArrayList<>();
    /**
     * Holds displayStudents entries whose status is "1"; its size feeds the normal count label.
     */
    List<Student> submittedStudents = new ArrayList<>();
    /**
     * Holds displayStudents entries whose status is "2"; students still at "0" are in neither this
     * list nor submittedStudents.
     */
    List<Student> unsubmittedStudents = new ArrayList<>();


    /**
     * Places returned for selectDate; after the handler or a place click, exactly one entry has
     * select set to true.
     */
    List<TeachingPlace> places = new ArrayList<>();
    /**
     * Distinct course_tag values in order of arrival; handler case 2 prepends "全部" when there are
     * two or more.
     */
    List<String> courseTags = new ArrayList<>();


    /**
     * Null until the first non-empty place list arrives; loadStudents reads its ids and
     * saveHomework its course_id.
     */
    TeachingPlace selectedPlace;


    HomeworkStudentAdapter allAdapter;
    HomeworkStudentAdapter normalAdapter;
    HomeworkStudentAdapter unsubmittedAdapter;


    /**
     * The picker returns a date-time string, which is reduced to a date before comparing, so
     * choosing the same day again triggers no reload; a new day updates the label and reloads
     * places, which in turn reloads students.
     */
    private void setDate(String date){
        if(!DateUtils.formatDateFromMinute(date).equals(selectDate)){

            selectDate = DateUtils.formatDateFromMinute(date);
            dateText.setText(DateUtils.formatDate(selectDate));

            loadPlaces();

        }
    }


    private TextView batchSubmitButton;
    private TextView batchUnsubmitButton;




    /**
     * 0 collapsed, 1 expanded; it flips on the toggle click itself, while viewMode changes later
     * inside the animation callbacks.
     */
    int sliderOpen = 0;
    // 1: places loaded, 2: students loaded, 101: show message, 102: show message and close
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Selecting the first place and loading its students keeps the loading dialog
                    // up; loadStudents only shows it if it is hidden, and message 2 or 101 closes
                    // it.
                    if(places.size() > 0){

                        placeListView.setVisibility(View.VISIBLE);

                        places.get(0).setSelect(true);
                        placeAdapter.notifyDataSetChanged();

                        selectedPlace = places.get(0);

                        loadStudents();

                    }else {

                        // With no places, the previous date's students are cleared so they do not
                        // stay on screen; loadStudents is not called, so the dialog is dismissed
                        // here instead.
                        placeListView.setVisibility(View.GONE);


                        allStudents.clear();
                        displayStudents.clear();
                        submittedStudents.clear();
                        unsubmittedStudents.clear();

                        totalCountText.setText("总\n" + allStudents.size());
                        normalCountText.setText("正\n" + submittedStudents.size());
                        unsubmitCountText.setText("未\n" + unsubmittedStudents.size());


                        allAdapter.notifyDataSetChanged();
                        normalAdapter.notifyDataSetChanged();
                        unsubmittedAdapter.notifyDataSetChanged();


                        if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                    }
                    break;
                case 2:

                    // The two status lists are not cleared in this case; loadStudents empties them
                    // before sending the request, so appending here is correct only when this
                    // message follows a loadStudents call.
                    displayStudents.clear();
                    displayStudents.addAll(allStudents);

                    // Example: statuses "1","2","0","1" give two submitted, one unsubmitted and a
                    // total of four; the "0" student counts only in the total.
                    for(int i = 0; i < displayStudents.size(); i++)
                        if(displayStudents.get(i).getHomework_status().equals("1")) submittedStudents.add(displayStudents.get(i));
                        else if(displayStudents.get(i).getHomework_status().equals("2")) unsubmittedStudents.add(displayStudents.get(i));


                    // Label wording follows viewMode, so a reload while the panel is expanded
                    // keeps the long labels.
                    if (viewMode == 0) {
                        totalCountText.setText("总\n" + allStudents.size());
                        normalCountText.setText("正\n" + submittedStudents.size());
                        unsubmitCountText.setText("未\n" + unsubmittedStudents.size());
                    } else {
                        totalCountText.setText("总人数\n" + allStudents.size());
                        normalCountText.setText("正常\n" + submittedStudents.size());
                        unsubmitCountText.setText("未交\n" + unsubmittedStudents.size());
                    }



                    allAdapter.notifyDataSetChanged();
                    normalAdapter.notifyDataSetChanged();
                    unsubmittedAdapter.notifyDataSetChanged();




                    // "全部" is added only when there are at least two distinct tags, and
                    // filterByCourseTag treats it as show everyone; with one or no tag the filter
                    // area is hidden but, being INVISIBLE, still takes its space.
                    if(courseTags.size() > 1){
                        courseTags.add(0, "全部");
                        courseTagLayout.setVisibility(View.VISIBLE);
                    }else {
                        courseTagLayout.setVisibility(View.INVISIBLE);
                    }



                    if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    break;
                // Error or info message: the toast is shown and the screen stays open.
                case 101:

                    if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                    String msgStr = (String) msg.obj;
                    Toast.makeText(TeacherWorkToDetailsAct.this, msgStr, Toast.LENGTH_LONG).show();
                    break;
                // Sent only by loadPlaces: without places nothing can be shown, so the screen
                // closes after the toast.
                case 102:
                    if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                    String msgStr2 = (String) msg.obj;
                    Toast.makeText(TeacherWorkToDetailsAct.this, msgStr2, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The width must be known before initViews, which sizes the slider from it.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        screenWidth = size.x;


        setContentView(R.layout.activity_teacher_work_details);


        // selectDate and teacher must be read before initViews, which formats the date and reads
        // the teacher's name, so the intent has to carry a teacher.
        selectDate = getIntent().getStringExtra("select_date");
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");

        initViews();

        loadPlaces();
    }





    @SuppressLint("SetTextI18n")
    private void initViews(){


        LinearLayout backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        courseTagLayout = findViewById(R.id.course_tag_layout);
        courseTagLayout.setOnClickListener(this);





        tabAll = findViewById(R.id.tab_all);
        tabNormal = findViewById(R.id.tab_normal);
        tabUnsubmitted = findViewById(R.id.tab_unsubmitted);

        tabAll.setOnClickListener(this);
        tabNormal.setOnClickListener(this);
        tabUnsubmitted.setOnClickListener(this);


        TextView teacherName = findViewById(R.id.teacher_name);
        teacherName.setText(teacher.getTeacher_name());
        dateText = findViewById(R.id.date);
        dateText.setText(DateUtils.formatDate(selectDate));
        dateLayout = findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(this);

        placeListView = findViewById(R.id.place_listview);
        placeAdapter = new TeachingPlaceAdapter(this, places);
        placeListView.setAdapter(placeAdapter);
        // Clicking the place that is already selected does nothing; otherwise the loop leaves
        // exactly one place selected, remembers it and reloads the students.
        placeListView.setOnItemClickListener(((parent, view, position, id) -> {
            if(!places.get(position).isSelect()){
                for(int i = 0; i < places.size(); i++){
                    TeachingPlace p = places.get(i);
                    if(i == position) {
                        p.setSelect(true);
                        selectedPlace = places.get(i);
                    }
                    else p.setSelect(false);
                }
                placeAdapter.notifyDataSetChanged();


                loadStudents();

            }
        }));



        allGrid = findViewById(R.id.all_grid);
        normalGrid = findViewById(R.id.normal_grid);
        unsubmittedGrid = findViewById(R.id.unsubmitted_grid);



        // All three adapters get the same displayStudents list and differ only in the last
        // argument, which uses the same codes as currentTab for the tab that shows each grid.
        allAdapter = new HomeworkStudentAdapter(this, displayStudents, "0");
        normalAdapter = new HomeworkStudentAdapter(this, displayStudents, "1");
        unsubmittedAdapter = new HomeworkStudentAdapter(this, displayStudents, "2");


        allGrid.setAdapter(allAdapter);
        normalGrid.setAdapter(normalAdapter);
        unsubmittedGrid.setAdapter(unsubmittedAdapter);


        sliderLayout = findViewById(R.id.slider_layout);
        // Collapsed geometry: one tenth of the width with a left margin of nine tenths, which puts
        // the panel against the right edge; for a 1080 px screen it is 108 px wide starting at
        // 972.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(screenWidth / 10 * 9, 0, 0, 0);
        sliderLayout.setLayoutParams(params);




        totalCountText = findViewById(R.id.total_count);
        normalCountText = findViewById(R.id.normal_count);
        unsubmitCountText = findViewById(R.id.unsubmit_count);


        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        sliderToggle = findViewById(R.id.slider_toggle);
        sliderToggle.setOnClickListener(this);

        batchSubmitButton = findViewById(R.id.batch_submit);
        batchUnsubmitButton = findViewById(R.id.batch_unsubmit);

        batchSubmitButton.setOnClickListener(this);
        batchUnsubmitButton.setOnClickListener(this);
        TextView completeAllButton = findViewById(R.id.complete_all);
        completeAllButton.setOnClickListener(this);
        TextView submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);



        // Whichever grid is visible, the click position is passed on as an index into
        // displayStudents.
        allGrid.setOnItemClickListener((parent, view, position, id) -> updateHomeworkStatusOrDialog(position));
        normalGrid.setOnItemClickListener((parent, view, position, id) -> updateHomeworkStatusOrDialog(position));
        unsubmittedGrid.setOnItemClickListener((parent, view, position, id) -> updateHomeworkStatusOrDialog(position));

    }


    // 0: short count labels, 1: long count labels (slider open)
    int viewMode = 0;
    /**
     * Slides the view right by 0.6 of the screen width in 100 ms (648 px on a 1080 px screen),
     * switching to the short labels as it starts. A TranslateAnimation moves only the drawing, so
     * the real collapse happens in onAnimationEnd. There clearAnimation runs first so no
     * translation is left over, then the collapsed width and margin are restored.
     */
    public void collapsePanel(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, (float)(0.6D * screenWidth), 0.0F, 0.0F);
        translateAnimation.setDuration(100L);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {

                ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup.MarginLayoutParams) params).setMargins(screenWidth / 10 * 9, 0, 0, 0);


                sliderLayout.clearAnimation();
                sliderLayout.setLayoutParams(params);

            }
            public void onAnimationRepeat(Animation animation) {
            }
            @SuppressLint("SetTextI18n")
            public void onAnimationStart(Animation animation) {


                viewMode = 0;



                totalCountText.setText("总\n" + allStudents.size());
                normalCountText.setText("正\n" + submittedStudents.size());
                unsubmitCountText.setText("未\n" + unsubmittedStudents.size());


                sliderToggle.setImageResource(R.drawable.ic_arrow_left);

            }
        });
        view.startAnimation(translateAnimation);
    }
    /**
     * Animates the left margin from nine tenths to five sixths of the width, frame by frame
     * through onSliderUpdate; on a 1080 px screen the margin goes from 972 to 900 and the panel
     * becomes 180 px wide. The long labels appear only when the animation ends.
     */
    public void expandPanel(View view) {


        ValueAnimator animator = ValueAnimator.ofInt(screenWidth / 10 * 9, screenWidth / 6 * 5);
        animator.setDuration(100L);
        animator.addUpdateListener(animation -> onSliderUpdate(animation));



        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            @SuppressLint("SetTextI18n")
            public void onAnimationEnd(Animator animation) {


                viewMode = 1;


                totalCountText.setText("总人数\n" + allStudents.size());
                normalCountText.setText("正常\n" + submittedStudents.size());
                unsubmitCountText.setText("未交\n" + unsubmittedStudents.size());


                sliderToggle.setImageResource(R.drawable.ic_arrow_right);

            }
            public void onAnimationRepeat(Animator animation) {
            }
            public void onAnimationStart(Animator animation) {
            }
        });

        animator.start();

    }
    /**
     * Each frame builds fresh params one sixth of the screen wide and sets the left margin to the
     * current animated value.
     */
    private void onSliderUpdate(ValueAnimator animator) {

        int value = (int) animator.getAnimatedValue();
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup.MarginLayoutParams) params).setMargins(value, 0, 0, 0);
        sliderLayout.setLayoutParams(params);
    }

    // status applied by a tap on a student: 0 opens the choice dialog, 1 submitted, 2 not submitted
    int batchStatus = 0;




    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Tab clicks, batch mode buttons, the slider toggle, the date picker, the course filter,
        // complete all and submit are all dispatched here by view id.
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.complete_all:

                // Complete all also leaves batch mode, returning both batch buttons to white with
                // black text.
                if(batchStatus != 0){

                    batchStatus = 0;

                    batchSubmitButton.setBackgroundResource(R.color.white);
                    batchSubmitButton.setTextColor(getResources().getColor(R.color.black));

                    batchUnsubmitButton.setBackgroundResource(R.color.white);
                    batchUnsubmitButton.setTextColor(getResources().getColor(R.color.black));
                }


                // Only unmarked ("0") displayed students become "1"; those already at "2" keep it.
                // Example: statuses 0,2,0 become 1,2,1, and the two changed students are appended
                // to submittedStudents. The unsubmitted and total labels need no update, because
                // no "2" student changed.
                for(int i = 0; i < displayStudents.size(); i++){
                    if(displayStudents.get(i).getHomework_status().equals("0")){
                        displayStudents.get(i).setHomework_status("1");
                        displayStudents.get(i).setHomework_status_text("已交");


                        for(int j = 0; j < allStudents.size(); j++){
                            if(displayStudents.get(i).getStudent_id().equals(allStudents.get(j).getStudent_id())){
                                allStudents.get(j).setHomework_status("1");
                                allStudents.get(j).setHomework_status_text("已交");
                                break;
                            }
                        }
                        submittedStudents.add(displayStudents.get(i));
                    }
                }

                if(viewMode == 0) normalCountText.setText("正\n" + submittedStudents.size());
                else normalCountText.setText("正常\n" + submittedStudents.size());


                allAdapter.notifyDataSetChanged();
                normalAdapter.notifyDataSetChanged();
                unsubmittedAdapter.notifyDataSetChanged();
                break;
            case R.id.submit:


                // saveHomework ends in a 101 message on every path, and that message dismisses
                // this dialog.
                if(loadingDialog == null) loadingDialog = new LoadingDialog(this, "加载中...");
                if(!loadingDialog.isShowing()) loadingDialog.show();

                saveHomework();


                break;
            case R.id.tab_all:
                // Tapping the current tab does nothing; otherwise exactly one grid becomes visible
                // and currentTab records which.
                if(!currentTab.equals("0")){
                    tabAll.setBackgroundResource(R.drawable.bg_main_color_left_round);
                    tabNormal.setBackgroundResource(R.drawable.bg_white_middle);
                    tabUnsubmitted.setBackgroundResource(R.drawable.bg_white_right_round);

                    tabAll.setTextColor(getResources().getColor(R.color.DarkSlateBlue));
                    tabNormal.setTextColor(getResources().getColor(R.color.white));
                    tabUnsubmitted.setTextColor(getResources().getColor(R.color.white));


                    currentTab = "0";

                    allGrid.setVisibility(View.VISIBLE);
                    normalGrid.setVisibility(View.GONE);
                    unsubmittedGrid.setVisibility(View.GONE);

                }
                break;
            case R.id.tab_normal:

                if(!currentTab.equals("1")){
                    tabAll.setBackgroundResource(R.drawable.bg_white_left_round);
                    tabNormal.setBackgroundResource(R.drawable.bg_main_color_middle);
                    tabUnsubmitted.setBackgroundResource(R.drawable.bg_white_right_round);


                    tabAll.setTextColor(getResources().getColor(R.color.white));
                    tabNormal.setTextColor(getResources().getColor(R.color.DarkSlateBlue));
                    tabUnsubmitted.setTextColor(getResources().getColor(R.color.white));


                    currentTab = "1";


                    allGrid.setVisibility(View.GONE);
                    normalGrid.setVisibility(View.VISIBLE);
                    unsubmittedGrid.setVisibility(View.GONE);


                }
                break;
            case R.id.tab_unsubmitted:
                if(!currentTab.equals("2")){

                    tabAll.setBackgroundResource(R.drawable.bg_white_left_round);
                    tabNormal.setBackgroundResource(R.drawable.bg_white_middle);
                    tabUnsubmitted.setBackgroundResource(R.drawable.bg_main_color_right_round);


                    tabAll.setTextColor(getResources().getColor(R.color.white));
                    tabNormal.setTextColor(getResources().getColor(R.color.white));
                    tabUnsubmitted.setTextColor(getResources().getColor(R.color.DarkSlateBlue));


                    currentTab = "2";


                    allGrid.setVisibility(View.GONE);
                    normalGrid.setVisibility(View.GONE);
                    unsubmittedGrid.setVisibility(View.VISIBLE);


                }
                break;
            case R.id.date_layout:
                // The picker accepts dates from 1900 up to the current minute, shows the date only
                // and opens at selectDate; the picked value goes to setDate.
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this, s -> setDate(s),
                        "1900-01-01 00:00", DateUtils.nowHourMinute());
                dateTimePickerDialog.showTime(false);
                dateTimePickerDialog.setLoop(false);
                dateTimePickerDialog.show(selectDate + " " + "00:00");
                break;
            case R.id.slider_toggle:
                // sliderOpen flips at once, so a second tap during the 100 ms animation starts the
                // opposite animation.
                if(sliderOpen == 0){

                    expandPanel(sliderLayout);

                    sliderOpen = 1;
                }else{


                    collapsePanel(sliderLayout);

                    sliderOpen = 0;
                }
                break;
            case R.id.batch_submit:
                // The two batch modes exclude each other: choosing one resets the other's style,
                // tapping it again does not turn it off, and only complete all returns batchStatus
                // to 0.
                if(batchStatus != 1){
                    batchStatus = 1;

                    batchSubmitButton.setBackgroundResource(R.color.main_color);
                    batchSubmitButton.setTextColor(getResources().getColor(R.color.white));

                    batchUnsubmitButton.setBackgroundResource(R.color.white);
                    batchUnsubmitButton.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case R.id.batch_unsubmit:
                if(batchStatus != 2){
                    batchStatus = 2;

                    batchUnsubmitButton.setBackgroundResource(R.color.main_color);
                    batchUnsubmitButton.setTextColor(getResources().getColor(R.color.white));

                    batchSubmitButton.setBackgroundResource(R.color.white);
                    batchSubmitButton.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case R.id.course_tag_layout:
                // The selection listener is set again on every show; the chosen tag goes to
                // filterByCourseTag.
                if(courseTagDialog == null) courseTagDialog = new WheelPickerDialog(this, courseTags);
                courseTagDialog.show();
                courseTagDialog.setSelectionListener(s -> filterByCourseTag(s));
                break;
        }
    }


    /**
     * "0" all, "1" normal, "2" unsubmitted; it decides which grid is visible.
     */
    String currentTab = "0";

    /**
     * Needs selectedPlace to be set. All lists and tags are emptied first so students of the
     * previous place never mix with the new ones, and the labels are reset to zero in short
     * wording whatever viewMode is.
     */
    public void loadStudents(){


        if(loadingDialog == null) loadingDialog = new LoadingDialog(this, "加载中...");
        if(!loadingDialog.isShowing()) loadingDialog.show();

        allStudents.clear();
        displayStudents.clear();
        submittedStudents.clear();
        unsubmittedStudents.clear();
        courseTags.clear();


        totalCountText.setText("总\n" + allStudents.size());
        normalCountText.setText("正\n" + submittedStudents.size());
        unsubmitCountText.setText("未\n" + unsubmittedStudents.size());


        allAdapter.notifyDataSetChanged();
        normalAdapter.notifyDataSetChanged();
        unsubmittedAdapter.notifyDataSetChanged();


        JSONObject header = ApiRequests.buildCmdRequest("get_teacher_courses_schedule_place_student");
        // a place id of "0" means the whole class is queried by class_id
        JSONObject body = ApiRequests.buildJsonPairs("school_year",
                application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term(), "stat_date", selectDate,
                selectedPlace.getCourses_schedule_place_id().equals("0") ? "class_id" : "courses_schedule_place_id",
                selectedPlace.getCourses_schedule_place_id().equals("0") ? selectedPlace.getClass_id() : selectedPlace.getCourses_schedule_place_id(),
                "course_id", selectedPlace.getCourse_id(), "teacher_id", teacher.getTeacher_id());
        // The signature is computed over the same combined header-and-body JSON that is posted,
        // together with the current date-time.
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, body));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, body).toString(),
                ApiRequests.currentDateTime(), signature)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();

                        Message msg = new Message();
                        msg.what = 101;
                        msg.obj = "请求失败，错误消息：" + t.getMessage();
                        handler.sendMessage(msg);
                    }


                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A null body is parsed as "", which throws JSONException, so the user
                        // sees the parse-failure message with "null" appended.
                        String resultStr = response.body();
                        try {
                            JSONObject resultObject = new JSONObject(resultStr == null ? "" : resultStr);

                            if (JsonUtil.optInt(resultObject, "code") == 0) {

                                // When rows_affected is zero, "暂无数据" is shown and the lists stay
                                // empty from the clearing above.
                                if (JsonUtil.optInt(resultObject, "rows_affected") > 0) {

                                    JSONArray resultsArray = JsonUtil.optJSONArray(resultObject, "results");
                                    JSONObject tempObject;
                                    Student student;
                                    for (int i = 0; i < resultsArray.length(); i++) {
                                        tempObject = resultsArray.getJSONObject(i);

                                        student = new Student();
                                        student.setClass_name(JsonUtil.optString(tempObject, "class_name"));
                                        student.setCourse_tag(JsonUtil.optString(tempObject, "course_tag"));
                                        student.setGaokao_major(JsonUtil.optString(tempObject, "gaokao_major"));
                                        student.setGrade_id(JsonUtil.optString(tempObject, "grade_id"));
                                        student.setGrade_student_id(JsonUtil.optString(tempObject, "grade_student_id"));
                                        student.setSeat_no(JsonUtil.optString(tempObject, "seat_no"));
                                        student.setStudent_id(JsonUtil.optString(tempObject, "student_id"));
                                        student.setStudent_name(JsonUtil.optString(tempObject, "student_name"));
                                        student.setHomework_status(JsonUtil.optString(tempObject, "homework_status"));
                                        student.setHomework_status_text(JsonUtil.optString(tempObject, "homework_status_text"));


                                        // Linear duplicate check against the tags collected so
                                        // far; an empty tag counts as a tag too.
                                        boolean flag = true;
                                        for(int j = 0; j < courseTags.size(); j++)
                                            if(student.getCourse_tag().equals(courseTags.get(j))){
                                                flag = false;
                                                break;
                                            }

                                        if(flag) courseTags.add(student.getCourse_tag());

                                        // Students are added in response order, which is the order
                                        // the grids show.
                                        allStudents.add(student);
                                    }

                                    Message msg = new Message();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 101;
                                    msg.obj = "暂无数据";
                                    handler.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 101;
                                msg.obj = JsonUtil.optString(resultObject, "msg");
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "解析失败，返回数据：" + resultStr;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }
    /**
     * Every grid click goes through here, so a change in click handling belongs in
     * onStudentClicked.
     */
    private void updateHomeworkStatusOrDialog(int position) {
        onStudentClicked(position);
    }

    @SuppressLint("SetTextI18n")
    private void onStudentClicked(int position) {
        // In batch mode the tap applies batchStatus directly: 1 becomes "1" with text "已交", and 2
        // becomes "2" with text "未交".
        if (batchStatus != 0) {
            displayStudents.get(position).setHomework_status(String.valueOf(batchStatus));
            displayStudents.get(position).setHomework_status_text(String.valueOf(batchStatus).equals("1") ? "已交" : "未交");

            // The matching allStudents entry is found by student_id, and only the first match is
            // updated.
            for (int i = 0; i < allStudents.size(); i++) {
                if (displayStudents.get(position).getStudent_id().equals(allStudents.get(i).getStudent_id())) {
                    allStudents.get(i).setHomework_status(String.valueOf(batchStatus));
                    allStudents.get(i).setHomework_status_text(String.valueOf(batchStatus).equals("1") ? "已交" : "未交");
                    break;
                }
            }


            // Both status lists are rebuilt from displayStudents, so under a course filter the
            // normal and unsubmitted counts cover only the shown students while the total is
            // allStudents; for example, showing 3 of 10 students gives a total of 10 with counts
            // taken from those 3.
            submittedStudents.clear();
            unsubmittedStudents.clear();


            for(int i = 0; i < displayStudents.size(); i++)
                if(displayStudents.get(i).getHomework_status().equals("1")) submittedStudents.add(displayStudents.get(i));
                else if(displayStudents.get(i).getHomework_status().equals("2")) unsubmittedStudents.add(displayStudents.get(i));


            if (viewMode == 0) {
                totalCountText.setText("总\n" + allStudents.size());
                normalCountText.setText("正\n" + submittedStudents.size());
                unsubmitCountText.setText("未\n" + unsubmittedStudents.size());
            } else {
                totalCountText.setText("总人数\n" + allStudents.size());
                normalCountText.setText("正常\n" + submittedStudents.size());
                unsubmitCountText.setText("未交\n" + unsubmittedStudents.size());
            }



            allAdapter.notifyDataSetChanged();
            normalAdapter.notifyDataSetChanged();
            unsubmittedAdapter.notifyDataSetChanged();

        } else {
            // Outside batch mode the choice dialog decides the status, and its answer is applied
            // to the same position through updateHomeworkStatus.
            homeworkDialog = new StudentChoiceDialog(TeacherWorkToDetailsAct.this, displayStudents.get(position));
            homeworkDialog.show();
            homeworkDialog.setListener((status) -> updateHomeworkStatus(position, status));

        }
    }
    /**
     * Any status other than "1" gets the text "未交"; the rest mirrors batch handling: update the
     * matching allStudents entry, rebuild the status lists, relabel and refresh.
     */
    private void updateHomeworkStatus(int position, String status) {
        displayStudents.get(position).setHomework_status(status);
        displayStudents.get(position).setHomework_status_text(status.equals("1") ? "已交" : "未交");

        for (int i = 0; i < allStudents.size(); i++) {
            if (displayStudents.get(position).getStudent_id().equals(allStudents.get(i).getStudent_id())) {
                allStudents.get(i).setHomework_status(status);
                allStudents.get(i).setHomework_status_text(status.equals("1") ? "已交" : "未交");
                break;
            }
        }


        submittedStudents.clear();
        unsubmittedStudents.clear();


        for(int i = 0; i < displayStudents.size(); i++)
            if(displayStudents.get(i).getHomework_status().equals("1")) submittedStudents.add(displayStudents.get(i));
            else if(displayStudents.get(i).getHomework_status().equals("2")) unsubmittedStudents.add(displayStudents.get(i));


        if (viewMode == 0) {
            totalCountText.setText("总\n" + allStudents.size());
            normalCountText.setText("正\n" + submittedStudents.size());
            unsubmitCountText.setText("未\n" + unsubmittedStudents.size());
        } else {
            totalCountText.setText("总人数\n" + allStudents.size());
            normalCountText.setText("正常\n" + submittedStudents.size());
            unsubmitCountText.setText("未交\n" + unsubmittedStudents.size());
        }



        allAdapter.notifyDataSetChanged();
        normalAdapter.notifyDataSetChanged();
        unsubmittedAdapter.notifyDataSetChanged();


    }


    /**
     * The places list is emptied first, so the place bar is blank while the request runs. Every
     * failure path sends 102, which closes the screen.
     */
    public void loadPlaces(){


        if(loadingDialog == null) loadingDialog = new LoadingDialog(this, "加载中...");
        if(!loadingDialog.isShowing()) loadingDialog.show();


        places.clear();
        placeAdapter.notifyDataSetChanged();



        JSONObject header = ApiRequests.buildCmdRequest("get_teacher_courses_schedule_place");
        JSONObject body = ApiRequests.buildJsonPairs("school_year",
                application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term(), "stat_date", selectDate, "teacher_id", teacher.getTeacher_id());
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, body));
        // Same signing scheme as loadStudents: the signature covers the JSON that is posted.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, body).toString(),ApiRequests.currentDateTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();

                Message msg = new Message();
                msg.what = 102;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The catch takes any Exception, so a body that cannot be parsed also ends in
                    // a 102 message and closes the screen.
                    JSONObject resultObject = new JSONObject(response.body());

                    if (JsonUtil.optInt(resultObject, "code") == 0) {

                        JSONArray resultsArray = JsonUtil.optJSONArray(resultObject, "results");
                        TeachingPlace teachingPlace;
                        JSONObject tempObejct;
                        for (int i = 0; i < resultsArray.length(); i++) {
                            tempObejct = resultsArray.getJSONObject(i);

                            teachingPlace = new TeachingPlace();
                            teachingPlace.setCourse_id(JsonUtil.optString(tempObejct, "course_id"));
                            teachingPlace.setClass_id(JsonUtil.optString(tempObejct, "class_id"));
                            teachingPlace.setCourses_schedule_place_id(JsonUtil.optString(tempObejct, "courses_schedule_place_id"));
                            teachingPlace.setPlace_name(JsonUtil.optString(tempObejct, "place_name"));
                            // All places arrive unselected; handler case 1 selects the first.
                            teachingPlace.setSelect(false);

                            places.add(teachingPlace);
                        }

                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg1 = new Message();
                        msg1.what = 102;
                        msg1.obj = JsonUtil.optString(resultObject, "msg");
                        handler.sendMessage(msg1);
                    }
                } catch (Exception e) {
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
     * With no place selected there is nothing to save, and the 101 message still dismisses the
     * dialog that submit showed.
     */
    private void saveHomework(){
        if(selectedPlace == null){
            Message msg = new Message();
            msg.what = 101;
            msg.obj = "暂无数据";
            handler.sendMessage(msg);
            return;
        }


        // The body carries the selected place's course_id and the logged-in user's id, but no
        // place or class id.
        JSONObject header = ApiRequests.buildCmdRequest("save_class_homework");
        JSONObject body = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "stat_date", selectDate,
                "course_id", selectedPlace.getCourse_id(),
                "user_id", application.getUserInfo().getUserId());


        // only students that have been marked are sent
        JSONArray data = new JSONArray();
        // Only displayed students with a status other than "0" are sent, so under a course filter
        // only the visible students are saved; for example, displayed statuses 1,0,2,0,1 produce
        // three entries.
        for(int i = 0; i < displayStudents.size(); i++)
            if(!displayStudents.get(i).getHomework_status().equals("0")){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("student_id", displayStudents.get(i).getStudent_id());
                    jsonObject.put("homework_status", displayStudents.get(i).getHomework_status());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data.put(jsonObject);
            }
        try {
            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(header, body));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(header, body).toString(),ApiRequests.currentDateTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();

                Message msg = new Message();
                msg.what = 101;
                msg.obj = "请求失败，错误消息：" + t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String resultStr = response.body();
                try {
                    JSONObject resultObject = new JSONObject(resultStr == null ? "" : resultStr);

                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = JsonUtil.optString(resultObject, "msg");
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = "解析失败，返回数据：" + resultStr;
                    handler.sendMessage(msg);
                }
            }
        });
    }




    /**
     * Rebuilds displayStudents from allStudents: "全部" restores everyone, and any other tag keeps
     * the exact matches. Only the adapters are refreshed here; the status lists and count labels
     * keep their values until the next status change rebuilds them.
     */
    private void filterByCourseTag(String tag){
        displayStudents.clear();
        if(tag.equals("全部")) displayStudents.addAll(allStudents);
        else for(int i = 0; i < allStudents.size(); i++) if(tag.equals(allStudents.get(i).getCourse_tag())) displayStudents.add(allStudents.get(i));


        allAdapter.notifyDataSetChanged();
        normalAdapter.notifyDataSetChanged();
        unsubmittedAdapter.notifyDataSetChanged();
    }


}
