/*
 * Sends one error report as a form POST on the thread that runs it, then posts the outcome to the
 * listener through the given Handler. The constructor turns the parameter map into a body of the
 * form code=<code>&msg=<URL-encoded JSON>. run calls dispatchResult, which calls request and,
 * unless cancelled is set, reports success with the parsed data or failure with the whole
 * ApiResponse. Failures carry status 2 and a code: 10010 for I/O errors, 10020 for unexpected HTTP
 * statuses, 10040 for unparsable bodies and 10050 for anything else.
 */
package app.http.client;

import net.calnovan.LogHelper;
import net.rentarex.model.RequestCallback;
import net.rentarex.model.ResponseCallback;
import app.util.IoUtils;

import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ErrorReportTask implements Runnable {
    private String url;
    private String params;
    private ResponseCallback listener;
    private Handler handler;
    private boolean cancelled;
    private int code;

    ErrorReportTask(String url, int code, Map<?, ?> params, ResponseCallback listener, RequestCallback tracker, Handler handler) {
        this.handler = handler;
        this.url = url;
        // code must be assigned before buildParams runs, because buildParams writes this field
        // into the body.
        this.code = code;
        this.listener = listener;
        this.params = buildParams(params);
    }

    private String buildParams(Map<?, ?> params){
        String json = "";
        try {
            // A null map is treated as empty, so the msg value becomes the URL-encoded form of {}.
            params = params == null ? new HashMap<>() : params;
            json = new JSONObject(params).toString();
            LogHelper.logDebugTagged("TJRequestErr", "json str:" + json);
            json = "code=" + code + "&msg=" + URLEncoder.encode(json, "UTF-8");
		} catch (java.lang.Exception e) {
            e.printStackTrace();
            // On failure the body is an empty string rather than null, so request still sends a
            // POST with no content.
            json = "";
        }
        return json;
    }

    private ApiResponse request(String api) {
        ApiResponse result = new ApiResponse();
        // A task already cancelled returns a fresh ApiResponse with nothing set and opens no
        // connection.
        if (cancelled) {
            return result;
        }
        DataOutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        HttpURLConnection conn = null;
        String message = params + "";
        try {
            conn = (HttpURLConnection) new URL(api)
                    .openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            byte[] data = message.getBytes();
            conn.setRequestProperty("Connection", "Close");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", "" + data.length);
            out = new DataOutputStream(conn.getOutputStream());
            out.write(data);
            int resultCode = conn.getResponseCode();
            LogHelper.logDebugTagged("TJRequestErr", "api:" + api + ", http resultCode==" + resultCode);
            // On a 301 or 302 with a Location header, the same body is posted again to the new
            // address by a recursive call whose result is returned as is.
            if (HttpURLConnection.HTTP_MOVED_TEMP == resultCode || HttpURLConnection.HTTP_MOVED_PERM == resultCode) {
                String redirectUrl = conn.getHeaderField("Location");
                if (!TextUtils.isEmpty(redirectUrl)) {
                    LogHelper.logInfoTagged("TJRequestErr", "redirectUrl==" + redirectUrl);
                    return request(redirectUrl);
                }
            } else if (HttpURLConnection.HTTP_OK == resultCode) {
                if (conn instanceof HttpsURLConnection) {
                    LogHelper.logInfoTagged("TJRequestErr", "this connection is https ");
                }
                in = conn.getInputStream();
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while ((count = in.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                }
                byte[] responseData = bos.toByteArray();
                LogHelper.logDebugTagged("TJRequestErr", "api:" + api + ", result:" + new String(responseData, "UTF-8"));
                LogHelper.logDebugTagged("TJRequestErr", "api:" + api + ", http contentType=="
                        + conn.getHeaderField("Content-Type"));
                // Type 0 makes parseResponse unscramble and Base64-decode the data field before
                // storing it.
                result.parseResponse(api, new String(responseData, "UTF-8"), 0);
                if (cancelled) {
                    return result;
                }
            } else {
                // Any status other than 200, 301 or 302 keeps the HTTP code text as the response
                // and reports code 10020.
                result.setResponse("http responseCode:" + resultCode);
                setError(result, 2, 10020, "接口异常，请稍后重试");
            }

        } catch (IOException e) {
            e.printStackTrace();
            setError(result, 2, 10010, "网络异常，请稍后重试");
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            setError(result, 2, 10050, "未知错误，请稍后重试");
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(bos);
            if (conn != null) {
                try {
                    // getInputStream is called again here whether or not the body was read; an
                    // IOException from it, as with an error reply, is only printed and disconnect
                    // still runs.
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                conn.disconnect();
            }
        }
        return result;
    }

    private void setError(ApiResponse result, int status, int code, String msg) {
        result.setCode(code);
        result.setStatus(status);
        result.setMsg(msg);
    }

    private void dispatchResult() {
        // request blocks until the reply is read or the 10 s connect or 15 s read timeout expires.
        final ApiResponse result = request(url);
        // If cancelled is set while the request runs, neither callback is posted.
        if (cancelled) {
            return;
        }
        if (result.getStatus() == 1) {
            //dispatch response
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null) {
                        listener.onSuccess(result.getData());
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null) {
                        // onError receives the whole ApiResponse so the listener can read its code
                        // and message; the second argument is always null here.
                        listener.onError(result, null);
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        dispatchResult();
    }
}
