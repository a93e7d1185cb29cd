/*
 * Analyses the scores of one exam for one class and course. onCreate reads the three objects from
 * the intent, shows the class, course and full score, and calls loadScoreRanges, which fills the
 * high, excellent and pass thresholds from the full score and loads the server's score ranges into
 * mList. Tapping a range toggles its "1"/"0" visible flag in mList, and the analyse button sends
 * the thresholds with the ids of all checked ranges. On success the first result object is passed
 * as a JSON string to ZanShiAct, and this screen finishes.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.FenShuDuan;

import app.adapter.ScoreSegmentAdapter;

/*
 * 分析成绩
 */
public class FenXiActivity extends BaseActivity implements View.OnClickListener {

    AddClass addClass;
    Classes classes;
    Course course;

    TextView fenXi_fenXi;//分析按钮
    /**
     * Score ranges from the server; each item's visible flag is "1" when checked for analysis and
     * "0" otherwise.
     */
    List<FenShuDuan> mList = new ArrayList<>();
    ScoreSegmentAdapter segmentAdapter;
    TextView fenXi_banJi;//班级名称
    TextView fenXi_keMu, fenXi_mFen;//科目名称、满分
    EditText scoreAnalyze_input2;//大于高分率
    EditText scoreAnalyze_input3;//大于优秀率
    EditText scoreAnalyze_input4;//大于及格率
    ListView fenXi_list;//分数段列表

    @SuppressLint("SetTextI18n")
    private void loadScoreRanges() {//给EditText赋值并加载分数段

        // The cast applies only to the parsed full score, so the product stays a double: a full
        // score of 100 gives "90.0", "80.0" and "60.0", and "95.5" gives 95 * 0.9 = "85.5".
        scoreAnalyze_input2.setText(((int) Double.parseDouble(addClass.getFull_score()) * 0.9) + "");
        scoreAnalyze_input3.setText(((int) Double.parseDouble(addClass.getFull_score()) * 0.8) + "");
        scoreAnalyze_input4.setText(((int) Double.parseDouble(addClass.getFull_score()) * 0.6) + "");

        JSONObject cmd = ApiRequests.buildCmdRequest("get_ability_score_range");
        // get_ability_score_range is sent with an empty data object.
        JSONObject data = new JSONObject();
        JSONObject full = ApiRequests.addCondition(cmd, data);
        String sign = ApiRequests.buildSignedBody(full);
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @SuppressLint({"WrongConstant", "ShowToast"})
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(FenXiActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @SuppressLint({"WrongConstant", "ShowToast"})
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String res = response.body();
                    JSONObject jsonObject = new JSONObject(res);
                    String code = jsonObject.getString("code");
                    if (code.equals("0")) {
                        // Each range starts unchecked and is appended to mList, not replacing it;
                        // onCreate calls this once, after the adapter exists, so the notify below
                        // can refresh the list.
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            FenShuDuan f = new FenShuDuan();
                            f.setVisible("0");
                            f.setRange_id(data.getJSONObject(i).getString("range_id"));
                            f.setTitle(data.getJSONObject(i).getString("title"));
                            mList.add(f);
                        }
                        segmentAdapter.notifyDataSetChanged();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(FenXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FenXiActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //分数段列表点击事件
    private void onSegmentItemClick(AdapterView adapterView, View v, int j, long l) {
        // The row's tag is the holder set by ScoreSegmentAdapter; the click flips its check box
        // and then stores the new state in item j, so the state survives the list redrawing rows.
        ScoreSegmentAdapter.ScoreSegmentHolder li = (ScoreSegmentAdapter.ScoreSegmentHolder) v.getTag();
        li.visibleBox.toggle();
        String open;
        if (li.visibleBox.isChecked()) {
            open = "1";
        } else {
            open = "0";
        }
        mList.get(j).setVisible(open);
        segmentAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fenXi_fenXi://分析
                StringBuilder sb = new StringBuilder();
                // Only checked ranges are joined: with ranges a and c checked this gives "a,c,",
                // and the trailing comma is removed below; with none checked range_ids is sent as
                // "".
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getVisible().equals("1")) {
                        sb.append(mList.get(i).getRange_id());
                        sb.append(",");
                    }
                }

                JSONObject cmd = ApiRequests.buildCmdRequest("get_score_analyse");
                // The three thresholds are sent as currently typed, so the user may change the
                // defaults; grade_id comes from the class and full_score from the exam.
                JSONObject data = ApiRequests.buildJsonPairs(
                        "stu_exam_id", addClass.getStu_exam_id(),
                        "grade_id", classes.getGrade_id(),
                        "course_id", course.getCourse_id(),
                        "full_score", addClass.getFull_score(),
                        "high_score", scoreAnalyze_input2.getText().toString(),
                        "excellent_score", scoreAnalyze_input3.getText().toString(),
                        "pass_score", scoreAnalyze_input4.getText().toString(),
                        "oper_user_id", application.getUserInfo().getUserId()
                );
                // JSONObject.put declares a checked JSONException, hence the try block.
                try {
                    data.put("range_ids", sb.toString().length() > 0 ? sb.substring(0, sb.length() - 1) : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject full = ApiRequests.addCondition(cmd, data);
                String sign = ApiRequests.buildSignedBody(full);
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
                    @SuppressLint({"WrongConstant", "ShowToast"})
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(FenXiActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @SuppressLint({"WrongConstant", "ShowToast"})
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String res = response.body();
                            JSONObject jsonObject = new JSONObject(res);
                            String code = jsonObject.getString("code");
                            if (code.equals("0")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                // Only the first element of the result array is forwarded, as a
                                // JSON string under "data", together with the class, course and
                                // exam objects.
                                JSONObject d = data.getJSONObject(0);
                                Intent t = new Intent(FenXiActivity.this, ZanShiAct.class);
                                t.putExtra("banji", classes);
                                t.putExtra("course", course);
                                t.putExtra("addClass", addClass);
                                t.putExtra("data", d.toString());
                                startActivity(t);
                                finish();
                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(FenXiActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(FenXiActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreanalyze);
        setTitleText("成绩分析");
        // The three extras must be present: the class name, course name and full score are read
        // from them straight away.
        addClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classes = (Classes) getIntent().getSerializableExtra("banji");
        course = (Course) getIntent().getSerializableExtra("course");
        fenXi_fenXi = (TextView) findViewById(R.id.fenXi_fenXi);
        fenXi_fenXi.setOnClickListener(this);
        fenXi_banJi = (TextView) findViewById(R.id.fenXi_banJi);
        fenXi_banJi.setText(classes.getClass_name());
        fenXi_keMu = (TextView) findViewById(R.id.fenXi_keMu);
        fenXi_keMu.setText(course.getCourse_name());
        scoreAnalyze_input2 = (EditText) findViewById(R.id.scoreAnalyze_input2);
        scoreAnalyze_input3 = (EditText) findViewById(R.id.scoreAnalyze_input3);
        scoreAnalyze_input4 = (EditText)findViewById(R.id.scoreAnalyze_input4);
        fenXi_list = (ListView) findViewById(R.id.fenXi_list);
        // The adapter is created and set before loadScoreRanges so that the network callback has
        // an adapter to notify.
        segmentAdapter = new ScoreSegmentAdapter(this, mList);
        fenXi_list.setAdapter(segmentAdapter);
        fenXi_list.setOnItemClickListener((parent, view, position, id) -> {
            onSegmentItemClick(parent, view, position, id);
        });

        fenXi_mFen = (TextView) findViewById(R.id.scoreAnalyze_mFen);
        fenXi_mFen.setText(addClass.getFull_score());

        // Runs last, after every threshold field and the list are bound.
        loadScoreRanges();
    }

}
