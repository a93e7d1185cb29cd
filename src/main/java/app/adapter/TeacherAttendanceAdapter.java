/*
 * Lists teachers, and each row holds a nested MyListView whose AttendanceAdapter shows that
 * teacher's entries. The handler passed in here is handed to every nested adapter, so events from
 * the nested rows go to whoever owns that handler. The outer rows themselves take no taps.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.TeacherAttendance;

public class TeacherAttendanceAdapter extends BaseAdapter {

    Context context;
    List<TeacherAttendance> teachers;
    Handler handler;

    public TeacherAttendanceAdapter(Context context, List<TeacherAttendance> teachers, Handler handler) {
        super();
        this.context = context;
        this.teachers = teachers;
        this.handler = handler;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // False for every row, so the outer ListView ignores clicks and selection on teacher rows;
        // interaction happens inside the nested lists.
        return false;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListViewHolder holder;

        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_snd, null);
            holder.listView = convertView.findViewById(R.id.MyListView);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // A new nested adapter is built on each getView, including for reused rows, so a recycled
        // row never keeps the previous teacher's entries.
        AttendanceAdapter adapter = new AttendanceAdapter(context, teachers.get(position).getmList(), handler);
        holder.listView.setAdapter(adapter);

        return convertView;
    }

    class ListViewHolder {
        MyListView listView;
    }

}
