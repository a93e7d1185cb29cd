/*
 * Lists the exams for the class picked on the previous screen and opens the rate results for a
 * tapped exam. onCreate reads the class, year and term extras, wires the list, then calls
 * loadExams, which posts a signed get_stu_exams table request filtered by those values. The
 * Retrofit callback turns each returned row into an ExamScore in scoreList and reports through
 * handler, which closes the loading dialog and either refreshes the adapter or shows a toast. A
 * row tap forwards the same class plus the chosen ExamScore to ThreeRateQueryResultsAct.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ThreeRateQuery;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import app.adapter.ExamScoreAdapter;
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

public class ThreeRateQueryListAct extends BaseActivity {
    /**
     * Created in loadExams before the request is sent; handler assumes it already exists.
     */
    LoadingDialog loadingDialog;
    /**
     * Filled only in onResponse and never cleared; the adapter and onExamSelected both index into
     * it.
     */
    private List<ExamScore> scoreList = new ArrayList<>();
    ExamScoreAdapter adapter;
    /**
     * Received from ThreeRateQueryAct and sent to the server as strings in the exam request.
     */
    int schoolYear, schoolTerm;
    Classes classModel;
    /**
     * what 0 refreshes the list after rows were added, what 1 shows the String in obj; both first
     * close the dialog.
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
                    Toast.makeText(ThreeRateQueryListAct.this, strresult, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter is assigned here so handler can notify it, which is why onCreate calls this
        // before loadExams.
        listView.setAdapter(adapter = new ExamScoreAdapter(ThreeRateQueryListAct.this, scoreList));
        listView.setOnItemClickListener((parent, view, position, id) -> onExamSelected(parent, view, position, id));
    }

    private void loadExams() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // Year and term become strings through "" + int, so a term of 2 is sent as "2"; class_id
        // and grade_no come from the Classes extra, which must be non-null.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "class_id", classModel.getClass_id(),
                "grade_no", classModel.getGrade_no(),
                "school_term", "" + schoolTerm,
                "school_year", "" + schoolYear
        );
        // Asks for page 1 with at most 100 exams.
        JSONObject page = new JSONObject();
        try {

            page.put("limit", "100");
            page.put("pageIdx", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
//      sign参数生成
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "get_stu_exams", null, condition, page));
        // The request is built twice with the same arguments, once to sign and once to send; they
        // must stay alike so the sign describes the posted body.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned
                (ApiRequests.buildTablePageRequestWithPage("getData", "get_stu_exams", null, condition, page).toString(), ApiRequests.currentDateTime(), sign);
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
                    // A code other than "0" surfaces the server's msg text as the toast.
                    if (JsonUtil.optString(resultjson, "code").equals("0")) {
//                        取得表数据
                        HashMap<String, Integer> codeindextemp = ApiRequests.parseColumnIndexMap(result);
                        // The column count from the header map sizes each parsed row; cells are
                        // then fetched by column name rather than position.
                        String[][] infotemp = ApiRequests.parseTable(codeindextemp.size(), result);
                        if (infotemp != null) {
                            for (int i = 0; i < infotemp.length; i++) {
                                // Columns are passed by position, so their order must follow the
                                // ExamScore constructor's parameters.
                                ExamScore scoreBean = new ExamScore(
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "stu_exam_id"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "school_year"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "grade_name"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "school_term"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "stu_exam_no"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "stu_exam_name"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "begin_date"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "end_date"),
                                        ApiRequests.getCell(codeindextemp, infotemp, i, "hasScore"));
                                scoreList.add(scoreBean);
                            }
                            // An empty table gives the no-data toast, the same as a null one.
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
                    // Parse errors, including a non-JSON body, end as a toast carrying the
                    // exception message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void onExamSelected(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = new Intent();
        mIntent.setClass(ThreeRateQueryListAct.this, ThreeRateQueryResultsAct.class);
        mIntent.putExtra("classModel", classModel);
        // The ExamScore at the tapped position goes under "theTestBeanModel", the key
        // ThreeRateQueryResultsAct reads; the class is forwarded unchanged.
        mIntent.putExtra("theTestBeanModel", scoreList.get(position));
        startActivity(mIntent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_rate_query_list);
        // Extras are cast as stored by the sender: a Classes and two Integers, the term under
        // "schoolTear"; a missing year or term extra would fail when unboxed into the int fields.
        classModel = (Classes) getIntent().getSerializableExtra("classModel");
        schoolYear = (Integer) getIntent().getSerializableExtra("schoolYear");
        schoolTerm = (Integer) getIntent().getSerializableExtra("schoolTear");
        setTitleText("三率查询");
        // initList runs before loadExams so the adapter exists before any success message arrives.
        initList();
        loadExams();
    }
}
