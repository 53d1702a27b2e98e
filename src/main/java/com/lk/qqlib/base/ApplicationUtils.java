package com.lk.qqlib.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application (the same one as BaseApplication.getInstance) for code that has no
 * context of its own; AppInitializer sets it first thing at start.
 */
public class ApplicationUtils {
    private static Application application;

    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }
}
