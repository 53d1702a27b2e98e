/*
 * Collects device details: a lazily created single instance caches the Wi-Fi MAC address, which is
 * read once at construction. Network type and locale are worked out fresh on each static call.
 * Lookup failures turn into fallback values rather than exceptions, except for non-Exception
 * throwables during construction, which are rethrown after the fallback is set.
 */
package app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class DeviceInfo {
    private static DeviceInfo instance;
    private String macAddress;

    /**
     * Creates the instance on the first call only. Later calls ignore their context and return the
     * cached object, so the MAC address always reflects the first construction.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    private DeviceInfo(Context context) {
        try {
            // A missing service or missing connection info throws here and lands in the catch
            // blocks. An empty or null address is replaced by the fixed fallback string.
            this.macAddress = ((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(this.macAddress)) {
                this.macAddress = "00:00:00:00:00:00";
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
            if (TextUtils.isEmpty(this.macAddress)) {
                this.macAddress = "00:00:00:00:00:00";
            }
        } catch (Throwable th) {
            // Errors that are not Exceptions still get the fallback set, but they are then
            // rethrown, so construction fails.
            if (TextUtils.isEmpty(this.macAddress)) {
                this.macAddress = "00:00:00:00:00:00";
            }
            throw th;
        }
    }

    /**
     * Returns a constant; no device lookup is made.
     */
    public String getDeviceId() {
        return "000000000000000";
    }

    public String getImei() {
        return "000000000000000";
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    /**
     * A mobile connection maps its subtype through NetworkType.fromSubtype, and Wi-Fi gives WIFI.
     * No active network, or any other type, gives NONE. An exception during the lookup or the
     * mapping also leaves NONE.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        NetworkType networkType = NetworkType.NONE;
        try {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = NetworkType.fromSubtype(info.getSubtype());
            } else if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                return NetworkType.NONE;
            } else {
                return NetworkType.WIFI;
            }
        } catch (Exception e) {
        }
        return networkType;
    }

    /**
     * Returns the configuration locale's string form, or an empty string for a null context or any
     * failure.
     */
    public static String getLocale(Context pContext) {
        if (pContext == null) {
            return "";
        }
        try {
            return pContext.getResources().getConfiguration().locale.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
