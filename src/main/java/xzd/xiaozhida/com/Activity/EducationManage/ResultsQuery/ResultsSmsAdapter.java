/*
 * Backs a list of per-student SMS send results, showing each student's name, message text and a
 * success or failure label, and lets the teacher resend a failed message. A row whose flag is 2
 * shows a resend button; pressing it opens a dialog with a resend count kept in PrefsHelper under
 * the student id, and confirming raises that count and starts a ResendThread. The thread calls
 * sendSms, which posts a signed send_class_sms request and reports the outcome to the handler
 * passed in by the owner: what 3 with the server text on success, what 2 with an error text
 * otherwise. The detail button opens MsgAct with the row's bean.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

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
import app.util.JsonUtil;
import app.util.PrefsHelper;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration.MsgAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ChengjiBean;

public class ResultsSmsAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ChengjiBean> chengjiList;

    private MyApplication myApplication;

    private Context context;

    /**
     * Sent unchanged as class_id and stu_exam_id with every resend made from this adapter.
     */
    private String classId, examId;

    /**
     * Owned by the caller; sendSms reports results only through this handler, so the caller
     * decides how what codes 2 and 3 are shown.
     */
    private Handler handler;

    /**
     * One spinner dialog shared by every row's resend; it is built once in the constructor and
     * shown again on each resend.
     */
    private ProgressDialog progressDialog;

    ResultsSmsAdapter(Context context, List<ChengjiBean> chengjiList,
                      String classId, String examId, Handler handler) {

        this.context = context;

        this.chengjiList = chengjiList;

        this.classId = classId;

        this.examId = examId;

        this.handler = handler;

        this.inflater = LayoutInflater.from(context);

        myApplication = (MyApplication) context.getApplicationContext();

        progressDialog = new ProgressDialog(context);

        progressDialog.setTitle("正在发送");

        progressDialog.setMessage("请稍候...");

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Builds the request from the current user's teacher id, school year, term, user id and name
     * plus the adapter's class and exam ids, signs it and queues it with Retrofit; the method
     * returns at once and the callback runs later. An exception while building the JSON is
     * printed, and then nothing is sent or reported to the handler.
     */
    public void sendSms(String studentId, String smsContent) {
        try {
            JSONObject entity = new JSONObject();
            entity.put("student_id", studentId);// 学生ID
            entity.put("teacher_id", myApplication.getUserOrRedirect().getTeacher_id());// 教师ID
            entity.put("school_year", myApplication.getUserOrRedirect().getCur_school_year());// 学年
            entity.put("school_term", myApplication.getUserOrRedirect().getCur_school_term());// 学期
            entity.put("sms_content", smsContent);// 短信内容
            entity.put("oper_user_id", myApplication.getUserOrRedirect().getUserId());// 操作用户id
            entity.put("teacher_name", myApplication.getUserOrRedirect().getName());// 老师姓名
            entity.put("class_id", classId);// 班级ID
            entity.put("stu_exam_id", examId);// 考试ID

            JSONObject querObj = new JSONObject();
            try {
                querObj.put("limit", "100");
                querObj.put("pageIdx", "1");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The sign is computed over the same command-plus-condition JSON that is sent as the
            // body, so the body is built the same way a second time on the next line.
            String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(ApiRequests.buildCmdRequest("send_class_sms"),entity));
            Call<String> call= ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ApiRequests.buildCmdRequest("send_class_sms"),entity).toString(),ApiRequests.currentDateTime(),sign);
            call.enqueue(new Callback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = throwable.getMessage();
                    handler.sendMessage(msg);

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response.body());
                        // Success is read from msm_code being the string "0"; any other value
                        // takes the what-2 path with the server's msg text.
                        String code = JsonUtil.optString(obj, "msm_code");

                        if (code.equals("0")) {
                            String msg = JsonUtil.optString(obj, "msg");
                            Message message = new Message();
                            message.what = 3;
                            message.obj = msg;
                            handler.sendMessage(message);
                        } else {

                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(obj, "msg");
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        // A body that cannot be parsed as JSON ends up here and is reported as
                        // what 2 with the exception's message.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 2; //json解析错误
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return chengjiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ChengjiBean, so anything needing the row data must index
        // chengjiList itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
        // when no convertView is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.result_sms_item, null);

            viewHolder = new ViewHolder();

            viewHolder.nameText = convertView
                    .findViewById(R.id.username_text);

            viewHolder.smsText = convertView.findViewById(R.id.content_text);

            viewHolder.resultText = convertView
                    .findViewById(R.id.sms_result_text);

            viewHolder.retryButton = convertView
                    .findViewById(R.id.resend_text);

            viewHolder.detailButton = convertView
                    .findViewById(R.id.detail_text);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.nameText.setText((chengjiList.get(position)
                .getStudent_name()));

        // Flag 2 marks a failed send; every other flag value is shown as success with the resend
        // button hidden.
        if (chengjiList.get(position).getFlag() == 2) {
            viewHolder.retryButton.setVisibility(View.VISIBLE);
            viewHolder.resultText.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.resultText.setText("失败");
        } else {
            viewHolder.retryButton.setVisibility(View.GONE);
            viewHolder.resultText.setTextColor(context.getResources().getColor(R.color.green));
            viewHolder.resultText.setText("成功");
        }

        // Listeners are set again on every bind so that a recycled row acts on its current
        // position, not the one it was first built for.
        viewHolder.detailButton.setOnClickListener(v -> openStudentDetail(position, v));

        viewHolder.smsText.setText((chengjiList.get(position).getSms_content()));

        viewHolder.retryButton.setOnClickListener(v -> showResendDialog(position, v));

        return convertView;
    }

    private void showResendDialog(int position, View v)

    {

        // Number of sends for this student, stored as a string keyed by student id; a student with
        // no entry counts as 1, the first send.
        String localCount = (String) PrefsHelper.get(
                chengjiList.get(position).getStudent_id(), "1");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(chengjiList.get(position).getStudent_name()
                + "同学已发送" + localCount + "次，" + "请核实家长号码或通过其他渠道告知");

        builder.setTitle("提示");

        // The count read above is captured here, so confirming stores that value plus one; for
        // example "1" becomes "2" after the first resend, and the next dialog reports 2 sends.
        builder.setPositiveButton("继续重发", (dialog, which) -> resendSms(localCount, position, dialog, which));

        builder.setNegativeButton("确认", ResultsSmsAdapter::dismissDialog);

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();// 关闭alertDialog

    }

    /**
     * Closes the prompt, shows the shared spinner and saves the new count before sending, then
     * sends from a separate thread.
     */
    private void resendSms(String localCount, int position,
                           final DialogInterface dialog, int which) {
        dialog.dismiss();
        progressDialog.show();
        // 记录该学生的已发送次数
        PrefsHelper.put(chengjiList
                        .get(position).getStudent_id(),
                (Integer.parseInt(localCount) + 1) + "");
        new ResendThread(chengjiList.get(position).getStudent_id(),
                chengjiList.get(position).getSms_content())
                .start();
    }

    private void openStudentDetail(int position, View v) {
        // Passes the whole bean as the list extra, which the putExtra overloads accept only for
        // Serializable or Parcelable values, together with type "0".
        Intent intent = new Intent(context,
                MsgAct.class);
        intent.putExtra("list", chengjiList.get(position));
        intent.putExtra("type", "0");
        context.startActivity(intent);
    }

    class ViewHolder {

        TextView nameText, smsText, resultText, retryButton, detailButton;

    }

    /**
     * Runs one resend. Because sendSms only queues the request, the spinner is dismissed as soon
     * as the call is queued, before the server replies; the result arrives later through the
     * handler.
     */
    public class ResendThread extends Thread {

        String studentId, smsContent;

        ResendThread(String studentId, String smsContent) {
            this.studentId = studentId;
            this.smsContent = smsContent;
        }

        @Override
        public void run() {
            sendSms(studentId, smsContent);
            progressDialog.dismiss();
        }
    }

}
