package com.zenmelix.box.ui;

import android.app.Activity;

import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.NetworkTimeoutDialog;

import app.http.client.ApiResponse;
import app.http.client.HttpRequestTask;
import net.rentarex.HttpClient;

/**
 * When a start-up request fails for the network, asks the user to retry it: the same request
 * goes again, and answers its own callback.
 */
public class StartupDispatcher {
    /**
     * One shared instance, so every start-up request failure goes through the same dispatcher.
     */
    private static final StartupDispatcher instance = new StartupDispatcher();

    public static StartupDispatcher getInstance() {
        return instance;
    }

    public void showErrorDialog(Activity activity, ApiResponse response, final HttpRequestTask task) {
        // No dialog for an activity that is finishing, because showing one on a window that is
        // going away can fail.
        if (activity.isFinishing()) {
            return;
        }
        NetworkTimeoutDialog dialog = new NetworkTimeoutDialog(activity);
        // Back and outside touches can't dismiss it, so the dialog stays until the user acts on
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                // The same task object is queued again, so its own callback gets the new answer.
                HttpClient.enqueueRequest(task);
            }
        });
        dialog.show();
    }
}
