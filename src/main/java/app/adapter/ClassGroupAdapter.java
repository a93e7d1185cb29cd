/*
 * Drives an expandable list in which each ClassItem is a group headed by its title and owning
 * exactly one child row, and that row holds a grid of all the group's students. Tapping a grid
 * cell sends a Message with what 3 and the tapped student as obj through the Handler given to the
 * constructor. The receiving Handler decides what happens next. Child rows are not selectable on
 * their own, so all interaction goes through the grid cells.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.contacts.ClassItem;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;

/**
 * 分组网格列表，点击条目时通过 Handler 发送 what 为 3 的消息
 */
public class ClassGroupAdapter extends BaseExpandableListAdapter {
    Context context;
    Handler handler;
    List<ClassItem> groups;

    public ClassGroupAdapter(Context c, List<ClassItem> groups, Handler h){
        this.context = c;
        this.groups = groups;
        this.handler = h;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getStudents().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A recycled child row keeps its grid, but the grid's adapter and click listener are
        // replaced on every bind so they point at the current group's students.
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_class_group_child, null);
            holder = new ChildHolder();
            holder.gridView = (MyGridView) convertView.findViewById(R.id.student_status_gridview);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.myll);
            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }

        // The listener below captures this list, and the grid's positions index the same list, so
        // position maps directly to the student in the tapped cell.
        final List students = groups.get(groupPosition).getStudents();
        ContactLabelAdapter adapter = new ContactLabelAdapter(context,students,"2");
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position,long id) {
                // The Handler passed to the constructor must be non-null by the time a cell is
                // tapped; the message is handled on that Handler's own thread.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = students.get(position);
                handler.sendMessage(msg);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group always has one child, even when it has no students, because that single row
        // shows the whole grid.
        return 1;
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

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_class_group_group, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.class_name_textview);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }
        holder.nameView.setText(groups.get(groupPosition).getTitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    class GroupHolder{
        TextView nameView;
    }

    class ChildHolder{
        MyGridView gridView;
    }
}
