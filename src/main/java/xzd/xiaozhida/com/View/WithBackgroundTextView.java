/*
 * Shows text on a rounded solid background whose colour is set at run time; the constructors keep
 * TextView's default background until setWithBackgroundColor runs.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Status chip: text on a rounded background of a given colour.
 */
public class WithBackgroundTextView extends TextView {
    public WithBackgroundTextView(Context context) {
        super(context);
    }

    public WithBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWithBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The radius is 4 dp in pixels, so 8 px at density 2.0.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
