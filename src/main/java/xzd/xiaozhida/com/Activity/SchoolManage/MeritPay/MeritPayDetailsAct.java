/*
 * Shows the line items of one salary or performance record. The extra "type" picks the title and,
 * when data must be fetched, the command: "0" means salary and any other value means performance.
 * The extra "act" equal to "0" means the caller already passed the record as the serializable
 * "wage" extra, so it is shown at once. Any other "act" loads the record with a signed request
 * keyed by the record id and the signed-in teacher's id. populateList decodes the record's
 * data_json into rows and switches the empty view.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.MeritPay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TeacherPerformanceAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.TeacherPerformanceItem;
import xzd.xiaozhida.com.bean.Wage;

public class MeritPayDetailsAct extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private List<TeacherPerformanceItem> records = new ArrayList<>();
    private TeacherPerformanceAdapter adapter;
    Wage wage;
    String type;
    LinearLayout emptyView;
    /**
     * Id of the salary record requested; set only on the fetch path.
     */
    String salaryId;
    /**
     * Id of the performance record requested; set only on the fetch path.
     */
    String performanceId;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back: finish(); break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meritpy_details);
        type=getIntent().getStringExtra("type");
        setTitleText(type.equals("0")?"工资详情":"绩效详情");
        emptyView=findViewById(R.id.empty);
        listView=findViewById(R.id.listView);
        String act=getIntent().getStringExtra("act");
        // "0": the record came with the intent, so no request is made.
        if(act.equals("0")){
            wage=(Wage) getIntent().getSerializableExtra("wage");
            populateList();
        }else{
            String cmd="";
            if(type.equals("0")){
                cmd="get_teacher_salary_record_detail";
                String record_name = getIntent().getStringExtra("salary_id");
                salaryId=record_name;
                requestDetail(cmd,record_name);
            }else{
                cmd="get_teacher_performance_record_detail";
                String record_name = getIntent().getStringExtra("performance_id");
                performanceId=record_name;
                requestDetail(cmd,record_name);
            }

        }

    }

    /**
     * Sends the command with the record id and teacher id as conditions, plus the current time and
     * a signature that buildSignedBody computes over the same command and conditions.
     */
    public void requestDetail(String cmd, String record_name) {
        JSONObject cReq = ApiRequests.buildCmdRequest(cmd);
        JSONObject pairs = ApiRequests.buildJsonPairs("id", record_name, "teacher_id", application.getUserInfo().getTeacher_id());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cReq, pairs));
        ScalarApiClient apiClient=ScalarApiClient.getInstance();
        apiClient.getApi().postSigned(ApiRequests.addCondition(cReq,pairs).toString(),ApiRequests.currentDateTime(),sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // With nothing to show, a failed call toasts its message and closes the
                        // screen.
                        t.printStackTrace();
                        Toast.makeText(MeritPayDetailsAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A null or empty body becomes "", which makes new JSONObject throw; the
                        // catch below then closes the screen.
                        String data=TextUtils.isEmpty(response.body())?"":response.body();
                        try{
                            JSONObject jsonObject = new JSONObject(data);
                            if(JsonUtil.optString(jsonObject,"code").equals("0")){
                                JSONArray array = JsonUtil.optJSONArray(jsonObject,"results");
                                if(array.length() != 0){
                                    // Each result replaces wage and calls populateList, which
                                    // appends to records, so rows from several results build up in
                                    // one list.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        wage = new Wage();
                                        wage.setData_json(JsonUtil.optString(object,"data_json"));
                                        wage.setRecord_name(JsonUtil.optString(object,"record_name"));
                                        populateList();
                                    }

                                }else{
                                    // An empty results array closes the screen after the toast.
                                    Toast.makeText(MeritPayDetailsAct.this, "暂无数据", Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            }else {
                                Toast.makeText(MeritPayDetailsAct.this,JsonUtil.optString(jsonObject,"msg"),Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(MeritPayDetailsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }
                });
    }

    /**
     * data_json must hold an object whose "data" is an array of arrays. Each inner array gives the
     * item fields 1 and 2 as strings and field 0 as an int; e.g. [3,"x","y"] becomes
     * TeacherPerformanceItem("x","y",3).
     */
    public void populateList(){
        try{
            String json_data = wage.getData_json();
            JSONObject object = new JSONObject(json_data);
            JSONArray jsonArray = JsonUtil.optJSONArray(object,"data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray array=jsonArray.getJSONArray(i);
                TeacherPerformanceItem salaryUtil=
                        new TeacherPerformanceItem(array.getString(1), ""+array.getString(2)+"", array.getInt(0));
                records.add(salaryUtil);
                // A new adapter is built for each row; only the last one, which covers all
                // records, is attached below.
                adapter = new TeacherPerformanceAdapter(MeritPayDetailsAct.this, records);
            }
            listView.setAdapter(adapter);
        }catch (Exception e){
            // Parse errors are only logged, and rows added before the failure remain.
            e.printStackTrace();
        }
        // The empty view also appears when parsing failed before any row was added.
        if(records.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
}
