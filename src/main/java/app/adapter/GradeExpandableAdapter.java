/*
 * Drives an expandable list of grades for a message receipt. Each group header shows the grade
 * name, read and unread totals summed over its classes, and an arrow that reflects expansion. Each
 * group has one child row, which hosts a nested list of the grade's classes through
 * ClassReadCountAdapter. Tapping a class there opens HuizhiDetailAct with the class id, the
 * message id given to the constructor and a fixed name extra of "2".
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

import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.HuizhiDetailAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;

/**  回执 年级 班级 adapter
 */
public class GradeExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Grade> grades;
    /**
     * Passed unchanged as the message_id extra of each detail screen opened from a class row.
     */
    private String messageId = "";
    /**
     * 构造函数
     */
    public GradeExpandableAdapter(String message_id,Context context, List<Grade> msgGrades) {
        this.context = context;
        grades = msgGrades;
        messageId = message_id;
    }
//---------------------------------child-----------------------------------

    /**
     * 取得某一个父项的子项
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Because each group reports one child, childPosition is 0 here, so this returns the
        // grade's first class rather than the whole class list that the child row displays.
        return grades.get(groupPosition).getmTheClass().get(childPosition);
    }

    /**
     * 取得当前子项的ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 获取显示指定组的子项的视图
     */
    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
       ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_list_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.listView = convertView.findViewById(R.id.item_class);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // A new nested adapter is built on every bind, including recycled rows, so the nested list
        // always shows this group's current class list.
        ClassReadCountAdapter classAdapter = new ClassReadCountAdapter(context,grades.get(groupPosition).getmTheClass());
        childViewHolder.listView.setAdapter(classAdapter);
        // The listener captures groupPosition and looks up the class at the tapped position only
        // when clicked, so it reads the grade's list as it is at tap time.
        childViewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, HuizhiDetailAct.class);
                intent.putExtra("class_id", grades.get(groupPosition).getmTheClass().get(position).getClass_id());
                intent.putExtra("message_id", messageId);
                intent.putExtra("name", "2");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ChildViewHolder {
        MyListView listView;
    }

    /**
     * 取得指定组中的子项的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
         // One child per group: that single row holds the whole class list as a nested MyListView
         // rather than one row per class.
         return 1;
    }

    //----------------------------------group--------------------

    /**
     * 取得与给定组关联的数据
     */
    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    /**
     * 取得组的数量
     */
    @Override
    public int getGroupCount() {
        // A null grade list gives zero groups, so the list view then asks for no group views.
        return null != grades ? grades.size() : 0;
    }

    /**
     * 取得给定组的ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取一个视图，它显示给定组的数据
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GradeViewHolder gradeViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade,null);
            gradeViewHolder = new GradeViewHolder();
            gradeViewHolder.title = (TextView) convertView.findViewById(R.id.grade);
            gradeViewHolder.totalView = (TextView) convertView.findViewById(R.id.total);
            gradeViewHolder.readView = (TextView) convertView.findViewById(R.id.read);
            gradeViewHolder.unreadView = (TextView) convertView.findViewById(R.id.unread);
            gradeViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow_up);
            convertView.setTag(gradeViewHolder);
        } else {
            gradeViewHolder = (GradeViewHolder) convertView.getTag();
        }
        gradeViewHolder.title.setText(grades.get(groupPosition).getGrade_name());
        // Totals are recomputed on each bind by parsing every class's read and unread strings; a
        // non-numeric string throws NumberFormatException. Example: classes with read/unread 3/2
        // and 5/0 give read 8, unread 2 and total 10.
        int unreadCount = 0;
        int readCount = 0;
        for (int j = 0; j < grades.get(groupPosition).getmTheClass().size(); j++){
            unreadCount += Integer.parseInt(grades.get(groupPosition).getmTheClass().get(j).getUnread());
            readCount += Integer.parseInt(grades.get(groupPosition).getmTheClass().get(j).getRead());
        }
        gradeViewHolder.unreadView.setText("未读"+unreadCount);
        gradeViewHolder.readView.setText(" 已读"+readCount);
        // The total is derived as unread plus read rather than taken from a separate field.
        gradeViewHolder.totalView.setText("总人数" + String.valueOf(unreadCount + readCount) + " (");
        // The arrow is set on every bind, because a recycled header may come from a group in the
        // other expansion state.
        gradeViewHolder.arrowView.setBackgroundResource(isExpanded ? R.drawable.arrow_up: R.drawable.arrow_down);
        return convertView;
    }

    class GradeViewHolder {
        TextView title, totalView, readView, unreadView;
        ImageView arrowView;
    }


    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
