package com.zenmelix.box.ui.imagepicker.preview.photoview;

/**
 * Callback that receives each movement delta while dragging.
 */
public interface OnDragListener {

    /**
     * @param dx The distance of current touch event moving on the x-axis;
     * @param dy The distance of current touch event moving on the y-axis;
     */
    void onDrag(float dx, float dy);
}
