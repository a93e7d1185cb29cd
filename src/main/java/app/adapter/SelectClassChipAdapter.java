/*
 * Shows SelectClass entries as chips labeled with the class name. A selected chip is drawn with
 * the item_share_word_bg2 background and #F2952B text, and an unselected one with the plain
 * background and black text. The constructor is package-private, so only classes in app.adapter
 * can create it.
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
import xzd.xiaozhida.com.bean.SelectClass;

public class SelectClassChipAdapter extends BaseAdapter {
    Context context;

    /**
     * Held by reference, so the selection flags are read live on each bind.
     */
    List<SelectClass> classes;

    SelectClassChipAdapter(Context context, List<SelectClass> classes) {
        this.context = context;

        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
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
            v = LayoutInflater.from(context).inflate(R.layout.item_four_sch_manage_rv_1, null);

            viewHolder.nameView = (TextView) v.findViewById(R.id.sch_manage_class_name);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.nameView.setText(classes.get(position).getClass_name());

        // Both branches set both the background and the color, so recycled chips never keep an old
        // style.
        if (classes.get(position).isSelect()) {
            viewHolder.nameView.setBackgroundResource(R.drawable.item_share_word_bg2);
            viewHolder.nameView.setTextColor(Color.parseColor("#F2952B"));
        } else {
            viewHolder.nameView.setBackgroundResource(R.drawable.item_share_word_bg);
            viewHolder.nameView.setTextColor(Color.parseColor("#000000"));
        }

        return v;
    }

    class ViewHolder {
        TextView nameView;
    }
}
