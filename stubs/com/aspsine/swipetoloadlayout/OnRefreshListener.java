/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which cannot be had
 * here: no registry reached from this project serves it.
 */
package com.aspsine.swipetoloadlayout;

/** Called by {@link SwipeToLoadLayout} when a refresh starts. */
public interface OnRefreshListener {
    void onRefresh();
}
