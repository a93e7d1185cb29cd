/*
 * Shows a full-width popup with a ClassItem's title and its students in a grid, and reports a
 * tapped student through ItemSelectListener. The constructor stores the provider, inflates and
 * fills the content in initViews, then hands that view to the window in setupWindow; setupWindow
 * needs contentView, so initViews must run first. A tap on the close layout or a release above the
 * content area dismisses the popup, while picking a student leaves it open.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import app.adapter.LabelAdapter;
import app.contacts.ClassItem;
import app.contacts.ContactPerson;

import xzd.xiaozhida.com.R;

public class GridPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private ItemSelectListener itemListener;
    private ClassItem provider;
    /**
     * Fetched once from the provider in initViews and shared by the adapter and the click handler,
     * so grid positions index this same list.
     */
    List<ContactPerson> items;

    public interface ItemSelectListener {
        void onItemSelected(ContactPerson item);
    }

    public GridPopupWindow(Context contex, ClassItem provider, String headerResourceName) {
        super(contex);
        this.provider = provider;
        initViews(contex);
        setupWindow();
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_grid, null);
        LinearLayout root = contentView.findViewById(R.id.layout_close);
        root.setOnClickListener(this);
        TextView titleView = contentView.findViewById(R.id.tv_title);
        GridView gridView = contentView.findViewById(R.id.gv_contacts);
        items = provider.getStudents();
        gridView.setAdapter(new LabelAdapter(context, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    // Selecting a student does not dismiss the popup. The listener is read at
                    // click time, so it may be set after construction.
                    itemListener.onItemSelected(items.get(position));
                }
            }
        });
        titleView.setText(provider.getTitle());
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void setupWindow() {
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(contentView.getContext().getResources().getColor(R.color.popup_window_bg)));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of layout_content inside the content view is the boundary, and a release
                // above it counts as a tap outside the grid.
                int height = contentView.findViewById(R.id.layout_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view itself, including downs
                // and moves that do not dismiss.
                return true;
            }
        });
    }

    public void setItemListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only layout_close is registered with this listener.
        switch (v.getId()) {
            case R.id.layout_close:
                dismiss();
                break;
        }
    }
}
