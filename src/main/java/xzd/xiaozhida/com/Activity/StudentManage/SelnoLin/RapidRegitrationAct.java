/*
 * Lists assessment item groups in an expandable list, where each group holds child items with a
 * range of selectable scores. The list comes from a local database cache keyed by school id while
 * the date stamp stored in preferences is at most 7 days old. Otherwise that school's cached rows
 * are deleted, and the list is fetched from the server, stored row by row, and the date stamp is
 * renewed. Both paths report to one handler: message 0 refreshes the list and 1 shows an error
 * toast, and both dismiss the loading dialog. Expanding a group collapses all the others.
 */
package xzd.xiaozhida.com.Activity.StudentManage.SelnoLin;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.adapter.AssessmentGroupAdapter;
import app.database.DatabaseManager;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AssessmentBean;

public class RapidRegitrationAct extends BaseActivity {

    /**
     * Filled in place and never replaced, so the adapter, built over this same list, shows new
     * data once notifyDataSetChanged runs.
     */
    private final List<AssessmentBean> assessments = new ArrayList<>();
    private ExpandableListView listView;
    AssessmentGroupAdapter adapter;
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    if (assessments.size() > 0) {
                        // Opens the first group by default; the expand listener keeps it as the
                        // only open group.
                        listView.expandGroup(0);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(RapidRegitrationAct.this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_regitration);
        setTitleText("德育考核快速登记");
        initViews();
        loadData();
    }

    private void initViews() {
        listView = findViewById(R.id.expandableListView);
        adapter = new AssessmentGroupAdapter(this, assessments);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(this::collapseOtherGroups);
    }

    private void loadData() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // cached items are reused for up to 7 days, then reloaded from the server
        String lastTime = PrefsHelper.get("xzd" + application.getSchool().getSchool_id() + "dykhxm", "").toString();
        if (lastTime.isEmpty()) {
            // Without a stamp the cached rows cannot be dated, so this school's rows are cleared
            // before fetching to avoid duplicates from earlier inserts.
            DatabaseManager.getInstance(this).deleteSelnoLin(new String[]{"schoolId"},new String[]{application.getSchool().getSchool_id()});
        } else {
            // The check is strictly greater than 7, so a stamp from exactly 7 days ago still uses
            // the cache, while one from 8 days ago forces a reload.
            if(DateUtils.daysBetween(lastTime,DateUtils.today())>7) {
                DatabaseManager.getInstance(RapidRegitrationAct.this).deleteSelnoLin(new String[]{"schoolId"},new String[]{application.getSchool().getSchool_id()});
            } else {
                List<AssessmentBean> list = DatabaseManager.getInstance(this).queryAssessments(new String[]{"schoolId"},new String[]{application.getSchool().getSchool_id()});
                assessments.clear();
                assessments.addAll(list);
                // A fresh stamp with no cached rows falls through to fetchAssessments instead of
                // showing an empty list.
                if (assessments.size() != 0) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    return;
                }
            }
        }
        fetchAssessments();
    }

    private void collapseOtherGroups(int groupPosition) {
        // Called from the group-expand listener; it collapses every group except the one just
        // expanded.
        int groupCount = listView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
    }

    void fetchAssessments() {
        // buildJsonPairs is called with no pairs, so the request carries no filter conditions
        // beyond the command name.
        JSONObject condition = ApiRequests.buildJsonPairs();
        JSONObject cmd = ApiRequests.buildCmdRequest("get_dykh_kaoping_dsp_list_v1");
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        String timestamp =ApiRequests.currentDateTime();
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(), timestamp, signature).enqueue(new retrofit2.Callback<String>() {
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
                    String newText = response.body();
                    JSONObject jsonObject = new JSONObject(newText);
                    Message message;
                    if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                        JSONArray array = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            AssessmentBean assessment = new AssessmentBean();
                            ContentValues values=new ContentValues();
                            assessment.setId(JsonUtil.optString(object, "id"));
                            values.put("id",assessment.getId());
                            assessment.setName(JsonUtil.optString(object, "name"));
                            values.put("name",assessment.getName());
                            JSONArray array1 = JsonUtil.optJSONArray(object, "child");
                            // The raw child array is stored as JSON text in the cache row; the
                            // score option lists built below are not stored.
                            values.put("child",array1.toString());
                            // Each group is inserted as soon as it is parsed, so an exception on a
                            // later group leaves the earlier rows in the database while the date
                            // stamp stays unwritten.
                            DatabaseManager.getInstance(RapidRegitrationAct.this).insertSelnoLin(values);
                            List<AssessmentBean.Child> children=new ArrayList<>();
                            for(int j=0;j<array1.length();j++){
                                JSONObject object1=array1.getJSONObject(j);
                                AssessmentBean.Child child=new AssessmentBean.Child();
                                child.setId(JsonUtil.optString(object1,"id"));
                                child.setDspName(JsonUtil.optString(object1,"dspName"));
                                child.setMaxscore((JsonUtil.optString(object1, "Maxscore")));
                                child.setMinscore((JsonUtil.optString(object1,"Minscore")));
                                List<AssessmentBean.Child.Score> scores=new ArrayList<>();
                                // Bounds are compared as strings. Equal bounds give a single score
                                // option that is already selected.
                                if(child.getMaxscore().equals(child.getMinscore())){
                                    AssessmentBean.Child.Score score=new AssessmentBean.Child.Score();
                                    score.setScore(child.getMaxscore());
                                    score.setIs_select(true);
                                    scores.add(score);
                                }else{
                                    // Otherwise every integer from min to max inclusive becomes an
                                    // unselected option. For example, Minscore "-2" and Maxscore
                                    // "2" give -2, -1, 0, 1, 2, and min greater than max gives no
                                    // options. Non-numeric text makes parseInt throw, which is
                                    // reported through the catch.
                                    int min=Integer.parseInt(child.getMinscore());
                                    int max=Integer.parseInt(child.getMaxscore());
                                    for(int k=min;k<=max;k++){
                                        AssessmentBean.Child.Score score=new AssessmentBean.Child.Score();
                                        score.setScore((String.valueOf(k)));
                                        score.setIs_select(false);
                                        scores.add(score);
                                    }
                                }
                                child.setScoreList(scores);
                                children.add(child);
                            }
                            assessment.setChild(children);
                            assessments.add(assessment);
                        }
                        message = new Message();
                        // A successful response with no groups is reported as "no data" and does
                        // not renew the stamp, so the next visit fetches again.
                        if (assessments.size() == 0) {
                            message.what = 1;
                            message.obj = "没有数据";
                        } else {
                            // The stamp is written only after at least one group was parsed and
                            // stored, which starts a new 7-day cache window.
                            PrefsHelper.put("xzd" + application.getSchool().getSchool_id() + "dykhxm", DateUtils.today());
                            message.what = 0;
                        }
                        handler.sendMessage(message);
                    } else {
                        message = new Message();
                        message.what = 1;
                        message.obj = "没有数据";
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
}
