/*
 * Lists the students of one class for moral-education appraisal and lets the teacher pick some of
 * them before moving on to the appraisal screen. onCreate reads the Classes passed under
 * "classModel", builds the list and sends one signed "getData" request for the "student" table.
 * The Retrofit callback fills the shared students list, then posts a message to handler, which
 * redraws the adapter or shows a toast, and closes the loading dialog either way. Selection lives
 * in each Student's select flag, which row taps and the two bulk buttons change. The fill button
 * forwards the selected students and the class to ProjectAppraisalAct.
 */
package xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.PrimaryStudentAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

//小学德育班级学生的列表页
public class PrimaryClassStudentsAct extends BaseActivity implements View.OnClickListener {
    /**
     * Every change to the selection flags or to students is followed by adapter.notifyDataSetChanged() so the
     * rows redraw.
     */
    PrimaryStudentAdapter adapter;
    /**
     * Class received from the launching Intent; it supplies the title and the class_id for the
     * query, and it is passed on to the next screen.
     */
    Classes classModel;
    /**
     * Backing list that the adapter is built over, so rows change by mutating this list in place;
     * the callback appends to it and the click handlers flip flags on its elements.
     */
    List<Student> students = new ArrayList<>();
    /**
     * Created lazily in loadStudents and closed by handler on both outcome codes.
     */
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();

                    // The dialog is dismissed only if it exists and is still showing, so an extra
                    // or late message does nothing here.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Senders put the server's msg, an exception message or the fixed no-data text
                    // in obj.
                    Toast.makeText(PrimaryClassStudentsAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_primary_class_student_list);

        // The extra is required, because classModel is used right away for the title and later for
        // class_id.
        classModel = (Classes)getIntent().getSerializableExtra("classModel");
        titleView.setText(classModel.getClass_name());

        // initViews runs before loadStudents so that adapter is assigned before the handler can
        // call notifyDataSetChanged on it.
        initViews();
        loadStudents();
    }

    private void initViews() {
        findViewById(R.id.btn_selectAll).setOnClickListener(this);
        findViewById(R.id.btn_selectAnti).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the students list itself, not a copy, so later additions appear once it
        // is notified.
        adapter = new PrimaryStudentAdapter(students);
        recyclerView.setAdapter(adapter);

        // A row tap inverts that one student's flag; for example, a selected student at position 2
        // becomes unselected, and then the whole list redraws.
        adapter.setListener((v, posotion) -> {
            if (students.get(posotion).isSelect()) {
                students.get(posotion).setSelect(false);
            } else {
                students.get(posotion).setSelect(true);
            }
            adapter.notifyDataSetChanged();
        });

        findViewById(R.id.btn_fill_primary_class).setOnClickListener(this);
    }

    //获取Student列表
    private void loadStudents() {
        // One dialog is reused across calls, and show is skipped when it is already visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(PrimaryClassStudentsAct.this, "加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The student table is filtered by the user's current term and school year and by this
        // class's id.
        JSONObject condition = ApiRequests.buildJsonPairs("school_term", application.getUserInfo().getCur_school_term(),
                "school_year", application.getUserInfo().getCur_school_year(),
                "class_id", classModel.getClass_id());
        // Paging values are sent as strings and ask for page 1 with up to 100 rows; no further
        // pages are requested here.
        JSONObject order = new JSONObject();
        try {
            order.put("limit", "100");
            order.put("pageIdx", "1");
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        JSONObject body = ApiRequests.buildTablePageRequestWithPage(
                "getData",
                "student",
                null,
                condition,
                order
        );

        // The signature is derived from body, so body must not change between here and the request
        // that sends body.toString().
        String wrap = ApiRequests.buildSignedBody(body);

        ScalarApiClient.getInstance().getApi().postSigned(body.toString(), ApiRequests.currentDateTime(), wrap)
                .enqueue(new Callback<String>() {
                     @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseBody = response.body();
                            JSONObject response_body_json = new JSONObject(responseBody);
                            // Only the code "0" counts as success; any other code shows the
                            // server's msg as a toast.
                            if (JsonUtil.optString(response_body_json, "code").equals("0")) {
                                Student article;

                                // cols maps column names to positions, and items holds the rows;
                                // each cell is then fetched by column name through getCell.
                                HashMap<String, Integer> cols = ApiRequests.parseColumnIndexMap(responseBody);
                                String[][] items = ApiRequests.parseTable(cols.size(), responseBody);
                                if (items != null) {
                                    for(int i = 0; i < items.length; ++i) {
                                        // One Student is built per row, and every field is filled
                                        // from the same-named column as a string.
                                        article = new Student();

                                        article.setGrade_id(ApiRequests.getCell(cols, items, i, "grade_id"));
                                        article.setClass_id(ApiRequests.getCell(cols, items, i, "class_id"));
                                        article.setSchool_year(ApiRequests.getCell(cols, items, i, "school_year"));
                                        article.setClass_name(ApiRequests.getCell(cols, items, i, "class_name"));
                                        article.setClass_no(ApiRequests.getCell(cols, items, i, "class_no"));
                                        article.setSeat_no(ApiRequests.getCell(cols, items, i, "seat_no"));
                                        article.setStudent_id(ApiRequests.getCell(cols, items, i, "student_id"));
                                        article.setSchool_no(ApiRequests.getCell(cols, items, i, "school_no"));
                                        article.setStudent_name(ApiRequests.getCell(cols, items, i, "student_name"));
                                        article.setUsed_name(ApiRequests.getCell(cols, items, i, "used_name"));
                                        article.setName_pinyin(ApiRequests.getCell(cols, items, i, "name_pinyin"));
                                        article.setSex(ApiRequests.getCell(cols, items, i, "sex"));
                                        article.setBirth_day(ApiRequests.getCell(cols, items, i, "birth_day"));
                                        article.setNation(ApiRequests.getCell(cols, items, i, "nation"));
                                        article.setIs_live_at_school(ApiRequests.getCell(cols, items, i, "is_live_at_school"));
                                        article.setBirth_place(ApiRequests.getCell(cols, items, i, "birth_place"));
                                        article.setDomicile_place(ApiRequests.getCell(cols, items, i, "domicile_place"));
                                        article.setIDCard(ApiRequests.getCell(cols, items, i, "IDCard"));
                                        article.setHome_addr(ApiRequests.getCell(cols, items, i, "home_addr"));
                                        article.setMailing_addr(ApiRequests.getCell(cols, items, i, "mailing_addr"));
                                        article.setPostcode(ApiRequests.getCell(cols, items, i, "postcode"));
                                        article.setEmail(ApiRequests.getCell(cols, items, i, "email"));
                                        article.setEnter_school_time(ApiRequests.getCell(cols, items, i, "enter_school_time"));
                                        article.setLibrary_card_no(ApiRequests.getCell(cols, items, i, "library_card_no"));
                                        article.setTwo_dimensional_code(ApiRequests.getCell(cols, items, i, "two_dimensional_code"));
                                        article.setBegin_date(ApiRequests.getCell(cols, items, i, "begin_date"));
                                        article.setEnd_date(ApiRequests.getCell(cols, items, i, "end_date"));
                                        article.setGuardian_mobile(ApiRequests.getCell(cols, items, i, "guardian_mobile"));

                                        // Rows are appended after whatever the list already holds.
                                        students.add(article);
                                    }

                                    Message msg = new Message();;
                                    // An empty table sends what 1 with the no-data text; otherwise
                                    // what 0 triggers the redraw.
                                    if (items.length == 0) {
                                        msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "没有数据";
                                        handler.sendMessage(msg);
                                    } else {
                                        msg = new Message();
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                    }
                                } else{
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "没有数据";
                                    handler.sendMessage(msg);
                                }
                            }
                            else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(response_body_json, "msg");
                                handler.sendMessage(msg);
                            }

                        }catch (Exception ex) {
                            // Any failure while parsing the body or filling the list, for example
                            // a body that is not JSON, is shown as a toast of the exception
                            // message.
                            ex.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = ex.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Transport errors reach here and show t.getMessage() through the same
                        // what 1 path.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets every flag to true, whatever it was before.
            case R.id.btn_selectAll://全选,都为true
                for (int i = 0; i < students.size(); i++) {
                    students.get(i).setSelect(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_selectAnti://反选,都取反
                // Inverts each flag on its own; flags [true, false, false] become [false, true,
                // true].
                for (int i = 0; i < students.size(); i++) {
                    if (students.get(i).isSelect()) {
                        students.get(i).setSelect(false);
                    } else {
                        students.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_fill_primary_class://填写学生德育得分情况
                //假如选择一个学生都没有,则弹出提示;假如选择了一个或多个学生,则进入;
                List<Student> temp = new ArrayList<>();
                // Collects the selected students in list order.
                for (int idx = 0; idx < students.size(); ++idx) {
                    if (students.get(idx).isSelect()) {
                        temp.add(students.get(idx));
                    }
                }
                // With nothing selected, the screen stays put and prompts the teacher.
                if (temp.size() == 0) {
                    Toast.makeText(PrimaryClassStudentsAct.this, "请选择学生!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(PrimaryClassStudentsAct.this, ProjectAppraisalAct.class);
                    // temp is an ArrayList, which is Serializable, so the cast holds;
                    // ProjectAppraisalAct reads it back under the same "selectStudent" key and can
                    // rely on it being non-empty.
                    intent.putExtra("selectStudent", (Serializable) temp);
                    // The class is forwarded because the appraisal screen sends its class_id when
                    // saving.
                    intent.putExtra("classModel", this.classModel);
                    startActivity(intent);
                }
                break;
        }
    }
}
