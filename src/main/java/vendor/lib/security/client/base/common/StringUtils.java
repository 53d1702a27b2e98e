package vendor.lib.security.client.base.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 日志上报的请求串: 4 字节小端序原文长度 + gzip(UTF-8 原文), 整体 Base64
     */
    public static String toRequestJson(String s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The prefix counts UTF-16 chars, not UTF-8 bytes: "你好" gives 2, though its UTF-8 form is
        // 6 bytes. It stays outside the gzip stream.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(s.length()).array());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(s.getBytes("UTF-8"));
        // close() writes the gzip trailer, so the bytes are read only after it.
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
