package app.crypto.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {

    /**
     * DESede in CBC mode with PKCS5 padding: 8-byte blocks, and the ciphertext is always padded to
     * a multiple of 8.
     */
    private static String transformation = "DESede/CBC/PKCS5Padding";

    /**
     * 加密
     *
     * @param key  密钥
     * @param data 待加密内容
     * @param iv   向量
     * @return Base64编码的密文
     */
    public static String encrypt(String key, String data, String iv) {
        String result = null;
        try {
            // The default charset is used both here and in decrypt, so both ends must share it for
            // text to round-trip.
            byte[] encodeData = encryptBytes(key, data.getBytes(), iv);
            // This is app.crypto.util.Base64. A null from encryptBytes becomes a null result,
            // because encode(null) returns null.
            result = Base64.encode(encodeData);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 加密
     *
     * @param key  密钥
     * @param data 待加密内容
     * @param iv   向量
     * @return byte[]
     */
    public static byte[] encryptBytes(String key, byte[] data, String iv) {
        byte[] result = null;
        try {
            // The key string's bytes are the raw key. A length the provider rejects makes init
            // throw, and the method returns null.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance(transformation);
            // The IV is built from iv the same way in decryptBytes, so the same iv string must be
            // given to both.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(CipherHelper.generateIv(cipher, iv)));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 解密
     *
     * @param key  密钥
     * @param data 待解密内容
     * @param iv   向量
     * @return String
     */
    public static String decrypt(String key, String data, String iv) {
        String result = null;
        try {
            // Bad Base64 decodes to null, decryption then fails, and new String(null) throws;
            // every path ends in a null result.
            byte[] encodeData = decryptBytes(key, Base64.decode(data), iv);
            result = new String(encodeData);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 解密
     *
     * @param key  密钥
     * @param data 待解密内容
     * @param iv   向量
     * @return byte[]
     */
    public static byte[] decryptBytes(String key, byte[] data, String iv) {
        byte[] result = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(CipherHelper.generateIv(cipher, iv)));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
