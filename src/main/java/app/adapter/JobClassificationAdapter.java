/*
 * Shows JobClassification entries as an expandable list: each group row shows the entry's name and
 * an arrow that follows the expanded state. A non-empty group has one child row holding a nested
 * list of its positions. That nested list is filled by a PositionAdapter built over the group's
 * getmList() and given the group index. A group with no positions reports zero children, so
 * expanding it shows nothing below the header.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.JobClassification;

/**
 * 职务分类列表
 */
public class JobClassificationAdapter extends BaseExpandableListAdapter {
    Context context;
    List<JobClassification> jobs;

    public JobClassificationAdapter(Context c, List<JobClassification> job){
        this.context = c;
        this.jobs = job;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns one position from the group's list, even though each group displays at most one
        // child row.
        return jobs.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        JobChildHolder holder;
        if (convertView == null) {
            holder = new JobChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandlistview_job_child, null);
            holder.listView = (MyListView) convertView.findViewById(R.id.position_list);
            convertView.setTag(holder);
        }else{
            holder = (JobChildHolder) convertView.getTag();
        }

        // A fresh PositionAdapter is set on every bind, so a recycled row shows the current
        // group's list and not the one it was created for.
        PositionAdapter adapter = new PositionAdapter(context,jobs.get(groupPosition).getmList(),groupPosition);
        holder.listView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty list gives 0 children and any other list gives exactly 1; a group with 4
        // positions still reports 1, because that one row holds all 4.
        return jobs.get(groupPosition).getmList().size()==0?0:1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return jobs.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return jobs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        JobGroupHolder holder;
        if (convertView == null) {
            holder = new JobGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandlistview_job_group, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.select_titile_textview);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_imageview);
            convertView.setTag(holder);
        }else{
            holder = (JobGroupHolder) convertView.getTag();
        }

        holder.nameView.setText(jobs.get(groupPosition).getName());
        // Setting the arrow on every bind keeps recycled headers in step with isExpanded.
        holder.iconView.setBackgroundResource(isExpanded?R.drawable.job_group_arrow_expanded:R.drawable.job_group_arrow_collapsed);

        return convertView;
    }

    class JobChildHolder{
        MyListView listView;
    }

    class JobGroupHolder{
        TextView nameView;
        ImageView iconView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive the expandable list's child click events.
        return true;
    }
}
