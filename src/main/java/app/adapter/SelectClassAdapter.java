/*
 * Shows SelectClass entries as class-number labels, switching background image and text colour by
 * each entry's selected flag. Rows are recycled through a holder in the view tag.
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
import xzd.xiaozhida.com.bean.SelectClass;

/**
 * 选择班级适配器
 */
public class SelectClassAdapter extends BaseAdapter {

    /**
     * Held by reference; toggling isSelect in the caller takes effect after notifyDataSetChanged.
     */
    List<SelectClass> selectClasses;
    Context context;

    SelectClassAdapter(Context context, List<SelectClass> selectClasses) {
        this.context = context;
        this.selectClasses = selectClasses;
    }

    @Override
    public int getCount() {
        return selectClasses.size();
    }

    @Override
    public Object getItem(int i) {
        return selectClasses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectClassViewHolder holder = null;

        // New row: inflate select_class_item and cache its label. Otherwise reuse the cached
        // holder.
        if (view == null) {
            holder = new SelectClassViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.select_class_item, null);
            holder.classNoView = view.findViewById(R.id.label);
            view.setTag(holder);
        } else {
            holder = (SelectClassViewHolder) view.getTag();
        }

        //班级
        holder.classNoView.setText(selectClasses.get(i).getClass_no());
        // Both branches set background and colour, so a recycled row never keeps the look of the
        // entry it showed before.
        if (selectClasses.get(i).isSelect()) {
            holder.classNoView.setBackgroundResource(R.mipmap.mark2);
            holder.classNoView.setTextColor(context.getResources().getColor(R.color.select_text));
        } else {
            holder.classNoView.setBackgroundResource(R.mipmap.whitemark);
            holder.classNoView.setTextColor(context.getResources().getColor(R.color.unselect_text));
        }
        return view;
    }

    /**
     * Static, since the holder needs no reference to the adapter.
     */
    static class SelectClassViewHolder {
        TextView classNoView;
    }
}
