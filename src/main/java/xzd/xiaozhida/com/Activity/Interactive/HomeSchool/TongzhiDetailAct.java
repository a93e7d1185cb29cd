/*
 * Shows a sent notice's title and text from the intent extras, then takes one of two paths on the
 * "personal" extra. For students, the grade list is hidden and the receipt link opens the
 * per-parent receipt. Otherwise the receipt link is hidden, and the grade list is built over the
 * grades field and filled once by loadClasses. loadClasses posts a signed detail_fsi_messages
 * query and turns each returned class into a Classes row, grouped under its grade by gradeOf,
 * before a single adapter refresh. The SMS link forwards the same id, title and text to the
 * delivery screen.
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.GradeExpandableAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.StudentDetail;

/**
 * 家校通知详情: one notice the user sent to parents. A notice to classes lists its classes by grade
 * with read counts (a class opens HuizhiDetailAct); a notice to single students ("personal" "1")
 * opens the receipt of all its parents. An SMS notice also opens its delivery list.
 */
public class TongzhiDetailAct extends BaseActivity {
    /**
     * Shared with gradeAdapter by reference; gradeOf appends to it in place, in the order each
     * grade first appears in the reply.
     */
    private final List<Grade> grades = new ArrayList<>();
    /**
     * Stays null on the personal path, which never calls loadClasses, the only code that refreshes
     * it.
     */
    private GradeExpandableAdapter gradeAdapter;
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tongzhi_detail);
        setTitleText("通知详情");
        messageId = getIntent().getStringExtra("message_id");
        ((TextView) findViewById(R.id.tongzhi_title)).setText(getIntent().getStringExtra("msg_title"));
        ((TextView) findViewById(R.id.tongzhi_content)).setText(getIntent().getStringExtra("msg"));
        TextView receipt = findViewById(R.id.tongzhi_receipt);
        ExpandableListView gradeList = findViewById(R.id.tongzhi_grades);
        // A missing "personal" extra counts as not personal and takes the class path.
        if ("1".equals(getIntent().getStringExtra("personal"))) {
            gradeList.setVisibility(View.GONE);
            receipt.setOnClickListener(v -> startActivity(new Intent(this, HuizhiDetailAct.class)
                    .putExtra("message_id", messageId).putExtra("name", "1")));
        } else {
            receipt.setVisibility(View.GONE);
            gradeAdapter = new GradeExpandableAdapter(messageId, this, grades);
            gradeList.setAdapter(gradeAdapter);
            // Called after the adapter is set, because the reply notifies gradeAdapter.
            loadClasses();
        }
        TextView sms = findViewById(R.id.tongzhi_sms);
        // The match is exact and case-sensitive; any other or missing info_type hides the SMS
        // link.
        if ("SMS".equals(getIntent().getStringExtra("info_type"))) {
            sms.setOnClickListener(v -> startActivity(new Intent(this, MsgDetailAct.class).putExtra("message_id", messageId)
                    .putExtra("msg", getIntent().getStringExtra("msg")).putExtra("msg_title", getIntent().getStringExtra("msg_title"))
                    .putExtra("flag", "1")));
        } else {
            sms.setVisibility(View.GONE);
        }
    }

    /** detail_fsi_messages lists the notice's classes in classInfo, each with read and unread parents. */
    private void loadClasses() {
        JSONObject cmd = ApiRequests.buildCmdRequest("detail_fsi_messages");
        JSONObject condition = ApiRequests.buildJsonPairs("message_id", messageId);
        // The signature and the posted body come from two addCondition calls with the same cmd and
        // condition.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, condition));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, condition).toString(),
                ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    // Written as "0".equals so that a missing code also counts as a failure and
                    // shows the server's msg.
                    if (!"0".equals(JsonUtil.optString(object, "code"))) {
                        Toast.makeText(TongzhiDetailAct.this, JsonUtil.optString(object, "msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A missing classInfo array adds nothing; the adapter is still notified and
                    // shows no grades.
                    JSONArray array = JsonUtil.optJSONArray(object, "classInfo");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject ob = array.getJSONObject(i);
                        Classes classes = new Classes();
                        classes.setClass_id(JsonUtil.optString(ob, "class_id"));
                        classes.setClass_name(JsonUtil.optString(ob, "class_name"));
                        classes.setRead(JsonUtil.optString(ob, "read"));
                        classes.setUnread(JsonUtil.optString(ob, "unread"));
                        // ClassReadCountAdapter shows the class name of the class's first student detail.
                        StudentDetail detail = new StudentDetail();
                        detail.setClass_name(classes.getClass_name());
                        // Wrapped in an ArrayList because Collections.singletonList is fixed-size
                        // and cannot be added to.
                        classes.setmStudentDetailList(new ArrayList<>(Collections.singletonList(detail)));
                        // Classes are grouped by grade_id. For example, grade ids "7", "8", "7"
                        // give two grades, with "7" holding the first and third class.
                        gradeOf(JsonUtil.optString(ob, "grade_id"), JsonUtil.optString(ob, "grade_name")).getmTheClass().add(classes);
                    }
                    gradeAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TongzhiDetailAct.this, "详情获取失败!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(TongzhiDetailAct.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finds a grade by id with a linear scan of grades, or else appends a new empty one, so each
     * grade id maps to exactly one grade.
     */
    private Grade gradeOf(String gradeId, String gradeName) {
        for (Grade grade : grades) {
            if (grade.getGrade_id().equals(gradeId)) return grade;
        }
        Grade grade = new Grade();
        grade.setGrade_id(gradeId);
        grade.setGrade_name(gradeName);
        grade.setmTheClass(new ArrayList<>());
        grades.add(grade);
        return grade;
    }
}
