/*
 * A single callback that receives the tapped ImageView and the tap's x and y.
 */
package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.widget.ImageView;

public interface OnViewTapListener {
    void onViewTap(ImageView view, float x, float y);
}
