/*
 * Lets a user edit a teacher's post and education details, starting from the Teacher passed in the
 * intent, and posts changed values to the server. Most fields are chosen from option lists
 * supplied by the server. A tap opens an OptionPickerDialog at once if that field's list is
 * already filled. Otherwise it records pickerType, loadOptions fetches the list and sends message
 * 1, and the handler opens the picker for that pickerType. Option lists are kept for the life of
 * the screen, and six fields share the yes/no list. On save, the shown texts are compared with the
 * Teacher's values; only if one differs does saveTeacherInfo turn each shown title back into its
 * option id and send the edit, and a success reply closes the screen.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.dialog.OptionPickerDialog;
import app.dialog.SimpleDatePickerDialog;
import app.http.ScalarApiClient;
import app.util.JsonUtil;
import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

/**
 * Receives every click itself through onClick. The two date fields use SimpleDatePickerDialog and
 * every other editable field uses an OptionPickerDialog fed by one of the option lists below.
 */
public class EditPostEducationAct extends BaseActivity implements View.OnClickListener {
    /**
     * Record read from the "teacher" extra. Its getters supply the starting text of each field and
     * are the baseline that onClick compares against to decide whether anything changed.
     */
    Teacher teacher;
    /**
     * Field views. Picker callbacks write into them, and the change check and saveTeacherInfo read
     * them back as plain text, so the shown text is the only place an edited value is held.
     */
    TextView staffSource,teachingStaffCategory,whetherAt,employPersons,signContract,
            graduationFullTime,receivedSpecialTraining,specialCertificate,abilityTechnology,
            freeNormalStudent,basicService,basicServiceBegin,basicServiceEnd,specialTeacher,
            backboneCounty,mentalHealthTeacher;
    /**
     * Arrows marking whetherAt and signContract as tappable. They are hidden when mode is not "1",
     * and then those two fields also get no click listener.
     */
    ImageView arrowSignContract,arrowWhetherAt;
    TextView saveButton;

    /**
     * Value of the "ld" extra. Only "1" makes whetherAt and signContract editable and adds them to
     * the change check. equals is called on it directly, so the extra must be present.
     */
    String mode;

    /**
     * Set by onClick just before loadOptions. 1 is staff source, 2 free normal student, 3 basic
     * service, 4 mental health, 5 staff category, 6 whetherAt, 7 employ form, 8 signContract and 9
     * IT ability. 10 to 14 are full time, training, certificate, special teacher and backbone.
     * Only the latest tap is kept, so the picker shown after a reply belongs to whichever field
     * was tapped last.
     */
    int pickerType=-1;
    // Shows the picker for pickerType once its options have been loaded
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        // Writers used by the picker callbacks below, each putting the chosen option name into one
        // field view.
        private void setAbilityApply(final String result){
            abilityTechnology.setText(result);
        }
        private void setIsFull(final String result){
            graduationFullTime.setText(result);
        }
        private void setStaffSourceText(final String result) {
            staffSource.setText(result);
        }
        private void setIsNormal(final String result){
            freeNormalStudent.setText(result);
        }
        private void setIsEducation(final String result){
            receivedSpecialTraining.setText(result);
        }
        private void setIsCertificate(final String result){
            specialCertificate.setText(result);
        }
        private void setIsSpecialTeacher(final String result){ specialTeacher.setText(result);}
        private void setIsBackboneTeachers(final String result){ backboneCounty.setText(result);}
        private void setIsParticipate(final String result){
            basicService.setText(result);
        }
        private void setIsPsychologicalTeachers(final String result){
            mentalHealthTeacher.setText(result);
        }
        private void setTeachingStaffCategoryText(final String result) {
            teachingStaffCategory.setText(result);
        }
        private void setWhetherAtText(final String result) {
            whetherAt.setText(result);
        }
        private void setEmployPersonsText(final String result) {
            employPersons.setText(result);
        }
        private void setSignContractText(final String result) {
            signContract.setText(result);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // loadOptions only ever sends what 1; any other message is ignored, and so is a reply
            // that arrives after the screen was left, when no picker can be shown on it.
            if(msg.what!=1 || isFinishing() || isDestroyed()){
                return;
            }
            // Each branch opens a picker on the list its pickerType loaded, attaches the matching
            // writer and returns. A branch whose list is still empty falls through to the toast at
            // the end.
            if(pickerType==1){
                //教职工来源
                if(staffSourceOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, staffSourceOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setStaffSourceText(value));
                    return;
                }
            }else if(pickerType==2){
                //免费师范生
                if(freeNormalOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, freeNormalOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsNormal(value));
                    return;
                }
            }else if(pickerType==3){
                //基础教育服务
                if(basicServiceOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, basicServiceOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsParticipate(value));
                    return;
                }
            }else if(pickerType==4){
                //心理健康教师
                if(mentalHealthOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, mentalHealthOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsPsychologicalTeachers(value));
                    return;
                }
            }else if(pickerType==5){
                //教职工类别
                if(staffTypeOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, staffTypeOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setTeachingStaffCategoryText(value));
                    return;
                }
            }else if(pickerType==6){
                //是否在岗
                if(yesNoOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setWhetherAtText(value));
                    return;
                }
            }else if(pickerType==7){
                //用人形式
                if(humanFormOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, humanFormOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setEmployPersonsText(value));
                    return;
                }
            }else if(pickerType==8){
                //是否签订合同
                if(signContractOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, signContractOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setSignContractText(value));
                    return;
                }
            }else if(pickerType==9){
                //信息技术应用 选项
                if(abilityOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, abilityOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setAbilityApply(value));
                    return;
                }
            }else if(pickerType==10){
                //是否全日制是非选项
                if(yesNoOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsFull(value));
                    return;
                }
            }else if(pickerType==11){
                //是否接受特教 是非选项
                if(yesNoOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsEducation(value));
                    return;
                }
            }else if(pickerType==12){
                //是否持有特教证 是非选项
                if(yesNoOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsCertificate(value));
                    return;
                }
            }else if(pickerType==13){
                //是否特岗教师 是非选项
                if(yesNoOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsSpecialTeacher(value));
                    return;
                }
            }else if(pickerType==14){
                //是否骨干教师 是非选项
                if(yesNoOptions.size()>0) {
                    OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
                    optionPickerDialog.show();
                    optionPickerDialog.setListener((value) -> setIsBackboneTeachers(value));
                    return;
                }
            }else{
                return;
            }
            // Reached only when the branch's list is still empty after the load: the request
            // failed, the reply code was not "0", the reply could not be parsed, or results held
            // no items.
            Toast.makeText(EditPostEducationAct.this,"暂无选择数据!",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * One option list per kind of choice, each empty until its first load and then kept, so later
     * taps open the picker without a request. Items hold the reply's title as name and its value
     * as id, and saveTeacherInfo looks items up by name.
     */
    List<Options> staffSourceOptions=new ArrayList<>();
    List<Options> staffTypeOptions=new ArrayList<>();
    /**
     * Shared by whetherAt and the five yes/no fields, all loaded with tag "sf". Once any one of
     * them has filled it, taps on the others skip the request.
     */
    List<Options> yesNoOptions=new ArrayList<>();
    List<Options> humanFormOptions=new ArrayList<>();
    List<Options> signContractOptions=new ArrayList<>();
    List<Options> abilityOptions=new ArrayList<>();
    List<Options> freeNormalOptions=new ArrayList<>();
    List<Options> basicServiceOptions=new ArrayList<>();
    List<Options> mentalHealthOptions=new ArrayList<>();

    /**
     * Binds the field views, routes their clicks to onClick and copies the teacher's current
     * values into them; the texts set here become what save compares against.
     */
    private void initViews(){
        setTitleText("教师信息");
        staffSource=findViewById(R.id.edit_teacher_40);
        teachingStaffCategory=findViewById(R.id.edit_teacher_41);
        whetherAt=findViewById(R.id.edit_teacher_42);
        employPersons=findViewById(R.id.edit_teacher_43);
        signContract=findViewById(R.id.edit_teacher_44);
        graduationFullTime=findViewById(R.id.edit_teacher_45);
        receivedSpecialTraining=findViewById(R.id.edit_teacher_46);
        specialCertificate=findViewById(R.id.edit_teacher_47);
        abilityTechnology=findViewById(R.id.edit_teacher_48);
        freeNormalStudent=findViewById(R.id.edit_teacher_49);
        basicService=findViewById(R.id.edit_teacher_50);
        basicServiceBegin=findViewById(R.id.edit_teacher_51);
        basicServiceEnd=findViewById(R.id.edit_teacher_52);
        specialTeacher=findViewById(R.id.edit_teacher_53);
        backboneCounty=findViewById(R.id.edit_teacher_54);
        mentalHealthTeacher=findViewById(R.id.edit_teacher_55);

        // whetherAt and signContract are left out of this group; they get listeners only in mode
        // "1" further down.
        staffSource.setOnClickListener(this);
        teachingStaffCategory.setOnClickListener(this);
        employPersons.setOnClickListener(this);
        graduationFullTime.setOnClickListener(this);
        receivedSpecialTraining.setOnClickListener(this);
        specialCertificate.setOnClickListener(this);
        abilityTechnology.setOnClickListener(this);
        freeNormalStudent.setOnClickListener(this);
        basicService.setOnClickListener(this);
        // The two date fields open a date picker in onClick instead of an option list.
        basicServiceBegin.setOnClickListener(this);
        basicServiceEnd.setOnClickListener(this);
        specialTeacher.setOnClickListener(this);
        backboneCounty.setOnClickListener(this);
        mentalHealthTeacher.setOnClickListener(this);

        staffSource.setText(teacher.getStaff_source());
        teachingStaffCategory.setText(teacher.getTeaching_staff_category());
        whetherAt.setText(teacher.getWhether_at());
        employPersons.setText(teacher.getEmploy_persons());
        signContract.setText(teacher.getSign_contract());
        graduationFullTime.setText(teacher.getIs_full());
        receivedSpecialTraining.setText(teacher.getIs_education());
        specialCertificate.setText(teacher.getIs_certificate());
        abilityTechnology.setText(teacher.getAbility_apply());
        freeNormalStudent.setText(teacher.getIs_normal());
        basicService.setText(teacher.getIs_participate());
        basicServiceBegin.setText(teacher.getParticipate_start_time());
        basicServiceEnd.setText(teacher.getParticipate_end_time());
        specialTeacher.setText(teacher.getIs_special_teacher());
        backboneCounty.setText(teacher.getIs_backbone_teachers());
        mentalHealthTeacher.setText(teacher.getIs_psychological_teachers());

        arrowSignContract=findViewById(R.id.arrow_edit_teacher_44);
        arrowWhetherAt=findViewById(R.id.arrow_edit_teacher_42);
        saveButton=findViewById(R.id.edit_teacher_after_save);
        saveButton.setOnClickListener(this);

        // Outside mode "1" the two arrows are hidden and the two fields stay read-only, because no
        // listener is ever attached to them.
        if(!mode.equals("1")){
            arrowSignContract.setVisibility(View.GONE);
            arrowWhetherAt.setVisibility(View.GONE);
        }else{
            whetherAt.setOnClickListener(this);
            signContract.setOnClickListener(this);
        }
    }

    // Loads the options for tag into the list, then lets the handler show the picker
    private void loadOptions(String tag,List<Options> options){
        // Command get_teacher_info_select with a single tag condition that selects which list the
        // server returns.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_teacher_info_select");
        JSONObject jsonParam = ApiRequests.buildJsonPairs("tag", tag);
        // The signature is built over the same command-plus-condition object that is sent as the
        // body, and travels with the current date-time.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, jsonParam));
        final Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(jsonObject, jsonParam).toString(),
                ApiRequests.currentDateTime(),
                sign
        );
        // Runs asynchronously; onClick returns right after starting it, and the picker opens later
        // from the handler.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // A failure still sends message 1, so the handler shows the no-data toast instead
                // of leaving the tap without any response.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    // Only code "0" counts as success; any other code shows the server's msg and
                    // adds nothing to the list.
                    if(json.getString("code").equals("0")){
                        // Items are appended, not replacing what is there, so the list is expected
                        // to be empty when a load for it starts; onClick loads only when size is
                        // 0.
                        JSONArray jsonArray=JsonUtil.optJSONArray(json,"results");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject obj=jsonArray.getJSONObject(i);
                            Options laId = new Options();
                            laId.setName(JsonUtil.optString(obj,"title"));
                            laId.setId(JsonUtil.optString(obj,"value"));
                            // The title becomes what the picker shows and what save matches on,
                            // and the value becomes the id that save sends.
                            options.add(laId);
                        }
                    }else{
                        Toast.makeText(EditPostEducationAct.this,json.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body or malformed JSON lands here and leaves the list as it was, so
                    // the handler then reports no data.
                    e.printStackTrace();
                }
                // Sent after success, error code and parse failure alike, so every reply leads to
                // one handler pass.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Writers used by the pickers opened directly from onClick, one per field, each writing the
     * chosen name into its view.
     */
    private void setBasicServiceBegin(final String result) {
        basicServiceBegin.setText(result);
    }
    private void setBasicServiceEnd(final String result) {
        basicServiceEnd.setText(result);
    }
    private void setAbilityTechnology(final String result){
        abilityTechnology.setText(result);
    }
    private void setGraduationFullTime(final String result){
        graduationFullTime.setText(result);
    }
    private void setReceivedSpecialTraining(final String result){
        receivedSpecialTraining.setText(result);
    }
    private void setSpecialCertificate(final String result){specialCertificate.setText(result);}
    private void setSpecialTeacher(final String result){ specialTeacher.setText(result);}
    private void setBackboneCounty(final String result){ backboneCounty.setText(result);}
    private void setStaffSource(final String result) {
        staffSource.setText(result);
    }
    private void setFreeNormalStudent(final String result){
        freeNormalStudent.setText(result);
    }
    private void setBasicService(final String result){
        basicService.setText(result);
    }
    private void setMentalHealthTeacher(final String result){
        mentalHealthTeacher.setText(result);
    }
    private void setTeachingStaffCategory(final String result) {
        teachingStaffCategory.setText(result);
    }
    private void setWhetherAt(final String result) {
        whetherAt.setText(result);
    }
    private void setEmployPersons(final String result) {
        employPersons.setText(result);
    }
    private void setSignContract(final String result) {
        signContract.setText(result);
    }

    /**
     * Sends edit_teacher_info. Teacher id, the current school year and term from the user info,
     * and both date texts are always sent as shown. Each option field is added only if its list is
     * loaded and its shown text matches an option name.
     */
    private void saveTeacherInfo(){
        JSONObject jsonObject = ApiRequests.buildCmdRequest("edit_teacher_info");
        // Everything put into jsonParam becomes the request's conditions through addCondition
        // further down.
        JSONObject jsonParam = ApiRequests.buildJsonPairs(
                "teacher_id", teacher.getTeacher_id(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "basic_service_begin", basicServiceBegin.getText().toString(),
                "basic_service_end", basicServiceEnd.getText().toString());
        try {
            // Same pattern for every option field. The shown text goes in as title and the
            // matching option's id as value, and the pair is added under the field's key only on a
            // match. E.g. if backboneCounty shows "X" and yesNoOptions holds an item named "X"
            // with id "x1", is_backbone_county becomes {"title":"X","value":"x1"}. With no list
            // loaded or no match the key is left out.
            if(yesNoOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",backboneCounty.getText().toString());
                // The loop does not stop at a match, so if names repeat, the last matching item's
                // id is the one sent.
                for(int i=0;i<yesNoOptions.size();i++){
                    if(yesNoOptions.get(i).getName().equals(backboneCounty.getText().toString())){
                        isFind=true;
                        ib.put("value",yesNoOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_backbone_county",ib);
            }
            if(yesNoOptions.size()>0) {
                boolean isFind=false;
                JSONObject id=new JSONObject();
                id.put("title",specialTeacher.getText().toString());
                for(int i=0;i<yesNoOptions.size();i++){
                    if(yesNoOptions.get(i).getName().equals(specialTeacher.getText().toString())){
                        isFind=true;
                        id.put("value",yesNoOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_special_teacher",id);
            }
            if(yesNoOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",specialCertificate.getText().toString());
                for(int i=0;i<yesNoOptions.size();i++){
                    if(yesNoOptions.get(i).getName().equals(specialCertificate.getText().toString())){
                        isFind=true;
                        ib.put("value",yesNoOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_special_certificate",ib);
            }
            if(yesNoOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",receivedSpecialTraining.getText().toString());
                for(int i=0;i<yesNoOptions.size();i++){
                    if(yesNoOptions.get(i).getName().equals(receivedSpecialTraining.getText().toString())){
                        isFind=true;
                        ib.put("value",yesNoOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_received_special_training",ib);
            }
            if(yesNoOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",graduationFullTime.getText().toString());
                for(int i=0;i<yesNoOptions.size();i++){
                    if(yesNoOptions.get(i).getName().equals(graduationFullTime.getText().toString())){
                        isFind=true;
                        ib.put("value",yesNoOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_graduation_full_time",ib);
            }

            // The whetherAt choice is sent under the key is_compilation.
            if(yesNoOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",whetherAt.getText().toString());
                for(int i=0;i<yesNoOptions.size();i++){
                    if(yesNoOptions.get(i).getName().equals(whetherAt.getText().toString())){
                        isFind=true;
                        ib.put("value",yesNoOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_compilation",ib);
            }

            // The mental health, basic service, free normal, ability, contract, employ form, staff
            // source and staff type fields each match against their own list rather than the
            // shared yes/no list.
            if(mentalHealthOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",mentalHealthTeacher.getText().toString());
                for(int i=0;i<mentalHealthOptions.size();i++){
                    if(mentalHealthOptions.get(i).getName().equals(mentalHealthTeacher.getText().toString())){
                        isFind=true;
                        ib.put("value",mentalHealthOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_mental_health_teacher",ib);
            }
            if(basicServiceOptions.size()>0) {
                JSONObject ib=new JSONObject();
                boolean isFind=false;
                ib.put("title",basicService.getText().toString());
                for(int i=0;i<basicServiceOptions.size();i++){
                    if(basicServiceOptions.get(i).getName().equals(basicService.getText().toString())){
                        isFind=true;
                        ib.put("value",basicServiceOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_basic_service",ib);
            }
            if(freeNormalOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",freeNormalStudent.getText().toString());
                for(int i=0;i<freeNormalOptions.size();i++){
                    if(freeNormalOptions.get(i).getName().equals(freeNormalStudent.getText().toString())){
                        isFind=true;
                        ib.put("value",freeNormalOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("is_free_normal_student",ib);
            }
            if(abilityOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",abilityTechnology.getText().toString());
                for(int i=0;i<abilityOptions.size();i++){
                    if(abilityOptions.get(i).getName().equals(abilityTechnology.getText().toString())){
                        isFind=true;
                        ib.put("value",abilityOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("ability_technology_status",ib);
            }
            if(signContractOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",signContract.getText().toString());
                for(int i=0;i<signContractOptions.size();i++){
                    if(signContractOptions.get(i).getName().equals(signContract.getText().toString())){
                        isFind=true;
                        ib.put("value",signContractOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("sign_contract_status",ib);
            }
            // The employ form text in employPersons is matched against humanFormOptions and sent
            // as human_form.
            if(humanFormOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",employPersons.getText().toString());
                for(int i=0;i<humanFormOptions.size();i++){
                    if(humanFormOptions.get(i).getName().equals(employPersons.getText().toString())){
                        isFind=true;
                        ib.put("value",humanFormOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("human_form",ib);
            }
            if(staffSourceOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",staffSource.getText().toString());
                for(int i=0;i<staffSourceOptions.size();i++){
                    if(staffSourceOptions.get(i).getName().equals(staffSource.getText().toString())){
                        isFind=true;
                        ib.put("value",staffSourceOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("staff_source",ib);
            }
            // staff_type is matched against the teachingStaffCategory text.
            if(staffTypeOptions.size()>0) {
                boolean isFind=false;
                JSONObject ib=new JSONObject();
                ib.put("title",teachingStaffCategory.getText().toString());
                for(int i=0;i<staffTypeOptions.size();i++){
                    if(staffTypeOptions.get(i).getName().equals(teachingStaffCategory.getText().toString())){
                        isFind=true;
                        ib.put("value",staffTypeOptions.get(i).getId());
                    }
                }
                if(isFind)jsonParam.put("staff_type",ib);
            }
        }catch (Exception e){
            // All field blocks share one try, so an exception stops the later fields from being
            // added, but the request is still sent with whatever was gathered.
            e.printStackTrace();
        }
        // Signed the same way as in loadOptions, over the command plus all collected conditions.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, jsonParam));
        final Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(jsonObject, jsonParam).toString(),
                ApiRequests.currentDateTime(),
                sign
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                // On a network failure the screen stays open with the edits on it, so the user can
                // press save again.
                Toast.makeText(EditPostEducationAct.this, "保存失败,请检查网络!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject json = new JSONObject(body);
                    // On code "0" the server's msg is shown and the screen closes; any other code
                    // shows msg and leaves the edits in place.
                    if(json.getString("code").equals("0")){
                        Toast.makeText(EditPostEducationAct.this,json.getString("msg"),Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(EditPostEducationAct.this,json.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null body or an unparsable reply ends up here, and the screen stays open.
                    Toast.makeText(EditPostEducationAct.this, "保存失败，请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Dispatches on view id: back, save, the two date fields, and one branch per option field that
     * either opens its picker at once or starts a load.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.toolbar_back){
            // Closes without saving, so edits shown on screen are dropped.
            this.finish();
        }else if(id==R.id.edit_teacher_after_save){
            // Save is sent only if at least one shown text differs from the teacher's value. Mode
            // "1" compares all 16 fields.
            if(mode.equals("1")){
                if(teacher.getStaff_source().equals(staffSource.getText().toString()) && teacher.getWhether_at().equals(whetherAt.getText().toString())
                        && teacher.getSign_contract().equals(signContract.getText().toString()) && teacher.getTeaching_staff_category().equals(teachingStaffCategory.getText().toString())
                        && teacher.getEmploy_persons().equals(employPersons.getText().toString()) && teacher.getIs_full().equals(graduationFullTime.getText().toString())
                        && teacher.getIs_education().equals(receivedSpecialTraining.getText().toString()) && teacher.getIs_certificate().equals(specialCertificate.getText().toString())
                        && teacher.getAbility_apply().equals(abilityTechnology.getText().toString()) && teacher.getIs_normal().equals(freeNormalStudent.getText().toString())
                        && teacher.getIs_participate().equals(basicService.getText().toString()) && teacher.getParticipate_start_time().equals(basicServiceBegin.getText().toString())
                        && teacher.getParticipate_end_time().equals(basicServiceEnd.getText().toString()) && teacher.getIs_special_teacher().equals(specialTeacher.getText().toString())
                        && teacher.getIs_backbone_teachers().equals(backboneCounty.getText().toString()) && teacher.getIs_psychological_teachers().equals(mentalHealthTeacher.getText().toString())){
                    Toast.makeText(this, "当前暂未修改信息!",Toast.LENGTH_LONG).show();
                }else{
                    saveTeacherInfo();
                }
            }else{
                // Here whetherAt and signContract cannot be tapped, so only the other 14 fields
                // are compared.
                if(teacher.getStaff_source().equals(staffSource.getText().toString()) && teacher.getTeaching_staff_category().equals(teachingStaffCategory.getText().toString())
                        && teacher.getEmploy_persons().equals(employPersons.getText().toString()) && teacher.getIs_full().equals(graduationFullTime.getText().toString())
                        && teacher.getIs_education().equals(receivedSpecialTraining.getText().toString()) && teacher.getIs_certificate().equals(specialCertificate.getText().toString())
                        && teacher.getAbility_apply().equals(abilityTechnology.getText().toString()) && teacher.getIs_normal().equals(freeNormalStudent.getText().toString())
                        && teacher.getIs_participate().equals(basicService.getText().toString()) && teacher.getParticipate_start_time().equals(basicServiceBegin.getText().toString())
                        && teacher.getParticipate_end_time().equals(basicServiceEnd.getText().toString()) && teacher.getIs_special_teacher().equals(specialTeacher.getText().toString())
                        && teacher.getIs_backbone_teachers().equals(backboneCounty.getText().toString()) && teacher.getIs_psychological_teachers().equals(mentalHealthTeacher.getText().toString())){
                    Toast.makeText(this, "当前暂未修改信息!",Toast.LENGTH_LONG).show();
                }else{
                    saveTeacherInfo();
                }
            }
        }else if(id==R.id.edit_teacher_51){
            // Date pickers need no loaded list; the chosen value is written as text and later sent
            // as basic_service_begin.
            SimpleDatePickerDialog simpleDatePickerDialog = new SimpleDatePickerDialog(EditPostEducationAct.this, 1);
            simpleDatePickerDialog.show();
            simpleDatePickerDialog.setListener((value) -> setBasicServiceBegin(value));
        }else if(id==R.id.edit_teacher_52){
            // Same for the end date, sent as basic_service_end.
            SimpleDatePickerDialog simpleDatePickerDialog = new SimpleDatePickerDialog(EditPostEducationAct.this, 1);
            simpleDatePickerDialog.show();
            simpleDatePickerDialog.setListener((value) -> setBasicServiceEnd(value));
        }else if(id==R.id.edit_teacher_40){
            //教职工来源
            if(staffSourceOptions.size()==0){
                pickerType=1;
                loadOptions("jzgly",staffSourceOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, staffSourceOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setStaffSource(value));
        }else if(id==R.id.edit_teacher_49){
            //免费师范生
            if(freeNormalOptions.size()==0){
                pickerType=2;
                loadOptions("mfsfs",freeNormalOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, freeNormalOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setFreeNormalStudent(value));
        }else if(id==R.id.edit_teacher_50){
            //基础教育服务
            if(basicServiceOptions.size()==0){
                pickerType=3;
                loadOptions("cjjcfw",basicServiceOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, basicServiceOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setBasicService(value));
        }else if(id==R.id.edit_teacher_55){
            //心理健康教师
            if(mentalHealthOptions.size()==0){
                pickerType=4;
                loadOptions("xljcjs",mentalHealthOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, mentalHealthOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setMentalHealthTeacher(value));
        }else if(id==R.id.edit_teacher_41){
            //教师类别
            if(staffTypeOptions.size()==0){
                pickerType=5;
                loadOptions("jzglb",staffTypeOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, staffTypeOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setTeachingStaffCategory(value));
        }else if(id==R.id.edit_teacher_42){
            //是否在岗
            if(yesNoOptions.size()==0){
                pickerType=6;
                loadOptions("sf",yesNoOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setWhetherAt(value));
        }else if(id==R.id.edit_teacher_43){
            //用人形式
            if(humanFormOptions.size()==0){
                pickerType=7;
                loadOptions("yrxs",humanFormOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, humanFormOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setEmployPersons(value));
        }else if(id==R.id.edit_teacher_44){
            //签订合同
            if(signContractOptions.size()==0){
                pickerType=8;
                loadOptions("htqd",signContractOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, signContractOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setSignContract(value));
        }else if(id==R.id.edit_teacher_48){
            //能胜任信息技术教学
            if(abilityOptions.size()==0){
                pickerType=9;
                loadOptions("xxjsyy",abilityOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, abilityOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setAbilityTechnology(value));
        }else if(id==R.id.edit_teacher_45){
            //全日制是非选项
            if(yesNoOptions.size()==0){
                pickerType=10;
                loadOptions("sf",yesNoOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setGraduationFullTime(value));
        }else if(id==R.id.edit_teacher_46){
            //是否接受特教 是非选项
            if(yesNoOptions.size()==0){
                pickerType=11;
                loadOptions("sf",yesNoOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setReceivedSpecialTraining(value));
        }else if(id==R.id.edit_teacher_47){
            //持有特教证 是非选项
            if(yesNoOptions.size()==0){
                pickerType=12;
                loadOptions("sf",yesNoOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setSpecialCertificate(value));
        }else if(id==R.id.edit_teacher_53){
            //是否特岗教师 是非选项
            if(yesNoOptions.size()==0){
                pickerType=13;
                loadOptions("sf",yesNoOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setSpecialTeacher(value));
        }else if(id==R.id.edit_teacher_54){
            //是否骨干教师 是非选项
            if(yesNoOptions.size()==0){
                pickerType=14;
                loadOptions("sf",yesNoOptions);
                return;
            }
            OptionPickerDialog optionPickerDialog = new OptionPickerDialog(EditPostEducationAct.this, yesNoOptions);
            optionPickerDialog.show();
            optionPickerDialog.setListener((value) -> setBackboneCounty(value));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views by id.
        setContentView(R.layout.activity_edit_teacher_41);
        // Both must be read before initViews, which uses teacher for the starting texts and mode
        // for editability.
        teacher= (Teacher) getIntent().getSerializableExtra("teacher");
        // Read as a string and tested against "1" in initViews and onClick.
        mode =getIntent().getStringExtra("ld");
        getIntent().getStringExtra("js");
        initViews();
    }
}
