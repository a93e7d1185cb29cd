/*
 * Renders each selectable object's name in a cell: a selected item gets the highlight background
 * with orange text, and any other item gets the plain background with black text. Views are
 * recycled through a static holder kept in the row tag.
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
import xzd.xiaozhida.com.bean.SelectObject;

public class SelectObjectAdapter extends BaseAdapter {

    Context context;
    List<SelectObject> objects;

    public SelectObjectAdapter(Context context, List<SelectObject> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SelectObjectViewHolder holder;
        if (convertView == null) {
            holder = new SelectObjectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_object, null);
            holder.nameView = convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (SelectObjectViewHolder) convertView.getTag();
        }
        holder.nameView.setText(objects.get(i).getName());
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // previous row's selection look.
        if (objects.get(i).isSelect()) {
            holder.nameView.setBackgroundResource(R.drawable.object_bg_select);
            holder.nameView.setTextColor(Color.parseColor("#F2952B"));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.object_bg);
            holder.nameView.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    static class SelectObjectViewHolder {
        TextView nameView;
    }
}
