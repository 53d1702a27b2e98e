package com.geetest.onelogin.config;

import android.view.View;

/**
 * Stand-in for the Geetest OneLogin SDK's config of a custom view on the auth page. Plain
 * stand-in: no auth page is shown, so the settings are not kept.
 */
public class AuthRegisterViewConfig {

    private AuthRegisterViewConfig() {
    }

    public static class Builder {

        public Builder setView(View view) {
            return this;
        }

        /** Which part of the auth page holds the view (0: the page body). */
        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
