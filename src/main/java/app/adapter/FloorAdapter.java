/*
 * Backs a list of floor labels, one per BuildingInfo entry, showing its floor text. An entry whose
 * isSelect value is "1" gets a highlighted background and white text. A FloorHolder kept in each
 * row's tag lets recycled rows skip findViewById. The constructor is package-private, so only
 * classes in app.adapter can create this adapter.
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
import xzd.xiaozhida.com.bean.BuildingInfo;

public class FloorAdapter extends BaseAdapter {

    Context context;
    List<BuildingInfo> buildings;

    /**
     * The list is kept by reference, not copied, so the caller's edits to it show on the next
     * redraw.
     */
    FloorAdapter(Context context, List<BuildingInfo> buildings) {
        this.context = context;
        this.buildings = buildings;
    }


    static class FloorHolder {
        TextView label;
    }

    @Override
    public int getCount() {
        return buildings.size();
    }

    @Override
    public Object getItem(int position) {
        return buildings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FloorHolder holder;

        View rootView;

        if (convertView == null) {// 不存在可复用项
            holder = new FloorHolder();
            rootView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_floor, null);
            holder.label = rootView.findViewById(R.id.floor);
            rootView.setTag(holder);
        } else {
            holder = (FloorHolder) convertView.getTag();
            rootView = convertView;// 重复利用视图convertView
        }

        holder.label.setText(buildings.get(position).getFloor());
        // getIsSelect must not be null. Both branches set the background and the text colour, so a
        // recycled row never keeps the look of the row it held before.
        if (buildings.get(position).getIsSelect().equals("1")) {
            holder.label.setBackgroundResource(R.drawable.icon15);
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.label.setBackgroundResource(R.drawable.icon13);
            holder.label.setTextColor(context.getResources().getColor(R.color.gray_7));
        }
        return rootView;
    }

}
