package com.geetest.onelogin.listener;

/**
 * Stand-in for the Geetest OneLogin SDK's answer to a privacy-consent prompt (see
 * OneLoginAuthListener).
 */
public interface OneLoginAuthCallback {

    void onOLAuthCallback(boolean closed);
}
