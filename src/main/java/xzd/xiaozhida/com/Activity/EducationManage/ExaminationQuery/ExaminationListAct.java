/*
 * Shows the exam sessions of one invigilation plan passed in by the caller. onCreate reads the
 * Examination extra, builds the list around a shared model list, then posts one signed
 * get_exam_time_list request filtered by the plan's exam_invigilate_id. The callback turns the
 * returned table into ExaminationListModel rows and reports through the handler, which closes the
 * loading dialog and either refreshes the list or shows a toast. Tapping a row opens MyExamination
 * with both the plan and the chosen session.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery;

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

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Examination;
import xzd.xiaozhida.com.bean.ExaminationListModel;

import app.adapter.ExamListAdapter;

// 监考场次
public class ExaminationListAct extends BaseActivity {

    /**
     * Required extra: loadExamTimes and openMyExamination both dereference it, so a caller that
     * omits it makes onCreate fail.
     */
    Examination examination;

    LoadingDialog loadingDialog;
    ExamListAdapter adapter;
    /**
     * Backs the adapter; the response callback appends rows here and the handler's refresh makes
     * them visible. Nothing clears it, so each load only adds.
     */
    private List<ExaminationListModel> examinationListModels = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(ExaminationListAct.this, message, Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_examination_list);

        examination = (Examination) getIntent().getSerializableExtra("examination");

        setTitleText("监考场次");

        // The adapter must exist before the request starts, because a what-0 message calls
        // notifyDataSetChanged on it.
        setupListView();
        loadExamTimes();
    }

    private void setupListView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ExamListAdapter(this, examinationListModels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openMyExamination(parent, view, position, id));
    }

    private void loadExamTimes() {
        // The dialog is created before the call is queued, so the handler always finds it
        // non-null.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        JSONObject param1 = ApiRequests.buildJsonPairs(
                "exam_invigilate_id", examination.getExam_invigilate_id());

        // Fixed paging: first page, at most 100 rows, sent as strings; sessions past the first 100
        // are not fetched.
        JSONObject param2 = new JSONObject();
        try {
            param2.put("limit", "100");
            param2.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature is computed over a request built with the same arguments as the body
        // posted below; the two builds must stay in step or body and signature differ.
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "get_exam_time_list", "",
                param1,
                param2));

        Call<String> callback = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildTablePageRequestWithPage("getData", "get_exam_time_list", "",
                        param1,
                        param2).toString(),
                ApiRequests.currentDateTime(),
                sign);

        callback.enqueue(new Callback<String>() {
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
                    String json = response.body();
                    JSONObject json_test = new JSONObject(json);
                    // Only code "0" counts as success; any other code shows the server's msg field
                    // instead.
                    if (JsonUtil.optString(json_test, "code").equals("0")) {
                        // The column map's size is passed as the column count for parsing the
                        // table, and getCell reads each field of row i through that map by column
                        // name.
                        HashMap<String, Integer> map = ApiRequests.parseColumnIndexMap(json);
                        String[][] matrix = ApiRequests.parseTable(map.size(), json);
                        if (null != matrix) {
                            for (int i = 0; i < matrix.length; ++i) {
                                ExaminationListModel model = new ExaminationListModel();

                                model.setExam_time_id(ApiRequests.getCell(map, matrix, i, "exam_time_id"));
                                model.setCourse_name(ApiRequests.getCell(map, matrix, i, "course_name"));
                                model.setExam_date(ApiRequests.getCell(map, matrix, i, "exam_date"));
                                model.setExam_begin_time(ApiRequests.getCell(map, matrix, i, "exam_begin_time"));
                                model.setExam_end_time(ApiRequests.getCell(map, matrix, i, "exam_end_time"));
                                examinationListModels.add(model);
                            }

                            // An empty table reports no data instead of refreshing; a null matrix
                            // below is handled the same way.
                            if (0 == matrix.length) {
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
                        msg.obj = JsonUtil.optString(json_test, "msg");
                        handler.sendMessage(msg);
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

    /**
     * position indexes examinationListModels directly, matching the shown order because the
     * adapter was built on this same list. Passing the session as well as the plan makes
     * MyExamination take its per-session branch.
     */
    private void openMyExamination(AdapterView<?> adapter, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, MyExamination.class);
        intent.putExtra("examination", examination);
        intent.putExtra("examinationListModel", examinationListModels.get(position));
        startActivity(intent);
    }
}
