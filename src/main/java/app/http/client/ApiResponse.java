/*
 * Turns a raw JSON reply into status, code, data and message: code 0 gives status 1, any other
 * code gives status 2 and is stored, and unless type is 1 a non-empty data field is unscrambled
 * and Base64-decoded before being parsed as a JSON object.
 */
package app.http.client;

import net.calnovan.LogHelper;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ApiResponse extends BaseResponse {

    public void parseResponse(String api, String response, int type) {
        setResponse(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without a code counts as failure with 10040, the same code used for parse
            // errors below.
            int code = jsonObject.optInt("code", 10040);
            if (code == 0) {
                setStatus(1);
            } else {
                setStatus(2);
                setCode(code);
            }
            String data = jsonObject.optString("data");
            if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                if (type != 1) {
                    //加密数据不为空
                    String decodeData = StringScrambler.decode(data);
                    String realData = new String(Base64.decode(decodeData), StandardCharsets.UTF_8);
                    LogHelper.logErrorTagged("TJResponse", "api:" + api + "\ndata-->" + realData);
                    data = realData;
                }
                setData(new JSONObject(data));
            }

            String msg = jsonObject.optString("msg", "");
            setMsg(msg);
        } catch (java.lang.Exception e) {
            // Any failure, such as a non-JSON body, non-numeric scrambled values or data that is
            // not a JSON object, overwrites an already set status 1 with status 2 and code 10040.
            e.printStackTrace();
            setStatus(2);
            setCode(10040);
            setMsg("数据解析错误，请稍后重试");
        }
    }

}
