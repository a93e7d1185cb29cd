/*
 * Shows AssessmentBean.Child.Score entries as cells in score_item2. Each cell shows the score
 * followed by 分 and is styled as selected or not from the entry's is_select flag. Nothing here
 * changes that flag, so restyling a cell needs the entry's flag changed and the list redrawn.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.AssessmentBean;

public class ScoreAdapter extends BaseAdapter {
    Context context;
    List<AssessmentBean.Child.Score> scores;

    /**
     * The list is held as given. getCount and getView read it directly, so it must be non-null.
     */
    public ScoreAdapter(Context context, List<AssessmentBean.Child.Score> scores) {
        this.context = context;
        this.scores = scores;

    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root's layout params from score_item2 are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.score_item2, null);
            viewHolder.scoreView = convertView.findViewById(R.id.score_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: a score value of 5 displays as 5分.
        viewHolder.scoreView.setText(scores.get(position).getScore() + "分");
        Resources resources = context.getResources();
        // Both branches set background and text color, so a recycled cell never keeps another
        // entry's selected look.
        if (scores.get(position).isIs_select()) {
            viewHolder.scoreView.setBackgroundResource(R.drawable.score_select);
            viewHolder.scoreView.setTextColor(resources.getColor(R.color.white));
        } else {
            viewHolder.scoreView.setBackgroundResource(R.drawable.score_item);
            viewHolder.scoreView.setTextColor(resources.getColor(R.color.linear_color1));
        }


        return convertView;
    }

    class ViewHolder {
        TextView scoreView;
    }
}
