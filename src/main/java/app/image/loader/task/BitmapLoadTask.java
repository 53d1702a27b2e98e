/*
 * Loads one bitmap for an image target on a worker thread and posts the result back. run first
 * waits while the dispatcher is paused, then takes the lock it was given and checks the memory
 * cache under path. On a miss it uses the disk cache or the network for http or protocol-relative
 * URIs, and otherwise decodes a local file or grabs a video frame. Between steps it stops if the
 * target was cleared or the dispatcher now maps it to a different path. Results and errors reach
 * the callback through the handler, or through the dispatcher when the handler is null.
 */
package app.image.loader.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import app.image.listener.BitmapResultCallback;
import app.image.target.ImageTarget;
import app.net.http.HttpConnector;
import app.net.http.HttpRequest;
import corelib.common.base.app.UrlResolver;
import app.util.IoUtils;
import net.calnovan.LogHelper;

class BitmapLoadTask implements Runnable {
    /**
     * Both sizes stay 0 unless setTargetSize is called before run; a width of 0 disables sampling
     * and frame scaling.
     */
    private int targetHeight;

    private int targetWidth;

    /**
     * Holds dispatcher.config, which supplies the memory cache, the disk cache and the
     * cacheEnabled flag passed to UrlResolver.
     */
    private final ImageLoaderConfig cache;

    private final Handler handler;
    private final ImageTarget target;
    private final String uri;
    /**
     * Memory-cache key for the result, and the value the dispatcher must still map target to for
     * the load to count; uri is what actually gets fetched or decoded.
     */
    private final String path;
    private final BitmapResultCallback callback;

    private final CacheDispatcher dispatcher;

    /**
     * Comes from the caller; run holds it across the cache lookup and the load, so tasks given the
     * same lock load one at a time and a later one can find the earlier result in the memory
     * cache.
     */
    private ReentrantLock lock;

    /**
     * Only consulted for local URIs: when true, a frame is taken from the video instead of
     * decoding an image file.
     */
    private boolean isVideoFrame;

    BitmapLoadTask(CacheDispatcher dispatcher, Handler handler, String uri,
                   ImageTarget target, String path, BitmapResultCallback callback,
                   ReentrantLock lock) {

        this.dispatcher = dispatcher;
        this.handler = handler;

        this.cache = dispatcher.config;

        this.uri = uri;
        this.path = path;
        this.target = target;

        this.callback = callback;
        this.lock = lock;
    }

    String getUrl() {
        return uri;
    }

    void setVideoFrame(boolean isVideoFrame) {
        this.isVideoFrame = isVideoFrame;
    }

    void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    private void throwIfCancelled() throws CancelException {
        if (isRequestCancelled()) {
            throw new CancelException();
        }
    }

    private void throwIfInterrupted() throws CancelException {
        if (isInterrupted()) {
            throw new CancelException();
        }
    }

    /**
     * Cancelled is checked before stale; both throw the same CancelException, which run catches to
     * stop without delivering.
     */
    private void checkAbort() throws CancelException {
        throwIfCancelled();
        throwIfStale();
    }

    private void throwIfStale() throws CancelException {
        if (isStale()) {
            throw new CancelException();
        }
    }

    /**
     * Halves the width until it fits reqWidth, doubling the sample each time: outWidth 1000 and
     * reqWidth 300 go 1000 to 500 (2) to 250 (4), so 4 is returned.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth) {
        int width = options.outWidth;
        int inSampleSize = 1;
        while (width > reqWidth) {
            width = width >> 1;
            inSampleSize = inSampleSize << 1;
        }
        return inSampleSize;
    }

    /**
     * Returns null for any final status other than 200, and lets connection or decode exceptions
     * propagate to loadFromNetwork, which reports them.
     */
    private Bitmap downloadBitmap(String url) throws Exception {
        Bitmap bitmap = null;
        String resolvedUrl = UrlResolver.resolve(cache.cacheEnabled, url);
        HttpRequest httpRequest = new HttpRequest(resolvedUrl);
        httpRequest.setTimeout(5000);
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = HttpConnector.openConnection(httpRequest);
            int code = conn.getResponseCode();
            // Each 3xx response is followed by resolving its Location header the same way as the
            // first URL and opening a new connection.
            while (code / 100 == 3) {
                String base = conn.getHeaderField("Location");
                httpRequest.setUrl(UrlResolver.resolve(cache.cacheEnabled, base));
                conn = HttpConnector.openConnection(httpRequest);
                code = conn.getResponseCode();
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            input = conn.getInputStream();
            // decodeStream gives null when the body is not a decodable image, which the caller
            // treats as a failed download.
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } finally {
            // Runs on every exit, including the early null return, closing the stream before
            // disconnecting.
            IoUtils.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Posts onLoadFailed unless the target is cleared or stale or the thread was interrupted;
     * Thread.interrupted also clears the interrupt flag, so the interrupt is consumed here.
     */
    private void deliverError(final String error) {
        if (isInterrupted() || isAborted()) {
            return;
        }
        postToHandler(new Runnable() {
            public void run() {
                callback.onLoadFailed(uri, target.getView(), error);
            }
        }, handler, dispatcher);
    }

    /**
     * The abort check runs at delivery time on the posting thread, so a target cleared or rebound
     * after loading gets nothing; removePath drops the dispatcher's mapping before the callback
     * sees the bitmap.
     */
    private void deliverBitmap(final Bitmap bitmap) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isAborted()) {
                    return;
                }
                dispatcher.removePath(target);
                callback.onLoadComplete(uri, target.getView(), bitmap);
            }
        }, handler, dispatcher);
    }

    /**
     * Decodes in two passes: inJustDecodeBounds first fills only outWidth and outHeight, then the
     * real decode uses the chosen inSampleSize. Any exception yields null.
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int outWidth = options.outWidth;
            // With no height given, sampling depends only on width, and only when a positive
            // reqWidth is smaller than the image width.
            if (reqHeight <= 0) {
                if (outWidth > reqWidth && reqWidth > 0) {
                    options.inSampleSize = calculateSampleSize(options, reqWidth);
                }
            } else if (height > reqWidth && reqWidth > 0) {
                options.inSampleSize = height / reqWidth;
            }
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Thread.interrupted clears the flag, so a second call after a true result returns false
     * unless the thread is interrupted again.
     */
    private boolean isInterrupted() {
        if (Thread.interrupted()) {
            return true;
        }
        return false;
    }

    /**
     * Takes the frame MediaMetadataRetriever picks for its default time; any failure yields null,
     * and the retriever is released either way.
     */
    private static Bitmap extractVideoFrame(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    private boolean isAborted() {
        boolean cancelled = isRequestCancelled();
        boolean stale = isStale();
        return cancelled || stale;
    }

    /**
     * Stale means the dispatcher now maps target to another path, or to none, since equals against
     * null is false.
     */
    private boolean isStale() {
        String currentCacheKey = dispatcher.getPath(target);
        boolean result = !path.equals(currentCacheKey);
        return result;
    }

    private boolean isRequestCancelled() {
        return target.isCleared();
    }

    private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return result;
    }

    /**
     * With no handler, the runnable goes to the dispatcher's executeOnDispatch instead of a
     * Handler's thread.
     */
    private static void postToHandler(Runnable r, Handler handler, CacheDispatcher dispatcher) {
        if (handler == null) {
            dispatcher.executeOnDispatch(r);
        } else {
            handler.post(r);
        }
    }

    /**
     * Disk cache and download are keyed by uri, the memory cache by path. A failed or throwing
     * download posts an error and returns null; only the abort check before a disk read throws
     * CancelException.
     */
    private Bitmap loadFromNetwork() throws CancelException {
        Bitmap bitmap = null;
        File file = cache.diskCache.getFile(uri);
        // An existing but empty file counts as a miss and goes to the network.
        boolean loadFromDisk = file != null && file.exists() && file.length() > 0L;
        if (loadFromDisk) {
            checkAbort();
            bitmap = cache.diskCache.getBitmap(uri);
        }
        if (bitmap == null) {
            try {
                bitmap = downloadBitmap(uri);
                if (bitmap != null) {
                    cache.diskCache.putBitmap(uri, bitmap, false);
                    cache.memoryCache.putBitmap(this.path, bitmap);
                } else {
                    LogHelper.logDebugTagged("LK_LoadImageTask", "download image from server [" + uri + "] fail");
                    deliverError("download pic fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                deliverError("download pic fail");
            }
        } else {
            LogHelper.logDebugTagged("LK_LoadImageTask", "get image from disk success [" + uri + "]");
        }
        return bitmap;
    }

    /**
     * Handles any uri that is not http or protocol-relative as a local path; a null result or an
     * exception posts an error and returns null.
     */
    private Bitmap loadFromLocal() throws CancelException {
        Bitmap bitmap = null;
        try {
            if (isVideoFrame) {
                Bitmap frame = extractVideoFrame(uri);
                if (frame != null) {
                    // A positive targetWidth crops the frame to a targetWidth square, and the
                    // original frame is recycled after scaling.
                    if (targetWidth > 0) {
                        bitmap = BitmapTransform.scaleBitmap(frame, targetWidth, targetWidth, BitmapTransform.ScaleType.CROP);
                        frame.recycle();
                    } else {
                        bitmap = frame;
                    }
                }
            } else {
                bitmap = decodeSampledBitmap(uri, targetWidth, targetHeight);
            }
            if (bitmap != null) {
                if (targetHeight > 0) {
                    bitmap = rotateBitmap(targetHeight, bitmap);
                }
                // The local result is stored in the memory cache under path.
                cache.memoryCache.putBitmap(path, bitmap);
            } else {
                LogHelper.logDebugTagged("LK_LoadImageTask", "download image from SDCard [" + uri + "] fail");
                deliverError("download pic fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverError("download pic fail");
        }
        return bitmap;
    }

    /**
     * Checked exception used only to unwind run when an abort check fails.
     */
    private class CancelException extends Exception {
    }

    private void onCancelled() {
    }

    // Blocks while the loader is paused; returns true if the task should stop.
    private boolean waitIfPaused() {
        // The flag is read once without the lock to avoid synchronizing when not paused, then
        // again inside it, so a flag cleared between the two reads does not lead to a wait.
        AtomicBoolean pause = dispatcher.getBusy();
        if (pause.get()) {
            synchronized (dispatcher.getSyncLock()) {
                if (pause.get()) {
                    LogHelper.logDebugTagged("LK_LoadImageTask", "ImageLoader is paused. Waiting..." + path);
                    try {
                        // Waits until the dispatcher's sync lock is notified; an interrupt here
                        // ends the task, and after waking it still stops if it was aborted
                        // meanwhile.
                        dispatcher.getSyncLock().wait();
                    } catch (InterruptedException e) {
                        return true;
                    }
                    LogHelper.logDebugTagged("LK_LoadImageTask", "Resume loading..." + path);
                }
            }
        }
        return isAborted();
    }

    @Override
    public void run() {
        // The pause wait happens before taking the lock, so a paused task does not hold up others
        // sharing it.
        if (waitIfPaused()) {
            LogHelper.logDebugTagged("LK_LoadImageTask", "waitIfPaused()");
            return;
        }
        // isLocked only drives the log line; lock() below is what waits.
        if (lock.isLocked()) {
            LogHelper.logDebugTagged("LK_LoadImageTask", "Image already is loading. Waiting... [" + uri + "]");
        }
        lock.lock();
        Bitmap bmp;
        try {
            checkAbort();
            bmp = this.cache.memoryCache.getBitmap(this.path);
            // A recycled cached bitmap is treated as a miss and reloaded.
            if (bmp == null || bmp.isRecycled()) {
                if (uri.startsWith("http") || uri.startsWith("//")) {
                    LogHelper.logDebugTagged("LK_LoadImageTask", "uri network pic uri:" + uri);
                    bmp = loadFromNetwork();
                } else {
                    LogHelper.logDebugTagged("LK_LoadImageTask", "uri native pic uri:" + uri);
                    bmp = loadFromLocal();
                }
                // A null load has already posted its error, so run just returns; finally still
                // releases the lock.
                if (bmp == null) {
                    return;
                }
            }
            // Rechecked because the load may take long; the interrupt check runs only here, at the
            // end.
            checkAbort();
            throwIfInterrupted();
        } catch (CancelException e2) {
            onCancelled();
            return;
        } finally {
            lock.unlock();
        }
        // Reached only when nothing aborted and a bitmap exists, after the lock is already
        // released.
        deliverBitmap(bmp);
    }
}
