/*
 * Sends each selected teacher a summary of their attendance counts for a date range, over the app
 * channel and optionally SMS and WeChat. onCreate merges incoming rows that share a user_id by
 * adding their six counters, then removes repeats, sorts by name, and marks every teacher as
 * selected. The Select button hands allList to SelectPersonnelAct, and its result replaces allList
 * and rebuilds selectedList. The Send button queues one push per selected teacher on a four-thread
 * pool. Each request reports success or failure to resultHandler. The handler counts results in
 * sentCount and, once that equals selectedList.size(), dismisses the loading dialog and lists any
 * teachers whose push failed.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.TimedPopup;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.AttendanceDetails;

import app.adapter.AttendancePersonnelAdapter;

/**
 * 推送老师考勤汇总信息
 */
public class BeingPushedAct extends BaseFontAct implements View.OnClickListener {

    /**
     * Grid showing the recipients. Its adapter is backed by selectedList, so changes to that list
     * need notifyDataSetChanged.
     */
    MyGridView gridView;
    AttendancePersonnelAdapter adapter;
    /**
     * Current recipients. Send uses this list to build messages, and resultHandler uses its size
     * to detect the end of a batch.
     */
    List<AttendanceDetails> selectedList=new ArrayList<>();
    /**
     * Every candidate teacher with its select flag. It is passed to SelectPersonnelAct and
     * replaced by that screen's result.
     */
    List<AttendanceDetails> allList=new ArrayList<>();
    TextView btnSelect,btnSend;
    String startDate="",endDate="";
    /**
     * Counts finished requests in the current batch, both successes and failures. Send resets it
     * to zero.
     */
    int sentCount=0;
    /**
     * Rows whose push failed in the current batch, in the order their failures arrived.
     */
    List<AttendanceDetails> failedList=new ArrayList<>();
    LoadingDialog progressDialog;
    /**
     * Read inside pushMessage, so each request uses the checkbox state at the moment it is built.
     */
    CheckBox smsCheck,wechatCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_lfh_attendance_pushed);
        setTitleText("消息推送");
        // The two dates appear only in the message text.
        startDate=getIntent().getStringExtra("start_date");
        endDate=getIntent().getStringExtra("end_date");
        List<AttendanceDetails> list=(List<AttendanceDetails>) getIntent().getSerializableExtra("mList");
        // For each row i, scans j from the end down to i+1. When the user_id matches, it adds row
        // j's counters into row i and removes row j. Walking j downward means a removal never
        // shifts an index still to be visited. Example: two rows for user 7 with zhengchang "3"
        // and "2" become one row with "5". Each counter must parse as an int, or Integer.parseInt
        // throws.
        for(int i=0;i<list.size();i++){
            for(int j=list.size()-1;j>i;j--){
                if(list.get(i).getUser_id().equals(list.get(j).getUser_id())){
                    list.get(i).setZhengchang((Integer.parseInt(list.get(i).getZhengchang())+Integer.parseInt(list.get(j).getZhengchang()))+"");
                    list.get(i).setQingjia((Integer.parseInt(list.get(i).getQingjia())+Integer.parseInt(list.get(j).getQingjia()))+"");
                    list.get(i).setChidao((Integer.parseInt(list.get(i).getChidao())+Integer.parseInt(list.get(j).getChidao()))+"");
                    list.get(i).setZaotui((Integer.parseInt(list.get(i).getZaotui())+Integer.parseInt(list.get(j).getZaotui()))+"");
                    list.get(i).setWeiqiantui((Integer.parseInt(list.get(i).getWeiqiantui())+Integer.parseInt(list.get(j).getWeiqiantui()))+"");
                    list.get(i).setWeiqiandao((Integer.parseInt(list.get(i).getWeiqiandao())+Integer.parseInt(list.get(j).getWeiqiandao()))+"");
                    list.remove(j);
                }
            }
        }
        // Keyed by real_name then user_id, so rows with equal names but different user_id are kept,
        // and the result is sorted by name. Both lists hold the same element objects.
        allList= uniqueByName(list);
        // A second call returns a separate ArrayList, so clearing selectedList later leaves
        // allList untouched.
        selectedList = uniqueByName(list);
        // Every teacher starts out selected, so Send targets everyone unless the user changes the
        // choice.
        for(int k=0;k<allList.size();k++){
            allList.get(k).setSelect(true);
            selectedList.get(k).setSelect(true);
        }
        gridView=(MyGridView)findViewById(R.id.GroupGridView);
        adapter=new AttendancePersonnelAdapter(this,selectedList,"0");
        gridView.setAdapter(adapter);
        smsCheck=(CheckBox)findViewById(R.id.sms);
        wechatCheck=(CheckBox)findViewById(R.id.wechat);
        btnSelect=(TextView)findViewById(R.id.Select);
        btnSelect.setOnClickListener(this);
        btnSend=(TextView)findViewById(R.id.Send);
        btnSend.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the Select launch, and tag "1" marks a result to apply.
        // selectedList is rebuilt from the flagged rows in returned order, then the grid is
        // refreshed.
        if(requestCode==0&&data!=null){
            if(data.getStringExtra("tag").equals("1")){
                List<AttendanceDetails> list=(List<AttendanceDetails>) data.getSerializableExtra("mList");
                allList.clear();
                allList.addAll(list);
                selectedList.clear();
                for(int i=0;i<list.size();i++){
                    if(list.get(i).isSelect()){
                        selectedList.add(list.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Select:
                Intent intent=new Intent(this, SelectPersonnelAct.class);
                intent.putExtra("mList",(Serializable) allList);
                startActivityForResult(intent,0);
                break;
            case R.id.Send:
                // With no recipients, no result would ever reach resultHandler to dismiss the
                // dialog, so the send is refused up front.
                if(selectedList.size()==0){
                    Toast.makeText(this,"请选择发送人员!",Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog=new LoadingDialog(this,"发送中...");
                progressDialog.show();
                // Resets the batch state so the completion check counts only this send's results.
                sentCount=0;
                failedList.clear();

                // 使用线程池，同时发送 4 条
                ExecutorService executor = Executors.newFixedThreadPool(4);
                for (int i = 0; i < selectedList.size(); i++) {
                    final int index = i;
                    // index is copied to a final local so each task builds the message for its own
                    // row.
                    executor.submit(() -> sendSummary(index));
                }
                // shutdown lets the tasks already submitted run to completion and accepts no new
                // ones. Each Send creates its own pool.
                executor.shutdown();

                break;
        }
    }

    /**
     * Builds the text from row i's name, the date range and its six counters, then pushes it to
     * that teacher. Example: counters 20, 1, 2, 0, 1, 0 read as 20 normal days, 1 leave day, 2
     * late, 0 early leave, 1 missed sign-in and 0 missed sign-out.
     */
    private void sendSummary(int i) {
        String content=selectedList.get(i).getReal_name()+"老师,从("+startDate+")到("+endDate+")"+",您的考勤汇总信息如下:" +
                "正常"+selectedList.get(i).getZhengchang()+"天、请假"+selectedList.get(i).getQingjia()+"天、迟到"+selectedList.get(i).getChidao()+"次" +
                ",早退"+selectedList.get(i).getZaotui()+"次" +
                ",未签到"+selectedList.get(i).getWeiqiandao()+"次" +
                ",未签退"+selectedList.get(i).getWeiqiantui()+"次。详情请打开APP查询。";
        pushMessage(selectedList.get(i),content);
    }

    @SuppressLint("HandlerLeak")
    Handler resultHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://成功
                    sentCount++;
                    if(sentCount==selectedList.size()){//全部发完
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        if(failedList.size()==0){
                            TimedPopup timedPopup=new TimedPopup(BeingPushedAct.this);
                            timedPopup.showMessage("发送完成,无教师信息发送失败!");
                        }else{
                            StringBuilder stringBuilder=new StringBuilder();
                            for(int m=0;m<failedList.size();m++){
                                stringBuilder.append(failedList.get(m).getReal_name()).append(",");
                            }
                            TimedPopup timedPopup=new TimedPopup(BeingPushedAct.this);
                            // Failed names are joined with commas, and substring drops the
                            // trailing one. Example: failures 甲 and 乙 give "甲,乙" followed by the
                            // failure text.
                            timedPopup.showMessage(stringBuilder.toString().substring(0,stringBuilder.toString().length()-1)+"教师信息发送失败!");
                        }
                    }
                    break;
                case 1:
                    sentCount++;
                    AttendanceDetails attendanceDetails=(AttendanceDetails)msg.obj;
                    failedList.add(attendanceDetails);
                    if(sentCount==selectedList.size()) {//全部发完
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (failedList.size() == 0) {
                            TimedPopup timedPopup = new TimedPopup(BeingPushedAct.this);
                            timedPopup.showMessage("发送完成,无教师信息发送失败!");
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int m = 0; m < failedList.size(); m++) {
                                stringBuilder.append(failedList.get(m).getReal_name()).append(",");
                            }
                            TimedPopup timedPopup = new TimedPopup(BeingPushedAct.this);
                            timedPopup.showMessage(stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1) + "教师信息发送失败!");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * The message goes from the logged-in user to the row's user_id, with both ids typed as
     * bscenter_user_id.
     */
    private void pushMessage(AttendanceDetails detail, String content) {
        JSONObject model = ApiRequests.buildCmdRequest("single_send_message_service");
        JSONObject data = ApiRequests.buildJsonPairs("message_type", "teacher_to_teacher",
            "send_obj_id", application.getUserInfo().getUserId(),
            "send_obj_type", "bscenter_user_id",
            "recv_obj_id", detail.getUser_id(),
            "recv_obj_type", "bscenter_user_id"
        );
        try {
            // 勾选的发送渠道：app + 可选 sms + 可选 wechat
            StringBuilder platform=new StringBuilder();
            platform.append("app").append(",");
            if (smsCheck.isChecked()) platform.append("sms").append(",");
            // Example platform values: with only SMS checked it is "app,sms,"; with both checked
            // it is "app,sms,wechat"; with neither it is "app,".
            if (wechatCheck.isChecked()) platform.append("wechat");
            data.put("platform", platform.toString());
            JSONObject jsonData=new JSONObject();
            jsonData.put("title","教师考勤");
            jsonData.put("content",content);
            // The title and content travel as a nested object under "json_param".
            data.put("json_param", jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is computed over the same combined JSON whose string is posted as the
        // body.
        String md5 = ApiRequests.buildSignedBody(ApiRequests.addCondition(model,data));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(model,data).toString(), ApiRequests.currentDateTime(), md5);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = detail;
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String string=response.body();
                    JSONObject object=new JSONObject(string);
                    // optString is used here, so a reply missing "code" counts as a failure rather
                    // than throwing.
                    if(JsonUtil.optString(object,"code").equals("0")){//发送完成
                        resultHandler.sendEmptyMessage(0);
                    }else{//发送失败
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=detail;
                        resultHandler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // A body that fails to parse is counted as a failure for this teacher, so the
                    // batch count still reaches its total.
                    e.printStackTrace();
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=detail;
                    resultHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Orders rows by real_name, then by user_id. Two teachers named 王 with ids "3" and "5"
     * therefore compare as different and both survive.
     */
    private static int compareByName(AttendanceDetails a1, AttendanceDetails a2) {
        int byName = a1.getReal_name().compareTo(a2.getReal_name());
        return byName != 0 ? byName : a1.getUser_id().compareTo(a2.getUser_id());
    }
    /**
     * The TreeSet keeps the first row added for each name and id pair and drops any row that
     * compares equal to it. The returned list follows the comparator's order, so it is sorted by
     * name.
     */
    private static ArrayList<AttendanceDetails> uniqueByName(List<AttendanceDetails> list) {
        Set<AttendanceDetails> uniqueSet = new TreeSet<>((o1,o2) -> compareByName(o1,o2));
        uniqueSet.addAll(list);
        return new ArrayList<>(uniqueSet);
    }
}
