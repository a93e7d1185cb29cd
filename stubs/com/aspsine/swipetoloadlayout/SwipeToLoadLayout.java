/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which cannot be had
 * here: no registry reached from this project serves it.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pull-to-refresh layout written from this project's callers: it holds a header
 * (child id swipe_refresh_header), the content (swipe_target, else the first other child, else a
 * lone swipe_load_more_footer) and a footer (swipe_load_more_footer), lays them out one above the
 * other with only the content inside its bounds, and starts a refresh or a load when told to by setRefreshing(true) /
 * setLoadingMore(true), or when the content (or a list inside it) is dragged down at its top / up
 * at its bottom past the header's / footer's height. The content moves at once, without animation.
 */
public class SwipeToLoadLayout extends ViewGroup {

    private View header;
    private View target;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** How far the content is moved from its place: above 0 shows the header, below 0 the footer. */
    private int offset;
    private final int touchSlop;
    private float downY;
    /** 1 while a finger pulls down for a refresh, -1 while it pulls up for more, else 0. */
    private int dragDirection;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Turns pulling down for a refresh on or off; a refresh started by code still runs. */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** true shows the header and calls the refresh listener; false puts the content back. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            start(1, true);
        } else if (this.refreshing) {
            this.refreshing = false;
            finish(header);
        }
    }

    /** true shows the footer and calls the load-more listener; false puts the content back. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            start(-1, true);
        } else if (this.loadingMore) {
            this.loadingMore = false;
            finish(footer);
        }
    }

    private void start(int direction, boolean automatic) {
        if (refreshing || loadingMore) {
            if ((direction > 0) == refreshing) {
                return;
            }
            setRefreshing(false);
            setLoadingMore(false);
        }
        View view = direction > 0 ? header : footer;
        if (automatic && view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onPrepare();
        }
        moveTo(view, direction * height(view), true, automatic);
        if (direction > 0) {
            refreshing = true;
            if (header instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) header).onRefresh();
            }
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            loadingMore = true;
            if (footer instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) footer).onLoadMore();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void finish(View view) {
        if (view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onComplete();
        }
        moveTo(view, 0, true, false);
        if (view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onReset();
        }
    }

    private void moveTo(View view, int y, boolean isComplete, boolean automatic) {
        offset = y;
        requestLayout();
        if (view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onMove(y, isComplete, automatic);
        }
    }

    private static int height(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        for (int i = 0; id != 0 && i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void findChildren() {
        header = findChild("swipe_refresh_header");
        footer = findChild("swipe_load_more_footer");
        target = findChild("swipe_target");
        for (int i = 0; target == null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                target = child;
            }
        }
        if (target == null) {
            // A lone child named as the footer (the layout itself being swipe_target) is the
            // content: it fills the layout, and a pull at its end still loads more.
            target = footer;
            footer = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (target == null) {
            findChildren();
        }
        int width = 0;
        int height = 0;
        if (target != null) {
            measureChild(target, widthMeasureSpec, heightMeasureSpec);
            width = target.getMeasuredWidth();
            height = target.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        int innerWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        if (header != null) {
            measureChild(header, innerWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (footer != null) {
            measureChild(footer, innerWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // While refreshing or loading, the header or footer shows whole, even if it was measured
        // only after setRefreshing(true) / setLoadingMore(true).
        int top = getPaddingTop() + (refreshing ? height(header) : loadingMore ? -height(footer) : offset);
        if (header != null) {
            header.layout(left, top - height(header), left + header.getMeasuredWidth(), top);
        }
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), top + height(target));
            top += height(target);
        }
        if (footer != null) {
            footer.layout(left, top, left + footer.getMeasuredWidth(), top + height(footer));
        }
    }

    /** Starts a drag once the finger has moved past the touch slop toward a free edge. */
    private void startDragIfPulled(float dy) {
        if (refreshing || loadingMore || Math.abs(dy) < touchSlop) {
            return;
        }
        if (dy > 0 && refreshEnabled && refreshListener != null && !canScroll(-1)) {
            dragDirection = 1;
        } else if (dy < 0 && loadMoreListener != null && !canScroll(1)) {
            dragDirection = -1;
        } else {
            return;
        }
        downY += dragDirection * touchSlop;
        View view = dragDirection > 0 ? header : footer;
        if (view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onPrepare();
        }
    }

    private boolean canScroll(int direction) {
        return target != null && canScroll(target, direction);
    }

    /** Whether the view, or a shown view inside it (a list in a frame), can scroll that way. */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            startDragIfPulled(ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection == 0) {
                    startDragIfPulled(dy);
                    dy = ev.getY() - downY;
                }
                if (dragDirection != 0) {
                    int y = (int) (dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy));
                    moveTo(dragDirection > 0 ? header : footer, y, false, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                break;
        }
        return true;
    }

    /** Past the header's / footer's height (at least the touch slop) the pull starts its job. */
    private void release(boolean lifted) {
        int direction = dragDirection;
        dragDirection = 0;
        View view = direction > 0 ? header : footer;
        if (view instanceof SwipeTrigger) {
            ((SwipeTrigger) view).onRelease();
        }
        if (lifted && Math.abs(offset) >= Math.max(height(view), touchSlop)) {
            start(direction, false);
        } else {
            moveTo(view, 0, false, false);
            if (view instanceof SwipeTrigger) {
                ((SwipeTrigger) view).onReset();
            }
        }
    }
}
