/*
 * Gathers a group of students and a set of fields, takes one value per chosen field, and posts
 * those same values for every student in one signed request. The field catalogue is fetched on
 * first use and cached in fields. It is offered through a selection dialog that works on a deep
 * copy, and the confirmed choices are merged into selectedFields, the list the field adapter shows
 * and setFieldValue writes into. Students come back from a separate selection activity through
 * onActivityResult. The network callbacks never call UI methods themselves; they post numbered
 * messages to handler, which closes the loading dialog and reports the outcome.
 */
package xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;
import app.dialog.FieldSelectDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Field;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.BatchFillAdapter;
import app.adapter.ClickableStudentAdapter;

public class BatchFillInAct extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent's "classes" extra and only passed on to the student selector.
     */
    Classes schoolClass;
    /**
     * Shared with studentAdapter; onActivityResult replaces its contents wholesale and
     * removeStudent removes single entries.
     */
    List<Student> students = new ArrayList<>();
    ClickableStudentAdapter studentAdapter;
    BatchFillAdapter fieldAdapter;
    /**
     * Full catalogue from the server, empty until the first successful fetch; after a confirmed
     * dialog it holds the dialog's copies with their select flags.
     */
    private List<Field> fields = new ArrayList<>();
    /**
     * Fields currently being filled, in the order they were first chosen; these Field objects
     * carry the typed values that saveFillIn sends.
     */
    private List<Field> selectedFields = new ArrayList<>();
    FieldSelectDialog selectDialog;
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // The dialog gets a deep copy, so toggling items in it leaves the cached
                    // fields untouched unless the user confirms.
                    selectDialog = new FieldSelectDialog(BatchFillInAct.this, deepCopy(fields));
                    selectDialog.show();
                    // The lambda parameter shadows the field of the same name; it is the dialog's
                    // confirmed list.
                    selectDialog.setOnFieldsConfirmedListener(selectedFields -> {
                        applySelectedFields(selectedFields);
                        selectDialog.dismiss();
                    });
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String str = (String) msg.obj;
                    Toast.makeText(BatchFillInAct.this, str, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    String str2 = (String) msg.obj;
                    Toast.makeText(BatchFillInAct.this, str2, Toast.LENGTH_LONG).show();
                    finish();
                    break;
            }
        }
    };

    private void initViews(){
        TextView tvAddStudent = findViewById(R.id.tv_add_student);
        tvAddStudent.setOnClickListener(this);

        RecyclerView rvStudents = findViewById(R.id.rv_students);
        // Four student tiles per row; tapping a tile removes that student.
        rvStudents.setLayoutManager(new GridLayoutManager(this, 4));
        studentAdapter = new ClickableStudentAdapter(students);
        studentAdapter.setClickListener((view, position) -> removeStudent(view, position));
        rvStudents.setAdapter(studentAdapter);

        TextView tvAddField = findViewById(R.id.tv_add_field);
        tvAddField.setOnClickListener(this);

        RecyclerView rvFields = findViewById(R.id.rv_fields);
        rvFields.setLayoutManager(new LinearLayoutManager(this));
        fieldAdapter = new BatchFillAdapter(this);
        rvFields.setAdapter(fieldAdapter);

        TextView tvFill = findViewById(R.id.tv_fill);
        tvFill.setOnClickListener(this);
    }

    /**
     * Round-trips the list through Java serialization, so every element and everything it
     * references must be Serializable. On any failure the stack trace is printed and a new empty
     * list is returned, in which case the dialog would open with no fields.
     */
    public static <E> List<E> deepCopy(List<E> src) {
        try {
            //将该对象序列化成流,因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            //将流反序列化成对象
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return (List<E>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Only reached from the add-field click when fields is empty; the loading dialog is created
     * once and reused.
     */
    private void fetchFieldList(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject jsonCmd = ApiRequests.buildCmdRequest("getPrimarySchoolQualityBodyField");
        JSONObject jsonCon = new JSONObject();
        jsonCmd = ApiRequests.addCondition(jsonCmd, jsonCon);

        // The signature is computed from the finished command, after the empty condition has been
        // added, and is sent alongside it with the current time.
        String key = ApiRequests.buildSignedBody(jsonCmd);
        String time = ApiRequests.currentDateTime();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(jsonCmd.toString(), time, key);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jresult = new JSONObject(json);
                    Message message;
                    if (JsonUtil.optString(jresult, "code").equals("0")) {
                        // A fresh catalogue starts with every field unselected and empty, so any
                        // previous selection is dropped.
                        selectedFields.clear();
                        JSONArray jsonArray = JsonUtil.optJSONArray(jresult, "field");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            Field field = new Field();
                            field.setField_name(JsonUtil.optString(object, "field_name"));
                            field.setField_text(JsonUtil.optString(object, "field_text"));
                            field.setField_type(JsonUtil.optString(object, "field_type"));
                            // An empty value means saveFillIn will leave this field out of every
                            // student's record.
                            field.setValue("");
                            field.setSelect(false);

                            JSONArray valueArray = JsonUtil.optJSONArray(object, "field_type_value");
                            List<Field.FieldTypeValue> fieldTypeValues = new ArrayList<>();
                            for(int j = 0; j < valueArray.length(); j++){
                                JSONObject jValue = valueArray.getJSONObject(j);
                                Field.FieldTypeValue fieldTypeValue = new Field.FieldTypeValue();
                                fieldTypeValue.setText(JsonUtil.optString(jValue, "text"));
                                fieldTypeValue.setValue(JsonUtil.optString(jValue, "value"));
                                fieldTypeValues.add(fieldTypeValue);
                            }
                            field.setField_type_value(fieldTypeValues);
                            // Appended rather than replacing, which relies on fields being empty
                            // when a fetch starts.
                            fields.add(field);
                        }

                        // The dialog is opened from handler case 0 rather than here.
                        message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);

                    } else {
                        message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jresult, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * position is the tapped adapter position; the whole grid is then refreshed.
     */
    private void removeStudent(View view, int position){
        students.remove(position);
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Merges the dialog's result into selectedFields while keeping objects already being filled.
     * Example: selectedFields holds A and B, and the dialog returns A unselected, B selected and C
     * selected. The first pass removes A, leaving B. The second pass adds C, giving B, C, and B
     * keeps the value already typed.
     */
    private void applySelectedFields(List<Field> selectedFields) {
        fields.clear();
        fields.addAll(selectedFields);
        boolean found;

        //剔除原列表中在新列表里未被选中的项目
        for(int i = 0; i < this.selectedFields.size(); i++) {

            for( int j = 0;j< fields.size() ; j++) {
                // Fields are matched by field_name; after a removal, i-- makes the loop re-examine
                // the entry that shifted into slot i.
                if (this.selectedFields.get(i).getField_name().equals(fields.get(j).getField_name()) && !fields.get(j).isSelect()) {
                    this.selectedFields.remove(i);
                    i--;
                    break;
                }
            }
        }

        //将新列表中存在且被选中的而原列表中没有的项目添加到原列表中
        for(int i = 0; i < this.fields.size(); i++) {
            // found stays true only when no existing entry has the same field_name, so names
            // already present are never added twice.
            if(fields.get(i).isSelect()){
                found = true;
                for(int j = 0; j < this.selectedFields.size(); j++) {
                    if(fields.get(i).getField_name().equals(this.selectedFields.get(j).getField_name())) {
                        found = false;
                        break;
                    }
                }
                if(found) {
                    this.selectedFields.add(fields.get(i));
                }
            }
        }
        // Newly added entries are the dialog's copies, so their values are whatever those copies
        // held.
        fieldAdapter.setFields(this.selectedFields);
    }

    /**
     * Sends one record per student, and every record repeats the same non-empty field values.
     */
    private void saveFillIn(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject jsonCmd = ApiRequests.buildCmdRequest("savePrimarySchoolQualityBody");
        // The condition carries the logged-in user's current school year, term and user id.
        JSONObject jsonCon = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId()
        );
        try{
            JSONArray jsonArray = new JSONArray();
            // Example: students s1 and s2, with field X set to "3" and Y left empty, give
            // [{student_id:s1, X:"3"}, {student_id:s2, X:"3"}].
            for(int i = 0; i< students.size(); i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("student_id", students.get(i).getStudent_id());
                for(int j = 0; j < selectedFields.size(); j++){
                    if(!selectedFields.get(j).getValue().isEmpty()){
                        jsonObject.put(selectedFields.get(j).getField_name(), selectedFields.get(j).getValue());
                    }
                }
                jsonArray.put(jsonObject);
            }
            jsonCon.put("data", jsonArray);
        }catch (JSONException e){
            e.printStackTrace();
        }

        jsonCmd = ApiRequests.addCondition(jsonCmd, jsonCon);

        String key = ApiRequests.buildSignedBody(jsonCmd);
        String time = ApiRequests.currentDateTime();
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(jsonCmd.toString(), time, key);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String json = response.body();
                    JSONObject jresult = new JSONObject(json);
                    Message message;
                    // Success closes the screen through case 2; any other code shows the server's
                    // msg and keeps the entered data.
                    if (JsonUtil.optString(jresult, "code").equals("0")) {

                        message = new Message();
                        message.what = 2;
                        message.obj = JsonUtil.optString(jresult, "msg");
                        handler.sendMessage(message);

                    } else {
                        message = new Message();
                        message.what = 1;
                        message.obj = JsonUtil.optString(jresult, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode; result 1 with data replaces the whole
        // student list.
        switch (resultCode){
            case 1:
                if(data != null){
                    students.clear();
                    // The cast assumes the selector returns a List<Student> under "selectStudent".
                    students.addAll((List<Student>)data.getSerializableExtra("selectStudent"));
                    studentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_fill:
                saveFillIn();
                break;
            case R.id.tv_add_student:
                // The current class and student list are passed along with a fixed tag, and the
                // answer arrives in onActivityResult.
                Intent intent = new Intent(this, XiaoXueSelectAtudentAct.class);
                intent.putExtra("classes", schoolClass);
                intent.putExtra("studentList", (Serializable)students);
                intent.putExtra("tag", "身体素质");
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_add_field:
                // The first tap fetches the catalogue and the dialog opens when it arrives; later
                // taps reuse the cache.
                if(fields.size() == 0) {
                    fetchFieldList();
                }else{
                    selectDialog = new FieldSelectDialog(BatchFillInAct.this, deepCopy(fields));
                    selectDialog.show();
                    selectDialog.setOnFieldsConfirmedListener(selectedFields -> {
                        applySelectedFields(selectedFields);
                        selectDialog.dismiss();
                    });
                }
                break;
        }
    }

    /**
     * position indexes selectedFields; any exception, such as an index out of range, is printed
     * and the value is dropped.
     */
    public void setFieldValue(int position, String value){
        try{
            selectedFields.get(position).setValue(value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_fill_in);
        // getSerializableExtra gives null when the extra is absent, and that null is then
        // forwarded to the selector.
        schoolClass = (Classes) getIntent().getSerializableExtra("classes");
        setTitleText("批量填写");
        // Must follow setContentView because initViews looks up views in this layout.
        initViews();
    }
}
