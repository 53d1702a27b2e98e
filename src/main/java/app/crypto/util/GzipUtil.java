/*
 * Compresses and decompresses whole byte arrays in memory in the GZIP format, copying through a
 * 4096-byte buffer between byte-array streams. Each method closes its three streams in a finally
 * block, each in its own try, so a null or failing stream does not stop the others from closing.
 * IOException from the copy itself still propagates to the caller.
 */
package app.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    /**
     * GZIP压缩
     */
    public static byte[] compress(byte[] data) throws IOException {
        byte[] bytes = null;

        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        GZIPOutputStream out = null;

        try {
            inputStream = new ByteArrayInputStream(data);
            outputStream = new ByteArrayOutputStream();

            // 写入由 GZIPOutputStream 压缩的数据的输出流
            out = new GZIPOutputStream(outputStream);
            byte[] buffer = new byte[4096];
            int count;
            // The loop reads until -1; the last chunk may be shorter than 4096, so only count
            // bytes are written.
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            // 向压缩的输出流写入所有未写的数据
            out.finish();

            // The bytes are taken only after finish, so the result holds the complete stream
            // including the GZIP trailer.
            bytes = outputStream.toByteArray();
        } finally {
            // 释放输入流
            try {
                // If construction threw, this stream may still be null; the resulting exception is
                // ignored like any other close failure.
                inputStream.close();
            } catch (Exception e) {
                // ignore
            }

            // 释放输出流
            try {
                outputStream.close();
            } catch (Exception e) {
                // ignore
            }

            // 释放GZIP输出流
            try {
                out.close();
            } catch (Exception e) {
                // ignore
            }
        }

        return bytes;
    }

    /**
     * GZIP解压缩
     */

    public static byte[] decompress(byte[] data) throws IOException {
        byte[] bytes = null;

        ByteArrayOutputStream out = null;
        GZIPInputStream in = null;
        ByteArrayInputStream inputStream = null;
        byte[] buffer = new byte[4096];

        try {
            inputStream = new ByteArrayInputStream(data);
            in = new GZIPInputStream(inputStream);
            out = new ByteArrayOutputStream();

            while (true) {
                // Reads until -1, so the result holds the full uncompressed content; data that is
                // not valid GZIP surfaces as an IOException from the stream.
                int count = in.read(buffer, 0, 4096);
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            out.flush();
            // Taken inside try, so a read failure leaves bytes unset and the exception propagates
            // after cleanup.
            bytes = out.toByteArray();
        } finally {
            // 释放输出流
            try {
                out.close();
            } catch (Exception e) {
                // ignore
            }

            // 释放GZIP输入流
            try {
                in.close();
            } catch (Exception e) {
                // ignore
            }

            // 释放输入流
            try {
                inputStream.close();
            } catch (Exception e) {
                // ignore
            }
        }

        return bytes;
    }
}
