package com.geetest.onelogin.config;

import android.graphics.Typeface;

import com.geetest.onelogin.listener.OneLoginAuthListener;

/**
 * Stand-in for the Geetest OneLogin SDK's auth-page theme (layout, texts, colours, privacy
 * clauses), made with its Builder. Plain stand-in: no auth page is shown, so the settings are
 * accepted and not kept. Sizes and offsets are in dp, colours are ARGB ints or colour resource ids
 * as the app passes them, images are drawable names.
 */
public class OneLoginThemeConfig {

    private OneLoginThemeConfig() {
    }

    public static class Builder {

        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y,
                boolean isBottom, boolean isWebViewDialogTheme) {
            return this;
        }

        public Builder setAuthBGImgPath(String imagePath) {
            return this;
        }

        public Builder setNavigationBar(int color, UserInterfaceStyle style, boolean lightColor) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean hidden, boolean transparent) {
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden,
                String webTitle, int webTitleColor, int webTitleSize) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String imagePath, int width, int height, boolean hidden,
                int offsetX, int offsetY) {
            return this;
        }

        public Builder setLogoImgView(String imagePath, int width, int height, boolean hidden,
                int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setNumberViewTypeface(Typeface typeface) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String imagePath, String uncheckedImagePath, int width, int height,
                int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY,
                int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX,
                boolean gravityCenter) {
            return this;
        }

        public Builder setPrivacyCheckBox(String uncheckedImagePath, String checkedImagePath,
                boolean checked, int width, int height, int offsetX, int offsetY) {
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(boolean enabled, String text) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        /** Four strings per clause: prefix, name, url, suffix. */
        public Builder setPrivacyClauseTextStrings(String... texts) {
            return this;
        }

        public Builder setPrivacyAddFrenchQuotes(boolean enabled) {
            return this;
        }

        /** Asked when the login button is tapped; with no auth page there is no button. */
        public Builder setOneLoginAuthListener(OneLoginAuthListener listener) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
