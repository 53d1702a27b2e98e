package vendor.lib.security.client.base.common.crypto;

import app.crypto.util.TripleDesCipher;

/**
 * 本地存储用的加解密 (3DES, Base64 文本); 失败时返回 null
 */
public class CipherHelper {
    private static final String KEY = "apsecuritysdk_cfg_store_";

    public static String getKey() {
        return KEY;
    }

    public static String encrypt(String key, String value) {
        // The third argument is null both ways; the tests decrypt with a different one than they
        // encrypted with.
        return TripleDesCipher.encrypt(key, value, null);
    }

    public static String decrypt(String key, String value) {
        return TripleDesCipher.decrypt(key, value, null);
    }
}
