/*
 * Shows a plain list of strings by reusing the course list item layout with its icon hidden, so
 * each row shows only its text.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;

public class StringAdapter extends BaseAdapter {

    Context context;
    private List<String> strings;

    public StringAdapter(Context context, List<String> strings) {
        this.context = context;
        this.strings = strings;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Row views are inflated once, cached in an ItemHolder tag and reused when recycled.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.course_list_item, null);
            holder.textView = convertView.findViewById(R.id.course_name_item);
            holder.icon = convertView.findViewById(R.id.course_icon_item);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The icon is hidden on every bind, which keeps it gone for both new and recycled rows.
        holder.icon.setVisibility(View.GONE);
        holder.textView.setText(strings.get(position));

        return convertView;
    }

    /**
     * Cached text and icon views of a row.
     */
    class ItemHolder {
        TextView textView;
        ImageView icon;
    }
}
