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
    public void setActive(boolean z) {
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


    public int getIndex(String str) {
        return this.engine.getIndex(str);
    }
    public DownloadTask lookup(AppInfo appInfo) {
        return this.engine.lookup(appInfo);
    }
    public DownloadTask query(AppInfo appInfo) {
        return this.engine.query(appInfo);
    }
    /**
     * Throws NullPointerException before init, since settings is still null.
     */
    public String getName() {
        return this.settings.name;
    }

    public void addListener(LoadResult loadResult) {
        this.engine.addListener(loadResult);
    }
    public void delete(String str) {
        this.engine.delete(str);
    }
    public void put(String str) {
        this.engine.put(str);
    }
    public void removeKey(String str) {
        this.engine.removeKey(str);
    }
    public void report(String str) {
        this.engine.report(str);
    }

    public void add(LoadResult loadResult) {
        this.engine.add(loadResult);
    }
    public void clear() {
        this.engine.clear();
    }
    public void flush() {
        this.engine.flush();
    }
    public void remove(String str) {
        this.engine.remove(str);
    }
    public void reset() {
        this.engine.reset();
    }
    public void setEnabled(boolean z) {
        this.engine.setEnabled(z);
    }
}
