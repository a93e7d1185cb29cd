/*
 * Lets a user view and edit a teacher's contact details (two mobile numbers, fixed telephone,
 * email, WeChat, QQ and an expiry date) and send the changes to the server. onCreate reads a
 * Teacher and two flags from the launching intent. initViews then fills the fields and decides
 * which ones can change, based on the flags and on whether the teacher is the signed-in user. On
 * save, onClick compares the fields that role may edit against the stored Teacher and calls
 * submitChanges only when one differs; a successful save closes the screen. When the screen is
 * restarted, loadTeacherInfo fetches the record again and replaces the stored Teacher, so later
 * comparisons use the fresh values.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SimpleDatePickerDialog;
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
import xzd.xiaozhida.com.bean.DeptOffice;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

public class EditContactAct extends BaseActivity implements View.OnClickListener {
    /**
     * Baseline for change detection and the source of the "old" phone values sent on save; set
     * from the intent in onCreate and replaced on each successful reload in loadTeacherInfo.
     */
    Teacher teacher;
    /**
     * Role flags from the intent; only the value "1" is tested for each, and both must be non-null
     * because equals is called on them directly.
     */
    String ld, js;
    TextView tv_save;
    TextView tv_phone;
    EditText et_phone;
    EditText et_other_phone;
    EditText et_email;
    EditText et_weixin;
    EditText et_qq;
    TextView tv_time;
    ImageView iv_other;

    /**
     * Must run after teacher, ld and js are set, since it reads the teacher's fields and both
     * flags. The fields are filled before the role check, so every role sees the current values
     * even where editing is then blocked.
     */
    private void initViews() {
        setTitleText("教师信息");
        tv_phone = findViewById(R.id.tv_phone);
        et_phone = findViewById(R.id.et_phone);
        et_other_phone = findViewById(R.id.et_other_phone);
        et_email = findViewById(R.id.et_email);
        et_weixin = findViewById(R.id.et_weixin);
        et_qq = findViewById(R.id.et_qq);
        tv_time = findViewById(R.id.tv_time);

        tv_phone.setText(teacher.getPhone1());
        et_phone.setText(teacher.getPhone2());
        et_other_phone.setText(teacher.getFixed_telephone());
        et_email.setText(teacher.getE_mail());
        et_weixin.setText(teacher.getWx());
        et_qq.setText(teacher.getQq());
        tv_time.setText(teacher.getExpired_date());

        // The save listener is attached before the role check, so it is active in every branch,
        // including the early return.
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);

        iv_other = findViewById(R.id.iv_other);

        // Three cases. ld and js both "1", or js "1" on the signed-in user's own record, leaves
        // everything editable. js "1" alone locks the edit fields. Any other js value keeps the
        // edit fields but skips the date picker. Example: ld "0", js "1" on another teacher's
        // record takes the second branch.
        if ((ld.equals("1") && js.equals("1")) ||
                (js.equals("1") && teacher.getTeacher_id().equals(application.getUserInfo().getTeacher_id()))) {
            // all fields stay editable
        } else if (js.equals("1")) {
            // Unfocusable EditTexts stop typing but still show the loaded values; tv_phone is a
            // TextView and needs no change.
            iv_other.setVisibility(View.GONE);
            et_phone.setFocusable(false);
            et_other_phone.setFocusable(false);
            et_email.setFocusable(false);
            et_weixin.setFocusable(false);
            et_qq.setFocusable(false);
        } else {
            // Returning here skips the tv_time listener below, so in this case the expiry date
            // cannot be picked while the other fields stay editable.
            return;
        }
        tv_time.setOnClickListener(this);
    }

    /**
     * Sends get_teacher_info for the current school year, term and school, asynchronously. The
     * callback only replaces the teacher field; it does not write the new values into the views.
     */
    private void loadTeacherInfo() {
        // Captured as a final local so the callback can still use the id after teacher has been
        // reassigned.
        final String teacherId = teacher.getTeacher_id();
        JSONObject json = ApiRequests.buildCmdRequest("get_teacher_info");
        JSONObject info_json = ApiRequests.buildJsonPairs(
            "school_year", application.getUserInfo().getCur_school_year(),
            "school_term", application.getUserInfo().getCur_school_term(),
            "teacher_id", teacherId,
            "school_id", application.getSchool().getSchool_id()
        );
        // The signed body is built from the same command and conditions that are passed as the
        // first argument to postSigned, along with the current date-time.
        String base64_json = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, info_json));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
            ApiRequests.addCondition(json, info_json).toString(),
            ApiRequests.currentDateTime(),
            base64_json
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String bodyString = response.body();
                    JSONObject obj = new JSONObject(bodyString);
                    // Only a code of "0" counts as success; any other code shows the server's msg
                    // and keeps the previous teacher.
                    if (obj.getString("code").equals("0")) {
                        JSONObject data1 = JsonUtil.optJSONObject(obj, "data");
                        // A new Teacher replaces the old one, so any field not copied below is
                        // left unset rather than carried over.
                        teacher = new Teacher();
                        // The id is the one of the record being edited, matching the teacher_id
                        // sent in the request, not from the response.
                        teacher.setTeacher_id(teacherId);
                        // picdir is read from the top level of the response, while every other
                        // field below comes from data.
                        teacher.setPicdir(JsonUtil.optString(obj, "picdir"));
                        teacher.setIndustry_no(JsonUtil.optString(data1, "industry_no"));
                        teacher.setTeacher_name(JsonUtil.optString(data1, "teacher_name"));
                        teacher.setTeacher_old_name(JsonUtil.optString(data1, "used_name"));
                        teacher.setSex(JsonUtil.optString(data1, "sex"));
                        teacher.setPolitical_landscape(JsonUtil.optString(data1, "political_status"));
                        teacher.setHealth(JsonUtil.optString(data1, "health"));
                        teacher.setDate_birth(JsonUtil.optString(data1, "birth_day"));
                        teacher.setPlace_birth(JsonUtil.optString(data1, "birth_place"));
                        teacher.setNationality(JsonUtil.optString(data1, "country"));
                        teacher.setDocument_type(JsonUtil.optString(data1, "idcard_type_id"));
                        teacher.setDocument_num(JsonUtil.optString(data1, "IDCard"));
                        // Native place and place of birth are both filled from the same
                        // birth_place key.
                        teacher.setNative_place(JsonUtil.optString(data1, "birth_place"));
                        teacher.setAge(JsonUtil.optString(data1, "age"));
                        teacher.setNational(JsonUtil.optString(data1, "nation"));
                        teacher.setHome_address(JsonUtil.optString(data1, "home_addr"));
                        teacher.setMarital_status(JsonUtil.optString(data1, "marital_status"));

                        // Each dept_office entry becomes one DeptOffice, in response order; an
                        // empty array gives an empty list.
                        JSONArray dept_json = JsonUtil.optJSONArray(data1, "dept_office");
                        List<DeptOffice> deptOfficeList = new ArrayList<>();
                        for (int j = 0; j < dept_json.length(); j++) {
                            JSONObject tempObj = dept_json.getJSONObject(j);
                            DeptOffice deptOffice = new DeptOffice();
                            deptOffice.setTeacher_dept_office_id(JsonUtil.optString(tempObj, "teacher_dept_office_id"));
                            deptOffice.setDept_id(JsonUtil.optString(tempObj, "dept_id"));
                            deptOffice.setDept_name(JsonUtil.optString(tempObj, "dept_name"));
                            deptOffice.setOffice_id(JsonUtil.optString(tempObj, "office_id"));
                            deptOffice.setOffice_name(JsonUtil.optString(tempObj, "office_name"));
                            deptOfficeList.add(deptOffice);
                        }
                        teacher.setDept_list(deptOfficeList);
                        teacher.setAdmission_time(JsonUtil.optString(data1, "enter_school_time"));
                        teacher.setWork_time(JsonUtil.optString(data1, "work_time"));
                        teacher.setPost_status(JsonUtil.optString(data1, "position_status"));
                        teacher.setStaff_source(JsonUtil.optString(data1, "staff_source"));
                        teacher.setTeaching_staff_category(JsonUtil.optString(data1, "staff_type"));
                        teacher.setWhether_at(JsonUtil.optString(data1, "is_compilation"));
                        teacher.setEmploy_persons(JsonUtil.optString(data1, "human_form"));
                        teacher.setSign_contract(JsonUtil.optString(data1, "sign_contract_status"));
                        teacher.setIs_full(JsonUtil.optString(data1, "is_graduation_full_time"));
                        teacher.setIs_education(JsonUtil.optString(data1, "is_received_special_training"));
                        teacher.setIs_certificate(JsonUtil.optString(data1, "is_special_certificate"));
                        teacher.setAbility_apply(JsonUtil.optString(data1, "ability_technology_status"));
                        teacher.setIs_normal(JsonUtil.optString(data1, "is_free_normal_student"));
                        teacher.setIs_participate(JsonUtil.optString(data1, "is_basic_service"));
                        teacher.setParticipate_start_time(JsonUtil.optString(data1, "basic_service_begin"));
                        teacher.setParticipate_end_time(JsonUtil.optString(data1, "basic_service_end"));
                        teacher.setIs_special_teacher(JsonUtil.optString(data1, "is_special_teacher"));
                        teacher.setIs_backbone_teachers(JsonUtil.optString(data1, "is_backbone_county"));
                        teacher.setIs_psychological_teachers(JsonUtil.optString(data1, "is_mental_health_teacher"));
                        teacher.setPhone1(JsonUtil.optString(data1, "mobile_number_one"));
                        teacher.setPhone2(JsonUtil.optString(data1, "mobile_number_two"));
                        teacher.setFixed_telephone(JsonUtil.optString(data1, "fixed_telephone"));
                        teacher.setE_mail(JsonUtil.optString(data1, "email"));
                        teacher.setWx(JsonUtil.optString(data1, "wechat"));
                        teacher.setQq(JsonUtil.optString(data1, "qq"));
                        teacher.setExpired_date(JsonUtil.optString(data1, "expired_date"));
                        teacher.setSpecialty(JsonUtil.optString(data1, "speciality"));
                        teacher.setMotto(JsonUtil.optString(data1, "maxim"));

                        // Life photos come from life_photos.info; each entry's file becomes the
                        // option name and attachement_id its id, with the keys used exactly as
                        // spelled.
                        JSONObject life_photos = JsonUtil.optJSONObject(data1, "life_photos");
                        List<Options> operaOptionsList = new ArrayList<>();
                        JSONArray maySchoolPhotos = JsonUtil.optJSONArray(life_photos, "info");
                        for (int j = 0; j < maySchoolPhotos.length(); j++) {
                            JSONObject tempObj = (maySchoolPhotos).getJSONObject(j);
                            Options options = new Options();
                            options.setName(JsonUtil.optString(tempObj, "file"));
                            options.setId(JsonUtil.optString(tempObj, "attachement_id"));
                            operaOptionsList.add(options);
                        }
                        teacher.setLife_photos(operaOptionsList);
                    } else {
                        Toast.makeText(EditContactAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any parse error, including a null body or a missing key, is only logged. If
                    // it happens after the new Teacher was assigned, teacher keeps whatever fields
                    // were set before the failure.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Target of the date picker; it only changes the displayed text, which is read back from
     * tv_time at save time.
     */
    private void setExpiredDate(String date) {
        tv_time.setText(date);
    }

    /**
     * Each mobile number is sent as a pair of new and old values, while the other fields are sent
     * as plain strings read from the views. An empty stored number is sent as old "0": phone2 ""
     * gives {"new": typed text, "old": "0"}, while phone2 "123" gives old "123".
     */
    private void submitChanges() {
        JSONObject mobile_number_one = new JSONObject();
        try {
            mobile_number_one.put("new", tv_phone.getText().toString());
            // getPhone1 and getPhone2 must not return null here, since equals is called on their
            // results.
            mobile_number_one.put("old", teacher.getPhone1().equals("") ? "0" : teacher.getPhone1());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject mobile_number_two = new JSONObject();
        try {
            mobile_number_two.put("new", et_phone.getText().toString());
            mobile_number_two.put("old", teacher.getPhone2().equals("") ? "0" : teacher.getPhone2());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = ApiRequests.buildCmdRequest("edit_teacher_info");
        JSONObject info_json = ApiRequests.buildJsonPairs(
            "teacher_id", teacher.getTeacher_id(),
            "school_year", application.getUserInfo().getCur_school_year(),
            "school_term", application.getUserInfo().getCur_school_term(),
            "fixed_telephone", et_other_phone.getText().toString(),
            "email", et_email.getText().toString(),
            "wechat", et_weixin.getText().toString(),
            "qq", et_qq.getText().toString(),
            "expired_date", tv_time.getText().toString()
        );
        // The two pairs are nested JSON objects, so they are added after buildJsonPairs rather
        // than passed in as strings.
        try {
            info_json.put("mobile_number_one", mobile_number_one);
            info_json.put("mobile_number_two", mobile_number_two);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String base64_json = ApiRequests.buildSignedBody(ApiRequests.addCondition(json, info_json));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
            ApiRequests.addCondition(json, info_json).toString(),
            ApiRequests.currentDateTime(),
            base64_json
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(EditContactAct.this, "保存失败，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String bodyString = response.body();
                    JSONObject obj = new JSONObject(bodyString);
                    // On success the server's msg is shown and the activity finishes; any other
                    // code keeps the screen open so the user can retry.
                    if (obj.getString("code").equals("0")) {
                        Toast.makeText(EditContactAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(EditContactAct.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body or a missing "code" or "msg" ends up here; it is logged and
                    // the user is told the save failed.
                    e.printStackTrace();
                    Toast.makeText(EditContactAct.this, "保存失败，请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles two views: tv_time opens the date picker and tv_save runs the change check.
        int id = v.getId();
        if (id == R.id.tv_time) {
            // The chosen date reaches tv_time only through setExpiredDate.
            SimpleDatePickerDialog sdpDialog = new SimpleDatePickerDialog(this, 1);
            sdpDialog.show();
            sdpDialog.setListener(date -> setExpiredDate(date));
        } else if (id == R.id.tv_save) {
            // true when none of the fields the user may edit has changed
            boolean t = false;
            // The same role test as initViews decides which fields are compared, so the check
            // covers exactly the fields that role could change. In this first case all seven
            // values are compared.
            if ((ld.equals("1") && js.equals("1")) ||
                    (js.equals("1") && teacher.getTeacher_id().equals(application.getUserInfo().getTeacher_id()))) {
                if (teacher.getPhone1().equals(tv_phone.getText().toString()) &&
                        teacher.getExpired_date().equals(tv_time.getText().toString()) &&
                        teacher.getPhone2().equals(et_phone.getText().toString()) &&
                        teacher.getFixed_telephone().equals(et_other_phone.getText().toString()) &&
                        teacher.getE_mail().equals(et_email.getText().toString()) &&
                        teacher.getWx().equals(et_weixin.getText().toString()) &&
                        teacher.getQq().equals(et_qq.getText().toString())) {
                    t = true;
                }
            } else if (js.equals("1")) {
                // js "1" without full rights compares only the first mobile number and the expiry
                // date, the two values initViews leaves unlocked for this case.
                if (teacher.getPhone1().equals(tv_phone.getText().toString()) &&
                        teacher.getExpired_date().equals(tv_time.getText().toString())) {
                    t = true;
                }
            } else {
                // For other js values the expiry date is skipped, matching the missing date
                // picker, and the five editable fields are compared. Example: if only the email
                // changed from "a@b" to "c@d", that comparison is false, t stays false and
                // submitChanges runs.
                if (teacher.getPhone2().equals(et_phone.getText().toString()) &&
                        teacher.getFixed_telephone().equals(et_other_phone.getText().toString()) &&
                        teacher.getE_mail().equals(et_email.getText().toString()) &&
                        teacher.getWx().equals(et_weixin.getText().toString()) &&
                        teacher.getQq().equals(et_qq.getText().toString())) {
                    t = true;
                }
            }

            // When nothing changed, a toast is shown and no request is sent.
            if (t) {
                Toast.makeText(EditContactAct.this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
            } else {
                submitChanges();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_edit_contact);
        // The intent must carry a Serializable Teacher under "teacher" and string extras "ld" and
        // "js" before initViews runs.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        ld = getIntent().getStringExtra("ld");
        js = getIntent().getStringExtra("js");
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to this screen reloads the record, keeping the stored baseline current for
        // the next save check.
        loadTeacherInfo();
    }
}
