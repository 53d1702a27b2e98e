/*
 * Shows a bitmap scaled into a given rectangle and lets the user drag a crop rectangle over it.
 * Everything outside the crop is darkened, and the crop gets a border, a thirds grid and corner
 * marks. setup supplies the bitmap, the image bounds and the crop rectangle. Each onDraw pass also
 * rebuilds the touch handle rectangles from the current crop. onTouchEvent picks a handle on
 * ACTION_DOWN, and each ACTION_MOVE goes through dragBy, which resizes one edge or corner or moves
 * the whole rectangle, clamped to the image bounds and a 150 px minimum side. The crop rectangle
 * is edited in place, so the object given to setup and returned by getCropRect holds the current
 * selection.
 */
package com.zenmelix.box.ui.imagepicker.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmelix.box.base.BaseActivity;
import com.sy77.app.home.R;

public class ViewCrop extends View {

    private Bitmap bitmap;

    private final Paint paint = new Paint();
    /**
     * Filtering and dithering smooth the bitmap, which onDraw scales into imageBounds rather than
     * drawing at its own size.
     */
    private final Paint bitmapPaint;
    /**
     * The three colors are read from resources once, at construction: the frame color is used for
     * the border and grid, the mask color for the darkened area outside the crop, and the corner
     * color for the handle marks.
     */
    private final int frameColor;
    private final int maskColor;
    private final int cornerColor;

    private boolean moveOnly; // if true, only the rect can move, if false, you can resize the rect
    private boolean aspectLocked;
    /**
     * Crop rectangle in view coordinates, and the same object that setup receives. The drag
     * methods change its fields directly. While it is null, nothing is overlaid and touches are
     * ignored.
     */
    private Rect cropRect;
    /**
     * Destination rectangle of the bitmap, and the limit that every drag and move clamps the crop
     * rectangle to.
     */
    private Rect imageBounds;
    /**
     * Touch areas rebuilt by drawCorners on every draw. They are null until the first draw with a
     * crop rectangle, and selectHandle reads them when moveOnly is false.
     */
    private Rect topLeftHandle;
    private Rect topRightHandle;
    private Rect bottomLeftHandle;
    private Rect bottomRightHandle;
    private Rect topHandle;
    private Rect leftHandle;
    private Rect rightHandle;
    private Rect bottomHandle;


    public ViewCrop(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.paint.setAntiAlias(true);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.frameColor = context.getResources().getColor(R.color.crop_frame);
        this.maskColor = context.getResources().getColor(R.color.crop_mask);
        this.cornerColor = context.getResources().getColor(R.color.crop_corner);
    }

    /**
     * The delta is taken from the last processed touch point, not from the ACTION_DOWN point, so
     * each move event applies only its own increment. In moveOnly mode only a whole-rectangle move
     * (mode 9) is acted on.
     */
    private void dragBy(final int x, final int y) {

        final int dx = x - this.lastTouchX;
        final int dy = y - this.lastTouchY;

        if (this.moveOnly) {
            if (this.dragMode == 9) {
                moveRect(dx, dy);
            }
        } else {
            switch (this.dragMode) {
                case 1:
                    dragTopLeft(dx, dy);
                    break;
                case 2:
                    dragTop(dx, dy);
                    break;
                case 3:
                    dragTopRight(dx, dy);
                    break;
                case 4:
                    dragLeft(dx, dy);
                    break;
                case 5:
                    dragRight(dx, dy);
                    break;
                case 6:
                    dragBottomLeft(dx, dy);
                    break;
                case 7:
                    dragBottom(dx, dy);
                    break;
                case 8:
                    dragBottomRight(dx, dy);
                    break;
                case 9:
                    moveRect(dx, dy);
                    break;
            }
        }

        // The raw finger position is stored even when clamping absorbed part of the move. The
        // clamped amount is therefore dropped and not carried into later moves.
        this.lastTouchX = x;
        this.lastTouchY = y;

        invalidate();
    }

    /**
     * Only dy is used. The bottom edge stays between top + 150 and the image bottom. Example: top
     * 100 and a new bottom of 200 gives 250.
     */
    private void dragBottom(final int dx, final int dy) {

        int bottom = this.cropRect.bottom + dy;
        int top = this.cropRect.top;

        if (bottom < top + 150) {
            bottom = top + 150;

        } else if (bottom > this.imageBounds.bottom) {
            bottom = this.imageBounds.bottom;
        }

        this.cropRect.bottom = bottom;
    }

    /**
     * The local named bottom holds the image's left bound. The left edge stays between that bound
     * and right - 150.
     */
    private void dragLeft(final int dx, final int dy) {

        int left = this.cropRect.left + dx;
        int bottom = this.imageBounds.left;
        int right = this.cropRect.right;

        if (left < bottom) {
            left = bottom;

        } else if (left > right - 150) {
            left = right - 150;
        }

        this.cropRect.left = left;
    }

    /**
     * With the aspect locked, the larger delta wins and dy = -dx. Moving left by dx changes the
     * width by -dx, and moving bottom by -dx changes the height by -dx, so both sides change by
     * the same amount.
     */
    private void dragBottomLeft(int dx, int dy) {

        if (this.aspectLocked) {
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = -dx;
            } else {
                dx = -dy;
            }
        }

        int left = this.cropRect.left + dx;
        int bottom = this.cropRect.bottom + dy;
        int bottomBound = this.imageBounds.left;


        // Each locked-aspect clamp recomputes the other coordinate from the unchanged cropRect.
        // Example: left 40, bound 0, dx -60 gives left 0, and bottom grows by 40, the same as the
        // width.
        if (left < bottomBound) {
            if (this.aspectLocked) {
                bottom = this.cropRect.bottom + (this.cropRect.left - bottomBound);
            }

            left = bottomBound;

        } else if (left > this.cropRect.right - 150) {
            left = this.cropRect.right - 150;
            if (this.aspectLocked) {
                bottom = this.cropRect.bottom - (this.cropRect.width() - 150);
            }
        }

        // The vertical clamp runs second. With the aspect locked it can recompute left after the
        // horizontal clamp has already been applied.
        int top = this.cropRect.top;
        bottomBound = this.imageBounds.bottom;

        if (bottom < top + 150) {
            bottom = top + 150;
            if (this.aspectLocked) {
                left = this.cropRect.left + (this.cropRect.height() - 150);
            }

        } else if (bottom > bottomBound) {
            if (this.aspectLocked) {
                left = this.cropRect.left - (bottomBound - this.cropRect.bottom);
            }
            bottom = bottomBound;
        }

        this.cropRect.left = left;
        this.cropRect.bottom = bottom;
    }

    /**
     * With the aspect locked, dy = dx moves the left and top edges by the same amount, so width
     * and height change equally.
     */
    private void dragTopLeft(int dx, int dy) {

        if (this.aspectLocked) {
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = dx;
            } else {
                dx = dy;
            }
        }

        int left = this.cropRect.left + dx;
        int top = this.cropRect.top + dy;
        int leftBound = this.imageBounds.left;

        // Example with the aspect locked: left 30, top 80, bound 0, dx = dy = -50. The new left
        // would be -20, so top becomes 80 + (0 - 30) = 50 and left becomes 0. Both edges move out
        // by 30.
        if (left < leftBound) {
            if (this.aspectLocked) {
                top = this.cropRect.top + (leftBound - this.cropRect.left);
            }
            left = leftBound;

        } else if (left > this.cropRect.right - 150) {
            left = this.cropRect.right - 150;
            if (this.aspectLocked) {
                top = this.cropRect.top + (this.cropRect.right - 150 - this.cropRect.left);
            }
        }

        // leftBound is reused here to hold the image's top bound.
        leftBound = this.imageBounds.top;

        if (top < leftBound) {
            if (this.aspectLocked) {
                left = leftBound - this.cropRect.top + this.cropRect.left;
            }
            top = leftBound;

        } else if (top > this.cropRect.bottom - 150) {
            top = this.cropRect.bottom - 150;
            if (this.aspectLocked) {
                left = this.cropRect.left + (this.cropRect.bottom - 150 - this.cropRect.top);
            }
        }

        this.cropRect.left = left;
        this.cropRect.top = top;
    }

    /**
     * Only dy is used. The top edge stays between the image top and bottom - 150.
     */
    private void dragTop(final int dx, final int dy) {

        int top = this.cropRect.top + dy;
        int topBound = this.imageBounds.top;
        int bottom = this.cropRect.bottom;

        if (top < topBound) {
            top = topBound;

        } else if (top > bottom - 150) {
            top = bottom - 150;
        }

        this.cropRect.top = top;
    }

    /**
     * The local named bottom holds the image's right bound. The right edge stays between left +
     * 150 and that bound.
     */
    private void dragRight(final int dx, final int dy) {

        int right = this.cropRect.right + dx;
        int bottom = this.imageBounds.right;
        int left = this.cropRect.left;

        if (right > bottom) {
            right = bottom;

        } else if (right < left + 150) {
            right = left + 150;
        }

        this.cropRect.right = right;
    }

    /**
     * With the aspect locked, dy = -dx. Right moving by dx changes the width by dx, and top moving
     * by -dx changes the height by dx.
     */
    private void dragTopRight(int dx, int dy) {

        if (this.aspectLocked) {
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = -dx;
            } else {
                dx = -dy;
            }
        }

        int right = this.cropRect.right + dx;
        int top = this.cropRect.top + dy;
        int rightBound = this.imageBounds.right;

        if (right > rightBound) {
            if (this.aspectLocked) {
                top = this.cropRect.top - (rightBound - this.cropRect.right);
            }
            right = rightBound;
        } else if (right < this.cropRect.left + 150) {
            right = this.cropRect.left + 150;
            if (this.aspectLocked) {
                top = this.cropRect.width() - 150 + this.cropRect.top;
            }
        }

        // rightBound is reused here to hold the image's top bound. A clamp on top shifts right by
        // the same amount the height changes.
        rightBound = this.imageBounds.top;

        if (top < rightBound) {
            if (this.aspectLocked) {
                right = this.cropRect.top - rightBound + this.cropRect.right;
            }
            top = rightBound;
        } else if (top > this.cropRect.bottom - 150) {
            top = this.cropRect.bottom - 150;
            if (this.aspectLocked) {
                right = this.cropRect.right - (this.cropRect.height() - 150);
            }
        }

        this.cropRect.right = right;
        this.cropRect.top = top;
    }

    /**
     * Example with the aspect locked: crop (100,100,400,400), image (0,0,500,600), dx 150, dy 20.
     * Since |dx| is larger, dy becomes 150. Right would be 550 > 500, so bottom becomes 400 + (500
     * - 400) = 500 and right becomes 500, giving (100,100,500,500).
     */
    private void dragBottomRight(int dx, int dy) {

        if (this.aspectLocked) {
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = dx;
            } else {
                dx = dy;
            }
        }

        int right = this.cropRect.right + dx;
        int bottom = this.cropRect.bottom + dy;
        int rightBound = this.imageBounds.right;

        if (right > rightBound) {
            if (this.aspectLocked) {
                bottom = this.cropRect.bottom + (rightBound - this.cropRect.right);
            }
            right = rightBound;
        } else if (right < this.cropRect.left + 150) {
            right = this.cropRect.left + 150;
            if (this.aspectLocked) {
                bottom = this.cropRect.bottom - (this.cropRect.width() - 150);
            }
        }

        int top = this.cropRect.top;
        // rightBound is reused here to hold the image's bottom bound.
        rightBound = this.imageBounds.bottom;

        if (bottom < top + 150) {
            bottom = top + 150;
            if (this.aspectLocked) {
                right = this.cropRect.right - (this.cropRect.height() - 150);
            }
        } else if (bottom > rightBound) {
            if (this.aspectLocked) {
                right = this.cropRect.right + (rightBound - this.cropRect.bottom);
            }
            bottom = rightBound;
        }

        this.cropRect.right = right;
        this.cropRect.bottom = bottom;
    }

    /**
     * Keeps the width and height and clamps each axis on its own by shifting both edges together.
     * Example: crop (50,50,250,250), image (0,0,400,400), dx -80. Left would be -30, so it becomes
     * (0,50,200,250).
     */
    private void moveRect(final int dx, final int dy) {

        int left = this.cropRect.left + dx;
        int top = this.cropRect.top + dy;
        int right = this.cropRect.right + dx;
        int bottom = this.cropRect.bottom + dy;
        int leftBound = this.imageBounds.left;

        if (left < leftBound) {
            left = leftBound;
            right = left + this.cropRect.width();

        } else if (right > this.imageBounds.right) {
            right = this.imageBounds.right;
            left = right - this.cropRect.width();
        }

        leftBound = this.imageBounds.top;

        if (top < leftBound) {
            top = leftBound;
            bottom = top + this.cropRect.height();

        } else if (bottom > this.imageBounds.bottom) {
            bottom = this.imageBounds.bottom;
            top = bottom - this.cropRect.height();
        }

        // The fields are written only at the end, because the clamps above read width() and
        // height() from the unchanged rectangle.
        this.cropRect.left = left;
        this.cropRect.top = top;
        this.cropRect.bottom = bottom;
        this.cropRect.right = right;
    }

    /**
     * Draws four thin bars along the edges, then two vertical and two horizontal lines at the
     * thirds. Example: a width of 300 puts the vertical lines at left + 100 and left + 200. Float
     * division keeps odd sizes on the exact fraction.
     */
    private void drawGrid(Canvas canvas, Rect rect) {
        paint.setColor(this.frameColor);

        canvas.drawRect(rect.left, rect.top, rect.right + 1, rect.top + 2, paint);
        canvas.drawRect(rect.left, rect.top + 2, rect.left + 2, rect.bottom - 1, paint);
        canvas.drawRect(rect.right - 1, rect.top, rect.right + 1, rect.bottom - 1, paint);
        canvas.drawRect(rect.left, rect.bottom - 1, rect.right + 1, rect.bottom + 1, paint);

        int w = rect.width();
        int h = rect.height();

        for (int i = 1; i < 3; i++) {
            canvas.drawLine(rect.left + w / 3.0f * i, rect.top, rect.left + w / 3.0f * i, rect.bottom, paint);
            canvas.drawLine(rect.left, rect.top + h / 3.0f * i, rect.right, rect.top + h / 3.0f * i, paint);
        }
    }

    /**
     * Covers the view with four strips around the crop. The top and bottom strips span the full
     * width, and the side strips fill the rows in between. The +1 offsets start the mask just past
     * the border, which drawGrid extends to right + 1 and bottom + 1.
     */
    private void drawMask(Canvas canvas, Rect rect, int canvasWidth, int canvasHeight) {
        this.paint.setColor(this.maskColor);

        canvas.drawRect(0, 0, canvasWidth, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
        canvas.drawRect(rect.right + 1, rect.top, canvasWidth, rect.bottom + 1, paint);
        canvas.drawRect(0, rect.bottom + 1, canvasWidth, canvasHeight, paint);
    }

    /**
     * Besides painting, this rebuilds the hit areas used by selectHandle. Each is a 200 by 200
     * square centered on a corner or an edge midpoint (touchBound 100 each way), so it reaches 100
     * px outside the crop.
     */
    private void drawCorners(Canvas canvas, Rect rect) {

        int touchBound = 100;
        int cornerLength = 30;
        int cornerWidth = 6;

        this.topLeftHandle = new Rect(rect.left - touchBound, rect.top - touchBound, rect.left + touchBound, rect.top + touchBound);
        this.topRightHandle = new Rect(rect.right - touchBound, rect.top - touchBound, rect.right + touchBound, rect.top + touchBound);
        this.bottomLeftHandle = new Rect(rect.left - touchBound, rect.bottom - touchBound, rect.left + touchBound, rect.bottom + touchBound);
        this.bottomRightHandle = new Rect(rect.right - touchBound, rect.bottom - touchBound, rect.right + touchBound, rect.bottom + touchBound);

        this.topHandle = new Rect(rect.left + rect.width() / 2 - touchBound, rect.top - touchBound, rect.left + rect.width() / 2 + touchBound, rect.top + touchBound);
        this.leftHandle = new Rect(rect.left - touchBound, rect.top + rect.height() / 2 - touchBound, rect.left + touchBound, rect.top + rect.height() / 2 + touchBound);
        this.rightHandle = new Rect(rect.right - touchBound, rect.top + rect.height() / 2 - touchBound, rect.right + touchBound, rect.top + rect.height() / 2 + touchBound);
        this.bottomHandle = new Rect(rect.left + rect.width() / 2 - touchBound, rect.bottom - touchBound, rect.left + rect.width() / 2 + touchBound, rect.bottom + touchBound);

        // Edge bars are painted only when the aspect is unlocked, which matches selectHandle
        // offering edge handles only in that mode. Corner marks are L shapes 30 px long and 6 px
        // thick.
        this.paint.setColor(this.cornerColor);

        // draw a short bar at the middle of each side
        if (!this.aspectLocked) {
            canvas.drawRect(rect.left + (rect.width() - cornerLength) / 2, rect.top, rect.left + (rect.width() + cornerLength) / 2, rect.top + cornerWidth, this.paint);
            canvas.drawRect(rect.left + (rect.width() - cornerLength) / 2, rect.bottom - cornerWidth, rect.left + (rect.width() + cornerLength) / 2, rect.bottom, this.paint);
            canvas.drawRect(rect.left, rect.top + (rect.height() - cornerLength) / 2, rect.left + cornerWidth, rect.top + (rect.height() + cornerLength) / 2, this.paint);
            canvas.drawRect(rect.right - cornerWidth, rect.top + (rect.height() - cornerLength) / 2, rect.right, rect.top + (rect.height() + cornerLength) / 2, this.paint);
        }

        // draw 8 lines on the corners
        canvas.drawRect(rect.left, rect.top, rect.left + cornerWidth, rect.top + cornerLength, this.paint);
        canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + cornerWidth, this.paint);
        canvas.drawRect(rect.right - cornerWidth, rect.top, rect.right, rect.top + cornerLength, this.paint);
        canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + cornerWidth, this.paint);
        canvas.drawRect(rect.left, rect.bottom - cornerWidth, rect.left + cornerLength, rect.bottom, this.paint);
        canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + cornerWidth, rect.bottom, this.paint);
        canvas.drawRect(rect.right - cornerWidth, rect.bottom - cornerLength, rect.right, rect.bottom, this.paint);
        canvas.drawRect(rect.right - cornerLength, rect.bottom - cornerWidth, rect.right, rect.bottom, this.paint);
    }

    /**
     * Returns the live field, which later drags keep changing.
     */
    public Rect getCropRect() {
        return this.cropRect;
    }

    /**
     * Stores the given rectangles by reference; moveOnly and aspectLocked choose which handles
     * selectHandle offers. invalidate schedules onDraw, which also creates the handle areas needed
     * before touches can be handled outside moveOnly mode.
     */
    public void setup(boolean moveOnly, boolean aspectLocked, BaseActivity activity, Bitmap bitmap, Rect imageBounds, Rect cropRect) {

        this.moveOnly = moveOnly;
        this.aspectLocked = aspectLocked;
        this.bitmap = bitmap;
        this.imageBounds = imageBounds;
        this.cropRect = cropRect;
        invalidate();
    }

    /**
     * Layers are painted in order: bitmap, mask, grid, corners, each over the last. With a null
     * bitmap only the crop overlay appears. The mask uses the canvas size so it reaches the view's
     * edges.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, null, this.imageBounds, this.bitmapPaint);
        }

        if (this.cropRect != null) {
            final int x = canvas.getWidth();
            final int y = canvas.getHeight();

            // draw the mask on the four side
            drawMask(canvas, this.cropRect, x, y);

            // draw the border and grid
            drawGrid(canvas, this.cropRect);

            // draw the corner lines
            drawCorners(canvas, this.cropRect);
        }
    }

    /**
     * Always returns true, so the view receives the rest of the gesture (MOVE, UP, CANCEL) after
     * DOWN. Coordinates are truncated to int pixels.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        if (this.cropRect == null) {
            return true;
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        switch (event.getAction()) {
            // The last touch point is recorded only when a handle was hit. With dragMode 0, moves
            // are ignored until the next DOWN.
            case MotionEvent.ACTION_DOWN:
                selectHandle(x, y);
                if (this.dragMode > 0) {
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                }
                break;
            // UP and CANCEL both end the drag by clearing dragMode.
            case MotionEvent.ACTION_UP:
                if (this.dragMode > 0) {
                    this.dragMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragMode > 0) {
                    dragBy(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (this.dragMode > 0) {
                    this.dragMode = 0;
                }
                break;
        }

        return true;
    }

    /**
     * Last finger position already applied, written on DOWN and after each dragBy.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Codes used by selectHandle and dragBy: 0 none, 1 top-left, 2 top, 3 top-right, 4 left, 5
     * right, 6 bottom-left, 7 bottom, 8 bottom-right, 9 move the whole rectangle.
     */
    private int dragMode;

    /**
     * The first matching area wins, and handle areas are tested before the interior. A touch
     * inside the crop but within a handle zone therefore resizes rather than moves. Example: for a
     * crop 150 wide, the top zone spans left - 25 to left + 175 and the top-left zone spans left -
     * 100 to left + 100. A touch at left + 50 on the top edge picks top-left.
     */
    private void selectHandle(final int x, final int y) {

        if (this.moveOnly) {
            // only allow move
            if (this.cropRect.contains(x, y)) {
                this.dragMode = 9;
            } else {
                this.dragMode = 0;
            }

        } else {

            // With the aspect locked, only the four corner zones and the interior are accepted, so
            // no single edge can be dragged.
            if (this.aspectLocked) {
                // only allow corners (resize the rect) and moving, aspect will be fixed
                if (this.topLeftHandle.contains(x, y)) {
                    this.dragMode = 1;
                } else if (this.topRightHandle.contains(x, y)) {
                    this.dragMode = 3;
                } else if (this.bottomLeftHandle.contains(x, y)) {
                    this.dragMode = 6;
                } else if (this.bottomRightHandle.contains(x, y)) {
                    this.dragMode = 8;
                } else if (this.cropRect.contains(x, y)) {
                    this.dragMode = 9;
                } else {
                    this.dragMode = 0;
                }

            } else {
                // allow corners (resize the rect) and borders
                if (this.topLeftHandle.contains(x, y)) {
                    this.dragMode = 1;
                } else if (this.topHandle.contains(x, y)) {
                    this.dragMode = 2;
                } else if (this.topRightHandle.contains(x, y)) {
                    this.dragMode = 3;
                } else if (this.leftHandle.contains(x, y)) {
                    this.dragMode = 4;
                } else if (this.rightHandle.contains(x, y)) {
                    this.dragMode = 5;
                } else if (this.bottomLeftHandle.contains(x, y)) {
                    this.dragMode = 6;
                } else if (this.bottomHandle.contains(x, y)) {
                    this.dragMode = 7;
                } else if (this.bottomRightHandle.contains(x, y)) {
                    this.dragMode = 8;
                } else if (this.cropRect.contains(x, y)) {
                    this.dragMode = 9;
                } else {
                    this.dragMode = 0;
                }
            }
        }
    }
}
