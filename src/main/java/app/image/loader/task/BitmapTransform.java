/*
 * Resizes a Bitmap into a new Bitmap by choosing a source rectangle to read and a destination
 * rectangle to fill, then drawing one into the other with bitmap filtering. computeCropRect and
 * computeFitRect each branch on the scale type on their own, and scaleBitmap combines them, so the
 * output size always equals the destination rectangle.
 */
package app.image.loader.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapTransform {

    /**
     * CROP keeps the aspect ratio and trims the source to fill the whole target; FIT keeps the
     * aspect ratio and shrinks the output to fit inside the target; SCALE_CROP stretches the whole
     * source to exactly the target size.
     */
    public enum ScaleType {
        CROP, FIT, SCALE_CROP
    }



    /**
     * 得到目标矩形
     */
    private static Rect computeFitRect(int srcWidth, int srcHeight, int desWidth, int desHeight,
                                       ScaleType scaleType) {
        if (scaleType == ScaleType.FIT) {
            float srcScale = srcWidth / (float) srcHeight;
            float desScale = desWidth / (float) desHeight;
            // Source wider than target: the width is pinned and the height follows the source
            // ratio, e.g. 400x200 into 100x100 gives a 100x50 output.
            if (srcScale > desScale) {
                return new Rect(0, 0, desWidth, (int) (desWidth / srcScale));
            } else {
                return new Rect(0, 0, (int) (desHeight * srcScale), desHeight);
            }
        } else {
            return new Rect(0, 0, desWidth, desHeight);
        }
    }

    /**
     * 得到裁剪矩形
     */
    private static Rect computeCropRect(int srcWidth, int srcHeight, int desWidth, int desHeight,
                                        ScaleType scaleType) {
        if (scaleType == ScaleType.CROP) {
            float srcScale = srcWidth / (float) srcHeight;
            float desScale = desWidth / (float) desHeight;
            // Wider source: keep the full height and cut a centered strip with the target's ratio,
            // e.g. 400x200 into 100x100 gives width 200, left 100, rect (100,0,300,200).
            if (srcScale > desScale) {
                int width = (int) (srcHeight * desScale);
                int dleft = (srcWidth - width) / 2;
                return new Rect(dleft, 0, width + dleft, srcHeight);
            } else {
                // Taller or equally shaped source: keep the full width and cut a centered band of
                // height srcWidth/desScale.
                int height = (int) (srcWidth / desScale);
                int dtop = (srcHeight - height) / 2;
                return new Rect(0, dtop, srcWidth, height + dtop);
            }
        } else {
            return new Rect(0, 0, srcWidth, srcHeight);
        }
    }

    /**
     * 对bitmap进行缩放操作
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        // Canvas.drawBitmap below scales the srcRect region of the input onto dstRect of the
        // output.
        Rect srcRect = computeCropRect(bitmap.getWidth(), bitmap.getHeight(), width, height,
                scaleType);
        Rect dstRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight(), width, height,
                scaleType);
        // The output always uses ARGB_4444, whatever the input's config, so each channel keeps
        // only 4 bits.
        Bitmap scaleBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(scaleBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return scaleBitmap;
    }

}
