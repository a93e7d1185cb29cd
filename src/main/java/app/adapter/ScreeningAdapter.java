/*
 * Drives an expandable list of screening groups. Each group header shows the type name, the names
 * of its selected options joined by "、", and an arrow for the expanded state. Each group has a
 * single child: a grid of all its options, backed by a new TeacherConditionAdapter on every bind.
 * Tapping an option changes nothing here; it sends the handler passed at construction a message
 * with what 1 and obj "group&&child".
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
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Screening;

public class ScreeningAdapter extends BaseExpandableListAdapter {

    Context context;
    List<Screening> screenings;
    Handler handler;

    public ScreeningAdapter(Context context,
                            List<Screening> screenings, Handler handler) {
        this.context = context;
        this.screenings = screenings;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return screenings.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // One child per group, whatever the number of options, because the grid in that child
        // holds all of them.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return screenings.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // The list only asks for child 0, so this returns the group's first option and throws when
        // the option list is empty.
        return screenings.get(i).getmList().get(i1);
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
        // The ids are positions, so they are not stable when the screening list changes.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        if (view == null) {
            groupHolder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.group_item_screening, null);
            groupHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            groupHolder.titleView = (TextView) view.findViewById(R.id.name_text);
            groupHolder.selectedView = (TextView) view.findViewById(R.id.selected_text);
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }
        groupHolder.titleView.setText(screenings.get(i).getType_name());
        StringBuilder content = new StringBuilder();
        // Example: options A with isSelect "1", B with "0" and C with "1" build "A、C、". A null
        // isSelect throws NullPointerException.
        for (int index = 0; index < screenings.get(i).getmList().size(); index++) {
            if (screenings.get(i).getmList().get(index).getIsSelect().equals("1")) {
                content.append(screenings.get(i).getmList().get(index).getName()).append("、");
            }
        }

        // Trimming the last character removes the trailing separator, so "A、C、" becomes "A、C". An
        // empty builder is shown as it is, giving an empty label.
        groupHolder.selectedView.setText(content.length() > 1 ? content.toString().substring(0,
                content.length() - 1) : content.toString());

        // b is the expanded flag: down2 when expanded, right when collapsed.
        groupHolder.iconView.setBackgroundResource(b ? R.drawable.down2 : R.drawable.right);
        return view;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        GridHolder gridHolder;
        if (view == null) {
            gridHolder = new GridHolder();
            view = LayoutInflater.from(context).inflate(R.layout.grid_item_screening, null);
            gridHolder.gridView = (MyGridView) view.findViewById(R.id.gridview);
            view.setTag(gridHolder);
        } else {
            gridHolder = (GridHolder) view.getTag();
        }

        // The grid adapter gets the group's option list by reference, so it shows the same option
        // objects this adapter reads for the header.
        TeacherConditionAdapter adapter2 = new TeacherConditionAdapter(context, screenings.get(i).getmList());
        gridHolder.gridView.setAdapter(adapter2);
        // The listener is replaced on every bind, so a recycled child view reports its current
        // group position and not the one it was inflated for.
        gridHolder.gridView.setOnItemClickListener((adapterView, view1, i2, l) -> onChildItemClick(i, adapterView,
                view1, i2, l));
        return view;
    }

    private void onChildItemClick(final int groupPosition,
                                  AdapterView<?> adapterView, View view, final int childPosition, long l) {

        Message msg = new Message();
        msg.what = 1;
        // Group 2 and option 5 give the string "2&&5", so the receiver must split on "&&" to
        // recover both positions.
        msg.obj = groupPosition + "&&" + childPosition;
        handler.sendMessage(msg);
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are not selectable, so option taps reach this class only through the grid's own
        // item listener.
        return false;
    }

    class GridHolder {
        MyGridView gridView;
    }

    class GroupHolder {
        TextView titleView;
        ImageView iconView;
        TextView selectedView;
    }
}
