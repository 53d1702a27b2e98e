package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lk.qqlib.base.ApplicationUtils;

/**
 * The device's model, system, screen, storage and identifiers. An identifier that the system
 * doesn't give (no permission, newer Android) is "".
 */
public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isTablet() {
        // Large and xlarge layouts both count as tablets. The size constants are ordered, so >=
        // covers both.
        return (Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * {height, width} in pixels of the screen the activity shows on.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes first. Callers read index 0 as the height.
        return new int[]{metrics.heightPixels, metrics.widthPixels};
    }

    /**
     * The screen's diagonal in inches, rounded to one decimal.
     */
    public static double getDiagonalInches(Activity activity, int widthPx, int heightPx) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: 1080 x 1920 px at 400 dpi on both axes gives hypot(2.7, 4.8) = 5.507 inches.
        double inches = Math.hypot(widthPx / (double) metrics.xdpi, heightPx / (double) metrics.ydpi);
        // 5.507 * 10 = 55.07, which rounds to 55, giving 5.5.
        return Math.round(inches * 10) / 10.0;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(ApplicationUtils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Returns exactly the same value as getAndroidId.
     */
    public static String getUniqueId() {
        return getAndroidId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        // Without phone-state permission, and on newer Android for ordinary apps, this throws
        // SecurityException. The catch turns that into "".
        try {
            return nonNull(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(int slot) {
        try {
            return nonNull(telephony().getImei(slot));
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId() {
        try {
            return nonNull(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            return nonNull(Build.getSerial());
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ApplicationUtils.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Same check as ConfigDirectory.isExternalAvailable.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the volume that holds the path.
     */
    public static long getAvailableStorage(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it can't stat, and that is
            // reported as 0 free bytes.
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
