/*
 * Shows one student's exam record, taken from the "stu" intent extra, and lets the teacher edit
 * and submit a comment on it. onCreate fills every view from that record before any click, and
 * submitComment later reads the record's ids and the edit box. It posts the comment as a
 * "teacher_Leaving_comment" request with ScalarApiClient, and on code "0" it returns the text to
 * the caller and finishes. Leaving through exitActivity or the back key returns the current text
 * the same way, whether or not it was submitted.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ScalarApiClient;

import app.util.ApiRequests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.StudentExp;

//成绩登记、查询---留言
public class LeaveMsgAct extends BaseActivity {
    //留言内容
    EditText scoreComment;

    //班级名
    TextView class_name;
    //姓名
    TextView student_name;
    //课程名
    TextView course_name;
    //分数
    TextView score;

    //提交留言
    TextView submitButton;

    //传递过来的对象
    StudentExp studentScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_act);
        setTitleText("留言");

        // The "stu" extra must be present: getSerializableExtra gives null when it is missing, and
        // the setText calls below would then throw NullPointerException.
        studentScore = (StudentExp) getIntent().getSerializableExtra("stu");

        scoreComment = (EditText) findViewById(R.id.msg_con);//留言内容
        // Prefills any comment already stored on the record, so an edit starts from the saved
        // text.
        scoreComment.setText(studentScore.getComment());

        class_name = (TextView) findViewById(R.id.class_name2);//班级名
        class_name.setText(studentScore.getClass_name());

        student_name = (TextView) findViewById(R.id.student_name3);//姓名
        student_name.setText(studentScore.getStudent_name());

        course_name = (TextView) findViewById(R.id.course_name);//课程名
        course_name.setText(studentScore.getCourse_name());

        score = (TextView) findViewById(R.id.score);//分数
        score.setText(studentScore.getScore());

        submitButton = (TextView) findViewById(R.id.submit);//提交留言
        submitButton.setOnClickListener(view -> submitComment(view));

    }

    //提交留言
    private void submitComment(View view) {
        JSONObject json = ApiRequests.buildCmdRequest("teacher_Leaving_comment");
        // The comment is read from the edit box at click time, and the user id comes from the
        // logged-in user held by application.
        JSONObject jsonObject = ApiRequests.buildJsonPairs("stu_exam_id", studentScore.getStu_exam_id(),
                "grade_student_id", studentScore.getGrade_student_id(),
                "course_id", studentScore.getCourse_id(),
                "comment", scoreComment.getText().toString(),
                "oper_user_id", application.getUserInfo().getUserId());

        // keyValue is built from the same command and condition objects that are posted as the
        // body on the next call, so both carry the same content.
        String keyValue = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, jsonObject));

        ScalarApiClient
                .getInstance()
                .getApi()
                .postSigned(ApiRequests.addCondition(json, jsonObject).toString(), ApiRequests.currentDateTime(), keyValue)
                
                .enqueue(new Callback<String>() {
                    // Retrofit delivers enqueue callbacks on the Android main thread, so the Toast
                    // and finish calls here can touch the UI directly.
                    @SuppressLint({"WrongConstant", "ShowToast"})
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseBody = response.body();
                            // A null body, such as from an error status, makes this constructor
                            // throw; the catch below then shows the exception message as a Toast.
                            JSONObject json = new JSONObject(responseBody);
                            //0代表正常访问
                            if (json.getString("code").equals("0")) {
                                //传值并返回到成绩发布界面
                                Intent intent = new Intent(LeaveMsgAct.this, ReleaseAct.class);
                                intent.putExtra("comment", scoreComment.getText().toString());
                                // RESULT_CANCELED is set even after a successful save, so the
                                // caller must read "comment" without checking for RESULT_OK.
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            } else {
                                // Any code other than "0" shows the server's msg and keeps the
                                // screen open so the teacher can retry.
                                String msg = json.getString("msg");
                                Toast.makeText(LeaveMsgAct.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LeaveMsgAct.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @SuppressLint({"WrongConstant", "ShowToast"})
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a network failure the screen stays open with the typed text kept.
                        t.printStackTrace();
                        Toast.makeText(LeaveMsgAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Returns the unsubmitted text in the same way as the success path, so the caller sees the
     * edit even when nothing was saved.
     */
    @Override
    public void exitActivity() {
        super.exitActivity();
        //传值并返回到成绩发布界面
        Intent intent = new Intent(LeaveMsgAct.this, ReleaseAct.class);
        intent.putExtra("comment", scoreComment.getText().toString());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Any BACK key-down sets the result and finishes, and the event still goes on to super
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听手机	/模拟器返回键，并做出对应动作
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //传值并返回到成绩发布界面
            Intent intent = new Intent(LeaveMsgAct.this, ReleaseAct.class);
            intent.putExtra("comment", scoreComment.getText().toString());
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
