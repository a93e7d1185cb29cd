/*
 * Shows the receipt status of one home-school message: who has not read it, who read it without a
 * remark, and who read it and left one. onCreate sets the layout and binds the three lists to
 * their adapters. It then sends one of two signed requests, chosen by the "name" extra. Both
 * responses are parsed the same way into the shared lists on the network callback. Results reach
 * the screen only through messageHandler, and tapping a person in the unread or read grid opens a
 * CallDialog for that person's number and student name.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.CallDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.HomeSchoolPerson;

import app.adapter.HomeSchoolPersonAdapter;
import app.adapter.HomeSchoolReplyAdapter;

//回执详情页
public class HuizhiDetailAct extends BaseActivity {
    /**
     * Summary counters at the top of the page; the read counter covers both read groups.
     */
    private TextView readCountView,unreadCountView;

    /**
     * Section headings; each one shows the size of its own group once data arrives.
     */
    private TextView unreadListTitle,readNoRemarkTitle,readWithRemarkTitle;
    /**
     * Backing lists for the three adapters, handed over by reference in initViews, so filling them
     * and calling notifyDataSetChanged is what updates the views. They are only appended to, never
     * cleared, in this class.
     */
    List<HomeSchoolPerson> unreadPersons=new ArrayList<>();
    List<HomeSchoolPerson> readPersons=new ArrayList<>();
    List<HomeSchoolPerson> repliedPersons=new ArrayList<>();

    HomeSchoolPersonAdapter unreadAdapter;  //未读
    HomeSchoolPersonAdapter readAdapter; //已读（未备注）
    HomeSchoolReplyAdapter repliedAdapter; //已读（有备注）

    /**
     * Binds views and adapters; it must run before any load starts, because the handler writes
     * into these views and adapters when data arrives.
     */
    private void initViews() {
        readCountView = findViewById(R.id.readCountView);
        unreadCountView = findViewById(R.id.unreadCountView);

        unreadListTitle = findViewById(R.id.unreadListTitle);
        readNoRemarkTitle = findViewById(R.id.readNoremarkTitle);
        readWithRemarkTitle = findViewById(R.id.readWithremarkTitle);

        unreadGrid = findViewById(R.id.unreadGrid);
        unreadAdapter = new HomeSchoolPersonAdapter(this,unreadPersons);
        unreadGrid.setAdapter(unreadAdapter);
        // The click handlers index by position into the same list this adapter shows, so the list
        // and the adapter must stay in step.
        unreadGrid.setOnItemClickListener((parent, view, position, id) -> onUnreadItemClick(parent,view,position,id));

        readGrid = findViewById(R.id.readGrid);
        readAdapter = new HomeSchoolPersonAdapter(this,readPersons);
        readGrid.setAdapter(readAdapter);
        readGrid.setOnItemClickListener((parent, view, position, id) -> onReadItemClick(parent,view,position,id));


        // The remark section is a list with no item-click handler, so tapping a reply opens no
        // dialog.
        repliedList = findViewById(R.id.repliedList);
        repliedAdapter = new HomeSchoolReplyAdapter(this,repliedPersons);
        repliedList.setAdapter(repliedAdapter);
    }

    /**
     * Widget fields used here and by the handler, which hides a section when its list is empty.
     */
    MyGridView unreadGrid;
    MyGridView readGrid;
    MyListView repliedList;

    //加载消息回执详情数据
    private void loadMessageDetail(){
        // Builds the "detail_fsi_messages" command whose only condition is the message_id extra.
        JSONObject cmd = ApiRequests.buildCmdRequest("detail_fsi_messages");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "message_id", getIntent().getStringExtra("message_id")
        );
        // The same command plus condition is sent twice: as plain JSON text and as the signed
        // body, together with the current time.
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        Call<String> call1 =  ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmd, condition).toString(),
                ApiRequests.currentDateTime(),
                body
        );
        // enqueue runs the request asynchronously; both callbacks report only by posting to
        // messageHandler, so all view work stays in handleMessage.
        call1.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure, what 1 is posted with the throwable's message to be shown
                // as a toast.
                t.printStackTrace();
                Message message=new Message();
                message.what=1;
                message.obj=t.getMessage();
                messageHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Each of the three arrays is optional, so a missing key leaves that list as it
                // was. A null body or malformed JSON throws and falls to the catch below.
                try {
                    String jsonString = response.body();
                    JSONObject object=new JSONObject(jsonString);
                    if(object.has("parentUnreadInfo")){
                        // Entries under "parentUnreadInfo" feed the unread grid.
                        JSONArray unreadArray = object.getJSONArray("parentUnreadInfo");
                        for(int i = 0; i < unreadArray.length(); i++){
                            JSONObject ob = unreadArray.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            // Every field is read through JsonUtil.optString rather than
                            // getString, so a person object lacking a key is still added.
                            person.setAccount_id(JsonUtil.optString(ob,"account_id"));
                            person.setMobile_number(JsonUtil.optString(ob,"mobile_number"));
                            person.setRead_flag(JsonUtil.optString(ob,"read_flag"));
                            person.setStudent_name(JsonUtil.optString(ob,"student_name"));
                            person.setUser_relation(JsonUtil.optString(ob,"user_relation"));
                            person.setUser_relation_name(JsonUtil.optString(ob,"user_relation_name"));
                            person.setContent(JsonUtil.optString(ob,"content"));
                            unreadPersons.add(person);
                        }
                    }
                    // Entries under "parentUnReplyInfo" are people who read without a remark; they
                    // feed the read grid.
                    if(object.has("parentUnReplyInfo")){
                        JSONArray readArray = object.getJSONArray("parentUnReplyInfo");
                        for(int i = 0; i < readArray.length(); i++){
                            JSONObject ob = readArray.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtil.optString(ob,"account_id"));
                            person.setMobile_number(JsonUtil.optString(ob,"mobile_number"));
                            person.setRead_flag(JsonUtil.optString(ob,"read_flag"));
                            person.setStudent_name(JsonUtil.optString(ob,"student_name"));
                            person.setUser_relation(JsonUtil.optString(ob,"user_relation"));
                            person.setUser_relation_name(JsonUtil.optString(ob,"user_relation_name"));
                            person.setContent(JsonUtil.optString(ob,"content"));
                            readPersons.add(person);
                        }
                    }
                    // Entries under "parentReplyInfo" are people who left a remark; they feed the
                    // replied list.
                    if(object.has("parentReplyInfo")){
                        JSONArray repliedArray = object.getJSONArray("parentReplyInfo");
                        for(int i = 0; i < repliedArray.length(); i++){
                            JSONObject ob = repliedArray.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtil.optString(ob,"account_id"));
                            person.setMobile_number(JsonUtil.optString(ob,"mobile_number"));
                            person.setRead_flag(JsonUtil.optString(ob,"read_flag"));
                            person.setStudent_name(JsonUtil.optString(ob,"student_name"));
                            person.setUser_relation(JsonUtil.optString(ob,"user_relation"));
                            person.setUser_relation_name(JsonUtil.optString(ob,"user_relation_name"));
                            person.setContent(JsonUtil.optString(ob,"content"));
                            repliedPersons.add(person);
                        }
                    }
                    // what 0 is posted only after all three arrays are parsed, so the handler sees
                    // complete lists.
                    Message message=new Message();
                    message.what=0;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=1;
                    message.obj=e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on that
     * thread's looper and may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler=new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            // what 0 renders the parsed data; what 1 shows the text in message.obj as a toast.
            switch (message.what){
                case 0:
                    unreadCountView.setText("未读  "+unreadPersons.size()+"人");
                    // The read total adds both read groups: 3 without a remark and 2 with one show
                    // as "已读  5人".
                    int countIGot = readPersons.size()+repliedPersons.size();

                    readCountView.setText("已读  "+(countIGot)+"人");
                    unreadListTitle.setText("未读名单   "+unreadPersons.size()+"人");
                    readNoRemarkTitle.setText("已读名单(未备注)   "+readPersons.size()+"人");
                    readWithRemarkTitle.setText("已读名单(有备注)  "+repliedPersons.size()+"人");
                    // The adapters hold the lists by reference, so a notify is enough to redraw
                    // them.
                    unreadAdapter.notifyDataSetChanged();
                    readAdapter.notifyDataSetChanged();
                    repliedAdapter.notifyDataSetChanged();

                    // A section whose list is empty is hidden, while its title still shows 0人.
                    if(unreadPersons.size()==0){
                        unreadGrid.setVisibility(View.GONE);
                    }
                    if(readPersons.size()==0){
                        readGrid.setVisibility(View.GONE);
                    }
                    if(repliedPersons.size()==0){
                        repliedList.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    String msg=(String)message.obj;
                    Toast.makeText(HuizhiDetailAct.this,msg,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up any view.
        setContentView(R.layout.huizhi_detail);

        setTitleText("回执详情");

        // initViews runs first so the adapters and views exist before any response can reach the
        // handler.
        initViews();
        // The "name" extra picks the request: "1" loads the message detail, and any other value,
        // or none, loads the class-notice reply detail.
        if("1".equals(getIntent().getStringExtra("name"))){
            loadMessageDetail();
        }else {
            loadReplyDetail();
        }


    }

    //加载班级通知的回执详情数据
    private void loadReplyDetail(){
        // Same flow as loadMessageDetail, but with the "reply_fsi_messages_detail" command and a
        // condition that also sets msg_type to "class_to_parents" and passes the class_id extra.
        JSONObject cmd = ApiRequests.buildCmdRequest("reply_fsi_messages_detail");
        JSONObject condition = ApiRequests.buildJsonPairs(
                "message_id", getIntent().getStringExtra("message_id"),
                "msg_type","class_to_parents",
                "class_id",getIntent().getStringExtra("class_id")
        );
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        Call<String> call1 =  ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmd, condition).toString(),
                ApiRequests.currentDateTime(),
                body
        );
        call1.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message=new Message();
                message.what=1;
                message.obj=t.getMessage();
                messageHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String jsonString = response.body();
                    JSONObject object=new JSONObject(jsonString);
                    // Parsing here matches loadMessageDetail: the same three keys fill the same
                    // three lists.
                    if(object.has("parentUnreadInfo")){
                        JSONArray unreadArray = object.getJSONArray("parentUnreadInfo");
                        for(int i = 0; i < unreadArray.length(); i++){
                            JSONObject ob = unreadArray.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtil.optString(ob,"account_id"));
                            person.setMobile_number(JsonUtil.optString(ob,"mobile_number"));
                            person.setRead_flag(JsonUtil.optString(ob,"read_flag"));
                            person.setStudent_name(JsonUtil.optString(ob,"student_name"));
                            person.setUser_relation(JsonUtil.optString(ob,"user_relation"));
                            person.setUser_relation_name(JsonUtil.optString(ob,"user_relation_name"));
                            person.setContent(JsonUtil.optString(ob,"content"));
                            unreadPersons.add(person);
                        }
                    }
                    if(object.has("parentUnReplyInfo")){
                        JSONArray readArray = object.getJSONArray("parentUnReplyInfo");
                        for(int i = 0; i < readArray.length(); i++){
                            JSONObject ob = readArray.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtil.optString(ob,"account_id"));
                            person.setMobile_number(JsonUtil.optString(ob,"mobile_number"));
                            person.setRead_flag(JsonUtil.optString(ob,"read_flag"));
                            person.setStudent_name(JsonUtil.optString(ob,"student_name"));
                            person.setUser_relation(JsonUtil.optString(ob,"user_relation"));
                            person.setUser_relation_name(JsonUtil.optString(ob,"user_relation_name"));
                            person.setContent(JsonUtil.optString(ob,"content"));
                            readPersons.add(person);
                        }
                    }
                    if(object.has("parentReplyInfo")){
                        JSONArray repliedArray = object.getJSONArray("parentReplyInfo");
                        for(int i = 0; i < repliedArray.length(); i++){
                            JSONObject ob = repliedArray.getJSONObject(i);
                            HomeSchoolPerson person = new HomeSchoolPerson();
                            person.setAccount_id(JsonUtil.optString(ob,"account_id"));
                            person.setMobile_number(JsonUtil.optString(ob,"mobile_number"));
                            person.setRead_flag(JsonUtil.optString(ob,"read_flag"));
                            person.setStudent_name(JsonUtil.optString(ob,"student_name"));
                            person.setUser_relation(JsonUtil.optString(ob,"user_relation"));
                            person.setUser_relation_name(JsonUtil.optString(ob,"user_relation_name"));
                            person.setContent(JsonUtil.optString(ob,"content"));
                            repliedPersons.add(person);
                        }
                    }
                    // As in loadMessageDetail, the render message follows only after a full parse.
                    Message message=new Message();
                    message.what=0;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message=new Message();
                    message.what=1;
                    message.obj=e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Opens call dialogs for an unread person. A mobile_number containing commas gives one dialog
     * per part, so "a,b" opens two dialogs, each with the same student name.
     */
    private void onUnreadItemClick(AdapterView<?> parent, View view, int position, long id){
        if(!TextUtils.isEmpty(unreadPersons.get(position).getMobile_number())){
            if(unreadPersons.get(position).getMobile_number().contains(",")){
                for(String s : unreadPersons.get(position).getMobile_number().split(",")){
                    CallDialog dialog = new CallDialog(this,s,unreadPersons.get(position).getStudent_name());
                    dialog.show();
                }
            }else {
                CallDialog dialog = new CallDialog(this,unreadPersons.get(position).getMobile_number(),unreadPersons.get(position).getStudent_name());
                dialog.show();
            }
        }else {
            // An empty or missing number still opens a single dialog, passing the value as stored.
            CallDialog dialog = new CallDialog(this,unreadPersons.get(position).getMobile_number(),unreadPersons.get(position).getStudent_name());
            dialog.show();
        }

    }

    /**
     * A tap in the read grid opens exactly one dialog with the stored number as is, without
     * splitting on commas.
     */
    private void onReadItemClick(AdapterView<?> parent, View view, int position, long id){

        CallDialog dialog = new CallDialog(this,readPersons.get(position).getMobile_number(),readPersons.get(position).getStudent_name());
        dialog.show();
    }
}
