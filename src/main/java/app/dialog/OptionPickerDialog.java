/*
 * Wheel picker over a list of Options, showing each option's name and reporting the chosen name on
 * confirm. A caller may preset the position with selectIndex before showing; otherwise onCreate
 * resets to the first option. onCreate copies the names into names, builds the adapter on them and
 * centers the wheel on selectedIndex. Wheel changes update selectedName and re-highlight the
 * centered row, which confirm then passes to the listener.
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

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapter.AbstractWheelTextAdapter;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.WheelView;
import xzd.xiaozhida.com.bean.Options;

public class OptionPickerDialog extends Dialog implements View.OnClickListener {
    private OnOptionSelectListener listener;
    List<Options> options;
    private final ArrayList<String> names = new ArrayList<>();
    private final Context context;
    private OptionAdapter adapter;
    /**
     * Read only in onCreate; unless selectIndex ran first, resetSelection replaces this initial 1
     * with 0 before the wheel uses it.
     */
    private int selectedIndex = 1;
    /**
     * Name reported on confirm; set by selectIndex and by each wheel change.
     */
    private String selectedName;
    /**
     * Set once selectIndex runs, telling onCreate to keep the caller's preset instead of
     * resetting.
     */
    private boolean hasSelection = false;
    private TextView confirmView;
    private View contentView;
    public OptionPickerDialog(@NonNull Context context, List<Options> options) {
        super(context, R.style.DialogTransparentNoTitle);
        this.context = context;
        this.options = options;
    }

    public int getDefaultIndex(){
        return 0;
    }

    /**
     * Selects the first option; an empty options list makes options.get throw
     * IndexOutOfBoundsException here.
     */
    public void resetSelection(){
        selectIndex(getDefaultIndex());
        selectedIndex = 0;
    }

    /**
     * Cleared first so a repeated onCreate rebuilds the labels instead of appending duplicates.
     */
    private void fillNames(){
        names.clear();
        for (int i = 0; i < options.size(); i++) names.add(options.get(i).getName());
    }
    
    /**
     * Reads the label at the wheel's current item rather than using the index arguments, then
     * highlights it and stores it as the selection.
     */
    private void onItemChanged(WheelView wheel, int i, int i1) {
        String string = (String) OptionPickerDialog.this.adapter.getItemText(wheel.getCurrentItem());
        OptionPickerDialog.this.highlightItem(string, OptionPickerDialog.this.adapter);
        OptionPickerDialog.this.selectedName = string;
    }

    /**
     * Walks every item view the adapter has created and matches by text. A matching row gets 20sp
     * black and every other row 14sp grey. Two options with the same name would both be
     * highlighted.
     */
    private void highlightItem(String desicredOption, OptionAdapter adapter){
        String color;
        ArrayList<View> innerViews = adapter.getItemViews();
        int j = innerViews.size();
        for(int i=0;i<j;i++){
            TextView view = (TextView)innerViews.get(i);
            String stringTemp = view.getText().toString();
            if(desicredOption.equals(stringTemp)){
                view.setTextSize(20);
                color  = "#000000";
            }else {
                view.setTextSize(14);
                color  = "#c0c0c0";
            }
            view.setTextColor(Color.parseColor(color));
        }
    }

    public void setListener(OnOptionSelectListener listener){
        this.listener = listener;
    }

    /**
     * index must be within options. Called before show, it makes onCreate center the wheel there.
     */
    public void selectIndex(int index){
        selectedName = options.get(index).getName();
        hasSelection = true;
        selectedIndex = index;
    }

    /**
     * Text adapter over the name list. Rows inflate year_item and the label goes into its tv_year
     * view.
     */
    private static class OptionAdapter extends AbstractWheelTextAdapter{

        ArrayList<String> items;
        OptionAdapter(Context context, ArrayList<String> items, int currentIndex, int currentSize, int desiredSize) {
            super(context, R.layout.year_item, 0, currentIndex, currentSize, desiredSize);
            this.items = items;
            super.setItemTextResource(R.id.tv_year);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm reports selectedName and falls through to dismiss. The content panel returns
        // early so it stays open. Outside and close dismiss without a callback.
        if (view == confirmView) {
            if (listener != null) {
                listener.onOptionSelected(selectedName);
            }
        } else if (view == contentView) {
            //点击内容区域不关闭
            return;
        }
        dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.year_picker_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //添加Flag把状态栏设为可绘制模式
            window.setStatusBarColor(Color.TRANSPARENT);
            //设置状态栏颜色为透明
        } else {
            Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WheelView wheel = findViewById(R.id.wv_year);
        View outsideView = findViewById(R.id.view_outside);
        contentView = findViewById(R.id.ll_switch_school);
        confirmView = findViewById(R.id.tv_confirm);
        TextView tv_close = findViewById(R.id.tv_close);
        outsideView.setOnClickListener(OptionPickerDialog.this);
        contentView.setOnClickListener(OptionPickerDialog.this);
        confirmView.setOnClickListener(OptionPickerDialog.this);
        tv_close.setOnClickListener(OptionPickerDialog.this);
        // Without a preset this picks index 0 before the adapter is built around selectedIndex.
        if(!hasSelection) resetSelection();
        fillNames();
        this.adapter = new OptionAdapter(context, this.names, this.selectedIndex, 20, 14);
        // Three rows are visible, so the selected one sits between its neighbors.
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(this.adapter);
        wheel.setCurrentItem(this.selectedIndex);
        wheel.addChangingListener((wv, i, i1) -> onItemChanged(wv, i, i1));
        // Re-highlights when a scroll begins, keeping the styling in step before the changing
        // listener fires.
        wheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                String string = (String) OptionPickerDialog.this.adapter.getItemText(wheel.getCurrentItem());
                OptionPickerDialog.this.highlightItem(string, OptionPickerDialog.this.adapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }

    public interface OnOptionSelectListener {
        void onOptionSelected(String option);
    }
}
