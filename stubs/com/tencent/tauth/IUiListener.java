package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener of a share or sign-in request.
 */
public interface IUiListener {

    /** Done; response is the JSON object QQ answered with ("ret" 0 on success). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
