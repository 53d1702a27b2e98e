package com.zenmelix.box.ui.imagepicker.preview.photoview;

/**
 * Callback for pinch scaling, with the focus point of the gesture.
 */
public interface OnScaleChangeListener {

    /**
     * @param scaleFactor The factor of current scale change;
     * @param focusX      The focused position X of image;
     * @param focusY      The focused position Y of image;
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
