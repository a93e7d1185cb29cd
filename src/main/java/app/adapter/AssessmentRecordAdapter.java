/*
 * Shows a list of ClassDetails records in an Android list view, one row for each record, with
 * class name, dst name, seat number, dsp name and score. getCount, getItem and getItemId all read
 * straight from the list given to the constructor. That list is kept by reference, not copied.
 * Each inflated row stores a holder in its tag, so its five TextViews are looked up only once.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ClassDetails;

public class AssessmentRecordAdapter extends BaseAdapter {
	Context context;
	List<ClassDetails> items;
	
	public AssessmentRecordAdapter(Context context,List<ClassDetails> items) {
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
	
	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are cached in a new holder. Otherwise the holder stored in the recycled row's tag
		// is reused.
		ClassDetailsViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ClassDetailsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.class_details_item2, null);
			viewHolder.className = (TextView)convertView.findViewById(R.id.class_name);
			viewHolder.dstName = (TextView)convertView.findViewById(R.id.dst_name);
			viewHolder.seatNoText = (TextView)convertView.findViewById(R.id.seat_no);
			viewHolder.dspNameText = (TextView)convertView.findViewById(R.id.dsp_name);
			viewHolder.scoreText = (TextView)convertView.findViewById(R.id.score);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ClassDetailsViewHolder)convertView.getTag();
		}
		viewHolder.className.setText(items.get(position).getClass_name());
		viewHolder.dstName.setText(items.get(position).getDst_name());
		// An empty seat number is shown as 0 before the fixed suffix. For example, "" becomes 0
		// plus the suffix and "12" becomes 12 plus the suffix. A null seat number throws
		// NullPointerException.
		viewHolder.seatNoText.setText((items.get(position).getSeat_no().isEmpty() ? "0" : items.get(position).getSeat_no())+"号");
		viewHolder.dspNameText.setText(items.get(position).getDspName());
		viewHolder.scoreText.setText(items.get(position).getScore());
		return convertView;
	}
	
	/**
	 * Holds the row's five TextViews so getView can rebind a recycled row without calling
	 * findViewById again.
	 */
	class ClassDetailsViewHolder{
		TextView className;
		TextView dstName;
		TextView seatNoText;
		TextView dspNameText;
		TextView scoreText;
	}
}
