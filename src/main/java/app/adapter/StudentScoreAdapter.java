/*
 * Shows a list of ClassDetails score records, one row each with student name, xnxq term, class
 * name, jiajianfen value and dsp name. The dsp name text is coloured by the sign of the jiajianfen
 * value. Rows reuse views through a static holder stored in the tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ClassDetails;

public class StudentScoreAdapter extends BaseAdapter {
	Context context;
	List<ClassDetails> items;
	
	public StudentScoreAdapter(Context context,List<ClassDetails> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint({"InflateParams", "SetTextI18n"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudentScoreViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new StudentScoreViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.student_score_item, null);
			viewHolder.studentNameText = (TextView)convertView.findViewById(R.id.dst_name);
			viewHolder.xnxqText = (TextView)convertView.findViewById(R.id.score_time);
			viewHolder.classNameText = (TextView)convertView.findViewById(R.id.class_name);
			// The holder field names and the view ids cross over here. jiajianText is bound to the
			// score view and dspNameText to the jiajian view.
			viewHolder.jiajianText = (TextView)convertView.findViewById(R.id.score);
			viewHolder.dspNameText = (TextView)convertView.findViewById(R.id.jiajian);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (StudentScoreViewHolder)convertView.getTag();
		}
		viewHolder.studentNameText.setText(items.get(position).getStudent_name());
		viewHolder.xnxqText.setText(items.get(position).getXnxq());
		viewHolder.classNameText.setText(items.get(position).getClass_name());
		viewHolder.jiajianText.setText(items.get(position).getJiajianfen());
		viewHolder.dspNameText.setText(items.get(position).getDspName());

		// A value above zero takes the first colour, while zero or a negative value takes the
		// second. For example, "2" gets the first colour and "0" or "-3" the second. A non-integer
		// such as "1.5", an empty string or null throws NumberFormatException.
		if (Integer.parseInt(items.get(position).getJiajianfen()) >0){
			viewHolder.dspNameText.setTextColor(Color.parseColor("#8DC540"));
		}else {
			viewHolder.dspNameText.setTextColor(Color.parseColor("#FE2A2A"));
		}
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter. It caches the row's five TextViews for
	 * reuse.
	 */
	static class StudentScoreViewHolder{
		TextView studentNameText;
		TextView xnxqText;
		TextView classNameText;
		TextView jiajianText;
		TextView dspNameText;
	}
}
