/*
 * Shows each class as a single text cell whose background image and text color depend on the class
 * status string. "finish" and "finish_abnormal" each get their own background with white text, and
 * any other status, null included, gets a third background with black text.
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

public class ClassWorkStatusAdapter extends BaseAdapter {

    private List<Classes> classes;
    private Context context;
    /**
     * Package-private, so only adapters in this package create it. classes must be non-null
     * because getCount calls size on it directly.
     */
    ClassWorkStatusAdapter(Context context, List<Classes> classes) {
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
        return position;
    }

    @SuppressLint({"InflateParams", "ResourceAsColor", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ClassViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_view_course_item, null);
            viewHolder.tvCourse = convertView.findViewById(R.id.course_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassViewHolder) convertView.getTag();
        }

        viewHolder.tvCourse.setText(classes.get(position).getClass_name());
        viewHolder.tvCourse.setTextColor(R.color.black);
        // The constant comes first in equals, so a null status does not throw and falls through to
        // the final branch.
        if("finish".equals(classes.get(position).getStatus())){
            viewHolder.tvCourse.setBackgroundResource(R.mipmap.yikepingjia);
            viewHolder.tvCourse.setTextColor(context.getResources().getColor(R.color.white));
        } else if("finish_abnormal".equals(classes.get(position).getStatus())){
            viewHolder.tvCourse.setBackgroundResource(R.mipmap.yiyouyichang);
            viewHolder.tvCourse.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.tvCourse.setBackgroundResource(R.mipmap.weikepingjia);
            viewHolder.tvCourse.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    static class ClassViewHolder {
        TextView tvCourse;
    }
}
