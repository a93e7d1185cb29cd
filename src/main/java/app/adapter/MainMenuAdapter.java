package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.bean.MainLeftMenu;

/**
 * Side-menu rows: the item's icon, then its title. Clicks are handled by the list's owner.
 */
public class MainMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<MainLeftMenu> items;

    public MainMenuAdapter(Context context, List<MainLeftMenu> items) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (14 * density);
            row.setPadding(pad, pad, pad, pad);
            holder.iconView = new ImageView(context);
            int size = (int) (22 * density);
            row.addView(holder.iconView, new LinearLayout.LayoutParams(size, size));
            holder.nameView = new TextView(context);
            holder.nameView.setTextSize(15);
            holder.nameView.setTextColor(Color.parseColor("#333333"));
            holder.nameView.setPadding(pad, 0, 0, 0);
            row.addView(holder.nameView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainLeftMenu item = items.get(position);
        if (item.getImage() != null) {
            holder.iconView.setImageResource(item.getImage());
        } else {
            holder.iconView.setImageDrawable(null);
        }
        holder.nameView.setText(item.getName());
        return convertView;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
