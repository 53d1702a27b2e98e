/*
 * A callback that hands back a string result with a boolean status flag.
 */
package com.lk.qqlib.apploader.event;

public interface OnResultListener {
    void onResult(String result, boolean status);
}
