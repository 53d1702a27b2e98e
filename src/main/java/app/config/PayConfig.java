/*
 * Supplies payment settings: static gateway address, RSA public key and a flag that callers may
 * overwrite, plus one shared instance holding a device tid and a client key read from preference
 * storage. getInstance must run with a Context before the getters, because it loads those values
 * only on its first call.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.common.util.DeviceUtils;
import vendor.lib.sdk.util.PrefStore;

/**
 * 外部可修改配置项
 */
public class PayConfig {
    // 服务接口地址
    public static String gatewayUrl = "https://mobilegw.alipay.com/mgw.htm";

    // 公钥
    public static String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";

    public static boolean enableFlag = false;

    private static PayConfig instance;
    private String tid; // 服务端分配的设备 tid
    private String clientKey; // 本机生成的客户端 key, 放在 client_extra 中

    /**
     * 首次调用时从存储读取 tid 与客户端 key, 客户端 key 不存在时生成并保存
     */
    public static synchronized PayConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PayConfig();
            // tid is only read here, so getTid returns null when nothing is stored under that key.
            instance.tid = PrefStore.get(null, context, "alipay_tid", null);
            instance.clientKey = PrefStore.get(null, context, "alipay_client_key", null);
            // A missing or empty stored key is replaced by a 16-character random string and saved,
            // so later runs reuse the same key.
            if (TextUtils.isEmpty(instance.clientKey)) {
                instance.clientKey = DeviceUtils.randomString(16);
                PrefStore.put(null, context, "alipay_client_key", instance.clientKey);
            }
        }
        return instance;
    }

    public String getTid() {
        return tid;
    }

    public String getClientExtra() {
        return clientKey;
    }
}
