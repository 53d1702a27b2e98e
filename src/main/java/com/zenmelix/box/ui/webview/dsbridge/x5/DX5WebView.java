package com.zenmelix.box.ui.webview.dsbridge.x5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.zenmelix.box.ui.webview.dsbridge.BridgeCore;

/**
 * The X5 web view with the DSBridge native side (BridgeCore), as DWebView is for the system one.
 */
public class DX5WebView extends WebView {
    /** Whether the page's bridge said it is ready; until then callHandler calls wait. */
    public boolean bridgeEnabled;
    /** Whether the X5 core runs this view rather than the system web view. */
    public boolean x5CoreLoaded;
    /**
     * BridgeCore calls these on the main thread, where the view's scripts must be run.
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

    public DX5WebView(Context context) {
        this(context, null);
    }

    public DX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here; the field is not updated by this class afterwards.
        x5CoreLoaded = getIsX5Core();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The page's dsbridge.js calls through this exact name, as with DWebView; with another
        // name no call arrives.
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
