/*
 * Lists teachers by name in contact-style rows. The list goes to BaseListAdapter, and this class
 * supplies only the row view, recycling rows through a holder kept in the view's tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

//教师列表
public class TeacherListAdapter extends BaseListAdapter {
    Context context;
    /**
     * The same list object given to the superclass, read here by position when binding.
     */
    List<Teacher> list;

    public TeacherListAdapter(Context context, List<Teacher> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    class TeacherListHolder {
        TextView nameView; //教师名称
    }



    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeacherListHolder holder;
        if (null == convertView) {
            holder = new TeacherListHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            ImageView headView = (ImageView) convertView.findViewById(R.id.ivHead);
            convertView.setTag(holder);
        } else {
            holder = (TeacherListHolder) convertView.getTag();
        }
        // Only the name is bound per row; everything else in the inflated layout keeps what the
        // layout defines.
        holder.nameView.setText(list.get(position).getTeacher_name());

        return convertView;
    }
}
