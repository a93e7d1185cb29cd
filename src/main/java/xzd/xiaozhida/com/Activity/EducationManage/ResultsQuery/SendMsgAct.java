/*
 * Composes and sends exam-score SMS messages to parents, either for every row of a class score
 * list or for a single student, depending on the type extra. onCreate reads the intent extras and
 * fills an editor with a preview that starts with the 8-character "内容:     " prefix, which a text
 * watcher puts back if it is removed. The send button asks for confirmation, then starts a
 * SendThread that builds each message, cuts it into 110-character pieces and passes each piece to
 * sendSmsMessage, which posts a signed send_class_sms request. Failures come back as what-2
 * messages on messageHandler and are shown as toasts on the main thread.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery.NewScoreResultAt.ScoreRow;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomTextView;
import xzd.xiaozhida.com.bean.SchoolSemester;

public class SendMsgAct extends BaseActivity implements View.OnClickListener {

    TextView backButton, titleText, sendButton;

    CustomTextView contentView;

    EditText contentEdit;

    TextView hintText, warningText;

    /**
     * Holds the preview text built once in onCreate; later edits exist only in contentEdit.
     */
    StringBuffer contentBuffer = new StringBuffer();

    /**
     * In class mode each entry is one student's row; in student mode index 1 holds the student's
     * total and ranks, and entries from index 2 onward hold one subject each.
     */
    List<ScoreRow> scoreList;

    String className, stuName, stuExamId, subjectText, studentName, type;

    /**
     * Row whose score1 to score10 values serve as the labels placed before each student's subject
     * scores in class mode.
     */
    ScoreRow scoreItem;

    SchoolSemester semester;

    /**
     * types[0], types[1] and types[2] equal to "1" switch on total score, class rank and grade
     * rank; the length of fields sets how many subject scores go into each class-mode message.
     */
    String[] types, fields;

    /**
     * Confirm handler for the class prompt: shows a new spinner, then does all the sending on a
     * SendThread so message building stays off the main thread.
     */
    private void sendClassScores(DialogInterface dialog, int which) {

        dialog.dismiss();

        progressDialog = new ProgressDialog(SendMsgAct.this);

        progressDialog.setTitle("正在发送");

        progressDialog.setMessage("请稍候...");

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        new SendThread().start();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();

    }

    /**
     * Same steps as sendClassScores; SendThread itself picks student mode by checking type.
     */
    private void sendStudentScores(DialogInterface dialog, int which) {

        dialog.dismiss();

        progressDialog = new ProgressDialog(SendMsgAct.this);

        progressDialog.setTitle("正在发送");

        progressDialog.setMessage("请稍候...");

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        new SendThread().start();

    }

    private static void cancelDialog(DialogInterface dialog, int which) {

        dialog.dismiss();// 关闭alertDialog

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.left_txt_cancel:
                finish();
                break;

            case R.id.left_txt:
                finish();
                break;

            case R.id.right_btn:// 发送

                // In class mode an empty list makes the button do nothing; student mode always
                // asks for confirmation.
                if (type.equals("班级成绩")) {

                    if (scoreList.size() == 0) {

                        break;

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage("确认短信通知全班的家长吗？");

                    builder.setTitle("提示");

                    builder.setPositiveButton("确认", this::sendClassScores);

                    builder.setNegativeButton("取消", SendMsgAct::dismissDialog);

                    builder.create().show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage("确认短信通知" + studentName + "的家长吗？");

                    builder.setTitle("提示");

                    builder.setPositiveButton("确认", this::sendStudentScores);

                    builder.setNegativeButton("取消", SendMsgAct::cancelDialog);

                    builder.create().show();

                }

                break;
        }

    }

    /**
     * Runs on the main looper so that toasts and spinner calls coming from worker and network
     * threads happen on the UI thread. what 1 expects an Exception in obj, what 2 a String, and
     * 200 cancels the spinner; sendSmsMessage only posts what 2.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:// 携带异常
                    Toast.makeText(SendMsgAct.this,
                            "发生错误!" + ((Exception) msg.obj).getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 2:// 携带提示文字
                    Toast.makeText(SendMsgAct.this, (String) msg.obj + "",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 200:
                    progressDialog.cancel();
                    break;
            }

        }

    };

    private ProgressDialog progressDialog;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sendclassscore_at);

        semester = (SchoolSemester) getIntent().getSerializableExtra(
                "schoolSemester");

        studentName = getIntent().getStringExtra("student_name");

        // type and types must be present, since both branches below dereference them.
        type = getIntent().getStringExtra("type");

        className = getIntent().getStringExtra("class_name");

        stuExamId = getIntent().getStringExtra("stu_exam_id");

        stuName = getIntent().getStringExtra("stu_name");

        subjectText = getIntent().getStringExtra("kemu_text");

        types = getIntent().getStringArrayExtra("types");

        fields = getIntent().getStringArrayExtra("fields");

        scoreItem = (ScoreRow) getIntent().getSerializableExtra("content_text");

        scoreList = (List<ScoreRow>) getIntent().getSerializableExtra(
                "contentList");

        backButton = findViewById(R.id.left_txt);

        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.main_title);

        titleText.setText("发送通知");

        sendButton = findViewById(R.id.right_btn);

        sendButton.setOnClickListener(this);

        contentView = findViewById(R.id.schedule_content);

        contentEdit = findViewById(R.id.content_edt);

        hintText = findViewById(R.id.hint_text);

        warningText = findViewById(R.id.warmingText);

        // Class mode previews a template: "xxx同学" and "*" mark where each student's name and
        // scores go. The editor is made unfocusable because SendThread rebuilds every class
        // message from scoreList and ignores the editor.
        if (type.equals("班级成绩")) {

            contentView.setText("");

            contentView.appendDrawable(R.drawable.share_grade);

            contentView.append("班级:" + className + "  发送对象:" + scoreList.size()
                    + "人");

            contentBuffer.append("内容:     ")
                    .append(application.getSchool()
                            .getSchool_name()).append("-xxx同学,")
                    .append(stuName);

            if (types[0].equals("1")) {
                contentBuffer.append("总分*,");
            }
            if (types[1].equals("1")) {
                contentBuffer.append("班级排名*,");
            }
            if (types[2].equals("1")) {
                contentBuffer.append("年段排名*,");
            }
            // Each comma in the subject list gets a "*" before it, so "A,B," previews as "A*,B*,".
            contentBuffer.append(subjectText.replace(",", "*,"));

            // Drops the last character, the trailing comma whenever the buffer ends with one, and
            // ends the text with "。".
            contentEdit.setText(contentBuffer.toString().substring(0,
                    contentBuffer.toString().length() - 1)
                    + "。");

            hintText.setVisibility(View.GONE);

            contentEdit.setFocusable(false);

        } else {
            contentBuffer.append("内容:     ")
                    .append(application.getSchool()
                            .getSchool_name()).append("-")
                    .append(studentName).append("同学,")
                    .append(getIntent().getStringExtra("stu_name"));

            // The student's total and ranks are read from scoreList index 1 only.
            if (types[0].equals("1")) {
                contentBuffer.append("总分").append(scoreList.get(1).getTotalScore())
                        .append(",");
            }
            if (types[1].equals("1")) {
                contentBuffer.append("班级排名")
                        .append(scoreList.get(1).getClassRank())
                        .append(",");
            }
            if (types[2].equals("1")) {
                // ".00" is stripped from the grade rank, so "15.00%" shows as "15%"; a rank that
                // then reads "0%" is left out.
                if (!scoreList.get(1).getGradeRank().replace(".00", "")
                        .equals("0%")) {
                    contentBuffer.append("年段排名")
                            .append(scoreList.get(1).getGradeRank()
                                    .replace(".00", "")).append(",");
                }
            }

            // Each later row adds its name followed by its total score as one subject entry.
            for (int i = 2; i < scoreList.size(); i++) {
                contentBuffer.append(scoreList.get(i).getName())
                        .append(scoreList.get(i).getTotalScore()).append(",");
            }

            contentEdit.setText(contentBuffer.toString().substring(0,
                    contentBuffer.toString().length() - 1)
                    + "。");

            hintText.setVisibility(View.GONE);
        }

        // Counts the text less 7 characters; for example a 230-character text gives 223, which is
        // 2 full pieces of 110 plus 3 more, so the warning says 3 messages.
        if (contentEdit.getText().toString().length() - 7 > 110) {

            int left = (contentEdit.getText().toString().length() - 7) % 110;

            int div = (contentEdit.getText().toString().length() - 7) / 110;

            if (left != 0) {

                div++;

            }

            warningText.setText("您当前的字数已超过110个字，系统将分" + div
                    + "条发送本次考试信息。");

            warningText.setVisibility(View.VISIBLE);

        } else {

            warningText.setVisibility(View.GONE);
        }

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text shorter than the 8-character prefix means part of the prefix was deleted,
                // so the editor is reset to the bare prefix with the cursor at its end. Each
                // setText here runs this watcher again, and the nested run finds the prefix in
                // place and changes nothing, which ends the recursion.
                if (contentEdit.getText().toString().length() < 8) {

                    contentEdit.setText("内容:     ");

                    contentEdit.setSelection(contentEdit.getText().toString().length());

                }

                // The hint shows only while nothing follows the prefix.
                if (contentEdit.getText().toString().equals("内容:     ")) {

                    hintText.setVisibility(View.VISIBLE);

                } else {

                    hintText.setVisibility(View.GONE);
                }

                // If typing before or inside the prefix changed its first 8 characters, a fresh
                // prefix is put in front of the whole text, and the altered characters stay after
                // it.
                if (!contentEdit.getText().toString().substring(0, 8)
                        .equals("内容:     ")) {

                    contentEdit.setText("内容:     " + contentEdit.getText().toString());

                }

                if (contentEdit.getText().toString().length() - 7 > 110) {

                    int left = (contentEdit.getText().toString().length() - 7) % 110;

                    int div = (contentEdit.getText().toString().length() - 7) / 110;

                    if (left != 0) {

                        div++;
                    }

                    warningText.setText("您当前的字数已超过110个字，系统将分" + div
                            + "条发送本次考试信息。");

                    warningText.setVisibility(View.VISIBLE);

                } else {

                    warningText.setVisibility(View.GONE);
                }

            }

        });

    }

    /**
     * Sends one piece for one student. School year and term come from the semester extra when one
     * was passed, otherwise from the current user, and class_id is read straight from the intent.
     * The request is queued and the method returns before any reply; an exception while building
     * it is swallowed with no message.
     */
    public void sendSmsMessage(String studentId, String smsContent) {

        try {

            final JSONObject entity = new JSONObject();

            entity.put("student_id", studentId);//学生ID

            entity.put("teacher_id", application.getUserOrRedirect().getTeacher_id());//教师ID

            entity.put("school_year", semester == null ? application.getUserOrRedirect()
                    .getCur_school_year() : semester.getSchool_year());//学年

            entity.put("school_term", semester == null ? application.getUserOrRedirect()
                    .getCur_school_term() : semester.getSchool_term());//学期

            entity.put("sms_content", smsContent);//短信内容

            entity.put("oper_user_id", application.getUserOrRedirect().getUserId());//操作用户id

            entity.put("teacher_name", application.getUserOrRedirect().getName());//老师姓名

            entity.put("class_id", getIntent().getStringExtra("class_id"));//班级ID

            entity.put("stu_exam_id", stuExamId);//考试ID

            // The signature covers the same JSON that is rebuilt on the next line as the request
            // body.
            String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(ApiRequests.buildCmdRequest("send_class_sms"),entity));
            Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ApiRequests.buildCmdRequest("send_class_sms"),entity).toString(),ApiRequests.currentDateTime(),sign);

            call.enqueue(new Callback<String>() {
                    @Override

                    public void onFailure(Call<String> call, Throwable throwable) {

                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = throwable.getMessage();
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        try {

                            JSONObject object = new JSONObject(response.body());
                            // A code of "0" counts as success and shows nothing; any other code
                            // shows the server's msg as a toast.
                            String code = JsonUtil.optString(object, "code");
                            if (!code.equals("0")) {

                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = JsonUtil.optString(object, "msg");
                                messageHandler.sendMessage(msg);

                            }

                        } catch (Exception e) {
                            // A body that cannot be parsed leads to a toast asking the user to do
                            // the operation again.
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = "请再操作一次";
                            messageHandler.sendMessage(msg);
                            e.printStackTrace();

                        }
                    }
                });
        } catch (Exception e) {
           }

    }

    /**
     * Does all the sending off the main thread, then dismisses the spinner once every piece has
     * been queued, not when the replies arrive.
     */
    public class SendThread extends Thread {

        @Override
        public void run() {

            if (type.equals("班级成绩")) {

                // Class mode builds a separate message for each row of scoreList.
                for (int j = 0; j < scoreList.size(); j++) {

                    StringBuilder sb = new StringBuilder();// 短信内容

                    ScoreRow scoreRow = scoreList.get(j);

                    sb.append(scoreRow.getName()).append("\u036c同学,").append(stuName).append(",");

                    if (types[0].equals("1")) {
                        // When a row has no total score, its score1 is sent in its place.
                        sb.append("总分").append(scoreList.get(j).getTotalScore() == null ? scoreList.get(j).getScore1()
                                : scoreList.get(j).getTotalScore()).append(",");
                    }
                    if (types[1].equals("1")) {
                        sb.append("班级排名").append(scoreRow.getClassRank()).append(",");
                    }
                    if (types[2].equals("1")) {
                        if (!scoreRow.getGradeRank().replace(".00", "").equals("0%")) {
                            sb.append("年段排名").append(scoreRow.getGradeRank().replace(".00", "")).append(",");
                        }
                    }

                    // Subject columns start at fields index 3 and stop before the last field;
                    // index i maps to score(i-2), both for the label from scoreItem and for the
                    // row's value. For example 6 fields give i = 3 and 4, adding score1 and
                    // score2; indexes above 12 add nothing.
                    for (int i = 3; i < fields.length - 1; i++) {
                        if (i == 3) {
                            sb.append(scoreItem.getScore1()).append(scoreList.get(j).getScore1()).append(",");
                        }
                        if (i == 4) {
                            sb.append(scoreItem.getScore2()).append(scoreList.get(j).getScore2()).append(",");
                        }
                        if (i == 5) {
                            sb.append(scoreItem.getScore3()).append(scoreList.get(j).getScore3()).append(",");
                        }
                        if (i == 6) {
                            sb.append(scoreItem.getScore4()).append(scoreList.get(j).getScore4()).append(",");
                        }
                        if (i == 7) {
                            sb.append(scoreItem.getScore5()).append(scoreList.get(j).getScore5()).append(",");
                        }
                        if (i == 8) {
                            sb.append(scoreItem.getScore6()).append(scoreList.get(j).getScore6()).append(",");
                        }
                        if (i == 9) {
                            sb.append(scoreItem.getScore7()).append(scoreList.get(j).getScore7()).append(",");
                        }
                        if (i == 10) {
                            sb.append(scoreItem.getScore8()).append(scoreList.get(j).getScore8()).append(",");
                        }
                        if (i == 11) {
                            sb.append(scoreItem.getScore9()).append(scoreList.get(j).getScore9()).append(",");
                        }
                        if (i == 12) {
                            sb.append(scoreItem.getScore10()).append(scoreList.get(j).getScore10()).append(",");
                        }
                    }

                    String smsContent = new String(sb.toString().getBytes(), StandardCharsets.UTF_8);

                    // Every appended part ends with a comma, so the final character is always a
                    // comma, and it is replaced here with "。".
                    smsContent = smsContent.substring(0, smsContent.length() - 1) + "。";

                    // div is the number of 110-character pieces, rounded up: 250 characters give 2
                    // full pieces with 30 left, so 3 pieces covering 0-110, 110-220 and 220-250.
                    int left = (smsContent.length()
                    ) % 110;

                    int div = smsContent.length() / 110;

                    if (left != 0) {
                        div++;
                    }

                    // 每条短信最多110个字，超出部分分条发送
                    for (int i = 0; i < div; i++) {
                        // Full pieces take exactly 110 characters and the last piece takes
                        // whatever remains; each piece is a separate request for the same student.
                        if (smsContent.length() > (i + 1) * 110) {
                            sendSmsMessage(scoreRow.getStudentId(),
                                    smsContent.substring(i * 110, (i + 1) * 110));
                        } else {
                            sendSmsMessage(scoreRow.getStudentId(),
                                    smsContent
                                            .substring(i * 110));
                        }

                    }

                }
            } else {
                // Drops the 8-character prefix of the editor text. The text watcher keeps at
                // least those 8 characters in the editor.
                String smsContent = new String(contentEdit.getText().toString().substring(8).getBytes(), StandardCharsets.UTF_8);
                // Same 110-character splitting as class mode, applied to the text the teacher
                // edited; an empty text gives zero pieces and sends nothing.
                int left = smsContent.length() % 110;
                int div = smsContent.length() / 110;
                if (left != 0) {
                    div++;
                }

                for (int i = 0; i < div; i++) {
                    if (smsContent.length() > (i + 1) * 110) {
                        // The target student comes from the student_id extra, which is read again
                        // for each piece.
                        sendSmsMessage(
                                getIntent().getStringExtra("student_id"),
                                smsContent.substring(i * 110, (i + 1) * 110));
                    } else {
                        sendSmsMessage(
                                getIntent().getStringExtra("student_id"),
                                smsContent.substring(i * 110));
                    }
                }
            }
            progressDialog.dismiss();
        }
    }
}
