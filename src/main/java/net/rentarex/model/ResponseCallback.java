package net.rentarex.model;

import app.http.client.ApiResponse;
import app.http.client.HttpRequestTask;

import org.json.JSONObject;

/**
 * Answer of one backend request, posted on the request manager's handler thread.
 */
public interface ResponseCallback {
    void onSuccess(JSONObject data);

    /**
     * Gets the failed response together with the task that sent it.
     */
    void onError(ApiResponse response, HttpRequestTask task);
}
