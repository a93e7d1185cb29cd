/*
 * Shows one grade's class-rating task as a list of classes under a row of rating-index tabs, lets
 * the user sort the classes or open one for editing, and submits the results. onCreate adds a
 * class-column tab, then loadRatingResult fetches the indexes, classes, existing scores and
 * history and posts message 0 to the handler, which moves the new classes into the adapter's list
 * and sorts them. Tab clicks sort by grade or by one index score, and each sort flips the shared
 * sortOrder. Row clicks open ComparisonOperationsAct, whose result is merged back by grade_id, and
 * submit sends every scored index and closes the screen on code 0.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassReview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.ClassComparisonAdapter;
import app.adapter.ComparisonDetailAdapter;
import app.dialog.LoadingDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;
import app.util.SerializationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.HorizontalListView;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Categories;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.ComparisonDetail;

/**
 * Handles the back and submit clicks through onClick; list-item clicks are wired with lambdas in
 * onCreate.
 */
public class ProjectSegmentListAct extends BaseFontAct implements View.OnClickListener {

    /**
     * Passed in by the caller; its grade's class list is kept as the same list object as classes,
     * so the operations screen gets the rows as shown.
     */
    Categories categories;
    /**
     * Sent as task_id in both the load and the save request and passed on to the operations
     * screen.
     */
    String taskId;

    /**
     * Tab row model. Entry 0 is the class-column tab added in onCreate; the others are server
     * indexes in response order. Each class gets a deep copy of this list, so tab position i and
     * entry i of a class's comparison list refer to the same index.
     */
    List<ComparisonDetail> details =new ArrayList<>();
    /**
     * Same list object the class adapter holds; the load handler refills it with clear and addAll
     * instead of reassigning it, so the adapter sees the new rows.
     */
    List<Classes> classes;
    TextView backButton,submitButton,historyText;
    HorizontalListView detailTabView;

    MyListView classListView;

    /**
     * Shown in onCreate and dismissed by either handler case.
     */
    LoadingDialog loadingDialog;
    ClassComparisonAdapter classAdapter;
    ComparisonDetailAdapter detailAdapter;

    /**
     * Shows the direction of the sort that was just applied.
     */
    ImageView sortIcon;

    /**
     * Created on the UI thread while the activity is built, so its messages run there. what 0
     * means the load succeeded: it adopts the parsed classes, sorts them by grade and refreshes
     * both lists. what 1 carries error text in obj and shows it as a long toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // At this point categories holds newClassesList from the callback. Copying it
                    // into classes and then setting classes back keeps the adapter's list and the
                    // categories list the same object.
                    classes.clear();
                    classes.addAll(categories.getGrade().getmTheClass());
                    categories.getGrade().setmTheClass(classes);
                    // The first call runs with sortOrder 0, so classes come out in ascending
                    // grade_id order and sortOrder becomes 1.
                    sortByGrade();
                    detailAdapter.notifyDataSetChanged();
                    classAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String info = (String) msg.obj;
                    Toast.makeText(ProjectSegmentListAct.this, info, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };
    /**
     * Direction for the next sort, shared by grade and score sorting: 0 sorts ascending and 1
     * descending. Each sort flips it, so repeated taps alternate direction, even across different
     * tabs.
     */
    int sortOrder=0;
    /**
     * Sorts with the current sortOrder and only then flips it, so the icon matches the direction
     * just applied: sort_up after an ascending sort, sort_down after a descending one.
     */
    private void sortByGrade() {
        Collections.sort(classes, (o1, o2) -> compareByGrade(o1,o2));
        if (sortOrder == 1) {
            sortIcon.setImageResource(R.drawable.sort_down_icon);
            sortOrder = 0;
        } else {
            sortIcon.setImageResource(R.drawable.sort_up_icon);
            sortOrder = 1;
        }
        classAdapter.notifyDataSetChanged();
    }
    /**
     * Requests the task result for taskId and builds a new class list from it. The sections index,
     * grade, datas and history are read in that order because classes copy the index list, and
     * scores are then matched onto those copies. Results reach the UI only through the handler.
     */
    private void loadRatingResult() {
        JSONObject request = ApiRequests.buildCmdRequest("get_class_rating_task_result");
        JSONObject data = ApiRequests.buildJsonPairs(
                "task_id", taskId
        );
        // The same combined request is used both for the signed body and, as text, for the first
        // call argument.
        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, data));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(request, data).toString(),
                ApiRequests.currentDateTime(),
                requestBody
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Any exception that an inner block does not catch, such as an error while reading
                // the grade array, ends in a what-1 message with the exception text.
                try {
                    int status = response.raw().code();
                    if (status == 200) {

                        String pack = response.body();
                        JSONObject responses = new JSONObject(pack);
                        String code = JsonUtil.optString(responses, "code");
                        if (code.equals("0")) {
                            JSONObject dataResponse = JsonUtil.optJSONObject(responses, "data");


                            // Read in its own try block, so an error in the index section leaves
                            // the tab row with only the class column while the grades still load.
                            try {
                                JSONArray params = JsonUtil.optJSONArray(dataResponse, "index");
                                for (int i = 0; i < params.length(); i++) {

                                    JSONObject param = params.getJSONObject(i);
                                    ComparisonDetail detail = new ComparisonDetail();
                                    detail.setIndex_id(JsonUtil.optString(param, "index_id"));
                                    detail.setIndex_name(JsonUtil.optString(param, "index_name"));
                                    detail.setIndex_desc(JsonUtil.optString(param, "index_desc"));
                                    detail.setClick_tag(false);
                                    // Appended after the class-column tab; new tabs start
                                    // unselected.
                                    details.add(detail);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            JSONArray datas = JsonUtil.optJSONArray(dataResponse, "grade");
                            // Built apart from classes and handed to categories only once it is
                            // filled, so the shown rows change only in the handler.
                            List<Classes> newClassesList = new ArrayList<>();
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject data1 = datas.getJSONObject(i);
                                Classes classes = new Classes();
                                classes.setGrade_id(JsonUtil.optString(data1, "grade_id"));
                                classes.setClass_id(JsonUtil.optString(data1, "class_id"));
                                classes.setClass_name(JsonUtil.optString(data1, "class_name"));
                                classes.setStudent_num(JsonUtil.optString(data1, "student_num"));
                                // Taken after the index loop, so each class's list holds the class
                                // column at 0 followed by every index, and each class can carry
                                // its own scores.
                                classes.setComparisonDetailList(SerializationUtil.deepCopy(details));
                                newClassesList.add(classes);
                            }

                            try {
                                JSONArray scores = JsonUtil.optJSONArray(dataResponse, "datas");
                                for (int i = 0; i < scores.length(); i++) {
                                    JSONObject scoreDetail = scores.getJSONObject(i);
                                    String gradeId = JsonUtil.optString(scoreDetail, "grade_id");
                                    JsonUtil.optString(scoreDetail, "total_score");
                                    for (int j = 0; j < newClassesList.size(); j++) {
                                        // Scores go to the first class whose grade_id matches,
                                        // then the inner loop stops. Classes with no score entry
                                        // keep their default tags.
                                        if (gradeId.equals(newClassesList.get(j).getGrade_id())) {
                                            JSONArray datasArray = JsonUtil.optJSONArray(scoreDetail, "datas");
                                            // A non-empty score list marks the class as compared;
                                            // an empty one marks it as not compared.
                                            if (datasArray.length()>0){
                                                newClassesList.get(j).setCom_tag(true);
                                                for (int k = 0; k < datasArray.length(); k++) {
                                                    JSONObject dataItem = datasArray.getJSONObject(k);
                                                    String index_id = JsonUtil.optString(dataItem, "index_id");
                                                    String score = JsonUtil.optString(dataItem, "score");
                                                    int index=-1;
                                                    // Starts at 1 to skip the class-column entry; the
                                                    // first entry with the same index_id wins.
                                                    for (int l = 1; l < newClassesList.get(j).getComparisonDetailList().size(); l++) {
                                                        if (newClassesList.get(j).getComparisonDetailList().get(l).getIndex_id().equals(index_id)) {
                                                            index=l;
                                                            break;
                                                        }
                                                    }
                                                    if (index!=-1){
                                                        newClassesList.get(j).getComparisonDetailList().get(index).setGet_score(score);
                                                    }else{
                                                        // no entry has this index_id, so this score is skipped
                                                        continue;
                                                    }
                                                }
                                            }else{
                                                newClassesList.get(j).setCom_tag(false);
                                            }


                                            // Set for every matched class, whether or not it had
                                            // scores.
                                            newClassesList.get(j).setCom_detail_tag(false);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // From here categories points at the new list; classes is brought in
                            // line with it in the handler.
                            categories.getGrade().setmTheClass(newClassesList);

                            try {
                                JSONArray history = JsonUtil.optJSONArray(dataResponse, "history");
                                StringBuilder historyR = new StringBuilder();
                                // Each history entry becomes one line of the history text, and a
                                // newline follows the last entry too.
                                for (int i = 0; i < history.length(); i++) {
                                    historyR.append(history.getString(i)).append("\n");
                                }
                                historyText.setText(historyR.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // Sent only on code 0, after all sections are parsed.
                            handler.sendEmptyMessage(0);


                        } else {

                            String info = JsonUtil.optString(responses, "msg");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = info;
                            handler.sendMessage(message);
                        }
                    } else {

                        Message message = new Message();
                        message.what = 1;
                        // The HTTP reason phrase is joined directly to the status, so a 404 shows
                        // as "Not Found404".
                        message.obj = response.raw().message() + status;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Compares grade_id as strings, so the order is lexicographic: ascending puts "10" before "9".
     * sortOrder 1 swaps the operands to give descending order.
     */
    private int compareByGrade(Classes o1, Classes o2) {
        if (sortOrder == 1) {
            return o2.getGrade_id().compareTo(o1.getGrade_id());
        } else {
            return o1.getGrade_id().compareTo(o2.getGrade_id());
        }

    }

    /**
     * Marks only the clicked tab as selected and sorts once for it. Tab 0 sorts by grade; any
     * other tab sorts by the score at the same position in each class's list.
     */
    private void onDetailSelected(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < details.size(); i++) {
            ComparisonDetail project = details.get(i);
            if (i == position) {
                project.setClick_tag(true);
                // the first tab is the class column, the others are rating indexes
                if (position==0){
                    sortByGrade();
                }else{
                    sortByDetail(i);
                }
            } else {
                project.setClick_tag(false);
            }
        }
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the whole categories object and the clicked row position. categories holds the same
     * class list that the rows show, so pos indexes the sorted order. Request code 3 is what
     * onActivityResult checks.
     */
    private void openOperations(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ComparisonOperationsAct.class);
        intent.putExtra("categories", categories);
        intent.putExtra("task_id",taskId);
        intent.putExtra("pos",position);
        startActivityForResult(intent, 3);
    }


    /**
     * Reads each class's score at the tab position; an empty score counts as -1, so unscored
     * classes sort below any non-negative score. Non-empty scores go through Integer.parseInt.
     * score1 comes from o2, so sortOrder 1 gives descending order and 0 ascending. Example with
     * sortOrder 1 and scores "5", "", "3": the values 5, -1 and 3 sort to 5, 3, -1.
     */
    private int compareByScore(int position,Classes o1, Classes o2) {
        int score1=TextUtils.isEmpty(o2.getComparisonDetailList().get(position).getGet_score()) ?-1:Integer.parseInt(o2.getComparisonDetailList().get(position).getGet_score());
        int score2=TextUtils.isEmpty(o1.getComparisonDetailList().get(position).getGet_score()) ? -1:Integer.parseInt(o1.getComparisonDetailList().get(position).getGet_score());
        if (sortOrder == 1) {
            return score1 - score2;
        } else {
            return score2 - score1;
        }

    }

    /**
     * Uses the same toggle as sortByGrade but orders by the score at position. position must be a
     * valid index into every class's comparison list, which holds because each list is a copy of
     * the tab list.
     */
    private void sortByDetail(int position) {
        Collections.sort(classes, (o1, o2) -> compareByScore(position,o1,o2));
        if (sortOrder == 1) {
            sortIcon.setImageResource(R.drawable.sort_down_icon);
            sortOrder = 0;
        } else {
            sortIcon.setImageResource(R.drawable.sort_up_icon);
            sortOrder = 1;
        }
        classAdapter.notifyDataSetChanged();
    }


    /**
     * Builds a datas array with one entry per class that has at least one scored index. Each index
     * carries its value, selected students, score and index_id. Classes and indexes without a
     * score are left out, and the screen closes when the server answers code 0.
     */
    private void saveRating() {
        JSONObject request = ApiRequests.buildCmdRequest("save_class_rating_task");
        JSONObject data = ApiRequests.buildJsonPairs(
                "task_id", taskId,
                "user_id", application.getUserInfo().getUserId()
        );


        try {
            JSONArray array = new JSONArray();

            // Walks classes in their current sorted order, which only changes the order of the
            // entries sent.
            for (int i = 0; i < classes.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("grade_id", classes.get(i).getGrade_id());
                object.put("remark", classes.get(i).getInstructions());

                JSONArray array1 = new JSONArray();
                // Starts at 1 to skip the class-column entry, which is not a rating index.
                for (int j = 1; j < classes.get(i).getComparisonDetailList().size(); j++) {
                    JSONObject object3 = new JSONObject();
                    // stays null when no option is selected, so "value" is left out
                    String value = null;

                    // An exception while reading the options loses only value; the students and
                    // score steps run in their own try blocks.
                    try {

                        // Typed text takes priority; otherwise the score of the first selected
                        // option is used.
                        if (TextUtils.isEmpty(classes.get(i).getComparisonDetailList().get(j).getEdit_text())) {
                            for (int k = 0; k < classes.get(i).getComparisonDetailList().get(j).getExtendList().size(); k++) {
                                if (classes.get(i).getComparisonDetailList().get(j).getExtendList().get(k).isSelect()) {
                                    value = classes.get(i).getComparisonDetailList().get(j).getExtendList().get(k).getScore();
                                    break;
                                }
                            }
                        } else {
                            value = classes.get(i).getComparisonDetailList().get(j).getEdit_text();
                        }
                        object3.put("value", value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        JSONArray array2 = new JSONArray();
                        // Starts at index 1, so the first entry of the selected-student list is
                        // not sent.
                        for (int k = 1; k < classes.get(i).getComparisonDetailList().get(j).getSelectStudent().size(); k++) {
                            JSONObject object2 = new JSONObject();
                            object2.put("student_id", classes.get(i).getComparisonDetailList().get(j).getSelectStudent().get(k).getStudent_id());
                            object2.put("student_name", classes.get(i).getComparisonDetailList().get(j).getSelectStudent().get(k).getStudent_name());
                            object2.put("recording_time", classes.get(i).getComparisonDetailList().get(j).getSelectStudent().get(k).getSelect_time());
                            array2.put(object2);
                        }
                        object3.put("students", array2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        object3.put("score", classes.get(i).getComparisonDetailList().get(j).getGet_score());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
// An index is kept only when its score is non-empty; a value or students alone do not keep it.
// index_id is added only to kept entries.
if (!TextUtils.isEmpty(JsonUtil.optString(object3, "score"))){
    object3.put("index_id", classes.get(i).getComparisonDetailList().get(j).getIndex_id());
    array1.put(object3);
}

                }

                if (array1.length()>0){
                    object.put("datas", array1);
                }
                // A class goes in only when it gained a non-empty datas array.
                if (JsonUtil.optJSONArray(object,"datas").length()>0){
                    array.put(object);
                }

            }

            // If no class has a scored index, the request is still sent, but without datas.
            if (array.length() > 0) {
                data.put("datas", array);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        String requestBody = ApiRequests.buildSignedBody(ApiRequests.addCondition(request, data));

        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(
                ApiRequests.addCondition(request, data).toString(),
                ApiRequests.currentDateTime(),
                requestBody
        );
        // Code 0 closes the screen with no message; every other outcome goes to the handler as
        // what 1.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    int status = response.raw().code();
                    if (status == 200) {

                        String pack = response.body();
                        JSONObject responses = new JSONObject(pack);
                        String code = JsonUtil.optString(responses, "code");
                        if (code.equals("0")) {

                            finish();

                        } else {

                            String info = JsonUtil.optString(responses, "msg");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = info;
                            handler.sendMessage(message);
                        }
                    } else {

                        Message message = new Message();
                        message.what = 1;
                        message.obj = response.raw().message() + ": " + status;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.obj = t.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Handles only request code 3 when data is present; resultCode is not checked. Edits are
     * merged into the existing classes by grade_id instead of adopting the returned list, so the
     * adapter keeps its list object and its current sort order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==3&&data!=null){

            categories= (Categories) data.getSerializableExtra("categories");
            for (int i = 0; i < classes.size(); i++) {
                for (int j = 0; j < categories.getGrade().getmTheClass().size(); j++) {
                    if (classes.get(i).getGrade_id().equals(categories.getGrade().getmTheClass().get(j).getGrade_id())){
                        classes.get(i).setCom_detail_tag(categories.getGrade().getmTheClass().get(j).isCom_detail_tag());
                        classes.get(i).setInstructions(categories.getGrade().getmTheClass().get(j).getInstructions());
                        classes.get(i).setImageItems(categories.getGrade().getmTheClass().get(j).getImageItems());
                        // Each returned index from position 1 onward replaces the local entry with
                        // the same index_id; returned indexes with no local match are ignored.
                        for (int k = 1; k <categories.getGrade().getmTheClass().get(j).getComparisonDetailList().size() ; k++) {
                            for (int l = 1; l < classes.get(i).getComparisonDetailList().size(); l++) {
                                if (classes.get(i).getComparisonDetailList().get(l).getIndex_id().equals(categories.getGrade().getmTheClass().get(j).getComparisonDetailList().get(k).getIndex_id())){
                                    classes.get(i).getComparisonDetailList().set(l,categories.getGrade().getmTheClass().get(j).getComparisonDetailList().get(k));
                                    break;
                                }
                            }
                        }

                        // Only the first returned class with a matching grade_id is merged.
                        break;
                    }
                }
            }
            // The field now holds the returned categories, so its class list is pointed back at
            // classes to keep the two shared.
            categories.getGrade().setmTheClass(classes);
            classAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
          finish();
        } else if (id == R.id.submit) {
            saveRating();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: categories and taskId are read before the title and the request, and the
        // class-column tab goes into details before loadRatingResult so that it sits at index 0 of
        // every copied list.
        setContentView(R.layout.act_sm_project_segment_score_list);

        categories = (Categories) getIntent().getSerializableExtra("categories");
        taskId=getIntent().getStringExtra("task_id");
        setTitleText(categories.getGrade().getGrade_name() + " " + categories.getName());


        loadingDialog = new LoadingDialog(this, "加载中...");
        // Dismissed by the handler when loading succeeds or fails.
        loadingDialog.show();

        historyText = findViewById(R.id.history_text);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);


        sortIcon = findViewById(R.id.sort_icon);


        detailTabView = findViewById(R.id.detail_tab);

        detailAdapter = new ComparisonDetailAdapter(this, details);
        detailTabView.setAdapter(detailAdapter);
        detailTabView.setOnItemClickListener((parent, view, position, id) -> onDetailSelected(parent,view,position,id));


        classListView = findViewById(R.id.class_list);

        // Ensures that classes is a list the adapter and the load handler can fill.
        if (categories.getGrade().getmTheClass() ==null){
            categories.getGrade().setmTheClass(new ArrayList<>());
        }

        classes = categories.getGrade().getmTheClass();
        classAdapter = new ClassComparisonAdapter(this, classes);
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener((parent, view, position, id) -> openOperations(parent,view,position,id));


        // Selected at start to match the grade sort that the first load applies.
        ComparisonDetail detail = new ComparisonDetail();
        detail.setIndex_name("班级");
        detail.setClick_tag(true);
        details.add(detail);
        loadRatingResult();
    }
}
