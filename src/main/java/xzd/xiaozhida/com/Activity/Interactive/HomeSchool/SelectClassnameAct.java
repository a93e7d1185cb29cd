/*
 * Shows grades with their classes in an expandable list so the user can tick classes, then returns
 * the ticked ones to FaqiTongzhi. All data lives in the shared AllDataBean.mGradeList, which
 * onCreate clears and the adapter displays. loadGrades fills grades, its response posts message 2,
 * and mHandler then calls loadClasses, which attaches each class to the grade whose grade_id
 * equals the class's grade_no. Taps reach mHandler and toggle flags in that list. The ensure
 * button returns the ticked classes with result 4 and flag "0"; back or exit returns result 4 with
 * flag "1".
 */
package xzd.xiaozhida.com.Activity.Interactive.HomeSchool;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.util.ApiRequests;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AllDataBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;

import app.adapter.GradeClassAdapter;

public class SelectClassnameAct extends BaseActivity implements View.OnClickListener {

    GradeClassAdapter mAdapter;
    /**
     * Classes already chosen by the caller; loadClasses pre-ticks every loaded class whose
     * class_id appears in this list.
     */
    List<Classes> mySelectClass;
    /**
     * Runs on the main thread. Message 1 reports an error, 2 means grades are loaded so classes
     * load next, and 4 refreshes the list. Message 3 is a class tapped in GradeClassAdapter, which
     * gets this handler; 6 and 7 are not sent in this class.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String errorStr = (String) msg.obj;
                    // The refresh shows whatever was loaded before the failure, so grades can
                    // still appear when the class request fails.
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(SelectClassnameAct.this, "发生错误:" + errorStr, Toast.LENGTH_SHORT).show();
                    break;
                case 2://年级加载完后加载班级
                    loadClasses();
                    break;
                case 4:
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Matches by class_id across every grade rather than toggling the tapped
                    // object itself, and the new state is the opposite of the tapped object's
                    // flag. If it was ticked, every class with that id is set to false.
                    Classes classes = (Classes) msg.obj;
                    for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
                        for (int j = 0; j < AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size(); j++) {
                            if (AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j).getClass_id().equals(classes.getClass_id())) {
                                if (classes.isSelect()) {
                                    AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j).setSelect(false);
                                } else {
                                    AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j).setSelect(true);
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    // Ticks every class of the grade at this index.
                    int grade_position1 = (int) msg.obj;
                    for (int i = 0; i < AllDataBean.getInstance().mGradeList.get(grade_position1).getmTheClass().size(); i++) {
                        AllDataBean.getInstance().mGradeList.get(grade_position1).getmTheClass().get(i).setSelect(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    // Inverts each class in the grade separately, so a grade with one ticked and
                    // two unticked classes ends with one unticked and two ticked.
                    int grade_position = (int) msg.obj;
                    for (int i = 0; i < AllDataBean.getInstance().mGradeList.get(grade_position).getmTheClass().size(); i++) {
                        if (AllDataBean.getInstance().mGradeList.get(grade_position).getmTheClass().get(i).isSelect()) {
                            AllDataBean.getInstance().mGradeList.get(grade_position).getmTheClass().get(i).setSelect(false);
                        } else {
                            AllDataBean.getInstance().mGradeList.get(grade_position).getmTheClass().get(i).setSelect(true);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_classname);
        mySelectClass = (List<Classes>) getIntent().getSerializableExtra("selectClassList");

        setTitleText("选择班级");
        initViews();
        // The singleton outlives this screen, so any grades from an earlier visit are dropped
        // before the new load fills it.
        AllDataBean.getInstance().mGradeList.clear();
        // Classes are attached to grades, so grades load first and their response sends message 2
        // to start loadClasses.
        loadGrades();
    }

    private void initViews() {
        Button ensureButton = (Button) findViewById(R.id.ensure_select);
        ensureButton.setOnClickListener(this);
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.grade_class_expand);

        // The adapter holds the same list object that the callbacks fill, so notifyDataSetChanged
        // is enough to show the new rows.
        mAdapter = new GradeClassAdapter(this, AllDataBean.getInstance().mGradeList, mHandler);
        expandableListView.setAdapter(mAdapter);
        expandableListView.setGroupIndicator(null);//隐藏箭头
    }

    private void loadClasses() {
        JSONObject body = ApiRequests.buildCmdRequest("get_user_class");//设置命令代码
        JSONObject body_data = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(), "user_id", application.getUserInfo().getUserId());//设置数据
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, body_data));//创建sign
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body, body_data).toString(),
                        ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        mHandler.sendMessage(message);
                    }

                    @TargetApi(19)
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json = response.body();
                            // map gives each column name's index, so getCell can read a row's
                            // field by name from the string table.
                            HashMap<String, Integer> map = ApiRequests.parseColumnIndexMap(json);//json解析表名
                            String[][] table = ApiRequests.parseTable(map.size(), json);//json解析表数据
                            if (table != null) {
                                for (int i = 0; i < table.length; i++) {
                                    Classes classes = new Classes();
                                    classes.setGrade_id(ApiRequests.getCell(map, table, i, "grade_id"));
                                    classes.setClass_name(ApiRequests.getCell(map, table, i, "class_name"));
                                    classes.setClass_no(ApiRequests.getCell(map, table, i, "class_no"));
                                    classes.setClass_id(ApiRequests.getCell(map, table, i, "class_id"));
                                    classes.setGrade_no(ApiRequests.getCell(map, table, i, "grade_no"));
                                    // temp becomes true when any entry of mySelectClass has this
                                    // row's class_id; duplicate entries change nothing.
                                    boolean temp = false;
                                    for (int k = 0; k < mySelectClass.size(); k++) {
                                        if (ApiRequests.getCell(map, table, i, "class_id").equals(mySelectClass.get(k).getClass_id())) {
                                            temp = true;
                                        }
                                    }
                                    if (temp) {
                                        classes.setSelect(true);
                                    } else {
                                        classes.setSelect(false);
                                    }
                                    // Outside the "bzrgjx" type every class goes under its grade.
                                    // A class whose grade_no matches no loaded grade_id is not
                                    // added anywhere.
                                    if (!getIntent().getStringExtra("type").equals("bzrgjx")) {
                                        for (int j = 0; j < AllDataBean.getInstance().mGradeList.size(); j++) {
                                            if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(classes.getGrade_no())) {
                                                AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(classes);
                                            }
                                        }
                                    } else {
                                        try {
                                            // In "bzrgjx" mode only the class whose id equals the
                                            // user's first class is kept. If the lookup throws,
                                            // for example when the user's class list is empty, the
                                            // catch drops just this row and the loop goes on.
                                            if (application.getUserInfo().getmClass().get(0).getClass_id().equals(ApiRequests.getCell(map, table, i, "class_id"))) {
                                                for (int j = 0; j < AllDataBean.getInstance().mGradeList.size(); j++) {
                                                    if (AllDataBean.getInstance().mGradeList.get(j).getGrade_id().equals(classes.getGrade_no())) {
                                                        AllDataBean.getInstance().mGradeList.get(j).getmTheClass().add(classes);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Removing through the iterator avoids a
                                // ConcurrentModificationException. Grades left empty are dropped,
                                // so this mode shows only the grade that holds the kept class.
                                if (getIntent().getStringExtra("type").equals("bzrgjx")) {
                                    Iterator<Grade> it = AllDataBean.getInstance().mGradeList.iterator();
                                    while (it.hasNext()) {
                                        Grade g = it.next();
                                        if (g.getmTheClass().size() == 0) {
                                            it.remove();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent after success and after a parse exception alike, so the list is
                        // refreshed in both cases.
                        Message message = new Message();
                        message.what = 4;
                        mHandler.sendMessage(message);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selection flags on the shared Classes objects when the screen is destroyed,
        // so the ticks don't stay set on them.
        for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
            for (int k = 0; k < AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size(); k++) {
                AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(k).setSelect(false);
            }
        }
    }

    @TargetApi(19)
    @Override
    public void onClick(View v) {
        // Opens FaqiTongzhi as a new screen, passing on the title, content and the two int extras
        // with name "3". The branch then falls through to finish at the end of the method.
        if (v.getId() == R.id.lk_back) {
            Intent intent1 = new Intent(SelectClassnameAct.this, FaqiTongzhi.class);
            intent1.putExtra("biaoti", getIntent().getStringExtra("biaoti"));
            intent1.putExtra("content", getIntent().getStringExtra("content"));
            // requireNonNull throws if the intent carries no extras; the next line reuses the same
            // Bundle unchecked.
            intent1.putExtra("huizhi", Objects.requireNonNull(getIntent().getExtras()).getInt("huizhi"));
            intent1.putExtra("duanxin", getIntent().getExtras().getInt("duanxin"));
            intent1.putExtra("name", "3");
            startActivity(intent1);
        } else if (v.getId() == R.id.ensure_select) {
            // Collects ticked classes grade by grade, so the result keeps the list's grade order
            // and then class order.
            ArrayList<Classes> selectedGradeClassList = new ArrayList<>();
            for (int i = 0; i < AllDataBean.getInstance().mGradeList.size(); i++) {
                for (int j = 0; j < AllDataBean.getInstance().mGradeList.get(i).getmTheClass().size(); j++) {
                    if (AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j).isSelect()) {
                        selectedGradeClassList.add(AllDataBean.getInstance().mGradeList.get(i).getmTheClass().get(j));
                    }
                }
            }
            // With nothing ticked, the toast is shown and the early return keeps the screen open.
            if (selectedGradeClassList.size() > 0) {
                Intent intent = new Intent(this, FaqiTongzhi.class);
                intent.putExtra("flag", "0");
                // The list is passed as a Serializable extra, and flag "0" tells the receiver that
                // a selection was confirmed.
                intent.putExtra("select", selectedGradeClassList);
                setResult(4, intent);
            } else {
                Toast.makeText(this, "请选择发送班级!", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // Taps on any other view are ignored and do not close the screen.
            return;
        }
        finish();
    }

    @Override
    public void exitActivity() {
        super.exitActivity();
        // Leaving through exitActivity also reports a cancel, so the caller always gets a result
        // 4.
        cancelAndTurnBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so auto-repeat events don't send a second result.
        // The method returns false for every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelAndTurnBack();
        }
        return false;
    }

    private void cancelAndTurnBack() {
        Intent intent0 = new Intent(this, FaqiTongzhi.class);
        // Result code 4 matches the confirm path; flag "1" marks it as cancelled, with no class
        // list.
        intent0.putExtra("flag", "1");
        setResult(4, intent0);
        finish();
    }

    public void loadGrades() {
        // Requests all rows of the "grade" data set; the condition body is empty, so nothing is
        // filtered.
        JSONObject body = ApiRequests.buildDyRequest("getData", "grade");//设置命令代码
        JSONObject body_data = new JSONObject();//设置数据
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(body, body_data));//创建sign
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(body, body_data).toString(),
                        ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = t.getMessage();
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String json = response.body();
                            HashMap<String, Integer> map = ApiRequests.parseColumnIndexMap(json);//json解析表名
                            String[][] table = ApiRequests.parseTable(map.size(), json);//json解析表数据
                            if (table != null) {
                                for (int i = 0; i < table.length; i++) {
                                    Grade grade = new Grade();
                                    grade.setGrade_id(ApiRequests.getCell(map, table, i, "grade_id"));
                                    grade.setGrade_name(ApiRequests.getCell(map, table, i, "grade_name"));
                                    // Each grade gets its own empty class list, which loadClasses
                                    // later appends to.
                                    grade.setmTheClass(new ArrayList<>());
                                    AllDataBean.getInstance().mGradeList.add(grade);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        // Message 2 is sent even when parsing failed, so loadClasses still runs,
                        // but with no grades no class can be attached.
                        message.what = 2;
                        mHandler.sendMessage(message);
                    }
                });

    }
}
