/*
 * Shows each class's name as one text row, cleaned for a compact display. The list goes to the
 * BaseListAdapter superclass and is also kept here, because getView reads it directly. Row views
 * are recycled through a holder stored in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;

public class CompactClassNameAdapter extends BaseListAdapter{
    Context context;
    List<Classes> classes ;

    CompactClassNameAdapter(Context context, List<Classes> classes) {
        super(context, classes);
        this.context = context;
        this.classes = classes;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ClassViewHolder holder;
        View convertView;
        if(view == null) {
            holder = new ClassViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.itemList_list_import);
            convertView.setTag(holder);
        }else{
            convertView = view;
            holder = (ClassViewHolder)convertView.getTag();
        }
        // Removes every ASCII space and turns full-width parentheses into ASCII ones, so "Grade 1
        // （2）" is shown as "Grade1(2)". replaceAll takes a regex, but none of these three patterns
        // contains a special character.
        holder.nameView.setText(classes.get(i).getClass_name().replaceAll(" ","").replaceAll("（","(").replaceAll("）",")"));
        return convertView;
    }

    static class ClassViewHolder {
        TextView nameView;
    }
}
