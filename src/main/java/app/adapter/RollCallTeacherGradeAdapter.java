/*
 * Shows grades as an expandable list whose group rows carry the grade name and an expand arrow,
 * and whose single child row is a grid of that grade's teachers. Tapping a teacher opens
 * TeacherToDetailsAct with the date, jieci and classSection given to the constructor plus the
 * chosen teacher object. These three values are fixed for the adapter's lifetime, so a different
 * date or section needs a new adapter.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.ClassPoint.TeacherToDetailsAct;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Grade;

public class RollCallTeacherGradeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Grade> grades;
    /**
     * Stored only to be forwarded as intent extras when a teacher is tapped.
     */
    private String selectDate, jieci, classSection;

    public RollCallTeacherGradeAdapter(Context context, List<Grade> grades, String selectDate, String jieci, String classSection) {
        this.context = context;
        this.grades = grades;
        this.selectDate = selectDate;
        this.jieci = jieci;
        this.classSection = classSection;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // One child row per grade, holding the whole teacher grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This reads getmTheClass, not the teacher list the grid shows; with one child per group,
        // childPosition is 0 and the first entry is returned.
        return grades.get(groupPosition).getmTheClass().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they shift whenever the grade order changes.
        return false;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Header views are inflated once, cached in a GroupHolder tag and reused for recycled
        // rows.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.student_active_grade_item, null);
            holder.title = convertView.findViewById(R.id.grade_item_title);
            holder.countView = convertView.findViewById(R.id.grade_item_count);
            holder.icon = convertView.findViewById(R.id.grade_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.title.setText(grades.get(groupPosition).getGrade_name());
        // The count view is always hidden in this list.
        holder.countView.setVisibility(View.INVISIBLE);
        // The arrow is chosen from isExpanded on every bind so recycled headers show the right
        // state.
        holder.icon.setBackgroundResource(isExpanded ? R.drawable.arrow_yellow_down : R.drawable.arrow_blue);

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.attendance_class_grid, null);
            holder.gridView = convertView.findViewById(R.id.attendance_class_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        //添加数据
        TeacherAdapter teacherAdapter = new TeacherAdapter(context, grades.get(groupPosition).getmTeacherList());
        // A new TeacherAdapter and click listener are set on each bind, so a recycled grid shows
        // and opens the current grade's teachers.
        holder.gridView.setAdapter(teacherAdapter);
        holder.gridView.setOnItemClickListener((parent1, view, position, id) -> onTeacherClick(groupPosition, parent1, view, position, id));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; taps are handled by the teacher grid.
        return false;
    }

    /**
     * Builds the intent with the extras "select_date", "jieci", "class_section" and "teacher";
     * parent1, view and id are not used.
     */
    private void onTeacherClick(int groupPosition, AdapterView<?> parent1, View view, int position, long id) {
        Intent intent = new Intent(context, TeacherToDetailsAct.class);
        intent.putExtra("select_date", selectDate);
        intent.putExtra("jieci", jieci);
        intent.putExtra("class_section", classSection);
        // position indexes the same teacher list the grid shows.
        intent.putExtra("teacher", grades.get(groupPosition).getmTeacherList().get(position));
        context.startActivity(intent);
    }

    /**
     * Static holders keep no reference to the adapter instance.
     */
    static class GroupHolder {
        TextView title, countView;
        ImageView icon;
    }

    static class ChildHolder {
        MyGridView gridView;
    }
}
