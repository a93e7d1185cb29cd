/*
 * Backs a two-level expandable list where each group is one Classes entry and each group has
 * exactly one child row. That child row holds a MyListView filled by a StudentContactAdapter built
 * from the class's student list and the displayMode given at construction, so the nested list
 * renders the individual students, not this adapter. Group and child ids are plain positions and
 * hasStableIds reports false, so the list rebinds by position whenever the classes list changes.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Classes;

/**
 * 二级列表——班级及其学生列表
 */
public class ClassDirectoryAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Held by reference, and every group position indexes it directly, so changes to it show only
     * after notifyDataSetChanged.
     */
    List<Classes> classes;
    /**
     * Passed unchanged to every StudentContactAdapter this class creates.
     */
    String displayMode;

    /**
     * Stores references only; nothing is inflated until the list asks for views.
     */
    public ClassDirectoryAdapter(Context _context, List<Classes> _classes, Handler _handler, String _displayMode){
        this.context=_context;
        this.classes=_classes;
        this.displayMode = _displayMode;

    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the class's student list by childPosition. Since getChildrenCount reports one
        // child, the only call is with childPosition 0, which returns the class's first student;
        // an empty student list makes that throw IndexOutOfBoundsException.
        return classes.get(groupPosition).getmStudentList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        // Inflates the child layout only when the list offers no recycled view; a recycled view
        // already carries its ChildHolder in its tag.
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_class_stu_list, null);
            childHolder.studentListView =  (MyListView) convertView
                    .findViewById(R.id.class_child_grid);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // A fresh StudentContactAdapter is bound on every call, so a recycled child row never keeps the
        // students of the class it showed before.
        StudentContactAdapter studentAdapter6 = new StudentContactAdapter(context,classes.get(groupPosition).getmStudentList(),displayMode);
        childHolder.studentListView.setAdapter(studentAdapter6);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: a class's whole student list sits inside a single nested list row
        // instead of one child per student.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if(convertView == null){
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_class_stu_list_item, null);
            groupHolder.classNameView = (TextView)convertView.findViewById(R.id.class_group_classname);
            groupHolder.dateView = (TextView) convertView.findViewById(R.id.class_group_date);
            groupHolder.hiddenCountView = (TextView) convertView.findViewById(R.id.class_group_hidden_count);
            groupHolder.hiddenStateView = (TextView) convertView.findViewById(R.id.class_group_hidden_state);
            groupHolder.arrowView = (TextView)convertView.findViewById(R.id.class_group_arrow);
            convertView.setTag(groupHolder);
        }else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.classNameView.setText(classes.get(groupPosition).getClass_name());
        // The arrow follows the expansion state on every bind, because a recycled group view may
        // come from a group in the other state.
        groupHolder.arrowView.setBackgroundResource(isExpanded?R.drawable.arrow_up:R.drawable.arrow_down);
        // The shared item layout's count, state and date views are not filled here; GONE removes
        // the first two from layout, while INVISIBLE keeps the date's space.
        groupHolder.hiddenCountView.setVisibility(View.GONE);
        groupHolder.hiddenStateView.setVisibility(View.GONE);
        groupHolder.dateView.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The single child row is never selectable as a whole.
        return false;
    }

    /**
     * Caches the nested list view so a recycled child row skips findViewById.
     */
    static class ChildHolder {
        MyListView studentListView;
    }

    /**
     * Caches the group row's views so recycled rows skip the lookups.
     */
    static class GroupHolder {
        TextView classNameView;
        TextView hiddenCountView;
        TextView dateView;
        TextView hiddenStateView;
        TextView arrowView;
    }
}
