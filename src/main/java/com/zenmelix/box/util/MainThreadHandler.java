/*
 * Provides one Handler bound to the main looper, created when the class loads, so runDelayed from
 * any thread runs its task on the main thread after the given delay in milliseconds.
 */
package com.zenmelix.box.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {
    private static final MainThreadHandler instance;
    static {
        instance = new MainThreadHandler();
    }

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        return instance;
    }

    public static void runDelayed(Runnable runnable, long delay) {
        instance.postDelayed(runnable, delay);
    }
}
