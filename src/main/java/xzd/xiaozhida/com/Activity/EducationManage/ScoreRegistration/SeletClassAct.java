/*
 * Lets the user pick classes from a single grade and returns them to the calling screen. It reads
 * earlier choices from the "banji" extra, clears the shared AllDataBean grade list and asks it to
 * load grades. Message 103 then runs loadClasses, which attaches each fetched class to its grade
 * in that shared list and always ends with message 104. Message 104 rebuilds gradeList from the
 * shared grades for the adapter. After that, messages 5, 6 and 7 change selections there, while
 * selectedGrade holds the one grade whose classes may be selected. Confirming sends every selected
 * class back as the result.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;

import app.adapter.GradeClassMultiSelectAdapter;

/**
 * 选择班级
 */
public class SeletClassAct extends BaseActivity implements View.OnClickListener {
    ExpandableListView classListView;
    GradeClassMultiSelectAdapter gradeAdapter;
    TextView confirmButton;
    /**
     * The one grade whose classes may currently be selected, or null when none is locked in.
     * Selecting in any other grade is refused with a toast until this is cleared.
     */
    Grade selectedGrade;
    /**
     * The adapter's data; it is rebuilt in place on message 104 because the adapter keeps this
     * list object.
     */
    List<Grade> gradeList = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is a Classes object, matched by class_id against every class of every
                // grade, so the same id under more than one grade is handled in each.
                case 5://切换单个班级的选择状态
                    Classes aClass = (Classes) msg.obj;
                    for(int m=0; m<gradeList.size(); m++) {
                        for(int n=0; n<gradeList.get(m).getmTheClass().size(); n++) {
                            if(aClass.getClass_id().equals(gradeList.get(m).getmTheClass().get(n).getClass_id())){
                                // Example: with class A of grade G1 selected, selectedGrade is G1.
                                // Tapping a class of G2 only shows the toast. Deselecting A leaves
                                // no selected class in G1, so selectedGrade returns to null and G2
                                // becomes selectable.
                                if(selectedGrade !=null){
                                    if(gradeList.get(m).getGrade_id().equals(selectedGrade.getGrade_id())){
                                        if(gradeList.get(m).getmTheClass().get(n).isSelect()){
                                            gradeList.get(m).getmTheClass().get(n).setSelect(false);
                                        }else {
                                            gradeList.get(m).getmTheClass().get(n).setSelect(true);
                                        }

                                        // isTrue stays true only if no class of this grade is
                                        // still selected, and then the grade lock is released.
                                        boolean isTrue = true;
                                        for(int j=0;j<gradeList.get(m).getmTheClass().size();j++){
                                            if(gradeList.get(m).getmTheClass().get(j).isSelect()){
                                                isTrue = false;
                                            }
                                        }
                                        if(isTrue){
                                            selectedGrade = null;
                                        }
                                    }else {
                                        Toast.makeText(SeletClassAct.this,"请选择相同年段!",Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    // No grade is locked yet, so the tapped class's grade becomes
                                    // the lock before the class's state is toggled.
                                    selectedGrade = gradeList.get(m);
                                    if(gradeList.get(m).getmTheClass().get(n).isSelect()){
                                        gradeList.get(m).getmTheClass().get(n).setSelect(false);
                                    }else {
                                        gradeList.get(m).getmTheClass().get(n).setSelect(true);
                                    }
                                }
                            }
                        }
                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                // msg.obj is a group index into gradeList. All of that grade's classes are set
                // selected, and the grade is locked if none was locked before.
                case 6://选中该年级的全部班级
                    Integer g = (Integer) msg.obj;
                    if(selectedGrade ==null){
                        selectedGrade = gradeList.get(g);
                        for(int i=0; i<gradeList.get(g).getmTheClass().size(); i++){
                            gradeList.get(g).getmTheClass().get(i).setSelect(true);
                        }
                    }else {
                        if(gradeList.get(g).getGrade_id().equals(selectedGrade.getGrade_id())){
                            for(int i=0; i<gradeList.get(g).getmTheClass().size(); i++){
                                gradeList.get(g).getmTheClass().get(i).setSelect(true);
                            }
                        }else {
                            Toast.makeText(SeletClassAct.this,"请选择相同年段!",Toast.LENGTH_SHORT).show();
                        }
                    }

                    gradeAdapter.notifyDataSetChanged();
                    break;
                // Inverts the state of each class in the group at index msg.obj. Within the locked
                // grade, the lock is released if the inversion leaves nothing selected.
                case 7://反转该年级各班级的选择状态
                    Integer grade = (Integer) msg.obj;
                    if(selectedGrade ==null){
                        selectedGrade = gradeList.get(grade);
                        for(int j=0; j<gradeList.get(grade).getmTheClass().size(); j++){
                            if(gradeList.get(grade).getmTheClass().get(j).isSelect()){
                                gradeList.get(grade).getmTheClass().get(j).setSelect(false);
                            }else {
                                gradeList.get(grade).getmTheClass().get(j).setSelect(true);
                            }

                        }
                    }else {
                        if(gradeList.get(grade).getGrade_id().equals(selectedGrade.getGrade_id())){
                            for(int j=0; j<gradeList.get(grade).getmTheClass().size(); j++){
                                if(gradeList.get(grade).getmTheClass().get(j).isSelect()){
                                    gradeList.get(grade).getmTheClass().get(j).setSelect(false);
                                }else {
                                    gradeList.get(grade).getmTheClass().get(j).setSelect(true);
                                }

                            }

                            boolean isTrue = true;
                            for(int i=0;i<gradeList.get(grade).getmTheClass().size();i++){
                                if(gradeList.get(grade).getmTheClass().get(i).isSelect()){
                                    isTrue = false;
                                }
                            }

                            if(isTrue){
                                selectedGrade = null;
                            }

                        }else {
                            Toast.makeText(SeletClassAct.this,"请选择相同年段!",Toast.LENGTH_SHORT).show();
                        }

                    }
                    gradeAdapter.notifyDataSetChanged();
                    break;
                // Failure reported by loadClasses: a toast shows the error and the list is left as
                // it was.
                case 101:
                    String err = (String)msg.obj;
                    Toast.makeText(SeletClassAct.this,"发生错误:"+err,Toast.LENGTH_SHORT).show();
                    break;
                // Classes are fetched only after the grades exist, because loadClasses attaches
                // each class to an entry of the shared grade list.
                case 103:
                    //获取年级数据成功
                    loadClasses();

                    break;
                case 104:
                    //班级数据加载完成
                    gradeList.clear();
                    // gradeList is filled from clone() of each shared grade rather than from the
                    // shared entries themselves.
                    for(Grade s : AllDataBean.getInstance().mGradeList){
                        gradeList.add((Grade) s.clone());
                    }
                    gradeAdapter.notifyDataSetChanged();
                    for(int i=0;i<gradeList.size();i++){
                        classListView.expandGroup(i);

                        for(int j=0; j<gradeList.get(i).getmTheClass().size(); j++) {
                            // When more than one class was passed in, the grade holding the first
                            // of them becomes the lock. The break only leaves the class loop, so
                            // the grade loop goes on expanding groups.
                            if(selectedClasses.size()>1) {
                                if (selectedClasses.get(0).getClass_id().equals(gradeList.get(i).getmTheClass().get(j).getClass_id())) {
                                    selectedGrade = gradeList.get(i);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Classes chosen earlier, as passed in by the caller; used to pre-mark classes and to pick the
     * initial locked grade.
     */
    List<Classes> selectedClasses = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sele_class);
        selectedClasses.clear();
        // The "banji" extra must hold a List of Classes; if the extra is absent, addAll receives
        // null and throws.
        selectedClasses.addAll((List<Classes>)getIntent().getSerializableExtra("banji"));
        setTitleText("选择班级");

        initViews();

        //获取年级列表
        AllDataBean.getInstance().mGradeList.clear();
        // The shared list is emptied first because loadClasses appends classes to its grades.
        // getGradeData is given this handler, and message 103 is what starts loadClasses.
        AllDataBean.getInstance().getGradeData(handler);
    }

    private void initViews() {
        classListView = (ExpandableListView)findViewById(R.id.classs_lv);
        gradeAdapter = new GradeClassMultiSelectAdapter(this,gradeList,handler);
        classListView.setAdapter(gradeAdapter);
        confirmButton = (TextView)findViewById(R.id.CreatTestScore_complete);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The request carries the current school year, term and user id, signed over the same merged
     * cmd and data that are sent as the body.
     */
    public void loadClasses(){
        JSONObject cmd = ApiRequests.buildCmdRequest("get_user_class");
        JSONObject data = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),"user_id",application.getUserInfo().getUserId());

        String vernum = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, data).toString(),ApiRequests.currentDateTime(),vernum).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 101;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    String in = response.body();
                    // The answer is read as a table: first a map from column name to index, then
                    // rows sized by that column count; each field is looked up by name through
                    // getCell. A null table adds no classes.
                    HashMap<String, Integer> colIndexMap = ApiRequests.parseColumnIndexMap(in);
                    String[][] table = ApiRequests.parseTable(colIndexMap.size(), in);
                    if (table != null){
                        for (int i=0; i<table.length; i++){
                            Classes theClass = new Classes();
                            theClass.setGrade_id(ApiRequests.getCell(colIndexMap,table,i,"grade_id"));
                            theClass.setClass_name(ApiRequests.getCell(colIndexMap,table,i,"class_name"));
                            theClass.setClass_no(ApiRequests.getCell(colIndexMap,table,i,"class_no"));
                            theClass.setClass_id(ApiRequests.getCell(colIndexMap,table,i,"class_id"));
                            theClass.setGrade_no(ApiRequests.getCell(colIndexMap,table,i,"grade_no"));

                            //查找所选的班级，如果存在，标注为已选择
                            boolean isSelected = false;
                            for(int j=0;j<selectedClasses.size()-1;j++) {
                                if (selectedClasses.get(j).getClass_id().equals(ApiRequests.getCell(colIndexMap, table, i, "class_id"))) {
                                    isSelected = true;
                                }
                            }
                            // A class whose id is found among the passed-in selection starts out
                            // selected.
                            theClass.setSelect(isSelected);

                            // The class is added to every shared grade whose grade_id equals the
                            // class's grade_no; a class with no matching grade is dropped.
                            for(int k=0;k<AllDataBean.getInstance().mGradeList.size();k++){
                                if (AllDataBean.getInstance().mGradeList.get(k).getGrade_id().equals(theClass.getGrade_no())){
                                    AllDataBean.getInstance().mGradeList.get(k).getmTheClass().add(theClass);
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Message 104 is also sent after the catch, so when parsing fails the grades are
                // still shown, holding whatever classes were attached before the error.
                Message msg = new Message();
                msg.what = 104;
                handler.sendMessage(msg);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.CreatTestScore_complete://所选班级提交
                // Collects selected classes in grade order, then class order; with nothing
                // selected an empty list is returned.
                List<Classes> classes = new ArrayList<>();
                for(int i=0; i< gradeList.size(); i++){
                    for(int j=0; j< gradeList.get(i).getmTheClass().size(); j++){
                        if(gradeList.get(i).getmTheClass().get(j).isSelect()){
                            classes.add(gradeList.get(i).getmTheClass().get(j));
                        }
                    }
                }
                // This intent only carries the list back to the caller through setResult with
                // result code 1; it does not start the named activity.
                Intent intent = new Intent(this, CreatTestScoreAct.class);
                intent.putExtra("select", (Serializable) classes);
                setResult(1,intent);
                finish();

                break;
        }
    }
}
