/*
 * Shows Classes by name, giving the last item a different layout from the others. getViewTypeCount
 * and getItemViewType declare two row types, so the list only hands a recycled last-row view back
 * to the last row, which keeps the tag cast and layout matched.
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
import xzd.xiaozhida.com.bean.Classes;

public class TestScoreClassAdapter extends BaseAdapter {

    Context context;
    List<Classes> classes;

    public TestScoreClassAdapter(Context context, List<Classes> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With four classes, position 3 is type 1 and positions 0 to 2 are type 0. On an empty
        // list, size minus 1 is -1 and matches no position.
        return position == classes.size() - 1 ? 1 : 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // This test must stay the same as in getItemViewType, or a view inflated from the other
        // layout would be reused here.
        if (position == classes.size() - 1) {

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_contact, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.class_name_tv);
                convertView.setTag(holder);
            }

        } else {

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.select_listview, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.class_name_tv);

                convertView.setTag(holder);
            }

        }


        // Both layouts contain class_name_tv, so one holder field serves either row type.
        holder.nameView.setText(classes.get(position).getClass_name());

        return convertView;
    }


    class ViewHolder {
        TextView nameView;
    }
}
