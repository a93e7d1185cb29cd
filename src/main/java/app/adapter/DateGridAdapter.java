/*
 * Fills a grid of calendar cells from a list of Date items, and an item with an empty day string
 * becomes a blank cell, which lets the list pad the grid. A filled cell shows its day number, or
 * 今天 when the item matches the device's current date, and a slanted tag when isTag() is true.
 * Every cell is coloured by isSelect().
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
import xzd.xiaozhida.com.bean.Date;

/**
 * 日期列表
 */
public class DateGridAdapter extends BaseAdapter {
    Context context;
    List<Date> dates;

    /**
     * The constructor is package-private, so only classes in app.adapter can create this adapter.
     */
    DateGridAdapter(Context c,List<Date> dates){
        this.context = c;
        this.dates = dates;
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

        DateHolder holder;
        if (convertView == null) {

            holder = new DateHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_item_grid_date, null);

            holder.dayView = (TextView) convertView.findViewById(R.id.import_day);
            holder.tagView = (SlantedTextView) convertView.findViewById(R.id.stv_day);

            convertView.setTag(holder);
        }else{
            holder = (DateHolder) convertView.getTag();
        }

        // TextUtils.isEmpty treats both null and an empty string as empty, so either one produces
        // a blank placeholder cell.
        if(TextUtils.isEmpty(dates.get(position).getDay())){
            holder.dayView.setVisibility(View.INVISIBLE);
            holder.tagView.setVisibility(View.INVISIBLE);
        }else{
            holder.dayView.setVisibility(View.VISIBLE);
            holder.dayView.setText(dates.get(position).getDay());

            // Today is read again on each bind, so a grid left open past midnight picks up the new
            // day once its cells rebind.
            Calendar a = Calendar.getInstance();
            int year = a.get(Calendar.YEAR);
            int month = a.get(Calendar.MONTH);
            int date = a.get(Calendar.DAY_OF_MONTH);

            // The match compares strings, so the item's fields must use the same unpadded decimal
            // form as the Calendar values; for example, day "5" matches but "05" does not.
            if(dates.get(position).getYear().equals(year+"") && dates.get(position).getMonth().equals(month+"")
                    && dates.get(position).getDay().equals(date+""))
                holder.dayView.setText("今天");

            if (dates.get(position).isTag())
                holder.tagView.setVisibility(View.VISIBLE);
            else
                holder.tagView.setVisibility(View.GONE);
        }

        if (dates.get(position).isSelect()){
            holder.dayView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.dayView.setBackgroundResource(R.drawable.round_boder);
        }else{
            holder.dayView.setTextColor(Color.parseColor("#000000"));
            holder.dayView.setBackgroundResource(R.color.white);
        }

        return convertView;
    }

    class DateHolder{
        TextView dayView;
        SlantedTextView tagView;
    }
}
