package xzd.xiaozhida.com.View;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import app.dialog.ItemsRange;

/**
 * Keeps two pools. itemViews holds views for positions inside the adapter, or any position when
 * the wheel is cyclic. spareViews holds out-of-range views of a non-cyclic wheel. Each list is
 * created on its first recycle; the getters return null while a pool is empty.
 */
public class ViewRecycler {
    private List<View> itemViews;
    private List<View> spareViews;

    private WheelView wheel;

    ViewRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Adds a view to a list
     *
     * @param view the view to add
     * @param list the list to add it to
     * @return the same list
     */
    private List<View> addToList(View view, List<View> list) {
        // The list may be created here, so callers must store the returned reference.
        if (list == null) {
            list = new LinkedList<View>();
        }

        //add this view to list
        list.add(view);

        return list;
    }

    /**
     * Get the first view in list, then remove it in the list
     *
     * @param list the list need to handle
     * @return null if can't find the first view, the first view other wise
     */
    private View pollFirstView(List<View> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        // Taking from the head makes each pool first-in, first-out.
        View res = list.get(0);
        list.remove(0);

        return res;
    }

    /**
     * Recycles the view and put back to list.
     * @param view the view to recycle
     * @param itemIndex the index of view
     */
    private void recycle(View view, int itemIndex) {
        // check if this item view is still in adapter, for infinite loop
        int viewAdapterCount = wheel.getViewAdapter().getItemsCount();
        if ((itemIndex < 0 || itemIndex >= viewAdapterCount)
                && !wheel.isCyclic()) {
            // put spare view to spareViews for recycling
            spareViews = addToList(view, spareViews);
        } else {
            // Wraps negative positions of a cyclic wheel. With 5 items, -7 becomes 3.
            while(itemIndex < 0) {
                itemIndex += viewAdapterCount;
            }

            int index = (itemIndex % viewAdapterCount);

            // put item view to itemViews for recycling
            itemViews = addToList(view, itemViews);
        }
    }

    /**
     * Clears cached views
     */
    void clear() {
        if (itemViews != null) {
            itemViews.clear();
        }

        if (spareViews != null) {
            spareViews.clear();
        }
    }

    /**
     * Gets the cached view
     *
     * @return the cached spare view
     */
    View getSpareView() {
        return pollFirstView(spareViews);
    }

    /**
     * Gets the cached item view
     *
     * @return the cached item view
     */
    public View getItemView() {
        return pollFirstView(itemViews);
    }

    /**
     * Recycle all item views
     * @param cache the container layout contain all item views
     * @param startIndex the first index of item views
     * @param filter the index filter
     * @return the new first index
     */
    int recycleItemViews(LinearLayout cache, int startIndex, ItemsRange filter) {
        // i only advances when a child is kept, because removeViewAt shifts the later children
        // down. index advances on every step. Only removals at the front move startIndex. For
        // example, start 10 with 10 and 11 rejected returns 12.
        int index = startIndex;
        int i = 0;
        while (i < cache.getChildCount()) {
            if (!filter.contains(index)) {
                recycle(cache.getChildAt(i), index);
                cache.removeViewAt(i);
                if (i == 0) {   // we removed the first child
                    startIndex = index + 1;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }

        return startIndex;
    }
}
