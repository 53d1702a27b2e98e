/*
 * Shows an animated GIF from a file path by decoding it off the caller's thread and handing the
 * result back through a callback. loadGif queues a DecodeTask on the shared pool; the task opens
 * the file through the content resolver and decodes it into a Resource<GifDrawable> sized for the
 * screen. A DeliverTask then runs onResourceReady on the executor from
 * ExecutorHolder.getMainExecutor(). onResourceReady either shows and starts the drawable or, if
 * the view has already detached, recycles the resource. A shown resource is recycled again on
 * detach.
 */
package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.image.gif.decode.StreamGifDecoder;
import com.zenmelix.box.util.ThreadPools;
import com.zenmelix.box.util.executor.ExecutorHolder;
import com.zenmelix.box.util.image.decode.DecodeCallback;
import com.zenmelix.box.util.image.decode.gif.ByteBufferGifDecoder;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class PhotoViewGif2 extends PhotoView implements DecodeCallback {

    /**
     * The resource currently displayed; the view owns it from delivery until onDetachedFromWindow
     * recycles it.
     */
    private Resource<GifDrawable> loadResult;
    private Animatable animatable;

    public PhotoViewGif2(Context context) {
        super(context);
    }

    /**
     * A null drawable also clears animatable, so it never points at a drawable that is no longer
     * shown.
     */
    private void startAnimation(@Nullable GifDrawable drawable) {
        if (drawable != null) {
            this.animatable = drawable;
            drawable.start();
        } else {
            this.animatable = null;
        }
    }

    private void showDrawable(GifDrawable drawable) {
        this.setImageDrawable(drawable);
        startAnimation(drawable);
    }

    /**
     * A result that comes once the view has left the window is released, not shown.
     */
    @Override
    public void onResourceReady(Resource<GifDrawable> result) {
        if (!isAttachedToWindow()) {
            result.recycle();
            return;
        }
        // Kept so that onDetachedFromWindow can recycle the same resource later.
        this.loadResult = result;
        GifDrawable drawable = loadResult.get();
        showDrawable(drawable);
    }

    public void loadGif(String path) {
        // The screen width and height from GlobalSettings are the decode target size, and this
        // view is the callback that receives the result.
        DecodeTask task = new DecodeTask(getContext(), path,
                GlobalSettings.screenWidth, GlobalSettings.screenHeight, this, ExecutorHolder.getMainExecutor());
        // Decoding runs on the pool executor, so this method returns before any frame is decoded.
        ThreadPools.getInstance().getExecutor().execute(task);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a delivered result can be released here; a decode still running when the view
        // detaches is released by onResourceReady when it comes.
        if (loadResult != null) {
            loadResult.recycle();
            animatable = null;
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // Only delegates; visibility changes do not pause or restart the animation here.
        super.onVisibilityAggregated(isVisible);
    }

    /**
     * Holds the view as its DecodeCallback, so the view stays reachable until the task finishes.
     */
    private static class DecodeTask implements Runnable {

        private final Context context;
        private final String path;
        private final int width;
        private final int height;
        private final DecodeCallback callback;
        private final Executor executor;

        public DecodeTask(Context context, String path, int width, int height, DecodeCallback callback, Executor executor) {
            this.context = context;
            this.path = path;
            this.width = width;
            this.height = height;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void run() {
            Uri uri = Uri.fromFile(new File(path));
            if (uri == null) return;

            try {
                InputStream is = context.getContentResolver().openInputStream(uri);
                ByteBufferGifDecoder decoder = new ByteBufferGifDecoder(context,
                        ThreadPools.getInstance().getBitmapPool(), ThreadPools.getInstance().getArrayPool());
                StreamGifDecoder gifDecoder = new StreamGifDecoder(decoder);
                // width and height come from the screen size passed in by loadGif and are handed
                // to the decoder unchanged.
                Resource<GifDrawable> result = gifDecoder.decode(is, width, height);

                // Delivery is switched to the given executor, so onResourceReady does not run on
                // the pool thread.
                executor.execute(new DeliverTask(callback, result));

            } catch (Exception e) {
                // A failure to open or decode is only printed; the callback is never called, so
                // the view keeps whatever it showed before.
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries a finished result from the decode thread to the callback, running on whichever
     * executor it is posted to.
     */
    private static class DeliverTask implements Runnable {

        private final DecodeCallback callback;
        private final Resource<GifDrawable> result;

        DeliverTask(DecodeCallback callback, Resource<GifDrawable> result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            callback.onResourceReady(result);
        }
    }
}
