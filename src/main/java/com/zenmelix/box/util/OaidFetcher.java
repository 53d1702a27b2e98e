/*
 * Fetches the device OAID asynchronously through OAIDHelper and reports it through OaidCallback,
 * turning library error codes into integers. Create the fetcher with a context and a mode, then
 * call fetch. With mode 1 no lookup starts and the callback is never invoked.
 */
package com.zenmelix.box.util;

import android.content.Context;
import android.text.TextUtils;

import com.lk.oaid.ErrorCode;
import com.lk.oaid.IGetter;
import com.lk.oaid.OAIDHelper;

public class OaidFetcher {
    private Context context;
    private OaidCallback callback;
    private int mode;

    public OaidFetcher(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void fetch(final OaidCallback callback) {
        // The success path uses the callback parameter, while the error path reads this field. A
        // later fetch on the same instance replaces the field.
        this.callback = callback;
        if (mode != 1) {
            OAIDHelper helper = new OAIDHelper();
            helper.getOaid(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid, String id1) {
                    if (callback != null) {
                        // If oaid is empty but id1 is not, id1 moves into the first argument. For
                        // example, ("", "abc") becomes onSuccess("abc", "", ""). The third
                        // argument is always "".
                        if (TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(id1)) {
                            callback.onSuccess(id1, "", "");
                        } else {
                            callback.onSuccess(oaid, id1, "");
                        }
                    }
                }

                @Override
                public void onOAIDGetError(ErrorCode errorCode, Exception err) {
                    if (OaidFetcher.this.callback != null) {
                        // Error codes map as follows: unsupported manufacturer or device becomes
                        // 0, call parameter 2, exception 4, get failure 6 and timeout 3. Any other
                        // code produces no callback at all.
                        if (errorCode == ErrorCode.STATE_MANUFACTURER_NOSUPPORT || errorCode == ErrorCode.STATE_DEVICE_NOSUPPORT) {
                            OaidFetcher.this.callback.onError(0, err.getMessage());
                        } else if (errorCode == ErrorCode.STATE_CALL_PARAM) {
                            OaidFetcher.this.callback.onError(2, err.getMessage());
                        } else if (errorCode == ErrorCode.STATE_OCCUR_EXCEPTION) {
                            OaidFetcher.this.callback.onError(4, err.getMessage());
                        } else if (errorCode == ErrorCode.STATE_GET_FAIL) {
                            OaidFetcher.this.callback.onError(6, err.getMessage());
                        } else if (errorCode == ErrorCode.STATE_TIME_OUT) {
                            OaidFetcher.this.callback.onError(3, err.getMessage());
                        }
                    }
                }
            });
        }
    }

    public interface OaidCallback {
        void onSuccess(String oaid, String id1, String id2);

        void onError(int code, String errorMsg);
    }
}
