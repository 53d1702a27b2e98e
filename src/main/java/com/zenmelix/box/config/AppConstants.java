package com.zenmelix.box.config;

import com.zenmelix.box.sdk.SdkInfo;

/**
 * The app's fixed values. The backend's base url is a setting: the JVM property
 * "gamebox.baseUrl" points it elsewhere, e.g. at a stand-in server on this machine.
 */
public class AppConstants {
    public static String baseUrl = System.getProperty("gamebox.baseUrl", "https://api.gamebox.example");
    public static final String userAgentSuffix = " GameBox/" + SdkInfo.getVersion();
}
