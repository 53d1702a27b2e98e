package com.geetest.onelogin.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the Geetest OneLogin SDK's LoadingImageView, the login button's loading image. The app only
 * receives it in AbstractOneLoginListener.onAuthActivityViewInit.
 */
public class LoadingImageView extends ImageView {

    public LoadingImageView(Context context) {
        super(context);
    }
}
