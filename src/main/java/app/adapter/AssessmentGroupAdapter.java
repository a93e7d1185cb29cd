/*
 * Shows assessment groups in an expandable list where each header shows the group's name and an
 * arrow that follows the expanded state. A group with any items gets a single child row, which
 * holds a nested MyListView listing all of that group's items. Tapping an entry in that nested
 * list starts AssessmentAct and passes the tapped item as the "child_item" extra. Every view is
 * reused through a holder stored in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.SelnoLin.AssessmentAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.AssessmentBean;

public class AssessmentGroupAdapter extends BaseExpandableListAdapter {
    Context context;
    List<AssessmentBean> groups;

    public AssessmentGroupAdapter(Context context, List<AssessmentBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list only asks for child index 0, because getChildrenCount reports at most one row
        // per group, so this returns the group's first item.
        return groups.get(groupPosition).getChild().get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.assessment_group_item_one_item, null);
            holder.listView = convertView.findViewById(R.id.assessment_listview);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // A fresh nested adapter is built on every bind, so a recycled row always shows the items
        // of the group now being drawn.
        AssessmentChildAdapter child = new AssessmentChildAdapter(context, groups.get(groupPosition).getChild());
        holder.listView.setAdapter(child);
        // The listener is replaced on every bind so that it captures the current groupPosition.
        // The nested position indexes the same child list the nested adapter was built from.
        holder.listView.setOnItemClickListener((listView, itemView, position, id)->openAssessment(groupPosition, listView, itemView, position, id));
        return convertView;
    }

    private void openAssessment(int groupPosition, AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, AssessmentAct.class);
        // The nested list's position picks the item from the group's child list, e.g. position 2
        // sends that group's third item.
        intent.putExtra("child_item", groups.get(groupPosition).getChild().get(position));
        context.startActivity(intent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int result;
        // The group's items are folded into one nested-list row, e.g. 5 items give 1 child row and
        // 0 items give 0, so an empty group expands to nothing.
        if (groups.get(groupPosition).getChild().size() > 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.assessment_group_item, null);
            holder.nameText = convertView.findViewById(R.id.assessment_name);
            holder.arrowView = convertView.findViewById(R.id.openBtn);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.nameText.setText(groups.get(groupPosition).getName());
        if (isExpanded) {
            holder.arrowView.setBackgroundResource(R.drawable.items_arrow_bottom);
        } else {
            holder.arrowView.setBackgroundResource(R.drawable.list_arrow_right);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The outer child row is not selectable, so clicks are handled only by the nested list's
        // item listener.
        return false;
    }

    class ChildHolder {
        MyListView listView;
    }

    class GroupHolder {
        TextView nameText;
        TextView arrowView;
    }
}
