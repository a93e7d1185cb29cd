/*
 * Backs a plain ListView with one row per class, showing the class name and a coloured status
 * label chosen from the class's status code. Rows reuse an inflated view through the holder kept
 * in its tag.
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
import xzd.xiaozhida.com.bean.Classes;

/**
 * List of an exam's classes with each class's score entry status.
 */
public class ExamClassStatusAdapter extends BaseAdapter {

    List<Classes> classes;
    Context context;

    /**
     * Package-private, so only code in app.adapter can build it; the list is kept by reference and
     * getCount reads it live.
     */
    ExamClassStatusAdapter(List<Classes> classes, Context context) {
        this.classes = classes;
        this.context = context;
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout_* attributes on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.attendance_cls_item, null);
            holder.nameView = convertView.findViewById(R.id.cls_name);
            holder.statusView = convertView.findViewById(R.id.attendance_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(classes.get(position).getClass_name());

        // Status "0" shows red 未完成, "1" shows orange 已录入, and any other code, including an empty
        // string, falls to the green published-and-texted label. A null status makes the string
        // switch throw NullPointerException.
        switch (classes.get(position).getStatus()) {
            case "0":
                holder.statusView.setText("未完成");
                holder.statusView.setTextColor(Color.parseColor("#FE3E3E"));
                break;
            case "1":
                holder.statusView.setText("已录入");
                holder.statusView.setTextColor(Color.parseColor("#F2952B"));
                break;
            default:
                holder.statusView.setText("已发布  已发短信");
                holder.statusView.setTextColor(Color.parseColor("#9ED05B"));
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView statusView;
    }

}
