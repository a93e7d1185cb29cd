/*
 * Shows a flat list of BanJi entries, one row per entry with only its class name, reusing rows
 * through a view holder so recycled rows skip findViewById. The constructor is package-private, so
 * only code in app.adapter can create it.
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
import xzd.xiaozhida.com.bean.BanJi;

public class EvaluationClassAdapter extends BaseAdapter {
    Context context;
    List<BanJi> list;

    EvaluationClassAdapter(Context context, List<BanJi> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they change if the list order changes.
        return i;
    }

    class ClassViewHolder {
        TextView className;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ClassViewHolder holder;
        if (view == null) {
            holder = new ClassViewHolder();
            // Reuses the task_upload_photo_item layout; only its tv_class_name view is bound.
            view = LayoutInflater.from(context).inflate(R.layout.task_upload_photo_item, null);
            holder.className = view.findViewById(R.id.tv_class_name);
            view.setTag(holder);
        } else {
            holder = (ClassViewHolder) view.getTag();
        }
        holder.className.setText(list.get(position).getClass_name());
        return view;


    }
}
