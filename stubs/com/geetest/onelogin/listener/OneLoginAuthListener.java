package com.geetest.onelogin.listener;

import android.content.Context;

/**
 * Stand-in for the Geetest OneLogin SDK's listener asked when the login button is tapped, so the
 * app can prompt for privacy consent and answer through the callback.
 */
public interface OneLoginAuthListener {

    void onOLAuthListener(Context context, OneLoginAuthCallback callback);
}
