/*
 * Maps numeric permission types from the web page to Android permissions (1 phone state, 2 the
 * storage pair, 3 notifications), asks for them or opens settings, and answers with JSON:
 * {"result":1} on success, or result 0 with a data array of {type, status} entries. The fields
 * hold the latest request's types and callback. requestInFlight and awaitingSettings let
 * consumeRequestResult, called from the host's resume path, tell a return from the system
 * permission prompt apart from a return from settings. Only the first type decides between the
 * notification check and a runtime request.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.Manifest;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.lk.qqlib.permission.PermissionCallback;
import com.lk.qqlib.permission.PermissionUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import net.calnovan.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHandler {

    private BaseActivity activity;
    private ResultCallback<String> callback;
    private int[] permissionTypes;
    private boolean awaitingSettings;
    private boolean requestInFlight;

    public PermissionHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true if the result was consumed (pending flags present).
     * Returns false if no pending state.
     */
    public boolean consumeRequestResult() {
        // The resume caused by the system prompt closing is swallowed here, because that prompt's
        // own callback delivers the result.
        if (requestInFlight) {
            requestInFlight = false;
            return true;
        }
        LogHelper.logError("reqPermission 1");
        if (awaitingSettings) {
            LogHelper.logError("reqPermission 2");
            // After returning from settings the request runs again so the page gets a fresh
            // result; for runtime permissions this sets requestInFlight, so the next resume is
            // swallowed too.
            requestPermissions();
        }
        if (awaitingSettings) {
            awaitingSettings = false;
            return true;
        }
        return false;
    }

    /**
     * Requests the given permission types, or opens the matching settings page when toSet is true.
     */
    public void requestPermission(int[] types, boolean toSet, ResultCallback<String> cb) {
        this.permissionTypes = types;
        this.callback = cb;

        if (toSet) {
            awaitingSettings = true;
            // types must be non-empty; the first element alone picks which settings helper is
            // used.
            if (types[0] == 3) {
                PermissionUtils.openAppSettings(activity.getApplication());
            } else {
                PermissionUtils.openAppSettingsForced(activity.getApplication());
            }
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        ArrayList<String> systemPermissions = new ArrayList<>();
        // Type 3 and unknown values add nothing, so [1,2] yields three permissions, while [3,1]
        // only checks notifications.
        for (int type : permissionTypes) {
            if (type == 1) {
                systemPermissions.add(Manifest.permission.READ_PHONE_STATE);
            } else if (type == 2) {
                systemPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                systemPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        final String[] permissionArray = systemPermissions.toArray(new String[0]);

        if (permissionTypes[0] == 3) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(activity.getApplicationContext());
            if (manager.areNotificationsEnabled()) {
                // Notifications are only checked, never requested; enabled means success.
                callback.onResult("{\"result\":1}");
            } else {
                JSONObject resultJson = new JSONObject();
                JSONArray dataArray = new JSONArray();
                JSONObject typeEntry = new JSONObject();
                try {
                    typeEntry.put("type", 3);
                    // -2 matches the status used for runtime permissions that the system will no
                    // longer ask for.
                    typeEntry.put("status", -2);
                    dataArray.put(typeEntry);
                    resultJson.put("result", 0);
                    resultJson.put("data", dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onResult(resultJson.toString());
            }
        } else {
            // Set before the request so the resume triggered by the system prompt is consumed
            // rather than treated as a settings return.
            requestInFlight = true;
            PermissionUtils.requestPermissions(activity, permissionArray, new PermissionCallback() {
                @Override
                public void onGranted() {
                    callback.onResult("{\"result\":1}");
                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean permanentDenied) {
                    JSONObject resultJson = new JSONObject();
                    JSONArray dataArray = new JSONArray();
                    try {
                        // One entry per requested type whose permission was denied; types [1,2]
                        // with only READ_PHONE_STATE denied give data [{type:1,...}].
                        for (int type : permissionTypes) {
                            String perm = "";
                            if (type == 1) {
                                perm = Manifest.permission.READ_PHONE_STATE;
                            } else if (type == 2) {
                                // Type 2 is matched only by its write permission, so a denial of
                                // the read permission alone adds no type-2 entry.
                                perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                            }
                            for (String denied : deniedPermissions) {
                                if (denied.equals(perm)) {
                                    JSONObject typeEntry = new JSONObject();
                                    typeEntry.put("type", type);
                                    // Below Android M the entry carries only its type. Otherwise
                                    // -1 means the system would still let the app ask again, and
                                    // -2 means it would not.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (activity.shouldShowRequestPermissionRationale(denied)) {
                                            typeEntry.put("status", -1);
                                        } else {
                                            typeEntry.put("status", -2);
                                        }
                                    }
                                    dataArray.put(typeEntry);
                                    // Stops after the first match so a type never appears twice.
                                    break;
                                }
                            }
                        }
                        resultJson.put("result", 0);
                        resultJson.put("data", dataArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogHelper.logError(resultJson.toString());
                    callback.onResult(resultJson.toString());
                }
            });
        }
    }
}
