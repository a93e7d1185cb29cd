/*
 * Shows one row per PhysicalQuality: the student's name, plus a horizontal strip of field values
 * in a nested RecyclerView driven by FieldValueAdapter inside a CustomHorizontalScrollView. Every
 * bound holder is remembered in viewHolders. When any row scrolls, all other remembered rows move
 * to the same x, the offset is stored in scrollX and it is reported to the optional listener. Rows
 * laid out later are moved to the stored offset once, which keeps the columns aligned. The count
 * is 0 until setPhysicalQualities supplies data.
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

/**
 * 场地 适配器
 */
public class FieldListAdapter extends RecyclerView.Adapter<FieldListAdapter.ViewHolder> {
    private List<PhysicalQuality> physicalQualities;
    /**
     * A holder is added on its first bind, and nothing in this class removes it, so the list grows
     * to the number of holders the RecyclerView creates.
     */
    private List<ViewHolder> viewHolders = new ArrayList<>();
    private Context context;
    /**
     * The last horizontal offset reported by any row. It starts at 0, so the first rows open
     * unscrolled.
     */
    private int scrollX = 0;
    private OnScrollChangedListener scrollListener;

    public FieldListAdapter(Context context) {
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.field_list_fragment, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.studentNameView.setText(physicalQualities.get(position).getStudent_name());

        // A new layout manager and FieldValueAdapter are built on every bind, so a recycled row
        // drops the previous student's fields.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setHasFixedSize(true);
        FieldValueAdapter adapter = new FieldValueAdapter(context);
        adapter.setFields(physicalQualities.get(position).getFieldList());

        holder.recyclerView.setAdapter(adapter);

        // The contains check keeps a rebound holder from being listed twice, which would make the
        // sync loop scroll it twice.
        if (!viewHolders.contains(holder)) {
            viewHolders.add(holder);
        }

        // 监听滚动变化事件，同步所有行的滚动位置
        holder.scrollView.setOnCustomScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            // 同步所有ScrollView的位置
            for (int i = 0; i < viewHolders.size(); i++) {
                ViewHolder vh = viewHolders.get(i);

                // The row that scrolled is skipped, since it is already at scrollX.
                if (vh != holder) {
                    vh.scrollView.scrollTo(scrollX, 0);
                }
            }
            if (scrollListener != null) {
                scrollListener.onScrollPositionChanged(scrollX);
            }
            // Inside this lambda, scrollX is the parameter, which shadows the field. this.scrollX
            // is needed to store the offset for rows laid out later.
            this.scrollX = scrollX;
        });

        // 确保新的ScrollView位置正确
        holder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass, so the row is positioned once rather than on
                // every later layout.
                holder.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Inside this anonymous class, scrollX means the adapter field, read at layout
                // time. Example: if the user has scrolled to 240, a holder created afterwards lays
                // out at 240. The flag stays true when the holder is rebound, so a reused holder
                // relies on the sync loop instead.
                if (!holder.isScrolled()) {
                    holder.scrollView.scrollTo(scrollX, 0);
                    holder.setScrolled(true);
                }
            }
        });

    }

    public void setPhysicalQualities(List<PhysicalQuality> physicalQualities) {
        this.physicalQualities = physicalQualities;

        notifyDataSetChanged();
    }

    public void setScrollListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;

    }

    @Override
    public int getItemCount() {
        return physicalQualities == null ? 0 : physicalQualities.size();
    }

    public int getScrollX() {
        return scrollX;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes which rows are kept
     * in sync.
     */
    public List<ViewHolder> getViewHolders() {
        return viewHolders;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentNameView;
        RecyclerView recyclerView;
        public CustomHorizontalScrollView scrollView;
        private boolean scrolled;

        public ViewHolder(View itemView) {
            super(itemView);
            studentNameView = itemView.findViewById(R.id.student_name_tv);
            recyclerView = itemView.findViewById(R.id.recycler);
            scrollView = itemView.findViewById(R.id.chsc);


        }

        public boolean isScrolled() {
            return scrolled;
        }

        public void setScrolled(boolean scrolled) {
            this.scrolled = scrolled;
        }
    }

    public interface OnScrollChangedListener {
        void onScrollPositionChanged(int scrollX);
    }
}
