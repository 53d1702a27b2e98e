/*
 * Downloads one remote file into the disk cache on a worker thread and reports the resulting local
 * path to a DisplayListener. run takes a per-URL lock shared with other tasks and checks whether
 * the request is still wanted. It then calls loadGifFile, which either reuses the existing cache
 * file or downloads to a "_tmp" sibling, optionally checks its MD5, and renames it onto the cache
 * file. A request counts as dropped when its target is cleared or the engine maps the target to a
 * key other than cacheKey. Results go through mainHandler, or through the engine's dispatch
 * executor when there is no handler.
 */
package app.image.loader.task;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.locks.ReentrantLock;

import app.net.http.HttpConnector;
import app.net.http.HttpRequest;
import app.image.listener.DisplayListener;
import app.image.target.ImageTarget;
import app.util.IoUtils;
import net.calnovan.LogHelper;
import app.common.lib.util.FileNameUtil;
import corelib.common.base.app.UrlResolver;

/**
 * Cache the gif resource.
 */
class FileDownloadTask implements Runnable {

    private String imageUrl;
    /**
     * Expected MD5 of the downloaded file; when empty, any non-empty download is accepted.
     */
    private String targetPath;
    private ImageTarget imageAware;
    /**
     * Key registered for the target when the task was created; isKeyChanged compares it with the
     * engine's current mapping to detect a reused target.
     */
    private String cacheKey;
    private DisplayListener listener;
    /**
     * May be null, in which case postRunnable hands callbacks to engine.executeOnDispatch instead.
     */
    private final Handler mainHandler;
    private final CacheDispatcher engine;
    private final ImageLoaderConfig config;
    /**
     * Obtained from lockFor(url), so tasks for the same URL run one after another rather than
     * downloading the same file in parallel.
     */
    private ReentrantLock lock;

    FileDownloadTask(CacheDispatcher engine, Handler handler, String imageUrl, String targetPath, ImageTarget imageAware,
                     String cacheKey, DisplayListener listener, ReentrantLock loadLock) {
        this.engine = engine;
        this.mainHandler = handler;
        this.config = engine.config;
        this.imageUrl = imageUrl;
        this.targetPath = targetPath;
        this.imageAware = imageAware;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.lock = loadLock;
    }

    private void checkKeyChanged() throws DownloadAbortedException {
        if (isKeyChanged()) {
            throw new DownloadAbortedException();
        }
    }

    /**
     * Thread.interrupted reads and clears the current thread's interrupt flag, so a second check
     * on the same thread sees false.
     */
    private void checkInterrupted() throws DownloadAbortedException {
        if (isInterrupted()) {
            throw new DownloadAbortedException();
        }
    }

    /**
     * Cancellation is tested first, then key change; either one throws and unwinds to run's catch.
     */
    private void checkAllAborts() throws DownloadAbortedException {
        checkRequestCancelled();
        checkKeyChanged();
    }

    private void checkRequestCancelled() throws DownloadAbortedException {
        if (isRequestCancelled()) {
            throw new DownloadAbortedException();
        }
    }

    /**
     * Resolves the URL through UrlResolver with the cacheEnabled flag and follows redirects via
     * the Location header. Only a final 200 has its body streamed into localpath; any other final
     * status returns false, and exceptions propagate after the finally block closes everything.
     */
    private boolean downloadToFile(String url,String localpath) throws Exception
    {
        HttpURLConnection conn = null;
        InputStream getInputStream = null;
        FileOutputStream fos = null;
        try
        {
            url = UrlResolver.resolve(config.cacheEnabled,url);
            HttpRequest httpRequest = new HttpRequest(url);
            httpRequest.setTimeout(5000);
            conn =  HttpConnector.openConnection(httpRequest);
            int state = conn.getResponseCode();
            String result = "responseCode:" + state;

            // Integer division picks out the status class, e.g. 302/100 = 3 loops again, while
            // 200/100 = 2 stops.
            while(state/100 == 3) //3xx重定向处理
            {
                httpRequest.setUrl(conn.getHeaderField("Location"));
                conn = HttpConnector.openConnection(httpRequest);
                state = conn.getResponseCode();
            }

            if(state == HttpURLConnection.HTTP_OK)
            {
                getInputStream = conn.getInputStream();
                // Opening the stream truncates any leftover file at localpath before writing.
                fos = new FileOutputStream(localpath);
                byte[] buffer = new byte[1024];
                int len  = 0;
                long readlength  = 0;
                result = "开始读数据:" + readlength;
                while( (len = getInputStream.read(buffer))!= -1)
                {
                    fos.write(buffer, 0, len);
                }
            }else{
                return false;
            }
        }finally {
            // Runs on the false return and on exceptions too, so the file handle and connection
            // are released on every path.
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(getInputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return true;
    }

    /**
     * The posted runnable re-checks shouldAbort on the receiving thread, because the target can be
     * cleared or reused between the download and delivery. Only then does it drop the path mapping
     * and report the file.
     */
    private void notifySuccess(final String filePath) {
        postRunnable(new Runnable() {

            @Override
            public void run() {
                if (!shouldAbort()) {
                    engine.removePath(imageAware);
                    listener.onLoadComplete(imageUrl, imageAware.getView(), filePath);
                }
            }
        }, mainHandler, engine);
    }

    private void notifyFailure(final String msg) {
        // A dropped or interrupted request gets no failure callback.
        if (isInterrupted() || shouldAbort()) return;
        postRunnable(new Runnable() {

            @Override
            public void run() {
                listener.onLoadFailed(imageUrl, imageAware.getView(), msg);
            }
        }, mainHandler, engine);
    }

    private boolean isInterrupted() {
        return Thread.interrupted();
    }

    private boolean shouldAbort() {
        return isRequestCancelled() || isKeyChanged();
    }

    /**
     * String.equals(null) is false, so a target with no mapping left also counts as changed.
     */
    private boolean isKeyChanged() {
        String currentCacheKey = engine.getPath(imageAware);
        return !cacheKey.equals(currentCacheKey);
    }

    private boolean isRequestCancelled() {
        return imageAware.isCleared();
    }

    private static void postRunnable(Runnable runnable, Handler handler, CacheDispatcher engine) {
        if (handler == null) {
            engine.executeOnDispatch(runnable);
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Returns the path of the cached gif file, downloading it first when it is not on disk.
     */
    private String loadGifFile() throws DownloadAbortedException {
        boolean loadFromCacheFile = false;
        String filePath = null;

        // A cache file that merely exists counts as a hit here; its length is not checked.
        File imgFile = config.diskCache.getFile(this.imageUrl);
        if (imgFile != null && imgFile.exists()) {
            loadFromCacheFile = true;
            checkAllAborts();
            filePath = imgFile.getAbsolutePath();
        }

        if (!loadFromCacheFile) {
            checkAllAborts();
            // Download into a temporary file first, then move it onto the cache file.
            String tempGifPath = imgFile.getAbsolutePath() + "_tmp";
            try {
                if (downloadToFile(imageUrl, tempGifPath)) {
                    File tempFile = new File(tempGifPath);
                    // The temp file is kept only if it is non-empty and either no hash was given
                    // or its MD5 equals targetPath; otherwise filePath stays null.
                    if (tempFile.exists() && tempFile.length() > 0 && (TextUtils.isEmpty(targetPath) || FileNameUtil.md5(tempFile).equals(targetPath))) {
                        if (tempFile.renameTo(imgFile)) {
                            filePath = imgFile.getAbsolutePath();
                        }
                    }
                } else {
                    // filePath stays null, so run returns without a success callback.
                    notifyFailure("download gif fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure("download gif fail");
            }

            // Deletes the temp file on every outcome; after a successful rename it no longer
            // exists at this path.
            File tempFile = new File(tempGifPath);
            if (tempFile.exists())
                tempFile.delete();
        } else {
            LogHelper.logDebugTagged("LK_LoadImageTask","get gif bytes from disk success [" + imageUrl + "]");
        }
        return filePath;
    }

    String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void run() {
        // isLocked only drives the log message; lock() below is what waits for the other task.
        if (this.lock.isLocked()) {
            LogHelper.logDebugTagged("LK_LoadImageTask","Image already is loading. Waiting... [" + imageUrl + "]");
        }
        // The lock is taken before the try, so the finally block unlocks only a lock this thread
        // holds.
        this.lock.lock();

        String filePath;
        try {
            checkAllAborts();
            filePath = loadGifFile();
            // Null covers a failed download, a rejected size or hash, and a failed rename; of
            // these, only a failed download or an exception sends notifyFailure.
            if (filePath == null) {
                return;
            }

            // Checked again because the target may have been cleared or reused during a long
            // download.
            checkAllAborts();

            checkInterrupted();
        } catch (DownloadAbortedException e) {
            // Dropped requests end here without any listener callback.
            onAborted();
            return;
        } finally {
            this.lock.unlock();
        }
        // Called after the lock is released, so the next task for this URL can start while the
        // callback is posted.
        notifySuccess(filePath);
    }

    private void onAborted() {
    }

    /**
     * A checked exception that carries no data; it lets any check unwind straight to run's catch.
     */
    private class DownloadAbortedException extends Exception {
    }
}
