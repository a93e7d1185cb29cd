/*
 * Lets the user pick one of twenty consecutive numbers, startValue+1 to startValue+20, on a
 * three-row wheel and returns the pick as a string. selectValue and resetSelection set both
 * selectedValue and the wheel index selectedIndex. onCreate calls resetSelection only when no
 * value was chosen before show, then builds the item list and adapter. Wheel changes restyle the
 * rows, so the current one is large and dark and the others small and grey, and they update
 * selectedValue, which confirm sends to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.WheelView;

import app.adapter.AbstractWheelTextAdapter;

public class NumberWheelDialog extends Dialog  implements android.view.View.OnClickListener{
    private Context context;
    private int startValue;
    private String selectedValue;

    public NumberWheelDialog(Context context, int startNumber) {
        super(context, R.style.MyDialog_bottom);
        this.context = context;
        startValue = startNumber;
    }

    public interface OnValueSelectedListener {
        abstract void onValueSelected(String value);
    }
    /**
     * Clears the list before refilling, so a repeated onCreate does not append a second run. With
     * startValue 10 the items are "11" to "30".
     */
    private void fillItems() {
        items.clear();
        for (int i = startValue+1; i <= startValue+20; i++) {
            items.add(""+i);
        }
    }

    /**
     * Runs on each wheel change. Both values are read from the adapter at the current item, so
     * after any change selectedValue is one of the listed strings.
     */
    private void onWheelItemSelected(WheelView wheel, int oldValue, int newValue) {
        highlightItem((String)wheelAdapter.getItemText(wheel.getCurrentItem()),wheelAdapter);
        selectedValue = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
    }
    /**
     * Matches rows by text, not position, across whatever item views the adapter currently holds.
     * The row equal to item gets 20sp black text; every other row gets 14sp grey.
     */
    private void highlightItem(String item, NumberWheelAdapter wheelAdapter) {

        ArrayList<View> list = wheelAdapter.getItemViews();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) list.get(i);
            String currentText = textvew.getText().toString();

            if (item.equals(currentText)) {
                textvew.setTextSize(20.0f);
                textvew.setTextColor(Color.parseColor("#000000"));
            } else {
                textvew.setTextSize(14.0f);
                textvew.setTextColor(Color.parseColor("#c0c0c0"));
            }
        }
    }

    /**
     * Returns the second item of the list. With startValue 10 this is 12, which sits at index 1.
     */
    public int computeCenterValue() {
        return startValue + 2;
    }
    /**
     * selectValue already yields index 1 for the center value, since 12 - (10 + 1) = 1. The
     * explicit assignment gives the same result.
     */
    public void resetSelection() {
        selectValue(computeCenterValue());
        selectedIndex = 1;
    }

    private boolean hasSelection = false;
    OnValueSelectedListener selectListener;


    public void setSelectListener(OnValueSelectedListener listener) {
        this.selectListener = listener;
    }
    private  int selectedIndex = 1;
    private final ArrayList<String> items = new ArrayList<>();
    private NumberWheelAdapter wheelAdapter;
    /**
     * Setting a value before show() makes onCreate skip resetSelection. The row index of numberValue
     * is stored as selectedIndex, which onCreate uses as a wheel position.
     */
    public void selectValue(int numberValue) {
        selectedValue = "" + numberValue;
        hasSelection = true;
        // With startValue 10, selecting 15 gives index 4. A value outside 11 to 30 gives an index
        // outside 0 to 19.
        this.selectedIndex = numberValue - (startValue + 1);
    }
    @Override
    public void onClick(View view) {
        // Confirm reports the current string and then dismisses. The blank area and the cancel
        // text also reach dismiss, while the cancel layout returns early.
        if (view == confirmView) {
            if(selectListener!=null){
                selectListener.onValueSelected(selectedValue);
            }
        }else if (view == cancelView){
            return;
        }
        dismiss();
    }
    private View cancelView;
    private TextView confirmView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_number_wheel);
        WheelView wheelview = findViewById(R.id.wheelview_in_dlg);
        cancelView = findViewById(R.id.layout_cancel_in_dlg);
        confirmView = findViewById(R.id.textview_comfirm_in_dlg);
        TextView textview_cancel_in_dlg = findViewById(R.id.textview_cancel_in_dlg);
        View layout_blank_in_dlg = findViewById(R.id.layout_close_in_dlg);
        layout_blank_in_dlg.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        textview_cancel_in_dlg.setOnClickListener(this);
        // The selection must be settled before the adapter is built, because selectedIndex is
        // passed both to the adapter and to setCurrentItem.
        if (!hasSelection) {
            resetSelection();
        }
        fillItems();
        // The two trailing numbers are passed as the adapter's max and min sizes, matching the 20
        // and 14 used in highlightItem.
        wheelAdapter = new NumberWheelAdapter(context, items, selectedIndex, 20, 14);
        wheelview.setVisibleItems(3);
        wheelview.setViewAdapter(wheelAdapter);
        wheelview.setCurrentItem(selectedIndex);
        wheelview.addChangingListener(this::onWheelItemSelected);
        wheelview.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Highlighting is also applied when scrolling starts, so the current row is styled
                // before the first change arrives.
                highlightItem((String) wheelAdapter.getItemText(wheel.getCurrentItem()),wheelAdapter);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });
    }


    /**
     * Adapter over the dialog's items list. getItemText reads it by index, and the item count
     * follows its size.
     */
    private static class NumberWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> items;
        NumberWheelAdapter(Context context, ArrayList<String> items, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.list_item_in_date_wheel_act, 0, currentItem, maxsize, minsize);
            this.items = items;
            setItemTextResource(R.id.textview_in_list_item);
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
protected CharSequence getItemText(int i) {
        return items.get(i);
        }

}

}
