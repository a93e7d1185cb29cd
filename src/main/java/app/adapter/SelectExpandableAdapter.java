/*
 * Shows selectable items grouped under headers. Each header shows the group name, an arrow that
 * follows the expansion state, and two action texts. All selection handling belongs to whoever
 * owns the Handler: this adapter only reports taps as messages and changes no data itself.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.SelectObject;

/**
 * Each group has exactly one child row: a three-column grid of that group's mList. Taps are posted
 * to handler. A grid item sends what 3 with the item. The select-all and invert views send 4 and 5 with the
 * group position.
 */
public class SelectExpandableAdapter extends BaseExpandableListAdapter {
	Context context;
	List<SelectObject> groups;
	Handler handler;
	/**
	 * The group list is kept by reference, so after the Handler's owner changes it,
	 * notifyDataSetChanged redraws the headers and grids.
	 */
	public SelectExpandableAdapter(Context c,List<SelectObject> g,Handler h){
		handler = h;
		context = c;
		groups=g;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition indexes mList, but getChildrenCount reports one child per group, so the
		// list asks only for position 0 and gets the group's first entry.
		return groups.get(groupPosition).getmList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v1 = null;
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			v1 = LayoutInflater.from(context).inflate(R.layout.selectclassitem, null);
			childHolder.gridView = (MyGridView) v1.findViewById(R.id.gv_select);
			v1.setTag(childHolder);
		} else {
			v1 = convertView;
			childHolder = (ChildHolder) convertView.getTag();
		}
		// A fresh SelectClassChipAdapter and click listener are set on every bind, so a recycled
		// row always shows and reports the current group's list.
		childHolder.gridView.setNumColumns(3);
		SelectClassChipAdapter sc = new SelectClassChipAdapter(context, groups.get(groupPosition).getmList());
		childHolder.gridView.setAdapter(sc);
		childHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View v, int position,
									long id) {
				Message msg = new Message();
				msg.what = 3;
				// The grid position indexes the same list given to SelectClassChipAdapter, so obj is
				// the tapped entry.
				msg.obj = groups.get(groupPosition).getmList().get(position);
				handler.sendMessage(msg);
			}
		});
		return v1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one, because a group's whole list is shown inside a single grid row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v2 = null;
		GroupHolder gh;
		if (convertView == null) {
			gh = new GroupHolder();
			v2 = LayoutInflater.from(context).inflate(R.layout.seletclassgroup,
					null);
			TextView t3 = (TextView) v2.findViewById(R.id.tv_group);

			gh.nameText = (TextView) v2.findViewById(R.id.tv_class);
			gh.selectAllText = (TextView) v2.findViewById(R.id.bj);
			gh.invertText = (TextView) v2.findViewById(R.id.jz);
			gh.arrowView = (ImageView) v2.findViewById(R.id.iv_arror);
			v2.setTag(gh);
		} else {
			v2 = convertView;
			gh = (GroupHolder) convertView.getTag();
		}
		gh.nameText.setText(groups.get(groupPosition).getName());
		// Both states set the arrow because a recycled header may still carry the other drawable.
		if (isExpanded) {
			gh.arrowView.setBackgroundResource(R.drawable.icon_triangle_2);
		} else {
			gh.arrowView.setBackgroundResource(R.drawable.icon_triangle_1);

		}
		
		// Listeners are replaced on each bind so a recycled header reports its current group
		// position, not the one it was created for.
		gh.selectAllText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = groupPosition;
				handler.sendMessage(msg);
			}
		});
		gh.invertText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 5;
				msg.obj = groupPosition;
				handler.sendMessage(msg);
			}
		});
		return v2;
	}

	class GroupHolder {
		ImageView arrowView;
		TextView nameText, selectAllText, invertText;
	}
	class ChildHolder {
		MyGridView gridView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable, so item taps reach the Handler only through the grid's
		// own item listener.
		return false;
	}

}
