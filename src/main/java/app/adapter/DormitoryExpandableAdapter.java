/*
 * Shows dormitory groups in an expandable list. Each group header shows a name, how many rooms
 * have not been roll-called and an arrow for the expanded state. Every group has exactly one child
 * row, a grid of all of that group's rooms. Tapping a room opens its roll-call details with
 * selectTime, which is read at click time and replaced through setSelectTime.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Activity.StudentManage.DormitorySingled.DormitoryRollCallDetailsAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Dormitory;

public class DormitoryExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    List<Dormitory> dormitories;
    String selectTime;

    public DormitoryExpandableAdapter(Context context, List<Dormitory> dormitories, String
            selectTime) {
        this.context = context;
        this.dormitories = dormitories;
        this.selectTime = selectTime;
    }

    @Override
    public int getGroupCount() {
        return dormitories.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Always one child: the whole room list of a group appears in a single grid row.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return dormitories.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Indexes the room list directly; with one child per group the index is 0, the group's
        // first room.
        return dormitories.get(i).getChild().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_dormitory_group, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_divition);
            holder.statusView = (TextView) view.findViewById(R.id.tv_status);
            holder.arrowView = (ImageView) view.findViewById(R.id.item_arrows);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.nameView.setText(dormitories.get(i).getName());
        //未点名的寝室
        int a = 0;
        // A room counts as not called when its status JSON is empty. For three rooms with one
        // empty status the text reads 未点名1个宿舍; with none empty it reads 已完成.
        for (int j = 0; j < dormitories.get(i).getChild().size(); j++) {
            if (dormitories.get(i).getChild().get(j).getStatusJson().isEmpty()) {
                a++;
            }
        }
        holder.statusView.setText(a == 0 ? "已完成" : "未点名" + a + "个宿舍");
        //箭头方向
        holder.arrowView.setBackgroundResource(b ? R.drawable.group_arrow_expanded : R.drawable.group_arrow_collapsed);
        return view;
    }

    @Override
    public View getChildView(int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view == null) {
            holder = new ChildViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_dormitory_child_grid, null);
            holder.gridView = (MyGridView) view.findViewById(R.id.gv_dormitory);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        // A new grid adapter and click listener are made on every bind, so a recycled row always
        // shows the current group's rooms.
        final DormitoryChildAdapter gridAdapter = new DormitoryChildAdapter(context, dormitories
                .get(i).getChild());
        holder.gridView.setAdapter(gridAdapter);
        // The lambda captures the group index i, and the grid position i2 picks the room within
        // that group.
        holder.gridView.setOnItemClickListener((adapterView, view1, i2, l) -> onChildItemClick(i,
                adapterView, view1, i2, l));
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable as a whole; the grid inside handles clicks.
        return false;
    }

    class ChildViewHolder {
        MyGridView gridView;
    }

    class GroupViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView arrowView;
    }

    /**
     * Opens the details for the clicked grid entry.
     */
    private void onChildItemClick(int i, AdapterView adapterView, View view1, int i2, long l) {
        // Passes the clicked room and the selected time as extras named "child" and "select_time".
        Intent intent = new Intent(context, DormitoryRollCallDetailsAct.class);
        intent.putExtra("child", dormitories.get(i).getChild().get(i2));
        intent.putExtra("select_time", selectTime);
        context.startActivity(intent);
    }

    /**
     * Redraws rows after the change; clicks already read the field when they fire.
     */
    public void setSelectTime(String t) {
        this.selectTime = t;
        notifyDataSetChanged();
    }
}
