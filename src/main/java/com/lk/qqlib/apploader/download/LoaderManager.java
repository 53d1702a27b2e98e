/*
 * Gives the app one shared entry point to a download engine: callers obtain the singleton, call
 * init once with settings, then submit, start, pause, stop, remove, install and query tasks keyed
 * by URL. Each task operation forwards to the LoaderEngine built from those settings, and
 * listeners registered through addCallback are handed to that engine. Settings and engine are
 * assigned together, so isInitialized reports whether the engine exists.
 */
package com.lk.qqlib.apploader.download;

import com.lk.qqlib.apploader.model.AppInfo;
import com.lk.qqlib.apploader.event.LoadResult;

public class LoaderManager {
    private static LoaderManager instance;
    private LoaderSettings settings;
    private LoaderEngine engine;

    /**
     * Creates the instance lazily, taking the class lock only while it is still null so later
     * calls skip synchronization.
     */
    public static LoaderManager getInstance() {
        if (instance == null) {
            synchronized (LoaderManager.class) {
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
    /**
     * Like every other engine-backed method here, this throws NullPointerException if called
     * before init.
     */
    public void setSkipWifiWarning(boolean skip) {
        this.engine.setSkipWifiWarning(skip);
    }
    /**
     * Only the first call takes effect; later settings are ignored and the existing engine is
     * kept.
     */
    public void init(LoaderSettings loaderSettings) {
        if (this.settings == null) {
            this.settings = loaderSettings;
            this.engine = new LoaderEngine(loaderSettings);
        }
    }


    public int getTaskStatus(String url) {
        return this.engine.getStatus(url);
    }
    public DownloadTask submitTask(AppInfo appInfo) {
        return this.engine.submitTask(appInfo);
    }
    public DownloadTask createTask(AppInfo appInfo) {
        return this.engine.getOrCreateTask(appInfo);
    }
    /**
     * Returns the save path from the settings passed to init.
     */
    public String getDownloadPath() {
        return this.settings.savePath;
    }

    public void addCallback(LoadResult loadResult) {
        this.engine.addListener(loadResult);
    }
    public void removeTask(String url) {
        this.engine.removeTask(url);
    }
    public void startDownload(String url) {
        this.engine.startDownload(url);
    }
    public void stopTask(String url) {
        this.engine.stopTask(url);
    }
    public void checkTaskState(String url) {
        this.engine.checkState(url);
    }

    public void removeCallback(LoadResult loadResult) {
        this.engine.removeListener(loadResult);
    }
    public void checkAllStates() {
        this.engine.checkAllStates();
    }
    public void pauseAll() {
        this.engine.pauseAll();
    }
    public void pauseTask(String str) {
        this.engine.pause(str);
    }
    public void stopAll() {
        this.engine.stopAll();
    }
    public void setAllowMobileData(boolean z) {
        this.engine.setAllowMobileData(z);
    }
    public DownloadTask getTask(String url) {
        return this.engine.getTask(url);
    }
    public void startTask(String url) {
        this.engine.checkState(url);
    }
    public void installTask(String url) {
        this.engine.install(url);
    }
}
