/*
 * Plays an android.graphics.Movie (a decoded GIF) as a view. onMeasure fits the movie to the
 * available width, or to half of it when the movie is narrower than half, centers it, and takes
 * its height from the movie's aspect. Each onDraw sets the movie time from elapsed uptime, draws
 * the frame and, while the view is visible and not paused, schedules the next frame. The
 * visibility callbacks set the visible flag, so a hidden view stops that loop and it restarts once
 * the view is visible again. With useMask set, the frame is overlaid with a 10 px
 * rounded-rectangle DST_IN mask.
 */
package com.zenmelix.box.ui.view;

import net.calnovan.LogHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    /** Movie对象用于解码GIF */
    private Movie movie;
    /** GIF开始播放的时间 */
    private long startTime;
    /** Movie当前的播放时间 */
    private int movieTime = 0;
    /** 当前的缩放比例 */
    private float scale = 1.0f;
    /** 当前View的可见性 */
    private boolean visible = true;
    /** 圆角bitmap的缓存对象 */
    private Bitmap cachedBitmap;
    /** 画笔 */
    private Paint paint;
    /** 是否使用圆角模式 */
    private boolean useMask;
    /** View暂停绘制的标识 */
    private volatile boolean paused = false;
    /**
     * Built once from the view size at the first masked draw and not updated afterwards.
     */
    private Rect bounds;
    private float offsetX;
    private float offsetY;
    /**
     * viewWidth and viewHeight are set in onMeasure and give the mask bitmap its size.
     */
    private int viewWidth;
    private int viewHeight;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    /**
     * Shows the given GIF, played from its start.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        // A zero startTime makes updateMovieTime take the next draw's time as the new start, so
        // playback restarts from frame zero.
        startTime = 0;
        // Relayout is needed because the measured size depends on the movie's dimensions.
        requestLayout();
        invalidate();
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);

        canvas.save();
        // 缩放到和View一样的大小
        canvas.scale(scale, scale);

        // The offset is divided by scale because the canvas is already scaled; with scale 2 and
        // offsetX 100 the movie is drawn at 50 in scaled units, which lands at 100 px.
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        // 恢复之前的坐标系统，防止mask圆角图形失效
        canvas.restore();

        if (useMask) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(false);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }

            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = createRoundedBitmap();
            }

            if (bounds == null) {
                bounds = new Rect(0, 0, getWidth(), getHeight());
            }

            canvas.drawBitmap(cachedBitmap, bounds, bounds, paint);
            canvas.restore();
        }
    }

    private void invalidateIfVisible() {
        if (visible) {
            // Scheduling the next frame on the animation timing is what keeps playback running;
            // each draw requests the next one.
            postInvalidateOnAnimation();
        }
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Movie frames and the mask are drawn through a software layer instead of hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 根据时间流逝的差值获取当前影片时间
     */
    private void updateMovieTime() {
        long uptimeMillis = SystemClock.uptimeMillis();

        // A startTime of 0 means playback has not started yet.
        if (startTime == 0) {
            startTime = uptimeMillis;
        }

        int duration = movie.duration();
        if (duration == 0) {
            // 时长为0时按一秒计算
            duration = 1000;
        }

        // Elapsed time wraps at the duration: started at 1000 ms, now 3500 ms, duration 1000 gives
        // movieTime 500.
        movieTime = (int) ((uptimeMillis - startTime) % duration);
    }

    /**
     * Get rounded bitmap
     */
    public Bitmap createRoundedBitmap() {
        // The mask takes its size from onMeasure, so createBitmap throws if called before a
        // measure with a movie set.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

        // The corner radius is a fixed 10 px and does not scale with the movie.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10f, 10f, paint);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // Both branches draw the current frame; only the unpaused one advances time and
            // requests another frame.
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                invalidateIfVisible();
            } else {
                drawMovie(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After each layout the visible flag is refreshed from the view's own visibility.
        visible = (getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            LogHelper.logError("movieWidth:" + movieWidth + ",movieHeight:" + movieHeight);

            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

            float widthResult = 1.0f;
            // For an available width of 1080 and a 400 px movie, 540 > 400 gives widthResult 0.5,
            // maxMovieWidth 540, scale 1.35 and offsetX 270; an 800 px movie gives widthResult 1,
            // scale 1.35 and offsetX 0.
            if (maximumWidth / 2.0 > movieWidth) {
                widthResult = 0.5f;
            }

            // 计算缩放比例
            float maxMovieWidth = maximumWidth * widthResult;
            scale = 1f / (movieWidth / maxMovieWidth);

            // 计算居中偏移量
            offsetX = maximumWidth * ((1.0f - widthResult) / 2f);

            LogHelper.logError("maximumWidth:" + maximumWidth + ",mScale:" + scale);
            viewWidth = maximumWidth;
            // Height follows the movie's aspect ratio; the height measure spec is read but not
            // applied.
            viewHeight = (int) (movieHeight * scale);
            setMeasuredDimension(maximumWidth, viewHeight);
        } else {
            // With no movie the view falls back to its suggested minimum size.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the frame loop; turning it on restarts it by invalidating.
        visible = (screenState == SCREEN_STATE_ON);
        invalidateIfVisible();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = (visibility == VISIBLE);
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The latest visibility callback wins and overwrites whatever flag an earlier callback
        // set.
        visible = (visibility == VISIBLE);
        invalidateIfVisible();
    }
}
