/*
 * Lets the user pick a teacher: it fetches the department list from the signed API, shows it in
 * one ListView, and fetches the teachers of the selected department into a second ListView.
 * Network callbacks fill the shared lists and report back through Messages to the handler. The
 * Message's what code (0, 1, 10 or 11) decides which adapter is refreshed, whether a toast is
 * shown, or whether teachers are reloaded. Loading the departments also requests the first
 * department's teachers, and each department click reloads teachers for that position. Clicking a
 * teacher returns it to the caller as the "teacher" extra with result code 1 and closes the
 * screen.
 */
package app.evaluation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;
import app.http.ScalarApiClient;
import app.adapter.SelectableItemAdapter;
import app.adapter.TeacherListAdapter;
import app.dialog.LoadingDialog;
import app.contacts.ClassItem;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.EducationManage.EvaluationQuery.NewEvaluationAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

public class TeacherSelectActivity extends BaseActivity {
    /**
     * Backing list of deptAdapter; the selected flag on each item marks the department whose
     * teachers are shown.
     */
    private List<ClassItem> deptList = new ArrayList<>();
    SelectableItemAdapter deptAdapter;
    /**
     * Backing list of teacherAdapter; cleared and refilled on each accepted teacher reply, and
     * indexed by list position in onTeacherItemClick.
     */
    private List<Teacher> teacherList = new ArrayList<>();
    // Counts teacher requests so that only the reply to the latest one fills the list.
    private int teacherRequestSeq = 0;
    TeacherListAdapter teacherAdapter;
    /**
     * Created and shown in loadDepartments, which onCreate runs before any request is sent, so the
     * handler finds it non-null.
     */
    LoadingDialog loadingDialog;
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, so a teacher reply or a click also closes the dialog if it
            // is still up.
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            switch(msg.what)
            {
                case 0:
                    //部门列表加载完成;
                    deptAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    //失败场景提示;
                    String msg_=(String)msg.obj;
                    Toast.makeText(TeacherSelectActivity.this, msg_,Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    //老师列表加载完成;
                    teacherAdapter.notifyDataSetChanged();
                    break;
                case 11:
                    //部门切换;
                    int position= (int) msg.obj;
                    deptAdapter.notifyDataSetChanged();
                    // Triggers a fresh teacher request; the sequence check in loadTeachers
                    // discards replies from earlier departments.
                    loadTeachers(deptList.get(position).getId());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluation_select_teacher_act);
        setTitleText("老师选择");
        // Must run before loadDepartments, because the handler and the teacher callback use
        // deptAdapter and teacherAdapter.
        initViews();
        //初始化;
        loadDepartments();
    }

    private void initViews() {
        ListView deptListView=findViewById(R.id.evaluation_teacher_select_subject);
        deptAdapter=new SelectableItemAdapter(this,deptList);
        deptListView.setAdapter(deptAdapter);
        deptListView.setOnItemClickListener((parent,view,position,id)->{
            onDeptItemClick(parent,view,position,id);
        });

        ListView teachers=findViewById(R.id.evaluation_teacher_select_teacher);
        teacherAdapter=new TeacherListAdapter(this,teacherList);
        teachers.setAdapter(teacherAdapter);
        teachers.setOnItemClickListener((parent,view,position,id)->{
            onTeacherItemClick(parent,view,position,id);
        });
    }

    private void loadDepartments() {
        //显示加载进度;
        loadingDialog=new LoadingDialog(this,"数据加载中...");
        loadingDialog.show();
        // The department request carries an empty condition object.
        JSONObject requestObj = ApiRequests.buildCmdRequest("get_dept_list_ex");
        JSONObject condition = new JSONObject();
        //签名
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(requestObj, condition));
        ScalarApiClient.getInstance().getApi()
                .postSigned(
                        ApiRequests.addCondition(requestObj, condition).toString(),
                        ApiRequests.currentDateTime(),
                        sign
                )
                .enqueue(new retrofit2.Callback<String>() {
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
                            JSONObject jsonObject = new JSONObject(json);
                            Message message;
                            // Only a "code" of "0" counts as success; any other value shows the
                            // server's "msg" text as a toast.
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                // The reply is tabular: a column-name-to-index map, then rows of
                                // strings read by column name through getCell.
                                java.util.HashMap<String, Integer> colIndex = ApiRequests.parseColumnIndexMap(json);
                                String[][] data = ApiRequests.parseTable(colIndex.size(), json);
                                if (data != null) {
                                    for (int i = 0; i < data.length; i++) {
                                        ClassItem item = new ClassItem();
                                        item.setId(ApiRequests.getCell(colIndex, data, i, "dept_id"));
                                        item.setTitle(ApiRequests.getCell(colIndex, data, i, "dept_name"));
                                        item.setSubtitle(ApiRequests.getCell(colIndex, data, i, "dept_tag"));
                                        item.setRemark(ApiRequests.getCell(colIndex, data, i, "sort_no"));
                                        item.setSelected(false);
                                        deptList.add(item);
                                        // Teachers for the first department are requested while
                                        // the rows are still being added, so the teacher list can
                                        // load in parallel.
                                        if (i == 0) {
                                            loadTeachers(item.getId());
                                        }
                                    }
                                    // An empty table leaves deptList unchanged and shows "没有数据"
                                    // instead of refreshing.
                                    if (data.length == 0) {
                                        message = new Message();
                                        message.what = 1;
                                        message.obj = "没有数据";
                                    } else {
                                        // With rows present, the first department is marked
                                        // selected to match the teachers requested at row 0.
                                        deptList.get(0).setSelected(true);
                                        message = new Message();
                                        message.what = 0;
                                    }
                                } else {
                                    message = new Message();
                                    message.what = 1;
                                    message.obj = "没有数据";
                                }
                            } else {
                                message = new Message();
                                message.what = 1;
                                message.obj = JsonUtil.optString(jsonObject, "msg");
                            }
                            handler.sendMessage(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = ex.getMessage();
                            handler.sendMessage(message);
                        }
                    }
                });
    }
    private void loadTeachers(String deptId) {
        // Each call takes the next sequence number; if a click on department A takes 2 and a click
        // on B takes 3, A's later reply sees 2 != 3 and is dropped.
        final int requestSeq = ++teacherRequestSeq;
        JSONObject requestObj = ApiRequests.buildCmdRequest("get_dept_user_list");
        JSONObject condition = ApiRequests.buildSingleParam("dept_id", deptId);
        JSONObject pageInfo = new JSONObject();
        try {
            // Asks the server for page 1 with a limit of 100, both sent as strings.
            pageInfo.put("limit", "100");
            pageInfo.put("pageIdx", "1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 签名
        String sign = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(requestObj, condition), pageInfo));
        ScalarApiClient.getInstance().getApi()
                .postSigned(
                        ApiRequests.addPage(ApiRequests.addCondition(requestObj, condition), pageInfo).toString(),
                        ApiRequests.currentDateTime(),
                        sign
                )
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only the reply to the most recent request may change teacherList; a
                        // failure callback is not filtered this way and still shows its toast.
                        if (requestSeq != teacherRequestSeq) {
                            return;
                        }
                        String json = response.body();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Message msg;
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                java.util.HashMap<String, Integer> colIndex = ApiRequests.parseColumnIndexMap(json);
                                String[][] data = ApiRequests.parseTable(colIndex.size(), json);
                                // The old department's teachers are removed before parsing, so a
                                // reply that is empty or has no table leaves the list blank.
                                teacherList.clear();
                                // 清空后立即刷新, 避免列表仍显示已移除的老师
                                teacherAdapter.notifyDataSetChanged();
                                if (data != null) {
                                    for (int i = 0; i < data.length; i++) {
                                        Teacher ent = new Teacher();
                                        ent.setTeacher_id(ApiRequests.getCell(colIndex, data, i, "teacher_id"));
                                        ent.setTeacher_name(ApiRequests.getCell(colIndex, data, i, "teacher_name"));
                                        ent.setIndustry_no(ApiRequests.getCell(colIndex, data, i, "industry_no"));
                                        ent.setUser_id(ApiRequests.getCell(colIndex, data, i, "user_id"));
                                        ent.setSort_no(ApiRequests.getCell(colIndex, data, i, "sort_no"));
                                        ent.setMobile_number(ApiRequests.getCell(colIndex, data, i, "mobile_number"));
                                        ent.setSex(ApiRequests.getCell(colIndex, data, i, "sex"));
                                        ent.setPic_name(ApiRequests.getCell(colIndex, data, i, "pic_name"));
                                        teacherList.add(ent);
                                    }
                                    // Zero rows shows "没有数据"; the list was already cleared and
                                    // redrawn above.
                                    if (data.length == 0) {
                                        msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "没有数据";
                                    } else {
                                        msg = new Message();
                                        // Code 10 makes the handler redraw the list with the newly
                                        // added teachers.
                                        msg.what = 10;
                                    }
                                } else {
                                    msg = new Message();
                                    msg.what = 1;
                                    msg.obj = "没有数据";
                                }
                            } else {
                                msg = new Message();
                                msg.what = 1;
                                msg.obj = JsonUtil.optString(jsonObject, "msg");
                            }
                            handler.sendMessage(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = ex.getMessage();
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    private void onDeptItemClick(AdapterView parent, View view, int position, long id) {
        // Exactly one item stays selected: the clicked position is set and every other item is
        // cleared.
        for (int i = 0; i < deptList.size(); i++) {
            deptList.get(i).setSelected(i == position);
        }
        Message msg = new Message();
        msg.what = 11;
        // The position goes through the handler, which redraws the selection and then loads that
        // department's teachers.
        msg.obj = position;
        handler.sendMessage(msg);
    }
    private void onTeacherItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent=new Intent(TeacherSelectActivity.this, NewEvaluationAct.class);
        // The chosen Teacher is returned to the caller under the key "teacher".
        intent.putExtra("teacher",teacherList.get(position));
        // Result code 1 is what the caller receives, and finish closes this screen right after.
        setResult(1,intent);
        this.finish();
    }
}
