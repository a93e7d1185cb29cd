package app.dialog;

import xzd.xiaozhida.com.View.WheelView;

/**
 * Callback a WheelView fires whenever its current item changes.
 */
public interface WheelChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
