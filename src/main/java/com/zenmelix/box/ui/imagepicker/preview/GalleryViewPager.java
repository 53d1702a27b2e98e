package com.zenmelix.box.ui.imagepicker.preview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the picture preview (actvitity_preview_pic), one PhotoViewGif2 page per image.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so it must stay for the pager to be
     * used from XML.
     */
    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
