/*
 * Shows a student's record details from the Student passed in the intent, with the photo loaded by
 * URL. Tapping the seat number hands the student to SeatNumSelectAct and closes this screen.
 * Leaving through exitActivity or the back key opens StudentDetailAct with the same student.
 */
package xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.util.ApiRequests;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.bean.Student;

public class EditStatusStudentAct extends BaseActivity {
    ImageView photoView;
    TextView nameView;
    TextView pinyinView;
    TextView usedNameView;
    TextView sexView;
    TextView classView;
    TextView seatView;
    TextView schoolNoView;
    TextView enterWayView;
    TextView politicalView;
    Student student;

    private void initViews() {
        photoView = (ImageView) this.findViewById(R.id.edit_info_photo);
        nameView = (TextView) this.findViewById(R.id.edit_info_name);
        pinyinView = (TextView) this.findViewById(R.id.edit_info_pinyin);
        usedNameView = (TextView) this.findViewById(R.id.edit_info_used_name);
        sexView = (TextView) this.findViewById(R.id.edit_info_sex);
        classView = (TextView) this.findViewById(R.id.edit_info_class);
        seatView = (TextView) this.findViewById(R.id.edit_info_seat);
        schoolNoView = (TextView) this.findViewById(R.id.edit_info_school_no);
        enterWayView = (TextView) this.findViewById(R.id.edit_info_enter_way);
        politicalView = (TextView) this.findViewById(R.id.edit_info_political);
        // The photo URL is built from the student id and the application. The image loader also
        // gets the school id, the student id and the default student bitmap decoded from
        // resources.
        String url = ApiRequests.studentPhotoUrl(student.getStudent_id(), application);
        ImageLoader.getInstance().display(this, photoView, application.getSchoolOrRedirect().getSchool_id(),
                student.getStudent_id(), url, BitmapFactory.decodeResource(getResources(), R.drawable.student_default_photo_circle));
        nameView.setText(student.getStudent_name());
        pinyinView.setText(student.getName_pinyin());
        usedNameView.setText(student.getUsed_name());
        sexView.setText(student.getSex());
        classView.setText(student.getClass_name());
        seatView.setText(student.getSeat_no());
        schoolNoView.setText(student.getSchool_no());
        enterWayView.setText(student.getEnter_school_way());
        politicalView.setText(student.getPolitical_status());
        seatView.setOnClickListener(v -> EditStatusStudentAct.this.openSeatSelect(v));
    }


    /**
     * The student goes under the "student" key, not "bb", so SeatNumSelectAct loads the class's
     * seat data itself. This screen finishes. After a successful save with no exceptional students
     * left, SeatNumSelectAct reopens it with the updated student.
     */
    private void openSeatSelect(View v) {
        Intent intent = new Intent(this, SeatNumSelectAct.class);
        intent.putExtra("student", student);
        startActivity(intent);
        finish();
    }

    /**
     * Starts StudentDetailAct carrying the student and the tag "xs", then finishes this screen.
     */
    @Override
    public void exitActivity() {
        super.exitActivity();
        Intent intent = new Intent(this, StudentDetailAct.class);
        intent.putExtra("student", student);
        intent.putExtra("tag", "xs");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_info);
        // The Student extra is required before initViews, which reads every shown field from it.
        student = (Student) getIntent().getSerializableExtra("student");
        setTitleText("学籍基本信息");
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is consumed and routed through exitActivity. Other
        // keys keep their default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            exitActivity();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

}
