/*
 * Binds each MainLeftMenu item to a menu row with an icon and a title. getView inflates a row only
 * when none is recycled, caches its two views in a ViewHolder stored as the view's tag, and on
 * every bind rewrites both views from the item at that position.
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
        // The id is just the position, so the same item gets a different id if the list is
        // reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_menu, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.main_menu_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.main_menu_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainLeftMenu item = items.get(position);
        // A null image clears the drawable, because otherwise a recycled row would keep the
        // previous item's icon. A non-null value is passed to setImageResource, so it is unboxed
        // to an int resource id.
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
