package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Mouble;

/**
 * One row per module group: the group's name, then a four-column grid of its module tiles.
 */
public class ModuleGroupAdapter extends BaseAdapter {

    private final List<List<Mouble>> groups;
    private final Context context;

    public ModuleGroupAdapter(List<List<Mouble>> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_module_group, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.module_group_name);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.module_group_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A group holds the modules of one display module; its name is theirs.
        List<Mouble> group = groups.get(position);
        holder.nameView.setText(group.isEmpty() ? "" : group.get(0).getDisplay_module());
        // ModuleAdapter shows web modules and native modules that are not closed (status 2).
        List<Mouble> shown = new ArrayList<>();
        for (Mouble module : group) {
            if (module.getModule_type().equals("web") || module.getStatus() != 2) {
                shown.add(module);
            }
        }
        // A new adapter per bind, so a recycled row shows this group's modules.
        holder.gridView.setAdapter(new ModuleAdapter(context, shown));
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        MyGridView gridView;
    }
}
