/*
 * Shows school calendar entries, one row per Calendar, each with its dates text and a week label.
 * The same list is passed to the BaseListAdapter parent and also kept here for getView. Rows are
 * reused through a CalendarHolder stored in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Calendar;

public class SchoolCalendarAdapter extends BaseListAdapter {
    Context context;
    List<Calendar> calendars;
    public SchoolCalendarAdapter(Context context,List<Calendar> calendars){
        // The list is handed to the parent and also kept in calendars, which getView reads by
        // position.
        super(context, calendars);
        this.context = context;
        this.calendars = calendars;
    }
    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarHolder holder;
        if(convertView==null){
            holder = new CalendarHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_list_item, null);

            holder.weekText = convertView.findViewById(R.id.week);
            holder.dateText = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        }else{
            holder = (CalendarHolder) convertView.getTag();
        }
        holder.dateText.setText(calendars.get(position).getDates());
        // The week number is wrapped in the label "第…周", so week 3 shows as "第3周".
        holder.weekText.setText("第"+calendars.get(position).getWeek()+"周");
        return convertView;
    }
    public class CalendarHolder {
        public TextView weekText;
        public TextView dateText;
    }
}
