/*
 * Fills a plain list with one text row per Classes entry, showing its class name and reusing
 * recycled rows through a ClassHolder kept in the view's tag.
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

public class ClassAdapter7 extends BaseAdapter {
    Context context;
    List<Classes> classes;

    public ClassAdapter7(Context context, List<Classes> classes) {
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
        // The row's position doubles as its id, so ids change if the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassHolder holder;
        if (convertView == null) {
            holder = new ClassHolder();
            // The layout is inflated only when no recycled view is passed in. After that the
            // holder's cached TextView is reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.recognition_class_item, null);

            holder.classText = convertView.findViewById(R.id.selectClass);
            convertView.setTag(holder);
        } else {
            holder = (ClassHolder) convertView.getTag();
        }

        // The name is set on every call, so a recycled row never keeps the previous class's text.
        holder.classText.setText(classes.get(position).getClass_name());

        return convertView;
    }

    class ClassHolder {
        TextView classText;
    }
}
