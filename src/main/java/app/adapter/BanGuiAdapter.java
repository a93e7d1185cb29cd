/*
 * Renders BanGui entries as one-line rows of a popup list, reusing row views through a ViewHolder
 * kept in each row's tag. When selection display is on, the row text follows the current name
 * flag, and only the row at the selected index gets a grey background while the others get white.
 * setSelectedPosition changes both the flag and the index, then asks the list to redraw.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.BanGui;

/**
 * 传true和false 控制是用班级名 还是班级展示名
 */
public class BanGuiAdapter extends BaseListAdapter {

    private boolean useDspName;

    List<BanGui> items;
    private int selectedPosition;
    private boolean showSelection;

    public BanGuiAdapter(Context context, List<BanGui> items, MyApplication app, boolean useDspName, boolean showSelection) {
        super(context, items);

        this.items = items;
        this.useDspName = useDspName;
        this.showSelection = showSelection;

        // -1 matches no row index, so no row is highlighted until setSelectedPosition is called.
        selectedPosition = -1;

    }

    /**
     * Callers must pass the name flag on every call, because it replaces the one given to the
     * constructor; notifyDataSetChanged makes the list call getView again for the visible rows.
     */
    public void setSelectedPosition(boolean useDspName, int selectedPosition) {
        this.useDspName = useDspName;
        this.selectedPosition = selectedPosition;

        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_list, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.backgroundLayout = (LinearLayout)convertView.findViewById(R.id.background_layout);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With selection display off, the title is always used and the background is never set
        // here, so a recycled row keeps whatever colour its layout gives it.
        if (showSelection) {

            if (!useDspName) {
                holder.titleView.setText(items.get(position).getTitle());
            } else {
                holder.titleView.setText(items.get(position).getDspName());
            }

            // Both branches set a colour, so a recycled row that was highlighted before turns
            // white again when it is bound to another position.
            if (selectedPosition == position) {
                holder.backgroundLayout.setBackgroundColor(Color.parseColor("#d3d3d3"));
            } else {
                holder.backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

        } else {
            holder.titleView.setText(items.get(position).getTitle());
        }

        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        LinearLayout backgroundLayout;
    }

}
