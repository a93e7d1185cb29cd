/*
 * Shows majors as labelled items, drawing a selected major with the blue background and white text
 * and any other with the normal item background and blue text. Selection is read from each Major
 * in the shared list, so the caller changes the flags and refreshes the adapter to update the
 * look.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Major;

public class MajorAdapter extends BaseAdapter {

    Context context;
    List<Major> majors;

    public MajorAdapter(Context context, List<Major> majors) {
        this.context = context;
        this.majors = majors;
    }

    @Override
    public int getCount() {
        return majors.size();
    }

    @Override
    public Object getItem(int position) {
        return majors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // Item views are inflated once, cached in an ItemHolder tag and reused when recycled.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.major_item, null);
            holder.majorView = convertView.findViewById(R.id.major_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.majorView.setText(majors.get(position).getGaokao_major());
        // Background and text colour are set together in both branches, since a recycled view
        // carries over the previous item's look.
        if (majors.get(position).isSelect()) {
            holder.majorView.setBackgroundResource(R.drawable.major_blue_bg);
            holder.majorView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.majorView.setBackgroundResource(R.drawable.major_item_bg);
            holder.majorView.setTextColor(context.getResources().getColor(R.color.btn_blue));
        }

        return convertView;
    }

    /**
     * Cached label of an item view.
     */
    class ItemHolder {
        TextView majorView;
    }
}
