/*
 * Lists the invigilation plans for the logged-in user's current school year and term. onCreate
 * wires the list to a shared Examination list, then posts one signed get_exam_invigilate_list
 * request; the callback maps each returned row's id and name into an Examination and reports
 * through the handler, which closes the loading dialog and refreshes or toasts. Tapping a plan
 * opens MyExamination with only that plan, so it shows the personal arrangement view.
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

import app.adapter.ExaminationAdapter;

// 考试科目
public class ExaminationQueryAct extends BaseActivity {

    /**
     * Created in loadExaminations before the request; the handler dismisses it on every message.
     */
    LoadingDialog loadingDialog;
    ExaminationAdapter adapter;
    /**
     * Filled by the response callback and read by both the adapter and openExamination, so
     * positions line up; it is never cleared.
     */
    private List<Examination> examinations = new ArrayList<>();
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
                    Toast.makeText(ExaminationQueryAct.this, message, Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_examination_query);

        setTitleText("考试科目");

        // Order matters: the adapter must exist before any response can send a refresh.
        setupListView();
        loadExaminations();
    }

    private void setupListView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ExaminationAdapter(this, examinations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openExamination(parent, view, position, id));
    }

    private void loadExaminations() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();

        // The filter comes from the user info held by application, so this assumes getUserInfo
        // already returns a loaded user.
        JSONObject param1 = ApiRequests.buildJsonPairs(
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year());

        // Only the first page of up to 100 plans is requested.
        JSONObject param2 = new JSONObject();
        try {
            param2.put("limit", "100");
            param2.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Signed over a request rebuilt identically below; change both builds together.
        String sign = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("getData", "get_exam_invigilate_list", "",
                param1,
                param2));

        Call<String> callback = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.buildTablePageRequestWithPage("getData", "get_exam_invigilate_list", "",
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
                    // Non-zero code: the server's msg text is toasted and the list stays empty.
                    if (JsonUtil.optString(json_test, "code").equals("0")) {
                        HashMap<String, Integer> map = ApiRequests.parseColumnIndexMap(json);
                        String[][] matrix = ApiRequests.parseTable(map.size(), json);
                        if (null != matrix) {
                            for (int i = 0; i < matrix.length; ++i) {
                                Examination model = new Examination();

                                // Only the id and name are read from each row; the id is what
                                // ExaminationListAct and MyExamination later send as
                                // exam_invigilate_id.
                                model.setExam_invigilate_id(ApiRequests.getCell(map, matrix, i, "exam_invigilate_id"));
                                model.setExam_invigilate_name(ApiRequests.getCell(map, matrix, i, "exam_invigilate_name"));
                                examinations.add(model);
                            }

                            // Zero rows shows a no-data toast; otherwise a what-0 message
                            // refreshes the list.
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
     * No session extra is added, so MyExamination receives a null examinationListModel and queries
     * by the current user.
     */
    private void openExamination(AdapterView<?> adapter, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, MyExamination.class);
        intent.putExtra("examination", examinations.get(position));
        startActivity(intent);
    }
}
