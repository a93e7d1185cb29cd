/*
 * Lists Education records in the xk_item layout, one row each. A row shows the class name, the
 * count from getRenci and the score. The three cells are cached in the row tag so recycled rows
 * reuse them.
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
import xzd.xiaozhida.com.bean.Education;

public class EducationAdapter extends BaseAdapter {
    Context context;
    List<Education> educations;

    /**
     * The list is kept as given. getCount and getView read it directly, so it must be non-null.
     */
    public EducationAdapter(Context context, List<Education> educations) {
        this.context = context;
        this.educations = educations;

    }

    @Override
    public int getCount() {
        return educations.size();
    }

    @Override
    public Object getItem(int position) {
        return educations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        // On first use of a row view, the view is inflated and the three text cells are looked up
        // once. Later binds take them from the tag.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.xk_item, null);
            vHolder.classNameView = convertView.findViewById(R.id.class_name_tv);
            vHolder.countView = convertView.findViewById(R.id.count_tv);
            vHolder.scoreView = convertView.findViewById(R.id.score_tv);
            convertView.setTag(vHolder);

        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // All three cells are overwritten on every bind, so a recycled row shows only this
        // position's record.
        vHolder.classNameView.setText(educations.get(position).getClass_name());
        vHolder.countView.setText(educations.get(position).getRenci());
        vHolder.scoreView.setText(educations.get(position).getScore());

        return convertView;
    }

    class ViewHolder {
        TextView classNameView;
        TextView countView;
        TextView scoreView;
    }
}
