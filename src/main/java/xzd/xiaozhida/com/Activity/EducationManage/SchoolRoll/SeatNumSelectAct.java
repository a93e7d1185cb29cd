/*
 * Lets a user pick a new seat number for one student and submit it. When started with "bb" it
 * takes the free seats and the maximum seat from the intent and builds the views at once. When
 * started with "student" it first requests the class's exceptional seats and builds the views only
 * after a successful reply. A seat comes from the free-seat grid, from StudentListAct or from the
 * number wheel, and each choice writes "当前选中" plus the number into selectedSeatView.
 * submitSeatChange then cuts off that four-character prefix to get the seat it sends.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.adapter.NullSeatAdapter;
import app.dialog.NumberWheelDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.NullSeat;
import xzd.xiaozhida.com.bean.Student;

public class SeatNumSelectAct extends BaseActivity implements View.OnClickListener {

    Student             student;
    TextView            studentNameView;
    TextView            selectSeatButton;
    TextView            submitButton;
    TextView            pickSeatButton;
    /**
     * Holds the chosen seat as the prefix plus the number, or is empty. Submit is allowed only
     * when it is non-empty, and it reads the seat from index 4 on.
     */
    TextView            selectedSeatView;
    /**
     * Shows the student's current seat at start, or a number returned by StudentListAct. It is
     * cleared when the seat comes from the grid or the wheel.
     */
    TextView            seatNumView;
    /**
     * Shows a number picked on the wheel dialog. It is cleared when the seat comes from the grid
     * or from StudentListAct.
     */
    TextView            freeSeatInputView;
    NullSeatAdapter     gridAdapter;
    MyGridView          seatGridView;
    /**
     * Free seat numbers as strings, either split from the server's "free_seat" text or received
     * from the caller. On the "bb" path this field is replaced by the caller's list.
     */
    List<String>        freeSeats = new ArrayList<>();
    /**
     * One grid cell per free seat. The tapped cell has select "1" and all others "0", and the grid
     * adapter holds this same list.
     */
    List<NullSeat>      nullSeats = new ArrayList<>();
    /**
     * Students the server still reports with abnormal seats, filled from the "data" array of both
     * replies.
     */
    private List<Student> exceptionalStudents = new ArrayList<>();
    /**
     * Largest seat number as text, later parsed with Integer.parseInt for the wheel dialog.
     */
    String              maxSeat;

    @SuppressLint("SetTextI18n")
    private void initViews(){
        setTitleText("座号选择");
        studentNameView = (TextView) this.findViewById(R.id.seat_num_student_name);
        studentNameView.setText(student.getStudent_name());
        selectedSeatView = this.findViewById(R.id.class_list_selected);
        selectedSeatView.setText(TextUtils.isEmpty(student.getSeat_no()) ? "" : "当前选中" + student.getSeat_no());
        seatNumView = (TextView)this.findViewById(R.id.seat_no_tv);
        seatNumView.setText(student.getSeat_no());
        selectSeatButton = this.findViewById(R.id.select_seat_no_btn);
        selectSeatButton.setOnClickListener(this);
        pickSeatButton = this.findViewById(R.id.pick_seat_no_et);
        pickSeatButton.setOnClickListener(this);
        freeSeatInputView = this.findViewById(R.id.pick_seat_no);
        seatGridView = this.findViewById(R.id.seat_num_gv);
        // updateButtons touches only the two select buttons and the two number views, all of which
        // are assigned above.
        updateButtons();
        submitButton = this.findViewById(R.id.seat_submit_btn);
        submitButton.setOnClickListener(this);
        gridAdapter = new NullSeatAdapter(this,nullSeats);
        this.seatGridView.setAdapter(gridAdapter);
        this.seatGridView.setOnItemClickListener((parent,view,position,id)-> onGridItemSelected(parent, view, position, id));

    }
    //提交修改
    private void submitSeatChange(){
        // Sends the chosen seat for this student's class in the current school year and term.
        // Example: "当前选中12" gives substring(4) = "12".
        final JSONObject cmd = ApiRequests.buildCmdRequest("edit_class_exceptional_seat");
        JSONObject jo = ApiRequests.buildJsonPairs("school_year", application.getUserOrRedirect().getCur_school_year(), "school_term", application.getUserOrRedirect()
                        .getCur_school_term(),
                "class_id", student.getClass_id(),"student_id",student.getStudent_id(),"seat_no",selectedSeatView
                        .getText().toString().substring(4));
        final String cmdRequest = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, jo));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, jo).toString(), ApiRequests.currentDateTime(), cmdRequest)
                .enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable t){
                        t.printStackTrace();
                        Toast.makeText(SeatNumSelectAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        try {
                            String content = response.body();

                            JSONObject jsonObject = new JSONObject(content);
                            String code = JsonUtil.optString(jsonObject, "code");
                            // On code "0" the student keeps the new seat, and exceptionalStudents,
                            // freeSeats and maxSeat are rebuilt from the reply the same way
                            // loadExceptionalSeats builds them.
                            if (code.equals("0")) {
                                student.setSeat_no(selectedSeatView.getText().toString().substring(4));
                                if(exceptionalStudents != null)
                                    exceptionalStudents.clear();
                                if(freeSeats != null)
                                    freeSeats.clear();
                                JSONArray results = JsonUtil.optJSONArray(jsonObject,"data");
                                for(int i = 0;i < results.length();i++){
                                    JSONObject bean = results.getJSONObject(i);
                                    Student student1 = new Student();
                                    student1.setStudent_id(JsonUtil.optString(bean,"student_id"));
                                    student1.setSeat_no(JsonUtil.optString(bean,"seat_no"));
                                    student1.setStudent_name(JsonUtil.optString(bean,"student_name"));
                                    student1.setSex(JsonUtil.optString(bean,"sex"));
                                    student1.setSchool_no(JsonUtil.optString(bean,"school_no"));
                                    student1.setClass_name(JsonUtil.optString(bean,"class_name"));
                                    student1.setIszero(JsonUtil.optString(bean,"exception"));
                                    // The class id is copied from the edited student rather than
                                    // read from the reply.
                                    student1.setClass_id(student.getClass_id());
                                    exceptionalStudents.add(student1);
                                }

                                maxSeat = JsonUtil.optString(jsonObject, "max_seat");
                                String free_seat = JsonUtil.optString(jsonObject, "free_seat");

                                // An empty free_seat is skipped, since splitting "" returns [""].
                                if (!TextUtils.isEmpty(free_seat)) {
                                    // Example: "3、7、9" splits into the three seats "3", "7" and
                                    // "9".
                                    String[] strs = free_seat.split("、");
                                    Collections.addAll(freeSeats, strs);
                                }
                                // If any exceptional student remains, the refreshed list, free
                                // seats and maximum go to TransferPageAct. With none left, a
                                // screen started with "bb" just closes, and one started with
                                // "student" reopens EditStatusStudentAct with the updated seat.
                                if (exceptionalStudents.size()>0){
                                    Intent intent = new Intent(SeatNumSelectAct.this,TransferPageAct.class);
                                    intent.putExtra("data", (Serializable) exceptionalStudents);
                                    intent.putExtra("mListString", (Serializable) freeSeats);
                                    intent.putExtra("max_seat", maxSeat);
                                    startActivity(intent);
                                    SeatNumSelectAct.this.finish();
                                }else {
                                    Intent intent;
                                    if(getIntent().getSerializableExtra("bb") != null){
                                        SeatNumSelectAct.this.finish();

                                    }else{
                                        intent = new Intent(SeatNumSelectAct.this,EditStatusStudentAct.class);
                                        intent.putExtra("student",student);
                                        SeatNumSelectAct.this.startActivity(intent);
                                        SeatNumSelectAct.this.finish();

                                    }
                                }
                                gridAdapter.notifyDataSetChanged();

                            } else {
                                // getString throws if msg is absent, and the catch then toasts the
                                // exception text instead.
                                Toast.makeText(SeatNumSelectAct.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SeatNumSelectAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    //获取异常座位列表
    private void loadExceptionalSeats(){
        // Both lists are emptied before the request so that the reply's data starts from nothing.
        if(exceptionalStudents != null)
            exceptionalStudents.clear();
        if(freeSeats != null)
            freeSeats.clear();

        final JSONObject cmd = ApiRequests.buildCmdRequest("get_class_exceptional_seat");
        JSONObject jo = ApiRequests.buildJsonPairs("school_year", application.getUserOrRedirect().getCur_school_year(), "school_term", application.getUserOrRedirect()
                        .getCur_school_term(),
                "class_id", student.getClass_id());
        final String cmdRequest = ApiRequests.buildSignedBody(ApiRequests.addCondition(cmd, jo));

        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(cmd, jo).toString(), ApiRequests.currentDateTime(), cmdRequest)
                .enqueue(new Callback<String>() {

                    @Override
                    public void onFailure(Call<String> call, Throwable t){
                        t.printStackTrace();
                        Toast.makeText(SeatNumSelectAct.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        try {
                            String content = response.body();

                            JSONObject jsonObject = new JSONObject(content);
                            String code = JsonUtil.optString(jsonObject, "code");
                            // On success, each free seat becomes an unselected grid cell, and only
                            // then are the views built. On failure the views are never built.
                            if (code.equals("0")) {
                                JSONArray results = JsonUtil.optJSONArray(jsonObject,"data");
                                for(int i = 0;i < results.length();i++){
                                    JSONObject bean = results.getJSONObject(i);
                                    Student student1 = new Student();
                                    student1.setStudent_id(JsonUtil.optString(bean,"student_id"));
                                    student1.setSeat_no(JsonUtil.optString(bean,"seat_no"));
                                    student1.setStudent_name(JsonUtil.optString(bean,"student_name"));
                                    student1.setSex(JsonUtil.optString(bean,"sex"));
                                    student1.setSchool_no(JsonUtil.optString(bean,"school_no"));
                                    student1.setClass_name(JsonUtil.optString(bean,"class_name"));
                                    student1.setIszero(JsonUtil.optString(bean,"exception"));
                                    student1.setClass_id(student.getClass_id());
                                    exceptionalStudents.add(student1);
                                }

                                maxSeat = JsonUtil.optString(jsonObject, "max_seat");
                                String free_seat = JsonUtil.optString(jsonObject, "free_seat");

                               // Example: free_seat "3、7" gives freeSeats ["3", "7"] and two grid
                               // cells. An empty value gives no cells.
                               if (!TextUtils.isEmpty(free_seat)){
                                   String[] strArray = free_seat.split("、");
                                   freeSeats.addAll(Arrays.asList(strArray));
                               }

                                for(int i = 0;i < freeSeats.size();i++){
                                    NullSeat ns = new NullSeat();
                                    ns.setSelect("0");
                                    ns.setNum(freeSeats.get(i));
                                    nullSeats.add(ns);
                                }
                                initViews();

                            } else {
                                String msg = JsonUtil.optString(jsonObject,"msg");
                                Toast.makeText(SeatNumSelectAct.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SeatNumSelectAct.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Marks only the tapped cell, shows its number as the chosen seat and clears the other two
     * number views. Example: tapping the cell for "7" sets select "1" there and "0" elsewhere, and
     * the chosen-seat text becomes the prefix plus "7".
     */
    private void onGridItemSelected(AdapterView parent, View v, int position, long id) {
        for(int i =0;i < nullSeats.size();i++) {
            nullSeats.get(i).setSelect("0");
        }
        nullSeats.get(position).setSelect("1");
        gridAdapter.notifyDataSetChanged();
        selectedSeatView.setText("当前选中" + nullSeats.get(position).getNum());
        seatNumView.setText("");
        freeSeatInputView.setText("");
        updateButtons();
    }

    /**
     * Called by the wheel dialog. It unmarks every grid cell and shows the number in
     * freeSeatInputView instead of seatNumView.
     */
    private void selectSeatNum(String seatNum){
        for(int i = 0; i < nullSeats.size(); i++)
            nullSeats.get(i).setSelect("0");
        gridAdapter.notifyDataSetChanged();
        selectedSeatView.setText("当前选中" + seatNum);
        seatNumView.setText("");
        freeSeatInputView.setText(seatNum);
        updateButtons();
    }

    /**
     * Each select button reads "选择座号" while its number view is empty and "重选座号" once that view
     * holds a number.
     */
    private void updateButtons() {
        if (TextUtils.isEmpty(seatNumView.getText()))
            selectSeatButton.setText("选择座号");
        else
            selectSeatButton.setText("重选座号");
        if (TextUtils.isEmpty(freeSeatInputView.getText()))
            pickSeatButton.setText("选择座号");
        else
            pickSeatButton.setText("重选座号");
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Only RESULT_FIRST_USER with a non-empty "num" extra
        // changes the choice, and any other result leaves it unchanged.
        if (resultCode == RESULT_FIRST_USER) {
            if (data != null) {
                String str = data.getStringExtra("num");
                if (!TextUtils.isEmpty(str)) {
                    for (int i = 0; i < nullSeats.size(); i++)
                        nullSeats.get(i).setSelect("0");
                    gridAdapter.notifyDataSetChanged();
                    selectedSeatView.setText("当前选中" + str);
                    seatNumView.setText(str);
                    freeSeatInputView.setText("");
                    updateButtons();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seat_submit_btn:
                // This text is empty only when the student had no seat at start and nothing has
                // been picked since. Otherwise the current or chosen seat is sent.
                if (!TextUtils.isEmpty(selectedSeatView.getText().toString())) {

                    submitSeatChange();

                } else
                    Toast.makeText(this, "请您先选择座位号,在进行提交修改!", Toast.LENGTH_LONG).show();
                break;
            case R.id.select_seat_no_btn:
                // StudentListAct gets the student under "bb" and the number now in seatNumView.
                // Its answer arrives in onActivityResult.
                Intent intent = new Intent(this, StudentListAct.class);
                intent.putExtra("bb", student);
                intent.putExtra("num", seatNumView.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.pick_seat_no_et:

                // maxSeat must be a decimal integer string, because parseInt throws on null, empty
                // or non-numeric text. A null or empty maxSeat opens no dialog.
                if (TextUtils.isEmpty(maxSeat))
                    break;
                NumberWheelDialog numberDialog = new NumberWheelDialog(this, Integer.parseInt(maxSeat));
                numberDialog.show();
                // The wheel's pick goes through selectSeatNum.
                numberDialog.setSelectListener(seatNum-> selectSeatNum(seatNum));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_no_select);
        try {
            // "bb" marks a start from the abnormality list. Without it, the student comes from
            // "student" and the seat data is loaded from the server.
            student = (Student) getIntent().getSerializableExtra("bb");
            if (student == null){
                student = (Student) this.getIntent().getSerializableExtra("student");
                loadExceptionalSeats();

            }else{
                maxSeat = this.getIntent().getStringExtra("max_seat");
                // On this path "mListString" must be present, because the loop reads from it. An
                // exception here is only printed by the catch, and the views stay unbuilt.
                freeSeats = this.getIntent().getStringArrayListExtra("mListString");
                for(int i = 0;i < freeSeats.size();i++){
                    NullSeat ns = new NullSeat();
                    ns.setSelect("0");
                    ns.setNum(freeSeats.get(i));
                    nullSeats.add(ns);
                }
                initViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
