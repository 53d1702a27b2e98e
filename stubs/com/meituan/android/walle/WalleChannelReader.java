package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Walle's channel reader (not served). A channel-packaged APK carries a JSON value
 * such as {"channel":"1001"} under the id 0x71777777 in its APK Signing Block, the block that
 * ends with the magic "APK Sig Block 42" right before the zip's central directory. Returns null
 * when the APK carries none.
 */
public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readBlockValue(apk, CHANNEL_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlockValue(RandomAccessFile apk, int id) throws Exception {
        // End of central directory: the last record that starts with 0x06054b50.
        long length = apk.length();
        for (long eocd = length - 22; eocd >= Math.max(0, length - 22 - 0xffff); eocd--) {
            if (readInt(apk, eocd) != 0x06054b50) {
                continue;
            }
            long centralDir = readInt(apk, eocd + 16) & 0xffffffffL;
            byte[] magic = new byte[16];
            apk.seek(centralDir - 16);
            apk.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = readLong(apk, centralDir - 24);
            long pos = centralDir - blockSize;
            long end = centralDir - 24;
            while (pos + 12 <= end) {
                long pairSize = readLong(apk, pos);
                if (readInt(apk, pos + 8) == id) {
                    byte[] value = new byte[(int) (pairSize - 4)];
                    apk.seek(pos + 12);
                    apk.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + pairSize;
            }
            return null;
        }
        return null;
    }

    private static int readInt(RandomAccessFile f, long pos) throws Exception {
        byte[] b = new byte[4];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(RandomAccessFile f, long pos) throws Exception {
        byte[] b = new byte[8];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
