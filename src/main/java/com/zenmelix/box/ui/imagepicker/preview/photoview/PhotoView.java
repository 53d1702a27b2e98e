package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The base view of PhotoViewGif and PhotoViewGif2: the picture fits the view, zooms with two
 * fingers and can be dragged when zoomed. The matrix is controlled here (scale type MATRIX).
 */
public class PhotoView extends ImageView implements GestureListener {

    /** The user's zoom and drag, applied after fitting the picture to the view. */
    private final Matrix zoom = new Matrix();
    /**
     * Centre and mean spread of the pointers at the last event; the next move is measured against
     * them.
     */
    private float lastX, lastY, lastSpan;
    /** Whether the gesture under way has had two pointers; a new ACTION_DOWN starts afresh. */
    private boolean pinched;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        update();
    }

    private void update() {
        Drawable d = getDrawable();
        if (!ImageViewUtils.hasDrawable(this)) return;
        // Rebuilt from the fit each time, so a new layout size refits the picture while keeping
        // the user's zoom.
        Matrix m = new Matrix();
        // E.g. a 200×100 picture in a 400×400 view scales by 2 to 400×200, centred with 100 px
        // above and below.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // postConcat applies zoom after the fit, so zoom works in view pixels, the same space as
        // the touch points.
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ImageViewUtils.hasDrawable(this)) return super.onTouchEvent(event);
        // A pointer going up no longer counts, so the focus does not jump on the next move.
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? ImageViewUtils.getPointerIndex(event.getAction()) : -1;
        float x = 0, y = 0, span = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) { x += event.getX(i); y += event.getY(i); n++; }
        }
        // n is at least 1, since ACTION_POINTER_UP only comes while two or more pointers are down.
        x /= n;
        y /= n;
        for (int i = 0; i < event.getPointerCount(); i++) {
            // Mean distance of the pointers from their centre; two fingers 100 px apart give 50.
            if (i != up) span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / n;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // lastSpan is 0 after a one-pointer event, so the first two-finger move only records
            // the span instead of scaling.
            if (n > 1 && lastSpan > 0) onScale(span / lastSpan, x, y);
            // mapRadius(1) is the zoom's scale, which holds only scaling and translation; dragging
            // is allowed only above 1.
            if (zoom.mapRadius(1) > 1) onDrag(x - lastX, y - lastY);
        }
        // Stored on every event, including DOWN and POINTER_UP, so the next move's delta starts
        // from the pointers now down.
        lastX = x;
        lastY = y;
        lastSpan = span;
        // Once pinched, or while zoomed, the pager must not take the moves: it missed the pointers
        // going up and would look for one that is gone.
        pinched = event.getActionMasked() != MotionEvent.ACTION_DOWN && (pinched || n > 1);
        getParent().requestDisallowInterceptTouchEvent(pinched || zoom.mapRadius(1) > 1);
        // Returning true on ACTION_DOWN is what keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        zoom.postTranslate(dx, dy);
        update();
    }

    @Override
    public void onFlingGesture(float startX, float startY, float velocityX, float velocityY, float rotation) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        zoom.postScale(scaleFactor, scaleFactor, focusX, focusY);
        update();
    }

    @Override
    public void onRotate(float dx, float dy, float centerX, float centerY) {
    }
}
