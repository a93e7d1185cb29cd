package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.bean.Mouble;

/**
 * One row per module group; each row is a four-column grid of the group's module tiles.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridView grid;
        if (convertView instanceof MyGridView) {
            grid = (MyGridView) convertView;
        } else {
            grid = new MyGridView(context);
            grid.setNumColumns(4);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            grid.setPadding(pad, pad, pad, pad);
            grid.setVerticalSpacing(pad);
        }
        // A new adapter per bind, so a recycled row shows this group's modules.
        grid.setAdapter(new ModuleAdapter(context, groups.get(position)));
        return grid;
    }
}
