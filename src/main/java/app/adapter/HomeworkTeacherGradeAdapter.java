/*
 * Drives an expandable list whose groups are grades, and each grade has exactly one child row
 * holding a grid of that grade's teachers. The group row shows the grade name and an arrow
 * matching its expansion state. The child row fills its grid with a HomeworkTeacherAdapter built
 * from the grade's teacher list. Tapping a grid cell starts TeacherWorkToDetailsAct with that
 * teacher and the date given to the constructor, so that date stays fixed for the life of the
 * adapter.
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

import xzd.xiaozhida.com.Activity.StudentManage.StudentWork.TeacherWorkToDetailsAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.R;

/**
 * Adapter for grade expandable list showing teachers
 */
public class HomeworkTeacherGradeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Grade> grades;
    /**
     * Passed unchanged as the select_date extra to every details screen this adapter opens.
     */
    private String selectDate;
    /**
     * Handed only to each child grid's HomeworkTeacherAdapter.
     */
    private MyApplication app;

    public HomeworkTeacherGradeAdapter(Context context, List<Grade> grades, String selectDate, MyApplication app) {
        this.context = context;
        this.grades = grades;
        this.selectDate = selectDate;
        this.app = app;
    }

    /**
     * Open teacher work details
     */
    private void openTeacherDetails(int groupPosition, AdapterView<?> parent, View view, int childPosition, long l) {
        // childPosition is the index of the tapped grid cell, which lines up with the teacher list
        // the grid adapter was built from.
        Intent intent = new Intent(context, TeacherWorkToDetailsAct.class);
        // The teacher goes in as an intent extra, so its type must be one that Intent.putExtra
        // accepts, such as Serializable or Parcelable.
        intent.putExtra("teacher", grades.get(groupPosition).getmTeacherList().get(childPosition));
        intent.putExtra("select_date", selectDate);
        context.startActivity(intent);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the entry at childPosition in the grade's getmTheClass list. With one child per
        // group, the list only asks for index 0.
        return grades.get(groupPosition).getmTheClass().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade_child_grid, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.grade_child_grid);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A new grid adapter is built on every call, even for a recycled row, so the grid always
        // shows the teachers of the group now bound.
        HomeworkTeacherAdapter adapter = new HomeworkTeacherAdapter(context, grades.get(groupPosition).getmTeacherList(), app);
        holder.gridView.setAdapter(adapter);

        // The listener is replaced on each bind so that the captured groupPosition matches the
        // group now shown. A recycled row would otherwise open teachers from its previous grade.
        holder.gridView.setOnItemClickListener((adapterView, view, i, l) ->
                openTeacherDetails(groupPosition, adapterView, view, i, l));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each grade has a single child, the whole teacher grid, no matter how many teachers it
        // holds.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade_group, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.grade_group_name);
            holder.placeholderView = (TextView) convertView.findViewById(R.id.grade_group_placeholder);
            holder.iconView = (ImageView) convertView.findViewById(R.id.grade_group_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.nameView.setText(grades.get(groupPosition).getGrade_name());
        // INVISIBLE hides the placeholder but keeps its space in the layout.
        holder.placeholderView.setVisibility(View.INVISIBLE);
        // The arrow follows the expansion state passed in, so it is correct again on every redraw.
        holder.iconView.setBackgroundResource(isExpanded ? R.drawable.group_arrow_expanded : R.drawable.group_arrow_collapsed);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as list items. Taps reach the grid inside them instead.
        return false;
    }

    static class GroupViewHolder {
        TextView nameView;
        TextView placeholderView;
        ImageView iconView;
    }

    static class ChildViewHolder {
        MyGridView gridView;
    }
}
