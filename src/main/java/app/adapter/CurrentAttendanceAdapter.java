/*
 * Feeds an ExpandableListView of attendance groups. Each group row shows a title, a count text and
 * a marker whose background flips with the expanded state. Each group has at most one child row,
 * which holds the group's whole name list string. getChildrenCount decides whether a group can
 * open, and getChildView reads the same name_list field, so both ignore childPosition.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.CurrentAttendance;

public class CurrentAttendanceAdapter extends BaseExpandableListAdapter {

    Context context;
    List<CurrentAttendance> attendances;

    public CurrentAttendanceAdapter(Context context, List<CurrentAttendance> attendances) {
        this.context = context;
        this.attendances = attendances;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the name list string itself, the same for any childPosition.
        return attendances.get(groupPosition).getName_list();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        // Rows are reused through the holder stored as the view tag, so findViewById runs once per
        // inflated view.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.current_attendance_name_item, null);
            holder.nameView = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.nameView.setText(attendances.get(groupPosition).getName_list());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child when name_list has text and none when it is null or empty, so a group with no
        // names has nothing to expand.
        return !TextUtils.isEmpty(attendances.get(groupPosition).getName_list()) ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return attendances.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return attendances.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.current_attendance_item, null);
            holder.titleView = convertView.findViewById(R.id.todo_title);
            holder.numView = convertView.findViewById(R.id.num_group);
            holder.markView = convertView.findViewById(R.id.mark_view);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleView.setText(attendances.get(groupPosition).getTitle());
        holder.numView.setText(attendances.get(groupPosition).getNum_text());
        // Expanded groups use ic_bottom_16_1 and collapsed ones ic_south_16, set as the background
        // of a TextView.
        holder.markView.setBackgroundResource(isExpanded ? R.drawable.ic_bottom_16_1 : R.drawable.ic_south_16);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow items across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only and cannot be selected.
        return false;
    }

    class ChildViewHolder {
        TextView nameView;
    }

    class GroupViewHolder {
        TextView titleView, numView;
        TextView markView;
    }
}
