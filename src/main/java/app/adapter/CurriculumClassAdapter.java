/*
 * Shows one class name per row in a list view and recycles rows through a holder in the view tag.
 * The count, item and id methods are not declared here and come from BaseListAdapter. The adapter
 * keeps its own references to the same context and list it hands to the superclass.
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

public class CurriculumClassAdapter extends BaseListAdapter {
    Context context;
    List<Classes> classes;

    public CurriculumClassAdapter(Context context, List<Classes> classes) {
        super(context, classes);
        this.context = context;
        this.classes = classes;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassHolder classHolder;
        if (convertView == null) {
            classHolder = new ClassHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.classes_item_new, null);
            classHolder.nameView = (TextView) convertView.findViewById(R.id.name_text);
            convertView.setTag(classHolder);
        } else {
            classHolder = (ClassHolder) convertView.getTag();
        }
        // The name is set on every bind, so a recycled row drops the previous class's name.
        classHolder.nameView.setText(classes.get(position).getClass_name());
        return convertView;
    }

    class ClassHolder {
        TextView nameView;
    }
}
