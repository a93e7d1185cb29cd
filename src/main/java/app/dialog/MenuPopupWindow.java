/*
 * Presents a full-screen popup menu with two actions over a dim backdrop and reports the chosen
 * action as an index. The constructor inflates the layout and wires its views first, then
 * configures the popup with that view, so initViews must run before setupPopup. Choosing occupy
 * reports 0 and choosing leave reports 1, and neither closes the popup. Cancel, or a touch
 * released above the content panel, dismisses it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class MenuPopupWindow extends PopupWindow implements android.view.View.OnClickListener{

    private View menuView;
    TextView cancelButton;

    public interface OnMenuItemClickListener {
        void onMenuItemSelected(int itemIndex);
    }
    private OnMenuItemClickListener listener;



    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the popup itself becomes the container through
        // setContentView.
        menuView = inflater.inflate(R.layout.popup_window_in_manage_msg, null);

        RelativeLayout extraLayout = menuView.findViewById(R.id.layout_extra_in_show_pop_win);
        // The extra layout is routed to onClick, but no branch there matches its id.
        extraLayout.setOnClickListener(this);

        cancelButton = menuView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        TextView occupyTextview = menuView.findViewById(R.id.textview_occupy_in_show_pop_win);
        occupyTextview.setOnClickListener(this);

        TextView leaveTextview = menuView.findViewById(R.id.textview_leave_in_show_pop_win);
        leaveTextview.setOnClickListener(this);
    }

    public MenuPopupWindow(Context context) {
        initViews(context);
        setupPopup();
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void setupPopup() {
        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup receive touches and the back key, so back can close it.
        this.setFocusable(true);
        // Match-parent width and height plus this translucent background make the popup cover the
        // whole screen as a dim overlay.
        ColorDrawable dw = new ColorDrawable(menuView.getContext().getResources().getColor(R.color.transparent_black));
        this.setBackgroundDrawable(dw);

            menuView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = menuView.findViewById(R.id.layout_pop_win_content).getTop();//获取child元素
                    int y = (int) event.getY();
                    // Only the release of a touch is checked. When it lands above the content
                    // panel's top, for example y of 100 with a top of 400, the popup closes.
                    // Returning true consumes every touch on the root view either way.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

    }
    public void setOnMenuItemClickListener(MenuPopupWindow.OnMenuItemClickListener listener) {
        this.listener = listener;
    }



    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (view.getId() == R.id.textview_occupy_in_show_pop_win) {
            if (listener != null) {
                // Selecting an item leaves the popup open. Closing it is left to the listener or
                // the cancel button.
                listener.onMenuItemSelected(0);
            }
        }else if (view.getId() == R.id.textview_leave_in_show_pop_win) {
            if (listener != null) {
                listener.onMenuItemSelected(1);
            }
        }
    }
}
