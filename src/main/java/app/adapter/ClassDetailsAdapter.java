/*
 * Shows a list of ClassDetails entries as rows holding the student name and class name. getView
 * inflates a row only when no recycled view is passed in. It caches the two TextViews in a holder
 * attached with setTag, and on reuse takes the holder back from getTag, so each bind only
 * overwrites both texts. The list is kept by reference, and every call reads the caller's list
 * directly.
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
import xzd.xiaozhida.com.bean.ClassDetails;

public class ClassDetailsAdapter extends BaseAdapter {

    List<ClassDetails> details;
    Context context;

    public ClassDetailsAdapter(Context context, List<ClassDetails> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item id, so ids move with their rows when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassDetailsViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ClassDetailsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_class_details, null);
            holder.nameView = view.findViewById(R.id.item_list_classmanage_details_name);
            holder.classView = view.findViewById(R.id.item_list_classmanage_details_class);
            // The tag lets the else branch find the cached views on a recycled row.
            view.setTag(holder);
        } else {
            holder = (ClassDetailsViewHolder) view.getTag();
        }
        holder.nameView.setText(details.get(position).getStudent_name());
        holder.classView.setText(details.get(position).getClass_name());
        return view;
    }

    class ClassDetailsViewHolder {
        TextView nameView, classView;
    }

}
