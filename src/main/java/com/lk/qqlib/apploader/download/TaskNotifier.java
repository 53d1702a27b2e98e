/*
 * Sends each download event to every registered listener on the Android main thread. Each callback
 * loops over the listener list and posts one Runnable per listener to a main-looper Handler.
 * Callers on worker threads therefore return at once, and listeners run later in posting order.
 * Listeners join and leave through addListener and removeListener, which skip nulls and
 * duplicates.
 */
package com.lk.qqlib.apploader.download;

import android.os.Handler;
import android.os.Looper;

import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements LoadResult itself, so code that reports events can treat this notifier as one
 * listener.
 */
public class TaskNotifier implements LoadResult {

    /**
     * Kept in registration order, with no nulls or duplicates (see addListener). Copy-on-write, so
     * a download thread's loop and the UI thread's add or remove don't collide.
     */
    private List<LoadResult> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so it can be created on any thread and every posted call runs on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart(AppInfo appInfo) {
        // The loop walks a snapshot of the list: a listener added meanwhile misses this event, and
        // one removed after posting still receives it.
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStart(appInfo);
                }
            });
        }
    }

    @Override
    public void onProgress(AppInfo appInfo, long size, long downloaded) {
        // Each listener gets the size and downloaded values of this call, queued behind the events
        // posted before it.
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onProgress(appInfo, size, downloaded);
                }
            });
        }
    }

    @Override
    public void onSavePathSet(AppInfo appInfo, String path) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSavePathSet(appInfo, path);
                }
            });
        }
    }

    @Override
    public void onPaused(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPaused(appInfo);
                }
            });
        }
    }

    @Override
    public void onPending(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPending(appInfo);
                }
            });
        }
    }

    @Override
    public void onPausing(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPausing(appInfo);
                }
            });
        }
    }

    @Override
    public void onError(AppInfo appInfo, DownloadException e) {
        // The same exception object goes to every listener.
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(appInfo, e);
                }
            });
        }
    }

    @Override
    public void onInstalling(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onInstalling(appInfo);
                }
            });
        }
    }

    @Override
    public void onFinished(AppInfo appInfo, boolean startInstall) {
        // startInstall is passed unchanged to each listener.
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onFinished(appInfo, startInstall);
                }
            });
        }
    }

    @Override
    public void onInit(AppInfo appInfo) {
        // Like the other events, this does nothing when no listener is registered.
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onInit(appInfo);
                }
            });
        }
    }

    @Override
    public void onAlreadyInstalled(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onAlreadyInstalled(appInfo);
                }
            });
        }
    }

    @Override
    public void onPrepared(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPrepared(appInfo);
                }
            });
        }
    }

    @Override
    public void onWaiting(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onWaiting(appInfo);
                }
            });
        }
    }

    @Override
    public void onChecking(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onChecking(appInfo);
                }
            });
        }
    }

    @Override
    public void onNotAllowed(AppInfo appInfo) {
        // Posted the same way as the other events, one Runnable per listener.
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onNotAllowed(appInfo);
                }
            });
        }
    }

    /**
     * contains uses equals, so a listener equal to one already present is not added a second time.
     */
    public void addListener(LoadResult lis) {
        if (lis == null) return;
        if (!listeners.contains(lis)) {
            listeners.add(lis);
        }
    }

    /**
     * Nulls are ignored, and removing a listener that is not in the list does nothing.
     */
    public void removeListener(LoadResult lis) {
        if (lis == null) return;
        if (listeners.contains(lis)) {
            listeners.remove(lis);
        }
    }

}
