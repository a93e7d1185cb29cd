/*
 * Renders each class number as a cell whose background and text colour show whether the class is
 * selected: highlighted with white text when selected, plain with black text when not. The same
 * list goes to BaseListAdapter and to this class's own field.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;

public class GradeClassNoAdapter extends BaseListAdapter {

    List<Classes> classes;
    Context context;

    /**
     * The same list instance goes to the superclass and to the field that getView reads.
     */
    GradeClassNoAdapter(Context context, List<Classes> classes) {
        super(context, classes);
        this.context = context;
        this.classes = classes;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ClassViewHolder holder;
        if (convertView == null) {
            holder = new ClassViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_class, null);
            holder.classNoView = convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        holder.classNoView.setText(classes.get(i).getClass_no());
        // Both branches set the background and the text colour, so a recycled cell never keeps the
        // previous row's look.
        if(classes.get(i).isSelect()) {
            holder.classNoView.setBackgroundResource(R.drawable.object_bg_select_new);
            holder.classNoView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.classNoView.setBackgroundResource(R.drawable.object_bg_new);
            holder.classNoView.setTextColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    class ClassViewHolder {
        TextView classNoView;
    }
}
