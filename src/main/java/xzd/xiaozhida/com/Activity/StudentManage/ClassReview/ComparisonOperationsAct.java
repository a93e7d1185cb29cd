/*
 * Lets a user score the classes of one grade against a server-defined list of rating items, one
 * class at a time, with a remark and photo attachments per class, and hands the edited categories
 * back to the caller. onCreate reads the Categories extra, task id and starting class position,
 * then loadItemIndex fills the shared details list and posts message 0, whose handler either shows
 * blank rows, merges rows saved on the class, or calls loadTaskResult to fetch the class's stored
 * result and post 0 again. Moving between classes saves details, remark and images onto the
 * current Classes object and refills details from the deep-copied template originalDetails. A
 * photo goes from the camera or the album picker through GraffitiAct into onActivityResult, where
 * it is downsampled, recompressed and uploaded; grid deletions arrive as message 444. exitActivity
 * writes everything back onto the category and finishes with result code 3.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassReview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.adapter.ComparisonScoringAdapter;
import app.adapter.ComparisonPhotoAdapter;
import app.dialog.BottomMenuPopup;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.SerializationUtil;
import util.NumberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.GraffitiAct;
import xzd.xiaozhida.com.Activity.SchoolManage.Repair.SelectPhotoAct;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Categories;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.ComparisonDetail;
import xzd.xiaozhida.com.bean.Extend;
import xzd.xiaozhida.com.bean.MessageBean;
import xzd.xiaozhida.com.bean.Student;

/*
    对比操作
 */

public class ComparisonOperationsAct extends BaseFontAct implements View.OnClickListener {

    /**
     * Button views from act_project_detail; confirmButton's label is switched on every class
     * change between "下一个班级" and "确定", while the other labels are left as the layout sets them.
     */
    TextView confirmButton, autoScoreButton, prevButton, nextButton, submitButton, scoreView, classNameView, totalScoreView;
    EditText instructionsEdit;
    MyListView listView;
    ImageView photoButton;
    MyGridView imageGrid;
    ComparisonScoringAdapter detailAdapter;
    /**
     * Categories object read from the "categories" extra; its grade's class list is the one edited
     * here, and the same object is sent back in exitActivity.
     */
    Categories category;
    /**
     * details holds the rows on screen: index 0 is the "班级" header row added in onCreate and later
     * rows are rating items from loadItemIndex. originalDetails is filled once, by a deep copy, on
     * the first message 0, and is deep-copied back into details on each class switch, so every
     * class starts from the rows as first loaded and edits never reach the template.
     */
    List<ComparisonDetail> originalDetails = new ArrayList<>(), details = new ArrayList<>();
    /**
     * Same list object as category.getGrade().getmTheClass(), so per-class state written to its
     * elements is what exitActivity returns to the caller.
     */
    List<Classes> classes;
    /**
     * Position in classes of the class on screen, taken from the "pos" extra (default 0). The
     * back, next and confirm buttons exit the activity instead of moving past either end, so it
     * stays within 0..classes.size()-1.
     */
    int classIndex = 0;
    String taskId;
    /**
     * Replaced by a newly shown dialog on each class switch; message 333 dismisses whichever
     * dialog the field holds at that moment.
     */
    LoadingDialog loadingDialog;
    /**
     * Photos of the class on screen. An item with both name and path set is an uploaded attachment
     * whose name is the attachment id; otherwise it is only local. On a class switch the field
     * gets a new list instead of being cleared, so the list already stored on the previous class
     * through setImageItems stays intact.
     */
    List<PhotoItem> images = new ArrayList<>();
    /**
     * Bound to the current images list, so it is rebuilt every time images is replaced;
     * notifyDataSetChanged alone would keep showing the old list.
     */
    ComparisonPhotoAdapter imageAdapter;
    /**
     * -1 means the next uploaded photo is appended as new; any other value is the grid position
     * opened for editing, whose entry uploadAttachment replaces and then resets to -1.
     */
    int editingImagePos = -1;

    /**
     * Message hub for network callbacks and the adapters: 0 shows loaded rows, 1 reports an error
     * string in obj, 2 applies one row edit from the scoring adapter, 333 dismisses the loading
     * dialog, and 444 deletes the image whose position is in obj.
     */
    @SuppressLint({"SetTextI18n", "HandlerLeak"})
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://获取数据成功
                    // Total shown in totalScoreView, summed below; it counts full marks of items,
                    // not the marks awarded.
                    int score = 0;
                    // Only the first message 0, which follows loadItemIndex, finds the template
                    // empty; later messages 0 from loadTaskResult leave it as captured, so it
                    // never holds a class's scores.
                    if (originalDetails.size() == 0){
                        originalDetails.addAll(SerializationUtil.deepCopy(details));
                    }
                    // A class that is neither marked as compared nor has saved detail rows just
                    // shows the fresh rows.
                    if (classes.get(classIndex).isCom_tag() == false && classes.get(classIndex).isCom_detail_tag() == false){//未被比对过且比对详情未加载
                        detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                        listView.setAdapter(detailAdapter);
                        // Sums the full score of each row whose is_attached_score is "0",
                        // truncating each to int. Rows that throw, such as the header row whose
                        // fields were never set, are skipped. Example: scores "10", "5.5" and "20"
                        // with flags "0", "0", "1" give 10 + 5 = 15, shown as "总分  (15分)".
                        for (int i = 0; i < details.size(); i++) {
                            try{
                                if (details.get(i).getIs_attached_score().equals("0"))
                                    score += (int)(Float.parseFloat(details.get(i).getScore()) );
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                        totalScoreView.setText("总分  ("+score+"分)");
                        // Returning here skips the remark step further down, so the remark box
                        // keeps its current text for a fresh class.
                        handler.sendEmptyMessage(333);
                        return;
                    }else if (classes.get(classIndex).isCom_detail_tag()){//有比对分数
                        for (int i = 1; i < details.size(); i++) {
                            for (int j = 1; j < classes.get(classIndex).getComparisonDetailList().size(); j++) {
                                if (details.get(i).getIndex_id().equals(classes.get(classIndex).getComparisonDetailList().get(j).getIndex_id())){
                                    details.get(i).setGet_score(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score());
                                    details.get(i).setEdit_text(classes.get(classIndex).getComparisonDetailList().get(j).getEdit_text());
                                    // Modes "6" and "7" keep the option list of the fresh row;
                                    // every other mode takes the saved row's option list with its
                                    // selections.
                                    if (details.get(i).getEva_mode().equals("7")==false){
                                        if(details.get(i).getEva_mode().equals("6")==false){
                                            details.get(i).setExtendList(classes.get(classIndex).getComparisonDetailList().get(j).getExtendList());
                                        }else{//如果分数相等就自动选中
                                            // Reselects options by exact string match between each
                                            // option's score and the saved get_score. Example:
                                            // options scored "5", "3", "0" with saved "3" leave
                                            // only the second selected, while a saved "3.0" would
                                            // select none.
                                            for (int z = 0; z < details.get(i).getExtendList().size(); z++) {
                                                if (details.get(i).getExtendList().get(z).getScore().equals(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score())){
                                                    details.get(i).getExtendList().get(z).setSelect(true);
                                                }else{
                                                    details.get(i).getExtendList().get(z).setSelect(false);
                                                }
                                            }
                                        }
                                    }
                                    details.get(i).setSelectStudent(classes.get(classIndex).getComparisonDetailList().get(j).getSelectStudent());
                                    break;
                                }
                            }
                        }
                        // The adapter is rebuilt so the list redraws with the merged values.
                        detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                        listView.setAdapter(detailAdapter);
                        for (int i = 0; i < details.size(); i++) {
                            try{
                                if (details.get(i).getIs_attached_score().equals("0"))
                                    score += (int)(Float.parseFloat(details.get(i).getScore()) );
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                        totalScoreView.setText("总分  ("+score+"分)");
                        handler.sendEmptyMessage(333);
                    }else{
                        //该班级已经比对过，需要去请求服务器获取数据
                        loadTaskResult();
                    }
                    // Reached by the merge branch and by the fetch branch; in the fetch branch it
                    // runs before the response, so it shows the remark already on the class, and
                    // the later message 0 from loadTaskResult sets it again. A failure here is
                    // only logged.
                    try {
                        instructionsEdit.setText(classes.get(classIndex).getInstructions());
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                    break;
                // Any failed request ends the loading state before the error text is toasted; obj
                // may hold a server "msg", an HTTP message with its code, or an exception message.
                case 1://获取数据失败
                    handler.sendEmptyMessage(333);
                    String error = (String) msg.obj;
                    Toast.makeText(ComparisonOperationsAct.this,error,Toast.LENGTH_LONG).show();
                    break;
                case 2://数据刷新
                    // Sent by the scoring adapter for one row: type 0 also stores the entered
                    // text, type 1 also stores the selected students, and any other type changes
                    // only the awarded score.
                    MessageBean messageBean = (MessageBean) msg.obj;
                    details.get(messageBean.pos).setGet_score(messageBean.get_score);
                    if (messageBean.type == 0 ) {
                        details.get(messageBean.pos).setEdit_text(messageBean.edit_text);
                    }else if (messageBean.type == 1){
                        details.get(messageBean.pos).setSelectStudent(messageBean.studentList);
                    }
                    int score2 = 0;
                    // Recomputes the awarded total over all rows, truncating each get_score; rows
                    // whose score is null or not numeric, the header included, are skipped.
                    // Example: "4.5" and "3" give 4 + 3 = 7, shown as "得7分".
                    for (int i = 0; i < details.size(); i++) {
                        try{
                            score2 += (int)(Float.parseFloat(details.get(i).getGet_score()) );
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                    scoreView.setText("得"+score2+"分");
                    break;
                case 333://取消加载对话框
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                // obj is the grid position. An uploaded item is removed only after the server
                // deletes it, in deleteAttachment; a local one is removed at once.
                case 444://删除图片
                    int index = (int) msg.obj;
                    if (images.get(index).getName() != null && images.get(index).getPath() != null) {
                        deleteAttachment(index, images.get(index));
                    }else{
                        images.remove(index);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Fetches the rating items of category's item id and appends each as a ComparisonDetail after
     * the header row already in details, then posts 0; every failure path posts 1 with a message.
     * The signature and the sent body are each built from addCondition over the same request and
     * parameters.
     */
    private void loadItemIndex() {
        //调取服务器接口
        JSONObject json_request = ApiRequests.buildCmdRequest("get_class_rating_item_index");
        JSONObject json_param = ApiRequests.buildJsonPairs("item_id", category.getItem_id());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json_request, json_param));
        //发送请求
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json_request, json_param).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            // Only HTTP 200 is parsed; any other status reports the HTTP message
                            // joined with the code, for example "Not Found404".
                            int responseCode = response.raw().code();
                            if (responseCode == 200) {
                                String string = response.body();
                                JSONObject jsonObject = new JSONObject(string);
                                // Only a "code" of "0" is read as success; otherwise the server's
                                // "msg" is shown through message 1.
                                if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                    JSONArray jsonArray = JsonUtil.optJSONArray(jsonObject, "results");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        ComparisonDetail comparisonDetail = new ComparisonDetail();
                                        comparisonDetail.setIndex_id(JsonUtil.optString(object, "index_id"));
                                        comparisonDetail.setIndex_name(JsonUtil.optString(object, "index_name"));
                                        comparisonDetail.setIndex_desc(JsonUtil.optString(object, "index_desc"));
                                        comparisonDetail.setScore(JsonUtil.optString(object, "score"));
                                        comparisonDetail.setIs_attached_score(JsonUtil.optString(object, "is_attached_score"));
                                        comparisonDetail.setEva_mode(JsonUtil.optString(object, "eva_mode"));
                                        comparisonDetail.setEvery_score(JsonUtil.optString(object, "every_score"));
                                        // For modes "3" and "5" a negative every_score starts the
                                        // row with get_score equal to its full score. Example:
                                        // score "10" and every_score "-2" give get_score "10".
                                        // isDecimal picks float or int parsing; a value that
                                        // parses as neither throws into the outer catch, which
                                        // reports the whole response as failed.
                                        if (JsonUtil.optString(object, "eva_mode").equals("3") || JsonUtil.optString(object, "eva_mode").equals("5")){
                                            if (NumberUtils.isDecimal(JsonUtil.optString(object, "every_score"))){
                                                if (Float.parseFloat(JsonUtil.optString(object, "every_score")) < 0)//负数
                                                    comparisonDetail.setGet_score(JsonUtil.optString(object, "score"));
                                            }else{
                                                if (Integer.parseInt(JsonUtil.optString(object, "every_score")) < 0)//负数
                                                    comparisonDetail.setGet_score(JsonUtil.optString(object, "score"));
                                            }
                                        }
                                        // A missing or malformed "extend" array is only logged and
                                        // the row keeps no option list; each parsed option starts
                                        // unselected.
                                        try {
                                            JSONArray extendsArray = JsonUtil.optJSONArray(object, "extend");
                                            List<Extend> extend = new ArrayList<>();
                                            for (int j = 0; j < extendsArray.length(); j++) {
                                                JSONObject jsonObject1 = extendsArray.getJSONObject(j);
                                                Extend extend2 = new Extend();
                                                extend2.setIndex_extend_id(JsonUtil.optString(jsonObject1, "index_extend_id"));
                                                extend2.setOption_text(JsonUtil.optString(jsonObject1, "option_text"));
                                                extend2.setValue_start(JsonUtil.optString(jsonObject1, "value_start"));
                                                extend2.setValue_stop(JsonUtil.optString(jsonObject1, "value_stop"));
                                                extend2.setScore(JsonUtil.optString(jsonObject1, "score"));
                                                extend2.setSelect(false);
                                                extend.add(extend2);
                                            }
                                            comparisonDetail.setExtendList(extend);
                                        }catch (Exception ee) {
                                            ee.printStackTrace();
                                        }
                                        // Items land from index 1 on, because onCreate leaves the
                                        // header row at index 0 before this request.
                                        details.add(comparisonDetail);
                                    }
                                    handler.sendEmptyMessage(0);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                                    handler.sendMessage(msg);
                                }
                            }else{
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = response.raw().message() + responseCode;
                                handler.sendMessage(msg);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }
    /**
     * Fetches the stored result of the class at classIndex for this task. It writes the remark
     * into the class's instructions, rebuilds images from the attachments, and copies score, value
     * and students onto the class's saved rows with a matching index_id. It then sets
     * com_detail_tag and posts 0, so the handler takes its merge branch. classIndex is read again
     * when the response arrives.
     */
    private void loadTaskResult() {
        //调取服务器接口
        JSONObject json_request = ApiRequests.buildCmdRequest("get_class_rating_task_result_detail");
        JSONObject json_param = ApiRequests.buildJsonPairs(
                "task_id", taskId,
                "grade_id", classes.get(classIndex).getGrade_id()
        );
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json_request, json_param));
        //发送请求
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json_request, json_param).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = t.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            int responseCode = response.raw().code();
                            if (responseCode == 200) {
                                String string = response.body();
                                JSONObject jsonObject = new JSONObject(string);
                                if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                    JSONObject data = JsonUtil.optJSONObject(jsonObject, "data");
                                    classes.get(classIndex).setInstructions(JsonUtil.optString(data, "remark"));
                                    // A new list is used so any list stored on another class is
                                    // not touched; a missing "attachment" array leaves it empty.
                                    // Each item's name is the attachment id and its path the
                                    // picture url, the same pairing that makes message 444 delete
                                    // it on the server.
                                    images = new ArrayList<>();
                                    try{
                                        JSONArray jsonArray = data.getJSONArray("attachment");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            PhotoItem item = new PhotoItem();
                                            item.setName(object.getString("attachment_id"));
                                            item.setPath(object.getString("picurl"));
                                            images.add(item);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                                    imageGrid.setAdapter(imageAdapter);
                                    classes.get(classIndex).setImageItems(images);
                                    // Only rows already in the class's saved list, from index 1
                                    // on, receive values; a result whose index_id matches none of
                                    // them is dropped.
                                    JSONArray jsonArray = JsonUtil.optJSONArray(data, "datas");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        for (int j = 1; j < classes.get(classIndex).getComparisonDetailList().size(); j++) {
                                            if (JsonUtil.optString(object, "index_id").equals(classes.get(classIndex).getComparisonDetailList().get(j).getIndex_id())){
                                                classes.get(classIndex).getComparisonDetailList().get(j).setGet_score(JsonUtil.optString(object, "score"));
                                                try{
                                                    classes.get(classIndex).getComparisonDetailList().get(j).setEdit_text(JsonUtil.optString(object, "value"));
                                                }catch (Exception ee){
                                                    ee.printStackTrace();
                                                }
                                                try{
                                                    // A missing "students" array is only logged and the
                                                    // row keeps its previous selection; each student's
                                                    // select time comes from "recording_time".
                                                    JSONArray jsonArray1 = JsonUtil.optJSONArray(object, "students");
                                                    List<Student> studentList = new ArrayList<>();
                                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(k);
                                                        Student student = new Student();
                                                        student.setStudent_name(JsonUtil.optString(jsonObject1, "student_name"));
                                                        student.setStudent_id(JsonUtil.optString(jsonObject1, "student_id"));
                                                        try{
                                                            student.setSelect_time(JsonUtil.optString(jsonObject1, "recording_time"));
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                        studentList.add(student);
                                                    }
                                                    classes.get(classIndex).getComparisonDetailList().get(j).setSelectStudent(studentList);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Setting the flag before posting 0 is what sends the handler
                                    // to its merge branch instead of fetching again.
                                    classes.get(classIndex).setCom_detail_tag(true);
                                    handler.sendEmptyMessage(0);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = JsonUtil.optString(jsonObject, "msg");
                                    handler.sendMessage(msg);
                                }
                            }else{
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = response.raw().message() + responseCode;
                                handler.sendMessage(msg);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                });
    }
    /**
     * Stores the on-screen rows, remark and images on the current class and marks its details as
     * loaded, then puts the class list back on the category's grade and returns the category with
     * result code 3. The details list itself is stored, not a copy.
     */
    @Override
    public void exitActivity() {
        classes.get(classIndex).setComparisonDetailList(details);
        classes.get(classIndex).setInstructions(instructionsEdit.getText().toString());
        classes.get(classIndex).setCom_detail_tag(true);
        classes.get(classIndex).setImageItems(images);
        category.getGrade().setmTheClass(classes);
        Intent data = new Intent(this, ProjectSegmentListAct.class);
        data.putExtra("categories", category);
        setResult(3,data);
        finish();
        super.exitActivity();
    }

    /**
     * The loading dialog is shown before anything else and is dismissed by message 333 once the
     * item list loads or fails.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_detail);
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        category = (Categories) getIntent().getSerializableExtra("categories");
        taskId = getIntent().getStringExtra("task_id");
        classIndex = getIntent().getIntExtra("pos", 0);
        // classes is the grade's own list, so later writes to its elements are seen by the
        // category returned at exit.
        classes = category.getGrade().getmTheClass();
        setTitleText(category.getName());
        totalScoreView = findViewById(R.id.total_score);
        scoreView = findViewById(R.id.score);
        classNameView = findViewById(R.id.class_name);
        classNameView.setText(classes.get(classIndex).getClass_name() + " " + classes.get(classIndex).getStudent_num()+"人");
        prevButton = findViewById(R.id.back);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        autoScoreButton = findViewById(R.id.auto_score);
        autoScoreButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        instructionsEdit = findViewById(R.id.instructions_edit);
        photoButton = findViewById(R.id.photo);
        imageGrid = findViewById(R.id.image_grid);
        photoButton.setOnClickListener(this);
        imageGrid.setOnItemClickListener((parent, view, position, id) -> {
            onImageItemClick(parent, view, position, id);
        });
        // Header row for index 0; click_tag is set on it, and the loops that skip index 0 rely on
        // it being first.
        ComparisonDetail detail = new ComparisonDetail();
        detail.setIndex_name("班级");
        detail.setClick_tag(true);
        details.add(detail);
        listView = findViewById(R.id.comparison_detail_list);
        // A first adapter with only the header row, so the list has content before the items
        // arrive.
        detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
        listView.setAdapter(detailAdapter);
        images = new ArrayList<>();
        // images starts as a copy of the list stored on the class, or empty when none is stored.
        if (classes.get(classIndex).getImageItems() != null){
            images.addAll(classes.get(classIndex).getImageItems());
        }
        imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
        imageGrid.setAdapter(imageAdapter);
        // details is cleared and the header put back right before the request, so the items always
        // follow exactly one header row; an exception here only logs and issues the request once
        // more.
        try {
            details.clear();
            details.add(detail);
            loadItemIndex();
        }catch (Exception e){
            e.printStackTrace();
            loadItemIndex();
        }
    }

    /**
     * Writes the photo to a timestamped .jpg in the external storage root, shared with the camera
     * through the app's FileProvider authority. photoFile and photoUri are kept in fields because
     * onActivityResult for request 16 reads them.
     */
    public void openCamera(){
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile=new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        photoUri = FileProvider.getUriForFile(ComparisonOperationsAct.this, "xzd.xiaozhida.com.provider",photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
        startActivityForResult(intent,16);
    }
    Uri photoUri;
    File photoFile;

    /**
     * Request code 1 is the camera permission asked for from the photo menu; granting it opens the
     * camera, while a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoItem item;
        Intent intent2;
        switch (requestCode){
            // Result carrying "selectStudentList" and the row position "pos"; the row gets a
            // SerializationUtil.deepCopy of the list. A missing pos of -1 shows "数据传递失败!" instead,
            // and the adapter is rebuilt in both cases.
            case 1:
                if (data != null){
                    List<Student> studentList = (List<Student>) data.getSerializableExtra("selectStudentList");
                    int pos = data.getIntExtra("pos", -1);
                    if (pos != -1){
                        details.get(pos).setSelectStudent(SerializationUtil.deepCopy(studentList));
                    }else{
                        Toast.makeText(this, "数据传递失败!", Toast.LENGTH_LONG).show();
                    }
                    detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                    listView.setAdapter(detailAdapter);
                }
                break;
            case 16://拍照成功后要进入涂鸦
                // A cancelled shot does nothing.
                if (resultCode == RESULT_OK){
                    Intent intent1=new Intent("com.android.camera.action.CROP");
                    intent1.setDataAndType(photoUri, "image/*");
                    intent1.putExtra("scale", true);
                    intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Announces the new file to the media scanner before the file path is handed
                    // to GraffitiAct with request 18; editingImagePos is -1 from the photo menu,
                    // so the upload appends.
                    Intent scanIntent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(photoUri);
                    sendBroadcast(scanIntent);
                    item = new PhotoItem();
                    item.setPath(photoFile.getPath());

                    intent2 = new Intent(ComparisonOperationsAct.this, GraffitiAct.class);
                    intent2.putExtra("image",item);
                    startActivityForResult(intent2,18);
                }
                break;
            // The album picker returns a PhotoItem under "image"; one with a null path is ignored,
            // otherwise it goes to the editor like a camera shot.
            case 17://进入编辑器
                if (data != null){
                    item = (PhotoItem) data.getSerializableExtra("image");
                    if (item.getPath() != null){
                        intent2 = new Intent(ComparisonOperationsAct.this, GraffitiAct.class);
                        intent2.putExtra("image",item);
                        startActivityForResult(intent2,18);
                    }
                }
                break;
            case 18:
                // The edited file is decoded downsampled, recompressed and written to a file of the
                // same name in the cache folder, then uploaded; the edited or picked file is left as
                // it is. Any failure, including an undecodable file that yields a null bitmap, is
                // only logged.
                if (data != null) {
                    // 加载原始图片
                    try {
                        // 获取修改后的图片
                        Bitmap modifiedBitmap = decodeSampledBitmap(((PhotoItem)data.getSerializableExtra("image")).getPath());

                        // 保存图片到文件
                        File file = new File(getCacheDir(), new File(((PhotoItem)data.getSerializableExtra("image")).getPath()).getName());
                        // FileOutputStream truncates an existing file, so a cached file of the
                        // same name is overwritten.
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            // The bitmap from decodeSampledBitmap is written at quality 100, so
                            // the file holds that bitmap's pixels re-encoded, not the bytes
                            // compressBitmap produced.
                            modifiedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        // The PhotoItem passed on is the one returned by the editor, so the list
                        // entry keeps the editor's path while the cached file is what gets sent.
                        uploadAttachment(file, ((PhotoItem)data.getSerializableExtra("image")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    /**
     * back, next and confirm share one pattern: exit at the end of the list, otherwise save the
     * current class, move the index, refill details from the template and show the new class by
     * one of three paths. auto_score fills full marks into the rows, and photo opens the add-photo
     * menu.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back://上一页
                // At the first class going back leaves the activity.
                if (classIndex == 0){//第一个班级
                    exitActivity();
                    return;
                }
                // A new dialog is shown for the switch; every path below dismisses it with message
                // 333, directly or after loadTaskResult answers.
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
                // The class's own list gets the current row objects. details.clear() further down
                // clears only the working list, and details is then refilled with fresh deep
                // copies, so later edits do not reach the saved rows.
                classes.get(classIndex).getComparisonDetailList().clear();
                classes.get(classIndex).getComparisonDetailList().addAll(details);
                classes.get(classIndex).setInstructions(instructionsEdit.getText().toString());
                classes.get(classIndex).setImageItems(images);
                // Marking details as loaded makes a return to this class merge the saved rows
                // instead of fetching from the server.
                classes.get(classIndex).setCom_detail_tag(true);
                classIndex--;
                // On the first class the confirm label reads "下一个班级"; on any other class going
                // back sets it to "确定".
                if (classIndex == 0){//第一个班级
                    confirmButton.setText("下一个班级");
                }else{
                    confirmButton.setText("确定");
                }
                classNameView.setText(classes.get(classIndex).getClass_name() + " " + classes.get(classIndex).getStudent_num()+"人");
                details.clear();
                details.addAll(SerializationUtil.deepCopy(originalDetails));
                // Same display path as the first handler branch: template rows, full-mark total,
                // and the class's stored images in a new list.
                if (classes.get(classIndex).isCom_tag() == false){//未被比对过
                    detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                    listView.setAdapter(detailAdapter);
                    int score = 0;
                    for (int i = 0; i < details.size(); i++) {
                        try{
                            if (details.get(i).getIs_attached_score().equals("0"))
                                score += (int)(Float.parseFloat(details.get(i).getScore()) );
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                    totalScoreView.setText("总分  ("+score+"分)");
                    images = new ArrayList<>();
                    if (classes.get(classIndex).getImageItems() != null)
                        images.addAll(classes.get(classIndex).getImageItems());
                    imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                    imageGrid.setAdapter(imageAdapter);
                    handler.sendEmptyMessage(333);
                }else if (classes.get(classIndex).isCom_tag()){//被比对过了
                    if (classes.get(classIndex).isCom_detail_tag() == false ){//比对详情未加载
                        //需要去请求服务器获取数据
                        loadTaskResult();
                    }else{
                        // Same index_id merge as in the handler: header rows skipped, option lists
                        // copied except for modes "6" and "7", mode "6" reselected by score.
                        for (int i = 1; i < details.size(); i++) {
                            for (int j = 1; j < classes.get(classIndex).getComparisonDetailList().size(); j++) {
                                if (details.get(i).getIndex_id().equals(classes.get(classIndex).getComparisonDetailList().get(j).getIndex_id())){
                                    details.get(i).setGet_score(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score());
                                    details.get(i).setEdit_text(classes.get(classIndex).getComparisonDetailList().get(j).getEdit_text());
                                    if (details.get(i).getEva_mode().equals("7")==false){
                                        if(details.get(i).getEva_mode().equals("6")==false){
                                            details.get(i).setExtendList(classes.get(classIndex).getComparisonDetailList().get(j).getExtendList());
                                        }else{//如果分数相等就自动选中
                                            for (int z = 0; z < details.get(i).getExtendList().size(); z++) {
                                                if (details.get(i).getExtendList().get(z).getScore().equals(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score())){
                                                    details.get(i).getExtendList().get(z).setSelect(true);
                                                }else{
                                                    details.get(i).getExtendList().get(z).setSelect(false);
                                                }
                                            }
                                        }
                                    }
                                    details.get(i).setSelectStudent(classes.get(classIndex).getComparisonDetailList().get(j).getSelectStudent());
                                    break;
                                }
                            }
                        }
                        detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                        listView.setAdapter(detailAdapter);
                        int score = 0;
                        for (int i = 0; i < details.size(); i++) {
                            try{
                                if (details.get(i).getIs_attached_score().equals("0"))
                                    score += (int)(Float.parseFloat(details.get(i).getScore()) );
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                        totalScoreView.setText("总分  ("+score+"分)");
                        images = new ArrayList<>();
                        if (classes.get(classIndex).getImageItems() != null)
                            images.addAll(classes.get(classIndex).getImageItems());
                        imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                        imageGrid.setAdapter(imageAdapter);
                        handler.sendEmptyMessage(333);
                    }
                }
                // Sets the remark at once; in the fetch path the response's message 0 sets it
                // again. A null instructions value is only logged.
                try{
                    instructionsEdit.setText(classes.get(classIndex).getInstructions());
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                break;
            case R.id.next://下一页
                // At the last class next leaves the activity instead of moving on.
                if (classIndex == classes.size()-1){//最后一个班级
                    exitActivity();
                    return;
                }
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
                classes.get(classIndex).getComparisonDetailList().clear();
                classes.get(classIndex).getComparisonDetailList().addAll(details);
                classes.get(classIndex).setInstructions(instructionsEdit.getText().toString());
                classes.get(classIndex).setImageItems(images);
                classes.get(classIndex).setCom_detail_tag(true);
                classIndex++;
                // The confirm label reads "确定" on the last class and "下一个班级" on any other.
                if (classIndex == classes.size()-1){//最后一个班级
                    confirmButton.setText("确定");
                }else{
                    confirmButton.setText("下一个班级");
                }
                classNameView.setText(classes.get(classIndex).getClass_name() + " " + classes.get(classIndex).getStudent_num()+"人");
                details.clear();
                details.addAll(SerializationUtil.deepCopy(originalDetails));
                // Same three display paths as the back button, for the class after the current
                // one.
                if (classes.get(classIndex).isCom_tag() == false){//未被比对过
                    detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                    listView.setAdapter(detailAdapter);
                    int score = 0;
                    for (int i = 0; i < details.size(); i++) {
                        try{
                            if (details.get(i).getIs_attached_score().equals("0"))
                                score += (int)(Float.parseFloat(details.get(i).getScore()) );
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                    totalScoreView.setText("总分  ("+score+"分)");
                    images = new ArrayList<>();
                    if (classes.get(classIndex).getImageItems() != null)
                        images.addAll(classes.get(classIndex).getImageItems());
                    imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                    imageGrid.setAdapter(imageAdapter);
                    handler.sendEmptyMessage(333);
                }else if (classes.get(classIndex).isCom_tag()){//被比对过了
                    if (classes.get(classIndex).isCom_detail_tag() == false ){//比对详情未加载
                        //需要去请求服务器获取数据
                        loadTaskResult();
                    }else{
                        // Same index_id merge as in the handler and the back button.
                        for (int i = 1; i < details.size(); i++) {
                            for (int j = 1; j < classes.get(classIndex).getComparisonDetailList().size(); j++) {
                                if (details.get(i).getIndex_id().equals(classes.get(classIndex).getComparisonDetailList().get(j).getIndex_id())){
                                    details.get(i).setGet_score(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score());
                                    details.get(i).setEdit_text(classes.get(classIndex).getComparisonDetailList().get(j).getEdit_text());
                                    if (details.get(i).getEva_mode().equals("7")==false){
                                        if(details.get(i).getEva_mode().equals("6")==false){
                                            details.get(i).setExtendList(classes.get(classIndex).getComparisonDetailList().get(j).getExtendList());
                                        }else{//如果分数相等就自动选中
                                            for (int z = 0; z < details.get(i).getExtendList().size(); z++) {
                                                if (details.get(i).getExtendList().get(z).getScore().equals(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score())){
                                                    details.get(i).getExtendList().get(z).setSelect(true);
                                                }else{
                                                    details.get(i).getExtendList().get(z).setSelect(false);
                                                }
                                            }
                                        }
                                    }
                                    details.get(i).setSelectStudent(classes.get(classIndex).getComparisonDetailList().get(j).getSelectStudent());
                                    break;
                                }
                            }
                        }
                        detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                        listView.setAdapter(detailAdapter);
                        int score = 0;
                        for (int i = 0; i < details.size(); i++) {
                            try{
                                if (details.get(i).getIs_attached_score().equals("0"))
                                    score += (int)(Float.parseFloat(details.get(i).getScore()) );
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                        totalScoreView.setText("总分  ("+score+"分)");
                        images = new ArrayList<>();
                        if (classes.get(classIndex).getImageItems() != null)
                            images.addAll(classes.get(classIndex).getImageItems());
                        imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                        imageGrid.setAdapter(imageAdapter);
                        handler.sendEmptyMessage(333);
                    }
                }
                try{
                    instructionsEdit.setText(classes.get(classIndex).getInstructions());
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                break;
            case R.id.submit://退出页面
                exitActivity();
                break;
            // Fills full marks into every row after the header by eva_mode; other modes, such as
            // "3" and "5", are left unchanged. Only the rows and the adapter are refreshed here.
            case R.id.auto_score://一键满分
                for (int i = 1; i < details.size(); i++) {
                    switch (details.get(i).getEva_mode()){
                        case "1":
                            // Mode "1": the entered value is the full score truncated. Example:
                            // score "10.0" gives text "10" and get_score "10.0".
                            details.get(i).setEdit_text((int) Float.parseFloat(details.get(i).getScore()) +"");
                            details.get(i).setGet_score(details.get(i).getScore());
                            break;
                        case "2":
                            // Modes "2" and "4": the entered count is score / every_score
                            // truncated. Example: score "10" and every_score "3" give text "3" and
                            // get_score "10"; an every_score of zero or less gives text "0" with
                            // full score.
                            if (Float.parseFloat(details.get(i).getEvery_score()) > 0){
                                details.get(i).setEdit_text((int)(Float.parseFloat(details.get(i).getScore()) / Float.parseFloat(details.get(i).getEvery_score())) +"");
                                details.get(i).setGet_score(details.get(i).getScore());
                            }else{
                                details.get(i).setEdit_text("0");
                                details.get(i).setGet_score(details.get(i).getScore());
                            }
                            break;
                        case "4":
                            if (Float.parseFloat(details.get(i).getEvery_score()) > 0){
                                details.get(i).setEdit_text((int)(Float.parseFloat(details.get(i).getScore()) / Float.parseFloat(details.get(i).getEvery_score())) +"");
                                details.get(i).setGet_score(details.get(i).getScore());
                            }else{
                                details.get(i).setEdit_text("0");
                                details.get(i).setGet_score(details.get(i).getScore());
                            }
                            break;
                        case "6"://自动选第一个
                            // Mode "6": the first option is selected and gives the score, the rest
                            // are cleared; an empty option list leaves the row unchanged.
                            for (int j = 0; j < details.get(i).getExtendList().size(); j++) {
                                if (j == 0){
                                    details.get(i).getExtendList().get(j).setSelect(true);
                                    details.get(i).setGet_score(details.get(i).getExtendList().get(j).getScore());
                                }else{
                                    details.get(i).getExtendList().get(j).setSelect(false);
                                }
                            }
                            break;
                        case "7"://取最大的区间值及其对应分数
                            // Mode "7": finds the largest integer bound among all options'
                            // value_start and value_stop and the option holding it. Example: [0–5,
                            // score "2"] and [5–10, score "5"] give text "10" and get_score "5".
                            // If no bound is above 0, option 0 is used with text "0".
                            int maxValue = 0, maxPos = 0;
                            for (int j = 0; j < details.get(i).getExtendList().size(); j++) {
                                if ((int)(Float.parseFloat(details.get(i).getExtendList().get(j).getValue_start())) > maxValue){
                                    maxPos = j;
                                    maxValue = (int)(Float.parseFloat(details.get(i).getExtendList().get(j).getValue_start()));
                                }
                                if ((int)(Float.parseFloat(details.get(i).getExtendList().get(j).getValue_stop())) > maxValue){
                                    maxPos = j;
                                    maxValue = (int)(Float.parseFloat(details.get(i).getExtendList().get(j).getValue_stop()));
                                }
                            }
                            details.get(i).setEdit_text(maxValue +"");
                            details.get(i).setGet_score(details.get(i).getExtendList().get(maxPos).getScore());
                            break;
                        default:

                            break;
                    }
                }
                detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                listView.setAdapter(detailAdapter);
                break;
            // Same steps as the next button: exit on the last class, otherwise save the current
            // class and show the next one.
            case R.id.confirm://确定并跳到下一个班级
                if (classIndex == classes.size() - 1){//最后一个班级
                    exitActivity();
                    return;
                }
                loadingDialog = new LoadingDialog(this, "加载中...");
                loadingDialog.show();
                classes.get(classIndex).getComparisonDetailList().clear();
                classes.get(classIndex).getComparisonDetailList().addAll(details);
                classes.get(classIndex).setInstructions(instructionsEdit.getText().toString());
                classes.get(classIndex).setImageItems(images);
                classes.get(classIndex).setCom_detail_tag(true);
                classIndex++;
                if (classIndex == classes.size() - 1){//最后一个班级
                    confirmButton.setText("确定");
                }else{
                    confirmButton.setText("下一个班级");
                }
                classNameView.setText(classes.get(classIndex).getClass_name() + " " + classes.get(classIndex).getStudent_num()+"人");
                details.clear();
                details.addAll(SerializationUtil.deepCopy(originalDetails));
                if (classes.get(classIndex).isCom_tag() == false){//未被比对过
                    detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                    listView.setAdapter(detailAdapter);
                    int score = 0;
                    for (int i = 0; i < details.size(); i++) {
                        try{
                            if (details.get(i).getIs_attached_score().equals("0"))
                                score += (int)(Float.parseFloat(details.get(i).getScore()) );
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                    totalScoreView.setText("总分  ("+score+"分)");
                    images = new ArrayList<>();
                    if (classes.get(classIndex).getImageItems() != null)
                        images.addAll(classes.get(classIndex).getImageItems());
                    imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                    imageGrid.setAdapter(imageAdapter);
                    handler.sendEmptyMessage(333);
                }else if (classes.get(classIndex).isCom_tag()){//被比对过了
                    if (classes.get(classIndex).isCom_detail_tag() == false ){//比对详情未加载
                        //需要去请求服务器获取数据
                        loadTaskResult();
                    }else{
                        for (int i = 1; i < details.size(); i++) {
                            for (int j = 1; j < classes.get(classIndex).getComparisonDetailList().size(); j++) {
                                if (details.get(i).getIndex_id().equals(classes.get(classIndex).getComparisonDetailList().get(j).getIndex_id())){
                                    details.get(i).setGet_score(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score());
                                    details.get(i).setEdit_text(classes.get(classIndex).getComparisonDetailList().get(j).getEdit_text());
                                    if (details.get(i).getEva_mode().equals("7")==false){
                                        if(details.get(i).getEva_mode().equals("6")==false){
                                            details.get(i).setExtendList(classes.get(classIndex).getComparisonDetailList().get(j).getExtendList());
                                        }else{//如果分数相等就自动选中
                                            for (int z = 0; z < details.get(i).getExtendList().size(); z++) {
                                                if (details.get(i).getExtendList().get(z).getScore().equals(classes.get(classIndex).getComparisonDetailList().get(j).getGet_score())){
                                                    details.get(i).getExtendList().get(z).setSelect(true);
                                                }else{
                                                    details.get(i).getExtendList().get(z).setSelect(false);
                                                }
                                            }
                                        }
                                    }
                                    details.get(i).setSelectStudent(classes.get(classIndex).getComparisonDetailList().get(j).getSelectStudent());
                                    break;
                                }
                            }
                        }
                        detailAdapter = new ComparisonScoringAdapter(ComparisonOperationsAct.this, details, handler, classes.get(classIndex));
                        listView.setAdapter(detailAdapter);
                        int score = 0;
                        for (int i = 0; i < details.size(); i++) {
                            try{
                                if (details.get(i).getIs_attached_score().equals("0"))
                                    score += (int)(Float.parseFloat(details.get(i).getScore()) );
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }
                        }
                        totalScoreView.setText("总分  ("+score+"分)");
                        images = new ArrayList<>();
                        if (classes.get(classIndex).getImageItems() != null)
                            images.addAll(classes.get(classIndex).getImageItems());
                        imageAdapter = new ComparisonPhotoAdapter(ComparisonOperationsAct.this, images, "0", handler, 444);
                        imageGrid.setAdapter(imageAdapter);
                        handler.sendEmptyMessage(333);
                    }
                }
                try{
                    instructionsEdit.setText(classes.get(classIndex).getInstructions());
                }catch (Exception ee){
                    ee.printStackTrace();
                }
                break;
            case R.id.photo://添加照片
                // -1 marks the coming photo as new, so its upload appends instead of replacing a
                // grid item.
                editingImagePos = -1;
                BottomMenuPopup bottomMenuPopup = new BottomMenuPopup(this);
                bottomMenuPopup.setClippingEnabled(false);
                Rect visibleFrame = new Rect();
                // The popup is raised by the height below the visible frame. Example: a 2400 px
                // decor view whose visible frame ends at 2274 gives an offset of 126 px.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                // 获取整个窗口的高度
                int windowHeight = getWindow().getDecorView().getHeight();
                // 获取导航栏高度
                int navBarHeight = windowHeight - visibleFrame.bottom;
                bottomMenuPopup.showAtLocation(ComparisonOperationsAct.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, navBarHeight);
                bottomMenuPopup.setOnOptionSelectedListener(option -> {
                    // Option 0 takes a photo, asking for camera permission first when it is
                    // missing; any other option opens SelectPhotoAct with type "0" for request 17.
                    // The popup is dismissed after either choice.
                    if (option == 0){//拍照
                        if (ContextCompat.checkSelfPermission(ComparisonOperationsAct.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ComparisonOperationsAct.this, new String[]{Manifest.permission.CAMERA},1);
                        } else {
                            openCamera();
                        }
                    }else{//从相册选取
                        Intent intent1 = new Intent(ComparisonOperationsAct.this, SelectPhotoAct.class);
                        intent1.putExtra("type", "0");
                        startActivityForResult(intent1, 17);
                    }
                    bottomMenuPopup.dismiss();
                });
                break;
        }
    }

    //根据图片本身大小按比例缩放做高效缩放，返回bitmap
    public static Bitmap decodeSampledBitmap(String pathName) {
        // The first decode reads only the image size. Landscape images wider than 480 get factor
        // w/480 truncated, and portrait images taller than 800 get h/800. Example: 4000×3000 gives
        // 8, about 500×375. BitmapFactory rounds a factor down to a power of two, so 3000×4000
        // gives 5, used as 4, about 750×1000. Square images are never downsampled.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);//只读取图片尺寸
        options.inJustDecodeBounds = false;//可以加载图片了
        int w = options.outWidth; //得到图片的宽度
        int h = options.outHeight;
        int size = 1;
        if (w > h && w > 480) {    //如果宽度大的话根据宽度固定大小缩放
            size = (int) (w / 480f);
        } else if (w < h && h > 800) {    //如果高度高的话根据高度固定大小缩放
            size = (int) (h / 800f);
        }
        if (size <= 0)
            size = 1;
        options.inSampleSize = size;//设置缩放比例
        // An unreadable path yields a null bitmap, and null is returned without compressing.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        //进行压缩
        if (bitmap != null) {
            return compressBitmap(bitmap);
        }
        return null;
    }

    /*
       进行图片的压缩
        @param bitmap
      * @return   返回压缩后的bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap)
    {
        // Encodes at quality 100, then while the result is over 100 KB re-encodes at 90, 80 and so
        // on down to 0, and decodes the last bytes into a new bitmap. Example: 300 KB at 100, 180
        // KB at 90 and 95 KB at 80 stop at 80. The size test uses integer KB, so 100 KB plus up to
        // 1023 bytes counts as 100 and passes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,bos);
        int options = 90;//这里设置的压缩比例为90%，如果不压缩是100.表示压缩率为0
        while(bos.toByteArray().length/1024>100 && options >= 0)
        {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG,options,bos);
            //  每次都减少10
            options -= 10;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        return BitmapFactory.decodeStream(bis, null, null);
    }

    /**
     * Remembers the tapped position so the upload after editing replaces that item, then opens the
     * editor with it under request 18.
     */
    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        editingImagePos = position;
        Intent intent = new Intent(ComparisonOperationsAct.this, GraffitiAct.class);
        intent.putExtra("image",images.get(position));
        startActivityForResult(intent,18);
    }

    /**
     * Uploads one JPEG as a multipart request: text parts for the request JSON, the time and the
     * signature, plus the file part. The map key splices the file name into the part name. On
     * success the item is named with the returned attachment id and added to images; every failure
     * is only toasted.
     */
    private void uploadAttachment(File file, PhotoItem data1) {
        JSONObject json_request = ApiRequests.buildCmdRequest("upload_class_rating_attachment");
        JSONObject json_param = ApiRequests.buildJsonPairs("task_id", taskId,
                "teacher_id", application.getUserInfo().getTeacher_id(),
                "grade_id", classes.get(classIndex).getGrade_id());
        Map<String, RequestBody> fileParams = new HashMap<>();
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        fileParams.put("file[0]\";filename=\"" + file.getName(), requestBody);
        // One timestamp is both signed and sent, so the signature matches the time part.
        String time = ApiRequests.currentDateTime();
        String sign = ApiRequests.buildSignedBodyAt(time, ApiRequests.addCondition(json_request, json_param));
        ScalarApiClient.getInstance().getApi()
                .uploadFiles(RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(json_request, json_param).toString()),
                        RequestBody.create(MediaType.parse("text/plain"), time),
                        RequestBody.create(MediaType.parse("text/plain"), sign), fileParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(ComparisonOperationsAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String string = response.body();
                            JSONObject jsonObject = new JSONObject(string);
                            // Success here is the integer code 0, and only the first returned
                            // attachment is used.
                            if (jsonObject.getInt("code") == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("attachment");
                                JSONObject object = jsonArray.getJSONObject(0);
                                String attachment_id = object.getString("attachment_id");
                                object.getString("picurl");
                                // When a grid item was being edited, its old entry is removed and
                                // the new one appended, so it moves to the end. Example: editing b
                                // in [a, b, c] gives [a, c, b']. The index is reset so the next
                                // upload appends.
                                if (data1.getPath() != null){
                                    if (editingImagePos != -1){
                                        images.remove(editingImagePos);
                                        editingImagePos = -1;
                                    }
                                    data1.setName(attachment_id);
                                    images.add(data1);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }else{
                                Toast.makeText(ComparisonOperationsAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(ComparisonOperationsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    /**
     * Deletes the attachment whose id is the item's name. pos is the grid position at request
     * time, and it is removed from images only when the server answers code "0"; otherwise the
     * server message or error is toasted.
     */
    private void deleteAttachment(int pos, PhotoItem data1) {
        JSONObject json_request = ApiRequests.buildCmdRequest("del_class_rating_attachment");
        JSONObject json_param = ApiRequests.buildSingleParam("attachment_id", data1.getName());
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(json_request, json_param));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(json_request, json_param).toString(),
                        ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(ComparisonOperationsAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String string = response.body();
                            JSONObject jsonObject = new JSONObject(string);
                            if (JsonUtil.optString(jsonObject, "code").equals("0")) {
                                images.remove(pos);
                                imageAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(ComparisonOperationsAct.this, JsonUtil.optString(jsonObject, "msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ComparisonOperationsAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
