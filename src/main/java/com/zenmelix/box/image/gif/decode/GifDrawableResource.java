package com.zenmelix.box.image.gif.decode;

import com.zenmelix.box.image.resource.DrawableResource;

public class GifDrawableResource extends DrawableResource<AnimatedDrawable> {

    public GifDrawableResource(AnimatedDrawable drawable) {
        super(drawable);
    }

    @Override
    public void recycle() {
        // Stop the animation first so it is not running while its drawable is recycled.
        drawable.stop();
        drawable.recycle();
    }
}
