package com.zenmelix.box.config;

/**
 * Values the app sets at run time and reads across screens.
 */
public class GlobalSettings {
    /**
     * Passed to UrlResolver.resolve: scheme-relative urls go over https when true.
     */
    public static boolean autoLogin;
    public static String channel;
    /**
     * The Umeng app key from the manifest.
     */
    public static String umengAppKey;
    /**
     * The logged-in user's uid.
     */
    public static String userId;
    /**
     * Screen size in pixels.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Whether web screens use the X5 web view.
     */
    public static boolean useX5;
}
