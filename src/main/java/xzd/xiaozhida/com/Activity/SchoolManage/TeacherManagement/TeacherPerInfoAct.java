/*
 * Shows one teacher's full profile as an expandable list with five groups. onCreate reads the
 * chosen contact and two codes from the intent, and every onResume calls loadTeacherInfo to fetch
 * the profile with a signed "get_teacher_info" request. The Retrofit callback parses the reply
 * into a new Teacher in the shared teacher field and posts a message to handler. On code 1 the
 * handler calls setupTabs to bind a fresh adapter. On code 2 it shows the error text and closes
 * the screen. setupTabs does nothing until teacher has been filled by a successful response.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.DeptOffice;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

import app.contacts.ContactPerson;

import app.adapter.TeacherInfoAdapter;

/**
 * Read-only profile screen. It must be started with a "personnel" extra, because loadTeacherInfo
 * reads its id without a null check.
 */
public class TeacherPerInfoAct extends BaseActivity {

    TeacherInfoAdapter adapter;
    ExpandableListView listView;

    /**
     * Stays null until the first successful response, and each later success replaces it with a
     * new Teacher. setupTabs is the only reader here.
     */
    Teacher teacher;
    /**
     * Its id is sent as teacher_id and is also copied into the parsed Teacher, because the
     * response data is not read for an id.
     */
    ContactPerson personnel;
    /**
     * Taken from the "ld" and "js" intent extras and only handed on to the adapter.
     */
    String ldCode,jsCode;
    /**
     * Group headers for the list. setupTabs clears this list before refilling it, so reloading on
     * each resume never doubles the five titles.
     */
    List<String> tabTitles=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_entrance);
        personnel=(ContactPerson) getIntent().getSerializableExtra("personnel");
        ldCode=getIntent().getStringExtra("ld");
        jsCode=getIntent().getStringExtra("js");
        initViews();
    }
    private void initViews() {
        setTitleText("教师信息");
        listView=(ExpandableListView)findViewById(R.id.ListView);
        // Passing null removes the default expand and collapse arrow on each group row.
        listView.setGroupIndicator(null);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, both the first showing after onCreate and each return from
        // another screen. Each success rebuilds the adapter with the fresh data.
        loadTeacherInfo();
    }

    /**
     * Builds the five group titles and a new adapter over the current teacher. A new adapter is
     * made rather than notifying the old one because each load creates a new Teacher object. The
     * guard skips the work while no profile has loaded.
     */
    private void setupTabs() {
        if(teacher!=null&&listView!=null){
            tabTitles.clear();
            tabTitles.add("基础信息");
            tabTitles.add("户籍信息");
            tabTitles.add("组织及其他信息");
            tabTitles.add("岗位及教育");
            tabTitles.add("联系信息");
            adapter = new TeacherInfoAdapter(this,tabTitles,teacher,ldCode,jsCode);
            listView.setAdapter(adapter);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    setupTabs();
                    break;
                case 2:
                    String string=(String)msg.obj;
                    Toast.makeText(TeacherPerInfoAct.this,string,Toast.LENGTH_LONG).show();
                    // Every failure ends here and closes the screen: network failure, a non-zero
                    // server code, or a parse exception.
                    finish();
                    break;
            }
        }
    };

    /**
     * Sends the current school year and term from the logged-in user's info, the contact's id as
     * teacher_id, and the current school id.
     */
    private void loadTeacherInfo() {
        JSONObject cmdModel = ApiRequests.buildCmdRequest("get_teacher_info");
        JSONObject cmdData = ApiRequests.buildJsonPairs(
            "school_year", application.getUserInfo().getCur_school_year(),
            "school_term", application.getUserInfo().getCur_school_term(),
            "teacher_id", personnel.getId(),
            "school_id", application.getSchool().getSchool_id()
        );
        // The signature and the posted body both come from addCondition(cmdModel, cmdData), so
        // they are computed over the same combined JSON.
        String md5 = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdModel, cmdData));
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmdModel, cmdData).toString(), ApiRequests.currentDateTime(), md5);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // On a transport failure the throwable's message becomes the toast text under code
                // 2.
                throwable.printStackTrace();
                Message msg=new Message();
                msg.what = 2;
                msg.obj = throwable.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String string=response.body();
                try {

                    // If the body is not valid JSON, the constructor throws, and the catch below
                    // turns that into a code 2 message.
                    JSONObject object=new JSONObject(string);
                    Message msg;
                    // The server marks success with the string "0" in "code". getString throws
                    // when the key is absent, which also falls into the catch.
                    if (object.getString("code").equals("0")) {
                        JSONObject content = JsonUtil.optJSONObject(object,"data");
                        teacher=new Teacher();
                        teacher.setTeacher_id(personnel.getId());
                        // Unlike the other fields, picdir is read from the top-level object and
                        // not from the "data" object.
                        teacher.setPicdir(JsonUtil.optString(object,"picdir"));
                        teacher.setIndustry_no(JsonUtil.optString(content,"industry_no"));
                        teacher.setTeacher_name(JsonUtil.optString(content,"teacher_name"));
                        teacher.setTeacher_old_name(JsonUtil.optString(content,"used_name"));
                        teacher.setSex(JsonUtil.optString(content,"sex"));
                        teacher.setPolitical_landscape(JsonUtil.optString(content,"political_status"));
                        teacher.setHealth(JsonUtil.optString(content,"health"));
                        teacher.setDate_birth(JsonUtil.optString(content,"birth_day"));
                        teacher.setPlace_birth(JsonUtil.optString(content,"birth_place"));
                        teacher.setNationality(JsonUtil.optString(content,"country"));
                        teacher.setDocument_type(JsonUtil.optString(content,"idcard_type"));
                        teacher.setDocument_num(JsonUtil.optString(content,"IDCard"));
                        teacher.setNative_place(JsonUtil.optString(content,"birth_place"));
                        teacher.setAge(JsonUtil.optString(content,"age"));
                        teacher.setNational(JsonUtil.optString(content,"nation"));
                        teacher.setHome_address(JsonUtil.optString(content,"home_addr"));
                        teacher.setMarital_status(JsonUtil.optString(content,"marital_status"));
                        // Each entry of "dept_office" becomes one DeptOffice, kept in the server's
                        // order.
                        JSONArray array=JsonUtil.optJSONArray(content,"dept_office");
                        List<DeptOffice> deptOffices =new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            JSONObject itemObject=array.getJSONObject(i);
                            DeptOffice deptOffice=new DeptOffice();
                            deptOffice.setTeacher_dept_office_id(JsonUtil.optString(itemObject,"teacher_dept_office_id"));
                            deptOffice.setDept_id(JsonUtil.optString(itemObject,"dept_id"));
                            deptOffice.setDept_name(JsonUtil.optString(itemObject,"dept_name"));
                            deptOffice.setOffice_id(JsonUtil.optString(itemObject,"office_id"));
                            deptOffice.setOffice_name(JsonUtil.optString(itemObject,"office_name"));
                            deptOffices.add(deptOffice);
                        }
                        teacher.setDept_list(deptOffices);
                        teacher.setAdmission_time(JsonUtil.optString(content,"enter_school_time"));
                        teacher.setWork_time(JsonUtil.optString(content,"work_time"));
                        teacher.setPost_status(JsonUtil.optString(content,"position_status"));
                        teacher.setStaff_source(JsonUtil.optString(content,"staff_source"));
                        teacher.setTeaching_staff_category(JsonUtil.optString(content,"staff_type"));
                        // Yes/no style flags are stored as the raw strings the server sends, with
                        // no conversion.
                        teacher.setWhether_at(JsonUtil.optString(content,"is_compilation"));
                        teacher.setEmploy_persons(JsonUtil.optString(content,"human_form"));
                        teacher.setSign_contract(JsonUtil.optString(content,"sign_contract_status"));
                        teacher.setIs_full(JsonUtil.optString(content,"is_graduation_full_time"));
                        teacher.setIs_education(JsonUtil.optString(content,"is_received_special_training"));
                        teacher.setIs_certificate(JsonUtil.optString(content,"is_special_certificate"));
                        teacher.setAbility_apply(JsonUtil.optString(content,"ability_technology_status"));
                        teacher.setIs_normal(JsonUtil.optString(content,"is_free_normal_student"));
                        teacher.setIs_participate(JsonUtil.optString(content,"is_basic_service"));
                        teacher.setParticipate_start_time(JsonUtil.optString(content,"basic_service_begin"));
                        teacher.setParticipate_end_time(JsonUtil.optString(content,"basic_service_end"));
                        teacher.setIs_special_teacher(JsonUtil.optString(content,"is_special_teacher"));
                        teacher.setIs_backbone_teachers(JsonUtil.optString(content,"is_backbone_county"));
                        teacher.setIs_psychological_teachers(JsonUtil.optString(content,"is_mental_health_teacher"));
                        teacher.setPhone1(JsonUtil.optString(content,"mobile_number_one"));
                        teacher.setPhone2(JsonUtil.optString(content,"mobile_number_two"));
                        teacher.setFixed_telephone(JsonUtil.optString(content,"fixed_telephone"));
                        teacher.setE_mail(JsonUtil.optString(content,"email"));
                        teacher.setWx(JsonUtil.optString(content,"wechat"));
                        teacher.setQq(JsonUtil.optString(content,"qq"));
                        teacher.setExpired_date(JsonUtil.optString(content,"expired_date"));
                        teacher.setSpecialty(JsonUtil.optString(content,"speciality"));
                        teacher.setMotto(JsonUtil.optString(content,"maxim"));
                        // Life photos are nested as "life_photos" then "info". Each entry's "file"
                        // becomes the option name and "attachement_id" its id.
                        JSONObject lifePhoto=JsonUtil.optJSONObject(content,"life_photos");
                        List<Options> optionsList=new ArrayList<>();
                        JSONArray infos=JsonUtil.optJSONArray(lifePhoto,"info");
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject photo=infos.getJSONObject(i);
                            Options options=new Options();
                            options.setName(JsonUtil.optString(photo,"file"));
                            options.setId(JsonUtil.optString(photo,"attachement_id"));
                            optionsList.add(options);
                        }
                        teacher.setLife_photos(optionsList);
                        msg = new Message();
                        msg.what = 1;
                        // Posted only after every field is set, so setupTabs never sees a
                        // half-filled teacher.
                        handler.sendMessage(msg);
                    }else{
                        msg = new Message();
                        msg.what = 2;
                        // Uses the server's own "msg" text as the toast shown before the screen
                        // closes.
                        msg.obj = object.getString("msg");
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // Catches any exception from parsing, including a missing key or non-JSON
                    // body, and reports its message under code 2.
                    e.printStackTrace();
                    Message msg=new Message();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        });

    }
}
