package app.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Random;

public class DeviceUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * 生成指定长度的随机字母数字串 (LetterCodec 用作 24 位会话 key)
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is one of the 62 letters and digits; length 0 gives "", and a
            // negative length throws from the StringBuilder constructor.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 屏幕分辨率, 如 "1080*1920"
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, in pixels for the current orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty string when the telephony service is absent.
        return tm != null ? tm.getNetworkOperatorName() : "";
    }

    public static String getDensity(Context context) {
        // Float text such as "3.0" or "2.75".
        return Float.toString(context.getResources().getDisplayMetrics().density);
    }
}
