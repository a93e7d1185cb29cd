/*
 * Wheel picker over SchoolSemester objects, showing each term's text and reporting the selected
 * semester object on confirm. A caller may preset the position with selectIndex before showing;
 * otherwise onCreate resets to the first semester. The adapter reads labels straight from the
 * semester list. Wheel changes set the selection by index while highlighting rows by matching
 * text.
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
import xzd.xiaozhida.com.bean.SchoolSemester;

public class SemesterPickerDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private SemesterAdapter adapter;
    private List<SchoolSemester> semesters;
    /**
     * Read only in onCreate; unless selectIndex ran first, resetSelection turns this initial 1
     * into 0 before use.
     */
    private int selectedIndex = 1;
    private TextView confirmView;
    private View contentView;
    /**
     * Size of the highlighted row's text; passed to the adapter and used by highlightItem.
     */
    private int itemTextSize = 20;
    /**
     * Size for rows that aren't highlighted; also passed to the adapter.
     */
    private int normalTextSize = 14;
    /**
     * Semester reported on confirm; set by selectIndex and by every wheel change.
     */
    private SchoolSemester selected;
    private OnSemesterSelectedListener listener;
    /**
     * onCreate calls resetSelection while this is still false.
     */
    private boolean hasSelection =false;//默认不传入选择值

    public SemesterPickerDialog(@NonNull Context context, List<SchoolSemester> semesters) {
        super(context, R.style.DialogTransparentNoTitle);
        this.context = context;
        this.semesters = semesters;
    }

    /**
     * The selection is taken from the new index i1, so semesters with identical text still resolve
     * to the right object. Highlighting uses the label at the current item.
     */
    private void onWheelChanged(WheelView wheel, int i, int i1){
        String string = (String) adapter.getItemText(wheel.getCurrentItem());
        highlightItem(string, adapter);
        selected = semesters.get(i1);
    }

    /**
     * Every created item view whose text equals the option gets itemTextSize in black, and the
     * rest get normalTextSize in grey. Duplicate labels highlight together.
     */
    private void highlightItem(String desicredOption, SemesterAdapter adapter){
        String color;
        ArrayList<View> innerViews = adapter.getItemViews();
        int j = innerViews.size();
        for(int i=0;i<j;i++){
            TextView view = (TextView)innerViews.get(i);
            String stringTemp = view.getText().toString();
            if(desicredOption.equals(stringTemp)){
                view.setTextSize(itemTextSize);
                color  = "#000000";
            }else {
                view.setTextSize(normalTextSize);
                color  = "#c0c0c0";
            }
            view.setTextColor(Color.parseColor(color));
        }
    }

    public int getDefaultIndex(){
        return 0;
    }

    /**
     * Selects the first semester; an empty list makes semesters.get throw
     * IndexOutOfBoundsException.
     */
    public void resetSelection(){
        selectIndex(getDefaultIndex());
        selectedIndex = 0;
    }

    public void setListener(OnSemesterSelectedListener listener){
        this.listener = listener;
    }

    /**
     * index must be within semesters. A call before show makes onCreate center the wheel there.
     */
    public void selectIndex(int index){
        selected = semesters.get(index);
        hasSelection = true;
        selectedIndex = index;
    }

    public interface OnSemesterSelectedListener{
        void onSemesterSelected(SchoolSemester selectedSemester);
    }

    /**
     * Shows each semester's getSchool_term_text in year_item's tv_year. Callers cast getItemText
     * to String, so that text must be a String.
     */
    private static class SemesterAdapter extends AbstractWheelTextAdapter{

        List<SchoolSemester> items;
        SemesterAdapter(Context context, List<SchoolSemester> items, int currentIndex, int currentSize, int desiredSize) {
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
            return items.get(index).getSchool_term_text();
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm reports selected and falls through to dismiss. The content panel returns early.
        // Outside and close dismiss without calling the listener.
        if (view == confirmView) {
            if (listener != null) {
                listener.onSemesterSelected(selected);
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
        outsideView.setOnClickListener(SemesterPickerDialog.this);
        contentView.setOnClickListener(SemesterPickerDialog.this);
        confirmView.setOnClickListener(SemesterPickerDialog.this);
        tv_close.setOnClickListener(SemesterPickerDialog.this);
        // Without a preset this sets index 0 and its semester before the adapter and wheel are
        // positioned.
        if(!hasSelection) resetSelection();
        // The adapter wraps the semester list directly, so labels come from the same objects the
        // wheel change picks from.
        this.adapter = new SemesterAdapter(context, semesters, this.selectedIndex, itemTextSize, normalTextSize);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(this.adapter);
        wheel.setCurrentItem(this.selectedIndex);
        wheel.addChangingListener((wv, i, i1) -> onWheelChanged(wv, i, i1));
        // Re-highlights when a scroll starts, ahead of the changing listener.
        wheel.addScrollingListener(new WheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                String string = (String) SemesterPickerDialog.this.adapter.getItemText(wheel.getCurrentItem());
                SemesterPickerDialog.this.highlightItem(string, SemesterPickerDialog.this.adapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }
}
