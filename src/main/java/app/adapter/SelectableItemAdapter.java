/*
 * Shows class items by title, giving each selected item's container a fixed tint and leaving the
 * others white. Selection is read from each ClassItem, so the caller toggles those flags and
 * refreshes the adapter to move the highlight.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.contacts.ClassItem;
import xzd.xiaozhida.com.R;

public class SelectableItemAdapter extends BaseAdapter {

    Context context;
    List<ClassItem> items;

    public SelectableItemAdapter(Context context, List<ClassItem> items) {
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
        ItemHolder holder;
        // Item views are inflated once, cached in an ItemHolder tag and reused when recycled.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.selectable_item, null);
            holder.nameView = convertView.findViewById(R.id.title_item_tv);
            holder.container = convertView.findViewById(R.id.item_container);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getTitle());
        // The background is set in both states so a recycled row drops the previous item's
        // highlight.
        holder.container.setBackgroundColor(items.get(position).isSelected() ?
                Color.parseColor("#11112233") : Color.WHITE);
        return convertView;
    }

    /**
     * Cached title and container views of an item.
     */
    class ItemHolder {
        TextView nameView;
        LinearLayout container;
    }
}
