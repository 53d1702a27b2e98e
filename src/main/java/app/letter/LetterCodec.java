package app.letter;

import app.common.util.DeviceUtils;
import app.common.util.SdkLogger;
import app.config.PayConfig;
import app.crypto.util.TripleDesCipher;
import app.crypto.util.GzipUtil;
import app.crypto.util.RsaEncryptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

/**
 * 对书写信件及打包信件进行相关操作的类
 */
public final class LetterCodec {
    private boolean encrypted;//是否进行加密
    private String sessionKey;//会话 key

    public LetterCodec(boolean encrypted) {
        this.encrypted = encrypted;
        // One key per instance: decode decrypts with it, so a reply must be decoded by the codec
        // that encoded the request.
        this.sessionKey = DeviceUtils.randomString(24);
    }

    /**
     * 将 String 类型转换为int类型
     * @param text
     * @return
     */
    private static int parseLength(String text) {
        return Integer.parseInt(text);
    }

    /**
     * 将 int 类型按照 "%05d" 的方式格式化为 String 字符串
     * @param length
     * @return
     */
    private static String formatLength(int length) {
        // Segment lengths are five ASCII digits, e.g. 42 becomes 00042; decode reads exactly five
        // bytes, so segments must stay under 100000 bytes.
        return String.format(Locale.US, "%05d", length);
    }

    /**
     * 对需要加密的用于传输的数据使用 3DES 进行加密操作
     *
     * @param seed  seed 是对 3DES 加密操作的一个随机数
     * @param data  data 是需要加密的数据的一个字节数组
     * @param iv    iv 是 3DES 加密操作的一个随机向量IV
     * @return 返回一个字节数组
     */
    private static byte[] encryptTripleDes(String seed, byte[] data, String iv) {
        return TripleDesCipher.encryptBytes(seed, data, iv);
    }

    /**
     * 对需要加密的用于传输的数据使用 RSA 进行加密操作
     *
     * @param clear     需要加密的 seed
     * @param publicKey 对明文加密的密钥（一个经 base64 处理过的字符串）
     * @return 返回一个加密后的字节数组
     */
    private static byte[] encryptRsa(String clear, String publicKey) {
        return RsaEncryptor.encryptWithPublicKey(clear, publicKey);
    }

    /**
     * Concatenates segments, each preceded by its formatted length; returns null for no segments
     * or on any error, such as a null segment.
     */
    private static byte[] packSegments(byte[]... segments) {
        if (segments == null || segments.length == 0) {
            return null;
        }

        byte[] payload = null;
        ByteArrayOutputStream out = null;
        DataOutputStream dataOut = null;
        try {
            out = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(out);

            for (byte[] segment : segments) {
                String lenToStr = formatLength(segment.length);
                dataOut.write(lenToStr.getBytes());
                dataOut.write(segment);
            }
            dataOut.flush();
            payload = out.toByteArray();
        } catch (Exception e) {
            SdkLogger.logException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (Exception ex) {
            }
        }
        return payload;
    }

    /**
     * 对需要解密的用于传输的数据使用 3DES 进行解密操作
     *
     * @param seed  seed 是对 3DES 加密操作的一个随机数
     * @param data  data 是需要解密的数据的一个字节数组
     * @param iv    iv 是 3DES 加密操作的一个随机向量IV
     * @return 返回一个字节数组
     */
    private static byte[] decryptTripleDes(String seed, byte[] data, String iv) {
        return TripleDesCipher.decryptBytes(seed, data, iv);
    }

    /**
     * 对接收到的 LetterPayload 的对象构建方面的相关处理，返回一个信件对象
     * @param payload
     * @param iv
     * @return
     */
    public Letter decode(LetterPayload payload, String iv) {
        String envelope = null;
        String bodies = null;
        ByteArrayInputStream input = null;
        try {
            // Layout read here: five-digit envelope length, envelope, five-digit body length,
            // body.
            input = new ByteArrayInputStream(payload.getData());//把接受到的 payload 数据转为一个 byte 数组输入流

            byte[] segment = new byte[5];//定义一个大小为5的数组
            input.read(segment);//读取5个字节
            segment = new byte[parseLength(new String(segment))];//将读取到的segment[5]转化为int的一个长度值

            input.read(segment);//读取segment[5]对应的字节数,也就是说这里就知道了实际信封envelope的长度了
            envelope = new String(segment);//实际长度下的 segment字节数组转换为字符串

            segment = new byte[5];
            input.read(segment);

            // A zero body length leaves bodies null.
            if (parseLength(new String(segment)) > 0) {
                segment = new byte[parseLength(new String(segment))];//解析实际信件的长度
                input.read(segment);//实际长度信件读取的

                // Decrypt before decompressing, the reverse of encode, which compresses first and
                // then encrypts.
                if (this.encrypted) {//如果设置了加密
                    segment = decryptTripleDes(sessionKey, segment, iv);//对数据进行解密操作
                }
                if (payload.isGzipped()) {//如果传输的数据经过了 gzip 压缩
                    segment = GzipUtil.decompress(segment);
                }
                bodies = new String(segment);
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
            }
        }

        // Null only when neither part was read, for example if parsing failed at the first length.
        if (envelope != null || bodies != null) {//如果读取到了信封或信件内容
            return new Letter(envelope, bodies);//返回一个构成的 Letter 类型
        }
        return null;
    }

    /**
     * 对 Letter 类型对象就构建方面的相关处理
     * @param letter 传入需要构建为 LetterPayload 类型的 payload 对象
     * @param shouldGzip 是否采用gzip算法压缩
     * @param iv iv是3DES加密操作的一个随机向量IV
     * @return 返回一个 LetterPayload 类型的对象
     */
    public LetterPayload encode(Letter letter, boolean shouldGzip, String iv) {
        if (letter == null) {
            return null;
        }
        // Encode and decode both use the platform default charset, so both ends must run with the
        // same one.
        byte[] data = letter.getEnvelope().getBytes();
        byte[] body = letter.getBody().getBytes();

        if (shouldGzip) {
            try {
                body = GzipUtil.compress(body);
            } catch (Exception e) {
                // Send uncompressed and clear the flag so the receiver does not try to decompress.
                shouldGzip = false;
            }
        }

        if (this.encrypted) {
            // Encrypted layout: envelope, RSA-encrypted session key, 3DES body. A null from a
            // failed RSA call makes packSegments return null.
            data = packSegments(data, encryptRsa(sessionKey, PayConfig.rsaPublicKey), encryptTripleDes(sessionKey, body, iv));
        } else {
            data = packSegments(data, body);
        }

        return new LetterPayload(shouldGzip, data);
    }
}
