/*
 * Shows teacher names as grid cells and marks the cell of the logged-in teacher. A cell whose
 * teacher_id matches the id from the application's current user gets white text on one background.
 * Every other cell gets black text on another background.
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
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Teacher;

public class HomeworkTeacherAdapter extends BaseAdapter {
    private Context context;
    private List<Teacher> teachers;
    /**
     * This is used on each getView call to read the current user's teacher id.
     */
    MyApplication app;

    /**
     * The constructor is package-private, so only classes in app.adapter can create this adapter.
     */
    HomeworkTeacherAdapter(Context context, List<Teacher> teachers, MyApplication app) {
        this.context = context;
        this.teachers = teachers;
        this.app = app;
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

    @SuppressLint({"InflateParams", "ResourceAsColor", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeacherHolder holder;
        if (convertView == null) {
            holder = new TeacherHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.class_grid_item, null);
            holder.nameText = convertView.findViewById(R.id.myGridText);
            convertView.setTag(holder);
        } else {
            holder = (TeacherHolder) convertView.getTag();
        }

        // The current user is looked up again for every cell instead of being cached, so a change
        // of user shows up on the next redraw.
        if (teachers.get(position).getTeacher_id().equals(app.getUserOrRedirect().getTeacher_id())) {
            holder.nameText.setText(teachers.get(position).getTeacher_name());
            // Both branches set the text, colour and background together, so a recycled cell never
            // keeps another teacher's styling.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            holder.nameText.setBackgroundResource(R.drawable.shape_class_un_select);
        } else {
            holder.nameText.setText(teachers.get(position).getTeacher_name());
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
            holder.nameText.setBackgroundResource(R.drawable.shape_class_select);
        }

        return convertView;
    }

    static class TeacherHolder {
        TextView nameText;
    }
}
