/*
 * Drives an expandable filter list where each Screening is a group. Its header shows the type name
 * and its single child is a grid of all its options. The child grid is filled by a
 * ConditionAdapter over the group's mList. Tapping an option posts what = 4 with that option
 * object to the Handler, leaving the owner to apply the filter.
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
import xzd.xiaozhida.com.bean.Screening;

/**
 * 自定义筛选适配器
 */
public class ScreeningExpandableAdapter extends BaseExpandableListAdapter {
	Context context;
	List<Screening> screenings;
	Handler handler;

	public ScreeningExpandableAdapter(Context context, List<Screening> screenings, Handler handler) {
		super();
		this.context = context;
		this.screenings = screenings;
		this.handler = handler;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Since each group has one child, childPosition is 0 here, and this returns the group's
		// first option rather than the whole list.
		return screenings.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder ;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.screening_child, null);
			childHolder.gridView = (MyGridView) convertView.findViewById(R.id.screening_child_gridview);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		// A fresh ConditionAdapter is set on each bind because a recycled child view may have
		// shown another group.
		ConditionAdapter screeningAdapter = new ConditionAdapter(context, screenings.get(groupPosition).getmList());
		childHolder.gridView.setAdapter(screeningAdapter);
		childHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 发送消息
				Message message = new Message();
				message.what = 4;
				// obj carries the option itself, read from the same list the grid adapter shows,
				// so the tapped grid position maps directly to it.
				message.obj = screenings.get(groupPosition).getmList().get(position);
				handler.sendMessage(message);
			}
			
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group, holding the whole options grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return screenings.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return screenings.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.screening_group, null);
			groupHolder.titleText = (TextView) convertView.findViewById(R.id.screening_group_name);
			groupHolder.badge1 = (TextView) convertView.findViewById(R.id.item1_badge);
			groupHolder.badge2 = (TextView) convertView.findViewById(R.id.item2_badge);
			groupHolder.badge3 = (TextView) convertView.findViewById(R.id.item3_badge);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		groupHolder.titleText.setText(screenings.get(groupPosition).getType_name());
		// All three badges are hidden on every bind, and nothing here makes them visible.
		groupHolder.badge1.setVisibility(View.INVISIBLE);
		groupHolder.badge2.setVisibility(View.INVISIBLE);
		groupHolder.badge3.setVisibility(View.INVISIBLE);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable as list items; option clicks come only through the inner
		// grid's listener.
		return false;
	}

	class GroupHolder {
		TextView titleText;
		TextView badge1;
		TextView badge2;
		TextView badge3;
	}

	class ChildHolder {
		MyGridView gridView;
	}
}
