package com.zenmelix.box.ui.webview.dsbridge;

/**
 * Answer of an async native method to the page's callback. Both methods take the same result type.
 */
public interface ResultCallback<T> {

    /** The final answer: the page's callback gets it and is then removed. */
    public void onResult(T response);

    /** An answer before the final one: the page's callback gets it and stays. */
    public void onProgress(T response);
}
