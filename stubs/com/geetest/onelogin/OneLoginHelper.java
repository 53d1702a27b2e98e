package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Geetest OneLogin SDK's entry point (one-tap sign-in with the SIM's phone
 * number). Plain stand-in: it has no carrier connection and opens no auth page; it answers as a
 * device without a SIM card does, so pre-fetching the number fails and requestToken reports
 * failure through the listener.
 */
public class OneLoginHelper {

    /** Status in results that did not get a token (200 is success). */
    private static final int STATUS_FAILED = 500;
    /** errorCode in results of this stand-in: no SIM card / mobile data, so no number to use. */
    private static final String ERROR_NO_SIM = "-20200";

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OneLoginHelper() {
    }

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    /** Whether the SDK logs; this stand-in logs nothing. */
    public OneLoginHelper setLogEnable(boolean enabled) {
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        return this;
    }

    /** Timeouts in milliseconds for pre-fetching the number and for requesting the token. */
    public OneLoginHelper setRequestTimeout(int preGetTokenTimeout, int requestTokenTimeout) {
        return this;
    }

    /** Starts pre-fetching the number; without a SIM card it fails, see isPreGetTokenResultValidate. */
    public void register(String appId) {
    }

    /** Whether a pre-fetched number is ready to use; never, as there is no SIM card. */
    public boolean isPreGetTokenResultValidate() {
        return false;
    }

    /** Whether the user ticked the privacy box on the auth page; there is no auth page. */
    public boolean isPrivacyChecked() {
        return false;
    }

    /** Network details; operatorType "0" means no carrier (1, 2, 3 are the three carriers). */
    public JSONObject getCurrentNetworkInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("operatorType", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    /** Adds a custom view to the auth page; there is no auth page to show it on. */
    public void addOneLoginRegisterViewConfig(String id, AuthRegisterViewConfig config) {
    }

    /**
     * Asks for a sign-in token. No auth page opens; listener.onResult is called on the main thread
     * with {"status":500,"errorCode":"-20200","msg":...}, as on a device without a SIM card.
     */
    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        if (listener == null) {
            return;
        }
        final JSONObject result = new JSONObject();
        try {
            result.put("status", STATUS_FAILED);
            result.put("errorCode", ERROR_NO_SIM);
            result.put("msg", "No SIM card or mobile data: one-tap sign-in is not available");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onResult(result));
    }

    /** Closes the auth page; none is open. */
    public void dismissAuthActivity() {
    }
}
