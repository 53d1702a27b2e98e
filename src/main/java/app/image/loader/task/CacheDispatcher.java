/*
 * Routes load tasks to worker pools. Each dispatch method hops onto a cached thread pool and
 * checks whether the task's URL already has a file in the config's disk cache. It then hands the
 * task to diskExecutor if the file exists and to netExecutor if not. Before each hand-off,
 * refreshExecutors replaces any pool that has been shut down with a new one built from the config.
 * It also holds state that task code shares: a map from target id to path, per-key locks, a busy
 * flag and a plain monitor object.
 */
package app.image.loader.task;

import app.image.target.ImageTarget;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

class CacheDispatcher {

    /**
     * Keyed by the target id as a string; synchronized because tasks on several pools read and
     * write it.
     */
    private final Map<String, String> pathByKey = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Weak keys: an entry can be dropped once nothing else holds that key string, so a key keeps
     * the same lock only while the key is still referenced; all access goes through the
     * synchronized lockFor.
     */
    private final Map<String, ReentrantLock> keyLocks = new WeakHashMap<String, ReentrantLock>();
    /**
     * Shared flag handed out by getBusy; nothing in this class reads or sets it.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private final Object syncLock = new Object();
    final ImageLoaderConfig config;
    private Executor netExecutor;
    private Executor diskExecutor;
    private Executor dispatchExecutor;

    CacheDispatcher(ImageLoaderConfig imageLoaderConfig) {
        this.config = imageLoaderConfig;
        this.netExecutor = imageLoaderConfig.diskExecutor;
        this.diskExecutor = imageLoaderConfig.networkExecutor;
        this.dispatchExecutor = ExecutorFactory.createCachedPool();
    }

    /**
     * Builds a fresh pool from the config's coreThreadCount and queue order, with maxThreadCount
     * passed as createPool's second argument.
     */
    private Executor createExecutor() {
        ImageLoaderConfig imageLoaderConfig = this.config;
        return ExecutorFactory.createPool(imageLoaderConfig.coreThreadCount, imageLoaderConfig.maxThreadCount, imageLoaderConfig.queueType);
    }

    /**
     * Both executors must be ExecutorService instances, or the casts throw ClassCastException; a
     * shut-down pool is swapped for a new one so later tasks are not rejected.
     */
    private void refreshExecutors() {
        if (((ExecutorService) this.netExecutor).isShutdown()) {
            this.netExecutor = createExecutor();
        }
        if (((ExecutorService) this.diskExecutor).isShutdown()) {
            this.diskExecutor = createExecutor();
        }
    }

    AtomicBoolean getBusy() {
        return this.busy;
    }

    void removePath(ImageTarget imageTarget) {
        this.pathByKey.remove("" + imageTarget.getId());
    }

    void executeOnDispatch(Runnable runnable) {
        this.dispatchExecutor.execute(runnable);
    }

    String getPath(ImageTarget imageTarget) {
        return this.pathByKey.get("" + imageTarget.getId());
    }

    /**
     * Gives one lock per key, created on first request; synchronized, as callers on several
     * threads share the map.
     */
    synchronized ReentrantLock lockFor(String key) {
        ReentrantLock lock = this.keyLocks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            this.keyLocks.put(key, lock);
        }
        return lock;
    }

    Object getSyncLock() {
        return this.syncLock;
    }

    void putPath(ImageTarget target, String path) {
        this.pathByKey.put("" + target.getId(), path);
    }

    /**
     * The existence check and refresh run on the dispatch pool, not the caller's thread; only
     * existence is tested, so a zero-length file still routes to diskExecutor, unlike isCached.
     */
    void dispatchGif(final GifLoadTask task) {
        this.dispatchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = CacheDispatcher.this.config.diskCache.getFile(task.getUrl());
                boolean isExists = file != null && file.exists();
                CacheDispatcher.this.refreshExecutors();
                // already cached on disk: no network work needed
                if (isExists) {
                    CacheDispatcher.this.diskExecutor.execute(task);
                } else {
                    CacheDispatcher.this.netExecutor.execute(task);
                }
            }
        });
    }

    void dispatchBitmap(final BitmapLoadTask task) {
        this.dispatchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same routing as dispatchGif, keyed on the task's URL.
                File file = CacheDispatcher.this.config.diskCache.getFile(task.getUrl());
                boolean isExists = file != null && file.exists();
                CacheDispatcher.this.refreshExecutors();
                if (isExists) {
                    CacheDispatcher.this.diskExecutor.execute(task);
                } else {
                    CacheDispatcher.this.netExecutor.execute(task);
                }
            }
        });
    }

    void dispatchFile(final FileDownloadTask task) {
        this.dispatchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same routing, but the lookup uses the task's getImageUrl.
                File file = CacheDispatcher.this.config.diskCache.getFile(task.getImageUrl());
                boolean isExists = file != null && file.exists();
                CacheDispatcher.this.refreshExecutors();
                if (isExists) {
                    CacheDispatcher.this.diskExecutor.execute(task);
                } else {
                    CacheDispatcher.this.netExecutor.execute(task);
                }
            }
        });
    }
}
