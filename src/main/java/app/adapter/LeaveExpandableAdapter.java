/*
 * Drives an expandable list of leave records grouped by ClassLeave. Each group row shows the
 * group's title. Its one child row holds a MyListView that lists all of that group's leaves
 * through a LeaveAdapter. Tapping an entry in that nested list opens LeaveDetailsAct with the
 * entry passed as the "leave" extra. The Handler is passed on, unchanged, to each nested
 * LeaveAdapter.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.AskLeaveManagement.LeaveDetailsAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.ClassLeave;

public class LeaveExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<ClassLeave> leaves;
    Handler handler;

    public LeaveExpandableAdapter(Context context, List<ClassLeave> leaves, Handler handler) {
        this.context = context;
        this.leaves = leaves;
        this.handler = handler;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The nested list is the only child, so the framework asks only for childPosition 0. That
        // call returns the group's first leave, not the nested list.
        return leaves.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        LeaveAdapter leaveAdapter;
        LeaveChildHolder leaveChildHolder;
        if (convertView == null) {
            leaveChildHolder = new LeaveChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_leave_child, null);
            leaveChildHolder.list = convertView.findViewById(R.id.leave_list);
            convertView.setTag(leaveChildHolder);
        } else {
            leaveChildHolder = (LeaveChildHolder) convertView.getTag();
        }
        // A new LeaveAdapter and click listener are attached on every bind, including for recycled
        // views, so the nested list always shows the current group's leaves.
        leaveAdapter = new LeaveAdapter(context, leaves.get(groupPosition).getmList(), handler);
        leaveChildHolder.list.setAdapter(leaveAdapter);
        leaveChildHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, LeaveDetailsAct.class);
                // i is a position in the nested list and indexes the same group list that the
                // LeaveAdapter was built from.
                intent.putExtra("leave", leaves.get(groupPosition).getmList().get(i));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, because that single child view holds the whole nested list
        // of leaves.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return leaves.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return leaves.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        LeaveGroupHolder leaveGroupHolder;
        if (convertView == null) {
            leaveGroupHolder = new LeaveGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_leave_group, null);
            leaveGroupHolder.title = convertView.findViewById(R.id.title);
            convertView.setTag(leaveGroupHolder);
        } else {
            leaveGroupHolder = (LeaveGroupHolder) convertView.getTag();
        }
        leaveGroupHolder.title.setText(leaves.get(groupPosition).getTitle_name());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // With ids reported as unstable, the list does not rely on the positional ids returned by
        // getGroupId and getChildId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows themselves do not take clicks. Taps are handled by the nested list's own item
        // listener.
        return false;
    }

    class LeaveGroupHolder {
        TextView title;
    }

    class LeaveChildHolder {
        MyListView list;
    }
}
