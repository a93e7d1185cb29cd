/*
 * Shows one row per PhysicalQuality: the student's name, plus a horizontal strip of editable
 * course scores in a nested RecyclerView driven by ScoreEditAdapter inside a
 * CustomHorizontalScrollView. Bound holders are remembered in viewHolders. When any row scrolls,
 * every other remembered row is moved to the same x, the offset is kept in scrollX and it is
 * passed to the optional listener. A holder that has not yet been positioned is moved to the
 * stored offset on its first layout, so all rows stay column-aligned. Data must be supplied
 * through setPhysicalQualities.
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

public class PhysicalQualityAdapter extends RecyclerView.Adapter<PhysicalQualityAdapter.ViewHolder> {
    private List<PhysicalQuality> physicalQualities;
    private List<ViewHolder> viewHolders = new ArrayList<>();
    private Context context;
    private int scrollX = 0;
    private OnScrollChangedListener scrollListener;

    public PhysicalQualityAdapter(Context context) {
        this.context = context;

    }

    @Override
    public PhysicalQualityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.field_list_fragment, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.studentNameView.setText(physicalQualities.get(position).getStudent_name());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setHasFixedSize(true);
        // ScoreEditAdapter receives the row position as well as the course list. A fresh one is
        // created on every bind, so a recycled row never shows the previous student's courses.
        ScoreEditAdapter adapter = new ScoreEditAdapter(context, position);
        adapter.setCourses(physicalQualities.get(position).getCourseList());

        holder.recyclerView.setAdapter(adapter);

        /**
         *  同步滚动 位置保存
         */
        if (!viewHolders.contains(holder)) {
            // The contains check keeps a rebound holder from being listed twice. Nothing in this
            // class removes holders from the list.
            viewHolders.add(holder);
        }

        holder.scrollView.setOnCustomScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            // 同步所有ScrollView的位置
            for (int i = 0; i < viewHolders.size(); i++) {
                ViewHolder vh = viewHolders.get(i);

                if (vh != holder) {
                    // Rows other than the one that scrolled are moved to the same x; the y offset
                    // is fixed at 0.
                    vh.scrollView.scrollTo(scrollX, 0);
                }
            }
            if (scrollListener != null) {
                scrollListener.onScrollPositionChanged(scrollX);
            }
            // Here scrollX is the lambda parameter, which shadows the field, so this.scrollX is
            // needed to store the offset for rows laid out later.
            this.scrollX = scrollX;
        });

        /**
         * 新的ScrollView初始化位置
         */
        if (!holder.isScrolled()) {
            // Added only while the holder is unpositioned. A holder rebound after its first layout
            // gets no listener and takes its offset from the sync loop.
            holder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 确保新的ScrollView位置正确
                    if (!holder.isScrolled()) {
                        // scrollX here is the adapter field, read when layout happens. A row first
                        // laid out after the user scrolled to 90 therefore opens at 90.
                        holder.scrollView.scrollTo(scrollX, 0);
                        holder.setScrolled(true);
                    }
                    // Removed after the first layout, whichever way the check went, so later
                    // layout passes do not move the row again.
                    holder.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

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
        // Returns 0 until setPhysicalQualities supplies a list, so onBindViewHolder is not called
        // against a null list.
        return physicalQualities == null ? 0 : physicalQualities.size();
    }

    public int getScrollX() {
        return scrollX;
    }

    public List<ViewHolder> getViewHolders() {
        // Returns the live list, not a copy, so a caller that changes it changes which rows are
        // synced.
        return viewHolders;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set after the first positioning and never cleared in this class. It marks holders that
         * already received the stored offset.
         */
        private boolean scrolled;
        TextView studentNameView;
        RecyclerView recyclerView;
        public CustomHorizontalScrollView scrollView;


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
