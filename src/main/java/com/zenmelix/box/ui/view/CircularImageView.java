/*
 * Draws its drawable clipped to a shape: a rounded rectangle when the first styleable attribute
 * gives a radius above zero, otherwise an ellipse that fills the view. onDraw paints the drawable
 * into an offscreen layer and then paints a mask bitmap over it with DST_IN, so only the pixels
 * under the mask survive. The mask is cached and rebuilt when it is missing, recycled or no longer
 * matches the view's size. ImageView's own drawing is bypassed.
 */
package com.zenmelix.box.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sy77.app.home.R;

public class CircularImageView extends ImageView {

    /**
     * DST_IN keeps the already-drawn pixels where the mask is opaque and scales them by its alpha;
     * the mask's color never shows.
     */
    private static final Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap maskBitmap;
    private Paint maskPaint;

    private float radius;
    /**
     * Eight values, one x/y pair per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects.
     */
    private float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private Bitmap createRoundRectBitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path maskPath = new Path();
        maskPath.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the alpha of the filled path matters under DST_IN, so any opaque color gives the
        // same mask.
        paint.setColor(Color.GREEN);

        canvas.drawPath(maskPath, paint);
        return bitmap;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
        // Attribute index 0 of the styleable, defaulting to 0; 0 or less leaves radius unset and
        // selects the oval mask.
        radius = array.getDimension(0, 0);
        array.recycle();
        if (radius > 0) {
            setRadii(radius, radius, radius, radius);
        }
    }

    private void setRadii(float topLeft,  float topRight,  float bottomRight,  float bottomLeft) {
        // Each corner gets the same x and y radius, so every corner is a circular arc of that
        // radius.
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }

    /**
     * Get mask Bitmap<br>
     */
    public Bitmap createMaskBitmap() {
        // With a zero width or height Bitmap.createBitmap throws; onDraw catches that and skips
        // the frame.
        int w = getWidth();
        int h = getHeight();

        // 圆角
        if (radius > 0) {
            return createRoundRectBitmap(w, h);
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);// Circle Color

        canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Without a drawable nothing is drawn at all, since super.onDraw is never called.
        if (drawable == null) {
            return;
        }
        try {

            if (maskPaint == null) {
                maskPaint = new Paint();
                maskPaint.setFilterBitmap(false);
                maskPaint.setXfermode(maskXfermode);
            }

            // draw src
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // The drawable is stretched to the full view bounds, so scaleType and the image matrix
            // have no effect.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);

            //draw mask, made again when the view's size has changed
            if (maskBitmap == null || maskBitmap.isRecycled()
                    || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
                maskBitmap = createMaskBitmap();
            }

            canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);

            // Restoring composites the masked layer back onto the view's canvas.
            canvas.restoreToCount(saveCount);
        } catch (Exception e) {
            // Any failure, such as a zero-sized mask, is printed and that frame is left undrawn.
            e.printStackTrace();
        }
    }
}
