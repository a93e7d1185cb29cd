/*
 * Shows the value of each Field as one RecyclerView row, with a fixed placeholder when a value is
 * empty. The list arrives later through setFields.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Field;

public class FieldValueAdapter extends RecyclerView.Adapter<FieldValueAdapter.FieldViewHolder> {
    private Context context;
    private List<Field> fields;

    public FieldValueAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list is null until setFields runs, so the count is 0 and no row is bound before
        // then.
        return fields == null ? 0 : fields.size();
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        // getValue must be non-null, since isEmpty is called on it directly.
        holder.valueText.setText(fields.get(position).getValue().isEmpty() ? "无" : fields.get(position).getValue());
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_field2, parent, false);
        return new FieldViewHolder(view);
    }

    static class FieldViewHolder extends RecyclerView.ViewHolder {
        TextView valueText;

        public FieldViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.value);
        }
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
        // notifyDataSetChanged makes the RecyclerView rebind all rows against the newly assigned
        // list.
        notifyDataSetChanged();
    }
}
