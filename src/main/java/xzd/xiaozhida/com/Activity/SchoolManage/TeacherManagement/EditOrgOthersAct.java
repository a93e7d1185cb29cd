/*
 * Shows one teacher's organisational details and lets the user edit them: two department/office
 * slots, the entry and work dates, post status, specialty and motto. The teacher comes from the
 * launching Intent, and the details are saved with a signed "edit_teacher_info" request. onCreate
 * renders the Intent's teacher. Every onResume then reloads the profile from the server and
 * redraws it through message 2 of the Handler. Tapping post status or a department slot fetches
 * option lists into shared lists, and each reply posts message 1 so the Handler can open a picker.
 * Save compares the views with the loaded teacher, sends only when something differs, and finishes
 * the screen on success.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.image.ImageLoader;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.OptionPickerDialog;
import app.dialog.SimpleDatePickerDialog;
import app.dialog.DeptOfficeDialog;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.DeptOffice;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

/**
 * The activity is its own click listener, and onClick dispatches on the id of the tapped view.
 */
public class EditOrgOthersAct extends BaseActivity implements View.OnClickListener {

    /**
     * photoView1 to photoView3 show up to the first three life photos. The photoRemove icons are
     * hidden when mode is not "1".
     */
    ImageView photoView1, photoView2, photoView3, photoRemove1, photoRemove2, photoRemove3;
    TextView deptOneText, deptTwoText, admissionTimeView, workTimeView, postStatusView, saveView;
    EditText specialtyEdit, mottoEdit;
    /**
     * Set from the Intent extra in onCreate and replaced whole by each successful loadTeacherInfo
     * reply. The save checks compare view text against it, so after a reload the baseline for
     * "unchanged" is the server copy.
     */
    Teacher teacher;
    /**
     * Holds the "ld" Intent extra. bindViews and onClick compare it to "1" to choose which fields
     * are interactive and which fields the unchanged check covers. A missing extra leaves it null,
     * and the first equals call then throws.
     */
    String mode;
    // 选择框类型：1 岗位状态，2 第一个部门，3 第二个部门
    int pickType = -1;
    // Department option replies still expected for the current tap.
    int pendingDeptReplies = 0;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Post status uses a single "gwzk" request, so one reply decides between
                    // showing the picker and showing the no-data toast.
                    if (pickType == 1) {
                        if (postStatusOptions.size() > 0) {
                            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditOrgOthersAct.this, postStatusOptions);
                            optionPickerDialog.show();
                            optionPickerDialog.setListener(s -> setPostStatusText(s));
                        } else {
                            Toast.makeText(EditOrgOthersAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                        }
                    } else if (pickType == 2) {
                        // The dialog needs both departments and offices. Their two replies arrive
                        // separately, so the first reply usually finds one list still empty.
                        if (departments.size() > 0 && offices.size() > 0) {
                            // Stops a second dialog from stacking when a later reply also sees
                            // both lists filled while one is already open.
                            if (deptOfficeDialog == null || !deptOfficeDialog.isShowing()) {
                                deptOfficeDialog = new DeptOfficeDialog(EditOrgOthersAct.this, departments, offices);
                                deptOfficeDialog.show();
                                deptOfficeDialog.setListener(s -> setDeptOneText(s));
                            }
                        } else if (--pendingDeptReplies <= 0) {
                            Toast.makeText(EditOrgOthersAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                        }
                    } else if (pickType == 3) {
                        // Same flow as the slot-two branch above, but the choice is written into
                        // the second department slot.
                        if (departments.size() > 0 && offices.size() > 0) {
                            if (deptOfficeDialog == null || !deptOfficeDialog.isShowing()) {
                                deptOfficeDialog = new DeptOfficeDialog(EditOrgOthersAct.this, departments, offices);
                                deptOfficeDialog.show();
                                deptOfficeDialog.setListener(s -> setDeptTwoText(s));
                            }
                        } else if (--pendingDeptReplies <= 0) {
                            Toast.makeText(EditOrgOthersAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 2:
                    // Sent only after loadTeacherInfo has stored a new teacher, so refreshViews
                    // reads the replacement object.
                    refreshViews();
                    break;
            }
        }
    };
    DeptOfficeDialog deptOfficeDialog;
    /**
     * Shared by three parts. loadOptions appends replies to them, the Handler reads them to open
     * pickers, and saveTeacher maps displayed names back to ids. Each tap clears them before
     * refetching. If the user never opens a picker they stay empty, and saveTeacher then leaves
     * out position_status and dept_office.
     */
    List<Options> postStatusOptions = new ArrayList<>(), departments = new ArrayList<>(), offices = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        setTitleText("教师信息");

        photoView1    = (ImageView) findViewById(R.id.photoView1);
        photoView2    = (ImageView) findViewById(R.id.photoView2);
        photoView3    = (ImageView) findViewById(R.id.photoView3);
        deptOneText   = (TextView) findViewById(R.id.deptOneText);
        deptTwoText   = (TextView) findViewById(R.id.deptTwoText);
        admissionTimeView = (TextView) findViewById(R.id.admissionTimeView);
        workTimeView      = (TextView) findViewById(R.id.workTimeView);
        postStatusView    = (TextView) findViewById(R.id.postStatusView);
        specialtyEdit     = (EditText) findViewById(R.id.specialtyEdit);
        mottoEdit         = (EditText) findViewById(R.id.mottoEdit);

        // For example, dept_name "Math" and office_name "Head" give "Math/Head". The later "/"
        // splits in slotPart and saveTeacher depend on this join.
        if (teacher.getDept_list().size() > 0 && !TextUtils.isEmpty(teacher.getDept_list().get(0).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(0).getOffice_name())) {
            deptOneText.setText(teacher.getDept_list().get(0).getDept_name() + "/" + teacher.getDept_list().get(0).getOffice_name());
        } else {
            deptOneText.setText("");
        }

        if (teacher.getDept_list().size() > 1 && !TextUtils.isEmpty(teacher.getDept_list().get(1).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(1).getOffice_name())) {
            deptTwoText.setText(teacher.getDept_list().get(1).getDept_name() + "/" + teacher.getDept_list().get(1).getOffice_name());
        } else {
            deptTwoText.setText("");
        }

        // These values become the baseline that the save button compares against.
        admissionTimeView.setText(teacher.getAdmission_time());
        workTimeView.setText(teacher.getWork_time());
        postStatusView.setText(teacher.getPost_status());
        specialtyEdit.setText(teacher.getSpecialty());
        mottoEdit.setText(teacher.getMotto());

        admissionTimeView.setOnClickListener(this);
        workTimeView.setOnClickListener(this);

        photoRemove1 = (ImageView) findViewById(R.id.photoRemove1);
        photoRemove2 = (ImageView) findViewById(R.id.photoRemove2);
        photoRemove3 = (ImageView) findViewById(R.id.photoRemove3);
        saveView = (TextView) findViewById(R.id.saveView);
        saveView.setOnClickListener(this);

        // The photo URL is picdir followed by the file name. Each call passes the slot index digit
        // in front of the file name, plus a freshly decoded default_photo bitmap. Photos past the
        // third are not shown.
        if (teacher.getLife_photos().size() > 0) {
            String fullUrl = teacher.getPicdir() + teacher.getLife_photos().get(0).getName();
            ImageLoader.getInstance().display(this, photoView1, application.getSchool().getSchool_id(), "0" + teacher.getLife_photos().get(0).getName(), fullUrl, BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
        }
        if (teacher.getLife_photos().size() > 1) {
            String fullUrl = teacher.getPicdir() + teacher.getLife_photos().get(1).getName();
            ImageLoader.getInstance().display(this, photoView2, application.getSchool().getSchool_id(), "1" + teacher.getLife_photos().get(1).getName(), fullUrl, BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
        }
        if (teacher.getLife_photos().size() > 2) {
            String fullUrl = teacher.getPicdir() + teacher.getLife_photos().get(2).getName();
            ImageLoader.getInstance().display(this, photoView3, application.getSchool().getSchool_id(), "2" + teacher.getLife_photos().get(2).getName(), fullUrl, BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
        }

        // Three cases. With mode "1" and the shown teacher being the logged-in user, the photos
        // open GeneralLightingAct and every field stays editable. With mode "1" for another
        // teacher, specialty and motto stop taking focus and the photos get no listener. With any
        // other mode, the remove icons are hidden, the photos are clickable, and the early return
        // leaves the department slots and post status without listeners.
        if (mode.equals("1") && teacher.getTeacher_id().equals(application.getUserInfo().getTeacher_id())) {
            photoView1.setOnClickListener(this);
            photoView2.setOnClickListener(this);
            photoView3.setOnClickListener(this);
        } else if (mode.equals("1")) {
            mottoEdit.setFocusable(false);
            specialtyEdit.setFocusable(false);
        } else {
            photoRemove1.setVisibility(View.GONE);
            photoRemove2.setVisibility(View.GONE);
            photoRemove3.setVisibility(View.GONE);

            photoView1.setOnClickListener(this);
            photoView2.setOnClickListener(this);
            photoView3.setOnClickListener(this);
            return;
        }

        // Reached only when mode is "1". These taps start the option fetches.
        deptOneText.setOnClickListener(this);
        deptTwoText.setOnClickListener(this);
        postStatusView.setOnClickListener(this);
    }

    /**
     * Posts "get_teacher_info_select" with the given tag and appends one Options per result,
     * taking the name from "title" and the id from "value". It never clears the list, so callers
     * clear it first. Network failure, a non-zero code, a parse error and success each end with
     * exactly one message 1. The Handler's pendingDeptReplies count relies on that.
     */
    private void loadOptions(String tag, List<Options> results) {
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_teacher_info_select");
        JSONObject conditionObject = ApiRequests.buildJsonPairs("tag", tag);
        // The signature and the sent body both come from the same request with the condition
        // added, and both go to postSigned together with a timestamp.
        String signString = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, conditionObject));
        String realString = ApiRequests.addCondition(jsonObject, conditionObject).toString();
        String timeString = ApiRequests.currentDateTime();

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(realString, timeString, signString);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0" fills the list. Otherwise the server's msg is shown and the
                    // list stays empty, so the Handler later reports no data; for departments this
                    // happens once the counter reaches zero.
                    if(jsonObject.getString("code").equals("0")){
                        JSONArray array = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            Options options = new Options();
                            options.setName(JsonUtil.optString(object, "title"));
                            options.setId(JsonUtil.optString(object, "value"));
                            results.add(options);
                        }
                    }else{
                        Toast.makeText(EditOrgOthersAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Reloads the profile by the id of the teacher shown. On
     * failure or a non-zero code, the current teacher object is kept.
     */
    private void loadTeacherInfo() {
        // The id is captured before the request, so the new Teacher built in the callback keeps
        // the same id even though the teacher field is replaced.
        final String teacherId = teacher.getTeacher_id();
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_teacher_info");
        JSONObject conditionObject = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "teacher_id", teacherId, "school_id", application.getSchool().getSchool_id());
        String signString = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, conditionObject));
        String realString = ApiRequests.addCondition(jsonObject, conditionObject).toString();
        String timeString = ApiRequests.currentDateTime();

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(realString, timeString, signString);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On code "0" a completely new Teacher is built instead of updating the
                    // current one. picdir is read from the top level of the reply, not from
                    // "data".
                    if(jsonObject.getString("code").equals("0")){
                        JSONObject object = JsonUtil.optJSONObject(jsonObject, "data");

                        teacher = new Teacher();
                        teacher.setTeacher_id(teacherId);
                        teacher.setPicdir(JsonUtil.optString(jsonObject, "picdir"));
                        teacher.setIndustry_no(JsonUtil.optString(object, "industry_no"));
                        teacher.setTeacher_name(JsonUtil.optString(object, "teacher_name"));
                        teacher.setTeacher_old_name(JsonUtil.optString(object, "used_name"));
                        teacher.setSex(JsonUtil.optString(object, "sex"));
                        teacher.setPolitical_landscape(JsonUtil.optString(object, "political_status"));
                        teacher.setHealth(JsonUtil.optString(object, "health"));
                        teacher.setDate_birth(JsonUtil.optString(object, "birth_day"));
                        teacher.setPlace_birth(JsonUtil.optString(object, "birth_place"));
                        teacher.setNationality(JsonUtil.optString(object, "country"));
                        teacher.setDocument_type(JsonUtil.optString(object, "idcard_type_id"));
                        teacher.setDocument_num(JsonUtil.optString(object, "IDCard"));
                        teacher.setNative_place(JsonUtil.optString(object, "birth_place"));
                        teacher.setAge(JsonUtil.optString(object, "age"));
                        teacher.setNational(JsonUtil.optString(object, "nation"));
                        teacher.setHome_address(JsonUtil.optString(object, "home_addr"));
                        teacher.setMarital_status(JsonUtil.optString(object, "marital_status"));
                        // Entries keep the reply's order. Index 0 and index 1 feed slot one and
                        // slot two in the views and in saveTeacher.
                        JSONArray deptArray = JsonUtil.optJSONArray(object, "dept_office");
                        List<DeptOffice> deptList = new ArrayList<>();
                        for (int i = 0; i < deptArray.length(); i++) {
                            JSONObject deptObject = deptArray.getJSONObject(i);
                            DeptOffice deptOffice = new DeptOffice();
                            deptOffice.setTeacher_dept_office_id(JsonUtil.optString(deptObject, "teacher_dept_office_id"));
                            deptOffice.setDept_id(JsonUtil.optString(deptObject, "dept_id"));
                            deptOffice.setDept_name(JsonUtil.optString(deptObject, "dept_name"));
                            deptOffice.setOffice_id(JsonUtil.optString(deptObject, "office_id"));
                            deptOffice.setOffice_name(JsonUtil.optString(deptObject, "office_name"));
                            deptList.add(deptOffice);
                        }
                        teacher.setDept_list(deptList);
                        teacher.setAdmission_time(JsonUtil.optString(object, "enter_school_time"));
                        teacher.setWork_time(JsonUtil.optString(object, "work_time"));
                        teacher.setPost_status(JsonUtil.optString(object, "position_status"));
                        teacher.setStaff_source(JsonUtil.optString(object, "staff_source"));
                        teacher.setTeaching_staff_category(JsonUtil.optString(object, "staff_type"));
                        teacher.setWhether_at(JsonUtil.optString(object, "is_compilation"));
                        teacher.setEmploy_persons(JsonUtil.optString(object, "human_form"));
                        teacher.setSign_contract(JsonUtil.optString(object, "sign_contract_status"));
                        teacher.setIs_full(JsonUtil.optString(object, "is_graduation_full_time"));
                        teacher.setIs_education(JsonUtil.optString(object, "is_received_special_training"));
                        teacher.setIs_certificate(JsonUtil.optString(object, "is_special_certificate"));
                        teacher.setAbility_apply(JsonUtil.optString(object, "ability_technology_status"));
                        teacher.setIs_normal(JsonUtil.optString(object, "is_free_normal_student"));
                        teacher.setIs_participate(JsonUtil.optString(object, "is_basic_service"));
                        teacher.setParticipate_start_time(JsonUtil.optString(object, "basic_service_begin"));
                        teacher.setParticipate_end_time(JsonUtil.optString(object, "basic_service_end"));
                        teacher.setIs_special_teacher(JsonUtil.optString(object, "is_special_teacher"));
                        teacher.setIs_backbone_teachers(JsonUtil.optString(object, "is_backbone_county"));
                        teacher.setIs_psychological_teachers(JsonUtil.optString(object, "is_mental_health_teacher"));
                        teacher.setPhone1(JsonUtil.optString(object, "mobile_number_one"));
                        teacher.setPhone2(JsonUtil.optString(object, "mobile_number_two"));
                        teacher.setFixed_telephone(JsonUtil.optString(object, "fixed_telephone"));
                        teacher.setE_mail(JsonUtil.optString(object, "email"));
                        teacher.setWx(JsonUtil.optString(object, "wechat"));
                        teacher.setQq(JsonUtil.optString(object, "qq"));
                        teacher.setExpired_date(JsonUtil.optString(object, "expired_date"));
                        teacher.setSpecialty(JsonUtil.optString(object, "speciality"));
                        teacher.setMotto(JsonUtil.optString(object, "maxim"));

                        // File names and attachment ids come from life_photos.info. The file name
                        // is later joined to picdir to form the image URL.
                        JSONObject photoObject = JsonUtil.optJSONObject(object, "life_photos");
                        List<Options> innerList = new ArrayList<>();
                        JSONArray innerArray = JsonUtil.optJSONArray(photoObject, "info");
                        for (int i = 0; i < innerArray.length(); i++) {
                            JSONObject oneObject = innerArray.getJSONObject(i);

                            Options options = new Options();
                            options.setName(JsonUtil.optString(oneObject, "file"));
                            options.setId(JsonUtil.optString(oneObject, "attachement_id"));
                            innerList.add(options);
                        }
                        teacher.setLife_photos(innerList);

                        handler.sendEmptyMessage(2);
                    }else{
                        Toast.makeText(EditOrgOthersAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * These setters are the listener targets of the date, option and department pickers. They
     * change only view text, so edits stay local until save.
     */
    private void setAdmissionTime(String time) {
        admissionTimeView.setText(time);
    }

    private void setWorkTime(String time) {
        workTimeView.setText(time);
    }

    private void setPostStatusText(String text) {
        postStatusView.setText(text);
    }

    private void setDeptOneText(String text) {
        deptOneText.setText(text);
    }

    private void setDeptTwoText(String text) {
        deptTwoText.setText(text);
    }

    /**
     * Example: "Math/Head" with index 1 gives "Head". Empty text splits into [""], so index 1
     * returns "" instead of throwing. The save button's unchanged checks use it.
     */
    private String slotPart(TextView view, int index) {
        String[] parts = view.getText().toString().split("/");
        return parts.length > index ? parts[index] : "";
    }

    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        if (teacher.getDept_list().size() > 0 && !TextUtils.isEmpty(teacher.getDept_list().get(0).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(0).getOffice_name())) {
            deptOneText.setText(teacher.getDept_list().get(0).getDept_name() + "/" + teacher.getDept_list().get(0).getOffice_name());
        } else {
            deptOneText.setText("");
        }

        if (teacher.getDept_list().size() > 1 && !TextUtils.isEmpty(teacher.getDept_list().get(1).getDept_name()) && !TextUtils.isEmpty(teacher.getDept_list().get(1).getOffice_name())) {
            deptTwoText.setText(teacher.getDept_list().get(1).getDept_name() + "/" + teacher.getDept_list().get(1).getOffice_name());
        } else {
            deptTwoText.setText("");
        }

        admissionTimeView.setText(teacher.getAdmission_time());
        workTimeView.setText(teacher.getWork_time());
        postStatusView.setText(teacher.getPost_status());
        specialtyEdit.setText(teacher.getSpecialty());
        mottoEdit.setText(teacher.getMotto());

        if (teacher.getLife_photos().size() > 0) {
            String fullUrl = teacher.getPicdir() + teacher.getLife_photos().get(0).getName();
            ImageLoader.getInstance().display(this, photoView1, application.getSchool().getSchool_id(), "0" + teacher.getLife_photos().get(0).getName(), fullUrl, BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
        }
        if (teacher.getLife_photos().size() > 1) {
            String fullUrl = teacher.getPicdir() + teacher.getLife_photos().get(1).getName();
            ImageLoader.getInstance().display(this, photoView2, application.getSchool().getSchool_id(), "1" + teacher.getLife_photos().get(1).getName(), fullUrl, BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
        }
        if (teacher.getLife_photos().size() > 2) {
            String fullUrl = teacher.getPicdir() + teacher.getLife_photos().get(2).getName();
            ImageLoader.getInstance().display(this, photoView3, application.getSchool().getSchool_id(), "2" + teacher.getLife_photos().get(2).getName(), fullUrl, BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
        }
    }

    /**
     * teacher_id, the current school year and term, both dates, specialty and motto are always
     * sent from the view text. position_status and dept_office are added only when their option
     * lists were fetched on this screen, because their ids come from matching displayed names
     * against those lists.
     */
    private void saveTeacher() {
        JSONObject jsonObject = ApiRequests.buildCmdRequest("edit_teacher_info");
        JSONObject conditionObject = ApiRequests.buildJsonPairs("teacher_id", teacher.getTeacher_id(), "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(), "enter_school_time", admissionTimeView.getText().toString(),
                "work_time", workTimeView.getText().toString(), "speciality", specialtyEdit.getText().toString(), "maxim", mottoEdit.getText().toString());
        try {
            if (postStatusOptions.size() > 0) {
                JSONObject positionObject = new JSONObject();
                positionObject.put("title", postStatusView.getText().toString());

                boolean isFound = false;
                // There is no break, so if several options share the displayed name, the id of the
                // last one is sent. If none match, position_status is left out.
                for (int i = 0; i < postStatusOptions.size(); i++) {
                    if (postStatusOptions.get(i).getName().equals(postStatusView.getText().toString())) {
                        positionObject.put("value", postStatusOptions.get(i).getId());
                        isFound = true;
                    }
                }
                if (isFound) {
                    conditionObject.put("position_status", positionObject);
                }
            }
            // Each slot's text is split on "/", and its halves must match a department name and an
            // office name. The slot's existing teacher_dept_office_id is reused, or "0" when the
            // teacher had no entry there. Example: slot two reads "Math/Head" for a teacher with
            // one entry; the request gets both ids plus teacher_dept_office_id "0".
            if (departments.size() > 0 && offices.size() > 0) {
                JSONObject deptOfficeObject = new JSONObject();
                JSONObject deptOneObject = new JSONObject();
                boolean isDeptOneFound = false;
                for (int i = 0; i < departments.size(); i++) {
                    if (departments.get(i).getName().equals(deptOneText.getText().toString().split("/")[0])) {
                        for (int j = 0; j < offices.size(); j++) {
                            if (offices.get(j).getName().equals(deptOneText.getText().toString().split("/")[1])) {
                                deptOneObject.put("dept_id", departments.get(i).getId());
                                deptOneObject.put("office_id", offices.get(j).getId());
                                if (teacher.getDept_list().size() > 0) {
                                    deptOneObject.put("teacher_dept_office_id", teacher.getDept_list().get(0).getTeacher_dept_office_id());
                                } else {
                                    deptOneObject.put("teacher_dept_office_id", "0");
                                }
                                isDeptOneFound = true;
                            }
                        }
                    }
                }
                if (isDeptOneFound) {
                    deptOfficeObject.put("dept_office_one", deptOneObject);
                }

                JSONObject deptTwoObject = new JSONObject();
                boolean isDeptTwoFound = false;
                for (int i = 0; i < departments.size(); i++) {
                    if (departments.get(i).getName().equals(deptTwoText.getText().toString().split("/")[0])) {
                        for (int j = 0; j < offices.size(); j++) {
                            if (offices.get(j).getName().equals(deptTwoText.getText().toString().split("/")[1])) {
                                deptTwoObject.put("dept_id", departments.get(i).getId());
                                deptTwoObject.put("office_id", offices.get(j).getId());
                                if (teacher.getDept_list().size() > 1) {
                                    deptTwoObject.put("teacher_dept_office_id", teacher.getDept_list().get(1).getTeacher_dept_office_id());
                                } else {
                                    deptTwoObject.put("teacher_dept_office_id", "0");
                                }
                                isDeptTwoFound = true;
                            }
                        }
                    }
                }
                if (isDeptTwoFound) {
                    deptOfficeObject.put("dept_office_two", deptTwoObject);
                }

                // Put even when neither slot matched, in which case it is an empty object.
                conditionObject.put("dept_office", deptOfficeObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signString = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, conditionObject));
        String realString = ApiRequests.addCondition(jsonObject, conditionObject).toString();
        String timeString = ApiRequests.currentDateTime();

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(realString, timeString, signString);
        // On success the server's msg is shown and the screen finishes. A non-zero code shows msg
        // and stays on the screen. A network failure or an unreadable reply shows a fixed message.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(EditOrgOthersAct.this, "保存失败，请检查网络!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("code").equals("0")){
                        Toast.makeText(EditOrgOthersAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(EditOrgOthersAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditOrgOthersAct.this, "保存失败，请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // All three photos open GeneralLightingAct with the current teacher. Coming back
            // triggers onResume and so a reload.
            case R.id.photoView1:
                Intent intent = new Intent(this, GeneralLightingAct.class);
                intent.putExtra("teacher", teacher);
                startActivity(intent);
                break;
            case R.id.photoView2:
                intent = new Intent(this, GeneralLightingAct.class);
                intent.putExtra("teacher", teacher);
                startActivity(intent);
                break;
            case R.id.photoView3:
                intent = new Intent(this, GeneralLightingAct.class);
                intent.putExtra("teacher", teacher);
                startActivity(intent);
                break;
            case R.id.admissionTimeView:
                SimpleDatePickerDialog simpleDatePickerDialog = new SimpleDatePickerDialog(this, 1);
                simpleDatePickerDialog.show();
                simpleDatePickerDialog.setListener(s -> setAdmissionTime(s));
                break;
            case R.id.workTimeView:
                simpleDatePickerDialog = new SimpleDatePickerDialog(this, 1);
                simpleDatePickerDialog.show();
                simpleDatePickerDialog.setListener(s -> setWorkTime(s));
                break;
            case R.id.postStatusView:
                // pickType is set before fetching so the Handler picks the right branch. The list
                // is cleared because loadOptions appends and would otherwise mix old options with
                // new ones.
                pickType = 1;
                postStatusOptions.clear();
                loadOptions("gwzk", postStatusOptions);
                break;
            case R.id.deptOneText:
                pickType = 2;
                // The counter of 2 matches the two loadOptions calls below, since each produces
                // one message 1.
                pendingDeptReplies = 2;
                departments.clear();
                loadOptions("bm", departments);
                offices.clear();
                loadOptions("zw", offices);
                break;
            case R.id.deptTwoText:
                pickType = 3;
                pendingDeptReplies = 2;
                departments.clear();
                loadOptions("bm", departments);
                offices.clear();
                loadOptions("zw", offices);
                break;
            case R.id.backImageView:
                finish();
                break;
            case R.id.saveView:
                // The own-profile case compares every field. The slot checks use slotPart, so
                // blank text compares as empty halves.
                if (mode.equals("1") && teacher.getTeacher_id().equals(application.getUserInfo().getTeacher_id())) {
                    boolean isDeptOneSame = teacher.getDept_list().size() > 0 ? teacher.getDept_list().get(0).getDept_name().equals(slotPart(deptOneText, 0))
                            && teacher.getDept_list().get(0).getOffice_name().equals(slotPart(deptOneText, 1)) : deptOneText.getText().length() == 0;
                    boolean isDeptTwoSame = teacher.getDept_list().size() > 1 ? teacher.getDept_list().get(1).getDept_name().equals(slotPart(deptTwoText, 0))
                            && teacher.getDept_list().get(1).getOffice_name().equals(slotPart(deptTwoText, 1)) : deptTwoText.getText().length() == 0;
                    // The first two terms reduce to both slots matching. A slot with no department
                    // entry matches when its text is empty.
                    if ((isDeptOneSame || isDeptTwoSame) && (isDeptOneSame && isDeptTwoSame) && teacher.getAdmission_time().equals(admissionTimeView.getText().toString()) &&
                            teacher.getWork_time().equals(workTimeView.getText().toString()) && teacher.getPost_status().equals(postStatusView.getText().toString()) &&
                            teacher.getMotto().equals(mottoEdit.getText().toString()) && teacher.getSpecialty().equals(specialtyEdit.getText().toString())) {
                        Toast.makeText(this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (!mode.equals("1")) {

                    if (teacher.getAdmission_time().equals(admissionTimeView.getText().toString()) && teacher.getWork_time().equals(workTimeView.getText().toString()) &&
                            teacher.getMotto().equals(mottoEdit.getText().toString()) && teacher.getSpecialty().equals(specialtyEdit.getText().toString())) {
                        Toast.makeText(this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    boolean isDeptOneSame = teacher.getDept_list().size() > 0 ? teacher.getDept_list().get(0).getDept_name().equals(slotPart(deptOneText, 0))
                            && teacher.getDept_list().get(0).getOffice_name().equals(slotPart(deptOneText, 1)) : deptOneText.getText().length() == 0;
                    boolean isDeptTwoSame = teacher.getDept_list().size() > 1 ? teacher.getDept_list().get(1).getDept_name().equals(slotPart(deptTwoText, 0))
                            && teacher.getDept_list().get(1).getOffice_name().equals(slotPart(deptTwoText, 1)) : deptTwoText.getText().length() == 0;
                    if ((isDeptOneSame || isDeptTwoSame) && (isDeptOneSame && isDeptTwoSame) && teacher.getAdmission_time().equals(admissionTimeView.getText().toString()) &&
                            teacher.getWork_time().equals(workTimeView.getText().toString()) && teacher.getPost_status().equals(postStatusView.getText().toString())) {
                        Toast.makeText(this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached when at least one compared field differs from the loaded teacher.
                saveTeacher();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // teacher and mode must be read before bindViews, which uses both. onResume runs right
        // after this first render and reloads from the server.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lighting);

        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        mode = getIntent().getStringExtra("ld");
        getIntent().getStringExtra("js");

        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from GeneralLightingAct and from the
        // background. After each resume the screen shows the server's data once the reply arrives.
        loadTeacherInfo();
    }
}
