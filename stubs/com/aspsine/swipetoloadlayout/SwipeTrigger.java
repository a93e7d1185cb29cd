/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which cannot be had
 * here: no registry reached from this project serves it.
 */
package com.aspsine.swipetoloadlayout;

/** Called by {@link SwipeToLoadLayout} on its header and footer as the content moves. */
public interface SwipeTrigger {
    /** A drag by a finger, or a start by code, begins. */
    void onPrepare();

    /**
     * The content moved to offset y (positive: pulled down, header showing; negative: pulled up,
     * footer showing). isComplete is true while the layout is refreshing or loading, or moving back
     * after it; automatic is true when the move was started by code rather than by a finger.
     */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** The finger that dragged was lifted. */
    void onRelease();

    /** Refreshing or loading was stopped by code. */
    void onComplete();

    /** The content is back at offset 0. */
    void onReset();
}
