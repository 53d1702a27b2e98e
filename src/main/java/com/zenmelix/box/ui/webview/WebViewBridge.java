package com.zenmelix.box.ui.webview;

import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import org.json.JSONObject;

/**
 * Host-side operations the web page and its controllers call back into. Each method named after a
 * page command takes the JSON message from the page and answers through the handler.
 */
public interface WebViewBridge {
    void setAllowLongClickPic(boolean allow);

    void cancelVideoCompress(String filePath);

    BaseActivity getActivity();

    /**
     * notifyJs is passed as true by the refresh button in WebLoadingView.
     */
    void reload(boolean notifyJs);

    void wechatPayH5(JSONObject msg, ResultCallback<String> handler);

    void uploadVideo(JSONObject msg, ResultCallback<String> handler);

    void screenshot(JSONObject msg, ResultCallback<String> handler);

    void chooseVideo(JSONObject msg, ResultCallback<String> handler);

    void aliPayH5(JSONObject msg, ResultCallback<String> handler);

    void requestPermission(JSONObject msg, ResultCallback<String> handler);

    void saveWebPic(JSONObject msg, ResultCallback<String> handler);

    void choosePic(JSONObject msg, ResultCallback<String> handler);

    void compressVideo(JSONObject msg, ResultCallback<String> handler);

    void share(JSONObject msg, ResultCallback<Integer> handler);

    /**
     * extraJson is passed as a string that is meant to hold JSON.
     */
    void notifyPage(String eventType, String extraJson);

    void setVideoOrientation(int orientation);
}
