/*
 * A single callback that hands over an ImageView.
 */
package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.widget.ImageView;

public interface OnImageAvailableListener {
   void onImageAvailable(ImageView imageView);
}
