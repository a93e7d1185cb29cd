package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import xzd.xiaozhida.com.View.WheelView;

/**
 * Base of the wheel dialogs' text adapters. Each row is inflated from itemResourceId and its text
 * goes into the TextView itemTextResourceId (0: the row itself is the TextView). The row of
 * currentItem starts large and black, the others small and grey. Every TextView handed out is
 * kept in a list, so a dialog can restyle the rows while the wheel turns.
 */
public abstract class AbstractWheelTextAdapter implements WheelView.WheelAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private final int currentItem;
    private final int maxTextSize;
    private final int minTextSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                             int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The TextViews of all rows made so far.
     */
    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public ArrayList<View> getTextViews() {
        return itemViews;
    }

    @Override
    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getItemView(index, convertView, parent);
    }

    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = itemTextResourceId == 0 && convertView instanceof TextView
                ? (TextView) convertView : convertView.findViewById(itemTextResourceId);
        if (textView != null) {
            if (!itemViews.contains(textView)) {
                itemViews.add(textView);
            }
            textView.setText(getItemText(index));
            boolean current = index == currentItem;
            textView.setTextSize(current ? maxTextSize : minTextSize);
            textView.setTextColor(Color.parseColor(current ? "#000000" : "#c0c0c0"));
        }
        return convertView;
    }
}
