/*
 * Shows an action sheet for one timetable entry with these actions: jump to the teacher's or the
 * class's timetable, call or text the teacher, or, for one specific course name, open a course
 * info dialog. onCreate decides which rows are visible and clickable from the Course fields, the
 * isTeacher mode and the two availability flags. onClick turns the tapped row into an intent or a
 * dialog and then dismisses the sheet. The call row uses the same CALL_PHONE flow as the contact
 * card, including the cast of the context to Activity.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.course.CourseInfoDialog;

import xzd.xiaozhida.com.Activity.EducationManage.Curriculum.NewCurriculumAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Course;
import xzd.xiaozhida.com.bean.Teacher;

public class CourseDetailDialog extends Dialog implements View.OnClickListener {


    private Context context;
    Course course;
    /**
     * Selects the mode: true targets the teacher's timetable and reads teacherAvailable, while
     * false targets the class's timetable and reads classAvailable.
     */
    boolean isTeacher;
    /**
     * Flags compared with "1" to decide whether the schedule row appears, and any other value
     * hides it; the one read in the current mode must not be null.
     */
    String teacherAvailable, classAvailable;
    TextView titleView, scheduleButton, callButton, smsButton, closeButton, detailButton;
    FrameLayout containerLayout;
    View callDivider, smsDivider, detailDivider;

    public CourseDetailDialog(Context context, Course course, boolean isTeacher, String teacherAvailable, String classAvailable) {
        super(context, R.style.fullscreen_dialog_theme);
        this.context = context;
        this.course = course;
        this.isTeacher = isTeacher;
        this.teacherAvailable = teacherAvailable;
        this.classAvailable = classAvailable;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_detail);
        // Lollipop and later lay the window out under a transparent status bar; earlier versions
        // use the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透明实现
            Window window = getWindow();
            // Translucent status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleView = findViewById(R.id.owner);
        scheduleButton = findViewById(R.id.schedule_button);
        callButton = findViewById(R.id.call_button);
        smsButton = findViewById(R.id.sms_button);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        detailButton = findViewById(R.id.course_detail);
        detailButton.setOnClickListener(this);
        containerLayout = findViewById(R.id.frame_layout);
        containerLayout.setOnClickListener(this);
        callDivider = findViewById(R.id.call_divider);
        smsDivider = findViewById(R.id.sms_divider);
        detailDivider = findViewById(R.id.course_detail_divider);
        // Only a course whose name equals this literal gets the detail row and its divider;
        // getCourse_name must not return null.
        if (course.getCourse_name().equals("体育")) {
            detailButton.setVisibility(View.VISIBLE);
            detailDivider.setVisibility(View.VISIBLE);
        } else {
            detailButton.setVisibility(View.GONE);
            detailDivider.setVisibility(View.GONE);
        }
        // Example: teacher "T" with mobile "555" gives "T:555"; with an empty mobile the title is
        // just "T".
        titleView.setText(course.getTeacher_name() + (TextUtils.isEmpty(course.getMobile_number()) ? "" : (":" + course.getMobile_number())));
        boolean available;
        // Example: with isTeacher true and teacherAvailable "1", the schedule row shows whatever
        // classAvailable holds.
        if (isTeacher) available = teacherAvailable.equals("1");
        else available = classAvailable.equals("1");
        if (available) scheduleButton.setVisibility(View.VISIBLE);
        else scheduleButton.setVisibility(View.GONE);
        // The label names the teacher in teacher mode and the class in class mode.
        scheduleButton.setText("跳转到 " + (isTeacher ? course.getTeacher_name() : course.getClass_name()) + " 课程表");
        // In class mode the row is always clickable. In teacher mode it needs a teacher name, and
        // otherwise it stays visible only as grey text with no listener.
        if (!TextUtils.isEmpty(course.getTeacher_name()) || !isTeacher) {
            scheduleButton.setOnClickListener(this);
        } else {
            scheduleButton.setTextColor(context.getResources().getColor(R.color.text_gray_inactive));
        }
        // The call and SMS rows and their dividers appear and get listeners together, and only
        // when a mobile number exists.
        if (!TextUtils.isEmpty(course.getMobile_number())) {
            callButton.setVisibility(View.VISIBLE);
            smsButton.setVisibility(View.VISIBLE);
            smsDivider.setVisibility(View.VISIBLE);
            callDivider.setVisibility(View.VISIBLE);
            callButton.setOnClickListener(this);
            smsButton.setOnClickListener(this);
        } else {
            callButton.setVisibility(View.GONE);
            smsButton.setVisibility(View.GONE);
            smsDivider.setVisibility(View.GONE);
            callDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.schedule_button:
                // The timetable screen receives a minimal bean under "classModel" or
                // "teacherModel". For a class, only the id, name and grade are copied from the
                // course; for a teacher, only the name and user id.
                if (!isTeacher) {
                    Classes classes = new Classes();
                    classes.setClass_id(course.getClass_id());
                    classes.setClass_name(course.getClass_name());
                    classes.setGrade_id(course.getGrade_id());
                    intent = new Intent();
                    intent.setClass(context, NewCurriculumAct.class);
                    intent.putExtra("classModel", classes);
                    context.startActivity(intent);
                } else {
                    Teacher teacher = new Teacher();
                    teacher.setTeacher_name(course.getTeacher_name());
                    teacher.setUser_id(course.getUser_id());
                    intent = new Intent();
                    intent.setClass(context, NewCurriculumAct.class);
                    intent.putExtra("teacherModel", teacher);
                    context.startActivity(intent);
                }
                break;
            case R.id.call_button:
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Rationale alert: the positive button opens this app's settings page, and the
                    // negative button dismisses this sheet.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.CALL_PHONE)) {
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("当前应用无拨打电话权限\n您将无法正常拨打电话！")
                                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        context.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", (dialog, which) -> onDismiss(dialog, which))
                                .setCancelable(false)
                                .show();

                    } else {
                        // Request code 1 reaches the hosting Activity's permission callback; the
                        // sheet is dismissed anyway, so the user must reopen it to call once
                        // permission is granted.
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CALL_PHONE},
                                1);
                    }
                } else {
                    // Direct call without dialer confirmation, reached only when CALL_PHONE is
                    // granted.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + course.getMobile_number()));
                    context.startActivity(intent);
                }
                break;
            case R.id.sms_button:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + course.getMobile_number()));
                context.startActivity(intent);
                break;
            // With no break, control falls into default and then to the dismiss below; the info
            // dialog is shown first and stays up on its own.
            case R.id.course_detail:
                CourseInfoDialog dialog = new CourseInfoDialog(context, course);
                dialog.show();
            default:
                break;
        }
        // Every handled tap ends by closing the sheet, including taps on the backdrop frame and
        // the close button, which match no case.
        dismiss();
    }

    /**
     * Negative-button handler of the rationale alert; both arguments are ignored.
     */
    private void onDismiss(DialogInterface dialog, int which) {
        dismiss();
    }
}
