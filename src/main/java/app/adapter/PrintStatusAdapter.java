/*
 * Shows StatusLog entries as a vertical timeline, one row each with status, operator and time. The
 * first row is highlighted with a large icon, the waitBegin colour and a hidden line icon. Every
 * inflated row keeps the text colours its layout started with, so later rows can restore them
 * after a recycled highlighted row is reused.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.StatusLog;

public class PrintStatusAdapter extends BaseAdapter{
	Context context;
	List<StatusLog> items;
	
	public PrintStatusAdapter(Context context,List<StatusLog> items) {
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
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrintStatusViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PrintStatusViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.print_status_item, null);
			viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.img_bg_circle);
			viewHolder.lineIcon = (ImageView)convertView.findViewById(R.id.line_icon);
			viewHolder.statusText = (TextView)convertView.findViewById(R.id.status_text);
			viewHolder.operatorText = (TextView)convertView.findViewById(R.id.operator_text);
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.time_text);
			// The original colour lists are captured once, right after inflation and before any
			// bind changes them. Capturing them from a recycled row could record waitBegin
			// instead.
			viewHolder.statusColors = viewHolder.statusText.getTextColors();
			viewHolder.operatorColors = viewHolder.operatorText.getTextColors();
			viewHolder.timeColors = viewHolder.timeText.getTextColors();
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (PrintStatusViewHolder)convertView.getTag();
		}
		ImageView statusIcon = viewHolder.statusIcon;
		// Position 0 gets the big status icon, a hidden line icon and waitBegin colour on all
		// three texts. Other positions set the small icon, a visible line icon and the layout's
		// original text colours.
		if (position == 0) {
			statusIcon.setBackgroundResource(R.drawable.status_big);
			viewHolder.lineIcon.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.waitBegin));
			viewHolder.operatorText.setTextColor(context.getResources().getColor(R.color.waitBegin));
			viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.waitBegin));
		}else {
			statusIcon.setBackgroundResource(R.drawable.status_small);
			viewHolder.lineIcon.setVisibility(View.VISIBLE);
			viewHolder.statusText.setTextColor(viewHolder.statusColors);
			viewHolder.operatorText.setTextColor(viewHolder.operatorColors);
			viewHolder.timeText.setTextColor(viewHolder.timeColors);
		}
		// Status, time and operator are copied as they are from the entry.
		viewHolder.statusText.setText(items.get(position).getStatus());
		viewHolder.timeText.setText(items.get(position).getTime());
		viewHolder.operatorText.setText(items.get(position).getOperator());
		return convertView;
	}
	
	class PrintStatusViewHolder{
		ImageView statusIcon;
		ImageView lineIcon;
		TextView statusText;
		TextView operatorText;
		TextView timeText;
		/**
		 * Hold the layout's starting ColorStateLists, used to undo the first-row highlight on
		 * reuse.
		 */
		ColorStateList statusColors;
		ColorStateList operatorColors;
		ColorStateList timeColors;
	}
}
