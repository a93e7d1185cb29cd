/*
 * Lists Field entries in a RecyclerView, each with a name and an on or off check icon taken from
 * the field's isSelect flag, and forwards row taps with their position to an optional listener.
 * The list starts null and arrives later through setFields, which redraws every row. The click
 * handler is attached once per created row, while the position tag is refreshed on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.bean.Field;
import xzd.xiaozhida.com.R;

/**
 * Adapter for fields selection (RecyclerView)
 */
public class FieldCheckAdapter extends RecyclerView.Adapter<FieldCheckAdapter.FieldViewHolder> implements View.OnClickListener {

    private List<Field> fields;
    private Context context;
    private FieldClickListener clickListener;

    public FieldCheckAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setFields is called, so the adapter can be attached before any
        // data exists.
        return fields == null ? 0 : fields.size();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(FieldViewHolder holder, int position) {
        holder.nameView.setText(fields.get(position).getField_text());
        if (fields.get(position).isSelect()) {
            holder.checkView.setImageResource(R.drawable.check_on);
        } else {
            holder.checkView.setImageResource(R.drawable.check_off);
        }
        // onClick reads this tag to learn which row was tapped. It must be reset on each bind
        // because rows are recycled across positions.
        holder.itemView.setTag(position);
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row the parent's layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_field_check, parent, false);
        view.setOnClickListener(this);
        return new FieldViewHolder(view);
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
        // Redraws every row, which also refreshes the check icons after callers change selection
        // flags on the same Field objects.
        notifyDataSetChanged();
    }

    public void setClickListener(FieldClickListener listener) {
        clickListener = listener;
    }

    static class FieldViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkView;

        public FieldViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.field_name_view);
            checkView = (ImageView) itemView.findViewById(R.id.field_check_view);
        }
    }

    public interface FieldClickListener {
        void onItemClick(View v, int position);
    }
}
