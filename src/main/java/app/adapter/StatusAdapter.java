/*
 * Shows a list of status options, one text cell each. A cell's colours follow its Status entry's
 * isSelect flag: white text on the selected background when set, and black text on the unselected
 * background otherwise. Rows are reused through a StatusHolder stored in the view's tag.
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
import xzd.xiaozhida.com.bean.Status;

public class StatusAdapter extends BaseAdapter {
    Context context;
    private List<Status> statuses;

    public StatusAdapter(Context context, List<Status> statuses) {
        this.context = context;
        this.statuses = statuses;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return statuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list changes order.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatusHolder holder;
        if (convertView == null) {
            holder = new StatusHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.r_type_text_item, null);
            holder.statusText = convertView.findViewById(R.id.student_rank);
            convertView.setTag(holder);
        } else {
            holder = (StatusHolder) convertView.getTag();
        }
        holder.statusText.setText(statuses.get(position).getText());
        // Both branches set the colour and the background together, so a recycled cell always
        // matches the select flag of its current entry. A selection change shows only after the
        // list redraws.
        if (statuses.get(position).isSelect()) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
            holder.statusText.setBackgroundResource(R.drawable.shape_grade_select);
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
            holder.statusText.setBackgroundResource(R.drawable.shape_grade_un_select);
        }
        return convertView;
    }

    class StatusHolder {
        TextView statusText;
    }
}
