package com.lk.qqlib.apploader.download;

import com.lk.qqlib.apploader.db.DownloadDbHelper;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.event.TaskCallback;
import com.lk.qqlib.apploader.model.AppInfo;
import com.lk.qqlib.apploader.model.DownloadTaskInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.lib.util.FileNameUtil;

/**
 * The downloader behind LoaderManager: one DownloadManager, TaskNotifier and task database, and the
 * tasks by download url, restored from the database when it is built. A task is named by the md5
 * of its url, which also names its .cfg file.
 */
class LoaderEngine implements TaskCallback {
    private final DownloadManager downloadManager;
    private final TaskNotifier notifier = new TaskNotifier();
    private final DownloadDao dao;
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    LoaderEngine(LoaderSettings settings) {
        downloadManager = new DownloadManager(settings);
        dao = new DownloadDao(new DownloadDbHelper(settings.context, "apploader.db", null, 1));
        for (DownloadTaskInfo info : dao.getTaskInfos()) {
            AppInfo appInfo = info.getAppInfo();
            if (appInfo != null) {
                tasks.put(appInfo.getUrl(), new DownloadTask(info.getTaskName(), appInfo, downloadManager, notifier, dao, this));
            }
        }
    }

    /**
     * The task's status code, -1 when the url has no task.
     */
    int getStatus(String url) {
        DownloadTask task = tasks.get(url);
        return task == null ? -1 : task.getStatusCode();
    }

    /**
     * The app's task, made (and recorded) when its url has none.
     */
    synchronized DownloadTask getOrCreateTask(AppInfo appInfo) {
        DownloadTask task = tasks.get(appInfo.getUrl());
        if (task == null) {
            task = new DownloadTask(FileNameUtil.md5(appInfo.getUrl()), appInfo, downloadManager, notifier, dao, this);
            tasks.put(appInfo.getUrl(), task);
        }
        return task;
    }

    /**
     * Like getOrCreateTask, and the task takes this AppInfo.
     */
    DownloadTask submitTask(AppInfo appInfo) {
        DownloadTask task = getOrCreateTask(appInfo);
        task.setAppInfo(appInfo);
        return task;
    }

    DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    void addListener(LoadResult listener) {
        notifier.addListener(listener);
    }

    void removeListener(LoadResult listener) {
        notifier.removeListener(listener);
    }

    /**
     * Starts the download.
     */
    void startDownload(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            start(task);
        }
    }

    private void start(DownloadTask task) {
        task.setPending(false);
        downloadManager.submitDownload(task);
    }

    /**
     * Pauses the download.
     */
    void pause(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Stops the task and removes it with its records and files.
     */
    void removeTask(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.pause();
            task.deleteTaskFiles();
            task.onPrepared();
        }
    }

    /**
     * Works out the task's status again and reports it.
     */
    void checkState(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.checkState();
        }
    }

    /**
     * Hands the downloaded file to the installer.
     */
    void install(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.install();
        }
    }

    /**
     * Marks the task stopped without waiting for its threads.
     */
    void stopTask(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Every task works out and reports its status again.
     */
    void checkAllStates() {
        for (DownloadTask task : tasks.values()) {
            task.checkState();
        }
    }

    void pauseAll() {
        for (DownloadTask task : tasks.values()) {
            task.pause();
        }
    }

    /**
     * Pauses every task and lets threads waiting for the mobile-data answer go on (they stop, being
     * paused).
     */
    void stopAll() {
        pauseAll();
        downloadManager.finishWait(downloadManager.getMobileDataAllowed().get());
    }

    /**
     * The user's answer to the mobile-data prompt; a refusal pauses the tasks first.
     */
    void setAllowMobileData(boolean allowed) {
        if (!allowed) {
            pauseAll();
        }
        downloadManager.finishWait(allowed);
    }

    /**
     * Mobile data allowed without asking.
     */
    void setSkipWifiWarning(boolean skip) {
        downloadManager.setMobileDataAllowed(skip);
    }

    @Override
    public void onTaskStopped(String taskName, boolean retryLater) {
        if (retryLater) {
            for (DownloadTask task : tasks.values()) {
                if (task.getTaskName().equals(taskName)) {
                    start(task);
                }
            }
        }
    }
}
