/*
 * Lists path strings, showing only the part after the last '/' of each, with the row's icon
 * hidden.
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

public class FilePathAdapter extends BaseAdapter {

    Context context;
    /**
     * Must be non-null; getCount reads its size directly.
     */
    List<String> paths;

    public FilePathAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Each bind shows the last element of the path split on '/': "a/b/c.txt" shows "c.txt", a
        // path without '/' shows whole, and "docs/" shows "docs" because String.split drops
        // trailing empty strings.
        FilePathHolder holder = null;
        if (view == null) {
            holder = new FilePathHolder();
            view = LayoutInflater.from(context).inflate(R.layout.simple_text_item_8, null);
            holder.nameView = view.findViewById(R.id.simple_text_item_8_name);
            // The icon is looked up once but hidden on every bind, so no row ever shows it.
            holder.iconView = view.findViewById(R.id.simple_text_item_8_icon);
            view.setTag(holder);
        } else {
            holder = (FilePathHolder) view.getTag();
        }

        // 文件名
        holder.nameView.setText(paths.get(position).split("/")[paths.get(position).split("/").length - 1]);
        // 图标
        holder.iconView.setVisibility(View.GONE);

        return view;
    }

    class FilePathHolder {
        TextView nameView;
        ImageView iconView;
    }
}
