/*
 * A full-width popup, as tall as its content, listing groups of Mouble items through a
 * ModuleGroupAdapter. The groups list is stored before initView runs because initView builds the
 * adapter from it. setupWindow must follow initView since it uses the inflated content view.
 * Lifting a finger above the top of pop_layout dismisses the popup.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Mouble;

import app.adapter.ModuleGroupAdapter;

public class ModuleGroupPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;
    List<List<Mouble>> groups;

    public interface ItemClickListener {
        void onViewClick(View view);
    }

    private ItemClickListener listener;

    public ModuleGroupPopup(Context context, List<List<Mouble>> groups) {
        super(context);
        this.groups = groups;
        initView(context);
        setupWindow();
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mouble_popup, null);
        ListView listView = contentView.findViewById(R.id.groups_listView);
        listView.setAdapter(new ModuleGroupAdapter(groups, context));
    }

    /**
     * Returns true for every event so the content view consumes all touches; only ACTION_UP above
     * the top of pop_layout dismisses.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        int height = contentView.findViewById(R.id.pop_layout).getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }
        return true;
    }

    @SuppressLint({"InlinedApi", "ResourceAsColor", "ClickableViewAccessibility"})
    private void setupWindow() {
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(contentView.getResources().getColor(R.color.subRegion)));
        contentView.setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    /**
     * Hands the clicked view to listener, if one is set.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onViewClick(view);
        }
    }
}
