/*
 * Renders attendance entries as list rows. Each row shows a summary of name, begin time, separator
 * and end time, plus a two-part value whose text and colors come from splitting strings on the
 * entry's own separator. Rows are recycled through a ViewHolder kept in the row tag, so every
 * field is set again on each call.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import util.DateUtils;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Attendance;

public class AttendanceEntryAdapter extends BaseAdapter {

    Context context;
    List<Attendance> attendances;

    /**
     * Holds the list reference as given; count and lookups read it directly.
     */
    AttendanceEntryAdapter(Context context, List<Attendance> attendances) {
        this.context = context;
        this.attendances = attendances;
    }

    @Override
    public int getCount() {
        return attendances.size();
    }

    @Override
    public Object getItem(int i) {
        return attendances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row inflates and looks up its views; a recycled row takes the holder from its
        // tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_attendance_summary, null);
            holder.summaryView = (TextView) view.findViewById(R.id.tv_summary);
            holder.firstText = (TextView) view.findViewById(R.id.tv_first);
            holder.separatorText = (TextView) view.findViewById(R.id.tv_symbol);
            holder.secondText = (TextView) view.findViewById(R.id.tv_second);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.summaryView.setText(attendances.get(i).getAnother_name() + " " + DateUtils
                .formatHourMinute(attendances.get(i).getBegin_time()) + attendances.get(i).getSplit
                () + DateUtils.formatHourMinute(attendances.get(i).getEnd_time()));

        // Both second-part views are shown first, since a recycled row may have had them hidden by
        // the catch below.
        holder.separatorText.setVisibility(View.VISIBLE);
        holder.secondText.setVisibility(View.VISIBLE);
        // String.split treats the separator as a regular expression. With text "8/2", colors
        // "#FF0000/#0000FF" and separator "/", the first view shows "8" in red and the second
        // shows "2" in blue. Text without the separator has no index 1, so it throws.
        try {
            holder.firstText.setText(attendances.get(i).getText().split(attendances.get(i)
                    .getSplit())[0]);
            holder.secondText.setText(attendances.get(i).getText().split(attendances.get(i)
                    .getSplit())[1]);
            holder.separatorText.setText(attendances.get(i).getSplit());
            holder.firstText.setTextColor(Color.parseColor(attendances.get(i).getText_color().split
                    (attendances.get(i).getSplit())[0]));
            holder.secondText.setTextColor(Color.parseColor(attendances.get(i).getText_color()
                    .split(attendances.get(i).getSplit())[1]));
        } catch (Exception e) {
            e.printStackTrace();
            holder.separatorText.setVisibility(View.GONE);
            holder.secondText.setVisibility(View.GONE);
        }
        return view;
    }


    class ViewHolder {
        TextView summaryView;
        TextView firstText;
        TextView separatorText;
        TextView secondText;
    }
}
