/*
 * Drives an expandable list of SelectObject groups. Each group header has two action views, and
 * each group has a single child row holding a five-column grid of that group's entries. The header
 * actions post message 4 or 5 with the group index, and a grid tap posts message 3 with the tapped
 * entry, all through the Handler the owner supplies. The adapter keeps no selection state of its
 * own; it reads the groups and their getmList() lists afresh on each bind, so the owner's changes
 * appear once the list is refreshed.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.SelectObject;

public class SelectGroupAdapter extends BaseExpandableListAdapter {

    List<SelectObject> groups;

    Context context;

    Handler handler;

    public SelectGroupAdapter(Context context, List<SelectObject> groups, Handler handler) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child: the whole group is laid out as one grid row instead of one child per
        // entry, so even an empty group gets a blank grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, int childPosition) {
        // With one child, only childPosition 0 is asked for, and it maps to the group's first
        // entry.
        return groups.get(groupPosition).getmList().get(childPosition);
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
        // The ids are plain positions, so they change whenever groups are added, removed or
        // reordered.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_fourtest_act_select_class, null);

            TextView group_name = (TextView) convertView.findViewById(R.id.group_name);
            groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.select_class_name);
            groupViewHolder.selectAllView = (TextView) convertView.findViewById(R.id.select_class_manage);
            groupViewHolder.invertView = (TextView) convertView.findViewById(R.id.select_class_delete);
            groupViewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.nameView.setText(groups.get(groupPosition).getName());

        // The icon is hidden on every bind but keeps its space.
        groupViewHolder.iconView.setVisibility(View.INVISIBLE);

        // Listeners are rebound each time so a recycled header reports the group it now shows.
        groupViewHolder.selectAllView.setOnClickListener(v -> {
            sendSelectAll(groupPosition, v);
        });

        groupViewHolder.invertView.setOnClickListener(v -> {
            sendInvertSelection(groupPosition, v);
        });

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder childViewHolder;

        if (convertView == null) {
            childViewHolder = new ChildViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.request_class_item, null);

            childViewHolder.gridView = (MyGridView) convertView.findViewById(R.id.request_class_gv);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The column count is set to five on every bind.
        childViewHolder.gridView.setNumColumns(5);

        // A new grid adapter is built on every child bind over the group's live list, so the grid
        // always shows that list's current contents.
        SelectClassAdapter adapter = new SelectClassAdapter(context, groups.get(groupPosition).getmList());

        childViewHolder.gridView.setAdapter(adapter);

        // The grid's position is the index into the group's list, which onChildItemClick uses to
        // pick the entry.
        childViewHolder.gridView.setOnItemClickListener((parent1, view, position, id) -> {
            onChildItemClick(groupPosition, parent1, view, position,
                    id);
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is never selectable; taps are handled by the grid's own item
        // listener instead.
        return false;
    }

    /**
     * obj is the entry from getmList() itself, not an index, so the handler receives the entry
     * directly.
     */
    private void onChildItemClick(int groupPosition, AdapterView<?> parent, View view, int position, long id) {
        Message message;
        message = new Message();
        message.what = 3;
        message.obj = groups.get(groupPosition).getmList().get(position);

        handler.sendMessage(message);
    }

    /**
     * Sends message 4 with the group index as a boxed Integer.
     */
    private void sendSelectAll(int groupPosition, View v) {
        Message message;
        message = new Message();
        message.what = 4;
        message.obj = groupPosition;

        handler.sendMessage(message);
    }

    /**
     * Sends message 5, with the same payload shape as sendSelectAll.
     */
    private void sendInvertSelection(int groupPosition, View v) {
        Message message;
        message = new Message();
        message.what = 5;
        message.obj = groupPosition;

        handler.sendMessage(message);
    }

    /**
     * Static, so the holders keep no reference to the adapter.
     */
    static class GroupViewHolder {
        TextView nameView;
        TextView selectAllView;
        TextView invertView;
        ImageView iconView;
    }

    static class ChildViewHolder {
        MyGridView gridView;
    }
}
