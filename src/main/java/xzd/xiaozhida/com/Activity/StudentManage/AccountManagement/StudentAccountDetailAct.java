/*
 * Shows and edits one student's account, received as the "student" intent extra. The screen can
 * lock or unlock the account, change its password, change the guardian's phone, share login
 * details as text, show a QR code and capture the student's face. Account changes go through
 * NetworkRequests.requestWithAutoLogin with this activity as the callback. The integer flag 1 to 4
 * (lock, password, phone, face state) tells onSuccess and onError which request answered. Values
 * to apply after success wait in pendingPassword and pendingTel until the reply arrives. Face
 * capture comes back through onActivityResult and is uploaded to the face service; a successful
 * upload then triggers the face-state update.
 */
package xzd.xiaozhida.com.Activity.StudentManage.AccountManagement;

import app.util.AppConfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppConstants;
import app.core.FaceApplication;

import face.FaceConfig;
import face.FaceManager;

import app.dialog.AccountDialog;
import app.dialog.PasswordDialog;

import app.http.ApiService;
import app.http.NetworkRequests;

import app.util.ApiRequests;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import crypto.EncryptUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.Face.FaceDetectExpActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.bean.Student;

public class StudentAccountDetailAct extends BaseActivity implements View.OnClickListener, NetworkRequests.ResultCallback {

    /**
     * Read from the intent in onCreate and used by every request; onSuccess updates its guardian
     * phone after a successful change.
     */
    Student student;
    LinearLayout cameraLayout,shareLayout;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    Switch lockSwitch;
    TextView schoolNoText,guardianTelText,editGuardianTelButton,changePasswordButton;
    ImageView qrImage;
    /**
     * Kept in a field so the button callbacks can cancel it.
     */
    AlertDialog permissionDialog;

    /**
     * Password accepted by the server during this screen's lifetime. It stays empty until a
     * password change succeeds, and it decides which share text is built.
     */
    String currentPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_accountdetail);

        student = (Student) getIntent().getSerializableExtra("student");

        setTitleText("账号安全详情");
        actionView.setVisibility(View.INVISIBLE);

        cameraLayout = findViewById(R.id.cameraLayout);
        cameraLayout.setOnClickListener(this);

        lockSwitch = findViewById(R.id.lockSwitch);
        // The switch shows the unlocked state, so it is on whenever is_lock is anything but "1".
        // The state is set before the listener is attached, so opening the screen sends no lock
        // request.
        lockSwitch.setChecked(!student.getIs_lock().equals("1"));
        lockSwitch.setOnCheckedChangeListener(this::onLockChanged);

        schoolNoText = findViewById(R.id.schoolNoText);
        schoolNoText.setText(student.getSchool_no());

        guardianTelText = findViewById(R.id.guardianTelText);
        guardianTelText.setText(student.getGuardian_tel());

        editGuardianTelButton = findViewById(R.id.editGuardianTelButton);
        editGuardianTelButton.setOnClickListener(this);

        changePasswordButton = findViewById(R.id.changePasswordButton);
        changePasswordButton.setOnClickListener(this);

        shareLayout = findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(this);

        qrImage = findViewById(R.id.qrImage);
        showQrCode();
    }

    /**
     * Stores the new password before sending, because the flag 2 reply handler copies it into
     * currentPassword only when the server returns code "0".
     */
    private void updatePassword(String password) {
        this.pendingPassword = password;

        NetworkRequests.requestWithAutoLogin(
                "student_account_password_update",
                this,
                2,
                this,
                true,
                ApiRequests.buildCmdRequest("student_account_password_update"),
                ApiRequests.buildJsonPairs(
                        "teacher_id", application.getUserInfo().getTeacher_id(),
                        "student_id", student.getStudent_id(),
                        "password", password
                )
        );
    }

    /**
     * Written by updatePassword and read by onSuccess for flag 2; a second change sent before the
     * first reply overwrites it.
     */
    String pendingPassword = "";

    /**
     * Chooses the command by whether the student already has a guardian phone. With none,
     * edit_students_info is sent with the number nested as guardians.guardians_one.contact_tel,
     * plus grade and the current school year and term. Otherwise reset_family_info is sent with
     * the new number and the old one. Both use flag 3, so on code "0" onSuccess writes pendingTel
     * into the student and the text view.
     */
    private void updateGuardianTel(String tel) {
        this.pendingTel = tel;

        JSONObject cmd;
        String name;
        JSONObject params;

        if (TextUtils.isEmpty(student.getGuardian_tel())) {

            cmd = ApiRequests.buildCmdRequest("edit_students_info");
            name = "edit_students_info";
            params = ApiRequests.buildJsonPairs(
                    "student_id", student.getStudent_id(),
                    "grade_id", student.getGrade_id(),
                    "school_year", application.getUserInfo().getCur_school_year(),
                    "school_term", application.getUserInfo().getCur_school_term());
            // If building the nested guardian object throws, the error is only logged and the
            // request still goes out with whatever params holds.
            try {
                JSONObject guardians = new JSONObject();
                JSONObject g1 = new JSONObject();
                g1.put("contact_tel", tel);

                guardians.put("guardians_one", g1);
                params.put("guardians", guardians);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            cmd = ApiRequests.buildCmdRequest("reset_family_info");
            name = "reset_family_info";
            params = ApiRequests.buildJsonPairs(
                    "account_id", student.getAccount_id(),
                    "mobile_number", tel,
                    "parent_mobile_number", student.getGuardian_tel()
            );
        }

        NetworkRequests.requestWithAutoLogin(
                name,
                this,
                3,
                this,
                true,
                cmd,
                params
        );
    }

    /**
     * Set by updateGuardianTel and applied to the student by onSuccess for flag 3 when the server
     * returns code "0".
     */
    String pendingTel = "";

    /**
     * A checked switch means unlocked, so checking sends "unlock" and unchecking sends "lock".
     */
    private void onLockChanged(CompoundButton buttonView, boolean isChecked) {

        String status = isChecked ? "unlock" : "lock";
        setLockStatus(status);
    }

    /**
     * Undoes a failed lock change. The listener is removed while the switch is flipped back, so
     * the revert does not send another lock request, and it is then reattached.
     */
    private void revertLockSwitch() {
        lockSwitch.setOnCheckedChangeListener(null);
        lockSwitch.setChecked(!lockSwitch.isChecked());
        lockSwitch.setOnCheckedChangeListener(this::onLockChanged);
    }

    /**
     * Applies fixed capture settings to the FaceManager singleton's config and stores it back;
     * startFaceCapture calls this before launching the capture screen.
     */
    private void configureImagePicker() {
        FaceConfig config = FaceManager.getInstance().getConfig();

        config.setActions(FaceApplication.tasks);
        config.setShuffleActions(FaceApplication.shuffleActions);
        config.setBlurThreshold(0.5F);
        config.setIlluminationThreshold(40.0F);
        config.setCropFaceSize(400);
        config.setYawThreshold(10);
        config.setRollThreshold(10);
        config.setPitchThreshold(10);
        config.setMinFaceSize(200);
        config.setNotFaceThreshold(0.6F);
        config.setOcclusionThreshold(0.5F);
        config.setCheckQuality(true);
        config.setThreadCount(2);
        FaceManager.getInstance().setConfig(config);
    }

    /**
     * Opens the system chooser with a plain-text share intent carrying the given text.
     */
    private void shareText(String sharedText) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        startActivity(Intent.createChooser(shareIntent, "示例应用—分享"));
    }

    /**
     * Request code 1 routes the capture result to the case 1 branch of onActivityResult.
     */
    private void startFaceCapture() {
        configureImagePicker();
        Intent intent = new Intent(this, FaceDetectExpActivity.class);
        intent.putExtra("flag","student_add_face");
        startActivityForResult(intent, 1);

    }

    /**
     * Builds the QR link from the student's two-dimensional code value, the school id and the
     * student's user id, joined with the separators shown, encrypted by EncryptUtil and appended
     * to the base URL. Both ids are parsed as integers, so a non-numeric id throws. In that case
     * the exception is caught and the QR encodes only the base URL.
     */
    private void showQrCode() {
        String userId = student.getTwo_dimensional_code();
        String studentId = student.getUser_id();

        String url = "http://qr.example/p/";
        try {
            String enStr = EncryptUtil.encrypt(userId + "@s@" +
                    Integer.parseInt(application.getSchool().getSchool_id()) + "@" +
                    Integer.parseInt(studentId),"A6");

            url += enStr;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bitmap qrBitmap = createQrBitmap(url);
            qrImage.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both camera paths call this immediately before startFaceCapture, so FaceManager is
     * initialised with the package key and license name each time capture starts.
     */
    private void requestCameraPermission() {
        FaceManager.getInstance().init2(this, AppConstants.packageKey, AppConstants.licenseName);
    }

    /**
     * Positive button of the permission dialog: closes it and asks Android for the camera
     * permission with request code 1. The answer arrives in onRequestPermissionsResult.
     */
    private void onPermissionGranted(DialogInterface dialog, int which){
        permissionDialog.cancel();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    private void onPermissionDenied(DialogInterface dialog, int which){
        permissionDialog.cancel();
    }

    /**
     * Sends the lock request with flag 1. On a non-zero code, a parse error or an error callback,
     * the switch is flipped back by revertLockSwitch.
     */
    public void setLockStatus(String action) {

        NetworkRequests.requestWithAutoLogin(
                "student_account_lock",
                this,
                1,
                this,
                true,
                ApiRequests.buildCmdRequest("student_account_lock"),
                ApiRequests.buildJsonPairs(
                        "student_id", student.getStudent_id(),
                        "status", action
                )
        );
    }

    /**
     * Uploads the captured image string to the face service through its own Retrofit call rather
     * than NetworkRequests. A code of 0 then triggers updateFaceCollectState; any other code shows
     * the server's msg.
     */
    public void uploadFaceImage(String imagePath){
        String faceImage = "";
        String face_img;

        String image = imagePath;

        // Cuts the image data into 50000-character pieces and joins them back together
        int i = 50000;
        // For example, with 120000 characters two passes each move 50000 into faceImage, and the
        // remaining 20000 are appended after the loop. The result holds the original characters in
        // the same order.
        while (image.length() > i) {
            faceImage = faceImage + image.substring(0,i);
            image = image.substring(i);
        }
        face_img = faceImage + image;

        // A new Retrofit instance is built for each upload, with the scalars converter so the body
        // is sent and received as a plain string.
        ApiService service = new Retrofit.Builder()
                .baseUrl(AppConfig.address("http://203.0.113.10:20001/api/face/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(ApiService.class);

        JSONObject body = ApiRequests.buildFaceUpdate(
                face_img, student, application);

        Call<String> call = service.postFaceJson(body.toString());

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(StudentAccountDetailAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String responseData = response.body();
                    JSONObject object = new JSONObject(responseData);
                    // Here code is read as an int, whereas onSuccess compares it as the string
                    // "0".
                    int code = object.getInt("code");
                    if (code == 0) {

                        updateFaceCollectState();
                    }else {
                        String msg = object.getString("msg");
                        Toast.makeText(StudentAccountDetailAct.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(StudentAccountDetailAct.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Dispatches by the flag given when the request was made: 1 lock, 2 password, 3 guardian
     * phone, 4 face state. Each branch shows the server's msg, and state changes are applied only
     * when code is "0".
     */
    @Override
    public void onSuccess(int flag, String result) {
        try {

            if (flag == 1) {

                JSONObject results = new JSONObject(result);
                if (!results.getString("code").equals("0" )){

                    // The server rejected the lock change, so the switch returns to its state
                    // before the tap.
                    revertLockSwitch();
                }
                Toast.makeText(this, results.getString("msg"), Toast.LENGTH_LONG).show();

            } else if (flag == 2) {
                JSONObject results = new JSONObject(result);
                if (results.getString("code").equals("0" )){

                    currentPassword = pendingPassword;
                }

                Toast.makeText(this, results.getString("msg"), Toast.LENGTH_LONG).show();
            } else if (flag == 3) {

                JSONObject results = new JSONObject(result);
                if (results.getString("code").equals("0" )){

                    student.setGuardian_tel(pendingTel);
                    guardianTelText.setText(student.getGuardian_tel());
                }

                Toast.makeText(this, results.getString("msg"), Toast.LENGTH_LONG).show();
            } else if (flag == 4) {

                JSONObject results = new JSONObject(result);

                Toast.makeText(this, results.getString("msg"), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            // A lock reply that cannot be parsed also reverts the switch, because the change was
            // not confirmed. For every flag the raw result and the error text are shown.
            if (flag == 1) {
                revertLockSwitch();
            }
            Toast.makeText(this,"接口返回："+result+",错误信息:"+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(int flag, String msg) {

        // Same revert as for a rejected lock reply; for the other flags only the message is shown.
        if (flag == 1) {
            revertLockSwitch();
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (data != null) {
                    String img = null;
                    HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("image");
                    Set<Map.Entry<String, String>> entrys = map.entrySet();
                    // Only the last captured image is uploaded
                    for (Map.Entry<String, String> entry : entrys) {
                        img = entry.getValue();
                    }
                    // Nothing is uploaded when the map is empty or the value seen last is empty.
                    if (!TextUtils.isEmpty(img)){

                        uploadFaceImage(img);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cameraLayout:
                // If the camera permission is already held, capture starts at once. Otherwise a
                // dialog explains the need, and its positive button requests the permission.
                if (PermissionUtils.hasCameraPermission()) {
                    try {
                        requestCameraPermission();
                        startFaceCapture();
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }

                } else {
                    permissionDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                            .setTitle("权限不可用")
                            .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                            .setPositiveButton("授权", this::onPermissionGranted)
                            .setNegativeButton("取消", this::onPermissionDenied)
                            .create();
                    permissionDialog.show();
                }
                break;

            case R.id.changePasswordButton:

                // The chosen password goes to updatePassword; currentPassword changes only if the
                // server accepts it.
                PasswordDialog dialog = new PasswordDialog(this, student);
                dialog.show();
                dialog.setOnPasswordChosenListener(pwd -> {

                    updatePassword(pwd);
                });

                break;

            case R.id.editGuardianTelButton:

                // The dialog opens with the current guardian number, and the number it returns is
                // sent by updateGuardianTel.
                AccountDialog accountDialog = new AccountDialog(this,student.getGuardian_tel());
                accountDialog.show();
                accountDialog.setListener(number -> {
                    updateGuardianTel(number);
                });

                break;

            case R.id.shareLayout:

                String str = "";
                // Without a password accepted during this screen's lifetime, the text gives only
                // the login options. After a successful change it also includes that password.
                if (TextUtils.isEmpty(currentPassword))
                    str = application.getSchool().getSchool_name()+"的"+ student.getStudent_name()+ "同学，你的账号为学号"+student.getSchool_no()+"或者手机号"+student.getGuardian_tel()+
                            ",网址www.portal.example，微信公众号：示例应用。登录后请尽快修改密码，以避免安全问题。";
                else
                    str =application.getSchool().getSchool_name()+"的"+ student.getStudent_name()+ "同学，你的账号为学号"+student.getSchool_no()+"或者手机号"+student.getGuardian_tel()+"," +
                            "密码为"+ currentPassword + ",网址www.portal.example，微信公众号：示例应用。登录后请尽快修改密码，以避免安全问题。";

                shareText(str);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Below Android M the result is not acted on, since runtime permission requests only
            // exist from M onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 0 is PackageManager.PERMISSION_GRANTED; only the first result, for the camera,
                // is checked.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    try {
                        requestCameraPermission();
                        startFaceCapture();
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Encodes the string as a 300 by 300 QR matrix and paints the set modules opaque black. The
     * other pixels keep the int array's default of 0, which is fully transparent in ARGB_8888.
     */
    public Bitmap createQrBitmap(String string) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(string, BarcodeFormat.QR_CODE, 300, 300);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
            }
        }
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);

        return newBmp;
    }

    /**
     * Marks the face as collected by sending edit_students_info with face_collect_state "1" and
     * the current school year and term. The flag 4 reply handler only shows the server message.
     */
    public void updateFaceCollectState(){
        NetworkRequests.requestWithAutoLogin(
                "",
                this,
                4,
                this,
                true,
                ApiRequests.buildCmdRequest("edit_students_info"),
                ApiRequests.buildJsonPairs(
                        "student_id", student.getStudent_id(),
                        "grade_id", student.getGrade_id(),
                "face_collect_state", "1",
                                "school_year", application.getUserInfo().getCur_school_year(),
                                "school_term", application.getUserInfo().getCur_school_term())
        );
    }
}
