/*
 * Shows one student's scores for one exam as a four-column grid and can pass those scores on to an
 * SMS sending screen. onCreate reads the exam and class from the launching intent and calls
 * loadScores. loadScores sends a signed request, fills rows, kemuText, contentText and yuLanList
 * from the reply, and then binds the grid through ScoreGridAdapter. The send button and the
 * popup's confirm both run the same school SMS check. When the server allows it, they start
 * SendMsgAct with that shared state plus the current types and stuName.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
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

import app.dialog.ClassFilterPopup;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.ExamScore;
import xzd.xiaozhida.com.bean.YuLanClass;

/**
 * The list fields are filled once by loadScores and read later by the click handlers, so a send
 * made before the score reply arrives passes whatever the lists hold at that moment.
 */
public class NewScoreAct extends BaseActivity implements View.OnClickListener{
    private GridView resultGrid;
    TextView sendButton;
    TextView selectButton;
    private ProgressDialog progressDialog;
    MyApplication app;
    LinearLayout buttonLayout;
    private String examId;                  //考试id
    ExamScore stuExam;
    /**
     * Set only in loadScores after a successful reply; the adapter reads its length, and the same
     * array is sent to SendMsgAct.
     */
    String[] fields;                        //所有考试记录字段
    private String stuName;
    String classId="";//班级id
    /**
     * Starts as three "1" values and is replaced as a whole by the array that the popup's confirm
     * or filter callback delivers.
     */
    String[] types ={"1","1","1"};

    /**
     * Row 0 holds the column titles; each later row is one subject, in the order the server
     * returned them.
     */
    private List<NewScoreResultAt.ScoreRow> rows = new ArrayList<>();           //用来存放考试记录
    ScoreGridAdapter adapter;
    private String className="";
    /**
     * Holds subject names rather than scores: setScore1 to setScore10 receive the names of
     * subjects 1 to 10, for the preview on SendMsgAct.
     */
    NewScoreResultAt.ScoreRow contentText=new NewScoreResultAt.ScoreRow();
    /**
     * Each subject name is followed by a comma, so subjects A and B give "A,B,"; it is sent on as
     * kemu_text.
     */
    StringBuffer kemuText=new StringBuffer();
    /**
     * One entry per subject, with its check, class and grade flags starting at 0; handed to
     * ClassFilterPopup.
     */
    List<YuLanClass> yuLanList=new ArrayList<>();

    private void showMessage(String msg)
    {
        // The confirm button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("确定",null)
                .show();
    }
    private int failCount=0;
    /**
     * Bound to the main looper, so toasts and dialogs requested from network callbacks are shown
     * on the UI thread. Code 1 carries an Exception, code 2 carries text to toast, and code 200
     * closes the progress dialog and reports failCount.
     */
    Handler handler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Exception e = (Exception) msg.obj;
                    Toast.makeText(NewScoreAct.this, "发生错误!" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String result = (String) msg.obj;
                    Toast.makeText(NewScoreAct.this, result + "", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    progressDialog.cancel();
                    // The success count is written as a fixed 0; with failCount 3 the dialog
                    // reports zero sent and three failed.
                    String displyesStr = "发送成功0条,发送失败"+failCount+"条";
                    showMessage(displyesStr);
                    break;
            }

        }
    } ;
    /**
     * 将考试记录数据绑定到表格中
     */
    private void bindGrid(){
        int fieldLength=fields.length;

        // The new adapter wraps the shared rows list itself, so rows must be complete before this
        // runs; the redraw then shows rows.size() times four cells.
        adapter = new ScoreGridAdapter(NewScoreAct.this, rows);
        resultGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 异步线程获取该学生某次考试下所有科目的考试记录
     */
    private void loadScores(){
        try{
            // exam_id comes from the serialized ExamScore and stu_id from the school_no intent
            // extra.
            JSONObject json = new JSONObject();
            json.put("exam_id", stuExam.getStu_exam_id());
            json.put("stu_id", getIntent().getStringExtra("school_no"));
            // Columns requested from the server; the loop below reads course_name, score,
            // class_rank and grade_rank by name through the column index map.
            List<String> colNames = new ArrayList<String>();
            colNames.add("course_id");
            colNames.add("course_name");
            colNames.add("score");
            colNames.add("class_rank");
            colNames.add("grade_rank");
            colNames.add("position_percent");
            colNames.add("position_actual_percent");
            // The signature is built from a request assembled the same way as the body posted on
            // the next line, sent together with the current date-time, so both builder chains must
            // stay identical.
            String sign_key=ApiRequests.buildSignedBody(ApiRequests.addCondition(ApiRequests.attachRowData(ApiRequests.buildDyRequest("getData", "m_get_stu_scores"), colNames), json));
            ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ApiRequests.attachRowData(ApiRequests.buildDyRequest("getData", "m_get_stu_scores"), colNames), json).toString(), ApiRequests.currentDateTime(),sign_key).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure becomes a code 2 toast with the throwable's message, and
                    // nothing is bound.
                    Message msg=new Message();
                    msg.what=2;
                    msg.obj=t.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result  = response.body();
                        JSONObject json=new JSONObject(result);
                        // Only code "0" fills the grid; any other code toasts the server's msg and
                        // returns before bindGrid, so the grid stays empty.
                        if(JsonUtil.optString(json,"code").equals("0")) {
                            // An empty result returns before the header row is added, so rows
                            // stays empty and no adapter is set.
                            if (JsonUtil.optJSONObject(json, "results").optInt("record_count") < 1) {
                                Message msg=new Message();
                                msg.what=2;
                                msg.obj = "当前暂无数据";
                                handler.sendMessage(msg);
                                return;
                            }

                            // Four display columns; the adapter uses fields.length as its column
                            // bound.
                            fields = new String[]{"name","class_rank", "grade_rank","total_score"};
                            String[] fieldsText={ "科目",  "班级排名", "年段排名","分数"};
                            // The titles go into the same setters that data rows use, so the
                            // adapter draws the header like any other row.
                            NewScoreResultAt.ScoreRow scoreRow=new NewScoreResultAt.ScoreRow();
                            scoreRow.setName(fieldsText[0]);
                            scoreRow.setClassRank(fieldsText[1]);
                            scoreRow.setGradeRank(fieldsText[2]);
                            scoreRow.setTotalScore(fieldsText[3]);
                            rows.add(scoreRow);

                            HashMap<String, Integer> colIndex= ApiRequests.parseColumnIndexMap(result);
                            // tableData has one inner array per returned subject; if it is null,
                            // only the header row is added and the grid shows just the titles.
                            String[][] tableData= ApiRequests.parseTable(colIndex.size(),result);
                            if(tableData!=null){
                                //存储列表数据
                                for(int i=0;i<tableData.length;i++){
                                    String kemu_name=ApiRequests.getCell(colIndex,tableData,i,"course_name");
                                    kemuText.append(kemu_name).append(",");
                                    String score=ApiRequests.getCell(colIndex,tableData,i,"score");;
                                    // Index 0 holds the class rank and index 1 the grade rank, and
                                    // they go into the matching setters below.
                                    String[] percentArrs={"",""};
                                    percentArrs[0]=ApiRequests.getCell(colIndex,tableData,i,"class_rank");
                                    percentArrs[1]=ApiRequests.getCell(colIndex,tableData,i,"grade_rank");
                                    scoreRow=new NewScoreResultAt.ScoreRow();
                                    scoreRow.setName(kemu_name);
                                    scoreRow.setGradeRank(percentArrs[1]);
                                    scoreRow.setClassRank(percentArrs[0]);
                                    scoreRow.setTotalScore(score);
                                    rows.add(scoreRow);

                                    YuLanClass yuLanclass=new YuLanClass();
                                    yuLanclass.setKemu(kemu_name);
                                    yuLanclass.setIsCheck(0);
                                    yuLanclass.setIsClass(0);
                                    yuLanclass.setIsGrade(0);
                                    yuLanList.add(yuLanclass);
                                }
                            }

                        }else {
                            Message msg=new Message();
                            msg.what=2;
                            msg.obj=JsonUtil.optString(json,"msg");
                            handler.sendMessage(msg);
                            return;
                        }

                        //添加预览参数
                        for(int i=1;i<rows.size();i++){
                            if(i==1) contentText.setScore1(rows.get(i).getName());
                            if(i==2) contentText.setScore2(rows.get(i).getName());
                            if(i==3) contentText.setScore3(rows.get(i).getName());
                            if(i==4) contentText.setScore4(rows.get(i).getName());
                            if(i==5) contentText.setScore5(rows.get(i).getName());
                            if(i==6) contentText.setScore6(rows.get(i).getName());
                            if(i==7) contentText.setScore7(rows.get(i).getName());
                            if(i==8) contentText.setScore8(rows.get(i).getName());
                            if(i==9) contentText.setScore9(rows.get(i).getName());
                            if(i==10) contentText.setScore10(rows.get(i).getName());
                        }

                        //绑定到表格中
                        bindGrid();
                    } catch (Exception e) {
                        Message msg=new Message();
                        msg.what=1;
                        msg.obj=e;
                        handler.sendMessage(msg);
                    }
                }
            });
        }catch (Exception e){
            // Catches failures while building the request, before any call is enqueued.
            Message msg=new Message();
            msg.what=1;
            msg.obj=e;
            handler.sendMessage(msg);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_result);
        app=(MyApplication)getApplicationContext();
        app.addActivity(this);

        // class_name and class_id are only passed on to SendMsgAct.
        className=getIntent().getStringExtra("class_name");
        classId=getIntent().getStringExtra("class_id");
        classId=getIntent().getStringExtra("class_id");
        sendButton=this.findViewById(R.id.sendButton);
        selectButton=this.findViewById(R.id.selectButton);
        buttonLayout=this.findViewById(R.id.button_layout);
        // The launching intent must carry "flaga", since equals is called on it directly; only "1"
        // shows and wires the send and select buttons, and any other value hides them.
        if(getIntent().getStringExtra("flaga").equals("1")){
            buttonLayout.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(this);
            selectButton.setOnClickListener(this);
        }else {
            buttonLayout.setVisibility(View.GONE);

        }
        resultGrid = (GridView)findViewById(R.id.result_grid);
        // stu_exam must be present and must be an ExamScore, because its id and name are read
        // right away.
        stuExam =(ExamScore)getIntent().getSerializableExtra("stu_exam");
        examId=stuExam.getStu_exam_id();
        getIntent().getStringExtra("student_id");
        setTitleText(stuExam.getStu_exam_name());
        // stuName starts as the exam's name and is replaced by the text the popup returns.
        stuName=stuExam.getStu_exam_name();
        // Called after resultGrid is found, because the reply path ends in bindGrid, which sets
        // the adapter on it.
        loadScores();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so the application's activity list drops this
        // screen.
        app.removeActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnBack:
                this.finish();
                break;
            case R.id.selectButton:
                // The popup gets the subject list that loadScores filled, so opening it before the
                // reply arrives shows no subjects.
                ClassFilterPopup pop=new ClassFilterPopup(this,yuLanList,stuName);
                pop.setClippingEnabled(false);
                pop.showAtLocation((View) this.findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
                pop.setConfirmListener(new ClassFilterPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm(String[] data,String nianji) {
                        types=data;
                        stuName=nianji;
                       try{
                           JSONObject json=new JSONObject();
                           // Both the id and the name come from getSchoolOrRedirect, which is
                           // called once for each.
                           json.put("center_school_id", app.getSchoolOrRedirect().getSchool_id());
                           json.put("center_school_name", app.getSchoolOrRedirect().getSchool_name());
                           String sign_key= ApiRequests.buildSignedBody(ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),json));
                           ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),json).toString(), ApiRequests.currentDateTime(),sign_key).enqueue(new Callback<String>() {
                               @Override
                               public void onFailure(Call<String> call, Throwable t) {
                                   Toast.makeText(NewScoreAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                               }
                               @Override
                               public void onResponse(Call<String> call, Response<String> response) {
                                   try {
                                       String result  = response.body();
                                       //将字符串结果转换成json格式的数据
                                       JSONObject json=new JSONObject(result);
                                       if (JsonUtil.optString(json,"code").equals("0")) {
                                           // Moving on needs both code "0" and flag "1"; if either
                                           // fails, the server's msg is toasted.
                                           if(JsonUtil.optString(json,"flag").equals("1")){
                                               Intent intent = new Intent(NewScoreAct.this, SendMsgAct.class);
                                               // rows is passed as the list itself, header
                                               // included, so SendMsgAct receives the titles in
                                               // element 0.
                                               intent.putExtra("contentList",(Serializable)rows);
                                               intent.putExtra("fields",fields);
                                               intent.putExtra("types",types);
                                               intent.putExtra("class_name",className);
                                               intent.putExtra("stu_name",stuName);
                                               intent.putExtra("stu_exam_id",examId);
                                               intent.putExtra("content_text",contentText);
                                               intent.putExtra("class_id",classId);
                                               intent.putExtra("kemu_text",kemuText.toString());
                                               intent.putExtra("type","班级成绩");
                                               startActivity(intent);
                                               return;
                                           }else {
                                               Toast.makeText(NewScoreAct.this, JsonUtil.optString(json,"msg"), Toast.LENGTH_LONG).show();
                                           }

                                       } else {
                                           Toast.makeText(NewScoreAct.this, JsonUtil.optString(json,"msg"), Toast.LENGTH_LONG).show();
                                       }
                                   }catch (Exception e){
                                       // A null body or bad JSON lands here and toasts the
                                       // exception's message instead of opening SendMsgAct.
                                       e.printStackTrace();
                                       Toast.makeText(NewScoreAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                   }
                               }
                           });


                       }catch (Exception e){
                           // Only failures while building the request reach this catch, and they
                           // are printed without telling the user.
                           e.printStackTrace();
                       }
                        pop.dismiss();
                    }
                });
                pop.setFilterListener(new ClassFilterPopup.OnFilterListener() {
                    @Override
                    public void onFilter(String[] data,String nianji) {
                        stuName=nianji;
                        types=data;
                        pop.dismiss();
                    }
                });
                break;

            // Runs the same check and launch as the popup's confirm, using whatever types and
            // stuName were last stored, or the defaults if the popup was never used.
            case R.id.sendButton:
                try{
                    JSONObject json=new JSONObject();
                    json.put("center_school_id", app.getSchoolOrRedirect().getSchool_id());
                    json.put("center_school_name", app.getSchoolOrRedirect().getSchool_name());
                    String sign_key= ApiRequests.buildSignedBody(ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),json));
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),json).toString(), ApiRequests.currentDateTime(),sign_key).enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Toast.makeText(NewScoreAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result  = response.body();
                                //将字符串结果转换成json格式的数据
                                JSONObject json=new JSONObject(result);
                                if (JsonUtil.optString(json,"code").equals("0")) {
                                    // Same rule as the popup path: code "0" and flag "1" are both
                                    // needed before the extras below are sent.
                                    if(JsonUtil.optString(json,"flag").equals("1")){
                                        Intent intent = new Intent(NewScoreAct.this, SendMsgAct.class);
                                        intent.putExtra("contentList",(Serializable)rows);
                                        intent.putExtra("fields",fields);
                                        intent.putExtra("types",types);
                                        intent.putExtra("class_name",className);
                                        intent.putExtra("stu_name",stuName);
                                        intent.putExtra("stu_exam_id",examId);
                                        intent.putExtra("content_text",contentText);
                                        intent.putExtra("class_id",classId);
                                        intent.putExtra("kemu_text",kemuText.toString());
                                        intent.putExtra("type","班级成绩");
                                        startActivity(intent);
                                        return;
                                    }else {
                                        Toast.makeText(NewScoreAct.this, JsonUtil.optString(json,"msg"), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(NewScoreAct.this, JsonUtil.optString(json,"msg"), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(NewScoreAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Shows rows as a flat list of cells, four per row, which the GridView lays out in order; it
     * holds the same list object as the activity.
     */
    class ScoreGridAdapter extends BaseAdapter {
        List<NewScoreResultAt.ScoreRow> rows;
        Context context;
        public ScoreGridAdapter(Context context, List<NewScoreResultAt.ScoreRow> rows) {
            this.context=context;
            this.rows=rows;
        }

        @Override
        public int getCount() {
            // Each row gives four cells, so a header plus five subjects makes 24 cells.
            return rows.size() * 4;
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }



        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses convertView: a new view stores its TextView in a ViewHolder tag, and a reused
            // view reads it back.
            View v = view;
            ViewHolder holder = null;
            if (view ==null){
                holder = new ViewHolder();
                v = LayoutInflater.from(this.context).inflate(R.layout.item_grid_score, null);
                holder.textView = (TextView) v.findViewById(R.id.textView);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // 每行固定 4 列
            int x = i % 4;
            // x is the column and y the row; cell 9 gives x 1 and y 2, which is the grade rank of
            // the second subject, since row 0 is the header.
            int y = i / 4;

            if(x<fields.length) {
                if(x==0)
                {
                    holder.textView.setText(rows.get(y).getName());
                }
                if(x==1)
                {
                    // Column 1 shows the grade rank and column 2 the class rank; the header row
                    // stored its titles in those same setters, so the titles match their columns.
                    holder.textView.setText(rows.get(y).getGradeRank());
                }
                if(x==2)
                {
                    holder.textView.setText(rows.get(y).getClassRank());
                }
                if(x==3)
                {
                    // For x 3, this sets getScore1 first; then the check below, where
                    // fields.length - 1 is also 3, sets getTotalScore, so the fourth column shows
                    // the score.
                    holder.textView.setText(rows.get(y).getScore1());
                }
                if(x==fields.length-1)
                {
                    holder.textView.setText(rows.get(y).getTotalScore());
                }
            }
            else
            {
                // Cells beyond fields.length are cleared and given a white background, so a reused
                // view shows no stale text.
                holder.textView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.textView.setText("");
            }
            return v;
        }

        /**
         * Caches the cell's TextView so that getView skips findViewById on reused views.
         */
        class ViewHolder{
            TextView textView;
        }

    }
}
