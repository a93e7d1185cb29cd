/*
 * Shows a class's physical fitness sheet as a grid of students against server-defined fields, lets
 * the user edit values, and saves them. On first resume it fetches the field definitions, and its
 * success message chains into fetching each student's values. The results land in fieldList and
 * qualityList, which the two Handlers then push to the header and row adapters. Saving serializes
 * qualityList back into one signed request, optionally opening BatchFillInAct afterwards.
 * Horizontal scrolling is kept in step between the header strip and every row's own scroll view.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FieldAdapter;
import app.adapter.FieldListAdapter;
import app.adapter.PhysicalFitnessEditorAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomHorizontalScrollView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Field;
import xzd.xiaozhida.com.bean.PhysicalQuality;

/**
 * Acts as its own click listener, header scroll listener and row scroll listener, so all three
 * synchronisation paths and both buttons route back into this activity's methods.
 */
public class PhysicalFitnessEditorAct extends BaseActivity implements View.OnClickListener, FieldListAdapter.OnScrollChangedListener, PhysicalFitnessEditorAdapter.ScrollListener {

    /**
     * One dialog is shared by every request, created lazily and reused, and dismissed only from
     * the Handlers once a request chain finishes or fails.
     */
    LoadingDialog loadingDialog;

    /**
     * Column template rebuilt on each field fetch; its entries carry empty values and are only
     * ever deep-copied into students, never edited directly.
     */
    List<Field> fieldList = new ArrayList<>();
    /**
     * One entry per student, each with its own field list; both the row adapter and the save
     * payload read from this same list.
     */
    List<PhysicalQuality> qualityList = new ArrayList<>();

    /**
     * Taken from the "classes" extra in onCreate; loadQualities needs its class id and
     * BatchFillInAct receives it, so it must be present.
     */
    Classes currentClass;
    /**
     * Starts true so the first onResume triggers a load; cleared after each load so ordinary
     * resumes do not discard local edits.
     */
    private boolean reloadOnResume = true;


    FieldAdapter headerAdapter; // 字段名列表adapter
    PhysicalFitnessEditorAdapter rowAdapter; //同步横向滚动的adapter
    private CustomHorizontalScrollView headerScrollView; //字段名列表滚动


    /**
     * Must run after setContentView, since every view here is looked up by id; the scroll
     * listeners wired at the end depend on rowAdapter already existing.
     */
    private void initViews(){
        TextView tv_edit = (TextView) findViewById(R.id.menu);
        tv_edit.setOnClickListener(this);

        // 顶部字段名
        RecyclerView recyclerViewHeader = findViewById(R.id.recyc_header);
        // Field names are laid out in one horizontal row, which sits inside headerScrollView so it
        // scrolls as a single strip.
        recyclerViewHeader.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        headerAdapter = new FieldAdapter(this);
        recyclerViewHeader.setAdapter(headerAdapter);

        // 顶部字段滚动监听
        headerScrollView = findViewById(R.id.hsv_header);

        // 每个学生横向同步滚动的内容及数值填写
        RecyclerView recyclerViewRow = findViewById(R.id.recyc_row);
        recyclerViewRow.setLayoutManager(new LinearLayoutManager(this));
        // The list of students scrolls vertically; each row holds its own horizontal scroll view,
        // which is why offsets have to be copied into every holder.
        recyclerViewRow.setHasFixedSize(true);

        rowAdapter = new PhysicalFitnessEditorAdapter(this);
        recyclerViewRow.setAdapter(rowAdapter);
        // Lets the row adapter report a row's horizontal offset back through
        // onScrollPositionChanged, which moves the header to match.
        rowAdapter.setListener(this); // rowAdapter 监听 recyclerViewRow 的滚动值，以便同步到 headerScrollView
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);


        // row 垂直滚动时更新横向滚动值
        recyclerViewRow.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // When the list scrolls vertically, rows that were just bound may still sit at
                // offset 0, so every current holder is pushed to the adapter's stored offset to
                // keep columns lined up with the header.
                super.onScrolled(recyclerView, dx, dy);
                List<PhysicalFitnessEditorAdapter.PhysicalQualityHolder> holders = rowAdapter.getHolders();
                if (holders != null) {
                    int count = holders.size();
                    for (int i = 0; i < count; i++) {
                        // Only the x offset is applied; y stays 0 because each row scrolls
                        // horizontally only.
                        holders.get(i).scrollView.scrollTo(rowAdapter.getScrollOffset(), 0);
                    }
                }
            }
        });

        // headerScrollView横向滚动时更新row的横向滚动值
        headerScrollView.setOnCustomScrollChangeListener((scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> onHeaderScroll(scrollView, scrollX, scrollY, oldScrollX, oldScrollY));
        }

    /**
     * 用于深拷贝list集合
     */
    public static <E> List<E> deepCopy(List<E> src) {
        // Copies the list by writing it through Java serialization and reading it back, so every
        // element and everything it references comes out as a new object; the elements therefore
        // have to be Serializable.
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            // The cast is unchecked; it holds because the bytes were written from src just above.
            List<E> dest = (List<E>) in.readObject();
            return dest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when serialization or deserialization throws; the caller then gets an empty
        // list, so that student would end up with no fields.
        return new ArrayList<>();
    }

    // 加载身体素质数据
    private void loadQualities() {
        // Creates the dialog only if no earlier call did; when chained from loadFieldDefinitions
        // the dialog is already showing, so it is not shown twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Request asks for the current school year and term's values for currentClass, using the
        // year and term held in the application's user info.
        JSONObject basicP = ApiRequests.buildCmdRequest("getPrimarySchoolQualityBody");
        JSONObject dataP = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", currentClass.getClass_id()
        );

        // The signature is computed from the same merged command-plus-data object that is sent as
        // the body, along with the current date and time.
        String signStr = ApiRequests.buildSignedBody(ApiRequests.addCondition(basicP, dataP));
        Call<String> call_post = ScalarApiClient.getInstance()
                .getApi().postSigned(ApiRequests.addCondition(basicP, dataP).toString(), ApiRequests.currentDateTime(), signStr);
        call_post.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                loadHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    JSONObject json_obj = new JSONObject(responseStr);
                    // Only a "code" of "0" counts as success; any other code sends message 1 with
                    // the server's "msg", which is shown as a toast.
                    if (JsonUtil.optString(json_obj, "code").equals("0")) {
                        qualityList.clear(); // 每次加载清空已添加列表，以免重复添加
                        JSONArray jsonArray = JsonUtil.optJSONArray(json_obj, "results");
                        for (int i=0; i<jsonArray.length(); i++){
                            JSONObject obj = jsonArray.getJSONObject(i);
                            PhysicalQuality quality = new PhysicalQuality();
                            quality.setStudent_id(JsonUtil.optString(obj, "student_id"));
                            quality.setStudent_name(JsonUtil.optString(obj, "student_name"));

                            // 设置字段列表及对应的值
                            List<Field> fields = new ArrayList<>(deepCopy(fieldList));
                            // Each student gets a fresh deep copy of fieldList, so setting one
                            // student's value cannot alter another's; with a shared Field object
                            // every row would show the last student's value.
                            for (int j=0; j<fields.size(); j++){
                                // Each value is looked up in the student record under that field's
                                // name; e.g. a field named "run50" and a record
                                // {"student_id":"7","run50":"9.8"} give that field the value
                                // "9.8".
                                fields.get(j).setValue(JsonUtil.optString(obj, fields.get(j).getField_name()));
                            }
                            // Field order follows fieldList, so column j of every row lines up
                            // with header column j.
                            quality.setFieldList(fields);

                            qualityList.add(quality);
                        }

                        // Message 2 tells loadHandler to bind qualityList to the rows and close
                        // the dialog.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = JsonUtil.optString(json_obj, "msg");
                        loadHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json_obj, "msg");
                        loadHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // A null body, unparsable JSON or missing arrays all land here, reported as
                    // message 1 with the exception's message.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    // 获取身体素质字段项
    private void loadFieldDefinitions() {
        // First step of the load chain; onResume calls it, and on success its Handler message
        // starts loadQualities.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject basicP = ApiRequests.buildCmdRequest("getPrimarySchoolQualityBodyField");
        // This command takes no parameters, so an empty data object is merged in.
        JSONObject dataP = new JSONObject();

        String signStr = ApiRequests.buildSignedBody(ApiRequests.addCondition(basicP, dataP));
        Call<String> call_post = ScalarApiClient.getInstance()
                .getApi().postSigned(ApiRequests.addCondition(basicP, dataP).toString(), ApiRequests.currentDateTime(), signStr);
        call_post.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                loadHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    JSONObject json_obj = new JSONObject(responseStr);
                    // Clearing happens only on success, so a failed reload leaves the previous
                    // columns in place.
                    if (JsonUtil.optString(json_obj, "code").equals("0")) {
                        fieldList.clear(); // 每次加载清空已添加字段列表，以免重复添加
                        JSONArray f = JsonUtil.optJSONArray(json_obj, "field");
                        for (int j=0; j<f.length(); j++){
                            JSONObject obj = f.getJSONObject(j);
                            Field field = new Field();
                            field.setField_name(JsonUtil.optString(obj, "field_name"));
                            field.setField_text(JsonUtil.optString(obj, "field_text"));
                            field.setField_type(JsonUtil.optString(obj, "field_type"));
                            // Values start empty; real values are filled only in each student's
                            // copy inside loadQualities.
                            field.setValue("");
                            // Options for the field, each a text and value pair, are kept in
                            // server order.
                            JSONArray f_value = JsonUtil.optJSONArray(obj, "field_type_value");
                            List<Field.FieldTypeValue> fieldTypeValueList = new ArrayList<>();
                            for (int k=0; k<f_value.length(); k++){
                                JSONObject obj1 = f_value.getJSONObject(k);
                                Field.FieldTypeValue fieldTypeValue = new Field.FieldTypeValue();
                                fieldTypeValue.setText(JsonUtil.optString(obj1, "text"));
                                fieldTypeValue.setValue(JsonUtil.optString(obj1, "value"));
                                fieldTypeValueList.add(fieldTypeValue);
                            }
                            field.setField_type_value(fieldTypeValueList);
                            fieldList.add(field);
                        }

                        // Message 0 keeps the dialog open, because loadHandler goes straight on to
                        // loadQualities.
                        Message msg = new Message();
                        msg.what = 0;
                        loadHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json_obj, "msg");
                        loadHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    loadHandler.sendMessage(msg);
                }
            }
        });
    }

    // 固定行上方的字段名称列表滚动时调用，同步更改各student的横向滚动值
    private void onHeaderScroll(CustomHorizontalScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Copies the header's new x offset into every currently held row; the header's y is
        // ignored since rows only scroll sideways.
        List<PhysicalFitnessEditorAdapter.PhysicalQualityHolder> holders = rowAdapter.getHolders();
        if (holders != null) {
            int count = holders.size();
            for (int i = 0; i < count; i++) {
                holders.get(i).scrollView.scrollTo(scrollX, 0);
            }
        }
    }

    // 保存数据
    private void saveQualities() {
        // Shows the shared dialog; saveHandler dismisses it whatever the outcome.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Builds the save request from the current year and term plus the user id; the class id is
        // not sent, so each row is identified by its student_id.
        JSONObject basicP = ApiRequests.buildCmdRequest("savePrimarySchoolQualityBody");
        JSONObject dataP = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId()
        );
        try {
            // One object per student, holding student_id plus one key per field name; e.g. fields
            // height=120 and weight=25 for student s1 give
            // {"student_id":"s1","height":"120","weight":"25"}.
            JSONArray arr = new JSONArray();
            for (int i=0; i < qualityList.size(); i++){
                JSONObject student = new JSONObject();
                student.put("student_id", qualityList.get(i).getStudent_id());
                for (int j = 0; j < qualityList.get(i).getFieldList().size(); j++){
                    student.put(qualityList.get(i).getFieldList().get(j).getField_name(), qualityList.get(i).getFieldList().get(j).getValue());
                }
                arr.put(student);
            }
            // If any put above throws, the stack trace is printed and the request is still sent,
            // possibly without "data".
            dataP.put("data", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Signed the same way as the load requests, over the merged object that becomes the body.
        String signStr = ApiRequests.buildSignedBody(ApiRequests.addCondition(basicP, dataP));
        Call<String> call_post = ScalarApiClient.getInstance()
                .getApi().postSigned(ApiRequests.addCondition(basicP, dataP).toString(), ApiRequests.currentDateTime(), signStr);
        call_post.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                saveHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    JSONObject json_obj = new JSONObject(responseStr);
                    // On success message 0 rebinds the rows to qualityList and toasts the server's
                    // "msg"; other outcomes only toast.
                    if (JsonUtil.optString(json_obj, "code").equals("0")) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = JsonUtil.optString(json_obj, "msg");
                        saveHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json_obj, "msg");
                        saveHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    saveHandler.sendMessage(msg);
                }
            }
        });
    }

    // 保存并进入批量填写
    private void saveAndBatchFill() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        // Sends the same payload as saveQualities; only the result codes differ, 2 and 3, so
        // saveHandler knows to open the batch screen.
        JSONObject basicP = ApiRequests.buildCmdRequest("savePrimarySchoolQualityBody");
        JSONObject dataP = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "user_id", application.getUserInfo().getUserId()
        );
        try {
            JSONArray arr = new JSONArray();
            for (int i=0; i < qualityList.size(); i++){
                JSONObject student = new JSONObject();
                student.put("student_id", qualityList.get(i).getStudent_id());
                for (int j = 0; j < qualityList.get(i).getFieldList().size(); j++){
                    student.put(qualityList.get(i).getFieldList().get(j).getField_name(), qualityList.get(i).getFieldList().get(j).getValue());
                }
                arr.put(student);
            }
            dataP.put("data", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String signStr = ApiRequests.buildSignedBody(ApiRequests.addCondition(basicP, dataP));
        Call<String> call_post = ScalarApiClient.getInstance()
                .getApi().postSigned(ApiRequests.addCondition(basicP, dataP).toString(), ApiRequests.currentDateTime(), signStr);
        call_post.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                // Code 3 makes the toast prefix the failure reason, and the batch screen is not
                // opened.
                msg.what = 3;
                msg.obj = t.getMessage();
                saveHandler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    JSONObject json_obj = new JSONObject(responseStr);
                    if (JsonUtil.optString(json_obj, "code").equals("0")) {
                        Message msg = new Message();
                        // Opening the batch screen only after a successful save means the edits on
                        // this page are already on the server when it starts.
                        msg.what = 2;
                        saveHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = JsonUtil.optString(json_obj, "msg");
                        saveHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    saveHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onScrollPositionChanged(int scrollX) {
        // Called from the row adapter when a row is scrolled sideways; the null check covers calls
        // that arrive before initViews has assigned the header.
        if (headerScrollView != null) {
            headerScrollView.scrollTo(scrollX, 0); // 同步 Header 滚动位置
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The menu item saves and then opens batch filling; tv_save only saves and stays on this
        // page.
        switch (view.getId()) {
            case R.id.menu:
                saveAndBatchFill();

                break;

            case R.id.tv_save:
                saveQualities();

                break;

            default:

                break;
        }
    }

    /**
     * Receives every save outcome: 0 and 1 are plain save results, 2 and 3 are the save-then-batch
     * results. Being created without an explicit Looper, it handles messages on the thread that
     * built the activity.
     */
    @SuppressLint("HandlerLeak")
    Handler saveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: //保存成功
                    // Rebinds the rows to the same qualityList that was just sent.
                    rowAdapter.setItems(qualityList);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PhysicalFitnessEditorAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 1: //保存失败
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PhysicalFitnessEditorAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 2: // 保存成功，进入批量填写
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Set before leaving, so the resume after BatchFillInAct refetches what was
                    // changed there instead of keeping this page's older copy.
                    reloadOnResume = true;
                    Intent batch_filed_Intent = new Intent(PhysicalFitnessEditorAct.this, BatchFillInAct.class);
                    // Passes on the same Classes object this screen received, under the same
                    // "classes" key.
                    batch_filed_Intent.putExtra("classes",currentClass);
                    startActivity(batch_filed_Intent);
                    break;

                case 3: //保存失败，不进入批量填写
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The server or exception message is appended to a fixed prefix saying this
                    // page's data failed to save.
                    Toast.makeText(PhysicalFitnessEditorAct.this, "当前页面数据保存失败," + (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Steps the load chain: 0 means the fields arrived and student values are fetched next, 1 is
     * any failure in either step, and 2 means the student values arrived.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: //获取字段名列表成功，调用获取各student具体数据的方法
                    // Header columns are set before the student request is sent, so the header
                    // already shows when the rows arrive.
                    headerAdapter.setFields(fieldList);
                    loadQualities();

                    break;

                case 1: //获取数据失败
                    // Shared by both load steps, so a failure in either one closes the dialog and
                    // stops the chain.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PhysicalFitnessEditorAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case 2: //获取各student具体数据成功
                    // Rows are bound to qualityList, whose students each hold copies of the
                    // fieldList now shown in the header.
                    rowAdapter.setItems(qualityList);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(PhysicalFitnessEditorAct.this, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume and on coming back from BatchFillInAct, whose edits were saved
        // before it opened. Other resumes keep unsaved local edits.
        if (reloadOnResume) {
            // Cleared before the request is sent, so a resume while it is still loading does not
            // start a second load.
            reloadOnResume = false;
            loadFieldDefinitions();
        }
    }

    //保存数字设置的值
    public void setFieldValue(int studentIndex, int fieldIndex, String value){
        try {
            // Writes one edited value into the in-memory model, which the next save serializes; an
            // index out of range is caught and only its stack trace is printed, so nothing
            // changes.
            qualityList.get(studentIndex).getFieldList().get(fieldIndex).setValue(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_fitness_editor);
        setTitleText("身体素质");
        Intent getIntent = getIntent();
        // Reads the class before initViews, and well before onResume starts the load that needs
        // its class id.
        currentClass = (Classes) getIntent.getSerializableExtra("classes");
        initViews();

    }


}
