/*
 * Lets the user pick one week from a list by scrolling a three-row wheel and confirming. onCreate
 * picks the starting index, builds one label per week in list order and hands the labels to a
 * ColorWheelAdapter, so a wheel index always refers to the same position in weeks. As the wheel
 * moves, the listeners enlarge and darken the centered label and keep selectedWeek in step.
 * Confirm passes that week to the WeekSelectListener and closes. Calling selectIndex before the
 * dialog is shown presets the start; otherwise the first week is chosen.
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
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.WheelView;
import xzd.xiaozhida.com.bean.WeekDay;

import app.adapter.AbstractWheelTextAdapter;

public class WeekPickerDialog extends Dialog implements View.OnClickListener {

    /**
     * The week reported on confirm; set by selectIndex and updated from the wheel position
     * whenever it changes.
     */
    private WeekDay selectedWeek = null;

    // 从外部传入的数据
    List<WeekDay> weeks;

    @Override
    public void onClick(View v) {
        // Confirm reports selectedWeek and dismisses; the background and cancel button fall into
        // the else branch and dismiss without reporting.
        if (v == confirmButton) {
            if (listener != null) {
                listener.onWeekSelected(selectedWeek);
            }
        } else if (v == outsideView) {
            // 点击该区域不关闭对话框
            return;
        } else {
            dismiss();
        }
        dismiss();
    }

    public interface WeekSelectListener {
        void onWeekSelected(WeekDay week);
    }

    private View outsideView;
    private TextView confirmButton;
    private WeekSelectListener listener;
    private Context context;

    // 为方便显示，我们将周次组装成一个简单的字符串列表
    private ArrayList<String> weekLabels = new ArrayList<>();

    /**
     * Wheel position shown first; onCreate passes it to both the adapter and setCurrentItem.
     */
    private int selectedIndex = 1;
    private int selectedTextSize = 20;
    private int normalTextSize = 14;

    private WeekPickerDialog.ColorWheelAdapter adapter;
    /**
     * Set by selectIndex so that onCreate keeps a preset choice instead of applying the default.
     */
    private boolean hasSelection = false;

    public WeekPickerDialog(Context context, List<WeekDay> weeks) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.weeks = weeks;
    }

    /**
     * 在 dialog 创建时，根据 weeks 拼出滚轮显示需要的 label
     */
    private void buildWeekLabels() {
        weekLabels.clear();
        for (int i = 0; i < weeks.size(); i++) {
                // substring(5) keeps everything from the sixth character on, so each start and end
                // string needs at least five characters; "abcdefgh" becomes "fgh".
                weekLabels.add(weeks.get(i).getWeek() + "(" + weeks.get(i).getStart_week().substring(5) + " ~ " + weeks.get(i).getEnd_week().substring(5) + ")");
        }
    }

    /**
     * Matches views by their text, not their position: every view showing centerText gets
     * selectedTextSize in black, and every other view gets normalTextSize in grey, so duplicate
     * labels are highlighted together. Each item view must be a TextView for the cast to hold.
     */
    private void highlightSelected(String centerText, WeekPickerDialog.ColorWheelAdapter mAdapter) {
        ArrayList<View> itemsToShow = mAdapter.getItemViews();
        int count = itemsToShow.size();
        for (int c = 0; c < count; c++) {
            TextView textCurrentItem = (TextView) itemsToShow.get(c);
            if (centerText.equals(textCurrentItem.getText().toString())) {
                textCurrentItem.setTextSize(selectedTextSize);
                textCurrentItem.setTextColor(Color.parseColor("#000000"));
            } else {
                textCurrentItem.setTextSize(normalTextSize);
                textCurrentItem.setTextColor(Color.parseColor("#c0c0c0"));
            }
        }
    }

    public int getDefaultIndex() {
        return 0;
    }

    public void selectDefault() {
        int select = getDefaultIndex();
        selectIndex(select);
        selectedIndex = 0;
    }

    public void setListener(WeekPickerDialog.WeekSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside weeks. selectDefault calls it with 0,
     * so an empty weeks list fails in onCreate unless a selection was preset.
     */
    public void selectIndex(int index) {
        this.selectedWeek = weeks.get(index);
        this.hasSelection = true;
        this.selectedIndex = index;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_week_picker);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        WheelView wheel = findViewById(R.id.wheel);
        View backgroundView = findViewById(R.id.outside_layout);
        outsideView = findViewById(R.id.content_layout);
        confirmButton = findViewById(R.id.confirm_btn);
        TextView cancelButton = findViewById(R.id.cancel_btn);

        // 监听背景点击
        backgroundView.setOnClickListener(this);
        outsideView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 初始化默认选中
        if (!hasSelection) {
            selectDefault();
        }

        // 构造显示列表
        buildWeekLabels();

        // 实例化适配器
        adapter = new WeekPickerDialog.ColorWheelAdapter(context, weekLabels, this.selectedIndex, selectedTextSize, normalTextSize);

        wheel.setVisibleItems(3);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(this.selectedIndex);

        final WeekPickerDialog picker = this;

        // 选中项变化时更新高亮和选中的周次
        wheel.addChangingListener(new WheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Reads the wheel's current item rather than newValue and uses that index for both
                // the highlighted text and selectedWeek, relying on labels and weeks sharing the
                // same order.
                String currentText = (String) picker.adapter.getItemText(wheel.getCurrentItem());
                picker.highlightSelected(currentText, picker.adapter);
                picker.selectedWeek = picker.weeks.get(wheel.getCurrentItem());
            }

        });

        wheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Refreshes the highlight as scrolling starts, without changing selectedWeek.
                String currentText = (String) picker.adapter.getItemText(wheel.getCurrentItem());
                picker.highlightSelected(currentText, picker.adapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }

    private class ColorWheelAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> labels;

        /**
         * Rows are inflated from row_color_item with their text placed in the color_name view; the
         * selected index and both text sizes go to the base adapter.
         */
        ColorWheelAdapter(Context context, ArrayList<String> labels, int selectIndex, int selectedTextSize, int normalTextSize) {
            super(context, R.layout.row_color_item, 0, selectIndex, selectedTextSize, normalTextSize);
            this.labels = labels;
            setItemTextResource(R.id.color_name);
        }

        @Override
        public int getItemsCount() {
            return labels.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return labels.get(index);
        }
    }

}
