package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the Geetest OneLogin SDK's GTGifView, the auth page's GIF view. The app only
 * receives it in AbstractOneLoginListener.onAuthActivityViewInit.
 */
public class GTGifView extends ImageView {

    public GTGifView(Context context) {
        super(context);
    }
}
