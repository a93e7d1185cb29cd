/*
 * A full-screen popup with a close button and a confirm button. Lifting a finger on the content
 * view above the top of countBarLayout dismisses it, and the close button dismisses it directly.
 * Confirm reports the value 1 to the IntSelectListener and leaves the popup open.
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

public class CountPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;

    public CountPopup(Context context) {
        initView(context);
        setupWindow();
    }

    public interface IntSelectListener {
        void onSelect(int value);
    }

    private IntSelectListener listener;

    TextView closeButton;

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_count_picker, null);
        RelativeLayout outsideLayout = contentView.findViewById(R.id.count_picker);
        outsideLayout.setOnClickListener(this);

        closeButton = contentView.findViewById(R.id.dialog_button);
        closeButton.setOnClickListener(this);

        TextView confirmButton = contentView.findViewById(R.id.countConfirm);
        confirmButton.setOnClickListener(this);
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor"})
    private void setupWindow() {
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(contentView.getResources().getColor(R.color.subRegion)));

        // Consumes every touch on the content view. The bar's top is read at touch time and is the
        // line above which a lifted finger dismisses: with the bar at y=600, lifting at y=400
        // dismisses and lifting at y=700 does not.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.countBarLayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    public void setListener(IntSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The count_picker layout also routes here but matches neither id, so a click on it does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button) {
            dismiss();
        } else if (view.getId() == R.id.countConfirm) {
            if (listener != null)
                listener.onSelect(1);
        }
    }
}
