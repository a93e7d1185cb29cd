/*
 * Lists classes, one row per Classes entry, and shows each row in one of two modes. getView first
 * checks whether any item in the entry's comparison detail list has a non-null score. If one does,
 * the row hides the detail layout, shows the score layout and puts the scores after the class
 * name. If none does, the row shows only the class name, with the detail layout visible.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Classes;

/**
 * @ClassName ClassComparisonAdapter
 * @Description 班级对比
 */
public class ClassComparisonAdapter extends BaseAdapter {

    Context context;
    List<Classes> classes;

    public ClassComparisonAdapter(Context context, List<Classes> classes) {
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

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassHolder holder;
        if (convertView == null) {
            holder = new ClassHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_class_comparison, null);
            holder.classNameView = convertView.findViewById(R.id.class_name);
            holder.detailLayout = convertView.findViewById(R.id.comparison_detail);
            holder.scoreView = convertView.findViewById(R.id.score_layout);
            convertView.setTag(holder);
        } else holder = (ClassHolder) convertView.getTag();

        // A single non-null score anywhere in the list, index 0 included, turns on score mode for
        // the row. An empty detail list leaves it off.
        boolean show_score = false;
        for (int i = 0; i < classes.get(position).getComparisonDetailList().size(); i++)
            if (classes.get(position).getComparisonDetailList().get(i).getGet_score() != null) {
                show_score = true;
                break;
            }

        if (show_score) {
            final StringBuilder sb = new StringBuilder();
            // 分数从第二项开始拼接，-1 或空值显示为 0
            for (int i = 1; i < classes.get(position).getComparisonDetailList().size(); i++) {
                // A non-empty score must parse as a float, or parseFloat throws. Example: class
                // name A with scores "90", "85", "-1", "" reads "A  85  0  0  ", because the
                // append loop starts at index 1.
                if (!TextUtils.isEmpty(classes.get(position).getComparisonDetailList().get(i).getGet_score())) {
                    sb.append(Float.parseFloat(classes.get(position).getComparisonDetailList().get(i).getGet_score()) == -1 ? "0" : classes.get(position).getComparisonDetailList().get(i).getGet_score());
                    sb.append("  ");
                } else sb.append("0  ");
            }
            // Both visibilities are set in each branch because a recycled row may arrive in the
            // other mode.
            holder.detailLayout.setVisibility(View.GONE);
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.classNameView.setText(classes.get(position).getClass_name() + "  " + sb.toString());
        } else {
            holder.classNameView.setText(classes.get(position).getClass_name());
            holder.scoreView.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the name text and the two layouts that the branches above toggle, so a recycled row
     * skips the lookups.
     */
    class ClassHolder {
        TextView classNameView;
        LinearLayout detailLayout;
        View scoreView;
    }

}
