package app.letter.request;

import app.common.util.GatewayUrl;
import app.letter.Letter;
import app.letter.LetterCodec;
import app.letter.LetterPayload;

import android.content.Context;

import com.alipay.sdk.app.stats.StatLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import vendor.lib.sdk.context.BizContext;

/**
 * 以信件形式与网关通信: 信封写接口名, 信件正文加密(可 gzip)后 POST, 应答同样解码为信件
 */
public class LetterRequest {

    /**
     * 向网关拉取 SDK 动态配置, 应答正文中带 st_sdk_config; 失败返回 null
     */
    public Letter fetch(BizContext bizContext, Context context) {
        // The body is an empty JSON object. Only the envelope names the API.
        return post(bizContext, GatewayUrl.getGatewayUrl(context), "/sdk/get_config", "{}");
    }

    /**
     * @return 应答信件, 网络、状态码或解码失败时为 null
     */
    public static Letter post(BizContext bizContext, String url, String apiName, String body) {
        HttpURLConnection conn = null;
        try {
            String envelope = new JSONObject().put("api_name", apiName).put("api_version", "1.0.0").toString();
            LetterCodec codec = new LetterCodec(true);
            LetterPayload payload = codec.encode(new Letter(envelope, body), true, null);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("content-type", "application/octet-stream");
            // Tells the receiver whether encode compressed the body. The reply's own header is
            // read further down.
            conn.setRequestProperty("msp-gzip", String.valueOf(payload.isGzipped()));
            OutputStream out = conn.getOutputStream();
            out.write(payload.getData());
            out.close();
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            // A missing header parses as false, so the reply is then decoded as uncompressed.
            boolean gzip = Boolean.parseBoolean(conn.getHeaderField("msp-gzip"));
            return codec.decode(new LetterPayload(gzip, reply.toByteArray()), null);
        } catch (Throwable e) {
            StatLogger.logError(bizContext, "net", "LetterRequestEx", e);
            return null;
        } finally {
            // Runs on every exit, including the early return after a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
