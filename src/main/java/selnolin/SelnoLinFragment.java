/*
 * Builds the screen for scoring one moral-education assessment item for a single student, with an
 * optional set of evidence photos. Grades, each holding its classes and students, come from a
 * local database cache for up to seven days or else from a signed server request; picking a grade
 * fills the class grid, and picking a class fills the student grid. A student can also be chosen
 * by face recognition, whose result walks the same grade, class and student lists to mark the
 * match. Submitting uploads any photos first, writes the returned attachment ids into the file
 * entries, then posts the score. Every network callback reports back through the shared Handler by
 * message code, and only the handler touches dialogs and adapters.
 */
package selnolin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.core.AppConstants;
import app.core.FaceApplication;

import app.database.DatabaseManager;

import app.dialog.LoadingDialog;
import app.dialog.MenuPopupWindow;
import app.dialog.TwoButtonMessageDialog;
import app.dialog.TipDialog;

import app.adapter.ClassAdapter;
import app.adapter.AssessmentAttachmentAdapter;
import app.adapter.GradeTagAdapter;
import app.adapter.ScoreAdapter;
import app.adapter.SeatNumberAdapter;

import app.http.ScalarApiClient;

import app.util.ApiRequests;
import util.DateUtils;
import app.util.FilePathUtils;
import app.util.JsonUtil;
import app.util.PrefsHelper;
import device.DensityUtils;

import face.FaceConfig;
import face.FaceManager;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Activity.StudentManage.SelnoLin.FaceAct;
import xzd.xiaozhida.com.Activity.StudentManage.SelnoLin.PreviewImageAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.AssessmentBean;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.FileInfo;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.Student;

/**
 * 快速德育考核
 */
public class SelnoLinFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView before bindViews and loadGrades run; both read the user, school and
     * teacher info through it.
     */
    MyApplication app;
    private TextView scoreView; //分数
    private TextView classNameView; //班级名称
    private TextView studentNameView; //学生名称
    ScoreAdapter scoreAdapter; //分数适配器
    GradeTagAdapter gradeAdapter; //年级适配器
    ClassAdapter classAdapter; //班级适配器
    SeatNumberAdapter studentAdapter; //学生适配器
    AssessmentAttachmentAdapter attachmentAdapter; //附件适配器
    /**
     * grades, classes and students are the same list objects handed to their adapters in
     * bindViews, so they are only ever cleared and refilled, never replaced.
     */
    List<Grade> grades = new ArrayList<>(); //年级列表
    List<Classes> classes = new ArrayList<>(); //班级列表
    List<Student> students = new ArrayList<>(); //学生列表
    /**
     * Index 0 always holds a placeholder entry whose path is "add", created in onCreateView; real
     * photos start at index 1, and every loop over attachments begins at 1.
     */
    List<FileInfo> files = new ArrayList<>(); //文件列表
    LoadingDialog loadingDialog; //加载框
    TwoButtonMessageDialog confirmDialog;
    AlertDialog permissionDialog;
    Student selectedStudent; //已选中的学生
    /**
     * Empty means no score is chosen yet; onClick refuses to submit while it is empty.
     */
    String selectedScore = ""; //已选中的得分
    /**
     * -1 means nothing is selected; the click listeners compare against these indexes to ignore a
     * tap on the item that is already selected.
     */
    int selectedGradeIndex = -1; //已选中的年级下标
    int selectedClassIndex = -1; //已选中的班级下标
    int selectedStudentIndex = -1; //已选中的学生下标
    AssessmentBean.Child assessmentChild; //考核内容
    /**
     * Message codes: 0 grades ready, 1 error toast, 2 photo source menu, 3 remove attachment at
     * index obj, 4 preview attachment at index obj, 5 upload failed, 6 upload done, 7 submit
     * succeeded, 8 submit failed. Codes 2 to 4 are not posted from this class; the handler is
     * handed to the attachment adapter in bindViews.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Runs on the looper the handler was bound to when the fragment was constructed, so the
        // network callbacks reach dialogs and adapters only through here.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    gradeAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(getActivity(), (String) message.obj, Toast.LENGTH_LONG).show();
                    break;
                case 2: {
                    final MenuPopupWindow photoPopup = new MenuPopupWindow(getActivity());
                    photoPopup.setClippingEnabled(false);
                    // The popup is anchored to the add button found in the activity's view tree;
                    // the y offset is the status bar height.
                    photoPopup.showAtLocation((View) Objects.requireNonNull(getActivity()).findViewById(R.id._add_btn),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.getStatusBarHeight(getActivity()));
                    photoPopup.setOnMenuItemClickListener(position -> {
                        // Menu item 0 takes a new photo and any other item picks from the gallery;
                        // in both cases the popup closes afterwards.
                        if (position == 0) {
                            //通过相机拍照
                            if (PermissionUtils.hasCameraPermission()) {
                                launchCamera();
                            } else {
                                permissionDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle("权限不可用")
                                        .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                                        .setPositiveButton("授权", (dialog, which) -> {
                                            permissionDialog.cancel();
                                            // Request code 1 makes onRequestPermissionsResult
                                            // start the plain camera once access is granted,
                                            // unlike code 2, which starts face capture.
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                                        }).setNegativeButton("取消", (dialog, which) -> permissionDialog.cancel()).create();
                                permissionDialog.show();
                            }
                        } else {
                            //从相册中选
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            // Request code 2 here is matched in onActivityResult to the gallery
                            // branch.
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, 2);
                        }
                        photoPopup.dismiss();
                    });
                    break;
                }
                case 3: {
                    // obj is the attachment index; because of the placeholder at index 0, a real
                    // photo's index is 1 or more.
                    int delete_position = (int) message.obj;
                    files.remove(delete_position);
                    attachmentAdapter.notifyDataSetChanged();
                    break;
                }
                case 4: {
                    int position = (int) message.obj;
                    Intent intent = new Intent(getActivity(), PreviewImageAct.class);
                    intent.putExtra("path", files.get(position).getFile_path());
                    startActivity(intent);
                    break;
                }
                case 5: {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    // Either button closes the dialog: one retries the photo upload, the other
                    // posts the score without attachment ids. Ids already stored on entries are
                    // still sent by submitEvaluation.
                    confirmDialog = new TwoButtonMessageDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("佐证图片提交失败,是否重新提交图片?")
                            .setCancelable(false)
                            .setNegativeButton("重新提交图片", v -> {
                                confirmDialog.dismiss();
                                //重新提交佐证图片
                                uploadAttachments();
                            })
                            .setPositiveButton("直接提交考核", v -> {
                                confirmDialog.dismiss();
                                //直接提交考核
                                submitEvaluation();
                            }).create();
                    confirmDialog.show();

                    break;
                }
                case 6: {
                    // Sent once the upload has stored an attachment id on each photo entry, so the
                    // score post can include them.
                    submitEvaluation();
                    break;
                }
                case 7: {
                    // The bounds check covers an index of -1 or one left over from a class list of
                    // a different size.
                    if (selectedStudentIndex >= 0 && selectedStudentIndex < students.size()) {
                        students.get(selectedStudentIndex).setSelect(false);
                    }
                    studentAdapter.notifyDataSetChanged();
                    // Clears the student selection so the next score needs a new choice; grade,
                    // class and score stay selected.
                    selectedStudentIndex = -1;
                    selectedStudent = null;
                    // 只保留第一项（添加按钮）
                    for (int i = files.size() - 1; i >= 1; i--) {
                        // Walks down to index 1 so removals do not shift indexes still to be
                        // visited and the placeholder at index 0 survives; for example, with 3
                        // entries it removes index 2 and then index 1.
                        files.remove(i);
                    }
                    attachmentAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
                    break;
                }
                case 8: {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();

                    TipDialog tipDialog = new TipDialog(getActivity(), (String) message.obj);
                    tipDialog.show();

                    break;
                }
            }
        }
    };
    /**
     * Set by launchCamera before the camera starts; the camera result branch of onActivityResult
     * reads it to locate the new photo.
     */
    String capturePath = "";

    /**
     * 上传佐证图片
     */
    private void uploadAttachments() {
        // The loading dialog is created lazily and shared by loadGrades, uploadAttachments and
        // submitEvaluation; each hides it through a handler message.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");

        if (!loadingDialog.isShowing())
            loadingDialog.show();
        // The same timestamp string, now, is both signed and sent as the timestamp part, so the
        // signature matches the request.
        JSONObject attachment_upload = ApiRequests.buildCmdRequest("attachment_upload");
        JSONObject data = ApiRequests.buildJsonPairs("teacher_id", app.getUserInfo().getTeacher_id(), "path", "deyu", "file_type", "3", "path_folder_date", "1");
        String now = ApiRequests.currentDateTime();
        String signature = ApiRequests.buildSignedBodyAt(now, ApiRequests.addCondition(attachment_upload, data));
        Map<String, RequestBody> map = new HashMap<>();
        // The part key puts a quoted filename after the part name, so the multipart header also
        // names the file; for example, i = 1 with photo.jpg gives file0";filename="photo.jpg.
        // Every file is labelled image/jpeg, whatever its real type.
        for (int i = 1; i < files.size(); i++) {
            File file = new File(files.get(i).getFile_path());
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            map.put("file" + (i - 1) + "\";filename=\"" + file.getName(), fileBody);
        }
        // The command and its conditions travel as plain-text parts beside the files, built the
        // same way as the signed body.
        RequestBody datas = RequestBody.create(MediaType.parse("text/plain"), ApiRequests.addCondition(attachment_upload, data).toString());
        RequestBody timestamp = RequestBody.create(MediaType.parse("text/plain"), now);
        RequestBody finalSignature = RequestBody.create(MediaType.parse("text/plain"), signature);

        ScalarApiClient.getInstance().getApi().uploadFiles(datas, timestamp, finalSignature, map).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {

                Message message = new Message();
                message.what = 5;
                // Code 5 opens the retry dialog; the throwable message is placed in obj, but that
                // dialog shows its own fixed text.
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String results = response.body();
                    // A null body makes JSONObject throw, which the catch turns into the same
                    // retry dialog.
                    JSONObject jsonObject = new JSONObject(results);
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        // The server returns one comma-separated id per file in upload order; for
                        // example "12,13" gives files[1] id 12 and files[2] id 13. A list shorter
                        // than the attachments throws inside the try and is reported through code
                        // 5.
                        String[] last_insert_id = JsonUtil.optString(jsonObject, "last_insert_id").split(",");
                        for (int j = 1; j < files.size(); j++) {
                            files.get(j).setAttachment_id(last_insert_id[j - 1]);
                        }

                        Message message = new Message();
                        message.what = 6;
                        handler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 5;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 加载年级详情
     */
    private void loadGrades() {
        // Falls back to fetchGradeList whenever no fresh cached grades exist.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");

        if (!loadingDialog.isShowing())
            loadingDialog.show();

        // The preference holds the date of the last successful server fetch for this school; empty
        // means none was ever stored.
        String dykhStudentTime = Objects.requireNonNull(PrefsHelper.get("xzd" + app.getSchool().getSchool_id() + "dykhStudent", "")).toString();
        if (dykhStudentTime.isEmpty())
            DatabaseManager.getInstance(getActivity()).deleteEducationAppraisal(new String[]{"schoolId"}, new String[]{app.getSchool().getSchool_id()});
        else {
            // A stored date eight days before today gives 8, so the cache is dropped and
            // refetched; a result of 7 or less reads the cache.
            long days = DateUtils.daysBetween(dykhStudentTime, DateUtils.today());
            if (days > 7) {
                //删除当前学校数据
                DatabaseManager.getInstance(getActivity()).deleteEducationAppraisal(new String[]{"schoolId"}, new String[]{app.getSchool().getSchool_id()});
            } else {
                //查询当前学校数据
                grades.clear();
                // Grades come back with their classes and students, which are rebuilt from the
                // stored child JSON by queryGrades.
                grades.addAll(DatabaseManager.getInstance(getActivity()).queryGrades(new String[]{"schoolId"}, new String[]{app.getSchool().getSchool_id()}));
                // An empty cache falls through to the server fetch instead of returning.
                if (grades.size() != 0) {
                    Message message = new Message();
                    if (grades.size() == 0) {
                        message.what = 1;
                        message.obj = "没有数据";
                    } else {
                        message.what = 0;
                    }
                    handler.sendMessage(message);
                    return;
                }
            }
        }

        fetchGradeList();
    }

    /**
     * 获取年级列表
     */
    private void fetchGradeList() {
        // The request is scoped to the user's current school year and term.
        JSONObject data = ApiRequests.buildJsonPairs("school_year", app.getUserInfo().getCur_school_year(), "school_term", app.getUserInfo().getCur_school_term());
        JSONObject jsonObject = ApiRequests.buildCmdRequest("get_dykh_student_list_v1");
        String signature = ApiRequests.buildSignedBody(ApiRequests.addCondition(jsonObject, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(jsonObject, data).toString(), ApiRequests.currentDateTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Message message = new Message();
                message.what = 1;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // response.body() can be null on an HTTP error, in which case new JSONObject
                // throws and the catch reports code 1 with the exception message.
                try {
                    String data = response.body();
                    JSONObject jsonObject = new JSONObject(data);
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        JSONArray results = JsonUtil.optJSONArray(jsonObject, "results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject data_item_object = results.getJSONObject(i);
                            Grade grade = new Grade();
                            // Each grade is written to the database as one row holding its grade
                            // number, its name and the raw class/student JSON, which loadGrades
                            // later reads back as the cache.
                            ContentValues gradeContentValues = new ContentValues();
                            grade.setGrade_no(JsonUtil.optString(data_item_object, "grade_no"));
                            gradeContentValues.put("grade_no", grade.getGrade_no());
                            grade.setGrade_name(JsonUtil.optString(data_item_object, "grade_name"));
                            gradeContentValues.put("grade_name", grade.getGrade_name());
                            List<Classes> classes = new ArrayList<>();
                            JSONArray classes_json_array = JsonUtil.optJSONArray(data_item_object, "child");
                            gradeContentValues.put("child", classes_json_array.toString());
                            DatabaseManager.getInstance(getActivity()).insertEducationAppraisal(gradeContentValues);
                            // Classes and students are parsed only into memory here; in the
                            // database they live inside the grade row's child JSON.
                            for (int j = 0; j < classes_json_array.length(); j++) {
                                JSONObject class_json_object = classes_json_array.getJSONObject(j);
                                Classes item_class = new Classes();
                                item_class.setClass_id(JsonUtil.optString(class_json_object, "class_id"));
                                item_class.setClass_name(JsonUtil.optString(class_json_object, "class_name"));
                                item_class.setClass_no(JsonUtil.optString(class_json_object, "class_no"));

                                List<Student> students = new ArrayList<>();
                                JSONArray student_json_array = JsonUtil.optJSONArray(class_json_object, "child");
                                for (int k = 0; k < student_json_array.length(); k++) {
                                    JSONObject student_json_object = student_json_array.getJSONObject(k);
                                    Student student = new Student();
                                    student.setStudent_id(JsonUtil.optString(student_json_object, "student_id"));
                                    student.setStudent_name(JsonUtil.optString(student_json_object, "student_name"));
                                    student.setSeat_no(JsonUtil.optString(student_json_object, "seat_no"));
                                    student.setGrade_student_id(JsonUtil.optString(student_json_object, "grade_student_id"));
                                    student.setSchool_no(JsonUtil.optString(student_json_object, "school_no"));
                                    students.add(student);
                                }
                                item_class.setmStudentList(students);
                                classes.add(item_class);
                            }
                            grade.setmTheClass(classes);
                            // Parsed grades are appended to the shared list that gradeAdapter
                            // already displays.
                            grades.add(grade);
                        }

                        Message message = new Message();
                        if (grades.size() == 0) {
                            message.what = 1;
                            message.obj = "没有数据";
                        } else {
                            // The fetch date is stored only when at least one grade arrived, so an
                            // empty result is fetched again next time.
                            PrefsHelper.put("xzd" + app.getSchool().getSchool_id() + "dykhStudent", DateUtils.today());
                            message.what = 0;
                        }
                        handler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = "没有数据";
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
        });
    }

    /**
     * 初始化人脸识别
     */
    private void initImagePicker() {
        // Must run before openFaceCapture, whose configureImagePicker reads the configuration from
        // the same FaceManager instance.
        FaceManager.getInstance().init(getActivity(), AppConstants.packageKey, AppConstants.licenseName);
    }

    /**
     * 初始化控件
     *
     * @param rootView 根View
     */
    @SuppressLint("SetTextI18n")
    private void bindViews(View rootView) {
        // assessmentChild must be set before this runs, so the fragment has to come from
        // newInstance; otherwise these calls fail on null.
        TextView dyTvName = rootView.findViewById(R.id._goodonduty_name_txt);
        dyTvName.setText(assessmentChild.getDspName());

        scoreView = rootView.findViewById(R.id.add_goodonduty_score);
        classNameView = rootView.findViewById(R.id.add_goodonduty_class);
        studentNameView = rootView.findViewById(R.id.add_goodonduty_student);

        MyGridView scoreListView = rootView.findViewById(R.id._score_listView);
        scoreAdapter = new ScoreAdapter(getActivity(), assessmentChild.getScoreList());
        scoreListView.setAdapter(scoreAdapter);

        // When there is only one score option, its max score is chosen up front, so the user does
        // not have to tap a score.
        if (assessmentChild.getScoreList().size() == 1) {
            selectedScore = assessmentChild.getMaxscore();
            scoreView.setText(selectedScore + "分");
        }

        scoreListView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap on the score that is already selected changes nothing; any other tap selects
            // only that score and records its value.
            if (assessmentChild.getScoreList().get(position).isIs_select()) {
                //什么都不做
            } else {
                for (int i = 0; i < assessmentChild.getScoreList().size(); i++) {
                    AssessmentBean.Child.Score score = assessmentChild.getScoreList().get(i);
                    if (i == position) {
                        score.setIs_select(true);
                        selectedScore = assessmentChild.getScoreList().get(position).getScore();
                        scoreView.setText(selectedScore + "分");
                    } else {
                        score.setIs_select(false);
                    }
                }
                scoreAdapter.notifyDataSetChanged();
            }
        });

        MyGridView gradeListView = rootView.findViewById(R.id._add_grade_listView);
        gradeAdapter = new GradeTagAdapter(getActivity(), grades);
        gradeListView.setAdapter(gradeAdapter);
        gradeListView.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedGradeIndex == position) {
                //什么都不做
            } else {
                // Choosing a grade deselects and replaces the class list and resets the class
                // index. The student list keeps its entries, and only their selection flags are
                // cleared.
                selectedGradeIndex = position;
                for (int i = 0; i < grades.size(); i++) {
                    Grade grade = grades.get(i);
                    if (i == position) {
                        grades.get(i).setSelect(true);
                        //展示班级内容
                        for (int j = 0; j < classes.size(); j++) {
                            classes.get(j).setSelect(false);
                        }
                        classes.clear();
                        selectedClassIndex = -1;
                        classes.addAll(grades.get(i).getmTheClass());
                        classAdapter.notifyDataSetChanged();
                        //清空学生内容
                        for (int j = 0; j < students.size(); j++) {
                            students.get(j).setSelect(false);
                        }
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        grade.setSelect(false);
                    }
                }
                gradeAdapter.notifyDataSetChanged();
            }
        });

        MyGridView classListView = rootView.findViewById(R.id._add_class_listView);
        classAdapter = new ClassAdapter(getActivity(), classes);
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedClassIndex == position) {
                //什么都不做
            } else {
                // Choosing a class replaces the student list with that class's students and resets
                // the student index, so the next student tap always registers.
                selectedClassIndex = position;
                for (int i = 0; i < classes.size(); i++) {
                    Classes classes2 = classes.get(i);
                    if (i == position) {
                        classes.get(i).setSelect(true);
                        classNameView.setText(classes.get(i).getClass_name());
                        //清空数据
                        for (int j = 0; j < students.size(); j++) {
                            students.get(j).setSelect(false);
                        }
                        students.clear();
                        selectedStudentIndex = -1;
                        students.addAll(classes.get(i).getmStudentList());
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        classes2.setSelect(false);
                    }
                }
                classAdapter.notifyDataSetChanged();
            }
        });

        MyGridView studentListView = rootView.findViewById(R.id._add_student_listView);
        studentAdapter = new SeatNumberAdapter(getActivity(), students);
        studentListView.setAdapter(studentAdapter);
        studentListView.setOnItemClickListener((parent, view, position, id) -> {
            if (selectedStudentIndex == position) {
                //什么都不做
            } else {
                selectedStudentIndex = position;
                // The selected Student object is kept directly, so submitEvaluation reads its
                // school number even after the list is refilled.
                selectedStudent = students.get(position);
                studentNameView.setText(selectedStudent.getSeat_no() + "号" + selectedStudent.getStudent_name());
                for (int i = 0; i < students.size(); i++) {
                    if (i == position) {
                        students.get(i).setSelect(true);
                    } else {
                        students.get(i).setSelect(false);
                    }
                }
                studentAdapter.notifyDataSetChanged();
            }
        });

        MyGridView attachmentListView = rootView.findViewById(R.id._attachment_listView);
        // The adapter gets the handler so its items can post codes 2, 3 and 4 back to this
        // fragment.
        attachmentAdapter = new AssessmentAttachmentAdapter(getActivity(), files, handler);
        attachmentListView.setAdapter(attachmentAdapter);

        ImageView cameraImageView = rootView.findViewById(R.id._add_goodonduty_camera);
        cameraImageView.setOnClickListener(this);

        TextView submitTextView = rootView.findViewById(R.id._add_goodonduty_submit);
        submitTextView.setOnClickListener(this);
    }

    /**
     * Request code 2 makes onRequestPermissionsResult open face capture after the permission is
     * granted.
     */
    private void onAuthorizeClick(DialogInterface dialog, int which) {
        permissionDialog.cancel();
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        permissionDialog.cancel();
    }

    /**
     * The item is stored in the arguments bundle under "child_item", which onCreate reads back, so
     * it is restored along with the fragment.
     */
    public static SelnoLinFragment newInstance(AssessmentBean.Child assessmentChild) {
        SelnoLinFragment fragment = new SelnoLinFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("child_item", assessmentChild);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 配置人脸识别参数
     */
    private void configureImagePicker() {
        // Changes the shared FaceManager configuration in place and sets it back before FaceAct is
        // launched; the action list and shuffle flag come from FaceApplication.
        FaceConfig config = FaceManager.getInstance().getConfig();
        config.setActions(FaceApplication.tasks);
        config.setShuffleActions(FaceApplication.shuffleActions);
        config.setBlurThreshold(0.5f);
        config.setIlluminationThreshold(40.0f);
        config.setCropFaceSize(400);
        config.setPitchThreshold(10);
        config.setRollThreshold(10);
        config.setYawThreshold(10);
        config.setMinFaceSize(200);
        config.setNotFaceThreshold(0.6f);
        config.setOcclusionThreshold(0.5f);
        config.setCheckQuality(true);
        config.setThreadCount(2);
        FaceManager.getInstance().setConfig(config);
    }

    /**
     * 提交考核
     */
    private void submitEvaluation() {
        // Precondition: selectedStudent is non-null and selectedScore is non-empty, as checked in
        // onClick before any path that reaches this method.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");

        if (!loadingDialog.isShowing())
            loadingDialog.show();

        StringBuilder builder = new StringBuilder();
        // Entries without an attachment id, for example after a failed upload, are skipped; ids
        // "12" and "13" build "12,13," and the trailing comma is then cut to give "12,13".
        for (int i = 1; i < files.size(); i++) {
            if (files.get(i).getAttachment_id() != null) {
                builder.append(files.get(i).getAttachment_id());
                builder.append(",");
            }
        }
        String attachment_ids = "";
        if (builder.toString().length() > 0)
            attachment_ids = builder.toString().substring(0, builder.toString().length() - 1);


        // class_id is sent empty, and the student is named by school number together with the
        // assessment item id and the chosen score.
        JSONObject data = ApiRequests.buildJsonPairs("user_name", app.getUserInfo().getUserName(), "class_id", "", "attachment_id", attachment_ids, "score", selectedScore, "stu_no", selectedStudent.getSchool_no(), "dsp_id", assessmentChild.getId());
        JSONObject jsonObject2 = new JSONObject();
        // The request is built twice with the same arguments, once to sign and once to send, so
        // both must stay identical.
        String signature = ApiRequests.buildSignedBody(ApiRequests.buildTablePageRequestWithPage("appendData", "upload_eva_data_m", null, data, jsonObject2));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.buildTablePageRequestWithPage("appendData", "upload_eva_data_m", null, data, jsonObject2).toString(), ApiRequests.currentDateTime(), signature).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {

                Message message = new Message();
                message.what = 8;
                message.obj = throwable.getMessage();
                handler.sendMessage(message);

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    String results = response.body();
                    JSONObject jsonObject = new JSONObject(results);
                    String code = JsonUtil.optString(jsonObject, "code");
                    if (code.equals("0")) {
                        Message message = new Message();
                        // Code 7 resets the student and the attachments; the server msg in obj is
                        // not shown, since the handler uses a fixed success toast.
                        message.what = 7;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(message);
                    } else {

                        Message message = new Message();
                        message.what = 8;
                        message.obj = JsonUtil.optString(jsonObject, "msg");
                        handler.sendMessage(message);

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Message message = new Message();
                    message.what = 8;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);

                }
            }
        });
    }

    /**
     * 打开摄像头
     */
    private void openFaceCapture() {
        // Applies the face settings before FaceAct starts; FaceAct returns its result under
        // request code 3.
        configureImagePicker();

        Intent intent = new Intent(getActivity(), FaceAct.class);
        intent.putExtra("tag", "快速德育考核");
        startActivityForResult(intent, 3);
    }

    /**
     * 启动相机
     */
    private void launchCamera() {
        // The photo goes to the app's external files directory under the current time in
        // milliseconds plus .jpg, for example 1700000000000.jpg.
        String path = Objects.requireNonNull(getActivity().getExternalFilesDir("")).getAbsolutePath() + "/";
        String date = new Date().getTime() + ".jpg";
        capturePath = path + date;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File fileNew = new File(fileDir, date);
        // The camera app writes through a content URI from FileProvider with the given authority,
        // which must match the provider declared for the app.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(getActivity(), "xzd.xiaozhida.com.provider", fileNew));

        startActivityForResult(takePictureIntent, 1);
    }

    /**
     * Dispatches on the request code that started each activity: 1 camera, 2 gallery, 3 face
     * capture. resultCode is not checked.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                //拍照返回的结果
                if (capturePath == null || !(new File(capturePath).exists()))
                    return;

                // A cancelled capture leaves no file at capturePath, so the existence check above
                // is what decides that a photo was taken.
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile_path(capturePath);
                fileInfo.setFile_name(capturePath.substring(capturePath.lastIndexOf("/") + 1));
                files.add(fileInfo);
                attachmentAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                // No data means the picker was closed without a choice.
                if (data == null)
                    return;

                Uri uri = data.getData();
                // A URI that FilePathUtils cannot turn into a file path yields null and the pick
                // is dropped.
                String path = FilePathUtils.getPath(getActivity(), uri);
                if (path == null) {
                    return;
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFile_path(path);
                fileInfo.setFile_name(path.substring(path.lastIndexOf("/") + 1));
                files.add(fileInfo);
                attachmentAdapter.notifyDataSetChanged();
                break;
            }
            case 3: {
                if (data == null) {
                    return;
                }

                // FaceAct returns the recognised student under "student", including its grade
                // number, class id and school number used for matching below.
                Student siStudent = (Student) data.getSerializableExtra("student");
                Toast.makeText(getActivity(), siStudent.getStudent_name(), Toast.LENGTH_LONG).show();

                // Selects the grade whose number equals the student's, then within it the class
                // with the same class id, then the student with the same school number.
                // selectedStudent changes only if all three match.
                for (int i = 0; i < grades.size(); i++) {
                    if (grades.get(i).getGrade_no().equals(siStudent.getGrade_no())) {
                        grades.get(i).setSelect(true);
                        selectedGradeIndex = i;
                        // Unlike a manual grade tap, class selection flags are not cleared before
                        // the list is refilled; the loop below sets each one explicitly.
                        classes.clear();
                        classes.addAll(grades.get(i).getmTheClass());

                        for (int j = 0; j < classes.size(); j++) {
                            if (siStudent.getClass_id().equals(classes.get(j).getClass_id())) {
                                classes.get(j).setSelect(true);
                                selectedClassIndex = j;
                                classNameView.setText(classes.get(j).getClass_name());

                                students.clear();
                                students.addAll(classes.get(j).getmStudentList());
                                for (int k = 0; k < students.size(); k++) {
                                    if (siStudent.getSchool_no().equals(students.get(k).getSchool_no())) {
                                        students.get(k).setSelect(true);
                                        selectedStudentIndex = k;
                                        selectedStudent = students.get(k);
                                        studentNameView.setText(selectedStudent.getSeat_no() + "号" + selectedStudent.getStudent_name());
                                    } else {
                                        students.get(k).setSelect(false);
                                    }
                                }
                                studentAdapter.notifyDataSetChanged();
                            } else {
                                classes.get(j).setSelect(false);
                            }
                        }
                        classAdapter.notifyDataSetChanged();
                    } else {
                        grades.get(i).setSelect(false);
                    }
                }
                gradeAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Reads the item stored by newInstance; without arguments assessmentChild stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            assessmentChild = (AssessmentBean.Child) getArguments().getSerializable("child_item");
        }
    }

    /**
     * Inflates the layout, binds views, then starts loading grades. bindViews must run first
     * because the load callbacks notify gradeAdapter.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.act_add_goodonduty, container, false);
        app = (MyApplication) Objects.requireNonNull(getActivity()).getApplication();
        // The placeholder is added only when the list is empty, so a recreated view keeps both the
        // "add" entry and the photos already chosen.
        if (files.isEmpty()) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFile_path("add");
            files.add(fileInfo);
        }
        bindViews(rootView);
        loadGrades();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The camera icon starts face recognition and the submit button starts the upload and
        // submit chain.
        int id = view.getId();
        // Face capture needs the camera permission; without it the dialog asks for it with request
        // code 2.
        if (id == R.id._add_goodonduty_camera) {
            if (PermissionUtils.hasCameraPermission()) {
                try {
                    initImagePicker();
                    openFaceCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                permissionDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).setTitle("权限不可用")
                        .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                        .setPositiveButton("授权", (dialog, which) -> onAuthorizeClick(dialog, which))
                        .setNegativeButton("取消", (dialog, which) -> onCancelClick(dialog, which)).create();
                permissionDialog.show();
            }
        } else if (id == R.id._add_goodonduty_submit) {
            //提交数据
            if (selectedScore.isEmpty()) {
                Toast.makeText(getActivity(), "请选择分数", Toast.LENGTH_LONG).show();
            } else {
                if (selectedStudent != null) {

                    // More than one entry means at least one real photo besides the placeholder,
                    // so the photos are uploaded first and code 6 then submits; otherwise the
                    // score is submitted straight away.
                    if (files.size() > 1) {
                        uploadAttachments();
                    } else {
                        submitEvaluation();
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择学生", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Below Android M permissions are granted at install, so nothing is done there apart from
        // the super call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first result is read, since each request here asks for the camera alone.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "权限获取失败!", Toast.LENGTH_SHORT).show();
            } else {
                // Code 1 came from the photo menu's camera option and code 2 from the face
                // recognition icon, so each resumes its own action.
                if (requestCode == 1) {
                    //相机授权
                    launchCamera();
                } else if (requestCode == 2) {
                    //人脸识别
                    try {
                        initImagePicker();
                        openFaceCapture();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
