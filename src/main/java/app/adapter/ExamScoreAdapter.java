/*
 * Shows each ExamScore as a row with its exam name, begin date and end date, reusing rows through
 * an ExamHolder kept in the view tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ExamScore;

public class ExamScoreAdapter extends BaseListAdapter {
	Context context;
	List<ExamScore> examList;
 
	
	public ExamScoreAdapter(Context context, List<ExamScore> examList) {
		// The context and list go to BaseListAdapter, and both references are also kept here
		// because getView reads them directly.
		super(context, examList);
		this.context = context;
		this.examList = examList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamHolder holder;
		if (convertView == null) {
			holder = new ExamHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.self_select_ele, null);
			holder.examNameText = (TextView) convertView.findViewById(R.id.student_name);
			holder.beginDateText = (TextView) convertView.findViewById(R.id.begin_date);
			holder.endDateText = (TextView) convertView.findViewById(R.id.end_date);
			convertView.setTag(holder);
		} else {
			holder = (ExamHolder) convertView.getTag();
		}
		holder.examNameText.setText(examList.get(position).getStu_exam_name());
		// Dates are shown exactly as the strings stored on the record, with no formatting.
		holder.beginDateText.setText(examList.get(position).getBegin_date());
		holder.endDateText.setText(examList.get(position).getEnd_date());
		
		return convertView;
	}
	


	/**
	 * A non-static inner holder, so each instance keeps a reference to this adapter.
	 */
	class ExamHolder {
		TextView examNameText;
		TextView beginDateText;
		TextView endDateText;
	}
}
