/*
 * Screen for typing one class's scores for one exam and course, and then publishing them. onCreate
 * reads the exam, class and course from the intent and calls loadAbilityScores. The reply fills
 * students and unenteredStudents and always ends in handler message 4, which sorts the rows by
 * seat and closes the loading dialog. Messages 1 and 2 carry a row position, and the keypad keys
 * in onClick edit the EditText of the row at selectedPosition, with back, prev and next each
 * posting edit_stu_score. Publishing chains check_publish, get_score_analyse and publish_stu_score
 * through handler messages 5 to 8.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.ScoreInputAdapter;
import app.dialog.MessageConfirmDialog;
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
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.StudentExp;

/**
 * The activity is its own click listener for the three sort headers, the publish button and every
 * keypad key, and onClick tells them apart by view id.
 */
public class EntryAct extends BaseActivity implements View.OnClickListener {

    /**
     * Sort headers: the active one is drawn blue with an up or down icon, and the other two are
     * drawn black with ic_arrow_up.
     */
    TextView sortByNameBtn;
    TextView sortBySeatBtn;
    TextView sortByScoreBtn;
    TextView totalCountView;
    TextView unenteredCountView;
    TextView btnPublish;

    /**
     * Keypad panel shown while a row is being edited; every place that shows it hides btnPublish,
     * and every place that hides it shows btnPublish again.
     */
    View inputPanel;
    ImageView btnBackspace;
    TextView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    TextView btnPrev, btnNext, btnDot;
    ImageView btnBack;

    /**
     * Rows of the list in display order. This one list object is passed to every ScoreInputAdapter
     * built here, and the sorts reorder it in place.
     */
    List<StudentExp> students = new ArrayList<>();
    /**
     * Holds the same StudentExp objects as students, but only those whose score was the empty
     * string at load time. A successful save from the back, prev or next key removes the entry
     * with the matching grade_student_id, and the list's size drives the not-entered label.
     */
    List<StudentExp> unenteredStudents = new ArrayList<>();
    /**
     * Index into students of the row being edited, where -1 means none yet. focusEditText replaces
     * any position that is not on screen, including -1, with the first visible position.
     */
    int selectedPosition = -1;
    LoadingDialog loadingDialog;
    /**
     * EditText of the row at selectedPosition. It is looked up again from the ListView's children
     * before each use, because the ListView reuses row views while scrolling.
     */
    EditText editScore;
    ListView listView;
    ScoreInputAdapter adapter;

    /**
     * Exam, class and course received as serialized intent extras. Every request below reads its
     * ids from these three, so onCreate must set them before loadAbilityScores runs.
     */
    AddClass addClass;
    Classes classes;
    Course course;

    /**
     * Main-thread dispatcher for the network callbacks and for messages sent by other holders of
     * the handler. Codes: 1 and 2 carry a row position in obj, 4 ends the initial load, 5 and 6
     * are the first-time publish, 7 and 8 the overwrite publish, and 101 shows obj as a toast. The
     * no-argument Handler constructor binds to the looper of the thread that creates the activity.
     */
    @SuppressLint({"HandlerLeak", "WrongConstant", "ShowToast"})
    Handler handler = new Handler() {

        //重新覆盖发布前进行成绩分析
        private void requestScoreAnalyse() {
            // Builds the same get_score_analyse request as case 5. On success it posts message 8,
            // the overwrite publish, instead of 6.
            JSONObject json = ApiRequests.buildCmdRequest("get_score_analyse");

            // The int cast applies only to the parsed full score, so its fraction is dropped
            // before scaling and the product stays a double. Full score "100" sends high "90.0",
            // excellent "80.0" and pass "60.0". "120.5" is cut to 120 first, giving high "108.0".
            // A full score that is not a number throws NumberFormatException here, before any
            // request is built.
            JSONObject data = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(),
                    "grade_id", classes.getGrade_id(),
                    "course_id", course.getCourse_id(),
                    "full_score", addClass.getFull_score(),
                    "high_score", (int)Double.parseDouble(addClass.getFull_score()) * 0.90+"",
                    "excellent_score", (int)Double.parseDouble(addClass.getFull_score()) * 0.80+"",
                    "pass_score", (int)Double.parseDouble(addClass.getFull_score()) * 0.60+"",
                    "oper_user_id", application.getUserInfo().getUserId(),
                    "range_ids", ""
            );
            // The signature is computed from the same merged JSON that is sent as the first
            // argument to postSigned, and the current date-time is passed alongside it.
            String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
            ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(EntryAct.this, "接口:get_score_analyse," + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                // Retrofit leaves body() null for a non-2xx reply. Parsing that
                                // throws, and the catch below shows the error as a toast.
                                String body = response.body();
                                JSONObject jsonObject = new JSONObject(body);
                                String code = jsonObject.getString("code");
                                // Only code "0" counts as success; any other code shows the
                                // reply's msg, and nothing is published.
                                if (code.equals("0")) {
                                    Message message = new Message();
                                    message.what = 8;
                                    // Sending through the handler moves the publish step into
                                    // handleMessage case 8.
                                    handler.sendMessage(message);
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(EntryAct.this, "接口:get_score_analyse," + msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(EntryAct.this, "接口:get_score_analyse," + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        @SuppressLint({"WrongConstant", "ShowToast", "SetTextI18n"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Records the row position without saving or focusing anything. obj must be an
                    // Integer, or the cast throws ClassCastException.
                    selectedPosition = (Integer) msg.obj;
                    break;
                case 2:
                    // Before switching rows, the score typed into the previously selected row is
                    // saved. This only happens when some row was selected before.
                    if (selectedPosition != -1) {
                        // The child index is the list position minus the first visible position.
                        // For example, with rows 10 to 17 visible and row 12 selected, child 2 is
                        // read.
                        if (selectedPosition >= listView.getFirstVisiblePosition() && selectedPosition <= listView.getLastVisiblePosition()) {//判断需要编辑的内容是否在可视区域中
                            int visiblePosition = listView.getFirstVisiblePosition();
                            View view = listView.getChildAt(selectedPosition - visiblePosition);
                            editScore = (EditText) view.findViewById(R.id.student_score);
                        } else {//不在可视区域中则改为第一个可见行
                            // When the old row has scrolled away, the first visible row is saved
                            // in its place, so savedStudent below is that row's student.
                            selectedPosition = listView.getFirstVisiblePosition();
                            View view = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
                            editScore = (EditText) view.findViewById(R.id.student_score);
                        }
                        // The student and the text are captured now so that the async reply
                        // updates the row that was actually saved, even though selectedPosition is
                        // reassigned at the end of this case.
                        final StudentExp savedStudent = students.get(selectedPosition);
                        final String savedScore = editScore.getText().toString();
                        JSONObject json = ApiRequests.buildCmdRequest("edit_stu_score");
                        // Both ids come from the row's own student; score_type and remark are sent
                        // empty.
                        JSONObject data = ApiRequests.buildJsonPairs("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                                "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                                "score", editScore.getText().toString(),
                                "score_type", "",
                                "remark", "",
                                "user_id", application.getUserInfo().getUserId(),
                                "course_id", course.getCourse_id()
                        );
                        String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                                .enqueue(new retrofit2.Callback<String>() {
                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        t.printStackTrace();
                                        Toast.makeText(EntryAct.this, "接口:edit_stu_score," + t.getMessage(), Toast.LENGTH_SHORT).show();
                                    }

                                    @SuppressLint({"WrongConstant", "ShowToast"})
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        try {

                                            String body = response.body();
                                            JSONObject jsonObject = new JSONObject(body);
                                            String code = jsonObject.getString("code");
                                            if (code.equals("0")) {
                                                // On success only the in-memory score changes; this
                                                // path leaves unenteredStudents and its label as
                                                // they were.
                                                savedStudent.setScore(savedScore);
                                            } else {
                                                String msg = jsonObject.getString("msg");
                                                Toast.makeText(EntryAct.this, "接口:edit_stu_score," + msg, Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(EntryAct.this, "接口:edit_stu_score," + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                    // The new row comes from obj, after the save request has been queued.
                    // focusEditText then points editScore at that row, or at the first visible row
                    // if it is off screen.
                    selectedPosition = (Integer) msg.obj;
                    focusEditText();
                    // Opening the keypad hides the publish button; the back key and each sort
                    // header reverse this.
                    inputPanel.setVisibility(View.VISIBLE);
                    btnPublish.setVisibility(View.GONE);
                    break;
                case 4:
                    // Labels are written one character per line, and counts of 9 or fewer get a
                    // leading space. For example, 7 gives "总\n数\n 7\n人" and 35 gives
                    // "总\n数\n35\n人".
                    totalCountView.setText(students.size() > 9 ? "总\n数\n" + students.size() + "\n人" : "总\n数\n " + students.size() + "\n人");
                    unenteredCountView.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                    // sortOrder is read here, before it is toggled below. It starts at 0, so the
                    // first load is sorted by seat ascending, and afterwards the header shows the
                    // up icon with sortOrder set to 1.
                    Collections.sort(students, (stu1, stu2) -> {
                        // Both students' seats are checked. When either is empty neither is
                        // parsed, and a student without a seat is placed after those with one.
                        if (!TextUtils.isEmpty(stu1.getSeat_no()) && !TextUtils.isEmpty(stu2.getSeat_no())) {
                            if (sortOrder == 1) {
                                // Seat numbers must be decimal integer strings for
                                // Integer.parseInt. Swapping the operands reverses the order when
                                // sortOrder is 1.
                                return Integer.parseInt(stu2.getSeat_no()) - Integer.parseInt(stu1.getSeat_no());
                            } else {
                                return Integer.parseInt(stu1.getSeat_no()) - Integer.parseInt(stu2.getSeat_no());
                            }
                        }
                        // Boolean.compare puts false before true. Seats "3", "", "1" therefore
                        // sort ascending as "1", "3", "" and descending as "3", "1", "". The empty
                        // seat stays last either way, because this fallback ignores sortOrder.
                        return Boolean.compare(TextUtils.isEmpty(stu1.getSeat_no()), TextUtils.isEmpty(stu2.getSeat_no()));
                    });
                    Drawable drawable;
                    // Toggling after the sort means sortOrder always holds the direction the next
                    // header click will use, and all three headers share it.
                    if (sortOrder == 1) {
                        sortOrder = 0;
                        drawable = getResources().getDrawable(R.mipmap.down);
                    } else {
                        sortOrder = 1;
                        drawable = getResources().getDrawable(R.mipmap.up);
                    }
                    // setCompoundDrawables draws a drawable at its own bounds, and an unbounded
                    // drawable has empty bounds and does not appear, so the bounds are set from
                    // its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortBySeatBtn.setCompoundDrawables(null, null, drawable, null);
                    sortBySeatBtn.setTextColor(getResources().getColor(R.color.blue));

                    // The other two headers are reset to black with the neutral arrow, so only the
                    // active column stands out.
                    Drawable drawable1 = getResources().getDrawable(R.mipmap.ic_arrow_up);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    sortByNameBtn.setTextColor(getResources().getColor(R.color.black));
                    sortByNameBtn.setCompoundDrawables(null, null, drawable1, null);
                    sortByScoreBtn.setTextColor(getResources().getColor(R.color.black));
                    sortByScoreBtn.setCompoundDrawables(null, null, drawable1, null);
                    // students was passed to this adapter in onCreate and has since been filled
                    // and sorted in place; notifying the adapter redraws the rows.
                    adapter.notifyDataSetChanged();
                    // Case 4 is sent on every outcome of loadAbilityScores, so this is where the
                    // loading dialog shown in onCreate gets closed.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                // First-time publish starts here, reached when check_publish reports status "0".
                // The analysis is requested with the thresholds below, and publishing follows in
                // case 6 only if the analysis succeeds.
                case 5: {
                    //发布成绩前进行成绩分析
                    JSONObject json = ApiRequests.buildCmdRequest("get_score_analyse");

                    // Same payload and thresholds as in requestScoreAnalyse; the worked threshold
                    // example there applies here too.
                    JSONObject data = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(),
                            "grade_id", classes.getGrade_id(),
                            "course_id", course.getCourse_id(),
                            "full_score", addClass.getFull_score(),
                            "high_score", (int)Double.parseDouble(addClass.getFull_score()) * 0.90+"",
                            "excellent_score", (int)Double.parseDouble(addClass.getFull_score()) * 0.80+"",
                            "pass_score", (int)Double.parseDouble(addClass.getFull_score()) * 0.60+"",
                            "oper_user_id", application.getUserInfo().getUserId(),
                            "range_ids", ""
                    );
                    String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                            .enqueue(new retrofit2.Callback<String>() {
                                @SuppressLint({"WrongConstant", "ShowToast"})
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(EntryAct.this, "接口:get_score_analyse," + t.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        String body = response.body();
                                        JSONObject jsonObject = new JSONObject(body);
                                        String code = jsonObject.getString("code");
                                        // Success hands on to case 6; any other outcome stops the
                                        // chain with a toast.
                                        if (code.equals("0")) {
                                            Message message = new Message();
                                            message.what = 6;
                                            handler.sendMessage(message);
                                        } else {
                                            String msg = jsonObject.getString("msg");
                                            Toast.makeText(EntryAct.this, "接口:get_score_analyse," + msg, Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(EntryAct.this, "接口:get_score_analyse," + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    break;
                }
                case 6: {
                    //发布成绩
                    JSONObject json = ApiRequests.buildCmdRequest("publish_stu_score");
                    // Unlike the overwrite publish in case 8, this request also sends grade_id and
                    // class_id.
                    JSONObject data = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(),
                            "oper_user_id", application.getUserInfo().getUserId(),
                            "course_id", course.getCourse_id(),
                            "teacher_id", application.getUserInfo().getTeacher_id(),
                            "grade_id", classes.getGrade_id(),
                            "class_id", classes.getClass_id(),
                            "teacher_name", application.getUserInfo().getName()
                    );
                    String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(EntryAct.this, "接口:publish_stu_score," + t.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        String body = response.body();
                                        JSONObject jsonObject = new JSONObject(body);
                                        String code = jsonObject.getString("code");
                                        // msg is read before code is checked, so a reply without
                                        // msg lands in the catch even when code is "0", and the
                                        // screen stays open.
                                        String msg = jsonObject.getString("msg");
                                        if (code.equals("0")) {
                                            // finish() closes the screen on success, and the toast
                                            // below still shows the server's msg in both branches.
                                            finish();
                                        }
                                        Toast.makeText(EntryAct.this, "接口:publish_stu_score," + msg, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(EntryAct.this, "接口:publish_stu_score," + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    break;
                }
                case 101:
                    // obj must be a String. Most senders prefix it with the request name;
                    // loadAbilityScores sends the bare message.
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(EntryAct.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;

                //提示是否重新覆盖发布
                case 7: {
                    // Reached when check_publish reports a status other than "0". Confirming the
                    // dialog starts requestScoreAnalyse, whose success posts 8.
                    MessageConfirmDialog dialog = new MessageConfirmDialog(EntryAct.this, "该成绩已发布,是否重新覆盖发布!");
                    dialog.show();
                    dialog.setConfirmListener(() -> requestScoreAnalyse());
                    break;
                }
                //重新覆盖发布成绩
                case 8: {
                    // Overwrite publish, run after a successful requestScoreAnalyse. The payload
                    // is that of case 6 without grade_id and class_id, and the reply is handled
                    // the same way, including finish() on code "0".
                    JSONObject json = ApiRequests.buildCmdRequest("publish_stu_score");
                    JSONObject data = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(),
                            "oper_user_id", application.getUserInfo().getUserId(),
                            "course_id", course.getCourse_id(),
                            "teacher_id", application.getUserInfo().getTeacher_id(),
                            "teacher_name", application.getUserInfo().getName()
                    );
                    String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    t.printStackTrace();
                                    Toast.makeText(EntryAct.this, "接口:publish_stu_score," + t.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        String body = response.body();
                                        JSONObject jsonObject = new JSONObject(body);
                                        String code = jsonObject.getString("code");
                                        String msg = jsonObject.getString("msg");
                                        if (code.equals("0")) {

                                            finish();
                                        }
                                        Toast.makeText(EntryAct.this, "接口:publish_stu_score," + msg, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(EntryAct.this, "接口:publish_stu_score," + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    break;
                }
            }
        }
    };

    private void loadAbilityScores() {
        // Loads the student rows for this exam, grade and course in the user's current school year
        // and term.
        JSONObject json = ApiRequests.buildCmdRequest("get_stu_ability_score");
        String school_year = application.getUserInfo().getCur_school_year();
        String school_term = application.getUserInfo().getCur_school_term();
        JSONObject data = ApiRequests.buildJsonPairs(
                "stu_exam_id", addClass.getStu_exam_id(),
                "grade_id", classes.getGrade_id(),
                "course_id", course.getCourse_id(),
                "school_year", school_year,
                "school_term", school_term
        );
        String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // Message 4 is sent first on every path, so the count labels get set and
                        // the loading dialog closes even when loading fails; message 101 then
                        // shows the reason.
                        Message message2 = new Message();
                        message2.what = 4;
                        handler.sendMessage(message2);
                        Message message = new Message();
                        message.what = 101;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String body = response.body();
                            JSONObject jsonObject = new JSONObject(body);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                // Each entry must have every key read below, because getString
                                // throws on a missing key. The catch then still sends 4, and any
                                // rows added before the failure stay in the list.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject scoreObj = jsonArray.getJSONObject(i);
                                    StudentExp studentExp = new StudentExp();
                                    studentExp.setStudent_id(scoreObj.getString("student_id"));
                                    studentExp.setGrade_student_id(scoreObj.getString("grade_student_id"));
                                    studentExp.setStu_ability_score_id(scoreObj.getString("stu_ability_score_id"));
                                    studentExp.setGrade_id(scoreObj.getString("grade_id"));
                                    // The exam id comes from addClass rather than from the reply,
                                    // so every row carries the id of the exam this screen was
                                    // opened for.
                                    studentExp.setStu_exam_id(addClass.getStu_exam_id());
                                    studentExp.setStudent_name(scoreObj.getString("student_name"));
                                    studentExp.setSeat_no(scoreObj.getString("seat_no"));
                                    studentExp.setSchool_no(scoreObj.getString("school_no"));
                                    studentExp.setScore(scoreObj.getString("score"));
                                    studentExp.setScore_type(scoreObj.getString("score_type"));
                                    studentExp.setRemark(scoreObj.getString("remark"));
                                    studentExp.setLast_update_time(scoreObj.getString("last_update_time"));
                                    studentExp.setAssist_score(scoreObj.getString("assist_score"));
                                    students.add(studentExp);
                                    // Only an exactly empty score counts as not entered; a score
                                    // such as "0" counts as entered.
                                    if (scoreObj.getString("score").equals("")) {
                                        unenteredStudents.add(studentExp);
                                    }
                                }
                                Message message2 = new Message();
                                message2.what = 4;
                                handler.sendMessage(message2);
                            } else {
                                Message message2 = new Message();
                                message2.what = 4;
                                handler.sendMessage(message2);
                                String msg = jsonObject.getString("msg");
                                Message message = new Message();
                                message.what = 101;
                                message.obj = msg;
                                handler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message2 = new Message();
                            message2.what = 4;
                            handler.sendMessage(message2);
                            Message message = new Message();
                            message.what = 101;
                            message.obj = e.getMessage();
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    //列表滑动EditText失去焦点处理方法
    private void focusEditText() {
        // Makes editScore the EditText of the selected row so that the keypad types into it.
        // Because selectedPosition starts at -1, a first call with no selection falls to the else
        // branch and selects the first visible row. The same happens once the selected row scrolls
        // out of view: with rows 10 to 17 visible, a selected 3 becomes 10, which is child 0.
        View view = null;
        if (selectedPosition >= listView.getFirstVisiblePosition() && selectedPosition <= listView.getLastVisiblePosition()) {//判断需要编辑的内容是否在可视区域中
            int visiblePosition = listView.getFirstVisiblePosition();
            view = listView.getChildAt(selectedPosition - visiblePosition);
        } else {//不在可视区域中则改为第一个可见行
            selectedPosition = listView.getFirstVisiblePosition();
            view = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
        }
        // The lookup is made on the row view rather than on the activity, because every row has
        // its own R.id.student_score.
        editScore = view.findViewById(R.id.student_score);
        editScore.requestFocus();
    }

    private void bindViews() {
        // Wires each keypad key (back, the ten digits, previous, next, decimal point and
        // backspace) to onClick.
        btnBack = findViewById(R.id.input_panel_back);
        btnBack.setOnClickListener(this);

        btn0 = findViewById(R.id.number_0);
        btn0.setOnClickListener(this);
        btn1 = findViewById(R.id.number_1);
        btn1.setOnClickListener(this);
        btn2 = findViewById(R.id.number_2);
        btn2.setOnClickListener(this);
        btn3 = findViewById(R.id.number_3);
        btn3.setOnClickListener(this);
        btn4 = findViewById(R.id.number_4);
        btn4.setOnClickListener(this);
        btn5 = findViewById(R.id.number_5);
        btn5.setOnClickListener(this);
        btn6 = findViewById(R.id.number_6);
        btn6.setOnClickListener(this);
        btn7 = findViewById(R.id.number_7);
        btn7.setOnClickListener(this);
        btn8 = findViewById(R.id.number_8);
        btn8.setOnClickListener(this);
        btn9 = findViewById(R.id.number_9);
        btn9.setOnClickListener(this);

        btnPrev = findViewById(R.id.tv_prev);
        btnPrev.setOnClickListener(this);
        btnNext = findViewById(R.id.tv_next);
        btnNext.setOnClickListener(this);

        btnDot = findViewById(R.id.tv_dot);
        btnDot.setOnClickListener(this);

        btnBackspace = findViewById(R.id.backspace_score_input);
        btnBackspace.setOnClickListener(this);
    }

    private int compareByName(StudentExp s1, StudentExp s2) {
        // String.compareTo orders by UTF-16 code unit values, with no locale collation, so Chinese
        // names sort by character code. sortOrder 1 swaps the operands to sort descending.
        if (sortOrder == 1) {
            return s2.getStudent_name().compareTo(s1.getStudent_name());
        } else {
            return s1.getStudent_name().compareTo(s2.getStudent_name());
        }
    }

    /**
     * Same rule as the first seat sort: numeric seat order, and students without a seat after
     * those with one.
     */
    private int compareBySeat(StudentExp s1, StudentExp s2) {
        // onClick toggles sortOrder only after Collections.sort returns, so this comparator sees a
        // single direction for the whole sort.
        if (!TextUtils.isEmpty(s1.getSeat_no()) && !TextUtils.isEmpty(s2.getSeat_no())) {
            if (sortOrder == 1) {
                return Integer.parseInt(s2.getSeat_no()) - Integer.parseInt(s1.getSeat_no());
            } else {
                return Integer.parseInt(s1.getSeat_no()) - Integer.parseInt(s2.getSeat_no());
            }
        }
        return Boolean.compare(TextUtils.isEmpty(s1.getSeat_no()), TextUtils.isEmpty(s2.getSeat_no()));
    }

    /**
     * Compares the scores as numbers in the direction set by sortOrder. Scores that are not
     * numbers, such as empty ones, sort below all numbers.
     */
    private int compareByScore(StudentExp s1, StudentExp s2) {
        // Non-numbers parse to negative infinity, so ascending (sortOrder 0) puts them first and
        // descending puts them last. Two of them compare equal, and because Collections.sort is
        // stable they keep their relative order.
        if (sortOrder == 1) {
            return Double.compare(parseScore(s2.getScore()), parseScore(s1.getScore()));
        } else {
            return Double.compare(parseScore(s1.getScore()), parseScore(s2.getScore()));
        }
    }

    /**
     * parseDouble accepts forms such as "85.5", "85." and " 85 " with surrounding whitespace. An
     * empty or malformed score, such as "8..5", maps to negative infinity.
     */
    private double parseScore(String score) {
        try {
            return Double.parseDouble(score);
        } catch (NumberFormatException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Direction for the next sort, 0 ascending and 1 descending, shared by the three headers and
     * the load sort in case 4. Trace: the load sorts by seat ascending and sets 1, a name click
     * then sorts descending and sets 0, and a score click after that sorts ascending.
     */
    int sortOrder = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        ScoreInputAdapter newAdapter;
        switch (v.getId()) {
            case R.id.sort_by_name:
                // Sorting closes the keypad panel. selectedPosition is left as it is, so after the
                // reorder it indexes whichever student now sits at that position.
                inputPanel.setVisibility(View.GONE);
                btnPublish.setVisibility(View.VISIBLE);
                // Sorts students in place; the comparator reads sortOrder before the toggle below
                // changes it.
                Collections.sort(students, this::compareByName);
                Drawable drawable;
                if (sortOrder == 1) {
                    sortOrder = 0;
                    drawable = getResources().getDrawable(R.mipmap.down);
                } else {
                    sortOrder = 1;
                    drawable = getResources().getDrawable(R.mipmap.up);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortByNameBtn.setCompoundDrawables(null, null, drawable, null);
                sortByNameBtn.setTextColor(getResources().getColor(R.color.blue));

                Drawable drawable1 = getResources().getDrawable(R.mipmap.ic_arrow_up);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                sortBySeatBtn.setTextColor(getResources().getColor(R.color.black));
                sortBySeatBtn.setCompoundDrawables(null, null, drawable1, null);
                sortByScoreBtn.setTextColor(getResources().getColor(R.color.black));
                sortByScoreBtn.setCompoundDrawables(null, null, drawable1, null);

                // A new adapter over the reordered list replaces the old one, and setAdapter makes
                // the ListView build its rows from it.
                newAdapter = new ScoreInputAdapter(EntryAct.this, students, handler);
                adapter = newAdapter;
                listView.setAdapter(adapter);
                break;
            case R.id.sort_by_seat:
                inputPanel.setVisibility(View.GONE);
                btnPublish.setVisibility(View.VISIBLE);
                // Same seat rule as the load sort in case 4, including empty seats last in both
                // directions.
                Collections.sort(students, this::compareBySeat);
                Drawable drawable2;
                if (sortOrder == 1) {
                    sortOrder = 0;
                    drawable2 = getResources().getDrawable(R.mipmap.down);
                } else {
                    sortOrder = 1;
                    drawable2 = getResources().getDrawable(R.mipmap.up);
                }
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                sortBySeatBtn.setCompoundDrawables(null, null, drawable2, null);
                sortBySeatBtn.setTextColor(getResources().getColor(R.color.blue));

                Drawable drawable3 = getResources().getDrawable(R.mipmap.ic_arrow_up);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                sortByNameBtn.setTextColor(getResources().getColor(R.color.black));
                sortByNameBtn.setCompoundDrawables(null, null, drawable3, null);
                sortByScoreBtn.setTextColor(getResources().getColor(R.color.black));
                sortByScoreBtn.setCompoundDrawables(null, null, drawable3, null);

                newAdapter = new ScoreInputAdapter(EntryAct.this, students, handler);
                adapter = newAdapter;
                listView.setAdapter(adapter);
                break;

            case R.id.sort_by_score:
                inputPanel.setVisibility(View.GONE);
                btnPublish.setVisibility(View.VISIBLE);
                // compareByScore decides where empty or non-numeric scores land in each direction.
                Collections.sort(students, this::compareByScore);
                Drawable drawable4;
                if (sortOrder == 1) {
                    sortOrder = 0;
                    drawable4 = getResources().getDrawable(R.mipmap.down);
                } else {
                    sortOrder = 1;
                    drawable4 = getResources().getDrawable(R.mipmap.up);
                }
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                sortByScoreBtn.setCompoundDrawables(null, null, drawable4, null);
                sortByScoreBtn.setTextColor(getResources().getColor(R.color.blue));

                Drawable drawable5 = getResources().getDrawable(R.mipmap.ic_arrow_up);
                drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
                sortBySeatBtn.setTextColor(getResources().getColor(R.color.black));
                sortBySeatBtn.setCompoundDrawables(null, null, drawable5, null);
                sortByNameBtn.setTextColor(getResources().getColor(R.color.black));
                sortByNameBtn.setCompoundDrawables(null, null, drawable5, null);

                newAdapter = new ScoreInputAdapter(EntryAct.this, students, handler);
                adapter = newAdapter;
                listView.setAdapter(adapter);
                break;
            //判断该考试成绩是否已发布
            case R.id.tv_publish: {
                // Publishing first asks check_publish. Status "0" leads to case 5 (analyse, then
                // publish), and any other status leads to case 7 (confirm an overwrite).
                JSONObject json = ApiRequests.buildCmdRequest("check_publish");
                // All rows carry the exam id copied from addClass at load time, so addClass
                // stands for the whole exam.
                JSONObject data = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(),
                        "grade_id", classes.getGrade_id(),
                        "course_id", course.getCourse_id()
                );
                String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Message message1 = new Message();
                                message1.what = 101;
                                message1.obj = "接口:check_publish," + t.getMessage();
                                handler.sendMessage(message1);
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String body = response.body();
                                    JSONObject jsonObject = new JSONObject(body);
                                    String code = jsonObject.getString("code");
                                    Message message1;
                                    if (code.equals("0")) {
                                        // status is read only when code is "0"; if it is missing,
                                        // getString throws and the catch reports a 101 toast.
                                        String status = jsonObject.getString("status");
                                        if (status.equals("0")) {
                                            message1 = new Message();
                                            message1.what = 5;
                                            handler.sendMessage(message1);
                                        } else {
                                            message1 = new Message();
                                            message1.what = 7;
                                            handler.sendMessage(message1);
                                        }

                                    } else {
                                        String msg = JsonUtil.optString(jsonObject, "msg");
                                        message1 = new Message();
                                        message1.what = 101;
                                        message1.obj = "接口:check_publish," + msg;
                                        handler.sendMessage(message1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message1 = new Message();
                                    message1.what = 101;
                                    message1.obj = "接口:check_publish," + e.getMessage();
                                    handler.sendMessage(message1);
                                }
                            }
                        });
                break;
            }

            //隐藏输入面板并保存当前成绩
            case R.id.input_panel_back: {
                inputPanel.setVisibility(View.GONE);
                btnPublish.setVisibility(View.VISIBLE);
                // focusEditText runs first so that editScore matches selectedPosition; if that row
                // has scrolled away, the first visible row is saved instead.
                focusEditText();
                // The model is updated before the request is sent, so the list keeps the typed
                // score even if the server rejects it, and the 101 toast is then the only sign of
                // the rejection.
                students.get(selectedPosition).setScore(editScore.getText().toString());
                JSONObject json = ApiRequests.buildCmdRequest("edit_stu_score");
                JSONObject data = ApiRequests.buildJsonPairs("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                        "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                        "score", editScore.getText().toString(),
                        "score_type", "",
                        "remark", "",
                        "user_id", application.getUserInfo().getUserId(),
                        "course_id", course.getCourse_id()
                );
                String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Message message1 = new Message();
                                message1.what = 101;
                                message1.obj = "接口:edit_stu_score," + t.getMessage();
                                handler.sendMessage(message1);
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String body = response.body();
                                    JSONObject jsonObject = new JSONObject(body);
                                    String code = jsonObject.getString("code");
                                    // On success the student is dropped from unenteredStudents by
                                    // matching grade_student_id, and the break limits this to one
                                    // removal. The match uses selectedPosition as it stands when
                                    // the reply arrives. Retrofit delivers callbacks on the
                                    // Android main thread, so the label is set directly here.
                                    if (code.equals("0")) {
                                        for (int i = 0; i < unenteredStudents.size(); i++) {
                                            if (unenteredStudents.get(i).getGrade_student_id().equals(students.get(selectedPosition).getGrade_student_id())) {
                                                unenteredStudents.remove(i);
                                                unenteredCountView.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                                break;
                                            }
                                        }
                                    } else {
                                        String msg = jsonObject.getString("msg");
                                        Message message1 = new Message();
                                        message1.what = 101;
                                        message1.obj = "接口:edit_stu_score," + msg;
                                        handler.sendMessage(message1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message1 = new Message();
                                    message1.what = 101;
                                    message1.obj = "接口:edit_stu_score," + e.getMessage();
                                    handler.sendMessage(message1);
                                }
                            }
                        });
                break;
            }

            case R.id.backspace_score_input:
                focusEditText();
                inputText = editScore.getText().toString();
                // Lengths 0 and 1 both end up empty: "85" becomes "8", and "8" becomes "".
                if (inputText.length() > 1) {
                    editScore.setText(inputText.substring(0, inputText.length() - 1)); // 移除最后一个字符
                    // The cursor is moved to the end after each keypad edit, so that it follows
                    // the text just changed.
                    editScore.setSelection(editScore.getText().toString().length());
                } else {
                    editScore.setText("");
                    editScore.setSelection(editScore.getText().toString().length());
                }
                break;

            case R.id.tv_dot:
                focusEditText();
                inputText = editScore.getText().toString();
                // The dot is appended to whatever text is already there. setText replaces the
                // whole content, so keypad edits always act on the end of the text, wherever the
                // cursor was.
                editScore.setText(inputText + ".");
                editScore.setSelection(editScore.getText().toString().length());
                break;

            case R.id.tv_prev:
                focusEditText();
                // Saves the row the same way as the back key, but the panel stays open and focus
                // moves up one row once the reply succeeds.
                students.get(selectedPosition).setScore(editScore.getText().toString());
                JSONObject json = ApiRequests.buildCmdRequest("edit_stu_score");
                JSONObject data = ApiRequests.buildJsonPairs("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                        "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                        "score", editScore.getText().toString(),
                        "score_type", "",
                        "remark", "",
                        "user_id", application.getUserInfo().getUserId(),
                        "course_id", course.getCourse_id()
                );
                String signedBodyParams = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, data));
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json, data).toString(), ApiRequests.currentDateTime(), signedBodyParams)
                        .enqueue(new Callback<String>() {
                            @SuppressLint({"WrongConstant", "ShowToast"})
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Message message1 = new Message();
                                message1.what = 101;
                                message1.obj = "接口:edit_stu_score," + t.getMessage();
                                handler.sendMessage(message1);
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String body = response.body();
                                    JSONObject jsonObject = new JSONObject(body);
                                    String code = jsonObject.getString("code");
                                    if (code.equals("0")) {
                                        // Row 0 has no row above, so only a toast is shown; the
                                        // save has still happened, and the unentered list below is
                                        // still updated.
                                        if (selectedPosition == 0) {
                                            Toast.makeText(EntryAct.this, "当前为第一行", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The row above is the child one index before the
                                            // current one, counted from the first visible
                                            // position. When the current row is the first visible
                                            // one, the list scrolls up first and the focus moves
                                            // after the next layout.
                                            final int prevPosition = selectedPosition - 1;
                                            // Example: with first visible row 5 and row 5
                                            // selected, setSelection(4) scrolls up, the post then
                                            // finds row 4 as child 0, and because it is now the
                                            // top row the list scrolls again so that row 3 is at
                                            // the top. With row 7 selected, there is no scroll and
                                            // child 1 (row 6) gets focus.
                                            if (selectedPosition == listView.getFirstVisiblePosition()) {
                                                listView.setSelection(prevPosition);
                                            }
                                            // post runs the lookup after the pending layout, so
                                            // getChildAt sees the rows as they are after the
                                            // scroll.
                                            listView.post(() -> {
                                                // Only the focused EditText moves; in this method
                                                // selectedPosition keeps the index of the row that
                                                // was saved.
                                                View view = listView.getChildAt(prevPosition - listView.getFirstVisiblePosition());
                                                editScore = (EditText) view.findViewById(R.id.student_score);
                                                editScore.requestFocus();
                                                // 新选中的行是可见区域的第一行时，把列表向上滚动一行
                                                if (prevPosition - listView.getFirstVisiblePosition() == 0) {
                                                    listView.setSelection(prevPosition - 1);
                                                }
                                            });
                                        }
                                        // Runs once the focus move has been scheduled and before
                                        // the posted block runs, and matches the saved row by
                                        // grade_student_id.
                                        for (int j = 0; j < unenteredStudents.size(); j++) {
                                            if (unenteredStudents.get(j).getGrade_student_id().equals(students.get(selectedPosition).getGrade_student_id())) {
                                                unenteredStudents.remove(j);
                                                unenteredCountView.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                                break;
                                            }
                                        }
                                    } else {
                                        String msg = jsonObject.getString("msg");
                                        Message message1 = new Message();
                                        message1.what = 101;
                                        message1.obj = "接口:edit_stu_score," + msg;
                                        handler.sendMessage(message1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message1 = new Message();
                                    message1.what = 101;
                                    message1.obj = "接口:edit_stu_score," + e.getMessage();
                                    handler.sendMessage(message1);
                                }
                            }
                        });
                // Runs right after enqueue and before any reply arrives, on the EditText of the
                // row just saved.
                editScore.setSelection(editScore.getText().toString().length());
                break;

            case R.id.tv_next:
                focusEditText();
                students.get(selectedPosition).setScore(editScore.getText().toString());
                JSONObject json1 = ApiRequests.buildCmdRequest("edit_stu_score");
                JSONObject data1 = ApiRequests.buildJsonPairs("grade_student_id", students.get(selectedPosition).getGrade_student_id(),
                        "stu_exam_id", students.get(selectedPosition).getStu_exam_id(),
                        "score", editScore.getText().toString(),
                        "score_type", "",
                        "remark", "",
                        "user_id", application.getUserInfo().getUserId(),
                        "course_id", course.getCourse_id()
                );
                String signedBodyParams1 = ApiRequests.buildSignedBody(ApiRequests.addCondition(json1, data1));
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json1, data1).toString(), ApiRequests.currentDateTime(), signedBodyParams1)
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Message message1 = new Message();
                                message1.what = 101;
                                message1.obj = "接口:edit_stu_score," + t.getMessage();
                                handler.sendMessage(message1);
                            }

                            @SuppressLint("WrongConstant")
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String body = response.body();
                                    JSONObject jsonObject = new JSONObject(body);
                                    String code = jsonObject.getString("code");
                                    if (code.equals("0")) {
                                        // A next row exists only when selectedPosition is below
                                        // the last index; in a 30-row list, position 29 gets the
                                        // last-row toast instead.
                                        if (selectedPosition < students.size() - 1) {
                                            // When the saved row is the last visible one, no child
                                            // exists below it yet. The setSelection after enqueue
                                            // scrolls the list by one row first. Trace: rows 0 to
                                            // 7 visible and 7 selected; setSelection(1) shows rows
                                            // 1 to 8, and once laid out this check passes and
                                            // child 7 - 1 + 1 = 7, which is row 8, gets focus.
                                            if (selectedPosition != listView.getLastVisiblePosition()) {
                                                View view = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition() + 1);
                                                editScore = (EditText) view.findViewById(R.id.student_score);
                                                editScore.requestFocus();
                                            }
                                        } else {//当前为最后一行
                                            Toast.makeText(EntryAct.this, "当前为最后一行", Toast.LENGTH_LONG).show();
                                        }
                                        for (int i = 0; i < unenteredStudents.size(); i++) {
                                            if (unenteredStudents.get(i).getGrade_student_id().equals(students.get(selectedPosition).getGrade_student_id())) {
                                                unenteredStudents.remove(i);
                                                unenteredCountView.setText(unenteredStudents.size() > 9 ? "未\n录\n入\n" + unenteredStudents.size() + "\n人" : "未\n录\n入\n " + unenteredStudents.size() + "\n人");
                                                break;
                                            }
                                        }
                                    } else {
                                        String msg = jsonObject.getString("msg");
                                        Message message1 = new Message();
                                        message1.what = 101;
                                        message1.obj = "接口:edit_stu_score," + msg;
                                        handler.sendMessage(message1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message1 = new Message();
                                    message1.what = 101;
                                    message1.obj = "接口:edit_stu_score," + e.getMessage();
                                    handler.sendMessage(message1);
                                }
                            }
                        });
                editScore.setSelection(editScore.getText().toString().length());
                // Scrolls by one row so that the next row comes into view. This runs
                // synchronously, before the save reply arrives.
                if (selectedPosition == listView.getLastVisiblePosition()) {
                    listView.setSelection(listView.getFirstVisiblePosition() + 1);
                }
                break;

            case R.id.number_0:
                // Each digit key works the same way and only the appended character differs. With
                // nothing selected, focusEditText first picks the first visible row.
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "0");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_1:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "1");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_2:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "2");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_3:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "3");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_4:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "4");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_5:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "5");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_6:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "6");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_7:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "7");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_8:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "8");
                editScore.setSelection(editScore.getText().toString().length());
                break;
            case R.id.number_9:
                focusEditText();
                inputText = editScore.getText().toString();
                editScore.setText(inputText + "9");
                editScore.setSelection(editScore.getText().toString().length());
                break;
        }
    }

    /**
     * Scratch copy of editScore's text used by the keypad cases. It is overwritten before each
     * use, so its value between clicks carries no meaning.
     */
    String inputText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_score_input);
        // getSerializableExtra returns null for a missing key, so the caller must supply all three
        // extras; classes and course are dereferenced right away for the title.
        addClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classes = (Classes) getIntent().getSerializableExtra("banji");
        course = (Course) getIntent().getSerializableExtra("course");
        setTitleText(classes.getClass_name() + " " + course.getCourse_name());
        sortByNameBtn = findViewById(R.id.sort_by_name);
        sortByNameBtn.setOnClickListener(this);
        sortBySeatBtn = findViewById(R.id.sort_by_seat);
        sortBySeatBtn.setOnClickListener(this);
        sortByScoreBtn = findViewById(R.id.sort_by_score);
        sortByScoreBtn.setOnClickListener(this);
        totalCountView = findViewById(R.id.total_count);
        unenteredCountView = findViewById(R.id.unentered_count);
        btnPublish = findViewById(R.id.tv_publish);
        btnPublish.setOnClickListener(this);
        inputPanel = findViewById(R.id.input_panel_score);
        // bindViews looks up the keypad views by id, so it must run after setContentView.
        bindViews();
        listView = findViewById(R.id.lv_score_input);
        // The adapter receives the still-empty students list and the handler; loadAbilityScores
        // fills the list later, and case 4 refreshes the adapter.
        adapter = new ScoreInputAdapter(this, students, handler);
        listView.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this, "数据加载中..");
        // The dialog is shown before the request and dismissed in case 4, which every outcome of
        // loadAbilityScores sends.
        loadingDialog.show();
        loadAbilityScores();
    }
}
