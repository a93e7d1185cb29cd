/*
 * Lets the user pick a teacher for a stay-at-school notice, with departments in the left list and
 * the selected department's teachers in the right list. onCreate keeps the project, time and
 * selected students from the intent, binds both lists and requests the departments; the first
 * department is marked selected and its teachers are requested straight away. Callbacks fill the
 * backing lists and post message codes to the handler, which notifies the adapters, shows errors
 * as toasts or, after a department click, starts the next teacher request. Responses to superseded
 * teacher requests are ignored by comparing teacherRequestSeq. Picking a teacher hands the
 * collected data to SendMessageAct and closes this screen.
 */
package xzd.xiaozhida.com.Activity.StudentManage.LeaveSchoolManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Student;
import xzd.xiaozhida.com.bean.Teacher;

import app.contacts.ClassItem;

import app.adapter.SelectableItemAdapter;
import app.adapter.TeacherListAdapter;

public class SelectTeacherAct extends BaseActivity{
    SelectableItemAdapter deptAdapter;
    TeacherListAdapter teacherAdapter;
    /**
     * Created in loadDepartments, which onCreate always calls, so the handler can check and
     * dismiss it on any message.
     */
    LoadingDialog progressDialog;

    /**
     * Backs the left list; loadDepartments adds to it in place, so deptAdapter only shows changes
     * after a code-0 or code-11 notify.
     */
    private List<ClassItem> departments = new ArrayList<>();
    /**
     * Backs the right list; each accepted teacher reply clears and refills it in place for
     * teacherAdapter.
     */
    private List<Teacher> teachers = new ArrayList<>();
    /**
     * Raised by every loadTeachers call; a reply is used only if its captured value still equals
     * this field. Example: the initial load uses 1, then clicking A and B uses 2 and 3; if A's
     * reply arrives last it sees 2 != 3 and is dropped.
     */
    private int teacherRequestSeq;

    /**
     * These three values are not used here; onTeacherClick forwards them unchanged to
     * SendMessageAct.
     */
    String project;
    String time;
    List<Student> selectedStudents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_teacher);
        project = getIntent().getStringExtra("project");
        time = getIntent().getStringExtra("time");
        // Unchecked cast of the serialized extra; it is only forwarded on a teacher click.
        selectedStudents = (List<Student>) getIntent().getSerializableExtra("selectStudent");
        setTitleText("老师选择");
        initAdapters();
        loadDepartments();
    }

    private void initAdapters() {
        ListView leftList = findViewById(R.id.select_teacher_department_list);
        deptAdapter = new SelectableItemAdapter(this, departments);
        leftList.setAdapter(deptAdapter);
        leftList.setOnItemClickListener((parent, view, pos, id) -> onDepartmentClick(parent, view, pos, id));

        ListView rightList = findViewById(R.id.select_teacher_teacher_list);
        teacherAdapter = new TeacherListAdapter(this, teachers);
        rightList.setAdapter(teacherAdapter);
        rightList.setOnItemClickListener((parent, view, pos, id) -> onTeacherClick(parent, view, pos, id));
    }


    /**
     * 加载部门列表
     */
    private void loadDepartments() {
        // Shown here and closed by the handler on the first message of any code.
        progressDialog = new LoadingDialog(this, "加载中...");
        progressDialog.show();

        // The request with its conditions is built twice, once to compute the signed body and once
        // as the posted string, both from the same requestMessage and extraConditions.
        JSONObject requestMessage = ApiRequests.buildCmdRequest("get_dept_list_ex");
        JSONObject extraConditions = new JSONObject();
        String timestamp = ApiRequests.currentDateTime();
        String signedBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(requestMessage, extraConditions));

        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addCondition(requestMessage, extraConditions).toString(), timestamp, signedBody)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json = response.body();
                            JSONObject jsonObject = new JSONObject(json);
                            Message msg;
                            // Code "0" means success; any other code shows the server's msg text
                            // as a toast.
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                // The reply is a table of string rows plus a column-name-to-index
                                // map, and each field below is read by column name through that
                                // map.
                                HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(json);
                                String[][] dataArray = ApiRequests.parseTable(columnMap.size(), json);
                                // A null table shows the no-data toast and leaves the department
                                // list empty.
                                if (dataArray == null) {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "没有数据";
                                    handler.sendMessage(msg);
                                    return;
                                } else {
                                    for (int i = 0; i < dataArray.length; i++) {
                                        ClassItem item = new ClassItem();
                                        item.setId(ApiRequests.getCell(columnMap, dataArray, i, "dept_id"));
                                        item.setTitle(ApiRequests.getCell(columnMap, dataArray, i, "dept_name"));
                                        item.setSubtitle( ApiRequests.getCell(columnMap, dataArray, i, "dept_tag"));
                                        item.setRemark(ApiRequests.getCell(columnMap, dataArray, i, "sort_no"));
                                        item.setSelected(false);
                                        departments.add(item);
                                        // Teachers for the first department are requested as soon
                                        // as its row is parsed, before the remaining rows are
                                        // added.
                                        if (i == 0) {
                                            loadTeachers(item.getId());
                                        }
                                    }

                                    // An empty table skips the loop, so no teacher request is made
                                    // and no department is selected.
                                    if (dataArray.length == 0) {
                                        msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "没有数据";
                                        handler.sendMessage(msg);
                                        return;
                                    } else {
                                        // Marks the first department selected to match the teacher
                                        // request started at i == 0, then code 0 refreshes the
                                        // left list.
                                        departments.get(0).setSelected(true);
                                        msg = new Message();
                                        msg.what = 0;
                                        handler.sendMessage(msg);
                                    }
                                }

                            } else {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(jsonObject, "msg");
                                handler.sendMessage(msg);
                                return;
                            }
                        } catch (Exception e) {
                            // Any exception while parsing the reply is shown as a toast with its
                            // message.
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
     * 加载教师列表
     *
     * @param deptId 部门ID
     */
    private void loadTeachers(String deptId) {
        // Captured before sending so the callback can compare it with the field.
        final int seq = ++teacherRequestSeq;
        JSONObject requestMessage = ApiRequests.buildCmdRequest("get_dept_user_list");

        JSONObject conditionData = ApiRequests.buildJsonPairs(
                "dept_id", deptId);

        JSONObject child = new JSONObject();
        try {
            // Asks for page 1 with a limit of 100; no further pages are requested.
            child.put("limit", "100");
            child.put("pageIdx", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timestamp = ApiRequests.currentDateTime();
        String signedBody = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(requestMessage, conditionData), child));
        ScalarApiClient.getInstance().getApi()
                .postSigned(ApiRequests.addPage(ApiRequests.addCondition(requestMessage, conditionData), child).toString(), timestamp, signedBody)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A newer loadTeachers call has started since this one, so this reply is
                        // stale and returns before it can clear the list.
                        if (seq != teacherRequestSeq) {
                            return;
                        }
                        String json = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Message msg;
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                HashMap<String, Integer> columnMap = ApiRequests.parseColumnIndexMap(json);
                                String[][] dataArray = ApiRequests.parseTable(columnMap.size(), json);
                                // The previous department's teachers are cleared before the null
                                // check. A "no data" reply therefore leaves the right list empty,
                                // and a code-10 refresh is sent for the cleared list.
                                teachers.clear();
                                handler.sendEmptyMessage(10);
                                if (dataArray == null) {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "没有数据";
                                    handler.sendMessage(msg);
                                    return;
                                } else {
                                    for (int i = 0; i < dataArray.length; i++) {
                                        Teacher model = new Teacher();
                                        model.setTeacher_id(ApiRequests.getCell(columnMap, dataArray, i, "teacher_id"));
                                        model.setTeacher_name(ApiRequests.getCell(columnMap, dataArray, i, "teacher_name"));
                                        model.setIndustry_no(ApiRequests.getCell(columnMap, dataArray, i, "industry_no"));
                                        model.setUser_id(ApiRequests.getCell(columnMap, dataArray, i, "user_id"));
                                        model.setSort_no(ApiRequests.getCell(columnMap, dataArray, i, "sort_no"));
                                        model.setMobile_number(ApiRequests.getCell(columnMap, dataArray, i, "mobile_number"));
                                        model.setSex(ApiRequests.getCell(columnMap, dataArray, i, "sex"));
                                        model.setPic_name(ApiRequests.getCell(columnMap, dataArray, i, "pic_name"));
                                        teachers.add(model);
                                    }
                                    // An empty table leaves the list cleared (already refreshed by
                                    // the earlier code 10) and shows the no-data toast.
                                    if (dataArray.length == 0) {
                                        msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "没有数据";
                                        handler.sendMessage(msg);
                                        return;
                                    } else {
                                        // Code 10 refreshes the right list after it has been
                                        // refilled.
                                        msg = new Message();
                                        msg.what = 10;
                                        handler.sendMessage(msg);
                                    }
                                }
                            } else {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(jsonObject, "msg");
                                handler.sendMessage(msg);
                                return;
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
     * Keeps exactly one department selected; clicking the current one again still reloads its
     * teachers through code 11.
     */
    private void onDepartmentClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < departments.size(); i++) {
            ClassItem item = departments.get(i);
            if (i == position) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        Message msg = new Message();
        msg.what = 11; // 刷新左侧列表
        msg.obj = position;
        handler.sendMessage(msg);
    }

    /**
     * position indexes teachers directly, which matches because teacherAdapter is built on the
     * same list.
     */
    private void onTeacherClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        intent.setClass(SelectTeacherAct.this, SendMessageAct.class);
        intent.putExtra("TAG","0");//留校申请
        intent.putExtra("teacherModel",teachers.get(position));
        intent.putExtra("project",project);
        intent.putExtra("time",time);
        intent.putExtra("selectStudent", (Serializable)selectedStudents);
        startActivity(intent);
        // Closing this screen means going back from SendMessageAct does not return to the picker.
        finish();
    }

    /**
     * Created with the activity; every list refresh, toast and click-driven teacher load goes
     * through this handler.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message closes the loading dialog, so the first reply of any kind ends it and
            // later messages find it already closed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String content = "";
            switch (msg.what) {
                case 0:
                    deptAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Code 1 always carries a String in obj: a fixed no-data text, the server's
                    // msg or an exception message.
                    content = (String) msg.obj;
                    Toast.makeText(SelectTeacherAct.this, content, Toast.LENGTH_LONG).show();
                    break;

                case 10:
                    teacherAdapter.notifyDataSetChanged();
                    break;

                case 11: {
                    // obj holds the clicked position, boxed as an Integer by onDepartmentClick.
                    int pos = (Integer) msg.obj;
                    // 刷新左侧列表选中状态
                    deptAdapter.notifyDataSetChanged();
                    // 根据点击的部门ID加载教师
                    String deptId = departments.get(pos).getId();
                    loadTeachers(deptId);
                }
                break;
            }
        }
    };
}
