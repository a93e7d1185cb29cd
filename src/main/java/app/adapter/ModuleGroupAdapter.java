package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Mouble;

/**
 * One row per module group; each row lists the group's modules with name, summary and logo.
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
        MyListView list = convertView instanceof MyListView ? (MyListView) convertView : new MyListView(context);
        // A new adapter per bind, so a recycled row shows this group's modules.
        list.setAdapter(new ModuleAdapter4(context, groups.get(position)));
        return list;
    }
}
