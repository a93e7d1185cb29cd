/*
 * Shows a list of strings, one per row, each in the reply_text label of the reply_stud_item
 * layout. The list is read by reference on every call, and the package-private constructor limits
 * creation to classes in app.adapter.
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

public class StringListAdapter extends BaseAdapter {
    Context context;

    List<String> items;

    StringListAdapter(Context context, List<String> items) {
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
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            // Inflated without a parent, so the root's XML layout params are not applied.
            v = LayoutInflater.from(context).inflate(R.layout.reply_stud_item, null);

            viewHolder.textView = (TextView) v.findViewById(R.id.reply_text);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // The string is shown as is, without trimming or formatting.
        viewHolder.textView.setText(items.get(position));

        return v;
    }

    class ViewHolder {
        TextView textView;
    }
}
