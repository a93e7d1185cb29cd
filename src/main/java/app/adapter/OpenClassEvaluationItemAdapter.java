/*
 * Binds a list of evaluation entries to rows that each show a name and a score. The adapter keeps
 * the caller's list rather than a copy, so count and content follow that list until the view is
 * refreshed. getView reuses recycled rows through a holder kept in the row's tag.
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
import xzd.xiaozhida.com.bean.EvaluationChild;

public class OpenClassEvaluationItemAdapter extends BaseAdapter{
    Context context;
    List<EvaluationChild> items;

    OpenClassEvaluationItemAdapter(Context context, List<EvaluationChild> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids are stable only while the list order stays
        // the same.
        return i;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EvaluationViewHolder holder;
        View convertView;
        // A null view means there is no recycled row, so the layout is inflated and its text views
        // are cached once in the tag.
        if (view == null){
            holder = new EvaluationViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_evaluation,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.itemList_list_import);
            holder.scoreView = (TextView)convertView.findViewById(R.id.itemevaluation_score);
            convertView.setTag(holder);
        }else{
            convertView = view;
            holder = (EvaluationViewHolder)convertView.getTag();
        }
        // Both texts are set on every bind because a recycled row still shows the previous entry's
        // values.
        holder.nameView.setText(items.get(i).getName());
        holder.scoreView.setText(items.get(i).getScore());

        return convertView;
    }

    class EvaluationViewHolder{
        TextView nameView,scoreView;
    }
}
