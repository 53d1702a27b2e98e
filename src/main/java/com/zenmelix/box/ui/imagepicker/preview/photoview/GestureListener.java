/*
 * Package-private callbacks for drag, fling, scale and rotate gestures, each reported as float
 * distances, velocities, factors or focus points.
 */
package com.zenmelix.box.ui.imagepicker.preview.photoview;

interface GestureListener {
    void onDrag(float dx, float dy);

    void onFlingGesture(float startX, float startY, float velocityX, float velocityY, float rotation);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onRotate(float dx, float dy, float centerX, float centerY);
}
