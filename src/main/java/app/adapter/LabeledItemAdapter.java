/*
 * Shows a list of labels built from SchoolInfo entries. The text comes from getId, and the
 * background comes from getName: "1" picks peach_left and any other value picks peach_middle. A
 * LabelHolder stored on each row's tag caches the label view for reuse.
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

import app.contacts.SchoolInfo;

import xzd.xiaozhida.com.R;

public class LabeledItemAdapter extends BaseAdapter {

    Context context;
    List<SchoolInfo> items;

    public LabeledItemAdapter(Context context, List<SchoolInfo> items) {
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelHolder labelHolder;
        if (convertView == null) {
            labelHolder = new LabelHolder();
            // Inflating with a null parent means the root's layout parameters come from the list
            // when the row is attached.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_label, null);
            labelHolder.label = convertView.findViewById(R.id.label);
            convertView.setTag(labelHolder);
        } else {
            labelHolder = (LabelHolder) convertView.getTag();
        }
        labelHolder.label.setText(items.get(position).getId());
        // getName must not be null. Setting the background in both branches resets recycled rows.
        if (items.get(position).getName().equals("1")) {
            labelHolder.label.setBackgroundResource(R.drawable.peach_left);
        } else {
            labelHolder.label.setBackgroundResource(R.drawable.peach_middle);
        }
        return convertView;
    }

    /**
     * As a non-static inner class, every holder keeps a reference to its adapter.
     */
    class LabelHolder {
        TextView label;
    }
}
