/*
 * Adds a pinned group header to an expandable list. The header view is never added as a child:
 * this class measures it in onMeasure, places it in onLayout and updateHeader, and draws it last
 * in dispatchDraw. Scroll and layout both pass the first visible position to updateHeader, and the
 * adapter's getHeaderState decides whether the header is hidden, fixed at the top or pushed up and
 * faded. The adapter must implement HeaderAdapter, and setHeaderView must be called before the
 * header can appear.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class CustomExpandListview extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {
    private HeaderAdapter headerAdapter;
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    /**
     * Starts at -1 so the first real state from the adapter counts as a change and lays the header
     * out.
     */
    private int lastHeaderState = -1;

    public CustomExpandListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    private void registerListeners() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast requires the adapter to implement HeaderAdapter, or setAdapter throws
        // ClassCastException; updateHeader later casts this same object back to
        // ExpandableListAdapter.
        headerAdapter = (HeaderAdapter) adapter;
    }

    public interface HeaderAdapter {
        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        long pos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = getPackedPositionGroup(pos);
        int childPos = getPackedPositionChild(pos);

        // Without an adapter the last state is kept, so layout before setAdapter is harmless.
        int newHeaderState = headerAdapter != null ? headerAdapter.getHeaderState(groupPos, childPos) : lastHeaderState;
        // The header is placed back at the top only when the adapter's state has changed since the
        // last layout.
        if (headerView != null && headerAdapter != null && newHeaderState != lastHeaderState) {
            lastHeaderState = newHeaderState;
            headerView.layout(0, 0, headerWidth, headerHeight);
        }

        updateHeader(groupPos, childPos);
    }

    public void updateHeader(int groupPos, int childPos) {
        if (headerView == null || headerAdapter == null || ((ExpandableListAdapter) headerAdapter).getGroupCount() == 0) {
            return;
        }

        final int headerState = headerAdapter.getHeaderState(groupPos, childPos);
        switch (headerState) {
            case 0:
                headerVisible = false;
                break;

            case 1:
                headerAdapter.configureHeader(headerView, groupPos, childPos, 0xFF);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;

            case 2:
                // The first visible row must exist here. With a header height of 100 and that
                // row's bottom at 40, the offset is -60 and alpha is 255 * 40 / 100 = 102, so the
                // header slides up and fades as the next group arrives.
                int top = getChildAt(0).getBottom();
                int bottom = headerView.getHeight();
                int offset = 0;
                int fadeHeight = 0;
                int alpha = 0xFF;
                if (top < bottom) {
                    offset = top - bottom;
                    fadeHeight = bottom + offset;
                    alpha = 0xFF * fadeHeight / bottom;
                }
                headerAdapter.configureHeader(headerView, groupPos, childPos, alpha);
                if (headerView.getTop() != offset) {
                    headerView.layout(0, offset, headerWidth, offset + headerHeight);
                }
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawing after the children keeps the header on top of the rows it overlaps.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The layout params let measureChild size the header at full width and its own height;
        // requestLayout then triggers the onMeasure pass that fills headerWidth and headerHeight.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (this.headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes every group click, so tapping a group never expands or collapses
        // it.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        long pos = getExpandableListPosition(firstVisibleItem);
        int groupPos = getPackedPositionGroup(pos);
        int childPos = getPackedPositionChild(pos);

        updateHeader(groupPos, childPos);
    }
}
