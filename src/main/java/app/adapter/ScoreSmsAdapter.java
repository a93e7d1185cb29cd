/*
 * Lists each student's score SMS with its send status and lets the teacher open a student's
 * message screen or resend a failed message. getView colors the status and shows the resend alert
 * only for "失败". Tapping the alert runs showResendConfirm, which reads a per-student send count
 * from PrefsHelper. If the teacher confirms, resendSms increments that count, shows the progress
 * dialog and calls sendResendSms. That method posts a signed resend_exam_sms request through
 * Retrofit and answers the activity through the Handler: what = 3 with the server message on
 * success, what = 2 on any failure.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.util.ApiRequests;
import app.util.PrefsHelper;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.MsgAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.ChengjiBean;

public class ScoreSmsAdapter extends BaseAdapter {
    private Context context;
    private List<ChengjiBean> students;
    private LayoutInflater inflater;
    /**
     * classId, examId and courseId stay fixed for the adapter's life and are sent with every
     * resend request.
     */
    private String classId;
    private String courseId;
    private String examId;
    private MyApplication app;
    //进度提示
    private ProgressDialog progressDialog;
    //activity交互
    Handler handler;

    /**
     * Argument order is classId, examId, courseId: the exam id comes before the course id.
     */
    public ScoreSmsAdapter(Context context, List<ChengjiBean> students, String classId, String examId,String courseId, Handler handler) {
        this.context = context;
        this.students = students;
        this.classId = classId;
        this.examId = examId;
        this.courseId = courseId;
        this.handler = handler;
        this.inflater = LayoutInflater.from(context);
        this.app = (MyApplication) context.getApplicationContext();
        //正在发送
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在发送");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    class ScoreSmsViewHolder {
        TextView nameText;
        TextView contentText;
        TextView statusText;
        TextView alertView;
        TextView actionView;
    }

    /**
     * Opens MsgAct for the tapped student, passing the student object under "list" and type "0".
     */
    private void openStudentMessage(int i, View view) {
        Intent intent = new Intent(context, MsgAct.class);
        intent.putExtra("list", students.get(i));
        intent.putExtra("type", "0");
        context.startActivity(intent);
    }

    /**
     * resend is the count read before this send; a stored "1" becomes "2" here, so the next
     * confirmation reports two sends. Integer.parseInt throws if the stored value is not a number.
     */
    private void resendSms(String resend, int i, DialogInterface dialog, int which) {
        dialog.dismiss();
        progressDialog.show();
        // The count is written before the request goes out, so it rises even if the network call
        // then fails.
        PrefsHelper.put(students.get(i).getStudent_id(), (Integer.parseInt(resend) + 1) + "");
        sendResendSms(students.get(i).getStudent_id(), students.get(i).getSms_content());
    }

    private static void dismissDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private void showResendConfirm(int i, View view) {
        // The count is keyed by student id and defaults to "1" when nothing is stored yet, so a
        // student's first dialog reports one send; the cast expects PrefsHelper to return a
        // String.
        String resend = (String) PrefsHelper.get(students.get(i).getStudent_id(), "1");
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(students.get(i).getStudent_name()
                + "同学已发送" + resend + "次，请核实家长号码或通过其他渠道告知");
        dialog.setTitle("提示");
        // "继续重发" triggers the resend; "确认" only closes the dialog.
        dialog.setPositiveButton("继续重发", (dialog1, which) -> resendSms(resend, i, dialog1, which));
        dialog.setNegativeButton("确认", (dialog12, i1) -> dismissDialog(dialog12, i1));
        dialog.create().show();
    }

    public void sendResendSms(String studentId, String smsContent) {
        // Teacher, term and user fields come from the logged-in user held by MyApplication, so
        // getUserInfo must be non-null when a resend starts.
        JSONObject cmd = ApiRequests.buildCmdRequest("resend_exam_sms");
        JSONObject data = ApiRequests.buildJsonPairs(
                "student_id", studentId,
                "teacher_id", app.getUserInfo().getTeacher_id(),
                "school_year", app.getUserInfo().getCur_school_year(),
                "school_term", app.getUserInfo().getCur_school_term(),
                "sms_comment", smsContent,
                "oper_user_id", app.getUserInfo().getUserId(),
                "teacher_name", app.getUserInfo().getName(),
                "class_id", classId,
                "stu_exam_id", examId,
                "course_id", courseId);
        JSONObject requestJson = ApiRequests.addCondition(cmd, data);
        // text is the signature body derived from requestJson; postSigned receives the request
        // JSON string, the current time string and that text.
        String text = ApiRequests.buildSignedBody(requestJson);
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), ApiRequests.currentDateTime(), text);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Each callback dismisses the spinner first, so it never outlives a result,
                // whether success, server error or exception.
                progressDialog.dismiss();
                t.printStackTrace();
                Message msg = new Message();
                // what = 2 carries an error text; onResponse uses the same code for server errors
                // and parse failures.
                msg.what = 2;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                String result;
                Message msg;
                try {
                    result = response.body();
                    // A null or non-JSON body makes this throw, and the catch reports it with what
                    // = 2.
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" counts as success (what = 3); any other code forwards the
                    // server's msg with what = 2.
                    if (jsonObject.getString("code").equals("0")) {
                        result = jsonObject.getString("msg");
                        msg = new Message();
                        msg.what = 3;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } else {
                        result = jsonObject.getString("msg");
                        msg = new Message();
                        msg.what = 2;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the ChengjiBean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreSmsViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.score_sms_item, null);
            viewHolder = new ScoreSmsViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_sms_student_name);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_sms_content);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_pub_status);
            viewHolder.alertView = (TextView) convertView.findViewById(R.id.tv_resend_alert);
            viewHolder.actionView = (TextView) convertView.findViewById(R.id.tv_action);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ScoreSmsViewHolder) convertView.getTag();
        }
        viewHolder.statusText.setText(students.get(position).getStatus());
        viewHolder.nameText.setText(students.get(position).getStudent_name());
        // getStatus must be non-null, since switching on a null String throws
        // NullPointerException.
        switch (students.get(position).getStatus()) {
            case "成功":
                viewHolder.alertView.setVisibility(View.GONE);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.color5));
                break;
            case "失败":
                // Only "失败" shows the resend alert; "成功" and every other status hide it, each with
                // its own text color.
                viewHolder.alertView.setVisibility(View.VISIBLE);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_alert));
                break;
            default:
                viewHolder.alertView.setVisibility(View.GONE);
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_color_999999));
                break;
        }
        // Both listeners are reset on every bind, so a recycled row acts on its current position
        // rather than the one it was created for.
        viewHolder.actionView.setOnClickListener(i -> openStudentMessage(position, i));
        viewHolder.contentText.setText(students.get(position).getSms_content());
        viewHolder.alertView.setOnClickListener(i -> showResendConfirm(position, i));
        return convertView;
    }
}
