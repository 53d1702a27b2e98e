package com.umeng.analytics;

/**
 * Stand-in for Umeng's page analytics (not served): it keeps the mode and sends nothing.
 */
public class MobclickAgent {
    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
