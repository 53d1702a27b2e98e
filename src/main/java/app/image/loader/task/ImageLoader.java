/*
 * Process-wide singleton that serves image requests from caches or dispatches background tasks for
 * them. Each public entry wraps the View in a ViewTarget, or uses a KeyTarget built from the URI
 * when the view is null, and uses a default listener when none is given. It then records the
 * request's key for that target in the CacheDispatcher. When the memory or disk cache already
 * holds the result, it removes that record and calls the listener at once on the caller's thread;
 * otherwise it builds a file, gif or bitmap task that shares a per-URI lock and hands it to the
 * dispatcher. init must run first, because config and fileEngine stay null until then.
 */
package app.image.loader.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import app.image.listener.BitmapResultCallback;
import app.image.listener.SimpleBitmapLoadListener;
import app.image.listener.SimpleStringLoadListener;
import app.image.listener.SimpleByteLoadListener;
import app.image.listener.DisplayListener;
import app.image.listener.LoadListener;
import app.image.target.ImageTarget;
import app.image.target.KeyTarget;
import app.image.target.ViewTarget;
import net.calnovan.LogHelper;

/**
 * 图片加载控制器
 */
public class ImageLoader {

    /**
     * Handler created in init, used by the tasks to post their results.
     */
    private Handler handler;

    /**
     * Defaults used when a caller passes a null listener, so the load code never has to check for
     * null.
     */
    private BitmapResultCallback defaultBitmapCallback = new SimpleBitmapLoadListener();
    private LoadListener defaultLoadListener = new SimpleByteLoadListener();
    private DisplayListener defaultDisplayListener = new SimpleStringLoadListener();
    private static ImageLoader instance;
    private ImageLoaderConfig config;
    private CacheDispatcher fileEngine;

    private ImageLoader() {
    }

    /**
     * Creates the instance lazily on the first call; the synchronized block guards creation when
     * two threads arrive together.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Load image file from disk cache, otherwise download it.
     */
    private void loadFromFile(String uri, String targetPath, ImageTarget target, DisplayListener listener) {
        // An empty or null URI fails at once on the calling thread, before any key is registered.
        if (TextUtils.isEmpty(uri)) {
            listener.onLoadFailed(uri, target.getView(), "the load image uri is null");
            return;
        }
        // Registered before the cache check so that any older task for the same target sees a key
        // change and drops its result.
        fileEngine.putPath(target, uri);
        File imgFile = config.diskCache.getFile(uri);
        // A zero-length file is treated as a miss and downloaded again.
        if (imgFile != null && imgFile.exists() && imgFile.length() > 0) {
            LogHelper.logDebugTagged("FileLoader", "get image from memory cache [" + uri + "]");
            fileEngine.removePath(target);
            listener.onLoadComplete(uri, target.getView(), imgFile.getAbsolutePath());
        } else {
            // The cache key passed to the task is the URI itself, matching what putPath
            // registered.
            FileDownloadTask task = new FileDownloadTask(fileEngine, handler, uri, targetPath, target, uri, listener,
                    fileEngine.lockFor(uri));
            fileEngine.dispatchFile(task);
        }
    }

    /**
     * Dispatch a load task for the uri.
     */
    private void loadFromNetwork(String uri, ImageTarget target, LoadListener listener) {
        // Unlike the other loaders, this path always dispatches a task and never consults a cache
        // here.
        if (TextUtils.isEmpty(uri)) {
            listener.onLoadFailed(uri, target.getView(), "the load image uri is null");
            return;
        }
        fileEngine.putPath(target, uri);
        GifLoadTask task = new GifLoadTask(fileEngine, handler, uri, target, uri, listener,
                fileEngine.lockFor(uri));
        fileEngine.dispatchGif(task);
    }

    /**
     * Load bitmap from memory cache, otherwise dispatch a load task.
     */
    private void loadBitmap(String uri, ImageTarget target, BitmapResultCallback listener) {
        if (TextUtils.isEmpty(uri)) {
            listener.onLoadFailed(uri, target.getView(), "the load image uri is null");
            return;
        }
        fileEngine.putPath(target, uri);
        Bitmap bmp = config.memoryCache.getBitmap(uri);
        // A recycled bitmap is treated as a miss and reloaded.
        if (bmp != null && !bmp.isRecycled()) {
            LogHelper.logDebugTagged("FileLoader", "get image from memory cache [" + uri + "]");
            fileEngine.removePath(target);
            listener.onLoadComplete(uri, target.getView(), bmp);
        } else {
            BitmapLoadTask task = new BitmapLoadTask(fileEngine, handler, uri, target, uri, listener,
                    fileEngine.lockFor(uri));
            fileEngine.dispatchBitmap(task);
        }
    }

    public void display(String uri, String targetPath, View view, DisplayListener listener) {
        loadFromFile(uri, targetPath, view == null ? new KeyTarget(uri) : new ViewTarget(view), listener == null ? defaultDisplayListener : listener);
    }

    /**
     * Looks in memory first, then reads from disk only if a non-empty file exists. It uses the
     * plain URI as key, so entries stored under a size suffix by displayWithSize are not found.
     */
    public Bitmap getBitmapFromCache(String uri) {
        Bitmap bmp = config.memoryCache.getBitmap(uri);
        if (bmp == null) {
            File imgFile = config.diskCache.getFile(uri);
            if(imgFile != null && imgFile.exists() && imgFile.length() > 0){
                bmp = config.diskCache.getBitmap(uri);
            }
        }
        return bmp;
    }

    public File getCachedFile(String uri) {
        return config.diskCache.getFile(uri);
    }

    public String getCacheDirectory() {
        return config.diskCache.getCacheDir();
    }

    /**
     * Only the first call takes effect; later configurations are ignored. new Handler() binds to
     * the calling thread's Looper, so that thread receives the tasks' posted callbacks.
     */
    public synchronized void init(ImageLoaderConfig configuration) {
        if (config == null) {
            LogHelper.logDebugTagged("FileLoader", "ImageLoader FileLoader init()");
            fileEngine = new CacheDispatcher(configuration);
            config = configuration;
            handler = new Handler();
        }
    }

    public boolean isInitialized() {
        return config != null;
    }

    /**
     * True on a memory hit; otherwise the answer comes from the disk cache's hasBitmap.
     */
    public boolean isCached(String uri) {
        Bitmap bmp = config.memoryCache.getBitmap(uri);
        if (bmp != null) {
            return true;
        }
        return config.diskCache.hasBitmap(uri);
    }

    public boolean isFileCached(String uri) {
        return config.diskCache.isCached(uri);
    }

    public void displayWithLoadListener(String uri, View imageAware,
                                 LoadListener listener) {
        loadFromNetwork(uri, imageAware == null ? new KeyTarget(uri) : new ViewTarget(imageAware), listener == null ? defaultLoadListener : listener);
    }

    public void displayWithBitmapCallback(String uri, View imageAware,
                                  BitmapResultCallback listener) {
        loadBitmap(uri, imageAware == null ? new KeyTarget(uri) : new ViewTarget(imageAware), listener == null ? defaultBitmapCallback : listener);
    }

    /**
     * The cache key adds only the first size argument; height is not part of it.
     */
    public void displayWithSize(String uri, View imageAware,
                                int size, int height, BitmapResultCallback listener) {
        ImageTarget target = imageAware == null ? new KeyTarget(uri) : new ViewTarget(imageAware);
        BitmapResultCallback cl = listener == null ? defaultBitmapCallback : listener;
        if (TextUtils.isEmpty(uri)) {
            LogHelper.logDebugTagged("FileLoader", "the load image uri is null");
            cl.onLoadFailed(uri, target.getView(), "the load image uri is null");
            return;
        }
        // The size is part of the cache key, so each size is cached separately.
        fileEngine.putPath(target, uri + size);
        Bitmap bmp = config.memoryCache.getBitmap(uri + size);
        if (bmp != null && !bmp.isRecycled()) {
            LogHelper.logDebugTagged("FileLoader", "get image from memory cache [" + uri + "]");
            fileEngine.removePath(target);
            cl.onLoadComplete(uri, target.getView(), bmp);
        } else {
            // The lock comes from the bare URI, so loads of one URI at different sizes run one
            // after another.
            BitmapLoadTask task = new BitmapLoadTask(fileEngine, handler, uri, target, uri + size, cl,
                    fileEngine.lockFor(uri));
            task.setTargetSize(size, height);
            fileEngine.dispatchBitmap(task);
        }
    }

    public void displayVideoFrame(String uri, View imageAware,
                                int size, BitmapResultCallback listener) {
        ImageTarget target = imageAware == null ? new KeyTarget(uri) : new ViewTarget(imageAware);
        BitmapResultCallback cl = listener == null ? defaultBitmapCallback : listener;
        if (TextUtils.isEmpty(uri)) {
            LogHelper.logDebugTagged("FileLoader", "the load video image uri is null");
            cl.onLoadFailed(uri, target.getView(), "the load video image uri is null");
            return;
        }
        // The size is part of the cache key, so "v.mp4" at size 200 is cached as "v.mp4" followed
        // by "200".
        fileEngine.putPath(target, uri + size);
        Bitmap bmp = config.memoryCache.getBitmap(uri + size);
        if (bmp != null && !bmp.isRecycled()) {
            LogHelper.logDebugTagged("FileLoader", "get video image from memory cache [" + uri + "]");
            fileEngine.removePath(target);
            cl.onLoadComplete(uri, target.getView(), bmp);
        } else {
            BitmapLoadTask task = new BitmapLoadTask(fileEngine, handler, uri, target, uri + size, cl,
                    fileEngine.lockFor(uri));
            // The size is the side of the square the frame is cropped to; the height slot is 0.
            task.setTargetSize(size, 0);
            // Marks the task to take a frame from the video at uri rather than decode it as an
            // image.
            task.setVideoFrame(true);
            fileEngine.dispatchBitmap(task);
        }
    }

}
