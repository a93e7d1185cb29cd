/*
 * Shows the signed-in user's classes, fetched once from the server, and opens the exam list for a
 * tapped class. onCreate seeds schoolYear and schoolTerm from the user's current term, wires the
 * list, then starts loadClasses. The Retrofit callback fills classList and posts a message;
 * handler then dismisses the loading dialog and either refreshes the adapter or shows a toast.
 * changeYearAndTear edits only the year and term fields and the title. Those values travel to
 * ThreeRateQueryListAct as extras when a row is tapped, while the class list stays as first
 * loaded.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ThreeRateQuery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ClassAdapter7;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;

public class ThreeRateQueryAct extends BaseActivity {
    /**
     * Created in loadClasses; handler dereferences it, so no message may reach handler before
     * loadClasses has run.
     */
    LoadingDialog loadingDialog;
    /**
     * Backing list shared with the adapter; rows are appended in onResponse and the list is never
     * cleared here, so each load adds to what is already there.
     */
    private List<Classes> classList = new ArrayList<>();
    /**
     * Stay 0 unless the user info holds both values; they feed only the extras passed on a row
     * tap, not the class request.
     */
    int schoolYear, schoolTerm;
    ClassAdapter7 adapter;
    /**
     * Built while the activity is constructed, so with no Looper argument it handles messages on
     * the main thread; what 0 means rows were added, what 1 carries a String in obj to show.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first closes the dialog on both success and failure paths.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:// 请求成功
                    // classList was already filled by the callback; this only makes the ListView
                    // redraw from it.
                    adapter.notifyDataSetChanged();
                    break;
                case 1:// 请求失败
                    String strresult = (String) msg.obj;
                    Toast.makeText(ThreeRateQueryAct.this, strresult, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.ThreeRateQueryAct_list);
        // The adapter is assigned inline so handler's notifyDataSetChanged has a target; initList
        // therefore must run before loadClasses.
        listView.setAdapter(adapter = new ClassAdapter7(ThreeRateQueryAct.this, classList));
        listView.setOnItemClickListener((parent, view, position, id) -> onClassSelected(parent, view, position, id));
    }

    private void loadClasses() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        JSONObject request = ApiRequests.buildCmdRequest("get_user_class");
        // The condition sends the raw term and year strings from user info, not the parsed int
        // fields, so changeYearAndTear has no effect on which classes are listed.
        JSONObject condition = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "school_term",application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year()
        );
        // Only the first page of up to 100 classes is requested; further rows are not fetched.
        JSONObject page = new JSONObject();
        try {

            page.put("limit", "100");
            page.put("pageIdx", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
//      sign参数生成
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(request, condition), page));
        // This body is assembled the same way as the one signed just above; any change to one must
        // be made to the other so the posted sign matches the posted body.
        JSONObject body = ApiRequests.addPage(ApiRequests.addCondition(request, condition), page);
        String time = ApiRequests.currentDateTime();
        // enqueue runs the request asynchronously; both callbacks report back only through handler
        // messages.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(body.toString(), time, sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: the Throwable's message becomes the toast text.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject resultjson = new JSONObject(result);
                    // The server signals success with code "0"; any other code shows the server's
                    // msg field instead.
                    if (JsonUtil.optString(resultjson, "code").equals("0")) {
//                        取得表数据
                        HashMap<String, Integer> codeindextemp = ApiRequests.parseColumnIndexMap(result);
                        // The size of the column-name-to-index map tells parseTable how many cells
                        // a row has; getCell then reads each value by column name through that
                        // map.
                        String[][] infotemp = ApiRequests.parseTable(codeindextemp.size(), result);
                        if (infotemp != null) {
                            for (int i = 0; i < infotemp.length; i++) {
                                Classes classesTemp = new Classes();
                                classesTemp.setGrade_id(ApiRequests.getCell(codeindextemp, infotemp, i, "grade_id"));
                                classesTemp.setClass_id(ApiRequests.getCell(codeindextemp, infotemp, i, "class_id"));
                                classesTemp.setClass_name(ApiRequests.getCell(codeindextemp, infotemp, i, "class_name"));
                                classesTemp.setClass_no(ApiRequests.getCell(codeindextemp, infotemp, i, "class_no"));
                                classesTemp.setGrade_no(ApiRequests.getCell(codeindextemp, infotemp, i, "grade_no"));
                                classesTemp.setGrade_type(ApiRequests.getCell(codeindextemp, infotemp, i, "grade_type"));
                                classList.add(classesTemp);
                            }
                            // A null table and a zero-row table both end as the same no-data
                            // toast; only a non-empty table refreshes the list.
                            if (infotemp.length == 0) {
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
                        msg.obj = JsonUtil.optString(resultjson, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, including a body that is not JSON, is reported
                    // as a toast with its message instead of escaping the callback.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void onClassSelected(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent = new Intent();
        mIntent.setClass(ThreeRateQueryAct.this, ThreeRateQueryListAct.class);
        // position indexes classList directly, which matches the visible rows because the adapter
        // was built on this same list.
        mIntent.putExtra("classModel", classList.get(position));
        mIntent.putExtra("schoolYear", schoolYear);
        // The key is spelled "schoolTear" and ThreeRateQueryListAct reads the term under that
        // exact key; both values are boxed to Integer, the type the receiver casts to.
        mIntent.putExtra("schoolTear", schoolTerm);
        startActivity(mIntent);
    }


    /**
     * Changes only the in-memory year and term plus the title: with year N and term 2, the
     * previous-year button gives N-1 with term 2 kept. A view id outside the four cases falls
     * through the switch and just rewrites the title with the current values.
     */
    public void changeYearAndTear(View V) {
        switch (V.getId()) {
            case R.id.three_rate_prev_year://上一学年按钮
                schoolYear--;
                break;
            case R.id.three_rate_next_year://下一学年按钮
                schoolYear++;
                break;
            case R.id.three_rate_first_term://第一学期按钮
                schoolTerm = 1;
                break;
            case R.id.three_rate_second_term://第二学期按钮
                schoolTerm = 2;
                break;
        }
        setTitleText(schoolYear+"学年第"+schoolTerm+"学期");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_rate_query_act);
        // Both strings must be non-empty for either field to be set; a non-numeric value would
        // make parseInt throw.
        if(!TextUtils.isEmpty(application.getUserInfo().getCur_school_term()) && !TextUtils.isEmpty( application.getUserInfo().getCur_school_year())) {
            schoolTerm = Integer.parseInt(application.getUserInfo().getCur_school_term());
            schoolYear = Integer.parseInt(application.getUserInfo().getCur_school_year());
        }
        // This title is replaced by the year and term text once changeYearAndTear runs.
        setTitleText("班级选择");
        initList();
        loadClasses();
    }
}
