/*
 * Holds an envelope string and a body string without changing them, and can parse the body as a
 * JSON object on demand.
 */
package app.letter;

import app.common.util.SdkLogger;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 完整信件信息的类
 */
public final class Letter {
    private final String envelope;//信封
    private final String body;//信件

    public Letter(String envelope, String body) {//可以直接进行封装,提供一个构造方法
        this.envelope = envelope;
        this.body = body;
    }

    public String getEnvelope() {
        return this.envelope;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * 将 body 解析为 JSONObject，body 为空或解析失败时返回 null
     *
     * @return 返回的是一个信息 JSONObject
     */
    public JSONObject parseBody() {
        JSONObject parsed = null;
        // A null or empty body returns null without parsing; a body that is not valid JSON is
        // logged and also yields null.
        if (TextUtils.isEmpty(this.body)) {
            return null;
        }
        try {
            parsed = new JSONObject(this.body);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
        return parsed;
    }

    @Override
    public String toString() {
        // Both fields are printed in full, including the whole body text.
        return String.format("<Letter envelop=%s body=%s>", this.envelope, this.body);
    }
}
