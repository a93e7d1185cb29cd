/*
 * Draws a tick ruler with a round thumb and lets the user pick one of itemCount positions. The
 * chained setters only store values. build(), like onSizeChanged, rebuilds the ScaleRuler and
 * CircleDot from the current size, so most settings made after layout show only once build() runs;
 * setCurrentIndex is the exception and moves an existing thumb at once. onTouchEvent moves the
 * thumb while a drag that began on it lasts. snapTo then settles the thumb on a tick, animated or
 * not, and tells the listener when the index changed.
 */
package xzd.xiaozhida.com.View;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.ScaleRuler;

/**
 * Font-size slider: a ScaleRuler with itemCount ticks and a CircleDot thumb. A tap or a drag
 * snaps the thumb to the nearest tick and reports the new index. Settings are chained and take
 * effect with build().
 */
public class FontSliderBar extends View {

    public interface OnSliderChangeListener {
        void onSliderChanged(FontSliderBar sliderBar, int index);
    }

    private int itemCount = 5;
    private int trackMargin;
    private int lineColor = Color.GRAY;
    private int thumbColor = Color.BLACK;
    private int tickPadding;
    private int tickTextSize;
    private int textColor = Color.GRAY;
    private int bottomMargin;
    private int currentIndex;
    private boolean animated = true;
    private OnSliderChangeListener listener;

    private ScaleRuler ruler;
    private CircleDot thumb;
    private boolean dragging;
    private ValueAnimator animator;
    private final float density;

    public FontSliderBar(Context context) {
        this(context, null);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels with the screen density; e.g. at density 3,
        // trackMargin is 45 px and the thumb radius is 36 px.
        density = context.getResources().getDisplayMetrics().density;
        trackMargin = (int) (15 * density);
        tickPadding = (int) (10 * density);
        tickTextSize = (int) (14 * density);
        bottomMargin = (int) (10 * density);
    }

    public FontSliderBar setItemCount(int itemCount) {
        // At least two ticks, so the last index (itemCount - 1) used by setCurrentIndex and snapTo
        // is never below 1.
        this.itemCount = Math.max(2, itemCount);
        return this;
    }

    public FontSliderBar setTrackMargin(int trackMargin) {
        this.trackMargin = trackMargin;
        return this;
    }

    /**
     * The track and its ticks are drawn with one paint, so this and setTickColor set the same
     * colour.
     */
    public FontSliderBar setTrackColor(int color) {
        this.lineColor = color;
        return this;
    }

    public FontSliderBar setTickColor(int color) {
        this.lineColor = color;
        return this;
    }

    public FontSliderBar setThumbColor(int color) {
        this.thumbColor = color;
        return this;
    }

    public FontSliderBar setTickPadding(int tickPadding) {
        this.tickPadding = tickPadding;
        return this;
    }

    public FontSliderBar setTickTextSize(int tickTextSize) {
        this.tickTextSize = tickTextSize;
        return this;
    }

    public FontSliderBar setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        return this;
    }

    public FontSliderBar setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public FontSliderBar setOnChangeListener(OnSliderChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public FontSliderBar setCurrentIndex(int index) {
        // Clamped to 0..itemCount-1; e.g. with 5 items, 7 becomes 4 and -1 becomes 0. Before the
        // parts exist only the index is stored, and createParts places the thumb there later. The
        // listener is not told of this change.
        this.currentIndex = Math.max(0, Math.min(itemCount - 1, index));
        if (ruler != null && thumb != null) {
            thumb.setCenterX(ruler.getXOfIndex(currentIndex));
            invalidate();
        }
        return this;
    }

    public FontSliderBar setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public FontSliderBar build() {
        // Uses the current size; before the first layout width and height are 0, so createParts
        // returns at once and onSizeChanged builds the parts later.
        createParts(getWidth(), getHeight());
        requestLayout();
        invalidate();
        return this;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private float thumbRadius() {
        return 12 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height covers the tick text line (text size times 1.4 and 1.2), the gap, the thumb
        // diameter and the bottom margin; e.g. the defaults at density 2 give 47.04 + 20 + 48 + 20
        // = 135.04, cast to 135, plus padding.
        int wanted = (int) (tickTextSize * 1.4f * 1.2f + tickPadding + thumbRadius() * 2 + bottomMargin)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createParts(w, h);
    }

    private void createParts(int w, int h) {
        // A zero size means the view has not been laid out yet.
        if (w == 0 || h == 0) {
            return;
        }
        // ruler.release and thumb.releasePaints are called on the old parts before new ones
        // replace them.
        if (ruler != null) {
            ruler.release();
        }
        if (thumb != null) {
            thumb.releasePaints();
        }
        float radius = thumbRadius();
        // The thumb's centre sits one radius above the bottom margin, so the thumb rests on it,
        // and the ruler shares that centre line.
        float centerY = h - getPaddingBottom() - bottomMargin - radius;
        float startX = getPaddingLeft() + trackMargin;
        // The track runs between the two margins inside the padding; e.g. width 600, no padding
        // and margin 30 give startX 30 and length 540.
        float length = w - getPaddingRight() - trackMargin - startX;
        ruler = new ScaleRuler(startX, centerY, length, itemCount, radius, 2 * density,
                lineColor, textColor, tickTextSize, tickPadding);
        // The thumb starts at the stored index, so an index set before layout, or kept across a
        // resize, is shown.
        thumb = new CircleDot(ruler.getXOfIndex(currentIndex), centerY, Color.WHITE, thumbColor, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ruler == null || thumb == null) {
            return;
        }
        ruler.draw(canvas);
        thumb.draw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || ruler == null || thumb == null) {
            return false;
        }
        // x is clamped to the track ends, so a drag past either end keeps the thumb on the track
        // and getIndexAt gets an in-range x.
        float x = Math.max(ruler.getStartX(), Math.min(ruler.getEndX(), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running snap animation so that it doesn't keep moving the
                // thumb.
                if (animator != null) {
                    animator.cancel();
                }
                // Only a press on the thumb starts a drag, but a press elsewhere still returns
                // true so the UP arrives here.
                dragging = thumb.isHit(event.getX(), event.getY());
                if (dragging) {
                    thumb.select();
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumb.setCenterX(x);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                thumb.deselect();
                dragging = false;
                // CANCEL returns the thumb to the current index. UP snaps to the tick nearest the
                // clamped x whether or not a drag took place, so a tap anywhere on the track
                // selects that tick.
                snapTo(event.getAction() == MotionEvent.ACTION_CANCEL ? currentIndex : ruler.getIndexAt(x));
                return true;
            default:
                return true;
        }
    }

    private void snapTo(int index) {
        index = Math.max(0, Math.min(itemCount - 1, index));
        float target = ruler.getXOfIndex(index);
        if (animated) {
            // Animates from where the thumb is now to the tick over 150 ms; the animator is kept
            // in the field so the next ACTION_DOWN can cancel it.
            animator = ValueAnimator.ofFloat(thumb.getCenterX(), target);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                thumb.setCenterX((Float) a.getAnimatedValue());
                invalidate();
            });
            animator.start();
        } else {
            thumb.setCenterX(target);
            invalidate();
        }
        // The listener fires at once, before any animation ends, and only when the index really
        // changes.
        if (index != currentIndex) {
            currentIndex = index;
            if (listener != null) {
                listener.onSliderChanged(this, index);
            }
        }
    }
}
