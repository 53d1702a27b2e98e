/*
 * Turns a Base64-encoded image string into a Drawable, scaling it from a stated source density to
 * the screen's density. Any failure yields null, and the stream is closed on both the success and
 * the failure path.
 */
package app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.Closeable;

import app.crypto.util.Base64;

public class DrawableDecoder {
    public static Drawable decodeDrawable(String imgBase64, Context mContext) {
        // Treats the image as drawn at 480 dpi.
        return decodeDrawableWithDensity(imgBase64, mContext, 480);
    }

    public static Drawable decodeDrawableWithDensity(String imgBase64, Context mContext, int density) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(Base64.decode(imgBase64));
            BitmapFactory.Options op = new BitmapFactory.Options();
            // A non-positive density falls back to 240. BitmapFactory scales by inTargetDensity /
            // inDensity, so with density 480 on a 240 dpi screen a 200x200 image decodes as
            // 100x100.
            op.inDensity = density <= 0 ? 240 : density;
            op.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, op);
            Drawable d = new BitmapDrawable(mContext.getResources(), bitmap);
            closeQuietly(is);
            return d;
        } catch (Throwable th) {
            closeQuietly(is);
            return null;
        }
    }

    private static void closeQuietly(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (Throwable th) {
            }
        }
    }
}
