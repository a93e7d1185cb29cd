/*
 * Bottom dialog that lets the user pick one course on a three-row wheel and returns it to a
 * listener on confirm. A course can be preselected with selectIndex before the dialog is shown;
 * otherwise onCreate falls back to index 0. The wheel's changing listener keeps selectedCourse in
 * step with the wheel. Both that listener and the start of a scroll restyle the rows, so the
 * current text is large and black and the others small and grey. Confirm passes selectedCourse to
 * the listener and closes the dialog.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapter.AbstractWheelTextAdapter;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.WheelView;
import xzd.xiaozhida.com.bean.KeMu;

public class CourseSelectDialog extends Dialog implements View.OnClickListener {
    private CourseAdapter adapter;
    /**
     * Text sizes in the TextView default unit, sp, for the current row and for the other rows.
     * Both values are also passed to the adapter.
     */
    private int selectedTextSize=20;
    private int normalTextSize=14;
    private List<KeMu.KeMuData> courses;
    private KeMu.KeMuData selectedCourse;
    private boolean hasSelection=false;
    /**
     * Set by selectIndex or selectDefault before the wheel is built, and used as the wheel's
     * starting item. It is not updated when the wheel turns.
     */
    private int selectedIndex=1;
    private View cancelArea;
    private OnCourseSelectedListener listener;
    private Context context;
    private TextView confirmButton;

    /**
     * Supplies one wheel row per list entry, showing the course name in item_text inside each item
     * layout.
     */
    private static class CourseAdapter extends AbstractWheelTextAdapter {
        List<KeMu.KeMuData> courses;

        CourseAdapter(Context context,List<KeMu.KeMuData> courses,int currentItem,int value_size,int label_size) {
            super(context, R.layout.item_chengji_option_list, 0,currentItem,value_size,label_size);
            this.courses=courses;
            setItemTextResource(R.id.item_text);
        }

        @Override
        public int getItemsCount() {
            return courses.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return this.courses.get(index).getCourse_name();
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            return super.getItemView(index, cachedView, parent);
        }
    }

    public CourseSelectDialog(Context context,List<KeMu.KeMuData> courses) {
        super(context, R.style.dialog_bottom);
        this.context=context;
        this.courses=courses;
    }

    /**
     * Restyles the rows by the wheel's current item, then stores the course at newValue. The list
     * and the wheel share indices, so newValue 2 selects courses.get(2).
     */
    private void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        highlightItem((String) adapter.getItemText(wheel.getCurrentItem()),adapter);
        selectedCourse=courses.get(newValue);
    }

    /**
     * Rows are matched by their text, so two courses with the same name are both highlighted. Each
     * view the adapter reports is cast to TextView. Example: if the current value is Math, a row
     * showing Math gets size 20 in black and a row showing Art gets size 14 in grey.
     */
    private void highlightItem(String curValue,CourseAdapter adapter) {
        ArrayList<View> arrayList = adapter.getItemViews();
        int n = arrayList.size();
        for (int i = 0; i < n; i++) {
            TextView itemText = (TextView) arrayList.get(i);
            String currentText = itemText.getText().toString();
            String color;
            if (curValue.equals(currentText)) {
                itemText.setTextSize(selectedTextSize);
                color = "#000000";
            } else {
                itemText.setTextSize(normalTextSize);
                color = "#c0c0c0";
            }
            itemText.setTextColor(Color.parseColor(color));
        }
    }

    public int getDefaultIndex() {
        return 0;
    }

    public void selectDefault() {
        selectIndex(getDefaultIndex());
        selectedIndex=0;
    }

    public void setOnCourseSelectedListener(OnCourseSelectedListener listener) {
        this.listener=listener;
    }

    /**
     * Call this before the dialog is first shown, so onCreate starts the wheel here and skips the
     * default. An index outside the list throws from List.get.
     */
    public void selectIndex(int index) {
        selectedCourse=courses.get(index);
        hasSelection=true;
        selectedIndex=index;
    }

    @Override
    public void onClick(View view) {
        // Confirm reports the stored course. The cancel area returns without dismissing, while the
        // top area and the cancel text fall through to dismiss.
        if (view == confirmButton) {
            if (listener!=null) {
                listener.onCourseSelected(selectedCourse);
            }
        } else if (view == cancelArea) {
            return;
        }
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_select);
        // API 21+ draws under a transparent status bar. Older versions fall back to the
        // translucent status flag, which needs API 19 (KITKAT), hence the @TargetApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = this.getWindow();
            Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        WheelView wheelView = findViewById(R.id.course_wheel);
        View topArea = findViewById(R.id.top_area);
        cancelArea = findViewById(R.id.cancel_area);
        confirmButton = findViewById(R.id.confirm_button);
        TextView cancelTextView = findViewById(R.id.cancel_button_text);
        topArea.setOnClickListener(this);
        cancelArea.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        // With an empty course list this default selection throws, because selectIndex calls
        // courses.get(0).
        if (! hasSelection) {
            selectDefault();
        }
        // The adapter takes the final selectedIndex, so it is built only after the default
        // selection above.
        adapter=new CourseAdapter(context,courses,selectedIndex,selectedTextSize,normalTextSize);
        wheelView.setVisibleItems(3);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(selectedIndex);
        wheelView.addChangingListener((wheel, oldValue, newValue) -> onWheelChanged(wheel,oldValue,newValue));
        // Restyles the rows when a scroll begins; nothing runs when it ends.
        wheelView.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                String  ss=(String) adapter.getItemText(wheel.getCurrentItem());
                highlightItem(ss,adapter);
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
    }

    public interface OnCourseSelectedListener {
        void onCourseSelected(KeMu.KeMuData course);
    }
}
