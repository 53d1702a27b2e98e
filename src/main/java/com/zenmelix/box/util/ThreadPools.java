package com.zenmelix.box.util;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import java.util.concurrent.Executor;

/**
 * The worker pool and the bitmap/array pools that GIF decoding shares.
 */
public final class ThreadPools {

    /**
     * One shared instance, so every GIF decode reuses the same bitmap and array pools.
     */
    private static final ThreadPools instance = new ThreadPools();

    /**
     * Pooled bitmaps are capped at 4 * 1024 * 1024 = 4,194,304 bytes; the least recently used go
     * first.
     */
    private final BitmapPool bitmapPool = new LruBitmapPool(4 * 1024 * 1024);
    private final ArrayPool arrayPool = new LruArrayPool();

    public static ThreadPools getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        return ThreadPool.getInstance();
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public ArrayPool getArrayPool() {
        return arrayPool;
    }
}
