/*
 * Start and finish callbacks that CourseSelectDialog registers for a WheelView's scrolling.
 */
package app.dialog;

import xzd.xiaozhida.com.View.WheelView;

public interface WheelScrollListener 
{
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
