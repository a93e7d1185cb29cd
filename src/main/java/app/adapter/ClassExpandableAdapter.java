/*
 * Feeds an expandable list with one group row per grade and, under each, a grid with one cell for
 * every class of that grade. getGroupView draws the grade title and an arrow that tracks
 * expansion. getChildView binds a ClassCellAdapter over the grade's class list, plus a click
 * listener that hands the tapped class to openClass. openClass combines that class's id and name
 * with the three strings fixed at construction into Intent extras. The adapter writes no state
 * after construction, so what it shows depends on the grades list and each class's status at bind
 * time.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Activity.StudentManage.ClassPoint.ClassToDetailsAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.Grade;

/**
 * Class-mode twin of RollCallTeacherGradeAdapter: grades are groups, each with a single child row
 * holding a grid of that grade's classes. A class whose roll call is done (a status other than
 * empty or "0") is highlighted. Tapping a class opens ClassToDetailsAct with the date, period
 * name and period code given at construction.
 */
public class ClassExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Grade> grades;
    /**
     * Passed through unchanged as the extras select_date, jieci and class_section of every Intent
     * this adapter starts.
     */
    private final String selectDate, jieci, classSection;

    public ClassExpandableAdapter(Context context, List<Grade> grades, String selectDate, String jieci, String classSection) {
        this.context = context;
        this.grades = grades;
        this.selectDate = selectDate;
        this.jieci = jieci;
        this.classSection = classSection;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the grade's whole class list, matching the single child row that displays it.
        return grades.get(groupPosition).getmTheClass();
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
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.student_active_grade_item, null);
        }
        ((TextView) convertView.findViewById(R.id.grade_item_title)).setText(grades.get(groupPosition).getGrade_name());
        // INVISIBLE rather than GONE keeps the count's space in the row.
        convertView.findViewById(R.id.grade_item_count).setVisibility(View.INVISIBLE);
        ImageView icon = convertView.findViewById(R.id.grade_item_icon);
        icon.setBackgroundResource(isExpanded ? R.drawable.arrow_yellow_down : R.drawable.arrow_blue);
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.attendance_class_grid, null);
        }
        // There is no view holder here, so the grid is looked up on every bind.
        GridView gridView = convertView.findViewById(R.id.attendance_class_gridview);
        List<Classes> classes = grades.get(groupPosition).getmTheClass();
        // A new adapter and listener per bind, so a recycled row acts on this grade's classes.
        gridView.setAdapter(new ClassCellAdapter(classes));
        // The lambda captures this bind's classes list, so position indexes the same list the grid
        // adapter shows.
        gridView.setOnItemClickListener((parent1, view, position, id) -> openClass(classes.get(position)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private void openClass(Classes classes) {
        Intent intent = new Intent(context, ClassToDetailsAct.class);
        intent.putExtra("select_date", selectDate);
        intent.putExtra("jieci", jieci);
        intent.putExtra("class_section", classSection);
        intent.putExtra("classid", classes.getClass_id());
        intent.putExtra("class_name", classes.getClass_name());
        context.startActivity(intent);
    }

    private class ClassCellAdapter extends BaseAdapter {
        private final List<Classes> classes;

        ClassCellAdapter(List<Classes> classes) {
            this.classes = classes;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only when it is a TextView; all styling is reapplied
            // below, so a cell last drawn as done does not keep its blue background.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            // Converts 8dp to pixels and truncates, e.g. density 2.0 gives 16 and density 1.5
            // gives 12.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.setGravity(Gravity.CENTER);
            // The float overload takes sp, so the text scales with the user's font setting.
            cell.setTextSize(14);
            String status = classes.get(position).getStatus();
            // e.g. status "1" gives a blue cell with white text, while null, "" and "0" give a
            // grey cell with dark text.
            boolean done = !TextUtils.isEmpty(status) && !status.equals("0");
            cell.setBackgroundColor(Color.parseColor(done ? "#3E8EF7" : "#F2F2F2"));
            cell.setTextColor(done ? Color.WHITE : Color.parseColor("#333333"));
            cell.setText(classes.get(position).getClass_name());
            return cell;
        }
    }
}
