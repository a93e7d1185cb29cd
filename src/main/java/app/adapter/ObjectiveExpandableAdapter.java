/*
 * Drives an expandable list in which each Objective is a group header and each group has exactly
 * one child. The header shows the row number, then FIName followed by data_json inside a
 * font-colored HTML span, rendered through Html.fromHtml. The single child holds a MyListView,
 * whose ObjectiveAdapter is built from the group's whole Objective. Group and child ids are
 * positions, and hasStableIds reports false.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Objective;

/**
 * @ClassName ObjectiveExpandableAdapter
 * @Description 考核对象
 */
public class ObjectiveExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Objective> objectives;

    public ObjectiveExpandableAdapter(Context context, List<Objective> objectives) {
        this.context = context;
        this.objectives = objectives;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group's getmList by childPosition. getChildrenCount reports one child, so
        // the list itself asks only for position 0.
        return objectives.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expand_objects, null);
            holder.childListView = convertView.findViewById(R.id.gather_list);
            convertView.setTag(holder);
        } else holder = (ChildHolder) convertView.getTag();

        // A new ObjectiveAdapter is created on every call, even for a recycled child view, so the
        // nested list never keeps a previous group's data.
        ObjectiveAdapter objectiveAdapter = new ObjectiveAdapter(context, objectives.get(groupPosition));
        holder.childListView.setAdapter(objectiveAdapter);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one: that single child hosts the nested list, which shows the group's entries.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return objectives.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return objectives.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_gather, null);
            holder.rowNoView = convertView.findViewById(R.id.gather_no);
            holder.titleView = convertView.findViewById(R.id.gather_title);
            convertView.setTag(holder);
        } else holder = (GroupHolder) convertView.getTag();

        // Example: rowno 3 shows as "3、".
        holder.rowNoView.setText(objectives.get(groupPosition).getRowno() + "、");
        // fromHtml parses the joined string, so the font tag colors only the bracketed part that
        // wraps data_json, and FIName keeps the default color.
        holder.titleView.setText(Html.fromHtml(objectives.get(groupPosition).getFIName() + "<font color='#F49C3A'>(共" + objectives.get(groupPosition).getData_json() + "人)</font>"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list that the position-based ids may not survive data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row as a whole cannot be selected in the expandable list.
        return false;
    }

    class GroupHolder {
        TextView rowNoView, titleView;
    }

    class ChildHolder {
        MyListView childListView;
    }

}
