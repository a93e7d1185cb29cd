/*
 * Lists the SMS recipients of one message with name, content and delivery status. Entries whose
 * status is "已提交" also get a resend button. Tapping resend opens a confirm dialog showing how many
 * times that content was sent; the count is kept per content id in PrefsHelper. Confirming bumps
 * the count, shows a loading dialog and calls resendSms. resendSms posts a signed
 * "interactive_resend_sms" request and reports to the caller's handler with what 3 on success or 1
 * on failure. Tapping the open view starts MsgAct with the full text.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.PrefsHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Sms;

//短信列表
public class SmsResendAdapter extends BaseListAdapter {
    Context context;
    List<Sms> list;
    Handler handler;
    private MyApplication app;
    private String message_id;
    /**
     * Created once in the constructor and shared by every row. It is shown from the resend
     * confirmation and dismissed in both request callbacks.
     */
    private LoadingDialog loadingDialog;


    public SmsResendAdapter(Context context, List<Sms> list,
                            String message_id,
                            String cmd, Handler handler) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.message_id = message_id;
        loadingDialog = new LoadingDialog(context,"数据加载中...");
        this.app = (MyApplication) context.getApplicationContext();
    }
    class SmsHolder {
        TextView nameView; //姓名
        TextView contentView; //内容
        TextView statusView; //状态
        TextView resendView; //重发
        TextView detailView; //查看内容
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmsHolder holder;
        if (null == convertView) {
            holder = new SmsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sms, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            holder.contentView = (TextView) convertView.findViewById(R.id.sms_content);
            holder.statusView = (TextView) convertView.findViewById(R.id.textViewStatus);
            holder.resendView = (TextView) convertView.findViewById(R.id.textViewResend);
            holder.detailView = (TextView) convertView.findViewById(R.id.open);
            convertView.setTag(holder);
        } else {
            holder = (SmsHolder) convertView.getTag();
        }
        // The raw status is shown first. The switch below replaces it for the two known values and
        // leaves it in place for any other.
        holder.statusView.setText(list.get(position).getStatus());
        holder.nameView.setText(list.get(position).getReal_name());

        switch (list.get(position).getStatus()) {
            // Delivered: the status is shown as "成功" (success) and no resend is offered.
            case "发送成功":
                holder.statusView.setText("成功");
                holder.resendView.setVisibility(View.GONE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.green));
                break;
            // "已提交" (submitted) is shown as "失败" (failure), and this is the only case that offers
            // resend.
            case "已提交":
                holder.statusView.setText("失败");
                holder.resendView.setVisibility(View.VISIBLE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.orange));
                break;
            // Resend is hidden explicitly because a recycled row may have had it visible.
            default:
                holder.resendView.setVisibility(View.GONE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.black));
                break;
        }


        // The listeners are replaced on each bind so that they capture the row's current position.
        holder.detailView.setOnClickListener(v -> {
            Intent intent = new Intent(context, MsgAct.class);
            intent.putExtra("sms", list.get(position).getContent());
            intent.putExtra("type", "1");
            context.startActivity(intent);
        });
        holder.contentView.setText(list.get(position).getContent());
        holder.resendView.setOnClickListener(view -> {
            // Stored per content id as a string, and a content never resent reads as "1". For
            // example, the first tap shows "已发送1次" and confirming stores "2".
            String send_count = (String) PrefsHelper.get(list.get(position).getContent_id(), "1");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(list.get(position).getReal_name() + "已发送" + send_count + "次，请核实号码或通过其他渠道告知");
            builder.setTitle("提示");
            builder.setPositiveButton("继续重发", (dialog, which) -> {
                dialog.dismiss();
                loadingDialog.show();
                // The count is saved before the request goes out, so it rises whether or not the
                // server accepts the resend. Integer.parseInt throws if the stored value is not a
                // number.
                int count = Integer.parseInt(send_count) + 1;
                PrefsHelper.put(list.get(position).getContent_id(), count + "");
                resendSms(message_id, list.get(position));
            });

            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());

            builder.create().show();
        });
        return convertView;
    }

    /**
     * Sends message_id, the sender's token, mobile and name, and the recipient's account, mobile,
     * content id, name, content and title. On code "0" the handler gets what 3 with the server's
     * msg. Otherwise it gets what 1 with the server msg, the exception message or the network
     * error text.
     */
    public void resendSms(String message_id, Sms sms) {
        JSONObject req = ApiRequests.buildCmdRequest("interactive_resend_sms");
        JSONObject p = ApiRequests.buildJsonPairs("message_id", message_id,
                "send_account_id", MyApplication.getToken(),
                "send_mobile_number", app.getUserOrRedirect().getMobile_number(),
                "send_name", app.getUserOrRedirect().getName(),
                "recv_account_id", sms.getAccount_id(),
                "recv_mobile_number", sms.getMobile_number(),
                "content_id", sms.getContent_id(),
                "recv_name", sms.getReal_name(),
                "content", sms.getContent(),
                "content_title", sms.getContent_title()
                );
        // The signature is computed from the combined request. The body that is sent is built by
        // calling the same addCondition again.
        String sig = ApiRequests.buildSignedBody(ApiRequests.addCondition(req, p));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(req, p).toString(), ApiRequests.currentDateTime(), sig).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Each callback dismisses the loading dialog first, so it closes on every outcome.
                loadingDialog.dismiss();
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingDialog.dismiss();
                try {
                    String data = response.body();

                    // A missing or non-JSON body, or a reply without "code" or "msg", throws here.
                    // The catch below then reports it to the handler as what 1.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("code").equals("0")) {
                        String message = jsonObject.getString("msg");
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Message message = new Message();
                        message.what = 1;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
