/*
 * Base for the wheel views. It holds the adapter and selected position that subclasses fill in and
 * passes selection and scrolling events to one optional listener. Subclasses call
 * fireItemScrolling while moving and fireItemSelected after the selection changed.
 */
package xzd.xiaozhida.com.View.SelectCity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the address wheels: an adapter, a selected position and a listener told when the
 * selection settles and while the wheel moves.
 */
public abstract class AbstractWheelView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(AbstractWheelView<?> parent, View view, int position, long id);

        void onItemScrolling(AbstractWheelView<?> parent);
    }

    protected T adapter;
    /**
     * Set by subclasses; starts at 0.
     */
    protected int selectedPosition;
    private OnItemSelectedListener listener;

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    protected void fireItemSelected(View view) {
        // Skipped when no listener or adapter is set, or when the position is past the end of the
        // adapter, e.g. after the data shrank.
        if (listener != null && adapter != null && selectedPosition < adapter.getCount()) {
            listener.onItemSelected(this, view, selectedPosition, adapter.getItemId(selectedPosition));
        }
    }

    protected void fireItemScrolling() {
        if (listener != null) {
            listener.onItemScrolling(this);
        }
    }
}
