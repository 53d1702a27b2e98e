/*
 * Static helpers that decode touch actions and check an ImageView's drawable and scale type.
 */
package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.view.MotionEvent;
import android.widget.ImageView;

class ImageViewUtils {
    static int getPointerIndex(int action) {
        // Example: 0x0106 (pointer-up for pointer 1) masked with 0xff00 gives 0x0100, and shifting
        // by 8 gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    static boolean hasDrawable(ImageView imageView) {
        return imageView.getDrawable() != null;
    }

    /**
     * Returns false for null and throws for MATRIX; every other scale type is accepted.
     */
    static boolean isSupportedScaleType(final ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return false;
        }

        switch (scaleType) {
            case MATRIX:
                throw new IllegalStateException("Matrix scale type is not supported");
            default:
                break;
        }

        return true;
    }
}
