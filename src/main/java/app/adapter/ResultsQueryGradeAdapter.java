/*
 * Presents grades as an expandable list in which each grade header shows its name and an expand
 * arrow, and its single child row is a grid of the grade's classes. Tapping a class opens
 * ResultsQuerySelectTestAct and passes two intent extras: the chosen class, and the semester set
 * through setSchoolSemester. Every grade shares that one semester, and it is read only when a
 * class is tapped. It should therefore be set before the user can tap a class.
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
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Activity.EducationManage.ResultsQuery.ResultsQuerySelectTestAct;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Grade;
import xzd.xiaozhida.com.bean.SchoolSemester;

/**
 * 查询成绩年级列表
 *
 */
public class ResultsQueryGradeAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Grade> grades;
	/**
	 * Stays null until setSchoolSemester is called, and is put into the intent as it stands.
	 */
	private SchoolSemester semester;

	public ResultsQueryGradeAdapter(Context c, List<Grade> grades){
		this.context = c;
		this.grades = grades;
	}

	/**
	 * i is the tapped cell's index in a grid built over the same getmTheClass() list, so it
	 * selects the class shown in that cell; the activity is started from the adapter's context.
	 */
	private void onChildItemClick(final int groupPosition, AdapterView<?> adapterView, View view, int i, long l){
		Intent intent = new Intent();
		intent.setClass(context,ResultsQuerySelectTestAct.class);
		intent.putExtra("classModel",grades.get(groupPosition).getmTheClass().get(i));
		intent.putExtra("schoolSemester",semester);
		context.startActivity(intent);
	}

	public void setSchoolSemester(SchoolSemester semester){
		this.semester = semester;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return grades.get(groupPosition).getmTheClass().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
		GradeChildHolder holder;
		if (convertView == null) {
			holder = new GradeChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.expandlistview_grade_child, null);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.classgrid);
			convertView.setTag(holder);
		}else{
			holder = (GradeChildHolder) convertView.getTag();
		}

		// The adapter and the listener are rebuilt on each bind so a recycled child row serves the
		// current grade, and the lambda captures groupPosition for this.
		CompactClassNameAdapter adapter = new CompactClassNameAdapter(context,grades.get(groupPosition).getmTheClass());
		holder.gridView.setAdapter(adapter);
		holder.gridView.setOnItemClickListener((adapterView, view, i, l) -> onChildItemClick(groupPosition,adapterView,view,i,l));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every grade has exactly one child, the grid, even when it has no classes.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
		GradeGroupHolder holder;
		if (convertView == null) {
			holder = new GradeGroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.expandlistview_grade_group, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.tv_classnum);
			holder.leftTagView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.rightTagView = (TextView) convertView.findViewById(R.id.tv_bk);
			holder.indicatorView = (TextView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(holder);
		}else{
			holder = (GradeGroupHolder) convertView.getTag();
		}

		holder.titleView.setText(grades.get(groupPosition).getGrade_name());
		// The subtitle is cleared and both tag views are hidden on every bind, so a header shows
		// only the grade name and the arrow.
		holder.subtitleView.setText("");

		holder.indicatorView.setBackgroundResource(isExpanded?R.drawable.group_arrow_expanded:R.drawable.group_arrow_collapsed);

		holder.leftTagView.setVisibility(View.GONE);
		holder.rightTagView.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// A child row cannot be selected as a whole; clicks are handled by the grid cells inside
		// it.
		return false;
	}

	static class GradeChildHolder{
		MyGridView gridView;
	}

	static class GradeGroupHolder{
		TextView leftTagView;
		TextView rightTagView;
		TextView indicatorView;
		TextView titleView;
		TextView subtitleView;
	}
}
