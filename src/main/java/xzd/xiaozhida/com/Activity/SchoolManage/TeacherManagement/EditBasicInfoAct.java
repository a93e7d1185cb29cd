/*
 * Shows a teacher's basic details and lets them be edited and sent to the server. The Teacher and
 * an "ld" flag arrive in the launching intent; bindViews fills the fields and uses that flag to
 * decide whether the name can be typed and whether political status is pickable. Tapping sex,
 * political status or health sets tag, clears that field's option list and fetches options. Each
 * fetch ends by messaging the handler, which uses tag to open the matching picker or show a
 * no-data toast. Save compares the fields with the original Teacher and, if something changed,
 * posts the edit, attaching coded values only for option lists already loaded.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.OptionPickerDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

public class EditBasicInfoAct extends BaseActivity implements View.OnClickListener{

    TextView mHeaderTv;
    EditText mTeacherNameTv,mMasterNameTv;
    TextView mIndustryNoTv,mAgeTv;
    TextView mPoliticalTv, mHealthTv,mTeacherSexTv;
    ImageView mSexIv,mChangeIv,mHealthIv;
    Teacher teacher;
    TextView saveTv;
    /**
     * Read from the intent and compared with equals, so it must be set before bindViews runs. "1"
     * enables name editing, the political picker and a save check across all five fields.
     */
    String ld;

    /**
     * Needs teacher and ld already set. Header, sex, change and health icons are forced visible,
     * and the change icon is hidden again when ld is not "1". Sex and health are always clickable;
     * political status is clickable only when ld is "1".
     */
    private void bindViews() {
        titleView.setText("教师信息");
        mHeaderTv = (TextView) findViewById(R.id.header_tv);
        mHeaderTv.setVisibility(View.VISIBLE);
        mSexIv = (ImageView) findViewById(R.id.sex_iv);
        mSexIv.setVisibility(View.VISIBLE);
        mChangeIv = (ImageView) findViewById(R.id.change_iv);
        mChangeIv.setVisibility(View.VISIBLE);
        mHealthIv = (ImageView) findViewById(R.id.health_iv);
        mHealthIv.setVisibility(View.VISIBLE);
        ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
        mIndustryNoTv = (TextView) findViewById(R.id.industryNo_tv);
        mTeacherNameTv = (EditText) findViewById(R.id.teachName_tv);
        mMasterNameTv = (EditText) findViewById(R.id.masterName_tv);
        mAgeTv = (TextView) findViewById(R.id.age_tv);
        mTeacherSexTv = (TextView) findViewById(R.id.teachSex_tv);
        mTeacherSexTv.setOnClickListener(this);
        mPoliticalTv = (TextView) findViewById(R.id.politicalStatus_tv);
        mHealthTv = (TextView) findViewById(R.id.healthNo_tv);
        mHealthTv.setOnClickListener(this);
        mIndustryNoTv.setText(teacher.getIndustry_no());
        mTeacherNameTv.setText(teacher.getTeacher_name());
        mMasterNameTv.setText(teacher.getTeacher_old_name());
        mTeacherSexTv.setText(teacher.getSex());
        mAgeTv.setText(teacher.getAge());
        mPoliticalTv.setText(teacher.getPolitical_landscape());//政治面貌
        mHealthTv.setText(teacher.getHealth());

        if (!ld.equals("1")) {
            mTeacherNameTv.setFocusable(false);
            mChangeIv.setVisibility(View.GONE);
        } else {
            mPoliticalTv.setOnClickListener(this);
        }

        saveTv = (TextView) findViewById(R.id.save_tv);
        saveTv.setOnClickListener(this);

    }

    /**
     * Filled by loadOptions, read by the handler to build pickers and by saveTeacherInfo to map
     * displayed text back to ids. Each list is cleared before it is reloaded, so repeated taps do
     * not duplicate entries.
     */
    List<Options> sexOptions = new ArrayList<>();
    List<Options> politicalOptions = new ArrayList<>();
    List<Options> healthOptions = new ArrayList<>();

    /**
     * Message 1 means a fetch finished, whether it succeeded or not, and tag picks which list and
     * view are used. An empty list, for example after a network failure, gives the no-data toast
     * instead of a picker. Choosing an option only changes the displayed text; the id is looked up
     * again at save time.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(tag == 0){
                    if (sexOptions.size() > 0) {
                        OptionPickerDialog pickerDialog = new OptionPickerDialog(EditBasicInfoAct.this, sexOptions);
                        pickerDialog.show();
                        pickerDialog.setListener(new OptionPickerDialog.OnOptionSelectListener() {
                            @Override
                            public void onOptionSelected(String option) {
                                mTeacherSexTv.setText(option);
                            }
                        });
                    }else {
                        Toast.makeText(EditBasicInfoAct.this,"暂无选择数据!",Toast.LENGTH_LONG).show();
                    }
                }else if(tag == 1){
                    if (politicalOptions.size() > 0) {
                        OptionPickerDialog pickerDialog = new OptionPickerDialog(EditBasicInfoAct.this, politicalOptions);
                        pickerDialog.show();
                        pickerDialog.setListener(new OptionPickerDialog.OnOptionSelectListener() {
                            @Override
                            public void onOptionSelected(String option) {
                                mPoliticalTv.setText(option);
                            }
                        });
                    }else {
                        Toast.makeText(EditBasicInfoAct.this,"暂无选择数据!",Toast.LENGTH_LONG).show();
                    }
                }else if(tag == 2){
                    if (healthOptions.size() > 0) {
                        OptionPickerDialog pickerDialog = new OptionPickerDialog(EditBasicInfoAct.this, healthOptions);
                        pickerDialog.show();
                        pickerDialog.setListener(new OptionPickerDialog.OnOptionSelectListener() {
                            @Override
                            public void onOptionSelected(String option) {
                                mHealthTv.setText(option);
                            }
                        });
                    }else {
                        Toast.makeText(EditBasicInfoAct.this,"暂无选择数据!",Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
    /**
     * Which field's options were last requested: 0 sex, 1 political status, 2 health, -1 none yet.
     * It is set just before loadOptions so the handler knows which picker to open.
     */
    int tag = -1;
    /**
     * Posts the get_teacher_info_select command with the given tag string as its condition, signed
     * and sent with the current date-time. On code "0", each results entry becomes an Options with
     * title as name and value as id, appended to dataList. Other codes toast the server msg. Both
     * callbacks end by sending message 1, so the handler runs once per call.
     */
    private void loadOptions(String tag, final List<Options> dataList){
        // 创建 params JSONObject（内层条件）
        JSONObject params = ApiRequests.buildJsonPairs("tag", tag);

        JSONObject baseCmd = ApiRequests.buildCmdRequest("get_teacher_info_select");

        String nn = ApiRequests .buildSignedBody(ApiRequests.addCondition(baseCmd, params));
        String currentDateAndTime = ApiRequests.currentDateTime();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests .addCondition((baseCmd), params).toString(),currentDateAndTime, nn);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String json = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("code").equals("0")) {
                        JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Options options = new Options();
                            options.setName(JsonUtil.optString(object, "title"));
                            options.setId(JsonUtil.optString(object, "value"));
                            dataList.add(options);
                        }
                    } else {
                        Toast.makeText(EditBasicInfoAct.this, jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even after a parse error, so the handler still reports no data when the
                // list stayed empty.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds the edit_teacher_info condition from the teacher id, the logged-in user's current
     * school year and term, and both name fields as typed. Sex, political status and health are
     * added as {title, value} objects only when that list was loaded in this session and the shown
     * text equals one of its names; otherwise the key is left out. For example, if the health
     * picker was never opened, healthOptions is empty and no health key is sent.
     */
    private void saveTeacherInfo(){
        JSONObject jsonObject = ApiRequests.buildJsonPairs(
                "teacher_id", teacher.getTeacher_id(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "teacher_name", mTeacherNameTv.getText().toString(),
                "used_name", mMasterNameTv.getText().toString());

        if (politicalOptions.size() > 0) {
            JSONObject object = new JSONObject();
            boolean isFlag = false;
            try {
                object.put("title", mPoliticalTv.getText().toString());
                // The loop does not stop at a match, so if two options share a name the last one's
                // id is used.
                for (int i = 0; i < politicalOptions.size(); i++) {
                    if (politicalOptions.get(i).getName().equals(mPoliticalTv.getText().toString())) {
                        object.put("value", politicalOptions.get(i).getId());
                        isFlag = true;
                    }
                }
                if (isFlag) {
                    jsonObject.put("political_status", object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sexOptions.size() > 0) {
            JSONObject object = new JSONObject();
            boolean isFlag = false;
            try {
                object.put("title", mTeacherSexTv.getText().toString());
                for (int i = 0; i < sexOptions.size(); i++) {
                    if (sexOptions.get(i).getName().equals(mTeacherSexTv.getText().toString())) {
                        object.put("value", sexOptions.get(i).getId());
                        isFlag = true;
                    }
                }
                if (isFlag) {
                    jsonObject.put("sex", object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (healthOptions.size() > 0) {
            JSONObject object = new JSONObject();
            boolean isFlag = false;
            try {
                object.put("title", mHealthTv.getText().toString());
                for (int i = 0; i < healthOptions.size(); i++) {
                    if (healthOptions.get(i).getName().equals(mHealthTv.getText().toString())) {
                        object.put("value", healthOptions.get(i).getId());
                        isFlag = true;
                    }
                }
                if (isFlag) {
                    jsonObject.put("health", object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject baseCmd = ApiRequests.buildCmdRequest("edit_teacher_info");

        // Same steps as loadOptions: the signature is built from the command plus condition and
        // sent with a timestamp alongside that payload.
        String nn = ApiRequests .buildSignedBody(ApiRequests.addCondition(baseCmd, jsonObject));
        String currentDateAndTime = ApiRequests.currentDateTime();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests .addCondition((baseCmd), jsonObject).toString(),currentDateAndTime, nn);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(EditBasicInfoAct.this, "保存失败,请检查网络!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String json = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // Only code "0" closes the screen; other codes and parse failures leave it
                    // open so the user can try again.
                    if (jsonObject.getString("code").equals("0")) {
                        Toast.makeText(EditBasicInfoAct.this, jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(EditBasicInfoAct.this, jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditBasicInfoAct.this, "保存失败，请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.finish();
                break;
            case R.id.save_tv:
                // Three cases allow a save. With ld "1", for the teacher's own record or
                // another's, all five displayed fields are compared with the original Teacher.
                // Without it, only the logged-in teacher's own record can be saved, and only used
                // name, sex and health are compared, matching the fields still editable there. A
                // tap matching none of these cases does nothing. Any difference calls
                // saveTeacherInfo; no difference gives a toast.
                if (ld.equals("1") && application.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())) {
                    //判断当前保存的内容是否与原先的一致
                    if(!(teacher.getPolitical_landscape().equals(mPoliticalTv.getText().toString()) && teacher.getTeacher_name().equals(mTeacherNameTv.getText().toString()) && teacher.getTeacher_old_name().equals(mMasterNameTv.getText().toString()) && teacher.getSex().equals(mTeacherSexTv.getText().toString()) && teacher.getHealth().equals(mHealthTv.getText().toString()))){
                        saveTeacherInfo();
                    }else{
                        Toast.makeText(EditBasicInfoAct.this,"当前暂未修改信息!",Toast.LENGTH_LONG).show();
                    }
                } else if(ld.equals("1")){
                    //判断当前保存的内容是否与原先的一致
                    if(!(teacher.getPolitical_landscape().equals(mPoliticalTv.getText().toString()) && teacher.getTeacher_name().equals(mTeacherNameTv.getText().toString()) && teacher.getTeacher_old_name().equals(mMasterNameTv.getText().toString()) && teacher.getSex().equals(mTeacherSexTv.getText().toString()) && teacher.getHealth().equals(mHealthTv.getText().toString()))){
                        saveTeacherInfo();
                    }else{
                        Toast.makeText(EditBasicInfoAct.this,"当前暂未修改信息!",Toast.LENGTH_LONG).show();
                    }
                }else if (application.getUserInfo().getTeacher_id().equals(teacher.getTeacher_id())) {
                    if(!(teacher.getTeacher_old_name().equals(mMasterNameTv.getText().toString()) && teacher.getSex().equals(mTeacherSexTv.getText().toString()) && teacher.getHealth().equals(mHealthTv.getText().toString()))){
                        saveTeacherInfo();
                    }else{
                        Toast.makeText(EditBasicInfoAct.this,"当前暂未修改信息!",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Each picker tap clears its list, records tag and starts a fresh fetch; the picker
            // opens only when the reply arrives.
            case R.id.teachSex_tv:
                sexOptions.clear();
                tag = 0;
                loadOptions("xb", sexOptions);
                break;
            case R.id.politicalStatus_tv:
                politicalOptions.clear();
                tag = 1;
                loadOptions("zzmm", politicalOptions);
                break;
            case R.id.healthNo_tv:
                healthOptions.clear();
                tag = 2;
                loadOptions("jkzk", healthOptions);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_teacher_basic_info);
        // teacher and ld must be read before bindViews, which dereferences both.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        ld = getIntent().getStringExtra("ld");
        getIntent().getStringExtra("js");
        bindViews();
    }
}
