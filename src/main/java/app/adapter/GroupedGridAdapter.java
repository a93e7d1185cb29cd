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

/**
 * Expandable list in which every group has exactly one child row: a grid of all that group's
 * items. The grid adapter gets the same handler, mode and extras as this one.
 */
public class GroupedGridAdapter extends BaseExpandableListAdapter {
    Context context;
    List<ContactGroup> groups;

    private Handler handler;

    String mode;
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
    public Object getChild(int arg0, int arg1) {
        return groups.get(arg0).getItems().get(arg1);
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        return arg1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int arg0, int arg1, boolean arg2, View arg3, ViewGroup arg4) {
        GridHolder holder;
        if (arg3 == null) {
            arg3 = LayoutInflater.from(context).inflate(R.layout.selectable_group_item, null);
            holder = new GridHolder();
            holder.gridView = arg3.findViewById(R.id.class_gridview);
            LinearLayout extraView = arg3.findViewById(R.id.add_class_view);
            arg3.setTag(holder);
        } else {
            holder = (GridHolder) arg3.getTag();
        }
        List<ClassItem> items = groups.get(arg0).getItems();
        // A new grid adapter is built on every bind, recycled views included. This makes the grid
        // show the items of group arg0 rather than those of the group the view last showed.
        SelectableGroupAdapter adapter = new SelectableGroupAdapter(context, items, handler, mode, extraA, extraB);
        holder.gridView.setAdapter(adapter);
        return arg3;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Always one child per group, because that one child holds the grid.
        return 1;
    }

    @Override
    public Object getGroup(int arg0) {
        return groups.get(arg0);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int arg0) {
        return arg0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View arg2, ViewGroup arg3) {
        GroupHolder groupHolder;
        if (arg2 == null) {
            groupHolder = new GroupHolder();
            arg2 = LayoutInflater.from(context).inflate(R.layout.selectable_group_head, null);
            groupHolder.titleView = arg2.findViewById(R.id.grade_name_text_view);
            groupHolder.firstActionView = arg2.findViewById(R.id.group_first_action_text_view);
            groupHolder.secondActionView = arg2.findViewById(R.id.group_second_action_text_view);
            arg2.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) arg2.getTag();
        }

        // mode is fixed at construction, so every group row takes the same branch and recycled
        // views need no visibility reset. A null mode throws here.
        if (mode.equals("1")) {
            groupHolder.firstActionView.setVisibility(View.GONE);
            groupHolder.secondActionView.setVisibility(View.GONE);
        } else {
            // Listeners are replaced on every bind, so a tap posts the group currently shown, not
            // the one the recycled view was first bound to.
            groupHolder.firstActionView.setOnClickListener((v) ->
                    sendSelectAll(groupPosition, v)
            );

            groupHolder.secondActionView.setOnClickListener((v) ->
                    sendClearAll(groupPosition, v)
            );
        }
        groupHolder.titleView.setText(groups.get(groupPosition).getName());
        return arg2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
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
