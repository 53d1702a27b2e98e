package com.zenmelix.box.ui.webview.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The system web view with the DSBridge native side (BridgeCore): the page's dsbridge.js calls the
 * objects added with addJavascriptObject, and callHandler calls the page's handlers.
 */
public class DWebView extends WebView {
    /** Whether the page's bridge said it is ready; until then callHandler calls wait. */
    public boolean bridgeEnabled;
    /**
     * BridgeCore calls these on the main thread, which evaluateJavascript requires.
     */
    private final BridgeCore bridge = new BridgeCore() {
        @Override
        protected void evaluate(String script) {
            evaluateJavascript(script, null);
        }

        @Override
        protected void onReady() {
            bridgeEnabled = true;
        }
    };

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The page's bridge script needs JavaScript; DOM storage lets the page use localStorage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The page's dsbridge.js calls through this exact name; with another name no call arrives.
        addJavascriptInterface(bridge, "_dsbridge");
    }

    /** The page calls object's @JavascriptInterface methods as "namespace.name", or "name" when namespace is null. */
    public void addJavascriptObject(Object object, String namespace) {
        bridge.addJavascriptObject(object, namespace);
    }

    /** Calls the page's handler method with args. */
    public void callHandler(String method, Object[] args) {
        bridge.callHandler(method, args);
    }
}
