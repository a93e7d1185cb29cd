/*
 * Lists grades as expandable groups, and under each grade a single child row holds a grid of that
 * grade's classes. Tapping a class in the grid opens an activity chosen by moduleType and passes
 * the chosen class as the "classModel" extra. Group rows show only the grade name and an arrow
 * that changes with the expanded state; the note, count and status views are blanked or hidden.
 * Child rows themselves are not selectable, so all navigation goes through the grid's item
 * listener.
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
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.CulturalQuality.CulturalQualityAct;
import xzd.xiaozhida.com.Activity.EducationManage.PhysicalQuality.PhysicalQualityAct;
import xzd.xiaozhida.com.Activity.StudentManage.LeaveSchoolManagement.SelectStudentAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalSelectStudentAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.PrimaryClassStudentsAct;
import xzd.xiaozhida.com.Activity.StudentManage.RoutineAssessmentQuery.RoutineAssessmentQueryAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Grade;

public class ModuleClassPickerAdapter extends BaseExpandableListAdapter{

    Context context;
    List<Grade> grades;
    /**
     * moduleType chooses the target activity in onChildClick. It must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    String moduleType;

    public ModuleClassPickerAdapter(Context context, List<Grade> grades, String moduleType){
        this.context = context;
        this.grades = grades;
        this.moduleType = moduleType;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each grade has exactly one child row, because that row shows all of the grade's classes
        // at once in a grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0 here, so this returns the grade's first
        // class. It throws IndexOutOfBoundsException if the grade has no classes.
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
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_expandable_list_grade, null);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.note = convertView.findViewById(R.id.tv_note);
            holder.countView = convertView.findViewById(R.id.tv_count);
            holder.statusView = convertView.findViewById(R.id.tv_status);
            holder.arrow = convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.title.setText(grades.get(groupPosition).getGrade_name());
        // These views are reset on every bind so that a recycled row carries over no values; this
        // list uses only the title and the arrow.
        holder.note.setText("");
        holder.arrow.setBackgroundResource(isExpanded ? R.mipmap.update : R.mipmap.downnew);
        holder.countView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_item_student_name_grid, null);
            holder.gridView = convertView.findViewById(R.id.gridView);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A new CompactClassNameAdapter is built on each bind from the class list of this
        // groupPosition. As a result, a row recycled from another grade still shows this grade's
        // classes.
        CompactClassNameAdapter adapter = new CompactClassNameAdapter(context, grades.get(groupPosition).getmTheClass());

        holder.gridView.setAdapter(adapter);
        // The grid position is used as an index into the same class list the grid was filled from,
        // together with the groupPosition captured by the lambda.
        holder.gridView.setOnItemClickListener((parent1, view, position, id) -> onChildClick(groupPosition, parent1, view, position, id));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the child row itself from taking clicks, which leaves the taps to
        // the grid's item listener.
        return false;
    }

    private void onChildClick(int groupPosition, AdapterView parent, View view, int position, long id) {
        Intent intent;
        // The four named module types each open their own screen with only the class. Any other
        // moduleType goes to default, which chooses the screen by the class's grade type.
        switch (moduleType){
            case "离校管理":
                intent = new Intent();
                intent.setClass(context, SelectStudentAct.class);//离校管理，选择学生
                intent.putExtra("classModel", grades.get(groupPosition).getmTheClass().get(position));
                break;
            case "日常表现查询":
                intent = new Intent();
                intent.setClass(context, RoutineAssessmentQueryAct.class);//日常表现查询
                intent.putExtra("classModel", grades.get(groupPosition).getmTheClass().get(position));
                break;
            case "身体素质":
                intent = new Intent();
                intent.setClass(context, PhysicalQualityAct.class);//身体素质
                intent.putExtra("classModel", grades.get(groupPosition).getmTheClass().get(position));
                break;
            case "文化素质":
                intent = new Intent();
                intent.setClass(context, CulturalQualityAct.class);//文化素质
                intent.putExtra("classModel", grades.get(groupPosition).getmTheClass().get(position));
                break;
            default:
                // Classes with grade_type "xiaoxue" open the primary class student list. All
                // others open student selection with tag "xxdy" and the module type.
                if (this.grades.get(groupPosition).getmTheClass().get(position).getGrade_type().equals("xiaoxue")) {
                    intent = new Intent();
                    intent.setClass(context, PrimaryClassStudentsAct.class);//德育评价，小学班级学生
                    intent.putExtra("classModel", grades.get(groupPosition).getmTheClass().get(position));
                } else {
                    intent = new Intent();
                    intent.setClass(context, MoralEducationAppraisalSelectStudentAct.class);//德育评价，选择学生
                    intent.putExtra("classModel", grades.get(groupPosition).getmTheClass().get(position));
                    intent.putExtra("tag", "xxdy");
                    // Only this branch passes the module type along; every other branch sends the
                    // class alone.
                    intent.putExtra("mouble_type",moduleType);
                }
                break;
        }

        // Every branch of the switch assigns intent, so each tap starts exactly one activity from
        // the adapter's context.
        context.startActivity(intent);
    }

    static class GroupViewHolder {
        TextView title, note, countView, statusView, arrow;
    }

    static class ChildViewHolder {
        MyGridView gridView;
    }
}
