/*
 * Runs a camera QR-code scanning screen and acts on each decoded code according to the mode string
 * passed in the launching intent. onResume builds a fresh CameraManager, and either the surface
 * callback or onResume itself calls initCamera, which checks permission, opens the driver and
 * creates the DecodeHandler. handleDecode receives each decoded Result, whether from the camera or
 * from a picked album image, and derives a school number from the text. Depending on the mode, it
 * then returns that number to the caller with result code 307, opens another screen, or posts a
 * signed meeting sign-in request. Notice dialogs stop scanning while shown and restart it when
 * dismissed; the success dialog also closes the screen. The fields hasSurface, handler,
 * cameraManager, loadingDialog and serverTime are shared across these paths.
 */
package xzd.xiaozhida.com.View.zxing;

import androidx.appcompat.app.AppCompatDelegate;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.core.AppConstants;
import app.core.FaceApplication;
import app.dialog.LoadingDialog;
import app.dialog.NoticeDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import face.FaceConfig;
import face.FaceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

import com.google.zxing.Result;

import model.MeetingInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import scanner.InactivityTimer;
import scanner.BeepManager;
import scanner.FinishListener;

import config.ScanConfig;

import camera.CameraManager;

import decode.DecodeThread;

import crypto.EncryptUtil;

import xzd.xiaozhida.com.Activity.EducationManage.OpenClass.OpenClassDetailsAct;
import xzd.xiaozhida.com.Activity.WebViewAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Face.FaceRecognitionAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.zxing.view.ViewfinderView;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener
{
    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Enables AppCompat's loading of vector drawables from resources once, when the class is
     * loaded, before any instance inflates its layout.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between
     * initialising the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Null until initCamera opens the camera, and reset to null by onResume, onPause and
     * stopScanning so that the next initCamera builds a new one.
     */
    private DecodeHandler handler;
    private ViewfinderView viewFinderView;
    private InactivityTimer activityTimer;
    private BeepManager ambientLightManager;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;

    private TextView flashlightText;
    String packageName = "xzd.xiaozhida.com";
    LoadingDialog loadingDialog;
    /**
     * Read from the intent extra "name" in onCreate; it must be non-null before initViews and
     * handleDecode compare it with equals.
     */
    private String mode;//根据模式选择扫码回调
    /**
     * Read from the intent extra "meetID"; it is sent by signMeeting when the mode matches none of
     * the named branches.
     */
    private String meetId;
    public ScanConfig zxingConfig;

    /**
     * Returns null whenever the camera is not open, since handler is only set inside initCamera.
     */
    public Handler getHandler()
    {
        return handler;
    }

    public CameraManager getCameraManager()
    {
        return cameraManager;
    }

    /**
     * Initialises the face SDK singleton with the app's package key and license name; no
     * permission is requested here.
     */
    private void requestCameraPermission()
    {
        FaceManager.getInstance().init(this, AppConstants.packageKey, AppConstants.licenseName);
    }

    /**
     * Walks the system feature list looking for FEATURE_CAMERA_FLASH. A null manager, a null list
     * or null entries all lead to false.
     */
    public static boolean hasFlashFeature(final PackageManager packageManager)
    {
        if (packageManager != null)
        {
            FeatureInfo[] fInfo = packageManager.getSystemAvailableFeatures();
            if (fInfo != null)
            {
                for (FeatureInfo f : fInfo)
                {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Handler scan result
     *
     * @param result
     */
    public void handleDecode(Result result)
    {
        // Resets the inactivity timer and plays the configured beep or vibration before parsing,
        // so every decoded code gets feedback, including ones later rejected.
        activityTimer.onActivity();
        ambientLightManager.playFeedback();
        Intent resultIntent = new Intent();
        String receive = result.getText();
        // Stays "other" unless a prefix rule below matches and its length checks pass.
        String schoolNo = "other";
        if (receive.startsWith("A1")){
            // Character.getNumericValue returns -1 for the space fallback and 10 or more for
            // letters, so only a decimal digit at index 12 picks the first layout. For example, a
            // 21-character code with '5' at index 12 yields characters 10 to 20. A code with a
            // letter there needs at least 23 characters and yields characters 12 to 22.
            char ch = receive.length() > 12 ? receive.charAt(12) : ' ';
            if (Character.getNumericValue(ch)>=0&&Character.getNumericValue(ch)<=9){
                if (receive.length() >= 21)
                    schoolNo = receive.substring(10, 21);
            }else if (receive.length() >= 23){
                schoolNo = receive.substring(12, 23);
            }
        }else if(receive.startsWith("http://qrs.example/p/")){
            try {
                // The prefix is 21 characters long, so substring(21) keeps only the encrypted
                // tail; the text before the first "@" of the decrypted value becomes the school
                // number.
                schoolNo = EncryptUtil.decrypt(receive.substring(21)).split("@")[0];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else if(receive.startsWith("A3")){
            try {
                // Unlike the link branch, receive itself is replaced by the decrypted text, so the
                // "contents" extra carries the decrypted value.
                receive = EncryptUtil.decrypt(receive);
                schoolNo = receive.split("@")[0];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else if (receive.startsWith("A5")){
            schoolNo = "15A60010";
            try {
                receive = EncryptUtil.decrypt(receive);
                schoolNo = receive.split("@")[0];
            } catch (UnsupportedEncodingException e) {
                // 解码失败时保留默认编号
            }
        }
        else if (receive.startsWith("B1")){
            try {
                receive = EncryptUtil.decrypt(receive);
                schoolNo = receive.split("@")[0];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if (receive.startsWith("http://")){
            // Takes the text between the seven-character scheme and the first ".png"; an index of
            // 0 or less leaves the number as "other".
            int index = receive.indexOf(".png");
            if (index>0)
                schoolNo = receive.substring(7,index);
        }else if (receive.endsWith(".png")){
            // For example, "S123.png" gives "S123".
            int index = receive.indexOf(".png");
            if (index>0)
                schoolNo = receive.substring(0,index);
        }
        // Keeps only the part before the first "-", for example "S123-4" gives "S123". A "-" at
        // index 0 is left in place because index must be above 0.
        if(schoolNo.contains("-")){
            int index = schoolNo.indexOf("-");
            if (index>0)
                schoolNo = schoolNo.substring(0,index);
        }
        // This branch and the next both return the number as "RESULT" and the possibly decrypted
        // text as "contents" with result code 307; then control reaches finish() at the end.
        if("我要扫码签到".equals(mode))
        {
            System.out.println("扫描schoolNo" + schoolNo);
            resultIntent.putExtra("RESULT", schoolNo);
            resultIntent.putExtra("contents", receive);
            setResult(307, resultIntent);
        }
        else if("德育考核".equals(mode)||"班级德育考核".equals(mode)|| "扫码".equals(mode)||
                "学生考务".equals(mode)
                ||"扫码签到".equals(mode))
        {
            resultIntent.putExtra("RESULT", schoolNo);
            resultIntent.putExtra("contents", receive);
            setResult(307, resultIntent);
        }
        else if("扫一扫".equals(mode))
        {
            // In general scan mode, a code without "flag=" is rejected, and its raw text is shown
            // in the failure dialog.
            if(receive.contains("flag="))
            {
                if(!receive.contains("openClass"))
                {
                    if (receive.contains("meeting"))
                    {
                        // The loading dialog is created lazily and reused across scans;
                        // showFailDialog and showSuccessDialog dismiss it when the response
                        // arrives.
                        Dialog loadingDialog = this.loadingDialog;
                        if (loadingDialog == null) {
                            LoadingDialog dialog = new LoadingDialog(this, "加载中...");
                            this.loadingDialog = dialog;
                            dialog.show();
                        } else if (!loadingDialog.isShowing()) {
                            this.loadingDialog.show();
                        }
                        JSONObject cmdObj = ApiRequests.buildCmdRequest("meeting_sign_qr");
                        // mb is the text after the first "=" of the first "&"-separated segment,
                        // and json is the same for the second segment, with newlines removed
                        // first. For example, "…mb=AAA&json=BBB" gives mb "AAA" and json "BBB".
                        // Fewer than two segments, or a segment without a value after "=", shows
                        // the invalid-code notice instead.
                        String mbValue = segmentValue(receive, 0);
                        String jsonValue = segmentValue(receive, 1);
                        if (mbValue == null || jsonValue == null) {
                            showFailDialog("无效的二维码!");
                            return;
                        }
                        JSONObject param = ApiRequests.buildJsonPairs("user_id", application.getUserInfo().getUserId(), "mb", mbValue, "json", jsonValue);
                        // The signature and the posted body both come from addCondition(cmdObj,
                        // param), sent with the current date-time string.
                        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdObj, param));
                        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdObj, param).toString(), ApiRequests.currentDateTime(), signature).enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable th) {
                                th.printStackTrace();
                                CaptureActivity.this.showFailDialog(th.getMessage());
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    JSONObject obj = new JSONObject(response.body());
                                    // A "code" of "0" leads to the success dialog, which closes
                                    // the screen when dismissed. Any other code, or a parse error,
                                    // leads to the failure dialog, which resumes scanning.
                                    if (JsonUtil.optString(obj, "code").equals("0")) {
                                        CaptureActivity.this.showSuccessDialog(JsonUtil.optString(obj, "msg"));
                                    } else {
                                        CaptureActivity.this.showFailDialog(JsonUtil.optString(obj, "msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CaptureActivity.this.showFailDialog(e.getMessage());
                                }
                            }
                        });
                        // Returning here skips finish(), so the screen stays open until the user
                        // dismisses the result dialog.
                        return;
                    }
                    // A code with "flag=" that is neither an open-class nor a meeting code shows
                    // its raw text as the failure message.
                    showFailDialog(receive);
                    return;
                }
                String[] codes = receive.split("code=");
                // The code is the text after the last "code=", up to the first "&" that follows
                // it. For example, "…code=42&school_id=7" gives "42". If no "&" follows, the rest
                // of the string is used.
                String codeTail = codes[codes.length-1];
                String code = codeTail.contains("&") ? codeTail.substring(0, codeTail.indexOf("&")) : codeTail;

                // school_id is cut the same way as code: the text after the last "school_id=", up
                // to the next "&".
                String[] split = receive.split("school_id=");
                String tail = split[split.length - 1];
                String schoolId;
                if (!tail.contains("&")) {
                    schoolId = tail;
                } else {
                    schoolId = tail.substring(0, tail.indexOf("&"));
                }

                // A code for the user's own school opens the open-class details with act "3". Any
                // other school's code opens the raw scanned text, plus a fixed suffix, in the web
                // view. In both cases finish() then runs.
                if (schoolId.equals(application.getSchool().getSchool_id())) {
                    Intent intent = new Intent(this, OpenClassDetailsAct.class);
                    intent.putExtra("codes", code);
                    intent.putExtra("act", "3");
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(this, WebViewAct.class);
                    intent2.putExtra("urltype", "3");
                    intent2.putExtra("appurl", receive + "@school_name@teacher_name");
                    intent2.putExtra("appmodulename", "");
                    startActivity(intent2);
                }
            }else {
                showFailDialog(receive);
                return;
            }
        }
        //开启公开课
        else if(mode.equals("公开课"))
        {
            // Open-class mode returns the same two extras and result code 307 as the sign-in
            // modes.
            resultIntent.putExtra("contents", receive);
            resultIntent.putExtra("RESULT", schoolNo);
            setResult(307, resultIntent);
        }
        else if(mode.equals("会议签到"))
        {
            // Both "flag=" and "meeting" must appear. Anything else shows the invalid-code notice,
            // and the method returns without finishing.
            if(receive.contains("flag=") && receive.contains("meeting"))
            {
                Dialog dialog = loadingDialog;
                if(dialog == null)
                {
                    loadingDialog = new LoadingDialog(this, "加载中...");
                    loadingDialog.show();
                }else if(!dialog.isShowing()){
                    loadingDialog.show();
                }
                JSONObject cmdObj = ApiRequests.buildCmdRequest("meeting_sign_qr");
                // segmentValue keeps only the text between the first and second "=" of a segment,
                // so "mb=a=b" yields "a".
                String mbValue = segmentValue(receive, 0);
                String jsonValue = segmentValue(receive, 1);
                if (mbValue == null || jsonValue == null)
                {
                    showFailDialog("无效的二维码!");
                    return;
                }
                JSONObject param = ApiRequests.buildJsonPairs(
                        "user_id",application.getUserInfo().getUserId(),
                        "mb",mbValue,
                        "json",jsonValue);
                JSONObject json = ApiRequests.addCondition(cmdObj, param);

                String signature =  ApiRequests.buildSignedBody(json);
                String datetime = ApiRequests.currentDateTime();

                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdObj, param).toString(), datetime, signature);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String content = response.body();

                            JSONObject obj = new JSONObject(content);
                            String code=JsonUtil.optString(obj,"code");

                            // The code is compared as a string, so a numeric 0 and a string "0" in
                            // the response are treated alike only if JsonUtil.optString renders
                            // both as "0".
                            if (code.equals("0")) {
                                showSuccessDialog(JsonUtil.optString(obj,"msg"));
                            }else{
                                showFailDialog(JsonUtil.optString(obj,"msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showFailDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        showFailDialog(t.getMessage());
                    }
                });
            }else{
                showFailDialog("无效的二维码!");
            }
            return;
        }
        else if(this.mode.equals("会议列表签到"))
        {
            // Same request and handling as the meeting sign-in branch above, reached from the
            // meeting-list mode.
            if(receive.contains("flag=") && receive.contains("meeting"))
            {
                Dialog dialog = loadingDialog;
                if(dialog == null)
                {
                    loadingDialog = new LoadingDialog(this, "加载中...");
                    loadingDialog.show();
                }else if(!dialog.isShowing()){
                    loadingDialog.show();
                }
                JSONObject cmdObj = ApiRequests.buildCmdRequest("meeting_sign_qr");
                String mbValue = segmentValue(receive, 0);
                String jsonValue = segmentValue(receive, 1);
                if (mbValue == null || jsonValue == null)
                {
                    showFailDialog("无效的二维码!");
                    return;
                }
                JSONObject param = ApiRequests.buildJsonPairs(
                        "user_id",application.getUserInfo().getUserId(),
                        "mb",mbValue,
                        "json",jsonValue);
                JSONObject json = ApiRequests.addCondition(cmdObj, param);

                String signature =  ApiRequests.buildSignedBody(json);
                String datetime = ApiRequests.currentDateTime();

                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdObj, param).toString(), datetime, signature);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String content = response.body();

                            JSONObject obj = new JSONObject(content);
                            String code=JsonUtil.optString(obj,"code");

                            if (code.equals("0")) {
                                showSuccessDialog(JsonUtil.optString(obj,"msg"));
                            }else{
                                showFailDialog(JsonUtil.optString(obj,"msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showFailDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        showFailDialog(t.getMessage());
                    }
                });
            }else{
                showFailDialog("无效的二维码!");
            }
            return;
        }else{
            // signMeeting queues its request through Retrofit's enqueue and returns right away.
            // Its callbacks show the server's msg, or the error, in a notice dialog.
            signMeeting(meetId);
            return;
        }
        // Reached by the result-returning modes and by general scan mode after it opens another
        // screen; all other paths return earlier.
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder)
    {
        // Without camera permission, a dialog offers the app settings screen or closing this
        // screen, and the camera is not touched.
        if (!PermissionUtils.hasCameraPermission()) {
            permissionDialog = new AlertDialog.Builder(this, R.style.CustomedDialog)
                    .setTitle("权限不可用")
                    .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                    .setPositiveButton("去设置", (dialog, which) -> {
                        this.openAppSettings(dialog, which);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        this.cancelAndFinish(dialog, which);
                    }).create();
            permissionDialog.show();
            return;
        }

        if (surfaceHolder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        // Returning when the driver is already open makes repeated calls harmless, for example
        // from resumeScanning after a dialog.
        if (cameraManager.isOpen())
        {
            return;
        }

        try
        {
            cameraManager.openDriver(surfaceHolder);
            // A handler kept from an earlier call is reused; it is only rebuilt after one of the
            // resets sets it to null.
            if (handler == null)
            {
                handler = new DecodeHandler(this, cameraManager);
            }
        } catch (IOException ioe)
        {
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e)
        {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }
    /**
     * Cancels the permission dialog and opens the system app-details screen for the fixed
     * packageName string, not for getPackageName().
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        permissionDialog.cancel();
        Uri packageURI = Uri.parse("package:" + this.packageName);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
        this.startActivity(intent);
    }

    /**
     * Cancels the permission dialog and closes the scanner, which is the only way out offered
     * besides settings.
     */
    private void cancelAndFinish(DialogInterface dialog, int which) {
        permissionDialog.cancel();
        this.finish();
    }
    /**
     * Created only when permission is missing; the two button handlers above read it.
     */
    AlertDialog permissionDialog;
    /**
     * Status 8 shows the "turn off" label; every other value shows the "turn on" label.
     */
    public void updateFlashlightText(int status)
    {
        if (status == 8)
        {
            flashlightText.setText("关闭闪光灯");
        }
        else
        {
            flashlightText.setText("打开闪光灯");
        }
    }

    /**
     * Both the OK button and cancelling the dialog are handled by a FinishListener bound to this
     * activity.
     */
    private void showCameraError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("扫一扫");
        builder.setMessage(getString(R.string.zxing_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.zxing_button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    private void setViewVisible(View view, boolean visible)
    {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after zxingConfig and mode are set in onCreate, since both are read here.
     */
    private void initViews()
    {
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        // 扫描框
        viewFinderView =   findViewById(R.id.viewFinderView);
        viewFinderView.setZxingConfig(zxingConfig);
        // 开启关闭
        flashlightText = findViewById(R.id.flashlightText);
        LinearLayoutCompat flashlightLayout = findViewById(R.id.flashlightLayout);
        flashlightLayout.setOnClickListener(this);

        // 相册
        LinearLayoutCompat albumLayout = findViewById(R.id.albumLayout);
        albumLayout.setOnClickListener(this);


        //人脸识别
        LinearLayoutCompat faceRecogLayout = findViewById(R.id.faceRecogLayout);
        faceRecogLayout.setOnClickListener(this);

        LinearLayoutCompat checkZxing= findViewById(R.id.checkZxing);

        // The face-recognition entry is visible only in the two moral-assessment modes; onClick
        // repeats the same check.
        if(mode.equals("德育考核") || mode.equals("班级德育考核"))
        {
            faceRecogLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            faceRecogLayout.setVisibility(View.GONE);
        }
        setViewVisible(checkZxing, zxingConfig.isShowCheckLayout());
        setViewVisible(flashlightLayout, zxingConfig.isShowFlashLight());
        setViewVisible(albumLayout, zxingConfig.isShowAlbum());
        // This hardware check runs after the config-driven call, so it alone decides whether the
        // flash button shows.
        if (hasFlashFeature(getPackageManager()))
        {
            flashlightLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            flashlightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the face SDK's current config, applies the action list, the shuffle flag and fixed
     * quality thresholds, and writes the config back.
     */
    private void configureFaceSdk() {
        FaceConfig config = FaceManager.getInstance().getConfig();
        config.setActions(FaceApplication.tasks);
        config.setShuffleActions(FaceApplication.shuffleActions);
        config.setBlurThreshold(0.5f);
        config.setIlluminationThreshold(40f);
        config.setCropFaceSize(400);
        config.setYawThreshold(10);
        config.setRollThreshold(10);
        config.setPitchThreshold(10);
        config.setMinFaceSize(200);
        config.setNotFaceThreshold(0.6f);
        config.setOcclusionThreshold(0.5f);
        config.setCheckQuality(true);
        config.setThreadCount(2);
        FaceManager.getInstance().setConfig(config);
    }
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            // A missing extras bundle makes requireNonNull throw. That and any cast failure are
            // logged, and the default ScanConfig below is used.
            Bundle extras = getIntent().getExtras();
            Objects.requireNonNull(extras);
            zxingConfig = (ScanConfig) extras.get("zxingConfig");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("config", e.toString());
        }

        if (zxingConfig == null) {
            zxingConfig = new ScanConfig();
        }

        setContentView(R.layout.activity_scan_qr_code);
        meetId = getIntent().getStringExtra("meetID");
        mode = getIntent().getStringExtra("name");
        if (mode.equals("会议签到")){
            ((MeetingInfo) getIntent().getExtras().get("meeting")).getMeetingId();
        }
        setTitleText("扫一扫");
        // Started before any scan so that serverTime is usually filled in by the time signMeeting
        // sends it; until the response arrives it stays 0.
        fetchServerTime();
        hasSurface = false;
        activityTimer = new InactivityTimer(this);

        ambientLightManager = new BeepManager(this);
        // Beep and vibration follow the scan config, so handleDecode's feedback can be silent.
        ambientLightManager.setPlayBeep(zxingConfig.isPlayBeep());
        ambientLightManager.setVibrate(zxingConfig.isShake());

        initViews();
    }
    /**
     * Applies the face settings, opens the recognition screen with the mode as "tag", and closes
     * the scanner.
     */
    private void openFaceRecognition()
    {
        configureFaceSdk();
        Intent intent = new Intent(CaptureActivity.this, FaceRecognitionAct.class);
        intent.putExtra("tag", mode);
        startActivity(intent);
        finish();
    }

    /**
     * View Click
     *
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == R.id.flashlightLayout)
        {
            // The flash toggle goes through the camera manager with the current handler, which may
            // be null if the camera failed to open.
            cameraManager.switchFlashLight(handler);
        }
        else if (id == R.id.albumLayout)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Request code 10 is the one onActivityResult checks before decoding the picked image.
            startActivityForResult(intent, 10);
        }
        else if (id == R.id.faceRecogLayout)
        {
            try
            {
                if (mode.equals("德育考核") || mode.equals("班级德育考核")) {
                    // FaceManager is initialised before configureFaceSdk reads and rewrites its
                    // config.
                    requestCameraPermission();
                    openFaceRecognition();
                } else {
                    Toast.makeText(CaptureActivity.this, "当前功能暂不支持人脸识别 ", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(CaptureActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

        // The guard makes sure the camera is initialised only once per surface even if the
        // callback fires again.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // A new CameraManager is created on every resume, and the viewfinder is pointed at it so
        // it draws against the current camera.
        cameraManager = new CameraManager(getApplication(), zxingConfig);

        viewFinderView.setCameraManager(cameraManager);

        // Cleared so that initCamera builds a handler bound to the new camera manager.
        handler = null;

        surfaceHolder = surfaceView.getHolder();
        if (hasSurface)
        {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        }
        else
        {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
        }

        // Reloads the beep manager's settings and restarts the inactivity timer each time the
        // screen returns.
        ambientLightManager.updatePrefs();
        activityTimer.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture chosen with the album button (request 10) is decoded and handled like a scan.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Result result = DecodeThread.decodeImage(getContentResolver(), data.getData());
            if (result != null)
            {
                handleDecode(result);
            }
            else
            {
                // A picked image with no decodable code shows the invalid-code notice; dismissing
                // it resumes camera scanning.
                showFailDialog("无效的二维码!");
            }
        }
    }

    public ViewfinderView getViewfinderView()
    {
        return viewFinderView;
    }

    public void refreshViewfinder()
    {
        viewFinderView.clearResultBitmap();
    }

    @Override
    protected void onPause()
    {

        // Quits decoding before the camera is closed, so no decode step runs on a closed driver.
        if (handler != null)
        {
            handler.quit();
            handler = null;
        }

        activityTimer.onPause();
        ambientLightManager.close();
        cameraManager.closeDriver();

        // The callback is removed only when no surface exists; with a live surface, onResume
        // reinitialises the camera directly instead.
        if (!hasSurface)
        {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();

    }

    @Override
    protected void onDestroy()
    {
        // Shuts the inactivity timer down for good; onPause only pauses it.
        activityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Stops the camera before showing the message, and dismissing the notice restarts scanning on
     * the same screen. Any exception here is only printed.
     */
    public void showFailDialog(String text)
    {
        try {
            stopScanning();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            final NoticeDialog dialog = new NoticeDialog(this, text);
            dialog.show();
            dialog.setClickListener(() -> dismissAndRestart(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAndRestart(NoticeDialog dialog) {
        dialog.dismiss();
        resumeScanning();
    }

    /**
     * Like showFailDialog, but dismissing the notice also closes the screen.
     */
    public void showSuccessDialog(String text)
    {
        try {
            stopScanning();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            final NoticeDialog dialog = new NoticeDialog(this, text);
            dialog.show();
            dialog.setClickListener(() -> dismissRestartAndFinish(dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissRestartAndFinish(NoticeDialog dialog) {
        dialog.dismiss();
        resumeScanning();
        finish();
    }

    /**
     * Unlike onPause, this leaves the beep manager and the surface callback in place, so
     * resumeScanning can reopen the camera on the same surface.
     */
    void stopScanning()
    {
        if (handler != null)
        {
            handler.quit();
            handler = null;
        }
        activityTimer.onPause();
        cameraManager.closeDriver();
    }

    /**
     * Shows the viewfinder again and reopens the camera on the current surface holder; initCamera
     * builds a new handler because stopScanning cleared it.
     */
    void resumeScanning()
    {
        Log.d(TAG, "hasSurface " + hasSurface);
        viewFinderView.setVisibility(View.VISIBLE);

        initCamera(((SurfaceView) findViewById(R.id.surfaceView)).getHolder());
        activityTimer.onResume();
    }

    private static String segmentValue(String receive, int index)
    {
        // Newlines are removed first so that a code split across lines still parses. An index past
        // the last "&" segment returns null, as does a segment with no text after "=".
        String[] parts = receive.replaceAll("\n", "").split("&");
        if (parts.length <= index) return null;
        String[] pair = parts[index].split("=");
        return pair.length > 1 ? pair[1] : null;
    }

    /**
     * Shows the loading dialog, then posts "setMeetingQrcodeSign" with the user id, the meeting id
     * and serverTime. The result appears through the notice dialogs.
     */
    public String signMeeting(String meetingId)
    {
        Dialog dialog = loadingDialog;
        if(dialog == null)
        {
            loadingDialog = new LoadingDialog(this, "加载中...");
            loadingDialog.show();
        }else if(!dialog.isShowing()){
            loadingDialog.show();
        }
        // A one-element array lets the callback store msg. Retrofit's enqueue returns before the
        // callbacks run, so the value returned at the end is the initial empty string.
        final String[] message = {""};
        JSONObject cmdObj = ApiRequests.buildCmdRequest("setMeetingQrcodeSign");
        JSONObject param = ApiRequests.buildJsonPairs(
                "user_id",application.getUserInfo().getUserId(),
                "meeting_list_id",meetingId,
                "time",serverTime+"");
        JSONObject json = ApiRequests.addCondition(cmdObj, param);

        String signature =  ApiRequests.buildSignedBody(json);
        String datetime = ApiRequests.currentDateTime();

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdObj, param).toString(), datetime, signature);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                try
                {
                    String content = response.body();
                    // An empty body shows the failure dialog with an empty message. Unlike the
                    // meeting branches, the code is read with getInt, so a missing or non-numeric
                    // code goes to the catch block.
                    if (!content.equals(""))
                    {
                        JSONObject obj = new JSONObject(content);
                        int code = obj.getInt("code");
                        message[0] = obj.getString("msg");
                        if(code == 0){
                            showSuccessDialog(message[0]);
                        }else{
                            showFailDialog(message[0]);
                        }
                    }else{
                        showFailDialog(message[0]);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    showFailDialog(e.getMessage());
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                t.printStackTrace();
                showFailDialog(t.getMessage());
            }
        });
        return message[0];
    }
    private int serverTime;
    /**
     * Posts "get_serverTime" with empty conditions and stores the integer "results" field in
     * serverTime. A failed call or an unparsable body leaves the previous value.
     */
    public void fetchServerTime(){
        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_serverTime");
        JSONObject param = new JSONObject();
        JSONObject json = ApiRequests.addCondition(cmdObj, param);

        String signature = ApiRequests.buildSignedBody(json);
        String datetime = ApiRequests.currentDateTime();

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdObj, param).toString(), datetime, signature);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                try
                {
                    String content = response.body();
                    if (!content.equals(""))
                    {
                        JSONObject obj = new JSONObject(content);
                        serverTime = obj.getInt("results");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {

            }
        });
    }
}
