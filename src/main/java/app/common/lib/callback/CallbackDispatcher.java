package app.common.lib.callback;

import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers a page callback left waiting under an id until the app comes back; an id that nothing
 * waits under is ignored.
 */
public class CallbackDispatcher {
    private static final CallbackDispatcher instance = new CallbackDispatcher();
    private final Map<String, ResultCallback<Integer>> waiting = new ConcurrentHashMap<>();

    public static CallbackDispatcher getInstance() {
        return instance;
    }

    public void invoke(String callbackId, int result) {
        // Removing, not reading, means each waiting callback is answered at most once; a second
        // invoke with the same id does nothing.
        ResultCallback<Integer> callback = waiting.remove(callbackId);
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
