/*
 * Loads the logged-in teacher's profile through a signed API request and shows it as five titled
 * groups in an expandable list. onCreateView shows a loading dialog and starts the request. The
 * response callback fills the shared teacher field and posts a message to handler. Message 1 binds
 * the adapter; message 2 shows an error toast. Both dismiss the dialog. onResume requests again
 * and binds at once with whatever teacher is already loaded. openResetPassword hands the loaded
 * teacher to ResetPasswordAct.
 */
package app.teacher.filter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.dialog.LoadingDialog;
import app.adapter.TeacherInfoAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.ResetPasswordAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.DeptOffice;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

@SuppressLint("ValidFragment")
public class TeacherInfoFragment extends Fragment {
    MyApplication app;
    TeacherInfoAdapter adapter;
    ExpandableListView expandableList;
    LoadingDialog loadingDialog;
    /**
     * Group titles of the expandable list; their order is the order of the groups handed to
     * TeacherInfoAdapter.
     */
    List<String> sections = new ArrayList<>();
    String sourceTag, roleCode;
    /**
     * Null until the first response with code "0"; written in the network callback and read by
     * bindAdapter and openResetPassword.
     */
    Teacher teacher;

    /**
     * Both strings are only stored here and passed through to TeacherInfoAdapter on each bind.
     */
    public TeacherInfoFragment(String roleCode, String sourceTag) {
        this.roleCode = roleCode;
        this.sourceTag = sourceTag;
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter() {
        // bindAdapter is also called from onResume, before any response may have arrived; with
        // teacher still null the call does nothing, and the handler's message 1 binds later.
        if(teacher != null && expandableList != null) {
            // Cleared first so that repeated binds, from onResume and from each successful load,
            // keep exactly five titles instead of appending duplicates.
            sections.clear();
            sections.add("基础信息");
            sections.add("户籍信息");
            sections.add("组织及其他信息");
            sections.add("岗位及教育");
            sections.add("联系信息");
            adapter = new TeacherInfoAdapter(getActivity(), sections, teacher, roleCode, sourceTag);
            expandableList.setAdapter(adapter);
        }
    }

    /**
     * 获取教职工信息
     */
    private void fetchTeacherInfo() {
        // get_teacher_info
        JSONObject postData1 = ApiRequests.buildCmdRequest("get_teacher_info");
        // The query conditions come from the app's current user (school year, term, teacher id)
        // and current school.
        JSONObject postData2 = ApiRequests.buildJsonPairs(
                "school_year", app.getUserOrRedirect().getCur_school_year(),
                "school_term", app.getUserOrRedirect().getCur_school_term(),
                "teacher_id", app.getUserOrRedirect().getTeacher_id(),
                "school_id", app.getSchoolOrRedirect().getSchool_id()
        );
        JSONObject postData = ApiRequests.addCondition(postData1, postData2);
        String hashData = ApiRequests.buildSignedBody(postData);
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(postData1, postData2).toString(), ApiRequests.currentDateTime(), hashData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // Message 2 carries the error text in obj; the handler shows it as a long toast.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body or text that is not valid JSON makes the JSONObject constructor
                    // throw, and the catch below reports it as a message 2.
                    String json = response.body();
                    JSONObject root = new JSONObject(json);
                    String code = root.getString("code");
                    Message msg;
                    // Only code "0" counts as success; any other code shows the server's "msg"
                    // text instead.
                    if(code.equals("0")) {
                        JSONObject data = JsonUtil.optJSONObject(root, "data");
                        // A fresh Teacher replaces the previous one on every successful load. Its
                        // id comes from the logged-in user, not from the response.
                        teacher = new Teacher();
                        teacher.setTeacher_id(app.getUserOrRedirect().getTeacher_id());
                        // picdir is read from the top level of the response, not from data like
                        // the other fields.
                        teacher.setPicdir(JsonUtil.optString(root, "picdir"));

                        teacher.setIndustry_no(JsonUtil.optString(data, "industry_no"));
                        teacher.setTeacher_name(JsonUtil.optString(data, "teacher_name"));
                        teacher.setTeacher_old_name(JsonUtil.optString(data, "used_name"));
                        teacher.setSex(JsonUtil.optString(data, "sex"));
                        teacher.setPolitical_landscape(JsonUtil.optString(data, "political_status"));
                        teacher.setHealth(JsonUtil.optString(data, "health"));
                        teacher.setDate_birth(JsonUtil.optString(data,"birth_day"));
                        teacher.setPlace_birth(JsonUtil.optString(data, "birth_place"));
                        teacher.setNationality(JsonUtil.optString(data, "country"));
                        teacher.setDocument_type(JsonUtil.optString(data, "idcard_type"));
                        teacher.setDocument_num(JsonUtil.optString(data, "IDCard"));
                        // Reads the same "birth_place" key as setPlace_birth above, so both fields
                        // hold the same value.
                        teacher.setNative_place(JsonUtil.optString(data, "birth_place"));
                        teacher.setNational(JsonUtil.optString(data, "nation"));
                        teacher.setHome_address(JsonUtil.optString(data, "home_addr"));
                        teacher.setMarital_status(JsonUtil.optString(data, "marital_status"));
                        teacher.setAge(JsonUtil.optString(data, "age"));
                        // DeptOffice的列表数据获取
                        JSONArray teacher_dept_office = JsonUtil.optJSONArray(data, "dept_office");
                        List<DeptOffice> dept_list = new ArrayList<>();
                        // Each element becomes one DeptOffice with its department and office ids
                        // and names, kept in the order the server lists them.
                        for(int i = 0; i < teacher_dept_office.length(); i ++) {
                            JSONObject jObj = teacher_dept_office.getJSONObject(i);
                            DeptOffice opt_object = new DeptOffice();
                            opt_object.setTeacher_dept_office_id(JsonUtil.optString(jObj, "teacher_dept_office_id"));
                            opt_object.setDept_id(JsonUtil.optString(jObj, "dept_id"));
                            opt_object.setDept_name(JsonUtil.optString(jObj, "dept_name"));
                            opt_object.setOffice_id(JsonUtil.optString(jObj, "office_id"));
                            opt_object.setOffice_name(JsonUtil.optString(jObj, "office_name"));
                            dept_list.add(opt_object);
                        }
                        teacher.setDept_list(dept_list);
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
                        teacher.setAbility_apply(JsonUtil.optString(data, "ability_technology_status")); // 能力技术等级
                        teacher.setIs_normal(JsonUtil.optString(data, "is_free_normal_student"));
                        teacher.setIs_participate(JsonUtil.optString(data, "is_basic_service"));
                        teacher.setParticipate_start_time(JsonUtil.optString(data, "basic_service_begin")); // 参与基层服务开始时间
                        teacher.setParticipate_end_time(JsonUtil.optString(data, "basic_service_end")); // 参与基层服务结束时间
                        teacher.setIs_special_teacher(JsonUtil.optString(data, "is_special_teacher"));
                        teacher.setIs_backbone_teachers(JsonUtil.optString(data, "is_backbone_county")); // 是否为骨干教师
                        teacher.setIs_psychological_teachers(JsonUtil.optString(data, "is_mental_health_teacher")); // 心理健康教育教师

                        teacher.setPhone1(JsonUtil.optString(data, "mobile_number_one"));
                        teacher.setPhone2(JsonUtil.optString(data, "mobile_number_two"));
                        teacher.setFixed_telephone(JsonUtil.optString(data, "fixed_telephone"));
                        teacher.setE_mail(JsonUtil.optString(data, "email"));
                        teacher.setWx(JsonUtil.optString(data, "wechat"));
                        teacher.setQq(JsonUtil.optString(data, "qq"));

                        teacher.setExpired_date(JsonUtil.optString(data, "expired_date"));

                        teacher.setSpecialty(JsonUtil.optString(data, "speciality"));
                        teacher.setMotto(JsonUtil.optString(data, "maxim"));
                        // Photos are nested as data.life_photos.info[]. Each item's "file" becomes
                        // the Options name and "attachement_id" (spelled as the server sends it)
                        // becomes its id.
                        JSONObject life_photos = JsonUtil.optJSONObject(data, "life_photos");
                        List<Options> photo_list = new ArrayList<>();
                        JSONArray life_info = JsonUtil.optJSONArray(life_photos, "info");
                        for(int i = 0; i < life_info.length(); i++) {
                            JSONObject jObj = life_info.getJSONObject(i);
                            Options op = new Options();
                            op.setName(JsonUtil.optString(jObj, "file"));
                            op.setId(JsonUtil.optString(jObj, "attachement_id"));
                            photo_list.add(op);
                        }
                        teacher.setLife_photos(photo_list);
                        // Sent only after every field has been set, so the handler's bindAdapter
                        // sees a fully populated teacher.
                        msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 2;
                        msg.obj = root.getString("msg");
                        handler.sendMessage(msg);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied against container.
        View view = inflater.inflate(R.layout.fragment_teacher_info, null);
        app = (MyApplication) getActivity().getApplicationContext();
        expandableList = view.findViewById(R.id.teacherInfoList);

        // Passing null removes the list's default expand/collapse indicator.
        expandableList.setGroupIndicator(null);
        // The dialog is shown before the request starts. It stays up until the handler receives
        // message 1 or 2.
        loadingDialog = new LoadingDialog(getActivity(), "数据加载中...");
        // The dialog is dismissed when the handler receives a success or an error message.
        loadingDialog.show();

        // onResume runs right after this and calls fetchTeacherInfo again, so opening the fragment
        // sends two requests.
        fetchTeacherInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every return to the fragment, e.g. back from ResetPasswordAct. The
        // immediate bindAdapter shows the previously loaded teacher until the new response
        // arrives.
        fetchTeacherInfo();
        bindAdapter();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getActivity() is null once the fragment is detached; a response arriving after that
            // is dropped instead of touching the views.
            if(getActivity() == null)
                return;
            switch(msg.what) {
                case 1:
                    bindAdapter();
                    // Checked because the duplicate request from onResume delivers a second
                    // message after the dialog has already been dismissed.
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 2:
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // The text is whatever the sender put in obj: the server's msg, an exception
                    // message or a network error message.
                    String errInfo = (String) msg.obj;
                    Toast.makeText(getActivity(), errInfo, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Before the first successful load teacher is still null, and the activity receives no
     * teacher. Otherwise Teacher travels as a Serializable or Parcelable extra, whichever it
     * implements.
     */
    public void openResetPassword() {
        Intent intent = new Intent(getActivity(), ResetPasswordAct.class);
        intent.putExtra("teacher", teacher);
        getActivity().startActivity(intent);
    }
}
