/*
 * An abstract RecyclerView scroll listener that calls onLoadMore while the user drags or flings
 * and the last visible item is the final one. onScrollStateChanged tracks whether a scroll is in
 * progress, and onScrolled reads positions from a LinearLayoutManager and decides.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager layoutManager;

    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private boolean isScrolling = false;

    protected abstract void onLoadMore(int currentPage, int totalItemCount);

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING
                || newState == RecyclerView.SCROLL_STATE_SETTLING;
    }

    @Override//当 RecyclerView 滚动时
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // firstVisiblePosition receives the item count. Example: with 20 items and index 19 the
        // last one visible, 20 != 19 and 19 == 20 - 1, so onLoadMore(20, 19) runs, and it runs
        // again on each further onScrolled while that still holds. With no items, a count of 0 and
        // a position of -1 also match.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = recyclerView.getLayoutManager();
            firstVisiblePosition = layoutManager.getItemCount();
            lastVisiblePosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }
        if(isScrolling){
            if (firstVisiblePosition != lastVisiblePosition
                    && lastVisiblePosition == firstVisiblePosition-1) {
                //执行加载更多该条目集合
                onLoadMore(firstVisiblePosition, lastVisiblePosition);
            }
        }
    }
}
