/*
 * Shows an editor where each student row holds one score per quality course of a class, loads that
 * data from the server, and posts edited scores back. When a load is due, loadCourses fetches the
 * grade's course list into courses, and loadHandler case 0 then starts loadCourseScores.
 * loadCourseScores builds qualities by giving every student a deep copy of courses filled with
 * that student's scores. Edits land in qualities through updateCourseScore, and saveScores or
 * saveScoresThenBatchFill turn it into the save request. Network callbacks report back through
 * loadHandler and saveHandler by message code, while a header scroll view and each row's
 * horizontal scroll view are kept at the same offset.
 */
package xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseAdapter;
import app.adapter.PhysicalQualityAdapter;
import app.adapter.PhysicalFitnessEditorAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomHorizontalScrollView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.PhysicalQuality;

/**
 * Acts as the click listener of both save buttons and registers itself as the row adapter's scroll
 * listener, so a row scrolled sideways can move the header through onScrollPositionChanged.
 */
public class CoursePhysicalFitnessEditorAct extends BaseActivity implements View.OnClickListener, PhysicalQualityAdapter.OnScrollChangedListener, PhysicalFitnessEditorAdapter.ScrollListener {
    PhysicalQualityAdapter qualityAdapter;
    CourseAdapter courseAdapter;
    Classes classes;
    /**
     * Course template for the class's grade, filled by loadCourses with empty scores; the header
     * adapter shows it and loadCourseScores copies it per student, so it must be filled before
     * scores are read.
     */
    List<Course> courses = new ArrayList<>();
    /**
     * One entry per student, each with its own Course list; this is what the row adapter displays
     * and both save methods serialize. It is cleared and refilled on each successful score load,
     * which replaces any unsaved local edits.
     */
    List<PhysicalQuality> qualities = new ArrayList<>();
    /**
     * Created lazily by whichever request runs first and then shared by all three; every handler
     * branch dismisses it only if it is showing.
     */
    LoadingDialog loadingDialog;
    /**
     * Starts true so the first onResume loads; onResume clears it and only saveHandler case 2 sets
     * it again, just before opening the batch-fill screen.
     */
    private boolean reloadOnResume = true;
    /**
     * Must run before any load, because the handlers use courseAdapter and qualityAdapter created
     * here. It wires the horizontal course header, the vertical student list, both save buttons
     * and the three scroll-sync paths.
     */
    private void initViews() {
        TextView tvx_save_info = findViewById(R.id.tvx_save_info);
        tvx_save_info.setOnClickListener(this);
        RecyclerView rvx_course_list = findViewById(R.id.rvx_course_list);
        rvx_course_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        courseAdapter = new CourseAdapter(this);
        rvx_course_list.setAdapter(courseAdapter);

        // Assigned here so the header listener at the end of this method and
        // onScrollPositionChanged have a view to use.
        headerScrollView = findViewById(R.id.headerScrollView);

        RecyclerView rvx_student_course = findViewById(R.id.rvx_student_course);
        rvx_student_course.setLayoutManager(new LinearLayoutManager(this));
        rvx_student_course.setHasFixedSize(true);
        qualityAdapter = new PhysicalQualityAdapter(this);
        rvx_student_course.setAdapter(qualityAdapter);
        // Lets the row adapter call onScrollPositionChanged when a row is scrolled sideways, which
        // moves the header to the same offset.
        qualityAdapter.setScrollListener(this);

        TextView tvx_save_scores = findViewById(R.id.tvx_save_scores);
        tvx_save_scores.setOnClickListener(this);

        // 添加滚动监听器
        rvx_student_course.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 当RecyclerView滚动时，同步所有子项的水平滚动
                List<PhysicalQualityAdapter.ViewHolder> viewHolders = qualityAdapter.getViewHolders();
                // Rows that appear during a vertical scroll take the adapter's stored horizontal
                // offset; for example, after a sideways scroll to 240 px every tracked holder is
                // moved to x=240, y=0.
                if (viewHolders != null) {
                    for (int i = 0, count = viewHolders.size(); i < count; i++) {
                        viewHolders.get(i).scrollView.scrollTo(qualityAdapter.getScrollX(), 0);
                    }
                }
            }
        });

        // Dragging the header pushes its scrollX to every row through syncScroll; the
        // row-to-header direction comes through onScrollPositionChanged.
        headerScrollView.setOnCustomScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) ->
                syncScroll(view, scrollX, scrollY, oldScrollX, oldScrollY)
        );
    }

    private CustomHorizontalScrollView headerScrollView;

    /**
     * Copies a list by writing it with Java serialization and reading it back, so the result and
     * its elements are new objects; the elements must be Serializable. Any failure is logged and
     * yields an empty list, which in loadCourseScores would leave that student with no courses.
     */
    public static <E> List<E> deepCopy(List<E> src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);

            @SuppressWarnings("unchecked")
            List<E> dest = (List<E>) in.readObject();
            return dest;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Second step of the load, started from loadHandler case 0 once courses is filled; it requests
     * scores for this class in the user's current school year and term.
     */
    private void loadCourseScores() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject cmd= ApiRequests.buildCmdRequest("getPrimarySchoolQualityCourseScore");
        JSONObject condition= ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classes.getClass_id());
        // The signed value is computed from the same command-plus-condition JSON that is sent as
        // the request text.
        String count=ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(),count).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                loadHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String a_d = response.body();
                    JSONObject jsonObject = new JSONObject(a_d);
                    if (JsonUtil.optString(jsonObject,"code").equals("0")) {
                        // Cleared only on a successful response, so a failed reload keeps the rows
                        // already shown.
                        qualities.clear();
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject,"results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonStudent = jsonArray.getJSONObject(i);
                            PhysicalQuality quality = new PhysicalQuality();
                            quality.setStudent_id(JsonUtil.optString(jsonStudent,"student_id"));
                            quality.setStudent_name(JsonUtil.optString(jsonStudent,"student_name"));
                            quality.setSeat_no(JsonUtil.optString(jsonStudent,"seat_no"));

                            // Each student gets a separate copy of the course template, so
                            // setScore on one student's list never changes another student's list
                            // or courses itself. Courses the student has no entry for keep the
                            // empty score set in loadCourses.
                            List<Course> courseList=new ArrayList<>(deepCopy(courses));
                            // For courses [A, B] and a student course array [{course_id: B, score:
                            // 90}], A stays empty and B gets "90"; the first matching course_id
                            // wins, and entries whose id is not in courses are ignored.
                            for (int j=0;j<courseList.size();j++){
                                JSONArray jsonArrayCourse = JsonUtil.optJSONArray(jsonStudent,"course");
                                for (int k=0;k<jsonArrayCourse.length();k++){
                                    JSONObject jsonObjectCourse = jsonArrayCourse.getJSONObject(k);
                                    if (JsonUtil.optString(jsonObjectCourse,"course_id").equals(courseList.get(j).getCourse_id())){
                                        courseList.get(j).setScore(JsonUtil.optString(jsonObjectCourse,"score"));
                                        break;
                                    }
                                }
                            }

                            quality.setCourseList(courseList);
                            qualities.add(quality);
                        }
                        // Code 2 makes loadHandler hand qualities to the row adapter and toast the
                        // server's msg.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
                        loadHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
                        loadHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any parse or field error ends here as code 1, which only dismisses the
                    // dialog and toasts the exception message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the thread that creates the
     * activity, where the adapter updates happen. Codes: 0 courses loaded, 1 failure, 2 scores
     * loaded; only 1 and 2 reach the toast of msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // 更新数据
                    courseAdapter.setCourses(courses);
                    // Scores are requested only after courses is filled, since loadCourseScores
                    // copies it for each student; returning skips the toast because code 0 carries
                    // no message.
                    loadCourseScores();
                    return;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    qualityAdapter.setPhysicalQualities(qualities);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    return;
            }
            Toast.makeText(CoursePhysicalFitnessEditorAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Codes: 0 plain save done, 1 plain save failed, 2 save done before batch fill, 3 that save
     * failed. Only 0 and 1 fall through to the toast of msg.obj; 2 and 3 return early.
     */
    @SuppressLint("HandlerLeak")
    Handler saveHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // 更新数据
                    qualityAdapter.setPhysicalQualities(qualities);
                    // qualities is rebound as it stands, so the rows keep the local values that
                    // were just sent instead of reloading them from the server.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Set before leaving so that coming back from the batch-fill screen triggers a
                    // fresh load in onResume, which shows what was entered there.
                    reloadOnResume = true;
                    Intent intent = new Intent(CoursePhysicalFitnessEditorAct.this,CourseBatchFillInAct.class);
                    // Passes on the same Classes extra this screen received.
                    intent.putExtra("classes",classes);
                    startActivity(intent);
                    return;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(CoursePhysicalFitnessEditorAct.this, "当前页面数据保存失败," + msg.obj, Toast.LENGTH_LONG).show();
                    return; // 保存失败时不跳转
                default:
                    return;
            }
            Toast.makeText(CoursePhysicalFitnessEditorAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * First step of the load: fetches the quality courses for the class's grade in the current
     * year and term. On success it refills courses with empty scores and posts code 0, which
     * chains loadCourseScores; any error posts code 1 and the chain stops.
     */
    private void loadCourses() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject cmd= ApiRequests.buildCmdRequest("getPrimarySchoolQualityCourse");
        JSONObject condition= ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "grade_no", classes.getGrade_no());
        String count=ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(),count).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                loadHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String a_d = response.body();
                    JSONObject jsonObject = new JSONObject(a_d);
                    if (JsonUtil.optString(jsonObject,"code").equals("0")) {
                        courses.clear();
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject,"results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonStudent = jsonArray.getJSONObject(i);
                            Course course = new Course();
                            course.setCourse_name(JsonUtil.optString(jsonStudent,"course_name"));
                            course.setCourse_id(JsonUtil.optString(jsonStudent,"course_id"));
                            // The empty string marks a course with no score, which both save
                            // methods skip.
                            course.setScore("");
                            courses.add(course);
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        loadHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject,"msg");
                        loadHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    // 同步滚动方法
    private void syncScroll(CustomHorizontalScrollView source, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only scrollX is used; every row is kept at y=0 whatever vertical values the header
        // reports.
        List<PhysicalQualityAdapter.ViewHolder> viewHolders = qualityAdapter.getViewHolders();
        if (viewHolders != null) {
            for (PhysicalQualityAdapter.ViewHolder vh : viewHolders) {
                vh.scrollView.scrollTo(scrollX, 0);
            }
        }
    }

    /**
     * Sends every student's non-empty scores for the class's grade together with the current user
     * id, then reports through saveHandler codes 0 or 1 and stays on this screen.
     */
    private void saveScores() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject cmd = ApiRequests.buildCmdRequest("savePrimarySchoolQualityCourseScore");
        JSONObject condition = ApiRequests.buildJsonPairs(
                        "school_year", application.getUserInfo().getCur_school_year(),
                        "school_term", application.getUserInfo().getCur_school_term(),
                        "grade_no", classes.getGrade_no(),
                        "user_id", application.getUserInfo().getUserId());

        try {
            JSONArray dataArray = new JSONArray();
            // Every student is sent, even with no scores, which gives an empty course array; for
            // example, scores A "" and B "90" give {student_id, course: [{course_id: B, score:
            // "90"}]}.
            for (int i = 0; i < qualities.size(); i++) {
                JSONObject studentData = new JSONObject();
                studentData.put("student_id", qualities.get(i).getStudent_id());

                JSONArray courseArray = new JSONArray();
                for (int j = 0; j < qualities.get(i).getCourseList().size(); j++) {
                    // Empty scores are left out rather than sent as blanks, so a cell cleared here
                    // sends nothing for that course.
                    if (!qualities.get(i).getCourseList().get(j).getScore().isEmpty()) {
                        JSONObject courseData = new JSONObject();
                        courseData.put("course_id", qualities.get(i).getCourseList().get(j).getCourse_id());
                        courseData.put("score", qualities.get(i).getCourseList().get(j).getScore());
                        courseArray.put(courseData);
                    }
                }
                studentData.put("course", courseArray);
                dataArray.put(studentData);
            }
            condition.put("data", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String count = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(), count).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                saveHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String a_d = response.body();
                    JSONObject jsonObject = new JSONObject(a_d);
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        saveHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        saveHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    saveHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds and sends the same payload as saveScores but reports through codes 2 and 3, so only a
     * successful save opens CourseBatchFillInAct; a failure shows a prefixed toast and stays here.
     */
    private void saveScoresThenBatchFill() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject cmd = ApiRequests.buildCmdRequest("savePrimarySchoolQualityCourseScore");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "grade_no", classes.getGrade_no(),
                "user_id", application.getUserInfo().getUserId());

        try {
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < qualities.size(); i++) {
                JSONObject studentData = new JSONObject();
                studentData.put("student_id", qualities.get(i).getStudent_id());

                JSONArray courseArray = new JSONArray();
                for (int j = 0; j < qualities.get(i).getCourseList().size(); j++) {
                    if (!qualities.get(i).getCourseList().get(j).getScore().isEmpty()) {
                        JSONObject courseData = new JSONObject();
                        courseData.put("course_id", qualities.get(i).getCourseList().get(j).getCourse_id());
                        courseData.put("score", qualities.get(i).getCourseList().get(j).getScore());
                        courseArray.put(courseData);
                    }
                }
                studentData.put("course", courseArray);
                dataArray.put(studentData);
            }
            condition.put("data", dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String count = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), ApiRequests.currentDateTime(), count).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 3; // 失败
                msg.obj = t.getMessage();
                saveHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String a_d = response.body();
                    JSONObject jsonObject = new JSONObject(a_d);
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        Message msg = new Message();
                        msg.what = 2; // 成功，跳转
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        saveHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 3; // 失败，不跳转
                        msg.obj = JsonUtil.optString(jsonObject, "msg");
                        saveHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3; // 失败
                    msg.obj = e.getMessage();
                    saveHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Called back by the row adapter when a row scrolls sideways, and moves the header to the same
     * offset.
     */
    @Override
    public void onScrollPositionChanged(int scrollX) {
        if (headerScrollView != null) {
            headerScrollView.scrollTo(scrollX, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // tvx_save_info saves and then opens the batch-fill screen, while tvx_save_scores only
        // saves.
        int id = v.getId();
        if (id == R.id.tvx_save_info) {
            //调用 saveScoresThenBatchFill 方法
            saveScoresThenBatchFill();
        } else if (id == R.id.tvx_save_scores) {
            // 调用 saveScores 方法
            saveScores();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the Classes extra, whose grade and class ids every request uses, then builds the
        // views; the loading itself is left to onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adt_course_physical_fitness_editor);
        setTitleText("文化科学素质");
        classes= (Classes) getIntent().getSerializableExtra("classes");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load runs on the first resume and after returning from the batch-fill screen, whose
        // edits were saved before it opened. Other resumes keep unsaved local edits.
        if (reloadOnResume) {
            // Cleared before the request starts, so a resume during or after a load does not start
            // another one.
            reloadOnResume = false;
            loadCourses();
        }
    }

    /**
     * Writes an edited score into that student's own course copy in qualities, so a later save
     * sends it. Out-of-range positions are caught and logged, leaving qualities unchanged.
     */
    public void updateCourseScore(int studentPosition, int coursePosition, String score) {
        try {
            qualities.get(studentPosition).getCourseList().get(coursePosition).setScore(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
