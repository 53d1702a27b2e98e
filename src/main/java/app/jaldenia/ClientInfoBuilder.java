/*
 * Builds a semicolon-separated client description string from device, network, Wi-Fi and SDK
 * identifiers, with an optional security token at the end. A lazily created singleton holds the
 * SDK tag, an agent prefix built on first use and the last client extra. buildClientInfo appends
 * the fields in a fixed order; when a PayConfig is given, it also fetches an apdid token on a
 * worker thread and appends it. Virtual IMEI and IMSI values are generated once and kept in
 * SharedPreferences, so later calls return the same values.
 */
package app.jaldenia;

import vendor.lib.sdk.context.BizContext;
import app.context.SdkEnvironment;
import app.common.util.DeviceInfo;
import app.common.util.DeviceUtils;
import app.common.util.SdkLogger;
import app.config.PayConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;
import com.alipay.sdk.app.SdkBuildInfo;
import com.alipay.sdk.app.stats.StatLogger;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ClientInfoBuilder {
    // 拼装客户端信息，主要包含设备、网络等信息
    private static volatile ClientInfoBuilder instance = null;

    private String sdkTag; // sdk标识，非release时带版本号
    /**
     * Built on the first buildClientInfo call and reused afterwards; it opens the '(' that
     * buildClientInfo closes at the end.
     */
    private String baseAgent; // agent
    /**
     * Overwritten only when a PayConfig is passed, so a call with a null PayConfig reuses the
     * previous value, or appends "null" if none was ever set.
     */
    private String clientExtra; // client_extra

    private ClientInfoBuilder() {
        sdkTag = "sdk-and-lite";

        String sdkVersion = SdkBuildInfo.getVersion();
        if (!SdkBuildInfo.isRelease()) {
            sdkTag = sdkTag + "_" + sdkVersion;
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still create one instance.
     */
    public static synchronized ClientInfoBuilder getInstance() {
        if (instance == null) {
            instance = new ClientInfoBuilder();
        }
        return instance;
    }

    private static String generateRandomId() {
        // Hex of the current millisecond time followed by a number in 1000..9999; for example, 255
        // ms and 4821 give "ff4821".
        return Long.toHexString(System.currentTimeMillis()) + (1000 + new Random().nextInt(9000));
    }

    /**
     * 保存3DES密钥到存储介质
     *
     * @param key des key
     */
    public static synchronized void saveTridesKey(String key) {
        // Null or empty keys are ignored, so an already stored key is not overwritten.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Context context = SdkEnvironment.getInstance().getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // apply persists asynchronously, while PayConfig.rsaPublicKey is set immediately in
        // memory.
        settings.edit().putString("trideskey", key).apply();
        PayConfig.rsaPublicKey = key;
    }

    /**
     * 获取SSID
     * 需要wifi权限 ACCESS_WIFI_STATE
     *
     * @param context 上下文
     * @return 手机连接的wifi路由器的名字
     */
    private static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Without connection info the SSID falls back to "-1"; the BSSID below falls back to "00".
        return info != null ? info.getSSID() : "-1";
    }

    /**
     * 获取wifi路由器的MAC地址
     * 需要wifi权限 ACCESS_WIFI_STATE
     *
     * @param context 上下文
     * @return wifi路由器的MAC地址
     */
    private static String getWifiBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null ? info.getBSSID() : "00";
    }

    /**
     * 经纬度占位值
     *
     * @return -1;-1
     */
    private static String getPlaceholderLocation() {
        return "-1;-1";
    }

    /**
     * 固定值
     *
     * @return 1
     */
    private static String getConstantOne() {
        return "1";
    }

    /**
     * 获取包名和版本号
     *
     * @return "(包名;versionCode)"，失败时返回空串
     */
    public static String getPackageVersionTag(Context context) {
        if (context != null) {
            try {
                String pkgName = context.getPackageName();
                // Any lookup failure, such as an unknown package, yields an empty string instead
                // of an exception.
                int versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
                return "(" + pkgName + ";" + versionCode + ")";
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * 获取虚拟imei信息，tid存在 使用真实imei，tid不存在，使用特征码
     *
     * @return imei 或 特征码
     */
    public static String getVirtualImei() {
        Context context = SdkEnvironment.getInstance().getContext();
        SharedPreferences preferences = context.getSharedPreferences("virtualImeiAndImsi", Context.MODE_PRIVATE);

        String virtualImei = preferences.getString("virtual_imei", null);
        // A value is generated only when none is stored; once saved, the same value is returned on
        // every later call, even if the tid changes.
        if (TextUtils.isEmpty(virtualImei)) {
            if (!TextUtils.isEmpty(PayConfig.getInstance(context).getTid())) {
                virtualImei = DeviceInfo.getInstance(context).getImei();
            } else {
                virtualImei = generateRandomId();
            }
            preferences.edit().putString("virtual_imei", virtualImei).apply();
        }

        return virtualImei;
    }

    /**
     * 获取虚拟imsi信息，tid存在 使用设备标识，tid不存在，使用utdid片段或特征码
     *
     * @return 设备标识 或 特征码
     */
    public static String getVirtualImsi() {
        Context context = SdkEnvironment.getInstance().getContext();
        SharedPreferences preferences = context.getSharedPreferences("virtualImeiAndImsi", Context.MODE_PRIVATE);

        String virtualImsi = preferences.getString("virtual_imsi", null);
        if (TextUtils.isEmpty(virtualImsi)) {
            if (!TextUtils.isEmpty(PayConfig.getInstance(context).getTid())) {
                virtualImsi = DeviceInfo.getInstance(context).getDeviceId();
            } else {
                String utdidStr = SdkEnvironment.getInstance().getUtdid();
                // A utdid of at least 18 chars supplies chars 3..17, a 15-char slice; a shorter or
                // missing one falls back to a random id.
                if (!TextUtils.isEmpty(utdidStr) && utdidStr.length() >= 18) {
                    virtualImsi = utdidStr.substring(3, 18);
                } else {
                    virtualImsi = generateRandomId();
                }
            }
            preferences.edit().putString("virtual_imsi", virtualImsi).apply();
        }

        return virtualImsi;
    }

    private static String fetchApdidToken(final BizContext bizContext, final Context context, HashMap<String, String> parameter) {
        // 通过线程等待的方式请求apdiToken
        final String[] token = {""};
        try {
            APSecuritySdk secSdk = APSecuritySdk.getInstance(context);
            // The SDK answers through a callback, so a ConditionVariable opened in onResult lets
            // this thread wait for it; the one-element array carries the token out of the
            // anonymous class.
            final ConditionVariable cv = new ConditionVariable();
            secSdk.initToken(0, parameter, new APSecuritySdk.InitResultListener() {
                @Override
                public void onResult(APSecuritySdk.TokenResult tokenResult) {
                    if (tokenResult != null) {
                        token[0] = tokenResult.apdidToken;
                    }
                    cv.open();
                }
            });
            // Waits at most 3000 ms; if the callback has not fired by then, the token stays "".
            cv.block(3000);
        } catch (Throwable e) {
            SdkLogger.logException(e);
            StatLogger.logError(bizContext, "third", "GetApdidEx", e);
        }
        if (TextUtils.isEmpty(token[0])) {
            StatLogger.logEvent(bizContext, "third", "GetApdidNull", "missing token");
        }

        SdkLogger.logInfo("mspl", "ap:" + token[0]);
        return token[0];
    }

    private static String fetchApdidWithTimeout(final BizContext bizContext, final Context context, final HashMap<String, String> parameter) {
        String token = "";
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The blocking fetch runs on a pool thread so that the caller's wait can be cut off by the
        // timeout on future.get.
        Future<String> future = pool.submit(new Callable<String>() {

            public String fetchToken() throws Exception {
                return fetchApdidToken(bizContext, context, parameter);
            }

            @Override
            public String call() throws Exception {
                return fetchToken();
            }
        });
        // The submitted task still runs; the pool's thread ends after it.
        pool.shutdown();
        try {
            // A timeout, interruption or task failure is logged and leaves token as "", and
            // buildClientInfo then appends no token.
            token = future.get(3000, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            StatLogger.logError(bizContext, "third", "GetApdidTimeout", e);
        }

        return token;
    }

    private static String getFontScale(Context context) {
        // Reports the pixel text size a new TextView gets in this context.
        return Float.toString(new TextView(context).getTextSize());
    }

    /**
     * 合并所有的配置
     */
    public String buildClientInfo(BizContext bizContext, PayConfig payConfig) {
        Context context = SdkEnvironment.getInstance().getContext();
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        // Computed once per instance, so later changes to screen, carrier or density after the
        // first call do not appear in the prefix.
        if (TextUtils.isEmpty(baseAgent)) {
            baseAgent = "Msp/15.7.9 ("
                    + DeviceUtils.getPlatform() + ";"
                    + DeviceUtils.getOsVersion() + ";"
                    + DeviceUtils.getScreenResolution(context) + ";"
                    + DeviceUtils.getCarrierName(context) + ";"
                    + DeviceUtils.getDensity(context) + ";"
                    + getFontScale(context);
        }
        String networkType = DeviceInfo.getNetworkType(context).getName();
        String locale = DeviceInfo.getLocale(context);
        String patternWork = getConstantOne();
        String deviceId = deviceInfo.getDeviceId();
        String imei = deviceInfo.getImei();
        String imsi = ClientInfoBuilder.getVirtualImsi();
        String imeiPlus = ClientInfoBuilder.getVirtualImei();
        if (payConfig != null) {
            clientExtra = payConfig.getClientExtra();
        }
        // 去掉分号，分号是字段分隔符
        String vendor = Build.MANUFACTURER.replace(";", " ");
        String spu = Build.MODEL.replace(";", " ");
        // This field carries the SDK debug-mode flag, appended as "true" or "false".
        boolean emulatorIndicator = SdkEnvironment.isDebugMode();
        String wifiMac = deviceInfo.getMacAddress();
        String wifiSsid = getWifiSsid(context);
        String wifiBssid = getWifiBssid(context);
        StringBuilder builder = new StringBuilder();
        // The order of the appends below defines the string's field positions; inserting or moving
        // a field shifts every position after it.
        builder.append(baseAgent);
        builder.append(";").append(networkType);
        builder.append(";").append(locale);
        builder.append(";").append(patternWork);
        builder.append(";").append(deviceId);
        builder.append(";").append(imei);
        builder.append(";").append(clientExtra);
        builder.append(";").append(vendor);
        builder.append(";").append(spu);
        builder.append(";").append(emulatorIndicator);
        builder.append(";").append(wifiMac);
        builder.append(";").append(getPlaceholderLocation());
        builder.append(";").append(sdkTag);
        builder.append(";").append(imsi);
        builder.append(";").append(imeiPlus);
        builder.append(";").append(wifiSsid);
        builder.append(";").append(wifiBssid);
        // 在payConfig不为null的情况下，apdiToken加入到ua里面
        if (payConfig != null) {
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("tid", PayConfig.getInstance(context).getTid());
            parameter.put("utdid", SdkEnvironment.getInstance().getUtdid());

            // This call can block the caller for about 3 seconds while the token is fetched.
            String apdidToken = fetchApdidWithTimeout(bizContext, context, parameter);
            if (!TextUtils.isEmpty(apdidToken)) {
                // ";;;" places two empty fields before the token.
                builder.append(";;;").append(apdidToken);
            }
        }
        // Closes the '(' opened at the start of baseAgent.
        builder.append(")");
        return builder.toString();
    }
}
