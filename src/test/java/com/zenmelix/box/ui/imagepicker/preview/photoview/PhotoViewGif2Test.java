package com.zenmelix.box.ui.imagepicker.preview.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.util.ThreadPool;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Robolectric's native graphics mode, so real bitmaps are drawn and GIF frames are really decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewGif2Test {

    /** A 2x1 GIF of two frames: white, then black. */
    private static byte[] twoFrameGif() {
        int[] head = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x80, 0, 0, 255, 255, 255, 0, 0, 0};
        int[] frame = {0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x0A, 0};
        int[] frame2 = frame.clone();
        frame2[20] = 0x4C; // pixel index 1
        // Header, then two frames of the same length, then one closing byte.
        int[] all = new int[head.length + 2 * frame.length + 1];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(frame, 0, all, head.length, frame.length);
        System.arraycopy(frame2, 0, all, head.length + frame.length, frame.length);
        all[all.length - 1] = 0x3B;
        byte[] out = new byte[all.length];
        // Built as ints so values above 127 can be written plainly; the cast keeps the low eight
        // bits.
        for (int i = 0; i < all.length; i++) out[i] = (byte) all[i];
        return out;
    }

    @Test
    public void decodesAndPlaysGifFile() throws Exception {
        GlobalSettings.screenWidth = 1080;
        GlobalSettings.screenHeight = 1920;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.gif");
        Files.write(file.toPath(), twoFrameGif());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewGif2 view = new PhotoViewGif2(activity);
        activity.setContentView(view);
        view.loadGif(file.getPath());
        // The decode finishes off the main thread. Each pass runs what it posted, then sleeps,
        // giving up after about 1000 tries.
        for (int i = 0; i < 1000 && !(view.getDrawable() instanceof GifDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // If the wait ran out, this cast or the next call fails before any assertion does.
        GifDrawable gif = (GifDrawable) view.getDrawable();
        assertEquals(2, gif.getFrameCount());
        assertEquals(2, gif.getIntrinsicWidth());
        assertEquals(1, gif.getIntrinsicHeight());
        assertTrue(gif.isRunning());
        // the next frame comes through Glide's frame loader
        for (int i = 0; i < 1000 && gif.getFrameIndex() != 1; i++) {
            // The main clock is paused, so it is moved 20 ms at a time to let the delayed
            // next-frame callback run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(1, gif.getFrameIndex());
    }

    @Test
    public void aGifDecodedAfterItsViewLeftIsNotShown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.gif");
        Files.write(file.toPath(), twoFrameGif());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewGif2 view = new PhotoViewGif2(activity);
        activity.setContentView(view);
        // The target is one more task than now: the decode that loadGif submits. This holds only
        // while nothing else runs on the pool.
        long decoded = ThreadPool.getInstance().getCompletedTaskCount() + 1;
        view.loadGif(file.getPath());
        // The page is swiped away before the decode ends.
        activity.setContentView(new FrameLayout(activity));
        // Only the worker is waited on. The main looper is not idled, so the result it posts stays
        // queued until after the detach.
        for (int i = 0; i < 1000 && ThreadPool.getInstance().getCompletedTaskCount() < decoded; i++) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }

    /** A touch event with one pointer per (x, y) pair, pointer ids 0, 1... */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per pair; an odd last value is dropped.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times 0, no meta or button state, precision 1, device, edge flags, source
        // and flags all 0.
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Where the picture's top-left corner is shown. */
    private static String corner(PhotoViewGif2 view) {
        // The picture's origin, mapped through the current image matrix.
        float[] p = {0, 0};
        view.getImageMatrix().mapPoints(p);
        return Arrays.toString(p);
    }

    @Test
    public void zoomsWithTwoFingersAndDragsWhenZoomed() {
        PhotoViewGif2 view = new PhotoViewGif2(RuntimeEnvironment.getApplication());
        new FrameLayout(view.getContext()).addView(view);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 400, 400);
        // Not zoomed: one finger moves nothing.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 230, 240));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 230, 240));
        assertEquals("[0.0, 0.0]", corner(view));
        // Two fingers spread to twice their distance around the centre: twice the size.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 200, 250, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
        // Focus (200, 200), span 100 to 200, scale 2: x' = 200 + (0 - 200) * 2 = -200, and the
        // same for y.
        assertEquals("[-200.0, -200.0]", corner(view));
        // Zoomed: one finger drags the picture.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 230, 240));
        // The drag of (30, 40) moves the corner from -200 to (-170, -160).
        assertEquals("[-170.0, -160.0]", corner(view));
    }
}
