/*
 * Shows each Conditions entry as a name label whose background and text color mark whether it is
 * selected. A flag of "0" draws the unselected style with black text, and any other value draws
 * the selected style with orange text. The constructor is package-private, so only classes in
 * app.adapter can create it.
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
import xzd.xiaozhida.com.bean.Conditions;

public class ConditionAdapter extends BaseAdapter {

    Context context;

    /**
     * Held by reference, so changes to the entries show after the adapter is refreshed.
     */
    List<Conditions> conditions;

    ConditionAdapter(Context context, List<Conditions> conditions) {
        this.context = context;
        this.conditions = conditions;
    }

    @Override
    public int getCount() {
        return conditions.size();
    }

    @Override
    public Object getItem(int position) {
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            viewHolder = new ViewHolder();

            // Inflated without a parent, so the root's XML layout params are not applied.
            v = LayoutInflater.from(context).inflate(R.layout.conditionitem, null);

            viewHolder.nameView = (TextView) v.findViewById(R.id.con_name);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.nameView.setText(conditions.get(position).getName());

        // getIsSelect must return non-null, since equals is called on it. Both branches set the
        // background and the color, so a recycled label never keeps the previous entry's style.
        if (conditions.get(position).getIsSelect().equals("0")) {
            viewHolder.nameView.setBackgroundResource(R.drawable.class_background);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            viewHolder.nameView.setBackgroundResource(R.drawable.student_background);
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.orange));
        }

        return v;
    }

    class ViewHolder {
        TextView nameView;
    }
}
