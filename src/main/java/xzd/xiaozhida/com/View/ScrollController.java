package xzd.xiaozhida.com.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Turns finger drags and flings into onScrolled deltas. A Scroller is stepped by handler messages
 * on the creating thread's looper.
 */
public class ScrollController {
    // sent while the scroller runs; when it finishes, the fling is finished
    private static final int MESSAGE_SCROLL = 0;
    // sent after the fling is finished; when it finishes, scrolling ends
    private static final int MESSAGE_FINISH = 1;

    private boolean scrolling;

    //Touch point
    private float lastTouchY;

    //Current scroll point on Y coordinate
    private int lastScrollY;

    //Scroller for scrolling container view
    private Scroller scroller;

    //Gesture detector
    private GestureDetector gestureDetector;
    private ScrollListener listener;
    private Context context;

    ScrollController(Context context, ScrollListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings start at 0 so getCurrY is relative. The velocity is negated and deltas
                // are taken as last minus current. Fling deltas therefore share the sign of drag
                // deltas: a finger moving down gives positive values.
                lastScrollY = 0;
                scroller.fling(0, lastScrollY, 0, (int) -velocityY,
                        0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                sendMessage(MESSAGE_SCROLL);

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }
        });
        // Keeps a finger that is held still from turning into a long press.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Cancels all the messages
     */
    private void cancelMessages() {
        scrollHandler.removeMessages(MESSAGE_SCROLL);
        scrollHandler.removeMessages(MESSAGE_FINISH);
    }

    /**
     * Send the message
     */
    private void sendMessage(int msgID) {
        // Clearing both kinds first keeps only one message chain running at a time.
        cancelMessages();
        scrollHandler.sendEmptyMessage(msgID);
    }

    /**
     * Fully ends animating
     */
    private void endScroll() {
        // This guard makes onScrollEnded fire once for each onScrollStarted.
        if(scrolling) {
            listener.onScrollEnded();
            scrolling = false;
        }
    }

    /**
     * Finishes the fling
     */
    private void finishFling() {
        listener.onFlingEnded();
        sendMessage(MESSAGE_FINISH);
    }

    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // compute the offset
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                listener.onScrolled(delta);
            }

            // if error is less than 1, means the scroller has finished it location
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                scroller.forceFinished(true);
            }

            // need to fire message for continuously scrolling
            if (!scroller.isFinished()) {
                // Re-sending the same what keeps the stage. An idle SCROLL stage reports
                // onFlingEnded and queues FINISH, and an idle FINISH stage ends scrolling.
                scrollHandler.sendEmptyMessage(msg.what);
            } else if (msg.what == MESSAGE_SCROLL) {
                finishFling();
            } else { //end scroll
                endScroll();
            }
        }
    };

    /**
     * Handles touch events for dragging and flinging.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch stops any running fling and pending steps, so the finger takes over at
                // once.
                lastTouchY = event.getY();

                //touch then force scroller to stop immediately
                scroller.forceFinished(true);
                cancelMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // scroll with current dragging offset
                int delta = (int) (event.getY() - lastTouchY);

                if (delta != 0) {
                    beginScroll();
                    listener.onScrolled(delta);
                    lastTouchY = event.getY();
                }
                break;
        }

        // fling
        if (!gestureDetector.onTouchEvent(event) &&
                event.getAction() == MotionEvent.ACTION_UP) {
            finishFling();
        }

        return true;
    }

    /**
     * Starts scrolling
     */
    void startScroll(int distance, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A time of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        sendMessage(MESSAGE_SCROLL);
        beginScroll();
    }

    /**
     * Marks scrolling as started
     */
    private void beginScroll() {
        if(!scrolling) {
            scrolling = true;
            listener.onScrollStarted();
        }
    }

    /**
     * Sets Scrolling Interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // Stops any running animation before the scroller is replaced.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * Stop the ScrollController scroller
     */
    void stopScroll() {
        scroller.forceFinished(true);
    }

    public interface ScrollListener {
        void onScrollStarted();
        void onScrolled(int delta);
        void onFlingEnded();
        void onScrollEnded();
    }
}
