/*
 * Drives an expandable list of Grade groups, each with one child row holding a grid of that
 * grade's classes built by GradeClassNoAdapter. This adapter starts no screen itself. A tap on a
 * class cell posts the tapped class to the owning activity through the supplied Handler, as a
 * message with what = 3. Group headers reuse the home_header layout and fill only the grade name
 * and an expand or collapse arrow. The description, badge and status views are blanked or hidden.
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

public class GradeClassAdapter extends BaseExpandableListAdapter {
    Context context;
    List<Grade> grades;
    //activity数据交换
    Handler handler;

    /**
     * handler must be non-null, since every grid tap calls sendMessage on it.
     */
    public GradeClassAdapter(Context context, List<Grade> grades, Handler handler) {
        this.context = context;
        this.grades = grades;
        this.handler = handler;
    }

    static class GradeHolder {
        TextView nameText;
        TextView descText;
        TextView badgeText;
        TextView statusText;
        TextView iconView;
    }

    static class GridHolder {
        MyGridView gridView;
    }

    @Override
    public Object getChild(final int groupPosition, int childPosition) {
        return grades.get(groupPosition).getmTheClass().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child index; with one child per group the list only asks for index
        // 0.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridHolder holder;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid, null);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.grid_view_item);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // A fresh GradeClassNoAdapter and listener are attached on every bind, because a recycled
        // child view may have shown another grade's classes.
        GradeClassNoAdapter classAdapter5 = new GradeClassNoAdapter(context, grades.get(groupPosition).getmTheClass());
        holder.gridView.setAdapter(classAdapter5);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // what = 3 is the code the activity's Handler must match to receive a tapped class
                // in obj.
                Message msg = new Message();
                msg.what = 3;
                // position is the grid cell index, applied to the same class list that was given
                // to the grid adapter; groupPosition is captured from the enclosing bind.
                msg.obj = grades.get(groupPosition).getmTheClass().get(position);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the grid row holds every class of the grade.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GradeHolder holder;
        if (convertView == null) {
            holder = new GradeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_header, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_grade_name);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.badgeText = (TextView) convertView.findViewById(R.id.tv_alert_count);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            // iconView is a TextView; the arrow is shown as its background, not as text.
            holder.iconView = (TextView) convertView.findViewById(R.id.iv_up_down);
            convertView.setTag(holder);
        } else {
            holder = (GradeHolder) convertView.getTag();
        }
        holder.nameText.setText(grades.get(groupPosition).getGrade_name());
        // Every header gets an empty description and hidden badge and status views, so only the
        // name and the arrow carry data.
        holder.descText.setText("");
        // isExpanded picks iv_expand for open groups and iv_collect for closed ones.
        holder.iconView.setBackgroundResource(isExpanded ? R.drawable.iv_expand : R.drawable.iv_collect);
        holder.badgeText.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.GONE);
        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; clicks go to the inner grid's item listener.
        return false;
    }
}
