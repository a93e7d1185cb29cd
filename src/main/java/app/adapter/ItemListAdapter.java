/*
 * Shows Items as one-line labels made of category name, repairer name and mobile number, and
 * highlights entries whose select flag is "1". Rows are recycled through a holder kept in each
 * view's tag.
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
import xzd.xiaozhida.com.bean.Items;

/**
 * 维修人员适配器
 */
public class ItemListAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference; changes appear only after notifyDataSetChanged.
     */
    List<Items> items;

    ItemListAdapter(Context context, List<Items> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder holder = null;

        if (view == null) {
            holder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.maintenance_staff_item, null);
            holder.label = view.findViewById(R.id.label);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // The label is the category name followed by the repairer's name and mobile number in
        // parentheses after "维修人:".
        holder.label.setText(items.get(i).getCate_name() + "(维修人:" + items.get(i).getReal_name() + "  " + items.get(i).getMobile_number() + ")");
        //选中项高亮
        if (items.get(i).getIsSelect().equals("1")) {
            // Only the exact string "1" counts as selected. Any other value gets black text, which
            // also resets a recycled row that was highlighted before.
            holder.label.setTextColor(Color.parseColor("#F4A653"));
        } else {
            holder.label.setTextColor(Color.parseColor("#000000"));
        }
        return view;
    }

    class ItemViewHolder {
        TextView label;
    }
}
