/*
 * Shows the stored evaluation of one open class. The OpenClass passed in the intent supplies the
 * code for a single signed request, and the response fills that same object with group scores, a
 * total, written comments and attachments. Network callbacks never touch views: they post message
 * 0 (data ready) or message 1 (error text) to the handler, which builds the expandable score list
 * and the attachment grid on the thread that created the activity. Tapping an attachment opens a
 * picture preview over the URL list collected during parsing.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.adapter.OpenClassEvaluationAdapter;
import app.adapter.PhotoAdapter;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Evaluation;
import xzd.xiaozhida.com.bean.EvaluationChild;
import xzd.xiaozhida.com.bean.OpenClass;

public class OpenClassEvaluationAct extends BaseActivity {

    private CustomExpandableListView evaluationListView;
    private MyGridView attachmentGrid;
    private TextView contentText, totalScoreText;

    //评价得分
    OpenClassEvaluationAdapter evaluationAdapter;

    //公开课评课
    OpenClass openClass;

    /**
     * Filled in the same loop and order as the attachment items, so a grid position is also an
     * index into this list for the preview.
     */
    List<String> imageUrls = new ArrayList<>();
    private void initViews(){
        evaluationListView = findViewById(R.id.evaluation_list_view);
        evaluationListView.setOnGroupClickListener(OpenClassEvaluationAct::onGroupClick);
        attachmentGrid = findViewById(R.id.attachment_grid);
        attachmentGrid.setOnItemClickListener(this::onAttachmentClick);
        contentText = findViewById(R.id.content);
        totalScoreText = findViewById(R.id.total_score);
    }

    //附件
    PhotoAdapter attachmentAdapter;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // The adapter is rebuilt from openClass on each message 0. Groups are expanded
                    // by index after setAdapter, so every score group starts open.
                    evaluationAdapter = new OpenClassEvaluationAdapter(OpenClassEvaluationAct.this,openClass.getEvaluationList());
                    evaluationListView.setAdapter(evaluationAdapter);
                    for (int i = 0; i < openClass.getEvaluationList().size(); i++) {
                        evaluationListView.expandGroup(i);
                    }
                    attachmentAdapter = new PhotoAdapter(OpenClassEvaluationAct.this, openClass.getmList());
                    attachmentGrid.setAdapter(attachmentAdapter);
                    totalScoreText.setText(openClass.getTotal_score());
                    contentText.setText(openClass.getEvaluate_content());
                    break;
                case 1:
                    // Message 1 carries the server msg, an exception message or a throwable
                    // message, and the screen keeps whatever it showed before.
                    Toast.makeText(OpenClassEvaluationAct.this, (String) msg.obj,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Returning true marks the click as handled, so the list never collapses a group. Together
     * with the expandGroup loop in the handler, every score group stays open.
     */
    private static boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * Passes the tapped position and the whole URL list. ArrayList is Serializable, so the cast
     * lets the list travel as an extra.
     */
    private void onAttachmentClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PreviewPictureAct.class);
        intent.putExtra("image_index", position);
        intent.putExtra("image_urls", (Serializable) imageUrls);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_class_evaluation_layout);
        setTitleText("公开课评价");
        // Must run before loadEvaluation, which reads the code from this object and later stores
        // the parsed results back into it.
        openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
        initViews();
        loadEvaluation();
    }

    public void loadEvaluation(){
        // The request is the command get_open_class_evaluate_detail with a condition of user_id,
        // type "1" and the class code.
        JSONObject object = ApiRequests.buildCmdRequest("get_open_class_evaluate_detail");
        JSONObject rowData = ApiRequests.buildJsonPairs(
                "user_id", application.getUserOrRedirect().getUserId(),
                "type", "1",
                "code", openClass.getCode());
        // One timestamp feeds both the signature and the time argument of postSigned. The signed
        // body is built from the same command and condition as the JSON that is sent, so the two
        // match.
        String requestTime = ApiRequests.currentDateTime();
        String post = ApiRequests.buildSignedBodyAt(requestTime, ApiRequests.addCondition(object, rowData));

        retrofit2.Call<String> call = ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(object, rowData).toString(),
                        requestTime,
                        post);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a transport failure, the throwable's message goes to the handler as message
                // 1.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" is parsed. Any other code sends the server's msg as message 1.
                    if (JsonUtil.optString(jsonObject,"code").equals("0")) {
                        JSONObject object1 = JsonUtil.optJSONObject(jsonObject,"results");
                        // evaluate_score holds total_score and a data array of groups, each with a
                        // name and a child array of name/score items. For example, one group with
                        // two children gives one Evaluation whose list holds two EvaluationChild
                        // entries.
                        JSONObject object2 = JsonUtil.optJSONObject(object1,"evaluate_score");
                        openClass.setTotal_score(JsonUtil.optString(object2,"total_score"));
                        JSONArray array = JsonUtil.optJSONArray(object2,"data");

                        List<Evaluation> evaluationList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object3 = array.getJSONObject(i);
                            Evaluation evaluation = new Evaluation();
                            evaluation.setName(JsonUtil.optString(object3,"name"));
                            JSONArray array1 = JsonUtil.optJSONArray(object3,"child");
                            List<EvaluationChild> childList = new ArrayList<>();
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject object4 = array1.getJSONObject(j);
                                EvaluationChild evaluationChild = new EvaluationChild();
                                evaluationChild.setName(JsonUtil.optString(object4,"name"));
                                evaluationChild.setScore(JsonUtil.optString(object4,"score"));
                                childList.add(evaluationChild);
                            }
                            evaluation.setmList(childList);
                            evaluationList.add(evaluation);
                        }
                        openClass.setEvaluationList(evaluationList);

                        openClass.setEvaluate_content(JsonUtil.optString(object1,"evaluate_content"));

                        // Reuses object2 and array for evaluate_attachment.data. Each file yields
                        // a PhotoItem (url, name, type) for the grid, and its url goes to the
                        // preview list.
                        object2 = JsonUtil.optJSONObject(object1,"evaluate_attachment");
                        array = JsonUtil.optJSONArray(object2,"data");
                        List<PhotoItem> mList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object3 = array.getJSONObject(i);
                            PhotoItem photoItem = new PhotoItem();
                            photoItem.setPath(JsonUtil.optString(object3,"file_url"));
                            photoItem.setTitle(JsonUtil.optString(object3,"file_name"));
                            photoItem.setMimeType(JsonUtil.optString(object3,"file_type"));
                            mList.add(photoItem);
                            imageUrls.add(JsonUtil.optString(object3,"file_url"));
                        }
                        // Message 0 is sent only after all three parts are stored, so the handler
                        // reads a complete openClass.
                        openClass.setmList(mList);
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jsonObject,"msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception during parsing, including a body that is not JSON, is reported
                    // through message 1 with the exception's message, and message 0 is not sent.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }
}
