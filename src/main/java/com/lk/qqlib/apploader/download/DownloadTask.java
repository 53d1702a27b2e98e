/*
 * Drives one app download from a persisted task record to installation. The constructor loads or
 * creates the record and picks a starting status. run() checks the save path, fetches the final
 * URL, range support and length from the server, and names the file. It then lays out per-part
 * ranges from the cache file or from the server data, persists them, checks free space and
 * enqueues one DownloadThread per part. Threads report back through onProgress, onError,
 * isRetryAllowed and onComplete, which merges and renames the parts and hands off to installation.
 * State touched by both callbacks and public calls is changed under lock.
 */
package com.lk.qqlib.apploader.download;

import android.text.TextUtils;

import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.event.TaskCallback;
import com.lk.qqlib.apploader.event.TaskEventListener;
import com.lk.qqlib.apploader.model.AppInfo;
import com.lk.qqlib.apploader.model.CacheInfo;
import com.lk.qqlib.apploader.model.DownloadTaskInfo;
import com.lk.qqlib.apploader.model.DownloadThreadInfo;

import net.calnovan.LogHelper;
import app.util.DeviceInfo;
import com.zenmelix.box.util.file.FileUtils;
import lib.core.common.util.CipherUtils;
import corelib.common.base.app.PackageUtils;
import corelib.common.base.app.UrlResolver;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务核心类
 */
public class DownloadTask implements Runnable, TaskEventListener, DownloadThread.Listener {

    private static final String TAG = "DownloadTask";

    /**
     * Monitor shared by the download-thread callbacks, pause and checkState; onComplete calls
     * onProgress while holding it, which works because Java monitors are re-entrant.
     */
    private final Object lock = new Object();
    /**
     * Persisted task record; its integer status selects the notifier call in notifyStatus and
     * gates most callbacks.
     */
    private DownloadTaskInfo taskInfo;
    /**
     * One entry per byte range, each with its own part file in the temp dir; rebuilt on every run
     * by resumeFromCache.
     */
    private List<DownloadThreadInfo> threadInfos;
    /**
     * Live workers for the current round; startThreads and onError clear the list, and pause
     * cancels every entry in it.
     */
    private List<DownloadThread> threads;
    private ServerInfoFetcher serverInfoFetcher;
    private FileMerger fileMerger;
    private AppInfo appInfo;
    private final DownloadDao taskDao;
    private final TaskNotifier notifier;
    private final DownloadManager downloadManager;
    private final TaskCallback callback;

    /**
     * Set by setInstalledMd5 and cleared at the start of run; checkState compares it with the
     * app's expected md5.
     */
    private String installedMd5;
    /**
     * Server content length from the latest run; -1 is treated as unknown and forces a single
     * part.
     */
    private long fileSize;
    /**
     * Range support reported by the server; 1 allows multiple parts and resuming from the cache
     * file, 0 forces one part.
     */
    private int acceptRange;
    /**
     * Per-run retry budget shared by isRetryAllowed and retryOrFail, capped at the configured
     * maxRetry; separate from the retry count kept in taskInfo.
     */
    private int retryCount;
    /**
     * Parts that reported completion this round; the merge runs only once this equals
     * threadInfos.size().
     */
    private int finishedThreads;
    /**
     * Time of the last progress notification; zero lets the next onProgress through at once.
     */
    private long lastProgressTime;
    /**
     * Set once an install has been launched; checkState then skips the md5 comparison and reports
     * status 8.
     */
    private boolean paused;

    public DownloadTask(String taskName, AppInfo appInfo,
                        DownloadManager downloadManager, TaskNotifier taskNotifier,
                        DownloadDao taskDao, TaskCallback callback) {
        this.appInfo = appInfo;
        this.downloadManager = downloadManager;
        this.notifier = taskNotifier;
        this.taskDao = taskDao;
        this.callback = callback;
        // Runs last because initTaskInfo reads appInfo, downloadManager's config and taskDao.
        initTaskInfo(taskName);
    }

    /**
     * 初始化任务信息
     */
    private void initTaskInfo(String taskName) {
        threads = new ArrayList<>();
        // A null result means the task was never stored, so a fresh record is created and
        // inserted.
        taskInfo = taskDao.getTaskInfo(taskName);

        if (taskInfo == null) {//not in db
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",create new taskInfo");
            taskInfo = new DownloadTaskInfo(taskName, appInfo.getUrl());//1、创建任务
            taskInfo.setAppInfo(appInfo);
            // Left empty until run builds a name from the final URL.
            taskInfo.setFileName("");
            taskInfo.setStatus(0);//待处理
            taskInfo.setSaveDir(downloadManager.getConfig().savePath);
            // The temp dir is shared by all tasks under this save path, which is why part files
            // are later matched by file-name prefix.
            taskInfo.setTempDir(downloadManager.getConfig().savePath + File.separator + "cache");
            threadInfos = new ArrayList<>();
            taskDao.insertTask(taskInfo);
        } else {//already in db
            taskInfo.setAppInfo(appInfo);
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",taskInfo exit in DB");
            threadInfos = taskDao.getThreadInfos(taskInfo.getTaskName());//2、查询线程信息
        }

        LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + "," + taskInfo.toString());
        // Part-file sizes are summed and taken only when they do not exceed the recorded size.
        // With 10 MB recorded, 8 MB on disk gives 8 MB, while 12 MB on disk keeps 10 MB.
        if (!threadInfos.isEmpty()) {//already has threadInfos
            long downloadedSize = 0;
            for (DownloadThreadInfo item : threadInfos) {
                File file = new File(item.getFilePath());
                if (file.exists()) {
                    downloadedSize = downloadedSize + file.length();
                }
                LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + "," + item.toString());
            }
            if (downloadedSize <= taskInfo.getDownloadedSize()) {
                taskInfo.setDownloadedSize(downloadedSize);
            }
        } else {
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",no threadInfos in DB");
        }

        // 校验已安装版本,3、判定任务状态
        if (PackageUtils.isInstalled(appInfo.getPkg()) && !appInfo.isForceDown()) {
            taskInfo.setStatus(8);
        } else if (DownloadUtils.deleteIfInvalid(taskInfo.getSaveDir() + File.separator + taskInfo.getFileName())) {
            taskInfo.setStatus(6);
        } else if (taskInfo.getStatus() != 0) {
            taskInfo.setStatus(5);
        }
        LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",TaskStatus:" + taskInfo.getStatus());
    }

    private boolean isPausingOrPaused() {
        // 51 is set by pause while threads are being cancelled, and 5 marks the settled paused or
        // failed state; both stop run and completion handling.
        return taskInfo.getStatus() == 51
                || taskInfo.getStatus() == 5;
    }

    private void retryOrFail(DownloadException error) {
        // Consumes the same budget as isRetryAllowed and restarts every part from the existing
        // threadInfos; it is reached from onComplete, so it runs under lock.
        if (retryCount < downloadManager.getConfig().maxRetry) {
            retryCount++;
            startThreads();
        } else {
            handleFail(error);
        }
    }

    /**
     * 根据缓存信息或服务器文件信息创建线程信息
     */
    private void resumeFromCache() {
        // Nothing downloaded yet and ranges supported: the encrypted cfg file is reused only if it
        // names at most 3 parts, the same file size and range support.
        if (taskInfo.getDownloadedSize() == 0) {
            if (acceptRange == 1) {
                String cfgFile = taskInfo.getTempDir() + File.separator
                        + "." + taskInfo.getTaskName() + ".cfg";

                CacheInfo cacheInfo = readCacheInfo(cfgFile);
                if (cacheInfo != null) {
                    LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + ",cacheinfo:" + cacheInfo.toJson());
                }
                if (cacheInfo != null && cacheInfo.threadCount <= 3
                        && cacheInfo.fileSize == fileSize
                        && cacheInfo.acceptRange == 1) {

                    taskInfo.setFileSize(fileSize);
                    threadInfos.clear();
                    createThreadInfos(cacheInfo.threadCount);
                    return;
                }
            }
        } else if (acceptRange == 1
                && taskInfo.getFileSize() == fileSize) {

            // A partial download with the same server size keeps its part count; createThreadInfos
            // then picks up each existing part file's length as its progress.
            int threadCount = threadInfos.size();
            if (threadCount > 0) {
                threadInfos.clear();
                createThreadInfos(threadCount);
                return;
            }
        }

        // Reached when no cache or earlier layout fits, so earlier records and part files are
        // wiped before a fresh layout.
        resetDownloadFiles();
        // For example, range support with an unknown size of -1 yields one part whose end is -1.
        if (acceptRange == 0 || (acceptRange == 1 && fileSize == -1)) {
            createThreadInfos(1);
        } else {
            int defaultThreads = downloadManager.getConfig().threadsPerTask;
            createThreadInfos(defaultThreads);
        }
    }

    /**
     * 检查外部存储可写性
     */
    private boolean checkWritableDir(String path) {
        // External storage must be mounted; a missing directory is created and the result of
        // mkdirs is returned.
        if (!DeviceInfo.isExternalStorageMounted()) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return dir.canWrite();
    }

    private void createSaveDir() throws DownloadException {
        File dir = new File(taskInfo.getTempDir());
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                // Thrown out of run, whose catch hands it to handleFail.
                throw new DownloadException(5, 51);
            }
        }
    }

    private void checkConfigPath() throws DownloadException {
        String configPath = downloadManager.getConfig().savePath;
        LogHelper.logErrorTagged(TAG, "configSavePath:" + configPath);
        // A stored save dir that differs from the config is kept while it stays writable.
        // Otherwise the task moves to the config path, which must be absolute and writable, and
        // the temp dir moves with it.
        if (!configPath.equals(taskInfo.getSaveDir())) {
            if (!checkWritableDir(taskInfo.getSaveDir())) {
                if (TextUtils.isEmpty(configPath)
                        || !configPath.startsWith(File.separator)) {
                    throw new DownloadException(2, 21);
                }
                if (!checkWritableDir(configPath)) {
                    throw new DownloadException(2, 23);
                }
                taskInfo.setSaveDir(configPath);
                taskInfo.setTempDir(configPath + File.separator + "cache");
            }
        } else {
            if (TextUtils.isEmpty(configPath) || !configPath.startsWith(File.separator)) {
                throw new DownloadException(2, 21);
            }
            if (!checkWritableDir(configPath)) {
                throw new DownloadException(2, 23);
            }
        }
    }

    /**
     * 文件存储空间检查
     */
    private void checkStorageSpace() throws DownloadException {
        // Multi-part downloads need room for the parts plus the merged .tmp copy, so the size is
        // doubled. For example, 100 MB in 2 parts with 30 MB done needs 200 - 30 + 300 = 470 MB
        // free.
        int threadCount = threadInfos.size();
        long downloaded = 0;
        for (DownloadThreadInfo info : threadInfos) {
            downloaded += info.getDownloaded();
        }
        long availableStorage = DeviceInfo.getAvailableStorage(taskInfo.getSaveDir());
        // 预留 300MB
        LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",storage info：可用大小："
                + UrlResolver.formatSize(availableStorage) + ""
                + UrlResolver.formatSize(fileSize) + ",需预留空间大小："
                + UrlResolver.formatSize(314572800L));
        if (fileSize > 0) {
            long required = (threadCount > 1 ? fileSize * 2 : fileSize)
                    - downloaded + 314572800L;
            if (availableStorage < required) {
                throw new DownloadException(2, 22);
            }
        } else {
            // With an unknown or zero size only the 300 MB reserve is required.
            if (availableStorage < 314572800L) {
                throw new DownloadException(2, 22);
            }
        }
    }

    @Override
    public boolean isRetryAllowed() {
        synchronized (lock) {
            // Called by download threads through the listener; each true answer uses up one of the
            // maxRetry retries for this run.
            if (retryCount < downloadManager.getConfig().maxRetry) {
                retryCount++;
                return true;
            }
            return false;
        }
    }

    @Override
    public void onComplete() {
        synchronized (lock) {
            LogHelper.logErrorTagged(TAG, "onDownloadComplete() check");
            // Late completions after a pause or failure are ignored because the status is no
            // longer a downloading one.
            if (!DownloadUtils.isDownloading(taskInfo.getStatus())) {
                return;
            }

            int count = threadInfos.size();
            String savePath;
            if (count > 1) {
                // Each part reports separately, so only the last one to finish goes on to merge.
                finishedThreads++;
                if (finishedThreads != count) {
                    return;
                }
                // Zeroing the throttle forces a final progress report before the merge starts.
                lastProgressTime = 0;
                onProgress();

                List<String> paths = new ArrayList<>();
                for (DownloadThreadInfo info : threadInfos) {
                    paths.add(info.getFilePath());
                }
                // Parts are merged into name + ".tmp" in the save dir and renamed to the final
                // name only after the merge succeeds.
                savePath = taskInfo.getSaveDir() + File.separator + taskInfo.getFileName() + ".tmp";

                // Stored in the field so that pause can set its cancelled flag.
                fileMerger = new FileMerger();
                boolean mergeFlag = fileMerger.mergeFiles(savePath, paths);
                if (!mergeFlag) {
                    File tempFile = new File(savePath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    // A merge that failed during a pause is not retried; the pause path has
                    // already settled the status.
                    if (isPausingOrPaused()) {
                        return;
                    }
                    failAndRetry(new DownloadException(5, 53));
                    return;
                }
            } else {
                // A single part is already the whole file, so it is renamed directly.
                savePath = threadInfos.get(0).getFilePath();
            }

            File completed = new File(taskInfo.getSaveDir() + File.separator + taskInfo.getFileName());
            // Rename and corruption failures both go through failAndRetry, which wipes all parts
            // and the target before trying again.
            boolean success = new File(savePath).renameTo(completed);
            if (!success) {
                failAndRetry(new DownloadException(5, 54));
                return;
            }
            if (PackageUtils.isCorrupted(completed.getAbsolutePath())) {
                failAndRetry(new DownloadException(5, 56));
            } else {
                // Success path: clearDownloadFiles removes parts and thread rows, then finishes
                // the task and starts installation.
                clearDownloadFiles();
            }
        }
    }

    @Override
    public void setInstalledMd5(String sourceUrl, String md5) {
        // The source URL is not used; only the md5 is kept for checkState.
        this.installedMd5 = md5;
    }

    @Override
    public void onError(DownloadException error) {
        synchronized (lock) {
            // Errors arriving after a pause are dropped. Otherwise every sibling thread is
            // cancelled and the task fails through handleFail, without using retryOrFail.
            if (!isPausingOrPaused()) {
                for (DownloadThread task : threads) {
                    task.cancel();
                }
                threads.clear();
                handleFail(error);
            }
        }
    }

    // ====================== Private =======================


    private void updateDownloadedSize() {
        // Sums each part's own downloaded counter; callers hold lock.
        long total = 0;
        for (DownloadThreadInfo item : threadInfos) {
            total += item.getDownloaded();
        }
        taskInfo.setDownloadedSize(total);
    }

    private void notifyStatus() {
        // Statuses with no case here, such as 51, produce no notification.
        switch (taskInfo.getStatus()) {
            case 0:
                notifier.onInit(appInfo);
                break;
            case 1:
                notifier.onStart(appInfo);
                break;
            case 5:
                notifier.onPaused(appInfo);
                break;
            case 23:
                notifier.onProgress(appInfo, taskInfo.getFileSize(), taskInfo.getDownloadedSize());
                break;
            case 6:
                notifier.onFinished(appInfo, false);
                break;
            case 21:
                notifier.onPending(appInfo);
                break;
            case 8:
                notifier.onWaiting(appInfo);
                break;
            case 9:
                notifier.onChecking(appInfo);
                break;
            case 7:
                notifier.onInstalling(appInfo);
                break;
            case 10:
                notifier.onNotAllowed(appInfo);
                break;
        }
    }

    @Override
    public void onProgress() {
        long now = System.currentTimeMillis();
        // The time check runs before locking so frequent calls stay cheap. Calls at 1000 and 1300
        // ms report only once, and the next report passes at 1501 ms or later.
        if (now - lastProgressTime > 500) {
            synchronized (lock) {
                if (DownloadUtils.isDownloading(taskInfo.getStatus())) {
                    updateDownloadedSize();
                    notifier.onProgress(appInfo, taskInfo.getFileSize(), taskInfo.getDownloadedSize());
                    lastProgressTime = now;
                }
            }
        }
    }

    private void clearDownloadFiles() {
        for (DownloadThreadInfo info : threadInfos) {
            File file = new File(info.getFilePath());
            if (file.exists()) {
                LogHelper.logError("down err delete file 4");
                file.delete();
            }
        }
        threadInfos.clear();
        taskDao.deleteThreadInfo(taskInfo.getTaskName());
        // The status check stops a task that was paused during the merge from finishing and
        // installing.
        if (DownloadUtils.isDownloading(taskInfo.getStatus())) {
            finishTask(true);
        }
    }

    private CacheInfo readCacheInfo(String path) {
        String json = null;
        try {
            String encrypted = FileUtils.readStringFromPath(path);
            // Any read or decrypt exception, or an empty result, makes this return null, which
            // resumeFromCache treats as having no cache.
            json = CipherUtils.decrypt("REPLACE_WITH_KEY", encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            return new CacheInfo(json);
        }
        return null;
    }

    private void resetDownloadFiles() {
        // The new size and range type are persisted before the old thread rows are deleted.
        taskInfo.setFileSize(fileSize);
        taskInfo.setRangeType(acceptRange);
        taskDao.updateTask(taskInfo);

        threadInfos.clear();
        taskDao.deleteThreadInfo(taskInfo.getTaskName());

        String configPath = taskInfo.getTempDir()
                + File.separator + "." + taskInfo.getTaskName() + ".cfg";

        File configFile = new File(configPath);
        if (configFile.exists()) {
            configFile.delete();
        }
        File tempDir = new File(taskInfo.getTempDir());
        if (tempDir.exists()) {
            // Part files are named after the file name plus "_" and an index, so this prefix
            // filter also matches them.
            File[] files = tempDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String fileName) {
                    return fileName.startsWith(taskInfo.getFileName());
                }
            });
            if (files != null && files.length > 0) {
                for (File file : files) {
                    LogHelper.logError("down err delete file 2");
                    file.delete();
                }
            }
        }
    }

    private void finishTask(boolean startInstall) {
        // Status 6 is set before onStopped, which may change it to 7.
        taskInfo.setStatus(6);
        notifier.onFinished(appInfo, startInstall);
        onStopped();
    }

    private void onStopped() {
        // When install is intercepted, the notifier is told the app is already installed and the
        // status stays 6. Either way the callback is told the task stopped, with false.
        if (appInfo.isInstallIntercept()) {
            notifier.onAlreadyInstalled(appInfo);
        } else {
            paused = true;
            String apkPath = taskInfo.getSaveDir() + File.separator + taskInfo.getFileName();
            PackageUtils.installApk(apkPath);
            taskInfo.setStatus(7);
            notifier.onInstalling(appInfo);
        }
        callback.onTaskStopped(taskInfo.getTaskName(), false);
    }

    private void failAndRetry(DownloadException error) {
        // The part layout is kept but every part restarts from zero, and a final file that was
        // already renamed is removed too.
        for (DownloadThreadInfo info : threadInfos) {
            File file = new File(info.getFilePath());
            if (file.exists()) {
                LogHelper.logError("down err delete file 1");
                file.delete();
            }
            info.setDownloaded(0);
        }
        String path = taskInfo.getSaveDir() + File.separator + taskInfo.getFileName();
        File target = new File(path);
        if (target.exists()) {
            target.delete();
        }
        retryOrFail(error);
    }

    private void handleFail(DownloadException e) {
        LogHelper.logErrorTagged(TAG, "handleFail: DownloadException:" + e.getType() + "_" + e.getCode());
        // A task already at status 5 has already been settled, so repeated failures or cancels are
        // ignored.
        if (taskInfo.getStatus() == 5) {
            return;
        }

        // Type 4 errors other than code 43 are counted in taskInfo. While the count is at most
        // maxRetry, the callback is told the task stopped with true and the status is left as is.
        // With maxRetry 3, the fourth such error falls through to the failure path.
        if (e.getType() == 4
                && e.getCode() != 43) {

            taskInfo.setRetryCount(taskInfo.getRetryCount() + 1);
            if (taskInfo.getRetryCount() <= downloadManager.getConfig().maxRetry) {
                callback.onTaskStopped(taskInfo.getTaskName(), true);
                return;
            }
        }
        callback.onTaskStopped(taskInfo.getTaskName(), false);
        // Type 8 is what pause and cancel pass in, so they reach onPaused without an error
        // notification.
        if (e.getType() != 8) {
            notifier.onError(appInfo, e);
        }

        taskInfo.setStatus(5);
        taskInfo.setRetryCount(0);

        LogHelper.logErrorTagged(TAG, "handleFail: DownloadException3:" + e.getType() + "_" + e.getCode());
        notifier.onPaused(appInfo);
    }

    private void saveCacheInfo() {
        // Thread rows are always persisted. The cfg file, holding exactly what resumeFromCache
        // checks, is written only when ranges are supported, and a write failure is ignored.
        taskDao.replaceThreadInfos(taskInfo.getTaskName(), threadInfos);
        if (acceptRange == 1) {
            CacheInfo cacheInfo = new CacheInfo();
            cacheInfo.fileSize = fileSize;
            cacheInfo.acceptRange = acceptRange;
            cacheInfo.fileName = taskInfo.getFileName();
            cacheInfo.threadCount = threadInfos.size();

            try {
                String content = cacheInfo.toJson();
                String filePath = taskInfo.getTempDir() + File.separator + "." + taskInfo.getTaskName() + ".cfg";
                String encrypted = CipherUtils.encrypt("REPLACE_WITH_KEY", content);
                FileUtils.writeStringToPath(filePath, encrypted, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createThreadInfos(int size) {
        LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",setThreadInfos(" + size + ")");
        // Parts get fileSize / size bytes each and the last part absorbs the remainder. For 10
        // bytes in 3 parts the split is 3, giving 0–2, 3–5 and 6–9; an unknown size of -1 in one
        // part gives 0 to -1.
        long splitSize = fileSize / size;
        for (int i = 0; i < size; i++) {
            DownloadThreadInfo threadInfo = new DownloadThreadInfo();
            threadInfo.setTaskKey(taskInfo.getTaskName());
            threadInfo.setUrl(appInfo.getUrl());
            threadInfo.setThreadId(i);
            threadInfo.setRangeType(acceptRange);

            String path = taskInfo.getTempDir()
                    + File.separator + taskInfo.getFileName() + "_" + i;
            threadInfo.setFilePath(path);
            threadInfo.setStart(i * splitSize);

            if (i == size - 1) {
                if (fileSize > 0) {
                    threadInfo.setEnd(fileSize - 1);
                } else {
                    threadInfo.setEnd(fileSize);
                }
            } else {
                threadInfo.setEnd((i + 1) * splitSize - 1);
            }

            File file = new File(path);
            if (file.exists()) {
                long len = file.length();
                // An existing part file longer than the split size is deleted; otherwise its
                // length counts as already downloaded. With a split of -1, existing lengths are
                // ignored.
                if (splitSize != -1) {
                    if (len > splitSize) {
                        LogHelper.logError("down err delete file 3");
                        file.delete();
                    } else {
                        threadInfo.setDownloaded(len);
                    }
                }
            }
            threadInfos.add(threadInfo);
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",create downloadThreadInfo," + threadInfo.toString());
        }
    }

    private void startThreads() {
        // finishedThreads is reset so onComplete counts only this round, and status 23 is set
        // before onProgress so that the first report sees the new status.
        threads.clear();
        finishedThreads = 0;
        taskInfo.setStatus(23);
        onProgress();
        for (DownloadThreadInfo info : threadInfos) {
            DownloadThread thread = new DownloadThread(appInfo.isForceDown(), downloadManager, info,
                    downloadManager.getConfig().maxRetry, this);
            threads.add(thread);
            downloadManager.enqueueThread(thread);
        }
        LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + " ---> start DownloadThreads");
    }

    // ========================= Public ==================================

    /**
     * 状态校验
     */
    public void checkState() {
        // Busy tasks, either downloading or at status 9, are left alone. Force download ignores
        // the installed state. An installed app is checked by md5 unless auto-install is set or an
        // install was launched; otherwise the file and progress state decide.
        synchronized (lock) {
            int status = taskInfo.getStatus();

            boolean installed = PackageUtils.isInstalled(appInfo.getPkg());
            boolean fileReady = DownloadUtils.deleteIfInvalid(taskInfo.getSaveDir() + File.separator + taskInfo.getFileName());
            if (DownloadUtils.isDownloading(status) || status == 9) {
                LogHelper.logErrorTagged(TAG, "downloading or verifying");

            } else if (appInfo.isForceDown()) {
                if (fileReady) {
                    taskInfo.setStatus(6);

                } else if (status != 0) {
                    taskInfo.setStatus(5);
                }

            } else if (installed) {
                if (!appInfo.isAutoInstall() && !paused) {
                    // needsMd5Check true queues a VerifyTask and moves to status 9. Otherwise a
                    // null expected md5, or one containing the installed md5 as given or
                    // lower-cased, gives 8, and any other value gives 10.
                    if (DownloadUtils.needsMd5Check(appInfo.getFileMd5(), installedMd5)) {
                        taskInfo.setStatus(9);
                        downloadManager.enqueueVerify(new VerifyTask(taskInfo, notifier, this));

                    } else if (appInfo.getFileMd5() == null
                            || appInfo.getFileMd5().contains(installedMd5)
                            || appInfo.getFileMd5().contains(installedMd5.toLowerCase())) {
                        taskInfo.setStatus(8);
                    } else {
                        taskInfo.setStatus(10);
                    }
                } else {
                    // After an install this task launched, the save path is reported once before
                    // the status settles at 8.
                    if (paused && status != 8) {
                        setSavePath(taskInfo.getSaveDir() + File.separator + taskInfo.getFileName());
                    }
                    taskInfo.setStatus(8);
                }
            } else if (fileReady) {
                taskInfo.setStatus(6);

            } else if (status != 0) {
                taskInfo.setStatus(5);

                // 累加各线程文件大小，不超过已记录的下载量时使用该值，否则归零
                if (threadInfos != null && threadInfos.size() > 0) {
                    long downloaded = 0;
                    for (int i = 0; i < threadInfos.size(); ++i) {
                        File f = new File(threadInfos.get(i).getFilePath());
                        if (f.exists()) {
                            downloaded += f.length();
                        }
                    }
                    // Unlike initTaskInfo, a sum larger than the recorded size resets progress to
                    // zero instead of keeping the recorded value.
                    if (downloaded <= taskInfo.getDownloadedSize()) {
                        taskInfo.setDownloadedSize(downloaded);
                    } else {
                        taskInfo.setDownloadedSize(0);
                    }
                } else {
                    taskInfo.setDownloadedSize(0);
                }
            }
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",TaskStatus:" + taskInfo.getStatus());
            // Exactly one notification follows whichever status was chosen.
            notifyStatus();
        }
    }


    // ============================ getter & setter =====================

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DownloadTaskInfo getTaskInfo() {
        return taskInfo;
    }

    public String getTaskName() {
        return taskInfo.getTaskName();
    }

    public int getStatusCode() {
        int status = taskInfo.getStatus();
        // Statuses 21 and 23 are both reported to callers as 2.
        if (status == 21
                || status == 23) {

            status = 2;
        }
        LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",TaskStatus:" + status);
        return status;
    }

    public void setPending(boolean needLimit) {
        // When needLimit is true, the status and notifier are left unchanged.
        if (!needLimit) {
            taskInfo.setStatus(21);
            notifier.onPending(appInfo);
        }
    }

    public void setSavePath(String path) {
        notifier.onSavePathSet(appInfo, path);
    }

    public void onPrepared() {
        notifier.onPrepared(appInfo);
    }

    public void install() {
        // Same steps as the non-intercepted branch of onStopped, but the callback is not told the
        // task stopped.
        paused = true;
        String apkPath = taskInfo.getSaveDir() + File.separator + taskInfo.getFileName();
        PackageUtils.installApk(apkPath);
        taskInfo.setStatus(7);
        notifier.onInstalling(appInfo);
    }

    public void pause() {
        LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",call pause()");
        // Status 1 has no threads running yet, so the task pauses at once.
        if (taskInfo.getStatus() == 1) {
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",wait --> paused");
            taskInfo.setStatus(5);
            notifier.onPaused(appInfo);

        } else if (DownloadUtils.isDownloading(taskInfo.getStatus())) {
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + "status:" + taskInfo.getStatus() + " --> pausing");
            // 51 is set before locking so callbacks already waiting see a pausing task. handleFail
            // then moves 51 to 5, tells the callback the task stopped and sends onPaused.
            taskInfo.setStatus(51);
            notifier.onPausing(appInfo);
            synchronized (lock) {
                if (serverInfoFetcher != null) {
                    serverInfoFetcher.cancelled = true;
                }
                if (fileMerger != null) {
                    fileMerger.cancelled = true;
                }
                if (threads.size() > 0) {
                    for (DownloadThread task : threads) {
                        task.cancel();
                    }
                }
                handleFail(new DownloadException(8, 0));
            }
        } else {
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + "status:" + taskInfo.getStatus() + " --> nothing");
        }
    }

    public void cancel() {
        // Unlike pause, this cancels no threads and changes the status only through handleFail.
        handleFail(new DownloadException(8, 0));
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        // Both copies are updated so that later notifications and persistence use the same
        // AppInfo.
        taskInfo.setAppInfo(appInfo);
    }

    public void deleteTaskFiles() {
        try {
            // Removes the database rows, the cfg file, part files and the final file; any
            // exception is printed and swallowed.
            taskDao.deleteTaskInfo(getTaskName());
            taskDao.deleteThreadInfo(getTaskName());

            File file = new File(taskInfo.getTempDir() + File.separator + "." + taskInfo.getTaskName() + ".cfg");
            if (file.exists()) {
                file.delete();
            }
            File tempDir = new File(taskInfo.getTempDir());
            // A task that never ran has no file name yet, and so no part files: an empty prefix
            // would match every task's files in the shared folder.
            if (tempDir.exists() && !TextUtils.isEmpty(taskInfo.getFileName())) {
                File[] files = tempDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String fileName) {
                        return fileName.startsWith(taskInfo.getFileName());
                    }
                });
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        LogHelper.logError("task delete 1:" + f.getAbsolutePath());
                        f.delete();
                    }
                }
            }
            //删除文件
            String filePath = taskInfo.getSaveDir() + File.separator + taskInfo.getFileName();
            // The final file is removed only when deleteIfInvalid returns true for it.
            if (DownloadUtils.deleteIfInvalid(filePath)) {
                LogHelper.logError("task delete 2:" + filePath);
                File apkFile = new File(filePath);
                if (apkFile.isFile() && apkFile.exists()) {
                    apkFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void run() {
        LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + " ---> task run()");
        try {
            // Cleared so that checkState never compares against an md5 from an earlier run.
            this.installedMd5 = null;
            // The task may have been paused while it waited in the queue.
            if (isPausingOrPaused()) {
                LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + " ---> is already Paused 1");
                return;
            }
            if (!appInfo.isForceDown()) {
                // Non-forced downloads first pass through DownloadUtils.waitForMobileDataConsent.
                DownloadUtils.waitForMobileDataConsent(downloadManager);
            }
            finishedThreads = 0;
            retryCount = 0;

            checkConfigPath();//校验保存路径

            serverInfoFetcher = new ServerInfoFetcher();//连接服务器获取文件信息
            serverInfoFetcher.fetchServerInfo(downloadManager, appInfo.getUrl());

            // pause sets this flag while the server request is in flight.
            if (serverInfoFetcher.cancelled) {//取消
                LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + " ---> is already Paused 2");
                return;
            }

            String finalUrl = serverInfoFetcher.finalUrl;
            acceptRange = serverInfoFetcher.rangeType;
            fileSize = serverInfoFetcher.contentLength;
            LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + " ---> acceptRange:" + acceptRange + ",serverfileSize:" + fileSize);
            // A successful connection resets the retry count that handleFail uses for type 4
            // errors.
            taskInfo.setRetryCount(0);

            // The name is built once and kept across runs, so part-file names stay stable for
            // resuming.
            if (TextUtils.isEmpty(taskInfo.getFileName())) {
                String filename = DownloadUtils.buildFileName(taskInfo.getTaskName(), finalUrl);
                taskInfo.setFileName(filename);
            }
            LogHelper.logInfoTagged(TAG, "appUrl:" + appInfo.getUrl() + ",step3: apkFileName:" + taskInfo.getFileName());
            // A file already present finishes the task without the install flag; updateTask
            // persists the new file name first.
            if (DownloadUtils.deleteIfInvalid(taskInfo.getSaveDir() + File.separator + taskInfo.getFileName())) {
                taskDao.updateTask(taskInfo);
                finishTask(false);
                return;
            }

            // Order matters: the temp dir must exist before parts are laid out, the cfg file must
            // describe the final layout, and the space check needs the parts' downloaded counts.
            createSaveDir();
            resumeFromCache();
            saveCacheInfo();
            checkStorageSpace();

            // Checked again because the steps above are slow and pause may have come in meanwhile.
            if (isPausingOrPaused()) {
                LogHelper.logErrorTagged(TAG, "appUrl:" + appInfo.getUrl() + " ---> is already Paused 3");
                return;
            }

            startThreads();

        } catch (Exception e) {
            // Non-download exceptions are wrapped as type 7 with the original as the cause, so
            // handleFail always receives a DownloadException.
            if (e instanceof DownloadException) {
                handleFail((DownloadException) e);
            } else {
                DownloadException error = new DownloadException(7, 0);
                error.setCause(e);
                handleFail(error);
            }
        }
    }
}
