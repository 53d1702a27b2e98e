package com.zenmelix.box.sdk;

/**
 * This build's flags and version.
 */
public class SdkInfo {
    private static final String VERSION = "1.0.0";
    private static final String BUILD_HASH = "gamebox-release";

    /**
     * Debug builds log to a file, and their web views can be debugged.
     */
    public static boolean isDebugEnabled() {
        return false;
    }

    /**
     * Whether the channel is read from the packaged APK first.
     */
    public static boolean isActive() {
        return true;
    }

    /**
     * Online builds show the static welcome picture instead of the animation.
     */
    public static boolean isOnline() {
        return false;
    }

    /**
     * Trial builds may talk to the test server.
     */
    public static boolean isTrialMode() {
        return false;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * The build's id that the sign-in SDK is set up with.
     */
    public static String getBuildHash() {
        return BUILD_HASH;
    }
}
