package com.lk.qqlib.apploader;

import net.calnovan.LogHelper;

import com.lk.qqlib.apploader.download.DownloadTask;
import com.lk.qqlib.apploader.download.LoaderManager;
import com.lk.qqlib.apploader.download.LoaderSettings;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;

/**
 * Static entry point that forwards every call to the LoaderManager singleton.
 */
public class AppLoaderFacade {
    public static int getConfigInt(String key) {
        return LoaderManager.getInstance().getConfigInt(key);
    }

    public static DownloadTask submitTask(AppInfo info) {
        return LoaderManager.getInstance().submitTask(info);
    }

    public static void logInfo(String message) {
        // Only logging checks initialization; the other calls reach LoaderManager whether or not
        // it was set up.
        if (isInitialized()) {
            LoaderManager.getInstance().logInfo(message);
        }
    }

    public static void cancelAll() {
        LoaderManager.getInstance().cancelAll();
    }

    /**
     * Reports a missing init through the error log and returns false instead of throwing.
     */
    private static boolean isInitialized() {
        if (LoaderManager.getInstance().isInitialized()) {
            return true;
        }
        LogHelper.logErrorTagged("tag", "AppLoader please init AppLoader first");
        return false;
    }

    public static DownloadTask submitTaskAsync(AppInfo info) {
        return LoaderManager.getInstance().submitTaskAsync(info);
    }

    public static void setAllowMobileData(boolean allowed) {
        LoaderManager.getInstance().setAllowMobileData(allowed);
    }

    public static void pauseAll() {
        LoaderManager.getInstance().pauseAll();
    }

    public static void resumeAll() {
        LoaderManager.getInstance().resumeAll();
    }

    public static void cancelTask(String cacheDir) {
        LoaderManager.getInstance().cancelTask(cacheDir);
    }

    public static void setDebug(boolean debug) {
        LoaderManager.getInstance().setDebug(debug);
    }

    public static void pauseTask(String taskId) {
        LoaderManager.getInstance().pauseTask(taskId);
    }

    public static void deleteTask(String taskId) {
        LoaderManager.getInstance().deleteTask(taskId);
    }

    public static void removeCallback(LoadResult loadResult) {
        LoaderManager.getInstance().removeCallback(loadResult);
    }

    public static void setBaseDir(String cache) {
        LoaderManager.getInstance().setBaseDir(cache);
    }

    /**
     * Goes through the asynchronous submit path: the app's task, created if it has none.
     */
    public static DownloadTask createTask(AppInfo info) {
        return LoaderManager.getInstance().submitTaskAsync(info);
    }

    public static DownloadTask getTask(String url) {
        return LoaderManager.getInstance().getTask(url);
    }

    public static void startTask(String url) {
        LoaderManager.getInstance().startTask(url);
    }

    public static void resumeTask(String url) {
        LoaderManager.getInstance().resumeTask(url);
    }

    public static void addCallback(LoadResult loadResult) {
        LoaderManager.getInstance().addCallback(loadResult);
    }

    public static void registerListener(LoaderSettings loaderSettings) {
        // A null settings object is ignored rather than passed on.
        if (loaderSettings != null) {
            LoaderManager.getInstance().init(loaderSettings);
        }
    }

    public static String getDownloadPath() {
        return LoaderManager.getInstance().getDownloadPath();
    }
}
