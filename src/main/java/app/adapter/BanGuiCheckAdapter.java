/*
 * Binds selectable entries into a RecyclerView; each row shows a display name, a total and a check
 * image chosen by the item's select flag. The adapter is itself the click listener of every row.
 * onBindViewHolder stores the row's position in its tag, and onClick hands that tag to the
 * registered OnItemClickListener. The adapter never changes the select flag, so the listener must
 * update the item and notify the adapter to redraw the check.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.BanGui;

public class BanGuiCheckAdapter extends RecyclerView.Adapter<BanGuiCheckAdapter.ViewHolder> implements
        View.OnClickListener {

    List<BanGui> items;

    public BanGuiCheckAdapter(List<BanGui> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, clicks are ignored.
        if (listener != null) {
            listener.onItemClick(view, (int) view.getTag());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getDspName());
        holder.totalView.setText(items.get(position).getTotal());
        if (items.get(position).isSelect()) {
            holder.checkView.setImageResource(R.drawable.check_on);
        } else {
            holder.checkView.setImageResource(R.drawable.check_off);
        }
        // The tag holds the position from the latest bind, which onClick casts back to int.
        holder.itemView.setTag(position);
    }

    @Override
    public BanGuiCheckAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_bangui_check, null);
        // Set once per created view; the position travels in the tag instead of a per-row
        // listener.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView totalView;
        ImageView checkView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            totalView = (TextView) itemView.findViewById(R.id.tv_total);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }
}
