package com.zenmelix.box.ui.webview;

import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import org.json.JSONObject;

/**
 * Host-side operations the web page and its controllers call back into. Every callNative variant
 * takes the JSON message from the page and answers through the handler.
 */
public interface WebViewBridge {
    void setRefreshEnabled(boolean enable);

    void showToast(String message);

    BaseActivity getActivity();

    /**
     * notifyJs is passed as true by the refresh button in WebLoadingView.
     */
    void reload(boolean notifyJs);

    void callNativeOne(JSONObject msg, ResultCallback<String> handler);

    void callNativeTwo(JSONObject msg, ResultCallback<String> handler);

    void callNativeThree(JSONObject msg, ResultCallback<String> handler);

    void callNativeFour(JSONObject msg, ResultCallback<String> handler);

    void callNativeFive(JSONObject msg, ResultCallback<String> handler);

    void callNativeSix(JSONObject msg, ResultCallback<String> handler);

    void callNativeSeven(JSONObject msg, ResultCallback<String> handler);

    void callNativeEight(JSONObject msg, ResultCallback<String> handler);

    void callNativeNine(JSONObject msg, ResultCallback<String> handler);

    void callNativeInteger(JSONObject msg, ResultCallback<Integer> handler);

    /**
     * extraJson is passed as a string that is meant to hold JSON.
     */
    void notifyPair(String eventType, String extraJson);

    void setProgress(int progress);
}
