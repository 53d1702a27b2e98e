/*
 * Downloads one part of a file over HTTP into its target file, resuming from the byte count stored
 * in the task info and retrying failed attempts. run calls runWithRetry, which waits for
 * mobile-data consent unless forced, skips the request when a bounded range is already complete,
 * and otherwise calls downloadFile. downloadFile follows redirects, streams the body into the file
 * and reports through the Listener. Failures become a DownloadException whose type picks the path:
 * type 3 is reported at once, others are retried after a delay, and type 5 also clears the file
 * first.
 */
package com.lk.qqlib.apploader.download;

import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.model.DownloadThreadInfo;

import app.common.util.NetworkType;
import corelib.common.base.app.UrlResolver;
import app.net.http.HttpConnector;
import app.net.http.HttpRequest;
import net.calnovan.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

class DownloadThread implements Runnable {
    private final boolean forceDown;
    private final DownloadThreadInfo taskInfo;
    private final Listener listener;
    /**
     * Counts retries made by runWithRetry; once it reaches three, each further retry needs
     * listener.isRetryAllowed() to return true.
     */
    private int retryCount;
    /**
     * Set by cancel and checked before each network step, chunk and retry, so the thread winds
     * down without further listener callbacks.
     */
    private boolean cancelled;
    private final int retryDelay;
    private final DownloadManager downloadManager;

    /**
     * onProgress runs after every written chunk with taskInfo's downloaded count already updated,
     * onComplete when the part is fully written, onError when retrying stops, and isRetryAllowed
     * once three retries are used.
     */
    interface Listener {
        void onProgress();

        void onComplete();

        void onError(DownloadException e);

        boolean isRetryAllowed();
    }

    /**
     * retryDelay is in milliseconds, as it goes straight to Thread.sleep between attempts.
     */
    DownloadThread(boolean forceDown, DownloadManager downloadManager, DownloadThreadInfo taskInfo, int retryDelay, Listener listener) {
        this.forceDown = forceDown;
        this.taskInfo = taskInfo;
        this.listener = listener;
        this.retryDelay = retryDelay;
        this.downloadManager = downloadManager;
    }

    void cancel() {
        cancelled = true;
    }

    private void downloadFile() throws DownloadException {
        LogHelper.logInfoTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",threadID:" + this.taskInfo.getThreadId() + ",download()");
        BufferedRandomAccessFile outputWriter = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            String url = this.taskInfo.getUrl();
            // The stored URL goes through UrlResolver with the manager's useHttps setting on every
            // attempt; redirect targets below are resolved the same way.
            String redirectedUrl = UrlResolver.resolve(this.downloadManager.getConfig().useHttps, url);
            HttpRequest request = new HttpRequest(redirectedUrl);
            // Bytes already written on earlier attempts; the request range and the file seek both
            // start here so a ranged retry resumes rather than restarts (a 200 answer, below,
            // starts over).
            long startPos = this.taskInfo.getDownloaded();
            // Only rangeType 1 sends a range: with rangeStart 1000, rangeEnd 1999 and 300 bytes
            // already downloaded, the request asks for bytes 1300 to 1999.
            if (this.taskInfo.getRangeType() == 1) {
                request.setRangeStart(this.taskInfo.getRangeStart() + startPos);
                request.setRangeEnd(this.taskInfo.getRangeEnd());
            }

            request.setTimeout(5000);
            connection = HttpConnector.openConnection(request);
            int responseCode = connection.getResponseCode();
            LogHelper.logInfoTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",threadID:" + this.taskInfo.getThreadId() + ",responseCode=" + responseCode);

            // Each 3xx reads Location and opens a new connection on the same request object; the
            // loop also stops as soon as the thread is cancelled.
            while (!this.cancelled && responseCode / 100 == 3) {
                String redirectUrl = connection.getHeaderField("Location");
                redirectedUrl = UrlResolver.resolve(this.downloadManager.getConfig().useHttps, redirectUrl);
                request.setUrl(redirectedUrl);
                connection = HttpConnector.openConnection(request);
                responseCode = connection.getResponseCode();
                LogHelper.logInfoTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",threadID:" + this.taskInfo.getThreadId() + ",redirectUrl=" + redirectedUrl + ",responseCode=" + responseCode);
            }

            // Returning here makes no callback; the finally block still disconnects.
            if (this.cancelled) {
                return;
            }

            // Type 3 makes runWithRetry report the error at once instead of retrying.
            if (responseCode != 200 && responseCode != 206) {
                DownloadException ex = new DownloadException(3, 32);
                ex.setDetail("无法下载文件，HTTP Status-Code：" + responseCode);
                throw ex;
            }

            // 200 is the whole file whatever was asked (a retry without a range, or a server that
            // ignores it), so it is written from byte 0 rather than at the resume offset.
            if (responseCode == 200) {
                startPos = 0L;
            }

            File targetFile = new File(this.taskInfo.getFilePath());
            outputWriter = new BufferedRandomAccessFile(targetFile.getAbsolutePath(), "rwd");
            LogHelper.logInfoTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",threadID:" + this.taskInfo.getThreadId() + ",seek(" + startPos + ")");
            outputWriter.seek(startPos);
            inputStream = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;

            do {
                // The loop ends on cancel or at end of stream; both flush first, but only the
                // uncancelled path checks the size and reports completion.
                if (this.cancelled || (bytesRead = inputStream.read(buffer)) == -1) {
                    outputWriter.flush();
                    LogHelper.logInfoTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",threadID:" + this.taskInfo.getThreadId() + ",down complete downSize==" + startPos);
                    if (!this.cancelled) {
                        // For a bounded range the total must equal the range size: rangeStart 0
                        // and rangeEnd 999 need exactly 1000 bytes, and any other count throws
                        // type 5, which on retry deletes the file and starts again from zero.
                        // Without a range end, reaching end of stream alone counts as complete.
                        if (this.taskInfo.getRangeEnd() > 0L) {
                            long rangeSize = this.taskInfo.getRangeEnd() - this.taskInfo.getRangeStart() + 1L;
                            if (rangeSize != startPos) {
                                throw new DownloadException(5, 55);
                            }

                            this.listener.onComplete();
                        } else {
                            this.listener.onComplete();
                        }
                    }
                    return;
                }

                // the target file was removed while downloading
                if (!targetFile.exists()) {
                    // Type 5, so the retry path ensures the parent directory exists and restarts
                    // from byte 0.
                    throw new DownloadException(5, 52);
                }

                outputWriter.write(buffer, 0, bytesRead);
                startPos += bytesRead;
                // The running total is stored after every chunk so that a later attempt resumes
                // from this point.
                this.taskInfo.setDownloaded(startPos);
                this.listener.onProgress();
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
            // When cancelled, I/O errors from the aborted transfer are swallowed and the method
            // returns normally. Otherwise the code is 41 when NetworkType.getCurrent() has ordinal
            // 0 and 42 otherwise; both are type 9 and so are retried.
            if (!this.cancelled) {
                if (NetworkType.getCurrent().ordinal() == 0) {
                    throw new DownloadException(9, 41);
                }

                throw new DownloadException(9, 42);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!this.cancelled) {
                // DownloadExceptions thrown inside the try land here and are rethrown unchanged;
                // anything else is wrapped as type 7 code 0 with the original as its cause.
                if (e instanceof DownloadException) {
                    throw (DownloadException) e;
                }

                DownloadException ex = new DownloadException(7, 0);
                ex.setCause(e);
                throw ex;
            }
        } finally {
            // Runs on success, failure and cancel alike; close errors are only printed so they
            // cannot replace the exception already being thrown.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }

            if (outputWriter != null) {
                try {
                    outputWriter.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }
    }

    /**
     * On failure this method retries by calling itself, so each retry adds a stack frame and
     * repeats the mobile-data wait unless the download is forced.
     */
    private void runWithRetry() {
        if (!this.cancelled) {
            // A forced download does not wait for the mobile-data answer.
            if (!this.forceDown) {
                DownloadUtils.waitForMobileDataConsent(this.downloadManager);
            }

            if (!this.cancelled) {
                label93:
                {
                    try {
                        // A bounded range whose stored count already equals its size, such as 0 to
                        // 999 with 1000 bytes downloaded, is reported complete without any
                        // request.
                        if (this.taskInfo.getRangeEnd() > 0L) {
                            long rangeSize = this.taskInfo.getRangeEnd() - this.taskInfo.getRangeStart() + 1L;
                            if (rangeSize != this.taskInfo.getDownloaded()) {
                                this.downloadFile();
                            } else {
                                this.listener.onComplete();
                            }
                            break label93;
                        }

                        this.downloadFile();
                    } catch (DownloadException e) {
                        e.printStackTrace();
                        LogHelper.logErrorTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",DownloadException :type" + e.getType() + "_" + e.getCode());
                        // HTTP status errors are reported without retry.
                        if (e.getType() == 3) {
                            this.listener.onError(e);
                            return;
                        }

                        // The first three failures are always retried; after that a retry happens
                        // only if isRetryAllowed returns true, otherwise the error goes to
                        // onError.
                        if (this.retryCount<3 || this.listener.isRetryAllowed()) {
                            ++this.retryCount;
                            if (!this.cancelled) {
                                try {
                                    // An interrupt only cuts the delay short; it is printed and
                                    // the retry still goes ahead.
                                    Thread.sleep(this.retryDelay);
                                } catch (InterruptedException interrupted) {
                                    interrupted.printStackTrace();
                                }

                                if(!this.cancelled) {
                                    // a corrupted part file is discarded and downloaded again from the start
                                    if (e.getType() == 5) {
                                        File destinationFile = new File(this.taskInfo.getFilePath());
                                        if (destinationFile.exists()) {
                                            destinationFile.delete();
                                        } else {
                                            // When the file is already gone, the parent directory
                                            // is created if needed so the next attempt can open
                                            // the file there.
                                            File dir = destinationFile.getParentFile();
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                        }


                                        // With the count at zero the next attempt requests from
                                        // rangeStart and seeks to byte 0.
                                        this.taskInfo.setDownloaded(0L);
                                    }

                                    this.runWithRetry();
                                }
                            }
                        } else {
                            this.listener.onError(e);
                            return;
                        }
                    }

                    return;
                }

            }
        }
    }

    @Override
    public void run() {
        if (!this.cancelled) {
            LogHelper.logInfoTagged("DownloadThread", "taskKey:" + this.taskInfo.getTaskKey() + ",run()");
            this.runWithRetry();
        }
    }
}
