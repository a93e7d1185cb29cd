/*
 * Collects a student and a date and reports them as name, code and date text. onCreate shows the
 * constructor's name and today's date as yyyy-MM-dd. Tapping the name starts RadioPersonAct. A
 * local broadcast with the RADIOSELECT action, received only between onStart and onStop, replaces
 * the name and code. Tapping the date opens DateSelectDialog, whose callback writes the new date
 * into the date view, and confirm reads that view's current text.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.AddressBookTool.RadioPersonAct;

import app.contacts.ContactPerson;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class StudentDialog extends Dialog implements android.view.View.OnClickListener{
    private Context context;
    private OnInfoSelectedListener listener;

    /**
     * These start from the constructor arguments and are replaced by each received broadcast.
     * Confirm reports whatever they hold at that moment.
     */
    private String studentName;
    private String studentCode;

    private TextView nameView;
    private TextView dateView;

    public interface OnInfoSelectedListener {
        abstract void onInfoSelected(String infoText, String infoValue,String date);
    }

    public void setOnInfoSelectedListener( OnInfoSelectedListener listener) {
        this.listener = listener;
    }


    public StudentDialog(Context context,String name,String code) {
        super(context, R.style.MyDialog);
        this.context = context;

        studentName = name;
        studentCode = code;
    }
    /**
     * Callback for DateSelectDialog. The text replaces the date view's content and is what confirm
     * later reads.
     */
    private void showDate(String dateText) {
        dateView.setText(dateText);
    }
    /**
     * Updates name and code from the ContactPerson in the "student" extra. Only the name is shown; the
     * code is kept for confirm. A broadcast without that extra makes getName throw.
     */
    private BroadcastReceiver studentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactPerson contact2 = (ContactPerson) intent.getSerializableExtra("student");
            studentName = contact2.getName();
            studentCode = contact2.getId();
            nameView.setText(studentName);
        }
    };
    @Override
    public void onClick(View view) {
        // Confirm reports but does not dismiss. Only the close layout dismisses here.
        if (view.getId() == R.id.textview_comfirm_in_dlg) {
            if(listener!=null){
                listener.onInfoSelected(studentName,studentCode,dateView.getText().toString());
            }
        } else if (view.getId() == R.id.layout_close_in_dlg) {
            dismiss();
        }else if(view.getId() == R.id.textview_name_in_dlg_fillde){
            // The picked person does not come back as an activity result. It can only arrive
            // through studentReceiver while this dialog is started.
            Intent intent = new Intent(context, RadioPersonAct.class);
            context.startActivity(intent);
        }else if(view.getId() == R.id.textview_date_in_dlg_fillde){
            DateSelectDialog dialog = new DateSelectDialog(context);
            dialog.show();
            // showDate receives the date chosen in the separate date dialog.
            dialog.setListener(this::showDate);
        }
    }

    TextView confirmButton;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_fillede);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        nameView = findViewById(R.id.textview_name_in_dlg_fillde);
        nameView.setOnClickListener(this);
        nameView.setText(studentName);
        dateView = findViewById(R.id.textview_date_in_dlg_fillde);
        dateView.setOnClickListener(this);
        Date date = new Date(); // 获取当前日期

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 创建日期格式

        String formattedDate = dateFormat.format(date); // 格式化日期
        // Today's date is the default, so confirming without tapping the date reports today.
        dateView.setText(formattedDate);
        confirmButton = findViewById(R.id.textview_comfirm_in_dlg);


        findViewById(R.id.layout_close_in_dlg).setOnClickListener(this);
        confirmButton.setOnClickListener(this);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered for the action below each time the dialog starts.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.abc.activity.addressbook.RADIOSELECT");
        broadcastManager.registerReceiver(studentReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so no broadcast reaches the receiver once the dialog
        // has stopped. This pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(studentReceiver);
        super.onStop();
    }
}
