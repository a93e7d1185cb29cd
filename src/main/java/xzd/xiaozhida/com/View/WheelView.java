package xzd.xiaozhida.com.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import app.dialog.ItemsRange;
import app.dialog.WheelChangeListener;
import app.dialog.WheelScrollListener;

/**
 * Vertical picker wheel. Item views come from a WheelAdapter and are stacked in a column; the row
 * in the middle is the current item. Drags and flings run through ScrollController and always
 * settle on a whole row. Rows that scroll out are kept in a ViewRecycler for reuse.
 */
public class WheelView extends View {

    /**
     * Supplies the rows of a wheel.
     */
    public interface WheelAdapter {
        int getItemsCount();

        View getItem(int index, View convertView, ViewGroup parent);
    }

    private int visibleItems = 5;
    private int currentItem;
    private int itemHeight;
    private boolean cyclic;

    // column of the attached rows; its first child shows position firstItem
    private LinearLayout itemsLayout;
    private int firstItem;
    // how far the column is moved from the resting position, positive downwards
    private int scrollingOffset;
    private boolean scrollingPerformed;

    private WheelAdapter viewAdapter;
    private final ViewRecycler recycler = new ViewRecycler(this);
    private final ScrollController scroller;

    private final List<WheelChangeListener> changingListeners = new LinkedList<>();
    private final List<WheelScrollListener> scrollingListeners = new LinkedList<>();

    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        scroller = new ScrollController(context, new ScrollController.ScrollListener() {
            @Override
            public void onScrollStarted() {
                scrollingPerformed = true;
                for (WheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(WheelView.this);
                }
            }

            @Override
            public void onScrolled(int delta) {
                doScroll(delta);
            }

            @Override
            public void onFlingEnded() {
                // Moves the remaining part of a row back to rest on a whole row.
                if (Math.abs(scrollingOffset) > 1) {
                    scroller.startScroll(scrollingOffset, 0);
                }
            }

            @Override
            public void onScrollEnded() {
                if (scrollingPerformed) {
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(WheelView.this);
                    }
                    scrollingPerformed = false;
                }
                scrollingOffset = 0;
                invalidate();
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelAdapter adapter) {
        viewAdapter = adapter;
        recycler.clear();
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index without animation. A cyclic wheel wraps the index around; otherwise an index
     * outside the adapter is ignored. Changing listeners are told after the rows are rebound.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollingOffset = 0;
        rebuildItems();
        for (WheelChangeListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private static int wrap(int index, int count) {
        index %= count;
        return index < 0 ? index + count : index;
    }

    /**
     * Applies a scroll step: whole rows passed (rounded to the nearest) move the current item,
     * the rest stays as offset. A non-cyclic wheel stops at its ends with at most one row of
     * overscroll.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int height = getItemHeight();
        if (count == 0 || height == 0) {
            return;
        }
        scrollingOffset += delta;
        int steps = Math.round((float) scrollingOffset / height);
        int target = currentItem - steps;
        if (cyclic) {
            target = wrap(target, count);
        } else {
            target = Math.max(0, Math.min(count - 1, target));
            steps = currentItem - target;
        }
        int offset = scrollingOffset - steps * height;
        setCurrentItem(target);
        scrollingOffset = offset;
        if (Math.abs(scrollingOffset) > height) {
            scrollingOffset = scrollingOffset > 0 ? height : -height;
            scroller.stopScroll();
        }
        invalidate();
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null && getItemsCount() > 0) {
            // Measured on the current item, which the adapters draw at their largest text size.
            View sample = viewAdapter.getItem(Math.min(currentItem, getItemsCount() - 1), null, getItemsLayout());
            if (sample != null) {
                sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = sample.getMeasuredHeight();
            }
        }
        return itemHeight;
    }

    private LinearLayout getItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        return itemsLayout;
    }

    /**
     * The positions that must be attached: the visible rows plus one more on each side for the
     * row that scrolls in.
     */
    private ItemsRange getItemsRange() {
        int half = visibleItems / 2 + 1;
        return new ItemsRange(currentItem - half, half * 2 + 1);
    }

    private void rebuildItems() {
        if (getItemsCount() == 0) {
            return;
        }
        LinearLayout layout = getItemsLayout();
        ItemsRange range = getItemsRange();
        firstItem = recycler.recycleItemViews(layout, firstItem, range);
        if (layout.getChildCount() == 0) {
            firstItem = range.getFirst();
        } else {
            for (int i = firstItem - 1; i >= range.getFirst(); i--) {
                addItemView(i, true);
            }
            firstItem = range.getFirst();
        }
        for (int i = firstItem + layout.getChildCount(); i <= range.getLast(); i++) {
            addItemView(i, false);
        }
    }

    private void addItemView(int index, boolean atStart) {
        int count = getItemsCount();
        View view;
        if (cyclic || (index >= 0 && index < count)) {
            view = viewAdapter.getItem(wrap(index, count), recycler.getItemView(), itemsLayout);
        } else {
            view = recycler.getSpareView();
            if (view == null) {
                view = new View(getContext());
            }
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        if (atStart) {
            itemsLayout.addView(view, 0);
        } else {
            itemsLayout.addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getSuggestedMinimumWidth();
        }
        int wanted = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(wanted, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getItemHeight();
        if (getItemsCount() == 0 || height == 0) {
            return;
        }
        rebuildItems();
        LinearLayout layout = getItemsLayout();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, width, layout.getMeasuredHeight());

        // The current row is drawn in the middle of the view, moved by the scrolling offset.
        int center = getHeight() / 2;
        int top = (currentItem - firstItem) * height + height / 2;
        canvas.save();
        canvas.translate(getPaddingLeft(), center - top + scrollingOffset);
        layout.draw(canvas);
        canvas.restore();

        canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, linePaint);
        canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, linePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }
}
