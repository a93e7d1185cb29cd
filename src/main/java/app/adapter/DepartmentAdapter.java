/*
 * Shows each SelectDepartment as a single name cell. Selected departments get the xk_ks background
 * with #F2952B text, and unselected ones get xk_ks_item with black text. Selection is read from
 * each department on every bind, so changing isSelect on an item and redrawing the list restyles
 * it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.SelectDepartment;

public class DepartmentAdapter extends BaseAdapter {
    List<SelectDepartment> departments;
    Context context;

    /**
     * Package-private. The list is stored as given, not copied.
     */
    DepartmentAdapter(Context context, List<SelectDepartment> departments) {
        this.context = context;
        this.departments = departments;

    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root's layout params from ks_item are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.ks_item, null);
            viewHolder.nameView = convertView.findViewById(R.id.name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(departments.get(position).getDept_name());
        // Both branches set background and text color, so a recycled cell never keeps another
        // department's selected style.
        if (departments.get(position).isSelect()) {
            viewHolder.nameView.setBackgroundResource(R.drawable.xk_ks);
            viewHolder.nameView.setTextColor(Color.parseColor("#F2952B"));
        } else {
            viewHolder.nameView.setBackgroundResource(R.drawable.xk_ks_item);
            viewHolder.nameView.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
