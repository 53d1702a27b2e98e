/*
 * Turns a GIF decoder into one bitmap resource by taking its next frame. The bitmap is tied to the
 * given pool so it can go back there when the resource is released.
 */
package com.zenmelix.box.image.gif.decode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class GifFrameBitmapTransform implements  com.zenmelix.box.image.load.ResourceDecoder<com.bumptech.glide.gifdecoder.GifDecoder, Bitmap> {

    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;


    public GifFrameBitmapTransform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {

        this.bitmapPool = bitmapPool;
    }

    @Override
    public com.bumptech.glide.load.engine.Resource<Bitmap> decode(@NonNull com.bumptech.glide.gifdecoder.GifDecoder resource, int outWidth, int outHeight) {
        // The requested width and height are ignored, so the bitmap keeps whatever size the
        // decoder produces.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(resource.getNextFrame(), bitmapPool);
    }

}
