/*
 * Encrypts a UTF-8 string with an RSA public key supplied as Base64 text of an X.509-encoded key,
 * using RSA/ECB/PKCS1Padding. loadPublicKey decodes and builds the key. The plaintext bytes are
 * then cut into chunks of the cipher's block size. Each chunk is encrypted on its own, and the
 * ciphertext pieces are joined in their original order.
 */
package app.crypto.util;

import app.common.util.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    /**
     * @param clear     要加密的明文
     * @param publicKey 加密原始公共密钥（base64字符表示）
     * @return byte[]
     */
    public static byte[] encryptWithPublicKey(String clear, String publicKey) {
        byte[] data = null;
        PublicKey pubKey;
        Cipher cipher;
        int blockSize;
        int leavedSize;
        int blocksSize;
        int i = 0;
        byte[] raw = null;
        byte[] cache;
        ByteArrayOutputStream bout = null;
        try {
            pubKey = loadPublicKey("RSA", publicKey);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            data = clear.getBytes("UTF-8");
            blockSize = cipher.getBlockSize();
            bout = new ByteArrayOutputStream();
            // Each chunk gets its own doFinal call, so 250 bytes with a block size of 100 become
            // chunks of 100, 100 and 50, giving three ciphertext blocks written back to back; an
            // empty string skips the loop and yields an empty array, not null.
            while (i < data.length) {
                leavedSize = data.length - i;
                blocksSize = leavedSize < blockSize ? leavedSize : blockSize;
                cache = cipher.doFinal(data, i, blocksSize);
                bout.write(cache);
                i += blocksSize;
            }
            raw = bout.toByteArray();
        } catch (Exception e) {
            SdkLogger.logException(e);
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    SdkLogger.logException(e);
                }
            }
        }
        return raw;
    }

    /**
     * 载入公钥
     *
     * @param algorithm 算法
     * @param publicKey 公钥
     * @return java.security.PublicKey
     * @throws NoSuchAlgorithmException
     * @throws Exception
     */
    private static PublicKey loadPublicKey(String algorithm, String publicKey) throws NoSuchAlgorithmException, Exception {
        byte[] publicKeyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);

        return KeyFactory.getInstance(algorithm)
                .generatePublic(keySpec);
    }
}
