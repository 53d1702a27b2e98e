/*
 * A callback that hands back a string result together with a second string.
 */
package com.lk.qqlib.apploader.event;

public interface OnStringResultListener {

    void onResult(String result, String extra);
}
