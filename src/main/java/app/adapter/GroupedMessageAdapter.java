/*
 * Drives a two-level home list whose groups are named by groupNames. Group 0 holds a horizontal
 * strip of favourite modules with a container that opens a ModuleGroupPopup. Every other group
 * holds a nested expandable list of categorised messages or an empty placeholder. Group titles
 * after the first carry an unread count summed over all message categories, and configureHeader
 * computes the same count for the header drawn by CustomExpandListview. Child views are inflated
 * fresh on every call, and the nested message list is filled only after childLoadCount has counted
 * two earlier message-child binds.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.dialog.ModuleGroupPopup;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomExpandListview;
import xzd.xiaozhida.com.View.CustomExpandableListView;
import xzd.xiaozhida.com.View.HorizontalListView;
import xzd.xiaozhida.com.bean.ClassificationMessageTimes;
import xzd.xiaozhida.com.bean.GroupingModule;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.Msg;

public class GroupedMessageAdapter extends BaseExpandableListAdapter implements CustomExpandListview.HeaderAdapter {

    List<ClassificationMessageTimes> messageGroups;
    private Context context;
    private String[] groupNames;
    private List<Mouble> modules;

    private CustomExpandListview expandListView;
    private ModuleGroupPopup groupPopup;

    /**
     * Counts message-child binds made before content is filled in. It grows only until it reaches
     * 2, and this class never resets it.
     */
    int childLoadCount = 0;

    public GroupedMessageAdapter(Context context, CustomExpandListview expandListView, String[] groupNames, List<Mouble> moduleList, List<List<Mouble>> groupModuleList,
                                 List<ClassificationMessageTimes> messageGroupList, Handler handler) {
        this.context = context;
        this.expandListView = expandListView;
        this.groupNames = groupNames;
        this.modules = moduleList;
        this.messageGroups = messageGroupList;

        // The popup is built once from the grouped module lists. Turning clipping off lets it
        // extend past the screen bounds.
        groupPopup = new ModuleGroupPopup(context, groupModuleList);
        groupPopup.setClippingEnabled(false);
    }

    private void showGroupPopup(View view) {
        // The context must be an Activity whose layout has a view with id parent_layout; the popup
        // attaches to that view's window at the bottom centre.
        groupPopup.showAtLocation((View) ((Activity) context).findViewById(R.id.parent_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        final int childrenCount = getChildrenCount(groupPosition) - 1;

        // Returns 2 when childPosition is the group's last child and 0 for a collapsed group row
        // (childPosition -1); otherwise it returns 1. With one child per group, child 0 always
        // gives 2. A message group with no children gives -1 as the last index, so its group row
        // also gives 2.
        if (childPosition == childrenCount) {
            return 2;
        } else if (childPosition == -1 && !expandListView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void configureHeader(View view, int groupPosition, int childPosition, int alpha) {
        // A negative group position leaves the header view unchanged.
        if (groupPosition > -1) {
            if (groupPosition == 0) {
                TextView groupName = (TextView) view.findViewById(R.id.group_name_tv);
                groupName.setText(groupNames[groupPosition]);
            } else {
                // Single messages (is_group_module "0") count when their isRead is "0"; a grouped
                // entry adds each inner Msg whose isRead is "0". For example, one unread single
                // message plus a grouped entry with two of three messages unread gives 3.
                int count = 0;

                for (int i = 0; i < messageGroups.size(); i++)
                    for (int j = 0; j < messageGroups.get(i).getmList().size(); j++) {

                        if (messageGroups.get(i).getmList().get(j).getIs_group_module().equals("0")) {
                            if (messageGroups.get(i).getmList().get(j).getIsRead().equals("0")) {
                                count++;
                            }

                        } else {

                            for (int k = 0; k < messageGroups.get(i).getmList().get(j).getmMsgList().size(); k++)
                                if (messageGroups.get(i).getmList().get(j).getmMsgList().get(k).getIsRead().equals("0")) {
                                    count++;
                                }

                        }
                    }

                TextView groupName = (TextView) view.findViewById(R.id.group_name_tv);

                groupName.setText(groupNames[groupPosition] + "(" + count + "条未读)");
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group returns a whole list rather than one element, which matches the single child
        // each group reports.
        if (groupPosition == 0) {
            return modules;
        } else {
            return messageGroups;
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View child = null;

        if (groupPosition == 0) {
            // convertView is ignored and a new holder and view are made on every call, so no view
            // state carries between binds.
            ListHolder holder = new ListHolder();

            child = LayoutInflater.from(context).inflate(R.layout.recycler_multi_mouble, null);

            holder.listView = (HorizontalListView) child.findViewById(R.id.list_view);
            holder.container = (LinearLayout) child.findViewById(R.id.condition_layout);

            final FavouriteModuleAdapter adapter = new FavouriteModuleAdapter(context, modules);
            holder.listView.setAdapter(adapter);

            holder.container.setOnClickListener((view) -> showGroupPopup(view));

        } else {

            ExpandHolder holder = new ExpandHolder();

            child = LayoutInflater.from(context).inflate(R.layout.include_home_student_message, null);

            holder.emptyView = (LinearLayout) child.findViewById(R.id.empty_layout);
            holder.expandableView = (CustomExpandableListView) child.findViewById(R.id.expandable_view);

            // The first two binds of a message child only raise the counter and return the layout
            // with its default visibility. From the third bind on, the placeholder or the message
            // list is shown.
            if (childLoadCount >= 2) {

                // This reads indices 0 and 1, so messageGroups needs at least two entries here.
                // The placeholder shows only when both of those categories are empty.
                if (messageGroups.get(0).getmList().size() + messageGroups.get(1).getmList().size() == 0) {

                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.expandableView.setVisibility(View.GONE);

                } else {
                    holder.emptyView.setVisibility(View.GONE);
                    holder.expandableView.setVisibility(View.VISIBLE);

                    MessageCategoryAdapter adapter3 = new MessageCategoryAdapter(context, messageGroups);
                    holder.expandableView.setAdapter(adapter3);

                    // Expands every category so all messages are visible without tapping.
                    for (int i = 0; i < messageGroups.size(); i++) {
                        holder.expandableView.expandGroup(i);
                    }

                    // Consuming group clicks keeps the nested categories from collapsing.
                    holder.expandableView.setOnGroupClickListener((expandableListView, view, i, l) -> consumeGroupClick(expandableListView, view, i, l));

                }

            } else {
                childLoadCount++;
            }


        }

        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return 1;
        } else {
            // A message group has one child when any category exists and none when messageGroups
            // is empty, so in that case neither the placeholder nor the list is shown.
            if (messageGroups.size() > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // A null groupNames array yields an empty list instead of failing.
        return groupNames != null ? groupNames.length : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Group views are recycled, and only the title text is set again on each bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_expandable, null);
        }

        TextView groupName = (TextView) convertView.findViewById(R.id.group_name_tv);

        if (groupPosition == 0) {
            groupName.setText(groupNames[groupPosition]);
        } else {
            // This is the same unread total configureHeader computes, so the group row and its
            // header show the same number.
            int count = 0;

            for (int i = 0; i < messageGroups.size(); i++)
                for (int j = 0; j < messageGroups.get(i).getmList().size(); j++) {

                    if (messageGroups.get(i).getmList().get(j).getIs_group_module().equals("0")) {
                        if (messageGroups.get(i).getmList().get(j).getIsRead().equals("0")) {
                            count++;
                        }

                    } else {

                        for (int k = 0; k < messageGroups.get(i).getmList().get(j).getmMsgList().size(); k++)
                            if (messageGroups.get(i).getmList().get(j).getmMsgList().get(k).getIsRead().equals("0")) {
                                count++;
                            }

                    }
                }

            groupName.setText(groupNames[groupPosition] + "(" + count + "条未读)");
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returning true tells the ExpandableListView that the click was handled, so it does not
     * toggle the group.
     */
    private static boolean consumeGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return true;
    }

    private static class ListHolder {
        private HorizontalListView listView;
        private LinearLayout container;
    }

    private static class ExpandHolder {
        private LinearLayout emptyView;
        private CustomExpandableListView expandableView;
    }
}
