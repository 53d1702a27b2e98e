package com.zenmelix.box.image.gif.decode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class GifFrameBitmapTransform implements  com.zenmelix.box.image.load.ResourceDecoder<com.zenmelix.box.image.gifdecoder.GifDecoder, Bitmap> {

    private final com.zenmelix.box.image.load.engine.pool.BitmapPool bitmapPool;


    public GifFrameBitmapTransform(com.zenmelix.box.image.load.engine.pool.BitmapPool bitmapPool) {

        this.bitmapPool = bitmapPool;
    }

    @Override
    public com.zenmelix.box.image.load.engine.Resource<Bitmap> decode(@NonNull com.zenmelix.box.image.gifdecoder.GifDecoder resource, int outWidth, int outHeight) {
        return com.zenmelix.box.image.load.resource.bitmap.BitmapResource.obtain(resource.getNextFrame(), bitmapPool);
    }

}
