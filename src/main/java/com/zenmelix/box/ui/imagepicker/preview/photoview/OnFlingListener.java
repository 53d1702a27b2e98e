package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.view.MotionEvent;

/**
 * Callback for fling gestures. Its return value tells the caller whether the event was consumed.
 */
public interface OnFlingListener {

    /**
     * Listener for when a fling gesture occurs.
     *
     * @param e1        - First down motion event that started the fling.
     * @param e2        - The move motion event that triggered the current onFling.
     * @param velocityX - The velocity of this fling measured in pixels per second along the x axis.
     * @param velocityY - The velocity of this fling measured in pixels per second along the y axis.
     * @return true if the event is consumed, else false
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
