/*
 * Shows contact groups in an expandable list, where each group has one child row hosting a grid of
 * its ClassItem entries. The grid's SelectableGroupAdapter receives the same handler, mode and
 * extra strings this adapter was built with. Unless mode is "1", each group header also shows two
 * actions that post the whole group to the handler: what=2 for select all and what=3 for clear
 * all.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.contacts.ClassItem;
import app.contacts.ContactGroup;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;

public class GroupedGridAdapter extends BaseExpandableListAdapter {
    Context context;
    List<ContactGroup> groups;

    private Handler handler;

    /**
     * When this equals "1", the header actions are hidden. It must be non-null because
     * getGroupView calls equals on it.
     */
    String mode;
    /**
     * Not read here; it and extraB are only passed through unchanged to every grid adapter.
     */
    private String extraA;
    private String extraB;

    public GroupedGridAdapter(Context context, List<ContactGroup> groups, Handler handler, String mode, String extraA, String extraB) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;

        this.mode = mode;

        this.extraA = extraA;
        this.extraB = extraB;
    }

    /**
     * Posts what=2 with the whole group as obj. The handler tells this apart from the clear-all
     * action only by the what value.
     */
    private void sendSelectAll(int position, View v) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = groups.get(position);
        handler.sendMessage(msg);
    }

    /**
     * Same as sendSelectAll but posts what=3.
     */
    private void sendClearAll(int position, View v) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = groups.get(position);
        handler.sendMessage(msg);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group's item list directly, even though getChildrenCount reports a single
        // child row per group.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.selectable_group_item, null);
            holder = new GridHolder();
            holder.gridView = convertView.findViewById(R.id.class_gridview);
            LinearLayout extraView = convertView.findViewById(R.id.add_class_view);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        List<ClassItem> items = groups.get(groupPosition).getItems();
        // A new grid adapter is built on every bind, recycled views included. This makes the grid
        // show the items of this group rather than those of the group the view last showed.
        SelectableGroupAdapter adapter = new SelectableGroupAdapter(context, items, handler, mode, extraA, extraB);
        holder.gridView.setAdapter(adapter);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, because all of a group's items live in one grid row rather
        // than in separate rows.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // groups must be non-null; unlike some list adapters, there is no null guard here.
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.selectable_group_head, null);
            groupHolder.titleView = convertView.findViewById(R.id.grade_name_text_view);
            groupHolder.firstActionView = convertView.findViewById(R.id.group_first_action_text_view);
            groupHolder.secondActionView = convertView.findViewById(R.id.group_second_action_text_view);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        if (mode.equals("1")) {
            groupHolder.firstActionView.setVisibility(View.GONE);
            groupHolder.secondActionView.setVisibility(View.GONE);
        } else {
            // The lambdas capture groupPosition at bind time, and rebinding a recycled header
            // replaces them, so each tap posts the group currently shown.
            groupHolder.firstActionView.setOnClickListener((v) ->
                    sendSelectAll(groupPosition, v)
            );

            groupHolder.secondActionView.setOnClickListener((v) ->
                    sendClearAll(groupPosition, v)
            );
        }
        groupHolder.titleView.setText(groups.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable at the list level; any interaction happens inside the grid's
        // own adapter.
        return false;
    }

    class GroupHolder {
        TextView titleView;
        TextView firstActionView;
        TextView secondActionView;
    }

    class GridHolder {
        MyGridView gridView;
    }
}
