/*
 * Shows the current user's classes for the current school year and term as an expandable list, and
 * loads each class's students the first time its group is tapped. Both network callbacks fill
 * AllDataBean's shared class list and then post a message to a main-looper Handler. That handler
 * refreshes whichever adapter the "flag" extra chose and expands a loaded group. The same handler
 * is given to the adapter, and its cases 5 to 7 change selection states from a Student or group
 * index carried in the message. In selection mode the finish button returns every selected student
 * with result code 3; leaving by back returns result code 3 with flag "1".
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.ClassStudentAdapter;
import app.adapter.ClassDirectoryAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

/**
 * Picks students grouped by class. With flag "0" it is a multi-select screen with a finish button
 * and ClassStudentAdapter. Any other value shows a read-only class directory through
 * ClassDirectoryAdapter. Both adapters and this class share AllDataBean's mClassList, so that list
 * is changed in place and never reassigned.
 */
public class SelectPersonalAct extends BaseActivity implements View.OnClickListener{
    /**
     * A tap on a group whose student list is empty loads that class instead of expanding it; see
     * initViews.
     */
    private ExpandableListView classListView;
    /**
     * Compared with equals throughout, starting in onCreate, so the launching intent must supply
     * it; "0" means selection mode.
     */
    String flag;
    /**
     * Only the adapter matching flag is created, so the other of these two fields stays null for
     * the life of the screen.
     */
    ClassStudentAdapter classAdapter;
    ClassDirectoryAdapter studentAdapter;
    /**
     * Built on the main looper so the Retrofit callbacks can hand results here and views are only
     * touched on the UI thread. Codes used: 1 request failed, 3 students of a group loaded, 4
     * classes loaded, 5 toggle one student, 6 select a whole group, 7 invert a whole group.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // onFailure of either request puts the Throwable in obj; its message is
                    // appended to the toast.
                    Throwable ex = (Throwable) msg.obj;
                    if (flag.equals("0")){
                        classAdapter.notifyDataSetChanged();
                    }else{
                        studentAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(SelectPersonalAct.this,"发生错误!" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // obj is the group position boxed by loadStudents.
                    int index1 = (Integer)msg.obj;
                    // Needed because the group click listener returned true for an unloaded group,
                    // which kept the list from expanding it.
                    classListView.expandGroup(index1);
                    if (flag.equals("0")){
                        classAdapter.notifyDataSetChanged();
                    }else{
                        studentAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    if (flag.equals("0")){
                        classAdapter.notifyDataSetChanged();
                    }else{
                        studentAdapter.notifyDataSetChanged();
                    }
                    break;
                // The passed Student is matched by student_id in every class, so each copy of the
                // same student is changed. The new state is the opposite of the passed object's
                // isSelect, not of each copy's own state: if the passed student is selected, every
                // matching copy becomes unselected.
                case 5://选择或取消单个学生
                    Student student = (Student)msg.obj;
                    for (int i = 0; i < AllDataBean.getInstance().mClassList.size(); i ++){
                        for (int j = 0; j < AllDataBean.getInstance().mClassList.get(i).getmStudentList().size(); j ++){
                            if (AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j).getStudent_id().equals(student.getStudent_id())){
                                if (student.isSelect()){
                                    AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j).setSelect(false);
                                }else{
                                    AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j).setSelect(true);
                                }
                            }
                        }
                    }
                    classAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    int index2 = (Integer)msg.obj;
                    // Marks every student of group index2 as selected, whatever their previous
                    // state.
                    for (int j = 0; j < AllDataBean.getInstance().mClassList.get(index2).getmStudentList().size(); j ++){
                        AllDataBean.getInstance().mClassList.get(index2).getmStudentList().get(j).setSelect(true);
                    }
                    classAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    int index3 = (Integer)msg.obj;
                    // Inverts each student of the group on its own: with two selected and one not,
                    // the result is one selected and two not.
                    for (int j = 0; j < AllDataBean.getInstance().mClassList.get(index3).getmStudentList().size(); j ++){
                        if (AllDataBean.getInstance().mClassList.get(index3).getmStudentList().get(j).isSelect()){
                            AllDataBean.getInstance().mClassList.get(index3).getmStudentList().get(j).setSelect(false);
                        }else{
                            AllDataBean.getInstance().mClassList.get(index3).getmStudentList().get(j).setSelect(true);
                        }
                    }
                    classAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Result for leaving without choosing; flag "1" tells the caller that no student list is
     * attached. Used by both exitActivity and the back key.
     */
    private void finishWithFlag() {
        Intent intent = new Intent(this,FaqiTongzhi.class);
        intent.putExtra("flag","1");
        setResult(3,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_personal);
        // Read before initViews, because that method chooses the button visibility and the adapter
        // from this value.
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("0")){
            setTitleText("选择个人");
            List<Student> selectStudentList = (List<Student>) getIntent().getSerializableExtra("selectStudentList");
        }else{
            setTitleText("班级通讯录");
        }
        initViews();
        // The singleton keeps classes from an earlier visit, so they are removed before loading.
        // The list is cleared rather than replaced because the adapter built in initViews holds
        // this same list object.
        AllDataBean.getInstance().mClassList.clear();
        loadClasses();//获取所有班级
    }

    private void initViews() {
        Button set = (Button) findViewById(R.id.btn_fin_select);
        if (flag.equals("0")){
            set.setOnClickListener(this);
        }else{
            // Without a finish button the directory mode cannot produce a selection result.
            set.setVisibility(View.GONE);
        }
        classListView = (ExpandableListView) findViewById(R.id.class_list);
        //Adapter
        BaseExpandableListAdapter baseAdapter;
        if (flag.equals("0")){
            classAdapter = new ClassStudentAdapter(this, AllDataBean.getInstance().mClassList, handler);
            baseAdapter = classAdapter;
        }else{
            studentAdapter = new ClassDirectoryAdapter(this, AllDataBean.getInstance().mClassList, handler,getIntent().getStringExtra("type"));
            baseAdapter = studentAdapter;
        }
        classListView.setAdapter(baseAdapter);
        // Removes the default expand arrow drawn beside each group.
        classListView.setGroupIndicator(null);
        // Returning true consumes the click, so an unloaded group stays closed until message 3
        // expands it. Returning false lets the list toggle a loaded group as usual. A class whose
        // load gave zero rows stays empty and is requested again on each tap.
        classListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (AllDataBean.getInstance().mClassList.get(groupPosition).getmStudentList().size() == 0){
                loadStudents(groupPosition,AllDataBean.getInstance().mClassList.get(groupPosition));//获取学生
                return true;
            }
            return false;
        });
    }


    private void loadClasses() {
        // Requests the user's classes for the current school year and term.
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject userInfo = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term(), "user_id", application.getUserInfo().getUserId());
        // The signed body and the first argument are built from the same request with its
        // conditions, plus the current time.
        String json = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, userInfo));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, userInfo).toString(), ApiRequests.currentDateTime(), json)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t;
                        handler.sendMessage(msg);
                    }

                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String text = response.body();
                            // Maps column names to indexes; getCell reads row i's value for a
                            // named column through this map, and parseTable is given the column
                            // count.
                            HashMap<String,Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(text);
                            String[][] dataArray = ApiRequests.parseTable(columnIndexMap.size(), text);
                            if (dataArray != null) {
                                for (int i = 0;i<dataArray.length;i++){
                                    Classes classes = new Classes();
                                    classes.setGrade_id(ApiRequests.getCell(columnIndexMap, dataArray, i, "grade_id"));
                                    classes.setClass_name(ApiRequests.getCell(columnIndexMap, dataArray, i, "class_name"));
                                    classes.setClass_no(ApiRequests.getCell(columnIndexMap, dataArray, i, "class_no"));
                                    classes.setClass_id(ApiRequests.getCell(columnIndexMap, dataArray, i, "class_id"));
                                    classes.setGrade_no(ApiRequests.getCell(columnIndexMap, dataArray, i, "grade_no"));
                                    // Starts each class with an empty student list, which is what
                                    // makes the first group tap call loadStudents.
                                    classes.setmStudentList(new ArrayList<Student>());

                                    // For type "bzrgjx" only the class whose class_id equals the
                                    // user's first class is kept. An exception in that lookup is
                                    // printed and that row is skipped, while the other rows are
                                    // still processed.
                                    if (getIntent().getStringExtra("type").equals("bzrgjx")){
                                        try{
                                            if (application.getUserInfo().getmClass().get(0).getClass_id().equals(ApiRequests.getCell(columnIndexMap, dataArray, i, "class_id"))){
                                                AllDataBean.getInstance().mClassList.add(classes);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        AllDataBean.getInstance().mClassList.add(classes);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent after a parse failure as well, so the adapter always refreshes once
                        // the response arrives.
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * 学生列表
     */
    private void loadStudents(final int position,Classes classes) {
        // Requests the students of one class, filtered by class_id for the same year and term.
        JSONObject jsonObject = ApiRequests.buildDyRequest("getData", "student");
        JSONObject userInfo = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term() + "", "class_id", classes.getClass_id());
        String json = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, userInfo));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, userInfo).toString(), ApiRequests.currentDateTime(), json)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = t;
                            handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String text = response.body();
                            HashMap<String,Integer> columnIndexMap = ApiRequests.parseColumnIndexMap(text);
                            String[][] dataArray = ApiRequests.parseTable(columnIndexMap.size(), text);
                            if (dataArray != null) {
                                // Old rows are cleared only when a table was parsed, so a failed
                                // parse leaves the previous list in place.
                                classes.getmStudentList().clear();
                                for (int i = 0;i<dataArray.length;i++){
                                    Student bean = new Student();
                                    bean.setClass_id(ApiRequests.getCell(columnIndexMap, dataArray, i, "class_id"));
                                    bean.setSeat_no(ApiRequests.getCell(columnIndexMap, dataArray, i, "seat_no"));
                                    bean.setStudent_id(ApiRequests.getCell(columnIndexMap, dataArray, i, "student_id"));
                                    bean.setSchool_no(ApiRequests.getCell(columnIndexMap, dataArray, i, "school_no"));
                                    bean.setStudent_name(ApiRequests.getCell(columnIndexMap, dataArray, i, "student_name"));
                                    bean.setEnter_school_time(ApiRequests.getCell(columnIndexMap, dataArray, i, "enter_school_time"));
                                    bean.setClass_name(ApiRequests.getCell(columnIndexMap, dataArray, i, "class_name"));
                                    bean.setSex(ApiRequests.getCell(columnIndexMap, dataArray, i, "sex"));
                                    bean.setGuardian_mobile(ApiRequests.getCell(columnIndexMap, dataArray, i, "guardian_mobile"));
                                    // Rows are appended to the captured Classes object, which is
                                    // cleared first, so a later response for the same class
                                    // replaces the earlier rows.
                                    classes.getmStudentList().add(bean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent even if parsing failed, so the group is expanded and shows whatever
                        // rows the list holds, possibly none.
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = position;
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void exitActivity() {
        super.exitActivity();
        finishWithFlag();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Collects selected students from every class loaded so far; classes never opened have
            // empty lists and add nothing.
            case R.id.btn_fin_select://完成
                List<Student> studentList = new ArrayList<>();
                for (int i = 0; i < AllDataBean.getInstance().mClassList.size(); i ++){
                    for (int j = 0; j < AllDataBean.getInstance().mClassList.get(i).getmStudentList().size(); j ++){
                        if (AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j).isSelect()){
                            studentList.add(AllDataBean.getInstance().mClassList.get(i).getmStudentList().get(j));
                        }
                    }
                }
                // With nothing selected the screen stays open and only shows a toast.
                if (studentList.size() > 0){
                    Intent intent = new Intent(this,FaqiTongzhi.class);
                    intent.putExtra("flag","0");
                    // The ArrayList is passed as Serializable, so each Student in it must be
                    // serializable for the intent extras.
                    intent.putExtra("select",(Serializable)studentList);
                    setResult(3,intent);
                    finish();
                }else{
                    Toast.makeText(this, "请选择发送班级!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held back key finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithFlag();
        }
        return false;
    }
}
