package app.common.util;

import com.lk.qqlib.base.ApplicationUtils;

/**
 * 网络类型; 移动网络按 TelephonyManager 的子类型归入 2G/3G/4G/5G
 */
public enum NetworkType {
    /**
     * Keep the constant order: the ordinal is what the page receives, so reordering changes the
     * numbers sent.
     */
    NONE("none"),
    WIFI("wifi"),
    G2("2g", 1, 2, 4, 7, 11),
    G3("3g", 3, 5, 6, 8, 9, 10, 12, 14, 15),
    G4("4g", 13),
    G5("5g", 20);

    private final String name;
    private final int[] subtypes;

    NetworkType(String name, int... subtypes) {
        this.name = name;
        this.subtypes = subtypes;
    }

    /**
     * 未知的子类型返回 NONE
     */
    public static NetworkType fromSubtype(int subtype) {
        // Each subtype value appears under one constant only, so the scan order does not change
        // the result.
        for (NetworkType type : values()) {
            for (int s : type.subtypes) {
                if (s == subtype) {
                    return type;
                }
            }
        }
        // Subtypes not listed, such as 0, fall back to NONE.
        return NONE;
    }

    /**
     * The application's network now; its ordinal is what the web page is told.
     */
    public static NetworkType getCurrent() {
        return DeviceInfo.getNetworkType(ApplicationUtils.getApplication());
    }

    /**
     * The lowercase label, such as "4g", not the constant name "G4".
     */
    public String getName() {
        return name;
    }
}
