/*
 * Dialog around a DatePicker that reports the chosen day as a zero-padded "yyyy-MM-dd" string on
 * confirm. onCreate seeds the value from today and registers onDateChanged so every picker change
 * reformats it. Mode 2 only hides the title; the date format is the same in every mode. Outside,
 * close and confirm dismiss, while taps on the content panel keep the dialog open.
 */
package app.dialog;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xzd.xiaozhida.com.R;

public class SimpleDatePickerDialog extends Dialog implements View.OnClickListener{

    /**
     * Written only by onDateChanged; holds the value confirm reports.
     */
    String selectedDate;
    private View cancelView;
    private View outsideView;
    private TextView confirmView;
    private TextView closeView;
    /**
     * Only the value 2 is checked, and it hides the title view.
     */
    int pickerMode;

    private OnSimpleDateSelectedListener listener;
    private DatePicker datePicker;

    public SimpleDatePickerDialog(Context context, int mode) {
        super(context, R.style.DialogTransparentNoWhite);
        this.pickerMode = mode;
    }

    /**
     * Current moment shifted by daysAfter days, with the time of day kept. Lenient Calendar rolls
     * over across years too: Dec 31 plus 1 gives Jan 1 of the next year.
     */
    public static Calendar getCalendarAfterDays(int daysAfter) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date mCurrentDate = new Date();
        //当前日期加上指定天数
        Calendar quest = Calendar.getInstance();
        quest.setTime(mCurrentDate);
        quest.set(Calendar.DATE, quest.get(Calendar.DATE) + daysAfter);

        return quest;
    }

    /**
     * Adds 1 to the zero-based month and pads month and day below 10. Example: year 2023, month
     * 11, day 25 gives "2023-12-25".
     */
    private void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth){
        int monthNew = month + 1;
        String monthNewString = monthNew + "";
        String dayNewString = dayOfMonth + "";
        if(monthNew<10) monthNewString = "0" + monthNew;
        if(dayOfMonth<10) dayNewString = "0" + dayOfMonth;
        selectedDate = year+"-"+monthNewString+"-"+dayNewString;

    }

    public void setListener(OnSimpleDateSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports selectedDate, then dismisses. The content-panel branch returns so the
        // dialog stays. Outside and close dismiss without a callback.
        if (v == confirmView) {
            if (listener != null) {
                listener.onDateSelected(selectedDate);
            }
        } else if (v == cancelView) {
            //点击内容区域不关闭
            return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_date_picker_dialog);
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
        datePicker = findViewById(R.id.datePicker);
        TextView dialogTitle = findViewById(R.id.date_picker_title);
        // The title view is looked up in every mode, so the layout must contain it even when mode
        // 2 hides it.
        if(pickerMode==2) dialogTitle.setVisibility(View.GONE);

        outsideView = findViewById(R.id.view_outside);
        cancelView = findViewById(R.id.ll_switch_school);
        confirmView = findViewById(R.id.tv_confirm);
        closeView = findViewById(R.id.tv_close);

        outsideView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        Calendar quest = getCalendarAfterDays(0);
        // The initial value is padded the same way, e.g. "2024-01-09".
        onDateChanged(datePicker, quest.get(Calendar.YEAR), quest.get(Calendar.MONTH),
                quest.get(Calendar.DATE));
        // init takes the same fields used for the seed, so the displayed date and selectedDate
        // agree until the user changes it.
        datePicker.init(quest.get(Calendar.YEAR), quest.get(Calendar.MONTH), quest.get(Calendar.DATE),
                (picker, i, j, k) -> onDateChanged(picker, i, j, k));
    }

    /**
     * Receives the "yyyy-MM-dd" string from onDateChanged.
     */
    public interface OnSimpleDateSelectedListener{
        void onDateSelected(String date);
    }
}
