/*
 * Shows the options of one objective question as rows with the option name, a head count and a
 * progress bar. Rows come from the question's getmList. The percentages come from the fields A to
 * D, chosen by row position. getData_json is parsed as the total count, which turns a percentage
 * into a number of people.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.HorizontalProgressView;
import xzd.xiaozhida.com.bean.Objective;

public class ObjectiveAdapter extends BaseAdapter {

    private Objective objective;
    Context context;

    /**
     * Package-private, so only classes in app.adapter can create it.
     */
    ObjectiveAdapter(Context context, Objective objective) {
        this.context = context;
        this.objective = objective;
    }

    @Override
    public int getCount() {
        // The row count follows getmList, not the four fields A to D.
        return objective.getmList().size();
    }

    @Override
    public Object getItem(int i) {
        return objective.getmList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ObjectiveViewHolder holder;
        View convertView = view;
        if (convertView == null) {
            holder = new ObjectiveViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_objective_option, null);
            holder.optionNameView = convertView.findViewById(R.id.item_list_objective_optionName);
            holder.progressBar = convertView.findViewById(R.id.item_list_objective_progress);
            holder.countView = convertView.findViewById(R.id.item_list_objective_count);
            convertView.setTag(holder);
        } else {
            holder = (ObjectiveViewHolder) convertView.getTag();
        }
        // The progress position is reset to 0 on every bind, before the new progress is set.
        holder.progressBar.setProgressPosition(0);
        holder.optionNameView.setText(objective.getmList().get(i).getName());
        // The option percentage times the total count gives the number of people
        if (i == 0) {
            // For example, A of 25 and a total of 40 give round(25 * 40 / 100) = 10, shown as 10人,
            // with a progress of 25. Text that is not a number makes parseFloat throw
            // NumberFormatException.
            holder.countView.setText(String.valueOf(Math.round(Float.parseFloat(objective.getA()) * Float.parseFloat(objective.getData_json()) / 100)) + "人");
            holder.progressBar.setProgress(Math.round(Float.parseFloat(objective.getA())));
        } else if (i == 1) {
            holder.countView.setText(String.valueOf(Math.round(Float.parseFloat(objective.getB()) *Float.parseFloat(objective.getData_json()) / 100)) + "人");
            holder.progressBar.setProgress(Math.round(Float.parseFloat(objective.getB())));
        } else if (i == 2) {
            holder.countView.setText(String.valueOf(Math.round(Float.parseFloat(objective.getC()) *Float.parseFloat(objective.getData_json()) / 100)) + "人");
            holder.progressBar.setProgress(Math.round(Float.parseFloat(objective.getC())));
        } else if (i == 3) {
            // Index 3 is the last handled; rows past it get only their name and keep the count and
            // progress a recycled view last showed.
            holder.countView.setText(String.valueOf(Math.round(Float.parseFloat(objective.getD()) *Float.parseFloat(objective.getData_json()) / 100)) + "人");
            holder.progressBar.setProgress(Math.round(Float.parseFloat(objective.getD())));
        }
        return convertView;
    }

    class ObjectiveViewHolder {
        TextView optionNameView, countView;
        HorizontalProgressView progressBar;
    }

}
