/*
 * Measures the list with a huge AT_MOST height, so it reports the full height of all its rows
 * instead of scrolling within a bounded height, whatever height its parent offers.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

//自定义可伸缩展开的列表，不设置最大高度的话就需要设置
public class CustomExpandableListView extends ExpandableListView {
    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
                java.lang.Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }
}
