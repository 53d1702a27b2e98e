package com.lk.qqlib.apploader.download;

import android.os.Handler;
import android.os.Looper;

import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each LoadResult event out to every registered listener by posting to the main looper, so
 * listeners run on the UI thread whichever thread reported the event.
 */
public class TaskNotifier implements LoadResult {

    /**
     * Kept in registration order, with no nulls or duplicates (see addListener).
     */
    private List<LoadResult> listeners = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            // Each listener gets its own posted Runnable that captures it, so events reach the
            // main thread in the order posted, and a listener removed after posting still gets the
            // event already queued.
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
        // Called for each progress step; every call posts one Runnable per listener, so size and
        // downloaded arrive in the order reported.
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
    public void onError(AppInfo appInfo, String details) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(appInfo, details);
                }
            });
        }
    }

    @Override
    public void onPause(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPause(appInfo);
                }
            });
        }
    }

    @Override
    public void onResume(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onResume(appInfo);
                }
            });
        }
    }

    @Override
    public void onCancel(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onCancel(appInfo);
                }
            });
        }
    }

    @Override
    public void onInfo(AppInfo appInfo, DownloadException e) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onInfo(appInfo, e);
                }
            });
        }
    }

    @Override
    public void onFinish(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onFinish(appInfo);
                }
            });
        }
    }

    @Override
    public void onNetworkChanged(AppInfo appInfo, boolean isConnected) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onNetworkChanged(appInfo, isConnected);
                }
            });
        }
    }

    @Override
    public void onSuccess(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSuccess(appInfo);
                }
            });
        }
    }

    @Override
    public void onStop(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStop(appInfo);
                }
            });
        }
    }

    @Override
    public void onRetry(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onRetry(appInfo);
                }
            });
        }
    }

    @Override
    public void onWait(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onWait(appInfo);
                }
            });
        }
    }

    @Override
    public void onSkip(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSkip(appInfo);
                }
            });
        }
    }

    @Override
    public void onComplete(AppInfo appInfo) {
        for (final LoadResult l : listeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(appInfo);
                }
            });
        }
    }

    /**
     * Null and already registered listeners are ignored, so registering twice still gives one call
     * per event.
     */
    public void addListener(LoadResult lis) {
        if (lis == null) return;
        if (!listeners.contains(lis)) {
            listeners.add(lis);
        }
    }

    /**
     * Null or unknown listeners are a no-op. Removal stops only later events; Runnables already
     * posted for this listener still run.
     */
    public void removeListener(LoadResult lis) {
        if (lis == null) return;
        if (listeners.contains(lis)) {
            listeners.remove(lis);
        }
    }

}
