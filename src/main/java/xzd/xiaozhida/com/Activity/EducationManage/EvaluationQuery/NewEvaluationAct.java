/*
 * Lists teaching-evaluation surveys for a user in an expandable list, each survey grouping its
 * classes, and lets the list be sorted by survey name or by school year plus term. onCreate builds
 * the views and starts two signed POSTs: loadEvaluations fills the shared evaluations list the
 * adapter reads, and loadRecordStatus checks a user function that decides whether an action button
 * for picking another teacher appears. Network callbacks pass results to the Handler as message
 * codes 1 (list ready), 2 (error text) and 4 (status known), where views are updated. A teacher
 * picked through that button comes back in onActivityResult and reloads the list for that teacher.
 */
package xzd.xiaozhida.com.Activity.EducationManage.EvaluationQuery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.evaluation.TeacherSelectActivity;

import retrofit2.Call;
import retrofit2.Response;

import app.http.ScalarApiClient;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.BanJi;
import xzd.xiaozhida.com.bean.EvaluationTeaching;
import xzd.xiaozhida.com.bean.Teacher;

import app.adapter.EvaluationExpandableAdapter;

public class NewEvaluationAct extends BaseActivity implements View.OnClickListener {
    TextView titleText, emptyText;
    ExpandableListView listView;
    MyApplication app;
    private EvaluationExpandableAdapter adapter;
    private List<EvaluationTeaching> evaluations = new ArrayList<>();
    TextView sortNameView, sortYearView;
    /**
     * Null until loadRecordStatus answers; then "1" when records > 0, "0" for zero or negative
     * records, "-1" on a non-zero code or any failure, or the number itself when the body is all
     * digits. Only "1" shows the action button.
     */
    String recordStatus = null;
    /**
     * The latest list request; callbacks compare their call against it and return early, so a slow
     * answer to an earlier request cannot add rows after a reload.
     */
    private Call<String> evaluationsCall;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Started with request code 1; onActivityResult checks only the result code and data, not
        // this request code.
        private void openTeacherPicker(View v) {
            Intent intent = new Intent();
            intent.setClass(NewEvaluationAct.this, TeacherSelectActivity.class);
            startActivityForResult(intent, 1);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // INVISIBLE keeps the list's space in the layout while the empty text is
                    // shown.
                    if (evaluations.size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // 更新适配器
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(NewEvaluationAct.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // Anything other than "1", including a still-null status, hides the button.
                    if (recordStatus != null && recordStatus.equals("1")) {
                        actionView.setVisibility(View.VISIBLE);
                        actionView.setBackgroundResource(R.drawable.ic_icon_change_name);
                        actionView.setOnClickListener(v -> openTeacherPicker(v));
                    } else {
                        actionView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_evaluation);

        app = (MyApplication) getApplicationContext();
        initViews();

    }

    private void initViews() {
        emptyText = findViewById(R.id.tv_empty);
        titleText = findViewById(R.id.text_title);

        titleText.setText("评教结果");

        sortNameView = findViewById(R.id.tv_month);
        sortNameView.setOnClickListener(this);
        sortYearView = findViewById(R.id.tv_year);
        sortYearView.setOnClickListener(this);

        listView = findViewById(R.id.evaluation_list);
        listView.setGroupIndicator(null);

        // The adapter gets the same list instance that loading and sorting change in place, so
        // notifyDataSetChanged is enough to refresh it.
        adapter = new EvaluationExpandableAdapter(this, evaluations, application.getUserOrRedirect().getUserId());
        listView.setAdapter(adapter);

        this.loadEvaluations("" + app.getUserOrRedirect().getUserId());
        this.loadRecordStatus();
    }

    /**
     * 0 means ascending and 1 descending for the comparators. onClick sorts before flipping the
     * flag, so from 0 the first tap sorts ascending and sets 1, and the next tap sorts descending
     * and sets 0.
     */
    int nameSortOrder = 0;
    int yearSortOrder = 0;

    private int compareByName(EvaluationTeaching o1, EvaluationTeaching o2) {
        if (nameSortOrder == 1) {
            return o2.getSurveyName().compareTo(o1.getSurveyName());
        } else {
            return o1.getSurveyName().compareTo(o2.getSurveyName());
        }
    }

    /**
     * Year and term are joined as strings and compared as text, e.g. "2023"+"1" = "20231" sorts
     * after "2022"+"2" = "20222".
     */
    private int compareBySchoolTerm(EvaluationTeaching o1, EvaluationTeaching o2) {
        if (yearSortOrder == 1) {
            return (o2.getSchool_year() + o2.getSchool_term()).compareTo(o1.getSchool_year() + o1.getSchool_term());
        } else {
            return (o1.getSchool_year() + o1.getSchool_term()).compareTo(o2.getSchool_year() + o2.getSchool_term());
        }
    }

    private void loadRecordStatus() {
        List<String> cols = new ArrayList<>();
        cols.add("function_type_id");
        cols.add("user_id");

        JSONObject basicTableRequest = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");

        JSONObject conditions = ApiRequests.buildJsonPairs("user_id", application.getUserOrRedirect().getUserName(), "function_id", "18000154");
        // The same dateTime is signed and sent. Taking a fresh time for one of them would make the
        // two disagree.
        String dateTime = ApiRequests.currentDateTime();
        JSONObject dataRequest = ApiRequests.addCondition(basicTableRequest, conditions);
        String sign = ApiRequests.buildSignedBodyAt(dateTime, ApiRequests.attachRowData(dataRequest, cols));
        // Rebuilt from the same inputs as dataRequest; the signature computed just above only
        // matches if this yields the same body.
        JSONObject basic = ApiRequests.addCondition(basicTableRequest, conditions);
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(basic, cols).toString(), dateTime, sign).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String res = response.body();
                    // A null body throws here inside the try and ends as "-1".
                    if (!TextUtils.isDigitsOnly(res)) {
                        if (!res.equals("")) {
                            JSONObject obj = new JSONObject(res);
                            if (obj.getInt("code") == 0) {
                                if (obj.getInt("records") == 0) {
                                    recordStatus = "0";
                                } else if (obj.getInt("records") > 0) {
                                    recordStatus = "1";
                                } else {
                                    recordStatus = "0";
                                }
                            } else {
                                recordStatus = "-1";
                            }
                        }
                    } else {
                        recordStatus = "" + Integer.parseInt(res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recordStatus = "-1";
                }
                // Sent after every response, even when an empty body left recordStatus unchanged.
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                recordStatus = "-1";

                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }
        });
    }

    public void loadEvaluations(String userId) {
        try {
            // Clearing and notifying first removes the old rows at once, before the new request
            // answers.
            evaluations.clear();
            adapter.notifyDataSetChanged();
            JSONObject jsonString = ApiRequests.buildCmdRequest("teaching_evaluation_list");
            JSONObject postJson = new JSONObject();
            postJson.put("school_year", app.getUserOrRedirect().getCur_school_year());
            postJson.put("school_term", app.getUserOrRedirect().getCur_school_term() + "");
            postJson.put("user_id", userId);
            // This object is signed, and the body sent is built again from the same inputs with
            // the same dateTime.
            JSONObject sendJson = ApiRequests.addCondition(jsonString,postJson);
            String dateTime = ApiRequests.currentDateTime();
            String sign = ApiRequests.buildSignedBodyAt(dateTime, sendJson);
            evaluationsCall = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonString, postJson).toString(), dateTime, sign);
            // The call is stored before enqueue so the stale-call checks below see it as current.
            evaluationsCall.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (call != evaluationsCall) {
                        return;
                    }
                    try {
                        String body = response.body();

                        JSONObject jsonObject = new JSONObject(body);
                        Message msg;
                        if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                            JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "data");
                            // Each data item becomes one EvaluationTeaching whose "classes" array
                            // becomes its BanJi list; rows are appended to the shared list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                EvaluationTeaching evaluation = new EvaluationTeaching();
                                evaluation.setTime(JsonUtil.optString(item, "AddDate"));
                                evaluation.setSurveyName(JsonUtil.optString(item, "surveyName"));
                                evaluation.setProcess_id(JsonUtil.optString(item,"process_id"));
                                evaluation.setSchool_term(JsonUtil.optString(item,"school_term"));
                                evaluation.setSchool_year(JsonUtil.optString(item,"school_year"));

                                JSONArray classArray = JsonUtil.optJSONArray(item, "classes");
                                List<BanJi> classList = new ArrayList<>();

                                for (int j = 0; j < classArray.length(); j++) {
                                    JSONObject object = classArray.getJSONObject(j);
                                    BanJi banJi = new BanJi();

                                    banJi.setClass_name(JsonUtil.optString(object, "class_name"));
                                    banJi.setGrade_id(JsonUtil.optString(object, "grade_id"));
                                    banJi.setClass_id(JsonUtil.optString(object, "class_id"));


                                    classList.add(banJi);
                                }
                                evaluation.setmList(classList);
                                evaluations.add(evaluation);

                            }
                            msg = new Message();
                            msg.what = 1;
                        } else {
                            msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(jsonObject, "msg");
                        }
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message errMsg = new Message();
                        errMsg.what = 2;
                        errMsg.obj = e.getMessage();
                        handler.sendMessage(errMsg);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (call != evaluationsCall) {
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = t.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects result code 1 with a Teacher under "teacher"; the adapter's user id is set
        // before reloading so both use the chosen teacher.
        if (resultCode == 1 && data != null) {
            Teacher selectedTeacher = (Teacher) data.getSerializableExtra("teacher");
            // 设置数据
            adapter.setUserId(selectedTeacher.getUser_id());
            // 加载数据
            this.loadEvaluations(selectedTeacher.getUser_id());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_month:
                // Sorts in place using the flag's current value, then flips it and updates the
                // header icon.
                Collections.sort(evaluations, (o1, o2) -> compareByName(o1, o2));
                if (nameSortOrder == 1) {
                    Drawable draNormal = getResources().getDrawable(R.drawable.sort_normal);
                    draNormal.setBounds(0, 0, draNormal.getMinimumWidth(), draNormal.getMinimumHeight());
                    sortNameView.setCompoundDrawables(null, null, draNormal, null);
                    nameSortOrder = 0;
                } else {
                    Drawable draDesc = getResources().getDrawable(R.drawable.sort_desc_item);
                    draDesc.setBounds(0, 0, draDesc.getMinimumWidth(), draDesc.getMinimumHeight());
                    sortNameView.setCompoundDrawables(null, null, draDesc, null);
                    nameSortOrder = 1;
                }

                // The year header's icon is reset to neutral, but yearSortOrder keeps its value,
                // so the next year tap continues from its last direction.
                Drawable yearSortNormal = getResources().getDrawable(R.drawable.sort_normal_desc_item);
                yearSortNormal.setBounds(0, 0, yearSortNormal.getMinimumWidth(), yearSortNormal.getMinimumHeight());
                sortYearView.setCompoundDrawables(null, null, yearSortNormal, null);

                sortNameView.setTextColor(getResources().getColor(R.color.theme_blue));
                sortYearView.setTextColor(getResources().getColor(R.color.text_title));
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_year:
                // Same pattern as the name sort, with the flags and icons swapped.
                Collections.sort(evaluations, (o1, o2) -> compareBySchoolTerm(o1, o2));
                if (yearSortOrder == 1) {
                    Drawable yearNormal = getResources().getDrawable(R.drawable.sort_normal);
                    yearNormal.setBounds(0, 0, yearNormal.getMinimumWidth(), yearNormal.getMinimumHeight());
                    sortYearView.setCompoundDrawables(null, null, yearNormal, null);
                    yearSortOrder = 0;
                } else {
                    Drawable yearSortDesc = getResources().getDrawable(R.drawable.sort_desc_item);
                    yearSortDesc.setBounds(0, 0, yearSortDesc.getMinimumWidth(), yearSortDesc.getMinimumHeight());
                    sortYearView.setCompoundDrawables(null, null, yearSortDesc, null);
                    yearSortOrder = 1;
                }

                Drawable draNormal = getResources().getDrawable(R.drawable.sort_normal_desc_item);
                draNormal.setBounds(0, 0, draNormal.getMinimumWidth(), draNormal.getMinimumHeight());
                sortNameView.setCompoundDrawables(null, null, draNormal, null);

                sortYearView.setTextColor(getResources().getColor(R.color.theme_blue));
                sortNameView.setTextColor(getResources().getColor(R.color.text_title));
                adapter.notifyDataSetChanged();
                break;
        }
    }


}
