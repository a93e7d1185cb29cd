/*
 * Lists one person's attendance by day. Each PersonalAttendanceDetails row shows its date, a
 * weekday label followed by the rule name, and a nested MyListView of that day's entries. The
 * nested list gets a new AttendanceEntryAdapter on every getView, built from the record's
 * getmList.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;

import util.DateUtils;

import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.PersonalAttendanceDetails;

/**
 * @ClassName PersonalAttendanceRecordAdapter
 * @Description 人员的考勤状况
 */
public class PersonalAttendanceRecordAdapter extends BaseAdapter {

    Context context;
    List<PersonalAttendanceDetails> records;

    public PersonalAttendanceRecordAdapter(Context context, List<PersonalAttendanceDetails> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_personal_attendance, null);
            holder.dateView = convertView.findViewById(R.id.record_date);
            holder.summaryView = convertView.findViewById(R.id.day_summary);
            holder.recordListView = convertView.findViewById(R.id.inner_list);
            convertView.setTag(holder);
        } else
            holder = (RecordHolder) convertView.getTag();

        holder.dateView.setText(records.get(position).getDate());
        // The same date text shown above is passed to DateUtils.getChineseWeekday. Example: rule
        // name R gives that weekday text followed by "(R)".
        holder.summaryView.setText(DateUtils.getChineseWeekday(records.get(position).getDate()) + "(" + records.get(position).getRule_name() + ")");
        // Rebuilt on every call so a recycled row never shows the previous record's entries.
        AttendanceEntryAdapter attendanceDetailsAdapter = new AttendanceEntryAdapter(context, records.get(position).getmList());
        holder.recordListView.setAdapter(attendanceDetailsAdapter);
        return convertView;
    }

    /**
     * Caches the two text views and the nested list so recycled rows skip the lookups.
     */
    class RecordHolder {
        TextView dateView, summaryView;
        MyListView recordListView;
    }

}
