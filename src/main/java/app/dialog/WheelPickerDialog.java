/*
 * A dialog for picking one string from a list on a WheelView with three visible rows; the choice
 * goes out through OnValueSelectedListener. A caller may call selectIndex before the dialog is
 * shown to preselect an entry; otherwise onCreate falls back to selectDefault and index 0.
 * onCreate then builds the adapter around that index. While the wheel turns, onWheelScrolled keeps
 * selectedValue equal to the centre item and restyles the visible rows. Confirm sends
 * selectedValue to the listener and closes the dialog, while a tap on the popup background is
 * ignored.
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

public class WheelPickerDialog extends Dialog implements View.OnClickListener {

    private WheelTextAdapter wheelAdapter;
    List<String> items;
    /**
     * Starts at 1 but is always overwritten before onCreate reads it, either by selectIndex or by
     * selectDefault.
     */
    private int currentIndex = 1;
    /**
     * The centre row's text size. It is used by updateTextStyles and also passed to the adapter.
     */
    private int selectedTextSize = 20;
    private int normalTextSize = 14;
    /**
     * Set only by selectIndex. It tells onCreate that a caller already chose an entry, so the
     * default must not overwrite it.
     */
    private boolean hasSelected = false;
    private String selectedValue;
    private Context context;
    private View cancelView;
    private TextView confirmButton;
    private OnValueSelectedListener selectionListener;

    //构造方法
    public WheelPickerDialog(Context context, List<String> vars) {
        super(context, R.style.PopupDialog);
        this.context = context;
        items = vars;
    }

    //滚动时，高亮显示中间的，其他灰色。
    private void onWheelScrolled(WheelView wheel, int oldValue, int newValue) {
        String currentText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
        updateTextStyles(currentText, wheelAdapter);
        selectedValue = currentText;
    }

    //设置TextView的样式
    private void updateTextStyles(String currentText, WheelTextAdapter adapter) {
        String textColor;
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();

        for (int i = 0; i < size; i++) {

            TextView view = (TextView) arrayList.get(i);

            if (currentText.equals(view.getText().toString()))
            {
                view.setTextSize(selectedTextSize);
                textColor = "#000000";
            }
            else {
                view.setTextSize(normalTextSize);
                textColor = "#c0c0c0";
            }
            view.setTextColor(Color.parseColor(textColor));
        }
    }

    public int getDefaultIndex(){
        return 0;
    }

    /**
     * items must not be empty, because selectIndex(0) reads the first entry.
     */
    public void selectDefault(){
        int index = getDefaultIndex();
        selectIndex(index);
        currentIndex = 0;
    }

    public void setSelectionListener(OnValueSelectedListener listener){
        selectionListener = listener;
    }
    //设置选中的数据在list中的index
    public void selectIndex(int index){
        selectedValue = items.get(index);
        hasSelected = true;
        currentIndex = index;
    }

    @Override
    public void onClick(View v) {

        // Confirm calls the listener and then falls through to dismiss. A background tap returns
        // without closing, and the close and cancel controls just dismiss.
        if(v == confirmButton){
            if(selectionListener != null) selectionListener.onValueSelected(selectedValue);
        }
        else if(v == cancelView)return;
        dismiss();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzd_wheel_date_picker);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上修改状态栏
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {//4.4以上修改状态栏
           Window window = getWindow();
           Objects.requireNonNull(window);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        WheelView wheel = findViewById(R.id.picker_wheel);
        View closeView = findViewById(R.id.close_button);
        cancelView = findViewById(R.id.popup_view);//弹出菜单背景
        confirmButton = findViewById(R.id.positive_button);//确定按钮
        TextView cancelButton = findViewById(R.id.negative_button);//取消按钮

        closeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        //尚未选择数据时，选取默认值
        if(!hasSelected) selectDefault();

        // The adapter is created only after the index is settled, so the wheel opens on the
        // preselected or default row.
        wheelAdapter = new WheelTextAdapter(context, items, currentIndex
                , selectedTextSize, normalTextSize);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(wheelAdapter);
        wheel.setCurrentItem(currentIndex);
        // The changing listener keeps value and styling current on each item change. The scrolling
        // listener restyles as soon as a drag starts, and its finish callback is left empty.
        wheel.addChangingListener(this::onWheelScrolled);

        wheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                String currentText = (String)wheelAdapter.getItemText(wheel.getCurrentItem());
                updateTextStyles(currentText, wheelAdapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) { }
        });

    }

    public interface OnValueSelectedListener{
        void onValueSelected(String result);
    }

    /**
     * Serves the list by index to the wheel: getItemsCount gives its size and getItemText supplies
     * the text for each row's date_text view.
     */
    private class WheelTextAdapter extends AbstractWheelTextAdapter {
        List<String> itemList;

        WheelTextAdapter(Context context, List<String> vars, int currentItem
                , int textSize, int normalTextSize) {
            super(context, R.layout.xzd_date_layout, 0, currentItem
                    , textSize, normalTextSize);
            itemList = vars;
            setItemTextResource(R.id.date_text);//这个方法是用来设置 textViewID的
        }

        @Override
        public int getItemsCount() {
            return itemList.size();
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {
            return super.getItem(position, convertView, parent);
        }

        @Override//这个函数是去设置每一个条目显示的内容
        protected CharSequence getItemText(int index) {
            return itemList.get(index);
        }
    }
}
