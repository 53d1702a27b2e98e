package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.view.View;

/**
 * Tap that lands on the view but outside the photo.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive where the user taps outside the photo.
     */
    void onOutsidePhotoTap(View view, float x, float y);
}
