/*
 * Shows the rate figures for one class in one exam. onCreate takes the Classes and ExamScore
 * extras, titles the screen with the class name, wires the list and calls loadRates. That method
 * posts a signed get_stu_sanlv table request filtered by class_id and the exam's stu_exam_id. Each
 * returned row is copied field by field into a ThreeRate in rateList. handler then closes the
 * loading dialog and either refreshes the adapter or toasts the error or no-data message.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ThreeRateQuery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ThreeRateAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.ExamScore;
import xzd.xiaozhida.com.bean.ThreeRate;

public class ThreeRateQueryResultsAct extends BaseActivity {
    /**
     * Assigned in loadRates; handler calls isShowing on it, so loadRates must run before any
     * message arrives.
     */
    LoadingDialog loadingDialog;
    /**
     * Shared with ThreeRateAdapter; only onResponse adds to it, and it is not cleared.
     */
    private List<ThreeRate> rateList = new ArrayList<>();
    ThreeRateAdapter adapter;
    /**
     * Both this and examModel come from the intent in onCreate and are dereferenced there and in
     * loadRates, so the previous screen must send them.
     */
    Classes classModel;
    ExamScore examModel;
    /**
     * what 0 means rateList has new rows to show; what 1 carries a String message in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:// 请求成功
                    adapter.notifyDataSetChanged();
                    break;
                case 1:// 请求失败
                    String strresult = (String) msg.obj;
                    Toast.makeText(ThreeRateQueryResultsAct.this, strresult, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.list);
        // Assigning adapter here, before loadRates, is what lets handler refresh it.
        listView.setAdapter(adapter = new ThreeRateAdapter(ThreeRateQueryResultsAct.this, rateList));
        listView.setOnItemClickListener((parent, view, position, id) -> onRateSelected(parent, view, position, id));
    }

    private void loadRates() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // Only two filters are sent: the class id and the exam id taken from the ExamScore's
        // stu_exam_id field.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "class_id", classModel.getClass_id(),
                "exam_id", examModel.getStu_exam_id()
        );
        // First page only, capped at 100 rows.
        JSONObject page = new JSONObject();
        try {

            page.put("limit", "100");
            page.put("pageIdx", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
//      sign参数生成
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "get_stu_sanlv", "m", condition, page));
        // Same arguments as the signed request above, including "m" as the third argument;
        // changing one without the other would break the match between sign and body.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned
                (ApiRequests.buildTablePageRequestWithPage("getData", "get_stu_sanlv", "m", condition, page).toString(), ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject resultjson = new JSONObject(result);
                    // Success is code "0"; otherwise the reply's msg field is toasted.
                    if (JsonUtil.optString(resultjson, "code").equals("0")) {
//                        取得表数据
                        HashMap<String, Integer> codeindextemp = ApiRequests.parseColumnIndexMap(result);
                        // Rows are sized by the column count from parseColumnIndexMap, and getCell
                        // looks each value up by column name, so every setter below names the
                        // column it reads.
                        String[][] infotemp = ApiRequests.parseTable(codeindextemp.size(), result);
                        if (infotemp != null) {
                            for (int i = 0; i < infotemp.length; i++) {
                                // Twenty columns are copied per row; the eight jidu_ columns match
                                // the eight plain count and rate columns name for name, with
                                // publish_list_id kept as well.
                                ThreeRate threeRate = new ThreeRate();
                                threeRate.setClass_name(ApiRequests.getCell(codeindextemp, infotemp, i, "class_name"));
                                threeRate.setCourse_name(ApiRequests.getCell(codeindextemp, infotemp, i, "course_name"));
                                threeRate.setTeacher_name(ApiRequests.getCell(codeindextemp, infotemp, i, "teacher_name"));
                                threeRate.setJoin_Exam_people(ApiRequests.getCell(codeindextemp, infotemp, i, "join_Exam_people"));
                                threeRate.setAverage(ApiRequests.getCell(codeindextemp, infotemp, i, "average"));
                                threeRate.setYouxiulv_people(ApiRequests.getCell(codeindextemp, infotemp, i, "youxiulv_people"));
                                threeRate.setYouxiulv(ApiRequests.getCell(codeindextemp, infotemp, i, "youxiulv"));
                                threeRate.setHegelv_people(ApiRequests.getCell(codeindextemp, infotemp, i, "hegelv_people"));
                                threeRate.setHegelv(ApiRequests.getCell(codeindextemp, infotemp, i, "hegelv"));
                                threeRate.setXuekunshenglv_people(ApiRequests.getCell(codeindextemp, infotemp, i, "xuekunshenglv_people"));
                                threeRate.setXuekunshenglv(ApiRequests.getCell(codeindextemp, infotemp, i, "xuekunshenglv"));
                                threeRate.setJidu_join_Exam_people(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_join_Exam_people"));
                                threeRate.setJidu_average(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_average"));
                                threeRate.setJidu_youxiulv_people(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_youxiulv_people"));
                                threeRate.setJidu_youxiulv(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_youxiulv"));
                                threeRate.setJidu_hegelv_people(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_hegelv_people"));
                                threeRate.setJidu_hegelv(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_hegelv"));
                                threeRate.setJidu_xuekunshenglv_people(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_xuekunshenglv_people"));
                                threeRate.setJidu_xuekunshenglv(ApiRequests.getCell(codeindextemp, infotemp, i, "jidu_xuekunshenglv"));
                                threeRate.setPublish_list_id(ApiRequests.getCell(codeindextemp, infotemp, i, "publish_list_id"));
                                rateList.add(threeRate);
                            }
                            // Zero rows and a null table both produce the no-data toast.
                            if (infotemp.length == 0) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(resultjson, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a non-JSON body, is shown as a toast
                    // instead of propagating out of the callback.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private static void onRateSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_rate_query_results_act);
        classModel = (Classes) getIntent().getSerializableExtra("classModel");
        examModel = (ExamScore) getIntent().getSerializableExtra("theTestBeanModel");
        // The screen title is the class name, so classModel must be non-null here.
        setTitleText(classModel.getClass_name());
        // initList precedes loadRates so the adapter exists before any success message.
        initList();
        loadRates();
    }
}
