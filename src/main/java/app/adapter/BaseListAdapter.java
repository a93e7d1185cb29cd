/*
 * Base for list adapters that hold a context and a list, and supply count, item lookup and the
 * position as id; subclasses supply getView. A null list is replaced with an empty one, so the
 * count is zero.
 */
package app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {

	protected Context context;
	private List<E> items=new ArrayList<>();
	
	public BaseListAdapter(Context context) {
		this.context=context;
	}
	
	public BaseListAdapter(Context context, List<E> items) {
		this.context = context;
		if(items!=null)
			this.items=items;
		else
			this.items=new ArrayList<>();
	}

	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
