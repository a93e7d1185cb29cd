package xzd.xiaozhida.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of detail rows; each row carries its own edit and detail action areas.
 */
public class SlideListView extends ListView {
    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
