/*
 * Feeds an array of strings to a selection list, one text row per entry. Rows are built in code
 * rather than inflated, and recycled rows only get new text.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import device.DensityUtils;

import xzd.xiaozhida.com.View.SelectCity.SnappingListView;
import xzd.xiaozhida.com.View.SelectCity.CityTextView;

/**
 * Shows each string as a centered, 20sp CityTextView sized for a SnappingListView.
 */
public class CityTextAdapter extends BaseAdapter {

    private Context context;
    private int itemHeight;
    private String[] items;

    public CityTextAdapter(String[] items, Context context) {
        this.context = context;
        itemHeight = DensityUtils.dpToPx(context, itemHeight);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so no row is requested.
        return (items == null) ? 0 : items.length;
    }

    @Override
    public View getItem(final int position) {
        // Returns a newly built row view rather than the string, since getView gets no row to
        // recycle.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {


        View ret = null;
        CityTextView holder = null;

        // Size, text size and gravity are set only when a row is created.
        if (convertView == null) {
            holder = new CityTextView(context);
            holder.setLayoutParams(new SnappingListView.RowLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            holder.setTextSize(20);
            holder.setGravity(Gravity.CENTER);
            ret = holder;

        } else {
            ret = convertView;
        }

        String text = items[position];
        if (holder == null) {
            // A recycled view is cast back, which holds for rows this adapter built.
            holder = (CityTextView) ret;
        }

        holder.setText(text);
        return ret;

    }

    /**
     * The array is replaced without notifying; callers must call notifyDataSetChanged to redraw.
     */
    public void setItems(final String[] items) {
        this.items = items;

    }
}
