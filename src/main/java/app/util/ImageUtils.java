package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zenmelix.box.util.file.FileUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves and loads pictures. The save methods return the file's path, or "" when saving failed
 * (saveBytes: null).
 */
public class ImageUtils {

    public static String saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        // Quality 100. PNG is lossless and ignores the quality value.
        return saveBitmapWithQuality(path, bitmap, format, 100);
    }

    public static String saveBitmapWithQuality(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        OutputStream out = null;
        try {
            out = FileUtils.openOutput(path, false);
            return bitmap.compress(format, quality, out) ? path : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static String saveBytes(String path, byte[] bytes) {
        OutputStream out = null;
        try {
            out = FileUtils.openOutput(path, false);
            out.write(bytes);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Null when the file is missing or isn't a picture.
     */
    public static Bitmap loadBitmap(String path) {
        // A null path gives null without calling the decoder.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the Base64 part of a data URI; null when it isn't a picture.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and that is the only
            // error caught. Bytes that aren't an image give null from the decoder.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
