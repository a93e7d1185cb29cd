/*
 * Shows a date picker dialog that reports the chosen day as a zero-padded year-month-day string.
 * onCreate seeds selectedDate with today and starts the picker on the same day. Each picker change
 * rewrites selectedDate through onDateChanged, and the confirm tap hands the current value to the
 * listener before closing. The cancel label and the outer root close the dialog without calling
 * the listener.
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
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import xzd.xiaozhida.com.R;

public class DateSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional; when it is null, confirm only closes the dialog.
     */
    private DateSelectListener listener;
    private String selectedDate;
    private View contentView;
    private TextView confirmView;

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    public DateSelectDialog(Context context) {
        super(context, R.style.date_select_dialog_theme);
    }

    /**
     * Returns a Calendar holding the current moment in the default time zone, used as the picker's
     * starting day.
     */
    private static Calendar createTodayCalendar() {
        Date date = new Date();//取时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        return calendar;
    }

    /**
     * Month arrives zero-based from DatePicker and Calendar, so it is shifted by one before
     * padding. For month 0 and day 7 in year y the result is y-01-07, while month 10 and day 25
     * give y-11-25 with no padding.
     */
    private void onDateChanged(DatePicker view, int year, int month, int day) {
        String monthS = month + 1 + "";
        String dayS = day + "";
        if (month + 1 < 10) {
            monthS = "0" + (month + 1);
        }
        if (day < 10) {
            dayS = "0" + day;
        }
        selectedDate = year + "-" + monthS + "-" + dayS;
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the views stored in onCreate, so onClick relies on onCreate
        // having run.
        if (v == confirmView) {
            if (listener != null) {
                listener.onDateSelected(selectedDate);
            }
            dismiss();
        } else if (v == contentView) {
            // clicks on the content area keep the dialog open
            return;
        } else {
            // Reached by the outer root and the cancel label, which both close without reporting a
            // date.
            dismiss();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_select);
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
        DatePicker picker = findViewById(R.id.dp_date);
        View root = findViewById(R.id.root);
        contentView = findViewById(R.id.root2);
        confirmView = findViewById(R.id.tv_confirm);
        TextView cancelView2 = findViewById(R.id.tv_cancel);

        root.setOnClickListener(this);
        contentView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView2.setOnClickListener(this);

        // selectedDate starts as today, so confirming without touching the picker still reports a
        // date, in the same padded form as onDateChanged gives.
        Calendar calendar = createTodayCalendar();
        onDateChanged(picker, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The lambda forwards every change to onDateChanged, so selectedDate follows the picker's
        // current day.
        picker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, monthOfYear, dayOfMonth) -> onDateChanged(view, year, monthOfYear, dayOfMonth)
        );
    }
}
