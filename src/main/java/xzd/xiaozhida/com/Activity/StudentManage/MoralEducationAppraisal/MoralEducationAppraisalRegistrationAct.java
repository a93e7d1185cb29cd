/*
 * Shows one student's moral-education evaluation screen: the header with photo and details, a list
 * of this term's evaluation records, and a button that opens a scoring dialog. onCreate reads the
 * student and a tag from the intent, fills the header and requests the rule list once; onResume
 * requests the evaluation list on every return to the screen. Both network callbacks report to the
 * shared handler through message codes: 0 means rules were loaded, 1 means an error text to toast,
 * and 2 means records to show. The scoring dialog only opens after code 0 has arrived.
 */
package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.ScoreSelectDialog;
import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.bean.BanGui;
import xzd.xiaozhida.com.bean.ClassDetails;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.EvaluationAdapter;

/**
 * 德育评价--按学生录入德育评价
 */
public class MoralEducationAppraisalRegistrationAct extends BaseActivity {

    /**
     * Rule scope taken from the intent: "bjdy" is sent as rule_mode "2", "xxdy" as "1", and
     * anything else as an empty string. It must not be null, because both loaders call equals on
     * it.
     */
    String tag;
    ImageView photoView;
    TextView nameView,classView,seatView,numberView,selectButton;
    LoadingDialog loadingDialog;
    /**
     * Becomes true only when the handler receives code 0, which means the rule request returned at
     * least one row; until then the select button does nothing.
     */
    boolean loaded;
    Student student;

    ListView listView;
    EvaluationAdapter adapter;
    /**
     * Rules used to build the scoring dialog. Rows are only appended, and loadBanGui runs once per
     * activity instance, so no duplicates build up.
     */
    private final List<BanGui> banGuiList =new ArrayList<>();
    /**
     * The adapter holds this same list instance, so it must be cleared and refilled in place,
     * never reassigned, or the ListView would keep showing the old list.
     */
    List<ClassDetails> classDetailList = new ArrayList<>();

    //当前页码
    int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_moraleducationappraisalregistration21);

        // One loading dialog covers both startup requests; whichever handler message arrives first
        // dismisses it.
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        // Both extras are read before initViews and the loaders because loadStudentInfo,
        // loadBanGui and the click handlers all dereference student and tag.
        student = (Student) getIntent().getSerializableExtra("studentModel");
        tag = (String) getIntent().getSerializableExtra("tag");
        setTitleText("学生考评明细");

        initViews();
        loadStudentInfo();
        loadBanGui();
    }

    @SuppressLint("SetTextI18n")
    private void loadStudentInfo() {
        // The photo URL is built from the student id, and the image loader also gets the school
        // and student ids; the bundled default drawable is passed as the fallback bitmap.
        String url = ApiRequests.studentPhotoUrl(student.getStudent_id(), application);
        ImageLoader.getInstance().display(MoralEducationAppraisalRegistrationAct.this, photoView, application.getSchool().getSchool_id(), student.getStudent_id(), url, BitmapFactory.decodeResource(getResources(), R.drawable.evaluation_student_default));

        nameView.setText("姓名 " + student.getStudent_name());
        classView.setText("班级 " + student.getClass_name());
        seatView.setText("座号 " + student.getSeat_no());
        numberView.setText("学号 " + student.getSchool_no());
    }

    private void initViews() {
        photoView = findViewById(R.id.image_view_student_evaluation_photo3);
        nameView = findViewById(R.id.text_view_student_evaluation_name3);
        classView = findViewById(R.id.class_name_id3);
        seatView = findViewById(R.id.text_view_student_evaluation_no3);
        numberView = findViewById(R.id.tv_school_no_id3);

        selectButton = findViewById(R.id.student_evaluation_select_btn3);
        selectButton.setOnClickListener(v -> openSelectDialog(v));

        listView = findViewById(R.id.activity_student_home_list3);
        // The adapter is built on the still-empty classDetailList; rows appear later when the
        // handler calls notifyDataSetChanged for code 2.
        adapter = new EvaluationAdapter(this, classDetailList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> openClassDetail(adapterView, view, i, l));

        photoView.setOnClickListener(v -> previewPhoto(v));
    }

    /**
     * 班规列表
     */
    private void loadBanGui() {
        // Asks for student-object rules ("object" is "1") of the mode chosen by tag. For example,
        // tag "xxdy" yields rule_mode "1".
        JSONObject modeObj = ApiRequests.buildJsonPairs(
                "rule_mode", tag.equals("bjdy") ? "2" : tag.equals("xxdy") ? "1" : "",
                "object", "1");
        JSONObject pageObj = new JSONObject();
        try {
            // Up to 100 rules are requested in a single page; any rules beyond that are not
            // fetched.
            pageObj.put("limit", "100");
            pageObj.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same request is built twice: once as the plain payload and once inside the signed
        // body. Both use the single requestDateTime, so the timestamp sent matches the one that
        // was signed.
        JSONObject data = ApiRequests.buildTablePageRequestWithPage("getData", "get_bangui", null, modeObj, pageObj);
        String requestDateTime = ApiRequests.currentDateTime();
        String formData = ApiRequests.buildSignedBodyAt(
                requestDateTime,
                ApiRequests.buildTablePageRequestWithPage("getData", "get_bangui", null, modeObj, pageObj)
        );
        ScalarApiClient.getInstance().getApi().postSigned(
                data.toString(),
                requestDateTime,
                formData
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String raw = response.body();
                    JSONObject result = new JSONObject(raw);
                    // The server's code "0" means success; any other code shows the server's msg
                    // text through handler code 1.
                    if (JsonUtil.optString(result, "code").equals("0")) {
                        // The response is tabular: a column-name-to-index map plus a row table,
                        // and getCell looks up each field by column name for row i.
                        HashMap<String, Integer> field_map = ApiRequests.parseColumnIndexMap(raw);
                        String[][] table = ApiRequests.parseTable(field_map.size(), raw);
                        if (table != null) {
                            for (int i = 0; i < table.length; i++) {
                                BanGui model = new BanGui();
                                model.setID(ApiRequests.getCell(field_map, table, i, "id"));
                                model.setTitle(ApiRequests.getCell(field_map, table, i, "title"));
                                model.setObject(ApiRequests.getCell(field_map, table, i, "Object"));
                                model.setCount(ApiRequests.getCell(field_map, table, i, "count"));
                                banGuiList.add(model);
                            }
                            Message message = new Message();
                            // A successful but empty table is reported as the error "没有数据" (no
                            // data), so loaded stays false and the select button stays inactive.
                            if (table.length == 0) {
                                message.what = 1;
                                message.obj = "没有数据";
                            } else {
                                message.what = 0;
                            }
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "没有数据";
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(result, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 考评列表
     */
    private void loadEvaluations() {
        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_eva_current_term");
        // Uses the same tag-to-rule_mode mapping as loadBanGui, so the records match the rules
        // offered in the dialog.
        String mode = tag.equals("bjdy") ? "2" : tag.equals("xxdy") ? "1" : "";
        // Records are limited to this student and to the current school year and term stored in
        // the logged-in user's info.
        JSONObject conditionObj = ApiRequests.buildJsonPairs(
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "rule_mode", mode,
                "student_id", student.getStudent_id());
        JSONObject pageObj = new JSONObject();
        try {
            pageObj.put("limit", "15");
            pageObj.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject data = ApiRequests.addPage(ApiRequests.addCondition(cmdObj, conditionObj), pageObj);
        String requestDateTime = ApiRequests.currentDateTime();
        String formData = ApiRequests.buildSignedBodyAt(
                requestDateTime,
                ApiRequests.addPage(ApiRequests.addCondition(cmdObj, conditionObj), pageObj)
        );
        ScalarApiClient.getInstance().getApi().postSigned(
                data.toString(),
                requestDateTime,
                formData
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    int code = response.raw().code();
                    String msg = response.raw().message();
                    // The HTTP status is checked before the body is parsed. A non-200 reply is
                    // reported as the status message followed by the code, for example "Not
                    // Found404".
                    if (code == 200) {
                        String raw = response.body();
                        JSONObject result = new JSONObject(raw);
                        if (JsonUtil.optString(result, "code").equals("0")) {
                            // The list is cleared only after a successful reply, so a failed
                            // reload keeps the rows already shown.
                            classDetailList.clear();
                            JSONArray array = JsonUtil.optJSONArray(result, "results");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                ClassDetails detailModel = new ClassDetails();
                                detailModel.setClass_name(JsonUtil.optString(jsonObject, "class_name"));
                                detailModel.setDspName(JsonUtil.optString(jsonObject, "dsp_name"));
                                detailModel.setDst_id(JsonUtil.optString(jsonObject, "dst_id"));
                                detailModel.setDst_name(JsonUtil.optString(jsonObject, "dst_name"));
                                detailModel.setEva_date(JsonUtil.optString(jsonObject, "eva_date"));
                                detailModel.setEva_id(JsonUtil.optString(jsonObject, "eva_id"));
                                detailModel.setEva_user_name(JsonUtil.optString(jsonObject, "eva_user_name"));
                                detailModel.setGrade_name(JsonUtil.optString(jsonObject, "grade_name"));
                                detailModel.setScore(JsonUtil.optString(jsonObject, "score"));
                                detailModel.setAttachment(JsonUtil.optString(jsonObject, "attachment"));
                                classDetailList.add(detailModel);
                            }
                            // Code 2 makes the handler refresh the adapter, which picks up the
                            // rows just added to classDetailList.
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);

                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = JsonUtil.optString(result, "msg");
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = msg + code;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void openSelectDialog(View v) {
        // Until the rule list has loaded with rows, taps are ignored, so the dialog never receives
        // an empty or partial rule list.
        if (loaded) {
            ScoreSelectDialog dialog = new ScoreSelectDialog(this, banGuiList, application, student);
            dialog.show();
            // After the dialog reports back, the evaluation list is fetched again so a new score
            // appears right away.
            dialog.setListener(this::loadEvaluations);
        }
    }

    private void openClassDetail(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, AssessmentProjectAct.class);
        // The position i indexes classDetailList directly, which works because that same list
        // backs the adapter.
        intent.putExtra("class_detail", classDetailList.get(i));
        intent.putExtra("studentModel", student);
        startActivity(intent);
    }

    /**
     * The handler is created while the activity is being constructed, so it runs its messages on
     * the main thread and can safely update views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before the switch, so every message code, including unknown
            // ones, closes the loading indicator.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Only this code enables openSelectDialog, and it comes only from a non-empty
                    // rule table.
                    loaded = true;
                    break;
                case 1:
                    String error_str = (String) msg.obj;
                    Toast.makeText(MoralEducationAppraisalRegistrationAct.this, error_str, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private void previewPhoto(View v) {
        ArrayList<String> url = new ArrayList<>();
        // A single empty URL is passed with index 0, together with the student id, for the preview
        // screen to use.
        url.add("");
        Intent it = new Intent(this, PreviewPictureAct.class);
        it.putExtra("image_index", 0);
        it.putExtra("student_id", student.getStudent_id());
        it.putExtra("image_urls", url);
        startActivity(it);
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate on the first start and again on every return, for example
        // from AssessmentProjectAct, so each visit fetches the records anew instead of relying on
        // stale rows.
        super.onResume();
        //重新加载列表数据
        loadEvaluations();
    }
}
