package xzd.xiaozhida.com.View.Slidingmenu;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Side drawer. The view declared inside it in the layout (or handed over by
 * SlidingFragmentActivity) is the content; setMenu puts the menu behind it. Opening slides the
 * content aside until only behindOffset of it is left in view. The menu opens by a swipe (from the
 * edge, or anywhere in fullscreen touch mode) or by showMenu/toggle; a tap on the content part
 * left in view goes to the click listener, or closes the menu when there is none.
 */
public class SlidingMenu extends ViewGroup {

    /** Menu on the left; the content moves right. */
    public static final int LEFT = 0;
    /** Menu on the right; the content moves left. */
    public static final int RIGHT = 1;
    /** Swipes open the menu only from the edge of the content. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Swipes open the menu from anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;
    private int behindOffset;
    private float fadeDegree;

    private View menu;
    // 0 = closed, 1 = open
    private float openFraction;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int edgeSize;
    private final Paint fadePaint = new Paint();
    private float downX, downY, lastX;
    private boolean dragging;
    private boolean dragAllowed;
    private VelocityTracker velocityTracker;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int dimenRes) {
        shadowWidth = getResources().getDimensionPixelSize(dimenRes);
        invalidate();
    }

    public void setShadowDrawable(int drawableRes) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    /**
     * Shadow of a menu on the right; without it the right side uses the main shadow.
     */
    public void setSecondaryShadowDrawable(int drawableRes) {
        secondaryShadowDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        requestLayout();
    }

    /**
     * How dark the menu is while it is covered, from 0 (never) to 1 (black when closed).
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = Math.max(0f, Math.min(1f, fadeDegree));
        invalidate();
    }

    public void setOffsetFadeDegree(float fadeDegree) {
        setFadeDegree(fadeDegree);
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // Index 0 keeps the menu under the content.
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * The content is the last child; the menu, when set, is the first.
     */
    private View getContent() {
        int count = getChildCount();
        if (count == 0) {
            return null;
        }
        View last = getChildAt(count - 1);
        return last == menu ? null : last;
    }

    public boolean isMenuShowing() {
        return openFraction > 0.5f;
    }

    public boolean isOpen() {
        return isMenuShowing();
    }

    public void showMenu() {
        animateTo(1f);
    }

    public void showContent() {
        animateTo(0f);
    }

    public void close() {
        showContent();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration((long) (250 * Math.abs(target - openFraction)) + 1);
        animator.addUpdateListener(a -> setOpenFraction((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = Math.max(0f, Math.min(1f, fraction));
        View content = getContent();
        if (content != null) {
            content.setTranslationX((mode == LEFT ? 1 : -1) * openFraction * getMenuWidth());
        }
        if (menu != null) {
            menu.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContent();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (menu != null) {
            int menuWidth = Math.max(0, width - behindOffset);
            int left = mode == LEFT ? 0 : width - menuWidth;
            menu.layout(left, 0, left + menuWidth, height);
        }
        setOpenFraction(openFraction);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == getContent() && openFraction > 0) {
            // The shadow lies along the content edge next to the menu.
            Drawable shadow = mode == RIGHT && secondaryShadowDrawable != null ? secondaryShadowDrawable : shadowDrawable;
            if (shadow != null && shadowWidth > 0) {
                int edge = (int) child.getTranslationX() + (mode == LEFT ? 0 : getWidth());
                int left = mode == LEFT ? edge - shadowWidth : edge;
                shadow.setBounds(left, 0, left + shadowWidth, getHeight());
                shadow.draw(canvas);
            }
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == menu && fadeDegree > 0) {
            fadePaint.setAlpha((int) (255 * fadeDegree * (1 - openFraction)));
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
        }
        return result;
    }

    /**
     * Whether a touch at x lies on the part of the content still in view when the menu is open.
     */
    private boolean onVisibleContent(float x) {
        return mode == LEFT ? x >= getMenuWidth() : x <= getWidth() - getMenuWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (isMenuShowing()) {
                    dragAllowed = onVisibleContent(downX);
                    // Touches on the uncovered content belong to the drawer, not to the content.
                    return dragAllowed;
                }
                dragAllowed = touchModeAbove == TOUCHMODE_FULLSCREEN
                        || (mode == LEFT ? downX <= edgeSize : downX >= getWidth() - edgeSize);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragAllowed && startsDrag(ev)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // A closed menu only follows a swipe in its opening direction.
        boolean opening = mode == LEFT ? dx > 0 : dx < 0;
        return isMenuShowing() || opening;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menu == null) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (animator != null) {
                    animator.cancel();
                }
                return dragAllowed || isMenuShowing();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragAllowed && startsDrag(ev)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && getMenuWidth() > 0) {
                    float dx = ev.getX() - lastX;
                    setOpenFraction(openFraction + (mode == LEFT ? dx : -dx) / getMenuWidth());
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * (mode == LEFT ? 1 : -1);
                    if (Math.abs(velocity) > 1000) {
                        animateTo(velocity > 0 ? 1f : 0f);
                    } else {
                        animateTo(openFraction > 0.5f ? 1f : 0f);
                    }
                } else if (isMenuShowing() && onVisibleContent(ev.getX())) {
                    if (!performClick()) {
                        showContent();
                    }
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    animateTo(openFraction > 0.5f ? 1f : 0f);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Wraps a content view that is not yet in a layout, for SlidingFragmentActivity.
     */
    void setContent(View view) {
        View old = getContent();
        if (old != null) {
            removeView(old);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }
}
