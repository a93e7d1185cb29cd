/*
 * Shows each member's SMS status for one meeting, as fetched from the server, and lets the user
 * sort the rows by name or status or reload them. onCreate reads the meeting from the intent
 * extras, turns it into params, shows a loading dialog and calls loadSmsStatus. loadSmsStatus
 * posts a signed request and appends one MeetingMSGActBean per returned row to members. The
 * network callback does not touch views; it sends a message to mHandler, where what 2 hands
 * members to the adapter and what 1 shows a toast, and both dismiss the dialog. Sorting reorders
 * members in place, and refresh empties the list before loading again.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeetingManagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;

import model.MeetingInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.MeetingMSGActBean;

import app.adapter.MeetingSmsAdapter;

public class MeetingMSGAct extends BaseActivity implements View.OnClickListener{

    /**
     * Shared row list: loadSmsStatus appends to it, the sort clicks reorder it in place, the
     * adapter is built from it and refresh clears it.
     */
    List<MeetingMSGActBean> members = new ArrayList<>();

    /**
     * Built once from the meeting passed in the intent; it supplies meeting_list_id for the
     * request and is also handed to the adapter.
     */
    HashMap<String, String> params;
    MeetingSmsAdapter adapter;

    ListView listView;
    LinearLayout nameSortLayout,statusSortLayout;
    private ImageView statusSortIcon;
    private ImageView nameSortIcon;
    LoadingDialog loadingDialog;
    TextView refresh_text;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries an error text in obj to show as a toast; what 2 means members has
            // been filled and only the view needs updating.
            switch (msg.what){
                case 1:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String s = (String) msg.obj;
                    Toast.makeText(MeetingMSGAct.this, s, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // The adapter is handed the list even with no rows, so old rows are cleared.
                    adapter.setMeetings(members);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }

        }
    };
    /**
     * 1 means the next click sorts ascending; 2 means the next click sorts descending.
     */
    int nameSortOrder = 1;
    int statusSortOrder = 1;

    /**
     * Loads one meeting's SMS status rows by posting a signed command and appending the results to
     * members, so callers clear members first if they want to replace the rows.
     */
    private void loadSmsStatus() {
        JSONObject jo = ApiRequests.buildCmdRequest("get_meeting_sms_status");
        JSONObject jo1 = ApiRequests.buildJsonPairs("meeting_list_id", params.get("meeting_list_id"));
        // The request body and its signature are both built from the command joined with the
        // meeting_list_id condition, and the current time is sent with them.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(jo, jo1));
        String s = ApiRequests.addCondition(jo, jo1).toString();
        String date = ApiRequests.currentDateTime();

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(s, date, sign);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();

                try {
                    JSONObject o = new JSONObject(body);
                    // A code other than "0" is treated as a server-side error, and its msg text is
                    // shown to the user.
                    if (o.getString("code").equals("0")) {
                        JSONArray data = o.getJSONArray("data");
                        // Each entry must have real_name, account_id and status; a missing key
                        // throws, which skips the rest of the rows and reports the exception
                        // message instead.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            String real_name = obj.getString("real_name");
                            String account_id = obj.getString("account_id");
                            String status = obj.getString("status");
                            MeetingMSGActBean bean = new MeetingMSGActBean();
                            bean.setAccount_id(account_id);
                            bean.setReal_name(real_name);
                            bean.setStatus(status);
                            members.add(bean);
                        }

                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = o.getString("msg");
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_msg);
        //获取传递过来的参数
        Bundle extras = getIntent().getExtras();
        // The caller must put a MeetingInfo under the key "meeting"; without it, the toParamMap
        // call below has nothing to work on.
        MeetingInfo meeting_info_t = (MeetingInfo) extras.get("meeting");
        // params must be set before loadSmsStatus, which reads meeting_list_id from it.
        if(params == null){
            params = meeting_info_t.toParamMap();
        }
        setTitleText("结果查询");
        listView = findViewById(R.id.list_view);
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // The adapter is created after the request starts. mHandler is bound to this thread, so
        // its what 2 message is not handled until onCreate returns, and by then adapter exists.
        loadSmsStatus();
        adapter = new MeetingSmsAdapter(this,members,params);
        listView.setAdapter(adapter);

        nameSortIcon = findViewById(R.id.name_sort_img);
        statusSortIcon = findViewById(R.id.status_sort_img);
        nameSortLayout = findViewById(R.id.name_sort_linear);
        nameSortLayout.setOnClickListener(this);
        statusSortLayout = findViewById(R.id.status_sort_linear);
        statusSortLayout.setOnClickListener(this);
        refresh_text = findViewById(R.id.refresh_text);
        refresh_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each header click toggles its own flag and icon. Name and status sorting keep separate
        // flags, so each can be in a different direction.
        int resId  = v.getId();
        switch (resId){
            case R.id.name_sort_linear:
                // Compares real_name as plain strings with String.compareTo, so the order is by
                // character code and not by any locale rules.
                Comparator<MeetingMSGActBean> comparator1 = new Comparator<MeetingMSGActBean>() {
                    @Override
                    public int compare(MeetingMSGActBean o1, MeetingMSGActBean o2) {
                        String a = o1.getReal_name();
                        String b = o2.getReal_name();
                        return a.compareTo(b);
                    }
                };
                // First click sorts by name ascending; the next sorts by name descending.
                if(nameSortOrder==1){
                    nameSortIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.order_down));
                    nameSortOrder = 2;
                    Collections.sort(members, comparator1);
                }else{
                    nameSortIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.order_up));
                    nameSortOrder = 1;
                    Collections.sort(members, Collections.reverseOrder(comparator1));
                }
                // With an empty list there is nothing to redraw, so the adapter is not notified.
                if(members.size()>0){
                    adapter.notifyDataSetChanged();
                }

                break;
            case R.id.status_sort_linear:
                // Status values are compared as strings too: "10" sorts before "9".
                Comparator<MeetingMSGActBean> comparator2 = new Comparator<MeetingMSGActBean>() {
                    @Override
                    public int compare(MeetingMSGActBean o1, MeetingMSGActBean o2) {
                        String a = o1.getStatus();
                        String b = o2.getStatus();
                        return a.compareTo(b);
                    }
                };
                // Same toggle as for names: flag 1 sorts status ascending and sets the flag to 2,
                // and flag 2 sorts descending and sets it back to 1.
                if (statusSortOrder == 1){
                    statusSortIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.order_down));
                    statusSortOrder = 2;
                    Collections.sort(members, comparator2);
                }else{
                    statusSortIcon.setBackgroundDrawable(getResources().getDrawable(R.mipmap.order_up));
                    statusSortOrder = 1;
                    Collections.sort(members, Collections.reverseOrder(comparator2));
                }
                if (members.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.refresh_text:
                // A fresh dialog replaces loadingDialog so the handler dismisses the one now
                // showing.
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                // The list must be emptied first, because loadSmsStatus appends and would
                // otherwise repeat every row.
                members.clear();
                loadSmsStatus();
                break;
        }
    }
}
