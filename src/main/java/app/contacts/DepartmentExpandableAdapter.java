/*
 * Feeds an expandable list in which each ContactGroup is a header and all its classes appear in
 * one grid beneath it. Header buttons and grid cells do not act themselves: they post Messages
 * with what codes to the shared Handler, so those codes form the contract with whoever owns it.
 * The mode string is passed unchanged to every GroupItemAdapter, and mode "2" hides the header
 * buttons.
 */
package app.contacts;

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

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;

public class DepartmentExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<ContactGroup> groups;
    private Handler handler;
    String mode;

    DepartmentExpandableAdapter(Context context, List<ContactGroup> groups, Handler handler, String mode) {
        super();
        this.context = context;
        this.groups = groups;
        this.handler = handler;
        this.mode = mode;
    }


    /**
     * Posts what 2 with the tapped ContactGroup; onSecondaryClick below posts what 3 with the same
     * object.
     */
    private void onPrimaryClick(int i, View view) {
        Message message1 = new Message();
        message1.what = 2;
        message1.obj = groups.get(i);
        handler.sendMessage(message1);
    }

    private void onSecondaryClick(int i, View view) {
        Message message2 = new Message();
        message2.what = 3;
        message2.obj = groups.get(i);
        handler.sendMessage(message2);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group reports one child, so childPosition is always 0 and this returns the group's
        // first ClassItem.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder itemHolder;
        if (convertView == null) {
            LayoutInflater Inflater = LayoutInflater.from(context);
            convertView = Inflater.inflate(R.layout.contact_list_class_item, null);
            itemHolder = new ChildViewHolder();
            itemHolder.gridView = convertView.findViewById(R.id.grid_view);
            LinearLayout l = convertView.findViewById(R.id.wrap_layout);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ChildViewHolder) convertView.getTag();
        }

        // A new GroupItemAdapter is built on every bind, so the grid always reflects this group's
        // current items and checked counts, even when the row view is recycled.
        List<ClassItem> list = groups.get(groupPosition).getItems();
        GroupItemAdapter adapter = new GroupItemAdapter(context, list, handler, mode);
        itemHolder.gridView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the whole set of classes sits in a single grid row rather than one
        // row each.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupViewHolder();
            LayoutInflater Inflater = LayoutInflater.from(context);
            convertView = Inflater.inflate(R.layout.contact_list_item_department, null);
            groupHolder.titleView = convertView.findViewById(R.id.department_title);
            groupHolder.firstButton = convertView.findViewById(R.id.select_all);
            groupHolder.secondButton = convertView.findViewById(R.id.second_button);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        groupHolder.titleView.setText(groups.get(groupPosition).getName());
        if (mode.equals("2")) {
            groupHolder.firstButton.setVisibility(View.GONE);
            groupHolder.secondButton.setVisibility(View.GONE);
        } else {
            groupHolder.firstButton.setVisibility(View.VISIBLE);
            groupHolder.secondButton.setVisibility(View.VISIBLE);

            // Listeners are reattached on each bind, so a recycled header posts the group at its
            // current position rather than the one it was first built for.
            groupHolder.firstButton.setOnClickListener(view -> onPrimaryClick(groupPosition, view));

            groupHolder.secondButton.setOnClickListener(view -> onSecondaryClick(groupPosition, view));

        }

        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the group list changes, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list rows; taps are taken by the cells of the inner grid.
        return false;
    }

    static class GroupViewHolder {
        TextView titleView, firstButton, secondButton;
    }

    static class ChildViewHolder {
        MyGridView gridView;
    }

}
