/*
 * Lists each student's result for one exam and course in a class, lets the teacher reorder, filter
 * and mark the students, then asks the server to send score SMS. onCreate reads the exam, class
 * and course from the intent extras and calls loadScoreList. The callback of loadScoreList fills
 * the shared students list and posts message 4 to the handler, which sorts by seat, rebuilds the
 * adapter and closes the loading dialog. Header clicks in onClick sort the same list with a
 * compare method that reads its order field before onClick flips it. The adapter reports row
 * actions through the same handler: message 1 toggles a student's SMS flag on the server and
 * undoes it on failure, and message 3 opens the comment page, whose result comes back through
 * onActivityResult.
 */
package xzd.xiaozhida.com.Activity.EducationManage.ScoreRegistration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.StudentExpAdapter;
import app.dialog.LoadingDialog;
import app.dialog.OptionPopup;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.AddClass;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.StudentExp;

/**
 * 成绩发布类
 */
public class ReleaseAct extends BaseActivity implements View.OnClickListener{
    /**
     * Replaced by a new adapter over the same students list and handler after every header sort
     * and every successful load; onActivityResult and message 1 only call notifyDataSetChanged on
     * the current one.
     */
    StudentExpAdapter adapter;
    TextView classNameView, courseNameView,rankText,scoreText,classRankText,seatNoText,commentText,smsStateText;
    LoadingDialog loadingDialog;
    /**
     * The one backing list for the table. loadScoreList clears and refills it, and onClick and
     * message 4 sort it in place. Row positions sent by the adapter in messages 1 and 3 index into
     * it, so the order at the time of a row action decides which student is changed.
     */
    List<StudentExp> students=new ArrayList<>();
    TextView sendSmsButton,examSelectView,smsViewButton;
    LinearLayout rankSortLayout,scoreSortLayout;
    ListView listView;
    ImageView rankArrow,scoreArrow;
    AddClass addClass;
    Classes classInfo;
    Course course;
    /**
     * Row index saved by message 3 just before the comment page opens; onActivityResult writes the
     * returned comment to the student at this index.
     */
    int selectedPosition;
    /**
     * Six flags sent, in this order, as is_school_year, is_school_term, is_class_rank,
     * is_highest_score, is_Minimum_score and is_average by both loadScoreList and sendScoreSms.
     * The popup's args array replaces it whole, so that array needs at least six entries or
     * building either request throws.
     */
    String[] filterFlags={"0","0","0","0","0","0"};
    /**
     * compareScore reads this during the sort and onClick flips it afterwards; starting at 1 puts
     * the highest score first on the first click.
     */
    int scoreSortOrder = 1;
    /**
     * Starts at 0, so the first click on the name header sorts ascending and leaves this at 1 for
     * the next click.
     */
    int nameSortOrder = 0;
    int seatSortOrder = 0;              //座号排序，初始状态为0：正向。1为反向
    /**
     * Refilled only after the send request returns code "0", with every student whose isSMS is not
     * "0", and then handed to ScoreJumpAct.
     */
    List<StudentExp> selectedStudents=new ArrayList<>();
    int classRankSortOrder = 1;              //升降排列，0：升序，1：降序
    int commentSortOrder = 1;              //备注排列，0：升序，1：降序
    int smsSortOrder = 1;                //短信排列，0：升序，1：降序

    /**
     * Acts only on result code 0 with a non-null intent; the request code is not checked. The
     * comment and the notice text of the saved row are both rewritten, and the existing adapter is
     * refreshed without being rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    //从留言页面返回后，更新对应学生的留言
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 0 && data != null){        //修改list、刷新页面
            String comment=data.getStringExtra("comment");
            students.get(selectedPosition).setComment(comment);
            // Any earlier ",老师留言:" segment is cut from the notice before the returned comment
            // is appended, so the notice holds one such segment.
            String notice = students.get(selectedPosition).getNotice();
            // Example: notice "Math 95,老师留言:good" with the new comment "well done" is cut to "Math
            // 95" and becomes "Math 95,老师留言:well done". When indexOf returns -1 the cut is skipped
            // and the marker is simply appended.
            int commentStart = notice.indexOf(",老师留言:");
            if (commentStart >= 0) {
                notice = notice.substring(0, commentStart);
            }
            students.get(selectedPosition).setNotice(notice+",老师留言:"+comment);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Each header case sorts students with its comparator and flips that column's order field. It
     * then highlights the clicked header, resets the other five headers to the normal icon and
     * color, and rebuilds the adapter. The comparator reads the field before the flip, so the
     * value left in it is the direction the next click will use.
     */
    @Override
    public void onClick(View vi) {        //点击，重新排序，根据点击的是哪项
        switch (vi.getId()) {     //点击顶部各栏排序
            case R.id.rank_ssms_layout:       //学生姓名排序
                // nameSortOrder still holds its old value here. For 0 the names end up ascending
                // by String.compareTo, which orders by UTF-16 code units and not by pronunciation
                // or locale.
                Collections.sort(students, (o1, o2) -> compareStudentName(o1, o2));
                if (nameSortOrder == 1) {
                    nameSortOrder = 0;
                    rankArrow.setBackgroundResource(R.drawable.btn_sort);
                } else {              //正向转反向
                    nameSortOrder = 1;
                    rankArrow.setBackgroundResource(R.drawable.btn_sort_up);           //改变为反向图标
                }
                rankText.setTextColor(getResources().getColor(R.color.text_appstyle));
                scoreText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                scoreArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                // setCompoundDrawables draws a drawable with the bounds it already has, so
                // setBounds to the minimum size is needed before the icon is attached, or the icon
                // does not show at a usable size.
                Drawable sortIcon = getResources().getDrawable(R.drawable.btn_sort_normal);
                sortIcon.setBounds(0, 0, sortIcon.getMinimumWidth(), sortIcon.getMinimumHeight());             //为图标设置宽高
                classRankText.setTextColor(getResources().getColor(R.color.text_little_black));                //班级排名
                classRankText.setCompoundDrawables(null, null, sortIcon, null);

                seatNoText.setTextColor(getResources().getColor(R.color.text_little_black));                //座号
                seatNoText.setCompoundDrawables(null, null, sortIcon, null);
                commentText.setTextColor(getResources().getColor(R.color.text_little_black));
                commentText.setCompoundDrawables(null, null, sortIcon, null);
                smsStateText.setTextColor(getResources().getColor(R.color.text_little_black));
                smsStateText.setCompoundDrawables(null, null, sortIcon, null);
                // A fresh adapter over the same list is set instead of calling
                // notifyDataSetChanged. The handler is passed again so row actions keep reaching
                // this activity.
                adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                listView.setAdapter(adapter);
                break;
            case R.id.rank_zcj_layout:        //总成绩排序
                // Example: with scoreSortOrder at its first value 1, scores "78", "92.5" and "85"
                // sort to 92.5, 85, 78, and the field then becomes 0, so the next click sorts
                // ascending.
                Collections.sort(students, (o1, o2) -> compareScore(o1, o2));
                if (scoreSortOrder == 1) {
                    scoreSortOrder = 0;
                    scoreArrow.setBackgroundResource(R.drawable.btn_sort);
                } else {                            //正向转反向
                    scoreSortOrder = 1;
                    scoreArrow.setBackgroundResource(R.drawable.btn_sort_up);           //改变为反向图标
                }
                scoreText.setTextColor(getResources().getColor(R.color.text_appstyle));              //改变点击的分数等字颜色
                rankText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                rankArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                Drawable normalIconForTotal = getResources().getDrawable(R.drawable.btn_sort_normal);
                normalIconForTotal.setBounds(0, 0, normalIconForTotal.getMinimumWidth(), normalIconForTotal.getMinimumHeight());             //为图标设置宽高
                classRankText.setTextColor(getResources().getColor(R.color.text_little_black));                //班级排名
                classRankText.setCompoundDrawables(null, null, normalIconForTotal, null);

                seatNoText.setTextColor(getResources().getColor(R.color.text_little_black));                //座号
                seatNoText.setCompoundDrawables(null, null, normalIconForTotal, null);
                commentText.setTextColor(getResources().getColor(R.color.text_little_black));
                commentText.setCompoundDrawables(null, null, normalIconForTotal, null);
                smsStateText.setTextColor(getResources().getColor(R.color.text_little_black));
                smsStateText.setCompoundDrawables(null, null, normalIconForTotal, null);
                adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                listView.setAdapter(adapter);

                break;
            case R.id.rank_bmp_tv:       //班级排名排序
                // Class ranks go through Integer.parseInt, so a blank or non-numeric rank throws
                // out of this sort, and onClick does not catch it. With the first value 1, the
                // largest rank number comes first.
                Collections.sort(students, (o1, o2) -> compareClassRank(o1, o2));
                Drawable classRankIcon;
                // The comparator has already used the field; this branch only picks the header
                // icon and sets the direction for the next click.
                if (classRankSortOrder == 1) {
                    classRankSortOrder = 0;
                    classRankIcon = getResources().getDrawable(R.drawable.btn_sort);
                } else {
                    classRankSortOrder = 1;
                    classRankIcon = getResources().getDrawable(R.drawable.btn_sort_up);
                }
                classRankIcon.setBounds(0, 0, classRankIcon.getMinimumWidth(), classRankIcon.getMinimumHeight());             //为图标设置宽高
                classRankText.setCompoundDrawables(null, null, classRankIcon, null);
                classRankText.setTextColor(getResources().getColor(R.color.text_appstyle));

                rankText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                rankArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色
                scoreText.setTextColor(getResources().getColor(R.color.text_little_black));              //改变其他分数等字的颜色
                scoreArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                Drawable normalIconForClassRank = getResources().getDrawable(R.drawable.btn_sort_normal);
                normalIconForClassRank.setBounds(0, 0, normalIconForClassRank.getMinimumWidth(), normalIconForClassRank.getMinimumHeight());             //为图标设置宽高
                seatNoText.setTextColor(getResources().getColor(R.color.text_little_black));                //座号
                seatNoText.setCompoundDrawables(null, null, normalIconForClassRank, null);
                commentText.setTextColor(getResources().getColor(R.color.text_little_black));
                commentText.setCompoundDrawables(null, null, normalIconForClassRank, null);
                smsStateText.setTextColor(getResources().getColor(R.color.text_little_black));
                smsStateText.setCompoundDrawables(null, null, normalIconForClassRank, null);
                adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                listView.setAdapter(adapter);
                break;
            case R.id.rank_zh_tv:       //座号排序
                // Message 4 flips seatSortOrder after each load, so the direction of this click
                // depends on how many loads came before. After exactly one load the field is 1,
                // and the first click here sorts descending.
                Collections.sort(students, (o1, o2) -> compareSeatNo(o1, o2));
                if (seatSortOrder == 1) {
                    seatSortOrder = 0;
                    // sortIcon is the local declared under the name case. A switch body is one
                    // scope in Java, so the name is visible here, and both branches assign it
                    // before it is used.
                    sortIcon = getResources().getDrawable(R.drawable.btn_sort);
                } else {
                    seatSortOrder = 1;
                    sortIcon = getResources().getDrawable(R.drawable.btn_sort_up);
                }
                sortIcon.setBounds(0, 0, sortIcon.getMinimumWidth(), sortIcon.getMinimumHeight()); //为图标设置宽高
                seatNoText.setCompoundDrawables(null, null, sortIcon, null);
                seatNoText.setTextColor(getResources().getColor(R.color.text_appstyle));

                rankText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                rankArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色
                scoreText.setTextColor(getResources().getColor(R.color.text_little_black));              //改变其他分数等字的颜色
                scoreArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                Drawable normalIconForSeat = getResources().getDrawable(R.drawable.btn_sort_normal);
                normalIconForSeat.setBounds(0, 0, normalIconForSeat.getMinimumWidth(), normalIconForSeat.getMinimumHeight());             //为图标设置宽高
                classRankText.setTextColor(getResources().getColor(R.color.text_little_black));                //班级排名
                classRankText.setCompoundDrawables(null, null, normalIconForSeat, null);
                commentText.setTextColor(getResources().getColor(R.color.text_little_black));
                commentText.setCompoundDrawables(null, null, normalIconForSeat, null);
                smsStateText.setTextColor(getResources().getColor(R.color.text_little_black));
                smsStateText.setCompoundDrawables(null, null, normalIconForSeat, null);
                adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                listView.setAdapter(adapter);
                break;

            case R.id.rank_bz_tv:
                // Comments compare with String.compareTo. commentSortOrder starts at 1, so the
                // first click sorts the comments in reverse code-unit order.
                Collections.sort(students, (o1, o2) -> compareComment(o1, o2));       //备注排列
                Drawable commentIcon;
                if (commentSortOrder == 1) {
                    commentSortOrder = 0;
                    commentIcon = getResources().getDrawable(R.drawable.btn_sort);
                } else {
                    commentSortOrder = 1;
                    commentIcon = getResources().getDrawable(R.drawable.btn_sort_up);
                }
                commentIcon.setBounds(0, 0, commentIcon.getMinimumWidth(), commentIcon.getMinimumHeight());             //为图标设置宽高
                commentText.setCompoundDrawables(null, null, commentIcon, null);
                commentText.setTextColor(getResources().getColor(R.color.text_appstyle));

                rankText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                rankArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色
                scoreText.setTextColor(getResources().getColor(R.color.text_little_black));              //改变其他分数等字的颜色
                scoreArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                Drawable normalIconForComment = getResources().getDrawable(R.drawable.btn_sort_normal);
                normalIconForComment.setBounds(0, 0, normalIconForComment.getMinimumWidth(), normalIconForComment.getMinimumHeight());             //为图标设置宽高
                seatNoText.setTextColor(getResources().getColor(R.color.text_little_black));                //座号
                seatNoText.setCompoundDrawables(null, null, normalIconForComment, null);
                classRankText.setTextColor(getResources().getColor(R.color.text_little_black));
                classRankText.setCompoundDrawables(null, null, normalIconForComment, null);
                smsStateText.setTextColor(getResources().getColor(R.color.text_little_black));
                smsStateText.setCompoundDrawables(null, null, normalIconForComment, null);
                adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                listView.setAdapter(adapter);
                break;
            case R.id.rank_dxzt_tv:
                // isSMS is parsed as an int. At the first value 1, students flagged "1" come
                // before those flagged "0".
                Collections.sort(students, (o1, o2) -> compareSmsState(o1, o2));   //短信状态排列：
                Drawable smsStateIcon;
                if (smsSortOrder == 1) {
                    smsSortOrder = 0;
                    smsStateIcon = getResources().getDrawable(R.drawable.btn_sort);
                } else {
                    smsSortOrder = 1;
                    smsStateIcon = getResources().getDrawable(R.drawable.btn_sort_up);
                }
                smsStateIcon.setBounds(0, 0, smsStateIcon.getMinimumWidth(), smsStateIcon.getMinimumHeight());             //为图标设置宽高
                smsStateText.setCompoundDrawables(null, null, smsStateIcon, null);
                smsStateText.setTextColor(getResources().getColor(R.color.text_appstyle));

                rankText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                rankArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色
                scoreText.setTextColor(getResources().getColor(R.color.text_little_black));              //改变其他分数等字的颜色
                scoreArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                Drawable normalIconForSms = getResources().getDrawable(R.drawable.btn_sort_normal);
                normalIconForSms.setBounds(0, 0, normalIconForSms.getMinimumWidth(), normalIconForSms.getMinimumHeight());             //为图标设置宽高
                seatNoText.setTextColor(getResources().getColor(R.color.text_little_black));                //座号
                seatNoText.setCompoundDrawables(null, null, normalIconForSms, null);
                classRankText.setTextColor(getResources().getColor(R.color.text_little_black));
                classRankText.setCompoundDrawables(null, null, normalIconForSms, null);
                commentText.setTextColor(getResources().getColor(R.color.text_little_black));
                commentText.setCompoundDrawables(null, null, normalIconForSms, null);
                adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                listView.setAdapter(adapter);
                break;
            case R.id.exp_import_stu_tv:              //查看短信
                // Forwards the three extras this screen received, under the same keys "addClass",
                // "banji" and "course", to the SMS viewing page.
                Intent intent = new Intent(this, SMSSeeAct.class);
                intent.putExtra("addClass", addClass);
                intent.putExtra("banji", classInfo);
                intent.putExtra("course", course);
                startActivity(intent);

                break;
            case R.id.btn_right:
                // The popup gets the current filterFlags and the exam name. Its listener passes a
                // new flag array to onFilterConfirmed, which starts a reload.
                OptionPopup optionPopup = new OptionPopup(ReleaseAct.this, filterFlags, addClass.getStu_exam_name());
                optionPopup.setClippingEnabled(false);
                // Clipping is turned off just before this, so the popup window may extend past the
                // screen edge. It is anchored at the bottom centre of the ll_pop view with no
                // offset.
                optionPopup.showAtLocation((View) findViewById(R.id.ll_pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                optionPopup.setListener(args -> onFilterConfirmed(optionPopup, args));
                break;
        }
    }

    /**
     * All three extras must be present: classInfo and course are read at once for the header
     * labels, and addClass is used by every request. The loading dialog is shown before
     * loadScoreList so it covers the first request; message 4 or the failure branches of that
     * request close it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_student_result);
        setTitleText("成绩短信发送");
        addClass = (AddClass) getIntent().getSerializableExtra("addClass");
        classInfo = (Classes) getIntent().getSerializableExtra("banji");
        course = (Course) getIntent().getSerializableExtra("course");

        listView = findViewById(R.id.exp_listview);
        // Lets focusable views inside list rows take focus.
        listView.setItemsCanFocus(true);
        classNameView = findViewById(R.id.exp_class_tv);
        classNameView.setText(classInfo.getClass_name());
        courseNameView = findViewById(R.id.exp_course_tv);
        courseNameView.setText(course.getCourse_name());
        rankSortLayout = findViewById(R.id.rank_ssms_layout);
        rankSortLayout.setOnClickListener(this);
        rankText = findViewById(R.id.rank_ssms_text);
        rankArrow = findViewById(R.id.rank_ssms_arrow);
        scoreSortLayout = findViewById(R.id.rank_zcj_layout);
        scoreSortLayout.setOnClickListener(this);
        scoreText = findViewById(R.id.rank_zcj_tv);
        scoreArrow = findViewById(R.id.rank_zcj_arrow);
        classRankText = findViewById(R.id.rank_bmp_tv);
        classRankText.setOnClickListener(this);
        seatNoText = findViewById(R.id.rank_zh_tv);
        seatNoText.setOnClickListener(this);
        commentText = findViewById(R.id.rank_bz_tv);
        commentText.setOnClickListener(this);
        smsStateText = findViewById(R.id.rank_dxzt_tv);
        smsStateText.setOnClickListener(this);
        smsViewButton = findViewById(R.id.exp_import_stu_tv);
        smsViewButton.setOnClickListener(this);
        examSelectView = findViewById(R.id.btn_right);
        examSelectView.setOnClickListener(this);
        sendSmsButton = findViewById(R.id.btn_add_send);
        // The send button uses a method reference instead of the shared onClick, so its id has no
        // case in the switch.
        sendSmsButton.setOnClickListener(this::onSendSmsClick);
        loadingDialog = new LoadingDialog(this, "数据加载中...");
        loadingDialog.show();
        loadScoreList();
    }

    private void onSendSmsClick(View view) {
        sendScoreSms();
    }

    /**
     * Asks the server to send score SMS for this exam and course. The request carries the
     * logged-in user's teacher and operator ids, the current school year and term, and
     * filterFlags; the student list itself is not sent. Only on code "0" does it move on to
     * ScoreJumpAct, carrying the students still marked for SMS.
     */
    private void sendScoreSms() {
        //发送成绩短信
        JSONObject requestJson = ApiRequests.buildCmdRequest("send_stu_score_sms");    //数据请求
        // Unlike loadScoreList, this request carries teacher_id and oper_user_id but no grade_id.
        JSONObject dataJson = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(), "teacher_id", application.getUserInfo().getTeacher_id(), "oper_user_id", application.getUserInfo().getUserId(),
                "school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "course_id", course.getCourse_id(),
                "is_school_year", filterFlags[0], "is_school_term", filterFlags[1], "is_class_rank", filterFlags[2], "is_highest_score", filterFlags[3], "is_Minimum_score", filterFlags[4]
                , "is_average", filterFlags[5]);
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(requestJson, dataJson));

        // The body, the current date-time and the signature built from the merged request go
        // together as the three arguments of postSigned.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(requestJson, dataJson).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(ReleaseAct.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @SuppressLint({"WrongConstant", "ShowToast"})
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String text = response.body();
                            JSONObject resultObject = new JSONObject(text);
                            String result = resultObject.getString("code");
                            if (result.equals("0")) {
                                //收集需要发送短信的学生
                                selectedStudents.clear();
                                // Example: with isSMS values "1", "0", "1" the first and third
                                // rows are collected, in their current table order. Any value
                                // other than "0" counts as selected, not only "1".
                                for(int i=0;i<students.size();i++){
                                    if(!students.get(i).getIsSMS().equals("0")){
                                        selectedStudents.add(students.get(i));
                                    }
                                }
                                Intent intent = new Intent(ReleaseAct.this, ScoreJumpAct.class);
                                // The List is cast to Serializable for the extra; the field holds
                                // an ArrayList, which is Serializable.
                                intent.putExtra("fa_list",(Serializable) selectedStudents);
                                intent.putExtra("addClass",addClass);
                                intent.putExtra("banji",classInfo);
                                intent.putExtra("course",course);
                                startActivity(intent);
                            } else {// 返回错误时提示信息
                                // A non-zero code shows the server's msg, and the screen stays
                                // open.
                                String msg = resultObject.getString("msg");
                                Toast.makeText(ReleaseAct.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Subtracts the two parsed flags. For "1" and "0" this gives 1 or -1: order 1 sorts descending
     * and order 0 ascending. A non-numeric flag throws NumberFormatException out of the sort.
     */
    private int compareSmsState(StudentExp o1, StudentExp o2) {
        if (smsSortOrder == 1) {
            return Integer.parseInt(o2.getIsSMS()) - Integer.parseInt(o1.getIsSMS());
        } else {
            return Integer.parseInt(o1.getIsSMS()) - Integer.parseInt(o2.getIsSMS());
        }
    }

    /**
     * Order 1 compares o2 with o1, giving reverse code-unit order; order 0 gives ascending order.
     */
    private int compareComment(StudentExp o1, StudentExp o2) {
        if (commentSortOrder == 1) {
            return o2.getComment().compareTo(o1.getComment());
        } else {
            return o1.getComment().compareTo(o2.getComment());
        }
    }
    /**
     * Students with an empty seat number are placed after those with one. Any other non-numeric
     * value makes parseInt throw out of Collections.sort, which this header click does not catch.
     */
    private int compareSeatNo(StudentExp o1, StudentExp o2) {      //与状态逻辑相反
        if (seatSortOrder == 1) {           //正向变为反向
            if (o2.getSeat_no().equals("") || o1.getSeat_no().equals("")) {
                // Example: o1 "" and o2 "7" gives Boolean.compare(true, false) = 1, so o1 goes
                // later. This holds in both directions, and two empty seats compare equal.
                return Boolean.compare(o1.getSeat_no().equals(""), o2.getSeat_no().equals(""));
            } else {
                // Example: o1 "3" and o2 "12" returns 12 - 3 = 9, so o2 comes first and larger
                // seat numbers lead.
                return Integer.parseInt(o2.getSeat_no()) - Integer.parseInt(o1.getSeat_no());
            }
        } else {
            if (o2.getSeat_no().equals("") || o1.getSeat_no().equals("")) {
                return Boolean.compare(o1.getSeat_no().equals(""), o2.getSeat_no().equals(""));
            } else {
                return Integer.parseInt(o1.getSeat_no()) - Integer.parseInt(o2.getSeat_no());
            }
        }
    }
    /**
     * Subtracts the parsed ranks. Order 1 puts the larger rank number first and order 0 the
     * smaller.
     */
    private int compareClassRank(StudentExp o1, StudentExp o2) {
        if (classRankSortOrder == 1) {
            return Integer.parseInt(o2.getClass_rank()) - Integer.parseInt(o1.getClass_rank());
        } else {
            return Integer.parseInt(o1.getClass_rank()) - Integer.parseInt(o2.getClass_rank());
        }
    }

    /**
     * The popup's array becomes the filter set before the reload reads it, and the popup is
     * dismissed once the request is queued. The loading dialog is not shown again for this reload.
     */
    private void onFilterConfirmed(OptionPopup optionPopup, String[] args) {
        filterFlags = args;
        loadScoreList();
        optionPopup.dismiss();
    }

    /**
     * Message codes used here: 1 toggles a student's SMS flag (obj is the row position as an
     * Integer), 3 opens the comment page for the position in obj, 4 applies the seat sort
     * after a load, and 101 shows a request error. Other codes fall through the switch unhandled.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        // The Handler is created by a field initializer, so it is bound to the looper of the
        // thread that builds the activity. Every case touches views or the students list, and
        // message 1 also starts a network request from here.
        @Override
        public void handleMessage(Message msg) {
            Drawable seatIcon;
            switch (msg.what){
                case 1:       //切换是否发送短信
                    // The adapter puts the row index in obj as an Integer, and the cast unboxes
                    // it, so a message without obj would throw here.
                    int position=(int) msg.obj;                     //获取position
                    // The flag is flipped locally before the request so the row updates at once;
                    // any value other than "0" becomes "0".
                    if(students.get(position).getIsSMS().equals("0")){//是否发送短信
                        students.get(position).setIsSMS("1");
                    }else{
                        students.get(position).setIsSMS("0");
                    }
                    adapter.notifyDataSetChanged();
                    JSONObject requestJson = ApiRequests.buildCmdRequest("set_parent_visible");    //数据请求
                    // parent_visible carries the new flag value, so the server stores the same
                    // state the row now shows.
                    JSONObject dataJson = ApiRequests.buildJsonPairs("stu_exam_id",students.get(position).getStu_exam_id(),"course_id",students.get(position).getCourse_id(),
                            "grade_student_id",students.get(position).getGrade_student_id(),"parent_visible",students.get(position).getIsSMS());
                    String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(requestJson, dataJson));
                    // The callbacks capture position, so a rollback flips whichever student sits
                    // at that index when the response arrives.
                    ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(requestJson, dataJson).toString(), ApiRequests.currentDateTime(), sign)
                            .enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    t.printStackTrace();
                                    // On a network failure the flag is flipped back and the
                                    // adapter refreshed, and 101 is posted for the generic failure
                                    // toast.
                                    String x = students.get(position).getIsSMS();
                                    if(x.equals("0")) students.get(position).setIsSMS("1");
                                    else students.get(position).setIsSMS("0");
                                    adapter.notifyDataSetChanged();
                                    Message msgInfo = new Message();
                                    msgInfo.what = 101;
                                    msgInfo.obj = t.getMessage();
                                    handler.sendMessage(msgInfo);
                                }
                                @SuppressLint({"WrongConstant", "ShowToast"})
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    try {
                                        String text = response.body();
                                        JSONObject resultObject = new JSONObject(text);
                                        String result = resultObject.getString("code");
                                        if(!result.equals("0")){       //设置失败，恢复原状态
                                            String msg = resultObject.getString("msg");
                                            Toast.makeText(ReleaseAct.this, msg, Toast.LENGTH_SHORT).show();
                                            // The server's msg is shown, and the same flip used in
                                            // onFailure undoes the local change.
                                            String x = students.get(position).getIsSMS();
                                            if(x.equals("0")) students.get(position).setIsSMS("1");
                                            else students.get(position).setIsSMS("0");
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        // A body that cannot be parsed posts 101 without undoing
                                        // the flag, so the row keeps the toggled state.
                                        e.printStackTrace();
                                        Message msgInfo = new Message();
                                        msgInfo.what = 101;
                                        msgInfo.obj = e.getMessage();
                                        handler.sendMessage(msgInfo);
                                    }
                                }
                            });
                    break;
                case 4:
                    // Runs after every successful load. It sorts by seat with compareSeat and then
                    // flips seatSortOrder, so one load after another alternates the direction.
                    // From the first value 0, the first load lists seats ascending with empty
                    // seats last and leaves the field at 1, so a later load or seat header click
                    // sorts descending.
                    Collections.sort(students, (o1, o2) -> compareSeat(o1,o2));
                    if (seatSortOrder == 1) {
                        seatSortOrder = 0;
                        seatIcon = getResources().getDrawable(R.drawable.btn_sort);
                    } else {
                        seatSortOrder = 1;
                        seatIcon = getResources().getDrawable(R.drawable.btn_sort_up);
                    }
                    seatIcon.setBounds(0, 0, seatIcon.getMinimumWidth(), seatIcon.getMinimumHeight());             //为图标设置宽高
                    seatNoText.setCompoundDrawables(null, null, seatIcon, null);
                    seatNoText.setTextColor(getResources().getColor(R.color.text_appstyle));
                    rankText.setTextColor(getResources().getColor(R.color.text_little_black));                  //改变其他分数等字的颜色
                    rankArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色
                    scoreText.setTextColor(getResources().getColor(R.color.text_little_black));              //改变其他分数等字的颜色
                    scoreArrow.setBackgroundResource(R.drawable.btn_sort_normal);             //改变其他分数箭头的颜色

                    Drawable normalIcon = getResources().getDrawable(R.drawable.btn_sort_normal);
                    normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(), normalIcon.getMinimumHeight());             //为图标设置宽高
                    classRankText.setTextColor(getResources().getColor(R.color.text_little_black));                //班级排名
                    classRankText.setCompoundDrawables(null, null, normalIcon, null);
                    commentText.setTextColor(getResources().getColor(R.color.text_little_black));
                    commentText.setCompoundDrawables(null, null, normalIcon, null);
                    smsStateText.setTextColor(getResources().getColor(R.color.text_little_black));
                    smsStateText.setCompoundDrawables(null, null, normalIcon, null);
                    // onCreate sets no adapter, so the list view has none until the first
                    // successful load reaches this line.
                    adapter = new StudentExpAdapter(ReleaseAct.this, students, handler);
                    listView.setAdapter(adapter);

                    // A successful load dismisses the loading dialog here. A failed or non-zero
                    // response dismisses it in loadScoreList and never posts message 4.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                // Shared target for request errors from message 1's callbacks; it shows a fixed
                // failure text.
                case 101:
                    Toast.makeText(ReleaseAct.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:           //填写老师留言
                    // Opens LeaveMsgAct with request code 0 and passes the row's StudentExp under
                    // "stu". putExtra needs StudentExp to be Serializable or Parcelable.
                    selectedPosition = (int) msg.obj;
                    Intent it11=new Intent(ReleaseAct.this,LeaveMsgAct.class);
                    it11.putExtra("stu",students.get(selectedPosition));
                    startActivityForResult(it11, 0);
                    break;
            }
        }
    };
    /**
     * This is the seat comparator used after a load. Unlike compareSeatNo, it catches a
     * non-numeric seat number and returns 0 instead of letting the exception leave
     * Collections.sort. As in compareSeatNo, students with an empty seat number are placed after
     * those with one.
     */
    private int compareSeat(StudentExp o1, StudentExp o2) {
        try {
            if (seatSortOrder == 1){
                if (o2.getSeat_no().equals("") || o1.getSeat_no().equals("")) {
                    return Boolean.compare(o1.getSeat_no().equals(""), o2.getSeat_no().equals(""));
                } else {
                    return Integer.parseInt(o2.getSeat_no()) - Integer.parseInt(o1.getSeat_no());
                }
            }else{
                if (o2.getSeat_no().equals("") || o1.getSeat_no().equals("")) {
                    return Boolean.compare(o1.getSeat_no().equals(""), o2.getSeat_no().equals(""));
                } else {
                    return Integer.parseInt(o1.getSeat_no()) - Integer.parseInt(o2.getSeat_no());
                }
            }
        } catch (Exception e) {
            // After a parse error the stack trace is printed and the pair is treated as equal, so
            // the sort goes on.
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Clears students at once, then queues get_score_paiming_list with the exam, course, grade,
     * current school year and term, and filterFlags. On code "0" it checks analyse first, and an
     * empty value closes the screen with a prompt. Otherwise each data element becomes a
     * StudentExp whose exam id, course and class name come from this screen's extras and not from
     * the response.
     */
    private void loadScoreList() {     //获取数据
        if (students != null) {
            students.clear();
        } else {
            students=new ArrayList<>();
        }
        //获取学生成绩信息
        JSONObject requestJson = ApiRequests.buildCmdRequest("get_score_paiming_list");    //数据请求
        JSONObject dataJson = ApiRequests.buildJsonPairs("stu_exam_id", addClass.getStu_exam_id(), "course_id", course.getCourse_id(),
                "grade_id", classInfo.getGrade_id(),
                "school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "is_school_year", filterFlags[0], "is_school_term", filterFlags[1], "is_class_rank", filterFlags[2], "is_highest_score", filterFlags[3], "is_Minimum_score", filterFlags[4]
                , "is_average", filterFlags[5]);
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(requestJson, dataJson));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(requestJson, dataJson).toString(), ApiRequests.currentDateTime(), sign)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(ReleaseAct.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                    @SuppressLint({"WrongConstant", "ShowToast"})
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String text = response.body();
                            JSONObject resultObject = new JSONObject(text);
                            String result = resultObject.getString("code");
                            if(result.equals("0")){
                                String analyse = resultObject.getString("analyse");
                                // analyse is read with getString, so a missing key throws into the
                                // catch. Only an empty string leads to finish, and the return
                                // keeps message 4 from being posted.
                                if (analyse.equals("")){
                                    Toast.makeText(ReleaseAct.this, "请先进行成绩分析，再进行成绩发布", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                                JSONArray array=resultObject.getJSONArray("data");
                                // Every listed key must be present in each element; getString
                                // throws on a missing one, which ends the loop in the catch with
                                // the list only partly refilled and no adapter rebuild.
                                for(int i=0;i<array.length();i++){
                                    JSONObject json=array.getJSONObject(i);
                                    StudentExp stu=new StudentExp();
                                    // The same analyse string is stored as the results of every
                                    // student.
                                    stu.setResults(analyse);
                                    stu.setStudent_name(json.getString("student_name"));
                                    stu.setIsSMS(json.getString("isSMS"));
                                    stu.setSeat_no(json.getString("seat_no"));
                                    stu.setGrade_student_id(json.getString("grade_student_id"));
                                    stu.setScore(json.getString("score"));
                                    stu.setClass_rank(json.getString("class_rank"));
                                    stu.setComment(json.getString("comment"));
                                    stu.setNotice(json.getString("notice"));
                                    stu.setStu_exam_id(addClass.getStu_exam_id());
                                    stu.setCourse_name(course.getCourse_name());
                                    stu.setCourse_id(course.getCourse_id());
                                    stu.setClass_name(classInfo.getClass_name());
                                    students.add(stu);
                                }
                                // Message 4 does the seat sort, header reset, adapter rebuild and
                                // dialog dismissal for every successful load.
                                Message msg=new Message();
                                msg.what=4;
                                handler.sendMessage(msg);
                            } else {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                String msg = resultObject.getString("msg");
                                Toast.makeText(ReleaseAct.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Scores are parsed as doubles and compared with Double.compare, so fractional gaps such as
     * 89.5 and 89.0 are ordered. A score that is not numeric makes parseDouble throw out of the sort.
     */
    private int compareScore(StudentExp o1, StudentExp o2) {
        // Order 1 compares o2 with o1, giving the highest score first; order 0 gives the lowest
        // first.
        if (scoreSortOrder == 1) {
            return Double.compare(Double.parseDouble(o2.getScore()), Double.parseDouble(o1.getScore()));
        } else {
            return Double.compare(Double.parseDouble(o1.getScore()), Double.parseDouble(o2.getScore()));
        }
    }
    private int compareStudentName(StudentExp o1, StudentExp o2) {      //与状态逻辑相反,其他参数同理
        // Reads nameSortOrder before onClick flips it, so 0 sorts ascending and 1 descending.
        if (nameSortOrder == 1) {
            return o2.getStudent_name().compareTo(o1.getStudent_name());
        } else {
            return o1.getStudent_name().compareTo(o2.getStudent_name());
        }
    }
}
