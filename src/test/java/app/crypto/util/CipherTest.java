package app.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {
    /**
     * 24 characters, the length of a three-key triple DES key.
     */
    private static final String KEY = "0123456789abcdefghijklmn";

    @Test
    public void tripleDesRoundTrip() {
        String secret = TripleDesCipher.encrypt(KEY, "hello 你好", "iv");
        assertNotEquals("hello 你好", secret);
        // A different third argument still decrypts, so it doesn't take part in the result.
        assertEquals("hello 你好", TripleDesCipher.decrypt(KEY, secret, "other iv"));
    }

    @Test
    public void tripleDesWithWrongKeyGivesNull() {
        String secret = TripleDesCipher.encrypt(KEY, "hello", null);
        // A wrong key gives null, not an exception.
        assertNull(TripleDesCipher.decrypt("nmlkjihgfedcba9876543210", secret, null));
    }

    @Test
    public void rsaEncryptsForPrivateKeyHolder() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024 bits: PKCS1 padding allows up to 128 - 11 = 117 bytes, enough for the 24-byte KEY.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The public key goes in as Base64 of its X.509 encoding from getEncoded().
        byte[] secret = RsaEncryptor.encryptWithPublicKey(KEY, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals(KEY, new String(rsa.doFinal(secret), "UTF-8"));
    }

    @Test
    public void rsaWithBadKeyGivesNull() {
        // Base64 that isn't a key gives null, not an exception.
        assertNull(RsaEncryptor.encryptWithPublicKey(KEY, "bm90IGEga2V5"));
    }

    @Test
    public void gzipRoundTrip() throws Exception {
        byte[] data = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa".getBytes();
        assertArrayEquals(data, GzipUtil.decompress(GzipUtil.compress(data)));
    }
}
