package vendor.lib.sdk.util;

import android.content.Context;

import vendor.lib.sdk.context.BizContext;

/**
 * SDK 的键值存储 (SharedPreferences)
 */
public class PrefStore {
    private static final String PREFS_NAME = "alipay_cashier_prefs";

    /**
     * bizContext is not used; every caller shares one fixed file.
     */
    public static String get(BizContext bizContext, Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void put(BizContext bizContext, Context context, String key, String value) {
        // apply() writes in the background; a get right after already sees the value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
