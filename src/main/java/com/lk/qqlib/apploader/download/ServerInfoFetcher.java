/*
 * Probes a download URL before the transfer and stores what the caller needs in fields: the URL
 * reached after redirects, whether byte ranges are accepted, and the content length.
 * fetchServerInfo follows at most five redirects, accepts only a 200 whose content type is not
 * HTML, and maps each failure to a DownloadException type and code. After a throw the fields keep
 * their earlier values, except finalUrl, which is set before the content-type check.
 */
package com.lk.qqlib.apploader.download;

import app.common.util.NetworkType;
import corelib.common.base.app.UrlResolver;

import app.net.http.HttpConnector;
import app.net.http.HttpRequest;
import net.calnovan.LogHelper;

import android.text.TextUtils;

import com.lk.qqlib.apploader.event.DownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;

class ServerInfoFetcher {
    protected int rangeType;
    protected long contentLength;
    protected boolean cancelled;
    protected String finalUrl;

    public ServerInfoFetcher() {
    }

    protected void fetchServerInfo(DownloadManager downloadManager, String url) throws DownloadException {
        LogHelper.logErrorTagged("TaskServerInfo", "appUrl:" + url + " ---> start get server info");
        HttpURLConnection connection = null;
        try {
            String redirectedUrl = UrlResolver.resolve(downloadManager.getConfig().useHttps, url);
            HttpRequest request = new HttpRequest(redirectedUrl);
            // Uses the configured readTimeout, not the fixed 5000 that DownloadThread sets.
            request.setTimeout(downloadManager.getConfig().readTimeout);
            connection = HttpConnector.openConnection(request);

            int maxRedirect = 5;
            int currentRedirect = 0;

            int responseCode;
            // Each 3xx opens a new connection to the resolved Location, up to five times; five
            // redirects ending in 200 pass, while a 3xx still returned after the fifth throws type
            // 3 code 33.
            for(responseCode = connection.getResponseCode(); responseCode / 100 == 3 && currentRedirect < maxRedirect; responseCode = connection.getResponseCode()) {
                String newUrl = connection.getHeaderField("Location");
                redirectedUrl = UrlResolver.resolve(downloadManager.getConfig().useHttps, newUrl);
                request.setUrl(redirectedUrl);
                connection = HttpConnector.openConnection(request);
                ++currentRedirect;
            }

            if (currentRedirect >= maxRedirect && responseCode / 100 == 3) {
                throw new DownloadException(3, 33);
            }

            // Only 200 passes here, though downloads also accept 206: 404 gives code 31, and any
            // other status gives code 32 with the status in the detail.
            if (responseCode != 200) {
                if (responseCode == 404) {
                    throw new DownloadException(3, 31);
                }

                DownloadException ex = new DownloadException(3, 32);
                ex.setDetail("HTTP Status-Code " + responseCode + ": can not read data");
                throw ex;
            }

            finalUrl = redirectedUrl;
            String rangeResponse = connection.getHeaderField("Accept-Ranges");
            String contentType = connection.getHeaderField("Content-Type");
            // A Content-Type containing "html" is rejected with type 4 code 43.
            if (!TextUtils.isEmpty(contentType) && contentType.contains("html")) {
                throw new DownloadException(4, 43);
            }

            rangeType = DownloadUtils.parseRangeUnit(rangeResponse);
            // getContentLength returns -1 when the header is missing or too large for an int; the
            // length is then read from the full header map through HttpConnector.
            contentLength = connection.getContentLength();
            if (contentLength <= 0L) {
                contentLength = HttpConnector.getContentLength(connection.getHeaderFields());
            }
        }catch (IOException e) {
            // I/O failures are type 4, with code 41 when NetworkType.getCurrent() has ordinal 0
            // and 42 otherwise.
            if (NetworkType.getCurrent().ordinal() == 0) {
                throw new DownloadException(4, 41);
            } else {
                throw new DownloadException(4, 42);
            }
        } catch (Exception e) {
            // DownloadExceptions thrown above pass through unchanged; anything else is wrapped as
            // type 7 code 0 with the original as its cause.
            if (e instanceof DownloadException) {
                throw (DownloadException)e;
            } else {
                DownloadException ex = new DownloadException(7, 0);
                ex.setCause(e);
                throw ex;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }

    }
}
