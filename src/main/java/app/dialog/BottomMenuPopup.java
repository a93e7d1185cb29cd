/*
 * Shows a full-screen popup with two module choices and a cancel button, and reports a choice to a
 * listener as option 0 or 1. The constructor inflates the content view first and then builds the
 * window around it, so initViews must run before initPopup. A touch on the content view closes the
 * popup when it is released above the shadow view, and button clicks go through onClick. Picking
 * an option leaves the popup open, so the caller decides whether to dismiss it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import xzd.xiaozhida.com.R;

public class BottomMenuPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Null until setOnOptionSelectedListener is called, and option clicks are ignored while it is
     * null.
     */
    private OnOptionSelectedListener listener;
    private View contentView;
    TextView cancelButton;

    public BottomMenuPopup(Context context) {
        this.initViews(context);
        this.initPopup();
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_module, null);
        // onClick ignores this id, so a tap on the layout box is consumed here. It does not reach
        // the content view's touch listener, so it does not close the popup.
        this.contentView.findViewById(R.id.popup_layout).setOnClickListener(this);
        this.cancelButton = this.contentView.findViewById(R.id.cancel_button);
        (this.cancelButton).setOnClickListener(this);
        this.contentView.findViewById(R.id.module_commit).setOnClickListener(this);
        this.contentView.findViewById(R.id.module_student).setOnClickListener(this);
    }

    /**
     * Dismisses on finger-up (ACTION_UP) only when the touch lies above the shadow view's top
     * edge. The touch is always consumed.
     */
    private boolean onContentTouch(View v, MotionEvent event) {
        int shadowBottom = this.contentView.findViewById(R.id.shadow).getTop();
        int y = (int)event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP && y < shadowBottom) {
            this.dismiss();
        }
        return true;
    }

    @SuppressLint({"InlinedApi","ResourceAsColor","ClickableViewAccessibility"})
    private void initPopup() {
        this.setContentView(this.contentView);
        // Matching the parent in both directions makes the content view fill the screen. Taps
        // outside the visible menu therefore still land on it and reach onContentTouch.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setFocusable(true);
        // An empty background that is not null lets the popup react to outside touches and the
        // back key on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.popup_animation_fade);
        this.contentView.setOnTouchListener((v,event)->this.onContentTouch(v, event));
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id == R.id.cancel_button) {
            this.dismiss();
        } else {
            // Example: module_student with a listener set gives option 1. With no listener, or for
            // any other id such as the layout box, the click returns with no callback and no
            // dismissal.
            int option;
            if (id == R.id.module_commit) {
                if (this.listener == null) {
                    return;
                }
                option = 0;
            } else {
                if (id != R.id.module_student) {
                    return;
                }
                if (this.listener == null) {
                    return;
                }
                option = 1;
            }
            this.listener.onOptionSelected(option);
        }
    }
}
