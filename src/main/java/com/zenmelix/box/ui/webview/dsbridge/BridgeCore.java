package com.zenmelix.box.ui.webview.dsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import net.calnovan.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native side of DSBridge for DWebView and DX5WebView; the page loads dsbridge.js (npm
 * "dsbridge" 3.x). The web view adds this object as the "_dsbridge" JavaScript interface.
 * The page calls call("namespace.name", '{"data":arg,"_dscbstub":"dscbN"}'): a
 * {@code @JavascriptInterface name(Object)} of the object added under that namespace answers at
 * once, a {@code name(Object, ResultCallback)} answers later by calling window.dscbN. callHandler
 * calls a handler the page registered; calls made before the page says "_dsb.dsinit" wait for it.
 */
public abstract class BridgeCore {
    /**
     * The whole answer to a failed call: code -1 and no data.
     */
    private static final String FAILED = "{\"code\":-1}";
    private final Map<String, Object> objects = new HashMap<>();
    /**
     * Scripts from callHandler made before dsinit; read and changed only on the main thread.
     */
    private final List<String> waiting = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private int callId;

    /** Runs a script in the page; called on the main thread. */
    protected abstract void evaluate(String script);

    /** Called on the main thread when the page's bridge is ready. */
    protected abstract void onReady();

    protected BridgeCore() {
        // Under "_dsb", so the page's "_dsb.dsinit" and "_dsb.returnValue" reach these through
        // call.
        objects.put("_dsb", new Object() {
            @JavascriptInterface
            public void dsinit(Object arg) {
                // JavaScript interface methods run on a web view thread, so ready, onReady and the
                // queue are handled on the main thread.
                runOnMain(() -> {
                    ready = true;
                    onReady();
                    // Queued calls go out in the order they were made, and only after onReady.
                    for (String script : waiting) {
                        evaluate(script);
                    }
                    waiting.clear();
                });
            }

            /** The page's answer to a callHandler call; callHandler takes no answer, so it is dropped. */
            @JavascriptInterface
            public void returnValue(Object arg) {
            }
        });
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace is stored as "", which is what a method name without a dot looks up.
        objects.put(namespace == null ? "" : namespace, object);
    }

    @JavascriptInterface
    public String call(String method, String argStr) {
        try {
            // The last dot splits, so "a.b.c" is method c of the object under "a.b".
            int dot = method.lastIndexOf('.');
            Object object = objects.get(dot < 0 ? "" : method.substring(0, dot));
            String name = method.substring(dot + 1);
            // A null argument string reads as {}, giving null data and no callback stub.
            JSONObject args = new JSONObject(argStr == null ? "{}" : argStr);
            Object arg = args.opt("data");
            String cb = args.optString("_dscbstub", null);
            if (object == null) {
                LogHelper.logError("dsbridge: no object for " + method);
                return FAILED;
            }
            Method m;
            boolean async = true;
            // The two-argument form is looked up first, so when an object has both, the async one
            // is called.
            try {
                m = object.getClass().getMethod(name, Object.class, ResultCallback.class);
            } catch (NoSuchMethodException e) {
                m = object.getClass().getMethod(name, Object.class);
                async = false;
            }
            // A public method without @JavascriptInterface can't be called and answers FAILED.
            if (m.getAnnotation(JavascriptInterface.class) == null) {
                LogHelper.logError("dsbridge: " + method + " is not a @JavascriptInterface");
                return FAILED;
            }
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            if (async) {
                // The async answer goes through the callback, so the returned JSON holds only code
                // 0.
                m.invoke(object, arg, answer(cb));
            } else {
                ret.put("data", m.invoke(object, arg));
            }
            return ret.toString();
        } catch (Exception e) {
            // Bad JSON, a missing method and an exception inside the method all answer FAILED.
            LogHelper.logErrorTagged("dsbridge " + method, e);
            return FAILED;
        }
    }

    public void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            // Ids count up from 1, one per call.
            info.put("callbackId", ++callId);
            // The args travel as a JSON string of an array: {1, "a"} gives "[1,\"a\"]". Null args
            // end here, logged, with nothing sent.
            info.put("data", new JSONArray(Arrays.asList(args)).toString());
        } catch (Exception e) {
            LogHelper.logError("dsbridge: " + e);
            return;
        }
        String script = "window._handleMessageFromNative(" + info + ")";
        // Checked on the main thread, where dsinit sets ready, so no call can slip between the
        // check and the flush of the queue.
        runOnMain(() -> {
            if (ready) {
                evaluate(script);
            } else {
                waiting.add(script);
            }
        });
    }

    /** The callback an async method answers through; with no page callback (cb null) it drops answers. */
    private ResultCallback<Object> answer(String cb) {
        return new ResultCallback<Object>() {
            @Override
            public void onResult(Object response) {
                send(response, true);
            }

            @Override
            public void onProgress(Object response) {
                send(response, false);
            }

            private void send(Object response, boolean complete) {
                // Without a callback stub the page waits for no answer.
                if (cb == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", 0);
                    // A null response removes "data", so the page's callback gets undefined.
                    ret.put("data", response);
                } catch (Exception e) {
                    return;
                }
                // For cb "dscb3" and response 5 the final answer is
                // try{window.dscb3({"code":0,"data":5}.data);delete window.dscb3;}catch(e){}.
                // Progress answers keep the function, and errors inside it are swallowed.
                String script = "try{window." + cb + "(" + ret + ".data);" + (complete ? "delete window." + cb + ";" : "") + "}catch(e){}";
                runOnMain(() -> evaluate(script));
            }
        };
    }

    private void runOnMain(Runnable runnable) {
        // Runs at once when already on the main thread, keeping order with work done there;
        // otherwise it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
