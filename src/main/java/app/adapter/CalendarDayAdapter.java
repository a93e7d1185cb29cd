/*
 * Turns a list of Date beans into day cells for a calendar grid through the BaseAdapter contract.
 * getView inflates each cell once and caches its views in a DayHolder, along with the layout's own
 * text colors and background, and reuses them when a cell is recycled. A date with an empty day
 * becomes an invisible placeholder. Any other date shows its day number, is highlighted when it
 * matches the device's current day, and shows a mark icon when its getmList is non-empty.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Date;

public class CalendarDayAdapter extends BaseAdapter {
    Context context;
    List<Date> dates;

    /**
     * The list is kept by reference, so a caller that edits it must call notifyDataSetChanged for
     * the grid to follow.
     */
    CalendarDayAdapter(Context context, List<Date> dates) {
        this.context = context;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int i) {
        return dates.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        DayHolder dh;
        if (view == null) {
            dh = new DayHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_studycalendar, null);
            dh.dayText = view.findViewById(R.id.item_study_calendar_day_tv);
            dh.markIcon = view.findViewById(R.id.item_study_calendar_point_iv);
            // The layout's original colors and background are saved before any highlight is
            // applied. This lets a recycled cell that once showed today be put back to normal in
            // the else branch below.
            dh.defaultTextColors = dh.dayText.getTextColors();
            dh.defaultBackground = dh.dayText.getBackground();
            view.setTag(dh);
        } else {
            dh = (DayHolder) view.getTag();
        }
        if (TextUtils.isEmpty(dates.get(i).getDay())) {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the later days stay in
            // their grid columns.
            dh.dayText.setVisibility(View.INVISIBLE);
            dh.markIcon.setVisibility(View.INVISIBLE);
        } else {
            dh.dayText.setVisibility(View.VISIBLE);
            dh.dayText.setText(dates.get(i).getDay());
            Calendar ca = Calendar.getInstance();
            int currentYear = ca.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1. The check below compares strings, so
            // the bean must hold unpadded numbers: a month stored as "03" never equals "3".
            int currentMonth = ca.get(Calendar.MONTH) + 1;
            int currentDay = ca.get(Calendar.DAY_OF_MONTH);
            if (dates.get(i).getYear().equals(currentYear + "") &&
                    dates.get(i).getMonth().equals(currentMonth + "") &&
                    dates.get(i).getDay().equals(currentDay + "")){
                dh.dayText.setTextColor(Color.parseColor("#FFFFFF"));
                dh.dayText.setBackgroundResource(R.drawable.radius_fffed5_3dp);
            } else {
                dh.dayText.setTextColor(dh.defaultTextColors);
                dh.dayText.setBackground(dh.defaultBackground);
            }
            // getmList must be non-null here. A single entry is enough to show the mark.
            if (dates.get(i).getmList().size() > 0) {
                dh.markIcon.setVisibility(View.VISIBLE);
            } else {
                dh.markIcon.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    class DayHolder {
        TextView dayText;
        ImageView markIcon;
        ColorStateList defaultTextColors;
        Drawable defaultBackground;
    }
}
