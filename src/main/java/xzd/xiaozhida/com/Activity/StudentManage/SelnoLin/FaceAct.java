/*
 * Captures a face image through the base capture activity, looks the face up on a face-search
 * service, then fetches the matching user's student record and returns it to the caller. Control
 * runs onCaptureCompleted, then searchFace, then fetchUserInfo, and each step starts the next only
 * from its success callback. A failure, a non-zero response code or a capture timeout shows one
 * shared alert dialog whose confirm button closes the activity. A Student is set as the result
 * (result code 3, extra "student") only when the launching intent's "tag" equals a fixed label.
 * Otherwise the activity finishes without setting a result.
 */
package xzd.xiaozhida.com.Activity.StudentManage.SelnoLin;

import app.util.AppConfig;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.ApiRequests;

import face.FaceResult;

import facecapture.FaceBaseActivity;

import java.util.HashMap;
import java.util.Set;

import android.app.AlertDialog;

import org.json.JSONObject;

import app.http.ApiService;
import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

public class FaceAct extends FaceBaseActivity {
    /**
     * Built once on first use and reused; later calls only replace its title and message.
     */
    private AlertDialog dialog;
    String tag;
    MyApplication app;

    /**
     * Confirming any message, whatever its text, dismisses the dialog and finishes the activity,
     * so every error ends the capture session.
     */
    private void onDialogConfirmed(String error, DialogInterface dialogInterface, int which) {
        error.equals("采集成功");
        this.dialog.dismiss();
        this.finish();
    }

    /**
     * The dialog and its confirm lambda are created only on the first call, so title and message
     * are reapplied each time to show the current text.
     */
    private void showMessageDialog(String title, String error, HashMap<String, String> imageMap) {
        if (this.dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setMessage(error).setPositiveButton("确认", (dialog,which)->onDialogConfirmed(error,dialog,which));
            this.dialog = builder.create();
            this.dialog.setCancelable(true);
        }
        this.dialog.setTitle(title);
        this.dialog.setMessage(error);
        // Dismissing before show lets a new message replace one already on screen.
        this.dialog.dismiss();
        this.dialog.show();
    }

    @Override
    public void onCaptureCompleted(FaceResult result, String error, HashMap<String, String> imageMap) {
        super.onCaptureCompleted(result, error, imageMap);
        // Proceeds only when the result is OK and the inherited captureCompleted flag is set.
        if (result == FaceResult.OK && this.captureCompleted) {
            // If the map holds several images, the loop keeps the value of the last entry visited.
            // HashMap iteration order is unspecified, so which image that is is not fixed.
            Set<HashMap.Entry<String, String>> set = imageMap.entrySet();
            String base64Str = null;
            for (HashMap.Entry<String, String> entry : set) {
                base64Str = entry.getValue();
            }
            // A null or empty image string skips the search with no dialog.
            if (!TextUtils.isEmpty(base64Str)) {
                this.searchFace(base64Str);
            }
        } else if (result == FaceResult.Error_DetectTimeout || result == FaceResult.Error_LivenessTimeout || result == FaceResult.Error_Timeout) {
            this.showMessageDialog("人脸图像采集", "采集超时", imageMap);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and checked only after a successful user lookup, to decide whether a
        // result is returned.
        tag=getIntent().getStringExtra("tag");
        // Supplies the current school year and term for the user lookup and is passed into the
        // face-search request builder.
        app = (MyApplication) getApplicationContext();
    }

    /**
     * 查詢人脸的用户信息
     */
    public void fetchUserInfo(String user_id) {
        String signature;
        String timestamp;
        // The request is the command object merged with the condition object. That combined JSON
        // is what gets signed and also what gets posted, along with a timestamp taken after
        // signing.
        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_user_id_info");

        JSONObject condObj = ApiRequests.buildJsonPairs(
                "user_id", user_id,
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term()
        );

        signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdObj, condObj));

        timestamp = ApiRequests.currentDateTime();

        ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(cmdObj, condObj).toString(), timestamp, signature
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                showMessageDialog("USER_ID信息获取",t.getMessage(),new HashMap<String, String>());
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String newText = response.body();
                    JSONObject jsonObject = new JSONObject(newText);
                    int code = jsonObject.getInt("code");
                    // On code 0 only the first element of "results" is read. A missing key or an
                    // empty array throws, which lands in the catch and shows the exception
                    // message.
                    if (code == 0) {
                        JSONObject jsonArray = jsonObject.getJSONArray("results").getJSONObject(0);
                        Student student=new Student();
                        student.setSchool_no(jsonArray.getString("school_no"));
                        student.setSeat_no(jsonArray.getString("seat_no"));
                        student.setStudent_id(jsonArray.getString("student_id"));
                        student.setStudent_name(jsonArray.getString("student_name"));
                        student.setGrade_no(jsonArray.getString("grade_no"));
                        student.setClass_id(jsonArray.getString("class_id"));
                        Intent intent=new Intent();
                        // Only this tag value puts the student in the result. Since setResult is
                        // never called otherwise, other callers receive the default cancelled
                        // result.
                        if(tag.equals("快速德育考核")) {
                            intent.putExtra("student", student);
                            setResult(3, intent);
                        }
                        finish();
                    } else {
                        showMessageDialog("USER_ID信息获取",jsonObject.getString("msg"),new HashMap<String, String>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageDialog("USER_ID信息获取",e.getMessage(),new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * 调用查询人脸身份的接口
     */
    public void searchFace(String base64Str) {

        // A new Retrofit instance with a scalar converter is built on every search, against a base
        // URL resolved through AppConfig.address. It is separate from the ScalarApiClient used for
        // the user lookup.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.address("http://203.0.113.10:20001/api/face/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        JSONObject requestObj = ApiRequests.buildFaceSearch(base64Str, app);

        apiService.postFaceJson(requestObj.toString()).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                showMessageDialog("人脸信息搜索",t.getMessage(),new HashMap<String, String>());
            }

            @Override
            public void onResponse( Call<String> call,  Response<String> response) {
                try {
                    //获取成功返回的信息
                    String newText = response.body();
                    JSONObject jsonObject = new JSONObject(newText);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The matched user id is read as an int and passed on as its decimal
                        // string, so a non-numeric value throws into the catch below.
                        int user_id = jsonObject.getInt("user_id");
                        fetchUserInfo(String.valueOf(user_id));
                    } else {
                        showMessageDialog("人脸信息搜索",jsonObject.getString("msg"),new HashMap<String, String>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageDialog("人脸信息搜索",e.getMessage(),new HashMap<String, String>());
                }

            }
        });
    }

}
