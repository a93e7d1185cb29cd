/*
 * Lists comparison detail entries by index name, colouring an entry orange when its click_tag flag
 * is set and near-black otherwise. The caller marks the chosen entry by changing those flags in
 * the shared list and refreshing the adapter.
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
import xzd.xiaozhida.com.bean.ComparisonDetail;

public class ComparisonDetailAdapter extends BaseAdapter {

    Context context;
    List<ComparisonDetail> details;

    public ComparisonDetailAdapter(Context context, List<ComparisonDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are inflated once, cached in an ItemHolder tag and reused for recycled rows.
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_comparison_details_item, null);
            holder.indexView = convertView.findViewById(R.id.comparison_detail_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.indexView.setText(details.get(position).getIndex_name());
        // The colour is set in both branches because a recycled row keeps the previous entry's
        // colour.
        if (details.get(position).isClick_tag()) {
            holder.indexView.setTextColor(Color.parseColor("#F7963F"));
        } else {
            holder.indexView.setTextColor(Color.parseColor("#222222"));
        }

        return convertView;
    }

    /**
     * Holds the single name TextView of a row.
     */
    class ItemHolder {
        TextView indexView;
    }
}
