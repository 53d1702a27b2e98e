package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for a photo-view library's PhotoView, the base view of PhotoViewGif and PhotoViewGif2:
 * a plain ImageView (no pinch zoom), with only what those classes use.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
