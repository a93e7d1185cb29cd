/*
 * Drives a grade and class picker in which the adapter never changes any selection itself. It only
 * sends click events to the caller's Handler, which owns the selection flags. Each header rebuilds
 * its list of selected class numbers from the classes' isSelect flags every time the list redraws
 * that group, so changes made by the handler appear after the next redraw. Listeners are set again
 * on every bind so that recycled views report the position they are showing now.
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
import xzd.xiaozhida.com.bean.Grade;

/**
 * Each grade is a group with exactly one child row, which holds a grid of its classes. Events go
 * to the handler: what 5 carries the clicked class, while 6 and 7 carry the group index for select
 * all and invert.
 */
public class GradeClassMultiSelectAdapter extends BaseExpandableListAdapter {
    Context context;
    Handler handler;
    List<Grade> grades;

    public GradeClassMultiSelectAdapter(Context context, List<Grade> grades, Handler handler) {
        this.context = context;
        this.grades = grades;
        this.handler = handler;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only child index 0 is ever requested because every group has exactly one row, so this
        // yields the grade's first class.
        return grades.get(groupPosition).getmTheClass().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        GridHolder holder;
        if (view == null) {
            holder = new GridHolder();
            view = LayoutInflater.from(context).inflate(R.layout.class_grid, null);
            holder.gridView = view.findViewById(R.id.myGridview);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }

        // A new grid adapter over the grade's whole class list is built on each bind, so a
        // recycled grid shows the right grade's classes.
        ClassNoAdapter grid = new ClassNoAdapter(context, grades.get(groupPosition).getmTheClass());
        holder.gridView.setAdapter(grid);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // message.obj is the class object held in grades itself, so when the handler flips
                // its selection, the next redraw of the header picks up the change.
                Message message = new Message();
                message.what = 5;
                message.obj = grades.get(groupPosition).getmTheClass().get(position);
                handler.sendMessage(message);
            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is 1 even for a grade with no classes, so such a grade expands to an empty
        // grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        GroupHolder holder;
        if (view == null) {
            holder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.grade_group, null);
            holder.gradeText = view.findViewById(R.id.gradeText);
            holder.classText = view.findViewById(R.id.classText);
            holder.selectAllText = view.findViewById(R.id.edit);
            holder.invertText = view.findViewById(R.id.delete);
            holder.arrowView = view.findViewById(R.id.openBtn);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }

        holder.gradeText.setText(grades.get(groupPosition).getGrade_name());

        // Joins the numbers of the selected classes with "、" and then drops the trailing
        // separator. For example, selected numbers 2 and 5 build "2、5、", which becomes "2、5". With
        // nothing selected the text is empty.
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grades.get(groupPosition).getmTheClass().size(); i++) {
            if (grades.get(groupPosition).getmTheClass().get(i).isSelect()) {
                sb.append(grades.get(groupPosition).getmTheClass().get(i).getClass_no()).append("、");
            }
        }
        if (sb.toString().length() > 1) {
            holder.classText.setText(sb.toString().substring(0, sb.toString().length() - 1));
        } else {
            holder.classText.setText(sb.toString());
        }

        if (isExpanded) {
            holder.arrowView.setBackgroundResource(R.drawable.items_arrow_bottom);
        } else {
            holder.arrowView.setBackgroundResource(R.drawable.list_arrow_right);
        }

        // Both click listeners are rebound here so that a recycled header sends the index of the
        // group it now shows.
        holder.selectAllText.setOnClickListener(v -> sendSelectAll(groupPosition, v));
        holder.invertText.setOnClickListener(v -> sendInvertSelection(groupPosition, v));

        return view;
    }

    // tells the handler (what = 6) which group was clicked
    private void sendSelectAll(int groupPosition, View v) {
        Message message = new Message();
        message.what = 6;
        // The group index is boxed to an Integer, so the handler must cast message.obj back to
        // Integer.
        message.obj = groupPosition;
        handler.sendMessage(message);
    }

    // tells the handler (what = 7) which group was clicked
    private void sendInvertSelection(int groupPosition, View v) {
        Message message = new Message();
        message.what = 7;
        // This uses the same Integer payload as select all; only the what code (7) tells the two
        // actions apart.
        message.obj = groupPosition;
        handler.sendMessage(message);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable because clicks are taken by the inner grid's item
        // listener.
        return false;
    }

    class GroupHolder {
        TextView gradeText;
        TextView classText;
        TextView selectAllText;
        TextView invertText;
        TextView arrowView;
    }

    class GridHolder {
        MyGridView gridView;
    }
}
