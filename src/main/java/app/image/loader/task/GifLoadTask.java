/*
 * Loads raw image bytes for a target on a worker thread and posts them to a LoadListener. run
 * takes the lock it was given, checks for abort, then reads the bytes from the disk cache or
 * downloads them and saves them there; there is no memory cache, pause wait or local-file branch.
 * Abort checks compare the target's cleared state, and the dispatcher's current path for it, with
 * this task's path, both before loading and again at delivery.
 */
package app.image.loader.task;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.locks.ReentrantLock;

import app.image.listener.LoadListener;
import app.image.target.ImageTarget;
import app.net.http.HttpConnector;
import app.net.http.HttpRequest;
import app.util.IoUtils;
import corelib.common.base.app.UrlResolver;
import net.calnovan.LogHelper;

class GifLoadTask implements Runnable {

    private final ImageLoaderConfig cache;

    private final Handler handler;
    private final ImageTarget target;
    private final String uri;
    /**
     * The value the dispatcher must still map target to for the result to be delivered.
     */
    private final String path;
    private final LoadListener callback;

    private final CacheDispatcher dispatcher;

    /**
     * Held for the whole load, so tasks given the same lock download one at a time.
     */
    private ReentrantLock lock;

    GifLoadTask(CacheDispatcher dispatcher, Handler handler, String uri,
                ImageTarget target, String path, LoadListener callback,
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

    private void throwIfStale() throws CancelException {
        if (isStale()) {
            throw new CancelException();
        }
    }

    private void throwIfInterrupted() throws CancelException {
        if (isInterrupted()) {
            throw new CancelException();
        }
    }

    private void checkAbort() throws CancelException {
        throwIfCancelled();
        throwIfStale();
    }

    private void throwIfCancelled() throws CancelException {
        if (isRequestCancelled()) {
            throw new CancelException();
        }
    }

    /**
     * Reads the whole body into memory in 1 KB chunks; a non-200 final status yields null, and I/O
     * failures propagate to loadBytes.
     */
    private byte[] downloadBytes(String url) throws Exception {
        HttpRequest httpRequest = new HttpRequest(UrlResolver.resolve(cache.cacheEnabled, url));
        httpRequest.setTimeout(5000);
        HttpURLConnection conn = null;
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            conn = HttpConnector.openConnection(httpRequest);
            int code = conn.getResponseCode();
            // Redirect targets are taken from Location as given, without the UrlResolver step
            // applied to the first URL.
            while (code / 100 == 3) {
                httpRequest.setUrl(conn.getHeaderField("Location"));
                conn = HttpConnector.openConnection(httpRequest);
                code = conn.getResponseCode();
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            input = conn.getInputStream();
            output = new ByteArrayOutputStream(2048);
            byte[] buff = new byte[1024];
            int len = -1;
            // read returns -1 only at end of stream, so the loop ends exactly there.
            while ((len = input.read(buff)) >= 0) {
                output.write(buff, 0, len);
            }
            byte[] result = output.toByteArray();
            return result;
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Checked on the posting thread at delivery time, so a target cleared or rebound since loading
     * gets nothing; removePath runs before the callback.
     */
    private void deliverBytes(final byte[] data) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (isAborted()) {
                    return;
                }
                dispatcher.removePath(target);
                callback.onLoadComplete(uri, target.getView(), data);
            }
        }, handler, dispatcher);
    }

    /**
     * Drops the error when aborted or interrupted; the interrupt check consumes the flag.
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

    private boolean isInterrupted() {
        if (Thread.interrupted()) {
            return true;
        }
        return false;
    }

    private boolean isAborted() {
        return isRequestCancelled() || isStale();
    }

    private boolean isStale() {
        String currentCacheKey = dispatcher.getPath(target);
        boolean result = !path.equals(currentCacheKey);
        return result;
    }

    private boolean isRequestCancelled() {
        return target.isCleared();
    }

    private static void postToHandler(Runnable r, Handler handler, CacheDispatcher dispatcher) {
        if (handler == null) {
            dispatcher.executeOnDispatch(r);
        } else {
            handler.post(r);
        }
    }

    /**
     * A disk hit is keyed by uri and needs a non-empty file; otherwise it downloads and saves the
     * bytes to disk, and on failure posts an error and returns null.
     */
    private byte[] loadBytes() throws CancelException {
        byte[] data = null;
        File file = cache.diskCache.getFile(uri);
        boolean loadFromDisk = file != null && file.exists() && file.length() > 0L;
        if (loadFromDisk) {
            checkAbort();
            data = cache.diskCache.getBytes(uri);
        }
        if (data == null) {
            // Checked again before going to the network, covering a disk miss or an unreadable
            // cache file.
            checkAbort();
            try {
                data = downloadBytes(uri);
                if (data != null) {
                    cache.diskCache.putBytes(uri, data);
                } else {
                    LogHelper.logDebugTagged("LK_LoadImageTask", "download gif bytes from server [" + uri + "] fail");
                    deliverError("download gif fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                deliverError("download gif fail");
            }
        } else {
            LogHelper.logDebugTagged("LK_LoadImageTask", "get gif bytes from disk success [" + uri + "]");
        }
        return data;
    }

    String getUrl() {
        return uri;
    }

    private void onCancelled() {
    }

    private class CancelException extends Exception {
    }

    @Override
    public void run() {
        if (lock.isLocked()) {
            LogHelper.logDebugTagged("LK_LoadImageTask", "Image already is loading. Waiting... [" + uri + "]");
        }
        // Waits here while another task holds the shared lock; the finally below releases it on
        // every exit.
        lock.lock();
        byte[] data;
        try {
            checkAbort();
            data = loadBytes();
            if (data == null) {
                return;
            }
            // Rechecked after the possibly slow load; only here can an interrupt also stop the
            // task.
            checkAbort();
            throwIfInterrupted();
        } catch (CancelException e) {
            onCancelled();
            return;
        } finally {
            lock.unlock();
        }
        deliverBytes(data);
    }
}
