/*
 * Lets a teacher create a new test-score exam, or edit an existing one, by entering a name, date,
 * subject, full score and the classes it covers, then sends it to the server as a signed request.
 * onCreate wires the views and calls loadData. In edit mode loadData fills the form from the
 * passed exam, and in every mode it appends an "add" placeholder cell to the class grid. Tapping
 * that cell or the subject tip opens picker screens, whose results come back through
 * onActivityResult. The confirm button checks the form, builds an add_exam or edit_exam request
 * from the same fields and, on success, returns to ScoreRegistrationAct and closes this screen.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.DatePickerDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;

import app.adapter.TestScoreClassAdapter;

/*
 * 创建考试类型的成绩
 */
public class CreatTestScoreAct extends BaseActivity implements View.OnClickListener {

    TextView scoreInput_opt;//确定
    EditText scoreInput_nameInput;//考试名称
    TextView scoreInput_timeText;//考试时间
    TextView scoreInput_xuanzekemu;//所选科目
    TextView scoreInput_tip;//选择科目
    TextView scoreInput_fullScore;//满分
    MyGridView scoreInput_grid;//班级
    /**
     * Selected classes followed by one placeholder whose name is the "add" label; the placeholder
     * is always last, so real classes are every element except the final one.
     */
    List<Classes> mList = new ArrayList<Classes>();
    TestScoreClassAdapter adapter;
    /**
     * Taken from the "type" extra: "0" sends add_exam, and any other value sends edit_exam;
     * loadData prefills the form only for "1".
     */
    String examType;
    /**
     * Exam being edited; only set in edit mode, where it also supplies stu_exam_id for edit_exam.
     */
    AddClass addClass;
    Course course;
    /**
     * Empty until a course is picked or edit mode copies it from the exam; sent as course_id.
     */
    String coursID = "";//课程标识

    @SuppressLint({"WrongConstant", "ShowToast"})
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.scoreInput_tip://选择科目
                // The subject picker is started with request code 2, and its result is recognised
                // in onActivityResult by result code 2.
                Intent t1 = new Intent(CreatTestScoreAct.this, SubjectsAct.class);
                t1.putExtra("flag", "0");
                startActivityForResult(t1, 2);
                break;
            case R.id.scoreInput_timeText://考试时间
                DatePickerDialog datePickerDialogs = new DatePickerDialog(CreatTestScoreAct.this, 1);
                datePickerDialogs.show();
                // The picked date string replaces the time text, which is later sent as begin_date
                // and parsed by addDaysToDate for end_date.
                datePickerDialogs.setListener(date -> {
                    setBeginDate(date);
                });
                break;
            case R.id.scoreInput_opt://点击“确定”
                Toast mToast;
                // Checks run in this order and stop at the first failure: name, classes, subject,
                // full score.
                if (TextUtils.isEmpty(scoreInput_nameInput.getText().toString())) {
                    mToast = Toast.makeText(CreatTestScoreAct.this, "请输入考试目录名称!", Toast.LENGTH_SHORT);
                    mToast.show();
                    return;
                } else if (mList.size() > 1) {

                } else {
                    mToast = Toast.makeText(CreatTestScoreAct.this, "请选择班级!", Toast.LENGTH_SHORT);
                    mToast.show();
                    return;
                }
                if (TextUtils.isEmpty(scoreInput_xuanzekemu.getText().toString())) {
                    mToast = Toast.makeText(CreatTestScoreAct.this, "请选择科目!", Toast.LENGTH_LONG);
                    mToast.show();
                    return;
                }
                if (TextUtils.isEmpty(scoreInput_fullScore.getText().toString())) {
                    mToast = Toast.makeText(CreatTestScoreAct.this, "请设置满分!", Toast.LENGTH_LONG);
                    mToast.show();
                    return;
                }
                StringBuilder sb = new StringBuilder();
                // Stops before the last element so the placeholder's id is left out; for classes A
                // and B plus the placeholder this yields "A,B,", and the trailing comma is cut off
                // when the request is built.
                for (int i = 0; i < mList.size() - 1; i++) {
                    sb.append(mList.get(i).getClass_id());
                    sb.append(",");
                }

                // Create and edit send the same fields, except edit also carries stu_exam_id; the
                // type id is fixed at "7" and the exam name doubles as its short name.
                if (examType.equals("0")) {

                    JSONObject cmd = ApiRequests.buildCmdRequest("add_exam");
                    // grade_no is taken only from the first selected class, and end_date is 14
                    // days after the date shown, e.g. a begin date on day 25 of a 31-day month
                    // gives day 8 of the next month.
                    JSONObject data = ApiRequests.buildJsonPairs(
                            "school_id", application.getSchool().getSchool_id(),
                            "school_year", application.getUserInfo().getCur_school_year(),
                            "school_term", application.getUserInfo().getCur_school_term(),
                            "course_id", coursID,
                            "full_score", scoreInput_fullScore.getText().toString(),
                            "grade_no", mList.get(0).getGrade_no(),
                            "class_id_list", sb.toString().substring(0, sb.toString().length() - 1),
                            "stu_exam_type_id", "7",
                            "stu_exam_name", scoreInput_nameInput.getText().toString(),
                            "stu_exam_name_short", scoreInput_nameInput.getText().toString(),
                            "remark", "",
                            "user_ids", application.getUserInfo().getUserId(),
                            "user_id", application.getUserInfo().getUserId(),
                            "begin_date", scoreInput_timeText.getText().toString(),
                            "end_date", addDaysToDate(scoreInput_timeText.getText().toString(), 14)
                    );
                    JSONObject full = ApiRequests.addCondition(cmd, data);
                    // The signature is computed over the combined cmd and data object, and is sent
                    // with the request body and the current date-time.
                    String sign = ApiRequests.buildSignedBody(full);
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(CreatTestScoreAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String res = response.body();
                                JSONObject jsonObject = new JSONObject(res);
                                String code = jsonObject.getString("code");
                                // Code "0" means success: the server message is shown, the
                                // registration list is opened and this screen is finished so Back
                                // does not return to the filled form.
                                if (code.equals("0")) {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(CreatTestScoreAct.this, msg, Toast.LENGTH_LONG).show();

                                    Intent t = new Intent(CreatTestScoreAct.this, ScoreRegistrationAct.class);
                                    startActivity(t);
                                    finish();
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(CreatTestScoreAct.this, msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CreatTestScoreAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {

                    // Same request as the create branch, sent as edit_exam and with the exam id
                    // from addClass.
                    JSONObject cmd = ApiRequests.buildCmdRequest("edit_exam");
                    JSONObject data = ApiRequests.buildJsonPairs(
                            "school_id", application.getSchool().getSchool_id(),
                            "school_year", application.getUserInfo().getCur_school_year(),
                            "school_term", application.getUserInfo().getCur_school_term(),
                            "course_id", coursID,
                            "full_score", scoreInput_fullScore.getText().toString(),
                            "grade_no", mList.get(0).getGrade_no(),
                            "stu_exam_id", addClass.getStu_exam_id(),
                            "class_id_list", sb.toString().substring(0, sb.toString().length() - 1),
                            "stu_exam_type_id", "7",
                            "stu_exam_name", scoreInput_nameInput.getText().toString(),
                            "stu_exam_name_short", scoreInput_nameInput.getText().toString(),
                            "remark", "",
                            "user_ids", application.getUserInfo().getUserId(),
                            "user_id", application.getUserInfo().getUserId(),
                            "begin_date", scoreInput_timeText.getText().toString(),
                            "end_date", addDaysToDate(scoreInput_timeText.getText().toString(), 14)
                    );
                    JSONObject full = ApiRequests.addCondition(cmd, data);
                    String sign = ApiRequests.buildSignedBody(full);
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(CreatTestScoreAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String res = response.body();
                                JSONObject jsonObject = new JSONObject(res);
                                String code = jsonObject.getString("code");
                                if (code.equals("0")) {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(CreatTestScoreAct.this, msg, Toast.LENGTH_LONG).show();

                                    Intent t = new Intent(CreatTestScoreAct.this, ScoreRegistrationAct.class);
                                    startActivity(t);
                                    finish();
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(CreatTestScoreAct.this, msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CreatTestScoreAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            default:
                break;
        }
    }

    private void setBeginDate(String date) {
        scoreInput_timeText.setText(date);
    }

    //班级列表点击事件
    private void onClassItemClick(AdapterView adapterView, View vv, int j, long l) {
        // Only the last cell, the placeholder, opens the class picker; taps on real classes do
        // nothing.
        if (j == mList.size() - 1) {//点击“添加”按钮
            Intent i = new Intent(this, SeletClassAct.class);
            // The current list, placeholder included, is passed so the picker can start from the
            // present selection; it is cast to Serializable to choose the serializable putExtra
            // overload.
            i.putExtra("banji", (Serializable) mList);
            startActivityForResult(i, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by result code, not request code: 1 carries a list of classes
        // under "select", and 2 carries a Course under "course".
        if (resultCode == 1) {//成功添加了班级
            List<Classes> datas = (List<Classes>) data.getSerializableExtra("select");
            // The whole selection is replaced, not merged, and a fresh placeholder is appended so
            // the add cell stays last.
            mList.removeAll(mList);
            mList.addAll(datas);
            Classes classes = new Classes();
            classes.setClass_name("  添加  ");
            mList.add(classes);
            // A new adapter is built over the same list and set on the grid.
            adapter = new TestScoreClassAdapter(this, mList);
            scoreInput_grid.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else if (resultCode == 2) {//成功选择了课程
            course = (Course) data.getSerializableExtra("course");
            coursID = course.getCourse_id();
            scoreInput_xuanzekemu.setText(course.getCourse_name());
            scoreInput_xuanzekemu.setVisibility(View.VISIBLE);
            // Once a course is chosen the tip turns into a re-select link and the course name is
            // shown.
            scoreInput_tip.setText("重选");
        }
    }

    /**
     * 获取当前日期之后指定天数的日期
     *
     * @param days 天数
     * @return yyyy-MM-dd 格式的日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateAfterDays(int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date lsDate = new Date();// 当前时间
        Calendar cd = Calendar.getInstance();
        cd.setTime(lsDate);
        // Calendar is lenient here, so a day past the month's end rolls into the next month. For
        // example, day 25 + 14 gives day 39, which lands in the following month. days = 0 yields
        // today.
        cd.set(Calendar.DATE, cd.get(Calendar.DATE) + days);
        Date gs = null;
        try {
            // Formatting and then parsing drops the time of day, and formatting again returns only
            // the yyyy-MM-dd text.
            gs = sdf.parse(sdf.format(cd.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(gs);
    }

    /**
     * 获取指定日期之后指定天数的日期
     *
     * @param dateStr yyyy-MM-dd 格式的日期
     * @param days    天数
     * @return yyyy-MM-dd 格式的日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String addDaysToDate(String dateStr, int days) {
        // dateStr is expected in yyyy-MM-dd form, the same pattern used for the result.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date lsDate = null;
        try {
            lsDate = sdf.parse(dateStr);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar cd = Calendar.getInstance();
        cd.setTime(lsDate);
        // Lenient Calendar rolls days past the month end into the next month, as in
        // getDateAfterDays.
        cd.set(Calendar.DATE, cd.get(Calendar.DATE) + days);
        Date gs = null;
        try {
            gs = sdf.parse(sdf.format(cd.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(gs);
    }

    // 修改/创建考试
    private void loadData() {
        // Edit mode prefills every field from the "AddClass" extra, copies its classes into mList,
        // and relabels the tip and the confirm button.
        if (examType.equals("1")) {
            addClass = (AddClass) getIntent().getSerializableExtra("AddClass");
            mList.addAll(addClass.getmList());
            scoreInput_nameInput.setText(addClass.getStu_exam_name());
            scoreInput_timeText.setText(addClass.getBegin_date());
            scoreInput_xuanzekemu.setText(addClass.getCourse_name());
            coursID = addClass.getCourse_id();
            scoreInput_xuanzekemu.setVisibility(View.VISIBLE);
            scoreInput_fullScore.setText(addClass.getFull_score());
            scoreInput_tip.setText("重选");
            scoreInput_opt.setText("确认修改");
        }

        // The placeholder is added in both modes and after any copied classes, keeping it last;
        // adapter must already exist, which is why onCreate builds it before calling this method.
        Classes classes = new Classes();
        classes.setClass_name("  添加  ");
        mList.add(classes);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreinput);

        // examType must be read before loadData and onClick, which both compare it.
        setTitleText("创建目录");
        examType = getIntent().getStringExtra("type");
        scoreInput_opt = (TextView) findViewById(R.id.scoreInput_opt);
        scoreInput_opt.setOnClickListener(this);
        scoreInput_nameInput = (EditText) findViewById(R.id.scoreInput_nameInput);

        scoreInput_timeText = (TextView) findViewById(R.id.scoreInput_timeText);
        scoreInput_timeText.setOnClickListener(this);
        scoreInput_xuanzekemu = (TextView) findViewById(R.id.scoreInput_xuanzekemu);
        scoreInput_tip = (TextView) findViewById(R.id.scoreInput_tip);
        scoreInput_tip.setOnClickListener(this);
        scoreInput_fullScore = (TextView) findViewById(R.id.score_input_full_score);
        // Today's date is the default; in edit mode loadData, called later, overwrites it with the
        // exam's begin date.
        scoreInput_timeText.setText(getDateAfterDays(0));
        scoreInput_grid = (MyGridView) findViewById(R.id.scoreInput_grid);

        adapter = new TestScoreClassAdapter(this, mList);
        scoreInput_grid.setAdapter(adapter);
        loadData();

        scoreInput_grid.setOnItemClickListener((parent, view, position, id) -> {
            onClassItemClick(parent, view, position, id);
        });
    }
}
