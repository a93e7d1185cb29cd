/*
 * Lists TeacherPerformanceItem entries, and each row shows the item's spinner text and spinner id
 * in two TextViews. The adapter keeps only a LayoutInflater, created once from the context, and
 * does not keep the context itself. Rows are recycled through a static TeacherHolder stored as the
 * view tag.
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

import xzd.xiaozhida.com.bean.TeacherPerformanceItem;

/**
 * @ClassName TeacherPerformanceAdapter
 * @Description 教师绩效
 */
public class TeacherPerformanceAdapter extends BaseAdapter {

    private List<TeacherPerformanceItem> teachers;
    private LayoutInflater inflater;

    public TeacherPerformanceAdapter(Context context, List<TeacherPerformanceItem> teachers) {
        this.teachers = teachers;
        // The inflater is created once here and reused for every new row in getView.
        inflater = LayoutInflater.from(context);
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
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherHolder holder;
        if (convertView == null) {
            holder = new TeacherHolder();
            convertView = inflater.inflate(R.layout.item_teacher_performance, null);
            holder.titleView = convertView.findViewById(R.id.teacher_text);
            holder.idView = convertView.findViewById(R.id.iditem_text);
            convertView.setTag(holder);
        } else holder = (TeacherHolder) convertView.getTag();

        final TeacherPerformanceItem spinnerItem = teachers.get(position);
        // setPadding takes raw pixels, so this is 10 px on each side. It is applied again on every
        // bind.
        int padding = 10;
        holder.titleView.setPadding(padding, padding, padding, padding);
        // A null entry skips both setText calls, so a recycled row keeps the text it showed
        // before.
        if (spinnerItem != null) {
            holder.titleView.setText(spinnerItem.getSpinnerTxT());
            holder.idView.setText(spinnerItem.getSpinnerId());

        }
        return convertView;
    }

    /**
     * Static, unlike the other holders, so it keeps no reference to the adapter.
     */
    public static class TeacherHolder {
        TextView titleView, idView;
    }

}
