/*
 * Lets a teacher pick several students of one class and several quality courses, type one score
 * per course, and submit those scores for all picked students in one request. Students come back
 * from a picker activity through onActivityResult. Courses are fetched once from the server into
 * courses and then chosen in a multi-select dialog that works on a deep copy.
 * updateSelectedCourses merges the dialog's choice into selectedCourses, which the score adapter
 * shows and which setCourseScore writes into. Network callbacks report back only through
 * messageHandler, whose message codes close the loading dialog and then open the course dialog,
 * show a toast or finish the page.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adapter.ClickableStudentAdapter;
import app.adapter.CourseScoreInputAdapter;
import app.dialog.CourseMultiSelectDialog;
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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.XiaoXueSelectAtudentAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Student;

/**
 * 文化素质课程成绩批量填写页面
 */
public class CourseBatchFillInAct extends BaseActivity implements View.OnClickListener {
    /**
     * Class passed in by the caller under the extra "classes"; its grade number is sent with both
     * requests, so it must be present before courses are loaded or scores submitted.
     */
    Classes classes;
    /**
     * Shared by reference with studentAdapter, so every change here must be followed by a notify
     * call to redraw the grid.
     */
    List<Student> students = new ArrayList<>();
    ClickableStudentAdapter studentAdapter;
    CourseScoreInputAdapter courseAdapter;
    CourseMultiSelectDialog courseSelectDialog;
    LoadingDialog loadingDialog;
    /**
     * Filled by the first successful load and then replaced by each dialog result, so its items
     * carry the last confirmed isSelect flags; while it is empty, a tap on add course loads from
     * the server.
     */
    private List<Course> courses = new ArrayList<>();  //所有课程
    /**
     * Ordered list handed to courseAdapter; these Course objects hold the typed scores, and their
     * positions are the row indexes used by setCourseScore.
     */
    private List<Course> selectedCourses = new ArrayList<>(); //已选课程
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_course_bacth_fill);
        classes = (Classes) getIntent().getSerializableExtra("classes");
        setTitleText("批量填写");
        initViews();
    }

    private void initViews(){
        //选学生
        TextView tvAddStudent = findViewById(R.id.tvAddStudent);
        tvAddStudent.setOnClickListener(this);
        RecyclerView rvStudent = findViewById(R.id.rvStudent);
        rvStudent.setLayoutManager(new GridLayoutManager(this, 4));
        studentAdapter = new ClickableStudentAdapter(students);
        rvStudent.setAdapter(studentAdapter);
        // A tap on a student cell removes that student at once.
        studentAdapter.setClickListener(this::removeStudent);

        //选课程
        TextView tvAddCourse = findViewById(R.id.tvAddCourse);
        tvAddCourse.setOnClickListener(this);
        RecyclerView rvCourse = findViewById(R.id.rvCourse);
        rvCourse.setLayoutManager(new LinearLayoutManager(this));
        courseAdapter = new CourseScoreInputAdapter(this);
        rvCourse.setAdapter(courseAdapter);

        //提交
        TextView tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //获取课程成功
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();

                    // The dialog works on a deep copy, so ticking or unticking inside it leaves
                    // courses untouched until the listener passes the edited list back.
                    courseSelectDialog = new CourseMultiSelectDialog(CourseBatchFillInAct.this, deepCopy(courses));
                    courseSelectDialog.show();
                    courseSelectDialog.setListener(list -> {
                        updateSelectedCourses(list);
                        courseSelectDialog.dismiss();
                    });
                    break;
                case 1: //请求失败
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(CourseBatchFillInAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 2: //提交成功
                    if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(CourseBatchFillInAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    // Submission succeeded, so the page closes; nothing is returned to the caller.
                    finish();
                    break;
            }
        }
    };

    /**
     * 利用序列化和反序列化实现深拷贝，避免拷贝对象互相影响数据
     */
    public static <E> List<E> deepCopy(List<E> src) {
        try{
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            @SuppressWarnings("unchecked")
            List<E> dest = (List<E>) in.readObject();
            return dest;
        }catch(Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 加载课程
     */
    private void loadCourses() {
        // The loading dialog is created once and reused by both requests.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this, "加载中...");
        if (!loadingDialog.isShowing()) loadingDialog.show();

        // Asks for the course list of the user's current school year and term and the class's
        // grade; the signature is computed over the same condition object that is sent as the
        // body.
        JSONObject jsonCmd = ApiRequests.buildCmdRequest("getPrimarySchoolQualityCourse");
        JSONObject jsonPairs = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "grade_no", classes.getGrade_no());
        JSONObject jsonData = ApiRequests.addCondition(jsonCmd, jsonPairs);
        String sign = ApiRequests.buildSignedBody(jsonData);
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(jsonCmd, jsonPairs).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = t.getMessage();
                        messageHandler.sendMessage(msg1);
                    }
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject root = new JSONObject(body);
                            if (JsonUtil.optString(root, "code").equals("0")) {
                                // A fresh course list discards earlier selections; the score list
                                // on screen is only refreshed when the dialog result arrives.
                                selectedCourses.clear();

                                JSONArray results = JsonUtil.optJSONArray(root, "results");
                                for (int i = 0; i < results.length(); ++i) {
                                    JSONObject jsonCourse = results.getJSONObject(i);
                                    Course course = new Course();
                                    course.setCourse_name(JsonUtil.optString(jsonCourse, "course_name"));
                                    course.setCourse_id(JsonUtil.optString(jsonCourse, "course_id"));
                                    // Scores start empty, which submitScores treats as not filled
                                    // in.
                                    course.setScore("");
                                    // Courses are appended, not replaced; this method is only
                                    // reached from onClick while courses is empty.
                                    courses.add(course);
                                }
                                Message msg1 = new Message();
                                msg1.what = 0;
                                messageHandler.sendMessage(msg1);

                            } else {
                                Message msg1 = new Message();
                                msg1.what = 1;
                                msg1.obj = JsonUtil.optString(root, "msg");
                                messageHandler.sendMessage(msg1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg1 = new Message();
                            msg1.what = 1;
                            msg1.obj = e.getMessage();
                            messageHandler.sendMessage(msg1);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code, not the request code: the student picker answers with
        // result code 1 and the chosen students under "selectStudent", which replace the current
        // list.
        switch (resultCode){
            //选择学生
            case 1:
                if (data != null) {
                    students.clear();
                    students.addAll((List<Student>)data.getSerializableExtra("selectStudent"));
                    studentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //选择学生
            case R.id.tvAddStudent:
                // The current students are passed along so the picker can start from them; the
                // answer comes back in onActivityResult.
                Intent intent = new Intent(this, XiaoXueSelectAtudentAct.class);
                intent.putExtra("classes",classes);
                intent.putExtra("studentList", (Serializable)students);
                intent.putExtra("tag","文化素质");
                startActivityForResult(intent, 1);
                break;
            //选择课程
            case R.id.tvAddCourse:
                // The first tap loads courses from the server and opens the dialog from
                // messageHandler; later taps open it at once on a copy of the cached list.
                if (courses.size() == 0){
                    loadCourses();
                }
                else {
                    courseSelectDialog = new CourseMultiSelectDialog(this, deepCopy(courses));
                    courseSelectDialog.show();
                    // This listener does not dismiss the dialog itself, unlike the one set after
                    // the first load.
                    courseSelectDialog.setListener(CourseBatchFillInAct.this::updateSelectedCourses);
                }
                break;
            //提交
            case R.id.tvSubmit:
                submitScores();
                break;
        }
    }

    /**
     * 移除学生
     */
    private void removeStudent(View v, final int pos) {
        // pos comes from the adapter's click and indexes students directly.
        students.remove(pos);
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * 选中课程变化
     */
    private void updateSelectedCourses(List list){
        courses.clear();
        courses.addAll(list);
        for (int  i=0;i<selectedCourses.size();++i){
            for (int  j=0;j<courses.size();++j){
                if (selectedCourses.get(i).getCourse_id().equals(courses.get(j).getCourse_id())&&!courses.get(j).isSelect()){
                    selectedCourses.remove(i);
                    // Step back after a removal so the element that slid into index i is checked
                    // too.
                    i--;
                    break;
                }
            }
        }

        for (int i=0;i<courses.size();++i){
            if (courses.get(i).isSelect()){
                boolean flag = true ;
                for (int  j=0;j<selectedCourses.size();++j){
                    if (courses.get(i).getCourse_id().equals(selectedCourses.get(j).getCourse_id())){
                        flag = false;
                        break;
                    }
                }
                if (flag){
                    // The added object is the one now held in courses, so a score typed for it
                    // also travels into the next dialog copy.
                    selectedCourses.add(courses.get(i));
                }
            }
        }
        courseAdapter.setCourses(selectedCourses);
    }

    /**
     * 记录每个课程的分数
     */
    public void setCourseScore(int position, String score){
        try{
            selectedCourses.get(position).setScore(score);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 提交填写成绩
     */
    private void submitScores() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this, "加载中...");
        if (!loadingDialog.isShowing()) loadingDialog.show();

        JSONObject jsonCmd = ApiRequests.buildCmdRequest("savePrimarySchoolQualityCourseScore");
        JSONObject jsonPairs = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "grade_no", classes.getGrade_no(),
                "user_id",application.getUserInfo().getUserId());
        try {
            JSONArray jsonArrayData = new JSONArray();
            for (int i = 0; i < students.size(); i++) {
                JSONObject jsonStudent = new JSONObject();
                jsonStudent.put("student_id",students.get(i).getStudent_id());

                JSONArray jsonArrayCourse = new JSONArray();
                for (int j = 0;j<selectedCourses.size();j++) {
                    // getScore must not be null here; courses loaded by this page start with an
                    // empty string.
                    if (!selectedCourses.get(j).getScore().isEmpty()) {
                        JSONObject jsonCourse = new JSONObject();
                        jsonCourse.put("course_id", selectedCourses.get(j).getCourse_id());
                        jsonCourse.put("score", selectedCourses.get(j).getScore());
                        jsonArrayCourse.put(jsonCourse);
                    }
                }
                jsonStudent.put("course",jsonArrayCourse);

                jsonArrayData.put(jsonStudent);
            }
            jsonPairs.put("data",jsonArrayData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonCmd, jsonPairs));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(jsonCmd, jsonPairs).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message msg1 = new Message();
                        msg1.what = 1;
                        msg1.obj = t.getMessage();
                        messageHandler.sendMessage(msg1);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject root = new JSONObject(body);
                            if (JsonUtil.optString(root, "code").equals("0")) {
                                Message msg1 = new Message();
                                // Code 2 makes the handler show the server message and close the
                                // page.
                                msg1.what = 2;
                                msg1.obj = JsonUtil.optString(root, "msg");
                                messageHandler.sendMessage(msg1);

                            } else {
                                Message msg1 = new Message();
                                msg1.what = 1;
                                msg1.obj = JsonUtil.optString(root, "msg");
                                messageHandler.sendMessage(msg1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg1 = new Message();
                            msg1.what = 1;
                            msg1.obj = e.getMessage();
                            messageHandler.sendMessage(msg1);
                        }
                    }
                });
    }

}
