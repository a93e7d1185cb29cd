/*
 * Shows open-class evaluations in an expandable list. Each group header is an evaluation name, and
 * its single child row holds a nested list of that evaluation's items. Group and child rows reuse
 * recycled views through holders in the view tag, while the nested list's adapter is rebuilt on
 * every child bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Evaluation;

public class OpenClassEvaluationAdapter extends BaseExpandableListAdapter {

    /**
     * The list reference is held as given; groups and children read it directly on each call.
     */
    Context context;
    List<Evaluation> evaluations;


    public OpenClassEvaluationAdapter(Context context, List<Evaluation> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
    }

    @Override
    public int getGroupCount() {
        return evaluations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group; all of a group's items appear inside that row's nested list.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return evaluations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0, so this returns the first item of the
        // group's list.
        return evaluations.get(groupPosition).getmList().get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluation_group, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.evaluation_group_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The header text is the evaluation name; the expanded flag does not change the header.
        holder.titleView.setText(evaluations.get(groupPosition).getName());
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluation_child, null);
            holder = new ChildViewHolder();
            holder.listView = (MyListView) convertView.findViewById(R.id.lv_evaluation);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // A fresh adapter on each bind makes a recycled child row show the list of the group it is
        // now bound to.
        OpenClassEvaluationItemAdapter adapter = new OpenClassEvaluationItemAdapter(context, evaluations.get
                (groupPosition).getmList());
        holder.listView.setAdapter(adapter);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; the nested list receives touches.
        return false;
    }

    class GroupViewHolder {
        TextView titleView;
    }

    class ChildViewHolder {
        MyListView listView;
    }
}
