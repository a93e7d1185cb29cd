/*
 * Shows exam scores in a list, either for a whole class (one row per student, with subject cells,
 * a total and two ranks) or for one student (one row per course), chosen by the flaga intent
 * extra. onCreate reads the extras and starts one of two signed POST requests. The response is
 * parsed into ScoreRow objects appended to the shared rows list, while fieldKeys and headerRow
 * describe the columns. ScoreAdapter is an inner class that reads rows, fieldKeys and headerRow
 * directly, so the list can only be rendered after a parse has set fieldKeys. In class mode, four
 * header layouts sort rows in place and rebind the adapter; in both modes, the send and choose
 * buttons run a check_school_sms_work command and, on code 0 with flag 1, open SendMsgAct with the
 * rows and column data.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import app.http.ScalarApiClient;

import app.dialog.ClassFilterPopup;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.SchoolSemester;
import xzd.xiaozhida.com.bean.ExamScore;
import xzd.xiaozhida.com.bean.YuLanClass;

/**
 * 功能:新的成绩结果页面
 */

public class NewScoreResultAt extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced with a new ScoreAdapter each time the list is refreshed or sorted, rather than
     * updated in place.
     */
    ScoreAdapter adapter;
    /**
     * Every displayed row. It is filled by whichever load method onCreate picks, reordered in
     * place by the sort handlers, and passed whole to SendMsgAct. Nothing in this class clears it,
     * so a parse appends to whatever is already there.
     */
    private final List<ScoreRow> rows = new ArrayList<>();
    private ListView listView;
    /**
     * Comes from the class_name extra and is only forwarded to SendMsgAct.
     */
    private String className = "";
    /**
     * The exam id and name are set from the intent in class mode. stuName is later overwritten by
     * the popup's chosen value.
     */
    private String stuExamId;
    private String stuName;
    /**
     * Column keys. In class mode they are name, grade_rank, class_rank, one f1..fN key per
     * subject, then total_score; in single-student mode there are exactly four keys. The adapter
     * takes length minus four as the subject-cell count, so two subjects give six keys and two
     * cells.
     */
    String[] fieldKeys;
    /**
     * Semester from the intent. When it is null, the class request falls back to the user's
     * current school year and term.
     */
    SchoolSemester semester;
    /**
     * The date range is only forwarded to the exam query screen.
     */
    private String beginDate;
    private String endDate;
    /**
     * Only set in single-student mode, where its exam id goes into the request and its name
     * becomes the title.
     */
    ExamScore scoreInfo;
    String studentId;
    /**
     * The four sort headers are looked up and wired only in class mode. queryLayout is shown or
     * hidden by the s extra.
     */
    LinearLayout nameSortLayout, totalSortLayout, classRankSortLayout, gradeRankSortLayout, queryLayout;
    TextView sendButton, chooseButton;
    /**
     * Brings results of the class-score request back onto the main looper. what 1 toasts an
     * exception's message, 2 toasts a plain text message, and 3 rebuilds the list.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String error = "";
            switch (msg.what) {
                case 1:
                    error = "发生错误!";
                    // msg.obj must be an Exception for what 1 and a String for what 2, matching
                    // how every sender fills it.
                    Exception e = (Exception) msg.obj;
                    error += e.getMessage();
                    Toast.makeText(NewScoreResultAt.this, error + "", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    error = (String) msg.obj;
                    Toast.makeText(NewScoreResultAt.this, error + "", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The success path; it does not read msg.obj and relies on the parse having
                    // already filled rows and fieldKeys.
                    refreshList();
            }
        }
    };

    /**
     * Binds a fresh adapter over the current rows. fieldKeys must already be set, because the
     * adapter's getView reads its length for every row.
     */
    private void refreshList() {
        int len = fieldKeys.length;
        adapter = new ScoreAdapter(this, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the whole class's scores for one exam and term. The response is parsed into
     * per-student rows plus the shared headerRow, fieldKeys, subjectList and subjectNames, then
     * what 3 is posted so the list is built on the main looper. Empty results, server errors and
     * exceptions become toasts through the handler instead.
     */
    private void loadExamScores() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stu_exam_id", stuExamId);
            jsonObject.put("stu_exam_name", stuName);
            // A semester passed in wins; without one, the user's current school year and term are
            // sent.
            jsonObject.put("school_year", semester == null ? application.getUserInfo().getCur_school_year() : semester.getSchool_year());
            jsonObject.put("school_term", semester == null ? application.getUserInfo().getCur_school_term() : semester.getSchool_term());
            jsonObject.put("class_id", classId);
            // Column names attached to the request as row data; the same seven are used by the
            // single-student request.
            final List<String> columns = new ArrayList<>();
            columns.add("course_id");
            columns.add("course_name");
            columns.add("score");
            columns.add("class_rank");
            columns.add("grade_rank");
            columns.add("position_percent");
            columns.add("position_actual_percent");
            // The same request object is built twice: once here to produce the signed body, and
            // again below as the text passed alongside it with the current time.
            String bodyData = ApiRequests.buildSignedBody(
                    ApiRequests.addCondition(ApiRequests.attachRowData(ApiRequests.buildDyRequest("getData", "get_class_exams_score"), columns),jsonObject));

            // enqueue returns at once and the callbacks run when the response arrives. Nothing
            // after this call in onCreate can rely on rows or fieldKeys being filled.
            ScalarApiClient.getInstance().getApi()
                    .postSigned(ApiRequests.addCondition(ApiRequests.attachRowData(ApiRequests.buildDyRequest("getData", "get_class_exams_score"), columns),jsonObject).toString(), ApiRequests.currentDateTime(), bodyData).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    // Transport failures become a what 2 toast carrying the throwable's message.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = throwable.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // Any failure while reading the response, such as a body that is not JSON
                        // or a record_count that is not an integer, is caught below and shown as a
                        // what 1 error.
                        String result = response.body();
                        JSONObject object = new JSONObject(result);
                        Message msg;
                        // Only code "0" counts as success; any other code shows the server's msg
                        // text.
                        if (JsonUtil.optString(object, "code").equals("0")) {
                            String records = JsonUtil.optString(JsonUtil.optJSONObject(object, "results"), "record_count");
                            int c = Integer.parseInt(records);
                            // A record_count below one shows "当前暂无数据" and leaves rows, fieldKeys
                            // and headerRow untouched.
                            if (c < 1) {
                                msg = new Message();
                                msg.what = 2;
                                msg.obj = "当前暂无数据";
                            } else {
                                // 列 索引行
                                HashMap<String, Integer> stringIntegerHashMap = ApiRequests.parseColumnIndexMap(result);
                                // The column map's size is passed as the table width. Each getCell
                                // call then reads one named column from record i.
                                String[][] items = ApiRequests.parseTable(stringIntegerHashMap.size(), result);
                                if (items != null) {
                                    for (int i = 0; i < items.length; i++) {
                                        // course_name and score hold comma-separated lists, one
                                        // entry per course, wrapped in one leading and one
                                        // trailing character. The code unwraps them by dropping
                                        // the first and last character.
                                        String courseName = ApiRequests.getCell(stringIntegerHashMap, items, i, "course_name");
                                        String score = ApiRequests.getCell(stringIntegerHashMap, items, i, "score");
                                        String classRank = ApiRequests.getCell(stringIntegerHashMap, items, i, "class_rank");
                                        String gradeRank = ApiRequests.getCell(stringIntegerHashMap, items, i, "grade_rank");
                                        String studentName = ApiRequests.getCell(stringIntegerHashMap, items, i, "student_name");
                                        String studentId = ApiRequests.getCell(stringIntegerHashMap, items, i, "student_id");
                                        String totalScore = ApiRequests.getCell(stringIntegerHashMap, items, i, "total_score");

                                        // The column layout is taken from the first record only.
                                        // Later records reuse it, so their score lists are read in
                                        // that record's course order.
                                        if (i == 0) {
                                            // For a course_name of ["A","B","T"], result1 is
                                            // "A","B","T" and split has three entries, so
                                            // fieldKeys gets six slots. A single-course value
                                            // ["A"] gives one entry and takes the five-slot
                                            // branch.
                                            String result1 = courseName.substring(1, courseName.length() - 1);
                                            String[] split = result1.split(",");
                                                if (split.length==1){
                                                    fieldKeys = new String[5];
                                                }else {
                                                    fieldKeys = new String[split.length + 3];
                                                }
                                            // subjectList starts with a 总分 entry with all three
                                            // flags at 0, followed by one entry per subject. It is
                                            // what the filter popup is given.
                                            YuLanClass yuLanClass = new YuLanClass();
                                            yuLanClass.setKemu("总分");
                                            yuLanClass.setIsCheck(0);
                                            yuLanClass.setIsClass(0);
                                            yuLanClass.setIsGrade(0);
                                            subjectList.add(yuLanClass);

                                            // headerRow holds the column labels and is kept apart
                                            // from rows, so sorting never moves it. The adapter
                                            // prefixes each subject cell with that subject's label
                                            // from it.
                                            headerRow = new ScoreRow();
                                            fieldKeys[0] = "name";
                                            headerRow.setName("姓名");
                                            fieldKeys[1] = "grade_rank";
                                            headerRow.setGradeRank("年段排名");
                                            fieldKeys[2] = "class_rank";
                                            headerRow.setClassRank("班级排名");

                                            // A lone course gets an extra "总分" entry appended. The
                                            // loop below stops one short of the end, so this keeps
                                            // that course as subject f1, and fieldKeys ends with
                                            // five keys.
                                            if (split.length == 1) {
                                                 result1 = courseName.substring(1, courseName.length() - 1) + ",\"总分\"";
                                                 split = result1.split(",");
                                            }
                                            // The last entry is not treated as a subject; its slot
                                            // becomes total_score below. With A, B, T, this sets
                                            // f1 = A and f2 = B, and subjectNames becomes "A,B,".
                                            for (int j = 0; j < split.length - 1; j++) {
                                                YuLanClass yuLanClass1 = new YuLanClass();
                                                yuLanClass1.setKemu(split[j].replaceAll("\"", ""));
                                                subjectNames.append(split[j].replaceAll("\"", "") + ",");
                                                subjectList.add(yuLanClass1);
                                                // Only the first ten subjects get a key and a header
                                                // label. Later entries still join subjectList and
                                                // subjectNames, but their fieldKeys slots stay null.
                                                if (j == 0) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore1(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 1) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore2(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 2) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore3(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 3) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore4(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 4) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore5(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 5) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore6(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 6) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore7(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 7) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore8(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 8) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore9(split[j].replaceAll("\"", ""));
                                                }
                                                if (j == 9) {
                                                    fieldKeys[j + 3] = "f" + (j + 1);
                                                    headerRow.setScore10(split[j].replaceAll("\"", ""));
                                                }
                                            }
                                            // split.length + 2 is the last index of fieldKeys in
                                            // both branches. That holds for n + 3 slots with n
                                            // entries, and for five slots once the single-course
                                            // case has grown to two entries.
                                            fieldKeys[split.length + 2] = "total_score";
                                            headerRow.setTotalScore("总分");

                                        }
                                        // score is unwrapped and split the same way as
                                        // course_name, so score entry k matches subject f(k+1).
                                        String tempScore = score.substring(1, score.length() - 1);
                                        String[] split1 = tempScore.split(",");
                                        ScoreRow scoreRow = new ScoreRow();
                                        scoreRow.setStudentId(studentId);
                                        // A single score means a single course. It is used as the
                                        // total, then duplicated so the loop below also writes it
                                        // into score1. For example, ["95.00"] gives a total of 95,
                                        // tempScore "95.00","95.00", and score1 of 95.
                                        if (split1.length == 1) {
                                            scoreRow.setTotalScore(split1[0].replaceAll("\"", "").replace(".00", ""));
                                            tempScore = score.substring(1, score.length() - 1) + "," + score.substring(1, score.length() - 1);
                                            split1 = tempScore.split(",");
                                        } else {
                                            // With several courses, the total comes from its own
                                            // total_score column, with ".00" removed.
                                            scoreRow.setTotalScore(totalScore.replace(".00", ""));
                                        }
                                        scoreRow.setName(studentName);
                                        // A missing, empty or "0" grade rank is replaced by the
                                        // class rank, so the grade-rank column shows the class
                                        // rank instead.
                                        if (gradeRank == null || gradeRank.equals("") || gradeRank.equals("0")) {
                                            scoreRow.setGradeRank(classRank);
                                        } else {
                                            scoreRow.setGradeRank(gradeRank);
                                        }
                                        scoreRow.setClassRank(classRank);
                                        // Each cell is cleaned: quotes are dropped, every ".00" is
                                        // removed (95.00 becomes 95, 95.50 stays), and a literal
                                        // backslash-n becomes a real line break. Only the first
                                        // ten entries have a field to land in.
                                        for (int k = 0; k < split1.length - 1; k++) {
                                            if (k == 0) {
                                                scoreRow.setScore1(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 1) {
                                                scoreRow.setScore2(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 2) {
                                                scoreRow.setScore3(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 3) {
                                                scoreRow.setScore4(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 4) {
                                                scoreRow.setScore5(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 5) {
                                                scoreRow.setScore6(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 6) {
                                                scoreRow.setScore7(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 7) {
                                                scoreRow.setScore8(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 8) {
                                                scoreRow.setScore9(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                            if (k == 9) {
                                                scoreRow.setScore10(split1[k].replaceAll("\"", "").replace(".00", "").replaceAll("\\\\n", "\n"));
                                            }
                                        }
                                        // Labels live in headerRow, so in this mode rows holds
                                        // only student records.
                                        rows.add(scoreRow);
                                    }
                                }
                                // Success is signalled by what 3; the list itself is built in the
                                // handler.
                                msg = new Message();
                                msg.what = 3;
                            }
                        } else {
                            msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(object, "msg");
                        }
                        // Exactly one message reaches the handler per response: 2 for no data or a
                        // server error, 3 for success, or 1 from the catch below.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building or sending the request throws before any callback exists, for
            // example a JSONException from put.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = e;
            handler.sendMessage(msg);
        }
    }

    /**
     * Requests one student's scores for one exam and shows one row per course. Unlike the class
     * request, success rebuilds the list directly from the callback without going through the
     * handler. The column header is stored as the first element of rows.
     */
    private void loadStudentScores() {
        try {
            JSONObject object = new JSONObject();
            // scoreInfo and studentId must be set before this runs; onCreate assigns both first.
            object.put("exam_id", scoreInfo.getStu_exam_id());
            object.put("stu_id", studentId);
            final List<String> columns = new ArrayList<>();
            columns.add("course_id");
            columns.add("course_name");
            columns.add("score");
            columns.add("class_rank");
            columns.add("grade_rank");
            columns.add("position_percent");
            columns.add("position_actual_percent");
            String bodyData = ApiRequests.buildSignedBody(
                    ApiRequests.addCondition(ApiRequests.attachRowData(ApiRequests.buildDyRequest("getData", "m_get_stu_scores"), columns),object));

            ScalarApiClient.getInstance().getApi()
                    .postSigned(ApiRequests.addCondition(ApiRequests.attachRowData(ApiRequests.buildDyRequest("getData", "m_get_stu_scores"), columns),object).toString(), ApiRequests.currentDateTime(), bodyData).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = throwable.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String result = response.body();
                        JSONObject object = new JSONObject(result);
                        Message msg;
                        if (JsonUtil.optString(object, "code").equals("0")) {
                            String records = JsonUtil.optString(JsonUtil.optJSONObject(object, "results"), "record_count");
                            int c = Integer.parseInt(records);
                            if (c < 1) {
                                msg = new Message();
                                msg.what = 2;
                                msg.obj = "当前暂无数据";
                            } else {
                                // Four keys mean zero subject cells. The adapter then writes no
                                // subject cells, hides the second and third score lines, and never
                                // reads headerRow, which this mode does not set.
                                fieldKeys = new String[]{"name", "class_rank", "grade_rank", "total_score"};
                                String[] headers = new String[]{"科目", "班级排名", "年段排名", "分数"};

                                // The header lives inside rows here, so it is counted as a row,
                                // shown first, and sent to SendMsgAct along with the data.
                                ScoreRow headRow = new ScoreRow();
                                headRow.setName(headers[0]);
                                headRow.setClassRank(headers[1]);
                                headRow.setGradeRank(headers[2]);
                                headRow.setTotalScore(headers[3]);
                                rows.add(headRow);

                                // 列 索引行
                                HashMap<String, Integer> stringIntegerHashMap = ApiRequests.parseColumnIndexMap(result);
                                String[][] items = ApiRequests.parseTable(stringIntegerHashMap.size(), result);
                                if (items != null) {
                                    for (int i = 0; i < items.length; i++) {
                                        String courseName = ApiRequests.getCell(stringIntegerHashMap, items, i, "course_name");
                                        String score = ApiRequests.getCell(stringIntegerHashMap, items, i, "score");
                                        String classRank = ApiRequests.getCell(stringIntegerHashMap, items, i, "class_rank");
                                        String gradeRank = ApiRequests.getCell(stringIntegerHashMap, items, i, "grade_rank");

                                        // Each course maps onto the row by field: name holds the
                                        // course, totalScore holds its raw score, and no quotes or
                                        // ".00" are cleaned.
                                        ScoreRow row = new ScoreRow();
                                        row.setName(courseName);
                                        row.setGradeRank(gradeRank);
                                        row.setClassRank(classRank);
                                        row.setTotalScore(score);
                                        rows.add(row);
                                    }
                                }
                                // refreshList is called in place and the method returns, so no
                                // handler message is sent on success.
                                refreshList();
                                return;
                            }
                        } else {
                            msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(object, "msg");
                        }
                        // Reached only for a no-data response or a non-zero code.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = e;
            handler.sendMessage(msg);
        }
    }

    /**
     * Direction flags read by the comparators: 1 sorts descending and 0 ascending. Each sort
     * handler flips its flag after sorting, so the first click sorts ascending and the next
     * descending.
     */
    int nameSortOrder = 0;
    int totalSortOrder = 0;
    /**
     * Shared by both rank sort handlers, so clicking one flips the direction the other uses on its
     * next click.
     */
    int rankSortOrder = 0;

    /**
     * Dispatches on view id. Send runs the SMS check and then opens SendMsgAct, choose shows the
     * filter popup, and img_back finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发送
            case R.id.layout_txt_fasong:
                // check_school_sms_work is asked first, with the school's id and name. SendMsgAct
                // opens only on code "0" with flag "1"; otherwise the server's msg is toasted.
                try {
                    JSONObject object = new JSONObject();
                    object.put("center_school_id", application.getSchool().getSchool_id());
                    object.put("center_school_name", application.getSchool().getSchool_name());
                    String bodyData = ApiRequests.buildSignedBody(
                            ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),object));

                    ScalarApiClient.getInstance().getApi()
                            .postSigned(ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),object).toString(), ApiRequests.currentDateTime(), bodyData).enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Toast.makeText(NewScoreResultAt.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                JSONObject object = new JSONObject(result);
                                if (JsonUtil.optString(object, "code").equals("0")) {
                                    if (JsonUtil.optString(object, "flag").equals("1")) {
                                        // Extras are read when the response arrives. They
                                        // therefore carry rows in their current sorted order and
                                        // the latest fieldTypes and stuName from the popup; rows
                                        // is an ArrayList of Serializable ScoreRow, so it fits in
                                        // the Intent.
                                        Intent intent = new Intent(NewScoreResultAt.this, SendMsgAct.class);
                                        intent.putExtra("contentList", (Serializable) rows);
                                        intent.putExtra("fields", fieldKeys);
                                        intent.putExtra("types", fieldTypes);
                                        intent.putExtra("schoolSemester", semester);
                                        intent.putExtra("class_name", className);
                                        intent.putExtra("stu_name", stuName);
                                        intent.putExtra("stu_exam_id", stuExamId);
                                        // headerRow is only set by the class request, so in
                                        // single-student mode this extra is null.
                                        intent.putExtra("content_text", headerRow);
                                        intent.putExtra("class_id", classId);
                                        intent.putExtra("kemu_text", subjectNames.toString());
                                        intent.putExtra("type", "班级成绩");
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(NewScoreResultAt.this, JsonUtil.optString(object, "msg"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(NewScoreResultAt.this, JsonUtil.optString(object, "msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(NewScoreResultAt.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only failures while building or enqueuing the request land here; network and
                    // response errors are toasted from the callbacks.
                    Toast.makeText(this, "网络请求失败！", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case R.id.layout_txt_xuanze:
                // The popup receives subjectList (总分 first, then each subject) and the current
                // stuName, and is anchored at the bottom relative to the title view.
                ClassFilterPopup popup = new ClassFilterPopup(NewScoreResultAt.this, subjectList, stuName);
                popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popup.setClippingEnabled(false);
                popup.showAtLocation((View) NewScoreResultAt.this.findViewById(R.id.txt_title), Gravity.BOTTOM, 0, 0);
                // Confirm stores the choice, then runs the same check and launch as the send
                // button. It dismisses right away, without waiting for the response.
                popup.setConfirmListener((types, value) -> {
                    // stuName is overwritten with the popup value, so the stu_name extra and any
                    // later popup use it instead of the exam name.
                    stuName = value;
                    fieldTypes = types;
                    try {
                        JSONObject object = new JSONObject();
                        object.put("center_school_id", application.getSchool().getSchool_id());
                        object.put("center_school_name", application.getSchool().getSchool_name());
                        String bodyData = ApiRequests.buildSignedBody(
                                ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),object));

                        ScalarApiClient.getInstance().getApi()
                                .postSigned(ApiRequests.addCondition(ApiRequests.buildCmdRequest("check_school_sms_work"),object).toString(), ApiRequests.currentDateTime(), bodyData).enqueue(new Callback<String>() {
                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Toast.makeText(NewScoreResultAt.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    String result = response.body();
                                    JSONObject object = new JSONObject(result);
                                    if (JsonUtil.optString(object, "code").equals("0")) {
                                        if (JsonUtil.optString(object, "flag").equals("1")) {
                                            Intent intent = new Intent(NewScoreResultAt.this, SendMsgAct.class);
                                            intent.putExtra("contentList", (Serializable) rows);
                                            intent.putExtra("fields", fieldKeys);
                                            intent.putExtra("types", fieldTypes);
                                            intent.putExtra("schoolSemester", semester);
                                            intent.putExtra("class_name", className);
                                            intent.putExtra("stu_name", stuName);
                                            intent.putExtra("stu_exam_id", stuExamId);
                                            intent.putExtra("content_text", headerRow);
                                            intent.putExtra("class_id", classId);
                                            intent.putExtra("kemu_text", subjectNames.toString());
                                            intent.putExtra("type", "班级成绩");
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(NewScoreResultAt.this, JsonUtil.optString(object, "msg"), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(NewScoreResultAt.this, JsonUtil.optString(object, "msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(NewScoreResultAt.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Inside a lambda, this is the activity, so it serves as the toast's
                        // context.
                        Toast.makeText(this, "网络请求失败！", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    popup.dismiss();
                });
                // Filter only records the choice and dismisses; nothing is sent and the list is
                // not refreshed.
                popup.setFilterListener((types, value) -> {
                    stuName = value;
                    fieldTypes = types;
                    popup.dismiss();
                });
                break;
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads all extras, then picks the mode from flaga. "1" loads the whole class and wires the
     * sort headers; anything else loads one student's scores.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_score_result);
        semester = (SchoolSemester) getIntent().getSerializableExtra("schoolSemester");
        TextView paimingTxt = (TextView) findViewById(R.id.txt_paiming);
        String szpdd = getIntent().getStringExtra("s");
        beginDate = getIntent().getStringExtra("begin_date");
        endDate = getIntent().getStringExtra("end_date");
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");
        sendButton = (TextView) findViewById(R.id.layout_txt_fasong);
        chooseButton = (TextView) findViewById(R.id.layout_txt_xuanze);
        queryLayout = (LinearLayout) findViewById(R.id.layout_query);
        listView = (ListView) findViewById(R.id.list);

        // An s of "1" shows the query layout and the ranking text that opens the exam query
        // screen. Any other non-empty value hides the layout, and an absent or empty s leaves both
        // as the layout declares them.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("s"))) {
            if (szpdd.equals("1")) {
                queryLayout.setVisibility(View.VISIBLE);
                paimingTxt.setVisibility(View.VISIBLE);
                paimingTxt.setOnClickListener(this::openExamQuery);
            } else {
                queryLayout.setVisibility(View.GONE);
            }
        }

        // The flaga extra must be present, since equals is called on it directly.
        if (getIntent().getStringExtra("flaga").equals("1")) {
            // The exam id and name are assigned before loadExamScores, because the request reads
            // them while it is built. The sort listeners can be wired afterwards, since the
            // response only arrives later.
            stuExamId = getIntent().getStringExtra("stu_exam_id");
            stuName = getIntent().getStringExtra("stu_exam_name");
            setTitleText(stuName);
            loadExamScores();
            nameSortLayout = (LinearLayout) findViewById(R.id.lay_name_sort);
            nameSortLayout.setOnClickListener(this::sortByName);

            totalSortLayout = (LinearLayout) findViewById(R.id.lay_total_sort);
            totalSortLayout.setOnClickListener(this::sortByTotal);

            classRankSortLayout = (LinearLayout) findViewById(R.id.lay_class_rank);
            classRankSortLayout.setOnClickListener(this::sortByClassRank);

            gradeRankSortLayout = (LinearLayout) findViewById(R.id.lay_grade_rank);
            gradeRankSortLayout.setOnClickListener(this::sortByRankOrZero);
        } else {
            // stu_exam must be an ExamScore extra. Its name becomes the title and its exam id the
            // request condition.
            scoreInfo = (ExamScore) getIntent().getSerializableExtra("stu_exam");
            setTitleText(scoreInfo.getStu_exam_name());
            // studentId has to be assigned before loadStudentScores, which puts it in the request
            // as stu_id.
            studentId = getIntent().getStringExtra("student_id");
            loadStudentScores();
        }

        // Send and choose are wired in both modes.
        sendButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
    }

    /**
     * Forwards the exam id and name, date range, semester and class id from this screen's intent
     * to Chengjichaxun.
     */
    private void openExamQuery(View v) {
        startActivity(new Intent(this, Chengjichaxun.class)
                .putExtra("stu_exam_id", getIntent().getStringExtra("stu_exam_id"))
                .putExtra("begin_date", beginDate)
                .putExtra("end_date", endDate)
                .putExtra("stu_exam_name", getIntent().getStringExtra("stu_exam_name"))
                .putExtra("schoolSemester", semester)
                .putExtra("class_id",getIntent().getStringExtra("class_id"))
        );
    }

    /**
     * nameSortOrder 1 reverses the order. Names compare by String.compareTo, so ordering follows
     * character codes rather than any locale collation.
     */
    private int compareByName(ScoreRow o1, ScoreRow o2) {
        if (nameSortOrder == 1) {
            return o2.getName().compareTo(o1.getName());
        } else {
            return o1.getName().compareTo(o2.getName());
        }
    }

    /**
     * Sorts with the current direction, flips it for the next click, and binds a fresh adapter so
     * the list redraws.
     */
    private void sortByName(View v) {
        Collections.sort(rows, (o1, o2) -> compareByName(o1, o2));
        if (nameSortOrder == 1) {
            nameSortOrder = 0;
        } else {
            nameSortOrder = 1;
        }
        adapter = new ScoreAdapter(this, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Totals compare as numbers, so "95" orders before "100" ascending.
     */
    private int compareByTotal(ScoreRow o1, ScoreRow o2) {
        // totalSortOrder 1 puts larger totals first. Because Double.compare ranks
        // NEGATIVE_INFINITY below every number, unparseable totals come first ascending and last
        // descending.
        if (totalSortOrder == 1) {
            return Double.compare(parseTotal(o2.getTotalScore()), parseTotal(o1.getTotalScore()));
        } else {
            return Double.compare(parseTotal(o1.getTotalScore()), parseTotal(o2.getTotalScore()));
        }
    }

    /**
     * A total that is not a number, such as a blank one, counts as the lowest.
     */
    private double parseTotal(String total) {
        try {
            return Double.parseDouble(total);
        } catch (NumberFormatException e) {
            return Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * Same sort-then-flip pattern as sortByName, using totalSortOrder.
     */
    private void sortByTotal(View v) {
        Collections.sort(rows, (o1, o2) -> compareByTotal(o1, o2));
        if (totalSortOrder == 1) {
            totalSortOrder = 0;
        } else {
            totalSortOrder = 1;
        }
        adapter = new ScoreAdapter(this, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows with an empty class rank go to one end: first when rankSortOrder is 0, last when it is
     * 1. Non-empty ranks must be integer text, since parseInt is applied. With ranks 3, empty and
     * 1, order 0 gives empty, 1, 3, and order 1 gives 3, 1, empty.
     */
    private int compareByClassRank(ScoreRow o1, ScoreRow o2) {
        if (TextUtils.isEmpty(o1.getClassRank()) || TextUtils.isEmpty(o2.getClassRank())) {
            if (TextUtils.isEmpty(o1.getClassRank()) && TextUtils.isEmpty(o2.getClassRank())) {
                return 0;
            }
            // sign is +1 when o1 is the empty one, meaning o1 sorts after o2; the ascending branch
            // negates it.
            int sign = TextUtils.isEmpty(o1.getClassRank()) ? 1 : -1;
            if (rankSortOrder == 1) {
                return sign;
            } else {
                return -sign;
            }
        } else {
            // Subtracting the two parsed ranks gives the comparison sign. Swapping the operands
            // when rankSortOrder is 1 sorts descending.
            if (rankSortOrder == 1) {
                return Integer.parseInt(o2.getClassRank()) - Integer.parseInt(o1.getClassRank());
            } else {
                return Integer.parseInt(o1.getClassRank()) - Integer.parseInt(o2.getClassRank());
            }
        }
    }

    /**
     * Flips rankSortOrder, the same flag that sortByRankOrZero reads and flips.
     */
    private void sortByClassRank(View v) {
        Collections.sort(rows, (o1, o2) -> compareByClassRank(o1, o2));
        if (rankSortOrder == 1) {
            rankSortOrder = 0;
        } else {
            rankSortOrder = 1;
        }
        adapter = new ScoreAdapter(this, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wired to the grade-rank header. It orders rows by their class rank values through
     * compareByRankOrZero, and shares rankSortOrder with sortByClassRank.
     */
    private void sortByRankOrZero(View v) {
        Collections.sort(rows, (o1, o2) -> compareByRankOrZero(o1, o2));
        if (rankSortOrder == 1) {
            rankSortOrder = 0;
        } else {
            rankSortOrder = 1;
        }
        adapter = new ScoreAdapter(this, rows);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A row with an empty class rank compares equal to every other row. Unlike in
     * compareByClassRank, such rows are not gathered at one end.
     */
    private int compareByRankOrZero(ScoreRow o1, ScoreRow o2) {
        if (TextUtils.isEmpty(o1.getClassRank()) || TextUtils.isEmpty(o2.getClassRank())) {
            return 0;
        } else {
            if (rankSortOrder == 1) {
                return Integer.parseInt(o2.getClassRank()) - Integer.parseInt(o1.getClassRank());
            } else {
                return Integer.parseInt(o1.getClassRank()) - Integer.parseInt(o2.getClassRank());
            }
        }
    }

    /**
     * One list row, used both for students and for label rows. It is Serializable so a list of
     * rows and a single header can travel as Intent extras. In class mode, score1..score10 hold
     * subjects f1..f10; in single-student mode, name holds the course and totalScore the score.
     */
    public static class ScoreRow implements Serializable {

        private String name;
        private String classRank;
        private String gradeRank;
        /**
         * Subject scores default to empty strings, so an unfilled cell joins its label as "label "
         * rather than "label null". name, both ranks and totalScore start as null.
         */
        private String score1 = "";
        private String score2 = "";
        private String score3 = "";
        private String score4 = "";
        private String score5 = "";
        private String score6 = "";
        private String score7 = "";
        private String score8 = "";
        private String score9 = "";
        private String score10 = "";
        private String studentId;

        String getClassRank() {
            return classRank;
        }

        String getScore10() {
            return score10;
        }

        String getGradeRank() {
            return gradeRank;
        }

        public String getName() {
            return name;
        }

        public String getStudentId() {
            return studentId;
        }

        void setTotalScore(String totalScore) {
            this.totalScore = totalScore;
        }

        String getTotalScore() {
            return totalScore;
        }

        void setClassRank(String classRank) {
            this.classRank = classRank;
        }

        public void setScore1(String score1) {
            this.score1 = score1;
        }

        public String getScore1() {
            return score1;
        }

        void setScore10(String score10) {
            this.score10 = score10;
        }

        public void setScore2(String score2) {
            this.score2 = score2;
        }

        public String getScore2() {
            return score2;
        }

        public void setScore3(String score3) {
            this.score3 = score3;
        }

        public String getScore3() {
            return score3;
        }

        public void setScore4(String score4) {
            this.score4 = score4;
        }

        public String getScore4() {
            return score4;
        }

        public void setScore5(String score5) {
            this.score5 = score5;
        }

        public String getScore5() {
            return score5;
        }

        public void setScore6(String score6) {
            this.score6 = score6;
        }

        public String getScore6() {
            return score6;
        }

        public void setScore7(String score7) {
            this.score7 = score7;
        }

        public String getScore7() {
            return score7;
        }

        public void setScore8(String score8) {
            this.score8 = score8;
        }

        public String getScore8() {
            return score8;
        }

        public void setScore9(String score9) {
            this.score9 = score9;
        }

        public String getScore9() {
            return score9;
        }

        void setGradeRank(String gradeRank) {
            this.gradeRank = gradeRank;
        }


        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        /**
         * Shown in the total column. In single-student mode it holds each course's raw score, or
         * the label 分数 in the header row.
         */
        private String totalScore;

        public ScoreRow() {
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * An inner, non-static class, so getView reads the activity's current fieldKeys and headerRow
     * on every call. It keeps the list reference it is given, so in-place sorts of rows show once
     * the adapter is rebound.
     */
    class ScoreAdapter extends BaseAdapter {
        Context context;
        List<ScoreRow> rows;

        ScoreAdapter(Context context, List<ScoreRow> rows) {
            this.context = context;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; rows carry no stable id of their own.
            return position;
        }

        @SuppressLint({"SetTextI18n", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated item and recovered through the
            // tag when ListView hands back a recycled convertView.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.list_new_score_result_item2, null);

                holder.scoreRow1Layout = (LinearLayout) convertView.findViewById(R.id.layout_score_row1);
                holder.scoreRow2Layout = (LinearLayout) convertView.findViewById(R.id.layout_score_row2);
                holder.scoreRow3Layout = (LinearLayout) convertView.findViewById(R.id.layout_score_row3);

                holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                holder.score1Text = (TextView) convertView.findViewById(R.id.item_score1);
                holder.score2Text = (TextView) convertView.findViewById(R.id.item_score2);
                holder.score3Text = (TextView) convertView.findViewById(R.id.item_score3);
                holder.score4Text = (TextView) convertView.findViewById(R.id.item_score4);
                holder.score5Text = (TextView) convertView.findViewById(R.id.item_score5);
                holder.score6Text = (TextView) convertView.findViewById(R.id.item_score6);
                holder.score7Text = (TextView) convertView.findViewById(R.id.item_score7);
                holder.score8Text = (TextView) convertView.findViewById(R.id.item_score8);
                holder.score9Text = (TextView) convertView.findViewById(R.id.item_score9);
                holder.score10Text = (TextView) convertView.findViewById(R.id.item_score10);

                holder.totalText = (TextView) convertView.findViewById(R.id.item_total);
                holder.classRankText = (TextView) convertView.findViewById(R.id.item_class_rank);
                holder.gradeRankText = (TextView) convertView.findViewById(R.id.item_grade_rank);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Name, total and both ranks are written on every bind, so a recycled view never keeps
            // a previous row's values for them.
            holder.nameText.setText(rows.get(position).getName());
            holder.totalText.setText(rows.get(position).getTotalScore());
            holder.classRankText.setText(rows.get(position).getClassRank());
            holder.gradeRankText.setText(rows.get(position).getGradeRank());

            // Subject cells number fieldKeys.length - 4, packed four per line; this is that count
            // divided by four and rounded up. Two subjects (six keys) give 1, six subjects (ten
            // keys) give 2, ten subjects (fourteen keys) give 3, and single-student mode's four
            // keys give 0.
            int needScoreRow = (fieldKeys.length - 4) % 4 == 0 ? (fieldKeys.length - 4) / 4 : (fieldKeys.length - 4) / 4 + 1;
            holder.scoreRow1Layout.setVisibility(View.VISIBLE);
            // With more than one line, the third is shown only when a third is needed. Each real
            // subject cell gets its header label, a space, and this row's score.
            if (needScoreRow > 1) {
                holder.scoreRow2Layout.setVisibility(View.VISIBLE);
                if (needScoreRow > 2) {
                    holder.scoreRow3Layout.setVisibility(View.VISIBLE);
                } else {
                    holder.scoreRow3Layout.setVisibility(View.GONE);
                }
                for (int i = 0; i < needScoreRow; i++) {
                    for (int j = 0; j < 4; j++) {
                        int index = i * 4 + j;
                        // index runs up to needScoreRow*4 - 1, but only indexes below the subject
                        // count are written. Cells past that count keep their current text; since
                        // every row shares fieldKeys, recycled views always get the same set
                        // written.
                        if (index < fieldKeys.length - 4) {
                            if (index == 0) {
                                holder.score1Text.setText(headerRow.getScore1() + " " + rows.get(position).getScore1());
                            }
                            if (index == 1) {
                                holder.score2Text.setText(headerRow.getScore2() + " " + rows.get(position).getScore2());
                            }
                            if (index == 2) {
                                holder.score3Text.setText(headerRow.getScore3() + " " + rows.get(position).getScore3());
                            }
                            if (index == 3) {
                                holder.score4Text.setText(headerRow.getScore4() + " " + rows.get(position).getScore4());
                            }
                            if (index == 4) {
                                holder.score5Text.setText(headerRow.getScore5() + " " + rows.get(position).getScore5());
                            }
                            if (index == 5) {
                                holder.score6Text.setText(headerRow.getScore6() + " " + rows.get(position).getScore6());
                            }
                            if (index == 6) {
                                holder.score7Text.setText(headerRow.getScore7() + " " + rows.get(position).getScore7());
                            }
                            if (index == 7) {
                                holder.score8Text.setText(headerRow.getScore8() + " " + rows.get(position).getScore8());
                            }
                            if (index == 8) {
                                holder.score9Text.setText(headerRow.getScore9() + " " + rows.get(position).getScore9());
                            }
                            if (index == 9) {
                                holder.score10Text.setText(headerRow.getScore10() + " " + rows.get(position).getScore10());
                            }
                        }
                    }
                }

            } else {
                // With one line or none, lines two and three are hidden and at most four cells are
                // filled. With zero subjects nothing is written and headerRow is not read.
                holder.scoreRow2Layout.setVisibility(View.GONE);
                holder.scoreRow3Layout.setVisibility(View.GONE);
                for (int i = 0; i < 4; i++) {
                    if (i < fieldKeys.length - 4) {
                        if (i == 0) {
                            holder.score1Text.setText(headerRow.getScore1() + " " + rows.get(position).getScore1());
                        }
                        if (i == 1) {
                            holder.score2Text.setText(headerRow.getScore2() + " " + rows.get(position).getScore2());
                        }
                        if (i == 2) {
                            holder.score3Text.setText(headerRow.getScore3() + " " + rows.get(position).getScore3());
                        }
                        if (i == 3) {
                            holder.score4Text.setText(headerRow.getScore4() + " " + rows.get(position).getScore4());
                        }
                    }
                }
            }

            return convertView;
        }

        /**
         * Cached views of one inflated item: the name, ten subject cells, the total, both ranks
         * and the three score-line containers.
         */
        class ViewHolder {
            TextView nameText;
            TextView score1Text;
            TextView score2Text;
            TextView score3Text;
            TextView score4Text;
            TextView score5Text;
            TextView score6Text;
            TextView score7Text;
            TextView score8Text;
            TextView score9Text;
            TextView score10Text;
            TextView totalText;
            TextView classRankText;
            TextView gradeRankText;
            LinearLayout scoreRow1Layout;
            LinearLayout scoreRow2Layout;
            LinearLayout scoreRow3Layout;
        }
    }

    /**
     * Label row for class mode, built from the first record. It is read by every getView that
     * writes subject cells and sent as content_text; the single-student request never sets it.
     */
    ScoreRow headerRow;
    /**
     * Three flags, all "1" until the popup replaces them with its chosen types; passed to
     * SendMsgAct as types.
     */
    String[] fieldTypes = {"1", "1", "1"};
    /**
     * Filled only by the class parse: a 总分 entry first, then one per subject. It is shown by the
     * filter popup.
     */
    List<YuLanClass> subjectList = new ArrayList<>();
    /**
     * From the class_id extra. It is sent as the class condition of the class request and
     * forwarded to SendMsgAct and the exam query screen.
     */
    String classId = "";
    /**
     * Subject names, each followed by a comma, for example "A,B,". Appended to only by the class
     * parse and sent as kemu_text.
     */
    StringBuffer subjectNames = new StringBuffer();
}
