/*
 * Lists PrintAdmin departments as expandable groups titled by their dept tag. Each group has a
 * single child row: a grid of the group's entries from getmList(). Tapping a grid cell sends a
 * Handler message with what = 2 and the tapped entry as obj. Group and child rows reuse recycled
 * views through holders in their tags, but the grid's adapter and listener are replaced on every
 * bind.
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
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.PrintAdmin;

public class PrintAdminAdapter extends BaseExpandableListAdapter {

    Handler handler;

   List<PrintAdmin> admins;
    Context context;

    public PrintAdminAdapter(Context context, List<PrintAdmin> adminList, Handler handler) {
        this.context = context;
        this.admins = adminList;
        this.handler = handler;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group's inner list by child position. With one child per group, only index 0
        // is reached, which gives the first entry.
        return admins.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_print_group, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // A new DepartmentAdapter on each bind makes a recycled grid show this group's entries
        // instead of a previous group's.
        final DepartmentAdapter adapter=new DepartmentAdapter(context,admins.get(groupPosition).getmList());

        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                Message message = new Message();
                message.what = 2;
                // position2 indexes the same list the DepartmentAdapter was built from, so the
                // posted object is the tapped entry.
                message.obj = admins.get(groupPosition).getmList().get(position2);
                handler.sendMessage(message);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each department expands to exactly one row: the grid holding all its entries.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return admins.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return admins.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_top, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.group_title_tv);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The title is set again on every bind, so recycled headers show the current department.
        holder.titleView.setText(admins.get(groupPosition).getDept_tag());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; taps are handled by the grid's item listener.
        return false;
    }

    class GroupHolder {
        TextView titleView;
    }

    class ChildHolder {
        MyGridView gridView;
    }

}
