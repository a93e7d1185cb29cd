/*
 * Shows invigilator assignments for one invigilation plan, in two modes chosen by whether a
 * session extra arrived. Without a session, as ExaminationQueryAct opens it, it queries by the
 * current user's name and id across the plan and adds an action that opens ExaminationListAct;
 * with a session, as ExaminationListAct opens it, it queries that session with empty user fields.
 * Either way one signed get_exam_invigilator_layout request fills a shared Proctor list, and the
 * handler closes the loading dialog and refreshes or toasts.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ExaminationQuery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import xzd.xiaozhida.com.bean.Proctor;

import app.adapter.ProctorAdapter;

// 老师/监考老师安排
public class MyExamination extends BaseActivity {

    /**
     * Required in both modes; loadProctors always reads its exam_invigilate_id and
     * openExaminationList forwards it.
     */
    Examination examination;
    /**
     * Optional; null selects the personal mode in onCreate and loadProctors.
     */
    ExaminationListModel examinationListModel;

    LoadingDialog loadingDialog;
    ProctorAdapter adapter;
    /**
     * Filled only by the response callback; the adapter reads it and nothing clears it.
     */
    private List<Proctor> proctors = new ArrayList<>();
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
                    Toast.makeText(MyExamination.this, message, Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_examination);

        examination = (Examination) getIntent().getSerializableExtra("examination");
        examinationListModel = (ExaminationListModel) getIntent().getSerializableExtra("examinationListModel");

        // Personal mode gets an extra action that drills into the plan's sessions; session mode
        // has no such action.
        if (null == examinationListModel) {
            setTitleText("我的监考安排");
            actionView.setText("监考查询");
            actionView.setOnClickListener(view -> openExaminationList(view));
        } else {
            setTitleText("监考安排");
        }

        // Adapter first, because a what-0 message may call notifyDataSetChanged on it.
        setupListView();
        loadProctors();
    }

    private void setupListView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ProctorAdapter(this, proctors);
        // No item click listener is set, so rows are display only.
        listView.setAdapter(adapter);
    }

    private void loadProctors() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        JSONObject param1;
        // Personal mode sends the user's name and id with exam_time_id "0"; session mode below
        // sends empty user fields and the chosen exam_time_id. Both send the plan id, so one
        // endpoint serves both.
        if (examinationListModel == null) {
            param1 = ApiRequests.buildJsonPairs(
                    "user_name", application.getUserInfo().getUserName(),
                    "user_id", application.getUserInfo().getUserId(),
                    "exam_time_id", "0",
                    "exam_invigilate_id", examination.getExam_invigilate_id());
        } else {
            param1 = ApiRequests.buildJsonPairs(
                    "user_name", "",
                    "user_id", "",
                    "exam_time_id", examinationListModel.getExam_time_id(),
                    "exam_invigilate_id", examination.getExam_invigilate_id());
        }

        // Paging is fixed to the first 100 rows.
        JSONObject param2 = new JSONObject();
        try {
            param2.put("limit", "100");
            param2.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Signature and posted body come from two identical builds; keep them in step.
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "get_exam_invigilator_layout", "",
                param1,
                param2));

        Call<String> callback = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildTablePageRequestWithPage("getData", "get_exam_invigilator_layout", "",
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
                    // Success needs code "0"; otherwise the server's msg is toasted.
                    if (JsonUtil.optString(json_test, "code").equals("0")) {
                        HashMap<String, Integer> map = ApiRequests.parseColumnIndexMap(json);
                        // The column count comes from the column map, and each field below is read
                        // by column name through getCell.
                        String[][] matrix = ApiRequests.parseTable(map.size(), json);
                        if (null != matrix) {
                            for (int i = 0; i < matrix.length; ++i) {
                                Proctor model = new Proctor();

                                // Eight named columns are copied into each Proctor, the same way
                                // the other screens copy their rows.
                                model.setSeat_layout_kaoshi_id(ApiRequests.getCell(map, matrix, i, "seat_layout_kaoshi_id"));
                                model.setTeacher_name(ApiRequests.getCell(map, matrix, i, "teacher_name"));
                                model.setCourse_name(ApiRequests.getCell(map, matrix, i, "course_name"));
                                model.setExam_date(ApiRequests.getCell(map, matrix, i, "exam_date"));
                                model.setExam_begin_time(ApiRequests.getCell(map, matrix, i, "exam_begin_time"));
                                model.setExam_end_time(ApiRequests.getCell(map, matrix, i, "exam_end_time"));
                                model.setExam_place(ApiRequests.getCell(map, matrix, i, "exam_place"));
                                model.setKaoshi_name(ApiRequests.getCell(map, matrix, i, "kaoshi_name"));
                                proctors.add(model);
                            }

                            // Zero rows or a null matrix both end in a no-data toast; only a
                            // non-empty table triggers a refresh.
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
     * Forwards only the plan, so ExaminationListAct lists its sessions and a tapped session
     * reopens this screen in session mode.
     */
    private void openExaminationList(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ExaminationListAct.class);
        intent.putExtra("examination", examination);
        startActivity(intent);
    }
}
