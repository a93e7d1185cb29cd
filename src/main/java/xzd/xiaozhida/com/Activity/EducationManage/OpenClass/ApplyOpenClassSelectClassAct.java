/*
 * Lets the user pick classes for an open-class application, or type a free-text location instead,
 * and returns the choice to the calling screen. onCreate reads the incoming mode and any earlier
 * choice, then loadGrades fetches every grade. A successful grade load posts message 0, which
 * starts loadUserClasses. That call files each returned class under its grade and marks the ones
 * chosen before. All network results go through the shared Handler, which refreshes the list,
 * shows errors and toggles selections, and onSubmitClick packs whichever of the two choices is
 * active into the result Intent.
 */
package xzd.xiaozhida.com.Activity.EducationManage.OpenClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.dialog.LoadingDialog;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;

import app.adapter.GradeClassAdapter;

public class ApplyOpenClassSelectClassAct extends BaseFontAct {
    /**
     * Grades in server order, each holding its classes; the adapter reads this same list, so
     * changes here show after notifyDataSetChanged.
     */
    private List<Grade> grades = new ArrayList<>();
    /**
     * Created in loadGrades before any request, so the handler's dismiss calls find it set.
     */
    LoadingDialog loadingDialog;
    //用于标记上个页面传来的内容
    int selectMode;
    private ExpandableListView classListView;
    private EditText addressInput;
    GradeClassAdapter adapter;
    private TextView tipView;
    /**
     * Holds the caller's earlier choice (mode 0) for preselection, and is rebuilt from the checked
     * classes on submit.
     */
    List<Classes> selectedClasses = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadUserClasses();
                    break;
                case 1:
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    String errMsg = (String) msg.obj;
                    Toast.makeText(ApplyOpenClassSelectClassAct.this, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // Every group is expanded so all classes are visible without tapping each
                    // grade.
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < grades.size(); i++) {
                        classListView.expandGroup(i);
                    }
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    break;
                case 3:
                    // Choosing a class clears the address box and resets the tip colour, so only
                    // one kind of choice stays active. Clearing the text fires onTextChanged, but
                    // that does nothing on empty text.
                    addressInput.setText("");
                    tipView.setTextColor(getResources().getColor(R.color.tag_text_normal));
                    Classes classes = (Classes) msg.obj;
                    for (int i = 0; i < grades.size(); i++) {
                        for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                            // Matches by class_id and flips the stored item based on the incoming
                            // item's current flag. Example: an incoming class that is selected
                            // causes the matching stored entry to be set to false.
                            if (classes.getClass_id().equals(grades.get(i).getmTheClass().get(j).getClass_id())) {
                                if (classes.isSelect()) {
                                    grades.get(i).getmTheClass().get(j).setSelect(false);
                                } else {
                                    grades.get(i).getmTheClass().get(j).setSelect(true);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void initViews() {
        classListView = findViewById(R.id.open_class_apply_select_class_elv);
        adapter = new GradeClassAdapter(this, grades, handler);
        classListView.setAdapter(adapter);
        classListView.setGroupIndicator(null);
        tipView = findViewById(R.id.open_class_apply_address_tip_tv);
        addressInput = findViewById(R.id.open_class_apply_etv);
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty address deselects every class and highlights the tip, the reverse
                // of case 3 in the handler.
                if (!TextUtils.isEmpty(addressInput.getText().toString())) {
                    tipView.setTextColor(getResources().getColor(R.color.highlight_text));
                    for (int i = 0; i < grades.size(); i++) {
                        for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                            grades.get(i).getmTheClass().get(j).setSelect(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView submitBtn = findViewById(R.id.open_class_submit_btn);
        submitBtn.setOnClickListener((view) -> onSubmitClick(view));
    }

    private void loadUserClasses() {
        // Fetches the user's classes for the current school year and term, but only the first page
        // of 100 rows.
        JSONObject cmdJson = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject conditionJson = ApiRequests.buildJsonPairs(
                "user_id", application.getUserInfo().getUserId(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year()
        );
        JSONObject pageJson = new JSONObject();
        try {
            pageJson.put("limit", "100");
            pageJson.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(cmdJson, conditionJson), pageJson));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(cmdJson, conditionJson), pageJson).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    Message msg;
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        HashMap<String, Integer> columns = ApiRequests.parseColumnIndexMap(result);
                        String[][] table = ApiRequests.parseTable(columns.size(), result);
                        if (table != null) {
                            for (int i = 0; i < table.length; i++) {
                                Classes mclass = new Classes();
                                mclass.setGrade_id(ApiRequests.getCell(columns, table, i, "grade_id"));
                                mclass.setClass_id(ApiRequests.getCell(columns, table, i, "class_id"));
                                mclass.setClass_name(ApiRequests.getCell(columns, table, i, "class_name"));
                                mclass.setClass_no(ApiRequests.getCell(columns, table, i, "class_no"));
                                mclass.setGrade_no(ApiRequests.getCell(columns, table, i, "grade_no"));
                                mclass.setGrade_type(ApiRequests.getCell(columns, table, i, "grade_type"));
                                // In mode 0 a class starts checked if its class_id appears in
                                // selectedClasses. Example: with earlier choices "A" and "B", a
                                // row with class_id "B" is checked and "C" is not. In mode 1 every
                                // class starts unchecked.
                                if (selectMode == 0) {
                                    boolean isSelect = false;
                                    for (int j = 0; j < selectedClasses.size(); j++) {
                                        if (ApiRequests.getCell(columns, table, i, "class_id").equals(selectedClasses.get(j).getClass_id())) {
                                            isSelect = true;
                                        }
                                    }
                                    if (isSelect) {
                                        mclass.setSelect(true);
                                    } else {
                                        mclass.setSelect(false);
                                    }
                                } else {
                                    mclass.setSelect(false);
                                }
                                //定位到该班级的年级
                                for (int j = 0; j < grades.size(); j++) {
                                    if (grades.get(j).getGrade_id().equals(mclass.getGrade_no())) {
                                        grades.get(j).getmTheClass().add(mclass);
                                    }
                                }
                            }
                            // No rows means "no data" (message 1), which only dismisses the dialog
                            // and leaves the grade groups empty.
                            if (table.length == 0) {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                msg = new Message();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows the loading dialog, then loads every grade with an empty condition. Grades must exist
     * before loadUserClasses runs, because classes are filed into them, so that call is started
     * only from message 0 after this request succeeds.
     */
    private void loadGrades() {
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        JSONObject conditionJson = new JSONObject();
        String body = ApiRequests.buildSignedBody(ApiRequests.buildDefaultTableRequest("getData", "grade", null, conditionJson));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildDefaultTableRequest("getData", "grade", null, conditionJson).toString(), ApiRequests.currentDateTime(), body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                try {
                    JSONObject json = new JSONObject(result);
                    Message msg;
                    if (JsonUtil.optString(json, "code").equals("0")) {
                        HashMap<String, Integer> columns = ApiRequests.parseColumnIndexMap(result);
                        String[][] table = ApiRequests.parseTable(columns.size(), result);
                        if (table != null) {
                            for (int i = 0; i < table.length; i++) {
                                Grade grade = new Grade();
                                grade.setGrade_id(ApiRequests.getCell(columns, table, i, "grade_id"));
                                grade.setGrade_name(ApiRequests.getCell(columns, table, i, "grade_name"));
                                // Each grade gets an empty class list here, which loadUserClasses
                                // later appends to.
                                grade.setmTheClass(new ArrayList<>());
                                grades.add(grade);
                            }
                            // Only a non-empty grade table moves on to loading classes; any other
                            // outcome goes to message 1 and the chain stops.
                            if (table.length == 0) {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = "没有数据";
                                handler.sendMessage(msg);
                            } else {
                                msg = new Message();
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            handler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(json, "msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * An empty address returns tag 0 with the checked classes gathered from every grade; otherwise
     * it returns tag 1 with the typed text. Either way the result code is 2 and the screen closes.
     */
    private void onSubmitClick(View view) {
        Intent intent = new Intent(ApplyOpenClassSelectClassAct.this, OpenCourseApplicationAct.class);
        if (TextUtils.isEmpty(addressInput.getText().toString())) {
            selectedClasses.clear();
            for (int i = 0; i < grades.size(); i++) {
                for (int j = 0; j < grades.get(i).getmTheClass().size(); j++) {
                    if (grades.get(i).getmTheClass().get(j).isSelect()) {
                        selectedClasses.add(grades.get(i).getmTheClass().get(j));
                    }
                }
            }
            intent.putExtra("classes_tag", 0);
            intent.putExtra("classesList", (Serializable) selectedClasses);
        } else {
            intent.putExtra("classes_tag", 1);
            intent.putExtra("other", addressInput.getText().toString());
        }
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择班级");
        setContentView(R.layout.activity_apply_open_class_select);
        // A missing extra defaults to 0, the class-list mode.
        selectMode = getIntent().getIntExtra("classes_tag", 0);
        // The views must exist before the next lines, because mode 1 writes into addressInput and
        // tipView.
        initViews();
        if (selectMode == 0) {
            selectedClasses = (List<Classes>) getIntent().getSerializableExtra("classesList");
        } else {
            // Setting the text fires the watcher, which clears all class checks; that is harmless
            // here because grades are still empty.
            addressInput.setText(getIntent().getStringExtra("classesAddress"));
            tipView.setTextColor(getResources().getColor(R.color.highlight_text));
        }
        // Starts the grade load and then the class load, only after the mode and the earlier
        // choice are in place for preselection.
        loadGrades();
    }
}
