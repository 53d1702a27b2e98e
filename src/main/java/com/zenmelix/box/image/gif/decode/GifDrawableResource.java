/*
 * Wraps a GifDrawable as a cache resource whose size is the drawable's own reported size, and
 * whose release stops playback and then frees its frames.
 */
package com.zenmelix.box.image.gif.decode;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zenmelix.box.image.resource.DrawableResource;

public class GifDrawableResource extends DrawableResource<GifDrawable> {

    public GifDrawableResource(GifDrawable drawable) {
        super(drawable);
    }

    @NonNull
    @Override
    public Class<GifDrawable> getResourceClass() {
        return GifDrawable.class;
    }

    @Override
    public int getSize() {
        return drawable.getSize();
    }

    @Override
    public void recycle() {
        // Playback is halted before recycle releases the frame data.
        drawable.stop();
        drawable.recycle();
    }
}
