/*
 * Lays out adapter rows side by side and scrolls them horizontally by changing firstIndex and
 * firstLeft, without using the view's scrollX. Drags from the GestureDetector and fling steps that
 * computeScroll reads from the Scroller both go through scrollContent. There fill drops rows that
 * left the view and pulls in rows that entered; the content is clamped at both ends and
 * positionChildren places the rows. Dropped rows go into recycled and are handed back as
 * convertView only when the adapter has one view type. Data changes detach every row and request a
 * new layout.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its rows out left to right and scrolls horizontally. Only the rows in view are
 * attached; rows that scroll out are kept for reuse. A tap on a row goes to the item click
 * listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    // adapter position of the leftmost attached child, and that child's left edge (<= 0)
    private int firstIndex;
    private int firstLeft;
    /**
     * Removed rows waiting to be passed to getView as convertView; used only when
     * getViewTypeCount() is 1 and cleared on every reset.
     */
    private final LinkedList<View> recycled = new LinkedList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * The last Scroller x seen in computeScroll; the difference to the next x is the step passed
     * to scrollContent.
     */
    private int lastFlingX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A content change keeps the scroll position when firstIndex is still within the data;
            // invalidation goes back to the start.
            resetChildren(false);
        }

        @Override
        public void onInvalidated() {
            resetChildren(true);
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling in progress.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Once a drag starts, the parent may no longer intercept the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the new x, so a finger moving left gives a
                // positive dx and moves the content left.
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingX = 0;
                // The fling runs on an unbounded axis from 0, and scrollContent does the clamping
                // and stops the Scroller at either end. The velocity is negated so its sign
                // matches dx.
                scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Finds the child under the tap by its left and right edges; child i shows adapter
                // position firstIndex + i, because the children stay in adapter order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstIndex + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Switching adapters always starts again at the first item.
        resetChildren(true);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private synchronized void resetChildren(boolean toStart) {
        removeAllViewsInLayout();
        recycled.clear();
        // The position is kept only after a change notice, and only while firstIndex is below the
        // new count; e.g. 10 items shrinking to 3 while firstIndex is 5 restarts at 0.
        if (toStart || adapter == null || firstIndex >= adapter.getCount()) {
            firstIndex = 0;
            firstLeft = 0;
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the row height is taken from the first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // This row is created only to measure the height; it is never attached or pooled.
            View child = adapter.getView(0, null, this);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(generateDefaultLayoutParams());
            }
            // Measured without limits so it reports its natural height, which resolveSize then
            // fits to the parent's spec.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Measures again at the final size, then refills the visible range.
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i));
        }
        // A step of 0 moves nothing but refills and places the rows at the new size.
        scrollContent(0);
    }

    private void measureChild(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        // Rows get the content height: MATCH_PARENT and fixed heights are exact, and anything else
        // may be up to that height. The width is the row's fixed width, or else its natural width.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec = lp.height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                : lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private View obtainChild(int position) {
        // Pooled views are reused only when all rows share one view type, since the pool keeps no
        // type per view.
        View convert = adapter.getViewTypeCount() == 1 ? recycled.poll() : null;
        View child = adapter.getView(position, convert, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(generateDefaultLayoutParams());
        }
        measureChild(child);
        return child;
    }

    private void recycle(View child) {
        removeViewInLayout(child);
        // With several view types, removed rows are dropped instead of pooled.
        if (adapter.getViewTypeCount() == 1) {
            recycled.offer(child);
        }
    }

    /**
     * Moves the content dx pixels to the left (negative: to the right), drops children that left
     * the view, adds those that came in and keeps the content within its ends.
     */
    private void scrollContent(int dx) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // e.g. firstLeft -10 and a drag of dx 25 give -35; fill then removes a 30 px first row,
        // which makes firstLeft -5 and advances firstIndex by one.
        firstLeft -= dx;
        fill(count, width);
        // Clamp at the start.
        if (firstIndex == 0 && firstLeft > 0) {
            // The content can't move past item 0: its left edge is pinned at 0, any fling stops,
            // and fill runs again to add rows in the gap the pull-back opened on the right.
            firstLeft = 0;
            scroller.forceFinished(true);
            fill(count, width);
        }
        // Clamp at the end, unless everything fits.
        int lastIndex = firstIndex + getChildCount() - 1;
        // Checked only while the last item is attached.
        if (getChildCount() > 0 && lastIndex == count - 1) {
            // Sums the row widths to find the right edge of the last row, measured from the
            // content's left edge.
            int contentRight = firstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                contentRight += getChildAt(i).getMeasuredWidth();
            }
            // If the last row ends before the right edge, the content is pushed right to close the
            // gap, unless the first row already sits at 0, in which case every row fits and they
            // stay left-aligned. E.g. width 500, contentRight 440 and firstLeft -100 give
            // firstLeft -40.
            if (contentRight < width && !(firstIndex == 0 && firstLeft == 0)) {
                firstLeft += width - contentRight;
                scroller.forceFinished(true);
                // fill may add rows on the left that the push uncovered; if the first item comes
                // in and starts past 0, the start clamp wins again.
                fill(count, width);
                if (firstIndex == 0 && firstLeft > 0) {
                    firstLeft = 0;
                }
            }
        }
        positionChildren();
        invalidate();
    }

    private void fill(int count, int width) {
        // drop children that left on the left side
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0
                && firstIndex < count - 1) {
            // A row is dropped once its right edge is at or left of 0, but the last item is kept
            // even when it is out of view, so at least one row stays attached.
            firstLeft += getChildAt(0).getMeasuredWidth();
            recycle(getChildAt(0));
            firstIndex++;
        }
        // Keeps firstIndex inside the data when no rows remain, e.g. after the data shrank.
        if (getChildCount() == 0 && firstIndex >= count) {
            firstIndex = Math.max(0, count - 1);
        }
        // add children on the left side
        while (firstLeft > 0 && firstIndex > 0) {
            // Rows are added on the left while a gap shows before the first row; each one moves
            // firstLeft back by its width.
            View child = obtainChild(firstIndex - 1);
            addViewInLayout(child, 0, child.getLayoutParams(), true);
            firstIndex--;
            firstLeft -= child.getMeasuredWidth();
        }
        // drop children that left on the right side, then add those that came in
        int right = firstLeft;
        int i = 0;
        // Walks the rows summing their widths; each row that starts at or past the right edge is
        // removed, except the first row.
        while (i < getChildCount()) {
            if (right >= width && i > 0) {
                recycle(getChildAt(i));
            } else {
                right += getChildAt(i).getMeasuredWidth();
                i++;
            }
        }
        while (right < width && firstIndex + getChildCount() < count) {
            // Appends the next adapter positions until the right edge is covered or the items run
            // out.
            View child = obtainChild(firstIndex + getChildCount());
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            right += child.getMeasuredWidth();
        }
    }

    private void positionChildren() {
        // Rows are placed edge to edge from firstLeft inside the padding, each at its measured
        // size.
        int x = getPaddingLeft() + firstLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, top, x + w, top + child.getMeasuredHeight());
            x += w;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame passes the step since the last frame to scrollContent; the Scroller's own
        // position is used only as a difference.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollContent(x - lastFlingX);
            lastFlingX = x;
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children get the event first and the gesture detector sees every event too, so both
        // row clicks and scrolling work; the event counts as handled if either took it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
}
