/*
 * Serves the web page's cache requests: it applies download settings, reports the download folder,
 * measures three storage groups and clears them through ClearTask. Size and clear work runs on
 * ThreadPool, and results are posted through MainThreadHandler so callbacks get their JSON string
 * on the main thread. The three groups are the same in getSizeInfo and ClearTask: the download
 * folder, the app's internal and external cache dirs, and the image cache plus the "qiqiVideo"
 * external files dir.
 */
package com.zenmelix.box.ui.webview.bridge;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.ThreadPool;
import com.zenmelix.box.util.file.FileUtils;

import org.json.JSONObject;

import app.image.ImageLoader;
import corelib.common.base.util.AppPreferences;

public class CacheManager {

    /**
     * Holder idiom: the singleton is built on the first getInstance call, and class initialisation
     * guarantees it is built only once across threads.
     */
    private static class InstanceHolder {
        private static final CacheManager INSTANCE = new CacheManager();
    }

    public static CacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Applies the download warning and APK cleanup settings from the given JSON.
     */
    public void applyConfig(JSONObject params) {
        if (params.has("nonWifiWarn")) {
            // optInt without a fallback yields 0 for a value that is not a number, so such a value
            // counts as "no warning".
            int nonWifiWarn = params.optInt("nonWifiWarn");
            // nonWifiWarn 0 lets downloads use mobile data without asking (setSkipWifiWarning is the
            // downloader's switch for that); any other value asks first, and 1 also pauses all
            // downloads.
            AppLoaderFacade.setSkipWifiWarning(nonWifiWarn == 0);
            if (nonWifiWarn == 1) {
                AppLoaderFacade.pauseAll();
            }
        }

        if (params.has("autoDeleteApk")) {
            // Since has() already passed, the fallback 1 only applies to a value that is not a
            // number; any number other than 1 stores false.
            int autoDeleteApk = params.optInt("autoDeleteApk", 1);
            AppPreferences.getInstance().putBoolean("autoDeleteApk", autoDeleteApk == 1);
        }
    }

    /**
     * Clear cached data based on the provided flags.
     */
    public void clearCache(JSONObject params, ResultCallback<String> cb) {
        // Returns at once; the callback fires later on the main thread from ClearDoneRunnable,
        // which calls it without a null check, so cb must be non-null here.
        ThreadPool.getInstance().execute(new ClearTask(this, params, cb));
    }

    /**
     * Runs on the caller's thread; if put throws, the callback still receives "{}".
     */
    public void getPath(ResultCallback<String> cb) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("path", AppLoaderFacade.getDownloadPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cb != null) {
            cb.onResult(resultJson.toString());
        }
    }

    public void getSizeInfo(ResultCallback<String> cb) {
        ThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                // All three directory walks run on the worker thread, and only the finished
                // numbers are handed to the main thread.
                final long apkSize = getApkSize();
                final long gameSize = getCacheSize();
                final long otherSize = getOtherSize();

                MainThreadHandler.getInstance().post(new Runnable() {
                    public void run() {
                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("apkSize", apkSize);
                            resultJson.put("gameSize", gameSize);
                            resultJson.put("otherSize", otherSize);
                            // The SDK version travels with the sizes so one reply fills the whole
                            // settings view.
                            resultJson.put("versionName", SdkInfo.getVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cb != null) {
                            cb.onResult(resultJson.toString());
                        }
                    }
                });
            }
        });
    }

    private long getApkSize() {
        return FileUtils.getSizeOfPath(AppLoaderFacade.getDownloadPath()) / 1024;
    }

    private long getCacheSize() {
        // Integer division happens after the sum, so 1500 + 600 yields 2 rather than 1 + 0.
        return (FileUtils.getSizeOfFile(ApplicationUtils.getApplication().getCacheDir())
                + FileUtils.getSizeOfFile(ApplicationUtils.getApplication().getExternalCacheDir())) / 1024;
    }

    private long getOtherSize() {
        return (FileUtils.getSizeOfPath(ImageLoader.getCachePath())
                + FileUtils.getSizeOfFile(ApplicationUtils.getApplication().getExternalFilesDir("qiqiVideo"))) / 1024;
    }
}
