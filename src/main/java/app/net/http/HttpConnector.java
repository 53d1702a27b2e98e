/*
 * Opens an HTTP or HTTPS connection configured from an HttpRequest, and reads a response length
 * from header maps. openConnection picks HTTPS by the url prefix and gives it a TLS socket
 * factory. It then applies the connect timeout, method, no redirect following, an optional Charset
 * header and an optional Range header, and connects before returning. The caller gets an already
 * connected HttpURLConnection to read from. getContentLength tries Content-Length, then
 * Accept-Length, and uses -1 for unknown.
 */
package app.net.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 通过HttpUrlConnection的方式建立连接
 */
public class HttpConnector {
    public static HttpURLConnection openConnection(HttpRequest request) throws IOException {
        URL url = new URL(request.getUrl());
        HttpURLConnection htc = null;
        // The scheme test is a case-insensitive prefix check on the url string.
        if (request.getUrl().toLowerCase().startsWith("https")) {
            htc = (HttpsURLConnection) url.openConnection();
            applyTlsSettings((HttpsURLConnection) htc);
        } else {
            htc = (HttpURLConnection) url.openConnection();
        }
        // Only the connect timeout comes from the request; no read timeout is set here.
        htc.setConnectTimeout(request.getTimeout());
        htc.setRequestMethod(request.getMethod());
        // Redirects are not followed, so a 3xx response reaches the caller as is.
        htc.setInstanceFollowRedirects(false);
        if (!TextUtils.isEmpty(request.getCharset())) {
            htc.setRequestProperty("Charset", request.getCharset());
        }

        // The default start of -1 sends no Range header at all.
        if (request.getRangeStart() >=0) {
            // An end only counts when it is not below the start; for example start 100 and end
            // 199 sends "bytes=100-199", while start 100 and end -1 sends "bytes=100-".
            if (request.getRangeStart() >= 0 && request.getRangeEnd() >= request.getRangeStart()) {
                htc.setRequestProperty("Range", "bytes=" + request.getRangeStart() +"-" + request.getRangeEnd());
            } else {
                htc.setRequestProperty("Range", "bytes=" + request.getRangeStart() +"-");
            }
        }
        // The request is sent here, before the method returns.
        htc.connect();
        return htc;
    }

    public static long getContentLength(Map<String, List<String>> headers) {
        // Null or empty headers give -1, meaning the length is unknown.
        if (headers == null || headers.isEmpty()) {
            return -1;
        }
        List<String> contentLen = headers.get("Content-Length");
        if (contentLen != null && contentLen.size() != 0) {
            String accpetLen = contentLen.get(0);
            long lenVal = -1;
            if (!TextUtils.isEmpty(accpetLen)) {
                try {
                   lenVal = Long.parseLong(accpetLen);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Only a positive Content-Length is returned; zero, negative or unparsable values fall
            // through to Accept-Length, which is only consulted when a Content-Length entry
            // exists.
            if (lenVal > 0) {
                return lenVal;
            }
            List<String> acclenHeaders = headers.get("Accept-Length");
            if (acclenHeaders == null || acclenHeaders.size() == 0) {
                return -1;
            }
            accpetLen = acclenHeaders.get(0);
            if (!TextUtils.isEmpty(accpetLen)) {
                try {
                    lenVal = Long.parseLong(accpetLen);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The Accept-Length value is returned as parsed. If it does not parse, the earlier
            // value stays; for example, Content-Length "0" with Accept-Length "abc" returns 0.
            return lenVal;
        }
        return -1;
    }

    /**
     * 使用系统默认的证书校验建立TLS连接
     */
    private static void applyTlsSettings(HttpsURLConnection connection) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());
            // 从上述SSLContext对象中得到SSLSocketFactory对象
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            connection.setSSLSocketFactory(ssf);
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }
}
