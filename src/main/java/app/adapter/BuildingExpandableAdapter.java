/*
 * Shows buildings as an expandable list where each group row is a building name with an arrow, and
 * its single child row is a grid of floors plus a wrapping container of place labels for the
 * selected floor. Selection lives in the shared model as "1"/"0" isSelect strings on buildings,
 * floors and places. getChildView reads these flags to rebuild the place labels, and
 * onBuildingItemClick writes them so at most one floor per building stays selected. Clicks are
 * reported to the Handler given to the constructor: what 1 for a floor choice and what 0 for a
 * place choice.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.WarpLinearLayout;
import xzd.xiaozhida.com.bean.Building;
import xzd.xiaozhida.com.bean.BuildingInfo;
import xzd.xiaozhida.com.bean.FloorInfo;

public class BuildingExpandableAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * The list is changed in place by onBuildingItemClick, so the caller's model and these rows
     * stay in step.
     */
    List<Building> buildings;
    /**
     * Receives what 1 messages whose obj is "groupPosition&&floorPosition" (for example "2&&3")
     * and what 0 messages whose obj is the clicked place object.
     */
    Handler handler;

    public BuildingExpandableAdapter(Context context, List<Building> buildings, Handler handler) {
        this.context = context;
        this.buildings = buildings;
        this.handler = handler;
    }


    @Override
    public int getGroupCount() {
        return buildings.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each building has exactly one child row, which holds the whole floor grid rather than
        // one row per floor.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return buildings.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0 here, so this returns the building's first
        // floor entry.
        return buildings.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are plain positions, so they shift whenever the list order changes.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // New rows inflate the header layout and cache their views in a GroupHolder tag; recycled
        // rows reuse the tag, so findViewById runs once per row view.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_grade_title, null);
            holder.title = convertView.findViewById(R.id.title_item_tv);
            holder.arrow = convertView.findViewById(R.id.sub_grade_yuan_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The arrow must be set on every bind because a recycled row keeps the previous row's
        // drawable.
        if (isExpanded) {
            holder.arrow.setBackgroundResource(R.drawable.arrow_yellow);
        } else {
            holder.arrow.setBackgroundResource(R.drawable.arrow_right);
        }
        holder.title.setText(buildings.get(groupPosition).getBuilding());
        return convertView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_grade_girdview_item, null);
            holder.gridView = convertView.findViewById(R.id.sub_grade_girdview_item_girdview);
            holder.container = convertView.findViewById(R.id.sub_grade_girdview_item_container);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // A fresh FloorAdapter is built on each bind over the same floor list that
        // onBuildingItemClick changes.
        FloorAdapter floorAdapter = new FloorAdapter(context, buildings.get(groupPosition).getmList());
        holder.gridView.setAdapter(floorAdapter);
        // The container is cleared and hidden first so a recycled row never shows another
        // building's places; it is shown again below only if a selected floor is found.
        holder.container.removeAllViews();
        holder.container.setVisibility(View.GONE);
        // If the building has no floors, or its own isSelect is not "1", the container stays
        // hidden. When several floors are marked "1", each match clears and refills the container,
        // so only the last selected floor's places remain.
        for (int i = 0; i < buildings.get(groupPosition).getmList().size(); i++) {
            if (buildings.get(groupPosition).getIsSelect().equals("1")) {
                if (buildings.get(groupPosition).getmList().get(i).getIsSelect().equals("1")) {
                    holder.container.setVisibility(View.VISIBLE);
                    holder.container.removeAllViews();
                    for (int j = 0; j < buildings.get(groupPosition).getmList().get(i).getmList().size(); j++) {
                        TextView textView = new TextView(context);
                        // The label is the place name alone when the code is empty, otherwise the
                        // code followed by the name in brackets, with newlines stripped; code
                        // "A101" and name "Lab" give "A101(Lab)".
                        textView.setText((TextUtils.isEmpty(buildings.get(groupPosition).getmList().get(i).getmList().get(j).getCode()) ?
                                buildings.get(groupPosition).getmList().get(i).getmList().get(j).getPlace_name()
                                : buildings.get(groupPosition).getmList().get(i).getmList().get(j).getCode()
                                + "(" + buildings.get(groupPosition).getmList().get(i).getmList().get(j).getPlace_name() + ")"
                        ).replace("\n", ""));
                        // Only "0" counts as unselected (cream background, blue text); any other
                        // value gets the blue background with white text.
                        if (buildings.get(groupPosition).getmList().get(i).getmList().get(j).getIsSelect().equals("0")) {
                            textView.setBackground(context.getResources().getDrawable(R.drawable.creams_bg));
                            textView.setTextColor(context.getResources().getColor(R.color.btn_blue));
                        } else {
                            textView.setBackground(context.getResources().getDrawable(R.drawable.blue_bg));
                            textView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        textView.setPadding(10, 10, 10, 10);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);
                        textView.setLayoutParams(params);
                        // Effectively final copies of the loop indices are needed for the lambda
                        // to capture them.
                        int finalI = i;
                        int finalJ = j;
                        textView.setOnClickListener((view) -> notifyFloorSelected(groupPosition, finalI, finalJ, view));
                        holder.container.addView(textView);
                    }
                }
            } else {
                holder.container.setVisibility(View.GONE);
            }
        }

        // The holder and adapter are captured so the click handler can rebuild this row's
        // container and refresh this grid without rebinding the whole list.
        ChildHolder finalHolder = holder;
        holder.gridView.setOnItemClickListener((parent1, view, position, id) -> onBuildingItemClick(groupPosition, finalHolder,
                floorAdapter, parent1, view, position, id));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row itself is not selectable; taps are handled by the grid items and the place
        // labels.
        return false;
    }

    /**
     * Toggles the tapped floor and clears every other floor of the building in one pass. Tapping a
     * floor marked "0" sets it to "1", rebuilds the container with its places and sends a what 1
     * message; tapping any other floor sets it to "0" and hides the container. With floors 0 to 2
     * and floor 1 selected, tapping floor 2 sets floors 0 and 1 to "0" and floor 2 to "1".
     */
    private void onBuildingItemClick(int groupPosition, ChildHolder finalHolder, FloorAdapter floorAdapter, AdapterView<?> parent1, View view, int position, long id) {
        //保证只有一个选中的Item
        for (int i = 0; i < buildings.get(groupPosition).getmList().size(); i++) {
            List<BuildingInfo> lists = buildings.get(groupPosition).getmList();
            if (i == position) {
                if (lists.get(position).getIsSelect().equals("0")) {
                    buildings.get(groupPosition).getmList().get(position).setIsSelect("1");

                    finalHolder.container.setVisibility(View.VISIBLE);
                    finalHolder.container.removeAllViews();
                    for (int j = 0; j < buildings.get(groupPosition).getmList().get(position).getmList().size(); j++) {
                        TextView textView = new TextView(context);
                        textView.setText((TextUtils.isEmpty(buildings.get(groupPosition).getmList().get(position).getmList().get(j).getCode()) ?
                                buildings.get(groupPosition).getmList().get(position).getmList().get(j).getPlace_name()
                                : buildings.get(groupPosition).getmList().get(position).getmList().get(j).getCode()
                                + "(" + buildings.get(groupPosition).getmList().get(position).getmList().get(j).getPlace_name() + ")"
                        ).replace("\n", ""));
                        if (buildings.get(groupPosition).getmList().get(position).getmList().get(j).getIsSelect().equals("0")) {
                            textView.setBackgroundResource(R.drawable.creams_bg);
                            textView.setTextColor(context.getResources().getColor(R.color.btn_blue));
                        } else {
                            textView.setBackgroundResource(R.drawable.blue_bg);
                            textView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        textView.setPadding(10, 10, 10, 10);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 10, 10, 10);
                        textView.setLayoutParams(params);
                        int finalJ = j;
                        int finalI1 = position;
                        // Labels built here report through notifyFloorClicked, which sends the
                        // same what 0 message as notifyFloorSelected.
                        textView.setOnClickListener((view1) -> notifyFloorClicked(groupPosition, finalI1, finalJ, view1));
                        finalHolder.container.addView(textView);
                    }
                    // Sent only when a floor becomes selected, so the Handler is not told when a
                    // floor is cleared.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = groupPosition + "&&" + position;
                    handler.sendMessage(msg);
                } else {
                    buildings.get(groupPosition).getmList().get(position).setIsSelect("0");
                    finalHolder.container.setVisibility(View.GONE);
                }
            } else {
                lists.get(i).setIsSelect("0");
            }
        }
        // Redraws the grid so the floor items show the new selection flags.
        floorAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the place at floorIndex/placeIndex of this building as a what 0 message; the view
     * argument is not used.
     */
    private void notifyFloorSelected(int groupPosition, int floorIndex, int placeIndex, View view) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = buildings.get(groupPosition).getmList().get(floorIndex).getmList().get(placeIndex);
        handler.sendMessage(msg);
    }

    /**
     * Sends the same what 0 message as notifyFloorSelected, for labels created in
     * onBuildingItemClick.
     */
    private void notifyFloorClicked(int groupPosition, int floorIndex, int placeIndex, View view) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = buildings.get(groupPosition).getmList().get(floorIndex).getmList().get(placeIndex);
        handler.sendMessage(msg);
    }

    /**
     * Views of a group row, cached in that row's tag.
     */
    class GroupHolder {
        TextView title;
        ImageView arrow;
    }

    /**
     * Views of the child row: the floor grid and the wrapping container of place labels.
     */
    class ChildHolder {
        MyGridView gridView;
        WarpLinearLayout container;
    }
}
