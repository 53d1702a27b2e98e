/*
 * A RelativeLayout subclass with no behaviour of its own: each of its three constructors passes
 * its arguments straight to the matching RelativeLayout constructor.
 */
package com.zenmelix.box.ui.imagepicker.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 图片预览页
 */
public class PicPageView extends RelativeLayout {
    public PicPageView(Context context) {
        super(context);
    }

    public PicPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
