/*
 * Shows one student's school-roll record in an expandable list and refreshes it with a single
 * signed request. onCreate reads the student and a tag from the intent, picks the group titles and
 * binds the adapter, then starts loadStudentDetail. The network callback copies the reply's fields
 * onto that same Student object and posts a message to the handler. The handler redraws the list
 * on success, or shows a toast and closes the screen on any error. The title-bar action, set up
 * only for tag "xs", opens the password screen with this student.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import app.http.ScalarApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Attachment;
import xzd.xiaozhida.com.bean.Contact;
import xzd.xiaozhida.com.bean.Eyes;
import xzd.xiaozhida.com.bean.Student;

import app.adapter.StudentInfoAdapter;

public class StudentDetailAct extends BaseActivity implements View.OnClickListener {

    /**
     * Arrives through the intent and is filled in place by the response. The same instance is
     * handed to the adapter and sent to the password screen.
     */
    Student student;
    /**
     * Decides the layout: "xs" adds the password action and two extra groups, and any other value
     * gives five groups. It must not be null, because onCreate calls equals on it.
     */
    String tag;

    ExpandableListView expandableListView;
    /**
     * Group titles in display order. They are filled once in onCreate, before the adapter is
     * built, and not changed afterwards.
     */
    List<String> groupTitles = new ArrayList<>();
    StudentInfoAdapter detailAdapter;
    /**
     * Cleared after the first successful refresh, so any later refresh keeps whatever groups the
     * user has opened or closed.
     */
    boolean firstExpand = true;//只有刚开始加载时，第一组展开

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The fields were set directly on the student passed to the adapter, and no
                    // new data is handed over here, only a redraw request.
                    detailAdapter.notifyDataSetChanged();

                    //一个可扩展的列表
                    if (groupTitles.size() > 0 && firstExpand) {
                        expandableListView.expandGroup(0);//展开第一个组
                        firstExpand = false;
                    }
                    break;
                case 1:
                    // The text may come from the server's msg, an exception or a network error;
                    // every one of them closes the screen, with no retry.
                    String msgText = (String) msg.obj;
                    Toast.makeText(StudentDetailAct.this, msgText, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title-bar action is registered with this listener, and only when the tag is
            // "xs".
            case R.id.tvBaseAction:
                Intent intent = new Intent(this, AccountPasswordModificationAct.class);
                // Sends the student as filled so far; if the reply has not arrived yet, only the
                // fields that came with the intent are set.
                intent.putExtra("student", student);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);

        tag = getIntent().getStringExtra("tag");
        // Both extras are required, since the title line and the tag check below use them at once.
        student = (Student) getIntent().getSerializableExtra("student");
        setTitleText(student.getStudent_name() + "学籍查询");

        if (tag.equals("xs")) {
            // The title-bar action is shown only for this tag.
            actionView.setVisibility(View.VISIBLE);
            // setCompoundDrawables draws nothing unless bounds are set, so they are taken here
            // from the drawable's minimum size.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_call);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            actionView.setCompoundDrawables(drawable, null, null, null);
            actionView.setText("修改密码");
            actionView.setOnClickListener(this);
            groupTitles.add("学籍基本信息");
            groupTitles.add("户籍信息");
            groupTitles.add("家校及互动信息");
            groupTitles.add("入学前信息");
            groupTitles.add("学生个人联系及就读方式");
            groupTitles.add("个人体征");
            groupTitles.add("一卡通");
        } else {
            // Without the "xs" tag, the home-school interaction group and the card group are left
            // out.
            groupTitles.add("学籍基本信息");
            groupTitles.add("户籍信息");
            groupTitles.add("入学前信息");
            groupTitles.add("学生个人联系及就读方式");
            groupTitles.add("个人体征");
        }

        expandableListView = findViewById(R.id.elv_detail);
        // Built before the request is sent, so the list first shows only what the intent's student
        // carries.
        detailAdapter = new StudentInfoAdapter(this, groupTitles, student, tag);
        expandableListView.setAdapter(detailAdapter);

        //网络请求
        loadStudentDetail();

    }

    /**
     * Requests get_new_student_info for this student, in the user's current school year and term
     * and the current school. Results come back only through handler messages, after the callback
     * has updated the student.
     */
    public void loadStudentDetail() {

        JSONObject cmdObj = ApiRequests.buildCmdRequest("get_new_student_info");
        JSONObject jsonParams = ApiRequests.buildJsonPairs("school_year", application.getUserInfo().getCur_school_year(), "school_term",
                application.getUserInfo().getCur_school_term(), "student_id", student.getStudent_id(), "school_id", application.getSchool().getSchool_id());

        // The signature is computed over the command merged with the parameters, the same content
        // that is posted next. The current date-time goes along as a separate argument.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmdObj, jsonParams));
        JSONObject jsonObject = ApiRequests.addCondition(cmdObj, jsonParams);

        // enqueue runs the call asynchronously, and either onFailure or onResponse follows.
        ScalarApiClient.getInstance().getApi().postSigned(jsonObject.toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                //在主线程中执行
                Message msg = new Message();
                // Transport errors take the same path as server errors, so the screen shows a
                // toast and closes.
                msg.what = 1;
                msg.obj = t.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    // A missing or non-JSON body throws here, and the catch below turns that into
                    // a failure message.
                    JSONObject object = new JSONObject(body);
                    Message msg = new Message();
                    // Only code "0" counts as success; any other code sends the server's msg text
                    // as the failure.
                    if (JsonUtil.optString(object, "code").equals("0")) {
                        // picdir sits at the top level of the reply, beside results and
                        // attachment.
                        student.setPicdir(JsonUtil.optString(object, "picdir"));
                        JSONArray array = JsonUtil.optJSONArray(object, "results");
                        // Every element writes to the same student, so with several results the
                        // last one's values win. With an empty array, the fields from the intent
                        // stay as they were.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            student.setSchool_no(JsonUtil.optString(object2, "school_no"));
                            student.setAccount_id(JsonUtil.optString(object2, "account_id"));
                            student.setStudent_name(JsonUtil.optString(object2, "student_name"));
                            student.setUsed_name(JsonUtil.optString(object2, "used_name"));
                            student.setSex(JsonUtil.optString(object2, "sex"));
                            student.setName_pinyin(JsonUtil.optString(object2, "name_pinyin"));
                            student.setClass_name(JsonUtil.optString(object2, "class_name"));

                            student.setSeat_no(JsonUtil.optString(object2, "seat_no"));
                            student.setEnter_school_way(JsonUtil.optString(object2, "enter_school_way"));
                            student.setPolitical_status(JsonUtil.optString(object2, "political_status"));
                            student.setCountry(JsonUtil.optString(object2, "country"));
                            student.setNation_name(JsonUtil.optString(object2, "nation_name"));
                            student.setBirth_place(JsonUtil.optString(object2, "birth_place"));
                            student.setIdcard_type_name(JsonUtil.optString(object2, "idcard_type_name"));
                            student.setIDCard(JsonUtil.optString(object2, "IDCard"));
                            student.setBirth_day(JsonUtil.optString(object2, "birth_day"));

                            student.setDomicile_place(JsonUtil.optString(object2, "domicile_place"));
                            student.setPolice_station(JsonUtil.optString(object2, "police_station"));
                            student.setCommunity(JsonUtil.optString(object2, "community"));
                            student.setDisease_history(JsonUtil.optString(object2, "disease_history"));
                            student.setIs_only_child(JsonUtil.optString(object2, "is_only_child"));
                            student.setIs_stay_at_home_children(JsonUtil.optString(object2, "is_stay_at_home_children"));
                            student.setGatqw(JsonUtil.optString(object2, "gatqw"));
                            student.setIs_need_apply_funding(JsonUtil.optString(object2, "is_need_apply_funding"));
                            student.setIs_enjoy_a_help(JsonUtil.optString(object2, "is_enjoy_a_help"));
                            student.setIs_orphan(JsonUtil.optString(object2, "is_orphan"));
                            student.setIs_martyr_or_give_special_children(JsonUtil.optString(object2, "is_martyr_or_give_special_children"));
                            student.setIs_migrant_workers_children(JsonUtil.optString(object2, "is_migrant_workers_children"));
                            student.setIdcard_valid_period(JsonUtil.optString(object2, "idcard_valid_period"));
                            student.setLow_income_idcard(JsonUtil.optString(object2, "low_income_idcard"));
                            student.setLow_income_card_type(JsonUtil.optString(object2, "low_income_card_type"));

                            student.setPresent_addr(JsonUtil.optString(object2, "present_addr"));
                            student.setMailing_addr(JsonUtil.optString(object2, "mailing_addr"));
                            student.setHome_addr(JsonUtil.optString(object2, "home_addr"));
                            student.setPostcode(JsonUtil.optString(object2, "postcode"));
                            student.setHome_page_addr(JsonUtil.optString(object2, "home_page_addr"));
                            student.setEnter_school_time(JsonUtil.optString(object2, "enter_school_time"));
                            student.setSchool_name(JsonUtil.optString(object2, "school_name"));
                            student.setSign_up_no(JsonUtil.optString(object2, "sign_up_no"));
                            student.setMid_term_score(JsonUtil.optString(object2, "mid_term_score"));
                            student.setTel_num(JsonUtil.optString(object2, "tel_num"));

                            student.setEmail(JsonUtil.optString(object2, "email"));
                            student.setWechat(JsonUtil.optString(object2, "wechat"));
                            student.setQq(JsonUtil.optString(object2, "qq"));
                            student.setIs_live_at_school(JsonUtil.optString(object2, "is_live_at_school"));
                            student.setGo_school_distance(JsonUtil.optString(object2, "go_school_distance"));
                            student.setGo_school_way(JsonUtil.optString(object2, "go_school_way"));
                            student.setHealth_state(JsonUtil.optString(object2, "health_state"));
                            student.setDisability_type(JsonUtil.optString(object2, "disability_type"));
                            student.setBlood_type(JsonUtil.optString(object2, "blood_type"));
                            student.setSpeciality(JsonUtil.optString(object2, "speciality"));

                            student.setTwo_dimensional_code(JsonUtil.optString(object2, "two_dimensional_code"));
                            student.setLibrary_card_no(JsonUtil.optString(object2, "library_card_no"));
                            student.setWisdomID(JsonUtil.optString(object2, "wisdomID"));

                            // 监护人信息
                            JSONArray array1 = JsonUtil.optJSONArray(object2, "guardians");
                            // A fresh list per result replaces any earlier guardian list rather
                            // than adding to it.
                            List<Contact> contact_list = new ArrayList<>();
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject object3 = array1.getJSONObject(j);
                                Contact contact = new Contact();
                                contact.setId(JsonUtil.optString(object3, "id"));
                                contact.setTitle(JsonUtil.optString(object3, "title"));
                                contact.setName(JsonUtil.optString(object3, "name"));
                                contact.setAge(JsonUtil.optString(object3, "age"));
                                contact.setWork_addr(JsonUtil.optString(object3, "work_addr"));
                                contact.setContact_tel(JsonUtil.optString(object3, "contact_tel"));
                                contact.setWork_nature(JsonUtil.optString(object3, "work_nature"));
                                contact.setCard_type(JsonUtil.optString(object3, "card_type"));
                                contact.setCard_no(JsonUtil.optString(object3, "card_no"));
                                contact_list.add(contact);
                            }
                            student.setContact_list(contact_list);

                            // 体检信息
                            JSONArray array2 = JsonUtil.optJSONArray(object2, "eyes_height_weight");
                            // Each entry holds the vision, height and weight readings of one
                            // school year and term.
                            List<Eyes> eyes_list = new ArrayList<>();
                            for (int k = 0; k < array2.length(); k++) {
                                JSONObject object3 = array2.getJSONObject(k);
                                Eyes item = new Eyes();
                                item.setLeft_vision(JsonUtil.optString(object3, "left_vision"));
                                item.setRight_vision(JsonUtil.optString(object3, "right_vision"));
                                item.setHeight(JsonUtil.optString(object3, "height"));
                                item.setWeight(JsonUtil.optString(object3, "weight"));
                                item.setSchool_year(JsonUtil.optString(object3, "school_year"));
                                item.setSchool_term(JsonUtil.optString(object3, "school_term"));
                                eyes_list.add(item);
                            }
                            student.setEyes_list(eyes_list);
                        }

                        // 附件
                        JSONArray array3 = JsonUtil.optJSONArray(object, "attachment");
                        List<Attachment> at_list = new ArrayList<>();
                        for (int j = 0; j < array3.length(); j++) {
                            JSONObject object2 = array3.getJSONObject(j);
                            Attachment attachment = new Attachment();
                            attachment.setId(JsonUtil.optString(object2, "id"));
                            attachment.setPicurl(JsonUtil.optString(object2, "picurl"));
                            attachment.setType(JsonUtil.optString(object2, "type"));
                            attachment.setSort(JsonUtil.optString(object2, "sort"));
                            at_list.add(attachment);
                        }
                        student.setAttachment_list(at_list);

                        // Set only after all parsing has succeeded. An exception partway through
                        // leaves the student partly updated, but failure is still reported.
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(object, "msg");
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            }
        });
    }

}
