/*
 * Shows a full-screen dialog titled with a dormitory student's name, where the user picks one of
 * four sign-in statuses. Each status view reports a fixed string flag to the optional
 * ChoiceListener: late "0", absence "1", dangerous "2", good "3". A choice, or a tap on the root
 * layout, closes the dialog.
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

import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.DormitoryStudent;

public class DormitorySignStatusDialog extends Dialog implements View.OnClickListener {
    /**
     * Read in onCreate for the title, so it must be non-null before the dialog is shown.
     */
    private DormitoryStudent student;
    private ChoiceListener listener;

    public DormitorySignStatusDialog(Context context, DormitoryStudent student) {
        super(context, R.style.fullscreen_dialog_theme);
        this.student = student;
    }

    public interface ChoiceListener {
        /**
         * Receives one of the flags "0" to "3" from onClick; the dialog is dismissed right after
         * this call returns.
         */
        void onChoiceSelected(String flag);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_late:
                if (listener != null) {
                    listener.onChoiceSelected("0");
                }
                break;
            case R.id.tv_absence:
                if (listener != null) {
                    listener.onChoiceSelected("1");
                }
                break;
            case R.id.tv_dangerous:
                if (listener != null) {
                    listener.onChoiceSelected("2");
                }
                break;
            case R.id.tv_good:
                if (listener != null) {
                    listener.onChoiceSelected("3");
                }
                break;
            // The root only breaks out so that the shared dismiss below runs, closing the dialog
            // without reporting a flag.
            case R.id.root:
                break;
            default:
                // Any other view returns early and leaves the dialog open.
                return;
        }
        dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_student_choice2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            Objects.requireNonNull(window).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        TextView tvTitle = findViewById(R.id.tv_name2);
        tvTitle.setText(student.getStudent_name());
        LinearLayout root = findViewById(R.id.root);

        TextView tvLate = findViewById(R.id.tv_late);
        TextView tvAbsence = findViewById(R.id.tv_absence);
        TextView tvDanger = findViewById(R.id.tv_dangerous);
        TextView tvGood = findViewById(R.id.tv_good);

        // The root and the four status views registered here are exactly the ids that onClick
        // handles.
        root.setOnClickListener(this);

        tvLate.setOnClickListener(this);
        tvAbsence.setOnClickListener(this);
        tvDanger.setOnClickListener(this);
        tvGood.setOnClickListener(this);
    }
}
