package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.Grade;

/**
 * Adapter for grades with selection highlighting
 */
public class GradeAdapter2 extends BaseAdapter {

    Context context;
    List<Grade> grades;

    public GradeAdapter2(Context context, List<Grade> grades) {
        this.context = context;
        this.grades = grades;
    }

    @Override
    public int getCount() {
        return grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeViewHolder holder;
        // A new row caches its TextView in the tag; a recycled row reuses it.
        if (convertView == null) {
            holder = new GradeViewHolder();
            convertView = LayoutInflater.from(context).inflate(2131427759, null);
            holder.nameView = (TextView) convertView.findViewById(2131231891);
            convertView.setTag(holder);
        } else {
            holder = (GradeViewHolder) convertView.getTag();
        }

        holder.nameView.setText(grades.get(position).getGrade_name());
        // Both branches set the background and the text color, so a recycled row drops the
        // highlight of an earlier selected grade. Every grade with isSelect set is drawn
        // highlighted.
        if (grades.get(position).isSelect()) {
            holder.nameView.setBackgroundResource(2131165661);
            holder.nameView.setTextColor(context.getResources().getColor(2131034309));
        } else {
            holder.nameView.setBackgroundResource(2131165655);
            holder.nameView.setTextColor(context.getResources().getColor(2131034150));
        }
        return convertView;
    }

    class GradeViewHolder {
        TextView nameView;
    }
}
