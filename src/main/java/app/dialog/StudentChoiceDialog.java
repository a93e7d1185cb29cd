/*
 * Shows a student's name with two option buttons and reports which one was tapped as a string
 * code. onClick tells views apart by id: the first option sends "1", the second sends "2", and
 * both then dismiss. The outside area dismisses without a callback.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Student;

public class StudentChoiceDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be non-null; onCreate reads its name for the header.
     */
    private Student student;
    private TextView secondOption;
    private TextView firstOption;
    /**
     * Optional; when null, the option buttons still dismiss.
     */
    private OnStudentOptionListener listener;

    public StudentChoiceDialog(@NonNull Context context, Student student) {
        super(context, R.style.DialogTransparent);
        this.student = student;
    }

    public void setListener(OnStudentOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids map to codes: tv_blueteeth_option gives "1" and tv_face_option gives "2".
        // view_outside only dismisses. Any other id returns before dismiss.
        int id = v.getId();
        if (id == R.id.tv_blueteeth_option) {
            if (listener != null) listener.onOptionSelected("1");
        } else if (id == R.id.tv_face_option) {
            if (listener != null) listener.onOptionSelected("2");
        } else if (id != R.id.view_outside) {
            return;
        }
        dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_choice_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //添加Flag把状态栏设为可绘制模式
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏颜色为透明
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        TextView name = findViewById(R.id.tv_student_name);
        // The name is set once in onCreate, so a later change to the student isn't shown.
        name.setText(student.getStudent_name());

        LinearLayout viewOutside = findViewById(R.id.view_outside);
        viewOutside.setOnClickListener(this);

        firstOption = findViewById(R.id.tv_blueteeth_option);
        firstOption.setOnClickListener(this);

        secondOption = findViewById(R.id.tv_face_option);
        secondOption.setOnClickListener(this);

    }

    /**
     * option is "1" or "2" depending on the button tapped.
     */
    public interface OnStudentOptionListener{
        void onOptionSelected(String option);
    }
}
