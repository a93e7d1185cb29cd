/*
 * Shows one teacher's account screen with job-number and phone labels and a QR code, plus actions
 * to reset the password, change the phone number and share the account details as text. onCreate
 * reads a ContactPerson extra "personnel", falling back to a Teacher extra "teacher", and starts
 * loadTeacherInfo before initViews builds the views. The asynchronous reply replaces the teacher
 * field, and loadQrCode then draws the code from the reply's user id. resetPassword and editPhone
 * each post a signed command and, on a "0" code, update shared state: initialPassword, or the
 * phone label and its source object. The share text built in onClick reads that state, so it
 * contains a password only after a reset succeeds in this screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import app.util.ApiRequests;
import app.util.JsonUtil;

import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.PasswordChangeDialog;
import app.dialog.AccountDialog;
import app.dialog.LoadingDialog;

import crypto.EncryptUtil;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.DeptOffice;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

import app.contacts.ContactPerson;

public class ResetPasswordAct extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by a new Teacher when get_teacher_info succeeds. The password reset and the QR code
     * read that rebuilt object, not the extra passed in.
     */
    Teacher teacher;
    /**
     * Set when the screen was opened with a ContactPerson. When non-null it takes priority over
     * teacher for the labels, phone edits, share name and teacher id.
     */
    ContactPerson personnel;
    ImageView qrImageView;
    TextView resetPasswordView;
    /**
     * Stays empty until a reset succeeds. The share branch in onClick tests it with
     * TextUtils.isEmpty to decide whether the password goes into the text.
     */
    String initialPassword = "";
    TextView editAccountView;
    TextView industryNoView;
    TextView phoneView;
    LinearLayout shareLayout;
    /**
     * Created on first use in loadTeacherInfo and dismissed on every outcome of that request.
     */
    LoadingDialog loadingDialog;

    private void initViews() {
        setTitleText("账户密码修改");
        actionView.setVisibility(View.INVISIBLE);

        shareLayout = findViewById(R.id.share_button);
        shareLayout.setOnClickListener(this);
        Switch defaultPsdSwitch = findViewById(R.id.default_psd_switch);
        industryNoView = findViewById(R.id.industry_number_text);
        phoneView = findViewById(R.id.phone_number_text);
        editAccountView = findViewById(R.id.edit_btn);
        editAccountView.setOnClickListener(this);
        resetPasswordView = findViewById(R.id.reset_password);
        resetPasswordView.setOnClickListener(this);
        // With personnel, the job-number label gets getPhone and the phone label gets
        // getDepartment. editPhone writes a new number back through setDepartment, so reading and
        // writing use the same member.
        if (personnel != null) {
            industryNoView.setText(personnel.getPhone());
            phoneView.setText(personnel.getDepartment());
        } else {
            // Reached only on the teacher-extra path. onCreate returns before initViews if that
            // extra could not be read, so teacher is non-null here.
            industryNoView.setText(teacher.getIndustry_no());
            phoneView.setText(teacher.getPhone1());
        }
        // Must be assigned before the teacher reply arrives, because loadQrCode draws into it.
        qrImageView = findViewById(R.id.qr_code_image);
    }

    private void loadQrCode() {
        // The QR content is this prefix plus the encrypted payload. If anything below throws, the
        // prefix alone is encoded.
        String result = "http://qr.example/p/";
        String uid = teacher.getUser_id();
        try {
            // Both ids go through Integer.parseInt, which drops leading zeros; for example, school
            // "12" and user "0345" give "teacher@s@12@345". A non-numeric id throws
            // NumberFormatException, which the catch below logs.
            String original = "teacher@s@" + Integer.parseInt(application.getSchool().getSchool_id()) + "@" + Integer.parseInt(uid);
            // The second argument is a fixed key string passed to EncryptUtil as it stands.
            String encrypt = EncryptUtil.encrypt(original, "A6");
            result += encrypt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A WriterException from encoding is only logged, and the image view keeps whatever it
        // showed before.
        try {
            Bitmap qrcode = createQrBitmap(result);
            qrImageView.setImageBitmap(qrcode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void loadTeacherInfo(final String teacher_id) {
        // The dialog is created once and reused. It is shown only if it is not already visible, so
        // repeated calls never stack dialogs.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, "加载中...");
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        // The command object and the condition pairs are merged by addCondition.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_teacher_info");
        JSONObject addition = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(), "teacher_id",
                teacher_id, "school_id", application.getSchool().getSchool_id());
        // The signed body is computed from the same merged object that is sent as text below,
        // together with the current time.
        String data = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, addition));

        ScalarApiClient scalarApiClient = ScalarApiClient.getInstance();
        Call<String> call = scalarApiClient.getApi().postSigned(
                ApiRequests.addCondition(jsonObject, addition)
                        .toString(), ApiRequests.currentDateTime(), data);
        // The request runs asynchronously. onCreate continues into initViews while it is in
        // flight, and the reply is handled by the callbacks below.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(ResetPasswordAct.this, "教师详情获取失败", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    // A null or non-JSON body makes this constructor throw, which ends in the
                    // catch below and closes the screen the same way.
                    JSONObject object = new JSONObject(result);
                    String s = object.getString("code");
                    // Any other code closes the dialog, shows a message and closes the screen.
                    if (s.equals("0")) {
                        // Fields are copied one by one from the reply's data object into a fresh
                        // Teacher. The teacher id comes from the method argument, not from the
                        // reply.
                        JSONObject data = JsonUtil.optJSONObject(object, "data");
                        teacher = new Teacher();
                        teacher.setTeacher_id(teacher_id);
                        teacher.setUser_id(JsonUtil.optString(data, "user_id"));
                        // picdir is read from the top-level reply object, not from data.
                        String picDir = JsonUtil.optString(object, "picdir");
                        teacher.setPicdir(picDir);
                        teacher.setIndustry_no(JsonUtil.optString(data, "industry_no"));
                        teacher.setTeacher_name(JsonUtil.optString(data, "teacher_name"));
                        teacher.setTeacher_old_name(JsonUtil.optString(data, "used_name"));
                        teacher.setSex(JsonUtil.optString(data, "sex"));
                        teacher.setPolitical_landscape(JsonUtil.optString(data, "political_status"));
                        teacher.setHealth(JsonUtil.optString(data, "health"));
                        teacher.setDate_birth(JsonUtil.optString(data, "birth_day"));
                        teacher.setPlace_birth(JsonUtil.optString(data, "birth_place"));
                        teacher.setNationality(JsonUtil.optString(data, "country"));
                        teacher.setDocument_type(JsonUtil.optString(data, "idcard_type"));
                        teacher.setDocument_num(JsonUtil.optString(data, "IDCard"));
                        teacher.setNative_place(JsonUtil.optString(data, "birth_place"));
                        teacher.setAge(JsonUtil.optString(data, "age"));
                        teacher.setNational(JsonUtil.optString(data, "nation"));
                        teacher.setHome_address(JsonUtil.optString(data, "home_addr"));
                        teacher.setMarital_status(JsonUtil.optString(data, "marital_status"));
                        JSONArray dept_office = JsonUtil.optJSONArray(data, "dept_office");//部门
                        List<DeptOffice> deptOfficeList = new ArrayList<>();
                        // Each dept_office entry becomes one DeptOffice, kept in reply order. An
                        // entry that is not a JSON object makes getJSONObject throw into the catch
                        // below.
                        for (int i = 0; i < dept_office.length(); i++) {
                            JSONObject deptObj = dept_office.getJSONObject(i);
                            DeptOffice deptOffice = new DeptOffice();
                            deptOffice.setTeacher_dept_office_id(JsonUtil.optString(deptObj, "teacher_dept_office_id"));
                            deptOffice.setDept_id(JsonUtil.optString(deptObj, "dept_id"));
                            deptOffice.setDept_name(JsonUtil.optString(deptObj, "dept_name"));
                            deptOffice.setOffice_id(JsonUtil.optString(deptObj, "office_id"));
                            deptOffice.setOffice_name(JsonUtil.optString(deptObj, "office_name"));
                            deptOfficeList.add(deptOffice);
                        }
                        teacher.setDept_list(deptOfficeList);
                        teacher.setAdmission_time(JsonUtil.optString(data, "enter_school_time"));
                        teacher.setWork_time(JsonUtil.optString(data, "work_time"));
                        teacher.setPost_status(JsonUtil.optString(data, "position_status"));
                        teacher.setStaff_source(JsonUtil.optString(data, "staff_source"));
                        teacher.setTeaching_staff_category(JsonUtil.optString(data, "staff_type"));
                        teacher.setWhether_at(JsonUtil.optString(data, "is_compilation"));
                        teacher.setEmploy_persons(JsonUtil.optString(data, "human_form"));
                        teacher.setSign_contract(JsonUtil.optString(data, "sign_contract_status"));
                        teacher.setIs_full(JsonUtil.optString(data, "is_graduation_full_time"));
                        teacher.setIs_education(JsonUtil.optString(data, "is_received_special_training"));
                        teacher.setIs_certificate(JsonUtil.optString(data, "is_special_certificate"));
                        teacher.setAbility_apply(JsonUtil.optString(data, "ability_technology_status"));
                        teacher.setIs_normal(JsonUtil.optString(data, "is_free_normal_student"));
                        teacher.setIs_participate(JsonUtil.optString(data, "is_basic_service"));
                        teacher.setParticipate_start_time(JsonUtil.optString(data, "basic_service_begin"));
                        teacher.setParticipate_end_time(JsonUtil.optString(data, "basic_service_end"));
                        teacher.setIs_special_teacher(JsonUtil.optString(data, "is_special_teacher"));
                        teacher.setIs_backbone_teachers(JsonUtil.optString(data, "is_backbone_county"));
                        teacher.setIs_psychological_teachers(JsonUtil.optString(data, "is_mental_health_teacher"));
                        teacher.setPhone1(JsonUtil.optString(data, "mobile_number_one"));
                        teacher.setPhone2(JsonUtil.optString(data, "mobile_number_two"));
                        teacher.setFixed_telephone(JsonUtil.optString(data, "fixed_telephone"));
                        teacher.setE_mail(JsonUtil.optString(data, "email"));
                        teacher.setWx(JsonUtil.optString(data, "wechat"));
                        teacher.setQq(JsonUtil.optString(data, "qq"));
                        teacher.setExpired_date(JsonUtil.optString(data, "expired_date"));
                        teacher.setSpecialty(JsonUtil.optString(data, "speciality"));
                        teacher.setMotto(JsonUtil.optString(data, "maxim"));
                        //人生照片
                        JSONObject life_photos = null;
                        // life_photos is an object whose info array holds entries with a file name
                        // and an id under the key "attachement_id", spelled as the server sends
                        // it.
                        life_photos = JsonUtil.optJSONObject(data, "life_photos");
                        JSONArray arr = JsonUtil.optJSONArray(life_photos, "info");
                        List<Options> lifePhotos = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            Options options = new Options();
                            options.setName(JsonUtil.optString(obj, "file"));
                            options.setId(JsonUtil.optString(obj, "attachement_id"));
                            lifePhotos.add(options);
                        }
                        teacher.setLife_photos(lifePhotos);//人生照片
                        // The QR code is drawn only now, because its user id comes from this
                        // reply.
                        loadQrCode();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(ResetPasswordAct.this, "教师详情获取失败", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(ResetPasswordAct.this, "教师详情获取失败", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Sends the new password. When the reply code is "0", the password is kept in initialPassword
     * so the shared text can include it. The server's msg is shown for every parsed reply, and a
     * network failure is logged and its message shown.
     */
    private void resetPassword(String newPsd) {
        // teacher_id comes from the teacher rebuilt by loadTeacherInfo, and operate_account_id
        // carries the app token from MyApplication.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("reset_teacher_account_passwd");
        JSONObject addition = ApiRequests.buildJsonPairs(
                "teacher_id", teacher.getTeacher_id(), "operate_account_id", MyApplication.getToken(), "new_passwd", newPsd);
        String data = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, addition));

        ScalarApiClient scalarApiClient = ScalarApiClient.getInstance();
        Call<String> call = scalarApiClient.getApi().postSigned(
                ApiRequests.addCondition(jsonObject, addition)
                        .toString(), ApiRequests.currentDateTime(), data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ResetPasswordAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject object = new JSONObject(result);
                    String s = object.getString("code");
                    if (s.equals("0")) {
                        // newPsd can be read inside the callback because the parameter is never
                        // reassigned, which makes it effectively final.
                        initialPassword = newPsd;
                    }
                    Toast.makeText(ResetPasswordAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // A parse error here is only logged. The user sees no message in that case.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 修改手机号
     */
    private void editPhone(final String old, String teacherId, final String newPhone) {
        // The phone change is sent as a nested object, {"new": newPhone, "old": old}, under the
        // key mobile_number_one.
        JSONObject ne = new JSONObject();
        try {
            ne.put("new", newPhone);
            ne.put("old", old);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = ApiRequests.buildCmdRequest("edit_teacher_account");
        JSONObject addition = ApiRequests.buildJsonPairs(
                "teacher_id", teacherId, "operate_account_id", MyApplication.getToken());
        try {
            // put is done separately because buildJsonPairs is given only string pairs here.
            addition.put("mobile_number_one", ne);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, addition));

        ScalarApiClient scalarApiClient = ScalarApiClient.getInstance();
        Call<String> call = scalarApiClient.getApi().postSigned(
                ApiRequests.addCondition(jsonObject, addition)
                        .toString(), ApiRequests.currentDateTime(), data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(ResetPasswordAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String result = response.body();
                    JSONObject object = new JSONObject(result);
                    String s = object.getString("code");
                    // On success the new number goes into whichever source object initViews read,
                    // and into the label, so a later share text uses it.
                    if (s.equals("0")) {
                        try {
                            if (personnel != null) {
                                personnel.setDepartment(newPhone);
                            } else {
                                teacher.setPhone1(newPhone);
                            }
                            phoneView.setText(newPhone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(ResetPasswordAct.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null or unparsable reply shows the exception message instead of the
                    // server's msg.
                    Toast.makeText(ResetPasswordAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void shareText(String string) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, string);
        // Wraps the send intent in the system chooser titled with the given text, so the user
        // picks the target app each time.
        startActivity(Intent.createChooser(intent, "学园通—分享"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password:
                // The dialog receives the current teacher object. The listener is attached after
                // show, and the chosen password goes straight to resetPassword.
                PasswordChangeDialog passwordDialog = new PasswordChangeDialog(this, teacher);
                passwordDialog.show();
                passwordDialog.setOnPasswordChosenListener(new PasswordChangeDialog.OnPasswordChosenListener() {
                    @Override
                    public void onPasswordChosen(String password) {
                        resetPassword(password);
                    }
                });
                break;
            case R.id.edit_btn:
                // When neither object is set, the old number defaults to "0" and the teacher id to
                // an empty string.
                String old = "0";
                String teacher_id = "";
                if (personnel != null) {
                    old = personnel.getDepartment();
                } else if (teacher != null) {
                    old = teacher.getPhone1();
                }
                if (personnel != null) {
                    // On the personnel path, the ContactPerson id is sent as the teacher id,
                    // matching the id onCreate passed to loadTeacherInfo.
                    teacher_id = personnel.getId();
                } else if (teacher != null) {
                    teacher_id = teacher.getTeacher_id();
                }
                AccountDialog dialog = new AccountDialog(this, old);
                dialog.show();
                // old and teacher_id are reassigned above, so they are not effectively final.
                // These copies let the anonymous listener capture them.
                String finalTeacher_id = teacher_id;
                String finalOld = old;
                dialog.setListener(new AccountDialog.AccountListener() {
                    @Override
                    public void onConfirm(String number) {
                        editPhone(finalOld, finalTeacher_id, number);
                    }
                });
                break;
            case R.id.share_button:
                // The name comes from personnel first, then from teacher, and stays empty if
                // neither is set.
                String name = "";
                if (personnel != null) name = personnel.getName();
                else if (teacher != null) {
                    name = teacher.getTeacher_name();
                }
                String content;
                // The text reads the on-screen labels, not the source objects, so it reflects any
                // phone edit already shown. The password clause is added only after a successful
                // reset.
                if (TextUtils.isEmpty(initialPassword)) {
                    content = application.getSchool().getSchool_name() + "的" + name + "老师," +
                            "你的账号为工号" + industryNoView.getText().toString() + "或者手机号" + phoneView.getText().toString()
                            + "，请尽快修改以避免安全责任。";
                } else {
                    content = application.getSchool().getSchool_name() + "的" + name + "老师," +
                            "你的账号为工号" + industryNoView.getText().toString() + "或者手机号" + phoneView.getText().toString()
                            + "，密码初始化为" + initialPassword + "，请尽快修改以避免安全责任。";
                }
                shareText(content);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        try {
            // A missing extra casts to null, and the getId call then throws a
            // NullPointerException. The catch treats that like a wrong type and tries the teacher
            // extra instead.
            personnel = (ContactPerson) (getIntent().getSerializableExtra("personnel"));
            loadTeacherInfo(personnel.getId());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                teacher = (Teacher) getIntent().getSerializableExtra("teacher");
                loadTeacherInfo(teacher.getTeacher_id());
            } catch (Exception e2) {
                e2.printStackTrace();
                // If both extras fail, the activity closes and returns before initViews, so no
                // view code runs on missing data.
                Toast.makeText(this, "数据错误", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // initViews runs after the request has started. Its reply is handled after onCreate
        // returns, by which time the views and qrImageView exist.
        initViews();
    }

    /**
     * 创建二维码图片
     */
    public Bitmap createQrBitmap(String str) throws WriterException {
        // 生成二维码
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The writer is asked for a 300 by 300 matrix, and the bitmap takes the matrix's actual
        // width and height.
        BitMatrix matrix = multiFormatWriter.encode(
                str, BarcodeFormat.QR_CODE, 300, 300);

        // 二维矩阵转为一维像素数组
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // A new int array is all zeros, which in ARGB is fully transparent. Only set modules are
        // painted black, so the background stays transparent.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // 有码点的位置填黑色
                if (matrix.get(x, y)) {
                    // Row-major index: with width 300, the module at x 5, y 2 lands at 2 * 300 + 5
                    // = 605.
                    pixels[y * width + x] = Color.BLACK;
                }

            }

        }
        // ARGB_8888 keeps the alpha channel, so the transparent background survives setPixels.
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        //通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
