/*
 * Lists SMS delivery statuses for one meeting; each row shows the recipient's name and status,
 * plus a resend action for failed sends. params must hold "meeting_list_id", which both server
 * calls use. A resend tap posts a signed "resend_meeting_sms" request for that recipient, with the
 * current user as operator. When a response arrives, loadSmsStatuses clears the list and refetches
 * "get_meeting_sms_status", rebuilding one bean per returned entry. The list given to the
 * constructor or setMeetings is cleared and refilled in place, so the caller's list object changes
 * too.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.MeetingMSGActBean;
import app.http.ScalarApiClient;

public class MeetingSmsAdapter extends BaseAdapter {

    private List<MeetingMSGActBean> meetings;
    Context context;
    /**
     * Read for "meeting_list_id" on every resend and every reload.
     */
    private HashMap<String, String> params;
    /**
     * Supplies the operator's user id through getUserOrRedirect when a resend is sent.
     */
    MyApplication app;

    public MeetingSmsAdapter(Context context, List<MeetingMSGActBean> meetings, HashMap<String, String> params) {
        this.context = context;
        this.meetings = meetings;
        this.params = params;
        app = (MyApplication) context.getApplicationContext();
    }

    /**
     * 重新发送接口
     */
    private void resendSms(String account_id) {
        JSONObject request = ApiRequests.buildCmdRequest("resend_meeting_sms");
        JSONObject conditions = ApiRequests.buildJsonPairs("meeting_list_id", params.get("meeting_list_id"), "recv_account_id", account_id, "operator", app.getUserOrRedirect().getUserId());
        String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, conditions));
        Call<String> call_send = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request, conditions).toString(),
                ApiRequests.currentDateTime(), token);
        // Any response, whatever its body, triggers a full status reload; a failed resend call
        // leaves the list as it is.
        call_send.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                loadSmsStatuses();
            }
        });
    }

    /**
     * 根据条件名字获取
     */
    private void loadSmsStatuses() {
        // Cleared before the request is sent, so the list stays empty until the reply arrives. On
        // a network failure the adapter is notified and shows the emptied list.
        meetings.clear();

        final JSONObject request = ApiRequests.buildCmdRequest("get_meeting_sms_status");
        final JSONObject conditions = ApiRequests.buildJsonPairs("meeting_list_id", params.get("meeting_list_id"));
        String token = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, conditions));
        Call<String> call_list = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(request, conditions).toString(),
                ApiRequests.currentDateTime(), token);
        call_list.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                notifyDataSetChanged();
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {

                try {
                    String responseStr = response.body();
                    JSONObject obj = new JSONObject(responseStr);
                    String code = obj.getString("code");
                    // Code "0" means success: each entry of "data" becomes a bean with real_name,
                    // account_id and status. Any other code shows the server's msg, and the list
                    // stays empty.
                    if (code.equals("0")) {
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // obj is reused for each entry, so after the loop it no longer refers
                            // to the response root.
                            obj = array.getJSONObject(i);
                            String realName = obj.getString("real_name");
                            String acount = obj.getString("account_id");
                            String status = obj.getString("status");
                            MeetingMSGActBean meeting = new MeetingMSGActBean();
                            meeting.setAccount_id(acount);
                            meeting.setReal_name(realName);
                            meeting.setStatus(status);
                            meetings.add(meeting);
                        }
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, obj.getString("msg"),
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // getString throws when a field is missing. Beans added before the failing
                    // entry stay in the list and are shown after the notify below.
                    e.printStackTrace();
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Replaces the reference, so later reloads clear and refill this new list instead of the old
     * one.
     */
    public void setMeetings(List<MeetingMSGActBean> meetings) {
        this.meetings = meetings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int i) {
        return meetings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MeetingSmsViewHolder holder = null;
        if (view == null) {
            holder = new MeetingSmsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.simple_text_item_7, null);
            holder.nameView = view.findViewById(R.id.simple_text_item_7_name);
            holder.statusView = view.findViewById(R.id.simple_text_item_7_status);
            holder.actionView = view.findViewById(R.id.simple_text_item_7_action_status);
            view.setTag(holder);
        } else {
            holder = (MeetingSmsViewHolder) view.getTag();
        }

        // 短信状态
        holder.statusView.setText(meetings.get(i).getStatus());
        // An empty name hides the view with INVISIBLE, which keeps its space so the status column
        // stays aligned across rows.
        if (TextUtils.isEmpty(meetings.get(i).getReal_name())) {
            holder.nameView.setVisibility(View.INVISIBLE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(meetings.get(i).getReal_name());
        }
        // These three exact status strings set their own action visibility and status colour; any
        // other status hides the action. The resend action is shown only for the failed-send status.
        if ("发送失败".equals(meetings.get(i).getStatus())) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.red));
        } else if ("发送成功".equals(meetings.get(i).getStatus())) {
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.darkgray));
        } else if ("等待回执".equals(meetings.get(i).getStatus())) {
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.bordercolor));
        } else {
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.darkgray));
        }

        // 重新发送
        holder.actionView.setOnClickListener(v -> {
            // The listener is set again on every bind because the row view is recycled. The lambda
            // captures this row's index i, so a tap always acts on the recipient currently shown.
            // The status reload runs once the resend response arrives.
            resendSms(meetings.get(i).getAccount_id());
            // Runs as soon as the resend is enqueued, before any reply, and redraws the list with
            // the data it holds at that moment.
            notifyDataSetChanged();
        });

        return view;
    }

    /**
     * Holds the name, status and resend views, found once per inflated row and kept in the view's
     * tag.
     */
    class MeetingSmsViewHolder {
        TextView nameView;
        TextView statusView;
        TextView actionView;
    }
}
