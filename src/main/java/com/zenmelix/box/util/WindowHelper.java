package com.zenmelix.box.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon mode, full screen, immersive layout and orientation of a screen.
 */
public class WindowHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The colour only shows when the window draws the bar backgrounds and the translucent
        // status flag is off.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    public static void setStatusBarColorWithLight(Activity activity, int color, boolean light) {
        setStatusBarColor(activity, color);
        setLightStatusBar(activity, light);
    }

    /**
     * A light status bar has dark icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other system UI flags are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lays the content out under a transparent status bar, or back below it.
     */
    public static void applyImmersive(Activity activity, boolean immersive) {
        // Unlike the other methods here, activity must not be null.
        View decor = activity.getWindow().getDecorView();
        // LAYOUT_FULLSCREEN draws the content under the status bar; LAYOUT_STABLE keeps the insets
        // fixed when the bars show or hide.
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(immersive ? flags | layoutFlags : flags & ~layoutFlags);
        // Turning immersive off leaves the status bar transparent; set a colour afterwards when
        // one is wanted.
        if (immersive) {
            setStatusBarColor(activity, Color.TRANSPARENT);
        }
    }

    /**
     * One of ActivityInfo's SCREEN_ORIENTATION_* values; -1 is unspecified.
     */
    public static void setOrientation(Activity activity, int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
