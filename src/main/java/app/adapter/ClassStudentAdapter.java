/*
 * Presents classes as expandable groups, each with one child row that holds a grid of the class's
 * students. Tapping a student posts a Message with what = 5 and the Student as obj to the Handler
 * from the constructor. Each group header is rebuilt on every bind from the students whose
 * isSelect() is true, so after a refresh it shows the current selection count and names. The
 * grid's adapter and click listener are replaced each time a child is bound, and both read the
 * same student list held in classes.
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
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Student;

/**
 * 班级分成员
 */
public class ClassStudentAdapter extends BaseExpandableListAdapter {

    Handler handler;

    List<Classes> classes;
    Context context;

    public ClassStudentAdapter(Context context, List<Classes> classList, Handler handler) {
        this.context = context;
        this.classes = classList;
        this.handler = handler;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child positions index the class's student list, but getChildrenCount reports one child
        // per group, so only index 0 applies here and it gives the first student.
        return classes.get(groupPosition).getmStudentList().get(childPosition);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_content, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.class_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The grid adapter and listener are rebuilt on every bind because a recycled child row may
        // have shown another class before. groupPosition is final so that the listener can capture
        // it.
        final StudentSeatAdapter adapter = new StudentSeatAdapter(context, classes.get(groupPosition).getmStudentList());
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {

                Message message = new Message();
                message.what = 5;
                // position2 is the grid cell index, and it maps straight into the same student
                // list the StudentSeatAdapter was built from, so the posted object is the tapped
                // student.
                message.obj = classes.get(groupPosition).getmStudentList().get(position2);
                handler.sendMessage(message);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each class expands to exactly one child row: the grid that holds all its students.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_select, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.class_title_tv);
            holder.selectedView = (TextView) convertView.findViewById(R.id.child_group_tv);
            holder.countView = (TextView) convertView.findViewById(R.id.count_tv);
            holder.extraView = (TextView) convertView.findViewById(R.id.detail_tv);
            holder.arrowView = (TextView) convertView.findViewById(R.id.arrow_ib);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.nameView.setText(classes.get(groupPosition).getClass_name());

        StringBuilder sb = new StringBuilder();

        // Collects the selected students as "name、name、" and counts them. For example, two
        // selected students Li and Wang give count 2 and "Li、Wang、".
        int count = 0;
        for (int i = 0; i < classes.get(groupPosition).getmStudentList().size(); i++) {
            if (classes.get(groupPosition).getmStudentList().get(i).isSelect()) {
                sb.append(classes.get(groupPosition).getmStudentList().get(i).getStudent_name()).append("、");
                count++;
            }
        }

        // When at least one name was appended, the trailing separator is cut off, so the example
        // shows "(已选2人)Li、Wang". With nobody selected, the builder is empty and the text is just
        // "(已选0人)".
        if (sb.toString().length() > 1) {
            holder.selectedView.setText("(已选" + count + "人)" + sb.toString().substring(0, sb.toString().length() -1));
        } else {
            holder.selectedView.setText("(已选" + count + "人)" + sb.toString());
        }

        // The arrow background follows the expanded state on every bind, so recycled headers do
        // not keep a stale arrow.
        holder.arrowView.setBackgroundResource(isExpanded ? R.drawable.icon_arrow_up : R.drawable.icon_right);

        // This adapter does not use these views from the shared group layout, so they are hidden
        // on every bind, recycled views included.
        holder.countView.setVisibility(View.GONE);
        holder.extraView.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; taps inside them are handled by the grid's own item
        // listener.
        return false;
    }

    class GroupHolder {
        TextView nameView;
        TextView selectedView;
        TextView countView;
        TextView extraView;
        TextView arrowView;
    }

    class ChildHolder {
        MyGridView gridView;
    }
}
