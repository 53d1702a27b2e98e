package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * Stand-in for the Geetest OneLogin SDK's GTVideoView, the auth page's video view. The app only
 * receives it in AbstractOneLoginListener.onAuthActivityViewInit.
 */
public class GTVideoView extends VideoView {

    public GTVideoView(Context context) {
        super(context);
    }
}
