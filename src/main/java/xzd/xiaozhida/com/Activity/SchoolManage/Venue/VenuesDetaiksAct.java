/*
 * Shows one venue application and lets the current user act on it according to role and status.
 * onCreate reads a role flag and a serialized Venues from the intent. Each onResume shows a
 * loading dialog and starts a thread that posts a signed place_apply_detail request. Replies reach
 * messageHandler: what 2 copies the detail into the shared venues object and calls refreshView,
 * which fills the views and picks the visible controls; what 1 handles the reply to
 * change_place_apply_status, sent by the confirm, cancel or reject buttons. A successful status
 * change broadcasts refreshAction and closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.Venue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.bean.Executor;
import xzd.xiaozhida.com.bean.Venues;

import app.adapter.FileImageAdapter;
import app.adapter.ExecutorAdapter;

/**
 * Implements OnClickListener so that the single onClick handles every button registered in
 * initViews, plus the base class's backLayout.
 */
public class VenuesDetaiksAct extends BaseActivity implements View.OnClickListener {
    GridView categoryGrid;
    TextView placeNameText;
    TextView timeText;
    TextView statusText;
    TextView remarkText;
    MyListView executorList;


    /**
     * Shown only to the applicant who created the record, and only while the status is 未确认 or 已确认
     * (see refreshView).
     */
    LinearLayout operationLayout;

    /**
     * Shown only when topType is "2" and the status is none of 已否决, 已结束 or 已评价.
     */
    LinearLayout reviewLayout;
    /**
     * Visible only for status 已评价, where it holds the three saved scores, the description and the
     * attachment grid.
     */
    LinearLayout ratingLayout;

    TextView evaluateButton;
    TextView confirmButton;
    TextView editButton;
    TextView cancelButton;
    TextView backButton;
    TextView rejectButton;

    RatingBar responseRating;
    RatingBar fieldServiceRating;
    RatingBar hygieneRating;
    TextView descText;

    GridView attachmentGrid;


    LoadingDialog loadingDialog;

    /**
     * Role flag from the intent. refreshView switches on "0", "1" and "2", so the flag must be
     * present: a switch on a null String throws NullPointerException.
     */
    String topType;
    /**
     * Comes from the intent and must be non-null, because both requests read its id. Each detail
     * reply overwrites its fields in place, so the edit and evaluation screens receive the latest
     * values.
     */
    Venues venues;

    /**
     * Rebuilt from the person_liables JSON on every refreshView.
     */
    List<Executor> executors = new ArrayList<>();
    ExecutorAdapter executorAdapter;

    /**
     * Filled from the comma-separated cate_names on every refreshView.
     */
    List<String> categoryNames = new ArrayList<>();
    ArrayAdapter<String> categoryAdapter;

    FileImageAdapter attachmentAdapter;

    /**
     * Rebuilt from venues' attachment URLs only when the record is in the 已评价 state.
     */
    List<PhotoItem> attachments = new ArrayList<>();


    /**
     * Local broadcast sent before closing after a successful status change, a title-bar back or
     * the hardware back key, so a listening screen can reload. back_button closes without sending
     * it.
     */
    String refreshAction = "com.oa.abc.FEAGMENT_REFRESH";

    /**
     * Created on the main thread and bound to its looper, so handleMessage runs there and may
     * touch views. Network callbacks pass the raw body as msg.obj: what 1 carries a status-change
     * reply and what 2 carries the detail.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsons;

            switch (msg.what) {
                case 1:
                    String updateJson = (String) msg.obj;
                    try {
                        // A null or malformed body throws here and lands in the catch, which only
                        // hides the dialog.
                        JSONObject json = new JSONObject(updateJson);
                        String code = json.getString("code");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Code "0" means success: the server message is shown, the refresh
                        // broadcast goes out and the screen finishes. Any other code shows the
                        // message and keeps the screen open.
                        if (code.equals("0")) {
                            Toast.makeText(VenuesDetaiksAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(refreshAction);
                            LocalBroadcastManager.getInstance(VenuesDetaiksAct.this).sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(VenuesDetaiksAct.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;

                case 2:
                    String dateJson = (String) msg.obj;
                    try {
                        jsons = new JSONObject(dateJson);

                        if (jsons.getString("code").equals("0")) {//数据获取成功

                            // Every element of data overwrites the same venues object, so with
                            // several elements the last one wins. An empty array leaves the intent
                            // values untouched.
                            JSONArray jsonArray = JsonUtil.optJSONArray(jsons, "data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                venues.setId(JsonUtil.optString(json, "id"));
                                venues.setTeaching_place_id(JsonUtil.optString(json, "teaching_place_id"));
                                venues.setPlace_name(JsonUtil.optString(json, "place_name"));
                                venues.setStatus(JsonUtil.optString(json, "status"));
                                venues.setRemark(JsonUtil.optString(json, "remark"));
                                venues.setBegin_time(JsonUtil.optString(json, "begin_time"));
                                venues.setEnd_time(JsonUtil.optString(json, "end_time"));
                                venues.setPerson_liables(JsonUtil.optString(json, "person_liables"));
                                venues.setCreate_time(JsonUtil.optString(json, "create_time"));
                                venues.setCate_names(JsonUtil.optString(json, "cate_names"));
                                venues.setUser_id(JsonUtil.optString(json, "user_id"));
                                venues.setResponse_time(JsonUtil.optString(json, "response_time"));
                                venues.setField_service(JsonUtil.optString(json, "field_service"));
                                venues.setEnvironment_hygiene(JsonUtil.optString(json, "environment_hygiene"));

                                venues.setBuilding(JsonUtil.optString(json, "building"));
                                venues.setFloor(JsonUtil.optString(json, "floor"));
                                venues.setEvent_name(JsonUtil.optString(json, "event_name"));
                                venues.setDesc(JsonUtil.optString(json, "desc"));
                                venues.setUser_ids(JsonUtil.optString(json, "user_ids"));

                                // A missing or empty ATTACHMENT_count counts as 0, and
                                // ATTACHMENT_File is read only when the count is positive. A
                                // non-numeric count throws NumberFormatException, which skips the
                                // rest of the parse.
                                String fileConunt = TextUtils.isEmpty(JsonUtil.optString(json, "ATTACHMENT_count")) ? "0" : JsonUtil.optString(json, "ATTACHMENT_count");
                                int imgCount = Integer.parseInt(fileConunt);
                                List<String> pics = new ArrayList<>();
                                if (imgCount > 0) {
                                    JSONArray photos = JsonUtil.optJSONArray(json, "ATTACHMENT_File");
                                    for (int j = 0; j < photos.length(); j++) {
                                        // Blank entries are dropped; for example ["a.jpg", "",
                                        // "b.jpg"] yields two pictures.
                                        if (!TextUtils.isEmpty(photos.getString(j))) {
                                            String url = photos.getString(j);
                                            pics.add(url);
                                        }
                                    }
                                }
                                // Set even when the list is empty, so a record without attachments
                                // shows none.
                                venues.setATTACHMENT_File(pics);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after success and also after a non-zero code or a parse error. The
                    // screen then renders whatever venues already holds, and refreshView dismisses
                    // the dialog.
                    refreshView();
                    break;
            }
        }

    };

    /**
     * Binds views by id and registers this activity as the click listener for each action button
     * and the base class's backLayout. It must run after setContentView in onCreate.
     */
    private void initViews() {
        setTitleText("场地申请详情");
        categoryGrid = (GridView) findViewById(R.id.category_grid);
        placeNameText = (TextView) findViewById(R.id.place_name_text);
        timeText = (TextView) findViewById(R.id.time_text);
        statusText = (TextView) findViewById(R.id.status_text);
        remarkText = (TextView) findViewById(R.id.remark_text);
        executorList = (MyListView) findViewById(R.id.executor_list);

        operationLayout = (LinearLayout) findViewById(R.id.operation_layout);
        reviewLayout = (LinearLayout) findViewById(R.id.review_layout);
        ratingLayout = (LinearLayout) findViewById(R.id.rating_layout);

        responseRating = (RatingBar) findViewById(R.id.response_rating);
        fieldServiceRating = (RatingBar) findViewById(R.id.field_service_rating);
        hygieneRating = (RatingBar) findViewById(R.id.hygiene_rating);
        descText = (TextView) findViewById(R.id.desc_text);

        attachmentGrid = (GridView) findViewById(R.id.attachment_grid);


        evaluateButton = (TextView) findViewById(R.id.evaluate_button);

        evaluateButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.confirm_button);

        confirmButton.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.edit_button);

        editButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(this);
        backButton = (TextView) findViewById(R.id.back_button);

        backButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        rejectButton = (TextView) findViewById(R.id.reject_button);

        rejectButton.setOnClickListener(this);

    }

    /**
     * Carries the status code chosen in onClick into changeStatus on a worker thread.
     */
    private class StatusTask implements Runnable {
        String code;
        public StatusTask(String code) {
            this.code = code;
        }

        @Override
        public void run() {
            changeStatus(code);
        }
    }


    //更改状态
    private void changeStatus(String status) {
        // Builds the change_place_apply_status command with the record id and the new status. The
        // signature is computed over the same combined JSON that is sent as text, so both are
        // built from identical inputs.
        JSONObject dataJson = ApiRequests.buildCmdRequest("change_place_apply_status");

        JSONObject bodyJson = ApiRequests.buildJsonPairs(
                "id", venues.getId(),
                "status", status
        );
        String signedBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(dataJson, bodyJson));

        // enqueue is asynchronous, so the worker thread ends at once; the reply reaches
        // messageHandler as what 1.
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(dataJson, bodyJson).toString(), ApiRequests.currentDateTime(), signedBody)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Retrofit gives a null body for unsuccessful HTTP codes; it is still
                            // forwarded and fails JSON parsing in the handler.
                            String result = response.body();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            messageHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VenuesDetaiksAct.this, "网络请求失败", Toast.LENGTH_LONG).show();
                    }
                });

    }

    //加载申请信息
    public class DetailTask extends Thread {
        /**
         * Runs on the thread started in onResume and only starts the asynchronous detail request.
         */
        @Override
        public void run() {
            loadDetail();
        }
    }

    /**
     * Requests place_apply_detail for the current id. A reply goes to messageHandler as what 2,
     * whose branch always ends in refreshView.
     */
    private void loadDetail() {
        JSONObject dataJson = ApiRequests.buildCmdRequest("place_apply_detail");

        JSONObject bodyJson = ApiRequests.buildJsonPairs(
                "id", venues.getId()
        );
        String signedBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(dataJson, bodyJson));

        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(dataJson, bodyJson).toString(), ApiRequests.currentDateTime(), signedBody)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String result = response.body();
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = result;
                            messageHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // On a transport failure refreshView does not run, so the views keep what
                        // they showed before.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Renders venues into the views and decides which action controls are visible from the status,
     * topType and whether the logged-in user created the record. It ends by hiding the loading
     * dialog.
     */
    @SuppressLint("SetTextI18n")
    private void refreshView() {
        //清空集合
        categoryNames.clear();
        // Categories arrive as one comma-separated string; for example "A,B,C" gives three grid
        // cells, while an empty or null value gives none and hides the grid.
        String[] categoryArr = TextUtils.isEmpty(venues.getCate_names()) ? new String[]{} : venues.getCate_names().split(",");
        Collections.addAll(categoryNames, categoryArr);
        if (categoryNames.size() > 0) {
            categoryAdapter = new ArrayAdapter<String>(this, R.layout.category_item, categoryNames);
            categoryGrid.setAdapter(categoryAdapter);
            categoryGrid.setVisibility(View.VISIBLE);
        } else {
            categoryGrid.setVisibility(View.GONE);
        }

        placeNameText.setText(venues.getPlace_name());
        // Shows the full begin time, then the end time from index 11 on. For a value shaped
        // "yyyy-MM-dd HH:mm:ss", only the time part of the end is kept. end_time needs at least 11
        // characters here.
        timeText.setText(venues.getBegin_time() + "-" + (venues.getEnd_time().substring(11)));
        statusText.setText(venues.getStatus());


            //状态展示
            if (venues.getStatus() != null) {
                // Each known status gets its own color. An unknown non-null status keeps the raw
                // text set above and the view's current color.
                switch (venues.getStatus()) {
                    case "未确认":
                        statusText.setTextColor(Color.parseColor("#F59E42"));
                        statusText.setText("未确认");
                        break;
                    case "已确认":
                        statusText.setTextColor(Color.parseColor("#ADD273"));
                        statusText.setText("已确认");
                        break;
                    case "已否决":
                        statusText.setTextColor(Color.parseColor("#F63434"));
                        statusText.setText("已否决");
                        break;
                    case "已结束":
                        statusText.setTextColor(Color.parseColor("#ADD273"));
                        statusText.setText("已结束");
                        break;
                    case "已评价":
                        statusText.setTextColor(Color.parseColor("#ADD273"));
                        statusText.setText("已评价");
                        break;
                    case "已撤销":
                        statusText.setTextColor(Color.parseColor("#F59E42"));
                        statusText.setText("已撤销");
                        break;
                }
            }else {
                // A missing status is shown as 未知 in red.
                statusText.setTextColor(Color.parseColor("#F63434"));
                statusText.setText("未知");
            }

        remarkText.setText(venues.getRemark());
        //清空集合
        executors.clear();
        try {
            // person_liables holds a JSON array string. If it is null or not valid JSON, the
            // exception is logged, the list stays empty and the executor list is hidden.
            JSONArray jsonArray = new JSONArray(venues.getPerson_liables());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Executor executor = new Executor();
                executor.setReal_name(JsonUtil.optString(json, "real_name"));
                executor.setMobile_number(JsonUtil.optString(json, "mobile_number"));
                executors.add(executor);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (executors.size() > 0) {
            executorAdapter = new ExecutorAdapter(this, executors);
            executorList.setAdapter(executorAdapter);
            executorList.setVisibility(View.VISIBLE);
        } else {
            executorList.setVisibility(View.GONE);
        }


        //已评价 状态
        if ("已评价".equals(venues.getStatus())) {
            ratingLayout.setVisibility(View.VISIBLE);
            evaluateButton.setVisibility(View.GONE);


            // Scores arrive as strings and are parsed to floats; for example "4.5" shows four and
            // a half stars. They must be numeric at this point.
            responseRating.setRating(Float.parseFloat(venues.getResponse_time()));
            fieldServiceRating.setRating(Float.parseFloat(venues.getField_service()));
            hygieneRating.setRating(Float.parseFloat(venues.getEnvironment_hygiene()));
            descText.setText(venues.getDesc());

            //清空集合
            attachments.clear();
            if (venues.getATTACHMENT_File().size() > 0) {
                for (int i = 0; i < venues.getATTACHMENT_File().size(); i++) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(venues.getATTACHMENT_File().get(i));
                    attachments.add(photoItem);
                }
            }
            // The adapter receives "1" and messageHandler as given. The handler acts only on what
            // 1 and 2 and ignores any other value.
            attachmentAdapter = new FileImageAdapter(this, attachments, "1", messageHandler);
            attachmentGrid.setAdapter(attachmentAdapter);
        } else {
            ratingLayout.setVisibility(View.GONE);
            // Role branch for records that are not yet rated. The existing comment marks "0" as
            // the applicant.
            switch (topType) {
                //申请人
                case "0":
                    confirmButton.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.GONE);
                    // Applicant actions are offered only when the record's user_id matches the
                    // logged-in user. 未确认 or 已确认 shows the operation area, 已结束 offers evaluation,
                    // and any other status shows neither.
                    if (venues.getUser_id().equals(application.getUserInfo().getUserId())) {
                        switch (venues.getStatus() == null ? "" : venues.getStatus()) {
                            case "未确认":
                            case "已确认":
                                evaluateButton.setVisibility(View.GONE);
                                operationLayout.setVisibility(View.VISIBLE);
                                break;
                            case "已结束":
                                evaluateButton.setVisibility(View.VISIBLE);
                                operationLayout.setVisibility(View.GONE);
                                break;
                            default:
                                evaluateButton.setVisibility(View.GONE);
                                operationLayout.setVisibility(View.GONE);
                                break;
                        }

                    } else {
                        operationLayout.setVisibility(View.GONE);
                        evaluateButton.setVisibility(View.GONE);
                    }
                    break;
                case "1":
                    evaluateButton.setVisibility(View.GONE);

                    operationLayout.setVisibility(View.GONE);
                    reviewLayout.setVisibility(View.GONE);
                    // Role "1" sees only the confirm button, and only while the status is 未确认.
                    if ("未确认".equals(venues.getStatus())) {
                        confirmButton.setVisibility(View.VISIBLE);
                    } else {
                        confirmButton.setVisibility(View.GONE);
                    }
                    break;
                case "2":
                    confirmButton.setVisibility(View.GONE);
                    evaluateButton.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.GONE);
                    //已否决 已结束 已评价状态隐藏审核区域
                    if (!"已否决".equals(venues.getStatus()) && !"已结束".equals(venues.getStatus()) && !"已评价".equals(venues.getStatus())) {
                        // Role "2" sees the review area for any other status, including null.
                        reviewLayout.setVisibility(View.VISIBLE);

                    } else {
                        reviewLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        // Dismissing here covers every path into refreshView, including a detail reply whose code
        // was not "0".
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Confirm, reject and cancel each replace loadingDialog with a new one and start a StatusTask,
     * with codes "10", "20" and "30" respectively. Edit and evaluate pass venues to another
     * screen; returning from it triggers onResume and a fresh detail load.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Thread thread;
        switch (v.getId()) {
            case R.id.evaluate_button:
                intent = new Intent(this, EvaluationAct.class);
                intent.putExtra("venues", venues);
                startActivity(intent);
                break;
            case R.id.confirm_button:
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                thread = new Thread(new StatusTask("10"));
                thread.start();
                break;
            case R.id.edit_button:
                intent = new Intent(this, ApplyVenuesAct.class);
                intent.putExtra("venues", venues);
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
            case R.id.cancel_button:
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                thread = new Thread(new StatusTask("30"));
                thread.start();
                break;
            case R.id.reject_button:
                loadingDialog = new LoadingDialog(this, "数据加载中...");
                loadingDialog.show();
                thread = new Thread(new StatusTask("20"));
                thread.start();
                break;
            // Title-bar back broadcasts the refresh action before closing, unlike back_button
            // below.
            case R.id.btSystemBack:
                Intent intent1 = new Intent(refreshAction);
                LocalBroadcastManager.getInstance(VenuesDetaiksAct.this).sendBroadcast(intent1);
                finish();
                break;
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Intent extras are read before initViews, and the layout must be set before views are looked
     * up. The first detail load starts later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.venues_detail);

        topType = getIntent().getStringExtra("topType");
        venues = (Venues) getIntent().getSerializableExtra("venues");

        initViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(refreshAction);
            LocalBroadcastManager.getInstance(VenuesDetaiksAct.this).sendBroadcast(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        DetailTask detailTask = new DetailTask();
        new Thread(detailTask).start();
    }
}
