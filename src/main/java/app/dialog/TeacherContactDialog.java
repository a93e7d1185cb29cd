/*
 * Shows a teacher's name and phone number with call and message buttons, which work only when a
 * number is present. The message button opens SendSmsAct with the teacher id, name, message type
 * and content as extras, then closes the dialog. The call button passes the number to PhoneCaller
 * and leaves the dialog open. Tapping the blank area closes it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Objects;

import app.util.PhoneCaller;

import xzd.xiaozhida.com.Activity.SendSmsAct;
import xzd.xiaozhida.com.R;

public class TeacherContactDialog extends Dialog {

    private Context context;
    private String phone;
    private String teacherName;
    private String teacherId;
    /**
     * Passed through unchanged as the type and content extras of the message screen.
     */
    String messageType,messageContent;

    public TeacherContactDialog(Context context, String phone, String name, String teacherId, String messageType, String content) {
        super(context, R.style.dialog);
        this.context = context;
        this.phone=phone;
        this.teacherName=name;
        this.teacherId=teacherId;
        this.messageType=messageType;
        this.messageContent=content;
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_call);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = this.getWindow();
            Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ImageView messageButton = findViewById(R.id.message_button);
        ImageView phoneButton=findViewById(R.id.phone_button);
        TextView phoneView=findViewById(R.id.phone_text);
        TextView nameText=findViewById(R.id.name_text);
        phoneView.setText(phone);
        nameText.setText(teacherName);
        // A null or empty number shows the off icons and leaves both buttons without listeners, so
        // taps on them do nothing.
        if (!TextUtils.isEmpty(phone)) {
            phoneButton.setImageResource(R.drawable.ic_phone_on);
            messageButton.setImageResource(R.drawable.ic_sms_on);
            messageButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The dismiss after startActivity keeps the dialog from staying over the new
                    // screen.
                    Intent intent=new Intent(context, SendSmsAct.class);
                    intent.putExtra("teacher_id",teacherId);
                    intent.putExtra("teacher_name",teacherName);
                    intent.putExtra("type",messageType);
                    intent.putExtra("content",messageContent);
                    context.startActivity(intent);
                    dismiss();
                }
            });
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no dismiss here, so the dialog stays open after
                    // PhoneCaller.callPhone returns.
                    PhoneCaller.callPhone(context,phone);
                }
            });
        } else {
            phoneButton.setImageResource(R.drawable.ic_phone_off);
            messageButton.setImageResource(R.drawable.ic_sms_off);
        }
        RelativeLayout boxLayout=findViewById(R.id.box_layout);
        View blankArea=findViewById(R.id.blank_area);
        // Returning true consumes touches on the box that no child handles, so they stop there
        // instead of passing on.
        boxLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        blankArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
