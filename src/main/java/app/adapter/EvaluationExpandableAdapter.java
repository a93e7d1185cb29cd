/*
 * Shows evaluation surveys as expandable groups: each header shows the school year, the term and
 * the survey name, with an arrow that matches the expansion state. Each group has a single child
 * row, a grid filled by EvaluationClassAdapter from that group's getmList(). Tapping a grid cell
 * opens AssessmentDetailsAct with the whole group item, the tapped cell's index and the current
 * user_id as extras. setUserId can replace user_id after construction, and later taps send the new
 * value because openDetail reads the field when the tap happens.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.EvaluationQuery.AssessmentDetailsAct;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.EvaluationTeaching;

public class EvaluationExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    List<EvaluationTeaching> items;
    /**
     * Read at tap time by openDetail, not at bind time, so a value set through setUserId applies
     * to grids that are already on screen.
     */
    String user_id;

    public EvaluationExpandableAdapter(Context context,
                                       List<EvaluationTeaching> items, String user_id) {
        this.context = context;
        this.items = items;
        this.user_id = user_id;
    }

    /**
     * Sends the whole EvaluationTeaching under "aa", which putExtra accepts only as Serializable
     * or Parcelable. "pos" is the tapped cell's index within that group's getmList().
     */
    private void openDetail(int groupPosition, AdapterView<?> parent, View itemView, int position, long id) {
        Intent intent = new Intent(context, AssessmentDetailsAct.class);
        intent.putExtra("aa", items.get(groupPosition));
        intent.putExtra("pos", position);
        intent.putExtra("user_id", user_id);
        context.startActivity(intent);
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With getChildrenCount fixed at 1, the list only asks for childPosition 0, so this
        // returns the first entry of the group's getmList() rather than the grid row itself.
        return items.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup viewGroup) {
        GridHolder holder = null;
        if (view == null) {
            holder = new GridHolder();
            view = LayoutInflater.from(context).inflate(R.layout.evaluation_teaching_list_grid,null);
            holder.gridView = view
                    .findViewById(R.id.evaluation_teaching_list_grid_grid);
            view.setTag(holder);
        } else {
            holder = (GridHolder) view.getTag();
        }
        // A new adapter is built on every bind because a recycled child view may have shown
        // another group's grid; reusing the old adapter would show that group's classes.
        EvaluationClassAdapter adapter = new EvaluationClassAdapter(context, items
                .get(groupPosition).getmList());
        holder.gridView.setAdapter(adapter);
        // The lambda captures the final groupPosition, so tapping cell 2 in group 0 opens the
        // detail screen with items.get(0) and pos 2.
        holder.gridView.setOnItemClickListener((parent, itemView, position, id) -> openDetail(groupPosition, parent, itemView, position, id));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's whole class list is drawn as one grid inside a single child row instead of
        // one child per class.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
                             ViewGroup viewGroup) {
        GroupHolder holder = null;
        if (view == null) {
            holder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.message_list_item_1, null);
            holder.iconView = view
                    .findViewById(R.id.group_icon);
            holder.nameView = view
                    .findViewById(R.id.group_title);
            holder.yearView = view
                    .findViewById(R.id.message_list_item_1_year);
            holder.termView = view
                    .findViewById(R.id.messages_list_item_1_term);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        // Both fields are cleared first because a recycled header may still show another group's
        // year and term. When the year is empty, both stay blank even if a term is set.
        holder.yearView.setText("");
        holder.termView.setText("");
        if (!TextUtils.isEmpty(items.get(groupPosition).getSchool_year())) {
            holder.yearView.setText(items.get(groupPosition).getSchool_year()
                    + "学年");
            if (!TextUtils.isEmpty(items.get(groupPosition).getSchool_term())) {
                // A term of "1" shows 上学期; any other non-empty term shows 下学期.
                if (items.get(groupPosition).getSchool_term().equals("1")) {
                    holder.termView.setText("上学期");
                } else {
                    holder.termView.setText("下学期");
                }
            }
        }

        holder.nameView.setText(items.get(groupPosition).getSurveyName());
        // Set on every bind, so a recycled header never keeps the arrow of another group's
        // expansion state.
        holder.iconView.setBackgroundResource(isExpanded ? R.drawable.ijk_icon_arrow_up : R.drawable.ijk_icon_arrow_down);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they cannot be stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child taps are handled by the inner grid's own item listener, not by the
        // ExpandableListView.
        return false;
    }

    /**
     * Caches the grid found when the child row is inflated; it is kept in the view's tag for
     * reuse.
     */
    class GridHolder {
        MyGridView gridView;
    }

    class GroupHolder {
        ImageView iconView;
        TextView nameView;
        TextView yearView;
        TextView termView;
    }
}
