/*
 * Loads the current user's class rating items for the current school year and term from the signed
 * API. It turns each item and its grade children into Categories and Grade beans and shows them in
 * an expandable list. The network callback never touches views; it posts messages to the handler.
 * The handler refreshes the adapter, switches between the content and empty layouts, and dismisses
 * the loading dialog. onCreate must bind the views and create the adapter before loadRatingItems
 * runs, because the handler uses them.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassReview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Categories;
import xzd.xiaozhida.com.bean.Grade;

import app.adapter.RatingCalendarAdapter;

public class ComparisonChooseAct extends BaseFontAct {

    /**
     * Handed to the adapter in onCreate and filled in place by the response callback before the
     * handler refreshes the adapter.
     */
    List<Categories> categories = new ArrayList<>();
    RatingCalendarAdapter adapter;
    ExpandableListView categoryList;
    LoadingDialog loadingDialog;
    LinearLayout contentLayout;
    LinearLayout emptyLayout;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 follows a successful load: with at least one item it shows the list and opens
            // the first group, otherwise it shows the empty layout. what 1 carries an error string
            // in obj for a toast. what 2 only refreshes the adapter, which also receives this
            // handler.
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    if (categories.size() > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        categoryList.expandGroup(0);
                    }else{
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // The dialog shown in onCreate is dismissed on both the success and error
                    // paths, so the screen is not left blocked behind it.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String errorInfo = (String) msg.obj;
                    Toast.makeText(ComparisonChooseAct.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 获取评比项目列表
     */
    private void loadRatingItems() {
        JSONObject mainParams = ApiRequests.buildCmdRequest("get_class_rating_item_list");
        // Filters by the logged-in user's current school year, current term and user id.
        JSONObject params = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId());
        // The signature and the posted body both come from mainParams merged with params; the
        // current date-time goes along as a separate argument.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(mainParams, params));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(mainParams, params).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures become a what 1 message whose toast text is the throwable's
                // message.
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Three routes end in a what 1 message. A non-200 status is reported as reason
                    // plus code, e.g. "Not Found: 404". A server code other than "0" is reported
                    // with its msg field. Any exception while reading the body is reported with
                    // its message.
                    int code = response.raw().code();
                    if (code == 200) {
                        String body = response.body();
                        JSONObject resultJson = new JSONObject(body);
                        String code1 = JsonUtil.optString(resultJson, "code");
                        if (code1.equals("0")) {
                            try {
                                JSONArray data = JsonUtil.optJSONArray(resultJson, "results");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject itemJson = data.getJSONObject(i);
                                    Categories item = new Categories();
                                    item.setItem_id(JsonUtil.optString(itemJson, "item_id"));
                                    item.setName(JsonUtil.optString(itemJson, "name"));
                                    item.setDesc(JsonUtil.optString(itemJson, "desc"));
                                    JSONArray gradeData = JsonUtil.optJSONArray(itemJson, "child");
                                    List<Grade> grades = new ArrayList<>();
                                    for (int k = 0; k < gradeData.length(); k++) {
                                        JSONObject gradeJson = gradeData.getJSONObject(k);
                                        Grade grade = new Grade();
                                        grade.setGrade_no(JsonUtil.optString(gradeJson, "grade_no"));
                                        grade.setGrade_name(JsonUtil.optString(gradeJson, "name"));
                                        // Each item starts with its first grade marked selected
                                        // and the rest unselected; an item whose child array is
                                        // empty gets an empty grade list.
                                        if (k == 0) {
                                            grade.setSelect(true);
                                        } else {
                                            grade.setSelect(false);
                                        }
                                        grades.add(grade);
                                    }
                                    item.setGradeList(grades);
                                    categories.add(item);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent even after a caught parse error, so items read before the
                            // failure are still shown and the loading dialog still closes.
                            handler.sendEmptyMessage(0);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = JsonUtil.optString(resultJson, "msg");
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = response.raw().message() + ": " + code;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comparison_choose);
        setTitleText("班级评比");
        // Shown before the request starts; only the handler's what 0 and what 1 branches dismiss
        // it.
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();

        contentLayout = findViewById(R.id.ll_content);
        emptyLayout = findViewById(R.id.ll_stu_empty);
        categoryList = findViewById(R.id.el_category_list);
        adapter = new RatingCalendarAdapter(this, categories, handler);
        categoryList.setAdapter(adapter);
        // Expanding a group collapses every other group, so at most one rating item is open at a
        // time.
        categoryList.setOnGroupExpandListener(groupPosition -> {
            collapseGroupsExcept(groupPosition);
        });

        loadRatingItems();
    }

    /**
     * Reads the group count from the list's adapter and collapses each index except groupPosition;
     * with three groups and groupPosition 1, groups 0 and 2 are collapsed.
     */
    private void collapseGroupsExcept(int groupPosition) {
        int groupCount = categoryList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition) {
                categoryList.collapseGroup(i);
            }
        }
    }
}
