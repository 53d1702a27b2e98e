package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Tencent X5 SDK's QbSdk (X5 core set-up). There is no X5 core to download or
 * configure: com.tencent.smtt.sdk.WebView runs on the system android.webkit.WebView. So the
 * settings calls have nothing to act on, and initX5Environment reports that no X5 core was loaded.
 */
public class QbSdk {

    /** Told when initX5Environment is done. */
    public interface PreInitCallback {

        void onCoreInitFinished();

        /** @param isX5Core whether the X5 core was loaded; always false here */
        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    /** User details for the X5 core's statistics; there is no core to send them to. */
    public static void setUserID(Context context, Bundle userInfo) {
    }

    /** Loader settings of the X5 core; there is no core to load. */
    public static void initTbsSettings(Map<String, Object> settings) {
    }

    /** Whether the X5 core may be downloaded without Wi-Fi; no core is ever downloaded. */
    public static void setDownloadWithoutWifi(boolean enabled) {
    }

    /**
     * Answers on the main thread, as the X5 set-up does when done: onCoreInitFinished, then
     * onViewInitFinished(false), as web views use the system web view.
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
