package com.zenmelix.box.util.image.decode.gif;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zenmelix.box.image.load.ResourceDecoder;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * GIF bytes to an animated drawable: Glide's ByteBufferGifDecoder, taken as this app's
 * three-argument ResourceDecoder.
 */
public class ByteBufferGifDecoder implements ResourceDecoder<ByteBuffer, GifDrawable> {

    private final com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder decoder;

    public ByteBufferGifDecoder(Context context, BitmapPool bitmapPool, ArrayPool arrayPool) {
        // The header parser lets Glide tell GIF bytes from others; the pools supply the frame
        // bitmaps and byte arrays.
        decoder = new com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder(context, Collections.singletonList(new DefaultImageHeaderParser()), bitmapPool, arrayPool);
    }

    @Override
    public Resource<GifDrawable> decode(@NonNull ByteBuffer source, int width, int height) {
        // Fresh empty options on each call, so Glide's defaults apply; width and height are the
        // target size for downsampling.
        return decoder.decode(source, width, height, new Options());
    }
}
