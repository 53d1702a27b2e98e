package com.lk.qqlib.apploader.download;

import com.lk.qqlib.apploader.model.AppInfo;
import com.lk.qqlib.apploader.event.LoadResult;

/**
 * Process-wide holder that forwards every call to one LoaderEngine built from the first settings
 * passed to init; every forwarding method throws NullPointerException if called before init.
 */
public class LoaderManager {
    private static LoaderManager instance;
    private LoaderSettings settings;
    private LoaderEngine engine;

    public static LoaderManager getInstance() {
        if (instance == null) {
            synchronized (LoaderManager.class) {
                // Second null check inside the lock keeps two threads that both saw null from each
                // creating an instance; the field is not volatile, so this relies on the lock for
                // visibility.
                if (instance == null) {
                    instance = new LoaderManager();
                }
            }
        }
        return instance;
    }
    public boolean isInitialized() {
        return settings != null;
    }
    public void setDebug(boolean z) {
        this.engine.setActive(z);
    }
    public void init(LoaderSettings loaderSettings) {
        // Only the first call takes effect; later settings are ignored and the existing engine is
        // kept.
        if (this.settings == null) {
            this.settings = loaderSettings;
            this.engine = new LoaderEngine(loaderSettings);
        }
    }


    public int getConfigInt(String str) {
        return this.engine.getIndex(str);
    }
    public DownloadTask submitTask(AppInfo appInfo) {
        return this.engine.lookup(appInfo);
    }
    public DownloadTask submitTaskAsync(AppInfo appInfo) {
        return this.engine.query(appInfo);
    }
    /**
     * Throws NullPointerException before init, since settings is still null.
     */
    public String getDownloadPath() {
        return this.settings.savePath;
    }

    public void addCallback(LoadResult loadResult) {
        this.engine.addListener(loadResult);
    }
    public void logInfo(String str) {
        this.engine.delete(str);
    }
    public void cancelTask(String str) {
        this.engine.put(str);
    }
    public void setBaseDir(String str) {
        this.engine.removeKey(str);
    }
    public void deleteTask(String str) {
        this.engine.report(str);
    }

    public void removeCallback(LoadResult loadResult) {
        this.engine.add(loadResult);
    }
    public void cancelAll() {
        this.engine.clear();
    }
    public void pauseAll() {
        this.engine.flush();
    }
    public void pauseTask(String str) {
        this.engine.remove(str);
    }
    public void resumeAll() {
        this.engine.reset();
    }
    public void setAllowMobileData(boolean z) {
        this.engine.setEnabled(z);
    }
    public DownloadTask getTask(String url) {
        return this.engine.getTask(url);
    }
    public void startTask(String url) {
        this.engine.report(url);
    }
    public void resumeTask(String url) {
        this.engine.resumeTask(url);
    }
}
