/*
 * Shows maintenance categories as expandable groups. Each header shows getCate_name() and an arrow
 * icon, and each group's single child is a list driven by ItemListAdapter over that category's
 * getmList(). Tapping an item does nothing in the adapter itself: it posts a Message with what 0
 * and the tapped item in obj to the Handler the caller supplied, and that handler decides what
 * follows.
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
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Maintenance;

public class MaintenanceExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Maintenance> groups;
    /**
     * Receives every item tap as a Message; handleMessage runs on the handler's own looper thread.
     */
    Handler handler;

    public MaintenanceExpandableAdapter(Context context,
                                        List<Maintenance> groups, Handler handler) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Because getChildrenCount is fixed at 1, childPosition is 0 here, so this returns the
        // first item of the category's list.
        return groups.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        ItemListHolder holder = null;
        if (view == null) {
            holder = new ItemListHolder();
            view = LayoutInflater.from(context).inflate(R.layout.maintenance_type_list, null);
            holder.listView = view
                    .findViewById(R.id.maintenance_type_list_list);
            view.setTag(holder);
        } else {
            holder = (ItemListHolder) view.getTag();
        }

        // A new adapter is built on each bind because a recycled child view may still hold another
        // category's items.
        ItemListAdapter adapter = new ItemListAdapter(context, groups.get(
                groupPosition).getmList());
        holder.listView.setAdapter(adapter);
        // The listener captures the final groupPosition, so tapping row 3 in group 1 sends
        // groups.get(1).getmList().get(3).
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listParent, View itemView, int position,
                                    long id) {
                Message msg = new Message();
                // 0 is the only what code this adapter sends.
                msg.what = 0;
                msg.obj = groups.get(groupPosition).getmList().get(position);
                handler.sendMessage(msg);
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The whole item list of a category is drawn as one child row.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup parent) {
        GroupHolder holder = null;
        if (view == null) {
            holder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.maintenance_type_item, null);
            holder.nameView = view
                    .findViewById(R.id.group_title);
            holder.iconView = view
                    .findViewById(R.id.group_icon);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }

        // Set on every bind so a recycled header shows this group's expansion state, not the state
        // of the group it last showed.
        if (isExpanded) {
            holder.iconView.setBackgroundResource(R.drawable.evaluation_2_sysmbol_down);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.evaluation_2_sysmbol);
        }
        holder.nameView.setText(groups.get(groupPosition).getCate_name());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps go through the inner list's item listener instead of ExpandableListView child
        // clicks.
        return false;
    }

    /**
     * Caches the inner list view found when the child row is inflated.
     */
    class ItemListHolder {
        MyListView listView;
    }

    class GroupHolder {
        ImageView iconView;
        TextView nameView;
    }
}
