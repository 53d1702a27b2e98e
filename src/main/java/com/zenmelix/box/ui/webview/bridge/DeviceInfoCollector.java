/*
 * Gathers app, screen and device identity data into a JSON object and delivers it, with a status
 * code, to a caller-supplied callback. requestDeviceIds picks how identifiers are obtained: on API
 * 29 and up it asks OaidFetcher asynchronously, and below that it checks the phone-state
 * permission. Each path ends in reportDeviceInfo, which reads the fields set earlier, so those
 * fields must be stored before it runs. The result goes out as the JSON text, optionally encoded,
 * plus a short plain extra object.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import com.lk.qqlib.base.ApplicationUtils;
import com.lk.qqlib.permission.PermissionUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.util.OaidFetcher;

import java.nio.charset.StandardCharsets;

import lib.core.util.app.AppVersionInfo;
import app.util.DeviceInfo;
import net.calnovan.LogHelper;
import app.http.client.Base64;
import app.http.client.StringScrambler;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector {
    private BaseActivity activity;
    private Callback callback;
    /**
     * Set only by the OaidFetcher success path, with vaid always set to an empty string there.
     * They are read on API 29 and up when idState is 1.
     */
    private String oaid;
    private String oaidExtra;
    private String vaid;
    private String aaid;
    /**
     * Both are stored on every requestDeviceIds call. A reportDeviceInfo call made before any
     * request sees false and 0, so it attempts identifier collection without encoding.
     */
    private boolean encrypt;
    private int idMode;

    public DeviceInfoCollector(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Mode 1 reports at once with state 1 and no identifiers. Any other mode walks the lookup
     * below, but reportDeviceInfo adds identifiers only when the mode is 0.
     */
    public void requestDeviceIds(int mode, boolean encrypt) {
        this.encrypt = encrypt;
        this.idMode = mode;
        if (mode == 1) {
            reportDeviceInfo(1);
            return;
        }
        
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            // The fetch is asynchronous, so the report comes later from one of the callback
            // methods rather than before this method returns.
            new OaidFetcher(ApplicationUtils.getApplication(), 2).fetch(new OaidFetcher.OaidCallback() {
                @Override
                public void onSuccess(String oaid, String oaidExtra, String aaid) {
                    DeviceInfoCollector.this.oaid = oaid;
                    DeviceInfoCollector.this.oaidExtra = oaidExtra;
                    DeviceInfoCollector.this.vaid = "";
                    DeviceInfoCollector.this.aaid = aaid;
                    reportDeviceInfo(1);
                }

                @Override
                public void onError(int code, String message) {
                    // Fetcher error codes become negative states, for example code 2 reports -2
                    // and code 1 reports -3. Any code outside 0 to 5 produces no report, so the
                    // callback never fires.
                    switch (code) {
                        case 0:
                            reportDeviceInfo(-1);
                            break;
                        case 1:
                            reportDeviceInfo(-3);
                            break;
                        case 2:
                            reportDeviceInfo(-2);
                            break;
                        case 3:
                            reportDeviceInfo(-4);
                            break;
                        case 4:
                            reportDeviceInfo(-6);
                            break;
                        case 5:
                            reportDeviceInfo(-11);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Below API 29, state 1 means the permission is held. On API 23 and up, -8 marks a
            // case where the rationale should be shown and -9 marks one where it should not. Below
            // 23 without the permission, nothing is reported.
            boolean hasPermission = PermissionUtils.hasPermission(activity.getApplication(), Manifest.permission.READ_PHONE_STATE);
            if (hasPermission) {
                reportDeviceInfo(1);
            } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_PHONE_STATE)) {
                    reportDeviceInfo(-8);
                } else {
                    reportDeviceInfo(-9);
                }
            }
        }
    }

    /**
     * idState is copied into the JSON and passed to the callback. A JSONException stops filling
     * the objects partway, but whatever was added is still sent.
     */
    public void reportDeviceInfo(int idState) {
        JSONObject deviceInfo = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            deviceInfo.put("package_name", activity.getPackageName());
            deviceInfo.put("version_code", AppVersionInfo.getVersionInfo(activity.getApplication().getPackageName()).versionCode);
            deviceInfo.put("version_name", AppVersionInfo.getVersionInfo(activity.getApplication().getPackageName()).versionName);
            deviceInfo.put("channel_id", GlobalSettings.channel);
            deviceInfo.put("is_tablet", DeviceInfo.isTablet() ? "1" : "0");
            deviceInfo.put("mobile_model", DeviceInfo.getModel());
            deviceInfo.put("sys_ver", DeviceInfo.getOsVersion());
            deviceInfo.put("sys_ver_int", String.valueOf(Build.VERSION.SDK_INT));
            // The screen size is measured once and cached in GlobalSettings. Later calls reuse it
            // while both values are nonzero.
            if (GlobalSettings.screenHeight == 0 || GlobalSettings.screenWidth == 0) {
                int[] screenSize = DeviceInfo.getScreenSize(activity);
                GlobalSettings.screenHeight = screenSize[0];
                GlobalSettings.screenWidth = screenSize[1];
            }
            // Written as width, then height, for example 1080 and 2340 give "1080x2340".
            deviceInfo.put("screen_resolution", GlobalSettings.screenWidth + "x" + GlobalSettings.screenHeight);
            deviceInfo.put("screen_size", DeviceInfo.getDiagonalInches(activity, GlobalSettings.screenHeight, GlobalSettings.screenWidth));
            deviceInfo.put("manufacturer", DeviceInfo.getManufacturer());
            // The second object carries only the OS level, manufacturer and the main id, passed as
            // extra.
            extra.put("sys_ver_int", String.valueOf(Build.VERSION.SDK_INT));
            extra.put("manufacturer", DeviceInfo.getManufacturer());
            // Identifiers are added only in mode 0, and oaid or IMEI-style values only when the
            // state is 1. Other modes send id_state alone.
            if (idMode == 0) {
                deviceInfo.put("android_id", DeviceInfo.getAndroidId());
                if (idState == 1) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        deviceInfo.put("oaid", oaid);
                        deviceInfo.put("vaid", vaid);
                        deviceInfo.put("aaid", aaid);
                        extra.put("oaid", oaid);
                        if (!TextUtils.isEmpty(oaidExtra)) {
                            deviceInfo.put("oaidExtra", oaidExtra);
                            extra.put("oaidExtra", oaidExtra);
                        }
                    } else {
                        String deviceId = DeviceInfo.getDeviceId();
                        String imei1 = DeviceInfo.getImei(0);
                        String imei2 = DeviceInfo.getImei(1);
                        deviceInfo.put("device_id", deviceId);
                        extra.put("device_id", deviceId);
                        deviceInfo.put("imei1", imei1);
                        deviceInfo.put("imei2", imei2);
                        // If the device id and both IMEI slots are all empty, the state becomes
                        // -10. That new value also reaches the callback, because the local
                        // variable is reassigned before the call.
                        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
                            idState = -10;
                        }
                        deviceInfo.put("imsi", DeviceInfo.getSubscriberId());
                        deviceInfo.put("serial_number", DeviceInfo.getSerial());
                    }
                }
                deviceInfo.put("id_state", idState);
            } else {
                deviceInfo.put("id_state", idState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogHelper.logErrorTagged("tag", "device info:" + deviceInfo.toString());
        String info = deviceInfo.toString();
        // Encoded as UTF-8 bytes, then Base64, then StringScrambler; extra is never encoded.
        if (encrypt) {
            info = StringScrambler.encode(Base64.encode(info.getBytes(StandardCharsets.UTF_8)));
        }
        if (callback != null) {
            // The extra JSON is passed as plain text even when encrypt is set.
            callback.onDeviceInfo(idState, info, extra.toString());
        }
    }

    public interface Callback {
        void onDeviceInfo(int idState, String deviceInfo, String extra);
    }
}
