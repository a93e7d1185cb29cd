/*
 * A horizontal scroll view that forwards each scroll-position change, after the base handling, to
 * one listener. Setting a new listener replaces the old one, and null stops notifications; the
 * listener receives this view with the new and old offsets.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private ScrollListener scrollListener;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollPosition(this, l, t, oldl, oldt);
        }
    }

    public void setOnCustomScrollChangeListener(ScrollListener listener){
        this.scrollListener = listener;
    }

    public interface ScrollListener {

        void onScrollPosition(CustomHorizontalScrollView customHorizontalScrollView, int l, int t, int oldl, int oldt);

    }
}
