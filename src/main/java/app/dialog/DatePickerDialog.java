/*
 * Shows a full-screen, transparent dialog around an Android DatePicker and hands the chosen date
 * to a listener as a zero-padded string when confirm is tapped. onCreate seeds selectedDate from
 * today's calendar through onDateChanged, then registers onDateChanged as the picker's change
 * callback, so the string follows every scroll. In mode 1 the day column is hidden and the string
 * drops the day. Taps on the outside area, close or confirm dismiss the dialog, while taps on the
 * content panel are swallowed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xzd.xiaozhida.com.R;

public class DatePickerDialog extends Dialog implements View.OnClickListener{

    /**
     * Latest formatted date, "yyyy-MM-dd" or "yyyy-MM" in mode 1; written only by onDateChanged
     * and read on confirm.
     */
    String selectedDate;
    private View cancelView;
    private View outsideView;
    private TextView confirmView;
    private TextView closeView;
    /**
     * Mode 1 hides the day spinner and shortens the result to year and month; any other value
     * keeps the full date.
     */
    int pickerMode = 0;

    private OnDateSelectedListener listener;
    private DatePicker datePicker;

    public DatePickerDialog(Context context, int mode) {
        super(context, R.style.DialogTransparent);
        this.pickerMode = mode;
    }

    /**
     * Returns a Calendar for the current moment shifted by daysAfter days, keeping the current
     * time of day. Calendar is lenient by default, so a DATE past month end rolls over: Jan 30
     * plus 5 gives Feb 4.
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
     * On API 21+ it asks the platform resources for the built-in "day" view id and hides that
     * view. Older versions instead reflect over DatePicker's declared fields named mDaySpinner or
     * mDayPicker. The outer catch prints any failure, so the picker stays fully visible instead of
     * throwing.
     */
    private void hideDayField(DatePicker datePicker){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0+ 版本适用
                int day_id = Resources.getSystem().getIdentifier("day", "id", "android");
                // getIdentifier returns 0 when no such resource exists, so a missing id skips
                // hiding.
                if (day_id != 0) {
                    View idDay = datePicker.findViewById(day_id);
                    if (idDay != null) {
                        idDay.setVisibility(View.GONE);
                    }
                }
            } else {
                Field[] datePickerfFields = datePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerfFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) || ("mDayPicker").equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(datePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * DatePicker months are zero-based, hence the +1; month and day below 10 get a leading zero.
     * Example: year 2024, month 10, day 9 gives "2024-11-09", or "2024-11" in mode 1.
     */
    private void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth){
        int monthNew = month + 1;
        String monthNewString = monthNew + "";
        String dayNewString = dayOfMonth + "";
        if(monthNew<10) monthNewString = "0" + monthNew;
        if(dayOfMonth<10) dayNewString = "0" + dayOfMonth;
        String timerL;
        if(pickerMode == 1) timerL = year + "-" + monthNewString;
        else timerL = year+"-"+monthNewString+"-"+dayNewString;
        selectedDate = timerL;

    }

    public void setListener(OnDateSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports selectedDate and then falls through to dismiss. cancelView is the
        // content panel and returns early. Outside and close reach dismiss without notifying
        // anyone.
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
        setContentView(R.layout.date_picker_dialog);
        // On Lollipop+ the content is laid out behind a status bar painted transparent; older
        // versions fall back to the translucent status flag.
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
        // The day column is hidden only after the picker is found, so mode 1 shows year and month
        // only from first display.
        if(pickerMode==1){
            hideDayField(datePicker);
        }

        // The layout must contain all four ids; a missing one makes findViewById return null and
        // the setOnClickListener below throw.
        outsideView = findViewById(R.id.view_outside);
        cancelView = findViewById(R.id.ll_switch_school);
        confirmView = findViewById(R.id.tv_confirm);
        closeView = findViewById(R.id.tv_close);

        outsideView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);


        // The initial value uses the same zero-padded form as later selections, e.g. "2024-03-05".
        // The listener receives this form if confirm is pressed before the date is changed.
        Calendar quest = getCalendarAfterDays(0);

        // The seed and init use the same calendar fields, so the stored string matches the date
        // the picker first shows.
        onDateChanged(datePicker, quest.get(Calendar.YEAR), quest.get(Calendar.MONTH), quest.get(Calendar.DATE));
        datePicker.init(quest.get(Calendar.YEAR), quest.get(Calendar.MONTH), quest.get(Calendar.DATE),
                (picker, i, j, k) -> onDateChanged(picker, i, j, k));
    }

    /**
     * Receives the string built by onDateChanged, in either the full or the year-month form.
     */
    public interface OnDateSelectedListener{
        void onDateSelected(String date);
    }
}
