/*
 * Shows teachers' names as rows, each with the same background and theme text colour. The
 * constructor is package-private, so only code in app.adapter can create it. Rows are recycled
 * through a static holder stored in the view's tag.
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
import xzd.xiaozhida.com.bean.Teacher;

//教师列表
public class TeacherAdapter extends BaseAdapter {
    private List<Teacher> teachers;
    private Context context;


    /**
     * Package-private: only classes in app.adapter can construct this adapter.
     */
    TeacherAdapter(Context context, List<Teacher> teachers) {
        this.context = context;
        this.teachers = teachers;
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

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class TeacherHolder {
        TextView nameView; //教师名称
    }


    @Override
    @SuppressLint({"InflateParams", "ResourceAsColor", "SetTextI18n"})
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherHolder holder;
        if (null == convertView) {
            holder = new TeacherHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.class_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.class_name);

            convertView.setTag(holder);
        } else {
            holder = (TeacherHolder) convertView.getTag();
        }

        holder.nameView.setText(teachers.get(position).getTeacher_name());


        // Nothing here depends on the position, so every teacher's row is styled alike, and the
        // styling is reapplied on each bind.
        holder.nameView.setBackgroundResource(R.drawable.approval_bg);
        holder.nameView.setTextColor(context.getResources().getColor(R.color.theme));

        return convertView;
    }
}
