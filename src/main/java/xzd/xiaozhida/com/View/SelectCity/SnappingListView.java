/*
 * Lays out rows along one axis so that row i rests in the slot when scroll equals i times
 * itemSize, and layoutItems rebuilds all attached children on every scroll change. Drags from the
 * GestureDetector change scroll directly, while flings and animated setCurrentItem calls drive the
 * OverScroller, which computeScroll reads each frame. When motion stops, settle rounds scroll to a
 * row; if that row differs from selectedPosition, onSelectionChanged runs and then the listener is
 * told. itemSize comes from the first row measured and stays until setAdapter clears it.
 */
package xzd.xiaozhida.com.View.SelectCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapping list of equal-sized rows, laid out vertically (orientation 2) or horizontally (1).
 * The row in the slot (the centre, or the first row when the slot is not centred) is the
 * selection. Drags and flings always come to rest on a row; then onSelectionChanged runs and the
 * listener hears onItemSelected. With scroll cycle on, the rows repeat endlessly.
 */
public class SnappingListView extends AbstractWheelView<SpinnerAdapter> {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    public static class RowLayoutParams extends LayoutParams {
        public RowLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private int orientation = VERTICAL;
    /**
     * When on, scroll is not clamped and positions repeat modulo the item count.
     */
    private boolean scrollCycle;
    private boolean slotInCenter = true;
    /**
     * Alpha of every row other than the one nearest the slot.
     */
    private float unselectedAlpha = 1f;
    private int gravity = Gravity.CENTER;

    // pixels the rows are moved along the main axis; row i rests in the slot at i * itemSize
    private int scroll;
    /**
     * Size of one row along the main axis in pixels; 0 until the first measure with data, at least
     * 1 afterwards.
     */
    private int itemSize;
    // size of a row across the scrolling direction, taken from the first measured row
    private int itemCrossSize;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Distance a move must cover before the wheel takes the gesture from its children.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * True once a move has reached onTouchEvent in the current gesture.
     */
    private boolean moving;
    /**
     * Detached rows offered back to the adapter as convertView, taken from the end.
     */
    private final List<View> recycled = new ArrayList<>();
    // adapter position of each attached child, in child order
    private final List<Integer> childPositions = new ArrayList<>();

    public SnappingListView(Context context) {
        this(context, null);
    }

    public SnappingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY or distanceX is the old minus the new coordinate, so dragging up or
                // left raises scroll and brings later rows into the slot.
                scrollTo(scroll + (int) (orientation == VERTICAL ? distanceY : distanceX));
                fireItemScrolling();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negated so a flick up or left gives a positive velocity, in the same sense as
                // scroll.
                int velocity = (int) -(orientation == VERTICAL ? velocityY : velocityX);
                // Without cycling, the fling is bounded by the first and last row; with cycling
                // the bounds are half the int range on each side.
                int min = scrollCycle ? Integer.MIN_VALUE / 2 : 0;
                int max = scrollCycle ? Integer.MAX_VALUE / 2 : maxScroll();
                scroller.fling(0, scroll, 0, velocity, 0, 0, min, max);
                // The fling ends on a whole row.
                int end = Math.round((float) scroller.getFinalY() / Math.max(1, itemSize)) * itemSize;
                scroller.setFinalY(Math.max(min, Math.min(max, end)));
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts at row 0 with nothing attached, and itemSize is cleared so the next
        // measure takes it from the new first row.
        selectedPosition = 0;
        scroll = 0;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        recycled.clear();
        itemSize = 0;
        requestLayout();
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public void setScrollCycle(boolean scrollCycle) {
        this.scrollCycle = scrollCycle;
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        // Applied at once by rebuilding the rows.
        layoutItems();
    }

    public void setSlotInCenter(boolean slotInCenter) {
        this.slotInCenter = slotInCenter;
        requestLayout();
    }

    /**
     * Alignment of the rows across the scrolling direction.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    public void setCurrentItem(int position, boolean animate) {
        int count = getCount();
        // An out-of-range position or an empty adapter is ignored.
        if (count == 0 || position < 0 || position >= count) {
            return;
        }
        if (itemSize == 0) {
            // Not laid out yet: the position is taken up by the first layout.
            selectedPosition = position;
            // No onSelectionChanged or listener call happens on this path.
            return;
        }
        // current is the unwrapped row index at the slot; moving by position minus its wrapped
        // value keeps the same lap when cycling. E.g. count 5, itemSize 40 and scroll 280 give
        // current 7, wrapped 2, so position 4 targets 280 + 2 * 40 = 360.
        int current = Math.round((float) scroll / itemSize);
        int target = scroll + (position - wrap(current)) * itemSize;
        // An animated move reaches settle through computeScroll when the Scroller stops; a jump
        // settles at once.
        if (animate) {
            scroller.forceFinished(true);
            scroller.startScroll(0, scroll, 0, target - scroll);
            postInvalidateOnAnimation();
        } else {
            scrollTo(target);
            settle();
        }
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int wrap(int index) {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        // Java's % keeps the sign, so negative results are shifted up; e.g. with count 5, -1 and
        // -6 become 4 and 7 becomes 2.
        index %= count;
        return index < 0 ? index + count : index;
    }

    private int maxScroll() {
        // The scroll at which the last row is in the slot; e.g. 10 rows of 40 px give 360.
        return Math.max(0, getCount() - 1) * itemSize;
    }

    /**
     * Middle of the content area along the main axis.
     */
    protected int getCenterOfGallery() {
        if (orientation == VERTICAL) {
            return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
        }
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private int getSlot() {
        if (slotInCenter) {
            return getCenterOfGallery();
        }
        // Without centring, the slot is the middle of the first row's cell just after the top or
        // left padding.
        return (orientation == VERTICAL ? getPaddingTop() : getPaddingLeft()) + itemSize / 2;
    }

    /**
     * Called when the selected row changes.
     */
    protected void onSelectionChanged() {
    }

    private void scrollTo(int value) {
        // Without cycling, scroll stays between the first and the last row.
        scroll = scrollCycle ? value : Math.max(0, Math.min(maxScroll(), value));
        layoutItems();
    }

    private void settle() {
        // Nearest row to the slot, wrapped into the adapter range; e.g. itemSize 40 and scroll 95
        // round to row 2.
        int position = itemSize == 0 ? 0 : wrap(Math.round((float) scroll / itemSize));
        // Nothing is reported when the row is unchanged, so repeated settles on one row stay
        // silent.
        if (position != selectedPosition) {
            selectedPosition = position;
            onSelectionChanged();
            // The view passed on is null when the selected row isn't attached.
            fireItemSelected(findSelectedView());
        }
    }

    private View findSelectedView() {
        int index = childPositions.indexOf(selectedPosition);
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the rows to the Scroller's y and reports scrolling; once the Scroller
        // has finished, the selection is settled instead of posting another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            fireItemScrolling();
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureItemSize(widthMeasureSpec, heightMeasureSpec);
        // Asks for room for five rows along the main axis, and for the sample row's cross size
        // across it; in a horizontal list the wanted height is only the padding.
        int visibleRows = 5;
        int wantedWidth = getPaddingLeft() + getPaddingRight() + (orientation == VERTICAL ? itemCrossSize : itemSize * visibleRows);
        int wantedHeight = getPaddingTop() + getPaddingBottom() + (orientation == VERTICAL ? itemSize * visibleRows : 0);
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private void measureItemSize(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured once per adapter from row 0; with an empty adapter itemSize stays 0, which
        // layoutItems treats as nothing to show.
        if (itemSize > 0 || getCount() == 0) {
            return;
        }
        View sample = adapter.getView(0, null, this);
        // The spec sizes are used as the available room, whatever their mode.
        measureItem(sample, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // At least 1, so divisions by itemSize stay defined.
        itemSize = Math.max(1, orientation == VERTICAL ? sample.getMeasuredHeight() : sample.getMeasuredWidth());
        itemCrossSize = orientation == VERTICAL ? sample.getMeasuredWidth() : sample.getMeasuredHeight();
        // The sample row goes into the pool, so layoutItems can reuse it as a convertView.
        recycled.add(sample);
    }

    /**
     * Rows fill the cross axis when they ask for MATCH_PARENT; a size of 0 or less along the main
     * axis means "as large as the content".
     */
    private void measureItem(View child, int width, int height) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // Rows without params get MATCH_PARENT width and WRAP_CONTENT height; in a horizontal
            // list that width counts along the axis and so means content size.
            lp = new RowLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(lp);
        }
        int crossSize = orientation == VERTICAL ? width - getPaddingLeft() - getPaddingRight()
                : height - getPaddingTop() - getPaddingBottom();
        int crossWanted = orientation == VERTICAL ? lp.width : lp.height;
        int mainWanted = orientation == VERTICAL ? lp.height : lp.width;
        int crossSpec = crossWanted == LayoutParams.MATCH_PARENT
                ? MeasureSpec.makeMeasureSpec(Math.max(0, crossSize), MeasureSpec.EXACTLY)
                : crossWanted > 0 ? MeasureSpec.makeMeasureSpec(crossWanted, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, crossSize), MeasureSpec.AT_MOST);
        int mainSpec = mainWanted > 0 ? MeasureSpec.makeMeasureSpec(mainWanted, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (orientation == VERTICAL) {
            child.measure(crossSpec, mainSpec);
        } else {
            child.measure(mainSpec, crossSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A selection stored before layout becomes the scroll offset, but only while scroll is
        // still 0; e.g. position 3 with itemSize 40 gives scroll 120.
        if (itemSize > 0 && scroll == 0 && selectedPosition > 0) {
            scroll = selectedPosition * itemSize;
        }
        layoutItems();
    }

    /**
     * Attaches the rows that are in view at the current scroll and places them.
     */
    private void layoutItems() {
        // Added in reverse so that taking from the end of the pool hands back the old children in
        // their old order.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        childPositions.clear();
        int count = getCount();
        // Nothing is placed before the first measure and layout, or when there is no data.
        if (count == 0 || itemSize == 0 || getWidth() == 0) {
            invalidate();
            return;
        }
        int slot = getSlot();
        int length = orientation == VERTICAL ? getHeight() : getWidth();
        // Index of the row nearest the slot; used only for the alpha.
        int selected = Math.round((float) scroll / itemSize);
        // first and last bound the rows that can be seen, with half a row spare at each end; e.g.
        // slot 100, itemSize 40, length 200 and scroll 80 give first floor(-40 / 40) = -1 and last
        // ceil(200 / 40) = 5.
        int first = (int) Math.floor((scroll - slot - itemSize / 2f) / itemSize);
        int last = (int) Math.ceil((scroll + length - slot + itemSize / 2f) / itemSize);
        for (int i = first; i <= last; i++) {
            // Without cycling, indexes outside the adapter stay empty; with it they wrap, so one
            // position can be attached more than once.
            if (!scrollCycle && (i < 0 || i >= count)) {
                continue;
            }
            int position = wrap(i);
            View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
            View child = adapter.getView(position, convert, this);
            measureItem(child, getWidth(), getHeight());
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            childPositions.add(position);
            // Start of row i's cell, placing its centre at slot + i * itemSize - scroll; at scroll
            // 120 with itemSize 40, row 3 is centred on the slot.
            int mainStart = slot + i * itemSize - scroll - itemSize / 2;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (orientation == VERTICAL) {
                int left = crossStart(getWidth(), getPaddingLeft(), getPaddingRight(), w,
                        gravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT);
                // A row smaller or larger than itemSize is centred within its own cell.
                int top = mainStart + (itemSize - h) / 2;
                child.layout(left, top, left + w, top + h);
            } else {
                int top = crossStart(getHeight(), getPaddingTop(), getPaddingBottom(), h,
                        gravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM);
                int left = mainStart + (itemSize - w) / 2;
                child.layout(left, top, left + w, top + h);
            }
            child.setAlpha(i == selected ? 1f : unselectedAlpha);
        }
        invalidate();
    }

    /**
     * Cross-axis start for a row: at the start padding, flush with the end padding, or centred
     * between them for any other gravity.
     */
    private static int crossStart(int total, int padStart, int padEnd, int size, int g, int startG, int endG) {
        if (g == startG) {
            return padStart;
        }
        if (g == endG) {
            return total - padEnd - size;
        }
        return padStart + (total - padStart - padEnd - size) / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the reference for the slop test on later moves.
                downX = ev.getX();
                downY = ev.getY();
                moving = false;
                // The detector gets the down here, which stops any running fling, because once a
                // move is intercepted onTouchEvent sees only the later events.
                gestureDetector.onTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float d = orientation == VERTICAL ? ev.getY() - downY : ev.getX() - downX;
                // Takes over once the finger has moved more than the touch slop along the main
                // axis; movement across the axis alone leaves the gesture to the children.
                return Math.abs(d) > touchSlop;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCount() == 0) {
            return false;
        }
        // On the first move seen here, parents are asked not to intercept the rest of the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !moving) {
            moving = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // After a fling computeScroll settles; otherwise the rows come to rest on the nearest one.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // e.g. itemSize 40 and scroll 95 snap to 80 through a short Scroller run, and
            // computeScroll settles when it ends; if the rows already rest on a row, settle runs
            // now.
            int target = Math.round((float) scroll / itemSize) * itemSize;
            if (!scrollCycle) {
                // Without cycling the snap target stays between the first and last row.
                target = Math.max(0, Math.min(maxScroll(), target));
            }
            if (target != scroll) {
                scroller.startScroll(0, scroll, 0, target - scroll);
                postInvalidateOnAnimation();
            } else {
                settle();
            }
        }
        return true;
    }
}
