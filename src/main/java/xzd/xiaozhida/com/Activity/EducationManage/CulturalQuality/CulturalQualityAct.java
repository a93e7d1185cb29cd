/*
 * Shows a class's per-course scores as a grid: a horizontal header of course columns above a
 * vertical list of student rows. Each load is two chained requests. loadCourses fetches the course
 * columns for the class's grade, and its success message makes the handler call loadScores, which
 * fetches each student's scores for the class. Every response goes to the handler, which updates
 * the adapters, stops the refresh spinner and hides the dialog. The header and every row scroll
 * horizontally, and scroll callbacks keep them at the same offset.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CourseAdapter;
import app.adapter.PhysicalQualityAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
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
 * Serves as click listener for the edit button, pull-to-refresh listener, and the row adapter's
 * listener for horizontal scroll changes.
 */
public class CulturalQualityAct extends BaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, PhysicalQualityAdapter.OnScrollChangedListener {
    LoadingDialog loadingDialog;
    CourseAdapter courseAdapter;
    PhysicalQualityAdapter studentAdapter;
    /**
     * Course columns from the last successful loadCourses; each score is "" here, and students get
     * their own copies.
     */
    List<Course> courses = new ArrayList<>();
    /**
     * One entry per student from the last successful loadScores, cleared and refilled on each
     * success.
     */
    List<PhysicalQuality> qualities = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private CustomHorizontalScrollView headerScrollView;
    /**
     * Taken from the launching intent. loadCourses and loadScores read its grade number and class
     * id, so a screen opened without the "classModel" extra cannot load.
     */
    Classes classInfo;

    /**
     * Must run before any load: the handler and the scroll callbacks use the adapters, refresh
     * layout and header view assigned here.
     */
    private void initViews() {
        RecyclerView headerView = findViewById(R.id.rv_header);
        headerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        headerView.setAdapter(courseAdapter = new CourseAdapter(this));

        headerScrollView = findViewById(R.id.hsv_header);

        RecyclerView recyclerView = findViewById(R.id.rv_content);
        refreshLayout = findViewById(R.id.srl);
        ((TextView) findViewById(R.id.tv_save)).setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(studentAdapter = new PhysicalQualityAdapter(this));

        // Lets the row adapter report a row's horizontal offset back to onScrollPositionChanged so
        // the header follows.
        studentAdapter.setScrollListener(this);

        // Rows brought on screen by vertical scrolling may sit at a different horizontal offset.
        // After each vertical move, every holder the adapter reports is set to the adapter's
        // current scrollX so the columns stay lined up.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                List<PhysicalQualityAdapter.ViewHolder> holders = studentAdapter.getViewHolders();
                if (holders!=null){
                    int count = holders.size();

                    for (int i = 0; i < count; i++) {
                        holders.get(i).scrollView.scrollTo(studentAdapter.getScrollX(),0);
                    }
                }
            }
        });
        // Dragging the header drives all rows through onHeaderScroll with the header's new left
        // offset.
        headerScrollView.setOnCustomScrollChangeListener((scrollView, l, t, oldl, oldt) -> onHeaderScroll(scrollView, l, t, oldl, oldt));

        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Runs on the thread that created the activity and applies network results to the views. what
     * 0 means courses loaded and scores should follow; 1 means failure, with text in obj; 2 means
     * scores loaded, with the server's msg in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String messages = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    // The course header is filled before the scores are requested, so the columns
                    // show even if the score request then fails.
                    courseAdapter.setCourses(courses);
                    loadScores();
                    break;
                case 1:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(CulturalQualityAct.this, messages, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // Success path: rows are shown, and the server's msg text is still toasted, as
                    // in the failure case.
                    studentAdapter.setPhysicalQualities(qualities);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    Toast.makeText(CulturalQualityAct.this, messages, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Deep-copies a list by writing it to an in-memory object stream and reading it back, so each
     * element is a new object. If that fails, for example because an element is not Serializable,
     * the stack trace is printed and an empty list is returned.
     */
    public static <E> List<E> copyList(List<E> list) {
        List<E> newList = new ArrayList<>();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(list);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            newList = (List<E>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newList;
    }

    /**
     * Second step of a load, reached only from handler message 0 after the courses list is filled.
     * It reuses the dialog if one exists and shows it only when hidden.
     */
    private void loadScores() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Asks for the scores of this class in the user's current school year and term.
        JSONObject params = ApiRequests.buildCmdRequest("getPrimarySchoolQualityCourseScore");

        JSONObject cond = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classInfo.getClass_id()
        );

        // The signature is computed over the request built from params and cond. The posted body
        // is built again from the same two objects and sent with the current date-time.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(params, cond));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params, cond).toString(),
                ApiRequests.currentDateTime(),
                sign
               );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();

                    JSONObject respObj = new JSONObject(responseBody);
                    String code = JsonUtil.optString(respObj, "code");
                    Message msg;
                    if (code.equals("0")) {
                        // 成功
                        qualities.clear();

                        // Builds one PhysicalQuality per entry in "results", each holding the
                        // student's id, name, seat number and a full course list.
                        JSONArray results = JsonUtil.optJSONArray(respObj, "results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject obj = results.getJSONObject(i);
                            PhysicalQuality quality = new PhysicalQuality();
                            quality.setStudent_id(JsonUtil.optString(obj, "student_id"));
                            quality.setStudent_name(JsonUtil.optString(obj, "student_name"));
                            quality.setSeat_no(JsonUtil.optString(obj, "seat_no"));

                            // Each student gets a fresh copy of the course columns. Setting scores
                            // on the shared courses objects would make every row show the last
                            // student's scores.
                            List<Course> courseList = new ArrayList<>(copyList(courses));
                            // For each column, the student's "course" array is searched for an
                            // entry with the same course_id, and the first match's score is used.
                            // Columns with no match keep "". Example: columns A (id "1") and B (id
                            // "2") with student entries [{course_id "2", score "90"}] give A ""
                            // and B "90".
                            for (int j = 0; j < courseList.size(); j++) {
                                JSONArray courseJsons = JsonUtil.optJSONArray(obj,"course");
                                for (int k = 0; k < courseJsons.length(); k++) {
                                    JSONObject courseJson = courseJsons.getJSONObject(k);
                                    String course_id = JsonUtil.optString(courseJson,"course_id");
                                    if (course_id.equals(courseList.get(j).getCourse_id())) {
                                        courseList.get(j).setScore(JsonUtil.optString(courseJson, "score"));
                                        break;
                                    }
                                }
                            }
                            quality.setCourseList(courseList);

                            qualities.add(quality);
                        }

                        msg = new Message();
                        msg.what = 2;
                        // The server's msg text travels with the success message so the handler
                        // can toast it.
                        msg.obj = JsonUtil.optString(respObj,"msg");
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(respObj,"msg");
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * First step of a load, run from onResume and from pull-to-refresh. On success it rebuilds
     * courses and sends message 0, which makes the handler call loadScores.
     */
    private void loadCourses() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject params = ApiRequests.buildCmdRequest("getPrimarySchoolQualityCourse");

        JSONObject cond = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "grade_no", classInfo.getGrade_no()
        );

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(params,cond));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(params,cond).toString(),
                ApiRequests.currentDateTime(),
                sign
               );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseBody = response.body();
                    JSONObject respObj = new JSONObject(responseBody);
                    String code = JsonUtil.optString(respObj, "code");
                    Message msg;
                    if (code.equals("0")) {
                        // 成功
                        courses.clear();

                        JSONArray table = JsonUtil.optJSONArray(respObj, "results");
                        for (int i = 0; i < table.length(); i++) {
                            JSONObject row = table.getJSONObject(i);
                            Course course = new Course();
                            course.setCourse_name(JsonUtil.optString(row, "course_name"));
                            course.setCourse_id(JsonUtil.optString(row, "course_id"));
                            // Empty score marks a column as blank until loadScores fills a
                            // student's copy.
                            course.setScore("");
                            courses.add(course);
                        }

                        msg = new Message();
                        // No text is attached; the handler's cast of a null obj to String is
                        // harmless.
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(respObj,"msg");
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

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Moves every row the adapter holds to the header's left offset l; the vertical offset and old
     * values are ignored.
     */
    private void onHeaderScroll(CustomHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
        List<PhysicalQualityAdapter.ViewHolder> holders = studentAdapter.getViewHolders();
        if (holders!=null){
            int count = holders.size();

            for (int i = 0; i < count; i++) {
                holders.get(i).scrollView.scrollTo(l,0);
            }
        }
    }

    /**
     * Inverse of onHeaderScroll: a row's horizontal scroll moves the header to the same x.
     */
    @Override
    public void onScrollPositionChanged(int scrollX) {
        if (headerScrollView!=null){
            headerScrollView.scrollTo(scrollX,0);
        }
    }

    /**
     * A refresh re-runs the whole two-step load, so course columns are refetched as well as
     * scores.
     */
    @Override
    public void onRefresh() {
        loadCourses();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save){
            Intent intent = new Intent(this, CoursePhysicalFitnessEditorAct.class);
            // The editor receives the class under the key "classes", not the "classModel" key this
            // screen reads.
            intent.putExtra("classes", classInfo);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_fitness);

        // Read before initViews and before onResume, so classInfo is set by the time the first
        // load runs.
        classInfo = (Classes) getIntent().getSerializableExtra("classModel");
        setTitleText("文化科学素质");

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches the grid each time the screen returns to
        // the foreground, including after the editor closes.
        loadCourses();
    }
}
