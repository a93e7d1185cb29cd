/*
 * Drives an expandable list in which each ContactGroup is a header showing its name, with exactly
 * one child row below it. That child is a MyGridView whose adapter is a new ContactListAdapter
 * over the group's ClassItems. Every grid gets the same handler and strings, so a selection in any
 * group reaches the one Handler. The header's subtitle and badge views are hidden on every bind.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;

public class GroupedContactAdapter extends BaseExpandableListAdapter {

    List<ContactGroup> groups;
    Context context;
    private Handler handler;
    private String popKey;
    private String selectModel;
    private String pageKey;
    /**
     * The groups list is kept by reference; the handler and the three strings are passed unchanged
     * to each ContactListAdapter built in getChildView.
     */
    GroupedContactAdapter(Context context, List<ContactGroup> groups, Handler handle, String key_this,String select,String str){
        this.context = context;
        this.groups = groups;
        this.handler = handle;
        this.popKey = key_this;
        this.selectModel = select;
        this.pageKey = str;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getChildrenCount reports one child per group, so only childPosition 0 exists, and it
        // yields the group's first ClassItem.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final GridHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            holder = new GridHolder();
            holder.grid = convertView.findViewById(R.id.grid);
            LinearLayout lay_badge = convertView.findViewById(R.id.badge_layout);
            convertView.setTag(holder);
        }else{
            holder = (GridHolder)convertView.getTag();
        }
        // A new ContactListAdapter is built on every bind, recycled rows included, so the grid
        // always shows the items of the group now at this position.
        List<ClassItem> items = groups.get(groupPosition).getItems();
        ContactListAdapter adapter = new ContactListAdapter(context,items,handler,popKey,selectModel,pageKey);
        holder.grid.setAdapter(adapter);
        return convertView;
    }

    class GridHolder{
        MyGridView grid;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the grid that lays out all of the group's items.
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

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        if (convertView == null){
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_head, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.subtitle = convertView.findViewById(R.id.subtitle);
            holder.badge = convertView.findViewById(R.id.badge);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder)convertView.getTag();
        }
        // Hidden on every bind, so a recycled header never keeps a subtitle or badge.
        holder.subtitle.setVisibility(View.GONE);
        holder.badge.setVisibility(View.GONE);
        holder.title.setText(groups.get(groupPosition).getName());
        return convertView;
    }

    class GroupHolder{
        TextView title;
        TextView subtitle;
        TextView badge;
    }

    /**
     * Ids are plain positions, which shift when groups change, so they are not reported as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The child row itself is not selectable; taps are handled by the title listeners inside the
     * grid.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
