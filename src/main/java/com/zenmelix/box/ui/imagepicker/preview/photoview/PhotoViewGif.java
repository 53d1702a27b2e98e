/*
 * Keeps the decode state for an animated GIF shown in a PhotoView: a frame bitmap, a GifDecoder,
 * the decoding thread and a loading flag. clear() stops any decode thread at once, then resets the
 * remaining state on the main looper; detaching from the window runs clear() automatically.
 */
package com.zenmelix.box.ui.imagepicker.preview.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;

import java.util.ArrayDeque;

public class PhotoViewGif extends PhotoView {

    static class Warmup {
        Warmup() {
            // Builds an empty ArrayDeque and keeps no reference to it.
            new ArrayDeque<>(0);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            bitmap = null;
            gifDecoder = null;
            decodeThread = null;
            loading = false;
        }
    };

    public PhotoViewGif(Context context) {
        super(context);
        new Warmup();
    }

    private Thread decodeThread = null;

    private Bitmap bitmap;
    private GifDecoder gifDecoder;
    private boolean loading;

    /**
     * 释放资源
     */
    public void clear() {
        interruptDecoding();
        // The reset is posted rather than run inline, so it happens on the main thread after any
        // messages already queued there.
        handler.post(clearRunnable);
    }

    /**
     * 取消解码线程
     */
    public void interruptDecoding() {
        if (decodeThread != null) {
            decodeThread.interrupt();
            // Nulling the field makes a second call a no-op until a new thread is set.
            decodeThread = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }
}
