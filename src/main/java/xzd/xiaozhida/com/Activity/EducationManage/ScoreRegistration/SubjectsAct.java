/*
 * Lets the user pick a subject from the courses the logged-in teacher has in the current school
 * year and term, then hands it back to the screen that opened it. onCreate binds the list to
 * courseNames and calls loadCourses. loadCourses posts a signed request and fills courses in the
 * network callback. The callback only posts messages; messageHandler copies the names into
 * courseNames and refreshes the list, or shows a toast. A tap maps the row index back into courses
 * and returns that Course through setResult, with the "flag" extra choosing the result code.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TextListAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.OpenClass.OpenCourseApplicationAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

/**
 * 科目选择页面
 */
public class SubjectsAct extends BaseActivity {

    ListView listView;
    TextListAdapter adapter;
    /**
     * Filled only by messageHandler from courses, in the same order, so the tapped row i is
     * courses.get(i).
     */
    List<String> courseNames = new ArrayList<>();    // 适配器绑定容器
    /**
     * Filled by the network callback before it sends message 0; it holds the course ids that
     * courseNames lacks.
     */
    List<Course> courses = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {    // 接口结果处理
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Names are appended in course order, which keeps list positions equal to
                    // indexes in courses.
                    for (int i = 0; i < courses.size(); i++) {
                        courseNames.add(courses.get(i).getCourse_name());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String msg1 = (String) msg.obj;
                    Toast.makeText(SubjectsAct.this, msg1, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    // 接口访问
    private void loadCourses() {
        // The body joins the command name with the user's teacher id, school year and term. It is
        // built once for the signature and again for the posted text, so both calls must keep the
        // same inputs or the signature will not match. The current date-time is sent beside them.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_exam_teacher_course");
        JSONObject paramObj = ApiRequests.buildJsonPairs("teacher_id", application.getUserInfo().getTeacher_id(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, paramObj));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, paramObj).toString(), ApiRequests.currentDateTime(), sign);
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
                    String responseStr = response.body();
                    JSONObject jsonObject1 = new JSONObject(responseStr);
                    Message msg = new Message();
                    // Only code "0" counts as success; any other code shows the server's "msg"
                    // text instead.
                    if (jsonObject1.getString("code").equals("0")) {
                        // data_count is compared as a string, so a count of "0" shows 暂无数据 and
                        // sends no message 0.
                        if (!jsonObject1.getString("data_count").equals("0")) {
                            JSONArray data = jsonObject1.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                Course course = new Course();
                                course.setCourse_id(data.getJSONObject(i).getString("course_id"));
                                course.setCourse_name(data.getJSONObject(i).getString("course_name"));
                                courses.add(course);
                            }
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                        } else {
                            msg.what = 1;
                            msg.obj = "暂无数据";
                            messageHandler.sendMessage(msg);
                        }

                    } else {
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObject1,"msg");
                        messageHandler.sendMessage(msg);
                    }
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


    // 列表点击事件
    private void onCourseSelected(AdapterView adapterView, View view, int i, long l) {
        /*返回课程给上一级页面*/
        Course mSelectedCourse = courses.get(i);
        Intent returnIntent;
        int reqCode;
        // "0" returns with result code 2 and "1" with result code 1; any other flag leaves the
        // screen open without a result. setResult does not use the class set on the returned
        // Intent; the caller gets only the code and the "course" extra.
        if (getIntent().getStringExtra("flag").equals("0")) {
            reqCode = 2;
            returnIntent = new Intent(this, CreatTestScoreAct.class);
            returnIntent.putExtra("course", mSelectedCourse);
        } else if (getIntent().getStringExtra("flag").equals("1")) {
            reqCode = 1;
            returnIntent = new Intent(this, OpenCourseApplicationAct.class);
            returnIntent.putExtra("course", mSelectedCourse);
        } else {
            return;
        }
        setResult(reqCode, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes);
        setTitleText("科目选择");
        listView = (ListView) findViewById(R.id.activity_classes_listView);
        // The adapter is created and attached before loadCourses runs, because messageHandler
        // calls notifyDataSetChanged on it when results arrive.
        adapter = new TextListAdapter(this, courseNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> onCourseSelected(adapterView, view, i, l));
        loadCourses();
    }
}
