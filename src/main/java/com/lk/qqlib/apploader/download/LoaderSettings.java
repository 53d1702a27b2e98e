/*
 * Holds the download options, built through Builder. The builder starts with defaults, and several
 * of its setters clamp or ignore out-of-range values. build copies the values into a
 * LoaderSettings, which also creates three thread pools. Download tasks run on a fixed pool sized
 * by the task limit, while two cached pools take the other work.
 */
package com.lk.qqlib.apploader.download;

import android.content.Context;

import net.calnovan.LogHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoaderSettings {

    /**
     * Lets the app show its own prompt when a download would use mobile data.
     */
    public interface WifiWarnCallback {
        public void showWarning();
    }

    final Context context;
    final String savePath;
    final ExecutorService downloadPool;
    final ExecutorService controlPool;
    final ExecutorService callbackPool;
    /**
     * The one option that is not final, so it can still change after build.
     */
    boolean useHttps;
    final int threadsPerTask;
    final int maxRetry;
    final int bufferCount;
    final WifiWarnCallback wifiWarnCallback;
    final int connectTimeout;
    final int readTimeout;
    /**
     * Holds only 1 or 2, since setDownloadMode accepts nothing else; default 1.
     */
    final int networkMode;
    final boolean allowMobileData;
    final int maxConcurrentTasks;

    private LoaderSettings(Builder builder) {
        this.context = builder.context;
        this.savePath = builder.savePath;
        this.maxConcurrentTasks = builder.maxConcurrentTasks;
        this.networkMode = builder.networkMode;
        this.threadsPerTask = builder.threadsPerTask;
        this.maxRetry = builder.retryCount;
        this.bufferCount = builder.bufferCount;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.allowMobileData = builder.allowMobileData;
        // Pool size comes from the builder's maxConcurrentTasks, which defaults to 1 and is kept
        // within 1..5 by setMaxTasks, so newFixedThreadPool never gets a value below 1.
        downloadPool = Executors.newFixedThreadPool(builder.maxConcurrentTasks);
        // Cached pools grow with demand and reuse idle threads, unlike the fixed download pool.
        controlPool = Executors.newCachedThreadPool();
        callbackPool = Executors.newCachedThreadPool();
        this.useHttps = builder.useHttps;
        this.wifiWarnCallback = builder.wifiWarnCallback;
    }

    /**
     * Defaults: 1 concurrent task, 1 thread per task, 2 buffers, network mode 1, 5000 ms connect
     * and 10000 ms read timeouts, no mobile data, https on.
     */
    public static class Builder {

        private Context context;
        private String savePath;
        private int networkMode;
        private int threadsPerTask;
        private int bufferCount;
        private int connectTimeout;
        private int readTimeout;
        private boolean useHttps = true;
        private int maxConcurrentTasks;
        private WifiWarnCallback wifiWarnCallback;
        private boolean allowMobileData;
        private int retryCount;
        private int taskType;
        private boolean silent;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so the settings don't
            // hold on to an activity.
            this.context = context.getApplicationContext();
            try {
                // getExternalFilesDir can return null when shared storage is unavailable;
                // getAbsolutePath then throws, and the catch falls back to a folder under internal
                // storage.
                this.savePath = this.context.getExternalFilesDir("qiqiDownload").getAbsolutePath() + File.separator + "app";
            } catch (Exception e) {
                this.savePath = this.context.getFilesDir().getAbsolutePath() + File.separator + "qiqiDownload" + File.separator + "app";
            }
            maxConcurrentTasks = 1;
            threadsPerTask = 1;
            bufferCount = 2;
            networkMode = 1;
            connectTimeout = 5000;
            readTimeout = 10000;
            allowMobileData = false;
        }

        public LoaderSettings build() {
            // Each call creates a new settings object with its own three thread pools.
            return new LoaderSettings(this);
        }

        public Builder setDownloadMode(int mode) {
            // Any other value is ignored and the previous mode is kept.
            if (mode == 1 || mode == 2) {
                this.networkMode = mode;
            }
            return this;
        }

        public Builder setTimeout(int timeout) {
            // Clamps to 5000..30000 ms and sets only the read timeout; e.g. 45000 becomes 30000
            // and 1000 becomes 5000, while the connect timeout stays 5000.
            if (timeout > 30000) timeout = 30000;
            if (timeout < 5000) timeout = 5000;
            readTimeout = timeout;
            return this;
        }

        public Builder setThreadCount(int threadsPerTask) {
            // A value below 1 is logged and the current count is kept; 3 or more becomes 3, so 7
            // is stored as 3 and 2 as 2.
            if (threadsPerTask < 1) {
                LogHelper.logErrorTagged("LKAppLoaderConfig", "设置单个任务下载线程数：" + threadsPerTask + "，已修改为:" + this.threadsPerTask);
                return this;
            }
            if (threadsPerTask >= 3) {
                this.threadsPerTask = 3;
                LogHelper.logErrorTagged("LKAppLoaderConfig", "设置单个任务下载线程数：" + threadsPerTask + "，已修改为:" + this.threadsPerTask);

                return this;
            }
            this.threadsPerTask = threadsPerTask;
            return this;
        }

        public Builder setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder setWifiWarnCallback(WifiWarnCallback callback) {
            this.wifiWarnCallback = callback;
            return this;
        }

        public Builder setMaxTasks(int maxConcurrentTasks) {
            // Same pattern with a ceiling of 5: 0 keeps the current value and is logged, 8 becomes
            // 5, and 3 is stored as is.
            if (maxConcurrentTasks < 1) {
                LogHelper.logErrorTagged("LKAppLoaderConfig", "设置同时下载任务数：" + maxConcurrentTasks + "，已修改为:" + this.maxConcurrentTasks);
                return this;
            }
            if (maxConcurrentTasks >= 5) {
                this.maxConcurrentTasks = 5;
                LogHelper.logErrorTagged("LKAppLoaderConfig", "设置同时下载任务数：" + maxConcurrentTasks + "，已修改为:" + this.maxConcurrentTasks);
                return this;
            }
            this.maxConcurrentTasks = maxConcurrentTasks;
            return this;
        }

        public Builder setAllowMobileData(boolean allowMobileData) {
            this.allowMobileData = allowMobileData;
            return this;
        }

        /**
         * Extra attempts a task gets after a failure (a thread, the merge or the server probe).
         */
        public Builder setRetryCount(int retryCount) {
            // Stored without checks, and 0 when never set.
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTaskType(int taskType) {
            this.taskType = taskType;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }
    }

}
