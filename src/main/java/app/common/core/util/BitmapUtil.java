package app.common.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Static helpers; every call returns a new bitmap and leaves the input untouched.
 */
public class BitmapUtil {
    /**
     * A copy of the bitmap with rounded corners; corners is a mask of 1 top-left, 2 top-right,
     * 4 bottom-left and 8 bottom-right (15 rounds all four).
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius, int corners) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        float r = radius;
        // Path.addRoundRect reads x,y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so mask bit 8 goes third and bit 4 last.
        float[] radii = {
                (corners & 1) != 0 ? r : 0, (corners & 1) != 0 ? r : 0,
                (corners & 2) != 0 ? r : 0, (corners & 2) != 0 ? r : 0,
                (corners & 8) != 0 ? r : 0, (corners & 8) != 0 ? r : 0,
                (corners & 4) != 0 ? r : 0, (corners & 4) != 0 ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radii, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filling the path with a shader paints the source pixels only inside the rounded outline.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawPath(path, paint);
        return output;
    }
}
