/*
 * Lets a user reset the password of each account bound to one student. onCreate reads the Student
 * extra, builds the views and calls loadAccounts. The signed reply from loadAccounts fills
 * accountList with pairs of mobile number and account id, which the list adapter shows. The reset
 * button sends one signed reset request per loaded account. Both network paths report back only
 * through messageHandler: message 0 refreshes the list and message 1 shows its text as a long
 * toast.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FamilyContactAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Student;

public class AccountPasswordModificationAct extends BaseActivity implements View.OnClickListener{

    Student           student;
    MyListView        listView;
    FamilyContactAdapter accountAdapter;
    /**
     * Each entry is {mobile number, account id}. The adapter holds this same list object, and the
     * shown code only adds to it and never assigns a new list.
     */
    List<String[]>    accountList = new ArrayList<>();
    /**
     * what 0 refreshes the account list after loadAccounts adds entries. what 1 shows msg.obj,
     * which is either a server message or exception text, as a long toast. Other what values do
     * nothing.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    accountAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    String str = (String)msg.obj;
                    Toast.makeText(AccountPasswordModificationAct.this,str,Toast.LENGTH_LONG).show();

            }
        }
    };

    /**
     * Needs student to be set first, because the school number is read from it. The adapter is
     * bound to accountList while that list may still be empty.
     */
    private void initViews(){

        TextView studentSchoolNo =  this.findViewById(R.id.mian_student_school_no);
        studentSchoolNo.setText(student.getSchool_no());
        this.listView = this.findViewById(R.id.account_lv);
        accountAdapter = new FamilyContactAdapter(this,accountList);
        this.listView.setAdapter(accountAdapter);
        TextView btn = this.findViewById(R.id.re_password_btn);
        btn.setOnClickListener(this);

    }

    /**
     * Sends one request per account in list order without waiting for earlier replies, so the
     * toasts may appear in any order. With an empty list nothing is sent and nothing is shown.
     */
    private void resetAccountPasswords(){

        for(int i = 0;i < accountList.size();i++){
            final JSONObject cmd = ApiRequests.buildCmdRequest("reset_account_id_password");
            // Index 1 of each entry is the account id. The operating account is identified by the
            // application's token.
            JSONObject jo = ApiRequests.buildJsonPairs("account_id", accountList.get(i)[1], "operate_account_id", MyApplication.getToken());
            final String cmdRequest = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, jo));

            // The command plus its conditions is sent as JSON text, together with the current time
            // and the signed form built above.
            ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, jo).toString(), ApiRequests.currentDateTime(), cmdRequest)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            String str = t.getMessage();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = str;
                            messageHandler.sendMessage(msg);

                        }

                        @Override
                        public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                            try {
                                String content = response.body();


                                // The reply's msg field is toasted without checking its code. Any
                                // parsing exception goes to the catch, which toasts the exception
                                // text.
                                JSONObject jsonObject = new JSONObject(content);
                               Message msg = new Message();
                               msg.what = 1;
                               msg.obj = JsonUtil.optString(jsonObject,"msg");
                               messageHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                                String str = e.getMessage();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = str;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    });
        }

    }

    //点击
    @Override
    public void onClick(View v){
        // Only the reset button is registered with this listener in initViews.
        if(v.getId() ==  R.id.re_password_btn){
            this.resetAccountPasswords();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_management);
        // The Student extra is required, because initViews and loadAccounts both read from it.
        student = (Student)this.getIntent().getSerializableExtra("student");
        this.setTitleText("账号密码修改");
        this.actionView.setVisibility(View.VISIBLE);
        this.actionView.setText("分享");
        // The views must exist before loadAccounts runs, because its reply notifies
        // accountAdapter.
        this.initViews();
        this.loadAccounts();
    }

    //加载绑定账号
    public void loadAccounts(){
        final JSONObject cmd = ApiRequests.buildCmdRequest("get_student_id_account_detail");
        JSONObject jo = ApiRequests.buildJsonPairs("student_id", student.getStudent_id());
        final String cmdRequest = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, jo));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, jo).toString(), ApiRequests.currentDateTime(), cmdRequest)
                .enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable t){
                        t.printStackTrace();
                        String str = t.getMessage();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = str;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        try {
                            String content = response.body();

                            JSONObject jsonObject = new JSONObject(content);
                            // Only code "0" counts as success. Any other code toasts the server's
                            // msg.
                            String code = JsonUtil.optString(jsonObject, "code");
                            Message msg;
                            if (code.equals("0")) {
                                JSONArray results = JsonUtil.optJSONArray(jsonObject,"results");
                                // With zero or one result, each account is kept even if its mobile
                                // number is empty. With two or more, accounts without a mobile
                                // number are dropped. Example: one result with an empty
                                // mobile_number gives one row, while three results of which one
                                // has an empty number give two rows.
                                if(results.length() < 2) {
                                    for (int i = 0; i < results.length(); i++) {
                                                // getString throws if mobile_number or account_id is
                                                // absent. That stops the loop and ends in the catch
                                                // toast, and rows added before the throw stay in the
                                                // list.
                                                String[] account_data = new String[] {results.getJSONObject(i).getString("mobile_number"),
                                                    results.getJSONObject(i).getString("account_id")};
                                            accountList.add(account_data);
                                    }
                                }else{
                                    for(int i = 0;i < results.length();i++){
                                        if(!TextUtils.isEmpty(results.getJSONObject(i).getString("mobile_number"))) {
                                            String[] account_data = new String[]{results.getJSONObject(i).getString("mobile_number"),
                                                    results.getJSONObject(i).getString("account_id")};
                                            accountList.add(account_data);
                                        }
                                    }
                                }

                                // The refresh is sent only after all rows are added, so the
                                // adapter sees the complete list.
                                msg = new Message();
                                msg.what = 0;
                                messageHandler.sendMessage(msg);

                            } else {
                                String str = JsonUtil.optString(jsonObject,"msg");
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = str;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String str = e.getMessage();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = str;
                            messageHandler.sendMessage(msg);
                        }
                    }
                });


    }

}
