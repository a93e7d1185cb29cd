/*
 * Identifies a student by face and opens the moral education registration screen for that student.
 * A completed capture passes one value from the capture map to searchFace. searchFace posts it to
 * the face search service and passes the returned user_id to fetchStudentInfo. fetchStudentInfo
 * loads the account details, starts MoralEducationAppraisalRegistrationAct with a Student and a
 * tag, and finishes. A network failure, a non-zero code, a parse error or a capture timeout
 * instead shows a dialog whose confirm button closes this screen.
 */
package xzd.xiaozhida.com.Face;

import app.util.AppConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.http.ApiService;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import face.FaceResult;

import facecapture.FaceBaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import xzd.xiaozhida.com.Activity.StudentManage.AccountManagement.StudentAccountDetailAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalRegistrationAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

public class FaceRecognitionAct extends FaceBaseActivity {

    private AlertDialog dialog;
    /**
     * Read from the "tag" launch extra: "student_add_face" makes a successful confirm return the
     * image map, and "德育考核" sends "bjdy" to the registration screen while any other value sends
     * "xxdy".
     */
    String tag;
    /**
     * Set in onCreate; supplies the current school year and term for the account query and is
     * handed to the face search request builder.
     */
    MyApplication app;

    private void onConfirm(String msg, HashMap<String, String> map, DialogInterface dialog, int which) {
        // Every confirm dismisses the dialog and finishes the activity; only the "采集成功" message
        // with tag "student_add_face" also sets a result.
        if (msg.equals("采集成功")) {
            if (tag.equals("student_add_face")) {
                Intent intent = new Intent(FaceRecognitionAct.this, StudentAccountDetailAct.class);
                intent.putExtra("image", map);
                setResult(FaceRecognitionAct.RESULT_FIRST_USER, intent);
            }
        }
        this.dialog.dismiss();
        //结束当前页面
        this.finish();
    }

    private void showDialog(String title, String msg, HashMap<String, String> map) {
        // Each call replaces the dialog with a fresh one after dismissing the previous one, so
        // only one is visible and its confirm listener captures this call's msg and map.
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msg)
                .setPositiveButton("确认", (dialog, which) -> onConfirm(msg, map, dialog, which));

        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onCaptureCompleted(FaceResult result, String msg, HashMap<String, String> map) {
        super.onCaptureCompleted(result, msg, map);
        String dialogMsg;
        // Success needs OK plus the inherited captureCompleted flag; results that are neither
        // success nor one of the three timeouts are ignored.
        if (result == FaceResult.OK && captureCompleted) {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();
            String searchPath = null;
            // The loop leaves searchPath holding the value of whichever entry HashMap iteration
            // visits last; with a single entry that is simply its value.
            for (Map.Entry<String, String> entry : entrySet) {
                searchPath = entry.getValue();
            }
            // An empty map leaves searchPath null, so nothing is searched, no dialog appears and
            // the screen stays open.
            if (!TextUtils.isEmpty(searchPath)) {
                //人脸搜索
                searchFace(searchPath);
            }
        } else if (result == FaceResult.Error_DetectTimeout
                || result == FaceResult.Error_LivenessTimeout
                || result == FaceResult.Error_Timeout) {
            dialogMsg = "采集超时";
            showDialog("人脸图像采集", dialogMsg, map);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra("tag");
        app = (MyApplication) this.getApplicationContext();
    }

    /**
     * 根据USER_ID查询账号信息
     */
    public void fetchStudentInfo(String userId) {
        // Builds the "get_user_id_info" command with the user id and the logged-in user's current
        // school year and term.
        JSONObject json_cmd = ApiRequests.buildCmdRequest("get_user_id_info");
        JSONObject json_param = ApiRequests.buildJsonPairs("user_id", userId, "school_year", app.getUserOrRedirect().getCur_school_year(), "school_term", app.getUserOrRedirect().getCur_school_term());
        // The signature is computed over the combined command and parameters, and that same
        // combination is sent as the body together with the current date-time.
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(json_cmd, json_param));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json_cmd, json_param).toString(), ApiRequests.currentDateTime(), signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json_str = response.body();
                    JSONObject json = new JSONObject(json_str);
                    int code = json.getInt("code");
                    // Code 0 means success, and only the first element of "results" is used; an
                    // empty array throws and is reported by the catch below.
                    if (code == 0) {
                        JSONArray results = json.getJSONArray("results");
                        JSONObject jsonObject = results.getJSONObject(0);
                        Student student = new Student();
                        student.setAccount_id(jsonObject.getString("account_id"));
                        student.setClass_name(jsonObject.getString("class_name"));
                        student.setGrade_id(jsonObject.getString("grade_id"));
                        student.setIDCard(jsonObject.getString("IDCard"));
                        student.setSchool_no(jsonObject.getString("school_no"));
                        student.setSeat_no(jsonObject.getString("seat_no"));
                        student.setSex(jsonObject.getString("sex"));
                        student.setStudent_id(jsonObject.getString("student_id"));
                        student.setStudent_name(jsonObject.getString("student_name"));
                        student.setUser_id(jsonObject.getString("user_id"));

                        Intent intent = new Intent();
                        intent.setClass(FaceRecognitionAct.this, MoralEducationAppraisalRegistrationAct.class);
                        intent.putExtra("studentModel", student);
                        intent.putExtra("tag", tag.equals("德育考核") ? "bjdy" : "xxdy");
                        startActivity(intent);
                        // Finishing after the start removes this capture screen from the back
                        // stack.
                        finish();
                    } else {
                        // Shows the server's "msg"; the empty map means confirming only closes the
                        // screen without setting a result.
                        showDialog("USER_ID信息获取", json.getString("msg"), new HashMap<>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null body, a missing key or malformed JSON throws and ends here with the
                    // exception message shown.
                    showDialog("USER_ID信息获取", e.getMessage(), new HashMap<>());
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                showDialog("USER_ID信息获取", t.getMessage(), new HashMap<>());
            }
        });
    }

    /**
     * 人脸搜索
     */
    public void searchFace(String imageBytes) {
        // A new Retrofit instance is built on each search, using the address from AppConfig and
        // the scalars converter so the reply body arrives as a raw String.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.address("http://203.0.113.1:20001/api/face/")).addConverterFactory(ScalarsConverterFactory.create()).build();
        ApiService service = retrofit.create(ApiService.class);
        JSONObject jsonObject = ApiRequests.buildFaceSearch(imageBytes, app);
        Call<String> call = service.postFaceJson(jsonObject.toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json_str = response.body();
                    JSONObject json = new JSONObject(json_str);
                    int code = json.getInt("code");
                    if (code == 0) {
                        // user_id must be an integer in the reply; any other value throws and is
                        // shown in the "人脸信息搜索" dialog.
                        int user_id = json.getInt("user_id");
                        fetchStudentInfo(String.valueOf(user_id));

                    } else {
                        showDialog("人脸信息搜索", json.getString("msg"), new HashMap<>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog("人脸信息搜索", e.getMessage(), new HashMap<>());
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                showDialog("人脸信息搜索", t.getMessage(), new HashMap<>());
            }
        });
    }
}
