/*
 * Builds a JSON snapshot of the device and returns it Base64-encoded. The snapshot holds
 * lowercased system properties and fingerprint, sensor and third-party app counts, camera, flash,
 * light sensor and Bluetooth features, whether reading /proc/self/cgroup gave output, SIM
 * readiness, and whether a dial intent resolves. Every helper is static and reads directly from
 * the given Context, system properties or shell output. Nothing is cached, so each call repeats
 * every query, including two shell processes. The JSON is logged before it is encoded.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import net.calnovan.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EmulatorInfo {

    private static boolean hasBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    private static boolean canCallPhone(Context app) {
        // The number only fills the URI. The check is whether any activity handles ACTION_DIAL for
        // a tel: URI, not whether a call can actually be placed.
        Intent dialIntent = new Intent();
        dialIntent.setData(Uri.parse("tel:" + "123456"));
        dialIntent.setAction(Intent.ACTION_DIAL);
        return dialIntent.resolveActivity(app.getPackageManager()) != null;
    }


    /// 收集手机信息 返回Base64处理过的字符串
    public static String collectInfo(Context context) {
        JSONObject reqData = new JSONObject();
        String hardware = getProp( "ro.hardware");
        String buildFlavor = getProp( "ro.build.flavor");
        // Taken from Build rather than through getProp, but lowercased the same way.
        String fingerprint = Build.FINGERPRINT.toLowerCase();
        String model = getProp( "ro.product.model");// 获取手机型号
        String manufacturer = getProp( "ro.product.manufacturer");// 获取制造商
        String productBoard = getProp( "ro.product.board");// 主板
        String boardPlatform = getProp( "ro.board.platform");//获取CPU型号（名字）
        String baseband = getProp( "gsm.version.baseband");  //获取基带版本

        final int sensorNumber = countSensors(context);  //获取传感器的个数。
        final int userAppNum = countUserApps(); // 获取用户安装apk个数

        boolean supportCamera = hasCamera(context);// 是否支持相机
        boolean supportCameraFlash = hasCameraFlash(context);//是否支持闪光灯
        boolean hasLightSensor = hasLightSensor(context);//获取是否有光线传感器。

        boolean supportBluetooth = hasBluetooth(context);
        // The result is null if the shell fails and empty if it prints nothing; both count as
        // false below.
        String cgroup = DeviceCommands.getInstance().runShellCommand("cat /proc/self/cgroup");
        boolean featuresByCgroup = !TextUtils.isEmpty(cgroup);
        boolean hasSim = isSimReady(context);
        boolean supportCall = canCallPhone(context);

        try {
            reqData.put("hardware", hardware);
            reqData.put("buildFlavor", buildFlavor);
            reqData.put("fingerprint", fingerprint);
            reqData.put("model", model);
            reqData.put("manufacturer", manufacturer);
            reqData.put("productBoard", productBoard);
            reqData.put("boardPlatform", boardPlatform);
            reqData.put("baseband",baseband);
            reqData.put("sensorNumber", sensorNumber);//传感器个数
            reqData.put("userAppNum", userAppNum);
            // Booleans are sent as 1 or 0.
            reqData.put("supportCamera", supportCamera ? 1 : 0);
            reqData.put("supportCameraFlash", supportCameraFlash ? 1 : 0);
            reqData.put("hasLightSensor", hasLightSensor ? 1 : 0);
            reqData.put("supportBluetooth", supportBluetooth ? 1 : 0);
            reqData.put("featuresByCgroup", featuresByCgroup ? 1 : 0);
            // SIM state uses 1 for ready and 2 otherwise, unlike the 1/0 flags above.
            reqData.put("simState", hasSim ? 1 : 2);
            reqData.put("supportCallPhone", supportCall ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String str = reqData.toString();
        LogHelper.logError("check emulator:"+str);

        if (!TextUtils.isEmpty(str)) {
            try {
                // Encodes the bytes of the JSON text. NO_WRAP keeps the Base64 on one line, and
                // since the Base64 alphabet is ASCII, decoding it as UTF-8 is exact. For example,
                // "{}" becomes "e30=".
                byte[] encode = Base64.encode(str.getBytes(), Base64.NO_WRAP);
                return new String(encode,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /// 获取属性并处理为空的情况并转小写
    private static String getProp(String name) {
        String prop = DeviceCommands.getInstance().getSystemProperty(name);
        // Null or empty becomes "", so every property entry in the JSON is a string and never
        // missing.
        return TextUtils.isEmpty(prop) ? "" : prop.toLowerCase();
    }
    /// 获取传感器的个数
    private static int countSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL lists sensors of every type, so this counts all of them.
        return  sensorManager.getSensorList(Sensor.TYPE_ALL).size();
    }
    /// 获取已安装app的个数
    private static int countUserApps() {
        // -3 limits the list to third-party packages, printed as one "package:<name>" line each; a
        // failed command gives null and so a count of 0.
        final String listPackages = DeviceCommands.getInstance().runShellCommand("pm list package -3");
        return countPackages(listPackages);
    }
    private static int countPackages(String result) {
        if(TextUtils.isEmpty(result)){
            return 0;
        }
        // Splitting on the prefix keeps a leading empty piece, so N packages give N+1. For
        // example, "package:a\npackage:b" splits into "", "a\n" and "b", for a length of 3.
        return result.split("package:").length;
    }

    /// 获取是否有光线传感器。
    private static boolean hasLightSensor(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no light sensor.
        return manager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    private static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
        int simState = telephonyManager.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    private static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
