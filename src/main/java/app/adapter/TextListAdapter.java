/*
 * Shows a list of strings, one per row, in the simple_text_item_19 layout, reusing recycled rows
 * through a holder kept in the view's tag.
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

public class TextListAdapter extends BaseAdapter {

    Context context;

    List<String> items;

    public TextListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so the caller must notify the adapter after changing
        // it.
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
    public View getView(int position, View view, ViewGroup parent) {
        TextHolder holder = null;
        if (view == null) {
            holder = new TextHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.simple_text_item_19, null);
            holder.textView = view
                    .findViewById(R.id.simple_text_item_19_text);
            view.setTag(holder);
        } else {
            holder = (TextHolder) view.getTag();
        }

        // Set on every bind, so a recycled row always shows the string at its current position.
        holder.textView.setText(items.get(position));

        return view;
    }

    /**
     * Caches the row's text view so findViewById runs once per inflated row, not on every bind.
     */
    class TextHolder {
        TextView textView;
    }

}
