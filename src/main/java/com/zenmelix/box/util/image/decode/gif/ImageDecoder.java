package com.zenmelix.box.util.image.decode.gif;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zenmelix.box.image.load.ResourceDecoder;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * GIF bytes to an animated drawable, through Glide's ByteBufferGifDecoder.
 */
public class ImageDecoder implements ResourceDecoder<ByteBuffer, GifDrawable> {

    private final ByteBufferGifDecoder decoder;

    public ImageDecoder(Context context, BitmapPool bitmapPool, ArrayPool arrayPool) {
        decoder = new ByteBufferGifDecoder(context, Collections.singletonList(new DefaultImageHeaderParser()), bitmapPool, arrayPool);
    }

    @Override
    public Resource<GifDrawable> decode(@NonNull ByteBuffer source, int width, int height) {
        return decoder.decode(source, width, height, new Options());
    }
}
