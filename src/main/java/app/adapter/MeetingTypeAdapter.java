/*
 * Lists MeetingType entries as labels, drawing a selected one with the ssq_cg background and white
 * text and any other with ssq_csq and black text. Selection lives in each item's isSelect() flag,
 * so the caller updates those flags and then notifies the adapter to redraw.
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
import xzd.xiaozhida.com.bean.MeetingType;

/**会议类型选择
 */
public class MeetingTypeAdapter extends BaseAdapter {
	Context context;
	List<MeetingType> types;
	
	public MeetingTypeAdapter(Context c,List<MeetingType> ts){
		this.context = c;
		this.types = ts;
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeetingTypeHolder holder;
		// Rows are recycled through the holder stored as the row's tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new MeetingTypeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_meeting_type, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.type_name_textview);
			
			convertView.setTag(holder);
		}else{
			holder = (MeetingTypeHolder) convertView.getTag();
		}
		
		holder.nameView.setText(types.get(position).getName());
		
		// Both branches set the background and the text colour, so a reused row never keeps a
		// previous item's state.
		if (types.get(position).isSelect()){
			holder.nameView.setBackgroundResource(R.drawable.ssq_cg);
			holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			holder.nameView.setBackgroundResource(R.drawable.ssq_csq);
			holder.nameView.setTextColor(Color.parseColor("#000000"));
		}
		
		return convertView;
	}
	
	class MeetingTypeHolder{
		TextView nameView;
	}

}
