/*
 * Shows each ContactPerson as one text row with its name, reusing inflated rows through a
 * ViewHolder stored in the view tag. Item ids are just list positions.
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

import app.contacts.ContactPerson;
import xzd.xiaozhida.com.R;

public class SimpleTextAdapter extends BaseAdapter {

    Context context;
    List<ContactPerson> items;

    public SimpleTextAdapter(Context context, List<ContactPerson> items) {
        this.context = context;
        // The constructor keeps the caller's list reference, so later changes to that list appear
        // after notifyDataSetChanged.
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

        ViewHolder holder = null;

        // Only new rows are inflated and looked up; a recycled row's holder skips findViewById on
        // later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_text, null);

            holder.textView = (TextView) convertView.findViewById(R.id.text_tv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The text is set on every bind, so a recycled row never shows the previous contact's
        // name.
        holder.textView.setText(items.get(position).getName());

        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }

}
