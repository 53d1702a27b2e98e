/*
 * Runs one POST request on the calling thread and delivers its outcome to a callback through a
 * Handler. The constructor turns the parameter map into JSON. request() encodes that JSON into a
 * form body once, sends it, follows 301/302 redirects recursively, and turns the HTTP result or
 * exception into an ApiResponse with a status, code and message. execute() repeats the request
 * while the code is 10010, the code set on an IOException, up to maxRetries times. It then removes
 * the task from the tracker by its full URL and posts onSuccess or onError.
 */
package app.http.client;

import net.calnovan.LogHelper;
import net.rentarex.model.ResponseCallback;
import net.rentarex.model.RequestCallback;
import app.util.IoUtils;

import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class HttpRequestTask implements Runnable {

    private final Handler handler;
    private final ResponseCallback callback;
    private final RequestCallback tracker;
    /**
     * Set to 1 when the params hold a non-null ReturnNotCode entry, and passed on to
     * ApiResponse.parseResponse.
     */
    private int returnNotCode = 0;
    /**
     * Counts the retries already made in the current execution; reset to 0 once execute() stops
     * retrying.
     */
    private int retryCount;
    private final int maxRetries;
    private String jsonParams;
    /**
     * Form body cache: built on the first request() and reused by retries and redirects, so the
     * params are encoded only once.
     */
    private String encodedParams;
    private boolean cancelled;
    private final String url;

    HttpRequestTask(
            String url,
            Map<?, ?> params,
            ResponseCallback callback,
            RequestCallback tracker,
            Handler handler,
            boolean login,
            int maxRetries
    ) {
        this.handler = handler;
        this.url = url;
        this.callback = callback;
        this.tracker = tracker;
        parseParams(params);
        this.maxRetries = maxRetries;
    }

    /**
     * Builds a TLS context from the platform default trust managers and installs its socket
     * factory on the connection; if any step throws, the connection keeps its default factory and
     * the request still goes ahead.
     */
    private void configureTls(HttpsURLConnection conn) {
        try {
            // Use the platform's default trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null map becomes empty, so jsonParams is "{}"; if the JSON conversion throws, jsonParams
     * stays null and request() falls back to the bare "param=" body.
     */
    private void parseParams(Map<?, ?> params) {
        try {
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            if (params.get("ReturnNotCode") != null) {
                returnNotCode = 1;
            }
            JSONObject jsonObject = new JSONObject(params);
            jsonParams = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With maxRetries 2 and a network failure every time, the request runs three times: retryCount
     * goes 0, 1, 2, and the third 10010 result falls through to onError. Each recursive call
     * returns early, so only the last attempt reports.
     */
    private void execute() {
        final ApiResponse result = request(url);
        if (cancelled) {
            tracker.cancel(getFullUrl());
            return;
        }

        if (result.getCode() == 10010) {
            if (retryCount < maxRetries) {
                retryCount++;
                execute();
                return;
            }
        }
        retryCount = 0;
        // Every finished path calls tracker.cancel with getFullUrl(), whether or not the task was
        // cancelled.
        tracker.cancel(getFullUrl());
        if (result.getStatus() == 1) {
            // Both callbacks are posted so that they run on the Handler's thread, not the worker
            // thread; only status 1 counts as success.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(result.getData());
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(result, HttpRequestTask.this);
                    }
                }
            });
        }
    }

    /**
     * Returns an empty ApiResponse without touching the network if the task is already cancelled.
     */
    private ApiResponse request(String reqUrl) {
        ApiResponse ret = new ApiResponse();
        if (cancelled) {
            return ret;
        }
        DataOutputStream req = null;
        InputStream rsp = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection urlConnection = null;
        // Only the first call builds the body: the JSON's UTF-8 bytes go through Base64.encode,
        // then StringScrambler.encode, and get a param= prefix. Any failure leaves just "param=",
        // so the request is still sent.
        if (TextUtils.isEmpty(encodedParams)) {
            try {
                LogHelper.logInfo("api:" + reqUrl + "\n  param:" + jsonParams);
                String base64Params = Base64.encode(jsonParams.getBytes(StandardCharsets.UTF_8));
                LogHelper.logInfo("api:" + reqUrl + "\n  param64:" + base64Params);
                encodedParams = "param=" + StringScrambler.encode(base64Params);
            } catch (Exception e) {
                e.printStackTrace();
                encodedParams = "param=";
            }
        }
        ret.setRequestBody(encodedParams);
        ret.setRequestUrl(reqUrl);
        String urlParams = "" + encodedParams;
        try {
            URL url = new URL(reqUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                LogHelper.logDebugTagged("TJRequest", "this connection is https ");
                configureTls((HttpsURLConnection) urlConnection);
            }
            //设置连接超时时间和读取超时时间
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            //设置是否使用缓存
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            //在对当前连接进行输入时使用 URL 连接。这是默认值。
            urlConnection.setDoInput(true);
            //在对当前连接进行输出时使用 URL 连接。
            urlConnection.setDoOutput(true);
            // Content-Length is taken from this array, so it must be the same bytes that are
            // written below.
            byte[] paramByteData = urlParams.getBytes();
            urlConnection.setRequestProperty("Connection", "Close");
            //设置字符集
            urlConnection.setRequestProperty("Charset", "UTF-8");
            //设置内容类型
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //设置请求报头的值
            urlConnection.setRequestProperty("Content-Length", "" + paramByteData.length);
            //输出到对此 URL 连接打开的输出流
            req = new DataOutputStream(urlConnection.getOutputStream());
            req.write(paramByteData);
            int resultCode = urlConnection.getResponseCode();
            LogHelper.logDebugTagged("TJRequest", "api:" + reqUrl + ", http resultCode==" + resultCode);
            // A 301 or 302 with a non-empty Location is sent again as a new POST with the same
            // body to that URL; the finally block still closes this connection. An empty Location
            // falls through and returns ret with no code set.
            if (HttpURLConnection.HTTP_MOVED_PERM == resultCode || HttpURLConnection.HTTP_MOVED_TEMP == resultCode) {
                String redirectUrl = urlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(redirectUrl)) {
                    LogHelper.logDebugTagged("TJRequest", "redirectUrl==" + redirectUrl);
                    return request(redirectUrl);
                }
            } else if (resultCode == HttpURLConnection.HTTP_OK) {
                rsp = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = rsp.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] output = baos.toByteArray();
                String result = new String(output, StandardCharsets.UTF_8);
                LogHelper.logDebugTagged("TJRequest", "api:" + reqUrl + ", result:" + result);
                String contentType = urlConnection.getHeaderField("Content-Type");
                LogHelper.logDebugTagged("TJRequest", "api:" + reqUrl + ", http contentType==" + contentType);
                // An HTML reply is taken as not coming from the API: a body containing "Uncaught
                // Error:" gets code 10005, and any other HTML gets 10030, both with status 2.
                if (!TextUtils.isEmpty(contentType) && contentType.contains("html")) {
                    ret.setResponse(result);
                    if (!TextUtils.isEmpty(result) && result.contains("Uncaught Error:")) {
                        //服务器错误
                        setError(ret, 2, 10005, "服务器错误，请联系客服");
                    } else {
                        //需要portal认证才能使用
                        setError(ret, 2, 10030, "当前网络需要验证才能使用");
                    }
                } else {
                    // Only non-HTML 200 replies are parsed, with the returnNotCode flag passed
                    // through.
                    ret.parseResponse(reqUrl, result, returnNotCode);
                }
            } else {
                // Any status other than 200, 301 or 302 is kept as text, for example "http
                // responseCode:500", with code 10020.
                ret.setResponse("http responseCode:" + resultCode);
                setError(ret, 2, 10020, "接口异常，请稍后重试");
            }
            if (cancelled) {
                return ret;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // An IOException maps to 10010, the only code execute() retries on; any other
            // exception gives 10050 and keeps its message as the response.
            setError(ret, 2, 10010, "网络异常，请稍后重试");
        } catch (Exception ex) {
            ex.printStackTrace();
            ret.setResponse(ex.getMessage());
            setError(ret, 2, 10050, "未知错误，请稍后重试");
        } finally {
            IoUtils.closeQuietly(req);
            IoUtils.closeQuietly(rsp);
            IoUtils.closeQuietly(baos);
            if (urlConnection != null) {
                try {
                    urlConnection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // getInputStream() is called again on the connection before disconnecting; an
                // IOException from it is only printed.
                urlConnection.disconnect();
            }
        }
        return ret;
    }

    /**
     * The value passed as code is the error code and status is stored through setStatus;
     * callers depend on this order.
     */
    private void setError(ApiResponse ret, int status, int code, String msg) {
        ret.setCode(code);
        ret.setStatus(status);
        ret.setMsg(msg);
    }


    /**
     * The key used with tracker.cancel is the URL with the JSON text appended, so url U and params
     * {"a":1} give U{"a":1}.
     */
    public String getFullUrl() {
        return url + jsonParams;
    }

    @Override
    public void run() {
        // The request, its retries and the callback posting all run on whichever thread calls
        // run(); only the callbacks move to the Handler.
        execute();
    }
}
