/*
 * Shows a plain list of Wage records, one row per record with only its record name, reusing rows
 * through a view holder.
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
import xzd.xiaozhida.com.bean.Wage;

public class WageAdapter extends BaseAdapter {
    Context context;
    List<Wage> list;
    public WageAdapter(Context context, List<Wage> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getItem or getView for a
        // position.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position and shifts if records are inserted or removed.
        return i;
    }
    public class WageViewHolder{
        TextView tv_name;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        WageViewHolder holder;
        if (convertView == null){
            holder = new WageViewHolder();
            // A new row is inflated only when there is no recycled view; its text view is cached
            // in the holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.wage_bank_item,null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (WageViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getRecord_name());
        return convertView;
    }
}
