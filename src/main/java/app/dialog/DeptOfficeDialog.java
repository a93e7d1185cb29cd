/*
 * Builds a bottom-anchored dialog entirely in code: a bar with cancel, a centred title and confirm
 * sits above two equal-width wheels listing department and office names. Both wheels read directly
 * from the lists passed to the constructor, so those lists are shared with the caller and are read
 * again whenever rows are drawn. Confirm reads the wheels' current positions, looks up the two
 * names and joins them. The listener is read only at tap time.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.View.WheelView;
import xzd.xiaozhida.com.bean.Options;

/**
 * Bottom dialog with a department wheel and an office wheel side by side. Confirm hands
 * "department/office" (the two names) to the listener, which may be set after show().
 */
public class DeptOfficeDialog extends Dialog {

    public interface DeptOfficeListener {
        void onSelected(String deptOffice);
    }

    private final List<Options> departments;
    private final List<Options> offices;
    private DeptOfficeListener listener;

    public DeptOfficeDialog(Context context, List<Options> departments, List<Options> offices) {
        super(context);
        this.departments = departments;
        this.offices = offices;
        // requestWindowFeature has to run before content is set, which happens later in onCreate;
        // here it removes the title area.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setListener(DeptOfficeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // density turns dp into pixels; for example, 14 dp at a density of 3.0 gives 42 px of
        // padding on each side.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", Color.parseColor("#999999"), density);
        TextView title = button(context, "选择部门/科室", Color.parseColor("#333333"), density);
        title.setGravity(Gravity.CENTER);
        TextView confirm = button(context, "确定", Color.parseColor("#3E8EF7"), density);
        bar.addView(cancel);
        // The title gets zero width and weight 1, so it takes all the space between cancel and
        // confirm.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        WheelView deptWheel = wheel(context, departments);
        WheelView officeWheel = wheel(context, offices);
        wheels.addView(deptWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(officeWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            // If either list is empty, no callback is made because there is no item to read, but
            // the dialog still closes. Otherwise, for example, "Math" and "Room 2" give "Math/Room
            // 2".
            if (listener != null && !departments.isEmpty() && !offices.isEmpty()) {
                listener.onSelected(departments.get(deptWheel.getCurrentItem()).getName()
                        + "/" + offices.get(officeWheel.getCurrentItem()).getName());
            }
            dismiss();
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width make the white root
            // show as a sheet along the bottom edge of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Used for the title as well as the two buttons, but only cancel and confirm get click
     * listeners.
     */
    private static TextView button(Context context, String text, int color, float density) {
        TextView view = new TextView(context);
        int pad = (int) (14 * density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(16);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    private static WheelView wheel(Context context, List<Options> options) {
        WheelView wheel = new WheelView(context);
        // Five rows show at once, with the current item among them.
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new WheelView.WheelAdapter() {
            @Override
            public int getItemsCount() {
                return options.size();
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                // A recycled TextView is reused and fully restyled here, so no setting from an
                // earlier row carries over.
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                text.setPadding(pad, pad, pad, pad);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(16);
                text.setSingleLine(true);
                text.setTextColor(Color.parseColor("#333333"));
                text.setText(options.get(index).getName());
                return text;
            }
        });
        return wheel;
    }
}
