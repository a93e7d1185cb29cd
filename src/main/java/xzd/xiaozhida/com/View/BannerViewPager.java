package xzd.xiaozhida.com.View;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

/**
 * Decides per move event from accumulated travel. A move returns false while total horizontal
 * travel exceeds total vertical travel, and true otherwise.
 */
public class BannerViewPager extends ViewPager {
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();
    private float totalDx;
    private float totalDy;

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplay(context);
    }

    private void initDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size=new Point();
        wm.getDefaultDisplay().getSize(size);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture's down passes here, also one that a page's row takes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.set(ev.getX(), ev.getY());
            totalDx = 0;
            totalDy = 0;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        currentPoint.x = ev.getX();
        currentPoint.y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            // Absolute steps are summed, for example moves (0,0) to (10,2) to (25,5) give totalDx
            // 25 and totalDy 5. The totals are reset on each down event, so they cover the
            // current gesture only.
            totalDx += Math.abs(x - downPoint.x);
            totalDy += Math.abs(y - downPoint.y);
            downPoint.x = x;
            downPoint.y = y;
            // Move events are passed to super.onTouchEvent, so ViewPager's own drag handling
            // sees them here.
            super.onTouchEvent(ev);
            if (totalDx > totalDy) {
                return false;
            } else {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
    }

    public interface OnSingleTouchListener {

    }
}
