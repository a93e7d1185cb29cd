/*
 * Shows the class number of each Classes item as a chip that can be selected. The highlight comes
 * only from each item's isSelect flag, so moving it means changing the flags and refreshing the
 * adapter. The constructor has no access modifier, so only code in app.adapter can create one.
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
import xzd.xiaozhida.com.bean.Classes;

public class ClassNoAdapter extends BaseAdapter{
	Context context;
	List<Classes> items;
	
	ClassNoAdapter(Context context,List<Classes> items) {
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
		ClassNoViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ClassNoViewHolder();
			// Inflates with a null parent, so layout params on the item's root are not applied
			// from a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.classno_item, null);
			viewHolder.classNoText = (TextView)convertView.findViewById(R.id.class_no_text);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ClassNoViewHolder) convertView.getTag();
		}
		viewHolder.classNoText.setText(items.get(position).getClass_no());
		// Both branches set the background and the text colour. A recycled chip that was selected
		// is fully reset when it shows an unselected item, and the reverse also holds.
		if (items.get(position).isSelect()) {
			viewHolder.classNoText.setBackgroundResource(R.drawable.class_no_bg2);
			viewHolder.classNoText.setTextColor(context.getResources().getColor(R.color.selected));
		}else {
			viewHolder.classNoText.setBackgroundResource(R.drawable.class_no_bg);
			viewHolder.classNoText.setTextColor(context.getResources().getColor(R.color.unselected));
		}
		return convertView;
	}
	
	class ClassNoViewHolder{
		TextView classNoText;
	}
}
