/*
 * RecyclerView adapter that shows each Field's getField_text() in a single text row. It starts
 * with no list; setFields supplies or replaces the list and redraws every row.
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

public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.FieldHolder> {

    /**
     * Null until setFields is first called.
     */
    private List<Field> fields;
    private Context context;

    public FieldAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reporting 0 while the list is null means onBindViewHolder is never called before
        // setFields has supplied data.
        return fields == null ? 0 : fields.size();
    }

    @Override
    public void onBindViewHolder(FieldHolder holder, int position) {
        holder.textView.setText(fields.get(position).getField_text());
    }

    @Override
    public FieldHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_text_item_17, parent, false);
        return new FieldHolder(view);
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
        // The whole set is redrawn because the new list may differ from the old one in any way.
        notifyDataSetChanged();
    }

    static class FieldHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public FieldHolder(View itemView) {
            super(itemView);
            textView = itemView
                    .findViewById(R.id.simple_text_item_17_text);
        }
    }
}
