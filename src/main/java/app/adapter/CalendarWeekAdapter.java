/*
 * Binds each Date in the list to one cell showing its day number and a Chinese weekday label, and
 * highlights the cell whose isSelect() is true. getView parses the item's year, month and day
 * strings and asks getDayOfWeek for the weekday. It then folds Sunday from 0 to 7, so the switch
 * reads Monday=1 through Sunday=7. The list is held by reference, so a caller that changes it must
 * call notifyDataSetChanged to refresh the cells.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Date;

/**
 * 日历日期列表
 */
public class CalendarWeekAdapter extends BaseAdapter {
    Context context;
    List<Date> dates;

    public CalendarWeekAdapter(Context cont, List<Date> dates, Handler handler){
        this.context = cont;
        this.dates = dates;
    }

    /**
     * 得到某个日期 是周几，1 表示周一，2表示周二，以此类推
     * @param year  年
     * @param month  月
     * @param day   日
     * @return int  星期数
     */
    private static int getDayOfWeek(int year, int month, int day){
        // Starts from the current instant and overwrites year, month and day; the time of day
        // stays as it was, which does not change the weekday. Calendar is lenient by default, so a
        // day of 32 rolls into the next month instead of failing.
        Calendar cal = Calendar.getInstance();//获得当前日期对象
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);//1月从0开始
        cal.set(Calendar.DAY_OF_MONTH, day);//日
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Sunday=0, Monday=1
        // and so on up to Saturday=6.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;//1表示周日，2表示周一
    }


    @Override
    public int getCount() {
        return dates.size();
    }


    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WeekDayHolder holder;
        if (convertView == null) {

            holder = new WeekDayHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_week, null);

            holder.dayView = (TextView) convertView.findViewById(R.id.import_day);
            holder.weekView = (TextView) convertView.findViewById(R.id.week);

            convertView.setTag(holder);
        }else{
            holder = (WeekDayHolder) convertView.getTag();
        }

        int week;
        // Year, month and day must be decimal strings, or Integer.parseInt throws
        // NumberFormatException. A Sunday yields 0 and is renumbered to 7; a Wednesday gives
        // DAY_OF_WEEK 4, becomes 3 and shows 三.
        if(getDayOfWeek(Integer.parseInt(dates.get(position).getYear()),Integer.parseInt(dates.get(position).getMonth()),Integer.parseInt(dates.get(position).getDay())) == 0){
            week = 7;
        }else{
            week = getDayOfWeek(Integer.parseInt(dates.get(position).getYear()),Integer.parseInt(dates.get(position).getMonth()),Integer.parseInt(dates.get(position).getDay()));
        }

        switch (week){
            case 1:
                holder.weekView.setText("一");
                break;
            case 2:
                holder.weekView.setText("二");
                break;
            case 3:
                holder.weekView.setText("三");
                break;
            case 4:
                holder.weekView.setText("四");
                break;
            case 5:
                holder.weekView.setText("五");
                break;
            case 6:
                holder.weekView.setText("六");
                break;
            case 7:
                holder.weekView.setText("日");
                break;
        }

        holder.dayView.setText(dates.get(position).getDay());

        // Both branches set the text colour and the background, so a recycled cell never keeps the
        // highlight of the item it showed before.
        if (dates.get(position).isSelect()){
            holder.dayView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.dayView.setBackgroundResource(R.drawable.round_boder);
        }else{
            holder.dayView.setTextColor(Color.parseColor("#000000"));
            holder.dayView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        return convertView;
    }

    class WeekDayHolder{
        TextView dayView;
        TextView weekView;
    }
}
