package com.geetest.onelogin.config;

/**
 * Stand-in for the Geetest OneLogin SDK's status-bar style of the auth page.
 */
public enum UserInterfaceStyle {
    /** Left to the system. */
    UNSPECIFIED
}
