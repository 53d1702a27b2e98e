/*
 * Checks that a location provider is on and fine-location permission is granted, guiding the user
 * through dialogs and reporting through LocationCallback. checkLocation keeps the activity and
 * callback in fields that later dialog and permission callbacks read, so one instance handles one
 * request at a time. When services are off, a dialog can send the user to system location
 * settings; after a permanent denial, one can send them to app settings. Both set
 * returnedFromSettings, and the host must call resumeAfterSettings on return for the request to
 * run again. onDenied gets 2 when services stay off and 3 when permission is refused.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.lk.qqlib.base.ApplicationUtils;
import com.lk.qqlib.permission.PermissionCallback;
import com.lk.qqlib.permission.PermissionUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.ButtonsDialog;

import java.util.List;

public class LocationPermission {

    private BaseActivity activity;
    private LocationCallback callback;
    private boolean returnedFromSettings;

    public interface LocationCallback {
        void onGranted();
        void onDenied(int errorCode);
    }

    /**
     * Stores activity and callback for the later dialog and permission callbacks; the origin
     * argument is never read, so fine location is always what is checked.
     */
    public void checkLocation(BaseActivity activity, String origin, LocationCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Granted only when a provider is on as well as the permission, so a granted permission
        // with services off still goes through the request path.
        if (hasLocationPermission()) {
            if (callback != null) callback.onGranted();
        } else {
            requestLocationPermission();
        }
    }

    private boolean hasLocationPermission() {
        return isLocationEnabled()
                && PermissionUtils.hasPermission(ApplicationUtils.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestLocationPermission() {
        // Services are checked first, because granting permission alone would not make location
        // available.
        if (!isLocationEnabled()) {
            showLocationServiceDialog();
        } else {
            PermissionUtils.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionCallback() {
                    @Override public void onGranted() {
                        if (callback != null) callback.onGranted();
                    }
                    @Override public void onDenied(List<String> deniedPermissions, boolean permanentDenied) {
                        // A permanent denial cannot be answered by asking again, so the user is
                        // offered app settings; an ordinary denial is reported straight away.
                        if (permanentDenied) {
                            showPermissionDeniedDialog();
                        } else {
                            if (callback != null) callback.onDenied(3);
                        }
                    }
                });
        }
    }

    private void showPermissionDeniedDialog() {
        ButtonsDialog dialog = new ButtonsDialog(activity, 2);
        dialog.setTitleText("当前功能需使用“位置信息”权限，未开启可能会影响功能的正常使用。");
        dialog.setContentText("");
        dialog.setLeftButtonText("关闭");
        dialog.setRightButtonText("去开启");
        // Both cancel routes are closed so the user must press a button, and each button either
        // reports denial or leads to settings.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onPositive() {
                // The left "close" button reports denial; the right one opens app settings.
                dialog.cancel();
                if (callback != null) callback.onDenied(3);
            }

            @Override
            public void onNegative() {
                dialog.cancel();
                // Set before leaving for settings so resumeAfterSettings knows this resume follows
                // the settings page.
                returnedFromSettings = true;
                PermissionUtils.openAppSettingsForced(ApplicationUtils.getApplication());
            }
        });
        dialog.show();
    }

    private void showLocationServiceDialog() {
        ButtonsDialog dialog = new ButtonsDialog(activity, 2);
        dialog.setTitleText("当前功能需要获取地理位置信息，请开启手机位置服务");
        dialog.setContentText("");
        dialog.setLeftButtonText("关闭");
        dialog.setRightButtonText("去开启");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onPositive() {
                dialog.cancel();
                // Declining to turn services on reports 2, unlike the permission dialog's 3.
                if (callback != null) callback.onDenied(2);
            }

            @Override
            public void onNegative() {
                dialog.cancel();
                returnedFromSettings = true;
                openLocationSettings();
            }
        });
        dialog.show();
    }

    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) ApplicationUtils.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Either the network or the GPS provider is enough to count as enabled.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns true only once per settings trip: the flag is cleared before re-running the request,
     * which re-checks services first and may show a dialog again.
     */
    public boolean resumeAfterSettings() {
        if (returnedFromSettings) {
            returnedFromSettings = false;
            requestLocationPermission();
            return true;
        }
        return false;
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        ApplicationUtils.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
