package vendor.lib.sdk.net;

import app.letter.Letter;
import app.letter.request.LetterRequest;

import android.content.Context;

import org.json.JSONObject;

import vendor.lib.sdk.context.BizContext;

/**
 * 上送一条统计记录; 返回非 null 即表示服务端已收到
 */
public abstract class StatSender {

    public Letter send(BizContext bizContext, Context context, String content) {
        // JSONObject.quote escapes the content as a JSON string, so quotes and newlines keep the
        // body valid JSON.
        return LetterRequest.post(bizContext, getUrl(context), "/sdk/log", "{\"data\":" + JSONObject.quote(content) + "}");
    }

    protected abstract String getUrl(Context context);
}
