/*
 * Binds a list of Classes into homework_class_item rows. Each row shows a class name, the read and
 * unread counts, and their sum as a total. A ViewHolder kept in the row's tag caches the four
 * TextViews, so recycled rows skip the lookups. getView rewrites every cell on each call, so a
 * reused row never shows a previous class.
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

public class ClassReadCountAdapter extends BaseAdapter {
    private List<Classes> classes;
    private Context context;

    /**
     * Package-private, so only code in app.adapter can create it. The list is held, not copied, so
     * outside changes to it change what later getView calls read.
     */
    ClassReadCountAdapter(Context context, List<Classes> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int i) {
        return classes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.homework_class_item, null);
            viewHolder.classNameView = view.findViewById(R.id.homework_class_name_tv);
            viewHolder.totalView = view.findViewById(R.id.total_num_tv);
            viewHolder.readCountView = view.findViewById(R.id.count1_tv);
            viewHolder.unreadCountView = view.findViewById(R.id.count2_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The class name comes from the first student detail, so each Classes entry needs a
        // non-empty detail list or this line throws.
        viewHolder.classNameView.setText(classes.get(i).getmStudentDetailList().get(0).getClass_name());
        viewHolder.readCountView.setText(" 已读" + classes.get(i).getRead());
        viewHolder.unreadCountView.setText(" 未读" + classes.get(i).getUnread());
        // Read and unread must be integer strings. With read "12" and unread "3", the total cell
        // shows 15. Non-numeric text throws NumberFormatException here.
        int total = Integer.parseInt(classes.get(i).getRead()) + Integer.parseInt(classes.get(i).getUnread());
        viewHolder.totalView.setText("总人数" + total + "( ");
        return view;
    }

    public class ViewHolder {
        TextView classNameView;
        TextView totalView;
        TextView readCountView;
        TextView unreadCountView;
    }
}
