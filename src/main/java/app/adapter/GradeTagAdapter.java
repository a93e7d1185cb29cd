/*
 * Shows grades as tags labelled with the grade name, switching background drawable and text colour
 * between a selected and a normal look from each grade's isSelect flag. Rows reuse a holder kept
 * in the view's tag.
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

import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.R;

/**
 * Adapter for grades with selection highlighting
 */
public class GradeTagAdapter extends BaseAdapter {

    Context context;
    List<Grade> grades;

    public GradeTagAdapter(Context context, List<Grade> grades) {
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
        // The position is returned as the id.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeViewHolder holder;
        // A new tag view is inflated and its name view looked up only when no recycled view is
        // offered.
        if (convertView == null) {
            holder = new GradeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade_tag, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.grade_name_view);
            convertView.setTag(holder);
        } else {
            holder = (GradeViewHolder) convertView.getTag();
        }

        holder.nameView.setText(grades.get(position).getGrade_name());
        // Both branches write the background and the colour so that a recycled tag never keeps the
        // previous grade's selected look.
        if (grades.get(position).isSelect()) {
            holder.nameView.setBackgroundResource(R.drawable.tag_bg_selected);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.plain_white));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.grade_item_bg_normal);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.tag_text_normal));
        }
        return convertView;
    }

    class GradeViewHolder {
        TextView nameView;
    }
}
