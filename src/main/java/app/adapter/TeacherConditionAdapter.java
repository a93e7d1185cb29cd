/*
 * Shows filter conditions as chips whose look follows each item's select flag. "0" gives the
 * unselected background and its text colour; any other value gives the selected background and a
 * different text colour. Like TeacherAdapter, its constructor is package-private, so it can be
 * built only from within app.adapter.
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
import xzd.xiaozhida.com.bean.Conditions;

//筛选条件
public class TeacherConditionAdapter extends BaseAdapter {
    Context context;
    List<Conditions> list;

    /**
     * Package-private, so only classes in app.adapter can construct it.
     */
    TeacherConditionAdapter(Context context, List<Conditions> list) {
        this.context = context;
        this.list = list;
    }

    class ConditionHolder {
        TextView nameView; //条件名称
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConditionHolder holder;
        if (null == convertView) {
            holder = new ConditionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.un_approval_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.condition_name);
            convertView.setTag(holder);
        } else {
            holder = (ConditionHolder) convertView.getTag();
        }
        holder.nameView.setText(list.get(position).getName());
        // equals is called on getIsSelect, so it must not return null. Both branches set the
        // background and the colour, so recycled rows are restyled correctly.
        if (list.get(position).getIsSelect().equals("0")) {
            holder.nameView.setBackgroundResource(R.drawable.un_approval_bg1);
            holder.nameView.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.un_approval_bg_all);
            holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }
}
