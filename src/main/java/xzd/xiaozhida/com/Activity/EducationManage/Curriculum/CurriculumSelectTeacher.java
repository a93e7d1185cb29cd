/*
 * Shows a two-pane picker with departments in the left list and the teachers of the chosen
 * department in the right, both fetched by signed backend commands and decoded as column-indexed
 * tables. onCreate binds the lists, then calls loadDepartments once; its callback fills the
 * department list, marks the first entry selected and starts loadTeachers for that entry. Network
 * callbacks only change the shared lists, start requests and post numbered messages; the handler
 * dismisses the loading dialog and refreshes the adapters. A department click re-marks the
 * selection and posts message 11, which reloads teachers, while a teacher click opens either the
 * teacher profile screen or the timetable screen, depending on the tag extra.
 */
package xzd.xiaozhida.com.Activity.EducationManage.Curriculum;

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
import xzd.xiaozhida.com.Activity.EducationManage.TeacherElegantDemeanour.TeacherElegantDemeanourAct;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Teacher;

import app.contacts.ClassItem;

import app.adapter.SelectableItemAdapter;
import app.adapter.TeacherListAdapter;

public class CurriculumSelectTeacher extends BaseActivity {
    SelectableItemAdapter deptAdapter;
    TeacherListAdapter teacherAdapter;
    LoadingDialog loadingDialog;
    /**
     * Read from the launching intent; only the value "jsfc" routes teacher clicks to the profile
     * screen, and null or any other value goes to the timetable screen.
     */
    String tag;
    /**
     * The same list instance backs deptAdapter, so items are added in place and the adapter is
     * notified afterwards rather than being given a new list; the selected flag on each item
     * drives the highlight.
     */
    private List<ClassItem> departments = new ArrayList<>();
    /**
     * Backs teacherAdapter and is cleared and refilled on each successful teacher load; the whole
     * list is handed to the timetable screen on click.
     */
    private List<Teacher> teachers = new ArrayList<>();

    private void initViews() {
        ListView deptList = (ListView)findViewById(R.id.lv_list1);
        deptAdapter = new SelectableItemAdapter(this, departments);
        deptList.setAdapter(deptAdapter);
        // Each list's click lambda forwards to a handler method, keeping the selection logic out
        // of initViews.
        deptList.setOnItemClickListener((parent, view1, position, id) -> onDepartmentSelected(parent, view1, position, id));

        ListView teacherList = (ListView)findViewById(R.id.lv_list2);
        teacherAdapter = new TeacherListAdapter(this, teachers);
        teacherList.setAdapter(teacherAdapter);
        teacherList.setOnItemClickListener((parent, view1, position, id) -> onTeacherSelected(parent, view1, position, id));

    }

    /**
     * Message codes: 0 refreshes departments, 1 shows the String in obj as a long toast, 10
     * refreshes teachers, 11 takes an Integer department position and reloads that department's
     * teachers.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //删除正在加载的视图
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            // The dialog is dismissed on the first message of any kind, so later teacher reloads
            // from code 11 run with no dialog; the isShowing check keeps later messages from
            // dismissing it again. loadingDialog exists by then because loadDepartments creates it
            // before any request can answer.
            switch (msg.what) {
                case 0:
                    //加载数据到列表
                    deptAdapter.notifyDataSetChanged();
                    break;
                // The teacher adapter is refreshed here too, so a successful but empty teacher
                // reload, which has already cleared the list, shows as an empty pane next to the
                // toast.
                case 1: //错误
                    String strInfo = (String)msg.obj;
                    teacherAdapter.notifyDataSetChanged();
                    Toast.makeText(CurriculumSelectTeacher.this,strInfo,Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    //加载数据到列表
                    teacherAdapter.notifyDataSetChanged();
                    break;

                case 11:
                    // The position arrives boxed from onDepartmentSelected; it is used to look up
                    // the department id for the reload.
                    int selectPos = (Integer) msg.obj;
                    deptAdapter.notifyDataSetChanged();
                    //加载老师列表
                    loadTeachers(departments.get(selectPos).getId());
                    break;
            }
        }
    };
    //加载所属部门
    private void loadDepartments(){
        //先显示等待框
        loadingDialog = new LoadingDialog(CurriculumSelectTeacher.this, "数据加载中...");
        // Shown before the request is queued so it covers the whole wait; the handler takes it
        // down.
        loadingDialog.show();

        //调用接口获取部门列表
        JSONObject cmdObj=ApiRequests.buildCmdRequest("get_dept_list_ex");

        //json数据
        JSONObject jsonObj = new JSONObject();
        // The condition object is empty, so the department command is sent with no filters.
        cmdObj=ApiRequests.addCondition(cmdObj,jsonObj);

        // Computed from cmdObj as it is now, so the signature matches the body string sent below.
        final String sign= ApiRequests.buildSignedBody(cmdObj);
        // sign is taken from cmdObj as it stands here, so any change to cmdObj has to happen
        // before this line.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(cmdObj.toString(),ApiRequests.currentDateTime(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String content=response.body();
                    JSONObject responseObj=new JSONObject(content);
                    String code=JsonUtil.optString(responseObj,"code");
                    Message message;
                    if (code.equals("0")){ //成功返回
                        // Column names map to indexes, and the map size is passed as the column
                        // count used to split the table.
                        HashMap<String, Integer> map= ApiRequests.parseColumnIndexMap(content);
                        String[][] dataTable=ApiRequests.parseTable(map.size(),content);
                        if(dataTable!=null){
                            for(int i=0;i<dataTable.length;i++){
                                ClassItem classInfo=new ClassItem();
                                // Each row is read by column name through the index map, so column
                                // order in the response does not matter.
                                classInfo.setId(ApiRequests.getCell(map,dataTable,i,"dept_id"));
                                classInfo.setTitle(ApiRequests.getCell(map,dataTable,i,"dept_name"));
                                classInfo.setSubtitle(ApiRequests.getCell(map,dataTable,i,"dept_tag"));
                                classInfo.setRemark(ApiRequests.getCell(map,dataTable,i,"sort_no"));

                                classInfo.setSelected(false);
                                // departments is only appended to, never cleared, which relies on
                                // loadDepartments running once per activity.
                                departments.add(classInfo);
                                if(i==0){
                                    //获取老师列表
                                    loadTeachers(classInfo.getId());
                                }
                            }
                            // An empty table is reported as "no data" before departments.get(0) is
                            // reached, so that call only runs when at least one row was added.
                            if(dataTable.length==0){
                                message =new Message();
                                message.what =1;
                                message.obj="没有数据";
                                handler.sendMessage(message);
                            }else{
                                departments.get(0).setSelected(true);
                                message =new Message();
                                message.what =0;
                                handler.sendMessage(message);
                            }

                        }else{
                            message =new Message();
                            message.what =1;
                            message.obj="没有数据";
                            handler.sendMessage(message);
                        }
                    }else{ //失败返回
                        // Any code other than "0" shows the server's msg field as the toast text.
                        message =new Message();
                        message.what =1;
                        message.obj=JsonUtil.optString(responseObj,"msg");
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    // Parse or lookup errors go through code 1 so the dialog is still dismissed
                    // and the exception text is shown.
                    e.printStackTrace();
                    Message message =new Message();
                    message.what =1;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures take the same path as server errors: dialog dismissed,
                // message toasted.
                Message message =new Message();
                message.what =1;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });

    }

    //加载老师列表
    private void loadTeachers(String dept_id) {
        //调用接口获取老师列表
        JSONObject cmdObj=ApiRequests.buildCmdRequest("get_dept_user_list");

        //json数据
        JSONObject jsonObj=ApiRequests.buildJsonPairs("dept_id",dept_id);

        // Only the first page of up to 100 rows is requested, and no later page is ever fetched.
        JSONObject pageObj=new JSONObject();
        try{
            pageObj.put("limit","100");
            pageObj.put("pageIdx","1");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The condition is attached first and the page second, both before the signature is taken
        // from cmdObj.
        cmdObj=ApiRequests.addPage(ApiRequests.addCondition(cmdObj,jsonObj),pageObj);
        final String sign= ApiRequests.buildSignedBody(cmdObj);

        // sign is taken from cmdObj after the condition and the page are attached, so changes to
        // cmdObj belong above this line.
        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(cmdObj.toString(), ApiRequests.currentDateTime(),sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is read outside the try, but parsing it sits inside, so a bad or
                // missing body is still reported through code 1.
                String content=response.body();
                try {
                    JSONObject responseObj=new JSONObject(content);
                    String code=JsonUtil.optString(responseObj,"code");
                    Message message ;
                    if (code.equals("0")){ //成功返回
                        HashMap<String, Integer> map= ApiRequests.parseColumnIndexMap(content);
                        // teachers is cleared only on a "0" code; on an error code or exception,
                        // the previous department's teachers stay in the list.
                        String[][] dataTable=ApiRequests.parseTable(map.size(),content);
                        //清空老师信息
                        teachers.clear();
                        //截取数据
                        if(dataTable!=null){
                            for(int i=0;i<dataTable.length;i++){
                                Teacher teacherModel=new Teacher();
                                teacherModel.setTeacher_id(ApiRequests.getCell(map,dataTable,i,"teacher_id"));
                                teacherModel.setTeacher_name(ApiRequests.getCell(map,dataTable,i,"teacher_name"));
                                teacherModel.setIndustry_no(ApiRequests.getCell(map,dataTable,i,"industry_no"));
                                teacherModel.setUser_id(ApiRequests.getCell(map,dataTable,i,"user_id"));
                                teacherModel.setSort_no(ApiRequests.getCell(map,dataTable,i,"sort_no"));
                                teacherModel.setMobile_number(ApiRequests.getCell(map,dataTable,i,"mobile_number"));
                                teacherModel.setSex(ApiRequests.getCell(map,dataTable,i,"sex"));
                                teacherModel.setPic_name(ApiRequests.getCell(map,dataTable,i,"pic_name"));

                                teachers.add(teacherModel);
                            }
                            // A success with zero rows leaves teachers empty and posts code 1,
                            // which refreshes the pane and toasts "no data".
                            if(dataTable.length==0){
                                message =new Message();
                                message.what =1;
                                message.obj="没有数据";
                                handler.sendMessage(message);
                            }else{
                                message =new Message();
                                // Code 10 only refreshes the adapter, since teachers has already
                                // been refilled in place.
                                message.what =10;
                                handler.sendMessage(message);
                            }

                        }else{
                            message =new Message();
                            message.what =1;
                            message.obj="没有数据";
                            handler.sendMessage(message);
                        }
                    }else{ //失败返回
                        message =new Message();
                        message.what =1;
                        message.obj=JsonUtil.optString(responseObj,"msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message =new Message();
                    message.what =1;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message =new Message();
                message.what =1;
                message.obj=t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    private void onDepartmentSelected(AdapterView parent,
                                      View view, int position, long id) {
        // Exactly one department ends up selected; with four items and position 2, items 0, 1 and
        // 3 are cleared and item 2 is set.
        for(int i=0;i<departments.size();i++){
            ClassItem classInfo=departments.get(i);
            if(i==position){
                classInfo.setSelected(true);
            }else{
                classInfo.setSelected(false);
            }
        }
        // The reload goes through the handler, whose case 11 refreshes the highlight and then
        // calls loadTeachers with the department id at this position.
        Message message =new Message();
        message.what =11;
        message.obj=position;
        handler.sendMessage(message);
    }
    //点击老师，跳转到老师风采或老师课表
    private void onTeacherSelected(AdapterView parent,
                                      View view, int position, long id) {
        if(tag!=null&&tag.equals("jsfc")){
            //老师风采
            Intent intent = new Intent();
            intent.setClass(CurriculumSelectTeacher.this, TeacherElegantDemeanourAct.class);
            // The single Teacher is cast to Serializable for the extra, so Teacher must implement
            // it or the cast fails at runtime.
            intent.putExtra("teacherModel", (Serializable) teachers.get(position));
            startActivity(intent);
        }else{
            Intent intent = new Intent();
            intent.setClass(CurriculumSelectTeacher.this, TeacherCurriculumAct.class);
            // The timetable screen gets the clicked index plus the whole list, so it can find the
            // chosen teacher.
            intent.putExtra("position",position);
            intent.putExtra("teacherList", (Serializable) teachers);
            startActivity(intent);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews so findViewById finds the two lists, and
        // initViews must come before loadDepartments because the callbacks and handler use both
        // adapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_list);
        //获取传递过来的标记
        tag=(String)getIntent().getSerializableExtra("tag");
        setTitleText("老师选择");

        initViews();

        //加载数据
        loadDepartments();
    }

}
