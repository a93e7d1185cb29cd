/*
 * Shows one open class and, depending on the "act" extra, either displays it, reviews it with
 * approve or reject, or first loads it from the server by code. onCreate picks the mode. Loaded
 * data reaches the screen through bindDetails, which fills the views and, unless the status is
 * "12", asks the server for its time to decide which entries to show. Network callbacks report to
 * one Handler by message code: 0 carries the server time, 1 falls back to the device clock, 2
 * binds loaded details and 3 shows an error toast. The handler and the status "12" branch close
 * the shared loading dialog; authorize instead ends the screen on success.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.WebViewAct;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.bean.OpenClass;

@SuppressLint("SetTextI18n")
public class OpenClassDetailsAct extends BaseFontAct implements View.OnClickListener {

    /**
     * The class on display. It comes from the intent in modes "0" to "2" or is rebuilt by
     * loadOpenClassList in mode "3". bindDetails and handler cases 0 and 1 read it, so it must be
     * set before they run.
     */
    OpenClass openClass;
    /**
     * Set only in mode "3" and sent as the "code" parameter of the list request.
     */
    String classCodes;
    /**
     * Created on first use by bindDetails or loadOpenClassList and reused after that, so one
     * dialog can stay open across the load-then-bind sequence of mode "3".
     */
    LoadingDialog loadingDialog;

    /**
     * tvEvaluate, tvLectureNotes, tvWebapp and tvResultHint are the four entries whose visibility
     * is switched by status, sign-in window and mode.
     */
    private TextView tvCreatorName, tvTitle, tvTeacherName, tvSummary,
            tvCourseName, tvTime, tvClassName, tvPlaceName, tvStatus, tvEvaluate,
            tvLectureNotes, tvResultHint, tvWebapp;
    private TextView tvAuthUserName, tvAuthTime, tvAuthContent;
    /**
     * These layouts are switched only in review mode "2", by the class's IsPass value.
     */
    private LinearLayout layoutAuthResult, layoutPassPrompt, layoutPassButtons,
            layoutReviewed, layoutReviewActions;
    private EditText etAuthRemark;

    /**
     * Must run after setContentView. It registers this activity as the click listener for six
     * views: evaluate, lecture notes, webapp, apply, refuse and pass. The last three stay locals
     * because only their clicks are needed.
     */
    private void initViews() {
        tvCreatorName = findViewById(R.id.tv_createuser);
        tvTitle = findViewById(R.id.tv_title);
        tvTeacherName = findViewById(R.id.tv_teachername);
        tvSummary = findViewById(R.id.tv_summary);
        tvCourseName = findViewById(R.id.tv_coursename);
        tvTime = findViewById(R.id.tv_time);
        tvClassName = findViewById(R.id.tv_classname);
        tvPlaceName = findViewById(R.id.tv_placename);
        tvStatus = findViewById(R.id.tv_status);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        tvEvaluate.setOnClickListener(this);
        tvLectureNotes = findViewById(R.id.tv_lecture_notes);
        tvLectureNotes.setOnClickListener(this);
        tvResultHint = findViewById(R.id.tv_hint);
        tvWebapp = findViewById(R.id.tv_webapp);
        tvWebapp.setOnClickListener(this);

        tvAuthUserName = findViewById(R.id.tv_authuser);
        tvAuthTime = findViewById(R.id.tv_authtime);
        tvAuthContent = findViewById(R.id.tv_authcontent);
        layoutAuthResult = findViewById(R.id.auth_result_layout);
        TextView tvApply = findViewById(R.id.tv_apply);
        tvApply.setOnClickListener(this);
        etAuthRemark = findViewById(R.id.et_authremark);
        layoutPassPrompt = findViewById(R.id.pass_layout);
        TextView tvReject = findViewById(R.id.tv_refuse);
        tvReject.setOnClickListener(this);
        TextView tvApprove = findViewById(R.id.tv_pass);
        tvApprove.setOnClickListener(this);
        layoutPassButtons = findViewById(R.id.pass_card_layout);
        layoutReviewed = findViewById(R.id.auth_layout);
        layoutReviewActions = findViewById(R.id.auth_card_lyaout);
    }

    /**
     * Fills every text view from openClass and then chooses the entry visibility. Status "12" is
     * settled locally. Any other status starts an asynchronous server-time request, and the choice
     * is finished in handler case 0 or 1.
     */
    private void bindDetails() {
        tvCreatorName.setText(openClass.getCreate_user_name());
        tvTitle.setText(openClass.getTitle());
        tvTeacherName.setText(openClass.getTeacher_name());
        tvSummary.setText(openClass.getSummary());
        tvCourseName.setText(openClass.getCourse_name());
        // The range shows the formatted begin time, a dash, then end_time characters 11 to 16. For
        // a value in the form "yyyy-MM-dd HH:mm:ss" that is "HH:mm", so end_time must be at least
        // 16 characters long.
        tvTime.setText(DateUtils.formatMonthDayTime(openClass.getBegin_time()) + "-" + openClass.getEnd_time().substring(11, 16));
        tvClassName.setText(openClass.getClass_name());
        tvPlaceName.setText(openClass.getPlace_name());
        tvStatus.setText(openClass.getStatus_text());
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so
        // status_color must hold a valid color.
        tvStatus.setTextColor(Color.parseColor(openClass.getStatus_color()));
        // status 为 "12" 时隐藏评价/讲稿/webapp 入口并显示提示；其他按服务器时间判定
        if (openClass.getStatus().equals("12")) {
            tvEvaluate.setVisibility(View.GONE);
            tvLectureNotes.setVisibility(View.GONE);
            tvWebapp.setVisibility(View.GONE);
            tvResultHint.setVisibility(View.VISIBLE);
            // In mode "3" the dialog opened by loadOpenClassList is still showing when this runs,
            // so it is closed here because no request follows.
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        } else {
            // Reuses the dialog that loadOpenClassList may already have opened, showing it again
            // only if it was closed.
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) loadingDialog.show();
            } else {
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
            }
            // Asks for "get_serverTime" with an empty condition object. The posted body and the
            // signed plaintext are both built from addCondition(body, params), and the current
            // date-time is passed along with them.
            JSONObject body = ApiRequests.buildCmdRequest("get_serverTime");
            JSONObject params = new JSONObject();
            String plaintext = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, params));
            ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(body, params).toString(),
                          ApiRequests.currentDateTime(), plaintext)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // On a network failure the handler falls back to the device clock, so the
                        // screen still gets a visibility decision.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String content = response.body();
                        try {
                            // Retrofit gives a null body for an unsuccessful response. equals then
                            // throws, and the catch below sends message 1 just as it does for an
                            // empty body.
                            if (!content.equals("")) {
                                JSONObject json = new JSONObject(content);
                                Message msg = new Message();
                                msg.what = 0;
                                // "results" is read as an int count of seconds, which handler case
                                // 0 unboxes and compares with the sign-in times in seconds.
                                msg.obj = JsonUtil.optInt(json, "results");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
        }
    }

    /**
     * Sends the review decision: "1" approves and "2" rejects, as onClick passes them. The remark
     * box text goes along as "content". No loading dialog is shown for this request.
     */
    public void authorize(String pass) {
        JSONObject obj = ApiRequests.buildCmdRequest("auth_open_class");
        JSONObject params = ApiRequests.buildJsonPairs(
            "open_class_id", openClass.getOpen_class_id(),
            "user_id", application.getUserInfo().getUserId(),
            "pass_switch", pass,
            "content", etAuthRemark.getText().toString());
        String body = ApiRequests.buildSignedBody(ApiRequests.addCondition(obj, params));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(obj, params).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String content = response.body();
                try {
                    JSONObject json = new JSONObject(content);
                    // Only code "0" counts as success. Any other code shows the server's "msg"
                    // text through handler case 3, and the screen stays open.
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        // Broadcasts the refresh action so that any receiver registered for it can
                        // reload, then closes this screen.
                        Intent intent = new Intent("com.abc.android.OPEN_CLASS_REFRESH");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = JsonUtil.optString(json, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_apply:
                intent = new Intent(this, OpenCourseApplicationAct.class);
                intent.putExtra("tag", "1");
                intent.putExtra("openclass", openClass);
                startActivity(intent);
                break;
            case R.id.tv_refuse:
                authorize("2");
                break;
            case R.id.tv_pass:
                authorize("1");
                break;
            case R.id.tv_evaluate:
                intent = new Intent(this, OpenClassEvaluationAct.class);
                intent.putExtra("openclass", openClass);
                startActivity(intent);
                break;
            case R.id.tv_lecture_notes:
                intent = new Intent(this, LectureNotesAct.class);
                intent.putExtra("openclass", openClass);
                startActivity(intent);
                break;
            case R.id.tv_webapp:
                Intent it = new Intent(this, WebViewAct.class);
                // The web view gets urltype "2", the class's webapp_url and an empty module name.
                it.putExtra("urltype", "2");
                it.putExtra("appurl", openClass.getWebapp_url());
                it.putExtra("appmodulename", "");
                startActivity(it);
                break;
        }
    }

    /**
     * Message codes: 0 and 1 share one visibility rule and differ only in where the current time
     * comes from; 2 binds the details loaded in mode "3"; 3 closes the dialog and toasts the
     * String in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Worked case with sign-in begin 1000 s and end 2000 s. At time 1500 only the
                    // webapp entry is shown. At 2500 with status "11", evaluate and lecture notes
                    // are shown. At 2500 with any other status, all four entries are hidden. At
                    // 500 no branch matches, so the four entries keep their current visibility.
                    int time = (Integer) msg.obj;
                    try {
                        // Both bounds are divided by 1000 so they are compared in seconds, the
                        // unit of the server time. Times must parse as "yyyy-MM-dd HH:mm:ss".
                        long signBegin = DateUtils.parseToMillis(openClass.getSign_begin_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        long signEnd = DateUtils.parseToMillis(openClass.getSign_end_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        if (time >= signBegin && time <= signEnd) {
                            tvEvaluate.setVisibility(View.GONE);
                            tvLectureNotes.setVisibility(View.GONE);
                            tvWebapp.setVisibility(View.VISIBLE);
                            tvResultHint.setVisibility(View.GONE);
                        } else if (time > signEnd) {
                            if (openClass.getStatus().equals("11")) {
                                tvEvaluate.setVisibility(View.VISIBLE);
                                tvLectureNotes.setVisibility(View.VISIBLE);
                                tvWebapp.setVisibility(View.GONE);
                                tvResultHint.setVisibility(View.GONE);
                            } else {
                                tvEvaluate.setVisibility(View.GONE);
                                tvLectureNotes.setVisibility(View.GONE);
                                tvWebapp.setVisibility(View.GONE);
                                tvResultHint.setVisibility(View.GONE);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
                case 1: {
                    // Used when the server time could not be read; the device clock is brought
                    // down to seconds to match the bounds.
                    long time = DateUtils.toMillis(new Date()) / 1000;
                    try {
                        long signBegin = DateUtils.parseToMillis(openClass.getSign_begin_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        long signEnd = DateUtils.parseToMillis(openClass.getSign_end_time(), "yyyy-MM-dd HH:mm:ss") / 1000;
                        if (time >= signBegin && time <= signEnd) {
                            tvEvaluate.setVisibility(View.GONE);
                            tvLectureNotes.setVisibility(View.GONE);
                            tvWebapp.setVisibility(View.VISIBLE);
                            tvResultHint.setVisibility(View.GONE);
                        } else if (time > signEnd) {
                            if (openClass.getStatus().equals("11")) {
                                tvEvaluate.setVisibility(View.VISIBLE);
                                tvLectureNotes.setVisibility(View.VISIBLE);
                                tvWebapp.setVisibility(View.GONE);
                                tvResultHint.setVisibility(View.GONE);
                            } else {
                                tvEvaluate.setVisibility(View.GONE);
                                tvLectureNotes.setVisibility(View.GONE);
                                tvWebapp.setVisibility(View.GONE);
                                tvResultHint.setVisibility(View.GONE);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
                case 2:
                    // Posted by loadOpenClassList once openClass has been rebuilt, so the new data
                    // is bound and the server-time check starts.
                    bindDetails();
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // msg.obj carries the server's "msg" text, a throwable's message or the
                    // not-found text.
                    String str = (String) msg.obj;
                    Toast.makeText(OpenClassDetailsAct.this, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_class_details);

        setTitleText("公开课查看");

        initViews();

        // The "act" extra must be present: a switch on a null String throws NullPointerException.
        // A value outside "0" to "3" leaves every view unfilled.
        String tag = getIntent().getStringExtra("act");
        switch (tag) {
            // Full view mode: bindDetails fills everything and runs the server-time visibility
            // check.
            case "0":
                openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
                bindDetails();
                break;
            // Read-only mode: fills the text fields without the teacher name, leaves the four
            // entries as they are and makes no request.
            case "1": {
                openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
                tvCreatorName.setText(openClass.getCreate_user_name());
                tvTitle.setText(openClass.getTitle());

                tvSummary.setText(openClass.getSummary());
                tvCourseName.setText(openClass.getCourse_name());
                tvTime.setText(DateUtils.formatMonthDayTime(openClass.getBegin_time()) + "-" + openClass.getEnd_time().substring(11, 16));
                tvClassName.setText(openClass.getClass_name());
                tvPlaceName.setText(openClass.getPlace_name());
                tvStatus.setText(openClass.getStatus_text());
                tvStatus.setTextColor(Color.parseColor(openClass.getStatus_color()));
                break;
            }
            // Review mode: the title changes and all four entries are hidden. IsPass "0" means the
            // class is not yet reviewed and shows the remark box and buttons; any other value
            // shows the earlier reviewer, time and remark.
            case "2": {
                setTitleText("公开课审核");
                openClass = (OpenClass) getIntent().getSerializableExtra("openclass");
                tvCreatorName.setText(openClass.getCreate_user_name());
                tvTitle.setText(openClass.getTitle());
                tvSummary.setText(openClass.getSummary());
                tvCourseName.setText(openClass.getCourse_name());
                tvTime.setText(DateUtils.formatMonthDayTime(openClass.getBegin_time()) + "-" + openClass.getEnd_time().substring(11, 16));
                tvClassName.setText(openClass.getClass_name());
                tvPlaceName.setText(openClass.getPlace_name());
                tvStatus.setText(openClass.getStatus_text());
                tvStatus.setTextColor(Color.parseColor(openClass.getStatus_color()));

                tvEvaluate.setVisibility(View.GONE);
                tvLectureNotes.setVisibility(View.GONE);
                tvWebapp.setVisibility(View.GONE);
                tvResultHint.setVisibility(View.GONE);
                if (openClass.getIsPass().equals("0")) {
                    layoutPassPrompt.setVisibility(View.VISIBLE);
                    layoutPassButtons.setVisibility(View.VISIBLE);
                    layoutReviewed.setVisibility(View.GONE);
                    layoutReviewActions.setVisibility(View.GONE);
                    layoutAuthResult.setVisibility(View.GONE);
                } else {
                    layoutPassPrompt.setVisibility(View.GONE);
                    layoutPassButtons.setVisibility(View.GONE);
                    layoutReviewed.setVisibility(View.VISIBLE);
                    layoutReviewActions.setVisibility(View.VISIBLE);
                    layoutAuthResult.setVisibility(View.VISIBLE);
                    tvAuthUserName.setText(openClass.getAuth_user_name());
                    tvAuthTime.setText(openClass.getAuth_time());
                    tvAuthContent.setText(openClass.getAuth_content());
                }
                break;
            }
            // Lookup mode: nothing is bound until loadOpenClassList posts message 2 or 3.
            case "3":
                classCodes = getIntent().getStringExtra("codes");
                loadOpenClassList();
                break;
        }

    }

    /**
     * Requests "open_class_list" for the current user with auth "all", filtered by classCodes. The
     * dialog opened here stays up until bindDetails or handler case 3 closes it.
     */
    public void loadOpenClassList() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        }
        JSONObject body = ApiRequests.buildCmdRequest("open_class_list");
        JSONObject params = ApiRequests.buildJsonPairs(
            "user_id", application.getUserInfo().getUserId(),
            "auth", "all",
            "code", classCodes);
        String plaintext = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, params));
        ScalarApiClient.getInstance().getApi()
            .postSigned(ApiRequests.addCondition(body, params).toString(),
                      ApiRequests.currentDateTime(), plaintext)
            .enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();

                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String content = response.body();
                    try {
                        JSONObject json = new JSONObject(content);
                        Message msg;
                        // Only code "0" is parsed. Any other code sends the server's "msg" to
                        // handler case 3.
                        if (JsonUtil.optString(json, "code").equals("0")) {
                            JSONArray array = JsonUtil.optJSONArray(json, "results");
                            // openClass is replaced on each pass, so the last element of "results"
                            // is the one shown. An empty array leaves openClass unchanged, and
                            // message 3 is sent if no class has been loaded.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                // Each field is copied as a string with JsonUtil.optString, under
                                // keys that must match the server's exact spelling, including
                                // "IsPass" and "IsEva".
                                openClass = new OpenClass();
                                openClass.setOpen_class_id(JsonUtil.optString(obj, "open_class_id"));
                                openClass.setCode_type(JsonUtil.optString(obj, "code_type"));
                                openClass.setCode(JsonUtil.optString(obj, "code"));
                                openClass.setTitle(JsonUtil.optString(obj, "title"));
                                openClass.setSummary(JsonUtil.optString(obj, "summary"));
                                openClass.setLevel(JsonUtil.optString(obj, "level"));
                                openClass.setLevel_text(JsonUtil.optString(obj, "level_text"));
                                openClass.setPrize(JsonUtil.optString(obj, "prize"));
                                openClass.setTime_type(JsonUtil.optString(obj, "time_type"));
                                openClass.setBegin_time_text(JsonUtil.optString(obj, "begin_time_text"));
                                openClass.setEnd_time_text(JsonUtil.optString(obj, "end_time_text"));
                                openClass.setBegin_time(JsonUtil.optString(obj, "begin_time"));
                                openClass.setEnd_time(JsonUtil.optString(obj, "end_time"));
                                openClass.setSign_begin_time(JsonUtil.optString(obj, "sign_begin_time"));
                                openClass.setSign_end_time(JsonUtil.optString(obj, "sign_end_time"));
                                openClass.setType(JsonUtil.optString(obj, "type"));

                                openClass.setSchool_name(JsonUtil.optString(obj, "school_name"));
                                openClass.setTeacher_name(JsonUtil.optString(obj, "teacher_name"));
                                openClass.setRemark(JsonUtil.optString(obj, "remark"));
                                openClass.setIsPass(JsonUtil.optString(obj, "IsPass"));
                                openClass.setCourse_name(JsonUtil.optString(obj, "course_name"));
                                openClass.setClass_name(JsonUtil.optString(obj, "class_name"));
                                openClass.setPlace_name(JsonUtil.optString(obj, "place_name"));
                                openClass.setWebapp_url(JsonUtil.optString(obj, "webapp_url"));
                                openClass.setCreate_time(JsonUtil.optString(obj, "create_time"));
                                openClass.setStatus(JsonUtil.optString(obj, "status"));
                                openClass.setStatus_color(JsonUtil.optString(obj, "status_color"));
                                openClass.setAuth_user_name(JsonUtil.optString(obj, "auth_user_name"));
                                openClass.setAuth_time(JsonUtil.optString(obj, "auth_time"));
                                openClass.setAuth_content(JsonUtil.optString(obj, "auth_content"));
                                openClass.setCreate_user_name(JsonUtil.optString(obj, "create_user_name"));
                                openClass.setIsEva(JsonUtil.optString(obj, "IsEva"));
                                openClass.setClass_id(JsonUtil.optString(obj, "class_id"));
                                openClass.setStatus_text(JsonUtil.optString(obj, "status_text"));

                                // The evaluation list and the other list start empty, so the
                                // rebuilt object never carries unset lists.
                                openClass.setEvaluationList(new ArrayList<>());
                                openClass.setmList(new ArrayList<>());
                            }
                            msg = new Message();
                            if (openClass != null) {
                                msg.what = 2;
                            } else {
                                msg.what = 3;
                                msg.obj = "未找到该公开课";
                            }
                            handler.sendMessage(msg);
                        } else {
                            msg = new Message();
                            msg.what = 3;
                            msg.obj = JsonUtil.optString(json, "msg");
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // Covers a null body, malformed JSON and a "results" key that is not an
                        // array; each is reported through handler case 3.
                        e.printStackTrace();

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            });
    }

}
