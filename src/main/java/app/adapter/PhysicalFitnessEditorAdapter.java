/*
 * Lists one row per student. Each row shows the name and a horizontal inner RecyclerView of
 * fields, driven by a FieldEditAdapter and placed inside a CustomHorizontalScrollView. Every
 * holder that is bound is collected in holders. A scroll in any row is copied to all other
 * collected rows, reported to the ScrollListener and saved in scrollOffset, so all rows move
 * together like a grid. After a holder's first bind, its next layout scrolls it to the saved
 * offset. Rows appear only after setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.CustomHorizontalScrollView;
import xzd.xiaozhida.com.bean.PhysicalQuality;

public class PhysicalFitnessEditorAdapter extends RecyclerView.Adapter<PhysicalFitnessEditorAdapter.PhysicalQualityHolder> {

    private Context context;
    private List<PhysicalQuality> items;
    /**
     * Grows by one entry for each distinct holder that is bound and is never cleared here. Holders
     * that are off screen still receive scrollTo calls.
     */
    private List<PhysicalQualityHolder> holders = new ArrayList<>();
    private int scrollOffset = 0; // 用于存储滚动偏移量
    private ScrollListener listener;

    public static class PhysicalQualityHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RecyclerView innerList;
        public CustomHorizontalScrollView scrollView;
        /**
         * Starts false and, in this code, is only ever set to true. Only the first layout pass
         * after a holder's first bind restores the offset.
         */
        private boolean scrollRestored; // 标志是否恢复过滚动位置

        public PhysicalQualityHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.std_name);
            innerList = itemView.findViewById(R.id.field_list);
            scrollView = itemView.findViewById(R.id.scrollView);
        }

        public boolean isScrollRestored() {
            return scrollRestored;
        }

        public void setScrollRestored(boolean restored) {
            this.scrollRestored = restored;
        }
    }

    public interface ScrollListener {
        void onScrollPositionChanged(int scrollX);
    }

    public PhysicalFitnessEditorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(PhysicalQualityHolder holder, int position) {
        holder.nameView.setText(items.get(position).getStudent_name());

        // 初始化内部列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.innerList.setLayoutManager(linearLayoutManager);
        holder.innerList.setHasFixedSize(true);

        // A fresh layout manager and FieldEditAdapter are set on each bind. The adapter receives
        // the row position along with that student's field list.
        FieldEditAdapter fieldAdapter = new FieldEditAdapter(context, position);
        fieldAdapter.setFieldList(items.get(position).getFieldList());
        holder.innerList.setAdapter(fieldAdapter);

        // 添加到 holder 列表管理
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        // 使用自定义监听器 - 使用 Lambda 表达式
        holder.scrollView.setOnCustomScrollChangeListener((scrollView, scrollX, scrollY, oldX, oldY) -> {
            // 同步所有 holder 的滚动位置
            for (PhysicalQualityHolder h : holders) {
                // The row that scrolled is skipped, and y stays 0 because only the horizontal
                // offset is shared.
                if (h != holder) {
                    h.scrollView.scrollTo(scrollX, 0);
                }
            }
            // 通知监听器并记录当前滚动位置
            if (listener != null) {
                listener.onScrollPositionChanged(scrollX);
            }
            // Saved for rows laid out later. If the user scrolls to 240, a row bound afterwards is
            // moved to x=240 in its first layout pass.
            scrollOffset = scrollX;
        });

        // 确保在布局完成后恢复滚动位置 - 使用匿名类，执行一次后移除自身
        holder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!holder.isScrollRestored()) {
                    holder.scrollView.scrollTo(scrollOffset, 0);
                    holder.setScrollRestored(true);
                }
                // The listener removes itself on its first call, whether or not it restored the
                // offset, so it runs once per bind.
                holder.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public PhysicalQualityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_physical_quality, parent, false);
        return new PhysicalQualityHolder(layout);
    }

    public void setItems(List<PhysicalQuality> items) {
        this.items = items;
        // The whole list is redrawn. The holders list and scrollOffset are kept, so new rows line
        // up with the current scroll.
        notifyDataSetChanged();
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Returns the live list, so changes made by the caller affect which rows are kept in sync.
     */
    public List<PhysicalQualityHolder> getHolders() {
        return holders;
    }
}
