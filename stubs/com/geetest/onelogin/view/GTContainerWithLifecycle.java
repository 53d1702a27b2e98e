package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Geetest OneLogin SDK's GTContainerWithLifecycle, the auth page's container view. The app only
 * receives it in AbstractOneLoginListener.onAuthActivityViewInit.
 */
public class GTContainerWithLifecycle extends FrameLayout {

    public GTContainerWithLifecycle(Context context) {
        super(context);
    }
}
