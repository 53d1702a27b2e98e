package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.graphics.RectF;

/**
 * Receives the drawable's bounds each time its display matrix changes.
 */
public interface OnMatrixChangedListener {
    /**
     * Callback for when the Matrix displaying the Drawable has changed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
