/*
 * A vertical-only picker wheel built on SnappingListView: at construction it sets centring, hides
 * the scrollbar, keeps unselected items fully opaque and sets a background drawable. It plays a
 * click sound each time the selection changes. After each layout it stores in centerRect the band
 * at the gallery's centre that one row would fill.
 */
package xzd.xiaozhida.com.View.SelectCity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import xzd.xiaozhida.com.R;

public class WheelView extends SnappingListView {
    private Rect centerRect = new Rect();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWheel(context);
    }

    private void initWheel(Context context) {
        setVerticalScrollBarEnabled(false);
        setSlotInCenter(true);
        // The override below rejects HORIZONTAL.
        setOrientation(VERTICAL);

        setGravity(Gravity.CENTER_HORIZONTAL);
        setUnselectedAlpha(1.0f);
        // Lets the view's own drawing run, since containers skip it by default.
        setWillNotDraw(false);

        getContext().getResources().getDrawable(R.drawable.my_carousel_gradient_unselected_holo);
        setBackgroundResource(R.drawable.my_carousel_gradient_selected_holo);
        setSoundEffectsEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int center = getCenterOfGallery();

        View childView0 = getChildAt(0);
        // With no child yet, the band falls back to 50 px: a centre of 300 gives top 275 and
        // bottom 325, while a 60 px first child gives 270 to 330.
        int childHeight = 50;
        if (null != childView0) {
            childHeight = childView0.getMeasuredHeight();
        }

        int top = center - childHeight / 2;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = top + childHeight;

        centerRect.set(left, top, right, bottom);
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();

        playSoundEffect(android.view.SoundEffectConstants.CLICK);
    }

    @Override
    public void setOrientation(int orientation) {
        // HORIZONTAL is refused with an exception here, including from the constructor path.
        if (HORIZONTAL == orientation) {
            throw new IllegalArgumentException("The orientation must be VERTICAL");
        }

        super.setOrientation(orientation);
    }
}
