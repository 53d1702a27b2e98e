package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ open SDK's Tencent entry point (share to QQ and Qzone). Plain stand-in: it
 * cannot reach the QQ app, so every share answers IUiListener.onError on the main thread as when
 * QQ is not installed, and no QQ activity is started.
 */
public class Tencent {

    /** errorCode of the UiError the shares answer with. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    /**
     * appId and context are ignored in this stub, while the QQ SDK uses appId to identify the app.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** @param authorities the app's FileProvider authority, for sharing local images */
    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /** Hands a QQ activity's result to the listener; false, as this stand-in starts none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Shares to a QQ chat; answers onError: QQ is not installed. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    /** Shares to Qzone; answers onError: QQ is not installed. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    private void answerNotInstalled(final IUiListener listener) {
        if (listener != null) {
            mainHandler.post(() -> listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed")));
        }
    }
}
