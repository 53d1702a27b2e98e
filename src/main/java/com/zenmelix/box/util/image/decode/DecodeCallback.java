package com.zenmelix.box.util.image.decode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Receives a decoded GIF on the thread it is delivered to.
 */
public interface DecodeCallback {

    /**
     * Receives Glide's Resource wrapper; get() gives the drawable.
     */
    void onResourceReady(Resource<GifDrawable> result);
}
