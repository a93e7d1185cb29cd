/*
 * Feeds an expandable list in which each Grade is a group header and each group has a single child
 * row holding a grid of that grade's classes. getGroupView shows the grade name and an expand or
 * collapse arrow. getChildView gives the grid a ClassWorkStatusAdapter over the grade's class
 * list. A tap on a grid cell opens ClassWorkToDetailsAct with the grade id, the tapped class and
 * the current select_date. setSelectDate swaps that date and redraws.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.StudentWork.ClassWorkToDetailsAct;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Grade;

public class ClassWorkGradeAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Grade> list;
    /**
     * The click lambda reads this field at tap time, not when the listener is made, so a tap
     * always sends the latest date set through setSelectDate.
     */
    private String select_date;

    public ClassWorkGradeAdapter(Context context, List<Grade> list, String select_date) {
        this.context = context;
        this.list = list;
        this.select_date = select_date;
    }


    static class GradeHolder {
        TextView name;
        TextView count;
        ImageView iv;
    }

    static class GridHolder {
        MyGridView gridView;
    }

    @Override
    public Object getChild(final int i, int i1) {
        return list.get(i).getmTheClass().get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
        GridHolder holder;
        if (view == null) {
            holder = new GridHolder();
            // Inflating with a null parent means the inflater does not apply the root layout
            // params of class_work_grid.
            view = LayoutInflater.from(context).inflate(R.layout.class_work_grid, null);
            holder.gridView = (MyGridView) view.findViewById(R.id.class_work_grid_v);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }
        // A new adapter and listener are set on every bind because a recycled row may have shown
        // another grade's grid before; the holder caches only the grid view.
        ClassWorkStatusAdapter classListAdapter = new ClassWorkStatusAdapter(context, list.get(i).getmTheClass());
        holder.gridView.setAdapter(classListAdapter);
        // i is the captured group index and i2 the tapped cell, used as an index into the same
        // class list that was handed to the grid's adapter.
        holder.gridView.setOnItemClickListener((adapterView, view1, i2, l) -> {
            Intent intent = new Intent(context, ClassWorkToDetailsAct.class);
            intent.putExtra("grade_id",list.get(i).getGrade_id());
            intent.putExtra("classes", list.get(i).getmTheClass().get(i2));
            intent.putExtra("select_date",select_date);
            context.startActivity(intent);
        });
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        // Always one child: the whole class list of a grade is drawn inside one grid row instead
        // of as separate children.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return list.get(i);
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GradeHolder holder;
        if (view == null) {
            holder = new GradeHolder();
            view = LayoutInflater.from(context).inflate(R.layout.class_list_head, null);
            holder.name = (TextView) view.findViewById(R.id.tv_header_name);
            holder.count = (TextView) view.findViewById(R.id.tv_new_msg);
            holder.iv = (ImageView) view.findViewById(R.id.pop_expand);
            view.setTag(holder);
        } else {
            holder = (GradeHolder) view.getTag();
        }
        holder.name.setText(list.get(i).getGrade_name());
        // The count badge from the shared header layout is hidden for every grade.
        holder.count.setVisibility(View.INVISIBLE);
        // b is the expanded flag: open groups get iv_expand, closed ones iv_collect.
        holder.iv.setBackgroundResource(b ? R.drawable.iv_expand : R.drawable.iv_collect);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift when the list changes, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are not selectable; taps are taken by the inner grid's item listener instead.
        return false;
    }

    //选日期刷新
    public void setSelectDate(String select_date) {
        // notifyDataSetChanged makes the list rebind its visible rows after the date change.
        this.select_date = select_date;
        notifyDataSetChanged();
    }
}
