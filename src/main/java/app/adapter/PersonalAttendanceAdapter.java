/*
 * Renders the days of a calendar month grid. Each cell shows a day number, or the word for today
 * when the item matches the current date, and a highlighted look when selected. Cells whose item
 * has an empty date are blank placeholders.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.SlantedTextView;
import xzd.xiaozhida.com.bean.PersonalAttendance;

public class PersonalAttendanceAdapter extends BaseAdapter {
    Context context;
    List<PersonalAttendance> personalAttendances;

    public PersonalAttendanceAdapter(Context context, List<PersonalAttendance> personalAttendances) {
        this.context = context;
        this.personalAttendances = personalAttendances;
    }

    @Override
    public int getCount() {
        return personalAttendances.size();
    }

    @Override
    public Object getItem(int position) {
        return personalAttendances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once; recycled cells take the holder from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_attendance_day, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_day);
            holder.todayMarkView = (SlantedTextView) convertView.findViewById(R.id.slanted_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null date hides the day text and the today mark, making a blank cell.
        if (TextUtils.isEmpty(personalAttendances.get(position).getDate())) {
            holder.dateView.setVisibility(View.INVISIBLE);
            holder.todayMarkView.setVisibility(View.INVISIBLE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(personalAttendances.get(position).getDate());
            // Calendar.MONTH counts from 0, so the item's month string must be zero-based for the
            // match. Year and day compare as plain decimal strings, so day "5" matches but "05"
            // does not.
            Calendar cal = Calendar.getInstance();
            int nCurYear = cal.get(Calendar.YEAR);
            int nCurMonth = cal.get(Calendar.MONTH);
            int nCurDay = cal.get(Calendar.DATE);
            if (personalAttendances.get(position).getmYear().equals(nCurYear + "") &&
                    personalAttendances.get(position).getmMonth().equals(nCurMonth + "") &&
                    personalAttendances.get(position).getDate().equals(nCurDay + "")) {
                // The word for today replaces the day number.
                holder.dateView.setText("今天");
            }
        }
        // Applied to every cell, blank or not: white text on the selected background, otherwise
        // black on white. Recycled cells need this reset.
        if (personalAttendances.get(position).isSelect()) {
            holder.dateView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.dateView.setBackgroundResource(R.drawable.calendar_day_selected_bg);
        } else {
            holder.dateView.setTextColor(Color.parseColor("#000000"));
            holder.dateView.setBackgroundResource(R.color.plain_white);
        }
        return convertView;
    }

    class ViewHolder {
        TextView dateView;
        SlantedTextView todayMarkView;
    }
}
