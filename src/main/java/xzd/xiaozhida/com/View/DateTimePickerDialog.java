/*
 * A bottom Dialog that builds its own view: a bar with cancel, title and confirm, then five
 * WheelViews backed by NumberAdapter. The choice lives in the Calendar selected. Each wheel change
 * rebuilds selected from the five wheels and clamps it between start and end. updateWheels then
 * narrows each column to what the columns above it allow. The showTime, timeOnly and loop flags
 * are read only while the content is built, so set them before showing.
 */
package xzd.xiaozhida.com.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import app.dialog.WheelChangeListener;

/**
 * Bottom dialog with year / month / day wheels and, when the time is shown, hour / minute wheels.
 * The choice is kept between start and end ("yyyy-MM-dd HH:mm"; unpadded values are read too).
 * Confirm hands "yyyy-MM-dd HH:mm" to the listener. In time-only mode the date wheels are hidden
 * and the date part is the one the dialog was opened with.
 */
public class DateTimePickerDialog extends Dialog {

    public interface SelectListener {
        void selectDate(String date);
    }

    /**
     * Listener for anonymous classes; both methods receive the choice.
     */
    public interface OnDateSelectListener {
        default void onSelected(String date) {
        }

        default void onDateSelected(String date) {
        }
    }

    /**
     * May be null, in which case confirm only dismisses.
     */
    private final SelectListener listener;
    private final Calendar start;
    private final Calendar end;
    /**
     * Holds the moment the dialog object was created, and show() without a preset keeps it apart
     * from clamping.
     */
    private final Calendar selected = Calendar.getInstance();
    private boolean showTime = true;
    private boolean timeOnly;
    /**
     * Read only by addWheel, so a change after the content is built does not reach the wheels.
     */
    private boolean loop;

    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    /**
     * Set while updateWheels moves the wheels; changeListener ignores changes meanwhile, so these
     * moves do not feed back into selected.
     */
    private boolean updating;
    /**
     * Lets show() build the views once, while show(String) builds them again on each call.
     */
    private boolean contentBuilt;

    public DateTimePickerDialog(Context context, SelectListener listener, String startDate, String endDate) {
        super(context);
        this.listener = listener;
        // Missing or unreadable parts of either bound fall back to the defaults passed here.
        start = parse(startDate, 1900, 0, 1, 0, 0);
        end = parse(endDate, 2100, 11, 31, 23, 59);
        // When the bounds are crossed the range shrinks to the single moment start, so each wheel
        // offers one value.
        if (end.before(start)) {
            end.setTimeInMillis(start.getTimeInMillis());
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public DateTimePickerDialog(Context context, OnDateSelectListener listener, String startDate, String endDate) {
        // Both default methods receive the same string, onSelected first.
        this(context, (SelectListener) date -> {
            listener.onSelected(date);
            listener.onDateSelected(date);
        }, startDate, endDate);
    }

    /**
     * Reads "y-M-d H:m" leniently; parts that are missing or not numbers take the given defaults.
     */
    private static Calendar parse(String text, int year, int month, int day, int hour, int minute) {
        // Month is 1-based here and becomes Calendar's 0-based month only in the final set call.
        int[] values = {year, month + 1, day, hour, minute};
        if (text != null) {
            String[] parts = text.trim().split("[^0-9]+");
            // A leading non-digit leaves an empty first part after the split; that part is skipped
            // and the numbers that follow fill hour and minute.
            int skip = text.trim().isEmpty() || Character.isDigit(text.trim().charAt(0)) ? 0 : 1;
            boolean dateMissing = skip == 1;
            for (int i = 0; i + skip < parts.length && i < values.length; i++) {
                // For example, "T8:05" splits into "", "8", "05"; with skip 1, i = 0 and 1 write
                // values[3] = 8 and values[4] = 5, and the date keeps its defaults.
                int target = dateMissing ? i + 3 : i;
                if (target >= values.length) {
                    break;
                }
                try {
                    // An empty string splits into one empty part, which fails here and keeps every
                    // default.
                    values[target] = Integer.parseInt(parts[i + skip]);
                } catch (NumberFormatException ignored) {
                    // keeps the default
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so bounds and choices compare to the minute;
        // lenient mode rolls over values such as month 13 into the next year.
        calendar.clear();
        calendar.setLenient(true);
        calendar.set(values[0], values[1] - 1, values[2], values[3], values[4]);
        return calendar;
    }

    // ---- how the hour and minute columns are shown ----

    public void showSpecificTime(boolean show) {
        // Hides or shows the hour and minute wheels, but only when the content is next built.
        showTime = show;
    }

    public void setShowTime(boolean show) {
        showSpecificTime(show);
    }

    public void showTime(boolean show) {
        showSpecificTime(show);
    }

    public void setTimeShown(boolean show) {
        showSpecificTime(show);
    }

    public void setTimeVisible(boolean show) {
        showSpecificTime(show);
    }

    public void setSecondsEnabled(boolean show) {
        showSpecificTime(show);
    }

    public void setYearVisible(boolean show) {
        showSpecificTime(show);
    }

    /**
     * Only hour and minute are picked.
     */
    public void setTimeOnly() {
        // Hides the date wheels, pins the year wheel to the selected year and turns off clamping
        // to start and end.
        timeOnly = true;
        showTime = true;
    }

    public void prepare() {
        setTimeOnly();
    }

    // ---- wrap-around scrolling ----

    public void setIsLoop(boolean loop) {
        // Makes every wheel cyclic, and must be set before the content is built because addWheel
        // reads it.
        this.loop = loop;
    }

    public void setLoop(boolean loop) {
        setIsLoop(loop);
    }

    public void setScrollLoop(boolean loop) {
        setIsLoop(loop);
    }

    public void setLoopScroll(boolean loop) {
        setIsLoop(loop);
    }

    public void setCyclic(boolean loop) {
        setIsLoop(loop);
    }

    public void setSecondVisible(boolean loop) {
        setIsLoop(loop);
    }

    // ---- show with a preset value ----

    /**
     * Opens the dialog at dateTime, moved into the allowed range.
     */
    public void show(String dateTime) {
        Calendar now = Calendar.getInstance();
        Calendar preset = parse(dateTime, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        selected.setTimeInMillis(preset.getTimeInMillis());
        // In time-only mode the parsed date is kept as it is, because clamping could move it to
        // start's or end's date.
        if (!timeOnly) {
            clampSelected();
        }
        buildContent();
        super.show();
    }

    /**
     * Without a preset the dialog opens at now, moved into the allowed range.
     */
    @Override
    public void show() {
        // A later show() reuses the built wheels and keeps the last choice.
        if (!contentBuilt) {
            if (!timeOnly) {
                clampSelected();
            }
            buildContent();
        }
        super.show();
    }

    public void setSelectedDate(String dateTime) {
        show(dateTime);
    }

    public void setDefaultValue(String dateTime) {
        show(dateTime);
    }

    public void setSelectedDateTime(String dateTime) {
        show(dateTime);
    }

    /**
     * Compares whole instants, so a choice one minute past end becomes exactly end.
     */
    private void clampSelected() {
        if (selected.before(start)) {
            selected.setTimeInMillis(start.getTimeInMillis());
        } else if (selected.after(end)) {
            selected.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private void buildContent() {
        contentBuilt = true;
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = barButton(context, "取消", Color.parseColor("#999999"), density);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTextColor(Color.parseColor("#333333"));
        title.setText(timeOnly ? "选择时间" : "选择日期");
        TextView confirm = barButton(context, "确定", Color.parseColor("#3E8EF7"), density);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * density);
        wheels.setPadding(pad, pad, pad, pad);
        // Each wheel gets the change listener now but has no adapter until updateWheels runs
        // below.
        yearWheel = addWheel(wheels, !timeOnly);
        monthWheel = addWheel(wheels, !timeOnly);
        dayWheel = addWheel(wheels, !timeOnly);
        hourWheel = addWheel(wheels, showTime);
        minuteWheel = addWheel(wheels, showTime);
        root.addView(wheels);

        // Runs with updating set, so the first adapters and positions go in without the listener
        // reading wheels that have no adapter yet.
        updateWheels();

        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.selectDate(format());
            }
            dismiss();
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView barButton(Context context, String text, int color, float density) {
        TextView button = new TextView(context);
        int pad = (int) (16 * density);
        // Vertical padding is three quarters of the side padding: at density 2, pad is 32 and top
        // and bottom get 32 / 4 * 3 = 24.
        button.setPadding(pad, pad / 4 * 3, pad, pad / 4 * 3);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setText(text);
        return button;
    }

    private WheelView addWheel(LinearLayout parent, boolean visible) {
        WheelView wheel = new WheelView(getContext());
        wheel.setVisibleItems(5);
        wheel.setCyclic(loop);
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        wheel.addChangingListener(changeListener);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private final WheelChangeListener changeListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (updating) {
                return;
            }
            // All five wheels are read, hidden ones too, so in time-only mode the date comes from
            // the date wheels pinned by updateWheels.
            int year = valueOf(yearWheel);
            int month = valueOf(monthWheel) - 1;
            int day = valueOf(dayWheel);
            int hour = valueOf(hourWheel);
            int minute = valueOf(minuteWheel);
            Calendar probe = Calendar.getInstance();
            probe.clear();
            // Uses day 1 of the chosen month so getActualMaximum returns that month's length; day
            // 31 moved into a 30-day month becomes 30.
            probe.set(year, month, 1);
            day = Math.min(day, probe.getActualMaximum(Calendar.DAY_OF_MONTH));
            selected.clear();
            selected.set(year, month, day, hour, minute);
            if (!timeOnly) {
                clampSelected();
            }
            updateWheels();
        }
    };

    private static int valueOf(WheelView wheel) {
        // Rows count from 0, so the value is the adapter's minimum plus the row: with min 10, row
        // 3 is 13.
        return ((NumberAdapter) wheel.getViewAdapter()).min + wheel.getCurrentItem();
    }

    /**
     * Gives each wheel the range the other columns allow and moves it to the selected value.
     */
    private void updateWheels() {
        updating = true;
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int day = selected.get(Calendar.DAY_OF_MONTH);
        int hour = selected.get(Calendar.HOUR_OF_DAY);
        int minute = selected.get(Calendar.MINUTE);
        // In time-only mode nothing is bounded: the year wheel holds only the selected year and
        // the other columns keep their full ranges.
        boolean bounded = !timeOnly;
        int startYear = start.get(Calendar.YEAR), endYear = end.get(Calendar.YEAR);
        // A column is cut by start or end only while every column above it matches that bound, and
        // the flags narrow step by step.
        boolean atStart = bounded && year == startYear;
        boolean atEnd = bounded && year == endYear;
        setRange(yearWheel, bounded ? startYear : year, bounded ? endYear : year, year, "年");
        setRange(monthWheel, atStart ? start.get(Calendar.MONTH) + 1 : 1,
                atEnd ? end.get(Calendar.MONTH) + 1 : 12, month, "月");
        atStart &= month == start.get(Calendar.MONTH) + 1;
        atEnd &= month == end.get(Calendar.MONTH) + 1;
        // Example: with start at month 3, day 15, 10:20 and selected in start's year and month 3,
        // days run from 15; on day 15 hours run 10 to 23, and at hour 10 minutes run 20 to 59.
        setRange(dayWheel, atStart ? start.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH), day, "日");
        atStart &= day == start.get(Calendar.DAY_OF_MONTH);
        atEnd &= day == end.get(Calendar.DAY_OF_MONTH);
        setRange(hourWheel, atStart ? start.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? end.get(Calendar.HOUR_OF_DAY) : 23, hour, "时");
        atStart &= hour == start.get(Calendar.HOUR_OF_DAY);
        atEnd &= hour == end.get(Calendar.HOUR_OF_DAY);
        setRange(minuteWheel, atStart ? start.get(Calendar.MINUTE) : 0,
                atEnd ? end.get(Calendar.MINUTE) : 59, minute, "分");
        updating = false;
    }

    private void setRange(WheelView wheel, int min, int max, int value, String unit) {
        NumberAdapter adapter = (NumberAdapter) wheel.getViewAdapter();
        // A new adapter is made only when the bounds change; otherwise the wheel keeps its rows.
        if (adapter == null || adapter.min != min || adapter.max != max) {
            wheel.setViewAdapter(new NumberAdapter(min, max, unit));
        }
        // The value is clamped into min..max before it becomes a row, so min 10, max 23 and value
        // 5 give row 0.
        wheel.setCurrentItem(Math.max(min, Math.min(max, value)) - min);
    }

    private String format() {
        // A fixed locale keeps the digits independent of the device; the year is padded to four
        // digits and the rest to two, so hour 8 gives "08".
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", selected.get(Calendar.YEAR),
                selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE));
    }

    /**
     * Rows min..max, each a centred number with its unit.
     */
    private class NumberAdapter implements WheelView.WheelAdapter {
        final int min;
        final int max;
        final String unit;

        NumberAdapter(int min, int max, String unit) {
            this.min = min;
            this.max = max;
            this.unit = unit;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
            text.setPadding(0, pad, 0, pad);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(16);
            text.setTextColor(Color.parseColor("#333333"));
            // Years print as they are and other values with two digits, so 5 with "月" becomes
            // "05月".
            text.setText(String.format(Locale.CHINA, unit.equals("年") ? "%d%s" : "%02d%s", min + index, unit));
            return text;
        }
    }
}
